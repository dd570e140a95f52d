import java.util.Vector;

/**
 * A full-screen widget that keeps a stack of BaseScreen objects and routes queries and events to
 * the top one. A push deactivates the previous top unless more is true; the first push onto an
 * empty stack also pushes GameScreen2.gameFlow's pending state onto its state stack. A pop
 * reverses this and reactivates the screen below. The widget also owns four chrome widgets: a back
 * panel, a title label, and upper and lower text panels whose bounds are animated by Move effects.
 * updatePanels fills the upper and lower panels from the top screen's header and footer, or from
 * the top of GameScreen2.gameFlow when no screen supplies text.
 */
public class Display2 extends Widget {
    /**
     * Set to 14 in the constructor and passed to Rect.slice to give the panels' starting bounds.
     */
    public int cellCount;
    
    /**
     * Returns null on an empty stack instead of reading top().
     */
    public final BaseScreen peek() {
        if(this.getStackSize() == 0) {
            return null;
        } else {
            return (BaseScreen)this.stack.lastElement();
        }
    }

    public final int getStackSize() {
        return this.stack.size();
    }

    /**
     * False on an empty stack; otherwise the top screen alone decides.
     */
    public final boolean canDo(int code) {
        if(this.isEmpty()) {
            return false;
        } else {
            return this.peek().canDo(code);
        }
    }

    public final boolean dispatchEvent(int code) {
        if(this.isEmpty()) {
            return false;
        } else {
            return this.peek().dispatchEvent(code);
        }
    }

    /**
     * Does nothing until both panels exist. A top screen with hasText drives both panels from
     * headerText and footerText, and each panel is shown only when its text is non-null. Otherwise
     * the top of GameScreen2.gameFlow supplies caption and label, and when that is empty too, both
     * panels are hidden.
     */
    public final void updatePanels() {
        if(this.upperPanel != null && this.lowerPanel != null) {
            if(!this.isEmpty() && this.peek() != null && ((BaseScreen)this.peek()).hasText) {
                if(((BaseScreen)this.peek()).headerText != null) {
                    this.upperPanel.active = true;
                    this.upperPanel.setText(((BaseScreen)this.peek()).headerText, false);
                } else {
                    this.upperPanel.active = false;
                }

                if(((BaseScreen)this.peek()).footerText != null) {
                    this.lowerPanel.setText(((BaseScreen)this.peek()).footerText, false);
                    this.lowerPanel.active = true;
                } else {
                    this.lowerPanel.active = false;
                }

            } else {
                if(!GameScreen2.gameFlow.isStackEmpty()) {
                    if(GameScreen2.gameFlow.peekTop().caption != null) {
                        this.upperPanel.setText(GameScreen2.gameFlow.peekTop().caption, false);
                        this.upperPanel.active = true;
                    } else {
                        this.upperPanel.active = false;
                    }

                    if(((Context)GameScreen2.gameFlow.peekTop()).label != null) {
                        this.lowerPanel.setText(((Context)GameScreen2.gameFlow.peekTop()).label, false);
                        this.lowerPanel.active = true;
                    } else {
                        this.lowerPanel.active = false;
                    }
                } else {
                    this.lowerPanel.active = false;
                    this.upperPanel.active = false;
                }

            }
        }
    }

    public final boolean isEmpty() {
        return this.stack.isEmpty();
    }

    public Display2(Widget parent) {
        super("", parent, null);
        this.stack = new Vector();
        this.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        this.autoSize = false;
        int white = -16777216 + Style.rgb(255, 255, 255);
        int black = -16777216 + Style.rgb(0, 0, 0);
        // ARGB8888 reduced to ARGB4444
        int white4444 = (white & 16711680) >> 20 << 8 | (white & '\uff00') >> 12 << 4 | (white & 255) >> 4 | (white & -16777216) >>> 28 << 12;
        // Same reduction: each 8-bit channel keeps its top four bits, so 0x80FF4020 becomes
        // 0x8F42.
        int black4444 = (black & 16711680) >> 20 << 8 | (black & '\uff00') >> 12 << 4 | (black & 255) >> 4 | (black & -16777216) >>> 28 << 12;
        this.backPanel = new Widget("", this, this.bounds);
        this.backPanel.autoSize = false;
        this.backPanel.setScrollOptions(false, false);
        this.cellCount = 14;
        this.titleLabel = new Widget("", this, this.bounds);
        this.titleLabel.autoSize = false;
        this.titleLabel.backgroundState.setColumns(1);
        this.titleLabel.backgroundState.setLineHeight(5);
        this.titleLabel.backgroundState.setRows(0);
        this.titleLabel.backgroundState.setLeftBearing(0);
        this.titleLabel.backgroundState.setOffsetY(-2);
        this.titleLabel.backgroundState.setPooledImage(1);
        this.titleLabel.setScrollOptions(false, false);
        int[] panelBounds = Rect.copy(this.bounds);
        // The panels are given a null parent, unlike the back panel and title label, which are
        // built with this widget as parent.
        this.lowerPanel = new Widget("", (Widget)null, panelBounds);
        this.lowerPanel.autoSize = false;
        this.lowerPanel.backgroundState.setColumns(1);
        this.lowerPanel.backgroundState.setRows(2);
        this.lowerPanel.backgroundState.setRightBearing(2);
        this.lowerPanel.backgroundState.setLineHeight(5);
        this.lowerPanel.backgroundState.setRightBearing(-1);
        this.lowerPanel.backgroundState.setLineHeight(3);
        this.lowerPanel.backgroundState.setOffsetY(0);
        this.lowerPanel.backgroundState.setPooledImage(0);
        // normalStyle's descent and offsetX receive the packed 4444 colours.
        this.lowerPanel.normalStyle.setDescent(white4444);
        this.lowerPanel.normalStyle.setOffsetX(black4444);
        // Animates the panel bounds from the slice of panelBounds chosen by cellCount to the full
        // panelBounds; 1000 and 0 are passed to Move as given.
        this.addEffect(new Move(this.lowerPanel.bounds, Rect.slice(panelBounds, 0, this.cellCount), panelBounds, 1000, 0, Easing.linear()), 0);
        this.lowerPanel.setScrollOptions(false, false);
        panelBounds = Rect.copy(this.bounds);
        this.upperPanel = new Widget("", (Widget)null, panelBounds);
        this.upperPanel.autoSize = false;
        this.upperPanel.backgroundState.setColumns(0);
        this.upperPanel.backgroundState.setRows(2);
        this.upperPanel.backgroundState.setRightBearing(2);
        this.upperPanel.backgroundState.setKerning(5);
        this.upperPanel.backgroundState.setRightBearing(-1);
        this.upperPanel.backgroundState.setKerning(3);
        this.upperPanel.backgroundState.setOffsetY(0);
        this.upperPanel.backgroundState.setPooledImage(0);
        this.upperPanel.normalStyle.setDescent(white4444);
        this.upperPanel.normalStyle.setOffsetX(black4444);
        this.addEffect(new Move(this.upperPanel.bounds, Rect.slice(panelBounds, 0, this.cellCount), panelBounds, 1000, 0, Easing.linear()), 0);
        this.upperPanel.setScrollOptions(false, false);
        this.upperPanel.active = false;
        this.lowerPanel.active = false;
    }

    public final Widget getOwner() {
        return (Widget)(!this.stack.isEmpty()?this.peek():null);
    }

    /**
     * With more true, the previous top stays active beneath the new screen. The empty-stack branch
     * pushes GameScreen2.gameFlow.pendingScreen, when one is set, once per run of screens, matched
     * by the pop in pop() when the stack empties again.
     */
    public BaseScreen push(BaseScreen screen, boolean more) {
        if(!this.stack.isEmpty()) {
            if(!more) {
                ((BaseScreen)this.stack.lastElement()).active = false;
            }
        } else if(GameScreen2.gameFlow != null && GameScreen2.gameFlow.pendingScreen != null) {
            GameScreen2.gameFlow.pushScreen(GameScreen2.gameFlow.pendingScreen, (Context)null, (int[])null, 0);
        }

        screen.setCanAdvance(0);
        this.stack.addElement(screen);
        return screen;
    }

    /**
     * The stack must not be empty, because top() is read unconditionally. The chrome visibility is
     * first copied from the leaving screen's canRetreat, canAdvance and scroll flags. Screens
     * without hasMenu are handed to scheduleRemoval.
     */
    public BaseScreen pop(boolean keepActive) {
        BaseScreen screen = (BaseScreen)this.stack.lastElement();
        
        this.backPanel.active = screen.canRetreat;
        
        this.titleLabel.active = screen.canAdvance;
        
        this.lowerPanel.active = screen.canScrollDown;
        
        this.upperPanel.active = screen.canScrollUp;
        
        if(!keepActive) {
            screen.active = false;
        }

        screen.setCanAdvance(1);
        
        if(!screen.hasMenu) {
            this.scheduleRemoval(screen);
        }

        this.stack.removeElementAt(this.stack.size() - 1);
        screen = null;
        // The newly exposed screen is reactivated. If none remains, back and title are hidden and
        // GameScreen2.gameFlow's pending state is popped to match push.
        if(!this.stack.isEmpty()) {
            screen = (BaseScreen)this.stack.lastElement();
            screen.active = true;
            screen.setCanAdvance(0);
        } else {
        	this.backPanel.active = false;
        	
        	this.titleLabel.active = false;
            if(GameScreen2.gameFlow != null && GameScreen2.gameFlow.pendingScreen != null) {
                GameScreen2.gameFlow.popScreen();
            }
        }

        return screen;
    }

    /**
     * Pops with keepActive false until the stack is empty, so every screen ends inactive and the
     * final pop also pops GameScreen2.gameFlow's pending state.
     */
    public void clearStack() {
        while(this.stack.size() > 0) {
            this.pop(false);
        }

    }

    /**
     * The screen second from the top, or null when fewer than two are stacked.
     */
    public final BaseScreen peekSecond() {
        if(this.getStackSize() < 2) {
            return null;
        } else {
            return (BaseScreen)this.stack.elementAt(this.stack.size() - 2);
        }
    }

    public final void setTitleVisible(boolean visible) {
        this.titleLabel.active = visible;
    }

    public final void setBackText(int imageId) {
        this.backPanel.normalStyle.loadImage(imageId);
    }

    public final void setTitle(String title) {
        this.titleLabel.setText(title, false);
    }

    /**
     * Passes id on to clearImage, which hides the back panel's image and blocks inheritance from a
     * parent style.
     */
    public final void setBackIcon(int id) {
        this.backPanel.normalStyle.clearImage(id);
    }

    public final void setBackVisible(boolean visible) {
        this.backPanel.active = visible;
    }

    public final boolean isTitleVisible() {
        return this.titleLabel.active;
    }

    public final boolean isBackVisible() {
        return this.backPanel.active;
    }

    /**
     * Sets the field to null directly without touching imageSet. If an image was set, the style
     * now resolves to null rather than inheriting one.
     */
    public final void clearBackIcon() {
        if(this.backPanel != null && this.backPanel.normalStyle != null) {
            this.backPanel.normalStyle.image = null;
            System.gc();
        }
    }
    
    public final void setHeaderVisible(boolean visible) {
        this.upperPanel.active = visible;
    }

    public final void setFooterVisible(boolean visible) {
        this.lowerPanel.active = visible;
    }

    public final void setSoftkeysVisible(boolean visible) {
        this.backPanel.active = visible;
        this.titleLabel.active = visible;
    }

    public final void setScrollBarVisible(boolean visible) {
        this.setScrollOptions(visible, this.centerArrows);
    }

    /**
     * Loads the title label's image; ids of zero or below leave it as it is.
     */
    public final void setTitleById(int imageId) {
        this.titleLabel.normalStyle.loadImage(imageId);
    }

    /**
     * Shows text id on the back panel, or no text for -1.
     */
    public final void setSoftkeyById(int textId) {
        this.backPanel.setText(textId != -1 ? GameScreen2.getText(textId) : "", false);
    }

    /**
     * True when the top screen has a command of its own.
     */
    public final boolean getCurrentMarkerHasCommands() {
        return !this.isEmpty() && this.peek().hasCommandSet();
    }

    public final boolean isUpperVisible() {
        return this.upperPanel.active;
    }

    public final boolean isLowerVisible() {
        return this.lowerPanel.active;
    }
    
    /**
     * Assigned in the constructor, before any other method can use it.
     */
    public Vector stack;
    public Widget upperPanel;
    public Widget lowerPanel;
    public Widget titleLabel;
    public Widget backPanel;

}
