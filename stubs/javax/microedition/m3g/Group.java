// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    Vector<Node> children = new Vector<Node>();

    /**
     * There are no checks here. The real addChild throws if the child already has a parent.
     */
    public void addChild(Node child) { children.addElement(child); child.parent = this; }
    public void removeChild(Node child) { if (children.removeElement(child)) child.parent = null; }
    public Node getChild(int index) { return children.elementAt(index); }
    public int getChildCount() { return children.size(); }

    public Object3D find(int id) {
        Object3D o = super.find(id);
        for (int i = 0; o == null && i < children.size(); i++) o = getChild(i).find(id);
        return o;
    }
}
