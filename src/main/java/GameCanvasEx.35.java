import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public class GameCanvasEx extends Canvas implements Runnable {

    static boolean m_bRecalculateCueLine = true;

    static int[] m_englishTargetPos = new2_Vector2D(0, 0);

    static boolean m_bEnglishIsDisabled;

    static PhysicalObject m_pCue;

    static ASprite m_pSMenuButtonSprite;

    static ASprite m_pSIndicatorSprite;

    static int[] m_pPlayerType = new int[2];

    static int m_nCurrentPlayer;

    static PhysicalObject m_pPocketCollision;

    static int m_nCollisionFrameCounter;

    static PhysicalObject[] m_pBalls = new PhysicalObject[16];

    static boolean m_isView3DOn;

    static AnimatedObject m_pSEA_Current;

    static boolean m_bIsInIGM = false;

    // stack of states
    static int[] SM_Game_state;

    static int SM_Game_depth;

    static Graphics3D m_Graphics3d;

    // background cleared with color (acceleration buffer)
    static Background s_background;

    // background cleared without color
    static Background s_backgroundNoColorClear;

    static World s_worldTable;

    static Mesh s_meshTableSurface;

    static World world; // ------ ROOT node ------

    static World s_currentCharacterMesh;

    static boolean s_currentCharacterMeshAvailable;

    static CompositingMode s_commonCompositingMode;

    static Transform s_cueTransform;

    static Camera[] s_cameras;

    static Camera s_versusCamera;

    static Camera s_oldCamera;

    static Transform m_cameraTransform;

    static Transform s_tempTransform;

    static float s_cueCameraAngle;

    static float s_cueCameraOffset;

    static float[] s_vector;

    static boolean s_topCamera;

    static boolean s_updateAccelerationBuffer;

    static boolean s_renderAccelerationBuffer;

    static int kTablePositionY;

    static int kBallPositionY;

    static final float kCueOffsetY;

    static float kCharacterScale;

    static float kCueSpecialMoveOffsetY;

    static Transform m_CameraCompositeTransform;

    static float dy;

    static float dz;

    static float rangle;

    static float s_characterCameraAngle;

    static float kCueCenterOffset;

    static int[] s_aiIngameRegionID;

    static boolean s_bUpdateIngameRegion;

    static float[] characterPos;

    // vertice data of one quad of the ball sprite.

    static final short[] vertices;

    static final short[] vertices4D;

    static final short[] uv;

    static final int[] indices;

    // ghost ball data

    static float[] ghostBallPos;

    static int[] ghostBallColor;

    static int[] ghostBallAlpha;

    static int[] ghostBallRadius;

    static Transform s_ghostBallTransform;

    static int m_nGhostBallCount;

    static VertexBuffer m_pVB;

    static VertexArray m_pVA;

    static TriangleStripArray m_pTSA;

    static short[] pData;

    static float[] vtemp;

    static Appearance app;

    // rectangle vertex buffer
    static VertexBuffer m_vbRectangle;

    // rectangle tri strip array
    static TriangleStripArray m_tsaRectangle;

    static Appearance appRectangle;

    static boolean m_bIsGamePaused;

    // acceleration buffer
    static Image g_imgAccelerationBuffer;

    static Graphics g_graAccelerationBuffer;

    // ================== User Interface ===================
    static int m_iTimeTick;

    public static int m_iOnOverButton;

    void RenderScene3D(Graphics g) {
        UpdateCameraPerspectives();

        // clear screen
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // The camera is picked by priority: the first matching branch below wins, so reordering
        // the branches changes which view takes over.
        Camera camera;
        int game_state = SM_Game_state[SM_Game_depth];
        boolean bShowCue = m_pCue.m_animObject.isInDrawList() && game_state != 21;

        if (m_bRecalculateCueLine) {
            m_pCue.m_animObject.drawATAimingLine(g);
        }

        // character animation
        boolean bCharacterMode = m_pSEA_Current != null && m_pSEA_Current.isInDrawList();

        // select camera
        if (SM_Game_state[0] == 60) {
            // State 60 is read at the bottom of the state stack, not at the current depth, so it
            // wins whatever is pushed above it.
            m_cameraTransform.setIdentity();
            camera = s_versusCamera;
        } else if (bCharacterMode) {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(0, 1000, -1000);
            m_cameraTransform.postRotate(s_characterCameraAngle, 0, 1, 0);
            m_cameraTransform.postTranslate(0, 0, -1800);
            m_cameraTransform.postRotate(180, 0, 1, 0);
            m_cameraTransform.postRotate(-15, 1, 0, 0);
            camera = s_cameras[6]; // character camera
        } else if (m_isView3DOn) {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(GetBallPositionX(0), kCueSpecialMoveOffsetY, GetBallPositionZ(0));
            m_cameraTransform.postRotate(GetCueAngle() + 180, 0, 1, 0);
            m_cameraTransform.postTranslate(0, 0, 0);
            m_cameraTransform.postTranslate(0, dy, dz + kCueCenterOffset * 2f);
            m_cameraTransform.postRotate(-5f, 1, 0, 0);
            camera = s_cameras[3];
        } else if (s_topCamera) {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(0, 3000, 0);
            m_cameraTransform.postRotate(-90, 1, 0, 0);
            m_cameraTransform.postRotate(-90, 0, 0, 1);
            camera = s_cameras[5]; // top camera
        } else if (bShowCue && m_pPlayerType[m_nCurrentPlayer] == -1) {
            if (!m_bIsGamePaused) {
                // Unwrap the stored angle so the camera turns the short way round. Example: cue at
                // 350 and camera at 10 gives d = 340, so the camera becomes 370, then 370 + (350 -
                // 370) / 2 = 360, a 10 degree turn instead of 350 degrees back.
                float d = GetCueAngle() - s_cueCameraAngle;
                if (d >= 180)
                    s_cueCameraAngle += 360;
                else if (d <= -180)
                    s_cueCameraAngle -= 360;
                // Each unpaused frame closes half of the remaining gap, so the camera eases toward
                // the cue angle and never overshoots it.
                s_cueCameraAngle += ((GetCueAngle() - s_cueCameraAngle) / 2);
            }
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(GetBallPositionX(0), kCueOffsetY, GetBallPositionZ(0));
            m_cameraTransform.postRotate(s_cueCameraAngle + 180, 0, 1, 0);
            // Pitch grows with the pull-back: an offset of 0 gives -30 degrees and an offset of
            // 600 gives -40 degrees.
            m_cameraTransform
                    .postRotate(-30 - 10
                            * s_cueCameraOffset / 600, 1, 0, 0);
            m_cameraTransform.postTranslate(0, 100,
                    600 + kCueCenterOffset * 2f + s_cueCameraOffset);
            camera = s_cameras[2];
            s_bUpdateIngameRegion = true;
        } else if (m_pPocketCollision != null && Math.abs(m_nCollisionFrameCounter) <= 20) {
            m_cameraTransform.setIdentity();
            // Physics y maps to 3D X and physics x maps to 3D Z here, the same as for the cue ball
            // below.
            m_cameraTransform.postTranslate(GetPositionX(m_pPocketCollision.y), kTablePositionY + 50,
                    GetPositionZ(m_pPocketCollision.x));
            m_cameraTransform.postRotate(m_pPocketCollision.pocketAngle, 0, 1, 0);
            m_cameraTransform.postTranslate(0, 100, 200);
            m_cameraTransform.postRotate(-25, 1, 0, 0);
            camera = s_cameras[0];
        } else {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(-1600, 1900, 0);
            m_cameraTransform.postRotate(-90, 0, 1, 0);
            m_cameraTransform.postRotate(rangle, 1, 0, 0);
            camera = s_cameras[4];
        }

        camera.setTransform(m_cameraTransform);

        // The composite transform is computed once and reused by every WorldToScreen call in this
        // frame.
        camera.getCompositeTransform(m_CameraCompositeTransform);
        m_Graphics3d.setCamera(camera, m_CameraCompositeTransform);

        // for these cameras the static scene comes from the acceleration buffer, which is only redrawn when the
        // camera changes
        s_renderAccelerationBuffer = camera == s_cameras[4]
                || camera == s_cameras[5] || camera == s_cameras[0] || camera == s_cameras[3];
        // The buffer is redrawn only when the camera object differs from last frame's camera.
        // Moving the same camera does not trigger a redraw.
        s_updateAccelerationBuffer = s_renderAccelerationBuffer && camera != s_oldCamera;
        s_oldCamera = camera;

        // draw 3D stuff using the camera
        boolean isMainCamera = camera == s_versusCamera || camera == s_cameras[6];
        // Depth testing is on only for the versus and character cameras.
        s_commonCompositingMode.setDepthTestEnable(isMainCamera);
        s_commonCompositingMode.setDepthWriteEnable(isMainCamera);

        if (s_updateAccelerationBuffer) {
            // Both must be turned back on before drawing into the buffer, because the previous
            // frame may have turned them off below.
            world.setRenderingEnable(true);
            s_meshTableSurface.setRenderingEnable(true);
            m_Graphics3d.bindTarget(g_graAccelerationBuffer, true, 0);
            m_Graphics3d.clear(s_background);
            m_Graphics3d.render(world, null);
            m_Graphics3d.render(s_worldTable, null);
            m_Graphics3d.releaseTarget();
        }
        if (s_renderAccelerationBuffer) {
            g.drawImage(g_imgAccelerationBuffer, 0, 0, 0);
        }

        // The buffer already holds the static scene, so it is turned off for the pass drawn on top
        // of it.
        world.setRenderingEnable(!s_renderAccelerationBuffer);
        s_meshTableSurface.setRenderingEnable(!s_renderAccelerationBuffer);

        m_Graphics3d.bindTarget(g, true, 0);
        // This background does not clear colour, so the black fill or the buffer image already in
        // g stays under the 3D pass.
        m_Graphics3d.clear(s_backgroundNoColorClear);
        if (!bShowCue || m_pPlayerType[m_nCurrentPlayer] != -1)
            m_Graphics3d.render(world, null);
        if (bCharacterMode && s_currentCharacterMesh != null) {
            s_tempTransform.setIdentity();
            s_tempTransform.postTranslate(0, 0, -1000f);
            s_tempTransform.postScale(kCharacterScale, kCharacterScale, kCharacterScale);
            m_Graphics3d.render(s_currentCharacterMesh, s_tempTransform);
        } else {
            m_Graphics3d.render(s_worldTable, null);
            RenderTable(camera, bShowCue);
        }
        m_Graphics3d.releaseTarget();

        // draw arrows around the cue ball
        if (SM_Game_state[SM_Game_depth] == 8) {
            s_vector[0] = GetPositionX(m_pBalls[0].y);
            s_vector[1] = kBallPositionY;
            s_vector[2] = GetPositionZ(m_pBalls[0].x);
            s_vector[3] = 1;

            WorldToScreen(s_vector, camera, m_CameraCompositeTransform);

            // Triangle wave over 16 ticks: tick & 0xF of 0..7 gives 0..7 and 8..15 gives 7..0, so
            // the arrows swing between 10 and 17 pixels out. Example: tick 9 gives 10 + 6 = 16.
            final int kMessagePosition = 10 + (((m_iTimeTick & 0xF) > 7) ? (7 - (m_iTimeTick & 0x07)) : (m_iTimeTick & 0x07));

            s_vector[1] -= 1; // nudge it one pixel up

            // draw arrows
            g.drawImage(RM_GetResource_Image(23), (int) s_vector[0] - kMessagePosition, (int) s_vector[1],
                    Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(RM_GetResource_Image(24), (int) s_vector[0] + kMessagePosition, (int) s_vector[1], Graphics.VCENTER
                    | Graphics.LEFT);
            g.drawImage(RM_GetResource_Image(25), (int) s_vector[0], (int) s_vector[1] - kMessagePosition, Graphics.BOTTOM
                    | Graphics.HCENTER);
            g.drawImage(RM_GetResource_Image(22), (int) s_vector[0], (int) s_vector[1] + kMessagePosition, Graphics.TOP
                    | Graphics.HCENTER);
        } else if (SM_Game_state[SM_Game_depth] == 9
                || SM_Game_state[SM_Game_depth] == 10) {

            s_vector[0] = GetPositionX(m_pBalls[0].y);
            s_vector[1] = kBallPositionY;
            s_vector[2] = GetPositionZ(m_pBalls[0].x);
            s_vector[3] = 1;
            WorldToScreen(s_vector, camera, m_CameraCompositeTransform);

            // align the indicator arrows on the white ball
            getBallPos(s_vector);
            final int wx = (int) s_vector[0];
            final int wy = (int) s_vector[1];

            // Same pitch expression as the cue camera, truncated to int.
            final int ballSize = getBallSize((int) (-30 - 10
                    * s_cueCameraOffset / 600));

            // The arrows sit at least 28 pixels apart, half of that on each side, even when the
            // ball is drawn smaller.
            final int size = ballSize >= 28 ? ballSize : 28;

            boolean bLeft = m_iOnOverButton == s_aiIngameRegionID[0];
            boolean bRight = m_iOnOverButton == s_aiIngameRegionID[1];
            boolean bUp = m_iOnOverButton == s_aiIngameRegionID[2];
            boolean bDown = m_iOnOverButton == s_aiIngameRegionID[3];

            m_pSIndicatorSprite.PaintFrame(g, (bLeft) ? 6 : 2, wx
                    - (size >> 1), wy, 0, 0, 0);
            m_pSIndicatorSprite.PaintFrame(g, (bRight) ? 8 : 4, wx
                    + (size >> 1), wy, 0, 0, 0);

            // With the top camera in state 9, only the left and right arrows are shown.
            if (!s_topCamera || SM_Game_state[SM_Game_depth] == 10) {
                m_pSIndicatorSprite.PaintFrame(g, (bUp) ? 7 : 3, wx, wy
                        - (size >> 1), 0, 0, 0);
                m_pSIndicatorSprite.PaintFrame(g, (bDown) ? 9 : 5, wx,
                        wy + (size >> 1), 0, 0, 0);
            }
        }

        if (SM_Game_state[SM_Game_depth] == 8
                || SM_Game_state[SM_Game_depth] == 9
                || SM_Game_state[SM_Game_depth] == 42) {
            m_pSIndicatorSprite.PaintFrame(g, 0, 120, 0, 0, 0, 0);
            m_pSIndicatorSprite.PaintFrame(g, 1, 120, 0, 0, 0, 0);
        }
        if (SM_Game_state[SM_Game_depth] == 21
                || SM_Game_state[SM_Game_depth] == 17) {
            m_pSIndicatorSprite.PaintFrame(g, 1, 120, 0, 0, 0, 0);
        }

        if (SM_Game_state[SM_Game_depth] == 9
                && !m_bEnglishIsDisabled
                || SM_Game_state[SM_Game_depth] == 42
                || SM_Game_state[SM_Game_depth] == 10) {
            m_pSMenuButtonSprite.PaintFrame(g, (m_iOnOverButton == 10130) ? 9
                    : 8, 120,
                    283, 0, 0, 0);
            GfxFontDrawMultiStringsCenteredColor(g, RM_GetString(6815766), 120,
                    284, 0);
        }

        // draw the english target point
        if (m_isView3DOn) {
            s_vector[0] = 0;
            s_vector[1] = 0;
            s_vector[2] = 0;
            s_vector[3] = 1;
            s_cueTransform.setIdentity();
            s_cueTransform.postTranslate(GetBallPositionX(0), kCueOffsetY, GetBallPositionZ(0));
            s_cueTransform.postRotate(GetCueAngle() + 90, 0, 1, 0);
            // The english offset is scaled down to a third so the marker stays on the ball face.
            s_cueTransform.postTranslate(-25, -ScaledLength(m_englishTargetPos[1]) / 3f,
                    -ScaledLength(m_englishTargetPos[0]) / 3f);
            s_cueTransform.transform(s_vector);
            WorldToScreen(s_vector, camera, m_CameraCompositeTransform);

            g.setColor(255);
            // A 7x7 disc whose top-left corner is 3 pixels up and left, so it is centred on the
            // projected point.
            g.fillArc((int) s_vector[0] - 3, (int) s_vector[1] - 3, 7, 7, 0, 360);
        }

        // The flag is set by the cue camera branch. It is consumed only outside the in-game menu,
        // so a request made while the menu is open waits until it closes.
        if (s_bUpdateIngameRegion && !m_bIsInIGM) {
            setIngameRegion(camera);
            s_bUpdateIngameRegion = false;
        }
    }

    void RenderCharacter3D(Graphics g) {
        UpdateCameraPerspectives();
        m_Graphics3d.bindTarget(g, true, 0);
        m_Graphics3d.clear(s_backgroundNoColorClear);
        m_Graphics3d.setCamera(s_cameras[6], null);
        s_tempTransform.setIdentity();
        s_tempTransform.postTranslate(characterPos[0], characterPos[1], characterPos[2]);
        s_tempTransform.postScale(kCharacterScale, kCharacterScale, kCharacterScale);
        if (s_currentCharacterMesh != null) {
            Mesh mesh = (SkinnedMesh) FindFirstInstance(s_currentCharacterMesh, SkinnedMesh.class);
            // an unavailable character is drawn black and without texture
            mesh.getVertexBuffer().setDefaultColor(s_currentCharacterMeshAvailable ? 0xFFFFFFFF : 0xFF000000);
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            mesh.getAppearance(0).setTexture(0, s_currentCharacterMeshAvailable ? texture : null);
            m_Graphics3d.render(s_currentCharacterMesh, s_tempTransform);
            // restore the default color and texture
            mesh.getVertexBuffer().setDefaultColor(0xFFFFFFFF);
            mesh.getAppearance(0).setTexture(0, texture);
        }
        m_Graphics3d.releaseTarget();
    }

    /* ---------------------- GHOST BALLS ---------------------------- */
    static void InitGhostBalls() {
        // Room for 16 ghost balls, with 3 floats of position each.
        ghostBallColor = new int[16];
        ghostBallAlpha = new int[16];
        ghostBallRadius = new int[16];
        ghostBallPos = new float[16 * 3];

        s_ghostBallTransform = new Transform();
        // vertices4D holds 4 components per vertex, so vtemp matches it in size.
        vtemp = new float[vertices4D.length];

        // 16 quads of 4 vertices with 3 shorts each gives 192.
        pData = new short[192];

        m_pVA = new VertexArray(16 * 4, 3, 2);
        VertexArray uvarray = new VertexArray(16 * 4, 2, 2);
        for (int i = 0; i < 16; i++) {
            // Each quad gets the same texture coordinates. The offset i * uv.length / 2 assumes uv
            // covers exactly one quad's vertices.
            uvarray.set(i * uv.length / 2, uv.length / 2, uv);
        }

        m_pVB = new VertexBuffer();
        m_pVB.setDefaultColor(0x80FFFFFF);
        m_pVB.setPositions(m_pVA, 1.0f, null);
        m_pVB.setTexCoords(0, uvarray, 1.0f, null);

        int[] pStripLength = new int[16];
        for (int i = 0; i < 16; i++) {
            pStripLength[i] = 4;
        }

        int[] pSD = new int[64];
        for (int i = 0; i < 16; i++) {
            // The strip indices are shifted by 4 per quad so strip i uses only vertices 4i to 4i +
            // 3.
            pSD[i * 4 + 0] = indices[0] + i * 4;
            pSD[i * 4 + 1] = indices[1] + i * 4;
            pSD[i * 4 + 2] = indices[2] + i * 4;
            pSD[i * 4 + 3] = indices[3] + i * 4;

        }

        m_pTSA = new TriangleStripArray(pSD, pStripLength);

        // -------------------------------------------------------------------------
        // Rectangle initialization
        // -------------------------------------------------------------------------
        VertexArray varray = new VertexArray(vertices.length / 3, 3, 2);
        varray.set(0, vertices.length / 3, vertices);
        m_vbRectangle = new VertexBuffer();
        m_vbRectangle.setPositions(varray, 2.0f, null);

        m_tsaRectangle = new TriangleStripArray(indices, new int[] { 4 });

        try {
            // A failure here is only printed, and app and appRectangle are then left as they were.
            Image2D img2D = new Image2D(Image2D.RGBA, Image.createImage("/ball_icon_00_16.png"));
            Texture2D texture = new Texture2D(img2D);
            CompositingMode compoS = new CompositingMode();
            compoS.setBlending(CompositingMode.ALPHA);
            compoS.setAlphaWriteEnable(true);
            compoS.setDepthTestEnable(false);
            compoS.setDepthWriteEnable(false);
            compoS.setColorWriteEnable(true);
            // Texels with alpha below 0.25 are discarded.
            compoS.setAlphaThreshold(0.25f);
            PolygonMode polymode = new PolygonMode();
            polymode.setCulling(PolygonMode.CULL_NONE);
            polymode.setShading(PolygonMode.SHADE_FLAT);
            polymode.setLocalCameraLightingEnable(false);
            polymode.setTwoSidedLightingEnable(false);

            app = new Appearance();
            app.setFog(null);
            app.setTexture(0, texture);
            app.setMaterial(null);
            app.setCompositingMode(compoS);
            app.setPolygonMode(polymode);
            // A higher layer is drawn after lower layers in the same pass.
            app.setLayer(9);

            appRectangle = new Appearance();
            CompositingMode compo = new CompositingMode();
            compo.setBlending(CompositingMode.ALPHA);
            compo.setDepthWriteEnable(false);
            appRectangle.setCompositingMode(compo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void AddGhostBall(float x, float y, float z, int radius, int rgb, int alpha, boolean bCheckCollision) {
        // Only 15 of the 16 slots are ever filled. Further calls are ignored until
        // ClearGhostBalls.
        if (m_nGhostBallCount < 15) {
            ghostBallPos[m_nGhostBallCount * 3 + 0] = x;
            ghostBallPos[m_nGhostBallCount * 3 + 1] = y;
            ghostBallPos[m_nGhostBallCount * 3 + 2] = z;
            ghostBallRadius[m_nGhostBallCount] = radius;
            ghostBallColor[m_nGhostBallCount] = rgb;
            ghostBallAlpha[m_nGhostBallCount] = alpha;
            m_nGhostBallCount++;
        }
    }

    static void AddGhostBallLine(float fromX, float fromY, float fromZ, float toX, float toY, float toZ, int len,
            int radius, int rgb, int alpha, int drawlinemask) {
        // With len of 0 the loop does not run and nothing is added. The end point itself is never
        // added, only from + k * step for k below len.
        float dx = (toX - fromX) / len;
        float dy = (toY - fromY) / len;
        float dz = (toZ - fromZ) / len;
        for (int i = 0; i < len; i++) {
            // Bit i of the mask decides whether step i gets a ball. Java masks shift counts to 5
            // bits, so steps from 32 on reuse bits 0 to 31. Example: len 4 with mask 0b0101 adds
            // balls at steps 0 and 2.
            if ((drawlinemask & (1 << i)) != 0)
                AddGhostBall(fromX, fromY, fromZ, radius, rgb, alpha, true);
            fromX += dx;
            fromY += dy;
            fromZ += dz;
        }
    }

    static void ClearGhostBalls() {
        m_nGhostBallCount = 0;
    }

    static void RenderGhostBalls() {
        // update vertex buffer with ghost ball properties
        int p = 0;
        int i = 0;

        // The shared align group node is used only to build a transform. Its translation and scale
        // are overwritten for each ball.
        Transformable m_GroupBalls0 = CPool3DBallGroup.s_alignGroup;

        for (i = m_nGhostBallCount - 1; i >= 0; i--) {
            int radius = ghostBallRadius[i];
            // Alpha goes in the top byte, so alpha should be 0..255 and rgb should fit in 24 bits.
            // Example: alpha 0x80 and rgb 0xFF0000 give 0x80FF0000.
            int color = (ghostBallAlpha[i] << 24) | (ghostBallColor[i]);
            m_pVB.setDefaultColor(color);

            m_GroupBalls0.setTranslation(ghostBallPos[i * 3 + 0], ghostBallPos[i * 3 + 1], ghostBallPos[i * 3 + 2]);
            // Integer halving before the conversion to float: a radius of 9 gives a scale of 4.
            final float value = radius >> 1;
            m_GroupBalls0.setScale(value, value, value);
            m_GroupBalls0.getCompositeTransform(s_ghostBallTransform);
            for (int jj = 0; jj < vertices4D.length; jj++) {
                vtemp[jj] = vertices4D[jj] * 1.0f;
            }

            // The quad is moved into world space on the CPU, so the render call below passes no
            // transform.
            s_ghostBallTransform.transform(vtemp);

            for (int j = 0, index = 0; j < vtemp.length / 4; j++) {
                // Coordinates are truncated to short to fit the 16-bit vertex array.
                pData[p++] = (short) vtemp[index++];
                pData[p++] = (short) vtemp[index++];
                pData[p++] = (short) vtemp[index++];
                index++;// just skip w
            }
        }

        // Unused slots are zeroed so quads left from an earlier, longer frame collapse to a point
        // instead of being drawn again.
        for (; p < pData.length; p++) {
            pData[p] = 0;
        }

        // All 64 vertices are uploaded every call, whatever the ball count.
        m_pVA.set(0, pData.length / 3, pData);
        // render to screen
        Graphics3D.getInstance().render(m_pVB, m_pTSA, app, null);

    }

}
