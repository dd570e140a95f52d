import javax.microedition.m3g.Group;

// The rig a 3-D model hangs on: its root group in the scene, how it is shown (mode, followMode)
// and its pose.
public class Camera2 {
    public Group root;
    public int mode;
    public int followMode;
    public Pose cameraState = new Pose();

    public Camera2(int mode) {
        this.mode = mode;
    }
}
