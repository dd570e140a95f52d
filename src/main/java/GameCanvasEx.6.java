import javax.microedition.lcdui.Canvas;

public class GameCanvasEx extends Canvas implements Runnable {
    static PhysicalObject Scene_object = null;
    static int m_nRulesResultFlag;
    static int m_nCushionCollision;
    static int m_nBallsToSpot;
    static boolean m_bIsTableOpen;
    /**
     * Indexed as (m_nCurrentPlayer << 2) + slot, giving four slots for each of two players.
     */
    static int[] m_pBallFlag = new int[8];
    static int m_nBallFlag_HitCushion;
    static int m_nBallFlag_Pocketed;
    static boolean s_bBallPocketedInRightPocket;
    static boolean s_bBallPocketedInWrongPocket;
    static PhysicalObject[] pCollision;
    static int m_pCollisionOneType;
    static int m_iBall0;
    static int m_iBall1;
    static byte m_gameCurrentType;
    static int m_nMenuStartChoice;
    static int m_nRules;
    static byte m_nbShotByPlayer;
    static boolean m_bIsJumpOccured;
    static byte m_nextBall_NineBall;
    static boolean m_bRespotBall;
    static PhysicalObject m_pCueBall;
    static PhysicalObject m_pEightBall;
    static int m_nCauseDialog;
    static int m_nEffectDialog;
    static int m_iCollision;
    static int m_nCurrentTutorial;
    static int m_nTutorialMessageStep;
    static int m_nChallenge_BallsToPocket;
    static int m_nChallenge_BallsThatCanBeTouched;
    static int m_nCurrentChallenge;
    static int m_nChallenge_NumberOfShotRemaining;
    static boolean m_bChallenge_IsAlreadyInitialised;
    static int m_nCurrentPlayer;
    static boolean m_bIsBreakDone;
    static boolean m_bWrongBallHitFirst;
    static boolean m_bWasAnyBallTouched;
    static boolean m_bLag_OtherPlayerAlreadyShot;
    static boolean m_bIsPushOut;
    static int m_nBallInFocusID;
    static int m_nNbOfBallsPocketed;
    static PhysicalObject[] m_pPockets = new PhysicalObject[6];
    static PhysicalObject[] m_pBalls = new PhysicalObject[16];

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
}
