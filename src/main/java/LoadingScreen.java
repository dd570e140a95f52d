/*
 * Draws a startup screen with a progress bar and spreads start-up work over frames. Stage 0
 * records the start time. Stage 1 runs one substep per call: Trig.load, options and resource
 * block, archive, sound, pools, screen factory, then fonts and the UI stack. Stage 2 loads saved
 * data, or writes defaults when loading fails. Stage 3 waits until 3 seconds after the start
 * before switching to the next screen. update always returns false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Context {
    private long startTime;
    private int stage;
    private int substep;
    public Image background;

    public final void enter(Context context, int[] args, int value, ScreenStack screenStack) {
        this.stack = screenStack;
        stage = 0;
        substep = 0;
    }

    public final boolean update(boolean focused) {
        drawBackground();
        drawProgress();
        switch (stage) {
        case 0:
            // The 3-second wait in stage 3 is measured from here.
            startTime = System.currentTimeMillis();
            stage = 1;
            substep = 0;
            break;

        case 1:
            // one loading step per frame
            switch (substep) {
            default:
                break;

            case 0:
                Trig.load();
                break;

            case 1:
                GameScreen2.config = new GameProgress();
                GameScreen2.config.loadOptions();
                // Resource block 0 is used when option D is still -1.
                if (GameScreen2.config.getOptionD() == -1)
                    ResourceArchive.selectBlock(0);
                else
                    ResourceArchive.selectBlock(GameScreen2.config.getOptionD());
                break;

            case 3:
                GameScreen2.resources = new ResourceArchive();
                break;

            case 4:
                SoundPlayer.instance = new SoundPlayer();
                SoundPlayer.reloadCurrent();
                break;

            case 5:
                GameScreen2.pools = new PoolCache();
                break;

            case 6:
                GameScreen2.ui = new ScreenFactory();
                break;

            case 7:
                // The key handler and then the soft-key bar are given focus on the renderer, in
                // that order.
                stack.display = new FontManager();
                stack.display.loadFonts();
                stack.screenRenderer = null;
                stack.sound = null;
                Graphics graphics = GameScreen2.graphics;
                KeyState keystate = GameScreen2.keys;
                stack.sound = new KeyHandler(keystate);
                stack.screenRenderer = new UiRenderer(graphics);
                stack.screenRenderer.setFocus(stack.sound);
                stack.softKeyBar = new StageScreen();
                stack.screenRenderer.setFocus(stack.softKeyBar);
                stack.player = new TextTable();
                // substep is still incremented after this, so it ends at 8 and the progress bar
                // stays full.
                stage = 2;
                break;
            }
            substep++;
            break;

        case 2:
            GameProgress progress;
            // If loadGame fails, loadOptions is not called. Either failure writes both defaults,
            // and stage 3 follows in every case.
            if (!(progress = GameScreen2.config).loadGame() || 
                    !progress.loadOptions()) {
                progress.saveGame();
                progress.saveOptions();
                stage = 3;
            } else
                stage = 3;
            progress.loadProgress();
            break;

        case 3:
            if (System.currentTimeMillis() - startTime > 3000L) {
                GameScreen2.gameFlow.stop();
                // The same -1 option check as substep 1 chooses screen 95, focused on the detected
                // locale. Otherwise it chooses screen 2.
                if (GameScreen2.config.getOptionD() == -1) {
                    stack.softKeyBar
                            .switchTo(
                                    ScreenFactory.createScreen(
                                            stack.softKeyBar, 95),
                                    false);
                    ListPanel list = stack.softKeyBar.peek();
                    stack.softKeyBar.peek();
                    list.focusIndex(
                            LanguageScreen.detectLocaleIndex());
                } else {
                    stack.softKeyBar
                            .switchTo(
                                    ScreenFactory.createScreen(
                                            stack.softKeyBar, 2),
                                    false);
                }
            }
            break;

        default:
            break;
        }
        return false;
    }

    private void drawBackground() {
        Graphics graphics = GameScreen2.graphics;
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        // Nothing is drawn while the display width is still 0.
        if (width != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setClip(0, 0, width, height);
            // The image is loaded once and kept until clearBackground.
            if (background == null)
                background = ResourceArchive.getImage(443);
            // Anchor 3 is HCENTER | VCENTER, so the image is centered on screen.
            graphics.drawImage(background, width >> 1, height >> 1, 3);
        }
    }

    /**
     * The frame is width - 68 wide at x 34, with a black inset and a fill of up to width - 72. The
     * fill grows by an eighth per substep: with width 240 the full bar is 168 and substep 4 draws
     * 84.
     */
    private void drawProgress() {
        Graphics graphics;
        (graphics = GameScreen2.graphics).setColor(0xA267A9);
        graphics.fillRect(34, Display3.getHeight() - 32,
                Display3.getWidth() - 72 + 4, 9);
        graphics.setColor(0);
        graphics.fillRect(35, Display3.getHeight() - 31,
                Display3.getWidth() - 72 + 2, 7);
        graphics.setColor(0x9F2071);
        int amount = substep
                * (Display3.getWidth() - 72) / 8;
        graphics.fillRect(36, Display3.getHeight() - 30, amount, 5);
    }

    public final void clearBackground() {
        background = null;
    }
}
