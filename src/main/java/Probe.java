// A marker of the demonstration path: the entity it belongs to and where it lies.
public final class Probe {

    public Object owner;
    public long[] pos = new long[3];
    public boolean visible = true;
}
