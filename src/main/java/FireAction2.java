/**
 * begin opens a screen, using config slot 1 with commandA and commandB, only when commandA is not
 * -1 and no screen is shown, and reports whether it did; isSatisfied is always true.
 */
public final class FireAction2 extends Command2 {

    public FireAction2() {
        super(1);
    }

    public final boolean begin() {
        if (commandA != -1 && GameScreen2.events.screens.screen == null) {
            int index = GameScreen2.config.getSlotValue(1);
            GameScreen2.events.screens.show(index, commandA, true, commandB, 2);
            return true;
        }
        return false;
    }

    public final boolean isSatisfied() {
        return true;
    }
}
