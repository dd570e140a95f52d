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
    	if(!Engine.events.isAltControllerActive()){
			Engine.events.useAltController();	
		}
		getHost().requestQuit(true);
		return true;
    }
	
}
