import static org.junit.Assert.*;

import org.junit.Test;


public class OptionsTest {

    /** Options (27): sound and the aiming line toggle, are saved on leaving and read back at the next start; reset asks first. */
    @Test
    public void aimingLineIsSavedAndResetAsksFirst() throws Exception {
        Phone.toMainMenu();
        Phone.choose(4);
        assertTrue(Phone.waitState(27, 10000));
        assertTrue((Boolean) Phone.get("m_bAimingLinesOn"));
        Phone.key(Phone.DOWN);
        Phone.confirm();
        assertFalse((Boolean) Phone.get("m_bAimingLinesOn"));
        boolean sound = (Boolean) Phone.get("bSoundOn");
        Phone.key(Phone.UP);
        Phone.key(Phone.RIGHT);
        assertEquals(!sound, Phone.get("bSoundOn"));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(37, 10000));

        Phone.restart();
        assertTrue(Phone.waitState(1, 30000));
        assertFalse((Boolean) Phone.get("m_bAimingLinesOn"));
        Phone.bootToMainMenu();
        Phone.choose(4);
        assertTrue(Phone.waitState(27, 10000));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.confirm();
        assertTrue(Phone.waitState(28, 10000));
        assertEquals(6684706, Phone.getInt("m_nCurrentDecision"));
        // "no" (the default) goes back to the options and resets nothing
        Phone.confirm();
        assertTrue(Phone.waitState(27, 10000));
        assertFalse(Phone.stores().contains("mp3dsav1"));
    }
}
