public final class LoadScreenState extends ScreenState {
    private boolean ready;
    private int frameCountdown;
    private ScreenHost nextScreen;

    public final int getId() {
        return 6;
    }

    public final void enter(StateContext context, int[] params, int arg, ScreenHost host) {
        attach(context);
        this.host = host;
        this.nextScreen = host;
        if (Globals.config.hasFlag(128)) {
            Globals.slots.refresh();
            Globals.config.clearFlag(128);
        }

        this.title = "";
        setFlags(12294);
        CameraRig.resetCamera();
        Playback player;
        if ((player = Globals.scene.getPlayback()).frameIndex != 0) {
            player.seekFrame(player.frameIndex);
            Globals.assets.hud.clear();
            super.controller.sendMessage(10, (String)null, 0);
            super.controller.commit();
            this.host.show(ScreenFactory.createScreen(Globals.gameFlow.currentLevel, 11), true);
        } else {
            Globals.scene.prepare();
            Backdrop background = Globals.assets.backgroundImage;
            this.frameCountdown = 24;
            Globals.assets.world.reset();
            Globals.assets.world.setPhase(0);
            if (!GameController.isInteractive()) {
                ((Camera2)Globals.assets.sceneGroup).followMode = 2;
                if (background.isBusy()) {
                    background.chooseApproach(Globals.slots.current().entry().value(), false);
                }

                int slotValue = Globals.config.lookup(Globals.slots.index);
                super.controller.menu.open(slotValue, 5, false, false, true, false, 2);
                this.ready = false;
            } else {
                SceneView.setEffectEnabled(0);
                ((Camera2)Globals.assets.sceneGroup).followMode = 1;
                Globals.assets.world.mode = 1;
                Globals.assets.worldTransform.setEnabled(true);
                background.start(true);
                if (super.controller.canPause()) {
                    this.trigger(1047);
                }
            }

            super.controller.closeLayer(1);
            super.controller.closeLayer(2);
            Globals.assets.world.refresh();
            Globals.assets.hud.needsRedraw = true;
        }
    }

    public final boolean update(boolean forced) {
        if (super.controller.isLocked(true)) {
            return false;
        } else {
            if (!GameController.isInteractive()) {
                if (Globals.config.isLoaded()) {
                    if (!this.ready) {
                        this.ready = Globals.slots.current().entry().target.prepare();
                        Globals.assets.world.setPhase(0);
                    }

                    --this.frameCountdown;
                    if (this.ready && this.frameCountdown <= 0) {
                        Globals.slots.current().entry().target.state = -1;
                        super.controller.sendMessage(8, (String)null, 0);
                        Globals.gameFlow.menu.close(4);
                        if (Globals.config.hasFlag(64)) {
                            Globals.events.menu.show(14, true, true, 2);
                            this.nextScreen.menu.close(4);
                            Globals.events.post(5, (String)null, 0);
                            Globals.events.flush();
                        }
                    }
                }
            } else {
                super.controller.tick();
                if (super.controller.isFinished()) {
                    super.controller.sendMessage(7, (String)null, 0);
                    if (Globals.config.mode == 4) {
                        Globals.slots.current().timer.update();
                    }

                    return false;
                }

                if (!super.controller.isPaused() || !GameController.isInteractive()) {
                    if (KeyState.isJustPressed(2097184)) {
                        super.controller.sendMessage(8, (String)null, 0);
                    } else if (super.controller.canPause()) {
                        if (KeyState.isJustPressed(16384)) {
                            super.controller.sendMessage(12, (String)null, 0);
                        }
                    }

                    if (KeyState.isPressed(512)) {
                        Globals.assets.hud.fastForward = true;
                    } else {
                        Globals.assets.hud.fastForward = false;
                    }
                }

                if (Globals.config.mode == 4) {
                    Globals.slots.current().timer.update();
                }
            }

            return false;
        }
    }

    public final void exit() {
        if (!Globals.gameFlow.transitioning) {
            super.controller.closeLayer(1);
            super.controller.closeLayer(2);
            Globals.assets.worldTransform.setEnabled(false);
        }

        if (super.controller.menu.current != null) {
            this.nextScreen.menu.close(4);
        }

    }
}
