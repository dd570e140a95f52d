import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Context {
    private long startTime;
    private int stage;
    private int substep;
    public Image background;

    public final void init(Context context, int[] args, int value, ScreenStack screenStack) {
        this.screenStack = screenStack;
        stage = 0;
        substep = 0;
    }

    public final boolean update(boolean focused) {
        drawBackground();
        drawProgress();
        switch (stage) {
        case 0:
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
                Globals.config = new GameProgress();
                Globals.config.loadOptions();
                if (Globals.config.getOptionD() == -1)
                    ResourceArchive.selectBlock(0);
                else
                    ResourceArchive.selectBlock(Globals.config.getOptionD());
                break;

            case 3:
                Globals.textDb = new TextDatabase();
                break;

            case 4:
                SoundPlayer.instance = new SoundPlayer();
                SoundPlayer.reloadCurrent();
                break;

            case 5:
                Globals.pools = new PoolCache();
                break;

            case 6:
                Globals.ui = new ScreenFactory();
                break;

            case 7:
                screenStack.display = new FontManager();
                screenStack.display.loadFonts();
                screenStack.screenRenderer = null;
                screenStack.sound = null;
                Graphics graphics = Globals.graphics;
                KeyState keystate = Globals.keys;
                screenStack.sound = new KeyHandler(keystate);
                screenStack.screenRenderer = new UiRenderer(graphics);
                screenStack.screenRenderer.setFocus(screenStack.sound);
                screenStack.softKeyBar = new StageScreen();
                screenStack.screenRenderer.setFocus(screenStack.softKeyBar);
                screenStack.player = new TextTable();
                stage = 2;
                break;
            }
            substep++;
            break;

        case 2:
            GameProgress progress;
            if (!(progress = Globals.config).loadGame() || 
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
                Globals.gameFlow.stop();
                if (Globals.config.getOptionD() == -1) {
                    screenStack.softKeyBar
                            .switchTo(
                                    ScreenFactory.createScreen(
                                            screenStack.softKeyBar, 95),
                                    false);
                    ListPanel list = screenStack.softKeyBar.getActiveList();
                    screenStack.softKeyBar.getActiveList();
                    list.focusIndex(
                            LanguageScreen.detectLocaleIndex());
                } else {
                    screenStack.softKeyBar
                            .switchTo(
                                    ScreenFactory.createScreen(
                                            screenStack.softKeyBar, 2),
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
        Graphics graphics = Globals.graphics;
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        if (width != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setClip(0, 0, width, height);
            if (background == null)
                background = ResourceArchive.getImage(443);
            graphics.drawImage(background, width >> 1, height >> 1, 3);
        }
    }

    private void drawProgress() {
        Graphics graphics;
        (graphics = Globals.graphics).setColor(0xA267A9);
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
