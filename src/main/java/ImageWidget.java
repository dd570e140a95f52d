import javax.microedition.lcdui.Image;

/**
 * A widget that shows one of two image frames; setFrame(a, b) loads the pair and setFrame(i)
 * switches the shown one.
 */
public final class ImageWidget extends Widget {
    private int[] frames = new int[2];

    public ImageWidget(String text, Widget parent, int[] bounds) {
        super(text, parent, bounds);
    }

    public final void setFrame(int first, int second) {
        frames[0] = first;
        frames[1] = second;
        setFrame(0);
    }

    public final void setFrame(int frame) {
        backgroundState.loadImage(frames[frame]);
    }

    public final Image getImage() {
        return backgroundState.getImage();
    }
}
