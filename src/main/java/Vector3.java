// A 16.16 fixed-point vector; the static forms return a new vector or fill the last argument.
// The three-argument constructor takes whole units, the four-argument one 16.16 values.
public final class Vector3 {

    public long x;
    public long y;
    public long z;

    public Vector3() {
    }

    public Vector3(Vector3 v) {
        set(v);
    }

    /**
     * Whole units are shifted into 16.16, so new Vector3(1, 2, 3) holds x = 65536.
     */
    public Vector3(long x, long y, long z) {
        set(x << 16, y << 16, z << 16);
    }

    // the fourth argument is the unused w of the packed form
    public Vector3(long x, long y, long z, int w) {
        set(x, y, z);
    }

    public static Vector3 add(Vector3 a, Vector3 b) {
        // The four-argument constructor takes the 16.16 sums as they are, with no further shift.
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z, 0);
    }

    public static Vector3 sub(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z, 0);
    }

    public static void addInto(Vector3 a, Vector3 b, Vector3 out) {
        out.set(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static void subInto(Vector3 a, Vector3 b, Vector3 out) {
        out.set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static long dot(Vector3 a, Vector3 b) {
        return dot(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static long dot(long ax, long ay, long az, long bx, long by, long bz) {
        // Each product is shifted back by 16 on its own: 1.0 times 2.0 is 65536 * 131072 >> 16 =
        // 131072.
        return (ax * bx >> 16) + (ay * by >> 16) + (az * bz >> 16);
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        Vector3 out = new Vector3();
        cross(a, b, out);
        return out;
    }

    public static void cross(Vector3 a, Vector3 b, Vector3 out) {
        out.set((a.y * b.z >> 16) - (a.z * b.y >> 16), (a.z * b.x >> 16) - (a.x * b.z >> 16), (a.x * b.y >> 16) - (a.y * b.x >> 16));
    }

    public static Vector3 scaled(Vector3 v, long s) {
        return v.scale(s);
    }

    public static void scaleInto(Vector3 v, long s, Vector3 out) {
        out.set(v.x * s >> 16, v.y * s >> 16, v.z * s >> 16);
    }

    // d mirrored on the plane of unit normal n: d - 2 (d.n) n
    public static Vector3 reflect(Vector3 d, Vector3 n) {
        // n must have unit length. With d = (1, -1, 0) and n = (0, 1, 0): d.n = -1, n scaled by -2
        // is (0, -2, 0), and d minus that gives (1, 1, 0).
        return sub(d, n.scale(dot(d, n) << 1));
    }

    public final Vector3 add(Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public final Vector3 set(Vector3 v) {
        return set(v.x, v.y, v.z);
    }

    public final Vector3 set(long x, long y, long z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public final Vector3 setLength(long length) {
        // A zero vector stays zero, since normalize leaves it unchanged.
        normalize();
        return scaleInPlace(length);
    }

    public final Vector3 scale(long s) {
        // Returns a new vector; this one is left as it was.
        return new Vector3(x * s >> 16, y * s >> 16, z * s >> 16, 0);
    }

    public final Vector3 scaleInPlace(long s) {
        x = x * s >> 16;
        y = y * s >> 16;
        z = z * s >> 16;
        return this;
    }

    public final Vector3 copy() {
        return new Vector3(this);
    }

    public final Vector3 normalize() {
        long length = length();
        // The guard keeps a zero vector from dividing by zero and returns it unchanged.
        if (length != 0L) {
            // The component is shifted up before the division so the quotient stays in 16.16.
            x = (x << 16) / length;
            y = (y << 16) / length;
            z = (z << 16) / length;
        }
        return this;
    }

    public final Vector3 normalized() {
        // Works on a copy, so this vector keeps its length.
        return copy().normalize();
    }

    public final Vector3 negate() {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    public final long length() {
        return Fixed.sqrt(lengthSquared());
    }

    public final long lengthSquared() {
        return dot(this, this);
    }

    public final boolean isZero() {
        return x == 0L && y == 0L && z == 0L;
    }

    // turns the vector about the y axis; angles in 2048ths of a turn (Trig's table is 1.14)
    public final Vector3 rotate(int angle) {
        // Shifting the 1.14 table values left by 2 makes them 16.16: a cosine of 16384 becomes
        // 65536, which is 1.0.
        long s = (long) Trig.sin(angle) << 2;
        long c = (long) Trig.cos(angle) << 2;
        // The new x is held aside because the z line still needs the old x.
        long nx = (x * c >> 16) + (z * s >> 16);
        z = (z * c >> 16) - (x * s >> 16);
        x = nx;
        return this;
    }

    public final Vector3 translate(long dx) {
        // Only x moves; dx is a 16.16 value.
        x += dx;
        return this;
    }

    public final Point2 toPoint() {
        // The arithmetic shift in Point2 rounds toward minus infinity, so -0.5 becomes -1.
        return new Point2(this);
    }
}
