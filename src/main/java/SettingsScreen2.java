/**
 * Lists five items and starts a game from the focused one. Focus indices above 1 move up by one,
 * so focus 2 becomes index 3. Indices 0..5 turn on custom settings, reset the config and set
 * preset 20 + index (23 for focus 2). Every activation then sets level 0, mode 4 and two players,
 * marks the renderer dirty and enters flow state 2.
 */
public final class SettingsScreen2 extends BaseScreen {

    public SettingsScreen2(Display2 display) {
        super(display, 0);
        full = true;
        init();
    }

    private void init() {
        ScreenFactory.initScreen(this);
        title = GameScreen2.getText(8229);
        createItem(8196);
        createItem(8214);
        createItem(8228);
        createItem(8236);
        createItem(8208);
        centerLayout();
        setFooterFromId(12288);
        setTitle(12302);
    }

    public final boolean onActivate() {
        int index;
        if ((index = findFocusedIndex()) > 1) {
            index++;
        }
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                GameScreen2.config.setCustom(true);
                GameScreen2.config.reset();
                GameScreen2.config.setPreset(19 + (index + 1));
                break;
            default:
                break;
        }
        GameScreen2.config.setLevel(0);
        GameScreen2.config.gameMode = 4;
        GameScreen2.config.setPlayer(0, 0, false, 0);
        GameScreen2.config.setPlayer(1, 1, false, 0);
        GameScreen2.gameFlow.screenRenderer.dirty = true;
        GameScreen2.gameFlow.enter(2);
        return true;
    }
}
