/*
 * Draws one of up to four slot models through M3G's Graphics3D. render binds the target, clears
 * with the background, and draws the slot model faded by alpha and tinted when hidden. It then
 * restores the model's blending and releases the target. Slot sprites live in GameScreen2.assets,
 * and activateSlot reloads them when any of the first four is missing. The static highlight slots
 * force an otherwise hidden slot visible.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class SceneRenderer {
    public int activeSlot;
    public int slotCount;
    public boolean visible;
    /**
     * -1 matches no slot; render shows a slot equal to either value even when its config bit is
     * clear.
     */
    public static int highlightSlotA = -1;
    public static int highlightSlotB = -1;
    public Image2D backImage;
    public Background background;

    public Graphics3D graphics3D = Graphics3D.getInstance();
    public float aspectRatio;
    public float[] projection;
    public Transform cameraTransform;

    public SceneRenderer() {
        this.visible = true;
        this.activeSlot = 1;
        this.slotCount = 4;
        GameScreen2.assets.loadSlots(true);
        this.background = new Background();
        this.cameraTransform = new Transform();
        this.projection = new float[4];
        this.aspectRatio = (float) Display3.getWidth() / (float) Display3.getHeight();
        System.currentTimeMillis();
    }

    /**
     * Returns null for any slot at or above slotCount, so callers must check before use.
     */
    private SlotView getSlot(int slot) {
        return slot < this.slotCount ? GameScreen2.assets.sprites[slot] : null;
    }

    public final void activateSlot(int slot) {
        // Checks indices 0 to 3 directly, and after a reload resets every slot through state mode
        // 0.
        if (GameScreen2.assets.sprites[0] == null || GameScreen2.assets.sprites[1] == null || GameScreen2.assets.sprites[2] == null || GameScreen2.assets.sprites[3] == null) {
            GameScreen2.assets.loadSlots(true);
            this.resetSlots(0);
        }

        GameScreen2.assets.sprites[slot].activate(this.activeSlot);
    }

    public final void loadBackgroundImage(int imageId) {
        if (this.background == null) {
            this.background = new Background();
            this.background.setColorClearEnable(false);
            this.background.setDepthClearEnable(false);
            this.background.setImage((Image2D) null);
        }

        // 99 is Image2D.RGB; the archive's cached image is cleared once it has been converted.
        this.backImage = new Image2D(99, ResourceArchive.getImage(imageId));
        ResourceArchive.images[imageId] = null;
        this.background.setImage(this.backImage);
        ResourceArchive.images[imageId] = null;
    }

    public final void render(Graphics graphics, int slot, int alpha) {
        if (this.background == null) {
            this.background = new Background();
            this.background.setColorClearEnable(false);
            this.background.setDepthClearEnable(false);
            this.background.setImage((Image2D) null);
        }

        Camera camera;
        (camera = GameScreen2.assets.camera).getProjection(this.projection);
        camera.setPerspective(this.projection[0], this.aspectRatio, this.projection[2], this.projection[3]);
        ((Transformable) camera).getCompositeTransform(this.cameraTransform);
        // The composite transform is shifted 100 units along -x before it becomes the camera
        // transform.
        this.cameraTransform.postTranslate(-100.0F, 0.0F, 0.0F);
        this.graphics3D.setCamera(camera, this.cameraTransform);
        // bindTarget must be paired with releaseTarget; everything drawn in between goes into
        // graphics.
        this.graphics3D.bindTarget(graphics);
        this.graphics3D.clear(this.background);
        this.visible = GameScreen2.config.isSlotBitSet(slot);
        if (!this.visible && (highlightSlotA == slot || highlightSlotB == slot)) {
            this.visible = true;
        }

        if (this.getSlot(slot) != null) {
            if (this.visible) {
                this.applyBlend(slot, alpha, 0);
            } else {
                this.applyBlend(slot, alpha, 16777215);
            }

            this.getSlot(slot).model.draw(GameScreen2.loader.world, this.getSlot(slot).getNode(), 0.0F, 0.0F, 0.0F, -20.0F, -45.0F, -5.0F, 1.0F, false);
            this.resetAppearance(slot);
        }

        this.graphics3D.releaseTarget();
    }

    public final void setSlotState(int slot, int mode, boolean enabled) {
        if (this.getSlot(slot) != null) {
            // Mode 0 sets state 1 and mode 1 sets state 2 for every slot; any other mode changes
            // nothing.
            if (mode == 0) {
                if (slot != 0 && slot != 3) {
                    this.getSlot(slot).setState(1, enabled);
                } else {
                    this.getSlot(slot).setState(1, enabled);
                }
            } else if (mode == 1) {
                if (slot != 0 && slot != 3) {
                    this.getSlot(slot).setState(2, enabled);
                } else {
                    this.getSlot(slot).setState(2, enabled);
                }
            }

        }
    }

    public final void setAllSlotStates(int mode, boolean enabled) {
        for (int slot = 0; slot < this.slotCount; ++slot) {
            this.setSlotState(slot, mode, enabled);
        }

    }

    public final void resetSlots(int mode) {
        this.setAllSlotStates(mode, true);
    }

    /**
     * Needs slot below slotCount; otherwise getSlot returns null and this throws.
     */
    public final boolean isSlotActive(int slot) {
        return this.getSlot(slot).active;
    }

    public static int getDefaultMode() {
        return 0;
    }

    /**
     * 227 is Texture2D.FUNC_MODULATE. The default colour's top byte is 255 - alpha, so alpha 0
     * gives 255 and alpha 55 gives 200, and color fills the lower bytes.
     */
    private void applyBlend(int slot, int alpha, int color) {
        Texture2D texture;
        if ((texture = this.getSlot(slot).model.appearance.getTexture(0)) != null) {
            texture.setBlending(227);
        }

        this.getSlot(slot).model.vertexBuffer.setDefaultColor((255 - alpha << 24) + color);
    }

    /**
     * Undoes applyBlend by setting CompositingMode.REPLACE (68) and Texture2D.FUNC_REPLACE (228)
     * and resetting the default colour.
     */
    private void resetAppearance(int slot) {
        Appearance appearance;
        (appearance = this.getSlot(slot).model.appearance).getCompositingMode().setBlending(68);
        appearance.getTexture(0).setBlending(228);
        this.getSlot(slot).model.vertexBuffer.setDefaultColor(Integer.MAX_VALUE);
    }
}
