/**
 * Holds child widgets, keeps at most one of them focused, and moves focus among the pressed
 * children either vertically (layoutMode 0) or horizontally (layoutMode 1). The four move methods
 * wrap around and skip children whose pressed flag is clear; a move on the other axis does
 * nothing. Each update first moves focus off a child that is no longer pressed, then runs the
 * widget update, then lays out the autoSize children in a stack that starts at marginRight and
 * marginBottom.
 */
public class ListPanel extends Widget {

    public boolean autoSelect;
    public int layoutMode;

    public ListPanel(Widget parent, int layoutMode, int[] bounds) {
        super("", parent, bounds);
        this.layoutMode = layoutMode;
        backgroundState.setFlags(2);
        autoSelect = true;
    }

    @Override
    public final void addChild(Widget child) {
        super.addChild(child);
        // The first child added takes focus, so the move methods have a start index.
        if (findFocusedIndex() == -1) {
            focusChild(child);
        }
    }

    @Override
    public boolean canFocus() {
        return moveToPrevVertical();
    }

    public final boolean moveToPrevVertical() {
        if (layoutMode != 0) {
            return false;
        }
        if (getChildCount() != 0) {
            int start;
            int i = start = findFocusedIndex();
            // Steps back with wraparound until it finds a pressed child; if it returns to the
            // start, focus stays where it was. For example, with 3 children, focus at 0 and child
            // 2 not pressed, child 2 is skipped and focus lands on 1.
            do {
                if (--i < 0) {
                    i = getChildCount() - 1;
                }
                if (i == start) {
                    break;
                }
            } while (!((Widget) getChild(i)).pressed);
            focusIndex(i);
        }
        // Vertical moves return false and horizontal moves return true.
        return false;
    }

    @Override
    public boolean canScroll() {
        return moveToNextVertical();
    }

    public final boolean moveToNextVertical() {
        if (layoutMode != 0) {
            return false;
        }
        if (getChildCount() != 0) {
            int start;
            int i = start = findFocusedIndex();
            do {
                if (++i >= getChildCount()) {
                    i = 0;
                }
                if (i == start) {
                    break;
                }
            } while (!((Widget) getChild(i)).pressed);
            focusIndex(i);
        }
        return false;
    }

    @Override
    public boolean canMove() {
        return moveToNextHorizontal();
    }

    public final boolean moveToNextHorizontal() {
        if (layoutMode != 1) {
            return false;
        }
        if (getChildCount() != 0) {
            int start;
            int i = start = findFocusedIndex();
            do {
                if (++i >= getChildCount()) {
                    i = 0;
                }
                if (i == start) {
                    break;
                }
            } while (!((Widget) getChild(i)).pressed);
            focusIndex(i);
        }
        return true;
    }

    @Override
    public boolean canClose() {
        return moveToPrevHorizontal();
    }

    public final boolean moveToPrevHorizontal() {
        if (layoutMode != 1) {
            return false;
        }
        if (getChildCount() != 0) {
            int start;
            int i = start = findFocusedIndex();
            do {
                if (--i < 0) {
                    i = getChildCount() - 1;
                }
                if (i == start) {
                    break;
                }
            } while (!((Widget) getChild(i)).pressed);
            focusIndex(i);
        }
        return true;
    }

    @Override
    public final void onInit() {
        layoutChildren();
    }

    public final void layoutChildren() {
        // Layout starts at marginRight and marginBottom; BaseScreen.layoutAt sets marginBottom to
        // centre its rows.
        int x = marginRight;
        int y = marginBottom;
        if (layoutMode == 0) {
            for (int i = 0; i < children.size(); i++) {
                Widget w = (Widget) children.get(i);
                if (w.autoSize) {
                    int cy = y + w.marginBottom;
                    int[] r = Rect.create(
                            x + w.marginRight + w.marginLeft,
                            cy + w.marginTop,
                            x + w.marginRight + w.marginLeft + w.getContentWidth(),
                            cy + w.marginTop + w.getContentHeight());
                    // The next row starts after this child's marginBottom and content height;
                    // marginTop shifts this child down without moving the rows after it.
                    y = cy + w.getContentHeight();
                    w.setBounds(r);
                }
            }
            return;
        }
        if (layoutMode == 1) {
            for (int i = 0; i < children.size(); i++) {
                Widget w = (Widget) children.get(i);
                // Children with autoSize false are neither placed nor counted in the running
                // position.
                if (w.autoSize) {
                    int cx = x + w.marginRight;
                    int[] r = Rect.create(
                            cx + w.marginLeft,
                            y + w.marginBottom + w.marginTop,
                            cx + w.marginLeft + w.getContentWidth(),
                            y + w.marginBottom + w.marginTop + w.getContentHeight());
                    x = cx + w.getContentWidth();
                    w.setBounds(r);
                }
            }
        }
    }

    @Override
    public void update() {
        // Focus is corrected before the update and layout runs after it, so size changes made
        // during the update are placed in the same frame.
        autoAdvance();
        super.update();
        onInit();
    }

    public final Widget getOwner() {
        if (findFocusedIndex() != -1) {
            return (Widget) getChild(findFocusedIndex());
        }
        return null;
    }

    public void autoAdvance() {
        if (findFocusedIndex() == -1) {
            return;
        }
        // A focused child that is no longer pressed passes focus to the next pressed child along
        // the list's axis.
        if (((Widget) getChild(findFocusedIndex())).pressed) return;
        if (layoutMode == 0) {
            canScroll();
        } else if (layoutMode == 1) {
            canMove();
        }
    }

    public final int findFocusedIndex() {
        // Returns the last focused child, or -1 when no child is focused.
        int found = -1;
        for (int i = 0; i < children.size(); i++) {
            Widget w = (Widget) children.get(i);
            if (w.focused) {
                found = i;
            }
        }
        return found;
    }

    public final void focusIndex(int index) {
        focusChild((Widget) getChild(index));
    }

    public final void focusChild(Widget child) {
        // Clears every child first, so only one is focused; it scrolls the child into view only
        // when autoSelect is set.
        clearFocus();
        child.setFocused(true);
        if (!autoSelect) return;
        scrollToChild(child);
    }

    public final void clearFocus() {
        for (int i = 0; i < children.size(); i++) {
            Widget w = (Widget) children.get(i);
            w.setFocused(false);
        }
    }
}
