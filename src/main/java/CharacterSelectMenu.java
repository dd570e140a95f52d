/**
 * Builds a character-select menu with one row per profile slot and drives its selection through
 * the inherited state field. Each row holds a centered name label with an arrow on either side.
 * Unlocked slots also get a portrait, a description and the profile name; locked slots show fixed
 * placeholder text. Every element registers animations under numeric keys 0 to 5, and the row
 * states set later (1, 2, 4) use those same numbers. onConfirm and update act on state values 0 to
 * 3 and write -1 once a value has been handled. onConfirm and onBack drop a fixed set of
 * ResourceLoader.imageCache entries.
 */
public final class CharacterSelectMenu extends MenuBase
{
	/**
	 * autoFocus is set and GameContext.status is cleared before buildSlots runs, so the rows are
	 * built against an empty status.
	 */
	public CharacterSelectMenu(Display display)
	{
		super(display, 1);

		this.autoFocus = true;
		GameContext.status = null;
		this.buildSlots();
	}

	private void buildSlots()
	{
		// Progress value 2 is reset to 0 every time the slots are rebuilt, not just the first
		// time.
		GameContext.session.progress.setValue(2, 0);

		int slotCount;
		int portraitWidth;
		int y;
		int textWidth;

		this.spacing = 14;
		this.setTitle(11008);
		this.setHint(11022);
		this.setBounds(Layout.rect(0,0,this.width,this.height));
		this.setHeaderId(420);

		this.getPanel().setVisibleTitle(true);
		this.title = GameContext.getString(4877);

		// The menu registers itself with UiUtils before any rows exist, so each row registered
		// inside the loop comes after it.
		UiUtils.register(this);

		this.focusable = false;
		// One row is built per profile entry. With zero profiles the loop is skipped, but
		// setSelection(0) still runs at the end.
		slotCount = GameContext.session.profile.count();

		for (int i = 0; i < slotCount; i++)
		{
			boolean unlocked = GameContext.state.isUnlocked(i);

			MenuItem slotItem = new ListRow(this, 0, null);
			slotItem.setBounds(Layout.rect(0, 0, this.width, this.height));

			UiUtils.register(slotItem);
			slotItem.focusable = false;

			int nameId = GameContext.session.profile.nameId(i);

			// A locked slot shows label 438 instead of the profile's own name id. Its portrait and
			// description are skipped further down.
			if (!unlocked)
			{
				nameId = 438;
			}

			MenuItem nameLabel = new ItemLabel(slotItem, nameId, 0, null);
			nameLabel.focusable = false;

			ItemLabel animated = (ItemLabel) nameLabel;

			int slotWidth = animated.width();
			int slotHeight = animated.height();

			// Centers the name horizontally, then lifts it by height/16 + height/64 above vertical
			// center. For example, with height 320 and a label 40 tall: 140 - 20 - 5 = 115.
			int x1 = (this.width - slotWidth) >> 1;
			int y1 = ((this.height - slotHeight) >> 1) - (this.height >> 4) - (this.height >> 6);

			int[] slotRect = Layout.rect(x1, y1, x1 + slotWidth, y1 + slotHeight);
			int slotLeft = slotRect[0];
			int slotRight = slotRect[2];
			int slotTop = slotRect[1];

			nameLabel.setBounds(slotRect);
			nameLabel.setSelectable(false);
			// Keys 0, 2 and 4 slide the label into slotRect, from +frameStep, -frameStep and
			// +frameStep respectively. Keys 1, 3 and 5 slide it out of slotRect, to -frameStep,
			// +frameStep and -frameStep. Every slide lasts 300 ms and is timed from Clock.now().
			nameLabel.addAnimation(new Animation(nameLabel.target, Layout.offset(slotRect, ClockUtils.frameStep(), 0), slotRect, 300, 0, Clock.now()), 0);

			nameLabel.addAnimation(new Animation(nameLabel.target, slotRect, Layout.offset(slotRect, -ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 1);

			nameLabel.addAnimation(new Animation(nameLabel.target, Layout.offset(slotRect, -ClockUtils.frameStep(), 0), slotRect, 300, 0, Clock.now()), 2);

			nameLabel.addAnimation(new Animation(nameLabel.target, Layout.offset(slotRect, ClockUtils.frameStep(), 0), slotRect, 300, 0, Clock.now()), 4);

			nameLabel.addAnimation(new Animation(nameLabel.target, slotRect, Layout.offset(slotRect, ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 3);

			nameLabel.addAnimation(new Animation(nameLabel.target, slotRect, Layout.offset(slotRect, -ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 5);

			MenuItem leftArrow = new ItemLabel(slotItem, 371, 0, null);
			int arrowHeight = ((ItemLabel) leftArrow).height();
			int arrowWidth = ((ItemLabel) leftArrow).width();

			leftArrow.focusable = false;
			// The left arrow sits width/32 left of the name's left edge and is centered vertically
			// against the name. For example, a name 40 tall and an arrow 16 tall give arrowY =
			// slotTop + 12.
			int arrowX = slotLeft - (this.width >> 5) - arrowWidth;
			int arrowY = slotTop + ((slotHeight - arrowHeight) >> 1);

			int[] leftArrowRect = Layout.rect(arrowX, arrowY, arrowX + arrowWidth, arrowY + arrowHeight);
			leftArrow.setBounds(leftArrowRect);
			leftArrow.setSelectable(false);
			// Keys 2 and 3 nudge the left arrow in from 5 px to the left with smooth easing. Keys
			// 0 and 1 reuse the full-width slide that the name uses.
			leftArrow.addAnimation(new Animation(leftArrow.target, Layout.offset(leftArrowRect, -5, 0), leftArrowRect, 300, 0, Easing.smooth()), 2);

			leftArrow.addAnimation(new Animation(leftArrow.target, Layout.offset(leftArrowRect, -5, 0), leftArrowRect, 300, 0, Easing.smooth()), 3);

			leftArrow.addAnimation(new Animation(leftArrow.target, Layout.offset(leftArrowRect, ClockUtils.frameStep(), 0), leftArrowRect, 300, 0, Clock.now()), 0);

			leftArrow.addAnimation(new Animation(leftArrow.target, leftArrowRect, Layout.offset(leftArrowRect, -ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 1);

			MenuItem rightArrow = new ItemLabel(slotItem, 372, 0, null);
			int rightArrowHeight = ((ItemLabel) rightArrow).height();
			int rightArrowWidth = ((ItemLabel) rightArrow).width();

			rightArrow.focusable = false;
			// The right arrow mirrors the left one, sitting width/32 past the name's right edge.
			// Its top reuses arrowY, which was computed from the left arrow's height.
			int rightArrowX = slotRight + (this.width >> 5);
			int[] rightArrowRect = Layout.rect(rightArrowX, arrowY, rightArrowX + rightArrowWidth, arrowY + rightArrowHeight);

			rightArrow.setBounds(rightArrowRect);
			rightArrow.setSelectable(false);
			// Keys 4 and 5 nudge the right arrow in from 5 px to the right, mirroring keys 2 and 3
			// on the left arrow.
			rightArrow.addAnimation(new Animation(rightArrow.target, Layout.offset(rightArrowRect, 5, 0), rightArrowRect, 300, 0, Easing.smooth()), 4);

			rightArrow.addAnimation(new Animation(rightArrow.target, Layout.offset(rightArrowRect, 5, 0), rightArrowRect, 300, 0, Easing.smooth()), 5);

			rightArrow.addAnimation(new Animation(rightArrow.target, Layout.offset(rightArrowRect, ClockUtils.frameStep(), 0), rightArrowRect, 300, 0, Clock.now()), 0);

			rightArrow.addAnimation(new Animation(rightArrow.target, rightArrowRect, Layout.offset(rightArrowRect, -ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 1);

			// The text baseline is height - height/8 (280 for height 320). animatedY keeps this
			// value while y is reused for stacking.
			y = this.height - (this.height >> 3);
			int animatedY = y;

			if (unlocked)
			{
				MenuItem portraitItem = new ItemLabel(slotItem, GameContext.session.profile.portraitId(i), 0, null);

				portraitItem.focusable = false;
				portraitWidth = ((ItemLabel) portraitItem).width();

				int portraitHeight = ((ItemLabel) portraitItem).height();
				// The portrait is right-aligned with a width/64 margin. Its bottom sits 11 px
				// above the baseline (y + 12 - 23).
				int portraitX = this.width - portraitWidth - (this.width >> 6);
				int portraitY = y - portraitHeight + 12 - 23;
				int[] portraitRect = Layout.rect(portraitX, portraitY, portraitX + portraitWidth, portraitY + portraitHeight);

				portraitItem.setBounds(portraitRect);
				// The portrait slides for 700 ms on keys 0 and 1 only, slower than the 300 ms used
				// by the other elements.
				portraitItem.addAnimation(new Animation(portraitItem.target, Layout.offset(portraitRect, ClockUtils.frameStep(), 0), portraitRect, 700, 0, Clock.now()), 0);

				portraitItem.addAnimation(new Animation(portraitItem.target, portraitRect, Layout.offset(portraitRect, -ClockUtils.frameStep(), 0), 700, 0, Clock.now()), 1);
			}

			String slotTitle;

			if (unlocked)
			{
				slotTitle = GameContext.session.profile.name(i);
			}
			else
			{
				slotTitle = GameContext.getString(4876);
			}

			// descriptionHeight stays 0 for locked slots, so their name row sits directly on the
			// baseline band. y2 is the shared left margin of width/64.
			int descriptionHeight = 0;
			int y2 = this.width >> 6;

			if (unlocked)
			{
				TextRow descriptionRow = new TextRow("", slotItem, null);

				descriptionRow.setText(GameContext.session.profile.description(i), true);
				descriptionRow.focusable = false;
				descriptionRow.setSelectable(false);

				descriptionRow.setWrap(false, false);

				descriptionRow.maxWidth = this.width;
				descriptionRow.style.setShading(0);

				descriptionRow.metrics.setColor(2);

				descriptionRow.style.setFontColor(61568);
				descriptionRow.style.setOutlineColor(61440);
				descriptionRow.style.setAlign(0);

				// The description's width and height are measured with wrapping at the full menu
				// width. The width gets 5 px of padding.
				textWidth = descriptionRow.metrics().getFont().measureWidth(descriptionRow.text, true, this.width) + 5;
				descriptionHeight = descriptionRow.metrics().getFont().measureHeight(descriptionRow.text, true, this.width);

				// The description's bottom edge sits 40 px above the baseline. The name is stacked
				// on top of it below.
				y = animatedY - descriptionHeight;

				int[] descRect = Layout.rect(y2, y - 40, y2 + textWidth, y - 40 + descriptionHeight);

				descriptionRow.setBounds(descRect);

				descriptionRow.addAnimation(new Animation(descriptionRow.target, Layout.offset(descRect, ClockUtils.frameStep(), 0), descRect, 300, 0, Clock.now()), 0);

				descriptionRow.addAnimation(new Animation(descriptionRow.target, descRect, Layout.offset(descRect, -ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 1);
			}

			TextRow nameRow = new TextRow(slotTitle, slotItem, null);
			nameRow.setText(slotTitle, true);

			nameRow.focusable = false;
			nameRow.setSelectable(false);
			nameRow.setWrap(false, false);

			nameRow.maxWidth = ClockUtils.frameStep();
			nameRow.style.setShading(0);

			nameRow.metrics.setColor(2);
			nameRow.metrics.setFontColor(65535);

			nameRow.metrics.setOutlineColor(61440);
			nameRow.style.setAlign(0);

			textWidth = nameRow.metrics().getFont().measureWidth(nameRow.text, true, this.width) + 5;
			int nameHeight = nameRow.metrics().getFont().measureHeight(nameRow.text, true, this.width);
			// The name sits directly above the description. For example, with animatedY 280, a
			// description 30 tall and a name 15 tall, the description spans 210–240 and the name
			// spans 195–210.
			y = animatedY - descriptionHeight - nameHeight;

			int nameRectY = y - 40;

			int[] nameRect = Layout.rect(y2, nameRectY, y2 + textWidth, nameRectY + nameHeight);
			nameRow.setBounds(nameRect);
			nameRow.addAnimation(new Animation(nameRow.target, Layout.offset(nameRect, ClockUtils.frameStep(), 0), nameRect, 300, 0, Clock.now()), 0);

			nameRow.addAnimation(new Animation(nameRow.target, nameRect, Layout.offset(nameRect, -ClockUtils.frameStep(), 0), 300, 0, Clock.now()), 1);

			nameRow.setBounds(nameRect);
		}

		// The menu always starts with slot 0 selected, whether or not that slot is unlocked.
		this.setSelection(0);
	}

	/**
	 * Only an unlocked slot reacts to confirm. The first confirm calls GameState.select, stores
	 * the slot index, sets state 3 and puts the row in state 1. A second confirm while state is
	 * still 3 clears that row instead. For any slot, locked or not, the image cache is purged and
	 * true is returned.
	 */
	public final boolean onConfirm()
	{
		int selectedSlot = this.getSelectedIndex();

		if (GameContext.state.isUnlocked(selectedSlot))
		{
			if (this.state == 3)
			{
				MenuItem activeSlot = this.getItem(this.selected);
				activeSlot.clear();
			}
			else
			{
				GameContext.state.select(selectedSlot);
				this.state = 3;
				this.selected = selectedSlot;

				MenuItem activeSlot = this.getItem(this.selected);
				activeSlot.setState(1);
			}
		}

		// Cache entries 420 and 430 to 438 are nulled on every confirm, whichever branch ran
		// above.
		ResourceLoader.imageCache[434] = null;
		ResourceLoader.imageCache[430] = null;
		ResourceLoader.imageCache[435] = null;

		ResourceLoader.imageCache[431] = null;
		ResourceLoader.imageCache[436] = null;
		ResourceLoader.imageCache[432] = null;

		ResourceLoader.imageCache[437] = null;
		ResourceLoader.imageCache[433] = null;
		ResourceLoader.imageCache[438] = null;

		ResourceLoader.imageCache[420] = null;

		return true;
	}

	/**
	 * super.onBack runs first and its result is returned unchanged. Afterwards, cache entries 430
	 * to 438 are nulled (420 is kept), and the panel text is set from status string 6.
	 */
	public final boolean onBack()
	{
		boolean result = super.onBack();

		ResourceLoader.imageCache[434] = null;
		ResourceLoader.imageCache[430] = null;
		ResourceLoader.imageCache[435] = null;

		ResourceLoader.imageCache[431] = null;
		ResourceLoader.imageCache[436] = null;
		ResourceLoader.imageCache[432] = null;

		ResourceLoader.imageCache[437] = null;
		ResourceLoader.imageCache[433] = null;
		ResourceLoader.imageCache[438] = null;

		this.getPanel().setText(UiUtils.getString(this.status, 6), true);

		return result;
	}

	/**
	 * States 1 and 0 mean a pending scroll up or down. States 2 and 3 mean a pending status
	 * change. Handled states become -1. HUD, slots and timer are refreshed on every call, but the
	 * hint and button updates wait for isReady.
	 */
	public final void update()
	{
		MenuItem slotItem;
		boolean slotOccupied;

		slotItem = this.getItem(this.selected);

		slotOccupied = !slotItem.isLocked();

		if(slotOccupied)
		{
			if(this.state == 1 || this.state == 0)
			{
				if(this.state == 1)
				{
					// After scrolling, the previous row is released. If the newly selected row is
					// locked, state is left unchanged, so the next update scrolls again.
					this.scrollUp();
				}
				else
				{
					this.scrollDown();
				}

				slotItem = this.getItem(this.selected);
				slotItem.release();

				if(!this.getItem(this.getSelectedIndex()).isLocked())
				{
					slotItem = this.getItem(this.getSelectedIndex());

					// A scroll up gives the new row state 2, whose animations slide the name in
					// from -frameStep and nudge the left arrow. A scroll down gives state 4, which
					// uses +frameStep and the right arrow.
					slotItem.setState(this.state == 1 ? 2 : 4);

					this.state = -1;
				}
			}

			int targetIndex = this.getSelectedIndex();

			boolean selectedOccupied = !(slotItem = this.getItem(targetIndex)).isLocked();

			if(selectedOccupied)
			{
				if(this.state == 2)
				{
					this.state = -1;

					// State 2 locks the status panel. State 3, set by onConfirm, replaces the
					// status text with string number spacing (14 here).
					this.status.setLocked(true);
				}
				else if(this.state == 3)
				{
					this.state = -1;

					this.status.setText(UiUtils.getString(this.status, this.spacing), true);
				}

				slotItem = this.getItem(this.getSelectedIndex());
				slotItem.release();
			}
		}

		this.updateHud();
		this.updateSlots();
		this.updateTimer();

		if(!this.isReady())
		{
			return;
		}

		// An unlocked selection restores hint 11022 and checks both panel buttons. A locked
		// selection empties the status and unchecks the first button only.
		if(GameContext.state.isUnlocked(this.getSelectedIndex()))
		{
			this.setHint(11022);

			((MenuItem)this.getPanel().firstButton).checked = true;
			((MenuItem)this.getPanel().secondButton).checked = true;
		}
		else
		{
			this.setStatus("");

			((MenuItem)this.getPanel().firstButton).checked = false;
			((MenuItem)this.getPanel().secondButton).checked = true;
		}
	}
}
