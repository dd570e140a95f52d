import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {

    /** Help (29): the general page opens the paged text (70, 69); DOWN turns to page 1, UP back to page 0; back returns. */
    @Test
    public void helpShowsThePagedTextAndGoesBack() throws Exception {
        Phone.toMainMenu();
        Phone.choose(5);
        assertTrue(Phone.waitState(29, 10000));
        Phone.confirm();
        assertTrue(Phone.waitState(69, 10000));
        assertTrue(Phone.getInt("s_nNbPages") >= 2);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.getInt("s_nCurrentPage"));
        Phone.key(Phone.UP);
        assertEquals(0, Phone.getInt("s_nCurrentPage"));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(29, 10000));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(37, 10000));
    }
}
