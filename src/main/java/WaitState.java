public final class WaitState extends State {
  private int failCount;

  public final int getKind() {
    return 3;
  }

  public final void enter(Context context, int[] values, int index, ScreenStack screenStack) {
    setContext(context);
    this.screenStack = screenStack;
    Globals.events.active = false;
    Globals.events.resetSlot(1);
    Globals.events.resetSlot(2);
    Globals.assets.cache.count = 0;
    Globals.loader.reset();
    if (!Globals.config.isEnabled()) {
      if (Globals.config.mode != 2) {
        Globals.assets.dialog.open(false, true);
      }
    } else {
      Globals.events.post(4, null, 0);
    }
  }

  public final boolean tick(boolean ignoredEvent) {
    if (Globals.events.poll(true)) {
      return false;
    }
    failCount++;
    if (this.failCount > 8) {
      Globals.events.post(4, null, 0);
    }
    return false;
  }

  public final void resume() {
    if (!Globals.gameFlow.started) {
      Globals.events.resetSlot(1);
      Globals.events.resetSlot(2);
    }
  }
}
