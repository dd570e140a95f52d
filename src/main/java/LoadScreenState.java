/**
 * State 6, entered while a scene loads or resumes. enter either resumes playback at its saved
 * frame and shows screen 11, or prepares the scene and then, depending on
 * GameController.isInteractive, starts the background camera or queues a help screen and waits.
 * update always returns false and does nothing while events are busy. Otherwise it waits for
 * loading, readiness and a 24-step countdown before playing effect 8, or in interactive play ticks
 * events and maps keys to effects and the overlay. exit undoes the interactive setup unless a flow
 * transition is in progress.
 */
public final class LoadScreenState extends State {
    private boolean ready;
    private int frameCountdown;
    private ScreenStack nextScreen;

    public final int getStateId() {
        return 6;
    }

    public final void enter(Context context, int[] params, int arg, ScreenStack host) {
        attach(context);
        this.stack = host;
        this.nextScreen = host;
        // Flag 128 requests a slot refresh; clearing it keeps later entries from repeating it.
        if (GameScreen2.config.hasFlags(128)) {
            GameScreen2.slots.refresh();
            GameScreen2.config.clearFlags(128);
        }

        this.caption = "";
        setFlags(12294);
        Navigator.resetCamera();
        TrackState player;
        // A non-zero playback frame resumes playback at that frame instead of preparing the scene.
        if ((player = GameScreen2.scene.getPlayback()).frameIndex != 0) {
            player.seekFrame(player.frameIndex);
            GameScreen2.assets.hud.reset();
            GameScreen2.events.playEffect(10, null, 0);
            GameScreen2.events.processPending();
            this.stack.show(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 11), true);
        } else {
            GameScreen2.scene.prepare();
            FrameCamera background = GameScreen2.assets.resourceCache;
            // update decrements this only on calls where SceneView reports loading done.
            this.frameCountdown = 24;
            GameScreen2.assets.resourceCache.recenter(true);
            GameScreen2.assets.resourceCache.setNormal();
            // In non-interactive play the camera follows in mode 2, a help screen is queued, and
            // ready starts false so update waits for the cache.
            if (!GameController.isInteractive()) {
                GameScreen2.assets.animator.followMode = 2;
                if (background.isBusy()) {
                    background.chooseApproach(GameScreen2.slots.currentSlot().getItem().getSlotState(), false);
                }

                int slotValue = GameProgress.lookupValue(GameScreen2.slots.current);
                GameScreen2.events.screens.addHelpScreen(slotValue, 5, false, false, true, false, 2);
                this.ready = false;
            } else {
                SceneView.setEffectEnabled(0);
                GameScreen2.assets.animator.followMode = 1;
                GameScreen2.assets.resourceCache.setBusy();
                GameScreen2.assets.resourceCache.setEnabled(true);
                background.start(true);
                if (GameScreen2.events.isMenuAllowed()) {
                    this.trigger(1047);
                }
            }

            GameScreen2.events.clearSecondaryFlags(1);
            GameScreen2.events.clearSecondaryFlags(2);
            GameScreen2.assets.resourceCache.refresh();
            GameScreen2.repaintPending = true;
        }
    }

    public final boolean update(boolean forced) {
        if (GameScreen2.events.checkBusy(true)) {
            return false;
        } else {
            if (!GameController.isInteractive()) {
                if (SceneView.isLoadDone()) {
                    // ready latches true the first time the cache reports not busy and is not
                    // rechecked afterwards.
                    if (!this.ready) {
                        this.ready = !GameScreen2.assets.resourceCache.isBusy();
                        GameScreen2.assets.resourceCache.setNormal();
                    }

                    --this.frameCountdown;
                    if (this.ready && this.frameCountdown <= 0) {
                        GameScreen2.events.playEffect(8, null, 0);
                        GameScreen2.gameFlow.softKeyBar.pop(false);
                        // Flag 64 also adds dialog screen 14 and pops the soft key bar of
                        // nextScreen.
                        if (GameScreen2.config.hasFlags(64)) {
                            GameScreen2.events.screens.addDialogScreen(14, true, true, 2);
                            this.nextScreen.softKeyBar.pop(false);
                            GameScreen2.events.playEffect(5, null, 0);
                            GameScreen2.events.flush();
                        }
                    }
                }
            } else {
                GameScreen2.events.tick();
                if (GameScreen2.events.isFinished()) {
                    GameScreen2.events.playEffect(7, null, 0);
                    return false;
                }

                if (!GameScreen2.events.isPaused() || !GameController.isInteractive()) {
                    if (KeyState.isJustPressed(2097184)) {
                        GameScreen2.events.playEffect(8, null, 0);
                    } else if (GameScreen2.events.isMenuAllowed()) {
                        if (KeyState.isJustPressed(16384)) {
                            GameScreen2.events.playEffect(12, null, 0);
                        }
                    }

                    // The overlay stays active only while key 512 is held.
                    if (KeyState.isPressed(512)) {
                        GameScreen2.assets.overlay.active = true;
                    } else {
                        GameScreen2.assets.overlay.active = false;
                    }
                }
            }

            return false;
        }
    }

    public final void exit() {
        // Skipped during a flow transition, which leaves the secondary flags and the cache's
        // enabled state as they are.
        if (!GameScreen2.gameFlow.transitioning) {
            GameScreen2.events.clearSecondaryFlags(1);
            GameScreen2.events.clearSecondaryFlags(2);
            GameScreen2.assets.resourceCache.setEnabled(false);
        }

        if (GameScreen2.events.screens.screen != null) {
            this.nextScreen.softKeyBar.pop(false);
        }

    }
}
