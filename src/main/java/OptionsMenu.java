/**
 * Builds an options screen of full-width rows. Row 0 toggles sound and row 1 toggles fullscreen.
 * Each of these rows holds a label, two overlapping text items whose checked flags are kept
 * opposite, and two arrow icons. Two further label-only rows are added unless the display's
 * current screen has type 11; confirming them only changes the panel text. Left, right and confirm
 * on rows 0 and 1 flip the pair of flags and push the change to SoundManager or GameState.
 * needsRefresh lets outside code ask update to re-read the fullscreen flag.
 */
public final class OptionsMenu extends Screen
{
	/**
	 * Public flag. When it is set, the next update copies GameState's fullscreen value into row
	 * 1's two toggle items and then clears the flag.
	 */
	public boolean needsRefresh;

	public OptionsMenu(Display display)
	{
		super(display, 0);

		this.needsRefresh = false;

		buildLayout(display);
	}

	private void buildLayout(Display display)
	{
		int[] sectionBounds;
		int sectionHeight;
		int sectionGap;
		int rightColumnX;
		int checkboxWidth;
		int columnWidth2;
		int iconGap;
		int checkboxStyleWidth;
		int rightIconX;

		sectionBounds = Layout.rect(0,0,this.width,this.height);

		this.setTitle(11008);
		this.setHint(11022);

		// Rows start at 3/16 of the height. rightColumnX is about 0.83 of the width minus 5; with
		// width 640 it is 320+80+40+10-5 = 445. The toggle text starts one iconGap plus image
		// 351's width to the right of that.
		sectionHeight = ((this.height >> 3) + (this.height >> 4));
		columnWidth2 = (this.width >> 4);
		rightColumnX = (this.width >> 1) + (this.width >> 3) + (this.width >> 4) + (this.width >> 6) - 5;
		iconGap = (this.width >> 5);

		checkboxWidth = (rightColumnX + iconGap + ResourceLoader.loadImage(351).getWidth());
		sectionGap = (this.height >> 4);

		this.setBounds(sectionBounds);

		// With sound on, header 419 is set; with sound off, index 1 is selected instead.
		if (GameContext.session.isSoundOn())
		{
			this.setHeaderId(419);
		}
		else
		{
			this.setSelectedIndex(1);
		}

		this.title = GameContext.getString(9988);
		this.getPanel().setVisibleTitle(true);

		this.getPanel().setBackEnabled(true);

		UiUtils.register(this);

		{
			MenuItem soundSection;
			MenuItem soundLabel;
			MenuItem soundItem;
			MenuItem showAllCheckbox;
			int[] soundBounds;

			soundSection = new MenuItem("",this,null);
			soundSection.focusable = false;

			// Row i occupies y = sectionHeight + i*(sectionGap+20) and is 20 tall. With height 320
			// the rows start at 60, 100, 140 and 180.
			soundSection.setBounds(Layout.rect(0,sectionHeight + (0 * (sectionGap+20)),this.width,sectionHeight+(0 * (sectionGap+20)) + 20));
			soundSection.setSelectable(true);

			UiUtils.attach(soundSection);

			soundLabel = new MenuItem("",soundSection);
			soundLabel.focusable = false;

			soundBounds = Layout.rect(columnWidth2,0,columnWidth2 + soundLabel.metrics.getFont().measureWidth(soundLabel.text,false,0) + 5,0 + soundLabel.metrics.getFont().measureHeight(soundLabel.text,false,0));
			soundLabel.style.setAlign(0);

			soundLabel.setBounds(soundBounds);
			soundLabel.setSelectable(false);

			soundItem = new MenuItem(GameContext.getString(9989),soundSection,null);
			soundBounds = Layout.rect(columnWidth2,0,columnWidth2+(soundItem.metrics.getFont().measureWidth(soundItem.text,false,0) + 5),20);

			soundItem.setBounds(soundBounds);

			// Items 11018 and 11017 become children 2 and 3 of row 0, the positions that
			// toggleFirstSetting reads. Reordering the children here would break that method.
			showAllCheckbox = new MenuItem(GameContext.getString(11018),soundSection,null);
			showAllCheckbox.focusable = false;

			// the toggle column is as wide as the wider of the two labels
			checkboxStyleWidth = showAllCheckbox.metrics.getFont().measureWidth(GameContext.getString(11017),false,0) + 5;
			int checkboxStyleWidth2 = showAllCheckbox.metrics.getFont().measureWidth(GameContext.getString(11018),false,0) + 5;

			if(checkboxStyleWidth2 > checkboxStyleWidth)
			{
				checkboxStyleWidth = checkboxStyleWidth2;
			}

			// Both toggle texts share one rectangle of the wider measured width. Their checked
			// flags are set opposite here and flipped together by the toggle methods.
			showAllCheckbox.setBounds(Layout.rect(checkboxWidth, 0, checkboxWidth + checkboxStyleWidth, 20));
			showAllCheckbox.style.setAlign(2);
			showAllCheckbox.setSelectable(false);

			if(SoundManager.getInstance().enabled)
			{
				showAllCheckbox.checked = true;
			}
			else
			{
				showAllCheckbox.checked = false;
			}

			{
				MenuItem onCheckbox;
				MenuItem offCheckbox;

				onCheckbox = new MenuItem(GameContext.getString(11017),soundSection, null);
				onCheckbox.focusable = false;
				onCheckbox.setBounds(Layout.rect(checkboxWidth, 0, checkboxWidth + checkboxStyleWidth, 20));
				onCheckbox.style.setAlign(2);
				onCheckbox.setSelectable(false);

				if(SoundManager.getInstance().enabled)
				{
					onCheckbox.checked = false;
				}
				else
				{
					onCheckbox.checked = true;
				}

				offCheckbox = new MenuItem("", soundSection, null);
				offCheckbox.style.setIcon(371);
				// The 371 icon sits at rightColumnX, 5 px below the row top, to the left of the
				// toggle text.
				offCheckbox.setBounds(Layout.rect(rightColumnX,5,rightColumnX + offCheckbox.style.getImage().getWidth(),5 + offCheckbox.style.getImage().getHeight()));

				offCheckbox.setSelectable(false);
				offCheckbox.focusable = false;

				{
					MenuItem onImageItem;

					onImageItem = new MenuItem("",soundSection,null);
					onImageItem.style.setIcon(372);

					// rightIconX and checkboxStyleWidth are computed only in this block and reused
					// by the fullscreen row, so this block must run first.
					rightIconX = checkboxWidth + checkboxStyleWidth + iconGap;
					onImageItem.setBounds(Layout.rect(rightIconX,5,rightIconX + onImageItem.style.getImage().getWidth(),5 + onImageItem.style.getImage().getHeight()));

					onImageItem.setSelectable(false);
					onImageItem.focusable = false;
				}
			}
		}

		{
			MenuItem fullscreenSection;
			MenuItem fullscreenLabel;
			MenuItem showAllCheckbox;

			fullscreenSection = new MenuItem("",this,null);
			fullscreenSection.focusable = false;

			fullscreenSection.setBounds(Layout.rect(0, sectionHeight + (1 * (sectionGap + 20)), this.width, sectionHeight + (1 * (sectionGap + 20)) + 20));
			fullscreenSection.setSelectable(true);

			UiUtils.attach(fullscreenSection);

			fullscreenLabel = new MenuItem(GameContext.getString(9984),fullscreenSection);
			fullscreenLabel.style.setAlign(0);
			fullscreenLabel.focusable = false;

			fullscreenLabel.setBounds(Layout.rect(columnWidth2,0,columnWidth2 + fullscreenLabel.metrics.getFont().measureWidth(fullscreenLabel.text,false,0) + 10,fullscreenLabel.metrics.getFont().measureHeight(fullscreenLabel.text,false,0)));
			fullscreenLabel.setSelectable(false);

			// Items 11018 and 11017 become children 1 and 2 of row 1, the positions that
			// toggleSecondSetting and update read.
			showAllCheckbox = new MenuItem(GameContext.getString(11018),fullscreenSection, null);
			showAllCheckbox.focusable = false;
			showAllCheckbox.setBounds(Layout.rect(checkboxWidth, 0, checkboxWidth + checkboxStyleWidth, 20));

			showAllCheckbox.setSelectable(false);
			showAllCheckbox.checked = GameContext.state.isFullscreen();

			showAllCheckbox = new MenuItem(GameContext.getString(11017),fullscreenSection, null);
			showAllCheckbox.focusable = false;

			showAllCheckbox.setBounds(Layout.rect(checkboxWidth, 0, checkboxWidth + checkboxStyleWidth, 20));
			showAllCheckbox.setSelectable(false);
			showAllCheckbox.checked = !GameContext.state.isFullscreen();

			{
				MenuItem onCheckbox = new MenuItem("",fullscreenSection, null);
				onCheckbox.style.setIcon(371);

				onCheckbox.setBounds(Layout.rect(rightColumnX, 5, rightColumnX + onCheckbox.style.getImage().getWidth(), 5 + onCheckbox.style.getImage().getHeight()));

				onCheckbox.setSelectable(false);
				onCheckbox.focusable = false;
			}

			{
				MenuItem offCheckbox = new MenuItem("",fullscreenSection, null);
				offCheckbox.style.setIcon(372);
				offCheckbox.setBounds(Layout.rect(rightIconX, 5, rightIconX + offCheckbox.style.getImage().getWidth(), 5 + offCheckbox.style.getImage().getHeight()));

				offCheckbox.setSelectable(false);
				offCheckbox.focusable = false;
			}
		}

		// When the current screen has type 11, rows 2 and 3 are never built, and the method
		// returns here.
		if(display.getScreen() != null && display.getScreen().type == 11)
		{
			return;
		}

		{
			// Rows 2 and 3 hold only a text label. onConfirm reacts to them by index; left and
			// right ignore them.
			MenuItem tutorialCheckbox = new MenuItem("",this);
			tutorialCheckbox.focusable = false;
			tutorialCheckbox.type = 4;
			tutorialCheckbox.setBounds(Layout.rect(0, sectionHeight + (2 * (sectionGap + 20)), this.width, sectionHeight + (2 * (sectionGap + 20)) + 20));
			tutorialCheckbox.setSelectable(true);
			UiUtils.attach(tutorialCheckbox);

			{
				MenuItem tutorialLabel = new MenuItem(GameContext.getString(9987),tutorialCheckbox);
				tutorialLabel.setBounds(Layout.rect(columnWidth2, 0, columnWidth2 + tutorialLabel.style.getFont().measureWidth(tutorialLabel.text,false,0) + 10, 0 + tutorialLabel.style.getFont().measureHeight(tutorialLabel.text,false,0)));
				tutorialLabel.focusable = false;

				tutorialLabel.style.setAlign(0);
				tutorialLabel.setSelectable(false);
			}

			tutorialCheckbox = new MenuItem("",this);
			tutorialCheckbox.focusable = false;

			tutorialCheckbox.type = 4;
			tutorialCheckbox.setBounds(Layout.rect(0, sectionHeight + (3 * (sectionGap + 20)), this.width, sectionHeight + (3 * (sectionGap + 20)) + 20));
			tutorialCheckbox.setSelectable(true);

			UiUtils.attach(tutorialCheckbox);

			{
				MenuItem tutorialLabel = new MenuItem(GameContext.getString(9986),tutorialCheckbox);

				tutorialLabel.setBounds(Layout.rect(columnWidth2,0,columnWidth2+ tutorialLabel.style.getFont().measureWidth(tutorialLabel.text,false,0) + 10,0 + tutorialLabel.style.getFont().measureHeight(tutorialLabel.text,false,0)));
				tutorialLabel.focusable = false;

				tutorialLabel.style.setAlign(0);
				tutorialLabel.setSelectable(false);
			}
		}
	}

	/**
	 * Left and right call the same toggle, because each setting has only two values and either
	 * direction flips it.
	 */
	public final boolean onLeftKey()
	{
		int selectedIndex;

		if((selectedIndex = this.getSelectedIndex()) == 1)
		{
			this.toggleSecondSetting();
		}
		else if(selectedIndex == 0)
		{
			this.toggleFirstSetting();
		}

		return true;
	}

	public final boolean onRightKey()
	{
		int selectedIndex;

		if((selectedIndex = this.getSelectedIndex()) == 1)
		{
			this.toggleSecondSetting();
		}
		else if(selectedIndex == 0)
		{
			this.toggleFirstSetting();
		}

		return true;
	}

	/**
	 * Rows 0 and 1 toggle their setting. Rows 2 and 3 put UiUtils strings 86 and 95 into the
	 * panel. Other indices do nothing, and true is always returned.
	 */
	public final boolean onConfirm()
	{
		int selectedIndex;

		if((selectedIndex = this.getSelectedIndex()) == 2)
		{
			this.getPanel().setText(UiUtils.getString(this.getPanel(), 86), true);
		}
		else if(selectedIndex == 1)
		{
			this.toggleSecondSetting();
		}
		else if(selectedIndex == 0)
		{
			this.toggleFirstSetting();
		}
		else if(selectedIndex == 3)
		{
			this.getPanel().setText(UiUtils.getString(this.getPanel(), 95), true);
		}

		return true;
	}

	/**
	 * If neither item of the pair is checked, nothing changes. Turning sound off disables
	 * SoundManager and releases every sound. Turning it on re-enables playback, using the fixed
	 * track when the session's top screen has type 11 and the current music otherwise.
	 */
	private void toggleFirstSetting()
	{
		MenuItem onToggle;
		MenuItem offToggle;

		onToggle = this.getItem(0).getItem(2);
		offToggle = this.getItem(0).getItem(3);

		if(onToggle.checked)
		{
			onToggle.checked = false;
			offToggle.checked = true;

			SoundManager.getInstance().enabled = false;

			SoundManager.releaseAll();
			return;
		}

		if(offToggle.checked)
		{
			offToggle.checked = false;
			onToggle.checked = true;

			SoundManager.getInstance().enabled = true;

			if(GameContext.session.stack.peek() != null && GameContext.session.stack.peek().type == 11)
			{
				SoundManager.getInstance().playFixed();
				return;
			}

			SoundManager.getInstance().playCurrentMusic();
		}
	}

	/**
	 * Flips the fullscreen pair and applies the change to GameState immediately, rather than
	 * waiting for onBack.
	 */
	private void toggleSecondSetting()
	{
		MenuItem onToggle;
		MenuItem offToggle;

		onToggle = this.getItem(1).getItem(1);
		offToggle = this.getItem(1).getItem(2);

		if(onToggle.checked)
		{
			onToggle.checked = false;
			offToggle.checked = true;

			GameContext.state.setFullscreen(false);
			GameContext.state.apply();

			return;
		}

		if(offToggle.checked)
		{
			offToggle.checked = false;
			onToggle.checked = true;

			GameContext.state.setFullscreen(true);
			GameContext.state.apply();
		}
	}

	/**
	 * Applies GameState once more before leaving, so settings take effect even if neither toggle
	 * applied them.
	 */
	public final boolean onBack()
	{
		GameState state;

		state = GameContext.state;
		state.apply();

		return this.goBack();
	}

	/**
	 * Key presses and releases are passed straight to the inherited handlers without any extra
	 * handling.
	 */
	public final boolean handleKeyDown(int key)
	{
		return this.pressKey(key);
	}

	public final boolean handleKeyUp(int key)
	{
		return this.releaseKey(key);
	}

	public final void update()
	{
		if(this.needsRefresh)
		{
			this.needsRefresh = false;
			((MenuItem)this.getItem(1).getItem(1)).checked = GameContext.state.isFullscreen();
			((MenuItem)this.getItem(1).getItem(2)).checked = !GameContext.state.isFullscreen();
		}
	}
}
