/**
 * Animates a marker across a map image from the previously held level to the newly chosen one,
 * with a scrollable message box beneath. The constructor reads both level indices from
 * GameScreen2.config and turns them into map coordinates through the TextStore. buildLayout lays
 * out the map, picks a marker image that faces the travel direction and fills the message. update
 * then walks the marker toward the target in halving steps after a one-second pause, and
 * activating starts the level.
 */
public final class MoveScreen
    extends BaseScreen
{
    public Widget panel;

    /**
     * True until the marker has been stepped onto the target; update does nothing once it is
     * false.
     */
    private boolean running;

    /**
     * Set when the selected choice already maps to the destination level; it switches both the
     * message text and the source level.
     */
    private boolean reversed;

    private int startX = 0;

    private int startY = 0;

    private int targetX = 0;

    private int targetY = 0;

    private int fromLevel;

    private int toLevel;

    private Label marker;

    /**
     * Milliseconds left before the next 100 ms movement tick; takeTicks keeps the remainder across
     * frames.
     */
    private long tickMs = 100;

    /**
     * Delay in milliseconds before the marker starts moving, counted down by frameDelta.
     */
    private int timeLeft = 1000;

    public MoveScreen( Display2 host )
    {
        super( host, 0 );

        // Empties the host stack first, so this screen becomes the only one on it.
        host.clearStack();

        GameScreen2.config.refreshChoices();

        running = true;

        fromLevel = GameScreen2.config.getPrice();

        toLevel = GameScreen2.config.getSpeed();

        // When the selected choice already looks up to the destination level, the start comes from
        // the choice index instead of getPrice.
        if ( GameProgress.lookupValue( GameScreen2.config.getSelectedChoice() ) == GameScreen2.config.getSpeed() )
        {
            reversed = true;

            fromLevel = GameProgress.lookupValue( GameScreen2.config.getChoiceIndex() );
        }

        // These are TextStore dims[0] and dims[1], fractions of the size of image 455, the same
        // image the map widget shows, so they are pixel positions inside the map.
        targetX = GameScreen2.gameFlow.player.strings.getWidth2( toLevel );

        targetY = GameScreen2.gameFlow.player.strings.getHeight2( toLevel );

        startX = GameScreen2.gameFlow.player.strings.getWidth2( fromLevel );

        startY = GameScreen2.gameFlow.player.strings.getHeight2( fromLevel );

        buildLayout();
    }

    private void buildLayout()
    {
        layoutStyle = 20;

        setBounds( Rect.create( 0, 0, screenWidth, screenHeight ) );

        autoSize = false;

        ScreenFactory.applyTheme( this );

        enabledFlag = true;

        getHost().setBackVisible( true );

        getHost().setBackText( 445 );

        getHost().setTitleVisible( true );

        backgroundState.setPadding( 0 );

        backgroundState.setSpacing( 2 );

        fixedWidth = screenWidth;

        title = GameScreen2.getText( 4888 );

        int lineHeight = backgroundState.getPalette().measureHeight( "A", false, screenWidth );

        // Equal top and bottom margins of h/16 + h/32 + h/256; for h = 320 that is 20 + 10 + 1 =
        // 31.
        int topMargin = ( screenHeight >> 4 ) + ( screenHeight >> 5 ) + ( screenHeight >> 8 );

        int bottomMargin = ( screenHeight >> 4 ) + ( screenHeight >> 5 ) + ( screenHeight >> 8 );

        // The status box is three text lines tall and ends at the bottom margin, and the map fills
        // from the top margin to two pixels above it. With h = 320 and lineHeight 16: status 241
        // to 289, map 31 to 239.
        int[] statusBounds = Rect.create( 0, ( screenHeight - bottomMargin ) - ( 3 * lineHeight ), screenWidth, screenHeight - bottomMargin );

        int[] imageBounds = Rect.create( 0, topMargin, screenWidth, statusBounds[ 1 ] - 2 );

        int[] scrollBounds = Rect.create( 0, 0, screenWidth, 3 * lineHeight );

        Widget frame = new Widget( "", this, imageBounds );

        frame.backgroundState.setTextColor( 3474436 );

        frame.backgroundState.setTextStyle( 1 );

        frame.backgroundState.setFocusTextColor( 3474436 );

        frame.backgroundState.setFontSize( 1 );

        frame.backgroundState.setBorderColor( 8669817 );

        frame.backgroundState.setShadow( 0 );

        frame.backgroundState.setCornerRadius( 8 );

        Widget map = new Widget( "", this, imageBounds );

        map.backgroundState.loadImage( 455 );

        map.autoSize = false;

        map.setPressed( false );

        int dx = targetX - startX;

        int dy = targetY - startY;

        int absDx = dx;

        if ( dx < 0 )
        {
            absDx *= -1;
        }

        int absDy = dy;

        if ( dy < 0 )
        {
            absDy *= -1;
        }

        int markerId;

        // An axis dominates when it is more than twice the other. dx = 30 and dy = 10 gives 15 >
        // 10, so a horizontal marker, 381 when moving right. dx = dy = 10 matches neither test and
        // falls to the diagonal cases, 386 when both are positive. Zero movement ends at 387.
        if ( ( absDx >> 1 ) > absDy )
        {
            if ( dx > 0 )
            {
                markerId = 381;
            }
            else
            {
                markerId = 382;
            }
        }
        else if ( ( absDy >> 1 ) > absDx )
        {
            if ( dy > 0 )
            {
                markerId = 384;
            }
            else
            {
                markerId = 383;
            }
        }
        else if ( dx > 0 )
        {
            if ( dy > 0 )
            {
                markerId = 386;
            }
            else
            {
                markerId = 385;
            }
        }
        else if ( dy > 0 )
        {
            markerId = 388;
        }
        else
        {
            markerId = 387;
        }

        // The marker is a child of the map, so setX and setY place it within the map area.
        marker = new Label( map, markerId );

        marker.backgroundState.loadImage( markerId );

        marker.autoSize = false;

        marker.setPressed( false );

        marker.setX( startX );

        marker.setY( startY );

        Widget info = new Widget( "", this, statusBounds );

        info.autoSize = false;

        info.backgroundState.setAlign( 0 );

        info.backgroundState.setPadding( 0 );

        info.autoSize = false;

        info.setPressed( false );

        info.backgroundState.setTextColor( 0 );

        info.backgroundState.setTextStyle( 1 );

        info.backgroundState.setFocusTextColor( 0 );

        info.backgroundState.setFontSize( 1 );

        info.backgroundState.setBorderColor( 8669817 );

        info.backgroundState.setShadow( 8669817 );

        info.backgroundState.setCornerRadius( 15 );

        panel = new Widget( "", info, scrollBounds );

        String message = GameScreen2.getText( 4886 );

        if ( reversed )
        {
            message = GameScreen2.getText( 4887 );
        }

        // Stats slots 4 to 6 receive the source and destination names and the destination's label
        // before the message is set.
        GameScreen2.stats.setSlot( 4, GameScreen2.gameFlow.player.getName( fromLevel ) );

        GameScreen2.stats.setSlot( 5, GameScreen2.gameFlow.player.getName( toLevel ) );

        GameScreen2.stats.setSlot( 6, GameScreen2.gameFlow.player.getLabel( toLevel ) );

        panel.autoSize = false;

        panel.backgroundState.setAlign( 0 );

        panel.backgroundState.setPadding( 0 );

        panel.backgroundState.setColorMask( 65535 );

        panel.backgroundState.setStyleMask( 61440 );

        panel.fixedWidth = screenWidth;

        // Twice the three lines that scrollBounds shows.
        panel.fixedHeight = ( lineHeight * 3 ) * 2;

        panel.backgroundState.setSpacing( 0 );

        panel.textStyle = screenWidth;

        panel.setScrollOptions( true, true );

        panel.setText( message, true );

        panel.autoSize = false;

        panel.setPressed( false );

        // The footer is left blank when the host's current marker has its own commands.
        if ( getHost().getCurrentMarkerHasCommands() )
        {
            setFooterText( "" );
        }
        else
        {
            setFooterFromId( 12288 );
        }

        setTitle( 12295 );
    }

    /**
     * Converts elapsed frame time into 100 ms ticks and keeps the leftover in tickMs. From tickMs
     * 100, a 250 ms frame gives -150, then -50, then 50, so 2 ticks with 50 ms carried over.
     */
    private int takeTicks()
    {
        int ticks = 0;

        for ( tickMs = tickMs - ( long ) GameScreen2.frameDelta; tickMs < 0L; tickMs = tickMs + 100L )
        {
            ticks++;
        }

        return ticks;
    }

    public final void update()
    {
        if ( running )
        {
            timeLeft = timeLeft - GameScreen2.frameDelta;

            if ( timeLeft <= 0 )
            {
                if ( marker.getX() != targetX
                        || marker.getY() != targetY )
                {
                    // Marks the stage dirty on every frame while the marker is still away from the
                    // target.
                    GameScreen2.gameFlow.screenRenderer.dirty = true;

                    for ( int i = takeTicks(); i > 0; i-- )
                    {
                        int deltaX = targetX - marker.getX();

                        int deltaY = targetY - marker.getY();

                        if ( deltaX == 0 && deltaY == 0 )
                        {
                            running = false;

                            return;
                        }
                        else
                        {
                            // Each tick covers half the remaining distance, with the arithmetic
                            // shift rounding toward negative infinity: from 10 the marker steps 5,
                            // 2, 1, 1, 1 and lands.
                            int stepX = deltaX >> 1;

                            int stepY = deltaY >> 1;

                            // a remaining distance of one would halve to zero and never close
                            if ( stepX == 0 )
                            {
                                stepX = deltaX;
                            }

                            if ( stepY == 0 )
                            {
                                stepY = deltaY;
                            }

                            marker.moveX( stepX );

                            marker.moveY( stepY );
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the text position forward by panel.bounds[5] while the position plus that step is
     * still below the measured text height. For example, with height 96 and step 48, 0 becomes 48,
     * and 48 stays because 96 is not below 96.
     */
    public final boolean scrollUp()
    {
        super.scrollUp();

        if ( panel == null )
        {
            return false;
        }

        int scrollY = panel.scrollY;

        int height = panel.backgroundState.getPalette().measureHeight( panel.text, true, panel.textStyle );

        if ( scrollY + panel.bounds[ 5 ] < height )
        {
            panel.setScrollPosition( 0, scrollY + panel.bounds[ 5 ] );
        }

        return true;
    }

    public final boolean scrollDown()
    {
        super.scrollDown();

        if ( panel == null )
        {
            return false;
        }

        int scrollY = panel.scrollY;

        // Steps back by bounds[5] whenever the position is above zero.
        if ( scrollY > 0 )
        {
            panel.setScrollPosition( 0, scrollY - panel.bounds[ 5 ] );
        }

        return true;
    }

    /**
     * Hands over to config.startLevel and always reports the key as handled.
     */
    public final boolean onActivate()
    {
        GameScreen2.config.startLevel();

        return true;
    }
}
