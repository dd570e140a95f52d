import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {


	static PhysicalObject Scene_object = null;

	/* Rules */
	static int m_nRulesResultFlag;
	static int[] m_pBallFlag = new int[0x8];



	static int[] m_nFoulPlayer = new int[2];
	static int m_nBallFlag_HitCushion;

	static boolean[] s_bDisplayLegalEightMessage = new boolean[2];
	static boolean m_bBallHasBeenPlace;
	static boolean m_bIsScratch;
	static byte m_gameCurrentType;
	static int m_nGameMode;
	static int m_nRules;
	static byte m_nbShotByPlayer;
	static boolean m_bIsBallInHandRestricted;
	static boolean m_bIsJumpOccured;
	static boolean m_bIsPositionWhiteBall;



	static byte m_nextBall_NineBall;

	/* GAME RESULT */
	static byte m_gameResult;
	

	static boolean m_bCueBallInHand;
	static PhysicalObject m_pCueBall;

	static AnimatedObject m_pPowerBar[];


	static AnimatedObject[] m_pInterfaceBall;

	static int m_nCauseDialog;
	static int m_nEffectDialog;

	
/***************/
/* Challenge   */
/***************/

	static int m_nChallenge_BallsToPocket;
	static int m_nChallenge_BallsThatCanBeTouched;
	static int m_nCurrentChallenge;
	static int m_nChallenge_NumberOfShotRemaining;

/***************/
/*    Balls    */
/***************/

	static int[] m_pPlayerType = new int[2];

/***************/
/*   Players   */
/***************/
	static int m_nCurrentPlayer;
	static int m_nLastPlayer;

/***************/
/*   Process   */
/***************/
	
	//game phase
	static boolean m_bIsBreakDone;
	static boolean m_bIsLagDone;

	//push out rules
	static boolean m_bAskForPushOut;
	static boolean m_bAskAcceptPushOut;
	static boolean m_bIsPushOut;

	static boolean m_bAskForBallChoice;
	
	//money bet
	static int m_nMinimumBetAmount;
	
	static int[][] s_pSkillBonus = new int[2][4];

	//shot type
	static boolean m_bIsBlankShot;

	static boolean m_bIsComboShot;

	static int m_nStreakShotCounter;

	static int m_nNbOfBallsPocketed;

	static PhysicalObject[] m_pPockets = new PhysicalObject[6];
	static PhysicalObject[] m_pBalls = new PhysicalObject[16];

/***************/
/*     SEA     */
/***************/
	static int m_nSEA_CurrentAnimObject;
	static int m_nSEA_CurrentAction;
	static boolean m_bSEA_Loop;
	static boolean m_bSEA_PlayAnim;
	static String[] m_pSEA_StringToDisplay = new String[ 5 ];

	static boolean m_bIsPaiementHasBeenPlayed = true;

	static boolean m_bShowInterfaceBall;

	static int[] m_pProfile = new int[0x8];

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
}
