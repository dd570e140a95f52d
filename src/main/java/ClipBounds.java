/**
 * Holds an axis-aligned rectangle as two Vector3 corners and classifies points against its edges.
 * outcode projects a point onto the x–z plane, measures how far it lies inside each edge, and sets
 * at most one flag per axis for an edge within epsilon.
 */
public final class ClipBounds {
    public Vector3 lower;
    public Vector3 upper;

    public ClipBounds() {
    }

    public ClipBounds(long minX, long minY, long maxX, long maxY) {
        this.lower = new Vector3(minX, minY, 0L, 0);
        this.upper = new Vector3(maxX, maxY, 0L, 0);
    }

    public final void setBounds(long minX, long minY, long maxX, long maxY) {
        this.lower.set(minX, minY, 0L);
        this.upper.set(maxX, maxY, 0L);
    }

    public static boolean hasBits(int value, int bits) {
        return (value & bits) == bits;
    }

    // Region flags of the point relative to the bounds; 1 when no edge is within epsilon
    public final int outcode(Vector3 point, long epsilon) {
        // The point's z is used as the rectangle's y, so the bounds are compared in the x–z plane.
        Vector3 p = new Vector3(point.x, point.z, 0L, 0);
        Vector3 toLower = Vector3.sub(p, this.lower);
        Vector3 toUpper = Vector3.sub(this.upper, p);

        int code = 0;
        // Lower edges win: a point within epsilon of both x edges gets 64, never 128.
        if (toLower.x <= epsilon) {
            code |= 64;
        } else if (toUpper.x <= epsilon) {
            code |= 128;
        }
        if (toLower.y <= epsilon) {
            code |= 16;
        } else if (toUpper.y <= epsilon) {
            code |= 32;
        }
        if (code == 0) {
            code = 1;
        }
        return code;
    }
}
