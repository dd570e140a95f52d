import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvasEx extends Canvas implements Runnable {

	static int Keypad_State_Old = 0;
	static int Keypad_State_Current = 0;
	static int m_nBallsToSpot = 0;
	static boolean m_bIsTableOpen;

	static int[] m_pBallFlag = new int[8];

	static boolean include_ig_ads = false;

	static int m_iRefreshMenuSteps;
	static boolean playplay=false;
	static long loopsound=0;
	static boolean afterinterrupt=false;


	static int s_nTypeRules;

	static boolean m_bIsStartMenuDesactivated;

	static byte m_gameCurrentType;

	static int m_nMenuStartChoice;
	static int m_nRules;

	static int m_nStateMachineArgument;

	static int[] m_pCharacterBasicStringID = {
			0,
			1 << 16,
			2 << 16,
			3 << 16,
			4 << 16,
			5 << 16,
			6 << 16,
			7 << 16,
			8 << 16
	};

	static boolean playonce=true;
	static boolean m_bIsPositionWhiteBall;

	static byte m_nextBall_NineBall;

	static boolean m_bHasShotBeenSet;
	static int m_fPower_Interface;

	static boolean m_powerIncreasing = true;



	

	static String[] m_pStringAObjPool = new String[50];

	static AnimatedObject[] m_pInterfaceBall;
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];
	static int m_nCurrentMenuLength;
	static int m_nCurrentMenuNbSelectableItems;
	static int m_iCurrentMenuItemIndex;

	static AnimatedObject m_pMenuCursor;

	static int m_iDelay;

	static AnimatedObject m_pMenuCue;
	static AnimatedObject m_pClip;
	static boolean m_bMenuLostFocus;

	static boolean m_bUseOptimizedSplashMenu;
	static int[] m_pClipAO = new int[4];

	static int m_iMenuTransitionState;
	static int m_iMenuCueIteration;
	static int m_iMenuItemCenterY;
	static int m_iMenuDirection;

	static int m_iMenuStartCuePosX;
	static AnimatedObject m_pMoveDownArrow;
	static AnimatedObject m_pMoveUpArrow;

	static int m_iScratchLegalZone_TargetColor;
	static int m_iScratchLegalZone_CurrentColor;
	static int m_iScratchLegalZone_FadeColor1;
	static int m_iScratchLegalZone_FadeColor2;

	static int[] m_pPlayerType = new int[2];
	static int m_nCurrentPlayer;

	static boolean m_bIsBreakDone;
	static int[] m_iCharacter_Player = new int[2];

	static PhysicalObject[] m_pBalls = new PhysicalObject[16];

	
	static String[] s_pScrollingText;
	static String s_pScrollingText_InitialString;
	static int s_nScrollingText_NbLinesToDisplay;
	static int s_iScrollingText_Line;
	static int s_nScrollingText_NbLinesDisplaying;

	static boolean m_bShowInterfaceBall;

	static boolean s_bIsMenuState;

	static int minTmpY;
	static int maxTmpY;

	static int[] s_pMenuVisibles;

	static int m_iTimeDiff;

	
	
	void Game_Menu_Start_Update() {
		

		// Together with playplay, this issues a second MusicMenuPlay on the frame after the one
		// that set loopsound to 1.
		loopsound++;
		if(playplay&&(loopsound==2)){
			MusicMenuPlay(0);
			playplay=false;
		}
		if (m_bMenuLostFocus || m_bIsStartMenuDesactivated) {
			Menu_CreateMenu(6);

			// Without the ads entry, items from index 2 onward sit one slot earlier, so the stored
			// choice values shift with them.
			if (m_iCurrentMenuItemIndex >= 2) {
				if (!include_ig_ads) {
					m_iCurrentMenuItemIndex--;
					m_nMenuStartChoice--;
					m_nStateMachineArgument--;
				}
			}

			m_pMenu[0].removeFromDrawList();

			// The subtraction binds before the shift, so this centres the font inside the 59-pixel
			// band starting at y 176; a 15-pixel font gives 176 + 22 = 198.
			m_iMenuItemCenterY = 176 + (59 - GetFontModuleHeight(0) >> 1);
			int nTmpY = m_iMenuItemCenterY;
			int nTmpIndex = m_iCurrentMenuItemIndex;
			int nTmpLargest = 0;
			int nTmpWidth;

			// Items are laid out from the current one downward, and after half the list the cursor
			// jumps above the centre for the rest. For 5 items, offsets from the centre are 0,
			// +20, -60, -40, -20.
			for (int i = 0; i < m_nCurrentMenuLength; i++) {
				if (nTmpIndex >= m_nCurrentMenuLength) {
					nTmpIndex = 0;
				}

				m_pMenu[nTmpIndex].nScreenPosY = nTmpY;
				m_pMenu[nTmpIndex].bUseWiseDraw = true;
				// minTmpY and maxTmpY are only widened here and never reset in this method; the
				// wrap branch below depends on them.
				if (i == (m_nCurrentMenuLength >> 1) - 1) {
					nTmpY = m_iMenuItemCenterY - (m_nCurrentMenuLength >> 1) * 20;
					if ((m_nCurrentMenuLength & 1) != 0) nTmpY -= 20;
				} else {
					nTmpY += 20;
				}
				nTmpWidth = GfxFontMultiStringsLargestWidth(m_pStringAObjPool[m_pMenu[i].nCurrentAction]);
				if (nTmpWidth > nTmpLargest) {
					nTmpLargest = nTmpWidth;
				}

				if (m_pMenu[nTmpIndex].nScreenPosY < minTmpY) {
					minTmpY = m_pMenu[nTmpIndex].nScreenPosY;
				}

				if (m_pMenu[nTmpIndex].nScreenPosY > maxTmpY) {
					maxTmpY = m_pMenu[nTmpIndex].nScreenPosY;
				}

				nTmpIndex++;
			}

			m_pMenuCue.nScreenPosX = 120 - (nTmpLargest >> 1) - 15;
			m_pMenuCue.nScreenPosY = 205;

			m_iMenuStartCuePosX = m_pMenuCue.nScreenPosX;

			if (m_bMenuLostFocus && !afterinterrupt) {
				System.out.println("playing title musicccccccccccccccccccccc :");
				if(!playonce){
					MusicMenuPlay(0);
					System.out.println("in play :");
					playplay=true;
					loopsound=1;
				}
				playonce=true;
			}
			else{
				afterinterrupt=false;
			}

			s_bIsMenuState = true;
		}

		// Adding the item count before % keeps the index non-negative, because Java's % keeps the
		// dividend's sign. Index 0 of 5 gives a previous neighbour of 4.
		s_pMenuVisibles[0] = (m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
		s_pMenuVisibles[1] = (m_iCurrentMenuItemIndex + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
		s_pMenuVisibles[2] = (m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;

		for (int i = 0; i < 3; i++) {
			m_pMenu[s_pMenuVisibles[i]].addToDrawList();
		}

		if (m_bMenuLostFocus || m_bIsStartMenuDesactivated) {
			int nButtonX = 37;
			for (int i = 0; i < 3; i++) {
				TouchScreen.addButton(
						nButtonX,
						m_pMenu[s_pMenuVisibles[i]].nScreenPosY - 1,
						165,
						18,
						21126 + i);
			}
		}

		if (m_bMenuLostFocus) {
			m_iMenuTransitionState = 0;
			AnimatedObject.Game_LoadCueColor(m_iMenuTransitionState);

			m_pClipAO[0] = 0;
			m_pClipAO[1] = 176;
			m_pClipAO[2] = 240;
			m_pClipAO[3] = 59;

			m_bMenuLostFocus = false;

			int nMedianX = 120;

			m_iMenuCueIteration = 0;

			m_pMoveUpArrow.setPosition(nMedianX, m_pClipAO[1] - 6 - 5 );
			m_pMoveUpArrow.addToDrawList();
			m_pMoveDownArrow.setPosition(nMedianX, m_pClipAO[1] + m_pClipAO[3] + 4 + 5 );
			m_pMoveDownArrow.addToDrawList();

			TouchScreen.addButton(nMedianX - 10, m_pClipAO[1] - 6 - 5 - 14, 20, 20, 10126);
			TouchScreen.addButton(nMedianX - 10, m_pClipAO[1] + m_pClipAO[3] + 5, 20, 20, 10127);

			Show_SoftKeyText(-1, -1);
		} else {
			m_bUseOptimizedSplashMenu = true;
		}

		int nMoveToY = 0;
		boolean bKeyPressed = false;

		// Edge detection: only keys down this frame and up last frame count, so a held key fires
		// once.
		if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x200020)) != 0) {
			bKeyPressed = true;
		}

		s_pMenuVisibles[3] = -1;

		// While idle, the items two away are hidden, leaving only the three neighbours drawn.
		if (m_iMenuDirection == 0 && m_iMenuTransitionState < 2 && !bKeyPressed) {
			m_pClip.bNeedDrawUpdate = true;

			m_pMenu[(m_iCurrentMenuItemIndex + 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].removeFromDrawList();
			m_pMenu[(m_iCurrentMenuItemIndex - 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].removeFromDrawList();

			Game_MenuUpdate(true, false);

		} else if (m_iMenuDirection < 0 && m_iMenuTransitionState < 2) {
			// While scrolling, the item two slots ahead is kept as a fourth visible entry so it
			// can slide into view.
			s_pMenuVisibles[3] = (m_iCurrentMenuItemIndex + 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
			nMoveToY = 5;

		} else if (m_iMenuDirection > 0 && m_iMenuTransitionState < 2) {
			s_pMenuVisibles[3] = (m_iCurrentMenuItemIndex - 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
			nMoveToY = -5;
		}

		// Direction moves toward zero in 5-pixel steps, so a value of ±20 finishes a one-row
		// scroll in four frames.
		m_iMenuDirection += nMoveToY;
		if ((nMoveToY != 0) || (m_iRefreshMenuSteps > 0)) {
			if (m_iRefreshMenuSteps > 0) m_iRefreshMenuSteps--;

			m_iMenuTransitionState = 1;
			m_pClip.bNeedDrawUpdate = true;
			int nTmpMinY = m_iMenuItemCenterY - (m_nCurrentMenuLength >> 1) * 20;
			int nTmpMaxY = m_iMenuItemCenterY + (m_nCurrentMenuLength >> 1) * 20;

			if ((m_nCurrentMenuLength & 1) != 0) {
				nTmpMinY -= 10;
				nTmpMaxY += 10;
			}
			
			for (int i = 0; i < m_nCurrentMenuLength; i++) {
				m_pMenu[i].nScreenPosY += nMoveToY;

				m_pMenu[i].bNeedDrawUpdate = true;
			}

			Game_BackBuffer_Refresh(true);

		} else {
			// wrap items that scrolled past the menu bounds
			for (int i = 0; i < m_nCurrentMenuLength; i++) {
				if (m_pMenu[i].nScreenPosY > maxTmpY) {
					m_pMenu[i].nScreenPosY = minTmpY;
				} else if (m_pMenu[i].nScreenPosY < minTmpY) {
					m_pMenu[i].nScreenPosY = maxTmpY;
				}
			}
		}

		if (m_iMenuDirection == 0 && m_iMenuTransitionState == 1) {
			m_iMenuTransitionState = 0;
		}

		if (m_iMenuTransitionState == 0) {
			
			// A fresh press starts the cue strike; m_iDelay 10 then paces the blinking in state 4.
			if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x200020)) != 0) {
				m_iMenuTransitionState = 3;
				m_iDelay = 10;
			} else {
				if (m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX > 120) {
					m_iMenuTransitionState = 4;
				}
			}
		}

		if (m_iMenuTransitionState != 0 && m_iMenuTransitionState != 1) {
			if (m_iMenuTransitionState == 2) {
				m_iMenuCueIteration += 20;
				if (m_iMenuCueIteration >= 184 && m_iMenuCueIteration <= 200) {
					m_iMenuTransitionState = 3;
					m_iMenuCueIteration = m_pMenuCue.nScreenPosX;
				}
				m_pMenuCue.bNeedDrawUpdate = true;
			} else if (m_iMenuTransitionState == 3) {
				m_pMenuCue.nScreenPosX += 20;
				// The cue advances 20 pixels per frame and is clamped at the selected label's left
				// edge, its centre minus half its width.
				if (m_pMenuCue.nScreenPosX >= m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX
						- (GfxFontMultiStringsLargestWidth(m_pStringAObjPool[m_pMenu[m_iCurrentMenuItemIndex].nCurrentAction]) >> 1)) {
					m_pMenuCue.nScreenPosX = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX
							- (GfxFontMultiStringsLargestWidth(m_pStringAObjPool[m_pMenu[m_iCurrentMenuItemIndex].nCurrentAction]) >> 1);
					m_iMenuTransitionState = 4;
					SoundPlay(5, false, 1);
				}

				m_pMenu[(m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;
				m_pMenu[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
				m_pMenu[(m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;

				Game_BackBuffer_Refresh(true);
			} else if (m_iMenuTransitionState == 4) {
				// The frame alternates on the delay's parity. State 5 is reached after ten frames.
				if (m_iDelay % 2 == 0) {
					m_pMenu[m_iCurrentMenuItemIndex].nCurrentFrame = 0;
				} else {
					m_pMenu[m_iCurrentMenuItemIndex].nCurrentFrame = 1;
				}

				if (m_iDelay >= 0) m_iDelay--;

				if (m_iDelay == 0) {
					m_iMenuTransitionState = 5;
				}

				m_pMenu[(m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;
				m_pMenu[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
				m_pMenu[(m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;

				m_pMenuCursor.nScreenPosX += 25;

				Game_BackBuffer_Refresh(true);
			}
		} else {
			m_iMenuCueIteration += 6;
		
		}

		// idle swing of the cue
		if (m_iMenuTransitionState <= 2) {
			// The swing phase wraps so it stays within 0..256.
			if (m_iMenuCueIteration > 256)
				m_iMenuCueIteration -= 256;

			// The offset is the sine result times 10, shifted down 14 bits; a result of 16384
			// gives 10 pixels.
			int nTmpOffset = (sin(m_iMenuCueIteration) * 10 >> 14);
			m_pMenuCue.nScreenPosX = m_iMenuStartCuePosX + nTmpOffset;
	}
	}

	void Game_Initialize_Game_Normal() {
		m_nBallsToSpot = 0;
		m_nRules = s_nTypeRules;

		m_gameCurrentType = 4;
		 if (m_nRules == 0) {
		        Game_Init8BallUS();
		        Scene_Refresh(152);
		    } else if (m_nRules == 1) {
		        Game_Init8BallUS();
		        Scene_Refresh(152);
		        // Rules 1 run the US setup first, then the UK setup over it.
		        Game_Init8BallUK();
		    } else if (m_nRules == 2) {
		        Game_Init8BallUS();
		        Scene_Refresh(153);
		    }

		    JitterBalls();

		    m_bIsBreakDone = false;
		    m_bHasShotBeenSet = false;

		    Game_InitGameDefault();

		    if (m_nRules == 2) {
		        m_bShowInterfaceBall = true;
		        m_bIsTableOpen = false;

		        m_nextBall_NineBall = 1;

		        // Each player owns 4 ints in m_pBallFlag, so player 1's entry here is index 5.
		        // Both players start targeting ball 1.
		        m_pBallFlag[(m_nCurrentPlayer << 2) + 1] = 1 << m_nextBall_NineBall;
		        m_pBallFlag[((1 - m_nCurrentPlayer) << 2) + 1] = 1 << m_nextBall_NineBall;

		        m_pInterfaceBall[0].nCurrentFrame = m_nextBall_NineBall;
		        m_pInterfaceBall[1].nCurrentFrame = m_nextBall_NineBall;

		        Dialog_Enqueue(6488101, 0);
		    } else {
		        m_nextBall_NineBall = 0;
		    }

		    Game_Interface_Show();

		    m_bIsPositionWhiteBall = true;

		    Game_BackBuffer_Refresh(true);

		    // cheat saves
		    Cheat_ReplayShotSaveParams();

		    if (m_nMenuStartChoice == 0) {
		        // Character IDs sit in the upper 16 bits of the dialog string ID.
		        Dialog_Enqueue(5832704 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
		    } else if (s_nTypeRules == 1 && m_pPlayerType[1] != -1) {
		        Dialog_Enqueue(5832704 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
		    }
	}

	void Game_Initialize_String_Scrolling() {
		String strTmp = null;

		if (s_pScrollingText == null) {
			strTmp = Font_StringToMultiString(s_pScrollingText_InitialString, 180);

			// find out how much line we have
			s_nScrollingText_NbLinesToDisplay = GfxFontCountLines(strTmp);

			// initialize the array of strings, one per line
			s_pScrollingText = new String[s_nScrollingText_NbLinesToDisplay];

			int nCursorStringTmp = 0;
			int nCursorStringTmpEndOfLine = -1;
			int nCursorStringTmpEndOfLineTmp1 = -1;
			int nCursorStringTmpEndOfLineTmp2 = -1;
			for (int i = 0; i < s_nScrollingText_NbLinesToDisplay; i++) {
				// A line ends at the earlier of '|' or char 127. If neither is found, it runs to
				// the end of the string.
				nCursorStringTmpEndOfLineTmp1 = strTmp.indexOf('|', nCursorStringTmp);
				nCursorStringTmpEndOfLineTmp2 = strTmp.indexOf((char) 127, nCursorStringTmp);

				if (nCursorStringTmpEndOfLineTmp1 != -1 && nCursorStringTmpEndOfLineTmp2 != -1) {
					nCursorStringTmpEndOfLine = Math.min(nCursorStringTmpEndOfLineTmp1, nCursorStringTmpEndOfLineTmp2);
				} else {
					nCursorStringTmpEndOfLine = Math.max(nCursorStringTmpEndOfLineTmp1, nCursorStringTmpEndOfLineTmp2);
				}

				if (nCursorStringTmpEndOfLine == -1) {
					nCursorStringTmpEndOfLine = strTmp.length();
				}

				s_pScrollingText[i] = strTmp.substring(nCursorStringTmp, nCursorStringTmpEndOfLine);
				// The + 1 skips the separator character.
				nCursorStringTmp = nCursorStringTmpEndOfLine + 1;
			}
		}

		// at most 12 lines are shown at once
		s_nScrollingText_NbLinesDisplaying = Math.min(s_nScrollingText_NbLinesToDisplay, 12);

		// start the renderization
		s_iScrollingText_Line = 0;
		// Lines start below the visible area and are spaced 20 pixels apart.
		int nTmpY = 257;
		for (int i = 0; i < s_nScrollingText_NbLinesDisplaying; i++) {
			m_pMenu[i] = ObjectPool_AllocateAnimatedObject(s_pScrollingText[s_iScrollingText_Line]);
			m_pMenu[i].InitAnimatedObject(36 + 3, 120, nTmpY, -99, -99, 1, 8, 1, false);
			m_pMenu[i].addToDrawList();
			nTmpY += 20;
			s_iScrollingText_Line++;
		}
	}

	int Game_Update_String_Scrolling() {
		// get the amount of pixel to advance
		int nMoving = (int) ((m_iTimeDiff << 14) * 468L >> 14) >> 14;

		// There is a minimum of one pixel, so short frames still scroll. A value of 35 gives 0
		// before the clamp.
		if (nMoving <= 0) nMoving = 1;

		if (((Keypad_State_Current & 0x100100)) != 0) {
			nMoving += 3;
		}

		// number of lines still displayed after this update
		int nAlias = s_nScrollingText_NbLinesDisplaying;

		for (int i = 0; i < s_nScrollingText_NbLinesDisplaying; i++) {
			m_pMenu[i].nScreenPosY -= nMoving;
			// test for out of screen objects
			if (m_pMenu[i].nScreenPosY < 21) {
				// associate the next string in it objString
				if (s_iScrollingText_Line < s_nScrollingText_NbLinesToDisplay) {
					ObjectPool_ChangeReferencedString(m_pMenu[i], s_pScrollingText[s_iScrollingText_Line++]);
					// This is 12 lines of 20 pixels, so a recycled line re-enters just below the
					// last visible one.
					m_pMenu[i].nScreenPosY += 240;
				} else {
					// no more lines: free the object
					ObjectPool_Deallocate(m_pMenu[i]);
					nAlias--;
				}
			}
		}
		// This is the count of lines still scrolling; 0 means the text has finished.
		return nAlias;
	}

	void Game_Update_PowerUp() {
		// The step grows with the current power: 491 at 0 and 1474 + 491 = 1965 at 16384. The bar
		// speeds up near full.
		int fTmp = (int) (((m_fPower_Interface << 14) * 1474L) >> 14);
		fTmp = (fTmp >> 14) + 491;

		// Power ping-pongs between 0 and 16384, flipping direction at each clamp.
		if (m_powerIncreasing) {
			m_fPower_Interface += fTmp;
			if (m_fPower_Interface > 16384) {
				m_fPower_Interface = 16384;
				m_powerIncreasing = false;
			}
		} else {
			m_fPower_Interface -= fTmp;
			if (m_fPower_Interface < 0) {
				m_fPower_Interface = 0;
				m_powerIncreasing = true;
			}
		}
	}

	static void Game_FlashingBall(Graphics g, int nID) {
		if (m_iScratchLegalZone_TargetColor == m_iScratchLegalZone_CurrentColor) {
			// The target alternates between the two fade colours only once the current colour has
			// arrived.
			m_iScratchLegalZone_TargetColor = m_iScratchLegalZone_TargetColor == m_iScratchLegalZone_FadeColor1 ? m_iScratchLegalZone_FadeColor2 : m_iScratchLegalZone_FadeColor1;
		} else {
			// move each color channel halfway towards the target
			int[] vTmpTarget = {(m_iScratchLegalZone_TargetColor & 0xFF0000) >> 16, (m_iScratchLegalZone_TargetColor & 0xFF00) >> 8, m_iScratchLegalZone_TargetColor & 0xFF};
			int[] vTmpCurrent = {(m_iScratchLegalZone_CurrentColor & 0xFF0000) >> 16, (m_iScratchLegalZone_CurrentColor & 0xFF00) >> 8, m_iScratchLegalZone_CurrentColor & 0xFF};

			for (int i = 0; i < 3; i++) {
				if (vTmpCurrent[i] < vTmpTarget[i]) {
					// A half-distance step plus 1 always reaches the target exactly. A channel
					// going 0 to 255 takes 8 steps: 128, 192, 224, 240, 248, 252, 254, 255.
					vTmpCurrent[i] += ((vTmpTarget[i] - vTmpCurrent[i]) >> 1) + 1;
				} else if (vTmpCurrent[i] > vTmpTarget[i]) {
					vTmpCurrent[i] -= ((vTmpCurrent[i] - vTmpTarget[i]) >> 1) + 1;
				}
			}

			m_iScratchLegalZone_CurrentColor = (vTmpCurrent[0] << 16 | vTmpCurrent[1] << 8 | vTmpCurrent[2]);
		}

		g.setColor(m_iScratchLegalZone_CurrentColor);

		// Drawing is limited to a 240-by-298 area.
		g.setClip(0, 0, 240, 298);

		int nRadius = 8;
		// The 8-pixel arc is centred on the ball, raised by one pixel.
		g.drawArc(
				m_pBalls[nID].m_animObject.nScreenPosX - (nRadius >> 1),
				m_pBalls[nID].m_animObject.nScreenPosY - (nRadius >> 1) - 1,
				nRadius,
				nRadius,
				0,
				360);
	}
}
