// One rigid-body state of a ball (VehicleBody keeps two and swaps them each step). All values
// are 16.16 fixed point; prevPosition holds the velocity and rotationRow the spin.
public final class Body {

    public long[] position = new long[3];
    public long[] prevPosition = new long[3];
    public long[] rotationRow = new long[3];
    public long[] velocityAccum = new long[3];
    public long[] forceAccum = new long[3];
    public long[] torque = new long[3];
    public long[] lastTorque = new long[3];
    public long[] pivot = new long[3];
    public long[] impulse = new long[3];
    public int flags;
    public long timestamp;
    public Quaternion orientation = new Quaternion();
    public Quaternion sweep = new Quaternion();
    /**
     * 65536 is 1.0 in 16.16, so the collider starts as the identity matrix.
     */
    public Matrix3 collider = new Matrix3(65536L, 0L, 0L, 0L, 65536L, 0L, 0L, 0L, 65536L);

    public static Vector3 zeroVector() {
        return new Vector3();
    }

    private static Vector3 get(long[] a) {
        // Each call builds a new Vector3 from the three longs, so changing the returned vector
        // leaves the array as it was.
        return new Vector3(a[0], a[1], a[2], 0);
    }

    private static void put(long[] a, Vector3 v) {
        a[0] = v.x;
        a[1] = v.y;
        a[2] = v.z;
    }

    public final void addVelocity(Vector3 v) {
        // Adds v component by component, then writes the sum back into the same array.
        put(velocityAccum, Vector3.add(get(velocityAccum), v));
    }

    public final void addForce(Vector3 v) {
        put(forceAccum, Vector3.add(get(forceAccum), v));
    }

    public final Vector3 position() {
        return get(position);
    }

    public final void setPosition(Vector3 v) {
        put(position, v);
    }

    public final Vector3 prevPosition() {
        return get(prevPosition);
    }

    public final void setPrevPosition(Vector3 v) {
        put(prevPosition, v);
    }

    /**
     * The velocity and prevPosition accessors share one array, so setVelocity and setPrevPosition
     * overwrite each other.
     */
    public final Vector3 getVelocity() {
        return prevPosition();
    }

    public final void setVelocity(Vector3 v) {
        setPrevPosition(v);
    }

    /**
     * The last force is stored in rotationRow, the spin array.
     */
    public final Vector3 getLastForce() {
        return get(rotationRow);
    }

    public final void setLastForce(Vector3 v) {
        put(rotationRow, v);
    }

    public final void setRotation(Quaternion q) {
        orientation.copyFrom(q);
    }

    private static boolean write(long[] a, RecordBuffer out) {
        // && stops at the first failed put, so a partly written vector returns false.
        return Fixed.put(a[0], out) && Fixed.put(a[1], out) && Fixed.put(a[2], out);
    }

    private static void read(long[] a, RecordBuffer in) {
        a[0] = Fixed.get(in);
        a[1] = Fixed.get(in);
        a[2] = Fixed.get(in);
    }

    // writes the state to the snapshot
    public final boolean validate(RecordBuffer out) {
        // Record order is position, prevPosition, rotationRow, flags byte, timestamp, orientation,
        // sweep, and readState must read it back in that order. The accumulators, torque, pivot
        // and impulse are not saved.
        return write(position, out) && write(prevPosition, out) && write(rotationRow, out)
                && out.writeByte(flags) != 0 && Fixed.put(timestamp, out)
                && orientation.validate(out) && sweep.validate(out);
    }

    public final boolean readState(RecordBuffer in) {
        read(position, in);
        read(prevPosition, in);
        read(rotationRow, in);
        flags = in.readByte();
        timestamp = Fixed.get(in);
        orientation = new Quaternion();
        sweep = new Quaternion();
        // Only the two quaternion loads decide the result. New Quaternion objects replace the old
        // ones, so earlier references stop tracking the body.
        return orientation.load(in) && sweep.load(in);
    }
}
