/**
 * Shows screen commandA through the event screens when it is set and no screen is open. begin
 * reports whether it showed, and the command is always satisfied.
 */
public final class ScreenCommand extends Command2 {
    public ScreenCommand() {
        super(0);
    }

    public final boolean begin() {
        if (commandA != -1 && GameScreen2.events.screens.screen == null) {
            GameScreen2.events.screens.show(2, commandA, true, commandB, 2);
            return true;
        }
        return false;
    }

    public final boolean isSatisfied() {
        return true;
    }
}
