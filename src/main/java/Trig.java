/*
 * Integer trig and square-root tables read by load from archive streams 405 (sine), 403
 * (arctangent) and 404 (square root). Each stream holds a count followed by that many ints. load
 * must run before any other method here. Angles are ints with 2048 per turn, wrapped by masking
 * with 0x7ff. atan2 maps a vector to that range, and angleDiff gives the signed shortest
 * difference.
 */
import java.io.DataInputStream;

public final class Trig {

    public static int[] sinTable;
    public static int[] atanTable;

    public static int sin(int a) {
        return sinTable[a & 0x7ff];
    }

    public static int cos(int a) {
        // + binds tighter than &, so this is (a+512)&0x7ff. cos(a) is therefore sin a quarter turn
        // ahead.
        return sinTable[512 + a & 0x7ff];
    }

    public static int roundShift14(int a) {
        // Adds 8191 before the shift, so exact halves round down: 8192 gives 0 and 8193 gives 1.
        return (a + 8191) >> 14;
    }

    public static int abs(int a) {
        return a > 0 ? a : -a;
    }

    /**
     * Each branch divides the smaller magnitude by the larger, so the atanTable index stays within
     * 0 to 512, and the table needs 513 entries. For example, x=100, y=50 gives index 256 and
     * returns atanTable[256]. x=-100, y=50 gives 0x400 − atanTable[256]. When x is 0, it returns
     * 0x200 for y ≥ 0 and 0x600 otherwise.
     */
    public static int atan2(long x, long y) {
        if (x == 0) {
            return y >= 0 ? 0x200 : 0x600;
        } else if (x > 0) {
            if (y >= 0) {
                return x >= y ? atanTable[(int) (512 * y / x)] : (0x200 - atanTable[(int) (512 * x / y)]);
            } else {
                return (x >= -y ? (0x800 - atanTable[(int) (512 * -y / x)]) : (0x600 + atanTable[(int) (512 * x / -y)]));
            }
        } else {
            if (y >= 0) {
                return (-x >= y ? (0x400 - atanTable[(int) (512 * y / -x)]) : (0x200 + atanTable[(int) (512 * -x / y)]));
            } else {
                return (-x >= -y ? (0x400 + atanTable[(int) (512 * -y / -x)]) : (0x600 - atanTable[(int) (512 * -x / -y)]));
            }
        }
    }

    public static int getTable(int i) {
        return MatrixStack.sqrtTable[i];
    }

    // Square root through the lookup table, picking the table range by magnitude
    public static int lookup(int t) {
        // All four indices stay below 4096, and each output shift is half its index shift minus
        // 10, so every branch returns the same scale. For example, t = 2^24 gives index 16 in the
        // first branch. Negative t fails the first mask test.
        if ((t & 0xffff0000) > 0) {
            if ((t & 0xff000000) > 0) {
                return MatrixStack.sqrtTable[t >> 20];
            } else {
                return MatrixStack.sqrtTable[t >> 12] >> 4;
            }
        } else {
            if ((t & 0xf000) > 0) {
                return MatrixStack.sqrtTable[t >> 4] >> 8;
            } else {
                return MatrixStack.sqrtTable[t] >> 10;
            }
        }
    }

    public static int angleBetween(Point2 p1, Point2 p2) {
        long y = (p2.z - p1.z);
        long x = (p2.x - p1.x);
        // The z difference is passed as atan2's x and the x difference as its y. A step along +z
        // therefore gives 0, and a step along +x gives 0x200.
        return atan2(y, x);
    }

    public static int angleDiff(int a1, int a2) {
        // The result lies in −1023 to 1024. For example, a1 = 2000 and a2 = 10 give (−1990)&0x7ff
        // = 58.
        int res = (a2 - a1) & 0x7ff;
        if (res > 1024) {
            res -= 2048;
        }
        return res;
    }

    public static void load() {
        try {
            DataInputStream in = ResourceArchive.openStream(405);
            int len = in.readInt();
            sinTable = new int[len];
            for (int i = 0; i < len; i++) {
                sinTable[i] = in.readInt();
            }
            in.close();
            in = ResourceArchive.openStream(403);
            len = in.readInt();
            atanTable = new int[len];
            for (int i = 0; i < len; i++) {
                atanTable[i] = in.readInt();
            }
            in.close();
            in = ResourceArchive.openStream(404);
            len = in.readInt();
            MatrixStack.sqrtTable = new int[len];
            for (int i = 0; i < len; i++) {
                MatrixStack.sqrtTable[i] = in.readInt();
            }
            // Any read failure is ignored, which can leave a table null or only partly filled.
            in.close();
        } catch (Exception ex) {
        }
    }
}
