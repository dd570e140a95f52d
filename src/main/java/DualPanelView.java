/*
 * Paints two image sprites, bottom first so the top one overlaps it, each clipped to its own
 * rectangle; key events are ignored.
 */
import javax.microedition.lcdui.Graphics;

public class DualPanelView extends View {
	public ImageSprite topPanel;
	public ImageSprite bottomPanel;

	public DualPanelView() {
		topPanel = new ImageSprite();
		bottomPanel = new ImageSprite();
	}

	public void paintPanels(Graphics g) {
		g.setClip(bottomPanel.clipRect[0], bottomPanel.clipRect[1], bottomPanel.clipRect[4], bottomPanel.clipRect[5]);
		bottomPanel.paint(g);
		g.setClip(topPanel.clipRect[0], topPanel.clipRect[1], topPanel.clipRect[4], topPanel.clipRect[5]);
		topPanel.paint(g);
		// Restores a full-screen clip so later painting is not cut off.
		g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
	}

	public void handleEvent(KeyState state) {}
}
