/**
 * Tweens a rectangle: each step writes the rectangle between from and to into target. from and
 * to are copied, so either may be the target itself.
 */
public final class Move extends Effect {
    private int[] target;
    private int[] from;
    private int[] to;

    public Move(int[] target, int[] from, int[] to, int durationMs, int delayMs, Easing curve) {
        super(durationMs, delayMs, curve);
        this.target = target;
        this.from = Rect.copy(from);
        this.to = Rect.copy(to);
    }

    protected void apply(int fraction) {
        Rect.set(target, between(0, fraction), between(1, fraction), between(2, fraction), between(3, fraction));
    }

    private int between(int i, int fraction) {
        return from[i] + (int) ((long) (to[i] - from[i]) * fraction >> 16);
    }
}
