import javax.microedition.lcdui.Graphics;

// Base of the HUD parts a ComponentHolder keeps. A part is drawn and takes keys while shown;
// it is ready once it has been shown for a frame.
public class View {
    public boolean visible;
    public boolean ready;

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public void reset() {
        ready = false;
    }

    // forgets the part's value; the subclasses' reset() does that
    public void clear() {
        reset();
    }

    public void restore() {
        show();
    }

    public void tick() {
        if (visible) {
            ready = true;
        }
    }

    public void handleEvent(KeyState keys) {
    }

    public void paintPanels(Graphics g) {
    }
}
