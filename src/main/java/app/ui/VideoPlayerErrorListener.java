/*
 * FFmpeg binary response handler whose progress and success callbacks are empty; the Video_Player
 * argument is not stored.
 */
package app.ui;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import com.dorvatro.effect.mv.constants.Video_Player;

public class VideoPlayerErrorListener extends ExecuteBinaryResponseHandler {
    public VideoPlayerErrorListener(Video_Player videoPlayer) {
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
