public final class MainGameState extends DrawList
{
			
	public MainGameState()
	{
		super();		
		frameCount = 0;
		Engine.config.setMode(0);	
		Engine.scene.clearSlots();
		Engine.scene.loadSlots(0);
		Engine.scene.getFrame(8).alive = false;
		Engine.scene.getFrame(8).ready = false;
		slotLimit = 9;
		levelCount = 2;	
		mask = 65535;
	}

		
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

		startSound = -1;
		endSound  = -1;
		
		for(int index = 0; index < itemCount; index++) {
			flags |= items[index].evaluate(this, ts);
		}

		if(RuleNode.hasFlag(flags, 32768)){
			if(!RuleNode.hasFlag(flags, 65536)){
				Engine.config.addFlags(16);		
			}
			streak++;
			
		} else {
			streak = 0;
		}
		if(streak >= 3){		
			Engine.config.addFlags(32);		
			Engine.config.removeFlags(16);
			flags |= 8;
		}
		
		if(Engine.paused){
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
		addItem(Engine.slots.first());
		addItem(new RuleNode(0, 0, 32834));
		addItem(new RuleNode(1, 0, 32834));
		addItem(new RuleNode(2, 64, 0));
		addItem(new RuleNode(7, 64, 0));
		addItem(new RuleNode(6, 0, 98370));
		addItem(new RuleNode(10, 0, 8192));
		addItem(new RuleNode(3, 32962, 16));
	}

	

	public final boolean handleMove(InputState state){
		
		if(frameCount == 2 || frameCount==0){
			return false;
		}
		int count = FrameManager.getFrameCount();
		int sidx = 1;
    	for(; sidx<count; sidx++) {
            SceneFrame f = Engine.scene.getFrame(sidx);
            if(f.isDead()) continue;
            break;
        }

		if(sidx>9) sidx = 9;
		Engine.slots.first().turnHolder.turn.modifierMask = 1<<sidx;
		Engine.slots.first().turnHolder.turn.shieldMask = 65535;
		Engine.slots.second().turnHolder.turn.modifierMask = 1<<sidx;
		Engine.slots.second().turnHolder.turn.shieldMask = 65535;
		
		state.current.sound().play(349 + (sidx - 1));
				
		return true;
	}


	public final boolean handleDown(GameController game)
	{	
		if(RuleNode.hasFlag(flags, 16))
		{	
			GameController.lastKeyCode = Engine.slots.activeIndex;
			GameController.lastSoundCode = Engine.slots.lastIndex;
			
			if(!Engine.config.isLocked()){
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
		if(RuleNode.hasFlag(flags, 8)) {
			advance(false);
			
			if(Engine.slots.second().turnHolder.turn.stateMask==0){
				Engine.slots.second().turnHolder.turn.setActive(false);
			}
			
			Engine.config.changed = true;
			Engine.config.setMode(-1);
			Engine.scene.clearSlots();
			Engine.scene.loadSlots(Engine.config.currentMode());

			Engine.slots.previousIndex = Engine.slots.activeIndex;
			Engine.slots.swapActive();

			Engine.config.locked = true;
			Engine.slots.first().view.sound().play(349);
			Engine.slots.second().view.sound().play(349);


			startSound = 1058;
			endSound = 1063;
			
		} else if(frameCount==0 && (Engine.slots.second().turnHolder.turn.stateMask!=0)){
		
			Engine.slots.first().advance();

			int index = Engine.slots.findInactive();
			if(index != -1)
			{
			
				if(Engine.slots.activeIndex != index) {
					Engine.slots.swapActive();
				}

				advance(false);

				Engine.config.changed = true;
				Engine.config.setMode(-1);
				Engine.scene.clearSlots();
				Engine.scene.loadSlots(Engine.config.currentMode());

				Engine.config.locked = true;
				Engine.slots.first().view.sound().play(349);
				Engine.slots.second().view.sound().play(349);

				startSound = 1062;
				endSound = 1067;
								
			} else {	
				game.resetGame(false);

				startSound = 1060;
				endSound = 1065;
				
			}

		} else if(frameCount==0){
			
			Vector3 uavec3 = new Vector3(Engine.scene.getFrontFrame().currentState().position());
             
			Engine.slots.first().advance();
			flags |= 0x40;
			
			Engine.scene.clearSlots();
			Engine.scene.loadSlots(Engine.config.defaultMode() );		
			SceneFrame lastFrame = Engine.scene.getFrame(8);
			lastFrame.currentState().setPosition(new Vector3(uavec3.x, lastFrame.currentState().position().y, lastFrame.currentState().position().z, 0));
			lastFrame.otherState().setPosition(new Vector3(uavec3.x, lastFrame.otherState().position().y, lastFrame.otherState().position().z, 0));
			lastFrame.alive = false;
			lastFrame.ready = true;
			Engine.slots.swapActive();
			advance(false);
		}
		
		return Engine.config.changed;
	}

	public final void advance(boolean flag){		
		if(flag){
			if(frameCount==1){
				Engine.config.addFlags(1);
			} else if(frameCount==2){
				Engine.config.addFlags(2);
			} 
		}
		super.advance(flag);
	}
}
