/**
 * Rebuilds its rule list each frame for the stage in frameCount, which starts at setup (1), and
 * reacts to state flags. applyState resets the last position and mirrors one flag combination into
 * config flag 8. handleMove fires a one-off event when exactly seven matching bodies are down, and
 * advance marks both slots dirty on a forced refresh during setup.
 */
public final class StageController
    extends DrawList
{
    public StageController()
    {
        frameCount = 1;

        GameScreen2.config.advanceAnimation = true;
    }

    public final void onFrame()
    {
        // Items are cleared first, so the list holds only the current stage's nodes.
        clearItems();

        switch ( frameCount )
        {
            case 0:
                showIntro();
                break;
            case 1:
                showSetup();
                break;
            case 2:
                showPlay();
                break;
        }
    }

    public final void applyState( TurnState snapshot )
    {
        super.applyState( snapshot );

        // Only a dirty state with none of 65536, 32768, 16 and 8 set forgets the last position;
        // flags & -65 clears bit 64 alone.
        if ( dirty
                && !RuleNode.hasFlag( flags, 65536 )
                && !RuleNode.hasFlag( flags, 32768 )
                && !RuleNode.hasFlag( flags, 16 )
                && !RuleNode.hasFlag( flags, 8 ) )
        {
            lastX = -1;

            lastY = -1;

            flags = flags & -65;
        }

        // Config flag 8 is cleared on every call and set again only while 32768 is on and 65536
        // and 32 are off.
        GameScreen2.config.clearFlags( 8 );

        if ( RuleNode.hasFlag( flags, 32768 )
                && !RuleNode.hasFlag( flags, 65536 )
                && !RuleNode.hasFlag( flags, 32 ) )
        {
            GameScreen2.config.addFlags( 8 );
        }
    }

    private void showIntro()
    {
        addItem( new RuleNode( 5, 8, 256, null, 2 ) );
    }

    private void showSetup()
    {
        cellSize = 8;

        maskA = 65279;

        maskB = 65535;

        RuleNode selector = new RuleNode( 13, 32868, 0, null, 2 );

        addItem( new RuleNode( 2, 64, 0, selector ) );

        addItem( new RuleNode( 3, 0, 100 ) );

        addItem( new RuleNode( 6, 0, 98404 ) );

        addItem( new RuleNode( 14, 0, 32868 ) );

        addItem( new RuleNode( 8, 0, 768 ) );
    }

    private void showPlay()
    {
        addItem( new RuleNode( 0, 0, 32836 ) );

        addItem( new RuleNode( 1, 0, 32836 ) );

        addItem( new RuleNode( 2, 64, 0 ) );

        addItem( new RuleNode( 7, 64, 0 ) );

        addItem( new RuleNode( 6, 0, 98372 ) );

        addItem( new RuleNode( 14, 0, 32836 ) );

        addItem( new RuleNode( 3, 8, 16 ) );
    }

    public final boolean isAnimating()
    {
        return false;
    }

    public final boolean handleMove( InputState input )
    {
        int bodyCount = FrameManager.getFrameCount();

        int deadCount = 0;

        int mask = input.turn.shieldMask;

        if ( input.turn.active )
        {
            mask = input.turn.statusFlags;
        }

        // Starts at body 1, skipping body 0. A body counts when its seed bit is in the mask and it
        // is dead, not settled and not alive.
        for ( int i = 1; i < bodyCount; i++ )
        {
            VehicleBody body = GameScreen2.scene.getBody( i );

            if ( RuleNode.hasFlag( mask, 1 << body.seed ) )
            {
                if ( body.isDead()
                        && !body.isSettledState()
                        && !body.alive )
                {
                    deadCount++;
                }
            }
        }

        if ( !RuleNode.hasFlag( mask, 256 ) && deadCount == 7 )
        {
            GameScreen2.events.screens.addTextScreen( 0, 1035, true, true, 2 );

            // Writing 256 into all four state fields puts bit 256 in whichever mask the next call
            // reads, so that call skips this branch.
            mask = 256;

            input.turn.modifierMask = mask;

            input.turn.shieldMask = mask;

            input.turn.statusFlags = mask;

            input.turn.timeCount = mask;

            input.play( 366 );

            return true;
        }

        return false;
    }

    public final void advance( boolean forceRefresh )
    {
        // Applies only during the setup stage; the slots and flag are marked before the base
        // advance runs.
        if ( forceRefresh && frameCount == 1 )
        {
            GameScreen2.slots.slotAt(0).dirty = true;

            GameScreen2.slots.slotAt(1).dirty = true;

            GameScreen2.config.addFlags( 4 );
        }

        super.advance( forceRefresh );
    }
}
