public final class SessionStep extends State {
    public final int getPageType() {
        return 7;
    }

    public final void enter(Context context, int[] args, int index, ScreenStack stack) {
        this.init(context);
        this.screenStack = stack;
        Game.assets.hud.setEnabled(true);
        Game.assets.commands.mode = 2;
        Game.assets.commands.limit = 8;
        Game.assets.overlay.visible = true;
        this.setCaption(12289);
        this.message = "";
        Game.events.hideSoftKey(1);
        Game.events.hideSoftKey(2);
    }

    public final boolean handleBack(boolean pressed) {
        if (Game.events.isBusy(true)) {
            return false;
        } else {
            Game.events.flush();
            if (!GameController.getCurrentScreenInfo().getRight().ready && !GameController.getCurrentScreenInfo().getLeft().ready) {
                Game.events.post(6, null, 0);
                Game.assets.hud.reset(true);
            } else if (KeyState.isJustPressed(2097184)) {
                Game.events.post(8, null, 0);
                Game.assets.hud.reset(true);
            } else {
                openSession();
            }

            return false;
        }
    }

    public final void exit() {
        if (!Game.gameFlow.suspended) {
            Navigator.resetCamera();
            Game.assets.commands.limit = 8;
            Game.assets.overlay.visible = false;
            GameController.getCurrentScreenInfo().getLeft().clear();
            GameController.getCurrentScreenInfo().getRight().clear();
            Game.assets.hud.reset(true);
            ((Widget) this.screenStack.softKeyBar.button).active = false;
            Game.events.showSoftKey(1);
            Game.events.showSoftKey(2);
        }

    }

    private static void openSession() {
        Command command = new Command(Game.slots.getFirst().current.getTarget().id);
        long delay = (long) (Game.slots.getFirst().current.getStats().getSpeed() << 16);
        Game.assets.commands.schedule(command, delay);
    }
}
