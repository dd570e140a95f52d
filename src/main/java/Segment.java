// The drawn position of one ball and whether it moved since the last frame.
public final class Segment {

    public Point2 pos = new Point2();
    public boolean dirty;
}
