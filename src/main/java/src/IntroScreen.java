/**
 * Sets itself as UI root, takes its music from string 9729 and adds two texts and a title; going
 * back refreshes the menu, drops cached image 427 and opens screen 0.
 */
public final class IntroScreen extends GameScreen {
    public IntroScreen(GameHost host) {
        super(host, 0);
        initScreen();
    }

    private void initScreen() {
        UiManager.setRoot(this);
        musicTrack = Game.getString(9729);

        addText(9728, 59);
        addText(9730, 6);
        addTitle();
        setFlags(12288);
        setOption(12295);
    }


    @Override
    public final boolean onBack() {
        boolean next = super.onBack();
        menu().refresh();

        ResourceLoader.images[427] = null;
        menu().showScreen(UiManager.createScreen(host, 0), true);

        return next;
    }
}
