/**
 * A one-shot effect: its single step asks for a full repaint and ends it.
 */
public final class ScreenEffect extends Effect {
    public ScreenEffect() {
        super(0, 0, Easing.linear());
    }

    protected void apply(int fraction) {
        GameScreen2.repaintPending = true;
    }
}
