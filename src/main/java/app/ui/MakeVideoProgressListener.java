package app.ui;

import com.dorvatro.effect.mv.constants.Make_Video;

/**
 * Every override is empty, and the passed `Make_Video` is not kept.
 */
public class MakeVideoProgressListener extends g.a.a.c_2 {
    public MakeVideoProgressListener(Make_Video ref) {
        // no-op
    }

    @Override
    public void b(String message) {
        // no-op
    }

    @Override
    public void c(String message) {
        // no-op
    }
}
