// What a physics event names: x is the kind (0 ball, 1 cushion, 2 pocket), y the index.
public class Entity {

    public int x;
    public int y;
}
