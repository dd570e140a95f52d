// A contact of a ball with another ball, kept until the step reaches its time.
public final class Contact {

    public VehicleBody other;
    public Impact impact = new Impact();

    public final void clear() {
        other = null;
        impact.time = 65536L;
    }

    public final boolean isEmpty() {
        return other == null;
    }
}
