// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Transform {
    final float[] m = new float[16];

    public Transform() { setIdentity(); }
    public Transform(Transform t) { set(t); }
    public void setIdentity() { for (int i = 0; i < 16; i++) m[i] = i % 5 == 0 ? 1 : 0; }
    public void set(Transform t) { set(t.m); }
    public void set(float[] a) { System.arraycopy(a, 0, m, 0, 16); }
    public void get(float[] a) { System.arraycopy(m, 0, a, 0, 16); }
    public void postScale(float x, float y, float z) { post(new float[] {x,0,0,0, 0,y,0,0, 0,0,z,0, 0,0,0,1}); }
    public void postTranslate(float x, float y, float z) { post(new float[] {1,0,0,x, 0,1,0,y, 0,0,1,z, 0,0,0,1}); }
    public void postMultiply(Transform t) { post(t.m); }

    public void postRotate(float angle, float x, float y, float z) {
        float l = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero axis with a nonzero angle leaves the matrix unchanged here. The real postRotate
        // throws IllegalArgumentException.
        if (angle == 0 || l == 0) return;
        x /= l; y /= l; z /= l;
        double a = Math.toRadians(angle);
        float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1 - c;
        post(new float[] {t*x*x + c, t*x*y - s*z, t*x*z + s*y, 0,
                          t*x*y + s*z, t*y*y + c, t*y*z - s*x, 0,
                          t*x*z - s*y, t*y*z + s*x, t*z*z + c, 0,
                          0, 0, 0, 1});
    }

    // this = this * b
    void post(float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 16; i++)
            for (int k = 0; k < 4; k++) r[i] += m[i & ~3 | k] * b[k * 4 + (i & 3)];
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void invert() {
        float[] a = new float[16], b = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int i = 0; i < 16; i += 5) b[i] = 1;
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int r = c + 1; r < 4; r++) if (Math.abs(a[r * 4 + c]) > Math.abs(a[p * 4 + c])) p = r;
            if (a[p * 4 + c] == 0) throw new ArithmeticException("singular");
            float d = a[p * 4 + c];
            for (int k = 0; k < 4; k++) {
                float t = a[p * 4 + k]; a[p * 4 + k] = a[c * 4 + k]; a[c * 4 + k] = t / d;
                t = b[p * 4 + k]; b[p * 4 + k] = b[c * 4 + k]; b[c * 4 + k] = t / d;
            }
            for (int r = 0; r < 4; r++) {
                float f = a[r * 4 + c];
                if (r != c) for (int k = 0; k < 4; k++) { a[r * 4 + k] -= f * a[c * 4 + k]; b[r * 4 + k] -= f * b[c * 4 + k]; }
            }
        }
        System.arraycopy(b, 0, m, 0, 16);
    }

    // Each 4 floats of v are one (x,y,z,w) vector, replaced by m * v.
    public void transform(float[] v) {
        // Entries left over past a multiple of four are skipped. The real transform throws
        // IllegalArgumentException for such a length.
        for (int j = 0; j + 3 < v.length; j += 4) {
            float x = v[j], y = v[j + 1], z = v[j + 2], w = v[j + 3];
            for (int i = 0; i < 4; i++) v[j + i] = m[i * 4] * x + m[i * 4 + 1] * y + m[i * 4 + 2] * z + m[i * 4 + 3] * w;
        }
    }
}
