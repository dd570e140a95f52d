/**
 * Runs the in-match state (id 5). enter runs once when the state becomes active: it attaches the
 * context, resets the core timer and input, puts the shared controller into phase 2, and prepares
 * the scene and music. It then consumes one-shot config flags, either by opening an intro screen
 * or, when screens are skipped, by applying the outcome at once. update runs each frame: a
 * one-time fade after sides are assigned, slot 0 input, the controller step, view effects chosen
 * by match state, then checkPendingEvents. exit marks the controller inactive again, and all
 * shared state lives in GameScreen2's static fields.
 */
public final class GameplayState extends State {

	/**
	 * Set false on each enter; update sets it after the one-time fade, so the fade runs at most
	 * once per entry.
	 */
	private boolean fadeDone;

	public final int getStateId() {
		return 5;
	}

	public final void enter(Context ctx, int[] args, int flags, ScreenStack stack) {
		attach(ctx);
		this.stack = stack;
		GameController events = GameScreen2.events;
		// Flag 64 is checked on its own, so it can fire on the same entry as one of the flags 1,
		// 2, 4 or 8 handled below.
		if (GameScreen2.config.hasFlags(64)) {
			GameScreen2.slots.resetAll();
			GameScreen2.events.screens.addTextScreen(1, 1073, true, true, 1);
			GameScreen2.config.clearFlags(64);
		}
		events.inactive = false;
		GameController.getCore().getTimer().reset();
		GameController.getCore().getInput().clear();
		// pendingStart is raised only when the controller does not report a resume.
		if (!events.isResumed()) {
			events.pendingStart = true;
		}
		events.setPhase(2);
		events.refresh();
		GameScreen2.scene.prepare();
		boolean musicOn = SoundPlayer.getInstance().isPlaying();
		// musicOn ^ true is simply !musicOn.
		SoundPlayer.getInstance().setState(false, musicOn ^ true);
		if (musicOn) {
			GameController.resumeMusic();
		}
		if (!GameController.isMatchOver()) {
			// Both rule-set branches set mask side 1; only the mode differs, 4 for rule set 2 and
			// 2 for any other.
			if (GameScreen2.config.promptEnabled && !GameScreen2.config.promptShown) {
				int mode = GameScreen2.config.getRuleSet();
				switch (mode) {
				case 2:
					events.selectMode(4);
					GameScreen2.cache.collisions.setMaskSide(1);
					break;
				default:
					events.selectMode(2);
					GameScreen2.cache.collisions.setMaskSide(1);
					break;
				}
				if (!GameScreen2.config.skipsScreens()) {
					events.playEffect(12, null, 0);
				}
			}
		}
		// Runs after the prompt block, so on the same entry it can select mode 1 and mask side 0
		// after the prompt has chosen another mode.
		if (GameScreen2.config.playMode == 2) {
			int mode = GameScreen2.config.getRuleSet();
			switch (mode) {
			case 6:
				events.selectMode(1);
				GameScreen2.cache.collisions.setMaskSide(0);
				events.playEffect(12, null, 0);
				break;
			}
		}
		// An else-if chain: only the first set flag among 1, 2, 4 and 8 is handled per entry, and
		// the rest stay set. Flags 1 and 2 are cleared only when their screen is shown, while 4
		// and 8 are cleared either way.
		if (GameScreen2.config.hasFlags(1)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.softKeyBar;
				stage.switchTo(ScreenFactory.createScreen(stage, 68), true);
				events.playEffect(15, null, 0);
				events.suspend();
				GameScreen2.config.clearFlags(1);
			}
		} else if (GameScreen2.config.hasFlags(2)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.softKeyBar;
				stage.switchTo(ScreenFactory.createScreen(stage, 69), true);
				events.playEffect(15, null, 0);
				events.suspend();
				GameScreen2.config.clearFlags(2);
			}
		} else if (GameScreen2.config.hasFlags(4)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.softKeyBar;
				stage.switchTo(ScreenFactory.createScreen(stage, 70), true);
				events.playEffect(15, null, 0);
				events.suspend();
			} else {
				// pick which slot gets which colours and animations
				int side = GameScreen2.randomUpTo(1);
				// Side 0 gives slot 0 the 0xFE00 masks and animation 365, and slot 1 the 0xFF
				// masks and 364. Any other value swaps them and shows text 1042 instead of 1041.
				// Setting sidesAssigned triggers the one-time fade in update.
				if (side == 0) {
					events.screens.addTextScreen(1, 1041, true, true, 2);
					GameScreen2.config.sidesAssigned = true;
					// Both lists are read before either play call, so the masks go to the lists
					// that were current at that moment.
					DrawList listA = GameScreen2.slots.slotAt(0).switcher.current;
					DrawList listB = GameScreen2.slots.slotAt(1).switcher.current;
					listA.maskA = 0xFE00;
					listA.maskB = 0xFE00;
					GameScreen2.slots.slotAt(0).play(365);
					GameScreen2.slots.slotAt(1).play(364);
					listB.maskA = 0xFF;
					listB.maskB = 0xFF;
				} else {
					events.screens.addTextScreen(1, 1042, true, true, 2);
					GameScreen2.config.sidesAssigned = true;
					DrawList listA = GameScreen2.slots.slotAt(0).switcher.current;
					DrawList listB = GameScreen2.slots.slotAt(1).switcher.current;
					listA.maskA = 0xFF;
					listA.maskB = 0xFF;
					GameScreen2.slots.slotAt(0).play(364);
					GameScreen2.slots.slotAt(1).play(365);
					listB.maskA = 0xFE00;
					listB.maskB = 0xFE00;
				}
			}
			GameScreen2.config.clearFlags(4);
		} else if (GameScreen2.config.hasFlags(8)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.softKeyBar;
				stage.switchTo(ScreenFactory.createScreen(stage, 71), true);
				events.playEffect(15, null, 0);
				events.suspend();
			} else {
				events.selectMode(4);
			}
			GameScreen2.config.clearFlags(8);
		}
		// Re-arms the one-time fade for this entry.
		this.fadeDone = false;
	}

	public final boolean update(boolean activeBranch) {
		if (GameScreen2.config.sidesAssigned && !this.fadeDone) {
			GameScreen2.slots.slotAt(1).play(-1);
			GameController.getCore().getFader().restart();
			GameController.getCore().getFader().update();
			this.fadeDone = true;
		}
		GameScreen2.slots.slotAt(0).switcher.current.handleSideways(GameScreen2.slots.slotAt(0));
		GameScreen2.slots.slotAt(0).switcher.current.handleMove(GameScreen2.slots.slotAt(0));
		// A true result from the controller step ends the frame early, skipping the view effects
		// and checkPendingEvents.
		if (GameScreen2.events.update(true)) {
			return false;
		}
		// While running, an active match resets and destroys the view and plays effect 12, and a
		// match that is neither active nor over destroys it and plays 6. A finished match does
		// nothing. When not running, effect 6 plays every frame.
		if (GameScreen2.events.isRunning()) {
			if (GameController.isMatchActive()) {
				GameScreen2.scene.getView().reset();
				GameScreen2.scene.getView().destroy();
				GameScreen2.events.playEffect(12, null, 0);
			} else if (!GameController.isMatchOver()) {
				GameScreen2.scene.getView().destroy();
				GameScreen2.events.playEffect(6, null, 0);
			}
		} else {
			GameScreen2.events.playEffect(6, null, 0);
		}
		checkPendingEvents();
		// update returns false on every path.
		return false;
	}

	private static void checkPendingEvents() {
		// Continues only when slot 0's animation has finished and either option 1 is unset or the
		// current slot is 0. For example, option 1 set with current slot 1 returns even though the
		// animation is done.
		if (GameScreen2.config.isOptionSet(1) || !GameScreen2.slots.slotAt(0).animationDone) {
			if (GameScreen2.slots.current != 0 || !GameScreen2.slots.slotAt(0).animationDone) {
				return;
			}
		}
		// The flag is cleared before the switch, so each finished animation yields at most one
		// screen, even for markers with no case.
		GameScreen2.slots.slotAt(0).animationDone = false;
		int animId = GameScreen2.slots.slotAt(0).markerImage;
		// Markers 364, 365, 390 and 391 each open an indexed screen with their own text id; any
		// other marker opens nothing.
		switch (animId) {
		case 364:
			GameScreen2.events.screens.addIndexedScreen(364, 1046, true, true, 2);
			break;
		case 365:
			GameScreen2.events.screens.addIndexedScreen(365, 1043, true, true, 2);
			break;
		case 390:
			GameScreen2.events.screens.addIndexedScreen(390, 1044, true, true, 2);
			break;
		case 391:
			GameScreen2.events.screens.addIndexedScreen(391, 1045, true, true, 2);
			break;
		}
	}

	public final void exit() {
		GameScreen2.events.inactive = true;
	}
}
