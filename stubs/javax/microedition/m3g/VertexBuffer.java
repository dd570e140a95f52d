// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    VertexArray positions, normals;
    float positionScale;
    float[] positionBias;
    VertexArray[] texCoords = new VertexArray[2];
    float[] texScale = new float[2];
    float[][] texBias = new float[2][];
    int defaultColor = 0xFFFFFFFF;

    /**
     * Stored without checks. The real setPositions needs a three-component array and throws
     * otherwise.
     */
    public void setPositions(VertexArray a, float scale, float[] bias) { positions = a; positionScale = scale; positionBias = bias; }
    public void setTexCoords(int unit, VertexArray a, float scale, float[] bias) { texCoords[unit] = a; texScale[unit] = scale; texBias[unit] = bias; }
    public void setNormals(VertexArray a) { normals = a; }
    public void setDefaultColor(int argb) { defaultColor = argb; }
}
