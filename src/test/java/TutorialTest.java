import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest {

    /**
     * Tutorials (main-menu choice 8, state 38 with argument 8): the chosen lesson runs in the tutorial
     * dispatcher (56) with its scripted messages; a shot that misses ball 3 offers a retry (28),
     * aiming at ball 3 brings the next message, and pocketing it ends the lesson back in the list.
     */
    @Test
    public void aLessonIsRetriedAfterAMissAndEndsWhenBall3IsPocketed() throws Exception {
        Phone.toMainMenu();
        Phone.choose(8);
        assertTrue(Phone.waitState(38, 10000));
        assertEquals(8, Phone.getInt("m_nStateMachineArgument"));
        Phone.choose(0);
        assertTrue(Phone.waitState(40, 30000)); // the lesson's first message
        assertEquals(4, Phone.getInt("m_nGameMode"));
        assertEquals(0, Phone.getInt("m_nCurrentTutorial"));
        assertFalse((Boolean) Phone.get("m_bForceTutorial"));
        assertTrue(Phone.playUntil(9, 30000));
        Phone.shoot(4000); // straight up the table, past ball 3
        assertTrue(Phone.playUntil(28, 30000));
        assertEquals(6684697, Phone.getInt("m_nCurrentDecision"));
        assertEquals(2, Phone.getInt("m_gameResult"));
        Phone.confirm(); // tries again
        assertTrue(Phone.playUntil(9, 30000));
        assertEquals(0, Phone.getInt("m_nTutorialMessageStep"));
        Phone.key('1'); // aims at ball 3, which brings the next scripted message
        assertTrue(Phone.waitState(40, 5000));
        assertEquals(1, Phone.getInt("m_nTutorialMessageStep"));
        assertTrue(Phone.playUntil(9, 10000));
        Phone.shoot(12000);
        assertTrue(Phone.playUntil(38, 30000));
        assertEquals(1, Phone.getInt("m_gameResult"));
    }
}
