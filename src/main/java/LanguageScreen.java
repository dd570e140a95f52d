/**
 * Shows six language rows. Activation saves the focused row's index as option D and selects that
 * resource block, then either rebuilds the stack or opens the next screen. detectLocaleIndex maps
 * the platform locale to an index in the same six-place range.
 */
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
        title = GameScreen2.getText(0x804);

        // 6 言語リスト項目
        createItem(0x800);
        createItem(0x801);
        createItem(0x806);
        createItem(0x802);
        createItem(0x803);
        createItem(0x805);

        centerLayout();
        if (!host.isEmpty()) {
            setFooterFromId(0x3000);
            setTitle(12302);
            return;
        }
        setFooterText("");
        setTitle(12302);
    }

    private static boolean isSpecialState() {
        if (GameScreen2.gameFlow.softKeyBar.peek() != null) {
            return GameScreen2.gameFlow.softKeyBar.peek().typeCode == 16;
        }
        return false;
    }

    @Override
    public final boolean onActivate() {
        int index = findFocusedIndex();
        GameScreen2.config.setOptionD(index);
        GameScreen2.config.saveOptions();
        // When the top of the soft-key bar has type 16, the stack is cleared and rebuilt from
        // screen 0; otherwise screen 2 is pushed with back shown.
        if (isSpecialState()) {
            ResourceArchive.selectBlock(index);
            super.host.clearStack();
            super.host.push(ScreenFactory.createScreen(super.host, 0), true);
        } else {
            ResourceArchive.selectBlock(index);
            ResourceArchive.images[445] = null;
            super.host.setBackVisible(true);
            super.host.push(ScreenFactory.createScreen(super.host, 2), false);
        }
        return true;
    }

    // microedition.locale 先頭2文字 → インデックス
    public static int detectLocaleIndex() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null || locale.length() < 2) {
            return 0;
        }
        // Only the first two characters count. For example, "fr_FR" gives "fr" and index 1; no
        // match, or a short or missing locale, gives 0.
        locale = locale.substring(0, 2);
        int found = 0;
        for (int i = 0; i < LOCALE_CODES.length; i++) {
            if (locale.compareTo(LOCALE_CODES[i]) == 0) {
                found = i;
            }
        }
        return found;
    }
}
