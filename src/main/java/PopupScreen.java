/**
 * The text popup that ScreenFactory.createPopup builds and ScreenQueue queues.
 */
public final class PopupScreen extends BaseScreen {

    public PopupScreen(Display2 display) {
        super(display, 0);
    }
}
