// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    public static final int X_AXIS = 146, Y_AXIS = 147;
    Node parent, zRef, yRef;
    int zTarget, yTarget;
    boolean rendering = true, picking = true;
    float alphaFactor = 1;
    int scope = -1;

    public Node getParent() { return parent; }
    public void setRenderingEnable(boolean b) { rendering = b; }
    public boolean isRenderingEnabled() { return rendering; }
    public void setPickingEnable(boolean b) { picking = b; }
    public void setAlphaFactor(float a) { alphaFactor = a; }
    /**
     * Does nothing here. The real align turns aligned nodes toward their set reference nodes.
     */
    public void align(Node reference) { }
    public void setScope(int s) { scope = s; }

    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
        this.zRef = zRef; this.zTarget = zTarget; this.yRef = yRef; this.yTarget = yTarget;
    }

    public Object3D duplicate() {
        Node n = (Node) super.duplicate();
        n.parent = null;
        return n;
    }
}
