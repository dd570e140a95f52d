/*
 * Holds the game's shared resource objects and a camera, plus four sprite slots paired with four
 * scene groups. handleEvent passes its data value as a slot index to loadSlot, which fills a slot
 * in stages: 0 drops the shared byte buffers and builds the camera, 1 to 4 load four byte arrays,
 * 5 builds the SpriteSheet, and 6 attaches a texture decoded by decodeBitmap and frees the
 * buffers. Because those buffers are shared, one slot's stages 1 to 6 must finish before another
 * slot's begin. clearGroup detaches groups from Game.scene3d's root and empties their sprite
 * slots.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class GameResources {

    /**
     * Disposed and set to null by release.
     */
    public ResourceCache resourceCache;

    public EffectPlayer effects;

    public EffectPlayer menuEffects;

    public SaveData saveData;

    public TextRenderer textRenderer;

    public MusicPlayer musicPlayer;

    public InputHandler inputHandler;

    public SpriteSlot[] spriteSlots;      // Sprite slots, one per scene group.

    public Camera camera;                 // 3D camera.

    /**
     * init only allocates this array, so its entries start null; clearGroup sets them to null
     * again.
     */
    public Group[] sceneGroups;           // Scene groups, one per slot.

    public FrameTimer frameTimer;

    // Intermediate buffers used during sprite slot loading.
    private byte[] slotData = null;
    private byte[] slotPalette = null;
    private byte[] slotMask = null;
    private byte[] slotAlpha = null;

    /**
     * Static, so all instances share one table of 79 entries, and each construction rewrites the
     * entries set in the constructor.
     */
    public static SlotInfo[] slotInfos = new SlotInfo[79];

    // Creates the resource cache, initializes the resources with fullInit set to true
    // and resets the shared slot table.
    public GameResources() {
        this.resourceCache = new ResourceCache();

        // With true, init skips the effect players, music player, input handler, text renderer and
        // frame timer, so those fields stay null until init(false) runs; stopMusic checks for
        // this.
        this.init(true);


        // Clears this fixed set of entries; entries outside the set keep their previous values.
        GameResources.slotInfos[24] = null;
        GameResources.slotInfos[31] = null;
        GameResources.slotInfos[32] = null;
        GameResources.slotInfos[33] = null;
        GameResources.slotInfos[30] = null;
        GameResources.slotInfos[44] = null;
        GameResources.slotInfos[45] = null;
        GameResources.slotInfos[46] = null;
        GameResources.slotInfos[47] = null;
        GameResources.slotInfos[48] = null;
        GameResources.slotInfos[26] = null;
        GameResources.slotInfos[27] = null;
        GameResources.slotInfos[28] = null;
        GameResources.slotInfos[25] = null;
        GameResources.slotInfos[39] = null;
        GameResources.slotInfos[40] = null;
        GameResources.slotInfos[41] = null;
        GameResources.slotInfos[42] = null;
        GameResources.slotInfos[43] = null;
        GameResources.slotInfos[0] = null;
        GameResources.slotInfos[1] = null;
        GameResources.slotInfos[49] = null;
        GameResources.slotInfos[50] = null;
        GameResources.slotInfos[51] = null;
        GameResources.slotInfos[2] = null;
        GameResources.slotInfos[3] = null;
        GameResources.slotInfos[4] = null;
        GameResources.slotInfos[70] = null;
        GameResources.slotInfos[71] = null;
        GameResources.slotInfos[72] = null;
        GameResources.slotInfos[73] = null;
        GameResources.slotInfos[74] = null;
        GameResources.slotInfos[34] = null;
        GameResources.slotInfos[35] = null;
        GameResources.slotInfos[36] = null;
        GameResources.slotInfos[37] = null;
        GameResources.slotInfos[38] = null;
        GameResources.slotInfos[19] = null;
        GameResources.slotInfos[20] = null;
        GameResources.slotInfos[21] = null;
        GameResources.slotInfos[22] = null;
        GameResources.slotInfos[23] = null;

        // A later assignment replaces an earlier one for the same index. The table ends with index
        // 0 at (0, 24), 1 at (24, 30), 2 at (30, 48), 29 null, and both 61 and 69 at (28, 48).
        GameResources.slotInfos[0] = new SlotInfo(0, 24);
        GameResources.slotInfos[2] = new SlotInfo(28, 48);
        GameResources.slotInfos[29] = null;
        GameResources.slotInfos[69] = new SlotInfo(28, 48);
        GameResources.slotInfos[1] = new SlotInfo(24, 30);
        GameResources.slotInfos[2] = new SlotInfo(30, 48);
        GameResources.slotInfos[61] = new SlotInfo(28, 48);
        GameResources.slotInfos[2] = new SlotInfo(28, 48);
        GameResources.slotInfos[0] = new SlotInfo(0, 24);
        GameResources.slotInfos[2] = new SlotInfo(30, 48);
        GameResources.slotInfos[1] = new SlotInfo(24, 30);
    }

    // Forwards an event to slot loading.
    public final void handleEvent(GameEvent event, int data, int eventType) {
        // The GameEvent is not read. data is used as the slot index and eventType as the loading
        // stage.
        this.loadSlot(data, eventType);
    }

    // Creates (or recreates) resource objects. When fullInit is false, the effect players,
    // music player, input handler, text renderer and frame timer are created as well;
    // the save data, scene groups and sprite slots are always recreated.
    public final void init(boolean fullInit) {
        if (!fullInit) {
            this.effects = new EffectPlayer();
            this.menuEffects = new EffectPlayer();
            this.musicPlayer = new MusicPlayer();
            this.inputHandler = new InputHandler();
            this.textRenderer = new TextRenderer();
            this.frameTimer = new FrameTimer();
        }
        // The save data, sprite slots and group array are replaced on every call, and the new
        // group array holds four nulls. Groups stored in the old array are not detached here;
        // clearAllGroups is what removes them from the scene.
        this.saveData = new SaveData();
        this.sceneGroups = new Group[4];
        this.spriteSlots = new SpriteSlot[4];
        for (int i = 0; i < 4; i++) {
            this.spriteSlots[i] = new SpriteSlot();
        }
    }

    // Recursively detaches all children of a group.
    private void removeGroupTree(Group group) {
        // The count is read once and child 0 is taken on each pass, because each removal shifts
        // the remaining children down. Nested groups are emptied depth first before they are
        // detached.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Node child = group.getChild(0);
            if (child instanceof Group) {
                this.removeGroupTree((Group) child);
            }
            group.removeChild(child);
        }
    }

    // Releases the resource cache.
    public final void release() {
        // Setting the field to null makes repeated calls do nothing.
        if (this.resourceCache != null) {
            this.resourceCache.dispose();
            this.resourceCache = null;
        }
    }

    // Removes all scene groups from the scene graph and resets sprite slots.
    public final void clearAllGroups() {
        // Each clearGroup call ends with System.gc, so this requests four collections.
        for (int i = 0; i < 4; i++) {
            this.clearGroup(i);
        }
    }

    public final void stopMusic() {
        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
        }
    }

    // Removes the specified scene group from the scene graph, clears the sprite slot,
    // and requests garbage collection.
    private void clearGroup(int slot) {
        Group group = null;
        // A group is detached from the scene root, and its slot cleared, only when one is stored.
        // The array entry is set to null and a collection is requested either way.
        if ((group = this.sceneGroups[slot]) != null) {
            ((Group) Game.scene3d.root).removeChild(group);
            this.removeGroupTree(group);
            this.spriteSlots[slot].clear();
        }
        this.sceneGroups[slot] = null;
        System.gc();
    }

    /**
     * Loads the resources of a sprite slot step by step, driven by eventType:
     * <ul>
     *   <li>0 - Release the intermediate buffers and create the camera</li>
     *   <li>1 to 4 - Load the four data buffers</li>
     *   <li>5 - Create the slot's SpriteSheet from the loaded buffers</li>
     *   <li>6 - Assign a Texture2D to the SpriteSheet, then release the intermediate buffers</li>
     * </ul>
     */
    private void loadSlot(int slot, int eventType) {

        // Stage 0 ignores the slot index, and the buffers dropped here are the ones all slots
        // share.
        if (eventType == 0) {
            this.slotData = null;
            this.slotPalette = null;
            this.slotMask = null;
            this.slotAlpha = null;
            System.gc();
            this.camera = new Camera();
            // M3G perspective with a 45-degree vertical field of view, aspect ratio 1.0, and near
            // and far planes at about 1523 and 2283, so only depths within that band are drawn.
            this.camera.setPerspective(45.0f, 1.0f, 1523.3538f, 2283.1755f);
            // A 4x4 matrix in the row-major order that M3G's Transform.set reads. Its last column
            // holds the translation and its bottom row is 0, 0, 0, 1.
            float[] matrix = new float[]{
                    0.9873172f, 0.056688976f, -0.14829388f, -461.2692f,
                    8.085846E-006f, 0.9340583f, 0.35712054f, 1151.7621f,
                    0.15875992f, -0.35259247f, 0.9222114f, 1756.2474f,
                    0.0f, 0.0f, 0.0f, 1.0f};
            Transform transform;
            (transform = new Transform()).set(matrix);
            this.camera.setTransform(transform);
            return;
        }

        // Values above 6 do nothing. Negative values pass this test but match no case and also
        // skip the cleanup below.
        if (eventType <= 6) {
            // Each slot reads its own four resources in the same order. Slots 1 and 2 share 389
            // for the fourth buffer, and slots 0 and 3 share 394.
            if (slot == 0) {
                switch (eventType) {
                    case 1:
                        this.slotData = ResourceLoader.loadBytes(396);
                        break;
                    case 2:
                        this.slotPalette = ResourceLoader.loadBytes(395);
                        break;
                    case 3:
                        this.slotMask = ResourceLoader.loadBytes(393);
                        break;
                    case 4:
                        this.slotAlpha = ResourceLoader.loadBytes(394);
                        break;
                    case 5:
                        // Stage 5 needs stages 1 to 4 of this same slot to have filled the shared
                        // buffers. The value 160 is passed unchanged for every slot.
                        this.spriteSlots[0].sheet = new SpriteSheet(this.slotData, this.slotPalette, this.slotMask, this.slotAlpha, 160);
                        break;
                    case 6:
                        // Stage 6 needs the sheet that stage 5 built for this slot.
                        this.spriteSlots[0].sheet.setTexture(GameResources.loadTexture(397));
                        break;
                }
            } else if (slot == 1) {
                switch (eventType) {
                    case 1:
                        this.slotData = ResourceLoader.loadBytes(391);
                        break;
                    case 2:
                        this.slotPalette = ResourceLoader.loadBytes(390);
                        break;
                    case 3:
                        this.slotMask = ResourceLoader.loadBytes(388);
                        break;
                    case 4:
                        this.slotAlpha = ResourceLoader.loadBytes(389);
                        break;
                    case 5:
                        this.spriteSlots[1].sheet = new SpriteSheet(this.slotData, this.slotPalette, this.slotMask, this.slotAlpha, 160);
                        break;
                    case 6:
                        this.spriteSlots[1].sheet.setTexture(GameResources.loadTexture(392));
                        break;
                }
            } else if (slot == 2) {
                switch (eventType) {
                    case 1:
                        this.slotData = ResourceLoader.loadBytes(400);
                        break;
                    case 2:
                        this.slotPalette = ResourceLoader.loadBytes(399);
                        break;
                    case 3:
                        this.slotMask = ResourceLoader.loadBytes(398);
                        break;
                    case 4:
                        this.slotAlpha = ResourceLoader.loadBytes(389);
                        break;
                    case 5:
                        this.spriteSlots[2].sheet = new SpriteSheet(this.slotData, this.slotPalette, this.slotMask, this.slotAlpha, 160);
                        break;
                    case 6:
                        this.spriteSlots[2].sheet.setTexture(GameResources.loadTexture(401));
                        break;
                }
            } else if (slot == 3) {
                switch (eventType) {
                    case 1:
                        this.slotData = ResourceLoader.loadBytes(404);
                        break;
                    case 2:
                        this.slotPalette = ResourceLoader.loadBytes(403);
                        break;
                    case 3:
                        this.slotMask = ResourceLoader.loadBytes(402);
                        break;
                    case 4:
                        this.slotAlpha = ResourceLoader.loadBytes(394);
                        break;
                    case 5:
                        this.spriteSlots[3].sheet = new SpriteSheet(this.slotData, this.slotPalette, this.slotMask, this.slotAlpha, 160);
                        break;
                    case 6:
                        this.spriteSlots[3].sheet.setTexture(GameResources.loadTexture(405));
                        break;
                }
            }

            // Stage 6 drops the shared buffers for any slot value, even one outside 0 to 3, so the
            // next slot starts from empty buffers.
            if (eventType == 6) {
                this.slotData = null;
                this.slotPalette = null;
                this.slotMask = null;
                this.slotAlpha = null;
                System.gc();
            }
        }
    }

    // Decodes the image data at the specified resource ID and creates a Texture2D.
    private static Texture2D loadTexture(int resId) {
        // Passing null makes decodeBitmap use the image's own colour map. The values 228, 208 and
        // 210 go unchanged to TextureFactory.createTexture.
        byte[] data = ResourceLoader.loadBytes(resId);
        return TextureFactory.createTexture(decodeBitmap(data, null), 228, 208, 210);
    }

    // Decodes colour-mapped image data (18-byte header, rows stored bottom-up) into an Image2D.
    // When no palette is given in the second argument, the image's own colour map is used,
    // converted from BGR to RGB order.
    private static Image2D decodeBitmap(byte[] colorRef, byte[] indexed) {
        int classStartHeaderSize = 0;
        byte[] indexedData = null;
        byte[] paletteData = null;
        // Byte 0 counts the bytes between the 18-byte header and the colour map. Bytes 5-6, 12-13
        // and 14-15 are little-endian 16-bit values.
        int startX = colorRef[0] & 0xFF;
        int paletteCount = (colorRef[5] & 0xFF) + ((colorRef[6] & 0xFF) << 8);
        // Colour-map entry size in bits; dividing it by 8 gives the bytes per entry.
        int bytesPerPixel = colorRef[7] & 0xFF;
        int pixelDataWidth = (colorRef[12] & 0xFF) + ((colorRef[13] & 0xFF) << 8);
        int pixelDataHeight = (colorRef[14] & 0xFF) + ((colorRef[15] & 0xFF) << 8);
        // Offset where the pixel data begins. Example: byte 0 set to zero and 256 entries of 24
        // bits give 18 + 0 + 768 = 786.
        int classEndHeaderSize = 18 + startX + paletteCount * (bytesPerPixel / 8);
        int index = 0;

        // One byte per pixel, so each pixel is an index into the palette.
        indexedData = new byte[pixelDataWidth * pixelDataHeight];

        // Source rows are read in file order while destination rows fill from the bottom, which
        // flips the image. Example: with height 4, source row 0 goes to row 3 and source row 3
        // goes to row 0.
        for (int y = pixelDataHeight - 1; y >= 0; y--) {
            int srcOffset = classEndHeaderSize + (pixelDataHeight - y - 1) * pixelDataWidth;
            System.arraycopy(colorRef, srcOffset, indexedData, y * pixelDataWidth, pixelDataWidth);
        }

        // Without a supplied palette, the file's colour map is converted. With one, the colour-map
        // bytes are skipped and the supplied array is used as is.
        if (indexed == null) {
            index = 0;
            paletteData = new byte[paletteCount * (bytesPerPixel / 8)];
            classStartHeaderSize = 18 + startX;
            classEndHeaderSize = 18 + startX + paletteCount * (bytesPerPixel / 8);
            int pos;
            // Each 3-byte entry is written back in reverse order, turning BGR into RGB.
            for (pos = classStartHeaderSize; pos < classEndHeaderSize; pos += 3) {
                paletteData[index++] = (byte) (colorRef[pos + 2] & 0xFF);
                paletteData[index++] = (byte) (colorRef[pos + 1] & 0xFF);
                paletteData[index++] = (byte) (colorRef[pos] & 0xFF);
            }

            return TextureFactory.createImage(indexedData, paletteData, pixelDataWidth, pixelDataHeight);
        }
        return TextureFactory.createImage(indexedData, indexed, pixelDataWidth, pixelDataHeight);
    }

}
