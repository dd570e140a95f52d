import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public class GameCanvasEx extends Canvas implements Runnable {

    static boolean m_bDrawGhost = false;
    static int m_iLastCueTargetX;
    static int m_iLastCueTargetY;
    static int m_iCueAimingVisorX;
    static int m_iCueAimingVisorY;
    static int m_iCueAimingBallVisorX;
    static int m_iCueAimingBallVisorY;
    static PhysicalObject m_pCueAimingBallHit;
    static int m_nRules;
    static boolean m_englishSpecial;
    static int[] m_englishTargetPos = new2_Vector2D(0, 0);
    static int[] m_cueTargetDirection = new2_Vector2D(0, 0);
    /**
     * 131072 is 8.0 in the same 14-bit fixed point.
     */
    static int m_cueDistanceFromBall = 131072;
    static AnimatedObject m_pAimingLine;
    static PhysicalObject[] m_pBalls = new PhysicalObject[16];
    static boolean m_bAimingLinesOn = true;
    static boolean m_isView3DOn;
    static int[] m_colorBalls;
    static int[] SM_Game_state;
    static int SM_Game_depth;
    static Graphics3D m_Graphics3d;
    static Background s_background;
    static Background s_backgroundNoColorClear;
    static World s_worldTable;
    static Mesh s_meshTableSurface;
    static World world;
    static World[] s_characters;
    static final String[] kPlayerTextures;
    static final int[] kPlayerMeshIDs;
    static CompositingMode s_commonCompositingMode;
    static Mesh s_meshCue;
    static Transform s_cueTransform;
    static Camera[] s_cameras;
    static Camera s_versusCamera;
    static Transform m_cameraTransform;
    static Transform s_projectionTransform;
    static Transform s_tempTransform;
    static float[] s_scaleBias;
    static float[] s_bias;
    static CPool3DBallGroup s_ballGroup;
    static float s_cueCameraOffset;
    static boolean s_topCamera;
    static int s_currentGhostBallHighlight;
    static boolean s_data3DLoaded;
    static final String[] kRoom_Filesnames;
    static final short[][] kRoom_BackgroundLayerIDs;
    static int s_aspectCanvasWidth;
    static int s_aspectCanvasHeight;
    static Transform s_ballTransform;
    static float kScale2Dto3DX;
    static float kScale2Dto3DY;
    static float kBallsOffsetX;
    static float kBallsOffsetY;
    static int kBallPositionY;
    static final float kCueOffsetY;
    static Transform m_CameraCompositeTransform;
    static float kCueCenterOffset;
    static int[] s_aiIngameRegionID;
    static int s_iIngameKeyTouch;
    static boolean s_bIsTouchDirectionKey;
    public static int m_iReleasedButton;
    public static int m_iOnOverButton;

    static void LoadRoom(int roomIndex) {
        try {
            UnloadRoom();
            world = LoadScene(kRoom_Filesnames[roomIndex]);
            // Flag 32 gives the whole room the shared mode, with no depth test or depth write.
            CleanNode(world, 32);
            for (int j = 0; j < kRoom_BackgroundLayerIDs[roomIndex].length; j++) {
                Node node = (Node) world.find(kRoom_BackgroundLayerIDs[roomIndex][j]);
                if (node != null) {
                    // Layer -1 draws these background parts before the default layer 0.
                    CleanNode(node, 128);
                }
            }

            // Runs before the game cameras are added, so it can only find a camera that ships in
            // the room file.
            s_versusCamera = (Camera) FindFirstInstance(world, Camera.class);
            // M3G rejects addChild for a node that already has a parent. The cameras and the align
            // group must be free of the previous room before this.
            for (int j = 0; j < s_cameras.length; j++) {
                if (s_cameras[j] != null) {
                    world.addChild(s_cameras[j]);
                }
            }
            world.addChild(CPool3DBallGroup.s_alignGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void MoveNode(Node node, Group group) {
        if (node == null) {
            return;
        }
        ((Group) node.getParent()).removeChild(node);
        if (group != null) {
            group.addChild(node);
        }
    }

    World CreateCharacter(World world, int characterIndex) {
        try {
            // A mesh that is not skinned throws ClassCastException, which LoadCharacter catches,
            // leaving the slot null.
            Mesh mesh = (SkinnedMesh) world.find(kPlayerMeshIDs[characterIndex]);
            if (mesh == null) {
                // On a missing mesh or texture the whole loaded scene is used instead.
                return world;
            }

            // 99 is Image2D.RGB, so the texture image's alpha is ignored.
            Texture2D texture = new Texture2D(new Image2D(99, Image.createImage(kPlayerTextures[characterIndex])));
            texture.setBlending(228);
            mesh.getAppearance(0).setTexture(0, texture);

            World newWorld = new World();
            MoveNode(mesh, newWorld);

            return newWorld;
        } catch (IOException e) {
            return world;
        }
    }

    void LoadCharacter(int characterIndex) {
        try {
            if (s_characters[characterIndex] == null) {
                // Characters 0 and 3 use the male scene and the others the female one. A slot left
                // null is retried on the next call.
                s_characters[characterIndex] = CreateCharacter(LoadScene(characterIndex == 0 || characterIndex == 3 ? "/male_anim.m3g" : "/female_anim.m3g"), characterIndex);
                CleanNode(s_characters[characterIndex], 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void LoadCharacters() {
        for (int i = 0; i < 4; i++) {
            LoadCharacter(i);
        }
    }

    protected void InitData3D() {
        // Set only at the end, so a pass cut short before it will run again.
        if (s_data3DLoaded) {
            return;
        }
        m_Graphics3d = Graphics3D.getInstance();
        s_background = new Background();
        s_background.setColorClearEnable(true);
        s_backgroundNoColorClear = new Background();
        s_backgroundNoColorClear.setColorClearEnable(false);
        s_commonCompositingMode = new CompositingMode();
        // 68 is REPLACE. Pixels under half alpha are discarded, and with no depth test or write
        // these meshes draw in call order.
        s_commonCompositingMode.setBlending(68);
        s_commonCompositingMode.setAlphaThreshold(0.5F);
        s_commonCompositingMode.setDepthWriteEnable(false);
        s_commonCompositingMode.setDepthTestEnable(false);
        s_commonCompositingMode.setAlphaWriteEnable(false);
        try {
            s_worldTable = LoadScene("/table_hires.m3g");
            CleanNode(s_worldTable, 3);
            s_meshTableSurface = (Mesh) s_worldTable.find(27);
            CleanNode(s_meshTableSurface, 32);
            s_meshCue = (Mesh) LoadScene("/cue.m3g").find(19);
            s_meshCue.getAppearance(0).getCompositingMode().setColorWriteEnable(true);
            CleanNode(s_meshCue, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        s_cueTransform = new Transform();
        m_cameraTransform = new Transform();
        s_projectionTransform = new Transform();
        s_tempTransform = new Transform();
        s_scaleBias = new float[4];
        s_bias = new float[3];
        // Cameras must exist before any room load adds them to the world.
        s_cameras = new Camera[7];
        for (int i = 0; i < s_cameras.length; i++) {
            s_cameras[i] = new Camera();
        }
        s_ballGroup = new CPool3DBallGroup();
        InitGhostBalls();
        int[] roomIds = {23, 24, 25, 22};
        for (int i = 0; i < roomIds.length; i++) {
            RM_Load(roomIds[i]);
        }
        RM_Synchronize(-1);
        LoadCharacters();
        s_data3DLoaded = true;
    }

    void UpdateCameraPerspectives() {
        // Perspectives are rebuilt only when the canvas size changes. Camera 1 is not set here.
        if (s_aspectCanvasWidth != getWidth() || s_aspectCanvasHeight != getHeight()) {
            s_aspectCanvasWidth = getWidth();
            s_aspectCanvasHeight = getHeight();
            float aspect = (float) s_aspectCanvasWidth / (float) s_aspectCanvasHeight;
            s_cameras[2].setPerspective(30.0F, aspect, 200.0F, 5500.0F);
            s_cameras[3].setPerspective(50.0F, aspect, 50.0F, 5500.0F);
            s_cameras[0].setPerspective(70.0F, aspect, 100.0F, 5500.0F);
            s_cameras[4].setPerspective(30.0F, aspect, 800.0F, 5500.0F);
            s_cameras[5].setPerspective(30.0F, aspect, 800.0F, 5500.0F);
            s_cameras[6].setPerspective(30.0F, aspect, 800.0F, 6000.0F);
        }
    }

    static World LoadScene(String path) {
        Object3D[] parts = null;
        try {
            parts = Loader.load(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int worldIndex = 0;
        World world = null;
        // If Loader.load threw, parts is still null here and this loop throws. Only the first
        // World in the file is kept as the root; every other Node is hung under it, and non-node
        // objects are dropped.
        for (int j = 0; j < parts.length; j++) {
            if (parts[j] instanceof World) {
                world = (World) parts[j];
                worldIndex = j;
                break;
            }
        }
        if (world == null) {
            return null;
        }
        for (int j = 0; j < parts.length; j++) {
            if (j != worldIndex) {
                if (Node.class.isInstance(parts[j])) {
                    world.addChild((Node) parts[j]);
                } else {
                    parts[j] = null;
                }
            }
        }
        return world;
    }

    static Object3D FindFirstInstance(Group group, Class c) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Matches the exact class only, so subclasses are skipped. All direct children are
            // checked before any subgroup is searched.
            if (group.getChild(i).getClass() == c) {
                return group.getChild(i);
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChild(i) instanceof Group) {
                Object3D found = FindFirstInstance((Group) group.getChild(i), c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // flags: 1 depth test, 2 depth write, 4 clone compositing mode, 8 clone polygon mode,
    // 32 shared compositing mode, 64 remove child meshes, 128 reset layer
    static void CleanNode(Node node, int flags) {
        if (node instanceof Group) {
            Group group = (Group) node;
            if ((flags & 64) != 0) {
                Node[] nodes = new Node[group.getChildCount()];
                for (int j = 0; j < group.getChildCount(); j++) {
                    nodes[j] = group.getChild(j);
                }
                // The children were copied out first because removing from the group while
                // indexing it would skip the child after each removal. Every child stops
                // rendering, but only meshes are detached.
                for (int j = 0; j < nodes.length; j++) {
                    nodes[j].setRenderingEnable(false);
                    if (nodes[j] instanceof Mesh) {
                        group.removeChild(nodes[j]);
                    }
                }
            }
            for (int j = 0; j < group.getChildCount(); j++) {
                CleanNode(group.getChild(j), flags);
            }
        }
        if (node instanceof Mesh) {
            Mesh mesh = (Mesh) node;
            mesh.setPickingEnable(false);
            // Normals and material are dropped from every mesh, so nothing cleaned here is lit.
            mesh.getVertexBuffer().setNormals(null);
            for (int j = 0; j < mesh.getSubmeshCount(); j++) {
                Appearance appearance = mesh.getAppearance(j);
                if (appearance == null) {
                    appearance = new Appearance();
                    mesh.setAppearance(j, appearance);
                }
                appearance.setMaterial(null);
                if ((flags & 128) != 0) {
                    appearance.setLayer(-1);
                }

                CompositingMode compositingMode = appearance.getCompositingMode();
                // Flag 32 replaces the mode with the shared one, so flags 4, 1 and 2 are ignored.
                // Changing depth flags here would alter every mesh that shares it.
                if ((flags & 32) != 0) {
                    compositingMode = s_commonCompositingMode;
                    appearance.setCompositingMode(compositingMode);
                } else if (compositingMode == null) {
                    compositingMode = new CompositingMode();
                    appearance.setCompositingMode(compositingMode);
                } else if ((flags & 4) != 0) {
                    compositingMode = (CompositingMode) ((Object3D) compositingMode).duplicate();
                    appearance.setCompositingMode(compositingMode);
                }
                if ((flags & 32) == 0) {
                    compositingMode.setDepthTestEnable((flags & 1) != 0);
                    compositingMode.setDepthWriteEnable((flags & 2) != 0);
                }
                if (appearance.getPolygonMode() == null) {
                    appearance.setPolygonMode(new PolygonMode());
                } else if ((flags & 8) != 0) {
                    appearance.setPolygonMode((PolygonMode) ((Object3D) appearance.getPolygonMode()).duplicate());
                }
                Texture2D texture = appearance.getTexture(0);
                if (texture != null) {
                    // 228 is Texture2D.FUNC_REPLACE, so texel colour replaces vertex colour.
                    texture.setBlending(228);
                }
            }
        }
    }

    static int getBallSize(int zoom) {
        if (SM_Game_state[SM_Game_depth] == 10) {
            return 62;
        } else if (s_topCamera) {
            return 12;
        } else if (SM_Game_state[SM_Game_depth] == 8) {
            return 19;
        }
        // Linear in zoom: -35 gives 19, and -23 gives 19+12*21/12 = 40.
        return 19 + (zoom - (-35)) * 21 / 12;
    }

    static void getBallPos(float[] pos) {
        if (SM_Game_state[SM_Game_depth] == 10) {
            pos[0] += 0;
            pos[1] += (-8);
        } else {
            pos[0] += 0;
            pos[1] += (-3);
        }
    }

    static void releaseIngameRegion() {
        for (int i = 0; i < 5; i++) {
            TouchScreen.removeButton(s_aiIngameRegionID[i]);
        }
        TouchScreen.removeButton(10129);
        TouchScreen.removeButton(10128);
    }

    static void touchIngame() {
        boolean isReleased = false;
        if (TouchScreen.wasPointerReleased()) {
            if (s_bIsTouchDirectionKey) {
                s_bIsTouchDirectionKey = false;
                isReleased = false;
            } else {
                isReleased = true;
            }
        }
        if (isReleased) {
            if (m_iReleasedButton == s_aiIngameRegionID[4]) {
                Keypad_AddEvent(0x200000, 1);
                s_iIngameKeyTouch = 0x200000;
            } else if (m_iReleasedButton == 10128) {
                Keypad_AddEvent(0x80, 1);
                s_iIngameKeyTouch = 0x80;
            } else if (m_iReleasedButton == 10130) {
                Keypad_AddEvent(0x1, 1);
                s_iIngameKeyTouch = 0x1;
            }
        }
        // Fires on every call while it is the released button, whether or not the release was
        // eaten by a drag.
        if (m_iReleasedButton == 10131) {
            Keypad_AddEvent(0x800, 1);
            s_iIngameKeyTouch = 0x800;
        }
        // One touch key per frame. Direction regions are checked only when no action key fired.
        if (s_iIngameKeyTouch != 0) {
            return;
        }
        if (m_iOnOverButton == s_aiIngameRegionID[0]) {
            Keypad_AddEvent(0x40000, 1);
            s_iIngameKeyTouch = 0x40000;
        } else if (m_iOnOverButton == s_aiIngameRegionID[1]) {
            Keypad_AddEvent(0x80000, 1);
            s_iIngameKeyTouch = 0x80000;
        } else if (m_iOnOverButton == s_aiIngameRegionID[2]) {
            Keypad_AddEvent(0x20000, 1);
            s_iIngameKeyTouch = 0x20000;
        } else if (m_iOnOverButton == s_aiIngameRegionID[3]) {
            Keypad_AddEvent(0x100000, 1);
            s_iIngameKeyTouch = 0x100000;
        } else if (m_iOnOverButton == 10129) {
            Keypad_AddEvent(0x200, 1);
            s_iIngameKeyTouch = 0x200;
        }
        // Set only when a direction region fired this frame. The next pointer release then ends
        // the drag instead of firing an action button.
        s_bIsTouchDirectionKey = (s_iIngameKeyTouch != 0);
    }

    static void setIngameRegion(Camera camera) {
        // In these states the regions are left as they were, not released.
        if (SM_Game_state[SM_Game_depth] == 35 
        		|| SM_Game_state[SM_Game_depth] == 60 
        		|| SM_Game_state[SM_Game_depth] == 40) {
            return;
        }
        releaseIngameRegion();
        float[] pos = new float[4];
        // The 2D y axis maps to 3D x and the 2D x axis to 3D z, matching GetPositionX and
        // GetPositionZ.
        pos[0] = GetPositionX(m_pBalls[0].y);
        pos[1] = kBallPositionY;
        pos[2] = GetPositionZ(m_pBalls[0].x);
        pos[3] = 1.0f;
        GloftMD3D.Instance_Game.WorldToScreen(pos, camera, m_CameraCompositeTransform);
        getBallPos(pos);
        int x = (int) pos[0];
        int y = (int) pos[1];
        // With s_cueCameraOffset 0 the zoom is -30, giving 19+5*21/12 = 27, which the next line
        // raises to the 28 pixel minimum.
        int ballSize = getBallSize((int) ((-30) - (10 * s_cueCameraOffset / 600.0F)));
        ballSize = ballSize < 28 ? 28 : ballSize;
        int left = x - (ballSize >> 1);
        int top = y - (ballSize >> 1);
        int right = x + (ballSize >> 1);
        int bottom = y + (ballSize >> 1);
        TouchScreen.addButton(left, top, ballSize, ballSize, s_aiIngameRegionID[4]);
        // Region ids 0 to 3 are 17 pixel strips left, right, above and below the cue ball square,
        // each with a 2 pixel gap.
        TouchScreen.addButton(left - 17 - 2, top, 17, ballSize, s_aiIngameRegionID[0]);
        TouchScreen.addButton(right + 2, top, 17, ballSize, s_aiIngameRegionID[1]);
        TouchScreen.addButton(left, top - 17 - 2, ballSize, 17, s_aiIngameRegionID[2]);
        TouchScreen.addButton(left, bottom + 2, ballSize, 17, s_aiIngameRegionID[3]);
        if (SM_Game_state[SM_Game_depth] != 10) {
            TouchScreen.addButton(10, 33, 20, 20, 10128);
            TouchScreen.addButton(209, 33, 20, 20, 10129);
        }
        if (SM_Game_state[SM_Game_depth] == 10) {
            TouchScreen.addButton(169, 78, 26, 18, 10131);
        }
        TouchScreen.addButton(88, 282, 64, 15, 10130);
    }

    static float GetBallPositionX(int i) {
        int temp = (int) (kScale2Dto3DY * m_pBalls[i].y);
        // Coordinates are fixed point with 14 fraction bits. A scaled value of 16384 gives 1.0.
        // The int cast truncates before the shift, so results are whole units.
        return kBallsOffsetX + (temp >> 14);
    }

    static float GetBallPositionZ(int i) {
        int temp = (int) (kScale2Dto3DX * m_pBalls[i].x);
        return kBallsOffsetY + (temp >> 14);
    }

    static float GetPositionX(int x) {
        int temp = (int) (kScale2Dto3DY * x);
        return kBallsOffsetX + (temp >> 14);
    }

    static float GetPositionZ(int y) {
        int temp = (int) (kScale2Dto3DX * y);
        return kBallsOffsetY + (temp >> 14);
    }

    static float ScaledLength(int length) {
        return (int) (kScale2Dto3DX * length) >> 14;
    }

    static float GetCueAngle() {
        // Converts 256ths of a turn to degrees, so 64 becomes 90.
        return arctan(m_cueTargetDirection[1], m_cueTargetDirection[0]) * 360.0F / 256.0F;
    }

    /**
     * coords needs four entries with w set to 1. It is overwritten and shares s_tempTransform.
     */
    void WorldToScreen(float[] coords, Camera camera, Transform transform) {
        s_tempTransform.set(transform);
        s_tempTransform.invert();
        // Camera space is reached through the inverse of the camera transform. The projection then
        // gives clip space, where dividing by w gives -1 to 1.
        s_tempTransform.transform(coords);
        camera.getProjection(s_tempTransform);
        s_tempTransform.transform(coords);
        float halfW = getWidth() >> 1;
        float halfH = getHeight() >> 1;
        float invW = 1.0F / coords[3];
        float ndcX = coords[0] * invW;
        float ndcY = coords[1] * invW;
        coords[0] = (ndcX * halfW - 0.5F) + halfW;
        // Screen y grows downward, so NDC y is negated.
        coords[1] = (-ndcY * halfH - 0.0F) + halfH;
    }

    void RenderTable(Camera camera, boolean drawCue) {
        // Only cameras 2 and 3 use linear interpolation.
        CPool3DBallGroup.s_useLinearInterpolation = (camera == s_cameras[2] || camera == s_cameras[3]);
        s_ballGroup.Update(camera);
        s_ballTransform.setIdentity();
        s_ballTransform.postTranslate(0, kBallPositionY, 0);
        s_ballGroup.Render(s_ballTransform);
        if (SM_Game_state[SM_Game_depth] == 10) {
            s_ballGroup.RenderSpecialShot(s_ballTransform);
        }

        if (drawCue) {
            s_cueTransform.setIdentity();
            s_cueTransform.postTranslate(GetBallPositionX(0), kCueOffsetY, GetBallPositionZ(0));
            // Each post step applies in the frame left by the previous one: move to the cue ball,
            // turn to the aim, offset by a third of the english point, optionally roll 45 degrees,
            // then pull back along the cue.
            s_cueTransform.postRotate(GetCueAngle() + 90.0F, 0, 1, 0);
            s_cueTransform.postTranslate(0, -(ScaledLength(m_englishTargetPos[1]) / 3), -(ScaledLength(m_englishTargetPos[0]) / 3));
            if (m_englishSpecial) {
                s_cueTransform.postRotate(45, 0, 0, 1);
            }
            s_cueTransform.postTranslate(kCueCenterOffset + ScaledLength(m_cueDistanceFromBall), 0, 0);
            s_meshCue.setAlphaFactor(m_isView3DOn ? 0.6F : 1);
            // 64 is ALPHA blending, so the 0.6 alpha factor shows in 3D view. 68 is REPLACE, so
            // the cue is opaque.
            s_meshCue.getAppearance(0).getCompositingMode().setBlending(m_isView3DOn ? 64 : 68);
            s_meshCue.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
            m_Graphics3d.render(s_meshCue, s_cueTransform);
        }
        if (m_pAimingLine.isInDrawList() && m_bAimingLinesOn) {
            float startX = GetPositionX(m_pBalls[0].y);
            float startZ = GetPositionZ(m_pBalls[0].x);
            float endX = GetPositionX(-m_iLastCueTargetY);
            float endZ = GetPositionZ(m_iLastCueTargetX);
            // Clears the highlighted ghost index bit from 254. Index 2 gives mask 8 and 246.
            int highlightMask = 2 << s_currentGhostBallHighlight;
            ClearGhostBalls();
            AddGhostBallLine(startX, kBallPositionY, startZ, endX, kBallPositionY, endZ, 7, 20, 16777215, 192, 254 & ~highlightMask);
            if (m_bDrawGhost) {
                float visorX = GetPositionX(-m_iCueAimingVisorY);
                float visorZ = GetPositionZ(m_iCueAimingVisorX);
                AddGhostBallLine(endX, kBallPositionY, endZ, visorX, kBallPositionY, visorZ, 3, 20, 16777215, 192, 254);
                RenderGhostBalls();
                if (m_pCueAimingBallHit != null) {
                    int m_type = m_pCueAimingBallHit.m_type;
                    // Under rules 1 every ball but the 8 shows as colour 1 below 8 or colour 3
                    // above.
                    if (m_nRules == 1 && m_type != 8) {
                        m_type = m_type < 8 ? 1 : 3;
                    }
                    float ballVisorX = GetPositionX(-m_iCueAimingBallVisorY);
                    float ballVisorZ = GetPositionZ(m_iCueAimingBallVisorX);
                    // The line to the hit ball uses another colour, so the first batch is drawn
                    // and cleared before this one is built.
                    ClearGhostBalls();
                    AddGhostBallLine(endX, kBallPositionY, endZ, ballVisorX, kBallPositionY, ballVisorZ, 4, 20, m_colorBalls[m_type], 192, 254);
                    RenderGhostBalls();
                }
            } else {
                RenderGhostBalls();
            }
        }
    }

}
