/**
 * Collects one turn's entries and records and derives bit masks from them, where each entry's seed
 * and each record's endpoints are bit positions. addEntry sets activeMask and, for seeds flagged
 * in the current slot's maskA, stores a timestamp and picks statusFlags from timeCount,
 * modifierMask and shieldMask. addRecord builds those two masks, so records affect statusFlags
 * only for entries added after them. reset clears counters and masks for the next turn.
 */
public final class TurnState {
    public VehicleBody[] entries;
    public long[] timestamps;
    public int activeMask;
    public int[][] records;
    public int stateMask;
    public int entryCount;
    public int recordCount;
    public int pendingMask;
    public int modifierMask;
    public int shieldMask;
    public int statusFlags;
    public int timeCount;
    public boolean dirty;
    // whether this side's turn is in play (StageController picks its mask by it)
    public boolean active;

    public TurnState() {
        this.entries = new VehicleBody[16];
        this.timestamps = new long[16];
        this.records = new int[100][6];
        for (int i = 0; i < 16; i++) {
            this.timestamps[i] = 0L;
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final int countStateBits() {
        int count = 0;
        int mask;
        // Counts set bits: stateMask 0b1011 gives 3.
        for (mask = this.stateMask; mask != 0; mask >>= 1) {
            if ((mask & 1) != 0) {
                count++;
            }
        }
        return count;
    }

    public final void setStateBit(int index) {
        this.stateMask |= 1 << index;
    }

    public final VehicleBody getEntry(int index) {
        return this.entries[index];
    }

    public final boolean isActive(int index) {
        return (this.activeMask & (1 << index)) != 0;
    }

    public final int[] getRecord(int index) {
        return this.records[index];
    }

    public final void setPendingBit(int index) {
        this.pendingMask |= 1 << index;
    }

    public final boolean isRooted() {
        return (this.statusFlags & 2) != 0;
    }

    public final boolean isStunned() {
        return (this.statusFlags & 1) != 0;
    }

    public final boolean isBurning() {
        return (this.statusFlags & 8) != 0;
    }

    public final long getTimestamp(int index) {
        return this.timestamps[index];
    }

    public final void addEntry(VehicleBody body, long time) {
        // The limit comes from FrameManager.getFrameCount(), and timeCount never exceeds
        // entryCount.
        if (this.entryCount >= FrameManager.getFrameCount()) {
            return;
        }
        int seed = body.seed;
        this.entries[this.entryCount++] = body;
        this.activeMask |= 1 << seed;
        if (RuleNode.hasFlag(GameScreen2.slots.currentSlot().switcher.current.maskA, 1 << seed)) {
            this.timestamps[this.timeCount] = time;
            this.timeCount++;
            // Each check overwrites statusFlags, so the last true one wins: a shielded seed gives
            // 1 even after 8 or 2 was set. Seed 0 is never tested against the two masks.
            if (this.timeCount > 1) {
                this.statusFlags = 8;
            }
            if (seed != 0 && (this.modifierMask & (1 << seed)) != 0) {
                this.statusFlags = 2;
            }
            if (seed != 0 && (this.shieldMask & (1 << seed)) != 0) {
                this.statusFlags = 1;
            }
        }
    }

    public final void addRecord(int[] record) {
        if (this.recordCount >= 100) {
            return;
        }
        // The caller's array is stored by reference in place of the preallocated row; fields 1 and
        // 3 are the two seeds, and field 4 is the kind.
        this.records[this.recordCount++] = record;
        int src = record[1];
        int dst = record[3];
        switch (record[4]) {
            case 0:
                // Kind 0 spreads the modifier bit from either seed to the other. Example: with
                // modifierMask bit 2 set, src 2 and dst 5 set bit 5, and since both are nonzero,
                // bits 2 and 5 join shieldMask.
                if ((this.modifierMask >> src & 1) != 0) {
                    this.modifierMask |= 1 << dst;
                } else if ((this.modifierMask >> dst & 1) != 0) {
                    this.modifierMask |= 1 << src;
                }
                if (src != 0 && dst != 0) {
                    this.shieldMask |= 1 << src;
                    this.shieldMask |= 1 << dst;
                    return;
                }
                return;
            case 1:
                int target = dst;
                // Kind 1 marks src as modified only for the listed dst values.
                if (dst == 16 || target == 16 || target == 1 || target == -1 || target == 10 || target == 8 || target == 7 || target == 5) {
                    this.modifierMask |= 1 << src;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void reset() {
        // Arrays are not cleared: the zeroed counts let new entries and records overwrite old
        // ones. active is left as it was.
        this.entryCount = 0;
        this.recordCount = 0;
        this.stateMask = 0;
        this.activeMask = 0;
        this.pendingMask = 0;
        this.timeCount = 0;
        this.modifierMask = 0;
        this.shieldMask = 0;
        this.statusFlags = 0;
        this.dirty = false;
    }
}
