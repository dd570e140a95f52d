/**
 * Turns the key state into the widget actions 0 to 17 once per frame. beginInput samples the held
 * keys, isKeyPressed and isKeyReleased compare that sample with the previous frame's, and endInput
 * keeps the sample for the next frame.
 */
public abstract class Drawable {
    /**
     * Key masks per action: up, down, left, right, fire, right and left soft keys, the digits 0 to
     * 9, then star or pound.
     */
    private static final int[] ACTION_KEYS = {131072, 1048576, 262144, 524288, 2097152, 32768, 16384,
            1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 3072};
    private boolean[] held = new boolean[18];
    private boolean[] wasHeld = new boolean[18];

    public void beginInput() {
        for (int i = 0; i < 18; i++) {
            held[i] = KeyState.isPressed(ACTION_KEYS[i]);
        }
    }

    public void endInput() {
        for (int i = 0; i < 18; i++) {
            wasHeld[i] = held[i];
        }
    }

    public boolean isKeyPressed(int action) {
        return held[action] && !wasHeld[action];
    }

    public boolean isKeyReleased(int action) {
        return !held[action] && wasHeld[action];
    }
}
