// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    int userID;
    AnimationTrack[] tracks = {};

    public void setUserID(int id) { userID = id; }
    public int getUserID() { return userID; }
    public Object3D find(int id) { return userID == id ? this : null; }
    /**
     * Animates nothing here and returns 0. The real call applies the tracks and returns their
     * validity interval.
     */
    public int animate(int time) { return 0; }
    public AnimationTrack getAnimationTrack(int index) { return tracks[index]; }

    public Object3D duplicate() {
        try { return (Object3D) clone(); } catch (CloneNotSupportedException e) { throw new Error(); }
    }
}
