import static org.junit.Assert.*;

import org.junit.Test;

public class YesNoInPlayTest {

    /** Plays on (full-power shots, cue ball placed where it lies, messages tapped away) until state s. */
    static boolean playOnUntil(int s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (Phone.state() != s && System.currentTimeMillis() < end) {
            int top = Phone.state();
            if (top == 40)
                Phone.tap(120, 150);
            else if (top == 8)
                Phone.key(Phone.FIRE);
            else if (top == 9)
                Phone.shoot(16000);
            Thread.sleep(100);
        }
        return Phone.state() == s;
    }

    /**
     * A two-player single game with the eight-ball rules whose groups are chosen after the break
     * (36, item 1): after the first legal break the breaker picks the group (28, 6684715), which sets
     * both players' balls. Leaving to the main menu from the pause menu (28, 6684699) keeps the frame
     * on "no", the default, and ends it on "yes".
     */
    @Test
    public void theGroupIsChosenAfterTheBreakAndLeavingIsConfirmed() throws Exception {
        Phone.toMainMenu();
        Phone.choose(1);
        assertTrue(Phone.waitState(38, 10000));
        Phone.choose(1);
        assertTrue(Phone.waitState(32, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(33, 5000));
        assertTrue(Phone.waitState(32, 5000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(31, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(36, 10000));
        Phone.choose(1);
        assertTrue(Phone.waitState(60, 30000));
        Phone.key(Phone.FIRE);
        assertTrue(playOnUntil(28, 120000));
        assertEquals(1, Phone.getInt("m_nRules"));
        assertEquals(6684715, Phone.getInt("m_nCurrentDecision"));
        int breaker = Phone.getInt("m_nFocusedPlayer");
        Phone.choose(0);
        int[] groups = (int[]) Phone.get("m_pBallFlag");
        assertEquals(0xfe, groups[4 * breaker]);
        assertEquals(0xfe00, groups[4 - 4 * breaker]);

        assertTrue(playOnUntil(9, 30000));
        Phone.key(Phone.LSK);
        assertTrue(Phone.waitState(26, 5000));
        Phone.choose(4);
        assertTrue(Phone.waitState(28, 5000));
        assertEquals(6684699, Phone.getInt("m_nCurrentDecision"));
        assertEquals(1, Phone.getInt("m_iCurrentMenuItemIndex"));
        Phone.confirm();
        assertTrue(Phone.waitState(26, 5000));
        Phone.choose(4);
        assertTrue(Phone.waitState(28, 5000));
        Phone.choose(0);
        assertTrue(Phone.playUntil(37, 30000));
    }
}
