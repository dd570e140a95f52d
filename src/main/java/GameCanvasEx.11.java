import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvasEx extends Canvas implements Runnable
{

	// head of the linked list of scene objects
	static PhysicalObject Scene_object = null;

	static boolean s_bUseProfileStartOffsetX;

		// index of the freshly entered high score, -1 if none
		static int s_iNewHighScore = -1;

		static boolean m_bIsDrawResume = true;

		static boolean m_bIsDrawRestart = true;

		static int m_nMenuStartChoice;
	
		static int m_nStateMachineArgument;
	
		// value displayed in text
		static String[] m_pHighScoreStr;
	
		static int[][] m_pHighScore;
		
		static boolean m_englishSpecial;
		static int[] m_englishTargetPos = new2_Vector2D(0, 0);
		
		// pools of objects
		static String[] m_pStringAObjPool = new String[50];
		static AnimatedObject[] m_pAObjPool = new AnimatedObject[50];
	
		static AnimatedObject m_pCue3d;
		
		static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
		
		static AnimatedObject[] m_pYesNoText = new AnimatedObject[3];
		
		// clipping zones
		static boolean m_bUseClipRect;
	
		static boolean m_bUseOptimizedSplashMenu;
	
		static int[] m_pClipAO = new int[4];
	
		static ASprite m_pSMenuButtonSprite;
		static ASprite m_pMenuBackground;
		static ASprite m_pMenuBackground2;
		static ASprite m_pMenuTopSprite;

		// the dialog box, windows or UI
		static AnimatedObject m_pDialog;
		static AnimatedObject m_pMoveDownArrow;
		static AnimatedObject m_pMoveUpArrow;
		
		// target and current colors of the scratch zone
		static int m_iScratchLegalZone_TargetColor;
		static int m_iScratchLegalZone_CurrentColor;

		// bet amount
		static int m_nBetAmount;
	
		// minimum bet
		static int m_nMinimumBetAmount;
		
		static int[][] s_pCareerGameParams;

		static AnimatedObject m_pDialogBox;

		static String[] s_pView3D_Text;

		static boolean m_bRefreshBackbuffer;

		static boolean m_bUseMenuBackGround;

		static int[] p_imageBalls;

		static int m_iCurrentHighscoreDisplayed;

		static boolean m_bRedrawWiseObject;
		
		/**
		 * Index 1 holds the character, index 3 the amount checked against bets, and index 4 the
		 * level shifted left by one with a flag in bit 0.
		 */
		static int[] m_pProfile = new int[8];

		/**
		 * This is a stack of states, and SM_Game_depth indexes its top.
		 */
		static int[] SM_Game_state;
		static int SM_Game_depth;

		static Graphics g_graBackBuffer;
		
		// identify the most over button
		public static int m_iOnOverButton;
		
		// cached position of buttons ID
		static int[] s_pMenuButtonsPos;
		
		void Game_BackBuffer_Refresh(boolean res)
		{
			m_bRefreshBackbuffer = res;
	
			Game_BackBuffer_Refresh();
		}
		
		/**
		 * m_bRefreshBackbuffer is a one-shot request that every path clears. The menu states in
		 * the first group redraw whether or not it is set.
		 */
		void Game_BackBuffer_Refresh() 
		{
			m_bRedrawWiseObject = false;
	
			switch(SM_Game_state[SM_Game_depth]) 
			{
			case 27 :
			case 28 :
			case 29 :
			case 36 :
			case 38 :
			case 70 :
				// The in-game background is drawn only when the depth is above 0, the state below
				// is not 53 and m_bUseMenuBackGround is off. Every other path draws the menu
				// background over the full 240x298 area.
				if (m_nMenuStartChoice == 4 || SM_Game_state[SM_Game_depth] != 38 || m_nStateMachineArgument == 4) 
				{
					// The depth is tested first so that SM_Game_state[SM_Game_depth - 1] is never
					// read at depth 0.
					if (SM_Game_depth != 0 && (SM_Game_state[SM_Game_depth - 1] != 53 || (m_nMenuStartChoice != 9 && m_nMenuStartChoice != 1))) 
					{
						if (SM_Game_depth != 0 && !m_bUseMenuBackGround && SM_Game_state[SM_Game_depth - 1] != 53) 
						{
							if (!m_bUseMenuBackGround && SM_Game_state[SM_Game_depth - 1] != 53) 
							{
								m_bRedrawWiseObject = true;
								m_bRefreshBackbuffer = false;
	
								Game_DrawInGameBackGround();
							}
							else 
							{
								m_bRedrawWiseObject = true;
								m_bRefreshBackbuffer = false;
								g_graBackBuffer.setClip(0, 0, 240, 298);
	
								Game_DrawBackGroundMenu(g_graBackBuffer);
							}
						}
						else 
						{
							m_bRedrawWiseObject = true;
							m_bRefreshBackbuffer = false;
							g_graBackBuffer.setClip(0, 0, 240, 298);
	
							Game_DrawBackGroundMenu(g_graBackBuffer);
						}
					}
					else 
					{
						m_bRedrawWiseObject = true;
						m_bRefreshBackbuffer = false;
						g_graBackBuffer.setClip(0, 0, 240, 298);
						Game_DrawBackGroundMenu(g_graBackBuffer);			
					}
				}
				else 
				{
					m_bRedrawWiseObject = true;
					m_bRefreshBackbuffer = false;
					g_graBackBuffer.setClip(0, 0, 240, 298);
					Game_DrawBackGroundMenu(g_graBackBuffer);
				}
				break;
			case 32 :
			case 33 :
			case 52 :
			case 53 :
			case 64 :
			case 66 :
			case 67 :
			case 68 :
			case 69 :
			case 73 :
				if (m_bRefreshBackbuffer)
				{
					m_bRedrawWiseObject = true;
					m_bRefreshBackbuffer = false;
					if (m_bUseOptimizedSplashMenu)
					{
						g_graBackBuffer.setClip(m_pClipAO[0], m_pClipAO[1], m_pClipAO[2], m_pClipAO[3]);
					}
					else
					{
						g_graBackBuffer.setClip(0, 0, 240, 298);
					}
	
					Game_DrawBackGroundMenu(g_graBackBuffer);
				}
				break;
			// These states drop a pending request without drawing anything.
			case 37 :
			case 74 :
			case 80 :
				m_bRefreshBackbuffer = false;
				break;
			default:
				if (m_bRefreshBackbuffer)
				{
					m_bRedrawWiseObject = true;
					m_bRefreshBackbuffer = false;
					Game_DrawInGameBackGround();
				}
				break;
			}
		}

		static void Game_Profile_Draw(Graphics g) {
			
			int x = 12;
			int y = 24;
			
			if(s_bUseProfileStartOffsetX)
			{
				x += 6;				
			}

			int onLevelUp = (m_pProfile[4] & 1) != 0 ? 1 : 0;
			// Bit 0 of m_pProfile[4] is a flag and the level sits in the bits above it. For
			// example, 7 is level 3 with the flag set.
			int level = m_pProfile[4] >> 1;
			int percent = ((level + CountBits_Linear(m_pProfile[6])) * 100) / 15;
			int semanticProfileLevel = level;
			if(level >= m_pProfile[1])
			{
				semanticProfileLevel++;
			}

			// Mode 0 draws nothing and mode 1 draws only the portrait frame. Both return before
			// the text.
			switch(m_pProfile[0]) 
			{
			case 0:
				return;
			case 1:
				g.setColor(0x333399);
				g.setClip(x + 5, y + 13, 63, 57);
				g.drawRect(x + 5, y + 13, 62, 56);
				return;
			case 2:
				GfxFontDrawStringColor(g, RM_GetString(6881296) + (level+1), x + 98, y + 44, 0);
				break;
			case 3:
				GfxFontDrawStringColor(g, RM_GetString(6684734), x + 98, y + 44, 0);
				break;
			case 4:
				GfxFontDrawStringColor(g, RM_GetString(6684735), x + 98, y + 44, 0);
				break;
			default:
				break;
			}

			m_pCharacters[m_pProfile[1]].setFlag(false, (byte) 1);

			// The flag is raised only around this draw so that the portrait is cut to the box
			// clip.
			m_bUseClipRect = true;
			g.setClip(x + 5, y + 13, 63, 57);
			
			m_pCharacters[m_pProfile[1]].drawFrame(0, x + 5, y + 13 + 57, g);
			m_bUseClipRect = false;

			GfxFontDrawStringColor(g, RM_GetString(6881293) + RM_GetString(6815822 + m_pProfile[1]), x + 98, y + 18, 0);

			GfxFontDrawStringColor(g, RM_GetString(6881294) + RM_GetString(6684688 + m_pProfile[2]), x + 98, y + 31, 0);
			
			GfxFontDrawStringColor(g, Font_InsertValue(RM_GetString(6881295), m_pProfile[3]), x + 98, y + 57, 0);

			int opponent = m_pProfile[1];

			int NewSemanticLevel = level;
			
			if(NewSemanticLevel >= opponent)
				NewSemanticLevel++;

			int xx = 120;
			int yy = 149;
			int dy = 15;

			GfxFontDrawStringCenteredColor(g, RM_GetString(6881297), xx, yy, 0);
			yy += dy;
			// Levels skip the profile's own character. The opponent index is the level, plus one
			// when the level is at or above m_pProfile[1]. For example, with character 2, level 2
			// shows opponent 3 and level 1 shows opponent 1.
			GfxFontDrawStringCenteredColor(g, Font_ReplaceSubstring(Font_ReplaceSubstring(RM_GetString(6881298), "%s", RM_GetString(6815822 + opponent)), "%s", RM_GetString(6815822 + NewSemanticLevel)), xx, yy, 0);

			yy += dy;

			GfxFontDrawStringCenteredColor(g, RM_GetString(6815792 + NewSemanticLevel), xx, yy, 0);

			int ycoord = 223;

			// The yes/no buttons are built only while no button positions are cached.
			if (m_bIsDrawRestart && m_bIsDrawResume && s_pMenuButtonsPos == null)
			{
				ObjectPool_ChangeReferencedString(m_pYesNoText[1], RM_GetString(6881300));
				m_pYesNoText[1].InitAnimatedObject(	39, xx, ycoord - 5, -99, -99, 1, 8, 2, true);
				m_pYesNoText[1].addToDrawList();
				
				ycoord += dy;
				ObjectPool_ChangeReferencedString(m_pYesNoText[0], RM_GetString(6881299));
				m_pYesNoText[0].InitAnimatedObject(	39, xx, (ycoord), -99, -99, 1, 8, 2, true);
				m_pYesNoText[0].addToDrawList();
				
				ResetMenuButtons();

				// screen positions of both answers, used as button centers
				int[] pCenteredButtons = new int[4];
				int index = 0;
				for(int i = 0; i < 2; i++)
				{
					// The array holds x,y pairs, entry 0 first, even though entry 0 is drawn below
					// entry 1.
					pCenteredButtons[index++] = m_pYesNoText[i].nScreenPosX;
					pCenteredButtons[index++] = m_pYesNoText[i].nScreenPosY;
				}

				SetupMenuButtons(pCenteredButtons);
				pCenteredButtons = null;
			}
		}

		void HighScore_Draw_Update()
		{
				// The background is redrawn first so that rows left empty on a short page are
				// cleared.
				Game_BackBuffer_Refresh(true);

				int yOffset = 30;
				
				// topmost entry of the displayed page, drawn in the bottom slot
				int highscore = (m_iCurrentHighscoreDisplayed * 3) + 2;

				for (int n = 2; n >= 0; --n) 
				{
					// Entries 5 and above are skipped. Slot n holds entry page*3+n, so page 1
					// shows 3 and 4 and leaves the bottom slot empty.
					if ((highscore) < 5) {
						// Rows are 80 high and 85 apart, starting at y 30. The clip is one pixel
						// taller so that the outline's bottom edge shows.
						g_graBackBuffer.setClip(0, yOffset + (n * 80 + n * 5), 240, 81);

						Single_HighScore_Draw(g_graBackBuffer, 0, yOffset + (n * 80 + n * 5), 240, 80, highscore);

						// draw the new highscore position
						if (s_iNewHighScore == (highscore)) 
						{
							g_graBackBuffer.setColor(0xFF0000);

							g_graBackBuffer.setClip(0, yOffset + (n * 80 + n * 5), 240, 81);
							
							g_graBackBuffer.drawRect(0, yOffset + (n * 80 + n * 5), 239, 79);
						}
					}
					--highscore;
				}

		} // End HighScore_Draw_Update
		
		static void Single_HighScore_Draw(Graphics g, int px, int py, int w, int h, int index){
			final int gap = 10;
			// With h of 80, the four lines are 19 pixels apart.
			int spacing = (h - 4) / 4;
			// Only the low 16 bits of the first field select the character.
			m_pCharacters[m_pHighScore[index][0] & 0xFFFF].setFlag(false, (byte) 1);	
			m_pCharacters[m_pHighScore[index][0] & 0xFFFF].drawFrame(0, px + gap, py + (h - 4) - 0, g);
			// lines are drawn from the bottom up
			int textY = py + (h - 4) - GetFontModuleHeight(0);
			String str = RM_GetString(6684799).trim() + " ";
			GfxFontDrawStringColor(g, Font_InsertValue(str, m_pHighScore[index][2]), px + gap + 90, textY, 0x000000);
			textY -= spacing;
			str = RM_GetString(6684797).trim() + " ";
			str += Font_InsertValue(RM_GetString(6815832), m_pHighScore[index][1]);
			GfxFontDrawStringColor(g, str, px + gap + 90, textY, 0x000000);
			textY -= spacing;
			str = RM_GetString(6684729).trim() + " " + m_pHighScoreStr[index];
			GfxFontDrawStringColor(g, str, px + gap + 90, textY, 0x000000);
			textY -= spacing;
			str = RM_GetString(6684798).trim() + " " + RM_GetString(6684800 + index);
			GfxFontDrawStringColor(g, str, px + gap + 90, textY, 0x000000);
		}

		static void Game_WideScreen_Dialog(Graphics g, int px, int py, int w, int h, int rgb)
		{
			g.setClip(px, py, w, h);
			g.setColor(0xFFFFFF);
			// drawRect covers h+1 rows, so h - 1 keeps the outline inside the clip. The fill then
			// covers the left edge, so only the top and bottom lines remain.
			g.drawRect(px, py, w, h - 1);
			g.setColor(rgb);
			g.fillRect(px, py + 1, w, h - 2);
		}
		
		static void Game_DrawBet(Graphics g){
			int x1 = 0;
			int y1 = 104;
			int width = 240 - x1;
			int height = 90;
			int rgb = 0x000000;
			
			// Below the minimum bet, the box is 20 shorter and moved down 12.
			if(m_pProfile[3] < m_nMinimumBetAmount)
			{
				y1 += 12;	
				height -= 20;		
			}
			
			Game_WideScreen_Dialog(g, x1, y1, width, height, rgb);
			int px = 120;
			String strTemp = RM_GetString(6815751);
			GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 5, 0x000000);
			int level = m_pProfile[4] >> 1;
			// The stake lines appear only when the amount covers this level's first parameter.
			if ((m_pProfile[3] >= s_pCareerGameParams[level][0])) {
				strTemp = RM_GetString(6815752) + Font_InsertValue(RM_GetString(6815832), s_pCareerGameParams[level][0]);
				GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 38, 0x000000);
				strTemp = RM_GetString(6815753) + Font_InsertValue(RM_GetString(6815832), s_pCareerGameParams[level][1]);
				GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 50, 0x000000);
				strTemp = RM_GetString(6815754) + Font_InsertValue(RM_GetString(6815832),m_pProfile[3]);
				GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 74, 0x000000);
			}
		}

		/**
		 * The step size depends on the amount before the change, so stepping down from 100 gives
		 * 75 while stepping up from 90 gives 100. No bound is applied here.
		 */
		static void Game_Bet_Change(int value) 
		{
			if(m_nBetAmount < 100)
			{
				m_nBetAmount += value * 10;
			}
			else if(m_nBetAmount < 500)
			{
				m_nBetAmount += value * 25;
			}
			else if(m_nBetAmount < 1000)
			{
				m_nBetAmount += value * 50;
			}
			else
			{
				m_nBetAmount += value * 100;
			} 
		}

		void Game_Draw_ScratchLegalZone()
		{
			// blink between white and black, halving the distance each step
			if (m_iScratchLegalZone_TargetColor == m_iScratchLegalZone_CurrentColor)
			{
				// The target flips only once every channel has reached it exactly.
				m_iScratchLegalZone_TargetColor = m_iScratchLegalZone_TargetColor == 0xFFFFFF ? 0x000000 : 0xFFFFFF;
			}
			else
			{
				int[] pColorTarget = new int[] {	(  m_iScratchLegalZone_TargetColor & 0x00FF0000)           >> 16,
													((m_iScratchLegalZone_TargetColor & 0x0000FF00) 	>> 8), 
													(  m_iScratchLegalZone_TargetColor 					& 0x000000FF) 	};

				int[] pColorCurrent = new int[] {	(  m_iScratchLegalZone_CurrentColor & 0x00FF0000)           >> 16,
													((m_iScratchLegalZone_CurrentColor & 0x0000FF00) 	>> 8), 
													(  m_iScratchLegalZone_CurrentColor 					& 0x000000FF) 	};

				for (int i = 0; i < 3; i++)
				{
					if (pColorCurrent[i] < pColorTarget[i])
					{
						// Adding half the gap plus one always moves at least one step and never
						// overshoots. For example, 0 toward 255 goes 128, 192, 224, 240, 248, 252,
						// 254, 255, and only then does the target flip.
						pColorCurrent[i] += (pColorTarget[i] - pColorCurrent[i]) >> 1;
						pColorCurrent[i]++;
					}
					else if (pColorCurrent[i] > pColorTarget[i])
					{
						pColorCurrent[i] -= (pColorCurrent[i] - pColorTarget[i]) >> 1;
						pColorCurrent[i]--;
					}
				}

				m_iScratchLegalZone_CurrentColor = pColorCurrent[0] << 16 | pColorCurrent[1] << 8 | pColorCurrent[2];

			}
		}
		
		
		void Game_DrawInGameBackGround() {
				AnimatedObject.Game_DrawInterface();
		}
		
		void Game_DrawBackGroundMenu(Graphics g){
		int frameID = 0;
		
		g.setColor(0x390404);
		
		g.fillRect(0, 0, 240, 298);
		
		// Only one of the two menu backgrounds is held at a time, and drawing either one drops the
		// other.
		m_pMenuBackground2 = null;
		
		if (m_pMenuBackground == null)
		{
			// load the background
		
			 RM_Load(200);
			 RM_Synchronize(-1);
			 m_pMenuBackground = new ASprite();
			 // The raw resource is freed only after the sprite has been built from it.
			 m_pMenuBackground.Load(RM_GetResource_Array_Byte(200), 0);
			 RM_Free(200);
			 RM_Synchronize(-1);
			 
		}
		
		m_pMenuBackground.PaintFrame(g, frameID, 0, 0, 0, 0, 0);
	}
		
		void Game_DrawBackGroundMenu2(Graphics g){	
		int frameID = 0;
		
		m_pMenuBackground = null;
		
		if (m_pMenuBackground2 == null)
		{
			// load the background
		
			 RM_Load(201);
			 RM_Synchronize(-1);
			 m_pMenuBackground2 = new ASprite();
			 m_pMenuBackground2.Load(RM_GetResource_Array_Byte(201), 0);
			 RM_Free(201);
			 RM_Synchronize(-1);
			 
		}
		
		m_pMenuBackground2.PaintFrame(g, frameID, 0, 0, 0, 0, 0);
	}
	
		void Game_DrawBackGroundTopBottom(Graphics g){
		g.setColor(0x350404);
		g.setClip(0, 0, 240, 298);
		g.fillRect(0, 0, 240, 298);
		
		if (m_pMenuTopSprite == null)
		{
			// load the background
		
			 RM_Load(202);
			 RM_Synchronize(-1);
			 m_pMenuTopSprite = new ASprite();
			 m_pMenuTopSprite.Load(RM_GetResource_Array_Byte(202), 0);
			 RM_Free(202);
			 RM_Synchronize(-1);
			 
		}
		
		m_pMenuTopSprite.PaintFrame(g, 0, 0, 0, 0, 0, 0);
		// The second frame is anchored at the last row of the 298-pixel area.
		m_pMenuTopSprite.PaintFrame(g, 1, 0, 297, 0, 0, 0);
	}
		 
		static void Game_Draw_VS_BackGround(Graphics g){
			
			Image i = RM_GetResource_Image(64);
			
			// upper strip as is, lower strip rotated by 180 degrees
			for (int n = 0; n < 240; n += 8) {
				g.setClip(n, 84, 8, 65);
				// Anchor 20 is TOP | LEFT. The 8-pixel columns are 30 tiles across the 240 width.
				g.drawImage(i, n, 84, 20);
				g.setClip(n, 149, 8, 65);
				// Transform 3 is the MIDP Sprite rotation by 180 degrees.
				g.drawRegion(i, 0, 0, 8, 65, 3, n, 149, 20);
			}
		}
		
		static void Game_View3D_Refresh(Graphics g, int refX, int refY)
		{
			g.setClip(refX, refY, 200, 105);
			
			g.setColor(0x7893F3); 
			g.drawRect(refX + 1, refY + 1, 200 - 3, 105 - 3);

			g.setColor(0xFFF9FF);
            g.drawRect(refX + 0, refY + 0, 200 - 1, 105 - 1);

            g.setColor(0x000000);
            g.setClip(refX + 2, refY + 2, 200 - 4, 105 - 4);

            g.fillRect(refX + 2, refY + 2, 200 - 4 + 3, 105 - 4 +3);

            g.drawImage(RM_GetResource_Image(p_imageBalls[0]), refX + 200 / 2, refY + 105 / 2, Graphics.HCENTER | Graphics.VCENTER);
            
            Game_View3D_DrawMarks(g, refX + 200 / 2, refY + 105 / 2);

			/*
			 * ENGLISH TARGET
			 */
			int x = m_englishTargetPos[0] >> 14;
			int y = m_englishTargetPos[1] >> 14;

			g.setColor(0x007C8E);
			// The 5-pixel dot is shifted by 2 so that it centers on the panel center (100, 52).
			g.fillArc(refX + 100 - 2 + x, refY + 52 - 2 + y, 5, 5, 0, 360);

			/*
			 * CUE
			 */

			// is English special ?
			m_pCue3d.setCurrentAction(m_englishSpecial ? 1 : 0);
			m_bUseClipRect = true;

			// Entry 0 of each action row is skipped, and the frame id is masked to 0..255.
			int nFrameID = AnimatedObjectData.pStaticAnimatedObjectData[m_pCue3d.nAObjectDataType].pActions[m_pCue3d.nCurrentAction][1 + m_pCue3d.nCurrentFrame] & 0xFF;
	        
			m_pCue3d.drawFrame(nFrameID, refX + 100 + x, refY + 52 + y, g );
		
			// restore the global variable
			m_bUseClipRect = false;
			
			GfxFontDrawStringColor(g, s_pView3D_Text[0], refX + 8, refY + 10, 0);
			GfxFontDrawStringColor(g, m_englishSpecial ? s_pView3D_Text[2] : s_pView3D_Text[1], refX + 128, refY + 10, 0);	
			GfxFontDrawStringCenteredColor(g, s_pView3D_Text[3] , refX + 100 , refY + 87, 0);

			int px = 169;
			int py = 78;
			int pw = 26;
			int ph = 18;
			
			ClipSet(g, px, py, pw, ph);
			// Frame 7 shows the hovered state of button 10131. The x offset of 13 is half the
			// 26-pixel width.
			m_pSMenuButtonSprite.PaintFrame(g, m_iOnOverButton == 10131 ? 7 : 6, px + 13, py, 0, 0, 0);
			ClipRestore(g);
		}
		
		static void Game_ShowActors()
		{
			// iterate a collection of cached physic objects
			for (PhysicalObject obj = Scene_object; obj != null; obj = obj._pNext)
			{
				// don't compute inactive (they are hidden anyway)
				if (!obj.m_inactive)
				{
					if (obj.m_animObject.nAObjectDataType == 0)
					{
						// Objects of type 0 get their priority changed before being queued for
						// drawing.
						obj.m_animObject.changePriority(1, -1);
					}
					obj.m_animObject.addToDrawList();		
				}
			}

		}
		
		static void Game_HideActors()
		{
			// iterate a collection of cached physic objects
			for (PhysicalObject obj = Scene_object; obj != null; obj = obj._pNext)
			{
				// Inactive objects are removed too, so none stays on the draw list.
				obj.m_animObject.removeFromDrawList();
			}
		}
		
		static void Game_UpdateActors()
		{
			// iterate a collection of cached physic objects
			for (PhysicalObject obj = Scene_object; obj != null; obj = obj._pNext)
			{
				// don't compute inactive
				if (!obj.m_inactive)
				{
					obj.update();
				}
			}
		}
		
		static AnimatedObject ObjectPool_AllocateAnimatedObject(String strMessage) 
		{

			// This takes the first free slot. All 50 slots must already hold objects.
			for(int iObj = 0; iObj < 50; iObj++)
			{
				// -1 marks a free slot
				if(m_pAObjPool[iObj].nAObjectDataType == -1) 
				{
					m_pStringAObjPool[iObj]  = strMessage;

					// String pool type
					m_pAObjPool[iObj].nAObjectDataType = -2;
					// the action index refers to the string slot
					m_pAObjPool[iObj].nCurrentAction = iObj;
					m_pAObjPool[iObj].nNextAction = 0;

					return m_pAObjPool[iObj];

				}
			}

			return m_pAObjPool[50];
		}
		
		static void ObjectPool_ChangeReferencedString(AnimatedObject pObj, String str)
		{
			if(pObj != null)
				m_pStringAObjPool[pObj.nCurrentAction]				 = str;			
		}
		
		static void ObjectPool_Deallocate(AnimatedObject pObj) 
		{
			pObj.removeFromDrawList();

			int nIndexPool = pObj.nCurrentAction;

			m_pStringAObjPool[nIndexPool] = null;

			// Resetting the type to -1 returns the slot to the pool, and the string slot is
			// cleared with it.
			pObj.nAObjectDataType = -1;
			pObj.nNextAction = 0;
			pObj.nCurrentFrame = 0;
		}
		
		static void Dialog_Destroy()
		{
			
			m_pMoveUpArrow.removeFromDrawList();
			m_pMoveDownArrow.removeFromDrawList();
			
			ObjectPool_Deallocate(m_pDialog);
			
			// The box is only hidden, not returned to the pool.
			m_pDialogBox.removeFromDrawList();
			
		}
		
		 void Dialog_Create(String refDisplayText, int positionIndex)
		{
			Dialog_Create(refDisplayText, positionIndex, 210);
		}
		
}
