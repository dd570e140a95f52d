import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// ============================================
// Class: GameCanvasEx
// Extends: Canvas
// ============================================

public class GameCanvasEx extends Canvas implements Runnable {

    static ASprite m_PlaneSprite;

    static boolean s_bIsInGame;
    static int s_nMaxLinePerPage;
    static int s_nNbPages;
    static int s_nCurrentPage;
    static int s_nTypeRules;
    static byte m_gameCurrentType;
    static int m_nGameMode;
    static int m_nMenuStartChoice;
    static boolean playonce = true;
    static PhysicalObject m_pCue;
    static AnimatedObject m_pAimingLine;
    static AnimatedObject[] m_pPowerBar;
    static AnimatedObject[] m_pInterfaceBall;
    static AnimatedObject s_pWidescreenEffect;
    static AnimatedObject[] m_pMenu = new AnimatedObject[20];
    static int m_iCurrentMenuItemIndex;
    static ASprite m_pEndStoryModeSprite;
    static ASprite m_MapSprite;
    static AnimatedObject m_Plane;
    static AnimatedObject m_pMoveDownArrow;
    static AnimatedObject m_pMoveUpArrow;
    static int m_nCurrentChallenge;
    static int s_nCurrentRoom;
    static int m_nCurrentPlayer;
    static int[] m_iCharacter_Player = new int[2];
    static AnimatedObject m_pView3D;
    static boolean m_isView3DOn;

    // ============================================
    // Scrolling Text Sub-State Machine
    // ============================================

    void SM_GamekState_Game_ScrollingText(int eventType, boolean triggerAction) {
        // Event 0 sets the state up, 1 handles input each tick, 3 repaints, and 2 tears down what
        // 0 created.
        if (eventType == 1) {
            if (m_bIsGamePaused) {
                Game_DrawBackGroundMenu(s_graFrontBuffer);
                FN_PushState_Game(75);
            } else {
                if (m_bUseContinueInMultipageState) {
                    Show_SoftKeyText(-1, 6815764);
                } else {
                    Show_SoftKeyText(6815760, -1);
                }

                Game_DrawBackGroundMenu(s_graFrontBuffer);
                int scrollState = Game_Update_String_Scrolling();
                if (triggerAction) {
                    // When the scroll reports 0, the text screen advances without any key press.
                    if ((m_bUseContinueInMultipageState && ((Keypad_State_Current & (~Keypad_State_Old) & 0x208020) != 0))
                            || scrollState == 0) {
                        Game_Update_Text_Screen();
                    } else if ((!m_bUseContinueInMultipageState && ((Keypad_State_Current & (~Keypad_State_Old) & 0x4000) != 0))
                            || scrollState == 0) {
                        Game_Update_Text_Screen();
                    }
                }
            }

        } else if (eventType == 3) {

            Game_DrawBackGroundMenu(s_graFrontBuffer);

        } else if (eventType == 0) {

            // Scrolling type 2 does not set s_bIsInGame; leaving this state always clears it.
            if (m_nScrollingType != 2) {
                s_bIsInGame = true;
            }

            Game_Initialise_Text_Screen();

            if (m_bUseContinueInMultipageState) {
                Show_SoftKeyText(-1, 6815764);
            } else {
                Show_SoftKeyText(6815760, -1);
            }
            Game_Initialize_String_Scrolling();
            // The widescreen effect is created once and reused. Each entry adds it to the draw
            // list and exit removes it.
            if (s_pWidescreenEffect == null) {
                s_pWidescreenEffect = new AnimatedObject();
                s_pWidescreenEffect.nAObjectDataType = 78;
                s_pWidescreenEffect.bUseWiseDraw = false;
                s_pWidescreenEffect.changePriority(0, 2);
            }
            s_pWidescreenEffect.addToDrawList();

        } else if (eventType == 2) {

            // Entries are released up to s_nScrollingText_NbLinesDisplaying, so that count must
            // stay within the 20 slots of m_pMenu.
            for (int i = 0; i < (int) s_nScrollingText_NbLinesDisplaying; i++) {
                ObjectPool_Deallocate(m_pMenu[i]);
            }
            for (int i = 0; i < (int) s_nScrollingText_NbLinesToDisplay; i++) {

                s_pScrollingText[i] = null;

            }
            s_pScrollingText = null;
            s_pScrollingText_InitialString = null;

            // Soft key 0 is removed only outside continue mode, matching the branch that gave it
            // text on entry.
            if (!m_bUseContinueInMultipageState) {
                Remove_SoftKeyText(0);
            }
            Remove_SoftKeyText(1);
            s_pWidescreenEffect.removeFromDrawList();
            s_bIsInGame = false;

        }
    }


    // ============================================
    // Help and Rules Sub-State Machine
    // ============================================

    void SM_GamekState_Help_Rules(int eventType, boolean triggerAction) {
        if (eventType == 1) {

            if (triggerAction) {
                if (s_pScrollingText_InitialString == null) {
                    System.out.println("NULL");
                }
                if (s_pScrollingText_InitialString != null) {


                    // Item 1 opened from menu start choice 5 or 8 pushes state 36. Every other
                    // item pushes the scrolling text state 69 as type 3 without the continue key.
                    if ((m_iCurrentMenuItemIndex == 1) && ((m_nMenuStartChoice == 5) || (m_nMenuStartChoice == 8))) {

                        FN_PushState_Game(36);

                    } else {
                        m_bUseContinueInMultipageState = false;
                        m_nScrollingType = 3;
                        FN_PushState_Game(69);
                        return;
                    }

                } else {
                    // If no text was chosen on entry, input switches to state 29 instead of
                    // showing anything.
                    FN_SwitchState_Game(29);
                }
            }

        } else if (eventType == 0) {
            // The text is cleared first so an unmatched menu index leaves it null, which input
            // then treats as no text.
            s_pScrollingText_InitialString = null;
            if (m_isView3DOn) {
                m_pView3D.removeFromDrawList();
            }
            if (m_nMenuStartChoice != 5 && m_nMenuStartChoice != 8) {
                Game_Hide_Ingame_AnimatedObjects();
                if (m_pInterfaceBall[m_nCurrentPlayer].isInDrawList()) {
                    m_pInterfaceBall[m_nCurrentPlayer].removeFromDrawList();
                }
            }

            switch (m_iCurrentMenuItemIndex) {
                case 0:

                    s_pScrollingText_Title = RM_GetString(6684719);
                    s_pScrollingText_InitialString = RM_GetString(6684723);
                    Game_Hide_Ingame_AnimatedObjects();
                    break;
                case 1:

                    if (m_nMenuStartChoice != 5 && m_nMenuStartChoice != 8) {
                        Game_Hide_Ingame_AnimatedObjects();

                        if (m_nGameMode == 3) {
                            // In game mode 3, title and body are indexed by the current challenge
                            // from two separate string bases.
                            s_pScrollingText_Title = (RM_GetString(6684745 + m_nCurrentChallenge));
                            s_pScrollingText_InitialString = (RM_GetString(6684764 + m_nCurrentChallenge));
                        } else {
                            // Rule strings come in title/body pairs. For s_nTypeRules 2 the title
                            // is 6750212 and the body is 6750213.
                            s_pScrollingText_Title = (RM_GetString(6750208 + (s_nTypeRules << 1)));
                            s_pScrollingText_InitialString = (RM_GetString(6750208 + (s_nTypeRules << 1) + 1));
                        }
                    } else {
                        s_pScrollingText_Title = (RM_GetString(6750208 + (s_nTypeRules << 1)));
                        s_pScrollingText_InitialString = (RM_GetString(6750208 + (s_nTypeRules << 1) + 1));
                    }
                    break;
                case 2:
                    Game_Hide_Ingame_AnimatedObjects();
                    s_pScrollingText_Title = (RM_GetString(6684795));
                    s_pScrollingText_InitialString = RM_GetString(6684796);
                    break;
                default:
                    break;
            }

        } else if (eventType == 2) {
            if (!m_bUseMenuBackGround) {
                Game_Show_Ingame_AnimatedObjects();
            }
            // In-game objects are restored only when the start choice is not 5. The aiming line is
            // hidden if any lost-focus flag or the 3D view is set.
            if (m_nMenuStartChoice != 5) {
                if ((m_gameCurrentType == 3) || m_bIsAILostFocus || m_bIsBallPlacementLostFocus || m_bIsCheckBreakLostFocus || m_bIsPowerDownEndAnimLostFocus || m_bIsCheckBreakLostFocus || m_bIsStatePlayShotLostFocus || m_isView3DOn || m_bIsScratchLostFocus || m_bIsStatePowerUpLostFocus) {
                    m_pAimingLine.removeFromDrawList();
                    if (m_bIsStatePowerUpLostFocus) {
                        m_pCue.m_animObject.bUseWiseDraw = true;
                    }
                }
                if (m_pPowerBar[m_nCurrentPlayer].isInDrawList()) {
                    m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();
                }
                if (m_bIsStatePlayShotLostFocus || m_bIsScratchLostFocus || m_bIsBallPlacementLostFocus) {
                    m_pCue.m_animObject.removeFromDrawList();
                }

                // The player's ball indicator comes back only in game mode 3 and only when
                // Rules_InitDisplayBall_Remaining returns true.
                if (Rules_InitDisplayBall_Remaining() && m_nGameMode == 3) {
                    m_pInterfaceBall[m_nCurrentPlayer].addToDrawList();
                }
            }
            if (m_isView3DOn) {
                m_pView3D.addToDrawList();
            }
            s_pScrollingText_InitialString = null;
        }
    }

    static byte m_nScrollingType;
    static boolean m_bIsStatePlayShotLostFocus;
    static boolean m_bIsStatePowerUpLostFocus;
    static boolean m_bIsCheckBreakLostFocus;
    static boolean m_bIsPowerDownEndAnimLostFocus;
    static boolean m_bIsScratchLostFocus;
    static boolean m_bIsAILostFocus;
    static boolean m_bIsBallPlacementLostFocus;

    // ============================================
    // Multi-Page Text Sub-State Machine
    // ============================================

    void SM_GamekState_Game_MultiPageText(int eventType, boolean triggerAction) {
        if (eventType == 1) {
            // ================
            // GET USER INPUT
            // ================
            if (triggerAction) {
                // Keypad_State_Current & ~Keypad_State_Old keeps only keys newly pressed this
                // tick, so holding a key turns one page, not one per frame.
                if ((((Keypad_State_Current & (~Keypad_State_Old) & 0x180140) != 0) || (10127 == m_iReleasedButton))
                        && (s_nCurrentPage < (s_nNbPages - 1))) {
                    s_nCurrentPage++;


                    // The new page is drawn straight into the back buffer at the moment the page
                    // changes.
                    GfxFontDrawMultiStringsCenteredColor(g_graBackBuffer, s_pScrollingText_Title, 120, 15, 0);
                    if ((m_nScrollingType != 2) && (m_nScrollingType != 0) && (m_nScrollingType != 1)) {
                        GfxFontDrawStringColor(g_graBackBuffer, s_pScrollingText[s_nCurrentPage], 8, 45, 0);
                    } else {
                        GfxFontDrawMultiStringsCenteredColor(g_graBackBuffer, s_pScrollingText[s_nCurrentPage], 120, 45, 0);
                    }

                    // The Up arrow appears on leaving page 0. The Down arrow is removed on
                    // reaching the last page.
                    if ((s_nNbPages > 1) && (s_nCurrentPage == 1)) {
                        m_pMoveUpArrow.addToDrawList();
                    }
                    if (s_nCurrentPage >= (s_nNbPages - 1)) {
                        m_pMoveDownArrow.removeFromDrawList();
                    }
                }
                if ((((Keypad_State_Current & (~Keypad_State_Old) & 0x60014) != 0) || (10126 == m_iReleasedButton)) && (s_nCurrentPage > 0)) {
                    s_nCurrentPage--;
                    // Stepping back from the last page restores the Down arrow. Reaching page 0
                    // hides the Up arrow.
                    if ((s_nNbPages > 1) && (s_nCurrentPage == (s_nNbPages - 2))) {
                        m_pMoveDownArrow.addToDrawList();
                    }
                    if (s_nCurrentPage <= 0) {
                        m_pMoveUpArrow.removeFromDrawList();
                    }
                }
                // The key that closes the text depends on m_bUseContinueInMultipageState, matching
                // the soft key label set on entry.
                if ((m_bUseContinueInMultipageState && ((Keypad_State_Current & (~Keypad_State_Old) & 0x200020) != 0))
                        || (!m_bUseContinueInMultipageState && ((Keypad_State_Current & (~Keypad_State_Old) & 0x4000) != 0))) {
                    Game_Update_Text_Screen();
                }
            }
        } else if (eventType == 3) {
            // =======================
            // DRAW THE SCROLLING TEXT
            // =======================
            Game_BackBuffer_Refresh(true);
            GfxFontDrawTitle(s_graFrontBuffer, s_pScrollingText_Title, 120, 15, 0);
            if ((m_nScrollingType != 2) && (m_nScrollingType != 0) && (m_nScrollingType != 1)) {
                GfxFontDrawStringColor(s_graFrontBuffer, s_pScrollingText[s_nCurrentPage], 8, 45, 0);
            } else {
                GfxFontDrawMultiStringsCenteredColor(s_graFrontBuffer, s_pScrollingText[s_nCurrentPage], 120, 45, 0);
            }
        } else if (eventType == 0) {
            Game_Initialise_Text_Screen();

            if (m_bUseContinueInMultipageState) {
                Show_SoftKeyText(-1, 6815764);

            } else {
                Show_SoftKeyText(6815760, -1);
            }

            // =========================
            // CREATE THE TEXT TO SCROLL
            // =========================
            s_nMaxLinePerPage = 16;
            // Pages are built only once per text; if s_pScrollingText is still set from an earlier
            // entry, the old pages are reused and s_nCurrentPage is not reset before line 385
            // reads it.
            if (s_pScrollingText == null) {

                // Text is wrapped to 220 pixels wide before lines are counted, so the page count
                // depends on the font metrics.
                String multi_strings = Font_StringToMultiString(s_pScrollingText_InitialString, 220);
                s_nScrollingText_NbLinesToDisplay = GfxFontCountLines(multi_strings);

                // Page count is lines divided by s_nMaxLinePerPage, rounded up. For 40 lines this
                // gives 40 / 16 + 1 = 3 pages, and 32 lines gives exactly 2.
                if (s_nScrollingText_NbLinesToDisplay % s_nMaxLinePerPage != 0) {
                    s_nNbPages = s_nScrollingText_NbLinesToDisplay / s_nMaxLinePerPage + 1;
                } else {
                    s_nNbPages = (s_nScrollingText_NbLinesToDisplay / s_nMaxLinePerPage);
                }
                // The page array gets 15 spare slots beyond the rounded estimate. The real count
                // is taken later from s_nCurrentPage, and line 377 subtracts these 15 again.
                s_nNbPages += 15;


                s_pScrollingText = new String[s_nNbPages];

                int pageStart = 0;
                int lastIndex = -1;
                int nbLine = 0;
                s_nCurrentPage = 0;
                int currentIndex = 0;
                String strSpace = "";
                int linediff = 0;
                int currentline = 0;
                int tmpIndex = 0;
                int index1;
                int index2;
                // Split the wrapped text into pages of s_nMaxLinePerPage lines
                for (int i = 0; i < s_nScrollingText_NbLinesToDisplay; i++) {
                    // Lines end at either separator character 124 or 127. When both are found, the
                    // nearer one is used. When only one is found, Math.max picks it, because the
                    // missing one is -1.
                    index1 = multi_strings.indexOf(124, lastIndex + 1);
                    index2 = multi_strings.indexOf(127, lastIndex + 1);
                    if ((index1 != -1) && (index2 != -1)) {
                        lastIndex = Math.min(index1, index2);
                    } else {
                        lastIndex = Math.max(index1, index2);
                    }
                    nbLine++;
                    // No separator is left, so the rest of the string becomes the last line and
                    // nbLine is forced to the page limit to flush the final page.
                    if (lastIndex == -1) {
                        lastIndex = multi_strings.length();
                        nbLine = s_nMaxLinePerPage;
                    } else {
                        // A separator right after the previous 124, on the first line of a page,
                        // is an empty line. It is skipped, so a page never starts blank, and the
                        // indent prefix is dropped.
                        if (((lastIndex - tmpIndex) == 1) && (nbLine == 1)) {
                            strSpace = "";
                            nbLine = 0;
                            pageStart++;
                            continue;
                        }
                    }

                    // linediff counts characters and currentline counts lines while this condition
                    // holds. Both reset to 0 when it fails.
                    if ((tmpIndex < index1) && ((index1 - tmpIndex) != 1)) {
                        linediff += (lastIndex - currentIndex);
                        currentline++;
                    } else {
                        linediff = 0;
                        currentline = 0;
                    }

                    tmpIndex = index1;
                    currentIndex = lastIndex;

                    if (nbLine >= s_nMaxLinePerPage) {
                        // On a full page, the loop counter steps back currentline lines and the
                        // cut point steps back linediff characters. Those lines are read again for
                        // the next page.
                        i = i - currentline;
                        lastIndex -= linediff;
                        // A page is stored only if it holds at least one character, so
                        // s_nCurrentPage counts only non-empty pages.
                        if (pageStart < lastIndex) {
                            s_pScrollingText[s_nCurrentPage++] = strSpace + multi_strings.substring(pageStart, lastIndex);

                            // If the stored page contains a 124 separator, the indent of its last
                            // paragraph is kept in strSpace and prefixed to the next page.
                            if (s_pScrollingText[s_nCurrentPage - 1].indexOf(124, 0) != -1) {
                                strSpace = Game_FindIndentInLastParagraph(multi_strings.substring(pageStart, lastIndex));
                            }
                        }

                        pageStart = lastIndex + 1;
                        nbLine = 0;
                    }
                }
            }
            // Arrows are placed and shown only when the rounded estimate is above one page. The
            // Down arrow starts visible because the first page is shown.
            if (s_nNbPages - 15 > 1) {
                m_pMoveDownArrow.setPosition(120, 261);

                m_pMoveUpArrow.setPosition(120, 40);
                m_pMoveUpArrow.changePriority(7, -1);
                m_pMoveDownArrow.changePriority(7, -1);
                m_pMoveDownArrow.addToDrawList();
            }
            // From here on, s_nNbPages is the number of pages actually written, not the padded
            // array length.
            s_nNbPages = s_nCurrentPage;
            s_nCurrentPage = 0;

            // The touch buttons are always added, keyed 10126 for up and 10127 for down, and
            // placed relative to the arrows' current Y positions. Input compares m_iReleasedButton
            // against these ids.
            TouchScreen.addButton(110, m_pMoveUpArrow.nScreenPosY - 14, 20, 20, 10126);
            TouchScreen.addButton(110, m_pMoveDownArrow.nScreenPosY - 5, 20, 20, 10127);

        } else if (eventType == 2) {
            s_pScrollingText = null;
            s_pScrollingText_Title = null;
            s_pScrollingText_InitialString = null;

            Remove_SoftKeyText(0);

            m_pMoveUpArrow.removeFromDrawList();
            m_pMoveDownArrow.removeFromDrawList();

            m_pEndStoryModeSprite = null;

        }

    }


    static boolean m_bUseMenuBackGround;
    static boolean m_bUseContinueInMultipageState;
    static boolean m_bDialogEpilogueHasBeenDisplayed;

    static int m_nextState;
    static String[] s_pScrollingText;
    static String s_pScrollingText_InitialString;       // Raw string from resource manager to be scrolled

    // "Scrolling Text" State Arguments
    static String s_pScrollingText_Title;    // Text Screen Title

    static int s_nScrollingText_NbLinesToDisplay;            // Total number of lines of the text
    static int s_nScrollingText_NbLinesDisplaying;           // Current number of displayed lines of the text

    static int s_iDialogCurrent;                                   // The current index of string to display

    // Dialog system
    static String[] s_pDialogQueue_String;            // The strings list
    static int[] s_pDialogQueue_Type;              // The types of associated strings

    // Stack table, ie list of states on current stack
    static int[] SM_Game_state;
    static int SM_Game_depth;

    // Global variables
    static boolean m_bIsGamePaused;
    static Graphics g_graBackBuffer;
    static Graphics s_graFrontBuffer;
    // Keyboard

    public static int m_iReleasedButton;


    // Joypad
    static int Keypad_State_Old;
    static int Keypad_State_Current;

    static int mAnimCount = 0;

    static boolean ig_ads_InAds = false;
    static boolean ig_ads_first_time = true;

    static int s_CurrentLoadingPoint;

    void SM_GamekState_Pause(int eventType, boolean triggerAction) {
        if (eventType == 1) {
            // ================
            // GET USER INPUT

            if (m_nextState == 66) {

                Game_DrawBackGroundMenu(s_graFrontBuffer);
            }
            if (triggerAction) {
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x208020) != 0) {
                    System.out.println("Resuming");
                    FN_PopState_Game();
                }
            }

        } else if (eventType == 0) {

            // Soft keys are saved here and reloaded on exit, so the pause label does not replace
            // the underlying state's keys.
            Save_SoftKeys();
            Show_SoftKeyText(-1, 6815764);


            if (m_nextState == 66) {

                Game_DrawBackGroundMenu(s_graFrontBuffer);
            }
        } else if (eventType == 2) {
            m_bIsGamePaused = false;
            Reload_SoftKeys();
            // The back buffer is refreshed on resume only in game and only when the stack top is
            // not state 66. SM_Game_depth must be at least 1 here.
            if ((s_bIsInGame) && (SM_Game_state[SM_Game_depth - 1] != 66)) {
                System.out.println("11111");
                Game_BackBuffer_Refresh(true);
            }
        }
    }


    static byte[] m_CharacterLocations;
    static int[] m_MapLocationInfos; // x, y pairs per location

    void SM_GamekState_Map(int eventType, boolean triggerAction) {
        if (eventType == 1) {
            if (triggerAction) {
                AnimatedObject plane;

                // The plane flies from the previous opponent's location to the current opponent,
                // read from m_iCharacter_Player index 1.
                byte previousOpponentLocation = m_CharacterLocations[GetPreviousTournamentOpponent()];
                byte currentOpponentLocation = m_CharacterLocations[m_iCharacter_Player[1]];

                // m_MapLocationInfos stores x, y pairs, with location n at indices 2n and 2n+1.
                // Locations come from m_CharacterLocations indexed by character.
                int dx = m_MapLocationInfos[currentOpponentLocation * 2] - m_MapLocationInfos[previousOpponentLocation * 2];
                int dy = m_MapLocationInfos[currentOpponentLocation * 2 + 1] - m_MapLocationInfos[previousOpponentLocation * 2 + 1];

                plane = m_Plane;
                // Each tick the plane covers 1/8 of the remaining distance. From 80 pixels away it
                // moves 10, then 8, and so on. Integer division truncates toward zero, so it stops
                // up to 7 pixels short of the target.
                plane.nScreenPosX += ((m_MapLocationInfos[currentOpponentLocation * 2] - plane.nScreenPosX) / 8);
                plane.nScreenPosY += ((m_MapLocationInfos[currentOpponentLocation * 2 + 1] - plane.nScreenPosY) / 8);
                // The heading comes from the fixed vector between the two locations, not from the
                // plane's position, so the frame stays constant during the flight. dy is negated
                // because screen Y grows downward.
                plane.nCurrentFrame = (short) (((arctan(-dy, dx) * 8) / 256));
                plane.nFrameTick++;


                if ((Keypad_State_Current & ~Keypad_State_Old & 0x208020) != 0) {
                    // Confirming enters the destination location as the current room and starts
                    // state 45 at loading point 1.
                    s_nCurrentRoom = currentOpponentLocation;
                    s_CurrentLoadingPoint = 1;
                    TransitionToState(45, 2, 3, false);
                } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0) {
                    Dialog_MoveUp();
                } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0) {
                    Dialog_MoveDown();
                }
            }
        } else if (eventType == 0) {
            m_MapSprite = CreateSprite(198);
            m_PlaneSprite = CreateSprite(203);

            byte currentLocation = m_CharacterLocations[GetPreviousTournamentOpponent()];

            m_Plane = new AnimatedObject();
            m_Plane.nScreenPosX = m_MapLocationInfos[currentLocation * 2];
            m_Plane.nScreenPosY = m_MapLocationInfos[currentLocation * 2 + 1];

            Dialog_Enqueue((m_nCurrentPlayer == 0) ? 6815786 : 6815787, 3);

            s_iDialogCurrent = Dialog_Dequeue();
            Dialog_Create(s_pDialogQueue_String[s_iDialogCurrent], s_pDialogQueue_Type[s_iDialogCurrent], 220);
            Dialog_UpdatePosition();
            Show_SoftKeyText(-1, 6815764);
        } else if (eventType == 3) {
            Game_DrawBackGroundTopBottom(s_graFrontBuffer);
            m_MapSprite.PaintFrame(s_graFrontBuffer, 0, 0, 31, 0, 0, 0);


            // Only the first 4 locations get a 4x4 marker centred on the point. Map Y values are
            // shifted down 31 pixels when drawn, the same offset used for the plane.
            for (int i = 0; i < 4; i++) {
                s_graFrontBuffer.setColor((new int[]{16711680, 255, 65280, 16711935})[i]);
                s_graFrontBuffer.fillRect(m_MapLocationInfos[i * 2] - 2, 31 + m_MapLocationInfos[i * 2 + 1] - 2, 4, 4);
            }
            //
            // Paint "Plane" animation.
            m_PlaneSprite.PaintFrame(s_graFrontBuffer, m_Plane.nCurrentFrame, 0 + m_Plane.nScreenPosX, 31 + m_Plane.nScreenPosY, 0, 0, 0);

            GfxFontDrawMultiStringsCenteredColor(s_graFrontBuffer, RM_GetString(6815785), 120, 15, 0);
        } else if (eventType == 2) {
            m_PlaneSprite = null;
            m_MapSprite = null;
            m_Plane = null;

            s_iDialogCurrent = -1;


            Dialog_Destroy();
        }
    }

    void SM_GamekState_Congratulation(int eventType, boolean triggerAction) {
        if (eventType == 1) {
            // ================
            // GET USER INPUT
            // ================
            if (triggerAction) {
                if ((Keypad_State_Current & (~Keypad_State_Old) & 0x208020) != 0) {
                    // A successful score submission queues a dialog and goes to state 68.
                    // Otherwise the state goes straight to 37.
                    if (Game_Scores_Submit() == true) {
                        Dialog_Enqueue(6488144, 0);
                        FN_SwitchState_Game(68);
                    } else {
                        FN_SwitchState_Game(37);
                    }
                } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0 || 10126 == m_iReleasedButton) {
                    Dialog_MoveUp();
                } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0 || 10127 == m_iReleasedButton) {
                    Dialog_MoveDown();
                }
            }
        } else if (eventType == 0) {
            m_pEndStoryModeSprite = CreateSprite(194);


            // Resource 119 is loaded before event 3 draws its image and is freed on exit.
            RM_Load(119);
            RM_Synchronize(-1);


            SoundStop();
            SoundMusicPlay(4, true, 1);
            // Epilogue strings are spaced two ids apart per character.
            Dialog_Enqueue(RM_GetString(6881286 + m_iCharacter_Player[0] * 2), 3);

            s_iDialogCurrent = Dialog_Dequeue();
            Dialog_Create(s_pDialogQueue_String[s_iDialogCurrent], s_pDialogQueue_Type[s_iDialogCurrent], 220);
            Dialog_UpdatePosition();

            TouchScreen.addButton(m_pMoveUpArrow.nScreenPosX - 10, m_pMoveUpArrow.nScreenPosY - 14, 20, 20, 10126);
            TouchScreen.addButton(m_pMoveDownArrow.nScreenPosX - 10, m_pMoveDownArrow.nScreenPosY - 5, 20, 20, 10127);
            Show_SoftKeyText(-1, 6815764);
        } else if (eventType == 3) {
            Game_DrawBackGroundTopBottom(s_graFrontBuffer);
            m_pEndStoryModeSprite.PaintFrame(s_graFrontBuffer, 0, 0, 40, 0, 0, 0);
            s_graFrontBuffer.drawImage(RM_GetResource_Image(119), 120, 74, 3);
        } else if (eventType == 2) {
            m_pEndStoryModeSprite = null;

            RM_Free(119);
            RM_Synchronize(-1);
            Dialog_Destroy();
            s_bIsInGame = false;

            m_bDialogEpilogueHasBeenDisplayed = false;

        }
    }

    // Loading Process and IGA
    void SM_GamekState_Loading_IGA(int eventType, boolean triggerAction) {
        if (eventType == 1) {


            TestGame.update();
            // Once TestGame reaches state 1, play moves on to state 37 and playonce is cleared.
            // Until then the IGP screen is painted each tick.
            if (TestGame.AppCurrentState == 1) {
                m_nextState = 37;
                playonce = false;

                TransitionToState(37, m_nextState, 3, false);
            } else {
                IGP.paint(g_graBackBuffer);
            }


        } else if (eventType == 0) {

            ig_ads_InAds = true;
            mAnimCount = 0;
            Show_SoftKeyText(-1, -1);
            ig_ads_first_time = false;
            Game_IngameAds_Save();


        }
    }
}
