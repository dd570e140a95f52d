/**
 * Shows a menu widget's text one page at a time, where a page is bounds[5] of scroll, and leaves
 * through a one-time exit animation. Focus scrolls back a page, and scroll and activate move
 * forward a page while text remains below. Activate at the end tries the next vertical item before
 * starting the exit, and canConfirmNow starts the exit directly. Once started and with no effect
 * running, update re-enables the host, clears events.screens.screen and runs pending events, then
 * advances gameFlow if the events report finished.
 */
public final class ScrollingMenuScreen extends BaseScreen {
    public boolean started;
    public Widget menu;
    public boolean twoPhase;
    public boolean animating = true;
    private int dotPhase;

    public ScrollingMenuScreen(Display2 display) {
        super(display, 0);
    }

    public final void autoAdvance() {
    }

    public final boolean canFocus() {
        if (this.menu == null) {
            return false;
        }
        int scroll;
        if ((scroll = this.menu.scrollY) > 0) {
            this.menu.setScrollPosition(0, scroll - this.menu.bounds[5]);
        }
        return true;
    }

    public final boolean canScroll() {
        if (this.menu == null) {
            return false;
        }
        int scroll;
        // Scrolls only while the page end is above the measured text height: with page 40 and
        // height 100, scroll goes 0, 40, 80 and then stays. It returns true whenever a menu
        // exists, whether or not it moved.
        if ((scroll = this.menu.scrollY) + this.menu.bounds[5] < this.menu.backgroundState.getPalette().measureHeight(this.menu.text, true, this.menu.textStyle)) {
            this.menu.setScrollPosition(0, scroll + this.menu.bounds[5]);
        }
        return true;
    }

    public final boolean onConfirm() {
        return true;
    }

    public final boolean canConfirmNow() {
        startAnimation();
        return true;
    }

    public final boolean onActivate() {
        if (this.menu == null) {
            return false;
        }
        int scroll;
        if ((scroll = this.menu.scrollY) + this.menu.bounds[5] < this.menu.backgroundState.getPalette().measureHeight(this.menu.text, true, this.menu.textStyle)) {
            this.menu.setScrollPosition(0, scroll + this.menu.bounds[5]);
        } else if (!this.moveToNextVertical()) {
            startAnimation();
        }
        return true;
    }

    // Drops the slide-in that createFrame set up, so a two-phase screen fades in instead.
    public final void prepareTransition() {
        this.removeAllEffects();
    }

    private void startAnimation() {
        // started makes this run once, so later confirms or activations add no more effects.
        if (!this.started) {
            this.started = true;
            if (this.twoPhase) {
                // Two-phase screens get two background animations over 200 that differ only in
                // their last argument; others slide left by the display width over 700.
                this.addEffect(new Animation(this.backgroundState, 15, 0, 200, 0, Easing.standard(), 0), 1);
                this.addEffect(new Animation(this.backgroundState, 15, 0, 200, 0, Easing.standard(), 1), 1);
                return;
            }
            this.addEffect(new Move(((Widget) this).bounds, ((Widget) this).bounds,
                    Rect.offset(((Widget) this).bounds, -Display3.getWidth(), 0), 700, 0, Easing.standard()), 1);
        }
    }

    public final void update() {
        super.update();
        boolean busy = this.isAnimating();
        // This handover runs on every update from the first one after the effects have finished.
        if (this.started && !busy) {
            this.getHost().setEnabled(true);
            GameScreen2.visible = true;
            GameScreen2.events.screens.screen = null;
            if (GameScreen2.events.hasPending()) {
                GameScreen2.events.processPending();
            }
            if (GameScreen2.events.isFinished()) {
                GameScreen2.gameFlow.advance();
            }
        }
        if (this.animating) {
            // cycles the label through one, two and three dots
            this.dotPhase = (this.dotPhase + 1) % 3;
            // The phase moves before it is read, so the first update shows two dots.
            String dots = "";
            switch (this.dotPhase) {
                case 0:
                    dots = ".";
                    break;
                case 1:
                    dots = "..";
                    break;
                case 2:
                    dots = "...";
                    break;
            }
            this.menu.textLabel = dots;
        }
    }
}
