import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    /** Exit (choice 7): "no" keeps the game; "yes" goes through state 41 and destroyApp, and the canvas thread ends. */
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        Phone.choose(7);
        assertTrue(Phone.waitState(28, 10000));
        assertEquals(6684702, Phone.getInt("m_nCurrentDecision"));
        Phone.key(Phone.DOWN);
        Phone.confirm();
        Thread.sleep(1000);
        assertNull(Phone.midletField("Instance_Midlet"));
        assertFalse((Boolean) Phone.get("m_bAlive"));
    }
}
