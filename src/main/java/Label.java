import javax.microedition.lcdui.Image;

/**
 * An image widget. It keeps MenuPanel's six indexed effects, so a screen can give it one slide
 * per direction and start the matching one with propagateRefresh. Its content size is its image's
 * size, and setX/setY/moveX/moveY move it without changing that size.
 */
public class Label extends MenuPanel {
    public Label(Widget parent, int imageId) {
        this(parent, imageId, 0, null);
    }

    /**
     * frame is the image's frame; a plain resource image has only frame 0.
     */
    public Label(Widget parent, int imageId, int frame, int[] bounds) {
        super("", parent, bounds);
        backgroundState.loadImage(imageId);
        if (bounds == null) {
            fitToText();
        }
    }

    public final int getWidth() {
        Image image = backgroundState.getImage();
        return image != null ? image.getWidth() : 0;
    }

    public final int getHeight() {
        Image image = backgroundState.getImage();
        return image != null ? image.getHeight() : 0;
    }

    public int getContentWidth() {
        return backgroundState.getImage() != null ? getWidth() : super.getContentWidth();
    }

    public int getContentHeight() {
        return backgroundState.getImage() != null ? getHeight() : super.getContentHeight();
    }

    public final int getTextWidth() {
        return getContentWidth();
    }

    public final void fitToText() {
        Rect.set(bounds, bounds[0], bounds[1], bounds[0] + getContentWidth(), bounds[1] + getContentHeight());
    }

    public final int getX() {
        return bounds[0];
    }

    public final int getY() {
        return bounds[1];
    }

    public final void setX(int x) {
        moveX(x - bounds[0]);
    }

    public final void setY(int y) {
        moveY(y - bounds[1]);
    }

    public final void moveX(int dx) {
        Rect.assign(bounds, Rect.offset(bounds, dx, 0));
    }

    public final void moveY(int dy) {
        Rect.assign(bounds, Rect.offset(bounds, 0, dy));
    }

    public final void setWidth(int width) {
        Rect.set(bounds, bounds[0], bounds[1], bounds[0] + width, bounds[3]);
    }
}
