/**
 * Full-screen, non-focusable screen that initialises gameState before building its layout: one
 * hidden message row sized to a single line of text, with title, empty footer and help key set. It
 * is never modal. Selecting it shows label 0 of its text as a layer message.
 */
public final class SettingsState extends Screen {
    public SettingsState(Display display) {
        super(display, 0);
        Game.gameState.init();
        initLayout();
    }

    private void initLayout() {
        spacing = 0x14;
        setBounds(Layout.bounds(0, 0, screenWidth, screenHeight));
        focusable = false;
        UiUtils.register((MenuItem) this);
        setVisible(false, false);
        hasLayout = true;
        getLayer().setCloseable(true);
        getLayer().setTitleMode(419);
        getLayer().setEnabled(true);
        style.setSize(2);
        title = Game.getString(11776);

        // The value measured for one "A" is used as the height of a text row, here for the message
        // item.
        int labelHeight = style.getMetrics().measure("A", false, screenWidth);
        int[] row = Layout.bounds(0, 0, screenWidth, screenHeight);

        MenuItem msgItem = new MenuItem("", this, null);
        msgItem.setBounds(row);
        String msgText = Game.getString(11268);
        msgItem.focusable = false;
        msgItem.style.setAlign(0);
        msgItem.width = screenWidth;
        msgItem.height = labelHeight;
        msgItem.style.setSize(2);
        msgItem.maxWidth = screenWidth;
        msgItem.setVisible(false, false);
        msgItem.setText(msgText, true);
        msgItem.focusable = false;
        msgItem.setVisible(false);

        setFooter("");
        setHelp(11015);
    }

    @Override
    public final boolean isModal() {
        return false;
    }

    @Override
    public final boolean onSelect() {
        getLayer().showMessage(UiUtils.getLabel(text, 0), true);
        return true;
    }
}
