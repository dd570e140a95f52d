/**
 * On selection, pauses the session and flags the menu screen atop the soft-key bar for refresh;
 * the cast throws ClassCastException if the top screen is another type. It then pushes a
 * full-display message dialog showing text 769. Confirming does nothing.
 */
public final class MessageScreen extends ActionListener {
	public final void onSelect(int type, Display2 display) {
		GameScreen2.config.pauseSession();
		((MenuScreen5) GameScreen2.gameFlow.softKeyBar.peek()).refreshPending = true;
		int dispWidth = Display3.getWidth();
		int dispHeight = Display3.getHeight();
		MessageDialog dialog = new MessageDialog(display, GameScreen2.getText(769));
		dialog.backgroundState.setMargin(0);
		dialog.backgroundState.setTextColor(65535);
		dialog.backgroundState.setFillColor(61440);
		int[] dialogRect = Rect.create(0, 0, dispWidth, dispHeight);
		dialog.setBounds(dialogRect);
		display.push(dialog, true);
		dialog.setTitle(12295);
		dialog.setFooterText("");
		return;
	}

	public final void onConfirm(int result, Display2 display) {
		return;
	}
}
