/**
 * Simulates one rolling ball in 16.16 fixed point using two Body buffers: stepPhysics reads the
 * state at activeIndex and writes the next values into the state at otherIndex, and swapStates
 * then makes the written state current. settleOrStep clears the current accumulators, then either
 * stops the ball with resetAll when it is slow and flat, or runs integrate, which pushes against
 * slip at the lowest point and clamps against the ground. handleInput resolves whichever event
 * matches a given time: a pending finish, a surface contact held in progress, or a contact with
 * other balls registered in slots. Before solving a contact it records a six-int packet on the
 * current turn. start launches the ball toward a target. validateSnapshot and restoreSnapshot
 * write and read the index pair, both states and the phase flags in the same order.
 */
public final class VehicleBody extends Entity {

    // Fixed-point (16.16) constants.
    public static long zero;
    public static long unit;
    public static long doubleUnit;
    /**
     * Index of the Body read as the current state. swapStates exchanges it with otherIndex,
     * keeping the two distinct, and readIndices takes both from a snapshot.
     */
    public int activeIndex;
    public int otherIndex;
    /**
     * Two Body buffers. The no-argument constructor leaves both entries null, and only the seed
     * constructor fills them.
     */
    public Body[] states;
    /**
     * 2^32 / 10747 = 399643, about 6.1, the 16.16 reciprocal of 10747. integrate scales values by
     * 10747 before addVelocity, and stepPhysics multiplies velocityAccum by this factor, so the
     * two scales cancel to within rounding.
     */
    public static final long scaleFactor;
    /**
     * Diagonal matrices built by initMatrices. The diagonal of inverseMatrix is roughly the
     * reciprocal of the diagonal of worldMatrix. Contact solving and the rebuild of collider use
     * inverseMatrix.
     */
    public Matrix3 worldMatrix;
    public Matrix3 inverseMatrix;
    /**
     * Set by integrate once spin speed and linear speed agree, and cleared only by resetAll. While
     * it is true, integrate derives rotationRow from velocity instead of adding torque.
     */
    public boolean settled;
    /**
     * When true, the next clampGround that snaps the ball to the ground also zeroes its spin and
     * clears this flag.
     */
    public boolean resetPending;
    /**
     * Number of filled entries in slots, from 0 to 2. registerSlot writes at this index, so a
     * third registration without a reset throws ArrayIndexOutOfBoundsException.
     */
    public int registeredCount;
    /**
     * 0 after initialize, 1 after start, 2 after stop. Snapshots store it as a byte.
     */
    public int phase;
    /**
     * Index of this ball's Segment in GameScreen2.assets.entries. It is also the name string and
     * the slot that start selects, and deserialize copies it into super.y.
     */
    public int seed;
    public int colorIndex;
    /**
     * Child index in the palette tree from which deserialize derives colorIndex. It starts equal
     * to seed.
     */
    public int colorKey;
    public boolean alive;
    public boolean active;
    public boolean ready;
    // the rule a ball carries (RuleNode.evaluateTargets); none when null
    public RuleNode node;
    /**
     * A single sphere that getTrailState refreshes and returns on each call, and that
     * compareProgress reads back.
     */
    private Sphere trailState;
    /**
     * Contacts with other balls; the solvers reach the partner ball through slots[i].other.
     */
    private Contact[] slots;
    /**
     * progress carries a surface contact (normal, time in value, source entity) for
     * solveSingleContact. pending carries a finishing event; in finishRun, mode 3 of that event
     * leaves a small residual velocity.
     */
    public ItemHolder progress;
    public ItemHolder pending;
    private long startTime;
    private boolean paused;
    /**
     * Copy of the other state's sweep, taken when pausing begins.
     */
    private Quaternion rotation;
    /**
     * The value of ready at the moment pausing began; isSettledState returns it while paused.
     */
    private boolean pausedReady;
    private static final Vector3 upVector;
    private static final Vector3 scaledUp;
    private static final Vector3 lowerBound;
    /**
     * Shared scratch vectors written by integrate, solveSingleContact and stepPhysics. stepPhysics
     * replaces scratchB with new objects, so it need not be the instance the constructor made.
     */
    private Vector3 scratchA;
    private Vector3 scratchB;
    /**
     * Working arrays for stepPhysics, all six allocated together on its first call. Despite their
     * names, they hold the inputs and results of one step.
     */
    public long[] prevPosition;
    public long[] prevVelocity;
    public long[] gravityTerm;
    public long[] nextPosition;
    public long[] torque;
    public long[] correction;

    /**
     * Leaves the entries of states and slots null, so the state accessors and stepPhysics throw
     * NullPointerException on such an instance.
     */
    public VehicleBody() {
        otherIndex = 1;
        states = new Body[2];
        trailState = new Sphere();
        slots = new Contact[2];
        progress = new ItemHolder();
        pending = new ItemHolder();
        rotation = new Quaternion();
        scratchA = new Vector3();
        scratchB = new Vector3();
        prevPosition = null;
        prevVelocity = null;
        gravityTerm = null;
        nextPosition = null;
        torque = null;
        correction = null;
    }

    /**
     * Starts in phase 0 with colorKey equal to seed, and fills both Body buffers and both Contact
     * slots. The matrices stay null until initialize runs initMatrices.
     */
    public VehicleBody(final int seed) {
        otherIndex = 1;
        states = new Body[2];
        trailState = new Sphere();
        slots = new Contact[2];
        progress = new ItemHolder();
        pending = new ItemHolder();
        rotation = new Quaternion();
        scratchA = new Vector3();
        scratchB = new Vector3();
        prevPosition = null;
        prevVelocity = null;
        gravityTerm = null;
        nextPosition = null;
        torque = null;
        correction = null;
        phase = 0;
        this.seed = seed;
        colorKey = seed;
        for (int i = 0; i < 2; ++i) {
            states[i] = new Body();
        }
        for (int i = 0; i < 2; ++i) {
            slots[i] = new Contact();
        }
        trailState.radius = 40;
    }

    public final Body currentState() {
        return states[activeIndex];
    }

    /**
     * Copies the current prevPosition into vec; stepPhysics adds this vector to position, so it
     * serves as velocity.
     */
    public final void fillPosition(final Vector3 vec) {
        vec.x = states[activeIndex].prevPosition[0];
        vec.y = states[activeIndex].prevPosition[1];
        vec.z = states[activeIndex].prevPosition[2];
    }

    public final Body otherState() {
        return states[otherIndex];
    }

    // Cross product of the state's rotation row with the given offset.
    private static Vector3 relativeVector(final Body body, final Vector3 offset) {
        // Treating rotationRow as angular velocity, the result is the velocity the spin adds at
        // the given offset. Callers add it to prevPosition to get the velocity of a point on the
        // ball.
        final Vector3 angular = new Vector3(body.rotationRow[0], body.rotationRow[1], body.rotationRow[2], 0);
        return Vector3.cross(angular, offset);
    }

    /**
     * After stepPhysics, this makes the state it wrote current and turns the old state into the
     * target of the next step.
     */
    public final void swapStates() {
        final int activeIndex = this.activeIndex;
        this.activeIndex = this.otherIndex;
        this.otherIndex = activeIndex;
    }

    private void initMatrices() {
        // (2.0 << 16) / 5.0 gives 26214 (0.4). Multiplying by 17195200 and shifting back gives v1
        // = 6877975, about 104.95. v2 = 2^32 / v1 = 624, about 0.0095, its reciprocal.
        final long v1 = (VehicleBody.doubleUnit << 16) / 327680L * 17195200L >> 16;
        final long v2 = (VehicleBody.unit << 16) / v1;
        this.worldMatrix = new Matrix3(v1, VehicleBody.zero, VehicleBody.zero, VehicleBody.zero, v1, VehicleBody.zero, VehicleBody.zero, VehicleBody.zero, v1);
        this.inverseMatrix = new Matrix3(v2, VehicleBody.zero, VehicleBody.zero, VehicleBody.zero, v2, VehicleBody.zero, VehicleBody.zero, VehicleBody.zero, v2);
    }

    /**
     * b is passed on to integrate and clampGround, where true suppresses the landing sound.
     */
    public final void settleOrStep(final boolean b) {
        final Body state;
        (state = this.currentState()).velocityAccum[0] = 0L;
        state.velocityAccum[1] = 0L;
        state.velocityAccum[2] = 0L;
        state.forceAccum[0] = 0L;
        state.forceAccum[1] = 0L;
        state.forceAccum[2] = 0L;
        final long timestamp = state.timestamp;
        // v0 is the magnitude of rotationRow: each square is shifted back to 16.16 before summing,
        // then Fixed.sqrt is taken.
        final long v0 = Fixed.sqrt((state.rotationRow[0] * state.rotationRow[0] >> 16) + (state.rotationRow[1] * state.rotationRow[1] >> 16) + (state.rotationRow[2] * state.rotationRow[2] >> 16));
        // The ball is stopped when four conditions hold: speed (timestamp holds the length of
        // prevPosition) is at most 2.0, vertical velocity is exactly 0, spin is at most 25735
        // (about 0.39), and flags is 0. For example, speed 1.5 with spin 0.2 on the ground resets
        // instead of integrating.
        if (timestamp <= 131072L && state.prevPosition[1] == 0L && v0 <= 25735L && state.flags == 0) {
            this.resetAll();
            return;
        }
        this.integrate(b);
    }

    private void integrate(final boolean b) {
        final Body currentState = this.currentState();
        // Spin velocity at the point 40.0 below the centre. v1 adds the linear velocity to give
        // the velocity of that contact point.
        final Vector3 relativeVector = relativeVector(currentState, VehicleBody.lowerBound);
        final Vector3 v1 = Vector3.add(new Vector3(currentState.prevPosition[0], currentState.prevPosition[1], currentState.prevPosition[2], 0), relativeVector);
        final long v2 = currentState.timestamp;
        final long length = relativeVector.length();
        long n;
        // n is |spin speed at the contact − linear speed|. Within 679440 (about 10.37) the ball
        // counts as rolling, and settled is never cleared here.
        if ((n = length - v2) < VehicleBody.zero) {
            n = -n;
        }
        if (n >= VehicleBody.zero && n <= 679440L) {
            this.settled = true;
        }
        if (!this.settled) {
            // (up × v1) × up keeps the part of v1 perpendicular to upVector. After normalize it is
            // the slip direction, and the negative scale pushes velocity against it.
            Vector3.cross(Vector3.cross(VehicleBody.upVector, v1), VehicleBody.upVector, this.scratchA);
            this.scratchA.normalize();
            // −642252 × 22937 >> 16 comes to −224783 (about −3.43), which is then scaled by 10747
            // (0.164) to match scaleFactor in stepPhysics.
            currentState.addVelocity(this.scratchA.scale(-642252L * 22937L >> 16).scale(10747L));
            // 73656631296 / 5242880 = 14048, about 0.214: the weight of the torque built from the
            // slip direction.
            final long n2 = 73656631296L / (VehicleBody.doubleUnit * 2621440L >> 16);
            final Vector3 vec3 = this.scratchA.scale(n2);
            final Vector3 crossed = Vector3.cross(VehicleBody.upVector, vec3);
            // up × slip is an axis perpendicular to upVector. worldMatrix, whose diagonal is about
            // 104.95, scales it before addForce.
            currentState.addForce(Matrix3.transformRowVector(crossed, this.worldMatrix));
        }
        else {
            // Rolling branch. The slip direction now comes from prevPosition alone, and the
            // velocity change uses 4587, one fifth of the 22937 used when sliding.
            Vector3.cross(Vector3.cross(VehicleBody.upVector, new Vector3(currentState.prevPosition[0], currentState.prevPosition[1], currentState.prevPosition[2], 0)), VehicleBody.upVector, this.scratchA);
            this.scratchA.normalize();
            final Vector3 scale = this.scratchA.scale(-642252L * 4587L >> 16);
            final Vector3 scale2 = scale.scale(10747L);
            currentState.addVelocity(scale2);
            Vector3 next = new Vector3(currentState.prevPosition[0], currentState.prevPosition[1], currentState.prevPosition[2], 0);
            // Multiplying by scaleFactor undoes the 10747 factor, so next is the velocity
            // predicted after this change. Setting its length to 40.0 and crossing upVector with
            // it gives the matching rotationRow. Spin therefore follows motion, and forceAccum is
            // cleared so stepPhysics adds no torque.
            next = Vector3.add(next, scale2.scale(VehicleBody.scaleFactor));
            next.setLength(2621440L);
            Vector3.cross(VehicleBody.upVector, next, this.scratchB);
            currentState.rotationRow[0] = this.scratchB.x;
            currentState.rotationRow[1] = this.scratchB.y;
            currentState.rotationRow[2] = this.scratchB.z;
            currentState.forceAccum[0] = 0L;
            currentState.forceAccum[1] = 0L;
            currentState.forceAccum[2] = 0L;
        }
        // While flags is 1, which start sets on launch, ground handling is skipped.
        if (currentState.flags != 1) {
            this.clampGround(b);
        }
    }

    private void clampGround(final boolean b) {
        final Body currentState = this.currentState();
        final Body otherState = this.otherState();
        // Runs when adding prevPosition to position would leave y below 0.
        if (Vector3.add(currentState.position(), currentState.prevPosition()).y < 0L) {
            final Vector3 vec3 = relativeVector(currentState, VehicleBody.scaledUp);
            // v1 is the component along upVector of the velocity at the point scaledUp, spin
            // included.
            final long v1 = Vector3.dot(Vector3.add(currentState.prevPosition(), vec3), VehicleBody.upVector);
            // −(unit + 6553) is about −1.1. The product is shifted back to 16.16 by >>16, then
            // divided by scaleFactor using the (x << 16) / d fixed-point form; the next line
            // multiplies by scaleFactor again.
            final long n = (-(VehicleBody.unit + 6553L) * v1 >> 16 << 16) / VehicleBody.scaleFactor;
            final Vector3 vec4 = VehicleBody.upVector.scale(n);
            final Vector3 add = Vector3.add(currentState.prevPosition(), vec4.scale(VehicleBody.scaleFactor));
            // A rebound whose vertical velocity is at or below 642252 is flattened to 0, so small
            // bounces end on the ground.
            if (642252L >= add.y) {
                add.y = 0L;
            }
            currentState.setPrevPosition(add);
            currentState.timestamp = add.length();
            // The same push, applied at scaledUp, changes lastForce through collider, and the
            // total is then scaled by 6553 (about 0.1).
            final Vector3 vec5 = Vector3.cross(VehicleBody.scaledUp, VehicleBody.upVector.scale(n));
            currentState.setLastForce(Vector3.add(currentState.getLastForce(), Matrix3.transformRowVector(vec5, currentState.collider)));
            final Vector3 scale = currentState.getLastForce().scale(6553L);
            currentState.setLastForce(scale);
        }
        final long v = currentState.prevPosition[1];
        final long absV = v < VehicleBody.zero ? -v : v;
        // A vertical velocity within 10.0 of zero snaps the ball onto y = 0 and clears flags.
        if (absV >= VehicleBody.zero && absV < 655360L) {
            currentState.flags = 0;
            currentState.position[1] = 0L;
            currentState.prevPosition[1] = 0L;
            if (this.resetPending) {
                this.resetPending = false;
                currentState.rotationRow[0] = 0L;
                currentState.rotationRow[1] = 0L;
                currentState.rotationRow[2] = 0L;
                // true suppresses the sound.
                if (!b) {
                    SoundPlayer.getInstance().playFinal();
                }
            }
        }
    }

    /**
     * Called first in stepPhysics. While both height and vertical velocity are non-zero, the ball
     * is marked with flags 2 and its vertical velocity loses n × 642252 >> 16; with n = 65536
     * (1.0) that is 642252. A ball at exactly y = 0 is untouched. Always returns 1.
     */
    private static int damp(final Body body, final long n) {
        if (body.position[1] != 0L && body.prevPosition[1] != 0L) {
            body.flags = 2;
            final long[] prevPosition = body.prevPosition;
            prevPosition[1] -= n * 642252L >> 16;
        }
        return 1;
    }

    /**
     * The array helpers work on three-element 16.16 vectors and always return 1. Each component is
     * read before it is written, so the destination may be the same array as a source.
     */
    private static int copyVector(final long[] array, final long[] array2) {
        array[0] = array2[0];
        array[1] = array2[1];
        array[2] = array2[2];
        return 1;
    }

    private static int scaleVector(final long[] array, final long[] array2, final long n) {
        array[0] = array2[0] * n >> 16;
        array[1] = array2[1] * n >> 16;
        array[2] = array2[2] * n >> 16;
        return 1;
    }

    private static int addScaledVector(final long[] array, final long[] array2, final long[] array3, final long n) {
        array[0] = array2[0] + (array3[0] * n >> 16);
        array[1] = array2[1] + (array3[1] * n >> 16);
        array[2] = array2[2] + (array3[2] * n >> 16);
        return 1;
    }

    private static int addVector(final long[] array, final long[] array2, final Vector3 vec3) {
        array[0] = array2[0] + vec3.x;
        array[1] = array2[1] + vec3.y;
        array[2] = array2[2] + vec3.z;
        return 1;
    }

    private static int setVector(final long[] array, final Vector3 vec3) {
        array[0] = vec3.x;
        array[1] = vec3.y;
        array[2] = vec3.z;
        return 1;
    }

    private static long vectorLength(final long[] array) {
        return Fixed.sqrt((array[0] * array[0] >> 16) + (array[1] * array[1] >> 16) + (array[2] * array[2] >> 16));
    }

    private static Vector3 scaledVector(final long[] array, final long n) {
        return new Vector3(array[0] * n >> 16, array[1] * n >> 16, array[2] * n >> 16, 0);
    }

    /**
     * Sweep rotation for the distance travelled. n2 (speed) times n (step) carries 32 fractional
     * bits; >>32 keeps the whole part, <<10 multiplies by 1024, and the angle is that × 113 /
     * 14200. For example, speed 10.0 with n = 1.0 gives 10 → 10240 → 81. The axis (−vz, 0, vx) is
     * floored to whole units, and zero speed yields an identity Quaternion.
     */
    private static Quaternion rotationFromVelocity(final long[] array, final long n, final long n2) {
        if (n2 != VehicleBody.zero) {
            final int n3 = (int)(n2 * n >> 32) << 10;
            return Quaternion.fromAxisAngle(new Vector3(-(array[2] >> 16), 0L, array[0] >> 16, 0), n3 * 113 / 14200);
        }
        return new Quaternion();
    }

    /**
     * Advances one step of length n. It reads only currentState and writes otherState, so
     * swapStates must follow for the result to become current. Position uses the old velocity,
     * while velocity gains velocityAccum × scaleFactor × n. Always returns 1.
     */
    public final int stepPhysics(final long n) {
        final Body currentState = this.currentState();
        final Body otherState = this.otherState();
        damp(currentState, n);
        // Half step, used for the orientation update.
        final long n2 = n >> 1;
        if (this.prevPosition == null) {
            this.prevPosition = new long[3];
            this.prevVelocity = new long[3];
            this.gravityTerm = new long[3];
            this.nextPosition = new long[3];
            this.torque = new long[3];
            this.correction = new long[3];
        }
        copyVector(this.prevPosition, currentState.prevPosition);
        copyVector(this.prevVelocity, currentState.rotationRow);
        // This is the velocity change per unit step. It is also kept as otherState.torque.
        scaleVector(this.gravityTerm, currentState.velocityAccum, scaleFactor);
        addScaledVector(this.nextPosition, this.prevPosition, this.gravityTerm, n);
        copyVector(otherState.torque, this.gravityTerm);
        copyVector(otherState.prevPosition, this.nextPosition);
        otherState.timestamp = vectorLength(this.nextPosition);
        // Position advances with the copy of the velocity from before this step's change.
        addScaledVector(otherState.position, currentState.position, this.prevPosition, n);
        final Vector3 scaledVector = scaledVector(this.prevVelocity, n2);
        // Angle for fromAxisAngle: (|ω·n/2| << 26) / 205887 >> 16. A half-step spin of length 1.0
        // gives 2^42 / 205887 >> 16 = 325.
        final int n3 = (int)((scaledVector.length() << 26) / 205887L >> 16);
        final Quaternion fromAxisAngle = Quaternion.fromAxisAngle(scaledVector, n3);
        // Orientation composes the half-step spin rotation. Sweep accumulates rolling from
        // velocity and is renormalized each step to limit drift from fixed-point products.
        otherState.orientation = currentState.orientation.multiply(fromAxisAngle);
        final Quaternion fromVelocity = rotationFromVelocity(this.prevPosition, n, currentState.timestamp);
        otherState.sweep = currentState.sweep.multiply(fromVelocity);
        otherState.sweep.normalize();
        // collider = R · inverseMatrix · Rᵀ for the new orientation R. Because inverseMatrix is a
        // multiple of the identity, the result stays close to inverseMatrix up to rounding.
        Matrix3 v1 = new Matrix3(otherState.orientation.toMatrix());
        final Matrix3 transpose = v1.transposed();
        v1.multiplyInPlace(this.inverseMatrix);
        v1 = Matrix3.multiply(v1, transpose);
        otherState.collider = v1;
        // forceAccum × n is stored as lastTorque, transformed by collider, and added to the old
        // rotationRow. impulse receives that new spin rotated by the new orientation.
        scaleVector(this.torque, currentState.forceAccum, n);
        copyVector(otherState.lastTorque, this.torque);
        this.scratchB = Matrix3.transformPoint(otherState.collider, new Vector3(this.torque[0], this.torque[1], this.torque[2], 0));
        addVector(this.correction, this.prevVelocity, this.scratchB);
        copyVector(otherState.rotationRow, this.correction);
        this.scratchB = otherState.orientation.rotate(new Vector3(this.correction[0], this.correction[1], this.correction[2], 0));
        setVector(otherState.impulse, this.scratchB);
        return 1;
    }

    /**
     * Zeroes every vector, flag and timestamp of both states and restores identity orientation;
     * position and sweep are left as they are. Also clears settled.
     */
    public final void resetAll() {
        final Body otherState = this.otherState();
        final Body currentState = this.currentState();
        currentState.velocityAccum[0] = 0L;
        currentState.velocityAccum[1] = 0L;
        currentState.velocityAccum[2] = 0L;
        otherState.velocityAccum[0] = 0L;
        otherState.velocityAccum[1] = 0L;
        otherState.velocityAccum[2] = 0L;
        otherState.prevPosition[0] = 0L;
        otherState.prevPosition[1] = 0L;
        otherState.prevPosition[2] = 0L;
        currentState.prevPosition[0] = 0L;
        currentState.prevPosition[1] = 0L;
        currentState.prevPosition[2] = 0L;
        currentState.forceAccum[0] = 0L;
        currentState.forceAccum[1] = 0L;
        currentState.forceAccum[2] = 0L;
        otherState.forceAccum[0] = 0L;
        otherState.forceAccum[1] = 0L;
        otherState.forceAccum[2] = 0L;
        currentState.rotationRow[0] = 0L;
        currentState.rotationRow[1] = 0L;
        currentState.rotationRow[2] = 0L;
        otherState.rotationRow[0] = 0L;
        otherState.rotationRow[1] = 0L;
        otherState.rotationRow[2] = 0L;
        currentState.impulse[0] = 0L;
        currentState.impulse[1] = 0L;
        currentState.impulse[2] = 0L;
        otherState.impulse[0] = 0L;
        otherState.impulse[1] = 0L;
        otherState.impulse[2] = 0L;
        currentState.flags = 0;
        otherState.flags = 0;
        currentState.timestamp = VehicleBody.zero;
        otherState.timestamp = VehicleBody.zero;
        currentState.torque[0] = 0L;
        currentState.torque[1] = 0L;
        currentState.torque[2] = 0L;
        currentState.lastTorque[0] = 0L;
        currentState.lastTorque[1] = 0L;
        currentState.lastTorque[2] = 0L;
        currentState.pivot[0] = 0L;
        currentState.pivot[1] = 0L;
        currentState.pivot[2] = 0L;
        currentState.orientation.setIdentity();
        otherState.torque[0] = 0L;
        otherState.torque[1] = 0L;
        otherState.torque[2] = 0L;
        otherState.lastTorque[0] = 0L;
        otherState.lastTorque[1] = 0L;
        otherState.lastTorque[2] = 0L;
        otherState.pivot[0] = 0L;
        otherState.pivot[1] = 0L;
        otherState.pivot[2] = 0L;
        otherState.orientation.setIdentity();
        this.settled = false;
    }

    /**
     * Resets the orientation and sweep quaternions of both states; clearBodyForces below resets
     * only sweep.
     */
    public final void clearContacts() {
        this.currentState().orientation.setIdentity();
        this.currentState().sweep.setIdentity();
        this.otherState().orientation.setIdentity();
        this.otherState().sweep.setIdentity();
    }

    public final void clearBodyForces() {
        this.currentState().sweep.setIdentity();
        this.otherState().sweep.setIdentity();
    }

    public final boolean isAlive() {
        // start clears both flags and initialize sets both.
        return this.active && this.alive;
    }

    /**
     * Empties both slots and both holders, and restarts registration at 0.
     */
    private void resetStates() {
        for (int i = 0; i < 2; ++i) {
            this.slots[i].clear();
        }
        this.registeredCount = 0;
        this.progress.reset();
        this.pending.reset();
    }

    public final void resetRegistered() {
        this.registeredCount = 0;
    }

    /**
     * Applied to this ball and its partners after a contact is solved, so registration starts
     * over.
     */
    public final void markActive() {
        this.active = true;
        this.registeredCount = 0;
    }

    public final boolean isDead() {
        return !this.alive;
    }

    public final boolean isInactive() {
        // isOnGround tests whether the current prevPosition is the zero vector, which means a
        // still ball, not a height check.
        return !this.isOnGround();
    }

    /**
     * While paused, answers with the ready value captured by setPaused, so changes to ready during
     * the pause are not seen.
     */
    public final boolean isSettledState() {
        if (this.paused) {
            return this.pausedReady;
        }
        return this.ready;
    }

    public final boolean isOnGround() {
        return this.currentState().prevPosition().isZero();
    }

    public final void registerSlot(final Contact contact) {
        // Appends at registeredCount; only two slots exist.
        this.slots[this.registeredCount++] = contact;
    }

    public final Segment getSegment() {
        // seed must be a valid index into that list, and the entry there a Segment, or the call
        // throws.
        return (Segment) GameScreen2.assets.entries.elementAt(this.seed);
    }

    // the ball's number, as the tutorial banner names it
    public final String getName() {
        return String.valueOf(this.seed);
    }

    public final Contact getSlot(final int n) {
        return this.slots[n];
    }

    public final boolean isPhase(final int n) {
        return this.phase == n;
    }

    public final void setPaused(final boolean b) {
        // Captures sweep and ready only on the false-to-true change, so repeated setPaused(true)
        // keeps the first snapshot.
        if (b && !this.paused) {
            this.rotation.copyFrom(this.otherState().sweep);
            this.pausedReady = this.ready;
        }
        this.paused = b;
    }

    public final void refreshTrail() {
        // While paused, the Segment position is not updated.
        if (!this.paused) {
            this.updateTrailState();
        }
    }

    public final Sphere getTrailState() {
        this.trailState.position.x = this.states[this.activeIndex].position[0];
        this.trailState.position.y = this.states[this.activeIndex].position[1];
        this.trailState.position.z = this.states[this.activeIndex].position[2];
        return this.trailState;
    }

    /**
     * Launches the ball toward target at speed 20.0 (1310720). Both states get that velocity with
     * flags 1, and a packet of kind 2 goes to the current turn with startTime. n becomes the
     * packet's last field.
     */
    public final void start(final Vector3 target, final long startTime, final int n) {
        this.startTime = startTime;
        this.phase = 1;
        this.alive = false;
        this.active = false;
        final long n2 = 1310720L;
        final Vector3 direction;
        (direction = Vector3.sub(target, this.currentState().position())).normalize();
        direction.scaleInPlace(n2);
        // resetAll has to come before the velocity is set, because it zeroes prevPosition on both
        // states.
        this.resetAll();
        this.currentState().flags = 1;
        this.otherState().flags = 1;
        this.currentState().setPrevPosition(direction);
        this.otherState().setPrevPosition(direction);
        // No launch sound while paused, or when the top game-flow state has id 6.
        if (!this.paused && GameScreen2.gameFlow.peekTop().getStateId() != 6) {
            SoundPlayer.getInstance().playHighTrack();
        }
        final int[] array2;
        final int[] array = array2 = new int[6];
        final int super1 = super.x;
        final int super2 = super.y;
        final ItemHolder pending = this.pending;
        // Without a pending target, the packet carries 0, 0 as target coordinates.
        int noTarget = 1;
        final Entity target2 = pending.target;
        if (target2 != null) {
            noTarget = 0;
        }
        // Six ints: this entity's x and y, target x and y, kind 2 and n.
        Packets.write(array2, super1, super2, (noTarget != 0) ? 0 : target2.x, (noTarget != 0) ? 0 : target2.y, 2, n);
        GameScreen2.scene.getTurn().addRecord(array);
        GameScreen2.scene.getTurn().addEntry(this, this.startTime);
        GameScreen2.slots.get().select(this.seed);
    }

    /**
     * Stops all motion and enters phase 2 with ready cleared; position is kept.
     */
    public final void stop() {
        this.resetAll();
        this.phase = 2;
        this.ready = false;
    }

    /**
     * array[0] is a cursor into node n. Three position values are read, one value is skipped, then
     * colorKey is read, so the cursor advances by 5. colorKey picks a child of palette node 0,
     * whose values 1 to 3 form the RGB colour.
     */
    public final void deserialize(final int n, final int[] array) {
        final Vector3 vec3 = new Vector3();
        vec3.x = DataTree.read(n, array[0]++);
        vec3.y = DataTree.read(n, array[0]++);
        vec3.z = DataTree.read(n, array[0]++);
        ++array[0];
        this.colorKey = DataTree.read(n, array[0]++);
        final int palette;
        final int color;
        this.colorIndex = Style.rgb(DataTree.read(color = DataTree.child(palette = GameScreen2.music.getValue(0), this.colorKey), 1), DataTree.read(color, 2), DataTree.read(color, 3));
        this.currentState().setPosition(vec3);
        this.otherState().setPosition(vec3);
        this.ready = true;
        // These become the first two packet fields written for this ball.
        super.y = this.seed;
        super.x = 0;
        this.initialize();
    }

    /**
     * Builds the matrices, sets phase 0 with ready, alive and active true, and clears holders,
     * slots and pause. The Body states are not reset here.
     */
    public final void initialize() {
        this.initMatrices();
        this.phase = 0;
        this.ready = true;
        this.alive = true;
        this.active = true;
        this.pending.reset();
        this.progress.reset();
        this.resetStates();
        this.paused = false;
    }

    public final void park() {
        // Both states go to (−598.0, 0, 0); velocity is untouched.
        final Vector3 vec3 = new Vector3(-39190528L, VehicleBody.zero, 0L, 0);
        this.currentState().setPosition(vec3);
        this.otherState().setPosition(vec3);
    }

    /**
     * Resolves contact with slots[0].other and, when two are registered, with slots[1].other as
     * well. It reads the current states of all bodies, writes their other states, then clears the
     * slots and calls markActive on every ball involved.
     */
    private void solveContacts(final boolean b) {
        final Body currentState = this.currentState();
        final Body currentState2 = this.slots[0].other.currentState();
        final Body otherState = this.otherState();
        final Body otherState2 = this.slots[0].other.otherState();
        Body currentState3 = new Body();
        Body otherState3 = new Body();
        final Vector3 axis2 = new Vector3();
        Vector3 offset2 = new Vector3();
        new Vector3();
        final Object noProbe = null;
        final Vector3 otherPoint = new Vector3();
        final Vector3 selfPoint = new Vector3();
        long dot2 = 0L;
        // This ball's next position minus the partner's; once negated, it points from this ball
        // toward the partner.
        final Vector3 sub = Vector3.sub(otherState.position(), otherState2.position());
        // In frozen mode, a tracked probe whose owner has x 0 takes this ball's place in the axis,
        // and the probe is hidden.
        if (GameScreen2.config.isFrozen() && GameScreen2.slots.get().currentSlot().tracker != null && GameScreen2.slots.get().currentSlot().tracker.isTracking() && b) {
            final Probe probe;
            if ((probe = GameScreen2.slots.get().currentSlot().tracker.nextProbe()) != null && ((Entity)probe.owner).x == 0) {
                probe.visible = false;
                sub.x = probe.pos[0] - otherState2.position().x;
                sub.y = probe.pos[1] - otherState2.position().y;
                sub.z = probe.pos[2] - otherState2.position().z;
            }
        }
        sub.negate();
        // Contact offsets are 40.0 times the axis, toward and away from the partner. dot is the
        // relative velocity of those points along the axis, spin included.
        final Vector3 scale = sub.scale(2621440L);
        final Vector3 scale2 = sub.scale(-2621440L);
        final long dot = Vector3.dot(Vector3.sub(Vector3.add(currentState.prevPosition(), relativeVector(currentState, scale)), Vector3.add(currentState2.prevPosition(), relativeVector(currentState2, scale2))), sub);
        if (this.registeredCount > 1) {
            currentState3 = this.slots[1].other.currentState();
            otherState3 = this.slots[1].other.otherState();
            Vector3.subInto(otherState.position(), otherState3.position(), axis2);
            axis2.negate();
            final Vector3 scale3 = axis2.scale(2621440L);
            offset2 = axis2.scale(-2621440L);
            Vector3.addInto(currentState.prevPosition(), relativeVector(currentState, scale3), selfPoint);
            Vector3.addInto(currentState3.prevPosition(), relativeVector(currentState3, offset2), otherPoint);
            dot2 = Vector3.dot(Vector3.sub(selfPoint, otherPoint), axis2);
        }
        else {
            dot2 = VehicleBody.zero;
        }
        if (b && !this.paused) {
            if (GameController.isUnlocked()) {
                SoundPlayer.getInstance().playPendingOne();
            }
            else {
                SoundPlayer.getInstance().playDefault();
            }
        }
        // One magnitude n serves every contact. It is the sum dot + dot2 times −(unit + 64880),
        // about −1.99, divided by 2 × scaleFactor. Each body then moves by n × scaleFactor along
        // its axis, this ball forward and the partner back, so the pair's changes cancel.
        final long n = (-(VehicleBody.unit + 64880L) * (dot + dot2) >> 16 << 16) / (VehicleBody.scaleFactor + VehicleBody.scaleFactor);
        final Vector3 scale5 = sub.scale(n).scale(VehicleBody.scaleFactor);
        final Vector3 add = Vector3.add(currentState.prevPosition(), scale5);
        final Vector3 diff = Vector3.sub(currentState2.prevPosition(), scale5);
        otherState.setPrevPosition(add);
        otherState2.setPrevPosition(diff);
        otherState.timestamp = add.length();
        otherState2.timestamp = diff.length();
        if (this.registeredCount > 1) {
            final Vector3 scale6 = axis2.scale(n).scale(VehicleBody.scaleFactor);
            Vector3.addInto(currentState.prevPosition(), scale6, add);
            Vector3.subInto(currentState3.prevPosition(), scale6, diff);
            otherState.setPrevPosition(add);
            otherState3.setPrevPosition(diff);
            otherState.timestamp = add.length();
            otherState3.timestamp = diff.length();
        }
        // Spin response: offset × (axis · n) is transformed by each body's inverseMatrix, added to
        // lastForce, and then scaled by 52428 (0.8).
        otherState.setLastForce(Vector3.add(currentState.getLastForce(), Matrix3.transformRowVector(Vector3.cross(scale, Vector3.scaled(sub, n)), this.inverseMatrix)));
        otherState2.setLastForce(Vector3.add(currentState2.getLastForce(), Matrix3.transformRowVector(Vector3.cross(scale2, Vector3.scaled(sub, n)), this.slots[0].other.inverseMatrix)));
        otherState.setLastForce(otherState.getLastForce().scale(52428L));
        otherState2.setLastForce(otherState2.getLastForce().scale(52428L));
        if (this.registeredCount > 1) {
            otherState.setLastForce(Vector3.add(currentState.getLastForce(), Matrix3.transformRowVector(Vector3.cross(scale, Vector3.scaled(axis2, n)), this.inverseMatrix)));
            otherState3.setLastForce(Vector3.add(currentState3.getLastForce(), Matrix3.transformRowVector(Vector3.cross(offset2, Vector3.scaled(axis2, n)), this.slots[1].other.inverseMatrix)));
            otherState.setLastForce(otherState.getLastForce().scale(52428L));
            otherState3.setLastForce(otherState3.getLastForce().scale(52428L));
        }
        // Clearing the partner's first slot and this ball's slots, then calling markActive on
        // each, leaves no registration of the contact on either side.
        this.slots[0].other.markActive();
        this.slots[0].other.slots[0].clear();
        this.slots[0].clear();
        if (this.registeredCount > 1) {
            this.slots[1].other.markActive();
            this.slots[1].other.slots[0].clear();
            this.slots[1].clear();
        }
        this.markActive();
    }

    /**
     * Resolves contact with a surface whose normal is in progress.normal. A normal push of −(unit
     * + 45875), about −1.7, times the contact point's normal velocity is divided by scaleFactor. A
     * tangential term against spin slip, weighted by 13107 (0.2), is subtracted, and both are
     * multiplied back by scaleFactor into the next velocity.
     */
    private void solveSingleContact(final boolean b) {
        final Body currentState = this.currentState();
        final Body otherState = this.otherState();
        boolean probeHit = false;
        Probe probe;
        // In frozen mode, a tracked probe whose owner has x 1 is hidden and switches to the
        // reflection below.
        if (GameScreen2.config.isFrozen() && GameScreen2.slots.get().currentSlot().tracker != null && GameScreen2.slots.get().currentSlot().tracker.isTracking() && b && (probe = GameScreen2.slots.get().currentSlot().tracker.nextProbe()) != null && ((Entity)probe.owner).x == 1) {
            probe.visible = false;
            probeHit = true;
        }
        final Vector3 vec3 = new Vector3(this.progress.normal[0] * 2621440L >> 16, this.progress.normal[1] * 2621440L >> 16, this.progress.normal[2] * 2621440L >> 16, 0);
        final Vector3 relativeVector = relativeVector(currentState, vec3);
        final Vector3 v1 = Vector3.add(currentState.prevPosition(), relativeVector);
        final long v2 = (v1.x * this.progress.normal[0] >> 16) + (v1.y * this.progress.normal[1] >> 16) + (v1.z * this.progress.normal[2] >> 16);
        if (b && !this.paused) {
            SoundPlayer.getInstance().playMidTrack();
        }
        final long n = (-(VehicleBody.unit + 45875L) * v2 >> 16 << 16) / VehicleBody.scaleFactor;
        this.scratchB.x = this.progress.normal[0];
        this.scratchB.y = this.progress.normal[1];
        this.scratchB.z = this.progress.normal[2];
        // (normal × v1) × normal is the tangential direction of v1; dot is the spin velocity along
        // it.
        Vector3 scale = Vector3.cross(this.scratchB, v1);
        Vector3.cross(scale, this.scratchB, this.scratchA);
        this.scratchA.normalize();
        final long dot = Vector3.dot(relativeVector, this.scratchA);
        scale = Vector3.scaled(this.scratchA, (dot << 16) / VehicleBody.scaleFactor * 13107L >> 16);
        this.scratchB.x = this.progress.normal[0] * n >> 16;
        this.scratchB.y = this.progress.normal[1] * n >> 16;
        this.scratchB.z = this.progress.normal[2] * n >> 16;
        final Vector3 sum = Vector3.add(currentState.prevPosition(), Vector3.scaled(Vector3.sub(this.scratchB, scale), VehicleBody.scaleFactor));
        if (GameScreen2.config.isFrozen() && probeHit) {
            final Vector3 velocity;
            final Vector3 reflected;
            // sum becomes the unit incoming direction reflected about the normal and scaled by
            // 45875 (0.7).
            Vector3.scaleInto(reflected = Vector3.reflect((velocity = new Vector3(this.currentState().prevPosition())).normalized(), new Vector3(this.progress.normal[0], this.progress.normal[1], this.progress.normal[2], 0)), 45875L, sum);
        }
        otherState.setPrevPosition(sum);
        otherState.timestamp = sum.length();
        this.scratchB.x = this.progress.normal[0] * n >> 16;
        this.scratchB.y = this.progress.normal[1] * n >> 16;
        this.scratchB.z = this.progress.normal[2] * n >> 16;
        // Angular response: offset × (normal push − tangential term) is transformed by collider
        // and added to lastForce.
        final Vector3 add = Vector3.add(currentState.getLastForce(), Matrix3.transformRowVector(Vector3.cross(vec3, Vector3.sub(this.scratchB, scale)), currentState.collider));
        otherState.setLastForce(add);
        this.progress.reset();
        this.markActive();
    }

    private void finishRun(final boolean b) {
        if (this.pending.mode == 3) {
            final Vector3 vec3;
            (vec3 = new Vector3(this.currentState().prevPosition().normalized())).x = vec3.x * 1310L >> 16;
            vec3.y = 0L;
            vec3.z = vec3.z * 1310L >> 16;
            this.otherState().setPrevPosition(vec3);
            this.otherState().timestamp = vec3.length();
        }
        if (GameScreen2.config.isFrozen() && GameScreen2.slots.get().currentSlot().tracker != null && GameScreen2.slots.get().currentSlot().tracker.isTracking() && b) {
            final Probe probe;
            if ((probe = GameScreen2.slots.get().currentSlot().tracker.nextProbe()) != null && ((Entity)probe.owner).x == 1) {
                probe.visible = false;
            }
        }
        this.pending.reset();
    }

    /**
     * n is an event time compared with pending.value, progress.value and slots[0].impact.time, in
     * that order. Only the first match is handled, so a finish beats a surface contact, which
     * beats a ball contact. n2 is the last packet field.
     */
    public final void handleInput(final long n, final boolean b, final int n2) {
        if (this.pending.mode != 0 && this.pending.value == n) {
            this.finishRun(b);
        }
        else if (!this.progress.isEmpty() && this.progress.value == n) {
            final int[] array2;
            final int[] array = array2 = new int[6];
            final int super1 = super.x;
            final int super2 = super.y;
            final int x = this.progress.source.x;
            final int y = this.progress.source.y;
            // 2 >> 1 is 1, the packet kind for a surface contact.
            final int n3 = 2 >> 1;
            Packets.write(array2, super1, super2, x, y, n3, n2);
            GameScreen2.scene.getTurn().addRecord(array);
            GameScreen2.scene.getTurn().setStateBit(this.seed);
            this.solveSingleContact(b);
        }
        else if (!this.slots[0].isEmpty() && this.slots[0].impact.time == n) {
            final int[] array3;
            final int[] array2 = array3 = new int[6];
            final int super3 = super.x;
            final int super4 = super.y;
            final int x2 = ((Entity)this.getSlot(0).other).x;
            final int y2 = ((Entity)this.getSlot(0).other).y;
            final int n4 = 0;
            Packets.write(array3, super3, super4, x2, y2, n4, n2);
            GameScreen2.scene.getTurn().addRecord(array2);
            if (this.registeredCount > 1) {
                final int super5 = super.x;
                final int super6 = super.y;
                final int x3 = ((Entity)this.getSlot(1).other).x;
                final int y3 = ((Entity)this.getSlot(1).other).y;
                final int n5 = 0;
                // The second partner's packet ends with n >> 16 instead of n2 and is written into
                // the same array.
                Packets.write(array2, super5, super6, x3, y3, n5, (int)(n >> 16));
                GameScreen2.scene.getTurn().addRecord(array2);
            }
            this.solveContacts(b);
        }
    }

    private void updateTrailState() {
        final Point2 point;
        // Clamps the current position to a Point2 and stores it in this ball's Segment, marking it
        // dirty only when some coordinate changed.
        Geometry.clamp(point = new Point2(this.currentState().position()));
        final Point2 pos = this.getSegment().pos;
        final boolean unchanged = point.x - pos.x == 0 && point.y - pos.y == 0 && point.z - pos.z == 0;
        this.getSegment().dirty = !unchanged;
        this.getSegment().pos.set(point);
    }

    /**
     * Sets both states' velocity opposite to heading: (−655360 × 956 >> 16 << 16) / 10747 =
     * −58297, about −0.89 times heading scaled to length n. When b is false the vertical part is
     * zeroed; when true it is multiplied by scaleFactor. Spin, point × (0.2 × direction)
     * transformed by inverseMatrix, becomes lastForce on both states.
     */
    public final void setPose(final long n, final Vector3 point, final Vector3 heading, final boolean b) {
        final Vector3 direction = heading.normalized().scale(n);
        final Vector3 scaled = direction.scale((-655360L * 956L >> 16 << 16) / 10747L);
        final long n2 = b ? (VehicleBody.scaleFactor * 65536L >> 16) : VehicleBody.zero;
        scaled.y = scaled.y * n2 >> 16;
        this.currentState().setPrevPosition(scaled);
        this.currentState().timestamp = scaled.length();
        this.otherState().setPrevPosition(scaled);
        this.otherState().timestamp = scaled.length();
        final Vector3 transformed = Matrix3.transformPoint(this.inverseMatrix, Vector3.cross(point, direction.scale(13107L)));
        this.currentState().setLastForce(transformed);
        this.otherState().setLastForce(transformed);
    }

    public final int compareProgress(final Point2 point) {
        // Uses the trailState position as last written by getTrailState; a negative result means
        // it lies at lower x than point.
        return this.trailState.position.toPoint().x - point.x;
    }

    /**
     * Despite the parameter name, this writes state in the order restoreSnapshot reads it: both
     * indices, both Body states, phase as a byte and three booleans. It returns false at the first
     * write that returns 0.
     */
    public final boolean validateSnapshot(final RecordBuffer reader) {
        if (!this.validateStateArrays(reader)) {
            return false;
        }
        if (reader.writeByte(this.phase) == 0) {
            return false;
        }
        if (reader.writeBool(this.alive) == 0) {
            return false;
        }
        if (reader.writeBool(this.active) == 0) {
            return false;
        }
        if (reader.writeBool(this.ready) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Contacts are not stored in a snapshot, so slots and registeredCount are cleared here. The
     * Segment is refreshed unless paused.
     */
    public final boolean restoreSnapshot(final RecordBuffer reader) {
        this.readIndices(reader);
        this.phase = reader.readByte();
        this.alive = reader.readBool();
        this.active = reader.readBool();
        this.ready = reader.readBool();
        this.registeredCount = 0;
        for (int i = 0; i < 2; ++i) {
            this.slots[i].clear();
        }
        this.refreshTrail();
        return true;
    }

    private boolean validateStateArrays(final RecordBuffer reader) {
        // The indices are written before the states, so readIndices knows which buffer each state
        // belongs to; the active state comes first.
        if (reader.writeByte(this.activeIndex) == 0) {
            return false;
        }
        if (reader.writeByte(this.otherIndex) == 0) {
            return false;
        }
        if (!this.states[this.activeIndex].validate(reader)) {
            return false;
        }
        if (!this.states[this.otherIndex].validate(reader)) {
            return false;
        }
        return true;
    }

    private boolean readIndices(final RecordBuffer reader) {
        // Byte values index states directly, so anything other than 0 or 1 throws.
        this.activeIndex = reader.readByte();
        this.otherIndex = reader.readByte();
        if (!this.states[this.activeIndex].readState(reader)) {
            return false;
        }
        if (!this.states[this.otherIndex].readState(reader)) {
            return false;
        }
        return true;
    }

    static {
        VehicleBody.zero = 0L;
        VehicleBody.unit = 65536L;
        VehicleBody.doubleUnit = 131072L;
        // scaleFactor needs unit, and scaledUp needs upVector, so each is assigned after the value
        // it uses. scaledUp is upVector scaled by 40.0, and lowerBound is 40.0 straight down.
        scaleFactor = (VehicleBody.unit << 16) / 10747L;
        upVector = new Vector3(0, 1, 0);
        scaledUp = VehicleBody.upVector.scale(2621440L);
        lowerBound = new Vector3(VehicleBody.zero, -2621440L, VehicleBody.zero, 0);
    }
}
