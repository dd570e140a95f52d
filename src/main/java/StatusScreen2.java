/**
 * Game state 8. While the game is interactive, entry restarts and resets the controller's music,
 * and each update turns key input into controller modes and sound effects. In a non-interactive
 * game, entry blanks both soft-key labels, and each update records the score, plays effect 9 and
 * stops all events. update returns false on every path, and it does nothing more in a frame where
 * events.poll(true) returns true.
 */
public final class StatusScreen2 extends State {
    public final int getStateId() {
        return 8;
    }

    public final void enter(Context context, int[] data, int flags, ScreenStack stack) {
        this.attach(context);
        this.stack = stack;
        if (GameController.isInteractive()) {
            GameController.getCurrentScreenInfo().getController().stopMusic();
            GameController.getCurrentScreenInfo().getController().playMusic();
            GameScreen2.assets.hud.step = 3;
        }

        if (GameController.isInteractive()) {
            GameController.getCurrentScreenInfo().getController().resetMusic();
        }

        if (GameController.isInteractive()) {
            this.setLeftSoftkey(12289);
            this.setRightSoftkey(12294);
        } else {
            leftLabel = "";
            rightLabel = "";
        }
    }

    public final void exit() {
        // Until the game flow is finished, leaving the state turns controller input off and on
        // again and deactivates the soft-key bar's lower panel.
        if (!GameScreen2.gameFlow.finished) {
            GameController.getCurrentScreenInfo().getController().disableInput();
            GameController.getCurrentScreenInfo().getController().enableInput();
            StageScreen softkeys = stack.softKeyBar;
            ((Widget) softkeys.lowerPanel).active = false;
        }
    }

    public final boolean update(boolean isDown) {
        if (GameScreen2.events.poll(true)) {
            return false;
        } else {
            if (GameScreen2.assets.hud.isVisible()) {
                GameController.refreshLayout();
            }

            if (GameController.isInteractive()) {
                // A fresh press of this key sets mode 2 if confirm is held at that moment and mode
                // 4 otherwise; the else-if chain lets at most one of the three branches act in a
                // frame.
                if (KeyState.isJustPressed(2097184)) {
                    if (GameController.getCurrentScreenInfo().getController().isConfirmHeld()) {
                        GameController.getCurrentScreenInfo().getController().mode = 2;
                    } else {
                        GameController.getCurrentScreenInfo().getController().mode = 4;
                    }
                } else if (KeyState.isJustPressed(16384)) {
                    GameScreen2.events.playEffect(6, null, 0);
                } else if (GameController.getCurrentScreenInfo().getController().isCancelHeld()) {
                    GameScreen2.events.playEffect(9, null, 0);
                    SceneView.setEffectEnabled(1);
                }
            } else {
                GameController.getCurrentScreenInfo().getController().lastScore = GameScreen2.config.getScore();
                GameScreen2.events.playEffect(9, null, 0);
                GameScreen2.events.stopAll();
            }

            return false;
        }
    }
}
