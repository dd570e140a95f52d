// options menu
public final class MenuScreen5 extends BaseScreen {
    /**
     * When set, the next update call clears it and copies the saved config setting into the row 1
     * value pair, so other code can ask for a re-read without rebuilding the screen.
     */
    public boolean refreshPending;
    /**
     * Builds up to four full-width rows of height 20 as direct children: row 0 for the SoundPlayer
     * enabled flag, row 1 for the saved config setting, and rows 2 and 3 that open other screens.
     * Rows start at menuH and are itemH apart. For a 240 by 320 display, menuH is 40 + 20 = 60 and
     * itemH is 20 + 20 = 40, so the rows sit at y 60, 100, 140 and 180.
     */
    public MenuScreen5(Display2 display) {
        super(display, 0);
        this.refreshPending = false;
        int[] area = Rect.create(0, 0, screenWidth, screenHeight);
        setFooterFromId(12288);
        setTitle(12302);
        int menuH = (screenHeight >> 3) + (screenHeight >> 4);
        int labelX = screenWidth >> 4;
        // For width 240 this is 120 + 30 + 15 + 3 - 5 = 163, the x of the left arrow image. The
        // value text starts one gap plus the width of image 379 further right.
        int arrowX = (screenWidth >> 1) + (screenWidth >> 3) + (screenWidth >> 4) + (screenWidth >> 6) - 5;
        int gap = screenWidth >> 5;
        int optionX = arrowX + gap + ResourceArchive.getImage(379).getWidth();
        int itemH = 20 + (screenHeight >> 4);
        setBounds(area);
        // Which of the two header resources is set depends on whether the game flow stack already
        // holds a screen.
        if (GameScreen2.gameFlow.isStackEmpty()) {
            setTitleResource(445);
        } else {
            setSoftkeyResource(1);
        }
        title = GameScreen2.getText(11012);
        getHost().setTitleVisible(true);
        getHost().setHeaderVisible(true);
        ScreenFactory.applyTheme(this);
        Widget widget = new Widget("", this, null);
        widget.autoSize = false;
        widget.setBounds(Rect.create(0, menuH + (0 * itemH), screenWidth, (menuH + (0 * itemH)) + 20));
        widget.setPressed(true);
        ScreenFactory.applyFocusTheme(widget);
        // Row 0 gets its children in this order: empty label, label, two value widgets, left
        // arrow, right arrow. toggleOption finds the value pair as children 2 and 3, so inserting
        // a child before them breaks that lookup.
        Widget widget2 = new Widget("", widget);
        widget2.autoSize = false;
        int[] labelBounds = Rect.create(labelX, 0, labelX + widget2.normalStyle.getPalette().measureWidth(widget2.text, false, 0) + 5, 0 + widget2.normalStyle.getPalette().measureHeight(widget2.text, false, 0));
        widget2.backgroundState.setAlign(0);
        widget2.setBounds(labelBounds);
        widget2.setPressed(false);
        Widget widget3 = new Widget(GameScreen2.getText(11013), widget, null);
        widget3.setBounds(Rect.create(labelX, 0, labelX + widget3.normalStyle.getPalette().measureWidth(widget3.text, false, 0) + 5, 20));
        Widget widget4 = new Widget(GameScreen2.getText(12298), widget, null);
        widget4.autoSize = false;
        // optionW is the wider of the two value texts plus 5. Both value widgets share this one
        // rectangle at optionX, so either text fits.
        int optionW = widget4.normalStyle.getPalette().measureWidth(GameScreen2.getText(12297), false, 0) + 5;
        if (widget4.normalStyle.getPalette().measureWidth(GameScreen2.getText(12298), false, 0) + 5 > optionW) {
            optionW = widget4.normalStyle.getPalette().measureWidth(GameScreen2.getText(12298), false, 0) + 5;
        }
        widget4.setBounds(Rect.create(optionX, 0, optionX + optionW, 20));
        widget4.backgroundState.setAlign(2);
        widget4.setPressed(false);
        // Exactly one of the pair is made active, matching SoundPlayer's enabled flag.
        // toggleOption depends on this, because it does nothing when neither is active.
        if (SoundPlayer.getInstance().enabled) {
            widget4.active = true;
        } else {
            widget4.active = false;
        }
        Widget widget5 = new Widget(GameScreen2.getText(12297), widget, null);
        widget5.autoSize = false;
        widget5.setBounds(Rect.create(optionX, 0, optionX + optionW, 20));
        widget5.backgroundState.setAlign(2);
        widget5.setPressed(false);
        if (SoundPlayer.getInstance().enabled) {
            widget5.active = false;
        } else {
            widget5.active = true;
        }
        Widget widget6 = new Widget("", widget, null);
        // The left arrow sits at arrowX and the right arrow one gap past the value area, both 5
        // below the row top.
        widget6.backgroundState.loadImage(399);
        widget6.setBounds(Rect.create(arrowX, 5, arrowX + widget6.backgroundState.getImage().getWidth(), 5 + widget6.backgroundState.getImage().getHeight()));
        widget6.setPressed(false);
        widget6.autoSize = false;
        Widget widget7 = new Widget("", widget, null);
        widget7.backgroundState.loadImage(400);
        widget7.setBounds(Rect.create(optionX + optionW + gap, 5, optionX + optionW + gap + widget7.backgroundState.getImage().getWidth(), 5 + widget7.backgroundState.getImage().getHeight()));
        widget7.setPressed(false);
        widget7.autoSize = false;
        Widget widget8 = new Widget("", this, null);
        widget8.autoSize = false;
        int row = 1;
        widget8.setBounds(Rect.create(0, menuH + (row * itemH), screenWidth, menuH + (row * itemH) + 20));
        widget8.setPressed(true);
        ScreenFactory.applyFocusTheme(widget8);
        // Row 1 is built like row 0 but has no empty label first, so its value pair is children 1
        // and 2, the indices toggleMode and update use.
        Widget widget9 = new Widget(GameScreen2.getText(11008), widget8);
        widget9.backgroundState.setAlign(0);
        widget9.autoSize = false;
        widget9.setBounds(Rect.create(labelX, 0, labelX + widget9.normalStyle.getPalette().measureWidth(widget9.text, false, 0) + 10, widget9.normalStyle.getPalette().measureHeight(widget9.text, false, 0)));
        widget9.setPressed(false);
        Widget widget10 = new Widget(GameScreen2.getText(12298), widget8, null);
        widget10.autoSize = false;
        widget10.setBounds(Rect.create(optionX, 0, optionX + optionW, 20));
        widget10.setPressed(false);
        // This row reflects the persisted config setting, not SoundPlayer's current enabled flag.
        if (GameScreen2.config.isSoundOn()) {
            widget10.active = true;
        } else {
            widget10.active = false;
        }
        Widget widget11 = new Widget(GameScreen2.getText(12297), widget8, null);
        widget11.autoSize = false;
        widget11.setBounds(Rect.create(optionX, 0, optionX + optionW, 20));
        widget11.setPressed(false);
        if (GameScreen2.config.isSoundOn()) {
            widget11.active = false;
        } else {
            widget11.active = true;
        }
        Widget widget12 = new Widget("", widget8, null);
        widget12.backgroundState.loadImage(399);
        widget12.setBounds(Rect.create(arrowX, 5, arrowX + widget12.backgroundState.getImage().getWidth(), 5 + widget12.backgroundState.getImage().getHeight()));
        widget12.setPressed(false);
        widget12.autoSize = false;
        Widget widget13 = new Widget("", widget8, null);
        widget13.backgroundState.loadImage(400);
        widget13.setBounds(Rect.create(optionX + optionW + gap, 5, optionX + optionW + gap + widget13.backgroundState.getImage().getWidth(), 5 + widget13.backgroundState.getImage().getHeight()));
        widget13.setPressed(false);
        widget13.autoSize = false;
        // Rows 2 and 3 are added only when the display has no second screen or that screen's type
        // code is not 11. These are the rows that onActivate's branches for indices 2 and 3 open
        // screens from.
        if (display.peekSecond() == null || display.peekSecond().typeCode != 11) {
            Widget widget14 = new Widget("", this);
            widget14.autoSize = false;
            widget14.typeCode = 4;
            widget14.setBounds(Rect.create(0, menuH + (2 * itemH), screenWidth, menuH + (2 * itemH) + 20));
            widget14.setPressed(true);
            ScreenFactory.applyFocusTheme(widget14);
            Widget widget15 = new Widget(GameScreen2.getText(11011), widget14);
            widget15.setBounds(Rect.create(labelX, 0, labelX + widget15.backgroundState.getPalette().measureWidth(widget15.text, false, 0) + 10, 0 + widget15.backgroundState.getPalette().measureHeight(widget15.text, false, 0)));
            widget15.autoSize = false;
            widget15.backgroundState.setAlign(0);
            widget15.setPressed(false);
            Widget widget16 = new Widget("", this);
            widget16.autoSize = false;
            widget16.typeCode = 4;
            widget16.setBounds(Rect.create(0, menuH + (3 * itemH), screenWidth, menuH + (3 * itemH) + 20));
            widget16.setPressed(true);
            ScreenFactory.applyFocusTheme(widget16);
            Widget widget17 = new Widget(GameScreen2.getText(11010), widget16);
            widget17.setBounds(Rect.create(labelX, 0, labelX + widget17.backgroundState.getPalette().measureWidth(widget17.text, false, 0) + 10, 0 + widget17.backgroundState.getPalette().measureHeight(widget17.text, false, 0)));
            widget17.autoSize = false;
            widget17.backgroundState.setAlign(0);
            widget17.setPressed(false);
        }
    }
    /**
     * Rows 0 and 1 flip their value and any other row is left alone. The method always returns
     * true.
     */
    public final boolean canClose() {
        int selected = findFocusedIndex();
        if (selected == 1) {
            toggleMode();
        } else if (selected == 0) {
            toggleOption();
        }
        return true;
    }
    /**
     * Same handling as canClose, so both hooks flip row 0 or row 1 and report the event as
     * handled.
     */
    public final boolean canMove() {
        int selected = findFocusedIndex();
        if (selected == 1) {
            toggleMode();
        } else if (selected == 0) {
            toggleOption();
        }
        return true;
    }
    /**
     * The focused index follows the order the rows were added. Indices 0 and 1 toggle their
     * settings, while 2 and 3 push screens 86 and 95, built by ScreenFactory on the host.
     */
    public final boolean onActivate() {
        int selected = findFocusedIndex();
        if (selected == 2) {
            getHost().push(ScreenFactory.createScreen(getHost(), 86), true);
        } else if (selected == 1) {
            toggleMode();
        } else if (selected == 0) {
            toggleOption();
        } else if (selected == 3) {
            getHost().push(ScreenFactory.createScreen(getHost(), 95), true);
        }
        return true;
    }
    /**
     * Flips row 0's pair and the SoundPlayer enabled flag together. Turning it off stops and
     * resets playback. Turning it on restarts playback, except when the soft key bar's top screen
     * has type code 11, where playIdle is used instead. No save is called here.
     */
    private void toggleOption() {
        Widget widget2 = getChild(0).getChild(2);
        Widget widget3 = getChild(0).getChild(3);
        if (widget2.active) {
            widget2.active = false;
            widget3.active = true;
            SoundPlayer.getInstance().enabled = false;
            SoundPlayer.stopAndReset();
        } else if (widget3.active) {
            widget3.active = false;
            widget2.active = true;
            SoundPlayer.getInstance().enabled = true;
            if (GameScreen2.gameFlow.softKeyBar.peek() == null || GameScreen2.gameFlow.softKeyBar.peek().typeCode != 11) {
                SoundPlayer.getInstance().restart();
            } else {
                SoundPlayer.getInstance().playIdle();
            }
        }
    }
    /**
     * Flips row 1's pair and writes the new value to config, saving options on every toggle. The
     * setting is therefore stored even if the screen is left without confirming.
     */
    private void toggleMode() {
        Widget widget2 = getChild(1).getChild(1);
        Widget widget3 = getChild(1).getChild(2);
        if (widget2.active) {
            widget2.active = false;
            widget3.active = true;
            GameScreen2.config.setSoundOn(false);
            GameScreen2.config.saveOptions();
        } else if (widget3.active) {
            widget3.active = false;
            widget2.active = true;
            GameScreen2.config.setSoundOn(true);
            GameScreen2.config.saveOptions();
        }
    }
    /**
     * Saves options once more before the base confirm handling.
     */
    public final boolean onConfirm() {
        GameProgress gameProgress = GameScreen2.config;
        gameProgress.saveOptions();
        return super.onConfirm();
    }
    public final boolean canDo(int i) {
        return super.canDo(i);
    }
    public final boolean dispatchEvent(int i) {
        return super.dispatchEvent(i);
    }
    /**
     * Runs at most once per request, because the flag is cleared before the widgets are set.
     */
    public final void update() {
        if (this.refreshPending) {
            this.refreshPending = false;
            ((Widget) getChild(1).getChild(1)).active = GameScreen2.config.isSoundOn();
            ((Widget) getChild(1).getChild(2)).active = !GameScreen2.config.isSoundOn();
        }
    }
}
