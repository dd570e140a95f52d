public final class FireAction2 extends Command2 {

    public FireAction2() {
        super(1);
    }

    public final boolean fire() {
        if (actionId != -1 && GameScreen2.events.dialog.current == null) {
            int index = GameScreen2.config.getSlot(1);
            GameScreen2.events.dialog.open(index, actionId, true, argument, 2);
            return true;
        }
        return false;
    }

    public final boolean isRepeatable() {
        return true;
    }
}
