/**
 * Runs one screen of play whose step is frameCount, 0 to 3. onFrame rebuilds that step's rule
 * nodes, and applyState ORs every node's evaluate result into flags and keeps a streak. The
 * handlers then act on what applyState left. Bit 8 lets handlePress change mode and reload the
 * scene's slots, and bit 16 lets handleDown dispatch state 14. State is shared through
 * GameScreen2's config, scene and slots.
 */
public final class MainGameState extends DrawList
{
			
	/**
	 * Starts at step 0 with mode 0 loaded; body 8 stays neither alive nor ready until step 0 of
	 * handlePress places it.
	 */
	public MainGameState()
	{
		super();		
		frameCount = 0;
		GameScreen2.config.setMode(0);	
		GameScreen2.scene.clearSlots();
		GameScreen2.scene.loadSlots(0);
		GameScreen2.scene.getBody(8).alive = false;
		GameScreen2.scene.getBody(8).ready = false;
		depth = 9;
		levelCount = 2;	
		maskA = 65535;
	}

		
	/**
	 * Clearing first leaves only the current step's nodes; a frameCount outside 0 to 3 leaves the
	 * list empty.
	 */
	public final void onFrame(){
		clearItems();
		switch(frameCount){
			case 0: showMenu(); break;
			case 1: showOptions(); break;
			case 2: showResults(); break;
			case 3: showHud(); break;
		}
	}


	/**
	 * Evaluates the game state based on the given TurnState by processing all registered items,
	 *  checks for specific conditions, and manages the streak counter and pause state.
	 **/
	public final void applyState(TurnState ts)
	{
		flags = 0;

		focusIndexA = -1;
		focusIndexB  = -1;
		
		for(int index = 0; index < itemCount; index++) {
			flags |= items[index].evaluate(this, ts);
		}

		// Bit 32768 extends the streak and adds config flag 16 unless bit 65536 is also set; any
		// turn without it resets the streak.
		if(RuleNode.hasFlag(flags, 32768)){
			if(!RuleNode.hasFlag(flags, 65536)){
				GameScreen2.config.addFlags(16);		
			}
			streak++;
			
		} else {
			streak = 0;
		}
		// From the third turn in a row (streak 3), config flag 32 replaces 16 and bit 8 is raised
		// for handlePress.
		if(streak >= 3){		
			GameScreen2.config.addFlags(32);		
			GameScreen2.config.clearFlags(16);
			flags |= 8;
		}
		
		// While the game is paused, flags is overwritten: 16 if suppressed, else 8 if paused,
		// discarding the results above.
		if(GameScreen2.paused){
			if(suppressed){
				flags = 16;
				return;
			} else if(paused){
				flags = 8;
				return;
			}
		}
		
	}

	private void showMenu(){
		addItem(new RuleNode(5, 8, 256, null, 2));
		
	}
	
	private void showOptions(){
		addItem(new RuleNode(0, 0, 32834));
		// hsubmenu is not added itself; it is handed to the node built on the next line.
		RuleNode hsubmenu = new RuleNode(4, 32834, 0, null, 2);
		addItem(new RuleNode(2, 64, 0, hsubmenu));
		
		addItem(new RuleNode(6, 0, 32834));
		addItem(new RuleNode(10, 0, 8192));
		addItem(new RuleNode(8, 0, 768));

		addItem(new RuleNode(3, 448, 16));
	}
	
	private void showResults(){
		addItem(new RuleNode(6, 320, 65858));
		addItem(new RuleNode(16, 0, 8192));
		addItem(new RuleNode(3, 448, 320));
	}
	
	private void showHud(){
		addItem(new RuleNode(0, 0, 32834));
		addItem(new RuleNode(1, 0, 32834));
		addItem(new RuleNode(2, 64, 0));
		addItem(new RuleNode(7, 64, 0));
		addItem(new RuleNode(6, 0, 98370));
		addItem(new RuleNode(10, 0, 8192));
		addItem(new RuleNode(3, 32962, 16));
	}

	

	/**
	 * Steps 0 and 2 ignore moves. sidx becomes the first body from index 1 that is not dead, or
	 * the body count if all are, capped at 9. Example: body 1 dead and body 2 alive gives sidx 2,
	 * mask 4 on both slots, and sound 350.
	 */
	public final boolean handleMove(InputState state){
		
		if(frameCount == 2 || frameCount==0){
			return false;
		}
		int count = FrameManager.getFrameCount();
		int sidx = 1;
    	for(; sidx<count; sidx++) {
            VehicleBody f = GameScreen2.scene.getBody(sidx);
            if(f.isDead()) continue;
            break;
        }

		if(sidx>9) sidx = 9;
		GameScreen2.slots.slotAt(0).turn.modifierMask = 1<<sidx;
		GameScreen2.slots.slotAt(0).turn.shieldMask = 65535;
		GameScreen2.slots.slotAt(1).turn.modifierMask = 1<<sidx;
		GameScreen2.slots.slotAt(1).turn.shieldMask = 65535;
		
		state.play(349 + (sidx - 1));
				
		return true;
	}


	public final boolean handleDown(GameController game)
	{	
		// Bit 16 comes from the nodes or from applyState's paused-and-suppressed case. The current
		// and other slots are saved in GameController, then state 14 is dispatched with 0 when
		// config is unlocked and 1 when locked.
		if(RuleNode.hasFlag(flags, 16))
		{	
			GameController.lastKeyCode = GameScreen2.slots.current;
			GameController.lastSoundCode = GameScreen2.slots.other;
			
			if(!GameScreen2.config.isLocked()){
				game.dispatchState(14, null, 0);	
			} else {
				game.dispatchState(14, null, 1);
			}
			
			return true;
		}	
		return false;
	}



	public final boolean handlePress(GameController game)
	{
		// Bit 8 changes mode at once. In step 0 with slot 1's turn active, the mode changes only
		// if an inactive slot exists; otherwise the game resets. In any other step-0 case, body 8
		// is placed at the player's x. The method returns config.changed as it stands, which it
		// sets only on the mode-change paths.
		if(RuleNode.hasFlag(flags, 8)) {
			advance(false);
			
			if(GameScreen2.slots.slotAt(1).turn.stateMask==0){
				GameScreen2.slots.slotAt(1).turn.setActive(false);
			}
			
			GameScreen2.config.changed = true;
			GameScreen2.config.setMode(-1);
			GameScreen2.scene.clearSlots();
			GameScreen2.scene.loadSlots(GameScreen2.config.currentMode());

			GameScreen2.slots.previous = GameScreen2.slots.current;
			GameScreen2.slots.swap();

			GameScreen2.config.locked = true;
			GameScreen2.slots.slotAt(0).play(349);
			GameScreen2.slots.slotAt(1).play(349);


			focusIndexA = 1058;
			focusIndexB = 1063;
			
		} else if(frameCount==0 && (GameScreen2.slots.slotAt(1).turn.stateMask!=0)){
		
			GameScreen2.slots.slotAt(0).refresh();

			int index = GameScreen2.slots.findInactive();
			if(index != -1)
			{
			
				if(GameScreen2.slots.current != index) {
					GameScreen2.slots.swap();
				}

				advance(false);

				GameScreen2.config.changed = true;
				GameScreen2.config.setMode(-1);
				GameScreen2.scene.clearSlots();
				GameScreen2.scene.loadSlots(GameScreen2.config.currentMode());

				GameScreen2.config.locked = true;
				GameScreen2.slots.slotAt(0).play(349);
				GameScreen2.slots.slotAt(1).play(349);

				focusIndexA = 1062;
				focusIndexB = 1067;
								
			} else {	
				game.resetGame(false);

				focusIndexA = 1060;
				focusIndexB = 1065;
				
			}

		} else if(frameCount==0){
			
			// The player's position is read before the reload, so body 8 of the new slots can take
			// its x while keeping its own y and z.
			Vector3 uavec3 = new Vector3(GameScreen2.scene.getPlayer().currentState().position());
             
			GameScreen2.slots.slotAt(0).refresh();
			flags |= 0x40;
			
			GameScreen2.scene.clearSlots();
			GameScreen2.scene.loadSlots(GameScreen2.config.defaultMode() );		
			VehicleBody lastFrame = GameScreen2.scene.getBody(8);
			lastFrame.currentState().setPosition(new Vector3(uavec3.x, lastFrame.currentState().position().y, lastFrame.currentState().position().z, 0));
			lastFrame.otherState().setPosition(new Vector3(uavec3.x, lastFrame.otherState().position().y, lastFrame.otherState().position().z, 0));
			lastFrame.alive = false;
			lastFrame.ready = true;
			GameScreen2.slots.swap();
			advance(false);
		}
		
		return GameScreen2.config.changed;
	}

	public final void advance(boolean flag){		
		// A config flag is recorded only for steps 1 and 2 and only when flag is true; each call
		// in this class passes false.
		if(flag){
			if(frameCount==1){
				GameScreen2.config.addFlags(1);
			} else if(frameCount==2){
				GameScreen2.config.addFlags(2);
			} 
		}
		super.advance(flag);
	}
}
