/*
 * Builds a full-screen, frameless versus screen. Two banner images, for the IDs in config slots 0
 * and 1, sit on the left and right with their names below. Two versus images sit between them.
 * Each widget starts off screen and slides to its place with a Move effect. Activating the screen
 * empties the softKeyBar stack and pushes screen 0, and openNext pushes a popup with text 1080.
 * The screen refuses back, scrolling, commands and dragging.
 */
import javax.microedition.lcdui.Image;

public final class SelectionScreen extends BaseScreen {
    /**
     * The layout is built at construction, so the config slot values at that moment fix the
     * banners and names.
     */
    public SelectionScreen(Display2 controller) {
        super(controller, 0);
        this.buildLayout();
    }

    // Lays out both banners, their name labels and the versus images, each sliding in from off screen.
    private void buildLayout() {
        ScreenFactory.initScreen(this);
        TextTable gameData = GameScreen2.gameFlow.player;
        this.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        this.setPressed(false);
        this.drawFrame = false;
        this.getHost().setTitleVisible(false);
        this.setFooterText(null);
        this.setTitleText(null);
        // Slot values are mapped through gameData to an image ID for the banner and a name ID for
        // the label.
        int leftId = GameScreen2.config.getSlotValue(0);
        int rightId = GameScreen2.config.getSlotValue(1);
        Image leftBanner = ResourceArchive.getImage(gameData.imageIdOf(leftId));
        int leftWidth = leftBanner.getWidth();
        int leftHeight = leftBanner.getHeight();
        Image rightBanner = ResourceArchive.getImage(gameData.imageIdOf(rightId));
        int rightWidth = rightBanner.getWidth();
        int rightHeight = rightBanner.getHeight();
        Image vsGlow = ResourceArchive.getImage(403);
        vsGlow.getWidth();
        int vsGlowHeight = vsGlow.getHeight();
        Image vsText = ResourceArchive.getImage(404);
        int vsTextWidth = vsText.getWidth();
        int vsTextHeight = vsText.getHeight();
        // Splits the width left over after both banners, the versus text and an 18-pixel margin
        // into four gaps. For example, a width of 240 with 60-pixel banners and 40-pixel text
        // gives (240 - 60 - 60 - 40 - 18) >> 2 = 15. The gap goes negative if the images are wider
        // than the screen.
        int horizontalGap = (screenWidth - leftWidth - rightWidth - vsTextWidth - 18) >> 2;
        // Top edge that centers the left banner vertically.
        int verticalGap = (screenHeight >> 1) - (leftHeight >> 1);
        Widget panel0 = new Widget("", this, null);
        panel0.backgroundState.loadImage(gameData.imageIdOf(leftId));
        // The target rectangle is built from left, top, right and bottom. The widget starts one
        // screen width to the left of it.
        int[] priv0 = Rect.create(horizontalGap, verticalGap, panel0.backgroundState.getImage().getWidth() + horizontalGap, panel0.backgroundState.getImage().getHeight() + verticalGap);
        panel0.setBounds(Rect.offset(priv0, -Display3.getWidth(), 0));
        panel0.drawFrame = false;
        panel0.setPressed(false);
        // Each Move runs from the off-screen rectangle to the target rectangle. The labels pass
        // 1400 as the second time value, where the banners pass 700 and the versus images pass 0.
        panel0.addEffect(new Move(panel0.bounds, Rect.offset(priv0, -Display3.getWidth(), 0), priv0, 700, 700, Easing.standard()), 0);
        // Places the right banner so its right edge is one gap in from the screen's right edge.
        int rightBannerBaseX = screenWidth - horizontalGap - rightWidth;
        int rightBannerBaseY = (screenHeight >> 1) - (rightHeight >> 1);
        Widget panel1 = new Widget("", this, null);
        panel1.backgroundState.loadImage(gameData.imageIdOf(rightId));
        int[] priv1 = Rect.create(rightBannerBaseX, rightBannerBaseY, rightBannerBaseX + panel1.backgroundState.getImage().getWidth(), rightBannerBaseY + panel1.backgroundState.getImage().getHeight());
        panel1.setBounds(Rect.offset(priv1, Display3.getWidth(), 0));
        panel1.drawFrame = false;
        panel1.setPressed(false);
        panel1.addEffect(new Move(panel1.bounds, Rect.offset(priv1, Display3.getWidth(), 0), priv1, 700, 700, Easing.standard()), 0);
        Widget panel2 = new Widget("", this, null);
        panel2.setText(GameScreen2.getText(gameData.nameIdOf(leftId)), false);
        panel2.backgroundState.setAlign(0);
        // Centers the name horizontally under the left banner, 2 pixels below it. The bounds are
        // 10 pixels wider than the measured text.
        int label0X = horizontalGap + (leftWidth >> 1) - (panel2.backgroundState.getPalette().measureWidth(panel2.text, false, 0) >> 1);
        int label0Y = (screenHeight >> 1) + (leftHeight >> 1) + 2;
        int[] priv2 = Rect.create(label0X, label0Y, label0X + panel2.backgroundState.getPalette().measureWidth(panel2.text, false, 0) + 10, label0Y + panel2.backgroundState.getPalette().measureHeight(panel2.text, false, 0));
        panel2.setBounds(Rect.offset(priv2, -Display3.getWidth(), 0));
        panel2.drawFrame = false;
        panel2.setPressed(false);
        panel2.addEffect(new Move(panel2.bounds, Rect.offset(priv2, -Display3.getWidth(), 0), priv2, 700, 1400, Easing.standard()), 0);
        Widget panel3 = new Widget("", this, null);
        panel3.setText(GameScreen2.getText(gameData.nameIdOf(rightId)), false);
        panel3.backgroundState.setAlign(0);
        // Mirrors the left label, centered under the right banner. It slides in from the right.
        int label1X = screenWidth - horizontalGap - (rightWidth >> 1) - (panel3.backgroundState.getPalette().measureWidth(panel3.text, false, 0) >> 1);
        int label1Y = (screenHeight >> 1) + (rightHeight >> 1) + 2;
        int[] priv3 = Rect.create(label1X, label1Y, label1X + panel3.backgroundState.getPalette().measureWidth(panel3.text, false, 0) + 10, label1Y + panel3.backgroundState.getPalette().measureHeight(panel3.text, false, 0));
        panel3.setBounds(Rect.offset(priv3, Display3.getWidth(), 0));
        panel3.drawFrame = false;
        panel3.setPressed(false);
        panel3.addEffect(new Move(panel3.bounds, Rect.offset(priv3, Display3.getWidth(), 0), priv3, 700, 1400, Easing.standard()), 0);
        Widget panel4 = new Widget("", this, null);
        panel4.backgroundState.loadImage(403);
        // The glow sits one gap after the left banner, is centered vertically, and slides up from
        // one screen height below.
        int vsGlowX = (horizontalGap << 1) + leftWidth;
        int vsGlowY = (screenHeight >> 1) - (vsGlowHeight >> 1);
        int[] priv4 = Rect.create(vsGlowX, vsGlowY, vsGlowX + panel4.backgroundState.getImage().getWidth(), vsGlowY + panel4.backgroundState.getImage().getHeight());
        panel4.setBounds(Rect.offset(priv4, 0, Display3.getHeight()));
        panel4.drawFrame = false;
        panel4.setPressed(false);
        panel4.addEffect(new Move(panel4.bounds, Rect.offset(priv4, 0, Display3.getHeight()), priv4, 700, 0, Easing.standard()), 0);
        Widget panel5 = new Widget("", this, null);
        panel5.backgroundState.loadImage(404);
        // The versus text is 18 pixels right of the glow and 4 pixels below center. It slides down
        // from one screen height above.
        int vsTextX = (horizontalGap << 1) + leftWidth + 18;
        int vsTextY = (screenHeight >> 1) - (vsTextHeight >> 1) + 4;
        int[] priv5 = Rect.create(vsTextX, vsTextY, vsTextX + panel5.backgroundState.getImage().getWidth(), vsTextY + panel5.backgroundState.getImage().getHeight());
        panel5.setBounds(Rect.offset(priv5, 0, -Display3.getHeight()));
        panel5.drawFrame = false;
        panel5.setPressed(false);
        panel5.addEffect(new Move(panel5.bounds, Rect.offset(priv5, 0, -Display3.getHeight()), priv5, 700, 0, Easing.standard()), 0);
    }

    public final void openNext() {
        this.getHost().push(ScreenFactory.createPopup(this.getHost(), GameScreen2.getText(1080)), true);
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * Follows isActive, so this screen can always take focus.
     */
    public final boolean canBeFocused() {
        return this.isActive();
    }

    /**
     * Empties the stack of the softKeyBar display and pushes screen 0 in place of this screen.
     */
    public final boolean onActivate() {
        Display2 root = GameScreen2.gameFlow.softKeyBar;
        root.clearStack();
        root.clearStack();
        root.push(ScreenFactory.createScreen(root, 0), true);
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
