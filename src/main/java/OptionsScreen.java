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

		getHost().setRepaintEnabled(true);
		getHost().setMenuResource(0x1bd);
		getHost().setMusicEnabled(true);

		backgroundState.setBorder(0);
		backgroundState.setTextAlign(2);

		fixedWidth = Display3.getWidth();
		title = GameScreen2.getText(0xb04);

		variant = GameScreen2.config.centerLayout();

		int y = screenHeight >> 4;
		int h = screenHeight >> 5;
		int p = y + h + (screenHeight >> 6);
		h = screenHeight - p;

		int fh = backgroundState.getFont().measureHeight("A", false, screenWidth);

		int imageId = GameScreen2.gameFlow.levelData.info.getImageId(variant);
		int imgx = ResourceArchive.getImage(imageId).getWidth() + 1;
		int imgy = ResourceArchive.getImage(imageId).getHeight() + 1;

		int ox1 = screenHeight >> 5;
		
		if (imgy > fh * 4) {
			bounds = Rect.create(ox1, p, screenWidth - ox1, p + imgy);
		} else {
			bounds = Rect.create(ox1, p, screenWidth - ox1, p + fh * 4);
		}

		Widget w1 = new Widget("", this, bounds);
		w1.getActiveStyle().setTextAlign(0);
		w1.setFocusable(false);

		Widget w2 = new Widget("", this, bounds);
		w2.backgroundState.setImage(imageId);
		w2.setFocusable(false);
		w2.getActiveStyle().setTextAlign(0);

		int dx1 = bounds[5] - (fh * 4);
		dx1 = dx1 >> 1;
		
		if (dx1 < 0) {
			dx1 = 0;
		}

		int[] infoBounds = Rect.create(ox1 + (ox1 >> 1) + imgx, fh * 0 + dx1, screenWidth - ox1, fh * 4 + dx1);

		Widget wImgInfo = new Widget("", w1, infoBounds);
		wImgInfo.autoSize = false;
		wImgInfo.backgroundState.setFillMode(0);
		wImgInfo.backgroundState.setBorder(0);
		wImgInfo.backgroundState.setTextColor(0xffff);
		wImgInfo.backgroundState.setShadowColor(0xf000);
		wImgInfo.backgroundState.setTextAlign(0);
		wImgInfo.textStyle = screenWidth - (ox1 * 3 + imgx);
		wImgInfo.setScrolling(false, false);
		String text = GameScreen2.getText(0x1e01 + variant);
		wImgInfo.setText(text, true);
		wImgInfo.setFocusable(false);

		Widget wOptList = new Widget("", this, null);
		text = GameScreen2.getText(0xb00 + variant);

		wOptList.setText(text, true);

		// the list height is rounded down to whole text lines
		int cy = bounds[3] + (screenHeight >> 4);
		bounds = Rect.create(ox1, cy, screenWidth - ox1, cy + (int) ((float) (h - cy) / fh) * fh);
		wOptList.textStyle = bounds[2] - bounds[0];
		wOptList.setBounds(bounds);

		wOptList.fixedWidth = bounds[2] - bounds[0];
		wOptList.fixedHeight = bounds[5];
		wOptList.backgroundState.setScrollMode(1);
		wOptList.getActiveStyle().setTextAlign(0);

		wOptList.setText(text, true);
		wOptList.setScrolling(true, true);
		wOptList.autoSize = false;
		wOptList.setFocusable(false);

		focusedField = wOptList;
		setSoftkeyLabel(12288);
		setTitleText("");
	}

	public final void update() { }

	public final boolean canScroll() {
		if (focusedField == null) {
			return false;
		}

		int sy = focusedField.scrollY;
		if (sy + ((Widget) focusedField).rect[5] < focusedField.backgroundState.getFont().measureHeight(((Widget) focusedField).text, true, focusedField.textStyle)) {
			focusedField.scrollTo(0, sy + ((Widget) focusedField).rect[5]);
		}

		return true;
	}

	public final boolean canFocus() {
		if (focusedField == null) {
			return false;
		}

		int sy = focusedField.scrollY;
		if (sy > 0) {
			focusedField.scrollTo(0, sy - ((Widget) focusedField).rect[5]);
		}

		return true;
	}

	public final boolean onConfirm() {
		GameScreen2.onScreenClosed();
		return super.onConfirm();
	}
}
