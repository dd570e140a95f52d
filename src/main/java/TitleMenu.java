/**
 * Blocking full-screen title screen: the constructor resets progress and builds a hidden, wrapped
 * text panel sized by the height of one line of "A". Confirming shows message 0 on the soft bar;
 * touch input is refused.
 */
public final class TitleMenu extends BaseScreen {

    public TitleMenu(GameHost host) {
        super(host, 0);
        Game.state.resetProgress();
        buildUi();
    }

    private void buildUi() {
        priority = 20;
        setBounds(Rect.of(0, 0, areaWidth, areaHeight));
        selectable = false;
        Ui.applyTheme((Widget) this);
        setScrollable(false, false);
        blocking = true;
        softBar().setWrap(true);
        softBar().setKeys(535);
        softBar().setEnabled(true);
        style.setAlign(2);
        title = Game.text(11776);

        // One line's height drives the panel's row height.
        int lineHeight = style.font().textHeight("A", false, areaWidth);
        int[] bounds = Rect.of(0, 0, areaWidth, areaHeight);
        Widget panel;
        (panel = new Widget("", this, null)).setBounds(bounds);

        String text = Game.text(11268);
        panel.selectable = false;
        panel.style.setBorder(0);
        panel.textWidth = areaWidth;
        panel.rowHeight = lineHeight;
        panel.style.setAlign(2);
        panel.wrapWidth = areaWidth;
        panel.setScrollable(false, false);
        panel.setText(text, true);

        panel.selectable = false;
        panel.setVisible(false);

        setStatus("");
        setSelectSound(11015);
    }

    public final boolean isTouchable() {
        return false;
    }

    public final boolean onConfirm() {
        softBar().show(Ui.message(dialog, 0), true);
        return true;
    }
}
