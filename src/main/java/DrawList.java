public class DrawList
{

	
	public RuleNode[] items;
	public int itemCount;

	public int frameCount;
	public int flags;
	public int focusIndexA;
	public int focusIndexB;

	public int maskA;
	public int maskB;
	public int maskC;
	public int maskD;

	public boolean dirty;
	public boolean locked;

	public int depth;
	public int cursor;

	public int allowedBits;

	public GameProgress owner;

	public boolean suppressed = false;
	public boolean paused = false;

	public DrawList()
	{
		this.items = new RuleNode[100];
		this.focusIndexA = -1;
		this.focusIndexB = -1;
		this.maskA = 65535;
		this.maskB = 65535;
		this.maskC = 65535;
		this.maskD = 65535;
		this.depth = 8;
		this.allowedBits = 63;
	}

	public void onFrame()
	{
	}

	
	public void advance(boolean resetFrames)
	{
		++frameCount;
		clearItems();
		onFrame();
		
	}


	public final void addItem(RuleNode node)
	{
		items[itemCount++] = node;
	}

	public final void clearItems()
	{
		for (int i = 0; i < itemCount; ++i)
			items[i] = null; 
		itemCount = 0;
		focusIndexA = -1;
		focusIndexB = -1;
		cursor = 0;
		dirty = false;
		locked = false;
	}

	public final void resetFlags()
	{
		flags = 0;
		focusIndexA = -1;
		focusIndexB = -1;
	}

	public void applyState(TurnState state)
	{
		resetFlags();

		for (int i = 0; i < itemCount; ++i)
			flags |= items[i].evaluate(this, state);

		
		if (RuleNode.hasFlag(flags, 32768) && !RuleNode.hasFlag(flags, 65536))
			Globals.config.setStateFlag(16);

	
		if (Globals.paused)
		{
			if (suppressed)
			{
				flags = 16;
				return;
			}

			if (paused)
				flags = 8;
		}
	}




	
	public final void dispatch(GameController game)
	{
		if (frameCount == 0)
		{
			handlePress(game);
			game.playEffect(5, null, 0);
			return;
		}

		if (handleDown(game) || handleUp(game))
			return;

		sendKeys(game);

		isAnimating();
		if (!handleStart())
		{
			
			if (!Globals.config.roundStarted)
			{
				Globals.config.roundStarted = true;
			}
		}
			
		handleFrameChange();
		layoutFocus();
		runAction();

		
		if (Globals.config.getPhase() == 2 && RuleNode.hasFlag(flags, 32768) && !Globals.slots.getActiveSlot().state.root.dirty)
			Globals.slots.getActiveSlot().state.root.locked = true;

		game.playEffect(5, null, 0);
	}


	public boolean handleDown(GameController game)
	{
		if (RuleNode.hasFlag(flags, 16))
		{
			game.lastKeyCode = Globals.slots.currentSlot;
			game.lastSoundCode = Globals.slots.slotKind;

			if (!Globals.config.isReady())
				game.dispatchState(14, null, 0);
			else
				game.dispatchState(14, null, 1);

			return true;
		}
		return false;
	}

	public final boolean handleUp(GameController game)
	{
		if (RuleNode.hasFlag(flags, 8))
		{
			game.lastSoundCode = Globals.slots.currentSlot;
			game.lastKeyCode = Globals.slots.slotKind;

			if (!Globals.config.isReady())
				game.dispatchState(14, null, 1);
			else
				game.dispatchState(14, null, 0);

			return true;
		}
		return false;
	}

	
	public final boolean sendKeys(GameController game)
	{
		boolean handled = false;

		if (RuleNode.hasFlag(flags, 65536))
		{
			
			handled = true;
		}

		if (RuleNode.hasFlag(flags, 2))
		{
		
			game.setQuaternaryFlags(1);

			Globals.cache.buffer.setMode(0);
		}
		else if (RuleNode.hasFlag(flags, 1))
		{
		
			game.setQuaternaryFlags(2);

			Globals.cache.buffer.setMode(1);
		}
		else if (RuleNode.hasFlag(flags, 4))
		{
		
			game.setQuaternaryFlags(4);
		}

		return handled;
	}

	public final boolean runAction()
	{
		if (RuleNode.hasFlag(flags, 64))
		{
			Globals.slots.advanceSlot();
			return true;
		}
		return false;
	}

	
	public final boolean handleSideways(InputState input)
	{
		DrawList linked = input.layout.root;
		int currentSlot = Globals.slots.slotKind;

		if (input.layout.root.frameCount > 1
				&& Globals.config.getPhase() == 2
				&& !Globals.events.hasPlayer())
		{
			if (input.slot == currentSlot)
			{
				if (linked.dirty)
				{
					linked.maskA = linked.maskC;
					linked.maskB = linked.maskD;
					linked.dirty = false;
				}
			}
			else
			{
				if (linked.locked)
				{
					linked.locked = false;
					linked.maskC = linked.maskA;
					linked.maskD = linked.maskB;
					linked.maskA = 65535;
					linked.maskB = (maskB == 256) ? 256 : 65535 - 256;
					linked.dirty = true;
					return true;
				}

				if (linked.dirty)
				{
					linked.maskA = linked.maskC;
					linked.maskB = linked.maskD;
					linked.dirty = false;
				}
			}
		}
		return false;
	}

	public final boolean handleStart()
	{
		if (RuleNode.hasFlag(flags, 32))
		{
			focusIndexA = 1030;
			focusIndexB = 1034;
			Globals.config.roundStarted = false;
			Globals.scene.reset();
			return true;
		}
		return false;
	}

	public final boolean handleFrameChange()
	{
		if (RuleNode.hasFlag(flags, 256))
		{
			boolean pause = (frameCount == 1 || frameCount == 2 || frameCount == 3 || frameCount == 4);

			advance(true);

			if (pause)
			{
				Globals.slots.getCurrentSlot().state.root.advance(false);
			}

			return true;
		}
		return false;
	}

	
	public boolean handlePress(GameController game)
	{
		if (RuleNode.hasFlag(flags, 8))
		{
			advance(false);

			if (Globals.slots.getCurrentSlot().state.root.frameCount == 0)
				Globals.slots.getCurrentSlot().state.root.advance(true);

			Globals.config.transitionPending = true;
			Globals.config.setPhase(-1);
			Globals.scene.clearAll();
			Globals.scene.setPhaseSlot(Globals.config.getPhase());
			Globals.slots.previousSlot = Globals.slots.currentSlot;

			Globals.slots.advanceSlot();

			focusIndexA = 1058;
			focusIndexB = 1063;
		}
		else if (frameCount == 0 && Globals.slots.getCurrentSlot().state.root.frameCount != 0)
		{

			Globals.slots.getActiveSlot().refresh();
			int free = Globals.slots.findSlot();

			if (free != -1)
			{
				if (Globals.slots.currentSlot != free)
					Globals.slots.advanceSlot();

				advance(false);
				Globals.config.transitionPending = true;
				Globals.config.setPhase(-1);
				Globals.scene.clearAll();
				Globals.scene.setPhaseSlot(Globals.config.getPhase());

				focusIndexA = 1062;
				focusIndexB = 1067;
			}
			else
			{
				game.resetGame(false);

				focusIndexA = 1060;
				focusIndexB = 1065;
			}
		}
		else if (frameCount == 0)
		{
		
			Vector3 startPos = new Vector3(Globals.scene.getWorld().getRoot().getPosition());

			Globals.slots.getActiveSlot().refresh();
			flags |= 64;
			Globals.scene.clearAll();
			Globals.scene.setPhaseSlot(Globals.config.getTarget());

			VehicleBody veh = Globals.scene.getVehicle(8);
			veh.currentState().setPosition(new Vector3(startPos.a, veh.currentState().getPosition().b, veh.currentState().getPosition().c, 0));
			veh.otherState().setPosition(new Vector3(startPos.a, veh.otherState().getPosition().b, veh.otherState().getPosition().c, 0));
			veh.active = false;
			veh.ready = true;

			Globals.slots.advanceSlot();
			advance(false);
		}

		return Globals.config.transitionPending;
	}

	/**
	 * Hook for subclasses; the base list never animates.
	 */
	public boolean isAnimating()
	{
		return false;
	}

	public boolean handleMove(InputState input)
	{
		return false;
	}

	public final boolean layoutFocus()
	{
		if (RuleNode.hasFlag(flags, 128))
		{
			int s = FrameManager.getFrameCount();

			for (int i = s - 1; i > 0; --i)
			{
				if (RuleNode.hasFlag(Globals.scene.getRootA().data.mask, 1 << i) || RuleNode.hasFlag(Globals.scene.getRootB().data.mask, 1 << i))
				{
		
					VehicleBody veh = Globals.scene.getVehicle(i);
					
					int offset = 0;
					// push the vehicle further out until no rival is nearby
					do
					{
		
						veh.reset();
						veh.currentState().setPosition(new Vector3(598 + offset, 0, 0));
						veh.otherState().setPosition(new Vector3(598 + offset, 0, 0));
						offset += 40;
					}
					while (PlayerControlState.hasNearbyRival(veh));
				}
			}
			return true;
		}

		return false;
	}

	
}
