// An integer point (whole units); from a Vector3 it takes the integer part of the 16.16 values.
public final class Point2 {

    public int x;
    public int y;
    public int z;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point2(Point2 p) {
        set(p);
    }

    public Point2(Vector3 v) {
        this((int) (v.x >> 16), (int) (v.y >> 16), (int) (v.z >> 16));
    }

    public static Point2 sum(Point2 a, Point2 b) {
        return new Point2(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Point2 multiply(Point2 p, int n) {
        return new Point2(p.x * n, p.y * n, p.z * n);
    }

    public final Point2 add(Point2 p) {
        x += p.x;
        y += p.y;
        z += p.z;
        return this;
    }

    public final Point2 divide(int n) {
        x /= n;
        y /= n;
        z /= n;
        return this;
    }

    public final Point2 set(Point2 p) {
        x = p.x;
        y = p.y;
        z = p.z;
        return this;
    }

    // a copy moved d units back along z
    public final Point2 offset(int d) {
        return new Point2(x, y, z + d);
    }

    // turns the point about the y axis; angles in 2048ths of a turn
    public final Point2 rotateY(int angle) {
        int s = Trig.sin(angle);
        int c = Trig.cos(angle);
        int nx = x * c + z * s >> 14;
        z = z * c - x * s >> 14;
        x = nx;
        return this;
    }

    public final Point2 translate(Point2 p) {
        return add(p);
    }
}
