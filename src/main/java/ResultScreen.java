/*
 * A full-screen host for the IGP module. The constructor sets a config flag and saves options,
 * resets and enters IGP with text 12293, drops image slot 445, stops sound and clears the screen
 * stack. Each input hook forwards a fixed action number (1 to 6) to IGP.handleAction. update does
 * the same with action 0 and refreshes the title and footer from IGP.state and IGP.success.
 * onActivate opens any URL IGP leaves pending, then ends the app.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ResultScreen extends BaseScreen {

    public ResultScreen(Display2 display) {
        super(display, 0);
        full = true;
        GameProgress state = GameScreen2.config;
        state.setFlagC();
        state.saveOptions();
        IGP.reset();
        IGP.enterIGP(GameScreen2.getText(12293), GameScreen2.config.getOptionD());
        setSoftkeyResource(1);
        // Clearing the archive slot drops the screen's reference to that image while IGP runs.
        ResourceArchive.images[445] = null;
        SoundPlayer.stopAndReset();
        initMenu();
    }

    private void initMenu() {
        getHost().clearStack();
        setFooterFromId(12288);
        setTitle(12302);
    }

    private void showResult(boolean res) {
        if (res) {
            setTitle(12302);
        } else {
            setTitleText("");
        }
    }

    public final boolean onActivate() {
        IGP.handleAction(5);
        if (IGP.pendingUrl != null) {
            // If platformRequest throws, destroyApp is skipped and the exception is ignored. The
            // pending URL is cleared either way, so it is never requested twice.
            try {
                ((MIDlet) GameScreen2.app).platformRequest(IGP.pendingUrl);
                GameScreen2.app.destroyApp(true);
            } catch (Exception ex) {
            }
            IGP.pendingUrl = null;
        }
        return true;
    }

    public final boolean canClose() {
        IGP.handleAction(3);
        return true;
    }

    public final boolean canMove() {
        IGP.handleAction(4);
        return true;
    }

    public final boolean canScroll() {
        IGP.handleAction(2);
        return true;
    }

    public final boolean canFocus() {
        IGP.handleAction(1);
        return true;
    }

    public final void update() {
        // In state 0 both texts are blanked. Otherwise the footer shows 12288, and after action 0
        // the title follows IGP.success.
        if (IGP.state == 0) {
            setTitleText("");
            setFooterText("");
        } else {
            setFooterFromId(12288);
        }
        IGP.handleAction(0);
        if (IGP.state != 0) {
            showResult(IGP.success);
        }
        // Marking the renderer dirty on every update forces a full repaint each frame.
        GameScreen2.gameFlow.screenRenderer.dirty = true;
    }

    public final void paint(Graphics g) {
        IGP.paint(g);
    }

    public final boolean onConfirm() {
        // In state 0, confirming does nothing. Otherwise it sends action 6, restarts sound and
        // replaces this screen with screen type 0.
        if (IGP.state == 0) {
            return true;
        } else {
            IGP.handleAction(6);
            SoundPlayer sp = SoundPlayer.getInstance();
            sp.restart();
            getHost().pop(true);
            getHost().push(ScreenFactory.createScreen(host, 0), true);
            return true;
        }
    }

    public final boolean canConfirmNow() {
        // Asking whether confirming is possible runs the whole onConfirm, with all its side
        // effects.
        return onConfirm();
    }
}
