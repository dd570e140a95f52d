/**
 * Runs as state 4: on entry it resets its warning flag, clears queued input and pending work,
 * resumes the controller and redraws both views, then plays effects chosen from the mode, battle
 * status, turn and gameState's count. Each update waits while the controller reports pending work,
 * shows at most one warning label per entry, and on a later update requests state 5. Suspend
 * pauses the controller again.
 */
public final class WarningState extends BaseState {
    private boolean shownWarning = false;

    @Override
    public final int getStateId() {
        return 4;
    }

    @Override
    public final void onEnter(Input in, int[] params, int pending, Callback cb) {
        // Cleared on every entry so each visit can show its warning once.
        shownWarning = false;
        Game.gameState.clearInput();
        Game.gameState.clearPending();

        setInput(in);
        this.callback = cb;

        Game.controller.paused = false;

        Game.music.player.update(false, false);

        Game.controller.dirty = true;
        text = "";
        setTitleKey(11014);

        int mode = Game.gameState.mode;
        int effectA = 0;
        boolean playSfx = false;
        boolean showDialog = false;

        // Read before the input manager and controller are cleared and updated below; the dialog
        // check and chooseFilter both use this value.
        int effectId = Game.gameState.getCount();
        Game.inputManager.clear();
        Game.controller.update();
        Game.scene.getBattleView().redraw();
        Game.scene.getMapView().redraw();

        if (Game.gameState.battle && mode == 2 && Game.gameState.getTurn() == 0 && effectId == 0) {
            showDialog = true;
        }

        if (!Controller.isInBattle() && mode != 4 && mode != 2 && Game.gameState.hasFlag(1)) {
            effectA = 0;
            playSfx = true;
        }

        if (!Controller.isInBattle() && mode == 2) {
            effectA = chooseFilter(effectId);
            if (effectA != -1) {
                playSfx = true;
            }
        }

        if (playSfx) {
            int clip = Game.gameState.getFlagValue(1);
            Game.controller.effects.play(clip, effectA, true, false, true, true, 2);
        }

        if (!Controller.isInBattle() && mode == 2) {
            Object menu = null;
            int module = ItemUtils.indexOf(Game.gameState.getValue());
            Game.controller.effects.play(0, module, true, true, 2);
        }

        if (showDialog) {
            Game.controller.effects.play(1, 9728, true, true, 2);
        }
    }

    /**
     * Maps the count to a filter id, with -1 meaning no sound: 0 gives 6 and 2 gives 7. Multiples
     * of 3 above 3 also give 7, so 6 or 9 give 7, while 3 or 4 give -1.
     */
    private static int chooseFilter(int effectId) {
        if (effectId == 0) return 6;
        if (effectId == 2) return 7;
        if (effectId % 3 == 0 && effectId > 3) return 7;
        return -1;
    }

    @Override
    public final boolean update(boolean redraw) {
        boolean pending = Game.controller.checkPending(true);
        if (pending) {
            return false;
        }
        // The first update without pending work shows one label. Once shownWarning is set, the
        // next update falls to the else branch and requests state 5.
        if (Game.gameState.mode == 5 && !shownWarning) {
            this.callback.show(UiUtils.getLabel(Game.app.screens, 15), true);
            shownWarning = true;
        } else if (!shownWarning && Game.gameState.battle && Game.gameState.mode == 2) {
            this.callback.show(UiUtils.getLabel(Game.app.screens, 73), true);
            shownWarning = true;
        } else {
            Game.controller.request(5, null, 0);
        }
        return false;
    }

    @Override
    public final void suspend() {
        Game.controller.paused = true;
    }
}
