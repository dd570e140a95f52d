/**
 * A gate made of a sphere center, a radius and an aim vector. load fills it from the scene's
 * DataTree, and tryIntercept tests a vehicle's motion for this step against the gate plane. On a
 * hit, tryIntercept stores the crossing in the vehicle's progress.
 */
public final class Gate extends Entity {
    public GateData data;

    public Gate() {
        data = new GateData();
        data.aim.set(0, 0, 0);
    }

    public final boolean isAtTarget() {
        // Reports true when either aim.x or aim.z is zero.
        if (data.aim.x != 0 && data.aim.z != 0)
            return false;
        return true;
    }

    /**
     * aoffset[0] is a shared read cursor and moves past five values per call. The position is
     * stored as 16.16 and the radius as a whole number. The aim points along -z with the read
     * length.
     */
    public final void load(int scene_id, int[] aoffset, int slot) {
        int flow_cursor = DataTree.child(scene_id, 0);
        data.body.position.x = DataTree.read(flow_cursor, aoffset[0]++) << 16;
        data.body.position.y = DataTree.read(flow_cursor, aoffset[0]++) << 16;
        data.body.position.z = DataTree.read(flow_cursor, aoffset[0]++) << 16;
        data.body.radius = DataTree.read(flow_cursor, aoffset[0]++);
        int length = DataTree.read(flow_cursor, aoffset[0]++);
        data.aim.set(0, 0, -1);
        data.aim.setLength(length);
        this.y = slot;
        super.x = 1;
    }

    public final boolean tryIntercept(VehicleBody vehicle, long range) {
        Vector3 position = new Vector3(vehicle.currentState().position());
        Vector3 motion = Vector3.add(vehicle.currentState().getVelocity(),
                Body.zeroVector());
        long dot;
        // Only motion against the aim direction can cross the gate.
        if ((dot = Vector3.dot(data.aim, motion)) >= 0L)
            return false;
        Vector3 toCenter = Vector3.sub(data.body.position, position);
        long along;
        // The vehicle's trail radius is added so contact counts from its edge. A non-negative
        // result means the vehicle is not yet on the side where a crossing can occur.
        if ((along = Vector3.dot(data.aim, toCenter)
                + (vehicle.getTrailState().radius << 16)) >= 0L)
            return false;
        // Both values are negative, so along >= dot means the plane is reached within this step.
        // For example, along -2 and dot -4 give the fraction 0.5 in 16.16.
        if (along >= dot) {
            // fraction of this step's motion until the plane is reached
            along = (along << 16) / dot;
            Vector3 hitPoint = new Vector3(motion);
            hitPoint.scaleInPlace(along);
            hitPoint.add(position);
            toCenter = Vector3.sub(hitPoint, data.body.position);
            // The crossing point must lie within the gate radius plus a 40.0 margin of the center.
            if (toCenter.length() - (40 << 16) <= (data.body.radius << 16)) {
                ItemHolder hit = new ItemHolder();
                // The range is scaled by the fraction of the step taken to reach the plane.
                hit.value = (range * along) >> 16;
                hit.normal[0] = data.aim.x;
                hit.normal[1] = data.aim.y;
                hit.normal[2] = data.aim.z;
                hit.source = this;
                vehicle.progress = hit;
                return true;
            }
        }
        return false;
    }
}
