import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class QuickMatchTest {

    static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    /** x and y of every ball, the cue ball first. */
    static int[] balls() throws Exception {
        Object[] b = (Object[]) Phone.get("m_pBalls");
        int[] p = new int[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            p[2 * i] = field(b[i], "x");
            p[2 * i + 1] = field(b[i], "y");
        }
        return p;
    }

    /**
     * Quick match (main-menu choice 0: 2, 60, 4): the player places the cue ball (8), turns the cue
     * round with # (9) and breaks at full power (17 to 21). The cue ball comes back off the bottom
     * cushion into the rack: the first contact kept is ball on ball, not the cushion; the rules (22)
     * call a foul and give the computer the cue ball in hand (43), and it plays its shot (18 to 22).
     */
    @Test
    public void aBreakOffTheCushionIsAFoulAndTheComputerPlaysOn() throws Exception {
        Phone.toMainMenu();
        Phone.toQuickMatch();
        assertEquals(0, Phone.getInt("m_nGameMode"));
        assertArrayEquals(new int[] {-1, 0}, (int[]) Phone.get("m_pPlayerType"));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitState(9, 5000));
        assertArrayEquals(new int[] {0, 16384}, (int[]) Phone.get("m_cueTargetDirection"));
        Phone.key('#');
        assertArrayEquals(new int[] {0, -16384}, (int[]) Phone.get("m_cueTargetDirection"));
        int[] rack = balls();
        Phone.shoot(16000);
        assertTrue(Phone.playUntil(43, 30000));
        assertEquals(1, Phone.getInt("m_nCurrentPlayer"));
        assertTrue((Boolean) Phone.get("m_bCueBallInHand"));
        Object[] first = (Object[]) Phone.get("m_pFirstCollision");
        assertEquals(1, field(first[0], "type"));
        assertEquals(1, field(first[1], "type"));
        assertFalse(Arrays.equals(Arrays.copyOfRange(rack, 2, 32), Arrays.copyOfRange(balls(), 2, 32)));

        assertTrue(Phone.playUntil(18, 30000));
        rack = balls();
        long end = System.currentTimeMillis() + 30000;
        while (Phone.getInt("m_nCurrentPlayer") != 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(0, Phone.getInt("m_nCurrentPlayer"));
        assertFalse(Arrays.equals(rack, balls()));
    }
}
