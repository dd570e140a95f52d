import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so all instances of this canvas share one copy of this state. Whatever
 * one instance sets is what any other instance reads.
 *
 * Static helpers for sound playback, bit and color math, and bitmap-font text layout; all state is
 * static and shared, so these helpers are not reentrant.
 *
 * Game engine main class, extends game canvas and implements runnable.
 *
 * Game canvas whose menu and game screens are state handlers sharing static state; each handler is
 * called with an event code and acts only on that event.
 *
 * Game states are methods taking a message: 0 sets up, 1 updates, 2 tears down, and 3 draws the
 * menu background.
 *
 * Canvas holding the game's shared static state and the per-state handlers. Each handler takes an
 * event: 0 runs the state's setup calls, 1 the repeated update and 2 the teardown calls. In event
 * 1, most decisions run only when flagWiseDraw is true.
 *
 * Canvas that runs the game's state handlers. Each handler gets an event code: 0 sets the state
 * up, 2 tears it down, 1 handles per-frame input and 3 redraws into the back buffer.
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

	static int Keypad_State_Old = 0;
	static int Keypad_State_Current = 0;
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
	static int m_nBallsToSpot = 0; // Number of balls to spot (9 ball specific)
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
	static int SM_Rules_depth = 0; // Number of Allocated state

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

	static AnimatedObject m_pTapOnScreen = null; // Animated Object Arrow for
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
	static byte m_nScrollingType = 0;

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
	static boolean m_bIsStateVersusLostFocus = false;
	static boolean m_bIsStatePlayBreakLostFocus;
	static boolean m_bIsStatePlayShotLostFocus;
	static boolean m_bIsStatePowerUpLostFocus;
	static boolean m_bIsCheckBreakLostFocus;
	static boolean m_bIsPowerDownEndAnimLostFocus;
	static boolean m_bIsAiSetShotLostFocus;
	static boolean m_bIsScratchLostFocus = false;
	static boolean m_bIsLagLostFocus = false;
	static boolean m_bIsStateSetTargetLostFocus = false;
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
	static int s_nNbPages = 0;
	static int s_nCurrentPage = 0;

	static int s_nTypeRules = 0; // load rules (nine/eight/challenges...)

	static int[][][] s_pResourcesToLoad;

	static boolean[] s_bLoadedPoint;

	static int s_CurrentLoadingPoint = 0;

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
	static int m_nMenuStartChoice = 0;
	static int m_nRules = 0;
	static int m_nCurrentDecision = 0;
	static int m_nStateMachineArgument = 0; // can be number of hi/low balls
										// or color...
	static boolean m_bIsDeleteModeOn = false;
	static boolean m_bPrologueShown = false;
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
	static boolean m_bHasShotBeenSet = false;
	static boolean m_englishSpecial = false;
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

	static PhysicalObject m_pCue = null;
	static PhysicalObject m_pCueBall = null;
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
	static AnimatedObject m_pIDCard = null;
	static AnimatedObject m_pFlashingBall;
	static boolean m_bIsCashHasBeenShowed = false;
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
	static int m_iCurrentMenuItemIndex = 0; // Current menu item.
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
	static ASprite m_pBarLogoSprite = null;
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

	static AnimatedObject m_pMoveDownArrow = null; // Well... this is used in
											// the credit screen.
	static AnimatedObject m_pMoveUpArrow = null; // Well... this is used in the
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
	static int m_nCurrentPlayer = 0;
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
	static int m_nBetAmount = 0;
	static int m_nMaximumBetAmount;
	static int m_nMinimumBetAmount;
	/**
	 * Two rows of four ints, one row per player index 0 or 1.
	 */
	static int[][] s_pSkillBonus = new int[2][4];
	static int[][] s_pCareerGameParams = null;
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

	static int m_iCurrentHighscoreDisplayed = 0;
	static boolean m_bUseContinueInMultipageState = false;

	static boolean cheat_to_win_enabled = false;

	static int m_fadeOutTimeLeft = 750;
	static boolean m_bDialogEpilogueHasBeenDisplayed = false;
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
	static int m_nextState = 0;
	static String[] s_pScrollingText = null;
	static String s_pScrollingText_InitialString;
	static String s_pScrollingText_Title;
	static int s_nScrollingText_NbLinesToDisplay = 0;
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
	/**
	 * Load and Free move READY to NEERDSYNCH. Synchronize passes through SYNCING (free phase) and
	 * SYNCING_LOAD (load phase), and ends in READY, or in NEERDSYNCH if its time slice ran out.
	 */
	static final byte RM_MANAGER_STATUS_READY = 1;						// Each resource has been loaded/released
	static final byte RM_MANAGER_STATUS_NEERDSYNCH = 2;				// Something has been loaded/released
	static final byte RM_MANAGER_STATUS_SYNCING = 3;					// Executing Free Phase
	static final byte RM_MANAGER_STATUS_SYNCING_LOAD = 4;				// Executing Load Phase
	/**
	 * ENABLED means requested and LOADED means the object is in RM_Resource. ENABLED without
	 * LOADED is a pending load; LOADED without ENABLED is a pending free.
	 */
	static final byte RM_RESOURCESTATUS_ENABLED_MASK = 1;
	static final byte RM_RESOURCESTATUS_LOADED_MASK = 2;


	public static byte[] RM_GetResource_Array_Byte(int iResourceID)
	{
		return (byte[]) RM_Resource[iResourceID];
	}

	
	
	public static Image RM_GetResource_Image(int iResourceID)
	{
		return (Image) RM_Resource[iResourceID];
	}

	
	
	/**
	 * The ID packs the table slot in the high 16 bits and the array index in the low 16. For
	 * example, 0x000A0003 is string 3 of resource 10.
	 */
	public static String RM_GetString(int resourceID)
	{
		return ((String[]) RM_Resource[resourceID >>> 16])[resourceID & 0xFFFF];
	}

	
	
	private static int RM_GetNumberOfResourceToLoad()
	{
		return RM_ResourceToLoad;
	}

	
	
	/**
	 * Subtracts archive sizes until the ID goes negative. ID 20 gives 20-21=-1, so archive 0; ID
	 * 22 gives 22-21=1, then 1-3=-2, so archive 1. Expects 0 <= ID < 206.
	 */
	private static int RM_FindArchive(int Resource_ID)
	{
		int l_Archive = -1;
		do
		{
			l_Archive++;
			Resource_ID -= RM_Archive_Information[l_Archive];
		}
		while(Resource_ID >= 0);

		return l_Archive;
	}

	
	
	/**
	 * Big-endian base-128 integer: each byte adds 7 bits and a set high bit means more bytes
	 * follow. 0x81 0x05 gives (1<<7)|5 = 133. A read error returns what was gathered so far, which
	 * is 0 if the first byte fails.
	 */
	private static int RM_ProgressiveInteger_Read(DataInputStream In)
	{
		int l_Output = 0;
		try
		{
			byte b_Read;
			do
			{
				b_Read = In.readByte();
				l_Output = (l_Output << 7)|(((int)b_Read)&0x7F);
			}
			while(b_Read < 0);
		}catch (Exception stream) {}
		return l_Output;
	}

	
	
	// API

	public static void RM_Initialize()
	{
		RM_Manager_Status = RM_MANAGER_STATUS_READY;

		// Must equal the sum of RM_Archive_Information[0..24].
		RM_Resource = new Object[206];

		// Resource status
		RM_Resource_Status = new byte[206];

		// Archive information
		RM_Archive_Information = new int[75];

		// The 75 slots are three blocks of 25, one slot per archive: 0-24 hold how many resources
		// each archive contains, 25-49 count its pending loads and 50-74 its pending frees. Only
		// the first block is set here. The 25 counts add up to 206, the size of the resource
		// tables, so resource IDs run 0..205 in archive order.
		RM_Archive_Information[0] = 21;
RM_Archive_Information[1] = 3;
RM_Archive_Information[2] = 6;
RM_Archive_Information[3] = 4;
RM_Archive_Information[4] = 3;
RM_Archive_Information[5] = 3;
RM_Archive_Information[6] = 3;
RM_Archive_Information[7] = 7;
RM_Archive_Information[8] = 3;
RM_Archive_Information[9] = 3;
RM_Archive_Information[10] = 3;
RM_Archive_Information[11] = 4;
RM_Archive_Information[12] = 4;
RM_Archive_Information[13] = 2;
RM_Archive_Information[14] = 4;
RM_Archive_Information[15] = 3;
RM_Archive_Information[16] = 3;
RM_Archive_Information[17] = 3;
RM_Archive_Information[18] = 3;
RM_Archive_Information[19] = 3;
RM_Archive_Information[20] = 38;
RM_Archive_Information[21] = 26;
RM_Archive_Information[22] = 24;
RM_Archive_Information[23] = 16;
RM_Archive_Information[24] = 14;

		return;
	}

	
	
	/**
	 * Calling it twice has no extra effect. If the resource is still loaded with a free pending,
	 * that free is cancelled instead of queuing a load.
	 */
	public static void RM_Load(int resourceID)
	{
		if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_ENABLED_MASK) == 0)
		{
			RM_Resource_Status[resourceID] |= RM_RESOURCESTATUS_ENABLED_MASK;
			RM_ResourceToLoad++;
			int iArchive = RM_FindArchive(resourceID);

			if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_LOADED_MASK) == 0)
			{
				RM_Archive_Information[iArchive + 25]++;
			}
			else
			{
				RM_Archive_Information[iArchive + 50]--;
			}

			if(RM_Manager_Status == RM_MANAGER_STATUS_READY)
			{
				RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
			}
		}
	}

	
	
	/**
	 * Mirror of RM_Load. Freeing a resource whose load is still pending only cancels that load.
	 */
	public static void RM_Free(int resourceID)
	{
		if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_ENABLED_MASK) != 0)
		{
			RM_Resource_Status[resourceID] &= (~RM_RESOURCESTATUS_ENABLED_MASK);
			RM_ResourceToFree++;

			int iArchive=RM_FindArchive(resourceID);

			if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_LOADED_MASK) != 0)
			{
				RM_Archive_Information[iArchive + 50]++;
			}
			else
			{
				RM_Archive_Information[iArchive + 25]--;
			}

			if(RM_Manager_Status == RM_MANAGER_STATUS_READY)
			{
				RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
			}
		}
	}

	
	
	// iTime is the maximum time that the Load function will spend to complete resource loading (-1 means no limit)
	// it returns -1 if nothing had to be synchronized, otherwise the number of resources loaded by this call
	public static int RM_Synchronize(int iTimeSlice)
	{
		// Returns -1 when READY. Otherwise it returns the number of resources loaded by this call,
		// which may be 0.
		int iReturnStatus = 0;
		if(RM_Manager_Status == RM_MANAGER_STATUS_READY)		// no resource needs to be loaded nor deleted
		{
			RM_Current_Open_Archive_Index = 0;
			RM_Current_Resource_ID = 0;
			RM_Current_Resource_Count_Remaining = 0;
			try
			{
				if(Archive_InputStream != null)
				{
					Archive_InputStream.close();
					Archive_InputStream = null;
					System.gc();
				}
			}catch (Exception sex) { }
			return -1;
		}

		RM_Manager_Status = RM_MANAGER_STATUS_SYNCING;					// Free Phase

		// free all elements
		if(RM_ResourceToFree > 0)		// if there are some resources to free
		{
			// Walks the IDs archive by archive. Archives with no pending frees are skipped whole
			// by adding their size.
			int iFirst_ID = 0;
			for(int i = 0; i < 25; i++)
			{
				int iNum = RM_Archive_Information[i];

				while(RM_Archive_Information[i+50] > 0)
				{
					// Frees only entries that are loaded and no longer enabled, so resources
					// re-requested since RM_Free stay.
					if((RM_Resource_Status[iFirst_ID] & (RM_RESOURCESTATUS_ENABLED_MASK+RM_RESOURCESTATUS_LOADED_MASK)) == RM_RESOURCESTATUS_LOADED_MASK)
					{
						// Update global informations
						RM_ResourceToFree--;
						RM_Resource[iFirst_ID]=null;

						// Update individual informations
						RM_Resource_Status[iFirst_ID] &= (~RM_RESOURCESTATUS_LOADED_MASK);

						// Update Archive informations
						RM_Archive_Information[i+50]--;
					}

					iFirst_ID++;
					iNum--;
				}
				// iNum is what is left of this archive's IDs, so this lands on the first ID of the
				// next archive.
				iFirst_ID += iNum;
			}
			System.gc();
		}


		RM_Manager_Status = RM_MANAGER_STATUS_SYNCING_LOAD;						// Load phase

		// Total Data initialization
		int CurrentTime=0;
		int iDataLength=0;
		// A sync cut short by its time slice resumes from the saved archive, ID and remaining
		// count.
		int iStartResource_ID = RM_Current_Resource_ID;
		long lStartTime = System.currentTimeMillis();

		for(int iArchiveCurrent = RM_Current_Open_Archive_Index; iArchiveCurrent < 25; iArchiveCurrent++)		// iArchiveCurrent = Archive Number
		{

			// Initialize data
			int iResourcesInArchive;
			// Resume inside an archive only if the same archive's stream is still open; otherwise
			// start at its first entry.
			if((RM_Current_Open_Archive_Index == iArchiveCurrent) && (Archive_InputStream != null))
			{
				iResourcesInArchive = RM_Current_Resource_Count_Remaining;
			}
			else
			{
				iResourcesInArchive = RM_Archive_Information[iArchiveCurrent];
				RM_Current_Resource_Count_Remaining = iResourcesInArchive;
			}



			if(RM_Archive_Information[iArchiveCurrent + 25] > 0)		// if there are some resources to load
			{
				try
				{
					if((RM_Current_Open_Archive_Index != iArchiveCurrent) || (Archive_InputStream == null))
					{
						// Each archive is a root resource file named by its index, for example
						// "/3".
						Archive_InputStream = new DataInputStream(((new Object()).getClass()).getResourceAsStream("/"+iArchiveCurrent)); 				// I have to catch the data file for resource
						RM_Current_Open_Archive_Index = iArchiveCurrent;
					}

					while(RM_Archive_Information[iArchiveCurrent + 25] > 0)
					{							// If there are still resource to load
						// Every entry starts with its byte length, so unwanted entries can be
						// skipped whole.
						iDataLength = RM_ProgressiveInteger_Read(Archive_InputStream);
						if((RM_Resource_Status[iStartResource_ID] & (RM_RESOURCESTATUS_ENABLED_MASK+RM_RESOURCESTATUS_LOADED_MASK)) == RM_RESOURCESTATUS_ENABLED_MASK)
						{			// but you load only the ENABLED ones
							// Update global informations
							iReturnStatus++;
							RM_ResourceToLoad--;

							// The length includes the type byte read next.
							iDataLength--;
							int iType = (int)Archive_InputStream.readUnsignedByte();
							switch(iType)
							{
							// String table: a count, then for each string a length and its
							// ISO8859_1 bytes.
							case 3:	
								String[] AString = new String[RM_ProgressiveInteger_Read(Archive_InputStream)];
								for(int i_st =0; i_st < AString.length; i_st++)
								{
									byte[] app = new byte[RM_ProgressiveInteger_Read(Archive_InputStream)];

									Archive_InputStream.readFully(app); 
									try
									{
										AString[i_st]=new String(app, "ISO8859_1");
									}catch (Exception sex) { }

									app=null;
								}
								RM_Resource[iStartResource_ID] = AString;
								AString=null;
								break;
							// Encoded image data, decoded by Image.createImage.
							case 4:			
								byte[] app = new byte[iDataLength];

								Archive_InputStream.readFully(app); 
								RM_Resource[iStartResource_ID] = Image.createImage(app, 0, iDataLength);

								app=null;
								break;
							// Any other type is kept as the raw byte array.
							default:			
								app = new byte[iDataLength];

								Archive_InputStream.readFully(app); 
								RM_Resource[iStartResource_ID] = app;

								app=null;
								break;
							}

							// Update individual informations
							RM_Resource_Status[iStartResource_ID] |= 6;

							// Update Archive informations
							RM_Archive_Information[iArchiveCurrent + 25]--;

							System.gc();
							Thread.yield();	// Loosing CPU

							long lEndLoadTime = System.currentTimeMillis();

							// With no limit (-1) the elapsed time stays 0, so the slice check
							// below never fires.
							CurrentTime = iTimeSlice==-1?0:(int)(lEndLoadTime - lStartTime);		// To track time

							// Saves the position after the entry just loaded, so the next call
							// starts at the following one.
							if(iTimeSlice != -1 && CurrentTime >= iTimeSlice)
							{
								iStartResource_ID++;
								RM_Current_Resource_ID = iStartResource_ID;
								iResourcesInArchive--;
								RM_Current_Resource_Count_Remaining = iResourcesInArchive;

								if(RM_Current_Resource_Count_Remaining == 0)		// increase n archive top
								{
									if(RM_ResourceToLoad == 0)
									{
										// There is nothing else to load
										RM_Manager_Status = RM_MANAGER_STATUS_READY;
										RM_Current_Open_Archive_Index = 0;
										RM_Current_Resource_ID = 0;
										RM_Current_Resource_Count_Remaining = 0;

										try
										{
											if(Archive_InputStream != null)
											{
												Archive_InputStream.close();
												Archive_InputStream = null;
												System.gc();
											}
										}catch (Exception sex) { }
										return iReturnStatus;
									}
									else
									{
										RM_Current_Open_Archive_Index++;
										RM_Current_Resource_ID++;
										RM_Current_Resource_Count_Remaining = 0;
										try
										{
											if(Archive_InputStream != null)
											{
												Archive_InputStream.close();
												Archive_InputStream = null;
												System.gc();
											}
										}catch (Exception sex) { }
										RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
										RM_Current_Open_Archive_Index = 0;
										RM_Current_Resource_ID = 0;
										RM_Current_Resource_Count_Remaining = 0;
										return iReturnStatus;
									}
								}

								// Leaving NEERDSYNCH makes the next call run again instead of
								// returning -1.
								RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
								return iReturnStatus;
							}
						}
						else
						{
							// Skips payloads that are not pending, including ones already loaded.
							Archive_InputStream.readFully(new byte[iDataLength]);
						}
						iStartResource_ID++;
						iResourcesInArchive--;
						RM_Current_Resource_Count_Remaining = iResourcesInArchive;
					}

					// Archive is finished
					Archive_InputStream.close();
					Archive_InputStream = null;
					System.gc();
				}catch (Exception sex) {}
			}

			// If nothing was read from this archive, this advances past all its IDs to the next
			// archive's first one.
			iStartResource_ID += iResourcesInArchive;
			RM_Current_Resource_ID = iStartResource_ID;
			RM_Current_Resource_Count_Remaining = iResourcesInArchive;
		}

		RM_Manager_Status = RM_MANAGER_STATUS_READY;

		RM_Current_Open_Archive_Index = 0;
		RM_Current_Resource_ID = 0;
		RM_Current_Resource_Count_Remaining = 0;
		try
		{
			if(Archive_InputStream != null)
			{
				Archive_InputStream.close();
				Archive_InputStream = null;
				System.gc();
			}
		}catch (Exception sex) { }
		return iReturnStatus;
	}

	
	
	/***********************************************
	 *                                             *
	 * SOUNDS MANAGEMENT (MIDI, WAV, AMR)          *
	 *                                             *
	 ***********************************************/

	private static int SoundGetSoundID(int iMelodyID)
	{
		// Maps melody index 0-14 to a resource ID. Melodies 11 and 12 share resource 190. Any
		// other index gives -1.
		switch(iMelodyID)
		{
			case 0: return 179;
			case 1: return 178;
			case 2: return 180;
			case 3: return 177;
			case 4: return 176;
			case 5: return 188;
			case 6: return 191;
			case 7: return 182;
			case 8: return 189;
			case 9: return 183;
			case 10: return 185;
			case 11: return 190;
			case 12: return 190;
			case 13: return 184;
			case 14: return 181;
		}
		
		return -1;
	}
	private static final int SOUND_SIZE = 15;

	private static void SoundInit()
	{
		//Stop sound
		m_bSoundPlaying = false;

		m_nbSoundCreated = 0;
		m_iCurrentSound = -1;

		for(int i=0; i<SOUND_SIZE; i++)
		{
			if(m_SoundPlayer[i] != null)
			{
				m_SoundPlayer[i].close();
				m_SoundPlayer[i] = null;
			}
		}

		System.gc();
	}

	
	
	// Returns the index in soundFormat matching the data header, or -1 if unknown
	public static int GetSoundFormat(byte[] data, int offset, int length)
	{
		int iStart = offset;
		for(int iFormat = 0; iFormat < soundHeader.length; iFormat++)
		{
			// Compares the leading bytes with each magic string, then rewinds offset before trying
			// the next format.
			if((char)data[offset++] == soundHeader[iFormat].charAt(0))
			{
				int iHeaderLength = soundHeader[iFormat].length();
				boolean bMatch = true;
				for(int c = 1; c < iHeaderLength; c++)
				{
					if(soundHeader[iFormat].charAt(c) != (char)data[offset++])
					{
						bMatch = false;
						break;
					}
				}
				if(bMatch)
				{
					return iFormat;
				}
			}
			offset = iStart;
		}
		return -1;
	}

	
	
	/**
	 * strMime is not used; the MIME type comes from the data's header. Returns null for an unknown
	 * header or if player creation throws.
	 */
	private static Player CreateSound(int iResourceID, String strMime)
	{
		Player player = null;
		RM_Load(iResourceID);
		// With no time limit the sync finishes in one call, so the data is in the table on the
		// next line.
		RM_Synchronize(-1);
		byte[] data = RM_GetResource_Array_Byte(iResourceID);
		// The byte array stays reachable through data after the table slot is cleared by the sync
		// below.
		RM_Free(iResourceID);
		RM_Synchronize(-1);
		try
		{
			if(data != null)
			{
				int iFormat = GetSoundFormat(data, 0, data.length);
				if(iFormat != -1)
				{
					String strType = soundFormat[iFormat];
					player = Manager.createPlayer(new ByteArrayInputStream(data), strType);
				}
			}
		}catch (Exception e) { }
		data = null;
		return player;
	}

	
	
	private static void SoundPreLoad(int iSound)
	{
		int iResourceID = SoundGetSoundID(iSound);
		if(iResourceID == -1)
		{
			return;
		}
		if(m_SoundPlayer[iSound] != null)
		{
			return;
		}
		try
		{
			// only one player is kept at a time: release the others first
			if(m_nbSoundCreated >= 1)
			{
				// Only one player is kept at a time; earlier ones are closed first.
				for(int i=0; i<SOUND_SIZE; i++)
				{
					if(m_SoundPlayer[i] != null)
					{
						m_SoundPlayer[i].close();
						m_SoundPlayer[i] = null;
						m_nbSoundCreated--;
						if(m_nbSoundCreated < 1)
						{
							break;
						}
					}
				}
			}
			System.gc();
			// If CreateSound returns null, realize throws, the catch swallows it and the count is
			// not raised.
			m_SoundPlayer[iSound] = CreateSound(iResourceID, "audio/midi");
			m_SoundPlayer[iSound].realize();
			m_SoundPlayer[iSound].prefetch();
			m_nbSoundCreated++;
		}catch (Exception e) { }
	}

	
	
	public static void Sound_CreateAllSounds()
	{
		// The loop runs once, for i = 14 only.
		for(int i=14; i>13; i--)
		{
			SoundPreLoad(i);
		}
		m_nbSoundCreated = 1;
	}
	
	
	
	static int m_transition_source_state, m_transition_type, m_transition_state;
	static boolean m_transition_popAllAndSwitchState;
	final int TRANSITION_STATE_INVALID = -1;
	final int TRANSITION_STATE_START = 0;
	final int TRANSITION_STATE_COMPLETE = 1;
	final int TRANSITION_TYPE_INVALID = -1;
	final int TRANSITION_TYPE_LOADING = 0;
	
	
	
	final int TRANSITION_TYPE_LOADING2 = 1;
	final int TRANSITION_TYPE_LOADING3 = 2;
	final int TRANSITION_TYPE_LOADING4 = 3;
	final int TRANSITION_TYPE_LOADING5 = 4;
	static int[] m_pProfile = new int[8];
	static int m_iStartingCash = 0;
	static StringBuffer[] m_pProfileStr = new StringBuffer[1];
	/**
	 * Creates the single profile buffer with an initial capacity of 5 chars.
	 */
	static
	{
		for(int i=0;i<1;i++)
		{
			m_pProfileStr[i] = new StringBuffer(5);
		}
	}
	static boolean m_in_simulation;
	static String[] m_pSoftKeys = new String[4];

	static int s_iDialogQueueTail;

	static int s_iDialogQueueHead;

	static int s_iDialogCurrent;

	static String[] s_pDialogQueue_String = new String[4];

	static int[] s_pDialogQueue_Type = new int[4];

	static boolean s_bIsMenuState;
	static AnimatedObjectData[] m_pBallsAnimationDataTemp = new AnimatedObjectData[16];
	static long m_lTimer = 0L;
	int m_nJukeboxState;
	AnimatedObject[] m_pJukeboxText = new AnimatedObject[2];
	static int minTmpY = 298;
	static int maxTmpY = 0;
	static int[] s_pMenuVisibles = new int[4];

	static boolean s_bIsAccessChallenge;
	static int[] SM_Game_state = new int[8];
	static int SM_Game_depth;
	static Graphics3D m_Graphics3d;
	static Background s_background;
	static Background s_backgroundNoColorClear;
	static World s_worldTable;
	static Mesh s_meshTableSurface;
	static World world;

	static World[] s_characters = new World[4];
	static World s_currentCharacterMesh;
	static boolean s_currentCharacterMeshAvailable;
	static final String[] kPlayerTextures = {
		"/deputy_texture.png",
		"/allison_texture.png",
		"/elisa_texture.png",
		"/richblck_texture.png"		};
	static final int[] kPlayerMeshIDs = {
		81,
		87,
		175,
		163
	};
	static CompositingMode s_commonCompositingMode;
	static Mesh s_meshCue;
	static Transform s_cueTransform;
	static Camera[] s_cameras;
	static Camera s_versusCamera;
	static Camera s_oldCamera;
	static Transform m_cameraTransform;
	static Transform s_projectionTransform;
	static Transform s_tempTransform;
	static float[] s_scaleBias;
	static float[] s_bias;
	static CPool3DBallGroup s_ballGroup;
	static float s_cueCameraAngle;
	static float s_cueCameraOffset;
	static float[] s_vector = new float[4];
	static boolean s_topCamera;
	static int s_animTime;
	static int s_currentGhostBallHighlight;
	static boolean s_data3DLoaded = false;
	static boolean s_updateAccelerationBuffer;
	static boolean s_renderAccelerationBuffer;
	final static String[] kRoom_Filesnames = {
		"/alabama_high.m3g",
		"/talahassee_high.m3g",
		"/sanantonio_high.m3g",
		"/lasvegas_high.m3g"		
	};

	/**
	 * Only the first room lists background layer IDs; the others are empty.
	 */
	final static short[][] kRoom_BackgroundLayerIDs = {
		{ 166, 171 },
		{  },
		{ },
		{ }
	};

	static int s_aspectCanvasWidth;
	static int s_aspectCanvasHeight;
	static Transform s_ballTransform = new Transform();
	static float kScale2Dto3DX = 5.31806f;
	static float kScale2Dto3DY = 5.068192f;
	/**
	 * 113 * 5.068192 = 572.71, plus 90 gives about 662.71.
	 */
	static float kBallsOffsetX = 90.0f + 113.0f * kScale2Dto3DY;
	/**
	 * 55 * 5.31806 = 292.49, so -106 - 292.49 gives about -398.49.
	 */
	static float kBallsOffsetY = -106.0f - 55.0f * kScale2Dto3DX;
	static int kTablePositionY=450;
	static int kBallPositionY = 465;
	static final float kCueOffsetY=kBallPositionY;
	static float kCharacterScale = 350.0f;
	static float kCueSpecialMoveOffsetY = kBallPositionY;
	static final float[] s_pocketAngles = {
		-225.0f,
		45.0f,
		180.0f,
		0.0f,
		-135.0f,
		-45.0f
	};
	static Transform m_CameraCompositeTransform=new Transform();
	static float dx=0.0f, dy=50.0f, dz=-200.0f, rangle=-45.0f, rx=1.0f;
	static float kCueCenterOffset = 220.0f;
	static float s_characterCameraAngle;
	static int[] s_aiIngameRegionID = {100, 200, 300, 400, 500};
	static boolean s_bUpdateIngameRegion = false;
	static int s_iIngameKeyTouch = 0;
	static boolean s_bIsTouchDirectionKey;
	static int cue_counter = 0;
	static float[] characterPos = {250, -400, -3000};
	/**
	 * Unit quad corners in counter-clockwise order: (-1,-1), (1,-1), (1,1), (-1,1).
	 */
	static final short[] vertices = {
		-1, -1, 0, 
		1, -1, 0, 
		1, 1, 0,
		-1, 1, 0
	}; 
	static final short[] vertices4D = {
		-1, -1, 0, 1, 
		1, -1, 0, 1, 
		1, 1, 0, 1,
		-1, 1, 0, 1
	}; 
	/**
	 * V is flipped so image row 0 maps to the quad's top edge at y = 1.
	 */
	static final short[] uv = {
		0, 1, 
		1, 1, 
		1, 0,
		0, 0 
	}; 
	/**
	 * Strip order 0,1,3,2 splits the quad into triangles (0,1,3) and (1,3,2).
	 */
	static final int[] indices = {
		0, 1, 3, 2 
	}; 
	static float[] ghostBallPos;
	static int[] ghostBallColor;
	static int[] ghostBallAlpha;  
	static int[] ghostBallRadius;
	static Transform s_ghostBallTransform;
	static int m_nGhostBallCount;

	static VertexBuffer m_pVB;
	static VertexArray m_pVA;
	static TriangleStripArray m_pTSA;
	static short[] pData;

	static float[] vtemp;
	static Appearance app;

	static VertexBuffer m_vbRectangle;
	static TriangleStripArray m_tsaRectangle;
	static Appearance appRectangle;
	static int iBackBufferStartPosX;
	static boolean g_bIgnoreLimitFramerate;
	boolean m_bAlive = true;
	boolean m_bInit;
	static boolean m_bIsGamePaused = false;
	static boolean m_bWasGamePaused;
	static boolean bSoundOn = true;
	static boolean bMusicOn = true;
	static boolean bControlSet1 = true;
	
	
	static Image g_imgAccelerationBuffer;
	static Graphics g_graAccelerationBuffer;

	static Graphics g_graBackBuffer;
	static Graphics s_graFrontBuffer;

	static boolean m_bForceMusicReplay = false;
	static long m_lMusicStartTimer = 0;
	public static String err = "*";


	volatile boolean m_bPainting;

	static long m_lTimeCurrent = System.currentTimeMillis();		/// Stores the current time (as read from System.currentTimeMillis()
	long m_lTimeLast;
	
	
	static int m_iTimeDiff;
	static int m_iTimeTick;


	static boolean s_bIsWaitForInterrupt = true;

	static boolean m_resetKeypadQueue = true;

	Font debug_font = Font.getFont(Font.FACE_MONOSPACE,
	Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static boolean cheat_bUnlocked;
	static boolean cheat_bActive;
	static int cheat_iKeySequence;
	
	
	static Random _rand;
	
	public static int m_iPressedButton;
	public static int m_iReleasedButton;
	public static int m_iOnOverButton;
	public static int m_iClickedButton;
	static boolean initialized;

	static int[] s_pClip = new int[4];
	
	static int s_iKeyPressedStep=0;

	static int[] s_pMenuButtonsPos;
	static int s_iMenuButtonLength;

	public static int lastState = 0;

	/**
	 * Only one sound plays at a time: any current sound is stopped first, and m_iCurrentSound
	 * stays -1 when nothing is playing. iIdSound must be -1 or 0..14; a slot that cannot be
	 * preloaded stays null and nothing plays.
	 */
	public static void SoundPlay(int iIdSound, boolean bEnd, int count) {

		// sound ON/OFF
		if (!bSoundOn) {
			return;
		} else if (iIdSound == -1) {
			return;
		}

		SoundStop();
		try {
			// Set sound to play
			if (m_iCurrentSound != -1) {
				m_bSoundPlaying = false;
				m_iCurrentSound = -1;
			}

			// Players are created lazily on first use.
			if (m_SoundPlayer[iIdSound] == null) {
				SoundPreLoad(iIdSound);
			}

			if (m_SoundPlayer[iIdSound] != null) {
				m_bSoundPlaying = true;
				m_SoundPlayer[iIdSound].start();
				m_iCurrentSound = iIdSound;
			}
		} catch (Exception e) {
		}
	}

	private static void SoundStop() {
		if (m_iCurrentSound < 0) {
			return;
		}

		try {
			m_SoundPlayer[m_iCurrentSound].stop();
			m_bSoundPlaying = false;
			m_iCurrentSound = -1;
		} catch (Exception e) {
		}
	}

	public static boolean SoundPlaying(int iSound) {
		if (iSound == -1) {
			return false;
		}

		if (m_SoundPlayer[iSound] != null) {
			return m_SoundPlayer[iSound].getState() == Player.STARTED;
		} else {
			return false;
		}

	}

	// ----------------------------------------
	// MUSIC

	public static void SoundMusicPlay(int iIdSound, boolean bEnd, int count) {
		if (bMusicOn) {
			if (iIdSound != -1) {
				SoundPlay(iIdSound, bEnd, 1);
			}
			
		}
	}

	/**
	 * Music and effects share the single current-sound slot, so starting an effect stops the
	 * music. Returns the playing music id (0..4) or -1.
	 */
	public static int SoundMusicPlaying() {

		// only sounds 0..4 count as music
		if (m_iCurrentSound <= 4 && m_iCurrentSound != -1) {
			if (m_SoundPlayer[m_iCurrentSound] != null) {
				int iTemp = m_SoundPlayer[m_iCurrentSound].getState();
				if (iTemp == Player.STARTED) {
					return m_iCurrentSound;
				}
			}

		}
		return -1;
	}

	/**
	 * Keep this list in step with SoundFree; id 188 is in both branches.
	 */
	private static void SoundLoad(boolean bLowEnergy) {
		if (bLowEnergy) {
			RM_Load(179);
			RM_Load(188);
		} else {
			RM_Load(178);
			RM_Load(180);
			RM_Load(177);
			RM_Load(176);
			RM_Load(191);
			RM_Load(181);
			RM_Load(182);
			RM_Load(188);
			RM_Load(190);
			RM_Load(184);
			RM_Load(189);
			RM_Load(183);
			RM_Load(185);
		}

		RM_Synchronize(-1);
	}

	private static void SoundFree(boolean bLowEnergy) {
		if (bLowEnergy) {
			RM_Free(179);
			RM_Free(188);
		} else {
			RM_Free(178);
			RM_Free(180);
			RM_Free(177);
			RM_Free(176);
			RM_Free(191);
			RM_Free(181);
			RM_Free(182);
			RM_Free(188);
			RM_Free(190);
			RM_Free(184);
			RM_Free(189);
			RM_Free(183);
			RM_Free(185);
		}

		GameCanvasEx.RM_Synchronize(-1);
	}

	/**
	 * Bytes {0x34, 0x12} give 0x1234; the result is always 0..65535.
	 */
	static int readUnsignedShortLittleEndian(byte[] data, int idx) {
		return ((data[idx + 0] & 0xFF) <<  0)
				 + ((data[idx + 1] & 0xFF) <<  8);
	}
	/**
	 * A first byte of 0x80 or more gives a negative result.
	 */
	static int readIntBigEndian(byte[] data, int idx) {
		return ((data[idx + 0] & 0xFF) << 24)
				 + ((data[idx + 1] & 0xFF) << 16)
				 + ((data[idx + 2] & 0xFF) <<  8)
				 + ((data[idx + 3] & 0xFF) <<  0);
	}

	/**
	 * For Top > 0 the result is 0..Top-1, because |x % Top| < Top.
	 */
	static int getRandomNumber (int Top){ 
		int pRandom = new Random().nextInt(); 
		if(Top > 0 ) { 
			 pRandom = pRandom%Top; 
		} 
		if(pRandom < 0 ) { 
			 pRandom = -pRandom; 
		} 
		return pRandom; 
	}
	
	/**
	 * iRGB needs at least one nonzero channel, since the largest channel is the divisor. Alpha is
	 * dropped. Example: 0x804020 at brightness 255 uses divisor 128 (0x80) and gives 0xFF7F3F.
	 * iBrightness above 255 spills into the neighboring channel.
	 */
	static int Color_ChangeBrightness_RGB888(int iRGB, int iBrightness) {

		int iR = (iRGB & 0x00ff0000) >> 16;
		int iG = (iRGB & 0x0000ff00) >> 8;
		int iB = (iRGB & 0x000000ff) >> 0;
		int iBrightnessHighest = iR > iG ? iR : iG;
		iBrightnessHighest = iBrightnessHighest > iB ? iBrightnessHighest : iB;

		iR = iR * iBrightness / iBrightnessHighest;
		iG = iG * iBrightness / iBrightnessHighest;
		iB = iB * iBrightness / iBrightnessHighest;

		return iR << 16 | iG << 8 | iB << 0;
	}

	// counts the set bits
	static int CountBits_Linear(int iBits) {
		int iCount = 0;

		while (iBits != 0) {
			if ((iBits & 1) != 0) {
				iCount++;
			}

			// The unsigned shift lets negative inputs reach zero; 0xF0 gives 4.
			iBits = iBits >>> 1;
		}

		return iCount;
	}

	// similar to Math.floor(Math.log(A)/Math.log(2))
	static int MostSignificativeBit_Linear(int iBits) {
		int iPos = 31;

		while (iBits != 0) {
			if ((iBits & 1 << 31) != 0) {
				return iPos;
			}

			iBits = iBits << 1;
			iPos--;
		}

		return -1;
	}

	/**
	 * -1 stays the "unmapped" marker, and other negative entries are read as 129..255 (a stored -2
	 * becomes 254).
	 */
	private static int BaseConvertInt(byte b) {
		int i = BaseConvert[b & 0xFF];
		if (i < -1)
			i = 256 + i;
		return i;
	}

	/**
	 * pStrTokens and pStrReplacements are parallel arrays. Matching is case-sensitive, and at a
	 * given position the first token in array order wins.
	 */
	private static String Font_ReplaceSubStrings( String pStr, String []pStrTokens, String []pStrReplacements )
	{
	    int iLast=0;
	    int iLen = pStr.length();
	    
	    int iLenTokens[] = new int[pStrTokens.length];
	    
	    StringBuffer temp = new StringBuffer(iLen);
	    

	    for( int j=0; j<pStrTokens.length; j++ )
	        iLenTokens[j] = pStrTokens[j].length();

	    for( int i=0; i<iLen; i++ )
	    {
	        for( int j=0; j<pStrTokens.length; j++ )
	        {
	            if(i + iLenTokens[j] < iLen && pStr.regionMatches(false, i, pStrTokens[j], 0, iLenTokens[j]))
	            {
	                if(iLast < i)
	                {
	                	  temp.append(pStr.substring(iLast,i));
	                }
	                
	                temp.append(pStrReplacements[j]);
	                iLast = i + iLenTokens[j];
	                i = iLast + 0;
	                
	                break;
	            }
	        }
	    }

	    if (iLast < iLen) {
	    	temp.append(pStr.substring(iLast, iLen ));
	    }
	    
		return temp.toString();
	}

	/**
	 * Replaces only the first occurrence.
	 */
	private static String Font_ReplaceSubstring(
			String astr, String atoken, String arepl) {
		int p = astr.indexOf(atoken);
		
		if(p < 0)
			return astr;
		
		StringBuffer sb = new StringBuffer(astr);		
		sb.delete(p, p + atoken.length());
		sb.insert(p, arepl);
		
		return sb.toString();
	}

	/**
	 * ("Score %i", 42) gives "Score 42".
	 */
	private static String Font_InsertValue(String astr, int avalue) {
		return Font_ReplaceSubstring(astr, "%i", Integer.toString(avalue));
	}

	/**
	 * The first iStartLine lines are skipped. Each later line moves down by 1.25 times the line
	 * spacing: a spacing of 13 gives (13*5)>>2 = 16.
	 */
	static void Font_GfxFontDrawLinesCenteredColor(Graphics graphics, String sString, int iX, int iY, int iColor, int iStartLine, int iLineCount)
	{
		 m_iStringSearchIndex = 0;

		    for (int i = 0; i < iStartLine; i++) {
		        if (GfxFontGetNextLine(sString) == null)
		            return;
		    }

		    for (int i = 0; i < iLineCount; i++) {
		        String sLine = GfxFontGetNextLine(sString);
		        if (sLine == null)
		            break;

		        GfxFontDrawStringCenteredColor(graphics, sLine, iX, iY, iColor);

		        // Carries any color set by a '_' marker on into the next line.
		        iColor = m_iFontCurrentColor;
		        iY += (m_byLineSpacing * 5) >> 2;
		    }

	}

	/**
	 * Greedy word wrap to width W, measured with the current font spacing. The chosen break before
	 * an overlong word becomes 0x7F, a soft line break. xx is the width of the line up to the last
	 * break, addx the width of the current word, ss the tab offset, and prel the index of the last
	 * break character.
	 */
	static String Font_StringToMultiString(String sString, int W) {

		int ccc;
		int ss = 0;
		// Starting at minus one space keeps the first word from being charged a leading space.
		int xx = -m_bySpaceSize;
		int addx = 0;
		int prel = -1;

		if (sString.length() == 0)
			return sString;

		if (s_pMultiString == null) {
			s_pMultiString = new StringBuffer(sString);
		} else {
			s_pMultiString.ensureCapacity(sString.length());
			s_pMultiString.insert(0, sString);
		}

		for (int i = 0; i < s_pMultiString.length(); i++) {
			byte b = (byte) s_pMultiString.charAt(i);
			byte bNext = ' ';

			if (i + 1 < s_pMultiString.length()) {
				bNext = (byte) s_pMultiString.charAt(i + 1);
			}

			// word break: a space not followed by punctuation, a line break or a hyphen
			if ( (b == ' ' && bNext != '!' && bNext != '?' && bNext != ':' && bNext != ';')
					|| b == '|'
					|| b == 0x7F
					|| b == '-') {

				if (ss + xx + addx + m_bySpaceSize > W) {

					// A hyphen is kept and 0x7F is inserted after it, so its width moves to the
					// next line with the word. The insert shifts later indices by one, and the
					// loop bound rereads the length.
					if ((byte) s_pMultiString.charAt(prel) == '-') {

						s_pMultiString.insert(prel + 1, (char) 0x7F);
						addx += GetFontModuleWidth((byte) '-');
					} else {
						s_pMultiString.setCharAt(prel, (char) 0x7F);
						
					}
					
					 xx = addx;
				} else {
					xx = xx + addx + m_bySpaceSize;
				}

				// A '|' is a hard line break and also resets the tab offset.
				if (b == '|') {
					xx = -m_bySpaceSize;
					ss = 0;
				} else if (b == (byte) 0x7F) {
					xx = -m_bySpaceSize;
				}

				addx = 0;
				prel = i;
			} else if (b == '%' && i + 1 < s_pMultiString.length()
					&& s_pMultiString.charAt(i + 1) == 't') {
				ss += m_byTabSize;
			} else if (b == '_') {
				// color marker, takes no width
			}

			else {
				ccc = BaseConvertInt(b);
				if (ccc >= 0) {
					addx += GetFontModuleWidth(ccc) + m_byLetterSpacing;
				} else {
					addx += m_bySpaceSize;
				}
			}
		}

		// The last word is never followed by a break character, so it is checked here.
		if (xx + addx + m_bySpaceSize > W) {

			if ((byte) s_pMultiString.charAt(prel) == '-') {
				s_pMultiString.insert(prel + 1, (char) 0x7F);
			} else {
				s_pMultiString.setCharAt(prel, (char) 0x7F);
			}
		}

		String sReturn = s_pMultiString.toString();

		s_pMultiString = null;
	
		return sReturn;



	}

	private static int GfxFontMultiStringsLargestWidth(String sString) {
		if (sString.length() == 0)
			return 0;

		int iReturn = 0;
		m_iStringSearchIndex = 0;

		do {
			String s = GfxFontGetNextLine(sString);

			if (s == null) {
				break;
			}

			int n = GfxFontGetStringWidth(s);

			if (n > iReturn) {
				iReturn = n;
			}
		} while (true);

		return iReturn;
	}

	/**
	 * Returns the next segment split at '|' or 0x7F, or null when none are left. The iterator
	 * state lives in m_iStringSearchIndex and m_iStringSearchLast; set the index to 0 to restart,
	 * and m_iStringSearchLast is -1 once the string is used up. Byte indexes equal char indexes
	 * because ISO8859_1 uses one byte per char.
	 */
	private static String GfxFontGetNextLine(String sStringOriginal) {
		boolean bFound = false;
		int iEnd = 0;

		if (m_iStringSearchIndex == 0) {
			m_iStringSearchLast = 0;
		}

		if (m_iStringSearchLast == -1) {
			return null;
		}

		byte pData[] = null;
		try {
			pData = sStringOriginal.getBytes("ISO8859_1");
		} catch (Exception e) {
		}

		iEnd = m_iStringSearchLast;

		while (iEnd < pData.length) {
			if (pData[iEnd] == '|' || (pData[iEnd] == 0x7F )) {
				bFound = true;
				break;
			}

			iEnd++;
		}

		String sLine;
		m_iStringSearchIndex = iEnd;

		if (bFound) {
			if (m_iStringSearchIndex - m_iStringSearchLast == 0) {
				sLine = "";
				m_iStringSearchLast = m_iStringSearchIndex + 1;
				// After an empty segment at position 0, this keeps the index off 0 so the next
				// call does not restart.
				m_iStringSearchIndex++;
			} else {
				sLine = sStringOriginal.substring(m_iStringSearchLast,
						m_iStringSearchIndex);
				m_iStringSearchLast = m_iStringSearchIndex + 1;
			}
		} else {
			sLine = sStringOriginal
					.substring(m_iStringSearchLast, pData.length);
			m_iStringSearchLast = -1;
		}
		return sLine;
	}

	/**
	 * Returns the separator count plus one, or 0 for an empty string.
	 */
	private static int GfxFontCountLines(String sString) {
		int iReturn = 1;
		byte pData[] = null;
		try {
			pData = sString.getBytes("ISO8859_1");

		} catch (Exception e) {
		}

		for (int i = 0; i < pData.length; i++) {
			if (pData[i] == '|' || pData[i] == (byte) 0x7F) {
				iReturn++;
			}
		}

		return pData.length == 0 ? 0 : iReturn;
	}
	
	/**
	 * getDisplayColor maps both colors to the screen's color depth before comparing. Each channel
	 * must differ by strictly less than iApprox, and alpha is ignored. g_graBackBuffer must be set
	 * first.
	 */
	private static boolean colorIsApproximate(int color1, int color2, int iApprox) {	    
	    // compare the colors as the display shows them
	    color1 = g_graBackBuffer.getDisplayColor(color1);
	    color2 = g_graBackBuffer.getDisplayColor(color2);

	    int r1 = (color1 & 0x00FF0000) >> 16;
	    int r2 = (color2 & 0x00FF0000) >> 16;
    
	    int g1 = (color1 & 0x0000FF00) >> 8;
	    int g2 = (color2 & 0x0000FF00) >> 8;
    
	    int b1 = (color1 & 0x000000FF) >> 0;
	    int b2 = (color2 & 0x000000FF) >> 0;
	    
	    return  Math.abs( r1 - r2 ) < iApprox &&
	            Math.abs( g1 - g2 ) < iApprox &&
	            Math.abs( b1 - b2 ) < iApprox;
	}

	/**
	 * Recolors the primary font image: pixels near the outline color become iColorMain, pixels
	 * near the fill color become iColorSecondary, and everything else becomes 0x00FF00FF. That
	 * background has zero alpha, so it is transparent in the RGB image. Transparent pixels that
	 * match a reference color are left unchanged.
	 */
	private static Image GfxFontPrepSecondary(int iColorMain,int iColorSecondary)
	{
	    
	    Image pReturn;
	    int iColorBackground =  0x00FF00FF;
	    int iColorOriginal1  =  0xFFFFFFEE;
	    int iColorOriginal2  =  0xFF441199;
	    
	    if(isProcessingIGPfont)
	    	iColorOriginal2 = 0;
	    
	     
	    
	    int pPixels[] = new int[m_ImgFontColors[0].getWidth() * m_ImgFontColors[0].getHeight()];
	    
	    m_ImgFontColors[0].getRGB(pPixels, 0, m_ImgFontColors[0].getWidth(), 0, 0,m_ImgFontColors[0].getWidth(), m_ImgFontColors[0].getHeight());

	    // processa valores em array invertido
	    for(int i = pPixels.length-1; i >= 0; i--) {

	        if(colorIsApproximate(pPixels[i], iColorOriginal1,10)){
	            // borda, ajusta somente cor
	            if( (pPixels[i] & 0xFF000000) != 0 ) {
	                pPixels[i] = iColorMain;
	            }
	            
	        } else if(colorIsApproximate(pPixels[i], iColorOriginal2, 10)) {
	            // preenchimento
	            if( (pPixels[i] & 0xFF000000) != 0 ) {
	                pPixels[i] = iColorSecondary;
	            }
	        } else {
	            // fundo, ajusta transparencia
	            pPixels[i] = iColorBackground;
	        }
	    }

	    
	    pReturn =  Image.createRGBImage(pPixels , m_ImgFontColors[0].getWidth(), m_ImgFontColors[0].getHeight(), true );	    
	    
	    return pReturn;
	}

	public static int GfxFontDrawMultiStringsCenteredColor(Graphics g, String sString, int dx, int dy, int iColor) {
		int iCount = 0;
		m_iStringSearchIndex = 0;
		do {
			String sLine = GfxFontGetNextLine(sString);
			if (sLine == null) {
				break;
			}
			GfxFontDrawStringCenteredColor(g, sLine, dx, dy, iColor);
			iColor = m_iFontCurrentColor;
			dy += m_byLineSpacing;
			iCount++;
		} while (true);
		return iCount;
	}
	
	public static int GfxFontDrawStringCenteredColor(Graphics graphics, String sString, int x, int y, int iColor) {
		int iWidth = GfxFontGetStringWidth(sString);
		GfxFontDrawStringColor(graphics, sString, x - (iWidth >> 1), y, iColor);
		return iWidth;
	}

	/**
	 * iColor is an index into m_ImgFontColors, not an RGB value. When it is unchanged, the image
	 * is not set again.
	 */
	private static void GfxFontSetColor(int iColor)
	{
	    if(m_iFontCurrentColor == iColor)
	        return;

	    m_iFontCurrentColor = iColor;
	    m_pFont.setImage(m_ImgFontColors[m_iFontCurrentColor]);
	}


	public static void GfxFontDrawStringColor(Graphics graphics, String sString, int x, int y, int iColor ) {
		
		// Every character first resets the clip to the rectangle read here, so a clip left by
		// drawModule never carries over to the next glyph.
		graphics.setClip(0, 0, 240, 298);
		
		int curX =0; 
		int curY =0; 
		int tabCount =0; 
   	    int iYPlus = 0;

		// set color
		GfxFontSetColor(iColor);

		byte pData[] = null;
		try {
			pData = sString.getBytes("ISO8859_1");
		} catch (Exception e) {
		}
		
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        

		for (int i = 0; i < pData.length; i++) {
			
            graphics.setClip(clipX,clipY, clipW, clipH );		
			
			// color change
			if (pData[i] == '_') {
				i++;
				if (i >= pData.length) {
					break;
				}
				switch (pData[i]) {
				case '1':
					GfxFontSetColor(1);
					break;
				case '2':
					GfxFontSetColor(2);
					break;
				default:
					GfxFontSetColor(0);
					break;
				}
				continue;
			}

			// tab
			if (pData[i] == '%' && i + 1 < pData.length && pData[i + 1] == 't') {
				i++;
				tabCount += m_byTabSize;
				continue;
			}

			// newline
			if (pData[i] == '|') {
				curX = 0;
				curY += m_byLineSpacing;
				tabCount = 0;
				continue;
			} 
			// A soft break keeps the tab indent, while '|' resets it.
			if (pData[i] == 0x7F) {
				curX = 0;
				curY += m_byLineSpacing;
				continue;
			}			

			
			
			int cc = BaseConvertInt(pData[i]);

			//
			//Character extra
			//
			
			if (pData[i] == '^') {
				i++;
				if (i >= pData.length) {
					break;
				}
				switch (pData[i]) {
					case 'l':// Esquerda
						cc = 75;
						break;
					case 'r':// Direita
						cc = 76;
						break;
					case 'u':// Cima
						cc = 73;
						break;
					case 'd':// Baixo
						cc = 74;
						break;
				}

			}
			
			//
			// Se o caracter não esta mapeado vira espaço (ex. espaço, virgula,
			// algum caracter nao conhecido)
			//
			if (cc >= 0) {
				
				
				if (ig_ads_InAds) { 
					if(cc>=56 && cc!=64 && cc!=72 && cc!=87){
						iYPlus=0;
					} else {
						iYPlus=0;
					}
				}
				
				graphics.setClip(clipX,clipY, clipW, clipH );	
				
				m_pFont.pAnimatedObjectData.drawModule(m_pFont, cc, x
						+ curX + tabCount, y + curY + iYPlus, 0, graphics );
				
				curX += GetFontModuleWidth(cc) + m_byLetterSpacing;
			} else {
				curX += m_bySpaceSize;
			}
		}
		
	}

	/**
	 * Measures the string as one line, and the character after '_' is skipped. This reads the same
	 * width table as GetFontModuleWidth.
	 */
	public static int GfxFontGetStringWidth(String str) {
		
		int iSpacing = 0;

		byte pData[] = null;
		try {
			pData = str.getBytes("ISO8859_1");
			
		} catch (Exception e) {
		}

		for (int i = 0; i < pData.length; i++) {

			// color change
			if (pData[i] == '_') {
				i++;
				
				continue;
			}

			int cc = BaseConvertInt(pData[i]);

			if (cc >= 0) {
				iSpacing += AnimatedObjectData.pStaticAnimatedObjectData[35].pModuleTypeAndSize[cc * 3 + 1]
						& 0x00FF;
				iSpacing += m_byLetterSpacing;
			} else {
				iSpacing += m_bySpaceSize;
			} 
		}

		return iSpacing;
	}
	
	/**
	 * Values are stored as bytes, so they must fit in -128..127.
	 */
	private static void GfxFontSetSpacing(int iLetter, int iSpace, int iTab,int iLineSpace)
	{
	    m_byLetterSpacing  = (byte)iLetter;
	    m_bySpaceSize      = (byte)iSpace;
	    m_byTabSize        = (byte)iTab;
	    m_byLineSpacing    = (byte)iLineSpace;
	}
	
	private static void GfxFontReSetSpacing()
	{
	    // A spacing of -1 makes neighboring glyphs overlap by one pixel.
	    m_byLetterSpacing  = (byte)(-1);
	    m_bySpaceSize      = 4;
	    m_byTabSize        = 12;
	    m_byLineSpacing    = 13;
	}
	/**
	 * The secondary image is built only once. Callers that need a new one must first set
	 * m_ImgFontColors[1] to null. An unlisted id leaves both colors 0.
	 */
	public static void GfxFontChangeSecondary(int iSecondary)
	{
	    if( m_ImgFontColors[1] != null )
	        return;

	    m_currentSecondaryFont = iSecondary;

	    int iFontColor1 = 0;
	    int iFontColor2 = 0;

	    switch( m_currentSecondaryFont ) {
	        case 0 : iFontColor1 = 0xffff0000; iFontColor2 = 0xff000000; break;
	        case 1 : iFontColor1 = 0xffffffff; iFontColor2 = 0xff800505; break;
	        case 2 : iFontColor1 = 0xff0000ff; iFontColor2 = 0xffffffff; break;
	        
	        case 4 : { // secondary for igp
	            if( isProcessingIGPfont == false ) {
	                iFontColor1 = 0xffff0000;
	                iFontColor2 = 0xff000000;
	            } else {
	                iFontColor1 = 0xffDDFFDD;
	                iFontColor2 = 0xffEE0000;
	            }
	        } break;
	    }

	    m_ImgFontColors[1] = GfxFontPrepSecondary(iFontColor1, iFontColor2);
	}



	private static void GfxFontInitIGA() {

		AnimatedObjectData.pStaticAnimatedObjectData[35] = null;

		RM_Load(135);
		RM_Synchronize(-1);
		BaseConvert = RM_GetResource_Array_Byte(135);

		RM_Load(15);
		RM_Load(21);

		RM_Synchronize(-1);

		m_ImgFontColors[0] = RM_GetResource_Image(21);

		m_pFont = new AnimatedObject(15, -1);
		m_pFont.pImg = m_ImgFontColors[0];

		RM_Free(21);
		RM_Free(15);
		RM_Synchronize(-1);

		m_currentSecondaryFont = 0;
		// Cleared here so the call below rebuilds the secondary image using the IGP colors.
		m_ImgFontColors[1] = null;
		isProcessingIGPfont = true;
		GfxFontChangeSecondary( 4 );
		isProcessingIGPfont = false;

	}
	/**
	 * BaseConvert is reloaded on every call, but the primary font is built only while
	 * m_ImgFontColors[0] is null.
	 */
	private static void GfxFontInit() {
		// free
		AnimatedObjectData.pStaticAnimatedObjectData[35] = null;

		RM_Load(134);
		RM_Synchronize(-1);

		BaseConvert = RM_GetResource_Array_Byte(134);

		if (m_ImgFontColors[0] == null) {
			RM_Load(14);
			RM_Load(42);
			RM_Synchronize(-1);

			m_ImgFontColors[0] = RM_GetResource_Image(42);

			m_pFont = new AnimatedObject(14, -1);
			m_pFont.pImg = m_ImgFontColors[0];

			RM_Free(42);
			RM_Free(14);
			RM_Synchronize(-1);

			// secondary colors
			GfxFontChangeSecondary(0);

			GfxFontReSetSpacing();

		}
		if( s_titleFontSprite == null )
	    {
	        s_titleFontSprite = CreateSprite( 196 );
	        RM_Load( 127 );
	        RM_Synchronize(-1);
	        byte abyData[] = RM_GetResource_Array_Byte(127);
	        
	        RM_Free(127);
	        RM_Synchronize(-1);
	        
	        s_titleFontSprite._character_spacing = -2;
	        s_titleFontSprite._map_char = new byte[0x100];

	        // Maps each byte value to its index in the resource; if a byte appears twice, the
	        // later index wins.
	        for( int i = 0; i < abyData.length; i++)
	            s_titleFontSprite._map_char[ abyData[i] & 0xFF ] = (byte)i;

	    }
	}
	
	static void GfxFontDrawTitle(Graphics graphics, String sString, int x, int y, int iColor)
	{
	    graphics.setClip(0 , 0, 240, 298);
	    s_titleFontSprite.DrawString(  graphics ,sString , 235, 0, 24 );
	    
	}


	/**
	 * The table holds three bytes per module: offset 1 is the width and offset 2 the height, each
	 * 0..255.
	 */
	static int GetFontModuleWidth(int iModule) {
		return AnimatedObjectData.pStaticAnimatedObjectData[35].pModuleTypeAndSize[iModule * 3 + 1]
				& 0x00FF;
	}

	static int GetFontModuleHeight(int iModule) {
		return AnimatedObjectData.pStaticAnimatedObjectData[35].pModuleTypeAndSize[iModule * 3
				+ 2] & 0x00FF;
	}

    /**
     * Queues a key change as one int: bit 31 holds eventCode (1 = press, 0 = release) and the low
     * bits hold the key flag from KeyCode_To_Keypad. Presses are dropped while s_iKeyPressedStep
     * is positive, but releases still go through.
     */
    static void Keypad_AddEvent(int eventKeycode, int eventCode)
    {    	 	if (s_iKeyPressedStep > 0 &&  eventCode == 1)
            return;

        Keypad_Timer = 0;	// Reset the Key repeat timer

        // Record the active key
        if (eventCode == 0)
            Keypad_LastPressedKey = (-1);

        // Check that the queue is not full (note this may 'lose' keypad events in cases where interrupt occur faster than the keypad
        // can be serviced...)
        if (((Keypad_EventQueue_End + 1) & (Keypad_EventQueue.length - 1)) == Keypad_EventQueue_Start) {
            // Flush the list
            Keypad_EventQueue_Start = Keypad_EventQueue_End;
            // When the queue is full, every pending event is dropped together with the old state
            // and the repeat timer, not just the new event.
            Keypad_State_Old = 0;
            Keypad_LastPressedKey = 0;
            Keypad_Timer = 0;
            return; // no space
        }

        // Zero, the result for an unmapped key, is never queued. Neither is any flag at bit 23 or
        // above, which keeps bit 31 free for the press/release bit.
        if (eventKeycode > 0 && eventKeycode < 0x800000) {
            // Add a Keypad event to the Queue (stored as a int, bit31 is the action bit, and remaining are the key flags)
            Keypad_EventQueue[Keypad_EventQueue_End] = (eventCode << 31) | eventKeycode;
            // Increment the end marker.
            Keypad_EventQueue_End = (Keypad_EventQueue_End + 1) & (Keypad_EventQueue.length - 1);
        }
    }

    /**
     * Applies the pending keypad events to the key state.
     */
    static void Keypad_UpdateState(boolean bIgnoreKeyRepeat) {
        int Activity, Bitset;
        // Changes collects the keys toggled in this update. A second event for the same key in one
        // update takes the branch below instead of toggling the key back, unless bIgnoreKeyRepeat
        // is set.
        int Changes = 0;
        boolean bFinished = false;
        boolean bCauseKeyRepeat = false;

        //Firstly check for Key repeating
        if (Keypad_State_Current != 0) {
            // Hold time grows by the frame time capped at 127, so one long frame cannot reach the
            // repeat threshold of 400 on its own.
            Keypad_Timer += Math.min(m_iTimeDiff, Byte.MAX_VALUE);

            if (Keypad_Timer >= 400 && Keypad_IsRepeatingEvents) {
                Keypad_Timer = 0;
                bCauseKeyRepeat = true;
            }
        }

        // Step through the list of pending events and determine the new bitset
        while (Keypad_EventQueue_Start != Keypad_EventQueue_End && !bFinished) {
            Activity = Keypad_EventQueue[Keypad_EventQueue_Start] >>> 31;
            Bitset = Keypad_EventQueue[Keypad_EventQueue_Start] & 0x7FFFFFFF;

            if ((Changes & Bitset) != 0 && !bIgnoreKeyRepeat) {
                // This key has already been toggled during this update

                if (Activity == 1) {
                    // If this key has not been set in the current state
                    if (((Keypad_State_Current ^ Changes) & Bitset) == 0) {
                        // Set the key in the next state
                        Changes ^= Bitset;
                    }
                    Keypad_EventQueue_Start = (Keypad_EventQueue_Start + 1) & (Keypad_EventQueue.length - 1);
                } else {
                    // Look for the same event in the rest of the queue
                    int iTealPos = Keypad_EventQueue_Start;

                    do
                    {
                        if (Keypad_EventQueue[iTealPos] == Keypad_EventQueue[Keypad_EventQueue_Start]) break;

                        iTealPos = (iTealPos + 1) & (Keypad_EventQueue.length - 1);
                    }while (iTealPos != Keypad_EventQueue_End);

                    // Not found: keep the event for the next update
                    if (iTealPos == Keypad_EventQueue_End) {
                        bFinished = true;
                    } else {
                        Keypad_EventQueue_Start = (Keypad_EventQueue_Start + 1) & (Keypad_EventQueue.length - 1);
                    }
                }
            } else {
                // Toggle the key if its state differs from the event
                if (((Keypad_State_Current ^ Changes) & Bitset) != (Activity == 1 ? Bitset : 0)) {
                    Changes ^= Bitset;
                }

                // Make sure you don't process this event again
                Keypad_EventQueue_Start = (Keypad_EventQueue_Start + 1) & (Keypad_EventQueue.length - 1);
            }
        } // End While Loop

        // Keys pressed in this update are Keypad_State_Current & ~Keypad_State_Old, so Old must be
        // taken before Current changes.
        Keypad_State_Old = Keypad_State_Current;  		Keypad_State_Current ^= Changes;

        if (bCauseKeyRepeat) // key repeat occurred, report every held key as newly pressed
            Keypad_State_Old = ~Keypad_State_Current;
    }

    /**
     * Maps a device key code to one flag bit. Digits 0..9 use bits 0..9, pound uses 0x400 and star
     * 0x800, and the listed negative codes and 8 use bits 14..21. Unlisted codes return 0.
     * Keypad_LastPressedKey gets the digit for number keys and keyCode - '0' for any other key.
     */
    static int KeyCode_To_Keypad(int keyCode) {
        int res = 0;
        Keypad_LastPressedKey = (keyCode - (int) '0');

        switch (keyCode) {
            case -7:
                res = 0x4000;
                break;

            case -6:
                res = 0x8000;
                break;

            case -5:
            case 8:
                res = 0x200000;
                break;

            case -4:
                res = 0x80000;
                break;

            case -3:
                res = 0x40000;
                break;

            case -2:
                res = 0x100000;
                break;

            case -1:
                res = 0x20000;
                break;

            case KEY_POUND:
                res = 0x400;
                break;

            case KEY_STAR:
                res = 0x800;
                break;

            case KEY_NUM0:
                res = 0x1;
                break;

            case KEY_NUM1:
                res = 0x2;
                break;

            case KEY_NUM2:
                res = 0x4;
                break;

            case KEY_NUM3:
                res = 0x8;
                break;

            case KEY_NUM4:
                res = 0x10;
                break;

            case KEY_NUM5:
                res = 0x20;
                break;

            case KEY_NUM6:
                res = 0x40;
                break;

            case KEY_NUM7:
                res = 0x80;
                break;

            case KEY_NUM8:
                res = 0x100;
                break;

            case KEY_NUM9:
                res = 0x200;
                break;
        }

        return res;
    }

    /**
     * Square root in 14-bit fixed point (1.0 = 16384). The integer root of p is shifted left by 7,
     * since sqrt(p * 2^14) = sqrt(p) * 2^7. A negative input gives the negated root of |p|, and 0
     * gives 1. Example: p = 65536 (4.0) gives 32768 (2.0).
     */
    static int fixed_sqrt(int p) {
        int c, root;
        c = Math.abs(p);

        if (c == 0) return 1;
        // Each branch scales c into the 0..255 table range and scales the entry back. This gives
        // the integer root when sqq_table[i] holds sqrt(i) with 4 fraction bits. For c = 65536,
        // sqq_table[64] << 1 = 256.
        if (c >= 65536) {
            if (c < 16777216) {
                if (c < 1048576) {
                    if (c < 262144)
                        root = sqq_table[c >> 10] << 1;
                    else
                        root = sqq_table[c >> 12] << 2;
                } else if (c < 4194304)
                    root = sqq_table[c >> 14] << 3;
                else
                    root = sqq_table[c >> 16] << 4;
            } else {
                if (c < 268435456) {
                    if (c < 67108864)
                        root = sqq_table[c >> 18] << 5;
                    else
                        root = sqq_table[c >> 20] << 6;
                } else {
                    if (c < 1073741824) {
                        root = sqq_table[c >> 22] << 7;
                    } else {
                        if (c == Integer.MAX_VALUE)
                            return 1023;
                        root = sqq_table[c >> 24] << 8;
                    }
                }
            }
            // For c = 65536 the estimate 256 becomes (256 + 1 + 65536 / 256) / 2 = 256, and 256 *
            // 256 is not above c, so no correction is made.
            root += 1 + c / root;
            root = root / 2;        // one Newton step, then correct by one if too large
            if (root * root > c) root--;
            root <<= 7;
            return p > 0 ? root : -root;
        } else {
            if (c >= 256) {
                if (c < 4096) {
                    if (c < 1024)
                        root = (sqq_table[c >> 2] >> 3) + 1;
                    else
                        root = (sqq_table[c >> 4] >> 2) + 1;
                } else {
                    if (c < 16384)
                        root = (sqq_table[c >> 6] >> 1) + 1;
                    else
                        root = (sqq_table[c >> 8] >> 0) + 1;
                }
                if (root * root > c) root--;
                root <<= 7;
                return p > 0 ? root : -root;
            } else
                root = sqq_table[c] >> 4;
        }
        c = root << 7;
        return p > 0 ? c : -c;
    }

    /**
     * sin of an angle in 256 steps, read from the table
     *
     */
    static int sin(int a) {
        // A full turn is 256 steps, so the mask wraps any angle, negative ones included.
        // Table_Sin_Cos holds one quadrant of sine at indices 0..64, and the other quadrants
        // mirror it. Example: sin(100) = Table_Sin_Cos[28].
        a &= 0xff;
        if (a < 64)
            return Table_Sin_Cos[a];
        else if (a < 128)
            return Table_Sin_Cos[128 - a];
        else if (a < 192)
            return -Table_Sin_Cos[a - 128];
        return -Table_Sin_Cos[256 - a];
    }

    /**
     * cos of an angle in 256 steps, read from the table
     *
     */
    static int cos(int angle) {
        // Within the first quadrant, cos(a) = sin(64 - a) from the same table.
        angle &= 0xff;
        if (angle < 64)
            return Table_Sin_Cos[64 - angle];
        if (angle < 128)
            return -Table_Sin_Cos[angle - 64];
        if (angle < 192)
            return -Table_Sin_Cos[192 - angle];
        return Table_Sin_Cos[angle - 192];
    }

    /**
     * sin(t) as fixed, max: 1.0, min: -1.0
     *
     */
    static int sin_fixed(int a) {
        // The angle carries 14 fraction bits, so a quarter turn is 64 << 14.
        return cos_fixed((64 << 14) - a);
    }

    /**
     * cos(t) as fixed, max: 1.0, min: -1.0
     *
     */
    static int cos_fixed(int angle) {
        // The low 14 bits are the fraction between two table steps, and the rest is the step
        // masked to one turn. Example: (10 << 14) + 8192 gives the value halfway between cos(10)
        // and cos(11).
        int d = angle & 0x3fff;
        angle = (angle >> 14) & 0xff;

        int c1 = cos(angle);

        // At step 255 the next step wraps to 0 inside cos.
        int c2 = cos(angle + 1);

        d = (int) (((long) c2 - c1) * d >> 14);

        return c1 + d;
    }

    static void Init_Trigo() {

        byte[] entry_data;
        int data_size, i, offset;

        if (Table_Sin_Cos == null) {
            RM_Load(143);
            RM_Load(144);
            RM_Synchronize(-1);
            entry_data = RM_GetResource_Array_Byte(143);
            // Entries are 4-byte big-endian ints, and any trailing bytes past a multiple of 4 are
            // ignored.
            data_size = entry_data.length >> 2;
            int[] data = Table_Sin_Cos = new int[data_size];
            for (i = 0, offset = 0; i < data_size; i++, offset += 4)
                data[i] = readIntBigEndian(entry_data, offset);
        }

        if (sqq_table == null) {
            entry_data = RM_GetResource_Array_Byte(144);
            data_size = entry_data.length >> 2;
            int[] data = sqq_table = new int[data_size];
            for (i = 0, offset = 0; i < data_size; i++, offset += 4)
                data[i] = readIntBigEndian(entry_data, offset);
            RM_Free(144);
            RM_Free(143);
        }
    }

    /**
     * atan(y) as an angle in 256 steps, y in 14-bit fixed point
     */
    static int arctan(int y) {
        // Beyond plus or minus 1.0, atan(y) = quarter turn - atan(1/y) keeps the polynomial inside
        // its range. (1 << 42) / y >> 14 is 1/y in 14-bit fixed point. For y < -1 the result is
        // taken mod 256, hence 192.
        if (y > (1 << 14))
            return 64 - arctan((int) (((long) 1 << 42) / y >> 14));
        else if (y < -(1 << 14))
            return 64 * 3 - arctan((int) (((long) 1 << 42) / y >> 14));

        // The shift moves y from 14 to 16 fraction bits. y2 is its square, also with 16 fraction
        // bits.
        int yn = y << 2;
        long y2 = (((long) yn * yn) >> 16);

        // polynomial approximation in y2
        long r = 1365L * y2;
        // An odd polynomial in y is evaluated by Horner's rule on y2. r ends as atan(y) in radians
        // with 16 fraction bits. For y = 1.0, r = 51472, about pi/4 * 65536.
        r >>= 16;
        r -= 5579;

        r *= y2;
        r >>= 16;
        r += 11805;

        r *= y2;
        r >>= 16;
        r -= 21646;

        r *= y2;
        r >>= 16;
        r += 65527;
        // 411775 is about 2 pi * 65536, so this turns radians into 256 steps per turn. Example:
        // 51472 * 256 / 411775 = 32, an eighth of a turn. The mask maps negative angles into
        // 0..255.
        return (int) ((((r * yn) >> 16) << 8) / 411775 & 255);
    }

    /**
     * atan(x/y) as an angle in 256 steps
     */
    static int arctan(int x, int y) {
        // Gives the angle of x against y, with y on the zero-angle axis. Only the ratio x / y
        // counts, so x and y must share one scale. y == 0 gives a quarter turn, or three quarters
        // when x is negative.
        if (y == 0) {
            if (x < 0)
                return 64 * 3;
            return 64;
        }

        // For negative y the angle is mirrored across the quarter turn, giving 64..192.
        if (y < 0)
            return 128 - arctan((int) (((long) x << (16 + 12)) / -y >> 14)) & 255;
        return arctan((int) (((long) x << (16 + 12)) / y >> 14)) & 255;
    }

    /**
     * The store counts as present if opening it without create succeeds. Any exception counts as
     * no save.
     */
    private static boolean SaveExists(int slot) {
        try {
            RecordStore.openRecordStore("mp3dsav" + slot, false).closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static boolean SaveSave(int slot, byte[] data, int size) {
        // delete previous records, if any
        boolean deleted;
        // deleteRecordStore throws once no store of that name is left, which ends the loop. The
        // new store then holds the save as its first record, which SaveLoad reads as record 1.
        do {
            deleted = false;
            try {
                RecordStore.deleteRecordStore("mp3dsav" + slot);
                deleted = true;
            } catch (Exception e) {
            }
        } while (deleted);

        // add game save in a new record store
        try {
            // If any step below fails, false is returned and the earlier save is already deleted.
            RecordStore saveRecord = RecordStore.openRecordStore("mp3dsav" + slot, true);
            saveRecord.addRecord(data, 0, size);
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static byte[] SaveLoad(int slot) {
        byte data[] = null;
        try {
            // Returns null when the store is missing or cannot be read.
            RecordStore saveRecord = RecordStore.openRecordStore("mp3dsav" + slot, false);
            data = saveRecord.getRecord(1);
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Vectors are int[2] {x, y} in 14-bit fixed point (1.0 = 16384).
     */
    static int[] new2_Vector2D(int x, int y) {
        int result[] = new int[2];
        result[0] = x;
        result[1] = y;
        return result;
    }

    static int[] new1_Vector2D(int pOrigin[]) {
        int result[] = new int[2];
        result[0] = pOrigin[0];
        result[1] = pOrigin[1];
        return result;
    }

    static void Vector2D_setTo2(int pDest[], int pOrigin[]) {
        pDest[0] = pOrigin[0];
        pDest[1] = pOrigin[1];
    }

    static void Vector2D_setTo3(int pDest[], int x, int y) {
        pDest[0] = x;
        pDest[1] = y;
    }

    static int Vector2D_lengthOf(int pOrigin[]) {
        // Axis-aligned vectors skip fixed_sqrt. This also returns 0 for the zero vector, where
        // fixed_sqrt would give 1.
        if (pOrigin[0] == 0)
            return Math.abs(pOrigin[1]);
        if (pOrigin[1] == 0)
            return Math.abs(pOrigin[0]);
        return fixed_sqrt((int) ((long) pOrigin[0] * pOrigin[0] >> 14) + (int) ((long) pOrigin[1] * pOrigin[1] >> 14));
    }

    static int Vector2D_squareLengthOf(int pOrigin[]) {
        return (int) ((long) pOrigin[0] * pOrigin[0] >> 14) + (int) ((long) pOrigin[1] * pOrigin[1] >> 14);
    }

    /**
     * A zero-length vector is set to (0, 0) rather than divided.
     */
    static void Vector2D_normalize(int pDest[]) {
        int dist = Vector2D_lengthOf(pDest);
        if (dist != 0) {
            pDest[0] = (int) (((long) pDest[0] << 28) / dist >> 14);
            pDest[1] = (int) (((long) pDest[1] << 28) / dist >> 14);
        } else {
            pDest[0] = 0;
            pDest[1] = 0;
        }
    }

    static void Vector2D_add(int pDest[], int pOrigin[]) {
        pDest[0] += pOrigin[0];
        pDest[1] += pOrigin[1];
    }

    static void Vector2D_sub(int pDest[], int pOrigin[]) {
        pDest[0] -= pOrigin[0];
        pDest[1] -= pOrigin[1];
    }

    static void Vector2D_mul(int pDest[], int a) {
        pDest[0] = (int) ((long) pDest[0] * a >> 14);
        pDest[1] = (int) ((long) pDest[1] * a >> 14);
    }

    /**
     * a is in 14-bit fixed point, and a == 0 throws ArithmeticException.
     */
    static void Vector2D_div(int pDest[], int a) {
        pDest[0] = (int) (((long) pDest[0] << 28) / a >> 14);
        pDest[1] = (int) (((long) pDest[1] << 28) / a >> 14);
    }

    static int Vector2D_dot(int pDest[], int pOrigin[]) {
        return (int) ((long) pDest[0] * pOrigin[0] >> 14) + (int) ((long) pDest[1] * pOrigin[1] >> 14);
    }

    /**
     * Rotates a quarter turn counterclockwise: (x, y) becomes (-y, x).
     */
    static void Vector2D_normal(int pDest[]) {
        int temp = pDest[0];
        pDest[0] = -pDest[1];
        pDest[1] = temp;
    }

    static void Vector2D_rotate_fixed(int pDest[], int angle) {
        int c = cos_fixed(angle);
        int s = sin_fixed(angle);
        int tempx = pDest[0];
        pDest[0] = (int) ((long) c * tempx >> 14) - (int) ((long) s * pDest[1] >> 14);
        pDest[1] = (int) ((long) s * tempx >> 14) + (int) ((long) c * pDest[1] >> 14);
    }

    /**
     * Reads the count from the first byte and resets nStartOffset, so it belongs before or after a
     * Scene_Load run, never in the middle of one.
     */
    static int Scene_NumberOfObjects(int resource) {
        byte data[] = RM_GetResource_Array_Byte(resource);
        int nb = data[nStartOffset++] & 255;

        data = null;
        nStartOffset = 0;

        return nb;
    }

    /**
     * Loads object a and returns the next index, or -1 after the last, when nStartOffset is reset
     * for the next scene. Calls must go 0, 1, 2... in order, because nStartOffset and
     * AObj_params_offset advance by one object per call. Layout: a count byte n, then seven
     * columns of n bytes (parameter count, action/Z, type, X low, X high, Y low, Y high), then the
     * parameter bytes of all objects in order.
     */
    static int Scene_Load(int resource, int a) {
        byte data[] = RM_GetResource_Array_Byte(resource);
        int object = a;
        byte AObj_param_data[] = null;
        int AObjparam_res0 = -1,
                AObjparam_res1 = 0;

        //Charger Data
        if (nStartOffset == 0) {
            //Initialisation LevelInfo
            nObjects = data[nStartOffset++] & 255;

            //Initialisation des paramètres pour les objets animés
            AObj_params_offset = nStartOffset + nObjects * 7;
        }

        int i = a;
        if (i < nObjects) {
            //Get PObject Action
            int action = data[nStartOffset + nObjects * 1] & 0x0F,
            //Get Object position Z
            Z = (data[nStartOffset + nObjects * 1] & 0xF0) >> 4;

            //Get PObject type
            byte type = data[nStartOffset + nObjects * 2];

            //Get PObject position X
            int posX = (int) (data[nStartOffset + nObjects * 3] & 0xFF) | (int) ((data[nStartOffset + nObjects * 4] & 0xFF) << 8);

            //Get Object Position Y
            int posY = (int) (data[nStartOffset + nObjects * 5] & 0xFF) | (int) ((data[nStartOffset + nObjects * 6] & 0xFF) << 8);

            int nParam = data[nStartOffset + nObjects * 0] & 0xFF;
            if (nParam > 0) {
                AObj_param_data = new byte[nParam];

                for (i = 0; i < nParam; i++)
                    AObj_param_data[i] = data[AObj_params_offset++];
            }

            // This single step moves every column read to the next row.
            ++nStartOffset;

            // on recrée l'objet, donc RaZ de l'anim
            AObj = null;

            // 25 : poche, 26 : bord de bande
            if ((type != 25) && (type != 26)) {
                // s_pActorMappingData has 9 bytes per type: the resource id and the next action as
                // big-endian ints, then the animation type byte.
                int index = 9 * type;
                int resource_id = readIntBigEndian(s_pActorMappingData, index + 0);
                int nextaction = readIntBigEndian(s_pActorMappingData, index + 4);
                byte anim_type = s_pActorMappingData[index + 8];

                AObj = new AnimatedObject(resource_id, nextaction, AObjparam_res0, AObjparam_res1, false, anim_type);

                AObj.InitAnimatedObject(type, posX, posY, -99, action, -99, 1, 0, true);
            }

            PObj = null;

            if (type >= 0 && type <= 15) {
                PObj = new PhysicalObject(1, null);

                // Scene data is in pixels with Y pointing down. The physics uses 14-bit fixed
                // point with Y negated.
                PObj.setPosition(posX << 14, (-posY << 14));

                Vector2D_setTo3(PObj.point0, posX << 14, -posY << 14);
                m_pBalls[type] = PObj;
                m_pReplayShot_Balls[object] = new PhysicalObject(m_pBalls[object]);

            } else if (type == 25) {
                // A pocket takes three parameter bytes: dx and dy, the offset of point0 from its
                // position, and side, its slot in m_pPockets.
                int dx = AObj_param_data[0];
                int dy = AObj_param_data[1];
                int side = AObj_param_data[2];

                PObj = new PhysicalObject(2, null);

                PObj.setPosition(posX << 14, -posY << 14);
                PObj.pocketAngle = s_pocketAngles[side];
                Vector2D_setTo3(PObj.point0, posX + dx << 14, -(posY + dy) << 14);

                m_pPockets[side] = PObj;

                // Pockets and cushions return here, so they are never linked into the scene list.
                object++;

                if (object >= nObjects) {
                    object = -1;
                    nStartOffset = 0;
                }
                return object;
            } else if (type == 26) {
                // Each cushion record is a vertex. Bit 0 of its flag ends the chain, so the next
                // vertex starts a new one. Bit 1 leaves out the corner object at this vertex.
                byte m_flag = AObj_param_data[0];

                if (lastVertex != null) {
                    PObj = new PhysicalObject(8, null);
                    Vector2D_setTo2(PObj.point0, lastVertex);
                    Vector2D_setTo3(PObj.point1, posX << 14, -posY << 14);
                    // Edges 0, 4, 8... fill slots from 18 upward and all other edges fill slots
                    // from 0. None of the edge and vertex counters are reset here.
                    if (m_nEdge++ % 4 == 0)
                        PhysicalObject.PhysicEngine_CushionsEdge[18 + (m_nBigEdge++)] = PObj;
                    else
                        PhysicalObject.PhysicEngine_CushionsEdge[m_nSmallEdge++] = PObj;

                    // direction is the unit vector from the previous vertex to this one, and
                    // normal is its counterclockwise perpendicular.
                    Vector2D_setTo2(PObj.direction, PObj.point1);
                    Vector2D_sub(PObj.direction, lastVertex);

                    Vector2D_normalize(PObj.direction);
                    Vector2D_setTo2(PObj.normal, PObj.direction);
                    Vector2D_normal(PObj.normal);

                }

                if ((m_flag & 2) == 0) {
                    PObj = new PhysicalObject(16, null);
                    PObj.setPosition(posX << 14, -posY << 14);
                    PhysicalObject.PhysicEngine_CushionsVertex[m_nVertex++] = PObj;
                }

                if ((m_flag & 1) != 0) {
                    lastVertex = null;
                } else {
                    lastVertex = new2_Vector2D(posX << 14, -posY << 14);
                }
                PObj.m_type = type;

                object++;

                if (object >= nObjects) {
                    object = -1;
                    nStartOffset = 0;
                }
                return object;
            }

            PhysicalObject PTmp = PObj;
            // Only types 0..15 reach here with PObj set.
            PObj.m_animObject = AObj;
            PObj.m_type = type;

            // Objects are appended at the tail, g_pCurrentActor, so the list keeps load order with
            // Scene_object as its head.
            if (g_pCurrentActor == null) {
                Scene_object = PObj;
                g_pCurrentActor = Scene_object;
                PObj._pNext = null;
            } else {
                g_pCurrentActor._pNext = PObj;
                PObj._pNext = null;
                g_pCurrentActor = PObj;
            }

            switch (type) {
                case 0:
                    m_pCueBall = PObj;
                    break;
                case 8:
                    m_pEightBall = PObj;
                    break;
            }
        }

        data = null;
        a++;
        if (a >= nObjects) {
            a = -1;
            nStartOffset = 0;
        }

        return a;
    }

    /**
     * Takes every listed object out of physics and drawing without unlinking it, so Scene_Refresh
     * can still find it by type.
     */
    static void Scene_Clear() {
        PhysicalObject PTmp = Scene_object;

        while (PTmp != null) {
            // Desactive du PE la balle
            PTmp.bDesactivated = true;
            PTmp.m_inactive = true;

            PTmp.m_animObject.removeFromDrawList();

            PTmp = PTmp._pNext;
        }
    }

    /**
     * Resets listed objects to the positions in the given scene resource. Each record is matched
     * to the first listed object of the same type, so every type in the resource must be in the
     * list.
     */
    static void Scene_Refresh(int resource) {

        PhysicalObject PTmp = Scene_object;

        while (PTmp != null) {
            // Desactive du PE la balle
            PTmp.bDesactivated = true;
            PTmp.m_inactive = true;

            PTmp.m_animObject.removeFromDrawList();

            PTmp = PTmp._pNext;
        }

        int scene_position = 0;
        RM_Load(resource);
        RM_Synchronize(-1);
        byte[] entry_data = RM_GetResource_Array_Byte(resource);

        //Initialisation LevelInfo
        int i;
        int nb_objects = entry_data[scene_position++] & 255;

        //Initialisation des paramètres pour les objets animés
        int params_offset = scene_position + nb_objects * 7;

        for (i = 0; i < nb_objects; i++) {
            byte action = entry_data[scene_position + nb_objects * 1];
            byte type = entry_data[scene_position + nb_objects * 2];
            int posX = (int) (entry_data[scene_position + nb_objects * 3] & 255) | (int) ((entry_data[scene_position + nb_objects * 4] & 255) << 8);
            int posY = (int) (entry_data[scene_position + nb_objects * 5] & 255) | (int) ((entry_data[scene_position + nb_objects * 6] & 255) << 8);

            ++scene_position;

            PhysicalObject ball;

            // recherche l'objet de ce type
            for (ball = Scene_object; ball.m_type != type; ball = ball._pNext)
                ;

            ball.m_inactive = false;


            ball.pPocketCollide = null;
            ball.m_timeAnimBallInPocket = 3;

            if  (type != 25 && type != 26) {
                // position de l'anim de la remise en place de la balle
                ball.m_animObject.nCurrentAction = action;
                ball.m_animObject.nScreenPosX = posX;
                ball.m_animObject.nScreenPosY = posY;
                ball.m_animObject.nCurrentFrame = 0;
                ball.m_animObject.nFrameTick = 0;
                ball.m_animObject.nNextAction = -1;
            }

            if (type >= 0 && type <= 15) {
                // Repositionne la balle
                ball.setPosition(posX << 14, -posY << 14);
                Vector2D_setTo3(ball.point0, posX << 14, -posY << 14);

                // Rajoute au moteur physique
                ball.bDesactivated = false;
            }

            // Init
            ball.update();

        }

        entry_data = null;
    }

    static boolean IsActiveBallNotCueBall(PhysicalObject pBall) {
        return (pBall.type == 1 && !pBall.bDesactivated && pBall != m_pCueBall);
    }

    static boolean Game_FlagBallsOutOfTable() {
        boolean bBallQueued = false;

        for (int i = 15; i >= 0; i--) {

            if (((m_nBallsToSpot >> i) & 1) == 0 && m_pBalls[i].pPocketCollide == null) {

                // Bounds are in 14-bit fixed point: x from 19 to 129 and screen y from 16 to 242
                // pixels, with the ball radius 69632 = 4.25. y is negated back to screen
                // direction.
                PhysicalObject pBall = m_pBalls[i];

                // ball (radius 69632 in 14-bit fixed point) outside the table bounds
                if (pBall.x + 69632 < 311296 ||
                        pBall.x - 69632 > 2113536 ||
                        -pBall.y + 69632 < 262144 ||
                        -pBall.y - 69632 > 3964928) {
                    // The cue ball goes in hand. With rule flag 0x1000 set, it is not queued for
                    // respotting.
                    if (i == 0) {
                        m_bCueBallInHand = true;
                        m_bBallHasBeenPlace = false;
                        if ((m_nRulesResultFlag & 0x1000) != 0) {
                            bBallQueued = false;
                            continue;
                        }
                    }
                    // Bit i of m_nBallsToSpot marks ball i.
                    m_nBallsToSpot |= (1 << i);
                    m_bRespotBall = true;
                    bBallQueued = true;
                }
            }
        }

        return bBallQueued;
    }

	static void Rules_Apply() {
		int p = m_nCurrentPlayer;
		// The shot allowance is spent first; the turn only passes further down once it reaches
		// zero, so a player holding two shots keeps the table after one failed shot.
		m_nbShotByPlayer--;
		

		if ( ( ( m_nRulesResultFlag & 1 ) == 0 ) && m_bIsLagDone) {
			if (Game_FlagBallsOutOfTable())
			{
				// 0x4202 sets foul bit 0x4000, the cause dialog bit 0x200 and turn loss bit 2
				// together.
				m_nRulesResultFlag |= 0x4202;
				m_nCauseDialog = 6488119;
			}
		}

		// The foul counter only grows under rules 2 and resets on any shot without bit 0x4000. The
		// third consecutive foul sets bit 8, which the result block just below handles in this
		// same call.
		if ( ( ( m_nRulesResultFlag & 0x4000 )	!= 0 )&& ( m_nRules == 2 ) ) {
			// Foul
			m_bCueBallInHand = true;
			m_bBallHasBeenPlace = false;

			m_nFoulPlayer[p]++;
			if (m_nFoulPlayer[p]==3)
			{//3 consecutive fouls
				m_nCauseDialog = 6488120;
				m_nEffectDialog = 6488126;
				m_nRulesResultFlag |= 0x608;
				m_nRulesResultFlag |= 0x200;
				m_nRulesResultFlag |= 0x400;
			}
			else if ( ( m_nRulesResultFlag & 0x40 ) == 0)
			{
				m_nCauseDialog = 6488119;
				m_nRulesResultFlag |= 0x200;
			}
		}
		else 
			m_nFoulPlayer[p]=0;

		if ( ( m_nRulesResultFlag & 0x10000 )!= 0 )
			m_bIsJumpOccured = false;

		if ( ( m_nRulesResultFlag & 8 ) != 0 ) {

			int mood = 1;
			// In game modes 3 and 4 the mood arguments swap roles compared with the other modes.
			if (m_nGameMode == 4
					|| m_nGameMode == 3) {
				mood = 2;
			}

			if ( ( m_nRulesResultFlag & 2 ) != 0 ) 
			{
				Game_ChangeMood_ActivePassive(mood, 2);
			}
			else 
			{
				Game_ChangeMood_ActivePassive(2, mood);
			}
			m_gameResult = 1;
			if (m_nGameMode == 2)
			{
				m_bIsPaiementHasBeenPlayed = false;
			}
			if (m_nGameMode == 2)
			{
				// In mode 2 the payment step is re-armed, unless m_pProfile[3] is below the
				// minimum bet and the current player index is not 0.
				if ((m_pProfile[ 3 ] < m_nMinimumBetAmount))
				{
					if (m_nCurrentPlayer != 0)
					{
						m_bIsPaiementHasBeenPlayed = true;
					}
				}

			}
		}

		if ( ( m_nRulesResultFlag & 0x10 ) != 0 )
		{
			int mood = 2;
			if (m_nGameMode == 4
					|| m_nGameMode == 3) {
				mood = 1;
			}
			Game_ChangeMood_ActivePassive(1, mood);
			m_gameResult = 2;
			if (m_nGameMode == 2)
			{
				m_bIsPaiementHasBeenPlayed = false;
			}
			if (m_nGameMode == 2)
			{
				if ((m_pProfile[ 3 ] < m_nMinimumBetAmount))
				{
					if (m_nCurrentPlayer == 0)
					{
						m_bIsPaiementHasBeenPlayed = true;
					}
				}

			}
		}

		if ( ( m_nRulesResultFlag & 0x20 ) != 0 )
		{
			m_gameResult = 3;
		}

		if ( ( m_nRulesResultFlag & 0x1 ) != 0 || 
				( ( !m_bIsBreakDone ) && ( m_nRulesResultFlag & 0x10000 ) != 0 ) 
				) 
		{
			m_bIsBreakDone = false;

			if (m_nRules == 1)
				m_bIsBallInHandRestricted = true;
			
			m_bCueBallInHand = true;
			m_bBallHasBeenPlace = false;
			m_bIsPositionWhiteBall = true;
			// The cue ball position is copied before the scene is reset and written back after it,
			// so the cue ball keeps its spot.
			int []posCueball = new int[2];

			posCueball[0]=m_pCueBall.x;
			posCueball[1]=m_pCueBall.y;
			if (m_nRules ==  0 )
			{
				Game_Init8BallUS();
				Scene_Refresh( 152 );
			}
			else if (m_nRules ==  1 )
			{				
				Game_Init8BallUS();
				Scene_Refresh( 152 );

				Game_Init8BallUK();
			}
			else if (m_nRules ==  2 )
			{				
				Scene_Refresh( 153 );
			}
			JitterBalls();
			RandomizeBallsOrientation();
			Game_ShowActors();

			m_pCueBall.setPosition(posCueball[0],posCueball[1]);
			
			m_pCueBall.m_animObject.removeFromDrawList();
		}


		if ( ( ( m_nRulesResultFlag & 0x40 ) != 0 ) || 
				( ( m_nRulesResultFlag & 0x4000 ) != 0 )) {

			if (m_nRules ==  1 )
				m_bIsBallInHandRestricted = true;
			m_bCueBallInHand = true;
			m_bBallHasBeenPlace = false;

			if ( ( m_nRulesResultFlag & 0x1000 ) != 0 ) 
				m_bIsScratch = true;

			if (
					((m_nRulesResultFlag & 0x40 ) != 0 ) &&
					(
							(m_nRulesResultFlag & 0x10000 ) == 0
					)
			)
			{
				m_bIsScratch = true;
				m_bSEA_PlayAnim = true;
				m_nSEA_CurrentAnimObject = 5;
				m_nSEA_CurrentAction = 0;
				m_bSEA_Loop	= false;
			}
		}

		if ( ( m_nRulesResultFlag & 0x80 ) != 0 ) 
		{
			int rc;
			int another;
			if ( ( m_nRulesResultFlag & 0x100 ) != 0 ) 
			{
				rc = 1- m_nCurrentPlayer;
				another = m_nCurrentPlayer;
			}
			else 
			{
				rc = m_nCurrentPlayer;
				another = 1 - m_nCurrentPlayer;
			}
			Game_Choose_Ball(rc, another);
		}

		if ( ( m_bIsLagDone ) && ( m_bIsBreakDone ) && ( ( m_nRules == 0 ) || ( m_nRules == 1 ) ) ) 
		{
			PhysicalObject pBall = Scene_object;
			int bBalls1Empty = 1;
			int bBalls2Empty = 1;
			while (pBall!=null)
			{
				if ( ( pBall.type == 1 ) && ( !pBall.bDesactivated ) ) 
				{
					// Each player owns four slots of m_pBallFlag at index (player<<2)+k. For
					// example, player 1 slot 1 is index 5. Slot 0 is a bit mask over ball m_type
					// values, so a player with no matching active ball left has an empty group.
					if ( ( m_pBallFlag[(m_nCurrentPlayer<<2) 
					                   +0] & ( 1 << pBall.m_type ) ) != 0 )
						bBalls1Empty = 0;

					if ( ( m_pBallFlag[ ( (1-m_nCurrentPlayer)<<2) 
					                   +0] & ( 1 << pBall.m_type ) ) != 0 )
						bBalls2Empty = 0;
				}
				pBall = pBall._pNext;
			}

			if (bBalls1Empty!=0 && (m_nRulesResultFlag & 8 ) == 0 
					&& (m_nRulesResultFlag & 0x10) == 0) 
			{
				s_bDisplayLegalEightMessage[ m_nCurrentPlayer ]  = true;
				// 0x100 is 1<<8, which matches the interface frame 8 set below. Both slots of the
				// emptied player are narrowed to that single bit.
				m_pBallFlag[ (m_nCurrentPlayer<<2)+1] = 0x100;
				m_pBallFlag[ (m_nCurrentPlayer<<2)+0] = 0x100;
				m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame = 8;
			}

			if (bBalls2Empty!=0 && (m_nRulesResultFlag & 0x10) == 0
					&& (m_nRulesResultFlag & 8) == 0) 
			{
				s_bDisplayLegalEightMessage[  1-m_nCurrentPlayer ]  = true;
				m_pBallFlag[ ((1-m_nCurrentPlayer)<<2)+1] = 0x100;					
				m_pBallFlag[ ((1-m_nCurrentPlayer)<<2)+0] = 0x100;
				m_pInterfaceBall[1-m_nCurrentPlayer].nCurrentFrame = 8;
			}
		}

		// Bit 2 ends the streak and, once no shots remain, hands the turn over. Under rules 1, bit
		// 0x40000 after the lag gives the incoming player two shots.
		if ( ( m_nRulesResultFlag & 2 ) != 0  )
		{
			m_nStreakShotCounter = 0;
			if (m_nbShotByPlayer <= 0)
			{
				m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();
				Game_NextPlayer();
				m_pPowerBar[m_nCurrentPlayer].addToDrawList();
				if (     
						(m_nRules == 1)
						&& m_bIsLagDone
						&& (m_nRulesResultFlag & 0x40000) != 0
				)
					m_nbShotByPlayer = 2;
				else
					m_nbShotByPlayer = 1;
			}
		}
		else 
		{
			m_nStreakShotCounter++;
			m_nLastPlayer = m_nCurrentPlayer;
			if (m_nbShotByPlayer<= 0)
			{
				m_nbShotByPlayer = 1;
			}
		}		

		// This is recomputed on every call, so the lag test near the top of this method sees the
		// value from the previous call. Moving it earlier would change which shots count as lag
		// shots.
		if ( ( m_nRulesResultFlag & 0x800 ) != 0 ) 
			m_bIsLagDone = false;
		else 
			m_bIsLagDone = true;
		
		if ((m_nRulesResultFlag & 0x20000) != 0 && m_nRules == 2)
		{
			m_bShowInterfaceBall = true;
			// The interface and slot 1 masks only change when the next ball differs or is ball 1.
			// For example, a next ball of 3 gives a mask of 1<<3 = 8.
			byte prevBallToHit = m_nextBall_NineBall;
			m_nextBall_NineBall = Game_GetNextBallToHit_NineBall();
			m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame = (short) m_nextBall_NineBall;
			m_pInterfaceBall[1-m_nCurrentPlayer].nCurrentFrame = (short) m_nextBall_NineBall;

			if (m_bIsBreakDone)
			{
				if (prevBallToHit!=m_nextBall_NineBall || m_nextBall_NineBall == 1)
				{
					m_pInterfaceBall[0].bLoop = false;
					m_pInterfaceBall[m_nCurrentPlayer].addToDrawList();
					m_pInterfaceBall[1-m_nCurrentPlayer].addToDrawList();
					m_pInterfaceBall[m_nCurrentPlayer].bNeedDrawUpdate = true;
					m_pInterfaceBall[1-m_nCurrentPlayer].bNeedDrawUpdate = true;
					m_pBallFlag[ (m_nCurrentPlayer<<2)+1] 
					              =1<<m_nextBall_NineBall;
					m_pBallFlag[ ((1-m_nCurrentPlayer)<<2)+1] 
					              =1<<m_nextBall_NineBall;

				}
			}
			else
			{
				if (prevBallToHit!=m_nextBall_NineBall || m_nextBall_NineBall == 1)
				{
					m_pBallFlag[ (m_nCurrentPlayer<<2)+1] =1<<m_nextBall_NineBall;
					m_pBallFlag[ ((1-m_nCurrentPlayer)<<2)+1] =1<<m_nextBall_NineBall;
				}

			}			
		}

		//shot bonuses
		if ( ( m_pPlayerType[p] == -1) && 
				(
				(m_nRules == 2) || 
				(m_nRulesResultFlag & 0x2000) != 0
				) &&
				( m_nRulesResultFlag & 2 ) == 0
			 && (m_nNbOfBallsPocketed > 0)
			 && m_bIsBreakDone
			 && ( ( m_nRulesResultFlag & 0x10 ) == 0 )
			 && (m_gameCurrentType != 3)
			 && (m_gameCurrentType != 56)
			 && (m_gameCurrentType != 5)

		)
		{
			// Worked example: 3 balls pocketed, a streak of 2 and a blank shot give nBonus = 2 + 1
			// + 1 = 4, which selects animation 3. At most four of the five display strings are
			// filled here.
			int nBonus = 0;
			m_nSEA_CurrentAnimObject = -1;
			int shotBonusIndex = 0;
			if (m_nNbOfBallsPocketed>1)//bonus if 2 balls pocketed
			{
				s_pSkillBonus[ 0 ][ 3 ] += m_nNbOfBallsPocketed-1;
				s_pSkillBonus[ 1 ][ 3 ]	+= 500 * (m_nNbOfBallsPocketed-1);
				nBonus += m_nNbOfBallsPocketed-1;
				m_pSEA_StringToDisplay[ shotBonusIndex++ ] = new StringBuffer().append( RM_GetString(6815778) ) .append( " X" ).append(m_nNbOfBallsPocketed).toString();
				m_bSEA_PlayAnim = true;
			}
			if (m_nStreakShotCounter>1)//bonus if more than one shot performed
			{
				// A streak of exactly 2 adds 2 and 200 at once. Each later streak shot adds 1 and
				// 100.
				if (m_nStreakShotCounter==2)
				{
					s_pSkillBonus[ 0 ][ 2 ] += 2;
					s_pSkillBonus[ 1 ][ 2 ] += 200;
				}
				else
				{
					s_pSkillBonus[ 0 ][ 2 ]++;
					s_pSkillBonus[ 1 ][ 2 ] += 100;
				}
				nBonus += m_nStreakShotCounter-1;
				m_pSEA_StringToDisplay[ shotBonusIndex++ ] =  new StringBuffer().append( RM_GetString(6815777) ).append( " x" )
				.append(m_nStreakShotCounter).toString();
				m_bSEA_PlayAnim = true;
			}

			if (m_bIsBlankShot)//bonus if blank shot
			{
				s_pSkillBonus[ 0 ][ 0 ]++;
				s_pSkillBonus[ 1 ][ 0 ]	+= 200;
				nBonus++;
				m_pSEA_StringToDisplay[ shotBonusIndex++ ] = new StringBuffer().append( RM_GetString(6815775) ) .append( "!" ).toString();
				m_bSEA_PlayAnim = true;
			}

			if (m_bIsComboShot)//bonus if a combo shot is performed
			{
				s_pSkillBonus[ 0 ][ 1 ]++;
				s_pSkillBonus[ 1 ][ 1 ]	+= 200;

				nBonus+=2;

				m_pSEA_StringToDisplay[ shotBonusIndex++ ] =  RM_GetString(6815776) + "!";
				m_bSEA_PlayAnim = true;
			}			
			//change the action of the anim object according to the nb of bonus
			switch (nBonus)
			{
			case 0:
				break;
			case 1:
				m_nSEA_CurrentAnimObject = 0;
				break;
			case 2:
				m_nSEA_CurrentAnimObject = 1;
				break;
			case 3:
				m_nSEA_CurrentAnimObject = 2;
				break;
			default:
				m_nSEA_CurrentAnimObject = 3;
				break;
			}
			
			if (m_nSEA_CurrentAnimObject!=-1)
			{
				m_bSEA_PlayAnim = true;
				m_nSEA_CurrentAction = 0;
				m_bSEA_Loop	= false;
			}

		}
		
		Score_InitPlayerScores();


		// The break only counts when neither bit 0x8000 nor bit 1 is set. Under rules 2 a failed
		// break still leaves the break done, so play continues.
		if (((m_nRulesResultFlag & 0x8000) == 0) 
				&& ((m_nRulesResultFlag & 1 ) == 0)
				&& ( m_bIsBreakDone || (
						(m_nRulesResultFlag & 0x40000) ==0
						)))
		{
			if ((	m_bIsBreakDone == false)&& m_bIsLagDone && m_nRules == 2 ){
				m_bAskForPushOut = true;
			}

			if ((	m_bIsBreakDone == false)&& m_bIsLagDone && m_nRules == 1 ){
				m_bAskForBallChoice = true;
			}

			m_bIsBreakDone = true;

			if (m_nRules ==  0 || m_nRules ==  2)
				m_bIsBallInHandRestricted = false;						

			if (m_bIsPushOut && m_nRules ==  2)
			{
				m_bIsPushOut = false;
				m_bAskForPushOut = false;

				if ((m_nRulesResultFlag & 0x40)!=0 )
					m_bAskAcceptPushOut = false;
				else
					m_bAskAcceptPushOut = true;
			}
		}
		else 
		{
			if (m_nRules != 2)
				m_bIsBreakDone = false;					
			else { 
				m_bIsBreakDone = true; //player can continue
				m_bIsBallInHandRestricted = false;
			}
			
			if (m_nRules ==  1)
				m_bIsBallInHandRestricted = true;
			
			m_bCueBallInHand = true;
			m_bBallHasBeenPlace = false;
		}

		// Cause is enqueued before effect, so both dialogs appear in that order.
		if ((m_nRulesResultFlag & 0x200) != 0) Dialog_Enqueue(m_nCauseDialog, 0);
		if ((m_nRulesResultFlag & 0x400) != 0) Dialog_Enqueue(m_nEffectDialog, 0);
	}

	/**
	 * These are exactly the challenges that are given more than one shot in
	 * Rules_InitializeChallenge_PocketBallsInOneTurn.
	 */
	static boolean Rules_InitDisplayBall_Remaining() {
		return
		((m_nCurrentChallenge == 10) ||
				(m_nCurrentChallenge == 11) || 
				(m_nCurrentChallenge == 12) || 
				(m_nCurrentChallenge == 13) || 
				(m_nCurrentChallenge == 14) );
	}

	/**
	 * Ball targets are bit masks indexed by ball number. For example, 0x1FE covers balls 1 to 8,
	 * 0x3E00 covers balls 9 to 13, and 66 covers balls 1 and 6. When a case sets nothing, the
	 * target stays -1, meaning all bits set.
	 */
	static void Rules_InitializeChallenge_PocketBallsInOneTurn()
	{	
		m_nChallenge_BallsToPocket = -1;
		m_nChallenge_BallsThatCanBeTouched = -1;
		m_nChallenge_NumberOfShotRemaining = 1;

			
		switch (m_nCurrentChallenge)
		{
			case 0:
			case 1:
			case 2:
				m_nChallenge_BallsToPocket = 12;
				break;

			case 3:
				m_nChallenge_BallsToPocket = 2;
				m_nChallenge_BallsThatCanBeTouched = 7;
				break;

			case 4:
				m_nChallenge_BallsToPocket = 16;
				m_nChallenge_BallsThatCanBeTouched = 17;
				break;

			case 5:
				m_nChallenge_BallsToPocket = 66;
				break;

			case 6:
				m_nChallenge_BallsToPocket = 256;
				break;

			case 7:
				m_nChallenge_BallsToPocket = 48;
				m_nChallenge_BallsThatCanBeTouched = 49;
				break;

			case 8:
				m_nChallenge_BallsToPocket = 8;
				break;

			case 10:
				m_nChallenge_NumberOfShotRemaining = 3;
				break;

			case 11:
				m_nChallenge_NumberOfShotRemaining = 5;
				break;

			case 12:
				m_nChallenge_NumberOfShotRemaining = 10;
				break;

			case 13:
				m_nChallenge_NumberOfShotRemaining = 5;
				m_nChallenge_BallsToPocket = 0x3E00;
				break;

			case 14:
				m_nChallenge_NumberOfShotRemaining = 8;
				m_nChallenge_BallsToPocket = 0x1FE;
				break;

			default:
				break;
		}

		// The target is always written into player 0's slot 1, even when it is still -1.
		m_pBallFlag[ 1 ] = m_nChallenge_BallsToPocket;
	}

	static int _Rules_BreakGetNbCollisions()
	{
		int nbBallHit = 0 ;
		// The cushion mask is scanned over 17 bits, 0 to 16. Under rules 1, m_pBalls has only 16
		// entries, so i<16 keeps the lookup in range.
		for (int i =0 ; i<=16 ; i++)
		{
			if (((m_nBallFlag_HitCushion>>i)&1)!=0 && m_nRules != 1)
			{
				nbBallHit++;
			}
			else if (i<16 && m_nRules == 1 && m_pBalls[i].y<=m_pPockets[2].y)
			{
				//counting balls that reached the line of pocket 2
				nbBallHit++;
			}
		}
		return nbBallHit;

	}

	/**
	 * Bit 1 makes Rules_Apply reset the table while keeping the cue ball position. Outside rules
	 * 1, bit 2 also passes the turn.
	 */
	void _Rules_BreakGameTied()
	{
		m_nRulesResultFlag |= 1;
		m_nRulesResultFlag |= 0x200;
		m_nCauseDialog = 6488118;

		if (m_nRules != 1)
		{
			m_nRulesResultFlag |= 0x400;
			m_nEffectDialog = 6488125;
			m_nRulesResultFlag |= 2;						
		}
		
		FN_SwitchStateNoDestructor_Rules(-1);							

	}

	static void Rules_CheckForJumpShot(){
		if (		(m_nRules ==  1) 
				&& m_bIsJumpOccured
		){
							
			// A player still holding two shots loses one of them before the turn is charged in
			// Rules_Apply.
			if (m_nbShotByPlayer == 2)
				m_nbShotByPlayer--;
			
			// 0x50242 combines 0x40000, 0x10000, 0x200, 0x40 and 0x2. In Rules_Apply these clear
			// m_bIsJumpOccured, give cue ball in hand, queue the cause dialog and pass two shots
			// to the opponent.
			m_nRulesResultFlag |= 0x50242;
			m_nCauseDialog = 6488119;
		}
	}

    /**
     * Rule state machine for one shot. nEvent 0 initialises a state's per-shot data. nEvent 1
     * handles either one collision, described by m_pCollisionOneType, m_iBall0 and m_iBall1, or,
     * when pCollision is null, the final verdict. Every verdict branch ends with
     * FN_SwitchStateNoDestructor_Rules(-1), so result bits must be complete before that call.
     */
    void SM_Rules_update(int nState, int nEvent, boolean bPendent) {
        switch (nState) {
            case 1: {
                if (nEvent == 1) {
                    if (m_nRules == 1 && m_bIsJumpOccured) {
                        if (m_nbShotByPlayer == 2) {
                            --m_nbShotByPlayer;
                        }
                        // 329218 is 262144|65536|1024|512|2.
                        m_nRulesResultFlag |= 329218;
                        m_nCauseDialog = 6488119;
                        m_nEffectDialog = 6488123;
                    }
                    if (pCollision == null) {
                        int iBallsPocketed = _Rules_BreakGetNbCollisions();
                        if (m_nRules == 1) {
                            // m_nRules 1 needs at least 2 from _Rules_BreakGetNbCollisions; the
                            // other rule sets need at least 4.
                            if (iBallsPocketed < 2) {
                                if (m_bWasAnyBallTouched) {
                                    m_nRulesResultFlag |= 1;
                                } else {
                                    m_nRulesResultFlag |= 32768;
                                }
                                // 263680 is 262144|1024|512. Bit 1 versus bit 32768 above records
                                // whether any ball was touched.
                                m_nRulesResultFlag |= 263680;
                                m_nCauseDialog = 6488117;
                                m_nEffectDialog = 6488123;
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                            }
                        } else if (iBallsPocketed < 4) {
                            if (m_bWasAnyBallTouched) {
                                m_nRulesResultFlag |= 1;
                            } else {
                                m_nRulesResultFlag |= 32768;
                            }
                            m_nRulesResultFlag |= 1536;
                            m_nCauseDialog = 6488117;
                            m_nEffectDialog = 6488123;
                        }
                        // Bit 2 is set on every break verdict, foul or not.
                        m_nRulesResultFlag |= 2;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        // Mask 120 covers bits 3 to 6 of the collision type; any of them counts as
                        // a cushion contact.
                        if ((m_pCollisionOneType & 120) != 0) {
                            if (m_nRules == 1) {
                                // Under m_nRules 1 this is a unary counter: n contacts leave 2^n -
                                // 1, so three contacts give 7. Other rule sets mark one bit per
                                // ball ID instead.
                                m_nBallFlag_HitCushion <<= 1;
                                m_nBallFlag_HitCushion |= 1;
                            } else {
                                m_nBallFlag_HitCushion |= 1 << m_iBall0;
                            }
                        }
                        if (m_pCollisionOneType == 2) {
                            if (m_iBall0 == 0) {
                                // This only lowers 2 to 1, so repeating it within one shot never
                                // pushes m_nbShotByPlayer below 1.
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                                FN_SwitchStateNoDestructor_Rules(3);
                            } else if (m_nRules != 2 && m_iBall0 == 8) {
                                _Rules_BreakGameTied();
                            } else {
                                // 1048575 sets bits 0 to 19, so every per-ball test or bit count
                                // on m_nBallFlag_HitCushion passes after an object ball is
                                // pocketed.
                                m_nBallFlag_HitCushion |= 1048575;
                                FN_SwitchStateNoDestructor_Rules(2);
                            }
                        } else if (m_pCollisionOneType == 128) {
                            if (m_nbShotByPlayer == 2) {
                                --m_nbShotByPlayer;
                            }
                            FN_SwitchStateNoDestructor_Rules(4);
                        } else if (m_pCollisionOneType == 1) {
                            if (m_nRules == 2) {
                                if (!m_bWasAnyBallTouched) {
                                    m_bWasAnyBallTouched = true;
                                    // Ball 0 can be either m_iBall0 or m_iBall1, so the other ID
                                    // becomes the ball in focus.
                                    m_nBallInFocusID = m_iBall0;
                                    if (m_nBallInFocusID == 0) {
                                        m_nBallInFocusID = m_iBall1;
                                    }
                                    m_bWrongBallHitFirst = m_nBallInFocusID == m_nextBall_NineBall;
                                }
                            } else {
                                m_bWasAnyBallTouched = true;
                            }
                        }
                    }
                } else if (nEvent == 0) {
                    m_nRulesResultFlag |= 8192;
                    m_bWasAnyBallTouched = false;
                    m_nBallFlag_HitCushion = 0;
                }
                break;
            }
            case 0: {
                if (nEvent == 0) {
                    m_iCollision = 0;
                    m_nRulesResultFlag = 0;
                    break;
                }
                if (nEvent != 1) break;
                // Routes the new shot to a starting state by m_gameCurrentType. m_nRules 0 and 1
                // share the break, open table and group-play states.
                switch (m_gameCurrentType) {
                    case 56: {
                        FN_SwitchStateNoDestructor_Rules(21);
                        break;
                    }
                    case 4: {
                        switch (m_nRules) {
                            case 0: {
                                if (!m_bIsBreakDone) {
                                    FN_SwitchStateNoDestructor_Rules(1);
                                    return;
                                }
                                if (m_bIsTableOpen) {
                                    FN_SwitchStateNoDestructor_Rules(6);
                                    return;
                                }
                                FN_SwitchStateNoDestructor_Rules(11);
                                return;
                            }
                            case 2: {
                                FN_SwitchStateNoDestructor_Rules(23);
                                return;
                            }
                            case 1: {
                                if (!m_bIsBreakDone) {
                                    FN_SwitchStateNoDestructor_Rules(1);
                                    return;
                                }
                                if (m_bIsTableOpen) {
                                    FN_SwitchStateNoDestructor_Rules(6);
                                    return;
                                }
                                FN_SwitchStateNoDestructor_Rules(11);
                                return;
                            }
                        }
                        // any other rule set falls through to the challenge states
                    }
                    case 5: {
                        if (m_nCurrentChallenge == 9) {
                            FN_SwitchStateNoDestructor_Rules(19);
                            break;
                        }
                        FN_SwitchStateNoDestructor_Rules(18);
                        break;
                    }
                    case 3: {
                        FN_SwitchStateNoDestructor_Rules(22);
                    }
                }
                break;
            }
            case 2: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        int iBallsPocketed = _Rules_BreakGetNbCollisions();
                        // m_nRules 1 accepts any count here; the others need at least 4. Below
                        // that the result is 1539 (1024|512|2|1).
                        if (iBallsPocketed >= 4 || m_nRules == 1) {
                            if (m_nRules == 2) {
                                m_nRulesResultFlag |= 131072;
                            }
                        } else {
                            m_nRulesResultFlag |= 1539;
                            m_nCauseDialog = 6488117;
                            m_nEffectDialog = 6488123;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        if ((m_pCollisionOneType & 120) != 0) {
                            if (m_nRules == 1) {
                                m_nBallFlag_HitCushion <<= 1;
                                m_nBallFlag_HitCushion |= 1;
                            } else {
                                m_nBallFlag_HitCushion |= 1 << m_iBall0;
                            }
                        }
                        if (m_pCollisionOneType == 2) {
                            if (m_iBall0 == 0) {
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                                FN_SwitchStateNoDestructor_Rules(3);
                            } else if (m_nRules != 2 && m_iBall0 == 8) {
                                _Rules_BreakGameTied();
                            } else {
                                m_nBallFlag_HitCushion |= 1048575;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        int iBallsPocketed = _Rules_BreakGetNbCollisions();
                        if (m_nRules == 1) {
                            if (iBallsPocketed >= 2) {
                                // 66 is 64|2. The foul variant 263747 is 262144|1024|512|64|2|1.
                                m_nRulesResultFlag |= 66;
                            } else {
                                m_nRulesResultFlag |= 263747;
                                m_nCauseDialog = 6488117;
                                m_nEffectDialog = 6488123;
                            }
                        } else if (iBallsPocketed >= 4) {
                            m_nRulesResultFlag |= 66;
                        } else {
                            m_nCauseDialog = 6488117;
                            m_nEffectDialog = 6488123;
                            m_nRulesResultFlag |= 1603;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        if ((m_pCollisionOneType & 120) != 0) {
                            if (m_nRules == 1) {
                                m_nBallFlag_HitCushion <<= 1;
                                m_nBallFlag_HitCushion |= 1;
                            } else {
                                m_nBallFlag_HitCushion |= 1 << m_iBall0;
                            }
                        }
                        if (m_pCollisionOneType == 2) {
                            if (m_iBall0 == 8) {
                                _Rules_BreakGameTied();
                            } else if (m_iBall0 != 0) {
                                m_nBallFlag_HitCushion |= 1048575;
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        // 38466 is 32768|4096|1024|512|64|2.
                        m_nRulesResultFlag |= 38466;
                        m_nCauseDialog = 6488116;
                        m_nEffectDialog = 6488122;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 8) {
                        _Rules_BreakGameTied();
                    }
                }
                break;
            }
            case 6: {
                if (nEvent == 1) {
                    Rules_CheckForJumpShot();
                    if (pCollision == null) {
                        // Under m_nRules 1, an earlier 262144 bit from Rules_CheckForJumpShot or
                        // similar is widened to 278528 (262144|16384).
                        if (m_nRules == 1 && (m_nRulesResultFlag & 262144) != 0) {
                            m_nRulesResultFlag |= 278528;
                        }
                        // No ball reached a cushion on a first shot with an open table, so 279040
                        // (262144|16384|512) is set.
                        if (m_nBallFlag_HitCushion == 0 && m_nbShotByPlayer == 1) {
                            m_nRulesResultFlag |= 279040;
                            m_nCauseDialog = 6488119;
                        }
                        m_nRulesResultFlag |= 2;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        if ((m_pCollisionOneType & 120) != 0) {
                            m_nBallFlag_HitCushion |= 1 << m_iBall0;
                        }
                        if (m_pCollisionOneType == 2) {
                            if (m_iBall0 == 0) {
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                                FN_SwitchStateNoDestructor_Rules(8);
                            } else if (m_iBall0 == 8) {
                                m_nRulesResultFlag |= 16;
                                FN_SwitchStateNoDestructor_Rules(-1);
                            } else {
                                if (m_nRules == 0) {
                                    // Mask 65024 covers bits 9 to 15, so ball IDs 9 to 15 add 256;
                                    // both branches test the same mask.
                                    if ((1 << m_iBall0 & 65024) != 0) {
                                        m_nRulesResultFlag |= 256;
                                    }
                                } else if ((1 << m_iBall0 & 65024) != 0) {
                                    m_nRulesResultFlag |= 256;
                                }
                                m_nRulesResultFlag |= 128;
                                FN_SwitchStateNoDestructor_Rules(7);
                            }
                        } else if (m_pCollisionOneType == 128 && m_iBall0 == 0) {
                            if (m_nbShotByPlayer == 2) {
                                --m_nbShotByPlayer;
                            }
                            FN_SwitchStateNoDestructor_Rules(9);
                        } else if (m_pCollisionOneType == 1) {
                            // A first contact between ball 0 and ball 8 on an open table is a
                            // wrong first hit under m_nRules 0 and 1. Other rule sets only mark
                            // the table touched.
                            if ((m_iBall0 == 0 && m_iBall1 == 8 || m_iBall0 == 8 && m_iBall1 == 0) && !m_bWasAnyBallTouched) {
                                m_bWasAnyBallTouched = true;
                                if (m_nRules == 0 || m_nRules == 1) {
                                    m_bWrongBallHitFirst = true;
                                    m_nRulesResultFlag |= 16384;
                                    FN_SwitchStateNoDestructor_Rules(7);
                                    return;
                                }
                            } else if (!m_bWasAnyBallTouched) {
                                // The first ball contact discards cushion hits recorded before it.
                                m_nBallFlag_HitCushion = 0;
                                m_bWasAnyBallTouched = true;
                                m_nBallInFocusID = m_iBall0;
                                if (m_nBallInFocusID == 0) {
                                    m_nBallInFocusID = m_iBall1;
                                }
                            }
                        }
                    }
                } else if (nEvent == 0) {
                    m_nBallFlag_HitCushion = 0;
                    m_nRulesResultFlag |= 8192;
                    m_bWasAnyBallTouched = false;
                    // Four ints per player, so player 0 uses slots 0 to 3 and player 1 uses slots
                    // 4 to 7. 65278 is 0xFEFE, which marks balls 1 to 7 and 9 to 15 and leaves out
                    // 0 and 8.
                    m_pBallFlag[(m_nCurrentPlayer << 2) + 0] = 65278;
                }
                break;
            }
            case 7: {
                if (nEvent == 1) {
                    Rules_CheckForJumpShot();
                    if (pCollision == null) {
                        if (m_bWrongBallHitFirst && m_nbShotByPlayer == 1) {
                            // Bit 128, set when a ball was pocketed on the open table, is
                            // withdrawn before the foul bits 279042 (279040|2) are added.
                            m_nRulesResultFlag &= 0xFFFFFF7F;
                            m_nRulesResultFlag |= 279042;
                            m_nCauseDialog = 6488119;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2) {
                        if (m_iBall0 == 0) {
                            m_nRulesResultFlag &= 0xFFFFFF7F;
                            m_nRulesResultFlag |= 2;
                            if (m_nbShotByPlayer == 2) {
                                --m_nbShotByPlayer;
                            }
                            FN_SwitchStateNoDestructor_Rules(8);
                        } else if (m_iBall0 == 8) {
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        }
                    }
                }
                break;
            }
            case 8: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        m_nRulesResultFlag |= 262210;
                        if (m_nRules == 1) {
                            m_nRulesResultFlag &= 0xFFFEFFFF;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 8) {
                        // This is an assignment, not an OR, so every bit gathered earlier in the
                        // shot is dropped and only 16 remains; the other states OR their bits in
                        // instead.
                        m_nRulesResultFlag = 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    }
                }
                break;
            }
            case 9: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        m_nRulesResultFlag |= 267842;
                        m_nCauseDialog = 6488116;
                        m_nEffectDialog = 6488122;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 8) {
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    }
                }
                break;
            }
            case 11: {
                if (nEvent == 1) {
                    Rules_CheckForJumpShot();
                    if (pCollision == null) {
                        if (m_nRules == 1 && (m_nRulesResultFlag & 262144) != 0) {
                            m_nRulesResultFlag |= 278528;
                        }
                        // A first-shot foul applies when no ball was touched, or when nothing hit
                        // a cushion and nothing was pocketed.
                        if (m_nbShotByPlayer == 1 && (!m_bWasAnyBallTouched || m_nBallFlag_HitCushion == 0 && m_nBallFlag_Pocketed == 0)) {
                            m_nRulesResultFlag |= 279040;
                            m_nCauseDialog = 6488119;
                        }
                        m_nRulesResultFlag |= 2;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        if ((m_pCollisionOneType & 120) != 0) {
                            m_nBallFlag_HitCushion |= 1 << m_iBall0;
                        }
                        if (m_pCollisionOneType == 2) {
                            m_nBallFlag_Pocketed |= 1 << m_iBall0;
                            if (m_iBall0 == 0) {
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                                FN_SwitchStateNoDestructor_Rules(14);
                            } else if (m_iBall0 == 8) {
                                FN_SwitchStateNoDestructor_Rules(13);
                            } else if ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << m_iBall0) != 0) {
                                m_nRulesResultFlag |= 8192;
                                FN_SwitchStateNoDestructor_Rules(12);
                            } else {
                                FN_SwitchStateNoDestructor_Rules(17);
                            }
                        } else if (m_pCollisionOneType == 128 && m_iBall0 == 0) {
                            if (m_nbShotByPlayer == 2) {
                                --m_nbShotByPlayer;
                            }
                            FN_SwitchStateNoDestructor_Rules(15);
                        } else if (m_pCollisionOneType == 1 && !m_bWasAnyBallTouched) {
                            m_nBallFlag_HitCushion = 0;
                            m_bWasAnyBallTouched = true;
                            m_nBallInFocusID = m_iBall0;
                            if (m_nBallInFocusID == 0) {
                                m_nBallInFocusID = m_iBall1;
                            }
                            // Slot 1 of the player's entry decides which first contact is legal.
                            // An empty mask makes every first contact wrong.
                            m_bWrongBallHitFirst = (m_pBallFlag[(m_nCurrentPlayer << 2) + 1] & 1 << m_nBallInFocusID) == 0;
                            // Under m_nRules 0 a wrong first hit fouls on any shot; under other
                            // rule sets it fouls only when m_nbShotByPlayer is 1.
                            if (m_bWrongBallHitFirst && (m_nbShotByPlayer == 1 || m_nRules == 0)) {
                                m_nRulesResultFlag |= 279040;
                                m_nCauseDialog = 6488119;
                                m_nRulesResultFlag |= 2;
                            }
                        }
                    }
                } else if (nEvent == 0) {
                    m_nBallFlag_HitCushion = 0;
                    m_nBallFlag_Pocketed = 0;
                    m_bWasAnyBallTouched = false;
                }
                break;
            }
            case 12: {
                if (nEvent == 1) {
                    Rules_CheckForJumpShot();
                    if (pCollision == null) {
                        if (m_bWrongBallHitFirst) {
                            if (m_nbShotByPlayer == 1) {
                                m_nRulesResultFlag |= 279040;
                                m_nCauseDialog = 6488119;
                            }
                            m_nRulesResultFlag |= 2;
                        } else if (m_bIsJumpOccured && m_nRules == 1) {
                            m_nRulesResultFlag |= 279040;
                            m_nCauseDialog = 6488119;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        if ((m_pCollisionOneType & 120) != 0) {
                            m_nBallFlag_HitCushion |= 1 << m_iBall0;
                        }
                        if (m_pCollisionOneType == 2) {
                            m_nBallFlag_Pocketed |= 1 << m_iBall0;
                            if (m_iBall0 == 0) {
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                                FN_SwitchStateNoDestructor_Rules(14);
                            } else if (m_iBall0 == 8) {
                                m_nRulesResultFlag |= 16;
                                FN_SwitchStateNoDestructor_Rules(-1);
                            }
                        }
                    }
                }
                break;
            }
            case 13: {
                if (nEvent == 1) {
                    Rules_CheckForJumpShot();
                    // A wrong first hit before the 8 ball is pocketed gives 16 at once, even on a
                    // collision event.
                    if (m_bWrongBallHitFirst) {
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (pCollision == null) {
                        // Any active ball other than the cue ball and the 8 still in the current
                        // player's slot 0 mask makes pocketing the 8 give 16.
                        for (PhysicalObject m_pObj = Scene_object; m_pObj != null; m_pObj = m_pObj._pNext) {
                            if (!IsActiveBallNotCueBall(m_pObj) || m_pObj == m_pEightBall || (m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << m_pObj.m_type) == 0) continue;
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                            return;
                        }
                        // Under m_nRules 1 with 65536 set, a win turns into 16: 512 and 2 are
                        // cleared and the cause dialog is reset to 0.
                        if ((m_nRulesResultFlag & 65536) != 0 && m_nRules == 1) {
                            m_nCauseDialog = 0;
                            m_nRulesResultFlag &= 0xFFFFFDFF;
                            m_nRulesResultFlag &= 0xFFFFFFFD;
                            m_nRulesResultFlag |= 16;
                        } else {
                            m_nRulesResultFlag |= 8;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 0) {
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    }
                } else if (nEvent == 0) {
                    // Assignment, so the state starts from 8192 alone and no earlier bits survive.
                    m_nRulesResultFlag = 8192;
                }
                break;
            }
            case 14: {
                if (nEvent == 1) {
                    Rules_CheckForJumpShot();
                    if (pCollision == null) {
                        m_nRulesResultFlag |= 262210;
                        if (m_nRules == 1) {
                            m_nRulesResultFlag &= 0xFFFEFFFF;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2) {
                        if (m_iBall0 == 8) {
                            // Clears 512, 1024 and 2 so that only the 16 outcome and unrelated
                            // bits remain.
                            m_nRulesResultFlag |= 16;
                            m_nRulesResultFlag &= 0xFFFFFDFF;
                            m_nRulesResultFlag &= 0xFFFFFBFF;
                            m_nRulesResultFlag &= 0xFFFFFFFD;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else if ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << m_iBall0) != 0) {
                            m_nRulesResultFlag |= 8192;
                        }
                    }
                }
                break;
            }
            case 15: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        m_nRulesResultFlag |= 267842;
                        m_nCauseDialog = 6488116;
                        m_nEffectDialog = 6488122;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && (m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << m_iBall0) != 0) {
                        m_nRulesResultFlag |= 8192;
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 8) {
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    }
                }
                break;
            }
            case 17: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        m_nRulesResultFlag |= 2;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else {
                        if ((m_pCollisionOneType & 120) != 0) {
                            m_nBallFlag_HitCushion |= 1 << m_iBall0;
                        }
                        if (m_pCollisionOneType == 2) {
                            if (m_iBall0 == 0) {
                                if (m_nbShotByPlayer == 2) {
                                    --m_nbShotByPlayer;
                                }
                                FN_SwitchStateNoDestructor_Rules(14);
                            } else if (m_iBall0 == 8) {
                                // Slot 0 of m_pBallFlag decides whether pocketing ball 8 gives 8
                                // or 16.
                                if ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << m_iBall0) != 0) {
                                    m_nRulesResultFlag |= 8;
                                } else {
                                    m_nRulesResultFlag |= 16;
                                }
                                FN_SwitchStateNoDestructor_Rules(-1);
                            } else {
                                m_nRulesResultFlag |= 8192;
                                if ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << m_iBall0) != 0) {
                                    FN_SwitchStateNoDestructor_Rules(12);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 18: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        // One shot is spent on every verdict, before the checks below.
                        --m_nChallenge_NumberOfShotRemaining;
                        int ballToPockedRemaining = 1;
                        // Scans ball IDs 1 to 15 for one still required by
                        // m_nChallenge_BallsToPocket and not deactivated. It stops at 16 when none
                        // is left, so an empty mask counts as all balls pocketed.
                        while (ballToPockedRemaining < 16 && ((m_nChallenge_BallsToPocket & 1 << ballToPockedRemaining) == 0 || m_pBalls[ballToPockedRemaining].bDesactivated)) {
                            ++ballToPockedRemaining;
                        }
                        // All required balls are gone. This is tested before the shot counter, so
                        // pocketing the last ball on the last shot is still a success unless
                        // challenge 8 or 11 broke its pocket rule.
                        if (ballToPockedRemaining == 16) {
                            if ((m_nCurrentChallenge == 8 || m_nCurrentChallenge == 11) && (!s_bBallPocketedInRightPocket || s_bBallPocketedInWrongPocket)) {
                                m_nRulesResultFlag |= 512;
                                m_nCauseDialog = 6488112;
                                m_nRulesResultFlag |= 16;
                            } else {
                                m_nRulesResultFlag |= 8;
                            }
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else if (m_nChallenge_NumberOfShotRemaining == 0) {
                            m_nRulesResultFlag |= 512;
                            switch (m_nCurrentChallenge) {
                                case 3: {
                                    m_nCauseDialog = 6488109;
                                    break;
                                }
                                case 4: {
                                    m_nCauseDialog = 6488108;
                                    break;
                                }
                                case 6: {
                                    m_nCauseDialog = 6488107;
                                    break;
                                }
                                case 7: {
                                    m_nCauseDialog = 6488110;
                                    break;
                                }
                                case 8: {
                                    m_nCauseDialog = 6488111;
                                    break;
                                }
                                default: {
                                    m_nCauseDialog = 6488104;
                                }
                            }
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else {
                            if (m_nCurrentChallenge == 11 && (!s_bBallPocketedInRightPocket || s_bBallPocketedInWrongPocket)) {
                                m_nRulesResultFlag |= 512;
                                if (s_bBallPocketedInWrongPocket) {
                                    m_nCauseDialog = 6488112;
                                } else {
                                    m_nCauseDialog = 6488106;
                                }
                                m_nRulesResultFlag |= 16;
                            }
                            // Set only when the challenge goes on to another shot.
                            m_bChallenge_IsAlreadyInitialised = true;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        }
                    } else {
                        if (m_pCollisionOneType == 2 && (m_nChallenge_BallsToPocket & 1 << m_iBall0) != 0) {
                            // Challenge 8 accepts only m_pPockets[2]; challenge 11 accepts any
                            // pocket except m_pPockets[0] and m_pPockets[1]. One wrong pocket sets
                            // s_bBallPocketedInWrongPocket, which fails the challenge even if a
                            // right pocket was also used.
                            if (m_nCurrentChallenge == 8 && pCollision[0].pPocketCollide == m_pPockets[2]
                                    || m_nCurrentChallenge == 11 && pCollision[0].pPocketCollide != m_pPockets[0]
                                    && pCollision[0].pPocketCollide != m_pPockets[1]) {
                                s_bBallPocketedInRightPocket = true;
                            } else {
                                s_bBallPocketedInWrongPocket = true;
                            }
                        }
                        if (m_pCollisionOneType == 2 && m_iBall0 == 0) {
                            m_nRulesResultFlag |= 512;
                            if (m_nMenuStartChoice != 9) {
                                m_nCauseDialog = 6488102;
                            } else {
                                m_nCauseDialog = 6488115;
                            }
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else if (m_pCollisionOneType == 128 && m_iBall0 == 0) {
                            m_nRulesResultFlag |= 4608;
                            m_nCauseDialog = 6488103;
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else if (m_pCollisionOneType == 1 && m_nChallenge_BallsThatCanBeTouched != 15 && ((m_nChallenge_BallsThatCanBeTouched & 1 << m_iBall0) == 0 || (m_nChallenge_BallsThatCanBeTouched & 1 << m_iBall1) == 0)) {
                            m_nRulesResultFlag |= 512;
                            m_nCauseDialog = 6488114;
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        }
                    }
                } else if (nEvent == 0) {
                    // The pocket-rule flags live across collisions of one shot and are cleared
                    // only here.
                    s_bBallPocketedInRightPocket = false;
                    s_bBallPocketedInWrongPocket = false;
                    m_nRulesResultFlag = 0;
                }
                break;
            }
            case 19: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        // Ending with nothing pocketed fails with 528 (512|16).
                        m_nRulesResultFlag |= 528;
                        m_nCauseDialog = 6488106;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if ((m_pCollisionOneType & 120) != 0) {
                        m_nRulesResultFlag |= 512;
                        m_nCauseDialog = 6488113;
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2) {
                        if (m_iBall0 == 0) {
                            m_nRulesResultFlag |= 16;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else {
                            FN_SwitchStateNoDestructor_Rules(20);
                        }
                    } else if (m_pCollisionOneType == 128 && m_iBall0 == 0) {
                        m_nRulesResultFlag |= 4624;
                        m_nCauseDialog = 6488103;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    }
                } else if (nEvent == 0) {
                    m_nRulesResultFlag = 0;
                    m_nRulesResultFlag |= 8192;
                }
                break;
            }
            case 20: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        // Success needs balls 2, 3, 4, 6, 9, 10 and 11 all deactivated; other
                        // balls are not checked.
                        if (m_pBalls[2].bDesactivated && m_pBalls[3].bDesactivated && m_pBalls[4].bDesactivated && m_pBalls[6].bDesactivated && m_pBalls[9].bDesactivated && m_pBalls[10].bDesactivated && m_pBalls[11].bDesactivated) {
                            m_nRulesResultFlag |= 8;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if ((m_pCollisionOneType & 120) != 0) {
                        // Once in this state any cushion contact fails with 528 (512|16).
                        m_nRulesResultFlag |= 528;
                        m_nCauseDialog = 6488113;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 0) {
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    }
                }
                break;
            }
            case 21: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        // Double negation. The result is success only when ball 3 is deactivated,
                        // and in tutorial 1 ball 1 as well, and in tutorial 5
                        // m_nTutorialMessageStep is 4. Anything else gives 16.
                        if (!(!m_pBalls[3].bDesactivated || m_nCurrentTutorial == 1 && !m_pBalls[1].bDesactivated || m_nCurrentTutorial == 5 && m_nTutorialMessageStep != 4)) {
                            m_nRulesResultFlag |= 8;
                        } else {
                            m_nRulesResultFlag |= 16;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_nCurrentTutorial != 2 && m_pCollisionOneType == 256) {
                        m_nRulesResultFlag |= 16;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if ((m_nCurrentTutorial == 1 && m_iBall0 != 1 || m_nCurrentTutorial != 2 && m_nCurrentTutorial != 1) && m_pCollisionOneType == 1 && m_iBall0 != 3 && !m_bWasAnyBallTouched) {
                        m_nRulesResultFlag |= 0x10;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_nCurrentTutorial == 2 && !m_bIsJumpOccured) {
                        m_bIsJumpOccured = false;
                        m_nRulesResultFlag |= 0x10;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 0) {
                        m_nRulesResultFlag |= 0x10;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 128 && m_iBall0 == 0) {
                        m_nRulesResultFlag |= 0x10;
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 1) {
                        m_bWasAnyBallTouched = true;
                    }
                } else if (nEvent == 0) {
                    m_bWrongBallHitFirst = false;
                    m_bWasAnyBallTouched = false;
                    m_nRulesResultFlag = 0;
                    m_nRulesResultFlag |= 8192;
                }
                break;
            }
            case 22: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        // Only two or three cushion contacts by ball 0 count. Fewer than 2 or 4
                        // and more both give 1546 (1024|512|8|2) and clear 2048.
                        if (m_nCushionCollision < 2 || m_nCushionCollision >= 4) {
                            m_nRulesResultFlag |= 1546;
                            m_nCauseDialog = 6488131;
                            m_nEffectDialog = 6488136;
                            m_nRulesResultFlag &= 0xFFFFF7FF;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else if (m_bLag_OtherPlayerAlreadyShot) {
                            m_nRulesResultFlag &= 0xFFFFF7FF;
                            // Compares screen Y of m_pEightBall and m_pCueBall. Greater gives
                            // 1546, smaller gives 1544 (the same bits without 2), and equal gives
                            // 3618 (2048|1024|512|32|2).
                            if (m_pEightBall.m_animObject.nScreenPosY > m_pCueBall.m_animObject.nScreenPosY) {
                                m_nRulesResultFlag |= 1546;
                                m_nCauseDialog = 6488128;
                                m_nEffectDialog = 6488133;
                            } else if (m_pEightBall.m_animObject.nScreenPosY < m_pCueBall.m_animObject.nScreenPosY) {
                                m_nRulesResultFlag |= 1544;
                                m_nCauseDialog = 6488128;
                                m_nEffectDialog = 6488133;
                            } else {
                                m_nRulesResultFlag |= 3618;
                                m_nCauseDialog = 6488130;
                                m_nEffectDialog = 6488135;
                            }
                            FN_SwitchStateNoDestructor_Rules(-1);
                        } else {
                            // When m_bLag_OtherPlayerAlreadyShot is false, no comparison is made;
                            // 2050 (2048|2) is set.
                            m_nRulesResultFlag |= 2050;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        }
                    } else if ((m_pCollisionOneType & 120) != 0 && m_iBall0 == 0) {
                        ++m_nCushionCollision;
                    }
                } else if (nEvent == 0) {
                    // The cushion counter counts only contacts with ball 0 and restarts on each
                    // entry.
                    m_nCushionCollision = 0;
                    m_nRulesResultFlag |= 8192;
                }
                break;
            }
            case 23: {
                if (nEvent == 1) {
                    if (m_bIsBreakDone) {
                        if (pCollision == null) {
                            if (!m_bIsPushOut) {
                                m_nRulesResultFlag |= 16896;
                                m_nCauseDialog = 6488119;
                            }
                            m_nRulesResultFlag |= 2;
                            FN_SwitchStateNoDestructor_Rules(-1);
                            return;
                        } else if (m_pCollisionOneType == 2 && m_iBall0 == 0) {
                            m_nRulesResultFlag |= 64;
                            FN_SwitchStateNoDestructor_Rules(25);
                            return;
                        } else if (m_pCollisionOneType == 128 && m_iBall0 == 0) {
                            m_nCauseDialog = 6488116;
                            m_nRulesResultFlag |= 4608;
                            FN_SwitchStateNoDestructor_Rules(25);
                            return;
                        }
                    } else if (pCollision == null) {
                        // Before the break, ending with no further collision gives 49666
                        // (32768|16384|512|2).
                        m_nRulesResultFlag |= 49666;
                        m_nCauseDialog = 6488119;
                        FN_SwitchStateNoDestructor_Rules(-1);
                        return;
                    } else if (m_iBall0 == 0 && (m_pCollisionOneType == 2 || m_pCollisionOneType == 128)) {
                        m_nCauseDialog = 6488117;
                        // 33346 is 32768|512|64|2.
                        m_nRulesResultFlag |= 33346;
                        FN_SwitchStateNoDestructor_Rules(-1);
                        return;
                    }
                    if (m_pCollisionOneType == 1) {
                        if (!m_bIsBreakDone) {
                            // Game_GetFirstCollision is called only for the first ball contact
                            // before m_bIsBreakDone.
                            Game_GetFirstCollision();
                        }
                        // Ball 0 may sit on either side of the contact pair, so the other ID is
                        // taken.
                        m_nBallInFocusID = m_iBall0 == 0 ? m_iBall1 : m_iBall0;
                        // A push-out, or a first contact with m_nextBall_NineBall, leads to state
                        // 24; any other first ball leads to state 25.
                        if (m_bIsPushOut || m_nBallInFocusID == m_nextBall_NineBall) {
                            FN_SwitchStateNoDestructor_Rules(24);
                        } else {
                            FN_SwitchStateNoDestructor_Rules(25);
                        }
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 9 && m_bIsPushOut) {
                        m_nBallsToSpot |= 1 << m_iBall0;
                        m_bRespotBall = true;
                    }
                } else if (nEvent == 0) {
                    // The spot list is cleared on entry to state 23 only; states 24 and 25 add to
                    // it.
                    m_nBallsToSpot = 0;
                }
                break;
            }
            case 24: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        if (m_nBallsToSpot == 0 && m_nNbOfBallsPocketed == 0) {
                            if (!m_bIsBreakDone) {
                                int ballHitCushion = 0;
                                // Counts set bits 0 to 16 of m_nBallFlag_HitCushion, which is 17
                                // iterations. For example, balls 1, 3, 5 and 7 on a cushion give
                                // 4, the least that avoids the 49666 foul.
                                for (int iBallID = 0; iBallID <= 16; ++iBallID) {
                                    ballHitCushion += m_nBallFlag_HitCushion >> iBallID & 1;
                                }
                                if (ballHitCushion < 4) {
                                    // 49666 is 32768|16384|512|2.
                                    m_nRulesResultFlag |= 49666;
                                    m_nCauseDialog = 6488119;
                                    FN_SwitchStateNoDestructor_Rules(-1);
                                } else {
                                    // -17921 is ~17920, which clears 16384, 1024 and 512 but keeps
                                    // 2.
                                    m_nRulesResultFlag &= -17921;
                                    m_nRulesResultFlag |= 2;
                                    FN_SwitchStateNoDestructor_Rules(-1);
                                }
                            } else {
                                if (m_nBallFlag_HitCushion == 0 && !m_bIsPushOut) {
                                    m_nRulesResultFlag |= 16896;
                                    m_nCauseDialog = 6488119;
                                } else {
                                    m_nRulesResultFlag &= -17921;
                                }
                                m_nRulesResultFlag |= 2;
                                FN_SwitchStateNoDestructor_Rules(-1);
                            }
                        } else {
                            // Bit 9 of m_nBallsToSpot is ball 9. Outside a push-out it sets 8 and
                            // clears 2; during a push-out the ball is marked for respotting
                            // instead.
                            if ((m_nBallsToSpot >> 9 & 1) != 0) {
                                if (!m_bIsPushOut) {
                                    m_nRulesResultFlag |= 8;
                                    m_nRulesResultFlag &= 0xFFFFFFFD;
                                } else {
                                    m_bRespotBall = true;
                                }
                            } else {
                                // m_nBallsToSpot is cleared after this test, so the 131072 check
                                // must read it first.
                                if ((m_nBallsToSpot >> m_nextBall_NineBall & 1) != 0) {
                                    m_nRulesResultFlag |= 131072;
                                }
                                m_nBallsToSpot = 0;
                                if (!m_bIsPushOut) {
                                    m_nRulesResultFlag &= 0xFFFFFFFD;
                                }
                            }
                            m_nRulesResultFlag &= -17921;
                            FN_SwitchStateNoDestructor_Rules(-1);
                        }
                    } else if (m_pCollisionOneType == 2 && m_iBall0 == 0) {
                        m_nRulesResultFlag |= 64;
                        FN_SwitchStateNoDestructor_Rules(25);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 != 0) {
                        m_nBallsToSpot |= 1 << m_iBall0;
                    } else if ((m_pCollisionOneType & 120) != 0) {
                        m_nBallFlag_HitCushion |= 1 << m_iBall0;
                        // A cushion contact lifts the foul preset on entry at once, so a later
                        // null event without contacts is what keeps it.
                        m_nRulesResultFlag &= -17921;
                    }
                } else if (nEvent == 0) {
                    m_nBallFlag_HitCushion = 0;
                    m_nCauseDialog = 6488119;
                    // 16898 is 16384|512|2 with a cause dialog set up front. Each non-foul exit
                    // below clears 17920 (16384|1024|512), so the foul stays only if nothing lifts
                    // it.
                    m_nRulesResultFlag |= 16898;
                }
                break;
            }
            case 25: {
                if (nEvent == 1) {
                    if (pCollision == null) {
                        if (m_nBallsToSpot == 0) {
                            if (!m_bIsBreakDone) {
                                int ballHitCushion = 0;
                                for (int iBallID = 0; iBallID <= 16; ++iBallID) {
                                    ballHitCushion += m_nBallFlag_HitCushion >> iBallID & 1;
                                }
                                m_nRulesResultFlag |= 0x8000;
                            }
                            m_nRulesResultFlag |= 2;
                        } else if ((m_nBallsToSpot >> 9 & 1) != 0) {
                            m_bRespotBall = true;
                            m_nRulesResultFlag |= 2;
                            m_nRulesResultFlag &= 0xFFFFFBFF;
                        } else {
                            // Any pocketed ball before m_bIsBreakDone, or the m_nextBall_NineBall
                            // ball at any time, sets 0x20000.
                            if ((m_nBallsToSpot >> m_nextBall_NineBall & 1) != 0 || !m_bIsBreakDone) {
                                m_nRulesResultFlag |= 0x20000;
                            }
                            m_nBallsToSpot = 0;
                            m_nRulesResultFlag |= 2;
                        }
                        FN_SwitchStateNoDestructor_Rules(-1);
                    } else if (m_pCollisionOneType == 2 && m_iBall0 != 0) {
                        m_nBallsToSpot |= 1 << m_iBall0;
                    }
                } else if (nEvent == 0) {
                    // Entry into state 25 sets 0x4000 (16384), and no path in this state clears
                    // it.
                    m_nRulesResultFlag |= 0x4000;
                }
            }
        }
    }


	static void AI_Behavior_Load() {
		byte[] data;
		int offset = 0;

		data = RM_GetResource_Array_Byte(128);

		m_pAI_Behavior_Table = new int[4*14];

		// Chargement de la table
		for(int i=0;i < 4;i++) {
			for(int j=0;j < 14;j++) {
				if(j<=6) {			// Pourcentages convertis en virgule fixe 14 bits
					// Percentages become 14-bit fixed point: 50 becomes 8192. Each of the 4
					// records is 11 four-byte values plus 2 bytes, so 46 bytes.
					m_pAI_Behavior_Table[i*14+j] = (readIntBigEndian(data, offset)<<14)/100;
					offset += 4;
				} else if(j==11) {		// Pourcentage
					m_pAI_Behavior_Table[i*14+j] = (readIntBigEndian(data, offset)<<14)/100;
					offset += 4;
				} else
					if(j<=10) {		// Entiers
						// Plain integers are shifted into the same fixed-point format.
						m_pAI_Behavior_Table[i*14+j] = readIntBigEndian(data, offset)<<14;
						offset += 4;
					} else {
						// Entries 12 and 13 are single unsigned bytes.
						m_pAI_Behavior_Table[i*14+j] = data[offset++]&0xFF;
					}
			}
		}

		data = null;

		InitializeAI_ShotPockets(); // Preparer la combinaisons des poches
	}

	// Entrée : [0] objet, [1] cible, [2] direction, [3] combinaison parente, [4] paramètres du coup
	static int AI_CombinationList_Add(PhysicalObject    bRefObject,
										     int[]     pCueTarget,
											 int[]     pCueDirection,
											 int[]     pShotParameters,
											 Object[] pParentCombination)
	{
		int[] m_CueTarget;
		int[] m_CueDirection;

		// Numérotation des combinaisons

		Object[] ptr = m_pCombinationList[m_nbCombinations];
		ptr[0] = bRefObject;
		// The target and direction arrays are allocated once per slot and reused after each reset.
		if(ptr[1] == null ) {
			ptr[1] = new int[2];
		}

		m_CueTarget = (int[])ptr[1];

		if(pCueTarget != null) {
			Vector2D_setTo2(m_CueTarget, pCueTarget);
		} else
			Vector2D_setTo3(m_CueTarget,0,0);


		if(ptr[2] == null) {
			ptr[2] = new int[2];
		}

		m_CueDirection = (int[])ptr[2];

		if(pCueDirection != null) {
			Vector2D_setTo2(m_CueDirection,pCueDirection);
		} else
			Vector2D_setTo3(m_CueDirection,0,0);

		// Stored by reference, so all root entries share the array built by their initializer.
		ptr[4] = pShotParameters;
		ptr[3] = pParentCombination;

		// No bounds check here; callers must keep the count below 60.
		return m_nbCombinations++;
	}

	static int AI_ShotList_Add(int nComb) {
		// Numérotation des simulations de coup
		m_pShotList[m_nbShots*3+0] = nComb;
		return m_nbShots++;
	}

	static int CalculateShotParameters(Object [] pComb) {
		Object[] pParent;
		int[] comb_parms;

		if(pComb[4] != null) // Déjà calculé, rien à faire
			return ((int[])pComb[4])[0];

		// [0] score, [1] longueur parcourue, [2] puissance
		comb_parms = new int[4];
		// The entry is stored before the recursion, so a combination rejected with score 0 returns
		// 0 at once on later calls.
		pComb[4] = comb_parms;
		pParent = (Object[])pComb[3];

		comb_parms[0] = CalculateShotParameters(pParent); // Calcul du score du parent

		// A zero parent score makes every descendant impossible as well.
		if(comb_parms[0] == 0) {
			comb_parms[0] = 0;
			return 0;
		}

		int[] parent_shot_parameters = (int[])pParent[4];
		int f;

		PhysicalObject pBonus = (PhysicalObject)pComb[0];
		int[] currentDirection = new1_Vector2D((int[])pComb[2]);
		PhysicalObject pPrevious = (PhysicalObject)pParent[0];
		int[] previousDirection = new1_Vector2D((int[])pParent[2]);

		comb_parms[1] = Vector2D_lengthOf(currentDirection);
		comb_parms[2] = parent_shot_parameters[2];

		Vector2D_normalize(currentDirection);
		Vector2D_normalize(previousDirection);
		// 16384 is 1.0 in fixed point. It is kept when the previous object is not a ball or its
		// direction is zero.
		f = 16384;

		if(pPrevious.type == 8) {
			// Contre la bande : puissance doublée
			comb_parms[2] = (int)((((long)parent_shot_parameters[2]<<28)/8192L)>>14);
		}
		else if(pPrevious.type == 1) {
			if(previousDirection[0] != 0 || previousDirection[1] != 0)
				f = Vector2D_dot(currentDirection, previousDirection);

			if(f<=0) { // Angle impossible
				comb_parms[0] = 0;
				return 0;
			}

			// Puissance nécessaire pour transmettre l'impact selon l'angle
			comb_parms[2] = (int)((((long)comb_parms[2]<<28)/f)>>14);

			// Le score diminue avec l'angle
			comb_parms[0] = (int)(((long)parent_shot_parameters[0]*f)>>14);
		}

		comb_parms[2] = PhysicalObject.FindInitialPower(comb_parms[2], comb_parms[1]);
		// Lengths accumulate along the chain; the power above uses only this link's length.
		comb_parms[1]    += parent_shot_parameters[1];

		// 32768 is 2.0 in fixed point; above that, the score is zeroed but the entry is still
		// returned.
		if(comb_parms[2] > 32768) // On ne veut pas d'un tir trop puissant
			comb_parms[0] = 0;

		pComb[4] = comb_parms;

		return comb_parms[0];
	}

	int AI_Shot_PreEvaluate(int nSimu) {
		int nShotVal;
		int fMaxCurve,
				nbJumps;  // Longueur totale parcourue    -  Nombre de sauts (compensation)
		int nBase = nSimu*3;

		boolean bCushionTouched;

		Object[] pCurrentComb;

		Object[] pComb = m_pCombinationList[m_pShotList[nBase+0]];
		PhysicalObject pPrevious;
		PhysicalObject pThis;

		pPrevious = (PhysicalObject) ((Object[]) pComb[3])[0];
		pThis = (PhysicalObject) pComb[0];

		// Evaluer puissance
		m_pShotList[nBase+1] = CalculateShotParameters(pComb);

		if(m_pShotList[nBase+1] == 0) { // Combination impossible
			m_pShotList[nBase+2] = 0;
			return 0;
		}

		// Table entry 6 is the character's minimum score.
		if(m_pShotList[nBase+1] < m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer]*14+6]) { // Score trop faible
			m_pShotList[nBase+2] = 0;
			return 0;
		}

		// Compter le nombre de sauts / collisions
		bCushionTouched = false;
		// The loop also counts the shot's own entry, so starting at -1 makes nbJumps the number of
		// links after it.
		nbJumps = -1;
		fMaxCurve = 0;
		pCurrentComb = m_pCombinationList[m_pShotList[nBase+0]];

		m_nbCollisions = 0;
		while(pCurrentComb != null) {
			pThis = (PhysicalObject) pCurrentComb[0];
			fMaxCurve += Vector2D_lengthOf((int[])pCurrentComb[2]);
			nbJumps++;

			if(pThis.type == 8)
				bCushionTouched = true;

			// Collisions simulées pour l'évaluation des règles
			if(pPrevious != null && pThis != null) {
				// When the current object is not a ball, the earlier object is carried forward as
				// the previous one, so the next pair starts from it again.
				if(pThis.type != 1) {
					Game_CollisionList_Add(pPrevious, pThis);
					pThis = pPrevious;
				} else {
					Game_CollisionList_Add(pThis, pPrevious);
				}
			}

			pPrevious = pThis;
			pCurrentComb = (Object[])pCurrentComb[3];
		}

		Game_Rules_Compute();

		// Règles générales
		m_pShotList[nBase+2] = 16384;

		if((m_nRulesResultFlag&8) != 0)
			m_pShotList[nBase+2] <<= 2;
		else {
			if((m_nRulesResultFlag&0x40) != 0)
				m_pShotList[nBase+2] >>= 1;

			if(((m_nRulesResultFlag&0x2000) == 0) && (m_nRules != 2))
				m_pShotList[nBase+2] >>= 1;
			else if(((m_nRulesResultFlag&0x2000) == 0) && ((m_nRulesResultFlag&0x20000) == 0) && (m_nRules == 2))
				m_pShotList[nBase+2] >>= 1;

			if(((m_nRulesResultFlag&0x40000) != 0) ||
					((m_nRulesResultFlag&0x4000) != 0))
				m_pShotList[nBase+2] >>= 1;

			if((m_nRulesResultFlag&2) != 0)
				m_pShotList[nBase+2] >>= 1;

			if((m_nRulesResultFlag&0x20) != 0)
				m_pShotList[nBase+2] >>= 2;
			else if((m_nRulesResultFlag&0x10) != 0) {
				m_pShotList[nBase+2] = 0;
				return 0;
			}
		}

		if(bCushionTouched) // Score divisé par deux après une bande
			m_pShotList[nBase+1] = (int)((m_pShotList[nBase+1]*8192L)>>14);

		if(fMaxCurve > 0) // Pénalité selon la distance parcourue
			m_pShotList[nBase+1] = (int)(((long)m_pShotList[nBase+1]*(16384 - (int)((((long)fMaxCurve<<28)/39059456L) >> 14)))>>14);

		if(nbJumps>1) // Pénalité selon le nombre de sauts
			m_pShotList[nBase+1] = (int)(((long)m_pShotList[nBase+1]*(int)((4398046511104L/((nbJumps-1)<<14))>>14))>>14);

		nShotVal = m_pShotList[nBase+1];

		// Runs only once, for f = 2: it multiplies the score by the rule factor.
		for(int f=2;f<3;f++)
			nShotVal = (int)(((long)nShotVal*m_pShotList[nBase + f])>>14);

		return nShotVal;
	}

	static void AI_Shot_Execute(int nSimu) {
		// * Transmettre paramétrés au corps 3d simulé
		Object[] pComb = m_pCombinationList[m_pShotList[nSimu*3+0]];
		int[] parameters = (int[])pComb[4];

		// Préliminaires
		if(m_bCueBallInHand) {
			Object[] pParent = (Object[])pComb[3];
			if(pParent != null) {
				PhysicalObject pFirstTarget = (PhysicalObject)pParent[0];
				// With the ball in hand, aim from the cue ball straight at the first target
				// object.
				Vector2D_setTo3(m_cueTargetDirection, pFirstTarget.x - m_pCueBall.x, pFirstTarget.y - m_pCueBall.y);
			} else
				Vector2D_setTo2(m_cueTargetDirection,(int[])pComb[2]);
		}
		else
			Vector2D_setTo2(m_cueTargetDirection,(int[])pComb[2]);

		int val = m_iCharacter_Player[m_nCurrentPlayer]*14+11;
		int degrade = m_pAI_Behavior_Table[val];

		if(degrade != 0) {
			// Imprécision aléatoire de la visée
			int nIncertitude = degrade - ((_rand.nextInt())&0xFFFFFF)%((degrade<<1)-1);
			Vector2D_rotate_fixed(m_cueTargetDirection, nIncertitude);
		}

		m_fPower_Effective = Change_Power_Behavior(parameters[2]);

		Vector2D_setTo3(m_englishTargetPos,0, 0);
		m_englishSpecial = false;
	}

	static boolean CheckCopyCollisionPath(PhysicalObject bRefObject) {
		int nCol;

		bRefObject.pCopy.speed=1;
		// 1769472 is 108.0 in fixed point. The second half is tested only if the first half
		// passes, and the copy is moved back to the ball afterwards.
		if(Math.abs(bRefObject.pCopy.deltaPosition[1]) > 1769472) {
			// Trajet long : tester en deux moitiés
			Vector2D_setTo3(bRefObject.pCopy.deltaPosition,bRefObject.pCopy.deltaPosition[0]>>1,bRefObject.pCopy.deltaPosition[1]>>1);
			nCol = PhysicalObject.PhysicEngine_findFirstCollision(PhysicalObject.PhysicEngine_pRootBalls_sim, 1024, false, true, false);
			if(nCol >= 1016) {
				bRefObject.pCopy.setPosition(bRefObject.pCopy.x+bRefObject.pCopy.deltaPosition[0],
													  bRefObject.pCopy.y+bRefObject.pCopy.deltaPosition[1]);
				nCol = PhysicalObject.PhysicEngine_findFirstCollision(PhysicalObject.PhysicEngine_pRootBalls_sim, 1024, false, true, false);
				bRefObject.pCopy.setPosition(bRefObject.x,bRefObject.y);
			}

			// Restores the full move; an odd component comes back one unit smaller after the >>1
			// and <<1.
			Vector2D_setTo3(bRefObject.pCopy.deltaPosition,bRefObject.pCopy.deltaPosition[0]<<1,bRefObject.pCopy.deltaPosition[1]<<1);
		} else {
			nCol = PhysicalObject.PhysicEngine_findFirstCollision(PhysicalObject.PhysicEngine_pRootBalls_sim, 1024, false, true, false);
		}

		bRefObject.pCopy.speed=0;

		// A result of 1016 or more counts as a passed path.
		if(nCol >= 1016) {
			return true;
		}
		return false;
	}

	void AI_TryBankCombination(PhysicalObject bRefObject, Object[] pPreviousComb) {
		int[] nAmor = new int[2];

		bRefObject.pCopy.x = bRefObject.x;
		bRefObject.pCopy.y = bRefObject.y;
		bRefObject.pCopy.deltaPosition[0] = 0;
		bRefObject.pCopy.deltaPosition[1] = 0;

		int[] target = (int[])pPreviousComb[1];

		// La cible doit se trouver entre les bandes
		if((target[0] < 380928) || (target[0] > 2043904) ||
				(target[1] < -3895296) || (target[1] > -331776))
			return;

		for(int j=0;j<4;j++) {
			// Each success adds two entries (cushion and ball), so 58 leaves room for both in the
			// table of 60.
			if(m_nbCombinations >= 58) { // Pas de place
				bRefObject.pCopy.deltaPosition[0] = 0;
				bRefObject.pCopy.deltaPosition[1] = 0;
				return;
			}

			int ax,ay,span;

			bRefObject.pCopy.setPosition(bRefObject.x,bRefObject.y);

			// Point de rebond par réflexion sur chacune des quatre bandes
			switch(j) {

				case 0:
					ay = target[1] - bRefObject.pCopy.y;
					ax = 380928 - bRefObject.pCopy.x;
					span = ax + 380928 - target[0];
					nAmor[0] = 380928;
					// Reflection on the cushion at x = 380928: the ball travels ax/span of the
					// vertical gap before the bounce. For example, a ball 100 units from the
					// cushion and a target 300 units from it give span = -400 and ratio 0.25.
					nAmor[1] = bRefObject.pCopy.y + (int)(((long)ay*(int)((((long)ax<<28)/span)>>14))>>14);
					break;

				case 1:
					ax = target[0] - bRefObject.pCopy.x;
					ay = -331776 - bRefObject.pCopy.y;
					span = ay - 331776 - target[1];
					// Same mirror construction on the cushion at y = -331776, with ay/span scaling
					// the horizontal gap.
					nAmor[0] = bRefObject.pCopy.x + (int)(((long)ax*(int)((((long)ay<<28)/span)>>14))>>14);
					nAmor[1] = -331776;
					break;

				case 2:
					ay = target[1] - bRefObject.pCopy.y;
					ax = 2043904 - bRefObject.pCopy.x;
					span = ax + 2043904 - target[0];
					nAmor[0] = 2043904;
					nAmor[1] = bRefObject.pCopy.y + (int)(((long)ay*(int)((((long)ax<<28)/span)>>14))>>14);
					break;

				case 3:
					ax = target[0] - bRefObject.pCopy.x;
					ay = -3895296 - bRefObject.pCopy.y;
					// span is the distance from the ball to the cushion plus the distance from the
					// cushion to the target, as in the other three cases.
					span = ay + (-3895296 - target[1]);
					nAmor[0] = bRefObject.pCopy.x + (int)(((long)ax*(int)((((long)ay<<28)/span)>>14))>>14);
					nAmor[1] = -3895296;
					break;

				default:
					break;
			}
			// Vérification que le point de rebond ne tombe pas dans une poche
			if((j == 0) || (j == 2)) {
				if(! ((nAmor[1] <= -475136)
						&& ((nAmor[1] >= -1949696) || (nAmor[1] <= -2293760))
						&& (nAmor[1] >= -3751936)))  {
					Vector2D_setTo3(bRefObject.pCopy.deltaPosition,0, 0);
					continue;
				}
			}

			if((j == 1) || (j ==3)) {
				if(! ((nAmor[0] >= 458752) && (nAmor[0] <= 1933312))) {
					Vector2D_setTo3(bRefObject.pCopy.deltaPosition,0, 0);
					continue;
				}
			}

			// Le point de rebond doit rester dans les limites de la table
			if((nAmor[0] < 380928) || (nAmor[0] > 2043904) ||
					(nAmor[1] < -3895296) || (nAmor[1] > -331776)) {
				Vector2D_setTo3(bRefObject.pCopy.deltaPosition,0, 0);
				continue;
			}

			Vector2D_setTo3(bRefObject.pCopy.deltaPosition,nAmor[0] - bRefObject.pCopy.x,nAmor[1] - bRefObject.pCopy.y);

			// D'abord vérifier que la position n'est pas bloquée avant le bank
			if((nAmor[0] > 311296) && (nAmor[0] < 2113536) &&
					(nAmor[1] > -3964928) && (nAmor[1] < -262144) && CheckCopyCollisionPath(bRefObject))
			{
				bRefObject.pCopy.setPosition(nAmor[0],nAmor[1]);
				Vector2D_setTo3(bRefObject.pCopy.deltaPosition,target[0] - nAmor[0],target[1] - nAmor[1]);
				if(CheckCopyCollisionPath(bRefObject)) { // Tester la course de la boule après le rebond
					bRefObject.pCopy.setPosition(nAmor[0],nAmor[1]);
					Vector2D_setTo3(bRefObject.pCopy.deltaPosition,target[0] - nAmor[0], target[1] - nAmor[1]);
					int nCushionComb = AI_CombinationList_Add(PhysicalObject.PhysicEngine_pRootCushionsEdge, nAmor, bRefObject.pCopy.deltaPosition, null, pPreviousComb);

					bRefObject.pCopy.setPosition(bRefObject.x,bRefObject.y);
					Vector2D_setTo3(bRefObject.pCopy.deltaPosition,nAmor[0] - bRefObject.pCopy.x,nAmor[1] - bRefObject.pCopy.y);
					int nBallComb = AI_CombinationList_Add(bRefObject, null, bRefObject.pCopy.deltaPosition, null, m_pCombinationList[nCushionComb]);

					// Only the cue ball produces a shot, and only while the shot table has room.
					if((bRefObject == m_pCueBall) && (m_nbShots < 8)) { // Évaluer la combination pour la blanche
						int nShot = AI_ShotList_Add(nBallComb);
						int nScore = AI_Shot_PreEvaluate(nShot);

						if(nScore == 0) {
							m_nbShots--;
							// Removes both entries just added; their slots are reused by the next
							// add.
							m_nbCombinations-=2;
						} else if(m_fShot_BestScore < nScore) { // Meilleur coup
							m_fShot_BestScore = nScore;
							m_nShot_BestShot = nShot;
						}
					} else {
						int[] pBallTarget = (int[])m_pCombinationList[nBallComb][1];

						Vector2D_setTo3(bRefObject.pCopy.deltaPosition,nAmor[0] - bRefObject.pCopy.x,nAmor[1] - bRefObject.pCopy.y);
						bRefObject.pCopy.x = bRefObject.x;
						bRefObject.pCopy.y = bRefObject.y;

						// Position de contact derrière la boule
						Vector2D_setTo2(pBallTarget, bRefObject.pCopy.deltaPosition);
						Vector2D_normalize(pBallTarget);
						// The contact point sits 139264 units behind the ball, twice the 69632
						// offset used around balls.
						Vector2D_mul(pBallTarget, -139264);
						Vector2D_setTo3(pBallTarget, bRefObject.pCopy.x + pBallTarget[0], bRefObject.pCopy.y + pBallTarget[1]);
						if((pBallTarget[0] < 380928) || (pBallTarget[0] > 2043904) ||
								(pBallTarget[1] < -3895296) || (pBallTarget[1] > -331776)) {
							// Retirer la position puisque hors de la table
							m_nbCombinations-=2;
						}
					}
				}
			}
		}
		bRefObject.pCopy.x = bRefObject.x;
		bRefObject.pCopy.y = bRefObject.y;
		Vector2D_setTo3(bRefObject.pCopy.deltaPosition,0, 0);
		return;
	}

	void AI_TryCombination(PhysicalObject bRefObject, Object[] nAPreviousComb) {
		bRefObject.pCopy.x = bRefObject.x;
		bRefObject.pCopy.y = bRefObject.y;
		bRefObject.pCopy.deltaPosition[0] = 0;
		bRefObject.pCopy.deltaPosition[1] = 0;
		int[] target = (int[])nAPreviousComb[1];
		Vector2D_setTo3(bRefObject.pCopy.deltaPosition,target[0] - bRefObject.pCopy.x,target[1] - bRefObject.pCopy.y);

		if(CheckCopyCollisionPath(bRefObject)) {
			int a = AI_CombinationList_Add(bRefObject, null, bRefObject.pCopy.deltaPosition, null, nAPreviousComb);
			if(bRefObject == m_pCueBall) {
				int b = AI_ShotList_Add(a);

				a = AI_Shot_PreEvaluate(b);
				if(a == 0) {
					m_nbShots--;
					m_nbCombinations--;
				} else if(m_fShot_BestScore < a) { // Meilleur coup
					m_fShot_BestScore = a;
					m_nShot_BestShot = b;
				}
			} else {
				// Position de contact derrière la boule
				int[] shot_parms = (int[])m_pCombinationList[a][1];
				shot_parms[0] = bRefObject.pCopy.deltaPosition[0];
				shot_parms[1] = bRefObject.pCopy.deltaPosition[1];
				Vector2D_normalize(shot_parms);
				Vector2D_mul(shot_parms,-139264);
				shot_parms[0] = bRefObject.pCopy.x + shot_parms[0];
				shot_parms[1] = bRefObject.pCopy.y + shot_parms[1];
				if((shot_parms[0] < 380928) || (shot_parms[0] > 2043904) ||
						(shot_parms[1] < -3895296) || (shot_parms[1] > -331776)) {
					// Hors de la table
					m_nbCombinations--;
				}
			}
		}

		bRefObject.pCopy.deltaPosition[0] = 0;
		bRefObject.pCopy.deltaPosition[1] = 0;
	}

	static int Change_Power_Behavior(int nPuissance) {
		int combination;
		int puissance = (int)(((long)nPuissance*m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer]*14+2])>>14);
		// (rand&1023)<<14>>10 is a random value from 0 to 16368, just under 1.0. Table entry 5
		// scales it into a random power addition.
		combination = (int)(((long)m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer]*14+5]*((_rand.nextInt() & 1023)<<14>>10))>>14);
		puissance += combination;
		// Only a negative result is raised, to 819 (about 0.05); zero is kept as it is.
		if(puissance<0) {
			puissance = 819;
		} else if(puissance >  16384) {
			puissance =  16384;
		}
		return puissance;
	}

	static void InitializeAI_ShotPockets() {
		int combination = 0;
		int[] comb_params = new int[4];

		comb_params[0] = 16384; // Score
		comb_params[1] = 0;     // Longueur parcourue
		comb_params[2] = 1638;  // Puissance
		comb_params[3] = 16384;

		m_nbCombinations = 0;

		PhysicalObject pRefPPoc = PhysicalObject.PhysicEngine_pRootPockets;
		while(pRefPPoc != null) {
			combination = AI_CombinationList_Add(pRefPPoc, pRefPPoc.point0,null, comb_params, null);
			pRefPPoc = pRefPPoc.pNext;
		}

		// The range is inclusive, from entry 0 to the last pocket added.
		m_pAI_StepEvaluationIndex[0][0] = 0;
		m_pAI_StepEvaluationIndex[0][1] = combination;
	}

	static void InitializeAI_ShotBall(int type) {
		int combination = 0;
		int[] comb_params = new int[4];

		comb_params[0] = 16384; // Score
		comb_params[1] = 0;     // Longueur parcourue
		comb_params[2] = 1638;  // Puissance
		comb_params[3] = 16384;

		m_nbCombinations = 0;

		for(m_pBall = PhysicalObject.PhysicEngine_pRootBalls;m_pBall != null;m_pBall = m_pBall.pNext) {
			if(m_pBall.m_type != type)
				continue;
			// This one array is rewritten before each add; each entry's own target array is set
			// from it.
			int [] pPositions = new2_Vector2D(m_pBall.x,m_pBall.y);

			// Centre de la boule puis quatre points autour
			combination = AI_CombinationList_Add(m_pBall, pPositions, null, comb_params, null);

			pPositions[0] = m_pBall.x + 69632 ;
			pPositions[1] = m_pBall.y ;
			combination = AI_CombinationList_Add(m_pBall, pPositions, null, comb_params, null);

			pPositions[0] = m_pBall.x - 69632 ;
			pPositions[1] = m_pBall.y ;
			combination = AI_CombinationList_Add(m_pBall, pPositions, null, comb_params, null);

			pPositions[0] = m_pBall.x;
			pPositions[1] = m_pBall.y + 69632 ;
			combination = AI_CombinationList_Add(m_pBall, pPositions, null, comb_params, null);

			pPositions[0] = m_pBall.x;
			pPositions[1] = m_pBall.y - 69632 ;
			combination = AI_CombinationList_Add(m_pBall, pPositions, null, comb_params, null);

			// Only the first ball of the requested type is used.
			break;
		}
		m_pAI_StepEvaluationIndex[0][0] = 0;
		m_pAI_StepEvaluationIndex[0][1] = combination;
	}


	/**
	 * A range starting at 0 is skipped entirely. Otherwise the scan stops early when the
	 * combination or shot table is full.
	 */
	void CheckShotEvaluation(int nBallType, boolean bBank) {
		if(m_pAI_StepEvaluationIndex[nBallType][0] != 0) {
			for(int i = m_pAI_StepEvaluationIndex[nBallType][0];i <= m_pAI_StepEvaluationIndex[nBallType][1]
					&& m_nbCombinations < 60 && m_nbShots < 8;i++) {
				Object[] pComb = m_pCombinationList[i];
				PhysicalObject pRefPPoc = (PhysicalObject) pComb[0]; // Potentielles destinations
				if(pRefPPoc.type == 1) { // Est-ce une boule?
					int a = pRefPPoc.m_type;
					// Bit m_type of the player's second flag word marks which balls may be played.
					if((m_pBallFlag[(m_nCurrentPlayer<<2)+1]&(1<<a)) == 0) // n'est pas jouable
						continue;
				}

				pRefPPoc = (PhysicalObject) pComb[0];
				// Cushion entries are only added as intermediate links, never used as starting
				// targets.
				if(pRefPPoc == PhysicalObject.PhysicEngine_pRootCushionsEdge)
				{
					// Les combinaisons de bande sont ignorées ici
					continue;
				}

				if(bBank)
					AI_TryBankCombination(m_pCueBall, pComb);
				else
					AI_TryCombination(m_pCueBall, pComb);
			}
		}
		m_nGlobalStep++;
		m_nLocalStep = 0;
	}

    /**
     * Incremental search: each call pairs one combination of the source step with every ball and
     * appends the results, so the work is spread over frames. The target step's range opens on the
     * first call and closes once the source range is used up.
     */
    void AddShotEvaluation(int targetStep, int sourceStep, boolean useCushion) {
        if (m_nLocalStep == 0) {
            m_pAI_StepEvaluationIndex[targetStep][0] = m_nbCombinations;
        }

        // A call handles only entry m_nLocalStep of the source step's [start, end] range. A start
        // of 0 marks an empty range for every step except 0, whose range can begin at index 0.
        int combinationIndex = m_nLocalStep + m_pAI_StepEvaluationIndex[sourceStep][0];
        if (m_pAI_StepEvaluationIndex[sourceStep][0] != 0 || sourceStep == 0) {
            Object[] combination = m_pCombinationList[combinationIndex];
            int ballBit = 1;
            m_pBall = PhysicalObject.PhysicEngine_pRootBalls;

            while (m_pBall != null) {
                // The bit shifts before it is used, so the first ball gets bit 2, the second bit
                // 4, and so on. g_iBallToSkip keeps these bits across calls until the step
                // finishes.
                ballBit <<= 1;
                int ballType = m_pBall.m_type;
                skipBall: {
                    if (!m_pBall.bDesactivated && (ballBit & g_iBallToSkip) == 0 && m_pBall != combination[0]
                            && (sourceStep != 0 || ballType != 0) || m_bCanScratch) {
                        switch (m_nRules) {
                            case 0:
                            case 1: {
                                PhysicalObject target = (PhysicalObject) combination[0];
                                if (target.type == 1) {
                                    int targetType = target.m_type;
                                    if (ballType == 0
                                            && (m_pBallFlag[(m_nCurrentPlayer << 2) + 1] & 1 << targetType) != 0) {
                                        // A rejected ball is remembered in the skip mask, so later
                                        // combinations of the same step do not test it again.
                                        g_iBallToSkip |= ballBit;
                                        break skipBall;
                                    }
                                }

                                // For direct shots (source step 0), only balls whose type bit is
                                // set in the player's first flag word are tried. For example, type
                                // 3 needs bit 1 << 3 = 8.
                                if (sourceStep == 0 && (m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << ballType) == 0) {
                                    g_iBallToSkip |= ballBit;
                                    break skipBall;
                                }
                                break;
                            }
                            case 2: {
                                PhysicalObject target = (PhysicalObject) combination[0];
                                if (target.type == 1) {
                                    int targetType = target.m_type;
                                    // Under rules 2, a ball of type 0 is only combined with a
                                    // target whose type equals m_nextBall_NineBall. This exit does
                                    // not mark the ball, so it is still tried against other
                                    // targets.
                                    if (ballType == 0 && targetType != m_nextBall_NineBall) {
                                        break skipBall;
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // This break leaves the ball loop, not the switch. 60 matches the size of
                        // m_pCombinationList and 8 caps the shot count.
                        if (m_nbCombinations >= 60 || m_nbShots >= 8) {
                            break;
                        }

                        if (useCushion) {
                            this.AI_TryBankCombination(m_pBall, combination);
                        } else {
                            this.AI_TryCombination(m_pBall, combination);
                        }
                    }
                }

                m_pBall = m_pBall.pNext;
            }
        }

        // Once the source range is used up, the target range is closed. With no new entries it is
        // reset to 0,0 so later steps see it as empty. An empty source range ends here on the
        // first call, since its end is 0.
        if (combinationIndex >= m_pAI_StepEvaluationIndex[sourceStep][1]) {
            if (m_pAI_StepEvaluationIndex[targetStep][0] == m_nbCombinations) {
                m_pAI_StepEvaluationIndex[targetStep][0] = 0;
                m_pAI_StepEvaluationIndex[targetStep][1] = 0;
            } else {
                m_pAI_StepEvaluationIndex[targetStep][1] = m_nbCombinations - 1;
            }

            // The skip mask must be cleared here, because its bits only hold for the step that set
            // them.
            ++m_nGlobalStep;
            m_nLocalStep = 0;
            g_iBallToSkip = 0;
        } else {
            ++m_nLocalStep;
        }
    }

    /**
     * Runs at most nbIteration enabled steps. Steps turned off by the cushion or combine flags
     * cost no iteration and are passed over. Steps 5 and 8 take step 1 as their source, so step 1
     * must be built before them.
     */
    void StepEvaluate_Shot(int nbIteration) {
        int iteration = 0;

        while (iteration < nbIteration) {
            int stepsDone = 0;
            switch (m_nGlobalStep) {
                case 0:
                    this.AddShotEvaluation(1, 0, false);
                    ++stepsDone;
                    break;
                case 1:
                    this.CheckShotEvaluation(1, false);
                    ++stepsDone;
                    break;
                case 2:
                    if (m_bPlayerUseCushion) {
                        this.CheckShotEvaluation(1, true);
                        ++stepsDone;
                    }
                    break;
                case 3:
                    if (m_bPlayerUseCushion) {
                        this.AddShotEvaluation(2, 0, true);
                        ++stepsDone;
                    }
                    break;
                case 4:
                    if (m_bPlayerUseCushion) {
                        this.CheckShotEvaluation(2, false);
                        ++stepsDone;
                    }
                    break;
                case 5:
                    if (m_bPlayerUseCombine) {
                        this.AddShotEvaluation(3, 1, false);
                        ++stepsDone;
                    }
                    break;
                case 6:
                    if (m_bPlayerUseCombine) {
                        this.CheckShotEvaluation(3, false);
                        ++stepsDone;
                    }
                    break;
                case 7:
                    if (m_bPlayerUseCombine && m_bPlayerUseCushion) {
                        this.CheckShotEvaluation(3, true);
                        ++stepsDone;
                    }
                    break;
                case 8:
                    if (m_bPlayerUseCombine && m_bPlayerUseCushion) {
                        this.AddShotEvaluation(4, 1, true);
                        ++stepsDone;
                    }
                    break;
                case 9:
                    if (m_bPlayerUseCombine && m_bPlayerUseCushion) {
                        this.CheckShotEvaluation(4, false);
                        ++stepsDone;
                    }
                    break;
                default:
                    break;
            }

            iteration += stepsDone;
            // Reaching step 9 or beyond ends this call whatever iterations remain, and the counter
            // moves on. State 1 tests m_nGlobalStep >= 9 for completion.
            if (m_nGlobalStep >= 9) {
                iteration = nbIteration;
                ++m_nGlobalStep;
            }

            // Skip steps that are disabled for this player
            if (stepsDone == 0) {
                ++m_nGlobalStep;
            }
        }
    }

    /**
     * Places the cue ball behind the target of one step-1 combination. s_nNextCombinationToCheck
     * is the offset into step 1's range; -1 means no combination is left or the range is empty.
     */
    static void AI_Move_CueBall_Close_Ball() {
        int firstCombination = m_pAI_StepEvaluationIndex[1][0];
        if (firstCombination != 0) {
            Object[] combination;
            PhysicalObject target;
            if (m_nRules == 2) {
                // Under rules 2 the entry is read before the range check. A combination whose
                // target is not the next ball returns without advancing the offset; the caller in
                // state 1 advances it.
                int combinationIndex = firstCombination + s_nNextCombinationToCheck;
                combination = m_pCombinationList[combinationIndex];
                target = (PhysicalObject) combination[0];
                if (combinationIndex > m_pAI_StepEvaluationIndex[1][1]) {
                    s_nNextCombinationToCheck = -1;
                }

                if (target == null || target.m_type != m_nextBall_NineBall || s_nNextCombinationToCheck == -1) {
                    return;
                }
            } else {
                int combinationIndex = firstCombination + s_nNextCombinationToCheck;
                if (combinationIndex > m_pAI_StepEvaluationIndex[1][1]) {
                    s_nNextCombinationToCheck = -1;
                    return;
                }

                combination = m_pCombinationList[combinationIndex];
                target = (PhysicalObject) combination[0];
            }

            // Each pass moves the cue ball a fixed distance back from the target, against the shot
            // direction.
            int[] step = new1_Vector2D((int[]) combination[2]);
            Vector2D_normalize(step);
            Vector2D_mul(step, -278528);
            m_pCueBall.setPosition(target.x, target.y);

            // Move the cue ball back along the shot line until it no longer collides
            while (step != null && s_nNextCombinationToCheck != -1) {
                m_pCueBall.x += step[0];
                m_pCueBall.y += step[1];
                // Leaving the band 331776 < -y < 3895296, 380928 < x < 2043904 abandons this
                // combination. The offset advances, the loop stops, and the next combination is
                // tried recursively.
                if (-m_pCueBall.y <= 331776 || -m_pCueBall.y >= 3895296 || m_pCueBall.x <= 380928
                        || m_pCueBall.x >= 2043904) {
                    ++s_nNextCombinationToCheck;
                    step = null;
                    AI_Move_CueBall_Close_Ball();
                }

                if (!PhysicalObject.PhysicEngine_isColliding(m_pCueBall)) {
                    break;
                }
            }
            return;
        }

        s_nNextCombinationToCheck = -1;
    }

    /**
     * stateChanged is 0 when a state is entered, 2 when it is left, and 1 otherwise. A transition
     * calls the old state with 2, stores the new state in SM_AI_state[SM_AI_depth], then calls it
     * with 0. No case here acts on 2, so transitions that skip that call behave the same.
     */
    void SM_AI_update(int currentState, int stateChanged, boolean stateEntered) {
        switch (currentState) {
            case 0:
                if (stateChanged == 1) {
                    if (stateEntered) {
                        // The shot search (state 1) runs only after lag and break. Lag and break
                        // shots are set up on entry and go straight to state -1.
                        if (m_bIsLagDone && m_bIsBreakDone) {
                            this.SM_AI_update(SM_AI_state[SM_AI_depth], 2, false);
                            SM_AI_state[SM_AI_depth] = 1;
                            this.SM_AI_update(1, 0, false);
                            if (IsRendering3D(1)) {
                                s_bUpdateIngameRegion = true;
                            }
                            return;
                        }

                        this.SM_AI_update(SM_AI_state[SM_AI_depth], 2, false);
                        SM_AI_state[SM_AI_depth] = -1;
                        this.SM_AI_update(-1, 0, false);
                        if (IsRendering3D(-1)) {
                            s_bUpdateIngameRegion = true;
                        }
                        return;
                    }
                    return;
                }

                if (stateChanged == 0) {
                    if (!m_bIsLagDone) {
                        Vector2D_setTo3(m_cueTargetDirection, 0, 16384);
                        // Power is a random percentage between the character's entries 3 and 4,
                        // each converted from a 16384 scale to percent by *100 >> 14. For example,
                        // entries 8192 and 16384 give 50 and 100. A random value of 25 then gives
                        // 75%, and a power of 16384 * 75 / 100 = 12288.
                        m_fPower_Effective = 16384 * (getRandomNumber((m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 4] * 100 >> 14) - (m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 3] * 100 >> 14)) + (m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 3] * 100 >> 14)) / 100;
                    } else if (!m_bIsBreakDone) {
                        if (m_nRules == 1) {
                            int[] position = new2_Vector2D(0, 0);
                            Game_GetPointInsideD(position);
                            m_pCueBall.setPosition(position[0], position[1]);
                        } else {
                            // Each character owns 14 entries of m_pAI_Behavior_Table. Entries 9
                            // and 10 set the break position, 1 the break power, 3 and 4 the lag
                            // range, and 12 and 13 the cushion and combine switches.
                            m_pCueBall.x = m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 9];
                            m_pCueBall.y = m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 10];
                        }

                        // The break always aims at the fixed point (1212416, -1146880).
                        int[] direction = new2_Vector2D(1212416 - m_pCueBall.x, -1146880 - m_pCueBall.y);
                        Vector2D_setTo3(m_cueTargetDirection, direction[0], direction[1]);
                        m_fPower_Effective = Change_Power_Behavior(m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 1]);
                    } else if (m_bIsBreakDone && m_bCueBallInHand && m_nRules == 1 && m_bIsScratch) {
                        int[] position = new2_Vector2D(0, 0);
                        Game_GetPointInsideD(position);
                        m_pCueBall.setPosition(position[0], position[1]);
                    }

                    // Resets per-turn search state: safe-shot retries, scratch allowance, cue-ball
                    // relocation offset and push-out refusal.
                    InitializeAI_ShotPockets();
                    m_iSafeShotStep = 0;
                    m_bCanScratch = false;
                    s_nNextCombinationToCheck = 0;
                    m_bIsAIRefusePushOut = false;
                    return;
                }
                return;
            case 1:
                if (stateChanged == 1) {
                    // Two steps per update keep each frame short.
                    this.StepEvaluate_Shot(2);
                    if (stateEntered) {
                        // With the cue ball in hand (except under rules 1), only steps 0 and 1
                        // run. After that, the cue ball is moved behind the next step-1 target and
                        // step 1 is checked again. The state ends only after at least one move
                        // (offset not 0), once candidates run out or a score of 8192 is reached.
                        if (m_nRules != 1 && m_bCueBallInHand) {
                            if (m_nGlobalStep >= 2 || m_fShot_BestScore >= 8192 || m_nbCombinations >= 60
                                    || m_nbShots >= 8) {
                                if ((s_nNextCombinationToCheck == -1 || m_fShot_BestScore >= 8192)
                                        && s_nNextCombinationToCheck != 0) {
                                    g_bIgnoreLimitFramerate = false;
                                    SM_AI_state[SM_AI_depth] = 5;
                                    this.SM_AI_update(5, 0, false);
                                    if (IsRendering3D(5)) {
                                        s_bUpdateIngameRegion = true;
                                    }
                                    return;
                                }

                                AI_Move_CueBall_Close_Ball();
                                if (s_nNextCombinationToCheck != -1) {
                                    ++s_nNextCombinationToCheck;
                                    this.CheckShotEvaluation(1, false);
                                }
                            }
                        } else if (m_nGlobalStep >= 9 || m_fShot_BestScore >= 8192 || m_nbCombinations >= 60
                                || m_nbShots >= 8) {
                            g_bIgnoreLimitFramerate = false;
                            SM_AI_state[SM_AI_depth] = 5;
                            this.SM_AI_update(5, 0, false);
                            if (IsRendering3D(5)) {
                                s_bUpdateIngameRegion = true;
                            }
                            return;
                        }
                    }
                    return;
                }

                if (stateChanged == 0) {
                    g_bIgnoreLimitFramerate = true;
                    m_nAIShotType = 0;
                    // Retries widen the search: retry 1 forces combinations, retry 2 forces
                    // cushions, and otherwise entries 12 and 13 decide.
                    if (m_iSafeShotStep == 1) {
                        m_bPlayerUseCushion = m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 12] != 0;
                        m_bPlayerUseCombine = true;
                    } else if (m_iSafeShotStep == 2) {
                        m_bPlayerUseCushion = true;
                        m_bPlayerUseCombine = m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 13] != 0;
                    } else {
                        m_bPlayerUseCushion = m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 12] != 0;
                        m_bPlayerUseCombine = m_pAI_Behavior_Table[m_iCharacter_Player[m_nCurrentPlayer] * 14 + 13] != 0;
                    }

                    m_nbShots = 0;
                    // Step 0's range is kept. New entries are appended after it, and the ranges of
                    // steps 1 to 4 are cleared.
                    m_nbCombinations = m_pAI_StepEvaluationIndex[0][1] + 1;
                    m_iCombination = m_nbCombinations;
                    m_nGlobalStep = 0;
                    m_nLocalStep = 0;
                    m_nShot_BestShot = -1;
                    m_fShot_BestScore = 0;

                    for (int step = 1; step < 5; ++step) {
                        m_pAI_StepEvaluationIndex[step][0] = 0;
                        m_pAI_StepEvaluationIndex[step][1] = 0;
                    }

                    PhysicalObject.PhysicEngine_resetSimulation();
                    m_pBall = PhysicalObject.PhysicEngine_pRootBalls;
                    m_iCombination_CurrentDepth_Start = m_nbCombinations;
                    return;
                }
                return;
            case 3:
                if (stateChanged == 1) {
                    this.CheckShotEvaluation(1, false);
                    if (stateEntered) {
                        SM_AI_state[SM_AI_depth] = 5;
                        this.SM_AI_update(5, 0, false);
                        if (IsRendering3D(5)) {
                            s_bUpdateIngameRegion = true;
                        }
                        return;
                    }
                    return;
                }

                if (stateChanged == 0) {
                    // Shot type 1 is the fallback: one entry per legal ball, aimed at a point
                    // 139264 units from the ball toward the cue ball, with fixed shot data.
                    m_nAIShotType = 1;
                    m_nbShots = 0;
                    m_nbCombinations = m_pAI_StepEvaluationIndex[0][1] + 1;
                    m_pAI_StepEvaluationIndex[1][0] = m_nbCombinations;
                    PhysicalObject.PhysicEngine_resetSimulation();
                    m_pBall = PhysicalObject.PhysicEngine_pRootBalls;
                    if (m_bCueBallInHand) {
                        // A cue ball in hand is placed at a fixed spot before the aim points are
                        // computed from it.
                        m_pCueBall.x = 1196032;
                        m_pCueBall.y = -3112960;
                    }

                    while (m_pBall != null) {
                        if (!m_pBall.bDesactivated) {
                            int ballType = m_pBall.m_type;
                            if ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << ballType) != 0) {
                                int[] position = new2_Vector2D(m_pBall.x - m_pCueBall.x, m_pBall.y - m_pCueBall.y);
                                Vector2D_normalize(position);
                                Vector2D_mul(position, -139264);
                                position[0] = m_pBall.x + position[0];
                                position[1] = m_pBall.y + position[1];
                                int[] shotData = new int[]{16384, 0, 3276, 16384};
                                m_iCombination = AI_CombinationList_Add(m_pBall, position, (int[]) null, shotData, (Object[]) null);
                            }
                        }

                        m_pBall = m_pBall.pNext;
                    }

                    // Same range closing as in AddShotEvaluation: no new entries marks step 1
                    // empty.
                    if (m_pAI_StepEvaluationIndex[1][0] == m_nbCombinations) {
                        m_pAI_StepEvaluationIndex[1][0] = 0;
                        m_pAI_StepEvaluationIndex[1][1] = 0;
                    } else {
                        m_pAI_StepEvaluationIndex[1][1] = m_nbCombinations - 1;
                    }

                    m_fShot_BestScore = 0;
                    return;
                }
                return;
            case 5:
                if (stateChanged == 1) {
                    m_iShot = m_nShot_BestShot;
                    if (stateEntered) {
                        // If the fallback found nothing, state 1 is retried with a wider search,
                        // at most three times. Under rules 2 the target ball is reset, and
                        // scratching is allowed unless the next ball is 9.
                        if (m_iShot < 0 && m_iSafeShotStep < 3 && m_nAIShotType == 1) {
                            if (m_nRules == 2) {
                                InitializeAI_ShotBall(m_nextBall_NineBall);
                                m_bCanScratch = m_nextBall_NineBall != 9;
                            }

                            ++m_iSafeShotStep;
                            this.SM_AI_update(SM_AI_state[SM_AI_depth], 2, false);
                            SM_AI_state[SM_AI_depth] = 1;
                            this.SM_AI_update(1, 0, false);
                            if (IsRendering3D(1)) {
                                s_bUpdateIngameRegion = true;
                            }
                            return;
                        }

                        // If the normal search found nothing under rules 1, a scratch with the cue
                        // ball in hand gets one retry from Game_GetPointInsideD; m_bIsScratch
                        // limits it to one. Otherwise the state 3 fallback runs.
                        if (m_iShot < 0 && m_nAIShotType != 1) {
                            if (m_nRules == 1 && !m_bIsScratch && m_bIsBreakDone && m_bCueBallInHand && m_nRules == 1) {
                                m_bIsScratch = true;
                                int[] position = new2_Vector2D(0, 0);
                                Game_GetPointInsideD(position);
                                m_pCueBall.setPosition(position[0], position[1]);
                                InitializeAI_ShotPockets();
                                this.SM_AI_update(SM_AI_state[SM_AI_depth], 2, false);
                                SM_AI_state[SM_AI_depth] = 1;
                                this.SM_AI_update(1, 0, false);
                                if (IsRendering3D(1)) {
                                    s_bUpdateIngameRegion = true;
                                }
                                return;
                            }

                            m_bCanScratch = false;
                            SM_AI_state[SM_AI_depth] = 3;
                            this.SM_AI_update(3, 0, false);
                            if (IsRendering3D(3)) {
                                s_bUpdateIngameRegion = true;
                            }
                            return;
                        }

                        // A push-out offer with no shot found is refused, and the machine moves to
                        // state -1.
                        if (m_bAskAcceptPushOut && m_iShot < 0) {
                            m_bIsAIRefusePushOut = true;
                            this.SM_AI_update(SM_AI_state[SM_AI_depth], 2, false);
                            SM_AI_state[SM_AI_depth] = -1;
                            this.SM_AI_update(-1, 0, false);
                            if (IsRendering3D(-1)) {
                                s_bUpdateIngameRegion = true;
                            }
                            return;
                        }

                        SM_AI_state[SM_AI_depth] = 6;
                        this.SM_AI_update(6, 0, false);
                        if (IsRendering3D(6)) {
                            s_bUpdateIngameRegion = true;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (stateChanged == 1) {
                    if (stateEntered) {
                        this.SM_AI_update(SM_AI_state[SM_AI_depth], 2, false);
                        SM_AI_state[SM_AI_depth] = -1;
                        this.SM_AI_update(-1, 0, false);
                        if (IsRendering3D(-1)) {
                            s_bUpdateIngameRegion = true;
                        }
                        return;
                    }
                    return;
                }

                if (stateChanged == 0) {
                    // If no ball matches, the previous direction is kept. Power 12288 is 75% of
                    // 16384.
                    if (m_iShot < 0) {
                        // No shot found: aim at the first legal ball with medium power
                        m_pBall = PhysicalObject.PhysicEngine_pRootBalls;
                        while (m_pBall != null) {
                            if (!m_pBall.bDesactivated) {
                                int ballType = m_pBall.m_type;
                                if (m_nRules == 2 ? (m_pBallFlag[(m_nCurrentPlayer << 2) + 1] & 1 << ballType) != 0
                                        : (m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 1 << ballType) != 0) {
                                    int[] direction = new2_Vector2D(m_pBall.x - m_pCueBall.x, m_pBall.y - m_pCueBall.y);
                                    Vector2D_setTo3(m_cueTargetDirection, direction[0], direction[1]);
                                    break;
                                }
                            }

                            m_pBall = m_pBall.pNext;
                        }

                        m_fPower_Effective = 12288;
                        return;
                    }

                    AI_Shot_Execute(m_iShot);
                    return;
                }
                return;
            default:
                return;
        }
    }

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
	 * Slot 1 picks the character, slot 2 sets both rule fields, slot 5 the challenge attempts left
	 * and a non-zero slot 7 marks the prologue as already shown.
	 */
	static void Game_Profile_Choose() {
		Game_Character_Choose(m_pProfile[1]);
		GameCanvasEx.m_nRules = m_pProfile[2];
		GameCanvasEx.s_nTypeRules = m_pProfile[2];
		GameCanvasEx.s_nChallengeAttemptsLeft = m_pProfile[5];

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

	static void Game_Profile_Calculate_Score(final int _iLocationIndex) {
		// m_pProfile[4] >> 1 selects the row of s_pCareerGameParams, e.g. 5 gives row 2.
		final int iPlayerIndex= m_pProfile[4]>>1;
		switch (_iLocationIndex) {
			default:
				return;
			case 2:
				m_pProfile[3]+= m_nBetAmount;
				m_pProfile[3]+= s_pCareerGameParams[iPlayerIndex][2];
				for (int k=0; k<4; k++)
					m_pProfile[3]+= s_pSkillBonus[1][k];
				return;
			case 3:
				if (m_nMenuStartChoice == 9) {
					m_pProfile[3]+= Game_GetChallengePrize(s_nChallengeAttemptsLeft);
					// Sets the bit of this career in the status flags that the high-score progress
					// counts.
					m_pProfile[6]|= 1<<iPlayerIndex;
				}
				return;
		}
	}

	/**
	 * With 2 attempts left the prize is the full value, with 1 it is half, otherwise a fifth. For
	 * a value of 1000 that is 1000, 500 or 200.
	 */
	static int Game_GetChallengePrize(final int _iRemainder) {
		final int iPlayerIndex= m_pProfile[4]>>1;
		final int moneyValue= s_pCareerGameParams[iPlayerIndex][3];
		if (_iRemainder == 2)
			return moneyValue;
		if (_iRemainder == 1)
			return moneyValue / 2;
		return moneyValue / 5;
   	}

	private void Game_Scores_Save() {
		final ByteArrayOutputStream outStream= new ByteArrayOutputStream();
		byte[] aNameBytes= null;

		for (int i=0; i<5; i++) {
			WriteInt(outStream, m_pHighScore[i][1]);
			WriteInt(outStream, m_pHighScore[i][2]);
			outStream.write((byte)m_pHighScore[i][0]);

			try {
				aNameBytes = m_pHighScoreStr[i].getBytes("ISO8859_1");
			} catch (Exception e) {}
			outStream.write((byte)aNameBytes.length);
			for (int j=0; j<aNameBytes.length; j++)
				outStream.write((byte)aNameBytes[j]);
		}

		final byte[] pBytes= outStream.toByteArray();
		// slot 4 holds the high scores
		SaveSave(4, pBytes, pBytes.length);
	}

	private void Game_Scores_Load() {
		// The table is loaded once; later calls keep the in-memory scores.
		if (m_pHighScore != null)
			return;
		m_pHighScoreStr= new String[5];
		m_pHighScore= new int[5][3];

		if (SaveExists(4)==false) {
			Game_Scores_LoadDefaults();
			return;
		}

		int i= 0;
		int j;
		final byte[] pBytes= SaveLoad(4);

		for (j=0; j<5; j++) {
			// Reads four bytes low byte first. The field order must match Game_Scores_Save: money,
			// progress, character byte, name length byte, then the name bytes.
			m_pHighScore[j][1]= ((pBytes[i]&0xFF))+((pBytes[i+1]&0xFF)<<8)+((pBytes[i+2]&0xFF)<<16)+((pBytes[i+3]&0xFF)<<24);
			i+= 4;
			m_pHighScore[j][2]= ((pBytes[i]&0xFF))+((pBytes[i+1]&0xFF)<<8)+((pBytes[i+2]&0xFF)<<16)+((pBytes[i+3]&0xFF)<<24);
			i+= 4;
			m_pHighScore[j][0]= pBytes[i++];
			final byte nameLength= pBytes[i++];

			m_pHighScoreStr[j]= "";
			for (int k=0; k<nameLength; k++) {
				m_pHighScoreStr[j]= new StringBuffer().append(m_pHighScoreStr[j]).append((char)pBytes[i++]).toString();
			}
		}
	}

	void Game_Scores_LoadDefaults() {
		// load default scores from the resource
		RM_Load(0x85);
		RM_Synchronize(-1);
		final byte[] pBytes= RM_GetResource_Array_Byte(0x85);

		int i= 0;
		for (int j=0; j<5; j++) {
			// The defaults resource stores ints big-endian, unlike the save slot, and keeps
			// progress in a single byte.
			final int iTextID= readIntBigEndian(pBytes, i);
			i+= 4;
			m_pHighScoreStr[j]= RM_GetString(iTextID);
			m_pHighScore[j][1]= readIntBigEndian(pBytes, i);
			i+= 4;
			m_pHighScore[j][0]= pBytes[i++];
			m_pHighScore[j][2]= pBytes[i++];
		}
	}

	boolean Game_Scores_Submit() {
		Game_Scores_Load();
		// find position in the high scores for this player.
		int k= 0;
		// The table must be sorted by money, highest first. A score equal to an entry takes that
		// entry's rank, ahead of it.
		while (k<5 && m_pProfile[3] < m_pHighScore[k][1]) {
			k++;
		}
		if (k>=5) {
			s_iNewHighScore= -1;
			return false;
		}

		// Update high score board (rank) and save.
		for (int j=5-1; j>k; j--) {
			m_pHighScoreStr[j]= m_pHighScoreStr[j-1];
			m_pHighScore[j][1]= m_pHighScore[j-1][1];
			m_pHighScore[j][0]= m_pHighScore[j-1][0];
			m_pHighScore[j][2]= m_pHighScore[j-1][2];
		}
		// Adds the career index to the count of career status bits, as a percentage of 15. For
		// example, index 4 with 5 bits set gives 9*100/15 = 60.
		int proportionStar= (m_pProfile[4]>>1) + CountBits_Linear(m_pProfile[6]);
		proportionStar= (proportionStar*100) /15;
		m_pHighScoreStr[k]= m_pProfileStr[0].toString();
		m_pHighScore[k][1]= m_pProfile[3];
		m_pHighScore[k][0]= m_iCharacter_Player[0];
		m_pHighScore[k][2]= proportionStar;

		Game_Scores_Save();
		s_iNewHighScore= k;
		return true;
	}

	void Game_Options_Save() {
		final ByteArrayOutputStream outStream= new ByteArrayOutputStream();
		byte[] pBytes;

		// Bit 0 holds the aiming lines and bit 1 the forced tutorial.
		int iValue= 0;

		if (m_bAimingLinesOn)
			iValue|= 1;
		if (m_bForceTutorial)
			iValue|= 2;
		outStream.write((byte)iValue);

		WriteInt(outStream, s_nUnlockedCueColors);
		// These zero ints keep the 29-byte layout that Game_Options_Load reads: one flag byte and
		// seven ints.
		WriteInt(outStream, 0);
		WriteInt(outStream, s_nUnlockedCharactersFlag);
		WriteInt(outStream, s_nUnlockedChallengesFlag);
		WriteInt(outStream, s_nUnlockedLocationsFlag);
		WriteInt(outStream, s_pPlayerCue[0]);
		WriteInt(outStream, 0);
		pBytes= outStream.toByteArray();
		// slot 6 holds the game options
		SaveSave(6, pBytes, pBytes.length);
	}

	private void Game_Options_Load() {
		// Without a save only these two flags are set; the unlock fields keep their initial
		// values.
		if (!SaveExists(6)) {
			m_bAimingLinesOn= true;
			m_bForceTutorial= true;
			return;
		}
		// The optional tutorial hint is cleared only when saved options exist.
		m_bShowTutorialNotMandatory= false;
		final byte[] pBytes= SaveLoad(6);
		int ii= 0;
		final int iValue= (pBytes[ii++]&0xFF);
		m_bAimingLinesOn=(  (iValue & 1) != 0);
		m_bForceTutorial=(  (iValue & 2) != 0);
		s_nUnlockedCueColors= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;

		final int iSeason= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;
		s_nUnlockedCharactersFlag= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;
		s_nUnlockedChallengesFlag= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;
		s_nUnlockedLocationsFlag= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;

		s_pPlayerCue[0]= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;
		int CUE_EXCLUSIVE_COUNT_2005= 0;
		CUE_EXCLUSIVE_COUNT_2005= ((pBytes[ii]&0xFF))+((pBytes[ii+1]&0xFF)<<8)+((pBytes[ii+2]&0xFF)<<16)+((pBytes[ii+3]&0xFF)<<24);
		ii+= 4;
		return;
	}

	static void JitterBalls() {
		PhysicalObject pBall= m_pCueBall;
		// Walks the list from the cue ball and stops at the first object whose type is above 15.
		while (pBall != null && pBall.m_type <= 15) {
			// nextInt() & 0x28 is 0, 8, 32 or 40, and the fixed-point round trip reduces to value
			// * 163. Each offset is therefore 0, 1304, 5216 or 6520, and never negative.
			pBall.move(0, (int) (163L * ((_rand.nextInt() & 0x28) << 14) >> 14));
			pBall.move((int) (163L * ((_rand.nextInt() & 0x28) << 14) >> 14), 0);
			pBall= pBall._pNext;
		}
	}

	static void RandomizeBallsOrientation() {
		PhysicalObject pBall= m_pCueBall;
		while (pBall != null && pBall.m_type <= 15) {
			// Types up to 8 always get action 2; the others get a random action from 2 to 5.
			pBall.m_animObject.setCurrentAction(pBall.m_type <= 8 ? 2 : (_rand.nextInt() & 3) + 2);
			pBall= pBall._pNext;
		}
	}

	static void ApplyShotParamsToBall(final PhysicalObject _pBall, boolean _bInstant) {
		// Use effective power for manual shot, full power for instant shot.
		final int power= _bInstant ? 16384 : m_fPower_Effective;
		final int[] english= m_englishTargetPos;
		Vector2D_normalize(m_cueTargetDirection);
		Vector2D_setTo2(_pBall.direction, m_cueTargetDirection);
		// Speed is power * 275 in raw units, so full power 16384 gives 4505600.
		_pBall.speed= (int) (power * 4505600L >> 14);
		// A jump shot needs special english, an english length of at most 512 (262144 is 512
		// squared) and a power of at least 15564 out of the full 16384.
		if (m_englishSpecial && Vector2D_squareLengthOf(english) <= 262144 && power >= 15564) {
			// Jump shot
			final int iJumpTime= 200 + (300 * (power - 15564) >> 14);
			_pBall.jumpTimeLeft= iJumpTime;
			_pBall.jumpStep= iJumpTime / 3;
			m_bIsJumpOccured= true;
		} else {
			// Normal shot:
			final int eX= (int) (((long) -english[1] << 28) / 147456L >> 14);
			final int eY= (int) (((long) english[0] << 28) / 147456L >> 14);
			Vector2D_setTo2(_pBall.XY_spin, m_cueTargetDirection);
			// 3276800 is 200 * 16384, so this scales the spin by 200 * eX in fixed point.
			Vector2D_mul(_pBall.XY_spin, (int) (eX * 3276800L >> 14));
			if (m_englishSpecial) {
				final int[] nSide= new int[2];
				Vector2D_setTo2(nSide, m_cueTargetDirection);
				Vector2D_normal(nSide);
				Vector2D_mul(nSide, (int) (eY * 3276800L >> 14));
				Vector2D_sub(_pBall.XY_spin, nSide);
			} else { // Follow or draw
				Vector2D_mul(_pBall.XY_spin, power);
				_pBall.Z_spin_ratio= (int) ((long) power * eY >> 14);
			}
		}
	}

	//
	// Shot
	//

	static void MoveAim(final int _direction) {
		Vector2D_rotate_fixed(m_cueTargetDirection, _direction);
		s_iRadialOrder_Aimed= -1; // not using aimed ball table
		CheckBallToAim();
	}

	static void CheckBallToAim() {
		if (m_nBallToAimToDisplayDialog > 0) { // check if it's aiming the ball
			final PhysicalObject pBall= m_pBalls[m_nBallToAimToDisplayDialog];
			final PhysicalObject pCueBall= m_pCueBall.pCopy;
			// Sets up a full-power shot on the cue ball's copy for the collision test.
			ApplyShotParamsToBall(pCueBall, true);
			m_bCueIsAimingBall= PhysicalObject.PhysicEngine_getBallCollision(Integer.MAX_VALUE, m_pBalls[0].pCopy, pBall) < Integer.MAX_VALUE;
			if (m_bCueIsAimingBall) {
				// Tutorial 2 always aims at ball 3 once the check succeeds.
				final PhysicalObject pTemp=(m_nCurrentTutorial==2) ? m_pBalls[3] : pBall;
				Vector2D_setTo3(m_cueTargetDirection, pTemp.x - m_pCueBall.x, pTemp.y - m_pCueBall.y);
			}
		}
	}

	static void MoveAim_NextBall(final int _inc) {
		if (s_nRadialOrder_Length <= 0)
			return;
		if (s_iRadialOrder_Aimed < 0) {
			final int faimed= arctan(m_cueTargetDirection[1], m_cueTargetDirection[0]);
			s_iRadialOrder_Aimed= -1;
			// The table is sorted by ascending angle, so this stops at the first entry whose angle
			// is not below the current aim.
			while (++s_iRadialOrder_Aimed < s_nRadialOrder_Length && faimed > s_pRadialOrder[s_iRadialOrder_Aimed][0]) {
			}
			s_iRadialOrder_Aimed+= _inc;
			// After the search the index already lies past the aim, so a forward step needs one
			// less.
			if (_inc > 0)
				s_iRadialOrder_Aimed--; // depends if entry is just under or just above aim
		} else // already using aimed ball table
			s_iRadialOrder_Aimed+= _inc;
		// Wraps into [0, length). This holds only while the index plus the length is not negative.
		s_iRadialOrder_Aimed=(s_iRadialOrder_Aimed + s_nRadialOrder_Length) % s_nRadialOrder_Length;

		final PhysicalObject pBall= m_pBalls[s_pRadialOrder[s_iRadialOrder_Aimed][1]];
		Vector2D_setTo3(m_cueTargetDirection, pBall.x - m_pCueBall.x, pBall.y - m_pCueBall.y);
		if (m_nBallToAimToDisplayDialog > 0) {
			m_bCueIsAimingBall=(m_pBalls[(m_nCurrentTutorial==2) ? 3 : m_nBallToAimToDisplayDialog].m_type == s_pRadialOrder[s_iRadialOrder_Aimed][1]);
		}
	}

	static void Game_UpdateRadialOrder() {
		s_nRadialOrder_Length= 0;
		s_iRadialOrder_Aimed= -1;
		// Build table sorted by ball angle.
		for (int i=0; i<16; i++) {
			final PhysicalObject pBall= m_pBalls[i];
			// Only active non-cue balls whose type bit is set in the player's aimable word (offset
			// 1) are listed. That gives at most 15 entries, which fits s_pRadialOrder.
			if (pBall.bDesactivated == false && pBall != m_pCueBall && (m_pBallFlag[ ( (m_nCurrentPlayer)<<2) + 1]& (1 << pBall.m_type))!=0) {
				final int direction= arctan(pBall.y - m_pCueBall.y, pBall.x - m_pCueBall.x);
				s_pRadialOrder[s_nRadialOrder_Length][1]= i;
				s_pRadialOrder[s_nRadialOrder_Length][0]= direction;
				s_nRadialOrder_Length++;
			}
		}
		// Sort the table by angle using a simple selection sort.
		for (int i=0; i<s_nRadialOrder_Length; i++) {
			int i2= i;
			for (int ii=i+1; ii<s_nRadialOrder_Length; ii++) {
				if (s_pRadialOrder[ii][0] < s_pRadialOrder[i2][0])
					i2= ii;
			}
			// Swaps the row arrays themselves, so angle and index stay paired.
			final int[] pTempTmp= s_pRadialOrder[i];
			s_pRadialOrder[i]= s_pRadialOrder[i2];
			s_pRadialOrder[i2]= pTempTmp;
		}
	}

	static void MoveEnglish(final int _dx, final int _dy) {
		final int[] pEnglish= m_englishTargetPos;
		// Update english relatively, then clamp its length.
		pEnglish[0]+= _dx;
		pEnglish[1]+= _dy;
		final int fSquareLength= Vector2D_lengthOf(pEnglish);
		// Rescales the english to a length of exactly 147456, the radius ApplyShotParamsToBall
		// divides by.
		if (fSquareLength>147456) {
			Vector2D_mul(pEnglish, 147456);
			Vector2D_div(pEnglish, fSquareLength);
		}
		m_pView3D.bNeedDrawUpdate= true;
	}

	static void InitializeShot() {
		m_nbCollisions= 0;
		m_cueDistanceFromBall= 1 << 17;
		if (!m_bIsBreakDone) {
			// Before the break the aim is reset straight along +y, where 16384 is 1.0.
			Vector2D_setTo3(m_cueTargetDirection,  0, 16384);
		}
		// A zero rotation still resets the radial aim index and refreshes the tutorial aim check.
		MoveAim((byte) 0);
		s_cueCameraAngle= GetCueAngle();
		Vector2D_setTo3(m_englishTargetPos, 0, 0);
		m_englishSpecial= false;
		m_fPower_Effective= 0;
		m_fPower_Interface= 0;
		m_powerIncreasing= true;
		byte nballCount= 0;
		byte nRemainingBall= 0;
		if (m_bIsLagDone && ( (m_nRules == 0) || (m_nRules == 1))) {
			int i=1;
			// Stops counting at two balls. m_nextBall_NineBall is set only when exactly one ball
			// of the player's offset-0 set remains, and is 0 otherwise.
			while (i < 16 && nballCount <= 1) {
				if (m_pBalls[i].bDesactivated == false && (m_pBallFlag[ ( (m_nCurrentPlayer)<<2) + 0]& (1 << m_pBalls[i].m_type))!=0) {
					nballCount++;
					nRemainingBall= (byte)i;
				}
				i++;
			}
			if (nballCount==1) {
				m_nextBall_NineBall= nRemainingBall;
			} else {
				m_nextBall_NineBall=0;
			}
		}
	}

	static void UpdatePoketCollisionCamera() {
		m_in_simulation= true;
		// The snapshot array is allocated once and reused on later calls.
		if (m_pBallStateCopy == null) {
			m_pBallStateCopy= new PhysicalObject[16];
			for (int i=0; i<16; i++) {
				m_pBallStateCopy[i]= new PhysicalObject(m_pBalls[i]);
			}
		}
		for (int i=0; i<16; i++) {
			m_pBallStateCopy[i].setTo(m_pBalls[i]);
		}
		m_pPocketCollision= null;
		int k=0;
		int iCurrentFrameCounter= 0;
		do {
			PhysicalObject.g_iBallsMovingInFrame= 0;
			if (!m_bIsBreakDone) {
				PhysicalObject.PhysicEngine_update(100);
			} else {
				PhysicalObject.PhysicEngine_update(50);
			}

			// k carries over between frames, so each collision entry is scanned only once.
			while (k<m_nbCollisions) {
				if (m_pCollisionList[k][1].type == 2) {
					if (m_pPocketCollision!=null) {
						m_pPocketCollision= null;
						break;
					}
					m_pPocketCollision= m_pCollisionList[k][1];
					m_nCollisionFrameCounter= iCurrentFrameCounter;
				}
				k++;
			}
			iCurrentFrameCounter++;
		} while (PhysicalObject.g_iBallsMovingInFrame > 0 );
		m_nbCollisions= 0;
		m_nRulesResultFlag=0;
		ApplyShotParamsToBall(m_pCueBall, false);
		for (int i=0; i<16; i++)
			m_pBalls[i].setTo(m_pBallStateCopy[i]);
		Score_InitPlayerScores();
		m_in_simulation= false;
	}

	//
	// Keypad INTERFACE
	//

	static boolean Keypad_IsKeyPressed_DelayCheck(final int _iKey) {
		// newly pressed, or held longer than the 300 ms repetition delay
		return (Keypad_State_Current & ~Keypad_State_Old & _iKey)!=0 || ( (Keypad_State_Current & _iKey)!=0 && m_lTimeKeyHasBeenPressed + 300L < m_lTimeCurrent );
	}

	//
	// System - GUI
	//
	static boolean SoftKey_IsShowed(final int _iRef) {
		// -1 marks an empty soft key slot.
		if (m_pIsSoftKeyOnScreen[_iRef] == -1)
			return false;
		return true;
	}

	void Show_SoftKeyText(final int _iTextId_Left, final int _iTextId_Right) {
		int iTextId_Left= _iTextId_Left;
		int iTextId_Right= _iTextId_Right;
		// The right text goes to slot 0, with its button at the left edge, and the left text goes
		// to slot 1 at the right edge. Save_SoftKeys reads the slots in the same way.
		if (iTextId_Right != -1) {
			m_pIsSoftKeyOnScreen[0]= iTextId_Right;
			m_pSoftKeys[0]= RM_GetString(iTextId_Right);
			TouchScreen.addButton(0, getHeight() - 15 - 1, 78, 15, 10124);
		} else {
			Remove_SoftKeyText(0);
		}
		if (iTextId_Left != -1) {
			m_pIsSoftKeyOnScreen[1]= iTextId_Left;
			m_pSoftKeys[1]= RM_GetString(iTextId_Left);
			TouchScreen.addButton(getWidth() - 78 - 1, getHeight() - 15 - 1, 78, 15, 10125);
		} else {
			Remove_SoftKeyText(1);
		}
	}

	void Remove_SoftKeyText(final int _iRef) {
		if (SoftKey_IsShowed(_iRef)) {
			m_pIsSoftKeyOnScreen[_iRef]=-1;
		}
	}

	static void Save_SoftKeys() {
		m_iLeftSoftKey_Save= m_pIsSoftKeyOnScreen[1];
		m_iRightSoftKey_Save= m_pIsSoftKeyOnScreen[0];
	}

	void Reload_SoftKeys() {
		Show_SoftKeyText(m_iLeftSoftKey_Save, m_iRightSoftKey_Save);
	}
		
		void Game_BackBuffer_Refresh(boolean res)
		{
			m_bRefreshBackbuffer = res;
	
			Game_BackBuffer_Refresh();
		}
		
		/**
		 * m_bRefreshBackbuffer is a one-shot request that every path clears. The menu states in
		 * the first group redraw whether or not it is set.
		 */
		void Game_BackBuffer_Refresh() 
		{
			m_bRedrawWiseObject = false;
	
			switch(SM_Game_state[SM_Game_depth]) 
			{
			case 27 :
			case 28 :
			case 29 :
			case 36 :
			case 38 :
			case 70 :
				// The in-game background is drawn only when the depth is above 0, the state below
				// is not 53 and m_bUseMenuBackGround is off. Every other path draws the menu
				// background over the full 240x298 area.
				if (m_nMenuStartChoice == 4 || SM_Game_state[SM_Game_depth] != 38 || m_nStateMachineArgument == 4) 
				{
					// The depth is tested first so that SM_Game_state[SM_Game_depth - 1] is never
					// read at depth 0.
					if (SM_Game_depth != 0 && (SM_Game_state[SM_Game_depth - 1] != 53 || (m_nMenuStartChoice != 9 && m_nMenuStartChoice != 1))) 
					{
						if (SM_Game_depth != 0 && !m_bUseMenuBackGround && SM_Game_state[SM_Game_depth - 1] != 53) 
						{
							if (!m_bUseMenuBackGround && SM_Game_state[SM_Game_depth - 1] != 53) 
							{
								m_bRedrawWiseObject = true;
								m_bRefreshBackbuffer = false;
	
								Game_DrawInGameBackGround();
							}
							else 
							{
								m_bRedrawWiseObject = true;
								m_bRefreshBackbuffer = false;
								g_graBackBuffer.setClip(0, 0, 240, 298);
	
								Game_DrawBackGroundMenu(g_graBackBuffer);
							}
						}
						else 
						{
							m_bRedrawWiseObject = true;
							m_bRefreshBackbuffer = false;
							g_graBackBuffer.setClip(0, 0, 240, 298);
	
							Game_DrawBackGroundMenu(g_graBackBuffer);
						}
					}
					else 
					{
						m_bRedrawWiseObject = true;
						m_bRefreshBackbuffer = false;
						g_graBackBuffer.setClip(0, 0, 240, 298);
						Game_DrawBackGroundMenu(g_graBackBuffer);			
					}
				}
				else 
				{
					m_bRedrawWiseObject = true;
					m_bRefreshBackbuffer = false;
					g_graBackBuffer.setClip(0, 0, 240, 298);
					Game_DrawBackGroundMenu(g_graBackBuffer);
				}
				break;
			case 32 :
			case 33 :
			case 52 :
			case 53 :
			case 64 :
			case 66 :
			case 67 :
			case 68 :
			case 69 :
			case 73 :
				if (m_bRefreshBackbuffer)
				{
					m_bRedrawWiseObject = true;
					m_bRefreshBackbuffer = false;
					if (m_bUseOptimizedSplashMenu)
					{
						g_graBackBuffer.setClip(m_pClipAO[0], m_pClipAO[1], m_pClipAO[2], m_pClipAO[3]);
					}
					else
					{
						g_graBackBuffer.setClip(0, 0, 240, 298);
					}
	
					Game_DrawBackGroundMenu(g_graBackBuffer);
				}
				break;
			// These states drop a pending request without drawing anything.
			case 37 :
			case 74 :
			case 80 :
				m_bRefreshBackbuffer = false;
				break;
			default:
				if (m_bRefreshBackbuffer)
				{
					m_bRedrawWiseObject = true;
					m_bRefreshBackbuffer = false;
					Game_DrawInGameBackGround();
				}
				break;
			}
		}

		static void Game_Profile_Draw(Graphics g) {
			
			int x = 12;
			int y = 24;
			
			if(s_bUseProfileStartOffsetX)
			{
				x += 6;				
			}

			int onLevelUp = (m_pProfile[4] & 1) != 0 ? 1 : 0;
			// Bit 0 of m_pProfile[4] is a flag and the level sits in the bits above it. For
			// example, 7 is level 3 with the flag set.
			int level = m_pProfile[4] >> 1;
			int percent = ((level + CountBits_Linear(m_pProfile[6])) * 100) / 15;
			int semanticProfileLevel = level;
			if(level >= m_pProfile[1])
			{
				semanticProfileLevel++;
			}

			// Mode 0 draws nothing and mode 1 draws only the portrait frame. Both return before
			// the text.
			switch(m_pProfile[0]) 
			{
			case 0:
				return;
			case 1:
				g.setColor(0x333399);
				g.setClip(x + 5, y + 13, 63, 57);
				g.drawRect(x + 5, y + 13, 62, 56);
				return;
			case 2:
				GfxFontDrawStringColor(g, RM_GetString(6881296) + (level+1), x + 98, y + 44, 0);
				break;
			case 3:
				GfxFontDrawStringColor(g, RM_GetString(6684734), x + 98, y + 44, 0);
				break;
			case 4:
				GfxFontDrawStringColor(g, RM_GetString(6684735), x + 98, y + 44, 0);
				break;
			default:
				break;
			}

			m_pCharacters[m_pProfile[1]].setFlag(false, (byte) 1);

			// The flag is raised only around this draw so that the portrait is cut to the box
			// clip.
			m_bUseClipRect = true;
			g.setClip(x + 5, y + 13, 63, 57);
			
			m_pCharacters[m_pProfile[1]].drawFrame(0, x + 5, y + 13 + 57, g);
			m_bUseClipRect = false;

			GfxFontDrawStringColor(g, RM_GetString(6881293) + RM_GetString(6815822 + m_pProfile[1]), x + 98, y + 18, 0);

			GfxFontDrawStringColor(g, RM_GetString(6881294) + RM_GetString(6684688 + m_pProfile[2]), x + 98, y + 31, 0);
			
			GfxFontDrawStringColor(g, Font_InsertValue(RM_GetString(6881295), m_pProfile[3]), x + 98, y + 57, 0);

			int opponent = m_pProfile[1];

			int NewSemanticLevel = level;
			
			if(NewSemanticLevel >= opponent)
				NewSemanticLevel++;

			int xx = 120;
			int yy = 149;
			int dy = 15;

			GfxFontDrawStringCenteredColor(g, RM_GetString(6881297), xx, yy, 0);
			yy += dy;
			// Levels skip the profile's own character. The opponent index is the level, plus one
			// when the level is at or above m_pProfile[1]. For example, with character 2, level 2
			// shows opponent 3 and level 1 shows opponent 1.
			GfxFontDrawStringCenteredColor(g, Font_ReplaceSubstring(Font_ReplaceSubstring(RM_GetString(6881298), "%s", RM_GetString(6815822 + opponent)), "%s", RM_GetString(6815822 + NewSemanticLevel)), xx, yy, 0);

			yy += dy;

			GfxFontDrawStringCenteredColor(g, RM_GetString(6815792 + NewSemanticLevel), xx, yy, 0);

			int ycoord = 223;

			// The yes/no buttons are built only while no button positions are cached.
			if (m_bIsDrawRestart && m_bIsDrawResume && s_pMenuButtonsPos == null)
			{
				ObjectPool_ChangeReferencedString(m_pYesNoText[1], RM_GetString(6881300));
				m_pYesNoText[1].InitAnimatedObject(	39, xx, ycoord - 5, -99, -99, 1, 8, 2, true);
				m_pYesNoText[1].addToDrawList();
				
				ycoord += dy;
				ObjectPool_ChangeReferencedString(m_pYesNoText[0], RM_GetString(6881299));
				m_pYesNoText[0].InitAnimatedObject(	39, xx, (ycoord), -99, -99, 1, 8, 2, true);
				m_pYesNoText[0].addToDrawList();
				
				ResetMenuButtons();

				// screen positions of both answers, used as button centers
				int[] pCenteredButtons = new int[4];
				int index = 0;
				for(int i = 0; i < 2; i++)
				{
					// The array holds x,y pairs, entry 0 first, even though entry 0 is drawn below
					// entry 1.
					pCenteredButtons[index++] = m_pYesNoText[i].nScreenPosX;
					pCenteredButtons[index++] = m_pYesNoText[i].nScreenPosY;
				}

				SetupMenuButtons(pCenteredButtons);
				pCenteredButtons = null;
			}
		}

		void HighScore_Draw_Update()
		{
				// The background is redrawn first so that rows left empty on a short page are
				// cleared.
				Game_BackBuffer_Refresh(true);

				int yOffset = 30;
				
				// topmost entry of the displayed page, drawn in the bottom slot
				int highscore = (m_iCurrentHighscoreDisplayed * 3) + 2;

				for (int n = 2; n >= 0; --n) 
				{
					// Entries 5 and above are skipped. Slot n holds entry page*3+n, so page 1
					// shows 3 and 4 and leaves the bottom slot empty.
					if ((highscore) < 5) {
						// Rows are 80 high and 85 apart, starting at y 30. The clip is one pixel
						// taller so that the outline's bottom edge shows.
						g_graBackBuffer.setClip(0, yOffset + (n * 80 + n * 5), 240, 81);

						Single_HighScore_Draw(g_graBackBuffer, 0, yOffset + (n * 80 + n * 5), 240, 80, highscore);

						// draw the new highscore position
						if (s_iNewHighScore == (highscore)) 
						{
							g_graBackBuffer.setColor(0xFF0000);

							g_graBackBuffer.setClip(0, yOffset + (n * 80 + n * 5), 240, 81);
							
							g_graBackBuffer.drawRect(0, yOffset + (n * 80 + n * 5), 239, 79);
						}
					}
					--highscore;
				}

		} // End HighScore_Draw_Update
		
		static void Single_HighScore_Draw(Graphics g, int px, int py, int w, int h, int index){
			final int gap = 10;
			// With h of 80, the four lines are 19 pixels apart.
			int spacing = (h - 4) / 4;
			// Only the low 16 bits of the first field select the character.
			m_pCharacters[m_pHighScore[index][0] & 0xFFFF].setFlag(false, (byte) 1);	
			m_pCharacters[m_pHighScore[index][0] & 0xFFFF].drawFrame(0, px + gap, py + (h - 4) - 0, g);
			// lines are drawn from the bottom up
			int textY = py + (h - 4) - GetFontModuleHeight(0);
			String str = RM_GetString(6684799).trim() + " ";
			GfxFontDrawStringColor(g, Font_InsertValue(str, m_pHighScore[index][2]), px + gap + 90, textY, 0x000000);
			textY -= spacing;
			str = RM_GetString(6684797).trim() + " ";
			str += Font_InsertValue(RM_GetString(6815832), m_pHighScore[index][1]);
			GfxFontDrawStringColor(g, str, px + gap + 90, textY, 0x000000);
			textY -= spacing;
			str = RM_GetString(6684729).trim() + " " + m_pHighScoreStr[index];
			GfxFontDrawStringColor(g, str, px + gap + 90, textY, 0x000000);
			textY -= spacing;
			str = RM_GetString(6684798).trim() + " " + RM_GetString(6684800 + index);
			GfxFontDrawStringColor(g, str, px + gap + 90, textY, 0x000000);
		}

		static void Game_WideScreen_Dialog(Graphics g, int px, int py, int w, int h, int rgb)
		{
			g.setClip(px, py, w, h);
			g.setColor(0xFFFFFF);
			// drawRect covers h+1 rows, so h - 1 keeps the outline inside the clip. The fill then
			// covers the left edge, so only the top and bottom lines remain.
			g.drawRect(px, py, w, h - 1);
			g.setColor(rgb);
			g.fillRect(px, py + 1, w, h - 2);
		}
		
		static void Game_DrawBet(Graphics g){
			int x1 = 0;
			int y1 = 104;
			int width = 240 - x1;
			int height = 90;
			int rgb = 0x000000;
			
			// Below the minimum bet, the box is 20 shorter and moved down 12.
			if(m_pProfile[3] < m_nMinimumBetAmount)
			{
				y1 += 12;	
				height -= 20;		
			}
			
			Game_WideScreen_Dialog(g, x1, y1, width, height, rgb);
			int px = 120;
			String strTemp = RM_GetString(6815751);
			GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 5, 0x000000);
			int level = m_pProfile[4] >> 1;
			// The stake lines appear only when the amount covers this level's first parameter.
			if ((m_pProfile[3] >= s_pCareerGameParams[level][0])) {
				strTemp = RM_GetString(6815752) + Font_InsertValue(RM_GetString(6815832), s_pCareerGameParams[level][0]);
				GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 38, 0x000000);
				strTemp = RM_GetString(6815753) + Font_InsertValue(RM_GetString(6815832), s_pCareerGameParams[level][1]);
				GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 50, 0x000000);
				strTemp = RM_GetString(6815754) + Font_InsertValue(RM_GetString(6815832),m_pProfile[3]);
				GfxFontDrawMultiStringsCenteredColor(g, strTemp, px, y1 + 74, 0x000000);
			}
		}

		/**
		 * The step size depends on the amount before the change, so stepping down from 100 gives
		 * 75 while stepping up from 90 gives 100. No bound is applied here.
		 */
		static void Game_Bet_Change(int value) 
		{
			if(m_nBetAmount < 100)
			{
				m_nBetAmount += value * 10;
			}
			else if(m_nBetAmount < 500)
			{
				m_nBetAmount += value * 25;
			}
			else if(m_nBetAmount < 1000)
			{
				m_nBetAmount += value * 50;
			}
			else
			{
				m_nBetAmount += value * 100;
			} 
		}

		void Game_Draw_ScratchLegalZone()
		{
			// blink between white and black, halving the distance each step
			if (m_iScratchLegalZone_TargetColor == m_iScratchLegalZone_CurrentColor)
			{
				// The target flips only once every channel has reached it exactly.
				m_iScratchLegalZone_TargetColor = m_iScratchLegalZone_TargetColor == 0xFFFFFF ? 0x000000 : 0xFFFFFF;
			}
			else
			{
				int[] pColorTarget = new int[] {	(  m_iScratchLegalZone_TargetColor & 0x00FF0000)           >> 16,
													((m_iScratchLegalZone_TargetColor & 0x0000FF00) 	>> 8), 
													(  m_iScratchLegalZone_TargetColor 					& 0x000000FF) 	};

				int[] pColorCurrent = new int[] {	(  m_iScratchLegalZone_CurrentColor & 0x00FF0000)           >> 16,
													((m_iScratchLegalZone_CurrentColor & 0x0000FF00) 	>> 8), 
													(  m_iScratchLegalZone_CurrentColor 					& 0x000000FF) 	};

				for (int i = 0; i < 3; i++)
				{
					if (pColorCurrent[i] < pColorTarget[i])
					{
						// Adding half the gap plus one always moves at least one step and never
						// overshoots. For example, 0 toward 255 goes 128, 192, 224, 240, 248, 252,
						// 254, 255, and only then does the target flip.
						pColorCurrent[i] += (pColorTarget[i] - pColorCurrent[i]) >> 1;
						pColorCurrent[i]++;
					}
					else if (pColorCurrent[i] > pColorTarget[i])
					{
						pColorCurrent[i] -= (pColorCurrent[i] - pColorTarget[i]) >> 1;
						pColorCurrent[i]--;
					}
				}

				m_iScratchLegalZone_CurrentColor = pColorCurrent[0] << 16 | pColorCurrent[1] << 8 | pColorCurrent[2];

			}
		}
		
		
		void Game_DrawInGameBackGround() {
				AnimatedObject.Game_DrawInterface();
		}
		
		void Game_DrawBackGroundMenu(Graphics g){
		int frameID = 0;
		
		g.setColor(0x390404);
		
		g.fillRect(0, 0, 240, 298);
		
		// Only one of the two menu backgrounds is held at a time, and drawing either one drops the
		// other.
		m_pMenuBackground2 = null;
		
		if (m_pMenuBackground == null)
		{
			// load the background
		
			 RM_Load(200);
			 RM_Synchronize(-1);
			 m_pMenuBackground = new ASprite();
			 // The raw resource is freed only after the sprite has been built from it.
			 m_pMenuBackground.Load(RM_GetResource_Array_Byte(200), 0);
			 RM_Free(200);
			 RM_Synchronize(-1);
			 
		}
		
		m_pMenuBackground.PaintFrame(g, frameID, 0, 0, 0, 0, 0);
	}
		
		void Game_DrawBackGroundMenu2(Graphics g){	
		int frameID = 0;
		
		m_pMenuBackground = null;
		
		if (m_pMenuBackground2 == null)
		{
			// load the background
		
			 RM_Load(201);
			 RM_Synchronize(-1);
			 m_pMenuBackground2 = new ASprite();
			 m_pMenuBackground2.Load(RM_GetResource_Array_Byte(201), 0);
			 RM_Free(201);
			 RM_Synchronize(-1);
			 
		}
		
		m_pMenuBackground2.PaintFrame(g, frameID, 0, 0, 0, 0, 0);
	}
	
		void Game_DrawBackGroundTopBottom(Graphics g){
		g.setColor(0x350404);
		g.setClip(0, 0, 240, 298);
		g.fillRect(0, 0, 240, 298);
		
		if (m_pMenuTopSprite == null)
		{
			// load the background
		
			 RM_Load(202);
			 RM_Synchronize(-1);
			 m_pMenuTopSprite = new ASprite();
			 m_pMenuTopSprite.Load(RM_GetResource_Array_Byte(202), 0);
			 RM_Free(202);
			 RM_Synchronize(-1);
			 
		}
		
		m_pMenuTopSprite.PaintFrame(g, 0, 0, 0, 0, 0, 0);
		// The second frame is anchored at the last row of the 298-pixel area.
		m_pMenuTopSprite.PaintFrame(g, 1, 0, 297, 0, 0, 0);
	}
		 
		static void Game_Draw_VS_BackGround(Graphics g){
			
			Image i = RM_GetResource_Image(64);
			
			// upper strip as is, lower strip rotated by 180 degrees
			for (int n = 0; n < 240; n += 8) {
				g.setClip(n, 84, 8, 65);
				// Anchor 20 is TOP | LEFT. The 8-pixel columns are 30 tiles across the 240 width.
				g.drawImage(i, n, 84, 20);
				g.setClip(n, 149, 8, 65);
				// Transform 3 is the MIDP Sprite rotation by 180 degrees.
				g.drawRegion(i, 0, 0, 8, 65, 3, n, 149, 20);
			}
		}
		
		static void Game_View3D_Refresh(Graphics g, int refX, int refY)
		{
			g.setClip(refX, refY, 200, 105);
			
			g.setColor(0x7893F3); 
			g.drawRect(refX + 1, refY + 1, 200 - 3, 105 - 3);

			g.setColor(0xFFF9FF);
            g.drawRect(refX + 0, refY + 0, 200 - 1, 105 - 1);

            g.setColor(0x000000);
            g.setClip(refX + 2, refY + 2, 200 - 4, 105 - 4);

            g.fillRect(refX + 2, refY + 2, 200 - 4 + 3, 105 - 4 +3);

            g.drawImage(RM_GetResource_Image(p_imageBalls[0]), refX + 200 / 2, refY + 105 / 2, Graphics.HCENTER | Graphics.VCENTER);
            
            Game_View3D_DrawMarks(g, refX + 200 / 2, refY + 105 / 2);

			/*
			 * ENGLISH TARGET
			 */
			int x = m_englishTargetPos[0] >> 14;
			int y = m_englishTargetPos[1] >> 14;

			g.setColor(0x007C8E);
			// The 5-pixel dot is shifted by 2 so that it centers on the panel center (100, 52).
			g.fillArc(refX + 100 - 2 + x, refY + 52 - 2 + y, 5, 5, 0, 360);

			/*
			 * CUE
			 */

			// is English special ?
			m_pCue3d.setCurrentAction(m_englishSpecial ? 1 : 0);
			m_bUseClipRect = true;

			// Entry 0 of each action row is skipped, and the frame id is masked to 0..255.
			int nFrameID = AnimatedObjectData.pStaticAnimatedObjectData[m_pCue3d.nAObjectDataType].pActions[m_pCue3d.nCurrentAction][1 + m_pCue3d.nCurrentFrame] & 0xFF;
	        
			m_pCue3d.drawFrame(nFrameID, refX + 100 + x, refY + 52 + y, g );
		
			// restore the global variable
			m_bUseClipRect = false;
			
			GfxFontDrawStringColor(g, s_pView3D_Text[0], refX + 8, refY + 10, 0);
			GfxFontDrawStringColor(g, m_englishSpecial ? s_pView3D_Text[2] : s_pView3D_Text[1], refX + 128, refY + 10, 0);	
			GfxFontDrawStringCenteredColor(g, s_pView3D_Text[3] , refX + 100 , refY + 87, 0);

			int px = 169;
			int py = 78;
			int pw = 26;
			int ph = 18;
			
			ClipSet(g, px, py, pw, ph);
			// Frame 7 shows the hovered state of button 10131. The x offset of 13 is half the
			// 26-pixel width.
			m_pSMenuButtonSprite.PaintFrame(g, m_iOnOverButton == 10131 ? 7 : 6, px + 13, py, 0, 0, 0);
			ClipRestore(g);
		}
		
		static void Game_ShowActors()
		{
			// iterate a collection of cached physic objects
			for (PhysicalObject obj = Scene_object; obj != null; obj = obj._pNext)
			{
				// don't compute inactive (they are hidden anyway)
				if (!obj.m_inactive)
				{
					if (obj.m_animObject.nAObjectDataType == 0)
					{
						// Objects of type 0 get their priority changed before being queued for
						// drawing.
						obj.m_animObject.changePriority(1, -1);
					}
					obj.m_animObject.addToDrawList();		
				}
			}

		}
		
		static void Game_HideActors()
		{
			// iterate a collection of cached physic objects
			for (PhysicalObject obj = Scene_object; obj != null; obj = obj._pNext)
			{
				// Inactive objects are removed too, so none stays on the draw list.
				obj.m_animObject.removeFromDrawList();
			}
		}
		
		static void Game_UpdateActors()
		{
			// iterate a collection of cached physic objects
			for (PhysicalObject obj = Scene_object; obj != null; obj = obj._pNext)
			{
				// don't compute inactive
				if (!obj.m_inactive)
				{
					obj.update();
				}
			}
		}
		
		static AnimatedObject ObjectPool_AllocateAnimatedObject(String strMessage) 
		{

			// This takes the first free slot. All 50 slots must already hold objects.
			for(int iObj = 0; iObj < 50; iObj++)
			{
				// -1 marks a free slot
				if(m_pAObjPool[iObj].nAObjectDataType == -1) 
				{
					m_pStringAObjPool[iObj]  = strMessage;

					// String pool type
					m_pAObjPool[iObj].nAObjectDataType = -2;
					// the action index refers to the string slot
					m_pAObjPool[iObj].nCurrentAction = iObj;
					m_pAObjPool[iObj].nNextAction = 0;

					return m_pAObjPool[iObj];

				}
			}

			return m_pAObjPool[50];
		}
		
		static void ObjectPool_ChangeReferencedString(AnimatedObject pObj, String str)
		{
			if(pObj != null)
				m_pStringAObjPool[pObj.nCurrentAction]				 = str;			
		}
		
		static void ObjectPool_Deallocate(AnimatedObject pObj) 
		{
			pObj.removeFromDrawList();

			int nIndexPool = pObj.nCurrentAction;

			m_pStringAObjPool[nIndexPool] = null;

			// Resetting the type to -1 returns the slot to the pool, and the string slot is
			// cleared with it.
			pObj.nAObjectDataType = -1;
			pObj.nNextAction = 0;
			pObj.nCurrentFrame = 0;
		}
		
		static void Dialog_Destroy()
		{
			
			m_pMoveUpArrow.removeFromDrawList();
			m_pMoveDownArrow.removeFromDrawList();
			
			ObjectPool_Deallocate(m_pDialog);
			
			// The box is only hidden, not returned to the pool.
			m_pDialogBox.removeFromDrawList();
			
		}
		
		 void Dialog_Create(String refDisplayText, int positionIndex)
		{
			Dialog_Create(refDisplayText, positionIndex, 210);
		}
	// Drives the game's dialog box and menus: dialog creation, the dialog queue,
	// scrolling through dialog text, and building the menus.

	//*******************************************************************************
	//						            DIALOG                              [PRIVATE]
	//													                            	
	//*******************************************************************************

	//* **********************************************************************
		/**
		 * Creates a dialog with the given text, replacing the player name and destination placeholders
		 * @param	message         : The text of the dialog
		 * @param	option          : Not used
		 * @param	width           : The width the text is wrapped to
		 */
	//* **********************************************************************
		void Dialog_Create( String message, int option, int width )
		{
			String[] replacedText = new String[2];

			int playerIndex = 0;
			
			// The swap applies only when message is the same String object that RM_GetString
			// returns for this id, because == compares references. The player is flipped here and
			// flipped back below, so m_nCurrentPlayer ends unchanged and only the %a/%p names are
			// exchanged.
			if ( m_nRules == 0 )
			{
				if ( message == RM_GetString(6488118) )
					m_nCurrentPlayer = 1 - m_nCurrentPlayer;
			}

			// %a always gets the name of the (possibly swapped) current player and %p the other
			// one; both branches fill the same way.
			if ( m_nCurrentPlayer == 0 )
			{
				playerIndex = m_nCurrentPlayer;
				replacedText[0] = m_pPlayerNameStr[playerIndex];

				playerIndex = 1 - playerIndex;
				replacedText[1] = m_pPlayerNameStr[playerIndex];
			}
			else
			{
				playerIndex = m_nCurrentPlayer;
				replacedText[0] = m_pPlayerNameStr[playerIndex];

				playerIndex = 1 - playerIndex;
				replacedText[1] = m_pPlayerNameStr[playerIndex];
			}
			
			if ( m_nRules == 0 )
			{
				if ( message == RM_GetString(6488118) )
					m_nCurrentPlayer = 1 - m_nCurrentPlayer;
			}

			int previousOpp = GetPreviousTournamentOpponent();
			String[] replacedText1 = 
			{
				RM_GetString(6815792 + m_CharacterLocations[previousOpp]),
				RM_GetString(6815792 + m_CharacterLocations[m_iCharacter_Player[1]]),
				RM_GetString(6815788 + m_CharacterLocations[m_iCharacter_Player[1]])
			};
			
			// Placeholders are replaced before wrapping so the line breaks are measured on the
			// final text.
			message = Font_ReplaceSubStrings( message, m_pPlayerNamesTemplate, replacedText );
			message = Font_ReplaceSubStrings( message, m_pDestinationTemplate, replacedText1 );
			message = Font_StringToMultiString( message, width );

			m_pDialog = ObjectPool_AllocateAnimatedObject(message);
			
			m_pDialog.nAObjectDataType = 79;
			m_pDialog.nNextAction = 0;
			m_pDialog.changePriority(6, 2);
			m_pDialog.bUseWiseDraw = true;
			m_nCurrentDialogLength = GfxFontCountLines(message);
			m_pDialog.addToDrawList();
			
			m_pDialogBox.nCurrentFrame = 220;
			m_pDialogBox.nCurrentAction = 70;
			m_pDialogBox.bLoop = false;
			m_pDialogBox.bUseWiseDraw = true;
			m_pDialogBox.addToDrawList();

			// A page shows 4 lines, the step used by Dialog_MoveDown, so the down arrow is needed
			// only beyond that.
			if(m_nCurrentDialogLength > 4 ){
				m_pMoveDownArrow.addToDrawList();
			}

			// s_iDialogCurrent is -1 when no queued message is shown, the same value
			// Dialog_Dequeue returns on an empty queue.
			if ( s_iDialogCurrent >= 0 )
			{
				switch( s_pDialogQueue_Type[s_iDialogCurrent] )
				{
					case 0:
					case 3:

						m_pDialog.nCurrentFrame = 0;
						m_pDialogBox.bLoop = true;
						// Box height covers at most one page of 4 lines: min(lines, 4) * (font
						// height + 8) + 6. With 2 lines and a 10 px font: 2 * 18 + 6 = 42.
						m_pDialogBox.nCurrentAction =
							(((m_nCurrentDialogLength < 4) ? m_nCurrentDialogLength : 4 )
								* ( GetFontModuleHeight(0) + 8 )) + 6;

						break;

					default:

						m_pDialog.nCurrentFrame = 0;
						break;
				};
			}
		}
	
	//* **********************************************************************
		/**
		 * Adds a message at the end of the queue
		 * @param	iMessage : The ID of the message
		 * @param	option   : The type of message
		 */
	//* **********************************************************************
		static void Dialog_Enqueue( int iMessage, int option )
		{
			Dialog_Enqueue( RM_GetString(iMessage), option );
		}

	//* **********************************************************************
		/**
		 * Adds a message at the end of the queue
		 * @param 	strMessage : The message
		 * @param	option     : The type of message
		 */
	//* **********************************************************************
		static void Dialog_Enqueue( String strMessage, int option )
		{
			s_pDialogQueue_String[s_iDialogQueueTail] = strMessage;
			s_pDialogQueue_Type[s_iDialogQueueTail] = option;
	
			// The queue is a ring of 4 slots with no full check, so at most 3 messages may be
			// pending; a fourth makes tail equal head, the queue then reads as empty and the
			// pending entries are lost.
			if ( ++s_iDialogQueueTail >= 4 )
				s_iDialogQueueTail = 0;
		}

	//* **********************************************************************
		/**
		 * Removes the next message from the queue
		 * Remove the first message of the queue if it exists
		 * @return the queue index of the removed message if successful, -1 otherwise
		 */ 
	//* **********************************************************************
		static int Dialog_Dequeue()
		{
			if( Dialog_IsQueueEmpty() )
			{
				return -1;
			}
		
			// Only the index is returned; the caller reads the slot from s_pDialogQueue_String and
			// s_pDialogQueue_Type, which stays valid until a later enqueue writes over it.
			int iResult = s_iDialogQueueHead;
		
			if ( ++s_iDialogQueueHead >= 4 )
				s_iDialogQueueHead = 0;
		
			return iResult;
		}

	//* **********************************************************************
		/**
		 * Checks if the dialog queue is empty
		 * @return true if the queue is empty, false otherwise
		 */
	//* **********************************************************************
		static boolean Dialog_IsQueueEmpty()
		{
			return s_iDialogQueueTail == s_iDialogQueueHead;
		}

	//* **********************************************************************
		/**
		 * Empties the dialog message queue
		 */
	//* **********************************************************************
		static void Dialog_EmptyQueue()
		{
			// Entries are not cleared, only made unreachable.
			s_iDialogQueueTail = s_iDialogQueueHead;
		}
	
	//* **********************************************************************
		/**
		 * Moves a dialog one section lower
		 */
	//* **********************************************************************
		static void Dialog_MoveDown()
		{
			// nNextAction is the first visible line and moves in pages of 4. With 10 lines it goes
			// 0, 4, 8 and stops, since 8 + 4 > 9; the down arrow goes away at 8 because 8 >= 10 -
			// 4.
			if( (m_pDialog.nNextAction + 4) <= (m_nCurrentDialogLength - 1) )
			{
				m_pDialog.nNextAction += 4;
				// The up arrow appears only when leaving the first page.
				if(m_pDialog.nNextAction == 4){
					m_pMoveUpArrow.addToDrawList();
				}

				if(m_pDialog.nNextAction >= m_nCurrentDialogLength - 4 ){
					m_pMoveDownArrow.removeFromDrawList();
				}
			}

			// The position is refreshed even when the dialog did not move.
			Dialog_UpdatePosition();
		}
	
	//* **********************************************************************
		/**
		 * Moves a dialog one section higher
		 */
	//* **********************************************************************
		static void Dialog_MoveUp()
		{
			if( m_pDialog.nNextAction > 0 )
			{
				m_pDialog.nNextAction -= 4;
				if(m_pDialog.nNextAction == 0){
					m_pMoveUpArrow.removeFromDrawList();
				}

				// Going back from the last page always leaves more text below, so the down arrow
				// comes back.
				if(m_pDialog.nNextAction <= m_nCurrentDialogLength - 4 ){
					m_pMoveDownArrow.addToDrawList();
				}
			}

			Dialog_UpdatePosition();
		}

	
	//*******************************************************************************
	//						            MENU                                [PRIVATE]
	//                                          
	//
	//*******************************************************************************
	//* **********************************************************************
		/**
		 * Sizes and positions the menu frame for the given number of lines
		 * @param	g                   : Not used
		 * @param	nCurrentMenuLength  : The number of lines in the menu
		 * @param	nTextFirstLineIndex : The first string index of the menu
		 * @param	bTitle              : true if the menu has a title line
		 * @param	lol                 : Not used
		 * @param	bSpaceBetween       : true to center the frame vertically, false to use the fixed position
		 */
	//* **********************************************************************
		static void Menu_SetFrame(Graphics g, int nCurrentMenuLength, int nTextFirstLineIndex, boolean bTitle, boolean lol, boolean bSpaceBetween)
		{
			int k = 0;
			// 8 px padding above and below plus 20 px per line, the same spacing
			// Menu_InitializeDefault gives the items.
			int height = 8 + (nCurrentMenuLength * 20) + 8;

			if (bTitle)
			{
				// The title is the last string of the menu; its wrapped line count plus one, at 10
				// px each, is added. Two lines, two title lines: 8 + 40 + 8 + 30 = 86.
				k = GfxFontCountLines(
					Font_StringToMultiString(RM_GetString(nTextFirstLineIndex + nCurrentMenuLength - 1), 220));

				k++;
				k *= 10;

				height += k;
			}

			m_pMenuBox.nScreenPosX = 0;

			if (m_nCurrentMenu == 3)
			{	
				m_pMenuBox.nScreenPosX = 50;
			}
			else if (m_nCurrentMenu == 0)
			{
				height += 20;

				// These four decisions need a second extra line of height.
				if (m_nCurrentDecision == 6684703 || m_nCurrentDecision == 6684704 || 
					m_nCurrentDecision == 6684715 || m_nCurrentDecision == 6684716 )
					{
					height += 20;
				}
			}

			if (!bSpaceBetween)
				m_pMenuBox.nScreenPosY = 69;

			else
				m_pMenuBox.nScreenPosY = 144 - (height >> 1);

			m_pMenuBox.nCurrentFrame = 240;
			// nCurrentAction carries the computed height of the frame.
			m_pMenuBox.nCurrentAction = height;
		}
	
	//* **********************************************************************
		/**
		 * The menu frame's vertical position is reset to 0
		 */
	//* **********************************************************************
		void Menu_ResetFrame()
		{
			m_pMenuBox.nScreenPosY = 0;
		}

	//* **********************************************************************
		/**
		 * Allocates animated objects for each line of the menu, with its frames depending on its position
		 * @param	nLength             : The number of lines in the menu
		 * @param	nFontFirstLineId    : The first string index of the menu
		 * @param	bTitle              : true if the last line is the menu title
		 * @param	bTextNums           : true if the lines contains text, false by default
		 * @param	iFirstLinePositionY : The y position of the first line, -1 to place it from the menu frame
		 */
	//* **********************************************************************
		static void Menu_InitializeDefault(int nLength, int nFontFirstLineId, boolean bTitle, boolean bTextNums,  int iFirstLinePositionY)
		{
			int i, j, l, nLargestWidth = 0;

			// Only the first nLength - 1 strings are measured; the last one is the title, which is
			// placed separately below.
			for (int line = 0; line < nLength - 1; line++)
			{
				int stringId = nFontFirstLineId + line;
				
				// the in-game menu skips one entry when started from this choice
				if ( (m_nMenuStartChoice == 9) && (m_nCurrentMenu == 1) && stringId >= 6684708 )
					stringId++;

				if ((l = GfxFontMultiStringsLargestWidth(RM_GetString(stringId))) > nLargestWidth){
					nLargestWidth = l;
				}
			}

			// Centres the widest line on x 120 relative to the frame: a 100 px line with the frame
			// at x 0 starts at 70.
			l = 120 - m_pMenuBox.nScreenPosX - (nLargestWidth >> 1);

			// with a title, the lines start below the title line
			if (iFirstLinePositionY == -1)
			{
				if ( bTitle )
					iFirstLinePositionY = m_pMenuBox.nScreenPosY + 8 + 30;
				else
					iFirstLinePositionY = m_pMenuBox.nScreenPosY + 8;
			}
			else
			{
				if ( bTitle )
					iFirstLinePositionY += 8 + 30;
				else
					iFirstLinePositionY += 8;
			}

			for (i = 0; i < nLength; i++)
			{
				j = nFontFirstLineId + i;
				
				if ( (m_nMenuStartChoice == 9) && (m_nCurrentMenu == 1) && j >= 6684708 )
					j++;

				if ( bTextNums )
					m_pMenu[i] = ObjectPool_AllocateAnimatedObject(Font_StringToMultiString(RM_GetString(j), 220));
				else
					m_pMenu[i] = ObjectPool_AllocateAnimatedObject(null);

				// The title gets data type 40 only when the frame was reset to y 0 by
				// Menu_ResetFrame.
				if ((bTitle) && (i == nLength - 1) && (m_pMenuBox.nScreenPosY == 0))
					j = 40;
				else
					j = 39;

				// Lines are 20 px apart. m_pMenu holds 20 entries, so nLength must not exceed 20.
				m_pMenu[i].InitAnimatedObject(j, l, iFirstLinePositionY + (i * 20), -99, -99, 0, 6, 2, true);
				m_pMenu[i].addToDrawList();
			}

			if (bTitle)
			{
				m_pMenu[nLength - 1].nScreenPosX = 120;
				m_pMenu[nLength - 1].nScreenPosY = m_pMenuBox.nScreenPosY + 8;
				m_pMenu[nLength - 1].nNextAction |= 1;
			}

			m_nCurrentMenuLength = nLength;
			m_bCurrentMenuDisplaysAllItems = true;

			// Buttons get an (x, y) pair for every line except the last; state 27 gets no buttons.
			if (27 != SM_Game_state[SM_Game_depth])
			{
				// *********************************************
				// CALL THE METHOD TO UPDATE THE MENU BUTTONS
				// *********************************************
				int[] iMenu = new int[((nLength - 1) << 1)];
				j = 0;

				for (i = 0; i < nLength - 1; i++)
				{
					iMenu[j++] = m_pMenu[i].nScreenPosX;
					iMenu[j++] = m_pMenu[i].nScreenPosY;
				}

				SetupMenuButtons(iMenu);

				iMenu = null;
			}
		}
		
	//* **********************************************************************
		/**
		 * Allocates animated objects for the "one item at a time" rule, with its frames depending on its position
		 * @param	nLength          : The number of lines in the menu
		 * @param	nFontFirstLineId : The first string index of the menu
		 * @param	bTitles          : true if the lines contains text, false by default
		 */
	//* **********************************************************************
		static void Menu_OneItemAtATime_InitializeDefault(int nLength, int nFontFirstLineId, boolean bTitles)
		{
			int i, yPos;
			
			int dat = 39;
			yPos = 223;

			for (i = 0; i < nLength; i++)
			{
				if (bTitles)
				{
					// Without ads, ids 6684680 to 6684687 read the next string, so the string at
					// 6684680 is skipped; menu 6 drops one item in that case to keep the count
					// right.
					if ( (nFontFirstLineId + i >= 6684680)
						&&(!include_ig_ads)
						&&(nFontFirstLineId + i <= 6684687) )
					{
						m_pMenu[i] = ObjectPool_AllocateAnimatedObject(RM_GetString(nFontFirstLineId + i + 1));
					}
					else
					{
						m_pMenu[i] = ObjectPool_AllocateAnimatedObject(RM_GetString(nFontFirstLineId + i));
					}
				}
				else
					m_pMenu[i] = ObjectPool_AllocateAnimatedObject(null);

				dat = 39;
				if ((nFontFirstLineId + i == 6684680) && include_ig_ads){
					dat = 93;
				}

				// Every item sits at the same spot (120, 223) and only the first is drawn; the
				// others are swapped in one at a time.
				m_pMenu[i].InitAnimatedObject(dat, 120, yPos, -99, -99, 1, 6, 2, false);
			}

			m_pMenu[0].addToDrawList();
			m_nCurrentMenuLength = nLength;
			// Tells Menu_DestroyMenu not to remove the menu box, which this layout never adds.
			m_bCurrentMenuDisplaysAllItems = false;
		}
	
	//* **********************************************************************
		/**
		 * Draws the background image at the given position, if it is loaded
		 */
	//* **********************************************************************
		static void Game_DrawSplashBackGround(int iBackgroundID, int backgroundPosX, int backgroundPosY) {
			// Nothing is drawn while the image is not loaded.
			if(RM_GetResource_Image(iBackgroundID) == null){
				return;
			}
			
			g_graBackBuffer.drawImage(RM_GetResource_Image(iBackgroundID), backgroundPosX, backgroundPosY, Graphics.TOP|Graphics.LEFT);
		}
	
	//* **********************************************************************
		/**
		 * Opens the menu numOfMenu
		 * @param	numOfMenu         : The menu that is open
		 */
	//* **********************************************************************
		void Menu_CreateMenu(int numOfMenu)
		{
			int k, n, i = 0, l;
			String pStr;

			m_iCurrentMenuItemIndex = 0;

			m_nCurrentMenu = numOfMenu;

			m_pMenuBox.bUseWiseDraw = true;

			switch (numOfMenu)
			{
				case 0:
					k = 2;

					m_iDelta = 0;
					switch (m_nCurrentDecision)
					{
						case 6684695:

							String tub = Font_InsertValue(RM_GetString(6684695),
																		Game_GetChallengePrize(s_nChallengeAttemptsLeft));

							
							// k is 2 here: the message line plus the string after it as the title.
							// Items are created without text and line 0 then gets the formatted
							// message.
							Menu_SetFrame(g_graBackBuffer, k, 6684695, true, false, true);

								Menu_InitializeDefault(k, 6684695, false, false, -1);

							m_nCurrentMenuNbSelectableItems = 0;

							pStr = Font_StringToMultiString(tub, 220);
	
							
							ObjectPool_ChangeReferencedString(m_pMenu[0], pStr);
							tub = pStr = null;

							m_pMenuBox.nCurrentAction += 15;
							break;

						case 6684697:
							
							Menu_SetFrame(g_graBackBuffer, k, 6684697, true, false, true);

								Menu_InitializeDefault(k, 6684697, false, false, -1);

							m_nCurrentMenuNbSelectableItems = 0;
							if ( (m_nGameMode == 3) && (m_nMenuStartChoice == 9) )
							{	
								pStr = Font_StringToMultiString(Font_InsertValue(RM_GetString(6684696),
																												Game_GetChallengePrize(s_nChallengeAttemptsLeft)),
																						220);
								// A message longer than 3 lines needs a taller frame: the menu is
								// freed first so its pooled objects are released, then rebuilt
								// with one extra 20 px line per extra text line.
								if ((n = GfxFontCountLines(pStr)) > 3)
								{
									Menu_DestroyMenu();

									k += (n - 3);

									
									Menu_SetFrame(g_graBackBuffer, k, 6684697, true, false, true);

										Menu_InitializeDefault(k, 6684697, false, false, -1);
									
									m_nCurrentMenuNbSelectableItems = 0;
								}

								ObjectPool_ChangeReferencedString(m_pMenu[0], pStr);
								pStr = null;
								m_pMenuBox.nCurrentAction += 0;
							}
							else
							{
								ObjectPool_ChangeReferencedString(m_pMenu[0],
																			Font_StringToMultiString( RM_GetString(6684697), 220));
								// This cancels the 15 px added after the branch, so only the
								// challenge text gets the extra height.
								m_pMenuBox.nCurrentAction -= 15;
							}

							m_pMenuBox.nCurrentAction += 15;
							break;
						
						default:
							{
								
								Menu_SetFrame(g_graBackBuffer, k, m_nCurrentDecision, true, false, true);

									Menu_InitializeDefault(k, m_nCurrentDecision, false, false, -1);
								
								m_nCurrentMenuNbSelectableItems = 0;
								
								ObjectPool_ChangeReferencedString(m_pMenu[0],
																					Font_StringToMultiString(RM_GetString(m_nCurrentDecision), 220));
							}

							break;
					}

					for (i = 0; i < k; i++)
					{
						// All lines of this menu are centred on x 120.
						m_pMenu[i].nNextAction = 1;
						m_pMenu[i].nScreenPosX = 120;
						m_pMenu[i].bUseWiseDraw = true;
					}

					m_pMenuBox.bLoop = true;					
					break;

				case 1:

					Menu_ResetFrame();

					m_iDelta = 0;

					k = 7;
					l = 74;

					// With start choice 9 the in-game menu has one line less, and one selectable
					// item less.
					n = (m_nMenuStartChoice == 9) ? (k - 1) : k;

					Menu_InitializeDefault(n, 6684707, true, true, l);

					m_nCurrentMenuNbSelectableItems = k - 1;
					if ( m_nMenuStartChoice == 9 )
						m_nCurrentMenuNbSelectableItems--;

					m_bIsInGameMenuDesactivated = false;

					for (int o = 0; o < n; o++)
						m_pMenu[o].bUseWiseDraw = true;

					break;
				
				case 3:

					Menu_ResetFrame();

					m_iDelta = 0;

					m_iDrawOptionButtonCount = 0;
					k = 8;
					l = 74;
					// Must be set before Menu_InitializeDefault, which uses the frame x to place
					// the lines; it is put back to 0 afterwards.
					m_pMenuBox.nScreenPosX = 50;

					Menu_InitializeDefault(k, 6684672, true, false, l);
					m_nCurrentMenuNbSelectableItems = k - 5;

					System.out.println("************************ m_nCurrentMenuNbSelectableItems : " + m_nCurrentMenuNbSelectableItems);

					if ( m_bIsInIGM )
						m_nCurrentMenuNbSelectableItems -= 1;

					n = 0;
					// One (x, y) pair per selectable item; in the in-game menu the last option
					// gets no button.
					int[] iMenu = new int[m_nCurrentMenuNbSelectableItems << 1];

					for (int o = 0; o < k; o++)
					{
						if (o < m_nCurrentMenuNbSelectableItems)
						{
							ObjectPool_ChangeReferencedString(m_pMenu[o], RM_GetString(6684672 + o));

							int p = m_pMenu[o].nScreenPosX + GfxFontGetStringWidth(RM_GetString(6684672 + o)) + 15;

							if( p > n )
								n = p;

							iMenu[o << 1] = m_pMenu[o].nScreenPosX;
							iMenu[(o << 1) + 1] = m_pMenu[o].nScreenPosY;
						}

						m_pMenu[o].bUseWiseDraw = true;
					}

					//*********************************************
					// CALL THE METHOD TO UPDATE THE MENU BUTTONS
					// *********************************************
					SetupMenuButtons(iMenu);
					iMenu = null;

					if ( (null != m_pAimingLine) && (!m_pAimingLine.bLoop) )
					{
						m_bAimingLinesOn = false;
					}

					l = 190;

					ObjectPool_ChangeReferencedString(m_pMenu[3], RM_GetString((bSoundOn) ? 6815746 : 6815747));
					ObjectPool_ChangeReferencedString(m_pMenu[4], RM_GetString((m_bAimingLinesOn) ? 6815746 : 6815747));
					
					int jj;
					// Items 3 to 5 are moved into a right-hand column on the rows of items 0 to 2;
					// items 3 and 4 show the on/off state of sound and aiming lines.
					for (n = 0; n < 3; n++)
					{
						jj = 3 + n;
						m_pMenu[jj].nScreenPosX = l;
						m_pMenu[jj].nScreenPosY = m_pMenu[n].nScreenPosY;
					}

					m_pMenu[3].nAObjectDataType = 90;
					m_pMenu[4].nAObjectDataType = 90;
					m_pMenu[3].nScreenPosX += 7;
					m_pMenu[4].nScreenPosX += 7;
					m_pMenu[3].nNextAction |= 1;
					m_pMenu[4].nNextAction |= 1;
					i = 7;

					// Item 7, the last line, is the title of this menu.
					ObjectPool_ChangeReferencedString(m_pMenu[i], RM_GetString(6684677));
					m_pMenuBox.nScreenPosX = 0;
					m_pMenuBox.bNeedDrawUpdate = true;
					m_pMenu[4].bLoop = false;
					break;

				case 4:

					m_iDelta = 0;
					Menu_ResetFrame();

					k = 4;
					l = 74;
					Menu_InitializeDefault(k, 6684719, true, true, l);
					m_nCurrentMenuNbSelectableItems = k - 1;
					m_pMenuBox.bNeedDrawUpdate = true;
					break;

				case 6:
					k = 10;

					m_iDelta = 0;
					m_iDrawOptionButtonCount = 0;
						
					if ( !include_ig_ads )
						k--;

					Menu_OneItemAtATime_InitializeDefault(k, 6684678, true);
					m_nCurrentMenuNbSelectableItems = k;

					m_bIsStartMenuDesactivated = false;

					if ( bSoundOn ){
						m_pMenuBox.bUseWiseDraw = false;
					}
					
					break;

				case 7:

					System.out.println("\n********************* kMenu_GameType *************************");
					Menu_ResetFrame();

					k = 4;
					l = 74;
					Menu_InitializeDefault(k, 6684688, true, true, l);
					m_nCurrentMenuNbSelectableItems = k - 1;
					break;

				case 8:

					Menu_ResetFrame();

					k = 6;
					l = 74;

					Menu_InitializeDefault(k, 6684739, true, true, l);

					for (n = 0; n < k + 3; n++)
						m_pMenu[n].bUseWiseDraw = true;

					m_nCurrentMenuNbSelectableItems = k - 1;
					break;

				case 9:

					Menu_ResetFrame();

					k = 3;
					l = 74;
					Menu_InitializeDefault(k, 6684692, true, true, l);
					m_nCurrentMenuNbSelectableItems = k - 1;
					break;

				case 10:

					Menu_ResetFrame();

					k = 9;
					l = 59;

					Menu_InitializeDefault(k, 6684745, true, false, l);

					m_pMenuBox.nScreenPosX -= 6;
					m_pMenuBox.nCurrentFrame += 12;
					
					for (n = 0; n < k; n++)
					{
						m_pMenu[n].bUseWiseDraw = true;

						if (n < k - 1)
							ObjectPool_ChangeReferencedString(m_pMenu[n], RM_GetString(6684745 + n));
					}

					// The cursor sits 10 px left of the first item.
					m_pMenuCursor.nScreenPosX = m_pMenu[0].nScreenPosX - 8 - 2;
					ObjectPool_ChangeReferencedString(m_pMenu[k - 1], RM_GetString(6684760));
					m_nCurrentMenuNbSelectableItems = k - 1;
					break;

				case 11:

					Menu_ResetFrame();

					k = 3;
					l = 74;
					Menu_InitializeDefault(k, 6684761, true, true, l);
					m_nCurrentMenuNbSelectableItems = k - 1;
					break;

				default:
					break;
			}
		}
	
	//* **********************************************************************
		/**
		 * Deletes the existing menu (freeing the objects of the pool)
		 */
	//* **********************************************************************
		static void Menu_DestroyMenu()
		{
			if (m_nCurrentMenu == 1)
				m_bIsInGameMenuDesactivated = true;
			else if (m_nCurrentMenu == 6)
				m_bIsStartMenuDesactivated = true;

			// Frees only the m_nCurrentMenuLength objects of the menu being closed; this must run
			// before another menu is created, since the next menu writes its own objects into the
			// same m_pMenu slots.
			for (int i = 0; i < m_nCurrentMenuLength; i++)
			{
				m_pMenu[i].bUseWiseDraw = false;
				ObjectPool_Deallocate(m_pMenu[i]);
			}

			if (m_bCurrentMenuDisplaysAllItems)
				m_pMenuBox.removeFromDrawList();

			// Menu 0 never uses the cursor, so it is left as it is.
			if ( m_nCurrentMenu != 0 ){
				m_pMenuCursor.removeFromDrawList();
			}
		}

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
        if (m_bSaveFirstBallCollision && pobj0.type == 1 && pobj1.type == 1) {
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

   /**
    * Tears down the match display. Every object is null-checked, so it can run at any stage of
    * setup; the shot state is cleared at the end.
    */
   static void Game_EmergencyExit() {
       m_nbShotByPlayer = (byte) 1;
       GloftMD3D.Instance_Game.Game_Options_Save();
       if (m_pInterfaceBall != null) {
           if (m_pInterfaceBall[0] != null) {
               m_pInterfaceBall[0].removeFromDrawList();
           }
           if (m_pInterfaceBall[1] != null) {
               m_pInterfaceBall[1].removeFromDrawList();
           }
       }
       if (m_pCue != null && m_pCue.m_animObject != null) {
           m_pCue.m_animObject.removeFromDrawList();
           if (m_isView3DOn) {
               // The 3D view is switched off below, so bUseWiseDraw is cleared here as well.
               m_pCue.m_animObject.bUseWiseDraw = false;
           }
       }
       if (m_pAimingLine != null) {
           m_pAimingLine.removeFromDrawList();
           if (m_isView3DOn) {
               m_pAimingLine.bUseWiseDraw = false;
           }
       }
       Game_HideActors();
       if (m_pPlayerName != null) {
           if (m_pPlayerName[0] != null) {
               m_pPlayerName[0].removeFromDrawList();
           }
           if (m_pPlayerName[1] != null) {
               m_pPlayerName[1].removeFromDrawList();
           }
       }
       if (m_pCharacters != null) {
           int i = 0;
           while (i < m_pCharacters.length) {
               if (m_pCharacters[i] != null)
                   m_pCharacters[i].removeFromDrawList();
               i++;
           }
       }
       if (m_isView3DOn) {
           if (m_pView3D != null)
               m_pView3D.removeFromDrawList();
           m_isView3DOn = false;
       }
       Game_StopBalls();
       // Restores the cue distance to its initial value and clears power so the next shot starts
       // from rest.
       m_cueDistanceFromBall = 131072;
       m_bHasShotBeenSet = false;
       m_fPower_Effective = 0;
       m_fPower_Interface = 0;
   }

   // Simulates the break to count the frames before the cue ball's first collision (-1 if none).
   static void Break_InitFramesBeforePlay() {
       m_nBreak_FramesBeforePlay = 0;
       m_nBreak_TimeLeftInFrame = 100;
       do {
           // Runs on the simulation copies only, so the real balls keep their positions. Each
           // frame has 100 time units; a negative result means the frame ended without a
           // collision.
           m_nBreak_TimeLeftInFrame = PhysicalObject.PhysicEngine_updateBallsToFirstCollision(PhysicalObject.PhysicEngine_pRootBalls_sim,
                   m_nBreak_TimeLeftInFrame, false);
           if (m_nBreak_TimeLeftInFrame < 0) {
               m_nBreak_TimeLeftInFrame = 100;
               m_nBreak_FramesBeforePlay++;
               continue;
           }
           // A collision with anything other than a type 1 object keeps the leftover time and
           // carries on within the same frame.
           if (PhysicalObject.PhysicEngine_pCollidingObject == null || PhysicalObject.PhysicEngine_pCollidingObject.type != 1) {
               continue;
           }
           break;
       } while (m_pCueBall.pCopy.isMoving());
       // A full 100 left here is taken as the cue ball stopping without reaching a type 1 object.
       if (m_nBreak_TimeLeftInFrame == 100) {
           m_nBreak_FramesBeforePlay = -1;
       }
   }

   // Records each ball's position change since the previous frame as a pair of byte deltas.
   static void Break_StoreFrame() {
       // Each stored frame takes 32 bytes, an x and a y delta for each of the 16 balls, so the
       // 160-byte buffer holds at most 5 frames; a sixth call indexes past its end.
       int storeFrameOfs = m_nBreak_FramesStored << 5;
       m_nBreak_FramesStored++;
       int positionOfs = 0;
       int i = 0;
       while (i < 16) {
           PhysicalObject ball = m_pBalls[i];
           // Positions are fixed point with 14 fractional bits; y is negated so it grows down the
           // screen, the same convention Break_PlayNextFrame compares against.
           short x = (short) (ball.pCopy.x >> 14);
           short y = (short) (-(ball.pCopy.y >> 14));
           int storeFrameOfs2 = storeFrameOfs + 1;
           // Deltas are cut to a byte, so a ball may move at most 127 pixels either way between
           // two stored frames, or the replay drifts.
           m_nBreak_DeltaPositions[storeFrameOfs] = (byte) (x - m_nBreakPositions_PreviousFrame[positionOfs]);
           storeFrameOfs = storeFrameOfs2 + 1;
           m_nBreak_DeltaPositions[storeFrameOfs2] = (byte) (y - m_nBreakPositions_PreviousFrame[positionOfs + 1]);
           m_nBreakPositions_PreviousFrame[positionOfs] = x;
           positionOfs++;
           m_nBreakPositions_PreviousFrame[positionOfs] = y;
           positionOfs++;
           i++;
       }
   }

   // Replays one recorded frame of the break by applying the stored deltas.
   static void Break_PlayNextFrame() {
       int playNextFrameOfs = m_nBreak_FramesPlayed << 5;
       m_nBreak_FramesPlayed++;
       int positionOfs = 0;
       for (int i = 0; i < 16; i++) {
           PhysicalObject ball = m_pBalls[i];
           int playNextFrameOfs2 = playNextFrameOfs + 1;
           byte dx = m_nBreak_DeltaPositions[playNextFrameOfs];
           byte dy = m_nBreak_DeltaPositions[playNextFrameOfs2];
           playNextFrameOfs = playNextFrameOfs2 + 1;
           // Playback adds deltas onto m_nBreakPositions_PreviousFrame, so that array must hold
           // the same starting positions the recording began from, as set by Break_InitFirstFrame.
           m_nBreakPositions_PreviousFrame[positionOfs] = (short) (m_nBreakPositions_PreviousFrame[positionOfs] + dx);
           short x = m_nBreakPositions_PreviousFrame[positionOfs];
           positionOfs++;
           m_nBreakPositions_PreviousFrame[positionOfs] = (short) (m_nBreakPositions_PreviousFrame[positionOfs] + dy);
           short y = m_nBreakPositions_PreviousFrame[positionOfs];
           positionOfs++;
           ball.m_animObject.setPosition(x + m_tableOffset_X, y + m_tableOffset_Y);
           if ((dx != 0 || dy != 0) && ball.m_animObject.nCurrentAction != 0) {
               ball.m_animObject.setCurrentAction(0);
           } else if (x != ball.pCopy.x >> 14 || y != (-(ball.pCopy.y >> 14))) {
               continue;
           } else if (ball.pCopy.bDesactivated && !ball.pCopy.m_inactive) {
               if (!ball.bDesactivated) {
                   ball.setTo(ball.pCopy);
               }
               ball.doAnimBallInPocket();
           } else if (ball.m_animObject.nCurrentAction == 0) {
               // nextInt may be negative, but masking with 3 keeps the result in 0..3, so balls
               // above 8 pick action 2 to 5 and the rest always use 2.
               ball.m_animObject.setCurrentAction(ball.m_type > 8 ? (_rand.nextInt() & 3) + 2 : 2);
           }
       }
   }

   /**
    * Stores the starting positions twice: as the fixed first frame and as the running base the
    * deltas are taken from.
    */
   static void Break_InitFirstFrame() {
       int initFirstFrameOfs = 0;
       int i = 0;
       while (i < 16) {
           PhysicalObject ball = m_pBalls[i].pCopy;
           int x = ball.x >> 14;
           int y = -(ball.y >> 14);
           m_nBreakPositions_FirstFrame[initFirstFrameOfs] = (short) x;
           int initFirstFrameOfs2 = initFirstFrameOfs + 1;
           m_nBreakPositions_PreviousFrame[initFirstFrameOfs] = (short) x;
           initFirstFrameOfs = initFirstFrameOfs2 + 1;
           m_nBreakPositions_FirstFrame[initFirstFrameOfs2] = (short) y;
           m_nBreakPositions_PreviousFrame[initFirstFrameOfs2] = (short) y;
           i++;
       }
   }

   static void Game_Hide_Balls(PhysicalObject pBalls) {
       PhysicalObject physicalObject = pBalls;
       // Stops at the first object whose type is above 15, so balls must come first in the list;
       // inactive balls are left alone.
       while (physicalObject != null && physicalObject.m_type <= 15) {
           if (!physicalObject.m_inactive) {
               physicalObject.m_animObject.removeFromDrawList();
           }
           physicalObject = physicalObject._pNext;
       }
   }

   static void Game_Show_Balls(PhysicalObject pBalls) {
       PhysicalObject physicalObject = pBalls;
       while (physicalObject != null && physicalObject.m_type <= 15) {
           if (!physicalObject.m_inactive) {
               physicalObject.m_animObject.addToDrawList();
           }
           physicalObject = physicalObject._pNext;
       }
   }

   static void Game_Init8BallUK() {
       m_pBallFlag[1] = 65278;
       m_pBallFlag[5] = 65278;
       m_pBallFlag[0] = 65278;
       m_pBallFlag[4] = 65278;
       m_bIsTableOpen = true;
   }

   static void Game_Init8BallUS() {
       int numBalls = 1;
       PhysicalObject pPtr = m_pCueBall._pNext;
       while (pPtr != null && pPtr.m_type <= 15) {
           numBalls++;
           pPtr = pPtr._pNext;
       }
       m_pBallFlag[1] = 65278;
       m_pBallFlag[5] = 65278;
       m_pBallFlag[0] = 65278;
       m_pBallFlag[4] = 65278;
       m_bIsTableOpen = true;
   }

   void Game_Rules_Compute() {
       SM_Rules_depth = 0;
       SM_Rules_state[0] = 0;
       SM_Rules_update(0, 0, false);
       // The loop ends only once the state at the current depth becomes -1; SM_Rules_update must
       // reach that value or this never returns.
       while (SM_Rules_state[SM_Rules_depth] != -1) {
           SM_Rules_update(SM_Rules_state[SM_Rules_depth], 1, true);
           Game_GetNextCollision();
       }
   }

   // Lowest-numbered ball still on the table.
   static byte Game_GetNextBallToHit_NineBall() {
       // Starts at 15, so the result is 15 when no object ball is left active.
       byte nextBall = (byte) (5 * 3);
       PhysicalObject pPtr = m_pCueBall._pNext;
       while (pPtr != null && pPtr.m_type <= 15) {
           if (pPtr.m_type <= nextBall && !pPtr.m_inactive) {
               nextBall = (byte) pPtr.m_type;
           }
           pPtr = pPtr._pNext;
       }
       return nextBall;
   }

   /**
    * Draws in red a 3×3 plus at the centre and four small T marks 6 pixels out, their stems
    * pointing toward it.
    */
   static void Game_View3D_DrawMarks(Graphics g, int x, int y) {
       g.setColor(16711680);
       g.drawLine(x - 1, y, x + 1, y);
       g.drawLine(x, y - 1, x, y + 1);
       g.drawLine(x - 1, y - 6, x + 1, y - 6);
       g.drawLine(x, y - 6, x, (y - 6) + 1);
       g.drawLine(x - 1, y + 6, x + 1, y + 6);
       g.drawLine(x, y + 6, x, (y + 6) - 1);
       g.drawLine(x - 6, y, (x - 6) + 1, y);
       g.drawLine(x - 6, y - 1, x - 6, y + 1);
       g.drawLine(x + 6, y, (x + 6) - 1, y);
       g.drawLine(x + 6, y - 1, x + 6, y + 1);
   }

   static void Game_Interface_UpdatePosition() {
       m_pCharacters[m_iCharacter_Player[0]].setPosition((m_tableOffset_X + 8) - 0,
               (m_tableOffset_Y + 185) - 13);
       m_pCharacters[m_iCharacter_Player[1]].setPosition(m_tableOffset_X + 68, (m_tableOffset_Y + 185) - 13);
       boolean z = true;
       // Player 0's character has flag 1 cleared and player 1's has it set.
       m_pCharacters[m_iCharacter_Player[0]].setFlag(false, (byte) 1);
       AnimatedObject animatedObject = m_pCharacters[m_iCharacter_Player[1]];
       animatedObject.setFlag(z, (byte) 1);
       // Power bars use fixed screen coordinates, unaffected by the table offset.
       m_pPowerBar[0].setPosition(9, 40);
       m_pPowerBar[1].setPosition(223, 39);
       m_pInterfaceBall[0].setPosition((m_tableOffset_X - 0) + 10, m_tableOffset_Y + 9);
       m_pInterfaceBall[1].setPosition(m_tableOffset_X + 10, m_tableOffset_Y + 9);
       m_pPlayerName[0].setPosition((m_tableOffset_X + 10) - 0, (m_tableOffset_Y + 191) - 13);
       m_pPlayerName[1].setPosition(m_tableOffset_X + 173, (m_tableOffset_Y + 191) - 13);
       m_pCue.update();
   }

   static void Game_Interface_Show() {
       m_pPowerBar[m_nCurrentPlayer].addToDrawList();
       if (m_bIsTableOpen || !m_bShowInterfaceBall) {
           // Mode 3 keeps interface ball 0 on screen even while the balls are otherwise hidden.
           if (m_nGameMode != 3) {
               m_pInterfaceBall[0].removeFromDrawList();
           }
           m_pInterfaceBall[1].removeFromDrawList();
       } else {
           m_pInterfaceBall[0].bLoop = false;
           m_pInterfaceBall[1].bLoop = false;
           m_pInterfaceBall[0].addToDrawList();
           m_pInterfaceBall[1].addToDrawList();
       }
       Game_Interface_UpdatePosition();
   }

   static void Game_Interface_Hide() {
       m_pCharacters[m_iCharacter_Player[0]].removeFromDrawList();
       m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
       if (m_pPowerBar != null) {
           m_pPowerBar[0].removeFromDrawList();
           m_pPowerBar[1].removeFromDrawList();
       }
       if (m_pInterfaceBall != null) {
           // Interface ball 0 stays visible in mode 3 or while Rules_InitDisplayBall_Remaining
           // holds.
           if (m_nGameMode != 3 && !Rules_InitDisplayBall_Remaining()) {
               m_pInterfaceBall[0].removeFromDrawList();
           }
           m_pInterfaceBall[1].removeFromDrawList();
       }
       if (m_pPlayerName != null) {
           m_pPlayerName[0].removeFromDrawList();
           m_pPlayerName[1].removeFromDrawList();
       }
   }

   static void Game_Interface_Push_Hide() {
       // Only widgets that were visible are hidden and flagged, so Game_Interface_Pop_Show
       // restores exactly those; m_nCurrentPlayer must not change in between, or another player's
       // widgets get shown.
       if (!(m_pPowerBar == null || m_pPowerBar[m_nCurrentPlayer] == null || !m_pPowerBar[m_nCurrentPlayer].isInDrawList())) {
           m_bwasPowerBarPushed = true;
           m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();
       }
       if (!(m_pInterfaceBall == null || m_pInterfaceBall[m_nCurrentPlayer] == null || !m_pInterfaceBall[m_nCurrentPlayer].isInDrawList())) {
           m_pwasInterfaceBallPushed = true;
           m_pInterfaceBall[m_nCurrentPlayer].removeFromDrawList();
       }
   }

   static void Game_Interface_Pop_Show() {
       if (m_bwasPowerBarPushed) {
           m_pPowerBar[m_nCurrentPlayer].addToDrawList();
           // Forces a redraw of the restored widget.
           m_pPowerBar[m_nCurrentPlayer].bNeedDrawUpdate = true;
           m_bwasPowerBarPushed = false;
       }
       if (m_pwasInterfaceBallPushed) {
           m_pInterfaceBall[m_nCurrentPlayer].addToDrawList();
           m_pInterfaceBall[m_nCurrentPlayer].bNeedDrawUpdate = true;
           m_pwasInterfaceBallPushed = false;
       }
   }

   static void Dialog_UpdatePosition() {
       if (s_iDialogCurrent >= 0) {
           // at most 4 lines of the dialog are visible at once
           int k = m_pDialog.nNextAction <= m_nCurrentDialogLength - 4 ? 4 : m_nCurrentDialogLength - m_pDialog.nNextAction;
           int l = GetFontModuleHeight(0);
           int heightOfString = k * l;
           int spacing = (k - 1) * 4;
           switch (s_pDialogQueue_Type[s_iDialogCurrent]) {
               case 0:
                   m_pDialogBox.setPosition(10, 114);
                   m_pDialog.setPosition(120,
                           m_pDialogBox.nScreenPosY + ((m_pDialogBox.nCurrentAction - (heightOfString + spacing)) >> 1));
                   m_pMoveUpArrow.setPosition(120, m_pDialogBox.nScreenPosY + 1);
                   m_pMoveDownArrow.setPosition(120, (m_pDialogBox.nScreenPosY + m_pDialogBox.nCurrentAction) - 1);
                   break;
               case 1:
                   m_pDialogBox.setPosition(m_tableOffset_X + 10, m_tableOffset_Y + 172);
                   m_pDialog.setPosition(120 + m_tableOffset_X,
                           m_pDialogBox.nScreenPosY + ((m_pDialogBox.nCurrentAction - (heightOfString + spacing)) >> 1) + 3);
                   m_pMoveUpArrow.setPosition(120 + m_tableOffset_X, m_pDialogBox.nScreenPosY + 1);
                   // These dialog types put the down arrow a fixed 70 pixels below the box top
                   // instead of using nCurrentAction.
                   m_pMoveDownArrow.setPosition(120 + m_tableOffset_X,
                           (m_pDialogBox.nScreenPosY + 70) - 1);
                   break;
               case 2:
                   m_pDialogBox.setPosition(m_tableOffset_X + 10, m_tableOffset_Y + 172);
                   m_pDialog.setPosition(120 + m_tableOffset_X,
                           m_pDialogBox.nScreenPosY + ((m_pDialogBox.nCurrentAction - (heightOfString + spacing)) >> 1) + 3);
                   m_pMoveUpArrow.setPosition(120 + m_tableOffset_X, m_pDialogBox.nScreenPosY + 1);
                   m_pMoveDownArrow.setPosition(120 + m_tableOffset_X,
                           (m_pDialogBox.nScreenPosY + 70) - 1);
                   break;
               case 3:
                   m_pDialogBox.setPosition(10, 174);
                   m_pDialog.setPosition(120, m_pDialogBox.nScreenPosY + ((m_pDialogBox.nCurrentAction - (heightOfString + spacing)) >> 1));
                   m_pMoveUpArrow.setPosition(120, m_pDialogBox.nScreenPosY + 1);
                   m_pMoveDownArrow.setPosition(120,
                           (m_pDialogBox.nScreenPosY + m_pDialogBox.nCurrentAction) - 1);
                   break;
           }
       }
   }

   static void Game_CharacterInfos_Load(int iCharacter) {
       if (m_pCharacterInfos == null) {
           m_pCharacterInfos = new String[4];
       }
       m_pCharacterInfos[iCharacter] = RM_GetString(6422528 + iCharacter);
   }

   static void Game_Character_Choose(int iCharacter) {
       // Java's % keeps the sign, so a negative index stays negative; callers must pass a
       // non-negative value.
       iCharacter %= 4;
       m_iCharacter_Player[m_nCurrentPlayer] = iCharacter;
       // Player 0 keeps the cue already set; player 1 gets the cue numbered one above the chosen
       // character.
       s_pPlayerCue[m_nCurrentPlayer] = m_nCurrentPlayer == 0 ? s_pPlayerCue[0] : iCharacter + 1;
       AnimatedObject.Game_LoadCueColor(s_pPlayerCue[m_nCurrentPlayer]);
       m_pPlayerNameStr[m_nCurrentPlayer] = RM_GetString(6815813 + iCharacter);
       ObjectPool_ChangeReferencedString(m_pPlayerName[m_nCurrentPlayer], m_pPlayerNameStr[m_nCurrentPlayer]);
   }

   static boolean Game_Character_IsSelectable(int iCharacter) {
       if (m_nCurrentPlayer == 0) {
           return Game_Character_IsUnlocked(iCharacter);
       }
       // Player 1 may not take the character player 0 already holds.
       return !Game_Character_IsUnlocked(iCharacter) || iCharacter == m_iCharacter_Player[0] ? false : true;
   }

   static boolean Game_Character_IsUnlocked(int iCharacter) {
       return ((s_nUnlockedCharactersFlag >> iCharacter) & 1) != 0;
   }

   static int GetPreviousTournamentOpponent() {
       int i;
       int nID = 0 + (m_pProfile[4] >> 1);
       // the three opponents, skipping the first player's own character
       int[] iCharacters = new int[3];
       int k = 0;
       while (k < 3) {
           // Example: with player 0 on character 1 this holds {0, 2, 3}.
           iCharacters[k] = k >= m_iCharacter_Player[0] ? k + 1 : k;
           k++;
       }
       // nID 0 returns player 0's own character; nID above 3 would index past iCharacters.
       if (nID > 0) {
           i = iCharacters[nID - 1];
       } else {
           i = m_iCharacter_Player[0];
       }
       return i;
   }

   static void Game_Timer_Start(long duration) {
       m_lTimer = m_lTimeCurrent + duration;
   }

   static boolean Game_Timer_IsTimeElapsed() {
       // Strictly later: at exactly the deadline the timer has not elapsed yet.
       return m_lTimer < m_lTimeCurrent;
   }

   static void Game_Timer_Stop() {
       // After a stop the deadline is 0, so Game_Timer_IsTimeElapsed reports true as soon as the
       // current time is positive.
       m_lTimer = 0;
   }

   // Loading points are separated by -1 entries in the int array.
   static int Game_NbLoadingPoint(byte[] m_array) {
       int nbLoadPt = 0;
       int readint = 0;
       int i = 0;
       while (i < m_array.length - 1) {
           // Entries are read as 4-byte big-endian ints. Example: [5, 6, -1, 7, -1] has 2 loading
           // points.
           if (readIntBigEndian(m_array, i) == -1) {
               nbLoadPt++;
           }
           i += 4;
           readint++;
       }
       return nbLoadPt;
   }

   /**
    * Counts the entries of loading point nLoadingPoint (0-based), those after its preceding -1 and
    * before the next. Example: [5, 6, -1, 7, -1] gives 2 for point 0 and 1 for point 1.
    */
   static int Game_NbResourceInLoadingPoint(byte[] m_array, int nLoadingPoint) {
       int currLoadPt = 0;
       int nbRes = 0;
       int readint = 0;
       int i = 0;
       while (i < m_array.length - 1 && currLoadPt <= nLoadingPoint) {
           if (readIntBigEndian(m_array, i) == -1) {
               currLoadPt++;
               // The count restarts after each separator before the requested point; the separator
               // that ends the point leaves the count intact and stops the loop.
               if (currLoadPt <= nLoadingPoint) {
                   nbRes = 0;
               }
           } else {
               nbRes++;
           }
           i += 4;
           readint++;
       }
       return nbRes;
   }

   /**
    * Returns the byte offset of the first entry of the given loading point: entries before it plus
    * one separator per earlier point, times 4. Example: [5, 6, -1, 7, -1], point 1 gives (2 + 1) *
    * 4 = 12.
    */
   static int Game_GetOffsetToLoadingPoint(byte[] m_array, int nLoadingPoint) {
       int currLoadPt = 0;
       int allRes = 0;
       int nbRes = 0;
       boolean loadPtReached = false;
       int readint = 0;
       int i = 0;
       while (i < m_array.length - 1 && currLoadPt <= nLoadingPoint) {
           if (readIntBigEndian(m_array, i) == -1) {
               currLoadPt++;
               if (currLoadPt <= nLoadingPoint) {
                   nbRes = 0;
               } else {
                   loadPtReached = true;
               }
           } else if (!loadPtReached) {
               nbRes++;
               allRes++;
           }
           i += 4;
           readint++;
       }
       return (((allRes - nbRes) + nLoadingPoint) * 4);
   }
	// This file holds part of the GameCanvasEx class: the loading of resources and mappings, actor loading,
	// and the skill, summary and unlock screens.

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

	
	
	void Game_Menu_Start_Update() {
		

		// Together with playplay, this issues a second MusicMenuPlay on the frame after the one
		// that set loopsound to 1.
		loopsound++;
		if(playplay&&(loopsound==2)){
			MusicMenuPlay(0);
			playplay=false;
		}
		if (m_bMenuLostFocus || m_bIsStartMenuDesactivated) {
			Menu_CreateMenu(6);

			// Without the ads entry, items from index 2 onward sit one slot earlier, so the stored
			// choice values shift with them.
			if (m_iCurrentMenuItemIndex >= 2) {
				if (!include_ig_ads) {
					m_iCurrentMenuItemIndex--;
					m_nMenuStartChoice--;
					m_nStateMachineArgument--;
				}
			}

			m_pMenu[0].removeFromDrawList();

			// The subtraction binds before the shift, so this centres the font inside the 59-pixel
			// band starting at y 176; a 15-pixel font gives 176 + 22 = 198.
			m_iMenuItemCenterY = 176 + (59 - GetFontModuleHeight(0) >> 1);
			int nTmpY = m_iMenuItemCenterY;
			int nTmpIndex = m_iCurrentMenuItemIndex;
			int nTmpLargest = 0;
			int nTmpWidth;

			// Items are laid out from the current one downward, and after half the list the cursor
			// jumps above the centre for the rest. For 5 items, offsets from the centre are 0,
			// +20, -60, -40, -20.
			for (int i = 0; i < m_nCurrentMenuLength; i++) {
				if (nTmpIndex >= m_nCurrentMenuLength) {
					nTmpIndex = 0;
				}

				m_pMenu[nTmpIndex].nScreenPosY = nTmpY;
				m_pMenu[nTmpIndex].bUseWiseDraw = true;
				// minTmpY and maxTmpY are only widened here and never reset in this method; the
				// wrap branch below depends on them.
				if (i == (m_nCurrentMenuLength >> 1) - 1) {
					nTmpY = m_iMenuItemCenterY - (m_nCurrentMenuLength >> 1) * 20;
					if ((m_nCurrentMenuLength & 1) != 0) nTmpY -= 20;
				} else {
					nTmpY += 20;
				}
				nTmpWidth = GfxFontMultiStringsLargestWidth(m_pStringAObjPool[m_pMenu[i].nCurrentAction]);
				if (nTmpWidth > nTmpLargest) {
					nTmpLargest = nTmpWidth;
				}

				if (m_pMenu[nTmpIndex].nScreenPosY < minTmpY) {
					minTmpY = m_pMenu[nTmpIndex].nScreenPosY;
				}

				if (m_pMenu[nTmpIndex].nScreenPosY > maxTmpY) {
					maxTmpY = m_pMenu[nTmpIndex].nScreenPosY;
				}

				nTmpIndex++;
			}

			m_pMenuCue.nScreenPosX = 120 - (nTmpLargest >> 1) - 15;
			m_pMenuCue.nScreenPosY = 205;

			m_iMenuStartCuePosX = m_pMenuCue.nScreenPosX;

			if (m_bMenuLostFocus && !afterinterrupt) {
				System.out.println("playing title musicccccccccccccccccccccc :");
				if(!playonce){
					MusicMenuPlay(0);
					System.out.println("in play :");
					playplay=true;
					loopsound=1;
				}
				playonce=true;
			}
			else{
				afterinterrupt=false;
			}

			s_bIsMenuState = true;
		}

		// Adding the item count before % keeps the index non-negative, because Java's % keeps the
		// dividend's sign. Index 0 of 5 gives a previous neighbour of 4.
		s_pMenuVisibles[0] = (m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
		s_pMenuVisibles[1] = (m_iCurrentMenuItemIndex + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
		s_pMenuVisibles[2] = (m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;

		for (int i = 0; i < 3; i++) {
			m_pMenu[s_pMenuVisibles[i]].addToDrawList();
		}

		if (m_bMenuLostFocus || m_bIsStartMenuDesactivated) {
			int nButtonX = 37;
			for (int i = 0; i < 3; i++) {
				TouchScreen.addButton(
						nButtonX,
						m_pMenu[s_pMenuVisibles[i]].nScreenPosY - 1,
						165,
						18,
						21126 + i);
			}
		}

		if (m_bMenuLostFocus) {
			m_iMenuTransitionState = 0;
			AnimatedObject.Game_LoadCueColor(m_iMenuTransitionState);

			m_pClipAO[0] = 0;
			m_pClipAO[1] = 176;
			m_pClipAO[2] = 240;
			m_pClipAO[3] = 59;

			m_bMenuLostFocus = false;

			int nMedianX = 120;

			m_iMenuCueIteration = 0;

			m_pMoveUpArrow.setPosition(nMedianX, m_pClipAO[1] - 6 - 5 );
			m_pMoveUpArrow.addToDrawList();
			m_pMoveDownArrow.setPosition(nMedianX, m_pClipAO[1] + m_pClipAO[3] + 4 + 5 );
			m_pMoveDownArrow.addToDrawList();

			TouchScreen.addButton(nMedianX - 10, m_pClipAO[1] - 6 - 5 - 14, 20, 20, 10126);
			TouchScreen.addButton(nMedianX - 10, m_pClipAO[1] + m_pClipAO[3] + 5, 20, 20, 10127);

			Show_SoftKeyText(-1, -1);
		} else {
			m_bUseOptimizedSplashMenu = true;
		}

		int nMoveToY = 0;
		boolean bKeyPressed = false;

		// Edge detection: only keys down this frame and up last frame count, so a held key fires
		// once.
		if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x200020)) != 0) {
			bKeyPressed = true;
		}

		s_pMenuVisibles[3] = -1;

		// While idle, the items two away are hidden, leaving only the three neighbours drawn.
		if (m_iMenuDirection == 0 && m_iMenuTransitionState < 2 && !bKeyPressed) {
			m_pClip.bNeedDrawUpdate = true;

			m_pMenu[(m_iCurrentMenuItemIndex + 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].removeFromDrawList();
			m_pMenu[(m_iCurrentMenuItemIndex - 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].removeFromDrawList();

			Game_MenuUpdate(true, false);

		} else if (m_iMenuDirection < 0 && m_iMenuTransitionState < 2) {
			// While scrolling, the item two slots ahead is kept as a fourth visible entry so it
			// can slide into view.
			s_pMenuVisibles[3] = (m_iCurrentMenuItemIndex + 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
			nMoveToY = 5;

		} else if (m_iMenuDirection > 0 && m_iMenuTransitionState < 2) {
			s_pMenuVisibles[3] = (m_iCurrentMenuItemIndex - 2 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems;
			nMoveToY = -5;
		}

		// Direction moves toward zero in 5-pixel steps, so a value of ±20 finishes a one-row
		// scroll in four frames.
		m_iMenuDirection += nMoveToY;
		if ((nMoveToY != 0) || (m_iRefreshMenuSteps > 0)) {
			if (m_iRefreshMenuSteps > 0) m_iRefreshMenuSteps--;

			m_iMenuTransitionState = 1;
			m_pClip.bNeedDrawUpdate = true;
			int nTmpMinY = m_iMenuItemCenterY - (m_nCurrentMenuLength >> 1) * 20;
			int nTmpMaxY = m_iMenuItemCenterY + (m_nCurrentMenuLength >> 1) * 20;

			if ((m_nCurrentMenuLength & 1) != 0) {
				nTmpMinY -= 10;
				nTmpMaxY += 10;
			}
			
			for (int i = 0; i < m_nCurrentMenuLength; i++) {
				m_pMenu[i].nScreenPosY += nMoveToY;

				m_pMenu[i].bNeedDrawUpdate = true;
			}

			Game_BackBuffer_Refresh(true);

		} else {
			// wrap items that scrolled past the menu bounds
			for (int i = 0; i < m_nCurrentMenuLength; i++) {
				if (m_pMenu[i].nScreenPosY > maxTmpY) {
					m_pMenu[i].nScreenPosY = minTmpY;
				} else if (m_pMenu[i].nScreenPosY < minTmpY) {
					m_pMenu[i].nScreenPosY = maxTmpY;
				}
			}
		}

		if (m_iMenuDirection == 0 && m_iMenuTransitionState == 1) {
			m_iMenuTransitionState = 0;
		}

		if (m_iMenuTransitionState == 0) {
			
			// A fresh press starts the cue strike; m_iDelay 10 then paces the blinking in state 4.
			if ((((Keypad_State_Current & ~Keypad_State_Old) & 0x200020)) != 0) {
				m_iMenuTransitionState = 3;
				m_iDelay = 10;
			} else {
				if (m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX > 120) {
					m_iMenuTransitionState = 4;
				}
			}
		}

		if (m_iMenuTransitionState != 0 && m_iMenuTransitionState != 1) {
			if (m_iMenuTransitionState == 2) {
				m_iMenuCueIteration += 20;
				if (m_iMenuCueIteration >= 184 && m_iMenuCueIteration <= 200) {
					m_iMenuTransitionState = 3;
					m_iMenuCueIteration = m_pMenuCue.nScreenPosX;
				}
				m_pMenuCue.bNeedDrawUpdate = true;
			} else if (m_iMenuTransitionState == 3) {
				m_pMenuCue.nScreenPosX += 20;
				// The cue advances 20 pixels per frame and is clamped at the selected label's left
				// edge, its centre minus half its width.
				if (m_pMenuCue.nScreenPosX >= m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX
						- (GfxFontMultiStringsLargestWidth(m_pStringAObjPool[m_pMenu[m_iCurrentMenuItemIndex].nCurrentAction]) >> 1)) {
					m_pMenuCue.nScreenPosX = m_pMenu[m_iCurrentMenuItemIndex].nScreenPosX
							- (GfxFontMultiStringsLargestWidth(m_pStringAObjPool[m_pMenu[m_iCurrentMenuItemIndex].nCurrentAction]) >> 1);
					m_iMenuTransitionState = 4;
					SoundPlay(5, false, 1);
				}

				m_pMenu[(m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;
				m_pMenu[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
				m_pMenu[(m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;

				Game_BackBuffer_Refresh(true);
			} else if (m_iMenuTransitionState == 4) {
				// The frame alternates on the delay's parity. State 5 is reached after ten frames.
				if (m_iDelay % 2 == 0) {
					m_pMenu[m_iCurrentMenuItemIndex].nCurrentFrame = 0;
				} else {
					m_pMenu[m_iCurrentMenuItemIndex].nCurrentFrame = 1;
				}

				if (m_iDelay >= 0) m_iDelay--;

				if (m_iDelay == 0) {
					m_iMenuTransitionState = 5;
				}

				m_pMenu[(m_iCurrentMenuItemIndex + 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;
				m_pMenu[m_iCurrentMenuItemIndex].bNeedDrawUpdate = true;
				m_pMenu[(m_iCurrentMenuItemIndex - 1 + m_nCurrentMenuNbSelectableItems) % m_nCurrentMenuNbSelectableItems].bNeedDrawUpdate = true;

				m_pMenuCursor.nScreenPosX += 25;

				Game_BackBuffer_Refresh(true);
			}
		} else {
			m_iMenuCueIteration += 6;
		
		}

		// idle swing of the cue
		if (m_iMenuTransitionState <= 2) {
			// The swing phase wraps so it stays within 0..256.
			if (m_iMenuCueIteration > 256)
				m_iMenuCueIteration -= 256;

			// The offset is the sine result times 10, shifted down 14 bits; a result of 16384
			// gives 10 pixels.
			int nTmpOffset = (sin(m_iMenuCueIteration) * 10 >> 14);
			m_pMenuCue.nScreenPosX = m_iMenuStartCuePosX + nTmpOffset;
	}
	}

	void Game_Initialize_Game_Normal() {
		m_nBallsToSpot = 0;
		m_nRules = s_nTypeRules;

		m_gameCurrentType = 4;
		 if (m_nRules == 0) {
		        Game_Init8BallUS();
		        Scene_Refresh(152);
		    } else if (m_nRules == 1) {
		        Game_Init8BallUS();
		        Scene_Refresh(152);
		        // Rules 1 run the US setup first, then the UK setup over it.
		        Game_Init8BallUK();
		    } else if (m_nRules == 2) {
		        Game_Init8BallUS();
		        Scene_Refresh(153);
		    }

		    JitterBalls();

		    m_bIsBreakDone = false;
		    m_bHasShotBeenSet = false;

		    Game_InitGameDefault();

		    if (m_nRules == 2) {
		        m_bShowInterfaceBall = true;
		        m_bIsTableOpen = false;

		        m_nextBall_NineBall = 1;

		        // Each player owns 4 ints in m_pBallFlag, so player 1's entry here is index 5.
		        // Both players start targeting ball 1.
		        m_pBallFlag[(m_nCurrentPlayer << 2) + 1] = 1 << m_nextBall_NineBall;
		        m_pBallFlag[((1 - m_nCurrentPlayer) << 2) + 1] = 1 << m_nextBall_NineBall;

		        m_pInterfaceBall[0].nCurrentFrame = m_nextBall_NineBall;
		        m_pInterfaceBall[1].nCurrentFrame = m_nextBall_NineBall;

		        Dialog_Enqueue(6488101, 0);
		    } else {
		        m_nextBall_NineBall = 0;
		    }

		    Game_Interface_Show();

		    m_bIsPositionWhiteBall = true;

		    Game_BackBuffer_Refresh(true);

		    // cheat saves
		    Cheat_ReplayShotSaveParams();

		    if (m_nMenuStartChoice == 0) {
		        // Character IDs sit in the upper 16 bits of the dialog string ID.
		        Dialog_Enqueue(5832704 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
		    } else if (s_nTypeRules == 1 && m_pPlayerType[1] != -1) {
		        Dialog_Enqueue(5832704 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
		    }
	}

	void Game_Initialize_String_Scrolling() {
		String strTmp = null;

		if (s_pScrollingText == null) {
			strTmp = Font_StringToMultiString(s_pScrollingText_InitialString, 180);

			// find out how much line we have
			s_nScrollingText_NbLinesToDisplay = GfxFontCountLines(strTmp);

			// initialize the array of strings, one per line
			s_pScrollingText = new String[s_nScrollingText_NbLinesToDisplay];

			int nCursorStringTmp = 0;
			int nCursorStringTmpEndOfLine = -1;
			int nCursorStringTmpEndOfLineTmp1 = -1;
			int nCursorStringTmpEndOfLineTmp2 = -1;
			for (int i = 0; i < s_nScrollingText_NbLinesToDisplay; i++) {
				// A line ends at the earlier of '|' or char 127. If neither is found, it runs to
				// the end of the string.
				nCursorStringTmpEndOfLineTmp1 = strTmp.indexOf('|', nCursorStringTmp);
				nCursorStringTmpEndOfLineTmp2 = strTmp.indexOf((char) 127, nCursorStringTmp);

				if (nCursorStringTmpEndOfLineTmp1 != -1 && nCursorStringTmpEndOfLineTmp2 != -1) {
					nCursorStringTmpEndOfLine = Math.min(nCursorStringTmpEndOfLineTmp1, nCursorStringTmpEndOfLineTmp2);
				} else {
					nCursorStringTmpEndOfLine = Math.max(nCursorStringTmpEndOfLineTmp1, nCursorStringTmpEndOfLineTmp2);
				}

				if (nCursorStringTmpEndOfLine == -1) {
					nCursorStringTmpEndOfLine = strTmp.length();
				}

				s_pScrollingText[i] = strTmp.substring(nCursorStringTmp, nCursorStringTmpEndOfLine);
				// The + 1 skips the separator character.
				nCursorStringTmp = nCursorStringTmpEndOfLine + 1;
			}
		}

		// at most 12 lines are shown at once
		s_nScrollingText_NbLinesDisplaying = Math.min(s_nScrollingText_NbLinesToDisplay, 12);

		// start the renderization
		s_iScrollingText_Line = 0;
		// Lines start below the visible area and are spaced 20 pixels apart.
		int nTmpY = 257;
		for (int i = 0; i < s_nScrollingText_NbLinesDisplaying; i++) {
			m_pMenu[i] = ObjectPool_AllocateAnimatedObject(s_pScrollingText[s_iScrollingText_Line]);
			m_pMenu[i].InitAnimatedObject(36 + 3, 120, nTmpY, -99, -99, 1, 8, 1, false);
			m_pMenu[i].addToDrawList();
			nTmpY += 20;
			s_iScrollingText_Line++;
		}
	}

	int Game_Update_String_Scrolling() {
		// get the amount of pixel to advance
		int nMoving = (int) ((m_iTimeDiff << 14) * 468L >> 14) >> 14;

		// There is a minimum of one pixel, so short frames still scroll. A value of 35 gives 0
		// before the clamp.
		if (nMoving <= 0) nMoving = 1;

		if (((Keypad_State_Current & 0x100100)) != 0) {
			nMoving += 3;
		}

		// number of lines still displayed after this update
		int nAlias = s_nScrollingText_NbLinesDisplaying;

		for (int i = 0; i < s_nScrollingText_NbLinesDisplaying; i++) {
			m_pMenu[i].nScreenPosY -= nMoving;
			// test for out of screen objects
			if (m_pMenu[i].nScreenPosY < 21) {
				// associate the next string in it objString
				if (s_iScrollingText_Line < s_nScrollingText_NbLinesToDisplay) {
					ObjectPool_ChangeReferencedString(m_pMenu[i], s_pScrollingText[s_iScrollingText_Line++]);
					// This is 12 lines of 20 pixels, so a recycled line re-enters just below the
					// last visible one.
					m_pMenu[i].nScreenPosY += 240;
				} else {
					// no more lines: free the object
					ObjectPool_Deallocate(m_pMenu[i]);
					nAlias--;
				}
			}
		}
		// This is the count of lines still scrolling; 0 means the text has finished.
		return nAlias;
	}

	void Game_Update_PowerUp() {
		// The step grows with the current power: 491 at 0 and 1474 + 491 = 1965 at 16384. The bar
		// speeds up near full.
		int fTmp = (int) (((m_fPower_Interface << 14) * 1474L) >> 14);
		fTmp = (fTmp >> 14) + 491;

		// Power ping-pongs between 0 and 16384, flipping direction at each clamp.
		if (m_powerIncreasing) {
			m_fPower_Interface += fTmp;
			if (m_fPower_Interface > 16384) {
				m_fPower_Interface = 16384;
				m_powerIncreasing = false;
			}
		} else {
			m_fPower_Interface -= fTmp;
			if (m_fPower_Interface < 0) {
				m_fPower_Interface = 0;
				m_powerIncreasing = true;
			}
		}
	}

	static void Game_FlashingBall(Graphics g, int nID) {
		if (m_iScratchLegalZone_TargetColor == m_iScratchLegalZone_CurrentColor) {
			// The target alternates between the two fade colours only once the current colour has
			// arrived.
			m_iScratchLegalZone_TargetColor = m_iScratchLegalZone_TargetColor == m_iScratchLegalZone_FadeColor1 ? m_iScratchLegalZone_FadeColor2 : m_iScratchLegalZone_FadeColor1;
		} else {
			// move each color channel halfway towards the target
			int[] vTmpTarget = {(m_iScratchLegalZone_TargetColor & 0xFF0000) >> 16, (m_iScratchLegalZone_TargetColor & 0xFF00) >> 8, m_iScratchLegalZone_TargetColor & 0xFF};
			int[] vTmpCurrent = {(m_iScratchLegalZone_CurrentColor & 0xFF0000) >> 16, (m_iScratchLegalZone_CurrentColor & 0xFF00) >> 8, m_iScratchLegalZone_CurrentColor & 0xFF};

			for (int i = 0; i < 3; i++) {
				if (vTmpCurrent[i] < vTmpTarget[i]) {
					// A half-distance step plus 1 always reaches the target exactly. A channel
					// going 0 to 255 takes 8 steps: 128, 192, 224, 240, 248, 252, 254, 255.
					vTmpCurrent[i] += ((vTmpTarget[i] - vTmpCurrent[i]) >> 1) + 1;
				} else if (vTmpCurrent[i] > vTmpTarget[i]) {
					vTmpCurrent[i] -= ((vTmpCurrent[i] - vTmpTarget[i]) >> 1) + 1;
				}
			}

			m_iScratchLegalZone_CurrentColor = (vTmpCurrent[0] << 16 | vTmpCurrent[1] << 8 | vTmpCurrent[2]);
		}

		g.setColor(m_iScratchLegalZone_CurrentColor);

		// Drawing is limited to a 240-by-298 area.
		g.setClip(0, 0, 240, 298);

		int nRadius = 8;
		// The 8-pixel arc is centred on the ball, raised by one pixel.
		g.drawArc(
				m_pBalls[nID].m_animObject.nScreenPosX - (nRadius >> 1),
				m_pBalls[nID].m_animObject.nScreenPosY - (nRadius >> 1) - 1,
				nRadius,
				nRadius,
				0,
				360);
	}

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
	
	/**
	 * Phase handler: vars 0 creates, 1 updates, 3 draws and 2 leaves; other values do nothing.
	 * Objects taken out of the draw list on create are flagged so that leave puts back only what
	 * was shown before.
	 */
	void SM_GamekState_Menu_InGame(int vars, boolean RUN_ONCE)
	{
		// create
		if (vars == 0)
		{
			s_bIsInGame = false;
			m_bIsInIGM = true;
			
			Game_Interface_Push_Hide();
			
			// 3D screen
			m_bView3DLostFocus = false;
			// The 3D view may be absent or already hidden, so it is removed only when drawn, and
			// the flag records that for the leave phase.
			if(m_pView3D != null && m_pView3D.isInDrawList())
			{
				m_isView3DOn = false;
				m_bView3DLostFocus = true;
                m_pView3D.bUseWiseDraw = true;
				m_pView3D.removeFromDrawList();
			}
			
			// Cue, aiming line and cue ball
			m_pCue.m_animObject.bUseWiseDraw = true;
			m_pAimingLine.bUseWiseDraw = true;
			m_pCueBall.m_animObject.bUseWiseDraw = true;
			
			// Thinking
			if(m_pAnimThinking != null && m_pAnimThinking.isInDrawList())
			{
				m_bThinkingLostFocus = true;
				m_pAnimThinking.removeFromDrawList();
			}
			
			// Characters
			if (m_pCharacters[m_iCharacter_Player[1]].isInDrawList())
			{
				m_bCharacterLostFocus = true;
				m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
			}
			
            Game_BackBuffer_Refresh();
            m_bRedrawWiseObject = true;
			
			Menu_CreateMenu(1);
			Save_SoftKeys();
			SoundStop();
			Show_SoftKeyText(6815760, -1);

			
			return;
		}
		// draw
		else if (vars == 3)
		{
			releaseIngameRegion();
			Game_DrawBackGroundMenu(g_graBackBuffer);

            return;
		}
		// update
		else if (vars == 1)
		{
			// While the menu is deactivated, each update rebuilds it and forces a back-buffer
			// redraw.
			if(m_bIsInGameMenuDesactivated)
			{
				Menu_CreateMenu(1);
				Show_SoftKeyText(6815760, -1);
                Game_BackBuffer_Refresh(true);
                m_bRedrawWiseObject = true;
			}
			
			Game_MenuUpdate(false, false);
						
			// Keys are handled only on RUN_ONCE passes. A key counts as newly pressed when its bit
			// is set in the current state but not in the previous one.
			if (RUN_ONCE)
            {
				// With start choice 9 the menu has one item less after the first
				int optionchoosen = m_iCurrentMenuItemIndex;
				// Under start choice 9, indices from 1 shift up by one, so index 1 acts as option
				// 2 and index 2 as option 3.
				if( (m_nMenuStartChoice == 9) && (m_iCurrentMenuItemIndex >= 1) )
				{
					optionchoosen++;
				}
                
                // newly pressed back key
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
                {
                    Game_Interface_Pop_Show();
				            FN_PopState_Game();
                    return;
                }
                
				// newly pressed select key
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
				{
					// Resume pops without destroying the menu here; the leave phase destroys it
					// unless it is deactivated.
					if(optionchoosen == 0)
					{
						Game_Interface_Pop_Show();
						FN_PopState_Game();
						return;
					}
					else if(optionchoosen == 2)
					{
						 Menu_DestroyMenu();
						FN_PushState_Game(27);
						return;
					}
					else if (optionchoosen == 3)
					{
						Menu_DestroyMenu();
						m_nStateMachineArgument = 5;
						FN_PushState_Game(29);
						return;
					}
					else if (1 == optionchoosen)
					{
						Menu_DestroyMenu();
						m_nCurrentDecision = 6684705;
						FN_PushState_Game(28);
						return;
					}
					else if(optionchoosen == 4)
					{
						Menu_DestroyMenu();
						m_nCurrentDecision = 6684699;
						FN_PushState_Game(28);
						return;
					}
					else if(optionchoosen == 5)
					{
						Menu_DestroyMenu();
						m_nCurrentDecision = 6684702;
						FN_PushState_Game(28);
						return;
					}
				}			
			}
			
            return;
		}
		// leave
		else if (vars == 2)
		{
			s_bUpdateIngameRegion = true;
			m_bIsInIGM = false;
			
			// 3D update
			if(m_bView3DLostFocus) {
				// Restoring the 3D view also takes the aiming line out of the draw list.
				m_isView3DOn = true;	
				m_pView3D.addToDrawList();
				m_bView3DLostFocus = false;
				m_pAimingLine.removeFromDrawList();
			}
			if(m_bThinkingLostFocus) {
				m_bThinkingLostFocus = false;
				m_pAnimThinking.addToDrawList();
			}
			// Character update
			if(m_bCharacterLostFocus) {
				m_bCharacterLostFocus = false;
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
			}

			m_pCue.m_animObject.bUseWiseDraw = false;
			m_pAimingLine.bUseWiseDraw = false;
			m_pCueBall.m_animObject.bUseWiseDraw = false;
			
			RM_Free(63);
			RM_Synchronize(-1);
			Reload_SoftKeys();
			
			// When deactivated, the menu is not destroyed here.
			if (!m_bIsInGameMenuDesactivated)
			{
				Menu_DestroyMenu();
			}
			m_bRefreshBackbuffer = true;
			m_bUpdateBackGround = false;
			
			if (m_bIsScratchLostFocus)
			{
				m_pCueBall.m_animObject.bUseWiseDraw = false;
				m_pHand.m_animObject.bUseWiseDraw = false;
			}
			
			// Maybe Not the best place to do this :(
			if (SM_Game_state[SM_Game_depth-1] == 21)
			{
				// This reads the top of the game state stack, so SM_Game_depth must be at least 1.
				m_pAimingLine.removeFromDrawList();
				m_pCue.m_animObject.removeFromDrawList();
				Game_SetBallWiseDraw(false, true, false, false);
			}
			
			// This runs after the wise-draw flags are cleared above, so the cue and cue ball
			// switch back to wise drawing whenever the 3D view is shown again.
			if (m_pView3D != null && m_pView3D.isInDrawList())
			{
				m_pCueBall.m_animObject.bUseWiseDraw = true;
				m_pCue.m_animObject.bUseWiseDraw = true;
				
				m_pView3D.bNeedDrawUpdate = true;
			}
			
			Unpause_Anim();
			Game_BackBuffer_Refresh(true);
			m_bIsGamePaused = false;
			s_bIsInGame = true;
			
			return;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	void SM_GamekState_Menu_Help(int vars, boolean RUN_ONCE)
	{
		// update
		if (vars == 1)
		{
            Game_MenuUpdate(false, false);
            
			if (RUN_ONCE)
			{
                // newly pressed select key
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
                {
                    System.out.println(("KEY_MENU_SELECT"));
                    m_bIsPressed = false;
                    FN_SwitchState_Game(70);
                    return;
                }
                
				// newly pressed back key
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
				{
					// Back resets the menu transition and marks the menu as having lost focus
					// before popping.
					System.out.println(("KEY_MENU_CANCEL"));
                    m_iMenuTransitionState = 0;
                    m_bMenuLostFocus = true;
                    FN_PopState_Game();
                    return;
				}
			}
			
            return;
		}
		// draw
		else if (vars == 3)
		{
			Game_DrawBackGroundMenu(g_graBackBuffer);
            
            return;
		}
		// create
		else if (vars == 0)
		{
			Menu_CreateMenu(4);
			Show_SoftKeyText(6815760, -1);
            return;
		}
		// leave
		else if (vars == 2)
		{
			Menu_DestroyMenu();
			m_pMenuCursor.removeFromDrawList();
			playonce = false;
            TouchScreen.removeAllButtons();
			ResetMenuButtons();
            return;
		}
	}

    
        /**
         * Yes/no dialog state handler. Step 0 builds it, 1 updates it and acts on item 0, 1 or 2,
         * 2 tears it down, and 3 redraws the dialog background. Items 0 and 1 act according to
         * m_nCurrentDecision; item 2 acts the same for every decision. Input is read only when
         * _actionTransition is true.
         */
        void SM_GamekState_Menu_YesNo(int m_nCurrentState, boolean _actionTransition) {
        int step;
        switch (m_nCurrentState) {
            case 0:
                //Init
                Remove_SoftKeyText(1);

                // The clip is set before the splash background is drawn, so the drawing stays
                // within 240 by 298 from the top-left corner.
                if (m_nMenuStartChoice == 7) {
                    g_graBackBuffer.setClip(0, 0, 240, 298);
                    // draw Dialog background
                    Game_DrawSplashBackGround(63, 0, 0);
                } else {                    
                    Game_BackBuffer_Refresh();
                }

                // The menu box is marked for redraw only after the menu has been created.
                Menu_CreateMenu(0);

                m_pMenuBox.bNeedDrawUpdate = true;
                Game_Initialize_State_YesNo();
                Show_SoftKeyText(-1, -1);
                break;

            case 1:
                //Update
                Game_Update_State_YesNo();

                // Without an action transition, the dialog keeps animating but ignores input.
                if (_actionTransition == false) {
                    break;
                }

                //switch on current selected menu entry and set choice we did
                if (m_iCurrentMenuItemIndex == 0) {
                    // Current AND NOT old keeps only bits that went down since the last update.
                    // Holding a key therefore answers the dialog once, not on every frame.
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
                        m_bIsPressed = false;
                        switch (m_nCurrentDecision) {
                            case 6684695:
                                FN_PopState_Game();
                                return;

                            case 6684697:
                            case 6684701:
                            case 6684705:

                                // These three decisions share one restart path: shot power, cue
                                // distance, hand, and power bars are reset before the scene is
                                // cleared and the game mode picks the next state.
                                Game_SetBallWiseDraw(true, true, false, false);
                                //reset the shot power
                                m_fPower_Interface = 0;
                                m_fPower_Effective = 0;
                                Game_StopBalls();
                                // reset the cue distance as well
                                m_cueDistanceFromBall = 131072;

                                m_bHasShotBeenSet = false;

                                g_bIgnoreLimitFramerate = false;
                                m_bIsPowerDownEndAnimLostFocus = false;

                                m_pHand.m_animObject.bUseWiseDraw = false;
                                //hide the power bars
                                m_pPowerBar[0].bUseWiseDraw = false;
                                m_pPowerBar[1].bUseWiseDraw = false;
                                m_pPowerBar[0].removeFromDrawList();
                                m_pPowerBar[1].removeFromDrawList();


                                Scene_Clear();

                                switch (m_nGameMode) {
                                    case 0:
                                        {
                                            // Player 0 shoots first. m_nLastPlayer always holds
                                            // the other index of 0 and 1.
                                            m_nCurrentPlayer = 0;
                                            m_nLastPlayer = 1;
                                            Game_InitQuickGame(true);
                                            FN_PopAllAndSwitchState_Game(2);
                                            m_nextState = 60;
                                            m_bRefreshBackbuffer = true;
                                            Game_BackBuffer_Refresh(true);
                                            Game_BackBuffer_Refresh();
                                        }
                                        return;

                                    case 1:
                                    case 5:
                                        Game_InitLag();
                                        FN_PopAllAndSwitchState_Game(60);
                                        return;

                                    case 2:
                                        // In mode 2, player 1 shoots first and the cue ball is
                                        // hidden.
                                        Game_Hide_Balls(m_pCueBall);
                                        m_bLag_OtherPlayerAlreadyShot = false;
                                        m_nCurrentPlayer = 1;
                                        m_nLastPlayer = 0;
                                        FN_PopAllAndSwitchState_Game(60);
                                        return;

                                    case 3:
                                        m_nCurrentPlayer = 0;
                                        m_nLastPlayer = 1;

                                        FN_PopAllAndSwitchState_Game(5);

                                        return;

                                    case 4:
                                        FN_PopAllAndSwitchState_Game(56);
                                        return;
                                }


                                // Reached only for a game mode outside 0..4. The shot state and
                                // scene have already been reset, but the dialog stays the current
                                // state.
                                break;

                            case 6684699:
                                playonce = false;
                                if (m_isView3DOn) {
                                    //remove 3D look
                                    m_pView3D.removeFromDrawList();
                                    //do not use wise draw on cue
                                    m_pCue.m_animObject.bUseWiseDraw = false;
                                    m_pAimingLine.bUseWiseDraw = false;
                                    m_isView3DOn = false;
                                }

                                //reset the players
                                m_nCurrentPlayer = 0;
                                m_nLastPlayer = 1;
                                m_bIsBallInHandRestricted = false;
                                //In the forced tutorial show the end dialog first, otherwise leave the game

                                if (m_nGameMode == 4 && m_bForceTutorial) {
                                    m_bShowEndForceTutorial = true;
                                    m_bEndForceTutorialHasBeenDisplayed = true;
                                    Dialog_Enqueue(6488066, 0);

                                    //Remove unused state menu
                                    for (step = 0; step < m_nCurrentMenuNbSelectableItems; step++) {
                                        m_pYesNoText[step].removeFromDrawList();
                                    }
                                    if (m_pMenu[0] != null) {
                                        Menu_DestroyMenu();
                                        m_pMenuCursor.removeFromDrawList();
                                    }
                                    Show_SoftKeyText(-1, 6815764);
                                    m_nextState = 37;

                                    Game_BackBuffer_Refresh(true);
                                    FN_PushState_Game(40);

                                } else {
                                    //Leave without saving anything to profile
                                    g_bIgnoreLimitFramerate = false;
                                    m_pHand.m_animObject.bUseWiseDraw = false;
                                    m_pPowerBar[0].removeFromDrawList();
                                    m_pPowerBar[1].removeFromDrawList();
                                    Game_EmergencyExit();
                                    TransitionToState(28, 37, 3, true);
                                }

                                return;
                            case 6684700:
                                ObjectPool_ChangeReferencedString(m_pProfileTitle, RM_GetString(6684728));
                                Game_Profile_Reset();
                                Game_Profile_Save();


                                m_nextState = 32;
                                s_CurrentLoadingPoint = 2;
                                FN_PopAllAndSwitchState_Game(2);
                                return;

                            case 6684702:
                                Game_EmergencyExit();

                                FN_PopAllAndSwitchState_Game(41);
                                return;

                            case 6684703:
                                Game_BackBuffer_Refresh(true);
                                // Both answers clear m_bAskForPushOut; only the choice of item
                                // sets m_bIsPushOut.
                                m_bIsPushOut = true;
                                m_bAskForPushOut = false;
                                FN_PopState_Game();
                                return;

                            case 6684704:
                                Game_BackBuffer_Refresh(true);
                                m_bAskAcceptPushOut = false;
                                FN_PopState_Game();
                                return;

                            // Puts the unlock fields back to the values their declarations start
                            // with; keep both places equal. Options are saved before the profile
                            // reset and save.
                            case 6684706:
                                s_nUnlockedCueColors = 1;
                                s_nUnlockedCharactersFlag = 0x0003;
                                s_nUnlockedChallengesFlag = 0x00FF;
                                s_nUnlockedLocationsFlag = 0x0001;
                                s_iCurrentChallengeToUnlock = 0;
                                m_bForceTutorial = true;
                                Game_Options_Save();
                                Game_Profile_Reset();
                                Game_Profile_Save();
                                FN_PopAllAndSwitchState_Game(27);
                                return;
                            case 6684715:
                                Game_BackBuffer_Refresh(true);
                                // 1 - m_nFocusedPlayer swaps 0 and 1, so m_nFocusedPlayer must be
                                // 0 or 1. Item 1 for this decision passes the same pair in reverse
                                // order.
                                Game_Choose_Ball(m_nFocusedPlayer, 1 - m_nFocusedPlayer);
                                FN_PopState_Game();
                                return;
                            case 6684716:
                                Game_BackBuffer_Refresh(true);
                                FN_PopState_Game();
                                return;
                            case 6684717:
                                m_pCoinToss.setLooping(false);
                                m_pCoinToss.addToDrawList();
                                // Item 0 sets coin side 0 and item 1 sets side 1. The coin toss is
                                // set to stop looping before it is drawn.
                                m_nPlayerCoinSide = 0;
                                Game_BackBuffer_Refresh(true);
                                FN_PopState_Game();
                                return;

                            default:
                                break;
                        }


                    }
                }

                if (m_iCurrentMenuItemIndex == 1) {
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
                        switch (m_nCurrentDecision) {
                            case 6684695:
                            case 6684697:
                                Game_EmergencyExit();

                                if (m_nGameMode == 2) {
                                    m_nCurrentPlayer = 0;
                                    m_nLastPlayer = 1;
                                    TransitionToState(28, 37, 3, true);
                                } else if (m_nGameMode == 3) {
                                    if (m_nMenuStartChoice == 9) {
                                        // Only start choice 9 counts toward the epilogue. Other
                                        // choices in mode 3 save and go to state 38 with argument
                                        // 3.
                                        m_pProfile[4]++;

                                        // The counter is bumped before the test, so the epilogue
                                        // path is taken once m_pProfile[4] reaches 6 or more: 5 >>
                                        // 1 is 2 and fails, 6 >> 1 is 3 and passes.
                                        // m_bDialogEpilogueHasBeenDisplayed then keeps it from
                                        // being taken again.
                                        if (((m_pProfile[4] >> 1) > 2) && !m_bDialogEpilogueHasBeenDisplayed) {
                                            //Save profile
                                            m_pProfile[0] = 4;
                                            m_bDialogEpilogueHasBeenDisplayed = true;
                                            m_nScrollingType = 1;
                                            Game_Profile_Save();
                                            Game_Options_Save();

                                            //prepare next state to go
                                            m_bUseContinueInMultipageState = true;
                                            m_nextState = 46;

                                            FN_PopAllAndSwitchState_Game(2);
                                        } else {
                                            // The game mode and rules are set before
                                            // Game_InitTournamentGame is called.
                                            m_nGameMode = 2;
                                            m_nRules = m_pProfile[2];
                                            Game_InitTournamentGame();
                                            TransitionToState(28, 45, 3, true);
                                        }
                                    } else {
                                        m_nCurrentPlayer = 0;
                                        m_nLastPlayer = 1;
                                        m_nStateMachineArgument = 3;
                                        Game_Profile_Save();
                                        Game_Options_Save();
                                        FN_PopAllAndSwitchState_Game(38);
                                    }
                                } else if (m_nGameMode == 4) {

                                    // Start choice 8 goes to state 38 with argument 8. Otherwise,
                                    // the first pass moves on to tutorial 1 at step 0. A later
                                    // pass ends the forced tutorial and saves that setting.
                                    if (m_nMenuStartChoice != 8) {

                                        if (m_nCurrentTutorial == 0) {
                                            m_nTutorialStep = 0;
                                            m_nCurrentTutorial = 1;
                                            FN_SwitchState_Game(56);
                                        } else {
                                            m_bForceTutorial = false;
                                            Game_Options_Save();

                                            // A start choice other than 9, 0, 1 or 3 leaves
                                            // m_nextState as it was.
                                            if (m_nMenuStartChoice == 9) {
                                                //go the next state
                                                Game_Character_Choose(m_iCharacter_Player[0]);
                                                m_nScrollingType = 0;
                                                //prepare next state to go
                                                m_bUseContinueInMultipageState = true;
                                                m_nextState = 66;

                                            } else if (m_nMenuStartChoice == 0) {
                                                //go the next state
                                                Game_InitQuickGame(false);
                                                //prepare next state to go
                                                m_nextState = 4;

                                            } else if (m_nMenuStartChoice == 1) {
                                                //go the next state : quick game 2 players;
                                                m_nCurrentPlayer = 1;
                                                Game_Character_Choose(s_iVersusCharacterPlayer2);
                                                m_pPlayerType[1] = s_nTypeVersusCharacterPlayer2;

                                                m_nextState = 60;
                                            } else if (m_nMenuStartChoice == 3) {
                                                //go the next state
                                                m_nextState = 5;
                                            }

                                            s_CurrentLoadingPoint = 1;
                                            //check if we already have encountered the end tutorial session
                                            //check it out only when we have finished force tutorial

                                            if (!m_bEndForceTutorialHasBeenDisplayed) {
                                                m_bShowEndForceTutorial = true;
                                                m_bEndForceTutorialHasBeenDisplayed = true;
                                                Dialog_Enqueue(6488066, 0);
                                                Show_SoftKeyText(-1, 6815764);

                                                //Remove unused state menu
                                                for (step = 0; step < m_nCurrentMenuNbSelectableItems; step++) {
                                                    m_pYesNoText[step].removeFromDrawList();
                                                }
                                                if (m_pMenu[0] != null) {
                                                    Menu_DestroyMenu();
                                                    m_pMenuCursor.removeFromDrawList();
                                                }
                                                Game_BackBuffer_Refresh(true);
                                                FN_PushState_Game(40);
                                            } else {
                                                FN_PopAllAndSwitchState_Game(2);
                                            }
                                        }
                                    } else {
                                        m_nStateMachineArgument = 8;
                                        FN_SwitchState_Game(38);
                                    }
                                } else {
                                    Game_Interface_Hide();
                                    TransitionToState(28, 37, 3, true);
                                }

                                return;

                            case 6684699:
                            case 6684705:
                                System.out.println("back to main :");
                                FN_PopState_Game();
                                return;

                            case 6684700:
                                // Item 1 on this decision flips delete mode, so answering it twice
                                // restores the old mode.
                                m_bIsDeleteModeOn = !m_bIsDeleteModeOn;
                                ObjectPool_ChangeReferencedString(m_pProfileTitle, RM_GetString(6684728));

                                m_nextState = 53;
                                s_CurrentLoadingPoint = 2;

                                FN_PopAllAndSwitchState_Game(2);
                                return;
                            case 6684701:
                                Game_EmergencyExit();
                                TransitionToState(28, 37, 3, true);
                                return;
                            case 6684702:
                                playonce = false;
                                FN_PopState_Game();
                                return;
                            case 6684703:
                                Game_BackBuffer_Refresh(true);
                                m_bIsPushOut = false;
                                m_bAskForPushOut = false;
                                FN_PopState_Game();
                                return;

                            case 6684704:
                                Game_BackBuffer_Refresh(true);
                                m_bAskAcceptPushOut = false;
                                // The power bars are indexed by player, so m_nCurrentPlayer must
                                // be 0 or 1. The bar is removed before Game_NextPlayer changes
                                // that index.
                                m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();

                                Game_NextPlayer();
                                FN_PopState_Game();
                                return;

                            case 6684706:
                                FN_PopAllAndSwitchState_Game(27);
                                return;

                            case 6684715:
                                Game_BackBuffer_Refresh(true);
                                Game_Choose_Ball(1 - m_nFocusedPlayer, m_nFocusedPlayer);
                                FN_PopState_Game();
                                return;
                            case 6684716:
                                Game_BackBuffer_Refresh(true);
                                m_bCueBallInHand = false;
                                FN_PopState_Game();
                                return;
                            case 6684717:
                                m_pCoinToss.setLooping(false);
                                m_pCoinToss.addToDrawList();
                                m_nPlayerCoinSide = 1;
                                Game_BackBuffer_Refresh(true);
                                FN_PopState_Game();
                                return;

                            default:
                                break;
                        }
                    }
                }

                // The third item ignores m_nCurrentDecision and returns to the table view.
                if (m_iCurrentMenuItemIndex == 2) {
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
                        Show_SoftKeyText(6815760, -1);
                        m_bIsPlayerLookingAtTable = true;

                        Game_BackBuffer_Refresh(true);
                        FN_PopState_Game();
                    }
                }
                break;

            case 2:

                //Close
                for (step = 0; step < 3; step++) {
                    m_pYesNoText[step].removeFromDrawList();
                }

                // Only destroys the menu when slot 0 holds one, matching the guard used in the
                // item paths.
                if (m_pMenu[0] != null) {
                    Menu_DestroyMenu();
                    m_pMenuCursor.removeFromDrawList();
                }
                // Closing the dialog always unpauses the game.
                m_bIsGamePaused = false;
                ResetMenuButtons();
                break;

            case 3:
                releaseIngameRegion(); 
                int nPrevClipX = g_graBackBuffer.getClipX();
                int nPrevClipY = g_graBackBuffer.getClipY();
                int nPrevClipW = g_graBackBuffer.getClipWidth();
                int nPrevClipH = g_graBackBuffer.getClipHeight();

                // draw Dialog background
                ClipSet(g_graBackBuffer, m_pMenuBox.nScreenPosX, m_pMenuBox.nScreenPosY, m_pMenuBox.nCurrentFrame, m_pMenuBox.nCurrentAction);
                Game_WideScreen_Dialog(g_graBackBuffer, m_pMenuBox.nScreenPosX, m_pMenuBox.nScreenPosY, m_pMenuBox.nCurrentFrame, m_pMenuBox.nCurrentAction, 0);
                ClipRestore(g_graBackBuffer);
                break;

            default:
                break;
        }
    }//end Menu_YesNo


        
    /**
     * Options menu state handler, using the same steps as the yes/no dialog. The chosen cue colour
     * is committed in the close step, not when it is picked.
     */
    void SM_GamekState_Menu_Options(int m_nCurrentState, boolean _actionTransition) {
        int nPlayerWhoNeedsTheOption;
        switch (m_nCurrentState) {
            case 0:
                Menu_CreateMenu(3);

                // Options belong to the current player only when that player's type is -1;
                // otherwise they belong to player 0. The same test is repeated in the update and
                // close steps, and all three must agree so the cue that is previewed and the cue
                // that is saved belong to the same player.
                if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                    nPlayerWhoNeedsTheOption = m_nCurrentPlayer;
                } else {
                    nPlayerWhoNeedsTheOption = 0;
                }

                AnimatedObject.Game_LoadCueColor(s_pPlayerCue[nPlayerWhoNeedsTheOption]);
                s_pMenuOptionsCueColor = s_pPlayerCue[nPlayerWhoNeedsTheOption];

                int pxrgbTotal = AnimatedObject.m_cueColorLight[s_pMenuOptionsCueColor][3];

                Game_BackBuffer_Refresh(true);
                Show_SoftKeyText(6815760, -1);
                break;

            case 1:
                m_iDrawOptionButtonCount = 0;

                if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                    nPlayerWhoNeedsTheOption = m_nCurrentPlayer;
                } else {
                    nPlayerWhoNeedsTheOption = 0;
                }

                // Option values change only while the cursor is on a selectable item.
                if (m_iCurrentMenuItemIndex <
                        m_nCurrentMenuNbSelectableItems) {
                    if ((Keypad_State_Current & ~Keypad_State_Old & 0x2c0070) != 0) {
                        Game_Update_Menu_Options(nPlayerWhoNeedsTheOption);
                        Game_BackBuffer_Refresh(true);
                    }
                }

                // Called on every update, not only when a key changes an option.
                Game_Change_MenuOptions_ColorBox();

                // move the selection up or down
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0) {
                    m_iCurrentMenuItemIndex--;

                    if (m_iCurrentMenuItemIndex < 0) {
                        m_iCurrentMenuItemIndex = m_nCurrentMenuNbSelectableItems - 1;
                    }
                } else if ((Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0) {
                    m_iCurrentMenuItemIndex++;

                    if (m_iCurrentMenuItemIndex >= m_nCurrentMenuNbSelectableItems) {
                        m_iCurrentMenuItemIndex = 0;
                    }
                }

                if (_actionTransition == false) {
                    break;
                }

                // Decision 6684706 is the one SM_GamekState_Menu_YesNo answers by resetting
                // unlocks and the profile. The menu is destroyed before the new state is pushed.
                if (m_iCurrentMenuItemIndex == 2) {
                    // This tests the current key state only, without masking out the old state. It
                    // is true on every update while the key is held, not just on the press.
                    if ((Keypad_State_Current & 0x200020) != 0) {
                        Menu_DestroyMenu();
                        m_nCurrentDecision = 6684706;
                        FN_PushState_Game(28);
                        return;
                    }
                }

                // Options are saved before either exit. Inside the in-game menu the state is
                // popped; otherwise it transitions.
                if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0) {
                    Game_Options_Save();
                    if (m_bIsInIGM)//if we are in the ingame menu, just pop the state
                    {
                        FN_PopState_Game();
                        return;
                    }
                    TransitionToState(27, 37, 3, true);
                    return;
                }

                break;

            case 2:

                if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                    nPlayerWhoNeedsTheOption = m_nCurrentPlayer;
                } else {
                    nPlayerWhoNeedsTheOption = 0;
                }

                // A colour is kept only if its bit is set in s_nUnlockedCueColors. With the
                // default of 1, only colour 0 passes (1 << 0 & 1); colour 2 gives 4 & 1 = 0, and
                // the player's previous cue stays. Java masks shift counts to 0..31, so an index
                // of 32 would test bit 0 again.
                if ((((1 << s_pMenuOptionsCueColor) & s_nUnlockedCueColors) != 0)) {
                    s_pPlayerCue[nPlayerWhoNeedsTheOption] = s_pMenuOptionsCueColor;
                }
                // Runs whether or not the colour was accepted, so a locked colour previewed in the
                // menu is replaced by the player's stored cue.
                AnimatedObject.Game_LoadCueColor(s_pPlayerCue[nPlayerWhoNeedsTheOption]);

                Menu_DestroyMenu();
                playonce = false;
                break;

            case 3:
                Game_DrawBackGroundMenu(g_graBackBuffer);
                break;

            default:
                break;
        }
    }
	
	
	
	/**
	 * Menu
	 * 
	 * States dispatch method
	 * 
	 * @param iType INPUT iType of State Info to handle (EXECUTE, PAINT, LOAD, UNLOAD, etc.)
	 */
	void SM_GamekState_Menu_GameSelection(int iType, boolean cMakeTransition)
	{
			switch (iType)
			{
				case 1: // Execute
				{
					/////////////
					// UPDATE
					if (!m_bMakeTransition)
					{
						Game_MenuUpdate(false, false);
						
						if( m_bMenuLostFocus )
						{
							m_bMenuLostFocus = false;
						
							// Choice 8 restores the in-game objects hidden before the rules screen
							// was pushed.
							if(m_nMenuStartChoice == 8)
							{
								Game_Show_Ingame_AnimatedObjects();
							
								if(m_bIsStatePowerUpLostFocus)
								{
									m_pAimingLine.removeFromDrawList();
									m_pCue.m_animObject.bUseWiseDraw = true;
								}
							
								if(m_pPowerBar[m_nCurrentPlayer].isInDrawList())
								{
									m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();
								}
							}
						
							Game_BackBuffer_Refresh(true);
							Show_SoftKeyText(6815760, -1);
							Menu_CreateMenu(7);
						}
					}
					
					if( cMakeTransition ) {

						// ----- OK -----
						if (!m_bMakeTransition && (Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0) {
							if(m_nMenuStartChoice != 5 && m_nMenuStartChoice != 8) {
								SoundPlay(5, true, 1);
							}
							m_bMakeTransition = true;
							m_bIsPressed = false;
						}
						// The transition waits until sound 5 stops. For menu start choices 5 and 8
						// no sound is started, so it can proceed at once.
						if (m_bMakeTransition && !SoundPlaying(5)) {
							if(m_nMenuStartChoice == 8) {
								Game_Hide_Ingame_AnimatedObjects();
							}
							
							m_nbShotByPlayer = 1;
							// Index 2 leaves m_bIsBallInHandRestricted at whatever value it
							// already had.
							switch(m_iCurrentMenuItemIndex) {
								case 0:
									s_nTypeRules = 0;
									m_nRules  = 0;
									m_bIsBallInHandRestricted = false;
									break;

								case 1:
									s_nTypeRules = 1;
									m_nRules  = 1;
									m_bIsBallInHandRestricted = true;
									break;

								case 2:
									s_nTypeRules = 2;
									m_nRules  = 2;
									break;
							}

							// From choices 5 and 8 the rules text is shown instead of starting a
							// game. m_bMenuLostFocus makes the Execute update rebuild the menu
							// when this state runs again.
							if(m_nMenuStartChoice == 8 || m_nMenuStartChoice == 5) {
								m_bMenuLostFocus = true;
								
								Menu_DestroyMenu();
								
								// Each rule set has a title string and a body string at
								// consecutive ids. For rules 2 these are 6750212 and 6750213.
								s_pScrollingText_Title         = RM_GetString(6750208 + (s_nTypeRules << 1));
								s_pScrollingText_InitialString = RM_GetString(6750208 + (s_nTypeRules << 1) + 1);
								m_bUseContinueInMultipageState = false;
								m_nScrollingType               = 3;
								m_bMakeTransition              = false;
								FN_PushState_Game(69);
								return;
							} else {
								// Any game mode other than 1, 2 or 5 leaves m_bMakeTransition set,
								// so this block runs again every frame.
								switch (m_nGameMode)
								{
									case 1:
									case 5:
									{
										m_nextState = 60;
										
										m_bLag_OtherPlayerAlreadyShot = false;
										s_CurrentLoadingPoint                 = 1;
										TransitionToState(36, 2, 3, false);
										return;
									}
									
									case 2:
									{

										// Profile slot 1 takes player 0's character and slot 2 the
										// rules, before saving.
										m_pProfile[1] = m_iCharacter_Player[0];
										m_pProfile[2] = m_nRules;
										m_pProfile[0] = 2;
										Game_Profile_Save();
										if( m_bForceTutorial )
										{
											m_nCurrentTutorial = 0;
											m_nextState = 56;
										}
										else
										{
											m_nScrollingType               = 0;
											m_bUseContinueInMultipageState = true;
											m_nextState                    = 66;
										}
										s_CurrentLoadingPoint = 1;
										TransitionToState(36, 2, 3, false);
										return;
									}
								}
							}
						}
						// ----- Back -----
						if (!m_bMakeTransition && (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0) {
							System.out.println("Back");
							System.out.println("m_nMenuStartChoice : " + m_nMenuStartChoice);
							System.out.println("kMenuStart_Help : 5");
							if(m_nMenuStartChoice == 5 || m_nMenuStartChoice == 8) {
								if(m_nMenuStartChoice == 5) {
									System.out.println("1111");
									FN_PopState_Game();
								} else {
									System.out.println("2222");
									FN_SwitchState_Game(29);
								}
							} else if(m_nMenuStartChoice != 1) {
								Game_PreviousPlayer();
								TransitionToState(36, 32, 3, false);
							} else {
								FN_SwitchState_Game(31);
							}
						}
					}
					break;
				}
				
				case 3: // Paint
				{
					Game_DrawBackGroundMenu(s_graFrontBuffer);
					m_pBallRulesSprite.PaintFrame(s_graFrontBuffer, m_iCurrentMenuItemIndex, 120, 231, 0, 0, 0);
					break;
				}
				case 0: // Load
				{
					// Clear transition and focus flags left over from a previous visit before
					// building menu 7.
					m_bMakeTransition = false;
					m_bMenuLostFocus = false;
					Show_SoftKeyText(6815760, -1);
					Menu_CreateMenu(7);
					
					m_pMenuBox.bNeedDrawUpdate = true;
								
					m_pBallRulesSprite = CreateSprite(192);
					break;
				}
				case 2: // Unload
				{
					m_bMenuLostFocus = false;
					Menu_DestroyMenu();
					s_pScrollingText_InitialString = null;
					Game_BackBuffer_Refresh(true);
					m_bMakeTransition = false;
					m_pBallRulesSprite = null;
					break;
				}
			}
	}

	
	
	
	/**
	 * Menu
	 * 
	 * States dispatch method
	 * 
	 * @param iType INPUT iType of State Info to handle (EXECUTE, PAINT, LOAD, UNLOAD, etc.)
	 */
	void SM_GamekState_Menu_StoryMode(int iType, boolean cMakeTransition)
	{
			switch (iType)
			{
				case 1: // Execute
				{
					// The menu update runs only when cMakeTransition is set.
					if( cMakeTransition ) {
						/////////////
						// UPDATE
						Game_MenuUpdate(false, false);
						
						// ----- OK -----
						if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
						{
							m_bIsPressed = false;
							// Indices other than 0 and 1 do nothing on OK.
							switch(m_iCurrentMenuItemIndex) {
								case 0:
									FN_SwitchState_Game(36);
									return;
								case 1:
									FN_SwitchState_Game(30);
									return;
							}
						}
						
						// ----- Back -----
						if (!m_bMakeTransition && (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0) {
							Game_PreviousPlayer();
							TransitionToState(39, 32, 3, false);
						}
					}
					
					break;
				}
				
				case 3: // Paint
				{
					Game_DrawBackGroundMenu(s_graFrontBuffer);
					break;
				}
				case 0: // Load
				{
					m_bMakeTransition = false;
					m_bMenuLostFocus = false;
					Show_SoftKeyText(6815760, -1);
					Menu_CreateMenu(11);

					m_pMenuBox.bNeedDrawUpdate = true;
										
					break;
				}
				case 2: // Unload
				{
					m_bMenuLostFocus = false;
					Menu_DestroyMenu();
					s_pScrollingText_InitialString = null;
					Game_BackBuffer_Refresh(true);
					m_bMakeTransition = false;
					break;
				}
			}
	}
	
	
	/**
	 * Menu
	 * 
	 * States dispatch method
	 * 
	 * @param iType INPUT iType of State Info to handle (EXECUTE, PAINT, LOAD, UNLOAD, etc.)
	 */
	void SM_GamekState_Menu_RoomSelection(int iType, boolean cMakeTransition)
	{
			switch (iType)
			{
				case 1: // Execute
				{
					/////////////
					// UPDATE
					int iOffset = 0;
					
					// Newly pressed keys are those set in Current but not in Old. 10126 and 10127
					// are the touch button ids registered on Load. If both directions arrive
					// together, the later test wins.
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x60014)   != 0
							|| m_iReleasedButton == 10126){ iOffset = -1; }
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x180140)  != 0
							|| m_iReleasedButton == 10127){ iOffset = 1; }
					
					if (iOffset != 0)
					{
						// Adding the item count before the modulo keeps the result non-negative
						// when stepping back from the first item: with 4 items, (0 - 1 + 4) % 4 =
						// 3. The count must be above zero.
						m_iNextMenuItemIndex = (m_iCurrentMenuItemIndex +iOffset +m_nCurrentMenuNbSelectableItems) %m_nCurrentMenuNbSelectableItems;
						
						m_iMenuDirection = iOffset;
						// Slide the current picture off by 240 against the direction of travel.
						m_iDisplayTarget = -m_iMenuDirection * 240;
					}
					
					// Swap to the next item once the old picture is within 60 of its off-screen
					// target. Then jump the offset to the opposite side and aim at 0, so the new
					// picture slides in from there.
					if( m_iNextMenuItemIndex != m_iCurrentMenuItemIndex && Math.abs(m_iDisplayTarget -m_iDisplayOffset) <= 60 )
					{
						m_iCurrentMenuItemIndex = m_iNextMenuItemIndex;
						
						m_iDisplayTarget = 0;
						m_iDisplayOffset = m_iMenuDirection * 240;
						m_iMenuDirection = 0;
					}
					
					
					// Bit i of s_nUnlockedLocationsFlag marks room i as unlocked. The right soft
					// key is shown only for unlocked rooms.
					if( (s_nUnlockedLocationsFlag & (1 << m_iCurrentMenuItemIndex)) != 0 )
					{
						if( !SoftKey_IsShowed(0) )
						{
							Show_SoftKeyText(6815760, 6815761);
						}
					}
					else if( SoftKey_IsShowed(0) )
					{
						Show_SoftKeyText(6815760, -1);
					}
					
					// Smooth animation
					m_iDisplayOffset += 2 * (m_iDisplayTarget -m_iDisplayOffset) /3;
					
					if( cMakeTransition ) {

						// ----- OK -----
						if ((Keypad_State_Current & ~Keypad_State_Old & 0x208020) != 0
								&& (s_nUnlockedLocationsFlag & (1 << m_iCurrentMenuItemIndex)) != 0)
						{
							s_nCurrentRoom = m_iCurrentMenuItemIndex;
							FN_SwitchState_Game(36);
							return;
						}
						
						// ----- Back -----
						else if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
						{
							Game_PreviousPlayer();
							TransitionToState(31, 32, 4, false);
						}
					}
						break;
				}
				
				case 3: // Paint
				{
					Game_DrawBackGroundMenu2(s_graFrontBuffer);
					// A locked room draws image 70 in place of its own picture.
					s_graFrontBuffer.drawImage(RM_GetResource_Image((s_nUnlockedLocationsFlag & (1 << m_iCurrentMenuItemIndex)) != 0 ?
							GetImageID(94 +m_iCurrentMenuItemIndex):70),
							120 + m_iDisplayOffset,
							119,
							Graphics.VCENTER |Graphics.HCENTER);
					
					if( (s_nUnlockedLocationsFlag & (1 << m_iCurrentMenuItemIndex)) == 0 )
					{
						GfxFontDrawStringColor(s_graFrontBuffer, RM_GetString(6815798), 10, 208, 0);
					}
					else
					{
						try
						{
							m_pBarLogoSprite.PaintFrame(s_graFrontBuffer, (m_iCurrentMenuItemIndex),175 + m_iDisplayOffset, 206, 0, 0, 0);
						} catch(Exception e){}
						GfxFontDrawStringColor(s_graFrontBuffer, RM_GetString(6815792 + m_iCurrentMenuItemIndex), 10, 208, 0);
						GfxFontDrawStringColor(s_graFrontBuffer, RM_GetString(6815788 + m_iCurrentMenuItemIndex), 10, 203, 1);
					}
					break;
				}
				case 0: // Load
				{
					GfxFontChangeSecondary(0);
					
					// The 4 rooms here must match m_nCurrentMenuNbSelectableItems, the Unload loop
					// and the width of the unlock bits.
					for( int i = 0; i < 4; ++i )
					{
						RM_Load(GetImageID(94 +i));
					}
					RM_Load(70);

					RM_Load(193);
					RM_Synchronize(-1);
					m_pBarLogoSprite = new ASprite();
					m_pBarLogoSprite.Load(RM_GetResource_Array_Byte(193),0);
					
					m_nCurrentMenuNbSelectableItems = 4;
					
					// Resume on the last chosen room if it is still unlocked, otherwise on room 0.
					m_iCurrentMenuItemIndex = m_iNextMenuItemIndex = (s_nUnlockedLocationsFlag & (1 << s_nCurrentRoom)) == 0 ? 0 : s_nCurrentRoom;

					m_iDisplayTarget = 0;
					m_iDisplayOffset = 0;
					System.out.println("8");
					Show_SoftKeyText(6815760, 6815761);
					
					m_pMoveUpArrow.setPosition(218, 33);
					m_pMoveUpArrow.addToDrawList();
					m_pMoveDownArrow.setPosition(218, 260);
					m_pMoveDownArrow.addToDrawList();
					// Touch areas sit relative to the arrow positions set just above, so they must
					// be added after setPosition.
					TouchScreen.addButton(208,m_pMoveUpArrow.nScreenPosY -14,20,20,10126);
					TouchScreen.addButton(208,m_pMoveDownArrow.nScreenPosY -5,20,20,10127);
										
					break;
				}
				case 2: // Unload
				{
					for( int i = 0; i < 4; ++i )
					{
						RM_Free(GetImageID( 94 +i));
					}
					RM_Free( 70);
					
					RM_Load(193);
					RM_Synchronize(-1);
					m_pBarLogoSprite = null;
					m_iMenuDirection = 0;
					
					m_pMoveUpArrow.removeFromDrawList();
					m_pMoveDownArrow.removeFromDrawList();

					break;
				}
			}
	}
	
	
	/**
	 * Menu
	 * 
	 * States dispatch method
	 * 
	 * @param iType INPUT iType of State Info to handle (EXECUTE, PAINT, LOAD, UNLOAD, etc.)
	 */
	void SM_GamekState_Menu_CharacterSelection(int iType, boolean cMakeTransition)
	{
			switch(iType)
			{
				case 1: // Execute
				{
					/////////////
					// UPDATE
					int iOffset = 0;
					
					if( ((Keypad_State_Current & ~Keypad_State_Old & 0x60014) != 0) || (m_iReleasedButton == 10126) )
					{ iOffset = -1; }
					if( ((Keypad_State_Current & ~Keypad_State_Old & 0x180140) != 0 )|| (m_iReleasedButton == 10127) )
					{ iOffset = 1; }
					
					// m_iRefreshMenuSteps forces this refresh for that many frames even without a
					// key press.
					if( iOffset != 0 || m_iRefreshMenuSteps > 0 )
					{
						if( m_iRefreshMenuSteps > 0 )
						{
							--m_iRefreshMenuSteps;
						}
						
						m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex +iOffset +m_nCurrentMenuNbSelectableItems) %m_nCurrentMenuNbSelectableItems;
						
						// In mode 5 the second player cannot land on the first player's character,
						// so the cursor steps once more in the same direction. With iOffset 0 (a
						// forced refresh) it does not move, so no skip happens.
						if( m_nCurrentPlayer == 1 && m_nGameMode == 5 && m_iCharacter_Player[0] == m_iCurrentMenuItemIndex )
						{
							m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex +iOffset +m_nCurrentMenuNbSelectableItems) %m_nCurrentMenuNbSelectableItems;
						}
						if( m_pPlayerType[m_nCurrentPlayer] != -1 && m_iCurrentMenuItemIndex == m_iCharacter_Player[0] )
						{
							m_iCurrentMenuItemIndex = (m_iCurrentMenuItemIndex +iOffset +m_nCurrentMenuNbSelectableItems) %m_nCurrentMenuNbSelectableItems;
						}
						
						m_pIDCard.bNeedDrawUpdate = true;
						
											
						// A character that cannot be selected shows a shared string instead of its
						// name.
						ObjectPool_ChangeReferencedString(m_pMenu[0], (Game_Character_IsSelectable(m_iCurrentMenuItemIndex)) ? RM_GetString(6422528+m_iCurrentMenuItemIndex) : RM_GetString(6422537));
						
						if( Game_Character_IsSelectable(m_iCurrentMenuItemIndex) )
						{
							if( !SoftKey_IsShowed(0) )
							{
								Show_SoftKeyText(6815760, 6815761);
							}
							
							ObjectPool_ChangeReferencedString(m_pMenu[4], RM_GetString(6422538));
							m_pMenu[4].addToDrawList();
							ObjectPool_ChangeReferencedString(m_pMenu[5], RM_GetString(6422539+m_iCurrentMenuItemIndex));
							// Right-align the text so it ends at x = 223, one line spacing below
							// 246.
							m_pMenu[5].setPosition(223 - GfxFontGetStringWidth(RM_GetString(6422539+m_iCurrentMenuItemIndex)), 246 + m_byLineSpacing);
							m_pMenu[5].addToDrawList();
						}
						else
						{
							if( SoftKey_IsShowed(0) )
							{
								Show_SoftKeyText(6815760, -1);
							}
							m_pMenu[4].removeFromDrawList();
							m_pMenu[5].removeFromDrawList();
						}
						
						m_pMenu[0].bNeedDrawUpdate = true;
						m_pMenu[4].bNeedDrawUpdate = true;
						m_pMenu[5].bNeedDrawUpdate = true;
					}
					
					if( cMakeTransition ) {

						// ----- OK -----
						if ((Keypad_State_Current & ~Keypad_State_Old & 0x208020) != 0 && Game_Character_IsSelectable(m_iCurrentMenuItemIndex) )
						{
							Game_Character_Choose(m_iCurrentMenuItemIndex);
							FN_SwitchState_Game(33);
							return;
						}
						
						// ----- Back -----
						else if( (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0 )
						{
							m_pIDCard.removeFromDrawList();
							if(m_nGameMode == 2) {
								if( Game_Profile_IsEmpty() ) {
									TransitionToState(32, 37, 3, false);
								} else {
									FN_SwitchState_Game(53);
								}
							} else {
								// Player 0 leaves the screen. Player 1 goes back to player 0's
								// choice.
								if(m_nCurrentPlayer == 0) {
									FN_SwitchState_Game(38);
								} else {
									Game_PreviousPlayer();
									FN_SwitchState_Game(32);
								}
							}
							return;
						}
					}
					
					// Update character animation
					s_currentCharacterMesh        = s_characters[m_iCurrentMenuItemIndex];
					s_currentCharacterMeshAvailable = Game_Character_IsSelectable(m_iCurrentMenuItemIndex);
					// Animation time advances by the frame delta and wraps to 5800, the Load
					// value, once it would reach 12500. Only the 5800 to 12500 span loops.
					s_animTime = (s_animTime+m_iTimeDiff) < 12500 ? s_animTime+m_iTimeDiff : 5800;
					((Object3D)s_currentCharacterMesh).animate(s_animTime);
					
					break;
				}
				
				case 3: // Paint
				{
					Game_DrawBackGroundMenu2(s_graFrontBuffer);
					RenderCharacter3D(s_graFrontBuffer);
					if( Game_Character_IsSelectable(m_iCurrentMenuItemIndex) )
					{
						m_pFacesSprite.PaintFrame(s_graFrontBuffer, m_iCurrentMenuItemIndex, 0, 169, 0, 0, 0);
						m_pSignaturesSprite.PaintFrame(s_graFrontBuffer, m_iCurrentMenuItemIndex, 0, 169, 0, 0, 0);
					}
					else
					{
						m_pFacesSprite.PaintFrame(s_graFrontBuffer, (m_iCurrentMenuItemIndex == 0 || m_iCurrentMenuItemIndex == 3 ? 5:4), 0, 169, 0, 0, 0);
					}
					break;
				}

				case 0: // Load
				{
					m_iRefreshMenuSteps = 0;
					Game_BackBuffer_Refresh(true);
					Game_Initialize_CharacterSelection();
					s_animTime = 5800;
					m_pFacesSprite = CreateSprite(195);
					m_pSignaturesSprite = CreateSprite(204);
					
					Show_SoftKeyText(6815760, 6815761);
					
					m_pMoveUpArrow.setPosition(218, 33);
					m_pMoveUpArrow.addToDrawList();
					m_pMoveDownArrow.setPosition(218, 260);
					m_pMoveDownArrow.addToDrawList();
					TouchScreen.addButton(208,m_pMoveUpArrow.nScreenPosY -14,20,20,10126);
					TouchScreen.addButton(208,m_pMoveDownArrow.nScreenPosY -5,20,20,10127);
										
					break;
				}
				case 2: // Unload
				{
					m_pSignaturesSprite = null;
					m_pFacesSprite = null;
					// Release the six pooled menu entries used by this screen.
					ObjectPool_Deallocate(m_pMenu[0]);
					ObjectPool_Deallocate(m_pMenu[1]);
					ObjectPool_Deallocate(m_pMenu[2]);
					ObjectPool_Deallocate(m_pMenu[3]);
					ObjectPool_Deallocate(m_pMenu[4]);
					ObjectPool_Deallocate(m_pMenu[5]);
					m_pMoveUpArrow.removeFromDrawList();
					m_pMoveDownArrow.removeFromDrawList();
					break;
				}
			}
	}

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

	//State Machine to manage dialogs
	void SM_GamekState_Dialog(int nMessage, boolean bKeyState)
	{


		if( nMessage == 1)
		{
			if(m_nCurrentDialogLength<= 4)
			{
				TouchScreen.addButton(0,0,240,298,10123);
				// blink the "tap on screen" hint
				if( ( m_iTimeTick& 0x07 ) == 0 ) 
				{
					if( ( m_iTimeTick & 0x08 ) == 0 ) 
					{
						m_pTapOnScreen.addToDrawList(); 
					}
					else
					{   
						m_pTapOnScreen.removeFromDrawList();
					}
				}
			}
			final int nMoveUpPosX = m_pMoveUpArrow.nScreenPosX -10;
			final int nMoveUpPosY = m_pMoveUpArrow.nScreenPosY -20;
			final int nMoveDownPosX = m_pMoveDownArrow.nScreenPosX-10;
			final int nMoveDownPosY = m_pMoveDownArrow.nScreenPosY;

			if (m_pDialog != null &&  ( m_nCurrentDialogLength>4)) 
			{
				if (m_pDialog.nNextAction == 4 )   
				{
					TouchScreen.addButton(nMoveUpPosX,nMoveUpPosY,20,20,0);
					Show_SoftKeyText(-1,6815764);
					TouchScreen.addButton(0,280,78,15,2);

					// Current & ~Old keeps only keys newly pressed this tick, so holding a key
					// does not repeat the action.
					if( ( (Keypad_State_Current & ~Keypad_State_Old ) & 0x208020)!=0  )
					{
						m_bIsPressed = true;
					}

				}
				// Dialogs longer than 4 lines scroll; the down arrow is offered only while more
				// lines remain below.
				if (m_pDialog.nNextAction <= (m_nCurrentDialogLength -4))
				{
					TouchScreen.addButton(nMoveDownPosX,nMoveDownPosY,20,20,1);
				}
				if(  m_pDialog.nNextAction == 0)
				{
					TouchScreen.removeButton(0);
					Show_SoftKeyText(-1,-1);
					TouchScreen.removeButton(2);
				}
				// This runs after the add above, so when nNextAction equals length-4 the down
				// button ends up removed.
				if( m_pDialog.nNextAction >= (m_nCurrentDialogLength-4))
				{
					TouchScreen.removeButton(1);
				}
			}
			if ( bKeyState ) 
			{ 
				if ((m_iReleasedButton == 10123) || m_iReleasedButton == 1 || m_iReleasedButton == 2) 
				{ 
					m_bIsPressed = true; 
				} 
				if (m_iReleasedButton == 0) 
				{ 
					m_bIsKeyUpPressed = true; 
				}

				// If currently displayed dialog has to be managed by someone else we open soft keys and do it
				if( s_pDialogQueue_Type[s_iDialogCurrent] == 1 && m_nFocusedPlayer != 1)
				{
					m_nFocusedPlayer = 1;
					FN_PushState_Game(65);
					return;		
				}
				// If currently displayed dialog has to be managed by someone else we open soft keys and do it
				else if( s_pDialogQueue_Type[s_iDialogCurrent] == 2 && m_nFocusedPlayer != 0)
				{
					m_nFocusedPlayer = 0;
					FN_PushState_Game(65);
					return;		
				}
				if( m_bRedrawDialog == true ) 
				{
					m_bRedrawDialog = false;
					Dialog_Create(s_pDialogQueue_String[s_iDialogCurrent], s_pDialogQueue_Type[s_iDialogCurrent]);					
					Dialog_UpdatePosition();																	
				}
				if ( ( ((Keypad_State_Current & ~Keypad_State_Old ) & 0x20004)!=0 )  || m_bIsKeyUpPressed == true )
				{
					m_bIsKeyUpPressed = false;
					Dialog_MoveUp();
					m_pDialog.bNeedDrawUpdate = true;
					m_pDialogBox.bNeedDrawUpdate = true;
				}
				// && binds tighter than ||, so a set m_bIsPressed advances the dialog even when
				// the scroll limit on nNextAction has been passed.
				if ( (m_pDialog.nNextAction <= (m_nCurrentDialogLength -4)) && ( ( (Keypad_State_Current & ~Keypad_State_Old ) & 0x100100 )!=0 ) || m_bIsPressed == true) 
				{
					m_bIsPressed = false;
					m_pDialog.bNeedDrawUpdate = true;
					m_pDialogBox.bNeedDrawUpdate = true;

					// Closing happens only once the last page is reached; with a dialog length of
					// 10 that means nNextAction of 6 or more.
					if( m_pDialog.nNextAction+4 >= m_nCurrentDialogLength)
					{
						Game_BackBuffer_Refresh(true);
						// if we finish the force tutorial 
						if(m_bShowEndForceTutorial )
						{
							m_bShowEndForceTutorial = false;
							m_bForceTutorial = false;

							// Leaving the forced tutorial goes through a transition for state 37
							// and clears the whole stack for any other target.
							Game_EmergencyExit(); 
							if(m_nextState == 37)
							{
								TransitionToState(40, m_nextState, 3  ,true);										
							}
							else
							{    
								FN_PopAllAndSwitchState_Game(m_nextState);	
							}
						}
						else
						{
							Show_SoftKeyText(-1,6815765);
							FN_PopState_Game();	
						}  
					}		
					else															
					{
						Dialog_MoveDown();		

					}


				}
			}

		}
		else if( nMessage == 0)
		{
			m_bIsPressed = false;
			Show_SoftKeyText(-1,-1);
			m_pTapOnScreen = null;
			m_pTapOnScreen = ObjectPool_AllocateAnimatedObject(RM_GetString(6815744));    
			m_pTapOnScreen.InitAnimatedObject(39,120, 278 ,-99,-99,1,-99,-99,false); 

			s_bIsInGame = true;

			m_bRedrawDialog = true; 

			// Show first dialog
			s_iDialogCurrent = Dialog_Dequeue(); 

			if( m_pCue.m_animObject.isInDrawList() ) 
			{       
				// turn on wisedraw mode
				m_pCue.m_animObject.bUseWiseDraw = true;
				m_pAimingLine.bUseWiseDraw = true;
				//Do not invalidate if 3D view is present
				if(!m_pView3D.isInDrawList())
				{
					m_pCue.m_animObject.bNeedDrawUpdate = true;
					m_pAimingLine.bNeedDrawUpdate = true;
				}
			}
			// A dialog of type 0 shows no character; any other type shows player two's character,
			// which the exit handler removes again.
			if( s_pDialogQueue_Type[s_iDialogCurrent] != 0 )
			{
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
			}


		}
		else if( nMessage == 2)
		{
			m_pTapOnScreen.removeFromDrawList();
			
			ObjectPool_Deallocate(m_pTapOnScreen); 

			// -1 marks that no dialog is current; the queue arrays must not be indexed with it
			// until the next entry dequeues one.
			s_iDialogCurrent= -1; 


			Dialog_Destroy();

			if( m_pCue !=null ) 
			{
				// Wisedraw stays on while the 3D view is displayed, matching the entry handler
				// that skips invalidation in that case.
				if(!m_pView3D.isInDrawList())
				{
					// turn off wisedraw mode	
					m_pCue.m_animObject.bUseWiseDraw = false;			
								
					m_pAimingLine.bUseWiseDraw = false;				
				}			
			}
			
			m_bIsGamePaused = false;

			s_bIsInGame = true;
			if( m_pCharacters[m_iCharacter_Player[1]].isInDrawList() ) 
			{
				m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
			}

		}

	}


	void SM_GamekState_Menu_Tutorials(int nMessage, boolean bKeyState)
	{
		if( nMessage == 1)
		{
			if(!m_bMakeTransition )
			{
				if( m_nStateMachineArgument == 3 )
				{
					Game_Menu_Challenge_Update();
				}
				else
				{
					Game_MenuUpdate(false,false);
				}
			}
			if ( bKeyState ) 
			{  
				// Argument 4 never starts a transition from a key press.
				if( m_nStateMachineArgument!=4 && !m_bMakeTransition)
				{
					if( ( (Keypad_State_Current & ~Keypad_State_Old ) & 0x200020)!=0 )
					{
						m_bMakeTransition = true;
						m_iDelay = 0;
					}
				} 
				// The switch waits for the delay to reach zero and for sound 5 to finish, so the
				// confirm sound is not cut off.
				if( m_iDelay==0 && m_bMakeTransition && !SoundPlaying(5))
				{
					if( m_nStateMachineArgument==1 ) 
					{
						System.out.println("********************* kMenuStart_SingleGame ******************************************************************************");
						switch(m_iCurrentMenuItemIndex)
						{
						case 0:
							System.out.println("************************ kMenuSingle_PvCPU *********************");
							m_bIsPressed = false;
							m_nGameMode = 1;
							m_bIsLagDone = false;
							m_nCurrentPlayer	= 0;
							m_pPlayerNameStr[0] = "";
							m_pPlayerNameStr[1] = "";
							m_iCharacter_Player[0] = -1;
							m_pPlayerType[0] = -1;
							m_pPlayerType[1] = 0;
							TransitionToState(38, 32,3, true);
							return;
						case 1:
							System.out.println("************************ kMenuSingle_PvP *********************");
							m_bIsPressed = false;
							m_nGameMode = 5;
							m_bIsLagDone = false;
							m_nCurrentPlayer	= 0;
							m_pPlayerNameStr[0] = RM_GetString(6815803);
							m_pPlayerNameStr[1] = RM_GetString(6815804);
							m_pPlayerType[0] = -1;
							m_pPlayerType[1] = -1;
							TransitionToState(38, 32, 3,true);	
							return;
						}
					}
					// challenge
					else if( m_nStateMachineArgument==3 ) 
					{
						System.out.println("********************* kMenuStart_Challenge [2] *********************");
						m_bIsPressed = false;
						m_nCurrentPlayer = 1;
						m_nCurrentChallenge = m_iCurrentMenuItemIndex;
						m_nCurrentChallengeSelected = m_iCurrentMenuItemIndex;
						Game_Character_Choose(1);
						// Challenges from 6 up pick player two's character from the challenge
						// index, e.g. challenge 7 gives character 1.
						if( m_nCurrentChallenge>= 6) 
						{
							Game_Character_Choose(0+(m_nCurrentChallenge-6));
						}
						System.out.println("********************* m_nCurrentChallenge [2]: " +m_nCurrentChallenge);

						m_nCurrentPlayer = 0;
						m_nLastPlayer = 1;
						// Challenge 0 gives player one character 2; every other challenge gives
						// character 0.
						Game_Character_Choose( (m_nCurrentChallenge==0) ? 2 : 0);
						// The forced tutorial only redirects the start when the challenge menu was
						// not reached through challenge access.
						if(m_bForceTutorial && !s_bIsAccessChallenge)
						{
							m_nCurrentTutorial = 0;
							m_nextState = 56;
						}
						else
						{
							m_nextState = 5;
						}
						s_CurrentLoadingPoint = 1;
						TransitionToState(38, 2,3, true);
						return;
					}
					else if( m_nStateMachineArgument==8 ) 
					{
						m_bIsPressed = false;
						System.out.println("********************* kMenuStart_Tutorial *********************");
						System.out.println("********************* m_iCurrentMenuItemIndex : "+m_iCurrentMenuItemIndex);
						
						m_bForceTutorial = false;
						m_bEndForceTutorialHasBeenDisplayed = true;
						m_bShowEndForceTutorial = false;
						m_nCurrentTutorial = m_iCurrentMenuItemIndex;
						m_nCurrentPlayer = 0;
						Game_Character_Choose(0);
						m_nextState = 56;
						s_CurrentLoadingPoint = 1;
						TransitionToState(38, 2,3, true);
						return;
					}  
				}

				// cancel
				if(!m_bMakeTransition )
				{
					if( ( (Keypad_State_Current & ~Keypad_State_Old ) & 0x4000)!=0 )
					{
						s_bIsAccessChallenge = false;
						if(m_nStateMachineArgument==8 || m_nStateMachineArgument==3||m_nStateMachineArgument==1)
						{
							TransitionToState(38, 37, 3,true);
						}
						else
						{
							TransitionToState(38, 37,3, false);
						}   									   
					}
				}
			}
		}
		else if( nMessage == 3)
		{                                                           
			Game_DrawBackGroundMenu(g_graBackBuffer);
		}
		else if( nMessage == 0)
		{
			m_bMakeTransition = false;

			switch(m_nStateMachineArgument)
			{

			case 3:
				m_nCurrentChallenge = 0;
				m_nCurrentChallengeSelected = 0;
				m_nNbOfUnlockedChallenge = 0;
				Menu_CreateMenu(10);			
				// Finds which challenges are unlocked and gives their index to the unlocked challenge list	
				for( int iterator=0;iterator<m_pChallengeRessourceID.length; iterator++) 
				{ 
					if( (s_nUnlockedChallengesFlag & ( (int)( 1 << iterator) ) ) != 0) 
					{ 
						m_pUnlockedChallengeList[m_nNbOfUnlockedChallenge++] = ( (byte)iterator ); 
					} 
				} 

				break;

			case 8:
				Menu_CreateMenu(8);

				break;

			case 1:
				Menu_CreateMenu(9);

				break;

			default:
				break;
			}
			Game_BackBuffer_Refresh(true);

			Show_SoftKeyText(6815760,-1);
		}
		else if( nMessage == 2)
		{
			switch( m_nStateMachineArgument)
			{

			case 4:
			{
				// A CPU current player falls back to index 0, so its cue choice lands on player
				// one.
				int nPlayerIndex = 0;
				if (m_pPlayerType[m_nCurrentPlayer] == -1)
				{
					nPlayerIndex = m_nCurrentPlayer;
				}
				
				// The chosen cue color is kept only if its bit is unlocked; otherwise the player's
				// previous cue is reloaded. With the initial flag of 1 only color 0 passes.
				if (((1 << s_pMenuOptionsCueColor ) & s_nUnlockedCueColors) != 0) 
				{ 

					s_pPlayerCue[nPlayerIndex] = s_pMenuOptionsCueColor; 
				}
					
				AnimatedObject.Game_LoadCueColor( s_pPlayerCue[nPlayerIndex]);
				break;    
			}

			// disable motion of arrows
			case 3:
				// Leaving the challenge menu restores two attempts.
				s_nChallengeAttemptsLeft = 2;
				 m_pMoveUpArrow.removeFromDrawList();
				 m_pMoveDownArrow.removeFromDrawList();
				 m_pMoveUpArrow.changePriority(7, -1);
				 m_pMoveDownArrow.changePriority(7, -1);

				break;

			case 1:
				m_pMenuCursor.removeFromDrawList();
				break;

			default:
				break;
			}
			Menu_DestroyMenu();
			m_bMakeTransition = false;
		}
	}
	
	
	void SM_GamekState_Game_Coin_Toss(int nMessage, boolean bKeyState)
	{


		if( nMessage == 1)
		{
			// if game is paused
			if(m_bIsGamePaused)
			{
				FN_PushState_Game(75);		
				return;	
			}

			Game_BackBuffer_Refresh();

			if ( bKeyState ) 
			{


				// Check if there's still some dialogs to display and display them
				if( !Dialog_IsQueueEmpty() )
				{
					FN_PushState_Game(40);		
					return;					
				}
				// While no side has been chosen the decision state is pushed; it must set
				// m_nPlayerCoinSide or this repeats.
				if (m_nPlayerCoinSide == -1)
				{
					m_nCurrentDecision = 6684717;	
					FN_PushState_Game(28);		
					return;	
				}

				// start the sound together with the coin animation
				if(m_nPlayerCoinSide != -1 && m_coinTossTimeLeft==4000)
				{
					SoundPlay(-1, true, 1);
				}				
				if(m_coinTossTimeLeft>0) 
				{  
					if( m_pIsSoftKeyOnScreen[0] != -1 || m_pIsSoftKeyOnScreen[1] != -1) 
					{ 
						Remove_SoftKeyText(0); 
						Remove_SoftKeyText(1); 
					} 
					m_coinTossTimeLeft -= m_iTimeDiff;

					// Either the animation ending or the timer running out decides the toss;
					// clamping to 0 keeps this branch from running again.
					if( m_pCoinToss.isEndOfAnimation() || m_coinTossTimeLeft <= 0)
					{ 
						m_coinTossTimeLeft = 0;

						int randomNumber = getRandomNumber(2);

						// Player one starts when the random result matches the side they picked.
						if(randomNumber == m_nPlayerCoinSide)
						{
							m_nCurrentPlayer = 0;							
						}
						else
						{
							m_nCurrentPlayer = 1;							
						}
						m_pCoinToss.setLooping(false);
						// The result action is later advanced by one: a result of 0 gives action 4
						// and the second message, anything else gives action 2 and the first
						// message.
						m_pCoinToss.setCurrentAction(randomNumber == 0 ? 3 : 1);	
						Game_Timer_Start(3000);

					}					
				}
				// display final result
				else if( m_pCoinToss.isEndOfAnimation() && m_bIsCoinTossHasBeenPlayed == false)
				{  
					// The soft key text is reset only when it differs from the wanted pair, so it
					// is not redrawn every tick.
					if( m_pIsSoftKeyOnScreen[0]!= -1 || m_pIsSoftKeyOnScreen[1]!= (int)6815761) 
					{ 
						Show_SoftKeyText(-1,6815761);  
					} 	
					
					m_bIsCoinTossHasBeenPlayed = true;	
					m_pCoinToss.setLooping(false);	
					m_pCoinToss.setCurrentAction(m_pCoinToss.nCurrentAction + 1);
					GfxFontDrawStringCenteredColor(g_graBackBuffer,RM_GetString( m_pCoinToss.nCurrentAction == 2 ? 6815773 : 6815774 ), 240/2, 176, 0x00000000);
				}
				else if( Game_Timer_IsTimeElapsed() || (Keypad_State_Current & ~Keypad_State_Old )!=0)
				{
					m_pCoinToss.removeFromDrawList();

					Game_Timer_Stop();

					m_gameResult = 1;
					FN_PushState_Game(6);
					return;
				}
			}
		}
		else if( nMessage == 0)
		{

			m_pCoinToss.setLooping(false);
			m_pCoinToss.setCurrentAction(0);
			m_coinTossTimeLeft = 4000;	
			m_bIsCoinTossHasBeenPlayed = false;
			m_nPlayerCoinSide = -1;	

			m_pAimingLine.removeFromDrawList();
			m_pPowerBar[m_nLastPlayer].removeFromDrawList();

			m_gameCurrentType = 3;
			m_bShowInterfaceBall = false;
			Game_Interface_Show();
			m_bIsLagDone =false;
			m_bIsBreakDone = true;
			Game_ChangeMood_ActivePassive(0,0);

				Game_BackBuffer_Refresh(true);

			Show_SoftKeyText(-1,6815765);
			if( m_pPlayerType[1] != -1 )
			{
				// Character base IDs carry the index in the high 16 bits; character 2 gives
				// 5832704 + 131072 = 5963776.
				Dialog_Enqueue( 5832704+m_pCharacterBasicStringID[m_iCharacter_Player[1]] , 1 );
			}
			

		}
		else if( nMessage == 2 )
		{


			m_pCoinToss.removeFromDrawList();

			m_pCue.m_animObject.removeFromDrawList();
			m_pAimingLine.removeFromDrawList();

			m_bIsLagDone =true;
			m_gameCurrentType = 4;
			
			m_nRules = 1;
			
			// Menu choice 1 gives mode 1 against a CPU player two and mode 5 when both are human;
			// any other choice gives mode 2.
			if( m_nMenuStartChoice ==  1)
			{
				m_nGameMode = (m_pPlayerType[1] != -1)? 1 :5;
			}
			else
			{
				m_nGameMode = 2;
			}
		}

	}

	void SM_GamekState_Game_Lag(int nMessage, boolean bKeyState)
	{

			if(nMessage == 1)
			{
				// This tests the held key state, not a new press, so it fires on every tick while
				// the key is down.
				if( true == cheat_to_win_enabled && (Keypad_State_Current & 0x00000080) != 0 ){
					playerWin();				
				}
				if( m_bIsLagLostFocus == true )
				{
					m_bIsLagLostFocus = false;
					Show_SoftKeyText(-1,6815765);
				}

				Game_BackBuffer_Refresh();

				m_pCue.update();

				if ( bKeyState ) 
				{
					if( !Dialog_IsQueueEmpty() )
					{
						FN_PushState_Game(40);		
						return;					
					}
					if( m_nFocusedPlayer != m_nCurrentPlayer  )
					{
						m_nFocusedPlayer = m_nCurrentPlayer;
						FN_PushState_Game(65);
						return;		
					} 
					else if( !m_bHasShotBeenSet)
					{
						InitializeShot();
						// A human shooter goes to state 16, a CPU shooter to state 44.
						if( m_pPlayerType[m_nCurrentPlayer] == -1)
						{
							// Set before leaving so that, on return, the soft key text above is
							// restored once.
							m_bIsLagLostFocus = true;
							FN_PushState_Game(16);						
						}
						else
						{
							m_bIsLagLostFocus = true;
							FN_PushState_Game(44);
						}
					}
					else
					{

						m_bIsLagLostFocus = true;
						FN_PushState_Game(19);
					} 
				}
			}
			else if (nMessage == 0)
			{

				m_isView3DUsed = false;
				m_bIsLagLostFocus = false;
				m_bIsCommingFromLag = true;

				m_pAimingLine.removeFromDrawList();
				m_pPowerBar[m_nLastPlayer].removeFromDrawList();

				m_gameCurrentType= 3;

				Scene_Refresh(169);

				Game_InitGameDefault();
				Game_Interface_Show();
				Vector2D_setTo3(m_englishTargetPos, 0,0);
				m_englishSpecial = false;

				m_bIsLagDone = false;
				m_bIsBreakDone = true;

				m_pEightBall.setPosition(0, 0);


				Game_BackBuffer_Refresh(true);                 

				m_pCue.m_animObject.addToDrawList();
				m_pCue.m_animObject.nCurrentAction = 1;
				m_pCue.update();
				m_nbCollisions = 0;

				Show_SoftKeyText(-1,6815765);

				m_fPower_Effective = 0;	
				m_fPower_Interface	= 0;	
				Game_ChangeMood_ActivePassive(0,0);

				if( m_pPlayerType[1] != -1 )
				{
					Dialog_Enqueue( 5832704+m_pCharacterBasicStringID[m_iCharacter_Player[1]] , 1 );
				}
				
				if( m_nMenuStartChoice ==  1)
				{
					m_nGameMode = (m_pPlayerType[1] != -1)? 1 :5;
				}
			}
			else if( nMessage == 2)
			{

				m_pCue.m_animObject.removeFromDrawList();
				m_pAimingLine.removeFromDrawList();
			}

	}

   void SM_GamekState_Game_Normal(int event, boolean flagWiseDraw) {
      if (event == 1) {
         Game_BackBuffer_Refresh();
         if (flagWiseDraw) {
            if (cheat_to_win_enabled && (GameCanvasEx.Keypad_State_Current & 0x80) != 0) {
               playerWin();
            }

            if (!Dialog_IsQueueEmpty()) {
               FN_PushState_Game(40);
               return;
            }

            if (m_nFocusedPlayer != m_nCurrentPlayer) {
               m_nFocusedPlayer = m_nCurrentPlayer;
               FN_PushState_Game(65);
               return;
            }

            // Respots one ball per call, then returns after pushing state 58. Clearing its bit
            // lets the next return here pick the next ball. Only when no bits remain is the
            // simulation reset and the flag cleared.
            if (m_bRespotBall) {
               int[] oldPosition = new int[2];
               // Step along the spot line. Worked example: from -0x118000, six steps reach
               // -0x4C000, which is at or above -0x51000, so the search wraps. -0x13A000 equals
               // -0x118000 - 0x22000, so after the wrap the search resumes one step below the
               // start and moves downward.
               int respot_addy = 0x22000;
               for (int i = 15; i > 0; i--) {
                  if (((m_nBallsToSpot >> i) & 1) != 0) {
                     PhysicalObject ball = m_pBalls[i];

                     int respot_y = -0x118000;
                     Vector2D_setTo3(oldPosition, ball.x, ball.y); //old position


                     ball.x = 0x128000;
                     ball.y = respot_y;
                     // slide the ball along the spot line until it no longer overlaps another ball
                     while (PhysicalObject.PhysicEngine_isColliding(ball)) {
                        ball.y += respot_addy;
                        if (ball.y >= -0x51000) {
                           ball.y = -0x13A000;
                           // Once the step is negative, y only falls, so the wrap test cannot fire
                           // again. The loop ends at the first spot with no collision.
                           respot_addy = -respot_addy;
                        }
                     }
                     int rand_num = ball.y;

                     // Returns a possibly pocketed ball to the active set, so the physics and
                     // collision tests see it again.
                     ball.bDesactivated = false;
                     ball.m_inactive = false;
                     ball.pPocketCollide = null;
                     ball.m_timeAnimBallInPocket = 3;
                     ball.m_animObject.setCurrentAction(2);

                     // The free spot becomes the target in point0. The ball goes back to where it
                     // was, so state 58 moves it from there to the spot.
                     Vector2D_setTo3(ball.point0, ball.x, ball.y);
                     ball.setPosition(oldPosition[0], oldPosition[1]);

                     m_pBallMovedByHand = ball;
                     // -1 tells ball placement to pop back here instead of pushing another state.
                     // This handler then runs again and respots any remaining ball.
                     m_nextState = -1;

                     m_nBallsToSpot &= ~(1 << i);

                     FN_PushState_Game(58);

                     return;
                  }
               }
               PhysicalObject.PhysicEngine_resetSimulation();
               int[] dummyArray = null;
               m_bRespotBall = false;
            }

            // Before the break, a cue ball marked for positioning is treated as in hand and is
            // placed by the block below.
            if (m_bIsPositionWhiteBall && !m_bIsBreakDone) {
               m_pBallMovedByHand = m_pCueBall;
               // Player type -1 leads to state 8, every other type to state 43.
               m_nextState = m_pPlayerType[m_nCurrentPlayer] == -1 ? 8 : 43;
               m_bCueBallInHand = true;
            }

            if (m_bCueBallInHand && !m_bBallHasBeenPlace) {
               InitializeShot();

               m_pBallMovedByHand = m_pCueBall;
               m_nextState = m_pPlayerType[m_nCurrentPlayer] == -1 ? 8 : 43;

               if (m_nextState == 43) {
                  // State 43 is pushed directly onto the stack and its event 0 runs at once,
                  // without going through FN_PushState_Game.
                  SM_Game_depth++;
                  SM_Game_state[SM_Game_depth] = 43;
                  SM_Game_update(SM_Game_state[SM_Game_depth], 0, false);
                  if (IsRendering3D(SM_Game_state[SM_Game_depth])) {
                     s_bUpdateIngameRegion = true;
                  }
                  return;
               } else {
                  // Fixed target for the cue ball. State 58 moves it there before state 8 takes
                  // over.
                  Vector2D_setTo3(m_pCueBall.point0, 0x124000, -0x2F8000);
                  FN_PushState_Game(58);
               }
               return;
            } else {
               if (!m_bHasShotBeenSet) {
                  m_bCollisionSoundOn = false;
                  InitializeShot();

                  if (m_pPlayerType[m_nCurrentPlayer] == -1) {
                     FN_PushState_Game(9);
                  } else {
                     FN_PushState_Game(44);
                  }
               } else {
                  FN_PushState_Game(18);
               }
            }
         }
      } else if (event == 0) {
         m_bBallHasBeenPlace = false;

         Game_Initialize_Game_Normal();

         Show_SoftKeyText(-1, 6815765);

      } else if (event == 2) {
         Game_EmergencyExit();

         Game_Interface_Hide();
      }
   }

   void SM_GamekState_Game_Challenge(int event, boolean flagWiseDraw) {
      if (event == 1) {
         Game_BackBuffer_Refresh();
         if (flagWiseDraw) {
            // 6684695 is the decision set just before state 28 is pushed below. A pause while that
            // decision is current does not redirect to state 75.
            if (m_bIsGamePaused && m_nCurrentDecision != 6684695) {
               FN_PushState_Game(75);
               return;
            }

            if (!Dialog_IsQueueEmpty()) {
               FN_PushState_Game(40);
               return;
            }

            if (m_bAskTryChallenge) {
               m_bAskTryChallenge = false;

               m_nCurrentDecision = 6684695;

               FN_PushState_Game(28);

               return;
            }

            if (m_nFocusedPlayer != m_nCurrentPlayer) {
               m_nFocusedPlayer = m_nCurrentPlayer;
               FN_PushState_Game(65);
               return;
            }

            if (m_bRespotBall) {
               int[] oldPosition = new int[2];
               int respot_addy = 0x22000;
               for (int i = 15; i > 0; i--) {
                  if (((m_nBallsToSpot >> i) & 1) != 0) {
                     PhysicalObject ball = m_pBalls[i];

                     int respot_y = -0x118000;
                     Vector2D_setTo3(oldPosition, ball.x, ball.y); //old position


                     ball.x = 0x128000;
                     ball.y = respot_y;
                     // slide the ball along the spot line until it no longer overlaps another ball
                     while (PhysicalObject.PhysicEngine_isColliding(ball)) {
                        ball.y += respot_addy;
                        if (ball.y >= -0x51000) {
                           ball.y = -0x13A000;
                           respot_addy = -respot_addy;
                        }
                     }
                     int rand_num = ball.y;

                     ball.bDesactivated = false;
                     ball.m_inactive = false;
                     ball.pPocketCollide = null;
                     ball.m_timeAnimBallInPocket = 3;
                     ball.m_animObject.setCurrentAction(2);

                     Vector2D_setTo3(ball.point0, ball.x, ball.y);
                     ball.setPosition(oldPosition[0], oldPosition[1]);

                     m_pBallMovedByHand = ball;
                     m_nextState = -1;

                     m_nBallsToSpot &= ~(1 << i);

                     FN_PushState_Game(58);

                     return;
                  }
               }
               PhysicalObject.PhysicEngine_resetSimulation();
               int[] dummyArray = null;
               m_bRespotBall = false;
            }

            // In a challenge the next state is always 8, whatever the player type.
            if ((m_bCueBallInHand) && (!m_bBallHasBeenPlace)) {
               m_pBallMovedByHand = m_pCueBall;
               m_nextState = 8;

               FN_PushState_Game(58);

               return;
            } else {
               // Collision sound stays on only when a shot has already been set.
               m_bCollisionSoundOn = m_bHasShotBeenSet;
               if (m_bHasShotBeenSet == false) {
                  InitializeShot();
                  FN_PushState_Game(9);
               } else {
                  FN_PushState_Game(18);
               }
            }
         }
      } else if (event == 0) {
         Game_Constructor_kState_Game_Challenge();
      } else if (event == 2) {
         Game_EmergencyExit();
         if (m_pInterfaceBall[0].isInDrawList()) {
            m_pInterfaceBall[0].removeFromDrawList();
         }
      }
   }

   void SM_GamekState_Game_Tutorial(int event, boolean flagWiseDraw) {
      if (event == 1) {
         if ((m_bForceTutorial) && (!m_isView3DOn) && (!m_isPowerUpOn)) {
            // Re-shows the soft keys only if either side differs from the wanted pair, so they are
            // not set again on every tick.
            if ((m_pIsSoftKeyOnScreen[1] != 6815765) || (m_pIsSoftKeyOnScreen[0] != -1)) {
               Show_SoftKeyText(-1, 6815765);
            }
         }

         if ((!SoftKey_IsShowed(0)) && (!m_bForceTutorial)) {
            // Switching aiming lines on also turns looping off. The exit handler undoes both only
            // while looping is still off.
            if (!m_bAimingLinesOn) {
               m_bAimingLinesOn = true;
               m_pAimingLine.setLooping(false);
            }
            Show_SoftKeyText(6815760, 6815765);
         }
         Game_BackBuffer_Refresh();

         if (flagWiseDraw) {
            if (!Dialog_IsQueueEmpty()) {
               FN_PushState_Game(40);
               return;
            }

            // On step 3 the result is handled before any change of focused player.
            if ((m_nFocusedPlayer != m_nCurrentPlayer) && (m_nTutorialStep != 3)) {
               m_nFocusedPlayer = m_nCurrentPlayer;
               FN_PushState_Game(65);
               return;
            }

            // Tutorial steps run 0, 1, 3. Step 3 runs after state 18 is popped.
            switch (m_nTutorialStep) {
               case 0:
                  m_bCollisionSoundOn = false;
                  m_nTutorialStep = 1;
                  FN_PushState_Game(9);
                  break;
               case 1:
                  m_nTutorialStep = 3;
                  FN_PushState_Game(18);
                  break;
               case 3:
                  if (m_gameResult == 2) {
                     m_nCurrentDecision = 6684697;
                     FN_PushState_Game(28);
                  } else {
                     if (m_bForceTutorial) {
                        // A forced tutorial plays tutorial 0, then tutorial 1. Only after tutorial
                        // 1 do the options get saved.
                        if (m_nCurrentTutorial == 0) {
                           m_nTutorialStep = 0;
                           m_nCurrentTutorial = 1;
                           FN_SwitchState_Game(56);
                        } else {
                           Game_Options_Save();

                           // The closing dialog is shown only once. The next pass through step 3
                           // leaves the tutorial and routes by m_nMenuStartChoice.
                           if (m_bEndForceTutorialHasBeenDisplayed == false) {
                              m_bEndForceTutorialHasBeenDisplayed = true;

                              Dialog_Enqueue(6488066, 0);
                              Show_SoftKeyText(-1, 6815764);
                              FN_PushState_Game(40);
                           } else {
                              m_bForceTutorial = false;
                              if (m_nMenuStartChoice == 9) {
                                 m_nScrollingType = 0;
                                 m_bUseContinueInMultipageState = true;
                                 m_nextState = 66;
                                 s_CurrentLoadingPoint = 1;
                                 System.out.println("L6");
                                 FN_SwitchState_Game(2);
                              } else {
                                 if (m_nMenuStartChoice == 0) {
                                    System.out.println("m_nMenuStartChoice == kMenuStart_QuickGame");
                                    Game_InitQuickGame(false);
                                    m_nextState = 4;
                                 } else {
                                    if (m_nMenuStartChoice == 1) {
                                       Game_InitQuickGame(false);
                                       m_nCurrentPlayer = 1;
                                       Game_Character_Choose(s_iVersusCharacterPlayer2);
                                       m_pPlayerType[1] = s_nTypeVersusCharacterPlayer2;
                                       m_nextState = 60;
                                    } else {
                                       if (m_nMenuStartChoice == 3) {
                                          if (m_nCurrentChallenge >= 6) {
                                             m_nCurrentPlayer = 1;
                                             // Challenges 6 and up choose character
                                             // m_nCurrentChallenge - 6 for player 1, so challenge
                                             // 6 chooses 0.
                                             Game_Character_Choose(0 + (m_nCurrentChallenge - 6));
                                          }
                                          m_nextState = 5;
                                       }
                                    }
                                 }
                                 s_CurrentLoadingPoint = 1;
                                 FN_PopAllAndSwitchState_Game(2);
                              }
                           }
                        }
                     } else {
                        m_nStateMachineArgument = 8;
                        FN_SwitchState_Game(38);
                     }
                  }
                  break;
            }
         }
      } else if (event == 0) {
         if (!m_bAimingLinesOn) {
            m_bAimingLinesOn = true;
            m_pAimingLine.setLooping(false);
         }
         Game_Constructor_kState_Game_Tutorial();
      } else if (event == 2) {
         if (!m_pAimingLine.bLoop) {
            m_bAimingLinesOn = false;
            m_pAimingLine.setLooping(true);
         }

         Game_EmergencyExit();
      }
   }

   void SM_GamekState_Scratch(int event, boolean flagWiseDraw) {
      if (event == 1) {
         // While paused, wise drawing is forced on for the ball and the hand. The lost-focus flag
         // makes the next unpaused tick turn it back off.
         if (m_bIsGamePaused) {
            m_bIsScratchLostFocus = true;
            m_pCueBall.m_animObject.bUseWiseDraw = true;
            m_pHand.m_animObject.bUseWiseDraw = true;
            FN_PushState_Game(26);
            return;
         } else {
            if (m_bIsScratchLostFocus) {
               m_bIsScratchLostFocus = false;
               m_pCueBall.m_animObject.bUseWiseDraw = false;
               m_pHand.m_animObject.bUseWiseDraw = false;
            }
         }
         if (!Dialog_IsQueueEmpty()) {
            FN_PushState_Game(40);
            return;
         }

         Game_BackBuffer_Refresh();
         Game_Draw_ScratchLegalZone();

         if (Game_IsCueBallMoved()) {
            s_bUpdateIngameRegion = true;
            // Worked example: each moving tick adds 0x1000, so speed goes from 0x4000 to the
            // 0x10000 cap in 12 ticks. One still tick resets it.
            m_iCueBallMoveCurrentSpeed = Math.min(m_iCueBallMoveCurrentSpeed + 0x00001000, 0x00010000);
         } else {
            m_iCueBallMoveCurrentSpeed = 0x00004000;
         }

         m_pCueBall.update();
         m_pHand.update();
         Show_SoftKeyText(-1, 6815765);

         if (flagWiseDraw) {
            if ((Keypad_State_Current & (~Keypad_State_Old) & 0x8000) != 0) {
               m_bIsScratchLostFocus = true;

               m_pCueBall.m_animObject.bUseWiseDraw = true;
               m_pHand.m_animObject.bUseWiseDraw = true;

               FN_PushState_Game(26);
               return;
            }

            // The ball is placed only on a fresh press, and only where it overlaps nothing.
            if ((Keypad_State_Current & (~Keypad_State_Old) & 0x200020) != 0
                    && !PhysicalObject.PhysicEngine_isColliding(m_pCueBall)) {
               m_pHand.m_animObject.setCurrentAction(0);
               SoundPlay(6, false, 1);
               m_bBallHasBeenPlace = true;
               m_bRecalculateCueLine = true;
               FN_PopState_Game();
               return;
            }

            // Tests the key as held, not newly pressed, so this fires on every tick while the key
            // is down. Rules value 1 never reaches it.
            if ((m_nRules != 1)
                    && ((Keypad_State_Current & 0x200) != 0)) {

               FN_PushState_Game(42);
               return;
            }
         }
      } else if (event == 0) {
         Game_Initialize_Scratch();
         s_bUpdateIngameRegion = true;
      } else if (event == 2) {
         m_bIsScratchLostFocus = false;
         m_pCueBall.m_animObject.changePriority(1, -1);

         m_pCue.update();
         // Re-adds the cue after a forced positioning, once the back buffer has been refreshed.
         if (m_bIsPositionWhiteBall) {
            m_bIsPositionWhiteBall = false;
            Game_BackBuffer_Refresh(true);
            m_pCue.m_animObject.addToDrawList();
         }
         m_pHand.m_inactive = true;
         m_bBallHasBeenPlace = true;
      }
   }

   void SM_GamekState_Ball_Placement(int event, boolean flagWiseDraw) {
      if (event == 1) {
         if (m_bIsGamePaused) {
            m_bIsBallPlacementLostFocus = true;
            m_pCueBall.m_animObject.bUseWiseDraw = true;
            m_pHand.m_animObject.bUseWiseDraw = true;

            // Records whether the thinking animation was showing, so resuming restores it only in
            // that case.
            if (m_pAnimThinking.isInDrawList()) {
               m_bThinkingLostFocus = true;
            }
            m_pAnimThinking.removeFromDrawList();
            m_pHand.m_animObject.removeFromDrawList();
            m_pBallMovedByHand.m_animObject.removeFromDrawList();

            FN_PushState_Game(26);
            return;
         } else {
            if (m_bIsBallPlacementLostFocus) {
               m_bIsBallPlacementLostFocus = false;

               m_pCueBall.m_animObject.bUseWiseDraw = false;
               m_pHand.m_animObject.bUseWiseDraw = false;

               m_pBallMovedByHand.m_animObject.addToDrawList();
               m_pHand.m_animObject.addToDrawList();

               if (m_bThinkingLostFocus) {
                  m_bThinkingLostFocus = false;
                  m_pAnimThinking.addToDrawList();
               }
            }
         }
         Game_BackBuffer_Refresh();

         m_pBallMovedByHand.update();
         m_pHand.update();

         if (m_bCueBallInHand && (!m_bIsBreakDone) && (m_nRules != 2)) {
            m_bIsBallInHandRestricted = true;
            Game_Draw_ScratchLegalZone();
         }

         if (flagWiseDraw) {


            if (cheat_to_win_enabled && (Keypad_State_Current & 0x80) != 0) {
               playerWin();
            }
            if ((Keypad_State_Current & (~Keypad_State_Old) & 0x8000) != 0) {
               m_bIsBallPlacementLostFocus = true;
               // Pause
               m_pCueBall.m_animObject.bUseWiseDraw = true;
               m_pHand.m_animObject.bUseWiseDraw = true;

               if (m_pAnimThinking.isInDrawList()) {
                  m_bThinkingLostFocus = true;
               }
               m_pAnimThinking.removeFromDrawList();
               m_pHand.m_animObject.removeFromDrawList();
               m_pBallMovedByHand.m_animObject.removeFromDrawList();

               FN_PushState_Game(26);
               return;
            } else {
               // An inactive hand ends placement at once.
               if (m_pHand.m_inactive) {
                  FN_PopState_Game();
                  return;
               }

               // Once the hand animation has finished on action 1, control goes to m_nextState.
               // With -1 it goes back to the state below.
               if (m_bIsHandFinisedAnim) {
                  if (m_pHand.m_animObject.nCurrentAction == 1) {
                     if (m_nextState != -1) {
                        FN_PushState_Game(m_nextState);
                     } else {
                        FN_PopState_Game();
                     }
                  } else {
                     if (m_pHand.m_animObject.nCurrentAction == 1) {
                        m_pBallMovedByHand.m_animObject.addToDrawList();
                     }
                  }
               } else {
                  if (m_pHand.m_animObject.nCurrentAction == 1) {
                     m_pBallMovedByHand.m_animObject.addToDrawList();
                  }
               }
            }
         }
      } else if (event == 0) {
         // Hand starts on action 0 with its animation unfinished. The cue and aiming line are
         // hidden while a ball is carried.
         m_bIsHandFinisedAnim = false;

         m_pHand.m_animObject.setCurrentAction(0);
         m_pHand.m_inactive = false;
         m_pHand.m_animObject.addToDrawList();
         m_pHand.m_animObject.bUseWiseDraw = false;
         {
            m_pCueBall.m_animObject.bUseWiseDraw = false;
            m_pCueBall.m_animObject.bNeedDrawUpdate = true;
            m_pCue.m_animObject.removeFromDrawList();
            m_pAimingLine.removeFromDrawList();
         }
         m_bRefreshBackbuffer = true;

         Show_SoftKeyText(-1, 6815765);
      } else if (event == 2) {
         m_bIsBallPlacementLostFocus = false;

         m_pBallMovedByHand.update();
         m_pBallMovedByHand.m_animObject.bUseWiseDraw = true;
         m_pBallMovedByHand.m_animObject.bNeedDrawUpdate = true;

         m_pHand.m_animObject.removeFromDrawList();

         m_pCueBall.m_animObject.bUseWiseDraw = true;
         m_pCueBall.m_animObject.bNeedDrawUpdate = true;

         if (m_pPlayerType[m_nCurrentPlayer] == -1) {
            Show_SoftKeyText(6815767, 6815765);
         }

         // Reads the state below this one, so this state must never sit at depth 0. The aiming
         // line and cue come back only when returning to state 9 outside game mode 4.
         if ((SM_Game_state[SM_Game_depth - 1] == 9) && (GameCanvasEx.m_nGameMode != 4)) {
            {
               m_pAimingLine.nCurrentAction = 0;
               m_pAimingLine.addToDrawList();
               m_pCue.m_animObject.addToDrawList();
               m_pCueBall.m_animObject.bUseWiseDraw = false;
            }
         }

         Game_BackBuffer_Refresh(true);

         s_bUpdateIngameRegion = true;
      }
   }

	/**
	 * State handler: diff 0 sets up, 1 runs once per update, 2 tears down; any other value does
	 * nothing.
	 */
	void SM_GamekState_AI_Scratch(int diff, boolean resume) {
		if (diff == 1) {
			SM_AI_update(SM_AI_state[SM_AI_depth], 1, true);
			m_pCue.update();// mise ajour de la possition de la canne
			++m_iThinking;
			// Action 2 marks the AI as finished. Checking for it keeps the timer from restarting
			// on every later frame.
			if (SM_AI_state[SM_AI_depth] == -1 && m_pAnimThinking.nCurrentAction != 2) {
				m_pAnimThinking.setCurrentAction(2);
				Game_Timer_Start(500);
			} else {
				// Action 0 switches to looping action 1 only after more than 3 updates. SetShot
				// uses 3 or more.
				if (m_iThinking > 3) {
					if (m_pAnimThinking.nCurrentAction == 0) {
						m_pAnimThinking.setCurrentAction(1);
						m_pAnimThinking.bLoop = true;
					}

				}
			}

			Game_BackBuffer_Refresh();
			// Placement is committed only after the AI state reaches -1 and the timer started with
			// 500 at that moment has elapsed.
			if (resume && SM_AI_state[SM_AI_depth] == -1 && Game_Timer_IsTimeElapsed()) {
				// While the cue ball still collides, it is moved 65536 (1.0 in 16.16) along x each
				// frame until this check passes.
				if (!PhysicalObject.PhysicEngine_isColliding(m_pCueBall)) {
					// On the first clear pass, the chosen spot is kept in point0, the ball goes
					// back to its saved position and state 58 is pushed. On a later pass the shot
					// is set and this state popped.
					if (m_bBallHasBeenPlace) {
						m_pHand.m_animObject.setCurrentAction(0);
						SoundPlay(6, false, 1);
						m_bHasShotBeenSet = true;
						m_fPower_Interface = m_fPower_Effective;
						FN_PopState_Game();
					} else {
						m_bBallHasBeenPlace = true;
						m_nextState = -1;
						Vector2D_setTo3(m_pCueBall.point0, m_pCueBall.x, m_pCueBall.y);
						m_pCueBall.setPosition(m_oldCueBallPos[0], m_oldCueBallPos[1]);
						FN_PushState_Game(58);
					}
					return;
				} else {
					// Still overlapping another ball: shift the cue ball and retry
					m_pCueBall.move(65536, 0);
				}

			}

			// For all layer, update animation
			UpdateAnimationMovement(null);
			UpdateThinking();
		} else {
			if (diff == 0) {

				m_pCue.m_animObject.nCurrentAction = 0;

				Show_SoftKeyText(-1, 6815765);
				m_pCueBall.m_inactive = false;
				m_pCueBall.bDesactivated = false;
				m_pCueBall.jumpTimeLeft = 0;
				m_pCueBall.jumpStep = 0;
				m_pCueBall.m_animObject.setCurrentAction(2);
				m_pCueBall.m_timeAnimBallInPocket = 3;
				// Saved so the ball can be put back before state 58 runs.
				Vector2D_setTo3(m_oldCueBallPos, m_pCueBall.x, m_pCueBall.y);
				// Before the break, the spot comes from the behaviour table for the character in
				// slot 1. Each character has 14 entries, with 9 and 10 as x and y; character 2
				// reads indices 37 and 38.
				if (!m_bIsBreakDone) {
					m_pCueBall.x = m_pAI_Behavior_Table[(m_iCharacter_Player[1] * 14) + 9];
					m_pCueBall.y = m_pAI_Behavior_Table[(m_iCharacter_Player[1] * 14) + 10];
				} else {
					// Fixed-point 16.16 position
					m_pCueBall.x = 1196032;
					m_pCueBall.y = -3112960;
				}

				m_bRefreshBackbuffer = true;
				// Restart the AI state machine at depth 0, state 0, before its first update.
				SM_AI_depth = 0;
				SM_AI_state[SM_AI_depth] = 0;
				SM_AI_update(0, 0, false);
				m_pAnimThinking.setPosition(m_tableOffset_X + 220, m_tableOffset_Y + 198);
				m_pAnimThinking.setCurrentAction(0);
				m_pAnimThinking.bLoop = false;
				m_pAnimThinking.addToDrawList();
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
				// For all layer, update animation
				InitAnimationMovement(null);
				UpdateThinking();
			} else {
				if (diff == 2) {
					m_pCue.update();
					if (m_bIsPositionWhiteBall) {
						m_bIsPositionWhiteBall = false;
						Game_BackBuffer_Refresh(true);
					}
					m_pCue.m_animObject.addToDrawList();
					m_pHand.m_inactive = true;
					m_pAnimThinking.removeFromDrawList();
					m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
					m_iThinking = 0;
					Game_Timer_Stop();
					m_bBallHasBeenPlace = true;
				}

			}
		}
	}

	void SM_GamekState_AI_SetShot(int diff, boolean resume) {
		if (diff == 1) {
			// The state below this one on the stack runs first, so its pause handling can set
			// m_bIsGamePaused.
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			if (m_bIsGamePaused) {
				// This flag makes the next unpaused update put the thinking animation and cue back
				// in the draw list.
				m_bIsAiSetShotLostFocus = true;
				m_pAnimThinking.removeFromDrawList();
				m_iThinking = 0;
				m_pCue.m_animObject.removeFromDrawList();
				FN_PushState_Game(26);
				return;
			} else {
				SM_AI_update(SM_AI_state[SM_AI_depth], 1, true);
				if (m_bIsAiSetShotLostFocus) {
					m_bIsAiSetShotLostFocus = false;
					m_pAnimThinking.addToDrawList();
					m_pCue.m_animObject.addToDrawList();
				}

				m_pCue.update();// mise ajour de la possition de la canne
				++m_iThinking;
				if (SM_AI_state[SM_AI_depth] == -1 && m_pAnimThinking.nCurrentAction != 2) {
					m_pAnimThinking.setCurrentAction(2);
					Game_Timer_Start(500);
				} else {
					if (m_iThinking >= 3) {
						if (m_pAnimThinking.nCurrentAction == 0) {
							m_pAnimThinking.setCurrentAction(1);
							m_pAnimThinking.bLoop = true;
						}

					}
				}

				if (resume) {
					// Bit 0x8000 set now but not in the previous state means a fresh press this
					// frame. It is handled like a pause.
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0) {
						m_bIsAiSetShotLostFocus = true;
						m_pAnimThinking.removeFromDrawList();
						m_iThinking = 0;
						m_pCue.m_animObject.removeFromDrawList();
						FN_PushState_Game(26);
						return;
					} else {
						if (SM_AI_state[SM_AI_depth] == -1 && Game_Timer_IsTimeElapsed()) {
							if (m_bIsAIRefusePushOut) {
								Dialog_Enqueue(6488143, 1);
								FN_SwitchState_Game(22);
							} else {
								m_bAskAcceptPushOut = false;
								m_pPowerBar[m_nCurrentPlayer].addToDrawList();
								m_bHasShotBeenSet = true;
								m_fPower_Interface = m_fPower_Effective;
								FN_PopState_Game();
							}

							return;
						}
					}
				}
				UpdateAnimationMovement(null);
				UpdateThinking();
			}

		} else {
			if (diff == 0) {
				Show_SoftKeyText(-1, 6815765);
				m_bIsAiSetShotLostFocus = false;
				SM_AI_depth = 0;
				SM_AI_state[SM_AI_depth] = 0;
				SM_AI_update(0, 0, false);
				m_pCue.update();// mise ajour de la possition de la canne
				m_pCue.m_animObject.addToDrawList();
				m_pAimingLine.removeFromDrawList();
				m_pAnimThinking.setPosition(m_tableOffset_X + 220, m_tableOffset_Y + 198);

				m_pAnimThinking.setCurrentAction(0);
				m_pAnimThinking.bLoop = false;
				m_pAnimThinking.addToDrawList();
				m_pCharacters[m_iCharacter_Player[1]].addToDrawList();
				// For all layer, update animation
				InitAnimationMovement(null);
				UpdateThinking();
				// Wise drawing for the cue stays on only while this state is active; exit clears
				// it.
				m_pCue.m_animObject.bUseWiseDraw = true;
				m_pCue.m_animObject.bNeedDrawUpdate = true;

			} else {
				if (diff == 2) {
					m_pAnimThinking.removeFromDrawList();
					m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();
					m_pCue.m_animObject.bUseWiseDraw = false;
					Game_BackBuffer_Refresh(true);
					m_iThinking = 0;
					Game_Timer_Stop();
				}

			}
		}
	}

	void SM_GamekState_SetTarget(int val, boolean firsttime)
	{
		// per-frame update
		if (val == 1)
		{
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			s_bUpdateIngameRegion = true;
			// Pause is checked before any input. The flashing ball is hidden so it is not drawn
			// under the pause state.
			if (m_bIsGamePaused)
			{
				if (m_pFlashingBall != null)
					m_pFlashingBall.removeFromDrawList();

				m_bIsInGameMenuDesactivated = true;
				m_bIsStateSetTargetLostFocus = true;
				m_pCueBall.m_animObject.bUseWiseDraw = true;
				FN_PushState_Game(26);
				return;
			}

			// Soft keys depend on cue-ball-in-hand and mode 4. In mode 4 with a forced tutorial,
			// the current soft keys are left unchanged.
			if (!m_bCueBallInHand && m_nGameMode != 4)
			{
				Show_SoftKeyText(-1, 6815765);
			}
			else if (m_nGameMode != 4)
			{
				Show_SoftKeyText(6815767, 6815765);
			}
			else if (!m_bForceTutorial)
			{
				Show_SoftKeyText(6815760, 6815765);
			}
			// Key handling and state changes run only on the first call. Aiming below runs on
			// every call.
			if (firsttime)
			{
				// The flag is set whenever another state was pushed over this one. On return, the
				// cue line is rebuilt and the cue drawn normally again.
				if (m_bIsStateSetTargetLostFocus)
				{
					m_bRecalculateCueLine = true;
					m_bIsStateSetTargetLostFocus = false;
					m_pCue.m_animObject.bUseWiseDraw = false;
				}
				if (!Dialog_IsQueueEmpty())
				{
					m_bIsStateSetTargetLostFocus = true;
					m_pCueBall.m_animObject.bUseWiseDraw = true;
					FN_PushState_Game(40);
					return;
				}
				if (m_nFocusedPlayer != m_nCurrentPlayer)
				{
					m_bIsStateSetTargetLostFocus = true;
					m_pCueBall.m_animObject.bUseWiseDraw = true;
					m_nFocusedPlayer = m_nCurrentPlayer;
					FN_PushState_Game(65);
					return;
				}
				if (m_bIsPositionWhiteBall && m_bCueBallInHand)
				{
					// Stores the cue ball's current position in point0 before it is handed to
					// state 58 for placement.
					m_pCueBall.point0[0] = m_pCueBall.x;
					m_pCueBall.point0[1] = m_pCueBall.y;
					m_pBallMovedByHand = m_pCueBall;
					m_bIsStateSetTargetLostFocus = true;
					FN_PushState_Game(58);
					return;
				}
				// Each branch shows one tutorial message and then pushes state 40, so only one
				// dialog is queued per frame.
				if (m_bCueIsAimingBall && m_nBallToAimToDisplayDialog > 0)
				{
					if (m_nCurrentTutorial == 5)
					{
						if (m_nBallToAimToDisplayDialog == 3)
						{
							// Net step change depends on the key: from step 0, not pressed goes to
							// 2, then 1, shows resource index 2, and ends back at 0. Pressed stays
							// at 2 and shows index 3.
							m_nTutorialMessageStep += 2;
							if (!m_bIsTutorialKeysAllowedPressed)
							{
								m_nTutorialMessageStep--;
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								m_nTutorialMessageStep--;
								// Points the aim from the cue ball at ball 2.
								Vector2D_setTo3(m_cueTargetDirection, m_pBalls[2].x - m_pCueBall.x, m_pBalls[2].y - m_pCueBall.y);
								m_bRecalculateCueLine = true;
							}
							else
							{
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								m_nTutorialKeysAllowed = 0;
								m_nBallToAimToDisplayDialog = 0;
							}
						}
						else
						{
							m_nTutorialMessageStep += 2;
							if (!m_bIsTutorialKeysAllowedPressed)
							{
								m_nTutorialMessageStep--;
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								Vector2D_setTo3(m_cueTargetDirection, 0, 1);
								m_bRecalculateCueLine = true;
								m_nTutorialMessageStep--;
							}
							else
							{
								Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
								// 392 * 128 = 50176 (0xC400), which includes the 0x400 bit tested
								// below, so that key press counts for the tutorial.
								m_nTutorialKeysAllowed = 392 * 128;
								m_nBallToAimToDisplayDialog = 3;
								m_bIsTutorialKeysAllowedPressed = false;
							}
						}
					}
					else
					{
						m_nTutorialMessageStep++;
						Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
						m_nBallToAimToDisplayDialog = 0;
					}
					m_bCueIsAimingBall = false;
					m_bIsStateSetTargetLostFocus = true;
					m_pCueBall.m_animObject.bUseWiseDraw = true;
					FN_PushState_Game(40);
					return;
				}
				if (m_gameCurrentType == 56 && m_nCurrentTutorial == 4)
				{
					boolean bStepReached = false;
					if (m_nTutorialMessageStep == 0 && s_topCamera)
					{
						bStepReached = true;
					}
					else if (m_nTutorialMessageStep == 1 && !s_topCamera)
					{
						bStepReached = true;
					}
					else if (m_nTutorialMessageStep == 2 && s_cueCameraOffset == -400)
					{
						bStepReached = true;
						m_nBallToAimToDisplayDialog = 2;
					}
					else if (m_nTutorialMessageStep == 4 && s_cueCameraOffset == 300)
					{
						bStepReached = true;
						m_nBallToAimToDisplayDialog = 3;
					}
					else if (m_nTutorialMessageStep == 6)
					{
						bStepReached = true;
					}
					if (bStepReached)
					{
						m_nTutorialMessageStep++;
						Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][1 + m_nTutorialMessageStep], 1);
					}
				}

				//! cheat mode
				if (cheat_to_win_enabled && (Keypad_State_Current & 0x80) != 0)
				{
					playerWin();
				}

				// Toggles only on a new press of 0x800, so holding the key does not flip the flag
				// every frame.
				if (cheat_bUnlocked && (Keypad_State_Current & ~Keypad_State_Old & 0x800) != 0)
					cheat_bActive = !cheat_bActive;

				if (cheat_bActive)
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 2) != 0)
					{
						Game_BackBuffer_Refresh(true);
						cheat_bActive = false;
						m_bCueBallInHand = true;
						m_bBallHasBeenPlace = false;
						m_bIsPositionWhiteBall = true;
						m_pHand.x = m_pCueBall.x;
						m_pHand.y = m_pCueBall.y;
						m_pHand.point0[0] = m_pCueBall.point0[0];
						m_pHand.point0[1] = m_pCueBall.point0[1];
						FN_SwitchState_Game(58);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 8) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						m_gameResult = 1;
						FN_SwitchState_Game(6);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x10) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						m_gameResult = 2;
						FN_SwitchState_Game(6);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 4) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						if (!m_bFirstShot)
						{
							m_bFirstShot = false;
							m_bHasShotBeenSet = true;
							m_bReplayShot = true;
						}
						FN_PopState_Game();
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x20) != 0)
					{
						m_bRefreshBackbuffer = true;
						cheat_bActive = false;
						for (int i = 0; i < 4; i++)
							Game_UnlockItems(i, false);
						Game_Options_Save();
						SoundPlay(10, true, 1);
					}
				}
				else
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
					{
						FN_SwitchState_Game(17);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 1) != 0
								&& !m_bEnglishIsDisabled)
					{
						s_bUpdateIngameRegion = true;
						FN_SwitchState_Game(10);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0)
					{
						if (m_pFlashingBall != null)
							m_pFlashingBall.removeFromDrawList();
						m_bIsStateSetTargetLostFocus = true;
						m_pCueBall.m_animObject.bUseWiseDraw = true;
						FN_PushState_Game(26);
						return;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
					{
						if (m_nGameMode == 4 && !m_bForceTutorial)
						{
							m_nStateMachineArgument = 8;
							FN_PopAllAndSwitchState_Game(38);
							return;
						}
						if (m_bCueBallInHand)
							m_bIsPositionWhiteBall = true;
					}
					// Held rather than newly pressed, and skipped when rules is 1.
					if (m_nRules != 1 && (Keypad_State_Current & 0x200) != 0)
					{
						m_bIsStateSetTargetLostFocus = true;
						FN_PushState_Game(42);
						return;
					}
				}
			}
			// Puts the ball-in-hand soft keys back if another state hid them.
			if (m_bCueBallInHand && !SoftKey_IsShowed(0))
				Show_SoftKeyText(6815767, 6815765);
			if (!cheat_bActive)
			{
				// This uses the flag from the previous frame, so the aimed ball is checked one
				// frame after the cue moved. The flag is then cleared for this frame's keys.
				if (s_bAimMoved)
					CheckBallToAim();
				s_bAimMoved = false;
				if (Keypad_IsKeyPressed_DelayCheck(262160))
				{
					s_bAimMoved = true;
					MoveAim(m_iCueRotationCurrentSpeed);
				}
				else if (Keypad_IsKeyPressed_DelayCheck(524352))
				{
					s_bAimMoved = true;
					MoveAim(-m_iCueRotationCurrentSpeed);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x400) != 0)
				{
					if ((m_nTutorialKeysAllowed & 0x400) != 0)
						m_bIsTutorialKeysAllowedPressed = true;
					s_bAimMoved = true;
					MoveAim(0x200000);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x2) != 0)
				{
					if ((m_nTutorialKeysAllowed & 0x2) != 0)
						m_bIsTutorialKeysAllowedPressed = true;
					s_bAimMoved = true;
					MoveAim_NextBall(1);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x8) != 0)
				{
					if ((m_nTutorialKeysAllowed & 0x8) != 0)
						m_bIsTutorialKeysAllowedPressed = true;
					s_bAimMoved = true;
					MoveAim_NextBall(-1);
				}
				else if ((Keypad_State_Current & 0x100100) != 0)
				{
					// Camera offset moves in steps of 20 and is clamped to -400..300. The clamp
					// lands exactly on those bounds, which lets the tutorial compare them with ==.
					s_cueCameraOffset = (float)Math.max((double)(s_cueCameraOffset - 20), -400.0F);
				}
				else if ((Keypad_State_Current & 0x20004) != 0)
				{
					s_cueCameraOffset = (float)Math.min((double)(s_cueCameraOffset + 20), 300.0F);
				}
				else if ((Keypad_State_Current & 0x800) != 0)
				{
					s_cueCameraOffset = 0;
				}
				if (s_bAimMoved)
				{
					m_pAimingLine.nCurrentAction = 0;
					m_bRecalculateCueLine = true;
					// Holding an aim key speeds rotation by 4096 per frame, up to 131072 (32 *
					// 4096). Starting from 4096, the cap is reached after 31 frames.
					m_iCueRotationCurrentSpeed = Math.min(m_iCueRotationCurrentSpeed + 1024 * 4, 32 * 1024 * 4);
					m_pCue.update();
				}
				else
				{
					// Any frame without aim movement drops rotation back to the starting speed of
					// 4096, the same value the field starts with.
					m_iCueRotationCurrentSpeed = 1024 * 4;
				}
			}
			// Precedence reads as (break done and rules 0 or 1) or rules 2, and in every case a
			// next ball must be set.
			if ((m_bIsBreakDone && (m_nRules == 0 || m_nRules == 1) || m_nRules == 2)
				&& m_nextBall_NineBall != 0)
			{
				// Created once and then reused. Its frame index is the next ball number.
				if (m_pFlashingBall == null)
				{
					m_pFlashingBall = new AnimatedObject();
					m_pFlashingBall.InitAnimatedObject(89, 0, 0, -(100 - 1), -(100 - 1), -(100 - 1), 1, 0, true);
				}
				m_pFlashingBall.nCurrentFrame = (short)m_nextBall_NineBall;
				if (m_pPlayerType[m_nCurrentPlayer] == -1)
				{
					// Blinks by toggling draw-list membership on the parity of the time tick.
					if ((m_iTimeTick & 1) == 0)
						m_pFlashingBall.addToDrawList();
					else
						m_pFlashingBall.removeFromDrawList();
				}
				m_pFlashingBall.bNeedDrawUpdate = true;
			}
			// Cycles through the 11 values 0..10.
			if (++s_currentGhostBallHighlight > 10)
				s_currentGhostBallHighlight = 0;
		}
		// state entered
		else if (val == 0)
		{
			// Entering resets shot state and draw order. It also forces a cue-line rebuild,
			// because the aim may come from a previous shot.
			m_bIsTutorialKeysAllowedPressed = false;
			m_bRecalculateCueLine = true;
			m_bIsStateSetTargetLostFocus = false;
			if (!m_bCueBallInHand && m_nGameMode != 4)
			{
				Show_SoftKeyText(-1, 6815765);
			}
			else if (m_nGameMode != 4)
			{
				Show_SoftKeyText(6815767, 6815765);
			}
			else if (!m_bForceTutorial)
			{
				Show_SoftKeyText(6815760, 6815765);
			}
			m_bIsJumpOccured = false;
			m_bReplayShot = false;
			InitializeShot();
			Game_SetBallWiseDraw(true, true, true, false);
			m_pPowerBar[0].removeFromDrawList();
			m_pPowerBar[1].removeFromDrawList();
			m_pCue.m_animObject.addToDrawList();
			m_pCue.update();
			m_pAimingLine.nCurrentAction = 0;
			m_pAimingLine.addToDrawList();
			m_pCueBall.m_animObject.bUseWiseDraw = false;
			m_isView3DUsed = false;
			Game_UpdateRadialOrder();
			Game_BackBuffer_Refresh(true);
		}
		// state left
		else if (val == 2)
		{
			// Leaving hides aiming aids and sets the cue to action 1.
			m_bIsTutorialKeysAllowedPressed = false;
			m_bIsStateSetTargetLostFocus = false;
			if (m_pFlashingBall != null && m_pFlashingBall.isInDrawList())
				m_pFlashingBall.removeFromDrawList();
			m_pAimingLine.removeFromDrawList();
			m_pCueBall.m_animObject.bUseWiseDraw = true;
			m_pCue.m_animObject.nCurrentAction = 1;
			Game_BackBuffer_Refresh(true);
		}
	}

	void SM_GamekState_SetEnglish(int val, boolean firsttime)
	{
		// per-frame update
		if (val == 1)
		{
			s_bUpdateIngameRegion = true;
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			if (m_bIsGamePaused)
			{
				FN_PushState_Game(26);
				return;
			}
			Show_SoftKeyText(6815770, 6815765);
			// English is adjusted on every call in steps of 16384 along one axis. Only the first
			// matching key applies.
			if (Keypad_IsKeyPressed_DelayCheck(524352))
			{
				MoveEnglish(16 * 1024, 0);
			}
			else if (Keypad_IsKeyPressed_DelayCheck(262160))
			{
				MoveEnglish(-16 * 1024, 0);
			}
			else if (Keypad_IsKeyPressed_DelayCheck(131076))
			{
				MoveEnglish(0, -16 * 1024);
			}
			else if (Keypad_IsKeyPressed_DelayCheck(1048832))
			{
				MoveEnglish(0, 16 * 1024);
			}
			if (firsttime)
			{
				if (!Dialog_IsQueueEmpty())
				{
					FN_PushState_Game(40);
				}
				else if (m_nFocusedPlayer != m_nCurrentPlayer)
				{
					m_nFocusedPlayer = m_nCurrentPlayer;
					FN_PushState_Game(65);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0)
				{
					FN_PushState_Game(26);
				}
				else if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0 ||
					(Keypad_State_Current & ~Keypad_State_Old & 1) != 0)
				{
					m_pView3D.removeFromDrawList();
					m_pCue.m_animObject.bUseWiseDraw = false;
					m_pAimingLine.bUseWiseDraw = false;
					m_pCueBall.m_animObject.bUseWiseDraw = false;
					m_isView3DOn = false;
					m_isView3DUsed = false;
					m_bRefreshBackbuffer = true;
					FN_SwitchState_Game(9);
				}
				else
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x800) != 0
						&& !m_bMasseIsDisabled)
					{
						m_englishSpecial = !m_englishSpecial;

						if (m_gameCurrentType == 56 && m_nCurrentTutorial == 3 && m_englishSpecial && m_nTutorialMessageStep == 1)
						{
							// The dialog argument is 2 while the 3D view is shown and 1 otherwise.
							Dialog_Enqueue(6488083, m_pView3D.isInDrawList() ? 2 : 1);
						}
						m_pView3D.bNeedDrawUpdate = true;
					}
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
					{
						m_pView3D.removeFromDrawList();
						m_isView3DOn = false;
						FN_SwitchState_Game(17);
					}
				}
			}
		}
		// state entered
		else if (val == 0)
		{
			// Masse is re-enabled each time this state is entered.
			m_bMasseIsDisabled = false;
			Game_BackBuffer_Refresh(true);
			Show_SoftKeyText(6815770, 6815765);
			Game_Constructor_kState_SetEnglish();
		}
	}

	void SM_GamekState_WaitPowerUp(int val, boolean firsttime)
	{
		// per-frame update
		if (val == 1)
		{
			SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
			if (m_bIsGamePaused)
			{
				FN_PushState_Game(26);
				return;
			}
			m_pCue.update();
			if (firsttime)
			{
				if ((Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
				{
					FN_SwitchState_Game(17);
				}
				else
				{
					if ((Keypad_State_Current & ~Keypad_State_Old & 0x8000) != 0)
					{
						FN_PushState_Game(26);
					}
				}
			}
		}
		// state entered
		else if (val == 0)
		{
			s_bUpdateIngameRegion = true;
			// Power starts at zero for each shot. Key repeat is turned off so a held key does not
			// count as repeated presses.
			m_fPower_Interface = 0;
			m_pCueBall.m_animObject.bNeedDrawUpdate = true;
			Game_BackBuffer_Refresh(true);
			Keypad_IsRepeatingEvents = false;
		}
	}
    
    void SM_GamekState_PowerUp(final int stateop, final boolean dologic) {
        if (stateop == 1) {
            // Runs the state stored at SM_Game_depth - 1 as an update with dologic false, before
            // this state reads input.
            this.SM_Game_update(GameCanvasEx.SM_Game_state[GameCanvasEx.SM_Game_depth - 1], 1, false);
            // On pause, the LostFocus flag records that drawing settings were changed. The pause
            // state 26 is then pushed on top of this one.
            if (GameCanvasEx.m_bIsGamePaused) {
                GameCanvasEx.m_bIsStatePowerUpLostFocus = true;
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].removeFromDrawList();
                GameCanvasEx.m_pCue.m_animObject.bUseWiseDraw = true;
                this.FN_PushState_Game(26);
                return;
            }
            // Returning from the pause state restores the drawing settings that were changed when
            // focus was lost.
            if (GameCanvasEx.m_bIsStatePowerUpLostFocus) {
                this.Show_SoftKeyText(6815770, 6815765);
                GameCanvasEx.m_bIsStatePowerUpLostFocus = false;
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].addToDrawList();
                GameCanvasEx.m_pCue.m_animObject.bUseWiseDraw = false;
            }
            if (dologic) {
                // Current & ~Old keeps only keys pressed this frame and not the last one, so a
                // held key fires once.
                if ((GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x200020) != 0x0) {
                    GameCanvasEx.m_bHasShotBeenSet = true;
                    this.FN_PopState_Game();
                    return;
                }
                // A newly pressed 0x8000 key pauses the same way the pause flag does.
                if ((GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x8000) != 0x0) {
                    GameCanvasEx.m_bIsStatePowerUpLostFocus = true;
                    GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].removeFromDrawList();
                    GameCanvasEx.m_pCue.m_animObject.bUseWiseDraw = true;
                    this.FN_PushState_Game(26);
                    return;
                }
                if ((GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x4000) != 0x0) {
                    // Cancelling drops the charged power back to zero before leaving the state.
                    GameCanvasEx.m_fPower_Interface = 0;
                    GameCanvasEx.m_pCue.update();
                    GameCanvasEx.m_bRefreshBackbuffer = true;
                    if (GameCanvasEx.m_nGameMode == 4) {
                        GameCanvasEx.m_nTutorialStep = 0;
                    }
                    this.FN_PopState_Game();
                    return;
                }
            }
            GameCanvasEx.m_pCue.update();
            this.Game_Update_PowerUp();
            // The effective power follows the interface power every frame. PowerDownEndAnim reads
            // it on entry, so it holds the last charged value.
            GameCanvasEx.m_fPower_Effective = GameCanvasEx.m_fPower_Interface;
            // Key repeat stays off while charging power. The exit branch turns it back on.
            GameCanvasEx.Keypad_IsRepeatingEvents = false;
        }
        else if (stateop == 0) {
            // stateop 0 sets the state up, 1 runs each frame and 2 tears it down.
            GameCanvasEx.m_isPowerUpOn = true;
            GameCanvasEx.m_bIsStatePowerUpLostFocus = false;
            this.Show_SoftKeyText(6815770, 6815765);
            GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = false;
            GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].addToDrawList();
            GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 5;
            GameCanvasEx.m_powerIncreasing = true;
            GameCanvasEx.m_fPower_Interface = 0;
            GameCanvasEx.m_pCue.update();
            this.Game_BackBuffer_Refresh(true);
        }
        else if (stateop == 2) {
            GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 1;
            GameCanvasEx.Keypad_IsRepeatingEvents = true;
            GameCanvasEx.m_isPowerUpOn = false;
        }
    }
    
    void SM_GamekState_PowerDownEndAnim(final int stateop, final boolean dologic) {
        if (stateop == 1) {
            this.SM_Game_update(GameCanvasEx.SM_Game_state[GameCanvasEx.SM_Game_depth - 1], 1, false);
            if (GameCanvasEx.m_bIsGamePaused) {
                GameCanvasEx.m_bIsPowerDownEndAnimLostFocus = true;
                GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 0;
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = true;
                this.FN_PushState_Game(26);
                return;
            }
            if (GameCanvasEx.m_bIsPowerDownEndAnimLostFocus) {
                GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 4;
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = false;
                GameCanvasEx.m_bIsPowerDownEndAnimLostFocus = false;
            }
            GameCanvasEx.m_pCue.update();
            if (dologic) {
                if ((GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x8000) != 0x0) {
                    GameCanvasEx.m_bIsPowerDownEndAnimLostFocus = true;
                    GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 0;
                    GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = true;
                    this.FN_PushState_Game(26);
                    return;
                }
                // The stroke lands once the cue distance reaches 69632 or less. Power above 8192
                // picks the stronger hit sound.
                if (GameCanvasEx.m_cueDistanceFromBall <= 69632) {
                    if (GameCanvasEx.m_fPower_Interface > 8192) {
                        SoundPlay(12, true, 1);
                    }
                    else {
                        SoundPlay(11, true, 1);
                    }
                    // The first stroke goes to the break check in state 20; later strokes go
                    // straight to state 21.
                    if (!GameCanvasEx.m_bIsBreakDone) {
                        this.FN_SwitchState_Game(20);
                        return;
                    }
                    this.FN_SwitchState_Game(21);
                }
            }
        }
        else if (stateop == 0) {
            GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = false;
            // Power of 13108 or more marks a big swing. The flag is cleared on exit.
            if (GameCanvasEx.m_fPower_Effective >= 13108) {
                GameCanvasEx.s_bIsBigSwing = true;
            }
            GameCanvasEx.m_bIsPowerDownEndAnimLostFocus = false;
            GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 4;
            this.Show_SoftKeyText(-1, 6815765);
        }
        else if (stateop == 2) {
            // Leaving resets the power and hides the aiming line. The player name and interface
            // ball drawings are flagged for redraw.
            GameCanvasEx.m_fPower_Interface = 0;
            GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 10;
            GameCanvasEx.m_pAimingLine.removeFromDrawList();
            GameCanvasEx.m_pAimingLine.bUseWiseDraw = false;
            GameCanvasEx.m_fadeOutTimeLeft = 750;
            GameCanvasEx.m_bRefreshBackbuffer = true;
            GameCanvasEx.m_pPlayerName[0].bUseWiseDraw = true;
            GameCanvasEx.m_pPlayerName[0].bNeedDrawUpdate = true;
            GameCanvasEx.m_pInterfaceBall[0].bNeedDrawUpdate = true;
            GameCanvasEx.m_pInterfaceBall[1].bUseWiseDraw = true;
            GameCanvasEx.m_pPlayerName[1].bUseWiseDraw = true;
            GameCanvasEx.m_pPlayerName[1].bNeedDrawUpdate = true;
            GameCanvasEx.m_pInterfaceBall[1].bNeedDrawUpdate = true;
            GameCanvasEx.s_bIsBigSwing = false;
        }
    }
    
    void SM_GamekState_CheckBreak(final int stateop, final boolean dologic) {
        if (stateop == 1) {
            this.SM_Game_update(GameCanvasEx.SM_Game_state[GameCanvasEx.SM_Game_depth - 1], 1, false);
            if (GameCanvasEx.m_bIsGamePaused) {
                GameCanvasEx.m_bIsCheckBreakLostFocus = true;
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = true;
                this.FN_PushState_Game(26);
                return;
            }
            if (GameCanvasEx.m_bIsCheckBreakLostFocus) {
                GameCanvasEx.m_bIsCheckBreakLostFocus = false;
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = false;
            }
            GameCanvasEx.m_pCue.update();
            // Action 9 is set only at exactly 69632. Action 8 is set while the cue is farther than
            // the swing distance.
            if (GameCanvasEx.m_cueDistanceFromBall == 69632) {
                GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 9;
            }
            else if (GameCanvasEx.m_cueDistanceFromBall > GameCanvasEx.m_nCueSwingDistance) {
                GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 8;
            }
            if (dologic) {
                if ((GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x8000) != 0x0) {
                    GameCanvasEx.m_bIsCheckBreakLostFocus = true;
                    GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].bUseWiseDraw = true;
                    this.FN_PushState_Game(26);
                    return;
                }
                // The break is simulated ahead of time, up to 3 stored frames, and the work is
                // spread over calls. Each call advances to at most two collisions. A positive time
                // left means the current 100-unit frame is not finished yet. A negative result
                // means it is done, so the next call stores it.
                if (GameCanvasEx.m_nBreak_FramesBeforePlay != -1 && !GameCanvasEx.m_bIsBreakDone && GameCanvasEx.m_nBreak_FramesStored != 3) {
                    if (GameCanvasEx.m_nBreak_TimeLeftInFrame > 0) {
                        for (int i = 0; i < 2; ++i) {
                            GameCanvasEx.m_nBreak_TimeLeftInFrame = PhysicalObject.PhysicEngine_updateBallsToFirstCollision(PhysicalObject.PhysicEngine_pRootBalls_sim, GameCanvasEx.m_nBreak_TimeLeftInFrame, true);
                            // A negative return ends the frame early. The next call then sees a
                            // non-positive time left and stores the frame instead of simulating.
                            if (GameCanvasEx.m_nBreak_TimeLeftInFrame < 0) {
                                return;
                            }
                        }
                        return;
                    }
                    if (GameCanvasEx.m_nBreak_FramesStored < 3) {
                        if (GameCanvasEx.m_nBreak_FramesStored == 0) {
                            Break_InitFirstFrame();
                        }
                        Break_StoreFrame();
                    }
                    // Each stored frame covers a fresh 100 units of simulation time.
                    GameCanvasEx.m_nBreak_TimeLeftInFrame = 100;
                }
                else if (GameCanvasEx.m_cueDistanceFromBall > GameCanvasEx.m_nCueSwingDistance) {
                    // Keeps the collision count reached by the pre-simulation. PlayBreak writes it
                    // back into m_nbCollisions once the replay ends.
                    GameCanvasEx.m_nBreak_nbCollisions = GameCanvasEx.m_nbCollisions;
                    this.FN_SwitchState_Game(19);
                }
            }
        }
        else if (stateop == 0) {
            GameCanvasEx.s_bIsWaitForInterrupt = false;
            GameCanvasEx.m_bSaveFirstBallCollision = true;
            this.Game_Constructor_kState_CheckBreak();
        }
    }
    
    void SM_GamekState_PlayBreak(final int stateop, final boolean dologic) {
        if (stateop == 1) {
            this.SM_Game_update(GameCanvasEx.SM_Game_state[GameCanvasEx.SM_Game_depth - 1], 1, false);
            // This state pushes 75 on pause, not 26.
            if (GameCanvasEx.m_bIsGamePaused) {
                this.FN_PushState_Game(75);
                return;
            }
            if (GameCanvasEx.m_bIsStatePlayBreakLostFocus) {
                GameCanvasEx.m_bRecalculateCueLine = true;
                GameCanvasEx.m_bIsStatePlayBreakLostFocus = false;
                GameCanvasEx.m_pCue.m_animObject.bUseWiseDraw = false;
                for (int i = 0; i < 16; ++i) {
                    if (!GameCanvasEx.m_pBalls[i].m_inactive) {
                        GameCanvasEx.m_pBalls[i].m_animObject.bUseWiseDraw = false;
                    }
                }
                this.Game_BackBuffer_Refresh(true);
            }
            // The cue is taken off the draw list on every update while the break plays.
            GameCanvasEx.m_pCue.m_animObject.removeFromDrawList();
            if (dologic) {
                // With no precomputed break (-1) or the break already done, the replay is skipped
                // and a normal shot is played.
                if (GameCanvasEx.m_nBreak_FramesBeforePlay == -1 || GameCanvasEx.m_bIsBreakDone) {
                    this.FN_SwitchState_Game(21);
                    return;
                }
                // Runs live physics in 100-unit steps until the countdown reaches zero. Only then
                // does the replay of stored frames start.
                if (GameCanvasEx.m_nBreak_FramesBeforePlay > 0) {
                    PhysicalObject.PhysicEngine_update(100);
                    GameCanvasEx.m_pCue.update();
                    --GameCanvasEx.m_nBreak_FramesBeforePlay;
                }
                else {
                    if (GameCanvasEx.m_nBreak_FramesPlayed >= GameCanvasEx.m_nBreak_FramesStored) {
                        // All stored frames have been shown, so each ball takes the state held in
                        // pCopy before normal play continues in state 21.
                        for (PhysicalObject pObj = PhysicalObject.PhysicEngine_pRootBalls; pObj != null; pObj = pObj.pNext) {
                            pObj.setTo(pObj.pCopy);
                        }
                        Game_UpdateActors();
                        GameCanvasEx.m_nbCollisions = GameCanvasEx.m_nBreak_nbCollisions;
                        this.FN_SwitchState_Game(21);
                        return;
                    }
                    if (GameCanvasEx.m_nBreak_FramesPlayed == 0) {
                        // The first replayed frame uses the first-frame positions as its previous
                        // frame.
                        System.arraycopy(GameCanvasEx.m_nBreakPositions_FirstFrame, 0, GameCanvasEx.m_nBreakPositions_PreviousFrame, 0, 32);
                        if (GameCanvasEx.m_pCueBall.speed >= 9780) {}
                        SoundPlay(14, true, 1);
                        // Collision sounds stay off from here. PlayShot turns them back on once
                        // m_lTimeCurrent reaches m_nSoundTimer + 600.
                        GameCanvasEx.m_nSoundTimer = GameCanvasEx.m_lTimeCurrent;
                        GameCanvasEx.m_bCollisionSoundOn = false;
                    }
                    Break_PlayNextFrame();
                }
            }
        }
        else if (stateop == 0) {
            GameCanvasEx.s_bIsWaitForInterrupt = false;
            this.Show_SoftKeyText(-1, 6815765);
            GameCanvasEx.m_bUseTableSafeZone = true;
            GameCanvasEx.m_bUseOptimizedCollisions = true;
            GameCanvasEx.m_bCollisionSoundOn = true;
            ApplyShotParamsToBall(GameCanvasEx.m_pCueBall, false);
            GameCanvasEx.m_nBreak_FramesPlayed = 0;
            Game_SetBallWiseDraw(false, true, false, false);
            GameCanvasEx.m_bIsStatePlayBreakLostFocus = false;
        }
        else if (stateop == 2) {
            GameCanvasEx.m_bUseTableSafeZone = false;
            GameCanvasEx.m_bUseOptimizedCollisions = false;
        }
    }
    
    void SM_GamekState_PlayShot(final int stateop, final boolean dologic) {
        if (stateop == 1) {
            this.SM_Game_update(GameCanvasEx.SM_Game_state[GameCanvasEx.SM_Game_depth - 1], 1, false);
            this.Show_SoftKeyText(-1, 6815765);
            if (GameCanvasEx.m_bIsGamePaused) {
                GameCanvasEx.m_bIsStatePlayShotLostFocus = true;
                Game_SetBallWiseDraw(true, true, false, false);
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].removeFromDrawList();
                GameCanvasEx.m_bUseOptimizedTableClip = false;
                this.FN_PushState_Game(26);
                return;
            }
            if (GameCanvasEx.m_bIsStatePlayShotLostFocus) {
                GameCanvasEx.m_bIsStatePlayShotLostFocus = false;
                for (int i = 0; i < 16; ++i) {
                    if (!GameCanvasEx.m_pBalls[i].m_inactive) {
                        GameCanvasEx.m_pBalls[i].m_animObject.bUseWiseDraw = false;
                    }
                }
                GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].addToDrawList();
                this.Game_BackBuffer_Refresh(true);
                GameCanvasEx.m_bUseOptimizedTableClip = true;
            }
            // Action 11 ends with the cue reset to action 0 and hidden. Any other non-zero action
            // keeps animating.
            if (GameCanvasEx.m_pCue.m_animObject.nCurrentAction == 11) {
                GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 0;
                GameCanvasEx.m_pCue.m_animObject.removeFromDrawList();
            }
            else if (GameCanvasEx.m_pCue.m_animObject.nCurrentAction != 0) {
                GameCanvasEx.m_pCue.update();
            }
            if (!GameCanvasEx.m_bCollisionSoundOn && GameCanvasEx.m_nSoundTimer + 600L <= GameCanvasEx.m_lTimeCurrent) {
                GameCanvasEx.m_bCollisionSoundOn = true;
            }
            // Cleared before the physics step. A count still at zero afterwards means no ball
            // moved, which ends the shot below.
            PhysicalObject.g_iBallsMovingInFrame = 0;
            // Steps 100 units per frame before the break is done and 50 after.
            if (!GameCanvasEx.m_bIsBreakDone) {
                PhysicalObject.PhysicEngine_update(100);
            }
            else {
                PhysicalObject.PhysicEngine_update(50);
            }
            // One ball per frame is checked for leaving the table area
            final int ballIdx = GameCanvasEx.m_iTimeTick & 0xF;
            // The index is the low four bits of the tick, so it cycles 0 to 15 over all 16 balls.
            // For example, tick 37 gives ball 5. Each ball is therefore checked once every 16
            // ticks.
            final PhysicalObject ball = GameCanvasEx.m_pBalls[ballIdx];
            // A ball is taken out once it lies more than 69632 past the bounds on either axis,
            // with y negated before the test. The bDesactivated check makes this happen only once
            // per ball.
            if ((ball.x + 69632 < 16384 || ball.x - 69632 > 2408448 || -ball.y + 69632 < -32768 || -ball.y - 69632 > 4259840) && !ball.bDesactivated) {
                ball.bDesactivated = true;
                ball.m_animObject.removeFromDrawList();
                ball.direction[0] = 0;
                ball.direction[1] = 0;
                ball.speed = 0;
            }
            // Pocket animation timers run down one step per frame, only for balls already taken
            // out, and stop at zero.
            for (int i = 0; i < 16; ++i) {
                if (GameCanvasEx.m_pBalls[i].bDesactivated && GameCanvasEx.m_pBalls[i].m_timeAnimBallInPocket > 0) {
                    final PhysicalObject physicalObject = GameCanvasEx.m_pBalls[i];
                    --physicalObject.m_timeAnimBallInPocket;
                }
            }
            --GameCanvasEx.m_nCollisionFrameCounter;
            if (dologic) {
                if ((GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x8000) != 0x0) {
                    GameCanvasEx.m_bIsStatePlayShotLostFocus = true;
                    Game_SetBallWiseDraw(true, true, false, false);
                    GameCanvasEx.m_pPowerBar[GameCanvasEx.m_nCurrentPlayer].removeFromDrawList();
                    GameCanvasEx.m_bUseOptimizedTableClip = false;
                    this.FN_PushState_Game(26);
                    return;
                }
                // Nothing moved this frame, so the rules are evaluated and the game moves to state
                // 22.
                if (PhysicalObject.g_iBallsMovingInFrame == 0) {
                    Game_SetBallWiseDraw(true, true, true, false);
                    this.Game_Rules_Compute();
                    this.FN_SwitchState_Game(22);
                }
            }
        }
        else if (stateop == 0) {
            GameCanvasEx.s_bIsWaitForInterrupt = false;
            GameCanvasEx.iBackBufferStartPosX = 0;
            GameCanvasEx.m_bIsStatePlayShotLostFocus = false;
            GameCanvasEx.m_bUseTableSafeZone = true;
            GameCanvasEx.m_bUseOptimizedCollisions = true;
            // Before the break, PlayBreak has already applied the shot parameters and restored the
            // collision count. Resetting them here would lose the replayed break result, so they
            // are reset only when m_bIsBreakDone is set.
            if (GameCanvasEx.m_bIsBreakDone) {
                GameCanvasEx.m_bCollisionSoundOn = true;
            }
            PhysicalObject.PhysicEngine_resetSimulation();
            GameCanvasEx.m_bWrongBallHitFirst = false;
            if (GameCanvasEx.m_bIsBreakDone) {
                GameCanvasEx.m_bRefreshBackbuffer = true;
                GameCanvasEx.m_bUseOptimizedTableClip = false;
                GameCanvasEx.m_nbCollisions = 0;
                GameCanvasEx.m_nRulesResultFlag = 0;
                ApplyShotParamsToBall(GameCanvasEx.m_pCueBall, false);
                Game_SetBallWiseDraw(false, true, false, false);
            }
            GameCanvasEx.m_bIsScratch = false;
            GameCanvasEx.m_bCueBallInHand = false;
            UpdatePoketCollisionCamera();
            // The modulo keeps the character index inside s_characters. It throws if that array is
            // empty.
            GameCanvasEx.s_currentCharacterMesh = GameCanvasEx.s_characters[GameCanvasEx.m_iCharacter_Player[GameCanvasEx.m_nCurrentPlayer] % GameCanvasEx.s_characters.length];
            GameCanvasEx.s_characterCameraAngle = 135.0f;
        }
        else if (stateop == 2) {
            GameCanvasEx.iBackBufferStartPosX = 0;
            GameCanvasEx.m_bUseTableSafeZone = false;
            GameCanvasEx.m_bUseOptimizedCollisions = false;
            GameCanvasEx.m_bUseOptimizedTableClip = false;
            GameCanvasEx.m_pCue.m_animObject.nCurrentAction = 0;
            GameCanvasEx.m_pCue.m_animObject.removeFromDrawList();
            // Set on leaving. The entry branches of the play states clear it again.
            GameCanvasEx.s_bIsWaitForInterrupt = true;
            GameCanvasEx.m_pPocketCollision = null;
        }
    }
    
    void SM_GamekState_ShotEndAnim(final int stateop, final boolean dologic) {
        if (stateop == 1) {
            // With an animation object present, the hold timer counts down only after the
            // animation has reached its end.
            if (GameCanvasEx.m_pSEA_Current != null) {
                if (GameCanvasEx.m_pSEA_Current.isEndOfAnimation() && GameCanvasEx.m_nSEA_AnimTimeLeft > 0) {
                    GameCanvasEx.m_nSEA_AnimTimeLeft -= GameCanvasEx.m_iTimeDiff;
                    // Once the hold time runs out, action 1 is played once, without looping.
                    if (GameCanvasEx.m_nSEA_AnimTimeLeft <= 0) {
                        GameCanvasEx.m_pSEA_Current.setCurrentAction(1);
                        GameCanvasEx.m_pSEA_Current.setLooping(false);
                    }
                }
                GameCanvasEx.s_animTime += GameCanvasEx.m_iTimeDiff;
                // Type 72 plays the character mesh from time 0, clamped at 3000. Any other type
                // plays from 3000, clamped at 5000. For example, s_animTime 2500 gives 3000 + 2500
                // = 5500, which is clamped to 5000.
                if (GameCanvasEx.m_pSEA_Current.nAObjectDataType == 72) {
                    ((Object3D)GameCanvasEx.s_currentCharacterMesh).animate(Math.min(0 + GameCanvasEx.s_animTime, 3000));
                }
                else {
                    ((Object3D)GameCanvasEx.s_currentCharacterMesh).animate(Math.min(3000 + GameCanvasEx.s_animTime, 5000));
                }
            }
            else {
                GameCanvasEx.m_nSEA_AnimTimeLeft -= GameCanvasEx.m_iTimeDiff;
            }
            if (dologic) {
                if (GameCanvasEx.m_pSEA_Current != null) {
                    // The state ends when both the hold time and the animation are finished, or
                    // when a key in mask 0x208020 is newly pressed.
                    if ((GameCanvasEx.m_nSEA_AnimTimeLeft <= 0 && GameCanvasEx.m_pSEA_Current.isEndOfAnimation()) || (GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x208020) != 0x0) {
                        this.FN_PopState_Game();
                        return;
                    }
                }
                else if (GameCanvasEx.m_nSEA_AnimTimeLeft <= 0 || (GameCanvasEx.Keypad_State_Current & ~GameCanvasEx.Keypad_State_Old & 0x208020) != 0x0) {
                    this.FN_PopState_Game();
                    return;
                }
            }
            GameCanvasEx.s_characterCameraAngle += 1.0f;
        }
        else if (stateop == 0) {
            this.Game_BackBuffer_Refresh(true);
            this.Game_Constructor_kState_ShotEndAnim();
            GameCanvasEx.s_animTime = 0;
            this.Show_SoftKeyText(-1, 6815764);
        }
        else if (stateop == 2) {
            if (GameCanvasEx.m_pSEA_Current != null) {
                // The actor id is 67 plus the slot index, matching the m_pSEA_AnimObjects slot
                // that is cleared next.
                Game_FreeActor(67 + GameCanvasEx.m_nSEA_CurrentAnimObject);
                GameCanvasEx.m_pSEA_AnimObjects[GameCanvasEx.m_nSEA_CurrentAnimObject] = null;
                GameCanvasEx.m_pSEA_Current.removeFromDrawList();
                GameCanvasEx.m_pSEA_Current = null;
            }
            GameCanvasEx.m_bSEA_PlayAnim = false;
            Game_ChangeMood_ActivePassive(0, 0);
            // Menu entry i is freed only where string i was set. The two arrays share indexes 0 to
            // 4.
            for (int i = 0; i < GameCanvasEx.m_pSEA_StringToDisplay.length; ++i) {
                if (GameCanvasEx.m_pSEA_StringToDisplay[i] != null) {
                    GameCanvasEx.m_pMenu[i].removeFromDrawList();
                    ObjectPool_Deallocate(GameCanvasEx.m_pMenu[i]);
                    GameCanvasEx.m_pSEA_StringToDisplay[i] = null;
                }
            }
            this.Game_BackBuffer_Refresh(true);
            // Leaving the shot end animation always clears the paused flag.
            GameCanvasEx.m_bIsGamePaused = false;
        }
    }

	/**
	 * Handle PAIEMENT state
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_Paiement(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				// Winner 0 starts at (150,221) and slides by (-30,-37) per update. It passes x < 0
				// and y < 0 together after 6 steps. Winner 1 starts at (90,0) and slides by
				// (+30,+37). It needs 6 steps for x > 240 but 9 for y > 298.
				m_pPaiement.setPosition(m_nWinnerId == 0 ? 150 : 90, m_nWinnerId == 0 ? 221 : 0);
				m_pPaiement.setCurrentAction(m_nWinnerId == 0 ? 0 : 1);
				Game_ChangeMood_ActivePassive(2, 0);

				// This is in milliseconds. It only starts counting down once the animation has
				// reached its last frame.
				m_paiementTimeLeft = 1500;
				m_pPaiement.setLooping(false);
				m_pPaiement.addToDrawList();
				SoundPlay(9, true, 1);
				Show_SoftKeyText(-1, 6815765);

				break;
			}
			case 2:
			{

				m_pPaiement.setCurrentAction(0);
				m_pPaiement.removeFromDrawList();

				Game_ChangeMood_ActivePassive(0, 0);
				m_bIsPaiementHasBeenPlayed = true;

				break;
			}
			case 1:
			{
				// While paused, a state is pushed on top instead of running this update.
				if (m_bIsGamePaused)
				{
					FN_PushState_Game(75);
					break;
				}
				if (bIsPressed)
				{
					if (m_pPaiement.isEndOfAnimation() && m_paiementTimeLeft > 0)
					{
						m_paiementTimeLeft -= m_iTimeDiff;
						if (m_paiementTimeLeft <= 0)
						{
							m_bIsPaiementHasBeenPlayed = true;
						}
					}

					// Slide the animation off screen once it has been played
					if (m_bIsPaiementHasBeenPlayed)
					{
						m_pPaiement.setPosition(m_pPaiement.nScreenPosX + (m_nWinnerId == 0 ? -30 : 30),
								m_pPaiement.nScreenPosY + (m_nWinnerId == 0 ? -37 : 37));
					}
					if (m_bIsPaiementHasBeenPlayed && (m_nWinnerId == 0 ? m_pPaiement.nScreenPosX < 0
							: m_pPaiement.nScreenPosX > 240)
							&& (m_nWinnerId == 0 ? m_pPaiement.nScreenPosY < 0 : m_pPaiement.nScreenPosY > 298))
					{
						FN_PopState_Game();
					}
				}
			}
		}
	}

	/**
	 * Handle end of shot state
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_ShotEnd(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				if (!m_bReplayShot && !m_bIsAIRefusePushOut)
				{
					Rules_Apply();
				}

				// Switch the player's interface ball to frame 8
				if (m_gameCurrentType != 3)
				{
					if ((m_nRules == 0 || m_nRules == 1)
							&& m_pBallFlag[(m_nCurrentPlayer << 2) + 0] == 256 && m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame != 8)
					{
						m_pInterfaceBall[m_nCurrentPlayer].nCurrentFrame = 8;
					}
				}
				m_bAskBallInHand = true;
				m_bIsDisplayNbShotLeft = Rules_InitDisplayBall_Remaining();
				Game_BackBuffer_Refresh(true);
				break;
			}
			case 2:
			{
				m_cueDistanceFromBall = (1 * 2048) << 6;
				m_bHasShotBeenSet = false;
				Game_Display_UserBall_Dialog();
				m_bIsDisplayNbShotLeft = false;
				m_pPocketCollision = null;
				break;
			}
			case 1:
			{
				// Keep updating the state below this one
				SM_Game_update(SM_Game_state[SM_Game_depth - 1], 1, false);
				if (bIsPressed)
				{
					Show_SoftKeyText(6815760, -1);

					if (!m_bIsPlayerLookingAtTable)
					{
						if (m_bSEA_PlayAnim == true)
						{
							// The scene animation is freed right here in challenge mode, in
							// tutorial mode, or before the lag is done. Otherwise state 55 takes
							// over, and this frame ends.
							if (m_nGameMode == 3 || !m_bIsLagDone || m_nGameMode == 4)
							{
								// Actor IDs for the six scene animation objects start at 67.
								Game_FreeActor(67 + m_nSEA_CurrentAnimObject);
								m_pSEA_AnimObjects[m_nSEA_CurrentAnimObject] = null;
								m_pSEA_Current.removeFromDrawList();
								m_pSEA_Current = null;
								m_bSEA_PlayAnim = false;
							}
							else
							{
								FN_PushState_Game(55);
								break;
							}

						}

						// Each pushed state ends the frame with break. At most one decision or
						// dialog is raised per frame. The remaining checks run on a later update.
						if (m_bAskForBallChoice && m_pPlayerType[m_nFocusedPlayer] == -1
								&& m_nRules == 1 && m_gameResult == 0)
						{
							m_bAskForBallChoice = false;
							m_nCurrentDecision = 6684715;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bAskForBallChoice && m_pPlayerType[m_nFocusedPlayer] != -1
								&& m_nRules == 1 && m_gameResult == 0)
						{
							m_bAskForBallChoice = false;

							// iPlayer1 is 0 or 1, and iPlayer2 is always the other player.
							final int iPlayer1 = getRandomNumber(2);
							final int iPlayer2 = 1 - iPlayer1;
							Game_Choose_Ball(iPlayer1, iPlayer2);
							Dialog_Enqueue(iPlayer1 == 1 ? 6488142 : 6488141, 1);
						}

						if (!Dialog_IsQueueEmpty())
						{
							FN_PushState_Game(40);
							break;
						}

						// State 23 is pushed last, so it runs before 65.
						if (m_nFocusedPlayer != m_nCurrentPlayer)
						{
							m_nFocusedPlayer = m_nCurrentPlayer;
							FN_PushState_Game(65);
							FN_PushState_Game(23);
							break;
						}

						if ((s_bDisplayLegalEightMessage[m_nCurrentPlayer])
								&& ((m_pBallFlag[(m_nCurrentPlayer << 2) + 0] & 0x100) != 0))
						{
							s_bDisplayLegalEightMessage[m_nCurrentPlayer] = false;

							Dialog_Enqueue(6488124, 0);
						}

						// Type -1 gets a decision dialog. Any other type just has the request
						// cleared.
						if (m_bAskBallInHand && m_bCueBallInHand
								&& m_pPlayerType[m_nCurrentPlayer] == -1 && m_nRules == 1
								&& !m_bIsScratch && m_bIsBreakDone && m_gameResult == 0)
						{
							m_bAskBallInHand = false;

							m_nCurrentDecision = 6684716;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bAskBallInHand && m_bCueBallInHand
								&& m_pPlayerType[m_nCurrentPlayer] != -1
								&& m_nRules == 1 && m_gameResult == 0)
						{
							m_bAskBallInHand = false;
						}

						if (m_bAskForPushOut && m_pPlayerType[m_nCurrentPlayer] == -1
								&& m_gameResult == 0)
						{
							m_nCurrentDecision = 6684703;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bAskForPushOut && m_pPlayerType[m_nCurrentPlayer] != -1
								&& m_gameResult == 0)
						{
							m_bAskForPushOut = false;
							m_bIsPushOut = false;
						}

						if (m_bAskAcceptPushOut && m_pPlayerType[m_nCurrentPlayer] == -1
								&& !m_bIsAIRefusePushOut && m_gameResult == 0)
						{

							m_nCurrentDecision = 6684704;
							FN_PushState_Game(28);
							break;
						}
						else if (m_bIsAIRefusePushOut && m_pPlayerType[m_nCurrentPlayer] != -1
								&& m_gameResult == 0)
						{
							m_bAskAcceptPushOut = false;
							m_bIsAIRefusePushOut = false;

							m_pPowerBar[m_nCurrentPlayer].removeFromDrawList();
							Game_NextPlayer();
						}
						else if (m_nGameMode == 3 && m_bIsDisplayNbShotLeft
								&& m_nChallenge_NumberOfShotRemaining > 0)
						{
							// The interface ball's frame number is the count of shots left.
							m_pInterfaceBall[0].nCurrentFrame = (short) m_nChallenge_NumberOfShotRemaining;
							m_pInterfaceBall[0].bNeedDrawUpdate = true;
							m_bIsDisplayNbShotLeft = false;
							Game_BackBuffer_Refresh(true);
						}

						if (m_gameCurrentType == 3)
						{
							m_bIsCommingFromLag = true;
							// Only the first lag shot does this. It puts the eight ball 139264 +
							// 16384 = 155648 units to the right of the cue ball, then leaves this
							// state.
							if (!m_bIsLagDone && !m_bLag_OtherPlayerAlreadyShot)
							{
								m_bLag_OtherPlayerAlreadyShot = true;
								m_pEightBall.setPosition(m_pCueBall.x + 139264 + 16384, m_pCueBall.y);
								Scene_Refresh(169);
								m_pEightBall.update();
								m_pEightBall.m_inactive = false;
								m_pEightBall.bDesactivated = false;
								m_pEightBall.m_animObject.addToDrawList();

								Game_InitGameDefault();
								m_pCue.m_animObject.addToDrawList();
								FN_PopState_Game();
								break;
							}
						}

						if (m_nGameMode == 4)
						{

							final int length = s_pTutorialResources[m_nCurrentTutorial].length;
							// A win uses the second-to-last entry, anything else the last one
							final int i = (m_gameResult == 1 ? 2 : 1);
							Dialog_Enqueue(s_pTutorialResources[m_nCurrentTutorial][length - i], 1);
						}

						// The tutorial dialog is queued before this check, so it still plays after
						// a finished game.
						if (m_gameResult != 0)
						{
							FN_SwitchState_Game(6);
							break;
						}

						if (Dialog_IsQueueEmpty())
						{
							FN_PopState_Game();
						}
					}
					else
					{
						// This fires only on the frame 0x4000 goes from released to pressed.
						if ((Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
						{
							m_bIsPlayerLookingAtTable = false;
							FN_PushState_Game(28);
						}
						else if (m_nRules != 1)
						{
							// This is a held-key test, not an edge test. It is true on every frame
							// the key stays down.
							if ((Keypad_State_Current & 0x200) != 0)
							{
								FN_PushState_Game(42);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handle change turn state
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit, 3 render
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_ChangeTurn(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				Show_SoftKeyText(-1, -1);

				m_pAnimChangeTurn.addToDrawList();
				m_pAnimChangeTurn.rewind();

				// The banner stays for 2000 ms, then the state pops.
				Game_Timer_Start(1 * 2000);

				InitAnimationMovement(m_pAnimChangeTurn);
				break;
			}
			case 2:
			{
				m_pAnimChangeTurn.removeFromDrawList();

				break;
			}

			case 1:
			{
				if (bIsPressed)
				{
					UpdateAnimationMovement(m_pAnimChangeTurn);

					if (Game_Timer_IsTimeElapsed())
					{
						FN_PopState_Game();
					}
				}
				break;
			}
			case 3:
			{
				GfxFontDrawStringCenteredColor(s_graFrontBuffer, new StringBuffer().append(
						m_pStringAObjPool[m_nCurrentPlayer]).append(
						RM_GetString(6815796)).toString(), (120 - m_iDisplayOffset),
						(149 + 50), 0);
				break;
			}
		}
	}

	/**
	 * Handle end of game logic (i.e.: we won or loose). It'll display adequate messages
	 * 
	 * @param nCurrentAction 0 enter, 1 update, 2 exit
	 * @param bIsPressed whether the update step should run
	 */
	void SM_GamekState_Game_End(int nCurrentAction, boolean bIsPressed)
	{
		switch (nCurrentAction)
		{
			case 0:
			{
				m_pCue.m_animObject.nCurrentAction = 1;

				// Result 1 means the current player won, and 2 means they lost. For example,
				// current player 1 with result 2 makes player 0 the winner. Any other result makes
				// player 1 the winner.
				if ((m_nCurrentPlayer == 0 && m_gameResult == 1)
						|| (m_nCurrentPlayer == 1 && m_gameResult == 2))
				{
					m_nWinnerId = 0;
				}
				else
				{
					m_nWinnerId = 1;
				}

				if (m_gameCurrentType != 3)
				{
					if (m_nGameMode == 2 || m_nGameMode == 0)
					{
						if (m_nWinnerId == 0)
						{
							Dialog_Enqueue(
									5832706 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
						}
						else
						{
							Dialog_Enqueue(
									5832705 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
						}
					}

					if (m_nGameMode == 3)
					{
						if (m_nWinnerId == 0)
						{
							Dialog_Enqueue(
									5832707 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
						}
						else
						{
							Dialog_Enqueue(
									5832708 + m_pCharacterBasicStringID[m_iCharacter_Player[1]], 1);
							// Challenge attempts only go down on a loss.
							s_nChallengeAttemptsLeft--;
						}
					}
				}
				Show_SoftKeyText(-1, 6815765);

				break;
			}
			case 2:
			{
				Game_ChangeMood_ActivePassive(0, 0);
				m_pCue.m_animObject.removeFromDrawList();
				Game_HideActors();
				if (m_nGameMode != 4)
				{
					Game_Interface_Hide();
				}
				break;
			}
			case 1:
			{
				if (bIsPressed)
				{
					if (!Dialog_IsQueueEmpty())
					{
						FN_PushState_Game(40);
						break;
					}

					if (m_gameCurrentType == 3)
					{
						m_bRefreshBackbuffer = true;

						if (m_gameResult == 1)
						{
							FN_PopAllAndSwitchState_Game(4);
							break;
						}

						if (m_gameResult == 2)
						{
							SoundStop();
							SoundMusicPlay(3, true, 1);

							m_nCurrentDecision = 6684697;
							FN_PushState_Game(28);
							break;
						}

						Game_InitLag();

						// Under rules type 1 the lag ends with player 0 starting a fresh game in
						// state 4. Otherwise play goes to state 3.
						if (s_nTypeRules == 1)
						{
							m_nCurrentPlayer = 0;
							Game_InitGameDefault();
							Game_Interface_Show();
						}

						FN_SwitchState_Game(s_nTypeRules == 1 ? 4 : 3);
						break;
					}

					if (m_gameCurrentType == 56)
					{
						FN_PopState_Game();
						break;
					}

					// In mode 2 the payout must play before any outcome screen is shown.
					if (m_nGameMode == 2)
					{
						if (m_bIsPaiementHasBeenPlayed == false)
						{
							FN_PushState_Game(57);
							break;
						}

						if (m_nWinnerId == 0)
						{
							FN_SwitchState_Game(7);
							break;
						}

						// Exit the two top states and enter state 61 in their place
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth--] = -1;
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth] = 61;

						SM_Game_update(61, 0, false);

						if (IsRendering3D(61))
						{
							s_bUpdateIngameRegion = true;
						}
						return;
					}

					// In mode 5 the win is judged against the focused player instead of player 0.
					if ((m_nWinnerId == 0 && m_nGameMode != 5) || (m_nWinnerId == m_nFocusedPlayer && m_nGameMode == 5))
					{
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth--] = -1;
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth] = 7;
						SM_Game_update(SM_Game_state[SM_Game_depth], 0, false);

						if (IsRendering3D(7))
						{
							s_bUpdateIngameRegion = true;
						}
					}
					else
					{
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth--] = -1;
						SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
						SM_Game_state[SM_Game_depth] = 61;
						SM_Game_update(SM_Game_state[SM_Game_depth], 0, false);

						if (IsRendering3D(61))
						{
							s_bUpdateIngameRegion = true;
						}
					}
				}
				break;
			}
		}
	}

	void SM_GamekState_Game_Victory(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			Game_BackBuffer_Refresh(true);
			Show_SoftKeyText(-1, 6815764);
			SoundStop();
			SoundMusicPlay(2, true, 1);
			Game_Constructor_kState_Game_Victory();
			break;

		case 2:
			if (m_nMenuStartChoice == 9)
			{
				// Save the profile whenever the player is exiting game mode
				Game_Profile_Save();
				Game_Options_Save();
			}
			Game_EmergencyExit();
			Game_Timer_Stop();
			break;

		case 1:

			releaseIngameRegion();

			if (m_bIsGamePaused) {
				FN_PushState_Game(75);
				break;
			}

			if (ButtonsPressed == false)
				break;

			// Current & ~Old keeps only keys that went down this frame, so a held key fires once.
			// For example, old 0x20 and current 0x220 give 0x200.
			if ((((Keypad_State_Current & ~Keypad_State_Old) != 0) || Game_Timer_IsTimeElapsed())) {
				// The score is worked out before the mode switch, so every branch below sees the
				// updated profile.
				Game_Profile_Calculate_Score(m_nGameMode);

				switch (m_nGameMode) {
				case 0:
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
					// In this mode the unlock check uses player 1's character, not a progress
					// counter.
					if (Game_UnlockItems(m_iCharacter_Player[1], false) != false) {
						Game_Options_Save();
						FN_SwitchState_Game(64);
					} else {
						m_nCurrentDecision = 6684701;
						FN_PushState_Game(28);
					}
					break;

				case 1:
				case 5:

					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
					// Modes 1 and 5 share the cleanup, but only mode 1 can unlock arcade items.
					if ((m_nGameMode == 1) && Game_UnlockItemsForArcade() != false) {
						Game_Options_Save();
						FN_SwitchState_Game(64);
					} else {
						m_nCurrentDecision = 6684701;
						FN_PushState_Game(28);
					}
					break;

				case 2:
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;

					// The counter is raised before it is halved, so the epilogue starts once it
					// reaches 6 (6 >> 1 = 3 > 2).
					if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {
						Game_EmergencyExit();
						m_pProfile[0] = 4;
						m_bDialogEpilogueHasBeenDisplayed = true;

						m_nScrollingType = 1;

						m_bUseContinueInMultipageState = true;

						Game_Profile_Save();
						Game_Options_Save();

						m_nextState = 46;
						FN_PopAllAndSwitchState_Game(2);
					} else {
						// The attempts are reset and copied into the profile so that a save keeps
						// the same value.
						s_nChallengeAttemptsLeft = 2;
						m_pProfile[5] = s_nChallengeAttemptsLeft;
						Game_InitTournamentGame();
						// The cash screen is shown only once per run of this flag. Later victories
						// skip straight to the next match.
						if (!m_bIsCashHasBeenShowed) {
							m_bIsCashHasBeenShowed = true;
							FN_SwitchState_Game(67);
						} else {
							s_nChallengeAttemptsLeft = 2;
							m_pEndGameAnims.removeFromDrawList();

							if (m_nMenuStartChoice == 9) {
								// Same epilogue test as above; the decrement below undoes this
								// increment when the epilogue is taken.
								if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {

									m_pProfile[4]--;
									Game_EmergencyExit();
									m_pProfile[0] = 4;
									m_bDialogEpilogueHasBeenDisplayed = true;

									m_nScrollingType = 1;

									m_bUseContinueInMultipageState = true;

									Game_Profile_Save();
									Game_Options_Save();

									m_nextState = 46;
									FN_PopAllAndSwitchState_Game(2);
								} else {
									Game_InitTournamentGame();
									FN_PopAllAndSwitchState_Game(45);
								}

							} else {
								// The challenge index is advanced before the bit test. With the
								// flag at 255, challenges 0 to 7 are open; a clear bit steps the
								// index back.
								if ((s_nUnlockedChallengesFlag & (1 << ++m_nCurrentChallenge))  == 0) // attempt to access an ununlocked challenge
								{
									m_nCurrentChallenge--;

									m_nStateMachineArgument = 3;
									FN_PopAllAndSwitchState_Game(38);
									break;
								}

								m_nRules = 3;
								m_nextState = 5;
								s_CurrentLoadingPoint = 1;

								// From challenge 6 on, the opponent also changes: challenge 7
								// picks character 1.
								if (m_nCurrentChallenge >= 6) {
									m_nCurrentPlayer = 1;
									m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
									Game_Character_Choose(0 + (m_nCurrentChallenge - 6));
								}

								m_nCurrentPlayer = 0;
								m_nLastPlayer = 1;
								m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
								// The character is removed from drawing before the new one is
								// chosen, so both are never drawn at once.
								Game_Character_Choose(m_nCurrentChallenge == 0 ? 2 : 0);

								FN_PopAllAndSwitchState_Game(2);
							}
						}
					}
					break;

				case 3:
					s_nChallengeAttemptsLeft = 2;
					m_pEndGameAnims.removeFromDrawList();
					if (m_nMenuStartChoice == 9) {
						// Same epilogue test as in mode 2; the decrement below restores the
						// counter when the epilogue is taken.
						if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {
							m_pProfile[4]--;
							Game_EmergencyExit();
							m_pProfile[0] = 4;
							m_bDialogEpilogueHasBeenDisplayed = true;

							m_nScrollingType = 1;

							m_bUseContinueInMultipageState = true;

							Game_Profile_Save();
							Game_Options_Save();

							m_nextState = 46;
							FN_PopAllAndSwitchState_Game(2);
						} else {
							Game_InitTournamentGame();
							FN_PopAllAndSwitchState_Game(45);
						}

					} else {


						// Advance to the next challenge first; a locked one is undone and sent to
						// state 38.
						if ((s_nUnlockedChallengesFlag & (1 << ++m_nCurrentChallenge))  == 0) // attempt to access an ununlocked challenge
						{
							m_nCurrentChallenge--;

							m_nStateMachineArgument = 3;
							FN_PopAllAndSwitchState_Game(38);
							break;
						}

						m_nRules = 3;
						m_nextState = 5;
						s_CurrentLoadingPoint = 1;

						if (m_nCurrentChallenge >= 6) {
							m_nCurrentPlayer = 1;
							m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
							Game_Character_Choose(0 + (m_nCurrentChallenge - 6));
						}

						m_nCurrentPlayer = 0;
						m_nLastPlayer = 1;
						m_pCharacters[m_iCharacter_Player[m_nCurrentPlayer]].removeFromDrawList();
						Game_Character_Choose(m_nCurrentChallenge == 0 ? 2 : 0);

						FN_PopAllAndSwitchState_Game(2);
					}
					break;

				case 4:
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
					FN_PopAllAndSwitchState_Game(37);
					break;
				}
			}

			break;
		}
	}

	void SM_GamekState_Game_Defeat(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			Show_SoftKeyText(-1, 6815764);
			SoundStop();
			SoundMusicPlay(3, true, 1);
			Game_BackBuffer_Refresh(true);
			Game_Interface_Show();
			Game_HideActors();
			m_pCue.m_animObject.removeFromDrawList();
			m_bIsLooseAnimHasBeenPlayed = false;

			// 12 seconds before the defeat screen can move on without a key press.
			Game_Timer_Start(12000L);
			// The challenge mode never loads actor 91, so every later use of m_pEndGameAnims is
			// guarded by the same test.
			if (m_nGameMode != 3) {
				Game_LoadActor(91);
				m_pEndGameAnims.addToDrawList();
				m_pEndGameAnims.setCurrentAction(0);
			}
			break;

		case 2:
			if (m_nMenuStartChoice == 9)
			{
				// Save the profile whenever the player is exiting game mode
				Game_Profile_Save();
				Game_Options_Save();
			}
			Game_EmergencyExit();

			Game_Timer_Stop();

			break;

		case 1:

			releaseIngameRegion();
			if (m_bIsGamePaused) {
				FN_PushState_Game(75);
				break;
			}

			// This runs before the button check, so the animation is freed on timeout even when
			// input is not being handled. Mode 3 passes at once.
			if ((Game_Timer_IsTimeElapsed() || ((Keypad_State_Current & (~Keypad_State_Old)) != 0))
					|| m_nGameMode == 3) {
				m_bIsLooseAnimHasBeenPlayed = true;
				if (m_nGameMode != 3) {
					m_pEndGameAnims.removeFromDrawList();
					Game_FreeActor(91);
					m_pEndGameAnims = null;
				}
			}

			if (ButtonsPressed == false)
				break;

			if ((((Keypad_State_Current & (~Keypad_State_Old)) != 0) || m_bIsLooseAnimHasBeenPlayed)) {
				// The bet is taken from the balance once and then zeroed, so later frames cannot
				// deduct it again.
				m_pProfile[3] -= m_nBetAmount;
				m_nBetAmount = 0;
				// When the balance falls below the minimum bet, the run ends: mode 2 submits
				// scores, others may reach the epilogue or a new tournament.
				if ((m_nMenuStartChoice == 9)
						&& m_nGameMode != 3
						&& m_pProfile[3] < m_nMinimumBetAmount) {
					if (m_nGameMode == 2) {
						m_pProfile[0] = 3;
						if (Game_Scores_Submit()) {
							Dialog_Enqueue(6488144, 0);
							FN_SwitchState_Game(68);
						} else {
							FN_SwitchState_Game(51);
						}

					} else {
						if ((++m_pProfile[4] >> 1) > 2 && !m_bDialogEpilogueHasBeenDisplayed) {
							Game_EmergencyExit();
							m_pProfile[0] = 4;
							m_bDialogEpilogueHasBeenDisplayed = true;

							m_nScrollingType = 1;

							m_bUseContinueInMultipageState = true;

							Game_Profile_Save();
							Game_Options_Save();

							m_nextState = 46;
							FN_PopAllAndSwitchState_Game(2);
						} else {
							Game_InitTournamentGame();
							m_nGameMode = 2;
							m_nRules = m_pProfile[2];
							s_CurrentLoadingPoint = 1;
							FN_PopAllAndSwitchState_Game(2);
						}
					}
					break;
				}

				m_nCurrentDecision = 6684697;
				FN_PushState_Game(28);
			}

			break;
		}
	}

	void SM_GamekState_Exit(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			break;

		case 2:
			// Clearing this stops the run loop.
			m_bAlive = false;
			break;

		case 1:
			if (ButtonsPressed == false)
				break;

			// Force kill the current state
			SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
			SM_Game_state[SM_Game_depth] = -1;
			SM_Game_update(-1, 0, false);
			if (IsRendering3D(-1)) {
				s_bUpdateIngameRegion = true;
			}

			break;
		}
	}

	void SM_GamekState_Show_Balls_Number(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			// Balls are reached through the cue ball's _pNext chain, so the cue ball itself stays
			// visible.
			Game_Hide_Balls(m_pCueBall._pNext);
			break;

		case 2:
			Game_Show_Balls(m_pCueBall._pNext);
			m_bRefreshNumberedBalls = false;
			break;

		case 1:
			if (ButtonsPressed) {
				if ((Keypad_State_Current & 0x200) != 0) {
					// While the 0x200 key is held, the refresh deadline keeps moving one second
					// ahead.
					m_lTimer = m_lTimeCurrent + 1000L;
					m_bRefreshNumberedBalls = true;
				} else {
					s_bUpdateIngameRegion = true;
					FN_PopState_Game();
					break;
				}
			}

			// Cycle the ghost ball highlight
			if (++s_currentGhostBallHighlight > 10)
			{
				s_currentGhostBallHighlight = 0;
			}
			break;
		}
	}

	void SM_GamekState_Versus(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:

			// One full-screen touch button; its release id 10123 counts as a tap below.
			TouchScreen.addButton(0, 0, 240, 298, 10123);

			m_bIsPressed = false;
			Show_SoftKeyText(-1, -1);
			m_pTapOnScreen = ObjectPool_AllocateAnimatedObject(RM_GetString(6815744));
			m_pTapOnScreen.InitAnimatedObject(39, 160, 278, -99, -99, 1, -99, -99, false);

			Game_Init_Versus_Animation();
			s_animTime = 0;
			Game_BackBuffer_Refresh(true);
			Game_Draw_VS_BackGround(g_graBackBuffer);
			m_bIsStateVersusLostFocus = false;
			SoundStop();
			SoundMusicPlay(1, true, 1);
			Game_Timer_Stop();
			// The old timer is stopped before a new 8-second one starts, so a leftover deadline
			// cannot carry over.
			Game_Timer_Start(8000L);
			break;

		case 2:
			m_pTapOnScreen.removeFromDrawList();
			ObjectPool_Deallocate(m_pTapOnScreen);

			// Priorities are restored before the objects leave the draw list.
			m_pCharacters[m_iCharacter_Player[0]].changePriority(-1, 1);
			m_pCharacters[m_iCharacter_Player[1]].changePriority(-1, 1);
			m_pPlayerName[0].changePriority(-1, 1);
			m_pPlayerName[1].changePriority(-1, 1);

			ObjectPool_Deallocate(m_pMenu[0]);
			ObjectPool_Deallocate(m_pMenu[1]);

			m_pPlayerName[0].bUseWiseDraw = true;
			m_pPlayerName[1].bUseWiseDraw = true;

			m_pPlayerName[0].removeFromDrawList();
			m_pPlayerName[1].removeFromDrawList();

			m_pAnimVS.removeFromDrawList();

			s_animTime = s_versusCamera.getAnimationTrack(0).getKeyframeSequence().getDuration();  // Make sure the animation is set to its end
			s_versusCamera.animate(s_animTime);

			m_pCharacters[m_iCharacter_Player[0]].bUseWiseDraw = true;
			m_pCharacters[m_iCharacter_Player[1]].bUseWiseDraw = true;

			m_pCharacters[m_iCharacter_Player[0]].removeFromDrawList();
			m_pCharacters[m_iCharacter_Player[1]].removeFromDrawList();

			Game_Timer_Stop();
			Game_BackBuffer_Refresh(true);
			if (m_nMenuStartChoice == 9)
			{
				Game_Profile_Save();
				Game_Options_Save();
			}

			TouchScreen.removeAllButtons();
			ResetMenuButtons();

			break;

		case 1:
			if ((m_bIsStateVersusLostFocus) == true) {
				m_bIsStateVersusLostFocus = false;
				Game_Draw_VS_BackGround(g_graBackBuffer);

			}
			// Characters slide in 10 pixels per frame until player 0's X reaches 0. Names and menu
			// items move the opposite way in step.
			if ((m_pCharacters[m_iCharacter_Player[0]].nScreenPosX) < 0) {
				m_pCharacters[m_iCharacter_Player[0]].nScreenPosX += 10;
				m_pCharacters[m_iCharacter_Player[1]].nScreenPosX -= 10;

				m_pPlayerName[0].nScreenPosX -= 10;
				m_pPlayerName[1].nScreenPosX += 10;

				m_pMenu[0].nScreenPosX -= 10;
				m_pMenu[1].nScreenPosX += 10;
			}

			// Every 8 ticks bit 3 picks show or hide, so the prompt blinks with a 16-tick period:
			// shown at tick 0, hidden at tick 8.
			if ((m_iTimeTick & 7) == 0) {
				if ((m_iTimeTick & 8) == 0) {
					m_pTapOnScreen.addToDrawList();
				} else {
					m_pTapOnScreen.removeFromDrawList();
				}
			}

			if ((s_animTime < (s_versusCamera.getAnimationTrack(0).getKeyframeSequence().getDuration())))
				s_animTime += (m_iTimeDiff < 500 ? m_iTimeDiff : 50);

			s_versusCamera.animate(s_animTime);

			if (ButtonsPressed) {
				if (m_iReleasedButton == 10123) {
					m_bIsPressed = true;
				}

				if (m_bIsPressed || ((Keypad_State_Current & (~Keypad_State_Old)
						& 0x200020) != 0)
						|| (s_animTime >= s_versusCamera.getAnimationTrack(0).getKeyframeSequence().getDuration())) {
					m_bIsPressed = false;

					// Check who will play
					if (m_nGameMode == 2) {
						m_nCurrentPlayer = 1;
						m_nLastPlayer = 0;
						FN_SwitchState_Game(35);
					} else {
						// Player 1 opens when its type is not -1.
						if (m_pPlayerType[1] != -1) {
							m_nCurrentPlayer = 1;
							m_nLastPlayer = 0;
						} else {
							m_nCurrentPlayer = 0;
							m_nLastPlayer = 1;
						}

						if (m_nGameMode == 0) {
							FN_SwitchState_Game(4);

						} else {
							m_bIsCommingFromLag = true;
							// Under rule type 1 the game is reset and player 0 opens, overriding
							// the choice above.
							if (s_nTypeRules == 1) {
								Game_InitGameDefault();
								Game_Interface_Show();
								m_nCurrentPlayer = 0;
							}
							FN_SwitchState_Game(
									(s_nTypeRules == 1) ? 4 : 3);

						}
					}
				}
			}
			break;
		}
	}

	void SM_GamekState_Intro_Challenge(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			// Entering a challenge forces mode 3 with no stake.
			m_nGameMode = 3;
			m_nBetAmount = 0;
			Game_LoadActor(76);
			Game_BackBuffer_Refresh(true);
			Game_Timer_Start(2000L);
			m_pAnimChallenge.setCurrentAction(0);
			m_pAnimChallenge.bLoop = false;
			m_pAnimChallenge.addToDrawList();
			Show_SoftKeyText(-1, 6815764);
			break;

		case 2:
			m_pAnimChallenge.removeFromDrawList();
			Game_BackBuffer_Refresh(true);
			Game_Timer_Stop();
			Game_FreeActor(76);
			break;

		case 1:

			if (m_bIsGamePaused) {
				FN_PushState_Game(75);
				break;
			}
			releaseIngameRegion();

			// After 2 seconds the animation moves on to action 1. The check keeps it from
			// restarting every frame.
			if (Game_Timer_IsTimeElapsed()) {
				if (m_pAnimChallenge.nCurrentAction != 1) {
					m_pAnimChallenge.setCurrentAction(1);
					m_pAnimChallenge.bLoop = false;
				}
			}

			if (ButtonsPressed == false)
				break;

			// The state ends when action 1 finishes or a listed key is newly pressed.
			if (((m_pAnimChallenge.isEndOfAnimation() && m_pAnimChallenge.nCurrentAction == 1)
					|| (Keypad_State_Current & ~Keypad_State_Old
							& 0x208020) != 0)) {
				FN_SwitchState_Game(5);
			}
			break;
		}
	}

	void SM_GamekState_UnlockedItems(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			// Images 94 to 97 and resource 193 are loaded, then synchronized before their bytes
			// are read.
			for (int i = 0; i < 4; ++i) {
				// charge toutes les images
				RM_Load(GetImageID(94 + i));
			}
			RM_Load(193);
			RM_Synchronize(-1);

			// The sprite is built only once while the field holds it.
			if (m_pBarLogoSprite == null) {
				m_pBarLogoSprite = new ASprite();
				m_pBarLogoSprite.Load(RM_GetResource_Array_Byte(193), 0);
			}

			Show_SoftKeyText(-1, 6815764);
			break;

		case 2:
			for (int i = 0; i < 4; ++i) {
				RM_Free(GetImageID(94 + i));
			}
			RM_Load(193);
			RM_Synchronize(-1);
			m_pBarLogoSprite = null;

			m_bIsGamePaused = false;
			Game_BackBuffer_Refresh(true);
			break;

		case 1:

			if (ButtonsPressed == false)
				break;

			if ((Keypad_State_Current & (~Keypad_State_Old)
					& 0x208020) != 0) {
				if (m_nGameMode == 0 || m_nGameMode == 1) {
					m_nCurrentDecision = 6684701;
					FN_PushState_Game(28);
				} else {
					FN_PopAllAndSwitchState_Game(63);
				}
			}
			break;

		case 3:
			Game_BackBuffer_Refresh(true);
			Game_UnlockedItems_Draw(g_graBackBuffer);
			break;
		}
	}

	void SM_GamekState_Cash(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:

			Show_SoftKeyText(-1, 6815764);
			break;

		case 2:
			m_bIsGamePaused = false;
			Game_BackBuffer_Refresh(true);
			break;

		case 1:
			if (ButtonsPressed == false)
				break;

			if ((Keypad_State_Current & ~Keypad_State_Old
					& 0x208020) != 0) {


				// At a counter of 14 or more the tournament prize state runs instead of the unlock
				// check.
				if (m_pProfile[4] >= 14) {
					FN_SwitchState_Game(73);

					break;
				}

				// The unlock level is half the counter: 9 gives 4.
				if (Game_UnlockItems(m_pProfile[4] >> 1, true) != false) {
					Game_Options_Save();
					FN_SwitchState_Game(64);
				} else {
					FN_PopAllAndSwitchState_Game(63);
				}
			}
			break;

		case 3:
			Game_BackBuffer_Refresh(true);
			Game_SkillBonuses_Draw(g_graBackBuffer, m_nGameMode);
			break;
		}
	}

	void SM_GamekState_Tournement_Prize(int event, boolean ButtonsPressed) {
		switch (event) {
		case 0:
			Show_SoftKeyText(-1, 6815764);
			Game_Timer_Start(10000L);
			Game_BackBuffer_Refresh(true);
			Game_EndTournement_Draw(g_graBackBuffer);
			Game_Profile_Save();
			break;

		case 2:
			Game_BackBuffer_Refresh(true);
			Game_Timer_Stop();
			break;

		case 1:
			if (ButtonsPressed == false)
				break;

			if (((Keypad_State_Current & (~Keypad_State_Old)
					& 0x200020) != 0)
					|| Game_Timer_IsTimeElapsed()) {


				if (Game_UnlockItems(m_pProfile[4] >> 1, true) != false) {
					Game_Options_Save();
					FN_SwitchState_Game(64);
				} else {
					FN_PopAllAndSwitchState_Game(63);
				}
			}
			break;
		}
	}

	void SM_GamekState_Game_MoveViewport(int event, boolean ButtonsPressed) {

		// The cue is updated for every event, entry and exit included, before the switch.
		m_pCue.update();

		switch (event) {
		case 0:
			m_tableOffset_X = (m_nFocusedPlayer == 0
					? 0
					: 0);
			break;

		case 2:
			// Nothing to do here.
			break;

		case 1:


			int MAGIC_NUMBER = 1;
			Game_UpdateActors();
			Game_Interface_UpdatePosition();
			Game_BackBuffer_Refresh(true);

			if (ButtonsPressed && MAGIC_NUMBER != 0) {
				FN_PopState_Game();
			}
			break;
		}
	}
	// ============================================
	// Class: GameCanvasEx
	// Extends: Canvas
	// ============================================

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
    } // x, y pairs per location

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
	void SM_GamekState_In_IGA(int event, boolean e_bUserEvent)
    {
        switch (event)
        {

            case 1:
            {
				// A page change sets the counter to 4 and the decrement below runs first, so the
				// background redraw waits one frame while the highlighted arrow shows over the old
				// page.
				if(ig_ads_refresh_all && ig_ads_red_counter!=4)
				{
					InGameAdsDrawBkg(ig_ads_graBackBuffer);
					ig_ads_refresh_all = false;
				}
				
				g_graBackBuffer.setClip(0,0,240,298);
				g_graBackBuffer.drawImage(ig_ads_Image, 0,0,20);
				
				if(!is_only_one_page)
				{

				    m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 1,0-ig_ads_decX,137,0,g_graBackBuffer );
	            	m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 2,240-15+ig_ads_decX,137,0,g_graBackBuffer );	



				    if(ig_ads_red_counter>0)
					{
				    	
	                    if(ig_ads_left_red)
						{
						    m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 3,0-ig_ads_decX,137,0,g_graBackBuffer );
						}
						else
						{
						    m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 4,240-15+ig_ads_decX,137,0,g_graBackBuffer );	
						}
						ig_ads_red_counter--;
					}
					
				}
				ig_ads_decX = ig_ads_decX + ig_ads_SpeedArrow;
				// The offset runs 0,1,2,3, turns, then down to -3 and turns again, so the arrows
				// swing within 3 px of rest.
				if( Math.abs(ig_ads_decX) >= 3)
				{
					ig_ads_SpeedArrow = -1 * ig_ads_SpeedArrow;
				}
				
				if( ig_ads_current_page >= 3 && ig_ads_current_page <= 4)
				{
					if(ig_ads_current_page == 3 || ig_ads_current_page == 4)
	            		InGameAdsShowSoftKey(g_graBackBuffer, 3, 1);
				}
				else
				{
					// Pages 0..2 use URL slots 0..2 and pages 5..6 use slots 11..12; pages 3 and 4
					// pick a slot through ig_gamelist_map.
					int url_global_ID = 0;
					if(ig_ads_current_page <3)
						url_global_ID = ig_ads_current_page;
					else
						url_global_ID = ig_ads_current_page + 6;

									
					if(ig_ads_urls[url_global_ID] != null )
					{
						// blink the highlight box: visible for 11 of every 20 frames
						mAnimCount = (mAnimCount + 1) % 20;
						if(mAnimCount<=10)
						{
							int nStrID = 0 , nWidth = 0 , nHeight = 0, nY = 0;

							if(ig_ads_current_page < 3){
								nStrID = 6553603;
								nY      = 149;
								nWidth  = 120;
								nHeight = 50;
							}
							else if(ig_ads_current_page >= 5){
								nStrID = 6553604 ;
								nY      = 223;
								nWidth  = 180;
								nHeight = 30;
							}
							else{
								nStrID = 6553603;
								nY      = 149;
								nWidth  = 120;
								nHeight = 50;
							}
							// The box is centred on nY and on the 240 px width: for 120x50 at 149
							// this gives x 60 and y 124.
							int nPosY = nY - (nHeight >> 1);
							int nPosX= (240-nWidth) >>1 ;
							g_graBackBuffer.setClip(nPosX,nPosY,nWidth, nHeight);
							g_graBackBuffer.setColor(0xff0000);
							g_graBackBuffer.fillRect(nPosX,nPosY,nWidth, nHeight);
							
							String str = RM_GetString(nStrID);
							int linecount = GfxFontCountLines(str);
							
						
							// A text block is 18 px per extra line plus 12 for the last; two lines
							// give 30, so the top moves up 15.
							nY = nY - (((linecount-1) * 18 + 12) >> 1);
							GfxFontDrawMultiStringsCenteredColor(g_graBackBuffer,str, 120, nY, 0);
						}
						InGameAdsShowSoftKey(g_graBackBuffer, 3, 1);	
					}
					else
					{
						InGameAdsShowSoftKey(g_graBackBuffer, 3, -1);
					}
				}
								

                if (e_bUserEvent)
                {
                   // Current & ~Old keeps only keys that went down this frame, so holding a key
                   // acts once.
                   if( (Keypad_State_Current & ~Keypad_State_Old & 0x40010) != 0)
                   {
					   	if(!is_only_one_page)
						{
                            ig_ads_refresh_all = true;
	                   		ig_ads_current_page--;
							ig_ads_left_red = true;
							ig_ads_red_counter = 4;
							ig_ads_current_game_sel = 0;
						   	if(ig_ads_current_page <0)
						   		ig_ads_current_page = 6;
						   	// This loop only ends if at least one entry of ig_page_visible is
						   	// true; page indices wrap within 0..6.
						   	while(!ig_page_visible[ig_ads_current_page])
						   	{
							   	ig_ads_current_page--;
							   	if(ig_ads_current_page <0)
							   		ig_ads_current_page = 6;
							}
						}


                    }
					
					if( (Keypad_State_Current & ~Keypad_State_Old & 0x80040) != 0)
	               	{	
						if(!is_only_one_page)
						{
						    ig_ads_refresh_all = true;
	                    	ig_ads_current_page++;
							ig_ads_left_red = false;
							ig_ads_red_counter = 4;
							ig_ads_current_game_sel = 0;
							if(ig_ads_current_page >=7)
								ig_ads_current_page = 0;
	                    	
	                    	while(!ig_page_visible[ig_ads_current_page])
	                    	{
	                    		ig_ads_current_page++;
	                    		if(ig_ads_current_page >=7)
	                                ig_ads_current_page = 0;
	                    	}
						}
	   		        }
					
					if( ig_ads_current_page == 3 || ig_ads_current_page == 4)
					{
						if( (Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0)
						   {	
	               			ig_ads_refresh_all = true;
			   				ig_ads_current_game_sel--;
						}
						
                        if( (Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0)
    	                {	
	               			ig_ads_refresh_all = true;
			   				ig_ads_current_game_sel++;
    	                }
					}
					
					// The selection wraps inside the list length for page 3 (entry 0) or any other
					// page (entry 1); a page change resets it to 0 first.
					if( ig_ads_current_game_sel >= ig_gamelist_num[ig_ads_current_page == 3 ? 0 : 1] )
			   			ig_ads_current_game_sel = 0;
                    
					if( ig_ads_current_game_sel < 0 )
			   			ig_ads_current_game_sel = ig_gamelist_num[ig_ads_current_page == 3 ? 0 : 1] - 1;
					

					
	                // The menu state entered next starts with its first entry selected.
	                if( (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
					{
					
						ig_ads_InResume = true;
						InGameAdsShowLoading (g_graBackBuffer);	
				    	FN_SwitchState_Game(105);
					}
					if( ig_ads_current_page >=7)
						ig_ads_current_page = 0;

					if( ig_ads_current_page<0)
						ig_ads_current_page = 6;
					
	                    if( (Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
	                    {
						int url_global_ID = 0;

						if(ig_ads_current_page <3)
							url_global_ID = ig_ads_current_page;
						else if(ig_ads_current_page <5)
						{
							int game_id = (ig_ads_current_page == 3 ? 0 : 1);
							url_global_ID = ig_gamelist_map[game_id][ig_ads_current_game_sel];
							System.out.println("ig_ads_current_game_sel "+ig_ads_current_game_sel);
							System.out.println("urlIndex "+url_global_ID);
						}
						else
							url_global_ID =  ig_ads_current_page+6;

						if(ig_ads_urls[url_global_ID] != null )
	                    {
       						InGameAdsDownloadGame(url_global_ID, g_graBackBuffer);
						}				
	                }
                  
                }

                return;
            }
            case 0:
            {
    	    	ig_ads_InAds = true;
                return;
            }
			case 2:
	        {
	    	    ig_ads_InAds = false;
	            return;
	        }
			
        }
    }
	void SM_GamekState_IGA_Menu(int event, boolean e_bUserEvent)
    {
        switch (event)
        {
        
        case 1:
        {
			g_graBackBuffer.setClip(0,0,240,298);
			g_graBackBuffer.drawImage(ig_ads_Image, 0,0,20);

            InGameAdsUpdateMenu(g_graBackBuffer);
			
			InGameAdsShowSoftKey(g_graBackBuffer,3,1);
	
			if (e_bUserEvent)
			{
                if( (Keypad_State_Current & ~Keypad_State_Old & 0x40010) != 0
                            || (Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0
                            || (Keypad_State_Current & ~Keypad_State_Old & 0x80040) != 0
                            || (Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0)
               	{	
	               	// The menu has two entries, so any of these four keys toggles between them.
	               	ig_ads_InResume = !ig_ads_InResume;
				}
			
		
                if( (Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0 )
                    {	

                	// refresh_all is set so the ads background is redrawn before its first frame.
                	if(ig_ads_InResume)
	            	{
                        ig_ads_refresh_all = true;
	            	    FN_SwitchState_Game(103);
					}
					else
					{
						InGameAdsShowLoading (g_graBackBuffer);	
					    FN_SwitchState_Game(105);
					}
                }
                
				if( (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
					{
					        ig_ads_refresh_all = true;
    				    	FN_SwitchState_Game(103);	
					}

			}
            return;
        }
        // Event 0 is sent on entry and event 2 on exit by the state switch functions.
        case 0:
        {
    	    ig_ads_InAds = false;
        	InGameAdsDrawMenu(ig_ads_graBackBuffer);
            
	        m_ImgFontColors[0] = null;
	        GfxFontInit();

	        GfxFontSetSpacing(-1, 4, 12, 13 );
            return;
        }
		
		// On exit the ads font comes back with 18 px line spacing, which the 18 px text layouts
		// above rely on.
		case 2:
		{
            ig_ads_InAds = true;
            GfxFontInitIGA();
            GfxFontSetSpacing(-1, 4, 12, 18 );
            return;
		}
		
        }
    }
	void SM_GamekState_IGA_Reload_MainMenu(int event, boolean e_bUserEvent)
    {
        switch (event)
        {
            case 1:
            {
				// Ads resources are freed and synchronized before resource group 2 is reloaded.
				InGameAdsFreeAll();
				int i,j;
			    for(i=0; i < s_pResourcesToLoad[2].length; i++)
				{
					for(j=0; j < s_pResourcesToLoad[2][i].length; j++)
					{
						RM_Load(s_pResourcesToLoad[2][i][j]);
						
					}
				}
                // Loading must finish here before state 37 is entered.
                RM_Synchronize(-1);  
				  ig_ads_refresh_all = true;
                FN_SwitchState_Game(37);

                return;
            }
            
            case 0:
            {
                return;
            }
        }
    }
    
	/**
	 * If the platform request throws, the exception is dropped and the app is not paused.
	 */
	public static void InGameAdsDownloadGame(int selGame, Graphics g)
	{
		try
		{
            ((MIDlet) GloftMD3D.Instance_Midlet).platformRequest(ig_ads_urls[selGame]);
			((MIDlet) GloftMD3D.Instance_Midlet).notifyPaused();
			return ;
		}
		catch (Exception e)
		{
		}
	}
	public static void InGameAdsDrawGradient(Graphics g)
	{
        int STEP = 3;
		int TOP = 149;

		// 149 / 3 gives 49 bands, and the colour never goes above 249, so only the blue channel is
		// set.
		int BLOCKNUM = TOP / STEP;
		g.setColor(0);
		g.fillRect(0, 0, 240, 298);
		for(int i = 0; i < BLOCKNUM; i++)
		{
			// The upper bands run from y 2 to 146 and brighten towards the middle.
			int y = TOP - (BLOCKNUM - i) * STEP;
			g.setColor( 255 * i / BLOCKNUM);
			g.fillRect(0, y, 240, STEP );
		}
		for(int i = 0; i < BLOCKNUM; i++)
		{
			// The lower bands run from y 287 up to 143 and brighten towards the middle,
			// overlapping the upper ones around 143..148.
			int y = TOP + (BLOCKNUM - i - 3) * STEP;
			g.setColor( 255 * i / BLOCKNUM);
			g.fillRect(0, y, 240, STEP );
		}

	}
	static void InGameAdsDrawBkg(Graphics g)
	{
			g.setClip(0, 0, 240, 298);
            g.setColor(0);
            g.fillRect(0, 0, 240, 298);

			InGameAdsDrawGradient(g);
			
			switch(ig_ads_current_page)
			{
				case 0:
				case 1:
				case 2:
					g.drawImage( ig_ads_images[ig_ads_current_page], 120, 37, 17);
					
            		int y = 261 - (((GfxFontCountLines(ig_ads_descriptions[ig_ads_current_page]) - 1) * 18 + 12)>>1);
					GfxFontDrawMultiStringsCenteredColor( g, ig_ads_descriptions[ig_ads_current_page], 120,  y, 0);
					break;
				case 3:
				case 4:
					int icount = ig_gamelist_num[ig_ads_current_page == 3 ? 0 : 1];
					
					m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 0,55,10,0, g);
	                GfxFontDrawStringCenteredColor(g,ig_ads_current_page == 3 ? RM_GetString(6553605) : RM_GetString(6553606), 120,  44, 0);

					for(int j = 0; j < icount; j++)
					{
						int nLocalId = ig_gamelist_map[ig_ads_current_page == 3 ? 0 : 1][j];

						g.setClip(0, 0, 240, 298);
						g.drawImage( ig_ads_images[nLocalId], 33, 94 + j * 40, 20);
						int m =0;
						// A '|' or character 127 after the first position makes the description
						// start 10 px higher.
						if(ig_ads_descriptions[nLocalId].indexOf('|')>0) m++;
						if(ig_ads_descriptions[nLocalId].indexOf((char)127)>0) m++;
						int s = 0;
						if(m>=1) 
							s = -10;
						
						GfxFontDrawStringColor(g, ig_ads_descriptions[nLocalId], 55,  96 + j * 40 + s, 0);		
					}
					g.setClip(0, 0, 240, 298);
					g.setColor(0xffff0000);
					// Rows are 40 px apart from y 81, matching icons drawn at 94 + j * 40; the two
					// rectangles give a 2 px frame.
					g.drawRect(25, 81 + (ig_ads_current_game_sel)* 40 , 190,40);
					g.drawRect(26, 81 + (ig_ads_current_game_sel)* 40 + 1, 188,38);
				

				
					break;
				case 5:
					g.drawImage( ig_ads_images[11], 120, 10, 17);
					int y1 = 149 - (((GfxFontCountLines(ig_ads_descriptions[11]) - 1) * 18 + 12)>>1);
					GfxFontDrawMultiStringsCenteredColor( g, ig_ads_descriptions[11], 120,  y1, 0);
					break;
				case 6:
					
	                GfxFontDrawStringCenteredColor(g, RM_GetString(6553607), 120,  44, 0);					
					m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 0,55,10,0, g);
					int y2 = 149 - (((GfxFontCountLines(RM_GetString(6553611)) - 1) * 18 + 12)>>1);
					GfxFontDrawMultiStringsCenteredColor( g, RM_GetString(6553611), 120,  y2, 0);
					break;
			}
	}
	static void InGameAdsDrawMenu(Graphics g)
	{
		g.setClip(0, 0, 240, 298);
        g.setColor(0);
        g.fillRect(0, 119, 240, 60);
        g.setColor(0xffffff);
        g.drawLine(0, 119, 240, 119);
        g.drawLine(0, 179, 240, 119 + 60);
		
	}
	static void InGameAdsShowLoading(Graphics g)
	{
		g.setClip(0, 0, 240, 298);
        g.setColor(0);
        g.fillRect(0, 119, 240, 60);
        g.setColor(0xffffff);
        g.drawLine(0, 119, 240, 119);
        g.drawLine(0, 179, 240, 119 + 60);
		GfxFontDrawMultiStringsCenteredColor( g, RM_GetString(6619136) + "..." , 120,  146, 0);
	}
	
	static void InGameAdsUpdateMenu(Graphics g)
	{
		int sel_color = 0x424263;
        int other_color = 0x9c9cce;
		int HEIGHT = 12;
		// The highlight sits on row 133 for the first entry or 151 for the second, behind text
		// drawn at 135 and 153.
		int y = 133 + (ig_ads_InResume?0:1) * 18;
		
		g.setColor(sel_color);
		g.fillRect(0, y, 240, HEIGHT);
		
		g.setColor(other_color);
		g.drawLine(0, y, 240, y );			
		g.drawLine(0, y + HEIGHT, 240, y + HEIGHT);

	int y_1 = 135;
        GfxFontDrawMultiStringsCenteredColor( g_graBackBuffer, RM_GetString(6553621), 120,  y_1, 0);
        GfxFontDrawMultiStringsCenteredColor( g_graBackBuffer, RM_GetString(6553622), 120,  y_1+18, 0);
	}
	static void InGameAdsFreeAll()
	{
		for(int i =0; i<ig_ads_images.length; i++)
		{
			ig_ads_images[i] = null;
		}
			
		m_ImgFontColors[0] = null;
		AnimatedObjectData.pStaticAnimatedObjectData[35] = null;
		AnimatedObjectData.pStaticAnimatedObjectData[92] = null;
		
		ig_ads_InAds = false;
		ig_ads_Image = null;
		ig_ads_descriptions = null;
		m_pSpriteIGA = null;
        GfxFontInit();
        // RM_Free is followed by RM_Synchronize so the release completes before the caller loads
        // anything.
        RM_Free(100);
		RM_Synchronize(-1);
	}
    // the first id is drawn on the right, the second on the left
    private static void InGameAdsShowSoftKey(Graphics g, int nRightID, int nLeftID)
    {
    	// Only IDs 3 and 1 map to a label; any other ID leaves that side empty.
    	int nLeftSoftkey = -1, nRightSoftkey = -1, nBottomSoftkey = -1;
        switch(nLeftID)
        {
            case 3:
                nLeftSoftkey = 6553600;
                break;
            case 1:
                nLeftSoftkey = 6553601;
                break;
            default:
                nLeftSoftkey = -1;
                break;
                
        }
        switch(nRightID)
        {
            case 3:
                nRightSoftkey = 6553600;
                break;
            case 1:
                nRightSoftkey = 6553601;
                break;
            default:
                nRightSoftkey = -1;
                break;
                
        }

        if (nLeftSoftkey != -1)
            GfxFontDrawStringColor(g, RM_GetString(nLeftSoftkey), 5, 298 - 15, 0);
        if (nRightSoftkey != -1){
            String s = RM_GetString(nRightSoftkey);
            // The right label is right-aligned with a 5 px margin: a 40 px label starts at x 195.
            GfxFontDrawStringColor(g, s, 240 - 5 - GfxFontGetStringWidth(s), 298 - 15, 0);
        }        
    }
    
	
    /**
     * The exposed state receives no entry event; it simply becomes the top again.
     */
    private void FN_PopState_Game()
    {
        SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
        SM_Game_state[SM_Game_depth--] = -1;

        resetState();
    }

    private void resetState()
    {
        TouchScreen.removeAllButtons();
        ResetMenuButtons();
     
    }

    private void updateNewState(int state)
    {

        if (IsRendering3D(state))
        {
            s_bUpdateIngameRegion = true;
        }
    }

    private void FN_PopAllAndSwitchState_Game(int state)
    {
        resetState();

        // Each level gets its exit event from the top down before state 0 is replaced, so a depth
        // of 2 exits slots 2, 1, then 0.
        while (SM_Game_depth > 0)

        {

            SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
            SM_Game_state[SM_Game_depth--] = -1;

            
        }

        SM_Game_update(SM_Game_state[0], 2, false);
        SM_Game_state[0] = state;


        SM_Game_update (state, 0, false);

        updateNewState(state);
    }

    /**
     * The current state gets no exit event; it stays below on the stack.
     */
    private void FN_PushState_Game(int state)
    {
        resetState();


        SM_Game_depth++;
        SM_Game_state[SM_Game_depth] = state;



        SM_Game_update (state, 0, false);

        updateNewState(state);
    }

    private void FN_SwitchState_Game(int state)
    {

        resetState();


        // The old state's exit runs before its slot is overwritten, and the new entry runs after,
        // so the entry handler sees the new state on the stack.
        SM_Game_update (SM_Game_state[SM_Game_depth], 2, false);
        SM_Game_state[SM_Game_depth] = state;

            
        SM_Game_update (state, 0, false);

        updateNewState(state);

    }


    /**
     * The replaced rules state receives no exit event.
     */
    private void FN_SwitchStateNoDestructor_Rules(int state)
    {
        resetState();


        SM_Rules_state[SM_Rules_depth] = state;


        SM_Rules_update (state, 0, false);

        updateNewState(state);
    }	
    private void playerWin()
    {
        m_nFocusedPlayer = m_nCurrentPlayer;
        m_gameResult = 1;
        FN_PushState_Game(6);
    }
    protected void pointerPressed(int x, int y) {
        TouchScreen.UpdatePointerPressed(x, y);
        // Touch events always go to TouchScreen, and to IGP only while the app state is 2.
        if(TestGame.AppCurrentState == 2)
        {
        	System.out.println("\n************ pointerPressed ******************");
        	IGP.updatePointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        TouchScreen.UpdatePointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        TouchScreen.UpdatePointerReleased(x, y);
        if(TestGame.AppCurrentState == 2)
        {
        	System.out.println("\n************ pointerReleased ******************");
        	IGP.updatePointerReleased(x, y);
        }
    }



    static void UnloadRoom()
    {
        if (world != null)
        {
            RecursiveClear ((Node) world);

            // The world is dropped only after its graph is emptied.
            world = null;
        }
    }


    /**
     * Only nodes whose class is exactly Group or World are walked; subclasses and other nodes are
     * just detached by their parent.
     */
    static void RecursiveClear(Node node)
    {
        if (node.getClass() == Group.class || node.getClass() == World.class)
        {
            Group group = (Group) node;

            int count = group.getChildCount();

            // The count is read once, and child 0 is taken each pass because every removeChild
            // shifts the remaining children down.
            for (int i = 0; i < count; i++)
            {
                Node child = group.getChild(0);

                if (child.getClass() == Group.class)
                {
                    RecursiveClear ((Node) child);
                }

                group.removeChild(child);
            }
        }
    }

    static void LoadRoom(int roomIndex) {
        try {
            UnloadRoom();
            world = LoadScene(kRoom_Filesnames[roomIndex]);
            // Flag 32 gives the whole room the shared mode, with no depth test or depth write.
            CleanNode(world, 32);
            for (int j = 0; j < kRoom_BackgroundLayerIDs[roomIndex].length; j++) {
                Node node = (Node) world.find(kRoom_BackgroundLayerIDs[roomIndex][j]);
                if (node != null) {
                    // Layer -1 draws these background parts before the default layer 0.
                    CleanNode(node, 128);
                }
            }

            // Runs before the game cameras are added, so it can only find a camera that ships in
            // the room file.
            s_versusCamera = (Camera) FindFirstInstance(world, Camera.class);
            // M3G rejects addChild for a node that already has a parent. The cameras and the align
            // group must be free of the previous room before this.
            for (int j = 0; j < s_cameras.length; j++) {
                if (s_cameras[j] != null) {
                    world.addChild(s_cameras[j]);
                }
            }
            world.addChild(CPool3DBallGroup.s_alignGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void MoveNode(Node node, Group group) {
        if (node == null) {
            return;
        }
        ((Group) node.getParent()).removeChild(node);
        if (group != null) {
            group.addChild(node);
        }
    }

    World CreateCharacter(World world, int characterIndex) {
        try {
            // A mesh that is not skinned throws ClassCastException, which LoadCharacter catches,
            // leaving the slot null.
            Mesh mesh = (SkinnedMesh) world.find(kPlayerMeshIDs[characterIndex]);
            if (mesh == null) {
                // On a missing mesh or texture the whole loaded scene is used instead.
                return world;
            }

            // 99 is Image2D.RGB, so the texture image's alpha is ignored.
            Texture2D texture = new Texture2D(new Image2D(99, Image.createImage(kPlayerTextures[characterIndex])));
            texture.setBlending(228);
            mesh.getAppearance(0).setTexture(0, texture);

            World newWorld = new World();
            MoveNode(mesh, newWorld);

            return newWorld;
        } catch (IOException e) {
            return world;
        }
    }

    void LoadCharacter(int characterIndex) {
        try {
            if (s_characters[characterIndex] == null) {
                // Characters 0 and 3 use the male scene and the others the female one. A slot left
                // null is retried on the next call.
                s_characters[characterIndex] = CreateCharacter(LoadScene(characterIndex == 0 || characterIndex == 3 ? "/male_anim.m3g" : "/female_anim.m3g"), characterIndex);
                CleanNode(s_characters[characterIndex], 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void LoadCharacters() {
        for (int i = 0; i < 4; i++) {
            LoadCharacter(i);
        }
    }

    protected void InitData3D() {
        // Set only at the end, so a pass cut short before it will run again.
        if (s_data3DLoaded) {
            return;
        }
        m_Graphics3d = Graphics3D.getInstance();
        s_background = new Background();
        s_background.setColorClearEnable(true);
        s_backgroundNoColorClear = new Background();
        s_backgroundNoColorClear.setColorClearEnable(false);
        s_commonCompositingMode = new CompositingMode();
        // 68 is REPLACE. Pixels under half alpha are discarded, and with no depth test or write
        // these meshes draw in call order.
        s_commonCompositingMode.setBlending(68);
        s_commonCompositingMode.setAlphaThreshold(0.5F);
        s_commonCompositingMode.setDepthWriteEnable(false);
        s_commonCompositingMode.setDepthTestEnable(false);
        s_commonCompositingMode.setAlphaWriteEnable(false);
        try {
            s_worldTable = LoadScene("/table_hires.m3g");
            CleanNode(s_worldTable, 3);
            s_meshTableSurface = (Mesh) s_worldTable.find(27);
            CleanNode(s_meshTableSurface, 32);
            s_meshCue = (Mesh) LoadScene("/cue.m3g").find(19);
            s_meshCue.getAppearance(0).getCompositingMode().setColorWriteEnable(true);
            CleanNode(s_meshCue, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        s_cueTransform = new Transform();
        m_cameraTransform = new Transform();
        s_projectionTransform = new Transform();
        s_tempTransform = new Transform();
        s_scaleBias = new float[4];
        s_bias = new float[3];
        // Cameras must exist before any room load adds them to the world.
        s_cameras = new Camera[7];
        for (int i = 0; i < s_cameras.length; i++) {
            s_cameras[i] = new Camera();
        }
        s_ballGroup = new CPool3DBallGroup();
        InitGhostBalls();
        int[] roomIds = {23, 24, 25, 22};
        for (int i = 0; i < roomIds.length; i++) {
            RM_Load(roomIds[i]);
        }
        RM_Synchronize(-1);
        LoadCharacters();
        s_data3DLoaded = true;
    }

    void UpdateCameraPerspectives() {
        // Perspectives are rebuilt only when the canvas size changes. Camera 1 is not set here.
        if (s_aspectCanvasWidth != getWidth() || s_aspectCanvasHeight != getHeight()) {
            s_aspectCanvasWidth = getWidth();
            s_aspectCanvasHeight = getHeight();
            float aspect = (float) s_aspectCanvasWidth / (float) s_aspectCanvasHeight;
            s_cameras[2].setPerspective(30.0F, aspect, 200.0F, 5500.0F);
            s_cameras[3].setPerspective(50.0F, aspect, 50.0F, 5500.0F);
            s_cameras[0].setPerspective(70.0F, aspect, 100.0F, 5500.0F);
            s_cameras[4].setPerspective(30.0F, aspect, 800.0F, 5500.0F);
            s_cameras[5].setPerspective(30.0F, aspect, 800.0F, 5500.0F);
            s_cameras[6].setPerspective(30.0F, aspect, 800.0F, 6000.0F);
        }
    }

    static World LoadScene(String path) {
        Object3D[] parts = null;
        try {
            parts = Loader.load(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int worldIndex = 0;
        World world = null;
        // If Loader.load threw, parts is still null here and this loop throws. Only the first
        // World in the file is kept as the root; every other Node is hung under it, and non-node
        // objects are dropped.
        for (int j = 0; j < parts.length; j++) {
            if (parts[j] instanceof World) {
                world = (World) parts[j];
                worldIndex = j;
                break;
            }
        }
        if (world == null) {
            return null;
        }
        for (int j = 0; j < parts.length; j++) {
            if (j != worldIndex) {
                if (Node.class.isInstance(parts[j])) {
                    world.addChild((Node) parts[j]);
                } else {
                    parts[j] = null;
                }
            }
        }
        return world;
    }

    static Object3D FindFirstInstance(Group group, Class c) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Matches the exact class only, so subclasses are skipped. All direct children are
            // checked before any subgroup is searched.
            if (group.getChild(i).getClass() == c) {
                return group.getChild(i);
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChild(i) instanceof Group) {
                Object3D found = FindFirstInstance((Group) group.getChild(i), c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // flags: 1 depth test, 2 depth write, 4 clone compositing mode, 8 clone polygon mode,
    // 32 shared compositing mode, 64 remove child meshes, 128 reset layer
    static void CleanNode(Node node, int flags) {
        if (node instanceof Group) {
            Group group = (Group) node;
            if ((flags & 64) != 0) {
                Node[] nodes = new Node[group.getChildCount()];
                for (int j = 0; j < group.getChildCount(); j++) {
                    nodes[j] = group.getChild(j);
                }
                // The children were copied out first because removing from the group while
                // indexing it would skip the child after each removal. Every child stops
                // rendering, but only meshes are detached.
                for (int j = 0; j < nodes.length; j++) {
                    nodes[j].setRenderingEnable(false);
                    if (nodes[j] instanceof Mesh) {
                        group.removeChild(nodes[j]);
                    }
                }
            }
            for (int j = 0; j < group.getChildCount(); j++) {
                CleanNode(group.getChild(j), flags);
            }
        }
        if (node instanceof Mesh) {
            Mesh mesh = (Mesh) node;
            mesh.setPickingEnable(false);
            // Normals and material are dropped from every mesh, so nothing cleaned here is lit.
            mesh.getVertexBuffer().setNormals(null);
            for (int j = 0; j < mesh.getSubmeshCount(); j++) {
                Appearance appearance = mesh.getAppearance(j);
                if (appearance == null) {
                    appearance = new Appearance();
                    mesh.setAppearance(j, appearance);
                }
                appearance.setMaterial(null);
                if ((flags & 128) != 0) {
                    appearance.setLayer(-1);
                }

                CompositingMode compositingMode = appearance.getCompositingMode();
                // Flag 32 replaces the mode with the shared one, so flags 4, 1 and 2 are ignored.
                // Changing depth flags here would alter every mesh that shares it.
                if ((flags & 32) != 0) {
                    compositingMode = s_commonCompositingMode;
                    appearance.setCompositingMode(compositingMode);
                } else if (compositingMode == null) {
                    compositingMode = new CompositingMode();
                    appearance.setCompositingMode(compositingMode);
                } else if ((flags & 4) != 0) {
                    compositingMode = (CompositingMode) ((Object3D) compositingMode).duplicate();
                    appearance.setCompositingMode(compositingMode);
                }
                if ((flags & 32) == 0) {
                    compositingMode.setDepthTestEnable((flags & 1) != 0);
                    compositingMode.setDepthWriteEnable((flags & 2) != 0);
                }
                if (appearance.getPolygonMode() == null) {
                    appearance.setPolygonMode(new PolygonMode());
                } else if ((flags & 8) != 0) {
                    appearance.setPolygonMode((PolygonMode) ((Object3D) appearance.getPolygonMode()).duplicate());
                }
                Texture2D texture = appearance.getTexture(0);
                if (texture != null) {
                    // 228 is Texture2D.FUNC_REPLACE, so texel colour replaces vertex colour.
                    texture.setBlending(228);
                }
            }
        }
    }

    static int getBallSize(int zoom) {
        if (SM_Game_state[SM_Game_depth] == 10) {
            return 62;
        } else if (s_topCamera) {
            return 12;
        } else if (SM_Game_state[SM_Game_depth] == 8) {
            return 19;
        }
        // Linear in zoom: -35 gives 19, and -23 gives 19+12*21/12 = 40.
        return 19 + (zoom - (-35)) * 21 / 12;
    }

    static void getBallPos(float[] pos) {
        if (SM_Game_state[SM_Game_depth] == 10) {
            pos[0] += 0;
            pos[1] += (-8);
        } else {
            pos[0] += 0;
            pos[1] += (-3);
        }
    }

    static void releaseIngameRegion() {
        for (int i = 0; i < 5; i++) {
            TouchScreen.removeButton(s_aiIngameRegionID[i]);
        }
        TouchScreen.removeButton(10129);
        TouchScreen.removeButton(10128);
    }

    static void touchIngame() {
        boolean isReleased = false;
        if (TouchScreen.wasPointerReleased()) {
            if (s_bIsTouchDirectionKey) {
                s_bIsTouchDirectionKey = false;
                isReleased = false;
            } else {
                isReleased = true;
            }
        }
        if (isReleased) {
            if (m_iReleasedButton == s_aiIngameRegionID[4]) {
                Keypad_AddEvent(0x200000, 1);
                s_iIngameKeyTouch = 0x200000;
            } else if (m_iReleasedButton == 10128) {
                Keypad_AddEvent(0x80, 1);
                s_iIngameKeyTouch = 0x80;
            } else if (m_iReleasedButton == 10130) {
                Keypad_AddEvent(0x1, 1);
                s_iIngameKeyTouch = 0x1;
            }
        }
        // Fires on every call while it is the released button, whether or not the release was
        // eaten by a drag.
        if (m_iReleasedButton == 10131) {
            Keypad_AddEvent(0x800, 1);
            s_iIngameKeyTouch = 0x800;
        }
        // One touch key per frame. Direction regions are checked only when no action key fired.
        if (s_iIngameKeyTouch != 0) {
            return;
        }
        if (m_iOnOverButton == s_aiIngameRegionID[0]) {
            Keypad_AddEvent(0x40000, 1);
            s_iIngameKeyTouch = 0x40000;
        } else if (m_iOnOverButton == s_aiIngameRegionID[1]) {
            Keypad_AddEvent(0x80000, 1);
            s_iIngameKeyTouch = 0x80000;
        } else if (m_iOnOverButton == s_aiIngameRegionID[2]) {
            Keypad_AddEvent(0x20000, 1);
            s_iIngameKeyTouch = 0x20000;
        } else if (m_iOnOverButton == s_aiIngameRegionID[3]) {
            Keypad_AddEvent(0x100000, 1);
            s_iIngameKeyTouch = 0x100000;
        } else if (m_iOnOverButton == 10129) {
            Keypad_AddEvent(0x200, 1);
            s_iIngameKeyTouch = 0x200;
        }
        // Set only when a direction region fired this frame. The next pointer release then ends
        // the drag instead of firing an action button.
        s_bIsTouchDirectionKey = (s_iIngameKeyTouch != 0);
    }

    static void setIngameRegion(Camera camera) {
        // In these states the regions are left as they were, not released.
        if (SM_Game_state[SM_Game_depth] == 35 
        		|| SM_Game_state[SM_Game_depth] == 60 
        		|| SM_Game_state[SM_Game_depth] == 40) {
            return;
        }
        releaseIngameRegion();
        float[] pos = new float[4];
        // The 2D y axis maps to 3D x and the 2D x axis to 3D z, matching GetPositionX and
        // GetPositionZ.
        pos[0] = GetPositionX(m_pBalls[0].y);
        pos[1] = kBallPositionY;
        pos[2] = GetPositionZ(m_pBalls[0].x);
        pos[3] = 1.0f;
        GloftMD3D.Instance_Game.WorldToScreen(pos, camera, m_CameraCompositeTransform);
        getBallPos(pos);
        int x = (int) pos[0];
        int y = (int) pos[1];
        // With s_cueCameraOffset 0 the zoom is -30, giving 19+5*21/12 = 27, which the next line
        // raises to the 28 pixel minimum.
        int ballSize = getBallSize((int) ((-30) - (10 * s_cueCameraOffset / 600.0F)));
        ballSize = ballSize < 28 ? 28 : ballSize;
        int left = x - (ballSize >> 1);
        int top = y - (ballSize >> 1);
        int right = x + (ballSize >> 1);
        int bottom = y + (ballSize >> 1);
        TouchScreen.addButton(left, top, ballSize, ballSize, s_aiIngameRegionID[4]);
        // Region ids 0 to 3 are 17 pixel strips left, right, above and below the cue ball square,
        // each with a 2 pixel gap.
        TouchScreen.addButton(left - 17 - 2, top, 17, ballSize, s_aiIngameRegionID[0]);
        TouchScreen.addButton(right + 2, top, 17, ballSize, s_aiIngameRegionID[1]);
        TouchScreen.addButton(left, top - 17 - 2, ballSize, 17, s_aiIngameRegionID[2]);
        TouchScreen.addButton(left, bottom + 2, ballSize, 17, s_aiIngameRegionID[3]);
        if (SM_Game_state[SM_Game_depth] != 10) {
            TouchScreen.addButton(10, 33, 20, 20, 10128);
            TouchScreen.addButton(209, 33, 20, 20, 10129);
        }
        if (SM_Game_state[SM_Game_depth] == 10) {
            TouchScreen.addButton(169, 78, 26, 18, 10131);
        }
        TouchScreen.addButton(88, 282, 64, 15, 10130);
    }

    static float GetBallPositionX(int ballIndex) {
        int temp = (int) (kScale2Dto3DY * m_pBalls[ballIndex].y);
        // Coordinates are fixed point with 14 fraction bits. A scaled value of 16384 gives 1.0.
        // The int cast truncates before the shift, so results are whole units.
        return kBallsOffsetX + (temp >> 14);
    }

    static float GetBallPositionZ(int ballIndex) {
        int temp = (int) (kScale2Dto3DX * m_pBalls[ballIndex].x);
        return kBallsOffsetY + (temp >> 14);
    }

    static float GetPositionX(int x) {
        int temp = (int) (kScale2Dto3DY * x);
        return kBallsOffsetX + (temp >> 14);
    }

    static float GetPositionZ(int y) {
        int temp = (int) (kScale2Dto3DX * y);
        return kBallsOffsetY + (temp >> 14);
    }

    static float ScaledLength(int length) {
        return (int) (kScale2Dto3DX * length) >> 14;
    }

    static float GetCueAngle() {
        // Converts 256ths of a turn to degrees, so 64 becomes 90.
        return arctan(m_cueTargetDirection[1], m_cueTargetDirection[0]) * 360.0F / 256.0F;
    }

    /**
     * coords needs four entries with w set to 1. It is overwritten and shares s_tempTransform.
     */
    void WorldToScreen(float[] coords, Camera camera, Transform transform) {
        s_tempTransform.set(transform);
        s_tempTransform.invert();
        // Camera space is reached through the inverse of the camera transform. The projection then
        // gives clip space, where dividing by w gives -1 to 1.
        s_tempTransform.transform(coords);
        camera.getProjection(s_tempTransform);
        s_tempTransform.transform(coords);
        float halfW = getWidth() >> 1;
        float halfH = getHeight() >> 1;
        float invW = 1.0F / coords[3];
        float ndcX = coords[0] * invW;
        float ndcY = coords[1] * invW;
        coords[0] = (ndcX * halfW - 0.5F) + halfW;
        // Screen y grows downward, so NDC y is negated.
        coords[1] = (-ndcY * halfH - 0.0F) + halfH;
    }

    void RenderTable(Camera camera, boolean drawCue) {
        // Only cameras 2 and 3 use linear interpolation.
        CPool3DBallGroup.s_useLinearInterpolation = (camera == s_cameras[2] || camera == s_cameras[3]);
        s_ballGroup.Update(camera);
        s_ballTransform.setIdentity();
        s_ballTransform.postTranslate(0, kBallPositionY, 0);
        s_ballGroup.Render(s_ballTransform);
        if (SM_Game_state[SM_Game_depth] == 10) {
            s_ballGroup.RenderSpecialShot(s_ballTransform);
        }

        if (drawCue) {
            s_cueTransform.setIdentity();
            s_cueTransform.postTranslate(GetBallPositionX(0), kCueOffsetY, GetBallPositionZ(0));
            // Each post step applies in the frame left by the previous one: move to the cue ball,
            // turn to the aim, offset by a third of the english point, optionally roll 45 degrees,
            // then pull back along the cue.
            s_cueTransform.postRotate(GetCueAngle() + 90.0F, 0, 1, 0);
            s_cueTransform.postTranslate(0, -(ScaledLength(m_englishTargetPos[1]) / 3), -(ScaledLength(m_englishTargetPos[0]) / 3));
            if (m_englishSpecial) {
                s_cueTransform.postRotate(45, 0, 0, 1);
            }
            s_cueTransform.postTranslate(kCueCenterOffset + ScaledLength(m_cueDistanceFromBall), 0, 0);
            s_meshCue.setAlphaFactor(m_isView3DOn ? 0.6F : 1);
            // 64 is ALPHA blending, so the 0.6 alpha factor shows in 3D view. 68 is REPLACE, so
            // the cue is opaque.
            s_meshCue.getAppearance(0).getCompositingMode().setBlending(m_isView3DOn ? 64 : 68);
            s_meshCue.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
            m_Graphics3d.render(s_meshCue, s_cueTransform);
        }
        if (m_pAimingLine.isInDrawList() && m_bAimingLinesOn) {
            float startX = GetPositionX(m_pBalls[0].y);
            float startZ = GetPositionZ(m_pBalls[0].x);
            float endX = GetPositionX(-m_iLastCueTargetY);
            float endZ = GetPositionZ(m_iLastCueTargetX);
            // Clears the highlighted ghost index bit from 254. Index 2 gives mask 8 and 246.
            int highlightMask = 2 << s_currentGhostBallHighlight;
            ClearGhostBalls();
            AddGhostBallLine(startX, kBallPositionY, startZ, endX, kBallPositionY, endZ, 7, 20, 16777215, 192, 254 & ~highlightMask);
            if (m_bDrawGhost) {
                float visorX = GetPositionX(-m_iCueAimingVisorY);
                float visorZ = GetPositionZ(m_iCueAimingVisorX);
                AddGhostBallLine(endX, kBallPositionY, endZ, visorX, kBallPositionY, visorZ, 3, 20, 16777215, 192, 254);
                RenderGhostBalls();
                if (m_pCueAimingBallHit != null) {
                    int m_type = m_pCueAimingBallHit.m_type;
                    // Under rules 1 every ball but the 8 shows as colour 1 below 8 or colour 3
                    // above.
                    if (m_nRules == 1 && m_type != 8) {
                        m_type = m_type < 8 ? 1 : 3;
                    }
                    float ballVisorX = GetPositionX(-m_iCueAimingBallVisorY);
                    float ballVisorZ = GetPositionZ(m_iCueAimingBallVisorX);
                    // The line to the hit ball uses another colour, so the first batch is drawn
                    // and cleared before this one is built.
                    ClearGhostBalls();
                    AddGhostBallLine(endX, kBallPositionY, endZ, ballVisorX, kBallPositionY, ballVisorZ, 4, 20, m_colorBalls[m_type], 192, 254);
                    RenderGhostBalls();
                }
            } else {
                RenderGhostBalls();
            }
        }
    }

    void RenderScene3D(Graphics g) {
        UpdateCameraPerspectives();

        // clear screen
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // The camera is picked by priority: the first matching branch below wins, so reordering
        // the branches changes which view takes over.
        Camera camera;
        int game_state = SM_Game_state[SM_Game_depth];
        boolean bShowCue = m_pCue.m_animObject.isInDrawList() && game_state != 21;

        if (m_bRecalculateCueLine) {
            m_pCue.m_animObject.drawATAimingLine(g);
        }

        // character animation
        boolean bCharacterMode = m_pSEA_Current != null && m_pSEA_Current.isInDrawList();

        // select camera
        if (SM_Game_state[0] == 60) {
            // State 60 is read at the bottom of the state stack, not at the current depth, so it
            // wins whatever is pushed above it.
            m_cameraTransform.setIdentity();
            camera = s_versusCamera;
        } else if (bCharacterMode) {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(0, 1000, -1000);
            m_cameraTransform.postRotate(s_characterCameraAngle, 0, 1, 0);
            m_cameraTransform.postTranslate(0, 0, -1800);
            m_cameraTransform.postRotate(180, 0, 1, 0);
            m_cameraTransform.postRotate(-15, 1, 0, 0);
            camera = s_cameras[6]; // character camera
        } else if (m_isView3DOn) {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(GetBallPositionX(0), kCueSpecialMoveOffsetY, GetBallPositionZ(0));
            m_cameraTransform.postRotate(GetCueAngle() + 180, 0, 1, 0);
            m_cameraTransform.postTranslate(0, 0, 0);
            m_cameraTransform.postTranslate(0, dy, dz + kCueCenterOffset * 2f);
            m_cameraTransform.postRotate(-5f, 1, 0, 0);
            camera = s_cameras[3];
        } else if (s_topCamera) {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(0, 3000, 0);
            m_cameraTransform.postRotate(-90, 1, 0, 0);
            m_cameraTransform.postRotate(-90, 0, 0, 1);
            camera = s_cameras[5]; // top camera
        } else if (bShowCue && m_pPlayerType[m_nCurrentPlayer] == -1) {
            if (!m_bIsGamePaused) {
                // Unwrap the stored angle so the camera turns the short way round. Example: cue at
                // 350 and camera at 10 gives d = 340, so the camera becomes 370, then 370 + (350 -
                // 370) / 2 = 360, a 10 degree turn instead of 350 degrees back.
                float d = GetCueAngle() - s_cueCameraAngle;
                if (d >= 180)
                    s_cueCameraAngle += 360;
                else if (d <= -180)
                    s_cueCameraAngle -= 360;
                // Each unpaused frame closes half of the remaining gap, so the camera eases toward
                // the cue angle and never overshoots it.
                s_cueCameraAngle += ((GetCueAngle() - s_cueCameraAngle) / 2);
            }
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(GetBallPositionX(0), kCueOffsetY, GetBallPositionZ(0));
            m_cameraTransform.postRotate(s_cueCameraAngle + 180, 0, 1, 0);
            // Pitch grows with the pull-back: an offset of 0 gives -30 degrees and an offset of
            // 600 gives -40 degrees.
            m_cameraTransform
                    .postRotate(-30 - 10
                            * s_cueCameraOffset / 600, 1, 0, 0);
            m_cameraTransform.postTranslate(0, 100,
                    600 + kCueCenterOffset * 2f + s_cueCameraOffset);
            camera = s_cameras[2];
            s_bUpdateIngameRegion = true;
        } else if (m_pPocketCollision != null && Math.abs(m_nCollisionFrameCounter) <= 20) {
            m_cameraTransform.setIdentity();
            // Physics y maps to 3D X and physics x maps to 3D Z here, the same as for the cue ball
            // below.
            m_cameraTransform.postTranslate(GetPositionX(m_pPocketCollision.y), kTablePositionY + 50,
                    GetPositionZ(m_pPocketCollision.x));
            m_cameraTransform.postRotate(m_pPocketCollision.pocketAngle, 0, 1, 0);
            m_cameraTransform.postTranslate(0, 100, 200);
            m_cameraTransform.postRotate(-25, 1, 0, 0);
            camera = s_cameras[0];
        } else {
            m_cameraTransform.setIdentity();
            m_cameraTransform.postTranslate(-1600, 1900, 0);
            m_cameraTransform.postRotate(-90, 0, 1, 0);
            m_cameraTransform.postRotate(rangle, 1, 0, 0);
            camera = s_cameras[4];
        }

        camera.setTransform(m_cameraTransform);

        // The composite transform is computed once and reused by every WorldToScreen call in this
        // frame.
        camera.getCompositeTransform(m_CameraCompositeTransform);
        m_Graphics3d.setCamera(camera, m_CameraCompositeTransform);

        // for these cameras the static scene comes from the acceleration buffer, which is only redrawn when the
        // camera changes
        s_renderAccelerationBuffer = camera == s_cameras[4]
                || camera == s_cameras[5] || camera == s_cameras[0] || camera == s_cameras[3];
        // The buffer is redrawn only when the camera object differs from last frame's camera.
        // Moving the same camera does not trigger a redraw.
        s_updateAccelerationBuffer = s_renderAccelerationBuffer && camera != s_oldCamera;
        s_oldCamera = camera;

        // draw 3D stuff using the camera
        boolean isMainCamera = camera == s_versusCamera || camera == s_cameras[6];
        // Depth testing is on only for the versus and character cameras.
        s_commonCompositingMode.setDepthTestEnable(isMainCamera);
        s_commonCompositingMode.setDepthWriteEnable(isMainCamera);

        if (s_updateAccelerationBuffer) {
            // Both must be turned back on before drawing into the buffer, because the previous
            // frame may have turned them off below.
            world.setRenderingEnable(true);
            s_meshTableSurface.setRenderingEnable(true);
            m_Graphics3d.bindTarget(g_graAccelerationBuffer, true, 0);
            m_Graphics3d.clear(s_background);
            m_Graphics3d.render(world, null);
            m_Graphics3d.render(s_worldTable, null);
            m_Graphics3d.releaseTarget();
        }
        if (s_renderAccelerationBuffer) {
            g.drawImage(g_imgAccelerationBuffer, 0, 0, 0);
        }

        // The buffer already holds the static scene, so it is turned off for the pass drawn on top
        // of it.
        world.setRenderingEnable(!s_renderAccelerationBuffer);
        s_meshTableSurface.setRenderingEnable(!s_renderAccelerationBuffer);

        m_Graphics3d.bindTarget(g, true, 0);
        // This background does not clear colour, so the black fill or the buffer image already in
        // g stays under the 3D pass.
        m_Graphics3d.clear(s_backgroundNoColorClear);
        if (!bShowCue || m_pPlayerType[m_nCurrentPlayer] != -1)
            m_Graphics3d.render(world, null);
        if (bCharacterMode && s_currentCharacterMesh != null) {
            s_tempTransform.setIdentity();
            s_tempTransform.postTranslate(0, 0, -1000f);
            s_tempTransform.postScale(kCharacterScale, kCharacterScale, kCharacterScale);
            m_Graphics3d.render(s_currentCharacterMesh, s_tempTransform);
        } else {
            m_Graphics3d.render(s_worldTable, null);
            RenderTable(camera, bShowCue);
        }
        m_Graphics3d.releaseTarget();

        // draw arrows around the cue ball
        if (SM_Game_state[SM_Game_depth] == 8) {
            s_vector[0] = GetPositionX(m_pBalls[0].y);
            s_vector[1] = kBallPositionY;
            s_vector[2] = GetPositionZ(m_pBalls[0].x);
            s_vector[3] = 1;

            WorldToScreen(s_vector, camera, m_CameraCompositeTransform);

            // Triangle wave over 16 ticks: tick & 0xF of 0..7 gives 0..7 and 8..15 gives 7..0, so
            // the arrows swing between 10 and 17 pixels out. Example: tick 9 gives 10 + 6 = 16.
            final int kMessagePosition = 10 + (((m_iTimeTick & 0xF) > 7) ? (7 - (m_iTimeTick & 0x07)) : (m_iTimeTick & 0x07));

            s_vector[1] -= 1; // nudge it one pixel up

            // draw arrows
            g.drawImage(RM_GetResource_Image(23), (int) s_vector[0] - kMessagePosition, (int) s_vector[1],
                    Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(RM_GetResource_Image(24), (int) s_vector[0] + kMessagePosition, (int) s_vector[1], Graphics.VCENTER
                    | Graphics.LEFT);
            g.drawImage(RM_GetResource_Image(25), (int) s_vector[0], (int) s_vector[1] - kMessagePosition, Graphics.BOTTOM
                    | Graphics.HCENTER);
            g.drawImage(RM_GetResource_Image(22), (int) s_vector[0], (int) s_vector[1] + kMessagePosition, Graphics.TOP
                    | Graphics.HCENTER);
        } else if (SM_Game_state[SM_Game_depth] == 9
                || SM_Game_state[SM_Game_depth] == 10) {

            s_vector[0] = GetPositionX(m_pBalls[0].y);
            s_vector[1] = kBallPositionY;
            s_vector[2] = GetPositionZ(m_pBalls[0].x);
            s_vector[3] = 1;
            WorldToScreen(s_vector, camera, m_CameraCompositeTransform);

            // align the indicator arrows on the white ball
            getBallPos(s_vector);
            final int wx = (int) s_vector[0];
            final int wy = (int) s_vector[1];

            // Same pitch expression as the cue camera, truncated to int.
            final int ballSize = getBallSize((int) (-30 - 10
                    * s_cueCameraOffset / 600));

            // The arrows sit at least 28 pixels apart, half of that on each side, even when the
            // ball is drawn smaller.
            final int size = ballSize >= 28 ? ballSize : 28;

            boolean bLeft = m_iOnOverButton == s_aiIngameRegionID[0];
            boolean bRight = m_iOnOverButton == s_aiIngameRegionID[1];
            boolean bUp = m_iOnOverButton == s_aiIngameRegionID[2];
            boolean bDown = m_iOnOverButton == s_aiIngameRegionID[3];

            m_pSIndicatorSprite.PaintFrame(g, (bLeft) ? 6 : 2, wx
                    - (size >> 1), wy, 0, 0, 0);
            m_pSIndicatorSprite.PaintFrame(g, (bRight) ? 8 : 4, wx
                    + (size >> 1), wy, 0, 0, 0);

            // With the top camera in state 9, only the left and right arrows are shown.
            if (!s_topCamera || SM_Game_state[SM_Game_depth] == 10) {
                m_pSIndicatorSprite.PaintFrame(g, (bUp) ? 7 : 3, wx, wy
                        - (size >> 1), 0, 0, 0);
                m_pSIndicatorSprite.PaintFrame(g, (bDown) ? 9 : 5, wx,
                        wy + (size >> 1), 0, 0, 0);
            }
        }

        if (SM_Game_state[SM_Game_depth] == 8
                || SM_Game_state[SM_Game_depth] == 9
                || SM_Game_state[SM_Game_depth] == 42) {
            m_pSIndicatorSprite.PaintFrame(g, 0, 120, 0, 0, 0, 0);
            m_pSIndicatorSprite.PaintFrame(g, 1, 120, 0, 0, 0, 0);
        }
        if (SM_Game_state[SM_Game_depth] == 21
                || SM_Game_state[SM_Game_depth] == 17) {
            m_pSIndicatorSprite.PaintFrame(g, 1, 120, 0, 0, 0, 0);
        }

        if (SM_Game_state[SM_Game_depth] == 9
                && !m_bEnglishIsDisabled
                || SM_Game_state[SM_Game_depth] == 42
                || SM_Game_state[SM_Game_depth] == 10) {
            m_pSMenuButtonSprite.PaintFrame(g, (m_iOnOverButton == 10130) ? 9
                    : 8, 120,
                    283, 0, 0, 0);
            GfxFontDrawMultiStringsCenteredColor(g, RM_GetString(6815766), 120,
                    284, 0);
        }

        // draw the english target point
        if (m_isView3DOn) {
            s_vector[0] = 0;
            s_vector[1] = 0;
            s_vector[2] = 0;
            s_vector[3] = 1;
            s_cueTransform.setIdentity();
            s_cueTransform.postTranslate(GetBallPositionX(0), kCueOffsetY, GetBallPositionZ(0));
            s_cueTransform.postRotate(GetCueAngle() + 90, 0, 1, 0);
            // The english offset is scaled down to a third so the marker stays on the ball face.
            s_cueTransform.postTranslate(-25, -ScaledLength(m_englishTargetPos[1]) / 3f,
                    -ScaledLength(m_englishTargetPos[0]) / 3f);
            s_cueTransform.transform(s_vector);
            WorldToScreen(s_vector, camera, m_CameraCompositeTransform);

            g.setColor(255);
            // A 7x7 disc whose top-left corner is 3 pixels up and left, so it is centred on the
            // projected point.
            g.fillArc((int) s_vector[0] - 3, (int) s_vector[1] - 3, 7, 7, 0, 360);
        }

        // The flag is set by the cue camera branch. It is consumed only outside the in-game menu,
        // so a request made while the menu is open waits until it closes.
        if (s_bUpdateIngameRegion && !m_bIsInIGM) {
            setIngameRegion(camera);
            s_bUpdateIngameRegion = false;
        }
    }

    void RenderCharacter3D(Graphics g) {
        UpdateCameraPerspectives();
        m_Graphics3d.bindTarget(g, true, 0);
        m_Graphics3d.clear(s_backgroundNoColorClear);
        m_Graphics3d.setCamera(s_cameras[6], null);
        s_tempTransform.setIdentity();
        s_tempTransform.postTranslate(characterPos[0], characterPos[1], characterPos[2]);
        s_tempTransform.postScale(kCharacterScale, kCharacterScale, kCharacterScale);
        if (s_currentCharacterMesh != null) {
            Mesh mesh = (SkinnedMesh) FindFirstInstance(s_currentCharacterMesh, SkinnedMesh.class);
            // an unavailable character is drawn black and without texture
            mesh.getVertexBuffer().setDefaultColor(s_currentCharacterMeshAvailable ? 0xFFFFFFFF : 0xFF000000);
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            mesh.getAppearance(0).setTexture(0, s_currentCharacterMeshAvailable ? texture : null);
            m_Graphics3d.render(s_currentCharacterMesh, s_tempTransform);
            // restore the default color and texture
            mesh.getVertexBuffer().setDefaultColor(0xFFFFFFFF);
            mesh.getAppearance(0).setTexture(0, texture);
        }
        m_Graphics3d.releaseTarget();
    }

    /* ---------------------- GHOST BALLS ---------------------------- */
    static void InitGhostBalls() {
        // Room for 16 ghost balls, with 3 floats of position each.
        ghostBallColor = new int[16];
        ghostBallAlpha = new int[16];
        ghostBallRadius = new int[16];
        ghostBallPos = new float[16 * 3];

        s_ghostBallTransform = new Transform();
        // vertices4D holds 4 components per vertex, so vtemp matches it in size.
        vtemp = new float[vertices4D.length];

        // 16 quads of 4 vertices with 3 shorts each gives 192.
        pData = new short[192];

        m_pVA = new VertexArray(16 * 4, 3, 2);
        VertexArray uvarray = new VertexArray(16 * 4, 2, 2);
        for (int i = 0; i < 16; i++) {
            // Each quad gets the same texture coordinates. The offset i * uv.length / 2 assumes uv
            // covers exactly one quad's vertices.
            uvarray.set(i * uv.length / 2, uv.length / 2, uv);
        }

        m_pVB = new VertexBuffer();
        m_pVB.setDefaultColor(0x80FFFFFF);
        m_pVB.setPositions(m_pVA, 1.0f, null);
        m_pVB.setTexCoords(0, uvarray, 1.0f, null);

        int[] pStripLength = new int[16];
        for (int i = 0; i < 16; i++) {
            pStripLength[i] = 4;
        }

        int[] pSD = new int[64];
        for (int i = 0; i < 16; i++) {
            // The strip indices are shifted by 4 per quad so strip i uses only vertices 4i to 4i +
            // 3.
            pSD[i * 4 + 0] = indices[0] + i * 4;
            pSD[i * 4 + 1] = indices[1] + i * 4;
            pSD[i * 4 + 2] = indices[2] + i * 4;
            pSD[i * 4 + 3] = indices[3] + i * 4;

        }

        m_pTSA = new TriangleStripArray(pSD, pStripLength);

        // -------------------------------------------------------------------------
        // Rectangle initialization
        // -------------------------------------------------------------------------
        VertexArray varray = new VertexArray(vertices.length / 3, 3, 2);
        varray.set(0, vertices.length / 3, vertices);
        m_vbRectangle = new VertexBuffer();
        m_vbRectangle.setPositions(varray, 2.0f, null);

        m_tsaRectangle = new TriangleStripArray(indices, new int[] { 4 });

        try {
            // A failure here is only printed, and app and appRectangle are then left as they were.
            Image2D img2D = new Image2D(Image2D.RGBA, Image.createImage("/ball_icon_00_16.png"));
            Texture2D texture = new Texture2D(img2D);
            CompositingMode compoS = new CompositingMode();
            compoS.setBlending(CompositingMode.ALPHA);
            compoS.setAlphaWriteEnable(true);
            compoS.setDepthTestEnable(false);
            compoS.setDepthWriteEnable(false);
            compoS.setColorWriteEnable(true);
            // Texels with alpha below 0.25 are discarded.
            compoS.setAlphaThreshold(0.25f);
            PolygonMode polymode = new PolygonMode();
            polymode.setCulling(PolygonMode.CULL_NONE);
            polymode.setShading(PolygonMode.SHADE_FLAT);
            polymode.setLocalCameraLightingEnable(false);
            polymode.setTwoSidedLightingEnable(false);

            app = new Appearance();
            app.setFog(null);
            app.setTexture(0, texture);
            app.setMaterial(null);
            app.setCompositingMode(compoS);
            app.setPolygonMode(polymode);
            // A higher layer is drawn after lower layers in the same pass.
            app.setLayer(9);

            appRectangle = new Appearance();
            CompositingMode compo = new CompositingMode();
            compo.setBlending(CompositingMode.ALPHA);
            compo.setDepthWriteEnable(false);
            appRectangle.setCompositingMode(compo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void AddGhostBall(float x, float y, float z, int radius, int rgb, int alpha, boolean bCheckCollision) {
        // Only 15 of the 16 slots are ever filled. Further calls are ignored until
        // ClearGhostBalls.
        if (m_nGhostBallCount < 15) {
            ghostBallPos[m_nGhostBallCount * 3 + 0] = x;
            ghostBallPos[m_nGhostBallCount * 3 + 1] = y;
            ghostBallPos[m_nGhostBallCount * 3 + 2] = z;
            ghostBallRadius[m_nGhostBallCount] = radius;
            ghostBallColor[m_nGhostBallCount] = rgb;
            ghostBallAlpha[m_nGhostBallCount] = alpha;
            m_nGhostBallCount++;
        }
    }

    static void AddGhostBallLine(float fromX, float fromY, float fromZ, float toX, float toY, float toZ, int len,
            int radius, int rgb, int alpha, int drawlinemask) {
        // With len of 0 the loop does not run and nothing is added. The end point itself is never
        // added, only from + k * step for k below len.
        float dx = (toX - fromX) / len;
        float dy = (toY - fromY) / len;
        float dz = (toZ - fromZ) / len;
        for (int i = 0; i < len; i++) {
            // Bit i of the mask decides whether step i gets a ball. Java masks shift counts to 5
            // bits, so steps from 32 on reuse bits 0 to 31. Example: len 4 with mask 0b0101 adds
            // balls at steps 0 and 2.
            if ((drawlinemask & (1 << i)) != 0)
                AddGhostBall(fromX, fromY, fromZ, radius, rgb, alpha, true);
            fromX += dx;
            fromY += dy;
            fromZ += dz;
        }
    }

    static void ClearGhostBalls() {
        m_nGhostBallCount = 0;
    }

    static void RenderGhostBalls() {
        // update vertex buffer with ghost ball properties
        int p = 0;
        int i = 0;

        // The shared align group node is used only to build a transform. Its translation and scale
        // are overwritten for each ball.
        Transformable m_GroupBalls0 = CPool3DBallGroup.s_alignGroup;

        for (i = m_nGhostBallCount - 1; i >= 0; i--) {
            int radius = ghostBallRadius[i];
            // Alpha goes in the top byte, so alpha should be 0..255 and rgb should fit in 24 bits.
            // Example: alpha 0x80 and rgb 0xFF0000 give 0x80FF0000.
            int color = (ghostBallAlpha[i] << 24) | (ghostBallColor[i]);
            m_pVB.setDefaultColor(color);

            m_GroupBalls0.setTranslation(ghostBallPos[i * 3 + 0], ghostBallPos[i * 3 + 1], ghostBallPos[i * 3 + 2]);
            // Integer halving before the conversion to float: a radius of 9 gives a scale of 4.
            final float value = radius >> 1;
            m_GroupBalls0.setScale(value, value, value);
            m_GroupBalls0.getCompositeTransform(s_ghostBallTransform);
            for (int jj = 0; jj < vertices4D.length; jj++) {
                vtemp[jj] = vertices4D[jj] * 1.0f;
            }

            // The quad is moved into world space on the CPU, so the render call below passes no
            // transform.
            s_ghostBallTransform.transform(vtemp);

            for (int j = 0, index = 0; j < vtemp.length / 4; j++) {
                // Coordinates are truncated to short to fit the 16-bit vertex array.
                pData[p++] = (short) vtemp[index++];
                pData[p++] = (short) vtemp[index++];
                pData[p++] = (short) vtemp[index++];
                index++;// just skip w
            }
        }

        // Unused slots are zeroed so quads left from an earlier, longer frame collapse to a point
        // instead of being drawn again.
        for (; p < pData.length; p++) {
            pData[p] = 0;
        }

        // All 64 vertices are uploaded every call, whatever the ball count.
        m_pVA.set(0, pData.length / 3, pData);
        // render to screen
        Graphics3D.getInstance().render(m_pVB, m_pTSA, app, null);

    }

	public GameCanvasEx()
	{
		_rand = new Random();
		this.setFullScreenMode(true);
		Display.getDisplay(GloftMD3D.Instance_Midlet).setCurrent(this);

		(new Thread(this)).start();

	}

	public void start()
	{

		if(GloftMD3D.bSuspended)
		{

		  Display.getDisplay(GloftMD3D.Instance_Midlet).setCurrent(this);
		}

		// Runs once per process; the state stack array must exist by the time index 0 is written
		// after RM_Initialize.
		if(!initialized)
		{
			initialized = true;
			g_imgAccelerationBuffer = Image.createImage(getWidth(), getHeight());
			g_graAccelerationBuffer = g_imgAccelerationBuffer.getGraphics();
			RM_Initialize();
	        SM_Game_depth = 0;
	        SM_Game_state[0] 	= 0;
	        SM_Game_update(0, 0, false);
		}

		GloftMD3D.bSuspended  = false;
		m_bInit 	= true;

		repaint();

	}


	/**
	 * serviceRepaints blocks until paint has finished, and paint itself paces the frames; while
	 * suspended the loop keeps spinning without painting.
	 */
	public void run()
	{

		while(m_bAlive)
		{

			if(GloftMD3D.Instance_Midlet == null)
			 break;

			if(!GloftMD3D.bSuspended)
			{
				repaint();
				serviceRepaints();
			}
		}
		if(GloftMD3D.Instance_Midlet != null)
		 GloftMD3D.Instance_Midlet.destroyApp(true);
	}

	static boolean IsStatePowerUp()
	{
		switch(SM_Game_state[SM_Game_depth])
		{
			case 17:
	        case 18:
	        case 19:

	        	return true;
		}
		return false;
	}

	/**
	 * Only one clip is saved, so ClipSet calls cannot nest; a second call overwrites the first
	 * saved clip. s_pClip needs at least four entries.
	 */
	static void ClipSet(final Graphics g, final int x, final int y, final int w, final int h)
	{
		s_pClip[0] = g.getClipX();
		s_pClip[1] = g.getClipY();
		s_pClip[2] = g.getClipWidth();
		s_pClip[3] = g.getClipHeight();
		g.setClip(x, y, w, h);
	}

	static void ClipRestore(final Graphics g)
	{
		g.setClip(s_pClip[0], s_pClip[1], s_pClip[2], s_pClip[3]);
		s_pClip[3]=s_pClip[2]=s_pClip[1]=s_pClip[0]=0;
		// After a restore the slot reads 0,0,-1,-1.
		s_pClip[2]=s_pClip[3]=-1;
	}

	static void UpdateMenuButtons()
	{
		// Countdown of frames before a menu confirm; reaching zero queues key 2097152 as a press,
		// which paint then releases.
		if(s_iKeyPressedStep > 0)
		{
			s_iKeyPressedStep--;
			if(s_iKeyPressedStep == 0)
			{
				Keypad_AddEvent(2097152, 1);
				s_iIngameKeyTouch = 2097152;
			}
		}
		else if(37 == SM_Game_state[SM_Game_depth])
		{
			if(m_iOnOverButton == 10127 || 21126 == m_iReleasedButton)
			{
				Keypad_AddEvent(1048576, 1);
				s_iIngameKeyTouch = 1048576;
				if(21126 == m_iReleasedButton)
				{
					s_iKeyPressedStep = 10;
				}
			}
			else if(m_iOnOverButton == 10126 || 21128 == m_iReleasedButton)
			{
				Keypad_AddEvent(131072, 1);
				s_iIngameKeyTouch = 131072;
				if(21128 == m_iReleasedButton)
				{
					s_iKeyPressedStep = 10;
				}
			}
			else if(21127 == m_iReleasedButton)
			{
				Keypad_AddEvent(2097152, 1);
				s_iIngameKeyTouch = 2097152;
			}
		}
		else
		{
			// Menu touch buttons use IDs 20000 plus their index: hovering selects, and releasing
			// starts a 12-frame countdown to the confirm.
			if(20000 <= m_iOnOverButton
			&& m_iOnOverButton < 20000+s_iMenuButtonLength)
				m_iCurrentMenuItemIndex = m_iOnOverButton - 20000;
			else if(20000 <= m_iReleasedButton
			&& m_iReleasedButton < 20000+s_iMenuButtonLength)
				s_iKeyPressedStep = 12;

		}
	}

	static void DrawMenuButtons()
	{
		ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
		for(int button = 0; button < s_iMenuButtonLength; ++button)
		{
			int frame = 0;
			// the selected button blinks while a press is being confirmed
			if(m_iCurrentMenuItemIndex == button
				&& ((s_iKeyPressedStep > 0
				&& (s_iKeyPressedStep%2) < 1)
				|| s_iKeyPressedStep == 0))
			{
				frame++;
			}
			m_pSMenuButtonSprite.PaintFrame(s_graFrontBuffer, frame
			+ (27 == SM_Game_state[SM_Game_depth] ? 2 : 0),
			120, s_pMenuButtonsPos[(button*2)+1]-1, 0,
			0, 0);
		}
		ClipRestore(s_graFrontBuffer);
	}

	static void ResetMenuButtons()
	{
		s_bIsMenuState 		= false;
		// A length of -1 makes the range 20000..19999 empty, so no touch ID matches a menu button.
		s_iMenuButtonLength	= -1;
		s_pMenuButtonsPos 	= null;
		s_iKeyPressedStep 	= 0;
	}

	static void SetupMenuButtons(final int[] pPos)
	{
		// pPos holds pairs and only the second value of each pair is used; an odd trailing entry
		// is ignored.
		s_iMenuButtonLength	= pPos.length/2;
		s_pMenuButtonsPos 	= null; s_pMenuButtonsPos = new int[pPos.length];
		System.arraycopy(pPos, 0, s_pMenuButtonsPos, 0, pPos.length);
		int width = 27 != SM_Game_state[SM_Game_depth] ? 165 : 215;//Menu item button dimension
		// Centres the hit area: (240-165)>>1 = 37, or 12 for the 215 px width.
		int x = (240-width)>>1;
		int h = 36 == SM_Game_state[SM_Game_depth] ? -2 : -1;
		for(int button = 0; button < s_iMenuButtonLength; ++button)
		{
			TouchScreen.addButton(x, s_pMenuButtonsPos[(button*2)+1]+h,
			width, 18, 20000+button);
		}
		s_bIsMenuState = true;
	}

	static void UpdateSoftKeyButtons()
	{
		if(10124 == m_iReleasedButton)
		{
			int iKey = 32768;
			Keypad_AddEvent(iKey, 1);
			s_iIngameKeyTouch = iKey;
		}
		else if(10125 == m_iReleasedButton)
		{
			int iKey = 16384;
			Keypad_AddEvent(iKey, 1);
			s_iIngameKeyTouch = iKey;
		}
		else if(10130 == m_iReleasedButton)
		{
			int iKey = 1;
			Keypad_AddEvent(iKey, 1);
			s_iIngameKeyTouch = iKey;
		}
	}

	static void DrawSoftKeyButtons()
	{
		if(m_pIsSoftKeyOnScreen[0] != -1 && m_pSMenuButtonSprite != null)
		{
			final boolean overButton1 = m_iOnOverButton == 10124;
			ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
			int h = 298-15;
			m_pSMenuButtonSprite.PaintFrame(s_graFrontBuffer, overButton1 ? 4 : 5,
			0, h, 0, 0, 0);	//SOFT KEY1 button image
			GfxFontDrawMultiStringsCenteredColor(s_graFrontBuffer,
			m_pSoftKeys[0], 41, h+1, 0);
			ClipRestore(s_graFrontBuffer);
		}
		if(m_pIsSoftKeyOnScreen[1] != -1 && m_pSMenuButtonSprite != null)
		{
			final boolean overButton2 = m_iOnOverButton == 10125;
			ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
			int h = 298-15;
			m_pSMenuButtonSprite.PaintFrame(s_graFrontBuffer, overButton2 ? 4 : 5,
			161, h, 0, 0, 0);	//SOFT KEY2 button image
			GfxFontDrawMultiStringsCenteredColor(s_graFrontBuffer,
			m_pSoftKeys[1], 199, h+1, 0);
			ClipRestore(s_graFrontBuffer);
		}
	}

	static boolean IsRendering3D(int iState)
	{
		switch(iState)
		{
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 26:
			case 35:
			case 40:
			case 44:
			case 55:
			case 56:
			case 58:
			case 60:
			case 61:
			case 63:
			case 64:
			case 65:
				return true;
		}
		return false;
	}

	static boolean IsRendering3D()
	{
		switch(SM_Game_state[SM_Game_depth])
		{
		case 29:
		case 64:
		case 67:
		case 69:
		case 70:
			return false;
		}
		// A few top-of-stack states suppress 3D; otherwise the base state SM_Game_state[0]
		// decides, so overlays pushed on a 3D state keep the scene drawn.
		return  IsRendering3D(SM_Game_state[0]);
	}

	static boolean CanToggleTopCamera()
	{
		switch(SM_Game_state[SM_Game_depth])
		{
			case 3:
        case 8:
        case 9:
	        case 17:
	        case 21:
	        case 22:
            	return true;
		}
        return false;
	}
public synchronized void paint(Graphics g)
{
		m_iPressedButton 	= TouchScreen.getPressedButton();
		m_iOnOverButton 	= TouchScreen.getOnOverButton();
		m_iClickedButton 	= TouchScreen.getClickedButton();
		m_iReleasedButton 	= TouchScreen.getReleasedButton();

		if(lastState != SM_Game_state[SM_Game_depth] )
		{
			lastState = SM_Game_state[SM_Game_depth] ;
			System.out.println("State: "+ lastState);
		}

		// The touch fields above are refreshed on every call, even when this pass is skipped
		// because a paint is already running or the game is suspended.
		if(m_bPainting || GloftMD3D.bSuspended)
			return;

		m_bPainting = true;
		g_graBackBuffer		= g;
		s_graFrontBuffer	= g;

		// The first paint after showNotify only flags the menu objects for redraw and returns, so
		// no game update or input runs in that frame.
		if(GloftMD3D.bWasSuspended)
		{
			if(SM_Game_state[SM_Game_depth] == 26
					|| SM_Game_state[SM_Game_depth] == 28
						|| m_nStateMachineArgument == 4)
			{
				m_pMenuBox.bNeedDrawUpdate = true;
				// The first eight menu entries must be non-null whenever this branch is taken.
				for(int i = 0; i < 8; i++)
				{
					m_pMenu[i].bNeedDrawUpdate = true;
				}
				m_pMenuCursor.bNeedDrawUpdate = true;

				if(SM_Game_state[SM_Game_depth] == 28)
				{
					// m_pYesNoText has three slots, so this count must never exceed 3 in state 28.
					for(int i = 0; i < m_nCurrentMenuNbSelectableItems; i++)
					{
						m_pYesNoText[i].bNeedDrawUpdate = true;
					}
					if(m_nCurrentDecision == 6684702
						|| m_nCurrentDecision == 6684699
					  	|| m_nCurrentDecision == 6684700
					  	|| m_nCurrentDecision == 6684705
					  	|| m_nCurrentDecision == 6684706)
					{
						m_iCurrentMenuItemIndex = 1;
						m_pMenuCursor.nScreenPosY = m_pYesNoText[m_iCurrentMenuItemIndex].nScreenPosY + 1;
					}
				}

			}

			if(SM_Game_state[SM_Game_depth] == 1)
			{
				m_pMenuCursor.bNeedDrawUpdate = true;
				FN_SwitchState_Game(1);
			}
			GloftMD3D.bWasSuspended 	= false;
			m_bPainting 	= false;
			return;
		}

		if ((SM_Game_state[SM_Game_depth] == 74
				|| SM_Game_state[SM_Game_depth] == 37)
				&& SoundMusicPlaying() < 0
				&& m_bForceMusicReplay
				&& m_lMusicStartTimer < m_lTimeCurrent)
		{
			MusicMenuPlay(0);
			m_bForceMusicReplay = false;
		}

		UpdateTime();

		boolean bNeedFocus = false;

		if(IsRendering3D())
		{
		    touchIngame();
		}
		if(s_bIsMenuState)
		{
			UpdateMenuButtons();
		}
		UpdateSoftKeyButtons();

		Keypad_UpdateState(true);
		SM_Game_update(SM_Game_state[SM_Game_depth], 1, true);

		// Edge detection: bit 0x80 is set now but was clear last frame, so holding the key toggles
		// the camera only once.
		if(0 != (Keypad_State_Current & ~Keypad_State_Old & 0x80))
		{
            if (CanToggleTopCamera())
            {
                s_topCamera = !s_topCamera;
                s_bUpdateIngameRegion = true;
            }
		}

		if(IsRendering3D())
		{
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			RenderScene3D(g);
		}
		SM_Game_update(SM_Game_state[SM_Game_depth], 3, bNeedFocus);

		// A touch-generated key is released after one update, so it acts as a single tap; key 512
		// stays held while the pointer is still over button 10129.
		if(s_iIngameKeyTouch != 0)
		{
			boolean bRes = true;
			if(512 == s_iIngameKeyTouch && 10129 == m_iOnOverButton)
			{
				bRes = false;
			}
			if(bRes)
			{
				Keypad_AddEvent(s_iIngameKeyTouch, 0);
				s_iIngameKeyTouch = 0;
				Keypad_UpdateState(true);
			}
		}

		if(s_bIsMenuState)
		{
			DrawMenuButtons();
		}
		m_bRedrawWiseObject = true;
		AnimatedObject.AnimationPlayer_Execute(null, true);
		AnimatedObject.AnimationPlayer_Execute(g_graBackBuffer, true);

		// Drawing stays inside the 240x298 area while paused and for the first frame after the
		// pause ends.
		if(m_bIsGamePaused || m_bWasGamePaused)
		{
			g.setClip(0, 0, 240, 298);
		}

		if(m_bIsGamePaused == false)
		{
			m_bWasGamePaused = false;
		}
		AnimatedObject.AnimationPlayer_Execute(null, false);
		AnimatedObject.AnimationPlayer_Execute(g, false);


	  if(66 == SM_Game_state[SM_Game_depth])
      {
		  s_graFrontBuffer.setClip(0,41,240,216);
		  s_graFrontBuffer.setColor(0x000000);

		  // The saved clip is the 0,41,240,216 window set just above, so that window is what gets
		  // restored.
		  ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
		  s_graFrontBuffer.fillRect(0, 0, 240, 41);
		  s_graFrontBuffer.fillRect(0, 257, 240, 41);
		  ClipRestore(s_graFrontBuffer);
	  }
        DrawSoftKeyButtons();

		if(cheat_bActive){
			    	g.setColor(0);
			    	g.setClip(30,30,180,110);
	    			g.fillRect(30,30,180,110);
			    	g.setColor(0xffff);
			    	g.setFont(debug_font);
					g.drawString("Key 1: Move cue ball", 40, 40, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 2: Replay shot", 40, 53, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 3: Win", 40, 66, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 4: Lose", 40, 79, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 5: Unlock all", 40, 92, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key *: Exit cheat", 40, 118, Graphics.LEFT
					| Graphics.TOP);
		}
		m_bPainting = false;
		// A key released in the same frame it was pressed is held for exactly one full paint and
		// then wiped here, so the press is never lost even though no release event was queued.
		if(Keypad_ReleaseKeyCode != 0)
		{
			Keypad_EventQueue_Start = Keypad_EventQueue_End;
			// XOR of a value with itself is always 0, so this clears both the current and previous
			// key state; together with the queue start jumping to its end, every pending key event
			// is dropped.
			Keypad_State_Current = Keypad_State_Old = Keypad_State_Current ^
			Keypad_State_Current;
			Keypad_LastPressedKey		= 0;
			Keypad_Timer = 0;
			Keypad_ReleaseKeyCode = 0;
		}
	}

	void UpdateTime()
	{
		m_iTimeTick++;
		m_lTimeLast		= m_lTimeCurrent;
		m_lTimeCurrent 	= System.currentTimeMillis();
		m_iTimeDiff 	= (int)(m_lTimeCurrent - m_lTimeLast);
		// wait until at least 50 ms have passed since the last frame
		while(m_iTimeDiff < 50 && !g_bIgnoreLimitFramerate)
		{
			m_lTimeCurrent = System.currentTimeMillis();
			m_iTimeDiff = (int)(m_lTimeCurrent - m_lTimeLast);
		}
	}



public void hideNotify()
	{
	// A hide sent while this canvas is still the screen shown (setCurrent of the current screen)
	// interrupts nothing.
	if (isShown())
		return;

	System.out.println("state is  :" + SM_Game_state[SM_Game_depth]);
	System.out.println("next state is  :" + m_nextState);
	GloftMD3D.bWasSuspended 	= false;
	GloftMD3D.bSuspended 		= true;

	if(	s_bIsInGame || m_iMenuTransitionState == 4 ||m_iMenuTransitionState == 3)
		{
		m_bIsGamePaused = true;
		m_bWasGamePaused = true;
		}

	m_bRefresh_BackBuffer_After_Interrupt 	= true;

	// State 37 keeps its music across the interruption.
	if(SM_Game_state[SM_Game_depth] != 37)
	{
		SoundStop();
		SoundStop();
	}
				Keypad_EventQueue_Start = Keypad_EventQueue_End;
			Keypad_State_Current = Keypad_State_Old = Keypad_State_Current ^
			Keypad_State_Current;
			Keypad_LastPressedKey		= 0;
			Keypad_Timer = 0;

	m_bInit 		= true;
	}

public void showNotify()
	{

	if(m_bInit)
	{

	if(m_bRefresh_BackBuffer_After_Interrupt)
		{
		if(SM_Game_state[SM_Game_depth] != 0
		&& SM_Game_state[SM_Game_depth] != 1
		&& SM_Game_state[SM_Game_depth] != 2)
			{

		if(SM_Game_state[SM_Game_depth] == 28)
			{
				if(m_nMenuStartChoice == 7 )
					{
						g_graBackBuffer.setClip(0,0, 240, 298);
						Game_DrawSplashBackGround(63, 0,0);
					}
				else
					Game_BackBuffer_Refresh();
			}
		}

		m_bRedrawWiseObject = true;
		m_bRefresh_BackBuffer_After_Interrupt = false;
		}

		GloftMD3D.bWasSuspended = true;
		GloftMD3D.bSuspended = false;

		m_iRefreshMenuSteps = 2;
		Keypad_EventQueue_Start = Keypad_EventQueue_End;
		Keypad_State_Current = Keypad_State_Old = Keypad_State_Current ^
		Keypad_State_Current;
		Keypad_LastPressedKey		= 0;
		Keypad_Timer = 0;
	// A running timer (non-zero) is shifted by the time spent hidden, e.g. timer 10500, last frame
	// 10000, now 60000 gives 60500, keeping the 500 ms that were left.
	if(m_lTimer != 0)
		m_lTimer = (m_lTimer - m_lTimeCurrent) +
		System.currentTimeMillis();

	if(SM_Game_state[SM_Game_depth] == 74
	|| SM_Game_state[SM_Game_depth] == 37 )
		{

		System.out.println("in hide notify :" );
		// This only sets the earliest replay time; paint restarts the music only while
		// m_bForceMusicReplay is also true.
		m_lMusicStartTimer = System.currentTimeMillis() + 200;
		m_bForceMusicReplay = false;

		}
	}

		// This runs on every show, even before the first start, and reloads state 37 into itself.
		if (SM_Game_state[SM_Game_depth]== 37)
		{
			m_nextState = 37;
			afterinterrupt = true;
			TransitionToState(37, m_nextState, TRANSITION_TYPE_LOADING4, false);
		}

	}

	protected void keyPressed(int keyCode)
	{

		int keyPressed = KeyCode_To_Keypad(keyCode);
		if (s_bIsMenuState)
		{
			// In menu state these keys start the same confirm countdown as a touch release; while
			// it runs, every other key is dropped.
			if((keyPressed & 0x200020) != 0)
			{
				if(s_iKeyPressedStep == 0)
					s_iKeyPressedStep = 12;

				return;
			}
			else if(s_iKeyPressedStep > 0)
			{
				return;
			}
		}


		Keypad_AddEvent(keyPressed, 1);
		m_lTimeKeyHasBeenPressed = m_lTimeCurrent;

	}

	protected void keyReleased(int keyCode)
	{


		// Presses and releases are compared by frame timestamp, not by wall time; an equal
		// timestamp means the release arrived before any paint used the press.
		if (m_lTimeKeyHasBeenPressed != m_lTimeCurrent)
			{
			Keypad_ReleaseKeyCode = 0;
			Keypad_AddEvent(KeyCode_To_Keypad(keyCode), 0);
		}
		else
		{
			// released in the same frame as pressed: the release is handled after the next paint
			Keypad_ReleaseKeyCode = keyCode;
		   }

	}

/**
 * A missing class is turned into NoClassDefFoundError.
 */
static Class class$(String s){
	try{
	return Class.forName(s);}
	catch(ClassNotFoundException _ex){
	throw new NoClassDefFoundError(_ex.getMessage());}

}
}
