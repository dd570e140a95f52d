import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {

    /**
     * Another screen comes up for a moment, as a call would, with the MIDlet paused, then the game
     * again and the MIDlet resumed (startApp on a restore).
     */
    static void interrupt() throws Exception {
        Display display = Display.getDisplay((MIDlet) Phone.midletField("Instance_Midlet"));
        MIDletBridge.getMIDletAccess().pauseApp();
        display.setCurrent(new Form("call"));
        Thread.sleep(300);
        display.setCurrent((Displayable) Phone.canvas());
        Thread.sleep(100);
        MIDletBridge.getMIDletAccess().startApp();
    }

    /**
     * The left soft key pauses the frame in the menu (26), whose options (27) and help (29) come back
     * to it and the right soft key resumes. An interruption pauses the frame in that menu and resume
     * returns to the aim; during the break (20) it shows the resume screen (75), and the break plays on.
     */
    @Test
    public void pauseAndInterruptionsReturnToTheFrame() throws Exception {
        Phone.toMainMenu();
        Phone.toQuickMatch();
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(9, 5000));
        Phone.key(Phone.LSK);
        assertTrue(Phone.waitState(26, 5000));
        Phone.choose(2);
        assertTrue(Phone.waitState(27, 5000));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(26, 5000));
        Phone.choose(3);
        assertTrue(Phone.waitState(29, 5000));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(26, 5000));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(9, 5000));

        interrupt();
        assertTrue(Phone.waitState(26, 5000));
        assertTrue((Boolean) Phone.get("m_bIsGamePaused"));
        Phone.choose(0);
        assertTrue(Phone.waitState(9, 5000));
        assertFalse((Boolean) Phone.get("m_bIsGamePaused"));

        Phone.shoot(16000);
        long end = System.currentTimeMillis() + 10000;
        while (Phone.state() != 20 && System.currentTimeMillis() < end)
            Thread.sleep(5);
        interrupt();
        assertTrue(Phone.waitState(75, 5000));
        Phone.confirm();
        assertTrue(Phone.playUntil(21, 10000));
        assertFalse((Boolean) Phone.get("m_bIsGamePaused"));
    }
}
