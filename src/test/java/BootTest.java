import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {

    /** Splash (0) and loading (2) lead to the sound question (1), the title (74) and the main menu (37). */
    @Test
    public void bootsThroughSplashAndLoadingToTheMainMenu() throws Exception {
        Phone.toMainMenu();
        // the boot load read every archive: the fonts, menu sprites and the table scene's lists
        assertNotNull(Phone.get("m_pSMenuButtonSprite"));
        assertNotNull(Phone.get("m_pSIndicatorSprite"));
        assertFalse("paint must not be stuck", (Boolean) Phone.get("m_bPainting") && stuck());
    }

    static boolean stuck() throws Exception {
        long t = (Long) Phone.get("m_lTimeCurrent");
        Thread.sleep(300);
        return t == (Long) Phone.get("m_lTimeCurrent");
    }
}
