/**
 * State 9, entered by GameController.pauseGame() once it has set the pause flag. The game stays
 * frozen beneath it until the pause flag is cleared; it then returns to the controller. Leaving
 * clears the pause flag in any case.
 */
public final class GameLoader extends State {

    public final int getStateId() {
        return 9;
    }

    public final boolean update(boolean input) {
        if (!GameScreen2.events.isPaused()) {
            GameScreen2.events.popToSelf();
        }
        return false;
    }

    public final void exit() {
        GameScreen2.events.clearFlags(2);
    }
}
