// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    float tx, ty, tz, sx = 1, sy = 1, sz = 1;
    // Replaced, never changed in place, so a duplicate may share them.
    Transform orientation = new Transform(), matrix = new Transform();

    public void setTranslation(float x, float y, float z) { tx = x; ty = y; tz = z; }
    public void setScale(float x, float y, float z) { sx = x; sy = y; sz = z; }
    public void getTranslation(float[] xyz) { xyz[0] = tx; xyz[1] = ty; xyz[2] = tz; }

    /**
     * Here, as in preRotate and postRotate, a zero axis with a nonzero angle silently gives no
     * rotation. The real Transformable throws IllegalArgumentException.
     */
    public void setOrientation(float angle, float x, float y, float z) {
        Transform r = new Transform();
        r.postRotate(angle, x, y, z);
        orientation = r;
    }

    public void preRotate(float angle, float x, float y, float z) {
        Transform r = new Transform();
        r.postRotate(angle, x, y, z);
        r.post(orientation.m);
        orientation = r;
    }

    // angle (degrees) and unit axis of the orientation
    public void getOrientation(float[] angleAxis) {
        float[] m = orientation.m;
        float x = m[9] - m[6], y = m[2] - m[8], z = m[4] - m[1];
        double s = Math.sqrt(x * x + y * y + z * z);
        angleAxis[0] = (float) Math.toDegrees(Math.atan2(s / 2, (m[0] + m[5] + m[10] - 1) / 2));
        angleAxis[1] = s == 0 ? 0 : (float) (x / s);
        angleAxis[2] = s == 0 ? 0 : (float) (y / s);
        angleAxis[3] = s == 0 ? 1 : (float) (z / s);
    }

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
