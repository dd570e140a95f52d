// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {
    // Every name gives a fresh placeholder World: meshes 27 and 19, a SkinnedMesh and a Camera
    // whose animation lasts 2000 ms.
    public static Object3D[] load(String name) throws IOException {
        World world = new World();
        IndexBuffer strip = new TriangleStripArray(new int[] {0, 1, 2}, new int[] {3});
        Mesh[] meshes = {new Mesh(new VertexBuffer(), strip, appearance()), new Mesh(new VertexBuffer(), strip, appearance()),
                         new SkinnedMesh(new VertexBuffer(), strip, appearance())};
        meshes[0].setUserID(27);
        meshes[1].setUserID(19);
        for (int i = 0; i < meshes.length; i++) world.addChild(meshes[i]);
        Camera camera = new Camera();
        camera.tracks = new AnimationTrack[] {new AnimationTrack(new KeyframeSequence(2000))};
        world.addChild(camera);
        return new Object3D[] {world};
    }

    // Data gives the same placeholder World.
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        return load((String) null);
    }

    static Appearance appearance() {
        Appearance a = new Appearance();
        a.setCompositingMode(new CompositingMode());
        a.setPolygonMode(new PolygonMode());
        return a;
    }
}
