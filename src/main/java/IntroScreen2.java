/**
 * State with id 1 that on enter sets the event mode and stage, resets events and destroys the
 * loader; each update runs a busy check and plays effect 3.
 */
public final class IntroScreen2 extends State {

    public final int getStateId() {
        return 1;
    }

    public final void enter(Context ctx, int[] input, int zero, ScreenStack stack) {
        attach(ctx);
        this.stack = stack;
        GameScreen2.events.setMode(1);
        GameScreen2.events.setStage(2);
        GameScreen2.events.reset();
        GameScreen2.loader.destroy();
    }

    public final boolean update(boolean force) {
        GameScreen2.events.checkBusy(true);
        GameScreen2.events.playEffect(3, null, 0);
        return false;
    }

    public final void exit() {
    }
}
