/**
 * On select, flushes pending events, resumes the game flow if the events are finished, then clears
 * them and marks the flow running.
 */
public final class ScreenStateHandler extends ActionListener
{
	@Override
	public final void onSelect(int index, Display2 display)
	{
		if (GameScreen2.events.hasPending())
		{
			GameScreen2.events.flush();
		}

		if (GameScreen2.events.isFinished())
		{
			GameScreen2.gameFlow.resume();
		}

		GameScreen2.events.clear();
		GameScreen2.gameFlow.running = true;
	}
	@Override
	public final void onConfirm(int index, Display2 display){}
}
