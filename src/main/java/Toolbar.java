/**
 * The run control held as Assets.running. While a turn plays, the views of the acting slots are
 * pushed onto it (pushValue); show(true, ...) runs it, show(false, ...) stops it, and popScreen
 * drops the last value. getCounter is the number of values held. Setting cancelled stops a run the
 * next time isRunning is asked.
 */
public final class Toolbar {

    public boolean cancelled;
    private boolean running;
    private int counter;
    private SlotView[] values = new SlotView[8];

    public final boolean isRunning() {
        if (cancelled) {
            cancelled = false;
            running = false;
        }
        return running;
    }

    public final void pushValue(SlotView value) {
        if (counter == values.length) {
            SlotView[] grown = new SlotView[counter * 2];
            System.arraycopy(values, 0, grown, 0, counter);
            values = grown;
        }
        values[counter++] = value;
    }

    public final void popScreen() {
        if (counter > 0) {
            values[--counter] = null;
        }
    }

    public final void show(boolean run) {
        show(run, true);
    }

    public final void show(boolean run, boolean animate) {
        running = run;
        cancelled = false;
    }

    /** Starts over with room for capacity values, count of them already held. */
    public final void show(int capacity, boolean run, int count) {
        values = new SlotView[capacity];
        counter = count;
        show(run, false);
    }

    public final int getCounter() {
        return counter;
    }
}
