/**
 * Factory screen 36, the splash that SplashStage (state 0) shows while it counts up. The page
 * stays faded out until the stage calls onTick(), which starts its fade-in.
 */
public final class SplashScreen extends BaseScreen {

    public SplashScreen(Display2 display) {
        super(display, 0);
        ScreenFactory.initScreen(this);
        setFooterText("");
        setTitleText("");
    }

    public final void onTick() {
        addEffect(new Animation(backgroundState, 0, 15, 200, 0, Easing.standard(), 0), 0);
        addEffect(new Animation(backgroundState, 0, 15, 200, 0, Easing.standard(), 1), 0);
    }
}
