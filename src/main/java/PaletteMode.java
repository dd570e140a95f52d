/**
 * Draw state whose rule list depends on frameCount. The constructor sets frameCount to 1 when
 * events.state is 0; otherwise it sets 0 after resetting the scene and disabling body 8. onFrame
 * rebuilds the rule list from that value every frame. isAnimating reacts to flag 1024 by ending
 * the round and playing one of two mirrored outcomes on the two slots. handleMove shows a one-off
 * text screen once exactly seven qualifying units are counted.
 */
public final class PaletteMode extends DrawList {
    public PaletteMode() {
        if (GameScreen2.events.state == 0) {
            this.frameCount = 1;
            GameScreen2.events.isActive = true;
        } else {
            this.frameCount = 0;
            GameScreen2.config.clearFlags(0);
            GameScreen2.scene.resetBodies();
            GameScreen2.scene.setPhase(0);
            GameScreen2.scene.getBody(8).alive = false;
            GameScreen2.scene.getBody(8).ready = false;
        }

        this.depth = 8;
        this.maskA = 65279;
        this.maskB = 65279;
    }

    /**
     * Cases 0 to 3 rebuild the list from scratch after clearItems; any other frameCount leaves the
     * list empty.
     */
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

    /**
     * The same linkedNode instance is attached to two rules, so both refer to one node.
     */
    private void startSelectState() {
        this.depth = 8;
        this.maskA = 65279;
        this.maskB = 65535;
        RuleNode linkedNode = new RuleNode(4, 97, 0, (RuleNode) null, 4);
        this.addItem(new RuleNode(2, 64, 0, linkedNode));
        this.addItem(new RuleNode(3, 0, 97));
        this.addItem(new RuleNode(6, 0, 65601, linkedNode));
        this.addItem(new RuleNode(8, 0, 768));
    }

    private void startMoveState() {
        this.depth = 8;
        this.maskA = 65279;
        this.maskB = 65279;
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

    /**
     * Returns true only when flag 1024 is set. Flag 2048 then chooses which slot plays 390 and
     * which plays 391, with the masks 255 and 65024 swapped to match.
     */
    public final boolean isAnimating() {
        if (RuleNode.hasFlag(this.flags, 1024)) {
            GameScreen2.events.exitRequested = true;
            GameScreen2.slots.slotAt(0).done = true;
            GameScreen2.slots.slotAt(1).done = true;
            if (RuleNode.hasFlag(this.flags, 2048)) {
                this.maskA = 255;
                this.maskB = 255;
                GameScreen2.slots.slotAt(0).play(390);
                GameScreen2.slots.slotAt(1).play(391);
                GameScreen2.slots.slotAt(1).switcher.current.maskA = 65024;
                GameScreen2.slots.slotAt(1).switcher.current.maskB = 65024;
            } else {
                this.maskA = 65024;
                this.maskB = 65024;
                GameScreen2.slots.slotAt(0).play(391);
                GameScreen2.slots.slotAt(1).play(390);
                GameScreen2.slots.slotAt(1).switcher.current.maskA = 255;
                GameScreen2.slots.slotAt(1).switcher.current.maskB = 255;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The scan starts at index 1, so body 0 is never counted. Setting maskA and maskB to 256 makes
     * the bit-256 test fail on later calls, so the screen fires once until those masks change
     * again.
     */
    public final boolean handleMove(InputState player) {
        int count = 0;
        int unitCount = FrameManager.getFrameCount();

        // counts the units in the player's mask that qualify (one per step)
        int step;
        for (int index = 1; index < unitCount; count += step) {
            VehicleBody unit;
            // step first holds the seed to build the mask bit, then is overwritten with 1 or 0 as
            // the count increment.
            step = (unit = GameScreen2.scene.getBody(index)).seed;
            int bit = 1 << step;
            if (RuleNode.hasFlag(player.switcher.current.maskB, bit) && unit.isDead() && !unit.isSettledState() && !unit.alive) {
                step = 1;
            } else {
                step = 0;
            }

            ++index;
        }

        if (!RuleNode.hasFlag(player.switcher.current.maskB, 256) && count == 7) {
            GameScreen2.events.screens.addTextScreen(0, 1035, true, true, 2);
            player.switcher.current.maskA = 256;
            player.switcher.current.maskB = 256;
            player.play(356);
            return true;
        } else {
            return false;
        }
    }
}
