import javax.microedition.lcdui.Graphics;

public class DualPanelView extends View {
	public ImageSprite p1;
	public ImageSprite p2;

	public DualPanelView() {
		p1 = new ImageSprite();
		p2 = new ImageSprite();
	}

	public void paintPanels(Graphics g) {
		g.setClip(p2.clipRect[0], p2.clipRect[1], p2.clipRect[4], p2.clipRect[5]);
		p2.paint(g);
		g.setClip(p1.clipRect[0], p1.clipRect[1], p1.clipRect[4], p1.clipRect[5]);
		p1.paint(g);
		g.setClip(0, 0, ScreenSize.getWidth(), ScreenSize.getHeight());
	}

	public void handleEvent(KeyState state) {}
}
