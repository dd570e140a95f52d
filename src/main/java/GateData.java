/**
 * Holds a gate's center sphere and its aim vector.
 */
final class GateData
{
    public Sphere body;
    public Vector3 aim;

    public GateData()
    {
        body = new Sphere();
        aim = new Vector3();
    }
}
