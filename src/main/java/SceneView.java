/*
 * Owns an M3G world, builds it one step per call and draws it each frame. updateLoad drives
 * advanceLoad, which loads a base world and a difficulty-dependent level into sceneGroup. It then
 * merges overlay and prop worlds and feeds per-variant events to GameScreen2.assets until the
 * shared loadDone flag is set; reset and destroy rewind that state. render binds the Graphics3D
 * target, fits the camera's aspect to the display and rebuilds the camera and inverse transforms.
 * It then clears, draws sceneGroup meshes in immediate mode plus asset layers and slots, and
 * releases the target. handleTransition uses computeMode to decide from slot flags or state 14
 * which outcome a slot animates toward.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class SceneView {
    /**
     * Drawn at the top-left corner by 2D graphics, before the 3D pass, when useBackgroundImage is
     * set.
     */
    private Image backgroundImage;
    /**
     * Created lazily in render and reused every frame; its colour clear is switched on or off each
     * frame depending on useBackgroundImage.
     */
    private Background clearBackground;
    public Graphics3D graphics3D;
    public Group sceneGroup;
    public World world;
    public Camera camera;
    /**
     * World-space camera position, refreshed each frame from worldTransform.
     */
    public float[] cameraPosition;
    /**
     * Set by readLevel; initSlot reads each slot's DataTree entry from the children of this node.
     */
    public int selectedIndex;
    public SlotView[] slots;
    /**
     * Static, so allocateSlots and destroy size and walk the slot array by the same count for
     * every instance.
     */
    public static int slotCount = 2;
    /**
     * Next step advanceLoad will run: 0 after reset, 37 once step 36 has finished loading.
     */
    public int loadStep;
    /**
     * Static, so the finished flag is shared by all instances; advanceLoad returns at once while
     * it is set.
     */
    public static boolean loadDone;
    public static boolean rendering;
    public static boolean useBackgroundImage = false;
    public static boolean suppressEffects = false;
    /**
     * Effect mode copied from GameScreen2.assets.effects at the start of each visible frame; -1
     * until then, and again after resetScene.
     */
    public int currentMode;
    public int renderCode;
    /**
     * Slot index captured from GameScreen2.slots.current each frame; outside state 14 only this
     * slot is drawn.
     */
    private int activeSlot;
    /**
     * Camera composite transform, mapping camera space to world space; inverseTransform holds its
     * inverse and is rebuilt every frame.
     */
    public Transform worldTransform;
    public Transform inverseTransform;
    public Transform projectionTransform;
    public Transform meshTransform;
    public Transform tempTransform;
    public Camera currentCamera;
    /**
     * Set once Graphics3D.setCamera has been called, so later frames skip that call until reset
     * clears the flag.
     */
    public boolean cameraBound;
    /**
     * Asset variant chosen in step 8 or 15 of advanceLoad and reused by the six sub-steps that
     * follow each of them.
     */
    private int variant;
    /**
     * False until renderMeshes has run prepareMeshes on sceneGroup; resetScene clears it, so the
     * next frame prepares the meshes again.
     */
    public boolean hierarchyCollapsed;
    /**
     * Filled lazily by loadClass on first use and compared with getClass(), so only exact classes
     * match, never subclasses.
     */
    public static Class cameraClass;
    public static Class meshClass;
    public static Class groupClass;
    public static Class worldClass;
    
    public SceneView() {
        super();
        graphics3D = Graphics3D.getInstance();
        cameraPosition = new float[3];
        currentMode = -1;
        renderCode = -1;
        activeSlot = -1;
        worldTransform = new Transform();
        inverseTransform = new Transform();
        projectionTransform = new Transform();
        meshTransform = new Transform();
        tempTransform = new Transform();
        cameraBound = false;
        variant = 0;
        hierarchyCollapsed = false;
    }
    
    /**
     * Must run before initSlot; every element stays null until its slot is initialised.
     */
    public final void allocateSlots() {
        slots = new SlotView[slotCount];
    }
    
    public final void initSlot(final int slot, final int option) {
        slots[slot] = new SlotView();
        int index;
        if (slot != -1) {
            index = slot;
        }
        else {
            index = 0;
        }
        // The entry index wraps by the child count of selectedIndex; with three children, slot 4
        // uses child 1.
        configureSlot(slot, getSlot(slot), DataTree.child(selectedIndex, index % DataTree.childCount(selectedIndex)), option);
    }
    
    private static void configureSlot(final int slot, final SlotView view, final int entry, final int option) {
        view.setup(option);
    }
    
    /**
     * Forgets the camera and per-frame modes, then scans the direct children of sceneGroup for
     * exact Camera instances. Each match overwrites camera, so the last one found is kept, and
     * each is animated at time 0. Clearing hierarchyCollapsed makes the next render prepare
     * sceneGroup meshes again, and turning GameScreen2.visible on lets render proceed.
     */
    public final void resetScene() {
        camera = null;
        currentMode = -1;
        renderCode = -1;
        hierarchyCollapsed = false;
        for (int i = 0; i < sceneGroup.getChildCount(); ++i) {
            if (sceneGroup.getChild(i).getClass() == ((SceneView.cameraClass == null) ? (SceneView.cameraClass = loadClass("javax.microedition.m3g.Camera")) : SceneView.cameraClass)) {
                camera = (Camera)sceneGroup.getChild(i);
                camera.animate(0);
            }
        }
        GameScreen2.visible = true;
    }
    
    public static int getSceneId() {
        return 37;
    }
    
    /**
     * Detaches every child from source before adding any to target, because an M3G node can have
     * only one parent. getChild(0) is read each pass since each removal shifts the remaining
     * children down. Cameras reach target only when includeCameras is true; otherwise they are
     * left detached.
     */
    private static void moveChildren(final World source, final World target, final boolean includeCameras) {
        final int childCount = ((Group)source).getChildCount();
        final Node[] nodes = new Node[childCount];
        for (int i = 0; i < childCount; ++i) {
            nodes[i] = ((Group)source).getChild(0);
            ((Group)source).removeChild(nodes[i]);
        }
        for (int j = 0; j < childCount; ++j) {
            if (!(nodes[j] instanceof Camera) || includeCameras) {
                ((Group)target).addChild(nodes[j]);
            }
        }
    }
    
    /**
     * Checks the world's direct children by user ID first, then falls back to World.find, which
     * searches the whole hierarchy.
     */
    public final Object3D findObject(final int userId) {
        for (int childCount = ((Group)world).getChildCount(), i = 0; i < childCount; ++i) {
            final Object3D child = ((Group)world).getChild(i);
            if (userId == child.getUserID()) {
                return child;
            }
        }
        return world.find(userId);
    }
    
    /**
     * Scans the direct children of group first; the fallback still searches the whole world, not
     * just group.
     */
    public final Object3D findObjectIn(final int userId, final Group group) {
        for (int childCount = group.getChildCount(), i = 0; i < childCount; ++i) {
            final Object3D child = group.getChild(i);
            if (userId == child.getUserID()) {
                return child;
            }
        }
        return world.find(userId);
    }
    
    // Performs one loading step per call and returns the step reached.
    public final int advanceLoad(final boolean minimal) {
        // Once loading has finished, no step runs and the final step number is returned.
        if (SceneView.loadDone) {
            return loadStep;
        }
        // Any exception is printed and swallowed. Cases that increment loadStep at their end leave
        // the step unchanged on failure, so the next call retries it.
        try {
            switch (loadStep) {
                default: {
                    break;
                }
                case 0: {
                    // Step 0 increments before its work, so it is not retried.
                    ++loadStep;
                    new Transform();
                    break;
                }
                case 1: {
                    GameScreen2.assets.initLayers(minimal);
                    Image image = null;
                    // Archive block 428 stays loaded after its world is built; in full mode, step
                    // 7 unloads it.
                    ResourceArchive.loadBlock(ResourceArchive.getArchiveId(428));
                    world = SceneUtil.loadWorld(428);
                    // In minimal mode, the meshes with user IDs 27 and 28 lose texture 0 and image
                    // slot 444 is cleared; the full scene in steps 2 to 7 is then skipped as well.
                    if (minimal) {
                        final Mesh mesh = (Mesh)world.find(27);
                        Label_0083: {
                            if (mesh != null) {
                                mesh.getAppearance(0).setTexture(0, null);
                                break Label_0083;
                            }
                            break Label_0083;
                        }
                        final Mesh mesh2 = (Mesh)world.find(28);
                        Label_0096: {
                            if (mesh2 != null) {
                                mesh2.getAppearance(0).setTexture(0, null);
                                break Label_0096;
                            }
                            break Label_0096;
                        }
                        ResourceArchive.images[444] = null;
                    }
                    // Full mode hangs an empty sceneGroup under the world for level content, makes
                    // sure the world has a Background and activates the camera with user ID 26.
                    if (!minimal) {
                        sceneGroup = new Group();
                        ((Group)world).addChild(sceneGroup);
                        final Background background = world.getBackground();
                        Label_0152: {
                            if (background == null) {
                                final Background back = new Background();
                                world.setBackground(back);
                                break Label_0152;
                            }
                            break Label_0152;
                        }
                        world.setActiveCamera((Camera)this.findObject(26));
                    }
                    ++this.loadStep;
                    break;
                }
                case 2: {
                    if (!minimal) {
                        Image image = null;
                        final int difficulty = GameScreen2.config.getDifficulty();
                        final World levelWorld;
                        // Difficulty 1, 2 and 3 map to worlds 425, 426 and 427; any other value,
                        // such as 0, falls to 424.
                        if (difficulty == 1) {
                            levelWorld = SceneUtil.loadWorld(425);
                        }
                        else if (difficulty == 2) {
                            levelWorld = SceneUtil.loadWorld(426);
                        }
                        else if (difficulty == 3) {
                            levelWorld = SceneUtil.loadWorld(427);
                        }
                        else {
                            levelWorld = SceneUtil.loadWorld(424);
                        }
                        Label_0231: {
                            // Old level nodes are detached one at a time from index 0 before the
                            // new ones move in, so a second load does not stack two levels in
                            // sceneGroup.
                            if (sceneGroup != null) {
                                while (sceneGroup.getChildCount() > 0) {
                                    sceneGroup.removeChild(sceneGroup.getChild(0));
                                }
                                break Label_0231;
                            }
                            break Label_0231;
                        }
                        System.gc();
                        SceneUtil.moveChildren(levelWorld, sceneGroup);
                    }
                    ++this.loadStep;
                    break;
                }
                case 3: {
                    ++loadStep;
                    break;
                }
                case 4: {
                    if (!minimal) {
                        final World overlayWorld = SceneUtil.loadWorld(429);
                        // Cameras of the overlay world are not added, so only the base world's
                        // cameras remain in world.
                        moveChildren(overlayWorld, world, false);
                        GameScreen2.assets.overlay.loadMeshes();
                    }
                    ++this.loadStep;
                    break;
                }
                case 5: {
                    if (!minimal) {
                        GameScreen2.assets.particles.reset();
                        GameScreen2.assets.hud.initialize(this);
                    }
                    ++this.loadStep;
                    break;
                }
                case 6: {
                    ++loadStep;
                    break;
                }
                case 7: {
                    if (!minimal) {
                        // Props are merged the same way. Meshes 27 and 28 from the base world are
                        // then handed to the two layers, and archive block 428 is unloaded now
                        // that its world is built.
                        final World propWorld = SceneUtil.loadWorld(430);
                        moveChildren(propWorld, world, false);
                        GameScreen2.assets.layerA.setMesh(this, 27);
                        GameScreen2.assets.layerB.setMesh(this, 28);
                        GameScreen2.assets.resourceCache.initCamera();
                        Object o = null;
                        ResourceArchive.unloadBlock(ResourceArchive.getArchiveId(428));
                    }
                    ++this.loadStep;
                    break;
                }
                case 8: {
                    // Steps 8 to 14 send seven events for the first variant: step 8 sends sub-step
                    // 0, and steps 9 to 14 send loadStep - 8, so step 12 sends sub-step 4. Minimal
                    // mode uses variant 0; full mode uses the value stored for slot 0.
                    variant = 0;
                    if (!minimal) {
                        variant = GameScreen2.config.getSlotValue(0);
                    }
                    GameScreen2.assets.handleEvent(GameScreen2.loader, variant, 0);
                    ++this.loadStep;
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    GameScreen2.assets.handleEvent(GameScreen2.loader, variant, loadStep - 8);
                    ++this.loadStep;
                    break;
                }
                case 15: {
                    // Steps 15 to 21 repeat the pattern for the second variant with sub-steps 0 to
                    // 6 (loadStep - 15); minimal mode uses variant 1.
                    variant = 1;
                    if (!minimal) {
                        variant = GameScreen2.config.getSlotValue(1);
                    }
                    GameScreen2.assets.handleEvent(GameScreen2.loader, variant, 0);
                    ++this.loadStep;
                    break;
                }
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21: {
                    GameScreen2.assets.handleEvent(GameScreen2.loader, variant, loadStep - 15);
                    ++this.loadStep;
                    break;
                }
                case 22: {
                    // Steps 22 to 35 send events only in minimal mode, for fixed variants 2 and 3
                    // with sub-steps 0 to 6; in full mode they just advance the counter.
                    if (minimal) {
                        GameScreen2.assets.handleEvent(GameScreen2.loader, 2, 0);
                    }
                    ++this.loadStep;
                    break;
                }
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28: {
                    if (minimal) {
                        GameScreen2.assets.handleEvent(GameScreen2.loader, 2, loadStep - 22);
                    }
                    ++this.loadStep;
                    break;
                }
                case 29: {
                    if (minimal) {
                        GameScreen2.assets.handleEvent(GameScreen2.loader, 3, 0);
                    }
                    ++this.loadStep;
                    break;
                }
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35: {
                    if (minimal) {
                        GameScreen2.assets.handleEvent(GameScreen2.loader, 3, loadStep - 29);
                    }
                    ++this.loadStep;
                    break;
                }
                case 36: {
                    // Final step: assets are reset and world materials cleared, loadStep becomes
                    // 37 and loadDone blocks further steps until reset.
                    releaseResources();
                    ++this.loadStep;
                    SceneView.loadDone = true;
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return loadStep;
    }
    
    public static boolean isLoadDone() {
        return SceneView.loadDone;
    }
    
    public final void reset() {
        // Rewinds loading to step 0 and forces the camera to be bound again on the next render;
        // loadDone is static, so clearing it affects every instance.
        loadStep = 0;
        cameraBound = false;
        SceneView.loadDone = false;
    }
    
    /**
     * Meant to be called repeatedly; each call runs one full-mode step. ResourceArchive image
     * caching is off while steps run and comes back on in the call that finishes loading.
     */
    public final void updateLoad() {
        if (!SceneView.loadDone) {
            ResourceArchive.cacheImages = false;
            this.advanceLoad(false);
        }
        if (SceneView.loadDone) {
            ResourceArchive.cacheImages = true;
        }
    }
    public final void readLevel() {
        selectedIndex = GameScreen2.randomUpTo(2);
        return;
    }
    
    /**
     * Resets or deactivates each asset helper that exists and disables rendering of sprite nodes
     * whose entry in nodes is set, then clears materials in world.
     */
    public final void releaseResources() {
        GameScreen2.assets.effects.reset();
        if (GameScreen2.assets.overlay != null) {
            GameScreen2.assets.overlay.setActive(false);
        }
        if (GameScreen2.assets.hud != null) {
            GameScreen2.assets.hud.reset();
        }
        if (GameScreen2.assets.particles != null) {
            GameScreen2.assets.particles.syncCells();
        }
        if (GameScreen2.assets.resourceCache != null) {
            GameScreen2.assets.resourceCache.clear();
        }
        if (GameScreen2.assets != null) {
            for (int i = 0; i < GameScreen2.assets.sprites.length; ++i) {
                if (GameScreen2.assets.nodes[i] != null) {
                    GameScreen2.assets.sprites[i].node.setRenderingEnable(false);
                }
            }
        }
        SceneUtil.clearMaterials(world);
    }
    
    public final void handleTransition() {
        // Particles are synced and updated on every call. In mode 4 the target is the current
        // slot, or slot 0 in state 14 when that slot's config bit is clear. An idle slot starts
        // animating toward the computed outcome, playing track B for outcome 2 and track A
        // otherwise, with no sound in state 14. Outcome 4 dispatches state 13 instead, and a slot
        // already animating is released.
        GameScreen2.assets.particles.syncCells();
        GameScreen2.assets.particles.update();
        if (currentMode == 4) {
            final int mode = computeMode();
            int slotIndex = GameScreen2.slots.current;
            if (GameScreen2.gameFlow.peekTop().getStateId() == 14 && !GameScreen2.config.isSlotBitSet(slotIndex)) {
                slotIndex = 0;
            }
            if (this.getSlot(slotIndex) != null) {
                if (!this.getSlot(slotIndex).animating) {
                    if (mode != 4) {
                        this.getSlot(slotIndex).animating = true;
                        this.getSlot(slotIndex).bind(mode, false);
                        if (GameScreen2.events.getStateId() != 14) {
                            if (mode == 2) {
                                SoundPlayer.getInstance().playLastTrackB();
                            }
                            else {
                                SoundPlayer.getInstance().playLastTrackA();
                            }
                        }
                    }
                    else {
                        GameScreen2.events.dispatchState(13, null, 0);
                    }
                }
                else {
                    this.getSlot(slotIndex).release();
                }
            }
        }
        GameScreen2.assets.overlay.handleTransition(this);
    }
    
    // Derives the outcome mode from the active slot's flags, or from the versus state.
    private static int computeMode() {
        // 4 is the default outcome. In state 14, top mode 0 gives 2 and mode 1 gives 0. Otherwise
        // any of flag bits 0x1, 0x2 or 0x4 gives 0, for example flags 0x6. With none of them set
        // the result is 2, unless RuleNode.hasFlag reports 64, which keeps 4.
        int mode = 4;
        // Flags are read before the state check, so a current slot must exist even in state 14.
        final int flags = GameScreen2.slots.currentSlot().switcher.current.flags;
        if (GameScreen2.events.getStateId() == 14) {
            final int mode2 = GameScreen2.gameFlow.peekTop().mode;
            if (mode2 == 0) {
                mode = 2;
            }
            else if (mode2 == 1) {
                mode = 0;
            }
        }
        else if ((flags & 0x2) == 0x0 && (flags & 0x4) == 0x0 && (flags & 0x1) == 0x0) {
            if (!RuleNode.hasFlag(flags, 64)) {
                mode = 2;
            }
        }
        else {
            mode = 0;
        }
        return mode;
    }
    
    public static void flushRender() {
        GameScreen2.assets.effects.flush();
    }
    
    public final void render(final Graphics graphics) {
        // The rendering flag and activeSlot are set even when the frame is then skipped because
        // GameScreen2.visible is false.
        SceneView.rendering = true;
        activeSlot = GameScreen2.slots.current;
        if (!GameScreen2.visible) {
            return;
        }
        final int mode = GameScreen2.assets.effects.currentMode;
        final int code = GameScreen2.assets.effects.renderCode;
        currentMode = mode;
        renderCode = code;
        currentCamera = world.getActiveCamera();
        // Keeps the camera's field of view and its near and far planes (entries 0, 2 and 3 of
        // getProjection) and only replaces the aspect with the display's; a 240 by 320 display
        // gives 0.75.
        final float aspect = Display3.getWidth() / (float)Display3.getHeight();
        final float[] projection = new float[4];
        currentCamera.getProjection(projection);
        currentCamera.setPerspective(projection[0], aspect, projection[2], projection[3]);
        currentCamera.getProjection(projectionTransform);
        ((Transformable)currentCamera).getCompositeTransform(worldTransform);
        // Effect mode 11 moves the view back 200 units along the camera's own z axis.
        if (GameScreen2.assets.effects.currentMode == 11) {
            worldTransform.postTranslate(0.0f, 0.0f, 200.0f);
        }
        // A new Transform is allocated each frame; after invert it maps world coordinates into
        // camera space.
        inverseTransform = null;
        (inverseTransform = new Transform()).set(worldTransform);
        inverseTransform.invert();
        // With a background image, the image is drawn by 2D graphics before the 3D target is
        // bound, and the 3D clear below leaves colour clearing off so the image survives.
        if (SceneView.useBackgroundImage) {
            graphics.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
            graphics.drawImage(backgroundImage, 0, 0, 0);
        }
        // releaseTarget sits in finally, so a throw while drawing still releases the Graphics from
        // Graphics3D.
        try {
            graphics3D.bindTarget((Object)graphics);
            graphics.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
            if (SceneView.useBackgroundImage) {
                if (clearBackground == null) {
                    clearBackground = new Background();
                }
                clearBackground.setColorClearEnable(false);
                graphics3D.clear(clearBackground);
                // Only the first frame after reset binds the camera; later frames rely on that
                // binding.
                if (!cameraBound) {
                    graphics3D.setCamera(currentCamera, (Transform)null);
                    cameraBound = true;
                }
                graphics3D.resetLights();
                final float[] matrix = new float[16];
                // Transform.get fills a row-major 4x4 matrix, so elements 3, 7 and 11 are the
                // camera's translation.
                worldTransform.get(matrix);
                cameraPosition[0] = matrix[3];
                cameraPosition[1] = matrix[7];
                cameraPosition[2] = matrix[11];
                // In this branch only layerB is drawn, and the resource cache ticks outside mode
                // 4; the other branch also draws sceneGroup meshes and layerA.
                if (currentMode != 4) {
                    GameScreen2.assets.resourceCache.tick();
                }
                GameScreen2.assets.layerB.render();
            }
            else {
                if (clearBackground == null) {
                    clearBackground = new Background();
                }
                // Without an image, each frame clears to black (0) with no background image.
                clearBackground.setColorClearEnable(true);
                clearBackground.setColor(0);
                clearBackground.setImage(null);
                graphics3D.clear(clearBackground);
                if (!cameraBound) {
                    graphics3D.setCamera(currentCamera, (Transform)null);
                    cameraBound = true;
                }
                graphics3D.resetLights();
                final float[] matrix = new float[16];
                worldTransform.get(matrix);
                cameraPosition[0] = matrix[3];
                cameraPosition[1] = matrix[7];
                cameraPosition[2] = matrix[11];
                ((Node)sceneGroup).setRenderingEnable(true);
                this.renderMeshes(sceneGroup);
                if (currentMode != 4) {
                    GameScreen2.assets.layerA.render();
                    GameScreen2.assets.resourceCache.tick();
                    GameScreen2.assets.layerB.render();
                }
            }
            if (!SceneView.suppressEffects) {
                GameScreen2.assets.particles.update();
            }
            // The hud draws in mode 5 or an overlay mode, only when effects are enabled and the
            // top state is not 7.
            if ((currentMode == 5 || GameScreen2.assets.effects.isOverlayMode()) && GameScreen2.config.isEffectsEnabled() && GameScreen2.gameFlow.peekTop().getStateId() != 7) {
                GameScreen2.assets.hud.render(this);
            }
            // Outside mode 4 the overlay animates in state 6 or 7, or while SpinningModel scrolls
            // right, but not while the resource cache is busy.
            if (currentMode != 4 && (GameScreen2.gameFlow.peekTop().getStateId() == 6 || GameScreen2.gameFlow.peekTop().getStateId() == 7 || SpinningModel.scrollingRight) && !GameScreen2.assets.resourceCache.isBusy()) {
                GameScreen2.assets.overlay.animate();
            }
            // Slots draw only in mode 4: both slots in state 14, otherwise only the active slot.
            if (currentMode != 5 && currentMode != 11 && currentMode == 4) {
                if (GameScreen2.gameFlow.peekTop().getStateId() == 14) {
                    slots[0].draw();
                    slots[1].draw();
                }
                else {
                    slots[activeSlot].draw();
                }
            }
        }
        finally {
            graphics3D.releaseTarget();
        }
        // Arrows are drawn with plain 2D graphics after the 3D target has been released.
        if (GameScreen2.assets.resourceCache.isBusy()) {
            GameScreen2.assets.particles.drawArrows(graphics, renderCode);
        }
    }
    
    /**
     * 0 turns depth writes off for layerA and 1 turns them on; any other value changes nothing.
     */
    public static void setEffectEnabled(final int mode) {
        if (mode == 0) {
            GameScreen2.assets.layerA.setDepthWrite(false);
        }
        else if (mode == 1) {
            GameScreen2.assets.layerA.setDepthWrite(true);
        }
    }
    
    /**
     * Prepares the group's meshes once, then draws each direct child whose class is exactly Mesh
     * in immediate mode, using only submesh 0 and appearance 0. The render transform is
     * GameScreen2.loader's inverse transform post-multiplied by the mesh's composite transform,
     * stored on loader.meshTransform and copied into tempTransform. Nested groups are not visited.
     */
    private void renderMeshes(final Group group) {
        if (!hierarchyCollapsed) {
            prepareMeshes(group);
            hierarchyCollapsed = true;
        }
        for (int childCount = group.getChildCount(), i = 0; i < childCount; ++i) {
            if (group.getChild(i).getClass() == ((SceneView.meshClass == null) ? (SceneView.meshClass = loadClass("javax.microedition.m3g.Mesh")) : SceneView.meshClass)) {
                final Mesh mesh = (Mesh)group.getChild(i);
                ((Transformable)mesh).getCompositeTransform(tempTransform);
                GameScreen2.loader.meshTransform = null;
                (GameScreen2.loader.meshTransform = new Transform(GameScreen2.loader.inverseTransform)).postMultiply(tempTransform);
                tempTransform = new Transform(GameScreen2.loader.meshTransform);
                graphics3D.render(mesh.getVertexBuffer(), mesh.getIndexBuffer(0), mesh.getAppearance(0), tempTransform);
            }
        }
    }
    
    /**
     * One PolygonMode is shared by every direct Mesh child. Normals are removed from the vertex
     * buffer, so lighting cannot use them. On appearance 0, fragments with alpha below 0.5 are
     * dropped, alpha is not written, and depth test and write are off, so draw order decides
     * overlap. Appearance 0 must already carry a CompositingMode.
     */
    private static void prepareMeshes(final Group group) {
        final PolygonMode polygonMode = new PolygonMode();
        polygonMode.setShading(164);
        polygonMode.setLocalCameraLightingEnable(false);
        polygonMode.setTwoSidedLightingEnable(false);
        polygonMode.setPerspectiveCorrectionEnable(true);
        for (int childCount = group.getChildCount(), i = 0; i < childCount; ++i) {
            if (group.getChild(i).getClass() == ((SceneView.meshClass == null) ? (SceneView.meshClass = loadClass("javax.microedition.m3g.Mesh")) : SceneView.meshClass)) {
                final Mesh mesh = (Mesh)group.getChild(i);
                mesh.getVertexBuffer().setNormals(null);
                mesh.getAppearance(0).setPolygonMode(polygonMode);
                mesh.getAppearance(0).getCompositingMode().setBlending(68);
                mesh.getAppearance(0).getCompositingMode().setAlphaThreshold(0.5f);
                mesh.getAppearance(0).getCompositingMode().setAlphaWriteEnable(false);
                mesh.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                mesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
            }
        }
    }
    
    /**
     * Expects all slotCount slots to have been initialised when the array exists; it then empties
     * the world and rewinds loading.
     */
    public final void destroy() {
        if (slots != null) {
            for (int i = 0; i < SceneView.slotCount; ++i) {
                slots[i].dispose();
            }
        }
        clearScene();
        reset();
    }
    
    private void clearScene() {
        if (world != null) {
            clearGroupChildren(world);
        }
    }
    
    /**
     * Only exact Group or World nodes are walked. childCount is read once and child 0 is removed
     * on each pass, because every removal shifts the list. Exact Group children are emptied first,
     * depth first; other nodes, such as meshes, are detached but not walked.
     */
    private void clearGroupChildren(final Node node) {
        if (node.getClass() == ((SceneView.groupClass == null) ? (SceneView.groupClass = loadClass("javax.microedition.m3g.Group")) : SceneView.groupClass) || node.getClass() == ((SceneView.worldClass == null) ? (SceneView.worldClass = loadClass("javax.microedition.m3g.World")) : SceneView.worldClass)) {
            for (int childCount = ((Group)node).getChildCount(), i = 0; i < childCount; ++i) {
                final Node child = ((Group)node).getChild(0);
                if (child.getClass() == ((SceneView.groupClass == null) ? (SceneView.groupClass = loadClass("javax.microedition.m3g.Group")) : SceneView.groupClass)) {
                    clearGroupChildren(child);
                }
                ((Group)node).removeChild(child);
            }
        }
    }
    
    /**
     * There is no bounds or null check; a slot not yet set up by initSlot returns null.
     */
    public final SlotView getSlot(final int slot) {
        return slots[slot];
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so callers need not handle a checked
     * exception.
     */
    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(((Throwable)e).getMessage());
        }
    }
}
