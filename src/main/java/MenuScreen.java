/**
 * Builds the title screen: a background image, a wrapping text group, a fixed text line and, only
 * when SoundManager reports enabled, a bordered strip with a text badge that slide in and later
 * out. onUpdate blinks the text group by toggling its hidden flag on a cycle counted down by
 * GameContext.frameTime, and marks the view dirty only when the flag changes. onSelect replaces
 * the display's content with UiUtils.createScreen(display, 0) when either of two key codes is
 * pressed.
 */
public final class MenuScreen extends Screen {

	private MenuItem menu;
	private boolean blinkOn;
	/**
	 * Starts at 0, so the first onUpdate goes negative and resets it to 1000.
	 */
	private int blinkTimer;
	private boolean lastBlink = false;

	public MenuScreen(Display display) {
		super(display, 0);
		buildMenu();
	}

	private void buildMenu() {
		UiUtils.applyScreenStyle(this);

		getDisplay().setStatusBarVisible(false);
		getDisplay().setSoftKeysVisible(true);

		setBackgroundImage(418);
		setLeftSoftKey("");
		setRightSoftKey("");

		opaque = true;
		setScrollArrows(false, false);

		// Main menu shell.
		final int menuHalfHeight = height >> 1;
		final int slot = 0;
		final int right = ClockUtils.getScreenWidth() - slot;
		final int bottom = ClockUtils.getScreenHeight() - menuHalfHeight;
		// The bottom works out to the screen height: (screenHeight - half) + half.
		final int[] contentRect = Layout.rect(slot, menuHalfHeight, right, bottom + menuHalfHeight);

		setBounds(contentRect);

		final MenuItem actionsGroup = new MenuItem("", this, null);
		actionsGroup.setText(GameContext.getString(11019), false);
		actionsGroup.style.setFontId(1);
		actionsGroup.style.setAlignX(2);
		actionsGroup.selectedStyle.setAlignX(2);
		actionsGroup.pressedStyle.setAlignX(2);
		actionsGroup.setSelectable(false);
		actionsGroup.setWrapText(true);

		Layout.rect(0, 0, width, bottom);
		actionsGroup.setBounds(contentRect);
		actionsGroup.textWidth = width;
		// Kept so onUpdate can toggle the group's hidden flag.
		menu = actionsGroup;

		style.setLineSpacing(-2);
		style.setFontId(1);

		MenuItem actionButton;
		actionButton = new MenuItem("", this);
		actionButton.opaque = false;
		actionButton.style.getFont().measureHeight("A", false, width);
		actionButton.setBounds(Layout.rect(0, 0, right, height - menuHalfHeight));
		actionButton.style.setAlignY(2);
		actionButton.style.setLineSpacing(0);
		actionButton.setText(GameContext.getString(6400), false);
		actionButton.style.setFontId(0);
		actionButton.setSelectable(false);

		// Banner strip with slide-in and slide-out animations, shown only when enabled.
		if (SoundManager.getInstance().enabled) {
			final MenuItem languageButton = new MenuItem("", this);
			languageButton.style.setLineSpacing(0);
			languageButton.style.setFontId(0);
			final int languageLabelLen = languageButton.style.getFont().measureHeight(GameContext.getString(5378), false, width);

			// The strip's top is three label heights above height minus half height: height 320
			// and label height 15 give 160 - 45 = 115.
			final int rowTop = height - menuHalfHeight - languageLabelLen * 3;
			final int rowLeft = 0;
			final int rowRight = right;
			final int rowBottom = height;
			final int[] languageRect = Layout.rect(rowLeft, rowTop, rowRight, rowBottom);

			languageButton.setBounds(languageRect);
			languageButton.style.setBorderTop(0);
			languageButton.style.setBorderBottom(1);
			languageButton.style.setBorderLeft(0);
			languageButton.style.setBorderRight(1);
			languageButton.style.setBorderColor(0x7168F9);
			languageButton.style.setFillColor(0x7168F9);
			languageButton.style.setCornerRadius(8);
			languageButton.opaque = false;
			languageButton.setSelectable(false);

			// The first animation moves from the offset rectangle to the laid-out one with no
			// delay; the second goes back after a 3000 delay, both lasting 600.
			languageButton.addAnimation(new Animation(languageButton.rect,
					Layout.offset(languageButton.rect, rowLeft, rowTop), languageButton.rect, 600,
					0, Clock.current()), 0);
			languageButton.addAnimation(new Animation(languageButton.rect, languageButton.rect,
					Layout.offset(languageButton.rect, rowLeft, rowTop), 600,
					3000, Clock.current()), 0);

			final MenuItem languageBadge = new MenuItem("", this);
			languageBadge.setBounds(languageRect);
			languageBadge.setText(GameContext.getString(5378), true);
			languageBadge.style.setLineSpacing(0);
			languageBadge.style.setFontId(0);
			languageBadge.scrollWidth = ClockUtils.getScreenWidth();
			languageBadge.style.setAlignY(0);
			languageBadge.style.setPaddingLeft(5);
			languageBadge.style.setPaddingRight(5);
			languageBadge.style.setPaddingTop(5);
			languageBadge.opaque = false;
			languageBadge.setSelectable(false);

			languageBadge.addAnimation(new Animation(languageBadge.rect,
					Layout.offset(languageBadge.rect, rowLeft, rowTop), languageButton.rect, 600,
					0, Clock.current()), 0);
			languageBadge.addAnimation(new Animation(languageBadge.rect, languageBadge.rect,
					Layout.offset(languageBadge.rect, rowLeft, rowTop), 600,
					3000, Clock.current()), 0);
		}
	}

	/**
	 * With frameTime 50, the timer counts down from 1000. Above 500 the group shows; at exactly
	 * 500 the flag is left as it was; below 500 it is hidden; at 0 or less the timer resets and
	 * the group shows again.
	 */
	public void onUpdate() {
		blinkTimer -= GameContext.frameTime;
		if (blinkTimer > 500) {
			blinkOn = false;
		} else if (blinkTimer < 500) {
			blinkOn = true;
		}
		if (blinkTimer <= 0) {
			blinkTimer = 1000;
			blinkOn = false;
		}
		if (lastBlink != blinkOn) {
			GameContext.screens.view.dirty = true;
		}
		lastBlink = blinkOn;
		((MenuItem) menu).hidden = blinkOn;
		super.onUpdate();
	}

	/**
	 * Always returns false, whether or not a new screen was shown.
	 */
	public boolean onSelect() {
		if (InputPoller.isKeyPressed(32) || InputPoller.isKeyPressed(2097152)) {
			final Display display = getDisplay();
			display.clear();
			display.show(UiUtils.createScreen(display, 0), true);
		}
		return false;
	}
}
