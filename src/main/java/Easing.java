/**
 * An interpolation curve: apply maps the time run so far onto a 16.16 fraction of the way
 * (0 to 65536). linear() moves at a constant rate; standard() starts fast and slows to a stop.
 */
public final class Easing {
    private static Easing linearCurve;
    private static Easing standardCurve;
    private final boolean decelerate;

    private Easing(boolean decelerate) {
        this.decelerate = decelerate;
    }

    public static Easing linear() {
        if (linearCurve == null) {
            linearCurve = new Easing(false);
        }
        return linearCurve;
    }

    public static Easing standard() {
        if (standardCurve == null) {
            standardCurve = new Easing(true);
        }
        return standardCurve;
    }

    public int apply(int elapsed, int duration) {
        if (duration <= 0 || elapsed >= duration) {
            return 65536;
        }
        if (elapsed <= 0) {
            return 0;
        }
        int t = (int) (((long) elapsed << 16) / duration);
        if (decelerate) {
            // t * (2 - t): full speed at the start, zero at the end
            t = (int) ((long) t * (131072 - t) >> 16);
        }
        return t;
    }
}
