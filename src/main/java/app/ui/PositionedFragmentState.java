package app.ui;

/**
 * A `c.l.a.r` subclass that carries a mutable `position`, starting at `startPosition`.
 */
public class PositionedFragmentState extends c.l.a.r {
    public int position;

    public PositionedFragmentState(c.l.a.j_2 fm, int startPosition) {
        super(fm);
        this.position = startPosition;
    }

}
