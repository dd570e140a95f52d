/*
 * Turns key input into camera motion around the player and rebuilds the camera transforms each
 * frame. update branches on mode. In mode 1, pollInput reads keys, resolveAction and
 * isDelayExpired turn a held or tapped turn key into an action, and applyMovement changes heading,
 * steer or the selected waypoint. applyMovement then rebuilds cameraTransform through setTransform
 * and aims the camera yaw, and finishAction drives the hud. Modes 3 to 5 ramp stepBudget instead.
 * The Level constructor registers the controller in Globals.assets.world and calls reset, which
 * sets the transforms and syncs the camera node that update relies on.
 */
import java.util.Vector;

public final class CameraController {
    /**
     * Refilled to 500 by resetDelay and lowered by Globals.frameDelta in isDelayExpired.
     */
    private int delay = 0; // remaining hold delay
    /**
     * The value is 0 when idle, 1 on the frame armDelay ran, and 2 while delay counts down.
     */
    private int state = 0; // tracks delayed action inputs across frames
    /**
     * applyMovement keeps this in 0..2047 and passes it to Fixed.sin and Fixed.cos as heading <<
     * 16.
     */
    private long heading = 0; // full-revolution heading accumulator
    public Vector3 viewTransform = new Vector3();
    public Vector3 cameraTransform = new Vector3();

    private int rotation; // camera tilt in degrees
    private int layer;
    /**
     * The action returned by the previous update. Matching it marks a held key, which keeps the
     * speed ramp going and keeps a pending tap (8 or 9) alive.
     */
    private int lastAction;
    /**
     * When not -1, pollInput returns it once ahead of any key and then clears it.
     */
    private int pendingAction;
    /**
     * Eases toward targetSteer in update. Both use the 0..255 range that applyMovement clamps to,
     * with 128 as the center.
     */
    public int steerValue;
    private int targetSteer;
    /** Use fixed speed multiplier instead of steering angle. */
    public boolean fixedRatio;
    /**
     * Only lowered when update runs its mode branch. isCoolingDown reports whether it is above 0.
     */
    public int cooldown; // counts down once per update
    private Point2 camera = new Point2(); // camera orientation
    private Vector3 baseTransform = new Vector3();
    /**
     * A 16.16 turn rate. It restarts at startSpeed when the action changes and is capped at
     * 2457600, which is 37.5.
     */
    private long speed;
    public int mode;
    /**
     * A 16.16 budget ramped by modes 3 to 5, with a ceiling of 13107200 * factor >> 16 (200 times
     * factor).
     */
    private long stepBudget;
    public ScrollRenderer hud;
    /**
     * A 16.16 increment added to speed on each repeated action. It starts at 1.0 and is multiplied
     * by about 1.4 per frame while it is below maxSpeed.
     */
    private long accel;
    /**
     * Waypoint objects sorted by ascending bearing by buildWaypoints; cycleWaypoint relies on that
     * order.
     */
    private Vector waypoints;
    /**
     * -1 means no waypoint is selected. Any manual turn resets it.
     */
    public int waypointIndex;

    /**
     * Never true on the frame the timer was armed, because state 1 only moves to 2. With delay 500
     * and frameDelta 200, later calls leave 300, then 100, then -100, which is clamped to 0 and
     * returns true. If one frame of 500 or more crosses zero it returns false, and the next call
     * returns true through delay == 0.
     */
    private boolean isDelayExpired() {
        if (state == 1) {
            state = 2;
            return false;
        }
        if (state == 2) {
            if (delay == 0)
                return true;
            else {
                delay -= Globals.frameDelta;
                if (delay < 0) {
                    delay = 0;
                    if (Globals.frameDelta < 500)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a new 500 countdown that isDelayExpired begins checking on the following call.
     */
    private void armDelay() {
        resetDelay();
        state = 1;
    }

    private void clearState() {
        state = 0;
    }

    private void resetDelay() {
        delay = 500;
    }

    public CameraController() {
        resetDelay();
    }

    /**
     * Registers itself in Globals.assets.world before reset, because reset calls hud.reset and
     * setLayer, which reads the scene.
     */
    public CameraController(Level level) {
        resetDelay();
        hud = new ScrollRenderer();
        Globals.assets.world = this;
        waypoints = new Vector(16);
        reset();
    }

    /** Sets the controller to no action. */
    public final void resetAction() {
        lastAction = -1;
    }

    /** Sets the steering to its center value. */
    public final void resetSteer() {
        targetSteer = 128;
    }

    /** Returns whether the scene is in cooldown. */
    public final boolean isCoolingDown() {
        if (cooldown > 0)
            return true;
        else
            return false;
    }

    private void syncState() {
        pushCameraState();
        applyCamera();
    }

    /**
     * setRotation must run before setLayer and syncState, because it takes the camera node's view
     * object that applyCamera writes back. cameraTransform starts as baseTransform scaled by 100.0
     * in 16.16.
     */
    public final void reset() {
        heading = 0L;
        layer = 0;
        speed = 0;
        mode = 0;
        stepBudget = 0L;
        lastAction = -1;
        pendingAction = -1;
        accel = 1 << 16;
        waypointIndex = -1;

        if (hud != null)
            hud.reset();

        setRotation(15);

        baseTransform = new Vector3(-80, 0, 0);
        cameraTransform = baseTransform.scaled(100 << 16).copy();
        setLayer(0);
        fixedRatio = false;

        steerValue = 128;
        resetSteer();

        cooldown = 0;

        syncState();
    }

    public final void stop() {
        stepBudget = 0;
        // The hud frame is only redrawn when sound is on.
        if (Globals.config.isSoundOn())
            hud.renderFrame(Globals.assets.worldTransform);
    }

    private void pushCameraState() {
        // The eye position is baseTransform plus viewTransform, projected to a Point2.
        Point2 eye = new Point2(Vector3.sum(baseTransform,
                viewTransform).toPoint2());

        Globals.assets.sceneGroup.cameraNode.setPosition(eye);
    }

    private void applyCamera() {
        Globals.assets.sceneGroup.cameraNode.setView(camera);
    }

    /**
     * Keys are read only while Globals.config.paused is true; otherwise it returns -1. Actions 3
     * and 4 repeat while their keys are held, and 5 to 7 fire only on a fresh press.
     */
    private int pollInput() {
        KeyState keys = Globals.keys;
        int action = -1;

        if (!Globals.config.paused)
            return action;

        // This key recenters the steering while held, together with whatever action follows.
        if (keys.isHeld(2048))
            resetSteer();

        if (pendingAction != -1) {
            action = pendingAction;
            pendingAction = -1;
        } else if (KeyState.isPressed(262160)) {

            // A first press starts pending tap 8 and arms the timer. Later frames keep 8 until
            // resolveAction turns it into the held turn 0, and keep 0 from then on.
            if (lastAction == 0)
                action = 0;
            else if (lastAction == 8)
                action = 8;
            else {
                action = 8;
                armDelay();
            }
        } else if (KeyState.isPressed(524352)) {

            // This mirrors the branch above for the opposite direction, using 9, 2 and 11.
            if (lastAction == 2)
                action = 2;
            else if (lastAction == 9)
                action = 9;
            else {
                action = 9;
                armDelay();
            }
        } else if (KeyState.isPressed(131076)) {
            action = 3;
        } else if (KeyState.isPressed(1048832)) {
            action = 4;
        } else if (KeyState.isJustPressed(1024)) {
            action = 5;
        } else if (KeyState.isJustPressed(8)) {
            action = 6;
        } else if (KeyState.isJustPressed(2)) {
            action = 7;
        }

        return action;
    }

    /**
     * Returns -1 at once in mode 0. While the alternate controller is active and the game is
     * interactive, the mode work and cooldown are skipped, but steering still eases and the camera
     * position is still pushed.
     */
    public final int update(long factor, boolean allowTurbo) {
        boolean flag = true;
        int action = -1;
        if (mode == 0)
            return -1;

        if (Globals.events.isAltControllerActive() && GameController.isInteractive())
            flag = false;

        if (flag) {
            if (cooldown > 0)
                cooldown = cooldown - 1;

            if (mode == 6) {
                ScrollRenderer.flushCanvas(Globals.assets.worldTransform);
            } else if (mode == 1) {
                action = applyAction(-1, allowTurbo);
            } else if (mode == 3) {
                setTargetSpeed(factor);
            } else if (mode == 4) {
                brake();
            } else if (mode == 5) {
                accelerate(factor);
            } else if (mode == 2) {
                stopMoving();
            }
        }

        if (steerValue != targetSteer) {
            int step;
            // The step is 20% of the gap, truncated. For a gap of 10 the step is 2. Once the gap
            // is under 5 the step becomes 0, so steerValue settles within 4 of targetSteer.
            step = (targetSteer - steerValue) * 20 / 100;
            steerValue += step;
        }

        pushCameraState();

        // Modes other than 1 store -1 here, so a held turn restarts its speed ramp after any other
        // mode runs.
        lastAction = action;
        return action;
    }

    private int applyAction(int action, boolean allowTurbo) {
        int resolved;
        if ((resolved = resolveAction(pollInput())) != -1) {
            resolved = applyMovement(resolved, allowTurbo);
        } else {
            // With no action this frame, the next press of any key starts from startSpeed.
            speed = 0L;
        }

        Vector3 direction;
        (direction = new Vector3(cameraTransform)).normalize();
        direction.scaleBy(536870912L);
        int angle = Trig.atan2((int) (direction.x >> 16), (int) (direction.z >> 16));
        // The yaw is the negated bearing of the camera direction.
        camera.y = -angle;
        applyCamera();

        int result;
        return result = finishAction(resolved);
    }

    /**
     * The scroll ticks every frame. A frame is only rendered when the hud flagged itself active or
     * an action happened, and the flag is then cleared.
     */
    private int finishAction(int action) {
        hud.tickScroll(Globals.assets.worldTransform);
        if (hud.active || action != -1) {
            hud.renderFrame(Globals.assets.worldTransform);
            hud.active = false;
        }
        return action;
    }

    /**
     * When the hold timer expires, pending tap 8 or 9 becomes the continuous turn 0 or 2. When the
     * key is released before that, with -1 now and 8 or 9 last frame, the result is the one-unit
     * step 10 or 11. Both paths clear the timer.
     */
    private int resolveAction(int action) {
        boolean expired;
        if (expired = isDelayExpired()) {
            clearState();
            resetDelay();
            if (action == 8)
                action = 0;
            else if (action == 9)
                action = 2;
        } else if (action == -1) {
            if (lastAction == 8) {
                action = 10;
                resetDelay();
                clearState();
            } else if (lastAction == 9) {
                action = 11;
                resetDelay();
                clearState();
            }
        }

        return action;
    }

    private int applyMovement(int action, boolean allowTurbo) {
        // maxSpeed is 37.5 in 16.16. startSpeed is 0.5 with turbo and about 0.1 without.
        long maxSpeed = 2457600L;
        long startSpeed = allowTurbo ? 0x8000 : 0x1999;
        long turnScale = 1 << 16;
        if (!fixedRatio) {
            // steerValue << 32 / (255 << 16) maps 0..255 to 0..1.0. That is scaled by about 0.6
            // and offset by 0.5, giving 0.5 to 1.1. For steerValue 128: 32896, then 19737, then
            // 52505, which is about 0.8.
            turnScale = (39321L * (((long) (steerValue << 16) << 16) / 16711680L) >> 16) + 32768L;
        }

        if (action == lastAction) {
            // accel grows only while it is below maxSpeed; after that the factor 65536 leaves it
            // unchanged.
            speed = speed + accel < maxSpeed ? speed + accel : maxSpeed;

            long growth = accel < maxSpeed ? 91750 : 65536;
            accel = (accel * growth) >> 16;
        } else {
            accel = 1 << 16;
            speed = startSpeed;
        }

        // heading is kept in 1/2048 turns
        if (action == 0) {
            waypointIndex = -1;
            // The turn is speed * turnScale >> 32 whole heading units. At maxSpeed with turnScale
            // 52505 that is 30 units per frame, so one addition of 2048 is enough to wrap.
            heading -= (int) (((speed * turnScale) >> 16) >> 16);
            if (heading < 0)
                heading = 2048L + heading;
        } else if (action == 2) {
            waypointIndex = -1;
            heading += (int) (((speed * turnScale) >> 16) >> 16);
            heading %= 2048L;
        } else if (action == 10) { // short tap left
            waypointIndex = -1;
            --heading;
            if (heading == -1)
                heading = 2047L;
        } else if (action == 11) { // short tap right
            waypointIndex = -1;
            ++heading;
            if (heading == 2048L)
                heading = 0;
        } else if (action == 5) {
            waypointIndex = -1;
            // 1024 units is a half turn.
            heading = (heading + 1024L) % 2048L;
        } else if (action == 3 && Globals.assets.backgroundImage.canPan()) {
            // Steering changes only when the background can pan. It moves by 10 toward the 0..255
            // clamp, and update then eases steerValue after it.
            targetSteer += 10;
            targetSteer = FrameCamera.clamp(targetSteer, 0, 0xff);
        } else if (action == 4 && Globals.assets.backgroundImage.canPan()) {
            targetSteer -= 10;
            targetSteer = FrameCamera.clamp(targetSteer, 0, 0xff);
        } else if (action == 6) {
            cycleWaypoint(1);
        } else if (action == 7) {
            cycleWaypoint(-1);
        }

        // This runs for every action, including steer and waypoint ones. cycleWaypoint has already
        // updated heading by this point. The direction (sin, 0, cos) is scaled to 8000.0 in 16.16
        // for setTransform.
        long sin = Fixed.sin(heading << 16);
        long cos = Fixed.cos(heading << 16);
        Vector3 direction;
        (direction = new Vector3(sin, 0, cos, 0)).normalize();
        direction.scaleBy(524288000L);
        setTransform(direction);

        return action;
    }
    
    private void setTargetSpeed(long factor) {
        // factor is 16.16, so a factor of 1.0 gives a budget of 200.0.
        stepBudget = 13107200L * factor >> 16;
        ScrollRenderer.flushCanvas(Globals.assets.worldTransform);
    }

    /**
     * Lowers the budget by 50.0 per update and switches to mode 6 at zero. Mode 5 therefore runs
     * into mode 4 and then mode 6.
     */
    private void brake() {
        stepBudget -= (50 << 16);
        if (stepBudget <= 0) {
            stepBudget = 0;
            mode = 6;
        }
    }

    /**
     * Raises the budget by 50.0 per update up to the mode-3 ceiling, then hands over to braking in
     * mode 4.
     */
    private void accelerate(long factor) {
        stepBudget += (50 << 16);
        if (stepBudget >= 13107200L * factor >> 16) {
            stepBudget = 13107200L * factor >> 16;
            mode = 4;
        }
    }

    private void stopMoving() {
        if (Globals.config.isSoundOn())
            hud.renderFrame(Globals.assets.worldTransform);
    }

    /**
     * Copies the position of the slot's current state into viewTransform and pushes the camera, so
     * the eye follows that slot.
     */
    public final void setLayer(int layer) {
        this.layer = layer;
        Point2 position = Globals.scene
                .getSlot(this.layer)
                .currentState()
                .getPosition()
                .toPoint2();

        PointUtil.validate(position);
        viewTransform = new Vector3(position);

        pushCameraState();
    }

    /**
     * 512 units per 90 degrees, so 15 degrees lowers camera.z by 85. camera becomes the node's own
     * view object, which applyCamera sets back.
     */
    private void setRotation(int rotation) {
        this.rotation = rotation;

        camera = Globals.assets.sceneGroup.cameraNode.view;
        camera.z -= 512 * this.rotation / 90;
    }

    /**
     * The position is doubled. The angle is converted from 16.16 degrees to 512 per 90 degrees and
     * offset by a half turn, minus a quarter turn, minus 50. The mask wraps the result into
     * 0..2047, so camera.z 0 and angle 90 give 206.
     */
    public final void lookAt(Coord position, long angle) {
        Globals.assets.sceneGroup.setCameraPosition(position.x * 2, position.y * 2);
        int heading = camera.z - 512 * (int) (angle >> 16) / 90;
        heading += 1024;
        heading -= 256;
        heading -= 50;
        heading &= 0x7ff;
        Globals.assets.sceneGroup.cameraHeading = heading;
    }

    public static void resetCamera() {
        Globals.assets.sceneGroup.setCameraPosition(0, 0);
        Globals.assets.sceneGroup.cameraHeading = 0;
    }

    /**
     * setLayer(0) refreshes viewTransform first. baseTransform becomes the unit direction scaled
     * by 40.0, and the camera yaw is then derived as in applyAction.
     */
    public final void setTransform(Vector3 vector) {
        cameraTransform.set(vector);
        setLayer(0);

        Vector3 direction;
        (direction = new Vector3(cameraTransform)).normalize();
        baseTransform = direction.scaled(2621440L).copy();

        direction.scaleBy(536870912L);

        int angle = Trig.atan2((int) (direction.x >> 16), (int) (direction.z >> 16));
        camera.y = -angle;
        applyCamera();
    }

    /**
     * Recomputes heading from the current cameraTransform direction so later turns continue from
     * it.
     */
    public final void updateDistance() {
        heading = Trig.atan2((int) (cameraTransform.x >> 16),
                (int) (cameraTransform.z >> 16));
    }

    /**
     * Does nothing with no waypoints.
     */
    private void cycleWaypoint(int step) {
        if (waypoints.size() <= 0)
            return;

        VehicleBody player = Globals.scene.getSceneId();
        if (waypointIndex < 0) {
            // With nothing selected, the start is the bearing from the player to the camera.
            int angle = Trig.atan2(cameraTransform.toPoint().x
                    - player.currentState().getPosition().toPoint().x,
                    cameraTransform.toPoint2().y
                            - player.currentState().getPosition().toPoint().y);

            waypointIndex = -1;

            // first waypoint whose bearing is not below the current one
            while (++waypointIndex < waypoints.size()) {
                if ((angle << 16) <= ((Waypoint) waypoints.elementAt(waypointIndex)).distance)
                    break;
            }

            // A forward step lands on the first bearing at or above the camera's, and a backward
            // step on the one before it. With bearings 100, 300, 500: an angle of 400 gives 2 or
            // 1, and an angle of 600 gives 3 or 2, where the wrap below turns 3 into 0.
            waypointIndex += step;

            if (step > 0)
                waypointIndex--;
        } else
            waypointIndex += step;

        // Adding size first keeps -1 mapped to the last index.
        waypointIndex = (waypointIndex + waypoints.size())
                % waypoints.size();

        Waypoint target = (Waypoint) waypoints.elementAt(waypointIndex);
        VehicleBody vehicle = target.getVehicle();
        Vector3 offset = Vector3.subtract(vehicle.currentState()
                .getPosition(), player.currentState()
                .getPosition());

        // Points heading from the player toward the chosen vehicle.
        heading = Trig.atan2((int) (offset.x >> 16), (int) (offset.z >> 16));
    }

    /**
     * Rebuilds the list from live vehicles in slots 1 up to the frame count, starting with slot 0
     * skipped. Vehicles whose seed bit is not in the current slot's flags are left out. Each entry
     * stores the bearing from the player as a 16.16 value in distance.
     */
    public final void buildWaypoints() {
        waypointIndex = -1;

        int i;
        for (i = waypoints.size() - 1; i >= 0; i--)
            waypoints.removeElementAt(i);

        i = FrameManager.getFrameCount();
        VehicleBody player = Globals.scene.getSceneId();
        int flags = Globals.slots.getCurrentSlot().stats.info.flags;

        for (int j = 1; j < i; j++) {
            VehicleBody vehicle = Globals.scene.getSlot(j);

            if (!vehicle.alive || !RuleNode.hasFlag(flags, 1 << vehicle.seed))
                continue;

            Point point = vehicle.currentState().getPosition().toPoint();
            Point origin = player.currentState().getPosition().toPoint();
            int k = Trig.atan2((point.x - origin.x), (point.y - origin.y));

            // Only the entry added just before is compared, so a repeated bearing is dropped only
            // when it comes right after the same one.
            if (waypoints.size() != 0
                    && k == (int) (((Waypoint) waypoints.elementAt(waypoints.size() - 1)).distance >> 16))
                continue;

            Waypoint waypoint = new Waypoint(this, vehicle.seed, k << 16);
            waypoints.addElement(waypoint);
        }

        int count = waypoints.size();
        if (count == 0)
            return;

        // selection sort by bearing
        for (int index = 0; index < count; index++) {
            int min = index;
            for (int other = index + 1; other < count; other++)
                if (((Waypoint) waypoints.elementAt(other)).distance < ((Waypoint) waypoints
                        .elementAt(min)).distance)
                    min = other;

            Waypoint current = (Waypoint) waypoints.elementAt(index);
            Waypoint smallest = (Waypoint) waypoints.elementAt(min);

            waypoints.setElementAt(smallest, index);
            waypoints.setElementAt(current, min);
        }
    }

}
