/**
 * A node that evaluates one kind of rule and yields one of its two result
 * values. Nodes can be linked to form a chain of evaluations.
 */
public final class RuleNode {
    private int mask;
    private int value;
    private int kind;
    private RuleNode next;
    private int param;

    /**
     * Default constructor for a RuleNode.
     */
    public RuleNode() {
    }

    /**
     * Constructor for a RuleNode with full parameters.
     *
     * @param kind The type of evaluation.
     * @param mask The first result value.
     * @param value The second result value.
     * @param next The next node in the chain.
     * @param param An additional parameter for evaluation.
     */
    public RuleNode(int kind, int mask, int value, RuleNode next, int param) {
        this.setFields(kind, mask, value, next, param);
    }

    /**
     * Constructor for a RuleNode with default param (-1).
     *
     * @param kind The type of evaluation.
     * @param mask The first result value.
     * @param value The second result value.
     * @param next The next node in the chain.
     */
    public RuleNode(int kind, int mask, int value, RuleNode next) {
        this.setFields(kind, mask, value, next, -1);
    }

    /**
     * Constructor for a RuleNode with default next and param.
     *
     * @param kind The type of evaluation.
     * @param mask The first result value.
     * @param value The second result value.
     */
    public RuleNode(int kind, int mask, int value) {
        this.setFields(kind, mask, value, null, -1);
    }

    /**
     * Helper method to set node fields.
     *
     * @param kind The type of evaluation.
     * @param mask The first result value.
     * @param value The second result value.
     * @param next The next node.
     * @param param The additional parameter.
     */
    private void setFields(int kind, int mask, int value, RuleNode next, int param) {
        this.mask = mask;
        this.value = value;
        this.kind = kind;
        this.param = param;
        this.next = next;
    }

    /**
     * Evaluates this node and the nodes linked after it. A non-zero result is
     * combined with a non-zero result of the next node.
     *
     * @param escOk The draw list to test.
     * @param leZero The turn state to test.
     * @return The resulting value.
     */
    public final int evaluate(DrawList escOk, TurnState leZero) {
        int result = 0;
        switch (this.kind) {
            case 0:
                result = this.evaluateMask(escOk, leZero);
                break;
            case 1:
                result = this.evaluateCount(leZero);
                break;
            case 2:
                result = this.evaluateFlag(leZero);
                break;
            case 3:
                result = this.evaluateSlot(escOk, leZero);
                break;
            case 4:
                result = this.evaluateLength(leZero);
                break;
            case 5:
                result = this.evaluateDepth(leZero);
                break;
            case 6:
                result = this.evaluateFirst(leZero);
                break;
            case 7:
                result = this.evaluateAny(escOk, leZero);
                break;
            case 8:
                result = this.evaluateBits(escOk);
                break;
            case 9:
                result = this.evaluateOrder(escOk, leZero);
                break;
            case 10:
                result = this.evaluatePrimary(escOk);
                break;
            case 11:
                result = this.evaluateSecondary(escOk);
                break;
            case 12:
            case 17:
                result = this.evaluateTargets(escOk, leZero);
                break;
            case 13:
                result = this.evaluateLevel();
                break;
            case 14:
                result = this.evaluateAllowed(leZero);
                break;
            case 15:
                result = this.evaluateZero(escOk);
                break;
            case 16:
                result = this.evaluateRange(leZero);
                break;
            case 18:
                result = this.evaluateGroups(escOk, leZero);
                break;
        }

        if (this.next != null) {
            int nextResult = this.next.evaluate(escOk, leZero);
            if (result != 0 && nextResult != 0) {
                result |= nextResult;
            }
        }

        return result;
    }

    /**
     * Checks if a bit is set in a value.
     *
     * @param value The value to check.
     * @param bit The bit to test.
     * @return True if the bit is set, false otherwise.
     */
    public static boolean hasFlag(int value, int bit) {
        return (value & bit) != 0;
    }

    /**
     * Checks the first record with a zero fifth field against the held mask.
     *
     * @param list The draw list.
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateMask(DrawList list, TurnState turn) {
        int result = this.mask;
        int held = list.maskC;

        for (int i = 0; i < turn.recordCount; ++i) {
            if (turn.getRecord(i)[4] == 0) {
                if (turn.getRecord(i)[1] != 0 || hasFlag(held, 1 << turn.getRecord(i)[3])) {
                    break;
                }
                result = this.value;
                break;
            }
        }
        return result;
    }

    /**
     * Yields the second value if no record of type 1 follows a record of type
     * 0 and there are no entries.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateCount(TurnState turn) {
        int result = this.mask;
        boolean seenZero = false;
        boolean found = false;

        for (int i = 0; i < turn.recordCount; ++i) {
            if (turn.getRecord(i)[4] == 0) {
                seenZero = true;
            } else if (turn.getRecord(i)[4] == 1 && seenZero) {
                found = true;
                break;
            }
        }

        if (!found && turn.entryCount == 0) {
            result = this.value;
        }

        return result;
    }

    /**
     * Yields the second value if there are any entries.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateFlag(TurnState turn) {
        int result = this.mask;
        if (turn.entryCount != 0) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates based on the slot and key conditions.
     *
     * @param list The draw list.
     * @param turn The turn state.
     * @return The result value, or 0 if the key is not active.
     */
    private int evaluateSlot(DrawList list, TurnState turn) {
        int result = 0;
        int pressed = list.maskD;
        int key = list.depth;
        int flags = list.flags;
        if (turn.isActive(key)) {
            if (hasFlag(pressed, 1 << key)
                    && !hasFlag(flags, 64)
                    && !hasFlag(flags, 2)
                    && !hasFlag(flags, 4)
                    && !hasFlag(flags, 1)) {
                result = this.value;
            } else {
                result = this.mask;
                turn.setPendingBit(key);
            }
        }

        return result;
    }

    /**
     * Evaluates based on the count of state bits.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateLength(TurnState turn) {
        int result = this.mask;
        if (turn.countStateBits() >= this.param) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates based on the record count.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateDepth(TurnState turn) {
        int result = this.mask;
        if (turn.recordCount == this.param) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates based on the count of balls in the left half of the table (negative x).
     *
     * @return The result value.
     */
    private int evaluateLevel() {
        int result = this.value;
        int count = 0;
        FrameManager frames = GameScreen2.scene;

        for (int i = 1; i < FrameManager.getFrameCount(); ++i) {
            VehicleBody frame = frames.getBody(i);
            if (frame.currentState().position[0] < 0L) {
                ++count;
            }
        }

        if (count < this.param) {
            result = this.mask;
        }

        return result;
    }

    /**
     * Evaluates based on whether key 0 is active.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateFirst(TurnState turn) {
        int result = this.mask;
        if (turn.isActive(0)) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates based on entry levels in the pressed mask.
     *
     * @param list The draw list.
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateAny(DrawList list, TurnState turn) {
        int result = this.mask;
        int pressed = list.maskD;

        for (int i = 0; i < turn.entryCount; ++i) {
            if (hasFlag(pressed, 1 << turn.getEntry(i).seed)) {
                result = this.value;
                break;
            }
        }

        return result;
    }

    /**
     * Evaluates held bits for frames that are not empty.
     *
     * @param list The draw list.
     * @return The result value.
     */
    private int evaluatePrimary(DrawList list) {
        int result = this.value;
        int held = list.maskC;
        int frameCount = FrameManager.getFrameCount();

        for (int i = frameCount - 1; i > 0; --i) {
            if (hasFlag(held, 1 << i) && !GameScreen2.scene.getBody(i).isDead()) {
                result = this.mask;
                break;
            }
        }

        return result;
    }

    /**
     * Evaluates pressed bits for frames that are not empty.
     *
     * @param list The draw list.
     * @return The result value.
     */
    private int evaluateSecondary(DrawList list) {
        int result = this.value;
        int pressed = list.maskD;
        int frameCount = FrameManager.getFrameCount();

        for (int i = frameCount - 1; i > 0; --i) {
            if (hasFlag(pressed, 1 << i) && !GameScreen2.scene.getBody(i).isDead()) {
                result = this.mask;
                break;
            }
        }

        return result;
    }

    /**
     * Evaluates based on the 0x20 bit of the flags.
     *
     * @param list The draw list.
     * @return The result value.
     */
    private int evaluateBits(DrawList list) {
        int result = this.mask;
        int flags = list.flags;
        if ((flags & 32) == 0) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates based on entry levels relative to the key code.
     *
     * @param list The draw list.
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateOrder(DrawList list, TurnState turn) {
        int result = this.mask;
        int flags = list.flags;
        if (flags == 0 && turn.entryCount > 0) {
            for (int i = 0; i < turn.entryCount; ++i) {
                if (turn.getEntry(i).seed != 0 && turn.getEntry(i).seed != list.depth) {
                    result = this.value;
                    if (turn.getEntry(i).seed < list.depth) {
                        result |= 2048;
                    } else {
                        result |= 4096;
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Evaluates based on target values in the entries' nodes.
     *
     * @param escOk The draw list.
     * @param zero The turn state.
     * @return The result value.
     */
    private int evaluateTargets(DrawList escOk, TurnState zero) {
        int result = this.value;
        int levelMask = escOk.allowedBits;

        for (int i = 0; i < zero.entryCount; ++i) {
            if (zero.getEntry(i).node != null
                    && !hasFlag(levelMask, 1 << zero.getEntry(i).node.value)) {
                result = this.mask;
                break;
            }
        }

        return result;
    }

    /**
     * Evaluates the groups of the records against the held and pressed masks.
     *
     * @param list The draw list.
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateGroups(DrawList list, TurnState turn) {
        int result = this.mask;
        int held = list.maskC;
        int pressed = list.maskD;

        for (int i = 0; i < turn.recordCount; ++i) {
            if (turn.getRecord(i)[4] == 0) {
                int second = turn.getRecord(i)[1];
                int fourth = turn.getRecord(i)[3];
                if ((fourth == 0 || hasFlag(held, 1 << fourth) || hasFlag(pressed, 1 << fourth))
                        && (second == 0 || hasFlag(held, 1 << second) || hasFlag(pressed, 1 << second))) {
                    continue;
                }
                result = this.value;
            }
        }
        return result;
    }

    /**
     * Evaluates based on the dirty state.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateAllowed(TurnState turn) {
        int result = this.mask;
        if (turn.dirty) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates based on the flags being zero.
     *
     * @param list The draw list.
     * @return The result value.
     */
    private int evaluateZero(DrawList list) {
        int result = this.mask;
        int flags = list.flags;
        if (flags == 0) {
            result = this.value;
        }

        return result;
    }

    /**
     * Evaluates entry levels against the first frame that is not empty.
     *
     * @param turn The turn state.
     * @return The result value.
     */
    private int evaluateRange(TurnState turn) {
        int result = this.mask;
        int frameCount;
        int limit = frameCount = FrameManager.getFrameCount();
        for (int i = 1; i < frameCount; i++) {
            if (!GameScreen2.scene.getBody(i).isDead()) {
                limit = i;
                break;
            }
        }
        for (int i = 0; i < turn.entryCount; i++) {
            if (turn.getEntry(i).seed <= limit) {
                result = this.value;
                break;
            }
        }
        return result;
    }
}
