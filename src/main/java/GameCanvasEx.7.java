import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
	static PhysicalObject 	m_pBall;

	static int              m_nbCombinations;
	static int              m_nbShots;                    // Nombre de coups possibles simulés
	static boolean          m_bCueBallInHand;           // [ruleflag] Indique si la boule blanche peut être placée librement
	static boolean          m_englishSpecial;           // [flag] Indique si on vise spécifiquement des effets
	static int[]			m_englishTargetPos = new2_Vector2D(0, 0);         // [enum[2]] Position effet recherchée

	static int              m_fPower_Effective;         // [enum] Puissance de frappe effective

	static int[]  			m_cueTargetDirection = new2_Vector2D(0, 0);         // Direction de visée de la queue

	static int              m_nRules;                           // [ruleflag] Règles de jeu actuelles de la partie
	static int              m_nRulesResultFlag;                 // [ruleflag] Résultat de la simulation

// ###########################################################################
//                                 AI_Shot
// ###########################################################################
	static int                      m_fShot_BestScore;                  // Meilleur score de simulation
	static int                      m_nShot_BestShot;               // Index de la meilleure simulation

// ###########################################################################
//                            AI_Shot_Evaluation
// ###########################################################################
	static int 			m_nGlobalStep;          // Etape en cours de la boucle principale
	static int              m_nLocalStep;               // Etape en cours de la boucle secondaire
	static int              m_nCurrentPlayer;
	/**
	 * Each entry holds object, target, direction, parent and parameters. Following the parents
	 * leads to a root entry whose parameters are already set.
	 */
	static Object[][]     m_pCombinationList = new Object[60][5];  // Table des combinaisons, chaque entrée pouvant servir de parent à une suivante
	static int[]			m_pAI_Behavior_Table;                     // Table de behavior de l'IA
	static int[][] 		m_pAI_StepEvaluationIndex = new int[5][2]; // Index de recherche
	static int[]   		m_pBallFlag = new int[8];               // 4 flags par joueur
	static int[]   		m_iCharacter_Player = new int[2];       // Affectation des bots
	/**
	 * Holds 8 shots of 3 ints each; m_nbShots must stay below 8.
	 */
	static int[] 			m_pShotList = new int[8*3];               // Liste des simulations possibles [combination][score][évaluation des règles]

	static PhysicalObject          m_pCueBall;                 // Pointeur vers la boule blanche
	static int                      m_nbCollisions;                     // Escompte le nombre de collisions impactée par le coup

	static Random _rand;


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
}
