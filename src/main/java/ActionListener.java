/**
 * Receives the choice made on a dialog screen: the first button calls onSelect, the second
 * onConfirm, a third onAlternate and backing out onCancel. id is the code the screen was given
 * with setListener. Every callback does nothing unless a subclass overrides it.
 */
public abstract class ActionListener {
    public void onSelect(int id, Display2 display) {
    }

    public void onConfirm(int id, Display2 display) {
    }

    public void onAlternate(int id, Display2 display) {
    }

    public void onCancel(Display2 display) {
    }
}
