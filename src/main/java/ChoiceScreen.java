/**
 * Shows a three-way choice with a title, footer and three width-limited text labels, and keeps
 * exactly one of children 3 to 5 marked active to follow focus whenever the list scrolls or gains
 * focus. Activating sets the config stage to 1, 2 or 3 from the focused row. If the stage index
 * then reads 5, it also stores the matching option and pushes screen 12. Otherwise it refreshes
 * save slots 0 and 1, empties the screen stack and moves the game flow to state 2. Confirming
 * drops four cached images before the base handling runs.
 */
public final class ChoiceScreen extends BaseScreen
{

	public Label choiceA, choiceB, choiceC;

	public ChoiceScreen(Display2 screen)
	{
		super(screen, 0);
		this.enabled = true;
		GameScreen2.gameFlow.busy = true;
		this.buildLayout();
	}

	private void buildLayout()
	{
		ScreenFactory.initScreen(this);
		title = GameScreen2.getText(2560);
		createItem(2562);
		createItem(2561);
		createItem(2563);
		// Shifts the layout up by an eighth of the screen height, for example -40 when the height
		// is 320.
		this.layoutAt((screenHeight >> 3) * -1);
		setFooterFromId(12288);
		setTitle(12302);
		// Label width is five eighths of the height: 320 - 80 - 40 = 200 for a 320 pixel screen.
		int width = screenHeight - (screenHeight >> 2) - (screenHeight >> 3);
		choiceA = createText(476);
		choiceB = createText(475);
		choiceC = createText(477);
		((Widget)choiceA).active = true;
		((Widget)choiceB).active = false;
		((Widget)choiceC).active = false;
		choiceA.update();
		choiceB.update();
		choiceC.update();
		choiceA.setWidth(width);
		choiceB.setWidth(width);
		choiceC.setWidth(width);
	}

	@Override
	public final boolean canScroll()
	{
		// The base result is ignored and true is always returned, so the highlight follows every
		// scroll.
		super.canScroll();
		this.highlightChoice(this.findFocusedIndex());
		return true;
	}

	@Override
	public final boolean canFocus()
	{
		super.canFocus();
		this.highlightChoice(this.findFocusedIndex());
		return true;
	}

	private void highlightChoice(int index)
	{
		// Indexes other than 0 to 2 leave every active flag as it was.
		switch (index)
		{
		case 0:
			((Widget)getChild(3)).active = true;
			((Widget)getChild(4)).active = false;
			((Widget)getChild(5)).active = false;
			break;
		case 1:
			((Widget)getChild(3)).active = false;
			((Widget)getChild(4)).active = true;
			((Widget)getChild(5)).active = false;
			break;
		case 2:
			((Widget)getChild(3)).active = false;
			((Widget)getChild(4)).active = false;
			((Widget)getChild(5)).active = true;
			break;
		}
	}

	@Override
	public final boolean onActivate()
	{
		switch (findFocusedIndex())
		{
		case 0:
			GameScreen2.config.setStage(1);
			// The stage index is read after setStage, so the option is set only when the new stage
			// reports index 5.
			if (GameScreen2.config.getStageIndex() == 5)
			{
				GameScreen2.config.setOption(1);
			}
			break;
		case 1:
			GameScreen2.config.setStage(2);
			if (GameScreen2.config.getStageIndex() == 5)
			{
				GameScreen2.config.setOption(2);
			}
			break;
		case 2:
			GameScreen2.config.setStage(3);
			if (GameScreen2.config.getStageIndex() == 5)
			{
				GameScreen2.config.setOption(3);
			}
			break;
		}
		// This check repeats the per-case test, so option and screen 12 go together.
		if (GameScreen2.config.getStageIndex() == 5)
		{
			this.getHost().push(ScreenFactory.createScreen(this.host, 12), true);
		}
		else
		{
			GameScreen2.slots.slotAt(0).refresh();
			GameScreen2.slots.slotAt(1).refresh();
			this.host.clearStack();
			GameScreen2.gameFlow.setState(2);
		}
		return true;
	}

	@Override
	public final boolean onConfirm()
	{
		// Release the cached choice images
		ResourceArchive.images[475] = null;
		ResourceArchive.images[476] = null;
		ResourceArchive.images[477] = null;
		ResourceArchive.images[445] = null;
		return super.onConfirm();
	}
}
