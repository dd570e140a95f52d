import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Drives the game's dialog box and menus: dialog creation, the dialog queue,
// scrolling through dialog text, and building the menus.
public class GameCanvasEx extends Canvas implements Runnable {
	static boolean include_ig_ads;
	static int m_iDelta = 0;
	static boolean m_bIsStartMenuDesactivated;
	static boolean m_bIsInGameMenuDesactivated;
	static int m_nGameMode;
	static int m_nMenuStartChoice;
	static int m_nRules;
	static int m_nCurrentDecision;
	static AnimatedObject m_pAimingLine;
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];
	static int m_nCurrentMenu;
	static int m_nCurrentMenuLength;
	static int m_nCurrentMenuNbSelectableItems;
	static boolean m_bCurrentMenuDisplaysAllItems;
	static int m_iCurrentMenuItemIndex;
	static AnimatedObject m_pMenuCursor;
	static int m_iDrawOptionButtonCount;
	static byte[] m_CharacterLocations;
	static AnimatedObject m_pDialog;
	static int m_nCurrentDialogLength;
	static AnimatedObject m_pMoveDownArrow;
	static AnimatedObject m_pMoveUpArrow;
	static String[] m_pPlayerNamesTemplate = {"%a", "%p"};
	static String[] m_pDestinationTemplate = {"%f", "%t", "%b"};
	static int s_nChallengeAttemptsLeft;
	static String[] m_pPlayerNameStr = new String[2];
	static int m_nCurrentPlayer;
	static int[] m_iCharacter_Player = new int[2];
	static boolean m_bAimingLinesOn = true;
	static AnimatedObject m_pDialogBox;
	static AnimatedObject m_pMenuBox;
	static boolean m_bIsInIGM = false;
	static int s_iDialogQueueTail;
	static int s_iDialogQueueHead;
	static int s_iDialogCurrent;
	static String[] s_pDialogQueue_String;
	static int[] s_pDialogQueue_Type;
	static int[] SM_Game_state;
	static int SM_Game_depth;
	static boolean bSoundOn;
	static Graphics g_graBackBuffer;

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
}
