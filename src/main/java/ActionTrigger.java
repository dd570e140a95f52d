public final class ActionTrigger extends Command2 {
    public int mask;

    public ActionTrigger() {
        super(3);
    }

    public boolean trySelect() {
        if (KeyState.isJustPressed(this.mask)) {
            if (super.targetIndex != -1 && GameScreen2.events.screens.screen == null) {
                int slot = GameScreen2.config.getSlotValue(1);
                GameScreen2.events.screens.addTextItem(slot, super.targetIndex, true, super.extra, 2);
                return true;
            }
            if (GameScreen2.events.screens.screen == null) {
                return true;
            }
        }
        return false;
    }

    public boolean isBusy() {
        return false;
    }
}
