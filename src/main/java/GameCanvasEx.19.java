import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvasEx extends Canvas implements Runnable {
    static int s_iCurrentLoadingStep;
    static boolean m_isShowSplash;
    static int m_nStepPlayed;
    static int m_AnimationBallPosX = 40;
    static int m_AnimationCueBallPosX = -128;

    static int[][][] s_pResourcesToLoad;
    static boolean m_bPlayTitleMusic;
    static boolean[] s_bLoadedPoint;
    static int s_CurrentLoadingPoint;
    static int s_iNbResourcesLoaded;
    static int s_currentTypeResourceToLoad;
    static int s_currentOffsetResourceToLoad;
    static int s_iCurrentLoadingState;

    static byte m_nScrollingType;
    static boolean m_bPrologueShown;

    static AnimatedObject[] m_pInterfaceBall;
    static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
    static AnimatedObject m_pAnimVS;
    static AnimatedObject m_pAnimChallenge;
    static AnimatedObject[] m_pPlayerName;
    static AnimatedObject m_pEndGameAnims;
    static AnimatedObject m_pAnimThinking;
    static AnimatedObject[] m_pMenu = new AnimatedObject[20];
    static int m_iCurrentMenuItemIndex;
    static ASprite m_pSMenuButtonSprite;
    static ASprite m_pSIndicatorSprite;
    static boolean m_bShowTutorialNotMandatory;

    static int[] m_pPlayerType = new int[2];
    static int m_nCurrentPlayer;
    static int[] m_iCharacter_Player = new int[2];
    static PhysicalObject[] m_pBalls = new PhysicalObject[16];
    static int s_nAimingGhostDiameter;

    static int[] m_colorBalls;
    static int[] p_imageBalls;

    static AnimatedObject m_pSEA_Current;
    static AnimatedObject m_pCoinToss;
    static AnimatedObject m_pPaiement;
    static int m_nVS_P1Title_PosX;
    static int m_nVS_P2Title_PosX;

    static String s_pScrollingText_InitialString;
    static String s_pScrollingText_Title;

    static boolean playonce = true;

    static boolean[] m_bShowDialogUserBall = new boolean[2];
    static int[] m_pKeypadRef = new int[8];
    static int[] m_pProfile = new int[8];

    static Graphics g_graBackBuffer;

    private void Game_Update_Text_Screen() {
        switch (m_nScrollingType) {
            case 0:
                m_bShowTutorialNotMandatory = true;
                Game_Character_Choose(m_iCharacter_Player[0]);
                Game_InitTournamentGame();
                // m_nextState is set before the switch, so state 60 follows the state-45 screen.
                // Other text types return to the previous state.
                m_nextState = 60;
                FN_SwitchState_Game(45);
                return;
            default:
                FN_PopState_Game();
                return;
        }
    }

    private void Game_Initialise_Text_Screen() {
        switch (m_nScrollingType) {
            case 0:
                s_pScrollingText_Title = " ";
                // String ids step by 2 per character; for example, character 1 gives 6881287.
                s_pScrollingText_InitialString = RM_GetString(6881285 + m_iCharacter_Player[0] * 2);
                m_bPrologueShown = true;
                // The profile is saved right after setting the flag, so the prologue is not shown
                // again.
                m_pProfile[7] = 1;
                Game_Profile_Save();
                break;
            case 2:
                playonce = false;
                s_pScrollingText_Title = " ";
                RM_Load(88);
                // The blocking synchronize makes sure resource 88 has loaded before the string is
                // read.
                RM_Synchronize(-1);
                s_pScrollingText_InitialString = Font_ReplaceSubstring(RM_GetString(5767168), "%s", ((MIDlet) GloftMD3D.Instance_Midlet).getAppProperty("MIDlet-Name"));
                // The two passes fill the placeholders in order, name first and version second.
                // This relies on each pass replacing one "%s".
                s_pScrollingText_InitialString = Font_ReplaceSubstring(s_pScrollingText_InitialString, "%s", ((MIDlet) GloftMD3D.Instance_Midlet).getAppProperty("MIDlet-Version"));
                break;
            default:
                break;
        }
    }

    /**
     * Advances the loading sequence by one step per call. Each step does a bounded amount of work
     * or waits on RM_Synchronize(500), so callers must keep calling it until s_iCurrentLoadingStep
     * passes 4.
     */
    static void Game_LoadingUpdate() {
        switch (s_iCurrentLoadingStep) {
            case 0:
                s_iNbResourcesLoaded += RM_Synchronize(500);
                if (s_iNbResourcesLoaded == -1) {
                    s_iCurrentLoadingStep++;
                }
                break;
            case 1:
                Game_LoadMappings();
                s_iCurrentLoadingStep++;
                break;
            case 2:
                Game_InitializeLoading(s_CurrentLoadingPoint);
                // Each sprite is built only once, while its field is still null. The blocking
                // synchronize must finish before the bytes are read. The resource is freed only
                // after Load and BuildCacheImages have used it.
                if (m_pSMenuButtonSprite == null) {
                    RM_Load(197);
                    RM_Synchronize(-1);
                    m_pSMenuButtonSprite = new ASprite();
                    m_pSMenuButtonSprite.Load(RM_GetResource_Array_Byte(197), 0);
                    m_pSMenuButtonSprite.BuildCacheImages(0, 0, -1, -1);
                    RM_Free(197);
                    RM_Synchronize(-1);
                }

                if (m_pSIndicatorSprite == null) {
                    RM_Load(205);
                    RM_Synchronize(-1);
                    m_pSIndicatorSprite = new ASprite();
                    m_pSIndicatorSprite.Load(RM_GetResource_Array_Byte(205), 0);
                    m_pSIndicatorSprite.BuildCacheImages(0, 0, -1, -1);
                    RM_Free(205);
                    RM_Synchronize(-1);
                }

                s_iCurrentLoadingStep++;
                break;
            case 3:

                int x = RM_Synchronize(500);

                // A result of -1 means the queued loads are finished. The remaining count is added
                // at once, and the per-resource phase starts at type 3, index 0.
                if (x == -1) {
                    s_iNbResourcesLoaded += RM_GetNumberOfResourceToLoad();
                    s_currentTypeResourceToLoad = 3;
                    s_iCurrentLoadingState = 0;
                    s_iCurrentLoadingStep++;
                } else {
                    s_iNbResourcesLoaded += x;
                }
                break;
            case 4:
                if (!Game_IsLoadingPointLoaded(s_CurrentLoadingPoint)) {
                    switch (s_currentTypeResourceToLoad) {
                        case 3:
                            Game_LoadSceneObject(s_currentTypeResourceToLoad, s_CurrentLoadingPoint, s_iCurrentLoadingState);
                            break;
                        case 4:
                            // GUI elements load only when their slot is valid. The state index
                            // still advances below, so an invalid slot is skipped rather than
                            // retried.
                            if (Game_IsResourceToLoadValid(s_currentTypeResourceToLoad, s_CurrentLoadingPoint, s_iCurrentLoadingState)) {
                                LoadGUI_Element(s_pResourcesToLoad[s_currentTypeResourceToLoad][s_CurrentLoadingPoint][s_iCurrentLoadingState]);
                            }
                            break;
                        default:
                            Game_LoadResource(s_currentTypeResourceToLoad, s_CurrentLoadingPoint, s_iCurrentLoadingState);
                            break;
                    }

                    // One resource is handled per call. When the next index of the current type is
                    // not valid, loading moves to the next type and restarts at index 0. The
                    // offset grows by the count minus one; for example, three items of a type add
                    // 2.
                    s_iCurrentLoadingState++;
                    s_iNbResourcesLoaded++;
                    if (!Game_IsResourceToLoadValid(s_currentTypeResourceToLoad, s_CurrentLoadingPoint, s_iCurrentLoadingState)) {
                        s_currentTypeResourceToLoad++;
                        s_currentOffsetResourceToLoad += s_iCurrentLoadingState - 1;

                        s_iCurrentLoadingState = 0;
                    }

                    if (!Game_IsLoadingPointLoaded(s_CurrentLoadingPoint)) {
                        // Type 5 marks the end. Only then is the loading point flagged as loaded,
                        // so a later pass on the same point skips straight through.
                        if (s_currentTypeResourceToLoad == 5) {
                            s_iCurrentLoadingStep++;
                            s_bLoadedPoint[s_CurrentLoadingPoint] = true;
                        }
                    } else {
                        s_iCurrentLoadingStep++;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two items wrap around: up from 0 gives 1, and down from 1 gives 0. Returns true only when
     * the selection changed.
     */
    static boolean Game_Update_Menu_ProfileSelection() {
        boolean r = false;
        int tmp = m_iCurrentMenuItemIndex;
        if (Keypad_IsKeyPressed_DelayCheck(393236)) {
            m_iCurrentMenuItemIndex--;
            if (m_iCurrentMenuItemIndex < 0) {
                m_iCurrentMenuItemIndex = 1;
            }
        } else if (Keypad_IsKeyPressed_DelayCheck(1573184)) {
            m_iCurrentMenuItemIndex++;
            if (m_iCurrentMenuItemIndex > 1) {
                m_iCurrentMenuItemIndex = 0;
            }
        }
        if (m_iCurrentMenuItemIndex != tmp) {
            return true;
        } else {
            return r;
        }
    }


    /**
     * Both boxes are cleared first, so at most one loops. An index outside 0..1 leaves neither
     * looping. Both are flagged for redraw either way.
     */
    static void Game_Change_MenuOptions_ColorBox() {


        // Uncheck all animation
        m_pMenu[3].bLoop = false;

        m_pMenu[4].bLoop = false;

        // showcase the selected index
        if (m_iCurrentMenuItemIndex == 0) {
            m_pMenu[3].bLoop = true;
        } else if (m_iCurrentMenuItemIndex == 1) {
            m_pMenu[4].bLoop = true;
        }

        m_pMenu[4].bNeedDrawUpdate = true;
        m_pMenu[3].bNeedDrawUpdate = true;

    }

    /**
     * In mode 5 both players get the dialog; in other modes only player 0 does. The flag is
     * cleared before the frame is checked, so frames other than 1, 3 and 11 consume it without
     * showing anything.
     */
    static void Game_Display_UserBall_Dialog() {
        if (m_nGameMode == 5) {
            if (m_bShowDialogUserBall[m_nCurrentPlayer]) {
                m_bShowDialogUserBall[m_nCurrentPlayer] = false;
                switch (m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame) {
                    case 1:
                        Dialog_Enqueue(6488138, 0);
                        break;
                    case 3:
                        Dialog_Enqueue((m_nRules == 1) ? 6488137 : 6488140, 0);
                        break;
                    case 11:
                        Dialog_Enqueue(6488139, 0);
                        break;
                }
            }
        } else if (m_nCurrentPlayer == 0 && m_bShowDialogUserBall[0]) {
            m_bShowDialogUserBall[m_nCurrentPlayer] = false;
            switch (m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame) {
                case 1:
                    Dialog_Enqueue(6488138, 0);
                    break;
                case 3:
                    Dialog_Enqueue((m_nRules == 1) ? 6488137 : 6488140, 0);
                    break;
                case 11:
                    Dialog_Enqueue(6488139, 0);
                    break;
            }

        }
    }


    /**
     * Entries 4 to 7 repeat entries 0 to 3 value for value.
     */
    static void Game_Initialize_KeyArray() {
        m_pKeypadRef[0] = 2;
        m_pKeypadRef[1] = 512;
        m_pKeypadRef[2] = 128;
        m_pKeypadRef[3] = 8;

        m_pKeypadRef[4] = 2;
        m_pKeypadRef[5] = 512;
        m_pKeypadRef[6] = 128;
        m_pKeypadRef[7] = 8;
    }


    /**
     * Returns one "%t" for each occurrence after the last '|'. For example, "a|%tb%tc" gives
     * "%t%t". With no '|', lastIndexOf gives -1, indexOf treats that as 0, and the whole text is
     * searched. Null gives "".
     */
    static String Game_FindIndentInLastParagraph(String paragraphText) {
        if (paragraphText == null) {
            return "";
        }
        String k = "%t";
        String string = "";
        int nextTokenPosition = 0;
        int endPos = paragraphText.length();
        // Collect every "%t" token found after the last '|' separator
        for (nextTokenPosition = paragraphText.indexOf(k, paragraphText.lastIndexOf('|',
                endPos)); nextTokenPosition != -1; nextTokenPosition = paragraphText.indexOf(k,
                nextTokenPosition + 1)) {
            if (nextTokenPosition > endPos) {
                break;
            } else {
                string += k;
            }
        }

        return string;
    }

    /**
     * Index 0 is skipped unless bIncludeCueBall is set. All 16 entries of m_pBalls must be
     * non-null.
     */
    static void Game_SetBallWiseDraw(boolean Use, boolean bIncludeCueBall, boolean bNeedDrawUpdate, boolean bRemoveFromDrawList) {
        int start = bIncludeCueBall ? 0 : 1;
        for (int i = start; i < 16; i++) {
            m_pBalls[i].m_animObject.bUseWiseDraw = Use;
            m_pBalls[i].m_animObject.bNeedDrawUpdate = bNeedDrawUpdate;
            if (bRemoveFromDrawList) {
                m_pBalls[i].m_animObject.removeFromDrawList();
            }
        }
    }

    static void MusicMenuPlay(int id) {
        // Plays only when title music is enabled and SoundMusicPlaying() returns nonzero.
        if (m_bPlayTitleMusic) {
            if (SoundMusicPlaying() != 0) {
                SoundMusicPlay(id, true, 1);
            }
        }
    }

    /**
     * Acts on the state at the top of the stack, so SM_Game_depth must be at least 1.
     */
    void Unpause_Anim() {
        switch (SM_Game_state[SM_Game_depth - 1]) {
            case 72:
                m_pCoinToss.bUseWiseDraw = false;
                break;
            case 60:
                m_pPlayerName[0].bUseWiseDraw = false;
                m_pPlayerName[1].bUseWiseDraw = false;
                m_pAnimVS.bUseWiseDraw = false;
                String s = RM_GetString(6815803);
                // For the versus screen, both title objects are taken from the pool again and
                // added to the draw list. The second title depends on whether player 2's type is
                // -1.
                m_pMenu[0] = ObjectPool_AllocateAnimatedObject(s);
                m_pMenu[0].InitAnimatedObject(39, m_nVS_P1Title_PosX, 89, -99, -99, -99, -99, 2, false);
                m_pMenu[0].addToDrawList();
                s = RM_GetString((m_pPlayerType[1] == -1) ? 6815804 : 6815805);
                m_pMenu[1] = ObjectPool_AllocateAnimatedObject(s);
                m_pMenu[1].InitAnimatedObject(39, m_nVS_P2Title_PosX, 89, -99, -99, -99, -99, 2, false);
                m_pMenu[1].addToDrawList();
                break;
            case 7:
                m_pEndGameAnims.bUseWiseDraw = false;
                break;
            case 63:
                m_pAnimChallenge.bUseWiseDraw = false;
                break;
            case 61:
                m_pEndGameAnims.bUseWiseDraw = false;
                break;
            case 55:
                m_pSEA_Current.bUseWiseDraw = false;
                Create_ShotEndAnim_Strings();
                break;
            case 57:
                m_pPaiement.bUseWiseDraw = false;
                break;
        }
    }

    static int m_iDisplayOffset;

    /**
     * An offset of 240 starts the object at x = -120, left of the 240-wide screen.
     */
    static void InitAnimationMovement(AnimatedObject pObject) {
        m_iDisplayOffset = 240;
        if (pObject != null) {
            pObject.setPosition(120 - m_iDisplayOffset, 149);
        }
    }

    /**
     * Halving moves the object to x = 0, 60, 90, 105, 113, 117, 119, then 120. After eight calls
     * the offset stays at 0, leaving the object centred.
     */
    static void UpdateAnimationMovement(AnimatedObject pObject) {
        m_iDisplayOffset >>= 1;
        if (pObject != null) {
            pObject.setPosition(120 - m_iDisplayOffset, 149);
        }
    }

    /**
     * The character of player 2 and the thinking animation slide with the same offset as the
     * movement helpers. This only works after InitAnimationMovement has set the offset.
     */
    static void UpdateThinking() {
        Game_Interface_UpdatePosition();
        m_pCharacters[m_iCharacter_Player[1]].nScreenPosX -= m_iDisplayOffset;
        m_pAnimThinking.nScreenPosX = -m_iDisplayOffset;
    }


    /**
     * Ids with no case are ignored without any effect.
     */
    void SM_Game_update(int what_to_do, int word1, boolean check) {  // Routes the message to the handler of the given state
        switch (what_to_do) {
            case 0:
                SM_GamekState_Prelude(word1, check);
                break;
            case 1:
                SM_GamekState_HasSound(word1, check);
                break;
            case 2:
                SM_GamekState_Loading(word1, check);
                break;
            case 3:
                SM_GamekState_Game_Lag(word1, check);
                break;
            case 4:
                SM_GamekState_Game_Normal(word1, check);
                break;
            case 5:
                SM_GamekState_Game_Challenge(word1, check);
                break;
            case 6:
                SM_GamekState_Game_End(word1, check);
                break;
            case 7:
                SM_GamekState_Game_Victory(word1, check);
                break;
            case 8:
                SM_GamekState_Scratch(word1, check);
                break;
            case 9:
                SM_GamekState_SetTarget(word1, check);
                break;
            case 10:
                SM_GamekState_SetEnglish(word1, check);
                break;
            case 17:
                SM_GamekState_PowerUp(word1, check);
                break;
            case 18:
                SM_GamekState_CheckBreak(word1, check);
                break;
            case 19:
                SM_GamekState_PowerDownEndAnim(word1, check);
                break;
            case 20:
                SM_GamekState_PlayBreak(word1, check);
                break;
            case 21:
                SM_GamekState_PlayShot(word1, check);
                break;
            case 22:
                SM_GamekState_ShotEnd(word1, check);
                break;
            case 23:
                SM_GamekState_ChangeTurn(word1, check);
                break;
            case 16:
                SM_GamekState_WaitPowerUp(word1, check);
                break;
            case 26:
                SM_GamekState_Menu_InGame(word1, check);
                break;
            case 27:
                SM_GamekState_Menu_Options(word1, check);
                break;
            case 29:
                SM_GamekState_Menu_Help(word1, check);
                break;
            case 28:
                SM_GamekState_Menu_YesNo(word1, check);
                break;
            case 30:
                SM_GamekState_Menu_Biography(word1, check);
                break;
            case 31:
                SM_GamekState_Menu_RoomSelection(word1, check);
                break;
            case 32:
                SM_GamekState_Menu_CharacterSelection(word1, check);
                break;
            case 33:
                SM_GamekState_Menu_CharacterSelected(word1, check);
                break;
            case 35:
                SM_GamekState_Menu_SelectBet(word1, check);
                break;
            case 36:
                SM_GamekState_Menu_GameSelection(word1, check);
                break;
            case 37:
                SM_GamekState_Menu_Start(word1, check);
                break;
            case 38:
                SM_GamekState_Menu_Tutorials(word1, check);
                break;
            case 39:
                SM_GamekState_Menu_StoryMode(word1, check);
                break;
            case 40:
                SM_GamekState_Dialog(word1, check);
                break;
            case 41:
                SM_GamekState_Exit(word1, check);
                break;
            case 42:
                SM_GamekState_Show_Balls_Number(word1, check);
                break;
            case 43:
                SM_GamekState_AI_Scratch(word1, check);
                break;
            case 44:
                SM_GamekState_AI_SetShot(word1, check);
                break;
            case 45:
                SM_GamekState_Map(word1, check);
                break;
            case 46:
                SM_GamekState_Congratulation(word1, check);
                break;
            case 52:
                SM_GamekState_Menu_HighScore(word1, check);
                break;
            case 53:
                SM_GamekState_Menu_ProfileSelection(word1, check);
                break;
            case 51:
                SM_GamekState_Story_Game_Over(word1, check);
                break;
            case 55:
                SM_GamekState_ShotEndAnim(word1, check);
                break;
            case 56:
                SM_GamekState_Game_Tutorial(word1, check);
                break;
            case 57:
                SM_GamekState_Paiement(word1, check);
                break;
            case 58:
                SM_GamekState_Ball_Placement(word1, check);
                break;
            case 60:
                SM_GamekState_Versus(word1, check);
                break;
            case 61:
                SM_GamekState_Game_Defeat(word1, check);
                break;
            case 63:
                SM_GamekState_Intro_Challenge(word1, check);
                break;
            case 64:
                SM_GamekState_UnlockedItems(word1, check);
                break;
            case 65:
                SM_GamekState_Game_MoveViewport(word1, check);
                break;
            case 66:
                SM_GamekState_Game_ScrollingText(word1, check);
                break;
            case 67:
                SM_GamekState_Cash(word1, check);
                break;
            case 68:
                SM_GamekState_New_HighScore(word1, check);
                break;
            case 69:
                SM_GamekState_Game_MultiPageText(word1, check);
                break;
            case 70:
                SM_GamekState_Help_Rules(word1, check);
                break;
            case 72:
                SM_GamekState_Game_Coin_Toss(word1, check);
                break;
            case 73:
                SM_GamekState_Tournement_Prize(word1, check);
                break;
            case 74:
                SM_GamekState_Press_Any_Key(word1, check);
                break;
            case 75:
                SM_GamekState_Pause(word1, check);
                break;
            case 80:
                SM_GamekState_Transition(word1, check);
                break;

            case 102:
                SM_GamekState_Loading_IGA(word1, check);
                break;
            case 103:
                SM_GamekState_In_IGA(word1, check);
                break;
            case 104:
                SM_GamekState_IGA_Menu(word1, check);
                break;
            case 105:
                SM_GamekState_IGA_Reload_MainMenu(word1, check);
                break;
        }
    }

    static int m_nextState;
    static int SM_Game_state[];
    static int SM_Game_depth;
    static int m_nGameMode;
    static int m_nRules;

    void SM_GamekState_Prelude(int word1, boolean entry) {
        if (word1 == 1)
        {
            g_graBackBuffer.setClip(0, 0, 240, 298);
            g_graBackBuffer.setColor(0xffffff);
            g_graBackBuffer.fillRect(0, 0, 240, 298);
            // From step 13 the splash flag stays set for every later frame.
            if (m_nStepPlayed == 13) {
                m_isShowSplash = true;
            }
            if (m_isShowSplash) {
                m_AnimationBallPosX += 15;
                // The clip widens by 14 pixels per step from step 13 (width 74) and covers the
                // full 240-pixel width from step 28 (width 284). This reveals the image from left
                // to right.
                g_graBackBuffer.setClip(0, 149 - RM_GetResource_Image(48).getHeight(), 40 + ((m_nStepPlayed - 12) * 14) + 20, 149 + RM_GetResource_Image(48).getHeight());
                g_graBackBuffer.drawImage(RM_GetResource_Image(48), 120, 149, Graphics.VCENTER | Graphics.HCENTER);
            }
            Game_DrawPrelude(g_graBackBuffer);

            // The cue ball moves right 14 pixels per step for the first 12 steps, then drifts back
            // 3 per step.
            if (m_nStepPlayed < 12) {
                m_AnimationCueBallPosX += 14;
            } else {
                m_AnimationCueBallPosX -= 3;
            }
            m_nStepPlayed++;

            // Leaving the prelude needs both the flag and at least 29 steps. The loading point is
            // reset to 0 before the switch, and m_nextState records state 1 as the follow-up.
            if (entry && m_nStepPlayed >= 29) {
                Game_IngameAds_Load();
                s_CurrentLoadingPoint = 0;
                m_nextState = 1;
                System.out.println("L2");
                FN_SwitchState_Game(2);
            }
        } else if (word1 == 0)
        {
            // Resources 48 and 101 are loaded synchronously here. The splash drawing in the
            // per-step branch reads resource 48 directly.
            s_nAimingGhostDiameter = 8;
            m_colorBalls = Initialize_ArrayInt(m_colorBalls, 131);
            p_imageBalls = Initialize_ArrayInt(p_imageBalls, 136);
            RM_Load(48);
            RM_Load(101);
            RM_Synchronize(-1);
            m_bPlayTitleMusic = true;
        }
        else if ( word1 == 2 )
		{
            Init_Trigo();
            Game_Initialize_KeyArray();
            Game_Initialize_Objects();
			RM_Load(138);
			RM_Load(139);
			RM_Load(140);
			RM_Load(141);
			RM_Load(20);

			// -1 matches no case in Game_LoadingUpdate, so that method does nothing until the step
			// is set to 0 or above. The loads queued here are not synchronized.
			s_iCurrentLoadingStep = -1;

        }
    }




}
