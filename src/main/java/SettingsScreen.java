/**
 * Builds a settings menu of full-width rows and turns the focused row into actions. Rows 0 and 1
 * each hold a label, two text widgets drawn in one shared box, and two arrow images. The two text
 * widgets always have opposite active flags: row 0 mirrors SoundPlayer's enabled flag and row 1
 * mirrors the move-keys setting in GameScreen2.config. canClose, canMove and onActivate flip these
 * rows through toggleFirstOption and toggleSecondOption, which find the widgets by child position;
 * onActivate also opens other screens from rows 2 and 3, which are built only when the screen
 * beneath is not type 11. update resyncs row 1 when needsRefresh is set, and onConfirm saves
 * before popping.
 */
public final class SettingsScreen extends BaseScreen {

	/** Set to refresh the second option's ON/OFF labels on the next update. */
	public boolean needsRefresh = false;

	/**
	 * Creates a settings screen for the host lifecycle.
	 */
	public SettingsScreen(Display2 host) {
		super(host, 0);
		buildOptions(host);
	}	

	/**
	 * Each row's y range is vpad + n*hpad to vpad + optnHeight + n*hpad, so the rows stack at a
	 * fixed pitch. The widgets inside a row use only small y values such as 0 and 5.
	 */
	private void buildOptions(Display2 host) {
		int r[] = Rect.create(0, 0, screenWidth, screenHeight);
		setFooterFromId(11008);
		setTitle(11022);

		// With a 240x320 screen, vpad = 40 + 20 = 60 and hpad = 20 + 20 = 40. Row n then spans y
		// 60+40n to 80+40n, which leaves a 20-pixel gap between rows.
		int vpad= (screenHeight>>3)+(screenHeight>>4);
		int padLeft = screenWidth>>4;
		// ws is where the left arrow goes; at width 240 it is 120 + 30 + 15 + 3 - 5 = 163. we, the
		// left edge of the shared text box, adds a screenWidth/32 gap plus the width of image 467.
		int ws = (screenWidth>>1)+(screenWidth>>3)+(screenWidth>>4)+(screenWidth>>6) - 5;
		int we = ws + (screenWidth>>5) + ResourceArchive.getImage(467).getWidth() ;
		int hpad = 20+(screenHeight>>4);
		setBounds(r);
		// Outside a game the host's back text is set; in a game only the background fill colour
		// changes.
		if(!GameController.isInGame())
			getHost().setBackText(535);
		else
			backgroundState.setFillColor(1);
		title = GameScreen2.getText(9988);
		getHost().setFooterVisible(true); 
		getHost().setHeaderVisible(true); 
		ScreenFactory.initScreen(this);
		
		Widget tl = new Widget("",this,null);
		int optnHeight = 20;
		tl.pressed = false;
		tl.setBounds(Rect.create(0, vpad + (0)*hpad, screenWidth, vpad + optnHeight + (0)*hpad));
		tl.setPressed(true);
		ScreenFactory.applyFocusTheme(tl);

		// This empty label is row 0's first child. It pushes the two state texts to children 2 and
		// 3, which is where toggleFirstOption reads them. Row 1 has no such label, so its pair
		// sits at 1 and 2; removing or adding a child here breaks the toggles.
		Widget lb = new Widget("",tl);
		lb.pressed = false;
		int [] rt = Rect.create(padLeft,0,padLeft + lb.activeStyle.getPalette().measureWidth(lb.text, false, 0)+5,0 + lb.activeStyle.getPalette().measureHeight(lb.text, false, 0));

		lb.backgroundState.setAlign(0);
		lb.setBounds(rt);
		lb.setPressed(false);

		lb = new Widget(GameScreen2.getText(9989),tl,null);
		r = Rect.create(padLeft,0,padLeft + lb.activeStyle.getPalette().measureWidth(lb.text, false, 0)+5, optnHeight);
		lb.setBounds(r);
		Widget tr = new Widget(GameScreen2.getText(11018),tl,null);
		
		int y = 0;
		tr.pressed = false;
		// wm is the wider of the two state texts plus 5 pixels. Both texts then share one box of
		// that width, and the right arrow is placed just past it.
		int wm = tr.activeStyle.getPalette().measureWidth(GameScreen2.getText(11017), false, 0)+5;

		if(tr.activeStyle.getPalette().measureWidth(GameScreen2.getText(11018), false, 0) + 5 > wm) {
			wm = tr.activeStyle.getPalette().measureWidth(GameScreen2.getText(11018), false, 0) + 5;
		}
		tr.setBounds(Rect.create(we, y, we + wm, y + optnHeight));
		tr.backgroundState.setAlign(2);
		tr.setPressed(false);

		// The first text widget is active when sound is enabled and the second when it is not, so
		// exactly one of the pair shows.
		if(SoundPlayer.getInstance().enabled){
			tr.active = true;
		}
		else{
			tr.active = false;
		}

		tr = new Widget(GameScreen2.getText(11017),tl,null);
		tr.pressed = false;
		tr.setBounds(Rect.create(we, y, we + wm, y + optnHeight));
		tr.backgroundState.setAlign(2);
		tr.setPressed(false);
		
		if(SoundPlayer.getInstance().enabled){
			tr.active = false;
		}
		else{
			tr.active = true;
		}
		

		tr = new Widget("",tl,null);
		tr.backgroundState.loadImage(487);
		// Left arrow at ws with top 5; the right arrow below sits screenWidth/32 past the end of
		// the shared text box.
		tr.setBounds(Rect.create(ws, 5,ws + tr.backgroundState.getImage().getWidth(), 5 + tr.backgroundState.getImage().getHeight()));
		tr.setPressed(false);
		tr.pressed = false;

		tr = new Widget("",tl,null);
		tr.backgroundState.loadImage(488);
		tr.setBounds(Rect.create(we + wm + (screenWidth>>5), 5,we + wm + (screenWidth>>5) + tr.backgroundState.getImage().getWidth(), 5 + tr.backgroundState.getImage().getHeight()));

		tr.setPressed(false);
		tr.pressed = false;

		tl = new Widget("",this,null);
		tl.pressed = false;
		tl.setBounds(Rect.create(0, vpad + (1)*hpad, screenWidth, vpad + optnHeight + (1)*hpad));
		tl.setPressed(true);
		ScreenFactory.applyFocusTheme(tl);
		lb = new Widget(GameScreen2.getText(9984),tl);

		lb.backgroundState.setAlign(0);
		lb.pressed = false;
		lb.setBounds(Rect.create(padLeft,0,padLeft + lb.activeStyle.getPalette().measureWidth(lb.text, false, 0)+10,0 + lb.activeStyle.getPalette().measureHeight(lb.text, false, 0)));
		lb.setPressed(false);
		tr = new Widget(GameScreen2.getText(11018),tl,null);
		tr.pressed = false;
		tr.setBounds(Rect.create(we,y,we + wm,y + optnHeight));
		tr.setPressed(false);
		// Same pairing as row 0, driven by isMoveKeysEnabled; these widgets are children 1 and 2
		// of row 1.
		tr.active = GameScreen2.config.isMoveKeysEnabled();
		tr = new Widget(GameScreen2.getText(11017),tl,null);
		tr.pressed = false;
		tr.setBounds(Rect.create(we, y, we + wm, y + optnHeight));
		tr.setPressed(false);
		tr.active = !GameScreen2.config.isMoveKeysEnabled() ;
		tr = new Widget("",tl,null);
		tr.backgroundState.loadImage(487);
		tr.setBounds(Rect.create(ws, 5,ws + tr.backgroundState.getImage().getWidth(), 5 + tr.backgroundState.getImage().getHeight()));
		tr.setPressed(false);
		tr.pressed = false;
		tr = new Widget("",tl,null);
		tr.backgroundState.loadImage(488);
		tr.setBounds(Rect.create(we + wm + (screenWidth>>5), 5,we + wm + (screenWidth>>5) + tr.backgroundState.getImage().getWidth(), 5 + tr.backgroundState.getImage().getHeight()));
		tr.setPressed(false);
		tr.pressed = false;
		// the remaining options are hidden when opened over screen type 11
		if ((host.peekSecond() != null) && host.peekSecond().typeCode == 11) {
			return;
		}

		tl = new Widget("",this);

		tl.pressed = false;
		tl.typeCode = 4;
		tl.setBounds(Rect.create(0, vpad + (2)*hpad, screenWidth, vpad + optnHeight + (2)*hpad));
		tl.setPressed(true);

		ScreenFactory.applyFocusTheme(tl);
		lb = new Widget(GameScreen2.getText(9987),tl);

		lb.setBounds(Rect.create(padLeft,0,padLeft + lb.backgroundState.getPalette().measureWidth(lb.text, false, 0)+10,0 + lb.backgroundState.getPalette().measureHeight(lb.text, false, 0)));
		lb.pressed = false;

		lb.backgroundState.setAlign(0);

		lb.setPressed(false);

		tl = new Widget("",this);
		tl.pressed = false;
		tl.typeCode = 4;
		tl.setBounds(Rect.create(0, vpad + (3)*hpad, screenWidth, vpad + optnHeight + (3)*hpad));
		tl.setPressed(true);

		ScreenFactory.applyFocusTheme(tl);
		lb = new Widget(GameScreen2.getText(9986),tl);

		lb.setBounds(Rect.create(padLeft,0,padLeft + lb.backgroundState.getPalette().measureWidth(lb.text, false, 0)+10,0 + lb.backgroundState.getPalette().measureHeight(lb.text, false, 0)));
		lb.pressed = false;

		lb.backgroundState.setAlign(0);

		lb.setPressed(false);

	}

	/**
	 * Toggles rows 0 and 1 the same way onActivate does, ignores every other row, and always
	 * returns true.
	 */
	public final boolean canClose() {
		int opt = findFocusedIndex();
		if(opt==1) {
			toggleSecondOption();
		}
		else if(opt==0) {
			toggleFirstOption();
		}
		return true;
	}

	/**
	 * Same dispatch as canClose.
	 */
	public final boolean canMove() {
		int opt = findFocusedIndex();
		if(opt==1) {
			toggleSecondOption();
		}
		else if(opt==0) {
			toggleFirstOption();
		}
		return true;
	}	

	/**
	 * Rows 2 and 3 push new screens that ScreenFactory builds from codes 86 and 95; rows 0 and 1
	 * toggle in place.
	 */
	public final boolean onActivate() {
		int opt = findFocusedIndex();
		if(opt==2) {
			getHost().push(ScreenFactory.createScreen(getHost(), 86), true);
		} else if(opt==1) {
			toggleSecondOption();
		}
		else if(opt==0) {
			toggleFirstOption();
		}else if(opt==3) { 
			getHost().push(ScreenFactory.createScreen(getHost(), 95), true); 
		}
		return true;
	}

	/**
	 * If the first text is active, sound is switched off; otherwise, if the second is active,
	 * sound is switched on. If neither is active nothing changes. Switching on calls enableInGame
	 * instead of enable when the top of the game flow's softKeyBar has typeCode 11. Unlike row 1,
	 * nothing is saved here.
	 */
	private void toggleFirstOption() {
		Widget label =(getChild(0).getChild(2));
		Widget tr1 = getChild(0).getChild(3);
		if(label.active){
			label.active = false;
			tr1.active = true;					
			SoundPlayer.getInstance().enabled = false;
			SoundPlayer.getInstance().disable();
			return;
		}
		if(tr1.active) {
			tr1.active = false;
			label.active = true;
			SoundPlayer.getInstance().enabled = true;
			if(GameScreen2.gameFlow.softKeyBar.peek() != null && GameScreen2.gameFlow.softKeyBar.peek().typeCode == 11) {
				SoundPlayer.getInstance().enableInGame();
				return;
			}
			SoundPlayer.getInstance().enable();
		}
	}

	/**
	 * Flips the move-keys pair and saves config on every flip, in either direction.
	 */
	private void toggleSecondOption() {
		Widget label = getChild(1).getChild(1);
		Widget tr1 = getChild(1).getChild(2);
		if(label.active){
			label.active = false;
			tr1.active = true;

			GameScreen2.config.setMoveKeysEnabled(false);
			GameScreen2.config.saveGame();
			return;
		}
		if(tr1.active) {
			tr1.active = false;
			label.active = true;
			GameScreen2.config.setMoveKeysEnabled(true);
			GameScreen2.config.saveGame();
		}
	}

	//exit
	public final boolean onConfirm() { 
		// Writes the config first, then pops this screen off the host.
		GameProgress pr = GameScreen2.config;
		pr.saveGame();
		getHost().pop(true);
		return true;
	}

	/**
	 * Both input handlers pass input straight to the base class's canDo and dispatchEvent.
	 */
	public final boolean handleKey(int keyCode) { 
		return canDo(keyCode); 
	}

	public final boolean handleAction(int action) { 
		return dispatchEvent(action); 
	}

	/**
	 * Refreshes the second option's ON/OFF labels if requested.
	 */
	public final void update(){
		// Reads the value from config rather than flipping the flags, so the labels match the
		// stored setting whichever way it was changed.
		if (needsRefresh) {
			needsRefresh = false;
			Widget label = getChild(1).getChild(1);
			Widget tr1 = getChild(1).getChild(2);
			label.active = GameScreen2.config.isMoveKeysEnabled();
			tr1.active = !GameScreen2.config.isMoveKeysEnabled();
		}
	}
}
