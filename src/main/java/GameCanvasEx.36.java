import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvasEx extends Canvas implements Runnable {

    static int Keypad_ReleaseKeyCode = 0;
	static int Keypad_State_Old;
	static int Keypad_State_Current;
	static int Keypad_EventQueue_Start;
	static int Keypad_EventQueue_End;
	static int Keypad_LastPressedKey;
	static int Keypad_Timer;
	static int m_iRefreshMenuSteps;
	static boolean s_bIsInGame;
	static boolean m_bRefresh_BackBuffer_After_Interrupt;
	static boolean afterinterrupt = false;
	static int m_nMenuStartChoice;
	static int m_nCurrentDecision;
	static int m_nStateMachineArgument;
	static AnimatedObject[] m_pYesNoText = new AnimatedObject[3];
	static AnimatedObject[] m_pMenu = new AnimatedObject[20];
	static int m_nCurrentMenuNbSelectableItems;
	static int m_iCurrentMenuItemIndex;
	static AnimatedObject	m_pMenuCursor;
	static int m_iMenuTransitionState;
	static ASprite m_pSMenuButtonSprite;
	static AnimatedObject m_pMenuBox;
	static long m_lTimeKeyHasBeenPressed;
	public static int m_iOnOverButton;
	public static int m_iClickedButton;
	public static int m_iReleasedButton;
	static boolean m_bRedrawWiseObject;
	static int m_nextState;
	static int[] m_pIsSoftKeyOnScreen = new int[2];
	final int TRANSITION_STATE_INVALID = -1;
	final int TRANSITION_STATE_START = 0;
	final int TRANSITION_STATE_COMPLETE = 1;
	final int TRANSITION_TYPE_INVALID = -1;
	final int TRANSITION_TYPE_LOADING = 0;
	final int TRANSITION_TYPE_LOADING2 = 1;
	final int TRANSITION_TYPE_LOADING3 = 2;
	final int TRANSITION_TYPE_LOADING4 = 3;
	final int TRANSITION_TYPE_LOADING5 = 4;
	static String[] m_pSoftKeys;
	static boolean s_bIsMenuState;
	public static int m_iPressedButton;
	static long m_lTimer;
	AnimatedObject[] m_pJukeboxText = new AnimatedObject[2];
	static int[] SM_Game_state;
	static int SM_Game_depth;
	static boolean s_topCamera;
	static boolean s_bUpdateIngameRegion;
	static int s_iIngameKeyTouch;
	static boolean g_bIgnoreLimitFramerate;
	boolean m_bAlive		= true;
	boolean m_bInit;
	static boolean m_bIsGamePaused;
	static boolean m_bWasGamePaused;
	static Image 		g_imgAccelerationBuffer;
	static Graphics 	g_graAccelerationBuffer;
	static Graphics 	g_graBackBuffer;
	static Graphics 	s_graFrontBuffer;
	static boolean 		m_bForceMusicReplay;
	static long 		m_lMusicStartTimer;
	volatile boolean 	m_bPainting;
	static long m_lTimeCurrent;
	long m_lTimeLast;
	static int m_iTimeDiff;
	static int m_iTimeTick;
	Font debug_font = Font.getFont(Font.FACE_MONOSPACE,
	Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static boolean cheat_bActive;
	static Random _rand;
	static boolean initialized;

	public GameCanvasEx()
	{
		_rand = new Random();
		this.setFullScreenMode(true);
		Display.getDisplay(GloftMD3D.Instance_Midlet).setCurrent(this);

		(new Thread(this)).start();

	}

	public void start()
	{

		if(GloftMD3D.bSuspended)
		{

		  Display.getDisplay(GloftMD3D.Instance_Midlet).setCurrent(this);
		}

		// Runs once per process; the state stack array must exist by the time index 0 is written
		// after RM_Initialize.
		if(!initialized)
		{
			initialized = true;
			g_imgAccelerationBuffer = Image.createImage(getWidth(), getHeight());
			g_graAccelerationBuffer = g_imgAccelerationBuffer.getGraphics();
			RM_Initialize();
	        SM_Game_depth = 0;
	        SM_Game_state[0] 	= 0;
	        SM_Game_update(0, 0, false);
		}

		GloftMD3D.bSuspended  = false;
		m_bInit 	= true;

		repaint();

	}


	/**
	 * serviceRepaints blocks until paint has finished, and paint itself paces the frames; while
	 * suspended the loop keeps spinning without painting.
	 */
	public void run()
	{

		while(m_bAlive)
		{

			if(GloftMD3D.Instance_Midlet == null)
			 break;

			if(!GloftMD3D.bSuspended)
			{
				repaint();
				serviceRepaints();
			}
		}
		if(GloftMD3D.Instance_Midlet != null)
		 GloftMD3D.Instance_Midlet.destroyApp(true);
	}

	static boolean IsStatePowerUp()
	{
		switch(SM_Game_state[SM_Game_depth])
		{
			case 17:
	        case 18:
	        case 19:

	        	return true;
		}
		return false;
	}

	static int s_pClip[];

	/**
	 * Only one clip is saved, so ClipSet calls cannot nest; a second call overwrites the first
	 * saved clip. s_pClip needs at least four entries.
	 */
	static void ClipSet(final Graphics g, final int x, final int y, final int w, final int h)
	{
		s_pClip[0] = g.getClipX();
		s_pClip[1] = g.getClipY();
		s_pClip[2] = g.getClipWidth();
		s_pClip[3] = g.getClipHeight();
		g.setClip(x, y, w, h);
	}

	static void ClipRestore(final Graphics g)
	{
		g.setClip(s_pClip[0], s_pClip[1], s_pClip[2], s_pClip[3]);
		s_pClip[3]=s_pClip[2]=s_pClip[1]=s_pClip[0]=0;
		// After a restore the slot reads 0,0,-1,-1.
		s_pClip[2]=s_pClip[3]=-1;
	}

	static int s_iKeyPressedStep;

	static int[] s_pMenuButtonsPos;
	static int s_iMenuButtonLength;

	static void UpdateMenuButtons()
	{
		// Countdown of frames before a menu confirm; reaching zero queues key 2097152 as a press,
		// which paint then releases.
		if(s_iKeyPressedStep > 0)
		{
			s_iKeyPressedStep--;
			if(s_iKeyPressedStep == 0)
			{
				Keypad_AddEvent(2097152, 1);
				s_iIngameKeyTouch = 2097152;
			}
		}
		else if(37 == SM_Game_state[SM_Game_depth])
		{
			if(m_iOnOverButton == 10127 || 21126 == m_iReleasedButton)
			{
				Keypad_AddEvent(1048576, 1);
				s_iIngameKeyTouch = 1048576;
				if(21126 == m_iReleasedButton)
				{
					s_iKeyPressedStep = 10;
				}
			}
			else if(m_iOnOverButton == 10126 || 21128 == m_iReleasedButton)
			{
				Keypad_AddEvent(131072, 1);
				s_iIngameKeyTouch = 131072;
				if(21128 == m_iReleasedButton)
				{
					s_iKeyPressedStep = 10;
				}
			}
			else if(21127 == m_iReleasedButton)
			{
				Keypad_AddEvent(2097152, 1);
				s_iIngameKeyTouch = 2097152;
			}
		}
		else
		{
			// Menu touch buttons use IDs 20000 plus their index: hovering selects, and releasing
			// starts a 12-frame countdown to the confirm.
			if(20000 <= m_iOnOverButton
			&& m_iOnOverButton < 20000+s_iMenuButtonLength)
				m_iCurrentMenuItemIndex = m_iOnOverButton - 20000;
			else if(20000 <= m_iReleasedButton
			&& m_iReleasedButton < 20000+s_iMenuButtonLength)
				s_iKeyPressedStep = 12;

		}
	}

	static void DrawMenuButtons()
	{
		ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
		for(int button = 0; button < s_iMenuButtonLength; ++button)
		{
			int frame = 0;
			// the selected button blinks while a press is being confirmed
			if(m_iCurrentMenuItemIndex == button
				&& ((s_iKeyPressedStep > 0
				&& (s_iKeyPressedStep%2) < 1)
				|| s_iKeyPressedStep == 0))
			{
				frame++;
			}
			m_pSMenuButtonSprite.PaintFrame(s_graFrontBuffer, frame
			+ (27 == SM_Game_state[SM_Game_depth] ? 2 : 0),
			120, s_pMenuButtonsPos[(button*2)+1]-1, 0,
			0, 0);
		}
		ClipRestore(s_graFrontBuffer);
	}

	static void ResetMenuButtons()
	{
		s_bIsMenuState 		= false;
		// A length of -1 makes the range 20000..19999 empty, so no touch ID matches a menu button.
		s_iMenuButtonLength	= -1;
		s_pMenuButtonsPos 	= null;
		s_iKeyPressedStep 	= 0;
	}

	static void SetupMenuButtons(final int[] pPos)
	{
		// pPos holds pairs and only the second value of each pair is used; an odd trailing entry
		// is ignored.
		s_iMenuButtonLength	= pPos.length/2;
		s_pMenuButtonsPos 	= null; s_pMenuButtonsPos = new int[pPos.length];
		System.arraycopy(pPos, 0, s_pMenuButtonsPos, 0, pPos.length);
		int width = 27 != SM_Game_state[SM_Game_depth] ? 165 : 215;//Menu item button dimension
		// Centres the hit area: (240-165)>>1 = 37, or 12 for the 215 px width.
		int x = (240-width)>>1;
		int h = 36 == SM_Game_state[SM_Game_depth] ? -2 : -1;
		for(int button = 0; button < s_iMenuButtonLength; ++button)
		{
			TouchScreen.addButton(x, s_pMenuButtonsPos[(button*2)+1]+h,
			width, 18, 20000+button);
		}
		s_bIsMenuState = true;
	}

	static void UpdateSoftKeyButtons()
	{
		if(10124 == m_iReleasedButton)
		{
			int iKey = 32768;
			Keypad_AddEvent(iKey, 1);
			s_iIngameKeyTouch = iKey;
		}
		else if(10125 == m_iReleasedButton)
		{
			int iKey = 16384;
			Keypad_AddEvent(iKey, 1);
			s_iIngameKeyTouch = iKey;
		}
		else if(10130 == m_iReleasedButton)
		{
			int iKey = 1;
			Keypad_AddEvent(iKey, 1);
			s_iIngameKeyTouch = iKey;
		}
	}

	static void DrawSoftKeyButtons()
	{
		if(m_pIsSoftKeyOnScreen[0] != -1 && m_pSMenuButtonSprite != null)
		{
			final boolean overButton1 = m_iOnOverButton == 10124;
			ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
			int h = 298-15;
			m_pSMenuButtonSprite.PaintFrame(s_graFrontBuffer, overButton1 ? 4 : 5,
			0, h, 0, 0, 0);	//SOFT KEY1 button image
			GfxFontDrawMultiStringsCenteredColor(s_graFrontBuffer,
			m_pSoftKeys[0], 41, h+1, 0);
			ClipRestore(s_graFrontBuffer);
		}
		if(m_pIsSoftKeyOnScreen[1] != -1 && m_pSMenuButtonSprite != null)
		{
			final boolean overButton2 = m_iOnOverButton == 10125;
			ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
			int h = 298-15;
			m_pSMenuButtonSprite.PaintFrame(s_graFrontBuffer, overButton2 ? 4 : 5,
			161, h, 0, 0, 0);	//SOFT KEY2 button image
			GfxFontDrawMultiStringsCenteredColor(s_graFrontBuffer,
			m_pSoftKeys[1], 199, h+1, 0);
			ClipRestore(s_graFrontBuffer);
		}
	}

	static boolean IsRendering3D(int iState)
	{
		switch(iState)
		{
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 26:
			case 35:
			case 40:
			case 44:
			case 55:
			case 56:
			case 58:
			case 60:
			case 61:
			case 63:
			case 64:
			case 65:
				return true;
		}
		return false;
	}

	static boolean IsRendering3D()
	{
		switch(SM_Game_state[SM_Game_depth])
		{
		case 29:
		case 64:
		case 67:
		case 69:
		case 70:
			return false;
		}
		// A few top-of-stack states suppress 3D; otherwise the base state SM_Game_state[0]
		// decides, so overlays pushed on a 3D state keep the scene drawn.
		return  IsRendering3D(SM_Game_state[0]);
	}

	static boolean CanToggleTopCamera()
	{
		switch(SM_Game_state[SM_Game_depth])
		{
			case 3:
        case 8:
        case 9:
	        case 17:
	        case 21:
	        case 22:
            	return true;
		}
        return false;
	}

	public static int lastState;
public synchronized void paint(Graphics g)
{
		m_iPressedButton 	= TouchScreen.getPressedButton();
		m_iOnOverButton 	= TouchScreen.getOnOverButton();
		m_iClickedButton 	= TouchScreen.getClickedButton();
		m_iReleasedButton 	= TouchScreen.getReleasedButton();

		if(lastState != SM_Game_state[SM_Game_depth] )
		{
			lastState = SM_Game_state[SM_Game_depth] ;
			System.out.println("State: "+ lastState);
		}

		// The touch fields above are refreshed on every call, even when this pass is skipped
		// because a paint is already running or the game is suspended.
		if(m_bPainting || GloftMD3D.bSuspended)
			return;

		m_bPainting = true;
		g_graBackBuffer		= g;
		s_graFrontBuffer	= g;

		// The first paint after showNotify only flags the menu objects for redraw and returns, so
		// no game update or input runs in that frame.
		if(GloftMD3D.bWasSuspended)
		{
			if(SM_Game_state[SM_Game_depth] == 26
					|| SM_Game_state[SM_Game_depth] == 28
						|| m_nStateMachineArgument == 4)
			{
				m_pMenuBox.bNeedDrawUpdate = true;
				// The first eight menu entries must be non-null whenever this branch is taken.
				for(int i = 0; i < 8; i++)
				{
					m_pMenu[i].bNeedDrawUpdate = true;
				}
				m_pMenuCursor.bNeedDrawUpdate = true;

				if(SM_Game_state[SM_Game_depth] == 28)
				{
					// m_pYesNoText has three slots, so this count must never exceed 3 in state 28.
					for(int i = 0; i < m_nCurrentMenuNbSelectableItems; i++)
					{
						m_pYesNoText[i].bNeedDrawUpdate = true;
					}
					if(m_nCurrentDecision == 6684702
						|| m_nCurrentDecision == 6684699
					  	|| m_nCurrentDecision == 6684700
					  	|| m_nCurrentDecision == 6684705
					  	|| m_nCurrentDecision == 6684706)
					{
						m_iCurrentMenuItemIndex = 1;
						m_pMenuCursor.nScreenPosY = m_pYesNoText[m_iCurrentMenuItemIndex].nScreenPosY + 1;
					}
				}

			}

			if(SM_Game_state[SM_Game_depth] == 1)
			{
				m_pMenuCursor.bNeedDrawUpdate = true;
				FN_SwitchState_Game(1);
			}
			GloftMD3D.bWasSuspended 	= false;
			m_bPainting 	= false;
			return;
		}

		if ((SM_Game_state[SM_Game_depth] == 74
				|| SM_Game_state[SM_Game_depth] == 37)
				&& SoundMusicPlaying() < 0
				&& m_bForceMusicReplay
				&& m_lMusicStartTimer < m_lTimeCurrent)
		{
			MusicMenuPlay(0);
			m_bForceMusicReplay = false;
		}

		UpdateTime();

		boolean bNeedFocus = false;

		if(IsRendering3D())
		{
		    touchIngame();
		}
		if(s_bIsMenuState)
		{
			UpdateMenuButtons();
		}
		UpdateSoftKeyButtons();

		Keypad_UpdateState(true);
		SM_Game_update(SM_Game_state[SM_Game_depth], 1, true);

		// Edge detection: bit 0x80 is set now but was clear last frame, so holding the key toggles
		// the camera only once.
		if(0 != (Keypad_State_Current & ~Keypad_State_Old & 0x80))
		{
            if (CanToggleTopCamera())
            {
                s_topCamera = !s_topCamera;
                s_bUpdateIngameRegion = true;
            }
		}

		if(IsRendering3D())
		{
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			RenderScene3D(g);
		}
		SM_Game_update(SM_Game_state[SM_Game_depth], 3, bNeedFocus);

		// A touch-generated key is released after one update, so it acts as a single tap; key 512
		// stays held while the pointer is still over button 10129.
		if(s_iIngameKeyTouch != 0)
		{
			boolean bRes = true;
			if(512 == s_iIngameKeyTouch && 10129 == m_iOnOverButton)
			{
				bRes = false;
			}
			if(bRes)
			{
				Keypad_AddEvent(s_iIngameKeyTouch, 0);
				s_iIngameKeyTouch = 0;
				Keypad_UpdateState(true);
			}
		}

		if(s_bIsMenuState)
		{
			DrawMenuButtons();
		}
		m_bRedrawWiseObject = true;
		AnimatedObject.AnimationPlayer_Execute(null, true);
		AnimatedObject.AnimationPlayer_Execute(g_graBackBuffer, true);

		// Drawing stays inside the 240x298 area while paused and for the first frame after the
		// pause ends.
		if(m_bIsGamePaused || m_bWasGamePaused)
		{
			g.setClip(0, 0, 240, 298);
		}

		if(m_bIsGamePaused == false)
		{
			m_bWasGamePaused = false;
		}
		AnimatedObject.AnimationPlayer_Execute(null, false);
		AnimatedObject.AnimationPlayer_Execute(g, false);


	  if(66 == SM_Game_state[SM_Game_depth])
      {
		  s_graFrontBuffer.setClip(0,41,240,216);
		  s_graFrontBuffer.setColor(0x000000);

		  // The saved clip is the 0,41,240,216 window set just above, so that window is what gets
		  // restored.
		  ClipSet(s_graFrontBuffer, 0, 0, 240, 298);
		  s_graFrontBuffer.fillRect(0, 0, 240, 41);
		  s_graFrontBuffer.fillRect(0, 257, 240, 41);
		  ClipRestore(s_graFrontBuffer);
	  }
        DrawSoftKeyButtons();

		if(cheat_bActive){
			    	g.setColor(0);
			    	g.setClip(30,30,180,110);
	    			g.fillRect(30,30,180,110);
			    	g.setColor(0xffff);
			    	g.setFont(debug_font);
					g.drawString("Key 1: Move cue ball", 40, 40, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 2: Replay shot", 40, 53, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 3: Win", 40, 66, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 4: Lose", 40, 79, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key 5: Unlock all", 40, 92, Graphics.LEFT|Graphics.TOP);
					g.drawString("Key *: Exit cheat", 40, 118, Graphics.LEFT
					| Graphics.TOP);
		}
		m_bPainting = false;
		// A key released in the same frame it was pressed is held for exactly one full paint and
		// then wiped here, so the press is never lost even though no release event was queued.
		if(Keypad_ReleaseKeyCode != 0)
		{
			Keypad_EventQueue_Start = Keypad_EventQueue_End;
			// XOR of a value with itself is always 0, so this clears both the current and previous
			// key state; together with the queue start jumping to its end, every pending key event
			// is dropped.
			Keypad_State_Current = Keypad_State_Old = Keypad_State_Current ^
			Keypad_State_Current;
			Keypad_LastPressedKey		= 0;
			Keypad_Timer = 0;
			Keypad_ReleaseKeyCode = 0;
		}
	}

	void UpdateTime()
	{
		m_iTimeTick++;
		m_lTimeLast		= m_lTimeCurrent;
		m_lTimeCurrent 	= System.currentTimeMillis();
		m_iTimeDiff 	= (int)(m_lTimeCurrent - m_lTimeLast);
		// wait until at least 50 ms have passed since the last frame
		while(m_iTimeDiff < 50 && !g_bIgnoreLimitFramerate)
		{
			m_lTimeCurrent = System.currentTimeMillis();
			m_iTimeDiff = (int)(m_lTimeCurrent - m_lTimeLast);
		}
	}



public void hideNotify()
	{

	System.out.println("state is  :" + SM_Game_state[SM_Game_depth]);
	System.out.println("next state is  :" + m_nextState);
	GloftMD3D.bWasSuspended 	= false;
	GloftMD3D.bSuspended 		= true;

	if(	s_bIsInGame || m_iMenuTransitionState == 4 ||m_iMenuTransitionState == 3)
		{
		m_bIsGamePaused = true;
		m_bWasGamePaused = true;
		}

	m_bRefresh_BackBuffer_After_Interrupt 	= true;

	// State 37 keeps its music across the interruption.
	if(SM_Game_state[SM_Game_depth] != 37)
	{
		SoundStop();
		SoundStop();
	}
				Keypad_EventQueue_Start = Keypad_EventQueue_End;
			Keypad_State_Current = Keypad_State_Old = Keypad_State_Current ^
			Keypad_State_Current;
			Keypad_LastPressedKey		= 0;
			Keypad_Timer = 0;

	m_bInit 		= true;
	}

public void showNotify()
	{

	if(m_bInit)
	{

	if(m_bRefresh_BackBuffer_After_Interrupt)
		{
		if(SM_Game_state[SM_Game_depth] != 0
		&& SM_Game_state[SM_Game_depth] != 1
		&& SM_Game_state[SM_Game_depth] != 2)
			{

		if(SM_Game_state[SM_Game_depth] == 28)
			{
				if(m_nMenuStartChoice == 7 )
					{
						g_graBackBuffer.setClip(0,0, 240, 298);
						Game_DrawSplashBackGround(63, 0,0);
					}
				else
					Game_BackBuffer_Refresh();
			}
		}

		m_bRedrawWiseObject = true;
		m_bRefresh_BackBuffer_After_Interrupt = false;
		}

		GloftMD3D.bWasSuspended = true;
		GloftMD3D.bSuspended = false;

		m_iRefreshMenuSteps = 2;
		Keypad_EventQueue_Start = Keypad_EventQueue_End;
		Keypad_State_Current = Keypad_State_Old = Keypad_State_Current ^
		Keypad_State_Current;
		Keypad_LastPressedKey		= 0;
		Keypad_Timer = 0;
	// A running timer (non-zero) is shifted by the time spent hidden, e.g. timer 10500, last frame
	// 10000, now 60000 gives 60500, keeping the 500 ms that were left.
	if(m_lTimer != 0)
		m_lTimer = (m_lTimer - m_lTimeCurrent) +
		System.currentTimeMillis();

	if(SM_Game_state[SM_Game_depth] == 74
	|| SM_Game_state[SM_Game_depth] == 37 )
		{

		System.out.println("in hide notify :" );
		// This only sets the earliest replay time; paint restarts the music only while
		// m_bForceMusicReplay is also true.
		m_lMusicStartTimer = System.currentTimeMillis() + 200;
		m_bForceMusicReplay = false;

		}
	}

		// This runs on every show, even before the first start, and reloads state 37 into itself.
		if (SM_Game_state[SM_Game_depth]== 37)
		{
			m_nextState = 37;
			afterinterrupt = true;
			TransitionToState(37, m_nextState, TRANSITION_TYPE_LOADING4, false);
		}

	}

	protected void keyPressed(int keyCode)
	{

		int keyPressed = KeyCode_To_Keypad(keyCode);
		if (s_bIsMenuState)
		{
			// In menu state these keys start the same confirm countdown as a touch release; while
			// it runs, every other key is dropped.
			if((keyPressed & 0x200020) != 0)
			{
				if(s_iKeyPressedStep == 0)
					s_iKeyPressedStep = 12;

				return;
			}
			else if(s_iKeyPressedStep > 0)
			{
				return;
			}
		}


		Keypad_AddEvent(keyPressed, 1);
		m_lTimeKeyHasBeenPressed = m_lTimeCurrent;

	}

	protected void keyReleased(int keyCode)
	{


		// Presses and releases are compared by frame timestamp, not by wall time; an equal
		// timestamp means the release arrived before any paint used the press.
		if (m_lTimeKeyHasBeenPressed != m_lTimeCurrent)
			{
			Keypad_ReleaseKeyCode = 0;
			Keypad_AddEvent(KeyCode_To_Keypad(keyCode), 0);
		}
		else
		{
			// released in the same frame as pressed: the release is handled after the next paint
			Keypad_ReleaseKeyCode = keyCode;
		   }

	}

/**
 * A missing class is turned into NoClassDefFoundError.
 */
static Class class$(String s){
	try{
	return Class.forName(s);}
	catch(ClassNotFoundException _ex){
	throw new NoClassDefFoundError(_ex.getMessage());}

}

}
