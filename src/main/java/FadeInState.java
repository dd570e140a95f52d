// Timed fade state; progress advances by a fixed step each update
public final class FadeInState extends GameState {

    private int step;
    private int elapsed;
    /**
     * Set when effect 36 is added; it ensures the stage is popped only once in update.
     */
    private boolean musicStarted;
    /**
     * Stays null in player modes 2 and 4, because the effect is only created in the other modes.
     */
    private Effect fadeEffect;
    private boolean finished = false;

    public FadeInState() {
        // With a step of 407 starting from 0, elapsed passes 4095 on the 11th update (4477) and
        // reaches 65535 on the 162nd (65934).
        step = 407;
    }

    public final int getPriority() {
        return 0;
    }

    public final void enter(GameStateContext gameStateContext, int[] msgParams, int msgType, GameManager gameManager) {
        setContext(gameStateContext);
        this.manager = gameManager;
        musicStarted = false;

        Globals.soundManager.mute(1);

        Globals.soundManager.play(2);

        Globals.playerData.prepare();
        if (Globals.bitmapPool.layer.isActive()) {
            Globals.bitmapPool.layer.stop();
            Globals.bitmapPool.layer.reset(false, true);
        }
        Globals.mediaPlayer.enabled = false;

        {
            // layer.init is called only for an inactive player outside mode 2; every other case
            // resets the layer.
            if (!Globals.playerData.isActive()) {
                if (Globals.playerData.mode == 2) {
                    Globals.bitmapPool.layer.reset(false, true);
                } else {
                    Globals.bitmapPool.layer.init();
                }
            } else {
                Globals.bitmapPool.layer.reset(false, true);
            }
        }

        Globals.soundManager.stop(1);
        Globals.soundManager.stop(2);

        Globals.bitmapPool.meter.value = 0;
        // Modes 2 and 4 play music track 3 instead of showing effect 36.
        if (Globals.playerData.mode != 4 && Globals.playerData.mode != 2) {
            if (!musicStarted) {
                // Create effect 36 on the manager's stage and show it
                fadeEffect = (Effect) Registry.create(Globals.gameManager.stage, 36);
                Globals.gameManager.addEffect(fadeEffect, false);
                musicStarted = true;
            }
        } else {
            Globals.soundManager.playMusic(3, null, 0);
        }

        Globals.mediaPlayer.load();

        ((Controller) Globals.bitmapPool.controller).state = 2;

        Event.setMode(1);

        // Message type 0 starts the progress at 0, any other at 65535
        elapsed = (msgType == 0) ? 0 : 65535;
        finished = false;
        Overlay.getInstance().setLevel(Globals.playerData.getLevel());
    }

    public final boolean update(boolean drawing) {
        Globals.soundManager.update(true);

        elapsed += this.step;
        // finished latches so the effect starts only once. The exit check below also requires it,
        // so a key press cannot skip before the effect has started.
        if (elapsed >= 4095 && !finished) {
            fadeEffect.start();
            finished = true;
        }
        if ((KeyInput.isPressed(2113568) || elapsed >= 65535) && finished) {
            // Reached end or skipped by key
            if (musicStarted) {
                // Clearing musicStarted stops later updates that still meet the exit condition
                // from popping the stage again.
                Globals.gameManager.stage.pop(true);
                musicStarted = false;
            }
            Globals.soundManager.stopAll();
            Globals.soundManager.playMusic(1, null, 0);
        }
        return false;
    }

    public final void reset() {
        fadeEffect = null;
    }
}
