// A camera or model pose in whole units. A camera uses position (the eye), target and fov; a
// model uses origin (where it stands) and rotation. Angles are in 2048ths of a turn:
// rotation.x is the pitch and rotation.y the yaw that turn the view axis (-z) toward the target.
public final class Pose {

    public Point2 position = new Point2();
    public Point2 target = new Point2();
    public Point2 rotation = new Point2();
    public Point2 origin = new Point2();
    public int fov;
    public boolean changed;

    public final void setFov(int fov) {
        this.fov = fov;
        changed = true;
    }

    public final void updateFov(int fov) {
        if (this.fov != fov) {
            setFov(fov);
        }
    }

    public final void lookAt(Point2 eye, Point2 look) {
        position.set(eye);
        target.set(look);
        computeRotation();
    }

    public final void computeRotation() {
        int dx = target.x - position.x;
        int dy = target.y - position.y;
        int dz = target.z - position.z;
        rotation.y = Trig.atan2(-dz, -dx);
        rotation.x = Trig.atan2(Fixed.sqrt((long) dx * dx + (long) dz * dz) >> 8, dy);
        changed = true;
    }

    // turns the eye and the target about the vertical axis through center
    public final void orbit(Point2 center, int angle) {
        turn(position, center, angle);
        turn(target, center, angle);
        computeRotation();
    }

    private static void turn(Point2 p, Point2 center, int angle) {
        int s = Trig.sin(angle);
        int c = Trig.cos(angle);
        int dx = p.x - center.x;
        int dz = p.z - center.z;
        p.x = center.x + (dx * c + dz * s >> 14);
        p.z = center.z + (dz * c - dx * s >> 14);
    }

    public final int getDistance() {
        int dx = target.x - position.x;
        int dy = target.y - position.y;
        int dz = target.z - position.z;
        return (int) (Fixed.sqrt((long) dx * dx + (long) dy * dy + (long) dz * dz) >> 8);
    }

    public final void copyFrom(Pose p) {
        position.set(p.position);
        target.set(p.target);
        rotation.set(p.rotation);
        origin.set(p.origin);
        fov = p.fov;
        changed = true;
    }

    public final boolean matches(Pose p) {
        return same(position, p.position) && same(target, p.target) && fov == p.fov;
    }

    public final boolean differsFrom(Pose p) {
        return !matches(p);
    }

    private static boolean same(Point2 a, Point2 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z;
    }

    public final void setPosition(Point2 p) {
        position.set(p);
        changed = true;
    }

    public final void setTarget(Point2 p) {
        target.set(p);
        changed = true;
    }

    public final void setRotation(Point2 p) {
        rotation.set(p);
        changed = true;
    }

    // a model's start place and its facing
    public final void setStart(Point2 p) {
        origin.set(p);
        changed = true;
    }

    public final void setEnd(Point2 p) {
        setRotation(p);
    }
}
