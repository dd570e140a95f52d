import javax.microedition.lcdui.Graphics;

/**
 * Static helpers on int[6] rectangles {x1, y1, x2, y2, width, height}. Every helper that sets the
 * corners also refreshes the width and height, which the widgets read from [4] and [5].
 */
public final class Rect {
    public static int[] create(int x1, int y1, int x2, int y2) {
        int[] rect = new int[6];
        set(rect, x1, y1, x2, y2);
        return rect;
    }

    public static void set(int[] rect, int x1, int y1, int x2, int y2) {
        rect[0] = x1;
        rect[1] = y1;
        rect[2] = x2;
        rect[3] = y2;
        rect[4] = x2 - x1;
        rect[5] = y2 - y1;
    }

    public static int[] copy(int[] rect) {
        return create(rect[0], rect[1], rect[2], rect[3]);
    }

    public static void assign(int[] dest, int[] src) {
        set(dest, src[0], src[1], src[2], src[3]);
    }

    /**
     * A moved copy; the source is left as it was.
     */
    public static int[] offset(int[] rect, int dx, int dy) {
        return create(rect[0] + dx, rect[1] + dy, rect[2] + dx, rect[3] + dy);
    }

    /**
     * Row index of count equal-height rows cut from rect.
     */
    public static int[] slice(int[] rect, int index, int count) {
        int top = rect[1] + rect[5] * index / count;
        return create(rect[0], top, rect[2], top + rect[5] / count);
    }

    /**
     * The overlap of a and b; when they do not meet, the result has no width or height.
     */
    public static int[] intersect(int[] a, int[] b) {
        int x1 = Math.max(a[0], b[0]);
        int y1 = Math.max(a[1], b[1]);
        return create(x1, y1, Math.max(x1, Math.min(a[2], b[2])), Math.max(y1, Math.min(a[3], b[3])));
    }

    public static int[] inset(int[] rect, int dx, int dy) {
        return create(rect[0] + dx, rect[1] + dy, rect[2] - dx, rect[3] - dy);
    }

    /**
     * Grows rect in place until it also covers the box x1, y1, x2, y2.
     */
    public static void include(int[] rect, int x1, int y1, int x2, int y2) {
        set(rect, Math.min(rect[0], x1), Math.min(rect[1], y1), Math.max(rect[2], x2), Math.max(rect[3], y2));
    }

    /**
     * Orders the corners and recomputes the size after the corners were written directly.
     */
    public static void normalize(int[] rect) {
        set(rect, Math.min(rect[0], rect[2]), Math.min(rect[1], rect[3]), Math.max(rect[0], rect[2]), Math.max(rect[1], rect[3]));
    }

    /**
     * Clears the rectangle to black on the frame's graphics.
     */
    public static void fill(int[] rect) {
        fillRect(GameScreen2.graphics, 0, rect[0], rect[1], rect[4], rect[5]);
    }

    public static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
}
