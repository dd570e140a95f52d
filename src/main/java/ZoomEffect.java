/*
 * Animates the reveal of the top panel. handleEvent steps a phase machine once per call and
 * converts scale into how many rows of the panel image show, counted from its bottom edge.
 * paintPanels draws a background image, the bottom panel, and then the top panel clipped to those
 * rows. clearArea zeroes the visible height and all animation state, so phase 0 then grows scale
 * from zero.
 */
import javax.microedition.lcdui.Graphics;

public final class ZoomEffect extends DualPanelView {
   public int phase = 0;
   // 16.16 fixed point; 65536 means fully open
   public long scale;
   private int bounceCount;
   private int offset;

   public boolean isFullyOpen() {
      return this.scale == 65536L ? true : false;
   }

   public boolean isCollapsed() {
      return this.phase == 4 ? true : false;
   }

   public void clearArea() {
      ImageSprite panel = this.topPanel;
      Rect.set(
         panel.clipRect,
         panel.position.x,
         panel.position.y + panel.image.getHeight(),
         panel.position.x + panel.image.getWidth(),
         panel.position.y + panel.image.getHeight()
      );
      this.scale = 0L;
      this.phase = 0;
      this.bounceCount = 0;
      this.offset = 0;
   }

   public void handleEvent(KeyState event) {
      // Growth speeds up as scale rises: step = scale*2621/65536 + 2621, which is 2621 at scale 0
      // and 3931 at 32768.
      long step = (this.scale * 2621L >> 16) + 2621L;
      switch(this.phase) {
      case 0:
         this.scale += step;
         if (this.scale >= 65536L) {
            this.scale = 65536L;
            this.phase = 1;
         }
         break;
      case 1:
         this.scale -= step;
         // With this floor, scale swings between 3000 and 65536 while phases 0 and 1 alternate.
         if (this.scale <= 3000L) {
            this.scale = 3000L;
            this.phase = 0;
         }
         break;
      case 2:
         this.offset += 8;
         if (this.offset > 15) {
            ++this.bounceCount;
            this.offset = 15;
            this.phase = 3;
         }
         break;
      case 3:
         this.offset -= 8;
         if (this.offset < 0) {
            this.offset = 0;
            this.phase = 2;
         }
         break;
      case 4:
         long target = 2621L;

         // Replays five growth steps from zero (2621, 5346, 8180, 11128, 14194); a scale exactly
         // on 14194 jumps to 14500.
         for(int i = 0; i < 4; ++i) {
            target += (target * 2621L >> 16) + 2621L;
         }

         if (this.scale == target) {
            this.scale = 14500L;
         }
         break;
      default:
         break;
      }

      // Checked on every call, so after two bounces the phase is forced to 4 each time.
      if (this.bounceCount == 2) {
         this.phase = 4;
      }

      // reveal the top panel from its bottom edge in proportion to scale
      long top = (long)(this.topPanel.image.getHeight() << 16);
      // With a 40 px image and scale 32768, 20 rows show, and the clip starts 20 px below the
      // image top.
      this.topPanel.clipRect[5] = (int)(top * this.scale >> 16 >> 16);
      this.topPanel.clipRect[1] = this.topPanel.position.y + (int)(top >> 16) - this.topPanel.clipRect[5];
   }

   public void paintPanels(Graphics g) {
      int screenHeight = Display3.getHeight();
      // The sum is about seven thirty-seconds of the screen height: 40 + 20 + 10 = 70 on a 320 px
      // screen.
      int panelY = (screenHeight >> 3) + (screenHeight >> 4) + (screenHeight >> 5);
      ResourceArchive.draw(g, ResourceArchive.getImage(0), 7, panelY + 3, 5, 100);
      super.bottomPanel.paint(g);
      int[] clipRect = this.topPanel.clipRect;
      // setClip takes x, y, width and height, so entries 4 and 5 serve as width and height.
      g.setClip(clipRect[0], clipRect[1], clipRect[4], clipRect[5]);
      this.topPanel.paint(g);
      // Restores the full-screen clip so later drawing is not cut off.
      g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
   }
}
