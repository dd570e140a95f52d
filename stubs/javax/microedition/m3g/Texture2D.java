// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FILTER_BASE_LEVEL = 208, FILTER_LINEAR = 209, FILTER_NEAREST = 210, FUNC_REPLACE = 228;
    Image2D image;
    int blending = 227, levelFilter = FILTER_BASE_LEVEL, imageFilter = FILTER_NEAREST; // FUNC_MODULATE

    /**
     * Takes any image here. The real constructor rejects null and image sizes that are not powers
     * of two.
     */
    public Texture2D(Image2D image) { this.image = image; }
    public void setImage(Image2D i) { image = i; }
    public void setBlending(int func) { blending = func; }
    public int getBlending() { return blending; }
    public void setFiltering(int level, int image) { levelFilter = level; imageFilter = image; }
}
