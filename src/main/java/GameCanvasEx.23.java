import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class GameCanvasEx extends Canvas implements Runnable
{
	// Line spacings of the general image font
	private static byte m_byLineSpacing;

	static int Keypad_State_Old;
	static int Keypad_State_Current;


	static int m_iRefreshMenuSteps;
	static byte m_nScrollingType;
	static boolean m_bIsStatePowerUpLostFocus;
	static int s_nTypeRules;
	static int s_CurrentLoadingPoint;
	static int m_nGameMode;
	static int m_nMenuStartChoice;
	static int m_nRules;
	static byte m_nbShotByPlayer;



	// BallInHand variables
	static boolean m_bIsBallInHandRestricted;
	
	
	
	// Menu (Automaton) items
	static boolean m_bMakeTransition;
	static PhysicalObject m_pCue;
	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pPowerBar;
	static AnimatedObject m_pIDCard;
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];
	static int m_nCurrentMenuNbSelectableItems;
	static int m_iCurrentMenuItemIndex;
	static int m_iNextMenuItemIndex;
	static boolean m_bIsPressed = false;
	static boolean m_bMenuLostFocus;
	
	static int m_iMenuDirection;
	static int m_iDisplayOffset;
	static int m_iDisplayTarget;
	
	// Location selection items
	static ASprite m_pBarLogoSprite;

	// Rules selection items
	static ASprite m_pBallRulesSprite;

	// Character selection items
	static ASprite m_pFacesSprite;
	static ASprite m_pSignaturesSprite;

	// Arrows
	static AnimatedObject m_pMoveDownArrow;
	static AnimatedObject m_pMoveUpArrow;
	
	// Tutorial ID
	static int m_nCurrentTutorial;
	static boolean m_bForceTutorial;
	
	// Rooms
	static int s_nUnlockedLocationsFlag = 1;
	static int s_nCurrentRoom;

	// Players Type
	static int[] m_pPlayerType = new int[2];
	static int m_nCurrentPlayer;
	static boolean m_bLag_OtherPlayerAlreadyShot;
	
	// Characters indices
	static int[] m_iCharacter_Player = new int[2];
	
	// Menu box
	static AnimatedObject m_pMenuBox;
	static boolean m_bUseContinueInMultipageState;
	
	static int m_nextState;
	static String s_pScrollingText_InitialString, s_pScrollingText_Title;
	
	static int[] m_pProfile = new int[8];
	
	static World[] s_characters;
	static World s_currentCharacterMesh;
	static boolean s_currentCharacterMeshAvailable;
	static int s_animTime;
	
	static Graphics s_graFrontBuffer;
	static int m_iTimeDiff;
	public static int m_iReleasedButton;
	
	
	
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
	
	
}
