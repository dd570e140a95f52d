/**
 * State 19, entered by GameController.startSound(code), which sets selectedIndex once the state is
 * on the stack. Its first update plays that sound through SoundPlayer; stopSound() asks it to
 * pause, and it then returns to the controller, stopping the sound on exit.
 */
public final class ChoiceDialog extends State {

    public int selectedIndex = -1;
    private boolean playing;
    private boolean pauseRequested;

    public final int getStateId() {
        return 19;
    }

    public final void enter(Context context, int[] params, int start, ScreenStack stack) {
        attach(context);
        this.stack = stack;
        playing = false;
        pauseRequested = false;
    }

    public final void requestPause() {
        pauseRequested = true;
    }

    public final boolean update(boolean input) {
        if (pauseRequested) {
            GameScreen2.events.popToSelf();
            return false;
        }
        if (!playing) {
            SoundPlayer.getInstance().play(selectedIndex);
            playing = true;
        }
        GameScreen2.events.update(true);
        return false;
    }

    public final void exit() {
        SoundPlayer.stopAll();
    }
}
