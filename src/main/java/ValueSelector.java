/*
 * Lets the user pick a number with two keys, stepping by the panel's step and clamping to its min
 * and max. It draws the number as a label over the panel's backdrop. A stored -1 means nothing is
 * picked yet, and getValue then returns the panel's default.
 */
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
    topPanel.invalidate();
  }

  private void updateLabel() {
    int v = getValue();
    // Builds tens then units: 45 gives "45º", 7 gives "07º" and 123 gives "123º".
    this.label = String.valueOf(new StringBuffer().append(v / 10).append("").append(v % 10)) + "\u00ba";
  }

  @Override
  public final void handleEvent(KeyState keyState) {
    int delta = 0;
    // Key 8 raises and key 2 lowers; if both are held, only key 8 counts.
    if (keyState.isHeld(8)) {
      delta += topPanel.step;
    } else if (keyState.isHeld(2)) {
      delta -= topPanel.step;
    }
    if (delta != 0) {
      int prev = this.getValue();
      this.selected = prev + delta;
      // With max 90, value 85 and step 10, the sum 95 is cut back to 90; the label is rebuilt only
      // when the value really changed.
      if (this.selected > topPanel.max) {
        this.selected = topPanel.max;
      } else if (this.selected < topPanel.min) {
        this.selected = topPanel.min;
      }
      if (prev != this.selected) {
        this.updateLabel();
      }
    }
  }

  @Override
  public final void paintPanels(Graphics graphics) {
    if (topPanel.backgroundId >= 0) {
      ResourceArchive.draw(graphics, ResourceArchive.getImage(topPanel.background), topPanel.backgroundX, topPanel.backgroundY, topPanel.backgroundWidth, topPanel.backgroundHeight);
    }
    super.paintPanels(graphics);
    int x = topPanel.x + topPanel.labelOffsetX;
    int y = topPanel.y + topPanel.labelOffsetY;
    this.listView.charSpacing = 0;
    this.listView.drawTextAt(x, y, this.label);
  }

  public final int getValue() {
    if (this.selected == -1) {
      return topPanel.defaultValue;
    }
    return this.selected;
  }
}
