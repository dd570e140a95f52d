/**
 * Screen that fills the lower part of the display with a blinking text label and, when the banner
 * setting is on, a boxed banner that slides in and later slides out again. buildLayout creates the
 * panels once. updateFrame then counts blinkTimer down by the frame time and switches the
 * visibility of menuPanel, asking the text renderer to redraw only when that visibility changes.
 * handleKeys watches two key codes; on either one it clears the host's screens and shows the
 * screen that UiManager.createScreen builds for 0.
 */
public final class BlinkMenuScreen extends GameScreen {

    private UiPanel menuPanel;     // Panel whose text blinks.

    private boolean blinkOn;       // Current blink state (text visible or not).
    private int blinkTimer;        // Countdown timer controlling the blink interval.
    /**
     * Visibility from the previous frame. updateFrame compares against it so that a redraw is
     * requested only when the state changes.
     */
    private boolean lastBlinkOn = false;

    public BlinkMenuScreen(GameHost host) {
        super(host, 0);
        this.buildLayout();
    }

    // Builds the blink menu layout with blinking text.
    private void buildLayout() {
        UiManager.initScreen((UiPanel) this);
        this.getHost().setHeaderVisible(false);
        this.getHost().setFooterVisible(true);
        this.setBackground(426);
        this.setLeftLabel("");
        this.setRightLabel("");
        this.focusable = true;
        this.setSoftKeysVisible(false, false);

        // Example: height 320 gives halfHeight 160; on a 320-pixel display areaHeight is also 160,
        // so the area runs from 160 to 320. Its bottom is always halfHeight + (screenHeight -
        // halfHeight), which is the display's bottom edge.
        int halfHeight = height >> 1;
        int areaWidth = (DeviceInfo.screenWidth() - 0);
        int areaHeight = DeviceInfo.screenHeight() - 1 * halfHeight;

        // The screen covers the lower half of the display.
        int[] areaBounds = Bounds.create(0, halfHeight, 0 + areaWidth, areaHeight + halfHeight);
        this.setBounds(areaBounds);

        UiPanel blinkLabel;
        (blinkLabel = new UiPanel("", this, null)).setText(Game.getText(12299), false);
        blinkLabel.style.setFontColor(1);
        blinkLabel.style.setHorizontalAlign(2);
        blinkLabel.selectedStyle.setHorizontalAlign(2);
        blinkLabel.pressedStyle.setHorizontalAlign(2);
        blinkLabel.setEnabled(false);
        blinkLabel.setHighlighted(true);
        Bounds.create(0, 0, this.width, areaHeight);
        // The blinking label takes the same bounds as the screen itself.
        blinkLabel.setBounds(areaBounds);
        blinkLabel.lineWidth = this.width;
        // Stored so updateFrame can switch its visibility.
        this.menuPanel = blinkLabel;

        this.style.setFontSize(-2);
        this.style.setFontColor(1);

        UiPanel topLabel = new UiPanel("", this);
        topLabel.focusable = false;
        topLabel.style.getFont().getTextHeight("A", false, this.width);
        // Spans from 0 down to height - halfHeight, and the text is placed in that span by
        // vertical alignment 2.
        topLabel.setBounds(Bounds.create(0, 0, 0 + areaWidth, height - halfHeight));
        topLabel.style.setVerticalAlign(2);
        topLabel.style.setFontSize(0);
        topLabel.setText(Game.getText(6656), false);
        topLabel.style.setFontColor(0);
        topLabel.setEnabled(false);


        int bannerHeight;
        if (Settings.getInstance().bannerEnabled) {
            UiPanel bannerBox;
            (bannerBox = new UiPanel("", this)).style.setFontSize(0);
            bannerBox.style.setFontColor(0);
            // Height of the banner text wrapped to the screen width. The banner begins three such
            // heights above height - halfHeight and reaches down to height.
            bannerHeight = bannerBox.style.getFont().getTextHeight(Game.getText(5634), false, this.width);
            int bannerTop;
            // Example: height 320, halfHeight 160 and bannerHeight 15 give bannerTop 115, so the
            // box spans 115 to 320.
            int[] bannerBounds = Bounds.create(0, bannerTop = height - halfHeight - bannerHeight * 3, 0 + areaWidth, height);
            bannerBox.setBounds(bannerBounds);
            bannerBox.style.setBorderTop(0);
            bannerBox.style.setBorderBottom(1);
            bannerBox.style.setBorderLeft(0);
            bannerBox.style.setBorderRight(1);
            bannerBox.style.setBorderColor(7432441);
            bannerBox.style.setFillColor(7432441);
            bannerBox.style.setTransparency(8);
            bannerBox.focusable = false;
            bannerBox.setEnabled(false);
            // The show tween moves the box from its bounds offset down by bannerTop back to its
            // resting bounds. The hide tween has 3000 instead of 0 as its fifth argument and moves
            // the box back down. Both start at the current clock.
            ValueTween boxShow = new ValueTween(bannerBox.bounds, Bounds.offset(bannerBox.bounds, 0, bannerTop), bannerBox.bounds, 600, 0, Clock.now());
            bannerBox.addAnimation(boxShow, 0);
            ValueTween boxHide = new ValueTween(bannerBox.bounds, bannerBox.bounds, Bounds.offset(bannerBox.bounds, 0, bannerTop), 600, 3000, Clock.now());
            bannerBox.addAnimation(boxHide, 0);

            UiPanel bannerLabel = new UiPanel("", this);
            String bannerText = Game.getText(5634);
            bannerLabel.setBounds(bannerBounds);
            bannerLabel.setText(bannerText, true);
            bannerLabel.style.setFontSize(0);
            bannerLabel.style.setFontColor(0);
            bannerLabel.maxWidth = DeviceInfo.screenWidth();
            bannerLabel.style.setVerticalAlign(0);
            bannerLabel.style.setMarginLeft(5);
            bannerLabel.style.setMarginRight(5);
            bannerLabel.style.setMarginTop(5);
            bannerLabel.focusable = false;
            bannerLabel.setEnabled(false);
            // The label gets the same pair of tweens so text and box move together. Its show tween
            // ends at the box's bounds, which were set from the same bannerBounds.
            ValueTween labelShow = new ValueTween(bannerLabel.bounds, Bounds.offset(bannerLabel.bounds, 0, bannerTop), bannerBox.bounds, 600, 0, Clock.now());
            bannerLabel.addAnimation(labelShow, 0);
            ValueTween labelHide = new ValueTween(bannerLabel.bounds, bannerLabel.bounds, Bounds.offset(bannerLabel.bounds, 0, bannerTop), 600, 3000, Clock.now());
            bannerLabel.addAnimation(labelHide, 0);
        }

    }

    public final void updateFrame() {
        // Trace with frameTime 100: the timer starts at 0, so the first frame reaches -100, resets
        // to 1000 and is hidden. It then counts down hidden from 900 to 600, keeps the previous
        // state at exactly 500, is shown from 400 to 100, and at 0 resets to 1000 hidden again.
        this.blinkTimer -= Game.frameTime;
        if (this.blinkTimer > 500) {
            this.blinkOn = false;
        } else if (this.blinkTimer < 500) {
            this.blinkOn = true;
        }

        // The reset overrides the branch above in the same frame, so every cycle begins hidden.
        if (this.blinkTimer <= 0) {
            this.blinkTimer = 1000;
            this.blinkOn = false;
        }
        if (this.lastBlinkOn != this.blinkOn) {
            Game.resources.textRenderer.needsRedraw = true;
        }
        this.lastBlinkOn = this.blinkOn;
        this.menuPanel.visible = this.blinkOn;
        super.updateFrame();
    }

    public final boolean handleKeys() {
        // Either key code leaves this screen. The host's screens are cleared before the new one is
        // shown.
        if (KeyState.isPressed(32) || KeyState.isPressed(2097152)) {
            GameHost host;
            (host = this.getHost()).clearScreens();
            host.showScreen(UiManager.createScreen(host, 0), true);
        }

        // Returns false even after the screen has been switched.
        return false;
    }
}
