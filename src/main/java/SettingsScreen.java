/**
 * Rows 0 and 1 are ON/OFF toggles, and rows 2 and 3 open screens 86 and 95. Rows 2 and 3 are not
 * built when this screen opens over screen type 11.
 */
public final class SettingsScreen extends BaseScreen {

	/** Set to refresh the second option's ON/OFF labels on the next update. */
	public boolean needsRefresh = false;

	/**
	 * Creates a settings screen for the host lifecycle.
	 */
	public SettingsScreen(GameHost host) {
		super(host, 0);
		buildOptions(host);
	}	

	private void buildOptions(GameHost host) {
		int r[] = Rect.make(0, 0, screenWidth, screenHeight);
		setBackKey(11008);
		setConfirmKey(11022);

		// The row top is vpad + n * hpad. At 320 high, vpad is 40 + 20 = 60 and hpad is 20 + 20 =
		// 40, so the rows start at 60, 100, 140 and 180.
		int vpad= (screenHeight>>3)+(screenHeight>>4);
		int padLeft = screenWidth>>4;
		// ws is the left-arrow x: w/2 + w/8 + w/16 + w/64 - 5. At 240 wide that is 120 + 30 + 15 +
		// 3 - 5 = 163. we adds a w/32 gap and the width of sprite 467.
		int ws = (screenWidth>>1)+(screenWidth>>3)+(screenWidth>>4)+(screenWidth>>6) - 5;
		int we = ws + (screenWidth>>5) + Sprites.get(467).getWidth() ;
		int hpad = 20+(screenHeight>>4);
		setBounds(r);
		if(Game.core.isInMenu())
			setBackground(535);
		else
			setBackgroundColor(1);
		title = Game.text(9988);
		getHost().setFooterVisible(true); 
		getHost().setHeaderVisible(true); 
		Ui.setupPanel(this);
		
		Widget tl = new Widget("",this,null);
		int optnHeight = 20;
		tl.focusable = false;
		tl.setBounds(Rect.make(0, vpad + (0)*hpad, screenWidth, vpad + optnHeight + (0)*hpad));
		tl.setSelectable(true);
		Ui.addSelectable(tl);

		// This empty child pushes row 0's ON/OFF pair to child indices 2 and 3, which is where
		// toggleFirstOption reads them. Row 1 has no such child, so its pair sits at indices 1 and
		// 2.
		Widget lb = new Widget("",tl);
		lb.focusable = false;
		int [] rt = Rect.make(padLeft,0,padLeft + lb.focusStyle.getFont().getTextWidth(lb.text, false, 0)+5,0 + lb.focusStyle.getFont().getTextHeight(lb.text, false, 0));

		lb.style.setAlign(0);
		lb.setBounds(rt);
		lb.setSelectable(false);

		lb = new Widget(Game.text(9989),tl,null);
		r = Rect.make(padLeft,0,padLeft + lb.focusStyle.getFont().getTextWidth(lb.text, false, 0)+5, optnHeight);
		lb.setBounds(r);
		Widget tr = new Widget(Game.text(11018),tl,null);
		
		int y = 0;
		tr.focusable = false;
		// Both state texts share one slot, sized to the wider of the two plus 5.
		int wm = tr.focusStyle.getFont().getTextWidth(Game.text(11017), false, 0)+5;

		if(tr.focusStyle.getFont().getTextWidth(Game.text(11018), false, 0) + 5 > wm) {
			wm = tr.focusStyle.getFont().getTextWidth(Game.text(11018), false, 0) + 5;
		}
		tr.setBounds(Rect.make(we, y, we + wm, y + optnHeight));
		tr.style.setAlign(2);
		tr.setSelectable(false);

		// Exactly one text of each pair is visible. The toggles rely on this to decide the current
		// state.
		if(Settings.get().enabled){
			tr.visible = true;
		}
		else{
			tr.visible = false;
		}

		tr = new Widget(Game.text(11017),tl,null);
		tr.focusable = false;
		tr.setBounds(Rect.make(we, y, we + wm, y + optnHeight));
		tr.style.setAlign(2);
		tr.setSelectable(false);
		
		if(Settings.get().enabled){
			tr.visible = false;
		}
		else{
			tr.visible = true;
		}
		

		tr = new Widget("",tl,null);
		tr.style.setImage(487);
		tr.setBounds(Rect.make(ws, 5,ws + tr.style.getImage().getWidth(), 5 + tr.style.getImage().getHeight()));
		tr.setSelectable(false);
		tr.focusable = false;

		tr = new Widget("",tl,null);
		tr.style.setImage(488);
		tr.setBounds(Rect.make(we + wm + (screenWidth>>5), 5,we + wm + (screenWidth>>5) + tr.style.getImage().getWidth(), 5 + tr.style.getImage().getHeight()));

		tr.setSelectable(false);
		tr.focusable = false;

		tl = new Widget("",this,null);
		tl.focusable = false;
		tl.setBounds(Rect.make(0, vpad + (1)*hpad, screenWidth, vpad + optnHeight + (1)*hpad));
		tl.setSelectable(true);
		Ui.addSelectable(tl);
		lb = new Widget(Game.text(9984),tl);

		lb.style.setAlign(0);
		lb.focusable = false;
		lb.setBounds(Rect.make(padLeft,0,padLeft + lb.focusStyle.getFont().getTextWidth(lb.text, false, 0)+10,0 + lb.focusStyle.getFont().getTextHeight(lb.text, false, 0)));
		lb.setSelectable(false);
		tr = new Widget(Game.text(11018),tl,null);
		tr.focusable = false;
		tr.setBounds(Rect.make(we,y,we + wm,y + optnHeight));
		tr.setSelectable(false);
		tr.visible = Game.player.isMoveKeysEnabled();
		tr = new Widget(Game.text(11017),tl,null);
		tr.focusable = false;
		tr.setBounds(Rect.make(we, y, we + wm, y + optnHeight));
		tr.setSelectable(false);
		tr.visible = !Game.player.isMoveKeysEnabled() ;
		tr = new Widget("",tl,null);
		tr.style.setImage(487);
		tr.setBounds(Rect.make(ws, 5,ws + tr.style.getImage().getWidth(), 5 + tr.style.getImage().getHeight()));
		tr.setSelectable(false);
		tr.focusable = false;
		tr = new Widget("",tl,null);
		tr.style.setImage(488);
		tr.setBounds(Rect.make(we + wm + (screenWidth>>5), 5,we + wm + (screenWidth>>5) + tr.style.getImage().getWidth(), 5 + tr.style.getImage().getHeight()));
		tr.setSelectable(false);
		tr.focusable = false;
		// the remaining options are hidden when opened over screen type 11
		if ((host.getUnderlyingScreen() != null) && host.getUnderlyingScreen().typeId == 11) {
			return;
		}

		tl = new Widget("",this);

		tl.focusable = false;
		tl.typeId = 4;
		tl.setBounds(Rect.make(0, vpad + (2)*hpad, screenWidth, vpad + optnHeight + (2)*hpad));
		tl.setSelectable(true);

		Ui.addSelectable(tl);
		lb = new Widget(Game.text(9987),tl);

		lb.setBounds(Rect.make(padLeft,0,padLeft + lb.style.getFont().getTextWidth(lb.text, false, 0)+10,0 + lb.style.getFont().getTextHeight(lb.text, false, 0)));
		lb.focusable = false;

		lb.style.setAlign(0);

		lb.setSelectable(false);

		tl = new Widget("",this);
		tl.focusable = false;
		tl.typeId = 4;
		tl.setBounds(Rect.make(0, vpad + (3)*hpad, screenWidth, vpad + optnHeight + (3)*hpad));
		tl.setSelectable(true);

		Ui.addSelectable(tl);
		lb = new Widget(Game.text(9986),tl);

		lb.setBounds(Rect.make(padLeft,0,padLeft + lb.style.getFont().getTextWidth(lb.text, false, 0)+10,0 + lb.style.getFont().getTextHeight(lb.text, false, 0)));
		lb.focusable = false;

		lb.style.setAlign(0);

		lb.setSelectable(false);

	}

	/**
	 * Left and right both flip the option, so there is no direction.
	 */
	public final boolean onLeftPressed() {
		int opt = getSelection();
		if(opt==1) {
			toggleSecondOption();
		}
		else if(opt==0) {
			toggleFirstOption();
		}
		return true;
	}

	public final boolean onRightPressed() {
		int opt = getSelection();
		if(opt==1) {
			toggleSecondOption();
		}
		else if(opt==0) {
			toggleFirstOption();
		}
		return true;
	}	

	public final boolean onConfirm() {
		int opt = getSelection();
		if(opt==2) {
			getHost().show(Ui.createScreen(getHost(), 86), true);
		} else if(opt==1) {
			toggleSecondOption();
		}
		else if(opt==0) {
			toggleFirstOption();
		}else if(opt==3) { 
			getHost().show(Ui.createScreen(getHost(), 95), true); 
		}
		return true;
	}

	private void toggleFirstOption() {
		Widget label =(getChild(0).getChild(2));
		Widget tr1 = getChild(0).getChild(3);
		// The current state is read from which label is visible, not from Settings. If neither
		// label is visible, nothing changes.
		if(label.visible){
			label.visible = false;
			tr1.visible = true;					
			Settings.get().enabled = false;
			Settings.disable();
			return;
		}
		if(tr1.visible) {
			tr1.visible = false;
			label.visible = true;
			Settings.get().enabled = true;
			// When the top screen is type 11, enableInGame is called instead of enable.
			if(Game.core.host.getTopScreen() != null && Game.core.host.getTopScreen().typeId == 11) {
				Settings.get().enableInGame();
				return;
			}
			Settings.get().enable();
		}
	}

	private void toggleSecondOption() {
		Widget label = getChild(1).getChild(1);
		Widget tr1 = getChild(1).getChild(2);
		if(label.visible){
			label.visible = false;
			tr1.visible = true;

			Game.player.setMoveKeysEnabled(false);
			// Every toggle saves the player at once, not only on exit.
			Game.player.save();
			return;
		}
		if(tr1.visible) {
			tr1.visible = false;
			label.visible = true;
			Game.player.setMoveKeysEnabled(true);
			Game.player.save();
		}
	}

	//exit
	public final boolean onExit() { 
		PlayerData pr = Game.player;
		pr.save();
		return close();
	}

	public final boolean handleKey(int keyCode) { 
		return processKey(keyCode); 
	}

	public final boolean handleAction(int action) { 
		return processAction(action); 
	}

	/**
	 * Refreshes the second option's ON/OFF labels if requested.
	 */
	public final void update(){
		// The flag is cleared first. The labels are then rebuilt from the player's stored setting,
		// so changes made elsewhere show here.
		if (needsRefresh) {
			needsRefresh = false;
			Widget label = getChild(1).getChild(1);
			Widget tr1 = getChild(1).getChild(2);
			label.visible = Game.player.isMoveKeysEnabled();
			tr1.visible = !Game.player.isMoveKeysEnabled();
		}
	}
}
