/*
 * Poses and draws a 3D model group from a loaded scene, with a horizontal slide driven by the game
 * flow. load finds the group and its mesh and records their initial transforms. update, once per
 * frame, poses the group from cameraState and picks a static or animated mesh pose. It then
 * captures the group's composite transform and shifts it along x according to the top state.
 * render draws each plain Mesh child in immediate mode with that transform. The slide's progress
 * lives in static fields shared by every instance, so resetScroll affects them all.
 */
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class SpinningModel extends Camera2 {
	/**
	 * Child mesh found in load; its captured translation is the base for both poses in
	 * updateTransform.
	 */
	public Mesh mesh;
	public float[] translation = new float[3];
	public float[] orientation = new float[4];
	public float[] baseTranslation = new float[3];
	public float[] baseOrientation = new float[4];
	/**
	 * Set through setOffset and used only in the animated pose: offsetY is subtracted from the
	 * mesh's y and offsetX is added to its z.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Animation position in 2048-per-turn angle units; it is used only while animating.
	 */
	public int rotationStep;
	public boolean animating = false;
	/**
	 * The group's composite transform, refreshed each update and then shifted along x; render
	 * multiplies it with each mesh's own transform.
	 */
	public Transform compositeTransform;
	public Transform meshTransform;
	public Transform renderTransform;
	/**
	 * Slide offset along x: the state-8 tween writes it and the rightward phase steps it up to 28.
	 */
	public static int scrollOffset = 0;
	public static boolean scrollingRight = false;
	public static boolean pauseAtEnd = false;
	public static boolean scrollActive = false;
	/**
	 * Set while the state-8 slide runs; the next time state 9 is on top, it starts the rightward
	 * phase once and is cleared.
	 */
	public static boolean hasStarted = false;
	public static Class meshClass;

	public SpinningModel() {
		super(0);
		new Transform();
		compositeTransform = new Transform();
		meshTransform = new Transform();
		renderTransform = new Transform();
		return;
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
		return;
	}

	private void updateTransform() {
		if (!GameScreen2.assets.effects.isRunning()) {
			((Node)super.root).setRenderingEnable(false);
		}
		if (super.mode != 1) {
			((Node)super.root).setRenderingEnable(false);
		}
		((Node)super.root).setRenderingEnable(true);
		Point2 camPos = cameraState.position;
		Point2 camRot = cameraState.rotation;
		if (super.root == null) {
			return;
		}
		((Transformable)super.root).setTranslation((float)camPos.x, (float)camPos.y, (float)camPos.z);
		((Transformable)super.root).setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
		// degrees per angle unit (2048 units per full turn)
		float fixedMax = 0.17578125F;
		if (!animating) {
			// The +512 is a quarter turn, so with setupCamera's z of -512 this gives 0 degrees.
			float rotZ = (float)(camRot.z + 512) * fixedMax;
			((Transformable)super.root).preRotate(rotZ, 0.0F, 0.0F, 1.0F);
			float rotY = (float)camRot.y * fixedMax;
			((Transformable)super.root).preRotate(rotY, 0.0F, 1.0F, 0.0F);
			((Transformable)mesh).setTranslation(translation[0], translation[1], translation[2]);
			// CompositingMode 68 is REPLACE, so the static pose is drawn opaque at unit scale.
			mesh.getAppearance(0).getCompositingMode().setBlending(68);
			((Transformable)mesh).setScale(1.0F, 1.0F, 1.0F);
			return;
		}
		int angle;
		// Both branches give the same angle modulo a full turn, since 484 - (2048 - step) = 484 +
		// step - 2048; the second branch keeps the angle near camRot.z. E.g. step 2000 gives
		// camRot.z + 436, and step 100 gives camRot.z + 584.
		if (rotationStep <= 121) {
			angle = camRot.z + 484 + rotationStep;
		} else {
			int wrapped = 2048 - rotationStep;
			angle = camRot.z + 484 - wrapped;
		}
		float rotZ = (float)angle * fixedMax;
		((Transformable)super.root).preRotate(rotZ, 0.0F, 0.0F, 1.0F);
		float rotY = (float)camRot.y * fixedMax;
		((Transformable)super.root).preRotate(rotY, 0.0F, 1.0F, 0.0F);
		// The animated pose shifts the mesh 180 units along x from its loaded position, then
		// applies the offsets.
		float tx = translation[0] + 180.0F;
		float ty = translation[1] - (float)offsetY;
		float tz = translation[2] + (float)offsetX;
		((Transformable)mesh).setTranslation(tx, ty, tz);
		((Transformable)mesh).setOrientation(orientation[0], orientation[1], orientation[2], orientation[3]);
		// CompositingMode 64 is ALPHA blending. The default colour 0x7FFFFFFF is white with alpha
		// 0x7F, and x is squashed to 0.3.
		mesh.getAppearance(0).getCompositingMode().setBlending(64);
		int maxColor = 0x7FFFFFFF;
		mesh.getVertexBuffer().setDefaultColor(maxColor);
		((Transformable)mesh).setScale(0.3F, 1.0F, 1.0F);
		((Node)mesh).setRenderingEnable(true);
		return;
	}

	public static void resetScroll() {
		scrollingRight = false;
		scrollOffset = 0;
		pauseAtEnd = false;
		scrollActive = false;
		return;
	}

	public final void update(SceneView scene) {
		updateTransform();
		((Transformable)super.root).getCompositeTransform(compositeTransform);
		int state = GameScreen2.gameFlow.peekTop().getStateId();
		int screenId;
		boolean matchActive;
		// With state 7 on top there is a fixed -10 shift and no scroll bookkeeping.
		if (state == 7) {
			float offset = -10.0F;
			compositeTransform.postTranslate(offset, 0.0F, 0.0F);
			return;
		}
		state = GameScreen2.gameFlow.peekTop().getStateId();
		if (state == 8) {
			scrollActive = true;
			// the running effect's progress as a 16.16 tween value
			double val = (double) GameScreen2.assets.effects.counter * 65536 / Navigator.LENGTH;
			// rawVal is counter / LENGTH, and the offset is -(int)(250 * rawVal - 28). So counter
			// 0 gives 28, halfway gives -97 and the end gives -222.
			double rawVal = val / 65536.0;
			double animated = rawVal * 250.0;
			int offset = (int)(animated - 28.0);
			offset = -offset;
			scrollOffset = offset;
			compositeTransform.postTranslate((float)scrollOffset, 0.0F, 0.0F);
			hasStarted = true;
			return;
		}
		screenId = 0;
		// Fires once per slide: on the first update with state 9 on top after a state-8 run, it
		// starts the rightward phase, queues the help screen for an active match (target 0 in play
		// mode 4) and ends phase 2.
		if (hasStarted) {
			screenId = GameScreen2.gameFlow.peekTop().getStateId();
			if (screenId == 9) {
				scrollingRight = true;
				matchActive = GameController.isMatchActive();
				if (matchActive) {
					int target = GameScreen2.config.getSlotValue(0);
					if (GameScreen2.config.playMode == 4) {
						target = 0;
					}
					GameScreen2.events.screens.addHelpScreen(target, 10, true, true, false, false, 2);
				}
				GameScreen2.events.endPhase(2);
				hasStarted = false;
			}
		}
		// Checked before the step below, so a pause set at offset 28 takes effect only on the
		// following update, which zeroes the offset and stops scrolling.
		if (pauseAtEnd) {
			resetScroll();
			GameScreen2.events.endPhase(2);
		}
		if (!scrollingRight) {
			compositeTransform.postTranslate((float)scrollOffset, 0.0F, 0.0F);
			return;
		}
		matchActive = GameController.isMatchActive();
		// During the rightward phase, an active match pops the controller's open screen from its
		// host on every update.
		if (matchActive && GameScreen2.events.screens.screen != null) {
			GameScreen2.events.screens.screen.getHost().pop(true);
		}
		int target2 = scrollOffset;
		// Steps by 80, clamps at 28, then pauses there. E.g. from -222 the offset goes -142, -62,
		// 18, then 28 (98 clamped); the next update sets pauseAtEnd and the one after resets to 0.
		// An offset of exactly 50 just stops the rightward phase instead.
		if (target2 == 50) {
			scrollingRight = false;
		} else if (scrollOffset == 28) {
			pauseAtEnd = true;
		} else {
			int newOffset = scrollOffset + 80;
			if (newOffset > 28) {
				scrollOffset = 28;
				pauseAtEnd = false;
			} else {
				scrollOffset += 80;
				pauseAtEnd = false;
			}
		}
		compositeTransform.postTranslate((float)scrollOffset, 0.0F, 0.0F);
		return;
	}

	public final void render(SceneView scene) {
		int idx = 0;
		while (idx < super.root.getChildCount()) {
			Node child = super.root.getChild(idx);
			// getClass() == matches only the exact Mesh class, so Mesh subclasses among the
			// children are not drawn here.
			if (child.getClass() == (meshClass == null ? (meshClass = loadClass("javax.microedition.m3g.Mesh")) : meshClass)) {
				Mesh mesh = (Mesh)child;
				mesh.getVertexBuffer().setNormals(null);
				mesh.getCompositeTransform(meshTransform);
				renderTransform = null;
				renderTransform = new Transform();
				renderTransform.set(compositeTransform);
				// renderTransform becomes composite × mesh-local. It is then left-multiplied by
				// the loader's inverse transform, and that product is also stored on the loader.
				renderTransform.postMultiply(meshTransform);
				GameScreen2.loader.meshTransform = null;
				GameScreen2.loader.meshTransform = new Transform(GameScreen2.loader.inverseTransform);
				GameScreen2.loader.meshTransform.postMultiply(renderTransform);
				renderTransform = new Transform(GameScreen2.loader.meshTransform);
				int submeshIdx = 0;
				while (submeshIdx < mesh.getSubmeshCount()) {
					// Immediate-mode draw of every submesh with its own index buffer and
					// appearance, sharing one vertex buffer and transform.
					scene.graphics3D.render(
						mesh.getVertexBuffer(), 
						mesh.getIndexBuffer(submeshIdx), 
						mesh.getAppearance(submeshIdx), 
						renderTransform
					);
					submeshIdx++;
				}
			}
			idx++;
		}
		return;
	}

	public final void setupCamera() {
		// A z of -512 makes updateTransform's static rotation 0 degrees; the position sits 47
		// units up on y.
		Point2 rot = new Point2(0, 0, -512);
		cameraState.setRotation(rot);
		Point2 pos = new Point2(0, 47, 0);
		cameraState.setPosition(pos);
		return;
	}

	public final void load(SceneView scene) {
		// Scene objects 18 and 19 are taken as the group and its mesh. The mesh translation and
		// orientation read here are the bases reused every frame.
		super.root = (Group) scene.findObject(18);
		mesh = (Mesh) scene.findObjectIn(19, super.root);
		((Transformable)mesh).getTranslation(translation);
		((Transformable)mesh).getOrientation(orientation);
		((Transformable)super.root).getTranslation(baseTranslation);
		((Transformable)super.root).getOrientation(baseOrientation);
		mesh.getAppearance(0).getCompositingMode().setColorWriteEnable(true);
		mesh.getAppearance(0).getCompositingMode().setAlphaWriteEnable(false);
		mesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
		mesh.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
		// PolygonMode 164 is flat shading. These modes, plus a compositing mode with no depth test
		// or writes, go to SceneUtil.applyModes for the whole group.
		PolygonMode mode = new PolygonMode();
		mode.setShading(164);
		mode.setLocalCameraLightingEnable(false);
		mode.setTwoSidedLightingEnable(false);
		mode.setPerspectiveCorrectionEnable(false);
		CompositingMode blendMode = new CompositingMode();
		blendMode.setDepthTestEnable(false);
		blendMode.setDepthWriteEnable(false);
		blendMode.setAlphaWriteEnable(false);
		SceneUtil.applyModes(super.root, blendMode, mode);
		return;
	}

	/**
	 * Used by render to load the Mesh class once; a missing class is rethrown as
	 * NoClassDefFoundError.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException err) {
			throw new NoClassDefFoundError(err.getMessage());
		}
	}
}
