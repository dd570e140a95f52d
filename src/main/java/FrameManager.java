/**
 * The table scene: one VehicleBody per ball (body 0 is the cue ball the player strikes), the
 * record of the current turn, the shot playback, and the phase the table is in. The 3-D view and
 * the camera belong to the hub (GameScreen2.loader, Assets.resourceCache); the getters reach them
 * from here for the rules and states.
 */
public final class FrameManager {
    private static final int BODY_COUNT = 16;
    private VehicleBody[] bodies;
    private TurnState turn;
    private TrackState playback;
    private RecordBuffer saved;
    private int phase;
    private int phaseSlot;

    public FrameManager() {
        initialize();
    }

    public static int getFrameCount() {
        return BODY_COUNT;
    }

    public final void initialize() {
        bodies = new VehicleBody[BODY_COUNT];
        for (int i = 0; i < BODY_COUNT; i++) {
            bodies[i] = new VehicleBody(i);
        }
        turn = new TurnState();
        playback = new TrackState(this);
        saved = new RecordBuffer();
        saved.allocate(64 * BODY_COUNT);
    }

    /**
     * Drops the bodies and records; initialize builds them again.
     */
    public final void releaseBuffers() {
        bodies = null;
        turn = null;
        playback = null;
        saved = null;
    }

    public final VehicleBody getBody(int index) {
        return bodies[index];
    }

    public final VehicleBody getPlayer() {
        return bodies[0];
    }

    public final TurnState getTurn() {
        return turn;
    }

    public final TrackState getPlayback() {
        return playback;
    }

    public final SceneView getView() {
        return GameScreen2.loader;
    }

    public final FrameCamera getCamera() {
        return GameScreen2.assets.resourceCache;
    }

    /**
     * The rule set the current player's turn runs under.
     */
    public final DrawList computeMode() {
        return GameScreen2.slots.currentSlot().switcher.current;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final void setPhaseSlot(int slot) {
        this.phaseSlot = slot;
    }

    /**
     * A new shot: the turn record starts empty.
     */
    public final void prepare() {
        turn.reset();
    }

    public final void reset() {
        resetBodies();
        turn.reset();
        playback.stopPlayback();
    }

    public final void clearAll() {
        reset();
        phase = 0;
    }

    /**
     * Takes every ball off the table.
     */
    public final void clearSlots() {
        for (int i = 0; i < BODY_COUNT; i++) {
            bodies[i].park();
        }
    }

    /**
     * Puts every ball back in play; the game mode the callers pass changes nothing here.
     */
    public final void loadSlots(int mode) {
        for (int i = 0; i < BODY_COUNT; i++) {
            bodies[i].initialize();
        }
    }

    public final void clearScene() {
        clearSlots();
        turn.reset();
    }

    public final void loadStage(int stage) {
        loadSlots(stage);
        turn.reset();
    }

    public final void resetBodies() {
        for (int i = 0; i < BODY_COUNT; i++) {
            bodies[i].resetAll();
        }
    }

    /**
     * Keeps a copy of every body, for loadState to put back after a trial run.
     */
    public final void saveState() {
        saved.clear();
        for (int i = 0; i < BODY_COUNT; i++) {
            bodies[i].validateSnapshot(saved);
        }
    }

    public final void loadState() {
        saved.size = 0;
        for (int i = 0; i < BODY_COUNT; i++) {
            bodies[i].restoreSnapshot(saved);
        }
    }
}
