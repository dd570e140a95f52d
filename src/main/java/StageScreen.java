public final class StageScreen extends Display2 {
    public StageScreen() {
    	super(null);
		this.backgroundState.setStyle(0);
        this.backgroundState.setAlign(2);
        this.footer.setAlign(2);
    }
    public final boolean onActivate() {
		return true;
	}
	    
	public final boolean onConfirm() {
		return true;
	}
 
    public final BaseScreen switchTo(BaseScreen newScreen, boolean push) {
        KeyState.reset();
        int[] x = new int[1];
        x[0] = 0;
        if (!hasCommandSet()) {
            getCurrent().setVisible(false);
        }
        newScreen.setVisible(true);
        if (newScreen.textMode) {
            setSoftkeyById(newScreen.softkeyId);
        } else {
            setTitleById(newScreen.titleId);
        }
        setTitleText(newScreen.title);
        super.switchTo(newScreen, push);
        return newScreen;
    }

    public final void closeTop() {
        KeyState.reset();
        setMenuVisible(false);
        setTitleVisible(false);
        super.closeTop();
    }
    
    public final BaseScreen nextScreen(boolean cs) {
        if (screens.isEmpty()) {
            return null;
        }
        KeyState.reset();
        int[] ts = new int[1];
        ts[0] = 0;
        getCurrent().setVisible(false);
        if (screens.size() > 1) {
           getPrevious().setVisible(true);
        }
        getCurrent();
        screens.size();
        boolean hasPrevious = screens.size() >= 2;
        if (hasPrevious) {
            BaseScreen top = getPrevious();
            if (top.textMode) {
            	setSoftkeyById(top.softkeyId);
            } else {
            	setTitleById(top.titleId);
            }
            setTitleText(top.title);
        }
       return super.nextScreen(cs);
    }
    
    public final void update() {
        super.update();
    }
    
    public final boolean hasPending() {
        if (screens.size() > 0) {
        	return ((BaseScreen) screens.get(0)).typeId == 0;
        }
        return false;
    }
}
