/*
 * Keeps up to 20 camera-facing, tinted sprites and draws each one with the same textured quad mesh
 * in immediate mode. initialize must run first: it allocates the 20-slot arrays, loads the sprite
 * image, builds an alpha-blended appearance without depth testing on layer 9 and adds the quad to
 * the scene world. Game code fills slots with addEntry and the per-slot setters, while reset,
 * setEnabled and setOptions drive the visible flags that render checks. render reuses the one
 * mesh, moving, scaling and recolouring it for each visible slot.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SpriteBatch {

	/**
	 * Parallel to alphas, visible, rgbs and sizes, all indexed by slot; only the first count slots
	 * hold added data.
	 */
	public Point2[] entries;
	public int[] alphas;

	public boolean[] visible;

	public SpriteQuad node;
	public Transform tmpTransform;

	/**
	 * Slots filled so far, at most 20.
	 */
	public int count;
	public boolean enabled;
	/**
	 * Guards reset, which may run before the arrays exist.
	 */
	public boolean initialized = false;

	public int[] rgbs;

	public int[] sizes;

	public VertexArray vertices;
	public short[] positions;
	public short[] texCoords;
	public float[] factors;
	public Appearance appearance;

	// set by the game states: the two player labels, whether clipped sprites stay hidden, and the
	// phase, step and style the markers are shown in
	public String[] labels = new String[2];
	public boolean hideClipped;
	public int phase;
	public int step;
	public int style;

	@SuppressWarnings("unused")
	public final void initialize(SceneView view) throws Exception {
		int i = 0;

		rgbs = new int[20];
		alphas = new int[20];
		sizes = new int[20];

		tmpTransform = null;
		tmpTransform = new Transform();

		// 20 quads of 4 vertices with 3 components each, 240 shorts.
		positions = new short[0 + 20 * 4 * 3];
		VertexArray sprites = new VertexArray(positions.length / 3, 3, 2);

		texCoords = new short[20 * 4 * 2];

		vertices = new VertexArray(texCoords.length / 2, 2, 2);

		// These corner coordinates are repeated for every quad, so each quad maps the full 0..255
		// texture range with the same corner order.
		short tmp[] = {0,255, 255,255, 255,0, 0,0};
		for (i = 0; i < 20; i++) {
			for (int t = 0; t < tmp.length / 2; t++) {
				texCoords[0+t*2+(i*4*2)] = tmp[t*2+0];
				texCoords[1+t*2+(i*4*2)] = tmp[t*2+1];
			}
		}
		vertices.set(0, texCoords.length / 2, texCoords);

		VertexBuffer vb = new VertexBuffer();

		factors = MarkerModel.quadVertices;

		visible = new boolean[20];
		entries = new Point2[20];

		// Set before the image and scene setup, so reset works even if that part fails and is only
		// logged.
		initialized = true;

		try {
			
			Image2D img = null;
			// Format 100 is the M3G RGBA constant, so the image keeps its alpha.
			img = new Image2D(100, ResourceArchive.getImage(0x15c));

			CompositingMode cm = new CompositingMode();
			cm.setBlending(CompositingMode.ALPHA);
			cm.setAlphaWriteEnable(false);
			cm.setDepthTestEnable(false);
			cm.setDepthWriteEnable(false);
			cm.setColorWriteEnable(true);
			// Texels with alpha below 0.5 are dropped, so transparent parts of the sprite leave no
			// visible box.
			cm.setAlphaThreshold(0.5f);
			
			PolygonMode pm = new PolygonMode();
			pm.setCulling(PolygonMode.CULL_NONE);
			pm.setShading(PolygonMode.SHADE_FLAT);
			pm.setLocalCameraLightingEnable(false);
			pm.setTwoSidedLightingEnable(false);

			appearance = new Appearance();
			appearance.setFog(null);
			appearance.setMaterial(null);
			appearance.setCompositingMode(cm);
			appearance.setPolygonMode(pm);
			
			// Layer 9 orders this appearance after those on lower layers when the world is
			// rendered.
			appearance.setLayer(9);
			
			node = new SpriteQuad(true, img, appearance);
			((Group) view.world).addChild(node.mesh);
			
			node.mesh.setAlignment(null,Node.X_AXIS,null,Node.Y_AXIS);

			for(i = 0; i < 20; i++) {
				String s = "GB[";
				s += i;
				s += "]";
				entries[i] = new Point2();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void addEntry(Point2 point, int scale, int rgb, int alpha, boolean on) {
		// Calls past 20 slots are dropped silently; on sets the new slot's initial visibility.
		if(count < 20) {
			entries[count] = new Point2(point);
			sizes[count] = scale;
			rgbs[count] = rgb;
			alphas[count] = alpha;
			visible[count] = on;
			count++;
		}
	}

	public final void reset() {
		// count drops to 0 even before initialize; the visible flags are cleared only once the
		// arrays exist.
		count = 0;
		if(initialized) {
			for(int i = 0; i < 20; i++) {
				visible[i] = false;
			}
		}
	}

	public final void reset(boolean on) {
		reset();
		setEnabled(on);
	}

	public final void setOptions(boolean on, boolean clipped) {
		setEnabled(on);
		hideClipped = clipped;
	}

	public final void setLabel(int i, String text) {
		labels[i] = text;
	}

	public final boolean isVisible() {
		return enabled;
	}

	public final void setEnabled(boolean on) {
		// Only a change of state touches the flags: switching off hides all 20 slots, switching on
		// shows the first count slots and overrides the on flags given to addEntry.
		if(!on && enabled) {
			for(int i = 0; i < 20; i++) {
				visible[i] = false;
			}
		} else if (on && !enabled) {
			for(int i = 0; i < count; i++) {
				visible[i] = true;
			}
		}
		enabled = on;
	}

	public final void render(SceneView view) {
		// With effects turned off the batch disables itself too, hiding all slots until it is
		// enabled again.
		if(!GameScreen2.config.isEffectsEnabled()) {
			setEnabled(false);
			return;
		}

		((Node) node.mesh).align(GameScreen2.loader.world.getActiveCamera());
		((Transformable) node.mesh).postRotate(90,0,1,0);

		// Slots are drawn from 19 down to 0 with depth testing off, so lower slots are drawn last
		// and appear on top.
		for(int i = 19; i >= 0; i--) {
			if(visible[i]) {
				// sizes hold four times the drawn scale: 40 draws at scale 10, and values below 4
				// draw at scale 0.
				int scale = sizes[i];

				// Example: rgb 0xFF8000 with alpha 0x80 gives 0x80FF8000; rgb must fit in 24 bits
				// or it mixes into the alpha byte.
				int col = rgbs[i] | (alphas[i] << 0x18);

				// 227 is Texture2D.FUNC_MODULATE, so the texture is multiplied by the default
				// colour set next, which gives the tint and fade.
				appearance.getTexture(0).setBlending(227);

				node.vertexBuffer.setDefaultColor(col);

				((Transformable) node.mesh).setTranslation(entries[i].x, entries[i].y, entries[i].z);
				((Transformable) node.mesh).setScale(scale >> 2, scale >> 2, scale >> 2);
				
				((Transformable) node.mesh).getCompositeTransform(tmpTransform);

				// As in the other renderers, the loader's inverse transform is put in front of the
				// mesh's composite transform.
				GameScreen2.loader.tempTransform = null;
				GameScreen2.loader.tempTransform = new Transform(GameScreen2.loader.inverseTransform);
				GameScreen2.loader.tempTransform.postMultiply(tmpTransform);
				tmpTransform = new Transform(GameScreen2.loader.tempTransform);
				
				view.graphics3D.render(node.vertexBuffer, node.stripArray, appearance, tmpTransform);
			}
		}
	}

	public final void setRgb(int i, int rgb) {
		// Slots not yet added are ignored; setAlpha and setScale2 follow the same rule.
		if(i < count) {
			rgbs[i] = rgb;
		}
	}

	public final void setAlpha(int i, int a) {
		if(i < count) {
			alphas[i] = a;
		}
	}

	public final void setScale2(int i, int s) {
		if(i < count) {
			sizes[i] = s;
		}
	}
}
