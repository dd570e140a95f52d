/**
 * Builds and handles a full-screen menu, opened with sound stopped and the game screen hidden.
 * Rows sit below a 20-pixel header, each rowStep = height/16 + height/32 lower, so a 320-pixel
 * screen spaces them 30 apart. Unless restricted, a confirm row is enabled only when the top flow
 * state is 6 or 12, the game mode is neither 2 nor 4, and the game is unfinished, saved and
 * unlocked. Outside demo, a mode-labelled row is enabled only with a non-empty profile. onConfirm
 * resumes the flow and shows the game, and onActivate opens screen 56 when row 5 is focused.
 */
public final class MainMenuScreen2 extends BaseScreen {

    public MainMenuScreen2(Display2 display) {
        super(display, 0);
        full = true;
        SoundPlayer.stopAndReset();
        GameScreen2.visible = false;
        buildMainMenu();
    }

    private void buildMainMenu() {
        int mode = GameScreen2.config.gameMode;
        if (SoundPlayer.getInstance().isPlaying()) {
            SoundPlayer.stopAll();
        }
        int screenType = GameScreen2.gameFlow.peekTop().getStateId();
        GameScreen2.events.playEffect(15, null, 0);
        setFooterFromId(12288);
        setTitle(12302);
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        int rowStep = (height >> 4) + (height >> 5);
        setBounds(Rect.create(0, 0, width, height));
        marginRight = 0;
        marginBottom = 0;
        autoSize = true;

        ScreenFactory.initScreen(this);
        setScrollOptions(false, false);

        ScreenFactory.applyTheme(this);
        int[] rowRect = Rect.create(0, 0, width, 20);
        Widget header;
        (header = new Widget("", this, null)).setBounds(rowRect);
        header.backgroundState.setBorderWidth(0);
        ScreenFactory.applyTheme(header);
        header.backgroundState.setFillColor(1);
        header.backgroundState.setFillColor(3840);
        header.backgroundState.setTextColor(7432441);
        header.backgroundState.setFocusBackColor(3840);
        header.backgroundState.setFocusBorderColor(3840);
        header.backgroundState.setFocusForeColor(7540306);
        header.backgroundState.setBorderWidth(1);
        header.backgroundState.setPadding(8);
        header.setEnabled(false);
        header.autoSize = false;

        Widget titleBar;
        (titleBar = new Widget(GameScreen2.getText(10508), this)).setBounds(rowRect);
        titleBar.backgroundState.setAlign(-2);
        titleBar.backgroundState.setFontStyle(1);
        titleBar.setEnabled(false);
        titleBar.autoSize = false;
        titleBar.setScrollOptions(false, false);

        Rect.set(rowRect, 0, 20, width, height);
        Widget panel;
        (panel = new Widget("", this)).setBounds(rowRect);
        panel.backgroundState.setBorderWidth(0);
        panel.backgroundState.setFillColor(1);
        panel.backgroundState.setFillColor(7432441);
        panel.backgroundState.setPadding(8);
        panel.setEnabled(false);
        panel.autoSize = false;
        panel.setScrollOptions(false, false);

        String label = GameScreen2.getText(1078);
        Widget focusNode = new FocusNode(label, this, null);
        int[] rowRectcpy = Rect.offset(rowRect, 0, 10);
        rowRectcpy[3] = rowRectcpy[1] + 15;
        focusNode.setBounds(rowRectcpy);
        focusNode.autoSize = false;
        focusNode.setScrollOptions(false, false);

        if (!GameController.isRestricted()) {
            rowRectcpy = Rect.offset(rowRectcpy, 0, rowStep);
            String confirmLabel = GameScreen2.getText(1076);
            Widget confirmButton;
            (confirmButton = new ConfirmButton(confirmLabel, this, null)).setBounds(rowRectcpy);
            confirmButton.autoSize = false;
            confirmButton.setScrollOptions(false, false);
            confirmButton.setEnabled(false);
            confirmButton.setPressed(false);
            if ((screenType == 6 || screenType == 12) && GameScreen2.config.gameMode != 4 && GameScreen2.config.gameMode != 2 && !GameScreen2.config.isFinished() && GameScreen2.config.saved && GameScreen2.config.unlocked) {
                confirmButton.setEnabled(true);
                confirmButton.setPressed(true);
            }
            if (!GameScreen2.config.demo) {
                rowRectcpy = Rect.offset(rowRectcpy, 0, rowStep);
                int textId = 10505;
                if (mode == 2) {
                    textId = 10504;
                } else if (mode == 4) {
                    textId = 10506;
                }
                String modeLabel = GameScreen2.getText(textId);
                Widget modeButton;
                (modeButton = new Widget(modeLabel, this)).setBounds(rowRectcpy);
                modeButton.autoSize = false;
                modeButton.setScrollOptions(false, false);
                if (GameScreen2.config.getProfile().isEmpty()) {
                    modeButton.setEnabled(false);
                    modeButton.setPressed(false);
                } else {
                    modeButton.setEnabled(true);
                    modeButton.setPressed(true);
                }
            }
        }
        if (GameScreen2.config.getProgress() < 4 && GameScreen2.config.unlocked) {
            String extraLabel = GameScreen2.getText(10509);
            rowRectcpy = Rect.offset(rowRectcpy, 0, rowStep);
            Widget extraButton;
            (extraButton = new ButtonWidget(this, extraLabel, 37, null)).setBounds(rowRectcpy);
            extraButton.autoSize = false;
            extraButton.setScrollOptions(false, false);
        }
        rowRectcpy = Rect.offset(rowRectcpy, 0, rowStep);
        label = GameScreen2.getText(10499);
        Widget button;
        (button = new ButtonWidget(this, label, 16, null)).setBounds(rowRectcpy);
        button.autoSize = false;
        button.setScrollOptions(false, false);
        rowRectcpy = Rect.offset(rowRectcpy, 0, rowStep);
        label = GameScreen2.getText(10498);
        (button = new ButtonWidget(this, label, 17, null)).setBounds(rowRectcpy);
        button.autoSize = false;
        button.setScrollOptions(false, false);
        rowRectcpy = Rect.offset(rowRectcpy, 0, rowStep);
        label = GameScreen2.getText(10496);
        (button = new ButtonWidget(this, label, 5, null)).setBounds(rowRectcpy);
        button.autoSize = false;
        button.setScrollOptions(false, false);
    }

    public final void update() {
        super.update();
        GameScreen2.repaintPending = true;
    }

    public final boolean onConfirm() {
        if (GameScreen2.config.online) {
            GameScreen2.events.stop();
        }
        getHost().setBackVisible(true);
        GameScreen2.gameFlow.resume();
        GameScreen2.events.stop();
        GameScreen2.visible = true;
        GameScreen2.repaintPending = true;
        return true;
    }

    public final boolean onActivate() {
        int item = findFocusedIndex();
        if (!GameController.isRestricted() && !GameScreen2.config.demo && item == 5) {
            getHost().push(ScreenFactory.createScreen(getHost(), 56), false);
        }
        return true;
    }

    public final boolean canConfirmNow() {
        if (GameScreen2.events.isRunning()) {
            GameScreen2.events.stop();
        }
        if (GameScreen2.events.hasEnded()) {
            GameScreen2.gameFlow.resume();
        }
        GameScreen2.events.update(true);
        return true;
    }
}
