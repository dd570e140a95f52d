public final class StateController extends State {
    public final int getScreenId() {
        return 13;
    }

    public final void enterState(Context context, int[] flag, int i, ScreenStack stack) {
        setContext(context);
        this.screens = stack;
        Globals.config.saveOptions();
        Globals.config.saveGame();
        Globals.events.suspended = false;
    }

    public final boolean refreshSlots(boolean z) {
        if (!z) {
            Globals.events.update();
            if (Globals.events.isBlocked(true)) {
                return false;
            }
            Globals.sides.getCurrent().handler.bind(Globals.events);
            int d = Globals.sides.getCurrent().handler.result.primaryTextId;
            int e = Globals.sides.getCurrent().handler.result.secondaryTextId;
            if (e != -1) {
                Globals.events.queue.addTextScreen(1, e, true, true, 2);
            } else {
                int e2 = Globals.sides.getDefault().handler.result.secondaryTextId;
                if (e2 != -1) {
                    Globals.events.queue.addTextScreen(1, e2, true, true, 2);
                }
            }
            if (d != -1) {
                Globals.events.queue.addTextScreen(0, d, true, true, 2);
            } else {
                int d2 = Globals.sides.getDefault().handler.result.primaryTextId;
                if (d2 != -1) {
                    Globals.events.queue.addTextScreen(0, d2, true, true, 2);
                }
            }
        }
        return true;
    }

    public final void suspendState() {
        Globals.events.flush();
        Globals.events.suspended = true;
    }
}
