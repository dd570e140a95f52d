import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
	static boolean m_bIsTableOpen;
	// this variable will record the player's ball ID flag
	static int[] m_pBallFlag = new int[8];
	static boolean m_bPlayTitleMusic;
	static boolean m_bIsScratchLostFocus = false;
	static int m_nRules;
	static boolean m_bIsBallInHandRestricted;
	static PhysicalObject m_pCue;
	static PhysicalObject m_pCueBall;
	static AnimatedObject[] m_pAObjPool = new AnimatedObject[50];
	/** The m_p aiming line. */
	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pInterfaceBall;
	static AnimatedObject[] m_pPlayerName;
	static AnimatedObject[] m_pAObjSoftKeyText = new AnimatedObject[2];
	static AnimatedObject[] m_pYesNoText = new AnimatedObject[3];
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];
	// helper to correctly increase/decrease the menu item index
	static int m_iCurrentMenuItemIndex;
	// cursor next to the current item in menu
	static AnimatedObject m_pMenuCursor;
	static int[] m_MapLocationInfos;
	static byte[] m_CharacterLocations;
	/** The s_p tutorial resources. */
	static int[][] s_pTutorialResources;
	/** The m_n current challenge. */
	static int m_nCurrentChallenge;
	/** The m_n current challenge selected. */
	static int m_nCurrentChallengeSelected;
	/** The m_n last challenge selected. */
	static int m_nLastChallengeSelected;
	static int[] m_pChallengeRessourceID;
	static byte[] m_pChallengeCharacters;
	/** The unlocked challenges. */
	static byte[] m_pUnlockedChallengeList;
	/** The type of each player. */
	static int[] m_pPlayerType = new int[2];
	/** The current player index (0 or 1). */
	static int m_nCurrentPlayer;
	/**
	 * Speed uses the same 14-bit fixed point as positions, so 1 << 14 moves the cue ball one unit
	 * per key step.
	 */
	static int m_iCueBallMoveCurrentSpeed = 1 << 14;
	static int[][] s_pCareerGameParams;
	/** The m_p hand. */
	static PhysicalObject m_pHand;
	/** The m_b aiming lines on. */
	static boolean m_bAimingLinesOn = true;
	/** The m_p menu box. */
	static AnimatedObject m_pMenuBox;
	/** The s_p table colors. */
	static int s_pTableColors;
	/** The m_b redraw wise object. */
	static boolean m_bRedrawWiseObject;
	/** The m_b show interface ball. */
	static boolean m_bShowInterfaceBall;
	static boolean[] m_bShowDialogUserBall = new boolean[2];
	int m_nJukeboxState;
	AnimatedObject[] m_pJukeboxText;
	static boolean bSoundOn;
	static boolean bMusicOn;

	/**
	 * Game_ Hide_ Ingame_ animated objects.
	 */
	static void Game_Hide_Ingame_AnimatedObjects() {
		// Any exception is dropped, and the steps after the failing call are skipped.
		try {
			Game_HideActors();
			Game_Interface_Hide();
			if (m_pHand != null && m_pHand.m_animObject.isInDrawList()) {
				m_pHand.m_animObject.removeFromDrawList();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Game_ Show_ Ingame_ animated objects.
	 */
	static void Game_Show_Ingame_AnimatedObjects() {
		Game_ShowActors();
		Game_Interface_Show();
		// When m_bIsScratchLostFocus is set, the hand is drawn instead of the cue and aiming line.
		if (m_bIsScratchLostFocus) {
			m_pHand.m_animObject.addToDrawList();
			m_pAimingLine.removeFromDrawList();
			m_pCue.m_animObject.removeFromDrawList();
		} else {
			// The aiming line is shown only for player type -1.
			if (m_pPlayerType[m_nCurrentPlayer] == -1) {
				m_pAimingLine.nCurrentAction = 0;
				m_pAimingLine.addToDrawList();
			}
			// The cue ball's draw mode follows the aiming line's.
			m_pCueBall.m_animObject.bUseWiseDraw = m_pAimingLine.bUseWiseDraw;
			m_pCue.m_animObject.addToDrawList();
		}
	}

	/**
	 * Game_is cue ball moved.
	 *
	 * @return true, if successful
	 */
	static boolean Game_IsCueBallMoved() {
		boolean canMove = false;
		// Only one key is handled per call. The first pressed key in this order wins, so a
		// diagonal press moves along one axis only.
		if (Keypad_IsKeyPressed_DelayCheck(524352)) {
			canMove = true;
			m_pCueBall.move(m_iCueBallMoveCurrentSpeed, 0);
			// Keep the ball inside the restricted area when required
			if (m_bIsBallInHandRestricted && m_nRules == 1) {
				int[] diff = new int[2];
				// This is the offset from the centre (1212416, -3063808), which is (74, -187)
				// shifted left by 14. It is the same point Game_GetPointInsideD builds, and 458752
				// is a radius of 28 in that scale.
				diff[0] = m_pCueBall.x - 1212416;
				diff[1] = m_pCueBall.y + 3063808;
				int length = Vector2D_lengthOf(diff);
				if (length > 458752) {
					// The scale is radius/length with 14 fraction bits. 123145302310912 is 458752
					// << 28, so the result is (458752 << 14) / length. A length of twice the
					// radius gives 8192, which pulls the ball back onto the circle edge.
					Vector2D_mul(diff, (int) ((123145302310912L / length) >> 14));
					m_pCueBall.x = diff[0] + 1212416;
					m_pCueBall.y = diff[1] - 3063808;
				}
			} else if (m_pCueBall.x > 2043904) {
				m_pCueBall.x = 2043904;
			}
		} else if (Keypad_IsKeyPressed_DelayCheck(262160)) {
			canMove = true;
			m_pCueBall.move(-m_iCueBallMoveCurrentSpeed, 0);
			if (m_bIsBallInHandRestricted && m_nRules == 1) {
				int[] diff = new int[2];
				diff[0] = m_pCueBall.x - 1212416;
				diff[1] = m_pCueBall.y + 3063808;
				int length = Vector2D_lengthOf(diff);
				if (length > 458752) {
					Vector2D_mul(diff, (int) ((123145302310912L / length) >> 14));
					m_pCueBall.x = diff[0] + 1212416;
					m_pCueBall.y = diff[1] - 3063808;
				}
			} else if (m_pCueBall.x < 380928) {
				m_pCueBall.x = 380928;
			}
		} else if (Keypad_IsKeyPressed_DelayCheck(131076)) {
			canMove = true;
			m_pCueBall.move(0, m_iCueBallMoveCurrentSpeed);
			if (m_bIsBallInHandRestricted) {
				// This branch applies whenever ball in hand is restricted, whatever m_nRules is.
				// It caps y at -188 << 14, one unit under the centre's y.
				if (m_pCueBall.y > -3080192) {
					m_pCueBall.y = -3080192;
				}
			} else if (m_pCueBall.y > -331776) {
				m_pCueBall.y = -331776;
			}
		} else if (Keypad_IsKeyPressed_DelayCheck(1048832)) {
			canMove = true;
			m_pCueBall.move(0, -m_iCueBallMoveCurrentSpeed);
			if (m_bIsBallInHandRestricted && m_nRules == 1) {
				if (m_nRules == 1) {
					int[] diff = new int[2];
					diff[0] = m_pCueBall.x - 1212416;
					diff[1] = m_pCueBall.y + 3063808;
					int length = Vector2D_lengthOf(diff);
					if (length > 458752) {
						Vector2D_mul(diff, (int) ((123145302310912L / length) >> 14));
						m_pCueBall.x = diff[0] + 1212416;
						m_pCueBall.y = diff[1] - 3063808;
					}
				}
			} else if (m_pCueBall.y < -3895296) {
				m_pCueBall.y = -3895296;
			}
		}
		return canMove;
	}

	/**
	 * Game_update menu options.
	 * 
	 * @param iIndex
	 *            the i index
	 */
	static void Game_Update_Menu_Options(int iIndex) {
		// Toggle the selected menu option
		switch (m_iCurrentMenuItemIndex) {
		// Switch sound ON/OFF
		case 0:
			// Sound and music flip together, so they stay equal only if they were equal before.
			// Music alone decides between stopping and restarting.
			bSoundOn = !bSoundOn;
			bMusicOn = !bMusicOn;

			System.out.println("kSoundBallHit : 14");
			System.out.println("m_bPlayTitleMusic : " + m_bPlayTitleMusic);
			if (!bMusicOn) {
				System.out.println("! bMusicOn");
				SoundStop();
			} else {
				System.out.println("bMusicOn");
				SoundInit();
				SoundPlay(14, true, 1);
			}
			// Update menu text string
			ObjectPool_ChangeReferencedString(m_pMenu[3], RM_GetString(bSoundOn ? 6815746 : 6815747));
			break;
		// Switch aiming line ON/OFF
		case 1:
			m_bAimingLinesOn = !m_bAimingLinesOn;
			if (m_pAimingLine != null) {
				m_pAimingLine.setLooping(m_bAimingLinesOn);
			}
			// Update menu text string
			ObjectPool_ChangeReferencedString(m_pMenu[4], RM_GetString(m_bAimingLinesOn ? 6815746 : 6815747));
			break;
		default:
			break;
		}
	}

	/**
	 * Game_choose_ball.
	 * 
	 * @param iPlayer
	 *            the player getting the first ball group
	 * @param iOpponent
	 *            the player getting the second ball group
	 */
	static void Game_Choose_Ball(int iPlayer, int iOpponent) {
		// The table is no longer open once the ball groups are chosen
		m_bIsTableOpen = false;
		m_bShowInterfaceBall = true;
		// enable both player icon so they are repositioned
		m_bShowDialogUserBall[0] = true;
		m_bShowDialogUserBall[1] = true;
		// set player playing ball types
		m_pBallFlag[(iPlayer << 2)] = 0xfe;
		m_pBallFlag[(iOpponent << 2)] = 0xfe00;
		m_pBallFlag[(iPlayer << 2) + 1] = 0xfe;
		m_pBallFlag[(iOpponent << 2) + 1] = 0xfe00;
		m_pInterfaceBall[iPlayer].nCurrentFrame = 3;
		m_pInterfaceBall[iOpponent].nCurrentFrame = 11;
		// Under rules 1 the icon frames 3 and 11 set above are replaced by 1 and 3.
		if (m_nRules == 1) {
			m_pInterfaceBall[iPlayer].nCurrentFrame = 1;
			m_pInterfaceBall[iOpponent].nCurrentFrame = 3;
		}
		m_pInterfaceBall[0].bLoop = false;
		m_pInterfaceBall[1].bLoop = false;
		m_pInterfaceBall[0].addToDrawList();
		m_pInterfaceBall[1].addToDrawList();
	}

	/**
	 * Game_initialize_ objects.
	 */
	void Game_Initialize_Objects() {
		// Every pool slot is created with data type -1 before anything is allocated from it.
		for (int i = 0; i < 50; i++) {
			m_pAObjPool[i] = new AnimatedObject();
			m_pAObjPool[i].nAObjectDataType = -1;
		}
		if (m_pPlayerName == null) {
			m_pPlayerName = new AnimatedObject[2];
		}
		// Allocate memory for players assets
		if (m_pPlayerName == null) {
			m_pPlayerName = new AnimatedObject[2];
		}
		// Player names
		for (int i = 0; i < 2; i++) {
			m_pPlayerName[i] = ObjectPool_AllocateAnimatedObject("");
			m_pPlayerName[i].InitAnimatedObject(39, 0, 0, -99, -99, -99, 1, 1, true);
		}
		for (int i = 0; i < 2; i++) {
			m_pAObjSoftKeyText[i] = ObjectPool_AllocateAnimatedObject("");
			m_pAObjSoftKeyText[i].InitAnimatedObject(39, 0, 240 + 45, -99, -99, 0, 8, 2, false);
			m_pYesNoText[i] = ObjectPool_AllocateAnimatedObject("");
			m_pYesNoText[i].InitAnimatedObject(39, m_pYesNoText[i].nScreenPosX, 240 + 45, -99, -99, 0, 8, 2, m_pYesNoText[i].bUseWiseDraw);
			m_pYesNoText[i] = ObjectPool_AllocateAnimatedObject("");
		}
		m_pYesNoText[2] = ObjectPool_AllocateAnimatedObject("");
		m_pYesNoText[2].InitAnimatedObject(39, 240 / 2, 240 + 45, -99, -99, 0, 8, 2, m_pYesNoText[0].bUseWiseDraw);
	}

	/**
	 * Picks a random point inside the D area of the table.
	 * 
	 * @param pPos
	 *            the position
	 */
	static void Game_GetPointInsideD(int[] pPos) {
		// x and y share a budget of 28 units, matching the restricted circle's radius. y's range
		// shrinks as offset grows, and y is never positive, so the point lies on one side of the
		// centre.
		int offset = getRandomNumber(28);
		int y = (-getRandomNumber(28 - offset));
		// Randomly mirror the point to either side
		int x = (getRandomNumber(2) < 1 ? -offset : offset);
		// Shifting by 14 turns whole units into the fixed-point positions the cue ball uses.
		Vector2D_setTo3(pPos, ((x + 74) << 14), ((y - 187) << 14));
	}

	/**
	 * Initializes the array_int.
	 * 
	 * @param pData
	 *            the array, loaded only when null
	 * @param iResourceID
	 *            the resource id
	 * @return the loaded array
	 */
	static int[] Initialize_ArrayInt(int[] pData, int iResourceID) {
		// The resource is loaded only when pData is null. A non-null array is returned as is, so a
		// reload needs null passed in.
		int[] ArrayInt = pData;
		if (ArrayInt == null) {
			RM_Load(iResourceID);
			RM_Synchronize(-1);
			byte[] Table_Int = RM_GetResource_Array_Byte(iResourceID);
			// Length >> 2 drops any trailing bytes beyond a multiple of 4. Each int is read
			// big-endian.
			ArrayInt = new int[Table_Int.length >> 2];
			int offset = 0;
			for (int i = 0; i < ArrayInt.length; i++) {
				ArrayInt[i] = readIntBigEndian(Table_Int, offset);
				offset += 4;
			}
			RM_Free(iResourceID);
			RM_Synchronize(-1);
		}
		return ArrayInt;
	}

	/**
	 * Initialize arrays.
	 */
	static void InitializeArrays() {
		// A new array is made on each call, so the tutorial tables always reload. The fields below
		// load only once, while null.
		s_pTutorialResources = new int[6][];
		s_pTutorialResources[0] = Initialize_ArrayInt(s_pTutorialResources[0], 147);
		s_pTutorialResources[1] = Initialize_ArrayInt(s_pTutorialResources[1], 148);
		s_pTutorialResources[2] = Initialize_ArrayInt(s_pTutorialResources[2], 149);
		s_pTutorialResources[3] = Initialize_ArrayInt(s_pTutorialResources[3], 150);
		s_pTutorialResources[5] = Initialize_ArrayInt(s_pTutorialResources[5], 151);
		s_pTutorialResources[4] = Initialize_ArrayInt(s_pTutorialResources[4], 146);
		s_pTableColors = 49216;
		m_pChallengeRessourceID = Initialize_ArrayInt(m_pChallengeRessourceID, 130);
		m_pChallengeCharacters = new byte[10];
		m_pChallengeCharacters[0] = 0;
		m_pChallengeCharacters[1] = 1;
		m_pChallengeCharacters[2] = 3;
		m_pChallengeCharacters[3] = 2;
		m_pChallengeCharacters[4] = 0;
		m_pChallengeCharacters[5] = 1;
		m_pChallengeCharacters[6] = 3;
		m_pChallengeCharacters[7] = 2;
		m_pChallengeCharacters[8] = 0;
		m_pChallengeCharacters[9] = 1;

		if (m_pUnlockedChallengeList == null) {
			// This is sized from the challenge ID table, so it must be built after
			// m_pChallengeRessourceID is loaded.
			m_pUnlockedChallengeList = new byte[m_pChallengeRessourceID.length];
		}
		if (m_MapLocationInfos == null) {

			m_MapLocationInfos = Initialize_ArrayInt(m_MapLocationInfos, 142);
		}
		if (m_CharacterLocations == null) {
			m_CharacterLocations = new byte[4];
			m_CharacterLocations[0] = 0;
			m_CharacterLocations[1] = 1;
			m_CharacterLocations[2] = 2;
			m_CharacterLocations[3] = 3;
		}
		if (s_pCareerGameParams == null) {
			RM_Load(129);
			RM_Synchronize(-1);
			byte[] Table_Int = RM_GetResource_Array_Byte(129);
			// The table is a fixed 3×4, reading 48 bytes from resource 129.
			s_pCareerGameParams = new int[3][4];
			int offset = 0;
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 4; column++) {
					s_pCareerGameParams[row][column] = readIntBigEndian(Table_Int, offset);
					offset += 4;
				}
			}
			RM_Free(129);
			RM_Synchronize(-1);
		}
	}

	/**
	 * Jukebox_Init Prepare menu positions and add the objects on screen.
	 */
	void Game_Jukebox_Init() {
		if (bSoundOn && m_nJukeboxState == 0) {
			// This routine only works if we are currently playing a music, so check that first.
			if (SoundMusicPlaying() != 0) {
				// The box starts at y 297. The text sits 3 px right of it and 2 px and 16 px below
				// it.
				m_pMenuBox.InitAnimatedObject(-99, 0, 297, 140, 35, -99, -99, -99, false);
				m_pMenuBox.addToDrawList();
				m_pJukeboxText[0] = ObjectPool_AllocateAnimatedObject(RM_GetString(6815749));
				m_pJukeboxText[0].InitAnimatedObject(39, m_pMenuBox.nScreenPosX + 3, m_pMenuBox.nScreenPosY + 2, 0, -99, 0, 8, 2, false);
				m_pJukeboxText[0].addToDrawList();
				m_pJukeboxText[1] = ObjectPool_AllocateAnimatedObject(RM_GetString(6815750));
				m_pJukeboxText[1].InitAnimatedObject(39, m_pMenuBox.nScreenPosX + 3, m_pMenuBox.nScreenPosY + 16, 0, -99, 0, 8, 2, false);
				m_pJukeboxText[1].addToDrawList();
				// State 1 starts the slide-in. Only state 0 lets Init run again.
				m_nJukeboxState++;
			}
		}
	}

	/**
	 * Jukebox_Update Slide in text and box, then wait a few seconds, then slide them out and destroy them.
	 */
	void Game_Jukebox_Update() {
		if (!bSoundOn) {
			return;
		}
		switch (m_nJukeboxState) {
		// Move-in the text box
		case 1:
			// All three move 2 px per update, so the text keeps its offset. Going from 297 to 263
			// takes 17 updates.
			m_pJukeboxText[0].nScreenPosY -= 2;
			m_pJukeboxText[1].nScreenPosY -= 2;
			m_pMenuBox.nScreenPosY -= 2;
			// Wait until movement is finished
			if (m_pMenuBox.nScreenPosY <= 263) {
				// Start wait timer
				Game_Timer_Start(4000L);
				m_nJukeboxState++;
			}
			break;
		case 2:
			// Wait until the timer is over
			if (Game_Timer_IsTimeElapsed()) {
				m_nJukeboxState++;
			}
			break;
		// Move-out the text box
		case 3:
			m_pJukeboxText[0].nScreenPosY += 2;
			m_pJukeboxText[1].nScreenPosY += 2;
			m_pMenuBox.nScreenPosY += 2;
			// Moving from 263 by 2 px per update, the box passes 298 after 18 updates, at 299.
			if (m_pMenuBox.nScreenPosY > 298) {
				Game_Jukebox_Destroy();
			}
			break;
		default:
			// Nothing todo
			break;
		}
	}

	/**
	 * Jukebox_Destroy Remove all elements from screen and free memory.
	 */
	void Game_Jukebox_Destroy() {
		// Part already destroyed ?
		if (m_nJukeboxState == 0) {
			// A second destroy does nothing, because the state is already 0.
			return;
		}
		m_nJukeboxState = 0;
		m_pJukeboxText[0].removeFromDrawList();
		m_pJukeboxText[1].removeFromDrawList();
		m_pMenuBox.removeFromDrawList();
		ObjectPool_Deallocate(m_pJukeboxText[0]);
		ObjectPool_Deallocate(m_pJukeboxText[1]);
		Game_Timer_Stop();
	}

	/**
	 * Game_Menu_challenge_ update.
	 */
	void Game_Menu_Challenge_Update() {
		// save the last challenge to compare it with the current one
		m_nLastChallengeSelected = m_nCurrentChallengeSelected;
		// Check for bottom direction button
		if (Keypad_IsKeyPressed_DelayCheck(1573184)) {
			m_iCurrentMenuItemIndex++;
			m_nCurrentChallengeSelected = m_iCurrentMenuItemIndex;
			m_nCurrentChallenge = m_iCurrentMenuItemIndex;
			// This keeps the cursor index within 0..7.
			if (m_iCurrentMenuItemIndex >= 8) {
				m_iCurrentMenuItemIndex = 8 - 1;
			}
			// Update the menu cursor position
			m_pMenuCursor.nScreenPosX = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX - 8 - 2;
			m_pMenuCursor.nScreenPosY = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosY + 1;
			// Update menu animation
			m_bRedrawWiseObject = true;
		} else if (Keypad_IsKeyPressed_DelayCheck(393236)) {
			m_iCurrentMenuItemIndex--;
			m_nCurrentChallengeSelected = m_iCurrentMenuItemIndex;
			m_nCurrentChallenge = m_iCurrentMenuItemIndex;
			if (m_iCurrentMenuItemIndex < 0) {
				m_iCurrentMenuItemIndex = 0;
			}
			// Update the menu cursor position
			m_pMenuCursor.nScreenPosX = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX - 8 - 2;
			m_pMenuCursor.nScreenPosY = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosY + 1;
			// Update menu animation
			m_bRedrawWiseObject = true;
		}
	}

}
