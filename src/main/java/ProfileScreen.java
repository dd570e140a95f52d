/**
 * Factory screen 9: a plain page in the program's screen style.
 */
public final class ProfileScreen extends BaseScreen {

    public ProfileScreen(Display2 display) {
        super(display, 0);
        ScreenFactory.initScreen(this);
    }
}
