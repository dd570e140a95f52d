import static org.junit.Assert.*;

import org.junit.Test;

public class SingleGameTest {

    static int base() throws Exception {
        return ((int[]) Phone.get("SM_Game_state"))[0];
    }

    /**
     * Single game (main-menu choice 1, state 38 with argument 1): against a second player both pick a
     * character (32, 33), then the room (31) and the game type (36); after the versus (60) each plays
     * a lag shot (3) and the frame starts (4). Against the computer the opponent is picked the same
     * way and the computer plays its own shots.
     */
    @Test
    public void twoPlayersThenTheComputer() throws Exception {
        Phone.toMainMenu();
        Phone.choose(1);
        assertTrue(Phone.waitState(38, 10000));
        assertEquals(1, Phone.getInt("m_nStateMachineArgument"));
        Phone.choose(1); // against a second player
        assertTrue(Phone.waitState(32, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(33, 5000));
        assertTrue(Phone.waitState(32, 5000));
        assertEquals(1, Phone.getInt("m_nCurrentPlayer"));
        Phone.key(Phone.FIRE); // the second player skips the first one's character
        assertTrue(Phone.waitState(31, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(36, 10000));
        Phone.choose(0); // eight-ball
        assertTrue(Phone.waitState(60, 30000));
        assertEquals(5, Phone.getInt("m_nGameMode"));
        assertArrayEquals(new int[] {0, 1}, (int[]) Phone.get("m_iCharacter_Player"));
        assertArrayEquals(new int[] {-1, -1}, (int[]) Phone.get("m_pPlayerType"));
        Phone.key(Phone.FIRE);
        for (int player = 0; player < 2; player++) {
            assertTrue(Phone.playUntil(16, 20000)); // a lag shot
            assertEquals(player, Phone.getInt("m_nCurrentPlayer"));
            Phone.shoot(10000 + 3000 * player); // both well inside the two-cushion lag
        }
        long end = System.currentTimeMillis() + 30000;
        while (base() != 4 && System.currentTimeMillis() < end)
            Phone.playUntil(4, 500);
        assertEquals(4, base());
        assertEquals(0, Phone.getInt("s_nTypeRules"));

        Phone.restart();
        Phone.bootToMainMenu();
        Phone.choose(1);
        assertTrue(Phone.waitState(38, 10000));
        Phone.choose(0); // against the computer
        assertTrue(Phone.waitState(32, 20000));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(33, 5000));
        assertTrue(Phone.waitState(32, 5000)); // the computer's character
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(31, 20000));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(36, 10000));
        Phone.choose(2); // nine-ball
        assertTrue(Phone.waitState(60, 30000));
        assertEquals(1, Phone.getInt("m_nGameMode"));
        assertArrayEquals(new int[] {1, 0}, (int[]) Phone.get("m_iCharacter_Player"));
        assertArrayEquals(new int[] {-1, 0}, (int[]) Phone.get("m_pPlayerType"));
        assertEquals(2, Phone.getInt("s_nTypeRules"));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.playUntil(44, 30000)); // the computer sets its shot
        assertEquals(1, Phone.getInt("m_nCurrentPlayer"));
        assertTrue(Phone.playUntil(21, 30000)); // and plays it
    }
}
