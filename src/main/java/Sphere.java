// A collision sphere: centre (16.16) and radius in whole units.
public final class Sphere {

    public Vector3 position = new Vector3();
    public int radius;
}
