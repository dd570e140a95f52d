public final class CollisionManager {
    private Sector[] sectors = new Sector[6];
    private Gate[] nodes = new Gate[18];
    public ClipBounds activeMask;
    public ClipBounds fullMask;

    public CollisionManager() {
        for (int i = 0; i < 18; i++) {
            nodes[i] = new Gate();
        }

        for (int i = 0; i < 6; i++) {
            sectors[i] = new Sector();
        }
        activeMask = new ClipBounds(-76677120L, -38338560L, 76677120L, 38338560L);
        fullMask = new ClipBounds(-76677120L, -38338560L, 76677120L, 38338560L);
    }

    public final Sector getSector(int index) {
        return this.sectors[index];
    }

    public final Gate getNode(int index) {
        return this.nodes[index];
    }

    /**
     * Loads all nodes and sectors for the current stage.
     */
    public final void updateMasks() {
        int stageIndex = GameScreen2.music.getValue(8);
        int[] addr = new int[1];
        for (int i = 0; i < 18; i++) {
            nodes[i].load(stageIndex, addr, i);
        }
        addr[0] = 0;
        for (int i = 0; i < 6; i++) {
            sectors[i].load(stageIndex, addr, i);
        }
    }

    /** Sets the full mask to the whole arena or its left part.
     *
     * @param side  0 = full arena, 1 = arena left part
     * */
    public final void setMaskSide(int side) {
        if (side == 0) {
            fullMask.setBounds(-76677120L, -38338560L, 76677120L, 38338560L);
        } else if (side == 1) {
            fullMask.setBounds(-76677120L, -38338560L, -34078720L, 38338560L);
        }
    }

    /**
     * Tests whether a point is inside the fullMask bounds.
     *
     * @param trailWorld  the world point to test
     * @param h           margin passed to the bounds test
     */
    public final boolean testPoint(Vector3 trailWorld, long h) {
        int mask = fullMask.outcode(trailWorld, h);
        if (mask == 1) {
            return true;
        }
        return false;
    }

    /**
     * Collision resolver for a moving unit. Tests the nodes selected by the
     * unit's position in the arena, then falls through to a sector if no node is hit.
     *
     * @param unit             the moving unit
     * @param zLow             passed to the node and sector tests
     * @param zHigh            passed to the sector test
     * @param boundsCheckData  passed to the sector test
     * @return the smaller of the unit's progress and pending values
     */
    public final long sweepCollision(VehicleBody unit, long zLow, long zHigh, int boundsCheckData) {
        boolean blocked = false;
        ItemHolder bestDist = new ItemHolder();
        bestDist.value = 65536L;

        if (unit.alive && unit.isInactive()) {

            int halfRadius = unit.getTrailState().radius * 2;
            Vector3 trailCeiling = Vector3.add(unit.currentState().position(), unit.currentState().getVelocity());

            int arenaMask = activeMask.outcode(trailCeiling, halfRadius << 16);
            if (!ClipBounds.hasBits(arenaMask, 1)) {

                int first = -1;
                int last = 0;

                if (ClipBounds.hasBits(arenaMask, 64)) { first = 6; last = 8; }
                else if (ClipBounds.hasBits(arenaMask, 128)) { first = 15; last = 17; }

                if (first != -1) {
                    for (int i = first; i <= last && last < 18; i++) {
                        if (nodes[i].tryIntercept(unit, zLow)) {
                            if (bestDist.value < unit.progress.value) {
                                unit.progress = bestDist;
                            }
                            blocked = true;
                            if (nodes[i].isAtTarget()) {
                                break;
                            }
                            last = i + 1;
                        }
                    }
                }

                first = -1;
                last = -1;

                if (ClipBounds.hasBits(arenaMask, 16)) { first = 0; last = 5; }
                else if (ClipBounds.hasBits(arenaMask, 32)) { first = 9; last = 14; }

                if (first != -1) {
                    int i = first;
                    for (; i <= last && last < 18; i++) {
                        if (nodes[i].tryIntercept(unit, zLow)) {
                            blocked = true;
                            if (bestDist.value < unit.progress.value) {
                                unit.progress = bestDist;
                            }
                            if (nodes[i].isAtTarget()) {
                                break;
                            }
                            last = i + 1;
                        }
                    }
                }

                if(!blocked){
                    if (ClipBounds.hasBits(arenaMask, 80)) {
                        sectors[0].resolve(unit, zLow, zHigh, boundsCheckData);
                    } else if (ClipBounds.hasBits(arenaMask, 96)) {
                        sectors[1].resolve(unit, zLow, zHigh, boundsCheckData);
                    } else if (ClipBounds.hasBits(arenaMask, 144)) {
                        sectors[3].resolve(unit, zLow, zHigh, boundsCheckData);
                    } else if (ClipBounds.hasBits(arenaMask, 160)) {
                        sectors[4].resolve(unit, zLow, zHigh, boundsCheckData);
                    } else if (ClipBounds.hasBits(arenaMask, 16)) {
                        sectors[5].resolve(unit, zLow, zHigh, boundsCheckData);
                    } else if (ClipBounds.hasBits(arenaMask, 32)) {
                        sectors[2].resolve(unit, zLow, zHigh, boundsCheckData);
                    }
                }
            }
        }

        long result = unit.progress.value <= unit.pending.value
                ? unit.progress.value
                : unit.pending.value;
        return result;
    }
}
