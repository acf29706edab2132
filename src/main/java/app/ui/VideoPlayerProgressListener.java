package app.ui;

import com.dorvatro.effect.mv.constants.Video_Player;

/**
 * Every override is empty, and the passed `Video_Player` is not kept.
 */
public class VideoPlayerProgressListener extends g.a.a.c_2 {
    public VideoPlayerProgressListener(Video_Player videoPlayer) {
        // no-op
    }

    @Override
    public void b(String message) {
        // no-op
    }

    @Override
    public void c(String error) {
        // no-op
    }
}
