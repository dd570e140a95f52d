/**
 * Builds a vertically centred band sized to its title text, with the title, a subtitle row and a
 * help row stacked inside it, and slides the whole screen in from the right. The band height comes
 * from the font: the title height wrapped at width 150, plus two label rows and a margin; the
 * label rows are then placed upward from the band's bottom edge.
 */
public final class MainMenuScreen extends CallbackScreen {

	public MainMenuScreen(Display2 host) {
		super(host);
		buildMenu(host);
	}

	private void buildMenu(Display2 host) {
		String title = GameScreen2.getText(0xe02);

		setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
		autoSize = false;
		ScreenFactory.applyTheme((Widget) this);
		ScreenFactory.applyFocusTheme(this);

		BitmapFont font = backgroundState.getPalette();

		// px is one line of label text plus one pixel of spacing.
		int px = font.getCharHeight('X') + 1;
		int o = font.measureHeight(title, true, 150);
		// Example: char height 10 gives px = 11; a 40-pixel title gives r = 40 + 22 + 15 = 77, so
		// on a 320-high screen the band runs from 122 to 198.
		int r = o + (px << 1) + 15;

		int[] menuRect = Rect.create(0, (Display3.getHeight() >> 1) - (r >> 1), Display3.getWidth(), (Display3.getHeight() >> 1) + (r >> 1));

		Widget menuFrame = new Widget("", this);
		menuFrame.setBounds(menuRect);
		menuFrame.backgroundState.setFillMode(0);
		menuFrame.backgroundState.setBorderWidth(1);
		menuFrame.backgroundState.setFillColor(0x7168f9);
		menuFrame.backgroundState.setBorderColor(0x7168f9);
		menuFrame.backgroundState.setCornerRadius(8);
		menuFrame.autoSize = false;
		menuFrame.setPressed(false);
		setTarget(menuFrame);

		Widget titleWidget = new Widget("", this);
		titleWidget.setBounds(menuRect);
		titleWidget.setText(title, true);
		// Matches the wrap width 150 used when the title height was measured, so the band fits the
		// wrapped text.
		titleWidget.textStyle = 150;
		titleWidget.backgroundState.setScrollMode(0);
		titleWidget.backgroundState.setPadding(5);
		titleWidget.backgroundState.setPadding(5);
		titleWidget.backgroundState.setPadding(5);
		titleWidget.autoSize = false;
		titleWidget.setPressed(false);

		// moves menuRect in place onto the label row near its bottom
		Rect.set(menuRect, 0, menuRect[3] - 4 - (px << 1), Display3.getWidth(), menuRect[3] - 4 - px);

		title = GameScreen2.getText(0x3010);
		Widget subtitleWidget = new Widget(title, this);
		subtitleWidget.setBounds(menuRect);
		subtitleWidget.autoSize = false;

		// The help row is the subtitle row shifted down by px; with the example above, the
		// subtitle spans 172 to 183 and the help row 183 to 194.
		int[] labelRect = Rect.offset(menuRect, 0, px);

		title = GameScreen2.getText(0x3008);

		Widget helpText = new Widget(title, this);

		helpText.setBounds(labelRect);
		helpText.autoSize = false;

		// move animation between this screen's bounds and a copy shifted one screen width to the right
		Move slideInRight = new Move(
			((Widget) this).bounds,
			Rect.offset(((Widget) this).bounds, Display3.getWidth(), 0),
			((Widget) this).bounds,
			700,
			0,
			Easing.standard()
		);
		addEffect(slideInRight, 0);

		setSelection(3);

		targetVisible = true;

		addEffect(new ScreenEffect(), 0);

		host.setTitleVisible(true);
		host.setBackText(0x1bc);

		setFooterText("");
		setTitle(0x300e);
	}

	public final boolean canConfirmNow() { return false; }
}
