/**
 * A command of type 4. begin succeeds only when particles.index equals target and no screen is
 * open. If commandA is not -1, it first shows a screen built from setting 1, commandA and
 * commandB. isSatisfied always returns true.
 */
public final class SelectAction extends Command2 {

    public int target;

    public SelectAction() {
        super(4);
    }

    public final boolean begin() {
        if (GameScreen2.assets.particles.index == target) {
            if (commandA != -1 && GameScreen2.events.screens.screen == null) {
                int select = GameScreen2.config.getSetting(1);
                GameScreen2.events.screens.show(select, commandA, true, commandB, 2);
                return true;
            } else if (GameScreen2.events.screens.screen == null){
                return true;
            }
        }
        return false;
    }

    public final boolean isSatisfied() {
        return true;
    }
}
