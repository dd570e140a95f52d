/*
 * Loads a vertex-animated triangle-strip mesh from four big-endian byte blobs and draws one of its
 * frames with M3G immediate-mode rendering. The constructor reads texture coordinates into a
 * VertexBuffer, then strip indices, then one position array per frame, then a nested table of
 * shorts, and builds a flat-shaded Appearance. Each render call swaps the chosen frame's positions
 * into that buffer, builds a model transform, puts the loader's inverse transform in front of it
 * and draws. The static tmpTransform is shared by every instance and replaced on each render.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class AnimatedModel {

	/**
	 * Holds the texture coordinates set once at load; render replaces its positions on every call,
	 * so the last drawn frame stays in it.
	 */
	public VertexBuffer vertexBuffer;
	/**
	 * One array per frame, indexed by the frame number passed to render; each holds vertexCount
	 * vertices of three 16-bit components.
	 */
	private VertexArray[] positionArrays;
	private TriangleStripArray stripArray;
	public Appearance appearance;
	private int frameCount;
	private int vertexCount;
	/**
	 * Per-frame position scale decoded from 16.16 fixed point; render multiplies it by the negated
	 * caller scale.
	 */
	private float[] frameScales;
	/**
	 * Indexed as [table][row][value]; getEntry and getFrameSize read only table 0.
	 */
	private short[][][] frameTable;
	/**
	 * Restored on every unmirrored render, because mirroring switches the shared PolygonMode to
	 * front-face culling.
	 */
	private int cullMode;
	// the frame draw() renders (SlotView sets it)
	public int frame;

	/**
	 * Static, so every instance, releaseTransform and the constructor all work on the same object;
	 * after render it holds the last world transform used.
	 */
	public static Transform tmpTransform;

	/**
	 * The next constructor or render call creates a fresh transform, so dropping it here is
	 * harmless to later draws.
	 */
	public static void releaseTransform() {
		if(tmpTransform != null) {
			tmpTransform = null;
		}
	}

	public AnimatedModel(byte[] texCoordData,
						 byte[] stripData,
						 byte[] positionData,
						 byte[] frameData,
						 int cullMode) {
		try {
			// Set first because createAppearance copies it into the PolygonMode.
			this.cullMode = cullMode;

			tmpTransform = null;
			if (tmpTransform == null) {
				tmpTransform = new Transform();
			}

			tmpTransform.setIdentity();

			// Created before readTexCoords, which stores the texture coordinates into it.
			vertexBuffer = new VertexBuffer();

			readTexCoords(texCoordData);
			readStrips(stripData);
			readPositions(positionData);
			readFrameTable(frameData);

			// No texture at construction; setTexture attaches one later.
			createAppearance((Texture2D) null);
		} catch (Exception e) { }
	}

	public final void render(Graphics3D graphics3D,
							 int frame,
							 float x, float y, float z,
							 float xRot, float yRot, float zRot, float scale,
							 boolean mirrored) {
		tmpTransform = null;
		tmpTransform = new Transform();
		tmpTransform.setIdentity();
		// The matrix is T·Rx·Ry·Rz, so a vertex is rotated about Z, then Y, then X, and only then
		// moved to (x, y, z).
		tmpTransform.postTranslate(x, y, z);
		tmpTransform.postRotate(xRot, 1, 0, 0);
		tmpTransform.postRotate(yRot, 0, 1, 0);
		tmpTransform.postRotate(zRot, 0, 0, 1);

		// Scaling X by -1 reverses triangle winding, so front faces are culled instead of the
		// configured mode to match the reversed winding.
		if (mirrored) {
			tmpTransform.postScale(-1, 1, 1);
			appearance.getPolygonMode().setCulling(PolygonMode.CULL_FRONT);
		} else {
			appearance.getPolygonMode().setCulling(cullMode);
		}

		// Example: a frame scale of 1.5 (stored as 0x00018000) with scale 2 gives a position scale
		// of -3.0, which also negates every coordinate. frame must be below frameCount or this
		// throws.
		vertexBuffer.setPositions(positionArrays[frame], frameScales[frame] * (-scale), null);

 		GameScreen2.loader.tempTransform = null;
		// The world matrix becomes inverseTransform × model, so the loader's inverse transform is
		// applied after the model transform.
		GameScreen2.loader.tempTransform = new Transform(GameScreen2.loader.inverseTransform);
		GameScreen2.loader.tempTransform.postMultiply(tmpTransform);
		tmpTransform = new Transform(GameScreen2.loader.tempTransform);
		
		graphics3D.render(vertexBuffer, stripArray, appearance, tmpTransform);
	}

	// renders the current frame into the bound target unless the slot's node is hidden
	public final void draw(World world, Node node,
						   float x, float y, float z,
						   float xRot, float yRot, float zRot, float scale,
						   boolean mirrored) {
		// A null node never suppresses drawing; only a node with rendering turned off does.
		if (node != null && !node.isRenderingEnabled()) {
			return;
		}
		render(Graphics3D.getInstance(), frame, x, y, z, xRot, yRot, zRot, scale, mirrored);
	}

	/**
	 * Reads frameTable[0][a][b]; an out-of-range index or a table never loaded yields 0 instead of
	 * an exception.
	 */
	public final int getEntry(int a, int b) {
		return readEntry(0, a, b);
	}

	private int readEntry(int frame, int a, int b) {
		try {
			return frameTable[frame][a][b];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the length of row frame in table 0, or 0 when that row does not exist.
	 */
	public final int getFrameSize(int frame) {
		return lengthOf(0, frame);
	}

	private int lengthOf(int a, int b) {
		try {
			return frameTable[a][b].length;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Layout: frame count and vertex count as shorts, then per frame a 16.16 scale int followed by
	 * vertexCount*3 shorts of x, y, z.
	 */
	private void readPositions(byte[] positionData) throws Exception {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(positionData));

		frameCount = dis.readShort();
		vertexCount = dis.readShort();

		frameScales = new float[frameCount];
		positionArrays = new VertexArray[frameCount];

		for(int i = 0; i < frameCount; i++) {
			// Example: 0x00010000 decodes to 1.0 and 0x00008000 to 0.5.
			frameScales[i] = (float) dis.readInt() / 65536.0f;
			
			short[] data = readShorts(vertexCount * 3, dis);

			// Component size 2 means 16-bit values, matching the shorts read just above.
			positionArrays[i] = new VertexArray(vertexCount, 3, 2);
			positionArrays[i].set(0, vertexCount, data);
		}
	}

	/**
	 * Layout: a short strip count, that many byte strip lengths, then strip count times three
	 * index shorts.
	 */
	private void readStrips(byte[] stripData) throws Exception {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(stripData));

		short lengthCount = dis.readShort();

		// readByte sign-extends, so a length byte of 0x80 or more arrives as a negative number.
		int[] lengths = readBytes(lengthCount, dis);
		// Indices are read as signed shorts, so values above 32767 arrive negative.
		int[] dataArray = readShortsAsInts(lengthCount * 3, dis);

		stripArray = new TriangleStripArray(dataArray, lengths);
	}

	/**
	 * Layout: a short vertex count followed by u, v pairs of shorts; M3G needs this count to equal
	 * the position vertex count, since both arrays share one VertexBuffer.
	 */
	private void readTexCoords(byte[] texCoordData) throws Exception {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(texCoordData));

		short vertexCount = dis.readShort();
		short[] tmp = readShorts(vertexCount * 2, dis);

		VertexArray vertexArray = new VertexArray(vertexCount, 2, 2);
		vertexArray.set(0, vertexCount, tmp);

		// Scale 0.001 maps a stored 1000 to texture coordinate 1.0.
		vertexBuffer.setTexCoords(0, vertexArray, 0.001f, null);
	}

	/**
	 * Layout: a short table count, then per table a short row count, then per row a short length
	 * followed by that many shorts.
	 */
	private void readFrameTable(byte[] frameData) throws Exception {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(frameData));

		// This local count is independent of the field frameCount read by readPositions.
		int frameCount = dis.readShort();

		frameTable = new short[frameCount][][];

		for(int i = 0; i < frameCount; i++){
			short x = dis.readShort();
			frameTable[i] = new short[x][];
			
			for(int j = 0; j < x; j++) {
				short y = dis.readShort();
				
				frameTable[i][j] = new short[y];
				
				for(int k = 0; k < y; k++) {
					frameTable[i][j][k] = dis.readShort();
				}
			}
		}
	}

	private void createAppearance(Texture2D texture) {
		appearance = new Appearance();

		if (texture != null) {
			appearance.setTexture(0, texture);
		}

		CompositingMode cm = new CompositingMode();
		// Alpha is not written into the target's alpha channel, and shading below is flat.
		cm.setAlphaWriteEnable(false);
		appearance.setCompositingMode(cm);

		PolygonMode pm = new PolygonMode();
		pm.setCulling(cullMode);
		pm.setShading(PolygonMode.SHADE_FLAT);

		appearance.setPolygonMode(pm);
	}

	/**
	 * A null texture is ignored, so once set a texture cannot be removed through this method.
	 */
	public final void setTexture(Texture2D texture) {
		if (texture != null) {
			appearance.setTexture(0, texture);
		}
	}

	/**
	 * Reads len big-endian shorts; a stream that ends early raises EOFException, which propagates
	 * to the constructor.
	 */
	private static short[] readShorts(int len, DataInputStream dis) throws Exception {
		try {
			short[] output = new short[len];
			for (int i = 0; i < len; i++) {
				output[i] = dis.readShort();
			}
			return output;
		} catch(Exception e) {
			throw e;
		}
	}

	private static int[] readShortsAsInts(int len, DataInputStream dis) throws Exception {
		try {
			int[] output = new int[len];
			for (int i = 0; i < len; i++) {
				output[i] = dis.readShort();
			}
			return output;
		} catch (Exception e) {
			throw e;
		}
	}

	private static int[] readBytes(int len, DataInputStream dis) throws Exception {
		try {
			int[] output = new int[len];
			for(int i = 0; i < len; i++){
				output[i] = (int) dis.readByte();
			}
			return output;
		} catch(Exception e) {
			throw e;
		}
	}
}
