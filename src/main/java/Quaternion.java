/**
 * A quaternion held in 16.16 fixed point, where 0x10000 means 1.0. scalar is the w part and vector
 * holds x, y and z. fromAxisAngle builds one from an axis and a Trig angle. multiply composes two,
 * rotate turns a Vector3, and toMatrix turns it into a Matrix3. rotate and toMatrix assume unit
 * length, which normalize restores. validate writes the four parts and load reads them back, both
 * in the order scalar, x, y, z.
 */
public final class Quaternion {

    public long scalar;
    public Vector3 vector = new Vector3();

    public Quaternion() {
        setIdentity();
    }

    private Quaternion(long scalar, long vecX, long vecY, long vecZ) {
        set(scalar, vecX, vecY, vecZ);
    }

    private Quaternion set(long scalar, long vecX, long vecY, long vecZ) {
        this.scalar = scalar;
        vector.x = vecX;
        vector.y = vecY;
        vector.z = vecZ;
        return this;
    }

    public final Quaternion copyFrom(Quaternion other) {
        scalar = other.scalar;
        vector.set(other.vector);
        return this;
    }

    public final Quaternion setIdentity() {
        scalar = 0x10000;
        vector.x = 0;
        vector.y = 0;
        vector.z = 0;
        return this;
    }

    public static Quaternion fromAxisAngle(Vector3 axis, int angle) {
        Quaternion q = new Quaternion();
        // This constant is 2^30. Shifting a table value left by 32 and dividing by it multiplies
        // the value by 4. A Trig table value of 16384 therefore becomes 65536, which is 1.0.
        long val = 1073741824L;
        // Angles use Trig units, with 2048 per full turn, and the quaternion needs half the angle.
        // A quarter turn of 512 becomes 256.
        angle /= 2;
        Vector3 unitAxis = new Vector3(axis);
        unitAxis.normalize();
        q.scalar = ((long) (Trig.cos(angle) << 16) << 16) / val;
        q.vector = unitAxis.scale(((long) (Trig.sin(angle) << 16) << 16) / val);
        return q;
    }

    /**
     * Returns the Hamilton product q × this. Each product term is shifted right 16 bits before
     * summing. multiply passes this as q, so a.multiply(b) yields a × b.
     */
    private Quaternion premultiply(Quaternion q) {
        long a = q.scalar;
        long b = q.vector.x;
        long c = q.vector.y;
        long d = q.vector.z;

        long h = scalar;
        long e = vector.x;
        long f = vector.y;
        long g = vector.z;

        return new Quaternion(
                (a * h >> 16) - ((b * e >> 16) + (c * f >> 16) + (d * g >> 16)),
                (b * h >> 16) + (a * e >> 16) + (c * g >> 16) - (d * f >> 16),
                (c * h >> 16) + (a * f >> 16) + (d * e >> 16) - (b * g >> 16),
                (d * h >> 16) + (a * g >> 16) + (b * f >> 16) - (c * e >> 16));
    }

    public final Quaternion multiply(Quaternion q) {
        return q.premultiply(this);
    }

    public final void normalize() {
        long x = vector.x;
        long y = vector.y;
        long z = vector.z;
        long w = scalar;

        // This is the squared length in 16.16. d = 2^32 / e is 1/length in 16.16. When the root is
        // 6 or less, nothing is scaled, which keeps the divisor away from zero.
        long v = (x * x >> 16) + (y * y >> 16) + (z * z >> 16) + (w * w >> 16);
        long e = Fixed.sqrt(v);
        if (e > 6) {
            long d = 4294967296L / e;
            vector.scaleInPlace(d);
            scalar *= d;
            scalar >>= 16;
        }
    }

    private Vector3 rotateVector(Vector3 p) {
        long qx = vector.x;
        long qy = vector.y;
        long qz = vector.z;
        long qw = scalar;

        long px = p.x;
        long py = p.y;
        long pz = p.z;

        // t is q·p, and x, y and z are the components of w(p×q + w·p). The result is 2(q·p)q +
        // 2w²p + 2w(p×q) − p, where the pair of shifts << 17 >> 16 does the doubling.
        long t = (qx * px >> 16) + (qy * py >> 16) + (qz * pz >> 16);
        long x = ((py * qz >> 16) - (pz * qy >> 16) + (px * qw >> 16)) * qw >> 16;
        long y = ((pz * qx >> 16) - (px * qz >> 16) + (py * qw >> 16)) * qw >> 16;
        long z = ((px * qy >> 16) - (py * qx >> 16) + (pz * qw >> 16)) * qw >> 16;

        return new Vector3(
                (((t * qx >> 16) + x) << 17 >> 16) - px,
                (((t * qy >> 16) + y) << 17 >> 16) - py,
                (((t * qz >> 16) + z) << 17 >> 16) - pz, 0);
    }

    public final Vector3 rotate(Vector3 p) {
        return rotateVector(p);
    }

    public final Matrix3 toMatrix() {
        long qx = vector.x;
        long qy = vector.y;
        long qz = vector.z;
        long qw = scalar;

        // The diagonal uses 2(w²+x²)−1 instead of 1−2(y²+z²). These agree only for a unit
        // quaternion, so normalize before converting.
        long xx = 2 * ((qw * qw >> 16) + (qx * qx >> 16)) - (1 << 16);
        long xy = 2 * (qx * qy >> 16) + 2 * (qz * qw >> 16);
        long xz = (2 * (qx * qz >> 16)) - (2 * (qy * qw >> 16));

        long yx = (2 * (qx * qy >> 16)) - (2 * (qz * qw >> 16));
        long yy = 2 * ((qw * qw >> 16) + (qy * qy >> 16)) - (1 << 16);
        long yz = 2 * (qy * qz >> 16) + 2 * (qx * qw >> 16);

        long zx = (2 * (qx * qz >> 16)) + (2 * (qy * qw >> 16));
        long zy = (2 * (qy * qz >> 16)) - (2 * (qx * qw >> 16));
        long zz = 2 * ((qw * qw >> 16) + (qz * qz >> 16)) - (1 << 16);

        return new Matrix3(xx, xy, xz, yx, yy, yz, zx, zy, zz);
    }

    /**
     * Despite the name, this writes the four values through Fixed.put. It stops and returns false
     * at the first failed put, so a partial record may already be written.
     */
    public final boolean validate(RecordBuffer file) {
        if (!Fixed.put(scalar, file)) {
            return false;
        }
        if (!Fixed.put(vector.x, file)) {
            return false;
        }
        if (!Fixed.put(vector.y, file)) {
            return false;
        }
        if (!Fixed.put(vector.z, file)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the same order validate writes. It returns true whatever Fixed.get yields.
     */
    public final boolean load(RecordBuffer file) {
        scalar = Fixed.get(file);
        vector.x = Fixed.get(file);
        vector.y = Fixed.get(file);
        vector.z = Fixed.get(file);
        return true;
    }
}
