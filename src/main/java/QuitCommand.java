public final class QuitCommand extends ActionListener {

    public final void execute(int id, Display2 display) {
        GameScreen2.gameFlow.leave(1);
        GameScreen2.config.clear();
        display.show(ScreenFactory.createScreen(display, 6), true);
        GameScreen2.clearImageSlots();
    }

    public final void cancel(int id, Display2 display) {
    }
}
