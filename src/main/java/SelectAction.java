public final class SelectAction extends Command2 {

    public int target;

    public SelectAction() {
        super(4);
    }

    public final boolean perform() {
        if (GameScreen2.assets.selector.index == target) {
            if (screenId != -1 && GameScreen2.events.screens.current == null) {
                int select = GameScreen2.config.getSetting(1);
                GameScreen2.events.screens.open(select, screenId, true, argument, 2);
                return true;
            } else if (GameScreen2.events.screens.current == null){
                return true;
            }
        }
        return false;
    }

    public final boolean isReady() {
        return true;
    }
}
