/**
 * Lets the player choose a bet between a minimum and maximum read for the current level, with the
 * maximum lowered to what the player can afford. The constructor resets player data, reads the
 * limits, starts at the minimum and builds the rows. increaseBet and decreaseBet move the amount
 * by 50 and refresh the "$" label. onSelect resets the game manager, stops music and writes the
 * amount into playerData.bet.
 */
public final class BetSelectScreen extends Screen {
	private int currentBet;
	private int maxBet;
	private int minBet;
	private int betStep;
	private int affordableMax;
	public Widget amountLabel;

	public BetSelectScreen(Stage stage) {
		super(stage, 0);
		MainCanvas.playerData.reset();

		int levelId = MainCanvas.playerData.getLevelIndex();
		this.maxBet = MainCanvas.playerData.getMaxBet(levelId);
		this.minBet = MainCanvas.playerData.getMinBet(levelId);
		this.betStep = 50;
		this.currentBet = this.minBet;

		this.affordableMax = MainCanvas.playerData.getAffordable();
		// With min 100, max 1000 and affordable 420, maxBet becomes 420. If affordable is below
		// the minimum, minBet is lowered to maxBet.
		if (this.affordableMax < this.maxBet) {
			this.maxBet = this.affordableMax;
		}
		if (this.minBet > this.maxBet) {
			this.minBet = this.maxBet;
			this.currentBet = this.minBet;
		}
		this.active = true;
		initLayout();
		MainCanvas.soundManager.playCue(15, null, 0);
		MainCanvas.soundManager.playMenuMusic();
	}

	// Initializes the bet selector layout with a separator, amount row, min/max display,
	// affordable row, and -/+ buttons with left/right key navigation
	private void initLayout() {
		// The block is 7 measured rows, centred vertically: rowH 20 on a 320-high screen gives 140
		// pixels, from 90 to 230.
		int rowH = gameManager.getRenderer().measure("A", false, screenWidth);
		int blockH = 7 * rowH;

		this.setBounds(Geometry.rect(0, 0, screenWidth, screenHeight));
		gameManager.setMenu(2);

		this.transparent = false;
		UiBuilder.register((Widget) this);

		Widget mSeparator = new Widget("", (Widget) this);
		int[] rect = Geometry.rect(0, (screenHeight - blockH) >> 1, screenWidth,
				(screenHeight + blockH) >> 1);
		mSeparator.setBounds(rect);
		mSeparator.style.setAlignment(0);
		mSeparator.style.setFontSize(1);
		mSeparator.style.setForeground(0x7168F9);
		mSeparator.style.setBackground(0x7168F9);
		mSeparator.style.setPadding(8);
		mSeparator.transparent = false;
		mSeparator.viewWidth = screenWidth;
		mSeparator.setVisible(false);

		// Row 0 holds text 12548, row 1 the amount, 2 the maximum, 3 the minimum and 5 the
		// affordable amount; row 4 stays empty.
		int yTop = rect[1];
		int[] blockR = Geometry.rect(0,
				yTop + 0 * rowH, screenWidth, yTop + 1 * rowH);
		Widget blockO = new Widget("", (Widget) this);
		blockO.setBounds(blockR);
		UiBuilder.attach(blockO);
		blockO.setText(MainCanvas.getString(12548), false);
		blockO.setVisible(false);

		int rowTop = yTop + (rowH << 0);
		int[] amountRect = Geometry.rect(0, rowTop, screenWidth, rowTop + rowH);
		Widget amountRow = new Widget("", this);
		amountRow.setBounds(amountRect);
		UiBuilder.attach(amountRow);
		amountRow.setVisible(false);

		this.amountLabel = new Widget("", amountRow);
		this.amountLabel.setBounds(Geometry.rect(0, 0, screenWidth, rowH));
		String amountText = new StringBuffer().append("$").append(this.currentBet).toString();
		amountLabel.setText(amountText, false);
		UiBuilder.attach(amountLabel);

		int arrowH = Resources.loadImage(383).getHeight();
		int arrowW = Resources.loadImage(383).getWidth();
		int arrowGap = screenWidth >> 2;

		Widget leftBtn = new Widget("", amountRow);
		// Shift binds looser than subtraction, so y is (rowH - arrowH) / 2; 20 and 10 give 5. Both
		// buttons use image 383's size, a quarter screen width either side of centre.
		leftBtn.setBounds(Geometry.rect((screenWidth >> 1) - arrowW - arrowGap, rowH - arrowH >> 1,
				(screenWidth >> 1) - arrowGap, rowH));
		leftBtn.style.setImageId(383);
		UiBuilder.attach(leftBtn);

		Widget rightBtn = new Widget("", amountRow);
		rightBtn.setBounds(Geometry.rect((screenWidth >> 1) + arrowGap, rowH - arrowH >> 1, (screenWidth >> 1)
				+ arrowGap + arrowW, rowH));
		rightBtn.style.setImageId(384);
		UiBuilder.attach(rightBtn);

		int rowTop2 = yTop + (rowH << 1);
		int[] maxRect = Geometry.rect(0, rowTop2, screenWidth,
				rowTop2 + rowH);
		Widget maxRow = new Widget("", (Widget) this);
		maxRow.setBounds(maxRect);
		UiBuilder.attach(maxRow);
		maxRow.setText(
				new StringBuffer().append(MainCanvas.getString(12546))
						.append(this.maxBet).toString(), false);
		maxRow.setVisible(false);

		int rowTop3 = yTop + (3 * rowH);
		int[] minRect = Geometry.rect(0, rowTop3, screenWidth, rowTop3 + rowH);
		Widget minRow = new Widget("", (Widget) this);
		minRow.setBounds(minRect);
		UiBuilder.attach(minRow);
		minRow.setText(
				new StringBuffer().append(MainCanvas.getString(12547))
						.append(this.minBet).toString(), false);
		minRow.setVisible(false);

		int rowTop5 = yTop + (5 * rowH);
		int[] affordRect = Geometry.rect(0, rowTop5, screenWidth, rowTop5 + rowH);
		Widget affordRow = new Widget("", this);
		affordRow.setBounds(affordRect);
		UiBuilder.attach(affordRow);
		affordRow.setText(
				new StringBuffer().append(MainCanvas.getString(12549))
						.append(this.affordableMax).toString(), false);
		affordRow.setVisible(false);

		this.setTitle("");
		this.setRightKey(12302);
		affordRow.addChild(new Animation(((Widget) this).originX, ((Widget) this).originX,
				Geometry.rect(((Widget) this).originX, -ScreenInfo.width(), 0), 700, 0,
				Clock.now()), 0);
	}

	public final boolean onSelect() {
		this.getStage().setTitleShown(true);
		MainCanvas.gameManager.reset();
		MainCanvas.soundManager.stopMusic();
		// The bet is written last, after the game manager reset.
		MainCanvas.playerData.bet = this.currentBet;
		return true;
	}

	public final boolean increaseBet() {
		this.currentBet += this.betStep;
		if (this.currentBet > this.maxBet) {
			// From 400 with maxBet 420, +50 gives 450, which is clamped to 420.
			this.currentBet = this.maxBet;
		}
		updateAmountLabel();
		return true;
	}

	public final boolean decreaseBet() {
		this.currentBet -= this.betStep;
		// From 420 with minBet 100 this gives 370; any result below minBet becomes minBet.
		if (this.currentBet < this.minBet) {
			this.currentBet = this.minBet;
		}
		updateAmountLabel();
		return true;
	}

	private void updateAmountLabel() {
		String amountText = new StringBuffer().append("$")
				.append(this.currentBet).toString();
		this.amountLabel.setText(amountText, false);
	}

	/**
	 * Back, the left soft key and tick do nothing beyond consuming their call.
	 */
	public final boolean onBack() {
		return true;
	}

	public final boolean onLeftKey() {
		return true;
	}

	public final void tick() {
	}
}
