/*
 * Runs the level picker: one paged row per level, stepped through with previous and next and
 * confirmed with select, which drives a pick animation, audio and game-state records before
 * handing off to another screen. The constructor builds every row and shares the left icon,
 * preview and title widgets across them, then resetState may queue a progress screen. Each update
 * tick first waits out loading, then advances the stage machine (0 idle, 1 to 3 after a pick),
 * while super.lastAction records which page animation is running. A page turn lands only when that
 * animation ends, and setting inGame makes the next update tear down the session and show the next
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends CursorMenu {
	public IntroScreen progressItem;
	/**
	 * Pick sequence step read by update: 0 idle and navigating, 1 start the pick mode, 2 wait for
	 * the slot, 3 wait for the pick animation, then back to 0.
	 */
	public int stage;
	/**
	 * False until loading ends; while false, update shows the progress screen and skips everything
	 * else.
	 */
	public boolean ready;
	public boolean started;
	/**
	 * Set once the progress screen has been shown, so update shows it only on the first loading
	 * tick.
	 */
	public boolean paused;
	/**
	 * Counts the extra ticks after preloading finishes; it starts at zero, so update's countdown
	 * runs 3, 2, 1, 0.
	 */
	public int index;
	public Widget leftItem;
	public Widget rightItem;
	public Widget titleItem;
	/**
	 * Static, so it survives rebuilding this screen; once a first pick is recorded it is true, and
	 * lastIndex then blocks picking that level again. onConfirm, resetState and leaveGame clear it.
	 */
	public static boolean busy = false;
	/**
	 * Level taken by the first pick, or -1 when there is none.
	 */
	public static int lastIndex = -1;
	/**
	 * When set, update leaves the screen on its next tick, and paint draws only the black message
	 * screen.
	 */
	private boolean inGame = false;
	/**
	 * Chooses the exit: true goes to commandIndex, false goes to screen 0 and its follow-up
	 * screens.
	 */
	private boolean showMenu = false;
	private boolean firstRun;

	public LevelSelectScreen(Display2 am) {
		super(am, 1);
		ScreenStack.loadingShown = true;
		final int screenWidth = Display3.getWidth();
		// The transition begun here is ended by leaveGame.
		GameScreen2.gameFlow.transitioning = true;
		final TextTable table = GameScreen2.gameFlow.player;
		this.firstRun = true;
		KeyState.reset();
		setFooterFromId(11008);
		setTitle(11022);
		if (GameScreen2.resumeScreen != null) {
			GameScreen2.resumeScreen = null;
		}
		// Where update sends the player after the last pick: screen 7 in mode 5, otherwise screen
		// 9.
		if (GameScreen2.config.mode == 5) {
			commandIndex = 7;
		} else {
			commandIndex = 9;
		}
		setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
		autoSize = false;
		ScreenFactory.applyTheme(this);
		final int count = GameScreen2.gameFlow.player.size();
		for (int i = 0; i < count; i++) {
			final boolean unlocked = GameScreen2.config.isSlotBitSet(i);
			// One row page per level, so a page index is also the level index passed to
			// isSlotBitSet, getImageId and the selector.
			final Widget row = new Widget("", this, null);
			row.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
			ScreenFactory.applyTheme(row);
			row.autoSize = false;
			final RowSelector selector = new RowSelector(row, GameScreen2.getBank(), i);
			selector.autoSize = false;
			selector.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
			selector.alpha = 255;
			selector.backgroundState.setOpacity(255);
			selector.setPressed(false);
			// Every widget uses the same transition slots: canClose and canMove play 3
			// and 5 as the page leaves, update plays 2 and 4 as the new page enters, and onConfirm
			// and a pick play 1. The selector's fades run opposite to the icon fades for the same
			// slot.
			selector.addEffect(new Animation(selector.backgroundState, 255, 0, 300, 0, Easing.standard(), 0),
					0);
			selector.addEffect(new Animation(selector.backgroundState, 0, 255, 300, 0, Easing.standard(), 0),
					1);
			selector.addEffect(new Animation(selector.backgroundState, 255, 0, 300, 0, Easing.standard(), 0),
					2);
			selector.addEffect(new Animation(selector.backgroundState, 255, 0, 300, 0, Easing.standard(), 0),
					4);
			selector.addEffect(new Animation(selector.backgroundState, 0, 255, 300, 0, Easing.standard(), 0),
					3);
			selector.addEffect(new Animation(selector.backgroundState, 0, 255, 300, 0, Easing.standard(), 0),
					5);
			if (i == 0) {
				// Shared items are built once and attached to every row
				final int e = table.getImageId(0);
				this.leftItem = new Label(row, e, 0, null);
				this.leftItem.autoSize = false;
				// The icon's top is the screen middle minus a full icon plus a quarter icon: with
				// height 320 and an 80-high icon, y is 160 - 80 + 20 = 100.
				final int[] leftBounds = Rect.create(0, (Display3.getHeight() >> 1)
						- (((Label) this.leftItem).getHeight() >> 0)
						+ (((Label) this.leftItem).getHeight() >> 2), Display3.getWidth(),
						Display3.getHeight());
				this.leftItem.setBounds(leftBounds);
				this.leftItem.setPressed(false);
				this.leftItem.addEffect(new Animation(this.leftItem.backgroundState, 0, 15, 300, 0,
						Easing.standard(), 0), 0);
				this.leftItem.addEffect(new Animation(this.leftItem.backgroundState, 15, 0, 300, 0,
						Easing.standard(), 0), 1);
				this.leftItem.addEffect(new Animation(this.leftItem.backgroundState, 0, 15, 300, 0,
						Easing.standard(), 0), 2);
				this.leftItem.addEffect(new Animation(this.leftItem.backgroundState, 0, 15, 300, 0,
						Easing.standard(), 0), 4);
				this.leftItem.addEffect(new Animation(this.leftItem.backgroundState, 15, 0, 300, 0,
						Easing.standard(), 0), 3);
				this.leftItem.addEffect(new Animation(this.leftItem.backgroundState, 15, 0, 300, 0,
						Easing.standard(), 0), 5);
				final int leftHeight = ((Label) this.leftItem).getHeight();
				final int[] g = this.leftItem.bounds;
				final int height = ResourceArchive.getImage(
						table.getLimit(0)).getHeight();
				// Centres the preview on the left icon's bottom edge: icon top 100, icon height 80
				// and preview height 60 give a band from 150 to 210. It is sized from level 0's
				// preview, and every row reuses it.
				final int[] rightBounds = Rect.create(g[0] + 0, g[1] + leftHeight
						- (height >> 1), Display3.getWidth(), g[1] + leftHeight + (height >> 1));
				this.rightItem = new Label(row, table.getLimit(0), 0, null);
				this.rightItem.autoSize = false;
				this.rightItem.setBounds(rightBounds);
				this.rightItem.setPressed(false);
				this.rightItem.addEffect(new Animation(this.rightItem.backgroundState, 0, 15, 300, 50,
						Easing.standard(), 0), 0);
				this.rightItem.addEffect(new Animation(this.rightItem.backgroundState, 15, 0, 300, 0,
						Easing.standard(), 0), 1);
				this.rightItem.addEffect(new Animation(this.rightItem.backgroundState, 0, 15, 300, 0,
						Easing.standard(), 0), 2);
				this.rightItem.addEffect(new Animation(this.rightItem.backgroundState, 0, 15, 300, 0,
						Easing.standard(), 0), 4);
				this.rightItem.addEffect(new Animation(this.rightItem.backgroundState, 15, 0, 300, 0,
						Easing.standard(), 0), 3);
				this.rightItem.addEffect(new Animation(this.rightItem.backgroundState, 15, 0, 300, 0,
						Easing.standard(), 0), 5);
			} else {
				row.addChild(this.leftItem);
				row.addChild(this.rightItem);
			}
			final int[] g2 = ((Widget) this.rightItem).bounds;
			final Label leftArrow = new Label(row, 371, 0, null);
			final int leftArrowHeight = leftArrow.getHeight();
			final int leftArrowWidth = leftArrow.getWidth();
			leftArrow.autoSize = false;
			final int[] leftArrowBounds = Rect.create(g2[0] + 5, g2[1] + 46 + 11, g2[0] + 5 + leftArrowWidth,
					g2[1] + 46 + 11 + leftArrowHeight);
			leftArrow.setBounds(leftArrowBounds);
			leftArrow.setPressed(false);
			leftArrow.addEffect(new Move(leftArrow.bounds, Rect.offset(leftArrowBounds, -5, 0),
					leftArrowBounds, 300, 0, Easing.standard()), 2);
			leftArrow.addEffect(new Move(leftArrow.bounds, Rect.offset(leftArrowBounds, -5, 0),
					leftArrowBounds, 300, 0, Easing.standard()), 3);
			// Locked levels show one fixed text instead of their name, so the arrows are placed
			// from that text's width.
			final String label = GameScreen2.getText((unlocked) ? table.nameIdOf(i) : 7173);
			final Widget nameItem = new MenuPanel("", row, null);
			nameItem.autoSize = false;
			nameItem.backgroundState.setSpacing(0);
			nameItem.backgroundState.setAlign(2);
			nameItem.backgroundState.setTextColor(65535);
			nameItem.backgroundState.setShadowColor(61440);
			nameItem.backgroundState.setPooledImage(0);
			nameItem.textStyle = Display3.getWidth();
			nameItem.setScrollOptions(false, false);
			nameItem.setText(label, true);
			nameItem.setPressed(false);
			final int textWidth = nameItem.activeStyle.getPalette().measureWidth(nameItem.text, true, Display3.getWidth());
			final int textHeight = 4
					* nameItem.activeStyle.getPalette().measureHeight(
							nameItem.text, false,
							Display3.getWidth());
			final int textTop = g2[3] - 6;
			final int[] nameBounds = Rect.create(g2[0] + 15, textTop, g2[0] + 15 + textWidth,
					textTop + textHeight);
			nameItem.setBounds(nameBounds);
			// Slides the label in from the left: the offset is minus its x plus its width, so x 20
			// and width 100 shift it by -120, just past the left edge, before it moves to
			// nameBounds.
			nameItem.addEffect(new Move(nameItem.bounds, Rect.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0),
					nameBounds, 300, 0, Easing.linear()), 0);
			nameItem.addEffect(new Move(nameItem.bounds, nameBounds,
					Rect.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0), 300, 0,
					Easing.linear()), 1);
			nameItem.addEffect(new Move(nameItem.bounds, Rect.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0),
					nameBounds, 300, 0, Easing.linear()), 2);
			nameItem.addEffect(new Move(nameItem.bounds, Rect.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0),
					nameBounds, 300, 0, Easing.linear()), 4);
			nameItem.addEffect(new Move(nameItem.bounds, nameBounds,
					Rect.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0), 300, 0,
					Easing.linear()), 3);
			nameItem.addEffect(new Move(nameItem.bounds, nameBounds,
					Rect.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0), 300, 0,
					Easing.linear()), 5);
			if (i == 0) {
				this.titleItem = new Widget("", row, null);
				this.titleItem.autoSize = false;
				this.titleItem.backgroundState.setAlign(1);
				if (GameScreen2.config.isChannelEnabled(1)) {
					this.titleItem.setText(GameScreen2.getText(3844).toUpperCase(), false);
				} else {
					this.titleItem.setText(GameScreen2.getText(7177), false);
				}
				this.titleItem.backgroundState.setSpacing(-2);
				this.titleItem.backgroundState.setPooledImage(1);
				this.titleItem.backgroundState.setPadding(0);
				this.titleItem.setPressed(false);
				this.titleItem.backgroundState.getPalette().measureWidth(
						this.titleItem.text, true,
						Display3.getWidth());
				final int titleHeight = this.titleItem.backgroundState.getPalette().measureHeight(
						this.titleItem.text, true,
						Display3.getWidth());
				final int[] titleBounds = Rect.create(0, 0, Display3.getWidth() - 2,
						titleHeight);
				this.titleItem.setBounds(titleBounds);
			} else {
				row.addChild(this.titleItem);
			}
			final Label rightArrow = new Label(row, 372, 0, null);
			final int rightArrowHeight = rightArrow.getHeight();
			final int rightArrowWidth = rightArrow.getWidth();
			rightArrow.autoSize = false;
			// Sits right of the label, with a gap of one 32nd of the screen width (7 pixels on a
			// 240-wide screen), so it follows each row's label width.
			final int[] rightArrowBounds = Rect.create(
					g2[0] + 15 + textWidth
							+ (screenWidth >> 5),
					g2[1] + 46 + 11, g2[0] + 15 + textWidth
							+ (screenWidth >> 5) + rightArrowWidth, g2[1] + 46 + 11 + rightArrowHeight);
			rightArrow.setBounds(rightArrowBounds);
			rightArrow.setPressed(false);
			rightArrow.addEffect(new Move(rightArrow.bounds, Rect.offset(rightArrowBounds, 5, 0),
					rightArrowBounds, 300, 0, Easing.standard()), 4);
			rightArrow.addEffect(new Move(rightArrow.bounds, Rect.offset(rightArrowBounds, 5, 0),
					rightArrowBounds, 300, 0, Easing.standard()), 5);
		}
		// Every row was built hidden; only page 0 is shown to start.
		focusIndex(0);
		SoundPlayer.reloadCurrent();
		// Drops cached image 419, the background that InfoScreen installs.
		ResourceArchive.images[419] = null;
		resetState();
	}

	/**
	 * Clears the channel flag of player 1 and then of player 0, switching player before each, so
	 * player 0 ends up active. It then clears the pick statics and the started flag.
	 */
	private void resetState() {
		GameScreen2.config.channel = 1;
		GameScreen2.config.setChannelFlag(false);
		GameScreen2.config.channel = 0;
		GameScreen2.config.setChannelFlag(false);
		GameScreen2.config.setChannelEnabled(0, false);
		LevelSelectScreen.busy = false;
		this.started = false;
		this.opaque = true;
		final SceneRenderer audio = GameScreen2.getBank();
		SceneRenderer.highlightSlotA = -1;
		SceneRenderer.highlightSlotB = -1;
		audio.loadBackgroundImage(420);
		boolean ready;
		// The progress screen starts at the preload count plus 4, or at 4 when preloading is
		// already done, which is the same scale update feeds to selectFromBottom.
		if (this.firstRun) {
			ready = false;
			this.progressItem = (IntroScreen) ScreenFactory
					.createScreen(this.getGame(), 82);
			if (SceneView.isLoadDone()) {
				this.progressItem.itemCount2 = 4;
			} else {
				this.progressItem.itemCount2 = SceneView.getSceneId() + 4;
			}
		} else {
			ready = true;
		}
		this.ready = ready;
		this.paused = false;
		this.stage = 0;
		audio.resetSlots(0);
		GameScreen2.getBank();
		LevelSelectScreen.busy = false;
	}

	/**
	 * Returns to idle for the next pick without a loading phase, since ready is set at once.
	 */
	private void resetRound() {
		this.started = false;
		this.opaque = true;
		this.ready = true;
		this.paused = false;
		this.stage = 0;
		propagateRefresh(0);
	}

	/**
	 * The left and right icons are shared by all rows, so this one call changes what every page
	 * shows; it must follow each page change.
	 */
	private void updateItemText() {
		GameScreen2.prepareTransition();
		final TextTable table = GameScreen2.gameFlow.player;
		this.leftItem.backgroundState.loadImage(
				GameScreen2.config.isSlotBitSet(findFocusedIndex()) ? table.getImageId(findFocusedIndex()) : table
						.imageIdOf(findFocusedIndex()));
		if (GameScreen2.config.isSlotBitSet(findFocusedIndex())) {
			this.rightItem.backgroundState.loadImage(
					table.getLimit(findFocusedIndex()));
			return;
		}
		// Locked levels keep the current preview image and only reset it to frame 0.
		this.rightItem.backgroundState.loadImage(0);
	}

	/**
	 * Starts a pick on the current page. It returns false when the level is locked, a pick has
	 * already started, or the page is the level the first pick took. On success it records the
	 * start and play time for the current player, marks it, and sets stage 1 so that update runs the
	 * pick sequence.
	 */
	public final boolean onActivate() {
		// A page animation is running, so it is finished at once instead of picking.
		if (super.lastAction != -1) {
			this.getChild(super.cursor).removeAllEffects();
		} else {
			final int page = this.findFocusedIndex();
			GameScreen2.getBank();
			final GameProgress state = GameScreen2.config;
			if (state.isSlotBitSet(page) && !this.started) {
				if (LevelSelectScreen.busy) {
					// The same level cannot be picked twice
					if (page == LevelSelectScreen.lastIndex) {
						return false;
					}
					super.cursor = page;
				} else {
					super.cursor = page;
					// First pick: remember the level so the second pick cannot reuse it.
					LevelSelectScreen.lastIndex = page;
					LevelSelectScreen.busy = true;
				}
				this.started = true;
				state.configureChannel(state.channel, page, state.isChannelEnabled(state.channel),
						state.getSetting(state.channel));
				if (GameScreen2.config.mode == 5) {
					state.setChoices(page);
				}
				state.setRecordValue(
						state.channel, SceneRenderer.getDefaultMode());
				state.setChannelFlag(true);
				super.lastAction = -1;
				super.cursor = page;
				this.stage = 1;
				SoundPlayer.getInstance().playVolumeTrack(page);
				return true;
			}
			if (state.isSlotBitSet(page)) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Resets the pick statics and the title, then plays slot 1 on the current page and sets action
	 * 2; update finishes the round when that animation ends. Locks both soft keys and always
	 * returns true.
	 */
	public final boolean onConfirm() {
		final SceneRenderer audio = GameScreen2.getBank();
		LevelSelectScreen.lastIndex = -1;
		LevelSelectScreen.busy = false;
		SceneRenderer.highlightSlotA = -1;
		SceneRenderer.highlightSlotB = -1;
		if (GameScreen2.config.isChannelEnabled(1)) {
			this.titleItem.setText(GameScreen2.getText(3844).toUpperCase(), false);
		} else {
			this.titleItem.setText(GameScreen2.getText(7177), false);
		}
		if (super.lastAction != -1) {
			this.getChild(super.cursor).removeAllEffects();
		} else {
			super.lastAction = 2;
			super.cursor = this.findFocusedIndex();
			this.getChild(super.cursor).propagateRefresh(
					1);
			audio.setSlotState(this.findFocusedIndex(), 0, true);
			this.stage = 0;
		}
		this.getGame().upperPanel.enabled = false;
		this.getGame().lowerPanel.enabled = false;
		return true;
	}

	/**
	 * Only starts the leaving animation (slot 3) and sets action 1; update turns the page when it
	 * ends. A press while an animation runs skips that animation instead.
	 */
	public final boolean canClose() {
		GameScreen2.getBank();
		if (super.lastAction != -1) {
			this.getChild(super.cursor).removeAllEffects();
		} else {
			super.lastAction = 1;
			super.cursor = this.findFocusedIndex();
			this.getChild(super.cursor).propagateRefresh(
					3);
		}
		return true;
	}

	/**
	 * Same as canClose, with action 0 and leaving slot 5.
	 */
	public final boolean canMove() {
		GameScreen2.getBank();
		if (super.lastAction != -1) {
			this.getChild(super.cursor).removeAllEffects();
		} else {
			super.lastAction = 0;
			super.cursor = this.findFocusedIndex();
			this.getChild(super.cursor).propagateRefresh(
					5);
		}
		return true;
	}

	public final Display2 getGame() {
		return (Display2) ((Widget) this).parent;
	}

	/**
	 * Suspends the display, resets and releases App state, clears busy and ends the transition the
	 * constructor began.
	 */
	private void leaveGame() {
		this.getGame().setBackVisible(true);
		GameScreen2.events.reset();
		GameScreen2.freeCaches();
		GameScreen2.resumeScreen = null;
		GameScreen2.prepareTransition();
		LevelSelectScreen.busy = false;
		GameScreen2.gameFlow.transitioning = false;
	}

	/**
	 * Once inGame is set, paints a black screen with one centred message and blank soft keys until
	 * update switches screens.
	 */
	public final void paint(final Graphics graphics) {
		if (!this.inGame) {
			super.paint(graphics);
			return;
		}
		final int width = Display3.getWidth();
		final int height = Display3.getHeight();
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		final BitmapFont painter = this.getCurrentState().getPalette();
		painter.horizontalAlign = 2;
		painter.verticalAlign = 1;
		// The text band starts at 3 * (height >> 3), which is 120 for a height of 320.
		painter.layoutText(Rect.create(0, 3 * (height >> 3), width, 4 * (height >> 3)),
				GameScreen2.getText(11013), false, 0);
		setTitleText("");
		setFooterText("");
	}

	public final void update() {
		if (this.isTopScreen()) {
			GameScreen2.gameFlow.screenRenderer.dirty = true;
		}
		// Leaving always goes through leaveGame first. With showMenu set, commandIndex is shown;
		// otherwise screen 0 is shown, then 58 unless in mode 5, then 59 when option 1 is set.
		if (this.inGame) {
			this.leaveGame();
			if (this.showMenu) {
				this.getGame().push(
						ScreenFactory.createScreen(this.getGame(), this.commandIndex), true);
				return;
			}
			this.getGame().push(
					ScreenFactory.createScreen(super.host, 0), true);
			if (GameScreen2.config.mode != 5) {
				this.getGame().push(
						ScreenFactory.createScreen(super.host, 58),
						true);
				if (GameScreen2.config.isChannelEnabled(1)) {
					this.getGame().push(
							ScreenFactory.createScreen(super.host, 59),
							true);
				}
			}
			return;
		}
		final SceneRenderer audio = GameScreen2.getBank();
		final SceneView preloader = GameScreen2.loader;
		final GameProgress state = GameScreen2.config;
		// Show the progress screen until loading has finished
		if (!this.ready) {
			if (!this.paused) {
				this.getGame().push(this.progressItem, false);
				this.paused = true;
			}
			int remaining;
			// While preloading, progress is the files left plus 5: with 10 in total and 7 loaded,
			// 4 are left and progress is 8. Afterwards it counts 3, 2, 1, 0 over four ticks, and
			// only 0 marks loading done.
			if (!SceneView.isLoadDone()) {
				remaining = SceneView.getSceneId() - preloader.advanceLoad(true) + 1;
				this.progressItem.selectFromBottom(remaining + 4);
			} else {
				remaining = 3 - this.index;
				this.progressItem.selectFromBottom(remaining);
				++this.index;
			}
			if (remaining != 0) {
				return;
			}
			this.ready = true;
			audio.setAllSlotStates(0, true);
			this.getGame().setBackVisible(false);
		}
		audio.activateSlot(this.findFocusedIndex());
		// Idle: all work waits until the active page's animation has finished.
		if (this.stage == 0) {
			if (!this.getChild(super.cursor).isAnimating()) {
				// Action 3 makes the first child visible and then picks the page.
				if (super.lastAction == 3) {
					super.lastAction = -1;
					this.getChild(super.cursor).getChild(0)
							.setPressed(true);
					this.onActivate();
				}
				// The page index changes only now, after the leaving animation, and the new page
				// plays its entering slot: 2 after previous, 4 after next.
				if (super.lastAction == 1 || super.lastAction == 0) {
					if (super.lastAction == 1) {
						this.moveLeftIfAllowed();
					} else {
						this.moveRightIfAllowed();
					}
					this.updateItemText();
					this.getChild(super.cursor).finishEffects();
					this.getChild(this.findFocusedIndex())
							.propagateRefresh(
									(super.lastAction == 1) ? 2 : 4);
					super.lastAction = -1;
				}
				// End of onConfirm's animation: player 1 hands back to player 0 for another round,
				// while player 0 ends the screen toward screen 0.
				if (!this.getChild(this.findFocusedIndex())
						.isAnimating()
						&& super.lastAction == 2) {
					if (GameScreen2.config.channel == 1) {
						GameScreen2.config.channel = 0;
						GameScreen2.config.setChannelFlag(false);
						this.resetRound();
					} else {
						this.inGame = true;
						this.showMenu = false;
						GameScreen2.config.channel = 0;
						GameScreen2.config.setChannelFlag(false);
					}
					this.getChild(this.findFocusedIndex())
							.finishEffects();
					super.lastAction = -1;
				}
			}
		} else if (this.stage == 1) {
			// Stage 1 switches the page's slot to mode 1 once, then moves on to wait.
			audio.setSlotState(this.findFocusedIndex(), 1, false);
			this.stage = 2;
		} else if (this.stage == 2) {
			// Once the slot is active, stage 2 stores the picked page as the first or second pick
			// according to lastIndex and plays slot 1.
			if (audio.isSlotActive(this.findFocusedIndex())) {
				if (super.cursor == LevelSelectScreen.lastIndex) {
					SceneRenderer.highlightSlotA = super.cursor;
				} else {
					SceneRenderer.highlightSlotB = super.cursor;
				}
				this.getChild(super.cursor).propagateRefresh(
						1);
				this.stage = 3;
			}
		} else if (this.stage == 3) {
			// Stage 3 sets the title on every tick until the pick animation ends, then restores
			// slot mode 0, records completion for the current player and returns to idle.
			if (GameScreen2.config.isChannelEnabled(1)) {
				this.titleItem.setText(
						GameScreen2.getText(7176), false);
			} else {
				this.titleItem.setText(
						GameScreen2.getText(7178), false);
			}
			if (!this.getChild(this.findFocusedIndex())
					.isAnimating()) {
				this.started = false;
				this.getChild(this.findFocusedIndex())
						.finishEffects();
				super.lastAction = -1;
				audio.setSlotState(this.findFocusedIndex(), 0, true);
				this.stage = 0;
				state.setSlotExtra(state.channel,
						this.findFocusedIndex());
				// In mode 1 the second player picks next
				if (state.mode == 1
						&& state.channel == 0) {
					state.channel = 1;
					this.resetRound();
					this.moveRightIfAllowed();
					this.updateItemText();
				} else {
					// Otherwise the round is over, and the next tick leaves to commandIndex.
					this.inGame = true;
					this.showMenu = true;
				}
			}
		}
		this.autoAdvance();
		this.updateTree();
		this.onInit();
		// The secondary soft key text stays blank while the level's model is hidden (locked) and is
		// restored otherwise.
		if (!audio.visible) {
			this.setTitleText("");
			return;
		}
		this.setTitle(11022);
	}
}
