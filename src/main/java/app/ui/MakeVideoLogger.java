package app.ui;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import com.dorvatro.effect.mv.constants.Make_Video;

/**
 * Subclass of `ExecuteBinaryResponseHandler` whose callbacks all do nothing. The constructor argument is ignored.
 */
public class MakeVideoLogger extends ExecuteBinaryResponseHandler {
    public MakeVideoLogger(Make_Video ref) {
        // no-op
    }

    @Override
    public void onProgress(String s) {
        // no-op
    }

    @Override
    public void onSuccess(String s) {
        // no-op
    }
}
