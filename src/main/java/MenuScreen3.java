/**
 * Builds a screen whose lower half holds a list panel showing text 12299, with a header above it
 * showing text 6656, and, only when sound is enabled, a rounded box with text 5634 that animates
 * in and out. Each update runs a timer on GameScreen2.frameDelta that turns the list panel's
 * active flag on and off every 500 ms, and it sets the renderer's backImage flag whenever the flag
 * changes. onActivate reacts to the masks that GameScreen2.keyCodeToMask gives key codes 53 and
 * -5: it clears the host's stack and pushes the type-0 screen, and it returns false in every case.
 */
public final class MenuScreen3 extends BaseScreen {

    private Widget list;
    private boolean blink;
    private int blinkTimer;
    private boolean lastBlink = false;

    public MenuScreen3(Display2 display) {

        super(display, 0);
        buildLayout();
    }

    private void buildLayout() {

        ScreenFactory.
                applyTheme(this);
        getHost().
                setTitleVisible(false);
        getHost().
                setBackVisible(true);
        setTitleResource(444);
        setFooterText("");
        setTitleText("");
        autoSize = true;
        setScrollOptions(false, false);

        // With a 320-pixel screen and display height, half and height are both 160, so the bounds
        // below run from y 160 to 320.
        int half = screenHeight >> 1;
        int width = Display3.
                getWidth() - 0;
        int height = Display3.
                getHeight() - 1 * half;
        int[] bounds = Rect.create(0, half, width + 0, height + half);
        setBounds(bounds);

        Widget listPanel;
        (listPanel = new Widget("", this, null)).setText(GameScreen2.
                getText(12299), false);
        listPanel.backgroundState.setStyle(1);
        listPanel.backgroundState.setAlign(2);
        listPanel.normalStyle.setAlign(2);
        listPanel.defaultStyle.setAlign(2);
        listPanel.setPressed(false);
        listPanel.setEnabled(true);
        bounds = Rect.create(0, 0, screenWidth, height);
        listPanel.setBounds(bounds);
        listPanel.fixedWidth = screenWidth;
        list = listPanel;

        backgroundState.setWrap(-2);
        backgroundState.setStyle(1);
        Widget header;
        ((Widget) (header = new Widget("", this))).autoSize = false;

        header.backgroundState.getPalette().
                measureHeight("A", false, screenWidth);
        int offsetX = 0;
        int offsetY = 0;
        header.setBounds(Rect.create(0, 0, width + 0, screenHeight - half));
        header.
                backgroundState.setAlign(2);
        header.
                backgroundState.setWrap(0);
        header.setText(GameScreen2.
                getText(6656), false);
        header.
                backgroundState.setStyle(0);
        header.setPressed(false);

        // The hint box and its label exist only while sound is enabled.
        if (SoundPlayer.getInstance().enabled) {
            Widget hint = new Widget("", this);
            hint.
                    backgroundState.setWrap(0);
            hint.
                    backgroundState.setStyle(0);
            int lineHeight = hint.
                    backgroundState.getPalette().
                    measureHeight(GameScreen2.
                    getText(5634), false, screenWidth);
            int hintTop = screenHeight - half - lineHeight * 3;
            int[] hintBounds = Rect.create(0, hintTop, width + 0, screenHeight);
            hint.setBounds(hintBounds);
            hint.
                    backgroundState.setMargin(0);
            hint.
                    backgroundState.setBorderWidth(1);
            hint.
                    backgroundState.setMargin(0);
            hint.
                    backgroundState.setMargin(1);
            hint.
                    backgroundState.setFillColor(7432441);
            hint.
                    backgroundState.setBorderColor(7432441);
            hint.
                    backgroundState.setCornerRadius(8);
            hint.autoSize = false;
            hint.setPressed(false);
            // slide in, then slide back out after three seconds
            hint.addEffect(new Move(hint.bounds, Rect.offset(hint.bounds, 0, hintTop), hint.bounds, 600, 0, Easing.linear()), 0);
            // Same path as the effect above, run backwards with a 3000 delay.
            hint.addEffect(new Move(hint.bounds, hint.bounds, Rect.offset(hint.bounds, 0, hintTop), 600, 3000, Easing.linear()), 0);

            Widget hintLabel = new Widget("", this);
            String text = GameScreen2.
                    getText(5634);
            // The label shares the box's bounds and the same pair of Move effects, so the text
            // travels with the box.
            hintLabel.setBounds(hintBounds);
            hintLabel.setText(text, true);
            hintLabel.backgroundState.setWrap(0);
            hintLabel.backgroundState.setStyle(0);
            hintLabel.textStyle = Display3.
                    getWidth();
            hintLabel.
                    backgroundState.setAlign(0);
            hintLabel.
                    backgroundState.setPadding(5);
            hintLabel.
                    backgroundState.setPadding(5);
            hintLabel.
                    backgroundState.setPadding(5);
            hintLabel.autoSize = false;
            hintLabel.setPressed(false);
            hintLabel.addEffect(new Move(hintLabel.bounds, Rect.offset(hintLabel.bounds, 0, hintTop), hint.bounds, 600, 0, Easing.linear()), 0);
            hintLabel.addEffect(new Move(hintLabel.bounds, hintLabel.bounds, Rect.offset(hintLabel.bounds, 0, hintTop), 600, 3000, Easing.linear()), 0);
        }
    }

    public final void update() {

        blinkTimer -= GameScreen2.
                frameDelta;
        // The timer counts down from 1000, keeping blink off above 500 and on below it; at exactly
        // 500 the previous value stays.
        if (blinkTimer > 500) {
            blink = false;
        } else if (blinkTimer < 500) {
            blink = true;
        }
        // The first update starts from 0, so it lands here, sets the timer to 1000 and begins the
        // cycle with blink off.
        if (blinkTimer <= 0) {
            blinkTimer = 1000;
            blink = false;
        }
        // Flags a redraw only on a change, not on every frame.
        if (lastBlink != blink) {
            GameScreen2.gameFlow.screenRenderer.backImage = true;
        }
        lastBlink = blink;
        ((Widget) list).active = blink;
        super.update();
    }

    public final boolean onActivate() {
        // Mask 32 comes from key code 53 and 2097152 from -5.
        if (KeyState.isPressed(32) || KeyState.isPressed(2097152)) {
            Display2 display;
            (display = getHost()).clearStack();
            display.push(ScreenFactory.createScreen(display, 0), true);
        }
        return false;
    }

}
