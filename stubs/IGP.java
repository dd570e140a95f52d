// Stand-in for the "more games" portal of an ad service (not rebuilt): it is always available,
// shows a blank page and closes on the first pointer release (in ResultScreen on select, and in
// DeviceSupport on release).
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class IGP {

	static boolean open;

	// the link-menu view ResultScreen drives: state 0 while the page is open, 1 once it is closed;
	// the blank page offers no link, so pendingUrl stays null
	static int state;
	static boolean success;
	static String pendingUrl;

	public static boolean IsAvailable()
	{
		return true;
	}

	// the portal run by DeviceSupport: init opens the page, which is ready at once and takes keys
	// until release closes it
	static boolean ready;
	static int inputActive;

	public static void init(MIDlet app)
	{
		enterIGP("", 0);
		ready = IsAvailable();
		inputActive = 1;
	}

	// the blank page shows no loading status
	public static void setStatus(String text, int value)
	{
	}

	// the blank page has nothing to move to or select
	public static void update(int action)
	{
	}

	public static void release(boolean all)
	{
		reset();
		inputActive = 0;
	}

	public static void enterIGP(String url, int lang)
	{
		open = true;
		state = 0;
		success = true;
	}

	public static void reset()
	{
		open = false;
		state = 1;
		success = false;
		pendingUrl = null;
	}

	// 5 selects on the page; the blank page closes on it
	public static void handleAction(int action)
	{
		if (action == 5 && open)
		{
			open = false;
			state = 1;
		}
	}

	public static void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
	}

	public static void updatePointerPressed(int x, int y)
	{
	}

	public static void updatePointerReleased(int x, int y)
	{
		if (open)
		{
			open = false;
			state = 1;
			TestGame.AppCurrentState = 1;
		}
	}
}
