/*
 * FFmpeg binary response handler whose progress and success callbacks are empty; the Make_Video
 * argument is not stored.
 */
package app.ui;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import com.dorvatro.effect.mv.constants.Make_Video;

public class MakeVideoProgressListener extends ExecuteBinaryResponseHandler {
    public MakeVideoProgressListener(Make_Video ref) {
        // no-op
    }

    @Override
    public void onProgress(String message) {
        // no-op
    }

    @Override
    public void onSuccess(String message) {
        // no-op
    }
}
