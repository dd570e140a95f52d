import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
    static int[] m_pBallFlag = new int[8];
    static int m_nAIShotType;
    static int m_nGlobalStep;
    static int m_nLocalStep;
    static int[] m_pAI_Behavior_Table;
    static int[][] m_pAI_StepEvaluationIndex = new int[5][2];
    static boolean m_bPlayerUseCushion;
    static boolean m_bPlayerUseCombine;
    static PhysicalObject m_pBall;
    static int m_iCombination_CurrentDepth_Start;
    static int m_fShot_BestScore;
    static int m_nShot_BestShot;
    static Object[][] m_pCombinationList = new Object[60][5];
    static int m_nbCombinations;
    static int m_iCombination;
    static int m_nbShots;
    static int m_iShot;
    static byte m_iSafeShotStep;
    static boolean m_bCanScratch;
    static int s_nNextCombinationToCheck;
    static int g_iBallToSkip = 0;
    static int[] SM_AI_state = new int[8];
    static int SM_AI_depth;
    static boolean m_bIsScratch;
    static int m_nRules;
    static byte m_nextBall_NineBall;
    static boolean m_bCueBallInHand;
    static int m_fPower_Effective;
    static int[] m_cueTargetDirection = new2_Vector2D(0, 0);
    static PhysicalObject m_pCueBall;
    static int m_nCurrentPlayer;
    static boolean m_bIsBreakDone;
    static boolean m_bIsLagDone;
    static boolean m_bAskAcceptPushOut;
    static boolean m_bIsAIRefusePushOut;
    static int[] m_iCharacter_Player = new int[2];
    static boolean s_bUpdateIngameRegion;
    static boolean g_bIgnoreLimitFramerate;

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
}
