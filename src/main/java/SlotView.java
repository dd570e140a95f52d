import javax.microedition.m3g.Group;

// One 3-D model slot (a character preview or a ball): the model, the group that holds it in the
// scene and its pose. An animation is a row of the model's frame table; bind() starts one and
// draw() renders its current frame at the pose and steps on.
public final class SlotView {
    public AnimatedModel model;
    public Group node = new Group();
    public Pose position = new Pose();
    public int scale = 1;
    public boolean active;
    public boolean animating;
    // the animation in play
    public int mode;
    private int frame;
    private boolean looping;

    // the slot starts idle on the given animation
    public final void setup(int animation) {
        active = false;
        bind(animation, true);
    }

    public final void activate(int animation) {
        active = true;
        bind(animation, true);
    }

    public final void bind(int animation, boolean looping) {
        this.mode = animation;
        this.looping = looping;
        frame = 0;
        animating = true;
    }

    public final void setState(int animation, boolean visible) {
        bind(animation, true);
        node.setRenderingEnable(visible);
    }

    public final void release() {
        animating = false;
        frame = 0;
    }

    public final void dispose() {
        release();
        model = null;
    }

    public final Group getNode() {
        return node;
    }

    public final void draw() {
        if (model == null) {
            return;
        }
        model.frame = model.getEntry(mode, frame);
        if (animating && ++frame >= model.getFrameSize(mode)) {
            if (looping) {
                frame = 0;
            } else {
                frame--;
                animating = false;
            }
        }
        Point2 at = position.origin;
        model.draw(GameScreen2.loader.world, node, at.x, at.y, at.z, 0.0F, position.rotation.y * 0.17578125F, 0.0F, scale, false);
    }
}
