import javax.microedition.lcdui.Graphics;

/**
 * One level's 3-D model in a LevelSelectScreen row: paints the SceneRenderer model of its slot
 * with the transparency alpha (0 opaque, 255 unseen). The screen fades it through the style's
 * opacity (slot effects as in MenuPanel), which update copies into alpha once the effects have
 * stepped.
 */
public final class RowSelector extends MenuPanel {
	public int alpha;
	private final SceneRenderer renderer;
	private final int slot;

	public RowSelector(final Widget parent, final SceneRenderer renderer, final int slot) {
		super("", parent, null);
		this.renderer = renderer;
		this.slot = slot;
	}

	public final void update() {
		super.update();
		this.alpha = this.backgroundState.getOpacity();
	}

	public final void paint(final Graphics graphics) {
		if (this.active) {
			this.renderer.render(graphics, this.slot, this.alpha);
		}
	}
}
