// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99, RGBA = 100;
    int format;
    Object image;

    public Image2D(int format, Object image) { this.format = format; this.image = image; }
}
