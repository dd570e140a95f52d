import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ResultScreen extends BaseScreen {

    public ResultScreen(Display2 display) {
        super(display, 0);
        fullscreen = true;
        GameProgress state = GameScreen2.config;
        state.setFlagC();
        state.saveOptions();
        Menu.reset();
        Menu.init(GameScreen2.getText(12293), GameScreen2.config.getOptionD());
        setSoftkeyResource(1);
        ResourceArchive.images[445] = null;
        SoundPlayer.stopAndReset();
        initMenu();
    }

    private void initMenu() {
        getHost().clear();
        setFooter(12288);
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
        Menu.handleAction(5);
        if (Menu.pendingUrl != null) {
            try {
                ((MIDlet) GameScreen2.app).platformRequest(Menu.pendingUrl);
                GameScreen2.app.destroyApp(true);
            } catch (Exception ex) {
            }
            Menu.pendingUrl = null;
        }
        return true;
    }

    public final boolean canClose() {
        Menu.handleAction(3);
        return true;
    }

    public final boolean canMove() {
        Menu.handleAction(4);
        return true;
    }

    public final boolean canScroll() {
        Menu.handleAction(2);
        return true;
    }

    public final boolean canFocus() {
        Menu.handleAction(1);
        return true;
    }

    public final void update() {
        if (Menu.state == 0) {
            setTitleText("");
            setFooterText("");
        } else {
            setFooter(12288);
        }
        Menu.handleAction(0);
        if (Menu.state != 0) {
            showResult(Menu.success);
        }
        GameScreen2.gameFlow.view.needsRepaint = true;
    }

    public final void paint(Graphics g) {
        Menu.paint(g);
    }

    public final boolean onConfirm() {
        if (Menu.state == 0) {
            return true;
        } else {
            Menu.handleAction(6);
            SoundPlayer sp = SoundPlayer.getInstance();
            sp.restart();
            getHost().close(true);
            getHost().open(ScreenFactory.createScreen(host, 0), true);
            return true;
        }
    }

    public final boolean canConfirmNow() {
        return onConfirm();
    }
}
