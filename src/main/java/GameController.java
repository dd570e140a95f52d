/*
 * Runs the game's top level as a Context on the screen stack. enter fills a table of states
 * indexed by id, pushes a loading screen and takes the starting mode from param[0]. update then
 * works by the state field: it steps the loader one handleCommand per frame, finishes loading by
 * dispatching a first state, or passes keys to the current slot's screen during play. Before any
 * of that, update opens the next queued popup from the ScreenQueue, and in that frame it only
 * renders. Four bit sets hold pause, phase, cursor and item bits, which other states read and
 * change through this controller. Static helpers score bonuses, pick random slot choices for a
 * round and launch a body from the aim values.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController extends Context {

    /**
     * Next loading command for handleCommand; it grows by one after each step, except while
     * command 36 waits for the scene load to finish.
     */
    private int stepCount;
    /**
     * Main bits: bit 1 is set by the constructor and by reset, and bit 2 marks the game as paused
     * (isPaused, pauseGame, setPaused, suspend).
     */
    private int flags;
    private int secondaryFlags;
    private int tertiaryFlags;
    private int quaternaryFlags;
    private int tickCount;
    /**
     * Mode read by update: 0 finishes loading, 2 runs one loading step per frame, 3 plays, and 4
     * marks a quit (hasEnded). 5 is set when loading completes, and update handles it only through
     * popups.
     */
    public int state;
    /**
     * Input source handed to the current screen on each playing frame; it is either
     * GameScreen2.keys or altController.
     */
    private KeyState controller;
    private IntroScreen mainState;
    /**
     * A separate KeyState instance; while it is the controller, the screen reads it instead of
     * GameScreen2.keys and isAltControllerActive returns true.
     */
    private KeyState altController;
    /**
     * Pending popups; its screen field holds the popup now shown, and the next one opens only
     * while that field is null.
     */
    public ScreenQueue screens;
    public boolean isActive;
    /**
     * Indexed by state id; enter fills ids 0 to 17 and 19 and leaves 18 empty, so any id passed to
     * dispatchState must be one of those.
     */
    private State[] states = new State[20];
    public boolean isEnabled;
    public static int lastKeyCode = -1;
    public static int lastSoundCode = -1;
    public Graphics graphics;
    /**
     * Set when handleCommand reaches a command past the known steps; while it is set, the
     * inherited elapsed counter is not reset between steps.
     */
    public boolean exitRequested = false;
    public boolean inactive;
    public boolean inputEnabled = true;
    public boolean pendingStart;
    public int count;

    public GameController() {
        this.flags = 1;
        this.isActive = true;
        this.isEnabled = true;
        this.altController = new KeyState();
    }

    public void requestQuit() {
        // Both quit methods set mode 4 and raise the flow's quit flag, which BattleState.exit
        // checks to keep the scene.
        this.state = 4;
        GameScreen2.gameFlow.quitRequested = true;
    }

    public void requestQuitWith(boolean save) {
        this.state = 4;
        GameScreen2.gameFlow.quitRequested = true;
        // Same as requestQuit, and also stores save in config.saved.
        GameScreen2.config.saved = save;
    }

    public int getCurrentStateId() {
        // Reads the id of whatever is on top of the stack, so while a pushed state runs this
        // reports that state's id.
        return this.stack.peekTop().getStateId();
    }

    public boolean isPaused() {
        return this.hasFlags(0x2);
    }

    private boolean hasFlags(int mask) {
        return (this.flags & mask) != 0;
    }

    public void setFlags(int mask) {
        this.flags |= mask;
    }

    public void clearFlags(int mask) {
        this.flags &= ~mask;
    }

    public boolean isSecondaryActive() {
        // Secondary bit 2 makes updatePlaying call handleSelectInput.
        return this.hasSecondaryFlags(0x2);
    }

    private boolean hasSecondaryFlags(int mask) {
        return (this.secondaryFlags & mask) != 0;
    }

    public void setSecondaryFlags(int mask) {
        this.secondaryFlags |= mask;
    }

    public void clearSecondaryFlags(int mask) {
        this.secondaryFlags &= ~mask;
    }

    public void setTertiaryFlags(int mask) {
        // Tertiary bits in use here: 1 is the slot cursor, 4 is handled by BattleState.update, and
        // 8 makes updatePlaying pause the game.
        this.tertiaryFlags |= mask;
    }

    public void clearTertiaryFlags(int mask) {
        this.tertiaryFlags &= ~mask;
    }

    public boolean hasTertiaryFlags(int mask) {
        return (this.tertiaryFlags & mask) != 0;
    }

    public void resetTertiaryFlags() {
        this.tertiaryFlags = 0;
    }

    public void incrementTickCount() {
        this.tickCount++;
    }

    public boolean hasQuaternaryBits() {
        // Mask 7 is true when any of bits 1, 2 or 4 is set, which canUse reads as items 0, 1 and
        // 2.
        return this.hasQuaternaryFlags(7);
    }

    public void resetQuaternaryFlags() {
        this.quaternaryFlags = 0;
    }

    public boolean hasQuaternaryFlags(int mask) {
        return (this.quaternaryFlags & mask) != 0;
    }

    public void setQuaternaryFlags(int mask) {
        this.quaternaryFlags |= mask;
    }

    public void clearQuaternaryFlags(int mask) {
        this.quaternaryFlags &= ~mask;
    }

    public static ComponentHolder getCurrentScreenInfo() {
        // Reads currentSlot on every call, so a change of slot takes effect on the next call.
        return GameScreen2.slots.currentSlot().holder;
    }

    public static boolean isInGame() {
        return GameScreen2.config.mode == 3;
    }

    public boolean isTerminalState() {
        return this.getCurrentStateId() == 15;
    }

    public boolean canInteract() {
        // Requires both an empty soft-key bar and isActive; BattleState keeps isActive false while
        // it runs.
        if (GameScreen2.gameFlow.softKeyBar.isEmpty() && this.isActive) {
            return true;
        }
        return false;
    }

    public void startSound(int soundCode, int[] param, int transition) {
        // Music restarts first, then choice state 19 is pushed and given soundCode as its selected
        // index; the cast depends on enter placing a ChoiceDialog at index 19.
        GameScreen2.playMusic();
        this.dispatchState(19, param, transition);
        ((ChoiceDialog) this.states[19]).selectedIndex = soundCode;
    }

    /**
     * Uses the same ChoiceDialog at index 19 and asks it to pause.
     */
    public void stopSound() {
        ((ChoiceDialog) this.states[19]).requestPause();
    }

    public void playEffect(int soundCode, int[] param, int transition) {
        // soundCode is used as a state id: music restarts and that state is dispatched.
        GameScreen2.playMusic();
        this.dispatchState(soundCode, param, transition);
    }

    /**
     * Requires param to have at least one element, whose first value becomes the mode; stepCount
     * restarts at 0 and a new popup queue replaces any earlier one.
     */
    public void enter(Context parent, int[] param, int transition, ScreenStack stack) {
        this.stack = stack;
        this.states[0] = new SplashStage();
        this.states[1] = new IntroScreen2();
        this.states[2] = new MenuState();
        this.states[3] = new WaitState();
        this.states[4] = new WarningState();
        this.states[5] = new GameplayState();
        this.states[6] = new LoadScreenState();
        this.states[7] = new SessionStep();
        this.states[8] = new StatusScreen2();
        this.states[9] = new GameLoader();
        this.states[10] = new TutorialStage();
        this.states[11] = new BattleState();
        this.states[12] = new PlayerControlState();
        this.states[13] = new StateController();
        this.states[14] = new BattleScreen();
        this.states[15] = new GameScreen3();
        this.states[16] = new LoadingScreen();
        this.states[17] = new RunTransition();
        this.states[19] = new ChoiceDialog();
        this.controller = GameScreen2.keys;
        // The loading screen is made by the factory with code 32 and pushed on the soft-key bar;
        // stepLoading shows progress on it and finishLoading drops the reference.
        this.mainState = (IntroScreen) ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 32);
        this.mainState.menuCode = 49;
        GameScreen2.gameFlow.softKeyBar.push(this.mainState, true);
        this.state = param[0];
        this.stepCount = 0;
        this.screens = new ScreenQueue();
    }

    /**
     * Runs in mode 0: it pops every screen above this controller, hides the soft keys and title,
     * sets play mode 3 and dispatches the first state.
     */
    private void finishLoading() {
        this.mainState = null;
        this.popToSelf();
        GameScreen2.gameFlow.softKeyBar.setSoftkeysVisible(false);
        GameScreen2.gameFlow.softKeyBar.setTitleVisible(false);
        this.state = 3;
        // State 16 opens a new session only when the config slot is not done, mode is not 3, and
        // mode is 0, 2 or 5; every other case dispatches state 0.
        if (!GameScreen2.config.getSlot().isDone() && !isInGame()
                && (GameScreen2.config.mode == 2 || GameScreen2.config.mode == 0 || GameScreen2.config.mode == 5)) {
            GameScreen2.config.beginSession();
            this.dispatchState(16, null, 0);
        } else {
            this.dispatchState(0, null, 0);
        }
        this.state = 3;
    }

    /**
     * One command per frame: the progress value is stepCount before the step. Once handleCommand
     * reports the end, the loader updates, the buttons lock and the mode becomes 5.
     */
    private void stepLoading() {
        this.mainState.setValue(this.stepCount);
        if (this.handleCommand(this.stepCount)) {
            GameScreen2.loader.updateLoad();
            this.mainState.setButtonsEnabled(false);
            this.state = 5;
        }
    }

    public boolean update(boolean input) {
        boolean handled;
        // An opened popup takes the whole frame: the transition, render flush and paint run, true
        // is returned, and the mode logic waits until the next frame.
        if (handled = this.showNextPopup()) {
            GameScreen2.loader.handleTransition();
            SceneView.flushRender();
            this.render();
            return handled;
        }
        // Modes 4 and 5 fall through with handled false, since nothing here handles them.
        if (this.state == 0) {
            this.finishLoading();
        } else if (this.state == 3) {
            handled = this.updatePlaying(input);
        } else if (this.state == 2) {
            this.stepLoading();
        }
        return handled;
    }

    public void releaseStates() {
        // Nulls every entry, so dispatchState cannot be used afterward until enter builds the
        // table again.
        for (int i = 0; i < this.states.length; ++i) {
            this.states[i] = null;
        }
    }

    public void exit() {
        this.screens = null;
    }

    private boolean showNextPopup() {
        // A popup opens only when one is queued and none is shown.
        if (!this.screens.isEmpty() && this.screens.screen == null) {
            // Pending soft-key commands are dropped before the popup takes over.
            GameScreen2.gameFlow.commands.removeAllElements();
            QueuedAction entry;
            // An entry with no target is used up and nothing opens; the next entry waits for a
            // later call.
            if ((entry = this.screens.pop()).target == null) {
                return false;
            }
            GameScreen2.gameFlow.softKeyBar.push(entry.target, true);
            this.screens.screen = entry.target;
            // An entry can also push overlay state 15 with its own transition, and can move input
            // to the separate controller.
            if (entry.showsOverlay) {
                this.dispatchState(15, null, entry.transition);
            }
            if (entry.grabsInput) {
                this.useAltController();
            }
            return true;
        }
        return false;
    }

    public static void applyPendingChanges() {
        // Called each frame by BattleState while it exits; key bit 0x4000 pressed this frame
        // releases the current slot item's state.
        if (KeyState.isJustPressed(0x4000)) {
            GameScreen2.slots.currentSlot().getItem().getSlotState().release();
        }
    }

    public boolean handleSelectInput() {
        // Acts only when key 0x80 is pressed this frame while the HUD state part is hidden, the
        // default controller is in use and the toolbar is not running; the method always returns
        // true.
        if (KeyState.isJustPressed(0x80) && !getCurrentScreenInfo().getState().visible) {
            if (!GameScreen2.events.isAltControllerActive()) {
                Toolbar run = GameScreen2.assets.running;
                if (!run.isRunning()) {

                    // State 12 pops and shows the toolbar with both arguments true; other states
                    // pop it and then update the effects with its counter.
                    if (this.getCurrentStateId() == 12) {
                        run.popScreen();
                        run.show(true, true);
                    } else {
                        run.popScreen();
                        // States 10 and 9 call show(true, false); all other states use the
                        // one-argument show.
                        if (this.getCurrentStateId() != 10 && this.getCurrentStateId() != 9) {
                            run.show(true);
                        } else {
                            run.show(true, false);
                        }
                        GameScreen2.assets.effects.update();
                        GameScreen2.assets.effects.lastAction = run.getCounter();
                        // An id cannot be both 9 and 6, so the layout refresh runs only in state 6
                        // with a zero counter.
                        if (run.getCounter() == 0 || this.getCurrentStateId() == 9) {
                            if (this.getCurrentStateId() == 6) {
                                refreshLayout();
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Puts body index in motion using 16.16 fixed-point values from the aim parts, and always
     * returns false.
     */
    public boolean throwItem(int index, boolean slow) {
        long speed = getCurrentScreenInfo().getMotion().scale;
        Point2 target = getCurrentScreenInfo().getState().offset;
        long power = getCurrentScreenInfo().getAimer().getValue() << 16;
        Vector3 heading;
        // The x and z of the heading copy lose their fraction (>> 16) before atan2, and spin and
        // offset are later turned by the negated angle.
        int angle = Trig.atan2((long) (int) ((heading = new Vector3(GameScreen2.assets.effects.heading)).x >> 16), (long) (int) (heading.z >> 16));
        long scaled;
        // The shifts leave power << 26 before the division by 180 << 16, so scaled is the aimer
        // value times 1024/180 in 16.16; for example, an aimer value of 90 gives 512 << 16.
        long sin = Trig.sin((int) (scaled = (power * 67108864L >> 16 << 16) / 11796480L));
        long cos = Trig.cos((int) scaled);
        Vector3 spin;
        (spin = new Vector3(cos, sin, 0L, 0)).rotate(-angle);
        // The base is 300 << 16 when config is paused and not active, and 220 << 16 otherwise. It
        // is multiplied by 0.5 (32768) when slow, or by the motion scale, then shifted back; for
        // example, slow with base 220 << 16 gives 110 << 16.
        long force = (GameScreen2.config.paused && !GameScreen2.config.active ? 19660800L : 14417920L) * (slow ? 32768L : speed) >> 16;
        Vector3 offset;
        (offset = new Vector3(-Tuning.REACH, target.y, target.z)).rotate(-angle);
        Vector3 aim;
        (aim = offset.scale(2621440L).translate(Tuning.REACH << 16)).normalize();
        Vector3 direction = aim.scale(2621440L);
        GameScreen2.scene.getBody(index).settled = false;
        GameScreen2.scene.getBody(index).setPose(force, direction, spin, false);
        return false;
    }

    private boolean updatePlaying(boolean input) {
        // Tertiary bit 8 pauses the game and skips input and rendering for that frame, clearing
        // the bit so the pause happens once.
        if (this.hasTertiaryFlags(8)) {
            this.clearTertiaryFlags(8);
            this.pauseGame();
            return false;
        }
        // Screen input comes from whichever controller is selected, so while a popup holds the
        // separate controller the screen does not see GameScreen2.keys.
        getCurrentScreenInfo().handleInput(this.controller);
        if (this.isSecondaryActive()) {
            this.handleSelectInput();
        }
        GameScreen2.assets.effects.track(getCurrentScreenInfo().getMotion().scale, false);
        GameScreen2.loader.handleTransition();
        SceneView.flushRender();
        this.render();
        return false;
    }

    /**
     * The loader paints the scene first and the slot's screen parts are drawn over it.
     */
    public void render() {
        this.graphics = GameScreen2.graphics;
        GameScreen2.loader.render(this.graphics);
        getCurrentScreenInfo().paint(this.graphics);
    }

    public void handleKeys() {
        // Input is ignored while the current value is 3 or 1 and the current switcher has nothing
        // remaining.
        if (GameScreen2.config.getCurrent() == 3 && GameScreen2.slots.currentSlot().switcher.current.remaining == 0
                || GameScreen2.config.getCurrent() == 1 && GameScreen2.slots.currentSlot().switcher.current.remaining == 0) {
            return;
        }
        boolean normal = getCurrentScreenInfo().getState().visible;
        // Debug keys 2048 and 1024 mark the primary or secondary result, then re-enter and attach
        // the switcher.
        if (GameScreen2.debugMode) {
            if (KeyState.isJustPressed(2048)) {
                ScreenSwitcher sw = GameScreen2.slots.currentSlot().switcher;
                sw.current.primaryMarked = true;
                sw.enterState();
                sw.attach(this);
            } else if (KeyState.isJustPressed(1024)) {
                ScreenSwitcher sw = GameScreen2.slots.currentSlot().switcher;
                sw.current.secondaryMarked = true;
                sw.enterState();
                sw.attach(this);
            }
        }
        // A hidden HUD comes back with key 1, but only while the default controller is in use.
        if (!normal && KeyState.isJustPressed(1) && !GameScreen2.events.isAltControllerActive()) {
            getCurrentScreenInfo().getState().show();
            getCurrentScreenInfo().getAimer().show();
            getCurrentScreenInfo().getLeftPanel().show();
            getCurrentScreenInfo().getRightPanel().show();
            getCurrentScreenInfo().getFooter().show();
        } else if (normal) {
            // Key 16384 clears three parts and then hides and resets all five. Mask 2097185
            // (0x200021) only hides and resets them. Key 512 clears the three parts without
            // hiding.
            boolean refresh = false;
            if (KeyState.isJustPressed(16384)) {
                getCurrentScreenInfo().getState().clear();
                getCurrentScreenInfo().getAimer().clear();
                getCurrentScreenInfo().getFooter().clear();
                refresh = true;
            } else if (KeyState.isJustPressed(2097185)) {
                refresh = true;
            } else if (KeyState.isJustPressed(512)) {
                getCurrentScreenInfo().getState().clear();
                getCurrentScreenInfo().getAimer().clear();
                getCurrentScreenInfo().getFooter().clear();
            }
            if (refresh) {
                getCurrentScreenInfo().getState().hide();
                getCurrentScreenInfo().getAimer().hide();
                getCurrentScreenInfo().getLeftPanel().hide();
                getCurrentScreenInfo().getRightPanel().hide();
                getCurrentScreenInfo().getFooter().hide();
                getCurrentScreenInfo().getLeftPanel().reset();
                getCurrentScreenInfo().getRightPanel().reset();
                getCurrentScreenInfo().getFooter().reset();
                getCurrentScreenInfo().getState().reset();
                getCurrentScreenInfo().getAimer().reset();
            }
        }
        // Checked again after the hide above, so a key that hid the HUD this frame skips the aimer
        // toggle and ticks.
        if (getCurrentScreenInfo().getState().visible) {
            // In debug mode, key 2048 also marks the primary result in the same frame.
            if (KeyState.isJustPressed(2048)) {
                if (getCurrentScreenInfo().getAimer().isSelected()) {
                    getCurrentScreenInfo().getAimer().clear();
                } else {
                    getCurrentScreenInfo().getAimer().setSelected(Tuning.SPIN);
                }
            }
            // HUD parts tick only in state 7 while the toolbar is not running.
            if (this.getCurrentStateId() == 7 && !GameScreen2.assets.running.isRunning()) {
                getCurrentScreenInfo().getState().tick();
                getCurrentScreenInfo().getAimer().tick();
                getCurrentScreenInfo().getLeftPanel().tick();
                getCurrentScreenInfo().getRightPanel().tick();
                getCurrentScreenInfo().getFooter().tick();
            }
        }
    }

    public boolean isNormalState() {
        return getCurrentScreenInfo().getState().visible;
    }

    private void pauseGame() {
        // Sets pause bit 2 and then dispatches state 9.
        this.setFlags(2);
        this.playEffect(9, null, 0);
    }

    public void popToSelf() {
        // Requires this controller to be somewhere on the stack; it pops screens until this
        // controller is on top.
        ScreenStack state = this.stack;
        while (state.peekTop() != this) {
            state.popScreen();
        }
    }

    public void dispatchState(int id, int[] param, int transition) {
        // Pushes the state with this controller as parent; the id must index a filled table entry.
        this.stack.pushScreen(this.states[id], this, param, transition);
    }

    /**
     * Runs loading step command and returns whether loading has ended. Commands 0 to 48 each do
     * one part of the setup, and any other number sets exitRequested. For example, step 49 ends
     * the sequence after case 48.
     */
    public boolean handleCommand(int command) {
        boolean shouldIncrement = true;
        if (!this.exitRequested) {
            // The inherited elapsed counter restarts for each step until the end has been reached.
            this.elapsed = 0;
        }
        switch (command) {
            case 0: {
                // Step 0 reloads the game, cancels a running toolbar, resets the scene and images,
                // and clears exitRequested so that a later run can end again.
                GameScreen2.reloadGame(false);
                if (GameScreen2.assets != null && GameScreen2.assets.running != null) {
                    GameScreen2.assets.running.cancelled = true;
                }
                GameScreen2.scene.initialize();
                ResourceArchive.clearImages();
                this.exitRequested = false;
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36: {
                // Steps 1 to 36 each advance the scene load once until it is done; step 36 repeats
                // on later frames until loading completes.
                if (!SceneView.loadDone) {
                    GameScreen2.loader.updateLoad();
                    if (command == 36 && !SceneView.loadDone) {
                        shouldIncrement = false;
                    }
                }
                break;
            }
            case 47:
                // Both switchers take the current value as their mode.
                GameScreen2.slots.currentSlot().switcher.setMode(GameScreen2.config.getCurrent());
                GameScreen2.slots.otherSlot().switcher.setMode(GameScreen2.config.getCurrent());
                break;
            case 43:
            case 44:
            case 45:
            case 42:
                break;
            case 37: {
                // Step 37 loads the stage for the current value and replaces the effects navigator
                // with a new one.
                GameScreen2.scene.loadStage(GameScreen2.config.getCurrent());
                GameScreen2.assets.overlay.setActive(false);
                GameScreen2.assets.animator.mode = 2;
                GameScreen2.assets.effects = new Navigator();
                GameScreen2.assets.running.show(5, false, 0);
                break;
            }
            case 38: {
                GameScreen2.loader.reset();
                break;
            }
            case 39: {
                // The slots are allocated before slot 0 is set up; slot 1 follows in step 40.
                GameScreen2.loader.allocateSlots();
                GameScreen2.loader.initSlot(0, GameScreen2.config.getSlotValue(0));
                break;
            }
            case 40: {
                GameScreen2.loader.initSlot(1, GameScreen2.config.getSlotValue(1));
                break;
            }
            case 41: {
                GameScreen2.loader.resetScene();
                break;
            }
            case 46: {
                // Step 46 resets config and both slots before step 48 binds them again.
                GameScreen2.config.resetAll();
                GameScreen2.slots.reset();
                GameScreen2.slots.currentSlot().reset();
                GameScreen2.slots.otherSlot().reset();
                break;
            }
            case 48: {
                // Binds slot 0 at (-400, 0, -950) with loader slot 0's rotation and slot 1 at
                // (-400, 0, 950), matching resetGame; each slot's level is applied only when its
                // channel is enabled.
                SlotBinding slot = new SlotBinding();
                boolean isMode0 = GameScreen2.config.isChannelEnabled(0);
                int level0 = GameScreen2.config.getCount(0, 0);
                slot.bindSlot(0, new Point2(-400, 0, -950), GameScreen2.loader.getSlot(0).position.rotation);
                GameScreen2.slots.currentSlot().addSlot(slot);
                if (isMode0) {
                    GameScreen2.slots.currentSlot().setSlotLevel(level0);
                }
                SlotBinding slot1 = new SlotBinding();
                boolean isMode1 = GameScreen2.config.isChannelEnabled(1);
                int level1 = GameScreen2.config.getCount(1, 0);
                slot1.bindSlot(1, new Point2(-400, 0, 950), new Point2(0, -1024, 0));
                GameScreen2.slots.otherSlot().addSlot(slot1);
                if (isMode1) {
                    GameScreen2.slots.otherSlot().setSlotLevel(level1);
                }
                break;
            }
            default: {
                // Any step past the known ones ends loading; stepCount still grows by one
                // afterward.
                this.exitRequested = true;
                break;
            }
        }
        if (shouldIncrement) {
            ++this.stepCount;
        }
        return this.exitRequested;
    }

    /**
     * Adds one weight for each status the turn has and increments the same channel count for the
     * current slot. Rooted uses channel 1, burning 3 and stunned 2. A source code above 1 adds
     * channel 10 + (code - 2). For example, rooted and stunned with code 3 gives weight(1) +
     * weight(2) + weight(11).
     */
    public static int getBonus(TurnState info, int sourceCode) {
        int total = 0;
        GameProgress config = GameScreen2.config;
        int slotCount = GameScreen2.slots.currentSlot().slot;
        if (info.isRooted()) {
            config.incrementCount(slotCount, 1);
            total += config.getWeight(1);
        }
        if (info.isBurning()) {
            config.incrementCount(slotCount, 3);
            total += config.getWeight(3);
        }
        if (info.isStunned()) {
            config.incrementCount(slotCount, 2);
            total += config.getWeight(2);
        }
        if (sourceCode > 1) {
            int channel = 10 + (sourceCode - 2);
            config.incrementCount(slotCount, channel);
            total += config.getWeight(channel);
        }
        return total;
    }

    /**
     * Picks the slot choices for a new round by mode and writes them into config. Channel 0 takes
     * the second flag, and channel 1 takes the final value along with whether the next is A. It
     * returns true only when mode 2 runs past value 19.
     */
    public static boolean handleInput() {
        GameScreen2.slots.reset();
        boolean advancedStep2 = false;
        int firstSlotFlag = -1;
        int secondSlotFlag = -1;
        int finalSlotValue = -1;
        int firstIntervalValue = -1;
        int firstSlotValue = GameScreen2.config.getPrevious();
        int secondSlotValue = GameScreen2.config.getCurrent();
        boolean isNextA = false;
        switch (GameScreen2.config.mode) {
            case 0: {
                int level = 0;
                int countA = 1;
                // Counts the run of set slot bits from bit 1, up to 4. countA ends as the larger
                // of level and 1; for example, bits 1 to 3 set and bit 4 clear give level 3 and
                // countA 3.
                for (; GameScreen2.config.isSlotBitSet(level + 1) && level < 4; level++) {
                    if (level == countA) {
                        countA++;
                    }
                }
                // Level 3 draws all choices at random and redraws the final value until it differs
                // from the second flag.
                if (level == 3) {
                    firstSlotFlag = 0;
                    if (level > 0) {
                        firstSlotFlag = GameScreen2.randomRange(0, level);
                    }
                    secondSlotFlag = GameScreen2.randomRange(0, countA);
                    for (finalSlotValue = GameScreen2.randomRange(0, countA); finalSlotValue == secondSlotFlag; finalSlotValue = GameScreen2.randomRange(0, countA)) {
                    }
                    firstIntervalValue = GameScreen2.randomRange(0, 7);
                } else {
                    // Level 0 uses first flag 1. Other levels use level + 1, with countA capped at
                    // 2 and the final value fixed at countA + 1; for example, level 2 gives first
                    // flag 3 and final value 3.
                    if (level == 0) {
                        firstSlotFlag = 1;
                        secondSlotFlag = GameScreen2.randomRange(0, countA);
                        finalSlotValue = GameScreen2.randomRange(0, countA);
                    } else {
                        firstSlotFlag = level + 1;
                        if (countA >= 3) {
                            countA = 2;
                        }
                        finalSlotValue = countA + 1;
                        secondSlotFlag = GameScreen2.randomRange(0, countA);
                    }
                    // The second flag is redrawn until it differs from the final value.
                    while (secondSlotFlag == finalSlotValue) {
                        secondSlotFlag = GameScreen2.randomRange(0, countA);
                    }
                    int interval = 0;
                    // The interval follows the final value: 0 or 1 give 2, 2 gives 5, 3 gives 7,
                    // and anything else gives 0.
                    switch (finalSlotValue) {
                        case 0:
                        case 1: {
                            interval = 2;
                            break;
                        }
                        case 2: {
                            interval = 5;
                            break;
                        }
                        case 3: {
                            interval = 7;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    firstIntervalValue = interval;
                }
                isNextA = true;
                break;
            }
            case 1: {
                // Mode 1 draws only the interval; the other choices come from the fallbacks below.
                firstIntervalValue = GameScreen2.randomRange(0, 7);
                break;
            }
            case 2: {
                int secondSlotValue2 = GameScreen2.config.getCurrent();
                // Moves the current value up by one and skips values from 14 to 19 whose flag
                // (value - 13) is clear. For example, 14 becomes 15 and is kept if flag 2 is set.
                // Passing 19 reports the step as advanced.
                if (++secondSlotValue2 > 13 && secondSlotValue2 <= 19) {
                    int level = secondSlotValue2 - 13;
                    for (; !GameScreen2.config.isSlotFlagSet(level) && secondSlotValue2 <= 19; secondSlotValue2++, level = secondSlotValue2 - 13) {
                    }
                    if (secondSlotValue2 > 19) {
                        advancedStep2 = true;
                    }
                } else if (secondSlotValue2 > 19) {
                    advancedStep2 = true;
                }
                firstSlotFlag = 1;
                secondSlotValue = secondSlotValue2;
                secondSlotFlag = 0;
                finalSlotValue = 1;
                firstIntervalValue = 0;
                isNextA = true;
                break;
            }
            default: {
                break;
            }
        }
        if (firstSlotFlag == -1) {
            // Any choice still -1 is drawn from the previous or current value; the final value is
            // redrawn until it differs from the second flag, and each draw that is not -1 also
            // draws a new interval.
            firstSlotFlag = GameScreen2.randomRange(GameScreen2.config.getPrevious(), 0);
        }
        if (secondSlotFlag == -1) {
            secondSlotFlag = GameScreen2.randomRange(GameScreen2.config.getCurrent() - 1, 0);
        }
        if (finalSlotValue == -1) {
            do {
                if ((finalSlotValue = GameScreen2.randomRange(GameScreen2.config.getCurrent() - 1, 0)) != -1) {
                    firstIntervalValue = GameScreen2.randomRange(0, 7);
                }
            } while (finalSlotValue == secondSlotFlag);
        }
        // Previous is written back unchanged; current changes only in mode 2.
        GameScreen2.config.selection = firstSlotFlag;
        GameScreen2.config.setCurrent(secondSlotValue);
        GameScreen2.config.setPrevious(firstSlotValue);
        GameScreen2.config.configureChannel(0, secondSlotFlag, false, firstIntervalValue);
        GameScreen2.config.configureChannel(1, finalSlotValue, isNextA, firstIntervalValue);
        GameScreen2.config.refreshChoices();
        return advancedStep2;
    }

    private static int getModeIndex() {
        return GameScreen2.slots.currentSlot().getItem().getSlotState().mode;
    }

    public boolean isDefaultMode() {
        // The three mode checks compare the current slot item's state mode with 0, 1 and 2.
        if (getModeIndex() == 0) {
            return true;
        }
        return false;
    }

    public boolean isSecondaryMode() {
        if (getModeIndex() == 1) {
            return true;
        }
        return false;
    }

    public boolean isTertiaryMode() {
        if (getModeIndex() == 2) {
            return true;
        }
        return false;
    }

    public static void refreshLayout() {
        GameScreen2.slots.refresh();
    }

    public static boolean isInteractive() {
        // Interactive means config is not paused, which BattleState uses to choose its dialogs and
        // switch rule.
        boolean result = !GameScreen2.config.paused;
        return result;
    }

    public void useAltController() {
        this.controller = this.altController;
    }

    public void useDefaultController() {
        this.controller = GameScreen2.keys;
    }

    public boolean isAltControllerActive() {
        if (this.controller == this.altController) {
            return true;
        }
        return false;
    }

    public static boolean isUnlocked() {
        // Unlocked means config is not active; isRestricted is its inverse.
        if (!GameScreen2.config.active) {
            return true;
        }
        return false;
    }

    /**
     * Resets the round in order. The queue, tertiary bits, loader and bodies are cleared. The
     * stage is loaded with the current value read before config.resetAll, while the switchers read
     * it after the reset. Both slots are bound at mirrored z positions.
     */
    public void resetGame(boolean flag) {
        this.screens.clear();
        this.resetTertiaryFlags();
        GameScreen2.loader.reset();
        GameScreen2.scene.resetBodies();
        GameScreen2.scene.loadStage(GameScreen2.config.getCurrent());
        GameScreen2.config.resetAll();
        GameScreen2.assets.effects.counter = 0;
        GameScreen2.assets.animator.mode = 2;
        GameScreen2.slots.resetAll();
        GameScreen2.slots.currentSlot().getItem().bindSlot(0, new Point2(-400, 0, -950), GameScreen2.loader.getSlot(0).position.rotation);
        GameScreen2.slots.otherSlot().getItem().bindSlot(1, new Point2(-400, 0, 950), new Point2(0, -1024, 0));
        GameScreen2.slots.currentSlot().switcher.setMode(GameScreen2.config.getCurrent());
        GameScreen2.slots.otherSlot().switcher.setMode(GameScreen2.config.getCurrent());
        // With flag set, everything above this controller is popped, and either state 16 (mode 2
        // with the slot not done) or state 0 is dispatched.
        if (flag) {
            this.popToSelf();
            if (!GameScreen2.config.getSlot().isDone() && GameScreen2.config.mode == 2) {
                this.dispatchState(16, null, 0);
            } else {
                this.dispatchState(0, null, 0);
            }
        }
        // Both slots are released last, after any dispatch.
        GameScreen2.slots.currentSlot().release();
        GameScreen2.slots.otherSlot().release();
    }

    /**
     * The pause menu may open while a game runs with no screen shown.
     */
    public boolean isMenuAllowed() {
        // Mode 3 is the playing mode run by updatePlaying.
        return GameScreen2.gameFlow.menuEnabled && this.state == 3 && GameScreen2.gameFlow.softKeyBar.isEmpty();
    }

    public void onMenuOpened() {
        this.useAltController();
    }

    /*
     * The popup queue: a popup is pending while queued and busy while queued or shown.
     */
    public boolean hasPending() {
        return !this.screens.isEmpty();
    }

    public boolean isBusy() {
        return this.hasPending() || this.screens.screen != null;
    }

    public boolean isFinished() {
        // True only when nothing is queued and no popup is shown.
        return !this.isBusy();
    }

    public boolean processPending() {
        // Opens the next queued popup if none is shown, and returns whether one opened.
        return this.showNextPopup();
    }

    /**
     * With show set, opens the next queued popup; true while one is pending.
     */
    public boolean checkBusy(boolean show) {
        return show ? this.showNextPopup() : this.hasPending();
    }

    public boolean poll(boolean show) {
        // Same as checkBusy.
        return this.checkBusy(show);
    }

    public void flush() {
        // flush and clearQueue both only empty the queue; clear also zeroes the tertiary bits, and
        // stop also returns input to GameScreen2.keys.
        this.screens.clear();
    }

    public void clearQueue() {
        this.screens.clear();
    }

    public void clear() {
        this.screens.clear();
        this.resetTertiaryFlags();
    }

    public void stop() {
        this.screens.clear();
        this.useDefaultController();
    }

    public void stopAll() {
        this.stop();
        // Also stops every sound through SoundPlayer.
        SoundPlayer.stopAll();
    }

    /*
     * Control: the state and step of the loading sequence, flag 1 (set), flag 2 (paused) and
     * the secondary flags for the play mode and its phases.
     */
    public void setMode(int mode) {
        // setMode and setIndex both write the top-level mode that update switches on.
        this.state = mode;
    }

    public void setIndex(int index) {
        this.state = index;
    }

    public void setStage(int stage) {
        // Sets the next loading command, so stepLoading resumes from that command.
        this.stepCount = stage;
    }

    public void setFlag(boolean set) {
        if (set) {
            this.setFlags(1);
        } else {
            this.clearFlags(1);
        }
    }

    public void setPaused(boolean paused) {
        if (paused) {
            this.setFlags(2);
        } else {
            this.clearFlags(2);
        }
    }

    public void suspend() {
        this.setFlags(2);
    }

    public void selectMode(int mode) {
        // Replaces every secondary bit at once, while setPhase and endPhase set or clear only the
        // bits given.
        this.secondaryFlags = mode;
    }

    public void setPhase(int phase) {
        this.setSecondaryFlags(phase);
    }

    public void endPhase(int phase) {
        this.clearSecondaryFlags(phase);
    }

    public boolean isResumed() {
        // True while secondary bit 2 is set.
        return this.isSecondaryActive();
    }

    /*
     * Menu moves over the two player slots: the cursor is tertiary flag 1 (right when set),
     * and select makes the slot under it the current one.
     */
    public void moveRight() {
        this.setTertiaryFlags(1);
    }

    public boolean moveRightIfAllowed() {
        // Returns true while the cursor is on the left but sets nothing; moving right takes
        // moveRight.
        return !this.hasTertiaryFlags(1);
    }

    public boolean moveLeftIfAllowed() {
        // Clears the cursor bit and returns whether it was set.
        if (this.hasTertiaryFlags(1)) {
            this.clearTertiaryFlags(1);
            return true;
        }
        return false;
    }

    public void select() {
        // Cursor set selects slot 1, and clear selects slot 0.
        GameScreen2.slots.setCurrent(this.hasTertiaryFlags(1) ? 1 : 0);
    }

    public boolean canUse(int item) {
        // item selects one quaternary bit; for example, item 3 tests mask 8.
        return this.hasQuaternaryFlags(1 << item);
    }

    public boolean isKeyDown(int key) {
        // Tests key bit 1 << key in the pressed state.
        return KeyState.isPressed(1 << key);
    }

    public boolean hasEnded() {
        return this.state == 4;
    }

    public void tick() {
        this.incrementTickCount();
    }

    public void refresh() {
        refreshLayout();
    }

    public void reset() {
        // Matches the constructor's flags value of 1 and restarts loading at step 0.
        this.flags = 1;
        this.secondaryFlags = 0;
        this.tertiaryFlags = 0;
        this.quaternaryFlags = 0;
        this.stepCount = 0;
    }

    public static boolean isMatchActive() {
        return isInGame();
    }

    public static boolean isMatchOver() {
        return GameScreen2.config.done;
    }

    public static boolean isRestricted() {
        return !isUnlocked();
    }

    public static boolean pickRandomSlots() {
        // Same as handleInput, which picks the round's slot choices.
        return handleInput();
    }

    public static Assets getCore() {
        return GameScreen2.assets;
    }

    public static void resumeMusic() {
        GameScreen2.playMusic();
    }
}
