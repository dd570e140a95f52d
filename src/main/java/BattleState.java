/**
 * Scores the end of a turn on entry and decides whether play moves on. enter reads the result
 * flags of the current slot's switcher and may award a bonus through GameController.getBonus. It
 * then queues dialog and text popups sized by that bonus and those flags, and marks a switch as
 * pending. Each update frame runs the event controller first. Once the controller is not finished,
 * a pending switch becomes an exit that pushes the slot state to the toolbar and shows message
 * 1080. The event controller's isActive is false while this state runs, and exit sets it back to
 * true unless a quit was requested.
 */
public final class BattleState extends State {

    /**
     * Set by update when it consumes pendingSwitch; while it is set, each frame applies pending
     * changes instead of dispatching effect 13.
     */
    private boolean pendingExit;
    /**
     * Set by enter and consumed on the first update frame in which the event controller does not
     * report finished.
     */
    private boolean pendingSwitch;

    public BattleState() {
    }

    public int getStateId() {
        // Matches index 11 of the state table that GameController.enter fills.
        return 11;
    }

    public void enter(Context ctx, int[] params, int mode, ScreenStack stack) {
        attach(ctx);
        this.stack = stack;
        // Kept false for the whole battle; exit sets it back to true unless a quit is pending.
        GameScreen2.events.isActive = false;
        this.pendingExit = false;
        // Clears tertiary bit 4 so that a request left over from earlier does not fire on the
        // first update frame.
        GameScreen2.events.clearTertiaryFlags(4);
        boolean paused = GameScreen2.config.paused;
        boolean depletedFlag = GameScreen2.config.active;
        ScreenSwitcher sw = GameScreen2.slots.currentSlot().switcher;
        sw.enterState();
        boolean usedSpecial = false;
        int bonus = 0;
        int screenLevel = 0;
        int flags = sw.current.flags;
        // Result bits 16 or 8 mark a special outcome; a special outcome earns no bonus dialog and
        // changes the switch decision below.
        if ((flags & 16) != 0 || (flags & 8) != 0) {
            usedSpecial = true;
        }
        // A bonus is scored only when config is both paused and active, result bit 64 is clear,
        // mode is neither 2 nor 4, and the controller is not paused; in every other case the slots
        // are released and the level stays 0.
        if (paused && depletedFlag && !RuleNode.hasFlag(flags, 64)
                && GameScreen2.config.mode != 2 && GameScreen2.config.mode != 4 && !GameScreen2.events.isPaused()) {
            // The next index is passed to getBonus as its source code; for example, index 3 also
            // counts channel 11 there.
            screenLevel = GameScreen2.slots.nextIndex();
            if (!RuleNode.hasFlag(flags, 64)) {
                bonus = GameController.getBonus(GameScreen2.scene.getTurn(), screenLevel);
            }
        } else {
            GameScreen2.slots.release();
            screenLevel = 0;
        }
        if (GameScreen2.config.mode == 4) {
            // Mode 4 ends the sequence and dispatches state 14, with transition 3 when the
            // switcher reports finished and 2 otherwise.
            sw.finishSequence();
            if (sw.finished) {
                GameScreen2.events.dispatchState(14, null, 3);
            } else {
                GameScreen2.events.dispatchState(14, null, 2);
            }
        }
        GameScreen2.assets.effects.update();
        // No result dialogs are queued when bit 8 is set.
        if (!RuleNode.hasFlag(flags, 8)) {
            if (GameController.isInteractive() && paused && depletedFlag
                    && GameScreen2.config.mode != 2 && GameScreen2.config.mode != 4) {
                if (!RuleNode.hasFlag(flags, 0x40)) {
                    int bonusThreshold = -1;
                    // The bonus picks the dialog in steps of 100; for example, 350 gives dialog 4,
                    // 520 gives 6, and 99 or a special result gives none.
                    if (usedSpecial) {

                    } else if (bonus >= 500) {
                        bonusThreshold = 6;
                    } else if (bonus >= 400) {
                        bonusThreshold = 5;
                    } else if (bonus >= 300) {
                        bonusThreshold = 4;
                    } else if (bonus >= 200) {
                        bonusThreshold = 3;
                    } else if (bonus >= 100) {
                        bonusThreshold = 2;
                    }
                    if (bonusThreshold != -1) {
                        GameScreen2.events.screens.addDialogScreen(bonusThreshold, true, false, 2);
                    }
                } else if (RuleNode.hasFlag(flags, 0x10000)) {
                    GameScreen2.events.screens.addDialogScreen(11, true, false, 2);
                } else {
                    GameScreen2.events.screens.addDialogScreen(14, true, true, 2);
                }
            } else if (!GameController.isInteractive()
                    && GameScreen2.config.mode != 2 && GameScreen2.config.mode != 4
                    && RuleNode.hasFlag(flags, 0x40)) {
                // When the game is not interactive, only bit 64 (outside modes 2 and 4) queues
                // dialog 14.
                GameScreen2.events.screens.addDialogScreen(14, true, true, 2);
            }
        }
        GameProgress cfg = GameScreen2.config;
        // Each text flag is cleared once its popups are queued so the next entry does not repeat
        // them; if both are set, only 16 is handled and 32 waits for a later entry.
        if (cfg.hasFlags(16)) {
            GameScreen2.events.screens.addTextScreen(1, 0x404, true, true, 2);
            cfg.clearFlags(16);
        } else if (cfg.hasFlags(32)) {
            GameScreen2.events.screens.addTextScreen(1, 0x409, true, true, 2);
            GameScreen2.events.screens.addTextScreen(0, 0x405, true, true, 2);
            cfg.clearFlags(32);
        }
        boolean allowSwitchLogic = true;
        // Switch logic is skipped in the default slot mode unless the result was special, and
        // always in mode 4.
        if (GameScreen2.events.isDefaultMode() && !usedSpecial) {
            allowSwitchLogic = false;
        }
        if (GameScreen2.config.mode == 4) {
            allowSwitchLogic = false;
        }
        if (!allowSwitchLogic) {
        } else if (!GameController.isInteractive() && usedSpecial) {
            // When the game is not interactive, a special result always makes a switch pending.
            this.pendingSwitch = true;
        } else if (GameController.isInteractive() && !usedSpecial) {
            // cmd 4 means no switch. Bits 1, 2 or 4 give 2. With bit 64 clear, the value is 0
            // unless the bonus is under 100. For example, a bonus of 150 makes a switch pending,
            // while 50 dispatches effect 13 instead.
            int cmd = 4;
            if ((flags & 2) != 0 || (flags & 4) != 0 || (flags & 1) != 0) {
                cmd = 2;
                if (paused && !depletedFlag) {
                    GameScreen2.events.screens.addDialogScreen(14, true, true, 2);
                }
            } else {
                if (!RuleNode.hasFlag(flags, 0x40)) {
                    cmd = 0;
                    if (bonus < 100) {
                        cmd = 4;
                    }
                } else if (paused && !depletedFlag) {
                    GameScreen2.events.screens.addDialogScreen(14, true, true, 2);
                }
            }
            if (cmd != 4) {
                this.pendingSwitch = true;
            } else {
                GameScreen2.events.playEffect(13, null, 0);
            }
        }
        if (this.pendingExit) {
            // Sets up the same exit view that update applies when it consumes a pending switch.
            GameScreen2.assets.animator.mode = 2;
            Object obj = null;
            showMessage(1080);
            super.caption = "";
        }
    }

    public boolean update(boolean input) {
        boolean result = false;
        // A tertiary bit 4 raised since the last frame is handled first: effect 13 is dispatched
        // and the toolbar is hidden.
        if (GameScreen2.events.hasTertiaryFlags(4)) {
            GameScreen2.events.clearTertiaryFlags(4);
            GameScreen2.events.playEffect(13, null, 0);
            GameScreen2.assets.running.show(false, false);
        }
        // While the event controller reports finished, this state returns false at once and leaves
        // any pending switch for a later frame.
        boolean finished = GameScreen2.events.update(true);
        if (finished) {
            return false;
        }
        if (this.pendingSwitch) {
            this.pendingSwitch = false;
            this.pendingExit = true;
            // The slot item's state is pushed to the toolbar before the exit message appears.
            GameScreen2.assets.running.pushValue(GameScreen2.slots.currentSlot().getItem().getSlotState());
            GameScreen2.assets.animator.mode = 2;
            showMessage(1080);
            super.caption = "";
        }
        if (!this.pendingExit) {
            // Without an exit, effect 13 is dispatched on every frame that reaches this point.
            GameScreen2.events.playEffect(13, null, 0);
        } else {
            GameController.applyPendingChanges();
            if (GameScreen2.events.hasTertiaryFlags(4)) {
                GameScreen2.events.clearTertiaryFlags(4);
                GameScreen2.events.playEffect(13, null, 0);
                GameScreen2.assets.running.show(false, false);
            }
        }
        // Always false; update never sets result.
        return result;
    }

    public void exit() {
        // When a quit was requested, the scene is kept and the event controller stays inactive.
        if (!GameScreen2.gameFlow.quitRequested) {
            GameScreen2.scene.clearScene();
            GameScreen2.events.isActive = true;
        }
    }
}
