/**
 * A screen that plays a short exit sequence and then removes itself. setValue chooses mode 1, mode
 * 2, or mode 0 for any other value. update steps a three-state machine, but only while the screen
 * itself is not animating. State 0 prepares child 0 (mode 2 shows frame 1). State 1 waits for that
 * child to finish animating, then slides the screen one display width sideways. State 2 waits for
 * every animation and the game flow to settle before popping. super.update and updateAnimations
 * run on every call, whatever the state.
 */
public final class ModeScreen extends BaseScreen {

    public int state;
    private int mode = 0;

    public ModeScreen(Display2 display, int i) {
        super(display, i);
    }

    /**
     * Any value other than 1 or 2, including 0 and negatives, falls back to mode 0. In mode 0 no
     * child is touched and no slide is added.
     */
    public final void setValue(int type) {
        switch (type) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            default:
                mode = 0;
                break;
        }
    }

    public final boolean onActivate() {
        return true;
    }

    public final boolean onConfirm() {
        return true;
    }

    public final boolean canClose() {
        return true;
    }

    public final boolean canMove() {
        return true;
    }

    public final void update() {
        boolean idle = !isAnimating();
        if (idle) {
            switch (state) {
                case 0:
                    if (mode == 2) {
                        ((ImageWidget) getChild(0)).setFrame(1);
                        state = 1;
                    } else if (mode == 1) {
                        getChild(0);
                        state = 1;
                    } else {
                        state = 1;
                    }
                    break;
                case 1:
                    if (mode == 2) {
                        if (!getChild(0).isAnimating()) {
                            ((ImageWidget) getChild(0)).setFrame(0);
                            // The Move goes from the current bounds to the same box shifted right
                            // by the display width, using the standard easing curve.
                            Move move = new Move(bounds, bounds, Rect.offset(bounds, Display3.getWidth(), 0), 200, 1000, Easing.standard());
                            addEffect(move, 0);
                            state = 2;
                        }
                    } else if (mode == 1) {
                        if (!getChild(0).isAnimating()) {
                            getChild(0);
                            Move move = new Move(bounds, bounds, Rect.offset(bounds, Display3.getWidth(), 0), 200, 1000, Easing.standard());
                            addEffect(move, 0);
                            state = 2;
                        }
                    } else {
                        state = 2;
                    }
                    break;
                case 2:
                    // The screen stays in state 2 until its effects finish and gameFlow is not
                    // busy. Only then is it popped and the screens.screen slot cleared, so later
                    // code sees no screen open.
                    if (!hasAnimations() && !GameScreen2.gameFlow.isBusy()) {
                        super.host.pop(true);
                        GameScreen2.events.screens.screen = null;
                        if (GameScreen2.events.isAltControllerActive()) {
                            GameScreen2.events.useDefaultController();
                        }
                        // The game flow advances only when the controller reports a terminal
                        // state. Otherwise it just returns to play.
                        if (GameScreen2.events.isTerminalState()) {
                            GameScreen2.gameFlow.advance();
                        }
                    }
                    break;
            }
        }
        super.update();
        updateAnimations();
    }
}
