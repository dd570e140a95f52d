// A small store of parts by index; register() records the holder in use.
public class Registry {
    public static Registry current;
    private Object[] parts = new Object[12];

    public static void register(Registry holder) {
        current = holder;
    }

    public final Object get(int index) {
        return parts[index];
    }

    public final void set(int index, Object part) {
        parts[index] = part;
    }

    public final int size() {
        return parts.length;
    }
}
