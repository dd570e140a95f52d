/*
 * Runs the level picker: one paged row per level, stepped through with previous and next and
 * confirmed with select, which drives a pick animation, audio and game-state records before
 * handing off to another screen. The constructor builds every row and shares the left icon,
 * preview and title widgets across them, then resetState may queue a progress screen. Each update
 * tick first waits out loading, then advances the stage machine (0 idle, 1 to 3 after a pick),
 * while super.action records which page animation is running. A page turn lands only when that
 * animation ends, and setting inGame makes the next update tear down the session and show the next
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends PagedScreen {
	public ProgressItem progressItem;
	/**
	 * Pick sequence step read by update: 0 idle and navigating, 1 start the pick track, 2 wait for
	 * audio, 3 wait for the pick animation, then back to 0.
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
	 * lastIndex then blocks picking that level again. onStart, resetState and leaveGame clear it.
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
	 * Chooses the exit: true goes to returnScreen, false goes to screen 0 and its follow-up
	 * screens.
	 */
	private boolean showMenu = false;
	private boolean firstRun;

	public LevelSelectScreen(Display am) {
		super(am, 1);
		App.setLoading(true);
		final int screenWidth = ClockUtils.getWidth();
		// The transition begun here is ended by leaveGame.
		App.session.transition.begin(2, 0);
		final LevelTable table = App.session.levels.table;
		this.firstRun = true;
		App.session.input.clear();
		setPrimaryKey(11008);
		setSecondaryKey(11022);
		if (App.pending != null) {
			App.pending = null;
		}
		// Where update sends the player after the last pick: screen 7 in mode 5, otherwise screen
		// 9.
		if (App.gameState.mode == 5) {
			returnScreen = 7;
		} else {
			returnScreen = 9;
		}
		setBounds(Layout.rect(0, 0, ClockUtils.getWidth(), ClockUtils.getHeight()));
		selectable = false;
		UiUtils.register(this);
		final int count = App.session.levels.count();
		for (int i = 0; i < count; i++) {
			final boolean unlocked = App.gameState.isUnlocked(i);
			// One row page per level, so a page index is also the level index passed to
			// isUnlocked, getIcon and the selector.
			final Widget row = new RowItem(this, 0, null);
			row.setBounds(Layout.rect(0, 0, ClockUtils.getWidth(), ClockUtils.getHeight()));
			UiUtils.register(row);
			row.selectable = false;
			final RowSelector selector = new RowSelector(row, App.audio(), i);
			selector.selectable = false;
			selector.setBounds(Layout.rect(0, 0, ClockUtils.getWidth(), ClockUtils.getHeight()));
			selector.alpha = 255;
			selector.style.setAlpha(255);
			selector.setVisible(false);
			// Every widget uses the same transition slots: selectPrevious and selectNext play 3
			// and 5 as the page leaves, update plays 2 and 4 as the new page enters, and onStart
			// and a pick play 1. The selector's fades run opposite to the icon fades for the same
			// slot.
			selector.setTransition(new FadeEffect(selector.style, 255, 0, 300, 0, Interpolators.standard(), 0),
					0);
			selector.setTransition(new FadeEffect(selector.style, 0, 255, 300, 0, Interpolators.standard(), 0),
					1);
			selector.setTransition(new FadeEffect(selector.style, 255, 0, 300, 0, Interpolators.standard(), 0),
					2);
			selector.setTransition(new FadeEffect(selector.style, 255, 0, 300, 0, Interpolators.standard(), 0),
					4);
			selector.setTransition(new FadeEffect(selector.style, 0, 255, 300, 0, Interpolators.standard(), 0),
					3);
			selector.setTransition(new FadeEffect(selector.style, 0, 255, 300, 0, Interpolators.standard(), 0),
					5);
			if (i == 0) {
				// Shared items are built once and attached to every row
				final int e = table.getIcon(0);
				this.leftItem = new IconItem(row, e, 0, null);
				this.leftItem.selectable = false;
				// The icon's top is the screen middle minus a full icon plus a quarter icon: with
				// height 320 and an 80-high icon, y is 160 - 80 + 20 = 100.
				final int[] leftBounds = Layout.rect(0, (ClockUtils.getHeight() >> 1)
						- (((IconItem) this.leftItem).getHeight() >> 0)
						+ (((IconItem) this.leftItem).getHeight() >> 2), ClockUtils.getWidth(),
						ClockUtils.getHeight());
				this.leftItem.setBounds(leftBounds);
				this.leftItem.setVisible(false);
				this.leftItem.setTransition(new FadeEffect(this.leftItem.style, 0, 15, 300, 0,
						Interpolators.standard(), 0), 0);
				this.leftItem.setTransition(new FadeEffect(this.leftItem.style, 15, 0, 300, 0,
						Interpolators.standard(), 0), 1);
				this.leftItem.setTransition(new FadeEffect(this.leftItem.style, 0, 15, 300, 0,
						Interpolators.standard(), 0), 2);
				this.leftItem.setTransition(new FadeEffect(this.leftItem.style, 0, 15, 300, 0,
						Interpolators.standard(), 0), 4);
				this.leftItem.setTransition(new FadeEffect(this.leftItem.style, 15, 0, 300, 0,
						Interpolators.standard(), 0), 3);
				this.leftItem.setTransition(new FadeEffect(this.leftItem.style, 15, 0, 300, 0,
						Interpolators.standard(), 0), 5);
				final int leftHeight = ((IconItem) this.leftItem).getHeight();
				final int[] g = this.leftItem.bounds;
				final int height = ResourceLoader.getImage(
						table.getPreview(0)).getHeight();
				// Centres the preview on the left icon's bottom edge: icon top 100, icon height 80
				// and preview height 60 give a band from 150 to 210. It is sized from level 0's
				// preview, and every row reuses it.
				final int[] rightBounds = Layout.rect(g[0] + 0, g[1] + leftHeight
						- (height >> 1), ClockUtils.getWidth(), g[1] + leftHeight + (height >> 1));
				this.rightItem = new IconItem(row, table.getPreview(0), 0, null);
				this.rightItem.selectable = false;
				this.rightItem.setBounds(rightBounds);
				this.rightItem.setVisible(false);
				this.rightItem.setTransition(new FadeEffect(this.rightItem.style, 0, 15, 300, 50,
						Interpolators.standard(), 0), 0);
				this.rightItem.setTransition(new FadeEffect(this.rightItem.style, 15, 0, 300, 0,
						Interpolators.standard(), 0), 1);
				this.rightItem.setTransition(new FadeEffect(this.rightItem.style, 0, 15, 300, 0,
						Interpolators.standard(), 0), 2);
				this.rightItem.setTransition(new FadeEffect(this.rightItem.style, 0, 15, 300, 0,
						Interpolators.standard(), 0), 4);
				this.rightItem.setTransition(new FadeEffect(this.rightItem.style, 15, 0, 300, 0,
						Interpolators.standard(), 0), 3);
				this.rightItem.setTransition(new FadeEffect(this.rightItem.style, 15, 0, 300, 0,
						Interpolators.standard(), 0), 5);
			} else {
				row.addChild(this.leftItem);
				row.addChild(this.rightItem);
			}
			final int[] g2 = ((Widget) this.rightItem).bounds;
			final IconItem leftArrow = new IconItem(row, 371, 0, null);
			final int leftArrowHeight = leftArrow.getHeight();
			final int leftArrowWidth = leftArrow.getWidth();
			leftArrow.selectable = false;
			final int[] leftArrowBounds = Layout.rect(g2[0] + 5, g2[1] + 46 + 11, leftArrowWidth,
					leftArrowHeight);
			leftArrow.setBounds(leftArrowBounds);
			leftArrow.setVisible(false);
			leftArrow.setTransition(new Animation(leftArrow.bounds, Layout.offset(leftArrowBounds, -5, 0),
					leftArrowBounds, 300, 0, Interpolators.standard()), 2);
			leftArrow.setTransition(new Animation(leftArrow.bounds, Layout.offset(leftArrowBounds, -5, 0),
					leftArrowBounds, 300, 0, Interpolators.standard()), 3);
			// Locked levels show one fixed text instead of their name, so the arrows are placed
			// from that text's width.
			final String label = App.text((unlocked) ? table.getNameId(i) : 7173);
			final Widget nameItem = new TextItem("", row, null);
			nameItem.selectable = false;
			nameItem.style.setSpacing(0);
			nameItem.style.setAlignment(2);
			nameItem.style.setTextColor(65535);
			nameItem.style.setOutlineColor(61440);
			nameItem.style.setFont(0);
			nameItem.wrapWidth = ClockUtils.getWidth();
			nameItem.setWrap(false, false);
			nameItem.setText(label, true);
			nameItem.setVisible(false);
			final int textWidth = nameItem.activeStyle.getPainter().measureWidth(nameItem.text, true, ClockUtils.getWidth());
			final int textHeight = 4
					* nameItem.activeStyle.getPainter().measureHeight(
							nameItem.text, false,
							ClockUtils.getWidth());
			final int textTop = g2[3] - 6;
			final int[] nameBounds = Layout.rect(g2[0] + 15, textTop, g2[0] + 15 + textWidth,
					textTop + textHeight);
			nameItem.setBounds(nameBounds);
			// Slides the label in from the left: the offset is minus its x plus its width, so x 20
			// and width 100 shift it by -120, just past the left edge, before it moves to
			// nameBounds.
			nameItem.setTransition(new Animation(nameItem.bounds, Layout.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0),
					nameBounds, 300, 0, Clock.create()), 0);
			nameItem.setTransition(new Animation(nameItem.bounds, nameBounds,
					Layout.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0), 300, 0,
					Clock.create()), 1);
			nameItem.setTransition(new Animation(nameItem.bounds, Layout.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0),
					nameBounds, 300, 0, Clock.create()), 2);
			nameItem.setTransition(new Animation(nameItem.bounds, Layout.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0),
					nameBounds, 300, 0, Clock.create()), 4);
			nameItem.setTransition(new Animation(nameItem.bounds, nameBounds,
					Layout.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0), 300, 0,
					Clock.create()), 3);
			nameItem.setTransition(new Animation(nameItem.bounds, nameBounds,
					Layout.offset(nameBounds, -(nameItem.bounds[0] + textWidth), 0), 300, 0,
					Clock.create()), 5);
			if (i == 0) {
				this.titleItem = new Widget("", row, null);
				this.titleItem.selectable = false;
				this.titleItem.style.setAlignment(1);
				if (App.gameState.hasOption(1)) {
					this.titleItem.setText(App.text(3844).toUpperCase(), false);
				} else {
					this.titleItem.setText(App.text(7177), false);
				}
				this.titleItem.style.setSpacing(-2);
				this.titleItem.style.setFont(1);
				this.titleItem.style.setPadding(0);
				this.titleItem.setVisible(false);
				this.titleItem.style.getPainter().measureWidth(
						this.titleItem.text, true,
						ClockUtils.getWidth());
				final int titleHeight = this.titleItem.style.getPainter().measureHeight(
						this.titleItem.text, true,
						ClockUtils.getWidth());
				final int[] titleBounds = Layout.rect(0, 0, ClockUtils.getWidth() - 2,
						titleHeight);
				this.titleItem.setBounds(titleBounds);
			} else {
				row.addChild(this.titleItem);
			}
			final IconItem rightArrow = new IconItem(row, 372, 0, null);
			final int rightArrowHeight = rightArrow.getHeight();
			final int rightArrowWidth = rightArrow.getWidth();
			rightArrow.selectable = false;
			// Sits right of the label, with a gap of one 32nd of the screen width (7 pixels on a
			// 240-wide screen), so it follows each row's label width.
			final int[] rightArrowBounds = Layout.rect(
					g2[0] + 15 + textWidth
							+ (screenWidth >> 5),
					g2[1] + 46 + 11, g2[0] + 15 + textWidth
							+ (screenWidth >> 5) + rightArrowWidth, rightArrowHeight);
			rightArrow.setBounds(rightArrowBounds);
			rightArrow.setVisible(false);
			rightArrow.setTransition(new Animation(rightArrow.bounds, Layout.offset(rightArrowBounds, 5, 0),
					rightArrowBounds, 300, 0, Interpolators.standard()), 4);
			rightArrow.setTransition(new Animation(rightArrow.bounds, Layout.offset(rightArrowBounds, 5, 0),
					rightArrowBounds, 300, 0, Interpolators.standard()), 5);
		}
		// Every row was built hidden; only page 0 is shown to start.
		showPage(0);
		SoundManager.init();
		// Drops cached image 419, the background that InfoScreen installs.
		ResourceLoader.images[419] = null;
		resetState();
	}

	/**
	 * Saves the state for player 1 and then for player 0, switching player before each save, so
	 * player 0 ends up active. It then clears the pick statics and the started flag.
	 */
	private void resetState() {
		App.gameState.player = 1;
		App.gameState.save(false);
		App.gameState.player = 0;
		App.gameState.save(false);
		App.gameState.select(0, false);
		LevelSelectScreen.busy = false;
		this.started = false;
		this.opaque = true;
		final AudioController audio = App.audio();
		AudioController.firstPick = -1;
		AudioController.secondPick = -1;
		audio.load(420);
		boolean ready;
		// The progress screen starts at the preload count plus 4, or at 4 when preloading is
		// already done, which is the same scale update feeds to setProgress.
		if (this.firstRun) {
			ready = false;
			this.progressItem = (ProgressItem) UiUtils
					.createScreen(this.getGame(), 82);
			if (Preloader.isDone()) {
				this.progressItem.stage = 4;
			} else {
				this.progressItem.stage = Preloader.getCount() + 4;
			}
		} else {
			ready = true;
		}
		this.ready = ready;
		this.paused = false;
		this.stage = 0;
		audio.play(0);
		App.audio();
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
		play(0);
	}

	/**
	 * The left and right icons are shared by all rows, so this one call changes what every page
	 * shows; it must follow each page change.
	 */
	private void updateItemText() {
		App.sync();
		final LevelTable table = App.session.levels.table;
		this.leftItem.style.setImage(
				App.gameState.isUnlocked(currentPage()) ? table.getIcon(currentPage()) : table
						.getLockedIcon(currentPage()));
		if (App.gameState.isUnlocked(currentPage())) {
			this.rightItem.style.setImage(
					table.getPreview(currentPage()));
			return;
		}
		// Locked levels keep the current preview image and only reset it to frame 0.
		this.rightItem.style.setImageFrame(0);
	}

	/**
	 * Starts a pick on the current page. It returns false when the level is locked, a pick has
	 * already started, or the page is the level the first pick took. On success it records the
	 * start and play time for the current player, saves, and sets stage 1 so that update runs the
	 * pick sequence.
	 */
	public final boolean onSelect() {
		// A page animation is running, so it is finished at once instead of picking.
		if (super.action != -1) {
			this.getChild(super.activePage).skip();
		} else {
			final int page = this.currentPage();
			App.audio();
			final GameState state = App.gameState;
			if (state.isUnlocked(page) && !this.started) {
				if (LevelSelectScreen.busy) {
					// The same level cannot be picked twice
					if (page == LevelSelectScreen.lastIndex) {
						return false;
					}
					super.activePage = page;
				} else {
					super.activePage = page;
					// First pick: remember the level so the second pick cannot reuse it.
					LevelSelectScreen.lastIndex = page;
					LevelSelectScreen.busy = true;
				}
				this.started = true;
				state.begin(state.player, page, state.hasOption(state.player),
						state.getSetting(state.player));
				if (App.gameState.mode == 5) {
					state.markPlayed(page);
				}
				state.record(
						state.player, AudioController.getTime());
				state.save(true);
				super.action = -1;
				super.activePage = page;
				this.stage = 1;
				SoundManager.get().play(page);
				return true;
			}
			if (state.isUnlocked(page)) {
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
	public final boolean onStart() {
		final AudioController audio = App.audio();
		LevelSelectScreen.lastIndex = -1;
		LevelSelectScreen.busy = false;
		AudioController.firstPick = -1;
		AudioController.secondPick = -1;
		if (App.gameState.hasOption(1)) {
			this.titleItem.setText(App.text(3844).toUpperCase(), false);
		} else {
			this.titleItem.setText(App.text(7177), false);
		}
		if (super.action != -1) {
			this.getChild(super.activePage).skip();
		} else {
			super.action = 2;
			super.activePage = this.currentPage();
			this.getChild(super.activePage).play(
					1);
			audio.setTrack(this.currentPage(), 0, true);
			this.stage = 0;
		}
		((Widget) this.getGame().softLeft).locked = true;
		((Widget) this.getGame().softRight).locked = true;
		return true;
	}

	/**
	 * Only starts the leaving animation (slot 3) and sets action 1; update turns the page when it
	 * ends. A press while an animation runs skips that animation instead.
	 */
	public final boolean selectPrevious() {
		App.audio();
		if (super.action != -1) {
			this.getChild(super.activePage).skip();
		} else {
			super.action = 1;
			super.activePage = this.currentPage();
			this.getChild(super.activePage).play(
					3);
		}
		return true;
	}

	/**
	 * Same as selectPrevious, with action 0 and leaving slot 5.
	 */
	public final boolean selectNext() {
		App.audio();
		if (super.action != -1) {
			this.getChild(super.activePage).skip();
		} else {
			super.action = 0;
			super.activePage = this.currentPage();
			this.getChild(super.activePage).play(
					5);
		}
		return true;
	}

	public final Display getGame() {
		return (Display) ((Widget) this).owner;
	}

	/**
	 * Suspends the display, resets and releases App state, clears busy and ends the transition the
	 * constructor began.
	 */
	private void leaveGame() {
		this.getGame().setSuspended(true);
		App.session.reset();
		App.release();
		App.pending = null;
		App.sync();
		LevelSelectScreen.busy = false;
		App.session.transition.end();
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
		final int width = ClockUtils.getWidth();
		final int height = ClockUtils.getHeight();
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		final TextPainter painter = this.getTheme().getPainter();
		painter.hAlign = 2;
		painter.vAlign = 1;
		// The text band starts at 3 * (height >> 3), which is 120 for a height of 320.
		painter.drawText(Layout.rect(0, 3 * (height >> 3), width, 4 * (height >> 3)),
				App.text(11013), false, 0);
		setSecondaryKeyText("");
		setPrimaryKeyText("");
	}

	public final void update() {
		if (this.hasChanged()) {
			App.session.progress.dirty = true;
		}
		// Leaving always goes through leaveGame first. With showMenu set, returnScreen is shown;
		// otherwise screen 0 is shown, then 58 unless in mode 5, then 59 when option 1 is set.
		if (this.inGame) {
			this.leaveGame();
			if (this.showMenu) {
				this.getGame().show(
						UiUtils.createScreen(this.getGame(), this.returnScreen), true);
				return;
			}
			this.getGame().show(
					UiUtils.createScreen(super.host, 0), true);
			if (App.gameState.mode != 5) {
				this.getGame().show(
						UiUtils.createScreen(super.host, 58),
						true);
				if (App.gameState.hasOption(1)) {
					this.getGame().show(
							UiUtils.createScreen(super.host, 59),
							true);
				}
			}
			return;
		}
		final AudioController audio = App.audio();
		final Preloader preloader = App.preloader;
		final GameState state = App.gameState;
		// Show the progress screen until loading has finished
		if (!this.ready) {
			if (!this.paused) {
				this.getGame().show(this.progressItem, false);
				this.paused = true;
			}
			int remaining;
			// While preloading, progress is the files left plus 5: with 10 in total and 7 loaded,
			// 4 are left and progress is 8. Afterwards it counts 3, 2, 1, 0 over four ticks, and
			// only 0 marks loading done.
			if (!Preloader.isDone()) {
				remaining = Preloader.getCount() - preloader.getLoaded(true) + 1;
				this.progressItem.setProgress(remaining + 4);
			} else {
				remaining = 3 - this.index;
				this.progressItem.setProgress(remaining);
				++this.index;
			}
			if (remaining != 0) {
				return;
			}
			this.ready = true;
			audio.start(0, true);
			this.getGame().setSuspended(false);
		}
		audio.update(this.currentPage());
		// Idle: all work waits until the active page's animation has finished.
		if (this.stage == 0) {
			if (!this.getChild(super.activePage).isPlaying()) {
				// Action 3 makes the first child visible and then picks the page.
				if (super.action == 3) {
					super.action = -1;
					this.getChild(super.activePage).getChild(0)
							.setVisible(true);
					this.onSelect();
				}
				// The page index changes only now, after the leaving animation, and the new page
				// plays its entering slot: 2 after previous, 4 after next.
				if (super.action == 1 || super.action == 0) {
					if (super.action == 1) {
						this.previousPage();
					} else {
						this.nextPage();
					}
					this.updateItemText();
					this.getChild(super.activePage).stop();
					this.getChild(this.currentPage())
							.play(
									(super.action == 1) ? 2 : 4);
					super.action = -1;
				}
				// End of onStart's animation: player 1 hands back to player 0 for another round,
				// while player 0 ends the screen toward screen 0.
				if (!this.getChild(this.currentPage())
						.isPlaying()
						&& super.action == 2) {
					if (App.gameState.player == 1) {
						App.gameState.player = 0;
						App.gameState.save(false);
						this.resetRound();
					} else {
						this.inGame = true;
						this.showMenu = false;
						App.gameState.player = 0;
						App.gameState.save(false);
					}
					this.getChild(this.currentPage())
							.stop();
					super.action = -1;
				}
			}
		} else if (this.stage == 1) {
			// Stage 1 switches the page's audio to track 1 once, then moves on to wait.
			audio.setTrack(this.currentPage(), 1, false);
			this.stage = 2;
		} else if (this.stage == 2) {
			// Once the track is ready, stage 2 stores the picked page as the first or second pick
			// according to busy and plays slot 1.
			if (audio.isReady(this.currentPage())) {
				if (!LevelSelectScreen.busy) {
					AudioController.firstPick = super.activePage;
				} else {
					AudioController.secondPick = super.activePage;
				}
				this.getChild(super.activePage).play(
						1);
				this.stage = 3;
			}
		} else if (this.stage == 3) {
			// Stage 3 sets the title on every tick until the pick animation ends, then restores
			// track 0, records completion for the current player and returns to idle.
			if (App.gameState.hasOption(1)) {
				this.titleItem.setText(
						App.text(7176), false);
			} else {
				this.titleItem.setText(
						App.text(7178), false);
			}
			if (!this.getChild(this.currentPage())
					.isPlaying()) {
				this.started = false;
				this.getChild(this.currentPage())
						.stop();
				super.action = -1;
				audio.setTrack(this.currentPage(), 0, true);
				this.stage = 0;
				state.complete(state.player,
						this.currentPage());
				// In mode 1 the second player picks next
				if (state.mode == 1
						&& state.player == 0) {
					state.player = 1;
					this.resetRound();
					this.nextPage();
					this.updateItemText();
				} else {
					// Otherwise the round is over, and the next tick leaves to returnScreen.
					this.inGame = true;
					this.showMenu = true;
				}
			}
		}
		this.updateLayout();
		this.updateChildren();
		this.updateSoftKeys();
		// The secondary soft key text stays blank while audio is muted and is restored otherwise.
		if (audio.muted) {
			this.setSecondaryKeyText("");
			return;
		}
		this.setSecondaryKey(11022);
	}
}
