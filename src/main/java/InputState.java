import java.util.Vector;

public final class InputState {

    private Vector menu;
    public ComponentHolder holder;
    public ScreenSwitcher switcher;
    public int slot;
    private int selected;
    public int value;
    private int pressedKeys;
    public boolean dirty;
    public int markerImage = -1;
    // set by play; GameplayState clears it once it has shown the marker's message
    public boolean animationDone;
    /**
     * This player's side of the turn: the masks the rule sets read and write.
     */
    public TurnState turn = new TurnState();
    // set once the rules have given this player a group of balls
    public boolean done;
    // the path this player's shot is made to follow while the game is frozen, or null
    public Tracker tracker;

    public InputState() {
    }

    public InputState(int index) {
        slot = index;
        menu = new Vector();
        switcher = new ScreenSwitcher();
    }

    public final SlotBinding getItem() {
        return (SlotBinding) menu.elementAt(selected);
    }

    public final void clearItems() {
        menu.removeAllElements();
    }

    public final void pressKey(int code) {
        pressedKeys |= 1 << code;
    }

    public final void releaseAll() {
        pressedKeys = 0;
    }

    public final boolean isPressed(int code) {
        return (pressedKeys >> code & 1) != 0;
    }

    public final void removeItem(int index) {
        menu.removeElementAt(index);
    }

    public final void reset() {
        selected = 0;
        pressedKeys = 0;
        dirty = false;
        if (holder != null) {
            holder = null;
        }
        holder = new ComponentHolder();
        Registry.register(holder);
        menu.removeAllElements();
    }

    public final void refresh() {
        selected = 0;
        pressedKeys = 0;
        dirty = false;
        if (holder == null) {
            holder = new ComponentHolder();
            Registry.register(holder);
        } else {
            holder.getScreen().reset();
            holder.getScreen().restore();
        }
        menu.trimToSize();
    }

    /**
     * Shows image id (a ball or group image) as this player's HUD marker.
     */
    public final void play(int id) {
        markerImage = id;
        animationDone = true;
    }

    public final void addSlot(SlotBinding item) {
        menu.addElement(item);
    }

    public final void setSlotLevel(int level) {
        getItem().setSlotLevel(level);
    }

    /**
     * Lets go of the bindings and the HUD parts.
     */
    public final void release() {
        menu.removeAllElements();
        holder = null;
    }

    public final int indexOf(SlotBinding item) {
        return menu.indexOf(item);
    }

    public final int updateLocale() {
        Gate task = GameScreen2.cache.collisions.getNode(7);
        Vector3 point = task.data.body.position;
        value = GameScreen2.scene.getCamera().project(point);
        return value;
    }

    public final String describe() {
        int gameType = GameScreen2.config.getSlotValue(slot);
        ScreenStack screenStack = GameScreen2.gameFlow;
        GameProgress progress = GameScreen2.config;
        if (progress.mode == 3) {
            return GameScreen2.stats.getSlot(slot == 0 ? 2 : 3);
        } else {
            TextTable textTable = screenStack.player;
            int numberA = textTable.getNumberA(gameType);
            return GameScreen2.getText(numberA);
        }
    }
}
