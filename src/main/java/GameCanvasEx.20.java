import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvasEx extends Canvas implements Runnable {
    public static int m_iCurrentLanguage = 0;
    private static Image[] m_ImgFontColors = {null, null};
    private static int m_currentSecondaryFont = -1;
    static int Keypad_State_Old;
    static int Keypad_State_Current;
    static int Keypad_EventQueue_Start;
    static int Keypad_EventQueue_End;
    static int Keypad_LastPressedKey;
    static int Keypad_Timer;
    static boolean Keypad_IsRepeatingEvents;
    static boolean include_ig_ads;
    static Image ig_ads_new;
    static boolean ig_ads_first_time = true;
    static int m_iRefreshMenuSteps;
    static boolean s_bIsInGame;
    static boolean m_bPlayTitleMusic;
    static byte m_nScrollingType;
    static int s_CurrentLoadingPoint;
    static int s_iNbTotalResourcesToLoad;
    static int s_iNbResourcesLoaded;
    static int s_iCurrentLoadingStep;
    static boolean m_bIsStartMenuDesactivated;
    static int m_nGameMode;
    static int m_nMenuStartChoice;
    static int m_nCurrentDecision;
    static int m_nStateMachineArgument;
    static int[] m_cueTargetDirection = new2_Vector2D(0, 0);
    static PhysicalObject m_pCueBall;
    static AnimatedObject[] m_pMenu = new AnimatedObject[20];
    static int m_nCurrentMenuLength;
    static int m_iCurrentMenuItemIndex;
    static AnimatedObject m_pMenuCursor;
    static AnimatedObject m_pMenuCue;
    static AnimatedObject m_pClip;
    static boolean m_bMenuLostFocus;
    static boolean m_bUseOptimizedSplashMenu;
    static int[] m_pClipAO = new int[4];
    static int m_iMenuTransitionState;
    static ASprite m_pSMenuButtonSprite;
    static AnimatedObject m_pMoveDownArrow;
    static AnimatedObject m_pMoveUpArrow;
    static int m_nCurrentTutorial;
    static boolean m_bForceTutorial;
    static int s_nCurrentRoom;
    static int[] m_pPlayerType = new int[2];
    static String[] m_pPlayerNameStr = new String[2];
    static int m_nCurrentPlayer;
    static boolean m_bIsLagDone;
    static boolean m_bRefreshBackbuffer;
    static boolean m_bUseMenuBackGround;
    static int[] s_pPlayerCue = new int[2];
    static boolean m_bUseContinueInMultipageState;
    static boolean cheat_to_win_enabled = false;
    static int m_nextState;
    static boolean m_bUpdateBackGround;
    static int[] m_pKeypadRef = new int[8];
    static int m_transition_destination_state;
    static int m_transition_type;
    static int m_transition_state;
    static boolean m_transition_popAllAndSwitchState;
    static int[] s_pMenuVisibles;
    static boolean s_bIsAccessChallenge;
    static boolean g_bIgnoreLimitFramerate;
    static boolean m_bIsGamePaused;
    static boolean bSoundOn;
    static boolean bMusicOn;
    static Graphics g_graBackBuffer;
    static Graphics s_graFrontBuffer;
    static boolean m_bForceMusicReplay;
    static int m_iTimeTick;
    static boolean cheat_bUnlocked;
    static boolean cheat_bActive;
    static int cheat_iKeySequence;
    public static int m_iReleasedButton;
    public static int m_iOnOverButton;
    static int s_iKeyPressedStep;

    void SM_GamekState_Loading(int action, boolean bPreviousStateIsTransition){
        if (action == 1){ // update
            Game_LoadingUpdate();
            if (bPreviousStateIsTransition){
                // Leaves only after the previous transition is done and step 5 is reached. The
                // loading image, resource 48, is freed first and the sounds are created before the
                // switch.
                if (s_iCurrentLoadingStep >= 5){
                    RM_Free(48);
                    Sound_CreateAllSounds();
                    FN_SwitchState_Game(m_nextState);
                    return;
                }
            }
            return;
        }

        if (action == 3) { // paint
            // Loading point 1 shows the top/bottom background. Any other point shows a white
            // screen with the loading image centred at 120,149.
            if (s_CurrentLoadingPoint==1)
                Game_DrawBackGroundTopBottom(s_graFrontBuffer);
            else
            {
                s_graFrontBuffer.setColor( 0xFFFFFF );
                s_graFrontBuffer.fillRect( 0,0, 240, 298 );
                //draw load_start screen
                g_graBackBuffer.drawImage(RM_GetResource_Image(48), 120, 149, Graphics.HCENTER|Graphics.VCENTER);
            }
            if (s_iCurrentLoadingStep >= 3){
                // width of the filled part of the progress bar
                int plop = 2 * (119 * s_iNbResourcesLoaded) / s_iNbTotalResourcesToLoad;
                // Capping at 119 keeps the fill from x 61 to 180, inside the 120-wide border drawn
                // from x 60.
                if (plop >= 119)
                    plop = 119;
                int Ya = 234;

                // For loading point 1 the bar and text move up to the screen centre, at 149 and
                // 169.
                if (s_CurrentLoadingPoint==1)
                    Ya = 149;
                g_graBackBuffer.setClip(0, 0, 240, 298);
                g_graBackBuffer.setColor(0); //border color
                g_graBackBuffer.drawRect(60, Ya, 120, 10);
                g_graBackBuffer.setColor(0xFF0000); //start back bar color
                g_graBackBuffer.fillRect(61,Ya+1,plop, 9);
            }

            s_graFrontBuffer.setClip(0, 0, 240, 298);
            s_graFrontBuffer.setColor(0xFFFFFF);
            s_graFrontBuffer.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

            // An exception from the string lookup or the draw only skips the text.
            try {
                int Ytxt = 254;

                if (s_CurrentLoadingPoint==1)
                    Ytxt = 169;
                s_graFrontBuffer.drawString(RM_GetString(6619136),120, Ytxt, Graphics.TOP|Graphics.HCENTER);
            } catch (Exception e) {
            }
            return;
        }

        if (action == 0) { // enter

            InitData3D();
            Show_SoftKeyText(-1, -1);
            if(s_CurrentLoadingPoint==1)
            {
                SoundInit();
                SoundFree(true);
                SoundLoad(false);
                LoadRoom(s_nCurrentRoom);
            }
            // Loading point 0 always runs the loading steps, even when reported as loaded.
            if( Game_IsLoadingPointLoaded(s_CurrentLoadingPoint) && s_CurrentLoadingPoint!=0)
            {
                FN_SwitchState_Game(m_nextState);
                return;
            }
            // -1 starts loading from step 0. Any other value resumes at step 2. The progress bar
            // is drawn only from step 3, and the state leaves at step 5.
            if( s_iCurrentLoadingStep == -1)
            {
                s_iCurrentLoadingStep=0;
            }
            else
            {
                s_iCurrentLoadingStep=2;
            }

            // Loading runs without the frame-rate limit; quit restores it.
            g_bIgnoreLimitFramerate = true;
            return;
        }

        if (action == 2) { // quit
            if( s_CurrentLoadingPoint==1)
            {
                // Leaving loading point 1 clears the scene and marks the game as started.
                Scene_Clear();
                s_bIsInGame = true;
            }
            g_bIgnoreLimitFramerate = false;
            m_bIsGamePaused = false;
            return;
        }
    }
    void SM_GamekState_HasSound(int action, boolean bPreviousStateIsTransition) {
        if ( action==1 )
        {
            // navigation keys toggle between the two choices
            if( ( Keypad_State_Current & (~Keypad_State_Old) & 0x1e0154 ) != 0){
                m_pMenu[1].bNeedDrawUpdate = true;
                m_pMenu[2].bNeedDrawUpdate = true;
                m_iCurrentMenuItemIndex++;
                // Keeps the index at 0 or 1, the two answer items.
                m_iCurrentMenuItemIndex = m_iCurrentMenuItemIndex%2;
            }

            if ( bPreviousStateIsTransition )
            {
                // confirm keys
                if ((Keypad_State_Current & (~Keypad_State_Old) & 0x200020) != 0){
                    // Item 0 is the answer that turns sound on.
                    bSoundOn = m_iCurrentMenuItemIndex == 0;
                    FN_SwitchState_Game(74);
                }
            }
            return;
        }
        if ( action==0 ) {
            AnimatedObject.Game_LoadCueColor(s_pPlayerCue[m_nCurrentPlayer]);
            Game_LoadMisc();
            // Sound starts off before the options are loaded and the question is asked.
            bSoundOn = false;
            Game_Options_Load();
            Menu_Create_DoYouWantSound();
            g_graBackBuffer.setColor(0);
            g_graBackBuffer.setClip(0, 0, 240, 298);
            g_graBackBuffer.fillRect(0, 0, 240, 298);

            Show_SoftKeyText(-1, -1);

            // Held keys repeat while this question is shown.
            Keypad_IsRepeatingEvents = true;
            return;
        }
        if(action==2){
            // Music follows the sound answer given here.
            bMusicOn = bSoundOn;
            Remove_SoftKeyText(1);
            ObjectPool_Deallocate(m_pMenu[0]);
            ObjectPool_Deallocate(m_pMenu[1]);
            ObjectPool_Deallocate(m_pMenu[2]);
            m_pMenuCursor.removeFromDrawList();
            return;
        }
    }

    static boolean m_bIsPressed = false;
    void SM_GamekState_Press_Any_Key(int action,boolean bPreviousStateIsTransition){
        if ( action==1 )
        {

            // Acts every 8 ticks and alternates on bit 3, so the prompt is shown for 8 ticks and
            // hidden for 8. Example: added at tick 0, removed at 8, added again at 16.
            if ((m_iTimeTick & 7)== 0){
                if ((m_iTimeTick & 8) == 0)
                    m_pMenu[0].addToDrawList();
                else
                    m_pMenu[0].removeFromDrawList();
            }

            Game_Jukebox_Update();
            if ( bPreviousStateIsTransition ) {

                // 10123 is the full-screen touch button added on enter. A touch is latched and
                // handled like a confirm key.
                if(m_iReleasedButton==10123){
                 m_bIsPressed = true;
                }
                if ( m_bIsPressed || (Keypad_State_Current & (~Keypad_State_Old) & 0x200020) != 0) {
                    // Cleared so one touch starts only one transition.
                    m_bIsPressed = false;
                    TransitionToState(74,37,2,false);
                }
            }
            return;
        }
        if ( action==3 )
        {
            //draw splash screen
            Game_DrawSplashBackGround(63, 0, 0);
            GfxFontDrawStringCenteredColor(s_graFrontBuffer, RM_GetString(6815835), 120, 284, 0);
            return;
        }
        if ( action==0 )
        {
            Show_SoftKeyText(-1, -1);
            m_bUseOptimizedSplashMenu = false;
            m_bRefreshBackbuffer = true;
            Game_BackBuffer_Refresh();
            m_pMenu[0] = ObjectPool_AllocateAnimatedObject(RM_GetString(6815744));
            m_pMenu[0].InitAnimatedObject(39, 120, 223, -99, -99, 1, -99, -99, false);
            Game_Jukebox_Init();
            MusicMenuPlay(0);
            // touch button covering the whole screen
            TouchScreen.addButton(0,0,240,298,10123);

            m_bIsPressed = false;
            return;
        }
        if ( action==2 ){
            Game_Jukebox_Destroy();
            m_bRefreshBackbuffer = true;
            Game_BackBuffer_Refresh();
            m_pMenu[0].removeFromDrawList();
            ObjectPool_Deallocate(m_pMenu[0]);
            return;
        }

    }

    void SM_GamekState_Transition(int action,boolean bPreviousStateIsTransition) {
        if (action==1){
            if ( bPreviousStateIsTransition ){
                // Switches only once a paint has set m_transition_state to 1, so the loading
                // screen is shown at least once before the destination state is entered.
                if ( m_transition_state == 1){
                    if (m_transition_popAllAndSwitchState)
                        FN_PopAllAndSwitchState_Game(m_transition_destination_state);
                    else
                        FN_SwitchState_Game(m_transition_destination_state);
                }
            }
            return;
        }
        if (action==3){
            // Type 0 draws its own screen and then, after the break, Game_DrawEmptyLoadingScreen2
            // as well. Type 1 draws only the latter. Types 2 to 4 return after their own screen.
            // Any other type never sets the state to 1 here.
            switch(m_transition_type){
                case 0:
                    if ( m_transition_state==0 || m_transition_state==1 )
                    {
                        Game_DrawEmptyLoadingScreen();
                        m_transition_state = 1;
                    }
                    break;
                case 1:
                    break;
                case 2:
                    if (m_transition_state==0 || m_transition_state==1) {
                        Game_DrawEmptyLoadingScreen3();
                        m_transition_state = 1;
                    }
                    return;
                case 3:
                    if ( m_transition_state==0 || m_transition_state==1 )
                    {
                        Game_DrawEmptyLoadingScreen4();
                        m_transition_state = 1;
                    }
                    return;
                case 4:
                    if ( m_transition_state==0 || m_transition_state==1 )
                    {
                        Game_DrawEmptyLoadingScreen5();
                        m_transition_state = 1;
                    }
                    return;
                default:
                    return;

            }
            if ( m_transition_state==0 || m_transition_state==1 )
            {
                Game_DrawEmptyLoadingScreen2();
                m_transition_state = 1;
            }
            return;
        }

        if (action==0){

            // Drops queued key events and clears the key state, so a key held during the
            // transition is not seen as a new press by the next state.
            Keypad_EventQueue_Start = Keypad_EventQueue_End;
            Keypad_State_Old = 0;
            Keypad_LastPressedKey = 0;
            Keypad_Timer = 0;
            Keypad_State_Current ^= Keypad_State_Current;
            Keypad_State_Current &= ~0x200020;
            return;
        }

        if (action==2){

            try
            {
                System.out.println("in sleeppppppppppp :");
            }
            catch(Exception e)
            {
            }
            return;
        }
    }

    void SM_GamekState_Menu_Start(int action,boolean bPreviousStateIsTransition){
        if (action==1)
        {
            Game_Menu_Start_Update();
            // Each newly pressed key must match m_pKeypadRef at the current step. Eight matches in
            // a row unlock the cheat, and any other new press restarts the sequence at 0.
            if( cheat_bUnlocked == false && ( Keypad_State_Current & (~Keypad_State_Old) & m_pKeypadRef[0+ cheat_iKeySequence] ) != 0 )
            {
                if ( ++cheat_iKeySequence == 8)
                {
                    cheat_to_win_enabled = true;
                    cheat_iKeySequence = 0;
                    m_bRefreshBackbuffer = true;

                    cheat_bActive = false;
                    cheat_bUnlocked = true;
                    SoundPlay(10, true, 1);
                }
            }
            else{
                if( (Keypad_State_Current & (~Keypad_State_Old)) != 0)
                    cheat_iKeySequence = 0;
            }

            if ( bPreviousStateIsTransition )
            {
                // Menu transition state 5 means a selection is to be acted on.
                if ( m_iMenuTransitionState == 5){
                    m_bIsGamePaused = false;
                    m_bForceMusicReplay = false;
                    m_bMenuLostFocus = true;
                    m_bUseOptimizedSplashMenu = false;

                    //Remove menu from display list....
                    //-------------------------------------
                    for(int i=0;i<m_nCurrentMenuLength;++i){
                        m_pMenu[i].removeFromDrawList();
                    }

                    m_pMenuCue.removeFromDrawList();
                    m_pMoveUpArrow.removeFromDrawList();
                    m_pMoveDownArrow.removeFromDrawList();

                    // Clip reset to the full 240x298 screen.
                    m_pClipAO[0] = 0;
                    m_pClipAO[1] = 0;
                    m_pClipAO[2] = 240;
                    m_pClipAO[3] = 298;

                    m_nMenuStartChoice = m_iCurrentMenuItemIndex;
                    m_nStateMachineArgument = m_nMenuStartChoice;

                    // Without the ads entry, items from index 2 on are shifted up by one, so the
                    // switch below always sees the same choice numbers. Visible item 2 becomes
                    // choice 3, and choice 2 is never reached.
                    if( m_iCurrentMenuItemIndex>=2 && ((include_ig_ads)==false) ){
                        m_nStateMachineArgument++;
                        m_nMenuStartChoice++;
                        m_iCurrentMenuItemIndex++;
                    }

                    switch(m_nMenuStartChoice){

                        case 0:	//new game & tutorial
                            Game_InitQuickGame(true);
                            m_nextState = 60;
                            if ( m_bForceTutorial ){
                                m_nCurrentTutorial = 0;
                                m_nextState = 56;
                            }
                            s_CurrentLoadingPoint = 1;
                            TransitionToState(37,2,3,false);
                        break;
                        case 1:
                        case 8:
                        case 3:
                        {
                            // Choices 1, 8 and 3 all open state 38. Only choice 3 sets challenge
                            // access.
                            if ( m_nStateMachineArgument == 8){
                                s_bIsAccessChallenge = false;
                            }
                            else{
                                s_bIsAccessChallenge = ( m_nStateMachineArgument == 3);
                            }
                            Menu_DestroyMenu();
                            FN_PushState_Game(38);
                        }
                        break;
                        case 2:  // more games

                            SoundStop();

                            System.out.println("\n************** Current Language : " + m_iCurrentLanguage);
                            IGP.enterIGP("",m_iCurrentLanguage);
                            TestGame.AppCurrentState = 2;

                            FN_SwitchState_Game(102);
                            break;
                        case 4: // Options
                            Menu_DestroyMenu();
                            FN_PushState_Game(27);
                            break;
                        case 5: //credits
                            Menu_DestroyMenu();
                            FN_PushState_Game(29);
                            break;
                        case 6: //help
                            Menu_DestroyMenu();
                            m_nScrollingType = 2;
                            m_bUseContinueInMultipageState = false;
                            FN_PushState_Game(66);
                            break;
                        case 7:
                            Menu_DestroyMenu();
                            m_nCurrentDecision = 6684702;
                            FN_PushState_Game(28);
                            break;
                        case 9: // resume the saved profile or start a new one
                            m_nGameMode = 2;
                            m_bIsLagDone =false;
                            m_nCurrentPlayer = 0;
                            m_pPlayerNameStr[0] = "";
                            m_pPlayerNameStr[1] = "";
                            m_pPlayerType[0] = -1;
                            m_pPlayerType[1] = 0;
                            Game_Profile_Load();
                            // An empty, lost or finished profile is reset and a new one is begun.
                            // Otherwise the saved profile is loaded at point 2 and goes on to
                            // state 53.
                            if ( (Game_Profile_IsEmpty()==true) || (Game_Profile_IsGameOver()==true) || (Game_Profile_IsCompleted()==true) )
                            {
                                Game_Profile_Reset();
                                TransitionToState(37,32,3,true);
                            }
                            else
                            {
                                m_nextState = 53;
                                s_CurrentLoadingPoint = 2;
                                FN_SwitchState_Game(2);
                            }
                            break;
                    }
                }
            }
            return;
        }


        if ( action==3 ){
            if ( m_bIsStartMenuDesactivated == false )
                Game_DrawSplashBackGround(63, 0, 0);
            int oldClipX = g_graBackBuffer.getClipX();
            int oldClipY = g_graBackBuffer.getClipY();
            int oldClipW = g_graBackBuffer.getClipWidth();
            int oldClipH = g_graBackBuffer.getClipHeight();
            // Button painting is limited to the strip from y 176 to 235. The previous clip is
            // restored afterwards.
            g_graBackBuffer.setClip(0, 176, 240, 59);
            // touch buttons of the start menu
            boolean isOnOverButton = false;
            // Hover ids 21126 to 21128 match buttons 0 to 2. When none is hovered, button 1 is
            // highlighted by default.
            if(21126<=m_iOnOverButton && m_iOnOverButton<=21128){
                isOnOverButton=true;
            }
            for ( int i=0;i<4;++i )
            {
                // A negative entry hides that slot.
                if ( s_pMenuVisibles[i] >= 0 ) {
                    int buutonState = 0;

                    if(isOnOverButton){
                        // Hover highlight is shown only while s_iKeyPressedStep is 0.
                        if((m_iOnOverButton==(21126+i) && s_iKeyPressedStep==0)){
                            buutonState = 1;
                        }
                    }
                    else if(i==1){
                        buutonState = 1;
                    }
                    // Button frame drawn one pixel above its menu item.
                    m_pSMenuButtonSprite.PaintFrame(g_graBackBuffer, buutonState, 120, m_pMenu[s_pMenuVisibles[i]].nScreenPosY-1, 0, 0, 0);
                }

            }

            g_graBackBuffer.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            return;
        }

        if ( action==0 ){
            UnloadRoom();
            m_ImgFontColors[1] = null;
            m_currentSecondaryFont = 0;
            GfxFontChangeSecondary(4);
            s_bIsInGame = false;
            m_iRefreshMenuSteps   = 0;

            // A failed image load is ignored and ig_ads_new keeps its previous value.
            if(ig_ads_first_time)
            {
                try
                {
                    ig_ads_new = Image.createImage("/new.png");
                }
                catch(Exception e)
                {
                }
            }

            Show_SoftKeyText(-1, -1);
            if( bSoundOn )
            {
                if(SoundMusicPlaying()!=0){
                    SoundInit();
                    SoundFree(false);
                    SoundLoad(true);
                    m_bPlayTitleMusic = true;
                }
            }

            // Resource 63 is the splash background drawn below and in paint; quit frees it.
            RM_Load(63);
            RM_Synchronize(-1);

            // Same key flush as on entering a transition, so the key that opened the menu does not
            // pick an item.
            Keypad_EventQueue_Start = Keypad_EventQueue_End;
            Keypad_State_Old = 0;
            Keypad_LastPressedKey = 0;
            Keypad_Timer = 0;
            Keypad_State_Current ^= Keypad_State_Current;
            Keypad_State_Current &= ~0x200020;

            m_nCurrentPlayer = 0;
            AnimatedObject.Game_LoadCueColor(s_pPlayerCue[m_nCurrentPlayer]);
            m_bMenuLostFocus = true;

            Game_Create_Menu_Clip();
            Game_Create_Menu_Cue();

            // Arrows sit just above the menu clip and at its bottom edge, using the clip set by
            // Game_Create_Menu_Clip.
            m_pMoveUpArrow.setPosition( 120, m_pClipAO[1]-6);
            m_pMoveUpArrow.addToDrawList();
            m_pMoveDownArrow.setPosition( 120, ( m_pClipAO[1]+m_pClipAO[3] ));
            m_pMoveDownArrow.addToDrawList();

            Vector2D_setTo3(m_cueTargetDirection, 0x4000, 0);
            // The cue ball may not exist yet, so it is checked before being hidden.
            if ( m_pCueBall!=null )
                m_pCueBall.m_animObject.removeFromDrawList();
            m_bUseMenuBackGround = true;

            Game_DrawSplashBackGround(63, 0, 0);
            return;
        }

        if ( action==2 ){
            m_bPlayTitleMusic = false;
            m_pMenuCue.removeFromDrawList();
            // Both objects are dropped here; enter creates them again.
            m_pMenuCue = null;
            m_pClip.removeFromDrawList();
            m_pClip = null;
            // The menu exists only while the start menu is active, so it is destroyed only then.
            if ( m_bIsStartMenuDesactivated == false )
                Menu_DestroyMenu();
            m_bUseMenuBackGround = false;
            m_bUpdateBackGround = true;
            m_bMenuLostFocus = false;
            m_pMoveUpArrow.removeFromDrawList();
            m_pMoveDownArrow.removeFromDrawList();
            Game_BackBuffer_Refresh(true);
            RM_Free(63);
            RM_Synchronize(-1);
            return;
        }

    }

}
