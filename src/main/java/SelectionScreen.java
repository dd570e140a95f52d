import javax.microedition.lcdui.Image;

/**
 * Versus splash showing both selected players, with no header, commands or focus.
 */
public final class SelectionScreen extends BaseScreen {
    public SelectionScreen(ScreenHost controller) {
        super(controller, 0);
        this.buildLayout();
    }

    // Lays out both banners, their name labels and the versus images, each sliding in from off screen.
    private void buildLayout() {
        Screens.prepare(this);
        GameData gameData = Globals.gameManager.gameData;
        this.setBounds(Rects.make(0, 0, ScreenSize.width(), ScreenSize.height()));
        this.setSelectable(false);
        this.drawFrame = false;
        this.getHeader().setVisible(false);
        this.setCommands(null);
        this.setTitle((String)null);
        int leftId = Globals.settings.getSelection(0);
        int rightId = Globals.settings.getSelection(1);
        Image leftBanner = Assets.getImage(gameData.catalog.imageIdOf(leftId));
        int leftWidth = leftBanner.getWidth();
        int leftHeight = leftBanner.getHeight();
        Image rightBanner = Assets.getImage(gameData.catalog.imageIdOf(rightId));
        int rightWidth = rightBanner.getWidth();
        int rightHeight = rightBanner.getHeight();
        Image vsGlow = Assets.getImage(403);
        vsGlow.getWidth();
        int vsGlowHeight = vsGlow.getHeight();
        Image vsText = Assets.getImage(404);
        int vsTextWidth = vsText.getWidth();
        int vsTextHeight = vsText.getHeight();
        // Splits the free width into four equal gaps after both banners and the versus text plus
        // an 18 pixel margin; e.g. a width of 240 with banners of 80 and text of 30 leaves
        // (240-80-80-30-18)>>2 = 8. Narrow screens can make it negative.
        int horizontalGap = (width - leftWidth - rightWidth - vsTextWidth - 18) >> 2;
        int verticalGap = (height >> 1) - (leftHeight >> 1);
        Widget panel0 = new Widget("", this, null);
        panel0.content.setImage(gameData.catalog.imageIdOf(leftId));
        int[] priv0 = Rects.make(horizontalGap, verticalGap, panel0.content.getImage().getWidth() + horizontalGap, panel0.content.getImage().getHeight() + verticalGap);
        panel0.setBounds(Rects.offset(priv0, -ScreenSize.width(), 0));
        panel0.drawFrame = false;
        panel0.setSelectable(false);
        panel0.addAnimation(new SlideAnimation(panel0.rect, Rects.offset(priv0, -ScreenSize.width(), 0), priv0, 700, 700, GameClock.now()), 0);
        int rightBannerBaseX = width - horizontalGap - rightWidth;
        int rightBannerBaseY = (height >> 1) - (rightHeight >> 1);
        Widget panel1 = new Widget("", this, null);
        panel1.content.setImage(gameData.catalog.imageIdOf(rightId));
        int[] priv1 = Rects.make(rightBannerBaseX, rightBannerBaseY, rightBannerBaseX + panel1.content.getImage().getWidth(), rightBannerBaseY + panel1.content.getImage().getHeight());
        panel1.setBounds(Rects.offset(priv1, ScreenSize.width(), 0));
        panel1.drawFrame = false;
        panel1.setSelectable(false);
        panel1.addAnimation(new SlideAnimation(panel1.rect, Rects.offset(priv1, ScreenSize.width(), 0), priv1, 700, 700, GameClock.now()), 0);
        Widget panel2 = new Widget("", this, null);
        panel2.setText(Globals.getText(gameData.catalog.nameIdOf(leftId)), false);
        panel2.content.setAlign(0);
        // Centres the name under its banner; the rectangle is 10 pixels wider than the text and
        // sits 2 pixels below the banner.
        int label0X = horizontalGap + (leftWidth >> 1) - (panel2.content.getFont().stringWidth(panel2.text, false, 0) >> 1);
        int label0Y = (height >> 1) + (leftHeight >> 1) + 2;
        int[] priv2 = Rects.make(label0X, label0Y, label0X + panel2.content.getFont().stringWidth(panel2.text, false, 0) + 10, label0Y + panel2.content.getFont().stringHeight(panel2.text, false, 0));
        panel2.setBounds(Rects.offset(priv2, -ScreenSize.width(), 0));
        panel2.drawFrame = false;
        panel2.setSelectable(false);
        panel2.addAnimation(new SlideAnimation(panel2.rect, Rects.offset(priv2, -ScreenSize.width(), 0), priv2, 700, 1400, GameClock.now()), 0);
        Widget panel3 = new Widget("", this, null);
        panel3.setText(Globals.getText(gameData.catalog.nameIdOf(rightId)), false);
        panel3.content.setAlign(0);
        int label1X = width - horizontalGap - (rightWidth >> 1) - (panel3.content.getFont().stringWidth(panel3.text, false, 0) >> 1);
        int label1Y = (height >> 1) + (rightHeight >> 1) + 2;
        int[] priv3 = Rects.make(label1X, label1Y, label1X + panel3.content.getFont().stringWidth(panel3.text, false, 0) + 10, label1Y + panel3.content.getFont().stringHeight(panel3.text, false, 0));
        panel3.setBounds(Rects.offset(priv3, ScreenSize.width(), 0));
        panel3.drawFrame = false;
        panel3.setSelectable(false);
        panel3.addAnimation(new SlideAnimation(panel3.rect, Rects.offset(priv3, ScreenSize.width(), 0), priv3, 700, 1400, GameClock.now()), 0);
        Widget panel4 = new Widget("", this, null);
        panel4.content.setImage(403);
        // The glow sits after the left banner and two gaps; the text is 18 pixels further right
        // and 4 pixels lower.
        int vsGlowX = (horizontalGap << 1) + leftWidth;
        int vsGlowY = (height >> 1) - (vsGlowHeight >> 1);
        int[] priv4 = Rects.make(vsGlowX, vsGlowY, vsGlowX + panel4.content.getImage().getWidth(), vsGlowY + panel4.content.getImage().getHeight());
        panel4.setBounds(Rects.offset(priv4, 0, ScreenSize.height()));
        panel4.drawFrame = false;
        panel4.setSelectable(false);
        // The glow rises from below and the text drops from above.
        panel4.addAnimation(new SlideAnimation(panel4.rect, Rects.offset(priv4, 0, ScreenSize.height()), priv4, 700, 0, GameClock.now()), 0);
        Widget panel5 = new Widget("", this, null);
        panel5.content.setImage(404);
        int vsTextX = (horizontalGap << 1) + leftWidth + 18;
        int vsTextY = (height >> 1) - (vsTextHeight >> 1) + 4;
        int[] priv5 = Rects.make(vsTextX, vsTextY, vsTextX + panel5.content.getImage().getWidth(), vsTextY + panel5.content.getImage().getHeight());
        panel5.setBounds(Rects.offset(priv5, 0, -ScreenSize.height()));
        panel5.drawFrame = false;
        panel5.setSelectable(false);
        panel5.addAnimation(new SlideAnimation(panel5.rect, Rects.offset(priv5, 0, -ScreenSize.height()), priv5, 700, 0, GameClock.now()), 0);
    }

    public final void openNext() {
        this.openScreen(1080);
    }

    public final boolean isActive() {
        return true;
    }

    public final boolean canBeFocused() {
        return this.isActive();
    }

    /**
     * Confirming resets the menu root and replaces every open screen with a fresh root screen.
     */
    public final boolean onConfirm() {
        Globals.gameManager.menuRoot.reset();
        Globals.gameManager.closeAll();
        Globals.gameManager.open(Screens.create(Globals.gameManager.menuRoot, 0), true);
        return true;
    }

    public final boolean allowsBack() {
        return false;
    }

    public final boolean isScrollable() {
        return false;
    }

    public final boolean isCommandable() {
        return false;
    }

    public final boolean isDraggable() {
        return false;
    }
}
