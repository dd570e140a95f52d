import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest {

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    static int intLE(byte[] b, int i) {
        return (b[i] & 255) | (b[i + 1] & 255) << 8 | (b[i + 2] & 255) << 16 | (b[i + 3] & 255) << 24;
    }

    /** Leaving the options writes record 1 of mp3dsav6 (flags, then little-endian ints); a progress reset writes the empty profile to mp3dsav1. */
    @Test
    public void optionsAndProfileRecordsHoldTheirLayouts() throws Exception {
        Phone.toMainMenu();
        Phone.choose(4);
        assertTrue(Phone.waitState(27, 10000));
        Phone.key(Phone.DOWN);
        Phone.confirm();
        Phone.key(Phone.RSK);
        assertTrue(Phone.waitState(37, 10000));
        byte[] options = record("mp3dsav6");
        assertEquals(29, options.length);
        assertEquals(2, options[0]); // aiming line off, forced tutorial on
        assertEquals(3, intLE(options, 9)); // unlocked characters
        assertEquals(255, intLE(options, 13)); // unlocked challenges

        Phone.choose(4);
        assertTrue(Phone.waitState(27, 10000));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.confirm();
        assertTrue(Phone.waitState(28, 10000));
        Phone.key(Phone.DOWN);
        Phone.confirm();
        assertTrue(Phone.waitState(27, 10000));
        byte[] profile = record("mp3dsav1");
        assertEquals(33, profile.length);
        assertEquals(0, intLE(profile, 0)); // empty profile
        assertEquals(0, profile[32]); // no name
    }
}
