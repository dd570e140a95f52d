/**
 * Game state 15, whose update advances the shared event queue by one tick unless the soft-key
 * bar's top entry has type code 11, 17 or 79. Entering it attaches the context, stores the stack
 * and clears any queued events.
 */
public final class GameScreen3 extends State {
    private int flags;

    public final int getStateId() {
        return 15;
    }

    public final void enter(Context context, int[] params, int flags, ScreenStack flags2) {
        this.attach(context);
        this.stack = flags2;
        GameScreen2.events.clearQueue();
    }

    public final boolean update(boolean skipRefresh) {
        // When the top entry has type 81, the HUD is reset to phase 0 with clipped parts hidden,
        // and pending rendering is flushed before any other step runs.
        if (GameScreen2.gameFlow.softKeyBar.peek() != null
            && GameScreen2.gameFlow.softKeyBar.peek().typeCode == 81) {
            GameScreen2.assets.hud.reset();
            GameScreen2.assets.hud.setOptions(false, true);
            GameScreen2.assets.hud.hideClipped = true;
            GameScreen2.assets.hud.phase = 0;
            SceneView.flushRender();
        }

        // Flag bit 1 flushes a busy event queue, and flag bit 2 destroys the loader.
        if ((this.flags & 1) != 0) {
            if (GameScreen2.events.isBusy()) {
                GameScreen2.events.flush();
            }
        }

        if ((this.flags & 2) != 0) {
            GameScreen2.loader.destroy();
        }

        if (GameScreen2.gameFlow.softKeyBar.peek() != null
            && GameScreen2.gameFlow.softKeyBar.peek().typeCode == 11) {
            return false;
        } else {
            if (GameScreen2.gameFlow.softKeyBar.peek() != null) {
                int subWindowType = GameScreen2.gameFlow.softKeyBar.peek().typeCode;
                if (subWindowType == 11
                    || subWindowType == 17
                    || subWindowType == 79) {
                    return false;
                }
            }

            GameScreen2.events.tick();
            return false;
        }
    }

    public final void exit() {
    }
}
