/**
 * Runs as state 4: on entry it resets its warning flag and the progress counts, turns the
 * controller's input off, stops the camera following and redraws the view, then queues popups (a
 * help page and text screens) chosen from the mode, recording status, score and the progress
 * counter. Each update waits while the controller reports pending work, shows at most one warning
 * label per entry, and on a later update requests state 5. Exit turns the input on again.
 */
public final class WarningState extends State {
    private boolean shownWarning = false;

    @Override
    public final int getStateId() {
        return 4;
    }

    @Override
    public final void enter(Context in, int[] params, int pending, ScreenStack cb) {
        // Cleared on every entry so each visit can show its warning once.
        shownWarning = false;
        GameScreen2.config.resetAll();

        attach(in);
        this.stack = cb;

        GameScreen2.events.inputEnabled = false;

        GameScreen2.assets.animator.followMode = 0;

        GameScreen2.repaintPending = true;
        caption = "";
        setCaption(11014);

        int mode = GameScreen2.config.mode;
        int effectA = 0;
        boolean playSfx = false;
        boolean showDialog = false;

        // Read before the input and the controller's popup queue are cleared below; the dialog
        // check and chooseFilter both use this value.
        int effectId = GameScreen2.config.getCounter();
        KeyState.reset();
        GameScreen2.events.clearQueue();
        GameScreen2.scene.getView().reset();

        if (GameScreen2.config.recording && mode == 2 && GameScreen2.config.getScore() == 0 && effectId == 0) {
            showDialog = true;
        }

        if (!GameController.isInGame() && mode != 4 && mode != 2 && GameScreen2.config.hasFlags(1)) {
            effectA = 0;
            playSfx = true;
        }

        if (!GameController.isInGame() && mode == 2) {
            effectA = chooseFilter(effectId);
            if (effectA != -1) {
                playSfx = true;
            }
        }

        if (playSfx) {
            int clip = GameScreen2.config.getSlotValue(1);
            GameScreen2.events.screens.addHelpScreen(clip, effectA, true, false, true, true, 2);
        }

        if (!GameController.isInGame() && mode == 2) {
            Object menu = null;
            int module = TextTable.mapCode(GameScreen2.config.getCurrent());
            GameScreen2.events.screens.addTextScreen(0, module, true, true, 2);
        }

        if (showDialog) {
            GameScreen2.events.screens.addTextScreen(1, 9728, true, true, 2);
        }
    }

    /**
     * Maps the count to a help page, with -1 meaning none: 0 gives 6 and 2 gives 7. Multiples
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
        boolean pending = GameScreen2.events.checkBusy(true);
        if (pending) {
            return false;
        }
        // The first update without pending work shows one label. Once shownWarning is set, the
        // next update falls to the else branch and requests state 5.
        if (GameScreen2.config.mode == 5 && !shownWarning) {
            this.stack.show(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 15), true);
            shownWarning = true;
        } else if (!shownWarning && GameScreen2.config.recording && GameScreen2.config.mode == 2) {
            this.stack.show(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 73), true);
            shownWarning = true;
        } else {
            GameScreen2.events.playEffect(5, null, 0);
        }
        return false;
    }

    @Override
    public final void exit() {
        GameScreen2.events.inputEnabled = true;
    }
}
