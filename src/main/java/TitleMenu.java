/**
 * Blocking full-screen title screen: the constructor resets progress and builds a hidden, wrapped
 * text panel sized by the height of one line of "A". Confirming shows message 0 on the soft bar;
 * touch input is refused.
 */
public final class TitleMenu extends BaseScreen {

    public TitleMenu(Display2 host) {
        super(host, 0);
        GameScreen2.config.reset();
        buildUi();
    }

    private void buildUi() {
        initialCapacity = 20;
        setBounds(Rect.create(0, 0, screenWidth, screenHeight));
        pressed = false;
        ScreenFactory.applyTheme((Widget) this);
        setScrollOptions(false, false);
        enabledFlag = true;
        getHost().setHeaderVisible(true);
        getHost().setBackText(535);
        getHost().setFooterVisible(true);
        backgroundState.setAlign(2);
        title = GameScreen2.getText(11776);

        // One line's height drives the panel's row height.
        int lineHeight = backgroundState.getPalette().measureHeight("A", false, screenWidth);
        int[] bounds = Rect.create(0, 0, screenWidth, screenHeight);
        Widget panel;
        (panel = new Widget("", this, null)).setBounds(bounds);

        String text = GameScreen2.getText(11268);
        panel.pressed = false;
        panel.backgroundState.setBorderWidth(0);
        panel.textStyle = screenWidth;
        panel.rowHeight = lineHeight;
        panel.backgroundState.setAlign(2);
        panel.textStyle = screenWidth;
        panel.setScrollOptions(false, false);
        panel.setText(text, true);

        panel.pressed = false;
        panel.active = false;

        setFooterText("");
        setTitle(11015);
    }

    public final boolean isTouchable() {
        return false;
    }

    public final boolean onActivate() {
        getHost().push(ScreenFactory.createScreen(getHost(), 0), true);
        return true;
    }
}
