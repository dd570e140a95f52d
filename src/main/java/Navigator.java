// Runs the camera effects of the 3-D scene (Assets.effects). start() begins effect sequence id,
// which is also the view mode SceneView draws (currentMode; renderCode once flushed); update()
// steps it one frame, and a sequence that does not loop ends after LENGTH frames. heading is
// the aim direction (16.16) that track() turns while the shot is lined up.
public final class Navigator {
    public static final int LENGTH = 40;
    public Vector3 heading = new Vector3(0, 0, -1);
    public int counter;
    public int lastAction;
    public int layer;
    public int currentMode = -1;
    public int renderCode = -1;
    private boolean running;
    private boolean looping;

    // back to the first camera pose
    public static void resetCamera() {
        if (GameScreen2.assets.resourceCache != null) {
            GameScreen2.assets.resourceCache.moveToIndex(0, true);
        }
    }

    public final void start(int id, boolean loop) {
        currentMode = id;
        looping = loop;
        counter = 0;
        running = true;
    }

    public final void stop() {
        running = false;
    }

    public final void restart() {
        counter = 0;
        running = true;
    }

    public final void reset(boolean keepMode, boolean keepHeading) {
        stop();
        if (!keepMode) {
            currentMode = -1;
        }
        if (!keepHeading) {
            heading.set(0L, 0L, -65536L);
        }
    }

    public final void reset() {
        reset(false, false);
        renderCode = -1;
    }

    public final void flush() {
        renderCode = currentMode;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isOverlayMode() {
        return currentMode == 5;
    }

    public final void update() {
        if (running && ++counter >= LENGTH) {
            if (looping) {
                counter = 0;
            } else {
                running = false;
            }
        }
    }

    // turns the aim heading about the vertical axis; speed in 16.16 2048ths of a turn
    public final void track(long speed, boolean reverse) {
        heading.rotate((int) ((reverse ? -speed : speed) >> 16));
    }

    public final boolean isHintEnabled() {
        return GameScreen2.config.promptEnabled && GameScreen2.events.screens.isEmpty();
    }

    // queues the hint text as a popup with the given transition
    public final void showHint(int textId, int transition) {
        GameScreen2.events.screens.addTextScreen(0, textId, true, false, transition);
    }
}
