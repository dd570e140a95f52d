/*
 * Flips between two text ids each time key bit 2048 is just pressed, and draws the chosen text in
 * the bottom panel's clip rect, shifted by 5 in its first coordinate.
 */
import javax.microedition.lcdui.Graphics;

public final class ToggleSprite extends DualPanelView {
    public BitmapFont view;
    private int state;

    public ToggleSprite() {
        reset();
    }

    public final void reset() {
        state = 6915;
    }

    public final void handleEvent(KeyState keys) {
        if (KeyState.isJustPressed(2048)) {
            if (state == 6915) {
                state = 6913;
            } else {
                state = 6915;
            }
        }
    }

    public final void paintPanels(Graphics graphics) {
        bottomPanel.paint(graphics);
        // The font's spacing and alignment are set before each layout call.
        view.charSpacing = 0;
        view.verticalAlign = 1;
        view.horizontalAlign = 3;
        int[] bounds;
        view.layoutText(
            Rect.create(
                (bounds = bottomPanel.clipRect)[0] + 5,
                bounds[1],
                bounds[2],
                bounds[3]),
            GameScreen2.getText(state),
            true,
            Display3.getWidth());
    }
}
