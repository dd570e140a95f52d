/*
 * Runs the game as a full-screen MIDP canvas. The constructor builds the shared subsystems into
 * static fields, makes the canvas current and starts a thread whose run paints one frame and then
 * queues itself again through Display.callSerially, so later frames run on the display's event
 * thread. Each paint records frame timing and hands control to gameFlow.update, and other classes
 * read the results through static fields such as frameDelta. Key events become bit masks queued on
 * keys, while showNotify and hideNotify reset keys, resume or pause sound, and hideNotify may show
 * a type-11 screen. The static helpers pack and unpack integers in byte arrays, draw pseudo-random
 * numbers, and free cached images and subsystems around screen changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends Canvas implements Runnable {

    public static GloftMD3D app;
    /**
     * Checked after each frame is queued; once it is false, run destroys the application and
     * clears app.
     */
    private static boolean keepAlive = true;
    /**
     * Generator state for nextRandom; it starts at 0 and the modulus keeps it in [0, 14348907).
     */
    private static long randomSeed;
    public static Graphics graphics;
    public static ScreenStack gameFlow;
    public static GameController events;
    public static GameProgress config;
    public static FrameManager scene;
    public static KeyState keys;
    public static ResourceTable music;
    public static CollisionSolver cache;
    public static SlotPair slots;
    public static Assets assets;
    public static ScreenFactory ui;
    public static FormatParser stats;
    public static Display3 viewport;
    public static PoolCache pools;
    public static SceneView loader;
    public static SceneRenderer bank;
    public static boolean visible = true;
    public static boolean paused = false;
    public static ResourceArchive resources;
    public static String pendingText = "";

    /**
     * Incremented once per paint call.
     */
    public static int frameCount;
    public static long lastFrameTime = 1L;
    public static long prevFrameTime;
    /**
     * Milliseconds between the last two paint calls; MenuScreen3 subtracts it from its blink
     * timer.
     */
    public static int frameDelta;
    /**
     * Set by showNotify, hideNotify and prepareTransition, and cleared at the end of every paint.
     */
    public static boolean repaintPending = true;
    public static boolean touchScreen;
    public static boolean debugMode;
    /**
     * The screen to return to when a screen opened over the game closes, or null.
     */
    public static BaseScreen resumeScreen;

    public GameScreen2(GloftMD3D app) {

        // Full-screen mode is set before the canvas becomes current and before getWidth and
        // getHeight are read, so viewport gets the full-screen size.
        setFullScreenMode(true);
        this.app = app;
        // Must run before the thread starts, because paint calls gameFlow.update, which initGame
        // creates.
        initGame();
        Display.getDisplay(app).setCurrent(this);

        int width = getWidth();
        int height = getHeight();

        viewport = new Display3(width, height);
        touchScreen = hasPointerEvents();
        // Starts the first run; each run then schedules the next one itself.
        new Thread(this).start();
    }

    public static void quit() {
        app.destroyApp(true);
        app = null;
    }

    public static void resetGameState() {
        gameFlow.popScreen();
    }

    /**
     * gameFlow.restart is called last, once gameFlow, events and keys all exist.
     */
    private static void initGame() {
        resources = new ResourceArchive();
        ResourceArchive.load();
        slots = new SlotPair();
        music = new ResourceTable();
        music.loadValues();
        events = new GameController();
        gameFlow = new ScreenStack();
        keys = new KeyState();
        gameFlow.restart();
    }

    public long startTime;

    @Override
    public final void run() {
        try {
            // The frame start is taken before painting, so the wait below counts the paint time
            // inside the 55 ms.
            startTime = System.currentTimeMillis();
            Thread.yield();
            repaint();
            // serviceRepaints blocks until the pending paint has run, so the frame is drawn before
            // the wait starts.
            serviceRepaints();

            // hold each frame to at least 55 ms
            while (System.currentTimeMillis() - startTime < 55L) {
                Thread.yield();
            }

            // Queues this run again on the display's event thread behind pending events; this is
            // what keeps frames coming without an explicit loop.
            Display.getDisplay(app).callSerially(this);
            if (!keepAlive) {
                app.destroyApp(true);
                app = null;
            }
        } catch (Exception e) {
            Exception copy = e;
            e.printStackTrace();
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        GameScreen2.graphics = graphics;
        frameCount++;
        prevFrameTime = lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        // For example, paints at 1000 and 1055 ms give a frameDelta of 55.
        frameDelta = (int) (lastFrameTime - prevFrameTime);

        gameFlow.update();

        repaintPending = false;
    }

    /**
     * Little-endian: the byte at offset is masked to 0..255, but the byte at offset+1 is not, so
     * it keeps its sign; {0x34, 0x12} gives 4660 and {0x00, 0xFF} gives -256.
     */
    public static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) + (data[offset + 1] << 8);
    }

    /**
     * Big-endian, with the most significant byte at offset; note that value comes before offset
     * here, unlike readInt's parameter order. Writing 0x01020304 at 0 stores 1, 2, 3, 4.
     */
    public static void writeInt(byte[] data, int value, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    /**
     * Big-endian inverse of writeInt with every byte masked, so 1, 2, 3, 4 reads back as
     * 0x01020304, and 0xFF in the first byte gives a negative result.
     */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) + ((data[offset + 1] & 0xff) << 16) 
                + ((data[offset + 2] & 0xff) << 8) + ((data[offset + 3] & 0xff) << 0);
    }

    // linear congruential step, result in [min, max]
    private static int nextRandom(int min, int max) {

        // The pre-increment makes max inclusive. When max was below min, min is returned and the
        // seed does not advance; when max equals min, the range size is 1, so min comes back after
        // one step.
        if (++max <= min) {
            return min;
        }

        // The product stays far below the long limit and the seed stays non-negative, so the
        // remainder below is never negative. From seed 0, one step gives 177148, and nextRandom(0,
        // 5) then returns 177148 % 6 = 4.
        randomSeed = (randomSeed * 59050L + 177148L) % 14348907L;
        return (int) randomSeed % (max - min) + min;
    }

    /**
     * Creates the renderer on first use; freeCaches sets bank to null, so the next call builds a
     * new one.
     */
    public static SceneRenderer getBank() {
        if (bank == null) {
            bank = new SceneRenderer();
        }
        return bank;
    }

    public static String getText(int index) {
        return ResourceArchive.getString(index);
    }

    /**
     * Lets the music go on again before a game state takes over.
     */
    public static void playMusic() {
        if (SoundPlayer.getInstance() != null) {
            SoundPlayer.getInstance().onResume();
        }
    }

    /**
     * Depends on config, which initGame does not create.
     */
    public static void onScreenClosed() {
        config.saveOptions();
    }

    /**
     * Frees the screen-sized images before a screen change and asks for a full repaint.
     */
    public static void prepareTransition() {
        clearImageSlots();
        repaintPending = true;
    }

    /**
     * Gives each key code a single bit. Codes 48 to 57 (Canvas.KEY_NUM0 to KEY_NUM9) take bits 1
     * to 512, 35 (KEY_POUND) takes 1024, 42 (KEY_STAR) takes 2048, and the codes -1 to -7 each
     * take their own higher bit. Any other code gives 0, which keyPressed and keyReleased still
     * queue.
     */
    private static int keyCodeToMask(int keyCode) {

        int mask = 0;
        int result = 0;

        switch (keyCode) {

            case 48: {
                mask = 1;
                break;
            }

            case 49: {
                mask = 2;
                break;
            }

            case 50: {
                mask = 4;
                break;
            }

            case 51: {
                mask = 8;
                break;
            }

            case 52: {
                mask = 16;
                break;
            }

            case 53: {
                mask = 32;
                break;
            }

            case 54: {
                mask = 64;
                break;
            }

            case 55: {
                mask = 128;
                break;
            }

            case 56: {
                mask = 256;
                break;
            }

            case 57: {
                mask = 512;
                break;
            }

            case 35: {
                mask = 1024;
                break;
            }

            case 42: {
                mask = 2048;
                break;
            }

            case -1: {
                mask = 131072;
                break;
            }

            case -2: {
                mask = 1048576;
                break;
            }

            case -3: {
                mask = 262144;
                break;
            }

            case -4: {
                mask = 524288;
                break;
            }

            case -5: {
                mask = 2097152;
                break;
            }

            case -6: {
                mask = 16384;
                break;
            }

            case -7: {
                mask = 32768;
                break;
            }

            default: {
                break;
            }
        }
        return mask;
    }

    @Override
    public final void keyPressed(int keyCode) {
       // 1 marks a press and 0 a release; both are queued on keys rather than applied here.
       keys.enqueue(keyCodeToMask(keyCode), 1);
    }

    @Override
    public final void keyReleased(int keyCode) {
        keys.enqueue(keyCodeToMask(keyCode), 0);
    }

    public static int randomUpTo(int n) {
        return nextRandom(0, n);
    }

    /**
     * Inclusive at both ends in either argument order: randomRange(7, 3) draws randomUpTo(4) + 3,
     * which is a value from 3 to 7.
     */
    public static int randomRange(int first, int second) {
        int result;
        if (first <= second) {
            result = randomUpTo(second - first) + first;
        } else {
            result = randomUpTo(first - second) + second;
        }
        return result;
    }

    @Override
    public final synchronized void showNotify() {
        try {
            Thread.sleep(10L);
            // Clears key state so that nothing pressed before the visibility change carries over.
            if (keys != null) {
                KeyState.reset();
            }
            repaintPending = true;
            // In events state 2, only the key reset and the repaint flag apply; sound, the
            // soft-key bar and super.showNotify are skipped.
            if (events.state == 2) {
                return;
            }
            if (SoundPlayer.getInstance() != null) {
                SoundPlayer.getInstance().onResume();
            }
            super.showNotify();

            // hasPlayer is checked first because isPlayerType reads the top of softKeyBar without
            // a null check.
            if (hasPlayer()
                && (isPlayerType(56) || isPlayerType(5))) {
                ((Widget) gameFlow.softKeyBar.peek()).active = true;
            }

            SceneView.useBackgroundImage = false;
            visible = true;
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public final synchronized void hideNotify() {
        try {
            Thread.sleep(10L);
            if (keys != null) {
                KeyState.reset();
            }
            repaintPending = true;
            // As in showNotify, state 2 returns here, which also skips super.hideNotify at the
            // end.
            if (events.state == 2) {
                return;
            }
            // If the top soft-key entry is of type 56, 4, 5 or 86, its own canDo(3) handles the
            // change. Otherwise, when gameFlow holds a screen whose state id is not -1, a type-11
            // screen is shown and events switch to the alternate controller, unless the top entry
            // is already of type 11, 17 or 79.
            if (hasPlayer()
                && (isPlayerType(56) || isPlayerType(4) || isPlayerType(5) || isPlayerType(86))) {
                gameFlow.softKeyBar.peek().canDo(3);

            } else if (!gameFlow.isStackEmpty()
                && gameFlow.peekTop().getStateId() != -1) {
                if (hasPlayer()) {
                    if (!isPlayerType(11)) {
                        if (gameFlow.softKeyBar.peek()
                            == null) {

                            gameFlow.show(ScreenFactory.createScreen(gameFlow.softKeyBar, 11), true);
                            events.useAltController();
                            
                        } else if (gameFlow.softKeyBar.peek().typeCode != 11
                            && gameFlow.softKeyBar.peek().typeCode != 17
                            && gameFlow.softKeyBar.peek().typeCode != 79) {

                               gameFlow.show(ScreenFactory.createScreen(gameFlow.softKeyBar, 11), true);
                               events.useAltController();
                        }
                    }
                } else {

                        gameFlow.show(ScreenFactory.createScreen(gameFlow.softKeyBar, 11), true);
                        events.useAltController();
                }
            }
            
            // Sound pauses after any screen change above; exceptions are swallowed, so
            // super.hideNotify below still runs.
            if (SoundPlayer.getInstance() != null) {
                SoundPlayer.getInstance().onPause();
            }
        } catch (Exception e) {
        }
        super.hideNotify();
    }

    private static void disposeLoader() {
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
    }

    private static void disposeAssets() {
        if (assets != null) {
            assets.clearNodes();
            assets.clearBuffers();
            assets.release();
            assets = null;
        }
    }

    /**
     * Rebuilds the scene objects and keeps any existing assets and bank. With withBank set, a
     * missing bank is created; without it, the collision cache is replaced instead.
     */
    public static void reloadGame(boolean withBank) {

        scene = null;
        if (assets == null) {
            assets = new Assets();
        }

        if (withBank) {
            if (bank == null) {
                bank = new SceneRenderer();
            }
        }

        scene = new FrameManager();
        disposeLoader();
        loader = new SceneView();
        loader.destroy();

        if (!withBank) {
            cache = null;
            cache = new CollisionSolver();
        }
    }

     /**
      * Drops scene subsystems and image caches. pools must be set. slots is replaced by a fresh
      * SlotPair, so its current and other indices go back to 0 and 1.
      */
     public static void freeCaches() {
         
        events.releaseStates();
        if (scene != null) {
            scene.releaseBuffers();
        }

        disposeLoader();
        cache = null;
        disposeAssets();
        bank = null;
        System.out.println("Freeing Image Cache");
        ResourceArchive.clearImages();
        pools.release();
        pools.reset();
        bank = null;
        slots = null;
        slots = new SlotPair();
        scene = null;
    }

    /**
     * Nulls image entries 465 to 474 and 478 to 489; entries 475 to 477 are kept.
     */
    public static void clearImageSlots() {
        ResourceArchive.images[465] = null;
        ResourceArchive.images[466] = null;
        ResourceArchive.images[467] = null;
        ResourceArchive.images[468] = null;
        ResourceArchive.images[469] = null;
        ResourceArchive.images[470] = null;
        ResourceArchive.images[471] = null;
        ResourceArchive.images[472] = null;
        ResourceArchive.images[473] = null;
        ResourceArchive.images[474] = null;
        ResourceArchive.images[478] = null;
        ResourceArchive.images[479] = null;
        ResourceArchive.images[480] = null;
        ResourceArchive.images[481] = null;
        ResourceArchive.images[482] = null;
        ResourceArchive.images[483] = null;
        ResourceArchive.images[484] = null;
        ResourceArchive.images[485] = null;
        ResourceArchive.images[486] = null;
        ResourceArchive.images[487] = null;
        ResourceArchive.images[488] = null;
        ResourceArchive.images[489] = null;
    }

    /**
     * Goes beyond clearImageSlots: it also drops the soft-key back icon and entries 445, 399 and
     * 400, where 399 and 400 are the minus and plus images that ValuePickerScreen loads. System.gc
     * then runs so the freed images can be reclaimed.
     */
    public static void clearSlots() {
        
        Display2 softKeys;
        if ((softKeys = gameFlow.softKeyBar) != null) {
            softKeys.clearBackIcon();
        }
        ResourceArchive.images[445] = null;
        ResourceArchive.images[399] = null;
        ResourceArchive.images[400] = null;

        clearImageSlots();
        System.gc();
    }

    /**
     * True only when gameFlow, its softKeyBar and the bar's top entry all exist; callers check it
     * before isPlayerType.
     */
    private static boolean hasPlayer() {
        if ((gameFlow != null)
            && (gameFlow.softKeyBar != null)
            && (gameFlow.softKeyBar.peek() != null)) {
            return true;
        }
        return false;
    }


    private static boolean isPlayerType(int type) {
        if (gameFlow.softKeyBar.peek().typeCode == type) {
            return true;
        }
        return false;
    }
}
