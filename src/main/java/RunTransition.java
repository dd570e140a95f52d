/**
 * Game state 17. On entry it starts effect 0x13, hides the overlay and deactivates the event
 * controller. Each update then runs the controller and waits for a key in mask 0x208020 to commit
 * the current config slot and pop back.
 */
public final class RunTransition extends State {

    private KeyState owner;

    public final int getStateId() {
        return 17;
    }

    public final void enter(Context context, int[] setupParams, int transitionId, ScreenStack transitionMgr) {
        attach(context);
        this.stack = transitionMgr;
        GameScreen2.assets.effects.start(0x13, false);
        GameScreen2.assets.overlay.active = false;
        GameScreen2.events.isActive = false;
        owner = GameScreen2.keys;
    }

    public final boolean update(boolean setupUpdate) {
        GameScreen2.events.update(true);
        if (KeyState.isJustPressed(0x208020)) {
            transition();
        }
        return false;
    }

    private static void transition() {
        // When the slot has unsaved changes, it is committed before pickRandomSlots runs. Every
        // branch pops to this state. When nothing changed, the pop happens before the commit.
        if (GameScreen2.config.getSlot().isDirty()) {
            GameScreen2.config.getSlot().commit();
            if (!GameController.pickRandomSlots()) {
                GameScreen2.events.popToSelf();
                return;
            }
            GameScreen2.events.popToSelf();
        } else {
            GameScreen2.events.popToSelf();
            GameScreen2.config.getSlot().commit();
        }
    }

    public final void exit() {
        // The overlay is shown again only when the game is not shutting down.
        if (!GameScreen2.gameFlow.shuttingDown) {
            GameScreen2.assets.overlay.active = true;
        }
    }
}
