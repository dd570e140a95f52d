/**
 * Screen whose confirm makes sure the alternate controller is active, then requests quit with true
 * and reports the confirm handled.
 */
public final class PauseScreen extends BaseScreen {
    
	public PauseScreen(Display2  root) {
		super(root, 0);
		initMenu();
	}

	private void initMenu() {
		setFooterFromId(12288);
		setTitleText("");
	}

    
    public final boolean onConfirm() {
    	if(!GameScreen2.events.isAltControllerActive()){
			GameScreen2.events.useAltController();	
		}
		GameScreen2.events.requestQuitWith(true);
		return true;
    }
	
}
