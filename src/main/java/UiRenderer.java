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

    public UiRenderer(Graphics graphics) {
        this.dirty = false;
        this.graphics = graphics;
        this.normalStyle = new Style();
        this.activeStyle = new Style();
        this.defaultStyle = new Style();
        this.baseStyle.setAlign(0);
        this.baseStyle.setBorder(1);
        this.baseStyle.setBackground(0);
        this.normalStyle.parent = this.baseStyle;
        this.normalStyle.setBorder(1);
        this.normalStyle.setColor(16777215);
        this.activeStyle.parent = this.baseStyle;
        this.activeStyle.setColor(64735);
        this.activeStyle.setBackground(0);
        this.defaultStyle.parent = this.baseStyle;
        this.defaultStyle.setColor(61440);
        this.baseStyle.setFlags(0);
    }

    public final void update() {
        if (this.focusedWidget == null) return;
        super.beginInput();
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
        boolean z = Globals.repaintPending || this.dirty;
        if (!Globals.gameFlow.isStackEmpty()) {
            if (Globals.gameFlow.peekTop().mode == 0) {
                z = true;
            }
        }
        if (Globals.loader != null) {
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
            if (widget.parent == null) {
                widget.normalStyle.parent = this.normalStyle;
                widget.activeStyle.parent = this.activeStyle;
                widget.defaultStyle.parent = this.defaultStyle;
            }
        }
    }

    public final void clearFocus() {
        this.focusedWidget = null;
    }
}
