// The playing area in whole units (CollisionManager's full bounds).
public final class Geometry {

    public static void clamp(Point2 p) {
        p.x = Math.max(-1170, Math.min(1170, p.x));
        p.z = Math.max(-585, Math.min(585, p.z));
    }
}
