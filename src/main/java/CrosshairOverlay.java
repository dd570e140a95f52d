/*
 * Moves a key-driven offset, clamped on each axis to the top panel's plus or minus maxOffset, and
 * paints two filled markers in one color. The larger marker sits at the particle system's screen
 * position plus the offset. The smaller one starts at the top panel's origin plus scroll plus
 * anchor and is passed through translate with the offset. handleEvent samples the particle
 * position into baseX and baseY, so paintPanels draws the larger marker where that position was at
 * the last handleEvent.
 */
import javax.microedition.lcdui.Graphics;

public final class CrosshairOverlay extends DualPanelView {
    private int baseX;
    private int baseY;
    public Point2 offset = new Point2();

    public CrosshairOverlay() {
        reset();
    }

    public final void reset() {
        offset.x = 0;
        offset.y = 0;
    }

    public final void handleEvent(KeyState keys) {
        baseX = GameScreen2.assets.particles.screenXY[0];
        baseY = GameScreen2.assets.particles.screenXY[1];
        int stepX = topPanel.stepX;
        int stepY = topPanel.stepY;
        int dx = 0;
        int dy = 0;
        // Each pair of key checks is an if/else, so when both keys of a pair are held the first
        // one wins and the axis moves by a single step only.
        if (keys.isHeld(131076)) {
            dy = 0 - stepY;
        } else if (keys.isHeld(1048832)) {
            dy = 0 + stepY;
        }
        if (keys.isHeld(262160)) {
            dx = 0 - stepX;
        } else if (keys.isHeld(524352)) {
            dx = 0 + stepX;
        }
        if (dx != 0) {
            offset.x += dx;
            // Clamp example: with maxOffsetX 20, offset.x 18 and stepX 4, the sum 22 is cut back
            // to 20; moving the other way stops at -20.
            if (offset.x > topPanel.maxOffsetX) {
                offset.x = (short) topPanel.maxOffsetX;
            } else if (offset.x < -topPanel.maxOffsetX) {
                offset.x = (short) (-topPanel.maxOffsetX);
            }
        }
        if (dy != 0) {
            offset.y += dy;
            if (offset.y > topPanel.maxOffsetY) {
                offset.y = (short) topPanel.maxOffsetY;
                return;
            }
            if (offset.y < -topPanel.maxOffsetY) {
                offset.y = (short) (-topPanel.maxOffsetY);
            }
        }
    }

    public final void paintPanels(Graphics graphics) {
        if (topPanel.backgroundMode >= 0) {
            ResourceArchive.draw(graphics, ResourceArchive.getImage(topPanel.backgroundId), topPanel.backgroundX, topPanel.backgroundY,
                    topPanel.backgroundWidth, topPanel.backgroundHeight);
        }
        super.paintPanels(graphics);
        // The smaller marker is a 5x5 block with trimmed corners and the larger one 7x7, both
        // drawn line by line.
        Point2 crosshair = new Point2(topPanel.originX + topPanel.scrollX + topPanel.anchorX,
                topPanel.originY + topPanel.scrollY + topPanel.anchorY);
        // baseX and baseY stay 0 until the first handleEvent.
        Point2 aim = new Point2(baseX + offset.x, baseY + offset.y);
        crosshair.translate(offset);
        graphics.setColor(0x191970);
        graphics.drawLine(crosshair.x - 1, crosshair.y - 2, crosshair.x + 1, crosshair.y - 2);
        graphics.drawLine(crosshair.x - 2, crosshair.y - 1, crosshair.x + 2, crosshair.y - 1);
        graphics.drawLine(crosshair.x - 2, crosshair.y, crosshair.x + 2, crosshair.y);
        graphics.drawLine(crosshair.x - 2, crosshair.y + 1, crosshair.x + 2, crosshair.y + 1);
        graphics.drawLine(crosshair.x - 1, crosshair.y + 2, crosshair.x + 1, crosshair.y + 2);
        graphics.setColor(0x191970);
        graphics.drawLine(aim.x - 2, aim.y - 3, aim.x + 2, aim.y - 3);
        graphics.drawLine(aim.x - 3, aim.y - 2, aim.x + 3, aim.y - 2);
        graphics.drawLine(aim.x - 3, aim.y - 1, aim.x + 3, aim.y - 1);
        graphics.drawLine(aim.x - 3, aim.y, aim.x + 3, aim.y);
        graphics.drawLine(aim.x - 3, aim.y + 1, aim.x + 3, aim.y + 1);
        graphics.drawLine(aim.x - 3, aim.y + 2, aim.x + 3, aim.y + 2);
        graphics.drawLine(aim.x - 2, aim.y + 3, aim.x + 2, aim.y + 3);
    }
}
