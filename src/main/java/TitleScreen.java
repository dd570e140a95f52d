/**
 * Screen announcing a newly obtained item or weapon.
 */
public final class TitleScreen extends BaseScreen {

	/**
	 * Creates the screen for the given host.
	 */
	public TitleScreen(Display2 host) {
		super(host, 0);
		buildLayout();
	}
	
	private void buildLayout() {
		setBounds(Rect.create(0, 0, screenWidth, screenHeight));
		pressed = false;
		getHost().setBackText(535);
		ScreenFactory.initScreen(this);
		getHost().setHeaderVisible(true); 	
		title = GameScreen2.getText(9223);
		getHost().setFooterVisible(true); 		
		setFooterText("");		
		setTitle(11015);
		
		Widget lb = new Widget("",this, null);
		lb.setText(GameScreen2.getText(9220),true);
		lb.textStyle = screenWidth;
		lb.backgroundState.getPalette().measureWidth(lb.text, true, screenWidth);
		int height = lb.backgroundState.getPalette().measureHeight(lb.text, true, screenWidth);
		// The first text block starts at screenHeight/16 + /32 + /128, which is 20 + 10 + 2 = 32
		// at height 320. It is as tall as its wrapped text.
		lb.setBounds(Rect.create(0, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7), screenWidth, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7)+height));
		lb.pressed = false;
		lb.setPressed(false);
		lb.active = true;
		lb.backgroundState.setAlign(2);

		int[] r = Rect.create(0, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7), screenWidth, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7)+ height);
		// r starts at the same box and moves down by screenHeight/16 + /32 + /64 + /128, which is
		// 37 pixels at height 320, to give the first optional row.
		r = Rect.offset(r, 0, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>6)+(screenHeight>>7));
		GameProgress pr = GameScreen2.config;
		TextTable gtr = GameScreen2.gameFlow.player;
		// Both indices are copied into locals before either reset call below runs.
		int itemNo = pr.selection;
		int weaponNo = pr.selectedIndex;
		if(pr.hasSelection()) {
			pr.resetSelectedSlot();
			// The item name is the text with id getNumberB(itemNo). The count row shows the text
			// whose id is getNumberA(itemNo).
			String item = GameScreen2.getText(gtr.getNumberB(itemNo));
			lb = new Widget(GameScreen2.getText(9218),this,null);
			lb.textLabel = item;
			lb.setBounds(r);
			lb.backgroundState.setAlign(2);
			lb.pressed = false;
			lb.setPressed(false);
			lb.active = true;
			int count = gtr.getNumberA(itemNo);
			// Each further row moves down by screenHeight/16 + /64, which is 25 pixels at height
			// 320.
			r = Rect.offset(r, 0, (screenHeight>>4)+(screenHeight>>6));
			lb = new Widget(GameScreen2.getText(9217),this,null);
			lb.textLabel = GameScreen2.getText(count);
			lb.setBounds(r);
			lb.backgroundState.setAlign(2);
			lb.pressed = false;
			lb.setPressed(false);
			lb.active = true;
		}

		if(pr.hasPendingIndex()) {
			pr.resetSelection();
			String weapon = gtr.getDescription(weaponNo);
			// The weapon row is offset from whatever r holds at this point. It therefore follows
			// the count row when both blocks run, and the first offset otherwise.
			r = Rect.offset(r, 0, (screenHeight>>4)+(screenHeight>>6));
			lb = new Widget(GameScreen2.getText(9216),this,null);
			lb.textLabel = weapon;
			lb.setBounds(r);
			lb.backgroundState.setAlign(2);
			lb.pressed = false;
			lb.setPressed(false);
			lb.active = true;
			int wy = r[1];
			Widget l = new Widget("", this, null);
			l.setBounds(Rect.create(0, 0, screenWidth, screenHeight));
			l.pressed = false;
			// The value from getWidth(weaponNo) is passed to Label as its image id.
			int s = gtr.getWidth(weaponNo);
			Widget g = new Label(l, s, 0, null);
			g.pressed = false;
			int spriteWidth = ((Label) g).getWidth();
			int spriteHeight = ((Label) g).getHeight();
			// The image is centred horizontally and placed lineAdvance * 1.25 below the weapon
			// row's top; a lineAdvance of 16 gives wy + 20.
			int x = screenWidth -  spriteWidth >> 1;
			int y = g.backgroundState.getPalette().lineAdvance + (g.backgroundState.getPalette().lineAdvance>>2) + wy;
			int[] p = Rect.create(x, y, x+spriteWidth, y+spriteHeight);
			g.setBounds(p);
			g.setPressed(false);	
		}

		lb = new Widget("",this,null);
		lb.setText(GameScreen2.getText(9219),true);
		lb.textStyle = Display3.getWidth();
		int heightFooter = lb.backgroundState.getPalette().measureHeight(lb.text, true, screenWidth);

		// The closing text's top is at screenHeight/2 + /8 + /16 + /16, which is 240 at height
		// 320.
		r = Rect.create(0, (screenHeight>>1)+(screenHeight>>3)+(screenHeight>>4)+(screenHeight>>4), screenWidth, (screenHeight>>1)+(screenHeight>>3)+(screenHeight>>4)+(screenHeight>>4)+heightFooter);
		lb.backgroundState.setAlign(2);
		lb.setBounds(r);
		lb.pressed = false;
		lb.setPressed(false);
		lb.active = true;
	}
	
	/**
	 * Pops this screen first. returnState 5 then returns to the game, 0 pushes screen code 38 onto
	 * the game flow's softKeyBar, and any other value only pops.
	 */
	public final boolean onActivate() {
		findFocusedIndex();
		getHost().pop(true);
		int state = GameScreen2.config.returnState;
		if(state == 5) {
			GameScreen2.config.returnToGame();
		} else if(state == 0){
			GameScreen2.gameFlow.softKeyBar.push(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 38), true);
		}

		return true;
	}
	
	/**
	 * Does nothing and returns true.
	 */
	public final boolean onConfirm() {
		return true;
	}
	
}
