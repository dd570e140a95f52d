// move action
public final class MoveAction extends Command2 {
    public int targetIndex;
    public MoveAction() {
        super(1);
    }

    public final boolean executeMove() {
        CollisionSolver cache = Globals.cache;
        FrameManager frameManager = Globals.scene;
        if (finished) {
            int slot = Globals.config.getSlotValue(1);
            Globals.events.queue.addMessageScreen(slot, this.successTextId, true, successModal, 2);
        }
        if (this.targetIndex > 0 && !finished && !super.failShown) {
            long limit = 65536L;
            Vector3Unit target = frameManager.getFrame(this.targetIndex);
            Vector3Unit front = frameManager.getFrontFrame();
            frameManager.saveState();
            Globals.events.select(front.seed, true);
            front.settleOrStep(false);
            front.stepPhysics(limit);
            for (int i = FrameManager.getFrameCount(), j = 1; j < i; j++) {
                if (j != this.targetIndex) {
                    frameManager.getFrame(j).alive = false;
                }
            }
            long rez = 0L;
            if (target.isAlive() && (rez = cache.sweepUnit(front, 40)) < 65536L) {
                if (front.getSlot(0).target == null || front.getSlot(0).target.seed != target.seed) {
                    front.getSlot(0).clear();
                    front.progress.clear();
                    front.pending.clear();
                } else {
                    front.getSlot(0).clear();
                    front.progress.clear();
                    front.pending.clear();
                    frameManager.loadState();
                    finished = true;
                    Globals.assets.banner.reset();
                    Globals.assets.banner.setText(TextUtil.join(target.getInfo().getName(), front.getInfo().getName()));
                    Globals.assets.banner.panel.visible = true;
                    Globals.assets.banner.show();
                    return false;
                }
            }
            frameManager.loadState();
            if (this.failTextId != -1 && !super.failShown && !finished) {
                int slot = Globals.config.getSlotValue(1);
                Globals.events.queue.addMessageScreen(slot, this.failTextId, true, failModal, 2);
                super.failShown = true;
            }
            return false;
        } else {
            return true;
        }
    }

    public final boolean isInterruptible() {
        return false;
    }
}
