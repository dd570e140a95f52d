import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// This file holds part of the GameCanvasEx class: the loading of resources and mappings, actor loading,
// and the skill, summary and unlock screens.
public class GameCanvasEx extends Canvas implements Runnable {
  private static byte m_byLineSpacing;
  static int[][][] s_pResourcesToLoad;
  static boolean[] s_bLoadedPoint;
  static int s_CurrentLoadingPoint;
  static int s_iMaxLoadingPoint;
  static int s_iNbTotalResourcesToLoad;
  static int s_iNbResourcesLoaded;
  static int s_currentTypeResourceToLoad;
  static int s_currentOffsetResourceToLoad;
  static int s_iCurrentLoadingState;
  static int s_iCurrentSceneID;
  static int s_iCurrentObjectInScene;
  static int s_iNbTotalObjectToLoadInScene;
  static byte[] s_pActorMappingData;
  static AnimatedObject[] m_pMenu = new AnimatedObject[20];
  static int m_iCurrentMenuItemIndex;
  static ASprite m_pBarLogoSprite;
  static byte[] m_CharacterLocations;
  static int s_nUnlockedCharactersFlag = 3;
  static int s_nUnlockedChallengesFlag = 255;
  static int s_nUnlockedLocationsFlag = 1;
  static int s_iCurrentChallengeToUnlock = 0;
  static int s_nFlagUnlock;
  static int s_nChallengeAttemptsLeft;
  static int m_nBetAmount;
  static int[][] s_pSkillBonus = new int[2][4];
  static int[][] s_pCareerGameParams;
  static int[] m_iCharacter_Player = new int[2];
  static int[] m_pProfile = new int[8];
  static int m_iStartingCash;
  static Graphics s_graFrontBuffer;

  static byte[] Game_LoadActorMapping(int iPoint, int iDataResourceID, int iImageResourceID,
      boolean bReleaseResource) {
    // Returns the actor data only when it is not released, and null otherwise.
    byte[] pActorData = null;
    byte[] pActorImage = null;
    RM_Load(iDataResourceID);
    RM_Load(iImageResourceID);
    RM_Synchronize(-1);
    pActorData = RM_GetResource_Array_Byte(iDataResourceID);
    pActorImage = RM_GetResource_Array_Byte(iImageResourceID);
    if (s_pResourcesToLoad[iPoint] == null && s_pResourcesToLoad[iPoint] == null) {
      s_pResourcesToLoad[iPoint] = new int[Game_NbLoadingPoint(pActorImage)][];
      int iImageID = 0;
      int iAnimID = 0;
      int nAnim = 0;
      int nImage = 0;
      int iLoadingPoint = 0;
      // The first pass only counts IDs other than -1, so each point's array gets its exact size.
      // Points with no IDs stay null.
      for (iLoadingPoint = 0; iLoadingPoint < s_pResourcesToLoad[iPoint].length; iLoadingPoint++) {
        int nActorInLoadingPoint = 0;
        int nResources = Game_NbResourceInLoadingPoint(pActorImage, iLoadingPoint);
        int iOffset = Game_GetOffsetToLoadingPoint(pActorImage, iLoadingPoint);
        // Each entry is a 4-byte actor index. Times 9 it gives the byte offset of a 9-byte record,
        // with the anim ID at +0 and the image ID at +4. Actor 3 reads them at 27 and 31.
        for (int j = iOffset; j < iOffset + nResources * 4; j += 4) {
          int l = readIntBigEndian(pActorImage, j);
          l *= 9;
          iImageID = readIntBigEndian(pActorData, l + 4);
          iAnimID = readIntBigEndian(pActorData, l + 0);
          if (iImageID != -1) {
            nActorInLoadingPoint++;
          }
          if (iAnimID != -1) {
            nActorInLoadingPoint++;
          }
        }
        if (s_pResourcesToLoad[iPoint][iLoadingPoint] == null && nActorInLoadingPoint > 0) {
          s_pResourcesToLoad[iPoint][iLoadingPoint] = new int[nActorInLoadingPoint];
        }
      }
      // The second pass walks the same entries in the same order, storing the image ID before the
      // anim ID for each actor.
      for (iLoadingPoint = 0; iLoadingPoint < s_pResourcesToLoad[iPoint].length; iLoadingPoint++) {
        int nActorInLoadingPoint = 0;
        int nResources = Game_NbResourceInLoadingPoint(pActorImage, iLoadingPoint);
        int iOffset = Game_GetOffsetToLoadingPoint(pActorImage, iLoadingPoint);
        for (int j = iOffset; j < iOffset + nResources * 4; j += 4) {
          int l = readIntBigEndian(pActorImage, j);
          l *= 9;
          iImageID = readIntBigEndian(pActorData, l + 4);
          iAnimID = readIntBigEndian(pActorData, l + 0);
          if (iImageID != -1) {
            s_pResourcesToLoad[iPoint][iLoadingPoint][nActorInLoadingPoint++] = iImageID;
          }
          if (iAnimID != -1) {
            s_pResourcesToLoad[iPoint][iLoadingPoint][nActorInLoadingPoint++] = iAnimID;
          }
        }
      }
    }
    // The widest mapping sets s_iMaxLoadingPoint, which later sizes s_bLoadedPoint.
    if (s_iMaxLoadingPoint < s_pResourcesToLoad[iPoint].length) {
      s_iMaxLoadingPoint = s_pResourcesToLoad[iPoint].length;
    }
    if (bReleaseResource) {
      RM_Free(iDataResourceID);
      RM_Synchronize(-1);
      pActorData = null;
    }
    pActorImage = null;
    return pActorData;
  }

  static byte[] Game_LoadMapping(int iPoint, int iDataResourceID, boolean bReleaseResource) {
    byte[] pActorData = null;
    RM_Load(iDataResourceID);
    RM_Synchronize(-1);
    pActorData = RM_GetResource_Array_Byte(iDataResourceID);
    // Built only once per point, so later calls just load and optionally free the resource.
    if (s_pResourcesToLoad[iPoint] == null) {
      if (s_pResourcesToLoad[iPoint] == null) {
        s_pResourcesToLoad[iPoint] = new int[Game_NbLoadingPoint(pActorData)][];
        for (int i = 0; i < s_pResourcesToLoad[iPoint].length; i++) {
          if (Game_NbResourceInLoadingPoint(pActorData, i) != 0) {
            s_pResourcesToLoad[iPoint][i] = new int[Game_NbResourceInLoadingPoint(pActorData, i)];
          }
        }
      }
      int iAnimID = 0;
      int iLoadingPoint = 0;
      int iNbAnim = 0;
      // The data is a stream of big-endian ints where -1 ends one loading point and starts the
      // next. The arrays were sized beforehand from the same data.
      for (int j = 0; j < pActorData.length - 1; j += 4) {
        if (readIntBigEndian(pActorData, j) == -1) {
          iLoadingPoint++;
          iNbAnim = 0;
        } else {
          iAnimID = readIntBigEndian(pActorData, j);
          s_pResourcesToLoad[iPoint][iLoadingPoint][iNbAnim++] = iAnimID;
        }
      }
      if (s_iMaxLoadingPoint < s_pResourcesToLoad[iPoint].length) {
        s_iMaxLoadingPoint = s_pResourcesToLoad[iPoint].length;
      }
    }
    if (bReleaseResource) {
      RM_Free(iDataResourceID);
      RM_Synchronize(-1);
      pActorData = null;
    }
    return pActorData;
  }

  static int Game_NumberOfResourceToLoad(int iPoint) {
    if (s_pResourcesToLoad == null) {
      return 0;
    }
    int nResources = 0;
    // Types 0 to 2 are not counted here. Game_InitializeLoading queues them and adds the resource
    // manager's pending count instead.
    for (int i = 3; i < s_pResourcesToLoad.length; i++) {
      if (s_pResourcesToLoad[i] != null) {
        if (iPoint < s_pResourcesToLoad[i].length && s_pResourcesToLoad[i][iPoint] != null) {
          nResources += s_pResourcesToLoad[i][iPoint].length - 1;
          // Type 3 entries are loaded synchronously so their object counts can be read and added.
          if (i == 3) {
            for (int j = 0; j < s_pResourcesToLoad[i][iPoint].length; j++) {
              RM_Load(s_pResourcesToLoad[i][iPoint][j]);
              RM_Synchronize(-1);
              nResources += Scene_NumberOfObjects(s_pResourcesToLoad[i][iPoint][j]);
            }
          }
        }
      }
    }
    return nResources;
  }

  static void Game_InitializeLoading(int iPoint) {
    s_currentTypeResourceToLoad = 0;
    s_currentOffsetResourceToLoad = 0;
    s_iNbTotalResourcesToLoad = 0;
    s_iNbResourcesLoaded = 0;
    s_iCurrentObjectInScene = 0;
    s_iNbTotalObjectToLoadInScene = 0;
    // The resources are only counted when the current loading point is not loaded yet
    if (!Game_IsLoadingPointLoaded(s_CurrentLoadingPoint)) {
      // Counting must come before types 0 to 2 are queued, because it synchronizes the resource
      // manager. A point already loaded keeps a total of 0.
      s_iNbTotalResourcesToLoad = Game_NumberOfResourceToLoad(iPoint);
    }
    for (int i = 0; i < 3; i++) {
      if (Game_IsResourceToLoadValid(i, iPoint, 0)) {
        for (int j = 0; j < s_pResourcesToLoad[i][iPoint].length; j++) {
          RM_Load(s_pResourcesToLoad[i][iPoint][j]);
        }
      }
    }
    if (!Game_IsLoadingPointLoaded(s_CurrentLoadingPoint)) {
      s_iNbTotalResourcesToLoad += RM_GetNumberOfResourceToLoad();
    }
  }

  static void Game_LoadSceneObject(int iType, int iPoint, int iIndex) {
    if (!Game_IsResourceToLoadValid(iType, iPoint, iIndex)) {
      return;
    }
    // We load a new scene, the first time we don't know the total object number
    // so we extract the total object number the first time what we load
    if (s_iCurrentObjectInScene == 0) {
      s_iCurrentSceneID = s_pResourcesToLoad[iType][iPoint][iIndex];
      s_iNbTotalObjectToLoadInScene = Scene_NumberOfObjects(s_iCurrentSceneID);
    }
    // Load the current object inside the scene
    Scene_Load(s_iCurrentSceneID, s_iCurrentObjectInScene);
    s_iCurrentObjectInScene++;
    if (s_iCurrentObjectInScene >= s_iNbTotalObjectToLoadInScene) {
      // The offset moves by the whole object count only once the scene is finished.
      s_currentOffsetResourceToLoad += s_iCurrentObjectInScene;
      s_iCurrentObjectInScene = 0;
    } else {
      // We do not increment because this is the same loading state
      s_iCurrentLoadingState--;
    }
  }

  static void Game_LoadResource(int iType, int iPoint, int iIndex) {
    if (!Game_IsResourceToLoadValid(iType, iPoint, iIndex)) {
      return;
    }
    RM_Load(s_pResourcesToLoad[iType][iPoint][iIndex]);
    // Flushes the queue every quarter of the total: with 20 resources it synchronizes at indexes
    // 5, 10 and 15. A nonzero iIndex needs a total of at least 4, since the quarter is the
    // divisor.
    if (iIndex != 0 && (iIndex % (s_iNbTotalResourcesToLoad / 4)) == 0) {
      RM_Synchronize(-1);
    }
  }

  static void Game_LoadMappings() {
    if (s_pResourcesToLoad == null) {
      byte[] pData = null;
      s_pResourcesToLoad = new int[5][][];
      // First step always first load the mapping for the data
      s_pActorMappingData = Game_LoadActorMapping(1, 20, 137, false);
      pData = Game_LoadMapping(0, 139, true);
      pData = Game_LoadMapping(2, 141, true);
      pData = Game_LoadMapping(3, 140, true);
      pData = Game_LoadMapping(4, 137, true);
      // Sized only after every mapping is read, so it covers the largest point count.
      s_bLoadedPoint = new boolean[s_iMaxLoadingPoint];
      pData = null;
    }
  }

  static int GetImageID(int actor) {
    int iPos = 9 * actor + 4;
    return readIntBigEndian(s_pActorMappingData, iPos);
  }

  static ASprite CreateSprite(int id) {
    RM_Load(id);
    RM_Synchronize(-1);
    ASprite instance = new ASprite();
    instance.Load(RM_GetResource_Array_Byte(id), 0);
    // The raw resource is freed right after the sprite loads from it.
    RM_Free(id);
    RM_Synchronize(-1);
    return instance;
  }

  static void Game_LoadMisc() {

  }

  static void Game_LoadActor(int iIndex) {
    int iImageResourcePos = 9 * iIndex
        + 4;
    int iAnimResourcePos = 9 * iIndex
        + 0;
    int iImageResourceID = readIntBigEndian(s_pActorMappingData, iImageResourcePos);
    int iAnimResourceID = readIntBigEndian(s_pActorMappingData, iAnimResourcePos);
    // -1 marks an actor with no image or no anim. Both are queued, then synchronized once.
    if (iImageResourceID != -1) {
      RM_Load(iImageResourceID);
    }
    if (iAnimResourceID != -1) {
      RM_Load(iAnimResourceID);
    }
    RM_Synchronize(-1);
    LoadGUI_Element(iIndex);
  }

  static void Game_FreeActor(int iIndex) {
    int iImageResourcePos = 9 * iIndex
        + 4;
    int iAnimResourcePos = 9 * iIndex
        + 0;
    int iImageResourceID = readIntBigEndian(s_pActorMappingData, iImageResourcePos);
    int iAnimResourceID = readIntBigEndian(s_pActorMappingData, iAnimResourcePos);
    if (iImageResourceID != -1) {
      RM_Free(iImageResourceID);
    }
    if (iAnimResourceID != -1) {
      RM_Free(iAnimResourceID);
    }
    RM_Synchronize(-1);
  }

  static boolean Game_IsResourceToLoadValid(int iType, int iPoint, int iIndex) {
    // Only upper bounds are checked, so callers pass non-negative indexes.
    if (s_pResourcesToLoad == null || iType >= s_pResourcesToLoad.length) {
      return false;
    }
    if (s_pResourcesToLoad[iType] == null || iPoint >= s_pResourcesToLoad[iType].length) {
      return false;
    }
    if (s_pResourcesToLoad[iType][iPoint] == null
        || iIndex >= s_pResourcesToLoad[iType][iPoint].length) {
      return false;
    }
    return true;
  }

  static boolean Game_IsLoadingPointLoaded(int iPoint) {
    if (s_bLoadedPoint != null && iPoint < s_bLoadedPoint.length) {
      if (s_bLoadedPoint[iPoint] != true) {
        return false;
      }
    }
    // With no table yet, or a point past its end, the point counts as loaded.
    return true;
  }

  static int Game_SkillBonuses_String_MaxLength() {
    int iMaxStringWidth = 0;
    int iStrWidth = 0;
    for (int iSkill = 0; iSkill < 4; iSkill++) {
      iStrWidth = GfxFontGetStringWidth(RM_GetString(6815775 + iSkill) + " x"
          + s_pSkillBonus[0][iSkill]);
      if (iStrWidth > iMaxStringWidth) {
        iMaxStringWidth = iStrWidth;
      }
    }
    return iMaxStringWidth;
  }

  static int Game_Summary_String_MaxLength() {
    int iMaxStringWidth = GfxFontGetStringWidth(RM_GetString(6815779));
    int iStrWidth = GfxFontGetStringWidth(RM_GetString(6815756));
    if (iStrWidth > iMaxStringWidth) {
      iMaxStringWidth = iStrWidth;
    }
    for (int iPrize = 0; iPrize < 4; iPrize++) {
      iStrWidth = GfxFontGetStringWidth(RM_GetString(6815780 + iPrize));
      if (iStrWidth > iMaxStringWidth) {
        iMaxStringWidth = iStrWidth;
      }
    }
    return iMaxStringWidth;
  }

  static void Game_SkillBonuses_Draw(Graphics g, int iMode) {
    // First we calculation the bests positions for our data (left and right for each value)
    // The catch is the right side contains strings with value region aligned on left
    final int RIGHT_OFFSET = 4;
    final int nMaxLengthSkill = Game_SkillBonuses_String_MaxLength();
    final int START_POS_Y = 36;
    int nTotalSkillBonus = 0;
    // Centres on x = 120 a block as wide as the longest skill label plus the gap plus 26. With a
    // longest label of 80, LEFT_X is 65 and RIGHT_X is 149.
    final int LEFT_X = 120 - ((nMaxLengthSkill + RIGHT_OFFSET + 26) >> 1);
    final int RIGHT_X = LEFT_X + nMaxLengthSkill + RIGHT_OFFSET;
    int nYPos = START_POS_Y;
    String strTitle = RM_GetString(6684721);
    GfxFontDrawStringCenteredColor(g, strTitle, 120, nYPos - 28,
        0);
    // Iterate trough each skill to fill the table
    for (int nSkill = 0; nSkill < 4; nSkill++) {
      GfxFontDrawStringColor(g, RM_GetString(6815775 + nSkill) + " x"
          + s_pSkillBonus[0][nSkill], LEFT_X, nYPos,
          0);
      GfxFontDrawStringColor(
          g,
          ": "
              + Font_InsertValue(RM_GetString(6815832),
                  s_pSkillBonus[1][nSkill]), RIGHT_X, nYPos,
          0);
      nTotalSkillBonus += s_pSkillBonus[1][nSkill];
      nYPos += 14;
    }
    int nSummaryLengthMoney = GfxFontGetStringWidth(Font_InsertValue(": "
        + RM_GetString(6815832), m_pProfile[3]));
    int nSummaryWidth = Game_Summary_String_MaxLength() + RIGHT_OFFSET
        + nSummaryLengthMoney;
    int nSummaryLeftX = 120 - (nSummaryWidth >> 1);
    // Values start right after the widest label plus the gap. With labels up to 70 and a value
    // width of 40, the block is 114 wide, starting at 63 with values at 137.
    int nSummaryRightX = nSummaryLeftX + nSummaryWidth - nSummaryLengthMoney;
    // Draw summary related Information
    int nSummaryValue = 0;
    nYPos += 20;
    strTitle = RM_GetString(6815780);
    GfxFontDrawStringCenteredColor(g, strTitle, 120, nYPos,
        0);
    nYPos += 10;
    strTitle = RM_GetString(6815781);
    nYPos += 14;
    GfxFontDrawStringColor(g, strTitle, nSummaryLeftX, nYPos, 0);
    nSummaryValue = m_iStartingCash;
    GfxFontDrawStringColor(
        g,
        ": " + Font_InsertValue(RM_GetString(6815832), nSummaryValue),
        nSummaryRightX, nYPos, 0);
    strTitle = RM_GetString(6815782);
    nYPos += 14;
    GfxFontDrawStringColor(g, strTitle, nSummaryLeftX, nYPos, 0);
    nSummaryValue = m_nBetAmount;
    GfxFontDrawStringColor(
        g,
        ": " + Font_InsertValue(RM_GetString(6815832), nSummaryValue),
        nSummaryRightX, nYPos, 0);
    strTitle = RM_GetString(6815779);
    nYPos += 14;
    GfxFontDrawStringColor(g, strTitle, nSummaryLeftX, nYPos, 0);
    nSummaryValue = nTotalSkillBonus;
    GfxFontDrawStringColor(
        g,
        ": " + Font_InsertValue(RM_GetString(6815832), nSummaryValue),
        nSummaryRightX, nYPos, 0);
    // Mode 3 takes the prize from the attempts left. Otherwise it comes from column 2 of the
    // career row m_pProfile[4] >> 1.
    nSummaryValue = iMode == 3 ? Game_GetChallengePrize(s_nChallengeAttemptsLeft)
        : s_pCareerGameParams[m_pProfile[4] >> 1][2];
    strTitle = RM_GetString(6815783);
    nYPos += 14;
    GfxFontDrawStringColor(g, strTitle, nSummaryLeftX, nYPos, 0);
    GfxFontDrawStringColor(
        g,
        ": " + Font_InsertValue(RM_GetString(6815832), nSummaryValue),
        nSummaryRightX, nYPos, 0);
    strTitle = RM_GetString(6815756);
    nYPos += 24;
    GfxFontDrawStringColor(g, strTitle, nSummaryLeftX, nYPos, 0);
    GfxFontDrawStringColor(
        g,
        ": " + Font_InsertValue(RM_GetString(6815832),
            m_pProfile[3]), nSummaryRightX, nYPos,
        0);
  }

  static void Game_EndTournement_Draw(Graphics g) {
    int nXPos = 123;
    int nYPos = 120;
  }

  static boolean Game_UnlockItemsForArcade() {
    s_nFlagUnlock = 0;
    // The flags fill from bit 0 upward, so a count of set bits is also the next bit to set. The
    // character flag 3 counts 2, and bit 2 is next.
    final int tmp_iCharacterToUnlock = CountBits_Linear(s_nUnlockedCharactersFlag);
    final int iIndexLocationToUnlock = CountBits_Linear(s_nUnlockedLocationsFlag);
    final int tmp_iCharactersLeft = tmp_iCharacterToUnlock;
    final int tmp_iLocationLeft = iIndexLocationToUnlock;
    // Fewer locations than characters unlocked: give the next location
    if (tmp_iLocationLeft < tmp_iCharactersLeft) {
      final int nTmpFlag = s_nUnlockedLocationsFlag;
      s_nUnlockedLocationsFlag |= 1 << tmp_iLocationLeft;
      if (s_nUnlockedLocationsFlag != nTmpFlag) {
        // The flag bits record what changed for Game_UnlockedItems_Draw: 4 for a character, 8 for
        // a challenge, 16 for a location.
        s_nFlagUnlock |= 16;
      }
    }
    // Otherwise give the next location and the next character
    else {
      if (tmp_iLocationLeft <= 3) {
        final int nTmpFlag = s_nUnlockedLocationsFlag;
        s_nUnlockedLocationsFlag |= 1 << tmp_iLocationLeft;
        if (s_nUnlockedLocationsFlag != nTmpFlag) {
          s_nFlagUnlock |= 16;
        }
      }
      final int nTmpFlag = s_nUnlockedCharactersFlag;
      // Characters stop at bit 3. The challenge card for character n is bit 6 + n.
      if (tmp_iCharactersLeft <= 3) {
        s_nUnlockedCharactersFlag |= 1 << tmp_iCharactersLeft;
        if (s_nUnlockedCharactersFlag != nTmpFlag) {
          s_nFlagUnlock |= 4;
        }
        // Then a challenge card
        final int nTmpFlagChallenge = s_nUnlockedChallengesFlag;
        s_nUnlockedChallengesFlag |= (1 << (6
            + tmp_iCharactersLeft));
        if (s_nUnlockedChallengesFlag != nTmpFlagChallenge) {
          s_iCurrentChallengeToUnlock = (6 + tmp_iCharactersLeft);
          s_nFlagUnlock |= 8;
        }
      }
    }
    return s_nFlagUnlock != 0;
  }

  static boolean Game_UnlockItems(int iCharacter, boolean bSkipPlayedCharacter) {
    int iCharacterToUnlock = 0;
    s_nFlagUnlock = 0;
    // Skip the character of the first player when asked to
    iCharacterToUnlock = iCharacter < m_iCharacter_Player[0] ? iCharacter
        : iCharacter + 1;
    iCharacterToUnlock = bSkipPlayedCharacter ? iCharacterToUnlock : iCharacter;
    final int iMyCharacter = iCharacterToUnlock;
    // First the challenge card
    final int tmp_nUnlockedChallengesFlag = s_nUnlockedChallengesFlag;
    s_nUnlockedChallengesFlag |= 1 << (6 + iCharacterToUnlock);
    if (s_nUnlockedChallengesFlag != tmp_nUnlockedChallengesFlag) {
      s_iCurrentChallengeToUnlock = 6 + iCharacterToUnlock;
      s_nFlagUnlock |= 8;
    }
    // Then the character
    final int tmp_iUnlockedCharactersFlag = s_nUnlockedCharactersFlag;
    // Indexes above 3 still set a challenge bit and index m_CharacterLocations, but they set no
    // character bit.
    if (iMyCharacter <= 3) {
      s_nUnlockedCharactersFlag |= 1 << iMyCharacter;
    }
    if (s_nUnlockedCharactersFlag != tmp_iUnlockedCharactersFlag) {
      s_nFlagUnlock |= 4;
    }
    // Then unlock the locations
    final int nTmpFlag = s_nUnlockedLocationsFlag;
    // Location 0 maps to bit 1, since bit 0 is set from the start.
    if (m_CharacterLocations[iCharacterToUnlock] == 0) {
      s_nUnlockedLocationsFlag |= 2;
    } else {
      s_nUnlockedLocationsFlag |= 1 << m_CharacterLocations[iCharacterToUnlock];
    }
    if (s_nUnlockedLocationsFlag != nTmpFlag) {
      s_nFlagUnlock |= 16;
    }
    return s_nFlagUnlock != 0;
  }

  static void Game_UnlockedItems_Draw(Graphics g) {
    int nXPos = 18;
    int nYPos = 36;
    CountBits_Linear(s_nFlagUnlock);
    nYPos += 4;
    String str = Font_StringToMultiString(
        RM_GetString(6815806),
        204);
    GfxFontDrawMultiStringsCenteredColor(g, str, 120, nYPos,
        0);
    final int iNbLinesCongratulation = GfxFontCountLines(str);
    nYPos += (iNbLinesCongratulation - 1) * m_byLineSpacing + 16;
    String strPrizeToDraw = "";
    // 1. Display unlocked items data
    // a. Challenge card
    if ((s_nFlagUnlock & 8) != 0) {
      int iChallengeToUnlock = s_iCurrentChallengeToUnlock;
      GfxFontGetStringWidth(RM_GetString(6815807));
      // Each prize line ends with '|' as a line break.
      strPrizeToDraw = strPrizeToDraw + "- "
          + RM_GetString(6684745 + iChallengeToUnlock) + '|';
    }
    if ((s_nFlagUnlock & 4) != 0) {
      // The newest character is taken as the highest set bit.
      final int iCharacter = MostSignificativeBit_Linear(s_nUnlockedCharactersFlag);
      strPrizeToDraw = strPrizeToDraw + "- "
          + RM_GetString(6815813 + iCharacter) + '|';
    }
    int nLocationUnlocked = -1;
    if ((s_nFlagUnlock & 16) != 0) {
      // The count minus one is the highest location bit only while the location bits stay
      // contiguous from bit 0.
      nLocationUnlocked = CountBits_Linear(s_nUnlockedLocationsFlag) - 1;
      strPrizeToDraw = strPrizeToDraw + "- "
          + RM_GetString(6815788 + nLocationUnlocked)
          + '|';
      // Display the location image unlocked
      s_graFrontBuffer.setClip(0, 0, 240, 298);
      m_pBarLogoSprite.PaintFrame(s_graFrontBuffer, nLocationUnlocked, 120,
          198, 0, 0, 0);
    }
    GfxFontDrawStringColor(g, strPrizeToDraw, nXPos, nYPos,
        0);
    // Leaves room for four prize lines.
    nYPos += (4 * m_byLineSpacing) + 16;
    str = Font_StringToMultiString(RM_GetString(6815812), 204);
    GfxFontDrawStringColor(g, str, nXPos, nYPos, 0);
  }

  static void Menu_Create_DoYouWantSound() {
    int iStrHeight = GetFontModuleHeight(0);
    m_iCurrentMenuItemIndex = 1;
    m_pMenu[0] = ObjectPool_AllocateAnimatedObject(
        RM_GetString(6815748));
    m_pMenu[0].nScreenPosX = 120;
    // Spaced by font height: with a height of 12 the entries sit at 143, 167 and 185.
    m_pMenu[0].nScreenPosY = 149 - (iStrHeight >> 1);
    m_pMenu[1] = ObjectPool_AllocateAnimatedObject(
        RM_GetString(6815762));
    m_pMenu[1].nScreenPosX = 120;
    m_pMenu[1].nScreenPosY = 149 + iStrHeight + (iStrHeight >> 1);
    m_pMenu[2] = ObjectPool_AllocateAnimatedObject(
        RM_GetString(6815763));
    m_pMenu[2].nScreenPosX = 120;
    m_pMenu[2].nScreenPosY = 149 + iStrHeight * 3;
    // Only entries 1 and 2 become buttons, and entry 0 is not selectable. The current index of 1
    // starts on the first button.
    int[] pOptionsPos = new int[2 * 2];
    int iIndexPos = 0;
    for (int i = 0; i < 2; i++) {
      pOptionsPos[iIndexPos++] = m_pMenu[i + 1].nScreenPosX;
      pOptionsPos[iIndexPos++] = m_pMenu[i + 1].nScreenPosY;
    }
    SetupMenuButtons(pOptionsPos);
    pOptionsPos = null;
    for (int i = 0; i < 3; i++) {
      m_pMenu[i].nAObjectDataType = 39;
      m_pMenu[i].nNextAction = 1;
      m_pMenu[i].changePriority(6, 2);
      m_pMenu[i].bUseWiseDraw = true;
      m_pMenu[i].addToDrawList();
    }
  }

}
