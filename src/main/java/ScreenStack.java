/*
 * Drives the per-frame flow using a Vector as a stack of State objects; each frame only the top
 * one is ticked and updated, while screens are shown through the StageScreen held in softKeyBar.
 * update runs processFrame only while running is true, and any exception escaping it sets running
 * to false. States request changes indirectly: advance counts a pop that runs after the frame's
 * update and painting, and setState schedules a full teardown at the end of the frame. After a
 * teardown, wasDialog is set, so the next frame begins by rebuilding menus from the cancelled and
 * needsGc flags plus config.mode and recording.
 */
import java.util.Vector;

public final class ScreenStack {
   public long timeStamp;
   public boolean running;
   public FontManager display;
   public KeyHandler sound;
   public TextTable player;
   public UiRenderer screenRenderer;
   public StageScreen softKeyBar;
   private Vector screens;
   private LoadingScreen rootCommand;
   private int pendingPops;
   public boolean pendingRefresh;
   private boolean wasDialog;
   public boolean cancelled;
   public boolean needsGc;
   public boolean busy;
   public long lastGcTime;
   /**
    * Set while a refresh tears the flow down; the states' exit skips its work then.
    */
   public boolean finished;
   public boolean shuttingDown;
   public boolean transitioning;
   public boolean quitRequested;
   public boolean menuEnabled = true;
   /**
    * Commands queued by the screens; cleared when a popup opens.
    */
   public Vector commands = new Vector();
   /**
    * The state Display2 runs beneath its screens while any is open, or null.
    */
   public State pendingScreen;
   /**
    * Shown while a screen is loading; cleared each frame once the scene view exists.
    */
   public static boolean loadingShown;
   private int requestedState;

   public ScreenStack() {
      new InputState();
      this.pendingRefresh = false;
      this.wasDialog = false;
      this.cancelled = false;
      this.needsGc = false;
      this.busy = false;
      this.screens = new Vector(10);
      this.running = true;
      this.rootCommand = new LoadingScreen();
   }

   /**
    * Wraps value in a one-element array and pushes the shared GameScreen2.events state with it, so
    * its enter receives that array.
    */
   public void pushValue(int value) {
      int[] values = new int[1];
      values[0] = value;
      this.pushScreen(GameScreen2.events, (Context)null, values, 1);
   }

   private void pushRootScreen() {
      this.pushScreen(this.rootCommand, (Context)null, (int[])null, 0);
   }

   /**
    * Vector.lastElement throws on an empty stack, so callers check isStackEmpty first.
    */
   public State peekTop() {
      return (State)this.screens.lastElement();
   }

   public boolean isStackEmpty() {
      return this.screens.isEmpty();
   }

   /**
    * True when running is false; update negates it, so a frame is processed only while running is
    * true.
    */
   private boolean isRunning() {
      return !this.running ? true : false;
   }

   public BitmapFont getItem(int index) {
      return this.display.getFont(index);
   }

   public void restart() {
      this.resetStack();
   }

   public void update() {
      try {
         if (!this.isRunning()) {
            this.processFrame();
         }
      } catch (Exception e) {
         e.getMessage();
         e.printStackTrace();
         // Once this is false, update skips every later frame until something sets running again.
         this.markFailed();
      }

   }

   private void markFailed() {
      this.running = false;
   }

   private void processFrame() {
      boolean awaitingTransition = false;
      // wasDialog is set only at the end of a teardown, so this rebuild happens on the frame after
      // setState took effect. The checks go in order. needsGc (state 2) opens screen 0 and turns
      // recording off. cancelled (state 1) opens 63 in modes 0 and 1 when not recording, and 57
      // otherwise. Recording in mode 2 opens 13 while advanceStage succeeds, or else stops
      // recording and opens 65. Anything else opens 0, and then 19 for mode 2 or 21 for mode 4.
      if (this.wasDialog) {
         if (this.needsGc) {
            BaseScreen menuScreen = ScreenFactory.createScreen(this.softKeyBar, 0);
            this.show(menuScreen, true);
            GameScreen2.config.disableRecording();
         } else if (this.cancelled) {
            if (!GameScreen2.config.recording) {
               if (GameScreen2.config.mode == 0) {
                  this.show(ScreenFactory.createScreen(this.softKeyBar, 63), true);
               } else if (GameScreen2.config.mode == 1) {
                  this.show(ScreenFactory.createScreen(this.softKeyBar, 63), true);
               } else {
                  this.show(ScreenFactory.createScreen(this.softKeyBar, 57), true);
               }
            } else {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 57), true);
            }
         } else if (GameScreen2.config.recording && GameScreen2.config.mode == 2) {
            if (GameScreen2.config.advanceStage()) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 13), true);
            } else {
               GameScreen2.config.disableRecording();
               this.show(ScreenFactory.createScreen(this.softKeyBar, 65), true);
            }
         } else {
            this.show(ScreenFactory.createScreen(this.softKeyBar, 0), true);
            if (GameScreen2.config.mode == 2) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 19), true);
            } else if (GameScreen2.config.mode == 4) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 21), true);
            }
         }

         // Cleared together so the rebuild runs once per teardown and busy is released.
         this.cancelled = false;
         this.wasDialog = false;
         this.needsGc = false;
         this.busy = false;
      }

      // Pops requested before this point are discarded; only advance calls made during this
      // frame's update and painting are carried out below.
      this.pendingPops = 0;
      GameScreen2.keys.flush();
      // Noted before the frame's work so the memory release below fires only on the frame in which
      // a running transition finishes.
      if (this.softKeyBar != null && !this.softKeyBar.isTransitionDone()) {
         awaitingTransition = true;
      }

      if (!this.isStackEmpty()) {
         try {
            State top = this.peekTop();
            // ticks starts at 0 in pushScreen, so it reads 1 during a state's first update.
            ++top.ticks;
            top.update(false);
            // The menu opens only if the top state's update did not throw; such exceptions are
            // swallowed so painting still happens this frame.
            if (KeyState.isJustPressed(4227072) && GameScreen2.events.isMenuAllowed()) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 11), true);
               GameScreen2.events.onMenuOpened();
            }
         } catch (Exception ignored) {
         }
      }

      if (this.screenRenderer != null) {
         this.screenRenderer.update();
         this.screenRenderer.paint();
      }

      try {
         if (this.softKeyBar != null) {
            this.softKeyBar.updateSoftKeys();
            this.softKeyBar.leftSoftKey.paint(GameScreen2.graphics);
            this.softKeyBar.rightSoftKey.paint(GameScreen2.graphics);
         }
      } catch (Exception e) {
         System.out.println("No Softkeys present");
      }

      // Deferred until after painting, so a state that called advance is exited only after its own
      // update has returned.
      while(this.pendingPops > 0) {
         this.popScreen();
         --this.pendingPops;
      }

      if (GameScreen2.loader != null) {
         loadingShown = false;
      }

      // a transition finished this frame: free memory and give the collector a moment
      if (awaitingTransition && this.softKeyBar.isTransitionDone()) {
         GameScreen2.clearSlots();
         System.gc();
         this.lastGcTime = System.currentTimeMillis();

         // Busy-waits 10 ms with Thread.yield after System.gc before the frame ends.
         while(System.currentTimeMillis() - this.lastGcTime < 10L) {
            Thread.yield();
         }
      }

      // Teardown order: sound is stopped, every screen is closed, caches are freed, and every
      // state is exited while finished is set. A 100 ms yield loop follows, and wasDialog then
      // makes the next frame rebuild the menus.
      if (this.pendingRefresh) {
         SoundPlayer.stopAndReset();
         this.softKeyBar.clearStack();
         GameScreen2.freeCaches();
         this.finished = true;
         this.clearStack();
         this.finished = false;
         System.gc();
         this.lastGcTime = System.currentTimeMillis();

         while(System.currentTimeMillis() - this.lastGcTime < 100L) {
            Thread.yield();
         }

         this.wasDialog = true;
         this.pendingRefresh = false;
      }

   }

   /**
    * The state is added before enter runs, so peekTop returns it during its own enter.
    */
   public void pushScreen(State command, Context parent, int[] values, int startIndex) {
      this.screens.addElement(command);
      command.ticks = 0;
      command.enter(parent, values, startIndex, this);
   }

   public void show(BaseScreen ui, boolean clearSelection) {
      this.softKeyBar.switchTo(ui, clearSelection);
   }

   public void setSoftKeysVisible(int flag) {
      this.softKeyBar.nextScreen(flag != 0);
   }

   /**
    * exit runs while the state is still on top, and removal follows; this is a no-op on an empty
    * stack.
    */
   public void popScreen() {
      if (!this.isStackEmpty()) {
         State screen = this.peekTop();
         screen.exit();
         this.screens.removeElementAt(this.screens.size() - 1);
      }

   }

   public void clearStack() {
      while(!this.isStackEmpty()) {
         this.popScreen();
      }

   }

   public void popScreenOrExit() {
      this.popScreen();
      // Images are cleared only when the last state has gone and a resource archive is loaded.
      if (this.isStackEmpty() && GameScreen2.resources != null) {
         ResourceArchive.clearImages();
      }

   }

   public void pushIndex(int index) {
      this.pushValue(index);
   }

   private void resetStack() {
      this.pushRootScreen();
   }

   /**
    * Ends the flow at the end of this frame and reopens the menus: 0 the usual screens,
    * 1 the result screens of a cancelled game, 2 the main menu with recording off.
    */
   public void setState(int state) {
      // Values other than 1 and 2 clear both flags and act like 0; e.g. setState(5) gives the
      // usual screens.
      this.cancelled = state == 1;
      this.needsGc = state == 2;
      this.pendingRefresh = true;
   }

   public void requestState(int state) {
      this.requestedState = state;
   }

   /**
    * Applies the last requestState value, or 0 if none was ever requested, since the field starts
    * at zero.
    */
   public void applyState() {
      this.setState(this.requestedState);
   }

   public void setStage(int state) {
      this.requestState(state);
   }

   public void proceed() {
      this.applyState();
   }

   public void enter(int state) {
      this.setState(state);
   }

   public void leave(int state) {
      this.setState(state);
   }

   /**
    * Pops the top state at the end of this frame.
    */
   public void advance() {
      ++this.pendingPops;
   }

   /**
    * Closes every screen so the state beneath runs again.
    */
   public void resume() {
      this.softKeyBar.clearStack();
   }

   public void stop() {
      this.popScreen();
   }

   public boolean isBusy() {
      return this.busy;
   }

   public boolean isTouchEnabled() {
      return GameScreen2.touchScreen;
   }
}
