/*
 * Builds menu screens on top of ListPanel and adds screen-wide state: a title or softkey resource,
 * header and footer text, and the host's navigation flags copied in the constructor. Its create
 * methods make rows and count them in itemCount. layoutAt uses that count to set marginBottom,
 * which ListPanel.layoutChildren uses as the top of the stack. Arrow moves map onto the ListPanel
 * focus moves, and isTopScreen and ensureMenuOpen read the host's screen stack. Rows should be
 * created before centerLayout or layoutAt, because the centring uses the count at the time of the
 * call.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends ListPanel {

    public int commandIndex;
    public Display2 host;
    public boolean fixed;
    public boolean full;
    public boolean textMode;
    public int titleId;
    public int softkeyId;
    public String title;
    public boolean canAdvance;
    public boolean canRetreat;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public boolean hasMenu;
    public int screenWidth = 0;
    public int screenHeight = 0;
    
    /**
     * Counts the rows made by createAlignedLabel and createSoftkeyLabel; labels from createText
     * are not counted, so they do not affect the centring.
     */
    private int itemCount = 0;
    public boolean hasText = false;
    public String headerText;
    public String footerText;
    public boolean modal;
    public boolean opaque;
    public int margin;
    public int layoutStyle;

    public BaseScreen(Display2 host, int direction) {
        super(host, direction, null);

        screenWidth = Display3.getWidth();
        screenHeight = Display3.getHeight();
        textMode = false;
        fixed = false;
        full = true;
        commandIndex = -1;
        titleId = -1;
        softkeyId = -1;
        title = "";
        this.host = host;
        hasMenu = false;
        setScrollOptions(false, false);
        // With no parent host, the four navigation flags keep their default of false.
        if (getHost() != null) {
            canAdvance = getHost().isTitleVisible();
            canRetreat = getHost().isBackVisible();
            canScrollUp = getHost().isUpperVisible();
            canScrollDown = getHost().isLowerVisible();
        }
    }

    /**
     * Only sets active, which paint checks; the result is always false.
     */
    public final boolean setVisible(boolean v) {
        super.active = v;
        return false;
    }

    /**
     * The title and softkey resources exclude each other: setting one resets the other's id to -1,
     * and textMode records which one is in use.
     */
    public final void setTitleResource(int title) {
        titleId = title;
        softkeyId = -1;
        textMode = false;
    }

    public final void setSoftkeyResource(int softkeyId) {
        this.softkeyId = softkeyId;
        titleId = -1;
        textMode = true;
    }

    public final boolean hasCommandSet() {
        if (commandIndex != -1) {
            return true;
        }
        return false;
    }

    public Display2 getHost() {
        // Casts the parent widget, so a parent that is not a Display2 gives a ClassCastException.
        return (Display2) super.parent;
    }

    /**
     * Returns true only in a horizontal layout (layoutMode 1), after moving focus to the previous
     * pressed row; in a vertical layout it does nothing and returns false.
     */
    public final boolean moveLeftIfAllowed() {
        return super.canClose();
    }

    public final boolean moveRightIfAllowed() {
        return super.canMove();
    }

    /**
     * Shows the host's back control once more than one screen is stacked; it always returns true,
     * so onConfirm reports success.
     */
    public final boolean ensureMenuOpen() {
        if (!getHost().isEmpty()) {
            if (getHost().getStackSize() > 1) {
                getHost().setBackVisible(true);
            }
        }
        return true;
    }

    public boolean onConfirm() {
        return ensureMenuOpen();
    }

    public final boolean isTopScreen() {
        if (!getHost().isEmpty()) {
            if (getHost().peek() == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        if (active) {
            // A screen that is neither full nor fixed fills its scrolled bounds before its rows
            // are drawn over them.
            if (!full && !fixed) {
                int[] rect = getScrolledBounds(false);
                Rect.fill(rect);
            }
            super.paint(g);
        }
    }

    public final Widget createItem(int keyId) {
        return createLabel(GameScreen2.getText(keyId));
    }

    public final Widget createLabel(String text) {
        return createAlignedLabel(text, 2);
    }

    public final Widget createAlignedLabel(String text, int alignment) {
        Widget label = new Widget("", this, null);
        itemCount++;
        ScreenFactory.applyFocusTheme(label);
        label.setText(text, false);
        // ListPanel's focus moves stop only on pressed rows; createTextFor clears this flag, so
        // its labels are skipped.
        label.setPressed(true);
        label.setEnabled(true);
        // Each row takes this screen's content width, so every row spans the list.
        label.fixedWidth = getContentWidth();
        label.backgroundState.setAlign(alignment);
        return label;
    }

    public final ButtonWidget createSoftkey(int keyId, int buttonId) {
        return createSoftkeyLabel(GameScreen2.getText(keyId), buttonId);
    }

    public final ButtonWidget createSoftkeyLabel(String text, int buttonId) {
        ButtonWidget button = new ButtonWidget(this, null, buttonId, null);
        itemCount++;
        ScreenFactory.applyFocusTheme(button);
        button.setText(text, false);
        button.setPressed(true);
        button.setEnabled(true);
        button.fixedWidth = getContentWidth();
        return button;
    }

    public final void centerLayout() {
        layoutAt(0);
    }

    public final void layoutAt(int yOffset) {
        int screenH = Display3.getHeight();
        int rowH = backgroundState.getPalette().lineAdvance + backgroundState.getPalette().lineGap;
        // Centres the counted rows vertically and then shifts them by yOffset. For example, a
        // 320-pixel screen with 6 rows and a 20-pixel row step gives (320 - 120) >> 1 = 100 as the
        // first row's offset.
        marginBottom = ((screenH - itemCount * rowH) >> 1) + yOffset;
    }

    public final Label createText(int keyId) {
        return createTextFor(keyId, this);
    }

    public static Label createTextFor(int keyId, Widget parent) {
        Label label = new Label(parent, keyId);
        label.setPressed(false);
        label.setEnabled(false);
        label.backgroundState.loadImage(keyId);
        // With autoSize false, the list layout neither places this label nor moves past it.
        label.autoSize = false;
        return label;
    }

    public final void setTitle(int keyId) {
        setTitleText(GameScreen2.getText(keyId));
    }

    public final void setTitleText(String text) {
        // hasText records that a header or footer has been set; each setter leaves the other text
        // as it was.
        hasText = true;
        headerText = text;
    }

    public final void setFooterFromId(int keyId) {
        setFooterText(GameScreen2.getText(keyId));
    }

    public final void setFooterText(String text) {
        hasText = true;
        footerText = text;
    }

    /**
     * Told by the host when this screen comes on top (0) or leaves the top (1); only the top
     * screen takes input.
     */
    public final void setCanAdvance(int state) {
        enabledFlag = state == 0;
    }

    public final void setSelection(int index) {
        focusIndex(index);
    }

    /**
     * The option row at index, for its caller to fill in.
     */
    public final Widget setOption(int index) {
        return getChild(index);
    }

    /**
     * The list's own update, for subclasses that replace update.
     */
    public final void refresh() {
        super.update();
    }

    public boolean scrollUp() {
        // Scrolls by one palette line; a negative y moves the view up.
        scrollBy(0, -backgroundState.getPalette().lineAdvance);
        return true;
    }

    public boolean scrollDown() {
        scrollBy(0, backgroundState.getPalette().lineAdvance);
        return true;
    }

    public final boolean hasAnimations() {
        return isAnimating();
    }

    public final void updateAnimations() {
        updateTree();
    }
}
