/**
 * Draws a dotted trail for the main sprite into a Graphics object, with all positions and lengths
 * in 16.16 fixed point. draw() measures where the sprite ends up after a timed step (measureStep),
 * draws dots up to it, moves the sprite by that time (applyStep), then extends the trail along its
 * new horizontal heading and along its first attachment's heading (drawLayer). savedX and savedY
 * record the Graphics dot count at stage boundaries, and drawOverlay fades from savedX.
 * resetSprites then restores both sprites.
 */
public final class SpriteDrawer {

    public boolean enabled;

    private Sprite sprite;
    private int savedX;
    private int savedY;
    private int backColor;
    private int borderColor;

    public SpriteDrawer() {
        reset();
    }

    public static void flush(Graphics g) {
        g.clear();
    }

    /**
     * Both colours become white and the cached attachment sprite is dropped, so drawLayer skips
     * until draw() sets it again.
     */
    public final void reset() {
        savedX = 0;
        savedY = 0;
        sprite = null;
        backColor = Color.rgb(255, 255, 255);
        borderColor = Color.rgb(255, 255, 255);
    }

    /**
     * The sprite is tracked, set non-looping at scale 1.0 (65536), and timed over 40 units; out
     * takes x and z from its shifted position but keeps origin's y, so the trail stays flat.
     */
    private static long measureStep(Point origin, Point out, Sprite spr) {
        Timer timer = Game.timer;
        long scale = 65536L;
        Game.session.track(spr.body, true);
        spr.setLooping(false);
        spr.setScale(scale);
        long time = timer.measure(spr, 40);
        Point size = spr.transform().position().shifted(131072L);
        out.x = size.x;
        out.z = size.z;
        out.y = origin.y;
        spr.sync();
        return time;
    }

    /**
     * Runs the measured time with the sprite frozen, copies the measured end into pos at ref's
     * height, then overwrites delta with the sprite's heading flattened to the horizontal plane.
     */
    private static int applyStep(Sprite spr, Point pos, Point delta, Point ref, long time) {
        spr.setFrozen(true);
        spr.advance(time, false, 0);
        spr.setFrozen(false);
        pos.set(delta);
        pos.y = ref.y;
        spr.sync();
        spr.applyMotion();
        spr.applyFrame();
        delta.set(spr.transform().direction());
        delta.y = 0L;
        delta.normalize();
        return 1;
    }

    /**
     * The order matters: measureStep fills end before the first drawSteps, and applyStep turns end
     * into a direction before it is used to build tail.
     */
    public final void draw(Graphics g) {
        if (!Game.state.trailEnabled()) {
            return;
        }

        g.clear();

        Renderer renderer = Game.renderer;
        Point origin = Game.world.player.position;

        Sprite spr = renderer.mainSprite();
        Point start;
        (start = new Point(spr.parent().anchor.location)).y = origin.y;

        Point end = new Point();
        Point mid;
        (mid = new Point(spr.parent().anchor.location)).y = origin.y;

        long stepTime = measureStep(origin, end, spr);
        drawSteps(g, mid, end, 1310720L, backColor, 262144L);

        // Dots drawn after this index belong to the extension; drawOverlay fades from here.
        this.savedX = g.count;

        sprite = null;
        sprite = spr.attachment(0).sprite;

        applyStep(spr, mid, end, origin, stepTime);

        // 14155776 is 216.0, the same length drawLayer computes from its arguments, so both
        // extensions match.
        Point tail = Point.sum(mid, Point.scaled(end, 14155776L));
        drawSteps(g, mid, tail, 1310720L, backColor, 262144L);

        drawLayer(g, origin, sprite, mid, tail, 1310720L, 262144L, 196608L, 196608L);
        resetSprites(spr, sprite);
        drawOverlay(g);
    }

    /**
     * The length is (sizeA+sizeB)·(factorA·factorB): with 20.0, 4.0, 3.0 and 3.0 this is 24.0·9.0
     * = 216.0. A null sprite draws nothing.
     */
    private int drawLayer(Graphics g, Point origin, Sprite spr, Point offset, Point work, long sizeA, long sizeB, long factorA, long factorB) {
        if (spr != null) {
            Point pos;
            (pos = spr.transform().position().shifted(131072L)).y = origin.y;

            spr.sync();
            work.set(spr.transform().direction());
            work.y = 0L;
            work.normalize();

            Point end = Point.sum(pos, Point.scaled(work, (sizeA + sizeB) * (factorA * factorB >> 16) >> 16));
            savedY = g.count;
            drawSteps(g, pos, end, sizeA, spr.color, sizeB);
        }
        return 1;
    }

    private int drawOverlay(Graphics g) {
        if (g.count != 0) {
            // A fade is requested only when some dot was added.
            g.fadeFrom(savedX, 40);
        }
        Game.renderer.foreground().effects.flush();
        return 1;
    }

    private static int resetSprites(Sprite spr, Sprite other) {
        Game.renderer.resetEffects();
        spr.resetState();
        spr.attachment(0).reset();
        spr.primaryLayer.reset();
        spr.secondaryLayer.reset();
        spr.rebuild();

        if (other != null) {
            other.resetState();
            other.attachment(0).reset();
            other.primaryLayer.reset();
            other.secondaryLayer.reset();
            other.rebuild();
        }
        return 1;
    }

    // positions and lengths are 16.16 fixed point
    private static void drawSteps(Graphics g, Point from, Point to, long scale, int color, long length) {
        Point dir;
        long span;
        // Dot spacing is scale·length: with 20.0 and 4.0 that is 80.0, so a span of 160.0 gives
        // count 2 and dots at steps 0, 1 and 2, each with a size of 20.
        int count = (int) (((span = (dir = Point.difference(to, from)).length()) << 16) / (scale * length >> 16) >> 16);
        dir.normalize();

        for (int step = 0; step <= count; step++) {
            g.addDot(Point.sum(from, dir.scale(scale).scale((long) (step << 16)).scale(length)).toScreen(), (int) (scale >> 16), true);
        }
    }
}
