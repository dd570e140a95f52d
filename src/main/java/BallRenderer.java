/*
 * Builds the 3D billboards for 16 balls as one batched M3G mesh, plus a one-quad mesh for ball 0
 * textured with the cue image. The constructor creates per-ball groups and both appearances.
 * prepareFrame must run each frame before renderBalls or renderShadows, because it creates and
 * fills the vertex buffers and strips they draw. It aligns the shared static rootGroup to the
 * camera, and computeQuad reuses that orientation to transform a unit square into each ball's four
 * corners. writeUvs then picks the ball's atlas cell. Static scratch arrays and tmpTransform are
 * shared across calls and instances.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class BallRenderer {
  public Group[] groups;
  
  public static Group rootGroup;
  
  public int ballCount;
  
  public int flipMode;
  
  /**
   * Vertex order for one quad's strip. With corners numbered counter-clockwise, 0,1,3,2 yields
   * triangles (0,1,3) and (1,3,2), which together cover the square.
   */
  public static final int[] stripIndices = new int[] { 0, 1, 3, 2 };
  
  public static final short[] cornerFlags = new short[] { 0, 1, 1, 1, 1, 0, 0, 0 };
  
  public VertexBuffer ballVertexBuffer = null;
  
  public VertexArray positions = null;
  
  public VertexArray texCoords = null;
  
  public TriangleStripArray strips = null;
  
  /**
   * Four corners of x,y,z per ball, so 12 shorts per ball; ball n starts at offset 12n.
   */
  public short[] positionData;
  
  /**
   * Two texel-unit coordinates per corner, so 8 shorts per ball.
   */
  public short[] texCoordData;
  
  public short[] uvBounds;
  
  public int[] triangleIndices = null;
  
  public int[] stripLengths = null;
  
  /**
   * -1 forces the arrays, strips and vertex arrays to be allocated on the first prepareFrame.
   */
  public int lastBallCount = -1;
  
  public Appearance ballAppearance;
  
  public Appearance shadowAppearance;
  
  public static boolean useLinearFiltering;
  
  public Image2D[] atlasImages;
  
  public boolean visible = true;
  
  public boolean dirty = false;
  
  public static int[] ballIndexMap;
  
  public static float[] scratchFloats;
  
  public static float[] ballScales;
  
  public VertexBuffer shadowBuffer = null;
  
  public VertexArray shadowPositions = null;
  
  public VertexArray shadowTexCoords = null;
  
  public TriangleStripArray shadowStrip = null;
  
  public short[] shadowPositionData;
  
  public short[] shadowTexCoordData;
  
  /**
   * Static scratch objects shared by every instance, so the methods that use them are not
   * reentrant.
   */
  public static float[] tmpVector = new float[3];
  
  public static Transform tmpTransform = new Transform();
  
  /**
   * Corners of a unit square in homogeneous x,y,z,w form, ordered (-1,-1), (1,-1), (1,1), (-1,1).
   */
  public static final float[] quadVertices = new float[] { -1.0F, -1.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, -1.0F, 1.0F, 0.0F, 1.0F };
  
  public static final float[] transformedQuad = new float[quadVertices.length];
  
  /**
   * Returned by computeQuad and overwritten on each call, so the caller must copy it before the
   * next call.
   */
  public static short[] quadShorts = new short[12];
  
  public BallRenderer() {
    this.ballCount = 16;
    this.groups = new Group[this.ballCount];
    ballIndexMap = new int[this.ballCount];
    scratchFloats = new float[4];
    ballScales = new float[this.ballCount];
    this.uvBounds = new short[] { 0, 63, 63, 63, 63, 0, 0, 0 };
    this.shadowTexCoordData = new short[] { 0, 1, 1, 1, 1, 0, 0, 0 };
    rootGroup = new Group();
    rootGroup.setAlignment(null, 146, null, 147);
    for (int i = 0; i < this.ballCount; i++)
      this.groups[i] = new Group(); 
    createAppearances();
  }
  
  /**
   * Loads three atlas images. If any load throws, it returns early and leaves ballAppearance and
   * shadowAppearance unset.
   */
  public void createAppearances() {
    Image2D masterAtlas = null;
    try {
      masterAtlas = new Image2D(100, Image.createImage("/master_icon_atlas.png"));
      this.atlasImages = new Image2D[3];
      this.atlasImages[0] = masterAtlas;
      this.atlasImages[1] = new Image2D(100, Image.createImage("/ball_icon_atlas2.png"));
      this.atlasImages[2] = new Image2D(100, Image.createImage("/cue_ball.png"));
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
    // The ball and shadow appearances both receive this one CompositingMode and the PolygonMode
    // below, so a change to either object affects both meshes.
    CompositingMode compositingMode = new CompositingMode();
    compositingMode.setBlending(68);
    compositingMode.setAlphaWriteEnable(true);
    compositingMode.setDepthTestEnable(true);
    compositingMode.setDepthWriteEnable(true);
    compositingMode.setColorWriteEnable(true);
    // Fragments with alpha below 0.5 are discarded, which cuts the round ball out of its square
    // quad.
    compositingMode.setAlphaThreshold(0.5F);
    PolygonMode polygonMode = new PolygonMode();
    polygonMode.setCulling(162);
    polygonMode.setShading(164);
    polygonMode.setLocalCameraLightingEnable(false);
    polygonMode.setTwoSidedLightingEnable(false);
    Object ref = null;
    // Starts on the master atlas; prepareFrame swaps this texture's image and filter every frame.
    Texture2D ballTexture = new Texture2D(masterAtlas);
    ballTexture.setBlending(228);
    ballTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
    this.ballAppearance = new Appearance();
    this.ballAppearance.setFog(null);
    this.ballAppearance.setMaterial(null);
    this.ballAppearance.setCompositingMode(compositingMode);
    this.ballAppearance.setPolygonMode(polygonMode);
    this.ballAppearance.setLayer(9);
    this.ballAppearance.setTexture(0, ballTexture);
    this.shadowAppearance = new Appearance();
    this.shadowAppearance.setFog(null);
    this.shadowAppearance.setMaterial(null);
    this.shadowAppearance.setCompositingMode(compositingMode);
    this.shadowAppearance.setPolygonMode(polygonMode);
    this.shadowAppearance.setLayer(9);
    ref = null;
    Texture2D cueTexture = new Texture2D(this.atlasImages[2]);
    cueTexture.setBlending(228);
    cueTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
    this.shadowAppearance.setTexture(0, cueTexture);
    CompositingMode secondMode = new CompositingMode();
    secondMode.setBlending(68);
    secondMode.setAlphaWriteEnable(true);
    secondMode.setDepthTestEnable(true);
    secondMode.setDepthWriteEnable(true);
    secondMode.setColorWriteEnable(true);
  }
  
  /**
   * Quads are rebuilt every frame, while index and vertex arrays are reallocated only when the
   * count of groups with rendering enabled changes.
   */
  public void prepareFrame(Camera camera) {
    this.dirty = false;
    this.flipMode = 1;
    if (!this.visible)
      this.flipMode = 0; 
    int i = 16;
    byte visibleCount = 0;
    for (byte ball = 0; ball < i; ball++) {
      this.dirty = false;
      if (this.groups[ball].isRenderingEnabled())
        visibleCount++; 
    } 
    // Sized from the enabled-group count. The loop below writes a quad for each of the 16 slots.
    if (visibleCount != this.lastBallCount || this.lastBallCount == -1) {
      this.positionData = new short[12 * visibleCount];
      this.texCoordData = new short[8 * visibleCount];
      this.shadowPositionData = new short[12];
    } 
    Object ref = null;
    int positionOffset = 0;
    int uvBase = 0;
    int texOffset = 0;
    int unusedOffset = 0;
    int unusedIndex = 0;
    int unusedCount = 0;
    // Orients rootGroup toward the camera and then turns it a quarter turn about y. computeQuad
    // changes only its translation and scale, so every quad keeps this facing.
    rootGroup.align(camera);
    rootGroup.postRotate(-90.0F, 0.0F, 1.0F, 0.0F);
    int unusedBall = 0;
    for (byte slot = 0; slot < i; slot++) {
      byte ball = slot;
      Panel panel = GameCanvas.ballArray[ball];
      short[] quad = computeQuad(this.groups[ball], ball, this.flipMode);
      System.arraycopy(quad, 0, this.positionData, positionOffset, quad.length);
      positionOffset += quad.length;
      // Ball 0's quad is also copied into the shadow mesh, so the cue texture is drawn at the same
      // place.
      if (ball == 0)
        System.arraycopy(quad, 0, this.shadowPositionData, 0, quad.length); 
      int uvVariant = 0;
      if (ball != 0 && !GameCanvas.largeBalls) {
        // Picks one of four texture variants from the ball's offsets scaled by zoom. For example,
        // zoom 512 gives divisor 2, and offsets 14 and -6 give 7+3=10, 10%4=2, so variant 2, the
        // lower atlas half.
        int divisor = (panel.zoom != 0) ? (panel.zoom >> 8) : 1;
        uvVariant = (Math.abs(panel.offsetX / divisor) + Math.abs(panel.offsetY / divisor)) % 4;
      } 
      writeUvs(ball, uvBase, this.texCoordData, texOffset, uvVariant);
      texOffset += 8;
    } 
    if (this.positions == null || visibleCount != this.lastBallCount || this.lastBallCount == -1) {
      // Component size 2 means each component is stored as a short.
      this.positions = new VertexArray(this.positionData.length / 3, 3, 2);
      this.texCoords = new VertexArray(this.texCoordData.length >> 1, 2, 2);
      this.shadowPositions = new VertexArray(this.shadowPositionData.length / 3, 3, 2);
      this.shadowTexCoords = new VertexArray(this.shadowTexCoordData.length >> 1, 2, 2);
    } 
    this.positions.set(0, this.positionData.length / 3, this.positionData);
    this.texCoords.set(0, this.texCoordData.length >> 1, this.texCoordData);
    this.shadowPositions.set(0, this.shadowPositionData.length / 3, this.shadowPositionData);
    this.shadowTexCoords.set(0, this.shadowTexCoordData.length >> 1, this.shadowTexCoordData);
    if (visibleCount != this.lastBallCount || this.lastBallCount == -1) {
      this.triangleIndices = new int[visibleCount << 2];
      this.stripLengths = new int[visibleCount];
      int index = 0;
      int n;
      // Ball n's strip uses vertices 4n plus stripIndices; n=2 gives 8,9,11,10.
      for (n = 0; n < visibleCount; n++) {
        for (int k = 0; k < stripIndices.length; k++)
          this.triangleIndices[index++] = stripIndices[k] + (n << 2); 
      } 
      for (n = 0; n < visibleCount; n++)
        this.stripLengths[n] = 4; 
      this.strips = new TriangleStripArray(this.triangleIndices, this.stripLengths);
      int[] shadowIndices = new int[4];
      int[] shadowLengths = new int[1];
      int shadowIndex = 0;
      for (n = 0; n < stripIndices.length; n++)
        shadowIndices[shadowIndex++] = stripIndices[n] + 0; 
      shadowLengths[0] = 4;
      this.shadowStrip = new TriangleStripArray(shadowIndices, shadowLengths);
      this.lastBallCount = visibleCount;
    } 
    if (this.ballVertexBuffer == null || visibleCount != this.lastBallCount || this.lastBallCount == -1) {
      this.ballVertexBuffer = new VertexBuffer();
      this.ballVertexBuffer.setDefaultColor(-419430401);
      this.ballVertexBuffer.setPositions(this.positions, 1.0F, null);
      this.shadowBuffer = new VertexBuffer();
      this.shadowBuffer.setDefaultColor(-419430401);
      this.shadowBuffer.setPositions(this.shadowPositions, 1.0F, null);
    } 
    if (GameCanvas.currentStage == 1) {
      // The scale turns the texel-unit shorts from writeUvs into texture coordinates for the image
      // bound on the next line. Stage 1 pairs 32-texel cells with atlasImages[1]; other stages
      // pair 64-texel cells with atlasImages[0].
      this.ballVertexBuffer.setTexCoords(0, this.texCoords, 0.015873017F, null);
      this.ballAppearance.getTexture(0).setImage(this.atlasImages[1]);
    } else {
      this.ballVertexBuffer.setTexCoords(0, this.texCoords, 0.0019569471F, null);
      this.ballAppearance.getTexture(0).setImage(this.atlasImages[0]);
    } 
    // Shadow UVs are 0 and 1, so scale 1 stretches the whole cue image over the quad.
    this.shadowBuffer.setTexCoords(0, this.shadowTexCoords, 1.0F, null);
    this.ballAppearance.getTexture(0).setFiltering(Texture2D.FILTER_BASE_LEVEL, useLinearFiltering ? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST);
  }
  
  /**
   * Sunk balls drop 10 units per remaining sink step, so sinkStep 1 gives y=-20. A moving ball
   * follows a tent-shaped hop that peaks at 30 when progress is 1.5 times length. With length 10,
   * progress 15 gives 30, and progress 5 gives 30-10*30/10=0.
   */
  public short[] computeQuad(Group group, int ball, int mode) {
    float x = GameCanvas.ballXToWorld(ball);
    float y = 0.0F;
    float z = GameCanvas.ballZToWorld(ball);
    Panel panel = GameCanvas.ballArray[ball];
    if (panel.sunk) {
      y -= (3 - panel.sinkStep) * 10.0F;
    } else if (panel.progress > 0 && panel.length > 0) {
      y += 30.0F - Math.abs(panel.progress - panel.length * 3 / 2) * 30 / panel.length;
    } 
    rootGroup.setTranslation(x, y, z);
    rootGroup.setScale(22.0F, 22.0F, 22.0F);
    // The composite transform combines the camera alignment, this ball's translation and the scale
    // of 22. The extra offset and 1.1 scale are then applied in local units.
    rootGroup.getCompositeTransform(tmpTransform);
    tmpTransform.postTranslate(0.0F, 0.3F, 0.0F);
    tmpTransform.postScale(1.1F, 1.1F, 1.1F);
    // Large-ball mode doubles every ball except the cue ball.
    if (GameCanvas.largeBalls && ball != 0)
      tmpTransform.postScale(2.0F, 2.0F, 2.0F); 
    System.arraycopy(quadVertices, 0, transformedQuad, 0, quadVertices.length);
    // Each group of four floats is transformed as one homogeneous vector.
    tmpTransform.transform(transformedQuad);
    // A hidden ball gets a zero-area quad, which keeps its slot in the batch but draws nothing.
    if (panel.hidden) {
      for (byte k = 0; k < 12; k++)
        quadShorts[k] = 0; 
      return quadShorts;
    } 
    // drop the w component of each transformed corner
    byte src = 0;
    byte dst = 0;
    for (byte corner = 0; corner < 4; corner++) {
      // Casting truncates toward zero, so positions lose their fractional part.
      quadShorts[dst++] = (short)(int)transformedQuad[src++];
      quadShorts[dst++] = (short)(int)transformedQuad[src++];
      quadShorts[dst++] = (short)(int)transformedQuad[src++];
      src++;
    } 
    return quadShorts;
  }
  
  /**
   * Draws in immediate mode with the buffers made by prepareFrame; Graphics3D must have a bound
   * target.
   */
  public void renderBalls(Transform transform) {
    Graphics3D.getInstance().render(this.ballVertexBuffer, this.strips, this.ballAppearance, transform);
  }
  
  public void renderShadows(Transform transform) {
    Graphics3D.getInstance().render(this.shadowBuffer, this.shadowStrip, this.shadowAppearance, transform);
  }
  
  /**
   * Writes four texel-unit corners matching quadVertices order, with the bottom corners at
   * v+size-1. Stage 1 uses a 2x2 grid of 32-texel cells: cue ball 0, balls 1-7 cell 1, ball 8 cell
   * 3, the rest cell 2. For ball 8, cell 3 gives column 1, row 1, so u=v=32.
   */
  private void writeUvs(int ball, int base, short[] uvs, int pos, int variant) {
    byte cell = 0;
    byte spareA = 0;
    byte spareB = 0;
    byte size = 0;
    int row = 0;
    float u = 0.0F;
    float v = 0.0F;
    if (GameCanvas.currentStage == 1) {
      size = 32;
      cell = 0;
      if (ball == 0) {
        cell = 0;
      } else if (ball < 8) {
        cell = 1;
      } else if (ball == 8) {
        cell = 3;
      } else {
        cell = 2;
      } 
      int column = cell % 2;
      row = cell >> 1;
      u = (column << 5);
      v = (row << 5);
    } else {
      // Other stages use 64-texel cells, four per row. Variant 2 or 3 moves down four rows, and an
      // odd variant moves right four columns. Ball 6 with variant 3 gives column 6, row 5, so
      // u=384 and v=320.
      size = 64;
      int column = ball % 4;
      row = ball >> 2;
      if (variant > 1)
        row += 4; 
      if (variant == 1 || variant == 3)
        column += 4; 
      u = (column << 6);
      v = (row << 6);
    } 
    uvs[pos++] = (short)(int)u;
    uvs[pos++] = (short)(int)(v + size - 1.0F);
    uvs[pos++] = (short)(int)(u + size - 1.0F);
    uvs[pos++] = (short)(int)(v + size - 1.0F);
    uvs[pos++] = (short)(int)(u + size - 1.0F);
    uvs[pos++] = (short)(int)v;
    uvs[pos++] = (short)(int)u;
    uvs[pos++] = (short)(int)v;
  }
}
