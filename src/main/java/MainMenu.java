/**
 * Builds a full-screen layout of text widgets once, in the constructor, placing them by fractions
 * of the screen height computed with shifts. A header near the top and a footer label near the
 * bottom are always added. Between them go two labels when progress has a selection, and a
 * description plus a centred list item when it has a pending index; each block clears its progress
 * state with a reset call. onActivate pops the host, then starts the next step for config.mode 5
 * or switches the soft-key bar to screen 38 for mode 0.
 */
public final class MainMenu extends BaseScreen {
    public MainMenu(Display2 display) {
        super(display, 0); 
        buildLayout();
    }
    private void buildLayout() {
        setBounds(Rect.create(0, 0, screenWidth, screenHeight)); 
        autoSize = false;
        setTitleResource(445); 
        ScreenFactory.applyTheme(this);
        getHost().setTitleVisible(true); 
        title = GameScreen2.getText(10247);
        getHost().setBackVisible(true);
       
        setFooterText(""); 
        setTitle(12295); 
        Widget item;
        (item = new Widget("", this, null)).setText(GameScreen2.getText(10244), true);
        item.textStyle = screenWidth;
		item.backgroundState.getPalette().measureWidth(item.text, true, screenWidth);
        int textHeight = item.backgroundState.getPalette().measureHeight(item.text, true, screenWidth);
        // Integer shifts give h/16 + h/32 + h/128, so a height of 320 gives 20 + 10 + 2 = 32.
        int topMargin = (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 7); 
        item.setBounds(Rect.create(0, topMargin, screenWidth, topMargin + textHeight));
        item.autoSize = false;
        item.setPressed(false);
        item.active = true; 
        item.backgroundState.setAlign(2); 

      
        int bounds1[];
        // bounds2 is the header rectangle moved down by h/16 + h/32 + h/64 + h/128, which is 37 at
        // height 320, so the next label starts at 32 + 37 = 69.
        int bounds2[] = Rect.offset(bounds1 = Rect.create(0, topMargin, screenWidth, topMargin + textHeight), 0, (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 6) + (screenHeight >> 7));

        GameProgress progress = GameScreen2.config;
        TextTable table = GameScreen2.gameFlow.player;
        // Both values are read before resetSelectedSlot and resetSelection run below, and the
        // labels use these copies.
        int pendingId = progress.selection; 
        int savedIndex = progress.selectedIndex; 
        if (progress.hasSelection()) { 
            progress.resetSelectedSlot();
            String leadText = GameScreen2.getText(table.getNumberB(pendingId));
            Widget label1;
            (label1 = new Widget(GameScreen2.getText(10242), this, null)).textLabel = leadText; 
            label1.setBounds(bounds2);
            label1.backgroundState.setAlign(2);
            label1.autoSize = false;
            label1.setPressed(false);
            label1.active = true;

            int contentId = table.getNumberA(pendingId);
			// Each further line moves down by h/16 + h/64, which is 25 at height 320.
			bounds2 = Rect.offset(bounds2, 0, (screenHeight >> 4) + (screenHeight >> 6));
            Widget label2;
            (label2 = new Widget(GameScreen2.getText(10241), this, null)).textLabel = GameScreen2.getText(contentId); 
            label2.setBounds(bounds2);
            label2.backgroundState.setAlign(2);
            label2.autoSize = false;
            label2.setPressed(false);
            label2.active = true;
        }

        if (progress.hasPendingIndex()) { 
            progress.resetSelection(); 
            String description = table.getDescription(savedIndex); 
			// At height 320 the description's top is 119 when the selection labels sit at 69 and
			// 94, and 94 when there is no selection.
			bounds2 = Rect.offset(bounds2, 0, (screenHeight >> 4) + (screenHeight >> 6));
            Widget label1;
            (label1 = new Widget(description, this, null)).setBounds(bounds2); 
            label1.backgroundState.setAlign(2);
            label1.autoSize = false;
            label1.setPressed(false);
            label1.active = true;

            int itemTopOffset = bounds2[1];
            Widget scroller = new ListPanel(this, 0, null); 
            scroller.setBounds(Rect.create(0, 0, screenWidth, screenHeight)); 
            scroller.autoSize = false;
            int itemCount = GameScreen2.gameFlow.player.getWidth(savedIndex);
            Label item3;
            ((Widget) (item3 = new Label(scroller, itemCount, 0, null))).autoSize = false;
			int itemWidth = item3.getWidth(); 
            int itemHeight = item3.getHeight();
            // Subtraction binds before the shift, so the item is centred: (240 - 100) >> 1 = 70.
            int startX = screenWidth - itemWidth >> 1;
            // The item starts one and a quarter lines below the description's top, e.g.
            // lineAdvance 16 gives top + 16 + 4.
            int startY = item3.backgroundState.getPalette().lineAdvance + (item3.backgroundState.getPalette().lineAdvance >> 2) + itemTopOffset; 
            item3.setBounds(Rect.create(startX, startY, startX + itemWidth, startY + itemHeight)); 
            item3.setPressed(false); 
        }

        Widget label3;
        (label3 = new Widget("", this, null)).setText(GameScreen2.getText(10243), true); 
        label3.textStyle = Display3.getWidth(); 
        // The footer's top is h/2 + h/8 + h/16 + h/16, 240 at height 320, and its height is the
        // text measured at full screen width.
        bounds2 = Rect.create(0, (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 4) + (screenHeight >> 4), screenWidth, (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 4) + (screenHeight >> 4) + label3.backgroundState.getPalette().measureHeight(label3.text, true, screenWidth));
        label3.backgroundState.setAlign(2);
        label3.setBounds(bounds2);
        label3.autoSize = false;
        label3.setPressed(false);
        label3.active = true;
    }
    public final boolean onActivate() {
        findFocusedIndex();
        getHost().pop(true);
        int mode;
        // Modes other than 5 and 0 only pop the host.
        if ((mode = GameScreen2.config.mode) == 5) {
            GameScreen2.config.startNext();
            return true;
        }
        if (mode == 0) {
            GameScreen2.gameFlow.softKeyBar.switchTo(ScreenFactory.createScreen(GameScreen2.gameFlow.softKeyBar, 38), true);
        }
        return true;
    }
    
    public final boolean onConfirm() {
        return true;
    }
   
}
