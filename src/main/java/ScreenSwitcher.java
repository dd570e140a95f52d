/**
 * Holds the current DrawList state, which setMode builds from a mode number, and forwards
 * dispatch, enterState and attach to it, so setMode must run before any of them. Modes 20 to 25
 * also build a step sequence from effect presets 1 to 6. tickSequence and finishSequence walk that
 * sequence, and finishSequence ends it and raises finished.
 */
public final class ScreenSwitcher {
    public DrawList current;
    private StepSequence sequence;
    public boolean finished;

    public final void setMode(int mode) {
        current = null;
        switch (mode) {
            case 1:
                current = new PaletteMode();
                break;
            case 2:
                current = new StageController();
                break;
            case 3:
                current = new MainGameState();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                current = new LevelLoader();
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                finished = false;
                current = new StartupState();
                sequence = EffectPresets.buildEffects(mode - 19);
                break;
            default:
                current = new StartupState();
                break;
        }
        // Each newly built state gets onFrame at once.
        current.onFrame();
    }

    public final void dispatch(GameController controller) {
        current.dispatch(controller);
    }

    public final void tickSequence() {
        // At most one step is advanced per tick, and only when the current step completes on
        // ticks.
        if (sequence != null && !sequence.isDone() && sequence.current().completesOnTick()) {
            sequence.advance();
        }
    }

    public final void finishSequence() {
        if (sequence != null && !sequence.isDone()) {
            if (sequence.current().completesOnFinish()) {
                sequence.advance();
            }
            // After the optional advance, any index still in range ends the sequence. If that
            // index is short of the last step, a text screen with the last step's commandA is
            // first queued at the index from setting 1. Example: with last index 3 and index 1,
            // the text is queued and the sequence ended; at index 3 it is only ended.
            if (sequence.index <= sequence.lastIndex()) {
                if (sequence.index < sequence.lastIndex()) {
                    int index = GameScreen2.config.getSetting(1);
                    GameScreen2.events.screens.addTextScreen(index, sequence.get(sequence.lastIndex()).commandA, true, true, 2);
                }
                sequence.end();
                finished = true;
                return;
            }
        }
    }

    public final int enterState() {
        current.dispatch(GameScreen2.events);
        return 0;
    }

    // judges the finished shot by the rule set; focusIndexA/B then hold the texts to show
    public final void attach(GameController controller) {
        current.applyState(GameScreen2.scene.getTurn());
    }
}
