// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48, PERSPECTIVE = 50;
    int type = GENERIC;
    float[] projection;
    float[] params = new float[4];

    public void setPerspective(float fovy, float aspect, float near, float far) {
        params = new float[] {fovy, aspect, near, far};
        float h = (float) Math.tan(Math.toRadians(fovy / 2)), d = far - near;
        projection = new float[] {1 / (aspect * h),0,0,0, 0,1 / h,0,0, 0,0,-(near + far) / d,-2 * near * far / d, 0,0,-1,0};
        type = PERSPECTIVE;
    }

    // fovy, aspect, near and far of a perspective camera
    public int getProjection(float[] p) {
        if (p != null) System.arraycopy(params, 0, p, 0, 4);
        return type;
    }

    public int getProjection(Transform t) {
        if (t != null && projection != null) t.set(projection);
        else if (t != null) t.setIdentity();
        return type;
    }
}
