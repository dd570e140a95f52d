// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
    int duration;

    KeyframeSequence(int duration) { this.duration = duration; }
    public int getDuration() { return duration; }
}
