/**
 * Fades a style's opacity (0 to 15) from one level to another. Both channels, the text (0) and the
 * background (1), land on the opacity, the one level the widget painter reads.
 */
public final class Animation extends Effect {
    private Style style;
    private int from;
    private int to;
    public int channel;

    public Animation(Style style, int from, int to, int durationMs, int delayMs, Easing curve, int channel) {
        super(durationMs, delayMs, curve);
        this.style = style;
        this.from = from;
        this.to = to;
        this.channel = channel;
    }

    protected void apply(int fraction) {
        style.setOpacity(from + ((to - from) * fraction >> 16));
    }
}
