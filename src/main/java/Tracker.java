// The path a shot is made to follow while the game is frozen: its contacts in order, handed out
// one per contact (VehicleBody); a probe is hidden once its contact has happened.
public final class Tracker {

    public Probe[] path;
    private int next;

    public final boolean isTracking() {
        return path != null && next < path.length;
    }

    public final Probe nextProbe() {
        return isTracking() ? path[next++] : null;
    }
}
