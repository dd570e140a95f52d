import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {

    /** More games (choice 2, state 102) runs the portal, which a tap closes; the first-time flag is saved in mp3dsav8. */
    @Test
    public void portalOpensClosesAndIsRememberedAsSeen() throws Exception {
        Phone.toMainMenu();
        assertTrue((Boolean) Phone.get("ig_ads_first_time"));
        Phone.choose(2);
        assertTrue(Phone.waitState(102, 10000));
        assertTrue(Phone.stores().contains("mp3dsav8"));
        Phone.tap(120, 150);
        assertTrue(Phone.waitState(37, 10000));

        Phone.restart();
        assertTrue(Phone.waitState(1, 30000));
        assertFalse((Boolean) Phone.get("ig_ads_first_time"));
    }
}
