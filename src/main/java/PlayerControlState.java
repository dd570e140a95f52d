/**
 * Game state 12. In phase 0 the player's vehicle is moved by the keys;
 * in any other phase event 6 is played on each update.
 */
public final class PlayerControlState extends State {

    /**
     * The player's vehicle is assigned only when enter takes the interactive branch, which is also
     * the only branch that sets phase 0, so applyInput always has it.
     */
    private VehicleBody vehicle;

    /**
     * 0 means the keys drive the vehicle, 1 is set when not interactive, and 2 is set by the
     * action key when no rival is near. update treats every non-zero phase the same way, by
     * playing effect 6.
     */
    private int phase;

    public final int getStateId() {
        return 12;
    }

    /* Sets up camera, view mode, key mask and event flags. */
    @Override
    public final void enter(Context context, int[] modeData, int stateId, ScreenStack screenStack) {

        attach(context);
        this.stack = screenStack;

        // This alias is used only in the non-interactive branch, to switch the view off.
        final FrameCamera camera = GameScreen2.assets.resourceCache;

        boolean state = GameController.isInteractive();
        if (state) {

            this.phase = 0; // player is driving; update() runs the input handler

            attach(context);
            this.stack = screenStack;
            this.vehicle = GameScreen2.scene.getPlayer();

            // The vehicle is reset before the camera and HUD are set up for driving.
            this.vehicle.resetAll();

            // view mode from the event flags: flag 1 → 3, flag 2 → 2, flag 4 → 1, otherwise 4
            int cameraMode = 4;
            if (GameScreen2.events.hasQuaternaryFlags(1)) {
                cameraMode = 3;
            } else if (GameScreen2.events.hasQuaternaryFlags(2)) {
                cameraMode = 2;
            } else if (GameScreen2.events.hasQuaternaryFlags(4)) {
                cameraMode = 1;
            }

            GameScreen2.assets.resourceCache.moveToIndex(cameraMode, true);
            GameScreen2.assets.resourceCache.setEnabled(true);
            setKeyMask(1057);
            setHintText(12294);

            GameScreen2.assets.animator.mode = 2;
            GameScreen2.assets.hud.style = 6;

            // When the cache reports itself enabled, index 8 replaces the view mode chosen above,
            // moved with false as the second argument.
            if (GameScreen2.assets.resourceCache.isEnabled()) {
                GameScreen2.assets.resourceCache.moveToIndex(8, false);
            }
        } else {

            camera.toggleView(false, false);

            this.phase = 1; // no player control: update() plays event 6
        }

        // Both branches set secondary flags 1 and 2. exit clears them, unless gameFlow has
        // finished.
        GameScreen2.events.setSecondaryFlags(1);
        GameScreen2.events.setSecondaryFlags(2);
    }

    /* Runs event updates, applies vehicle input each frame. */
    @Override
    public final boolean update(boolean forceRefresh) {

        // Key 512 drives the overlay only while the context is stopped or the game is not
        // interactive; otherwise the overlay keeps its last value.
        if (!super.context.isRunning() || !GameController.isInteractive()) {

            if ( KeyState.isPressed(512) ) {
                GameScreen2.assets.overlay.active = true;
            }else{

                GameScreen2.assets.overlay.active = false;
            }
        }

        // When the event update returns true, this frame skips both input and effect 6.
        boolean state = GameScreen2.events.update(true);
        if (state) {
            return false;
        }

        if ( this.phase == 0 ) {

            this.applyInput();

        } else {

            GameScreen2.events.playEffect(6, null, 0);
        }



        return false;
    }

    /* Translates one held key into a per-frame player vehicle offset. */
    private void applyInput() {

        // readPressedKey returns one key code, or -1 when none applies, so only one direction
        // moves the vehicle per frame.
        int pressedKey = -1;
        pressedKey = readPressedKey();

        if (pressedKey != -1) {
            // 0x280000 is 40 << 16, the step added on one axis per frame.
            int scale = 0x280000;
            Vector3 offset = new Vector3(0, 0, 0);

            // Keys 0x20004 and 0x100100 move along +x and -x, and keys 0x40010 and 0x80040 move
            // along -z and +z. Key 0x204020 moves nothing and sets phase 2 only when
            // hasNearbyRival finds no other body in contact.
            switch (pressedKey) {
                case 0x20004:
                    offset.x += scale;
                    break;
                case 0x40010:
                    offset.z -= scale;
                    break;
                case 0x80040:
                    offset.z += scale;
                    break;
                case 0x100100:
                    offset.x -= scale;
                    break;
                case 0x204020:
                    if (!hasNearbyRival(this.vehicle)) {
                        this.phase = 2;
                    }
                    break;
            }

            // Outside mode 2, the step is dropped when the trail position plus the offset, with
            // the radius shifted the same way, does not give fullMask outcode 1. Mode 2 instead
            // clamps the position after the move.
            if (GameScreen2.config.mode != 2 && !GameScreen2.cache.collisions.testPoint(Vector3.add(this.vehicle.getTrailState().position, offset), this.vehicle.getTrailState().radius << 16)) {
                offset = new Vector3(0, 0, 0);
            }

            Vector3 newPos = new Vector3(this.vehicle.currentState().position());
            newPos.add(offset);
            // The current and other states both get the same position, so they stay in step.
            this.vehicle.currentState().setPosition(newPos);
            this.vehicle.otherState().setPosition(newPos);

            if (GameScreen2.config.mode == 2) {
                Vector3 worldPos = new Vector3(this.vehicle.currentState().position());

                // limit the distance from a fixed centre point
                Vector3 clamped = new Vector3(0, 0, 0);
                // clamped holds the position relative to a centre at x = -39190528. World z goes
                // into clamped.y.
                clamped.x = worldPos.x + 39190528L;
                clamped.y = worldPos.z - 0x00000000L;

                long lenMag = clamped.length();
                // The limit is 17039360 (260 << 16). dimW is 17039360 * 65536 / length; a length
                // of twice the limit gives 32768.
                if (lenMag > 17039360L) {
                    long dimW = 1116691496960L / lenMag;
                    clamped.scale(dimW);

                    worldPos.x = clamped.x - 39190528L;
                    worldPos.z = clamped.y + 0x00000000L;
                    this.vehicle.currentState().setPosition(worldPos);
                    this.vehicle.otherState().setPosition(worldPos);
                }

                // Whether or not the radius limit applied, x may not pass the centre toward +x; a
                // positive relative x is pinned to 0.
                if (clamped.x > 0) {
                    clamped.x = 0L;
                    worldPos.x = clamped.x - 39190528L;
                    worldPos.z = clamped.y + 0x00000000L;
                    this.vehicle.currentState().setPosition(worldPos);
                    this.vehicle.otherState().setPosition(worldPos);
                }
            }
        }
    }

    /**
     * Checks bodies 0 up to the FrameManager frame count and skips those with the same seed or not
     * alive. It returns true on the first collision distance above 0.
     */
    public static boolean hasNearbyRival(VehicleBody vehicle) {
        int n = FrameManager.getFrameCount();
        for (int i = 0; i < n; i++) {
            VehicleBody nv = GameScreen2.scene.getBody(i);
            if (vehicle.seed == nv.seed) {
                continue;
            }
            if (!nv.alive) {
                continue;
            }
            int dist = CollisionSolver.getCollisionDistance(vehicle.getTrailState(), nv.getTrailState());
            if (dist > 0) {
                return true;
            }
        }
        return false;
    }

    public final void exit() {

        // When gameFlow has finished, the cache and the flags are left as they are; the soft key
        // bar's upper panel is switched off in every case.
        if (!GameScreen2.gameFlow.finished) {
            GameScreen2.assets.resourceCache.setEnabled(false);

            GameScreen2.events.clearSecondaryFlags(1);
            GameScreen2.events.clearSecondaryFlags(2);
        }

        StageScreen softKeyBar = this.stack.softKeyBar;
        ((Widget) softKeyBar.upperPanel).active = false;


        return;
    }

    private static int readPressedKey()
    {
        final KeyState keys = GameScreen2.keys;

        int key = -1;

        // Held keys are checked in a fixed priority: -z, +z, +x, -x. The action key counts only
        // when just pressed, and only when no direction is held.
        if ( keys.isHeld(0x40010) ) {

            key = 0x40010;

        } else if ( keys.isHeld(0x80040) ) {

            key = 0x80040;

        } else if ( keys.isHeld(0x20004) ) {

            key = 0x20004;

        } else if ( keys.isHeld(0x100100) ) {

            key = 0x100100;

        } else if ( KeyState.isJustPressed(0x204020) ) {

            key = 0x204020;
        }

        return key;
    }
}
