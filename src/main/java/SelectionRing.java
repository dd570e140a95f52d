/*
 * Draws a glow marker for scene bodies as one batch of textured quads rendered in immediate mode,
 * plus 2D arrows around the first marker's screen point. init builds the shared appearance, the
 * textures and the starting buffers. syncCells marks which cells are drawn. update gathers those
 * cells' quads in distance order, picks each quad's texture tile, rebuilds buffers only when the
 * drawn count changes, and renders. drawArrows then uses the point that update projected. cells
 * holds nulls until init runs, so init comes before the other methods.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SelectionRing {
    /**
     * Each quad's vertices are stored going around its edge (see writeUvQuad), so reading them as
     * 0, 1, 3, 2 makes a four-vertex strip whose two triangles cover the quad.
     */
    public static final int[] QUAD_ORDER = new int[] { 0, 1, 3, 2 };
    
    public boolean enabled;
    /**
     * Set from the child count of music value 0. Loops over scene bodies use FrameManager's count
     * instead, so this must be at least that large.
     */
    public int cellCount;
    public MarkerModel[] cells;
    public VertexBuffer mesh;
    public VertexArray verts;
    public VertexArray uvs;
    public TriangleStripArray quads;
    /**
     * Position shorts for the drawn quads, 12 per quad: four vertices of x, y, z.
     */
    public short[] tmpIdx;
    /**
     * Texture coordinates, 8 shorts per quad, as laid out by writeUvQuad.
     */
    public short[] tmpUv;
    public int[] indices;
    public int[] stripLen;
    /**
     * Quad count the current buffers were built for; -1 forces update to rebuild them.
     */
    public int lastBatchSize = -1;
    public Appearance glowApp;
    /**
     * Passed to each cell's computeVertices: 1 while enabled, 0 when disabled or after reset.
     */
    public int state;
    public Image2D[] glowImgs;
    public boolean flash = false;
    public Image[] arrowSleft;
    /**
     * Screen point of cell 0 from the last update that drew anything; drawArrows centres on its
     * first two entries.
     */
    public int[] screenXY;
    public boolean enableFlash = false;
    /**
     * Holds x, y, z and 1 for each cell, four floats per cell, filled in update for the distance
     * sort.
     */
    public float[] orbitPos;
    public float[] tmpOrbitPos;
    public float[] tmpDist;
    public int[] sortIndices;
    /**
     * drawArrows moves arrowFrame by dir and reverses dir at 5 and 0, so the arrows bounce between
     * those offsets.
     */
    public int dir = 1;
    public int arrowFrame = 0;
    // the marker the tutorial steps wait on (SelectAction)
    public int index;
    
    /**
     * Only sizes the arrays; cells stay null until init creates them.
     */
    public SelectionRing() {
        enabled = true;
        this.cellCount = 0;
        this.cellCount = DataTree.childCount(GameScreen2.music.getValue(0));
        this.cells = new MarkerModel[this.cellCount];
        this.tmpOrbitPos = new float[4];
        this.orbitPos = new float[this.cellCount * 4];
        this.screenXY = new int[3];
    }

    /**
     * Relies on init having filled every cell.
     */
    public final void shutdown() {
        if (cells != null) {
            for(int i = 0; i < cellCount; i++) {
                cells[i].release();
            }
        }
    }

    public final void init() {
        for(int i = 0; i < this.cellCount; i++) {
            this.cells[i] = new MarkerModel(i);
            this.cells[i].type = i;
            this.lastBatchSize = -1;
            this.cells[i].phase = 0;
        }

        // Images 0 and 1 are swapped into glowApp's texture by mode in update, and image 2 feeds
        // cell 0's sprite; the archive entries are cleared once wrapped.
        this.glowImgs = new Image2D[3];
        this.glowImgs[0] = new Image2D(100, ResourceArchive.getImage(369));
        this.glowImgs[1] = new Image2D(100, ResourceArchive.getImage(368));
        glowImgs[2] = new Image2D(100, ResourceArchive.getImage(370));
        ResourceArchive.images[369] = null;
        ResourceArchive.images[368] = null;
        ResourceArchive.images[370] = null;
        Texture2D texture;
        (texture = new Texture2D(this.glowImgs[0])).setBlending(228);
        texture.setFiltering(208, 210);
        CompositingMode compositing;
        (compositing = new CompositingMode()).setBlending(64);
        // This replaces the 228 set when the texture was created, so 227 is the blending that
        // glowApp and cell 0's copy end up with.
        texture.setBlending(227);
        compositing.setAlphaWriteEnable(false);
        compositing.setDepthTestEnable(true);
        compositing.setDepthWriteEnable(true);
        compositing.setColorWriteEnable(true);
        compositing.setAlphaThreshold(0.5F);
        PolygonMode polygonMode;
        (polygonMode = new PolygonMode()).setCulling(162);
        polygonMode.setShading(164);
        polygonMode.setLocalCameraLightingEnable(false);
        polygonMode.setTwoSidedLightingEnable(false);
        this.glowApp = new Appearance();
        this.glowApp.setFog(null);
        this.glowApp.setMaterial(null);
        this.glowApp.setCompositingMode(compositing);
        glowApp.setPolygonMode(polygonMode);
        this.glowApp.setLayer(9);
        this.glowApp.setTexture(0, texture);
        // Cell 0's sprite gets a duplicate of glowApp, so changes to its appearance leave glowApp
        // alone; blending values are copied across right after.
        this.cells[0].target = new SpriteQuad(true, this.glowImgs[2], (Appearance)this.glowApp.duplicate());
        cells[0].target.appearance.getCompositingMode().setBlending(64);
        cells[0].target.appearance.getTexture(0).setBlending(glowApp.getTexture(0).getBlending());
        ((Group)GameScreen2.loader.world).addChild(cells[0].target.mesh);
        ((Node)cells[0].target.mesh).setAlignment((Node)null, 146, (Node)null, 147);

        // Every cell shares cell 0's sprite object, so moving it through any cell moves it for
        // all.
        for(int i = 1; i < this.cellCount; i++) {
            this.cells[i].target = this.cells[0].target;
        }

        // The starting buffers hold one quad per scene body; update replaces them to match the
        // number of narrow cells.
        this.tmpIdx = new short[12 * FrameManager.getFrameCount()];
        this.tmpUv = new short[8  *  FrameManager.getFrameCount()];
        this.verts = new VertexArray(this.tmpIdx.length / 3, 3, 2);
        this.uvs = new VertexArray(this.tmpUv.length >> 1, 2, 2);
        this.mesh = new VertexBuffer();
        this.indices = new int[FrameManager.getFrameCount() << 2];
        this.stripLen = new int[FrameManager.getFrameCount()];
        int pos = 0;

        int i;
        // Quad i gets indices 4i plus 0, 1, 3, 2; for example, i = 1 gives 4, 5, 7, 6.
        for(i = 0; i < FrameManager.getFrameCount(); ++i) {
            for(int j = 0; j < QUAD_ORDER.length; ++j) {
                this.indices[pos++] = QUAD_ORDER[j] + (i << 2);
            }
        }

        for(i = 0; i < FrameManager.getFrameCount(); ++i) {
            this.stripLen[i] = 4;
        }

        this.quads = new TriangleStripArray(this.indices, this.stripLen);
        this.sortIndices = new int[FrameManager.getFrameCount()];
        this.tmpDist = new float[FrameManager.getFrameCount()];
        if(this.arrowSleft == null) {
            this.arrowSleft = new Image[4];
            this.arrowSleft[0] = ResourceArchive.getImage(373);
            this.arrowSleft[1] = ResourceArchive.getImage(374);
            this.arrowSleft[2] = ResourceArchive.getImage(371);
            this.arrowSleft[3] = ResourceArchive.getImage(372);
        }

    }

    /**
     * After each body's trail is refreshed, its cell is marked narrow when the body reports a
     * settled state; update draws only narrow cells.
     */
    public final void syncCells() {
        int frameCount = FrameManager.getFrameCount();

        for(int i=0; i<frameCount; i++) {
            VehicleBody f = GameScreen2.scene.getBody(i);
            f.refreshTrail();
            this.cells[i].isNarrow = f.isSettledState();
        }

    }

    /**
     * update sets state again at its start, so this 0 lasts only until the next update.
     */
    public final void reset() {
        for(int i = 0; i < this.cellCount; ++i) {
            this.cells[i].resetTransform();
        }

        this.state = 0;
    }

    public final void update() {
        this.flash = false;
        this.state = 1;
        if(!this.enabled)
            this.state = 0;

        // flash ends true when any scanned cell is enabled while the event state id is 10, and
        // narrowCount counts the cells syncCells marked.
        int frameCount = FrameManager.getFrameCount();
        int narrowCount = 0;

        int offset;
        for(offset = 0; offset < frameCount; offset++) {
            if(this.cells[offset].isNarrow)
                narrowCount++;

            if(this.cells[offset].enabled && GameScreen2.events.getCurrentStateId() == 10) {
                this.flash = true;
            }
        }

        // With nothing to draw, the buffers, screenXY and rendering are left as they were, so
        // drawArrows keeps the previous point.
        if(narrowCount == 0) {
            return;
        }

        // Cell 0's body position, with w = 1, is projected into screenXY for drawArrows.
        this.tmpOrbitPos[0] = this.cells[0].body.pos.x;
        this.tmpOrbitPos[1] = this.cells[0].body.pos.y;
        this.tmpOrbitPos[2] = this.cells[0].body.pos.z;
        this.tmpOrbitPos[3] = 1;
        SceneUtil.projectVertices(GameScreen2.loader, this.tmpOrbitPos, screenXY);

        // Scratch arrays are sized for exactly narrowCount quads, because verts and uvs take their
        // vertex counts from these lengths.
        if(narrowCount != this.lastBatchSize || this.lastBatchSize == -1) {
            this.tmpIdx = new short[12  *  narrowCount];
            this.tmpUv = new short[8  *  narrowCount];
        }

        offset = 0;
        int uvOffset = 0;
        int posIndex = 0;
        int selectedGame = GameScreen2.config.currentMode();

        // Every body's position goes into orbitPos, drawn or not, so the sort covers all
        // frameCount entries.
        for(int i=0; i<frameCount; i++) {
            MarkerModel cell = this.cells[i];
            this.orbitPos[posIndex++] = cell.body.pos.x;
            this.orbitPos[posIndex++] = cell.body.pos.y;
            this.orbitPos[posIndex++] = cell.body.pos.z;
            this.orbitPos[posIndex++] = 1.0F;
        }

        for(int i = 0; i < this.sortIndices.length; ++i) {
            this.sortIndices[i] = i;
        }

        // sortByDistance reorders sortIndices against orbitPos, and quads are appended in that
        // order. The shared sprite is then turned to face the camera, rotated and scaled.
        SceneUtil.sortByDistance(GameScreen2.loader, this.sortIndices, this.orbitPos, this.tmpDist);
        ((Node)this.cells[0].target.mesh).align(GameScreen2.loader.world.getActiveCamera());
        ((Transformable)this.cells[0].target.mesh).postRotate(-90.0F, 0.0F, 1.0F, 0.0F);
        ((Transformable)this.cells[0].target.mesh).setScale(20.1F, 20.1F, 20.1F);

        for(int i=0; i<frameCount; i++) {
            int cellIndex = this.sortIndices[i];
            if(this.cells[cellIndex].isNarrow) {
                // In flow state 7, cell 0's quad is 12 zeros, collapsing it to a point; that state
                // draws cell 0's sprite separately at the end.
                if(this.cells[cellIndex].type == 0 && GameScreen2.gameFlow.peekTop().getStateId() == 7) {
                    for(int i1=0; i1<12; i1++) {
                        this.tmpIdx[offset++] = 0;
                    }
                } else {
                    // The buffer sizes assume one 12-short quad per narrow cell, so
                    // computeVertices must return that many.
                    short[] minusT = this.cells[cellIndex].computeVertices(this.state, this.enableFlash);
                    System.arraycopy(minusT, 0, this.tmpIdx, offset, minusT.length);
                    offset += minusT.length;
                }

                // During event state 10, an enabled cell uses its own phase, except that cell 0
                // always uses phase 0; other cells then call trackMovement. Otherwise, phase 3 or
                // enableFlash forces phase 0.
                if(this.cells[cellIndex].enabled && GameScreen2.events.getCurrentStateId() == 10) {
                    if(cellIndex == 0) {
                        writeUvQuad(cellIndex, selectedGame, this.tmpUv, uvOffset, 0);
                    } else {
                        writeUvQuad(cellIndex, selectedGame, this.tmpUv, uvOffset, this.cells[cellIndex].phase);
                        this.cells[cellIndex].trackMovement();
                    }
                } else if(this.cells[cellIndex].phase != 3 && !this.enableFlash) {
                    writeUvQuad(cellIndex, selectedGame, this.tmpUv, uvOffset, this.cells[cellIndex].phase);
                } else {
                    writeUvQuad(cellIndex, selectedGame, this.tmpUv, uvOffset, 0);
                }

                uvOffset += 8;
            }
        }

        // Vertex arrays have a fixed size once created, so they are rebuilt when the quad count
        // changes.
        if(this.verts == null || narrowCount != this.lastBatchSize || this.lastBatchSize == -1) {
            this.verts = new VertexArray(this.tmpIdx.length / 3, 3, 2);
            this.uvs = new VertexArray(this.tmpUv.length >> 1, 2, 2);
        }

        this.verts.set(0, this.tmpIdx.length / 3, this.tmpIdx);
        this.uvs.set(0, this.tmpUv.length >> 1, this.tmpUv);
        // Same index layout as init, sized for narrowCount quads; lastBatchSize is recorded only
        // here, after the size checks above it.
        if(narrowCount != this.lastBatchSize || this.lastBatchSize == -1) {
            this.indices = new int[narrowCount << 2];
            this.stripLen = new int[narrowCount];
            int idx = 0;

            int i;
            for(i = 0; i < narrowCount; ++i) {
                for(int q=0; q<QUAD_ORDER.length; q++) {
                    this.indices[idx++] = QUAD_ORDER[q] + (i << 2);
                }
            }

            for(i = 0; i < narrowCount; ++i) {
                this.stripLen[i] = 4;
            }

            this.quads = new TriangleStripArray(this.indices, this.stripLen);
            this.lastBatchSize = narrowCount;
        }

        // By this point lastBatchSize already equals narrowCount, so a new VertexBuffer is made
        // only when mesh is null.
        if(this.mesh == null || narrowCount != this.lastBatchSize || this.lastBatchSize == -1) {
            this.mesh = new VertexBuffer();
        }

        // Both arrays are detached first so the new ones may have a different vertex count from
        // the ones they replace.
        this.mesh.setPositions((VertexArray)null, 1.0F, (float[])null);
        this.mesh.setTexCoords(0, (VertexArray)null, 0.0019569471F, (float[])null);
        this.mesh.setPositions(this.verts, 1.0F, (float[])null);
        // Scales map texel units to 0..1. Mode 2's 2×2 grid of 32-texel tiles reaches 63, and
        // other modes' eight 64-texel columns reach 511, hence 1/63 and 1/511.
        if(selectedGame == 2) {
            this.mesh.setTexCoords(0, this.uvs, 0.015873017F, (float[])null);
            this.glowApp.getTexture(0).setImage(this.glowImgs[1]);
        } else {
            this.mesh.setTexCoords(0, this.uvs, 0.0019569471F, (float[])null);
            this.glowApp.getTexture(0).setImage(this.glowImgs[0]);
        }

        this.glowApp.getTexture(0).setFiltering(208, 210);
        // Filtering switches to 210, 209 when enableFlash is set. It also switches when the top
        // flow state is 6 or 7, loading is not done and the current slot's channel is disabled.
        if((GameScreen2.gameFlow.peekTop().getStateId() != 6 && GameScreen2.gameFlow.peekTop().getStateId() != 7
            || SceneView.isLoadDone() || GameScreen2.config.isChannelEnabled(GameScreen2.slots.current)) && !this.enableFlash) {
            this.glowApp.getTexture(0).setFiltering(208, 210);
        } else {
            this.glowApp.getTexture(0).setFiltering(210, 209);
        }
        GameScreen2.loader.graphics3D.render(this.mesh, this.quads, this.glowApp, GameScreen2.loader.inverseTransform);
        // In flow state 7, cell 0's sprite is drawn on its own at its body position raised by 1
        // and at scale 10.2. Its composite transform is multiplied on the left by the loader's
        // inverse transform, and glowApp's blending is copied onto it first.
        if(GameScreen2.gameFlow.peekTop().getStateId() == 7) {
            Transform transform = new Transform();
            ((Transformable)this.cells[0].target.mesh).setTranslation(this.cells[0].body.pos.x, this.cells[0].body.pos.y + 1.0F, this.cells[0].body.pos.z);
            ((Transformable)this.cells[0].target.mesh).setScale(10.2F, 10.2F, 10.2F);
            ((Transformable)this.cells[0].target.mesh).getCompositeTransform(transform);
            Transform renderTf;
            (renderTf = new Transform(GameScreen2.loader.inverseTransform)).postMultiply(transform);
            transform.set(renderTf);
            this.cells[0].target.appearance.getCompositingMode().setBlending(this.glowApp.getCompositingMode().getBlending());
            this.cells[0].target.appearance.getTexture(0).setBlending(this.glowApp.getTexture(0).getBlending());
            GameScreen2.loader.graphics3D.render(this.cells[0].target.vertexBuffer, this.cells[0].target.stripArray, this.cells[0].target.appearance, transform);
        }

    }

    /**
     * Arrows sit yOffset + arrowFrame away from screenXY, where yOffset is 8, or 12 when size is
     * nonzero; each is clipped to a 16×16 box centred on its draw point. Example: x 100, size 0
     * and arrowFrame 1 put the left arrow at 91 and the right one at 110.
     */
    public final void drawArrows(Graphics g, int size) {
        int yOffset = 8;
        int xPos = this.screenXY[0];
        int yPos = this.screenXY[1];
        if(size != 0) {
            yOffset = 12;
        }

        this.arrowFrame += this.dir;
        g.setClip( xPos - yOffset - this.arrowFrame - 8, yPos - 2 - 8, 16, 16);
        g.drawImage(arrowSleft[0], xPos - yOffset - this.arrowFrame, yPos - 2, 3);
        g.setClip(xPos + yOffset + 1 + this.arrowFrame - 8, yPos - 2 - 8, 16, 16);
        g.drawImage(arrowSleft[1], xPos + yOffset + 1 + this.arrowFrame, yPos - 2, 3);
        g.setClip(xPos - 8, yPos - yOffset - this.arrowFrame - 2 - 8, 16, 16);
        g.drawImage(arrowSleft[2], xPos, yPos - yOffset - this.arrowFrame - 2, 3);
        g.setClip(xPos - 8, yPos + yOffset + this.arrowFrame - 2 - 8, 16, 16);
        g.drawImage(arrowSleft[3], xPos, yPos + yOffset + this.arrowFrame - 2, 3);
        if(this.arrowFrame == 5 || this.arrowFrame == 0) {
            this.dir *= -1;
        }

    }

    /**
     * Writes the four corners in the order (u, v+s−1), (u+s−1, v+s−1), (u+s−1, v), (u, v), where s
     * is the tile size.
     */
    private static void writeUvQuad(int cellIndex, int selectedGame, short[] tmpUv, int offset, int phase) {

        int size = 0;
        float u = 0.0F;
        float v = 0.0F;
        int row = 0;
        int col = 0;
        int tile = 0;
        // Cell 0 takes tile 0, cells 1 to 7 tile 1, cell 8 tile 3 and later cells tile 2; tile 3
        // gives col 1, row 1, so u = v = 32.
        if(selectedGame == 2) {
            size = 32;
            if(cellIndex == 0) {
                tile = 0;
            } else if(cellIndex < 8) {
                tile = 1;
            } else if(cellIndex == 8) {
                tile = 3;
            } else {
                tile = 2;
            }

            col = tile % 2;
            row = tile >> 1;
            u = (float)(col << 5);
            v = (float)(row << 5);
        } else {
            // Tiles run four to a row by cell index, and phase picks one of four blocks: 1 shifts
            // four columns right, 2 four rows down, 3 both. Example: cell 5 with phase 3 gives u =
            // v = 320 and corners up to 383.
            size = 64;
            col = cellIndex % 4;
            row = cellIndex >> 2;
            if(phase > 1) {
                row += 4;
            }

            if(phase == 1 || phase == 3) {
                col += 4;
            }

            u = (float)(col << 6);
            v = (float)(row << 6);
        }

        tmpUv[offset++] = (short)((int)u);
        tmpUv[offset++] = (short)((int)(v + (float)(size - 1)));
        tmpUv[offset++] = (short)((int)(u + (float)(size - 1)));
        tmpUv[offset++] = (short)((int)(v + (float)(size - 1)));
        tmpUv[offset++] = (short)((int)(u + (float)(size - 1)));
        tmpUv[offset++] = (short)((int)v);
        tmpUv[offset++] = (short)((int)u);
        tmpUv[offset] = (short)((int)v);
    }

    public final MarkerModel getCell(int index) {
        return this.cells[index];
    }
}
