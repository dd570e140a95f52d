public final class InputState {

    private MenuModel menu;
    public ComponentHolder holder;
    public ScreenSwitcher switcher;
    public int slot;
    private int selected;
    public int value;
    private int pressedKeys;
    public boolean dirty;

    public InputState() {
    }

    public InputState(int index) {
        slot = index;
        menu = new MenuModel();
        switcher = new ScreenSwitcher();
    }

    public final BindingSlot getItem() {
        return menu.get(selected);
    }

    public final void clearItems() {
        menu.clear();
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
        menu.remove(index);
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
        menu.clear();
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
        menu.rebuild();
    }

    public final int indexOf(BindingSlot item) {
        return menu.indexOf(item);
    }

    public final int updateLocale() {
        InterceptTask task = Engine.cache.table.getTask(7);
        LangUtil point = task.data.source.cursor.get();
        value = Engine.scene.getCamera().project(point);
        return value;
    }

    public final String describe() {
        int gameType = Engine.config.getSlotValue(slot);
        ScreenStack screenStack = Engine.gameFlow;
        GameProgress progress = Engine.config;
        if (progress.mode == 3) {
            return Engine.stats.getText(slot == 0 ? 2 : 3);
        } else {
            TextTable textTable = screenStack.player;
            int numberA = textTable.getNumberA(gameType);
            return Engine.getText(numberA);
        }
    }
}
