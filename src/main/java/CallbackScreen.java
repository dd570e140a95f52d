public class CallbackScreen extends BaseScreen {

    public int callbackId;
    public ActionListener listener;
    public Widget target;

    public CallbackScreen(Display2 host) {
        super(host, 0);
    }

    public final void setTarget(Widget target) {
        this.target = target;
        setTargetVisible(true);
    }

    public final void setTargetVisible(boolean v) {
        ((Widget) target).active = v;
    }

    public final void setListener(ActionListener listener, int id) {
        this.listener = listener;
        callbackId = id;
    }

    public final void rebuildMotion() {
        finishEffects();
        addEffect(new Move(((Widget) this).bounds,
                ((Widget) this).bounds,
                Rect.translate(((Widget) this).bounds, -Display3.getWidth(), 0),
                700, 0,
                Easing.get()),
                0);
        getHost().setLocked(false);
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
        Engine.repaintPending = true;
        super.update();
    }
}
