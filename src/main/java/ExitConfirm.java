/**
 * Handles activation of a confirm screen. When the host display is active it pushes the screen
 * that commandIndex selects. Otherwise it shows the game screen, clears the events' current
 * screen, advances the game flow if events are pending and refreshes them.
 */
public final class ExitConfirm extends BaseScreen {

    public ExitConfirm(Display2 display2) {
        super(display2, 0);
    }

    // True while the host display is shown.
    private boolean isOwnerVisible() {
        return this.getHost().active;
    }

    @Override
    public final boolean onActivate() {
        if (this.isOwnerVisible()) {
            int command = this.commandIndex;
            Display2 host = this.getHost();
            host.setBackVisible(true);
            BaseScreen screen = ScreenFactory.createScreen(host, command);
            host.push(screen, true);
            return true;
        }
        GameScreen2.visible = true;
        (this.getHost()).setBackVisible(true);
        GameScreen2.events.screens.screen = null;
        GameController observableEvent = GameScreen2.events;
        if (observableEvent.hasPending()) {
            GameScreen2.gameFlow.proceed();
        }
        GameScreen2.events.refresh();
        return true;
    }

    @Override
    public final boolean onConfirm() {
        GameScreen2.visible = true;
        return true;
    }

    @Override
    public final boolean canConfirmNow() {
        // Asking whether confirmation is allowed runs the full activation, with all its side
        // effects, and always yields true.
        return onActivate();
    }
}
