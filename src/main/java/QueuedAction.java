/**
 * One popup waiting in ScreenQueue: the screen to show (target), whether showing it also opens
 * the overlay state, whether it takes the input while shown, and the transition to use.
 */
public final class QueuedAction {
    public int id;
    public BaseScreen target;
    public boolean showsOverlay;
    public boolean grabsInput;
    public int transition;

    public QueuedAction(int id, BaseScreen screen, boolean showsOverlay, boolean grabsInput, int transition) {
        this.id = id;
        this.target = screen;
        this.showsOverlay = showsOverlay;
        this.grabsInput = grabsInput;
        this.transition = transition;
    }
}
