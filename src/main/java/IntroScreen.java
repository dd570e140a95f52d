/**
 * Sets up a full-screen panel with one large text widget, activating the soft-key bar while the
 * constructor runs; update changes the title once when the selection reaches itemCount2 and
 * reshows the back control whenever the panel is dirty.
 */
public final class IntroScreen extends MenuPanel2 {
	
	public boolean introPending;
	public int menuCode;
	public boolean ready = false;

	public IntroScreen(Display2 host) {
		super(host);
		// The threshold that update compares selectedIndex against.
		itemCount2 = 19;
		
		// typeCode comes from the base class; the value 32 skips the one-time title change.
		if (typeCode != 32) {
			introPending = true;
		}
		
		setSoftkeyResource(1);
		StageScreen stage = GameScreen2.gameFlow.softKeyBar;
		stage.activate();
		// Set before buildScreen, whose widget branch runs only when ready is true.
		ready = true;
		
		buildScreen();
	}

	private void buildScreen() {
		setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
		autoSize = false;
		
		ScreenFactory.applyTheme((Widget) this);
		getHost().setTitleVisible(true);
		setTitleText("");
		setFooterText("");

		Widget btn = null;
		if (ready) {
			getHost().setBackVisible(true);
			
			title = GameScreen2.getText(0x1103);
			
			int w = Display3.getWidth();
			int h = Display3.getHeight();
			// Example at 240×320: x = 15 + 3 = 18, y = 40 + 20 = 60, bw = 120 + 60 + 30 + 7 + 3 =
			// 220, bh = 160 + 40 + 20 + 10 + 5 = 235.
			int x = (w >> 4) + (w >> 6);
			int y = (h >> 3) + (h >> 4);
			int bw = (w >> 1) + (w >> 2) + (w >> 3) + (w >> 5) + (w >> 6);
			int bh = (h >> 1) + (h >> 3) + (h >> 4) + (h >> 5) + (h >> 6);
			
			int[] rect = Rect.create(x, y, bw, bh);
			
			btn = new Widget("", this, rect);
			btn.setText(GameScreen2.getText(ScreenFactory.getScriptCode()), true);
			btn.textStyle = rect[4];
			btn.backgroundState.setFillMode(1);
			btn.backgroundState.setFillMode(1);
			btn.backgroundState.setFillMode(0);
			btn.backgroundState.setScrollMode(0);
			btn.backgroundState.setAlign(0);
			btn.setScrollOptions(true, false);
			btn.setPressed(false);
			
		}
	}

	public final boolean onConfirm() { return true; }

	public final void update() {
		// Runs at most once, since the flag is cleared before title 0x3007 is set.
		if (introPending && selectedIndex >= itemCount2) {
			introPending = false;
			setTitle(0x3007);
		}
		
		if (dirty) {
			GameScreen2.events.count = 0;
			getHost().setBackVisible(true);
		}
		
		super.update();
	}
}
