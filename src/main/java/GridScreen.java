/**
 * Factory screen 13, opened when a stage is passed (InfoScreen2 in mode 5, ScreenStack after a
 * recorded challenge advances): a plain page in the program's screen style. Selecting goes on to
 * the next stage, as MainMenu and InfoScreen2 do.
 */
public final class GridScreen extends BaseScreen {

    public GridScreen(Display2 display) {
        super(display, 0);
        ScreenFactory.initScreen(this);
    }

    public final boolean onActivate() {
        GameScreen2.config.startNext();
        return true;
    }
}
