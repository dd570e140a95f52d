/**
 * A button that, on activation, pushes the screen that ScreenFactory builds for its actionId and
 * returns false; an actionId of -1 instead makes the back control visible and returns true.
 */
public final class ButtonWidget extends Widget {
    public int actionId;
    public ButtonWidget(BaseScreen parent, String text, int actionId, int[] bounds) {
        super(text, parent, bounds);
        this.actionId = actionId;
    }

    public final boolean onActivate() {
        BaseScreen host = (BaseScreen) parent;
        Display2 display = host.getHost();
        if (actionId != -1) {
            display.push(ScreenFactory.createScreen(display, actionId), true);
            return false;
        } else {
            display.setBackVisible(true);
            return true;
        }
    }
}
