/**
 * Returns true on the frame a key in mask is first pressed while no popup is shown; if commandA is
 * set (not -1) it first opens that screen with the value of config slot 1 and commandB.
 * isSatisfied always returns false.
 */
public final class ActionTrigger extends Command2 {
    public int mask;

    public ActionTrigger() {
        super(3);
    }

    public boolean begin() {
        if (KeyState.isJustPressed(this.mask)) {
            if (super.commandA != -1 && GameScreen2.events.screens.screen == null) {
                int slot = GameScreen2.config.getSlotValue(1);
                GameScreen2.events.screens.show(slot, super.commandA, true, super.commandB, 2);
                return true;
            }
            if (GameScreen2.events.screens.screen == null) {
                return true;
            }
        }
        return false;
    }

    public boolean isSatisfied() {
        return false;
    }
}
