/**
 * Finds the earliest contact time in a physics step for the scene's bodies, using fixed point with
 * 16 fractional bits where 65536L means no contact. findEarliestCollision clears every body's
 * registered contacts and tests each unordered pair once through resolveUnitPair. resolveUnitPair
 * calls computeImpact and records any contact on one body of the pair. findEarliestCollision also
 * sweeps airborne bodies through CollisionManager. sweepUnit repeats these tests for a single
 * body, stepping its physics until a contact appears. Because the scratch vectors are static and
 * shared, calls to computeImpact and resolveUnitPair must not interleave.
 */
public final class CollisionSolver {
    public CollisionManager collisions;
    /**
     * These are static, so every solver shares them: computeImpact overwrites scratchA, and
     * resolveUnitPair fills scratchB and scratchC.
     */
    private static Vector3 scratchA;
    private static Vector3 scratchB;
    private static Vector3 scratchC;

    public CollisionSolver() {
        this.collisions = new CollisionManager();
    }

    public final void reset() {
        this.collisions.updateMasks();
    }

    private static VehicleBody getUnit(int index) {
        return GameScreen2.scene.getBody(index);
    }

    private static int getFirstUnitIndex() {
        return 0;
    }

    private static int getUnitCount() {
        return FrameManager.getFrameCount();
    }

    /**
     * Drops the fractional bits of each coordinate difference before squaring. It returns the
     * squared distance when the spheres touch or overlap, and -1 otherwise. For example, offsets
     * 3, 4, 0 with radii 2 and 3 give 25 against 25, so the result is 25.
     */
    public static int getCollisionDistance(Sphere first, Sphere second) {
        int dx = (int) (first.position.x - second.position.x >> 16);
        int dy = (int) (first.position.y - second.position.y >> 16);
        int dz = (int) (first.position.z - second.position.z >> 16);

        int distSq = dx * dx + dy * dy + dz * dz;

        int sumRadius = first.radius + second.radius;

        if (distSq <= sumRadius * sumRadius) {
            return distSq;
        }

        return -1;
    }

    /**
     * Returns the earliest time found, or 65536L when nothing hit, and sets res[0] to whether any
     * hit lowered it. timeStart is the limit for the pair tests, while timeEnd reaches only the
     * environment sweep.
     */
    public final long findEarliestCollision(long timeStart, long timeEnd, boolean[] res, int mode) {
        boolean hasHit = false;
        long bestTime = 65536L;

        int i = getFirstUnitIndex();
        int count = getUnitCount();

        // Clearing first keeps contacts from an earlier call out of this call's registrations.
        for (int k = i; k != count; k++) {
            getUnit(k).resetRegistered();
        }

        for (; i != count; i++) {
            VehicleBody currentUnit = getUnit(i);

            // Starting at i + 1 tests each pair once, and pairs where both bodies are grounded are
            // skipped.
            int j = i + 1;

            if (currentUnit.isAlive() && currentUnit.isPhase(0)) {
                for (; j != count; j++) {
                    VehicleBody otherUnit = getUnit(j);
                    if (!otherUnit.isPhase(0)) {
                        continue;
                    }
                    if (!otherUnit.isAlive()) {
                        continue;
                    }
                    if (currentUnit.isOnGround() && otherUnit.isOnGround()) {
                        continue;
                    }
                    long t = resolveUnitPair(currentUnit, otherUnit, timeStart);
                    if (t != 65536L) {
                        currentUnit.progress.reset();

                        if (t <= bestTime) {
                            bestTime = t;
                            hasHit = true;
                        }
                    }
                }
            }

            // Runs for any airborne phase-0 body, whether alive or not. Only a strictly earlier
            // time wins, and a win clears that body's slots 0 and 1.
            if (!currentUnit.isOnGround() && currentUnit.isPhase(0)) {
                long t = this.collisions.sweepCollision(currentUnit, timeStart, timeEnd, mode);
                if (t == 65536L) {
                    continue;
                }

                if (t < bestTime) {
                    hasHit = true;
                    currentUnit.getSlot(0).clear();
                    currentUnit.getSlot(1).clear();
                    bestTime = t;
                }
            }
        }

        res[0] = hasHit;
        return bestTime;
    }

    /**
     * Tests the pair, then either registers the new contact on one body or merges it with a slot
     * already held, and returns the resulting time (65536L when computeImpact finds nothing).
     * unitB's slot 0 is consulted only when unitA's is empty. Take an existing slot at 1000: a new
     * 1030 differs by -30 and snaps to 1000. A new 1100 differs by -100, so the existing slot is
     * returned and nothing is registered. A new 900 differs by 100 and stays separate.
     */
    private long resolveUnitPair(VehicleBody unitA, VehicleBody unitB, long timeLimit) {
        Contact temp = new Contact();
        Contact firstSlot = unitA.getSlot(0);
        Contact secondSlot = unitB.getSlot(0);
        unitA.fillPosition(scratchB);
        unitB.fillPosition(scratchC);
        boolean collided = this.computeImpact(unitA.getTrailState(), scratchB, unitB.getTrailState(), scratchC, temp.impact, timeLimit, true);
        long timeDiff = firstSlot.impact.time - temp.impact.time;
        long secondTimeDiff = secondSlot.impact.time - temp.impact.time;

        if (collided) {
            boolean canOverwrite = false;
            temp.other = unitB;
            if (firstSlot.other != null) {
                if (timeDiff < 50L) {
                    if (Math.abs(timeDiff) <= 50L) {
                        temp.impact.time = firstSlot.impact.time;
                    } else {
                        canOverwrite = true;
                        temp = firstSlot;
                    }
                }
            } else if (secondSlot.other != null && secondTimeDiff < 50L) {
                if (Math.abs(secondTimeDiff) <= 50L) {
                    temp.impact.time = secondSlot.impact.time;
                } else {
                    canOverwrite = true;
                    temp = secondSlot;
                }
            }

            if (!canOverwrite) {
                // When a grounded unitA hits an airborne unitB, the contact is stored on unitB and
                // points at unitA; in every other case unitA stores it.
                if (!unitB.isOnGround() && unitA.isOnGround()) {
                    temp.other = unitA;

                    // A contact more than 50 earlier than the body's first one discards its
                    // registrations. For example, slot 0 at 1000 and a new 900 give 950 > 900,
                    // which triggers a reset. Registration itself happens only while
                    // registeredCount is below 2.
                    if (unitB.registeredCount != 0 && unitB.getSlot(0).impact.time - 50L > temp.impact.time) {
                        unitB.resetRegistered();
                    }

                    if (unitB.registeredCount < 2) {
                        unitB.registerSlot(temp);
                    }
                } else {
                    if (unitA.registeredCount != 0 && unitA.getSlot(0).impact.time - 50L > temp.impact.time) {
                        unitA.resetRegistered();
                    }

                    if (unitA.registeredCount < 2) {
                        unitA.registerSlot(temp);
                    }
                }
            }
        }

        return temp.impact.time;
    }

    /**
     * Projects the relative position posA - posB onto the direction of velB - velA, where a
     * positive projection means the bodies are closing. A hit needs the squared perpendicular
     * distance below 419430400L and the first contact within the relative travel. With detailed
     * false, only the yes-or-no answer is produced and out.time stays 65536L even on a hit.
     */
    public final boolean computeImpact(Sphere ctxA, Vector3 velA, Sphere ctxB, Vector3 velB, Impact out, long timeLimit, boolean detailed) {
        out.time = 65536L;

        Vector3.subInto(ctxA.position, ctxB.position, CollisionSolver.scratchA);
        long relX = CollisionSolver.scratchA.x;
        long relY = CollisionSolver.scratchA.y;
        long relZ = CollisionSolver.scratchA.z;

        long relDistSq = CollisionSolver.scratchA.length();

        long threshold = relDistSq - 5242880L;

        Vector3.subInto(velB, velA, CollisionSolver.scratchA);
        long relVel = CollisionSolver.scratchA.length();

        if (relVel < threshold) {
            return false;
        }

        CollisionSolver.scratchA.normalize();
        long normX = CollisionSolver.scratchA.x;
        long normY = CollisionSolver.scratchA.y;
        long normZ = CollisionSolver.scratchA.z;

        long proj = Vector3.dot(normX, normY, normZ, relX, relY, relZ);
        if (proj <= 0L) {
            return false;
        }
        // Shifting each square right by 16 keeps it in the same scale, so the difference is the
        // squared perpendicular distance by Pythagoras.
        long distSquared = relDistSq * relDistSq >> 16;
        long projSquared = proj * proj >> 16;

        long limit = 419430400L;
        long diff = distSquared - projSquared;
        if (diff >= limit) {
            return false;
        }
        long remainder = 419430400L - diff;

        if (remainder < 0L) {
            return false;
        }

        // This is the distance along the closing line to the first contact: the projection minus
        // the half-chord.
        long dist = proj - Fixed.sqrt(remainder);
        if (relVel < dist) {
            return false;
        } else {
            if (detailed) {
                // Scales timeLimit by the share of the relative travel used, so dist equal to half
                // of relVel gives timeLimit / 2.
                out.time = dist * timeLimit / relVel;
                out.offset[0] = normX * dist;
                out.offset[1] = normY * dist;
                out.offset[2] = normZ * dist;
                long squareX = relX * relX >> 16;
                long squareY = relY * relY >> 16;
                long squareZ = relZ * relZ >> 16;
                long length = Fixed.sqrt(squareX + squareY + squareZ);
                // A zero length yields the +X unit normal instead of a division by zero.
                if (length != 0L) {
                    out.normal[0] = (relX << 16) / length;
                    out.normal[1] = (relY << 16) / length;
                    out.normal[2] = (relZ << 16) / length;
                } else {
                    out.normal[0] = 65536L;
                    out.normal[1] = 0L;
                    out.normal[2] = 0L;
                }

                if (out.time <= 0L) {
                    out.time = 1L;
                }
            }

            return true;
        }
    }

    /**
     * Runs the same test against a stationary ctxB, using velA alone and new vectors rather than
     * the scratch fields. The early checks compare squared lengths, while the time divides by the
     * actual length of velA. Zero speed is rejected before any division.
     */
    public static boolean computeStaticImpact(Sphere ctxA, Vector3 velA, Sphere ctxB, Impact out, long timeLimit) {
        out.time = 65536L;

        Vector3 posRel = Vector3.sub(ctxA.position, ctxB.position);
        long distSq = posRel.lengthSquared();

        long threshold = distSq - 419430400L;

        Vector3 velCopy = new Vector3(velA);
        long speed = velCopy.lengthSquared();

        if (speed == 0L) {
            return false;
        }

        if (threshold >= 0L && speed < threshold) {
            return false;
        }

        Vector3 dir = new Vector3(velCopy);
        dir.normalize();

        long proj = Vector3.dot(dir, posRel);
        if (proj <= 0L) {
            return false;
        }

        long projSq = proj * proj >> 16;
        long diff = distSq - projSq;

        long threshold2 = 419430400L;
        if (diff >= threshold2) {
            return false;
        }

        long remainder = 419430400L - diff;
        if (remainder <= 0L) {
            return false;
        }

        long speedReq = proj - Fixed.sqrt(remainder);
        if (speed < speedReq) {
            return false;
        }

        out.time = speedReq * timeLimit / velCopy.length();

        out.offset[0] = dir.x * speedReq;
        out.offset[1] = dir.y * speedReq;
        out.offset[2] = dir.z * speedReq;

        long posX = posRel.x;
        long posY = posRel.y;
        long posZ = posRel.z;
        long squareX = posX * posX >> 16;
        long squareY = posY * posY >> 16;
        long squareZ = posZ * posZ >> 16;
        long length = Fixed.sqrt(squareX + squareY + squareZ);

        if (length != 0L) {
            out.normal[0] = (posRel.x << 16) / length;
            out.normal[1] = (posRel.y << 16) / length;
            out.normal[2] = (posRel.z << 16) / length;
        } else {
            out.normal[0] = 65536L;
            out.normal[1] = 0L;
            out.normal[2] = 0L;
        }

        if (out.time <= 0L) {
            out.time = 1L;
        }

        return true;
    }

    /**
     * Steps one body until a step finds a contact, the body dies, or maxSteps reaches zero. Each
     * step tests every other living body and the environment, then calls stepPhysics with the best
     * time (65536L if none) and swaps states. A negative maxSteps never reaches zero, so only a
     * hit or death stops the loop.
     */
    public final long sweepUnit(VehicleBody unit, int maxSteps) {
        long bestTime = 65536L;

        int count = getUnitCount();

        for (; bestTime == 65536L && maxSteps != 0 && unit.isAlive(); maxSteps--) {
            for (int i = 0; i < count; i++) {
                if (i == unit.seed) {
                    continue;
                }

                VehicleBody other = GameScreen2.scene.getBody(i);
                if (!other.isAlive()) {
                    continue;
                }

                // Registered contacts are not cleared first here, so they build up across steps
                // until registeredCount reaches 2.
                long t = resolveUnitPair(unit, other, 65536L);
                if (t < bestTime) {
                    bestTime = t;
                }
            }

            long segResult = this.collisions.sweepCollision(unit, 65536L, 0L, 0);
            if (segResult != 65536L && segResult < bestTime) {
                bestTime = segResult;
            }

            unit.stepPhysics(bestTime);
            unit.swapStates();
        }

        return bestTime;
    }

    static {
        scratchA = new Vector3();
        scratchB = new Vector3();
        scratchC = new Vector3();
    }
}
