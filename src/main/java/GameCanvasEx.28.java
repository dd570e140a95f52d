import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable
{
	static int Keypad_State_Old;
	static int Keypad_State_Current;
	static boolean Keypad_IsRepeatingEvents;

	static boolean m_bIsStateSetTargetLostFocus = false;
	static boolean m_bRecalculateCueLine = true;
	static boolean m_bBallHasBeenPlace;
	static boolean m_bIsInGameMenuDesactivated;
	static byte m_gameCurrentType;
	static int m_nGameMode;
	static int m_nRules;
	static int m_nStateMachineArgument;
	static boolean m_bIsJumpOccured;
	static boolean m_bIsPositionWhiteBall;
	static byte m_nextBall_NineBall;
	static byte m_gameResult;
	static boolean m_bCueBallInHand;
	static boolean m_bHasShotBeenSet;
	static boolean m_englishSpecial;
	static boolean m_bEnglishIsDisabled;
	static boolean m_bMasseIsDisabled;
	static int m_fPower_Interface;

	static int[] m_cueTargetDirection = new2_Vector2D(0, 0);
	static PhysicalObject m_pCue;
	static PhysicalObject m_pCueBall;
	static PhysicalObject m_pBallMovedByHand;
	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pPowerBar;
	static AnimatedObject m_pFlashingBall;
	static int m_nCurrentTutorial;
	static boolean m_bForceTutorial;
	static int m_nTutorialKeysAllowed;
	static boolean m_bIsTutorialKeysAllowedPressed;
	static int m_nTutorialMessageStep;
	static boolean m_bCueIsAimingBall;
	static int m_nBallToAimToDisplayDialog;
	static int[][] s_pTutorialResources;

	static int[] m_pPlayerType = new int[2];
	static int m_nCurrentPlayer;
	static boolean m_bIsBreakDone;
	static int m_iCueRotationCurrentSpeed = 4096;
	static PhysicalObject m_pHand;
	static PhysicalObject[] m_pBalls = new PhysicalObject[16];
	static boolean m_bFirstShot;
	static boolean m_bReplayShot;
	static boolean s_bAimMoved;
	static AnimatedObject m_pView3D;
	static boolean m_isView3DOn;
	static boolean m_isView3DUsed;
	static boolean m_bRefreshBackbuffer;

	static float s_cueCameraOffset;

	static boolean cheat_to_win_enabled = false;

	static int m_nFocusedPlayer;
	static int[] SM_Game_state;
	static int SM_Game_depth;
	static boolean s_topCamera;
	static int s_currentGhostBallHighlight;
	static boolean s_bUpdateIngameRegion;
	static boolean m_bIsGamePaused;
	static int m_iTimeTick;
	static boolean cheat_bUnlocked;
	static boolean cheat_bActive;

	void SM_GamekState_SetTarget(int val, boolean firsttime)
	{
		// per-frame update
		if (val == 1)
		{
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			s_bUpdateIngameRegion = true;
			// Pause is checked before any input. The flashing ball is hidden so it is not drawn
			// under the pause state.
			if (m_bIsGamePaused)
			{
				if (m_pFlashingBall != null)
					m_pFlashingBall.removeFromDrawList();

				m_bIsInGameMenuDesactivated = true;
				m_bIsStateSetTargetLostFocus = true;
				m_pCueBall.m_animObject.bUseWiseDraw = true;
				FN_PushState_Game(26);
				return;
			}

			// Soft keys depend on cue-ball-in-hand and mode 4. In mode 4 with a forced tutorial,
			// the current soft keys are left unchanged.
			if (!m_bCueBallInHand && m_nGameMode != 4)
			{
				Show_SoftKeyText(-1, 6815765);
			}
			else if (m_nGameMode != 4)
			{
				Show_SoftKeyText(6815767, 6815765);
			}
			else if (!m_bForceTutorial)
			{
				Show_SoftKeyText(6815760, 6815765);
			}
			// Key handling and state changes run only on the first call. Aiming below runs on
			// every call.
			if (firsttime)
			{
				// The flag is set whenever another state was pushed over this one. On return, the
				// cue line is rebuilt and the cue drawn normally again.
				if (m_bIsStateSetTargetLostFocus)
				{
					m_bRecalculateCueLine = true;
					m_bIsStateSetTargetLostFocus = false;
					m_pCue.m_animObject.bUseWiseDraw = false;
				}
				if (!Dialog_IsQueueEmpty())
				{
					m_bIsStateSetTargetLostFocus = true;
					m_pCueBall.m_animObject.bUseWiseDraw = true;
					FN_PushState_Game(40);
					return;
				}
				if (m_nFocusedPlayer != m_nCurrentPlayer)
				{
					m_bIsStateSetTargetLostFocus = true;
					m_pCueBall.m_animObject.bUseWiseDraw = true;
					m_nFocusedPlayer = m_nCurrentPlayer;
					FN_PushState_Game(65);
					return;
				}
				if (m_bIsPositionWhiteBall && m_bCueBallInHand)
				{
					// Stores the cue ball's current position in point0 before it is handed to
					// state 58 for placement.
					m_pCueBall.point0[0] = m_pCueBall.x;
					m_pCueBall.point0[1] = m_pCueBall.y;
					m_pBallMovedByHand = m_pCueBall;
					m_bIsStateSetTargetLostFocus = true;
					FN_PushState_Game(58);
					return;
				}
				// Each branch shows one tutorial message and then pushes state 40, so only one
				// dialog is queued per frame.
				if (m_bCueIsAimingBall && m_nBallToAimToDisplayDialog > 0)
				{
					if (m_nCurrentTutorial == 5)
					{
						if (m_nBallToAimToDisplayDialog == 3)
						{
							// Net step change depends on the key: from step 0, not pressed goes to
							// 2, then 1, shows resource index 2, and ends back at 0. Pressed stays
							// at 2 and shows index 3.
							m_nTutorialMessageStep += 2;
							if (!m_bIsTutorialKeysAllowedPressed)
							{
								m_nTutorialMessageStep--;
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								m_nTutorialMessageStep--;
								// Points the aim from the cue ball at ball 2.
								Vector2D_setTo3(m_cueTargetDirection, m_pBalls[2].x - m_pCueBall.x, m_pBalls[2].y - m_pCueBall.y);
								m_bRecalculateCueLine = true;
							}
							else
							{
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								m_nTutorialKeysAllowed = 0;
								m_nBallToAimToDisplayDialog = 0;
							}
						}
						else
						{
							m_nTutorialMessageStep += 2;
							if (!m_bIsTutorialKeysAllowedPressed)
							{
								m_nTutorialMessageStep--;
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								Vector2D_setTo3(m_cueTargetDirection, 0, 1);
								m_bRecalculateCueLine = true;
								m_nTutorialMessageStep--;
							}
							else
							{
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								// 392 * 128 = 50176 (0xC400), which includes the 0x400 bit tested
								// below, so that key press counts for the tutorial.
								m_nTutorialKeysAllowed = 392 * 128;
								m_nBallToAimToDisplayDialog = 3;
								m_bIsTutorialKeysAllowedPressed = false;
							}
						}
					}
					else
					{
						m_nTutorialMessageStep++;
						Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
						m_nBallToAimToDisplayDialog = 0;
					}
					m_bCueIsAimingBall = false;
					m_bIsStateSetTargetLostFocus = true;
					m_pCueBall.m_animObject.bUseWiseDraw = true;
					FN_PushState_Game(40);
					return;
				}
				if (m_gameCurrentType == 56 && m_nCurrentTutorial == 4)
				{
					boolean flag = false;
					if (m_nTutorialMessageStep == 0 && s_topCamera)
					{
						flag = true;
					}
					else if (m_nTutorialMessageStep == 1 && !s_topCamera)
					{
						flag = true;
					}
					else if (m_nTutorialMessageStep == 2 && s_cueCameraOffset == -400)
					{
						flag = true;
						m_nBallToAimToDisplayDialog = 2;
					}
					else if (m_nTutorialMessageStep == 4 && s_cueCameraOffset == 300)
					{
						flag = true;
						m_nBallToAimToDisplayDialog = 3;
					}
					else if (m_nTutorialMessageStep == 6)
					{
						flag = true;
					}
					if (flag)
					{
						m_nTutorialMessageStep++;
						Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
					}
				}

				//! cheat mode
				if (cheat_to_win_enabled && (Keypad_State_Current & 0x80) != 0)
				{
					playerWin();
				}

				// Toggles only on a new press of 0x800, so holding the key does not flip the flag
				// every frame.
				if (cheat_bUnlocked && (Keypad_State_Current & ~Keypad_State_Old & 0x800) != 0)
					cheat_bActive = !cheat_bActive;

				if (cheat_bActive)
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 2) != 0)
					{
						Game_BackBuffer_Refresh(true);
						cheat_bActive = false;
						m_bCueBallInHand = true;
						m_bBallHasBeenPlace = false;
						m_bIsPositionWhiteBall = true;
						m_pHand.x = m_pCueBall.x;
						m_pHand.y = m_pCueBall.y;
						m_pHand.point0[0] = m_pCueBall.point0[0];
						m_pHand.point0[1] = m_pCueBall.point0[1];
						FN_SwitchState_Game(58);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 8) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						m_gameResult = 1;
						FN_SwitchState_Game(6);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x10) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						m_gameResult = 2;
						FN_SwitchState_Game(6);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 4) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						if (!m_bFirstShot)
						{
							m_bFirstShot = false;
							m_bHasShotBeenSet = true;
							m_bReplayShot = true;
						}
						FN_PopState_Game();
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x20) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						for (int i = 0; i < 4; i++)
							Game_UnlockItems(i, false);
						Game_Options_Save();
						SoundPlay(10, true, 1);
					}
				}
				else
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
					{
						FN_SwitchState_Game(17);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 1) != 0
								&& !m_bEnglishIsDisabled)
					{
						s_bUpdateIngameRegion = true;
						FN_SwitchState_Game(10);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0)
					{
						if (m_pFlashingBall != null)
							m_pFlashingBall.removeFromDrawList();
						m_bIsStateSetTargetLostFocus = true;
						m_pCueBall.m_animObject.bUseWiseDraw = true;
						FN_PushState_Game(26);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
					{
						if (m_nGameMode == 4 && !m_bForceTutorial)
						{
							m_nStateMachineArgument = 8;
							FN_PopAllAndSwitchState_Game(38);
							return;
						}
						if (m_bCueBallInHand)
							m_bIsPositionWhiteBall = true;
					}
					// Held rather than newly pressed, and skipped when rules is 1.
					if (m_nRules != 1 && (Keypad_State_Current & 0x200) != 0)
					{
						m_bIsStateSetTargetLostFocus = true;
						FN_PushState_Game(42);
						return;
					}
				}
			}
			// Puts the ball-in-hand soft keys back if another state hid them.
			if (m_bCueBallInHand && !SoftKey_IsShowed(0))
				Show_SoftKeyText(6815767, 6815765);
			if (!cheat_bActive)
			{
				// This uses the flag from the previous frame, so the aimed ball is checked one
				// frame after the cue moved. The flag is then cleared for this frame's keys.
				if (s_bAimMoved)
					CheckBallToAim();
				s_bAimMoved = false;
				if (Keypad_IsKeyPressed_DelayCheck(262160))
				{
					s_bAimMoved = true;
					MoveAim(m_iCueRotationCurrentSpeed);
				}
				else if (Keypad_IsKeyPressed_DelayCheck(524352))
				{
					s_bAimMoved = true;
					MoveAim(-m_iCueRotationCurrentSpeed);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x400) != 0)
				{
					if ((m_nTutorialKeysAllowed & 0x400) != 0)
						m_bIsTutorialKeysAllowedPressed = true;
					s_bAimMoved = true;
					MoveAim(0x200000);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x2) != 0)
				{
					if ((m_nTutorialKeysAllowed & 0x2) != 0)
						m_bIsTutorialKeysAllowedPressed = true;
					s_bAimMoved = true;
					MoveAim_NextBall(1);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x8) != 0)
				{
					if ((m_nTutorialKeysAllowed & 0x8) != 0)
						m_bIsTutorialKeysAllowedPressed = true;
					s_bAimMoved = true;
					MoveAim_NextBall(-1);
				}
				else if ((Keypad_State_Current & 0x100100) != 0)
				{
					// Camera offset moves in steps of 20 and is clamped to -400..300. The clamp
					// lands exactly on those bounds, which lets the tutorial compare them with ==.
					s_cueCameraOffset = (float)Math.max((double)(s_cueCameraOffset - 20), -400.0F);
				}
				else if ((Keypad_State_Current & 0x20004) != 0)
				{
					s_cueCameraOffset = (float)Math.min((double)(s_cueCameraOffset + 20), 300.0F);
				}
				else if ((Keypad_State_Current & 0x800) != 0)
				{
					s_cueCameraOffset = 0;
				}
				if (s_bAimMoved)
				{
					m_pAimingLine.nCurrentAction = 0;
					m_bRecalculateCueLine = true;
					// Holding an aim key speeds rotation by 4096 per frame, up to 131072 (32 *
					// 4096). Starting from 4096, the cap is reached after 31 frames.
					m_iCueRotationCurrentSpeed = Math.min(m_iCueRotationCurrentSpeed + 1024 * 4, 32 * 1024 * 4);
					m_pCue.update();
				}
				else
				{
					// Any frame without aim movement drops rotation back to the starting speed of
					// 4096, the same value the field starts with.
					m_iCueRotationCurrentSpeed = 1024 * 4;
				}
			}
			// Precedence reads as (break done and rules 0 or 1) or rules 2, and in every case a
			// next ball must be set.
			if ((m_bIsBreakDone && (m_nRules == 0 || m_nRules == 1) || m_nRules == 2)
				&& m_nextBall_NineBall != 0)
			{
				// Created once and then reused. Its frame index is the next ball number.
				if (m_pFlashingBall == null)
				{
					m_pFlashingBall = new AnimatedObject();
					m_pFlashingBall.InitAnimatedObject(89, 0, 0, -(100 - 1), -(100 - 1), -(100 - 1), 1, 0, true);
				}
				m_pFlashingBall.nCurrentFrame = (short)m_nextBall_NineBall;
				if (m_pPlayerType[m_nCurrentPlayer] == -1)
				{
					// Blinks by toggling draw-list membership on the parity of the time tick.
					if ((m_iTimeTick & 1) == 0)
						m_pFlashingBall.addToDrawList();
					else
						m_pFlashingBall.removeFromDrawList();
				}
				m_pFlashingBall.bNeedDrawUpdate = true;
			}
			// Cycles through the 11 values 0..10.
			if (++s_currentGhostBallHighlight > 10)
				s_currentGhostBallHighlight = 0;
		}
		// state entered
		else if (val == 0)
		{
			// Entering resets shot state and draw order. It also forces a cue-line rebuild,
			// because the aim may come from a previous shot.
			m_bIsTutorialKeysAllowedPressed = false;
			m_bRecalculateCueLine = true;
			m_bIsStateSetTargetLostFocus = false;
			if (!m_bCueBallInHand && m_nGameMode != 4)
			{
				Show_SoftKeyText(-1, 6815765);
			}
			else if (m_nGameMode != 4)
			{
				Show_SoftKeyText(6815767, 6815765);
			}
			else if (!m_bForceTutorial)
			{
				Show_SoftKeyText(6815760, 6815765);
			}
			m_bIsJumpOccured = false;
			m_bReplayShot = false;
			InitializeShot();
			Game_SetBallWiseDraw(true, true, true, false);
			m_pPowerBar[0].removeFromDrawList();
			m_pPowerBar[1].removeFromDrawList();
			m_pCue.m_animObject.addToDrawList();
			m_pCue.update();
			m_pAimingLine.nCurrentAction = 0;
			m_pAimingLine.addToDrawList();
			m_pCueBall.m_animObject.bUseWiseDraw = false;
			m_isView3DUsed = false;
			Game_UpdateRadialOrder();
			Game_BackBuffer_Refresh(true);
		}
		// state left
		else if (val == 2)
		{
			// Leaving hides aiming aids and sets the cue to action 1.
			m_bIsTutorialKeysAllowedPressed = false;
			m_bIsStateSetTargetLostFocus = false;
			if (m_pFlashingBall != null && m_pFlashingBall.isInDrawList())
				m_pFlashingBall.removeFromDrawList();
			m_pAimingLine.removeFromDrawList();
			m_pCueBall.m_animObject.bUseWiseDraw = true;
			m_pCue.m_animObject.nCurrentAction = 1;
			Game_BackBuffer_Refresh(true);
		}
	}

	void SM_GamekState_SetEnglish(int val, boolean firsttime)
	{
		// per-frame update
		if (val == 1)
		{
			s_bUpdateIngameRegion = true;
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			if (m_bIsGamePaused)
			{
				FN_PushState_Game(26);
				return;
			}
			Show_SoftKeyText(6815770, 6815765);
			// English is adjusted on every call in steps of 16384 along one axis. Only the first
			// matching key applies.
			if (Keypad_IsKeyPressed_DelayCheck(524352))
			{
				MoveEnglish(16 * 1024, 0);
			}
			else if (Keypad_IsKeyPressed_DelayCheck(262160))
			{
				MoveEnglish(-16 * 1024, 0);
			}
			else if (Keypad_IsKeyPressed_DelayCheck(131076))
			{
				MoveEnglish(0, -16 * 1024);
			}
			else if (Keypad_IsKeyPressed_DelayCheck(1048832))
			{
				MoveEnglish(0, 16 * 1024);
			}
			if (firsttime)
			{
				if (!Dialog_IsQueueEmpty())
				{
					FN_PushState_Game(40);
				}
				else if (m_nFocusedPlayer != m_nCurrentPlayer)
				{
					m_nFocusedPlayer = m_nCurrentPlayer;
					FN_PushState_Game(65);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0)
				{
					FN_PushState_Game(26);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0 ||
					(Keypad_State_Current & ~Keypad_State_Old & 1) != 0)
				{
					m_pView3D.removeFromDrawList();
					m_pCue.m_animObject.bUseWiseDraw = false;
					m_pAimingLine.bUseWiseDraw = false;
					m_pCueBall.m_animObject.bUseWiseDraw = false;
					m_isView3DOn = false;
					m_isView3DUsed = false;
					m_bRefreshBackbuffer = true;
					FN_SwitchState_Game(9);
				}
				else
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x800) != 0
						&& !m_bMasseIsDisabled)
					{
						m_englishSpecial = !m_englishSpecial;

						if (m_gameCurrentType == 56 && m_nCurrentTutorial == 3 && m_englishSpecial && m_nTutorialMessageStep == 1)
						{
							// The dialog argument is 2 while the 3D view is shown and 1 otherwise.
							Dialog_Enqueue(6488083, m_pView3D.isInDrawList() ? 2 : 1);
						}
						m_pView3D.bNeedDrawUpdate = true;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
					{
						m_pView3D.removeFromDrawList();
						m_isView3DOn = false;
						FN_SwitchState_Game(17);
					}
				}
			}
		}
		// state entered
		else if (val == 0)
		{
			// Masse is re-enabled each time this state is entered.
			m_bMasseIsDisabled = false;
			Game_BackBuffer_Refresh(true);
			Show_SoftKeyText(6815770, 6815765);
			Game_Constructor_kState_SetEnglish();
		}
	}

	void SM_GamekState_WaitPowerUp(int val, boolean firsttime)
	{
		// per-frame update
		if (val == 1)
		{
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			if (m_bIsGamePaused)
			{
				FN_PushState_Game(26);
				return;
			}
			m_pCue.update();
			if (firsttime)
			{
				if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
				{
					FN_SwitchState_Game(17);
				}
				else
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0)
					{
						FN_PushState_Game(26);
					}
				}
			}
		}
		// state entered
		else if (val == 0)
		{
			s_bUpdateIngameRegion = true;
			// Power starts at zero for each shot. Key repeat is turned off so a held key does not
			// count as repeated presses.
			m_fPower_Interface = 0;
			m_pCueBall.m_animObject.bNeedDrawUpdate = true;
			Game_BackBuffer_Refresh(true);
			Keypad_IsRepeatingEvents = false;
		}
	}
}
