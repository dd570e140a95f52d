/**
 * Lets the player pick a price level, in steps of 50, between a minimum and a maximum that
 * GameContext.progress gives for the current stage, with the maximum capped by the progress limit.
 * The constructor works out the range first and then builds a modal seven-line panel. After that,
 * only the price label changes, rewritten by increase and decrease. onSelect stores the chosen
 * value in progress.selectedLevel and stops the audio the constructor started.
 */
public final class Level extends Screen {

	private int level;
	private int maxLevel;
	private int minLevel;
	private int step;
	private int limit;

	public MenuItem priceLabel;

	public Level(Display display) {
		super(display, 0);

		// Level price range depends on current stage.
		GameContext.progress.update();
		final int stage = GameContext.progress.getStage();
		this.maxLevel = GameContext.progress.getMaxLevel(stage);
		this.minLevel = GameContext.progress.getMinLevel(stage);
		this.step = 50;
		this.level = minLevel;
		this.limit = GameContext.progress.getLimit();
		// The limit caps the top of the range: min 200, max 500 and limit 300 give 200..300.
		if (limit < maxLevel) {
			maxLevel = limit;
		}
		// A limit below the minimum collapses both bounds to it, so level cannot move: min 200 and
		// limit 150 give 150..150.
		if (minLevel > maxLevel) {
			minLevel = maxLevel;
			level = minLevel;
		}

		modal = true;

		buildLayout();

		GameContext.audio.play(15, null, 0);
		GameContext.audio.start();
	}

	private void buildLayout() {
		final int lineHeight = style.getFont().measureHeight("A", false, width);
		final int visibleCount = 7;
		final int templateHeight = lineHeight * visibleCount;

		setBounds(Layout.rect(0, 0, width, height));

		style.setAlignX(2);
		opaque = false;
		UiUtils.applyScreenStyle(this);

		final MenuItem stub = new MenuItem("", this);
		// The seven-line block is centred vertically: with height 320 and a 20-pixel line, it
		// spans y 90 to 230.
		final int[] stubRect = Layout.rect(0, (height - templateHeight) >> 1, width, (height + templateHeight) >> 1);
		stub.setBounds(stubRect);
		stub.style.setBorderTop(0);
		stub.style.setBorderBottom(1);
		stub.style.setBorderColor(0x7168F9);
		stub.style.setFillColor(0x7168F9);
		stub.style.setCornerRadius(8);
		stub.opaque = false;
		stub.textWidth = width;
		stub.setSelectable(false);

		final int stubTop = stubRect[1];
		final int slot = 0;
		final int[] slotRect = Layout.rect(0, stubTop + slot * lineHeight, width, stubTop + (slot + 1) * lineHeight);

		// Title banner
		final MenuItem titleItem = new MenuItem("", this);
		titleItem.setBounds(slotRect);
		UiUtils.applyLabelStyle(titleItem);
		titleItem.setText(GameContext.getString(11266), false);
		titleItem.setSelectable(false);

		// Rows follow one line apart: title, controls, best, minimum, a blank line, then the limit
		// row at bestRow plus three lines (y 190..210 in the example); the seventh line stays
		// empty.
		final int controlRow = stubTop + lineHeight;
		final int[] row0Rect = Layout.rect(0, controlRow, width, controlRow + lineHeight);

		// Control bar
		final MenuItem controlRowItem = new MenuItem("", this);
		controlRowItem.setBounds(row0Rect);
		UiUtils.applyLabelStyle(controlRowItem);
		controlRowItem.setSelectable(false);

		priceLabel = new MenuItem("", controlRowItem);
		priceLabel.setBounds(Layout.rect(0, 0, width, lineHeight));
		final String priceText = "$" + level;
		priceLabel.setText(priceText, false);
		UiUtils.applyLabelStyle(priceLabel);

		final int iconHeight = ResourceLoader.getImage(371).getHeight();
		final int iconWidth = ResourceLoader.getImage(371).getWidth();
		// For width 240 the margin is 60, so the left arrow ends at x 60 and the right arrow
		// starts at x 180, each centred vertically by (lineHeight - iconHeight) / 2.
		final int margin = width >> 2;

		final MenuItem leftArrow = new MenuItem("", controlRowItem);
		leftArrow.setBounds(Layout.rect(((width >> 1) - iconWidth) - margin, (lineHeight - iconHeight) >> 1, ((width >> 1) - margin), lineHeight));
		leftArrow.style.setImage(371);
		UiUtils.applyLabelStyle(leftArrow);

		final MenuItem rightArrow = new MenuItem("", controlRowItem);
		rightArrow.setBounds(Layout.rect(((width >> 1) + margin), (lineHeight - iconHeight) >> 1, ((width >> 1) + margin) + iconWidth, lineHeight));
		rightArrow.style.setImage(372);
		UiUtils.applyLabelStyle(rightArrow);

		// Maximum level row
		final MenuItem bestLabel = new MenuItem("", this);
		final int bestRow = controlRow + lineHeight;
		final int[] bestRect = Layout.rect(0, bestRow, width, bestRow + lineHeight);
		bestLabel.setBounds(bestRect);
		UiUtils.applyLabelStyle(bestLabel);
		bestLabel.setText(GameContext.getString(11264) + maxLevel, false);
		bestLabel.setSelectable(false);

		// Minimum level row
		final MenuItem minRow = new MenuItem("", this);
		minRow.setBounds(Layout.rect(0, controlRow + lineHeight + lineHeight, width, controlRow + lineHeight + lineHeight + lineHeight));
		UiUtils.applyLabelStyle(minRow);
		minRow.setText(GameContext.getString(11265) + minLevel, false);
		minRow.setSelectable(false);

		// Limit row, one empty line below the minimum row
		final int maxRow = bestRow + lineHeight * 3;
		final MenuItem maxRowItem = new MenuItem("", this);
		final int[] maxRect = Layout.rect(0, maxRow, width, maxRow + lineHeight);
		maxRowItem.setBounds(maxRect);
		UiUtils.applyLabelStyle(maxRowItem);
		maxRowItem.setText(GameContext.getString(11267) + limit, false);
		maxRowItem.setSelectable(false);

		setLeftSoftKey("");
		setRightSoftKeyId(11022);

		// Slide animation built from the screen's own rectangle
		maxRowItem.addAnimation(new Animation(((MenuItem) this).rect, ((MenuItem) this).rect, Layout.offset(
				((MenuItem) this).rect, -ClockUtils.getScreenWidth(), 0), 700, 0, Clock.current()), 0);
	}

	public boolean canLeave() {
		return true;
	}

	public boolean canPause() {
		return true;
	}

	/**
	 * Resumes the screen stack and stops the audio before recording level as the selected level;
	 * always returns true.
	 */
	public boolean onSelect() {
		getDisplay().setLoading(true);

		GameContext.screens.resume();
		GameContext.audio.stop();

		GameContext.progress.selectedLevel = level;
		return true;
	}

	/**
	 * Clamps at maxLevel, so from 120 with max 300 the values go 170, 220, 270, 300 and then stay
	 * at 300; the label is rewritten even when clamped.
	 */
	public boolean increase() {
		level += step;
		if (level > maxLevel) {
			level = maxLevel;
		}
		refreshLabel();
		return true;
	}

	/**
	 * Clamps at minLevel, so values are not kept on multiples of step.
	 */
	public boolean decrease() {
		level -= step;
		if (level < minLevel) {
			level = minLevel;
		}
		refreshLabel();
		return true;
	}

	private void refreshLabel() {
		final String formattedPrice = "$" + level;
		priceLabel.setText(formattedPrice, false);
	}

	public void onUpdate() {
	}
}
