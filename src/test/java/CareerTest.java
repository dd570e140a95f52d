import static org.junit.Assert.*;

import org.junit.Test;

public class CareerTest {

    static int[] profile() throws Exception {
        return (int[]) Phone.get("m_pProfile");
    }

    static byte[] record(String store) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Career (main-menu choice 9) on a fresh phone: a new profile (32, 33), the story menu (39) with the
     * biography (30), the game type (36), the forced tutorials played with real shots, the prologue (66),
     * the map (45), the versus (60) and the bet (35); a won match pays the bet and the prize (57, 7, 67),
     * unlocks items (64) and leads to the challenge card (63) with its prize question (28). The profile
     * saved in mp3dsav1 is loaded after a restart (53): the career goes on at its challenge, with the
     * attempts it saved.
     */
    @Test
    public void aNewCareerIsPlayedSavedAndContinued() throws Exception {
        Phone.toMainMenu();
        for (char c : "19731973".toCharArray())
            Phone.key(c); // enables the cheat panel
        Phone.choose(9);
        assertTrue(Phone.waitState(32, 20000));
        assertEquals(2, Phone.getInt("m_nGameMode"));
        assertEquals(1500, profile()[3]);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(39, 20000));
        Phone.choose(1);
        assertTrue(Phone.waitState(30, 10000));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(39, 10000));
        Phone.choose(0);
        assertTrue(Phone.waitState(36, 10000));
        Phone.choose(2); // nine-ball
        assertTrue(Phone.playUntil(9, 30000));
        assertEquals(56, ((int[]) Phone.get("SM_Game_state"))[0]);
        assertEquals(2, profile()[0]); // in progress
        assertEquals(2, profile()[2]);
        assertTrue((Boolean) Phone.get("m_bForceTutorial"));

        for (int tutorial = 0; tutorial < 2; tutorial++) {
            assertEquals(tutorial, Phone.getInt("m_nCurrentTutorial"));
            Phone.key('1'); // aim at the first ball of the lesson
            assertTrue(Phone.playUntil(9, 10000));
            Phone.shoot(12000);
            assertTrue(Phone.playUntil(tutorial == 0 ? 9 : 66, 30000));
        }
        assertFalse((Boolean) Phone.get("m_bForceTutorial"));
        assertEquals(0, record("mp3dsav6")[0] & 2);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(45, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(60, 30000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(35, 20000));
        int bet = Phone.getInt("m_nBetAmount");
        Phone.key(Phone.UP);
        assertTrue(Phone.getInt("m_nBetAmount") > bet);
        bet = Phone.getInt("m_nBetAmount");
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.getInt("m_nRules"));

        long end = System.currentTimeMillis() + 90000;
        while (Phone.state() != 9 && System.currentTimeMillis() < end) {
            if (Phone.state() == 8)
                Phone.key(Phone.FIRE); // places the cue ball for the break
            else if (Phone.state() == 16)
                Phone.shoot(10000); // the player's lag shot, when the computer's lag left one to play
            Phone.playUntil(9, 1000);
        }
        Phone.key('*');
        Phone.key('3'); // cheat: the frame is won
        assertTrue(Phone.playUntil(57, 20000));
        assertTrue(Phone.playUntil(7, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(67, 20000));
        assertEquals(1500 + bet + 1000, profile()[3]);
        assertEquals(1, profile()[4]);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(64, 10000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(63, 10000));
        assertTrue(Phone.playUntil(28, 30000));
        assertEquals(6684695, Phone.getInt("m_nCurrentDecision"));
        Phone.confirm(); // takes the challenge
        assertTrue(Phone.playUntil(9, 30000));
        assertEquals(3, Phone.getInt("m_nGameMode"));

        Phone.restart();
        Phone.bootToMainMenu();
        Phone.choose(9);
        assertTrue(Phone.waitState(53, 20000));
        assertEquals(1500 + bet + 1000, profile()[3]);
        Phone.choose(1); // a new profile?
        assertTrue(Phone.waitState(28, 10000));
        assertEquals(6684700, Phone.getInt("m_nCurrentDecision"));
        Phone.confirm(); // no
        assertTrue(Phone.waitState(53, 20000));
        Phone.key(Phone.FIRE); // continue the saved career: its challenge, with both attempts
        assertTrue(Phone.waitState(63, 20000));
        assertEquals(2, Phone.getInt("s_nChallengeAttemptsLeft"));
        assertEquals(1500 + bet + 1000, profile()[3]);
    }
}
