// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
    boolean colorClear = true, depthClear = true;
    int color;
    Image2D image;

    public void setColorClearEnable(boolean b) { colorClear = b; }
    public void setDepthClearEnable(boolean b) { depthClear = b; }
    public void setImage(Image2D i) { image = i; }
    public void setColor(int argb) { color = argb; }
}
