// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_FRONT = 161, CULL_NONE = 162, SHADE_FLAT = 164;
    int culling = 160, shading = 165; // CULL_BACK, SHADE_SMOOTH
    boolean localCameraLighting, twoSidedLighting, perspectiveCorrection;

    /**
     * Unlike the real class, unknown culling or shading values are stored without error.
     */
    public void setCulling(int mode) { culling = mode; }
    public void setShading(int mode) { shading = mode; }
    public void setLocalCameraLightingEnable(boolean b) { localCameraLighting = b; }
    public void setTwoSidedLightingEnable(boolean b) { twoSidedLighting = b; }
    public void setPerspectiveCorrectionEnable(boolean b) { perspectiveCorrection = b; }
}
