/**
 * Screen announcing a newly obtained item or weapon.
 */
public final class TitleScreen extends BaseScreen {

	/**
	 * Creates the screen for the given host.
	 */
	public TitleScreen(GameHost host) {
		// The second constructor argument is 0 here, as in SettingsScreen; StageSelectScreen
		// passes 1.
		super(host, 0);
		buildLayout();
	}
	
	private void buildLayout() {
		setBounds(Rect.make(0, 0, screenWidth, screenHeight));
		focusable = false;
		setBackground(535);
		Ui.setupPanel(this);
		getHost().setHeaderVisible(true); 	
		title = Game.text(9223);
		getHost().setFooterVisible(true); 		
		setSubtitle("");		
		setConfirmKey(11015);
		
		Widget lb = new Widget("",this, null);
		lb.setText(Game.text(9220),true);
		lb.wrapWidth = screenWidth;
		lb.style.getFont().getTextWidth(lb.text, true, screenWidth);
		int height = lb.style.getFont().getTextHeight(lb.text, true, screenWidth);
		// The text band starts at h/16 + h/32 + h/128 from the top. A 320-pixel-high screen gives
		// 20 + 10 + 2 = 32. The bottom is that top plus the wrapped text height.
		lb.setBounds(Rect.make(0, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7), screenWidth, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7)+height));
		lb.focusable = false;
		lb.setSelectable(false);
		lb.visible = true;
		lb.style.setAlign(2);

		int[] r = Rect.make(0, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7), screenWidth, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>7)+ height);
		// The first detail row starts in the same band as the text above, then moves down by h/16
		// + h/32 + h/64 + h/128. At 320 that is 37 pixels, so the row top is 69.
		r = Rect.offset(r, 0, (screenHeight>>4)+(screenHeight>>5)+(screenHeight>>6)+(screenHeight>>7));
		PlayerData pr = Game.player;
		ItemTable gtr = Game.core.table;
		// Both ids are copied into locals before the flags are cleared below, so clearing cannot
		// change these values.
		int itemNo = pr.newItemId;
		int weaponNo = pr.newWeaponId;
		if(pr.hasNewItem()) {
			// The flag is cleared as soon as the row is built, so a later TitleScreen will not
			// announce the same item again.
			pr.clearNewItem();
			String item = Game.text(gtr.getItemNameId(itemNo));
			lb = new Widget(Game.text(9218),this,null);
			lb.value = item;
			lb.setBounds(r);
			lb.style.setAlign(2);
			lb.focusable = false;
			lb.setSelectable(false);
			lb.visible = true;
			int count = gtr.counts.getTextId(itemNo);
			// Each further row moves down h/16 + h/64, which is 25 pixels at 320.
			r = Rect.offset(r, 0, (screenHeight>>4)+(screenHeight>>6));
			lb = new Widget(Game.text(9217),this,null);
			lb.value = Game.text(count);
			lb.setBounds(r);
			lb.style.setAlign(2);
			lb.focusable = false;
			lb.setSelectable(false);
			lb.visible = true;
		}

		if(pr.hasNewWeapon()) {
			pr.clearNewWeapon();
			String weapon = gtr.getWeaponName(weaponNo);
			// If no item row was added, the weapon row takes the first detail row position.
			r = Rect.offset(r, 0, (screenHeight>>4)+(screenHeight>>6));
			lb = new Widget(Game.text(9216),this,null);
			lb.value = weapon;
			lb.setBounds(r);
			lb.style.setAlign(2);
			lb.focusable = false;
			lb.setSelectable(false);
			lb.visible = true;
			int wy = r[1];
			ContainerWidget l = new ContainerWidget(this, 0, null);
			l.setBounds(Rect.make(0, 0, screenWidth, screenHeight));
			l.focusable = false;
			int s = Game.core.table.getImageId(weaponNo);
			Widget g = new SpriteWidget(l, s, 0, null);
			g.focusable = false;
			int spriteWidth = ((SpriteWidget) g).getWidth();
			int spriteHeight = ((SpriteWidget) g).getHeight();
			// Shift binds looser than minus, so this is (screenWidth - spriteWidth) / 2, which
			// centres the sprite horizontally.
			int x = screenWidth -  spriteWidth >> 1;
			// The sprite top sits 1.25 line heights below the top of the weapon row.
			int y = g.style.getFont().lineHeight + (g.style.getFont().lineHeight>>2) + wy;
			int[] p = Rect.make(x, y, x+spriteWidth, y+spriteHeight);
			g.setBounds(p);
			g.setSelectable(false);	
		}

		lb = new Widget("",this,null);
		lb.setText(Game.text(9219),true);
		lb.wrapWidth = Metrics.width();
		int heightFooter = lb.style.getFont().getTextHeight(lb.text, true, screenWidth);

		// The footer text starts at h/2 + h/8 + h/16 + h/16 = 3/4 of the height. At 320 that is
		// 240.
		r = Rect.make(0, (screenHeight>>1)+(screenHeight>>3)+(screenHeight>>4)+(screenHeight>>4), screenWidth, (screenHeight>>1)+(screenHeight>>3)+(screenHeight>>4)+(screenHeight>>4)+heightFooter);
		lb.style.setAlign(2);
		lb.setBounds(r);
		lb.focusable = false;
		lb.setSelectable(false);
		lb.visible = true;
	}
	
	/**
	 * This screen closes before the next one is chosen. Return state 5 resumes the game, state 0
	 * opens screen type 38, and any other state only goes back.
	 */
	public final boolean onConfirm() {
		getSelection();
		getHost().back(true);
		int state = Game.player.returnState;
		if(state == 5) {
			Game.player.returnToGame();
		} else if(state == 0){
			Game.core.show(Ui.createScreen(Game.core.host, 38), true);
		}

		return true;
	}
	
	public final boolean onExit() {
		return true;
	}
	
}
