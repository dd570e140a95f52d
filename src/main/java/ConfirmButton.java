/**
 * A button whose pressed and enabled states are set once, in the constructor. Both are on only
 * when the scene still has a positive remaining count, the config is paused and active, and the
 * controller is not paused. Activating it sends command 8, resets the scene and calls the parent
 * screen's onConfirm.
 */
public final class ConfirmButton extends Widget {

    private GameController input;

    public ConfirmButton(String text, Widget parent, int[] bounds) {
        super(text, parent, bounds);
        input = GameScreen2.events;
        if (GameScreen2.scene.computeMode().remaining <= 0 ||
                !GameScreen2.config.paused ||
                !GameScreen2.config.active ||
                input.isPaused()) {

            setPressed(false);
            setEnabled(false);
        } else {
            setPressed(true);
            setEnabled(true);
        }
    }

    public final boolean onActivate() {
        // The command goes out before the scene reset, and the parent is told last. The parent
        // must be a BaseScreen or the cast throws.
        input.handleCommand(8);
        GameScreen2.scene.reset();
        BaseScreen s = ((BaseScreen) parent);
        s.onConfirm();
        return true;
    }
}
