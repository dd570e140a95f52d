/**
 * Lays out a detail page for the current variant: a box with the variant's image and a four-line
 * info text beside it, and below that a scrolling text list sized to whole lines. The variant
 * comes from the config and offsets text ids 0x1e01 and 0xb00 as well as the image. canScroll and
 * canFocus page focusedField down and up by one visible height.
 */
public final class OptionsScreen extends BaseScreen {

	public int variant = -1;
	public Widget focusedField;

	public OptionsScreen(Display2 host) {
		super(host, 0);
		setTitleResource(0x1bd);
		buildLayout();
	}

	private void buildLayout() {
		int[] bounds;

		initialCapacity = 20;
		setBounds(Rect.create(0, 0, screenWidth, screenHeight));
		autoSize = false;
		ScreenFactory.applyTheme((Widget) this);

		enabledFlag = true;

		getHost().setTitleVisible(true);
		getHost().setBackText(0x1bd);
		getHost().setBackVisible(true);

		backgroundState.setBorderWidth(0);
		backgroundState.setAlign(2);

		fixedWidth = Display3.getWidth();
		title = GameScreen2.getText(0xb04);

		// variant also picks the player image and offsets both text ids below.
		variant = GameScreen2.config.centerLayout();

		int y = screenHeight >> 4;
		int h = screenHeight >> 5;
		// Example with screenHeight 320: y = 20, h = 10, p = 35, then h becomes 285, the height
		// left under the header.
		int p = y + h + (screenHeight >> 6);
		h = screenHeight - p;

		// fh is the height of one text line at full screen width.
		int fh = backgroundState.getPalette().measureHeight("A", false, screenWidth);

		int imageId = GameScreen2.gameFlow.player.getImageId(variant);
		// The +1 leaves a pixel gap after the image.
		int imgx = ResourceArchive.getImage(imageId).getWidth() + 1;
		int imgy = ResourceArchive.getImage(imageId).getHeight() + 1;

		int ox1 = screenHeight >> 5;
		
		// The box is as tall as the image or four text lines, whichever is larger.
		if (imgy > fh * 4) {
			bounds = Rect.create(ox1, p, screenWidth - ox1, p + imgy);
		} else {
			bounds = Rect.create(ox1, p, screenWidth - ox1, p + fh * 4);
		}

		Widget w1 = new Widget("", this, bounds);
		w1.activeStyle.setAlign(0);
		w1.setPressed(false);

		Widget w2 = new Widget("", this, bounds);
		w2.backgroundState.loadImage(imageId);
		w2.setPressed(false);
		w2.activeStyle.setAlign(0);

		// dx1 is half of what bounds[5] exceeds four lines by, clamped at 0, and serves as the
		// info text's top offset inside w1.
		int dx1 = bounds[5] - (fh * 4);
		dx1 = dx1 >> 1;
		
		if (dx1 < 0) {
			dx1 = 0;
		}

		// The info text starts one and a half margins right of the image and ends one margin
		// before the right edge.
		int[] infoBounds = Rect.create(ox1 + (ox1 >> 1) + imgx, fh * 0 + dx1, screenWidth - ox1, fh * 4 + dx1);

		Widget wImgInfo = new Widget("", w1, infoBounds);
		wImgInfo.autoSize = false;
		wImgInfo.backgroundState.setFillMode(0);
		wImgInfo.backgroundState.setBorderWidth(0);
		wImgInfo.backgroundState.setTextColor(0xffff);
		wImgInfo.backgroundState.setShadowColor(0xf000);
		wImgInfo.backgroundState.setAlign(0);
		// textStyle is the wrap width passed to measureHeight, as canScroll shows, so here it is
		// the width of the info column.
		wImgInfo.textStyle = screenWidth - (ox1 * 3 + imgx);
		wImgInfo.setScrollOptions(false, false);
		String text = GameScreen2.getText(0x1e01 + variant);
		wImgInfo.setText(text, true);
		wImgInfo.setPressed(false);

		Widget wOptList = new Widget("", this, null);
		text = GameScreen2.getText(0xb00 + variant);

		wOptList.setText(text, true);

		// the list height is rounded down to whole text lines
		int cy = bounds[3] + (screenHeight >> 4);
		// Example: with h = 285, cy = 120 and fh = 12, (285 - 120) / 12 = 13.75 truncates to 13
		// lines, so the list is 156 pixels tall.
		bounds = Rect.create(ox1, cy, screenWidth - ox1, cy + (int) ((float) (h - cy) / fh) * fh);
		wOptList.textStyle = bounds[2] - bounds[0];
		wOptList.setBounds(bounds);

		wOptList.fixedWidth = bounds[2] - bounds[0];
		wOptList.fixedHeight = bounds[5];
		wOptList.backgroundState.setScrollMode(1);
		wOptList.activeStyle.setAlign(0);

		wOptList.setText(text, true);
		wOptList.setScrollOptions(true, true);
		wOptList.autoSize = false;
		wOptList.setPressed(false);

		// The list is the field that canScroll and canFocus page through.
		focusedField = wOptList;
		setFooterFromId(12288);
		setTitleText("");
	}

	/**
	 * Empty override, so the base class update is not run from this call.
	 */
	public final void update() { }

	public final boolean canScroll() {
		if (focusedField == null) {
			return false;
		}

		int sy = focusedField.scrollY;
		// Pages down only while text remains below the view: with view height 156 and text 400
		// high, scrollY goes 0, 156, 312 and stops there, since 312 + 156 is not below 400.
		if (sy + ((Widget) focusedField).bounds[5] < focusedField.backgroundState.getPalette().measureHeight(((Widget) focusedField).text, true, focusedField.textStyle)) {
			focusedField.setScrollPosition(0, sy + ((Widget) focusedField).bounds[5]);
		}

		// Reports handled whenever a field exists, even on the last page.
		return true;
	}

	public final boolean canFocus() {
		if (focusedField == null) {
			return false;
		}

		int sy = focusedField.scrollY;
		// Pages back up by one view height; from 312 it goes to 156, then 0.
		if (sy > 0) {
			focusedField.setScrollPosition(0, sy - ((Widget) focusedField).bounds[5]);
		}

		return true;
	}

	public final boolean onConfirm() {
		// The game is told the screen is closing before the base confirm runs.
		GameScreen2.onScreenClosed();
		return super.onConfirm();
	}
}
