/**
 * Game state 10. On entry it sets layout 4 and caption 12294, adds a delay when the controller is
 * paused, starts the slot's effect in tertiary mode, sets both secondary flags and moves the sound
 * player to the level start. Each update stops early if the controller update returns true.
 * Otherwise it checks timed hints, then ends playback with effect 11 on key 16384 while paused, or
 * when frameIndex reaches frameLimit. elapsedTime grows by one 16.16 unit per completed update.
 */
public final class TutorialStage extends State {

    private long elapsedTime;
    private int tutorialStep;

    public final int getStateId() {
        return 10;
    }

    public final void enter(Context context, int[] setupParams, int transitionId, ScreenStack transitionMgr) {
        attach(context);
        this.stack = transitionMgr;
        transitionMgr.screenRenderer.setLayout(4);
        caption = "";
        setCaption(12294);
        if (GameScreen2.events.isPaused()) {
            setDelay(1080);
        }
        if (GameScreen2.events.isTertiaryMode()) {
            GameScreen2.assets.effects.start(GameScreen2.slots.currentSlot().getItem().getSlotState().mode, true);
        }
        GameScreen2.events.setSecondaryFlags(1);
        GameScreen2.events.setSecondaryFlags(2);
        SoundPlayer controller = SoundPlayer.getInstance();
        controller.setPosition(GameController.getCurrentScreenInfo().getLevel().startPosition);
        elapsedTime = 0;
        tutorialStep = 0;
    }

    public final boolean update(boolean setupUpdate) {
        if (GameScreen2.events.update(true)) {
            return false;
        }
        checkTutorialStep();
        if (GameScreen2.events.isPaused() && KeyState.isJustPressed(16384)) {
            GameScreen2.scene.getPlayback().stopPlayback();
            GameScreen2.scene.getPlayback().resetIndices();
            GameScreen2.events.playEffect(11, null, 0);
            return false;
        }

        if (GameScreen2.scene.getPlayback().frameIndex >= GameScreen2.scene.getPlayback().frameLimit) {
            GameScreen2.scene.getPlayback().stopPlayback();
            GameScreen2.scene.getPlayback().resetIndices();
            GameScreen2.events.playEffect(11, null, 0);
        }
        // The increment comes after the hint check, so the first check sees 0. Updates that
        // returned early do not count.
        elapsedTime += 65536;
        return false;
    }

    public final void exit() {
        if (!GameScreen2.gameFlow.shuttingDown) {
            Display2 disp = stack.softKeyBar;
            if (GameScreen2.events.isPaused()) {
                // The back panel is hidden only when leaving while paused, and never during
                // shutdown.
                disp.backPanel.active = false;
            }
        }
    }

    private void checkTutorialStep() {
        Timeline t = GameScreen2.scene.getPlayback().timeline;
        // Hints are checked only while steps remain, the timeline has exactly one entry, and the
        // config is both active and paused.
        if (tutorialStep < t.count) {
            if (t.count == 1 && GameScreen2.config.active && GameScreen2.config.paused) {
                // The match must be exact. The offset 983040 is 15×65536, so an entry at time
                // 20×65536 fires when elapsedTime reaches 5×65536. A time that is not a multiple
                // of 65536 never matches, and the step stays there.
                if (elapsedTime + 983040L == t.getTime(tutorialStep)) {
                    if (GameScreen2.assets.effects.isHintEnabled()) {
                        if (t.getEntry(tutorialStep) != null) {
                            GameScreen2.assets.effects.showHint(t.getEntry(tutorialStep).textId, 30);
                        }
                    }
                    // The step advances on a time match even when hints are off or the entry is
                    // null.
                    tutorialStep++;
                }
            }
        }
    }
}
