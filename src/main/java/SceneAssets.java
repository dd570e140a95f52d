/*
 * Holds 3D scene data for four mesh slots and loads each slot in numbered steps. onEvent passes a
 * slot and a step to loadStage. Step 0 drops the scratch buffers and builds the camera. Steps 1–4
 * read four byte arrays into shared fields. Step 5 combines them into that slot's TextureSource,
 * and step 6 attaches a decoded texture and drops the buffers. Because the buffers are shared
 * fields, one slot's steps 1–6 must run in order with no other slot's steps between them.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class SceneAssets {

	/**
	 * Static, so every instance shares it and each constructor rewrites it.
	 */
	public static Range[] ranges = new Range[79];

	public ResourceTable resources = new ResourceTable();

	public Group[] groups;
	public Layer overlay;
	public Layer backdrop;
	public Session session;
	public TextureSet textures;
	public EffectList effects;
	public SoundPlayer sound;
	public MeshHolder[] meshes;
	public Camera camera;
	public HudPanel hud;

	private byte[] pixelData;
	private byte[] paletteData;
	private byte[] maskData;
	private byte[] alphaData;

	public SceneAssets() {
		initState(true);
		ranges[24] = null;
		ranges[31] = null;
		ranges[32] = null;
		ranges[33] = null;
		ranges[30] = null;
		ranges[44] = null;
		ranges[45] = null;
		ranges[46] = null;
		ranges[47] = null;
		ranges[48] = null;
		ranges[26] = null;
		ranges[27] = null;
		ranges[28] = null;
		ranges[25] = null;
		ranges[39] = null;
		ranges[40] = null;
		ranges[41] = null;
		ranges[42] = null;
		ranges[43] = null;
		ranges[0] = null;
		ranges[1] = null;
		ranges[49] = null;
		ranges[50] = null;
		ranges[51] = null;
		ranges[2] = null;
		ranges[3] = null;
		ranges[4] = null;
		ranges[70] = null;
		ranges[71] = null;
		ranges[72] = null;
		ranges[73] = null;
		ranges[74] = null;
		ranges[34] = null;
		ranges[35] = null;
		ranges[36] = null;
		ranges[37] = null;
		ranges[38] = null;
		ranges[19] = null;
		ranges[20] = null;
		ranges[21] = null;
		ranges[22] = null;
		ranges[23] = null;
		// Later writes replace earlier ones. This leaves entry 0 as Range(0, 24), entry 1 as
		// Range(24, 30), entry 2 as Range(30, 48), and entries 61 and 69 as Range(28, 48).
		ranges[0] = new Range(0, 24);
		ranges[2] = new Range(28, 48);
		ranges[29] = null;
		ranges[69] = new Range(28, 48);
		ranges[1] = new Range(24, 30);
		ranges[2] = new Range(30, 48);
		ranges[61] = new Range(28, 48);
		ranges[2] = new Range(28, 48);
		ranges[0] = new Range(0, 24);
		ranges[2] = new Range(30, 48);
		ranges[1] = new Range(24, 30);
	}

	/**
	 * listener is unused; event picks the mesh slot and progressStep the step.
	 */
	public void onEvent(SpriteListener listener, int event, int progressStep) {
		loadStage(event, progressStep);
	}
	/**
	 * With fresh true, as the constructor passes, the layers, effects, sound, textures and hud
	 * stay null. Session, four empty group slots and four new MeshHolders are created on every
	 * call.
	 */
	public void initState(boolean fresh) {
		if (!fresh) {
			overlay = new Layer();
			backdrop = new Layer();
			effects = new EffectList();
			sound = new SoundPlayer();
			textures = new TextureSet();
			hud = new HudPanel();
		}
		session = new Session();
		groups = new Group[4];
		meshes = new MeshHolder[4];
		for (int i = 0; i < 4; i++) {
			meshes[i] = new MeshHolder();
		}
	}
	/**
	 * Always removes child 0, since each removal shifts the others down; nested groups are emptied
	 * depth-first before they are detached.
	 */
	private void clearGroupChildren(Group group) {
		int childCount = group.getChildCount();
		for (int idx = 0; idx < childCount; idx++) {
			Node child = group.getChild(0);
			if (child instanceof Group) {
				clearGroupChildren((Group) child);
			}
			group.removeChild(child);
		}
	}
	/**
	 * Nulling the table makes a second call do nothing.
	 */
	public void release() {
		if (resources != null) {
			resources.dispose();
			resources = null;
		}
	}
	public void clearAllGroups() {
		for (int i = 0; i < 4; i++) {
			releaseGroup(i);
		}
	}
	public void stopEffects() {
		// effects is null after a fresh init.
		if (effects != null) {
			effects.stopAll();
		}
	}
	/**
	 * The slot is nulled and System.gc requested even when it held no group.
	 */
	private void releaseGroup(int page) {
		Group group = null;
		group = groups[page];
		if (group != null) {
			((Group) GameContext.scene.root).removeChild(group);
			clearGroupChildren(group);
			meshes[page].clear();
		}
		groups[page] = null;
		System.gc();
	}
	private void loadStage(int addr, int stage) {
		// Builds the camera with a 45-degree vertical field of view, aspect 1 and the given near
		// and far planes, then sets its transform from a row-major 4x4 matrix.
		if (stage == 0) {
			pixelData = null;
			paletteData = null;
			maskData = null;
			alphaData = null;
			System.gc();
			camera = new Camera();
			camera.setPerspective(45.0F, 1.0F, 1523.3538F, 2283.1755F);
			float[] matrix = {0.9873172F, 0.056688976F, -0.14829388F, -461.2692F, 8.085846E-6F,
					0.9340583F, 0.35712054F, 1151.7621F, 0.15875992F, -0.35259247F, 0.9222114F,
					1756.2474F, 0.0F, 0.0F, 0.0F, 1.0F};
			Transform transform = new Transform();
			transform.set(matrix);
			camera.setTransform(transform);
		} else if (stage <= 6) {
			Texture2D texture2D;
			if (addr == 0) {
				switch (stage) {
					case 1: {
						pixelData = ResourceLoader.getBytes(386);
						break;
					}
					case 2: {
						paletteData = ResourceLoader.getBytes(385);
						break;
					}
					case 3: {
						maskData = ResourceLoader.getBytes(383);
						break;
					}
					case 4: {
						alphaData = ResourceLoader.getBytes(384);
						break;
					}
					case 5: {
						// Takes whatever the four shared buffers hold, so steps 1–4 for this same
						// slot must come first.
						meshes[0].source = new TextureSource(pixelData,
								paletteData, maskData, alphaData, 160);
						break;
					}
					case 6: {
						texture2D = loadTexture(387);
						// Needs the source created in step 5 for this slot.
						meshes[0].source.setTexture(texture2D);
						break;
					}
				}
			} else if (addr == 1) {
				switch (stage) {
					case 1: {
						pixelData = ResourceLoader.getBytes(381);
						break;
					}
					case 2: {
						paletteData = ResourceLoader.getBytes(380);
						break;
					}
					case 3: {
						maskData = ResourceLoader.getBytes(378);
						break;
					}
					case 4: {
						alphaData = ResourceLoader.getBytes(379);
						break;
					}
					case 5: {
						meshes[1].source = new TextureSource(pixelData,
								paletteData, maskData, alphaData, 160);
						break;
					}
					case 6: {
						texture2D = loadTexture(382);
						meshes[1].source.setTexture(texture2D);
						break;
					}
				}
			} else if (addr == 2) {
				switch (stage) {
					case 1: {
						pixelData = ResourceLoader.getBytes(390);
						break;
					}
					case 2: {
						paletteData = ResourceLoader.getBytes(389);
						break;
					}
					case 3: {
						maskData = ResourceLoader.getBytes(388);
						break;
					}
					case 4: {
						// Slots 1 and 2 read the same alpha resource, as do slots 0 and 3.
						alphaData = ResourceLoader.getBytes(379);
						break;
					}
					case 5: {
						meshes[2].source = new TextureSource(pixelData,
								paletteData, maskData, alphaData, 160);
						break;
					}
					case 6: {
						texture2D = loadTexture(391);
						meshes[2].source.setTexture(texture2D);
						break;
					}
				}
			} else if (addr == 3) {
				switch (stage) {
					case 1: {
						pixelData = ResourceLoader.getBytes(394);
						break;
					}
					case 2: {
						paletteData = ResourceLoader.getBytes(393);
						break;
					}
					case 3: {
						maskData = ResourceLoader.getBytes(392);
						break;
					}
					case 4: {
						alphaData = ResourceLoader.getBytes(384);
						break;
					}
					case 5: {
						meshes[3].source = new TextureSource(pixelData,
								paletteData, maskData, alphaData, 160);
						break;
					}
					case 6: {
						texture2D = loadTexture(395);
						meshes[3].source.setTexture(texture2D);
						break;
					}
				}
			}
			// Runs for any slot, so the next slot starts with empty buffers.
			if (stage == 6) {
				pixelData = null;
				paletteData = null;
				maskData = null;
				alphaData = null;
				System.gc();
			}
		}
	}
	/**
	 * Decodes with the file's own palette, since the override is null.
	 */
	private static Texture2D loadTexture(int resId) {
		byte[] data = ResourceLoader.getBytes(resId);
		Image2D image = decodeBitmap(data, null);
		return TextureFactory.createTexture(image, 228, 208, 210);
	}
	// Reads a colour-mapped TGA: header fields, bottom-up pixel rows and a BGR palette.
	private static Image2D decodeBitmap(byte[] data, byte[] paletteOverride) {
		byte[] decoded = null;
		// Header fields are little-endian: byte 0 is the ID length, bytes 5–6 the colour-map entry
		// count, byte 7 the bits per entry, bytes 12–13 the width and bytes 14–15 the height.
		int idLength = data[0] & 255;
		int colorMapLength = data[5] & 255;
		colorMapLength += (data[6] & 255) << 8;
		int colorMapDepth = data[7] & 255;
		int imageWidth = data[12] & 255;
		imageWidth += (data[13] & 255) << 8;
		int imageHeight = data[14] & 255;
		imageHeight += (data[15] & 255) << 8;
		int paletteStart = 0;
		paletteStart = 18 + idLength;
		int pixelStart = 0;
		// Pixels follow the 18-byte header, the ID field and the colour map: 256 entries of 24
		// bits put them 768 bytes past the palette start.
		pixelStart = paletteStart + (colorMapLength * (colorMapDepth / 8));
		decoded = new byte[imageWidth * imageHeight];
		// Each pixel is one byte, and source rows run bottom-up: with height 4, output row 3
		// copies source row 0.
		for (int row = imageHeight - 1; row >= 0; row--) {
			System.arraycopy(data, pixelStart + (imageHeight - row - 1) * imageWidth,
					decoded, row * imageWidth, imageWidth);
		}
		// A non-null override is used as is, and the file's colour map is ignored.
		if (paletteOverride == null) {
			int paletteSize = colorMapLength * (colorMapDepth / 8);
			int out = 0;
			byte[] palette = new byte[paletteSize];
			int start = 18 + idLength;
			int end = 18 + idLength + colorMapLength * (colorMapDepth / 8);
			// Each 3-byte entry is read as blue, green, red and written as red, green, blue.
			for (int pos = start; pos < end; pos += 3) {
				palette[out++] = (byte) (data[pos + 2] & 255);
				palette[out++] = (byte) (data[pos + 1] & 255);
				palette[out++] = (byte) (data[pos] & 255);
			}
			return TextureFactory.createImage(decoded, palette, imageWidth, imageHeight);
		}
		return TextureFactory.createImage(decoded, paletteOverride, imageWidth, imageHeight);
	}
}
