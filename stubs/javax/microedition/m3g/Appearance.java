// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    CompositingMode compositing;
    PolygonMode polygon;
    Material material;
    Fog fog;
    int layer;
    /**
     * Two texture units here. On real devices the count varies with the implementation, with at
     * least one.
     */
    Texture2D[] textures = new Texture2D[2];

    public void setCompositingMode(CompositingMode c) { compositing = c; }
    public CompositingMode getCompositingMode() { return compositing; }
    public void setPolygonMode(PolygonMode p) { polygon = p; }
    public PolygonMode getPolygonMode() { return polygon; }
    public void setTexture(int unit, Texture2D t) { textures[unit] = t; }
    public Texture2D getTexture(int unit) { return textures[unit]; }
    public void setMaterial(Material m) { material = m; }
    public void setFog(Fog f) { fog = f; }
    public void setLayer(int l) { layer = l; }

    public Object3D duplicate() {
        Appearance a = (Appearance) super.duplicate();
        a.textures = (Texture2D[]) textures.clone();
        return a;
    }
}
