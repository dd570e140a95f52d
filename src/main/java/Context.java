/**
 * A state that starts sub-states on the same stack and stays beneath them. elapsed counts its
 * own steps and label is the footer text the soft-key bar shows for it.
 */
public abstract class Context extends State {
    public int elapsed;
    public String label;

    /**
     * True while one of its sub-states is on top of it.
     */
    public boolean isRunning() {
        return stack != null && !stack.isStackEmpty() && stack.peekTop() != this;
    }
}
