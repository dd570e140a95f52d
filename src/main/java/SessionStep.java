/**
 * State 7. On entry it switches the HUD, command queue and overlay into session mode and clears
 * secondary flags 1 and 2. exit undoes this and sets those flags again, unless the game flow has
 * finished. update waits while events are busy, then either plays an effect and resets the HUD or
 * schedules the session command.
 */
public final class SessionStep extends State {
    public final int getStateId() {
        return 7;
    }

    public final void enter(Context context, int[] args, int index, ScreenStack stack) {
        this.attach(context);
        this.stack = stack;
        GameScreen2.assets.hud.setEnabled(true);
        GameScreen2.assets.commands.mode = 2;
        GameScreen2.assets.commands.limit = 8;
        GameScreen2.assets.overlay.active = true;
        this.setCaption(12289);
        this.caption = "";
        GameScreen2.events.clearSecondaryFlags(1);
        GameScreen2.events.clearSecondaryFlags(2);
    }

    /**
     * Always returns false. Effect 6 plays when neither side is ready and effect 8 plays on the
     * key press; only when neither applies is the command scheduled.
     */
    public final boolean update(boolean pressed) {
        if (GameScreen2.events.checkBusy(true)) {
            return false;
        } else {
            GameScreen2.events.flush();
            if (!GameController.getCurrentScreenInfo().getRight().ready && !GameController.getCurrentScreenInfo().getLeft().ready) {
                GameScreen2.events.playEffect(6, null, 0);
                GameScreen2.assets.hud.reset(true);
            } else if (KeyState.isJustPressed(2097184)) {
                GameScreen2.events.playEffect(8, null, 0);
                GameScreen2.assets.hud.reset(true);
            } else {
                openSession();
            }

            return false;
        }
    }

    public final void exit() {
        if (!GameScreen2.gameFlow.finished) {
            Navigator.resetCamera();
            GameScreen2.assets.commands.limit = 8;
            GameScreen2.assets.overlay.active = false;
            GameController.getCurrentScreenInfo().getLeft().clear();
            GameController.getCurrentScreenInfo().getRight().clear();
            GameScreen2.assets.hud.reset(true);
            ((Widget) this.stack.softKeyBar.backPanel).active = false;
            GameScreen2.events.setSecondaryFlags(1);
            GameScreen2.events.setSecondaryFlags(2);
        }

    }

    private static void openSession() {
        Command2 command = new Command2(GameScreen2.config.getSlotValue(0));
        // Speed is shifted left 16 bits, so speed 3 gives a delay of 196608.
        long delay = (long) (GameScreen2.config.getSpeed() << 16);
        GameScreen2.assets.commands.schedule(command, delay);
    }
}
