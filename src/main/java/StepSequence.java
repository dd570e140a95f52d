import java.util.Vector;

// The ordered steps of a tutorial or challenge; index is the current step.
public final class StepSequence {
    private Vector steps = new Vector();
    public int index;
    public int mode;
    public int limit = 8;
    private long readyAt;

    public final void add(Command2 step) {
        steps.addElement(step);
    }

    public final Command2 get(int i) {
        return (Command2) steps.elementAt(i);
    }

    public final Command2 current() {
        return get(index);
    }

    public final int lastIndex() {
        return steps.size() - 1;
    }

    public final boolean isDone() {
        return index >= steps.size();
    }

    // a scheduled step is not passed before its delay is over
    public final void advance() {
        if (System.currentTimeMillis() >= readyAt) {
            index++;
        }
    }

    public final void end() {
        index = steps.size();
    }

    // queues a step that may be passed once delay (16.16 milliseconds) has gone; at most limit steps
    public final void schedule(Command2 step, long delay) {
        if (steps.size() < limit) {
            add(step);
            readyAt = System.currentTimeMillis() + (delay >> 16);
        }
    }
}
