// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    int components;
    short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        components = numComponents;
        values = new short[numVertices * numComponents];
    }

    public void set(int first, int count, short[] v) { System.arraycopy(v, 0, values, first * components, count * components); }
}
