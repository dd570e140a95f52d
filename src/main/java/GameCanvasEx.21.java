import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvasEx extends javax.microedition.lcdui.Canvas implements Runnable
{
	static int Keypad_State_Old;
	static int Keypad_State_Current;

	static boolean s_bIsInGame;
	static boolean m_bIsScratchLostFocus;
	static boolean m_bThinkingLostFocus;
	static boolean m_bView3DLostFocus;
	static boolean m_bCharacterLostFocus;
	static boolean m_bIsInGameMenuDesactivated;
	
	static int m_nMenuStartChoice;
	static int m_nCurrentDecision;
	static int m_nStateMachineArgument;
	
	static boolean playonce = true;
	static PhysicalObject m_pCue;
	static PhysicalObject m_pCueBall;
	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
	static AnimatedObject m_pAnimThinking;
	static int m_iCurrentMenuItemIndex;
	static AnimatedObject    m_pMenuCursor;
	
	static boolean m_bIsPressed = false;
	
	static boolean m_bMenuLostFocus;
	static int m_iMenuTransitionState;
	static int[] m_iCharacter_Player = new int[2];
	static PhysicalObject m_pHand;
	static AnimatedObject m_pView3D;
	static boolean m_isView3DOn;
	static boolean m_bRefreshBackbuffer;
	static boolean m_bRedrawWiseObject;
	static boolean m_bUpdateBackGround;
	static boolean m_bIsInIGM = false;
	static int[] SM_Game_state;
	static int SM_Game_depth;
	static boolean s_bUpdateIngameRegion;
	static boolean m_bIsGamePaused;
	static Graphics g_graBackBuffer;
	
	/**
	 * Phase handler: vars 0 creates, 1 updates, 3 draws and 2 leaves; other values do nothing.
	 * Objects taken out of the draw list on create are flagged so that leave puts back only what
	 * was shown before.
	 */
	void SM_GamekState_Menu_InGame(int vars, boolean RUN_ONCE)
	{
		// create
		if (vars == 0)
		{
			s_bIsInGame = false;
			m_bIsInIGM = true;
			
			Game_Interface_Push_Hide();
			
			// 3D screen
			m_bView3DLostFocus = false;
			// The 3D view may be absent or already hidden, so it is removed only when drawn, and
			// the flag records that for the leave phase.
			if(m_pView3D != null && m_pView3D.isInDrawList())
			{
				m_isView3DOn = false;
				m_bView3DLostFocus = true;
                m_pView3D.bUseWiseDraw = true;
				m_pView3D.removeFromDrawList();
			}
			
			// Cue, aiming line and cue ball
			m_pCue.m_animObject.bUseWiseDraw = true;
			m_pAimingLine.bUseWiseDraw = true;
			m_pCueBall.m_animObject.bUseWiseDraw = true;
			
			// Thinking
			if(m_pAnimThinking != null && m_pAnimThinking.isInDrawList())
			{
				m_bThinkingLostFocus = true;
				m_pAnimThinking.removeFromDrawList();
			}
			
			// Characters
			if (m_pCharacters[m_iCharacter_Player[1]].isInDrawList())
			{
				m_bCharacterLostFocus = true;
				m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
			}
			
            Game_BackBuffer_Refresh();
            m_bRedrawWiseObject = true;
			
			Menu_CreateMenu(1);
			Save_SoftKeys();
			SoundStop();
			Show_SoftKeyText(6815760, -1);

			
			return;
		}
		// draw
		else if (vars == 3)
		{
			releaseIngameRegion();
			Game_DrawBackGroundMenu(g_graBackBuffer);

            return;
		}
		// update
		else if (vars == 1)
		{
			// While the menu is deactivated, each update rebuilds it and forces a back-buffer
			// redraw.
			if(m_bIsInGameMenuDesactivated)
			{
				Menu_CreateMenu(1);
				Show_SoftKeyText(6815760, -1);
                Game_BackBuffer_Refresh(true);
                m_bRedrawWiseObject = true;
			}
			
			Game_MenuUpdate(false, false);
						
			// Keys are handled only on RUN_ONCE passes. A key counts as newly pressed when its bit
			// is set in the current state but not in the previous one.
			if (RUN_ONCE)
            {
				// With start choice 9 the menu has one item less after the first
				int optionchoosen = m_iCurrentMenuItemIndex;
				// Under start choice 9, indices from 1 shift up by one, so index 1 acts as option
				// 2 and index 2 as option 3.
				if( (m_nMenuStartChoice == 9) && (m_iCurrentMenuItemIndex >= 1) )
				{
					optionchoosen++;
				}
                
                // newly pressed back key
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
                {
                    Game_Interface_Pop_Show();
				            FN_PopState_Game();
                    return;
                }
                
				// newly pressed select key
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
				{
					// Resume pops without destroying the menu here; the leave phase destroys it
					// unless it is deactivated.
					if(optionchoosen == 0)
					{
						Game_Interface_Pop_Show();
						FN_PopState_Game();
						return;
					}
					else if(optionchoosen == 2)
					{
						 Menu_DestroyMenu();
						FN_PushState_Game(27);
						return;
					}
					else if (optionchoosen == 3)
					{
						Menu_DestroyMenu();
						m_nStateMachineArgument = 5;
						FN_PushState_Game(29);
						return;
					}
					else if (1 == optionchoosen)
					{
						Menu_DestroyMenu();
						m_nCurrentDecision = 6684705;
						FN_PushState_Game(28);
						return;
					}
					else if(optionchoosen == 4)
					{
						Menu_DestroyMenu();
						m_nCurrentDecision = 6684699;
						FN_PushState_Game(28);
						return;
					}
					else if(optionchoosen == 5)
					{
						Menu_DestroyMenu();
						m_nCurrentDecision = 6684702;
						FN_PushState_Game(28);
						return;
					}
				}			
			}
			
            return;
		}
		// leave
		else if (vars == 2)
		{
			s_bUpdateIngameRegion = true;
			m_bIsInIGM = false;
			
			// 3D update
			if(m_bView3DLostFocus) {
				// Restoring the 3D view also takes the aiming line out of the draw list.
				m_isView3DOn = true;	
				m_pView3D.addToDrawList();
				m_bView3DLostFocus = false;
				m_pAimingLine.removeFromDrawList();
			}
			if(m_bThinkingLostFocus) {
				m_bThinkingLostFocus = false;
				m_pAnimThinking.addToDrawList();
			}
			// Character update
			if(m_bCharacterLostFocus) {
				m_bCharacterLostFocus = false;
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
			}

			m_pCue.m_animObject.bUseWiseDraw = false;
			m_pAimingLine.bUseWiseDraw = false;
			m_pCueBall.m_animObject.bUseWiseDraw = false;
			
			RM_Free(63);
			RM_Synchronize(-1);
			Reload_SoftKeys();
			
			// When deactivated, the menu is not destroyed here.
			if (!m_bIsInGameMenuDesactivated)
			{
				Menu_DestroyMenu();
			}
			m_bRefreshBackbuffer = true;
			m_bUpdateBackGround = false;
			
			if (m_bIsScratchLostFocus)
			{
				m_pCueBall.m_animObject.bUseWiseDraw = false;
				m_pHand.m_animObject.bUseWiseDraw = false;
			}
			
			// Maybe Not the best place to do this :(
			if (SM_Game_state[SM_Game_depth-1] == 21)
			{
				// This reads the top of the game state stack, so SM_Game_depth must be at least 1.
				m_pAimingLine.removeFromDrawList();
				m_pCue.m_animObject.removeFromDrawList();
				Game_SetBallWiseDraw(false, true, false, false);
			}
			
			// This runs after the wise-draw flags are cleared above, so the cue and cue ball
			// switch back to wise drawing whenever the 3D view is shown again.
			if (m_pView3D != null && m_pView3D.isInDrawList())
			{
				m_pCueBall.m_animObject.bUseWiseDraw = true;
				m_pCue.m_animObject.bUseWiseDraw = true;
				
				m_pView3D.bNeedDrawUpdate = true;
			}
			
			Unpause_Anim();
			Game_BackBuffer_Refresh(true);
			m_bIsGamePaused = false;
			s_bIsInGame = true;
			
			return;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	void SM_GamekState_Menu_Help(int vars, boolean RUN_ONCE)
	{
		// update
		if (vars == 1)
		{
            Game_MenuUpdate(false, false);
            
			if (RUN_ONCE)
			{
                // newly pressed select key
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
                {
                    System.out.println(("KEY_MENU_SELECT"));
                    m_bIsPressed = false;
                    FN_SwitchState_Game(70);
                    return;
                }
                
				// newly pressed back key
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
				{
					// Back resets the menu transition and marks the menu as having lost focus
					// before popping.
					System.out.println(("KEY_MENU_CANCEL"));
                    m_iMenuTransitionState = 0;
                    m_bMenuLostFocus = true;
                    FN_PopState_Game();
                    return;
				}
			}
			
            return;
		}
		// draw
		else if (vars == 3)
		{
			Game_DrawBackGroundMenu(g_graBackBuffer);
            
            return;
		}
		// create
		else if (vars == 0)
		{
			Menu_CreateMenu(4);
			Show_SoftKeyText(6815760, -1);
            return;
		}
		// leave
		else if (vars == 2)
		{
			Menu_DestroyMenu();
			m_pMenuCursor.removeFromDrawList();
			playonce = false;
            TouchScreen.removeAllButtons();
			ResetMenuButtons();
            return;
		}
	}
}
