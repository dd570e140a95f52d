/**
 * Turns on auto-advance and quick start, resets the frame count to -1 and does nothing per frame.
 */
public final class StartupState extends DrawList
{
	public StartupState()
	{
		GameScreen2.config.autoAdvance = true;
		GameScreen2.config.quickStart = true;
		this.frameCount = -1;
	}

	public final void onFrame()
	{
	}
}
