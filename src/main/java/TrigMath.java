/*
 * Provides integer angle math on a 2048-step circle. loadTables fills three static tables from
 * assets; sin and cos then index the sine table, atan2Angle turns a position delta into a step
 * angle through the arc table, and the two table-entry methods read FixedTables.table. Every
 * lookup reads an array that stays null until loadTables has filled it, so loadTables must run
 * first.
 */
import java.io.DataInputStream;

// Fixed-point trigonometry and angle math
public final class TrigMath {

    // 2048-entry sine table (full revolution), loaded from asset 389
    public static int[] sinTable;

    // Arc tangent lookup table for angle calculations, loaded from asset 387
    public static int[] arcTable;

    // Get sine of an angle (angle is 0-2047 range, representing 0-360 degrees)
    public static int sin(int angle) {
        // Masking with 2047 wraps any int, negatives included, into 0..2047; for example -1
        // becomes 2047. The table therefore needs at least 2048 entries.
        return sinTable[angle & 2047];
    }

    // Get cosine of an angle (offset by quarter-turn from sine)
    public static int cos(int angle) {
        // Adding 512, a quarter of 2048, reads the entry a quarter turn ahead; for example angle 0
        // reads entry 512.
        return sinTable[(angle + 512) & 2047];
    }

    // Direct lookup in the table loaded from asset 388
    public static int tableEntry(int angle) {
        return FixedTables.table[angle];
    }

    // Scaled fixed-point table lookup with bit-shift range decomposition
    public static int scaledTableEntry(int angle) {
        // Picks a shift so the index always stays below 4096: below 0x1000 the angle is used
        // directly, below 0x10000 angle>>4, below 0x1000000 angle>>12, and larger positive values
        // angle>>20. The result is shifted right by 10, 8, 4 or 0, which is 10 minus half the
        // index shift. Example: 0x12345 takes the angle>>12 path, giving index 0x12 and a result
        // shifted by 4.
        return (angle & 0xFFFF0000) > 0 ? ((angle & 0xFF000000) > 0 ? FixedTables.table[angle >> 20] : FixedTables.table[angle >> 12] >> 4) : ((angle & 0xF000) > 0 ? FixedTables.table[angle >> 4] >> 8 : FixedTables.table[angle] >> 10);
    }

    // Right-shift by 14 with rounding
    public static int ceilShift14(int val) {
        // Example: 8191 gives 16382>>14 = 0, while 8193 gives 16384>>14 = 1.
        return (val + 8191) >> 14;
    }

    // Absolute value helper
    public static int abs(int val) {
        return val > 0 ? val : -val;
    }

    // Calculate angle (0-2047) from relative position deltas
    public static int atan2Angle(long dx, long dy) {
        // A zero dx means straight along the y axis: 1536 for negative dy and 512 otherwise, so
        // (0,0) also returns 512.
        if (dx == 0L) {
            return dy < 0L ? 1536 : 512;
        }
        // Each octant divides the smaller magnitude by the larger, scaled by 512, so the arc table
        // index is always 0..512. The entry is then added to or subtracted from the octant's base
        // of 0, 512, 1024, 1536 or 2048. Example: dx=100, dy=-50 gives index 256 and the result
        // 2048 - arcTable[256].
        if (dx > 0L) {
            if (dy < 0L) {
                if (dx >= -dy) {
                    return 2048 - arcTable[(int) ((-dy * 512L) / dx)];
                }
                return 1536 + arcTable[(int) ((dx * 512L) / -dy)];
            }
            if (dx >= dy) {
                return arcTable[(int) ((dy * 512L) / dx)];
            }
            return 512 - arcTable[(int) ((dx * 512L) / dy)];
        } else {
            if (dy < 0L) {
                if (-dx >= -dy) {
                    return 1024 + arcTable[(int) ((-dy * 512L) / -dx)];
                }
                return 1536 - arcTable[(int) ((-dx * 512L) / -dy)];
            }
            if (-dx >= dy) {
                return 1024 - arcTable[(int) ((dy * 512L) / -dx)];
            }
            return 512 + arcTable[(int) ((-dx * 512L) / dy)];
        }
    }

    // Angle from one point to another
    public static int angleBetween(Point src, Point dst) {
        return atan2Angle((long) (dst.x - src.x), (long) (dst.y - src.y));
    }

    // Compute shortest angular delta accounting for 2048-tick wraparound
    public static int angleDelta(int a, int b) {
        // The mask gives 0..2047, and values above 1024 drop by 2048, so the result is in
        // -1023..1024. For example a=2000, b=10 gives 58, and a=10, b=2000 gives -58.
        int delta = (b - a) & 2047;
        if (delta > 1024) delta -= 2048;
        return delta;
    }

    // Load lookup tables from assets 389, 387 and 388; failures are ignored
    public static void loadTables() {
        try {
            DataInputStream stream;
            // Each asset holds an int count followed by that many ints. The tables load in order:
            // sine, then arc, then FixedTables.
            sinTable = new int[(stream = Assets.open(389)).readInt()];
            int i;
            for(i = 0; i < sinTable.length; ++i) {
                sinTable[i] = stream.readInt();
            }
            stream.close();
            arcTable = new int[(stream = Assets.open(387)).readInt()];
            for(i = 0; i < arcTable.length; ++i) {
                arcTable[i] = stream.readInt();
            }
            stream.close();
            FixedTables.table = new int[(stream = Assets.open(388)).readInt()];
            for(i = 0; i < FixedTables.table.length; ++i) {
                FixedTables.table[i] = stream.readInt();
            }
            stream.close();
        } catch (Exception e) {
            // On any exception, tables that were already filled stay filled and the rest keep
            // their previous values.
            return;
        }
    }
}
