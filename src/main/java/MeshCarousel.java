/*
 * Cycles a pulsing highlight through three meshes taken from the loaded scene and draws them in
 * immediate mode. loadMeshes must run first: it fills slots 1 to 3 and gives them alpha blending
 * with depth test and depth writes off; slot 0 is never filled, and frame 0 means nothing is
 * shown. Each animate call steps a brightness pulse, tints the current mesh and renders every
 * enabled mesh with the loader's inverse transform in front of its composite transform.
 */
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;

public final class MeshCarousel {

	/**
	 * Only indices 1 to 3 are used, matching the frame values 1 to 3.
	 */
	public Mesh[] meshes = new Mesh[4];
	public boolean active;

	public Transform tmpTransform = null;

	public int frame;
	public int phase;

	public MeshCarousel() {
		tmpTransform = new Transform();
	}

	public final void loadMeshes() {
		meshes[1] = (Mesh) GameScreen2.loader.findObject(126);
		meshes[2] = (Mesh) GameScreen2.loader.findObject(125);
		meshes[3] = (Mesh) GameScreen2.loader.findObject(124);

		CompositingMode cm = new CompositingMode();
		cm.setBlending(CompositingMode.ALPHA);
		cm.setAlphaWriteEnable(false);
		cm.setDepthTestEnable(false);
		cm.setDepthWriteEnable(false);
		
		PolygonMode pm = new PolygonMode();
		pm.setShading(PolygonMode.SHADE_FLAT);
		pm.setLocalCameraLightingEnable(false);
		pm.setTwoSidedLightingEnable(false);
		pm.setPerspectiveCorrectionEnable(false);
		
		for(int i = 1; i < 4; i++) {
			SceneUtil.applyModes(meshes[i], cm, pm);
		}
	}

	public final void setActive(boolean on) {
		if (!on) {
			SpinningModel.resetScroll();
		}
		active = on;
	}

	// the carousel turns on to the next of its three meshes
	public final void handleTransition(SceneView view) {
		// Example: frame 0 or 3 goes to 1, 1 goes to 2, 2 goes to 3.
		setFrame(frame % 3 + 1);
	}

	public final void setFrame(int mesh) {
		// Keeps frame in 0..3 for non-negative input, so it can index meshes.
		frame = mesh % 4;
	}

	public final void animate() {
		// An inactive carousel or frame 0 hides all three meshes, which also clears any left
		// enabled by earlier frames.
		if(!active || frame == 0) {
			meshes[1].setRenderingEnable(false);
			meshes[2].setRenderingEnable(false);
			meshes[3].setRenderingEnable(false);
			return;
		}

		// phase takes the even values 0 to 30, wrapping to 0 after 30.
		phase += 2;
		phase &= 0x1f;

		// Brightness is 248 at phase 0, falls to 136 at phases 14 and 16, and climbs back to 248
		// at 30.
		int c = 128 + Math.abs(phase - 15) * 8;
		// Packs a grey ARGB colour with alpha 0x80, about half opacity under the blending set in
		// loadMeshes; for example c = 136 gives 0x80888888.
		c = 0x80000000 | (c << 16) | (c << 8) | c;

		// Only the current mesh is switched on here; a mesh enabled on an earlier frame stays
		// enabled and is drawn too until a hidden pass clears it.
		meshes[frame].setRenderingEnable(true);
		meshes[frame].getVertexBuffer().setDefaultColor(c);

		for(int i = 1; i < 4; i++) {
			if(meshes[i].isRenderingEnabled()) {
				tmpTransform = null;
				if (tmpTransform == null) {
					tmpTransform = new Transform();
				}
				meshes[i].getCompositeTransform(tmpTransform);
	
				GameScreen2.loader.tempTransform = null;
				GameScreen2.loader.tempTransform = new Transform(GameScreen2.loader.inverseTransform);
				GameScreen2.loader.tempTransform.postMultiply(tmpTransform);
				tmpTransform = new Transform(GameScreen2.loader.tempTransform);
				
				GameScreen2.loader.graphics3D.render(meshes[i].getVertexBuffer(),
											meshes[i].getIndexBuffer(0),
											meshes[i].getAppearance(0),
											tmpTransform);
			}
		}
	}
}
