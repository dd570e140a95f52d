/*
 * Keeps a private copy of one media-player mesh and draws it in immediate mode with a shifted
 * transform. setup must run before render or setDepthWrite: it clones the source node, builds
 * polygon and compositing settings for every submesh, and caches the last submesh's compositing
 * mode. render rebuilds the transform on each call. For mesh 27 only, it also switches depth
 * testing on every frame according to the bitmap pool layer mode.
 */
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

// Renders a duplicated mesh with custom appearance settings.
public final class MeshSprite {

    public MeshSprite() {
        new ObjectPool();

    }

    public Mesh mesh;
    public int type;
    public CompositingMode compositing; // cached from last submesh
    public Transform transform = null; // reusable composite transform

    public final void setup(Event event, int meshSprite) {
        // Clone the source mesh once
        if (mesh == null) {
            // Only the first setup clones the node. Later calls keep this mesh even when given a
            // different id, although type is still overwritten.
            mesh = (Mesh) Globals.mediaPlayer.getNode(meshSprite).duplicate();
        }
        this.type = meshSprite;

        // Detach source meshes 27 and 28 from the scene graph
        if (meshSprite == 27 || meshSprite == 28) {
            ((Group) event.root).removeChild((Node) Globals.mediaPlayer.getNode(meshSprite));
        }

        // Set polygon mode for the MeshSprite
        PolygonMode polygonMode;
        (polygonMode = new PolygonMode()).setShading(164); // PolygonMode.SHADE_FLAT
        polygonMode.setLocalCameraLightingEnable(false);
        polygonMode.setTwoSidedLightingEnable(false);
        polygonMode.setPerspectiveCorrectionEnable(false);

        // Set compositing mode for the MeshSprite
        CompositingMode compositingMode;
        (compositingMode = new CompositingMode()).setBlending(68); // CompositingMode.REPLACE
        // Mesh 27 starts with depth test and depth write off; render then resets both on every
        // frame from the layer mode.
        if (meshSprite == 27) {
            // No depth test, no depth write, no alpha write
            compositingMode.setDepthTestEnable(false);
            compositingMode.setDepthWriteEnable(false);
            compositingMode.setAlphaWriteEnable(false);
        } else {
            // Depth test and write, no alpha write
            compositingMode.setDepthTestEnable(true);
            compositingMode.setDepthWriteEnable(true);
            compositingMode.setAlphaWriteEnable(false);
        }

        // Apply to all submeshes
        MeshAppearance.apply(mesh, compositingMode, polygonMode);

        // Cache the compositing mode of the last submesh
        compositing = mesh.getAppearance(mesh.getSubmeshCount() - 1).getCompositingMode();

        // Clear normals and set texture filtering
        mesh.getVertexBuffer().setNormals(null);
        // Requires appearance 0 to have a texture in unit 0.
        mesh.getAppearance(0).getTexture(0).setFiltering(208, 210);
    }

    // Toggle depth writes on the cached compositing mode
    public final void setDepthWrite(boolean enabled) {
        // Changes only the mode cached in setup, which is null until setup has run.
        if (enabled) {
            compositing.setDepthWriteEnable(true);
        } else {
            compositing.setDepthWriteEnable(false);
        }
    }

    // Renders each submesh with the mesh's composite transform.
    public final void render() {
        // The transform is created once and reused. getCompositeTransform overwrites it on each
        // call, so the -12 y offset does not build up across frames.
        if (transform == null) {
            transform = new Transform();
        }
        ((Transformable) mesh).getCompositeTransform(transform);
        transform.postTranslate(0.0F, -12.0F, 0.0F); // move meshSprite down

        // Mesh 27 only uses depth testing and writing when the layer mode is 2
        for (int m = 0; m < mesh.getSubmeshCount(); m++) {
            // For mesh 27 the depth flags are rewritten on every submesh each frame. This
            // overrides what setup and setDepthWrite set.
            if (type == 27) {
                if (Globals.bitmapPool.layer.mode == 2) {
                    mesh.getAppearance(m).getCompositingMode().setDepthWriteEnable(true);
                    mesh.getAppearance(m).getCompositingMode().setDepthTestEnable(true);
                } else {
                    mesh.getAppearance(m).getCompositingMode().setDepthWriteEnable(false);
                    mesh.getAppearance(m).getCompositingMode().setDepthTestEnable(false);
                }
            }
            // Each submesh is drawn with its own index buffer and appearance, but with the shared
            // vertex buffer and transform.
            Globals.mediaPlayer.graphics3D.render(mesh.getVertexBuffer(), mesh.getIndexBuffer(m),
                    mesh.getAppearance(m), transform);
        }
    }
}
