/**
 * Timed tutorial events of a playback (TrackState.timeline). Entry i is due when TutorialStage's
 * clock (16.16 fixed point) reaches getTime(i).
 */
public final class Timeline {

    public int count;
    private long[] times = new long[4];
    private HintEvent[] entries = new HintEvent[4];

    public final long getTime(int index) {
        return times[index];
    }

    public final HintEvent getEntry(int index) {
        return entries[index];
    }
}
