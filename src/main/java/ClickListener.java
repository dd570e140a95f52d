/**
 * A command action that calls GameScreen2.quit() when pressed.
 */
public final class ClickListener extends ActionListener {

    /**
     * Calls GameScreen2.quit().
     * @param display The display (unused)
     */
    public final void onSelect(int code, Display2 display) {
        GameScreen2.quit();
    }

    /**
     * Empty implementation as no release action is needed.
     * @param display The display (unused)
     */
    public final void onConfirm(int code, Display2 display) {
        
    }
}
