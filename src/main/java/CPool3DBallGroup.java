/*
 * Builds one camera-facing textured quad per pool ball each frame with M3G. Update places 16 quads
 * from the ball positions in GameCanvasEx, fills the vertex and texture-coordinate arrays, and
 * rebuilds the arrays and strips when the enabled-ball count changes; Render and RenderSpecialShot
 * then draw them. Ball 0's quad is also copied into a single-quad buffer drawn with the cue ball
 * image. The atlas, cell size and coordinate scale switch on GameCanvasEx.m_nRules == 1. Update
 * must run before either render call, and the static transform and scratch arrays are shared by
 * every instance.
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

public class CPool3DBallGroup
{
	Group[] m_pBallInfo;
	static Group s_alignGroup;
	
	int m_nBallCount;

	int renderstate;

	/**
	 * Strip order 0,1,3,2 over the corners (-1,-1),(1,-1),(1,1),(-1,1) yields triangles 0-1-3 and
	 * 1-3-2, which together cover the quad.
	 */
	static final int[] kQuadTriangles = { 0, 1, 3, 2 };

	static final short[] uv = { 0, 1, 
		1, 1,
		1, 0,
		0, 0, };

	VertexBuffer m_pVB = null;

	VertexArray m_pVA = null;
	VertexArray m_pTA = null;

	TriangleStripArray m_pTSA = null;    

	short[] pData;    
	short[] pTexData;
	short[] kQuadTexCoords;

	int[] pTriangles = null;                             
	int[] stripLengths = null;                             

	/**
	 * -1 forces the first Update to allocate everything, whatever the count.
	 */
	int m_pPrevNumBalls = -1;

	Appearance sprite_appearance;
	Appearance special_shot_appearance;
	
	static boolean s_useLinearInterpolation;
	Image2D[] sprite_images;
	
	boolean m_bIsActive;
	boolean m_bHasMovement = false;

	static int[] s_ballOrder;
	static float[] s_vertex4D;
	static float[] s_ballsDistance;

	VertexBuffer m_pVBSS = null;

	VertexArray m_pVASS = null;
	VertexArray m_pTASS = null;

	TriangleStripArray m_pTSASS = null;    

	short[] pDataSS;    
	short[] kQuadTexCoordsSS;

	static float[] s_position = new float[3];
	static Transform trans = new Transform();

	public CPool3DBallGroup ()
	{
		this.m_bIsActive = true;
		
		m_nBallCount = 0;
		m_nBallCount = 16;
		m_pBallInfo = new Group[m_nBallCount];
		
		s_ballOrder = new int[m_nBallCount];
		s_vertex4D = new float[4];
		s_ballsDistance = new float[m_nBallCount];
		
		kQuadTexCoords = new short[]
		{
			(short) 0, (short)63, 
			(short)63, (short)63,
			(short)63, (short)0,
			(short) 0, (short)0,                
		};
		kQuadTexCoordsSS = new short[]
		          			{
				(short) 0, (short)1, 
				(short)1, (short)1,
				(short)1, (short)0,
				(short) 0, (short)0,                
		          			};
		
		// Shared by all instances: Update aligns it to the camera once per frame, and SetState
		// reuses that orientation for every ball.
		s_alignGroup = new Group();
		((Node)s_alignGroup).setAlignment(null, Node.X_AXIS, null, Node.Y_AXIS);

		for (int i=0; i<m_nBallCount; i++)
		{
			m_pBallInfo[i] = new Group();
		}
		
		init();
	}

	public void init ()
	{
		Image2D master_atlas;
		try
		{
			// If any image fails to load, the method returns before either Appearance is built.
			master_atlas = new Image2D(100, Image.createImage("/master_icon_atlas.png"));

			sprite_images = new Image2D[3];
			sprite_images[0] = master_atlas;
			sprite_images[1] = new Image2D(100, Image.createImage("/ball_icon_atlas2.png"));
			sprite_images[2] = new Image2D(100, Image.createImage("/cue_ball.png"));
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return;
		}

		CompositingMode comp = new CompositingMode ();
		comp.setBlending (CompositingMode.REPLACE);
		comp.setAlphaWriteEnable (true);
		comp.setDepthTestEnable (true);
		comp.setDepthWriteEnable (true);
		comp.setColorWriteEnable (true);
		// Texels with alpha under 0.5 are discarded, and depth test and write stay on, so the
		// quads hide one another by depth instead of blending.
		comp.setAlphaThreshold (0.50f);

		PolygonMode poly = new PolygonMode ();
		poly.setCulling (PolygonMode.CULL_NONE);
		poly.setShading (PolygonMode.SHADE_FLAT);
		poly.setLocalCameraLightingEnable (false);
		poly.setTwoSidedLightingEnable (false);

		// Starts on the first atlas; Update swaps the image on this same texture according to the
		// rules mode.
		Texture2D texture = new Texture2D(sprite_images[0]);
		texture.setBlending (Texture2D.FUNC_REPLACE);
		texture.setFiltering (Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		sprite_appearance = new Appearance ();
		sprite_appearance.setFog (null);
		sprite_appearance.setMaterial (null);
		sprite_appearance.setCompositingMode (comp);
		sprite_appearance.setPolygonMode (poly);
		sprite_appearance.setLayer (9);
		sprite_appearance.setTexture (0, texture);

		special_shot_appearance = new Appearance ();
		special_shot_appearance.setFog (null);
		special_shot_appearance.setMaterial (null);
		special_shot_appearance.setCompositingMode (comp);
		special_shot_appearance.setPolygonMode (poly);
		special_shot_appearance.setLayer (9);
		Texture2D spr_ss = new Texture2D(sprite_images[2]);
		spr_ss.setBlending (Texture2D.FUNC_REPLACE);
		spr_ss.setFiltering (Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		special_shot_appearance.setTexture (0, spr_ss);
		
		// SPECIAL SHOT

		comp = new CompositingMode ();
		comp.setBlending (CompositingMode.REPLACE);
		comp.setAlphaWriteEnable (true);
		comp.setDepthTestEnable (true);
		comp.setDepthWriteEnable (true);
		comp.setColorWriteEnable (true);
	}

	public void Update (Camera pCam)
	{		
		m_bHasMovement = false;

		renderstate = 1;

		int j  = 0;

		if (!m_bIsActive)
			renderstate = 0;

		int numballs = 16;

		int count = 0;
		for (int i=0;i<numballs;i++)
		{
			m_bHasMovement = false;
			if (((Node)m_pBallInfo[i]).isRenderingEnabled()) 
			{
				count++;
			}
		}

		// Each quad takes 12 vertex shorts (4 corners x XYZ) and 8 texture shorts.
		if (m_pPrevNumBalls != count || m_pPrevNumBalls == -1) 
			{
			pData = new short[count*12];
			pTexData = new short[count*8];
			pDataSS = new short[12];
		}

		int nArrayTexIdx = 0;
		int i;
		int nTexIdx = 0;
			
		// align it to the camera
		((Node)s_alignGroup).align(pCam);
		((Transformable)s_alignGroup).postRotate(-90f, 0.0F, 1.0F, 0.0F);

		int indexBall = 0;
		for (int k=0;k<numballs; k++, indexBall++) {
			i = indexBall;

			PhysicalObject ballPtr = GameCanvasEx.m_pBalls[i];

			// Here we update de set state with the texture index too...
			short[] tmp = SetState(m_pBallInfo[i], i, renderstate);
			System.arraycopy(tmp,0,pData,j,tmp.length);
			j+=tmp.length;
			// Ball 0's quad is also copied for the special-shot buffer.
			if (i == 0) {
				System.arraycopy(tmp,0,pDataSS,0,tmp.length);
			}

			// pick one of the four atlas variants from the ball position
			int texVariant = 0;
			// Example: speed 512 gives a divisor of 2, and x 10 with y -7 gives 5 + 3 = 8, so
			// variant 0; the cue ball and refresh mode always use variant 0.
			if (i != 0 && !GameCanvasEx.m_bRefreshNumberedBalls) {
				int divisor = (ballPtr.speed >> 8) != 0 ? ballPtr.speed >> 8 : 1;
				texVariant = (Math.abs(ballPtr.x / divisor) + Math.abs(ballPtr.y / divisor)) % 4;
			}
			GetTexCoords(i, nTexIdx, pTexData, nArrayTexIdx, texVariant);
			nArrayTexIdx += 8;
		}

		// if the number of balls has changed, then create the VertexArray afresh
		if (m_pVA == null || count != m_pPrevNumBalls || m_pPrevNumBalls == -1)
		{
			// allocate new memory for vertices
			m_pVA = null;
			m_pTA = null;
			// Components are 2 bytes each: 3 per vertex for positions and 2 for texture
			// coordinates.
			m_pVA = new VertexArray
			(pData.length / 3, 3, 2);
			m_pTA = new VertexArray
			(pTexData.length >> 1, 2, 2);
			m_pVASS = null;
			m_pTASS = null;
			m_pVASS = new VertexArray
			(pDataSS.length / 3, 3, 2);
			m_pTASS = new VertexArray
			(kQuadTexCoordsSS.length >> 1, 2, 2);
		}

		// ensure that the VertexArray is updated everytime the call to Update happens
		m_pVA.set(0, (pData.length / 3), pData);
		m_pTA.set(0, (pTexData.length >> 1), pTexData);
		m_pVASS.set(0, (pDataSS.length / 3), pDataSS);
		m_pTASS.set(0, (kQuadTexCoordsSS.length >> 1), kQuadTexCoordsSS);
		
		// only allocate these if the number of balls changes
		if (count != m_pPrevNumBalls || m_pPrevNumBalls == -1)
		{
			pTriangles = new int[ 4*count];
			stripLengths = new int[count];

			int idxNo = 0;

						for (i=0; i<count; i++)
						{
							for (j =0; j<kQuadTriangles.length; j++)
							{
								// Each ball's strip indices are offset by 4 times its index, so
								// ball 2 uses 8,9,11,10.
								pTriangles[idxNo++] = kQuadTriangles[j]+4*i;
							}
						}

						for (i =0; i<count; i++)
						{
							stripLengths[i] = 4;
						}

			m_pTSA = new TriangleStripArray(
					pTriangles, 
					stripLengths); 
			
			int j2 = 0;
			int[] pTriangles2 = new int[4];
			int[] stripLengths2 = new int[1];

			for (i=0; i<kQuadTriangles.length; i++)
			{
				pTriangles2[j2++] = kQuadTriangles[i]+0;
			}
			stripLengths2[0] = 4;

			m_pTSASS = new TriangleStripArray(
					pTriangles2, 
					stripLengths2); 
			
			m_pPrevNumBalls = count;
		}

		if (m_pVB == null || (m_pPrevNumBalls != count) || m_pPrevNumBalls == -1) {
			m_pVB = new VertexBuffer();
			m_pVB.setDefaultColor(0xE6FFFFFF);
			m_pVB.setPositions(m_pVA, 1.0f, null);
			
			m_pVBSS = new VertexBuffer();
			m_pVBSS.setDefaultColor(0xE6FFFFFF);
			m_pVBSS.setPositions(m_pVASS, 1.0f, null);
		}
		if (GameCanvasEx.m_nRules == 1)
		{
			// Texel coordinates are scaled to 0..1: with rules 1, 1/63 maps 63 to 1.0; otherwise
			// 1/511 maps 511 to 1.0.
			m_pVB.setTexCoords(0, m_pTA, 1.0f/(128.0f*0.5f-1.0f), null);
			sprite_appearance.getTexture(0).setImage(sprite_images[1]);
		}
		else
		{
			m_pVB.setTexCoords(0, m_pTA, 1.0f/(1024.0f*0.5f-1.0f), null);
			sprite_appearance.getTexture(0).setImage(sprite_images[0]);
		}
		m_pVBSS.setTexCoords(0, m_pTASS, 127.0f/(256.0f*0.5f-1.0f), null);
		// Filtering follows the static s_useLinearInterpolation flag and is reapplied to the
		// shared texture on every call.
		sprite_appearance.getTexture(0).setFiltering(Texture2D.FILTER_BASE_LEVEL, s_useLinearInterpolation? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST);
	}

	/**
	 * Returns one ball's 12 position shorts in the static sprite_out_verts array, which the next
	 * call overwrites, so callers must copy the result, as Update does.
	 */
	public short[] SetState(Group obj, int ballIndex, int hiqualitygfx)
	{
		float posX = GameCanvasEx.GetBallPositionX(ballIndex);
		float posZ = GameCanvasEx.GetBallPositionZ(ballIndex);
		PhysicalObject ballPtr = GameCanvasEx.m_pBalls[ballIndex];

		float yOffset = 0;
		// A pocketed ball sinks by (3 - m_timeAnimBallInPocket) x 10, which is 20 at 1. A jumping
		// ball rises on a tent curve: with jumpStep 10 it is at 30 when jumpTimeLeft is 15 and at
		// 0 when it is 5 or 25.
		if (ballPtr.bDesactivated) {
			yOffset -= (3-ballPtr.m_timeAnimBallInPocket)*10.0f;
		} else if (ballPtr.jumpTimeLeft > 0 && ballPtr.jumpStep > 0) {
			yOffset += 30-(Math.abs(ballPtr.jumpTimeLeft - 3*ballPtr.jumpStep/2)*30/ballPtr.jumpStep);
		} 

		s_alignGroup.setTranslation(posX, yOffset, posZ);
		// The camera-aligned group is scaled by 22, then the extra 0.3 lift and 1.1 scale apply in
		// its local frame; numbered balls are doubled again in refresh mode.
		s_alignGroup.setScale(22.0F, 22.0F, 22.0F);
		
		s_alignGroup.getCompositeTransform(trans);
		trans.postTranslate(0.0F, 0.3F, 0.0F);
		trans.postScale(1.1F, 1.1F, 1.1F);
		if (GameCanvasEx.m_bRefreshNumberedBalls && ballIndex != 0)
			trans.postScale(2F, 2F, 2F);

		// The corners are copied first because transform works in place on 4-component vectors.
		System.arraycopy(sprite_vertices,0,sprite_temp,0,sprite_vertices.length);		
		trans.transform(sprite_temp);
		
		int j = 0;
		int k = 0;
		
		// An inactive ball gets all-zero corners, a degenerate quad that covers no pixels.
		if (ballPtr.m_inactive)
		{
			for (int i=0; i<12; i++)
			{
				sprite_out_verts[i] = 0;
			}
			
			return sprite_out_verts;
		}
		
		for (int i=0; i<4; i++)
		{
			// The fourth, homogeneous component is skipped, and coordinates are truncated to
			// short.
			sprite_out_verts[j++] = (short) (sprite_temp[k++]);
			sprite_out_verts[j++] = (short) (sprite_temp[k++]);
			sprite_out_verts[j++] = (short) (sprite_temp[k++]);
			k++;
		}
		
		return sprite_out_verts;
	}
	
	/**
	 * Draws all ball quads in immediate mode with pCam as the transform; the buffers exist only
	 * after Update has run.
	 */
	void Render(Transform pCam)
	{
		Graphics3D.getInstance().render(m_pVB, m_pTSA, sprite_appearance, pCam);
	}
	
	void RenderSpecialShot(Transform pCam) 
	{
		Graphics3D.getInstance().render(m_pVBSS, m_pTSASS, special_shot_appearance, pCam);
	}
	
	/**
	 * Writes 8 texture shorts starting at offs, in the same corner order as sprite_vertices, with
	 * the cell's bottom row on the two lower corners.
	 */
	private void GetTexCoords(int ball, int frame, short[] texIdx, int offs, int idx)
	{
		final int texSize;
		int col=0, row=0;
		float u,v;
		u=v=0;
		if (GameCanvasEx.m_nRules == 1) { 
			texSize = 32;
			int snookerAtlasTextureBallIndex=0;
			// Rules mode 1 maps balls to four 32-pixel cells: the cue ball to cell 0, balls 1..7
			// to cell 1, ball 8 to cell 3 and the rest to cell 2. Ball 8 therefore lands at u 32,
			// v 32.
			if (ball==0) snookerAtlasTextureBallIndex=0;
			else if (ball < 8) snookerAtlasTextureBallIndex=1;
			else if (ball == 8) snookerAtlasTextureBallIndex=3; 
			else snookerAtlasTextureBallIndex=2;
			
			// Each frame is located at 32 pixel boundaries
			col = (int) (snookerAtlasTextureBallIndex % 2);
			row = (int) (snookerAtlasTextureBallIndex / 2);
			u = (float)(col << 5);
			v = (float)(row << 5);
		} 
		else
		{
			texSize = 64;
			// Otherwise the cells are 64 pixels, four per row; variants 2 and 3 move down four
			// rows and variants 1 and 3 move right four columns. Ball 6 with variant 3 gives col
			// 6, row 5, u 384 and v 320, spanning to 447 and 383.
			col = (int) (ball % 4);
			row = (int) (ball / 4);
			if (idx > 1) row += 4;
			if (idx == 1 || idx==3) col += 4;
			u = (float)(col << 6);
			v = (float)(row << 6);
		}
		
		texIdx[offs++] = (short)(u);
		texIdx[offs++] = (short)(v+texSize-1);
		
		texIdx[offs++] = (short)(u+texSize-1);
		texIdx[offs++] = (short)(v+texSize-1);
		
		texIdx[offs++] = (short)(u+texSize-1);
		texIdx[offs++] = (short)(v);
		
		texIdx[offs++] = (short)(u);
		texIdx[offs++] = (short)(v);
	}

		/**
		 * Unit quad corners in homogeneous form with w = 1, so Transform.transform also applies
		 * translation.
		 */
		static final float[] sprite_vertices = {
													-1.0F, -1.0F, 0.0F, 1.0F,
													1.0F, -1.0F, 0.0F, 1.0F,
													1.0F, 1.0F, 0.0F, 1.0F,
													-1.0F, 1.0F, 0.0F, 1.0F,
		};
		
		final static float[] sprite_temp = new float[ sprite_vertices.length ];
		static short[] sprite_out_verts = new short[4*3];
}
