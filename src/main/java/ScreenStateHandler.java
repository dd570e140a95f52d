public final class ScreenStateHandler extends ActionListener
{
	@Override
	public final void onEnter(int index, Display2 display)
	{
		if (Globals.events.hasPending())
		{
			Globals.events.flushPending();
		}

		if (Globals.events.isEmpty())
		{
			Globals.gameFlow.reset();
		}

		Globals.events.clear();
		Globals.gameFlow.running = true;
	}
	@Override
	public final void onExit(int index, Display2 display){}
}
