/**
 * Static app state and key code, both starting at -1, with an empty update.
 */
public class TestGame {

	public static int AppCurrentState = -1;
	public static void update()
	{
		
		
	}
	
	public static int _currentKey = -1;

}
