/**
 * Stage selection screen with sliding stage pages.
 */
public final class StageSelectScreen extends CursorMenu {

	/**
	 * Creates a stage selection screen instance for the host lifecycle.
	 */
	public StageSelectScreen(Display2 host) {
		super(host, 1);

		GameScreen2.resumeScreen = null;
		buildStageList();
	}

	private void buildStageList() {
		GameScreen2.stats.setSlot(2, "0");

		// commandIndex is the screen code that update pushes once a started stage's leave
		// animation has ended.
		commandIndex = 14;
		setFooterFromId(11008);
		setTitle(11022);

		setBounds(Rect.create(0, 0, screenWidth, screenHeight));
		getHost().setBackText(536);
		getHost().setFooterVisible(true);
		title = GameScreen2.getText(4877);
		ScreenFactory.initScreen(this);
		pressed = false;

		// One full-screen container is added per stage, in order, so a child index equals a stage
		// index. onActivate and update rely on this when they pass findFocusedIndex straight to
		// isStageUnlocked and setStage.
		int s = GameScreen2.gameFlow.player.getStageCount();
		for (int i = 0; i < s; i++) {
			boolean selectable = GameScreen2.config.isStageUnlocked(i);
			Widget container = new Widget("", this, null);
			container.setBounds(Rect.create(0, 0, screenWidth, screenHeight));
			ScreenFactory.applyTheme(container);
			container.pressed = false;

			int imgId = GameScreen2.gameFlow.player.getStageImageId(i);
			// A locked stage shows image 554 instead of its own image. Later it gets no portrait
			// and no caption, only a fallback name.
			if (selectable == false) {
				imgId = 554;
			}
			Widget sw = new Label(container, imgId, 0, null);
			sw.pressed = false;
			int width = ((Label) sw).getWidth();
			int height = ((Label) sw).getHeight();
			// Shift binds looser than minus, so x = (screenWidth - width) / 2; a 160-wide image on
			// a 240-wide screen gives 40. y is centred and then raised by screenHeight/16 +
			// screenHeight/64. With height 320 and a 120-high image, that is 100 - 20 - 5 = 75.
			int x = screenWidth - width >> 1;
			int y = (screenHeight - height >> 1) - (screenHeight >> 4) - (screenHeight >> 6);
			int[] r = Rect.create(x, y, x + width, y + height);

			// The image edges are copied because r is reused for the arrows below.
			int imgTop = r[1];
			int imgLeft = r[0];
			int imgRight = r[2];
			sw.setBounds(r);

			// animations
			sw.setPressed(false);

			// Animation slots: 0 enters from the right, 1 leaves to the left, 2 enters from the
			// left, 4 enters from the right, 3 leaves to the right, and 5 leaves to the left.
			// update plays 2 after a move left and 4 after a move right.
			Move a = new Move(sw.bounds, Rect.offset(r, Display3.getWidth(), 0), r, 300, 0, Easing.linear());
			// Each Move drives sw.bounds between r and r shifted by one full display width, over
			// 300 ms with linear easing.
			sw.addEffect(a, 0);

			a = new Move(sw.bounds, r, Rect.offset(r, -Display3.getWidth(), 0), 300, 0, Easing.linear());
			sw.addEffect(a, 1);

			a = new Move(sw.bounds, Rect.offset(r, -Display3.getWidth(), 0), r, 300, 0, Easing.linear());
			sw.addEffect(a, 2);

			a = new Move(sw.bounds, Rect.offset(r, Display3.getWidth(), 0), r, 300, 0, Easing.linear());
			sw.addEffect(a, 4);

			a = new Move(sw.bounds, r, Rect.offset(r, Display3.getWidth(), 0), 300, 0, Easing.linear());
			sw.addEffect(a, 3);

			a = new Move(sw.bounds, r, Rect.offset(r, -Display3.getWidth(), 0), 300, 0, Easing.linear());
			sw.addEffect(a, 5);

			// The left arrow sits screenWidth/32 left of the image and is centred on it
			// vertically. A 120-high image with a 20-high arrow gives ly = imgTop + 50.
			Label l = new Label(container, 487, 0, null);
			int h = ((Label) l).getHeight();
			int w = ((Label) l).getWidth();

			l.pressed = false;
			int lx = imgLeft - (screenWidth >> 5) - w;
			int ly = imgTop + (height - h >> 1);

			r = Rect.create(lx, ly, lx + w, ly + h);
			l.setBounds(r);
			l.setPressed(false);
			// Slots 2 and 3 only nudge the left arrow in from 5 pixels to its left with standard
			// easing, while slots 0 and 1 slide it with the page. The right arrow instead gets
			// slots 4 and 5, nudging in from 5 pixels to its right.
			a = new Move(l.bounds, Rect.offset(r, -5, 0), r, 300, 0, Easing.standard());
			l.addEffect(a, 2);
			a = new Move(l.bounds, Rect.offset(r, -5, 0), r, 300, 0, Easing.standard());
			l.addEffect(a, 3);

			a = new Move(l.bounds, Rect.offset(r, Display3.getWidth(), 0), r, 300, 0, Easing.linear());
			l.addEffect(a, 0);

			a = new Move(l.bounds, r, Rect.offset(r, -Display3.getWidth(), 0), 300, 0, Easing.linear());
			l.addEffect(a, 1);

			l = new Label(container, 488, 0, null);
			h = ((Label) l).getHeight();
			w = ((Label) l).getWidth();
			l.pressed = false;

			// the right arrow shares the left arrow's vertical position
			lx = imgRight + (screenWidth >> 5);

			r = Rect.create(lx, ly, lx + w, ly + h);
			l.setBounds(r);
			l.setPressed(false);
			a = new Move(l.bounds, Rect.offset(r, 5, 0), r, 300, 0, Easing.standard());
			l.addEffect(a, 4);
			a = new Move(l.bounds, Rect.offset(r, 5, 0), r, 300, 0, Easing.standard());
			l.addEffect(a, 5);

			a = new Move(l.bounds, Rect.offset(r, Display3.getWidth(), 0), r, 300, 0, Easing.linear());
			l.addEffect(a, 0);

			a = new Move(l.bounds, r, Rect.offset(r, -Display3.getWidth(), 0), 300, 0, Easing.linear());
			l.addEffect(a, 1);

			// stage texts are stacked upwards from this margin above the bottom
			int vmargin = screenHeight >> 3;

			// portrait
			Widget item;
			String portraitName = null;
			int portraitX = 0;
			int portraitY = 0;
			int portraitMargin = 0;
			int portraitWidth = 0;
			int portraitHeight = 0;
			int[] portraitRect = null;

			// The portrait is right-aligned with a screenWidth/64 margin, and its bottom sits 12
			// pixels below the text margin line. With height 320, vmargin 40 and a 100-high
			// portrait, y = 280 - 100 + 12 = 192. It slides over 700 ms, slower than the 300 ms
			// used for the rest of the page.
			if (selectable) {
				item = new Label(container, GameScreen2.gameFlow.player.getImageId(i), 0, null);
				item.pressed = false;
				portraitWidth = ((Label) item).getWidth();
				portraitHeight = ((Label) item).getHeight();
				portraitMargin = 0;
				portraitX = screenWidth - portraitWidth - (screenWidth >> 6);
				portraitY = (screenHeight - vmargin) - portraitHeight + 12 + portraitMargin;
				portraitRect = Rect.create(portraitX, portraitY, portraitX + portraitWidth,
						portraitY + portraitHeight);
				item.setBounds(portraitRect);
				a = new Move(item.bounds, Rect.offset(portraitRect, Display3.getWidth(), 0), portraitRect,
						700, 0, Easing.linear());
				item.addEffect(a, 0);

				a = new Move(item.bounds, portraitRect, Rect.offset(portraitRect, -Display3.getWidth(), 0),
						700, 0, Easing.linear());
				item.addEffect(a, 1);

			}

			// stage texts at left bottom
			if (selectable) {
				portraitName = GameScreen2.gameFlow.player.getStageName(i);
			} else {
				portraitName = GameScreen2.getText(4876);
			}
			// portraitX and portraitY are reused as a cursor for the text stack. Each text
			// subtracts its own height before it is placed, so the caption sits on the margin line
			// and the name sits above it. With height 320 the start is 280: a 30-high caption
			// takes 250 to 280 and a 20-high name takes 230 to 250. Locked stages skip the
			// caption, so their name sits on the margin line.
			portraitX = (screenWidth >> 6);
			portraitY = (screenHeight - vmargin);

			if (selectable) {
				item = new Widget("", container, null);
				((Widget) item).setText(GameScreen2.gameFlow.player.getStageCaption(i), true);
				item.pressed = false;
				item.setPressed(false);
				item.setScrollOptions(false, false);
				item.textStyle = screenWidth;
				((Widget) item).backgroundState.setBorderWidth(0);
				((Widget) item).activeStyle.setPadding(2);
				((Widget) item).backgroundState.setTextColor(61568);
				((Widget) item).backgroundState.setShadowColor(61440);
				((Widget) item).backgroundState.setAlign(0);
				portraitWidth = ((Widget) item).backgroundState.getPalette().measureWidth(item.text, true, screenWidth) + 5;
				portraitHeight = ((Widget) item).backgroundState.getPalette().measureHeight(item.text, true, screenWidth);
				portraitY = portraitY - portraitHeight;
				portraitRect = Rect.create(portraitX, portraitY + portraitMargin, portraitX + portraitWidth,
						portraitY + portraitMargin + portraitHeight);
				item.setBounds(portraitRect);

				a = new Move(item.bounds, Rect.offset(portraitRect, Display3.getWidth(), 0),
						portraitRect, 300, 0, Easing.linear());
				item.addEffect(a, 0);

				a = new Move(item.bounds, portraitRect, Rect.offset(portraitRect, -Display3.getWidth(), 0),
						300, 0, Easing.linear());
				item.addEffect(a, 1);
			}

			// stage name
			item = new Widget(portraitName, container, null);
			((Widget) item).setText(portraitName, true);
			item.pressed = false;
			item.setPressed(false);
			item.setScrollOptions(false, false);
			item.textStyle = Display3.getWidth();
			((Widget) item).backgroundState.setBorderWidth(0);
			((Widget) item).activeStyle.setPadding(2);
			((Widget) item).activeStyle.setTextColor(65535);
			((Widget) item).activeStyle.setShadowColor(61440);
			((Widget) item).backgroundState.setAlign(0);
			portraitWidth = ((Widget) item).backgroundState.getPalette().measureWidth(item.text, true, screenWidth) + 5;
			portraitHeight = ((Widget) item).backgroundState.getPalette().measureHeight(item.text, true, screenWidth);

			portraitY = portraitY - portraitHeight;
			portraitRect = Rect.create(portraitX, portraitY + portraitMargin, portraitX + portraitWidth,
					portraitY + portraitMargin + portraitHeight);
			item.setBounds(portraitRect);

			a = new Move(item.bounds, Rect.offset(portraitRect, Display3.getWidth(), 0),
					portraitRect, 300, 0, Easing.linear());
			item.addEffect(a, 0);

			a = new Move(item.bounds, portraitRect, Rect.offset(portraitRect, -Display3.getWidth(), 0),
					300, 0, Easing.linear());
			item.addEffect(a, 1);
			item.setBounds(portraitRect);
		}
		// Focus starts on the first stage whether or not it is unlocked.
		focusIndex(0);
	}

	/**
	 * Only an unlocked stage can be started; activating a locked one changes no state but still
	 * clears the image entries below.
	 */
	public final boolean onActivate() {
		int s = findFocusedIndex();
		if (GameScreen2.config.isStageUnlocked(s)) {
			// lastAction 3 means a start is already running. A second confirm finishes the
			// animation, so update opens commandIndex on its next pass.
			if (lastAction == 3) {
				// already starting: skip the running animation
				getChild(cursor).finishEffects();
			} else {
				// setStage records the choice, cursor remembers the page that is leaving, and
				// propagateRefresh(1) plays its leave-to-left slot. update waits for that slot to
				// finish before it pushes commandIndex.
				GameScreen2.config.setStage(s);
				lastAction = 3;
				cursor = s;
				getChild(cursor).propagateRefresh(1);
			}
		}
		// These ResourceArchive.images entries, including the locked-stage image 554, are set to
		// null on every activation.
		ResourceArchive.images[550] = null;
		ResourceArchive.images[546] = null;
		ResourceArchive.images[551] = null;
		ResourceArchive.images[547] = null;
		ResourceArchive.images[552] = null;
		ResourceArchive.images[548] = null;
		ResourceArchive.images[553] = null;
		ResourceArchive.images[549] = null;
		ResourceArchive.images[554] = null;
		ResourceArchive.images[536] = null;
		return true;
	}

	//exit
	public final boolean onConfirm() { 
		// The base class's result is kept and returned after the image entries are nulled and
		// screen code 6 is pushed onto the host.
		boolean exitVal = super.onConfirm();
		ResourceArchive.images[550] = null;
		ResourceArchive.images[546] = null;
		ResourceArchive.images[551] = null;
		ResourceArchive.images[547] = null;
		ResourceArchive.images[552] = null;
		ResourceArchive.images[548] = null;
		ResourceArchive.images[553] = null;
		ResourceArchive.images[549] = null;
		ResourceArchive.images[554] = null;
		getHost().push(ScreenFactory.createScreen(host, 6), true);
		return exitVal; 
	}

	/**
	 * Advances page transitions and processes input for the current frame.
	 */
	public final void update() {
		// check if going out animation is done.
		boolean exitAnim = getChild(cursor).isAnimating() ? false : true;
		// Nothing in this block runs while the cursor page is still animating.
		if (exitAnim) {
			// lastAction 1 moves the page left and 0 moves it right.
			if (lastAction == 1 || lastAction == 0) {
				// Focus moves first, the old page's effects are forced to end, and only then does
				// the newly focused page get its enter slot: 2 after a left move and 4 after a
				// right move. If that page is still animating, lastAction is left unchanged.
				if (lastAction == 1) {
					moveLeftIfAllowed();
				} else {
					moveRightIfAllowed();
				}
				getChild(cursor).finishEffects();

				if (!getChild(findFocusedIndex()).isAnimating()) {
					getChild(findFocusedIndex()).propagateRefresh(lastAction == 1 ? 2 : 4);
					// Going back to lastAction -1 stops the page from being switched again on the next
					// frame.
					lastAction = -1;
				}
			}

			// check if entering animation is done
			boolean enterAnim = getChild(findFocusedIndex()).isAnimating() ? false : true;
			// Trace for a start: onActivate set cursor to the chosen page and began its slot 1, so
			// both checks wait for it. Once that page is idle, lastAction 3 is cleared and screen
			// commandIndex is pushed.
			if (enterAnim) {
				// lastAction 2 goes back once the page stops, and 3 opens the next screen.
				if (lastAction == 2) {
					lastAction = -1;
					host.pop(true);
				} else if (lastAction == 3) {
					lastAction = -1;
					host.push(ScreenFactory.createScreen(host, commandIndex), true);
				}
				getChild(findFocusedIndex()).finishEffects();
			}
		}
		// updateTree and onInit run every frame, whether or not a transition is in progress.
		updateTree();
		onInit();
		// Only the top screen changes the host header. An unlocked stage gets title 11022 and both
		// panels; a locked one gets an empty title and no upper panel.
		if (isTopScreen()) {
			if (GameScreen2.config.isStageUnlocked(findFocusedIndex())) {
				setTitle(11022);
				getHost().upperPanel.active = true;
				getHost().lowerPanel.active = true;
			} else {
				setTitleText("");
				getHost().upperPanel.active = false;
				getHost().lowerPanel.active = true;
			}
		}
	}
}
