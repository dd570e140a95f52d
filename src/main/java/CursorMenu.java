/*
 * Paints one child at a time and reacts only to the first of four input callbacks: that call
 * stores an action code (onActivate 3, onConfirm 2, canClose 1, canMove 0), fixes the cursor on
 * the focused child and starts its effect with index 1, 1, 3 or 5. Any later call only removes
 * that child's effects.
 */
import javax.microedition.lcdui.Graphics;

public class CursorMenu extends BaseScreen {
    public int cursor = 0;
	
    /**
     * -1 until the first callback; nothing in this class sets it back.
     */
    public int lastAction = -1;
    public CursorMenu(Display2 display, int id) {
		super(display, id);
	}
   
    public boolean onActivate() {
		if(this.lastAction != -1){
			this.getChild(this.cursor).removeAllEffects();
		}else{
			this.lastAction = 3;
			this.cursor = this.findFocusedIndex();
			this.getChild(this.cursor).propagateRefresh(1);
		}
       
        return true;
    }
    
    public boolean onConfirm() {
        if(this.lastAction != -1){
			this.getChild(this.cursor).removeAllEffects();
		}else{
			this.lastAction = 2;
			this.cursor = this.findFocusedIndex();
			this.getChild(this.cursor).propagateRefresh(1);
		}
		return true;
    }
    
    public boolean canClose() {
        if(this.lastAction != -1){
			this.getChild(this.cursor).removeAllEffects();
		}else{
			this.lastAction = 1;
			this.cursor = this.findFocusedIndex();
			this.getChild(this.cursor).propagateRefresh(3);
		}
		return true;
    }
    

    public boolean canMove() {
        if(this.lastAction != -1){
			this.getChild(this.cursor).removeAllEffects();
		}else{
			this.lastAction = 0;
			this.cursor = this.findFocusedIndex();
			this.getChild(this.cursor).propagateRefresh(5);
		}
		return true;
    }
    
    public Display2 getHost(){
    	return ((Display2)this.parent);
    }
    
    public void paint(Graphics g) {
    	if (!this.active) return;
    	// Actions 3 and 2 keep painting the fixed cursor child; otherwise, including before any
    	// action, the focused child is painted.
    	this.getChild(this.lastAction != 3 && this.lastAction != 2 ? this.findFocusedIndex() : this.cursor).paint(g);
    }
    public void update() {
        this.autoAdvance();
        this.updateTree();
        this.onInit();
    }
}
