public final class SlotPair {

    private InputState[] slots;
    public int current = 0;
    public int other = 1;
    public int result = -1;
    public int counter = 0;
    // the slot that was current before the last change of frame
    public int previous = -1;
    // the ball the current shot last sent off
    public int selected = -1;

    public SlotPair() {

        slots = new InputState[2];
        for (int i = 0; i < 2; i++) {

            slots[i] = new InputState(i);
        }
    }

    public final InputState currentSlot() {
        return slots[current];
    }

    public final InputState otherSlot() {
        return slots[other];
    }

    public final InputState slotAt(int i) {
        return slots[i];
    }

    public final void reset() {
        setCurrent(0);
        setOther(1);
    }

    public final void swap() {
        int current = this.current;
        setCurrent(other);
        setOther(current);
        resetCount();
    }

    public final int nextCount() {
        return ++counter;
    }

    public final void resetCount() {
        counter = 0;
    }

    public final void resetAll() {
        setCurrent(0);
        setOther(1);
        resetCount();
        for (int i = 0; i < 2; i++) {
            slots[i].refresh();
        }
    }

    /**
     * The pair itself, for callers that reach the slots through it.
     */
    public final SlotPair get() {
        return this;
    }

    public final int nextIndex() {
        return other;
    }

    /**
     * The first slot whose side of the turn is out of play, or -1 while both are in play.
     */
    public final int findInactive() {
        for (int i = 0; i < 2; i++) {
            if (!slots[i].turn.active) {
                return i;
            }
        }
        return -1;
    }

    public final void select(int seed) {
        selected = seed;
    }

    public final void release() {
        for (int i = 0; i < 2; i++) {
            slots[i].release();
        }
    }

    public final void refresh() {
        for (int i = 0; i < 2; i++) {
            slots[i].refresh();
        }
    }

    public final void setCurrent(int index) {
        this.current = index;
        GameScreen2.stats.setSlot(0, currentSlot().describe());
    }

    public final void setOther(int other) {
        this.other = other;
        GameScreen2.stats.setSlot(1, otherSlot().describe());
    }

    // 0 when the first slot's value is lower, 1 when higher, -1 on a tie
    public final int compare() {
        result = -1;
        int value = slots[0].value;
        result = 0;
        for (int i = 1; i < 2; i++) {
            int value1 = slots[1].value;
            if (value > value1) {
                result = 1;
            } else if (value == value1) {
                result = -1;
            }
        }
        return result;
    }

    public final void applyState() {
        for (int i = 0; i < 2; i++) {
            if (!GameScreen2.config.isChannelEnabled(i)) {
                slots[i].pressKey(GameScreen2.config.lifeCount);
            } else {
                slots[i].pressKey(GameScreen2.config.multiplier);
            }
        }
    }
}
