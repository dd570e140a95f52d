/*
 * Runs a full-screen canvas that hands the display, key input and painting to IGP, then switches
 * back to a menu supplied by the caller. start stores the MIDlet and the return target,
 * initialises IGP and builds the canvas, whose init makes it current and starts a thread that runs
 * run. Each loop pass calls tick, which turns the last mapped key into an action for IGP.update,
 * and then repaints through IGP.paint. The loop ends when key code 26 clears runState or when IGP
 * sets pendingUrl, which is opened with platformRequest. shutdown then releases IGP and makes
 * returnMenu current.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class DeviceSupport extends Canvas implements Runnable
{
    public static String loadingText = "Loading...";
    /**
     * Tick phase: 0 before the first tick, 2 once IGP gets updates and paints; tick and paint
     * handle no other value.
     */
    public static int state = 0;
    public static int counter = 0;
    public static Graphics graphics;
    public static DeviceSupport instance;
    public static MIDlet midlet;
    public static Runnable returnMenu;
    /**
     * 1 while the loop runs and 0 once it has stopped; run, tick and isStopped all test it.
     */
    public static int runState = 0;
    /**
     * Written by keyPressed and read then reset to 0 by tick, so only the last press before a tick
     * counts.
     */
    public static int currentKey = 0;
    public static boolean platformRequested = false;
    public static boolean showRequested = false;
    public static int loadingValue = 0;
    public static Thread thread;
    public static boolean quit;
    public static boolean engineInitialized = false;
    /**
     * When false, no thread is started and tick paints into the last Graphics that paint received.
     */
    public static boolean useThread = true;

    public static boolean isStopped()
    {
        // Clearing showRequested here makes later show() calls leave the display alone once the
        // loop has stopped.
        if (runState == 0)
        {
            showRequested = false;
            return true;
        }
        return false;
    }

    public static boolean isPlatformRequested()
    {
        return platformRequested;
    }

    /**
     * Whether this device runs the portal: GloftMD3D does not restart its canvas on a restore
     * where it is.
     */
    public static boolean isSupported()
    {
        return IGP.IsAvailable();
    }

    public static boolean initEngine(MIDlet app)
    {
        // The flag keeps repeated calls from initialising IGP again; each call still reports the
        // current IGP.ready.
        if (!engineInitialized)
        {
            IGP.init(app);
            engineInitialized = true;
        }
        return IGP.ready;
    }

    public static void start(MIDlet app, Runnable retMenu)
    {
        midlet = app;
        returnMenu = retMenu;

        IGP.init(midlet);
        // IGP is initialised before the constructor starts the thread that calls IGP.update.
        instance = new DeviceSupport();
    }

    public DeviceSupport()
    {
        init(true);
    }

    private void init(boolean useThread)
    {
        setFullScreenMode(true);
        DeviceSupport.useThread = useThread;
        // runState and quit are set before the thread starts, so run's loop condition holds on
        // entry.
        runState = 1;
        quit = false;
        instance = this;
        // show only switches the display while showRequested is true, so the flag is set first.
        showRequested = true;
        show();
        if (useThread)
        {
            thread = new Thread(this);
            thread.start();
        }
        IGP.setStatus(loadingText, loadingValue);
    }

    public static boolean show()
    {
        if (instance == null)
        {
            return false;
        }
        if (showRequested)
        {
            Display.getDisplay(midlet).setCurrent(instance);
            return true;
        }
        return false;
    }

    public static void sleep(int milli)
    {
        try
        {
            // Interruption and any other exception are ignored, so the pause can end early without
            // notice.
            Thread.sleep(milli);
        } catch (Exception e)
        {
        }
    }

    public void run()
    {
        try
        {
            System.gc();
            while (runState != 0 && !quit)
            {
                tick();
                // Key 26 can stop the loop inside tick; breaking here skips repainting a screen
                // that is about to be released.
                if (runState == 0)
                {
                    break;
                }
                instance.repaint();
                instance.serviceRepaints();
                if (IGP.pendingUrl != null)
                {
                    try
                    {
                        String url = IGP.pendingUrl;
                        // pendingUrl is cleared before the request so the URL is opened once;
                        // whether or not platformRequest throws, the loop stops and
                        // isPlatformRequested then reports true.
                        IGP.pendingUrl = null;
                        midlet.platformRequest(url);
                        sleep(200);
                    } catch (Exception ex)
                    {
                    }
                    platformRequested = true;
                    runState = 0;
                    quit = true;
                }
                if (quit)
                {
                    break;
                }
            }
            // Both exit paths reach shutdown; an exception it throws is swallowed by the outer
            // catch.
            shutdown();
            System.gc();
        } catch (Exception ex)
        {
        }
    }

    public static void shutdown()
    {
        IGP.setStatus(loadingText, loadingValue);
        IGP.release(true);
        instance = null;

        currentKey = 0;
        thread = null;
        showRequested = false;
        System.gc();
        // The cast requires the Runnable passed to start to also be a Canvas.
        Display.getDisplay(midlet).setCurrent((Canvas) returnMenu);
    }

    public static void tick()
    {
        int action;
        if (runState == 0)
        {
            return;
        }
        switch (state)
        {
            case 0:
                // No break here, so the first tick moves to state 2 and handles input in the same
                // call.
                state = 2;
            case 2:
                action = 0;
                // Keys only act while IGP.inputActive is nonzero. Key 26 ends the loop.
                if (IGP.inputActive != 0)
                {
                    switch (currentKey)
                    {
                        case 26:
                            // action stays 0, so IGP.update still runs once with no action before
                            // the loop ends.
                            runState = 0;
                            break;

                        case 32:
                            action = 32;
                            break;

                        case 21:
                            action = 21;
                            break;

                        case 23:
                            action = 23;
                            break;

                        case 24:
                            action = 24;
                            break;

                        case 25:
                            action = 25;
                            break;

                        default:
                            if (currentKey == 11)
                            {
                                action = 11;
                            }
                            else if (currentKey >= 1 && currentKey <= 10)
                            {
                                // This equals currentKey, so KEY_NUM0 to KEY_NUM9, mapped to 1 to
                                // 10, pass through unchanged.
                                action = (currentKey - 1) + 1;
                            }
                            break;
                    }
                }
                IGP.update(action);
                break;
        }
        // Cleared even when inputActive is 0, so presses made while input is off are dropped.
        currentKey = 0;
        if (!useThread)
        {
            instance.paint(graphics);
        }
    }

    @Override
    // javax.microedition.lcdui.Canvas
    public void paint(Graphics screen)
    {
        graphics = screen;
        switch (state)
        {
            case 2:
                // While state is 0, before the first tick, nothing is drawn.
                IGP.paint(graphics);
                return;
            default:
                return;
        }
    }

    // javax.microedition.lcdui.Canvas
    public void keyPressed(int keyCode)
    {
        // A new press overwrites any press that tick has not consumed yet.
        currentKey = mapKey(keyCode);
    }

    // javax.microedition.lcdui.Canvas
    public void keyReleased(int keyCode)
    {
        // The press stays stored until the next tick consumes and clears it.
    }

    // Maps raw device key codes to the game's key actions
    private static int mapKey(int code)
    {
        // KEY_STAR and KEY_POUND both give 11, -5 and -21 both give 25, and unlisted codes give 0,
        // which tick turns into no action.
        switch (code)
        {
            case Canvas.KEY_NUM0:
                return 1;
            case Canvas.KEY_NUM1:
                return 2;
            case Canvas.KEY_NUM2:
                return 3;
            case Canvas.KEY_NUM3:
                return 4;
            case Canvas.KEY_NUM4:
                return 5;
            case Canvas.KEY_NUM5:
                return 6;
            case Canvas.KEY_NUM6:
                return 7;
            case Canvas.KEY_NUM7:
                return 8;
            case Canvas.KEY_NUM8:
                return 9;
            case Canvas.KEY_NUM9:
                return 10;
            case Canvas.KEY_STAR:
            case Canvas.KEY_POUND:
                return 11;
            case -1:
                return 21;
            case -3:
                return 23;
            case -4:
                return 24;
            case -5:
                return 25;
            case -2:
                return 32;
            case -21:
                return 25;
            case -22:
                return 26;
            default:
                return 0;
        }
    }
}
