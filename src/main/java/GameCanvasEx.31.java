import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;

/**
 * Canvas that runs the game's state handlers. Each handler gets an event code: 0 sets the state
 * up, 2 tears it down, 1 handles per-frame input and 3 redraws into the back buffer.
 */
public class GameCanvasEx extends Canvas implements Runnable {

	static int Keypad_State_Old = 0;
	static int Keypad_State_Current = 0;
	static AnimatedObject m_pTapOnScreen = null;
	static byte m_nScrollingType = 0;
	static boolean m_bIsStateVersusLostFocus = false;

	static int s_nTypeRules = 0;
	static int s_CurrentLoadingPoint = 0;
	static int m_nGameMode;
	static int m_nMenuStartChoice = 0;
	static int m_nRules = 0;
	static int m_nCurrentDecision = 0;
	static int m_nStateMachineArgument = 0;
	static PhysicalObject m_pCue = null;
	static PhysicalObject m_pCueBall = null;
	static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
	static AnimatedObject m_pAnimVS;
	static AnimatedObject m_pAnimChallenge;
	static AnimatedObject[] m_pPlayerName;
	static AnimatedObject m_pEndGameAnims;
	static boolean m_bIsCashHasBeenShowed = false;
	static boolean m_bIsLooseAnimHasBeenPlayed;
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];
	static boolean m_bIsPressed = false;
	static ASprite m_pBarLogoSprite = null;
	static int s_nUnlockedChallengesFlag = 255;
	static int m_nCurrentChallenge;
	static int s_nChallengeAttemptsLeft;
	static int[] m_pPlayerType = new int[2];
	static int m_nCurrentPlayer;
	static int m_nLastPlayer;
	static boolean m_bIsCommingFromLag;
	static int m_nBetAmount;
	static int m_nMinimumBetAmount;
	static int[] m_iCharacter_Player = new int[2];
	static boolean m_bRefreshNumberedBalls;
	static boolean m_bUseContinueInMultipageState;
	static boolean m_bDialogEpilogueHasBeenDisplayed;

	static int m_nFocusedPlayer;
	// Table panning
	static int m_tableOffset_X = 0 - m_nCurrentPlayer * 0;

	static int m_nextState = 0;
	static int[] m_pProfile = new int[8];
	static long m_lTimer = 0L;
	static int[] SM_Game_state;
	static int SM_Game_depth;
	static Camera s_versusCamera;
	static int s_animTime;
	static int s_currentGhostBallHighlight;

	static boolean s_bUpdateIngameRegion;

	boolean m_bAlive;
	static boolean m_bIsGamePaused;
	static Graphics g_graBackBuffer;
	static long m_lTimeCurrent;
	static int m_iTimeDiff;
	static int m_iTimeTick;
	public static int m_iReleasedButton;

	void SM_GamekState_Game_Victory(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			Game_BackBuffer_Refresh(true);
			Show_SoftKeyText(-1, 6815764);
			SoundStop();
			SoundMusicPlay(2, true, 1);
			Game_Constructor_kState_Game_Victory();
			break;

		case 2:
			if (m_nMenuStartChoice == 9)
			{
				// Save the profile whenever the player is exiting game mode
				Game_Profile_Save();
				Game_Options_Save();
			}
			Game_EmergencyExit();
			Game_Timer_Stop();
			break;

		case 1:

			releaseIngameRegion();

			if (m_bIsGamePaused) {
				FN_PushState_Game(75);
				break;
			}

			if (ButtonsPressed == false)
				break;

			// Current & ~Old keeps only keys that went down this frame, so a held key fires once.
			// For example, old 0x20 and current 0x220 give 0x200.
			if ((((Keypad_State_Current & ~Keypad_State_Old) != 0) || Game_Timer_IsTimeElapsed())) {
				// The score is worked out before the mode switch, so every branch below sees the
				// updated profile.
				Game_Profile_Calculate_Score(m_nGameMode);

				switch (m_nGameMode) {
				case 0:
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
					// In this mode the unlock check uses player 1's character, not a progress
					// counter.
					if (Game_UnlockItems(m_iCharacter_Player[1], false) != false) {
						Game_Options_Save();
						FN_SwitchState_Game(64);
					} else {
						m_nCurrentDecision = 6684701;
						FN_PushState_Game(28);
					}
					break;

				case 1:
				case 5:

					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
					// Modes 1 and 5 share the cleanup, but only mode 1 can unlock arcade items.
					if ((m_nGameMode == 1) && Game_UnlockItemsForArcade() != false) {
						Game_Options_Save();
						FN_SwitchState_Game(64);
					} else {
						m_nCurrentDecision = 6684701;
						FN_PushState_Game(28);
					}
					break;

				case 2:
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;

					// The counter is raised before it is halved, so the epilogue starts once it
					// reaches 6 (6 >> 1 = 3 > 2).
					if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {
						Game_EmergencyExit();
						m_pProfile[0] = 4;
						m_bDialogEpilogueHasBeenDisplayed = true;

						m_nScrollingType = 1;

						m_bUseContinueInMultipageState = true;

						Game_Profile_Save();
						Game_Options_Save();

						m_nextState = 46;
						FN_PopAllAndSwitchState_Game(2);
					} else {
						// The attempts are reset and copied into the profile so that a save keeps
						// the same value.
						s_nChallengeAttemptsLeft = 2;
						m_pProfile[5] = s_nChallengeAttemptsLeft;
						Game_InitTournamentGame();
						// The cash screen is shown only once per run of this flag. Later victories
						// skip straight to the next match.
						if (!m_bIsCashHasBeenShowed) {
							m_bIsCashHasBeenShowed = true;
							FN_SwitchState_Game(67);
						} else {
							s_nChallengeAttemptsLeft = 2;
							m_pEndGameAnims.removeFromDrawList();

							if (m_nMenuStartChoice == 9) {
								// Same epilogue test as above; the decrement below undoes this
								// increment when the epilogue is taken.
								if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {

									m_pProfile[4]--;
									Game_EmergencyExit();
									m_pProfile[0] = 4;
									m_bDialogEpilogueHasBeenDisplayed = true;

									m_nScrollingType = 1;

									m_bUseContinueInMultipageState = true;

									Game_Profile_Save();
									Game_Options_Save();

									m_nextState = 46;
									FN_PopAllAndSwitchState_Game(2);
								} else {
									Game_InitTournamentGame();
									FN_PopAllAndSwitchState_Game(45);
								}

							} else {
								// The challenge index is advanced before the bit test. With the
								// flag at 255, challenges 0 to 7 are open; a clear bit steps the
								// index back.
								if ((s_nUnlockedChallengesFlag & (1 << ++m_nCurrentChallenge))  == 0) // attempt to access an ununlocked challenge
								{
									m_nCurrentChallenge--;

									m_nStateMachineArgument = 3;
									FN_PopAllAndSwitchState_Game(38);
									break;
								}

								m_nRules = 3;
								m_nextState = 5;
								s_CurrentLoadingPoint = 1;

								// From challenge 6 on, the opponent also changes: challenge 7
								// picks character 1.
								if (m_nCurrentChallenge >= 6) {
									m_nCurrentPlayer = 1;
									m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
									Game_Character_Choose(0 + (m_nCurrentChallenge - 6));
								}

								m_nCurrentPlayer = 0;
								m_nLastPlayer = 1;
								m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
								// The character is removed from drawing before the new one is
								// chosen, so both are never drawn at once.
								Game_Character_Choose(m_nCurrentChallenge == 0 ? 2 : 0);

								FN_PopAllAndSwitchState_Game(2);
							}
						}
					}
					break;

				case 3:
					s_nChallengeAttemptsLeft = 2;
					m_pEndGameAnims.removeFromDrawList();
					if (m_nMenuStartChoice == 9) {
						// Same epilogue test as in mode 2; the decrement below restores the
						// counter when the epilogue is taken.
						if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {
							m_pProfile[4]--;
							Game_EmergencyExit();
							m_pProfile[0] = 4;
							m_bDialogEpilogueHasBeenDisplayed = true;

							m_nScrollingType = 1;

							m_bUseContinueInMultipageState = true;

							Game_Profile_Save();
							Game_Options_Save();

							m_nextState = 46;
							FN_PopAllAndSwitchState_Game(2);
						} else {
							Game_InitTournamentGame();
							FN_PopAllAndSwitchState_Game(45);
						}

					} else {


						// Advance to the next challenge first; a locked one is undone and sent to
						// state 38.
						if ((s_nUnlockedChallengesFlag & (1 << ++m_nCurrentChallenge))  == 0) // attempt to access an ununlocked challenge
						{
							m_nCurrentChallenge--;

							m_nStateMachineArgument = 3;
							FN_PopAllAndSwitchState_Game(38);
							break;
						}

						m_nRules = 3;
						m_nextState = 5;
						s_CurrentLoadingPoint = 1;

						if (m_nCurrentChallenge >= 6) {
							m_nCurrentPlayer = 1;
							m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
							Game_Character_Choose(0 + (m_nCurrentChallenge - 6));
						}

						m_nCurrentPlayer = 0;
						m_nLastPlayer = 1;
						m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
						Game_Character_Choose(m_nCurrentChallenge == 0 ? 2 : 0);

						FN_PopAllAndSwitchState_Game(2);
					}
					break;

				case 4:
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
					FN_PopAllAndSwitchState_Game(37);
					break;
				}
			}

			break;
		}
	}

	void SM_GamekState_Game_Defeat(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			Show_SoftKeyText(-1, 6815764);
			SoundStop();
			SoundMusicPlay(3, true, 1);
			Game_BackBuffer_Refresh(true);
			Game_Interface_Show();
			Game_HideActors();
			m_pCue.m_animObject.removeFromDrawList();
			m_bIsLooseAnimHasBeenPlayed = false;

			// 12 seconds before the defeat screen can move on without a key press.
			Game_Timer_Start(12000L);
			// The challenge mode never loads actor 91, so every later use of m_pEndGameAnims is
			// guarded by the same test.
			if (m_nGameMode != 3) {
				Game_LoadActor(91);
				m_pEndGameAnims.addToDrawList();
				m_pEndGameAnims.setCurrentAction(0);
			}
			break;

		case 2:
			if (m_nMenuStartChoice == 9)
			{
				// Save the profile whenever the player is exiting game mode
				Game_Profile_Save();
				Game_Options_Save();
			}
			Game_EmergencyExit();

			Game_Timer_Stop();

			break;

		case 1:

			releaseIngameRegion();
			if (m_bIsGamePaused) {
				FN_PushState_Game(75);
				break;
			}

			// This runs before the button check, so the animation is freed on timeout even when
			// input is not being handled. Mode 3 passes at once.
			if ((Game_Timer_IsTimeElapsed() || ((Keypad_State_Current & (~Keypad_State_Old)) != 0))
					|| m_nGameMode == 3) {
				m_bIsLooseAnimHasBeenPlayed = true;
				if (m_nGameMode != 3) {
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
				}
			}

			if (ButtonsPressed == false)
				break;

			if ((((Keypad_State_Current & (~Keypad_State_Old)) != 0) || m_bIsLooseAnimHasBeenPlayed)) {
				// The bet is taken from the balance once and then zeroed, so later frames cannot
				// deduct it again.
				m_pProfile[3] -= m_nBetAmount;
				m_nBetAmount = 0;
				// When the balance falls below the minimum bet, the run ends: mode 2 submits
				// scores, others may reach the epilogue or a new tournament.
				if ((m_nMenuStartChoice == 9)
						&& m_nGameMode != 3
						&& m_pProfile[3] < m_nMinimumBetAmount) {
					if (m_nGameMode == 2) {
						m_pProfile[0] = 3;
						if (Game_Scores_Submit()) {
							Dialog_Enqueue(6488144, 0);
							FN_SwitchState_Game(68);
						} else {
							FN_SwitchState_Game(51);
						}

					} else {
						if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {
							Game_EmergencyExit();
							m_pProfile[0] = 4;
							m_bDialogEpilogueHasBeenDisplayed = true;

							m_nScrollingType = 1;

							m_bUseContinueInMultipageState = true;

							Game_Profile_Save();
							Game_Options_Save();

							m_nextState = 46;
							FN_PopAllAndSwitchState_Game(2);
						} else {
							Game_InitTournamentGame();
							m_nGameMode = 2;
							m_nRules = m_pProfile[2];
							s_CurrentLoadingPoint = 1;
							FN_PopAllAndSwitchState_Game(2);
						}
					}
					break;
				}

				m_nCurrentDecision = 6684697;
				FN_PushState_Game(28);
			}

			break;
		}
	}

	void SM_GamekState_Exit(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			break;

		case 2:
			// Clearing this stops the run loop.
			m_bAlive = false;
			break;

		case 1:
			if (ButtonsPressed == false)
				break;

			// Force kill the current state
			SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
			SM_Game_state[SM_Game_depth] = -1;
			SM_Game_update(-1, 0, false);
			if (IsRendering3D(-1)) {
				s_bUpdateIngameRegion = true;
			}

			break;
		}
	}

	void SM_GamekState_Show_Balls_Number(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			// Balls are reached through the cue ball's _pNext chain, so the cue ball itself stays
			// visible.
			Game_Hide_Balls(m_pCueBall._pNext);
			break;

		case 2:
			Game_Show_Balls(m_pCueBall._pNext);
			m_bRefreshNumberedBalls = false;
			break;

		case 1:
			if (ButtonsPressed) {
				if ((Keypad_State_Current & 0x200) != 0) {
					// While the 0x200 key is held, the refresh deadline keeps moving one second
					// ahead.
					m_lTimer = m_lTimeCurrent + 1000L;
					m_bRefreshNumberedBalls = true;
				} else {
					s_bUpdateIngameRegion = true;
					FN_PopState_Game();
					break;
				}
			}

			// Cycle the ghost ball highlight
			if (++s_currentGhostBallHighlight > 10)
			{
				s_currentGhostBallHighlight = 0;
			}
			break;
		}
	}

	void SM_GamekState_Versus(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:

			// One full-screen touch button; its release id 10123 counts as a tap below.
			TouchScreen.addButton(0, 0, 240, 298, 10123);

			m_bIsPressed = false;
			Show_SoftKeyText(-1, -1);
			m_pTapOnScreen = ObjectPool_AllocateAnimatedObject(RM_GetString(6815744));
			m_pTapOnScreen.InitAnimatedObject(39, 160, 278, -99, -99, 1, -99, -99, false);

			Game_Init_Versus_Animation();
			s_animTime = 0;
			Game_BackBuffer_Refresh(true);
			Game_Draw_VS_BackGround(g_graBackBuffer);
			m_bIsStateVersusLostFocus = false;
			SoundStop();
			SoundMusicPlay(1, true, 1);
			Game_Timer_Stop();
			// The old timer is stopped before a new 8-second one starts, so a leftover deadline
			// cannot carry over.
			Game_Timer_Start(8000L);
			break;

		case 2:
			m_pTapOnScreen.removeFromDrawList();
			ObjectPool_Deallocate(m_pTapOnScreen);

			// Priorities are restored before the objects leave the draw list.
			m_pCharacters[m_iCharacter_Player[0]].changePriority(-1, 1);
			m_pCharacters[m_iCharacter_Player[1]].changePriority(-1, 1);
			m_pPlayerName[0].changePriority(-1, 1);
			m_pPlayerName[1].changePriority(-1, 1);

			ObjectPool_Deallocate(m_pMenu[0]);
			ObjectPool_Deallocate(m_pMenu[1]);

			m_pPlayerName[0].bUseWiseDraw = true;
			m_pPlayerName[1].bUseWiseDraw = true;

			m_pPlayerName[0].removeFromDrawList();
			m_pPlayerName[1].removeFromDrawList();

			m_pAnimVS.removeFromDrawList();

			s_animTime = s_versusCamera.getAnimationTrack(0).getKeyframeSequence().getDuration();  // Make sure the animation is set to its end
			s_versusCamera.animate(s_animTime);

			m_pCharacters[m_iCharacter_Player[0]].bUseWiseDraw = true;
			m_pCharacters[m_iCharacter_Player[1]].bUseWiseDraw = true;

			m_pCharacters[m_iCharacter_Player[0]].removeFromDrawList();
			m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();

			Game_Timer_Stop();
			Game_BackBuffer_Refresh(true);
			if (m_nMenuStartChoice == 9)
			{
				Game_Profile_Save();
				Game_Options_Save();
			}

			TouchScreen.removeAllButtons();
			ResetMenuButtons();

			break;

		case 1:
			if ((m_bIsStateVersusLostFocus) == true) {
				m_bIsStateVersusLostFocus = false;
				Game_Draw_VS_BackGround(g_graBackBuffer);

			}
			// Characters slide in 10 pixels per frame until player 0's X reaches 0. Names and menu
			// items move the opposite way in step.
			if ((m_pCharacters[m_iCharacter_Player[0]].nScreenPosX) < 0) {
				m_pCharacters[m_iCharacter_Player[0]].nScreenPosX += 10;
				m_pCharacters[m_iCharacter_Player[1]].nScreenPosX -= 10;

				m_pPlayerName[0].nScreenPosX -= 10;
				m_pPlayerName[1].nScreenPosX += 10;

				m_pMenu[0].nScreenPosX -= 10;
				m_pMenu[1].nScreenPosX += 10;
			}

			// Every 8 ticks bit 3 picks show or hide, so the prompt blinks with a 16-tick period:
			// shown at tick 0, hidden at tick 8.
			if ((m_iTimeTick & 7) == 0) {
				if ((m_iTimeTick & 8) == 0) {
					m_pTapOnScreen.addToDrawList();
				} else {
					m_pTapOnScreen.removeFromDrawList();
				}
			}

			if ((s_animTime < (s_versusCamera.getAnimationTrack(0).getKeyframeSequence().getDuration())))
				s_animTime += (m_iTimeDiff < 500 ? m_iTimeDiff : 50);

			s_versusCamera.animate(s_animTime);

			if (ButtonsPressed) {
				if (m_iReleasedButton == 10123) {
					m_bIsPressed = true;
				}

				if (m_bIsPressed || ((Keypad_State_Current & (~Keypad_State_Old)
						& 0x200020) != 0)
						|| (s_animTime >= s_versusCamera.getAnimationTrack(0).getKeyframeSequence().getDuration())) {
					m_bIsPressed = false;

					// Check who will play
					if (m_nGameMode == 2) {
						m_nCurrentPlayer = 1;
						m_nLastPlayer = 0;
						FN_SwitchState_Game(35);
					} else {
						// Player 1 opens when its type is not -1.
						if (m_pPlayerType[1] != -1) {
							m_nCurrentPlayer = 1;
							m_nLastPlayer = 0;
						} else {
							m_nCurrentPlayer = 0;
							m_nLastPlayer = 1;
						}

						if (m_nGameMode == 0) {
							FN_SwitchState_Game(4);

						} else {
							m_bIsCommingFromLag = true;
							// Under rule type 1 the game is reset and player 0 opens, overriding
							// the choice above.
							if (s_nTypeRules == 1) {
								Game_InitGameDefault();
								Game_Interface_Show();
								m_nCurrentPlayer = 0;
							}
							FN_SwitchState_Game(
									(s_nTypeRules == 1) ? 4 : 3);

						}
					}
				}
			}
			break;
		}
	}

	void SM_GamekState_Intro_Challenge(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			// Entering a challenge forces mode 3 with no stake.
			m_nGameMode = 3;
			m_nBetAmount = 0;
			Game_LoadActor(76);
			Game_BackBuffer_Refresh(true);
			Game_Timer_Start(2000L);
			m_pAnimChallenge.setCurrentAction(0);
			m_pAnimChallenge.bLoop = false;
			m_pAnimChallenge.addToDrawList();
			Show_SoftKeyText(-1, 6815764);
			break;

		case 2:
			m_pAnimChallenge.removeFromDrawList();
			Game_BackBuffer_Refresh(true);
			Game_Timer_Stop();
			Game_FreeActor(76);
			break;

		case 1:

			if (m_bIsGamePaused) {
				FN_PushState_Game(75);
				break;
			}
			releaseIngameRegion();

			// After 2 seconds the animation moves on to action 1. The check keeps it from
			// restarting every frame.
			if (Game_Timer_IsTimeElapsed()) {
				if (m_pAnimChallenge.nCurrentAction != 1) {
					m_pAnimChallenge.setCurrentAction(1);
					m_pAnimChallenge.bLoop = false;
				}
			}

			if (ButtonsPressed == false)
				break;

			// The state ends when action 1 finishes or a listed key is newly pressed.
			if (((m_pAnimChallenge.isEndOfAnimation() && m_pAnimChallenge.nCurrentAction == 1)
					|| (Keypad_State_Current & ~Keypad_State_Old
							& 0x208020) != 0)) {
				FN_SwitchState_Game(5);
			}
			break;
		}
	}

	void SM_GamekState_UnlockedItems(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			// Images 94 to 97 and resource 193 are loaded, then synchronized before their bytes
			// are read.
			for (int i = 0; i < 4; ++i) {
				// charge toutes les images
				RM_Load(GetImageID(94 + i));
			}
			RM_Load(193);
			RM_Synchronize(-1);

			// The sprite is built only once while the field holds it.
			if (m_pBarLogoSprite == null) {
				m_pBarLogoSprite = new ASprite();
				m_pBarLogoSprite.Load(RM_GetResource_Array_Byte(193), 0);
			}

			Show_SoftKeyText(-1, 6815764);
			break;

		case 2:
			for (int i = 0; i < 4; ++i) {
				RM_Free(GetImageID(94 + i));
			}
			RM_Load(193);
			RM_Synchronize(-1);
			m_pBarLogoSprite = null;

			m_bIsGamePaused = false;
			Game_BackBuffer_Refresh(true);
			break;

		case 1:

			if (ButtonsPressed == false)
				break;

			if ((Keypad_State_Current & (~Keypad_State_Old)
					& 0x208020) != 0) {
				if (m_nGameMode == 0 || m_nGameMode == 1) {
					m_nCurrentDecision = 6684701;
					FN_PushState_Game(28);
				} else {
					FN_PopAllAndSwitchState_Game(63);
				}
			}
			break;

		case 3:
			Game_BackBuffer_Refresh(true);
			Game_UnlockedItems_Draw(g_graBackBuffer);
			break;
		}
	}

	void SM_GamekState_Cash(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:

			Show_SoftKeyText(-1, 6815764);
			break;

		case 2:
			m_bIsGamePaused = false;
			Game_BackBuffer_Refresh(true);
			break;

		case 1:
			if (ButtonsPressed == false)
				break;

			if ((Keypad_State_Current & ~Keypad_State_Old
					& 0x208020) != 0) {


				// At a counter of 14 or more the tournament prize state runs instead of the unlock
				// check.
				if (m_pProfile[4] >= 14) {
					FN_SwitchState_Game(73);

					break;
				}

				// The unlock level is half the counter: 9 gives 4.
				if (Game_UnlockItems(m_pProfile[4] >> 1, true) != false) {
					Game_Options_Save();
					FN_SwitchState_Game(64);
				} else {
					FN_PopAllAndSwitchState_Game(63);
				}
			}
			break;

		case 3:
			Game_BackBuffer_Refresh(true);
			Game_SkillBonuses_Draw(g_graBackBuffer, m_nGameMode);
			break;
		}
	}

	void SM_GamekState_Tournement_Prize(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			Show_SoftKeyText(-1, 6815764);
			Game_Timer_Start(10000L);
			Game_BackBuffer_Refresh(true);
			Game_EndTournement_Draw(g_graBackBuffer);
			Game_Profile_Save();
			break;

		case 2:
			Game_BackBuffer_Refresh(true);
			Game_Timer_Stop();
			break;

		case 1:
			if (ButtonsPressed == false)
				break;

			if (((Keypad_State_Current & (~Keypad_State_Old)
					& 0x200020) != 0)
					|| Game_Timer_IsTimeElapsed()) {


				if (Game_UnlockItems(m_pProfile[4] >> 1, true) != false) {
					Game_Options_Save();
					FN_SwitchState_Game(64);
				} else {
					FN_PopAllAndSwitchState_Game(63);
				}
			}
			break;
		}
	}

	void SM_GamekState_Game_MoveViewport(int event, boolean ButtonsPressed) {

		// The cue is updated for every event, entry and exit included, before the switch.
		m_pCue.update();

		switch (event) {
		case 0:
			m_tableOffset_X = (m_nFocusedPlayer == 0
					? 0
					: 0);
			break;

		case 2:
			// Nothing to do here.
			break;

		case 1:


			int MAGIC_NUMBER = 1;
			Game_UpdateActors();
			Game_Interface_UpdatePosition();
			Game_BackBuffer_Refresh(true);

			if (ButtonsPressed && MAGIC_NUMBER != 0) {
				FN_PopState_Game();
			}
			break;
		}
	}

}
