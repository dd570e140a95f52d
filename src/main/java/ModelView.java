/*
 * Wraps one duplicated M3G mesh, chosen by a loader object id, and draws it in immediate mode.
 * setMesh must run first: it fills mesh and compositing and applies flat shading, REPLACE blending
 * and depth settings. render then builds the loader's inverse transform times the mesh's composite
 * transform, moved down 12 units, and stores it on the loader. It then issues one
 * Graphics3D.render call per submesh. Kind 27 is special: it skips depth testing at setup, and
 * during render its depth use follows the effects layer.
 */
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class ModelView {

    public Mesh mesh;
    public int kind;
    public CompositingMode compositing;
    public Transform transform = null;

    public ModelView() {
    }

    public final void setMesh(SceneView r, int id) {
        // The loaded object is duplicated only on the first call. Later calls keep that copy, but
        // they still update kind and reapply the modes.
        if (mesh == null) {
            mesh = (Mesh) GameScreen2.loader.findObject(id).duplicate();
        }
        kind = id;
        // For ids 27 and 28, the originally loaded node is taken out of the world group. This copy
        // is then drawn only through render.
        if (id == 27 || id == 28) {
            ((Group) r.world).removeChild((Node) GameScreen2.loader.findObject(id));
        }
        PolygonMode poly = new PolygonMode();
        poly.setShading(PolygonMode.SHADE_FLAT);
        poly.setLocalCameraLightingEnable(false);
        poly.setTwoSidedLightingEnable(false);
        poly.setPerspectiveCorrectionEnable(false);
        CompositingMode comp;
        comp = new CompositingMode();
        comp.setBlending(CompositingMode.REPLACE);
        // Id 27 is drawn without depth testing or depth writes. Every other id both tests and
        // writes depth. Alpha writes are off in both cases.
        if (id == 27) {
            comp.setDepthTestEnable(false);
            comp.setDepthWriteEnable(false);
            comp.setAlphaWriteEnable(false);
        } else {
            comp.setDepthTestEnable(true);
            comp.setDepthWriteEnable(true);
            comp.setAlphaWriteEnable(false);
        }
        SceneUtil.applyModes(mesh, comp, poly);
        // setDepthWrite later toggles this object, which is taken from the last submesh's
        // appearance after applyModes has run.
        compositing = mesh.getAppearance(mesh.getSubmeshCount() - 1).getCompositingMode();
        mesh.getVertexBuffer().setNormals(null);
        // The first appearance must have a texture on unit 0, because this line reads it without a
        // check.
        mesh.getAppearance(0).getTexture(0).setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
    }

    public final void setDepthWrite(boolean b) {
        if (b) {
            compositing.setDepthWriteEnable(true);
        } else {
            compositing.setDepthWriteEnable(false);
        }
    }

    public final void render() {
        // The transform is rebuilt from scratch on every render, so it never carries state from
        // one frame to the next.
        transform = null;
        if (transform == null) {
            transform = new Transform();
        }
        ((Transformable) mesh).getCompositeTransform(transform);
        transform.postTranslate(0.0f, -12f, 0.0f);
        GameScreen2.loader.meshTransform = null;
        // The loader's meshTransform becomes a fresh copy of inverseTransform, post-multiplied by
        // the local transform. The value used for drawing is copied again, so later changes to
        // that shared loader field do not reach it.
        GameScreen2.loader.meshTransform = new Transform(GameScreen2.loader.inverseTransform);
        GameScreen2.loader.meshTransform.postMultiply(transform);
        transform = new Transform(GameScreen2.loader.meshTransform);
        for (int i = 0; i < mesh.getSubmeshCount(); i++) {
            if (kind == 27) {
                // For kind 27, each submesh's depth test and depth write are switched on only
                // while effects.layer is 2, and off otherwise. This overrides what setMesh set.
                if (GameScreen2.assets.effects.layer == 2) {
                    mesh.getAppearance(i).getCompositingMode().setDepthWriteEnable(true);
                    mesh.getAppearance(i).getCompositingMode().setDepthTestEnable(true);
                } else {
                    mesh.getAppearance(i).getCompositingMode().setDepthWriteEnable(false);
                    mesh.getAppearance(i).getCompositingMode().setDepthTestEnable(false);
                }
            }
            GameScreen2.loader.graphics3D.render(mesh.getVertexBuffer(), mesh.getIndexBuffer(i), mesh.getAppearance(i), transform);
        }
    }
}
