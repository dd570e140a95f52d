/*
 * Holds layout and drawing properties, each as a value plus a flag saying whether this style set
 * it, and resolves every read through a chain of parent styles. A getter returns the local value
 * when its flag is set, otherwise asks the parent, and falls back to a fixed default at the root:
 * 0 for numbers, 15 for opacity, null for the image and palette. Setters store the value and raise
 * the flag, so a set value, even 0, hides every ancestor's value. The has* queries walk the same
 * chain to tell an explicit setting from a default.
 */
import javax.microedition.lcdui.Image;

// Every property falls back to the parent style until it is set on this one.
public final class Style {
    /**
     * Next style consulted for any property not set here, with null ending the chain. The chain
     * must not loop back on itself, because every getter recurses through it with no depth limit.
     */
    public Style parent;
    /**
     * Each value field is read by its getter only while the matching Set flag is true; until then
     * the getter ignores the field and defers to the parent.
     */
    public int fontSize;
    public boolean fontSizeSet;
    public int lineSpacing;
    public boolean lineSpacingSet;
    public int indent;
    public boolean indentSet;
    public int ascent;
    public boolean ascentSet;
    public int offsetX;
    public boolean offsetXSet;
    public int offsetY;
    public boolean offsetYSet;
    public int leftBearing;
    public boolean leftBearingSet;
    public int rightBearing;
    public boolean rightBearingSet;
    public int kerning;
    public boolean kerningSet;
    public int lineHeight;
    public boolean lineHeightSet;
    public Image image;
    public boolean imageSet;
    /**
     * True only after clearImage: the style then deliberately shows no image and, because imageSet
     * is also true, does not inherit one either. setImage resets it, so the two image states never
     * hold at once.
     */
    public boolean imageCleared;
    public BitmapFont palette;
    public boolean paletteSet;
    public int columns;
    public boolean columnsSet;
    public int rows;
    public boolean rowsSet;
    public int imagePadding;
    public boolean imagePaddingSet;
    public int opacity;
    public boolean opacitySet;
    public int tracking;
    public boolean trackingSet;

    /**
     * Values written here are not marked as set, so getters still inherit from the parent; they
     * matter only to code that reads the public fields directly.
     */
    public Style() {
        imageCleared = false;

        opacity = 15;

        columns = 0;
        rows = 0;
    }

    /**
     * Ids of zero or below are ignored and leave the current image, inherited or local, untouched.
     * Any other id replaces this style's own image with the one from ResourceArchive.
     */
    public final void loadImage(int i) {
        if (i <= 0) {
            return;
        }

        Image img = ResourceArchive.getImage(i);
        setImage(img);
    }

    /**
     * Takes font i of the flow's font pool as this style's palette and marks it as set, which
     * stops inheritance even when that font is null.
     */
    public final void setPooledImage(int i) {
        BitmapFont font = GameScreen2.gameFlow.getItem(i);

        setPalette(font);
    }

    private void setPalette(BitmapFont font) {
        palette = font;
        paletteSet = true;
    }

    /**
     * Shared by both image loaders; clearing imageCleared here keeps an explicit clear from
     * surviving a later load.
     */
    private void setImage(Image img) {
        image = img;
        imageSet = true;
        imageCleared = false;
    }

    /**
     * Example: with a parent that set columns to 3 and this style unset, this returns 3; after
     * setColumns(1) here it returns 1 whatever the parent holds.
     */
    public final int getColumns() {
        if (columnsSet) {
            return columns;
        }

        if (parent != null) {
            return parent.getColumns();
        }

        return 0;
    }

    public final void setColumns(int value) {
        columns = value;

        columnsSet = true;
    }

    public final int getRows() {
        if (rowsSet) {
            return rows;
        }

        if (parent != null) {
            return parent.getRows();
        }

        return 0;
    }

    public final void setRows(int value) {
        rows = value;

        rowsSet = true;
    }

    public final int getTracking() {
        if (trackingSet) {
            return tracking;
        }

        if (parent != null) {
            return parent.getTracking();
        }

        return 0;
    }

    public final void setTracking(int value) {
        tracking = value;

        trackingSet = true;
    }

    /**
     * Unlike getTracking, this tells whether any style in the chain set tracking, so an explicit 0
     * gives true while an unset chain gives false.
     */
    public final boolean hasTracking() {
        if (trackingSet) {
            return true;
        }

        if (parent != null) {
            return parent.hasTracking();
        }

        return false;
    }

    /**
     * Declared apart from the other fields but follows the same value-plus-flag rule.
     */
    public int margin;
    public boolean marginSet;

    public int padding;
    public boolean paddingSet;

    public final int getMargin() {
        if (marginSet) {
            return margin;
        }

        if (parent != null) {
            return parent.getMargin();
        }

        return 0;
    }

    public final void setMargin(int value) {
        margin = value;

        marginSet = true;
    }

    public final int getPadding() {
        if (paddingSet) {
            return padding;
        }

        if (parent != null) {
            return parent.getPadding();
        }

        return 0;
    }

    public final void setPadding(int value) {
        padding = value;

        paddingSet = true;
    }

    /**
     * Example: a parent sets padding 4 and the child leaves it unset, so getPadding gives 4 and
     * hasPadding gives true; with nothing set anywhere they give 0 and false.
     */
    public final boolean hasPadding() {
        if (paddingSet) {
            return true;
        }

        if (parent != null) {
            return parent.hasPadding();
        }

        return false;
    }

    public int borderWidth;
    public boolean borderWidthSet;

    public final int getBorderWidth() {
        if (borderWidthSet) {
            return borderWidth;
        }

        if (parent != null) {
            return parent.getBorderWidth();
        }

        return 0;
    }

    public final void setBorderWidth(int value) {
        borderWidth = value;

        borderWidthSet = true;
    }

    public final boolean hasBorderWidth() {
        if (borderWidthSet) {
            return true;
        }

        if (parent != null) {
            return parent.hasBorderWidth();
        }

        return false;
    }

    public final int getFontSize() {
        if (fontSizeSet) {
            return fontSize;
        }

        if (parent != null) {
            return parent.getFontSize();
        }

        return 0;
    }

    public final void setFontSize(int value) {
        fontSize = value;

        fontSizeSet = true;
    }

    public final int getLineSpacing() {
        if (lineSpacingSet) {
            return lineSpacing;
        }

        if (parent != null) {
            return parent.getLineSpacing();
        }

        return 0;
    }

    public final void setLineSpacing(int value) {
        lineSpacing = value;

        lineSpacingSet = true;
    }

    public final boolean hasLineSpacing() {
        if (lineSpacingSet) {
            return true;
        }

        if (parent != null) {
            return parent.hasLineSpacing();
        }

        return false;
    }

    public final int getIndent() {
        if (indentSet) {
            return indent;
        }

        if (parent != null) {
            return parent.getIndent();
        }

        return 0;
    }

    public final void setIndent(int value) {
        indent = value;

        indentSet = true;
    }

    public final boolean hasIndent() {
        if (indentSet) {
            return true;
        }

        if (parent != null) {
            return parent.hasIndent();
        }

        return false;
    }

    public final int getAscent() {
        if (ascentSet) {
            return ascent;
        }

        if (parent != null) {
            return parent.getAscent();
        }

        return 0;
    }

    public final void setAscent(int value) {
        ascent = value;

        ascentSet = true;
    }

    public int descent;
    public boolean descentSet;

    public final int getDescent() {
        if (descentSet) {
            return descent;
        }

        if (parent != null) {
            return parent.getDescent();
        }

        return 0;
    }

    public final void setDescent(int value) {
        descent = value;

        descentSet = true;
    }

    public final int getOffsetX() {
        if (offsetXSet) {
            return offsetX;
        }

        if (parent != null) {
            return parent.getOffsetX();
        }

        return 0;
    }

    public final void setOffsetX(int value) {
        offsetX = value;
        offsetXSet = true;
    }

    /**
     * The root default is 15, matching the constructor's field value, so an unset chain and a
     * fresh style both read as 15 rather than 0.
     */
    public final int getOpacity() {
        if (opacitySet) {
            return opacity;
        }

        if (parent != null) {
            return parent.getOpacity();
        }

        return 15;
    }

    public final void setOpacity(int value) {
        opacity = value;

        opacitySet = true;
    }

    public final int getOffsetY() {
        if (offsetYSet) {
            return offsetY;
        }

        if (parent != null) {
            return parent.getOffsetY();
        }

        return 0;
    }

    public final void setOffsetY(int value) {
        offsetY = value;

        offsetYSet = true;
    }

    public final int getLeftBearing() {
        if (leftBearingSet) {
            return leftBearing;
        }

        if (parent != null) {
            return parent.getLeftBearing();
        }

        return 0;
    }

    public final void setLeftBearing(int value) {
        leftBearing = value;

        leftBearingSet = true;
    }

    public final int getRightBearing() {
        if (rightBearingSet) {
            return rightBearing;
        }

        if (parent != null) {
            return parent.getRightBearing();
        }

        return 0;
    }

    public final void setRightBearing(int value) {
        rightBearing = value;

        rightBearingSet = true;
    }

    public final int getKerning() {
        if (kerningSet) {
            return kerning;
        }

        if (parent != null) {
            return parent.getKerning();
        }

        return 0;
    }

    public final void setKerning(int value) {
        kerning = value;

        kerningSet = true;
    }

    public final int getLineHeight() {
        if (lineHeightSet) {
            return lineHeight;
        }

        if (parent != null) {
            return parent.getLineHeight();
        }

        return 0;
    }

    public final void setLineHeight(int value) {
        lineHeight = value;

        lineHeightSet = true;
    }

    /**
     * A null result means either that no style in the chain set an image, or that the nearest
     * style with imageSet holds null after clearImage or a null load. imageCleared tells the
     * second case apart on that style.
     */
    public final Image getImage() {
        if (imageSet) {
            return image;
        }

        if (parent != null) {
            return parent.getImage();
        }

        return null;
    }

    /**
     * Raises the image flag with a null value so this style masks any parent image. getImage then
     * returns null here and for every child that inherits from it.
     */
    public final void clearImage(int id) {
        image = null;
        imageSet = true;
        imageCleared = true;
    }

    /**
     * Resolves like the image: the nearest style with paletteSet wins, and the root gives null.
     */
    public final BitmapFont getPalette() {
        if (paletteSet) {
            return palette;
        }

        if (parent != null) {
            return parent.getPalette();
        }

        return null;
    }

    public final int getImagePadding() {
        if (imagePaddingSet) {
            return imagePadding;
        }

        if (parent != null) {
            return parent.getImagePadding();
        }

        return 0;
    }

    public final void setImagePadding(int value) {
        imagePadding = value;

        imagePaddingSet = true;
    }

    /**
     * Walks the chain like the other has* queries, so a parent's explicit 0 still counts as set.
     */
    public final boolean hasImagePadding() {
        if (imagePaddingSet) {
            return true;
        }

        if (parent != null) {
            return parent.hasImagePadding();
        }

        return false;
    }

    /*
     * The painter's other properties share one table: props[p] is the value and bit p of
     * propsSet says this style set it. They resolve through the parent chain like the fields
     * above, with 0 at the root. The text colour and the shadow colour (the two ends of the
     * font's shade range) are kept in descent and offsetX, which take packed 4444 colours.
     */
    private static final int ALIGN = 0;
    private static final int VERTICAL_ALIGN = 1;
    private static final int FILL_COLOR = 2;
    private static final int BORDER_TOP = 3;
    private static final int CORNER_RADIUS = 4;
    private static final int FILL_MODE = 5;
    private static final int HIGHLIGHT_COLOR = 6;
    private static final int FOCUS_BACK_COLOR = 7;
    private static final int FOCUS_BORDER_COLOR = 8;
    private static final int FOCUS_TEXT_COLOR = 9;
    private static final int TEXT_STYLE = 10;
    private static final int FLAGS = 11;
    private static final int COLOR_MASK = 12;
    private static final int OFFSET = 13;
    private static final int OVERFLOW = 14;
    private static final int WRAP = 15;
    private static final int SCROLL_MODE = 16;
    private static final int SCROLLBAR_COLOR = 17;
    private static final int LINE_COUNT = 18;
    private static final int BORDER_RIGHT = 19;
    private static final int BORDER_BOTTOM = 20;
    private static final int BORDER_LEFT = 21;
    public int[] props = new int[22];
    public int propsSet;
    /**
     * Set by no style here; a patterned widget is painted black with a band of lines at the top
     * and bottom instead of its image.
     */
    public boolean patterned;

    private int get(int p) {
        if ((propsSet & 1 << p) != 0) {
            return props[p];
        }

        if (parent != null) {
            return parent.get(p);
        }

        return 0;
    }

    private boolean has(int p) {
        if ((propsSet & 1 << p) != 0) {
            return true;
        }

        if (parent != null) {
            return parent.has(p);
        }

        return false;
    }

    private void set(int p, int value) {
        props[p] = value;

        propsSet |= 1 << p;
    }

    /**
     * Packs 8-bit channels into 0xRRGGBB.
     */
    public static int rgb(int r, int g, int b) {
        return (r & 255) << 16 | (g & 255) << 8 | b & 255;
    }

    public final void setAlign(int value) {
        set(ALIGN, value);
    }

    public final void setVerticalAlign(int value) {
        set(VERTICAL_ALIGN, value);
    }

    public final int horizontalAlign() {
        return get(ALIGN);
    }

    public final int verticalAlign() {
        return get(VERTICAL_ALIGN);
    }

    public final void setFillColor(int value) {
        set(FILL_COLOR, value);
    }

    public final int fillColor() {
        return get(FILL_COLOR);
    }

    /**
     * Sets the colour of all four sides.
     */
    public final void setBorderColor(int value) {
        set(BORDER_TOP, value);
        set(BORDER_RIGHT, value);
        set(BORDER_BOTTOM, value);
        set(BORDER_LEFT, value);
    }

    public final void setBorderTopColor(int value) {
        set(BORDER_TOP, value);
    }

    public final void setBorderRightColor(int value) {
        set(BORDER_RIGHT, value);
    }

    public final void setBorderBottomColor(int value) {
        set(BORDER_BOTTOM, value);
    }

    public final void setBorderLeftColor(int value) {
        set(BORDER_LEFT, value);
    }

    public final int topBorderColor() {
        return get(BORDER_TOP);
    }

    public final int rightBorderColor() {
        return get(BORDER_RIGHT);
    }

    public final int bottomBorderColor() {
        return get(BORDER_BOTTOM);
    }

    public final int leftBorderColor() {
        return get(BORDER_LEFT);
    }

    /*
     * A side is drawn once some style in the chain gave it a colour.
     */
    public final boolean hasTopBorder() {
        return has(BORDER_TOP);
    }

    public final boolean hasRightBorder() {
        return has(BORDER_RIGHT);
    }

    public final boolean hasBottomBorder() {
        return has(BORDER_BOTTOM);
    }

    public final boolean hasLeftBorder() {
        return has(BORDER_LEFT);
    }

    /**
     * A border is drawn only where a width above 0 is set.
     */
    public final boolean hasBorder() {
        return getBorderWidth() > 0;
    }

    public final void setTextColor(int value) {
        setDescent(value);
    }

    public final void setShadowColor(int value) {
        setOffsetX(value);
    }

    public final void setShadow(int value) {
        setOffsetX(value);
    }

    public final void setTextShadowColor(int value) {
        setOffsetX(value);
    }

    public final int shadeStart() {
        return getDescent();
    }

    public final int shadeEnd() {
        return getOffsetX();
    }

    public final int shade() {
        return getOpacity();
    }

    public final int charSpacing() {
        return getTracking();
    }

    public final void setSpacing(int value) {
        setTracking(value);
    }

    public final int lineGap() {
        return getLineSpacing();
    }

    /**
     * The highlight colour draws horizontal stripes lineHeight pixels apart over the fill.
     */
    public final void setHighlightColor(int value) {
        set(HIGHLIGHT_COLOR, value);
    }

    public final boolean hasStripes() {
        return has(HIGHLIGHT_COLOR);
    }

    public final int stripeColor() {
        return get(HIGHLIGHT_COLOR);
    }

    public final int stripeSpacing() {
        return getLineHeight();
    }

    public final void setCornerRadius(int value) {
        set(CORNER_RADIUS, value);
    }

    public final void setFillMode(int value) {
        set(FILL_MODE, value);
    }

    public final void setFocusBackColor(int value) {
        set(FOCUS_BACK_COLOR, value);
    }

    public final void setFocusBorderColor(int value) {
        set(FOCUS_BORDER_COLOR, value);
    }

    public final void setFocusForeColor(int value) {
        set(FOCUS_TEXT_COLOR, value);
    }

    public final void setFocusTextColor(int value) {
        set(FOCUS_TEXT_COLOR, value);
    }

    public final void setStyle(int value) {
        set(TEXT_STYLE, value);
    }

    public final void setFontStyle(int value) {
        set(TEXT_STYLE, value);
    }

    public final void setTextStyle(int value) {
        set(TEXT_STYLE, value);
    }

    public final void setStyleFlag(int value) {
        set(TEXT_STYLE, value);
    }

    public final void setFlags(int value) {
        set(FLAGS, value);
    }

    public final void setColorMask(int value) {
        set(COLOR_MASK, value);
    }

    public final void setStyleMask(int value) {
        set(COLOR_MASK, value);
    }

    public final void setOffset(int value) {
        set(OFFSET, value);
    }

    public final void setOverflow(int value) {
        set(OVERFLOW, value);
    }

    public final void setWrap(int value) {
        set(WRAP, value);
    }

    public final void setWrapMode(int value) {
        set(WRAP, value);
    }

    public final void setScrollMode(int value) {
        set(SCROLL_MODE, value);
    }

    public final void setScrollbarColor(int value) {
        set(SCROLLBAR_COLOR, value);
    }

    public final void setLineCount(int value) {
        set(LINE_COUNT, value);
    }
}
