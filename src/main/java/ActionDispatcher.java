/**
 * Listener of the end-of-match dialogs: the lists 38, 39 and 55 and dialog 60, each given the game
 * mode as its id (dialog 60 only comes up in mode 4). The first button starts a match again with
 * the same setup; the second ends the flow, and ScreenStack reopens the menus for that mode.
 */
public final class ActionDispatcher extends ActionListener {

    public final void onSelect(int mode, Display2 display) {
        display.clearStack();
        GameScreen2.gameFlow.pushIndex(2);
    }

    public final void onConfirm(int mode, Display2 display) {
        GameScreen2.gameFlow.setState(0);
    }
}
