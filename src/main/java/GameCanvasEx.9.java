import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvasEx extends Canvas implements Runnable {
	static byte s_pActorMappingData[];
	static Graphics g_graBackBuffer;
	static PhysicalObject m_pCue;
	static PhysicalObject m_pHand;
	static AnimatedObject m_pCue3d;
	static AnimatedObject m_pPowerBar[];
	static AnimatedObject m_pInterfaceBall[];
	static AnimatedObject m_pCharacters[] = new AnimatedObject[4];
	static AnimatedObject m_pAnimVS;
	static AnimatedObject m_pAnimChallenge;
	static AnimatedObject m_pEndGameAnims;
	static boolean m_bPrologueShown;
	static AnimatedObject m_pAnimChangeTurn;
	static AnimatedObject m_pAnimThinking;
	static AnimatedObject m_pCoinToss;
	static int m_AnimationCueBallPosX = -128;
	static int m_AnimationBallPosX = 40;
	static AnimatedObject m_pIDCard;
	static AnimatedObject m_pMenuCursor;
	static AnimatedObject m_pAimingLine;
	static AnimatedObject m_pPause;
	static AnimatedObject m_pMoveUpArrow;
	static AnimatedObject m_pMoveDownArrow;
	static AnimatedObject m_pView3D;
	static AnimatedObject m_pDialogBox;
	static AnimatedObject m_pPaiement;
	static AnimatedObject m_pMenuBox;
	static String s_pView3D_Text[];
	static int m_tableOffset_X = 0 - GameCanvasEx.m_nCurrentPlayer * 0;
	static int m_tableOffset_Y;
	static AnimatedObject m_pSEA_AnimObjects[] = new AnimatedObject[6];
	static int m_transition_destination_state;
	static int m_transition_source_state;
	static int m_transition_type;
	static int m_transition_state;
	static boolean m_transition_popAllAndSwitchState;
	static int m_pProfile[] = new int[8];
	static StringBuffer m_pProfileStr[] = new StringBuffer[1];
	static int m_nRules;
	static int s_nTypeRules;

	static void LoadGUI_Element(int nElementId) {
		int dwInfo = -1;
		int dbType = 0;
		switch (nElementId) {
			case 41:
				// The object is created only once and is reinitialized on every later call. Cases
				// that call new without this check replace the old object each time instead.
				if(m_pMenuCursor==null)
					m_pMenuCursor = new AnimatedObject();
				m_pMenuCursor.InitAnimatedObject(41, 0, 0, -99, -99, -99, 5, 2, true);
				break;
			case 16:
				m_pIDCard = new AnimatedObject();
				m_pIDCard.nAObjectDataType = 16;
				m_pIDCard.changePriority(-1, 1);
				m_pIDCard.bUseWiseDraw = true;

				break;
			case 35:
				GfxFontInit();
				GfxFontSetSpacing(-1, 4, 12, 13);

				break;
			case 24:
				if(m_pCue== null)
					m_pCue = new PhysicalObject(512, new AnimatedObject());
				m_pCue.m_type = 24;
				m_pCue.m_animObject.InitAnimatedObject(24, 0, 0, -99, 0, 0, 3, 1, false);
				break;
			case 43:

				if(m_pView3D==null)
					m_pView3D = new AnimatedObject();
				m_pView3D.InitAnimatedObject(43, 20, 24, 0, -99, -99, -99, 2, true);
				s_pView3D_Text = new String[4];
				s_pView3D_Text[0] = Font_StringToMultiString(RM_GetString(6815799), 64);
				s_pView3D_Text[1] = Font_StringToMultiString(RM_GetString(6815800), 64);
				s_pView3D_Text[2] = Font_StringToMultiString(RM_GetString(6815801), 64);
				s_pView3D_Text[3] = RM_GetString(6815802);
				break;

			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:

				// Game_Characters_Create returns at once for indexes of 4 or more, so elements 50
				// to 54 load nothing; m_pCharacters has only four slots.
				Game_Characters_Create(nElementId - 46);
				break;
			case 55:
				if(m_pDialogBox==null)
					m_pDialogBox = new AnimatedObject();
				m_pDialogBox.bLoop = false;
				m_pDialogBox.InitAnimatedObject(55, 10, 172, 0, -99, -99, 6, 2, false);

				break;
			case 63: {
				int iOffterPos = 567;
				int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
				int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
				byte dbType2 = s_pActorMappingData[iOffterPos + 8];
				if(m_pCoinToss==null)
					m_pCoinToss = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);
				m_pCoinToss.nCurrentFrame = 0;
				m_pCoinToss.setCurrentAction(0);
				m_pCoinToss.setPosition(105, 174);
				m_pCoinToss.changePriority(-1, 2);
				m_pCoinToss.bLoop = false;
			}
				break;
			case 64: {
				int iOffterPos = 576;
				int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
				int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
				byte dbType2 = s_pActorMappingData[iOffterPos + 8];
				if(m_pPaiement==null)
					m_pPaiement = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);
				m_pPaiement.nCurrentFrame = 0;
				m_pPaiement.setCurrentAction(0);
				m_pPaiement.setPosition(120, 124);
				m_pPaiement.changePriority(-1, 2);
				m_pPaiement.bLoop = false;
			}
				break;
			case 60:
				if(m_pMenuBox==null)
					m_pMenuBox = new AnimatedObject();
				m_pMenuBox.InitAnimatedObject(60, 0, 0, 0, 0, 0, 4, 2, true);
				break;
			case 61:
				m_pInterfaceBall = new AnimatedObject[2];
				for (int i = 0; i < 2; i++) {
					m_pInterfaceBall[i] = new AnimatedObject();
					m_pInterfaceBall[i].InitAnimatedObject(61, 0, 0, 0, -99, -99, 1, 1, true);
				}
				m_pInterfaceBall[0].setPosition(m_tableOffset_X - 0+ 10, m_tableOffset_Y + 9);
				m_pInterfaceBall[1].setPosition(m_tableOffset_X + 10, m_tableOffset_Y + 9);

				break;
			case 66: {
				int iOffterPos = 594;
				int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
				int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
				byte dbType2 = s_pActorMappingData[iOffterPos + 8];
				if(m_pHand==null)
					m_pHand = new PhysicalObject(512, new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2));
				m_pHand.m_type = 66;
				m_pHand.m_animObject.changePriority(-1, 1);
				m_pHand.m_animObject.nAObjectDataType = 66;
				m_pHand.m_animObject.setPosition(73, 190);
			}
			break;

			case 58: {
				int iOffterPos = 522;
				int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
				int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
				byte dbType2 = s_pActorMappingData[iOffterPos + 8];
				// Both arrows are built from the same mapping entry (element 58) and differ only
				// by action: 0 for up, 1 for down.
				if(m_pMoveUpArrow==null)
					m_pMoveUpArrow = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);
				m_pMoveUpArrow.setCurrentAction(0);
				m_pMoveUpArrow.changePriority(6, 2);

				if(m_pMoveDownArrow==null)
					m_pMoveDownArrow = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);
				m_pMoveDownArrow.setCurrentAction(1);
				m_pMoveDownArrow.changePriority(-1, 2);
			}
			break;
			case 73:
				if(m_pAnimVS==null)
					m_pAnimVS = new AnimatedObject(113, 124);
				m_pAnimVS.setPosition(120, 179);
				m_pAnimVS.changePriority(-1, 1);
				m_pAnimVS.bLoop = false;
			break;
			case 59: {
				int iOffterPos = 531;
				int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
				int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
				byte dbType2 = s_pActorMappingData[iOffterPos + 8];
				if(m_pCue3d==null)
					m_pCue3d = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);
				m_pCue3d.InitAnimatedObject(59, 100, 67, 0, -99, -99, -99, 2, m_pCue3d.bUseWiseDraw);
			}
			break;
			case 76:
				if(m_pAnimChallenge==null)
					m_pAnimChallenge = new AnimatedObject(107, 117);
				m_pAnimChallenge.setPosition(120, 149);
				m_pAnimChallenge.changePriority(-1, 1);
				m_pAnimChallenge.bLoop = false;
			break;
			case 77:
				m_pAnimThinking = new AnimatedObject();
				m_pAnimThinking.nAObjectDataType = 77;
				m_pAnimThinking.changePriority(2, 1);
				m_pAnimThinking.bUseWiseDraw = false;
				break;


			case 67:
			case 68:
			case 69:
			case 70:
			case 72: {

				// Entries are 9 bytes apart, so element N starts at 9 * N; for element 67 that is
				// byte 603, with the size at 607 and the type byte at 611. The fixed offsets in
				// the other cases follow the same rule (567 = 9 * 63, 522 = 9 * 58).
				int iOffterPos = 9 * nElementId;
				int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
				int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
				byte dbType2 = s_pActorMappingData[iOffterPos + 8];
				// Elements 67 to 70 fill slots 0 to 3 and element 72 fills slot 5, so slot 4 of
				// the six-entry array is never filled here.
				int iIndex = nElementId - 67;
				if(m_pSEA_AnimObjects[iIndex]==null)
					m_pSEA_AnimObjects[iIndex] = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);
				m_pSEA_AnimObjects[iIndex].InitAnimatedObject(nElementId, 120, 149, 0, 0, -99, -99, 2, false);


			}
			break;
			case 83:
				m_pAimingLine = new AnimatedObject();
				m_pAimingLine.InitAnimatedObject(83, 0, 0, -99, -99, -99, 0, 0, false);
				m_pAimingLine.setLooping(true);

				break;
			case 85:

				SoundInit();
				SoundLoad(true);
				Sound_CreateAllSounds();
				break;
			case 86:
				// Pack 128 is held only while AI_Behavior_Load runs and is freed straight after,
				// with a synchronize after both the load and the free.
				RM_Load(128);
				RM_Synchronize(-1);

				AI_Behavior_Load();


				RM_Free(128);
				RM_Synchronize(-1);
				break;
			case 87:
				Init_Trigo();
				break;
			case 88:
				InitializeArrays();
				break;
			case 27:
				m_pPowerBar = new AnimatedObject[2];
				for (int i = 0; i < 2; i++) {
					m_pPowerBar[i] = new AnimatedObject();
					m_pPowerBar[i].InitAnimatedObject(27, 0, 0, 0, 0, 0, 1, 1, false);
					RM_Load(47);
					RM_Synchronize(-1);
				}

				break;
			case 91:
				if(m_pEndGameAnims==null)
					m_pEndGameAnims = new AnimatedObject(109, 120);
				m_pEndGameAnims.setPosition(120, 149);
				m_pEndGameAnims.changePriority(-1, 1);
				m_pEndGameAnims.bLoop = false;
				break;
			case 92:
				m_pPause = new AnimatedObject();
				m_pPause.InitAnimatedObject(92, 0, 0, -99, -99, -99, 7, 2, false);
			break;
			case 99:
				if(m_pAnimChangeTurn==null)
					m_pAnimChangeTurn = new AnimatedObject(108, 118);
				m_pAnimChangeTurn.setPosition(120, 149);
				m_pAnimChangeTurn.changePriority(-1, 1);
				m_pAnimChangeTurn.bLoop = false;
				break;
			default:
				break;
		}
	}



	static void Game_Characters_Create(int nChr) {
		// Keeps the index inside the four-entry m_pCharacters array and the actor mapping entries
		// for elements 46 to 49.
		if (nChr >= 4)
			return;
		int dwInfo = -1;
		int dbType = 0;
		// each actor mapping entry takes 9 bytes: offset, size and type
		int iOffterPos = (9 * (46 + nChr));
		int dwPngSize = readIntBigEndian(s_pActorMappingData, iOffterPos + 4);
		int dwPngOffset = readIntBigEndian(s_pActorMappingData, iOffterPos);
		byte dbType2 = s_pActorMappingData[iOffterPos + 8];

		if(m_pCharacters[nChr]==null)
			m_pCharacters[nChr] = new AnimatedObject(dwPngOffset, dwPngSize, dwInfo, dbType, false, dbType2);

		m_pCharacters[nChr].InitAnimatedObject(46, 0, 0, -99, -99, -99, 1, 1, true);
		Game_CharacterInfos_Load(nChr);
	}




	/**
	 * The transition fields are set before switching to state 80, so that state sees the new
	 * source, destination and type, and a transition step that starts again from 0.
	 */
	void TransitionToState(int dbSrcState, int dbDstState, int nType, boolean bPopAll) {
		m_transition_source_state = dbSrcState;
		m_transition_destination_state = dbDstState;
		m_transition_type = nType;
		m_transition_state = 0;
		m_transition_popAllAndSwitchState = bPopAll;

		// With bPopAll the state stack is emptied before the switch; otherwise state 80 is entered
		// on top of the current stack.
		if (m_transition_popAllAndSwitchState)
			FN_PopAllAndSwitchState_Game(80);
		else
			FN_SwitchState_Game(80);
	}

	void Game_DrawEmptyLoadingScreen() {
		System.out.println("Game_DrawEmptyLoadingScreen");
		g_graBackBuffer.setColor(0);
		// Clears the full 240 by 298 back buffer to black; the text is centred on x = 120, half
		// the width.
		g_graBackBuffer.fillRect(0, 0, 240, 298);

		g_graBackBuffer.setColor(0xffffff);
		g_graBackBuffer.setFont(Font.getFont(0, 0, 0));
		g_graBackBuffer.drawString(RM_GetString(6619136), 120, 169,Graphics.HCENTER | Graphics.TOP);

		// The soft key labels are removed so nothing from the previous screen shows on the loading
		// screen.
		Remove_SoftKeyText(1);
		Remove_SoftKeyText(0);
	}

	void Game_DrawEmptyLoadingScreen2() {
		System.out.println("Game_DrawEmptyLoadingScreen2");
		g_graBackBuffer.setColor(0);
		g_graBackBuffer.fillRect(0, 0, 240, 298);

		g_graBackBuffer.setColor(0xffffff);
		g_graBackBuffer.setFont(Font.getFont(0, 0, 0));
		g_graBackBuffer.drawString(RM_GetString(6619136), 120, 254,Graphics.HCENTER | Graphics.TOP);

		Remove_SoftKeyText(1);
		Remove_SoftKeyText(0);
	}

	void Game_DrawEmptyLoadingScreen3() {
		Game_DrawSplashBackGround(63, 0, 0);
		g_graBackBuffer.setColor(0xffffff);
		g_graBackBuffer.setFont(Font.getFont(0, 0, 0));
		g_graBackBuffer.drawString(RM_GetString(6619136), 120, 169,Graphics.HCENTER | Graphics.TOP);
		Remove_SoftKeyText(1);
		Remove_SoftKeyText(0);
	}

	void Game_DrawEmptyLoadingScreen4() {
		Game_DrawBackGroundMenu(g_graBackBuffer);
		g_graBackBuffer.setColor(0xffffff);
		g_graBackBuffer.setFont(Font.getFont(0, 0, 0));
		g_graBackBuffer.drawString(RM_GetString(6619136), 120, 169,Graphics.HCENTER | Graphics.TOP);
		Remove_SoftKeyText(1);
		Remove_SoftKeyText(0);
	}

	void Game_DrawEmptyLoadingScreen5() {
		Game_DrawBackGroundMenu2(g_graBackBuffer);
		g_graBackBuffer.setColor(0xffffff);
		g_graBackBuffer.setFont(Font.getFont(0, 0, 0));
		g_graBackBuffer.drawString(RM_GetString(6619136), 120, 169,Graphics.HCENTER | Graphics.TOP);
		Remove_SoftKeyText(1);
		Remove_SoftKeyText(0);
	}

	static void FreeCharacters() {
	}

	void Game_DrawPrelude(Graphics graphics)
	{
		// The clip limits both balls to the 40 by 40 square at the ball's x position, so the cue
		// ball, drawn 40 pixels left of its own x, shows only where it overlaps that square.
		graphics.setClip(m_AnimationBallPosX, 129, 40, 40);
		AnimatedObject.drawNativeInterfaceBall(graphics, 3, m_AnimationBallPosX, 129, 40);
		AnimatedObject.drawNativeInterfaceBall(graphics, 0, m_AnimationCueBallPosX - 40, 129, 40);
	}

	/**
	 * Writes the int as four little-endian bytes; 1500 (0x5DC) becomes DC 05 00 00.
	 * Game_Profile_Load and Game_IngameAds_Load rebuild values in this same order.
	 */
	private static void WriteInt(ByteArrayOutputStream os, int v) {
		os.write((int) (v & 0xff));
		os.write((int) ((v >> 8) & 0xff));
		os.write((int) ((v >> 16) & 0xff));
		os.write((int) ((v >> 24) & 0xff));
	}

	/**
	 * Save slot 1 layout: eight 4-byte ints (32 bytes), then for each profile string one length
	 * byte followed by one byte per character. Game_Profile_Load reads the fields back in exactly
	 * this order, so both must change together.
	 */
	private void Game_Profile_Save() {
		ByteArrayOutputStream buf_save = new ByteArrayOutputStream();

		for (int i = 0; i < 8; i++)
			WriteInt(buf_save, m_pProfile[i]);

		// The loop bound has to match the size of m_pProfileStr, which holds one entry.
		for (int i = 0; i < 1; i++) {
			byte count = (byte) (m_pProfileStr[i].length());
			char buffer[] = new char[count];
			m_pProfileStr[i].getChars(0, count, buffer, 0);
			buf_save.write(count);

			// Only the low 8 bits of each char are written, matching the byte-to-char read in
			// Game_Profile_Load.
			for (int j = 0; j < count; j++)
				buf_save.write(buffer[j]);
			buffer = null; // garbage collector
		}
		byte[] saveBuffer = buf_save.toByteArray();
		SaveSave(1, saveBuffer, saveBuffer.length);
	}

	private void Game_IngameAds_Save() {
		ByteArrayOutputStream buf_save = new ByteArrayOutputStream();

		// The flag is stored as a full 4-byte int, 1 for true and 0 for false; the loader treats
		// only the value 1 as true.
		WriteInt(buf_save,ig_ads_first_time?1:0);

		byte[] saveBuffer = buf_save.toByteArray();
		SaveSave(8, saveBuffer, saveBuffer.length);
		buf_save=null;
		saveBuffer=null;
		System.gc();
	}

	static void Game_Profile_DeleteString(int index) {
		m_pProfileStr[index].delete(0, m_pProfileStr[index].length());
	}

	/**
	 * Profile slot 0 holds the progress state: 0 means empty, 3 game over and 4 completed.
	 */
	static boolean Game_Profile_IsEmpty() {
		return m_pProfile[0] == 0;
	}

	static boolean Game_Profile_IsGameOver() {
		return m_pProfile[0] == 3;
	}

	static boolean Game_Profile_IsCompleted() {
		return m_pProfile[0] == 4;
	}

	/**
	 * Returns false only when save slot 1 does not exist; otherwise the profile ints and strings
	 * are overwritten from the record.
	 */
	boolean Game_Profile_Load() {
		if (!SaveExists(1))
			return false;
		byte[] raw = SaveLoad(1);
		int index = 0;
		for (int i = 0; i < 8; i++) {
			m_pProfile[i] = (raw[index] & 0xff) + ((raw[index + 1] & 0xff) << 8) + ((raw[index + 2] & 0xff) << 16) + ((raw[index + 3] & 0xff) << 24);
			index += 4;
		}
		for (int i = 0; i < 1; i++) {
			int count = raw[index++];
			// The buffer is emptied in place rather than replaced, so the same StringBuffer
			// instance holds the loaded text.
			Game_Profile_DeleteString(i);
			for (int j = 0; j < count; j++)
				m_pProfileStr[i].append((char) raw[index++]);
		}
		return true;
	}

	static boolean ig_ads_first_time = true;
	static boolean include_ig_ads;
	static String[] ig_ads_urls;



	boolean Game_IngameAds_Load() {
		ig_ads_urls=new String[13];
		System.out.println("coming int o the function");
		ig_ads_urls[0]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-BBRK");
		ig_ads_urls[1]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-RF06");
		ig_ads_urls[2]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-PSOL");
		ig_ads_urls[3]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-WH-");
		ig_ads_urls[4]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-WH-");
		ig_ads_urls[5]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-WH-");
		ig_ads_urls[6]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-WH");
		ig_ads_urls[7]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-BS-");
		ig_ads_urls[8]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-BS-");
		ig_ads_urls[9]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-BS-");
		ig_ads_urls[10]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-BS");
		ig_ads_urls[11]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-3DGAMES");
		ig_ads_urls[12]=((MIDlet)GloftMD3D.Instance_Midlet).getAppProperty ("URL-OPERATOR");

		include_ig_ads = false;
		for (int i = 0; i < 13; ++i)
		{
			if (ig_ads_urls[i] != null)
				ig_ads_urls[i] = ig_ads_urls[i].trim();
			if ((ig_ads_urls[i] != null)&&
					(!ig_ads_urls[i].equalsIgnoreCase("DEL")) &&
					(!ig_ads_urls[i].equalsIgnoreCase("NO")))
			{
				include_ig_ads = true;
			}
		}
		// The final value comes from IGP.IsAvailable(), replacing the result of the URL scan
		// above.
		include_ig_ads=IGP.IsAvailable();
		// With no ads the first-time flag is cleared and the call succeeds without touching save
		// slot 8.
		if (!include_ig_ads)
		{
			ig_ads_first_time = false;
			return true;
		}
		//now check it's first time playing or not
		if (!SaveExists(8))
		{
			ig_ads_first_time = true;
			return false;
		}
		byte[] raw = SaveLoad(8);
		int index = 0;
		int buf;
		buf = (raw[index] & 0xff) + ((raw[index + 1] & 0xff) << 8) + ((raw[index + 2] & 0xff) << 16) + ((raw[index + 3] & 0xff) << 24);
		index += 4;
		ig_ads_first_time = (buf==1) ;
		return true;
	}





	/**
	 * Slot 1 picks the character, slot 2 sets both rule fields and a non-zero slot 7 marks the
	 * prologue as already shown.
	 */
	static void Game_Profile_Choose() {
		Game_Character_Choose(m_pProfile[1]);
		GameCanvasEx.m_nRules = m_pProfile[2];
		GameCanvasEx.s_nTypeRules = m_pProfile[2];

		GameCanvasEx.m_bPrologueShown = (m_pProfile[7] != 0);
	}

	/**
	 * Only slots 0, 3, 4, 6 and 7 are cleared; slots 1, 2 and 5 keep their previous values. Slot 3
	 * starts at 1500.
	 */
	void Game_Profile_Reset() {
		m_pProfile[0] = 0;
		m_pProfile[3] = 1500;
		m_pProfile[4] = 0;
		m_pProfile[6] = 0;
		m_pProfile[7] = 0;
		for (int i = 0; i < 1; i++)
			Game_Profile_DeleteString(i);
	}
}
