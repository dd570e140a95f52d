/**
 * Hosts a stack of BaseScreen objects plus two soft-key strips. switchTo hides the current top,
 * shows the new screen, copies its softkey id (in text mode) or its title id, and its title, to
 * this host, then pushes it. nextScreen does the reverse, revealing the screen below and copying
 * its ids before popping, and closeTop hides back and title and pops. Each of these resets
 * KeyState before changing the stack.
 */
public final class StageScreen extends Display2 {
    /**
     * The soft-key labels ScreenStack paints over everything; updateSoftKeys fills them from the
     * top state's leftLabel and rightLabel.
     */
    public Widget leftSoftKey;
    public Widget rightSoftKey;

    public StageScreen() {
    	super(null);
		this.backgroundState.setStyle(0);
        this.backgroundState.setAlign(2);
        this.lowerPanel.backgroundState.setAlign(2);
        int height = Display3.getHeight();
        int half = Display3.getWidth() >> 1;
        // Each strip is 12 pixels high at the bottom edge and half the width; at 240x320 the left
        // covers x 0 to 120 and the right 120 to 240, both at y 308 to 320.
        this.leftSoftKey = new Widget("", (Widget)null, Rect.create(0, height - 12, half, height));
        this.leftSoftKey.backgroundState.setPooledImage(0);
        this.rightSoftKey = new Widget("", (Widget)null, Rect.create(half, height - 12, half << 1, height));
        this.rightSoftKey.backgroundState.setPooledImage(0);
        this.rightSoftKey.backgroundState.setAlign(2);
    }

    public final void activate() {
        this.active = true;
    }

    public final boolean isTransitionDone() {
        return !isAnimating();
    }

    public final void updateSoftKeys() {
        // Both labels are blank when the flow stack is empty.
        State top = GameScreen2.gameFlow.isStackEmpty() ? null : GameScreen2.gameFlow.peekTop();
        this.leftSoftKey.setText(top != null ? top.leftLabel : "", false);
        this.rightSoftKey.setText(top != null ? top.rightLabel : "", false);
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
        if (!isEmpty()) {
            peek().setVisible(false);
        }
        newScreen.setVisible(true);
        if (newScreen.textMode) {
            setSoftkeyById(newScreen.softkeyId);
        } else {
            setTitleById(newScreen.titleId);
        }
        setTitle(newScreen.title);
        super.push(newScreen, push);
        return newScreen;
    }

    public final void closeTop() {
        KeyState.reset();
        setBackVisible(false);
        setTitleVisible(false);
        super.pop(false);
    }
    
    public final BaseScreen nextScreen(boolean cs) {
        // An empty stack returns null without resetting keys or changing visibility.
        if (stack.isEmpty()) {
            return null;
        }
        KeyState.reset();
        int[] ts = new int[1];
        ts[0] = 0;
        peek().setVisible(false);
        if (stack.size() > 1) {
           peekSecond().setVisible(true);
        }
        peek();
        stack.size();
        // The screen below's ids and title are copied to this host before the pop only when a
        // second screen sits beneath the top.
        boolean hasPrevious = stack.size() >= 2;
        if (hasPrevious) {
            BaseScreen top = peekSecond();
            if (top.textMode) {
            	setSoftkeyById(top.softkeyId);
            } else {
            	setTitleById(top.titleId);
            }
            setTitle(top.title);
        }
       return super.pop(cs);
    }
    
    public final void update() {
        super.update();
    }
    
    public final boolean hasPending() {
        if (stack.size() > 0) {
        	// True only when the stack's first element has typeCode 0; an empty stack gives false.
        	return ((BaseScreen) stack.elementAt(0)).typeCode == 0;
        }
        return false;
    }
}
