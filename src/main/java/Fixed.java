// 16.16 fixed-point helpers.
public final class Fixed {

    // square root of a 16.16 value, as a 16.16 value
    public static long sqrt(long v) {
        if (v <= 0L) {
            return 0L;
        }
        // Shifting up 16 makes n's integer square root the 16.16 root: 4.0 (262144) gives n = 2^34
        // and root 2^17, which is 2.0.
        long n = v << 16;
        long root = 0L;
        long bit = 1L << 62;
        // The bit-by-bit root starts from the largest power of four not above n.
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0L) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    public static boolean put(long v, RecordBuffer out) {
        // A nonzero count from writeLong is success.
        return out.writeLong(v) != 0;
    }

    public static long get(RecordBuffer in) {
        return in.readLong();
    }
}
