/**
 * A widget that manages menu items and their visual effects.
 */
public class MenuPanel extends Widget {

    // Menu effects array
    private Effect[] items;
    
    // Currently active menu index
    private int selected;

    /**
     * Constructs a new menu screen with the specified parameters.
     * @param text The menu text
     * @param parent The parent widget
     * @param bounds The menu bounds
     */
    public MenuPanel(String text, Widget parent, int[] bounds) {
        super(text, parent, bounds);
        this.items = new Effect[6];
        this.selected = 0;
    }

    /**
     * Adds an effect to the menu at the specified index.
     * @param effect The effect to add
     * @param index The index for the effect
     */
    public final void addEffect(Effect effect, int index) {
        this.items[index] = effect;
    }

    /**
     * Immediately finishes all menu effects.
     */
    public final void finishEffects() {
        for (int i = 0; i < 6; i++) {
            if (this.items[i] != null) {
                this.items[i].finish();
                notifyEffectEnd();
            }
        }
    }

    /**
     * Removes all menu effects.
     */
    public final void removeAllEffects() {
        for (int i = 0; i < 6; i++) {
            this.items[i] = null;
        }
    }

    /**
     * Notifies all child widgets that their effects have ended.
     */
    public final void notifyEffectEnd() {
        for (int i = 0; i < this.children.size(); i++) {
            ((Widget) this.children.elementAt(i)).notifyEffectEnd();
        }
    }

    /**
     * Checks if a specific menu item has active effects.
     * @param index The menu item index
     * @return True if effects are active
     */
    public final boolean hasEffects(int index) {
        return this.items[index] != null && this.items[index].updating;
    }

    /**
     * Checks if any menu animations are in progress.
     * @return True if any animation is active
     */
    public final boolean isAnimating() {
        boolean busy = hasEffects(this.selected);
        if (!busy) {
            for (int i = 0; i < this.children.size(); i++) {
                if (((Widget) this.children.elementAt(i)).isAnimating()) {
                    busy = true;
                    break;
                }
            }
        }
        return busy;
    }

    /**
     * Updates all menu effects and removes completed pending children.
     */
    public void update() {
        if (this.ownsEffects && hasEffects(this.selected)) {
            Effect currentEffect = this.items[this.selected];
            if (!currentEffect.isDone()) {
                currentEffect.step();
            } else {
                notifyEffectEnd();
                currentEffect.finish();
            }
        } else {
            finishEffects();
        }
        
        for (int i = 0; i < this.children.size(); i++) {
            ((Widget) this.children.elementAt(i)).update();
        }
        
        for (int i = 0; i < this.pendingRemoval.size(); i++) {
            Widget item = (Widget) this.pendingRemoval.elementAt(i);
            if (!item.hasEffects(0)) {
                this.children.removeElement(item);
                this.pendingRemoval.removeElement(item);
                i--;
            }
        }
    }

    /**
     * Makes the specified effect index the active menu and restarts its effect.
     * @param index The menu effect index to activate
     */
    public final void propagateRefresh(int index) {
        if (this.items[index] != null) {
            this.selected = index;
            this.items[this.selected].reset();
            this.items[this.selected].start();
        }
    }
}
