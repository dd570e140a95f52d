import static org.junit.Assert.*;

import org.junit.Test;

public class ChallengeTest {

    /**
     * Challenges (main-menu choice 3, state 38 with argument 3): challenge 0 of the list runs in the
     * challenge dispatcher (5); a missed shot costs an attempt and offers a retry (28), and pocketing
     * balls 2 and 3 in one shot wins (7) and leads on to the next challenge.
     */
    @Test
    public void aChallengeIsRetriedAfterAMissThenWon() throws Exception {
        Phone.toMainMenu();
        Phone.choose(3);
        assertTrue(Phone.waitState(38, 10000));
        assertEquals(3, Phone.getInt("m_nStateMachineArgument"));
        Phone.choose(0);
        assertTrue(Phone.playUntil(9, 30000));
        assertEquals(5, ((int[]) Phone.get("SM_Game_state"))[0]);
        assertEquals(3, Phone.getInt("m_nGameMode"));
        assertEquals(0, Phone.getInt("m_nCurrentChallenge"));
        assertEquals(2, Phone.getInt("s_nChallengeAttemptsLeft"));
        Phone.shoot(4000); // straight up the table, away from the balls
        assertTrue(Phone.playUntil(28, 30000));
        assertEquals(6684697, Phone.getInt("m_nCurrentDecision"));
        assertEquals(1, Phone.getInt("s_nChallengeAttemptsLeft"));
        Phone.confirm(); // tries again

        assertTrue(Phone.playUntil(9, 30000));
        Phone.key('1'); // aims at ball 2, which cuts ball 3 into the side pocket
        Phone.shoot(12000);
        assertTrue(Phone.playUntil(7, 30000));
        assertEquals(1, Phone.getInt("m_gameResult"));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.playUntil(9, 30000));
        assertEquals(1, Phone.getInt("m_nCurrentChallenge"));
        assertEquals(2, Phone.getInt("s_nChallengeAttemptsLeft"));
    }
}
