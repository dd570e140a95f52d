import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvasEx extends Canvas implements Runnable 
{
	static int []				m_pBallFlag						= new int[8];
	static int []				m_nFoulPlayer					= new int[2];
	static PhysicalObject[]		pCollision;
	static int					m_pCollisionOneType;
	static int					m_pCollisionZeroType;
	static int  				m_iBall0;
	static int  				m_iBall1;
	static int					m_iRefreshMenuSteps;
	static int					s_nTypeRules;
	static byte					m_gameCurrentType;
	static int					m_nGameMode;
	static int 					m_nRules;
	static boolean				m_bIsPositionWhiteBall;
	static byte					m_gameResult;
	static boolean				m_englishSpecial;
	static int []				m_englishTargetPos				= new2_Vector2D(0, 0);
	static boolean				m_bEnglishIsDisabled;
	static boolean				m_bMasseIsDisabled;
	static boolean				m_bJumpshotIsDisabled;
	static int					m_fPower_Effective;
	static int					m_fPower_Interface;
	static boolean				m_bCollisionSoundOn;
	static int []				m_cueTargetDirection			= new2_Vector2D(0, 0);
	static int					m_cueDistanceFromBall			= 131072;
	static PhysicalObject		m_pCue;
	static AnimatedObject[]		m_pPowerBar;
	static AnimatedObject[]		m_pInterfaceBall;
	static AnimatedObject[]		m_pCharacters					= new AnimatedObject[4];
	static AnimatedObject[]		m_pMenu							= new AnimatedObject[20];
	static int					m_nCurrentMenuNbSelectableItems;
	static boolean				m_bCurrentMenuDisplaysAllItems;
	static int					m_iCurrentMenuItemIndex;
	static AnimatedObject		m_pMenuCursor;
	static int					m_iMenuDirection;
	static byte []				m_CharacterLocations;
	/**
	 * Each row holds one collision pair, with up to 75 rows per shot.
	 */
	static PhysicalObject[][]	m_pCollisionList				= new PhysicalObject[75][2];
	static PhysicalObject[]		m_pFirstCollision				= new PhysicalObject[2];
	static boolean				m_bSaveFirstBallCollision		= false;
	static int					m_nbCollisions;
	static int					m_iCollision;
	static int					m_nCurrentTutorial;
	static int					m_nTutorialStep;
	static int					m_nTutorialKeysAllowed;
	static int					m_nTutorialMessageStep;
	static int					m_nBallToAimToDisplayDialog;
	static boolean				m_bCueIsAimingBall;
	static boolean				m_bShowEndForceTutorial;
	static boolean				m_bEndForceTutorialHasBeenDisplayed;
	static int					s_nUnlockedCharactersFlag		= 3;
	static int					s_nUnlockedLocationsFlag		= 1;
	static int					m_nCurrentChallenge;
	static boolean				m_bChallenge_IsAlreadyInitialised;
	static int					s_nCurrentRoom;
	static int []				m_pPlayerType					= new int[2];
	static int					m_nCurrentPlayer;
	static int					m_nLastPlayer;
	static boolean				m_bIsBreakDone;
	static boolean				m_bIsLagDone;
	static boolean				m_bIsCommingFromLag;
	static boolean				m_bLag_OtherPlayerAlreadyShot;
	static boolean				m_bAskForPushOut;
	static boolean				m_bAskAcceptPushOut;
	static boolean				m_bIsPushOut;
	static boolean				m_bAskTryChallenge;
	static int [][]				s_pSkillBonus					= new int[2][4];
	static int					m_nBallInFocusID;
	static boolean				m_bIsBlankShot;
	static boolean				m_bIsComboShot;
	static int					m_nComboShot_BallFlag;
	static int					m_nBlankShot_BallFlag;
	static int					m_nStreakShotCounter;
	static int					m_nNbOfBallsPocketed;
	static int []				m_iCharacter_Player				= new int[2];
	static PhysicalObject[]		m_pBalls						= new PhysicalObject[16];
	static boolean				m_bFirstShot;
	static boolean []			m_bReplayShot_m_inactive		= new boolean[16];
	static int []				m_nReplayShot_m_timeAnimBallInPocket = new int[16];
	static int []				m_nReplayShot_m_oldVelocity		= new int[16];
	static PhysicalObject[]		m_pReplayShot_Balls				= new PhysicalObject[16];
	static int[]				m_pReplayShot_English			= new int[2];
	static int[]				m_pReplayShot_CueTargetDirection= new int[2];
	static int					m_nReplayShot_Power;
	static boolean				m_bReplayShot_EnglishSpecial;
	static int					m_nFocusedPlayer;
	static int 					m_tableOffset_X					= 0 - GameCanvasEx.m_nCurrentPlayer * 0;
	static int					m_tableOffset_Y;
	static int					m_nextState;
	static boolean				m_bShowInterfaceBall;
	static boolean []			m_bShowDialogUserBall			= new boolean[2];
	static int []				m_pProfile						= new int[8];
	static boolean				m_in_simulation;
	static int[]				SM_Game_state;
	static int					SM_Game_depth;
	static Graphics				g_graBackBuffer;

	int Game_MenuUpdate(boolean isVertical, boolean useLongDelay) {
	    // Key masks checked for backward / forward navigation
	    int LASTKEY_BACKWARD_L = 131076;
	    int LASTKEY_FORWARD_L = 1048832;
	    int LASTKEY_BACKWARD_R = 262160;
	    int LASTKEY_FORWARD_R  = 524352;

	    if (SM_Game_state[SM_Game_depth] == 37) {
	        int stop = 0;
	    }
	    // Each call returns -1, 0 or 1, so with both key pairs checked the sum ranges from -2 to
	    // 2, and opposite presses cancel out.
	    int navigation = Game_MenuUpdate(LASTKEY_BACKWARD_L, LASTKEY_FORWARD_L);

	    if (!useLongDelay)  {
	        navigation += Game_MenuUpdate(LASTKEY_BACKWARD_R, LASTKEY_FORWARD_R);
	    }

	    if (navigation != 0 || m_iRefreshMenuSteps > 0) {
	        if (m_bCurrentMenuDisplaysAllItems || m_iRefreshMenuSteps > 0) {
	            if (SM_Game_state[ SM_Game_depth ] != 37) {
	                m_pMenuCursor.drawATCursor(g_graBackBuffer, 0, 0);
	            }

	            // The previously selected item is flagged before the index moves, so it is redrawn
	            // too.
	            m_pMenu[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
	            // Adding the item count keeps the left side non-negative for a backward step:
	            // index 0, navigation -1, 5 items gives (0 - 1 + 5) % 5 = 4. The count must be
	            // above zero, or the modulo throws.
	            m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex + navigation + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;

	            // The cursor sits 10 pixels left of the selected item and 1 pixel lower.
	            m_pMenuCursor.nScreenPosX = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX - 8 - 2;
	            m_pMenuCursor.nScreenPosY = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosY + 1;
	            m_pMenuCursor.bNeedDrawUpdate = true;

	            // Each call consumes one refresh step and redraws every selectable item, even when
	            // no key was pressed.
	            if (m_iRefreshMenuSteps > 0) {
	                m_iRefreshMenuSteps--;

	                for (int i = 0; i < m_nCurrentMenuNbSelectableItems; i++) {
	                    m_pMenu[i].bNeedDrawUpdate = true;
	                }
	            } else {
	                m_pMenu[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
	            }
	        } else if (navigation != 0) {
	            // In horizontal mode only the selected item stays in the draw list, so the old one
	            // is removed before the new one is added.
	            if (!isVertical) {
	                m_pMenu[m_iCurrentMenuItemIndex].removeFromDrawList();
	                m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex + navigation + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
	                m_pMenu[m_iCurrentMenuItemIndex].addToDrawList();
	            } else if (navigation < 0) {
	                m_iMenuDirection = -20;
	                m_pMenu[(m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].addToDrawList();
	                m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
	            } else if (navigation > 0) {
	                m_iMenuDirection = 20;
	                m_pMenu[(m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].addToDrawList();
	                m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
	            }
	        }
	    }
	    return navigation;
	}

	int Game_MenuUpdate(int LASTKEY_LEFT, int LASTKEY_RIGHT) {
		// Backward is tested first, so if both keys register the result is -1.
		boolean isLeft = Keypad_IsKeyPressed_DelayCheck(LASTKEY_LEFT);
		if (isLeft)
			return -1;
		else {
			boolean isRight = Keypad_IsKeyPressed_DelayCheck(LASTKEY_RIGHT);
			if (isRight)
				return 1;
			else
				return 0;
		}
	}

	// Replay shot
	void Cheat_ReplayShotSaveParams() {
	    // Every m_pReplayShot_Balls slot must already hold an object, since setTo copies into it.
	    // The three extra fields are saved alongside the setTo copy.
	    for (int i = 0; i < 16; i++) {
	        m_pReplayShot_Balls[i].setTo(m_pBalls[i]);
	        m_bReplayShot_m_inactive[i] = m_pBalls[i].m_inactive;
	        m_nReplayShot_m_timeAnimBallInPocket[i] = m_pBalls[i].m_timeAnimBallInPocket;
	        m_nReplayShot_m_oldVelocity[i] = m_pBalls[i].m_oldVelocity;
	    }

	    m_nReplayShot_Power = m_fPower_Effective;
	    GameCanvasEx.Vector2D_setTo2(m_pReplayShot_English, m_englishTargetPos);
	    m_bReplayShot_EnglishSpecial = m_englishSpecial;
	    GameCanvasEx.Vector2D_setTo2(m_pReplayShot_CueTargetDirection, m_cueTargetDirection);

	    if (m_bFirstShot) {
	        m_bFirstShot = false;
	    }
	}

	static void Cheat_ReplayShotLoadParams() {
	    for (int i = 0; i < 16; i++) {
	        // This compares the current state with the saved state before overwriting it, to catch
	        // a ball that is off the table now but was on it when saved.
	        if (m_pBalls[i].bDesactivated && !m_pReplayShot_Balls[i].bDesactivated) {
	        	// Ball returns to the table: show its animation again
	            m_pBalls[i].m_animObject.nCurrentAction = 2;
	            m_pBalls[i].m_animObject.addToDrawList();
	        }

	        m_pBalls[i].setTo(m_pReplayShot_Balls[i]);
	        m_pBalls[i].m_inactive = m_bReplayShot_m_inactive[i];
	        m_pBalls[i].m_timeAnimBallInPocket = m_nReplayShot_m_timeAnimBallInPocket[i];
	        m_pBalls[i].m_oldVelocity = m_nReplayShot_m_oldVelocity[i];

	        m_pBalls[i].update();
	    }

	    GameCanvasEx.Vector2D_setTo2(m_englishTargetPos, m_pReplayShot_English);
	    m_fPower_Effective = m_nReplayShot_Power;
	    m_englishSpecial = m_bReplayShot_EnglishSpecial;
	    GameCanvasEx.Vector2D_setTo2(m_cueTargetDirection, m_pReplayShot_CueTargetDirection);
	    // The cue is updated only after the direction is restored, so the restore must come first.
	    m_pCue.update();
	}

	static void Game_GetNextCollision() {
	    // When the list is exhausted, ball ids become -1, types become 0 and pCollision becomes
	    // null, which callers can use to detect the end.
	    if (m_iCollision >= m_nbCollisions) {
	        m_iBall0 = m_iBall1 = -1;
	        m_pCollisionOneType = m_pCollisionZeroType = 0;
	        pCollision = null;
	        return;
	    }

	    m_pCollisionOneType = m_pCollisionList[m_iCollision][1].type;
	    m_pCollisionZeroType = m_pCollisionList[m_iCollision][0].type;

	    m_iBall0 = m_pCollisionList[m_iCollision][0].m_type;
	    m_iBall1 = m_pCollisionList[m_iCollision][1].m_type;
	    // The post-increment advances the cursor only after the current pair has been read.
	    pCollision = m_pCollisionList[m_iCollision++];
	}

	static void Game_GetFirstCollision() {
	    // m_pFirstCollision must already be filled by Game_NotifyCollision, or these reads
	    // dereference null.
	    m_pCollisionOneType = m_pFirstCollision[1].type;
	    m_pCollisionZeroType = m_pFirstCollision[0].type;

	    m_iBall0 = m_pFirstCollision[0].m_type;
	    m_iBall1 = m_pFirstCollision[1].m_type;
	    pCollision = m_pFirstCollision;
	}

	// Players
	static void Game_NextPlayer() {
	    m_nLastPlayer = m_nCurrentPlayer;
	    // The two players alternate between 0 and 1; m_nLastPlayer keeps the one who just played.
	    if (++m_nCurrentPlayer > 1)
	        m_nCurrentPlayer = 0;
	}

	static void Game_PreviousPlayer() {
	    m_nLastPlayer = m_nCurrentPlayer;
	    if (--m_nCurrentPlayer < 0)
	        m_nCurrentPlayer = 1;
	}

    // Collision Handling
    static void Game_NotifyCollision(PhysicalObject pobj0, PhysicalObject pobj1) {
        if (m_bSaveFirstBallCollision && pobj0.type == 1 && pobj0.type == 1) {
            m_pFirstCollision[0] = pobj0;
            m_pFirstCollision[1] = pobj1;
            m_bSaveFirstBallCollision = false;
        }

        Game_CollisionList_Add(pobj0, pobj1);

        // Objects without pCopy are only recorded in the list; they never affect the shot flags or
        // play sounds.
        if (pobj0.pCopy == null) {
            return;
        }

        switch (pobj1.type) {
        case 1:
            int idBall0 = pobj0.m_type;
            int idBall1 = pobj1.m_type;

            // The blank-shot mark spreads through contact. If ball 3 is marked and hits ball 5,
            // bit 5 is set as well. If ball0 is not marked, ball1's mark is passed to ball0
            // instead.
            int bitBall0 = ((m_nBlankShot_BallFlag >> idBall0) & 1);
            if (bitBall0 != 0) {
                m_nBlankShot_BallFlag |= (bitBall0 << idBall1);
            } else {
                int bitBall1 = ((m_nBlankShot_BallFlag >> idBall1) & 1);
                if (bitBall1 != 0) {
                    m_nBlankShot_BallFlag |= (bitBall1 << idBall0);
                }
            }

            // Only contacts between two object balls count toward a combo; any contact involving
            // ball 0 leaves both combo bits unchanged.
            if (idBall0 != 0 && idBall1 != 0) {
            	m_nComboShot_BallFlag |= (1 << idBall1);
                m_nComboShot_BallFlag |= (1 << idBall0);
            }
            break;

        case 2:
			int idBall = pobj0.m_type;
			// m_pBallFlag is indexed as player * 4 + slot, so slot 0 is that player's ball mask.
			// With rule set 2, every pocketed ball counts.
			if (m_nRules == 2
					|| (m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << idBall) != 0) {
				m_nNbOfBallsPocketed++;
				if (idBall != 0 && ((m_nBlankShot_BallFlag & 1 << idBall) != 0)) {
					m_bIsBlankShot = true;
				}
				if (idBall != 0 && ((m_nComboShot_BallFlag & 1 << idBall) != 0)) {
					m_bIsComboShot = true;
				}
			}

            break;

        case 8:
        case 16:
        case 32:
        case 64: {
            int idBallSpeical = pobj0.m_type;
            m_nBlankShot_BallFlag |= (1 << idBallSpeical);
            break;
        }

        default:
        }
        // Sounds are skipped while simulating and when collision sound is off; the flag updates
        // above still happen in both cases.
        if (m_in_simulation) {
            return;
        }

        if(!m_bCollisionSoundOn){
        	return;
        }
        GameCanvasEx game;
        
        switch(pobj1.type){
        default:
        	return;
        case 2:
        	game = GloftMD3D.Instance_Game;
            SoundPlay(7, true, 1);
        	return;
        case 128:
        	game = GloftMD3D.Instance_Game;
            SoundPlay(6, true, 1);
        	return;
        case 256:
        	game = GloftMD3D.Instance_Game;
            SoundPlay(6, true, 1);
        	return;
        }
    }

	static void Game_CollisionList_Add(PhysicalObject pobj0, PhysicalObject pobj1) {
	    // The list holds at most 75 pairs per shot; further collisions are dropped with only a
	    // warning.
	    if (m_nbCollisions >= 75) {
	        System.err.println("WARNING: Cannot add to collision list: full.");
	        return;
	    }

	    // Only an exact repeat of the previous pair is skipped; the same pair reversed, or
	    // repeated later, is still stored.
	    if (m_nbCollisions > 0
	        && pobj0 == m_pCollisionList[m_nbCollisions-1][0]
	        && pobj1 == m_pCollisionList[m_nbCollisions-1][1])
	        return;

	    m_pCollisionList[m_nbCollisions][0] = pobj0;
	    m_pCollisionList[m_nbCollisions][1] = pobj1;
	    m_nbCollisions++;
	}

    // Score
    static void Score_InitPlayerScores() {
        m_nBallInFocusID     = 0;
        m_bIsBlankShot       = false;
        m_bIsComboShot       = false;
        m_nComboShot_BallFlag  =
        m_nBlankShot_BallFlag  = 0;
        m_nNbOfBallsPocketed = 0;
    }

    static void Game_ChangeMood_ActivePassive(int n_action0, int n_action1) {
		AnimatedObject pchar = m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]];
		pchar.nCurrentAction = n_action0;
		pchar.bNeedDrawUpdate = true;
		
		// 1 - m_nCurrentPlayer is the other player, which relies on the current player being 0 or
		// 1.
		AnimatedObject pchar_passive = m_pCharacters[m_iCharacter_Player[1 - m_nCurrentPlayer]];
		pchar_passive.nCurrentAction = n_action1;
		pchar_passive.bNeedDrawUpdate = true;
	}

    static void Game_InitGameDefault() {
        // After a lag, the player and table offsets chosen by Game_InitLag are kept and the flag
        // is consumed.
        if(!m_bIsCommingFromLag) {
        	m_nFocusedPlayer  = 1;
            m_nCurrentPlayer  =
            m_tableOffset_X =
            m_tableOffset_Y = 0;
            Game_UpdateActors();
        } else {
        	m_bIsCommingFromLag = false;
        }

        Dialog_EmptyQueue();
        m_bShowDialogUserBall[0] = m_bShowDialogUserBall[1] = m_bShowInterfaceBall = false;
        m_nFoulPlayer[0] = m_nFoulPlayer[1] = 0;
        m_bIsPushOut = m_bAskForPushOut = m_bAskAcceptPushOut = false;

        // Type 56 is set by Game_InitTutorial, so the tutorial's disabled-shot flags and aim
        // dialog survive this reset.
        if(m_gameCurrentType != 56) {
	        m_bEnglishIsDisabled = m_bJumpshotIsDisabled = m_bMasseIsDisabled =  m_bCueIsAimingBall = false;
            m_nBallToAimToDisplayDialog = m_nStreakShotCounter = 0;
        }

        for(int i=0; i<4; ++i) {
        	s_pSkillBonus[0][i] = s_pSkillBonus[1][i] = 0;
        }

        RandomizeBallsOrientation();

        Game_ChangeMood_ActivePassive(0, 0);
        m_cueDistanceFromBall = 131072;
        Vector2D_setTo3(m_cueTargetDirection, 0, 16384);
        MoveAim(0);
        Game_ShowActors();
        m_gameResult = 0;
        Score_InitPlayerScores();

        m_bFirstShot = true;

        m_pInterfaceBall[0].setPosition(m_tableOffset_X - 0 + 10, m_tableOffset_Y + 9);
        m_pInterfaceBall[1].setPosition(m_tableOffset_X + 10, m_tableOffset_Y + 9);

        m_pPowerBar[0].setPosition(9, 40);
        m_pPowerBar[1].setPosition(233 - 10, 39);
        m_pInterfaceBall[0].nCurrentFrame = m_pInterfaceBall[1].nCurrentFrame = 0;
        m_bIsPositionWhiteBall = false;
        m_bChallenge_IsAlreadyInitialised = false;
        m_fPower_Effective = m_fPower_Interface = 0;

        Game_SetBallWiseDraw(true, true, true, false);
    }

    static void Game_InitTutorial() {
        Dialog_EmptyQueue();
        // English is enabled from tutorial 1 onward and masse from tutorial 2 onward.
        m_bEnglishIsDisabled = m_nCurrentTutorial < 1;
        m_bMasseIsDisabled = m_nCurrentTutorial < 2;
        m_pBallFlag[1] = 8;
        switch (m_nCurrentTutorial){
            case 1:
                // Tutorial 1 uses its own ball mask and then shares tutorial 0's aim-dialog ball.
                m_pBallFlag[1] = 10;
                // falls through
            case 0:
                m_nBallToAimToDisplayDialog = 3;
                break;

            case 2:
            case 3:
                m_nBallToAimToDisplayDialog = 9;
                break;

            case 5:
                m_nTutorialKeysAllowed = 49162;
                m_nBallToAimToDisplayDialog = 2;
                m_pBallFlag[1] = -1;
                break;

            default:
                break;
        }

        m_nTutorialStep = 0;
        m_nTutorialMessageStep = 0;

        m_bIsBreakDone = true;
        m_nRules = 21;
        m_nGameMode = 4;
        m_gameCurrentType = 56;

        // Assign players

        m_pPlayerType[0] = -1;
        m_pPlayerType[1] = 0;
        m_nCurrentPlayer = 0;
        m_nLastPlayer    = 1;

        m_bShowEndForceTutorial = m_bEndForceTutorialHasBeenDisplayed = false;
        m_bIsPositionWhiteBall = false;
        m_fPower_Effective = m_fPower_Interface = 0;
    }

    static void Game_InitQuickGame(boolean bUsePlayerCharacter) {
        Dialog_EmptyQueue();

        m_nGameMode = 0;
        m_nRules    = 0;
        s_nTypeRules= 0;

        m_bIsLagDone = true;

        // Assign players
		m_nCurrentPlayer = 1;
        
		// Select Opponent Character
		int maxChar = 0;
		int maxAreas = 0;
		maxChar = CountBits_Linear(s_nUnlockedCharactersFlag);
		maxAreas = CountBits_Linear(s_nUnlockedLocationsFlag);
        int charId = 0;
        if (maxAreas < maxChar) {
        	s_nCurrentRoom = maxAreas;
        	// We choose randomly the character
        	charId = getRandomNumber(maxChar);
        }
        else if (maxChar < 4) {
        	charId = maxChar;
        	s_nCurrentRoom = maxAreas;
        }
        else {
        	// We choose a random character and a random area
       		charId = getRandomNumber(maxChar - 1);
       		s_nCurrentRoom = getRandomNumber(maxAreas - 1);
        }
 
        // Choose the player character
		m_pPlayerType[1] = 0;
    	Game_Character_Choose(charId);

    	// Choose the opponent character
    	maxChar = CountBits_Linear(s_nUnlockedCharactersFlag);
    	
    	int cptOppo;
    	if (bUsePlayerCharacter) {
    		// Pick a random character different from the one chosen above
    		m_nCurrentPlayer = 0;
    		cptOppo = getRandomNumber(maxChar);
    		// The loop ends only once getRandomNumber returns a value other than the player's
    		// character.
    		while (cptOppo == charId){
    			cptOppo = getRandomNumber(maxChar);
    		}
    		charId = cptOppo;
    		m_pPlayerType[0] = -1;
    		Game_Character_Choose(charId);
    	}
    	else {
    		cptOppo = m_iCharacter_Player[0];
    	}
    	
        m_nCurrentPlayer = 0;
        m_nLastPlayer    = 1;
        
        m_nextState = 4;
        m_bIsPositionWhiteBall = false;
        m_fPower_Effective = m_fPower_Interface = 0;
    }

    static void Game_InitLag() {
        m_bLag_OtherPlayerAlreadyShot = false;

        // When player 1 has a type other than -1, player 1 takes the first lag shot.
        if(m_pPlayerType[1] != -1){
            m_nCurrentPlayer = 1;
            m_nLastPlayer    = 0;
        } else {
            m_nFocusedPlayer = 0;
            m_nCurrentPlayer = 0;
            m_tableOffset_X = 0;
            m_tableOffset_Y = 0;
            Game_UpdateActors();
        }

        // This tells the next game init to keep the current player and offsets.
        m_bIsCommingFromLag = true;
    }

    static void Game_InitTournamentGame() {
        if(!m_bIsCommingFromLag) {
            m_nFocusedPlayer  = 1;
            m_nCurrentPlayer  =
            m_tableOffset_X =
            m_tableOffset_Y = 0;
            Game_UpdateActors();
        } else {
        	m_bIsCommingFromLag = false;
        }

        Dialog_EmptyQueue();
        
        // Bit 0 of m_pProfile[4] selects the challenge branch and the remaining bits hold the
        // opponent index, so a value of 7 gives isBGame true and opponent 3.
        boolean isBGame = (m_pProfile[4] & 0x1) != 0;
        int iOpponentCharacterId = m_pProfile[4] >> 1;

        // The previous opponent's figure is removed before its slot is replaced.
        if (m_pCharacters[m_iCharacter_Player[1]] != null) {
            m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
        }

        m_iCharacter_Player[1] = iOpponentCharacterId;
        // The stored opponent index skips the player's own character: with player character 1, a
        // stored 1 becomes 2, while a stored 0 stays 0.
        if (iOpponentCharacterId >= m_iCharacter_Player[0])
            ++m_iCharacter_Player[1];

        m_nCurrentPlayer = 1;
        m_nLastPlayer    = 0;
        
        Game_Character_Choose(m_iCharacter_Player[1]);

        if(isBGame) {
        	m_nCurrentPlayer = 0;
        	m_nLastPlayer    = 1;
            m_nCurrentChallenge = 6 + m_iCharacter_Player[1];
            m_nRules = 3;
            m_bAskTryChallenge = true;
            m_nextState = 63;
        }
        else {
            m_nGameMode = 2;
            m_nRules = m_pProfile[2];
            m_nFoulPlayer[0] =
            m_nFoulPlayer[1] = 0;
            m_nextState = 60;
        }

        m_bIsPositionWhiteBall = false;
        m_fPower_Effective = m_fPower_Interface = 0;
        // We choose the room in function of the opponent character
        s_nCurrentRoom = m_CharacterLocations[m_iCharacter_Player[1]];
    }
}
