/**
 * Selecting leaves the game flow, clears the config, pushes screen 6 and empties the image slots;
 * confirming does nothing.
 */
public final class QuitCommand extends ActionListener {

    public final void onSelect(int id, Display2 display) {
        GameScreen2.gameFlow.leave(1);
        GameScreen2.config.clear();
        display.push(ScreenFactory.createScreen(display, 6), true);
        GameScreen2.clearImageSlots();
    }

    public final void onConfirm(int id, Display2 display) {
    }
}
