import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ResultsTest {

    static int[] profile() throws Exception {
        return (int[]) Phone.get("m_pProfile");
    }

    /** One step through a career: message boxes are tapped, tutorials shot, frames ended with a cheat key. */
    static void step(char cheat) throws Exception {
        int s = Phone.state();
        if (s == 40) {
            Phone.tap(120, 150);
        } else if (s == 9 && ((int[]) Phone.get("SM_Game_state"))[0] == 56) {
            Phone.key('1');
            Phone.playUntil(9, 10000);
            Phone.shoot(12000);
        } else if (s == 9) {
            Phone.key('*');
            Phone.key(cheat);
        } else if (s == 28) {
            Phone.confirm();
        } else if (s != 6 && s != 57) {
            Phone.key(Phone.FIRE);
        }
        Thread.sleep(300);
    }

    /**
     * A career lost once and then won to its end: a lost frame goes to the defeat (61), which takes the
     * bet and offers a retry (28); won frames go to the victory (7); the last one to the
     * congratulations (46) and a new high score (68), kept in mp3dsav4.
     */
    @Test
    public void defeatVictoriesAndANewHighScore() throws Exception {
        Phone.toMainMenu();
        for (char c : "19731973".toCharArray())
            Phone.key(c); // enables the cheat panel
        Phone.choose(9);
        assertTrue(Phone.waitState(32, 20000));
        long end = System.currentTimeMillis() + 60000;
        while (Phone.state() != 61 && System.currentTimeMillis() < end)
            step('4'); // cheat: the frame is lost
        assertEquals(61, Phone.state());
        int bet = Phone.getInt("m_nBetAmount");
        assertTrue(bet > 0);
        assertTrue(Phone.playUntil(28, 20000));
        assertEquals(6684697, Phone.getInt("m_nCurrentDecision"));
        assertEquals(1500 - bet, profile()[3]);

        Set<Integer> seen = new HashSet<Integer>();
        end = System.currentTimeMillis() + 240000;
        while (Phone.state() != 68 && System.currentTimeMillis() < end) {
            seen.add(Phone.state());
            step('3'); // cheat: the frame is won
        }
        assertEquals(68, Phone.state());
        assertTrue(seen.toString(), seen.contains(7) && seen.contains(46));
        assertEquals(4, profile()[0]); // completed
        assertEquals(0, Phone.getInt("s_iNewHighScore"));
        byte[] scores = CareerTest.record("mp3dsav4");
        assertEquals(profile()[3], (scores[0] & 255) | (scores[1] & 255) << 8 | (scores[2] & 255) << 16 | (scores[3] & 255) << 24);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(37, 20000));
    }
}
