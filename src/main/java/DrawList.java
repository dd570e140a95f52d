/**
 * Holds a list of RuleNode items that are evaluated into one bit set of flags, then acts on those
 * flags through the shared GameScreen2 state. applyState has to run before dispatch: it ORs
 * together each item's evaluate result, adds the debug marks as bits 32768 and 65536, and while
 * GameScreen2 is paused may replace the result outright. dispatch first counts the remaining
 * bodies, then runs the flag handlers in a fixed order and stops early when bit 16 or 8 is set.
 * advance increments frameCount and empties the list, so items have to be added again for each
 * frame.
 */
public class DrawList
{

	
	public RuleNode[] items;
	public int itemCount;

	/**
	 * Only advance increments it. dispatch treats 0 as the first frame, and handleFrameChange
	 * treats 1 to 4 specially.
	 */
	public int frameCount;
	/**
	 * Bits read here: 16 and 8 end dispatch, 1/2/4 go to sendKeys, 32 to handleStart, 256 to
	 * handleFrameChange, 128 to layoutFocus and 64 to runAction.
	 */
	public int flags;
	/**
	 * -1 after clearItems or resetFlags; handleStart and handlePress set fixed pairs.
	 */
	public int focusIndexA;
	public int focusIndexB;

	/**
	 * 65535 sets all 16 low bits. dispatch tests maskA against 1 << i for body i, and
	 * handleSideways saves A/B into C/D and restores them later.
	 */
	public int maskA;
	public int maskB;
	public int maskC;
	public int maskD;

	/**
	 * dirty means handleSideways has saved the masks into C/D. locked is set by dispatch in mode 2
	 * and consumed by handleSideways.
	 */
	public boolean dirty;
	public boolean locked;

	public int depth;
	public int cursor;

	public int allowedBits;

	// balls of maskA still on the table, counted at each dispatch (-1 before the first)
	public int remaining = -1;

	// stage figures the rule sets keep: LevelLoader, MainGameState, StageController
	public int spawnRate;
	public int levelCount;
	public int streak;
	public int lastX;
	public int lastY;
	public int cellSize;

	// debug marks (GameController): a marked list judges the shot as a pot or a foul
	public boolean primaryMarked;
	public boolean secondaryMarked;

	public GameProgress owner;

	/**
	 * Read only while GameScreen2.paused: suppressed forces flags to 16, otherwise paused forces
	 * 8.
	 */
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

	/**
	 * Called by advance after the list is emptied, so an override starts from an empty list.
	 */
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
		// No bounds check, so at most 100 items between clears; the 101st add throws
		// ArrayIndexOutOfBoundsException.
		items[itemCount++] = node;
	}

	public final void clearItems()
	{
		// Nulls the used slots so the list drops its node references.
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

	/**
	 * Example: items returning 2 and 256 give flags 258, which sends key 1 and later advances the
	 * frame.
	 */
	public void applyState(TurnState state)
	{
		resetFlags();

		for (int i = 0; i < itemCount; ++i)
			flags |= items[i].evaluate(this, state);

		if (primaryMarked)
			flags |= 32768;
		if (secondaryMarked)
			flags |= 65536;
		// The marks count for one evaluation only.
		primaryMarked = false;
		secondaryMarked = false;


		
		// A pot counts only when it is marked without a foul.
		if (RuleNode.hasFlag(flags, 32768) && !RuleNode.hasFlag(flags, 65536))
			GameScreen2.config.addFlags(16);

	
		if (GameScreen2.paused)
		{
			// suppressed wins and skips the paused check. Either way the evaluated bits are
			// replaced, not added to.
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
		// Counting starts at body 1, so body 0 is never counted. Example: with maskA 6 and bodies
		// 1 and 2 alive, remaining is 2.
		remaining = 0;
		for (int i = 1; i < FrameManager.getFrameCount(); ++i)
			if (RuleNode.hasFlag(maskA, 1 << i) && !GameScreen2.scene.getBody(i).isDead())
				++remaining;

		// The first frame goes only through handlePress.
		if (frameCount == 0)
		{
			handlePress(game);
			game.playEffect(5, null, 0);
			return;
		}

		// Bit 16 is checked before 8. Either one ends dispatch without playing effect 5.
		if (handleDown(game) || handleUp(game))
			return;

		sendKeys(game);

		isAnimating();
		// roundStarted is set only when bit 32 is absent, because handleStart clears it.
		if (!handleStart())
		{
			
			if (!GameScreen2.config.roundStarted)
			{
				GameScreen2.config.roundStarted = true;
			}
		}
			
		handleFrameChange();
		layoutFocus();
		// The swap comes last, so the frame change above acts on the slot that was current before
		// it.
		runAction();

		
		// In mode 2 a pot locks the linked list unless it is already dirty; handleSideways then
		// swaps its masks.
		if (GameScreen2.config.currentMode() == 2 && RuleNode.hasFlag(flags, 32768) && !GameScreen2.slots.currentSlot().switcher.current.dirty)
			GameScreen2.slots.currentSlot().switcher.current.locked = true;

		game.playEffect(5, null, 0);
	}


	/**
	 * handleUp mirrors this with the two codes exchanged and the dispatchState argument inverted.
	 */
	public boolean handleDown(GameController game)
	{
		if (RuleNode.hasFlag(flags, 16))
		{
			game.lastKeyCode = GameScreen2.slots.current;
			game.lastSoundCode = GameScreen2.slots.other;

			if (!GameScreen2.config.isLocked())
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
			game.lastSoundCode = GameScreen2.slots.current;
			game.lastKeyCode = GameScreen2.slots.other;

			if (!GameScreen2.config.isLocked())
				game.dispatchState(14, null, 1);
			else
				game.dispatchState(14, null, 0);

			return true;
		}
		return false;
	}

	
	/**
	 * Returns true only for bit 65536. Bit 2 beats 1, which beats 4, so at most one of the values
	 * 1, 2 or 4 is sent, and only 2 and 1 set a collision side.
	 */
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

			GameScreen2.cache.collisions.setMaskSide(0);
		}
		else if (RuleNode.hasFlag(flags, 1))
		{
		
			game.setQuaternaryFlags(2);

			GameScreen2.cache.collisions.setMaskSide(1);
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
			GameScreen2.slots.swap();
			return true;
		}
		return false;
	}

	
	/**
	 * Acts only when the linked list is past frame 1, the mode is 2 and the soft key bar is empty.
	 * Returns true only when a locked list gets its masks swapped.
	 */
	public final boolean handleSideways(InputState input)
	{
		DrawList linked = input.switcher.current;
		int currentSlot = GameScreen2.slots.other;

		if (input.switcher.current.frameCount > 1
				&& GameScreen2.config.currentMode() == 2
				&& GameScreen2.gameFlow.softKeyBar.isEmpty())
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
					// Reads this list's maskB, not the linked one. 65535 - 256 = 65279 clears only
					// bit 8.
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
			GameScreen2.config.roundStarted = false;
			GameScreen2.scene.reset();
			return true;
		}
		return false;
	}

	public final boolean handleFrameChange()
	{
		if (RuleNode.hasFlag(flags, 256))
		{
			// Worked out before advance, because advance increments frameCount. Example: at 4
			// pause is true and the count becomes 5.
			boolean pause = (frameCount == 1 || frameCount == 2 || frameCount == 3 || frameCount == 4);

			advance(true);

			if (pause)
			{
				GameScreen2.slots.currentSlot().switcher.current.advance(false);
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

			// If the other list is still at frame 0, it advances too, so both leave frame 0.
			if (GameScreen2.slots.currentSlot().switcher.current.frameCount == 0)
				GameScreen2.slots.currentSlot().switcher.current.advance(true);

			GameScreen2.config.changed = true;
			GameScreen2.config.setMode(-1);
			GameScreen2.scene.clearAll();
			GameScreen2.scene.setPhaseSlot(GameScreen2.config.currentMode());
			GameScreen2.slots.previous = GameScreen2.slots.current;

			GameScreen2.slots.swap();

			focusIndexA = 1058;
			focusIndexB = 1063;
		}
		else if (frameCount == 0 && GameScreen2.slots.currentSlot().switcher.current.frameCount != 0)
		{

			GameScreen2.slots.currentSlot().refresh();
			// -1 means there is no inactive slot, and the game is reset instead.
			int free = GameScreen2.slots.findInactive();

			if (free != -1)
			{
				if (GameScreen2.slots.current != free)
					GameScreen2.slots.swap();

				advance(false);
				GameScreen2.config.changed = true;
				GameScreen2.config.setMode(-1);
				GameScreen2.scene.clearAll();
				GameScreen2.scene.setPhaseSlot(GameScreen2.config.currentMode());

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
		
			// Copied before clearAll so that body 8 can be put at the player's x afterwards,
			// keeping its own y and z.
			Vector3 startPos = new Vector3(GameScreen2.scene.getPlayer().currentState().position());

			GameScreen2.slots.currentSlot().refresh();
			flags |= 64;
			GameScreen2.scene.clearAll();
			GameScreen2.scene.setPhaseSlot(GameScreen2.config.defaultMode());

			VehicleBody veh = GameScreen2.scene.getBody(8);
			veh.currentState().setPosition(new Vector3(startPos.x, veh.currentState().position().y, veh.currentState().position().z, 0));
			veh.otherState().setPosition(new Vector3(startPos.x, veh.otherState().position().y, veh.otherState().position().z, 0));
			veh.active = false;
			veh.ready = true;

			GameScreen2.slots.swap();
			advance(false);
		}

		// Only the first two branches set changed; the third returns it unchanged.
		return GameScreen2.config.changed;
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

			// Runs from the highest index down and skips body 0. Each pending body is reset and
			// tried at x 598, 638, 678 and so on until no rival is near it.
			for (int i = s - 1; i > 0; --i)
			{
				if (RuleNode.hasFlag(GameScreen2.scene.getTurn().pendingMask, 1 << i))
				{
		
					VehicleBody veh = GameScreen2.scene.getBody(i);
					
					int offset = 0;
					// push the vehicle further out until no rival is nearby
					do
					{
		
						veh.resetAll();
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
