// move action
public final class MoveAction extends Command2 {
    public int targetIndex;
    public MoveAction() {
        super(1);
    }

    /**
     * Returns false while the check is still running, and true once there is nothing left to try.
     * Each attempt saves the scene and selects the player's slot. It then steps the player with
     * limit 65536, disables every body from index 1 up except the target, and sweeps the player.
     * The scene is reloaded on every path out of the attempt.
     */
    public final boolean begin() {
        CollisionSolver cache = GameScreen2.cache;
        FrameManager frameManager = GameScreen2.scene;
        if (finished) {
            int slot = GameScreen2.config.getSlotValue(1);
            GameScreen2.events.screens.addMessageScreen(slot, this.commandA, true, successModal, 2);
        }
        if (this.targetIndex > 0 && !finished && !super.failShown) {
            long limit = 65536L;
            VehicleBody target = frameManager.getBody(this.targetIndex);
            VehicleBody front = frameManager.getPlayer();
            frameManager.saveState();
            GameScreen2.slots.select(front.seed);
            front.settleOrStep(false);
            front.stepPhysics(limit);
            for (int i = FrameManager.getFrameCount(), j = 1; j < i; j++) {
                if (j != this.targetIndex) {
                    frameManager.getBody(j).alive = false;
                }
            }
            long rez = 0L;
            if (target.isAlive() && (rez = cache.sweepUnit(front, 40)) < 65536L) {
                // A sweep result below 65536 counts only when slot 0's contact has the target's
                // seed. Otherwise the contact data is reset and the attempt falls through to the
                // failure message.
                if (front.getSlot(0).other == null || front.getSlot(0).other.seed != target.seed) {
                    front.getSlot(0).clear();
                    front.progress.reset();
                    front.pending.reset();
                } else {
                    front.getSlot(0).clear();
                    front.progress.reset();
                    front.pending.reset();
                    frameManager.loadState();
                    finished = true;
                    // a popup names the two balls of the contact
                    StageScreen host = GameScreen2.gameFlow.softKeyBar;
                    host.push(ScreenFactory.createPopup(host, target.getName() + " " + front.getName()), true);
                    return false;
                }
            }
            frameManager.loadState();
            // failShown limits the failure message to one per command; after that, begin returns
            // true.
            if (this.failCommandA != -1 && !super.failShown && !finished) {
                int slot = GameScreen2.config.getSlotValue(1);
                GameScreen2.events.screens.addMessageScreen(slot, this.failCommandA, true, failModal, 2);
                super.failShown = true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always reports false; within this class, success is marked only by setting finished in
     * begin.
     */
    public final boolean isSatisfied() {
        return false;
    }
}
