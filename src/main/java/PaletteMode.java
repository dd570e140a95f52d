public final class PaletteMode extends DrawList {
    public PaletteMode() {
        if (Game.config.state == 0) {
            this.frameCount = 1;
            Game.config.isActive = true;
        } else {
            this.frameCount = 0;
            Game.config.clearFlags(0);
            Game.scene.resetUnits();
            Game.scene.setPhase(0);
            Game.scene.getUnit(8).alive = false;
            Game.scene.getUnit(8).ready = false;
        }

        this.level = 8;
        this.primaryMask = 65279;
        this.secondaryMask = 65279;
    }

    public final void onFrame() {
        this.clearItems();
        switch (this.frameCount) {
            case 0:
                this.startIdleState();
                return;
            case 1:
                this.startSelectState();
                return;
            case 2:
                this.startMoveState();
                return;
            case 3:
                this.startAttackState();
            default:
        }
    }

    private void startIdleState() {
        this.addItem(new RuleNode(5, 8, 256, null, 2));
    }

    private void startSelectState() {
        this.level = 8;
        this.primaryMask = 65279;
        this.secondaryMask = 65535;
        RuleNode linkedNode = new RuleNode(4, 97, 0, (RuleNode) null, 4);
        this.addItem(new RuleNode(2, 64, 0, linkedNode));
        this.addItem(new RuleNode(3, 0, 97));
        this.addItem(new RuleNode(6, 0, 65601, linkedNode));
        this.addItem(new RuleNode(8, 0, 768));
    }

    private void startMoveState() {
        this.level = 8;
        this.primaryMask = 65279;
        this.secondaryMask = 65279;
        this.addItem(new RuleNode(0, 0, 32834));
        this.addItem(new RuleNode(6, 0, 98370));
        this.addItem(new RuleNode(1, 0, 32834));
        this.addItem(new RuleNode(2, 64, 0));
        this.addItem(new RuleNode(3, 8, 16));
        this.addItem(new RuleNode(9, 0, 1280));
    }

    private void startAttackState() {
        this.addItem(new RuleNode(0, 0, 32834));
        this.addItem(new RuleNode(1, 0, 32834));
        this.addItem(new RuleNode(2, 64, 0));
        this.addItem(new RuleNode(7, 64, 0));
        this.addItem(new RuleNode(6, 0, 98370));
        this.addItem(new RuleNode(3, 8, 16));
    }

    public final boolean isAnimating() {
        if (RuleNode.hasFlag(this.flags, 1024)) {
            Game.config.exitRequested = true;
            Game.slots.getFirst().done = true;
            Game.slots.getSecond().done = true;
            if (RuleNode.hasFlag(this.flags, 2048)) {
                this.primaryMask = 255;
                this.secondaryMask = 255;
                Game.slots.getFirst().current.getAnimator().play(390);
                Game.slots.getSecond().current.getAnimator().play(391);
                Game.slots.getSecond().layout.drawList.primaryMask = 65024;
                Game.slots.getSecond().layout.drawList.secondaryMask = 65024;
            } else {
                this.primaryMask = 65024;
                this.secondaryMask = 65024;
                Game.slots.getFirst().current.getAnimator().play(391);
                Game.slots.getSecond().current.getAnimator().play(390);
                Game.slots.getSecond().layout.drawList.primaryMask = 255;
                Game.slots.getSecond().layout.drawList.secondaryMask = 255;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean handleMove(InputState player) {
        int count = 0;
        int unitCount = FrameManager.getFrameCount();

        // counts the units in the player's mask that qualify (one per step)
        int step;
        for (int index = 1; index < unitCount; count += step) {
            Unit unit;
            step = (unit = Game.scene.getUnit(index)).seed;
            int bit = 1 << step;
            if (RuleNode.hasFlag(player.layout.drawList.secondaryMask, bit) && unit.isDead() && !unit.isSettledState() && !unit.alive) {
                step = 1;
            } else {
                step = 0;
            }

            ++index;
        }

        if (!RuleNode.hasFlag(player.layout.drawList.secondaryMask, 256) && count == 7) {
            Game.events.messages.show(0, 1035, true, true, 2);
            player.layout.drawList.primaryMask = 256;
            player.layout.drawList.secondaryMask = 256;
            player.current.getAnimator().play(356);
            return true;
        } else {
            return false;
        }
    }
}
