/**
 * Offers three choices, and the focused index sets one shared value on config channels 0 and 1
 * before screen type 6 opens. Channel 1 is enabled when the screen is built and disabled again
 * when onConfirm runs.
 */
public final class SoundSettingsScreen extends BaseScreen
{
  public SoundSettingsScreen(Display2 display)
  {
    super(display, 0);

    GameScreen2.config.setChannelEnabled(1, true);
    enabledFlag = true;
    buildScreen();
  }

  private void buildScreen()
  {
    ResourceArchive.images[444] = null;

    ScreenFactory.initScreen(this);
    title = GameScreen2.getText(7171);

    createItem(7168);
    createItem(7170);
    createItem(7169);

    centerLayout();
    setFooterFromId(12288);
    setTitle(12302);
  }

  public final boolean onActivate()
  {
    // Index 0, 1 and 2 map to 2, 5 and 7; any other index leaves the value at 0.
    int choice = findFocusedIndex();

    int value = 0;

    switch (choice)
    {
      case 0:
        value = 2;
        break;

      case 1:
        value = 5;
        break;

      case 2:
        value = 7;
    }

    GameProgress progress = GameScreen2.config;
    progress.setChannelValue(0, value);
    progress.setChannelValue(1, value);
    progress.channel = 0;

    getHost().push(ScreenFactory.createScreen(getHost(), 6), true);
    return true;
  }

  public final boolean onConfirm()
  {
    GameScreen2.config.setChannelEnabled(1, false);
    return super.onConfirm();
  }
}
