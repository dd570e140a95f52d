import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite {
  public Image image;
  public Command position = new Command();
  public int[] clipRect;

  public ImageSprite() {
  }

  {
    this.clipRect = new int[6];
  }

  public final void setPosition(int x, int y) {
    this.position.x = (short) x;
    this.position.y = (short) y;
  }

  public final void updateBounds() {
    Bounds.include(this.clipRect,
            this.position.x,
            this.position.y,
            this.position.x + this.image.getWidth(),
            this.position.y + this.image.getHeight());
    Bounds.include(this.clipRect,
            this.position.x,
            this.position.y,
            this.position.x + this.image.getWidth(),
            this.position.y + this.image.getHeight());
  }

  public final void paint(Graphics g) {
    if (this.image == null) {
      return;
    }
    g.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[4], this.clipRect[5]);
    g.setColor(0);
    g.fillRect(this.clipRect[0], this.clipRect[1], this.clipRect[4], this.clipRect[5]);
    g.drawImage(this.image, this.position.x, this.position.y, 20);
    g.setClip(0, 0, ScreenSize.width(), ScreenSize.height());
  }
}
