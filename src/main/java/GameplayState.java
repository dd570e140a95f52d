public final class GameplayState extends State {

	private boolean fadeDone;

	public final int getStateId() {
		return 5;
	}

	public final void enter(Context ctx, int[] args, int flags, ScreenStack stack) {
		attach(ctx);
		this.stack = stack;
		GameController events = GameScreen2.events;
		if (GameScreen2.config.hasFlag(64)) {
			GameScreen2.slots.resetAll();
			GameScreen2.events.messages.show(1, 1073, true, true, 1);
			GameScreen2.config.clearFlag(64);
		}
		events.inactive = false;
		GameController.getCore().getTimer().reset();
		GameController.getCore().getInput().clear();
		if (!events.isResumed()) {
			events.pendingStart = true;
		}
		events.setPhase(2);
		events.refresh();
		GameScreen2.scene.prepare();
		boolean musicOn = GameScreen2.assets.audio.isPlaying();
		GameScreen2.assets.audio.setState(false, musicOn ^ true);
		if (musicOn) {
			GameController.resumeMusic();
		}
		if (!GameController.isMatchOver()) {
			if (GameScreen2.config.promptEnabled && !GameScreen2.config.promptShown) {
				int mode = GameScreen2.config.getRuleSet();
				switch (mode) {
				case 2:
					events.selectMode(4);
					GameScreen2.selection.marker.setSide(1);
					break;
				default:
					events.selectMode(2);
					GameScreen2.selection.marker.setSide(1);
					break;
				}
				if (!GameScreen2.config.skipsScreens()) {
					events.playEffect(12, null, 0);
				}
			}
		}
		if (GameScreen2.config.playMode == 2) {
			int mode = GameScreen2.config.getRuleSet();
			switch (mode) {
			case 6:
				events.selectMode(1);
				GameScreen2.selection.marker.setSide(0);
				events.playEffect(12, null, 0);
				break;
			}
		}
		if (GameScreen2.config.hasFlag(1)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.stage;
				stage.switchTo(ScreenFactory.createScreen(stage, 68), true);
				events.queueEffect(15, null, 0);
				events.suspend();
				GameScreen2.config.clearFlag(1);
			}
		} else if (GameScreen2.config.hasFlag(2)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.stage;
				stage.switchTo(ScreenFactory.createScreen(stage, 69), true);
				events.queueEffect(15, null, 0);
				events.suspend();
				GameScreen2.config.clearFlag(2);
			}
		} else if (GameScreen2.config.hasFlag(4)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.stage;
				stage.switchTo(ScreenFactory.createScreen(stage, 70), true);
				events.queueEffect(15, null, 0);
				events.suspend();
			} else {
				// pick which slot gets which colours and animations
				int side = GameScreen2.randomInt(1);
				if (side == 0) {
					events.messages.show(1, 1041, true, true, 2);
					GameScreen2.config.sidesAssigned = true;
					DrawList listA = GameScreen2.slots.getFirst().view.drawList;
					DrawList listB = GameScreen2.slots.getSecond().view.drawList;
					listA.primaryColor = 0xFE00;
					listA.secondaryColor = 0xFE00;
					GameScreen2.slots.getFirst().model.getAnimation().play(365);
					GameScreen2.slots.getSecond().model.getAnimation().play(364);
					listB.primaryColor = 0xFF;
					listB.secondaryColor = 0xFF;
				} else {
					events.messages.show(1, 1042, true, true, 2);
					GameScreen2.config.sidesAssigned = true;
					DrawList listA = GameScreen2.slots.getFirst().view.drawList;
					DrawList listB = GameScreen2.slots.getSecond().view.drawList;
					listA.primaryColor = 0xFF;
					listA.secondaryColor = 0xFF;
					GameScreen2.slots.getFirst().model.getAnimation().play(364);
					GameScreen2.slots.getSecond().model.getAnimation().play(365);
					listB.primaryColor = 0xFE00;
					listB.secondaryColor = 0xFE00;
				}
			}
			GameScreen2.config.clearFlag(4);
		} else if (GameScreen2.config.hasFlag(8)) {
			if (!GameScreen2.config.skipsScreens()) {
				StageScreen stage = GameScreen2.gameFlow.stage;
				stage.switchTo(ScreenFactory.createScreen(stage, 71), true);
				events.queueEffect(15, null, 0);
				events.suspend();
			} else {
				events.selectMode(4);
			}
			GameScreen2.config.clearFlag(8);
		}
		this.fadeDone = false;
	}

	public final boolean update(boolean activeBranch) {
		if (GameScreen2.config.sidesAssigned && !this.fadeDone) {
			GameScreen2.slots.getSecond().model.getAnimation().stop();
			GameScreen2.slots.getSecond().model.getAnimation().hide();
			GameController.getCore().getFader().start();
			GameController.getCore().getFader().update();
			this.fadeDone = true;
		}
		GameScreen2.slots.getFirst().view.drawList.updateFor(GameScreen2.slots.getFirst());
		GameScreen2.slots.getFirst().view.drawList.drawFor(GameScreen2.slots.getFirst());
		if (GameScreen2.events.update(true)) {
			return false;
		}
		if (GameScreen2.events.isRunning()) {
			if (GameController.isMatchActive()) {
				GameScreen2.scene.getView().reset();
				GameScreen2.scene.getView().release();
				GameScreen2.events.playEffect(12, null, 0);
			} else if (!GameController.isMatchOver()) {
				GameScreen2.scene.getView().release();
				GameScreen2.events.playEffect(6, null, 0);
			}
		} else {
			GameScreen2.events.playEffect(6, null, 0);
		}
		checkPendingEvents();
		return false;
	}

	private static void checkPendingEvents() {
		if (GameScreen2.config.isOptionSet(1) || !GameScreen2.slots.getFirst().animationDone) {
			if (GameScreen2.slots.activeIndex != 0 || !GameScreen2.slots.get(0).animationDone) {
				return;
			}
		}
		GameScreen2.slots.getFirst().animationDone = false;
		int animId = GameScreen2.slots.getFirst().model.getAnimation().animId;
		switch (animId) {
		case 364:
			GameScreen2.events.messages.showFor(364, 1046, true, true, 2);
			break;
		case 365:
			GameScreen2.events.messages.showFor(365, 1043, true, true, 2);
			break;
		case 390:
			GameScreen2.events.messages.showFor(390, 1044, true, true, 2);
			break;
		case 391:
			GameScreen2.events.messages.showFor(391, 1045, true, true, 2);
			break;
		}
	}

	public final void reset() {
		GameScreen2.events.inactive = true;
	}
}
