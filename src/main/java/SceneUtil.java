/*
 * Helpers for M3G scene graphs. loadWorld turns a ResourceArchive entry into a World that holds
 * the other loaded nodes, and clearMaterials and applyModes walk a node tree, rewriting each
 * submesh's appearance. projectVertices and sortByDistance use a SceneView's transforms and camera
 * position to produce screen coordinates and a back-to-front order, while readInt, readShort and
 * toUnsigned decode little-endian bytes. The cached Class fields are filled lazily through
 * classForName on first use and are shared by all callers.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class SceneUtil
{
  /**
   * Each is null until first needed and then reused, so the Class.forName lookup runs once per
   * type.
   */
  public static Class cachedNodeClass;
  public static Class cachedGroupClass;
  public static Class cachedMeshClass;

  /**
   * Returns null when loading throws, when the loader yields nothing, or when no World is among
   * the loaded objects; a load failure is printed and also appended to GameScreen2.pendingText
   * after an "exp : " prefix.
   */
  public static World loadWorld(int index)
  {
    Object3D[] objects = null;

    try
    {
      Object unused = null;
      byte[] bytes;
      objects = Loader.load(bytes = ResourceArchive.getBytes(index), 0);
    }
    catch (Exception error)
    {
      GameScreen2.pendingText = new StringBuffer().append(GameScreen2.pendingText).append("exp : ").append(error.toString()).toString();
      error.printStackTrace();
    }

    if (objects == null)
      return null;

    int worldIndex = 0;
    World world = null;

    // Only the first World in the array is used; any later World is handled like any other Node
    // below.
    for (int idx = 0; idx < objects.length; idx++)
    {
      if (objects[idx] instanceof World)
      {
        world = (World)objects[idx];
        worldIndex = idx;
        break;
      }
    }

    if (world == null)
      return null;

    // Every other loaded object that is a Node, of any subclass, is attached to the world; objects
    // that are not Nodes are cleared from the local array, which is not returned.
    for (int idx = 0; idx < objects.length; idx++)
    {
      if (idx == worldIndex)
        continue;

      if ((cachedNodeClass == null ? (cachedNodeClass = classForName("javax.microedition.m3g.Node")) : cachedNodeClass).isInstance(objects[idx]))
      {
        ((Group)world).addChild((Node)objects[idx]);
        continue;
      }

      objects[idx] = null;
    }

    return world;
  }

  /**
   * Recursively visits every descendant of group, disabling picking on each child but not on group
   * itself. For every non-null submesh appearance it removes the material, sets the polygon mode's
   * shading and sets the first texture's filtering and blending. Groups are matched by instanceof,
   * so subclasses of Group are descended into as well.
   */
  public static void clearMaterials(Group group)
  {
    int childCount = group.getChildCount();

    for (int i = 0; i < childCount; i++)
    {
      Node child = group.getChild(i);
      child.setPickingEnable(false);

      if (child instanceof Mesh)
      {
        Mesh mesh = (Mesh)child;
        int submeshCount = mesh.getSubmeshCount();

        for (int sub = 0; sub < submeshCount; sub++)
        {
          Appearance appearance = mesh.getAppearance(sub);

          if (appearance != null)
          {
            appearance.setMaterial(null);
            appearance.getPolygonMode().setShading(164);
            Texture2D texture = appearance.getTexture(0);

            if (texture != null)
            {
              texture.setFiltering(208, 210);
              texture.setBlending(228);
              appearance.setTexture(0, texture);
            }
          }
        }
      }
      else
      {
        if (!(child instanceof Group))
          continue;

        clearMaterials((Group)child);
      }
    }
  }

  /**
   * Gives every submesh below node the same CompositingMode and PolygonMode objects, so a later
   * change to either object shows on all of them, and clears fog and material. The class tests
   * compare exact classes, so a World, SkinnedMesh or MorphingMesh matches neither branch and is
   * skipped along with its subtree.
   */
  public static void applyModes(Node node, CompositingMode compositingMode, PolygonMode polygonMode)
  {
    if (((Object)node).getClass() == (cachedGroupClass == null ? (cachedGroupClass = classForName("javax.microedition.m3g.Group")) : cachedGroupClass))
    {
      Group group = (Group)node;
      int childCount = group.getChildCount();

      for (int i = 0; i < childCount; i++)
      {
        Node child = group.getChild(i);
        // Picking is disabled on every child visited, including children that the exact-class
        // checks then skip.
        child.setPickingEnable(false);
        applyModes(child, compositingMode, polygonMode);
      }
    }
    else if (((Object)node).getClass() == (cachedMeshClass == null ? (cachedMeshClass = classForName("javax.microedition.m3g.Mesh")) : cachedMeshClass))
    {
      Mesh mesh = (Mesh)node;
      int submeshCount = mesh.getSubmeshCount();

      for (int i = 0; i < submeshCount; i++)
      {
        mesh.getAppearance(i).setCompositingMode(compositingMode);
        mesh.getAppearance(i).setPolygonMode(polygonMode);
        mesh.getAppearance(i).setFog(null);
        mesh.getAppearance(i).setMaterial(null);
        Texture2D texture = mesh.getAppearance(i).getTexture(0);

        if (texture != null)
        {
          mesh.getAppearance(i).getTexture(0).setBlending(228);
          mesh.getAppearance(i).getTexture(0).setFiltering(208, 210);
        }
      }
    }
  }

  /**
   * Reads four bytes little-endian, and (b + 256) & 0xFF turns each signed byte into 0..255: bytes
   * 0x78 0x56 0x34 0x12 give 0x12345678, and a top byte of 0x80 or more makes the result negative.
   */
  public static int readInt(byte[] bytes, int offset)
  {
    int b0 = bytes[0 + offset] + 256 & 0xFF;
    int b1 = bytes[1 + offset] + 256 & 0xFF;
    int b2 = bytes[2 + offset] + 256 & 0xFF;
    int b3 = bytes[3 + offset] + 256 & 0xFF;
    return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
  }

  /**
   * Two bytes little-endian, truncated to a signed short: 0xFF 0xFF sums to 65535, which becomes
   * -1.
   */
  public static short readShort(byte[] bytes, int offset)
  {
    int lo = bytes[0 + offset] + 256 & 0xFF;
    int hi = bytes[1 + offset] + 256 & 0xFF;
    return (short)(lo + (hi << 8));
  }

  /**
   * Maps a signed byte to 0..255, e.g. -1 becomes 255.
   */
  public static short toUnsigned(byte value)
  {
    return (short)(value + 256 & 0xFF);
  }

  /**
   * Moves every child of from to the end of to in their original order, by always taking index 0
   * until from is empty.
   */
  public static void moveChildren(Group from, Group to)
  {
    Object unused = null;
    int count = from.getChildCount();

    while (from.getChildCount() > 0)
    {
      Node child = from.getChild(0);
      from.removeChild(child);
      to.addChild(child);
    }
  }

  // Projects homogeneous vertices (4 floats each) to screen x, y and 16.16 inverse depth
  public static void projectVertices(SceneView scene, float[] vertices, int[] screenCoords)
  {
    // Transforms the array in place through the camera's inverse and then the projection, so the
    // caller's vertices no longer hold their input values; screenCoords needs 3 slots for every 4
    // floats.
    scene.inverseTransform.transform(vertices);
    scene.projectionTransform.transform(vertices);

    int halfWidth = Display3.getWidth() >> 1;
    int halfHeight = Display3.getHeight() >> 1;
    int outIndex = 0;

    for (int v = 0; v < vertices.length; v += 4)
    {
      // Perspective divide, then -1..1 is mapped to pixels with y flipped: on a 240x320 screen x =
      // 0 gives (int)119.5 = 119 and y = 1 gives row 0. The third value is 1/w in 16.16 fixed
      // point, so w = 2 stores 32768.
      float invW = 1.0F / vertices[v + 3];
      float x = vertices[v + 0] * invW;
      float y = vertices[v + 1] * invW;
      screenCoords[outIndex + 0] = 0 + (int)(x * halfWidth - 0.5F + halfWidth);
      screenCoords[outIndex + 1] = 0 + (int)(-y * halfHeight - 0.0F + halfHeight);
      screenCoords[outIndex + 2] = (int)(invW * 65536.0F);
      outIndex += 3;
    }
  }

  // Sorts indices by squared distance to the camera, farthest first (cocktail sort)
  public static void sortByDistance(SceneView scene, int[] indices, float[] positions, float[] distances)
  {
    // Positions are read four floats per entry with the fourth skipped, and distance k comes from
    // entry k whatever indices[k] holds; distances must be at least as long as indices.
    int p = 0;

    for (int k = 0; k < indices.length; k++)
    {
      float dX = scene.cameraPosition[0] - positions[p++];
      float dY = scene.cameraPosition[1] - positions[p++];
      float dZ = scene.cameraPosition[2] - positions[p++];
      p++;
      distances[k] = dX * dX + dY * dY + dZ * dZ;
    }

    // Distances are swapped along with indices so the two stay paired, and each forward pass
    // pushes the smallest remaining distance to the end. For distances 1, 5, 3 the first pass
    // gives 5, 3, 1 and the next finds no swap. An empty indices array runs neither pass and ends
    // at once.
    int swapped = 1;
    int last = indices.length - 1;

    while (swapped != 0)
    {
      swapped = 0;

      for (int j = 0; j < last; j++)
      {
        if (distances[j] < distances[j + 1])
        {
          float tmpDist = distances[j];
          distances[j] = distances[j + 1];
          distances[j + 1] = tmpDist;
          int tmpIndex = indices[j];
          indices[j] = indices[j + 1];
          indices[j + 1] = tmpIndex;
          swapped = 1;
        }
      }

      last--;

      // The backward pass stops before comparing entries 0 and 1; the next forward pass handles
      // that pair.
      for (int j = last; j > 0; j--)
      {
        if (distances[j] < distances[j + 1])
        {
          float tmpDist = distances[j];
          distances[j] = distances[j + 1];
          distances[j + 1] = tmpDist;
          int tmpIndex = indices[j];
          indices[j] = indices[j + 1];
          indices[j + 1] = tmpIndex;
          swapped = 1;
        }
      }
    }
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no
   * checked-exception handling.
   */
  private static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException error)
    {
      throw new NoClassDefFoundError(error.getMessage());
    }
  }
}
