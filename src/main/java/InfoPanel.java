// The match-controller part of the HUD: the turn music and a confirm/cancel choice that left and
// right switch while input is on. mode is the outcome the status screen picks, lastScore the
// score carried over, startPosition where the tutorial track starts.
public final class InfoPanel extends View {
    public int mode;
    public int lastScore;
    public long startPosition;
    private boolean inputEnabled = true;
    private boolean cancelChosen;

    public final void stopMusic() {
        SoundPlayer.stopAll();
    }

    public final void playMusic() {
        SoundPlayer.getInstance().playIdle();
    }

    public final void resetMusic() {
        SoundPlayer.getInstance().restart();
    }

    public final void disableInput() {
        inputEnabled = false;
    }

    public final void enableInput() {
        inputEnabled = true;
        cancelChosen = false;
    }

    public final boolean isConfirmHeld() {
        return inputEnabled && !cancelChosen;
    }

    public final boolean isCancelHeld() {
        return inputEnabled && cancelChosen;
    }

    public final void handleEvent(KeyState keys) {
        if (!inputEnabled) {
            return;
        }
        if (keys.isHeld(262160)) {
            cancelChosen = false;
        } else if (keys.isHeld(524352)) {
            cancelChosen = true;
        }
    }
}
