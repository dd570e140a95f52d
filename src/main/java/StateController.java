/**
 * State 13: on enter it attaches to the context, keeps the stack, saves options and the game, and
 * unpauses events. update(false) steps events and returns false while checkBusy(true) holds. Once
 * events are idle, it attaches the current slot's switcher to events and queues up to two text
 * screens: kind 1 for focusIndexB, then kind 0 for focusIndexA. Either index falls back to slot
 * 0's value when the current one is -1. exit flushes and suspends events.
 */
public final class StateController extends State {
    public final int getStateId() {
        return 13;
    }

    public final void enter(Context context, int[] flag, int i, ScreenStack stack) {
        attach(context);
        this.stack = stack;
        GameScreen2.config.saveOptions();
        GameScreen2.config.saveGame();
        GameScreen2.events.setPaused(false);
    }

    public final boolean update(boolean z) {
        if (!z) {
            GameScreen2.events.update(true);
            if (GameScreen2.events.checkBusy(true)) {
                return false;
            }
            GameScreen2.slots.currentSlot().switcher.attach(GameScreen2.events);
            int d = GameScreen2.slots.currentSlot().switcher.current.focusIndexA;
            int e = GameScreen2.slots.currentSlot().switcher.current.focusIndexB;
            if (e != -1) {
                GameScreen2.events.screens.addTextScreen(1, e, true, true, 2);
            } else {
                int e2 = GameScreen2.slots.slotAt(0).switcher.current.focusIndexB;
                if (e2 != -1) {
                    GameScreen2.events.screens.addTextScreen(1, e2, true, true, 2);
                }
            }
            if (d != -1) {
                GameScreen2.events.screens.addTextScreen(0, d, true, true, 2);
            } else {
                int d2 = GameScreen2.slots.slotAt(0).switcher.current.focusIndexA;
                if (d2 != -1) {
                    GameScreen2.events.screens.addTextScreen(0, d2, true, true, 2);
                }
            }
        }
        return true;
    }

    public final void exit() {
        GameScreen2.events.flush();
        GameScreen2.events.suspend();
    }
}
