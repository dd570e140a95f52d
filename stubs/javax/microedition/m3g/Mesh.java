// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

/**
 * find here checks only the mesh's own ID. The real find also searches its VertexBuffer,
 * IndexBuffers and Appearances.
 */
public class Mesh extends Node {
    VertexBuffer vertices;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        submeshes = new IndexBuffer[] {submesh};
        appearances = new Appearance[] {appearance};
    }

    public VertexBuffer getVertexBuffer() { return vertices; }
    public IndexBuffer getIndexBuffer(int index) { return submeshes[index]; }
    public int getSubmeshCount() { return submeshes.length; }
    public Appearance getAppearance(int index) { return appearances[index]; }
    public void setAppearance(int index, Appearance a) { appearances[index] = a; }

    public Object3D duplicate() {
        Mesh m = (Mesh) super.duplicate();
        m.appearances = (Appearance[]) appearances.clone();
        return m;
    }
}
