import java.io.DataInputStream;

// Reader for the packed data tables. lookup() unpacks a resource into the node pool and returns
// the handle of its root. A resource is one node: tag 0 = list (unsigned short count, then the
// children), tag 1 = int value, tag 2 = unsigned short value. In the pool a list is
// {count, child handles...} and a value is {-1, value}.
public final class DataTree {

    private static int[] pool;
    private static int used;

    public static void reset() {
        pool = null;
        used = 0;
    }

    public static void prepare() {
        if (pool == null) {
            pool = new int[1024];
        }
    }

    public static int lookup(int resId) {
        try {
            DataInputStream in = ResourceArchive.openStream(resId);
            int root = readNode(in);
            in.close();
            return root;
        } catch (Exception ex) {
            return -1;
        }
    }

    private static int alloc(int n) {
        prepare();
        if (used + n > pool.length) {
            int[] grown = new int[Math.max(pool.length * 2, used + n)];
            System.arraycopy(pool, 0, grown, 0, used);
            pool = grown;
        }
        used += n;
        return used - n;
    }

    private static int readNode(DataInputStream in) throws Exception {
        int tag = in.readUnsignedByte();
        if (tag != 0) {
            int node = alloc(2);
            pool[node] = -1;
            pool[node + 1] = tag == 1 ? in.readInt() : in.readUnsignedShort();
            return node;
        }
        int count = in.readUnsignedShort();
        int node = alloc(count + 1);
        pool[node] = count;
        for (int i = 0; i < count; i++) {
            int child = readNode(in);
            pool[node + 1 + i] = child;
        }
        return node;
    }

    public static int childCount(int node) {
        return pool[node] < 0 ? 0 : pool[node];
    }

    public static int child(int node, int i) {
        return pool[node + 1 + i];
    }

    public static int intValue(int node) {
        return pool[node + 1];
    }

    public static int read(int node, int i) {
        return intValue(child(node, i));
    }

    // a stored unsigned short taken as signed
    public static int sign(int v) {
        return (short) v;
    }

    // the value a reference node leads to: single-entry lists are followed down to their value
    public static int resolve(int node) {
        while (pool[node] > 0) {
            node = child(node, 0);
        }
        return intValue(node);
    }

    public static Point2 toPoint(int node, int i) {
        return new Point2(read(node, i), read(node, i + 1), read(node, i + 2));
    }
}
