// A byte record for saves and replay snapshots. size is the read/write position; a write
// that does not fit in data returns 0.
public final class RecordBuffer {

    public byte[] data;
    /**
     * The one cursor for both reads and writes; only allocate and clear put it back to 0, and
     * clear also zeroes every byte, so reading back what was just written needs size set to 0
     * first.
     */
    public int size;

    public RecordBuffer() {
    }

    public final void allocate(int capacity) {
        data = new byte[capacity];
        size = 0;
    }

    public final void clear() {
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        size = 0;
    }

    private boolean fits(int n) {
        // Every write checks room before touching data, so a write that does not fit leaves size
        // unchanged: with size 6 in an 8-byte buffer, fits(4) is false and writeInt returns 0.
        return size + n <= data.length;
    }

    public final int writeByte(int v) {
        if (!fits(1)) {
            return 0;
        }
        data[size++] = (byte) v;
        return 1;
    }

    public final int writeBool(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public final int writeInt(int v) {
        if (!fits(4)) {
            return 0;
        }
        // Big-endian, most significant byte first: 0x01020304 is stored as 01 02 03 04.
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[size++] = (byte) (v >> shift);
        }
        return 1;
    }

    public final int writeLong(long v) {
        // The high half goes first, the order readLong expects.
        if (writeInt((int) (v >> 32)) == 0) {
            return 0;
        }
        return writeInt((int) v);
    }

    public final int writeInts(int[] values) {
        // Stops at the first value that does not fit; the values before it stay written.
        for (int i = 0; i < values.length; i++) {
            if (writeInt(values[i]) == 0) {
                return 0;
            }
        }
        return 1;
    }

    // a fixed field of max chars, two bytes each, padded with 0
    public final int writeString(String s, int max) {
        for (int i = 0; i < max; i++) {
            // A null or shorter string is padded with char 0, and each char takes its high byte,
            // then its low byte.
            char c = s != null && i < s.length() ? s.charAt(i) : 0;
            if (writeByte(c >> 8) == 0 || writeByte(c) == 0) {
                return 0;
            }
        }
        return 1;
    }

    public final int readByte() {
        // No bounds check; the byte comes back sign-extended, from -128 to 127.
        return data[size++];
    }

    public final boolean readBool() {
        return readByte() != 0;
    }

    public final int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // The mask keeps a negative byte from sign-extending over the bytes already shifted
            // in.
            v = (v << 8) | (data[size++] & 0xff);
        }
        return v;
    }

    public final long readLong() {
        long high = readInt();
        // Masking the low half keeps its sign bits from overwriting the high half.
        return (high << 32) | (readInt() & 0xffffffffL);
    }

    public final void readInts(int[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt();
        }
    }

    public final String readString(int max) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < max; i++) {
            char c = (char) (((data[size++] & 0xff) << 8) | (data[size++] & 0xff));
            // Appending stops at the first zero char, though all max chars are still consumed:
            // "AB", 0, "C" gives "AB".
            if (c != 0 && sb.length() == i) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
