/**
 * A menu screen built in its constructor with a text-id title, two soft-key labels, a centred
 * layout and a footer; confirming shows the back control, resets the config menu index to 0 and
 * pushes screen 6.
 */
public final class MenuScreen4 extends BaseScreen {
    public MenuScreen4(Display2 display) {
        super(display, 0);
        this.initMenu();
    }

    private void initMenu() {
        ScreenFactory.initScreen(this);
        title = GameScreen2.getText(3840);
        createSoftkeyLabel(GameScreen2.getText(4099), 14);
        createSoftkeyLabel(GameScreen2.getText(4096), 8);
        centerLayout();
        setFooterFromId(12288);
        setTitle(12295);
    }

    public final boolean onConfirm() {
        getHost().setBackVisible(true);
        GameScreen2.config.menuIndex = 0;
        getHost().push(ScreenFactory.createScreen(host, 6), true);
        return true;
    }
}
