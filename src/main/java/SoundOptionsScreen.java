/**
 * Shows a fixed, non-scrolling sheet of read-only label and value rows taken from
 * GameContext.state, and on input shows a message or acts according to state.mode. The constructor
 * copies the sound flag and the displayed values into fields, and only then does initItems lay out
 * the eleven rows. Values are read once, so the rows show the state as it was when the screen was
 * built. handleInput, by contrast, reads the state again on every call.
 */
public final class SoundOptionsScreen extends Screen {
	public MenuItem musicItem;

	public MenuItem sfxItem;

	public MenuItem voiceItem;

	public MenuItem ambientItem;

	public MenuItem speedItem;

	public MenuItem effectItem;

	public MenuItem totalItem;

	public MenuItem scoreItem;

	public MenuItem levelItem;

	private int musicLevel;

	private int sfxLevel;

	private int voiceLevel;

	private int ambientLevel;

	private int speedValue;

	private int effectValue;

	private int scoreValue;

	private boolean soundOn = false;

	public SoundOptionsScreen(final Display display) {
		super(display, 0);
		super.dirty = true;

		// Captured once here, this flag later decides which branch handleInput takes in mode 5.
		soundOn = GameContext.settings.soundEnabled;

		// 初始化数据
		final GameState state = GameContext.state;
		speedValue = state.speed;
		effectValue = state.effect;
		scoreValue = state.score();

		// These four levels also feed the total row, which shows their sum.
		musicLevel = state.getLevelSetting(0, 1);
		sfxLevel = state.getLevelSetting(0, 2);
		voiceLevel = state.getTotalSetting(0);
		ambientLevel = state.getLevelSetting(0, 3);

		initItems();
	}

	private void initItems()
	{
		rowHeight = 20;

		setBounds(Layout.rect(0, 0, width, height));

		scrollable = false;

		UiUtils.install(this);
		setScrolling(false, false);
		dirty = true;
		getMenu().setWrapping(true);
		getMenu().setTitle(419);
		getMenu().setVisible(true);

		textStyle.setAlignment(2);

		startTime = ClockUtils.now();

		title = GameContext.getText(8212);

		// 创建布局
		final int left = width >> 5;
		// The row pitch comes from the font's measure of "A", not from the rowHeight field set
		// above.
		final int lineHeight = textStyle.getFont().measure("A", false, width);
		// Centres the eleven rows vertically: with height 320 and lineHeight 20, top = (320 - 220)
		// / 2 = 50.
		final int top = (height - 11 * lineHeight) >> 1;

		int y2 = top + 0 * lineHeight;
		// The value column starts at five eighths of the width, for example 150 on a 240-pixel
		// screen.
		final int col2X = (width >> 1) + (width >> 3);

		{
			final GameState state = GameContext.state;

			// each value item reuses its label's bounds array, shifted to the value column
			int[] bounds;

			// Java evaluates arguments left to right. So the second argument is the row's top y2
			// and the fourth is y2 + lineHeight, after which y2 has moved on to the next row.
			MenuItem mi = new MenuItem(GameContext.getText(8200), this,
					Layout.rect(left, y2, width - left, y2 += lineHeight));
			// Header rows keep alignment 2 like the screen's own text; label and value rows use 0.
			mi.textStyle.setAlignment(2);
			mi.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8192) + "" + state.getLevelCount(0, 1), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			musicItem = new MenuItem("" + musicLevel, this, bounds);
			musicItem.textStyle.setAlignment(0);
			musicItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8194) + "" + state.getLevelCount(0, 2), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			sfxItem = new MenuItem("" + sfxLevel, this, bounds);
			sfxItem.textStyle.setAlignment(0);
			sfxItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8198) + "" + state.getTotalCount(0), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			voiceItem = new MenuItem("" + voiceLevel, this, bounds);
			voiceItem.textStyle.setAlignment(0);
			voiceItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8196) + "" + state.getLevelCount(0, 3), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			ambientItem = new MenuItem("" + ambientLevel, this, bounds);
			ambientItem.textStyle.setAlignment(0);
			ambientItem.setSelectable(false);

			mi = new MenuItem(GameContext.getText(8207), this,
					Layout.rect(left, y2, width - left, y2 += lineHeight));
			mi.textStyle.setAlignment(2);
			mi.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8205), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			speedItem = new MenuItem("" + speedValue, this, bounds);
			speedItem.textStyle.setAlignment(0);
			speedItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8201), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			effectItem = new MenuItem("" + effectValue, this, bounds);
			effectItem.textStyle.setAlignment(0);
			effectItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8209), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			// Sum of the four copied levels, for example 3 + 2 + 5 + 1 shows 11.
			totalItem = new MenuItem("" + (musicLevel + sfxLevel + voiceLevel + ambientLevel), this, bounds);
			totalItem.textStyle.setAlignment(0);
			totalItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8203), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			scoreItem = new MenuItem("" + scoreValue, this, bounds);
			scoreItem.textStyle.setAlignment(0);
			scoreItem.setSelectable(false);

			bounds = Layout.rect(left, y2, width - left, y2 += lineHeight);
			mi = new MenuItem(GameContext.getText(8208), this, bounds);
			mi.textStyle.setAlignment(0);
			mi.setSelectable(false);

			bounds[0] = col2X;
			levelItem = new MenuItem("" + state.getTotal(), this, bounds);
			levelItem.textStyle.setAlignment(0);
			levelItem.setSelectable(false);
		}


		setStatus("");

		showHint(11015);
	}

	/**
	 * Always returns true. Mode 5 either advances the state or picks a message from soundOn and
	 * the state checks; the other modes use the branches below.
	 */
	public final boolean handleInput() {
		final GameState state = GameContext.state;
		if (state.mode == 5) {
			if (soundOn) {
				if (state.isBusy() || state.isReady()) {
					getMenu().showText(UiUtils.textFor(getMenu(), 66), true);
				} else {
					GameContext.state.advance();
				}
			} else {
				// With sound off, message 13 is shown when the running total exceeds the limit for
				// the current level, and message 64 otherwise.
				if (GameContext.state.getTotal() > GameContext.state.getLimit(GameContext.state.getCurrentLevel())) {
					getMenu().showText(UiUtils.textFor(getMenu(), 13), true);
				} else {
					getMenu().showText(UiUtils.textFor(getMenu(), 64), true);
				}
			}
		} else if (!state.isBusy() && !state.isReady() || state.mode != 0) {
			// Reached when mode is not 0, or when mode is 0 and the state is neither busy nor
			// ready, because && binds tighter than ||. Modes other than 0, 1 and 3 pass through
			// here with no effect.
			switch (state.mode) {
			case 0:
				getMenu().showText(UiUtils.textFor(getMenu(), 38), true);
				break;

			case 1:
				getMenu().showText(UiUtils.textFor(getMenu(), 39), true);
				break;

			case 3:
				GameContext.settings.audio.stopAll();
				GameContext.settings.goBack();
				break;
			}
		} else {
			// Only mode 0 with a busy or ready state gets here, and it shows the same message 66
			// that mode 5 shows in that case with sound on.
			getMenu().showText(UiUtils.textFor(getMenu(), 66), true);
		}

		return true;
	}
}
