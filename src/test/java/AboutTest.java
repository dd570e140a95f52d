import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest {

    /** About (66, type 2): the scrolling text is filled with MIDlet-Name and MIDlet-Version; back returns. */
    @Test
    public void aboutNamesTheMidletAndItsVersion() throws Exception {
        Phone.toMainMenu();
        Phone.choose(6);
        assertTrue(Phone.waitState(66, 10000));
        String text = (String) Phone.get("s_pScrollingText_InitialString");
        assertTrue(text, text.contains("Pool") && text.contains("1.0.0") && !text.contains("%s"));
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(37, 10000));
    }
}
