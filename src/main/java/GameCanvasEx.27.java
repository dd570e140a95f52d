import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
	static int Keypad_State_Old;

	static int Keypad_State_Current;
	static int[] m_pAI_Behavior_Table;
	static int[] SM_AI_state = new int[8];

	static int SM_AI_depth;
	static boolean m_bIsAiSetShotLostFocus;
	static int m_iThinking;
	static int[] m_oldCueBallPos = new2_Vector2D(0, 0);
	static boolean m_bBallHasBeenPlace;
	static boolean m_bIsPositionWhiteBall;
	static boolean m_bHasShotBeenSet;

	static int m_fPower_Effective;

	static int m_fPower_Interface;

	static PhysicalObject m_pCue;

	static PhysicalObject m_pCueBall;

	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pPowerBar;
	static AnimatedObject[] m_pCharacters = new AnimatedObject[4];

	static AnimatedObject m_pAnimThinking;
	static int m_nCurrentPlayer;
	static boolean m_bIsBreakDone;
	static boolean m_bAskAcceptPushOut;
	static boolean m_bIsAIRefusePushOut;
	static int[] m_iCharacter_Player = new int[2]; // {perso_player, perso_computer};
	static PhysicalObject m_pHand;
	static boolean m_bRefreshBackbuffer;
	static int m_tableOffset_X = 0 - GameCanvasEx.m_nCurrentPlayer * 0;
	static int m_tableOffset_Y;
	static int m_nextState;
	static int[] SM_Game_state;
	static int SM_Game_depth;
	static boolean m_bIsGamePaused;

	/**
	 * State handler: diff 0 sets up, 1 runs once per update, 2 tears down; any other value does
	 * nothing.
	 */
	void SM_GamekState_AI_Scratch(int diff, boolean resume) {
		if (diff == 1) {
			SM_AI_update(SM_AI_state[SM_AI_depth], 1, true);
			m_pCue.update();// mise ajour de la possition de la canne
			++m_iThinking;
			// Action 2 marks the AI as finished. Checking for it keeps the timer from restarting
			// on every later frame.
			if (SM_AI_state[SM_AI_depth] == -1 && m_pAnimThinking.nCurrentAction != 2) {
				m_pAnimThinking.setCurrentAction(2);
				Game_Timer_Start(500);
			} else {
				// Action 0 switches to looping action 1 only after more than 3 updates. SetShot
				// uses 3 or more.
				if (m_iThinking > 3) {
					if (m_pAnimThinking.nCurrentAction == 0) {
						m_pAnimThinking.setCurrentAction(1);
						m_pAnimThinking.bLoop = true;
					}

				}
			}

			Game_BackBuffer_Refresh();
			// Placement is committed only after the AI state reaches -1 and the timer started with
			// 500 at that moment has elapsed.
			if (resume && SM_AI_state[SM_AI_depth] == -1 && Game_Timer_IsTimeElapsed()) {
				// While the cue ball still collides, it is moved 65536 (1.0 in 16.16) along x each
				// frame until this check passes.
				if (!PhysicalObject.PhysicEngine_isColliding(m_pCueBall)) {
					// On the first clear pass, the chosen spot is kept in point0, the ball goes
					// back to its saved position and state 58 is pushed. On a later pass the shot
					// is set and this state popped.
					if (m_bBallHasBeenPlace) {
						m_pHand.m_animObject.setCurrentAction(0);
						SoundPlay(6, false, 1);
						m_bHasShotBeenSet = true;
						m_fPower_Interface = m_fPower_Effective;
						FN_PopState_Game();
					} else {
						m_bBallHasBeenPlace = true;
						m_nextState = -1;
						Vector2D_setTo3(m_pCueBall.point0, m_pCueBall.x, m_pCueBall.y);
						m_pCueBall.setPosition(m_oldCueBallPos[0], m_oldCueBallPos[1]);
						FN_PushState_Game(58);
					}
					return;
				} else {
					// Still overlapping another ball: shift the cue ball and retry
					m_pCueBall.move(65536, 0);
				}

			}

			// For all layer, update animation
			UpdateAnimationMovement(null);
			UpdateThinking();
		} else {
			if (diff == 0) {

				m_pCue.m_animObject.nCurrentAction = 0;

				Show_SoftKeyText(-1, 6815765);
				m_pCueBall.m_inactive = false;
				m_pCueBall.bDesactivated = false;
				m_pCueBall.jumpTimeLeft = 0;
				m_pCueBall.jumpStep = 0;
				m_pCueBall.m_animObject.setCurrentAction(2);
				m_pCueBall.m_timeAnimBallInPocket = 3;
				// Saved so the ball can be put back before state 58 runs.
				Vector2D_setTo3(m_oldCueBallPos, m_pCueBall.x, m_pCueBall.y);
				// Before the break, the spot comes from the behaviour table for the character in
				// slot 1. Each character has 14 entries, with 9 and 10 as x and y; character 2
				// reads indices 37 and 38.
				if (!m_bIsBreakDone) {
					m_pCueBall.x = m_pAI_Behavior_Table[(m_iCharacter_Player[1] * 14) + 9];
					m_pCueBall.y = m_pAI_Behavior_Table[(m_iCharacter_Player[1] * 14) + 10];
				} else {
					// Fixed-point 16.16 position
					m_pCueBall.x = 1196032;
					m_pCueBall.y = -3112960;
				}

				m_bRefreshBackbuffer = true;
				// Restart the AI state machine at depth 0, state 0, before its first update.
				SM_AI_depth = 0;
				SM_AI_state[SM_AI_depth] = 0;
				SM_AI_update(0, 0, false);
				m_pAnimThinking.setPosition(m_tableOffset_X + 220, m_tableOffset_Y + 198);
				m_pAnimThinking.setCurrentAction(0);
				m_pAnimThinking.bLoop = false;
				m_pAnimThinking.addToDrawList();
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
				// For all layer, update animation
				InitAnimationMovement(null);
				UpdateThinking();
			} else {
				if (diff == 2) {
					m_pCue.update();
					if (m_bIsPositionWhiteBall) {
						m_bIsPositionWhiteBall = false;
						Game_BackBuffer_Refresh(true);
					}
					m_pCue.m_animObject.addToDrawList();
					m_pHand.m_inactive = true;
					m_pAnimThinking.removeFromDrawList();
					m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
					m_iThinking = 0;
					Game_Timer_Stop();
					m_bBallHasBeenPlace = true;
				}

			}
		}
	}

	void SM_GamekState_AI_SetShot(int diff, boolean resume) {
		if (diff == 1) {
			// The state below this one on the stack runs first, so its pause handling can set
			// m_bIsGamePaused.
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			if (m_bIsGamePaused) {
				// This flag makes the next unpaused update put the thinking animation and cue back
				// in the draw list.
				m_bIsAiSetShotLostFocus = true;
				m_pAnimThinking.removeFromDrawList();
				m_iThinking = 0;
				m_pCue.m_animObject.removeFromDrawList();
				FN_PushState_Game(26);
				return;
			} else {
				SM_AI_update(SM_AI_state[SM_AI_depth], 1, true);
				if (m_bIsAiSetShotLostFocus) {
					m_bIsAiSetShotLostFocus = false;
					m_pAnimThinking.addToDrawList();
					m_pCue.m_animObject.addToDrawList();
				}

				m_pCue.update();// mise ajour de la possition de la canne
				++m_iThinking;
				if (SM_AI_state[SM_AI_depth] == -1 && m_pAnimThinking.nCurrentAction != 2) {
					m_pAnimThinking.setCurrentAction(2);
					Game_Timer_Start(500);
				} else {
					if (m_iThinking >= 3) {
						if (m_pAnimThinking.nCurrentAction == 0) {
							m_pAnimThinking.setCurrentAction(1);
							m_pAnimThinking.bLoop = true;
						}

					}
				}

				if (resume) {
					// Bit 0x8000 set now but not in the previous state means a fresh press this
					// frame. It is handled like a pause.
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0) {
						m_bIsAiSetShotLostFocus = true;
						m_pAnimThinking.removeFromDrawList();
						m_iThinking = 0;
						m_pCue.m_animObject.removeFromDrawList();
						FN_PushState_Game(26);
						return;
					} else {
						if (SM_AI_state[SM_AI_depth] == -1 && Game_Timer_IsTimeElapsed()) {
							if (m_bIsAIRefusePushOut) {
								Dialog_Enqueue(6488143, 1);
								FN_SwitchState_Game(22);
							} else {
								m_bAskAcceptPushOut = false;
								m_pPowerBar[m_nCurrentPlayer].addToDrawList();
								m_bHasShotBeenSet = true;
								m_fPower_Interface = m_fPower_Effective;
								FN_PopState_Game();
							}

							return;
						}
					}
				}
				UpdateAnimationMovement(null);
				UpdateThinking();
			}

		} else {
			if (diff == 0) {
				Show_SoftKeyText(-1, 6815765);
				m_bIsAiSetShotLostFocus = false;
				SM_AI_depth = 0;
				SM_AI_state[SM_AI_depth] = 0;
				SM_AI_update(0, 0, false);
				m_pCue.update();// mise ajour de la possition de la canne
				m_pCue.m_animObject.addToDrawList();
				m_pAimingLine.removeFromDrawList();
				m_pAnimThinking.setPosition(m_tableOffset_X + 220, m_tableOffset_Y + 198);

				m_pAnimThinking.setCurrentAction(0);
				m_pAnimThinking.bLoop = false;
				m_pAnimThinking.addToDrawList();
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
				// For all layer, update animation
				InitAnimationMovement(null);
				UpdateThinking();
				// Wise drawing for the cue stays on only while this state is active; exit clears
				// it.
				m_pCue.m_animObject.bUseWiseDraw = true;
				m_pCue.m_animObject.bNeedDrawUpdate = true;

			} else {
				if (diff == 2) {
					m_pAnimThinking.removeFromDrawList();
					m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
					m_pCue.m_animObject.bUseWiseDraw = false;
					Game_BackBuffer_Refresh(true);
					m_iThinking = 0;
					Game_Timer_Stop();
				}

			}
		}
	}

}
