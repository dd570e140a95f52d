// One pocket sector of the table. A ball whose path in this step reaches the pocket gets a
// pending drop (mode 3) at that time, unless an earlier event is already pending.
public final class Sector extends Entity {

    public Sphere area = new Sphere();
    private Impact hit = new Impact();

    public final void load(int table, int[] addr, int index) {
        int node = DataTree.child(table, 1);
        area.position.x = (long) DataTree.read(node, addr[0]++) << 16;
        area.position.y = (long) DataTree.read(node, addr[0]++) << 16;
        area.position.z = (long) DataTree.read(node, addr[0]++) << 16;
        area.radius = DataTree.read(node, addr[0]++);
        x = 2;
        y = index;
    }

    public final void resolve(VehicleBody unit, long timeLimit, long timeEnd, int mode) {
        if (CollisionSolver.computeStaticImpact(unit.getTrailState(), unit.currentState().getVelocity(), area, hit, timeLimit)
                && hit.time < unit.pending.value) {
            unit.pending.value = hit.time;
            unit.pending.mode = 3;
            unit.pending.target = this;
            System.arraycopy(hit.normal, 0, unit.pending.normal, 0, 3);
        }
    }
}
