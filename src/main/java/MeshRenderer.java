/*
 * Draws the board's cells as one batched M3G mesh of textured quads, one quad per active cell,
 * plus a shared billboard and 2D arrow images. The constructor sizes the cell array from the leaf
 * count of Engine.soundPlayer.get(0). initCells must then create the cells, textures, appearance
 * and first strip arrays before refreshStates copies each tile's active flag into its cell.
 * renderFrame rebuilds vertex and texture-coordinate data every frame, reallocating only when the
 * active count changes. It also stores cell 0's screen position, which paintArrows draws around.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class MeshRenderer
{
    /**
     * Allocated in the constructor with cellCount entries that stay null until initCells runs;
     * releaseCells and resetCells touch every entry, so they need initCells first.
     */
    public Cell[] cells;
    public int cellCount;
    public int renderMode;
    public boolean outlineMode;
    
    public Image[] images;
    
    /**
     * Corners 0, 1, 3, 2 make two triangles from four vertices, so quad k uses indices 4k, 4k+1,
     * 4k+3, 4k+2; quad 2, for example, uses 8, 9, 11, 10.
     */
    public static final int[] STRIP_ORDER = new int[]{0, 1, 3, 2};
    /**
     * Holds x, y, z and w = 1 for each cell; its length of cellCount * 4 means CellGrid.count()
     * must not exceed cellCount.
     */
    public float[] vertexPositions;
    
    public float[] lightPos;
    public float[] sortValues;
    /**
     * Reset to 0..n-1 before each projection; quads are then emitted in the order this table holds
     * after MeshAppearance.project.
     */
    public int[] sortTable;
    /**
     * Written by renderFrame through MeshAppearance.computeLight and read by paintArrows; it keeps
     * its old value on frames with no active cell.
     */
    public int[] lightScreenPos;
    /**
     * Each paint moves arrowOffset by arrowDir, and arrowDir flips at offsets 0 and 5.
     */
    public int arrowDir;
    public int arrowOffset;

    public VertexBuffer vertexBuffer;
    public VertexArray positions;
    public VertexArray texCoords;
    public TriangleStripArray strips;
    /**
     * indices holds 12 shorts per active cell (four vertices of x, y, z), and texIndices holds 8
     * per cell (four vertices of s, t).
     */
    public short[] indices;
    public short[] texIndices;
    public int[] stripIndices;
    public int[] stripLengths;
    /**
     * -1 means no strip set matches yet and forces every per-count array to be rebuilt on the next
     * frame.
     */
    public int lastCount;
    
    public Appearance appearance;
    public Image2D[] images2D;
    public boolean enabled;
    public boolean boost;

    public MeshRenderer()
    {
        images = null;
        arrowDir = 1;
        arrowOffset = 0;
        vertexBuffer = null;
        positions = null;
        texCoords = null;
        strips = null;
        stripIndices = null;
        stripLengths = null;
        lastCount = -1;
        enabled = true;
        outlineMode = false;
        boost = false;        
        
        cellCount = GLUtil.countLeaves(Engine.soundPlayer.get(0));
        
        cells = new Cell[cellCount];
        
        lightPos = new float[4];
        vertexPositions = new float[cellCount*4];
        lightScreenPos = new int[3];        
    }

    public final void releaseCells()
    {
        if (cells != null)
        {
            for (int i = 0; i < cellCount; i++)
            {
                cells[i].release();
            }
        }
    }
    
    public final void initCells()
    {
        int i;
        for (i = 0; i < cellCount; i++)
        {
            cells[i] = new Cell(i);
            cells[i].index = i;
            lastCount = -1;
            cells[i].state = 0;
        }
        
        images2D = new Image2D[3];
        
        // Format 100 is Image2D.RGBA, so these textures keep an alpha channel; the Assets cache
        // entries are dropped afterwards.
        images2D[0] = new Image2D(100, Assets.loadImage(353));
        images2D[1] = new Image2D(100, Assets.loadImage(352));
        images2D[2] = new Image2D(100, Assets.loadImage(354));
        
        Assets.cache[353] = null;
        Assets.cache[352] = null;        
        Assets.cache[354] = null;           

        Texture2D texture;
        (texture = new Texture2D(images2D[0])).setBlending(228);
        texture.setFiltering(208, 210);
        
        CompositingMode compositingMode;
        (compositingMode = new CompositingMode()).setBlending(68);
        compositingMode.setAlphaWriteEnable(false);
        compositingMode.setDepthTestEnable(true);
        compositingMode.setDepthWriteEnable(true);
        compositingMode.setColorWriteEnable(true);
        compositingMode.setAlphaThreshold(0.5f);        
        
        PolygonMode polygonMode;
        (polygonMode = new PolygonMode()).setCulling(162);
        polygonMode.setShading(164);
        polygonMode.setLocalCameraLightingEnable(false);
        polygonMode.setTwoSidedLightingEnable(false);
       
        appearance = new Appearance();
        appearance.setFog(null);
        appearance.setMaterial(null);
        appearance.setCompositingMode(compositingMode);
        appearance.setPolygonMode(polygonMode);
        appearance.setLayer(9);
        appearance.setTexture(0, texture);        
        
        // One billboard is created for cell 0 and then shared by every other cell, so the scene
        // holds a single billboard node whatever cellCount is.
        cells[0].billboard = new Billboard(true, images2D[2], (Appearance)((Object3D) appearance).duplicate());
        cells[0].billboard.appearance.getCompositingMode().setBlending(68);
        
        ((Group) Engine.mediaPlayer.scene).addChild(cells[0].billboard.texel);
        ((Node) cells[0].billboard.texel).setAlignment((Node) null, 146, (Node) null, 147);
        
        for (i = 1; i < cellCount; i++)
        {
            cells[i].billboard = cells[0].billboard;
        }

        // These arrays are sized for every grid cell; renderFrame replaces them on its first call
        // because lastCount is still -1.
        indices = new short[12 * CellGrid.count()];
        texIndices = new short[8 * CellGrid.count()];
        // VertexArray takes vertex count, components per vertex and bytes per component; 2 bytes
        // matches the short arrays.
        positions = new VertexArray(indices.length / 3, 3, 2);
        texCoords = new VertexArray(texIndices.length >> 1, 2, 2);
        vertexBuffer = new VertexBuffer();
        stripIndices = new int[CellGrid.count() << 2];
        stripLengths = new int[CellGrid.count()];
        
        int i1;
        int i2 = 0;
        for (i1 = 0; i1 < CellGrid.count(); i1++)
        {
            for (i = 0; i < STRIP_ORDER.length; i++)
            {
                stripIndices[i2++] = STRIP_ORDER[i] + (i1 << 2);
            }
        }
        
        for (i1 = 0; i1 < CellGrid.count(); i1++)
        {
            stripLengths[i1] = 4;
        }
        
        strips = new TriangleStripArray(stripIndices, stripLengths);
        sortTable = new int[CellGrid.count()];
        sortValues = new float[CellGrid.count()];
        
        if (images == null)
        {
            images = new Image[4];
            images[0] = Assets.loadImage(357);
            images[1] = Assets.loadImage(358);
            images[2] = Assets.loadImage(355);
            images[3] = Assets.loadImage(356);
        }
    }
    
    /**
     * Calls refresh on each tile and copies its active state into the cell of the same index;
     * CellGrid.count() must not exceed cellCount.
     */
    public final void refreshStates()
    {
        int count = CellGrid.count();
        for (int i = 0; i < count; i++)
        {
            Tile tile = Engine.menuCache.getTile(i);
            tile.refresh();
            cells[i].active = tile.isActive();
        }
    }
    
    public final void resetCells()
    {
        for (int i = 0; i < cellCount; i++)
        {
            cells[i].reset();
        }
        
        renderMode = 0;
    }
    
    public final void renderFrame()
    {
        // renderMode 1 is passed to buildVertices for every cell, or 0 while the renderer is
        // disabled.
        boost = false;
        renderMode = 1;

        if (!enabled)
        {
            renderMode = 0;
        }
        
        int tileCount = CellGrid.count();
        int nActiveTiles = 0;
        
        for (int nCellIdx = 0; nCellIdx < tileCount; nCellIdx++)
        {
            if(cells[nCellIdx].active)
            {    
                nActiveTiles++;
            }
            
            if (cells[nCellIdx].highlighted && Engine.soundManager.getState() == 10)
            {
                boost = true;
            }
        }        
        
        // With no active cell nothing is drawn, and the light position, arrays and lastCount keep
        // their previous values.
        if (nActiveTiles == 0)
        {
            return;
        }
        
        // Cell 0's position as a homogeneous point with w = 1 gives the screen anchor for the
        // arrows.
        lightPos[0] = cells[0].pose.pos.x;
        lightPos[1] = cells[0].pose.pos.y;
        lightPos[2] = cells[0].pose.pos.z;
        lightPos[3] = 1.0f;
        MeshAppearance.computeLight(Engine.mediaPlayer, lightPos, lightScreenPos);

        // Arrays are sized exactly to the active cells, so each emitted quad must fill 12 position
        // and 8 texture slots; three active cells need 36 and 24 shorts.
        if (nActiveTiles != lastCount || lastCount == -1)
        {
            indices = new short[12 * nActiveTiles];
            texIndices = new short[8 * nActiveTiles];
        }

        int vertexCount = 0;
        int texCoordIdx = 0;
        int texCoordCount = 0;
        int levelId = Engine.playerData.getLevel();

        // Every grid cell is projected, active or not; inactive cells are skipped only when quads
        // are emitted.
        for (int c = 0; c < tileCount; c++)
        {
            vertexPositions[texCoordCount++] = cells[c].pose.pos.x;
            vertexPositions[texCoordCount++] = cells[c].pose.pos.y;
            vertexPositions[texCoordCount++] = cells[c].pose.pos.z;
            vertexPositions[texCoordCount++] = 1.0f;
        }        
        
        for (int i = 0; i < sortTable.length; i++)
        {
            sortTable[i] = i;
        }

        // After projection, the shared billboard is aligned to the active camera, turned -90
        // degrees about y and scaled by 20.1; the draw for id 7 at the end of the frame overwrites
        // that scale.
        MeshAppearance.project(Engine.mediaPlayer, sortTable, vertexPositions, sortValues);
        
        ((Node) cells[0].billboard.texel).align(Engine.mediaPlayer.scene.getActiveCamera());
        ((Transformable) cells[0].billboard.texel).postRotate(-90.0F, 0.0F, 1.0F, 0.0F);

        ((Transformable) cells[0].billboard.texel).setScale(20.1f, 20.1f, 20.1f);
        
        for (int cellVisibleIdx = 0; cellVisibleIdx < tileCount; cellVisibleIdx++)
        {
            int cellIdx = sortTable[cellVisibleIdx];

            if (cells[cellIdx].active)
            {
                // For cell 0 while the current game has id 7, twelve zeros collapse the quad to
                // one point. The quad keeps its vertex slots, so strip indices stay aligned, but
                // it covers no area, and the billboard is drawn for cell 0 instead.
                if (cells[cellIdx].index == 0 && Engine.gameManager.current().getId() == 7)
                {
                    for (int fakeIdx = 0; fakeIdx < 12; fakeIdx++)
                    {
                        indices[vertexCount++] = 0;
                    }
                }
                else
                {
                    short[] vertices = cells[cellIdx].buildVertices(renderMode, outlineMode);
                    System.arraycopy(vertices, 0, indices, vertexCount, vertices.length);
                    vertexCount += vertices.length;
                }
                
                // A highlighted cell in sound state 10 uses its own state and then advances it,
                // except cell 0, which uses 0. Otherwise, state 3 or outline mode uses 0, and any
                // other state is used as it is.
                if (cells[cellIdx].highlighted && Engine.soundManager.getState() == 10)
                {
                    if (cellIdx == 0)
                    {
                        fillTexCoords(cellIdx, levelId, texIndices, texCoordIdx, 0);
                    }
                    else
                    {
                        fillTexCoords(cellIdx, levelId, texIndices, texCoordIdx, cells[cellIdx].state);
                        cells[cellIdx].advance();
                    }
                }
                else if ((cells[cellIdx].state == 3) || outlineMode)
                {
                    fillTexCoords(cellIdx, levelId, texIndices, texCoordIdx, 0);
                }
                else
                {
                    fillTexCoords(cellIdx, levelId, texIndices, texCoordIdx, cells[cellIdx].state);
                }
                
                // Texture slots advance only for active cells, matching the 12 position shorts
                // each active cell adds.
                texCoordIdx += 8;
            }
        }

        if ((positions == null) || (nActiveTiles != lastCount) || (lastCount == -1))
        {
            positions = new VertexArray(indices.length / 3, 3, 2);
            texCoords = new VertexArray(texIndices.length >> 1, 2, 2); 
        }
        
        // Vertex counts are shorts divided by components, for example 36 / 3 = 12 positions and 24
        // / 2 = 12 texture coordinates for three active cells.
        positions.set(0, (indices.length / 3), indices);
        texCoords.set(0, (texIndices.length >> 1), texIndices);

        if ((nActiveTiles != lastCount) || (lastCount == -1))
        {
            // Builds one four-index strip per active quad from STRIP_ORDER. lastCount is updated
            // only here, so later size checks in this frame compare against the new count.
            stripIndices = new int[nActiveTiles << 2];            
            stripLengths = new int[nActiveTiles];
            int i2 = 0;
            for (int x = 0; x < nActiveTiles; x++)
            {
                for (int n = 0; n < STRIP_ORDER.length; n++)
                {
                    stripIndices[i2++] = STRIP_ORDER[n] + (x << 2);
                }
            }

            for (int x = 0; x < nActiveTiles; x++)
            {
                stripLengths[x] = 4;
            }

            strips = new TriangleStripArray(stripIndices, stripLengths);
            lastCount = nActiveTiles;
        }
        
        if (vertexBuffer == null || nActiveTiles != lastCount || lastCount == -1)
        {
            vertexBuffer = new VertexBuffer();
        }
        
        // M3G requires every array in a VertexBuffer to have the same vertex count. Both arrays
        // are detached first so that arrays of a new size can be attached without clashing with
        // the old ones.
        vertexBuffer.setPositions(null, 1.0f, null);
        vertexBuffer.setTexCoords(0, null, 0.0019569471f, null);

        vertexBuffer.setPositions(positions, 1.0f, null);

        // Texture coordinates are in texels, and the scale maps them into 0 to 1. Level 2 tiles
        // reach 63, so the scale is 1/63; other levels reach 7 * 64 + 63 = 511, so it is about
        // 1/511.
        if (levelId == 2)
        {
            vertexBuffer.setTexCoords(0, texCoords, 0.015873017f, null);
            appearance.getTexture(0).setImage(images2D[1]);
        }
        else
        {
            vertexBuffer.setTexCoords(0, texCoords, 0.0019569471f, null);
            appearance.getTexture(0).setImage(images2D[0]);
        }

        appearance.getTexture(0).setFiltering(208, 210);
        
        // Filtering switches to nearest level with linear sampling (210, 209) in outline mode, or
        // when the game id is 6 or 7, mediaPlayer.state is not 0 and the current object index is
        // not cleared; otherwise it is base level with nearest sampling.
        if ((Engine.gameManager.current().getId() != 6 && Engine.gameManager.current().getId() != 7
                || Engine.mediaPlayer.state == 0
                || Engine.playerData.isCleared(Engine.objectCache.index)) && !outlineMode)
        {
            appearance.getTexture(0).setFiltering(208, 210);
        }
        else
        {
            appearance.getTexture(0).setFiltering(210, 209);
        }

        // A null transform makes immediate mode draw the quads at their vertex coordinates as they
        // are.
        Engine.mediaPlayer.graphics3D.render(vertexBuffer, strips, appearance, null);
        
        // In game id 7 the billboard is placed one unit above cell 0, scaled to 10.2 and drawn
        // with its composite transform, taking the place of the collapsed quad.
        if (Engine.gameManager.current().getId() == 7)
        {
            Transform transform = new Transform();            
            ((Transformable) cells[0].billboard.texel).setTranslation(cells[0].pose.pos.x, cells[0].pose.pos.y + 1.0f, cells[0].pose.pos.z);
            ((Transformable) cells[0].billboard.texel).setScale(10.2f, 10.2f, 10.2f);
            ((Transformable) cells[0].billboard.texel).getCompositeTransform(transform);
            Engine.mediaPlayer.graphics3D.render(cells[0].billboard.vertexBuffer, cells[0].billboard.strips, cells[0].billboard.appearance, transform);
        }
    }

    /**
     * Draws four arrows around the point saved by the last renderFrame, 8 pixels out for cell 0
     * and 12 otherwise, plus the bouncing offset. Anchor 3 is HCENTER | VCENTER, and each draw is
     * clipped to a 16 by 16 box, so the caller's clip is left at the last arrow's box.
     */
    public final void paintArrows(Graphics graphics, int nCellIdx) {
        int lightx = lightScreenPos[0];
        int lighty = lightScreenPos[1];

        int spread;
        if (nCellIdx == 0) {
            spread = 8;
        }
        else
        {
            spread = 12;
        }

        arrowOffset += arrowDir;
        // With lightx 100, spread 12 and offset 3, the left arrow is at 85 and the right at 116;
        // top and bottom are at lighty - 17 and lighty + 13, since all four are raised 2 pixels.
        int arrowleftX = lightx - spread - arrowOffset;
        int arrowleftY = lighty;
        arrowleftY -= 2;
        graphics.setClip(arrowleftX - 8, arrowleftY - 8, 16, 16);
        graphics.drawImage(images[0], arrowleftX, arrowleftY, 3);
        int arrowrightX = lightx + spread + 1 + arrowOffset;
        int arrowrightY = arrowleftY;
        graphics.setClip(arrowrightX - 8, arrowrightY - 8, 16, 16);
        graphics.drawImage(images[1], arrowrightX, arrowrightY, 3);
        int arrowtopX = lightx;
        int arrowtopY = lighty - spread - arrowOffset;
        arrowtopY -= 2;
        graphics.setClip(arrowtopX - 8, arrowtopY - 8, 16, 16);
        graphics.drawImage(images[2], arrowtopX, arrowtopY, 3);
        int arrowbottomX = lightx;
        int arrowbottomY = lighty + spread + arrowOffset;
        arrowbottomY -= 2;
        graphics.setClip(arrowbottomX - 8, arrowbottomY - 8, 16, 16);
        graphics.drawImage(images[3], arrowbottomX, arrowbottomY, 3);
        // bounce the arrows between offsets 0 and 5
        if (arrowOffset == 5 || arrowOffset == 0) {
            arrowDir *= -1;
        }
    }

    // writes the four texture corners of a cell quad into texCoords, starting at index
    private static void fillTexCoords(int cellIndex, int levelId, short[] texCoords, int index, int flag)
    {
        // Level 2 uses four 32-texel tiles: cell 0 at (0,0), cells 1 to 7 at (32,0), cell 8 at
        // (32,32) and the rest at (0,32); flag is ignored on that level.
        int side;
        float coordX;
        float coordY;
        if (levelId == 2)
        {
            side = 32;
            
            int cellLeftOrRight;
            if (cellIndex == 0)
                cellLeftOrRight = 0;
            else if(cellIndex < 8)
                cellLeftOrRight = 1;
            else if (cellIndex == 8)
                cellLeftOrRight = 3;
            else
                cellLeftOrRight = 2;
            
            int cellLeft = cellLeftOrRight % 2;
            int cellTop = cellLeftOrRight >> 1;
            coordX = (cellLeft << 5);
            coordY = (cellTop << 5);
        } else {
            side = 64;
            
            // Other levels use a 4-wide grid of 64-texel tiles by cell index, shifted 4 tiles down
            // for flag 2 or 3 and 4 across for flag 1 or 3. Cell 5 with flag 3 gets tile (5,5), at
            // origin (320,320).
            int cellLeftOrRight = cellIndex % 4;
            int cellTop = cellIndex >> 2;
            if (flag > 1)
            {
                cellTop += 4;
            }
            if (flag == 1 || flag == 3)
            {
                cellLeftOrRight += 4;
            }
            coordX = (cellLeftOrRight << 6);
            coordY = (cellTop << 6);
        }
        // Corners follow quad vertex order, (x, y+side-1), (x+side-1, y+side-1), (x+side-1, y),
        // (x, y), which for origin 320 gives (320,383), (383,383), (383,320), (320,320).
        texCoords[index++] = (short) coordX;
        texCoords[index++] = (short) (coordY + side - 1.0f);
        texCoords[index++] = (short) (coordX + side - 1.0f);
        texCoords[index++] = (short) (coordY + side - 1.0f);
        texCoords[index++] = (short) (coordX + side - 1.0f);
        texCoords[index++] = (short) coordY;
        texCoords[index++] = (short) coordX;
        texCoords[index] = (short) coordY;
    }
    
    public final Cell getCell(int nCellIdx)
    {
        return cells[nCellIdx];
    }
}
