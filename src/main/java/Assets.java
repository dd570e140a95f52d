/*
 * Loads and holds the 3D assets for four model slots. loadStep is driven one step per call through
 * handleEvent: step 0 builds a fixed perspective camera and drops any buffered bytes; steps 1 to 4
 * read four byte arrays into shared fields; step 5 builds an AnimatedModel from them for that
 * slot's SlotView; step 6 attaches a texture decoded from color-mapped image data and frees the
 * buffers. The buffers are shared fields, so one slot's steps must run in order, with no other
 * slot's steps in between. clearNodes detaches each slot's Group from the scene and empties it,
 * and release drops the resource cache.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import java.util.Vector;

public final class Assets {
	/**
	 * Created in the constructor; release clears it and sets it to null, and it stays null after
	 * that.
	 */
	public FrameCamera resourceCache;

    // Decodes color-mapped TGA data: rows are flipped, and the BGR palette is turned into RGB unless one is given.
    private static Image2D decodeBmp(byte[] data, byte[] palette) {
        // Header fields are little-endian 16-bit values: bytes 5-6 hold the palette entry count
        // and bytes 12-13 the width, so bytes 0x40, 0x01 give 320.
        int idLength = data[0] & 255;
        int paletteLength = (data[5] & 255) + ((data[6] & 255) << 8);
        int entryBits = data[7] & 255;
        int width = (data[12] & 255) + ((data[13] & 255) << 8);
        int height = (data[14] & 255) + ((data[15] & 255) << 8);
        // Pixel data follows the 18-byte header, the id field and the palette. With no id and 256
        // three-byte entries it starts at 18 + 768 = 786.
        int pixelStart = 18 + idLength + paletteLength * (entryBits / 8);

        // One byte per pixel, each an index into the palette.
        byte[] pixels = new byte[width * height];

        // Source row k lands at destination row height-1-k. For height 4, stored row 0 becomes row
        // 3, so the image comes out flipped vertically.
        for(int row = height - 1; row >= 0; --row) {
            System.arraycopy(data, pixelStart + (height - row - 1) * width, pixels, row * width, width);
        }

        // A palette passed in by the caller is used unchanged; only the embedded palette is
        // reordered.
        if(palette == null) {
            int pos = 0;
            byte[] rgb = new byte[paletteLength * (entryBits / 8)];
            int paletteStart = 18 + idLength;
            int paletteEnd = 18 + idLength + paletteLength * (entryBits / 8);

            // Steps three bytes per entry and writes each triple reversed, turning stored B,G,R
            // into R,G,B.
            for(int src = paletteStart; src < paletteEnd; src += 3) {
                rgb[pos++] = (byte)(data[src + 2] & 255);
                rgb[pos++] = (byte)(data[src + 1] & 255);
                rgb[pos++] = (byte)(data[src] & 255);
            }

            return ImageFactory.createImage(pixels, rgb, width, height);
        }

        return ImageFactory.createImage(pixels, palette, width, height);
    }
    private byte[] sheetBytes = null;
    private byte[] paletteBytes;
    private byte[] maskBytes;
    private byte[] alphaBytes;
    /**
     * Shared by all instances. The constructor resets many entries to null and then stores Range
     * objects in a few of them.
     */
    public static Range[] slots = new Range[79];
    public Camera camera;
    public ModelView layerA;
    public ModelView layerB;
    public SelectionRing particles;
    public MeshCarousel overlay;
    public Navigator effects;
    public SpinningModel animator;
    public SpriteBatch hud;
    /**
     * Per-slot scene groups. clearNode detaches an entry and sets it to null, and sprites holds
     * the matching SlotView at the same index.
     */
    public Group[] nodes;
    public SlotView[] sprites;
    // the drawn place of each ball (VehicleBody.getSegment) and the tutorial steps in play
    public Vector entries;
    public StepSequence commands;
    // the run/turn control of the match (Toolbar)
    public Toolbar running;

    public Assets() {
    	this.paletteBytes = this.maskBytes = this.alphaBytes = null;
        this.entries = new Vector(FrameManager.getFrameCount());
        for (int i = 0; i < FrameManager.getFrameCount(); i++) {
            this.entries.addElement(new Segment());
        }
        this.commands = new StepSequence();
        this.running = new Toolbar();
        this.resourceCache = new FrameCamera();
        // Minimal setup creates only the animator and the slot arrays. layerA, particles and the
        // other layers stay null, which is why updateParticles checks for null.
        this.initLayers(true);
        slots[24] = null;
        slots[31] = null;
        slots[32] = null;
        slots[33] = null;
        slots[30] = null;
        slots[44] = null;
        slots[45] = null;
        slots[46] = null;
        slots[47] = null;
        slots[48] = null;
        slots[26] = null;
        slots[27] = null;
        slots[28] = null;
        slots[25] = null;
        slots[39] = null;
        slots[40] = null;
        slots[41] = null;
        slots[42] = null;
        slots[43] = null;
        slots[0] = null;
        slots[1] = null;
        slots[49] = null;
        slots[50] = null;
        slots[51] = null;
        slots[2] = null;
        slots[3] = null;
        slots[4] = null;
        slots[70] = null;
        slots[71] = null;
        slots[72] = null;
        slots[73] = null;
        slots[74] = null;
        slots[34] = null;
        slots[35] = null;
        slots[36] = null;
        slots[37] = null;
        slots[38] = null;
        slots[19] = null;
        slots[20] = null;
        slots[21] = null;
        slots[22] = null;
        slots[23] = null;
        // Later writes overwrite earlier ones. The final state is slots[0] = (0, 24), slots[1] =
        // (24, 30), slots[2] = (30, 48), and slots[61] and slots[69] = (28, 48).
        slots[0] = new Range(0, 24);
        slots[2] = new Range(28, 48);
        slots[29] = null;
        slots[69] = new Range(28, 48);
        slots[1] = new Range(24, 30);
        slots[2] = new Range(30, 48);
        slots[61] = new Range(28, 48);
        slots[2] = new Range(28, 48);
        slots[0] = new Range(0, 24);
        slots[2] = new Range(30, 48);
        slots[1] = new Range(24, 30);
    }

    /**
     * Forwards straight to loadStep, so each event advances one step for the given slot.
     */
    public final void handleEvent(SceneView view, int index, int step) {
        this.loadStep(index, step);
    }

    /**
     * With minimal true, only the animator, a four-entry Group array with all entries null, and
     * four fresh SlotViews are created.
     */
    public final void initLayers(boolean minimal) {
        if(!minimal) {
            this.layerA = new ModelView();
            this.layerB = new ModelView();
            this.particles = new SelectionRing();
            this.overlay = new MeshCarousel();
            this.effects = new Navigator();
            this.hud = new SpriteBatch();
        }

        this.animator = new SpinningModel();
        this.nodes = new Group[4];
        this.sprites = new SlotView[4];

        for(int i = 0; i < 4; ++i) {
            this.sprites[i] = new SlotView();
        }

    }

    /**
     * Builds the four slot models in one go, every step of handleEvent per slot; with camera true
     * the fixed camera of step 0 is made first.
     */
    public final void loadSlots(boolean camera) {
        if (camera) {
            this.loadStep(0, 0);
        }
        for (int i = 0; i < 4; ++i) {
            for (int step = 1; step <= 6; ++step) {
                this.loadStep(i, step);
            }
        }
    }

    /**
     * Drops the model bytes a load that stopped before step 6 still holds.
     */
    public final void clearBuffers() {
        sheetBytes = null;
        paletteBytes = null;
        maskBytes = null;
        alphaBytes = null;
        System.gc();
    }

    // the parts GameController.getCore() hands out: the effect clock, the camera input, the fader
    public final Navigator getTimer() {
        return this.effects;
    }

    public final FrameCamera getInput() {
        return this.resourceCache;
    }

    public final Navigator getFader() {
        return this.effects;
    }

    public final void release() {
        if(this.resourceCache != null) {
        	this.resourceCache.clear();
            this.resourceCache = null;
        }

    }

    /**
     * Always removes child 0, so the remaining children shift down after each removal. count is
     * read once beforehand because getChildCount shrinks as the loop runs. Nested groups are
     * emptied before they are detached.
     */
    private void removeChildrenRecursive(Group group) {
        int count = group.getChildCount();

        for(int i = 0; i < count; ++i) {
            Node child;
            if((child = group.getChild(0)) instanceof Group) {
                this.removeChildrenRecursive((Group)child);
            }

            group.removeChild(child);
        }

    }

    public final void clearNodes() {
        for(int i = 0; i < 4; ++i) {
            this.clearNode(i);
        }

    }

    /**
     * Removes the group from GameScreen2.loader.sceneGroup before emptying it, then releases that slot's
     * SlotView. The entry is set to null and a collection is requested even when the slot was
     * already empty.
     */
    private void clearNode(int index) {
        Group group;
        if((group = this.nodes[index]) != null) {
            ((Group)GameScreen2.loader.sceneGroup).removeChild(group);
            this.removeChildrenRecursive(group);
            this.sprites[index].release();
        }

        this.nodes[index] = null;
        System.gc();
    }

    public final void updateParticles() {
        if(this.particles != null) {
            this.particles.update();
        }

    }

    // Step 0 sets up the camera; steps 1-6 load one piece of the model for the given slot per call.
    private void loadStep(int index, int step) {
        // Dropping the buffers here frees memory held by any load that stopped before step 6.
        if (step == 0) {
            sheetBytes = null;
            paletteBytes = null;
            maskBytes = null;
            alphaBytes = null;
            System.gc();
            camera = new Camera();
            // The near and far planes and the matrix are fixed values. Transform.set reads the 16
            // floats as a row-major 4x4 matrix.
            camera.setPerspective(45.0F, 1.0F, 1523.3538F, 2283.1755F);
            float m[] = {
                    0.9873172F, 0.056688976F, -0.14829388F, -461.2692F, 8.085846E-006F, 0.9340583F, 0.35712054F, 1151.7621F, 0.15875992F,
                    -0.35259247F, 0.9222114F, 1756.2474F, 0.0F, 0.0F, 0.0F, 1.0F
                };
            Transform tform = new Transform();
            tform.set(m);
            camera.setTransform(tform);
            return;
        }
        // Steps above 6 do nothing at all, including the cleanup at the end.
        if (step > 6) {
            return;
        }
        // Indices outside 0-3 match no case, so only the step-6 cleanup can run for them.
        switch (index) {
            case 0:
                switch (step) {
                    case 1:
                        sheetBytes = ResourceArchive.getBytes(414);
                        break;

                    case 2:
                        maskBytes = ResourceArchive.getBytes(413);
                        break;

                    case 3:
                        paletteBytes = ResourceArchive.getBytes(411);
                        break;

                    case 4:
                        alphaBytes = ResourceArchive.getBytes(412);
                        break;

                    case 5:
                        // Consumes the four buffers filled by steps 1-4 of this slot. Run out of
                        // order, it would receive whatever the shared fields hold: null after step
                        // 0 or step 6, or another slot's data.
                        sprites[0].model = new AnimatedModel(sheetBytes, maskBytes, paletteBytes, alphaBytes, 160);
                        break;

                    case 6:
                        // Relies on the model built in step 5 of this slot.
                        sprites[0].model.setTexture(loadTexture(415));
                        break;
                }
                break;

            case 1:
                switch (step) {
                    case 1:
                        sheetBytes = ResourceArchive.getBytes(409);
                        break;

                    case 2:
                        maskBytes = ResourceArchive.getBytes(408);
                        break;

                    case 3:
                        paletteBytes = ResourceArchive.getBytes(406);
                        break;

                    case 4:
                        alphaBytes = ResourceArchive.getBytes(407);
                        break;

                    case 5:
                        sprites[1].model = new AnimatedModel(sheetBytes, maskBytes, paletteBytes, alphaBytes, 160);
                        break;

                    case 6:
                        sprites[1].model.setTexture(loadTexture(410));
                        break;
                }
                break;

            case 2:
                switch (step) {
                    case 1:
                        sheetBytes = ResourceArchive.getBytes(418);
                        break;

                    case 2:
                        maskBytes = ResourceArchive.getBytes(417);
                        break;

                    case 3:
                        paletteBytes = ResourceArchive.getBytes(416);
                        break;

                    case 4:
                        // Slots 1 and 2 read the same fourth array, as do slots 0 and 3.
                        alphaBytes = ResourceArchive.getBytes(407);
                        break;

                    case 5:
                        sprites[2].model = new AnimatedModel(sheetBytes, maskBytes, paletteBytes, alphaBytes, 160);
                        break;

                    case 6:
                        sprites[2].model.setTexture(loadTexture(419));
                        break;
                }
                break;

            case 3:
                switch (step) {
                    case 1:
                        sheetBytes = ResourceArchive.getBytes(422);
                        break;

                    case 2:
                        maskBytes = ResourceArchive.getBytes(421);
                        break;

                    case 3:
                        paletteBytes = ResourceArchive.getBytes(420);
                        break;

                    case 4:
                        alphaBytes = ResourceArchive.getBytes(412);
                        break;

                    case 5:
                        sprites[3].model = new AnimatedModel(sheetBytes, maskBytes, paletteBytes, alphaBytes, 160);
                        break;

                    case 6:
                        sprites[3].model.setTexture(loadTexture(423));
                        break;
                }
                break;
        }
        
        // Buffers are freed only after a slot's last step, so they stay alive across the separate
        // calls for steps 1 to 5.
        if (step == 6) {
            sheetBytes = null;
            paletteBytes = null;
            maskBytes = null;
            alphaBytes = null;
            System.gc();
        }
    }

    /**
     * Decodes with the embedded palette, then wraps the image in a texture, passing the three
     * numbers to ImageFactory.createTexture as given.
     */
    private static Texture2D loadTexture(int index) {
        Image2D img = Assets.decodeBmp(ResourceArchive.getBytes(index), null);
        return ImageFactory.createTexture(img, 228, 208, 210);
    }

}
