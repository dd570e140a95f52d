/**
 * Plays effect 15 on creation. Selecting requests flow state 1 and applies it, confirming also
 * selects afterwards, and cancelling pushes screen 81.
 */
public final class MainMenuState extends ActionListener
{
	public MainMenuState()
	{
		GameScreen2.events.playEffect(15, null, 0);
		GameScreen2.events.moveLeftIfAllowed();
	}

	public final void onSelect(int id, Display2 screen)
	{
		final int action = 1;
		GameScreen2.gameFlow.requestState(action);
		GameScreen2.visible = true;
		GameScreen2.events.moveRight();
		GameScreen2.gameFlow.applyState();
	}

	public final void onConfirm(int id, Display2 screen)
	{
		this.onSelect(id, screen);
		GameScreen2.events.select();
	}

	public final void onCancel(Display2 screen)
	{
		if (GameScreen2.events.moveRightIfAllowed())
		{
			GameScreen2.events.moveRight();
		}
		screen.push(ScreenFactory.createScreen(screen, 81), true);
	}
}
