import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftMD3D extends MIDlet {
  public static GloftMD3D instance;
  
  public static GameCanvas game;
  
  public static Display display;
  
  public static volatile boolean paused = true;
  
  public static volatile boolean running;
  
  public static volatile boolean restoring = false;
  
  public GloftMD3D() {
    instance = this;
    game = new GameCanvas();
    display = Display.getDisplay((MIDlet)this);
  }
  
  public void startApp() {
    if (game != null) {
      // Game resume is skipped only while restoring on a supported device; otherwise every start
      // resumes the canvas.
      if (!restoring || !DeviceSupport.isSupported())
        game.resume(); 
    } 
  }
  
  public void pauseApp() {
    // Paused is set after notifying the platform, so the flag stays true until a later resume
    // clears it.
    notifyPaused();
    paused = true;
  }
  
  public void destroyApp(boolean unconditional) {
    if (Display.getDisplay((MIDlet)this) != null)
      Display.getDisplay((MIDlet)this).setCurrent(null); 
    notifyDestroyed();
  }
}
