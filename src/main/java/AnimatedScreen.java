/**
 * A screen that slides its own bounds off to the left when it is confirmed or activated, and then
 * reports the outcome to an optional listener. Each update copies targetVisible into the target
 * widget's active flag before the base update runs. onActivate maps the focused index to a
 * listener call: 2 gives onSelect, 3 gives onConfirm, and any other index gives no call. onConfirm
 * calls the listener only when notifyOnFinish is set. setTarget must get a non-null widget,
 * because it writes to that widget at once.
 */
public final class AnimatedScreen extends BaseScreen {
    public int actionCode;
    public ActionListener listener;
    public boolean notifyOnFinish = false;
    public Widget target;
    /**
     * Whether the target widget shows; update applies it.
     */
    public boolean targetVisible;

    public AnimatedScreen(Display2 display) {
        super(display, 0);
    }

    public final void setTarget(Widget target) {
        this.target = target;
        setTargetActive(true);
    }

    private void setTargetActive(boolean active) {
        targetVisible = active;
        target.active = active;
    }

    public final void update() {
        if (target != null) {
            target.active = targetVisible;
        }
        super.update();
    }

    public final void setListener(ActionListener listener, int actionCode) {
        this.listener = listener;
        this.actionCode = actionCode;
    }

    private void startTransition() {
        finishEffects();
        // The move runs for 700 units, from the current bounds to a copy shifted left by the full
        // display width, after finishEffects has settled any earlier animation.
        Effect effect = new Move(bounds, bounds, Rect.offset(bounds, -Display3.getWidth(), 0), 700, 0, Easing.standard());
        addEffect(effect, 0);
        getHost().setBackVisible(false);
    }

    public final boolean onConfirm() {
        int actionCode = this.actionCode;
        ActionListener listener = this.listener;
        this.startTransition();
        if (notifyOnFinish) {
            if (listener != null) {
                listener.onConfirm(actionCode, this.getHost());
            }
        }

        return false;
    }

    public final boolean onActivate() {
        int result = this.findFocusedIndex();
        int actionCode = this.actionCode;
        ActionListener listener = this.listener;
        this.startTransition();
        if (listener != null) {
            switch (result) {
                case 1:
                default:
                    break;
                case 2:
                    listener.onSelect(actionCode, this.getHost());
                    break;
                case 3:
                    listener.onConfirm(actionCode, this.getHost());
            }
        }

        return false;
    }

    public final boolean canConfirmNow() {
        return this.onConfirm();
    }
}
