import javax.microedition.lcdui.Graphics;

public final class ValueSelector extends DualPanelView {
  public BitmapFont listView;
  private int selected;
  private String label;

  public ValueSelector() {
    this.selected = -1;
    this.label = "00\u00ba";
  }

  public final boolean isSelected() {
    if (this.selected != -1) {
      return true;
    }
    return false;
  }

  public final void setSelected(int s) {
    this.selected = s;
    this.updateLabel();
  }

  public final void reset() {
    this.selected = -1;
    this.updateLabel();
    layout.invalidate();
  }

  private void updateLabel() {
    int v = getValue();
    this.label = String.valueOf(new StringBuffer().append(v / 10).append("").append(v % 10)) + "\u00ba";
  }

  @Override
  public final void handleEvent(KeyState keyState) {
    int delta = 0;
    if (keyState.isHeld(8)) {
      delta += layout.step;
    } else if (keyState.isHeld(2)) {
      delta -= layout.step;
    }
    if (delta != 0) {
      int prev = this.selected;
      this.selected += delta;
      if (this.selected > layout.max) {
        this.selected = layout.max;
      } else if (this.selected < layout.min) {
        this.selected = layout.min;
      }
      if (prev != this.selected) {
        this.updateLabel();
      }
    }
  }

  @Override
  public final void paintPanels(Graphics graphics) {
    if (layout.backgroundId >= 0) {
      Painter.fill(graphics, Painter.lookup(layout.background), layout.backgroundX, layout.backgroundY, layout.backgroundWidth, layout.backgroundHeight);
    }
    super.paintPanels(graphics);
    int x = layout.x + layout.labelOffsetX;
    int y = layout.y + layout.labelOffsetY;
    this.listView.charSpacing = 0;
    this.listView.drawTextAt(x, y, this.label);
  }

  public final int getValue() {
    if (this.selected == -1) {
      return layout.defaultValue;
    }
    return this.selected;
  }
}
