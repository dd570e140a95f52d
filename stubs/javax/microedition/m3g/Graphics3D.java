// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Graphics3D {
    static final Graphics3D instance = new Graphics3D();

    private Graphics3D() { }
    public static Graphics3D getInstance() { return instance; }
    /**
     * Takes any target here. The real Graphics3D throws unless the target is a Graphics or an
     * Image2D.
     */
    public void bindTarget(Object target) { }
    public void bindTarget(Object target, boolean depthBuffer, int hints) { }
    public void releaseTarget() { }
    public void clear(Background background) { }
    public void setCamera(Camera camera, Transform transform) { }
    public void resetLights() { }
    public void render(Node node, Transform transform) { }
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) { }
}
