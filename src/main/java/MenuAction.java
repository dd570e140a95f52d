/**
 * Selecting sets game flow stage 1, shows the game screen, advances the flow, then refreshes and
 * reactivates events; confirming does nothing.
 */
public final class MenuAction extends ActionListener {
  public final void onSelect(int index, Display2 display) {
    GameScreen2.gameFlow.setStage(1);
    GameScreen2.visible = true;
    GameScreen2.gameFlow.setStage(1);
    GameScreen2.gameFlow.proceed();
    GameScreen2.events.refresh();
    GameScreen2.events.isActive = true;
  }

  public final void onConfirm(int index, Display2 display) {
  }
}
