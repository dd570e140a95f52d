/*
 * Builds and draws a 3D scene with the M3G API. updateLoad calls advanceLoad repeatedly, and each
 * call runs one step of a 37-step load. The load assembles a World from several loaded worlds,
 * binds panels, loads character parts, and ends by calling releaseResources and setting the static
 * loadDone. render then draws each frame. After a director mode change into mode 11 or 0, it first
 * draws the scene into an offscreen Image2D, and later frames clear with that image instead of
 * redrawing the meshes. State is shared through static flags and the Globals.menuCache objects.
 * setSlot and getSlot need allocateSlots first, and dispose empties the scene graph and rewinds
 * the load.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class SceneView3D {
    /**
     * Sets the length of slots in allocateSlots and bounds the loop in dispose, so it must not
     * change between those calls.
     */
    public static int slotCount = 2;
    /**
     * Created at screen size on the first offscreen pass and reused after that; it is only
     * recreated if it is null.
     */
    private Image2D offscreenImage;
    /**
     * Shared by both render passes. The offscreen pass puts the captured image into it. The
     * uncached direct pass turns it back into a plain black clear with no image.
     */
    private Background background;
    public Graphics3D graphics3D = Graphics3D.getInstance();
    public Group sceneGroup;
    public World world;
    public Camera activeCamera;
    /**
     * Translation of the camera's composite transform, copied from matrix elements 3, 7 and 11 on
     * every drawn frame.
     */
    public float[] cameraPosition = new float[3];
    public int variant;
    public PlayerSlot[] slots;
    /**
     * Runs from 0 to 37. advanceLoad handles cases 0 to 36, and the step after 36 leaves it at 37
     * with loadDone set.
     */
    public int loadStep;
    /**
     * Static, so reset on any instance rewinds the load state for every instance.
     */
    public static boolean loadDone;
    /**
     * Set on every render call, even when needsRedraw makes the call return early.
     */
    public static boolean frameDrawn;
    public static boolean offscreenReady = false;
    public static boolean useOffscreen = false;
    public static boolean effectsDisabled = false;
    /**
     * Starts at -1 so the first render always counts as a mode change. findCameras puts it back to
     * -1 for the same reason.
     */
    public int lastMode = -1;
    public int lastSubMode = -1;
    /**
     * Captured from stateCache at the start of render. In mode 4 outside screen 14, it picks the
     * one slot that gets drawn.
     */
    private int currentSlot = -1;
    public Transform worldTransform = new Transform();
    public Transform viewTransform = new Transform();
    public Transform projectionTransform = new Transform();
    public Transform nodeTransform = new Transform();
    public Transform meshTransform = new Transform();
    public Camera renderCamera;
    /**
     * Makes render call setCamera once until reset clears it. The offscreen and direct passes
     * share it.
     */
    public boolean cameraBound = false;
    /**
     * Character index used by load steps 8 to 21. It is a field because each step runs in a
     * separate call.
     */
    private int variantIndex = 0;
    /**
     * Makes prepareMeshes run once; findCameras clears it so the next renderMeshes prepares again.
     */
    public boolean meshesPrepared = false;
    /**
     * Lazily filled class caches. The code compares classes with getClass ==, so a subclass of
     * Camera, Mesh, Group or World never matches.
     */
    public static Class cameraClass;
    public static Class meshClass;
    public static Class groupClass;
    public static Class worldClass;

    public final void allocateSlots() {
        slots = new PlayerSlot[slotCount];
    }

    /**
     * Replaces the slot at index slot with a fresh PlayerSlot. The stage index wraps by the
     * table's count; for example, with a count of 3, slot 4 reads entry 1.
     */
    public final void setSlot(int slot, int param) {
        slots[slot] = new PlayerSlot();
        int stageIndex;
        if (slot != -1) {
            stageIndex = slot;
        }
        else {
            stageIndex = 0;
        }
        int stage = StageTable.stageAt(variant, stageIndex % StageTable.count(variant));
        configureSlot(slot, getSlot(slot), stage, param);
    }

    private static void configureSlot(int slot, PlayerSlot slotData, int stage, int param) {
        slotData.init(param);
    }

    /**
     * Scans only the direct children of sceneGroup. Each exact Camera found is animated at time 0,
     * and the last one found becomes activeCamera. If none is found, activeCamera stays null.
     */
    public final void findCameras() {
        activeCamera = null;
        lastMode = -1;
        lastSubMode = -1;
        meshesPrepared = false;
        for (int index = 0; index < sceneGroup.getChildCount(); index++) {
            if (((Object)sceneGroup.getChild(index)).getClass() == (cameraClass == null ? (cameraClass = loadClass("javax.microedition.m3g.Camera")) : cameraClass)) {
                activeCamera = (Camera)sceneGroup.getChild(index);
                ((Object3D)activeCamera).animate(0);
            }
        }
        Globals.needsRedraw = true;
    }

    /**
     * Returns 37, the same as the number of cases advanceLoad steps through (0 to 36).
     */
    public static int getStageCount() {
        return 37;
    }

    /**
     * All nodes are detached before any is added, because in M3G a node can have only one parent.
     * Child 0 is taken each time because each removal shifts the remaining children down. When
     * keepCameras is false, cameras are removed from from and left with no parent.
     */
    private static void moveChildren(World from, World to, boolean keepCameras) {
        int childCount;
        Node[] nodes = new Node[childCount = ((Group)from).getChildCount()];
        for (int index = 0; index < childCount; index++) {
            nodes[index] = ((Group)from).getChild(0);
            ((Group)from).removeChild(nodes[index]);
        }
        for (int index = 0; index < childCount; index++) {
            if (!(nodes[index] instanceof Camera) || keepCameras) {
                ((Group)to).addChild(nodes[index]);
            }
        }
    }

    /**
     * Looks at the world's direct children first and returns the first one with a matching user
     * ID. If none matches, it falls back to world.find, which searches the whole graph and returns
     * null when nothing matches.
     */
    public final Object3D findObject(int id) {
        int childCount = ((Group)world).getChildCount();
        for (int index = 0; index < childCount; index++) {
            Object3D child = ((Group)world).getChild(index);
            if (id == child.getUserID()) {
                return child;
            }
        }
        return ((Object3D)world).find(id);
    }

    /**
     * Matches only the given group's direct children. The fallback searches the whole world, not
     * just group.
     */
    public final Object3D findObjectIn(int id, Group group) {
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            Object3D child = group.getChild(index);
            if (id == child.getUserID()) {
                return child;
            }
        }
        return ((Object3D)world).find(id);
    }

    // Runs one step of the staged scene load per call and returns the current step.
    public final int advanceLoad(boolean restore) {
        // Once loading is done, further calls do nothing and return 37.
        if (loadDone) {
            return this.loadStep;
        }
        // Any exception is printed and swallowed. Most steps increment loadStep only at their end,
        // so a step that throws is retried on the next call. Case 0 increments first.
        try {
            switch (this.loadStep) {
                case 0: {
                    this.loadStep++;
                    new Transform();
                    break;
                }
                case 1: {
                    // Loads pack and world 434. Step 7 unloads the same pack after the other
                    // worlds have been merged into it.
                    Globals.menuCache.prepare(restore);
                    Object o = null;
                    Assets.loadPack(Assets.packOf(434));
                    world = SceneLoader.loadWorld(434);
                    // On restore, the first texture of meshes 27 and 28 is cleared, and cache
                    // entry 452 is dropped. Step 7 binds those same IDs to the main and side
                    // panels.
                    if (restore) {
                        Mesh mesh;
                        if ((mesh = (Mesh)((Object3D)world).find(27)) != null) {
                            mesh.getAppearance(0).setTexture(0, null);
                        }
                        Mesh mesh1;
                        if ((mesh1 = (Mesh)((Object3D)world).find(28)) != null) {
                            mesh1.getAppearance(0).setTexture(0, null);
                        }
                        Assets.cache[452] = null;
                    }
                    // On a fresh load, this adds an empty sceneGroup that step 2 fills. It also
                    // ensures a Background exists and makes object 26 the active camera.
                    if (!restore) {
                        Globals.gameManager.overlay.clear();
                        sceneGroup = new Group();
                        ((Group)world).addChild(sceneGroup);
                        Background background;
                        if ((background = world.getBackground()) == null) {
                            Background background1 = new Background();
                            world.setBackground(background1);
                        }
                        world.setActiveCamera((Camera)this.findObject(26));
                    }
                    ++this.loadStep;
                    break;
                }
                case 2: {
                    if (!restore) {
                        Object o = null;
                        int type;
                        World nextWorld;
                        // Theme values 1, 2 and 3 pick worlds 431 to 433. Any other value picks
                        // 430.
                        if ((type = Globals.settings.getTheme()) == 1) {
                            nextWorld = SceneLoader.loadWorld(431);
                        }
                        else if (type == 2) {
                            nextWorld = SceneLoader.loadWorld(432);
                        }
                        else if (type == 3) {
                            nextWorld = SceneLoader.loadWorld(433);
                        }
                        else {
                            nextWorld = SceneLoader.loadWorld(430);
                        }
                        // Empties sceneGroup so that theme content from an earlier load is not
                        // kept alongside the new one.
                        if (sceneGroup != null) {
                            while (sceneGroup.getChildCount() > 0) {
                                sceneGroup.removeChild(sceneGroup.getChild(0));
                            }
                        }
                        // Requests a collection after the old children are detached and before the
                        // new world is attached.
                        System.gc();
                        SceneLoader.attach(nextWorld, sceneGroup);
                    }
                    ++this.loadStep;
                    break;
                }
                case 3: {
                    this.loadStep++;
                    break;
                }
                case 4: {
                    if (!restore) {
                        World nextWorld;
                        // Merges the non-camera children of world 435 into the main world. The
                        // arena is then attached to Globals.stage.
                        moveChildren(nextWorld = SceneLoader.loadWorld(435), world, false);
                        Globals.menuCache.arena.attach(Globals.stage);
                    }
                    this.loadStep++;
                    break;
                }
                case 5: {
                    if (!restore) {
                        Globals.menuCache.hud.setup();
                        Globals.menuCache.markers.setup(this);
                    }
                    this.loadStep++;
                    break;
                }
                case 6: {
                    this.loadStep++;
                    break;
                }
                case 7: {
                    if (!restore) {
                        World nextWorld;
                        // Merges the non-camera children of world 436 into the main world. It
                        // binds the main panel to object 27 and the side panel to object 28, then
                        // unloads pack 434.
                        moveChildren(nextWorld = SceneLoader.loadWorld(436), world, false);
                        Globals.menuCache.mainPanel.bind(this, 27);
                        Globals.menuCache.sidePanel.bind(this, 28);
                        Globals.menuCache.overlay.setup();
                        Object o = null;
                        Assets.unloadPack(Assets.packOf(434));
                    }
                    this.loadStep++;
                    break;
                }
                case 8: {
                    // On restore, the character index is 0. Otherwise it comes from selection 0.
                    // Part 0 loads here.
                    variantIndex = 0;
                    if (!restore) {
                        variantIndex = Globals.settings.getSelection(0);
                    }
                    Globals.menuCache.loadCharacter(Globals.stage, this.variantIndex, 0);
                    ++this.loadStep;
                    break;
                }
                case 9: {
                    // The part number is loadStep - 8, so steps 9 to 14 load parts 1 to 6; for
                    // example, step 11 loads part 3.
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 10: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 11: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 12: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 13: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 14: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 15: {
                    // Same as steps 8 to 14, but for the second character: index 1 on restore,
                    // otherwise selection 1.
                    variantIndex = 1;
                    if (!restore) {
                        variantIndex = Globals.settings.getSelection(1);
                    }
                    Globals.menuCache.loadCharacter(Globals.stage, this.variantIndex, 0);
                    ++this.loadStep;
                    break;
                }
                case 16: {
                    // The part number is loadStep - 15, so steps 16 to 21 load parts 1 to 6.
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 17: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 18: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 19: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 20: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 21: {
                    Globals.menuCache.loadCharacter(Globals.stage, variantIndex, this.loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 22: {
                    // Steps 22 to 28 load character 2, parts 0 to 6 (loadStep - 22), only on
                    // restore. Without restore, they only advance the step.
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, 0);
                    }
                    this.loadStep++;
                    break;
                }
                case 23: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, this.loadStep - 22);
                    }
                    this.loadStep++;
                    break;
                }
                case 24: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, this.loadStep - 22);
                    }
                    this.loadStep++;
                    break;
                }
                case 25: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, this.loadStep - 22);
                    }
                    this.loadStep++;
                    break;
                }
                case 26: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, this.loadStep - 22);
                    }
                    this.loadStep++;
                    break;
                }
                case 27: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, this.loadStep - 22);
                    }
                    this.loadStep++;
                    break;
                }
                case 28: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 2, this.loadStep - 22);
                    }
                    this.loadStep++;
                    break;
                }
                case 29: {
                    // Steps 29 to 35 load character 3, parts 0 to 6 (loadStep - 29), only on
                    // restore.
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, 0);
                    }
                    this.loadStep++;
                    break;
                }
                case 30: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, this.loadStep - 29);
                    }
                    this.loadStep++;
                    break;
                }
                case 31: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, this.loadStep - 29);
                    }
                    this.loadStep++;
                    break;
                }
                case 32: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, this.loadStep - 29);
                    }
                    this.loadStep++;
                    break;
                }
                case 33: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, this.loadStep - 29);
                    }
                    this.loadStep++;
                    break;
                }
                case 34: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, this.loadStep - 29);
                    }
                    this.loadStep++;
                    break;
                }
                case 35: {
                    if (restore) {
                        Globals.menuCache.loadCharacter(Globals.stage, 3, this.loadStep - 29);
                    }
                    this.loadStep++;
                    break;
                }
                case 36: {
                    // The last step releases the loader resources, moves loadStep to 37 and marks
                    // loading done.
                    this.releaseResources();
                    ++this.loadStep;
                    loadDone = true;
                    break;
                }
            }
        }
        catch (Exception exception) {
            Exception error = exception;
            exception.printStackTrace();
        }
        return this.loadStep;
    }

    public static boolean isLoadDone() {
        return loadDone;
    }

    /**
     * Makes the next advanceLoad start again at step 0, and makes render set the camera again.
     */
    public final void reset() {
        loadStep = 0;
        cameraBound = false;
        loadDone = false;
    }

    /**
     * Assets.ready is false while steps remain. It becomes true in the same call that completes
     * step 36.
     */
    public final void updateLoad() {
        if (!loadDone) {
            Assets.ready = false;
            advanceLoad(false);
        }
        if (loadDone) {
            Assets.ready = true;
        }
    }

    public final void pickVariant() {
        // The chosen variant is what setSlot passes to StageTable.
        variant = Globals.resources.pick(2);
    }

    /**
     * Runs as load step 36. It disables rendering for each character model whose characterData
     * entry is non-null, then hands the world to SceneLoader.release.
     */
    public final void releaseResources() {
        Globals.menuCache.director.reset();
        if (Globals.menuCache.arena != null) {
            Globals.menuCache.arena.release();
        }
        if (Globals.menuCache.markers != null) {
            Globals.menuCache.markers.clear();
        }
        if (Globals.menuCache.hud != null) {
            Globals.menuCache.hud.clear();
        }
        if (Globals.menuCache.effects != null) {
            Globals.menuCache.effects.release();
        }
        if (Globals.menuCache != null) {
            for (int index = 0; index < Globals.menuCache.characters.length; index++) {
                if (Globals.menuCache.characterData[index] != null) {
                    Globals.menuCache.characters[index].model.setRenderingEnable(false);
                }
            }
        }
        SceneLoader.release(world);
    }

    /**
     * The HUD is cleared and updated on every call. Slot handling happens only when the last
     * rendered mode was 4. The arena is updated in all cases.
     */
    public final void updateSelection() {
        Globals.menuCache.hud.clear();
        Globals.menuCache.hud.update();
        if (lastMode == 4) {
            int mode = computeMode();
            int slot;
            // On screen 14, a slot that settings report as locked is replaced by slot 0.
            slot = Globals.stateCache.currentIndex;
            if (Globals.gameManager.currentScreen().getId() == 14) {
                if (Globals.settings.isLocked(slot)) {
                    slot = 0;
                }
            }
            if (getSlot(slot) != null) {
                // An inactive slot is started with the computed mode, unless that mode is 4, in
                // which case action 13 is posted instead. An active slot is just updated.
                if (!getSlot(slot).active) {
                    if (mode != 4) {
                        getSlot(slot).active = true;
                        getSlot(slot).start(mode, false);
                        // Outside action 14, mode 2 plays the positive sound and mode 0 plays the
                        // negative one. Under action 14, only mode 2 plays a sound, chosen by that
                        // slot's selection.
                        if (Globals.actionQueue.currentId() != 14) {
                            if (mode == 2) {
                                Sounds.getInstance().playPositive();
                            }
                            else {
                                Sounds.getInstance().playNegative();
                            }
                        }
                        else if (mode == 2) {
                            Sounds.getInstance().playFor(Globals.settings.getSelection(slot));
                        }
                    }
                    else {
                        Globals.actionQueue.post(13, null, 0);
                    }
                }
                else {
                    getSlot(slot).update();
                }
            }
        }
        Globals.menuCache.arena.update(this);
    }

    /**
     * Returns 2, 0 or 4. On the choice screen (action 14), choice 0 gives 2, choice 1 gives 0, and
     * any other choice gives 4. Otherwise, if any of flag bits 0x1, 0x2 or 0x4 is set, the result
     * is 0; for example, flags 0x3 give 0. If none is set, the result is 4 when Bits.isSet(flags,
     * 64) holds and 2 when it does not.
     */
    private static int computeMode() {
        PlayerState state;
        int flags = (state = Globals.stateCache.current().state).info.flags;
        int mode = 4;
        if (Globals.actionQueue.currentId() == 14) {
            int choice;
            if ((choice = ((ChoiceScreen)Globals.gameManager.currentScreen()).choice) == 0) {
                mode = 2;
            }
            else if (choice == 1) {
                mode = 0;
            }
        }
        else if ((flags & 2) == 0 && (flags & 0x4) == 0 && (flags & 0x1) == 0) {
            if (Bits.isSet(flags, 64)) {
                mode = 4;
            }
            else {
                mode = 2;
            }
        }
        else {
            mode = 0;
        }
        return mode;
    }

    public static void refreshAll() {
        Globals.menuCache.director.refresh();
    }

    public final void render(Graphics graphics) {
        SceneView3D.frameDrawn = true;
        currentSlot = Globals.stateCache.currentIndex;
        if (!Globals.needsRedraw) {
            return;
        }
        int mode = Globals.menuCache.director.mode;
        int subMode = Globals.menuCache.director.subMode;
        // A mode change invalidates the cached background; modes 11 and 0 rebuild it offscreen.
        if (mode != lastMode || subMode != lastSubMode) {
            SceneView3D.offscreenReady = false;
            // useOffscreen is true only on the first frame after a change into mode 11 or 0.
            // Unchanged frames keep whatever offscreenReady the last offscreen pass left.
            if (mode == 11 || mode == 0) {
                SceneView3D.useOffscreen = true;
            }
            else {
                SceneView3D.useOffscreen = false;
            }
        }
        else {
            SceneView3D.useOffscreen = false;
        }
        lastMode = mode;
        lastSubMode = subMode;
        renderCamera = world.getActiveCamera();
        // Keeps the camera's field of view and clip planes, and replaces only the aspect ratio
        // with the current screen's; for example, 240 by 320 gives 0.75.
        float aspect = (float)ScreenSize.width() / (float)ScreenSize.height();
        float[] projection = new float[4];
        renderCamera.getProjection(projection);
        renderCamera.setPerspective(projection[0], aspect, projection[2], projection[3]);
        renderCamera.getProjection(projectionTransform);
        ((Transformable)renderCamera).getCompositeTransform(worldTransform);
        // In mode 11, the camera frame is moved 200 units along its own z axis. This affects
        // worldTransform and the view transform derived from it, not renderCamera itself.
        if (Globals.menuCache.director.mode == 11) {
            worldTransform.postTranslate(0.0f, 0.0f, 200.0f);
        }
        viewTransform = null;
        // Rebuilt each frame as the inverse of the camera's composite transform. renderMeshes
        // reads the view transform through Globals.stage, not through this field directly.
        viewTransform = new Transform();
        viewTransform.set(worldTransform);
        viewTransform.invert();
        // The offscreen pass draws the scene meshes and the main panel into offscreenImage. It
        // then puts that image into background and sets offscreenReady. The finally block releases
        // the target even if drawing throws.
        if (SceneView3D.useOffscreen) {
            try {
                if (offscreenImage == null) {
                    offscreenImage = new Image2D(99, ScreenSize.width(), ScreenSize.height());
                }
                graphics3D.bindTarget(offscreenImage);
                graphics3D.clear(null);
                // The camera is set only while cameraBound is false, so the direct pass that
                // follows does not set it again.
                if (!cameraBound) {
                    graphics3D.setCamera(renderCamera, null);
                    cameraBound = true;
                }
                graphics3D.resetLights();
                float[] matrix = new float[16];
                worldTransform.get(matrix);
                // The Transform matrix is row-major 4x4, so elements 3, 7 and 11 are the x, y and
                // z translation.
                cameraPosition[0] = matrix[3];
                cameraPosition[1] = matrix[7];
                cameraPosition[2] = matrix[11];
                ((Node)sceneGroup).setRenderingEnable(true);
                renderMeshes(sceneGroup);
                Globals.menuCache.mainPanel.render();
                if (background == null) {
                    background = new Background();
                }
                background.setImage(offscreenImage);
                SceneView3D.offscreenReady = true;
                SceneView3D.useOffscreen = false;
            }
            finally {
                graphics3D.releaseTarget();
            }
        }
        try {
            graphics3D.bindTarget(graphics);
            graphics.setClip(0, 0, ScreenSize.width(), ScreenSize.height());
            // The cached path clears with the captured image, then draws only the overlay (not in
            // mode 4) and the side panel on top. The meshes and the main panel are already in the
            // image.
            if (offscreenReady) {
                if (background == null) {
                    background = new Background();
                }
                graphics3D.clear(background);
                if (!cameraBound) {
                    graphics3D.setCamera(renderCamera, null);
                    cameraBound = true;
                }
                graphics3D.resetLights();
                float[] matrix = new float[16];
                worldTransform.get(matrix);
                cameraPosition[0] = matrix[3];
                cameraPosition[1] = matrix[7];
                cameraPosition[2] = matrix[11];
                if (lastMode != 4) {
                    Globals.menuCache.overlay.render();
                }
                Globals.menuCache.sidePanel.render();
            }
            else {
                // The uncached path clears to black with no image and draws every mesh. The three
                // panels are drawn only outside mode 4.
                if (background == null) {
                    background = new Background();
                }
                background.setColorClearEnable(true);
                background.setColor(0);
                background.setImage(null);
                graphics3D.clear(background);
                if (!cameraBound) {
                    graphics3D.setCamera(renderCamera, null);
                    cameraBound = true;
                }
                graphics3D.resetLights();
                float[] matrix = new float[16];
                worldTransform.get(matrix);
                cameraPosition[0] = matrix[3];
                cameraPosition[1] = matrix[7];
                cameraPosition[2] = matrix[11];
                ((Node)sceneGroup).setRenderingEnable(true);
                renderMeshes(sceneGroup);
                if (lastMode != 4) {
                    Globals.menuCache.mainPanel.render();
                    Globals.menuCache.overlay.render();
                    Globals.menuCache.sidePanel.render();
                }
            }
            if (!SceneView3D.effectsDisabled) {
                Globals.menuCache.hud.animate();
            }
            // Markers are drawn in mode 5 or while the director is active, but only when hints are
            // on and not on screen 7.
            if ((lastMode == 5 || Globals.menuCache.director.isActive()) && Globals.settings.hintsEnabled) {
                if (Globals.gameManager.currentScreen().getId() != 7) {
                    Globals.menuCache.markers.draw(this);
                }
            }
            if (lastMode != 4) {
                // The arena is drawn outside mode 4 on screen 6 or 7, or when Session forces the
                // overlay, but only while the overlay is hidden.
                if (Globals.gameManager.currentScreen().getId() == 6 || Globals.gameManager.currentScreen().getId() == 7 || Session.overlayForced) {
                    if (!Globals.menuCache.overlay.visible) {
                        Globals.menuCache.arena.draw(this);
                    }
                }
            }
            // Player slots are drawn only in mode 4. Screen 14 draws slots 0 and 1; otherwise only
            // currentSlot is drawn. slots must already be allocated.
            if (lastMode != 5 && lastMode != 11) {
                if (lastMode == 4) {
                    if (Globals.gameManager.currentScreen().getId() == 14) {
                        slots[0].draw();
                        slots[1].draw();
                    }
                    else {
                        slots[this.currentSlot].draw();
                    }
                }
            }
        }
        finally {
            graphics3D.releaseTarget();
        }
        // The HUD paints with the 2D Graphics after the 3D target is released, and only while the
        // overlay is visible.
        if (Globals.menuCache.overlay.visible) {
            Globals.menuCache.hud.paint(graphics, lastSubMode);
        }
    }

    /**
     * 0 hides the main panel, 1 shows it, and any other value does nothing.
     */
    public static void applyToggle(int toggle) {
        if (toggle == 0) {
            Globals.menuCache.mainPanel.setVisible(false);
        }
        else if (toggle == 1) {
            Globals.menuCache.mainPanel.setVisible(true);
        }
    }

    /**
     * Draws only the direct children whose class is exactly Mesh, using submesh 0 and appearance 0
     * of each. The first call after meshesPrepared is cleared also prepares their appearances.
     */
    private void renderMeshes(Group group) {
        if (!meshesPrepared) {
            prepareMeshes(group);
            meshesPrepared = true;
        }
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (((Object)group.getChild(index)).getClass() == (meshClass == null ? (meshClass = loadClass("javax.microedition.m3g.Mesh")) : meshClass)) {
                Mesh child;
                ((Transformable)(child = (Mesh)group.getChild(index))).getCompositeTransform(meshTransform);
                Globals.stage.nodeTransform = null;
                // The view transform from Globals.stage is post-multiplied by the mesh's composite
                // transform, giving view times model. A fresh copy is then passed to render.
                Globals.stage.nodeTransform = new Transform(Globals.stage.viewTransform);
                Globals.stage.nodeTransform.postMultiply(meshTransform);
                meshTransform = new Transform(Globals.stage.nodeTransform);
                graphics3D.render(child.getVertexBuffer(), child.getIndexBuffer(0), child.getAppearance(0), meshTransform);
            }
        }
    }

    /**
     * One PolygonMode instance is shared by every mesh. Vertex normals are removed permanently,
     * and appearance 0 must already have a CompositingMode.
     */
    private static void prepareMeshes(Group group) {
        PolygonMode mode;
        (mode = new PolygonMode()).setShading(164);
        mode.setLocalCameraLightingEnable(false);
        mode.setTwoSidedLightingEnable(false);
        mode.setPerspectiveCorrectionEnable(true);
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (((Object)group.getChild(index)).getClass() == (meshClass == null ? (meshClass = loadClass("javax.microedition.m3g.Mesh")) : meshClass)) {
                Mesh child;
                (child = (Mesh)group.getChild(index)).getVertexBuffer().setNormals(null);
                child.getAppearance(0).setPolygonMode(mode);
                child.getAppearance(0).getCompositingMode().setBlending(68);
                // With an alpha threshold of 0.5, fragments below half alpha are discarded. Depth
                // test and depth write stay on, so draw order does not decide visibility.
                child.getAppearance(0).getCompositingMode().setAlphaThreshold(0.5f);
                child.getAppearance(0).getCompositingMode().setAlphaWriteEnable(false);
                child.getAppearance(0).getCompositingMode().setDepthTestEnable(true);
                child.getAppearance(0).getCompositingMode().setDepthWriteEnable(true);
            }
        }
    }

    /**
     * Releases each slot up to slotCount, so every entry must be non-null once slots exists. It
     * then empties the world and rewinds the load.
     */
    public final void dispose() {
        if (slots != null) {
            for (int index = 0; index < slotCount; index++) {
                slots[index].release();
            }
        }
        clearWorld();
        reset();
    }

    private void clearWorld() {
        if (world != null) {
            clearGroup(world);
        }
    }

    /**
     * Acts only on exact Group or World nodes. It removes child 0 childCount times and first
     * recurses into exact Group children, so nested groups are emptied too. Other nodes are
     * detached without being descended into.
     */
    private void clearGroup(Node node) {
        if (node.getClass() == (groupClass == null ? (groupClass = loadClass("javax.microedition.m3g.Group")) : groupClass) || node.getClass() == (worldClass == null ? (worldClass = loadClass("javax.microedition.m3g.World")) : worldClass)) {
            Group group;
            int childCount = (group = (Group)node).getChildCount();
            for (int index = 0; index < childCount; index++) {
                Node child;
                if ((child = group.getChild(0)).getClass() == (groupClass == null ? (groupClass = loadClass("javax.microedition.m3g.Group")) : groupClass)) {
                    clearGroup(child);
                }
                group.removeChild(child);
            }
        }
    }

    /**
     * Throws if allocateSlots has not run or index is outside 0 to slotCount - 1.
     */
    public final PlayerSlot getSlot(int index) {
        return slots[index];
    }

    /**
     * Turns the checked ClassNotFoundException into an error, so the inline class-caching
     * expressions need no try block.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
