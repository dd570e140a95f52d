/**
 * Turns press and release actions on a game screen into effects on the engine: palette masks and
 * sprite frames of the current and next objects in Engine.objectCache, sounds and score. Action 2
 * is handled as a mirrored pair across the two handlers. Both handlers end the same way, flushing
 * queued sound and pausing when muted. enterMenu flushes sound in the same way before opening
 * another registered screen.
 */
public final class ScreenHandler extends BaseScreen2
{
    public final void handlePressAction(int action, GameStage gameStage)
    {
        switch (action)
        {
            case 2:
                Engine.playerData.dirty = true;
                PaletteState pathPalette = Engine.objectCache.current().renderState.palette;
                PaletteState endPathPalette = Engine.objectCache.next().renderState.palette;
                // On press, the current object gets masks 65024 and frame 349 and the next object
                // gets masks 255 and frame 348; releasing action 2 sets exactly the opposite
                // pairing.
                pathPalette.colorMask = 65024;
                pathPalette.alphaMask = 65024;
                
                Engine.objectCache.current().display.getSprite().setFrame(349);
                Engine.objectCache.next().display.getSprite().setFrame(348);
                
                endPathPalette.colorMask = 255;
                endPathPalette.alphaMask = 255;
                break;
                
            case 0:
                PaletteState pathPalette2 = Engine.objectCache.current().renderState.palette;
                pathPalette2.colorMask = 65535;
                // Press of action 0 changes only the current object's masks and gives colour and
                // alpha different values.
                pathPalette2.alphaMask = 65023;
                break;
        }
        
        // This runs after the switch, so a sound queued by any action is played in the same call.
        // The mute check that follows pauses the game whatever the action was, including actions
        // with no case.
        if(Engine.soundManager.hasQueued())
        {
            Engine.soundManager.playQueued();
        }
        
        if(Engine.soundManager.isMuted())
        {
            Engine.gameManager.pauseGame();
        }
    }
    
    public final void handleReleaseAction(int action, GameStage gameStage)
    {
        switch (action)
        {
            case 1:
                // Action 1 has an effect only on release, so one press and release cycle adds 128
                // to the score once.
                Engine.soundManager.player.play(14, true, true, 2);
                Engine.playerData.addScore(128);
                break;
                
            case 2:
                Engine.playerData.dirty = true;
                PaletteState pathPalette = Engine.objectCache.current().renderState.palette;
                PaletteState endPathPalette = Engine.objectCache.next().renderState.palette;
                pathPalette.colorMask = 255;
                pathPalette.alphaMask = 255;                
                
                Engine.objectCache.current().display.getSprite().setFrame(348);
                Engine.objectCache.next().display.getSprite().setFrame(349);
                
                endPathPalette.colorMask = 65024;
                endPathPalette.alphaMask = 65024;
                break;
                
            case 3:
                Engine.soundManager.playClip(4);
                break;
                
            case 0:
                PaletteState pathPalette2 = Engine.objectCache.current().renderState.palette;
                PaletteState endPathPalette2 = Engine.objectCache.next().renderState.palette;
                // Release of action 0 disables the palettes of both objects, while press of action
                // 0 touched only the current one.
                pathPalette2.setEnabled(false);
                endPathPalette2.setEnabled(false);
                break;
        }
        
        if(Engine.soundManager.hasQueued())
        {
            Engine.soundManager.playQueued();
        }
        
        if(Engine.soundManager.isMuted())
        {
            Engine.gameManager.pauseGame();
        }
    }
    
    public final void enterMenu(GameStage gameStage)
    {
        // Unlike the action handlers, enterMenu flushes queued sound but never checks mute.
        if(Engine.soundManager.hasQueued())
        {
            Engine.soundManager.playQueued();
        }
        gameStage.open(Registry.get(gameStage, 0x51), true);
    }

}
