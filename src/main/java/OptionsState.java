/**
 * Full-screen info panel listing a heading and four game statistics. On selection it acts
 * according to the game mode, the login status captured at construction, and whether the game is
 * busy or locked. Mode 5 starts a run when logged in and free, modes 0 and 1 show their own
 * message when free, and mode 3 clears the screen stack and resets the app; blocked cases show
 * message 66.
 */
public final class OptionsState extends Screen {
    /**
     * Copied once in the constructor, so this screen never sees a later login change.
     */
    private boolean loggedIn = false;

    public OptionsState(Display display) {
        super(display, 0);
        hasLayout = true;
        loggedIn = Game.app.loggedIn;
        initLayout();
    }

    private void initLayout() {
        spacing = 0x14;
        setBounds(Layout.bounds(0, 0, screenWidth, screenHeight));
        focusable = false;
        UiUtils.register((MenuItem) this);
        setVisible(false, false);
        hasLayout = true;
        getLayer().setCloseable(true);
        getLayer().setTitleMode(419);
        getLayer().setEnabled(true);
        style.setSize(2);
        width = ScreenSize.getWidth();
        title = Game.getString(8212);

        int margin = screenWidth >> 5;
        int labelHeight = style.getMetrics().measure("A", false, screenWidth);
        // Subtraction happens before the shift, so this is half the space left after six rows,
        // which centres them. With height 320 and rows of 16, (320 - 96) >> 1 = 112, so the rows
        // run from 112 to 208.
        int padding = screenHeight - 6 * labelHeight >> 1;

        GameState state = Game.gameState;
        String label = Game.getString(8200);
        int[] row = Layout.bounds(margin, padding + 0 * labelHeight, screenWidth - margin, padding + 1 * labelHeight);

        MenuItem text = new MenuItem(label, this, row);
        text.style.setSize(2);
        text.setVisible(false);

        // Row 1 is skipped, leaving a blank line between the heading and the statistics.
        row = Layout.bounds(margin, padding + 2 * labelHeight, screenWidth - margin, padding + 3 * labelHeight);
        String version1 = Game.getString(8192);
        // Concatenating with "" turns the stat into text appended to its label.
        String version2 = version1 + "" + state.getStat(0, 1);
        MenuItem text1 = new MenuItem(version2, this, row);
        text1.style.setSize(2);
        text1.setVisible(false);

        row = Layout.bounds(margin, padding + 3 * labelHeight, screenWidth - margin, padding + 4 * labelHeight);
        String stock1 = Game.getString(8194);
        String stock2 = stock1 + "" + state.getStat(0, 2);
        MenuItem text2 = new MenuItem(stock2, this, row);
        text2.style.setSize(2);
        text2.setVisible(false);

        row = Layout.bounds(margin, padding + 4 * labelHeight, screenWidth - margin, padding + 5 * labelHeight);
        String phase1 = Game.getString(8198);
        String phase2 = phase1 + "" + state.getStatName(0);
        MenuItem text3 = new MenuItem(phase2, this, row);
        text3.style.setSize(2);
        text3.setVisible(false);

        row = Layout.bounds(margin, padding + 5 * labelHeight, screenWidth - margin, padding + 6 * labelHeight);
        String clockLabel = Game.getString(8196);
        clockLabel = clockLabel + "" + state.getStat(0, 3);
        MenuItem clockText = new MenuItem(clockLabel, this, row);
        clockText.style.setSize(2);
        clockText.setVisible(false);

        setFooter("");
        setHelp(11015);
    }

    @Override
    public final boolean onSelect() {
        GameState state = Game.gameState;

        if (state.mode == 5) {
            if (loggedIn) {
                if (state.isBusy() || state.isLocked()) {
                    getLayer().showMessage(UiUtils.getLabel(getLayer(), 66), true);
                } else {
                    Game.gameState.startRun();
                }
            } else {
                getLayer().showMessage(UiUtils.getLabel(getLayer(), 13), true);
            }
        } else if (!state.isBusy() && !state.isLocked() || state.mode != 0) {
            if (!state.isBusy() && !state.isLocked() || state.mode != 1) {
                // Modes other than 0, 1 and 3 do nothing here.
                switch (state.mode) {
                    case 0:
                        getLayer().showMessage(UiUtils.getLabel(getLayer(), 38), true);
                        break;
                    case 1:
                        getLayer().showMessage(UiUtils.getLabel(getLayer(), 39), true);
                        break;
                    case 3:
                        Game.app.screens.clearStack();
                        Game.app.reset();
                        break;
                    default:
                        break;
                }
            } else {
                getLayer().showMessage(UiUtils.getLabel(getLayer(), 66), true);
            }
        } else {
            getLayer().showMessage(UiUtils.getLabel(getLayer(), 66), true);
        }

        // Every selection is reported as handled.
        return true;
    }
}
