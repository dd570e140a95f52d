/**
 * Checks the seeds of the current turn's entries. The first must equal expectedFirst and the
 * second must equal expectedSecond, and no seed may be 0. It then shows commandA with commandB on
 * success, or failCommandA with failCommandB on failure. The result is whether the check passed.
 */
public final class SequenceCommand extends Command2 {
    public int expectedFirst;
    public int expectedSecond;

    public SequenceCommand() {
        super(2);
        expectedFirst = -1;
        expectedSecond = -1;
    }

    public final boolean begin() {
        return false;
    }

    public final boolean isSatisfied() {
        TurnState turnstate = GameScreen2.scene.getTurn();
        boolean equal = true;
        int len = turnstate.entryCount;
        int sound = commandA;
        // A single entry fails when a second one is expected. No entries also fails.
        if (len > 0 && expectedSecond != -1 && len == 1) {
            sound = failCommandA;
            equal = false;
        } else if (len > 0) {
            // Entries after the second are only checked for a zero seed.
            for (int i = 0; i < len; i++) {
                int v = turnstate.getEntry(i).seed;
                if (v == 0) {
                    sound = failCommandA;
                    equal = false;
                    break;
                }
                if (i == 0) {
                    if (v != expectedFirst) {
                        sound = failCommandA;
                        equal = false;
                        break;
                    }
                    continue;
                }
                if (i == 1 && (v != expectedSecond || v == 0)) {
                    sound = failCommandA;
                    equal = false;
                    break;
                }
            }

        } else {
            sound = failCommandA;
            equal = false;
        }
        // No screen is shown when the chosen command is -1.
        if (sound != -1) {
            int scene_id = GameScreen2.config.getSlotValue(1);
            GameScreen2.events.screens.show(scene_id, sound, true,
                    equal ? commandB : failCommandB, 2);
        }
        return equal;
    }
}
