// A 3x3 rotation matrix in 1.14 fixed point (Trig's scale) for turning integer points.
// Angles are in 2048ths of a turn. sqrtTable is the square-root table Trig loads.
public final class MatrixStack {

    public static int[] sqrtTable;
    private int[] m = new int[9];

    public MatrixStack() {
        identity();
    }

    public final void identity() {
        m[0] = m[4] = m[8] = 16384;
        m[1] = m[2] = m[3] = m[5] = m[6] = m[7] = 0;
    }

    // loads a rotation about the y axis
    public final void rotate(int angle) {
        identity();
        rotateY(angle);
    }

    public final void rotateX(int angle) {
        int s = Trig.sin(angle);
        int c = Trig.cos(angle);
        multiply(16384, 0, 0, 0, c, -s, 0, s, c);
    }

    public final void rotateY(int angle) {
        int s = Trig.sin(angle);
        int c = Trig.cos(angle);
        multiply(c, 0, s, 0, 16384, 0, -s, 0, c);
    }

    public final void rotateZ(int angle) {
        int s = Trig.sin(angle);
        int c = Trig.cos(angle);
        multiply(c, -s, 0, s, c, 0, 0, 0, 16384);
    }

    // m = m * r, r given row by row
    private void multiply(int r0, int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8) {
        int[] r = {r0, r1, r2, r3, r4, r5, r6, r7, r8};
        int[] p = new int[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                p[row * 3 + col] = m[row * 3] * r[col] + m[row * 3 + 1] * r[3 + col] + m[row * 3 + 2] * r[6 + col] >> 14;
            }
        }
        m = p;
    }

    public final void transform(Point2 in, Point2 out) {
        int x = in.x;
        int y = in.y;
        int z = in.z;
        out.x = m[0] * x + m[1] * y + m[2] * z >> 14;
        out.y = m[3] * x + m[4] * y + m[5] * z >> 14;
        out.z = m[6] * x + m[7] * y + m[8] * z >> 14;
    }
}
