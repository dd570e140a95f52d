/**
 * A timed change run by a widget: Widget.update steps it every frame until isDone. The clock
 * starts at the first step (or at start()), waits delay ms, then runs duration ms along the curve
 * and hands each fraction (16.16) to apply. updating is true from the start until the effect ends.
 */
public abstract class Effect {
    public boolean updating;
    public boolean done;
    public long startTime;
    public int duration;
    public int delay;
    public Easing curve;

    public Effect(int duration, int delay, Easing curve) {
        this.duration = duration;
        this.delay = delay;
        this.curve = curve;
    }

    protected abstract void apply(int fraction);

    public void start() {
        startTime = System.currentTimeMillis();
        updating = true;
        done = false;
    }

    /**
     * Back to the first frame, not running.
     */
    public void reset() {
        updating = false;
        done = false;
        apply(0);
    }

    public void step() {
        if (!updating) {
            start();
        }
        int elapsed = (int) (System.currentTimeMillis() - startTime) - delay;
        if (elapsed < 0) {
            return;
        }
        apply(curve.apply(elapsed, duration));
        if (elapsed >= duration) {
            updating = false;
            done = true;
        }
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Jumps to the last frame.
     */
    public void finish() {
        apply(65536);
        updating = false;
        done = true;
    }
}
