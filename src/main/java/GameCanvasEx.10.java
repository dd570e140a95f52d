import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
	static int Keypad_State_Old;
	static int Keypad_State_Current;
	//
	static int m_nRulesResultFlag;
	/**
	 * Four flag words per player, addressed as (player << 2) + offset. Offset 0 is read for the
	 * nine-ball target and offset 1 for aimable balls.
	 */
	static int[] m_pBallFlag= new int[8];
	static int s_iNewHighScore= -1;
	static int m_nMenuStartChoice;
	static int m_nRules;

	//
	// SavedScore
	//
	static String[] m_pHighScoreStr;
	static int[][] m_pHighScore;		// 5 high score entries: [0] character, [1] money, [2] progress.
	//
	// Options
	//
	static int s_nUnlockedCueColors= 1;
	static int s_nUnlockedCharactersFlag= 3;
	static int s_nUnlockedChallengesFlag= 255;
	static int s_nUnlockedLocationsFlag= 1;
	//
	// Shot status
	//
	static boolean m_bIsJumpOccured;

	static byte m_nextBall_NineBall;
	static boolean m_englishSpecial;		// special english mode

	// english is a vector giving its direction and length (amplitude)
	static int[] m_englishTargetPos= new2_Vector2D(0, 0);  // target of the english cursor (mouse pos)

	// Shot power
	static int m_fPower_Effective;

	static int m_fPower_Interface;

	// true if the power is increasing, false if decreasing
	static boolean m_powerIncreasing= true;

	// Aim direction
	static int[] m_cueTargetDirection= new2_Vector2D(0, 0);

	static int m_cueDistanceFromBall= 1 << 17;

	// Rendered elements
	static PhysicalObject m_pCueBall;

	//
	// Save/Load SoftKeys
	//
	static int m_iLeftSoftKey_Save= -1;
	static int m_iRightSoftKey_Save= -1;

	//
	// Collisions
	//
	// Collision list: pairs of colliding objects
	static PhysicalObject[][] m_pCollisionList = new PhysicalObject[75][2];
	static int m_nbCollisions;

	//
	// Tutorial
	//
	static int m_nCurrentTutorial;
	static int m_nBallToAimToDisplayDialog;
	static boolean m_bCueIsAimingBall;
	static boolean m_bForceTutorial;
	static boolean m_bShowTutorialNotMandatory;

	//
	// Game - Career
	//
	static int s_nChallengeAttemptsLeft;
	static int m_nCurrentPlayer;
	static boolean m_bIsBreakDone;
	static boolean m_bIsLagDone;
	static int m_nBetAmount;

	static int[][] s_pSkillBonus= new int[2][4];
	static int[][] s_pCareerGameParams;
	//
	// Player
	//
	static int[] m_iCharacter_Player= new int[2];
	//
	// Ball shot
	//
	static PhysicalObject[] m_pBallStateCopy;
	static PhysicalObject m_pPocketCollision;
	static int m_nCollisionFrameCounter;

	static PhysicalObject[] m_pBalls= new PhysicalObject[16];

	//
	// Aim line
	//
	static int[][] s_pRadialOrder= new int[15][2];	// angles and ball index (not type) sorted list
	static int s_nRadialOrder_Length;
	static int s_iRadialOrder_Aimed;

	static boolean m_bAimingLinesOn= true;

	//
	// 3D View
	//
	static AnimatedObject m_pView3D;
	static long m_lTimeKeyHasBeenPressed;
	//
	// Score and Profile
	//
	static int[] s_pPlayerCue= new int[2];

	static int[] m_pIsSoftKeyOnScreen= new int[2]; // text id shown on each soft key, -1 if none

	static int[] m_pProfile= new int[8]; // [3] career score, [4] selected career id, [6] career status flags
	static StringBuffer[] m_pProfileStr= new StringBuffer[1];

	static boolean m_in_simulation;

	static String[] m_pSoftKeys; // texts of the soft keys

	//
	// Cue
	//
	static float s_cueCameraAngle;

	//
	// Timer
	//

	static long m_lTimeCurrent;

	static Random _rand;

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
}
