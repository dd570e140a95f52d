/*
 * Builds a textured quad mesh for M3G. buildGeometry creates the positions, texture coordinates
 * and a four-index triangle strip, and setImage creates or updates the texture and attaches it to
 * the given appearance.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SpriteQuad {

	/**
	 * Four corners in short units; the setPositions scale of 2.0 stretches them to -2..2.
	 */
	private static final short[] vertexPositions = { -1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0 };
	/**
	 * v is 1 at the bottom corners and 0 at the top, so the image appears upright.
	 */
	private static final short[] texCoords = { 0, 1, 1, 1, 1, 0, 0, 0 };
	/**
	 * The order 0,1,3,2 yields triangles (0,1,3) and (1,3,2), which cover the square.
	 */
	private static final int[] stripIndices = { 0, 1, 3, 2 };
	private int[] stripLengths = { 4 };
	public Appearance appearance;
	private VertexArray positionArray;
	private VertexArray texCoordArray;
	public VertexBuffer vertexBuffer;
	public TriangleStripArray stripArray;
	public Mesh mesh;
	private Texture2D texture;

	public SpriteQuad(boolean rotated, Image2D texImage, Appearance appearance) {
		this.appearance = appearance;
		buildGeometry();
		setImage(texImage);
		return;
	}

	private void buildGeometry() {
		int totalVerts = vertexPositions.length / 3;
		positionArray = new VertexArray(totalVerts, 3, 2);
		positionArray.set(0, totalVerts, vertexPositions);
		totalVerts = texCoords.length / 2;
		texCoordArray = new VertexArray(totalVerts, 2, 2);
		texCoordArray.set(0, totalVerts, texCoords);
		vertexBuffer = new VertexBuffer();
		vertexBuffer.setPositions(positionArray, 2.0F, null);
		vertexBuffer.setTexCoords(0, texCoordArray, 1.0F, null);
		stripArray = new TriangleStripArray(stripIndices, stripLengths);
		// 0x80FFFFFF: white at half alpha
		int white = -2130706433;
		vertexBuffer.setDefaultColor(white);
		mesh = new Mesh(vertexBuffer, stripArray, null);
	}

	private void applyAppearance() {
		if (appearance == null) {
			((Node) mesh).setRenderingEnable(false);
			return;
		}
		((Node) mesh).setRenderingEnable(false);
		appearance.setTexture(0, texture);
		// Texture2D function 228 is FUNC_REPLACE, so texels replace the vertex colour.
		appearance.getTexture(0).setBlending(228);
		mesh.setAppearance(0, appearance);
	}

	private void setImage(Image2D image) {
		if (image == null) {
			return;
		}
		// The first image creates the texture; later images are set on that same texture.
		if (texture == null) {
			texture = new Texture2D(image);
		} else {
			texture.setImage(image);
		}
		applyAppearance();
	}
}
