/*
 * Drives one focused widget from the frame loop. update polls 18 key codes between beginInput and
 * endInput, sending presses to canDo and releases to dispatchEvent, then calls the widget's own
 * update. paint draws the widget only when a repaint is needed. Normal, active and default styles
 * inherit from one base style and become the parents of a top-level widget's styles in setFocus.
 * Input, setFocus and setLayout set the dirty flag, which paint clears.
 */
import javax.microedition.lcdui.Graphics;

// UI renderer: forwards key input to the focused widget and paints it
public final class UiRenderer extends Drawable {
    public Widget focusedWidget;
    public Graphics graphics;
    public Style baseStyle = new Style();
    public Style normalStyle;
    public Style activeStyle;
    public Style defaultStyle;
    public boolean dirty;
    /**
     * Set while a screen draws its own full-screen back image.
     */
    public boolean backImage;
    public int layout;

    public UiRenderer(Graphics graphics) {
        this.dirty = false;
        this.graphics = graphics;
        this.normalStyle = new Style();
        this.activeStyle = new Style();
        this.defaultStyle = new Style();
        this.baseStyle.setAlign(0);
        this.baseStyle.setBorderWidth(1);
        this.baseStyle.setFillColor(0);
        this.normalStyle.parent = this.baseStyle;
        this.normalStyle.setBorderWidth(1);
        this.normalStyle.setTextColor(16777215);
        this.activeStyle.parent = this.baseStyle;
        this.activeStyle.setTextColor(64735);
        this.activeStyle.setFillColor(0);
        this.defaultStyle.parent = this.baseStyle;
        this.defaultStyle.setTextColor(61440);
        this.baseStyle.setFlags(0);
    }

    public final void update() {
        if (this.focusedWidget == null) return;
        super.beginInput();
        // The loop rechecks focusedWidget on each pass, so a handler that clears focus stops input
        // for the remaining keys and skips the widget update.
        for (int i = 0; i < 18 && this.focusedWidget != null; i++) {
            if (isKeyPressed(i)) {
                this.dirty = true;
                this.focusedWidget.canDo(i);
            }
            if (isKeyReleased(i)) {
                this.dirty = true;
                this.focusedWidget.dispatchEvent(i);
            }
        }
        if (this.focusedWidget != null) {
            this.focusedWidget.update();
        }
        super.endInput();
    }

    public final void paint() {
        // A repaint happens in several cases: the game asked for one, input or focus changed, the
        // top game flow screen is in mode 0, a loader exists while a scene is rendering, or the
        // widget is still animating. dirty is cleared either way.
        boolean z = GameScreen2.repaintPending || this.dirty;
        if (!GameScreen2.gameFlow.isStackEmpty()) {
            if (GameScreen2.gameFlow.peekTop().mode == 0) {
                z = true;
            }
        }
        if (GameScreen2.loader != null) {
            if (SceneView.rendering) {
                z = true;
            }
        }
        if (this.focusedWidget != null && (z || this.focusedWidget.isAnimating())) {
            this.focusedWidget.paint(this.graphics);
        }
        this.dirty = false;
    }

    public final void setFocus(Widget widget) {
        this.dirty = true;
        this.focusedWidget = widget;
        if (widget != null) {
            // Only a top-level widget is linked to the renderer's styles; widgets with a parent
            // keep their style parents as they are.
            if (widget.parent == null) {
                widget.normalStyle.parent = this.normalStyle;
                widget.activeStyle.parent = this.activeStyle;
                widget.defaultStyle.parent = this.defaultStyle;
            }
        }
    }

    /**
     * The HUD layout the state shows over the game.
     */
    public final void setLayout(int layout) {
        this.layout = layout;
        this.dirty = true;
    }

    /**
     * Unlike setFocus, this does not set dirty.
     */
    public final void clearFocus() {
        this.focusedWidget = null;
    }
}
