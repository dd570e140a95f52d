// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    int[] indices, stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = (int[]) indices.clone();
        this.stripLengths = (int[]) stripLengths.clone();
    }
}
