import javax.microedition.lcdui.Canvas;

/**
 * Canvas holding the game's shared static state and the per-state handlers. Each handler takes an
 * event: 0 runs the state's setup calls, 1 the repeated update and 2 the teardown calls. In event
 * 1, most decisions run only when flagWiseDraw is true.
 */
public class GameCanvasEx extends Canvas implements Runnable {
   /**
    * Key bitmasks from the previous and current tick. Current & ~Old isolates keys newly pressed
    * this tick, so a held key acts once.
    */
   static int Keypad_State_Old;
   static int Keypad_State_Current;
   /**
    * Bit i marks m_pBalls[i] for respotting. The respot loop reads bits 15 down to 1, so bit 0 is
    * never consumed.
    */
   static int m_nBallsToSpot;
   static boolean m_isPowerUpOn;
   static byte m_nScrollingType;
   static boolean m_bIsScratchLostFocus;
   static boolean m_bIsBallPlacementLostFocus;
   static boolean m_bThinkingLostFocus;
   static boolean m_bRecalculateCueLine = true;
   static boolean m_bBallHasBeenPlace;
   static int s_CurrentLoadingPoint;
   static int m_nGameMode;
   static int m_nMenuStartChoice;
   static int m_nRules;
   static int m_nCurrentDecision;
   /**
    * Read as the next state's argument. The tutorial sets it to 8 before switching to state 38.
    */
   static int m_nStateMachineArgument;
   static boolean m_bIsBallInHandRestricted;
   static boolean m_bIsPositionWhiteBall;
   static byte m_gameResult;
   static boolean m_bCueBallInHand;
   static boolean m_bRespotBall;
   static boolean m_bHasShotBeenSet;
   static boolean m_bCollisionSoundOn;
   static PhysicalObject m_pCue;
   static PhysicalObject m_pCueBall;
   static PhysicalObject m_pBallMovedByHand;
   static AnimatedObject m_pAimingLine;
   static AnimatedObject[] m_pInterfaceBall;
   static AnimatedObject m_pAnimThinking;
   static int m_nCurrentTutorial;
   static int m_nTutorialStep;
   static boolean m_bForceTutorial;
   static boolean m_bEndForceTutorialHasBeenDisplayed;
   static int m_nCurrentChallenge;
   static int[] m_pPlayerType = new int[2];
   static int m_nCurrentPlayer;
   static int s_iVersusCharacterPlayer2;
   static int s_nTypeVersusCharacterPlayer2;
   static boolean m_bIsBreakDone;
   static boolean m_bAskTryChallenge;
   /**
    * Same value as 0x4000, the speed the scratch state resets to when the cue ball stops moving.
    */
   static int m_iCueBallMoveCurrentSpeed = 16384;
   static PhysicalObject m_pHand;
   static PhysicalObject[] m_pBalls = new PhysicalObject[16];
   static boolean m_bAimingLinesOn = true;
   static boolean m_isView3DOn;
   static boolean m_bRefreshBackbuffer;
   static boolean m_bUseContinueInMultipageState;
   static boolean cheat_to_win_enabled = false;
   static int m_nFocusedPlayer;
   static boolean m_bIsHandFinisedAnim;
   static int m_nextState;
   static int[] m_pIsSoftKeyOnScreen = new int[2];
   /**
    * State stack with the top at SM_Game_state[SM_Game_depth]. The entry at depth - 1 is the state
    * that resumes after a pop.
    */
   static int[] SM_Game_state;
   static int SM_Game_depth;
   static boolean s_bUpdateIngameRegion;
   static boolean m_bIsGamePaused;

   void SM_GamekState_Game_Normal(int event, boolean flagWiseDraw) {
      if (event == 1) {
         Game_BackBuffer_Refresh();
         if (flagWiseDraw) {
            if (cheat_to_win_enabled && (GameCanvasEx.Keypad_State_Current & 0x80) != 0) {
               playerWin();
            }

            if (!Dialog_IsQueueEmpty()) {
               FN_PushState_Game(40);
               return;
            }

            if (m_nFocusedPlayer != m_nCurrentPlayer) {
               m_nFocusedPlayer = m_nCurrentPlayer;
               FN_PushState_Game(65);
               return;
            }

            // Respots one ball per call, then returns after pushing state 58. Clearing its bit
            // lets the next return here pick the next ball. Only when no bits remain is the
            // simulation reset and the flag cleared.
            if (m_bRespotBall) {
               int[] oldPosition = new int[2];
               // Step along the spot line. Worked example: from -0x118000, six steps reach
               // -0x4C000, which is at or above -0x51000, so the search wraps. -0x13A000 equals
               // -0x118000 - 0x22000, so after the wrap the search resumes one step below the
               // start and moves downward.
               int respot_addy = 0x22000;
               for (int i = 15; i > 0; i--) {
                  if (((m_nBallsToSpot >> i) & 1) != 0) {
                     PhysicalObject ball = m_pBalls[i];

                     int respot_y = -0x118000;
                     Vector2D_setTo3(oldPosition, ball.x, ball.y); //old position


                     ball.x = 0x128000;
                     ball.y = respot_y;
                     // slide the ball along the spot line until it no longer overlaps another ball
                     while (PhysicalObject.PhysicEngine_isColliding(ball)) {
                        ball.y += respot_addy;
                        if (ball.y >= -0x51000) {
                           ball.y = -0x13A000;
                           // Once the step is negative, y only falls, so the wrap test cannot fire
                           // again. The loop ends at the first spot with no collision.
                           respot_addy = -respot_addy;
                        }
                     }
                     int rand_num = ball.y;

                     // Returns a possibly pocketed ball to the active set, so the physics and
                     // collision tests see it again.
                     ball.bDesactivated = false;
                     ball.m_inactive = false;
                     ball.pPocketCollide = null;
                     ball.m_timeAnimBallInPocket = 3;
                     ball.m_animObject.setCurrentAction(2);

                     // The free spot becomes the target in point0. The ball goes back to where it
                     // was, so state 58 moves it from there to the spot.
                     Vector2D_setTo3(ball.point0, ball.x, ball.y);
                     ball.setPosition(oldPosition[0], oldPosition[1]);

                     m_pBallMovedByHand = ball;
                     // -1 tells ball placement to pop back here instead of pushing another state.
                     // This handler then runs again and respots any remaining ball.
                     m_nextState = -1;

                     m_nBallsToSpot &= ~(1 << i);

                     FN_PushState_Game(58);

                     return;
                  }
               }
               PhysicalObject.PhysicEngine_resetSimulation();
               int[] dummyArray = null;
               m_bRespotBall = false;
            }

            // Before the break, a cue ball marked for positioning is treated as in hand and is
            // placed by the block below.
            if (m_bIsPositionWhiteBall && !m_bIsBreakDone) {
               m_pBallMovedByHand = m_pCueBall;
               // Player type -1 leads to state 8, every other type to state 43.
               m_nextState = m_pPlayerType[m_nCurrentPlayer] == -1 ? 8 : 43;
               m_bCueBallInHand = true;
            }

            if (m_bCueBallInHand && !m_bBallHasBeenPlace) {
               InitializeShot();

               m_pBallMovedByHand = m_pCueBall;
               m_nextState = m_pPlayerType[m_nCurrentPlayer] == -1 ? 8 : 43;

               if (m_nextState == 43) {
                  // State 43 is pushed directly onto the stack and its event 0 runs at once,
                  // without going through FN_PushState_Game.
                  SM_Game_depth++;
                  SM_Game_state[SM_Game_depth] = 43;
                  SM_Game_update(SM_Game_state[SM_Game_depth], 0, false);
                  if (IsRendering3D(SM_Game_state[SM_Game_depth])) {
                     s_bUpdateIngameRegion = true;
                  }
                  return;
               } else {
                  // Fixed target for the cue ball. State 58 moves it there before state 8 takes
                  // over.
                  Vector2D_setTo3(m_pCueBall.point0, 0x124000, -0x2F8000);
                  FN_PushState_Game(58);
               }
               return;
            } else {
               if (!m_bHasShotBeenSet) {
                  m_bCollisionSoundOn = false;
                  InitializeShot();

                  if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                     FN_PushState_Game(9);
                  } else {
                     FN_PushState_Game(44);
                  }
               } else {
                  FN_PushState_Game(18);
               }
            }
         }
      } else if (event == 0) {
         m_bBallHasBeenPlace = false;

         Game_Initialize_Game_Normal();

         Show_SoftKeyText(-1, 6815765);

      } else if (event == 2) {
         Game_EmergencyExit();

         Game_Interface_Hide();
      }
   }

   void SM_GamekState_Game_Challenge(int event, boolean flagWiseDraw) {
      if (event == 1) {
         Game_BackBuffer_Refresh();
         if (flagWiseDraw) {
            // 6684695 is the decision set just before state 28 is pushed below. A pause while that
            // decision is current does not redirect to state 75.
            if (m_bIsGamePaused && m_nCurrentDecision != 6684695) {
               FN_PushState_Game(75);
               return;
            }

            if (!Dialog_IsQueueEmpty()) {
               FN_PushState_Game(40);
               return;
            }

            if (m_bAskTryChallenge) {
               m_bAskTryChallenge = false;

               m_nCurrentDecision = 6684695;

               FN_PushState_Game(28);

               return;
            }

            if (m_nFocusedPlayer != m_nCurrentPlayer) {
               m_nFocusedPlayer = m_nCurrentPlayer;
               FN_PushState_Game(65);
               return;
            }

            if (m_bRespotBall) {
               int[] oldPosition = new int[2];
               int respot_addy = 0x22000;
               for (int i = 15; i > 0; i--) {
                  if (((m_nBallsToSpot >> i) & 1) != 0) {
                     PhysicalObject ball = m_pBalls[i];

                     int respot_y = -0x118000;
                     Vector2D_setTo3(oldPosition, ball.x, ball.y); //old position


                     ball.x = 0x128000;
                     ball.y = respot_y;
                     // slide the ball along the spot line until it no longer overlaps another ball
                     while (PhysicalObject.PhysicEngine_isColliding(ball)) {
                        ball.y += respot_addy;
                        if (ball.y >= -0x51000) {
                           ball.y = -0x13A000;
                           respot_addy = -respot_addy;
                        }
                     }
                     int rand_num = ball.y;

                     ball.bDesactivated = false;
                     ball.m_inactive = false;
                     ball.pPocketCollide = null;
                     ball.m_timeAnimBallInPocket = 3;
                     ball.m_animObject.setCurrentAction(2);

                     Vector2D_setTo3(ball.point0, ball.x, ball.y);
                     ball.setPosition(oldPosition[0], oldPosition[1]);

                     m_pBallMovedByHand = ball;
                     m_nextState = -1;

                     m_nBallsToSpot &= ~(1 << i);

                     FN_PushState_Game(58);

                     return;
                  }
               }
               PhysicalObject.PhysicEngine_resetSimulation();
               int[] dummyArray = null;
               m_bRespotBall = false;
            }

            // In a challenge the next state is always 8, whatever the player type.
            if ((m_bCueBallInHand) && (!m_bBallHasBeenPlace)) {
               m_pBallMovedByHand = m_pCueBall;
               m_nextState = 8;

               FN_PushState_Game(58);

               return;
            } else {
               // Collision sound stays on only when a shot has already been set.
               m_bCollisionSoundOn = m_bHasShotBeenSet;
               if (m_bHasShotBeenSet == false) {
                  InitializeShot();
                  FN_PushState_Game(9);
               } else {
                  FN_PushState_Game(18);
               }
            }
         }
      } else if (event == 0) {
         Game_Constructor_kState_Game_Challenge();
      } else if (event == 2) {
         Game_EmergencyExit();
         if (m_pInterfaceBall[0].isInDrawList()) {
            m_pInterfaceBall[0].removeFromDrawList();
         }
      }
   }

   void SM_GamekState_Game_Tutorial(int event, boolean flagWiseDraw) {
      if (event == 1) {
         if ((m_bForceTutorial) && (!m_isView3DOn) && (!m_isPowerUpOn)) {
            // Re-shows the soft keys only if either side differs from the wanted pair, so they are
            // not set again on every tick.
            if ((m_pIsSoftKeyOnScreen[1] != 6815765) || (m_pIsSoftKeyOnScreen[0] != -1)) {
               Show_SoftKeyText(-1, 6815765);
            }
         }

         if ((!SoftKey_IsShowed(0)) && (!m_bForceTutorial)) {
            // Switching aiming lines on also turns looping off. The exit handler undoes both only
            // while looping is still off.
            if (!m_bAimingLinesOn) {
               m_bAimingLinesOn = true;
               m_pAimingLine.setLooping(false);
            }
            Show_SoftKeyText(6815760, 6815765);
         }
         Game_BackBuffer_Refresh();

         if (flagWiseDraw) {
            if (!Dialog_IsQueueEmpty()) {
               FN_PushState_Game(40);
               return;
            }

            // On step 3 the result is handled before any change of focused player.
            if ((m_nFocusedPlayer != m_nCurrentPlayer) && (m_nTutorialStep != 3)) {
               m_nFocusedPlayer = m_nCurrentPlayer;
               FN_PushState_Game(65);
               return;
            }

            // Tutorial steps run 0, 1, 3. Step 3 runs after state 18 is popped.
            switch (m_nTutorialStep) {
               case 0:
                  m_bCollisionSoundOn = false;
                  m_nTutorialStep = 1;
                  FN_PushState_Game(9);
                  break;
               case 1:
                  m_nTutorialStep = 3;
                  FN_PushState_Game(18);
                  break;
               case 3:
                  if (m_gameResult == 2) {
                     m_nCurrentDecision = 6684697;
                     FN_PushState_Game(28);
                  } else {
                     if (m_bForceTutorial) {
                        // A forced tutorial plays tutorial 0, then tutorial 1. Only after tutorial
                        // 1 do the options get saved.
                        if (m_nCurrentTutorial == 0) {
                           m_nTutorialStep = 0;
                           m_nCurrentTutorial = 1;
                           FN_SwitchState_Game(56);
                        } else {
                           Game_Options_Save();

                           // The closing dialog is shown only once. The next pass through step 3
                           // leaves the tutorial and routes by m_nMenuStartChoice.
                           if (m_bEndForceTutorialHasBeenDisplayed == false) {
                              m_bEndForceTutorialHasBeenDisplayed = true;

                              Dialog_Enqueue(6488066, 0);
                              Show_SoftKeyText(-1, 6815764);
                              FN_PushState_Game(40);
                           } else {
                              m_bForceTutorial = false;
                              if (m_nMenuStartChoice == 9) {
                                 m_nScrollingType = 0;
                                 m_bUseContinueInMultipageState = true;
                                 m_nextState = 66;
                                 s_CurrentLoadingPoint = 1;
                                 System.out.println("L6");
                                 FN_SwitchState_Game(2);
                              } else {
                                 if (m_nMenuStartChoice == 0) {
                                    System.out.println("m_nMenuStartChoice == kMenuStart_QuickGame");
                                    Game_InitQuickGame(false);
                                    m_nextState = 4;
                                 } else {
                                    if (m_nMenuStartChoice == 1) {
                                       Game_InitQuickGame(false);
                                       m_nCurrentPlayer = 1;
                                       Game_Character_Choose(s_iVersusCharacterPlayer2);
                                       m_pPlayerType[1] = s_nTypeVersusCharacterPlayer2;
                                       m_nextState = 60;
                                    } else {
                                       if (m_nMenuStartChoice == 3) {
                                          if (m_nCurrentChallenge >= 6) {
                                             m_nCurrentPlayer = 1;
                                             // Challenges 6 and up choose character
                                             // m_nCurrentChallenge - 6 for player 1, so challenge
                                             // 6 chooses 0.
                                             Game_Character_Choose(0 + (m_nCurrentChallenge - 6));
                                          }
                                          m_nextState = 5;
                                       }
                                    }
                                 }
                                 s_CurrentLoadingPoint = 1;
                                 FN_PopAllAndSwitchState_Game(2);
                              }
                           }
                        }
                     } else {
                        m_nStateMachineArgument = 8;
                        FN_SwitchState_Game(38);
                     }
                  }
                  break;
            }
         }
      } else if (event == 0) {
         if (!m_bAimingLinesOn) {
            m_bAimingLinesOn = true;
            m_pAimingLine.setLooping(false);
         }
         Game_Constructor_kState_Game_Tutorial();
      } else if (event == 2) {
         if (!m_pAimingLine.bLoop) {
            m_bAimingLinesOn = false;
            m_pAimingLine.setLooping(true);
         }

         Game_EmergencyExit();
      }
   }

   void SM_GamekState_Scratch(int event, boolean flagWiseDraw) {
      if (event == 1) {
         // While paused, wise drawing is forced on for the ball and the hand. The lost-focus flag
         // makes the next unpaused tick turn it back off.
         if (m_bIsGamePaused) {
            m_bIsScratchLostFocus = true;
            m_pCueBall.m_animObject.bUseWiseDraw = true;
            m_pHand.m_animObject.bUseWiseDraw = true;
            FN_PushState_Game(26);
            return;
         } else {
            if (m_bIsScratchLostFocus) {
               m_bIsScratchLostFocus = false;
               m_pCueBall.m_animObject.bUseWiseDraw = false;
               m_pHand.m_animObject.bUseWiseDraw = false;
            }
         }
         if (!Dialog_IsQueueEmpty()) {
            FN_PushState_Game(40);
            return;
         }

         Game_BackBuffer_Refresh();
         Game_Draw_ScratchLegalZone();

         if (Game_IsCueBallMoved()) {
            s_bUpdateIngameRegion = true;
            // Worked example: each moving tick adds 0x1000, so speed goes from 0x4000 to the
            // 0x10000 cap in 12 ticks. One still tick resets it.
            m_iCueBallMoveCurrentSpeed = Math.min(m_iCueBallMoveCurrentSpeed + 0x00001000, 0x00010000);
         } else {
            m_iCueBallMoveCurrentSpeed = 0x00004000;
         }

         m_pCueBall.update();
         m_pHand.update();
         Show_SoftKeyText(-1, 6815765);

         if (flagWiseDraw) {
            if ((Keypad_State_Current & (~Keypad_State_Old) & 0x8000) != 0) {
               m_bIsScratchLostFocus = true;

               m_pCueBall.m_animObject.bUseWiseDraw = true;
               m_pHand.m_animObject.bUseWiseDraw = true;

               FN_PushState_Game(26);
               return;
            }

            // The ball is placed only on a fresh press, and only where it overlaps nothing.
            if ((Keypad_State_Current & (~Keypad_State_Old) & 0x200020) != 0
                    && !PhysicalObject.PhysicEngine_isColliding(m_pCueBall)) {
               m_pHand.m_animObject.setCurrentAction(0);
               SoundPlay(6, false, 1);
               m_bBallHasBeenPlace = true;
               m_bRecalculateCueLine = true;
               FN_PopState_Game();
               return;
            }

            // Tests the key as held, not newly pressed, so this fires on every tick while the key
            // is down. Rules value 1 never reaches it.
            if ((m_nRules != 1)
                    && ((Keypad_State_Current & 0x200) != 0)) {

               FN_PushState_Game(42);
               return;
            }
         }
      } else if (event == 0) {
         Game_Initialize_Scratch();
         s_bUpdateIngameRegion = true;
      } else if (event == 2) {
         m_bIsScratchLostFocus = false;
         m_pCueBall.m_animObject.changePriority(1, -1);

         m_pCue.update();
         // Re-adds the cue after a forced positioning, once the back buffer has been refreshed.
         if (m_bIsPositionWhiteBall) {
            m_bIsPositionWhiteBall = false;
            Game_BackBuffer_Refresh(true);
            m_pCue.m_animObject.addToDrawList();
         }
         m_pHand.m_inactive = true;
         m_bBallHasBeenPlace = true;
      }
   }

   void SM_GamekState_Ball_Placement(int event, boolean flagWiseDraw) {
      if (event == 1) {
         if (m_bIsGamePaused) {
            m_bIsBallPlacementLostFocus = true;
            m_pCueBall.m_animObject.bUseWiseDraw = true;
            m_pHand.m_animObject.bUseWiseDraw = true;

            // Records whether the thinking animation was showing, so resuming restores it only in
            // that case.
            if (m_pAnimThinking.isInDrawList()) {
               m_bThinkingLostFocus = true;
            }
            m_pAnimThinking.removeFromDrawList();
            m_pHand.m_animObject.removeFromDrawList();
            m_pBallMovedByHand.m_animObject.removeFromDrawList();

            FN_PushState_Game(26);
            return;
         } else {
            if (m_bIsBallPlacementLostFocus) {
               m_bIsBallPlacementLostFocus = false;

               m_pCueBall.m_animObject.bUseWiseDraw = false;
               m_pHand.m_animObject.bUseWiseDraw = false;

               m_pBallMovedByHand.m_animObject.addToDrawList();
               m_pHand.m_animObject.addToDrawList();

               if (m_bThinkingLostFocus) {
                  m_bThinkingLostFocus = false;
                  m_pAnimThinking.addToDrawList();
               }
            }
         }
         Game_BackBuffer_Refresh();

         m_pBallMovedByHand.update();
         m_pHand.update();

         if (m_bCueBallInHand && (!m_bIsBreakDone) && (m_nRules != 2)) {
            m_bIsBallInHandRestricted = true;
            Game_Draw_ScratchLegalZone();
         }

         if (flagWiseDraw) {


            if (cheat_to_win_enabled && (Keypad_State_Current & 0x80) != 0) {
               playerWin();
            }
            if ((Keypad_State_Current & (~Keypad_State_Old) & 0x8000) != 0) {
               m_bIsBallPlacementLostFocus = true;
               // Pause
               m_pCueBall.m_animObject.bUseWiseDraw = true;
               m_pHand.m_animObject.bUseWiseDraw = true;

               if (m_pAnimThinking.isInDrawList()) {
                  m_bThinkingLostFocus = true;
               }
               m_pAnimThinking.removeFromDrawList();
               m_pHand.m_animObject.removeFromDrawList();
               m_pBallMovedByHand.m_animObject.removeFromDrawList();

               FN_PushState_Game(26);
               return;
            } else {
               // An inactive hand ends placement at once.
               if (m_pHand.m_inactive) {
                  FN_PopState_Game();
                  return;
               }

               // Once the hand animation has finished on action 1, control goes to m_nextState.
               // With -1 it goes back to the state below.
               if (m_bIsHandFinisedAnim) {
                  if (m_pHand.m_animObject.nCurrentAction == 1) {
                     if (m_nextState != -1) {
                        FN_PushState_Game(m_nextState);
                     } else {
                        FN_PopState_Game();
                     }
                  } else {
                     if (m_pHand.m_animObject.nCurrentAction == 1) {
                        m_pBallMovedByHand.m_animObject.addToDrawList();
                     }
                  }
               } else {
                  if (m_pHand.m_animObject.nCurrentAction == 1) {
                     m_pBallMovedByHand.m_animObject.addToDrawList();
                  }
               }
            }
         }
      } else if (event == 0) {
         // Hand starts on action 0 with its animation unfinished. The cue and aiming line are
         // hidden while a ball is carried.
         m_bIsHandFinisedAnim = false;

         m_pHand.m_animObject.setCurrentAction(0);
         m_pHand.m_inactive = false;
         m_pHand.m_animObject.addToDrawList();
         m_pHand.m_animObject.bUseWiseDraw = false;
         {
            m_pCueBall.m_animObject.bUseWiseDraw = false;
            m_pCueBall.m_animObject.bNeedDrawUpdate = true;
            m_pCue.m_animObject.removeFromDrawList();
            m_pAimingLine.removeFromDrawList();
         }
         m_bRefreshBackbuffer = true;

         Show_SoftKeyText(-1, 6815765);
      } else if (event == 2) {
         m_bIsBallPlacementLostFocus = false;

         m_pBallMovedByHand.update();
         m_pBallMovedByHand.m_animObject.bUseWiseDraw = true;
         m_pBallMovedByHand.m_animObject.bNeedDrawUpdate = true;

         m_pHand.m_animObject.removeFromDrawList();

         m_pCueBall.m_animObject.bUseWiseDraw = true;
         m_pCueBall.m_animObject.bNeedDrawUpdate = true;

         if (m_pPlayerType[m_nCurrentPlayer] == -1) {
            Show_SoftKeyText(6815767, 6815765);
         }

         // Reads the state below this one, so this state must never sit at depth 0. The aiming
         // line and cue come back only when returning to state 9 outside game mode 4.
         if ((SM_Game_state[SM_Game_depth - 1] == 9) && (GameCanvasEx.m_nGameMode != 4)) {
            {
               m_pAimingLine.nCurrentAction = 0;
               m_pAimingLine.addToDrawList();
               m_pCue.m_animObject.addToDrawList();
               m_pCueBall.m_animObject.bUseWiseDraw = false;
            }
         }

         Game_BackBuffer_Refresh(true);

         s_bUpdateIngameRegion = true;
      }
   }

}
