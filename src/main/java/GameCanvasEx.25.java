import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game states are methods taking a message: 0 sets up, 1 updates, 2 tears down, and 3 draws the
 * menu background.
 */
public class GameCanvasEx extends  Canvas implements Runnable
{
	static int Keypad_State_Old;
	static int Keypad_State_Current;
	static AnimatedObject m_pTapOnScreen = null;
	static boolean s_bIsInGame;
	static int s_pMenuOptionsCueColor;
	// Set when the lag state hands over to another state
	static boolean m_bIsLagLostFocus = false;
	static byte m_nPlayerCoinSide;
	static int s_CurrentLoadingPoint;
	static byte m_gameCurrentType;
	static int m_nGameMode;
	static int m_nMenuStartChoice;
	static int m_nRules;
	static int m_nCurrentDecision;
	// Affected by state machine when state has an argument
	static int m_nStateMachineArgument;
	// Base string ID of each character
	static int[] m_pCharacterBasicStringID = { 0x0000 << 16, 0x0001 << 16, 0x0002 << 16, 0x0003 << 16, 0x0004 << 16, 0x0005 << 16, 0x0006 << 16, 0x0007 << 16, 0x0008 << 16 };	

	static byte m_gameResult;

	static boolean m_bHasShotBeenSet = false;
	static boolean m_englishSpecial = false;
	// 2D position of english
	static int[] m_englishTargetPos = new2_Vector2D(0, 0);
	// Power bar
	// Effective power (power used for shot)
	static int m_fPower_Effective;
	// power bar interface
	static int m_fPower_Interface;
	static boolean m_bMakeTransition ;
	static PhysicalObject   m_pCue;
	static PhysicalObject   m_pEightBall;
	static AnimatedObject   m_pAimingLine;
	static AnimatedObject[] m_pPowerBar;
	static AnimatedObject[] m_pCharacters = new AnimatedObject[4];
	static int m_iCurrentMenuItemIndex;
	static AnimatedObject m_pMenuCursor;
	static int m_iDelay;
	// Used in Dialog
	static boolean m_bIsPressed = false;
	static boolean m_bIsKeyUpPressed = false;
	static AnimatedObject m_pDialog;
	static int m_nCurrentDialogLength;
	static AnimatedObject m_pMoveDownArrow;
	static AnimatedObject m_pMoveUpArrow;
	static int m_nbCollisions;
	// Index of the tutorial currently running
	static int m_nCurrentTutorial;
	static boolean m_bForceTutorial;
	static boolean m_bShowEndForceTutorial;
	static boolean m_bEndForceTutorialHasBeenDisplayed;
	// Bit flags of the unlocked cue colors
	static int s_nUnlockedCueColors = 1;
	// Bit flags of the unlocked challenges
	static int s_nUnlockedChallengesFlag = 255;
	static int m_nCurrentChallenge;
	// Number of unlocked challenges (challenge menu)
	static int m_nNbOfUnlockedChallenge;
	static int m_nCurrentChallengeSelected;
	// Challenge resource IDs
	static int[] m_pChallengeRessourceID;
	// Keeps index of unlocked challenges
	static byte[] m_pUnlockedChallengeList;
	static int s_nChallengeAttemptsLeft;
	// -1 = human player, otherwise CPU
	static int[] m_pPlayerType = new int[2];
	// Used to store name for player one and two
	static String[] m_pPlayerNameStr = new String[2];
	static int m_nCurrentPlayer;
	static int m_nLastPlayer;
	static boolean m_bIsBreakDone;
	static boolean m_bIsLagDone;
	// Set when entering the lag state
	static boolean m_bIsCommingFromLag;
	// Character index of each player
	static int[] m_iCharacter_Player = new int[2];
	static AnimatedObject m_pView3D;
	static AnimatedObject m_pDialogBox;
	static boolean m_isView3DUsed;
	static int[] s_pPlayerCue = new int[2];
	static boolean cheat_to_win_enabled = false; 
	// Set when the dialog has to be created again
	static boolean m_bRedrawDialog;
	// Used to know who has access to joystick right now
	static int m_nFocusedPlayer;
	static boolean m_bIsCoinTossHasBeenPlayed = true;
	// Remaining coin toss time
	static int m_coinTossTimeLeft;
	static AnimatedObject m_pCoinToss;
	// State to go to next
	static int m_nextState;
	static boolean m_bShowInterfaceBall;
	// Soft key text on screen: 0 = left, 1 = right
	static int[] m_pIsSoftKeyOnScreen = new int[2];
	// Queue index of the dialog being displayed
	static int s_iDialogCurrent;
	// Dialog queue strings and their types
	static String[] s_pDialogQueue_String;
	static int[] s_pDialogQueue_Type;	
	static boolean s_bIsAccessChallenge;
	// pause menu
	static boolean m_bIsGamePaused;
	// Back buffer graphics
	static Graphics g_graBackBuffer;
	// refresh time diff
	static int m_iTimeDiff;
	// Tick counter
	static int m_iTimeTick;
	
	public static int   m_iReleasedButton;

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

}
