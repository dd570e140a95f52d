/*
 * Full-screen canvas that owns the main loop and holds the program's shared managers as static
 * fields. The constructor builds the core systems, shows the canvas and starts run. Each run pass
 * repaints, waits out the rest of a 55 ms frame and queues itself again with callSerially. paint
 * times the gap between frames and delegates drawing to the screen manager. Key events become bit
 * flags for KeyHandler. Hide/show notifications pause or resume audio and games, and the static
 * helpers load or free shared assets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
    implements Runnable
{
    /**
     * Once false, the next loop pass destroys the application.
     */
    private static boolean running = true;
    public long loopStart;
    public static GloftMD3D midlet;
    public static Profile profile;
    public static Graphics currentGraphics;
    public static ScreenManager screenManager;
    public static StateManager stateManager;
    public static ImageCache imageCache;
    public static TextManager textManager;
    public static SceneCache sceneCache;
    public static ScreenFactory screenFactory;
    public static SceneLoader sceneLoader;
    public static Viewport viewport;
    public static KeyHandler keyHandler;
    public static MusicPlayer musicPlayer;
    public static ResourceLoader resourceLoader;
    public static ResourceStore resourceStore;
    public static BitmapStore bitmapStore;
    public static FontManager fontManager;
    public static boolean needsRefresh = true;
    public static GameData gameData;
    public static boolean secretUnlocked = false;
    public static String pendingText = "";
    public static long frameStart = 1L;
    public static long previousFrameTime = 0L;
    public static int frameDelta = 0;
    public static int frameCount = 0;
    public static boolean repaintPending = true;

    /**
     * Full-screen mode is set before the size is read, so the viewport gets the full display size.
     * Systems are created before setCurrent, so the first paint finds the screen manager ready.
     */
    public GameCanvas(GloftMD3D midlet1)
    {
        super.setFullScreenMode(true);
        midlet = midlet1;
        initSystems();
        Display.getDisplay(midlet).setCurrent(this);
        int i = super.getWidth();
        int j = super.getHeight();
        viewport = new Viewport(i, j);
        (new Thread(this)).start();
    }

    private static void initSystems()
    {
        gameData = new GameData();
        GameData.init();
        textManager = new TextManager();
        fontManager = new FontManager();
        fontManager.load();
        stateManager = new StateManager();
        screenManager = new ScreenManager();
        keyHandler = new KeyHandler();
        screenManager.getFont();
    }

    public final void run()
    {
        try
        {
            loopStart = System.currentTimeMillis();
            Thread.yield();
            super.repaint();
            super.serviceRepaints();
            // After a long gap between frames, run a hide/show cycle
            if(frameDelta > 3000 && stateManager.state != 2 && (screenManager.isLoading() || stateManager.state != 3 || screenManager.getGameState().getStage() != 9) && (!profile.active || profile.completed || screenManager.isLoading() || stateManager.state != 3 || screenManager.getGameState().getStage() != 10 || frameDelta > 9000))
            {
                hideNotify();
                showNotify();
            }
            // Busy-yields until 55 ms have passed since the pass began, which caps the loop at
            // about 18 passes per second.
            for(; System.currentTimeMillis() - loopStart < 55L; Thread.yield());
            // The loop continues by re-queuing this same Runnable on the display's event thread,
            // not by looping inside the thread.
            Display.getDisplay(midlet).callSerially(this);
            if(!running)
            {
                midlet.destroyApp(true);
                midlet = null;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void paint(Graphics g)
    {
        currentGraphics = g;
        frameCount++;
        previousFrameTime = frameStart;
        frameStart = System.currentTimeMillis();
        // Milliseconds between the starts of the last two paints; run reads this to detect stalls.
        frameDelta = (int)(frameStart - previousFrameTime);
        screenManager.render();
        repaintPending = false;
    }

    public static int readShort(byte data[], int offset)
    {
        // Little-endian: the byte at offset is the low part. For example, {0x10, 0x02} gives
        // 16 + 512 = 528.
        return (data[offset] & 0xff) + (data[offset + 1] << 8);
    }

    public static int readInt(byte data[], int offset)
    {
        // Big-endian, with every byte masked to 0 to 255. For example, {0, 0, 1, 2} gives 258.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff) << 0;
    }

    // Linear congruential generator returning a value in [i, j]
    private static int nextRandom(int i, int j)
    {
        // Both bounds are inclusive. When j + 1 <= i, i is returned and the seed is not advanced.
        // The seed stays between 0 and 14348906, so the modulo result is never negative. For
        // example, from seed 0 the seed becomes 177148, and nextRandom(0, 9) gives 177148 % 10 =
        // 8.
        int k = j + 1;
        if(k <= i)
            return i;
        randomSeed = (randomSeed * 59050L + 177148L) % 14348907L;
        return (int)randomSeed % (k - i) + i;
    }

    public static int randomUpTo(int i)
    {
        // The result is in [0, i], so i itself can be returned.
        return nextRandom(0, i);
    }

    public static BitmapStore getBitmapStore()
    {
        if(bitmapStore == null)
            bitmapStore = new BitmapStore();
        return bitmapStore;
    }

    public static String getText(int i)
    {
        return GameData.getString(i);
    }

    public static int randomBetween(int i, int j)
    {
        // The bound order does not matter: randomBetween(5, 2) becomes randomUpTo(3) + 2, a value
        // from 2 to 5.
        return i <= j ? randomUpTo(j - i) + i : randomUpTo(i - j) + j;
    }

    private static int keyCodeToGameKey(int i)
    {
        int k = 0;
        int l;
        // Each known key maps to one bit: digits '0' to '9' to bits 0 to 9, '#' to 1024, '*' to
        // 2048, and the negative device codes to higher bits. Any other code gives 0.
        switch(i)
        {
        default:
            l = 0;
            break;

        case -6: // '\uFFFA'
            l = 16384;
            break;

        case -7: // '\uFFF9'
            l = 32768;
            break;

        case -5: // '\uFFFB'
            l = 0x200000;
            break;

        case -4: // '\uFFFC'
            l = 0x80000;
            break;

        case -3: // '\uFFFD'
            l = 0x40000;
            break;

        case -2: // '\uFFFE'
            l = 0x100000;
            break;

        case -1: // '\uFFFF'
            l = 0x20000;
            break;

        case 48: // '0'
            l = 1;
            break;

        case 49: // '1'
            l = 2;
            break;

        case 50: // '2'
            l = 4;
            break;

        case 51: // '3'
            l = 8;
            break;

        case 52: // '4'
            l = 16;
            break;

        case 53: // '5'
            l = 32;
            break;

        case 54: // '6'
            l = 64;
            break;

        case 55: // '7'
            l = 128;
            break;

        case 56: // '8'
            l = 256;
            break;

        case 57: // '9'
            l = 512;
            break;

        case 35: // '#'
            l = 1024;
            break;

        case 42: // '*'
            l = 2048;
            break;
        }
        return l;
    }

    public final void keyPressed(int i)
    {
        // Press stores 1 for the key's bit and release stores 0; unmapped keys pass bit 0.
        keyHandler.setKey(keyCodeToGameKey(i), 1);
    }

    public final void keyReleased(int i)
    {
        keyHandler.setKey(keyCodeToGameKey(i), 0);
    }

    public final synchronized void showNotify()
    {
        try
        {
            // The key state is cleared so a key held when focus was lost does not stay pressed. In
            // state 2, the method returns before audio resumes.
            Thread.sleep(10L);
            if(keyHandler != null)
                KeyHandler.reset();
            repaintPending = true;
            if(stateManager.state == 2)
                return;
            if(Audio.getInstance() != null)
                Audio.getInstance().resume();
            super.showNotify();
            // When scene 56 or 5 is active, the top scene is made visible again after returning.
            if(hasActiveScreen() && (isActiveScreen(56) || isActiveScreen(5)))
                ((Scene)screenManager.currentScreen.getTopScene()).visible = true;
            MusicPlayer.active = false;
            needsRefresh = true;
            System.gc();
        }
        catch(Exception exception) { }
    }

    public final void hideNotify()
    {
        try
        {
            Thread.sleep(10L);
            if(keyHandler != null)
                KeyHandler.reset();
            repaintPending = true;
            if(stateManager.state == 2)
                return;
            // If scene 56, 4, 5 or 86 is active, its scene state is set to 3. Otherwise, outside
            // loading and with stage not -1, scene 11 opens and the game pauses. The scene is not
            // opened again when 11, 17 or 79 is already on top.
            if(hasActiveScreen() && (isActiveScreen(56) || isActiveScreen(4) || isActiveScreen(5) || isActiveScreen(86)))
                screenManager.currentScreen.getActiveScene().setState(3);
            else
            if(!screenManager.isLoading() && screenManager.getGameState().getStage() != -1)
                if(hasActiveScreen())
                {
                    if(!isActiveScreen(11))
                        if(screenManager.currentScreen.getTopScene() == null)
                        {
                            screenManager.openScene(ScreenFactory.create(screenManager.currentScreen, 11), true);
                            stateManager.pauseGame();
                        } else
                        if(screenManager.currentScreen.getTopScene().id != 11 && screenManager.currentScreen.getTopScene().id != 17 && screenManager.currentScreen.getTopScene().id != 79)
                        {
                            screenManager.openScene(ScreenFactory.create(screenManager.currentScreen, 11), true);
                            stateManager.pauseGame();
                        }
                } else
                {
                    screenManager.openScene(ScreenFactory.create(screenManager.currentScreen, 11), true);
                    stateManager.pauseGame();
                }
            if(Audio.getInstance() != null)
                Audio.getInstance().pause();
        }
        catch(Exception exception) { }
        // Placed after the try, so it still runs when the body throws. The early return in state 2
        // skips it.
        super.hideNotify();
    }

    public static void shutdown()
    {
        midlet.destroyApp(true);
        midlet = null;
    }

    private static void disposeMusic()
    {
        if(musicPlayer != null)
        {
            musicPlayer.reset();
            musicPlayer = null;
        }
    }

    private static void disposeSceneCache()
    {
        if(sceneCache != null)
        {
            sceneCache.freeModels();
            sceneCache.freeTextures();
            sceneCache.clear();
            sceneCache = null;
        }
    }

    /**
     * Music is always rebuilt. When flag is true, the image cache is kept and a missing bitmap
     * store is created; when false, the image cache is replaced.
     */
    public static void reloadAssets(boolean flag)
    {
        resourceLoader = null;
        if(sceneCache == null)
            sceneCache = new SceneCache();
        if(flag && bitmapStore == null)
            bitmapStore = new BitmapStore();
        resourceLoader = new ResourceLoader();
        disposeMusic();
        musicPlayer = new MusicPlayer();
        musicPlayer.reset();
        if(!flag)
        {
            imageCache = null;
            imageCache = new ImageCache();
        }
    }

    /**
     * Frees state first, then loaders, music, caches, images and the resource store. The text
     * manager is replaced with a fresh one, so later getText calls through it still find an
     * instance.
     */
    public static void unloadAll()
    {
        stateManager.unload();
        if(resourceLoader != null)
            resourceLoader.release();
        disposeMusic();
        imageCache = null;
        disposeSceneCache();
        bitmapStore = null;
        System.out.println("Freeing Image Cache");
        GameData.freeImages();
        resourceStore.free();
        resourceStore.reset();
        bitmapStore = null;
        textManager = null;
        textManager = new TextManager();
        resourceLoader = null;
    }

    public static void clearImageSlots()
    {
        // Drops two ranges of image slots, 429 to 438 and 442 to 453, so the images can be
        // collected.
        GameData.images[429] = null;
        GameData.images[430] = null;
        GameData.images[431] = null;
        GameData.images[432] = null;
        GameData.images[433] = null;
        GameData.images[434] = null;
        GameData.images[435] = null;
        GameData.images[436] = null;
        GameData.images[437] = null;
        GameData.images[438] = null;
        GameData.images[442] = null;
        GameData.images[443] = null;
        GameData.images[444] = null;
        GameData.images[445] = null;
        GameData.images[446] = null;
        GameData.images[447] = null;
        GameData.images[448] = null;
        GameData.images[449] = null;
        GameData.images[450] = null;
        GameData.images[451] = null;
        GameData.images[452] = null;
        GameData.images[453] = null;
    }

    public static void clearCaches()
    {
        Screen screen;
        // The current screen is disposed before its images are dropped and gc is requested.
        if((screen = screenManager.currentScreen) != null)
            screen.dispose();
        GameData.images[409] = null;
        GameData.images[361] = null;
        GameData.images[362] = null;
        clearImageSlots();
        System.gc();
    }

    private static boolean hasActiveScreen()
    {
        // isActiveScreen dereferences without checks, so every caller must test this first.
        return screenManager != null && screenManager.currentScreen != null && screenManager.currentScreen.getActiveScene() != null;
    }

    private static boolean isActiveScreen(int i)
    {
        return screenManager.currentScreen.getActiveScene().id == i;
    }

    public static void releaseScreen()
    {
        screenManager.release();
    }

    /**
     * Shared by all random helpers and advanced on each draw; starting from 0, the first draw
     * makes it 177148.
     */
    private static long randomSeed;

}
