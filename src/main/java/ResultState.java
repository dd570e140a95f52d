/**
 * As state 5, on entry it handles a one-shot 0x40 flag, resumes the controller, clears and ticks
 * panels, and settles music and controller mode from battle status and gameState values. It then
 * acts on the first set flag among 1, 2, 4 and 8. Flag 4 with items colours the two HUD cursors to
 * mark the chosen slot and sets gameState.flag. Updates repaint once per entry, then request state
 * 12 or 6 and play a sound for the left cursor's selection.
 */
public final class ResultState extends BaseState {
    /**
     * Cleared on each entry so the repaint in update runs once per visit while gameState.flag is
     * set.
     */
    private boolean pendingRefresh;

    @Override
    public final int getStateId() {
        return 5;
    }

    @Override
    public final void onEnter(Input input, int[] items, int cursor, Callback callback) {
        setInput(input);
        this.callback = callback;

        Controller ctrl = Game.controller;

        if (Game.gameState.hasFlagSet(0x40)) {
            Game.hud.resetCursor();
            Game.controller.effects.play(1, 1073, true, true, 1);
            // Cleared after use, so the cursor reset and sound happen only on the entry that sees
            // the flag.
            Game.gameState.clearFlag(0x40);
        }

        ctrl.paused = false;
        Controller.view().getBattlePanel().clear();
        Controller.view().getMapPanel().tick();

        if (!ctrl.isReady()) {
            ctrl.dirty = true;
        }

        ctrl.request(2);
        ctrl.tick();
        Game.scene.reset();

        // Sampled before update so that the second argument and the battle clear both use the
        // playing state from before the call.
        boolean playing = Game.music.player.isPlaying();
        Game.music.player.update(false, !playing);

        if (playing) {
            Controller.clearBattle();
        }

        // When free to act outside battle, value 2 selects controller mode 4 and anything else
        // selects mode 2. With no items, state 12 is also requested.
        if (!Controller.isInBattle() && Game.gameState.canAct && !Game.gameState.locked) {
            if (Game.gameState.getValue() == 2) {
                ctrl.setMode(4);
                Game.audio.mixer.setMode(1);
            } else {
                ctrl.setMode(2);
                Game.audio.mixer.setMode(1);
            }

            if (!Game.gameState.hasItems()) {
                ctrl.request(12, null, 0);
            }
        }

        // Checked after the block above: in mode 2 with value 6, the controller goes to mode 1,
        // the mixer to 0, and state 12 is requested.
        if (Game.gameState.mode == 2 && Game.gameState.getValue() == 6) {
            ctrl.setMode(1);
            Game.audio.mixer.setMode(0);
            ctrl.request(12, null, 0);
        }

        int slot;

        // Only the first set flag among 1, 2, 4 and 8 is handled per entry. Flags 1 and 2 are
        // cleared only when there are no items, while flags 4 and 8 are cleared either way.
        if (Game.gameState.hasFlagSet(1)) {
            if (!Game.gameState.hasItems()) {
                ScreenStack screens = Game.app.screens;
                screens.showMessage(UiUtils.getLabel(screens, 68), true);
                ctrl.open(15, null, 0);
                ctrl.closeMenus();
                Game.gameState.clearFlag(1);
            }
        } else if (Game.gameState.hasFlagSet(2)) {
            if (!Game.gameState.hasItems()) {
                ScreenStack screens = Game.app.screens;
                screens.showMessage(UiUtils.getLabel(screens, 69), true);
                ctrl.open(15, null, 0);
                ctrl.closeMenus();
                Game.gameState.clearFlag(2);
            }
        } else if (Game.gameState.hasFlagSet(4)) {
            if (!Game.gameState.hasItems()) {
                ScreenStack screens = Game.app.screens;
                screens.showMessage(UiUtils.getLabel(screens, 70), true);
                ctrl.open(15, null, 0);
                ctrl.closeMenus();
            } else {
                slot = Game.getSlot(1);

                // Slot 0 gives the left cursor colour 65024 and selection 337 and the right cursor
                // 255 and 336; any other slot swaps them.
                if (slot == 0) {
                    ctrl.effects.play(1, 1041, true, true, 2);
                    Game.gameState.flag = true;
                    Palette entry = Game.hud.getLeft().cursor.palette;
                    Palette mask = Game.hud.getRight().cursor.palette;
                    entry.fg = 65024;
                    entry.bg = 65024;
                    Game.hud.getLeft().panel.getCursor().select(337);
                    Game.hud.getRight().panel.getCursor().select(336);
                    mask.fg = 255;
                    mask.bg = 255;
                } else {
                    ctrl.effects.play(1, 1042, true, true, 2);
                    Game.gameState.flag = true;
                    Palette entry = Game.hud.getLeft().cursor.palette;
                    Palette mask = Game.hud.getRight().cursor.palette;
                    entry.fg = 255;
                    entry.bg = 255;
                    Game.hud.getLeft().panel.getCursor().select(336);
                    Game.hud.getRight().panel.getCursor().select(337);
                    mask.fg = 65024;
                    mask.bg = 65024;
                }
            }

            Game.gameState.clearFlag(4);
        } else if (Game.gameState.hasFlagSet(8)) {
            if (!Game.gameState.hasItems()) {
                ScreenStack screens = Game.app.screens;
                screens.showMessage(UiUtils.getLabel(screens, 71), true);
                ctrl.open(15, null, 0);
                ctrl.closeMenus();
            } else {
                ctrl.setMode(4);
            }

            Game.gameState.clearFlag(8);
        }

        this.pendingRefresh = false;
    }

    @Override
    public final boolean update(boolean redraw) {
        // Runs once per entry: pendingRefresh blocks repeats until onEnter clears it.
        if (Game.gameState.flag && !this.pendingRefresh) {
            Game.hud.getRight().panel.getCursor().invalidate();
            Game.hud.getRight().panel.getCursor().repaint();
            Controller.view().getPlayer().refresh();
            Controller.view().getPlayer().reset();
            this.pendingRefresh = true;
        }

        // The left palette is applied and updated on every call, before the pending check, so it
        // runs even while work is pending.
        Game.hud.getLeft().cursor.palette.apply(Game.hud.getLeft());
        Game.hud.getLeft().cursor.palette.update(Game.hud.getLeft());

        boolean pending = Game.controller.checkPending(true);

        if (pending) {
            return false;
        }

        // When the controller is open and the game is over, the overlay is reopened and state 12
        // requested. In battle otherwise, nothing is requested.
        if (Game.controller.isOpen()) {
            if (Controller.isOver()) {
                Game.scene.getOverlay().close();
                Game.scene.getOverlay().open();
                Game.controller.request(12, null, 0);
            } else if (!Controller.isInBattle()) {
                Game.scene.getOverlay().open();
                Game.controller.request(6, null, 0);
            }
        } else {
            Game.controller.request(6, null, 0);
        }

        // Reached only when nothing is pending.
        applyPendingActions();
        return false;
    }

    private static void applyPendingActions() {
        // Parsed as (flag 1 unset and left pending) or (focus 0 and slot 0 pending). Either way,
        // the left slot's pending flag is cleared and its cursor selection picks the sound.
        if (!Game.gameState.hasFlag(1) && Game.hud.getLeft().pending || Game.hud.focus == 0 && Game.hud.getSlot(0).pending) {
            Game.hud.getLeft().pending = false;
            int selectedId = Game.hud.getLeft().panel.getCursor().selectedId;

            // Only the four ids the cursors can be given map to sounds; any other id plays
            // nothing.
            switch (selectedId) {
                case 336:
                    Game.controller.effects.playAlt(336, 1046, true, true, 2);
                    break;
                case 337:
                    Game.controller.effects.playAlt(337, 1043, true, true, 2);
                    break;
                case 362:
                    Game.controller.effects.playAlt(362, 1044, true, true, 2);
                    break;
                case 363:
                    Game.controller.effects.playAlt(363, 1045, true, true, 2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void suspend() {
        Game.controller.paused = true;
    }
}
