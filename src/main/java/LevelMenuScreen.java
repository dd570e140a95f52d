/**
 * Shows one full-screen card per level in a horizontal carousel and turns the chosen level into a
 * stored choice before moving on. buildLayout gives every card widget a set of Move effects filed
 * under small integer keys, and onActivate and update later pass those keys to propagateRefresh to
 * slide cards out and in. The shared field lastAction carries the pending step between calls: 0 or
 * 1 for a move, 2 for leaving, 3 for starting and -1 for idle. update acts on it only once the
 * card at cursor has stopped animating.
 */
public final class LevelMenuScreen
    extends CursorMenu
{
    public LevelMenuScreen( Display2 host )
    {
        super( host, 1 );

        enabledFlag = true;

        GameScreen2.bank = null;

        buildLayout();
    }

    private void buildLayout()
    {
        // Factory screen id that update pushes once an activated card has finished its exit
        // effects (lastAction 3).
        commandIndex = 14;

        setFooterFromId( 12288 );

        setTitle( 12302 );

        setBounds( Rect.create( 0, 0, screenWidth, screenHeight ) );

        // Resource 446 is also one of the image slots onActivate releases when a level is picked.
        setTitleResource( 446 );

        getHost().setBackVisible( true );

        title = GameScreen2.getText( 5139 );

        ScreenFactory.applyTheme( this );

        autoSize = false;

        // The loop index serves both as the level index and as the child position later given to
        // getChild and isSlotBitSet, so cards must be added in level order, one per level.
        int count = GameScreen2.gameFlow.player.size();

        for ( int i = 0; i < count; i++ )
        {
            boolean available = GameScreen2.config.isSlotBitSet( i );

            ListPanel card = new ListPanel( this, 0, null );

            card.setBounds( Rect.create( 0, 0, screenWidth, screenHeight ) );

            ScreenFactory.applyTheme( card );

            card.autoSize = false;

            int preview = GameScreen2.gameFlow.player.getLimit( i );

            // A locked slot shows the fixed image 464 instead of the level's own getLimit image;
            // that slot is also released on activate and confirm.
            if ( !available )
            {
                preview = 464;
            }

            Label art = new Label( card, preview, 0, null );

            art.autoSize = false;

            int artWidth = art.getWidth();

            int artHeight = art.getHeight();

            int artX = ( screenWidth - artWidth ) >> 1;

            // Centred horizontally and lifted above centre by screenHeight/16 + screenHeight/64;
            // for a 240x320 screen and 100x80 art, artX = 70 and artY = 120 - 20 - 5 = 95.
            int artY = ( ( screenHeight - artHeight ) >> 1 ) - ( screenHeight >> 4 ) - ( screenHeight >> 6 );

            int[] artBounds = Rect.create( artX, artY, artX + artWidth, artY + artHeight );

            art.setBounds( artBounds );

            art.setPressed( false );

            // Key map shared by the card's widgets: 0 enters from one unit right, 1 leaves one
            // unit left, 2 enters from the left, 3 leaves right, 4 enters from the right and 5
            // leaves left. onActivate passes 1, and update passes 2 after a left move and 4 after
            // a right move.
            art.addEffect( new Move( art.bounds, Rect.offset( artBounds, Display3.getWidth(), 0 ), artBounds, 300, 0, Easing.linear() ), 0 );

            art.addEffect( new Move( art.bounds, artBounds, Rect.offset( artBounds, -Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 1 );

            art.addEffect( new Move( art.bounds, Rect.offset( artBounds, -Display3.getWidth(), 0 ), artBounds, 300, 0, Easing.linear() ), 2 );

            art.addEffect( new Move( art.bounds, Rect.offset( artBounds, Display3.getWidth(), 0 ), artBounds, 300, 0, Easing.linear() ), 4 );

            art.addEffect( new Move( art.bounds, artBounds, Rect.offset( artBounds, Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 3 );

            art.addEffect( new Move( art.bounds, artBounds, Rect.offset( artBounds, -Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 5 );

            Label leftArrow = new Label( card, 399, 0, null );

            int leftHeight = leftArrow.getHeight();

            int leftWidth = leftArrow.getWidth();

            leftArrow.autoSize = false;

            // Placed left of the art with a gap of screenWidth/32 and centred on the art
            // vertically; with the numbers above and a 16-wide arrow, leftX = 70 - 7 - 16 = 47.
            int leftX = artBounds[ 0 ] - ( screenWidth >> 5 ) - leftWidth;

            int leftY = artBounds[ 1 ] + ( ( artHeight - leftHeight ) >> 1 );

            int[] leftBounds = Rect.create( leftX, leftY, leftX + leftWidth, leftY + leftHeight );

            leftArrow.setBounds( leftBounds );

            leftArrow.setPressed( false );

            // Under keys 2 and 3 the left arrow only nudges in from 5 pixels with Clock timing
            // instead of sliding a full unit; keys 0 and 1 move it with the rest of the card.
            leftArrow.addEffect( new Move( leftArrow.bounds, Rect.offset( leftBounds, -5, 0 ), leftBounds, 300, 0, Easing.standard() ), 2 );

            leftArrow.addEffect( new Move( leftArrow.bounds, Rect.offset( leftBounds, -5, 0 ), leftBounds, 300, 0, Easing.standard() ), 3 );

            leftArrow.addEffect( new Move( leftArrow.bounds, Rect.offset( leftBounds, Display3.getWidth(), 0 ), leftBounds, 300, 0, Easing.linear() ), 0 );

            leftArrow.addEffect( new Move( leftArrow.bounds, leftBounds, Rect.offset( leftBounds, -Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 1 );

            Label rightArrow = new Label( card, 400, 0, null );

            int rightHeight = rightArrow.getHeight();

            int rightWidth = rightArrow.getWidth();

            rightArrow.autoSize = false;

            // The right arrow reuses leftY, so both arrows share the top edge computed from the
            // left arrow's height.
            int rightX = artBounds[ 2 ] + ( screenWidth >> 5 );

            int[] rightBounds = Rect.create( rightX, leftY, rightX + rightWidth, leftY + rightHeight );

            rightArrow.setBounds( rightBounds );

            rightArrow.setPressed( false );

            // Mirror of the left arrow: keys 4 and 5 nudge it in from 5 pixels to the right.
            rightArrow.addEffect( new Move( rightArrow.bounds, Rect.offset( rightBounds, 5, 0 ), rightBounds, 300, 0, Easing.standard() ), 4 );

            rightArrow.addEffect( new Move( rightArrow.bounds, Rect.offset( rightBounds, 5, 0 ), rightBounds, 300, 0, Easing.standard() ), 5 );

            rightArrow.addEffect( new Move( rightArrow.bounds, Rect.offset( rightBounds, Display3.getWidth(), 0 ), rightBounds, 300, 0, Easing.linear() ), 0 );

            rightArrow.addEffect( new Move( rightArrow.bounds, rightBounds, Rect.offset( rightBounds, -Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 1 );

            // Shared text baseline an eighth of the screen above the bottom, for example 320 - 40
            // = 280.
            int baseY = screenHeight - ( screenHeight >> 3 );

            int textOffsetY = 0;

            if ( available )
            {
                Label stars = new Label( card, GameScreen2.gameFlow.player.getImageId( i ), 0, null );

                stars.autoSize = false;

                int starsWidth = stars.getWidth();

                int starsHeight = stars.getHeight();

                // Right-aligned with a screenWidth/64 margin. textOffsetY is still 0 here because
                // the subtitle is measured afterwards, so the bottom edge lands at baseY + 12.
                int starsX = screenWidth - starsWidth - ( screenWidth >> 6 );

                int starsY = ( baseY - starsHeight ) + 12 + textOffsetY;

                int[] starsBounds = Rect.create( starsX, starsY, starsX + starsWidth, starsY + starsHeight );

                stars.setBounds( starsBounds );

                // Uses 700 ms instead of 300, so the stars trail the rest of the card, and
                // registers only keys 0 and 1.
                stars.addEffect( new Move( stars.bounds, Rect.offset( starsBounds, Display3.getWidth(), 0 ), starsBounds, 700, 0, Easing.linear() ), 0 );

                stars.addEffect( new Move( stars.bounds, starsBounds, Rect.offset( starsBounds, -Display3.getWidth(), 0 ), 700, 0, Easing.linear() ), 1 );
            }

            String label;

            if ( available )
            {
                label = GameScreen2.gameFlow.player.getName( i );
            }
            else
            {
                label = GameScreen2.getText( 5138 );
            }

            // Left margin shared by the subtitle and the title, for example 240 >> 6 = 3.
            int marginX = screenWidth >> 6;

            if ( available )
            {
                MenuPanel subtitle = new MenuPanel( "", card, null );

                subtitle.setText( GameScreen2.gameFlow.player.getTitle( i ), true );

                subtitle.autoSize = false;

                subtitle.setPressed( false );

                subtitle.setScrollOptions( false, false );

                subtitle.textStyle = screenWidth;

                subtitle.backgroundState.setAlign( 0 );

                subtitle.normalStyle.setPadding( 0 );

                subtitle.backgroundState.setOffset( -4 );

                subtitle.backgroundState.setSpacing( 0 );

                // Width is the measured text width plus 5 pixels of slack.
                int subWidth = subtitle.getCurrentState().getPalette().measureWidth( subtitle.text, true, screenWidth ) + 5;

                // the subtitle height also shifts the title above it
                textOffsetY = subtitle.getCurrentState().getPalette().measureHeight( subtitle.text, true, screenWidth );

                int subY = baseY - textOffsetY;

                // With a subtitle 16 high: subY = 280 - 16 + 12 = 276, giving a box from 276 to
                // 292.
                subY += 12;

                int[] subBounds = Rect.create( marginX, subY + 0, marginX + subWidth, subY + 0 + textOffsetY );

                subtitle.setBounds( subBounds );

                subtitle.addEffect( new Move( subtitle.bounds, Rect.offset( subBounds, Display3.getWidth(), 0 ), subBounds, 300, 0, Easing.linear() ), 0 );

                subtitle.addEffect( new Move( subtitle.bounds, subBounds, Rect.offset( subBounds, -Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 1 );
            }

            // Built for every card. On locked cards it carries the locked text, and textOffsetY
            // stays 0 because there is no subtitle beneath it.
            MenuPanel title = new MenuPanel( label, card, null );

            title.setText( label, true );

            title.autoSize = false;

            title.setPressed( false );

            title.setScrollOptions( false, false );

            title.textStyle = Display3.getWidth();

            title.backgroundState.setAlign( 0 );

            title.normalStyle.setPadding( 0 );

            title.backgroundState.setOffset( -4 );

            title.normalStyle.setColorMask( 65535 );

            title.normalStyle.setStyleMask( 61440 );

            title.backgroundState.setSpacing( 0 );

            int titleWidth = title.getCurrentState().getPalette().measureWidth( title.text, true, screenWidth ) + 5;

            int titleHeight = title.getCurrentState().getPalette().measureHeight( title.text, true, screenWidth );

            // The title sits textOffsetY above the baseline so it clears the subtitle. Available
            // with a subtitle 16 high and a title 20 high: 280 - 16 - 20 + 20 = 264. Locked with a
            // title 20 high: 280 - 0 - 20 + 3 = 263.
            int titleY = baseY - textOffsetY;

            titleY = titleY - titleHeight;

            if ( available )
            {
                titleY += 20;
            }
            else
            {
                titleY += 3;
            }

            titleY += 0;

            int[] titleBounds = Rect.create( marginX, titleY, marginX + titleWidth, titleY + titleHeight );

            title.setBounds( titleBounds );

            title.addEffect( new Move( title.bounds, Rect.offset( titleBounds, Display3.getWidth(), 0 ), titleBounds, 300, 0, Easing.linear() ), 0 );

            title.addEffect( new Move( title.bounds, titleBounds, Rect.offset( titleBounds, -Display3.getWidth(), 0 ), 300, 0, Easing.linear() ), 1 );

            title.setBounds( titleBounds );
        }

        // Starts the carousel on the first level card.
        focusIndex( 0 );
    }

    /**
     * An available slot stores its index through setSpeed, sets lastAction to 3 and plays key 1 on
     * that card, so update can push commandIndex after the exit finishes. Always returns true,
     * even for a locked slot, which only releases images.
     */
    public final boolean onActivate()
    {
        int index = findFocusedIndex();

        if ( GameScreen2.config.isSlotBitSet( index ) )
        {
            if ( lastAction == 3 )
            {
                // A second activation while the exit is still pending drops that card's effects
                // instead of restarting them; lastAction stays 3.
                getChild( cursor ).removeAllEffects();
            }
            else
            {
                // setSpeed receives the level index, and MoveScreen reads getSpeed as its
                // destination level.
                GameScreen2.config.setSpeed( index );

                lastAction = 3;

                cursor = index;

                getChild( cursor ).propagateRefresh( 1 );
            }
        }

        // Released whatever the slot: 456 to 463 are the TextStore icon and selected icon ids, 464
        // is the locked preview and 446 is the title resource.
        ResourceArchive.images[ 460 ] = null;

        ResourceArchive.images[ 456 ] = null;

        ResourceArchive.images[ 461 ] = null;

        ResourceArchive.images[ 457 ] = null;

        ResourceArchive.images[ 462 ] = null;

        ResourceArchive.images[ 458 ] = null;

        ResourceArchive.images[ 463 ] = null;

        ResourceArchive.images[ 459 ] = null;

        ResourceArchive.images[ 464 ] = null;

        ResourceArchive.images[ 446 ] = null;

        return true;
    }

    /**
     * Drops the same images except 446 and pushes factory screen 6 at once, without waiting on any
     * card effects.
     */
    public final boolean onConfirm()
    {
        boolean done = super.onConfirm();

        ResourceArchive.images[ 460 ] = null;

        ResourceArchive.images[ 456 ] = null;

        ResourceArchive.images[ 461 ] = null;

        ResourceArchive.images[ 457 ] = null;

        ResourceArchive.images[ 462 ] = null;

        ResourceArchive.images[ 458 ] = null;

        ResourceArchive.images[ 463 ] = null;

        ResourceArchive.images[ 459 ] = null;

        ResourceArchive.images[ 464 ] = null;

        getHost().push( ScreenFactory.createScreen( host, 6 ), true );

        return done;
    }

    /**
     * Runs each frame: once the cursor card is still it completes a pending step, then it lays out
     * the screen again and refreshes the title and panels.
     */
    public final void update()
    {
        boolean animationDone = !getChild( cursor ).isAnimating();

        if ( animationDone )
        {
            if ( lastAction == 1
                    || lastAction == 0 )
            {
                // lastAction 1 moves the selection left and 0 moves it right; the entry key played
                // below matches the direction.
                if ( lastAction == 1 )
                {
                    moveLeftIfAllowed();
                }
                else
                {
                    moveRightIfAllowed();
                }

                // Stops whatever remains on the card being left before the newly selected card
                // starts its entry.
                getChild( cursor ).finishEffects();

                if ( !getChild( findFocusedIndex() ).isAnimating() )
                {
                    // Entry key 2 follows a left move and 4 a right move; lastAction drops to -1
                    // only after the key has been played.
                    getChild( findFocusedIndex() ).propagateRefresh( lastAction == 1 ? 2 : 4 );

                    lastAction = -1;
                }
            }

            if ( !getChild( findFocusedIndex() ).isAnimating() )
            {
                // lastAction 2 pops this screen and 3 pushes the commandIndex screen; both clear
                // lastAction first so the action runs once.
                if ( lastAction == 2 )
                {
                    lastAction = -1;

                    host.pop( true );
                }
                else if ( lastAction == 3 )
                {
                    lastAction = -1;

                    host.push( ScreenFactory.createScreen( host, commandIndex ), true );
                }

                getChild( findFocusedIndex() ).finishEffects();
            }
        }

        // Layout, tree update and onInit run every frame, whether animating or not.
        autoAdvance();

        updateTree();

        onInit();

        if ( isTopScreen() )
        {
            // Only an available slot shows the 12302 title and an active upper panel; a locked one
            // blanks the title and deactivates the upper panel while the lower panel stays active.
            if ( GameScreen2.config.isSlotBitSet( findFocusedIndex() ) )
            {
                setTitle( 12302 );

                getHost().upperPanel.active = true;

                getHost().lowerPanel.active = true;
            }
            else
            {
                setTitleText( "" );

                getHost().upperPanel.active = false;

                getHost().lowerPanel.active = true;
            }
        }
    }
}
