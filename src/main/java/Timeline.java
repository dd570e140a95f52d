/**
 * Timed tutorial events of a playback (TrackState.timeline). Entry i is due when TutorialStage's
 * clock (16.16 fixed point) reaches getTime(i); entries are kept in the order they were added.
 */
public final class Timeline {

    public int count;
    private long[] times = new long[4];
    private HintEvent[] entries = new HintEvent[4];

    public final void add(long time, HintEvent entry) {
        if (count == times.length) {
            long[] t = new long[count * 2];
            HintEvent[] e = new HintEvent[count * 2];
            System.arraycopy(times, 0, t, 0, count);
            System.arraycopy(entries, 0, e, 0, count);
            times = t;
            entries = e;
        }
        times[count] = time;
        entries[count] = entry;
        count++;
    }

    public final long getTime(int index) {
        return times[index];
    }

    public final HintEvent getEntry(int index) {
        return entries[index];
    }
}
