import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvasEx extends Canvas implements Runnable {
   static int[] m_pBallFlag = new int[8];

   static boolean m_bIsTableOpen;

   static int[] SM_Rules_state = new int[8];

   static int SM_Rules_depth;

   static int m_nGameMode;

   static byte m_nbShotByPlayer;

   static boolean m_bHasShotBeenSet;

   static int m_fPower_Effective;

   static int m_fPower_Interface;

   static int m_cueDistanceFromBall = 131072;

   static PhysicalObject m_pCue;

   static PhysicalObject m_pCueBall;

   static AnimatedObject m_pAimingLine;

   static AnimatedObject[] m_pPowerBar;

   static AnimatedObject[] m_pInterfaceBall;

   static AnimatedObject[] m_pCharacters = new AnimatedObject[4];

   static String[] m_pCharacterInfos;

   static AnimatedObject[] m_pPlayerName;

   static AnimatedObject m_pDialog;

   static int m_nCurrentDialogLength;

   static AnimatedObject m_pMoveDownArrow;

   static AnimatedObject m_pMoveUpArrow;

   /**
    * One bit per character; the initial 3 unlocks characters 0 and 1 only.
    */
   static int s_nUnlockedCharactersFlag = 3;

   static String[] m_pPlayerNameStr = new String[2];

   static int m_nCurrentPlayer;

   static boolean m_bwasPowerBarPushed = false;

   static boolean m_pwasInterfaceBallPushed = false;

   static int[] m_iCharacter_Player = new int[2];

   /**
    * An x and a y for each of the 16 balls.
    */
   static short[] m_nBreakPositions_FirstFrame = new short[32];

   static short[] m_nBreakPositions_PreviousFrame = new short[32];

   /**
    * 5 frames of 32 deltas, an x and a y for each of the 16 balls.
    */
   static byte[] m_nBreak_DeltaPositions = new byte[160];

   static int m_nBreak_FramesBeforePlay;

   static int m_nBreak_FramesStored;

   static int m_nBreak_FramesPlayed;

   static int m_nBreak_TimeLeftInFrame;

   static PhysicalObject[] m_pBalls = new PhysicalObject[16];

   static AnimatedObject m_pView3D;

   static AnimatedObject m_pDialogBox;

   static boolean m_isView3DOn;

   static int[] s_pPlayerCue = new int[2];

   static int m_tableOffset_X = 0 - GameCanvasEx.m_nCurrentPlayer * 0;

   static int m_tableOffset_Y;

   static boolean m_bShowInterfaceBall;

   static int[] m_pProfile = new int[8];

   static int s_iDialogCurrent;

   static int[] s_pDialogQueue_Type;

   static long m_lTimer;

   static long m_lTimeCurrent;

   static Random _rand;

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

}
