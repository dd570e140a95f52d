// The marker drawn under one ball: it follows the ball's drawn place (its Segment) and is
// built from a quad of quadVertices corner offsets on the table plane. phase picks the tile
// of the marker image and steps on while the marker is animated.
public final class MarkerModel {
    public static float[] quadVertices = {-1.0F, 0.0F, -1.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F};
    public int type;
    public int phase;
    public boolean enabled;
    public boolean isNarrow;
    public SpriteQuad target;
    public Segment body;
    private short[] vertices = new short[12];

    public MarkerModel(int ball) {
        body = (Segment) GameScreen2.assets.entries.elementAt(ball);
    }

    public final void release() {
        target = null;
    }

    public final void resetTransform() {
        phase = 0;
        enabled = false;
    }

    // the quad's four corners (x, y, z each); a flashing marker is drawn larger
    public final short[] computeVertices(int state, boolean flash) {
        int half = state == 0 ? 0 : flash ? 24 : 20;
        for (int i = 0; i < 12; i += 3) {
            vertices[i] = (short) (body.pos.x + (int) quadVertices[i] * half);
            vertices[i + 1] = (short) (body.pos.y + 1);
            vertices[i + 2] = (short) (body.pos.z + (int) quadVertices[i + 2] * half);
        }
        return vertices;
    }

    public final void trackMovement() {
        phase = (phase + 1) & 3;
    }
}
