/*
 * Holds the animation state of one sprite or interface element, and keeps the static per-layer
 * draw lists that play and draw these objects. Objects sit in three singly linked lists headed by
 * pRoot, one per layer, ordered by priority. AnimationPlayer_Execute walks layers 0 to 2 twice per
 * frame: with no Graphics it advances each object, and with a Graphics it draws each one.
 * drawFrame chooses the drawing by nAObjectDataType: sprite types compose modules from the shared
 * AnimatedObjectData tables, interface types draw with Graphics primitives, and some types draw
 * nothing. Layer or priority changes go through changePriority, so an object is unlinked before
 * the fields that place it change.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class AnimatedObject
{

	/**
	 * Link to the next object in the same layer list. An object can only be in one list at a time,
	 * because this single field links it, and unlinking sets it back to null.
	 */
	private AnimatedObject pNext;
	/**
	 * Sort key within a layer. Lower values come earlier in the list, so they are painted before,
	 * and beneath, later objects of the same layer.
	 */
	private int nPriority;
	/**
	 * Index into pRoot, from 0 to 2. Execute visits only those three layers.
	 */
	private int nLayer;
	AnimatedObjectData pAnimatedObjectData;
	/**
	 * Chooses the update and draw behaviour. It starts as the data's nType, but InitAnimatedObject
	 * can override it, while the frame tables are still indexed through pAnimatedObjectData.nType.
	 */
	int nAObjectDataType;
	int nScreenPosX;
	int nScreenPosY;
	Image pImg;
	/**
	 * Counts updates since the frame last advanced and is compared with nDelay in play().
	 */
	byte nFrameTick;
	/**
	 * Interface types reuse these fields. String types index m_pStringAObjPool with nCurrentAction
	 * and treat nNextAction == 1 as multi-line centred. Box types use nCurrentFrame and
	 * nCurrentAction as width and height. The colour box fills with nNextAction. In play(), -1 in
	 * nNextAction means no action switch is pending.
	 */
	int nCurrentAction;
	int nNextAction;
	short nCurrentFrame;
	/**
	 * Bit 1 mirrors the frame horizontally and bit 2 mirrors it vertically in drawFrame.
	 */
	byte nFlags;
	/**
	 * Number of updates the current frame stays on screen, taken from the low 7 bits of its
	 * duration entry.
	 */
	byte nDelay;
	/**
	 * For sprites it chooses between wrapping and holding the last frame. Several interface draws
	 * read it as a flash or highlight switch instead.
	 */
	boolean bLoop;
	/**
	 * Wise-draw objects are drawn only in wise passes of Execute, and bNeedDrawUpdate asks for a
	 * repaint in the next such pass.
	 */
	boolean bUseWiseDraw;
	boolean bNeedDrawUpdate;
	/**
	 * Ten-entry colour tables per cue type, built by Game_LoadCueColor and null until then.
	 * drawATCue reads entry 3 of the light table.
	 */
	static int m_cueColorDark[][] = new int[10][];
	static int m_cueColorLight[][] = new int[10][];
	static int m_cueAlpha = 255;
	/**
	 * Heads of the three layer lists, created in the static initializer.
	 */
	static AnimatedObject pRoot[];

	/**
	 * Leaves the data and image null; rewind() copes with that by setting nDelay to 0.
	 */
	AnimatedObject()
	{
		nNextAction = -1;
		nDelay = 1;
		bLoop = true;
	}

	AnimatedObject(int dataId, int imageId)
	{
		nNextAction = -1;
		nDelay = 1;
		bLoop = true;
		CreateAnimatedObject(dataId, imageId, -1, 0, true, 0);
	}

	AnimatedObject(int dataId, int imageId, int extraId, int l, boolean bFreeResources, int i1)
	{
		nNextAction = -1;
		nDelay = 1;
		bLoop = true;
		CreateAnimatedObject(dataId, imageId, extraId, l, bFreeResources, i1);
	}

	/**
	 * -99 keeps the current value of type, frame, action or next action. A negative priority or
	 * layer keeps the current one as well (see changePriority). Position and wise-draw mode are
	 * always overwritten.
	 */
	void InitAnimatedObject(int type, int x, int y, int frame, int action, int nextAction, int priority, 
			int layer, boolean bWiseDraw)
	{
		if(type != -99)
			nAObjectDataType = (short)type;
		nScreenPosX = x;
		nScreenPosY = y;
		if(frame != -99)
			nCurrentFrame = (short)frame;
		if(action != -99)
			nCurrentAction = action;
		if(nextAction != -99)
			nNextAction = nextAction;
		changePriority(priority, layer);
		bUseWiseDraw = bWiseDraw;
	}

	void CreateAnimatedObject(int dataId, int imageId, int extraId, int l, boolean bFreeResources, int i1)
	{
		// -1 skips a resource. All loads are queued before one synchronize, and with
		// bFreeResources set they are freed again after the data and image have been taken.
		if(dataId != -1)
			GameCanvasEx.RM_Load(dataId);
		if(imageId != -1)
			GameCanvasEx.RM_Load(imageId);
		if(extraId != -1)
			GameCanvasEx.RM_Load(extraId);
		GameCanvasEx.RM_Synchronize(-1);
		// The byte resource of dataId is parsed into animation data, and its type becomes the
		// initial draw type.
		pAnimatedObjectData = AnimatedObjectData.loadData(GameCanvasEx.RM_GetResource_Array_Byte(dataId));
		nAObjectDataType = pAnimatedObjectData.nType;
		if(imageId != -1)
			pImg = GameCanvasEx.RM_GetResource_Image(imageId);
		if(bFreeResources)
		{
			if(extraId != -1)
				GameCanvasEx.RM_Free(extraId);
			if(imageId != -1)
				GameCanvasEx.RM_Free(imageId);
			if(dataId != -1)
				GameCanvasEx.RM_Free(dataId);
			GameCanvasEx.RM_Synchronize(-1);
		}
	}

	/**
	 * A pending nNextAction wins: the action switches and starts at frame 0 without advancing.
	 * Otherwise the frame advances once the tick count reaches nDelay. The action array holds the
	 * frame count in byte 0 and the frame IDs from byte 1. Example with 3 frames: frame 2 advances
	 * to 3, which is >= 3, so it becomes 0 when looping and drops back to 2 when not.
	 */
	private void play()
	{
		nFrameTick++;
		if(nNextAction != -1)
		{
			nCurrentAction = nNextAction;
			nCurrentFrame = 0;
			nFrameTick = 0;
			nNextAction = -1;
		} else
		if(nFrameTick >= nDelay)
		{
			nFrameTick = 0;
			nCurrentFrame++;
			if(nCurrentFrame >= (AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pActions[nCurrentAction][0] & 0xff))
				if(bLoop)
					nCurrentFrame = 0;
				else
					nCurrentFrame--;
		}
		// Durations sit at even indices (frameID * 2) of pFrameDurationColBox, and the odd entry
		// that follows holds the frame's module count used by drawFrame.
		nDelay = (byte)(AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameDurationColBox[(AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pActions[nCurrentAction][1 + nCurrentFrame] & 0xff) << 1] & 0x7f);
	}

	/**
	 * Cancels any pending action, restarts it and turns looping back on, so a one-shot animation
	 * needs setLooping(false) after this call.
	 */
	void setCurrentAction(int action)
	{
		nCurrentAction = (short)action;
		nNextAction = -1;
		rewind();
		bLoop = true;
	}

	void setLooping(boolean loop)
	{
		bLoop = loop;
	}

	void setPosition(int x, int y)
	{
		nScreenPosX = (short)x;
		nScreenPosY = (short)y;
	}

	Image getImage()
	{
		return pImg;
	}

	void setImage(Image image)
	{
		pImg = image;
	}

	/**
	 * Searches only the list of the object's current layer.
	 */
	boolean isInDrawList()
	{
		return AnimationPlayer_Check(this, nLayer);
	}

	void addToDrawList()
	{
		AnimationPlayer_Play(this, nLayer);
	}

	void removeFromDrawList()
	{
		AnimationPlayer_Stop(this);
	}

	/**
	 * Example: setFlag(true, 1) sets the horizontal mirror bit and setFlag(false, 1) clears it,
	 * leaving other bits as they were.
	 */
	void setFlag(boolean set, byte mask)
	{
		if(set)
			nFlags |= mask;
		else
			nFlags &= ~mask;
	}

	/**
	 * The object must be unlinked before nLayer changes, because AnimationPlayer_Stop finds the
	 * list through nLayer. It is then re-inserted so the list order follows the new priority.
	 * Objects that were not listed stay unlisted.
	 */
	void changePriority(int priority, int layer)
	{
		boolean bInDrawList = isInDrawList();
		if(bInDrawList)
			removeFromDrawList();
		if(priority >= 0)
			nPriority = priority;
		if(layer >= 0)
			nLayer = layer;
		if(bInDrawList)
			addToDrawList();
	}

	/**
	 * True while the last frame is showing. For a 3-frame action that is nCurrentFrame == 2.
	 */
	boolean isEndOfAnimation()
	{
		return nCurrentFrame == (AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pActions[nCurrentAction][0] & 0xff) - 1;
	}

	/**
	 * nFrameTick starts equal to nDelay, so the next play() reaches the delay test already
	 * satisfied.
	 */
	void rewind()
	{
		nCurrentFrame = 0;
		nDelay = pAnimatedObjectData == null ? (byte)0 : (byte)(AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameDurationColBox[(AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pActions[nCurrentAction][1 + nCurrentFrame] & 0xff) << 1] & 0x7f);
		nFrameTick = nDelay;
	}

	/**
	 * Draws a ball as a disc in m_colorBalls[id]. Ids above 8 get a base-colour disc with a
	 * 7-pixel band in their own colour. Two smaller inner discs are lightened by the colour's
	 * complement shifted right per channel. Example: 0x0000ff gives complement 0xffff00, and
	 * shifting by 3 gives 0x1f1f00, so the inner discs are 0x1f1fff and 0x3e3eff. Doubling a
	 * channel at most reaches 255, so no carry spills into the next channel. Any exception ends
	 * the drawing quietly.
	 */
	static void drawNativeInterfaceBall(Graphics g, int id, int x, int y, int size)
	{
		try
		{
			g.setClip(x, y, size, size + 5);
			int black = 0xffffff - GameCanvasEx.m_colorBalls[id];
			int black_div = id <= 8 ? 3 : 2;
			int black_color = (0xff0000 & (black & 0xff0000) >> black_div) | (0xff00 & (black & 0xff00) >> black_div) | (0xff & (black & 0xff) >> black_div);
			if(id > 8)
				g.setColor(GameCanvasEx.m_colorBalls[0]);
			else
				g.setColor(GameCanvasEx.m_colorBalls[id]);
			g.fillArc(x, y, size, size, 0, 360);
			if(id > 8)
			{
				g.setClip(x, y + (size >> 1) - 3, size, 7);
				g.setColor(GameCanvasEx.m_colorBalls[id]);
				g.fillArc(x, y, size, size, 0, 360);
			}
			g.setColor(GameCanvasEx.m_colorBalls[id] + black_color);
			g.fillArc(x + 1, y + 1, size - 6, size - 6, 0, 360);
			g.setColor(GameCanvasEx.m_colorBalls[id] + (black_color << 1));
			g.fillArc(x + 2, y + 2, size - 10, size - 10, 0, 360);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Anchor 20 is TOP|LEFT in MIDP. When not looping, the ball image for ball number
	 * nCurrentFrame is drawn. Otherwise a red ring is drawn with the number inside, dimming by 16
	 * per tick over a 16-tick cycle (tick & 0xf = 3 gives 207). bNeedDrawUpdate is set so that
	 * wise passes keep repainting it.
	 */
	void drawATInterfaceBall(int frame, int x, int y, Graphics g)
	{
		g.setClip(x, y, 20, 20);
		if(!bLoop)
		{
			g.drawImage(GameCanvasEx.RM_GetResource_Image(GameCanvasEx.p_imageBalls[nCurrentFrame]), x, y, 20);
			return;
		}
		bNeedDrawUpdate = true;
		int color_add = 255 - (GameCanvasEx.m_iTimeTick & 0xf) * 16;
		int color = GameCanvasEx.Color_ChangeBrightness_RGB888(0xff0000, color_add);
		g.setClip(0, 0, 240, 298);
		g.setColor(color);
		g.drawArc(x - 1, y - 1, 21, 21, 0, 360);
		GameCanvasEx.GfxFontDrawStringCenteredColor(g, Integer.toString(nCurrentFrame), x + 10, y + 2, 0);
	}

	/**
	 * Paints 41-pixel black bars across the top and bottom of the 240x298 area.
	 */
	void drawWidescreenEffect(Graphics g)
	{
		g.setColor(0);
		g.setClip(0, 0, 240, 298);
		g.fillRect(0, 0, 240, 41);
		g.fillRect(0, 257, 240, 41);
	}

	/**
	 * The y argument is ignored and replaced by 172, and the dialog is 240 by 58 with its text
	 * centred.
	 */
	void drawATThinking(int frame, int x, int y, Graphics g)
	{
		y = 172;
		g.setClip(0, 0, 240, 298);
		GameCanvasEx.Game_WideScreen_Dialog(g, x, y, 240, 58, 0);
		GameCanvasEx.GfxFontDrawStringCenteredColor(g, GameCanvasEx.RM_GetString(0x680035), 120 + x, y + 25, 0);
	}

	/**
	 * frame is the filled height from 0 to 138, and the bar grows from the bottom. Example: frame
	 * 50 gives offset 88, so only the lowest 50 rows of the bar image show.
	 */
	void drawATPowerBar(int frame, int x, int y, Graphics g)
	{
		if(GameCanvasEx.IsStatePowerUp())
		{
			g.setClip(0, 0, 240, 298);
			g.drawImage(GameCanvasEx.RM_GetResource_Image(47), x - 3, y - 3, 20);
		}
		int court_offset = 138 - frame;
		g.setClip(x, y + court_offset, 6, 138 - court_offset);
		g.drawImage(GameCanvasEx.RM_GetResource_Image(46), x, y, 20);
	}

	/**
	 * Direction values run over 0..255 here; the first branch takes both ends of that range. The
	 * diagonal ranges draw a third, offset line to thicken the cue.
	 */
	void drawATCue(int cue_direction, int x, int y, Graphics g)
	{
		// per-direction pixel offsets used to thicken the cue line
		int dx1 = 0;
		int dy1 = 0;
		int dx2 = 0;
		int dy2 = 0;
		int dx3 = 0;
		boolean doubleLine = false;
		if(cue_direction < 10 || cue_direction > 245)
		{
			dx1 = 0;
			dx2 = 0;
			dx3 = 0;
			dy1 = 1;
			dy2 = 0;
		} else
		if(cue_direction < 52)
		{
			dx1 = 1;
			dx2 = 1;
			dx3 = 0;
			dy1 = 1;
			dy2 = 0;
			doubleLine = true;
		} else
		if(cue_direction < 74)
		{
			dx1 = 1;
			dx2 = 1;
			dx3 = 0;
			dy1 = 0;
			dy2 = 0;
		} else
		if(cue_direction < 117)
		{
			dx1 = 1;
			dx2 = 0;
			dx3 = 0;
			dy1 = -1;
			dy2 = -1;
			doubleLine = true;
		} else
		if(cue_direction < 138)
		{
			dx2 = 0;
			dx3 = 0;
			dx1 = 0;
			dy1 = -1;
			dy2 = 0;
		} else
		if(cue_direction < 181)
		{
			dx1 = -1;
			dx2 = -1;
			dx3 = 0;
			dy1 = -1;
			dy2 = 0;
			doubleLine = true;
		} else
		if(cue_direction < 202)
		{
			dx1 = -1;
			dx2 = -1;
			dx3 = 0;
			dy1 = 0;
			dy2 = 0;
		} else
		{
			dx1 = -1;
			dx2 = 0;
			dx3 = 0;
			dy1 = 1;
			dy2 = 1;
			doubleLine = true;
		}
		// Adding 128 turns the direction by half of the 256 range, so the cue extends away from
		// the aim. Shifting by 14 divides the scaled sine and cosine by 16384. y is subtracted
		// because screen y grows downward.
		cue_direction += 128;
		int user_x = x + ((GameCanvasEx.cos(cue_direction) * 175) >> 14);
		int user_y = y - ((GameCanvasEx.sin(cue_direction) * 175) >> 14);
		g.setClip(0, 0, 240, 298);
		// Needs Game_LoadCueColor to have run for the current player's cue, because unloaded
		// tables are null.
		g.setColor(m_cueColorLight[GameCanvasEx.s_pPlayerCue[GameCanvasEx.m_nCurrentPlayer]][3]);
		g.drawLine(x + dx1, y + dy1, user_x + dx1, user_y + dy1);
		if(doubleLine)
			g.drawLine(x + dx2, y + dy2, user_x + dx2, user_y + dy2);
		g.drawLine(x + dx3, y + 0, user_x + dx3, user_y + 0);
	}

	/**
	 * Draws the pooled string at nCurrentAction with colour 1 and secondary font 4. nNextAction ==
	 * 1 selects multi-line centred text. A null or empty string draws nothing.
	 */
	void IGA_drawATString(int frame, int x, int y, Graphics g)
	{
		String new_string = "";
		if(GameCanvasEx.m_pStringAObjPool[nCurrentAction] != null && GameCanvasEx.m_pStringAObjPool[nCurrentAction].length() > 0)
		{
			new_string = new_string + GameCanvasEx.m_pStringAObjPool[nCurrentAction];
			System.out.println("\n **************** message[1] :" + new_string);
			if(nNextAction == 1)
			{
				GameCanvasEx.GfxFontChangeSecondary(4);
				GameCanvasEx.GfxFontDrawMultiStringsCenteredColor(g, new_string, x, y, 1);
			} else
			{
				GameCanvasEx.GfxFontChangeSecondary(4);
				GameCanvasEx.GfxFontDrawStringColor(g, new_string, x, y, 1);
			}
		}
	}

	/**
	 * Same selection as IGA_drawATString, but the colour comes from nCurrentFrame and the
	 * secondary font is left unchanged.
	 */
	void drawATString(int frame, int x, int y, Graphics g)
	{
		String balls_count = "";
		if(GameCanvasEx.m_pStringAObjPool[nCurrentAction] != null && GameCanvasEx.m_pStringAObjPool[nCurrentAction].length() > 0)
		{
			balls_count = balls_count + GameCanvasEx.m_pStringAObjPool[nCurrentAction];
			if(nNextAction == 1)
				GameCanvasEx.GfxFontDrawMultiStringsCenteredColor(g, balls_count, x, y, nCurrentFrame);
			else
				GameCanvasEx.GfxFontDrawStringColor(g, balls_count, x, y, nCurrentFrame);
		}
	}

	void drawATStringTitle(int frame, int x, int y, Graphics g)
	{
		if(GameCanvasEx.m_pStringAObjPool[nCurrentAction] != null && GameCanvasEx.m_pStringAObjPool[nCurrentAction].length() > 0)
			GameCanvasEx.GfxFontDrawTitle(g, GameCanvasEx.m_pStringAObjPool[nCurrentAction], x, y, 0);
	}

	/**
	 * nCurrentFrame and nNextAction are passed through to the centred-lines routine together with
	 * 4.
	 */
	void drawATDialog(int frame, int x, int y, Graphics g)
	{
		if(GameCanvasEx.m_pStringAObjPool[nCurrentAction] != null && GameCanvasEx.m_pStringAObjPool[nCurrentAction].length() > 0)
			GameCanvasEx.Font_GfxFontDrawLinesCenteredColor(g, GameCanvasEx.m_pStringAObjPool[nCurrentAction], x, y, nCurrentFrame, nNextAction, 4);
	}

	static void drawATView3D(int frame, int x, int y, Graphics g)
	{
		g.setClip(0, 0, 240, 298);
		GameCanvasEx.Game_View3D_Refresh(g, x, y);
	}

	/**
	 * Width comes from nCurrentFrame and height from nCurrentAction.
	 */
	void drawATMenuBox(int frame, int x, int y, Graphics g)
	{
		g.setClip(x, y, nCurrentFrame, nCurrentAction);
		GameCanvasEx.Game_WideScreen_Dialog(g, x, y, nCurrentFrame, nCurrentAction, 0);
	}

	/**
	 * The dialog spans the full width from x 0, but the clip keeps only x through x +
	 * nCurrentFrame.
	 */
	void drawATDialogBox(int frame, int x, int y, Graphics g)
	{
		g.setClip(x, y, nCurrentFrame, nCurrentAction);
		GameCanvasEx.Game_WideScreen_Dialog(g, 0, y, 240, nCurrentAction, 0);
	}

	/**
	 * Fills a swatch with nNextAction as the colour inside a blue frame, 2 pixels below
	 * nScreenPosY. With nCurrentFrame == 1 the arrows alternate red and blue each tick; otherwise
	 * they take the frame colour still set. With bLoop on, a small white mark is added.
	 */
	void drawATColorBox(Graphics g)
	{
		int color = 0xff0000;
		System.out.println("***************************************** kMenu_Options_Arrow ***********************************");
		g.setClip(nScreenPosX, nScreenPosY - 3 + 5, 15, 14 - 3);
		g.setColor(nNextAction);
		g.fillRect(nScreenPosX, nScreenPosY - 3 + 5, 14, 13 - 3);
		g.setColor(0x333399);
		g.drawRect(nScreenPosX, nScreenPosY - 3 + 5, 14, 13 - 3);
		if(nCurrentFrame == 1)
			g.setColor((GameCanvasEx.m_iTimeTick & 1) == 0 ? color : 0x333399);
		drawArrows(g, nScreenPosX, nScreenPosY - 3 + 5);
		if(bLoop)
		{
			g.setClip(0, 0, 240, 298);
			g.setColor(0xffffff);
			g.fillRect(nScreenPosX + 4, nScreenPosY + 4 + 3, 7, 4);
			g.drawArc(nScreenPosX + 5, nScreenPosY + 1 + 3, 4, 3, 0, 360);
		}
	}

	void drawArrows(Graphics g, int x, int y)
	{
		int len = 5;
		g.setClip(x - len - 2, y + len - 2, x - len - 2, y + len);
		g.drawLine(x - len, y + len - 2, x - len, y + len + 2);
		g.drawLine(x - len - 1, y + len - 1, x - len - 1, y + len + 1);
		g.drawLine(x - len - 2, y + len, x - len - 2, y + len);
		g.setClip(x + 14 + len, y + len - 2, x + 14 + len + 2, y + len);
		g.drawLine(x + 14 + len, y + len - 2, x + 14 + len, y + len + 2);
		g.drawLine(x + 14 + len + 1, y + len - 1, x + 14 + len + 1, y + len + 1);
		g.drawLine(x + 14 + len + 2, y + len, x + 14 + len + 2, y + len);
	}

	/**
	 * Runs only when aiming lines are on. The simulation is reset and the shot applied to the cue
	 * ball's copy before the trace.
	 */
	void drawATAimingLine(Graphics g)
	{
		if(GameCanvasEx.m_bAimingLinesOn)
		{
			PhysicalObject.PhysicEngine_resetSimulation();
			GameCanvasEx.ApplyShotParamsToBall(GameCanvasEx.m_pCueBall.pCopy, true);
			nCurrentAction = 1;
			Game_DrawAimingLines(g, bLoop);
		}
	}

	/**
	 * A 16-pixel full-width bar at nScreenPosY in color1, with color2 lines on its top and bottom
	 * edges.
	 */
	void drawATCursor(Graphics g, int color1, int color2)
	{
		g.setClip(0, nScreenPosY - 1, 240, 17);
		g.setColor(color1);
		g.fillRect(0, nScreenPosY - 0, 240, 16);
		g.setColor(color2);
		g.drawLine(0, nScreenPosY - 0, 240, nScreenPosY - 0);
		g.drawLine(0, nScreenPosY + 15, 240, nScreenPosY + 15);
	}

	/**
	 * Hatches a 298-pixel square, the larger screen side, with diagonals every 2 pixels. It draws
	 * from the top-left corner first and then from the bottom-right.
	 */
	static void drawATPause(Graphics g, int color)
	{
		int width = 240;
		int height = 298;
		int max = Math.max(width, height);
		g.setClip(0, 0, width, height);
		g.setColor(color);
		for(int i = 0; i <= max; i += 2)
			g.drawLine(0, i, i, 0);

		for(int i = max; i >= 0; i -= 2)
			g.drawLine(max, i, i, max);

	}

	/**
	 * Text first, then the arrows; the arrows flash red on alternate ticks only while bLoop is
	 * set.
	 */
	void drawATOptions(Graphics g, int frame)
	{
		drawATString(frame, nScreenPosX, nScreenPosY, g);
		if(bLoop)
		{
			int color = 0x333399;
			color = (GameCanvasEx.m_iTimeTick & 1) == 0 ? 0xff0000 : 0x333399;
			g.setColor(color);
		} else
		{
			g.setColor(0x333399);
		}
		drawArrows(g, nScreenPosX - 7, nScreenPosY - 3 + 5);
	}

	/**
	 * Each module takes 4 bytes in pFrameSprite: a signed x offset, a signed y offset, an unsigned
	 * module id and flip flags. Module sizes take 3 bytes each, with width at +1 and height at +2.
	 */
	void drawFrame(int ID, int screenX, int screenY, Graphics g)
	{
		int modules_count = AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameDurationColBox[(ID << 1) + 1] & 0xff;
		int nAnimatedObjectDataType = nAObjectDataType;
		for(int k1 = 0; k1 < modules_count; k1++)
		{
			byte module_offset_x = AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameSprite[ID][(k1 << 2) + 0];
			int module_offset_y = AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameSprite[ID][(k1 << 2) + 1];
			int module_nID = AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameSprite[ID][(k1 << 2) + 2] & 0xff;
			int module_flags = AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pFrameSprite[ID][(k1 << 2) + 3];
			int l2 = 0;
			int module_screenX;
			// Mirroring negates the offset, subtracts the module width and inverts the module's
			// own flip bit. Example: screenX 100, offset 4, width 10 gives 86 rather than 104.
			if((nFlags & 1) != 0)
			{
				module_screenX = (screenX - module_offset_x) - (AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pModuleTypeAndSize[(module_nID * 3) + 1] & 0xff);
				if((module_flags & 1) == 0)
					l2 |= 1;
			} else
			{
				module_screenX = screenX + module_offset_x;
				if((module_flags & 1) != 0)
					l2 |= 1;
			}
			int module_screenY;
			if((nFlags & 2) != 0)
			{
				module_screenY = (screenY - module_offset_y) - (AnimatedObjectData.pStaticAnimatedObjectData[pAnimatedObjectData.nType].pModuleTypeAndSize[(module_nID * 3) + 2] & 0xff);
				if((module_flags & 2) == 0)
					l2 |= 2;
			} else
			{
				module_screenY = screenY + module_offset_y;
				if((module_flags & 2) != 0)
					l2 |= 2;
			}
			pAnimatedObjectData.drawModule(this, module_nID, module_screenX, module_screenY, l2, g);
		}

	}

	void drawFrame(int frame, Graphics g)
	{
		// Types -1 to 16, 66 and 83 draw nothing. Type 93 leaves the switch for IGA_drawATString.
		// Unlisted types draw a sprite frame.
		switch(nAObjectDataType)
		{
		default:
			drawFrame(frame, nScreenPosX, nScreenPosY, g);
			return;

		case -1:
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 66:
		case 83:
			return;

		case 24:
			if(!GameCanvasEx.m_bIsStartMenuDesactivated)
				drawATCue(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 27:
			drawATPowerBar(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 39:
			drawATString(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 40:
			drawATStringTitle(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 41:
			drawATCursor(g, 0x444466, 0x9999cc);
			return;

		case 43:
			drawATView3D(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 55:
			drawATDialogBox(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 60:
			drawATMenuBox(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 61:
			// Only the current player's interface ball gets the highlight frame and is drawn at
			// all.
			if(this == GameCanvasEx.m_pInterfaceBall[GameCanvasEx.m_nCurrentPlayer])
			{
				g.setClip(0, 0, 240, 298);
				g.setColor(0);
				g.fillRect(nScreenPosX - 2, nScreenPosY - 2, 24, 24);
				g.setColor(0x444466);
				g.drawRect(nScreenPosX - 2, nScreenPosY - 2, 23, 23);
				g.drawRect(nScreenPosX - 0, nScreenPosY - 0, 19, 19);
				g.setColor(0x9999cc);
				g.drawRect(nScreenPosX - 1, nScreenPosY - 1, 21, 21);
				drawATInterfaceBall(frame, nScreenPosX, nScreenPosY, g);
			}
			return;

		case 77:
			drawATThinking(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 78:
			drawWidescreenEffect(g);
			return;

		case 79:
			drawATDialog(frame, nScreenPosX, nScreenPosY, g);
			return;

		case 81:
			drawATColorBox(g);
			return;

		case 82:
			// The image is drawn twice, clipped to 15-pixel bands just above and just below the
			// m_pClipAO rectangle (x, y, width, height).
			g.setClip(GameCanvasEx.m_pClipAO[0], GameCanvasEx.m_pClipAO[1] - 15, GameCanvasEx.m_pClipAO[2], 15);
			g.drawImage(GameCanvasEx.RM_GetResource_Image(63), 0, 0, 20);
			g.setClip(GameCanvasEx.m_pClipAO[0], GameCanvasEx.m_pClipAO[1] + GameCanvasEx.m_pClipAO[3], GameCanvasEx.m_pClipAO[2], 15);
			g.drawImage(GameCanvasEx.RM_GetResource_Image(63), 0, 0, 20);
			return;

		case 89:
			if(!GloftMD3D.Instance_Game.IsRendering3D())
				GameCanvasEx.Game_FlashingBall(g, nCurrentFrame);
			return;

		case 90:
			drawATOptions(g, frame);
			return;

		case 92:
			drawATPause(g, 0x404040);
			return;

		case 93:
			break;
		}
		IGA_drawATString(frame, nScreenPosX, nScreenPosY, g);
	}

	/**
	 * A null object is never listed; otherwise the layer list is scanned by identity.
	 */
	static boolean AnimationPlayer_Check(AnimatedObject pAnimatedObject, int nLayer)
	{
		if(pAnimatedObject == null)
			return false;
		for(AnimatedObject pT = pRoot[nLayer]; pT != null; pT = pT.pNext)
			if(pAnimatedObject == pT)
				return true;

		return false;
	}

	// inserts the object into the layer list, kept sorted by ascending priority
	static void AnimationPlayer_Play(AnimatedObject pAnimatedObject, int nLayer)
	{
		if(pAnimatedObject == null)
		{
			System.out.println("\n************ pAnimatedObject == null*********************");
			return;
		}
		// An object already in this layer is left in place, so repeated calls do not duplicate it.
		for(AnimatedObject pT = pRoot[nLayer]; pT != null; pT = pT.pNext)
			if(pAnimatedObject == pT)
				return;

		if(pAnimatedObject.bUseWiseDraw)
			pAnimatedObject.bNeedDrawUpdate = true;
		if(pRoot[nLayer] == null)
		{
			pAnimatedObject.pNext = null;
			pRoot[nLayer] = pAnimatedObject;
		} else
		if(pRoot[nLayer].pNext == null)
		{
			// The <= comparisons put a new object ahead of existing ones with equal priority.
			// Example: inserting 3 into 1,3,5 gives 1, new 3, old 3, 5.
			if(pAnimatedObject.nPriority <= pRoot[nLayer].nPriority)
			{
				pAnimatedObject.pNext = pRoot[nLayer];
				pRoot[nLayer] = pAnimatedObject;
			} else
			{
				pRoot[nLayer].pNext = pAnimatedObject;
				pAnimatedObject.pNext = null;
			}
		} else
		if(pAnimatedObject.nPriority <= pRoot[nLayer].nPriority)
		{
			pAnimatedObject.pNext = pRoot[nLayer];
			pRoot[nLayer] = pAnimatedObject;
		} else
		{
			AnimatedObject pPrev = pRoot[nLayer];
			AnimatedObject pT = pRoot[nLayer].pNext;
			while(pT != null) 
			{
				if(pAnimatedObject.nPriority <= pT.nPriority)
				{
					pPrev.pNext = pAnimatedObject;
					pAnimatedObject.pNext = pT;
					return;
				}
				pPrev = pT;
				pT = pT.pNext;
			}
			pPrev.pNext = pAnimatedObject;
			pAnimatedObject.pNext = pT;
		}
	}

	/**
	 * Relies on nLayer still being the layer the object was inserted with. An object that is not
	 * found leaves the list unchanged.
	 */
	static void AnimationPlayer_Stop(AnimatedObject pAnimatedObject)
	{
		int nLayer = pAnimatedObject.nLayer;
		AnimatedObject pT = pRoot[nLayer];
		if(pT == pAnimatedObject)
		{
			pRoot[nLayer] = pAnimatedObject.pNext;
			pAnimatedObject.pNext = null;
			return;
		}
		for(; pT != null; pT = pT.pNext)
			if(pT.pNext == pAnimatedObject)
			{
				pT.pNext = pAnimatedObject.pNext;
				pAnimatedObject.pNext = null;
				return;
			}

	}

	// with g == null the objects are updated, otherwise they are drawn
	static void AnimationPlayer_Execute(Graphics g, boolean bWiseDraw)
	{
		for(int nLayer = 0; nLayer < 3; nLayer++)
		{
			for(AnimatedObject pT = pRoot[nLayer]; pT != null; pT = pT.pNext)
			{
				boolean draw = true;
				// In a wise pass only wise-draw objects qualify, and when drawing only those
				// flagged or covered by m_bRedrawWiseObject. In a normal pass wise-draw objects
				// are skipped.
				if(bWiseDraw)
					if(pT.bUseWiseDraw)
					{
						if(g != null)
							if(GameCanvasEx.m_bRedrawWiseObject || pT.bNeedDrawUpdate)
								pT.bNeedDrawUpdate = false;
							else
								draw = false;
					} else
					{
						draw = false;
					}
				else
				if(pT.bUseWiseDraw)
					draw = false;
				if(draw)
					if(g == null)
					{
						switch(pT.nAObjectDataType)
						{
						default:
							if(!GameCanvasEx.m_bIsGamePaused)
								pT.play();
							break;

						case 16:
						case 24:
						case 39:
						case 40:
						case 41:
						case 43:
						case 55:
						case 60:
						case 61:
						case 77:
						case 78:
						case 79:
						case 81:
						case 82:
						case 83:
						case 84:
						case 89:
						case 90:
						case 92:
						case 93:
							break;

						case 27:
							// The power bar frame follows m_fPower_Interface rather than play().
							// Example: 8192 gives (8192 * 138) >> 14 = 69.
							pT.nCurrentFrame = (short)((GameCanvasEx.m_fPower_Interface * 138) >> 14);
							break;

                        case -1:
                            break;
						}
					} else
					{
						int frame = 0;
						switch(pT.nAObjectDataType)
						{
						default:
							// Sprite types look up the frame ID stored at 1 + nCurrentFrame in the
							// action array.
							frame = AnimatedObjectData.pStaticAnimatedObjectData[pT.pAnimatedObjectData.nType].pActions[pT.nCurrentAction][1 + pT.nCurrentFrame] & 0xff;
							break;

						case 16:
						case 39:
						case 40:
						case 41:
						case 43:
						case 55:
						case 60:
						case 61:
						case 78:
						case 79:
						case 81:
						case 82:
						case 83:
						case 84:
						case 89:
						case 90:
						case 92:
						case 93:
                        case -1:
							break;

						case 24:
							// For the cue the frame argument carries the aim angle rather than a
							// frame ID.
							frame = GameCanvasEx.arctan(GameCanvasEx.m_cueTargetDirection[1], GameCanvasEx.m_cueTargetDirection[0]);
							break;

						case 27:
							frame = (GameCanvasEx.m_fPower_Interface * 138) >> 14;
							break;

						case 77:
							frame = GameCanvasEx.m_iThinking;
							break;
						}
						pT.drawFrame(frame, g);
					}
			}

		}

	}

	/**
	 * Paints black the area from the table offset to the bottom-right, and again from 148 pixels
	 * right of the table's x.
	 */
	static void Game_DrawInterface()
	{
		GameCanvasEx.g_graBackBuffer.setClip(0, 0, 240, 298);
		GameCanvasEx.g_graBackBuffer.setColor(0);
		GameCanvasEx.g_graBackBuffer.fillRect(GameCanvasEx.m_tableOffset_X - 0, GameCanvasEx.m_tableOffset_Y - 0, 240 - (GameCanvasEx.m_tableOffset_X - 0), 298 - (GameCanvasEx.m_tableOffset_Y - 0));
		GameCanvasEx.g_graBackBuffer.fillRect(GameCanvasEx.m_tableOffset_X + 148, GameCanvasEx.m_tableOffset_Y, 240 - (GameCanvasEx.m_tableOffset_X + 148), 298 - GameCanvasEx.m_tableOffset_Y);
	}

	/**
	 * Clears the collision count, jump state and spin on the cue ball copy. Any nonzero speed is
	 * replaced by 0x12c000, so every previewed shot uses the same speed.
	 */
	static void Game_AimingLineSetShotParams()
	{
		GameCanvasEx.m_nbCollisions = 0;
		GameCanvasEx.m_pCueBall.pCopy.jumpTimeLeft = 0;
		GameCanvasEx.m_pCueBall.pCopy.jumpStep = 0;
		GameCanvasEx.Vector2D_setTo3((GameCanvasEx.m_pCueBall.pCopy.XY_spin), 0, 0);
		GameCanvasEx.m_pCueBall.pCopy.Z_spin_ratio = 0;
		if(GameCanvasEx.m_pCueBall.pCopy.speed != 0)
			GameCanvasEx.m_pCueBall.pCopy.speed = 0x12c000;
	}

	static void Game_DrawAimingLines(Graphics g, boolean isFlash)
	{
		if(GameCanvasEx.m_bRecalculateCueLine)
		{
			int max = 1;
			int simCount = 1000;
			GameCanvasEx.m_bDrawGhost = false;
			Game_AimingLineSetShotParams();
			PhysicalObject.g_iBallsMovingInFrame = 1;
			// simulate the cue ball up to its first collision
			for(int bHit = 0; PhysicalObject.g_iBallsMovingInFrame != 0 && bHit < max;)
			{
				PhysicalObject.g_iBallsMovingInFrame = 0;
				simCount = PhysicalObject.PhysicEngine_updateBallsToFirstCollision(PhysicalObject.PhysicEngine_pRootBalls_sim, simCount, true);
				// A negative result resets the step budget to 1000, and the loop continues while
				// balls still move. Types 1, 8 and 16 enable the ghost ball; any other type forces
				// the loop to end. Because max is 1, any non-negative result ends it.
				if(simCount >= 0)
				{
					// Type 1 is the case where a colliding ball is recorded; its visor point lies
					// 27 steps along that ball's direction, with y negated.
					if(PhysicalObject.PhysicEngine_pCollidingObject.type == 1)
					{
						GameCanvasEx.m_pCueAimingBallHit = PhysicalObject.PhysicEngine_pCollidingBall;
						GameCanvasEx.m_iCueAimingBallVisorX = GameCanvasEx.m_pCueAimingBallHit.x + (GameCanvasEx.m_pCueAimingBallHit.direction[0] * 27);
						GameCanvasEx.m_iCueAimingBallVisorY = -(GameCanvasEx.m_pCueAimingBallHit.y + (GameCanvasEx.m_pCueAimingBallHit.direction[1] * 27));
					} else
					{
						GameCanvasEx.m_pCueAimingBallHit = null;
					}
					if(PhysicalObject.PhysicEngine_pCollidingObject.type == 1 || PhysicalObject.PhysicEngine_pCollidingObject.type == 8 || PhysicalObject.PhysicEngine_pCollidingObject.type == 16)
						GameCanvasEx.m_bDrawGhost = true;
					else
						bHit = max;
					bHit++;
				} else
				{
					simCount = 1000;
				}
			}

			// The trace is cached until m_bRecalculateCueLine is set again. The visor extends past
			// the stop point only when the copy is still moving faster than 16384.
			GameCanvasEx.m_bRecalculateCueLine = false;
			GameCanvasEx.m_iLastCueTargetX = GameCanvasEx.m_pCueBall.pCopy.x;
			GameCanvasEx.m_iLastCueTargetY = -GameCanvasEx.m_pCueBall.pCopy.y;
			PhysicalObject tempBall = GameCanvasEx.m_pCueBall.pCopy;
			if(tempBall.speed > 16384)
			{
				GameCanvasEx.m_iCueAimingVisorX = tempBall.x + (tempBall.direction[0] * 27);
				GameCanvasEx.m_iCueAimingVisorY = -(tempBall.y + (tempBall.direction[1] * 27));
			} else
			{
				GameCanvasEx.m_iCueAimingVisorX = GameCanvasEx.m_iLastCueTargetX;
				GameCanvasEx.m_iCueAimingVisorY = GameCanvasEx.m_iLastCueTargetY;
			}
		}
		// The copy is stopped on every call, whether or not a new trace ran.
		GameCanvasEx.m_pCueBall.pCopy.speed = 0;
	}

	/**
	 * Builds the tables once per cue type. The shared resource is loaded on first use, and each
	 * cue takes 24 bytes, which are six big-endian ints. Example: cue type 2 reads bytes 48 to 71.
	 */
	static void Game_LoadCueColor(int nCueType)
	{
		if(m_cueColorLight[nCueType] != null && m_cueColorDark[nCueType] != null)
			return;
		if(GameCanvasEx.s_pCueColorsData == null)
		{
			GameCanvasEx.RM_Load(132);
			GameCanvasEx.RM_Synchronize(-1);
			GameCanvasEx.s_pCueColorsData = GameCanvasEx.RM_GetResource_Array_Byte(132);
		}
		int offset = nCueType * 24;
		int colors[] = new int[6];
		for(int i = 0; i < 6; i++)
        {
			colors[i] = GameCanvasEx.readIntBigEndian(GameCanvasEx.s_pCueColorsData, offset);
        	offset += 4;
        }
		m_cueColorLight[nCueType] = new int[10];
		m_cueColorDark[nCueType] = new int[10];
		// Both tables follow the layout 2, c, 100, c, 2, c, 70, c, 2, c. The light table takes
		// colours 4, 0, 4, 2, 4 and the dark table colours 5, 1, 5, 3, 5. drawATCue uses entry 3,
		// which is colour 0.
		byte index = 0;
		m_cueColorLight[nCueType][index] = 2;
		m_cueColorDark[nCueType][index] = 2;
		index++;
		m_cueColorLight[nCueType][index] = colors[4];
		m_cueColorDark[nCueType][index] = colors[5];
		index++;
		m_cueColorLight[nCueType][index] = 100;
		m_cueColorDark[nCueType][index] = 100;
		index++;
		m_cueColorLight[nCueType][index] = colors[0];
		m_cueColorDark[nCueType][index] = colors[1];
		index++;
		m_cueColorLight[nCueType][index] = 2;
		m_cueColorDark[nCueType][index] = 2;
		index++;
		m_cueColorLight[nCueType][index] = colors[4];
		m_cueColorDark[nCueType][index] = colors[5];
		index++;
		m_cueColorLight[nCueType][index] = 70;
		m_cueColorDark[nCueType][index] = 70;
		index++;
		m_cueColorLight[nCueType][index] = colors[2];
		m_cueColorDark[nCueType][index] = colors[3];
		index++;
		m_cueColorLight[nCueType][index] = 2;
		m_cueColorDark[nCueType][index] = 2;
		index++;
		m_cueColorLight[nCueType][index] = colors[4];
		m_cueColorDark[nCueType][index] = colors[5];
		index++;
	}

	/**
	 * Creates the three empty layer heads before any object can be listed.
	 */
	static 
	{
		pRoot = new AnimatedObject[3];
	}
}
