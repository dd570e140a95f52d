/**
 * Builds a full-screen help page. buildLayout places a rounded panel and image 454 in the body, a
 * centred header image chosen by difficulty, and a scrolling text panel inside a footer widget.
 * The help text in that panel is chosen by level. canScroll and canFocus page the text down and up
 * by the panel height. onActivate drops the cached images the page used and pushes screen 0.
 */
public final class SettingsPage extends BaseScreen {
    public Widget listPanel;
    private int headerImageId = 490;

    public SettingsPage(Display2 display) {
        super(display, 0);
        this.buildLayout();
    }

    private void buildLayout() {
        this.margin = 20;
        this.setBounds(Rect.create(0, 0, this.screenWidth, this.screenHeight));
        this.autoSize = false;
        ScreenFactory.applyTheme(this);
        this.opaque = true;
        this.getHost().setTitleVisible(true);
        this.getHost().setBackText(445);
        this.getHost().setBackVisible(true);
        this.backgroundState.setBorderWidth(0);
        this.backgroundState.setAlign(2);
        this.fixedWidth = this.screenWidth;
        this.title = "";
        int lineHeight = this.backgroundState.getPalette().measureHeight("A", false, this.screenWidth);
        // Each margin is screenHeight / 16 + / 32 + / 256. For 320 that is 20 + 10 + 1 = 31, so
        // the footer ends at 289, and with lineHeight 16 it starts 80 higher, at 209.
        int topMargin = (this.screenHeight >> 4) + (this.screenHeight >> 5) + (this.screenHeight >> 8);
        int bottomMargin = (this.screenHeight >> 4) + (this.screenHeight >> 5) + (this.screenHeight >> 8);
        int footerBottom = this.screenHeight - bottomMargin;
        int[] footerBounds = Rect.create(0, footerBottom - lineHeight * 5, this.screenWidth, footerBottom);
        // The body runs from topMargin down to 2 above footerBounds[1].
        int[] bodyBounds = Rect.create(0, topMargin, this.screenWidth, footerBounds[1] - 2);
        int[] textBounds = Rect.create(0, 0, this.screenWidth, lineHeight * 5);
        int helpIndex = GameScreen2.config.getLevel();
        Widget widget;
        (widget = new Widget("", this, bodyBounds)).backgroundState.setFillColor(3474436);
        widget.backgroundState.setFillMode(1);
        widget.backgroundState.setBorderColor(3474436);
        widget.backgroundState.setFillMode(1);
        widget.backgroundState.setTextColor(8669817);
        widget.backgroundState.setTextShadowColor(0);
        widget.backgroundState.setCornerRadius(8);
        (widget = new Widget("", this, bodyBounds)).backgroundState.loadImage(454);
        int imageHeight = widget.backgroundState.getImage().getHeight();
        int offset;
        // centre the image vertically inside the body area
        if ((offset = bodyBounds[5] - imageHeight >> 1) > 0) {
            // Bounds shift only when the image is shorter than the space; a taller image keeps the
            // original bounds.
            bodyBounds[1] += offset;
            bodyBounds[3] += offset;
            widget.setBounds(bodyBounds);
        }

        widget.autoSize = false;
        widget.setPressed(false);
        int imageId = 0;
        int value;
        // Difficulties 1 to 5 map to images 491 to 495, and anything else uses 490. The chosen id
        // is kept so onActivate can release it.
        switch (value = GameScreen2.config.getDifficulty()) {
            case 1:
                imageId = 491;
                break;
            case 2:
                imageId = 492;
                break;
            case 3:
                imageId = 493;
                break;
            case 4:
                imageId = 494;
                break;
            case 5:
                imageId = 495;
                break;
            default:
                imageId = 490;
        }

        this.headerImageId = imageId;
        Label label;
        value = (label = new Label(this, imageId)).getTextWidth();
        label.fitToText();
        // Centres horizontally: a 240-wide screen with 100-wide text gives x = 70.
        label.setX(this.screenWidth - value >> 1);
        label.setY(topMargin);
        label.setPressed(false);
        label.setPressed(false);
        label.autoSize = false;
        (widget = new Widget("", this, footerBounds)).autoSize = false;
        widget.backgroundState.setPadding(0);
        widget.backgroundState.setBorderWidth(0);
        widget.autoSize = false;
        widget.setPressed(false);
        widget.backgroundState.setFillColor(0);
        widget.backgroundState.setFillMode(1);
        widget.backgroundState.setBorderColor(0);
        widget.backgroundState.setFillMode(1);
        widget.backgroundState.setTextColor(8669817);
        widget.backgroundState.setTextShadowColor(8669817);
        widget.backgroundState.setCornerRadius(15);
        // The text panel is a child of the footer widget, not of the page.
        this.listPanel = new Widget("", widget, textBounds);
        // Help texts sit at even ids from 5376, so level 3 reads 5382.
        String text = GameScreen2.getText(5376 + helpIndex * 2);
        ((Widget) this.listPanel).autoSize = false;
        this.listPanel.backgroundState.setPadding(0);
        this.listPanel.backgroundState.setBorderWidth(0);
        this.listPanel.backgroundState.setHighlightColor(65535);
        this.listPanel.backgroundState.setScrollbarColor(61440);
        this.listPanel.fixedWidth = this.screenWidth;
        this.listPanel.fixedHeight = lineHeight * 5 * 2;
        this.listPanel.backgroundState.setAlign(0);
        this.listPanel.textStyle = this.screenWidth;
        this.listPanel.setScrollOptions(true, true);
        this.listPanel.setText(text, true);
        ((Widget) this.listPanel).autoSize = false;
        this.listPanel.setPressed(false);
        // Touch mode leaves the footer empty; otherwise text id 12288 is shown.
        if (GameScreen2.gameFlow.isTouchEnabled()) {
            this.setFooterText("");
        } else {
            this.setFooterFromId(12288);
        }

        this.setTitle(12295);
    }

    public final boolean onConfirm() {
        return false;
    }

    /**
     * Clears images 445, 454 and the header from ResourceArchive.images before leaving, and always
     * returns true.
     */
    public final boolean onActivate() {
        this.getHost().clearBackIcon();
        ResourceArchive.images[445] = null;
        ResourceArchive.images[454] = null;
        ResourceArchive.images[this.headerImageId] = null;
        this.getHost().push(ScreenFactory.createScreen(super.host, 0), true);
        return true;
    }

    public final boolean canScroll() {
        super.canScroll();
        if (this.listPanel == null) {
            return false;
        }
        int scroll = this.listPanel.scrollY;
        // Advances by one panel height, bounds[5], only while text remains below the view; it
        // returns true even when nothing moved.
        if (scroll + ((Widget) this.listPanel).bounds[5] < this.listPanel.backgroundState.getPalette().measureHeight(((Widget) this.listPanel).text, true, this.listPanel.textStyle)) {
            this.listPanel.setScrollPosition(0, scroll + ((Widget) this.listPanel).bounds[5]);
        }

        return true;
    }

    public final boolean canFocus() {
        super.canFocus();
        if (this.listPanel == null) {
            return false;
        }
        int scroll;
        // Moves back one panel height whenever the scroll is above 0.
        if ((scroll = this.listPanel.scrollY) > 0) {
            this.listPanel.setScrollPosition(0, scroll - ((Widget) this.listPanel).bounds[5]);
        }

        return true;
    }
}
