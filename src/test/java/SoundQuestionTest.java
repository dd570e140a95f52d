import static org.junit.Assert.*;

import org.junit.Test;

public class SoundQuestionTest {

    /** A direction key moves between the two answers; FIRE sets sound and music, and the question comes back at the next start. */
    @Test
    public void theAnswerSetsSoundAndMusic() throws Exception {
        Phone.start();
        assertTrue(Phone.waitState(1, 30000));
        assertEquals(1, Phone.getInt("m_iCurrentMenuItemIndex"));
        Phone.key(Phone.DOWN);
        assertEquals(0, Phone.getInt("m_iCurrentMenuItemIndex"));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(74, 10000));
        assertTrue((Boolean) Phone.get("bSoundOn"));
        assertTrue((Boolean) Phone.get("bMusicOn"));

        Phone.restart();
        assertTrue(Phone.waitState(1, 30000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(74, 10000));
        assertFalse((Boolean) Phone.get("bSoundOn"));
        assertFalse((Boolean) Phone.get("bMusicOn"));
    }
}
