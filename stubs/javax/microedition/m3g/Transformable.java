// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    float tx, ty, tz, sx = 1, sy = 1, sz = 1;
    // Replaced, never changed in place, so a duplicate may share them.
    Transform orientation = new Transform(), matrix = new Transform();

    public void setTranslation(float x, float y, float z) { tx = x; ty = y; tz = z; }
    public void setScale(float x, float y, float z) { sx = x; sy = y; sz = z; }

    public void postRotate(float angle, float x, float y, float z) {
        Transform r = new Transform();
        r.set(orientation);
        r.postRotate(angle, x, y, z);
        orientation = r;
    }

    public void setTransform(Transform t) {
        matrix = new Transform();
        if (t != null) matrix.set(t);
    }

    // T * R * S * M
    public void getCompositeTransform(Transform t) {
        t.setIdentity();
        t.postTranslate(tx, ty, tz);
        t.post(orientation.m);
        t.postScale(sx, sy, sz);
        t.post(matrix.m);
    }
}
