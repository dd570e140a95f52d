/**
 * As state 16, it switches the game into mode 4 on entry, with its mode sound and busy flag set
 * only when it is not already in that mode. It resets state and plays an effect when the party is
 * non-empty and the timer is zero. Once nothing is pending, it opens state 0 a single time.
 */
public final class ConfirmState extends BaseState {
    private boolean pendingSave;

    @Override
    public final int getStateId() {
        return 16;
    }

    @Override
    public final void onEnter(Input in, int[] params, int pending, Callback cb) {
        setInput(in);
        this.callback = cb;

        if (Game.gameState.mode != 4) {
            Game.gameState.mode = 4;
            Game.gameState.setModeSound(20);
            Game.controller.setBusy(true);
        }

        if (!Game.gameState.getParty().isEmpty() && Game.gameState.timer == 0) {
            Game.gameState.reset();
            Game.controller.effects.play(1, 7447, true, true, 2);
        }

        this.pendingSave = true;
    }

    @Override
    public final boolean update(boolean redraw) {
        boolean pending = Game.controller.checkPending(true);
        // Returns true, not false, while controller work is pending.
        if (pending) {
            return true;
        }
        if (pendingSave) {
            pendingSave = false;
            Game.controller.open(0, null, 0);
        }
        return false;
    }

    @Override
    public final void suspend() {
    }
}
