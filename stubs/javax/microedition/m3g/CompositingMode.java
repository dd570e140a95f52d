// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64, REPLACE = 68;
    int blending = REPLACE;
    float alphaThreshold;
    boolean alphaWrite = true, colorWrite = true, depthTest = true, depthWrite = true;

    /**
     * Any int is stored. The real class throws IllegalArgumentException for an unknown blending
     * mode.
     */
    public void setBlending(int mode) { blending = mode; }
    public int getBlending() { return blending; }
    public void setAlphaThreshold(float t) { alphaThreshold = t; }
    public void setAlphaWriteEnable(boolean b) { alphaWrite = b; }
    public void setColorWriteEnable(boolean b) { colorWrite = b; }
    public void setDepthTestEnable(boolean b) { depthTest = b; }
    public void setDepthWriteEnable(boolean b) { depthWrite = b; }
}
