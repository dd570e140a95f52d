/**
 * Reports the focused row to an ActionListener and slides the screen off to the left when a row is
 * activated. setListener stores the listener and the id passed back on each call. setTarget ties
 * another widget's visibility to targetVisible, which update applies again every frame.
 */
public class CallbackScreen extends BaseScreen {

    public int callbackId;
    public ActionListener listener;
    public Widget target;
    /**
     * Whether the target widget shows; update applies it.
     */
    public boolean targetVisible;

    public CallbackScreen(Display2 host) {
        super(host, 0);
    }

    public final void setTarget(Widget target) {
        this.target = target;
        setTargetVisible(true);
    }

    public final void setTargetVisible(boolean v) {
        // target must already be set, because this writes straight into it.
        targetVisible = v;
        ((Widget) target).active = v;
    }

    public final void setListener(ActionListener listener, int id) {
        this.listener = listener;
        callbackId = id;
    }

    public final void rebuildMotion() {
        finishEffects();
        // Finishes any pending effects, then moves the bounds one screen width to the left with a
        // duration of 700 and standard easing.
        addEffect(new Move(((Widget) this).bounds,
                ((Widget) this).bounds,
                Rect.offset(((Widget) this).bounds, -Display3.getWidth(), 0),
                700, 0,
                Easing.standard()),
                0);
        getHost().setBackVisible(false);
    }

    @Override
    public final boolean onConfirm() {
        return false;
    }

    @Override
    public boolean onActivate() {
        int selected = findFocusedIndex();
        int id = callbackId;
        ActionListener listener = this.listener;
        rebuildMotion();
        if (listener != null) {
            // Row 2 calls onSelect and row 3 calls onConfirm; any other row only plays the slide.
            switch (selected) {
                case 2:
                    listener.onSelect(id, getHost());
                    break;
                case 3:
                    listener.onConfirm(id, getHost());
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean canConfirmNow() {
        return onConfirm();
    }

    @Override
    public final void update() {
        GameScreen2.repaintPending = true;
        if (target != null) {
            target.active = targetVisible;
        }
        super.update();
    }
}
