/**
 * Waiting state with id 3. Entering resets the failure count, deactivates events, clears flags 1
 * and 2 and resets the loader, then shows a running indicator or plays effect 4. Each update polls
 * events and always returns false.
 */
public final class WaitState extends State {
  private int failCount;

  public final int getStateId() {
    return 3;
  }

  public final void enter(Context context, int[] values, int index, ScreenStack screenStack) {
    attach(context);
    this.stack = screenStack;
    this.failCount = 0;
    GameScreen2.events.isActive = false;
    GameScreen2.events.clearSecondaryFlags(1);
    GameScreen2.events.clearSecondaryFlags(2);
    GameScreen2.assets.effects.counter = 0;
    GameScreen2.loader.reset();
    if (!GameScreen2.config.active) {
      if (GameScreen2.config.mode != 2) {
        GameScreen2.assets.running.show(false, true);
      }
    } else {
      GameScreen2.events.playEffect(4, null, 0);
    }
  }

  public final boolean update(boolean ignoredEvent) {
    if (GameScreen2.events.poll(true)) {
      return false;
    }
    failCount++;
    // Once more than eight polls have failed, every further failed poll replays effect 4.
    if (this.failCount > 8) {
      GameScreen2.events.playEffect(4, null, 0);
    }
    return false;
  }

  public final void exit() {
    if (!GameScreen2.gameFlow.finished) {
      GameScreen2.events.clearSecondaryFlags(1);
      GameScreen2.events.clearSecondaryFlags(2);
    }
  }
}
