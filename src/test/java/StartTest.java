import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    /** The MIDlet's constructor and startApp bring the canvas to life through GameCanvasEx.start(). */
    @Test
    public void startAppStartsTheCanvasInTheSplash() throws Exception {
        Phone.start();
        assertNotNull(Phone.midletField("Instance_Midlet"));
        assertNotNull(Phone.canvas());
        assertTrue((Boolean) Phone.get("initialized"));
        assertFalse((Boolean) Phone.midletField("bSuspended"));
        // the enter of state 0 loaded the ball colours
        assertNotNull(Phone.get("m_colorBalls"));
    }
}
