/**
 * As state 16, it switches the game into mode 4 on entry, with its mode sound and busy flag set
 * only when it is not already in that mode. It resets state and queues text 7447 when the party is
 * non-empty and the timer is zero. Once nothing is pending, it opens state 0 a single time.
 */
public final class ConfirmState extends State {
    private boolean pendingSave;

    @Override
    public final int getStateId() {
        return 16;
    }

    @Override
    public final void enter(Context in, int[] params, int pending, ScreenStack cb) {
        attach(in);
        this.stack = cb;

        if (GameScreen2.config.mode != 4) {
            GameScreen2.config.mode = 4;
            GameScreen2.config.setCurrent(20);
            GameScreen2.gameFlow.busy = true;
        }

        if (!GameScreen2.config.getProfile().isEmpty() && GameScreen2.config.getCounter() == 0) {
            GameScreen2.config.reset();
            GameScreen2.events.screens.addTextScreen(1, 7447, true, true, 2);
        }

        this.pendingSave = true;
    }

    @Override
    public final boolean update(boolean redraw) {
        boolean pending = GameScreen2.events.checkBusy(true);
        // Returns true, not false, while controller work is pending.
        if (pending) {
            return true;
        }
        if (pendingSave) {
            pendingSave = false;
            GameScreen2.events.playEffect(0, null, 0);
        }
        return false;
    }

    @Override
    public final void exit() {
    }
}
