public final class LanguageScreen extends BaseScreen {

    // 6 提示コード: en, fr, es, de, it, pt
    private static final String[] LOCALE_CODES = {"en", "fr", "es", "de", "it", "pt"};

    public LanguageScreen(Display2 host) {
        super(host, 0);
        setTitleResource(445);
        setup(host);
    }

    private void setup(Display2 host) {
        ScreenFactory.initScreen(this);
        title = Engine.getText(0x804);

        // 6 言語リスト項目
        createItem(0x800);
        createItem(0x801);
        createItem(0x806);
        createItem(0x802);
        createItem(0x803);
        createItem(0x805);

        centerLayout();
        if (!host.hasCommandSet()) {
            setFooterFromId(0x3000);
            setTitle(12302);
            return;
        }
        setFooterText("");
        setTitle(12302);
    }

    private static boolean isSpecialState() {
        if (Engine.gameFlow.softKeyBar.getTop() != null) {
            return Engine.gameFlow.softKeyBar.getTop().typeCode == 16;
        }
        return false;
    }

    @Override
    public final boolean onActivate() {
        int index = findFocusedIndex();
        Engine.config.setOptionD(index);
        Engine.config.saveOptions();
        if (isSpecialState()) {
            ResourceArchive.selectBlock(index);
            super.host.restart();
            super.host.show(ScreenFactory.createScreen(super.host, 0), true);
        } else {
            ResourceArchive.selectBlock(index);
            ResourceArchive.images[445] = null;
            super.host.setLocked(true);
            super.host.show(ScreenFactory.createScreen(super.host, 2), false);
        }
        return true;
    }

    // microedition.locale 先頭2文字 → インデックス
    public static int detectLocaleIndex() {
        String locale = System.getProperty("microedition.locale").substring(0, 2);
        int found = 0;
        for (int i = 0; i < LOCALE_CODES.length; i++) {
            if (locale.compareTo(LOCALE_CODES[i]) == 0) {
                found = i;
            }
        }
        return found;
    }
}
