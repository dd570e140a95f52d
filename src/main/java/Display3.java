/**
 * The screen size, taken once from the canvas; the widgets read it through the static getters.
 */
public final class Display3 {
    private static int width;
    private static int height;

    public Display3(int width, int height) {
        Display3.width = width;
        Display3.height = height;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
