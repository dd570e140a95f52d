/**
 * Shows a six-entry language list and, on confirm, stores the chosen list index as the profile
 * language, saves it and loads that language. If the current screen's top scene has id 16, history
 * is cleared and screen kind 0 opens; otherwise all screens close and kind 2 opens.
 * detectLocaleIndex separately maps the device locale to a position in LOCALE_CODES.
 */
public final class LocaleStartScreen extends GameScreen
{

    public LocaleStartScreen(Screen screen)
    {
        super(screen, 0);
        setBackground(409);
        initScreen(screen);
    }

    private void initScreen(Screen screen)
    {
        ScreenFactory.applyStyle(this);
        title = GameCanvas.getText(2052);
        addItem(2048);
        addItem(2049);
        addItem(2054);
        addItem(2050);
        addItem(2051);
        addItem(2053);
        buildItems();
        // On first launch the left soft key only gets empty text, so confirm is the one key
        // offered.
        if(!screen.isFirstLaunch())
        {
            setLeftKey(0x2b00);
            setRightKey(11022);
        } else
        {
            setLeftKeyText("");
            setRightKey(11022);
        }
    }

    private static boolean isFrontMenu()
    {
        if(GameCanvas.screenManager.currentScreen.getTopScene() != null)
            if(GameCanvas.screenManager.currentScreen.getTopScene().id == 16)
                return true;
            else
                return false;
        return false;
    }

    public final boolean proceedToNext()
    {
        int i = getSelectedIndex();
        GameCanvas.profile.setLanguage(i);
        GameCanvas.profile.save();
        if(isFrontMenu())
        {
            GameData.loadLanguage(i);
            super.parent.clearHistory();
            super.parent.open(ScreenFactory.create(super.parent, 0), true);
        } else
        {
            GameData.loadLanguage(i);
            // Releases the background image that the constructor set as slot 409, so the image can
            // be collected before the next screen opens.
            GameData.images[409] = null;
            super.parent.closeAll(true);
            super.parent.open(ScreenFactory.create(super.parent, 2), false);
        }
        return true;
    }

    public static int detectLocaleIndex()
    {
        // Only the first two characters are compared. A null, one-character or unmatched locale
        // gives 0; for example "fr-FR" becomes "fr" and gives 1.
        String locale = System.getProperty("microedition.locale");
        if(locale == null || locale.length() < 2)
            return 0;
        String s = locale.substring(0, 2);
        int i = 0;
        for(int j = 0; j < LOCALE_CODES.length; j++)
            if(s.compareTo(LOCALE_CODES[j]) == 0)
                i = j;

        return i;
    }

    private static final String LOCALE_CODES[] = {
        "en", "fr", "es", "de", "it", "pt"
    };

}
