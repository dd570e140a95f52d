import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game canvas whose menu and game screens are state handlers sharing static state; each handler is
 * called with an event code and acts only on that event.
 */
public class GameCanvasEx extends Canvas implements Runnable
{

    /**
     * Key bitmasks from the previous and current frames; "Current & ~Old" keeps only keys newly
     * pressed this frame, so holding a key fires once.
     */
    static int Keypad_State_Old = 0;
    static int Keypad_State_Current = 0;

    static byte m_nScrollingType = 0;

    /**
     * -1 means no new high score; reset to -1 when the high score screen is freed.
     */
    static int s_iNewHighScore = -1;
    static int s_nMaxLinePerPage;
    static int s_nNbPages = 0;
    static int s_nCurrentPage = 0;

    static int s_nTypeRules;

    static int s_CurrentLoadingPoint = 0;

    static boolean m_bIsDrawResume = true;
    static boolean m_bIsDrawRestart = true;
    static int m_nGameMode;
    static int m_nCurrentDecision = 0;
    static boolean m_bIsDeleteModeOn = false;

    static boolean m_bPrologueShown = false;

    static AnimatedObject m_pProfileTitle;
    static AnimatedObject m_pAObjBet;

    static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
    static AnimatedObject[] m_pYesNoText = new AnimatedObject[3];

    static AnimatedObject m_pIDCard = null;

    static int m_iCurrentMenuItemIndex = 0;
    static boolean m_bIsKeyUpPressed = false;
    static boolean m_bIsKeyDownPressed = false;
    static AnimatedObject m_pMoveDownArrow = null;
    static AnimatedObject m_pMoveUpArrow = null;

    //shoot in turn stuff
    static int m_nCurrentPlayer = 0;
    static boolean m_bIsCommingFromLag;
    static boolean m_bLag_OtherPlayerAlreadyShot;
    //end shoot in turn

    static int m_nBetAmount = 0;
    static int m_nMaximumBetAmount;
    static int m_nMinimumBetAmount;

    // Min Bet / Max Bet per level pair
    static int[][] s_pCareerGameParams = null;
    static int[] m_iCharacter_Player = new int[2];

    static int m_iCurrentHighscoreDisplayed = 0;

    static boolean m_bUseContinueInMultipageState = false;

    static boolean m_bDialogEpilogueHasBeenDisplayed = false;

    static int m_nextState;

    static String[] s_pScrollingText = null;
    static int s_nScrollingText_NbLinesToDisplay = 0;

    /**
     * Index 3 is the cash compared against bets, and index 4 is halved to pick the row of
     * s_pCareerGameParams.
     */
    static int[] m_pProfile = new int[8];

    static int m_iStartingCash = 0;

    static int s_iDialogCurrent;
    static String[] s_pDialogQueue_String;
    static int[] s_pDialogQueue_Type;

    static boolean m_bIsGamePaused = false;

    static Graphics g_graBackBuffer;
    static Graphics s_graFrontBuffer;

    public static int m_iReleasedButton;

    // event: 0 = init, 1 = handle input, 2 = free, 3 = draw
    void SM_GamekState_Menu_Biography(int event, boolean bInputEnabled)
    {
        if (event == 1)
        {

            // Arrows are removed every frame at either end of the text, and re-added only on the
            // page step that leaves an end. This keeps the add and remove calls paired.
            if (s_nNbPages > 1)
            {
                if (s_nCurrentPage == s_nNbPages - 1)
                {
                    m_pMoveDownArrow.removeFromDrawList();
                }
                if (s_nCurrentPage == 0)
                {
                    m_pMoveUpArrow.removeFromDrawList();
                }
            }

            if (bInputEnabled)
            {
                // Keys in this mask go to the next page, and keys in 0x60014 go back. Both stop at
                // the first and last page.
                if (((Keypad_State_Current & ~Keypad_State_Old) & 0x180140)
                    != 0)
                {
                    if (s_nCurrentPage < s_nNbPages - 1)
                    {
                        s_nCurrentPage++;
                        if (s_nNbPages > 1)
                        {
                            if (s_nCurrentPage == 1)
                            {
                                m_pMoveUpArrow.addToDrawList();
                            }
                        }
                    }
                }

                if (((Keypad_State_Current & ~Keypad_State_Old) & 0x60014)
                    != 0)
                {
                    if (s_nCurrentPage > 0)
                    {
                        s_nCurrentPage--;
                        if (s_nNbPages > 1)
                        {
                            if (s_nCurrentPage == s_nNbPages - 2)
                            {
                                m_pMoveDownArrow.addToDrawList();
                            }
                        }
                    }
                }

                if (((Keypad_State_Current & ~Keypad_State_Old) & 0x4000) != 0)
                {
                    FN_SwitchState_Game(39);
                }
            }

        }
        else if (event == 3)
        {

            Game_DrawBackGroundMenu(s_graFrontBuffer);
            GfxFontDrawTitle(s_graFrontBuffer, RM_GetString(6881280), 0, 0, 0);
            GfxFontDrawStringColor(
                s_graFrontBuffer,
                RM_GetString(6422528 + m_iCharacter_Player[0]),
                120,
                40,
                0);

            GfxFontDrawStringColor(
                s_graFrontBuffer,
                s_pScrollingText[s_nCurrentPage],
                8,
                134,
                0);

        }
        else if (event == 0)
        {

            Game_Characters_Create(m_iCharacter_Player[0]);
            m_pCharacters[m_iCharacter_Player[0]].setPosition(5, 92);
            m_pCharacters[m_iCharacter_Player[0]].setFlag(false, (byte) 1);
            m_pCharacters[m_iCharacter_Player[0]].addToDrawList();

            // Ceiling division, so a partial last page still gets a page: 45 lines at 20 per page
            // give 3 pages, and 40 give 2.
            s_nMaxLinePerPage = 20;

            // Pages are built only when no text is held; the free event clears it, so the next
            // entry rebuilds the text for the current character.
            if (s_pScrollingText == null)
            {
                String wrappedText =
                    Font_StringToMultiString(
                        RM_GetString(6881281 + m_iCharacter_Player[0]),
                        220);

                s_nScrollingText_NbLinesToDisplay = GfxFontCountLines(wrappedText);

                if (s_nScrollingText_NbLinesToDisplay % s_nMaxLinePerPage == 0)
                {
                    s_nNbPages = s_nScrollingText_NbLinesToDisplay / s_nMaxLinePerPage;
                }
                else
                {
                    s_nNbPages = s_nScrollingText_NbLinesToDisplay / s_nMaxLinePerPage + 1;
                }

                s_pScrollingText = new String[s_nNbPages];

                int nNextToken = -1;
                int nNumOfLines = 0;
                s_nCurrentPage = 0;
                int nLast = 0;
                String strPrefix = "";
                int nNumRemovedToken = 0;
                int nLastLocalToken = 0;

                int m_nDeltaStart = 0, m_nDeltaEndNext = 0;

                // Walks the wrapped text one line at a time. Separator 124 or 127 ends a line, and
                // a page is cut every s_nMaxLinePerPage lines.
                for (int i = 0; i < s_nScrollingText_NbLinesToDisplay; i++)
                {
                    //Get next index

                    int localToken = wrappedText.indexOf(124, nNextToken + 1);
                    int globalToken = wrappedText.indexOf(127, nNextToken + 1);

                    // Takes the nearest separator. When one search returns -1, Math.max yields the
                    // other, and when both do it yields -1.
                    if (localToken != -1 && globalToken != -1)
                    {//Take the closest when both are defined
                        nNextToken = Math.min(localToken, globalToken);
                    }
                    else
                    {//Take the max when we have one or both tokens not defined
                        nNextToken = Math.max(localToken, globalToken);
                    }

                    nNumOfLines++;
                    // No separator left: the rest of the string becomes the last line, and the
                    // line count is forced to the limit so the page is flushed below.
                    if (nNextToken == -1)
                    {
                        nNextToken = wrappedText.length();
                        nNumOfLines = s_nMaxLinePerPage;
                    }
                    else if (nNextToken - nLastLocalToken == 1)
                    {
                        // A separator right after the previous one is an empty line. If it would
                        // be the first line of a page, it is dropped, and nLast moves past it so
                        // no page opens blank.
                        if (nNumOfLines == 1)
                        {
                            strPrefix = "";
                            nNumOfLines = 0;
                            nLast++;
                            continue;
                        }
                    }

                    // Tracks how far the current cut has run past breaks that do not follow the
                    // previous separator. Adjacent separators restart the tracking.
                    if (nLastLocalToken < localToken)
                    {
                        if (localToken - nLastLocalToken == 1)
                        {
                            m_nDeltaStart = 0;
                            nNumRemovedToken = 0;
                        }
                        else
                        {
                            m_nDeltaStart += nNextToken - m_nDeltaEndNext;
                            ++nNumRemovedToken;
                        }
                    }
                    else
                    {
                        m_nDeltaStart = 0;
                        nNumRemovedToken = 0;
                    }

                    nLastLocalToken = localToken;

                    m_nDeltaEndNext = nNextToken;
                    // Page full: the cut moves back by m_nDeltaStart, and i goes back by the same
                    // count of lines, so those lines are counted again on the next page.
                    if (nNumOfLines >= s_nMaxLinePerPage)
                    {
                        i -= nNumRemovedToken;
                        nNextToken -= m_nDeltaStart;
                        // Skips an empty slice, so s_nCurrentPage counts only pages actually
                        // stored.
                        if (nLast < nNextToken)
                        {
                            s_pScrollingText[s_nCurrentPage++] =
                                strPrefix + wrappedText.substring(nLast, nNextToken);
                            // The stored page holds a 124 separator, so the indent of its last
                            // paragraph is kept as the prefix of the next page. Continuation lines
                            // then stay aligned.
                            if (s_pScrollingText[s_nCurrentPage - 1].indexOf(124, 0) != -1)
                            {
                                strPrefix = Game_FindIndentInLastParagraph(wrappedText
                                    .substring(nLast, nNextToken));
                            }
                        }

                        // +1 steps over the separator that ended the page.
                        nLast = nNextToken + 1;

                        nNumOfLines = 0;

                    }

                }
            }

            // Arrow setup uses the estimated page count, before it is replaced below.
            if (s_nNbPages > 1)
            {
                m_pMoveDownArrow.setPosition(120, 399);
                m_pMoveUpArrow.setPosition(120, 134);
                m_pMoveUpArrow.changePriority(7, -1);
                m_pMoveDownArrow.changePriority(7, -1);
                m_pMoveDownArrow.addToDrawList();
            }

            // The real number of filled pages replaces the estimate; skipped blank lines can leave
            // fewer pages than the ceiling division gave.
            s_nNbPages = s_nCurrentPage;
            s_nCurrentPage = 0;

            Show_SoftKeyText(6815760, -1);

        }
        else if (event == 2)
        {
            // Clearing the text here forces a rebuild on the next init.
            s_pScrollingText = null;

            m_pMoveUpArrow.removeFromDrawList();
            m_pMoveDownArrow.removeFromDrawList();
            m_pCharacters[m_iCharacter_Player[0]].removeFromDrawList();
            FreeCharacters();

        }
    }

    void SM_GamekState_Story_Game_Over(int event, boolean bInputEnabled)
    {
        if (event == 1)
        {

            if (bInputEnabled)
            {
                if (((Keypad_State_Current & ~Keypad_State_Old) & 0x200020) != 0)
                {
                    FN_SwitchState_Game(37);
                }
            }

        }
        else if (event == 3)
        {

            Game_DrawBackGroundMenu(s_graFrontBuffer);

            GfxFontDrawTitle(s_graFrontBuffer, RM_GetString(6881301), 0, 0, 0);
            String szTemp = RM_GetString(6815755);

            szTemp = Font_StringToMultiString(szTemp, 220);
            GfxFontDrawMultiStringsCenteredColor(
                g_graBackBuffer,
                szTemp,
                120,
                149, 0);

        }
        else if (event == 0)
        {

            Show_SoftKeyText(6815764,
                -1);

        }
    }

    void SM_GamekState_Menu_CharacterSelected(int event, boolean bInputEnabled)
    {

        if (event == 1)
        {

            // Input waits for the 500 ms timer started on init, so this screen stays visible
            // before moving on.
            if (bInputEnabled && Game_Timer_IsTimeElapsed())
            {

                if (m_nGameMode == 2)
                {
                    if (m_nCurrentPlayer == 0)
                    {
                        TransitionToState(
                            33,
                            39,
                            3,
                            false);
                    }
                    else
                    {
                        // The second player in game mode 2 goes through the loading state (2),
                        // which then continues to state 60.
                        m_nextState = 60;
                        s_CurrentLoadingPoint = 1;
                        System.out.println("L5");
                        FN_SwitchState_Game(2);
                    }
                }
                else
                {
                    if (m_nCurrentPlayer == 0)
                    {
                        FN_SwitchState_Game(32);
                    }
                    else
                    {
                        TransitionToState(
                            33,
                            31,
                            4,
                            false);
                    }
                }

            }

        }
        else if (event == 0)
        {
            Game_Timer_Stop();
            Game_Timer_Start(500L);

        }
        else if (event == 2)
        {
            Game_Timer_Stop();
            // Leaving this screen always advances to the next player, whichever branch was taken.
            Game_NextPlayer(); //Set next player

            m_pIDCard.removeFromDrawList();

            Game_BackBuffer_Refresh(true);

        }
    }

    void SM_GamekState_Menu_SelectBet(int event, boolean bInputEnabled)
    {

        if (event == 1)
        {
            // Queued dialogs are shown first by pushing state 40. Betting resumes when that state
            // pops back here.
            if (!Dialog_IsQueueEmpty())
            {
                FN_PushState_Game(40);
                return;
            }

            m_pAObjBet.addToDrawList();

            // Touchscreen buttons: 0 = left (lower bet), 1 = right (raise bet)
            if ( (m_iReleasedButton == 0) )
            {
                m_bIsKeyDownPressed = true;
            }

            if ((m_iReleasedButton == 1) )
            {
                m_bIsKeyUpPressed = true;
            }

            // Touchscreen or keypress events
            if ((((m_pProfile[3] >= m_nMinimumBetAmount) && Keypad_IsKeyPressed_DelayCheck(655428))) || m_bIsKeyUpPressed)
            {
                m_bIsKeyUpPressed = false;
                Game_Bet_Change(1);

                String strPostfix = " >";
                String strPrefix = (m_nBetAmount <= m_nMinimumBetAmount) ? " " : "< ";
                int nOffset = 0;

                // Game_Bet_Change may step past the limit, so the bet is clamped here. The right
                // arrow becomes a space, and the text shifts left by half a glyph to stay centred.
                if (m_nBetAmount >= m_nMaximumBetAmount)
                {
                    strPostfix = " ";
                    nOffset -= (GetFontModuleWidth(76) >> 1);
                    m_nBetAmount = m_nMaximumBetAmount;
                }

                m_pAObjBet.nScreenPosX = 120 + nOffset;
                ObjectPool_ChangeReferencedString(m_pAObjBet, new StringBuffer(strPrefix)
                    .append(Font_InsertValue(RM_GetString(6815832), m_nBetAmount))
                    .append(strPostfix).toString());
            }
            else if (((((m_pProfile[3] >= m_nMinimumBetAmount) && Keypad_IsKeyPressed_DelayCheck(1310992))) || m_bIsKeyDownPressed))
            {
                m_bIsKeyDownPressed = false;
                Game_Bet_Change(-1);

                String strPostfix = (m_nBetAmount >= m_nMaximumBetAmount) ? " " : " >";
                String strPrefix = "< ";
                int nOffset = 0;
                // Same as above for the lower limit: the left arrow is blanked, and the text
                // shifts right by half a glyph.
                if (m_nBetAmount <= m_nMinimumBetAmount)
                {
                    strPrefix = " ";
                    nOffset += (GetFontModuleWidth(75) >> 1);
                    m_nBetAmount = m_nMinimumBetAmount;
                }

                m_pAObjBet.nScreenPosX = 120 + nOffset;
                ObjectPool_ChangeReferencedString(m_pAObjBet, new StringBuffer(strPrefix)
                    .append(Font_InsertValue(RM_GetString(6815832), m_nBetAmount))
                    .append(strPostfix).toString());
            }

            if (bInputEnabled)
            {
                if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x208020))
                    != 0)
                {
                    m_bLag_OtherPlayerAlreadyShot = false;
                    m_bIsCommingFromLag = true;
                    // Rule type 1 restarts from player 0 with a default game and goes to state 4;
                    // other rules go to state 3.
                    if (s_nTypeRules == 1)
                    {
                        m_nCurrentPlayer = 0;
                        Game_InitGameDefault();
                        Game_Interface_Show();
                    }
                    FN_SwitchState_Game(
                        (s_nTypeRules == 1)
                            ? 4 : 3);
                }
            }

        }
        else if (event == 3)
        {
            Game_DrawBet(s_graFrontBuffer);
        }
        else if (event == 0)
        {
            Game_BackBuffer_Refresh(true);

            m_bIsKeyUpPressed = false;
            m_bIsKeyDownPressed = false;

            int leftPosX = 0;
            int leftPosY = 99;
            // Left touch area runs from x=0 up to half a glyph left of the centre (x=120). Right
            // area runs from half a glyph right of the centre to the 240-pixel edge.
            int leftWidth = 120 - (GetFontModuleWidth(76) >> 1);
            int leftHeight = 99;

            int rightPosX = 120 + (GetFontModuleWidth(75) >> 1);
            int rightPosY = 99;
            int rightWidth = 240 - rightPosX;
            int rightHeight = 99;

            TouchScreen.addButton( leftPosX, leftPosY, leftWidth, leftHeight,
                0);
            TouchScreen.addButton( rightPosX, rightPosY, rightWidth, rightHeight,
                1);

            // Two profile levels share one parameter row: levels 4 and 5 both read row 2.
            int profileBetIndex = m_pProfile[4] >> 1;

            m_nBetAmount = 0;
            m_iStartingCash = 0;

            m_nMinimumBetAmount = s_pCareerGameParams[profileBetIndex][0];
            // Maximum bet is capped by cash: with a row maximum of 500 and cash of 300, the
            // maximum is 300.
            m_nMaximumBetAmount = Math.min(s_pCareerGameParams[profileBetIndex][1],
                                           m_pProfile[3]);

            m_nBetAmount = m_nMinimumBetAmount;

            // With cash below the minimum bet, a wrapped message is shown instead of the bet,
            // drawn lower (116 vs 104), with a different soft key.
            m_pAObjBet =
                (m_pProfile[3] >= m_nMinimumBetAmount) ? ObjectPool_AllocateAnimatedObject(
                    new StringBuffer(" ")
                        .append(Font_InsertValue(RM_GetString(6815832), m_nBetAmount))
                        .append(" >").toString())
                    : ObjectPool_AllocateAnimatedObject(Font_StringToMultiString(RM_GetString(6815755), 210));

            int nPosY = (m_pProfile[3] >= m_nMinimumBetAmount)
                ? 104 : 116;

            m_pAObjBet.InitAnimatedObject(
                39,
                120 + (GetFontModuleWidth(75) >> 1),
                nPosY + 21,
                -99,
                -99,
                1,
                -99,
                2,
                false);

            Show_SoftKeyText(-1, (m_pProfile[3] >= m_nMinimumBetAmount) ? 6815761 :
                6815764);

        }
        else if (event == 2)
        {
            Game_BackBuffer_Refresh(true);

            ObjectPool_Deallocate(m_pAObjBet);
            m_pAObjBet = null;

            // Cash at leaving becomes the starting cash. If it cannot cover the minimum bet, no
            // bet is placed.
            m_iStartingCash = m_pProfile[3];

            if (m_iStartingCash < m_nMinimumBetAmount)
            {
                m_nBetAmount = 0;
            }
            m_bIsGamePaused = false;
        }
    }

    void SM_GamekState_New_HighScore(int event, boolean bInputEnabled)
    {
        if (event == 1)
        {
            if (bInputEnabled)
            {
                // Any newly pressed key, or the 3 s timer, leaves the screen.
                if (((Keypad_State_Current & ~Keypad_State_Old) != 0) || Game_Timer_IsTimeElapsed())
                {
                    FN_SwitchState_Game(37);
                }
            }
        }
        else if (event == 0)
        {
            Game_Timer_Start(3000L);

            Game_BackBuffer_Refresh(true);

            Show_SoftKeyText(-1, 6815764);

            // Shows the next queued dialog. s_iDialogCurrent goes back to -1 when the screen is
            // freed.
            s_iDialogCurrent = Dialog_Dequeue();

            Dialog_Create(s_pDialogQueue_String[s_iDialogCurrent],
                s_pDialogQueue_Type[s_iDialogCurrent]);

            Dialog_UpdatePosition();

        }
        else if (event == 2)
        {
            Game_Timer_Stop();

            Dialog_Destroy();
            s_iDialogCurrent = -1;

            Game_BackBuffer_Refresh(true);

        }
    }

    void SM_GamekState_Menu_HighScore(int event, boolean bInputEnabled)
    {
        if (event == 1)
        {
            if (bInputEnabled)
            {
                // Only two score pages (0 and 1), and the index is clamped to them. The
                // isInDrawList checks keep an arrow from being added or removed twice.
                if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x180140) != 0)
                    && (m_iCurrentHighscoreDisplayed < 1))
                {
                    m_iCurrentHighscoreDisplayed++;

                    if (!m_pMoveUpArrow.isInDrawList())
                    {
                        m_pMoveUpArrow.addToDrawList();
                    }

                    if (m_iCurrentHighscoreDisplayed >= 1)
                    {
                        if (m_pMoveDownArrow.isInDrawList())
                        {
                            m_pMoveDownArrow.removeFromDrawList();
                        }
                    }
                }

                if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x60014) != 0)
                    && (m_iCurrentHighscoreDisplayed > 0))
                {
                    m_iCurrentHighscoreDisplayed--;

                    if (!m_pMoveDownArrow.isInDrawList())
                    {
                        m_pMoveDownArrow.addToDrawList();
                    }

                    if (m_iCurrentHighscoreDisplayed <= 0)
                    {
                        if (m_pMoveUpArrow.isInDrawList())
                        {
                            m_pMoveUpArrow.removeFromDrawList();
                        }
                    }
                }

                if (((Keypad_State_Current & ~Keypad_State_Old) & 0x4000) != 0)
                {
                    FN_SwitchState_Game(37);
                }
            }
        }
        else if (event == 3)
        {
            HighScore_Draw_Update();
        }
        else if (event == 0)
        {
            Game_BackBuffer_Refresh(true);

            Game_Scores_Load();
            Show_SoftKeyText(6815760
                , -1);

            // Opens on page 1, so only the up arrow is shown at first.
            m_iCurrentHighscoreDisplayed = 1;

            m_pMoveUpArrow.setPosition(
                m_pMoveUpArrow.nScreenPosX,
                15);
            m_pMoveDownArrow.setPosition(
                m_pMoveDownArrow.nScreenPosX,
                295);

            m_pMoveUpArrow.addToDrawList();

            HighScore_Draw_Update();
        }
        else if (event == 2)
        {

            s_iNewHighScore = -1;
            Game_BackBuffer_Refresh(true);
        }
    }

    void SM_GamekState_Menu_ProfileSelection(int event, boolean bInputEnabled)
    {
        if (event == 1)
        {

            // The title is freed before pushing state 28. When that state pops back, init does not
            // run again, so the title is rebuilt here.
            if (m_pProfileTitle == null)
            {
                m_pProfileTitle = ObjectPool_AllocateAnimatedObject(RM_GetString(6684763));
                m_pProfileTitle.InitAnimatedObject(
                    40,
                    120,
                    10,
                    -99,
                    -99,
                    1,
                    -99,
                    2,
                    true);
            }
            m_pProfileTitle.addToDrawList();

            Game_Update_Menu_ProfileSelection();
            Game_DrawBackGroundMenu(g_graBackBuffer);
            Game_Profile_Draw(g_graBackBuffer);

            if (bInputEnabled)
            {
                if (((Keypad_State_Current & ~Keypad_State_Old) & 0x200020) != 0)
                {
                    m_bIsDrawResume = true;
                    m_bIsDrawRestart = true;

                    // Menu item 1 asks for a decision in state 28. The title is released first so
                    // it does not stay drawn there.
                    if (m_iCurrentMenuItemIndex == 1)
                    {
                        if (m_pProfileTitle != null)
                        {
                            ObjectPool_Deallocate(m_pProfileTitle);
                            m_pProfileTitle = null;
                        }
                        m_nCurrentDecision = 6684700;

                        FN_PushState_Game(28);
                    }
                    else
                    {
                        // An empty slot starts a new profile in state 32. Otherwise the profile is
                        // loaded, and the prologue text (state 66) is shown once before the game.
                        if (Game_Profile_IsEmpty())
                        {
                            Game_Profile_Reset();
                            TransitionToState(
                                53,
                                32,
                                3,
                                false);
                        }
                        else
                        {
                            Game_Profile_Choose();
                            if (!m_bPrologueShown)
                            {
                                m_nScrollingType = 0;
                                m_bUseContinueInMultipageState = true;
                                m_nextState = 66;
                                s_CurrentLoadingPoint = 1;
                                TransitionToState(
                                    53,
                                    2,
                                    3,
                                    false);
                            }
                            else
                            {
                                // Prologue already seen: the tournament is set up now, and the
                                // transition goes straight through loading (2).
                                Game_InitTournamentGame();
                                s_CurrentLoadingPoint = 1;
                                TransitionToState(
                                    53,
                                    2,
                                    3,
                                    true);
                            }
                        }
                    }
                }
                else if (((Keypad_State_Current & ~Keypad_State_Old) & 0x4000) != 0)
                {
                    TransitionToState(
                        53,
                        37,
                        3,
                        false);
                }
            }
        }
        else if (event == 0)
        {
            Game_BackBuffer_Refresh(true);
            m_iCurrentMenuItemIndex = 0;
            m_bIsDeleteModeOn = false;

            Game_Profile_Draw(g_graBackBuffer);

            Show_SoftKeyText(6815760, -1);

            if (m_pProfileTitle == null)
            {
                m_pProfileTitle = ObjectPool_AllocateAnimatedObject(RM_GetString(6684763));
                m_pProfileTitle.InitAnimatedObject(
                    40,
                    120,
                    10,
                    -99,
                    -99,
                    1,
                    -99,
                    2,
                    true);
            }
            m_pProfileTitle.addToDrawList();

            m_bDialogEpilogueHasBeenDisplayed = false;

        }
        else if (event == 2)
        {

            if (m_pProfileTitle != null)
            {
                ObjectPool_Deallocate(m_pProfileTitle);
                m_pProfileTitle = null;
            }

            // All three yes/no entries are taken off the draw list, whichever ones were shown.
            for (int i = 0; i < 3; ++i)
            {
                m_pYesNoText[i].removeFromDrawList();
            }

            Game_BackBuffer_Refresh(true);

        }
    }
}
