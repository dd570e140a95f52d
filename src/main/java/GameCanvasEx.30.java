import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvasEx extends Canvas implements Runnable
{
	static int Keypad_State_Old;
	static int Keypad_State_Current;

	/**
	 * Four entries per player. Player p's block starts at index p << 2.
	 */
	static int[] m_pBallFlag = new int[8];

	static boolean m_bIsPlayerLookingAtTable;
	static boolean[] s_bDisplayLegalEightMessage = new boolean[2];

	static int m_nCurrentPlayer;

	static boolean m_bIsDisplayNbShotLeft;
	static boolean m_bIsScratch;

	static int s_nTypeRules;

	static byte m_gameCurrentType;

	static int m_nGameMode;

	static boolean m_bIsBreakDone;

	static boolean m_bIsLagDone;

	static int m_nRules;

	static int m_nCurrentDecision;

	/**
	 * Entry i equals i << 16, so adding one to a base string ID picks that character's variant.
	 * For example, character 2 with base 5832706 gives 5832706 + 131072 = 5963778.
	 */
	static int[] m_pCharacterBasicStringID = { 0, 65536, 131072, 196608, 262144, 327680, 393216, 458752, 524288 };

	static byte m_gameResult;

	static boolean m_bCueBallInHand;

	static boolean m_bHasShotBeenSet;

	/**
	 * 2048 << 6 = 131072. The shot-end exit resets the cue distance to this same starting value.
	 */
	static int m_cueDistanceFromBall = (1 * 2048) << 6;

	static PhysicalObject m_pCue;

	static PhysicalObject m_pCueBall;

	static PhysicalObject m_pEightBall;

	static String[] m_pStringAObjPool = new String[50];

	static AnimatedObject[] m_pPowerBar;

	static AnimatedObject[] m_pInterfaceBall;

	static AnimatedObject m_pAnimChangeTurn;

	static int m_iDisplayOffset;

	static int m_nCurrentTutorial;

	static int[][] s_pTutorialResources;

	static int m_nChallenge_NumberOfShotRemaining;

	static int s_nChallengeAttemptsLeft;

	static int[] m_pPlayerType = new int[2];

	static boolean m_bIsCommingFromLag;

	static boolean m_bLag_OtherPlayerAlreadyShot;

	static boolean m_bAskForPushOut;

	static boolean m_bAskAcceptPushOut;

	static boolean m_bIsPushOut;

	static boolean m_bIsAIRefusePushOut;

	static boolean m_bAskForBallChoice;

	static boolean m_bAskBallInHand;

	static int[] m_iCharacter_Player = new int[2];

	static PhysicalObject m_pPocketCollision;

	static boolean m_bReplayShot;

	static boolean m_bRefreshBackbuffer;

	static int m_nFocusedPlayer;

	static AnimatedObject[] m_pSEA_AnimObjects = new AnimatedObject[6];

	static AnimatedObject m_pSEA_Current;

	static int m_nSEA_CurrentAnimObject;

	static boolean m_bSEA_PlayAnim;

	static boolean m_bIsPaiementHasBeenPlayed = true;

	static AnimatedObject m_pPaiement;

	static int m_paiementTimeLeft;

	static int m_nWinnerId;

	static int[] SM_Game_state;

	static int SM_Game_depth;

	static boolean s_bUpdateIngameRegion;

	static boolean m_bIsGamePaused;

	static Graphics s_graFrontBuffer;

	static int m_iTimeDiff;

	/**
	 * Handle PAIEMENT state
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_Paiement(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				// Winner 0 starts at (150,221) and slides by (-30,-37) per update. It passes x < 0
				// and y < 0 together after 6 steps. Winner 1 starts at (90,0) and slides by
				// (+30,+37). It needs 6 steps for x > 240 but 9 for y > 298.
				m_pPaiement.setPosition(m_nWinnerId == 0 ? 150 : 90, m_nWinnerId == 0 ? 221 : 0);
				m_pPaiement.setCurrentAction(m_nWinnerId == 0 ? 0 : 1);
				Game_ChangeMood_ActivePassive(2, 0);

				// This is in milliseconds. It only starts counting down once the animation has
				// reached its last frame.
				m_paiementTimeLeft = 1500;
				m_pPaiement.setLooping(false);
				m_pPaiement.addToDrawList();
				SoundPlay(9, true, 1);
				Show_SoftKeyText(-1, 6815765);

				break;
			}
			case 2:
			{

				m_pPaiement.setCurrentAction(0);
				m_pPaiement.removeFromDrawList();

				Game_ChangeMood_ActivePassive(0, 0);
				m_bIsPaiementHasBeenPlayed = true;

				break;
			}
			case 1:
			{
				// While paused, a state is pushed on top instead of running this update.
				if (m_bIsGamePaused)
				{
					FN_PushState_Game(75);
					break;
				}
				if (bIsPressed)
				{
					if (m_pPaiement.isEndOfAnimation() && m_paiementTimeLeft > 0)
					{
						m_paiementTimeLeft -= m_iTimeDiff;
						if (m_paiementTimeLeft <= 0)
						{
							m_bIsPaiementHasBeenPlayed = true;
						}
					}

					// Slide the animation off screen once it has been played
					if (m_bIsPaiementHasBeenPlayed)
					{
						m_pPaiement.setPosition(m_pPaiement.nScreenPosX + (m_nWinnerId == 0 ? -30 : 30),
								m_pPaiement.nScreenPosY + (m_nWinnerId == 0 ? -37 : 37));
					}
					if (m_bIsPaiementHasBeenPlayed && (m_nWinnerId == 0 ? m_pPaiement.nScreenPosX < 0
							: m_pPaiement.nScreenPosX > 240)
							&& (m_nWinnerId == 0 ? m_pPaiement.nScreenPosY < 0 : m_pPaiement.nScreenPosY > 298))
					{
						FN_PopState_Game();
					}
				}
			}
		}
	}

	/**
	 * Handle end of shot state
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_ShotEnd(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				if (!m_bReplayShot && !m_bIsAIRefusePushOut)
				{
					Rules_Apply();
				}

				// Switch the player's interface ball to frame 8
				if (m_gameCurrentType != 3)
				{
					if ((m_nRules == 0 || m_nRules == 1)
							&& m_pBallFlag[(m_nCurrentPlayer << 2) + 0] == 256 && m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame != 8)
					{
						m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame = 8;
					}
				}
				m_bAskBallInHand = true;
				m_bIsDisplayNbShotLeft = Rules_InitDisplayBall_Remaining();
				Game_BackBuffer_Refresh(true);
				break;
			}
			case 2:
			{
				m_cueDistanceFromBall = (1 * 2048) << 6;
				m_bHasShotBeenSet = false;
				Game_Display_UserBall_Dialog();
				m_bIsDisplayNbShotLeft = false;
				m_pPocketCollision = null;
				break;
			}
			case 1:
			{
				// Keep updating the state below this one
				SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
				if (bIsPressed)
				{
					Show_SoftKeyText(6815760, -1);

					if (!m_bIsPlayerLookingAtTable)
					{
						if (m_bSEA_PlayAnim == true)
						{
							// The scene animation is freed right here in challenge mode, in
							// tutorial mode, or before the lag is done. Otherwise state 55 takes
							// over, and this frame ends.
							if (m_nGameMode == 3 || !m_bIsLagDone || m_nGameMode == 4)
							{
								// Actor IDs for the six scene animation objects start at 67.
								Game_FreeActor(67 + m_nSEA_CurrentAnimObject);
								m_pSEA_AnimObjects[m_nSEA_CurrentAnimObject] = null;
								m_pSEA_Current.removeFromDrawList();
								m_pSEA_Current = null;
								m_bSEA_PlayAnim = false;
							}
							else
							{
								FN_PushState_Game(55);
								break;
							}

						}

						// Each pushed state ends the frame with break. At most one decision or
						// dialog is raised per frame. The remaining checks run on a later update.
						if (m_bAskForBallChoice && m_pPlayerType[m_nFocusedPlayer] == -1
								&& m_nRules == 1 && m_gameResult == 0)
						{
							m_bAskForBallChoice = false;
							m_nCurrentDecision = 6684715;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bAskForBallChoice && m_pPlayerType[m_nFocusedPlayer] != -1
								&& m_nRules == 1 && m_gameResult == 0)
						{
							m_bAskForBallChoice = false;

							// iPlayer1 is 0 or 1, and iPlayer2 is always the other player.
							final int iPlayer1 = getRandomNumber(2);
							final int iPlayer2 = 1 - iPlayer1;
							Game_Choose_Ball(iPlayer1, iPlayer2);
							Dialog_Enqueue(iPlayer1 == 1 ? 6488142 : 6488141, 1);
						}

						if (!Dialog_IsQueueEmpty())
						{
							FN_PushState_Game(40);
							break;
						}

						// State 23 is pushed last, so it runs before 65.
						if (m_nFocusedPlayer != m_nCurrentPlayer)
						{
							m_nFocusedPlayer = m_nCurrentPlayer;
							FN_PushState_Game(65);
							FN_PushState_Game(23);
							break;
						}

						if ((s_bDisplayLegalEightMessage[m_nCurrentPlayer])
								&& ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 0x100) != 0))
						{
							s_bDisplayLegalEightMessage[m_nCurrentPlayer] = false;

							Dialog_Enqueue(6488124, 0);
						}

						// Type -1 gets a decision dialog. Any other type just has the request
						// cleared.
						if (m_bAskBallInHand && m_bCueBallInHand
								&& m_pPlayerType[m_nCurrentPlayer] == -1 && m_nRules == 1
								&& !m_bIsScratch && m_bIsBreakDone && m_gameResult == 0)
						{
							m_bAskBallInHand = false;

							m_nCurrentDecision = 6684716;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bAskBallInHand && m_bCueBallInHand
								&& m_pPlayerType[m_nCurrentPlayer] != -1
								&& m_nRules == 1 && m_gameResult == 0)
						{
							m_bAskBallInHand = false;
						}

						if (m_bAskForPushOut && m_pPlayerType[m_nCurrentPlayer] == -1
								&& m_gameResult == 0)
						{
							m_nCurrentDecision = 6684703;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bAskForPushOut && m_pPlayerType[m_nCurrentPlayer] != -1
								&& m_gameResult == 0)
						{
							m_bAskForPushOut = false;
							m_bIsPushOut = false;
						}

						if (m_bAskAcceptPushOut && m_pPlayerType[m_nCurrentPlayer] == -1
								&& !m_bIsAIRefusePushOut && m_gameResult == 0)
						{

							m_nCurrentDecision = 6684704;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bIsAIRefusePushOut && m_pPlayerType[m_nCurrentPlayer] != -1
								&& m_gameResult == 0)
						{
							m_bAskAcceptPushOut = false;
							m_bIsAIRefusePushOut = false;

							m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();
							Game_NextPlayer();
						}
						else if (m_nGameMode == 3 && m_bIsDisplayNbShotLeft
								&& m_nChallenge_NumberOfShotRemaining > 0)
						{
							// The interface ball's frame number is the count of shots left.
							m_pInterfaceBall[0].nCurrentFrame = (short) m_nChallenge_NumberOfShotRemaining;
							m_pInterfaceBall[0].bNeedDrawUpdate = true;
							m_bIsDisplayNbShotLeft = false;
							Game_BackBuffer_Refresh(true);
						}

						if (m_gameCurrentType == 3)
						{
							m_bIsCommingFromLag = true;
							// Only the first lag shot does this. It puts the eight ball 139264 +
							// 16384 = 155648 units to the right of the cue ball, then leaves this
							// state.
							if (!m_bIsLagDone && !m_bLag_OtherPlayerAlreadyShot)
							{
								m_bLag_OtherPlayerAlreadyShot = true;
								m_pEightBall.setPosition(m_pCueBall.x + 139264 + 16384, m_pCueBall.y);
								Scene_Refresh(169);
								m_pEightBall.update();
								m_pEightBall.m_inactive = false;
								m_pEightBall.bDesactivated = false;
								m_pEightBall.m_animObject.addToDrawList();

								Game_InitGameDefault();
								m_pCue.m_animObject.addToDrawList();
								FN_PopState_Game();
								break;
							}
						}

						if (m_nGameMode == 4)
						{

							final int length = s_pTutorialResources[m_nCurrentTutorial].length;
							// A win uses the second-to-last entry, anything else the last one
							final int i = (m_gameResult == 1 ? 2 : 1);
							Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][length - i], 1);
						}

						// The tutorial dialog is queued before this check, so it still plays after
						// a finished game.
						if (m_gameResult != 0)
						{
							FN_SwitchState_Game(6);
							break;
						}

						if (Dialog_IsQueueEmpty())
						{
							FN_PopState_Game();
						}
					}
					else
					{
						// This fires only on the frame 0x4000 goes from released to pressed.
						if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
						{
							m_bIsPlayerLookingAtTable = false;
							FN_PushState_Game(28);
						}
						else if (m_nRules != 1)
						{
							// This is a held-key test, not an edge test. It is true on every frame
							// the key stays down.
							if ((Keypad_State_Current & 0x200) != 0)
							{
								FN_PushState_Game(42);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handle change turn state
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit, 3 render
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_ChangeTurn(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				Show_SoftKeyText(-1, -1);

				m_pAnimChangeTurn.addToDrawList();
				m_pAnimChangeTurn.rewind();

				// The banner stays for 2000 ms, then the state pops.
				Game_Timer_Start(1 * 2000);

				InitAnimationMovement(m_pAnimChangeTurn);
				break;
			}
			case 2:
			{
				m_pAnimChangeTurn.removeFromDrawList();

				break;
			}

			case 1:
			{
				if (bIsPressed)
				{
					UpdateAnimationMovement(m_pAnimChangeTurn);

					if (Game_Timer_IsTimeElapsed())
					{
						FN_PopState_Game();
					}
				}
				break;
			}
			case 3:
			{
				GfxFontDrawStringCenteredColor(s_graFrontBuffer, new StringBuffer().append(
						m_pStringAObjPool[m_nCurrentPlayer]).append(
						RM_GetString(6815796)).toString(), (120 - m_iDisplayOffset),
						(149 + 50), 0);
				break;
			}
		}
	}

	/**
	 * Handle end of game logic (i.e.: we won or loose). It'll display adequate messages
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_Game_End(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				m_pCue.m_animObject.nCurrentAction = 1;

				// Result 1 means the current player won, and 2 means they lost. For example,
				// current player 1 with result 2 makes player 0 the winner. Any other result makes
				// player 1 the winner.
				if ((m_nCurrentPlayer == 0 && m_gameResult == 1)
						|| (m_nCurrentPlayer == 1 && m_gameResult == 2))
				{
					m_nWinnerId = 0;
				}
				else
				{
					m_nWinnerId = 1;
				}

				if (m_gameCurrentType != 3)
				{
					if (m_nGameMode == 2 || m_nGameMode == 0)
					{
						if (m_nWinnerId == 0)
						{
							Dialog_Enqueue(
									5832706 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
						}
						else
						{
							Dialog_Enqueue(
									5832705 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
						}
					}

					if (m_nGameMode == 3)
					{
						if (m_nWinnerId == 0)
						{
							Dialog_Enqueue(
									5832707 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
						}
						else
						{
							Dialog_Enqueue(
									5832708 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
							// Challenge attempts only go down on a loss.
							s_nChallengeAttemptsLeft--;
						}
					}
				}
				Show_SoftKeyText(-1, 6815765);

				break;
			}
			case 2:
			{
				Game_ChangeMood_ActivePassive(0, 0);
				m_pCue.m_animObject.removeFromDrawList();
				Game_HideActors();
				if (m_nGameMode != 4)
				{
					Game_Interface_Hide();
				}
				break;
			}
			case 1:
			{
				if (bIsPressed)
				{
					if (!Dialog_IsQueueEmpty())
					{
						FN_PushState_Game(40);
						break;
					}

					if (m_gameCurrentType == 3)
					{
						m_bRefreshBackbuffer = true;

						if (m_gameResult == 1)
						{
							FN_PopAllAndSwitchState_Game(4);
							break;
						}

						if (m_gameResult == 2)
						{
							SoundStop();
							SoundMusicPlay(3, true, 1);

							m_nCurrentDecision = 6684697;
							FN_PushState_Game(28);
							break;
						}

						Game_InitLag();

						// Under rules type 1 the lag ends with player 0 starting a fresh game in
						// state 4. Otherwise play goes to state 3.
						if (s_nTypeRules == 1)
						{
							m_nCurrentPlayer = 0;
							Game_InitGameDefault();
							Game_Interface_Show();
						}

						FN_SwitchState_Game(s_nTypeRules == 1 ? 4 : 3);
						break;
					}

					if (m_gameCurrentType == 56)
					{
						FN_PopState_Game();
						break;
					}

					// In mode 2 the payout must play before any outcome screen is shown.
					if (m_nGameMode == 2)
					{
						if (m_bIsPaiementHasBeenPlayed == false)
						{
							FN_PushState_Game(57);
							break;
						}

						if (m_nWinnerId == 0)
						{
							FN_SwitchState_Game(7);
							break;
						}

						// Exit the two top states and enter state 61 in their place
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth--] = -1;
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth] = 61;

						SM_Game_update(61, 0, false);

						if (IsRendering3D(61))
						{
							s_bUpdateIngameRegion = true;
						}
						return;
					}

					// In mode 5 the win is judged against the focused player instead of player 0.
					if ((m_nWinnerId == 0 && m_nGameMode != 5) || (m_nWinnerId == m_nFocusedPlayer && m_nGameMode == 5))
					{
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth--] = -1;
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth] = 7;
						SM_Game_update(SM_Game_state[SM_Game_depth], 0, false);

						if (IsRendering3D(7))
						{
							s_bUpdateIngameRegion = true;
						}
					}
					else
					{
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth--] = -1;
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth] = 61;
						SM_Game_update(SM_Game_state[SM_Game_depth], 0, false);

						if (IsRendering3D(61))
						{
							s_bUpdateIngameRegion = true;
						}
					}
				}
				break;
			}
		}
	}

}
