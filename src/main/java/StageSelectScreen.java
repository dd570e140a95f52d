/**
 * Stage selection screen with sliding stage pages.
 */
public final class StageSelectScreen extends BaseListScreen {

	/**
	 * Creates a stage selection screen instance for the host lifecycle.
	 */
	public StageSelectScreen(GameHost host) {
		super(host, 1);
		wrapAround = true;
		Game.resumeScreen = null;
		buildStageList();
	}

	private void buildStageList() {
		Game.core.progress.set(2, 0);

		nextScreenId = 14;
		setBackKey(11008);
		setConfirmKey(11022);

		setBounds(Rect.make(0, 0, screenWidth, screenHeight));
		setBackground(536);
		getHost().setFooterVisible(true);
		title = Game.text(4877);
		Ui.setupPanel(this);
		focusable = false;

		int s = Game.core.table.getStageCount();
		for (int i = 0; i < s; i++) {
			boolean selectable = Game.player.isStageUnlocked(i);
			ContainerWidget container = new ContainerWidget(this, 0, null);
			container.setBounds(Rect.make(0, 0, screenWidth, screenHeight));
			Ui.setupPanel(container);
			container.focusable = false;

			int imgId = Game.core.table.getStageImageId(i);
			// Locked stages show image 554, no portrait and no caption, and their name is replaced
			// by text 4876.
			if (selectable == false) {
				imgId = 554;
			}
			Widget sw = new SpriteWidget(container, imgId, 0, null);
			sw.focusable = false;
			int width = ((SpriteWidget) sw).getWidth();
			int height = ((SpriteWidget) sw).getHeight();
			int x = screenWidth - width >> 1;
			// Shift binds looser than minus, so this is the centred y raised by h/16 + h/64. At
			// 320 high with a 100-pixel image: 110 - 20 - 5 = 85.
			int y = (screenHeight - height >> 1) - (screenHeight >> 4) - (screenHeight >> 6);
			int[] r = Rect.make(x, y, x + width, y + height);

			int imgTop = r[1];
			int imgLeft = r[0];
			int imgRight = r[2];
			sw.setBounds(r);

			// animations
			sw.setSelectable(false);

			// Animation slots: 0 enters from the right, 1 leaves to the left, 2 enters from the
			// left, 4 enters from the right, 3 leaves to the right, and 5 leaves to the left.
			// update plays 2 after nextPage and 4 after previousPage.
			SlideAnimation a = new SlideAnimation(sw.frame, Rect.offset(r, Metrics.width(), 0), r, 300, 0, LinearInterpolator.get());
			sw.setAnimation(a, 0);

			a = new SlideAnimation(sw.frame, r, Rect.offset(r, -Metrics.width(), 0), 300, 0, LinearInterpolator.get());
			sw.setAnimation(a, 1);

			a = new SlideAnimation(sw.frame, Rect.offset(r, -Metrics.width(), 0), r, 300, 0, LinearInterpolator.get());
			sw.setAnimation(a, 2);

			a = new SlideAnimation(sw.frame, Rect.offset(r, Metrics.width(), 0), r, 300, 0, LinearInterpolator.get());
			sw.setAnimation(a, 4);

			a = new SlideAnimation(sw.frame, r, Rect.offset(r, Metrics.width(), 0), 300, 0, LinearInterpolator.get());
			sw.setAnimation(a, 3);

			a = new SlideAnimation(sw.frame, r, Rect.offset(r, -Metrics.width(), 0), 300, 0, LinearInterpolator.get());
			sw.setAnimation(a, 5);

			SpriteWidget l = new SpriteWidget(container, 487, 0, null);
			int h = ((SpriteWidget) l).getHeight();
			int w = ((SpriteWidget) l).getWidth();

			l.focusable = false;
			int lx = imgLeft - (screenWidth >> 5) - w;
			// The arrow is vertically centred on the stage image. Here too shift binds looser than
			// minus.
			int ly = imgTop + (height - h >> 1);

			r = Rect.make(lx, ly, lx + w, ly + h);
			l.setBounds(r);
			l.setSelectable(false);
			// In slots 2 to 5 the arrows only nudge 5 pixels with deceleration. In slots 0 and 1
			// they slide with the page.
			a = new SlideAnimation(l.frame, Rect.offset(r, -5, 0), r, 300, 0, DecelInterpolator.get());
			l.setAnimation(a, 2);
			a = new SlideAnimation(l.frame, Rect.offset(r, -5, 0), r, 300, 0, DecelInterpolator.get());
			l.setAnimation(a, 3);

			a = new SlideAnimation(l.frame, Rect.offset(r, Metrics.width(), 0), r, 300, 0, LinearInterpolator.get());
			l.setAnimation(a, 0);

			a = new SlideAnimation(l.frame, r, Rect.offset(r, -Metrics.width(), 0), 300, 0, LinearInterpolator.get());
			l.setAnimation(a, 1);

			l = new SpriteWidget(container, 488, 0, null);
			h = ((SpriteWidget) l).getHeight();
			w = ((SpriteWidget) l).getWidth();
			l.focusable = false;

			// the right arrow shares the left arrow's vertical position
			lx = imgRight + (screenWidth >> 5);

			r = Rect.make(lx, ly, lx + w, ly + h);
			l.setBounds(r);
			l.setSelectable(false);
			a = new SlideAnimation(l.frame, Rect.offset(r, 5, 0), r, 300, 0, DecelInterpolator.get());
			l.setAnimation(a, 4);
			a = new SlideAnimation(l.frame, Rect.offset(r, 5, 0), r, 300, 0, DecelInterpolator.get());
			l.setAnimation(a, 5);

			a = new SlideAnimation(l.frame, Rect.offset(r, Metrics.width(), 0), r, 300, 0, LinearInterpolator.get());
			l.setAnimation(a, 0);

			a = new SlideAnimation(l.frame, r, Rect.offset(r, -Metrics.width(), 0), 300, 0, LinearInterpolator.get());
			l.setAnimation(a, 1);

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

			if (selectable) {
				item = new SpriteWidget(container, Game.core.table.getImageId(i), 0, null);
				item.focusable = false;
				portraitWidth = ((SpriteWidget) item).getWidth();
				portraitHeight = ((SpriteWidget) item).getHeight();
				portraitMargin = 0;
				portraitX = screenWidth - portraitWidth - (screenWidth >> 6);
				// The portrait bottom sits 12 pixels below the text base line. At 320 high,
				// vmargin is 40, so the bottom is at 292.
				portraitY = (screenHeight - vmargin) - portraitHeight + 12 + portraitMargin;
				portraitRect = Rect.make(portraitX, portraitY, portraitX + portraitWidth,
						portraitY + portraitHeight);
				item.setBounds(portraitRect);
				// The portrait slide takes 700 instead of 300, so it settles after the rest of the
				// page.
				a = new SlideAnimation(item.frame, Rect.offset(portraitRect, Metrics.width(), 0), portraitRect,
						700, 0, LinearInterpolator.get());
				item.setAnimation(a, 0);

				a = new SlideAnimation(item.frame, portraitRect, Rect.offset(portraitRect, -Metrics.width(), 0),
						700, 0, LinearInterpolator.get());
				item.setAnimation(a, 1);

			}

			// stage texts at left bottom
			if (selectable) {
				portraitName = Game.core.table.getStageName(i);
			} else {
				portraitName = Game.text(4876);
			}
			// portraitX and portraitY are reused as a text cursor. Each label's height is
			// subtracted, so the caption sits lowest and the name sits above it.
			portraitX = (screenWidth >> 6);
			portraitY = (screenHeight - vmargin);

			if (selectable) {
				item = new LabelWidget("", container, null);
				((LabelWidget) item).setText(Game.core.table.getStageCaption(i), true);
				item.focusable = false;
				item.setSelectable(false);
				item.setWrapping(false, false);
				item.wrapWidth = screenWidth;
				((LabelWidget) item).style.setBorder(0);
				((LabelWidget) item).focusStyle.setPadding(2);
				((LabelWidget) item).style.setTextColor(61568);
				((LabelWidget) item).style.setOutlineColor(61440);
				((LabelWidget) item).style.setAlign(0);
				portraitWidth = ((LabelWidget) item).getStyle().getFont().getTextWidth(item.text, true, screenWidth) + 5;
				portraitHeight = ((LabelWidget) item).getStyle().getFont().getTextHeight(item.text, true, screenWidth);
				portraitY = portraitY - portraitHeight;
				portraitRect = Rect.make(portraitX, portraitY + portraitMargin, portraitX + portraitWidth,
						portraitY + portraitMargin + portraitHeight);
				item.setBounds(portraitRect);

				a = new SlideAnimation(item.frame, Rect.offset(portraitRect, Metrics.width(), 0),
						portraitRect, 300, 0, LinearInterpolator.get());
				item.setAnimation(a, 0);

				a = new SlideAnimation(item.frame, portraitRect, Rect.offset(portraitRect, -Metrics.width(), 0),
						300, 0, LinearInterpolator.get());
				item.setAnimation(a, 1);
			}

			// stage name
			item = new LabelWidget(portraitName, container, null);
			((LabelWidget) item).setText(portraitName, true);
			item.focusable = false;
			item.setSelectable(false);
			item.setWrapping(false, false);
			item.wrapWidth = Metrics.width();
			((LabelWidget) item).style.setBorder(0);
			((LabelWidget) item).focusStyle.setPadding(2);
			((LabelWidget) item).focusStyle.setTextColor(65535);
			((LabelWidget) item).focusStyle.setOutlineColor(61440);
			((LabelWidget) item).style.setAlign(0);
			portraitWidth = ((LabelWidget) item).getStyle().getFont().getTextWidth(item.text, true, screenWidth) + 5;
			portraitHeight = ((LabelWidget) item).getStyle().getFont().getTextHeight(item.text, true, screenWidth);

			portraitY = portraitY - portraitHeight;
			portraitRect = Rect.make(portraitX, portraitY + portraitMargin, portraitX + portraitWidth,
					portraitY + portraitMargin + portraitHeight);
			item.setBounds(portraitRect);

			a = new SlideAnimation(item.frame, Rect.offset(portraitRect, Metrics.width(), 0),
					portraitRect, 300, 0, LinearInterpolator.get());
			item.setAnimation(a, 0);

			a = new SlideAnimation(item.frame, portraitRect, Rect.offset(portraitRect, -Metrics.width(), 0),
					300, 0, LinearInterpolator.get());
			item.setAnimation(a, 1);
			item.setBounds(portraitRect);
		}
		selectPage(0);
	}

	public final boolean onConfirm() {
		int s = getSelection();
		if (Game.player.isStageUnlocked(s)) {
			// State 3 means a start is already running. A second confirm finishes the animation,
			// so update opens nextScreenId on its next pass.
			if (state == 3) {
				// already starting: skip the running animation
				getChild(currentPage).finishAnimation();
			} else {
				Game.player.setStage(s);
				state = 3;
				currentPage = s;
				getChild(currentPage).playAnimation(1);
			}
		}
		// This runs on every confirm, even for a locked stage where nothing starts.
		Sprites.cache[550] = null;
		Sprites.cache[546] = null;
		Sprites.cache[551] = null;
		Sprites.cache[547] = null;
		Sprites.cache[552] = null;
		Sprites.cache[548] = null;
		Sprites.cache[553] = null;
		Sprites.cache[549] = null;
		Sprites.cache[554] = null;
		Sprites.cache[536] = null;
		return true;
	}

	//exit
	public final boolean onExit() { 
		boolean exitVal = super.onExit();
		Sprites.cache[550] = null;
		Sprites.cache[546] = null;
		Sprites.cache[551] = null;
		Sprites.cache[547] = null;
		Sprites.cache[552] = null;
		Sprites.cache[548] = null;
		Sprites.cache[553] = null;
		Sprites.cache[549] = null;
		Sprites.cache[554] = null;
		// Leaving always opens screen type 6 after the base exit.
		getHost().show(Ui.createScreen(host, 6), true);
		return exitVal; 
	}

	/**
	 * Advances page transitions and processes input for the current frame.
	 */
	public final void update() {
		// check if going out animation is done.
		boolean exitAnim = getChild(currentPage).isAnimating() ? false : true;
		if (exitAnim) {
			// In state 1 the page moves to the next one, and in state 0 to the previous one.
			if (state == 1 || state == 0) {
				if (state == 1) {
					nextPage();
				} else {
					previousPage();
				}
				// The old page is reset before the new page's enter animation plays.
				getChild(currentPage).resetAnimation();

				if (!getChild(getSelection()).isAnimating()) {
					getChild(getSelection()).playAnimation(state == 1 ? 2 : 4);
					// Going back to state -1 stops the page from being switched again on the next
					// frame.
					state = -1;
				}
			}

			// check if entering animation is done
			boolean enterAnim = getChild(getSelection()).isAnimating() ? false : true;
			if (enterAnim) {
				// State 2 goes back once the page stops, and state 3 opens the next screen.
				if (state == 2) {
					state = -1;
					host.back(true);
				} else if (state == 3) {
					state = -1;
					host.show(Ui.createScreen(host, nextScreenId), true);
				}
				getChild(getSelection()).resetAnimation();
			}
		}
		updateSelection();
		updateKeys();
		updatePointer();
		// On a locked stage the confirm text is cleared and the left key is hidden. The right key
		// stays visible either way.
		if (selectionChanged()) {
			if (Game.player.isStageUnlocked(getSelection())) {
				setConfirmKey(11022);
				((Widget) getHost().leftKey).visible = true;
				((Widget) getHost().rightKey).visible = true;
			} else {
				setConfirmText("");
				((Widget) getHost().leftKey).visible = false;
				((Widget) getHost().rightKey).visible = true;
			}
		}
	}
}
