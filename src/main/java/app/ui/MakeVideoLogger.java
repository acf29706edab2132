package app.ui;

import com.dorvatro.effect.mv.constants.Make_Video;

/**
 * Subclass of `g.a.a.c_2` whose callbacks all do nothing. The constructor argument is ignored.
 */
public class MakeVideoLogger extends g.a.a.c_2 {
    public MakeVideoLogger(Make_Video ref) {
        // no-op
    }

    @Override
    public void b(String s) {
        // no-op
    }

    @Override
    public void c(String s) {
        // no-op
    }
}
