import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

// Builds M3G images and textures from raw data.
public final class ImageFactory {

    // one palette index per pixel, the palette as R,G,B triples
    public static Image2D createImage(byte[] pixels, byte[] palette, int width, int height) {
        return new Image2D(Image2D.RGB, width, height, pixels, palette);
    }

    public static Texture2D createTexture(Image2D image, int blending, int levelFilter, int imageFilter) {
        Texture2D texture = new Texture2D(image);
        texture.setBlending(blending);
        texture.setFiltering(levelFilter, imageFilter);
        return texture;
    }
}
