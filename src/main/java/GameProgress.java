/*
 * Keeps the player's options and one slot of saved progress for a MIDP game, in two record stores:
 * a 16-byte options record in "/savedoptions.sav" and a 234-byte slot record in "/saved.sav", each
 * kept as record 1. Unlocks are bits in the options' unlocked word, levels from bit 0 and slots
 * from bit 9, bounded by limits read in loadProgress. A session tallies items per side and kind in
 * counts, and applyScore folds side 0's weighted tallies and a mode-dependent bonus into the slot
 * score while recording is on. loadProgress has to run before unlocks succeed or the tier getters
 * return non-zero values, since it sets the limits and fills the tier tables. setCounter, the
 * stage starters and newGame each end by writing the slot record.
 */
import javax.microedition.rms.RecordStore;

public final class GameProgress {
    /**
     * Shared by every save and load; each one opens it afresh and closes it before returning on
     * its normal path.
     */
    public static RecordStore recordStore = null;
    /**
     * Image of the options record: unlocked, selected and volume as ints at offsets 0, 4 and 8,
     * the three booleans as bytes 12 to 14, and lastIndex as byte 15.
     */
    public static byte[] saveBuffer = new byte[16];
    public int mode;
    /**
     * Per-channel state indexed 0 and 1; configureChannel sets the switch and the value together,
     * and every channel starts enabled.
     */
    private boolean[] channelEnabled = new boolean[2];
    private int[] channelValues = new int[2];
    private int[] channelCounts = new int[2];
    private Options options;
    /**
     * Upper bounds for unlockLevel and unlockSlot, read from the player table in loadProgress;
     * both stay 0 until then, so any unlock made before it returns false.
     */
    private int slotLimit;
    private int upgradeLimit;
    /**
     * Session tallies per side and item kind; incrementCount and getCount reduce both indices
     * modulo 2 and 26, and resetCounts zeroes them.
     */
    private int[][] counts = new int[2][26];
    private int total;
    /**
     * Score per item kind, loaded from the data tree in the constructor and again in reset.
     */
    private int[] weights = new int[26];
    public int lifeCount;
    public int multiplier;
    /**
     * Holds one slot; every loop over slots stops at 1, so slotIndex must stay 0.
     */
    private SaveSlot[] slots;
    private int slotIndex;
    public int channel;
    private boolean[] channelFlags = new boolean[2];
    public int phase;
    /**
     * savedMode and savedState are the pair that saveState stores and restoreState puts back;
     * setCurrentMode also writes savedMode.
     */
    private int savedMode;
    private int savedState;
    /**
     * lastValue mirrors the slot's tier through selectSlot and setRecordValue(0, v); pendingValue
     * takes any other index and is not written to a record.
     */
    private int lastValue;
    private int pendingValue;
    public boolean paused;
    public boolean active;
    public boolean done;
    /**
     * Raised only when an unlock sets a new bit, 0x14 for a slot and 0xb for a level; loadProgress
     * and reset clear it after their default unlocks, so those leave no flags.
     */
    public int dirtyFlags;
    /**
     * Index of the slot or level the last unlock call newly set, or -1; hasPendingIndex and
     * hasSelection need a value above 0, so index 0 never reports.
     */
    public int selectedIndex;
    public int selection;
    /**
     * Bits tested by hasFlags and isMoveKeysEnabled (32); setDefaults and resetSlot clear them.
     */
    private int flagBits;
    /**
     * Outside mode 2, applyScore adds this on a win and takes it off on a loss; resetBonus and
     * disableRecording zero it.
     */
    public int bonus = 0;
    public int lastScore = 0;
    /**
     * Gates applyScore and the savedCounter mirror in setCounter; beginSession, startLevel and
     * startNext turn it on.
     */
    public boolean recording = false;
    /**
     * Set when the player quits with the game to be saved.
     */
    public boolean saved;
    /*
     * Menu and session state the screens keep here: the chosen game mode and play mode, the
     * demo, online and unlock switches, the rule prompt, and the start-up shortcuts.
     */
    public int gameMode;
    public int playMode;
    public int menuIndex;
    public int returnState;
    public int maxHp;
    public int maxMp;
    public boolean demo;
    public boolean online;
    public boolean unlocked;
    public boolean promptEnabled;
    public boolean promptShown;
    public boolean sidesAssigned;
    public boolean advanceAnimation;
    public boolean autoAdvance;
    public boolean quickStart;
    /**
     * Built by setChoices: up to three opponents for the chosen kind, choices holding mapped codes
     * and choiceIndices the raw indices; both are read at the current stage, 0 to 2.
     */
    private int[] choices = new int[3];
    private int[] choiceIndices = new int[3];
    /**
     * Per-stage tables for stages 0 to 2, all zero until initTables runs from loadProgress.
     */
    public int[] tierScores = new int[3];
    public int[] tierBonuses = new int[3];
    public int[] tierCosts = new int[3];
    public int[] tierDurations = new int[3];

    /**
     * Sets the option defaults, builds the one slot, clears session state and loads item weights;
     * no record store is opened until loadProgress.
     */
    public GameProgress() {
        this.slotIndex = 0;
        this.phase = 0;
        this.selection = -1;
        this.options = new Options();
        this.options.soundOn = true;
        this.options.marked = false;
        this.options.lastIndex = -1;
        this.options.selected = -1;
        this.options.volume = 50;
        for (int i = 0; i < 2; i++) {
            this.channelEnabled[i] = true;
        }
        this.slots = new SaveSlot[1];
        for (int i = 0; i < 1; i++) {
            this.slots[i] = new SaveSlot();
            this.slots[i].bonus = 0;
        }
        resetSlot();
        setDefaults();
        // Column 0 of each row in the table GameScreen2.music gives for key 4 is one kind's
        // weight; the table must have at most 26 rows or weights overflows.
        int table = GameScreen2.music.getValue(4);
        int count = DataTree.childCount(table);
        for (int idx = 0; idx < count; idx++) {
            int entry = DataTree.child(table, idx);
            this.weights[idx] = DataTree.intValue(DataTree.child(entry, 0));
        }
    }

    public final int getCurrent() {
        return this.slots[this.slotIndex].current;
    }

    /**
     * The old value moves to previous first: with current 3, setCurrent(7) leaves previous 3 and
     * current 7.
     */
    public final void setCurrent(int value) {
        this.slots[this.slotIndex].previous = this.slots[this.slotIndex].current;
        this.slots[this.slotIndex].current = value;
    }

    public final int getPrevious() {
        return this.slots[this.slotIndex].previous;
    }

    public final void setPrevious(int value) {
        this.slots[this.slotIndex].previous = value;
    }

    public final boolean isModeFour() {
        return this.mode == 4;
    }

    /**
     * Reads the slot's counter field; getCounter and setCounter work on its speed field instead.
     */
    public final int getSpeed() {
        return this.slots[this.slotIndex].counter;
    }

    public final void setSpeed(int value) {
        this.slots[this.slotIndex].counter = value;
    }

    public final int getCounter() {
        return this.slots[this.slotIndex].speed;
    }

    /**
     * Each call writes the whole slot record, so a change is stored at once; while recording it is
     * also copied to savedCounter, which startNext restores in phase 1.
     */
    public final void setCounter(int value) {
        this.slots[this.slotIndex].speed = value;
        if (this.recording) {
            setSavedCounter(value);
        }
        saveGame();
    }

    public final void incrementCounter() {
        setCounter(this.slots[this.slotIndex].speed + 1);
    }

    /**
     * incrementCount(3, 27) bumps counts[1][1]; a negative index leaves a negative remainder and
     * throws.
     */
    public final void incrementCount(int i, int v) {
        this.counts[i % 2][v % 26] = this.counts[i % 2][v % 26] + 1;
    }

    public final int getCount(int i, int v) {
        return this.counts[i % 2][v % 26];
    }

    public final int getWeight(int v) {
        return this.weights[v % 26];
    }

    public final int getScore() {
        return this.slots[this.slotIndex].score;
    }

    public final int getSlotValue(int index) {
        return this.slots[this.slotIndex].values[index];
    }

    public final boolean isChannelEnabled(int index) {
        return this.channelEnabled[index];
    }

    public final void setChannelEnabled(int index, boolean enabled) {
        this.channelEnabled[index] = enabled;
    }

    public final int getChannelValue(int index) {
        return this.channelValues[index];
    }

    public final void setChannelValue(int index, int value) {
        this.channelValues[index] = value;
    }

    public final void setSoundOn(boolean on) {
        this.options.soundOn = on;
    }

    public final void setMarked() {
        this.options.marked = true;
    }

    public final void setLastIndex(int value) {
        this.options.lastIndex = value;
    }

    public final void setOptionValue(int value) {
        this.options.volume = value;
    }

    public final boolean isMarked() {
        return this.options.marked;
    }

    public final int getLastIndex() {
        return this.options.lastIndex;
    }

    /**
     * Also copies the slot's tier into lastValue; index 0 is the only slot there is.
     */
    public final void selectSlot(int index) {
        this.slotIndex = index;
        this.lastValue = this.slots[index].tier;
    }

    public final SaveSlot getSlot() {
        return this.slots[this.slotIndex];
    }

    /**
     * Writes the flag of the channel named by the channel field, which must be 0 or 1.
     */
    public final void setChannelFlag(boolean z) {
        this.channelFlags[this.channel] = z;
    }

    /**
     * Cycles through 0 to 4, so phase 4 goes back to 0.
     */
    public final void advancePhase() {
        this.phase = (this.phase + 1) % 5;
    }

    public final void saveState() {
        this.savedMode = this.mode;
        this.savedState = getCurrent();
    }

    /**
     * Goes through setCurrent, so previous takes whatever current held just before the restore.
     */
    public final void restoreState() {
        this.mode = this.savedMode;
        setCurrent(this.savedState);
    }

    /**
     * Index 0 updates both lastValue and the slot's saved tier; any other index only sets
     * pendingValue.
     */
    public final void setRecordValue(int i, int value) {
        if (i == 0) {
            this.lastValue = value;
            this.slots[this.slotIndex].tier = value;
        } else {
            this.pendingValue = value;
        }
    }

    public final void setSlotExtra(int i, int value) {
        if (i == 0) {
            this.slots[this.slotIndex].extra = value;
        }
    }

    public final void addFlags(int bits) {
        this.flagBits |= bits;
    }

    public final void clearFlags(int bits) {
        this.flagBits &= ~bits;
    }

    /**
     * True when any one of the given bits is set, unlike ClipBounds.hasBits, which needs all of
     * them.
     */
    public final boolean hasFlags(int bits) {
        return (this.flagBits & bits) != 0;
    }

    /**
     * The limits are read first because the unlock calls below compare against them. If slot bit 0
     * is still clear after loadOptions, as on a first run with no options record, levels 0 and 1
     * and slot 0 are granted and written out. initTables runs before loadGame so the tier getters
     * have values, and loadGame then overwrites the slot if a saved record exists.
     */
    public final void loadProgress() {
        this.upgradeLimit = GameScreen2.gameFlow.player.getCountA();
        this.slotLimit = GameScreen2.gameFlow.player.getCountB();
        selectSlot(0);
        loadOptions();
        if (!isSlotBitSet(0)) {
            unlockLevel(0);
            unlockLevel(1);
            unlockSlot(0);
            saveOptions();
            this.dirtyFlags = 0;
            this.selectedIndex = -1;
            this.selection = -1;
        }
        initTables();
        loadGame();
    }

    /**
     * Returns options, session and slot to their defaults while keeping options.marked and
     * lastIndex, then grants the starting unlocks again and rewrites both records.
     */
    public final void reset() {
        this.slotIndex = 0;
        this.total = 0;
        this.phase = 0;
        this.lastValue = 0;
        this.pendingValue = 0;
        this.dirtyFlags = 0;
        this.selectedIndex = -1;
        this.selection = -1;
        this.flagBits = 0;
        this.options.unlocked = 0;
        this.options.soundOn = true;
        this.options.selected = -1;
        this.options.volume = 50;
        this.options.hintsOn = false;
        for (int i = 0; i < 2; i++) {
            this.channelEnabled[i] = true;
        }
        for (int i2 = 0; i2 < 1; i2++) {
            this.slots[i2].reset();
            this.slots[i2].bonus = 0;
            this.slots[i2].extra = 0;
        }
        resetSlot();
        setDefaults();
        int table = GameScreen2.music.getValue(4);
        int count = DataTree.childCount(table);
        for (int idx = 0; idx < count; idx++) {
            this.weights[idx] = DataTree.intValue(DataTree.child(DataTree.child(table, idx), 0));
        }
        for (int i3 = 0; i3 < 2; i3++) {
            this.channelValues[i3] = 0;
        }
        unlockLevel(0);
        unlockLevel(1);
        unlockSlot(0);
        saveOptions();
        this.dirtyFlags = 0;
        this.selectedIndex = -1;
        this.selection = -1;
        saveGame();
    }

    /**
     * An exception ends the save with no result, so the caller cannot tell whether the record was
     * written.
     */
    public final void saveOptions() {
        int i;
        try {
            recordStore = RecordStore.openRecordStore("/savedoptions.sav", true);
            // setRecord below needs record 1, and a fresh store's first addRecord returns id 1, so
            // this loop normally adds one empty record.
            if (recordStore.getNumRecords() < 1) {
                do {
                    i = recordStore.addRecord(null, 0, 0);
                } while (i < 1);
            }
            GameScreen2.writeInt(saveBuffer, this.options.unlocked, 0);
            GameScreen2.writeInt(saveBuffer, this.options.selected, 4);
            GameScreen2.writeInt(saveBuffer, this.options.volume, 8);
            saveBuffer[12] = (byte) (this.options.soundOn ? 1 : 0);
            saveBuffer[13] = (byte) (this.options.hintsOn ? 1 : 0);
            saveBuffer[14] = (byte) (this.options.marked ? 1 : 0);
            // Stored as one byte and read back sign-extended, so -1 survives, but values outside
            // -128 to 127 wrap.
            saveBuffer[15] = (byte) this.options.lastIndex;
            recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public final boolean loadOptions() {
        try {
            recordStore = RecordStore.openRecordStore("/savedoptions.sav", true);
            try {
                // An empty store or a failed read keeps the options already in memory and returns
                // false.
                if (recordStore.getNumRecords() <= 0) {
                    recordStore.closeRecordStore();
                    return false;
                }
                // A record longer than the 16-byte buffer makes getRecord throw, which ends as
                // false through the catch below.
                recordStore.getRecord(1, saveBuffer, 0);
            } catch (Exception ex1) {
                recordStore.closeRecordStore();
                return false;
            }
            this.options.unlocked = GameScreen2.readInt(saveBuffer, 0);
            this.options.selected = GameScreen2.readInt(saveBuffer, 4);
            this.options.volume = GameScreen2.readInt(saveBuffer, 8);
            this.options.soundOn = saveBuffer[12] == 1;
            this.options.hintsOn = saveBuffer[13] == 1;
            this.options.marked = saveBuffer[14] == 1;
            this.options.lastIndex = saveBuffer[15];
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final boolean loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("/saved.sav", true);
            RecordBuffer r = new RecordBuffer();
            // Must match the size saveGame writes, since record 1 is read into this buffer whole.
            r.allocate(234);
            try {
                if (recordStore.getNumRecords() <= 0) {
                    recordStore.closeRecordStore();
                    return false;
                }
                recordStore.getRecord(1, r.data, 0);
            } catch (Exception ex) {
                recordStore.closeRecordStore();
                return false;
            }
            // readSlots reports success whatever the bytes held, so loadGame returns true once
            // record 1 was read.
            readSlots(r);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void saveGame() {
        int i;
        try {
            recordStore = RecordStore.openRecordStore("/saved.sav", true);
            if (recordStore.getNumRecords() < 1) {
                do {
                    i = recordStore.addRecord(null, 0, 0);
                } while (i < 1);
            }
            RecordBuffer w = new RecordBuffer();
            w.allocate(234);
            // The whole 234-byte buffer is stored even if writeSlots stops early; its result is
            // not checked.
            writeSlots(w);
            recordStore.setRecord(1, w.data, 0, w.data.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike resetSlot, this also sets lifeCount and multiplier back to 1.
     */
    private void setDefaults() {
        this.paused = false;
        this.active = false;
        this.done = false;
        this.flagBits = 0;
        this.lifeCount = 1;
        this.multiplier = 1;
    }

    public final void resetSlot() {
        this.paused = false;
        this.active = false;
        this.done = false;
        this.flagBits = 0;
        // Only bits 3 and 4 of the slot flags survive: bit 3 is put back through setBit3Unset, bit
        // 4 through setSlotFlag. Flags 26 (bits 1, 3 and 4) become 24.
        boolean bit4 = this.slots[this.slotIndex].isBit4Set();
        boolean bit3Clear = this.slots[this.slotIndex].isBit3Clear();
        this.slots[this.slotIndex].flags = 0;
        this.slots[this.slotIndex].setBit3Unset(bit3Clear);
        setSlotFlag(bit4);
        this.total = 0;
        this.lastValue = 0;
        this.pendingValue = 0;
        for (int i = 0; i < 2; i++) {
            this.channelCounts[i] = 0;
        }
    }

    /**
     * Stores kind idx in the slot's values[i], sets the channel's switch and value, and labels HUD
     * entry 0 for channel 0, or 1 for any other, with idx's text from the player table.
     */
    public final void configureChannel(int i, int idx, boolean enabled, int value) {
        this.slots[this.slotIndex].values[i] = idx;
        this.channelEnabled[i] = enabled;
        this.channelValues[i] = value;
        TextTable catalog = GameScreen2.gameFlow.player;
        int textId = catalog.getNumberA(idx);
        GameScreen2.assets.hud.setLabel(i == 0 ? 0 : 1, GameScreen2.getText(textId));
    }

    /**
     * isSlotFlagSet tests level bit n; isSlotBitSet tests slot bit n + 9 of the same word.
     */
    public final boolean isSlotFlagSet(int bit) {
        return (this.options.unlocked & (1 << (bit + 0))) != 0;
    }

    public final boolean isSlotBitSet(int bit) {
        return (this.options.unlocked & (1 << (bit + 9))) != 0;
    }

    public final boolean isSoundOn() {
        return this.options.soundOn;
    }

    public final void resetSelection() {
        this.selectedIndex = -1;
    }

    /**
     * Returns false only when index is at or past upgradeLimit; a slot that is already unlocked
     * still returns true but leaves dirtyFlags and selectedIndex alone. With unlocked 0x200,
     * unlockSlot(1) gives 0x600, raises 0x14 and sets selectedIndex to 1. The bit is in the
     * options word, so it reaches storage only when saveOptions runs.
     */
    public final boolean unlockSlot(int index) {
        int before = this.options.unlocked;
        this.selectedIndex = -1;
        if (index >= this.upgradeLimit) {
            return false;
        }
        this.options.unlocked |= (1 << (index + 9));
        if (before != this.options.unlocked) {
            this.dirtyFlags |= 0x14;
            this.selectedIndex = index;
        }
        return true;
    }

    public final void resetSelectedSlot() {
        this.selection = -1;
    }

    /**
     * Same rule for the level bits, raising 0xb; levels from 9 up share bits with the slots, so a
     * slotLimit above 9 would mix the two ranges.
     */
    public final boolean unlockLevel(int level) {
        int before = this.options.unlocked;
        this.selection = -1;
        if (level >= this.slotLimit) {
            return false;
        }
        this.options.unlocked |= (1 << (level + 0));
        if (before != this.options.unlocked) {
            this.dirtyFlags |= 0xb;
            this.selection = level;
        }
        return true;
    }

    public final boolean hasSelection() {
        return this.selection > 0;
    }

    public final boolean hasPendingIndex() {
        return this.selectedIndex > 0;
    }

    /**
     * total starts from the slot's score and every tally returns to 0, so applyScore afterwards
     * counts only new items.
     */
    public final void resetCounts() {
        this.total = this.slots[this.slotIndex].score;
        for (int idx = 0; idx < 26; idx++) {
            for (int d = 0; d < 2; d++) {
                this.counts[d][idx] = 0;
            }
        }
    }

    /**
     * No modulo here, so d must be 0 or 1 and idx 0 to 25.
     */
    public final int weightedCount(int d, int idx) {
        return this.counts[d][idx] * this.weights[idx];
    }

    /**
     * Only kinds 10 through 25 count; kinds 0 to 9 are left out, as they are in sumWeightedCounts.
     */
    public final int sumCounts(int d) {
        int sum = 0;
        for (int idx = 10; idx <= 25; idx++) {
            sum += getCount(d, idx);
        }
        return sum;
    }

    public final int sumWeightedCounts(int d) {
        int sum = 0;
        for (int idx = 10; idx <= 25; idx++) {
            sum += weightedCount(d, idx);
        }
        return sum;
    }

    /**
     * Does nothing unless recording is on. In mode 2 a win adds the tier value for the current
     * stage and counter, and a loss adds nothing; in other modes a win adds bonus plus getBonus,
     * and a loss takes bonus off with a floor of 0. Example: mode 5, stage 1, bonus 100, and a win
     * with two items of weight 50 adds 100 + 2000 + 100.
     */
    public final void applyScore(boolean advanceB) {
        if (!this.recording) {
            return;
        }
        SaveSlot st = this.slots[this.slotIndex];
        if (this.mode == 2) {
            if (advanceB) {
                st.score += getTierValue(getStageIndex());
            }
        } else if (advanceB) {
            st.score += this.bonus;
            st.score += getBonus();
        } else {
            st.score -= this.bonus;
            if (st.score < 0) {
                st.score = 0;
            }
        }
        // The tallies are not cleared here, so a second call before resetCounts adds them again;
        // side 1's tallies never reach the score.
        for (int idx = 0; idx < 26; idx++) {
            st.score += this.counts[0][idx] * this.weights[idx];
            st.counts[idx] += this.counts[0][idx];
        }
        if (st.score > st.bestScore) {
            st.bestScore = st.score;
        }
    }

    /**
     * GameScreen2.slots.current and other choose which channel is tested.
     */
    public final boolean isFirstEnabled() {
        return isChannelEnabled(GameScreen2.slots.current);
    }

    public final boolean isSecondEnabled() {
        return isChannelEnabled(GameScreen2.slots.other);
    }

    /**
     * Stops at the first slot whose write fails and returns false.
     */
    private boolean writeSlots(RecordBuffer w) {
        for (int i = 0; i < 1; i++) {
            if (!this.slots[i].write(w)) {
                return false;
            }
        }
        return true;
    }

    private boolean readSlots(RecordBuffer r) {
        for (int i = 0; i < 1; i++) {
            if (!this.slots[i].read(r)) {
                return false;
            }
        }
        return true;
    }

    /**
     * setBit4Flag only ORs, so passing false leaves an existing bit 4 set.
     */
    public final void setSlotFlag(boolean z) {
        for (int i = 0; i < 1; i++) {
            this.slots[i].setBit4Flag(z);
        }
    }

    /**
     * Only mode 5 earns the stage's tier score on a win; every other mode gets 0.
     */
    public final int getBonus() {
        if (this.mode == 5) {
            return getTierScore(getStageIndex());
        }
        return 0;
    }

    public final void snapshotScore() {
        this.lastScore = this.slots[this.slotIndex].score;
    }

    public final void resetBonus() {
        this.bonus = 0;
    }

    private void enableRecording() {
        this.recording = true;
    }

    /**
     * A new recorded session: the counts start again from the slot's score.
     */
    public final void beginSession() {
        resetCounts();
        enableRecording();
    }

    public final void resetAll() {
        resetCounts();
        resetBonus();
    }

    /**
     * Also drops the bonus, so a later session starts without it.
     */
    public final void disableRecording() {
        this.recording = false;
        this.bonus = 0;
    }

    /**
     * Returns the slot's phase, which is 0 after startLevel and 1 after startNext, not its stage.
     */
    public final int getStage() {
        return this.slots[this.slotIndex].phase;
    }

    private int getChoice(int idx) {
        return this.choices[idx];
    }

    /**
     * Walks the indices below slotLimit, skipping the chosen one and any above 3, and stores each
     * one's mapped code; a candidate whose slot bit is set while the chosen one's is not gets the
     * chosen code instead. With choice 1 and slotLimit 4, choiceIndices becomes {0, 2, 3}. With
     * slotLimit above 3, choice itself must lie in 0 to 3, or a fourth entry would overrun the
     * arrays.
     */
    public final void setChoices(int choice) {
        this.slots[this.slotIndex].choice = choice;
        int i = 0;
        for (int idx = 0; idx < this.slotLimit; idx++) {
            if (0 + idx != choice) {
                if (idx <= 3) {
                    if (isSlotBitSet(lookupValue(0 + idx)) && !isSlotBitSet(lookupValue(choice))) {
                        this.choices[i] = lookupValue(choice);
                    } else {
                        this.choices[i] = lookupValue(0 + idx);
                    }
                    this.choiceIndices[i] = 0 + idx;
                    i++;
                }
            }
        }
        refreshChoices();
    }

    public final int getSelectedChoice() {
        return this.slots[this.slotIndex].choice;
    }

    public final void setEntryValue(int value) {
        this.slots[this.slotIndex].entryValue = value;
    }

    public final int getEntryValue() {
        return this.slots[this.slotIndex].entryValue;
    }

    private int getSavedCounter() {
        return this.slots[this.slotIndex].savedCounter;
    }

    private void setSavedCounter(int value) {
        this.slots[this.slotIndex].savedCounter = value;
    }

    /**
     * Through GameScreen2.config, channel 0 shows the chosen kind switched off and channel 1 the
     * current stage's opponent switched on; mode becomes 5, current comes from entryValue and
     * speed from the stage's choice.
     */
    public final void refreshChoices() {
        int selected = getSelectedChoice();
        GameScreen2.config.configureChannel(0, selected, false, 0);
        int choiceIndex = GameScreen2.config.getChoiceIndex();
        GameScreen2.config.configureChannel(1, choiceIndex, true, 0);
        this.mode = 5;
        int entry = getEntryValue();
        setCurrent(entry);
        int choice = getCurrentChoice();
        GameScreen2.config.setSpeed(choice);
    }

    /**
     * Turns recording on, sets up both channels, resets both slot objects and the view, gives
     * channel 1 the stage's duration, pushes flow index 2, and saves with phase 0.
     */
    public final void startLevel() {
        enableRecording();
        refreshChoices();
        GameScreen2.slots.slotAt(0).reset();
        GameScreen2.slots.slotAt(1).reset();
        int dur = getTierDuration(getStageIndex());
        setChannelValue(1, dur);
        GameScreen2.scene.getView().reset();
        GameScreen2.gameFlow.pushIndex(2);
        GameScreen2.slots.refresh();
        this.slots[this.slotIndex].phase = 0;
        saveGame();
    }

    public final void startNext() {
        enableRecording();
        GameScreen2.scene.getView().reset();
        int choiceIndex = getChoiceIndex();
        int choiceId = GameScreen2.config.choiceToId();
        // choiceToId maps choice index 0, 1, 2 or 3 to 10, 11, 14 or 15 and anything else to 1, so
        // start is 13, 14, 17, 18 or 4.
        int start = 3 + choiceId;
        // Phase 1 is set only by startNext, so a repeat call resumes the counter from
        // savedCounter; otherwise it starts at 0.
        if (this.slots[this.slotIndex].phase == 1) {
            int saved = getSavedCounter();
            GameScreen2.config.setCounter(saved);
        } else {
            GameScreen2.config.setCounter(0);
        }
        GameScreen2.config.setCurrent(start);
        GameScreen2.config.setSpeed(getCurrentChoice());
        GameScreen2.config.mode = 2;
        int selected = getSelectedChoice();
        GameScreen2.config.configureChannel(0, selected, false, 0);
        GameScreen2.config.configureChannel(1, choiceIndex, true, 0);
        GameScreen2.slots.resetAll();
        GameScreen2.gameFlow.pushIndex(2);
        // Lets a later startNext on this stage resume the counter.
        this.slots[this.slotIndex].phase = 1;
        saveGame();
    }

    private void resetStage() {
        setSavedCounter(0);
        this.slots[this.slotIndex].phase = 0;
        saveGame();
    }

    /**
     * Stages run 0 to 2; at 2 it returns false and changes nothing. Otherwise the stage goes up,
     * savedCounter and phase return to 0, and the record is saved.
     */
    public final boolean advanceStage() {
        if (this.slots[this.slotIndex].stage >= 2) {
            return false;
        }
        this.slots[this.slotIndex].stage++;
        resetStage();
        saveGame();
        return true;
    }

    public final int getStageIndex() {
        return this.slots[this.slotIndex].stage;
    }

    /**
     * Starts the slot at score 1500 and stage 0, then through GameScreen2.config selects slot 0,
     * zeroes the counter, sets mode 5 and enables channel 1 only.
     */
    public final void newGame() {
        this.slots[this.slotIndex].score = 1500;
        this.slots[this.slotIndex].stage = 0;
        this.slots[this.slotIndex].phase = 0;
        GameScreen2.config.selectSlot(0);
        GameScreen2.config.setCounter(0);
        GameScreen2.config.mode = 5;
        GameScreen2.config.setChannelEnabled(0, false);
        GameScreen2.config.setChannelEnabled(1, true);
        GameScreen2.config.channel = 0;
        saveGame();
    }

    /**
     * The stage indexes choiceIndices, so the stage must stay within 0 to 2.
     */
    public final int getChoiceIndex() {
        int stage = getStageIndex();
        return this.choiceIndices[stage];
    }

    private int choiceToId() {
        int id = 0;
        switch (getChoiceIndex()) {
            case 0:
                id = 10;
                break;
            case 1:
                id = 11;
                break;
            case 2:
                id = 14;
                break;
            case 3:
                id = 15;
                break;
            default:
                id = 1;
                break;
        }
        return id;
    }

    /**
     * Unlocks the level at the stage's choice index and the slot for the stage's mapped code;
     * saveGame writes only the slot record, so the new bits reach the options store only when
     * saveOptions runs.
     */
    public final void buyUpgrade() {
        int choice = getCurrentChoice();
        int choiceIndex = getChoiceIndex();
        unlockLevel(choiceIndex);
        unlockSlot(choice);
        saveGame();
    }

    /**
     * Counts the run of unlocked slots from 1 upward, at most 4. With slots 1 and 2 unlocked and
     * slot 3 locked, the loop ends at index 2 with level 2, so slot 3 and level 3 are unlocked;
     * with slot 1 locked, index stays 0 and only slot 1 is unlocked.
     */
    public final void selectNext() {
        int level = 1;
        int index = 0;
        while (GameScreen2.config.isSlotBitSet(index + 1) && index < 4) {
            if (index == level) {
                level++;
            }
            index++;
        }
        if (index < 4) {
            unlockSlot(index + 1);
            if (index > 0) {
                unlockLevel(level + 1);
            }
        }
    }

    /**
     * The mapped value is what setChoices stores and what it passes to isSlotBitSet.
     */
    public static int lookupValue(int i) {
        int mapped = TextTable.mapCode(i);
        return mapped;
    }

    /**
     * Stage 0 prices the chosen kind's own code; a later stage uses the previous stage's choice,
     * so stage 2 reads choices[1].
     */
    public final int getPrice() {
        int cost;
        int stage = getStageIndex();
        if (stage <= 0) {
            cost = lookupValue(getSelectedChoice());
        } else {
            cost = this.choices[getStageIndex() - 1];
        }
        return cost;
    }

    public final int getCurrentChoice() {
        int stage = getStageIndex();
        return this.choices[stage];
    }

    /**
     * Rows of tierTable are stages and columns are the counter values 0 to 2, the range
     * getTierValue caps at.
     */
    private void initTables() {
        this.tierScores[0] = 1500;
        this.tierScores[1] = 2000;
        this.tierScores[2] = 3000;
        this.tierBonuses[0] = 200;
        this.tierBonuses[1] = 300;
        this.tierBonuses[2] = 500;
        this.tierCosts[0] = 1000;
        this.tierCosts[1] = 1500;
        this.tierCosts[2] = 2500;
        this.tierDurations[0] = 2;
        this.tierDurations[1] = 5;
        this.tierDurations[2] = 7;
        this.tierTable[0][0] = 1500;
        this.tierTable[0][1] = 750;
        this.tierTable[0][2] = 300;
        this.tierTable[1][0] = 2000;
        this.tierTable[1][1] = 1000;
        this.tierTable[1][2] = 400;
        this.tierTable[2][0] = 3000;
        this.tierTable[2][1] = 1500;
        this.tierTable[2][2] = 600;
    }

    private int getTierScore(int tier) {
        return this.tierScores[tier];
    }

    public final int getTierBonus(int tier) {
        return this.tierBonuses[tier];
    }

    public final int getTierCost(int tier) {
        return this.tierCosts[tier];
    }

    private int getTierDuration(int tier) {
        return this.tierDurations[tier];
    }

    /**
     * Counters above 2 use column 2, so stage 1 with counter 5 gives 400; a negative counter
     * throws.
     */
    public final int getTierValue(int tier) {
        int t = GameScreen2.config.getCounter();
        if (t > 2) {
            t = 2;
        }
        return this.tierTable[tier][t];
    }

    /*
     * The language choice (-1 until one is made), kept with the options.
     */
    public final int getOptionD() {
        return this.options.selected;
    }

    public final void setOptionD(int value) {
        this.options.selected = value;
    }

    public final void setOption(int value) {
        setOptionValue(value);
    }

    /**
     * Returns the stored lastIndex, which is -1 until one is set.
     */
    public final int centerLayout() {
        return this.options.lastIndex;
    }

    /**
     * Sets flag value 4 in flagBits; resetSlot and setDefaults clear it again.
     */
    public final void setFlagC() {
        addFlags(4);
    }

    public final boolean isOptionSet(int bits) {
        return hasFlags(bits);
    }

    public final boolean isMoveKeysEnabled() {
        return hasFlags(32);
    }

    public final void setMoveKeysEnabled(boolean enabled) {
        if (enabled) {
            addFlags(32);
        } else {
            clearFlags(32);
        }
    }

    public final boolean isAcknowledged() {
        return isMarked();
    }

    public final boolean isEffectsEnabled() {
        return this.options.hintsOn;
    }

    /**
     * Same as reset, which rewrites both records.
     */
    public final void clear() {
        reset();
    }

    /**
     * paused is not part of the slot record, so the save keeps the slot but not the pause.
     */
    public final void pauseSession() {
        this.paused = true;
        saveGame();
    }

    public final void loadState() {
        restoreState();
    }

    public final void returnToGame() {
        restoreState();
    }

    public final boolean isFrozen() {
        return this.paused;
    }

    public final boolean isFinished() {
        return this.done;
    }

    public final boolean isGameOver() {
        return this.done;
    }

    /**
     * Reads bit 4 of the slot flags, which resetSlot carries over.
     */
    public final boolean isCompleted() {
        return getSlot().isDone();
    }

    /**
     * Reads the level bits, not the slot bits.
     */
    public final boolean isStageUnlocked(int stage) {
        return isSlotFlagSet(stage);
    }

    public final boolean skipsScreens() {
        return this.recording;
    }

    public final SaveSlot getRecord() {
        return getSlot();
    }

    /**
     * Holds "[ Empty ]" until a saved name is loaded or set.
     */
    public final String getProfile() {
        return getSlot().name;
    }

    public final int getProgress() {
        return getStageIndex();
    }

    public final int getRuleSet() {
        return getCurrent();
    }

    public final int getSetting(int index) {
        return getSlotValue(index);
    }

    public final int getSlotIndex() {
        return this.slotIndex;
    }

    public final int pickChoice(int index) {
        return getChoice(index);
    }

    public final int getTier() {
        return getSlot().tier;
    }

    public final int getLevel() {
        return getSlot().level;
    }

    public final void setLevel(int level) {
        getSlot().level = level;
    }

    public final int getDifficulty() {
        return getSlot().rank;
    }

    /**
     * Writes the stage without saving; the next saveGame stores it.
     */
    public final void setStage(int stage) {
        getSlot().stage = stage;
    }

    /*
     * The other mode is the one kept aside by saveState or setCurrentMode.
     */
    public final int getOtherMode() {
        return this.savedMode;
    }

    /**
     * Only savedMode changes; the next restoreState applies it.
     */
    public final void setCurrentMode(int mode) {
        this.savedMode = mode;
    }

    public final int getStatusValue() {
        return getScore();
    }

    public final int getDescriptionId() {
        return getSelectedChoice();
    }

    public final int getLaunchType() {
        return this.channel;
    }

    public final void launchPrimary() {
        startLevel();
    }

    public final void launchSecondary() {
        startNext();
    }

    public final void setPreset(int type) {
        setCurrent(type);
    }

    public final void setCustom(boolean custom) {
        setChannelFlag(custom);
    }

    public final void setPlayer(int i, int idx, boolean enabled, int value) {
        configureChannel(i, idx, enabled, value);
    }

    /*
     * The rack the rule sets lay out: setMode picks one, -1 goes back to the rack of the chosen
     * rules (defaultMode). changed is set when a new rack is laid, locked once a frame has been
     * re-racked (the end-of-frame verdict then goes the other way), roundStarted while a frame
     * is in play.
     */
    public boolean changed;
    public boolean locked;
    public boolean roundStarted;
    /**
     * -1 means no rack has been picked, so currentMode falls back to the rule set, which is the
     * slot's current value.
     */
    private int rackMode = -1;

    public final void setMode(int mode) {
        this.rackMode = mode;
    }

    public final int currentMode() {
        return this.rackMode < 0 ? defaultMode() : this.rackMode;
    }

    public final int defaultMode() {
        return getRuleSet();
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Field initializers run before the constructor body, so initTables finds this array allocated
     * even though it is declared last.
     */
    public int[][] tierTable = new int[3][3];

    /**
     * Each field maps one-to-one onto saveBuffer through saveOptions and loadOptions.
     */
    private static final class Options {
        // level bits start at bit 0, slot bits at bit 9
        public int unlocked;
        public int selected;
        public int volume;
        public boolean soundOn;
        public boolean hintsOn;
        public boolean marked;
        public int lastIndex;
    }
}
