package app.ui;

import com.dorvatro.effect.mv.constants.Video_Player;

/**
 * Subclass of `g.a.a.c_2` whose callbacks all do nothing. The argument is ignored.
 */
public class VideoPlayerLogger extends g.a.a.c_2 {
    public VideoPlayerLogger(Video_Player v) {
        // no-op
    }

    @Override
    public void b(String str) {
        // no-op
    }

    @Override
    public void c(String str) {
        // no-op
    }
}
