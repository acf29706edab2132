package app.ui;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import com.dorvatro.effect.mv.constants.Video_Player;

/**
 * Subclass of `ExecuteBinaryResponseHandler` whose callbacks all do nothing. The argument is ignored.
 */
public class VideoPlayerLogger extends ExecuteBinaryResponseHandler {
    public VideoPlayerLogger(Video_Player v) {
        // no-op
    }

    @Override
    public void onProgress(String str) {
        // no-op
    }

    @Override
    public void onSuccess(String str) {
        // no-op
    }
}
