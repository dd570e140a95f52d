import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class GameCanvasEx extends Canvas implements Runnable
{
    static int Keypad_State_Old;
    static int Keypad_State_Current;
    static boolean Keypad_IsRepeatingEvents;
    static int m_nRulesResultFlag;
    static boolean m_isPowerUpOn;
    static boolean m_bSaveFirstBallCollision = false;
    static boolean s_bIsBigSwing;
    static boolean m_bIsStatePlayBreakLostFocus;
    static boolean m_bIsStatePlayShotLostFocus;
    static boolean m_bIsStatePowerUpLostFocus;
    static boolean m_bIsCheckBreakLostFocus;
    static boolean m_bIsPowerDownEndAnimLostFocus;
    static boolean m_bRecalculateCueLine = true;
    static boolean m_bIsScratch;
    static int m_nGameMode;
    static boolean m_bCueBallInHand;
    static boolean m_bHasShotBeenSet;
    static int m_fPower_Effective;
    static int m_fPower_Interface;
    static boolean m_powerIncreasing = true;
    static boolean m_bCollisionSoundOn;
    static long m_nSoundTimer;
    static int m_cueDistanceFromBall = 131072;
    static PhysicalObject m_pCue;
    static PhysicalObject m_pCueBall;
    static AnimatedObject m_pAimingLine;
    static AnimatedObject[] m_pPowerBar;
    static AnimatedObject[] m_pInterfaceBall;
    static AnimatedObject[] m_pPlayerName;
    static AnimatedObject[] m_pMenu = new AnimatedObject[20];
    static int m_nbCollisions;
    static int m_nTutorialStep;
    static int m_nCurrentPlayer;
    static boolean m_bIsBreakDone;
    static boolean m_bWrongBallHitFirst;
    static int[] m_iCharacter_Player = new int[2];
    static short[] m_nBreakPositions_FirstFrame = new short[32];
    static short[] m_nBreakPositions_PreviousFrame = new short[32];
    static int m_nBreak_FramesBeforePlay;
    static int m_nBreak_FramesStored;
    static int m_nBreak_FramesPlayed;
    static int m_nBreak_TimeLeftInFrame;
    static int m_nBreak_nbCollisions;
    static PhysicalObject m_pPocketCollision;
    static int m_nCollisionFrameCounter;
    static PhysicalObject[] m_pBalls = new PhysicalObject[16];
    static int m_nCueSwingDistance;
    static boolean m_bRefreshBackbuffer;
    static int m_fadeOutTimeLeft = 750;
    static boolean m_bUseOptimizedCollisions;
    static boolean m_bUseTableSafeZone;
    static AnimatedObject[] m_pSEA_AnimObjects = new AnimatedObject[6];
    static AnimatedObject m_pSEA_Current;
    static int m_nSEA_CurrentAnimObject;
    static int m_nSEA_AnimTimeLeft;
    static boolean m_bSEA_PlayAnim;
    static String[] m_pSEA_StringToDisplay = new String[5];
    static boolean m_bUseOptimizedTableClip;
    static int[] SM_Game_state;
    static int SM_Game_depth;
    static World[] s_characters;
    static World s_currentCharacterMesh;
    static int s_animTime;
    static float s_characterCameraAngle;
    static int iBackBufferStartPosX;
    static boolean m_bIsGamePaused;
    static long m_lTimeCurrent;
    static int m_iTimeDiff;
    static int m_iTimeTick;
    static boolean s_bIsWaitForInterrupt;
    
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

}
