public final class ExitConfirm extends BaseScreen {

    public ExitConfirm(Display2 display2) {
        super(display2, 0);
    }

    @Override
    public final boolean onActivate() {
        if (this.isOwnerVisible()) {
            int command = this.commandIndex;
            Display2 host = this.getHost();
            host.setBusy(true);
            Screen screen = ScreenFactory.createScreen(host, command);
            host.show(screen, true);
            return true;
        }
        Globals.visible = true;
        (this.getHost()).setBusy(true);
        Globals.events.pending.value = null;
        Events observableEvent = Globals.events;
        if (observableEvent.hasPending()) {
            Globals.gameFlow.proceed();
        }
        Globals.events.refresh();
        return true;
    }

    @Override
    public final boolean onConfirm() {
        Globals.visible = true;
        return true;
    }

    @Override
    public final boolean canConfirmNow() {
        return onActivate();
    }
}
