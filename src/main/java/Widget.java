/*
 * Base node of a retained widget tree. Each widget keeps its bounds relative to its parent, holds
 * child lists for updating and drawing, runs a list of effects, and paints its own frame,
 * background, scroll arrows and text before its children. Building a widget with a parent
 * registers it as that parent's child and links its styles to the parent's, so position, clipping
 * and style are all resolved by walking up the parent chain. update steps effects, then updates
 * children, then applies removals requested through scheduleRemoval, so a removal asked for while
 * children are being walked takes effect only at the end of the parent's pass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget {
    /**
     * These arrow images are shared by every widget, and each constructor reloads them from the
     * resource archive. The up arrow alternates with scrollLeftImage, and the down arrow
     * alternates with scrollRightImage.
     */
    public static Image scrollDownImage;
    public static Image scrollLeftImage;
    public static Image scrollRightImage;
    public static Image scrollUpImage;
    /**
     * Scroll-arrow animation state: paint adds arrowStep to arrowTimer, and once the timer reaches
     * 65535 it flips both frames between 0 and 1 and restarts the timer at 0.
     */
    public int arrowFrame;
    public int arrowFrameDown;
    public int arrowStep;
    public int arrowTimer;
    /**
     * When false, paint draws nothing for this widget or its children, and updateTree skips
     * effects, children and pending removals.
     */
    public boolean active;
    /**
     * A rectangle as built by Rect: indexes 0 and 1 hold left and top, 2 and 3 hold right and
     * bottom, and 4 and 5 hold width and height, all relative to the parent's scrolled origin.
     */
    public int[] bounds;
    public boolean centerArrows;
    /**
     * Children in insertion order, which update walks. drawList holds the same widgets and sets
     * the paint order, so later entries paint over earlier ones.
     */
    public Vector children;
    public Vector drawList;
    /**
     * enabled, focused and pressed together choose which of the three state styles getCurrentState
     * returns.
     */
    public boolean enabled;
    public boolean enabledFlag;
    public Vector effects;
    /**
     * A value of -1 means the size is measured from text and padding; any other value is returned
     * unchanged as the content size.
     */
    public int fixedHeight;
    public int fixedWidth;
    public boolean focused;
    /**
     * Capacity passed to ensureCapacity before each append to the child, draw, removal and effect
     * lists; init sets it to 25.
     */
    public int initialCapacity;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public boolean mirror = false;
    public Widget parent;
    /**
     * Children waiting to leave children and drawList at the end of updateTree; each widget
     * appears here at most once.
     */
    public Vector pendingRemoval;
    public boolean pressed;
    public boolean scrollable;
    /**
     * Scroll offsets that getScrolledBounds subtracts from this widget's content origin;
     * setScrollX and setScrollY keep them between 0 and the maximum.
     */
    public int scrollX;
    public int scrollY;
    public int textStyle;

    private int textWrapWidth;
    public String textLabel;
    public int typeCode;
    public String text;
    public boolean textBold;
    /**
     * The style chain: the three state styles use backgroundState as their parent, and syncState
     * points backgroundState at the parent widget's style that matches this widget's state.
     */
    public Style backgroundState = new Style();
    public Style normalStyle = new Style();
    public Style activeStyle = new Style();
    public Style defaultStyle = new Style();
    public boolean autoSize;
    /**
     * When true, updateTree steps effects and drops finished ones; when false, each update
     * finishes all of them at once.
     */
    public boolean ownsEffects;
    /**
     * False to paint no border and fill around the widget.
     */
    public boolean drawFrame = true;
    public int rowHeight;

    /**
     * Without given bounds, the widget starts with an empty rectangle and autoSize on.
     */
    public Widget(String strText, Widget parent) {
        init(strText, parent, null);
    }

    public Widget(String strText, Widget parent, int[] bounds) {
        init(strText, parent, bounds);
    }

    /**
     * Appends the child to both the update list and the paint list. init calls this for every
     * widget built with a parent, so adding the same widget again lists it twice.
     */
    public void addChild(Widget child) {
        children.ensureCapacity(initialCapacity);
        drawList.ensureCapacity(initialCapacity);
        children.addElement(child);
        drawList.addElement(child);
    }

    /**
     * Appends the effect so that updateTree steps it until its isDone reports true.
     */
    public void addEffect(Effect effect, int loop) {
        effects.ensureCapacity(initialCapacity);
        effects.addElement(effect);
    }

    /**
     * The base capability checks and handlers all answer false; subclasses override the ones they
     * support.
     */
    public boolean canClose() {
        return false;
    }

    /**
     * Action 6 in canDoLocal lands here, so in the base class it runs onConfirm.
     */
    public boolean canConfirmNow() {
        return this.onConfirm();
    }

    public boolean canDo(int action) {
        return canDoLocal(action);
    }

    /**
     * Asks the owner first, and a true answer returns true without running the local handler.
     * Otherwise actions 0 to 6 select canFocus, canScroll, canClose, canMove, onActivate,
     * onConfirm or canConfirmNow, and any other code gives false. Codes 4 to 6 run handlers, so
     * asking about them can trigger those handlers' effects.
     */
    public final boolean canDoLocal(int action) {
        boolean result = false;
        Widget owner = getOwner();
        if (owner != null) {
            result = owner.canDo(action);
        }

        if (!result) {
            switch (action) {
                case 0:
                    result = canFocus();
                    break;
                case 1:
                    result = canScroll();
                    break;
                case 2:
                    result = canClose();
                    break;
                case 3:
                    result = canMove();
                    break;
                case 4:
                    result = onActivate();
                    break;
                case 5:
                    result = onConfirm();
                    break;
                case 6:
                    result = canConfirmNow();
                    break;
                default:
                    break;
            }

            return result;
        } else {
            return true;
        }
    }

    public boolean canFocus() {
        return false;
    }

    public boolean canMove() {
        return false;
    }

    public boolean canScroll() {
        return false;
    }

    public boolean onActivate() {
        return false;
    }

    public boolean onConfirm() {
        return false;
    }

    public boolean dispatchEvent(int eventCode) {
        return dispatchToChildren(eventCode);
    }

    /**
     * Sends the code to each direct child, whose dispatchEvent may recurse further; the children's
     * results are ignored and the method returns false.
     */
    public final boolean dispatchToChildren(int eventCode) {
        for (int i = 0; i < this.children.size(); i++) {
            ((Widget) this.children.elementAt(i)).dispatchEvent(eventCode);
        }

        return false;
    }

    /**
     * Gives the viewport: this widget's bounds offset by the parent's scrolled origin, so children
     * move with the parent's scroll. Example: with a root at 0, a parent with top 20 and scrollY 8
     * has a scrolled top of 12, so a child with top 5 sits at 17. The width and height entries are
     * copied without being shifted. A root returns its own bounds array rather than a copy, so
     * callers here copy it before changing it.
     */
    public final int[] getAbsoluteBounds(boolean clipped) {
        if (this.parent != null) {
            int[] parentBounds = Rect.copy(this.parent.getScrolledBounds(clipped));
            int[] result = Rect.copy(this.bounds);
            result[0] += parentBounds[0];
            result[1] += parentBounds[1];
            result[2] += parentBounds[0];
            result[3] += parentBounds[1];
            // With clipped set, the result is trimmed to the parent's scrolled rectangle.
            if (clipped) {
                result = Rect.intersect(result, parentBounds);
            }

            return result;
        } else {
            return this.bounds;
        }
    }

    /**
     * Being disabled outranks every other state, and activeStyle needs both focused and pressed.
     * init leaves pressed true and focused false, so a new enabled widget starts on normalStyle.
     */
    public final Style getCurrentState() {
        if (!this.enabled) {
            return this.defaultStyle;
        } else if (this.focused && this.pressed) {
            return this.activeStyle;
        } else {
            return this.normalStyle;
        }
    }

    /**
     * Example: with no fixed height, text 12 pixels high and padding 3, the result is 12 + 3 + 3 =
     * 18; with no font it is 6.
     */
    public int getContentHeight() {
        if (fixedHeight != -1) {
            return fixedHeight;
        } else {
            BitmapFont font = getCurrentState().getPalette();
            if (font != null) {
                return font.measureHeight(text, textBold, textStyle)
                        + getCurrentState().getPadding() + getCurrentState().getPadding();
            } else {
                return getCurrentState().getPadding() + getCurrentState().getPadding();
            }
        }
    }

    /**
     * Follows the same rule as getContentHeight, along the horizontal axis.
     */
    public int getContentWidth() {
        if (fixedWidth != -1) {
            return fixedWidth;
        } else {
            BitmapFont font = getCurrentState().getPalette();
            if (font != null) {
                return font.measureWidth(text, textBold, textStyle)
                        + getCurrentState().getPadding() + getCurrentState().getPadding();
            } else {
                return getCurrentState().getPadding() + getCurrentState().getPadding();
            }
        }
    }

    /**
     * elementAt throws for an index outside 0 to getChildCount() - 1.
     */
    public final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Takes the larger of the widest child right edge and the content width, subtracts this
     * widget's width, and never goes below 0. Example: a child right edge of 150, a content width
     * of 100 and a width of 120 give 30.
     */
    public final int getMaxScrollX() {
        int maxX = 0;

        for (int i = 0; i < children.size(); i++) {
            Widget child = (Widget) children.elementAt(i);
            if (child.bounds[2] > maxX) {
                maxX = child.bounds[2];
            }
        }

        int contentWidth = getContentWidth();
        if (contentWidth > maxX) {
            maxX = contentWidth;
        }

        maxX -= bounds[4];
        if (maxX < 0) {
            maxX = 0;
        }

        return maxX;
    }

    public final int getMaxScrollY() {
        int maxY = 0;

        //Determine longest child's bottom
        if (children.size() == 0 && backgroundState.getPalette() != null){
            // With no children, the height is measured with the background style's font and bold
            // text, whatever textBold holds.
            maxY = backgroundState.getPalette().measureHeight(text, true, textStyle);
        } else {
            for (int i = 0; i < children.size(); i++) {
                Widget child = (Widget) children.elementAt(i);
                if (child.bounds[3] > maxY) {
                    maxY = child.bounds[3];
                }
            }
        }

        //Check content height
        int contentHeight = getContentHeight();

        if (contentHeight > maxY) {
            maxY = contentHeight;
        }

        //Adjust for view height
        maxY -= bounds[5];
        if (maxY < 0) {
            maxY = 0;
        }

        return maxY;
    }

    public Widget getOwner() {
        return null;
    }

    /**
     * Works like getAbsoluteBounds but also subtracts this widget's own scroll, giving the place
     * where its content is drawn; children call this on their parent to place themselves. A root
     * returns its bounds unshifted, so a root's scroll does not move its content.
     */
    public final int[] getScrolledBounds(boolean clipped) {
        if (this.parent != null) {
            int[] parentBounds = this.parent.getScrolledBounds(clipped);
            int[] result = Rect.copy(this.bounds);
            result[0] += parentBounds[0] - this.scrollX;
            result[1] += parentBounds[1] - this.scrollY;
            result[2] += parentBounds[0] - this.scrollX;
            result[3] += parentBounds[1] - this.scrollY;
            if (clipped) {
                result = Rect.intersect(result, parentBounds);
            }

            return result;
        } else {
            return this.bounds;
        }
    }

    /**
     * Picks the parent's style that matches this widget's own enabled, focused and pressed flags,
     * the same choice getCurrentState makes locally.
     */
    public final Style getParentState() {
        if (this.parent != null) {
            if (!this.enabled) {
                return this.parent.defaultStyle;
            } else if (this.focused && this.pressed) {
                return this.parent.activeStyle;
            } else {
                return this.parent.normalStyle;
            }
        } else {
            return null;
        }
    }

    /**
     * Checks direct children only.
     */
    public final boolean hasChild(Widget child) {
        return children.indexOf(child) != -1;
    }

    /**
     * Resets every field, then registers with the parent and links the styles; both constructors
     * go through here.
     */
    public final void init(String strText, Widget parent, int[] bounds) {
        this.bounds = Rect.create(0, 0, 0, 0);
        this.parent = parent;
        this.enabled = true;
        this.pressed = true;
        this.active = true;
        this.text = strText;
        this.fixedWidth = -1;
        this.fixedHeight = -1;
        this.autoSize = true;
        this.scrollable = true;
        this.ownsEffects = true;
        this.typeCode = -1;
        this.textWrapWidth = Integer.MAX_VALUE;
        this.initialCapacity = 25;
        this.children = new Vector();
        this.drawList = new Vector();
        this.pendingRemoval = new Vector();
        this.effects = new Vector();
        // Given bounds are copied, and they turn autoSize off.
        if (bounds != null) {
            this.bounds = Rect.copy(bounds);
            this.autoSize = false;
        } else {
            this.autoSize = true;
        }

        if (parent != null) {
            parent.addChild(this);
            // syncState, called below, replaces this parent link with the parent's state style.
            this.backgroundState.parent = parent.backgroundState;
            this.normalStyle.parent = this.backgroundState;
            this.activeStyle.parent = this.backgroundState;
            this.defaultStyle.parent = this.backgroundState;
        } else {
            this.backgroundState.parent = null;
            this.normalStyle.parent = this.backgroundState;
            this.activeStyle.parent = this.backgroundState;
            this.defaultStyle.parent = this.backgroundState;
        }

        syncState();
        // The shared arrow images are reloaded each time a widget is built.
        scrollUpImage = ResourceArchive.getImage(375);
        scrollLeftImage = ResourceArchive.getImage(376);
        scrollDownImage = ResourceArchive.getImage(377);
        scrollRightImage = ResourceArchive.getImage(378);
        // With a step of 5957, the timer reaches 65535 on the 12th paint (11 × 5957 = 65527 is
        // still below it), so the arrow frames flip every 12 painted frames.
        arrowStep = 5957;
    }

    /**
     * True if this widget or any descendant has an effect; the walk stops at the first one found.
     */
    public boolean isAnimating() {
        boolean animating = effects.size() != 0;

        for (int i = 0; i < children.size() && !animating; i++) {
            animating = ((Widget) children.elementAt(i)).isAnimating();
        }

        return animating;
    }

    /**
     * True when this widget's own effect list is non-empty; descendants are not checked.
     */
    public boolean hasEffects(int flags) {
        boolean hasAnything = effects.size() != 0;
        return hasAnything;
    }

    /**
     * By default the notice passes down the whole subtree; subclasses override this to react to
     * it.
     */
    public void notifyEffectEnd() {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).notifyEffectEnd();
        }
    }

    public void propagateRefresh(int flags) {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).propagateRefresh(flags);
        }
    }

    /**
     * Finishes all pending effects and clears them.
     */
    public void finishEffects() {
        // Walks from the end so that removeElementAt does not shift entries still to be visited;
        // the subtree is notified once for each effect finished.
        for (int i = effects.size() - 1; i >= 0; i--) {
            ((Effect) effects.elementAt(i)).finish();
            this.notifyEffectEnd();
            effects.removeElementAt(i);
        }

        effects.removeAllElements();
    }

    /**
     * Clear all pending effects immediately.
     */
    public void removeAllEffects() {
        effects.removeAllElements();
    }

    public void onInit() { }

    /**
     * Draws in this order: frame fill and stripes, then a patterned or image background, border
     * strips, scroll arrows, text, and finally children. validBounds is the visible viewport
     * clipped by every ancestor and by the screen, while borderBounds0 is the scrolled content
     * position, so images and text move with scrollY while the clipping stays fixed.
     */
    public void paint(Graphics g) {
        if (active) {
            Style stateStyle = this.getCurrentState();
            int borderWidth = stateStyle.getBorderWidth();
            int topBorderColor = stateStyle.fillColor();
            int bottomBorderColor = topBorderColor;
            int rightBorderColor = topBorderColor;
            int leftBorderColor = topBorderColor;
            // With a zero border width, every side colour stays equal to the fill colour.
            if (borderWidth != 0) {
                topBorderColor = stateStyle.topBorderColor();
                bottomBorderColor = stateStyle.bottomBorderColor();
                rightBorderColor = stateStyle.rightBorderColor();
                leftBorderColor = stateStyle.leftBorderColor();
            }

            int shadeLevel = stateStyle.shade();
            int[] borderBounds0 = Rect.copy(this.getScrolledBounds(false));
            int[] validBounds = Rect.copy(this.getAbsoluteBounds(false));
            this.toAbsolute(validBounds);
            int fillColor = stateStyle.fillColor();
            int[] clippedBounds = Rect.intersect(borderBounds0, validBounds);
            if (drawFrame && stateStyle.hasBorder() && (stateStyle.hasTopBorder() || stateStyle.hasRightBorder()
                    || stateStyle.hasBottomBorder() || stateStyle.hasLeftBorder())) {
                Rect.fillRect(g, fillColor, clippedBounds[0], clippedBounds[1],
                        clippedBounds[4], clippedBounds[5]);
                if (stateStyle.hasStripes()) {
                    int spacing = stateStyle.stripeSpacing();
                    int stripeColor = stateStyle.stripeColor();
                    int stripeStart = clippedBounds[1];
                    int stripeEnd = clippedBounds[1] + clippedBounds[5];

                    // The do-while draws at least one stripe even when the area has no height.
                    // Lines sit spacing + 1 pixels apart; for example, spacing 2 gives rows at
                    // top, top + 3 and top + 6.
                    do {
                        g.setColor(stripeColor);
                        g.drawLine(clippedBounds[0], stripeStart,
                                clippedBounds[0] + clippedBounds[4], stripeStart);
                        stripeStart += spacing + 1;
                    } while (stripeStart < stripeEnd);
                }
            }

            if (stateStyle.patterned) {
                g.setColor(0);
                g.setClip(validBounds[0], validBounds[1], validBounds[4], validBounds[5]);
                g.fillRect(0, 0, Display3.getWidth(), Display3.getHeight());
                g.setColor(-8388480);

                for (int i = 0; i < 5; i++) {
                    g.drawLine(0, i * 3, Display3.getWidth(), i * 3);
                }

                int stripeTop = Display3.getHeight() - 15;
                stripeTop += 2;

                for (int i = 0; i < 5; i++) {
                    g.drawLine(0, stripeTop + i * 3, Display3.getWidth(), stripeTop + i * 3);
                }
            } else {
                Image bgImage = stateStyle.getImage();
                if (bgImage != null) {
                    // A background exactly the size of the screen first clears the whole screen to
                    // black.
                    if (bgImage.getWidth() == Display3.getWidth() && bgImage.getHeight() == Display3.getHeight()) {
                        g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
                        g.setColor(0);
                        g.fillRect(0, 0, Display3.getWidth(), Display3.getHeight());
                    }

                    // Mirror draws the image centred (anchor 3, HCENTER | VCENTER) on the viewport
                    // centre moved one pixel left, with the clip also shifted one pixel up and
                    // left; otherwise the image is anchored top-left (20, TOP | LEFT) at the
                    // scrolled origin.
                    if (mirror) {
                        g.setClip(validBounds[0] - 1, validBounds[1] - 1, validBounds[4], validBounds[5]);
                        g.drawImage(bgImage, validBounds[0] + (validBounds[4] >> 1) - 1,
                                validBounds[1] + (validBounds[5] >> 1), 3);
                    } else {
                        g.setClip(validBounds[0], validBounds[1], validBounds[4], validBounds[5]);
                        g.drawImage(bgImage, borderBounds0[0], borderBounds0[1], 20);
                    }

                    g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
                }
            }

            if (drawFrame && stateStyle.hasBorder() && (stateStyle.hasTopBorder() || stateStyle.hasRightBorder()
                    || stateStyle.hasBottomBorder() || stateStyle.hasLeftBorder())) {
                // Each side sets a clip to exactly its border strip, so the fill, which is passed
                // edge coordinates as its size, colours only that strip. Example: left 10, top 20,
                // width 50 and border 2 give a top-strip clip at (8, 18) that is 54 by 2.
                if (stateStyle.hasTopBorder()) {
                    g.setClip(clippedBounds[0] - borderWidth, clippedBounds[1] - borderWidth,
                            clippedBounds[4] + (borderWidth << 1), borderWidth);
                    g.setColor(topBorderColor);
                    g.fillRect(clippedBounds[0] - borderWidth, clippedBounds[1] - borderWidth,
                            clippedBounds[0] + clippedBounds[4] + (borderWidth << 1), clippedBounds[1]);
                }

                if (stateStyle.hasBottomBorder()) {
                    g.setClip(clippedBounds[0] - borderWidth, clippedBounds[1] + clippedBounds[5],
                            clippedBounds[4] + (borderWidth << 1), borderWidth);
                    g.setColor(bottomBorderColor);
                    g.fillRect(clippedBounds[0] - borderWidth, clippedBounds[1] + clippedBounds[5],
                            clippedBounds[0] + clippedBounds[4] + (borderWidth << 1),
                            clippedBounds[1] + clippedBounds[5] + borderWidth);
                }

                if (stateStyle.hasRightBorder()) {
                    g.setClip(clippedBounds[0] + clippedBounds[4], clippedBounds[1],
                            borderWidth, clippedBounds[5]);
                    g.setColor(rightBorderColor);
                    g.fillRect(clippedBounds[0] + clippedBounds[4], clippedBounds[1],
                            clippedBounds[0] + clippedBounds[4] + borderWidth, clippedBounds[1] + clippedBounds[5]);
                }

                if (stateStyle.hasLeftBorder()) {
                    g.setClip(clippedBounds[0] - borderWidth, clippedBounds[1],
                            borderWidth, clippedBounds[5]);
                    g.setColor(leftBorderColor);
                    g.fillRect(clippedBounds[0] - borderWidth, clippedBounds[1],
                            clippedBounds[0], clippedBounds[1] + clippedBounds[5]);
                }
            }

            if (stateStyle.hasBorder()) {
                g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
            }

            // Arrows appear only when the content can scroll vertically and scrolling is enabled;
            // the up arrow needs scrollY above 0, and the down arrow needs scrollY below the
            // maximum.
            if (this.getMaxScrollY() != 0 && scrollable) {
                boolean canScrollUp = scrollY > 0;
                boolean canScrollDown = scrollY < this.getMaxScrollY();
                arrowTimer += arrowStep;
                if (arrowTimer >= 65535) {
                    arrowFrame = 1 - arrowFrame;
                    arrowFrameDown = 1 - arrowFrameDown;
                    arrowTimer = 0;
                }

                if (canScrollUp) {
                    Image scrollImage = null;
                    if (arrowFrame == 0) {
                        scrollImage = scrollUpImage;
                    } else {
                        scrollImage = scrollLeftImage;
                    }

                    int[] scrollBounds = Rect.create(0, 0, scrollImage.getWidth(), scrollImage.getHeight());
                    // By default the up-arrow clip starts at the viewport's right edge, one pixel
                    // below its top; centerArrows instead centres it horizontally just above the
                    // top edge.
                    int[] clipBounds = Rect.create(validBounds[2], validBounds[1] + 1,
                            validBounds[2] - 1, validBounds[1] + scrollImage.getHeight() + 1);
                    if (centerArrows) {
                        Rect.set(clipBounds, validBounds[0] + (validBounds[4] >> 1) - (scrollBounds[4] >> 1),
                                validBounds[1] - scrollBounds[5],
                                validBounds[0] + (validBounds[4] >> 1) + (scrollBounds[4] >> 1), validBounds[1]);
                    }

                    g.setClip(clipBounds[0], clipBounds[1], scrollBounds[4], scrollBounds[5]);
                    g.drawImage(scrollImage, clipBounds[0], clipBounds[1], 20);
                    g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
                }

                if (canScrollDown) {
                    Image scrollImage = null;
                    if (arrowFrameDown == 0) {
                        scrollImage = scrollDownImage;
                    } else {
                        scrollImage = scrollRightImage;
                    }

                    int[] scrollBounds = Rect.create(0, 0, scrollImage.getWidth(), scrollImage.getHeight());
                    // By default the down arrow ends one pixel above the viewport's bottom edge at
                    // its right side; centerArrows instead centres it just below the bottom edge.
                    int[] clipBounds = Rect.create(validBounds[2], validBounds[3] - scrollBounds[5] - 1,
                            validBounds[2] - 1, validBounds[3] - 1);
                    if (centerArrows) {
                        Rect.set(clipBounds, validBounds[0] + (validBounds[4] >> 1) - (scrollBounds[4] >> 1),
                                validBounds[3],
                                validBounds[0] + (validBounds[4] >> 1) + (scrollBounds[4] >> 1),
                                validBounds[3] + scrollBounds[5]);
                    }

                    g.setClip(clipBounds[0], clipBounds[1], scrollBounds[4], scrollBounds[5]);
                    g.drawImage(scrollImage, clipBounds[0], clipBounds[1], 20);
                    g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
                }
            }

            BitmapFont font = stateStyle.getPalette();
            // Text is drawn only when a font exists and the text is non-null, non-empty and does
            // not start with a NUL character.
            if (font != null && text != null && !text.equals("") && text.charAt(0) != 0) {
                if (textWrapWidth != Integer.MAX_VALUE) {
                    font.markup.limit = textWrapWidth;
                }

                if (textLabel != null) {
                    font.markup.label = textLabel;
                }

                // A non-zero shadeEnd selects a shade range; otherwise a single shade from
                // shadeStart is used.
                if (stateStyle.shadeEnd() != 0) {
                    font.setShadeRange(stateStyle.shadeStart(), stateStyle.shadeEnd(), false);
                } else {
                    font.setShade(stateStyle.shadeStart(), false);
                }

                font.setClipRect(validBounds);
                font.shadeLevel = shadeLevel;
                font.charSpacing = stateStyle.charSpacing();
                font.lineGap = stateStyle.lineGap();
                font.horizontalAlign = stateStyle.horizontalAlign();
                font.verticalAlign = stateStyle.verticalAlign();
                // The text box is the scrolled rectangle inset by padding on the top and left,
                // with its right and bottom edges pulled in to fit the measured text. Example:
                // left 10, right 100, padding 2 and a text width of 40 give a box from 12 to 52.
                int[] textBounds = Rect.copy(borderBounds0);
                textBounds[0] += stateStyle.getPadding();
                textBounds[1] += stateStyle.getPadding();
                textBounds[2] = Math.min(textBounds[2] - stateStyle.getPadding(),
                        textBounds[0] + font.measureWidth(text, textBold, textStyle));
                textBounds[3] = Math.min(textBounds[3] - stateStyle.getPadding(),
                        textBounds[1] + font.measureHeight(text, textBold, textStyle));
                Rect.normalize(textBounds);
                g.setClip(0, 0, Display3.getWidth(), Display3.getHeight());
                font.layoutText(textBounds, text, textBold, textStyle);
            }

            // Children paint after this widget's content, so they appear over it, and they paint
            // only while this widget is active.
            paintChildren(g);
        }
    }

    public final void paintChildren(Graphics g) {
        for (int i = 0; i < drawList.size(); i++) {
            ((Widget) drawList.elementAt(i)).paint(g);
        }
    }

    /**
     * Duplicate requests are ignored; updateTree applies the removals.
     */
    public final void scheduleRemoval(Widget child) {
        if (this.pendingRemoval.indexOf(child) == -1) {
            this.pendingRemoval.ensureCapacity(this.initialCapacity);
            this.pendingRemoval.addElement(child);
        }
    }

    /**
     * Each axis is clamped to the range from 0 to its maximum before the setter, which clamps
     * again.
     */
    public final void scrollBy(int dx, int dy) {
        int newXScroll = scrollX + dx;
        int maxX = this.getMaxScrollX();
        if (newXScroll > maxX) {
            newXScroll = maxX;
        }

        if (newXScroll < 0) {
            newXScroll = 0;
        }

        this.setScrollX(newXScroll);
        int newYScroll = scrollY + dy;
        int maxY = this.getMaxScrollY();
        if (newYScroll > maxY) {
            newYScroll = maxY;
        }

        if (newYScroll < 0) {
            newYScroll = 0;
        }

        this.setScrollY(newYScroll);
    }

    /**
     * Handles direct children only. A child above the viewport top scrolls the view up by the
     * overshoot, and a child below the bottom then scrolls it down by that overshoot; both checks
     * use the child position measured before either scroll. Example: a viewport top of 50 and a
     * child top of 40 give scrollBy(0, -10).
     */
    public final void scrollToChild(Widget child) {
        if (this.hasChild(child)) {
            int[] allowedBounds = Rect.copy(this.getAbsoluteBounds(false));
            int[] childBounds = Rect.copy(child.getScrolledBounds(false));
            int dy = childBounds[1] - allowedBounds[1];
            if (dy < 0) {
                this.scrollBy(0, dy);
            }

            dy = childBounds[3] - allowedBounds[3];
            if (dy > 0) {
                this.scrollBy(0, dy);
            }
        }
    }

    /**
     * Writes the given values into the existing bounds array through Rect.assign.
     */
    public final void setBounds(int[] rect) {
        Rect.assign(bounds, rect);
    }

    /**
     * Each of the three state setters calls syncState, so the background style follows the
     * matching parent style.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        syncState();
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        syncState();
    }

    public final void setText(String str, boolean isBold) {
        this.text = str;
        this.textBold = isBold;
    }

    public final void setPressed(boolean pressed) {
        this.pressed = pressed;
        syncState();
    }

    public final void setScrollOptions(boolean scroll, boolean centerArrows) {
        scrollable = scroll;
        this.centerArrows = centerArrows;
    }

    /**
     * Unlike setScrollX and setScrollY, this applies no clamping.
     */
    public final void setScrollPosition(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Clamps to 0 first and then to getMaxScrollX, so a maximum of 0 forces the value to 0.
     */
    public final void setScrollX(int x) {
        scrollX = x;
        if (scrollX < 0) {
            scrollX = 0;
        }

        if (scrollX > getMaxScrollX()) {
            scrollX = getMaxScrollX();
        }
    }

    public final void setScrollY(int y) {
        scrollY = y;
        if (scrollY < 0) {
            scrollY = 0;
        }

        if (scrollY > getMaxScrollY()) {
            scrollY = getMaxScrollY();
        }
    }

    /**
     * Relinks backgroundState to the parent's style for the current state, or to null at the root.
     */
    public final void syncState() {
        this.backgroundState.parent = this.getParentState();
    }

    /**
     * Intersects the rectangle in place with this widget's absolute bounds and then, recursively,
     * with those of each ancestor below the root. The root step intersects with the screen
     * rectangle instead of its own bounds.
     */
    public final void toAbsolute(int[] bounds) {
        if (this.parent != null) {
            int[] absBounds = this.getAbsoluteBounds(false);
            Rect.assign(bounds, Rect.intersect(bounds, absBounds));
            this.parent.toAbsolute(bounds);
        } else {
            Rect.assign(bounds, Rect.intersect(bounds, Rect.create(0, 0, Display3.getWidth(), Display3.getHeight())));
        }
    }

    /**
     * Children are reached through this overridable method, so subclass overrides run during the
     * tree walk.
     */
    public void update() {
        this.updateTree();
    }

    public final void updateTree() {
        if (!this.active) {
            return;
        }

        Effect effect;
        if (this.ownsEffects) {
            // Walks backwards so that removing a finished effect does not skip the next one; an
            // effect that reports done is removed without another step, and the subtree is
            // notified.
            for (int i = effects.size() - 1; i >= 0; i--) {
                effect = (Effect) effects.elementAt(i);
                if (effect.isDone()) {
                    this.notifyEffectEnd();
                    effects.removeElementAt(i);
                } else {
                    effect.step();
                }
            }
        } else {
            this.finishEffects();
        }

        // Children update before pending removals are applied, so a child scheduled for removal
        // during this loop still updates in the current pass.
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).update();
        }

        int removalCount = pendingRemoval.size();

        // Each scheduled child leaves both lists, and its request is cleared.
        for (int i = removalCount - 1; i >= 0; i--) {
            Widget doomed = (Widget) pendingRemoval.elementAt(i);
            children.removeElement(doomed);
            drawList.removeElement(doomed);
            pendingRemoval.removeElementAt(i);
        }
    }
}
