/**
 * Confirmation dialog shown over a match: start pauses the timer, freezes the view, sets the rules
 * mode and phase and hides two HUD buttons, and stop undoes this unless the session is closing.
 */
public final class ConfirmDialog extends DialogBase {

	public final int getDialogId() {
		return 7;
	}

	public final void start(final DialogContext context, final int[] array,
			final int n, final DialogOwner owner) {
		this.attach(context);
		this.owner = owner;
		App.match.timer.pause(true);
		App.match.rules.mode = 2;
		App.match.rules.phase = 8;
		App.match.view.frozen = true;
		this.setTitle(11009);
		super.message = "";
		App.hud.hideButton(1);
		App.hud.hideButton(2);
	}

	/**
	 * Does nothing while the HUD is busy. If neither input is ready, or feature 2097184 is
	 * enabled, it shows a message and resumes the timer; otherwise it saves progress with the
	 * timer still paused. Always returns false.
	 */
	public final boolean handleKey(final boolean b) {
		if (App.hud.isBusy(true)) {
			return false;
		}
		App.hud.dismiss();
		if (!InputHub.get().second().ready
				&& !InputHub.get().first().ready) {
			App.hud.showMessage(6, null, 0);
			App.match.timer.resume(true);
		} else if (Features.isEnabled(2097184)) {
			App.hud.showMessage(8, null, 0);
			App.match.timer.resume(true);
		} else {
			saveProgress();
		}
		return false;
	}

	public final void stop() {
		if (!App.session.closing) {
			Effects.stopAll();
			App.match.rules.phase = 8;
			App.match.view.frozen = false;
			InputHub.get().first().reset();
			InputHub.get().second().reset();
			App.match.timer.resume(true);
			((Widget) this.owner.panel.button).locked = false;
			App.hud.showButton(1);
			App.hud.showButton(2);
		}
	}

	private static void saveProgress() {
		final Checkpoint checkpoint = new Checkpoint(App.teams.first().avatar
				.getProfile().id);
		// The score is shifted above the low 16 bits, so a score of 5 becomes 327680.
		final long n = App.teams.first().avatar.getStats().getScore() << 16;
		App.match.rules.store(checkpoint, n);
	}
}
