/**
 * Transition that restores game state, flags the top options menu for refresh and shows a
 * full-screen message screen with an empty footer; exit does nothing.
 */
public final class ReturnToGameState extends StateTransition {
    @Override
    public final void enter(int index, Display display) {
        // The top screen must be an OptionsMenu, or the cast that follows throws
        // ClassCastException.
        Game.gameState.restore();
        ((OptionsMenu) Game.app.screens.current()).needsRefresh = true;
        int width = ScreenSize.getWidth();
        int height = ScreenSize.getHeight();
        MessageScreen message = new MessageScreen(display, Game.getString(769));
        message.style.setBackground(0);
        message.style.setColorB(65535);
        message.style.setColorC(61440);
        message.setBounds(Layout.bounds(0, 0, width, height));
        display.show(message, true);
        message.setHelp(11015);
        message.setFooter("");
    }

    @Override
    public final void exit(int oldState, Display display) {
    }
}
