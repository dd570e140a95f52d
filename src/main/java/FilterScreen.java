/**
 * Builds a centred screen with two softkeys (9728 bound to 59, 9730 to 6); confirming clears the
 * host stack, releases cached image 445 and pushes factory screen 0.
 */
public final class FilterScreen
    extends BaseScreen
{

    public FilterScreen( Display2 host )
    {
        super( host, 0 );

        buildLayout();
    }

    private void buildLayout()
    {
        ScreenFactory.applyTheme( this );

        title = GameScreen2.getText( 9729 );

        createSoftkey( 9728, 59 );

        createSoftkey( 9730, 6 );

        centerLayout();

        setFooterFromId( 12288 );

        setTitle( 12295 );
    }

    public final boolean onConfirm()
    {
        boolean done = super.onConfirm();

        getHost().clearStack();

        ResourceArchive.images[ 445 ] = null;

        getHost().push( ScreenFactory.createScreen( host, 0 ), true );

        return done;
    }
}
