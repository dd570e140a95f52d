/**
 * Fills an output string from a two-character specifier such as "%a", which emits slot 0. The
 * letters a, p, h, c, f, t, b and V map to slots 0 to 7, i to the limit and s to the label. Slots
 * start empty except slot 7, which holds text 6144.
 */
public final class FormatParser
{
	public static char formatEscape;
	public String label;
	public String[] slots;
	public int limit;
	public String output;
	/**
	 * The menu choice and the save record the current screen shows.
	 */
	public int selectedIndex;
	public SaveSlot record;


	public final void handleSpecifier(final String formatSpec)
	{
		// Needs at least two characters. An unknown letter emits nothing, so the previous output
		// stays.
		switch (formatSpec.charAt(1))
		{
		case 'a':
			emit(getSlot(0));
			break;
		case 'p':
			emit(getSlot(1));
			break;
		case 'h':
			emit(getSlot(2));
			break;
		case 'c':
			emit(getSlot(3));
			break;
		case 'f':
			emit(getSlot(4));
			break;
		case 't':
			emit(getSlot(5));
			break;
		case 'b':
			emit(getSlot(6));
			break;
		case 'V':
			emit(getSlot(7));
			break;
		case 'i':
			emit(Integer.toString(this.resolveLimit()));
			break;
		case 's':
			emit(getLabel());
			break;
		}
	}

	public FormatParser()
	{
		this.slots = new String[8];
		// The static escape is reset by every new parser.
		formatEscape = '%';
		limit = Integer.MAX_VALUE;
		this.clearSlots();
		this.setSlot(7, GameScreen2.getText(6144));
	}

	public final void setSlot(final int index, final String value)
	{
		this.slots[index] = value;
	}

	private void clearSlots()
	{
		for (int i = 0; i < 8; i++)
		{
			this.clearSlot(i);
		}
	}

	private void clearSlot(final int index)
	{
		this.setSlot(index, "");
	}

	public final String getSlot(final int index)
	{
		return this.slots[index];
	}

	private void emit(final String value)
	{
		// Fails on a null value before it is stored
		final int len = value.length();
		this.output = value;
	}

	private int resolveLimit()
	{
		final int limitSentinel = Integer.MAX_VALUE;
		if (limit == limitSentinel)
		{
			// An untouched limit prints as "999".
			return 999;
		}
		return this.limit;
	}

	private String getLabel()
	{
		if (label == null)
		{
			// A missing label prints as "s?".
			return "s?";
		}
		return this.label;
	}
}
