/**
 * A full-screen status page. The constructor syncs the current mode, then buildLayout sizes
 * everything from the screen height and font height. It places the mode icon with a four-line text
 * block beside it, three single-line centred labels, and two enabled bottom buttons. Text comes
 * from GameScreen2.getText ids and the player's per-mode data. onActivate acts on the focused
 * widget, and onConfirm prepares a transition before the base class handles it.
 */
public final class StatusScreen extends BaseScreen {

	/**
	 * Stays -1 until buildLayout copies config.mode into it; it selects the icon image.
	 */
	public int savedMode = -1;

	public StatusScreen(Display2 forDisplay) {
		super(forDisplay, 0);
		// Runs before buildLayout, so the layout reads the mode already set here.
		GameScreen2.config.setCurrentMode(GameScreen2.config.mode);
		buildLayout();
	}

	private void buildLayout() {
		initialCapacity = 20;
		setBounds(Rect.create(0, 0, screenWidth, screenHeight));
		autoSize = false;
		ScreenFactory.initScreen(this);
		enabledFlag = true;
		getHost().setBackVisible(true);
		getHost().setBackText(445);
		getHost().setTitleVisible(true);
		backgroundState.setBorderWidth(0);
		backgroundState.setAlign(2);
		fixedWidth = Display3.getWidth();
		title = GameScreen2.getText(3840);
		savedMode = GameScreen2.config.mode;
		// Margins are sixteenths, thirty-seconds and sixty-fourths of the height. E.g. height 320
		// gives 20 + 10 + 5 = 35 for statusTop and 285 for statusBottom.
		int halfH = screenHeight >> 4;
		int qH = screenHeight >> 5;
		int eH = screenHeight >> 6;
		int statusTop = halfH + qH + eH;
		int statusBottom = screenHeight - statusTop;
		int fontH = backgroundState.getPalette().measureHeight("A", false, screenWidth);
		int iconId = GameScreen2.gameFlow.player.getImageId(savedMode);
		int iconWidth = ResourceArchive.getImage(iconId).getWidth();
		int iconH = ResourceArchive.getImage(iconId).getHeight();
		int qHhalf = screenHeight >> 5;
		// The icon row is the taller of the icon and four text lines. The total adds five more
		// lines and statusTop twice, since screenHeight - statusBottom equals statusTop. E.g.
		// fontH 16 and iconH 48 give 64 + 80 + 35 + 35 = 214, so yOffset = (320 - 214) / 2 = 53.
		int statusHeight = (iconH > 4 * fontH) ? iconH : 4 * fontH;
		statusHeight += 5 * fontH + statusTop + (screenHeight - statusBottom);
		int yOffset = (screenHeight - statusHeight) >> 1;
		// icon widget
		int[] iconRect;
		if (iconH > 4 * fontH) {
			iconRect = Rect.create(0, statusTop, screenWidth, statusTop + iconH);
		} else {
			iconRect = Rect.create(0, statusTop, screenWidth, statusTop + 4 * fontH);
		}
		// Two disabled widgets share iconRect: the first only hosts the text block, and the second
		// draws the icon.
		Widget macroIconWidget = new Widget("", this, iconRect);
		macroIconWidget.getCurrentState().setAlign(0);
		macroIconWidget.setEnabled(false);
		Widget iconW = new Widget("", this, iconRect);
		iconW.backgroundState.loadImage(iconId);
		iconW.setEnabled(false);
		iconW.getCurrentState().setAlign(0);
		// text block beside the icon, vertically centred in the icon row
		int textTop = (iconRect[5] - 4 * fontH) >> 1;
		// Clamped so that textTop is never negative.
		if (textTop < 0) {
			textTop = 0;
		}
		// The block starts two qH margins plus the icon width from the left and ends qH short of
		// the right edge; qHhalf has the same value as qH.
		int[] textRect = Rect.create(qHhalf * 2 + iconWidth,
				0 * fontH + textTop,
				screenWidth - qH,
				4 * fontH + textTop);
		Widget textArea = new Widget("", macroIconWidget, textRect);
		textArea.autoSize = false;
		textArea.backgroundState.setPadding(0);
		textArea.backgroundState.setBorderWidth(0);
		textArea.backgroundState.setTextColor(65535);
		textArea.backgroundState.setFillColor(61440);
		textArea.backgroundState.setAlign(0);
		// Usable text width is the screen minus the icon and three qH margins.
		textArea.textStyle = screenWidth - (qH * 3 + iconWidth);
		textArea.setScrollOptions(false, false);
		// macroName is reused in label 2, paired with the name for config's other mode.
		String macroName = GameScreen2.getText(GameScreen2.gameFlow.player.getNumberA(GameScreen2.config.mode));
		String macroName2 = GameScreen2.getText(GameScreen2.gameFlow.player.getTextId(GameScreen2.config.getOtherMode()));
		String text = GameScreen2.getText(11528) + " " + macroName + '\n';
		text = text + GameScreen2.getText(11530) + " ";
		int diff = GameScreen2.config.getDifficulty();
		// Difficulty 2 and 3 have their own text; every other value shows text 2562.
		switch (diff) {
		case 2:
			text = text + GameScreen2.getText(2561);
			break;
		case 3:
			text = text + GameScreen2.getText(2563);
			break;
		default:
			text = text + GameScreen2.getText(2562);
			break;
		}
		text = text + '\n';
		text = text + GameScreen2.getText(11521);
		// Building the page also refreshes the stats record from config.
		GameScreen2.stats.record = GameScreen2.config.getRecord();
		text = text + '\n';
		text += GameScreen2.getText(11529) + " " + GameScreen2.config.getStatusValue();
		textArea.setText(text, true);
		textArea.setEnabled(false);
		// label 1
		int[] rect1 = Rect.create(0, iconRect[3] + yOffset, screenWidth, iconRect[3] + yOffset + fontH);
		Widget lbl1 = new Widget("", this);
		lbl1.autoSize = false;
		lbl1.setEnabled(false);
		lbl1.setBounds(rect1);
		ScreenFactory.applyTheme(lbl1);
		lbl1.setText(GameScreen2.getText(11524), false);
		lbl1.fixedWidth = screenWidth;
		lbl1.fixedHeight = fontH;
		lbl1.backgroundState.setLineCount(1);
		lbl1.getCurrentState().setAlign(2);
		// label 2
		int[] rect2 = Rect.offset(rect1, 0, fontH);
		Widget lbl2 = new Widget("", this);
		lbl2.autoSize = false;
		lbl2.setEnabled(false);
		lbl2.setBounds(rect2);
		ScreenFactory.applyTheme(lbl2);
		lbl2.setText(macroName + " " + GameScreen2.getText(1084) + " " + macroName2, false);
		lbl2.fixedWidth = screenWidth;
		lbl2.fixedHeight = fontH;
		lbl2.backgroundState.setLineCount(1);
		lbl2.getCurrentState().setAlign(2);
		// label 3
		int[] rect3 = Rect.offset(rect2, 0, fontH);
		Widget lbl3 = new Widget("", this);
		lbl3.autoSize = false;
		lbl3.setEnabled(false);
		lbl3.setBounds(rect3);
		ScreenFactory.applyTheme(lbl3);
		lbl3.setText(GameScreen2.gameFlow.player.getDescription(GameScreen2.config.getDescriptionId()), false);
		lbl3.fixedWidth = screenWidth;
		lbl3.fixedHeight = fontH;
		lbl3.backgroundState.setLineCount(1);
		lbl3.getCurrentState().setAlign(2);
		// first bottom button
		int[] rectLeft = Rect.create(0, statusBottom - 2 * fontH, screenWidth, statusBottom - fontH);
		Widget softkeyLeft = new Widget("", this);
		softkeyLeft.autoSize = false;
		softkeyLeft.setEnabled(true);
		softkeyLeft.setBounds(rectLeft);
		ScreenFactory.applyTheme(softkeyLeft);
		softkeyLeft.setText(GameScreen2.getText(11264), false);
		softkeyLeft.fixedWidth = screenWidth;
		softkeyLeft.fixedHeight = fontH;
		softkeyLeft.backgroundState.setLineCount(1);
		softkeyLeft.getCurrentState().setAlign(2);
		// second bottom button
		int[] rectRight = Rect.create(0, statusBottom - fontH, screenWidth, statusBottom);
		Widget softkeyRight = new Widget("", this);
		softkeyRight.setEnabled(true);
		softkeyRight.autoSize = false;
		softkeyRight.setBounds(rectRight);
		ScreenFactory.applyTheme(softkeyRight);
		softkeyRight.setText(GameScreen2.getText(11265), false);
		softkeyRight.fixedWidth = screenWidth;
		softkeyRight.fixedHeight = fontH;
		softkeyRight.backgroundState.setLineCount(1);
		softkeyRight.getCurrentState().setAlign(2);
		setFooterFromId(12288);
		setTitle(12295);
	}

	public final boolean onActivate() {
		// Only focus indices 5 and 6 act, but every index returns true, so activation is always
		// reported handled. Index 5 prepares a transition, then starts the secondary launch for
		// launch type 1 and the primary one otherwise.
		int index = findFocusedIndex();
		switch (index) {
		case 5:
			GameScreen2.prepareTransition();
			if (GameScreen2.config.getLaunchType() == 1) {
				GameScreen2.config.launchSecondary();
			} else {
				GameScreen2.config.launchPrimary();
			}
			break;
		case 6:
			getHost().push(ScreenFactory.createScreen(host, 67), true);
			break;
		}
		return true;
	}

	public final boolean onConfirm() {
		// The transition is prepared before the base confirm runs.
		GameScreen2.prepareTransition();
		return super.onConfirm();
	}
}
