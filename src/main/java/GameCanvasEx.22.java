import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game engine main class, extends game canvas and implements runnable.
 *
 */
public class GameCanvasEx extends Canvas implements Runnable {
    
    
    /**
     * State to go to next.
     */
    static int m_nextState;
    /**
     * When true, leaving the options menu pops back to the previous state instead of
     * transitioning.
     */
    static boolean m_bIsInIGM = false;

    /**
     * Previous keypad state.
     *
     */
    static int Keypad_State_Old;
    /**
     * Current keypad state.
     *
     */
    static int Keypad_State_Current;

    /**
     * True while the player is looking at the table.
     *
     */
    static boolean m_bIsPlayerLookingAtTable;
    /**
     * Scrolling Type in The Profile Menu
     *
     */
    static byte m_nScrollingType;

    /**
     * Which cue color is selected in the Menu Options
     *
     */
    static int s_pMenuOptionsCueColor;

    static boolean m_bIsPowerDownEndAnimLostFocus;
    static byte m_nPlayerCoinSide;
    static int s_CurrentLoadingPoint;
    static int m_nGameMode;
    static int m_nMenuStartChoice;
    static int m_nRules;
    static int m_nCurrentDecision;
    static int m_nStateMachineArgument;
    static boolean m_bIsDeleteModeOn;
    static boolean playonce = true;

    static boolean m_bIsBallInHandRestricted;
    static boolean m_bCueBallInHand;
    static boolean m_bHasShotBeenSet;
    static int m_fPower_Effective;
    static int m_fPower_Interface;
    /**
     * Restored to this same value when a game is restarted from the yes/no dialog; keep the two
     * equal.
     */
    static int m_cueDistanceFromBall = 131072;
    static PhysicalObject m_pCue;
    static PhysicalObject m_pCueBall;
    static AnimatedObject m_pProfileTitle;
    static AnimatedObject m_pAimingLine;
    static AnimatedObject m_pPowerBar[];
    /**
     * Three slots; the yes/no close step removes all three from the draw list.
     */
    static AnimatedObject m_pYesNoText[] = new AnimatedObject[3];
    static AnimatedObject m_pMenu[] = new AnimatedObject[20];
    static int m_nCurrentMenuNbSelectableItems;
    static int m_iCurrentMenuItemIndex;
    static AnimatedObject m_pMenuCursor;
    static boolean m_bIsPressed = false;
    static int m_iDrawOptionButtonCount;
    static int m_nCurrentTutorial;
    static int m_nTutorialStep;
    static boolean m_bForceTutorial;
    static boolean m_bShowEndForceTutorial;
    static boolean m_bEndForceTutorialHasBeenDisplayed;
    /**
     * Bit masks, one bit per index: 0x0003 sets bits 0 and 1, 0x00FF sets bits 0..7, 0x0001 sets
     * bit 0. The reset decision in SM_GamekState_Menu_YesNo restores these same values.
     */
    static int s_nUnlockedCueColors = 1;
    static int s_nUnlockedCharactersFlag = 0x0003;
    static int s_nUnlockedChallengesFlag = 0x00FF;
    static int s_nUnlockedLocationsFlag = 0x0001;
    static int s_iCurrentChallengeToUnlock = 0;
    static int m_pPlayerType[] = new int[2];
    static int m_nCurrentPlayer;
    static int s_iVersusCharacterPlayer2;
    static int s_nTypeVersusCharacterPlayer2;
    static int m_nLastPlayer;
    static boolean m_bLag_OtherPlayerAlreadyShot;
    static boolean m_bAskForPushOut;
    static boolean m_bAskAcceptPushOut;
    static boolean m_bIsPushOut;
    static int m_iCharacter_Player[] = new int[2];

    static PhysicalObject m_pHand;
    static AnimatedObject m_pView3D;
    static AnimatedObject m_pMenuBox;
    static boolean m_isView3DOn;
    static boolean m_bRefreshBackbuffer;
    static int s_pPlayerCue[] = new int[2];
    static boolean m_bUseContinueInMultipageState;
    static boolean m_bDialogEpilogueHasBeenDisplayed;
    static int m_nFocusedPlayer;
    static AnimatedObject m_pCoinToss;
    static int m_pProfile[] = new int[8];

    
        /**
         * Yes/no dialog state handler. Step 0 builds it, 1 updates it and acts on item 0, 1 or 2,
         * 2 tears it down, and 3 redraws the dialog background. Items 0 and 1 act according to
         * m_nCurrentDecision; item 2 acts the same for every decision. Input is read only when
         * _actionTransition is true.
         */
        void SM_GamekState_Menu_YesNo(int m_nCurrentState, boolean _actionTransition) {
        int step;
        switch (m_nCurrentState) {
            case 0:
                //Init
                Remove_SoftKeyText(1);

                // The clip is set before the splash background is drawn, so the drawing stays
                // within 240 by 298 from the top-left corner.
                if (m_nMenuStartChoice == 7) {
                    g_graBackBuffer.setClip(0, 0, 240, 298);
                    // draw Dialog background
                    Game_DrawSplashBackGround(63, 0, 0);
                } else {                    
                    Game_BackBuffer_Refresh();
                }

                // The menu box is marked for redraw only after the menu has been created.
                Menu_CreateMenu(0);

                m_pMenuBox.bNeedDrawUpdate = true;
                Game_Initialize_State_YesNo();
                Show_SoftKeyText(-1, -1);
                break;

            case 1:
                //Update
                Game_Update_State_YesNo();

                // Without an action transition, the dialog keeps animating but ignores input.
                if (_actionTransition == false) {
                    break;
                }

                //switch on current selected menu entry and set choice we did
                if (m_iCurrentMenuItemIndex == 0) {
                    // Current AND NOT old keeps only bits that went down since the last update.
                    // Holding a key therefore answers the dialog once, not on every frame.
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
                        m_bIsPressed = false;
                        switch (m_nCurrentDecision) {
                            case 6684695:
                                FN_PopState_Game();
                                return;

                            case 6684697:
                            case 6684701:
                            case 6684705:

                                // These three decisions share one restart path: shot power, cue
                                // distance, hand, and power bars are reset before the scene is
                                // cleared and the game mode picks the next state.
                                Game_SetBallWiseDraw(true, true, false, false);
                                //reset the shot power
                                m_fPower_Interface = 0;
                                m_fPower_Effective = 0;
                                Game_StopBalls();
                                // reset the cue distance as well
                                m_cueDistanceFromBall = 131072;

                                m_bHasShotBeenSet = false;

                                g_bIgnoreLimitFramerate = false;
                                m_bIsPowerDownEndAnimLostFocus = false;

                                m_pHand.m_animObject.bUseWiseDraw = false;
                                //hide the power bars
                                m_pPowerBar[0].bUseWiseDraw = false;
                                m_pPowerBar[1].bUseWiseDraw = false;
                                m_pPowerBar[0].removeFromDrawList();
                                m_pPowerBar[1].removeFromDrawList();


                                Scene_Clear();

                                switch (m_nGameMode) {
                                    case 0:
                                        {
                                            // Player 0 shoots first. m_nLastPlayer always holds
                                            // the other index of 0 and 1.
                                            m_nCurrentPlayer = 0;
                                            m_nLastPlayer = 1;
                                            Game_InitQuickGame(true);
                                            FN_PopAllAndSwitchState_Game(2);
                                            m_nextState = 60;
                                            m_bRefreshBackbuffer = true;
                                            Game_BackBuffer_Refresh(true);
                                            Game_BackBuffer_Refresh();
                                        }
                                        return;

                                    case 1:
                                    case 5:
                                        Game_InitLag();
                                        FN_PopAllAndSwitchState_Game(60);
                                        return;

                                    case 2:
                                        // In mode 2, player 1 shoots first and the cue ball is
                                        // hidden.
                                        Game_Hide_Balls(m_pCueBall);
                                        m_bLag_OtherPlayerAlreadyShot = false;
                                        m_nCurrentPlayer = 1;
                                        m_nLastPlayer = 0;
                                        FN_PopAllAndSwitchState_Game(60);
                                        return;

                                    case 3:
                                        m_nCurrentPlayer = 0;
                                        m_nLastPlayer = 1;

                                        FN_PopAllAndSwitchState_Game(5);

                                        return;

                                    case 4:
                                        FN_PopAllAndSwitchState_Game(56);
                                        return;
                                }


                                // Reached only for a game mode outside 0..4. The shot state and
                                // scene have already been reset, but the dialog stays the current
                                // state.
                                break;

                            case 6684699:
                                playonce = false;
                                if (m_isView3DOn) {
                                    //remove 3D look
                                    m_pView3D.removeFromDrawList();
                                    //do not use wise draw on cue
                                    m_pCue.m_animObject.bUseWiseDraw = false;
                                    m_pAimingLine.bUseWiseDraw = false;
                                    m_isView3DOn = false;
                                }

                                //reset the players
                                m_nCurrentPlayer = 0;
                                m_nLastPlayer = 1;
                                m_bIsBallInHandRestricted = false;
                                //In the forced tutorial show the end dialog first, otherwise leave the game

                                if (m_nGameMode == 4 && m_bForceTutorial) {
                                    m_bShowEndForceTutorial = true;
                                    m_bEndForceTutorialHasBeenDisplayed = true;
                                    Dialog_Enqueue(6488066, 0);

                                    //Remove unused state menu
                                    for (step = 0; step < m_nCurrentMenuNbSelectableItems; step++) {
                                        m_pYesNoText[step].removeFromDrawList();
                                    }
                                    if (m_pMenu[0] != null) {
                                        Menu_DestroyMenu();
                                        m_pMenuCursor.removeFromDrawList();
                                    }
                                    Show_SoftKeyText(-1, 6815764);
                                    m_nextState = 37;

                                    Game_BackBuffer_Refresh(true);
                                    FN_PushState_Game(40);

                                } else {
                                    //Leave without saving anything to profile
                                    g_bIgnoreLimitFramerate = false;
                                    m_pHand.m_animObject.bUseWiseDraw = false;
                                    m_pPowerBar[0].removeFromDrawList();
                                    m_pPowerBar[1].removeFromDrawList();
                                    Game_EmergencyExit();
                                    TransitionToState(28, 37, 3, true);
                                }

                                return;
                            case 6684700:
                                ObjectPool_ChangeReferencedString(m_pProfileTitle, RM_GetString(6684728));
                                Game_Profile_Reset();
                                Game_Profile_Save();


                                m_nextState = 32;
                                s_CurrentLoadingPoint = 2;
                                FN_PopAllAndSwitchState_Game(2);
                                return;

                            case 6684702:
                                Game_EmergencyExit();

                                FN_PopAllAndSwitchState_Game(41);
                                return;

                            case 6684703:
                                Game_BackBuffer_Refresh(true);
                                // Both answers clear m_bAskForPushOut; only the choice of item
                                // sets m_bIsPushOut.
                                m_bIsPushOut = true;
                                m_bAskForPushOut = false;
                                FN_PopState_Game();
                                return;

                            case 6684704:
                                Game_BackBuffer_Refresh(true);
                                m_bAskAcceptPushOut = false;
                                FN_PopState_Game();
                                return;

                            // Puts the unlock fields back to the values their declarations start
                            // with; keep both places equal. Options are saved before the profile
                            // reset and save.
                            case 6684706:
                                s_nUnlockedCueColors = 1;
                                s_nUnlockedCharactersFlag = 0x0003;
                                s_nUnlockedChallengesFlag = 0x00FF;
                                s_nUnlockedLocationsFlag = 0x0001;
                                s_iCurrentChallengeToUnlock = 0;
                                m_bForceTutorial = true;
                                Game_Options_Save();
                                Game_Profile_Reset();
                                Game_Profile_Save();
                                FN_PopAllAndSwitchState_Game(27);
                                return;
                            case 6684715:
                                Game_BackBuffer_Refresh(true);
                                // 1 - m_nFocusedPlayer swaps 0 and 1, so m_nFocusedPlayer must be
                                // 0 or 1. Item 1 for this decision passes the same pair in reverse
                                // order.
                                Game_Choose_Ball(m_nFocusedPlayer, 1 - m_nFocusedPlayer);
                                FN_PopState_Game();
                                return;
                            case 6684716:
                                Game_BackBuffer_Refresh(true);
                                FN_PopState_Game();
                                return;
                            case 6684717:
                                m_pCoinToss.setLooping(false);
                                m_pCoinToss.addToDrawList();
                                // Item 0 sets coin side 0 and item 1 sets side 1. The coin toss is
                                // set to stop looping before it is drawn.
                                m_nPlayerCoinSide = 0;
                                Game_BackBuffer_Refresh(true);
                                FN_PopState_Game();
                                return;

                            default:
                                break;
                        }


                    }
                }

                if (m_iCurrentMenuItemIndex == 1) {
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
                        switch (m_nCurrentDecision) {
                            case 6684695:
                            case 6684697:
                                Game_EmergencyExit();

                                if (m_nGameMode == 2) {
                                    m_nCurrentPlayer = 0;
                                    m_nLastPlayer = 1;
                                    TransitionToState(28, 37, 3, true);
                                } else if (m_nGameMode == 3) {
                                    if (m_nMenuStartChoice == 9) {
                                        // Only start choice 9 counts toward the epilogue. Other
                                        // choices in mode 3 save and go to state 38 with argument
                                        // 3.
                                        m_pProfile[4]++;

                                        // The counter is bumped before the test, so the epilogue
                                        // path is taken once m_pProfile[4] reaches 6 or more: 5 >>
                                        // 1 is 2 and fails, 6 >> 1 is 3 and passes.
                                        // m_bDialogEpilogueHasBeenDisplayed then keeps it from
                                        // being taken again.
                                        if (((m_pProfile[4] >> 1) > 2) && !m_bDialogEpilogueHasBeenDisplayed) {
                                            //Save profile
                                            m_pProfile[0] = 4;
                                            m_bDialogEpilogueHasBeenDisplayed = true;
                                            m_nScrollingType = 1;
                                            Game_Profile_Save();
                                            Game_Options_Save();

                                            //prepare next state to go
                                            m_bUseContinueInMultipageState = true;
                                            m_nextState = 46;

                                            FN_PopAllAndSwitchState_Game(2);
                                        } else {
                                            // The game mode and rules are set before
                                            // Game_InitTournamentGame is called.
                                            m_nGameMode = 2;
                                            m_nRules = m_pProfile[2];
                                            Game_InitTournamentGame();
                                            TransitionToState(28, 45, 3, true);
                                        }
                                    } else {
                                        m_nCurrentPlayer = 0;
                                        m_nLastPlayer = 1;
                                        m_nStateMachineArgument = 3;
                                        Game_Profile_Save();
                                        Game_Options_Save();
                                        FN_PopAllAndSwitchState_Game(38);
                                    }
                                } else if (m_nGameMode == 4) {

                                    // Start choice 8 goes to state 38 with argument 8. Otherwise,
                                    // the first pass moves on to tutorial 1 at step 0. A later
                                    // pass ends the forced tutorial and saves that setting.
                                    if (m_nMenuStartChoice != 8) {

                                        if (m_nCurrentTutorial == 0) {
                                            m_nTutorialStep = 0;
                                            m_nCurrentTutorial = 1;
                                            FN_SwitchState_Game(56);
                                        } else {
                                            m_bForceTutorial = false;
                                            Game_Options_Save();

                                            // A start choice other than 9, 0, 1 or 3 leaves
                                            // m_nextState as it was.
                                            if (m_nMenuStartChoice == 9) {
                                                //go the next state
                                                Game_Character_Choose(m_iCharacter_Player[0]);
                                                m_nScrollingType = 0;
                                                //prepare next state to go
                                                m_bUseContinueInMultipageState = true;
                                                m_nextState = 66;

                                            } else if (m_nMenuStartChoice == 0) {
                                                //go the next state
                                                Game_InitQuickGame(false);
                                                //prepare next state to go
                                                m_nextState = 4;

                                            } else if (m_nMenuStartChoice == 1) {
                                                //go the next state : quick game 2 players;
                                                m_nCurrentPlayer = 1;
                                                Game_Character_Choose(s_iVersusCharacterPlayer2);
                                                m_pPlayerType[1] = s_nTypeVersusCharacterPlayer2;

                                                m_nextState = 60;
                                            } else if (m_nMenuStartChoice == 3) {
                                                //go the next state
                                                m_nextState = 5;
                                            }

                                            s_CurrentLoadingPoint = 1;
                                            //check if we already have encountered the end tutorial session
                                            //check it out only when we have finished force tutorial

                                            if (!m_bEndForceTutorialHasBeenDisplayed) {
                                                m_bShowEndForceTutorial = true;
                                                m_bEndForceTutorialHasBeenDisplayed = true;
                                                Dialog_Enqueue(6488066, 0);
                                                Show_SoftKeyText(-1, 6815764);

                                                //Remove unused state menu
                                                for (step = 0; step < m_nCurrentMenuNbSelectableItems; step++) {
                                                    m_pYesNoText[step].removeFromDrawList();
                                                }
                                                if (m_pMenu[0] != null) {
                                                    Menu_DestroyMenu();
                                                    m_pMenuCursor.removeFromDrawList();
                                                }
                                                Game_BackBuffer_Refresh(true);
                                                FN_PushState_Game(40);
                                            } else {
                                                FN_PopAllAndSwitchState_Game(2);
                                            }
                                        }
                                    } else {
                                        m_nStateMachineArgument = 8;
                                        FN_SwitchState_Game(38);
                                    }
                                } else {
                                    Game_Interface_Hide();
                                    TransitionToState(28, 37, 3, true);
                                }

                                return;

                            case 6684699:
                            case 6684705:
                                System.out.println("back to main :");
                                FN_PopState_Game();
                                return;

                            case 6684700:
                                // Item 1 on this decision flips delete mode, so answering it twice
                                // restores the old mode.
                                m_bIsDeleteModeOn = !m_bIsDeleteModeOn;
                                ObjectPool_ChangeReferencedString(m_pProfileTitle, RM_GetString(6684728));

                                m_nextState = 53;
                                s_CurrentLoadingPoint = 2;

                                FN_PopAllAndSwitchState_Game(2);
                                return;
                            case 6684701:
                                Game_EmergencyExit();
                                TransitionToState(28, 37, 3, true);
                                return;
                            case 6684702:
                                playonce = false;
                                FN_PopState_Game();
                                return;
                            case 6684703:
                                Game_BackBuffer_Refresh(true);
                                m_bIsPushOut = false;
                                m_bAskForPushOut = false;
                                FN_PopState_Game();
                                return;

                            case 6684704:
                                Game_BackBuffer_Refresh(true);
                                m_bAskAcceptPushOut = false;
                                // The power bars are indexed by player, so m_nCurrentPlayer must
                                // be 0 or 1. The bar is removed before Game_NextPlayer changes
                                // that index.
                                m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();

                                Game_NextPlayer();
                                FN_PopState_Game();
                                return;

                            case 6684706:
                                FN_PopAllAndSwitchState_Game(27);
                                return;

                            case 6684715:
                                Game_BackBuffer_Refresh(true);
                                Game_Choose_Ball(1 - m_nFocusedPlayer, m_nFocusedPlayer);
                                FN_PopState_Game();
                                return;
                            case 6684716:
                                Game_BackBuffer_Refresh(true);
                                m_bCueBallInHand = false;
                                FN_PopState_Game();
                                return;
                            case 6684717:
                                m_pCoinToss.setLooping(false);
                                m_pCoinToss.addToDrawList();
                                m_nPlayerCoinSide = 1;
                                Game_BackBuffer_Refresh(true);
                                FN_PopState_Game();
                                return;

                            default:
                                break;
                        }
                    }
                }

                // The third item ignores m_nCurrentDecision and returns to the table view.
                if (m_iCurrentMenuItemIndex == 2) {
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
                        Show_SoftKeyText(6815760, -1);
                        m_bIsPlayerLookingAtTable = true;

                        Game_BackBuffer_Refresh(true);
                        FN_PopState_Game();
                    }
                }
                break;

            case 2:

                //Close
                for (step = 0; step < 3; step++) {
                    m_pYesNoText[step].removeFromDrawList();
                }

                // Only destroys the menu when slot 0 holds one, matching the guard used in the
                // item paths.
                if (m_pMenu[0] != null) {
                    Menu_DestroyMenu();
                    m_pMenuCursor.removeFromDrawList();
                }
                // Closing the dialog always unpauses the game.
                m_bIsGamePaused = false;
                ResetMenuButtons();
                break;

            case 3:
                releaseIngameRegion(); 
                int nPrevClipX = g_graBackBuffer.getClipX();
                int nPrevClipY = g_graBackBuffer.getClipY();
                int nPrevClipW = g_graBackBuffer.getClipWidth();
                int nPrevClipH = g_graBackBuffer.getClipHeight();

                // draw Dialog background
                ClipSet(g_graBackBuffer, m_pMenuBox.nScreenPosX, m_pMenuBox.nScreenPosY, m_pMenuBox.nCurrentFrame, m_pMenuBox.nCurrentAction);
                Game_WideScreen_Dialog(g_graBackBuffer, m_pMenuBox.nScreenPosX, m_pMenuBox.nScreenPosY, m_pMenuBox.nCurrentFrame, m_pMenuBox.nCurrentAction, 0);
                ClipRestore(g_graBackBuffer);
                break;

            default:
                break;
        }
    }//end Menu_YesNo


        
    /**
     * Options menu state handler, using the same steps as the yes/no dialog. The chosen cue colour
     * is committed in the close step, not when it is picked.
     */
    void SM_GamekState_Menu_Options(int m_nCurrentState, boolean _actionTransition) {
        int nPlayerWhoNeedsTheOption;
        switch (m_nCurrentState) {
            case 0:
                Menu_CreateMenu(3);

                // Options belong to the current player only when that player's type is -1;
                // otherwise they belong to player 0. The same test is repeated in the update and
                // close steps, and all three must agree so the cue that is previewed and the cue
                // that is saved belong to the same player.
                if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                    nPlayerWhoNeedsTheOption = m_nCurrentPlayer;
                } else {
                    nPlayerWhoNeedsTheOption = 0;
                }

                AnimatedObject.Game_LoadCueColor(s_pPlayerCue[nPlayerWhoNeedsTheOption]);
                s_pMenuOptionsCueColor = s_pPlayerCue[nPlayerWhoNeedsTheOption];

                int pxrgbTotal = AnimatedObject.m_cueColorLight[s_pMenuOptionsCueColor][3];

                Game_BackBuffer_Refresh(true);
                Show_SoftKeyText(6815760, -1);
                break;

            case 1:
                m_iDrawOptionButtonCount = 0;

                if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                    nPlayerWhoNeedsTheOption = m_nCurrentPlayer;
                } else {
                    nPlayerWhoNeedsTheOption = 0;
                }

                // Option values change only while the cursor is on a selectable item.
                if (m_iCurrentMenuItemIndex <
                        m_nCurrentMenuNbSelectableItems) {
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x2c0070) != 0) {
                        Game_Update_Menu_Options(nPlayerWhoNeedsTheOption);
                        Game_BackBuffer_Refresh(true);
                    }
                }

                // Called on every update, not only when a key changes an option.
                Game_Change_MenuOptions_ColorBox();

                // move the selection up or down
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0) {
                    m_iCurrentMenuItemIndex--;

                    if (m_iCurrentMenuItemIndex < 0) {
                        m_iCurrentMenuItemIndex = m_nCurrentMenuNbSelectableItems - 1;
                    }
                } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0) {
                    m_iCurrentMenuItemIndex++;

                    if (m_iCurrentMenuItemIndex >= m_nCurrentMenuNbSelectableItems) {
                        m_iCurrentMenuItemIndex = 0;
                    }
                }

                if (_actionTransition == false) {
                    break;
                }

                // Decision 6684706 is the one SM_GamekState_Menu_YesNo answers by resetting
                // unlocks and the profile. The menu is destroyed before the new state is pushed.
                if (m_iCurrentMenuItemIndex == 2) {
                    // This tests the current key state only, without masking out the old state. It
                    // is true on every update while the key is held, not just on the press.
                    if ((Keypad_State_Current & 0x200020) != 0) {
                        Menu_DestroyMenu();
                        m_nCurrentDecision = 6684706;
                        FN_PushState_Game(28);
                        return;
                    }
                }

                // Options are saved before either exit. Inside the in-game menu the state is
                // popped; otherwise it transitions.
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0) {
                    Game_Options_Save();
                    if (m_bIsInIGM)//if we are in the ingame menu, just pop the state
                    {
                        FN_PopState_Game();
                        return;
                    }
                    TransitionToState(27, 37, 3, true);
                    return;
                }

                break;

            case 2:

                if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                    nPlayerWhoNeedsTheOption = m_nCurrentPlayer;
                } else {
                    nPlayerWhoNeedsTheOption = 0;
                }

                // A colour is kept only if its bit is set in s_nUnlockedCueColors. With the
                // default of 1, only colour 0 passes (1 << 0 & 1); colour 2 gives 4 & 1 = 0, and
                // the player's previous cue stays. Java masks shift counts to 0..31, so an index
                // of 32 would test bit 0 again.
                if ((((1 << s_pMenuOptionsCueColor) & s_nUnlockedCueColors) != 0)) {
                    s_pPlayerCue[nPlayerWhoNeedsTheOption] = s_pMenuOptionsCueColor;
                }
                // Runs whether or not the colour was accepted, so a locked colour previewed in the
                // menu is replaced by the player's stored cue.
                AnimatedObject.Game_LoadCueColor(s_pPlayerCue[nPlayerWhoNeedsTheOption]);

                Menu_DestroyMenu();
                playonce = false;
                break;

            case 3:
                Game_DrawBackGroundMenu(g_graBackBuffer);
                break;

            default:
                break;
        }
    }//end Menu_Options 
/**
     * If this is true, the update rate is not limited.
     *
     */
    static boolean g_bIgnoreLimitFramerate;

    static boolean m_bIsGamePaused;

    /**
     * Backbuffer.
     *
     */
    static Graphics g_graBackBuffer;

   
}//end GameCanvasEx
