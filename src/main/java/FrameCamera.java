/*
 * Drives an M3G Camera from a fixed-point Pose through a state machine that tick() steps once per
 * frame. The constructor loads preset views from resource 6. Public calls such as start,
 * setTarget, orbitTarget, selectSlot and refresh set state, startPose, targetPose and nextState,
 * and tick() then runs the matching step, which rewrites cameraPose. After the step, applyCamera
 * copies cameraPose into camera whenever dirty or cameraPose.changed is set, so initCamera must
 * have filled camera before an active tick applies it.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;

public final class FrameCamera {
    /**
     * Preset views, indexed without bounds checks: selectSlot reaches index 16 and the approach
     * helpers reach index 10.
     */
    public Pose[] poses;
    public int poseCount;
    /**
     * The pose written to camera; each state step either rewrites it or leaves it alone.
     */
    public Pose cameraPose = new Pose();
    public int step;
    public int elapsed;
    /**
     * Step run by tick(): 0 idle, 1 orbit, 2 animated chase, 3 snap to targetPose, 4 eased blend,
     * 5 heading steering, 6 settle, 8 follow target, 10 reset, 11 timed preset view; any other
     * value runs no step.
     */
    public int state;
    public int mode;
    /**
     * Frame counter of the state-4 blend; aimAt and jumpToSlot store a negative time here, which
     * isFinishing reads in state 10.
     */
    public int frames;
    public Pose startPose = new Pose();
    public Pose targetPose = new Pose();
    public int nextState;
    public int limit;
    /**
     * Signed 16.16 turn rate of heading in state 5, damped each tick.
     */
    public long angularVelocity;
    public int heading;
    public int lastHeading;
    /**
     * When set, the next steerHeading snaps heading to the model's yaw with no orbit offset, then
     * clears the flag.
     */
    public boolean resetFlag;
    /**
     * Ticks left in state 11 before savedPose and savedState come back.
     */
    public int remaining;
    public Pose savedPose;
    public int savedState;
    public SlotView target;
    public boolean dirty;
    private MatrixStack matrixStack;
    private float[] tmp;
    public Camera camera;
    public boolean active;

    static {
        int[] easeTable = {10, 30, 60, 128, 185, 215, 245, 256};
        int[] easeOutTable = {75, 120, 165, 200, 220, 240, 250, 256};
        int[] fineEaseTable = {5, 10, 15, 30, 40, 60, 80, 128, 150, 185, 200, 215, 235, 245, 250, 256};
        int[] fineEaseOutTable = {50, 75, 100, 120, 140, 165, 180, 200, 210, 220, 230, 240, 245, 250, 253, 256};
    }

    /**
     * Starts from a default look-at pose with field of view 50, idle state 0 and orbit step 10.
     * Each table entry then gives an eye point (child 0), a look point (child 1) and a field of
     * view (field 2). If the table has entries, pose 0 replaces the default view; with none the
     * default stays.
     */
    public FrameCamera() {
        new Point2();
        savedPose = new Pose();

        matrixStack = new MatrixStack();
        tmp = new float[4];
        cameraPose.setFov(50);
        cameraPose.lookAt(new Point2(-1191, 1055, 1191), new Point2(0, 550, 0));
        state = 0;
        mode = 0;
        dirty = true;
        resetFlag = true;
        setMode(false, 10);
        int table = GameScreen2.resources.find(6);
        poseCount = DataTree.childCount(table);
        poses = new Pose[poseCount];
        for (int i = 0; i < poseCount; i++) {
            int entry = DataTree.child(table, i);
            poses[i] = new Pose();
            poses[i].lookAt(DataTree.toPoint(DataTree.child(entry, 0), 0), DataTree.toPoint(DataTree.child(entry, 1), 0));
            poses[i].setFov(DataTree.read(entry, 2));
        }
        if (poseCount > 0) {
            snapToSlot(0);
        }
    }

    /**
     * Keeps the loaded camera's field of view and aspect from getProjection and sets the near and
     * far planes to 50 and 4000; applyCamera later sets its own perspective.
     */
    public final void initCamera() {
        camera = (Camera) GameScreen2.loader.findObject(26);
        camera.getProjection(tmp);
        camera.setPerspective(tmp[0], tmp[1], 50.0F, 4000.0F);
    }

    public final void clear() {
        if (target != null) {
            target.release();
            target = null;
        }
    }

    /**
     * Does nothing while disabled. States 0, 7 and 9 run no step but still let a pending pose be
     * applied.
     */
    public final void tick() {
        if (!active) {
            return;
        }
        if (state != 0) {
            if (state == 1) {
                moveToStep();
            } else if (state == 2) {
                updateChaseCamera();
            } else if (state == 3) {
                snapToEnd();
            } else if (state == 4) {
                approachTarget();
            } else if (state == 5) {
                steerHeading();
            } else if (state == 6) {
                settle();
            } else if (state == 8) {
                followTarget();
            } else if (state == 10) {
                resetPose();
            } else if (state == 11) {
                countdown();
            }
        }
        if (dirty || cameraPose.changed) {
            applyCamera();
        }
    }

    public final void setEnabled(boolean enabled) {
        active = enabled;
    }

    public final boolean isEnabled() {
        return active;
    }

    // the screen x, y of a world point (16.16), packed as x << 16 | y
    public final int project(Vector3 point) {
        // Coordinates are 16.16, so dividing by 65536 gives world units.
        float[] v = {point.x / 65536.0F, point.y / 65536.0F, point.z / 65536.0F, 1.0F};
        int[] screen = new int[3];
        SceneUtil.projectVertices(GameScreen2.loader, v, screen);
        // y is masked to 16 bits so a negative value cannot spill into x: x 100 and y -5 give 100
        // << 16 | 0xFFFB, and a cast to short recovers -5.
        return screen[0] << 16 | screen[1] & 0xffff;
    }

    public final void setNormal() {
        mode = 0;
    }

    public final void setBusy() {
        mode = 1;
    }

    public final void toggleBusy() {
        mode = isNormal() ? 1 : 0;
    }

    public final boolean isNormal() {
        return mode == 0;
    }

    public final boolean isBusy() {
        return mode == 1;
    }

    /**
     * True while a snap or eased blend is pending, or in state 10 after aimAt stored a negative
     * frame count.
     */
    public final boolean isFinishing() {
        return state == 3 || state == 4
                || (state == 10 && frames < 0);
    }

    /**
     * In normal mode this snaps to preset 0 whatever animate is. Otherwise it enters busy mode.
     * With animate, targetPose becomes the spinning model's view, and state 3 snaps to it on the
     * next tick before handing over to state 5; without animate, state 5 starts at once. In both
     * cases heading starts at the model's yaw masked to 0..2047, with zero velocity.
     */
    public final void start(boolean animate) {
        if (isNormal()) {
            moveToSlot(0, animate, 0);
            return;
        }
        resetFlag = true;
        mode = 1;
        if (animate) {
            state = 3;
            startPose.copyFrom(cameraPose);
            setCameraView(targetPose, 1, 0);
            nextState = 5;
            frames = 0;
            angularVelocity = 0L;
            heading = GameScreen2.assets.animator.cameraState.rotation.y & 2047;
        } else {
            state = 5;
            angularVelocity = 0L;
            heading = GameScreen2.assets.animator.cameraState.rotation.y & 2047;
            resetFlag = true;
        }
    }

    /**
     * Both paths end in state 6, which keeps tracking the model's fixed-profile view; the instant
     * path goes through state 3, so its first tick snaps to that view.
     */
    public final int recenter(boolean instant) {
        if (instant) {
            returnToOrigin();
        } else {
            state = 6;
        }
        return 1;
    }

    /**
     * followTarget reads spr's position on every tick while state 8 lasts.
     */
    public final int setTarget(SlotView spr) {
        target = spr;
        state = 8;
        return 1;
    }

    /**
     * The next tick runs resetPose, which leaves cameraPose at poses[poseIdx] and returns to state
     * 0; the negative frames value keeps isFinishing true until then.
     */
    private int aimAt(SlotView spr, int poseIdx, int time) {
        target = spr;
        targetPose.copyFrom(poses[poseIdx]);
        state = 10;
        frames = -time;
        nextState = 0;
        return 1;
    }

    public final int moveToIndex(int poseIdx, boolean instant) {
        moveToSlot(poseIdx, instant, 0);
        return 1;
    }

    /**
     * Picks a preset from the model's yaw shifted back by 512 and wrapped into 0..2047; Java's %
     * keeps the sign, hence the correction. For yaw 100: 100 - 512 = -412, and adding 2048 gives
     * 1636, which is at least 1024, so the camera snaps to preset 9 and the next tick snaps to
     * preset 10. Below 1024 it goes through aimAt to preset 10, and front false snaps straight to
     * preset 10.
     */
    public final int chooseApproach(SlotView spr, boolean front) {
        int map = (GameScreen2.assets.animator.cameraState.rotation.y - 512) % 2048;
        if (map < 0) {
            map += 2048;
        }
        if (!front) {
            snapToSlot(10);
        } else if (map < 1024) {
            aimAt(spr, 10, 5);
        } else {
            snapToSlot(9);
            jumpToSlot(10, 5);
        }
        return 1;
    }

    /**
     * Builds two views with field of view 45, each 1200 units from the sprite and aimed at the
     * sprite's position raised to height 450. It then blends between them in state 4 over 50 ticks
     * before going idle. The second pair of rotations composes onto the first, because the stack
     * is not reset between the two transforms.
     */
    public final int orbitTarget(SlotView spr) {
        Point2 look = new Point2(spr.position.origin);
        look.y = 450;
        Point2 offset = new Point2(1200, 0, 0);
        Point2 result = new Point2();
        matrixStack.identity();
        matrixStack.rotate(spr.position.rotation.y - 512 + 227);
        matrixStack.rotateZ(227);
        matrixStack.transform(offset, result);
        startPose.setFov(45);
        startPose.lookAt(Point2.sum(look, result), look);
        matrixStack.rotate(spr.position.rotation.y - 512 - 284);
        matrixStack.rotateZ(113);
        matrixStack.transform(offset, result);
        targetPose.setFov(45);
        targetPose.lookAt(Point2.sum(look, result), look);
        limit = 50;
        frames = 0;
        state = 4;
        nextState = 0;
        return 1;
    }

    /**
     * Neither instant nor the third argument affects the result; the preset is always snapped to.
     */
    public final int moveToSlot(int poseIdx, boolean instant, int unused) {
        snapToSlot(poseIdx);
        return 1;
    }

    /**
     * Shows one of six presets for time ticks; slots 0..5 map to poses 16, 15, 13, 12, 11 and 14.
     * The current pose and state are saved only when not already in state 11, so repeated calls
     * keep the view from before the first call. A slot outside 0..5 changes nothing and still
     * returns 1.
     */
    public final int selectSlot(int slot, int time) {
        if (slot >= 0 && slot < 6) {
            int[] table = new int[] { 16, 15, 13, 12, 11, 14 };
            if (state != 11) {
                savedPose.copyFrom(cameraPose);
                savedState = state;
            }
            state = 11;
            remaining = time;
            cameraPose.copyFrom(poses[table[slot]]);
            dirty = true;
            return 1;
        }
        return 1;
    }

    /**
     * Busy mode picks preset 8 when underwater and preset 10 otherwise; normal mode picks preset
     * 0.
     */
    public final int toggleView(boolean second, boolean underwater) {
        if (isBusy()) {
            if (underwater) {
                moveToSlot(8, second, 0);
            } else {
                moveToSlot(10, second, 0);
            }
        } else {
            moveToSlot(0, second, 0);
        }
        dirty = true;
        return 1;
    }

    /**
     * Starts the animated chase from time 0 and ticks once at once; while already in state 2 it
     * neither restarts the clock nor ticks.
     */
    public final int refresh() {
        if (state == 2) {
            return 1;
        }
        elapsed = 0;
        state = 2;
        tick();
        return 1;
    }

    /**
     * With enable true, every tick orbits cameraPose by step; with false the camera stays idle.
     */
    private int setMode(boolean enable, int step) {
        state = enable ? 1 : 0;
        this.step = step;
        return 1;
    }

    private int snapToSlot(int poseIdx) {
        cameraPose.copyFrom(poses[poseIdx]);
        state = 0;
        dirty = true;
        return 1;
    }

    private int jumpToSlot(int poseIdx, int time) {
        startPose.copyFrom(cameraPose);
        targetPose.copyFrom(poses[poseIdx]);
        frames = -time;
        state = 3;
        nextState = 0;
        dirty = true;
        return 1;
    }

    private int moveToStep() {
        cameraPose.orbit(cameraPose.target, step);
        dirty = true;
        return 1;
    }

    /**
     * Plays the loader's animated camera at the current time, copies its translation and
     * axis-angle orientation into camera, and advances the clock by 125 per tick. Scope -1 sets
     * every scope bit, so all sectors are drawn rather than applyCamera's edge sectors.
     */
    private int updateChaseCamera() {
        ((Object3D) GameScreen2.loader.camera).animate(elapsed);
        ((Transformable) GameScreen2.loader.camera).getTranslation(tmp);
        ((Transformable) camera).setTranslation(tmp[0], tmp[1], tmp[2]);
        ((Transformable) GameScreen2.loader.camera).getOrientation(tmp);
        ((Transformable) camera).setOrientation(tmp[0], tmp[1], tmp[2], tmp[3]);
        camera.setPerspective(50.0F, 0.84615386F, 100.0F, 12500.0F);
        elapsed += 125;
        ((Node) camera).setScope(-1);
        return 1;
    }

    /**
     * targetPose takes the model's fixed-profile view; state 3 snaps to it, and state 6 then keeps
     * following it.
     */
    private int returnToOrigin() {
        state = 3;
        startPose.copyFrom(cameraPose);
        setCameraView(targetPose, 0, 0);
        nextState = 6;
        frames = 0;
        return 1;
    }

    private int snapToEnd() {
        cameraPose.copyFrom(targetPose);
        state = nextState;
        dirty = true;
        return 1;
    }

    /**
     * Eases from startPose to targetPose. Once frames reaches limit, it waits for key 4 before
     * taking targetPose exactly; matching poses end the blend at any point.
     */
    private int approachTarget() {
        if (cameraPose.matches(targetPose)) {
            state = nextState;
        } else if (frames < limit) {
            // For limit 50 at frame 25 the sine angle is 0, so t is 128 and the camera sits
            // halfway.
            int t = scaleFraction(frames++, limit, 256);
            blendPoses(startPose, targetPose, t);
        } else if (GameScreen2.events.isKeyDown(4)) {
            cameraPose.copyFrom(targetPose);
            state = nextState;
        }
        dirty = true;
        return 1;
    }

    /**
     * Damped spring that makes heading trail the model's yaw. diff is the shortest signed turn
     * from the model's yaw to the camera yaw plus 512. The velocity drops by 60000 * diff in
     * 16.16, then keeps 20598/65536 of itself. For diff 100 the velocity becomes about -1885800,
     * so heading moves by -29. The pose is copied only when it differs.
     */
    private int steerHeading() {
        int targetHeading = GameScreen2.assets.animator.cameraState.rotation.y & 2047;
        int diff = angleDiff(targetHeading, cameraPose.rotation.y + 512);
        Pose pose = new Pose();
        setCameraView(pose, 1, 0);
        angularVelocity -= 60000L * (diff << 16) >> 16;
        angularVelocity = angularVelocity * 20598L >> 16;
        heading += (int) (angularVelocity >> 16);
        int rot = angleDiff(targetHeading, heading);
        // Rewriting heading as the yaw plus the wrapped offset keeps it within 1024 of the yaw, so
        // it cannot drift by whole turns; rot then orbits the view around the player.
        heading = targetHeading + rot;
        lastHeading = heading;
        if (resetFlag) {
            angularVelocity = 0L;
            heading = targetHeading;
            rot = 0;
            resetFlag = false;
        }
        setCameraView(pose, 1, rot);
        if (cameraPose.differsFrom(pose)) {
            cameraPose.copyFrom(pose);
            dirty = true;
        }
        return 1;
    }

    /**
     * Recomputes the fixed-profile view each tick and marks dirty only on a real change.
     */
    private int settle() {
        Pose pose = new Pose();
        setCameraView(pose, 0, 0);
        if (cameraPose.differsFrom(pose)) {
            cameraPose.copyFrom(pose);
            dirty = true;
        }
        return 1;
    }

    /**
     * Eye is 1500 above an offset of the target position and looks 400 above the target, with
     * field of view 45; nothing is marked dirty while the target stands still.
     */
    private int followTarget() {
        Point2 look = new Point2(target.position.origin);
        Point2 eye = look.offset(1024);
        look.y = look.y + 400;
        eye.y = eye.y + 1500;
        Pose pose = new Pose();
        pose.setFov(45);
        pose.lookAt(eye, look);
        if (cameraPose.differsFrom(pose)) {
            cameraPose.copyFrom(pose);
            dirty = true;
        }
        return 1;
    }

    /**
     * cameraPose ends as targetPose, not as the view setCameraView builds, and the state moves to
     * nextState.
     */
    private int resetPose() {
        setCameraView(new Pose());
        cameraPose.copyFrom(targetPose);
        state = nextState;
        dirty = true;
        return 1;
    }

    /**
     * If remaining is already 0 or less, the saved view returns on the first tick.
     */
    private int countdown() {
        --remaining;
        if (remaining <= 0) {
            cameraPose.copyFrom(savedPose);
            state = savedState;
            dirty = true;
        }
        return 1;
    }

    /**
     * Sets position, resets orientation, then pre-rotates pitch before yaw, so yaw acts in world
     * space on the pitched camera. It then sets a perspective with planes 100 and 11500 and clears
     * both change flags.
     */
    private int applyCamera() {
        Point2 position = cameraPose.position;
        Point2 rotation = cameraPose.rotation;
        ((Transformable) camera).setTranslation(position.x, position.y, position.z);
        ((Transformable) camera).setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
        // angles use 2048 units per full turn
        float yaw = (float) (rotation.y * 0.17578125);
        ((Transformable) camera).preRotate((float) (rotation.x * 0.17578125), 1.0F, 0.0F, 0.0F);
        ((Transformable) camera).preRotate(yaw, 0.0F, 1.0F, 0.0F);
        camera.setPerspective(cameraPose.fov, 0.84615386F, 100.0F, 11500.0F);
        dirty = false;
        cameraPose.changed = false;
        // enable the 45-degree scene sectors around both edges of the view
        int leftEdge = ((int) yaw - cameraPose.fov / 2 + 360) % 360;
        // Edges are whole degrees 0..359, and each bit covers 45 degrees. For yaw 90 and fov 50,
        // the left edge is 65 (bit 1) and the right edge is 115 (bit 2), giving scope 0b1111.
        // Neighbours do not wrap: sector 0 adds no lower bit, and sector 7 adds bit 8.
        int rightEdge = (leftEdge + cameraPose.fov + 360) % 360;
        int leftBit = 1 << leftEdge / 45;
        int rightBit = 1 << rightEdge / 45;
        ((Node) camera).setScope(leftBit << 1 | leftBit | leftBit >> 1 | rightBit << 1 | rightBit | rightBit >> 1);
        return 1;
    }

    /**
     * Computes the view behind the spinning model. normalize 0 uses a fixed profile; otherwise
     * each value moves linearly from its empty-gauge figure to its full-gauge figure. Going by
     * setupLight's use, fov is the eye offset along the model's rotated y axis, dist (less 75)
     * raises the eye, eye is the look point's distance along the yaw-turned x axis, and look is
     * the field of view. pose is untouched when there is no model.
     */
    private int setCameraView(Pose pose, int normalize, int rot) {
        SpinningModel sm = GameScreen2.assets.animator;
        int fov;
        int dist;
        int eye;
        int look;
        if (normalize == 0) {
            fov = -350;
            dist = 50;
            eye = 275;
            look = 40;
        } else {
            // the camera draws back as the power gauge fills (its scale is 16.16)
            int prof = (int) (GameController.getCurrentScreenInfo().getMotion().scale * 255L >> 16);
            int inv = 255 - prof;
            // prof 0 gives -250 and 200, and prof 255 gives -675 and 435; a scale of 0x8000 gives
            // prof 127 and fov -461.
            fov = (675 * prof + 250 * inv) / 255;
            fov = -fov;
            dist = (435 * prof + 200 * inv) / 255;
            eye = (300 * prof + 300 * inv) / 255;
            look = (40 * prof + 40 * inv) / 255;
        }
        if (sm != null) {
            dist -= 75;
            setupLight(pose, sm, dist, rot, eye, fov, look);
        }
        return 1;
    }

    /**
     * Eye is the model origin plus (0, d, 0) under the full x, y and z rotation, raised by row.
     * The look point is the origin plus (h, 0, 0) under yaw only. A nonzero rot then orbits the
     * pose by that angle around the player's position.
     */
    private int setupLight(Pose pose, SpinningModel src, int row, int rot, int h, int d, int e) {
        matrixStack.identity();
        matrixStack.rotateX(src.cameraState.rotation.x);
        matrixStack.rotateY(src.cameraState.rotation.y);
        matrixStack.rotateZ(src.cameraState.rotation.z);
        Point2 boot = new Point2();
        matrixStack.transform(new Point2(0, d, 0), boot);
        boot.y += row;
        Point2 tilt = new Point2();
        matrixStack.identity();
        matrixStack.rotateY(src.cameraState.rotation.y);
        matrixStack.transform(new Point2(h, 0, 0), tilt);
        pose.setPosition(Point2.sum(src.cameraState.origin, boot));
        pose.setTarget(Point2.sum(src.cameraState.origin, tilt));
        pose.setFov(e);
        pose.computeRotation();
        if (rot != 0) {
            pose.orbit(new Point2(GameScreen2.scene.getPlayer().currentState().position()), rot);
        }
        return 1;
    }

    /**
     * Eye is (-600, 1000, -1000) turned by the target's yaw and moved to its origin, looking at
     * the player. lookAhead is the same object as lookPoint, so the +200 also raises the look
     * point.
     */
    private int setCameraView(Pose pose) {
        Point2 eye = new Point2(-600, 1000, -1000);
        eye.rotateY(target.position.rotation.y);
        eye.add(target.position.origin);
        Point2 lookPoint = new Point2(GameScreen2.scene.getPlayer().currentState().position());
        Point2 lookAhead = lookPoint;
        lookAhead.y = lookAhead.y + 200;
        pose.setFov(45);
        pose.lookAt(eye, lookPoint);
        return 1;
    }

    /**
     * t weights goal from 0 to 256: for t 64, fov is (start*192 + goal*64) >> 8. Field of view and
     * look point blend linearly. The eye is rebuilt from the look point along the blended rotation
     * at the blended distance, so it swings on an arc, and the straight blend in eyeFrom is
     * replaced.
     */
    private void blendPoses(Pose start, Pose goal, int t) {
        if (start.matches(goal)) {
            cameraPose.copyFrom(start);
            return;
        }
        int t2 = 256 - t;
        int t3 = t;
        int fov = (start.fov * t2 + goal.fov * t3) >> 8;
        cameraPose.updateFov(fov);
        Point2 lookFrom = Point2.multiply(start.target, t2);
        lookFrom.add(Point2.multiply(goal.target, t3));
        lookFrom.divide(256);
        Point2 eyeFrom = Point2.multiply(start.position, t2);
        eyeFrom.add(Point2.multiply(goal.position, t3));
        eyeFrom.divide(256);
        int height = (start.getDistance() * t2 + goal.getDistance() * t3) >> 8;
        Point2 tilt = lerpVec(start.rotation, goal.rotation, t3);
        matrixStack.identity();
        matrixStack.rotateY(-tilt.y);
        matrixStack.rotateX(-tilt.x);
        matrixStack.rotateZ(-tilt.z);
        Point2 offset = new Point2();
        matrixStack.transform(new Point2(0, 0, -height), offset);
        offset.z *= -1;
        eyeFrom.set(Point2.sum(lookFrom, offset));
        cameraPose.lookAt(eyeFrom, lookFrom);
    }

    private Point2 lerpVec(Point2 a, Point2 b, int t) {
        int x = lerpInt(a.x, b.x, t);
        int y = lerpInt(a.y, b.y, t);
        int z = lerpInt(a.z, b.z, t);
        return new Point2(x, y, z);
    }

    /**
     * Moves from a toward b the shorter way round, without wrapping the result. For a 2000, b 100
     * and t 128, diff is -1900 + 2048 = 148, giving 2074.
     */
    private static int lerpInt(int a, int b, int t) {
        int diff = angleDiff(a, b);
        return (a * 256 + diff * t) / 256;
    }

    private static int sign(int x) {
        if (x > 0) {
            return 1;
        } else if (x == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Returns target minus angle, both masked to 0..2047, brought into -1024..1024 by one full
     * turn when needed.
     */
    private static int angleDiff(int angle, int target) {
        int diff = (target & 2047) - (angle & 2047);
        if (Math.abs(diff) > 1024) {
            diff += sign(diff) * -2048;
        }
        return diff;
    }

    /**
     * Sine ease: the angle runs from -512 at part 0 to 512 at part equal to whole, and the result
     * is centred on scale/2 and clamped to 0..scale. whole must not be 0.
     */
    private static int scaleFraction(int part, int whole, int scale) {
        int value = Trig.sin((part * 1024 / whole) - 512) * scale / 16384 / 2 + scale / 2;
        return clamp(value, 0, scale);
    }
}
