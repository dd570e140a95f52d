// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99, RGBA = 100;
    int format, width, height;
    Object image;
    byte[] palette;

    public Image2D(int format, Object image) { this.format = format; this.image = image; }

    // one palette index per pixel
    public Image2D(int format, int width, int height, byte[] image, byte[] palette) {
        this.format = format; this.width = width; this.height = height; this.image = image; this.palette = palette;
    }
}
