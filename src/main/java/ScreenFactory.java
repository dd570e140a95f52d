/*
 * Builds the game's UI screens from an integer type code and gives them one visual style. The
 * static entry points createScreen and createDialogScreen forward to the shared instance in
 * GameScreen2.ui. Its createScreenByType and createItemScreen store the Display2 in the display
 * field before dispatching, because the private builders read this.display rather than taking a
 * parameter. createScreenByType either constructs a dedicated screen class, sends dialog and text
 * types to createSubScreen or createMenuScreen, or falls back to buildScreen. The layout builders
 * follow one pattern: full-display bounds, then applyTheme, optionally applyFocusTheme, then child
 * Widgets sized from the display dimensions and the palette's font metrics.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ScreenFactory
{
    /**
     * Display handed to the screen constructors in the instance builders. createScreenByType,
     * createItemScreen and createFrame overwrite it on every call, so the private builders they
     * reach see the display of the current request.
     */
    private Display2 display;

    /**
     * Fallback for codes that have no dedicated class. It builds a plain BaseScreen through
     * initScreen, then sets a title text and adds softkeys for types 17, 79 and 58. The second
     * argument of each createSoftkey is a type code that createScreenByType also handles, such as
     * 74, 75, 59 or 6. Other codes get only the shared setup.
     */
    private static BaseScreen buildScreen(Display2 display, int type) {
        // Constructed with 0; the requested code is written to typeCode at the end, so the screen
        // always reports the type it was asked for.
        BaseScreen screen = new BaseScreen(display, 0);
        initScreen(screen);
        switch(type) {
            case 17:
            screen.title = GameScreen2.getText(12);
            screen.createSoftkey(4, 74);
            screen.createSoftkey(14, 79);
            screen.createSoftkey(1, 78);
            break;

          case 79:
            screen.title = GameScreen2.getText(2560);
            screen.createSoftkey(2562, 75);
            screen.createSoftkey(2561, 76);
            screen.createSoftkey(2563, 77);
            break;

          case 58:
            screen.title = GameScreen2.getText(9729);
            screen.createSoftkey(9728, 59);
            screen.createSoftkey(9730, 6);
            break;

        }
        screen.centerLayout();
        screen.typeCode = type;
        return(screen);
    }

    /**
     * Shared setup for the screens from buildScreen. It covers the whole display, applies the base
     * theme, turns scrolling off, shows title and back on the host, and sets fixed sizes and the
     * footer and title resources. Public and static, so it does not depend on the display field.
     */
    public static void initScreen(BaseScreen screen) {
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        screen.initialCapacity = 20;
        screen.setBounds(Rect.create(0, 0, width, height));
        screen.autoSize = true;
        // Must come before any per-screen style change. applyTheme resets indent, fill mode and
        // every colour, so a value set earlier would be overwritten.
        applyTheme(screen);
        screen.setScrollOptions(false, false);
        screen.enabledFlag = true;
        screen.getHost().setTitleVisible(true);
        // Touch devices get title resource 445 and others get softkey resource 1;
        // createMessageScreen makes the same choice.
        if (GameScreen2.gameFlow.isTouchEnabled()) {
            screen.setTitleResource(445);
        } else {
            screen.setSoftkeyResource(1);
        }
        screen.getHost().setBackVisible(true);
        screen.backgroundState.setOverflow(2);
        screen.fixedWidth = Display3.getWidth();
        screen.setFooterFromId(12288);
        screen.setTitle(12302);
    }

    /**
     * Builds the scrolling text screens. Every code that createScreenByType routes here (12, 18
     * and 74 to 78) has a case. Any other code returns null.
     */
    private BaseScreen createMenuScreen(int type) {
        BaseScreen screen = null;
        switch(type) {
            case 12:
            // The message id moves two ids per level: at level 3 it is 5377 + 6 = 5383. The empty
            // title leaves the screen showing only the text.
            screen = createMessageScreen("", GameScreen2.getText(5377 + (GameScreen2.config.getLevel() * 2) + 0));
            ((TextScrollScreen)screen).startScroll();
            ((TextScrollScreen)screen).buildWindows();
            ((TextScrollScreen)screen).buildText();
            screen.commandIndex = 13;
            screen.typeCode = type;
            screen.setFooterFromId(12288);
            screen.setTitle(12295);
            break;

          case 18:
            // MIDlet-Version is the standard MIDlet descriptor attribute. Its value goes between
            // text 8960, followed by a space, and text 8961.
            String appVersion = ((MIDlet)GameScreen2.app).getAppProperty("MIDlet-Version");
            String creditsText = GameScreen2.getText(8960) + " " + appVersion + GameScreen2.getText(8961);
            screen = createMessageScreen(GameScreen2.getText(2304), creditsText);
            screen.typeCode = type;
            ((TextScrollScreen)screen).startScroll();
            ((TextScrollScreen)screen).buildWindows();
            ((TextScrollScreen)screen).buildText();
            break;

          case 74:
            // Types 74 to 78 each pair a title text id with a message text id. For example, 74
            // uses title 5 with message 3, and 78 uses title 2 with message 0.
            screen = createLabeledScreen(5, 3);
            screen.typeCode = type;
            break;

          case 75:
            screen = createLabeledScreen(9, 8);
            screen.typeCode = type;
            break;

          case 76:
            screen = createLabeledScreen(7, 6);
            screen.typeCode = type;
            break;

          case 77:
            screen = createLabeledScreen(11, 10);
            screen.typeCode = type;
            break;

          case 78:
            screen = createLabeledScreen(2, 0);
            screen.typeCode = type;
            break;

        }
        return(screen);
    }

    /**
     * Resolves both ids through GameScreen2.getText and delegates, so the ids behave like the
     * direct strings in cases 12 and 18.
     */
    private BaseScreen createLabeledScreen(int titleKey, int messageKey) {
        return(createMessageScreen(GameScreen2.getText(titleKey), GameScreen2.getText(messageKey)));
    }

    /**
     * Builds a TextScrollScreen with one panel that holds the message inside margins derived from
     * the display size. The panel height is cut down to a whole number of text lines.
     * createMenuScreen calls startScroll, buildWindows and buildText on the result, always after
     * this method has returned.
     */
    private BaseScreen createMessageScreen(String title, String message) {
        TextScrollScreen screen = new TextScrollScreen(this.display);
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        // The margins are sums of shifts. For a 240×320 display, sideMargin = 7 + 3 = 10 and
        // topMargin = bottomMargin = 40 + 5 = 45, which leaves 230 px for text.
        int sideMargin = (width >> 5) + (width >> 6);
        int topMargin = (height >> 3) + (height >> 6);
        int bottomMargin = (height >> 3) + (height >> 6);
        screen.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        applyTheme(screen);
        if (GameScreen2.gameFlow.isTouchEnabled()) {
            screen.setTitleResource(445);
        } else {
            screen.setSoftkeyResource(1);
        }
        screen.title = title;
        Widget panel = new Widget("", screen, null);
        panel.setText(message, true);
        // One line's height is taken by measuring the single character "A" laid out at full width.
        int lineHeight = panel.backgroundState.getPalette().measureHeight("A", false, width);
        int totalHeight = height - (topMargin + bottomMargin);
        // Float division followed by the int cast floors the line count. With 230 px of space and
        // 15 px lines, 15.33 becomes 15 lines and the panel is 225 px tall.
        int visibleLines = (int)((float)totalHeight / lineHeight);
        panel.textStyle = width - 2 * sideMargin;
        // The right edge is width - sideMargin, so the box is centred horizontally. textStyle and
        // fixedWidth both hold the same inner width, width - 2 * sideMargin (220 on a 240 px
        // display).
        panel.setBounds(Rect.create(sideMargin, topMargin, width - sideMargin, topMargin + visibleLines * lineHeight));
        panel.fixedWidth = width - (sideMargin << 1);
        panel.fixedHeight = visibleLines * lineHeight;
        panel.backgroundState.setWrapMode(0);
        panel.backgroundState.setOverflow(2);
        panel.setScrollOptions(true, true);
        panel.autoSize = false;
        panel.setPressed(false);
        screen.panel = panel;
        screen.setFooterFromId(12290);
        screen.setTitleText("");
        return(screen);
    }

    /**
     * Builds the confirmation-style dialogs. Each of the 14 codes that createScreenByType routes
     * here has a case. Most use createDialogList with a listener object and an int code passed to
     * setListener. Types 56 and 5 use createTextDialog, and 38, 39 and 55 share one settings list.
     * typeCode is assigned once after the switch for every case.
     */
    private BaseScreen createSubScreen(int type) {
        BaseScreen screen = null;
        switch(type) {
            case 38:
          case 39:
          case 55:
            // The listener code for the settings list is the current config.mode rather than a
            // constant, so the same screen behaves per mode.
            screen = createSettingsList(GameScreen2.config.mode);
            screen.setSelection(0);
            screen.typeCode = type;
            break;

          case 86:
            // false yields a plain CallbackScreen with OK and cancel rows. true, used by 71, 70,
            // 69, 68 and 73, yields a SelectionHandler with a third row below them.
            screen = createDialogList(GameScreen2.getText(768), false);
            ((CallbackScreen)screen).setListener(new MessageScreen(), 0);
            break;

          case 60:
            screen = createDialogList(GameScreen2.getText(1082), false);
            screen.setSelection(0);
            ((CallbackScreen)screen).setListener(new ActionDispatcher(), 4);
            break;

          case 71:
            // The four PhaseController cases differ only in the text id and in the code 0 to 3
            // passed to setListener.
            screen = createDialogList(GameScreen2.getText(1040), true);
            ((CallbackScreen)screen).setListener(new PhaseController(), 3);
            break;

          case 70:
            screen = createDialogList(GameScreen2.getText(1039), true);
            // Replaces the texts of options 2 and 3 after createDialogList has built them, so
            // these calls must stay after it.
            screen.setOption(2).setText(GameScreen2.getText(12301), false);
            screen.setOption(3).setText(GameScreen2.getText(12303), false);
            ((CallbackScreen)screen).setListener(new PhaseController(), 2);
            break;

          case 69:
            screen = createDialogList(GameScreen2.getText(1024), true);
            ((CallbackScreen)screen).setListener(new PhaseController(), 1);
            break;

          case 68:
            screen = createDialogList(GameScreen2.getText(1074), true);
            ((CallbackScreen)screen).setListener(new PhaseController(), 0);
            break;

          case 4:
            screen = createDialogList(GameScreen2.getText(3589), false);
            ((CallbackScreen)screen).setListener(new ClickListener(), 0);
            break;

          case 56:
            screen = createTextDialog(GameScreen2.getText(1085), false);
            ((AnimatedScreen)screen).setListener(new MenuAction(), 0);
            break;

          case 73:
            // The choice for the current slot is stored in stats.selectedIndex before the dialog
            // is built.
            int selection = GameScreen2.config.pickChoice(GameScreen2.config.getSlotIndex());
            GameScreen2.stats.selectedIndex = selection;
            screen = createDialogList(GameScreen2.getText(1049), true);
            ((CallbackScreen)screen).setListener(new MainMenuState(), 0);
            break;

          case 5:
            screen = createInfoScreen();
            break;

          case 67:
            screen = createDialogList(GameScreen2.getText(11533), false);
            ((CallbackScreen)screen).setListener(new QuitCommand(), 0);
            break;

        }
        screen.typeCode = type;
        return(screen);
    }

    // Title text depends on the current mode
    private BaseScreen createInfoScreen() {
        // Mode 2 selects text 10502, mode 4 selects 10503, and any other mode keeps 10501. The
        // footer and title resource are then set with the same ids that createTextDialog already
        // applied.
        int mode = GameScreen2.config.mode;
        String title = GameScreen2.getText(10501);
        if (mode == 2) {
            title = GameScreen2.getText(10502);
        } else if (mode == 4) {
            title = GameScreen2.getText(10503);
        }
        AnimatedScreen screen = createTextDialog(title, false);
        BaseScreen result = screen;
        ((AnimatedScreen)screen).setListener(new ScreenStateHandler(), 0);
        ((BaseScreen)screen).setFooterFromId(12288);
        ((BaseScreen)screen).setTitle(12302);
        return(result);
    }

    /**
     * Builds a full-display dialog with a rounded, bordered box centred vertically. The box holds
     * the wrapped message, an OK row and a cancel row (texts 12304 and 12296), and a third row
     * (text 1083) when hasExtraOption is true. The box height is the text height, plus two rows,
     * plus 15 px, plus one more row for the extra option.
     */
    private CallbackScreen createDialogList(String message, boolean hasExtraOption) {
        Widget overlay;
        Widget footer;
        int[] bounds;
        int height;
        int y;
        int lineHeight;
        int width;
        CallbackScreen dialog;
        if (hasExtraOption) {
            dialog = new SelectionHandler(this.display);
        } else {
            dialog = new CallbackScreen(this.display);
        }
        dialog.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        dialog.autoSize = true;
        applyTheme(dialog);
        applyFocusTheme(dialog);
        dialog.setFooterText("");
        dialog.setTitle(12302);
        // The text width drops 1/32 of the display: 240 becomes 240 - 7 = 233.
        width = Display3.getWidth() - (Display3.getWidth() >> 5);
        String text = message;
        BitmapFont font = dialog.backgroundState.getPalette();
        // A row is the height of 'X' plus one pixel of spacing.
        lineHeight = font.getCharHeight('X') + 1;
        y = font.measureHeight(text, true, width);
        int extraHeight = hasExtraOption ? lineHeight : 0;
        // Example: 30 px of text, 13 px rows and the extra option give 30 + 26 + 15 + 13 = 84.
        height = y + (lineHeight << 1) + 15 + extraHeight;
        // Centred on the display midpoint with half the height each way. With a 320 px display and
        // height 84, the box spans y 118 to 202. An odd height loses one pixel because both halves
        // round down.
        bounds = Rect.create(0, (Display3.getHeight() >> 1) - (height >> 1), Display3.getWidth(), (Display3.getHeight() >> 1) + (height >> 1));
        overlay = new Widget("", dialog);
        overlay.setBounds(bounds);
        overlay.backgroundState.setAlign(0);
        overlay.backgroundState.setBorderWidth(1);
        overlay.backgroundState.setBorderColor(7432441);
        overlay.backgroundState.setShadowColor(7432441);
        overlay.backgroundState.setCornerRadius(8);
        overlay.autoSize = false;
        overlay.setPressed(false);
        dialog.addChild(overlay);
        footer = new Widget("", dialog);
        footer.setBounds(bounds);
        footer.setText(text, true);
        footer.textStyle = width;
        footer.backgroundState.setWrapMode(0);
        footer.backgroundState.setMargin(5);
        footer.backgroundState.setMargin(5);
        footer.backgroundState.setMargin(5);
        footer.autoSize = false;
        footer.setPressed(false);
        // Reuses the bounds array for the button rows
        Rect.set(bounds, 0, (bounds[3] - 4 - (lineHeight << 1)) - extraHeight, Display3.getWidth(), (bounds[3] - 4 - lineHeight) - extraHeight);
        Widget okBtn = new Widget(GameScreen2.getText(12304), dialog);
        okBtn.setBounds(bounds);
        okBtn.autoSize = false;
        // Each later row is the previous one moved down by lineHeight: cancel spans 172 to 185 and
        // the extra row 185 to 198, leaving 4 px above the box bottom at 202.
        int[] cancelBounds = Rect.offset(bounds, 0, lineHeight);
        Widget cancelBtn = new Widget(GameScreen2.getText(12296), dialog);
        cancelBtn.setBounds(cancelBounds);
        cancelBtn.autoSize = false;
        if (hasExtraOption) {
            int[] extraBounds = Rect.offset(cancelBounds, 0, lineHeight);
            Widget extraBtn = new Widget(GameScreen2.getText(1083), dialog);
            extraBtn.setBounds(extraBounds);
            extraBtn.autoSize = false;
        }
        // Effect slot 0 gets a Move built from the dialog's bounds and those bounds offset one
        // display width to the right, with 700 and standard easing. createFrame and
        // createImagePopup use a leftward offset instead.
        dialog.addEffect(new Move(((Widget)dialog).bounds, Rect.offset(((Widget)dialog).bounds, Display3.getWidth(), 0), ((Widget)dialog).bounds, 700, 0, Easing.standard()), 0);
        dialog.setSelection(3);
        dialog.targetVisible = true;
        return(dialog);
    }

    /**
     * Same layout arithmetic as createDialogList, but the result is an AnimatedScreen and only the
     * OK and cancel rows are created. hasIcon only reserves one extra row of height and lifts both
     * rows by it. The callers shown pass false.
     */
    private AnimatedScreen createTextDialog(String text, boolean hasIcon) {
        int height;
        int width;
        int lineHeight;
        int textHeight;
        AnimatedScreen dialog = new AnimatedScreen(this.display);
        dialog.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        dialog.autoSize = true;
        applyTheme(dialog);
        applyFocusTheme(dialog);
        dialog.setFooterFromId(12288);
        dialog.setTitle(12302);
        width = Display3.getWidth() - (Display3.getWidth() >> 5);
        String msg = text;
        BitmapFont font = dialog.backgroundState.getPalette();
        lineHeight = font.getCharHeight('X') + 1;
        textHeight = font.measureHeight(msg, true, width);
        int iconHeight = hasIcon ? lineHeight : 0;
        height = textHeight + (lineHeight << 1) + 15 + iconHeight;
        int[] bounds = Rect.create(0, (Display3.getHeight() >> 1) - (height >> 1), Display3.getWidth(), (Display3.getHeight() >> 1) + (height >> 1));
        Widget overlay = new Widget("", dialog);
        overlay.setBounds(bounds);
        overlay.backgroundState.setAlign(0);
        overlay.backgroundState.setBorderWidth(1);
        overlay.backgroundState.setBorderColor(7432441);
        overlay.backgroundState.setShadowColor(7432441);
        overlay.backgroundState.setCornerRadius(8);
        overlay.autoSize = false;
        overlay.setPressed(false);
        dialog.addChild(overlay);
        Widget footer = new Widget("", dialog);
        footer.setBounds(bounds);
        footer.setText(msg, true);
        footer.textStyle = width;
        footer.backgroundState.setWrapMode(0);
        footer.backgroundState.setMargin(5);
        footer.backgroundState.setMargin(5);
        footer.backgroundState.setMargin(5);
        footer.autoSize = false;
        footer.setPressed(false);
        // Reuses the bounds array for the button rows
        Rect.set(bounds, 0, (bounds[3] - 4 - (lineHeight << 1)) - iconHeight, Display3.getWidth(), (bounds[3] - 4 - lineHeight) - iconHeight);
        Widget okBtn = new Widget(GameScreen2.getText(12304), dialog);
        okBtn.setBounds(bounds);
        okBtn.autoSize = false;
        int[] cancelBounds = Rect.offset(bounds, 0, lineHeight);
        Widget cancelBtn = new Widget(GameScreen2.getText(12296), dialog);
        cancelBtn.setBounds(cancelBounds);
        cancelBtn.autoSize = false;
        dialog.addEffect(new Move(((Widget)dialog).bounds, Rect.offset(((Widget)dialog).bounds, Display3.getWidth(), 0), ((Widget)dialog).bounds, 700, 0, Easing.standard()), 0);
        dialog.setSelection(3);
        dialog.targetVisible = true;
        return(dialog);
    }

    /**
     * Public builder that also stores display. It makes a ScrollingMenuScreen with a bordered
     * panel three text rows tall plus 10 px, starting a little below mid-screen. The imageId image
     * sits directly above the panel, and a content widget inside the margins is stored as
     * screen.menu.
     */
    public final BaseScreen createFrame(Display2 display, int id, int imageId) {
        this.display = display;
        ScrollingMenuScreen screen = new ScrollingMenuScreen(this.display);
        int[] bounds = Rect.create(0, 0, Display3.getWidth(), Display3.getHeight());
        screen.setBounds(bounds);
        screen.setPressed(false);
        screen.autoSize = false;
        int menuWidth = Display3.getWidth();
        // The panel top is H/2 + H/16 + H/64: for a 320 px display that is 160 + 20 + 5 = 185.
        int topY = (Display3.getHeight() >> 1) + (Display3.getHeight() >> 4) + (Display3.getHeight() >> 6);
        // One row is lineAdvance plus lineGap of the palette. With 15 px rows the panel is 55 px
        // and fixedHeight is 45, exactly three rows.
        int itemHeight = screen.backgroundState.getPalette().lineAdvance + screen.backgroundState.getPalette().lineGap;
        int menuHeight = (itemHeight * 3) + 10;
        // These two fields are the top-left corner of the content widget: 5 px below the panel top
        // and 4 px in from the left edge.
        screen.marginBottom = topY + 5;
        screen.marginRight = 4;
        screen.fixedHeight = menuHeight - 10;
        screen.fixedWidth = (menuWidth - 5) - 1;
        screen.setScrollOptions(true, false);
        applyTheme(screen);
        // Effect slot 0 gets a Move between the bounds offset one display width to the left and
        // the screen bounds, with 700 and standard easing.
        screen.addEffect(new Move(((Widget)screen).bounds, Rect.offset(bounds, -Display3.getWidth(), 0), bounds, 700, 0, Easing.standard()), 0);
        screen.setFooterText("");
        screen.setTitle(12295);
        Widget panel = new Widget("", screen, null);
        panel.setBounds(Rect.create(0, topY, 0 + menuWidth, topY + menuHeight));
        panel.backgroundState.setAlign(0);
        panel.backgroundState.setBorderWidth(1);
        panel.backgroundState.setBorderColor(7432441);
        panel.backgroundState.setShadowColor(7432441);
        panel.backgroundState.setCornerRadius(8);
        panel.setPressed(false);
        panel.autoSize = false;
        Widget title = new Widget("", screen, null);
        title.backgroundState.loadImage(imageId);
        title.autoSize = false;
        int titleWidth = title.backgroundState.getImage().getWidth();
        // The image bottom edge is at topY - 1 and its top one image height higher, so it sits
        // flush above the panel. loadImage has already run, so getImage returns the loaded image
        // here.
        title.setBounds(Rect.create(0, topY - title.backgroundState.getImage().getHeight() - 1, 0 + titleWidth, topY - 1));
        title.setPressed(false);
        Widget content = new Widget("", screen, null);
        // The content width is 10 px less than getContentWidth, and its height is
        // getContentHeight, both placed from the margins set above.
        content.setBounds(Rect.create(screen.marginRight, screen.marginBottom, screen.marginRight + (screen.getContentWidth() - 10), screen.marginBottom + screen.getContentHeight()));
        content.textStyle = content.bounds[4] - 3;
        content.backgroundState.setOverflow(0);
        content.autoSize = false;
        content.setPressed(false);
        screen.menu = content;
        return(screen);
    }

    /**
     * Wraps createDialogList (no extra option) with text 1071 and an ActionDispatcher whose code
     * is the mode passed in.
     */
    private BaseScreen createSettingsList(int mode) {
        CallbackScreen list = createDialogList(GameScreen2.getText(1071), false);
        BaseScreen screen = list;
        list.setListener(new ActionDispatcher(), mode);
        screen.setFooterText("");
        screen.setTitle(12302);
        return(screen);
    }

    /**
     * Static message popup with no buttons, so it needs no display field. The box height is the
     * text height plus 15, centred like the dialogs, with corner radius 5 instead of 8. Example:
     * 40 px of text on a 320 px display gives height 55 and a box from 133 to 187.
     */
    public static BaseScreen createPopup(Display2 display, String message) {
        PopupScreen popup = new PopupScreen(display);
        popup.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        popup.autoSize = false;
        applyTheme(popup);
        applyFocusTheme(popup);
        popup.setFooterText("");
        popup.setTitle(12295);
        int width = Display3.getWidth() - (Display3.getWidth() >> 5);
        String text = message;
        BitmapFont font = popup.backgroundState.getPalette();
        int textHeight = font.measureHeight(text, true, width);
        int height = textHeight + 15;
        int[] bounds = Rect.create(0, (Display3.getHeight() >> 1) - (height >> 1), Display3.getWidth(), (Display3.getHeight() >> 1) + (height >> 1));
        Widget overlay = new Widget("", popup, null);
        overlay.setBounds(bounds);
        overlay.backgroundState.setAlign(0);
        overlay.backgroundState.setBorderWidth(1);
        overlay.backgroundState.setBorderColor(7432441);
        overlay.backgroundState.setShadowColor(7432441);
        overlay.backgroundState.setCornerRadius(5);
        overlay.autoSize = false;
        overlay.setPressed(false);
        Widget label = new Widget("", popup, null);
        label.setBounds(bounds);
        label.setText(text, true);
        label.textStyle = width;
        label.backgroundState.setWrapMode(0);
        label.backgroundState.setOverflow(2);
        label.backgroundState.setMargin(5);
        label.backgroundState.setMargin(5);
        label.backgroundState.setMargin(5);
        label.autoSize = false;
        label.setPressed(false);
        return(popup);
    }

    /**
     * Static variant of createFrame. The box is centred vertically, the message is drawn in the
     * bordered panel itself, and the image is placed in the lower part of that box.
     */
    public static BaseScreen createImagePopup(Display2 display, String message, int imageId) {
        ScrollingMenuScreen screen = new ScrollingMenuScreen(display);
        int[] bounds = Rect.create(0, 0, Display3.getWidth(), Display3.getHeight());
        screen.setBounds(bounds);
        screen.setPressed(false);
        screen.autoSize = false;
        int width = Display3.getWidth();
        int height = Display3.getHeight();
        int itemHeight = screen.backgroundState.getPalette().lineAdvance + screen.backgroundState.getPalette().lineGap;
        int boxHeight = (itemHeight * 3) + 10;
        int boxWidth = width;
        // Subtraction binds tighter than >>, so topY = (height - boxHeight) / 2. A 320 px display
        // and a 55 px box give 132.
        int topY = height - boxHeight >> 1;
        screen.marginBottom = topY + 5;
        screen.marginRight = 4;
        screen.fixedHeight = boxHeight - 10;
        screen.fixedWidth = (boxWidth - 5) - 1;
        screen.setScrollOptions(true, false);
        applyTheme(screen);
        screen.addEffect(new Move(((Widget)screen).bounds, Rect.offset(bounds, -Display3.getWidth(), 0), bounds, 700, 0, Easing.standard()), 0);
        screen.setFooterText("");
        screen.setTitle(12295);
        Widget panel = new Widget("", screen, null);
        panel.setBounds(Rect.create(0, topY, 0 + boxWidth, topY + boxHeight));
        panel.backgroundState.setAlign(0);
        panel.backgroundState.setBorderWidth(1);
        panel.backgroundState.setBorderColor(7432441);
        panel.backgroundState.setShadowColor(7432441);
        panel.textStyle = width;
        panel.backgroundState.setOverflow(2);
        panel.backgroundState.setWrapMode(0);
        // The leading newline pushes the message down one line inside the panel.
        panel.setText("\n" + message, true);
        panel.setPressed(false);
        panel.autoSize = false;
        Widget icon = new Widget("", screen, null);
        icon.backgroundState.loadImage(imageId);
        icon.autoSize = false;
        // Minus again binds before the shift, so the left edge is (boxWidth - 10) / 2, which is
        // 115 for a 240 px box. The top is topY + box/2 + box/8 (27 + 6 = 33 below topY for a 55
        // px box), and the right and bottom edges are the display width and the box bottom.
        icon.setBounds(Rect.create(boxWidth - 10 >> 1, topY + (boxHeight >> 1) + (boxHeight >> 3), width, topY + boxHeight));
        icon.setPressed(false);
        Widget content = new Widget("", screen, null);
        content.setBounds(Rect.create(screen.marginRight, screen.marginBottom, screen.marginRight + (screen.getContentWidth() - 10), screen.marginBottom + screen.getContentHeight()));
        content.textStyle = width;
        content.backgroundState.setOverflow(0);
        content.autoSize = false;
        content.setPressed(false);
        screen.menu = content;
        return(screen);
    }

    /**
     * Adds the current config tier to both image ids of the pair chosen by type. Type 2 at tier 1
     * gives 539 and 533. Codes without a case return null.
     */
    private BaseScreen createItemScreen(Display2 display, int type) {
        this.display = display;
        BaseScreen screen = null;
        int offset = GameScreen2.config.getTier();
        switch(type) {
            case 2:
            screen = createImageScreen(538 + offset, 532 + offset, type);
            break;

          case 3:
            screen = createImageScreen(598 + offset, 592 + offset, type);
            break;

          case 4:
            screen = createImageScreen(502 + offset, 496 + offset, type);
            break;

          case 5:
            screen = createImageScreen(574 + offset, 568 + offset, type);
            break;

          case 6:
            screen = createImageScreen(550 + offset, 544 + offset, type);
            break;

          case 11:
            screen = createImageScreen(562 + offset, 556 + offset, type);
            break;

          case 12:
            screen = createImageScreen(514 + offset, 508 + offset, type);
            break;

          case 13:
            screen = createImageScreen(586 + offset, 580 + offset, type);
            break;

          case 14:
            screen = createImageScreen(526 + offset, 520 + offset, type);
            break;

          case 15:
            screen = createImageScreen(622 + offset, 520 + offset, type);
            break;

          case 16:
            screen = createImageScreen(610 + offset, 616 + offset, type);
            break;

        }
        return(screen);
    }

    /**
     * Builds a ModeScreen with the host title and back hidden and a slide effect using 200. It
     * shows an ImageWidget from the two image ids and, below it, a ListPanel of text rows chosen
     * by type: status rows for types 2 to 10, and one themed row for type 14.
     */
    private BaseScreen createImageScreen(int imgIdA, int imgIdB, int type) {
        ModeScreen screen = new ModeScreen(this.display, 0);
        screen.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        applyTheme(screen);
        screen.getHost().setTitleVisible(false);
        screen.getHost().setBackVisible(false);
        screen.addEffect(new Move(((Widget)screen).bounds, Rect.offset(((Widget)screen).bounds, -Display3.getWidth(), 0), ((Widget)screen).bounds, 200, 0, Easing.standard()), 0);
        screen.setValue(2);
        ImageWidget canvas = new ImageWidget("", screen, null);
        canvas.setFrame(imgIdA, imgIdB);
        // The canvas's left and top edges are at the screen centre relative to the screen bounds,
        // and its right and bottom edges are at the display size.
        canvas.setBounds(Rect.create(((Widget)screen).bounds[0] + (Display3.getWidth() >> 1), ((Widget)screen).bounds[1] + (Display3.getHeight() >> 1), Display3.getWidth(), Display3.getHeight()));
        canvas.autoSize = false;
        Image image = canvas.getImage();
        ListPanel panel = new ListPanel(screen, 0, null);
        panel.autoSize = false;
        // The list starts 7 px below where a vertically centred image would end. A 320 px display
        // and a 64 px image give 160 + 32 + 7 = 199 below the screen top.
        panel.setBounds(Rect.create(0, ((Widget)screen).bounds[1] + ((Display3.getHeight() >> 1) + (image.getHeight() >> 1)) + 7, Display3.getWidth(), Display3.getHeight()));
        switch(type) {
            case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
            // Rows are added in check order (rooted, burning, stunned, then count), with texts
            // 6400, 6402 and 6401. The count row appears only when counter is above 1, showing
            // text 7942 followed by the number.
            int itemIdx = GameScreen2.slots.counter;
            TurnState turn = GameScreen2.scene.getTurn();
            if (turn.isRooted()) {
                Widget item = new Widget("", panel, null);
                item.setText(GameScreen2.getText(6400), false);
                item.backgroundState.setOverflow(2);
                item.fixedWidth = Display3.getWidth();
                item.autoSize = true;
            }
            if (turn.isBurning()) {
                Widget item = new Widget("", panel, null);
                item.setText(GameScreen2.getText(6402), false);
                item.backgroundState.setOverflow(2);
                item.fixedWidth = Display3.getWidth();
                item.autoSize = true;
            }
            if (turn.isStunned()) {
                Widget item = new Widget("", panel, null);
                item.setText(GameScreen2.getText(6401), false);
                item.backgroundState.setOverflow(2);
                item.fixedWidth = Display3.getWidth();
                item.autoSize = true;
            }
            if (itemIdx > 1) {
                Widget item = new Widget("", panel, null);
                item.setText(GameScreen2.getText(7942) + itemIdx, false);
                item.backgroundState.setOverflow(2);
                item.fixedWidth = Display3.getWidth();
                item.autoSize = true;
            }
            break;

          case 14:
            // applyTheme runs first and the indent -2 and fill mode 1 overrides follow, because
            // applyTheme resets both to 0. This type also deactivates the host's title label.
            Widget item = new Widget("", panel, null);
            item.setText(GameScreen2.getText(1090), false);
            applyTheme(item);
            item.backgroundState.setIndent(-2);
            item.backgroundState.setFillMode(1);
            item.fixedWidth = Display3.getWidth();
            item.autoSize = true;
            ((Widget)((ModeScreen)screen).getHost().titleLabel).active = false;
            break;

        }
        return(screen);
    }

    /**
     * Static entry point. It forwards to the GameScreen2.ui instance, so the display is stored on
     * that instance for the private builders.
     */
    public static BaseScreen createScreen(Display2 display, int type) {
        return(GameScreen2.ui.createScreenByType(display, type));
    }

    /**
     * Static entry point for the image screens built by createItemScreen on the GameScreen2.ui
     * instance.
     */
    public static BaseScreen createDialogScreen(Display2 display, int type) {
        return(GameScreen2.ui.createItemScreen(display, type));
    }

    /**
     * Stores display first, then maps the code to a screen. Dedicated classes are constructed
     * directly, with typeCode set next to each constructor. Dialog codes go to createSubScreen and
     * text codes to createMenuScreen, which set typeCode themselves. Anything unmatched goes to
     * buildScreen.
     */
    private BaseScreen createScreenByType(Display2 display, int type) {
        BaseScreen screen;
        this.display = display;
        screen = null;
        switch(type) {
            case 1:
            screen = new MenuScreen3(display);
            screen.typeCode = type;
            // Types 1 and 0 restart the SoundPlayer instance after constructing their screen.
            SoundPlayer.getInstance().restart();
            break;

          case 32:
            // Type 32 stops and resets sound before IntroScreen is built. Type 82 builds the same
            // class without touching sound.
            SoundPlayer.stopAndReset();
            screen = new IntroScreen(this.display);
            screen.typeCode = type;
            break;

          case 36:
            screen = new SplashScreen(display);
            screen.typeCode = type;
            break;

          case 37:
            screen = new MemoryGameScreen(this.display);
            screen.typeCode = type;
            break;

          case 95:
            screen = new LanguageScreen(this.display);
            screen.typeCode = type;
            break;

          case 63:
            screen = new MenuScreen3(this.display);
            screen.typeCode = type;
            break;

          case 20:
            screen = new StatusScreen(this.display);
            screen.typeCode = type;
            break;

          case 0:
            screen = new GameScreen(display);
            SoundPlayer.getInstance().restart();
            screen.typeCode = type;
            break;

          case 9:
            screen = new ProfileScreen(display);
            screen.typeCode = type;
            break;

          case 66:
            screen = new MainMenu(this.display);
            screen.typeCode = type;
            break;

          case 65:
            screen = new SettingsPage(this.display);
            screen.typeCode = type;
            break;

          case 73:
          case 71:
          case 70:
          case 60:
          case 56:
          case 55:
          case 4:
          case 86:
          case 68:
          case 69:
          case 38:
          case 39:
          case 5:
          case 67:
            // createSubScreen sets typeCode after its switch, so no assignment is needed here.
            screen = createSubScreen(type);
            break;

          case 14:
            screen = new ChoiceScreen(display);
            screen.typeCode = type;
            break;

          case 82:
            screen = new IntroScreen(this.display);
            screen.typeCode = type;
            break;

          case 64:
            screen = new TitleScreen(this.display);
            screen.typeCode = type;
            break;

          case 19:
            screen = new SettingsScreen(this.display);
            screen.typeCode = type;
            break;

          case 2:
            screen = new MainMenuScreen(display);
            screen.typeCode = type;
            break;

          case 58:
            screen = new FilterScreen(this.display);
            screen.typeCode = type;
            break;

          case 88:
            screen = new ResultScreen(this.display);
            screen.typeCode = type;
            break;

          case 59:
            screen = new SoundSettingsScreen(this.display);
            screen.typeCode = type;
            break;

          case 6:
            screen = new LevelSelectScreen(display);
            screen.typeCode = type;
            break;

          case 18:
          case 12:
          case 75:
          case 76:
          case 77:
          case 78:
          case 74:
            // createMenuScreen sets typeCode in each of its cases.
            screen = createMenuScreen(type);
            break;

          case 13:
            screen = new GridScreen(this.display);
            screen.typeCode = type;
            break;

          case 7:
            screen = new MenuScreen4(this.display);
            screen.typeCode = type;
            break;

          case 15:
            screen = new ValuePickerScreen(this.display);
            screen.typeCode = type;
            break;

          case 57:
            screen = new InfoScreen2(this.display);
            screen.typeCode = type;
            break;

          case 16:
            screen = new MenuScreen5(display);
            screen.typeCode = type;
            break;

          case 81:
            screen = new PauseScreen(this.display);
            screen.typeCode = type;
            break;

          case 8:
            screen = new OptionsScreen(this.display);
            screen.typeCode = type;
            break;

          case 21:
            screen = new SettingsScreen2(this.display);
            screen.typeCode = type;
            break;

          case 11:
            screen = new MainMenuScreen2(display);
            screen.typeCode = type;
            break;

          default:
            // Every unmatched code, including unknown ones, becomes a generic BaseScreen.
            // buildScreen adds a title and softkeys for 17 and 79; any other code arriving here
            // gets the bare shared setup.
            screen = buildScreen(display, type);
            break;

        }
        return(screen);
    }

    /**
     * Sets the three style states used throughout this class. The background uses white text on
     * black, the active style near-white text on the 115/48/231 fill with margin 6, and the
     * default style grey 136 text on grey 69. Every colour passes through toRgb4. Indent and fill
     * mode are reset too, so callers must apply overrides afterwards.
     */
    public static void applyTheme(Widget widget) {
        widget.backgroundState.setIndent(0);
        widget.backgroundState.setFillMode(0);
        widget.backgroundState.setTextColor(toRgb4(Style.rgb(255, 255, 255)));
        widget.backgroundState.setFillColor(toRgb4(Style.rgb(0, 0, 0)));
        widget.activeStyle.setTextColor(toRgb4(Style.rgb(248, 247, 255)));
        widget.activeStyle.setFillColor(toRgb4(Style.rgb(115, 48, 231)));
        widget.activeStyle.setMargin(6);
        widget.defaultStyle.setTextColor(toRgb4(Style.rgb(136, 136, 136)));
        widget.defaultStyle.setFillColor(toRgb4(Style.rgb(69, 69, 69)));
        widget.defaultStyle.setAlign(0);
    }

    // Reduces an RGB colour to 4 bits per channel, keeping the sign-extended high bits
    private static int toRgb4(int rgb) {
        // Each channel keeps its top 4 bits: red lands in bits 8–11, green in 4–7 and blue in 0–3,
        // and the alpha term puts 0xF in bits 12–15. Because 0xff000000 is ORed in before the
        // arithmetic shifts, bits 16–31 always end up set. Any alpha in the input is ignored.
        // Example: 0x7330E7 becomes 0xFFFFF73E.
        return (0xff000000 | rgb & 0xff0000) >> 20 << 8
                | (0xff000000 | rgb & 0xff00) >> 12 << 4
                | ((0xff000000 | rgb) & 0xff) >> 4
                | ((0xff000000 | rgb) & ~0xffffff) >>> 28 << 12;
    }

    /**
     * Called after applyTheme, so its active text colour replaces the one applyTheme set. The
     * value is a raw int that does not pass through toRgb4. It also sets alignment, the style
     * flag, a 1 px border and a shadow colour on the active style.
     */
    public static void applyFocusTheme(Widget widget) {
        widget.activeStyle.setAlign(0);
        widget.activeStyle.setTextColor(8724103);
        widget.activeStyle.setStyleFlag(1);
        widget.activeStyle.setBorderWidth(1);
        widget.activeStyle.setShadowColor(7432441);
    }

    // Maps a random choice to one of three text ids
    public static int getScriptCode() {
        // Results 0, 1 and 2 map to 4352, 4353 and 4354. Any other value falls through the default
        // branch and is returned unchanged.
        int code = GameScreen2.randomUpTo(2);
        switch(code) {
            case 0:
            code = 4352;
            break;

          case 1:
            code = 4353;
            break;

          case 2:
            code = 4354;
            break;

          default:
            break;

        }

        return(code);
    }
}
