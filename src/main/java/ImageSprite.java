/*
 * Draws one image at a short-typed position, repainting only a rectangle kept in clipRect, and
 * also carries layout numbers that panel code reads. invalidate collapses the rectangle to the
 * image's corner and updateBounds grows it to cover the image. Calling them in that order before
 * paint clears and redraws just the image's area.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite {
  public Image image;
  public Point2 position = new Point2();
  public int[] clipRect;
  // the panel layout the HUD parts read: key steps and offset limits (CrosshairOverlay), the
  // value range and its label (ValueSelector), the backdrop and where the mark is anchored
  public int x;
  public int y;
  public int stepX;
  public int stepY;
  public int maxOffsetX;
  public int maxOffsetY;
  public int min;
  public int max;
  public int step;
  public int defaultValue;
  public int labelOffsetX;
  public int labelOffsetY;
  public int backgroundMode = -1;
  public int backgroundId = -1;
  public int background;
  public int backgroundX;
  public int backgroundY;
  public int backgroundWidth;
  public int backgroundHeight;
  public int originX;
  public int originY;
  public int scrollX;
  public int scrollY;
  public int anchorX;
  public int anchorY;

  public ImageSprite() {
  }

  {
    this.clipRect = new int[6];
  }

  public final void setPosition(int x, int y) {
    // Casting to short keeps only the low 16 bits, so coordinates outside -32768..32767 wrap
    // around.
    this.position.x = (short) x;
    this.position.y = (short) y;
  }

  // empties the area to repaint, leaving it at the image's corner
  public final void invalidate() {
    Rect.set(this.clipRect, this.position.x, this.position.y, this.position.x, this.position.y);
  }

  public final void updateBounds() {
    Rect.include(this.clipRect,
            this.position.x,
            this.position.y,
            this.position.x + this.image.getWidth(),
            this.position.y + this.image.getHeight());
    Rect.include(this.clipRect,
            this.position.x,
            this.position.y,
            this.position.x + this.image.getWidth(),
            this.position.y + this.image.getHeight());
  }

  public final void paint(Graphics g) {
    if (this.image == null) {
      return;
    }
    // Indices 0 and 1 give the corner and 4 and 5 the width and height; filling black first erases
    // whatever was drawn there before.
    g.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[4], this.clipRect[5]);
    g.setColor(0);
    g.fillRect(this.clipRect[0], this.clipRect[1], this.clipRect[4], this.clipRect[5]);
    // Anchor 20 is TOP | LEFT, so the image's top-left corner lands on the position.
    g.drawImage(this.image, this.position.x, this.position.y, 20);
    // Restores a full-screen clip so later drawing is not confined to this sprite.
    g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
  }
}
