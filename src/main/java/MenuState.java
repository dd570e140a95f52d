/**
 * Menu state (id 2): enter clears controller secondary flags 1 and 2, zeroes the animator's
 * rotation step, releases loader resources and plays effect 4. update only steps the controller
 * and returns false.
 */
public final class MenuState extends State {

	public final int getStateId() {
		return 2;
	}

	public final void enter(Context ctx, int[] args, int flags, ScreenStack stack) {
		attach(ctx);
		this.stack = stack;
		GameScreen2.events.clearSecondaryFlags(1);
		GameScreen2.events.clearSecondaryFlags(2);
		GameScreen2.assets.animator.rotationStep = 0;
		GameScreen2.loader.releaseResources();
		GameScreen2.events.playEffect(4, null, 0);
		return;
	}

	public final boolean update(boolean activeBranch) {
		GameScreen2.events.update(true);
		return false;
	}

	public final void exit() {
	}
}
