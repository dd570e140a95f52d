public final class Gate extends Trigger {
    public GateData data;

    public Gate() {
        data = new GateData();
        data.aim.setComponents(0, 0, 0);
    }

    public final boolean isAtTarget() {
        if (data.aim.x != 0 && data.aim.z != 0)
            return false;
        return true;
    }

    public final void load(int scene_id, int[] aoffset, int slot) {
        int flow_cursor = Game.launchFlow(scene_id, 0);
        data.body.position.x = Game.readValue(flow_cursor, aoffset[0]++) << 16;
        data.body.position.y = Game.readValue(flow_cursor, aoffset[0]++) << 16;
        data.body.position.z = Game.readValue(flow_cursor, aoffset[0]++) << 16;
        data.body.radius = Game.readValue(flow_cursor, aoffset[0]++);
        int length = Game.readValue(flow_cursor, aoffset[0]++);
        data.aim.setComponents(0, 0, -1);
        data.aim.setLength(length);
        this.slot = slot;
        super.state = 1;
    }

    public final boolean tryIntercept(VehicleBody vehicle, long range) {
        Vector3 position = new Vector3(vehicle.currentState().getPosition());
        Vector3 motion = Vector3.sum(vehicle.currentState().getVelocity(),
                Body.zeroVector());
        long dot;
        if ((dot = Vector3.dot(data.aim, motion)) >= 0L)
            return false;
        Vector3 toCenter = Vector3.subtract(data.body.position, position);
        long along;
        if ((along = Vector3.dot(data.aim, toCenter)
                + (vehicle.getTrailState().extent << 16)) >= 0L)
            return false;
        if (along >= dot) {
            // fraction of this step's motion until the plane is reached
            along = (along << 16) / dot;
            Vector3 hitPoint = new Vector3(motion);
            hitPoint.scaleBy(along);
            hitPoint.add(position);
            toCenter = Vector3.subtract(hitPoint, data.body.position);
            if (toCenter.length() - (40 << 16) <= (data.body.radius << 16)) {
                ItemHolder hit = new ItemHolder();
                hit.content = (range * along) >> 16;
                hit.normal[0] = data.aim.x;
                hit.normal[1] = data.aim.y;
                hit.normal[2] = data.aim.z;
                hit.source = this;
                vehicle.pending = hit;
                return true;
            }
        }
        return false;
    }
}
