/**
 * Runs a state (id 14) whose behaviour is set by the mode passed to enter: modes 0 and 1 show a
 * centred menu sprite, play a menu sound and queue a dialog screen, while modes 2 and 3 act only
 * in update. enter refreshes the HUD flags, saves the game and turns event input off. It then
 * either queues a help screen first, when config is paused, leaving introDone false, or recycles
 * the sprite and queues the dialog at once. The first update after a help screen finishes the
 * intro, and later updates react to input according to config.mode. exit stops sounds, resets the
 * sprite pool and turns input back on.
 */
public final class BattleScreen extends State {
    /**
     * Modes 2 and 3 leave menuPane null, and update returns early for both before anything touches
     * menuPane.
     */
    public int mode;
    private AnimSprite menuPane;
    /**
     * False while a help screen queued by enter is pending; the next non-busy update plays the
     * binding sound, recycles menuPane, queues the dialog and sets it true, so that step runs
     * once.
     */
    private boolean introDone;
    /**
     * Starts at 4 and becomes 0 for mode 0, or 1 for mode 1 unless config.mode is 2; any value
     * other than 4 makes update play the binding sound and lets events.canUse(4) trigger input
     * handling.
     */
    public int phase;

    public final int getStateId() {
        return 14;
    }

    public final void enter(Context ctx, int[] values, int mode, ScreenStack stack) {
        attach(ctx);
        this.stack = stack;
        menuPane = null;
        // refreshHud runs before the saveGame below, so any progress it changes is written by that
        // save.
        refreshHud();
        GameScreen2.config.saveGame();
        phase = 4;
        GameScreen2.events.setIndex(4);
        caption = "";
        super.statusText = "";
        this.mode = mode;
        int kind = 0;
        switch (this.mode) {
            case 0:
                {
                    int opt = GameScreen2.config.getOptionD();
                    menuPane = new AnimSprite(622 + opt, 616 + opt);
                    if (GameScreen2.config.mode == 2) {
                        kind = 3;
                    } else if (!GameScreen2.config.isSecondEnabled() && !GameScreen2.config.isFirstEnabled() || GameScreen2.config.isChannelEnabled(GameController.lastKeyCode)) {
                        kind = 2;
                    } else {
                        kind = 1;
                    }
                    phase = 0;
                    break;
                }
            case 1:
                {
                    int opt = GameScreen2.config.getOptionD();
                    menuPane = new AnimSprite(610 + opt, 604 + opt);
                    if (GameScreen2.config.mode == 2) {
                        kind = 4;
                        // Breaking here skips phase = 1, so with config.mode 2 phase stays 4 and
                        // update plays no binding sound.
                        break;
                    }
                    if (!GameScreen2.config.isSecondEnabled() && !GameScreen2.config.isFirstEnabled() || GameScreen2.config.isChannelEnabled(GameController.lastSoundCode)) {
                        kind = 1;
                    } else {
                        kind = 2;
                    }
                    phase = 1;
                    break;
                }
            default:
                break;
        }
        if (this.mode == 0) {
            SoundPlayer.getInstance().playFirstMenu();
        } else {
            SoundPlayer.getInstance().playSecondMenu();
        }
        if (this.mode != 2 && this.mode != 3) {
            menuPane.setPosition(Display3.getWidth() >> 1, Display3.getHeight() >> 1);
            menuPane.looping = false;
            // When paused, a help screen is queued and the dialog waits for update; its slot value
            // comes from the last key code for kind 2, the last sound code for kind 1, and slot 1
            // for kinds 3 and 4.
            if (GameScreen2.config.paused) {
                if (kind == 2) {
                    int slotValue = GameScreen2.config.getSlotValue(GameController.lastKeyCode);
                    GameScreen2.events.screens.addHelpScreen(slotValue, kind, true, false, true, true, 2);
                    introDone = false;
                } else if (kind == 1) {
                    int slotValue = GameScreen2.config.getSlotValue(GameController.lastSoundCode);
                    GameScreen2.events.screens.addHelpScreen(slotValue, kind, true, false, true, true, 2);
                    introDone = false;
                } else {
                    int slotValue = GameScreen2.config.getSlotValue(1);
                    GameScreen2.events.screens.addHelpScreen(slotValue, kind, true, false, true, true, 2);
                    introDone = false;
                }
            } else {
                menuPane.recycle(false);
                switch (this.mode) {
                    case 0:
                        {
                            GameScreen2.events.screens.addDialogScreen(15, false, false, 2);
                            break;
                        }
                    case 1:
                        {
                            GameScreen2.events.screens.addDialogScreen(16, false, false, 2);
                            break;
                        }
                    default:
                        break;
                }
                introDone = true;
            }
        }
        // Event input stays off for as long as this state is active; exit turns it back on.
        GameScreen2.events.inputEnabled = false;
    }

    public final boolean update(boolean force) {
        // Nothing happens while events report busy, and every path of update returns false.
        if (GameScreen2.events.checkBusy(false)) {
            return false;
        }
        if (this.mode == 2) {
            // Mode 2 refreshes events once the slot is done; otherwise it advances the phase, acts
            // on the new phase value and then pauses events.
            if (GameScreen2.config.getSlot().isDone()) {
                GameScreen2.events.refresh();
            } else {
                GameScreen2.config.advancePhase();
                switch (GameScreen2.config.phase) {
                    case 1:
                        GameScreen2.config.setCurrent(20);
                        break;
                    case 2:
                        GameScreen2.config.setCurrent(21);
                        break;
                    case 3:
                        {
                            // Phase 3 saves twice: first with the slot flag set, then again after
                            // events are cleared and restoreState has run.
                            GameScreen2.events.screens.addScreen(1, 8216);
                            GameScreen2.config.setSlotFlag(true);
                            GameScreen2.config.saveGame();
                            GameScreen2.events.clear();
                            GameScreen2.config.restoreState();
                            GameScreen2.config.saveGame();
                            break;
                        }
                    case 4:
                        GameScreen2.config.setCurrent(25);
                        break;
                    default:
                        break;
                }
                GameScreen2.events.setPaused(true);
            }
            return false;
        }
        if (this.mode == 3) {
            GameScreen2.events.clear();
            GameScreen2.gameFlow.softKeyBar.switchTo(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 60), true);
            return false;
        }
        if (!introDone) {
            // With phase 4 no binding sound plays; otherwise the sound mode comes from the current
            // slot's item when first and second are both disabled, else from the item of slot 0.
            if (this.phase != 4) {
                SlotBinding binding;
                if (!GameScreen2.config.isSecondEnabled() && !GameScreen2.config.isFirstEnabled()) {
                    binding = GameScreen2.slots.currentSlot().getItem();
                } else {
                    binding = GameScreen2.slots.slotAt(0).getItem();
                }
                SoundPlayer.getInstance().play(binding.getSlotState().mode);
            }
            introDone = true;
            menuPane.recycle(false);
            switch (this.mode) {
                case 0:
                    {
                        GameScreen2.events.screens.addDialogScreen(15, false, false, 2);
                        break;
                    }
                case 1:
                    {
                        GameScreen2.events.screens.addDialogScreen(16, false, false, 2);
                        break;
                    }
                default:
                    break;
            }
        }
        int choice = 0;
        int first = this.mode == 0 ? 1 : 0;
        // Input is handled on a new key press, on canUse(4) while phase is not 4, or on every
        // update while config.mode is 2.
        if ((this.mode == 1 || this.mode == 0) && (KeyState.anyNewPresses() || this.phase != 4 && GameScreen2.events.canUse(4) || GameScreen2.config.mode == 2)) {
            switch (GameScreen2.config.mode) {
                case 0:
                case 5:
                    GameScreen2.events.setFlag(true);
                    break;
                case 1:
                case 3:
                    GameScreen2.events.setFlag(true);
                    break;
                case 2:
                    {
                        // For mode 0 this closes the top soft-key screen, clears events, zeroes
                        // the counter unless recording and refreshes; mode 1 falls through to
                        // advance the counter while recording or switch to screen 55.
                        if (first != 0) {
                            GameScreen2.gameFlow.softKeyBar.closeTop();
                            GameScreen2.events.clear();
                            if (!GameScreen2.config.recording) {
                                GameScreen2.config.setCounter(0);
                            }
                            GameScreen2.events.refresh();
                            break;
                        }
                        GameScreen2.events.clear();
                        if (GameScreen2.config.recording) {
                            GameScreen2.config.incrementCounter();
                            GameScreen2.events.clear();
                            GameScreen2.events.setPaused(true);
                            break;
                        }
                        GameScreen2.gameFlow.softKeyBar.switchTo(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 55), true);
                        break;
                    }
                default:
                    break;
            }
        }
        return false;
    }

    public final void exit() {
        SoundPlayer.stopAll();
        AnimSprite.resetPool(true);
        menuPane = null;
        GameScreen2.events.inputEnabled = true;
    }

    private static void refreshHud() {
        GameProgress progress = GameScreen2.config;
        int kind;
        // The flag is bit 16 of the current slot's switcher flags, inverted when GameController is
        // not interactive; it is stored as menuEnabled and gates the per-mode progress updates
        // below.
        boolean flag = RuleNode.hasFlag(kind = GameScreen2.slots.currentSlot().switcher.current.flags, 16);
        if (!GameController.isInteractive()) {
            flag = !flag;
        }
        GameScreen2.gameFlow.menuEnabled = flag;
        if (flag) {
            if (progress.mode == 0) {
                int slotValue = GameScreen2.config.getSlotValue(1);
                progress.dirtyFlags = 0;
                progress.setSpeed(progress.getSpeed());
                progress.unlockLevel(slotValue);
                progress.saveOptions();
                GameScreen2.config.saveGame();
            }
            if (progress.mode == 1 && GameScreen2.config.isChannelEnabled(1)) {
                progress.selectNext();
                progress.saveOptions();
            }
            if (progress.mode == 5) {
                progress.buyUpgrade();
                progress.saveOptions();
            }
        }
        // The score is applied with the flag whether it is set or not, but only while events are
        // not busy.
        if (!GameScreen2.events.isBusy()) {
            progress.applyScore(flag);
        }
    }
}
