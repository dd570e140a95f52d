/**
 * A layer-1 transition: onEnter restores the bundle, keeps the callback, then sets display mode 1
 * and transition 2 and starts it. Any focus change marks the display finished and posts event 3.
 */
public final class TransitionScreen extends BaseTransition {

	public final int getLayer() {
		return 1;
	}

	public final void onEnter(Bundle bundle, int[] recycledBounds, int recycledColor, Callback callback) {
		restore(bundle);
		this.callback = callback;
		Game.display.setMode(1);
		Game.display.setTransition(2);
		Game.display.start();
		Platform.release();
	}

	public final boolean onFocusChange(boolean gainedFocus) {
		Game.display.setFinished(true);
		Game.display.post(3, null, 0);
		return false;
	}

	public final void onPause() {
	}
}
