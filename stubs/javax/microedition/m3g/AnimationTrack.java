// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
    KeyframeSequence sequence;

    AnimationTrack(KeyframeSequence sequence) { this.sequence = sequence; }
    public KeyframeSequence getKeyframeSequence() { return sequence; }
}
