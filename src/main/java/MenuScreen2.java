/**
 * Builds a menu page whose entries depend on state: update clears the page and adds the intro,
 * main, options or help entries for states 0 to 3, and any other state leaves it empty. The
 * constructor starts at the main menu in mode 0; otherwise it resets the game state and level
 * slots and starts at the intro. activeMask and shownMask select bits of a 16-bit mask: 65279 is
 * every bit except 256, while the main menu's 65535 includes it.
 */
public final class MenuScreen2 extends MenuPage {
	public MenuScreen2() {
		if (App.gameState.mode == 0) {
			super.state = 1;
			App.gameState.firstLaunch = true;
		} else {
			super.state = 0;
			App.gameState.reset(0);
			App.slots.reset();
			App.slots.select(0);
			App.slots.get(8).locked = false;
			App.slots.get(8).cleared = false;
		}
		super.slotCount = 8;
		super.activeMask = 65279;
		super.shownMask = 65279;
	}

	public final void update() {
		this.clear();
		switch (super.state) {
		case 0: {
			this.showIntro();
			return;
		}
		case 1: {
			this.showMainMenu();
			return;
		}
		case 2: {
			this.showOptions();
			return;
		}
		case 3: {
			this.showHelp();
			break;
		}
		default: {
			break;
		}
		}
	}

	private void showIntro() {
		this.add(new MenuEntry(5, 8, 256, null,
				2));
	}

	private void showMainMenu() {
		super.slotCount = 8;
		super.activeMask = 65279;
		super.shownMask = 65535;
		final MenuEntry parentEntry = new MenuEntry(4, 97, 0, null,
				4);
		this.add(new MenuEntry(2, 64, 0, parentEntry));
		this.add(new MenuEntry(3, 0, 97));
		this.add(new MenuEntry(6, 0, 65601,
				parentEntry));
		this.add(new MenuEntry(8, 0, 768));
	}

	private void showOptions() {
		super.slotCount = 8;
		super.activeMask = 65279;
		super.shownMask = 65279;
		this.add(new MenuEntry(0, 0, 32834));
		this.add(new MenuEntry(6, 0, 98370));
		this.add(new MenuEntry(1, 0, 32834));
		this.add(new MenuEntry(2, 64, 0));
		this.add(new MenuEntry(3, 8, 16));
		this.add(new MenuEntry(9, 0, 1280));
	}

	private void showHelp() {
		this.add(new MenuEntry(0, 0, 32834));
		this.add(new MenuEntry(1, 0, 32834));
		this.add(new MenuEntry(2, 64, 0));
		this.add(new MenuEntry(7, 64, 0));
		this.add(new MenuEntry(6, 0, 98370));
		this.add(new MenuEntry(3, 8, 16));
	}

	/**
	 * With flag 1024 set, splits 65279 between this page and the second team's page as 255 and
	 * 65024; flag 2048 swaps the two halves along with avatar frames 362 and 363.
	 */
	public final boolean applyBrightness() {
		if (MenuEntry.hasFlag(super.flags, 1024)) {
			App.gameState.adjusted = true;
			App.teams.first().changed = true;
			App.teams.second().changed = true;
			if (MenuEntry.hasFlag(super.flags, 2048)) {
				super.activeMask = 255;
				super.shownMask = 255;
				App.teams.first().avatar.getSprite()
						.setFrame(362);
				App.teams.second().avatar.getSprite()
						.setFrame(363);
				App.teams.second().panel.page.activeMask = 65024;
				App.teams.second().panel.page.shownMask = 65024;
			} else {
				super.activeMask = 65024;
				super.shownMask = 65024;
				App.teams.first().avatar.getSprite()
						.setFrame(363);
				App.teams.second().avatar.getSprite()
						.setFrame(362);
				App.teams.second().panel.page.activeMask = 255;
				App.teams.second().panel.page.shownMask = 255;
			}
			return true;
		}
		return false;
	}

	/**
	 * Counts slots from 1 onward whose bit is in the panel's shown mask and that are available,
	 * not hidden and unlocked. Exactly seven, while bit 256 is not yet shown, posts a notice and
	 * narrows the panel to bit 256 alone.
	 */
	public final boolean checkLevelClear(
			final ClearEvent event) {
		final int count = LevelCatalog.count();
		int n = 0;
		for (int i = 1; i < count; ++i) {
			final LevelSlot slot = App.slots.get(i);
			if (MenuEntry.hasFlag(event.panel.page.shownMask,
					1 << slot.bit)
					&& slot.isAvailable() && !slot.isHidden()
					&& !slot.locked) {
				++n;
			}
		}
		if (!MenuEntry.hasFlag(event.panel.page.shownMask,
				256) && n == 7) {
			App.hud.notices.post(0, 1035, true, true,
					2);
			event.panel.page.activeMask = 256;
			event.panel.page.shownMask = 256;
			event.avatar.getSprite().setFrame(328);
			return true;
		}
		return false;
	}
}
