public final class GameScreen3 extends State {
    private int flags;

    public final int getWindowType() {
        return 15;
    }

    public final void enter(Context context, int[] params, int flags, ScreenStack flags2) {
        this.attach(context);
        this.stack = flags2;
        GameScreen2.events.clearQueue();
    }

    public final boolean handleInput(boolean skipRefresh) {
        if (GameScreen2.gameFlow.screenStack.currentWidget() != null
            && GameScreen2.gameFlow.screenStack.currentWidget().typeCode == 81) {
            GameScreen2.assets.hud.resetView();
            GameScreen2.assets.hud.setOptions(false, true);
            GameScreen2.assets.hud.hideClipped = true;
            GameScreen2.assets.hud.phase = 0;
            SceneView.flushRender();
        }

        if ((this.flags & 1) != 0) {
            if (GameScreen2.events.isBusy()) {
                GameScreen2.events.flush();
            }
        }

        if ((this.flags & 2) != 0) {
            GameScreen2.loader.release();
        }

        if (GameScreen2.gameFlow.screenStack.currentWidget() != null
            && GameScreen2.gameFlow.screenStack.currentWidget().typeCode == 11) {
            return false;
        } else {
            if (GameScreen2.gameFlow.screenStack.focusedWidget() != null) {
                int subWindowType = GameScreen2.gameFlow.screenStack.focusedWidget().typeCode;
                if (subWindowType == 11
                    || subWindowType == 17
                    || subWindowType == 79) {
                    return false;
                }
            }

            GameScreen2.events.tick();
            return false;
        }
    }

    public final void exit() {
    }
}
