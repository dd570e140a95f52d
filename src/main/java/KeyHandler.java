/**
 * The full-screen root widget that holds the renderer's key focus before any screen stack exists;
 * it keeps the key state the input comes from.
 */
public final class KeyHandler extends Widget {
    public KeyState keys;

    public KeyHandler(KeyState keys) {
        super("", null, Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        this.keys = keys;
    }
}
