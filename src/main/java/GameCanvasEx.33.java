import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDlet;

public class GameCanvasEx extends Canvas implements Runnable 
{
	private static Image[] m_ImgFontColors = new Image[2];

    static int Keypad_State_Old;
    static int Keypad_State_Current;


    /**
     * Rules state stack, at most 8 levels.
     */
    static int[] SM_Rules_state = new int[8];
    static int SM_Rules_depth = 0;
	static boolean is_only_one_page;

	static String[] ig_ads_urls;	
	static String[] ig_ads_descriptions;	
	static boolean[] ig_page_visible;
	static int[] ig_gamelist_num;
	static int[][] ig_gamelist_map;
	static Image[] ig_ads_images;

	static int mAnimCount = 0;
	static int ig_ads_red_counter = 0;
	static int ig_ads_decX = 0;
	static int ig_ads_SpeedArrow = 1;
	static boolean ig_ads_refresh_all = false;
	static boolean ig_ads_InAds = false;
	
	static boolean ig_ads_InResume = true;
	static boolean ig_ads_left_red = false;
	static int ig_ads_current_page = 0;
	static int ig_ads_current_game_sel = 0;
	static Image ig_ads_Image;
	static Graphics ig_ads_graBackBuffer;
	static AnimatedObject m_pSpriteIGA;
	
	static int[][][] s_pResourcesToLoad;
    static byte m_gameResult;
    static int m_nCurrentPlayer;
    static int m_nFocusedPlayer;   
    static int[] SM_Game_state;
    static int SM_Game_depth;
    static World world;
    static boolean s_bUpdateIngameRegion = false;
    static Graphics g_graBackBuffer;
	void SM_GamekState_In_IGA(int event, boolean e_bUserEvent)
    {
        switch (event)
        {

            case 1:
            {
				// A page change sets the counter to 4 and the decrement below runs first, so the
				// background redraw waits one frame while the highlighted arrow shows over the old
				// page.
				if(ig_ads_refresh_all && ig_ads_red_counter!=4)
				{
					InGameAdsDrawBkg(ig_ads_graBackBuffer);
					ig_ads_refresh_all = false;
				}
				
				g_graBackBuffer.setClip(0,0,240,298);
				g_graBackBuffer.drawImage(ig_ads_Image, 0,0,20);
				
				if(!is_only_one_page)
				{

				    m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 1,0-ig_ads_decX,137,0,g_graBackBuffer );
	            	m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 2,240-15+ig_ads_decX,137,0,g_graBackBuffer );	



				    if(ig_ads_red_counter>0)
					{
				    	
	                    if(ig_ads_left_red)
						{
						    m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 3,0-ig_ads_decX,137,0,g_graBackBuffer );
						}
						else
						{
						    m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 4,240-15+ig_ads_decX,137,0,g_graBackBuffer );	
						}
						ig_ads_red_counter--;
					}
					
				}
				ig_ads_decX = ig_ads_decX + ig_ads_SpeedArrow;
				// The offset runs 0,1,2,3, turns, then down to -3 and turns again, so the arrows
				// swing within 3 px of rest.
				if( Math.abs(ig_ads_decX) >= 3)
				{
					ig_ads_SpeedArrow = -1 * ig_ads_SpeedArrow;
				}
				
				if( ig_ads_current_page >= 3 && ig_ads_current_page <= 4)
				{
					if(ig_ads_current_page == 3 || ig_ads_current_page == 4)
	            		InGameAdsShowSoftKey(g_graBackBuffer, 3, 1);
				}
				else
				{
					// Pages 0..2 use URL slots 0..2 and pages 5..6 use slots 11..12; pages 3 and 4
					// pick a slot through ig_gamelist_map.
					int url_global_ID = 0;
					if(ig_ads_current_page <3)
						url_global_ID = ig_ads_current_page;
					else
						url_global_ID = ig_ads_current_page + 6;

									
					if(ig_ads_urls[url_global_ID] != null )
					{
						// blink the highlight box: visible for 11 of every 20 frames
						mAnimCount = (mAnimCount + 1) % 20;
						if(mAnimCount<=10)
						{
							int nStrID = 0 , nWidth = 0 , nHeight = 0, nY = 0;

							if(ig_ads_current_page < 3){
								nStrID = 6553603;
								nY      = 149;
								nWidth  = 120;
								nHeight = 50;
							}
							else if(ig_ads_current_page >= 5){
								nStrID = 6553604 ;
								nY      = 223;
								nWidth  = 180;
								nHeight = 30;
							}
							else{
								nStrID = 6553603;
								nY      = 149;
								nWidth  = 120;
								nHeight = 50;
							}
							// The box is centred on nY and on the 240 px width: for 120x50 at 149
							// this gives x 60 and y 124.
							int nPosY = nY - (nHeight >> 1);
							int nPosX= (240-nWidth) >>1 ;
							g_graBackBuffer.setClip(nPosX,nPosY,nWidth, nHeight);
							g_graBackBuffer.setColor(0xff0000);
							g_graBackBuffer.fillRect(nPosX,nPosY,nWidth, nHeight);
							
							String str = RM_GetString(nStrID);
							int linecount = GfxFontCountLines(str);
							
						
							// A text block is 18 px per extra line plus 12 for the last; two lines
							// give 30, so the top moves up 15.
							nY = nY - (((linecount-1) * 18 + 12) >> 1);
							GfxFontDrawMultiStringsCenteredColor(g_graBackBuffer,str, 120, nY, 0);
						}
						InGameAdsShowSoftKey(g_graBackBuffer, 3, 1);	
					}
					else
					{
						InGameAdsShowSoftKey(g_graBackBuffer, 3, -1);
					}
				}
								

                if (e_bUserEvent)
                {
                   // Current & ~Old keeps only keys that went down this frame, so holding a key
                   // acts once.
                   if( (Keypad_State_Current & ~Keypad_State_Old & 0x40010) != 0)
                   {
					   	if(!is_only_one_page)
						{
                            ig_ads_refresh_all = true;
	                   		ig_ads_current_page--;
							ig_ads_left_red = true;
							ig_ads_red_counter = 4;
							ig_ads_current_game_sel = 0;
						   	if(ig_ads_current_page <0)
						   		ig_ads_current_page = 6;
						   	// This loop only ends if at least one entry of ig_page_visible is
						   	// true; page indices wrap within 0..6.
						   	while(!ig_page_visible[ig_ads_current_page])
						   	{
							   	ig_ads_current_page--;
							   	if(ig_ads_current_page <0)
							   		ig_ads_current_page = 6;
							}
						}


                    }
					
					if( (Keypad_State_Current & ~Keypad_State_Old & 0x80040) != 0)
	               	{	
						if(!is_only_one_page)
						{
						    ig_ads_refresh_all = true;
	                    	ig_ads_current_page++;
							ig_ads_left_red = false;
							ig_ads_red_counter = 4;
							ig_ads_current_game_sel = 0;
							if(ig_ads_current_page >=7)
								ig_ads_current_page = 0;
	                    	
	                    	while(!ig_page_visible[ig_ads_current_page])
	                    	{
	                    		ig_ads_current_page++;
	                    		if(ig_ads_current_page >=7)
	                                ig_ads_current_page = 0;
	                    	}
						}
	   		        }
					
					if( ig_ads_current_page == 3 || ig_ads_current_page == 4)
					{
						if( (Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0)
						   {	
	               			ig_ads_refresh_all = true;
			   				ig_ads_current_game_sel--;
						}
						
                        if( (Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0)
    	                {	
	               			ig_ads_refresh_all = true;
			   				ig_ads_current_game_sel++;
    	                }
					}
					
					// The selection wraps inside the list length for page 3 (entry 0) or any other
					// page (entry 1); a page change resets it to 0 first.
					if( ig_ads_current_game_sel >= ig_gamelist_num[ig_ads_current_page == 3 ? 0 : 1] )
			   			ig_ads_current_game_sel = 0;
                    
					if( ig_ads_current_game_sel < 0 )
			   			ig_ads_current_game_sel = ig_gamelist_num[ig_ads_current_page == 3 ? 0 : 1] - 1;
					

					
	                // The menu state entered next starts with its first entry selected.
	                if( (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
					{
					
						ig_ads_InResume = true;
						InGameAdsShowLoading (g_graBackBuffer);	
				    	FN_SwitchState_Game(105);
					}
					if( ig_ads_current_page >=7)
						ig_ads_current_page = 0;

					if( ig_ads_current_page<0)
						ig_ads_current_page = 6;
					
	                    if( (Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0)
	                    {
						int url_global_ID = 0;

						if(ig_ads_current_page <3)
							url_global_ID = ig_ads_current_page;
						else if(ig_ads_current_page <5)
						{
							int game_id = (ig_ads_current_page == 3 ? 0 : 1);
							url_global_ID = ig_gamelist_map[game_id][ig_ads_current_game_sel];
							System.out.println("ig_ads_current_game_sel "+ig_ads_current_game_sel);
							System.out.println("urlIndex "+url_global_ID);
						}
						else
							url_global_ID =  ig_ads_current_page+6;

						if(ig_ads_urls[url_global_ID] != null )
	                    {
       						InGameAdsDownloadGame(url_global_ID, g_graBackBuffer);
						}				
	                }
                  
                }

                return;
            }
            case 0:
            {
    	    	ig_ads_InAds = true;
                return;
            }
			case 2:
	        {
	    	    ig_ads_InAds = false;
	            return;
	        }
			
        }
    }
	void SM_GamekState_IGA_Menu(int event, boolean e_bUserEvent)
    {
        switch (event)
        {
        
        case 1:
        {
			g_graBackBuffer.setClip(0,0,240,298);
			g_graBackBuffer.drawImage(ig_ads_Image, 0,0,20);

            InGameAdsUpdateMenu(g_graBackBuffer);
			
			InGameAdsShowSoftKey(g_graBackBuffer,3,1);
	
			if (e_bUserEvent)
			{
                if( (Keypad_State_Current & ~Keypad_State_Old & 0x40010) != 0
                            || (Keypad_State_Current & ~Keypad_State_Old & 0x20004) != 0
                            || (Keypad_State_Current & ~Keypad_State_Old & 0x80040) != 0
                            || (Keypad_State_Current & ~Keypad_State_Old & 0x100100) != 0)
               	{	
	               	// The menu has two entries, so any of these four keys toggles between them.
	               	ig_ads_InResume = !ig_ads_InResume;
				}
			
		
                if( (Keypad_State_Current & ~Keypad_State_Old & 0x200020) != 0 )
                    {	

                	// refresh_all is set so the ads background is redrawn before its first frame.
                	if(ig_ads_InResume)
	            	{
                        ig_ads_refresh_all = true;
	            	    FN_SwitchState_Game(103);
					}
					else
					{
						InGameAdsShowLoading (g_graBackBuffer);	
					    FN_SwitchState_Game(105);
					}
                }
                
				if( (Keypad_State_Current & ~Keypad_State_Old & 0x4000) != 0)
					{
					        ig_ads_refresh_all = true;
    				    	FN_SwitchState_Game(103);	
					}

			}
            return;
        }
        // Event 0 is sent on entry and event 2 on exit by the state switch functions.
        case 0:
        {
    	    ig_ads_InAds = false;
        	InGameAdsDrawMenu(ig_ads_graBackBuffer);
            
	        m_ImgFontColors[0] = null;
	        GfxFontInit();

	        GfxFontSetSpacing(-1, 4, 12, 13 );
            return;
        }
		
		// On exit the ads font comes back with 18 px line spacing, which the 18 px text layouts
		// above rely on.
		case 2:
		{
            ig_ads_InAds = true;
            GfxFontInitIGA();
            GfxFontSetSpacing(-1, 4, 12, 18 );
            return;
		}
		
        }
    }
	void SM_GamekState_IGA_Reload_MainMenu(int event, boolean e_bUserEvent)
    {
        switch (event)
        {
            case 1:
            {
				// Ads resources are freed and synchronized before resource group 2 is reloaded.
				InGameAdsFreeAll();
				int i,j;
			    for(i=0; i < s_pResourcesToLoad[2].length; i++)
				{
					for(j=0; j < s_pResourcesToLoad[2][i].length; j++)
					{
						RM_Load(s_pResourcesToLoad[2][i][j]);
						
					}
				}
                // Loading must finish here before state 37 is entered.
                RM_Synchronize(-1);  
				  ig_ads_refresh_all = true;
                FN_SwitchState_Game(37);

                return;
            }
            
            case 0:
            {
                return;
            }
        }
    }
    
	/**
	 * If the platform request throws, the exception is dropped and the app is not paused.
	 */
	public static void InGameAdsDownloadGame(int selGame, Graphics g)
	{
		try
		{
            ((MIDlet) GloftMD3D.Instance_Midlet).platformRequest(ig_ads_urls[selGame]);
			((MIDlet) GloftMD3D.Instance_Midlet).notifyPaused();
			return ;
		}
		catch (Exception e)
		{
		}
	}
	public static void InGameAdsDrawGradient(Graphics g)
	{
        int STEP = 3;
		int TOP = 149;

		// 149 / 3 gives 49 bands, and the colour never goes above 249, so only the blue channel is
		// set.
		int BLOCKNUM = TOP / STEP;
		g.setColor(0);
		g.fillRect(0, 0, 240, 298);
		for(int i = 0; i < BLOCKNUM; i++)
		{
			// The upper bands run from y 2 to 146 and brighten towards the middle.
			int y = TOP - (BLOCKNUM - i) * STEP;
			g.setColor( 255 * i / BLOCKNUM);
			g.fillRect(0, y, 240, STEP );
		}
		for(int i = 0; i < BLOCKNUM; i++)
		{
			// The lower bands run from y 287 up to 143 and brighten towards the middle,
			// overlapping the upper ones around 143..148.
			int y = TOP + (BLOCKNUM - i - 3) * STEP;
			g.setColor( 255 * i / BLOCKNUM);
			g.fillRect(0, y, 240, STEP );
		}

	}
	static void InGameAdsDrawBkg(Graphics g)
	{
			g.setClip(0, 0, 240, 298);
            g.setColor(0);
            g.fillRect(0, 0, 240, 298);

			InGameAdsDrawGradient(g);
			
			switch(ig_ads_current_page)
			{
				case 0:
				case 1:
				case 2:
					g.drawImage( ig_ads_images[ig_ads_current_page], 120, 37, 17);
					
            		int y = 261 - (((GfxFontCountLines(ig_ads_descriptions[ig_ads_current_page]) - 1) * 18 + 12)>>1);
					GfxFontDrawMultiStringsCenteredColor( g, ig_ads_descriptions[ig_ads_current_page], 120,  y, 0);
					break;
				case 3:
				case 4:
					int icount = ig_gamelist_num[ig_ads_current_page == 3 ? 0 : 1];
					
					m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 0,55,10,0, g);
	                GfxFontDrawStringCenteredColor(g,ig_ads_current_page == 3 ? RM_GetString(6553605) : RM_GetString(6553606), 120,  44, 0);

					for(int j = 0; j < icount; j++)
					{
						int nLocalId = ig_gamelist_map[ig_ads_current_page == 3 ? 0 : 1][j];

						g.setClip(0, 0, 240, 298);
						g.drawImage( ig_ads_images[nLocalId], 33, 94 + j * 40, 20);
						int m =0;
						// A '|' or character 127 after the first position makes the description
						// start 10 px higher.
						if(ig_ads_descriptions[nLocalId].indexOf('|')>0) m++;
						if(ig_ads_descriptions[nLocalId].indexOf((char)127)>0) m++;
						int s = 0;
						if(m>=1) 
							s = -10;
						
						GfxFontDrawStringColor(g, ig_ads_descriptions[nLocalId], 55,  96 + j * 40 + s, 0);		
					}
					g.setClip(0, 0, 240, 298);
					g.setColor(0xffff0000);
					// Rows are 40 px apart from y 81, matching icons drawn at 94 + j * 40; the two
					// rectangles give a 2 px frame.
					g.drawRect(25, 81 + (ig_ads_current_game_sel)* 40 , 190,40);
					g.drawRect(26, 81 + (ig_ads_current_game_sel)* 40 + 1, 188,38);
				

				
					break;
				case 5:
					g.drawImage( ig_ads_images[11], 120, 10, 17);
					int y1 = 149 - (((GfxFontCountLines(ig_ads_descriptions[11]) - 1) * 18 + 12)>>1);
					GfxFontDrawMultiStringsCenteredColor( g, ig_ads_descriptions[11], 120,  y1, 0);
					break;
				case 6:
					
	                GfxFontDrawStringCenteredColor(g, RM_GetString(6553607), 120,  44, 0);					
					m_pSpriteIGA.pAnimatedObjectData.drawModule(m_pSpriteIGA, 0,55,10,0, g);
					int y2 = 149 - (((GfxFontCountLines(RM_GetString(6553611)) - 1) * 18 + 12)>>1);
					GfxFontDrawMultiStringsCenteredColor( g, RM_GetString(6553611), 120,  y2, 0);
					break;
			}
	}
	static void InGameAdsDrawMenu(Graphics g)
	{
		g.setClip(0, 0, 240, 298);
        g.setColor(0);
        g.fillRect(0, 119, 240, 60);
        g.setColor(0xffffff);
        g.drawLine(0, 119, 240, 119);
        g.drawLine(0, 179, 240, 119 + 60);
		
	}
	static void InGameAdsShowLoading(Graphics g)
	{
		g.setClip(0, 0, 240, 298);
        g.setColor(0);
        g.fillRect(0, 119, 240, 60);
        g.setColor(0xffffff);
        g.drawLine(0, 119, 240, 119);
        g.drawLine(0, 179, 240, 119 + 60);
		GfxFontDrawMultiStringsCenteredColor( g, RM_GetString(6619136) + "..." , 120,  146, 0);
	}
	
	static void InGameAdsUpdateMenu(Graphics g)
	{
		int sel_color = 0x424263;
        int other_color = 0x9c9cce;
		int HEIGHT = 12;
		// The highlight sits on row 133 for the first entry or 151 for the second, behind text
		// drawn at 135 and 153.
		int y = 133 + (ig_ads_InResume?0:1) * 18;
		
		g.setColor(sel_color);
		g.fillRect(0, y, 240, HEIGHT);
		
		g.setColor(other_color);
		g.drawLine(0, y, 240, y );			
		g.drawLine(0, y + HEIGHT, 240, y + HEIGHT);

	int y_1 = 135;
        GfxFontDrawMultiStringsCenteredColor( g_graBackBuffer, RM_GetString(6553621), 120,  y_1, 0);
        GfxFontDrawMultiStringsCenteredColor( g_graBackBuffer, RM_GetString(6553622), 120,  y_1+18, 0);
	}
	static void InGameAdsFreeAll()
	{
		for(int i =0; i<ig_ads_images.length; i++)
		{
			ig_ads_images[i] = null;
		}
			
		m_ImgFontColors[0] = null;
		AnimatedObjectData.pStaticAnimatedObjectData[35] = null;
		AnimatedObjectData.pStaticAnimatedObjectData[92] = null;
		
		ig_ads_InAds = false;
		ig_ads_Image = null;
		ig_ads_descriptions = null;
		m_pSpriteIGA = null;
        GfxFontInit();
        // RM_Free is followed by RM_Synchronize so the release completes before the caller loads
        // anything.
        RM_Free(100);
		RM_Synchronize(-1);
	}
    // the first id is drawn on the right, the second on the left
    private static void InGameAdsShowSoftKey(Graphics g, int nRightID, int nLeftID)
    {
    	// Only IDs 3 and 1 map to a label; any other ID leaves that side empty.
    	int nLeftSoftkey = -1, nRightSoftkey = -1, nBottomSoftkey = -1;
        switch(nLeftID)
        {
            case 3:
                nLeftSoftkey = 6553600;
                break;
            case 1:
                nLeftSoftkey = 6553601;
                break;
            default:
                nLeftSoftkey = -1;
                break;
                
        }
        switch(nRightID)
        {
            case 3:
                nRightSoftkey = 6553600;
                break;
            case 1:
                nRightSoftkey = 6553601;
                break;
            default:
                nRightSoftkey = -1;
                break;
                
        }

        if (nLeftSoftkey != -1)
            GfxFontDrawStringColor(g, RM_GetString(nLeftSoftkey), 5, 298 - 15, 0);
        if (nRightSoftkey != -1){
            String s = RM_GetString(nRightSoftkey);
            // The right label is right-aligned with a 5 px margin: a 40 px label starts at x 195.
            GfxFontDrawStringColor(g, s, 240 - 5 - GfxFontGetStringWidth(s), 298 - 15, 0);
        }        
    }
    
	
    /**
     * The exposed state receives no entry event; it simply becomes the top again.
     */
    private void FN_PopState_Game()
    {
        SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
        SM_Game_state[SM_Game_depth--] = -1;

        resetState();
    }

    private void resetState()
    {
        TouchScreen.removeAllButtons();
        ResetMenuButtons();
     
    }

    private void updateNewState(int state)
    {

        if (IsRendering3D(state))
        {
            s_bUpdateIngameRegion = true;
        }
    }

    private void FN_PopAllAndSwitchState_Game(int state)
    {
        resetState();

        // Each level gets its exit event from the top down before state 0 is replaced, so a depth
        // of 2 exits slots 2, 1, then 0.
        while (SM_Game_depth > 0)

        {

            SM_Game_update(SM_Game_state[SM_Game_depth], 2, false);
            SM_Game_state[SM_Game_depth--] = -1;

            
        }

        SM_Game_update(SM_Game_state[0], 2, false);
        SM_Game_state[0] = state;


        SM_Game_update (state, 0, false);

        updateNewState(state);
    }

    /**
     * The current state gets no exit event; it stays below on the stack.
     */
    private void FN_PushState_Game(int state)
    {
        resetState();


        SM_Game_depth++;
        SM_Game_state[SM_Game_depth] = state;



        SM_Game_update (state, 0, false);

        updateNewState(state);
    }

    private void FN_SwitchState_Game(int state)
    {

        resetState();


        // The old state's exit runs before its slot is overwritten, and the new entry runs after,
        // so the entry handler sees the new state on the stack.
        SM_Game_update (SM_Game_state[SM_Game_depth], 2, false);
        SM_Game_state[SM_Game_depth] = state;

            
        SM_Game_update (state, 0, false);

        updateNewState(state);

    }


    /**
     * The replaced rules state receives no exit event.
     */
    private void FN_SwitchStateNoDestructor_Rules(int state)
    {
        resetState();


        SM_Rules_state[SM_Rules_depth] = state;


        SM_Rules_update (state, 0, false);

        updateNewState(state);
    }	
    private void playerWin()
    {
        m_nFocusedPlayer = m_nCurrentPlayer;
        m_gameResult = 1;
        FN_PushState_Game(6);
    }
    protected void pointerPressed(int x, int y) {
        TouchScreen.UpdatePointerPressed(x, y);
        // Touch events always go to TouchScreen, and to IGP only while the app state is 2.
        if(TestGame.AppCurrentState == 2)
        {
        	System.out.println("\n************ pointerPressed ******************");
        	IGP.updatePointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        TouchScreen.UpdatePointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        TouchScreen.UpdatePointerReleased(x, y);
        if(TestGame.AppCurrentState == 2)
        {
        	System.out.println("\n************ pointerReleased ******************");
        	IGP.updatePointerReleased(x, y);
        }
    }



    static void UnloadRoom()
    {
        if (world != null)
        {
            RecursiveClear ((Node) world);

            // The world is dropped only after its graph is emptied.
            world = null;
        }
    }


    /**
     * Only nodes whose class is exactly Group or World are walked; subclasses and other nodes are
     * just detached by their parent.
     */
    static void RecursiveClear(Node node)
    {
        if (node.getClass() == Group.class || node.getClass() == World.class)
        {
            Group group = (Group) node;

            int count = group.getChildCount();

            // The count is read once, and child 0 is taken each pass because every removeChild
            // shifts the remaining children down.
            for (int i = 0; i < count; i++)
            {
                Node child = group.getChild(0);

                if (child.getClass() == Group.class)
                {
                    RecursiveClear ((Node) child);
                }

                group.removeChild(child);
            }
        }
    }
}
