/*
 * Entry point for the application. The constructor creates the game canvas and looks up the
 * Display. startApp starts the canvas and pauseApp marks the application suspended. destroyApp
 * clears the current screen before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftMD3D extends MIDlet {
  public static GloftMD3D Instance_Midlet;
  
  public static GameCanvasEx Instance_Game;
  
  public static Display display;
  
  public static volatile boolean bSuspended = true;
  
  public static volatile boolean running;
  
  public static volatile boolean bWasSuspended = false;
  
  public GloftMD3D() {
    Instance_Midlet = this;
    Instance_Game = new GameCanvasEx();
    display = Display.getDisplay((MIDlet)this);
  }
  
  public void startApp() {
    if (Instance_Game != null) {
      // The canvas starts unless bWasSuspended is set while DeviceSupport reports support.
      if (!bWasSuspended || !DeviceSupport.isSupported())
        Instance_Game.start(); 
    } 
  }
  
  public void pauseApp() {
    notifyPaused();
    bSuspended = true;
  }
  
  public void destroyApp(boolean unconditional) {
    // the canvas thread ends once the MIDlet is gone
    Instance_Midlet = null;
    if (Display.getDisplay((MIDlet)this) != null)
      Display.getDisplay((MIDlet)this).setCurrent(null); 
    notifyDestroyed();
  }
}
