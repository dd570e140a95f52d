// Shot constants: REACH scales the crosshair offset into the cue's contact point (whole units),
// SPIN is the cue elevation in degrees the aimer takes when it is switched on.
public final class Tuning {
    public static final long REACH = 20L;
    public static final int SPIN = 0;
}
