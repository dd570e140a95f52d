/**
 * Shows a tip screen in fullscreen over background 419: a tinted panel with a centred picture, a
 * header image chosen by rank, and a bordered footer holding the wrapped tip text. All layout is
 * fixed in the constructor from the screen size and one measured line height. Up and down scroll
 * the tip one visible height at a time, and back releases the cached images and shows screen 0.
 */
public final class InfoScreen extends Screen {
	public Widget titleItem;
	private int headerImageId = 464;

	public InfoScreen(final Display loader) {
		super(loader, 0);
		App.gameState.prepare();
		super.margin = 20;
		this.setBounds(Layout.rect(0, 0, screenWidth, screenHeight));
		super.selectable = false;
		UiUtils.register(this);
		this.opaque = true;
		this.getGame().setFullscreen(true);
		this.getGame().setBackground(419);
		this.getGame().setTitleVisible(true);
		super.style.setAlignment(0);
		super.style.setFont(2);
		super.viewWidth = screenWidth;
		super.caption = "";
		final int lineHeight = super.style.getPainter().measureHeight("A",
				false, screenWidth);
		// The top and bottom margins are height/16 + height/32 + height/256, so 20 + 10 + 1 = 31
		// for a height of 320. The footer holds five lines above the bottom margin, and the panel
		// fills the space above it, 2 pixels short of the footer.
		final int top = (screenHeight >> 4) + (screenHeight >> 5)
				+ (screenHeight >> 8);
		final int bottom = (screenHeight >> 4) + (screenHeight >> 5)
				+ (screenHeight >> 8);
		final int[] footerBounds = Layout.rect(0, screenHeight - bottom - 5 * lineHeight, screenWidth, screenHeight
				- bottom);
		final int[] panelBounds = Layout.rect(0, top, screenWidth, footerBounds[1] - 2);
		final int[] textBounds = Layout.rect(0, 0, screenWidth, 5 * lineHeight);
		final int tipIndex = App.gameState.getTipIndex();
		final Widget panel = new Widget("", this, panelBounds);
		panel.style.setBackgroundColor(3474436);
		panel.style.setBorderWidth(1);
		panel.style.setFocusBackgroundColor(3474436);
		panel.style.setFocusBorderWidth(1);
		panel.style.setBorderColor(8669817);
		panel.style.setFocusBorderColor(0);
		panel.style.setAlpha(8);
		final Widget picture = new Widget("", this, panelBounds);
		picture.style.setImage(428);
		final int height = picture.style.getImage()
				.getHeight();
		// Subtraction binds before the shift, so this is half the spare height: a 200-high panel
		// and a 120-high image give 40, and a taller image gives no move.
		final int shift = panelBounds[5] - height >> 1;
		// Center the picture vertically in the panel
		if (shift > 0) {
			panelBounds[1] += shift;
			panelBounds[3] += shift;
			picture.setBounds(panelBounds);
		}
		picture.selectable = false;
		picture.setVisible(false);
		int imageId;
		// Ranks 1 to 5 pick header images 465 to 469; any other rank uses 464.
		switch (App.gameState.getRank()) {
		case 1: {
			imageId = 465;
			break;
		}
		case 2: {
			imageId = 466;
			break;
		}
		case 3: {
			imageId = 467;
			break;
		}
		case 4: {
			imageId = 468;
			break;
		}
		case 5: {
			imageId = 469;
			break;
		}
		default: {
			imageId = 464;
			break;
		}
		}
		this.headerImageId = imageId;
		final HeaderItem header = new HeaderItem(this, imageId);
		final int headerWidth = header.getWidth();
		header.load();
		// With the same precedence this is (width - header width) / 2: (240 - 180) / 2 = 30
		// centres the header.
		header.setX(screenWidth - headerWidth >> 1);
		header.setY(top);
		header.setVisible(false);
		header.setFocusable(false);
		header.selectable = false;
		final Widget footer = new Widget("", this, footerBounds);
		footer.selectable = false;
		footer.style.setSpacing(0);
		footer.style.setAlignment(0);
		footer.selectable = false;
		footer.setVisible(false);
		footer.style.setBackgroundColor(0);
		footer.style.setBorderWidth(1);
		footer.style.setFocusBackgroundColor(0);
		footer.style.setFocusBorderWidth(1);
		footer.style.setBorderColor(8669817);
		footer.style.setFocusBorderColor(8669817);
		footer.style.setAlpha(15);
		this.titleItem = new Widget("", footer, textBounds);
		// Tip texts are every second id from 5120, so tip index 3 reads text 5126.
		final String tip = App.text(5120 + tipIndex * 2);
		this.titleItem.selectable = false;
		this.titleItem.style.setSpacing(0);
		this.titleItem.style.setAlignment(0);
		this.titleItem.style.setTextColor(65535);
		this.titleItem.style.setOutlineColor(61440);
		this.titleItem.viewWidth = screenWidth;
		this.titleItem.viewHeight = 5 * lineHeight * 2;
		this.titleItem.style.setFont(0);
		this.titleItem.wrapWidth = screenWidth;
		this.titleItem.setWrap(true, true);
		this.titleItem.setText(tip, true);
		this.titleItem.selectable = false;
		this.titleItem.setVisible(false);
		if (this.getGame().isTouch()) {
			this.setPrimaryKeyText("");
		} else {
			this.setPrimaryKey(11008);
		}
		this.setSecondaryKey(11015);
	}

	public final boolean canGoBack() {
		return false;
	}

	public final boolean onBack() {
		this.getGame().clearBackground();
		ResourceLoader.images[419] = null;
		ResourceLoader.images[428] = null;
		ResourceLoader.images[this.headerImageId] = null;
		this.getGame().show(
				UiUtils.createScreen(super.host, 0), true);
		return true;
	}

	/**
	 * Scrolls by the visible height while more text lies below: with 200 of text and an 80-high
	 * view it goes 0, 80, 160 and stops, since 240 is not below 200. Returns false only when there
	 * is no tip widget.
	 */
	public final boolean scrollDown() {
		super.scrollDown();
		if (this.titleItem == null) {
			return false;
		}
		final int offset = this.titleItem.scrollY;
		if (offset + this.titleItem.bounds[5] < this.titleItem.style
				.getPainter().measureHeight(this.titleItem.text, true,
						this.titleItem.wrapWidth)) {
			this.titleItem.scrollTo(0, offset + this.titleItem.bounds[5]);
		}
		return true;
	}

	public final boolean scrollUp() {
		super.scrollUp();
		if (this.titleItem == null) {
			return false;
		}
		final int offset = this.titleItem.scrollY;
		if (offset > 0) {
			// Steps back by the same visible height, so from 160 it goes to 80 and then to 0.
			this.titleItem.scrollTo(0, offset - this.titleItem.bounds[5]);
		}
		return true;
	}
}
