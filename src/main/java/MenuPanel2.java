/**
 * A screen made of three widgets: a title bar, a body bar and a footer. The title bar is an
 * outlined frame and the body bar is a filled bar, and computeBounds sizes both from selectedIndex
 * and itemCount2, so the bar grows with the selection. The footer shows text 12293 above them.
 * setValue and selectFromBottom pick the index. When the index equals itemCount2, the two bars are
 * deactivated. update resizes only the body bar, so the title bar keeps the bounds it got in the
 * constructor.
 */
public class MenuPanel2 extends BaseScreen {

    public boolean dirty;
    public Widget titleBar;
    public Widget bodyBar;
    public Widget footer;
    /**
     * This is the divisor in computeBounds, so it must never be zero.
     */
    public int itemCount2 = 1;
    public int selectedIndex;

    public MenuPanel2(Display2 display) {
        super(display, 0);
        titleBar = new Widget("", this);

        // The title bar takes the body's box with its first two values lowered by one and its last
        // two raised by one. That is one unit larger on each side, so its 1-wide border sits
        // around the body bar.
        int[] bounds = computeBounds();
        bounds[0]--;
        bounds[2]++;
        bounds[1]--;
        bounds[3]++;

        titleBar.setBounds(bounds);
        titleBar.autoSize = false;
        titleBar.setScrollOptions(false, false);

        titleBar.backgroundState.setBorderWidth(1);
        titleBar.backgroundState.setBorderTopColor(10643369);
        titleBar.backgroundState.setBorderRightColor(10643369);
        titleBar.backgroundState.setBorderBottomColor(10643369);
        titleBar.backgroundState.setBorderLeftColor(10643369);
        titleBar.active = true;
        bodyBar = new Widget("", this);
        bodyBar.setBounds(Rect.copy(computeBounds()));
        bodyBar.autoSize = false;
        bodyBar.setScrollOptions(false, false);

        bodyBar.backgroundState.setFillColor(0x9F2071);
        bodyBar.backgroundState.setBorderWidth(1);
        bodyBar.backgroundState.setBorderTopColor(0);
        bodyBar.backgroundState.setBorderRightColor(0);
        bodyBar.backgroundState.setBorderBottomColor(0);
        bodyBar.backgroundState.setBorderLeftColor(0);
        bodyBar.active = true;
        footer = new Widget(GameScreen2.getText(12293), this);
        int w = Display3.getWidth();
        // The footer runs the full display width. Its height is 10 plus the bars' second bound
        // value, minus the measured height of its own text.
        footer.setBounds(Rect.create(0, 0, w, 10 + computeBounds()[1] - footer.backgroundState.getPalette().measureHeight(footer.text, false, 0)));
        footer.autoSize = false;
        footer.backgroundState.setFillMode(0);
        footer.backgroundState.setPadding(0);
        footer.backgroundState.setPadding(0);
        footer.backgroundState.setTextColor(65535);
        footer.backgroundState.setAlign(2);
        footer.backgroundState.setVerticalAlign(2);
        footer.active = true;
    }

    public void update() {
        bodyBar.setBounds(computeBounds());
        super.refresh();
    }

    public boolean onConfirm() {
        return true;
    }

    public final boolean canConfirmNow() {
        return true;
    }

    public final boolean onActivate() {
        // Reaching or passing the item count only sets dirty. Nothing in this class clears it
        // again.
        if (selectedIndex >= itemCount2) {
            dirty = true;
        }
        return true;
    }

    public final boolean canScroll() {
        return false;
    }

    public final boolean canFocus() {
        return false;
    }

    public final void setButtonsEnabled(boolean e) {
        titleBar.active = e;
        bodyBar.active = e;
        footer.active = e;
    }

    public final void setValue(int index) {
        selectedIndex = index;
        if (selectedIndex == itemCount2) {
            titleBar.active = false;
            bodyBar.active = false;
        }
    }

    public final void selectFromBottom(int index) {
        // This counts from the far end. With itemCount2 1, index 0 gives selectedIndex 0, and
        // index -1 gives 1, which hides the bars.
        selectedIndex = (itemCount2 - index) - 1;
        if (selectedIndex == itemCount2) {
            titleBar.active = false;
            bodyBar.active = false;
        }
    }

    public final int[] computeBounds() {
        // The bar widens in steps of 1/itemCount2 of the display width less 72. For a 240x320
        // display with selectedIndex 0 and itemCount2 1, w = 168 and x = (240-168)>>1 = 36, so the
        // bar is centred.
        int w = (((selectedIndex + 1) * (Display3.getWidth() - 72)) / itemCount2);
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        int x = (width - w) >> 1;
        // This subtracts height/8 + /32 + /64 + /1024, about 17% of the height, using shifts. For
        // a height of 320 that is 40+10+5+0 = 55, so y = 265. The bar is 5 high.
        int y = height - (((height >> 3) + (height >> 5) + (height >> 6) + (height >> 10)));
        return Rect.create(x, y, x + w, y + 5);
    }
}
