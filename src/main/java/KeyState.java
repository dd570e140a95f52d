/**
 * Collects key events in a 32-slot ring buffer and turns them into per-frame bitmasks. enqueue
 * packs a nonzero key mask below 0x800000 with its action shifted to bit 30; a full buffer calls
 * reset, dropping queued events and both masks. flush drains the queue in order: action 1 turns a
 * one-bit mask on, and other actions turn it off. It then keeps the previous mask in pressed and
 * applies the changes to current. The queries compare current with pressed, so a key counts as
 * just pressed for one flush. isHeld also reports a held key once gameFlow's timestamp is more
 * than 300 behind the last frame time.
 */
public final class KeyState {

    private static int pressed;
    private static int current;
    private static byte head;
    private static byte tail;
    private static int[] queue;
    private static boolean pendingRelease;

    public final boolean isHeld(int keys) {
        ScreenStack screenStack = GameScreen2.gameFlow;
        if (isJustPressed(keys) || (isPressed(keys) && screenStack.timeStamp + 300L < GameScreen2.lastFrameTime)) {
            return true;
        }
        return false;
    }

    public static boolean isPressed(int keys) {
        if ((current & keys) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isJustPressed(int keys) {
        if (((current & ~pressed) & keys) != 0) {
            return true;
        }
        return false;
    }

    private static boolean hasChanges() {
        if (current != pressed) {
            return true;
        }
        return false;
    }

    public static boolean anyNewPresses() {
        if (((current & ~pressed)) != 0) {
            return true;
        }
        return false;
    }

    public final boolean enqueue(int keyCode, int action) {
        if ((tail + 1 & 31) == head) {
            reset();
            return false;
        }
        if (keyCode != 0 && keyCode < 0x800000) {
            queue[tail] = keyCode | (action << 30);
            tail = (byte) (1 + tail & 31);
            return true;
        }
        return false;
    }

    public final void flush() {
        int toggled = 0;
        int keyCode = 0;
        while (head != tail) {
            int action = queue[head] >> 30;
            int mask = queue[head] & 1073741823;
            if (action == 1) {
                keyCode = 1;
            }
            if (action == 1) {
                if (((current ^ toggled) & mask) != mask) {
                    toggled ^= mask;
                }
                head = (byte) (1 + head & 31);
                continue;
            }
            if (((current ^ toggled) & mask) != 0) {
                toggled ^= mask;
            }
            head = (byte) (1 + head & 31);
        }
        pressed = current;
        current ^= toggled;
        if (pendingRelease && hasChanges() && keyCode != 0) {
            pendingRelease = false;
        }
    }

    public static void reset() {
        head = tail;
        current = 0;
        pressed = 0;
    }

    static {
        queue = new int[32];
    }
}
