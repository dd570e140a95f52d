/*
 * Holds one drawable entity bound by index to a slot view from Globals.assets.slotViews. bind must
 * run first, since updateTransform and draw use node directly. Each frame updateTransform sets the
 * node frame. When the node reports ready, or forceUpdate was called, it advances the screen flow,
 * restores the default controller and flags, and clears visible. It then copies position and
 * facing from the Buffer into the floats that draw passes to the renderer.
 */
import javax.microedition.m3g.Transform;

/**
 * Entity instance state.
 */
public final class EntityInstance {
    private SlotView node;
    private int index;
    public Buffer position;
    private int idleFrame;
    public int scale;
    private float posX;
    private float posY;
    private float posZ;
    private float angle;
    private boolean forced;
    private int frame;
    public boolean visible;

    public EntityInstance() {
        new Transform();
        forced = false;
        frame = 1;
        visible = false;
        index = -1;
        scale = 1;
        position = new Buffer();
        idleFrame = 1;
    }

    /**
     * Releases resources.
     */
    public final void release() {
        // Safe to call twice, since node is cleared after release.
        if (node != null) {
            node.release();
            node = null;
        }
    }

    public final void bind(int index) {
        node = Globals.assets.slotViews[index];
        this.index = index;
    }

    /**
     * Applies scene transformation.
     */
    public final void updateTransform() {
        node.setFrame(frame);
        if (needsUpdate()) {
            Globals.gameFlow.flowScreen.nextScreen(true);
            // If the events report a terminal state, the flow is also reset before control returns
            // to the default controller.
            Globals.events.screens.current = null;
            if (Globals.events.isTerminalState())
                Globals.gameFlow.resetFlow();

            Globals.events.useDefaultController();
            Globals.events.setTertiaryFlags(4);
            Globals.assets.backgroundImage.configure(false, false);
            visible = false;
            forced = false;
        }

        Point2 location = new Point2(position.pos);
        Point2 direction = new Point2(position.dir);

        posX = location.x;
        posY = location.y;
        posZ = location.z;
        // The facing is in 512 units per 90 degrees, so direction.y of 512 becomes 90.0 degrees.
        angle = direction.y * (90.0f / 512.0f);
    }

    public final void draw() {
        node.renderer.draw(Globals.loader.background, node.getRenderSlot(), posX,
                posY, posZ, 0, angle, 0, 1, false);
    }

    /**
     * Any pending forceUpdate is dropped, the frame plays, and the node is returned to the idle
     * frame, which is 1.
     */
    public final void playFrame(int frame, boolean off) {
        forced = false;
        if (node != null)
            node.playFrame(frame, off);

        applyIdleFrame();
    }

    private void applyIdleFrame() {
        if (node != null)
            node.setFrame(idleFrame);
    }

    /**
     * Reports false when no node is bound, whatever forced holds.
     */
    private boolean needsUpdate() {
        if (node != null) {
            if (node.ready || forced)
                return true;
        } else
            return false;
        return false;
    }

    public final void forceUpdate() {
        forced = true;
    }
}
