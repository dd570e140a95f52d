import java.util.Vector;

public final class ScreenStack {
   public long timeStamp;
   public boolean running;
   public FontLibrary display;
   public SoundManager sound;
   public PlayerData player;
   public Renderer screenRenderer;
   public ScreenManager softKeyBar;
   private Vector screens;
   private RootTask rootCommand;
   private int pendingPops;
   public boolean pendingRefresh;
   private boolean wasDialog;
   public boolean cancelled;
   public boolean needsGc;
   public boolean busy;
   public long lastGcTime;

   public ScreenStack() {
      new InputState();
      this.pendingRefresh = false;
      this.wasDialog = false;
      this.cancelled = false;
      this.needsGc = false;
      this.busy = false;
      this.screens = new Vector(10);
      this.running = true;
      this.rootCommand = new RootTask();
   }

   public void pushValue(int value) {
      int[] values = new int[1];
      values[0] = value;
      this.pushScreen(Game.events, (Task)null, values, 1);
   }

   private void pushRootScreen() {
      this.pushScreen(this.rootCommand, (Task)null, (int[])null, 0);
   }

   public Task peekTop() {
      return (Task)this.screens.lastElement();
   }

   public boolean isStackEmpty() {
      return this.screens.isEmpty();
   }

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
         this.markFailed();
      }

   }

   private void markFailed() {
      this.running = false;
   }

   private void processFrame() {
      boolean awaitingTransition = false;
      if (this.wasDialog) {
         if (this.needsGc) {
            WidgetScreen menuScreen = ScreenFactory.createScreen(this.softKeyBar, 0);
            this.show(menuScreen, true);
            Game.config.disableRecording();
         } else if (this.cancelled) {
            if (!Game.config.recording) {
               if (Game.config.mode == 0) {
                  this.show(ScreenFactory.createScreen(this.softKeyBar, 63), true);
               } else if (Game.config.mode == 1) {
                  this.show(ScreenFactory.createScreen(this.softKeyBar, 63), true);
               } else {
                  this.show(ScreenFactory.createScreen(this.softKeyBar, 57), true);
               }
            } else {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 57), true);
            }
         } else if (Game.config.recording && Game.config.mode == 2) {
            if (Game.config.advanceStage()) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 13), true);
            } else {
               Game.config.disableRecording();
               this.show(ScreenFactory.createScreen(this.softKeyBar, 65), true);
            }
         } else {
            this.show(ScreenFactory.createScreen(this.softKeyBar, 0), true);
            if (Game.config.mode == 2) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 19), true);
            } else if (Game.config.mode == 4) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 21), true);
            }
         }

         this.cancelled = false;
         this.wasDialog = false;
         this.needsGc = false;
         this.busy = false;
      }

      this.pendingPops = 0;
      Game.keys.poll();
      if (this.softKeyBar != null && !this.softKeyBar.isTransitionDone()) {
         awaitingTransition = true;
      }

      if (!this.isStackEmpty()) {
         try {
            Task top = this.peekTop();
            ++top.ticks;
            top.update(false);
            if (KeyState.isJustPressed(4227072) && Game.events.isMenuAllowed()) {
               this.show(ScreenFactory.createScreen(this.softKeyBar, 11), true);
               Game.events.onMenuOpened();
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
            this.softKeyBar.leftSoftKey.paint(Game.graphics);
            this.softKeyBar.rightSoftKey.paint(Game.graphics);
         }
      } catch (Exception e) {
         System.out.println("No Softkeys present");
      }

      while(this.pendingPops > 0) {
         this.popScreen();
         --this.pendingPops;
      }

      if (Game.loader != null) {
         LoadingIndicator.shown = false;
      }

      // a transition finished this frame: free memory and give the collector a moment
      if (awaitingTransition && this.softKeyBar.isTransitionDone()) {
         Game.clearSlots();
         System.gc();
         this.lastGcTime = System.currentTimeMillis();

         while(System.currentTimeMillis() - this.lastGcTime < 10L) {
            Thread.yield();
         }
      }

      if (this.pendingRefresh) {
         SoundPlayer.stopAndReset();
         this.softKeyBar.reset();
         Game.freeCaches();
         this.clearStack();
         System.gc();
         this.lastGcTime = System.currentTimeMillis();

         while(System.currentTimeMillis() - this.lastGcTime < 100L) {
            Thread.yield();
         }

         this.wasDialog = true;
         this.pendingRefresh = false;
      }

   }

   public void pushScreen(Task command, Task parent, int[] values, int startIndex) {
      this.screens.addElement(command);
      command.ticks = 0;
      command.start(parent, values, startIndex, this);
   }

   public void show(WidgetScreen ui, boolean clearSelection) {
      this.softKeyBar.switchTo(ui, clearSelection);
   }

   public void setSoftKeysVisible(int flag) {
      this.softKeyBar.nextScreen(flag != 0);
   }

   public void popScreen() {
      if (!this.isStackEmpty()) {
         Task screen = this.peekTop();
         screen.stop();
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
      if (this.isStackEmpty() && Game.resources != null) {
         ImageCache.clearImages();
      }

   }

   public void pushIndex(int index) {
      this.pushValue(index);
   }

   private void resetStack() {
      this.pushRootScreen();
   }
}
