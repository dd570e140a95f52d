/**
 * Start screen with a blinking prompt.
 */
public final class FlashingPromptScreen extends BaseScreen {
    /**
     * The blinking prompt; onUpdate sets its visibility every frame.
     */
    private Widget panel;
    private boolean flashOn;
    /**
     * Counts down milliseconds from 1000; it starts at 0, so the first update resets it.
     */
    private int flashTimer;
    /**
     * Last visibility written, so a redraw is requested only when it changes.
     */
    private boolean wasFlashOn = false;

    public FlashingPromptScreen(ScreenManager owner) {
        super(owner, 0);
        buildLayout();
    }

    private void buildLayout() {
        ScreenFactory.applyRootStyle((Widget) this);
        getOwner().setHeaderVisible(false);
        getOwner().setFullScreen(true);
        setBackgroundImage(452);
        setLeftSoftkey("");
        setRightSoftkey("");
        selectable = true;
        setScrollbars(false, false);

        int h = height >> 1;
        int w = Viewport.getWidth() - 0;
        // With y = viewport height - h, the bottom edge y + h lands on the viewport's bottom, so
        // the screen spans from half its own height down to there.
        int y = Viewport.getHeight() - 1 * h;
        int[] wb = Rects.make(0, h, 0 + w, y + h);
        setBounds(wb);

        // blinking prompt panel
        Widget ui;
        (ui = new Widget("", (Widget) this, null)).setText(GameCanvas.getText(12299), false);
        ui.style.setFontId(1);
        ui.style.setAnchor(2);
        ui.focusStyle.setAnchor(2);
        ui.pressedStyle.setAnchor(2);
        ui.setInteractive(false);
        ui.setMultiline(true);

        // The prompt fills the top y pixels and wraps at the screen width.
        wb = Rects.make(0, 0, width, y);
        ui.setBounds(wb);
        ui.wrapWidth = width;
        panel = ui;

        style.setTextOffset(-2);
        style.setFontId(1);

        Widget text = new Widget("", (Widget) this);
        text.selectable = false;
        text.style.getFont().getTextHeight("A", false, width);
        int offsetX = 0;
        int offsetY = 0;
        text.setBounds(Rects.make(0, 0, 0 + w, height - h));
        text.style.setAlignment(2);
        text.style.setTextOffset(0);
        text.setText(GameCanvas.getText(6656), false);
        text.style.setFontId(0);
        text.setInteractive(false);
        // notice that slides in at the bottom and slides out again after 3 seconds
        if (SoundManager.getInstance().enabled == true) {
            Widget touch;
            (touch = new Widget("", this)).style.setTextOffset(0);
            touch.style.setFontId(0);
            int th = touch.style.getFont().getTextHeight(GameCanvas.getText(5634), false, width);
            // y2 leaves room for three lines of the notice above the bottom: height 320, h 160 and
            // text height 12 give y2 = 124, so the box spans 124 to 320.
            int y2 = height - h - th * 3;
            wb = Rects.make(0, y2, 0 + w, height);
            touch.setBounds(wb);
            touch.style.setBackgroundMode(0);
            touch.style.setBackgroundType(1);

            touch.style.setBorderMode(0);
            touch.style.setBorderType(1);
            touch.style.setBackgroundColor(7432441);
            touch.style.setBorderColor(7432441);
            touch.style.setPadding(8);
            touch.selectable = false;
            touch.setInteractive(false);

            // The first tween starts the box y2 lower and moves it into place over 600 ms; the
            // second waits 3000 ms, then moves it y2 down again over 600 ms.
            touch.addTween(new Tween(touch.bounds, Rects.offset(touch.bounds, 0, y2), touch.bounds, 600, 0, Easing.create()), 0);
            touch.addTween(new Tween(touch.bounds, touch.bounds, Rects.offset(touch.bounds, 0, y2), 600, 3 * 1000, Easing.create()), 0);

            Widget text2 = new Widget("", this);

            String st2 = GameCanvas.getText(5634);
            text2.setBounds(wb);
            text2.setText(st2, true);

            text2.style.setTextOffset(0);
            text2.style.setFontId(0);
            text2.maxTextWidth = Viewport.getWidth();

            text2.style.setAlignment(0);

            text2.style.setInsetLeft(5);

            text2.style.setInsetRight(5);
            text2.style.setInsetBottom(5);
            text2.selectable = false;

            text2.setInteractive(false);
            // Same pair of slides as the box, so the text moves with it; both start tweens end on
            // the same rectangle wb.
            text2.addTween(new Tween(text2.bounds, Rects.offset(text2.bounds, 0, y2), touch.bounds, 600, 0, Easing.create()), 0);
            text2.addTween(new Tween(text2.bounds, text2.bounds, Rects.offset(text2.bounds, 0, y2), 600, 3 * 1000, Easing.create()), 0);

        }
    }

    @Override
    public final void onUpdate() {
        // toggle the prompt every 500 ms
        flashTimer -= GameCanvas.frameTime;

        // Off while the timer is above 500 and on below it; at exactly 500 the previous state
        // holds. With 100 ms frames, 900 to 600 is off, 400 to 100 is on, and 0 resets to 1000 and
        // off.
        if (flashTimer > 500) {
            flashOn = false;
        } else if (flashTimer < 500) {
            flashOn = true;
        }

        if (flashTimer <= 0) {
            flashTimer = 1000;
            flashOn = false;
        }

        // Marking the renderer dirty only on a change avoids a redraw on every frame.
        if (wasFlashOn != flashOn) {
            GameCanvas.gameManager.renderer.dirty = true;
        }
        wasFlashOn = flashOn;
        ((Widget) panel).visible = flashOn;
        super.onUpdate();
    }

    @Override
    public final boolean onConfirm() {
        // Nothing happens unless one of the two checked keys is pressed; the method returns false
        // either way.
        if (InputHandler.isPressed(32) || InputHandler.isPressed(2097152)) {
            ScreenManager owner = this.getOwner();
            // The owner is cleared before the next screen, built with id 0, is set on it.
            owner.clear();
            owner.setScreen(ScreenFactory.create(owner, 0), true);
        }
        return false;
    }
}
