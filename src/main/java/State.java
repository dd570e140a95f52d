/**
 * One step of the program's flow. ScreenStack pushes it, calls enter once, update every frame
 * while it is on top (ticks counts those frames) and exit when it is popped. context is the state
 * that started it, stack the flow it runs on. caption is the header the soft-key bar shows for it,
 * leftLabel and rightLabel its soft-key texts and statusText its message line.
 */
public abstract class State {
    public ScreenStack stack;
    public Context context;
    public int ticks;
    public String caption = "";
    public int mode;
    public String leftLabel = "";
    public String rightLabel = "";
    public String statusText = "";

    /**
     * -1 for a state without a program id.
     */
    public int getStateId() {
        return -1;
    }

    public void enter(Context context, int[] params, int start, ScreenStack stack) {
        attach(context);
        this.stack = stack;
    }

    /**
     * Returns true when the state used the frame's input.
     */
    public boolean update(boolean input) {
        return false;
    }

    public void exit() {
    }

    public final void attach(Context context) {
        this.context = context;
    }

    public final void setCaption(int textId) {
        caption = GameScreen2.getText(textId);
    }

    public final void setLeftSoftkey(int textId) {
        leftLabel = GameScreen2.getText(textId);
    }

    public final void setRightSoftkey(int textId) {
        rightLabel = GameScreen2.getText(textId);
    }

    public final void showMessage(int textId) {
        statusText = GameScreen2.getText(textId);
    }

    /*
     * The other dialects' names for the soft-key setters; their text ids tell the side
     * (12294 is the right soft key, the message texts go on the left).
     */
    public final void setDelay(int textId) {
        setLeftSoftkey(textId);
    }

    public final void trigger(int textId) {
        setLeftSoftkey(textId);
    }

    public final void setKeyMask(int textId) {
        setLeftSoftkey(textId);
    }

    public final void setHintText(int textId) {
        setRightSoftkey(textId);
    }

    public void setFlags(int textId) {
        setRightSoftkey(textId);
    }
}
