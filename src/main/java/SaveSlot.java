/**
 * Holds one player's saved progress and serializes it field by field into a RecordBuffer. reset
 * sets the defaults: score 1500, current and previous -1, and the name "[ Empty ]". write and read
 * must walk the fields in the same order, which differs from the declaration order.
 * incrementAttempts marks the slot dirty, and commit saves through GameScreen2.config and clears
 * the mark.
 */
public final class SaveSlot {
    /**
     * -1 after reset means no value; GameProgress.setCurrent moves the old value into previous.
     */
    public int current;
    public int previous;
    public int attempts;
    public int moves;
    public int counter;
    public int speed;
    public int score;
    public int level;
    public int bonus;
    public int rank;
    public int tier;
    public int extra;
    public int flags;
    public int stage;
    public int phase;
    public int choice;
    public int entryValue;
    public int savedCounter;
    public int bestScore;
    /**
     * Lifetime item counts per kind, increased by GameProgress.applyScore from side 0's session
     * tallies.
     */
    public int[] counts = new int[26];
    /**
     * The kind shown on each of the two channels, written by GameProgress.configureChannel.
     */
    public int[] values = new int[2];
    public String name;
    public boolean dirty;

    public SaveSlot() {
        reset();
    }

    public final void reset() {
        this.level = 0;
        this.flags = 0;
        this.attempts = 0;
        this.current = -1;
        this.previous = -1;
        this.speed = 0;
        this.counter = 0;
        this.moves = 0;
        this.stage = 0;
        this.phase = 0;
        this.choice = 0;
        this.entryValue = 0;
        this.savedCounter = 0;
        this.bestScore = 0;
        for (int i = 0; i < 2; i++) {
            this.values[i] = 0;
        }
        this.score = 1500;
        for (int i = 0; i < 26; i++) {
            this.counts[i] = 0;
        }
        this.name = "[ Empty ]";
        this.rank = 0;
        this.tier = 0;
    }

    /**
     * Bit 4 of flags marks a finished run (setBit4Flag).
     */
    public final boolean isDone() {
        return isBit4Set();
    }

    /**
     * True once the slot changed since the last commit.
     */
    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * The save runs first, and dirty is cleared even if saveGame failed, since it reports nothing.
     */
    public final void commit() {
        GameScreen2.config.saveGame();
        this.dirty = false;
    }

    /**
     * True for an odd number of attempts: 3 gives true, 4 gives false.
     */
    public final boolean isFlagOne() {
        return (this.attempts & 1) != 0;
    }

    public final void incrementAttempts() {
        this.attempts++;
        this.dirty = true;
    }

    public final boolean isBit3Clear() {
        return ((this.flags >> 3) & 1) == 0;
    }

    public final boolean isBit4Set() {
        return ((this.flags >> 4) & 1) == 1;
    }

    /**
     * Passing false sets bit 3 and passing true leaves flags unchanged, so this never clears the
     * bit. From flags 0, setBit3Unset(false) gives 8.
     */
    public final void setBit3Unset(boolean z) {
        int shift = z ? 0 : 1;
        this.flags |= (shift << 3);
    }

    /**
     * Only ever sets bit 4 (value 16); false leaves it as it was.
     */
    public final void setBit4Flag(boolean z) {
        int bit = z ? 1 : 0;
        this.flags |= (bit << 4);
    }

    /**
     * A writeInt that returns 0 stops all further writes and makes the result false. The order
     * must match read, because the record carries no field tags; speed is written before counter.
     */
    public final boolean write(RecordBuffer r) {
        boolean ok = true;
        if (r.writeInt(this.current) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.previous) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.attempts) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.speed) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.counter) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.moves) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.stage) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.phase) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.choice) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.entryValue) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.savedCounter) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.score) == 0) {
            ok = false;
        }
        if (ok && r.writeInts(this.counts) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.level) == 0) {
            ok = false;
        }
        if (ok && r.writeInts(this.values) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.bonus) == 0) {
            ok = false;
        }
        // The name takes a fixed 20-character field in the record.
        if (ok && r.writeString(this.name, 20) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.rank) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.tier) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.flags) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.extra) == 0) {
            ok = false;
        }
        if (ok && r.writeInt(this.bestScore) == 0) {
            ok = false;
        }
        return ok;
    }

    /**
     * Reads in write's order and always returns true; nothing checks the bytes against the layout.
     */
    public final boolean read(RecordBuffer r) {
        this.current = r.readInt();
        this.previous = r.readInt();
        this.attempts = r.readInt();
        this.speed = r.readInt();
        this.counter = r.readInt();
        this.moves = r.readInt();
        this.stage = r.readInt();
        this.phase = r.readInt();
        this.choice = r.readInt();
        this.entryValue = r.readInt();
        this.savedCounter = r.readInt();
        this.score = r.readInt();
        r.readInts(this.counts);
        this.level = r.readInt();
        r.readInts(this.values);
        this.bonus = r.readInt();
        this.name = r.readString(20);
        this.rank = r.readInt();
        this.tier = r.readInt();
        this.flags = r.readInt();
        this.extra = r.readInt();
        this.bestScore = r.readInt();
        return true;
    }
}
