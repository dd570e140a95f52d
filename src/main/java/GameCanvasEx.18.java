import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
    static int Keypad_State_Old, Keypad_State_Current;
    static int m_nRulesResultFlag;
    /** Check lost focus state
     * */
    static boolean m_bIsCheckBreakLostFocus, m_bIsScratchLostFocus, m_bIsStateSetTargetLostFocus;
    /** Ball has been place.
     * */
    static boolean m_bBallHasBeenPlace;
    /** Current game type.
     * */
    static byte m_gameCurrentType;
    /** Game mode
     * */
    static int m_nGameMode;
    /** Game Start Choice
     * */
    static int m_nMenuStartChoice;
    /** Rules
     * */
    static int m_nRules;
    /** current decision
     * */
    static int m_nCurrentDecision;
    static int m_nStateMachineArgument;
    static boolean m_bIsBallInHandRestricted, m_bIsPositionWhiteBall, m_bCueBallInHand, m_englishSpecial;
    static int m_fPower_Effective;
    static PhysicalObject m_pCue, m_pCueBall;
    static AnimatedObject m_pInterfaceBall[];
    static AnimatedObject m_pCharacters[] = new AnimatedObject[4];
    static AnimatedObject m_pAnimVS;
    static AnimatedObject m_pPlayerName[];
    static AnimatedObject m_pYesNoText[] = new AnimatedObject[3];
    static AnimatedObject m_pEndGameAnims;
    static AnimatedObject m_pIDCard;
    static boolean m_bIsCashHasBeenShowed;
    static AnimatedObject m_pMenu[] = new AnimatedObject[20];
    static int m_nCurrentMenuNbSelectableItems, m_iCurrentMenuItemIndex;
    static AnimatedObject m_pMenuCue;
    static AnimatedObject m_pClip;
    static int m_pClipAO[] = new int[4];
    static int m_nbCollisions;
    /** Current tutorial
     * */
    static int m_nCurrentTutorial;
    /** Step of the tutorial message currently displayed.
     * */
    static int m_nTutorialMessageStep;
    /** Player wants to try tutorial
     * */
    static boolean m_bForceTutorial, m_bShowTutorialNotMandatory;
    /** Scene and dialog resource IDs of each tutorial.
     */
    static int s_pTutorialResources[][];
    /** Current challenge
     * */
    static int m_nCurrentChallenge;
    /** Challenge - number of shots remaining, shown on the interface ball.
     * */
    static int m_nChallenge_NumberOfShotRemaining;
    /** Challenge - do Rules_InitializeChallenge when false
     * */
    static boolean m_bChallenge_IsAlreadyInitialised;
    /** Scene resource ID of each challenge
     * */
    static int m_pChallengeRessourceID[];
    /** Number of attemps still available in challenge mode
     * */
    static int s_nChallengeAttemptsLeft;
    /**  List of players character
     * */
    static int m_pPlayerType[] = new int[2];
    /** Player's name
     * */
    static String m_pPlayerNameStr[] = new String[2];
    /** Current/Last player (for a match)
     * */
    static int m_nCurrentPlayer, m_nLastPlayer;
    /**  Whether the break has been done
     * */
    static boolean m_bIsBreakDone;
    /**  player character
     * */
    static int m_iCharacter_Player[] = new int[2];
    static int m_nBreak_FramesStored;
    /** Hand used when place the white ball
     * */
    static PhysicalObject m_pHand;
    static PhysicalObject m_pBalls[] = new PhysicalObject[16];
    static boolean m_bReplayShot;
    /**  distance of the cue back
     * */
    static int m_nCueSwingDistance;
    /** view3D object
     * */
    static AnimatedObject m_pView3D, m_pMenuBox;
    /**  is the 3D view displayed
     * */
    static boolean m_isView3DOn;
    /**  is the 3D view used for the current pass
     * */
    static boolean m_isView3DUsed;
    static boolean m_bRefreshBackbuffer;
    /** current cue
     * */
    static int s_pPlayerCue[] = new int[2];
    /** player with the focus (the only one that controls) used on matchs
     */
    static int m_nFocusedPlayer;

    /** Table offset on screen
     */
    static int m_tableOffset_X = 0 - m_nCurrentPlayer * 0;
    static int m_tableOffset_Y;
    /** anim objects of the shot end */
    static AnimatedObject m_pSEA_AnimObjects[] = new AnimatedObject[6];
    /** current displayed anim of the shot end */
    static AnimatedObject m_pSEA_Current;
    /** Current object index (if -1, don't show any object,just text) for shot end animation.
     */
    static int m_nSEA_CurrentAnimObject;
    /**
     * Current action to apply on m_pSEA_Current
     */
    static int m_nSEA_CurrentAction;
    /**
     * Time left for the shot end animation
     */
    static int m_nSEA_AnimTimeLeft;
    /**
     * animation loop
     */
    static boolean m_bSEA_Loop;
    /**
     * String to display for shot end animation.
     */
    static String m_pSEA_StringToDisplay[] = new String[5];
    static int m_pProfile[] = new int[8];
    static int s_animTime;

    void Game_Init_Versus_Animation() {
        // Both branches start with player 0 and a zero table offset; only the focused player
        // depends on whether a second player type is set.
        if (m_pPlayerType[1] != -1) {
            m_nFocusedPlayer = 1;
            m_nCurrentPlayer = 0;
            m_tableOffset_X = 0;
            m_tableOffset_Y = 0;
        } else {
            m_nFocusedPlayer = 0;
            m_nCurrentPlayer = 0;
            m_tableOffset_X = 0;
            m_tableOffset_Y = 0;
        }
        m_pPlayerName[0].InitAnimatedObject(39,
                45, 201, -99, -99, -99,-99, 2, false);
        m_pPlayerName[0].addToDrawList();
        // Right-aligned from 240 with a 45 pixel margin, e.g. a 60 pixel name starts at x 135.
        m_pPlayerName[1].InitAnimatedObject(39,
                240 - GfxFontGetStringWidth(m_pPlayerNameStr[1]) - 5 - 40, 201, -99, -99, -99,-99, 2, false);
        m_pPlayerName[1].addToDrawList();
        m_pAnimVS.changePriority(0, 0);
        m_pAnimVS.addToDrawList();
        int character = m_iCharacter_Player[0];
        m_pCharacters[character].InitAnimatedObject(-99, -40, 184, -99, 0, -99, -99, 2, false);
        m_pCharacters[character].setFlag(false, (byte) 1);
        m_pCharacters[character].addToDrawList();
        character = m_iCharacter_Player[1];
        m_pCharacters[character].InitAnimatedObject(-99, 280, 184, -99, 0, -99, -99, 2, false);
        m_pCharacters[character].setFlag(true, (byte) 1);
        m_pCharacters[character].addToDrawList();
    }

    static void Game_Create_Menu_Clip() {
        m_pClip = new AnimatedObject();
        m_pClip.InitAnimatedObject(82,
                0, 0, -99, -99, -99, 7, 2, true);
        m_pClipAO[0] = 0;
        m_pClipAO[1] = 176;
        m_pClipAO[2] = 240;
        m_pClipAO[3] = 59;
        m_pClip.addToDrawList();
    }

    static void Game_Create_Menu_Cue() {
        m_pMenuCue = new AnimatedObject();
        m_pMenuCue.InitAnimatedObject(24, 40, 205, -99, -99, 0,
                6, 2, false);
    }

    void Game_Initialize_State_YesNo() {
        m_nCurrentMenuNbSelectableItems = 2;
        m_iCurrentMenuItemIndex = 1;
        // Index 1 is the default selection; these cases start on index 0 instead.
        if (m_nCurrentDecision == 6684697 || m_nCurrentDecision == 6684701) {
            if (m_nMenuStartChoice == 0
                    || m_nMenuStartChoice == 8
                    || m_nMenuStartChoice == 3
                    || m_nMenuStartChoice == 9
                    || m_nGameMode == 3
                    || m_nGameMode == 4
                    || m_gameCurrentType == 3) {
                m_iCurrentMenuItemIndex = 0;
            }
        } else if (m_nCurrentDecision == 6684695) {
            m_iCurrentMenuItemIndex = 0;
        }
        int textID = 0;
        int textID2 = 0;
        if (m_nCurrentDecision == 6684715) {
            textID = 6815771;
            textID2 = 6815772;
        } else if (m_nCurrentDecision == 6684717) {
            textID = 6815773;
            textID2 = 6815774;
        } else {
            textID = 6815763;
            textID2 = 6815762;
        }
        int spaceSize = 0;
        int nNbObject = 0;
        int YPos = 0;
        if (m_nCurrentDecision == 6684703
                || m_nCurrentDecision == 6684704
                || m_nCurrentDecision == 6684715
                || m_nCurrentDecision == 6684716) {
            // Only these four decisions get a third option, stored in slot 2 and placed lowest.
            m_nCurrentMenuNbSelectableItems = 3;
            ObjectPool_ChangeReferencedString(m_pYesNoText[2], RM_GetString(6684718));
            m_pYesNoText[2].InitAnimatedObject(39, 120, (m_pMenuBox.nScreenPosY + m_pMenuBox.nCurrentAction - 13 - 4 - 12), -99, -99, 1, 8, 2, true);
            m_pYesNoText[2].addToDrawList();
            nNbObject = 1;
            spaceSize = 13;
            YPos = -10;
        }
        ObjectPool_ChangeReferencedString(m_pYesNoText[1], RM_GetString(textID));
        // With three items spaceSize 13 and YPos -10 push this line up 23 pixels. With base B =
        // nScreenPosY + nCurrentAction the lines sit at B-29 and B-52 for two items, or B-29, B-52
        // and B-75 for three.
        m_pYesNoText[1].InitAnimatedObject(39, 120, (m_pMenuBox.nScreenPosY + m_pMenuBox.nCurrentAction - 13 - 4 - spaceSize - 12) + YPos, -99, -99, 1, 8, 2, true);
        m_pYesNoText[1].addToDrawList();
        ObjectPool_ChangeReferencedString(m_pYesNoText[0], RM_GetString(textID2));
        m_pYesNoText[0].InitAnimatedObject(39, 120, (m_pMenuBox.nScreenPosY + m_pMenuBox.nCurrentAction - 13 - 13 - 4 - spaceSize - 10 - 12 + YPos), -99, -99, 1, 8, 2, true);
        m_pYesNoText[0].addToDrawList();
        ResetMenuButtons();
        int i = 0;
        // Holds one x,y pair per item in slot order, e.g. 2 items give 4 ints; SetupMenuButtons
        // receives them after ResetMenuButtons.
        int value_t[] = new int[m_nCurrentMenuNbSelectableItems << 1];
        int j = 0;
        while (i < m_nCurrentMenuNbSelectableItems) {
            value_t[j++] = m_pYesNoText[i].nScreenPosX;
            value_t[j++] = m_pYesNoText[i].nScreenPosY;
            i++;
        }
        SetupMenuButtons(value_t);
        return;
    }

    void Game_Update_State_YesNo() {
        int val = 0;
        int textID2 = 0;
        if (m_nCurrentDecision == 6684715) {
            textID2 = 6815771;
            val = 6815772;
        } else if (m_nCurrentDecision == 6684717) {
            textID2 = 6815773;
            val = 6815774;
        } else {
            textID2 = 6815763;
            val = 6815762;
        }
        int newIndex = 0;
        // keys newly pressed this frame: move to the next or the previous item
        if ((Keypad_State_Current & ~Keypad_State_Old & 0x180140) != 0) {
            newIndex = 1;
        } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x60014) != 0) {
            newIndex = -1;
        }
        if (newIndex != 0) {
            // Wraps in both directions; adding the item count first keeps the sum non-negative for
            // -1, e.g. index 0, step -1, 3 items gives (0 - 1 + 3) % 3 = 2.
            m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex + newIndex + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
            m_pYesNoText[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
        }
        return;
    }

    /**
     * Clears motion, spin and jump state only; positions are kept. Every one of the 16 slots must
     * hold a ball.
     */
    static void Game_StopBalls() {
        int i;
        if (m_pBalls != null) {
            i = 0;
            for (; i < 16; i++) {
                m_pBalls[i].speed = 0;
                Vector2D_setTo3(m_pBalls[i].deltaPosition, 0, 0);
                Vector2D_setTo3(m_pBalls[i].XY_spin, 0, 0);
                m_pBalls[i].Z_spin_ratio = 0;
                m_pBalls[i].jumpTimeLeft = 0;
                m_pBalls[i].jumpStep = 0;
            }
        }
        return;
    }

    static void Game_Initialize_CharacterSelection() {
        int i = 0;
        m_nCurrentMenuNbSelectableItems = 4;
        m_iCurrentMenuItemIndex = 0;
        // Stops at the first selectable character among 0..3; if none is selectable the index ends
        // at 4, which then feeds the string ID below.
        while (!Game_Character_IsSelectable(m_iCurrentMenuItemIndex) && m_iCurrentMenuItemIndex < 4) {
            m_iCurrentMenuItemIndex++;
        }
        m_pIDCard.setPosition(5, 110);
        m_pIDCard.addToDrawList();
        // A player type of -1 selects the title text by game mode; mode 5 names the current
        // player.
        if (m_pPlayerType[m_nCurrentPlayer] == -1) {
            if (m_nGameMode == 5) {
                m_pMenu[1] = ObjectPool_AllocateAnimatedObject("|"+RM_GetString((m_nCurrentPlayer == 0) ? (6815803) : (6815804)));
                m_pMenu[1].setPosition(120, 5);
                
            } else {
                m_pMenu[1] = ObjectPool_AllocateAnimatedObject(RM_GetString(6684724));
                m_pMenu[1].setPosition(120, 15);
            }
        } else {
            m_pMenu[1] = ObjectPool_AllocateAnimatedObject(RM_GetString(6684725));
            m_pMenu[1].setPosition(120, 15);
        }
        m_pMenu[1].nNextAction = 1;
        m_pMenu[0] = ObjectPool_AllocateAnimatedObject(RM_GetString(6422528 + m_iCurrentMenuItemIndex));
        m_pMenu[0].setPosition(17, 190);
        m_pMenu[2] = ObjectPool_AllocateAnimatedObject(RM_GetString(6684726));
        m_pMenu[2].setPosition(8, 247);
        m_pMenu[3] = ObjectPool_AllocateAnimatedObject(RM_GetString(6684727));
        m_pMenu[3].setPosition(8, 259);
        i = 0;
        for (; i < 4; i++) {
            m_pMenu[i].nAObjectDataType = 39;
            m_pMenu[i].bUseWiseDraw = true;
            m_pMenu[i].addToDrawList();
        }
        // Set after the loop, which gives all four items type 39; moving it earlier would be
        // overwritten.
        m_pMenu[1].nAObjectDataType = 40;
    }

    void Game_Initialize_Scratch() {
        m_bIsScratchLostFocus = false;
        m_pHand.m_animObject.addToDrawList();
        m_pHand.m_animObject.bUseWiseDraw = false;
        Show_SoftKeyText(-1 /* no left SK */, 6815765);
        m_pCue.m_animObject.nCurrentAction = 0;
        m_pCueBall.m_inactive = false;
        m_pCueBall.pPocketCollide = null;
        m_pCueBall.bDesactivated = false;
        m_pCueBall.jumpTimeLeft = 0;
        m_pCueBall.jumpStep = 0;
        m_pCueBall.m_animObject.setCurrentAction(2);
        m_pCueBall.m_animObject.changePriority(2, -1);
        m_pCueBall.m_animObject.addToDrawList();
        m_pCueBall.m_timeAnimBallInPocket = 3;
        // The cue ball returns to a fixed spot unless it is positioned before the break; the spot
        // is kept as is when the set-target state lost focus.
        if (!m_bIsPositionWhiteBall || m_bIsBreakDone) {
            if (m_bIsStateSetTargetLostFocus) {
            } else {
                m_pCueBall.x = 1196032;
                m_pCueBall.y = -3112960;
            }
        } else {
            m_pCue.m_animObject.removeFromDrawList();
            // Before the break the hand placement is restricted and the cue is hidden while the
            // ball is placed.
            m_bIsBallInHandRestricted = true;
            Game_BackBuffer_Refresh(true);
        }
        return;
    }

    static void Create_ShotEndAnim_Strings() {
        int i = 0;
        while (i < m_pSEA_StringToDisplay.length) {
            if (m_pSEA_StringToDisplay[i] != null) {
                // m_pMenu slots match string slots; null strings leave their m_pMenu slot
                // untouched. Lines are 20 pixels apart, e.g. slot 2 at y 216.
                m_pMenu[i] = ObjectPool_AllocateAnimatedObject(m_pSEA_StringToDisplay[i]);
                m_pMenu[i].InitAnimatedObject(39, 120, 196 + i * 20, -99, -99, 1, -99, -99, true);
                m_pMenu[i].addToDrawList();
            }
            i++;
        }
        return;
    }

    void Game_Constructor_kState_ShotEndAnim() {
        // -1 shows text only, so no actor is loaded.
        if (m_nSEA_CurrentAnimObject != -1) {
            Game_LoadActor(m_nSEA_CurrentAnimObject + 67);
            m_pSEA_Current = m_pSEA_AnimObjects[m_nSEA_CurrentAnimObject];
            m_pSEA_Current.setCurrentAction(m_nSEA_CurrentAction);
            m_pSEA_Current.setLooping(m_bSEA_Loop);
            m_pSEA_Current.addToDrawList();
        }
        // Restarted each time the state is entered.
        m_nSEA_AnimTimeLeft = 3000;
        Create_ShotEndAnim_Strings();
        int emot = 0;
        int emot_action = 0;
        // Objects 0..3 use mood 2 and object 5 uses action 1; any other value, including -1,
        // passes 0 and 0.
        switch (m_nSEA_CurrentAnimObject)
        {
            case 0:
            case 1:
                emot = 2;
                break;
            case 2:
            case 3:
                emot = 2;
                break;
            case 5:
                emot_action = 1;
                break;
            default:
                break;
        }
        Game_ChangeMood_ActivePassive(emot, emot_action);
        s_animTime = 0;
    }

    static void Game_Constructor_kState_SetEnglish() {
        int englishDecision;
        MoveEnglish(0, 0);
        m_pView3D.addToDrawList();
        m_pCue.m_animObject.bUseWiseDraw = true;
        m_isView3DOn = true;
        m_isView3DUsed = true;
        // Tutorial dialogs are enqueued only on step 1 of tutorials 1 and 2, and not for the
        // special english case.
        if (m_gameCurrentType == 56) {
            if (!m_englishSpecial) {
                if (m_nCurrentTutorial == 1) {
                    if (m_nTutorialMessageStep == 1) {
                        englishDecision = (m_pView3D.isInDrawList() ? 2 : 1);
                        Dialog_Enqueue(6488073, englishDecision);
                    }
                } else {
                    if ((m_nCurrentTutorial == 2) && (m_nTutorialMessageStep == 1)) {
                        englishDecision = (m_pView3D.isInDrawList() ? 2 : 1);
                        Dialog_Enqueue(6488078, englishDecision);
                    }
                }
            }
        }
        return;
    }

    void Game_Constructor_kState_CheckBreak() {
        Show_SoftKeyText(-1 /* no left SK */, 6815765);
        m_bIsCheckBreakLostFocus = false;
        // A replayed shot reloads the stored parameters; any other shot stores its own, so the
        // next replay repeats it.
        if (m_bReplayShot) {
            Cheat_ReplayShotLoadParams();
        } else {
            Cheat_ReplayShotSaveParams();
        }
        m_bRefreshBackbuffer = true;
        m_pCue.m_animObject.nCurrentAction = 9;
        // Swing distance grows linearly with power, e.g. power 0 gives 49152 and power 100 gives
        // 62952.
        m_nCueSwingDistance = m_fPower_Effective * 138 + 49152;
        // The simulation and collision count are reset before the shot is applied to the cue ball
        // copy, so nothing from the previous shot carries over.
        PhysicalObject.PhysicEngine_resetSimulation();
        m_nbCollisions = 0;
        ApplyShotParamsToBall(m_pCueBall.pCopy, false);
        // Break frames are prepared only while the break is still to be played.
        if (!m_bIsBreakDone) {
            Break_InitFramesBeforePlay();
            m_nBreak_FramesStored = 0;
        }
        return;
    }

    static void Game_Constructor_kState_Game_Victory() {
        Game_Interface_Show();
        Game_HideActors();
        m_pCue.m_animObject.removeFromDrawList();
        m_bIsCashHasBeenShowed = false;
        Game_Timer_Start(10000L);
        Game_LoadActor(91);
        m_pEndGameAnims.addToDrawList();
        m_pEndGameAnims.setCurrentAction(2);
    }

    void Game_Constructor_kState_Game_Tutorial() {
        // The current player is set before each Game_Character_Choose call; player 0 is forced to
        // character 0 for menu choice 8 or when character 2 was held.
        m_nCurrentPlayer = 0;
        if (m_nMenuStartChoice == 8) {
            Game_Character_Choose(0);
        } // 0 for tutorial
        else if (m_iCharacter_Player[0] == 2) {
            Game_Character_Choose(0);
        } else {
            Game_Character_Choose(m_iCharacter_Player[0]);
        }
        m_nCurrentPlayer = 1;
        Game_Character_Choose(1);
        m_pCharacters[m_iCharacter_Player[1]].nCurrentAction = 0;
        Game_Init8BallUS(); // Initialize balls first
        // Row 0 of the tutorial table is the scene, row 1 the dialog enqueued last.
        Scene_Refresh(s_pTutorialResources[m_nCurrentTutorial][0]);
        Game_InitTutorial();
        Game_InitGameDefault();
        Game_Interface_Show();
        Game_BackBuffer_Refresh(true);
        Dialog_Enqueue(6684739 + m_nCurrentTutorial, 0);
        // The left soft key is offered only when the tutorial is not forced.
        if (!m_bForceTutorial) {
            Show_SoftKeyText(6815760, 6815765);
        } else {
            Show_SoftKeyText(-1, 6815765);
            if (m_nCurrentTutorial == 0) {
                Dialog_Enqueue(6488065, 1);
            }
        }
        Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1], 1);
        return;
    }

    void Game_Constructor_kState_Game_Challenge() {
        m_nRules = 3;
        m_nGameMode = 3;
        m_gameCurrentType = 5;
        m_nCurrentPlayer = 0;
        m_nLastPlayer = 1;
        Game_Init8BallUS(); // Initialize the balls first
        Scene_Refresh(m_pChallengeRessourceID[m_nCurrentChallenge]);
        Game_InitGameDefault();
        // The attempts left are copied into profile slot 5 only for start choice 9.
        if (m_nMenuStartChoice == 9) {
            m_pProfile[5] = s_nChallengeAttemptsLeft;
        }
        // display the balls and table
        Game_ShowActors();
        Game_Interface_Show();
        // Challenges start with the break treated as done, so no break phase is played.
        m_bIsBreakDone = true;
        if (m_nCurrentChallenge == 2) //WhiteBallInHand
        {
            m_bCueBallInHand = true;
            m_bBallHasBeenPlace = false;
            m_bIsBallInHandRestricted = false;
        } else {
            m_bCueBallInHand = false;
            m_bBallHasBeenPlace = true;
            // Moves balls 3 and 0 by half the error each, in opposite directions, so their
            // midpoint stays put, e.g. a gap of 100000 gives diff 39264 and each ball moves 19632.
            // An odd diff leaves the gap one unit off target because of the shift.
            if (m_nCurrentChallenge == 8) // set the gap between balls 3 and 0
            {
                if (m_nGameMode == 3) {
                    int distanceBall = 139264;
                    int diff = distanceBall - (m_pBalls[3].y - m_pBalls[0].y);
                    (m_pBalls[3]).y += diff >> 1;
                    (m_pBalls[0]).y -= diff >> 1;
                }
            }
        }
        AnimatedObject.Game_LoadCueColor(s_pPlayerCue[0]);
        Game_BackBuffer_Refresh(true);
        // Challenge rules are initialised only when the flag is false, and the flag is cleared
        // straight after, so a caller must set it again before every entry that should skip
        // initialisation.
        if (!m_bChallenge_IsAlreadyInitialised) {
            Rules_InitializeChallenge_PocketBallsInOneTurn();
            m_nRulesResultFlag = 0;
            m_nRulesResultFlag |= 0x2000;
        }
        // Reset here so that the next entry initialises again by default.
        m_bChallenge_IsAlreadyInitialised = false;
        if (Rules_InitDisplayBall_Remaining()) {

            // Re-entering the state does not add the interface ball twice; its frame shows the
            // shots remaining.
            if (!m_pInterfaceBall[0].isInDrawList())
            {
                m_pInterfaceBall[0].bLoop = true;
                m_pInterfaceBall[0].nCurrentFrame = (short) m_nChallenge_NumberOfShotRemaining;
                m_pInterfaceBall[0].addToDrawList();
            }
        }
        // The notice is shown once, and not at all when the state argument is 3.
        if (m_bShowTutorialNotMandatory && m_nStateMachineArgument != 3) {
            m_bShowTutorialNotMandatory = false;
            Dialog_Enqueue(6684794, 0);
        }
        // Attempts at 2 enqueue the introduction dialogs, only for challenges 0..9, and the extra
        // one only when started from menu choice 3; otherwise any count divisible by 3, including
        // 0, enqueues the other dialog.
        if (s_nChallengeAttemptsLeft == 2) // shows the dialogs relative to the challenge
        {
            if (m_nCurrentChallenge <= 9) {
                if (m_nMenuStartChoice == 3) {
                    Dialog_Enqueue(6684745 + m_nCurrentChallenge, 0);
                }
                Dialog_Enqueue(6684764 + m_nCurrentChallenge, 1);
            }
        } else if (s_nChallengeAttemptsLeft % 3 == 0) {
            Dialog_Enqueue(6684779 + m_nCurrentChallenge, 1);
        }
        return;
    }


}
