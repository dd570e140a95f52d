/**
 * Both handlers store an option value, 100 to enable and 0 to disable, save the options, set the
 * shared SoundPlayer flag to match and push factory screen 1.
 */
public final class SoundToggleHandler
    extends ActionListener
{

    public final void onSelect( int id, Display2 display )
    {
        GameScreen2.config.setOptionValue( 100);
        GameScreen2.config.saveOptions();

        SoundPlayer.getInstance().enabled = true;

        BaseScreen s = ScreenFactory.createScreen( display, 1 );

        display.push( s, true );
    }

    public final void onConfirm( int id, Display2 display )
    {
        GameScreen2.config.setOptionValue( 0);
        GameScreen2.config.saveOptions();

        SoundPlayer.getInstance().enabled = false;

        BaseScreen s = ScreenFactory.createScreen( display, 1 );

        display.push( s, true );
    }

}
