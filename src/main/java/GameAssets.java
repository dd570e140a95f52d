/*
 * Owns the 3D assets for four model slots: a camera, one SpriteNode and scene group per slot, and
 * some shared renderers, plus a static table of clip ranges filled when an instance is built.
 * Loading is spread over repeated onEvent calls. Step 0 builds the camera, steps 1 to 4 read a
 * slot's four model byte arrays into shared fields, step 5 builds that slot's AnimatedSprite from
 * them, and step 6 textures it and drops the arrays. Textures come from palettised TGA data
 * decoded into an M3G Image2D. clearSlot detaches a slot's group from the scene root and empties
 * it.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class GameAssets {
    // --- asset table ---
    public static ClipData[] levelTable = new ClipData[79];

	/**
	 * Disposed and set to null by release, so any later call to release does nothing.
	 */
	public Loader loader = new Loader();
        
    public GameAssets() {
        // Passing true skips creating the layers, effects, particles, spawner and score, so these
        // stay null and updateEffects does nothing until initAll(false) runs.
        initAll(true);

        // The entries are cleared one by one because the table is static and can still hold values
        // set by an earlier instance.
        levelTable[24] = null;
        levelTable[31] = null;
        levelTable[32] = null;
        levelTable[33] = null;
        levelTable[30] = null;
        levelTable[44] = null;
        levelTable[45] = null;
        levelTable[46] = null;
        levelTable[47] = null;
        levelTable[48] = null;
        levelTable[26] = null;
        levelTable[27] = null;
        levelTable[28] = null;
        levelTable[25] = null;
        levelTable[39] = null;
        levelTable[40] = null;
        levelTable[41] = null;
        levelTable[42] = null;
        levelTable[43] = null;
        levelTable[0] = null;
        levelTable[1] = null;
        levelTable[49] = null;
        levelTable[50] = null;
        levelTable[51] = null;
        levelTable[2] = null;
        levelTable[3] = null;
        levelTable[4] = null;
        levelTable[70] = null;
        levelTable[71] = null;
        levelTable[72] = null;
        levelTable[73] = null;
        levelTable[74] = null;
        levelTable[34] = null;
        levelTable[35] = null;
        levelTable[36] = null;
        levelTable[37] = null;
        levelTable[38] = null;
        levelTable[19] = null;
        levelTable[20] = null;
        levelTable[21] = null;
        levelTable[22] = null;
        levelTable[23] = null;
        // Later assignments override earlier ones. After construction, entry 0 holds (0, 24), 1
        // holds (24, 30), 2 holds (30, 48), 61 and 69 hold (28, 48), and every other entry named
        // here is null.
        levelTable[0] = new ClipData(0, 24);
        levelTable[2] = new ClipData(28, 48);
        levelTable[29] = null;
        levelTable[69] = new ClipData(28, 48);
        levelTable[1] = new ClipData(24, 30);
        levelTable[2] = new ClipData(30, 48);
        levelTable[61] = new ClipData(28, 48);
        levelTable[2] = new ClipData(28, 48);
        levelTable[0] = new ClipData(0, 24);
        levelTable[2] = new ClipData(30, 48);
        levelTable[1] = new ClipData(24, 30);
    }

    /**
     * Scratch buffers for the model being loaded: steps 1 to 4 of loadStage fill them, and steps 0
     * and 6 clear them.
     */
    private byte[] modelPart1;
    private byte[] modelPart2;
    private byte[] modelPart3;
    private byte[] modelPart4;
    /**
     * One scene group per slot; nothing here fills it, and clearSlot treats a null entry as
     * already empty.
     */
    public Group[] groups;
    public SpriteNode[] parts;
    public Camera camera;
    public MeshSprite layerA;
    public MeshSprite layerB;
    public MeshRenderer effects;
    public Particles particles;
    public Spawner spawner;
    public Counter counter;
    public Score score;

	/**
	 * Forwards to loadStage and ignores the event, so the caller must send steps in order for each
	 * slot index.
	 */
	public final void onEvent(Event ev, int index, int step) {
        loadStage(index, step);
    }

    public final void initAll(boolean a) {
        if (!a) {

            this.layerA = new MeshSprite();
            this.layerB = new MeshSprite();
            this.effects = new MeshRenderer();
            this.particles = new Particles();
            this.spawner = new Spawner();
            this.score = new Score();
        }
        this.counter = new Counter();
        // groups starts as four null entries and parts as four fresh SpriteNodes, one per slot
        // index 0 to 3.
        this.groups = new Group[4];
        this.parts = new SpriteNode[4];
        for (int i = 0; i < 4; i++) {
            this.parts[i] = new SpriteNode();
        }
    }


    private void removeAllChildren(Group group) {
        // The count is read once and child 0 is removed on every pass, because each removal shifts
        // the remaining children down; nested groups are emptied before they are detached.
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            Node node;
            if ((node = group.getChild(0)) instanceof Group) {
                removeAllChildren((Group) node);
            }
            group.removeChild(node);
        }
    }

    public final void release() {
        if (loader != null) {
            loader.dispose();
            loader = null;
        }
    }

    public final void clearAllSlots() {
        for (int i = 0; i < 4; i++) {
            clearSlot(i);
        }
    }

    public final void updateEffects() {
        if (this.effects != null) {
            this.effects.updateCells();
        }
    }

    private void clearSlot(int i) {
        Group group;
        if ((group = groups[i]) != null) {

			((Group) Engine.scene.root).removeChild(group);


            // The group is detached from the scene root first, then emptied recursively, and after
            // that the slot's SpriteNode is reset.
            removeAllChildren(group);
            this.parts[i].reset();

        }
        
        // Runs even for a slot that is already empty, so clearing a slot twice does no harm.
        groups[i] = null;

        // Collection is requested once per slot, so clearAllSlots asks for it four times.
        System.gc();

    }


    // step 0 sets up the camera; steps 1-6 load the model for the given slot piece by piece
    private void loadStage(int index, int m) {
        // Step 0 drops any buffers left from an unfinished load before it builds the camera.
        if (m == 0) {
            modelPart1 = null;
            modelPart2 = null;
            modelPart3 = null;
            modelPart4 = null;

            System.gc();

            this.camera = new Camera();
            // Sets a 45 degree vertical field of view, an aspect ratio of 1, and the given near
            // and far clip distances.
            this.camera.setPerspective(45.0F, 1.0F, 1523.3538F, 2283.1755F);
            
			// Sixteen floats, read by M3G Transform.set as a row-major 4x4 matrix; the last column
			// holds the translation and the bottom row is 0, 0, 0, 1.
			float[] matrix = {0.9873172F, 0.056688976F,
                    -0.14829388F, -461.2692F, 8.085846E-6F, 0.9340583F,
                    0.35712054F, 1151.7621F, 0.15875992F, -0.35259247F,
                    0.9222114F, 1756.2474F, 0.0F, 0.0F, 0.0F, 1.0F};
			Transform transform = new Transform();
            transform.set(matrix);
            ((Transformable) this.camera).setTransform(transform);
            matrix = null;
            transform = null;

            return;
        }
        // Steps above 6 do nothing. An index outside 0 to 3 loads nothing, but step 6 still drops
        // the buffers.
        if (m <= 6) {
            if (index == 0) {
                switch (m) {
                    case 6:
                        this.parts[0].sprite.setTexture(
                                loadTexture(399));
                        break;
                    case 5:
                        // Reads all four buffers, so steps 1 to 4 for this same index must already
                        // have run; step 6 then needs the sprite built here.
                        this.parts[0].sprite = new AnimatedSprite(
								modelPart1, modelPart2, modelPart3,
                                modelPart4, 160);
                        break;
                    case 4:
						modelPart4 = Assets.load(396);
                        break;
                    case 3:
						modelPart3 = Assets.load(395);
                        break;
                    case 2:
						modelPart2 = Assets.load(397);
                        break;
                    case 1:
						// Case 1 falls through to default, which only breaks, so it ends like the
						// other cases.
						modelPart1 = Assets.load(398);
                    default:
                        break;
                }
            } else if (index == 1) {
                switch (m) {
                    case 6:
                        this.parts[1].sprite.setTexture(
                                loadTexture(394));
                        break;
                    case 5:
                        this.parts[1].sprite = new AnimatedSprite(
								modelPart1, modelPart2, modelPart3,
                                modelPart4, 160);
                        break;
                    case 4:
						// Slots 1 and 2 load the same asset for part 4, and so do slots 0 and 3.
						modelPart4 = Assets.load(391);
                        break;
                    case 3:
						modelPart3 = Assets.load(390);
                        break;
                    case 2:
						modelPart2 = Assets.load(392);
                        break;
                    case 1:
						modelPart1 = Assets.load(393);
                    default:
                        break;
                }
            } else if (index == 2) {
                switch (m) {
                    case 6:
                        this.parts[2].sprite.setTexture(
                                loadTexture(403));
                        break;
                    case 5:
                        this.parts[2].sprite = new AnimatedSprite(
								modelPart1, modelPart2, modelPart3,
                                modelPart4, 160);
                        break;
                    case 4:
						modelPart4 = Assets.load(391);
                        break;
                    case 3:
						modelPart3 = Assets.load(400);
                        break;
                    case 2:
						modelPart2 = Assets.load(401);
                        break;
                    case 1:
						modelPart1 = Assets.load(402);
                    default:
                        break;
                }

            } else if (index == 3) {
                switch (m) {
                    case 6:
                        this.parts[3].sprite.setTexture(
                                loadTexture(407));
                        break;
                    case 5:
                        this.parts[3].sprite = new AnimatedSprite(
								modelPart1, modelPart2, modelPart3,
                                modelPart4, 160);
                        break;
                    case 4:
						modelPart4 = Assets.load(396);
                        break;
                    case 3:
						modelPart3 = Assets.load(404);
                        break;
                    case 2:
						modelPart2 = Assets.load(405);
                        break;
                    case 1:
						modelPart1 = Assets.load(406);
                    default:
                        break;
                }
            }
            // After texturing, the raw model bytes are no longer needed, so they are released for
            // collection.
            if (m == 6) {
                modelPart1 = null;
                modelPart2 = null;
                modelPart3 = null;
                modelPart4 = null;
                System.gc();
            }
        }
    }
    
	private static Texture2D loadTexture(int id) {
		byte[] d = Assets.load(id);
		// Decodes the data using the file's own palette and passes the three fixed ints to the
		// texture factory unchanged.
		return TextureFactory.createTexture(
				decodeBitmap(d, (byte[]) null), 228, 208, 210);
	}

	// decodes a palettised TGA image; uses the file's own palette when none is given
	private static Image2D decodeBitmap(byte[] b, byte[] rawDecoded) {
		Image2D img;
		byte[] rgb = null;
		byte[] rawPixels = null;
		int off = 0;

		int w, h, bpp;
		// Following the TGA header layout, bytes 5-6 give the colour-map length and byte 7 its
		// entry size in bits, so w counts palette entries, not pixels. Bytes 12-15 give the image
		// width and height.
		int imageDataOffset = b[0] & 0xFF;
		w = b[5] & 0xFF;
		w += (b[6] & 0xFF) << 8;
		bpp = b[7] & 0xFF;

		int row_adjust = b[12] & 0xFF;
		row_adjust += (b[13] & 0xFF) << 8;

		h = b[14] & 0xFF;
		h += (b[15] & 0xFF) << 8;
		// Pixel data follows the 18-byte header, the ID field and the palette: with no ID field
		// and 256 three-byte entries, it starts at 18 + 0 + 768 = 786.
		int imageStart = 18 + imageDataOffset + w * (bpp / 8);
		// One byte per pixel, so each row is taken as exactly row_adjust bytes of palette indices.
		rgb = new byte[row_adjust * h];
		int j;
		// rows are stored bottom-up, flip them
		for (int i = h - 1; i >= 0; i--) {
			// Source row k is copied to destination row h - k - 1: with h = 4, i = 3 takes source
			// row 0 and i = 0 takes source row 3.
			j = (h - i - 1) * row_adjust;
			System.arraycopy(b, imageStart + j, rgb, i * row_adjust,
					row_adjust);
		}

		int paletteStart, paletteEnd;
		if (rawDecoded == null) {
			off = 0;
			// Sized to the whole palette in bytes; the loop below steps three bytes at a time, so
			// each entry is read as 24 bits.
			rawPixels = new byte[w * (bpp / 8)];
			paletteStart = 18 + imageDataOffset;
			paletteEnd = 18 + imageDataOffset + w * (bpp / 8);

			// palette entries are BGR, convert to RGB
			for (int i = paletteStart; i < paletteEnd; i += 3) {
				rawPixels[off++] = (byte) (b[i + 2] & 0xFF);
				rawPixels[off++] = (byte) (b[i + 1] & 0xFF);
				rawPixels[off++] = (byte) (b[i] & 0xFF);
			}
			img = TextureFactory.createImage(rgb, rawPixels,
					row_adjust, h);
		} else {
			// A palette passed in by the caller replaces the file's own, but imageStart still
			// skips over the file's palette bytes.
			img = TextureFactory.createImage(rgb, rawDecoded,
					row_adjust, h);
		}

		b = null;
		rgb = null;
		rawPixels = null;

		return img;
	}

}
