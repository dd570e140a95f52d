public final class MenuAction extends ActionListener {
  public final void onAction(int index, Display2 display) {
    Globals.gameFlow.setStage(1);
    Globals.visible = true;
    Globals.gameFlow.setStage(1);
    Globals.gameFlow.proceed();
    Globals.events.refresh();
    Globals.events.setRunning(true);
  }

  public final void onCancel(int index, Display2 display) {
  }
}
