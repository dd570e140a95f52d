// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class World extends Group {
    Camera activeCamera;
    Background background;

    public void setActiveCamera(Camera c) { activeCamera = c; }
    public Camera getActiveCamera() { return activeCamera; }
    public void setBackground(Background b) { background = b; }
    public Background getBackground() { return background; }
}
