/**
 * A widget that, when activated, calls onConfirm on its parent, which must be a BaseScreen.
 */
public final class FocusNode extends Widget
{
	public FocusNode(String title, Widget parent,int[] bound)
	{
		super(title, parent,bound);
	}

	@Override
	public final boolean onActivate()
	{
		BaseScreen parentNode = (BaseScreen)parent;
		parentNode.onConfirm();
		return true;
	}
}
