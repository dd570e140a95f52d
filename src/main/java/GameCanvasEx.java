import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Every field is static, so all instances of this canvas share one copy of this state. Whatever
 * one instance sets is what any other instance reads.
 */
public class GameCanvasEx extends Canvas implements Runnable {
	
	/**
	 * Indexed by m_iCurrentLanguage, so valid language values are 0..5. The default 0 selects
	 * "ENGLISH", and adding a language means adding a suffix here.
	 */
	public static final String[] LANG_SUFFIX = { "ENGLISH", "FRENCH",
			"GERMAN", "ITALIAN", "SPANISH", "BRAZILIAN" };
	public static int m_iCurrentLanguage = 0;
	public static boolean m_bLanguage_Reload_Done = false;
	public static int m_iLanguage_Reload_Counter = 0;

	// Resource manager
	
	public static int RM_Manager_Status;
	private static Object[] RM_Resource;
	private static byte[] RM_Resource_Status;
	private static int[] RM_Archive_Information;
	private static int RM_Current_Open_Archive_Index = 0; // Used internally
															// while loading.
	private static int RM_Current_Resource_ID = 0; // Used internally while
													// loading.
	private static int RM_Current_Resource_Count_Remaining = 0; // Used
																// internally
																// while
																// loading.
	private static DataInputStream Archive_InputStream = null;
	private static int RM_ResourceToLoad = 0; // Used for resources dispatching
												// (array of resources used by
												// type)
	private static int RM_ResourceToFree = 0; // Used for resources dispatching
												// (array of resources used by
												// type)
	
	// Sound Data
	private static Player[] m_SoundPlayer = new Player[15];
	private static int m_nbSoundCreated;
	private static boolean m_bSoundPlaying = false;
	/**
	 * -1 is not a valid index into the 15 slots of m_SoundPlayer, so it must be checked before
	 * indexing.
	 */
	private static int m_iCurrentSound = -1;

	/**
	 * Content types as passed to the Mobile Media API. Entry i goes with soundHeader[i], so
	 * reordering one array without the other mismatches formats.
	 */
	public static final String soundFormat[] = { "audio/midi", "audio/x-wav",
			"audio/amr" };

	/**
	 * Parallel to soundFormat: the header at index i pairs with the MIME type at the same index.
	 * Both arrays must keep the same order and length. The entries are the leading bytes of
	 * standard MIDI, WAV and AMR files.
	 */
	public static final String soundHeader[] = { "MThd", "RIFF", "#!AMR" }; // midi
																			// -
																			// wav
																			// -
																			// amr

	private static boolean m_up = true;
	private static boolean m_down = false;

	public static byte[] BaseConvert;
	static StringBuffer s_pMultiString;

	private static AnimatedObject m_pFont;
	/**
	 * The two entries are the only valid indices for m_iFontCurrentColor once a color has been
	 * set.
	 */
	private static Image[] m_ImgFontColors = new Image[2]; // 0: Dark - 1
															// Bright
	private static int m_iFontCurrentColor = -1;
	private static byte m_byLetterSpacing;
	private static byte m_bySpaceSize;
	private static byte m_byTabSize;
	private static byte m_byLineSpacing;
	private static int m_iStringSearchIndex = 0;
	private static int m_iStringSearchLast = 0;
	private static int m_currentSecondaryFont = -1;

	static boolean isProcessingIGPfont = false;
	static ASprite s_titleFontSprite;

	static int Keypad_State_Old;
	static int Keypad_State_Current;
	static int Keypad_EventQueue_Start;
	static int Keypad_EventQueue_End;
	static int Keypad_LastPressedKey;
	static int Keypad_Timer;
	static int Keypad_ReleaseKeyCode = 0;

	static boolean Keypad_IsRepeatingEvents;
	/**
	 * Sixteen slots, delimited by Keypad_EventQueue_Start and Keypad_EventQueue_End. Both indices
	 * must stay within 0..15.
	 */
	static int[] Keypad_EventQueue = new int[16];
	static int[] Table_Sin_Cos;
	static int[] sqq_table;
	static PhysicalObject Scene_object = null;

	static AnimatedObject AObj; // Object Animated
	static PhysicalObject PObj; // Physical Object
	static PhysicalObject g_pCurrentActor = null;

	static int nStartOffset = 0;

	// Scene attributes
	static int nObjects;

	// Object attributes
	static int AObj_params_offset;

	static int[] lastVertex = null;
	static int m_nEdge;
	static int m_nBigEdge;
	static int m_nSmallEdge;
	static int m_nVertex;

	static int m_nRulesResultFlag; // Rules Engine
	static int m_nCushionCollision; // Number of cushion collision
	static int m_nBallsToSpot; // Number of balls to spot (9 ball specific)
	static boolean m_bIsTableOpen;

	/**
	 * Eight ints give 8 × 32 = 256 flag bits.
	 */
	static int[] m_pBallFlag = new int[8]; // One bit per ball flag
	/**
	 * Two entries, one per player, the same count as m_pPlayerType and m_pPlayerNameStr.
	 */
	static int[] m_nFoulPlayer = new int[2]; // foul flag
	static int m_nBallFlag_HitCushion;
	static int m_nBallFlag_Pocketed;
	static boolean s_bBallPocketedInRightPocket;
	static boolean s_bBallPocketedInWrongPocket;

	static PhysicalObject[] pCollision;
	static int m_pCollisionOneType; // 0: ball - 1: cushion - 2: pocket
	static int m_pCollisionZeroType; // 0: ball - 1: cushion - 2: pocket
	static int m_iBall0;
	static int m_iBall1;

	// Rules Manager - State machine
	static int[] SM_Rules_state = new int[8];
	/**
	 * SM_Rules_state has eight slots, so no more than eight states can be allocated at once. A
	 * depth above 8 used as an index throws ArrayIndexOutOfBoundsException.
	 */
	static int SM_Rules_depth; // Number of Allocated state

	// Ai Data
	static int m_nAIShotType; // 0: Break - 1: Normal Shot

	static int m_nGlobalStep; // chooses interraction or run through other rules
								// (by List)
	static int m_nLocalStep; // inside of one Rule (set cushion or combination
								// shot)

	static int[] m_pAI_Behavior_Table;
	/**
	 * Five rows of two ints each; any row index must be within 0..4.
	 */
	static int[][] m_pAI_StepEvaluationIndex = new int[5][2];
	static boolean m_bPlayerUseCushion;
	static boolean m_bPlayerUseCombine;

	// Combination Shot Data
	static PhysicalObject m_pBall;
	static int m_iCombination_CurrentDepth_Start;
	static int m_fShot_BestScore;
	static int m_nShot_BestShot;

	/**
	 * Room for 60 combinations of five entries each; m_nbCombinations and m_iCombination must stay
	 * within that.
	 */
	static Object[][] m_pCombinationList = new Object[60][5];
	static int m_nbCombinations;
	static int m_iCombination;
	/**
	 * Room for 24 shots; m_nbShots must not exceed 24, and m_iShot must stay below m_nbShots.
	 */
	static int[] m_pShotList = new int[24];
	static int m_nbShots;
	static int m_iShot;
	static byte m_iSafeShotStep;
	static boolean m_bCanScratch;

	// AI Rule specifics

	static int s_nNextCombinationToCheck;
	static int g_iBallToSkip = 0;

	// State Machine:
	static int[] SM_AI_state = new int[8];
	/**
	 * Same limit as SM_Rules_depth: SM_AI_state has eight slots, so the depth must stay within
	 * 0..8.
	 */
	static int SM_AI_depth; // Number of Allocated state

	// IGA

	static boolean include_ig_ads = false;
	static boolean is_only_one_page = false;

	static String ig_ads_urls[] = null;
	static String ig_ads_descriptions[] = null;
	static boolean ig_page_visible[] = null;

	static int ig_gamelist_num[] = null;
	static int ig_gamelist_map[][] = null;

	static Image[] ig_ads_images = null;

	static Image ig_ads_new = null;

	static int mAnimCount = 0;

	static int ig_ads_red_counter = 0;
	static int ig_ads_decX = 0;
	static int ig_ads_SpeedArrow = 1;
	static boolean ig_ads_refresh_all = false;

	static boolean ig_ads_InAds = false;
	static boolean ig_ads_InResume = true;

	static boolean ig_ads_left_red = false;

	static boolean ig_ads_first_time = true;

	static int ig_ads_counter = 0;

	static int ig_ads_current_page = 0;
	static int ig_ads_current_game_sel = 0;

	static Image ig_ads_Image;
	static Graphics ig_ads_graBackBuffer;

	static AnimatedObject m_pSpriteIGA; // Animated Object Hand+Text for
										// IGamer
	// END IGA

	static AnimatedObject m_pTapOnScreen; // Animated Object Arrow for
											// in game

	static int m_iDelta = 0;
	static int m_iCountDown = 0;
	static int m_iCount = 0;
	
	static boolean m_isPowerUpOn;
	static int m_iRefreshMenuSteps;
	static boolean s_bIsInGame;
	static boolean m_bRefresh_BackBuffer_After_Interrupt;
	static boolean m_bPlayTitleMusic;
	static boolean s_bUseProfileStartOffsetX;
	static boolean m_bIsPlayerLookingAtTable = false;
	static byte m_nScrollingType;

	// Menu Flags

	static int[] s_pBgMenuMask = null;
	static boolean playplay = false;
	static long loopsound = 0;

	static boolean[] s_bDisplayLegalEightMessage = new boolean[2];
	static boolean m_bIsDisplayNbShotLeft;
	/**
	 * -1 is the initial value, distinct from any index 0 or above.
	 */
	static int s_iNewHighScore = -1;
	static int s_pMenuOptionsCueColor;
	static boolean afterinterrupt = false;
	static boolean s_bIsBigSwing;
	static boolean m_bIsStateVersusLostFocus;
	static boolean m_bIsStatePlayBreakLostFocus;
	static boolean m_bIsStatePlayShotLostFocus;
	static boolean m_bIsStatePowerUpLostFocus;
	static boolean m_bIsCheckBreakLostFocus;
	static boolean m_bIsPowerDownEndAnimLostFocus;
	static boolean m_bIsAiSetShotLostFocus;
	static boolean m_bIsScratchLostFocus;
	static boolean m_bIsLagLostFocus;
	static boolean m_bIsStateSetTargetLostFocus;
	static boolean m_bIsAILostFocus;
	static boolean m_bIsBallPlacementLostFocus;
	static boolean m_bThinkingLostFocus;
	static boolean m_bView3DLostFocus;
	static boolean m_bCharacterLostFocus;
	
	// UI CUE/CUE BALL
	
	static boolean m_bRecalculateCueLine = true;
	static boolean m_bDrawGhost = false;
	static int m_iLastCueTargetX;
	static int m_iLastCueTargetY;
	static int m_iCueAimingVisorX;
	static int m_iCueAimingVisorY;
	static int m_iCueAimingBallVisorX;
	static int m_iCueAimingBallVisorY;
	static PhysicalObject m_pCueAimingBallHit;
	static byte m_nPlayerCoinSide;
	static int m_iThinking;
	/**
	 * new2_Vector2D runs during class initialization in declaration order. Static fields declared
	 * further down still hold their default values when it runs, so it must not rely on them.
	 */
	static int[] m_oldCueBallPos = new2_Vector2D( 0, 0 );
	static boolean m_bBallHasBeenPlace;
	static boolean m_bIsScratch;

	// Rules module
	
	static int s_nMaxLinePerPage;
	static int s_nNbPages;
	static int s_nCurrentPage;

	static int s_nTypeRules; // load rules (nine/eight/challenges...)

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

	static int s_iCurrentLoadingStep;
	static boolean m_isShowSplash;
	static int m_nStepPlayed;
	static int m_AnimationBallPosX = 40;
	static int m_AnimationCueBallPosX = -128;
	static boolean m_bIsStartMenuDesactivated;
	static boolean m_bIsInGameMenuDesactivated;
	static boolean m_bIsDrawResume = true;
	static boolean m_bIsDrawRestart = true;
	
	static byte[] s_pActorMappingData;
	static byte[] s_pCueColorsData;
	static byte m_gameCurrentType;
	static int m_nGameMode;
	static int m_nMenuStartChoice;
	static int m_nRules;
	static int m_nCurrentDecision;
	static int m_nStateMachineArgument; // can be number of hi/low balls
										// or color...
	static boolean m_bIsDeleteModeOn;
	static boolean m_bPrologueShown;
	static String[] m_pHighScoreStr;
	static int[][] m_pHighScore;
	/**
	 * Each base is the character index times 65536 (index shifted left by 16), so character 3
	 * starts at 196608. Any offset below 65536 added to a base stays inside that character's
	 * block. The nine bases cover character indices 0 to 8.
	 */
	static int[] m_pCharacterBasicStringID = { 0, 65536, 131072, 196608, 262144, 327680, 393216, 458752, 524288 }; // Base string ID per character

	// Gameplay
	static boolean playonce = true;
	static int m_iIndexDown = 0;
	static int m_iDrawButtonCount = 0;
	
	static byte m_nbShotByPlayer;
	static boolean m_bIsBallInHandRestricted;
	static boolean m_bIsJumpOccured;
	static boolean m_bIsPositionWhiteBall;
	static byte m_nextBall_NineBall;
	static byte m_gameResult;
	static boolean m_bCueBallInHand;
	static boolean m_bRespotBall;
	static boolean m_bHasShotBeenSet;
	static boolean m_englishSpecial;
	static int[] m_englishTargetPos = new2_Vector2D( 0, 0 );
	static boolean m_bEnglishIsDisabled; // is english disabled for
											// current drawing (jumpshot) -
											// not for remaining of game
	static boolean m_bMasseIsDisabled; // is masse disabled for current
										// drawing - not for
										// remaining of game
	static boolean m_bJumpshotIsDisabled; // is jumpshot disabled for
											// current drawing
											// - not for
											// remaining of game

	static int m_fPower_Effective; // provided back to the object
	static int m_fPower_Interface; // the power from where the rotation
									// starts
	static boolean m_powerIncreasing = true;
	static boolean m_bMakeTransition;
	static boolean m_bCollisionSoundOn;

	static long m_nSoundTimer;

	static int[] m_cueTargetDirection = new2_Vector2D( 0, 0 );
	/**
	 * Initial distance as stored; later values replace it.
	 */
	static int m_cueDistanceFromBall = 131072;

	static PhysicalObject m_pCue;
	static PhysicalObject m_pCueBall;
	static PhysicalObject m_pEightBall;
	static PhysicalObject m_pBallMovedByHand;

	// Album Screen
	static String[] m_pStringAObjPool = new String[50];
	/**
	 * Same length, 50, as m_pStringAObjPool; both must be indexed within 0..49.
	 */
	static AnimatedObject[] m_pAObjPool = new AnimatedObject[50];

	static AnimatedObject m_pProfileTitle;
	static AnimatedObject m_pAObjBet;
	static AnimatedObject m_pCue3d;
	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pPowerBar;
	static AnimatedObject[] m_pInterfaceBall;
	/**
	 * Four slots; a character index used here must be within 0..3.
	 */
	static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
	static AnimatedObject m_pAnimVS;
	static AnimatedObject m_pAnimChangeTurn;
	static AnimatedObject m_pAnimChallenge;

	static String[] m_pCharacterInfos;
	static AnimatedObject[] m_pPlayerName;
	/**
	 * Two entries, so a soft key index is 0 or 1.
	 */
	static AnimatedObject[] m_pAObjSoftKeyText = new AnimatedObject[2];
	/**
	 * -1 is the initial value of both saved soft keys, before anything is stored.
	 */
	static int m_iLeftSoftKey_Save = -1;
	static int m_iRightSoftKey_Save = -1;
	static AnimatedObject[] m_pYesNoText = new AnimatedObject[3];
	static AnimatedObject m_pEndGameAnims;
	static AnimatedObject s_pWidescreenEffect;
	static AnimatedObject m_pAnimThinking;
	static AnimatedObject m_pIDCard;
	static AnimatedObject m_pFlashingBall;
	static boolean m_bIsCashHasBeenShowed;
	static boolean m_bIsLooseAnimHasBeenPlayed;

	// main menu buttons
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];

	static int m_nCurrentMenu; // Identifier of current menu screen.
								// Values are: MENU_ID_XXXX
	static int m_nCurrentMenuLength; // Total number of elements in
										// current menu.
	static int m_nCurrentMenuNbSelectableItems; // Number of elements in
												// current menu that can
												// be highlighted.
	static boolean m_bCurrentMenuDisplaysAllItems; // Indicates whether
													// the current menu
													// fits on screen.
	static int m_iCurrentMenuItemIndex; // Current menu item.
	static int m_iNextMenuItemIndex;
	static AnimatedObject m_pMenuCursor;
	static int m_iDelay;

	// Menu flags
	static boolean m_bIsPressed = false;
	static boolean m_bIsKeyUpPressed = false; // LOCAL
	static boolean m_bIsKeyDownPressed = false; // LOCAL
	static boolean m_bIsMenuCanclePressed = false;
	static int m_iDrawOptionButtonCount;
	static int m_iChoice = -1;

	// Menu cue
	static AnimatedObject m_pMenuCue;
	static AnimatedObject m_pClip;

	static boolean m_bMenuLostFocus;
	static boolean m_bUseClipRect;
	static boolean m_bUseOptimizedSplashMenu;
	/**
	 * Stored as two corners, not as width and height: width is x2 - x1 and height is y2 - y1.
	 */
	static int[] m_pClipAO = new int[4]; // x1, y1, x2, y2
	/**
	 * Same four-int layout as m_pClipAO.
	 */
	static int[] m_pClipState = new int[4]; // clip to restore
	static int m_iMenuTransitionState;
	static int m_iMenuCueIteration;
	static int m_iMenuItemCenterY;
	static int m_iMenuDirection; // 1 for InRight/OutLeft, -1 for
									// OutRight/InLeft
	static int m_iMenuStartCuePosX;
	static int m_iDisplayOffset;
	static int m_iDisplayTarget;

	static ASprite m_pSMenuButtonSprite;
	static ASprite m_pSIndicatorSprite;
	static ASprite m_pMenuBackground;
	static ASprite m_pMenuBackground2;
	static ASprite m_pMenuTopSprite;
	static ASprite m_pBarLogoSprite;
	static ASprite m_pBallRulesSprite;
	static ASprite m_pFacesSprite;
	static ASprite m_pSignaturesSprite;
	static ASprite m_pEndStoryModeSprite;
	static AnimatedObject m_pPause;

	// MAP SCREEN
	static ASprite m_MapSprite;
	static ASprite m_PlaneSprite;
	static AnimatedObject m_Plane;
	static int[] m_MapLocationInfos;
	static byte[] m_CharacterLocations;

	static AnimatedObject m_pDialog;
	static int m_nCurrentDialogLength;
	static int m_nCauseDialog;
	static int m_nEffectDialog;

	static AnimatedObject m_pMoveDownArrow; // Well... this is used in
											// the credit screen.
	static AnimatedObject m_pMoveUpArrow; // Well... this is used in the
											// credit screen.

	// more menu values
	static String[] m_pPlayerNamesTemplate = { "%a", "%p" }; // %a is
																// active
																// player
																// name, %p
																// is
																// passive
																// player
																// name
	static String[] m_pDestinationTemplate = { "%f", "%t", "%b" }; // %f
																	// is
																	// for
																	// From,
																	// %t
																	// is
																	// for
																	// To,
																	// %b
																	// is
																	// for
																	// bet

	// Scratch Legal Area
	static int m_iScratchLegalZone_TargetColor;
	static int m_iScratchLegalZone_CurrentColor;
	static int m_iScratchLegalZone_FadeColor1;
	static int m_iScratchLegalZone_FadeColor2;

	// Collision Managment
	static PhysicalObject[][] m_pCollisionList = new PhysicalObject[75][2];
	/**
	 * Holds the two objects of the first collision, in the same pair layout as a row of
	 * m_pCollisionList.
	 */
	static PhysicalObject[] m_pFirstCollision = new PhysicalObject[2];
	static boolean m_bSaveFirstBallCollision = false;
	static int m_nbCollisions;
	static int m_iCollision;

	// Tutorial
	static int m_nCurrentTutorial; // one of TUTORIAL_ID_X
	static int m_nTutorialStep; // same structure as m_iCount
	static int m_nTutorialKeysAllowed; // BitField containing bitwise
										// combination of TUTORIAL_KEYS_XXX.
	static boolean m_bIsTutorialKeysAllowedPressed; // Set by the check allowed
													// keys method, this flag
													// indicates whether the
													// player tried to press
													// keys that where not
													// allowed.
	static int m_nTutorialMessageStep; // for the 3 or 4 tutorial steps with
										// sub-steps.
	static int m_nBallToAimToDisplayDialog; // target ball's ID
	static boolean m_bCueIsAimingBall;

	static boolean m_bForceTutorial;
	static boolean m_bShowEndForceTutorial;
	static boolean m_bShowTutorialNotMandatory;
	static boolean m_bEndForceTutorialHasBeenDisplayed;

	static int[][] s_pTutorialResources;

	static int s_nUnlockedCueColors = 1;
	/**
	 * 3 is binary 11, so only bits 0 and 1 start set. The challenges value 255 below sets bits 0
	 * to 7, and the locations value 1 sets only bit 0.
	 */
	static int s_nUnlockedCharactersFlag = 3;
	static int s_nUnlockedChallengesFlag = 255;
	static int s_nUnlockedLocationsFlag = 1;
	
	static int s_iCurrentChallengeToUnlock = 0;
	static int s_nFlagUnlock; // flag that indicates all the new unlocked elements.
	static int m_nChallenge_BallsToPocket;
	static int m_nChallenge_BallsThatCanBeTouched;
	static int m_nCurrentChallenge; // ID of current challenge
	static int m_nChallenge_NumberOfShotRemaining;
	static boolean m_bChallenge_IsAlreadyInitialised;

	// Challenge List variables
	static int m_nNbOfUnlockedChallenge;
	static int m_nCurrentChallengeSelected;
	static int m_nLastChallengeSelected;
	static int[] m_pChallengeRessourceID;
	static byte[] m_pChallengeCharacters;
	static byte[] m_pUnlockedChallengeList;
	static int s_nChallengeAttemptsLeft;
	static int s_nCurrentRoom;

	static int[] m_pPlayerType = new int[2]; // Indicates whether the
												// player is a human or an
												// AI.
	static String[] m_pPlayerNameStr = new String[2];
	static int m_nCurrentPlayer;
	static int s_iVersusCharacterPlayer2; // ID of the current character playing against the human player
	static int s_nTypeVersusCharacterPlayer2;
	static int m_nLastPlayer;

	static boolean m_bIsBreakDone;
	static boolean m_bWrongBallHitFirst;
	static boolean m_bWasAnyBallTouched;
	static boolean m_bIsLagDone;
	static boolean m_bIsCommingFromLag;
	static boolean m_bLag_OtherPlayerAlreadyShot;
	static boolean m_bAskForPushOut;
	static boolean m_bAskAcceptPushOut;
	static boolean m_bIsPushOut;
	static boolean m_bIsAIRefusePushOut;
	static boolean m_bAskForBallChoice;
	static boolean m_bAskBallInHand;
	static boolean m_bAskTryChallenge;

	static int m_iCueRotationCurrentSpeed = 4096;
	static int m_iCueBallMoveCurrentSpeed = 16384;
	static boolean m_bwasPowerBarPushed = false;
	static boolean m_pwasInterfaceBallPushed = false;
	static int m_nBetAmount;
	static int m_nMaximumBetAmount;
	static int m_nMinimumBetAmount;
	/**
	 * Two rows of four ints, one row per player index 0 or 1.
	 */
	static int[][] s_pSkillBonus = new int[2][4];
	static int[][] s_pCareerGameParams;
	static int m_nBallInFocusID;

	// ComboShot variables
	static boolean m_bIsComboShot;
	static int m_nComboShot_BallFlag;

	// CounterShot variables
	static boolean m_bIsBlankShot;
	static int m_nBlankShot_BallFlag;

	// STREAKSHOT variables
	static int m_nStreakShotCounter;

	// IGamer Shot variables
	static int m_nNbOfBallsPocketed;

	// Character informations on Player
	static int[] m_iCharacter_Player = new int[2];

	// Storage space for the break shot replay:
	static short[] m_nBreakPositions_FirstFrame = new short[32];
	/**
	 * Same 32-entry layout as m_nBreakPositions_FirstFrame, so a given index means the same value
	 * in both.
	 */
	static short[] m_nBreakPositions_PreviousFrame = new short[32];
	/**
	 * Each delta is a byte, so it must fit in -128..127. The buffer holds 32 × 5 = 160 bytes,
	 * which is five frames of 32 values, matching the 32 entries of the two position arrays above.
	 */
	static byte[] m_nBreak_DeltaPositions = new byte[ 32 * 5 ]; // Per-frame position deltas of the break replay
	static int m_nBreak_FramesBeforePlay;
	static int m_nBreak_FramesStored;
	static int m_nBreak_FramesPlayed;
	static int m_nBreak_TimeLeftInFrame;
	static int m_nBreak_nbCollisions;

	// Events Replay Management
	static PhysicalObject[] m_pBallStateCopy;
	static PhysicalObject m_pPocketCollision;
	static int m_nCollisionFrameCounter;

	static PhysicalObject m_pHand;
	/**
	 * Six slots; a pocket index must be within 0..5.
	 */
	static PhysicalObject[] m_pPockets = new PhysicalObject[6];

	/**
	 * Sixteen ball slots. The per-ball replay arrays below use the same length, so the same index
	 * addresses the same ball in all of them.
	 */
	static PhysicalObject[] m_pBalls = new PhysicalObject[16];
	/**
	 * Fifteen entries of two ints each; s_nRadialOrder_Length and s_iRadialOrder_Aimed must stay
	 * within that.
	 */
	static int[][] s_pRadialOrder = new int[15][2];
	static int s_nRadialOrder_Length;
	static int s_iRadialOrder_Aimed;
	static boolean m_bFirstShot;

	static boolean m_bReplayShot;
	/**
	 * Indexed per ball like m_pBalls. These replay arrays must keep 16 entries each so a ball
	 * index is valid in all of them.
	 */
	static boolean[] m_bReplayShot_m_inactive = new boolean[16];
	static int[] m_nReplayShot_m_timeAnimBallInPocket = new int[16];
	static int[] m_nReplayShot_m_oldVelocity = new int[16];
	static PhysicalObject[] m_pReplayShot_Balls = new PhysicalObject[16];
	/**
	 * Element 0 holds x and element 1 holds y, as for m_pReplayShot_CueTargetDirection.
	 */
	static int[] m_pReplayShot_English = new int[2]; // [ x, y ]
	static int[] m_pReplayShot_CueTargetDirection = new int[2];
	static int m_nReplayShot_Power;
	static boolean m_bReplayShot_EnglishSpecial;

	static int m_nCueSwingDistance;
	static boolean m_bAimingLinesOn = true;

	static int s_nAimingGhostDiameter;
	static boolean s_bAimMoved;
	static AnimatedObject m_pView3D;
	static AnimatedObject m_pDialogBox;
	static AnimatedObject m_pMenuBox;
	static String[] s_pView3D_Text;

	// Display options
	static boolean m_isView3DOn;
	static boolean m_isView3DUsed;
	static long m_lTimeKeyHasBeenPressed;
	static boolean m_bRefreshBackbuffer;

	static boolean m_bUseMenuBackGround;
	static boolean m_bRefreshNumberedBalls;

	static int[] s_pPlayerCue = new int[2];
	static int s_pTableColors;
	static int[] m_colorBalls;
	static int[] p_imageBalls;

	static int m_iCurrentHighscoreDisplayed;
	static boolean m_bUseContinueInMultipageState;

	static boolean cheat_to_win_enabled = false;

	static int m_fadeOutTimeLeft = 750;
	static boolean m_bDialogEpilogueHasBeenDisplayed;
	static boolean m_bRedrawDialog;

	static boolean m_bRedrawWiseObject;
	static boolean m_bUseOptimizedCollisions;
	static boolean m_bUseTableSafeZone;

	static int m_nFocusedPlayer = 0;
	/**
	 * Evaluates to 0 for any value of m_nCurrentPlayer, since the product has a factor of 0. At
	 * class initialization m_nCurrentPlayer is itself still 0.
	 */
	static int m_tableOffset_X = 0 - m_nCurrentPlayer * 0;
	static int m_tableOffset_Y;

	// Special Event Anims
	static AnimatedObject[] m_pSEA_AnimObjects = new AnimatedObject[6];
	static AnimatedObject m_pSEA_Current;
	static int m_nSEA_CurrentAnimObject;
	static int m_nSEA_CurrentAction;
	static int m_nSEA_AnimTimeLeft;
	static boolean m_bSEA_Loop;
	static boolean m_bSEA_PlayAnim;
	static String[] m_pSEA_StringToDisplay = new String[5];

	static boolean m_bIsCoinTossHasBeenPlayed = true;
	static int m_coinTossTimeLeft;
	static AnimatedObject m_pCoinToss;

	static boolean m_bIsPaiementHasBeenPlayed = true;
	static AnimatedObject m_pPaiement;
	static int m_paiementTimeLeft;

	static int m_nVS_P1Title_PosX;
	static int m_nVS_P2Title_PosX;

	static int m_nWinnerId;
	static boolean m_bIsHandFinisedAnim;
	static int m_nextState;
	static String[] s_pScrollingText;
	static String s_pScrollingText_InitialString;
	static String s_pScrollingText_Title;
	static int s_nScrollingText_NbLinesToDisplay;
	static int s_iScrollingText_Line;
	static int s_nScrollingText_NbLinesDisplaying;

	static boolean m_bUpdateBackGround;

	static boolean m_bShowInterfaceBall;
	static boolean[] m_bShowDialogUserBall = new boolean[2];

	static boolean m_bUseOptimizedTableClip;

	static int[] m_pKeypadRef = new int[8];

	static boolean m_bIsInIGM = false;

	static int[] m_pIsSoftKeyOnScreen = new int[2];

	static int m_transition_destination_state;

}
