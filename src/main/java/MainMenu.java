public final class MainMenu extends BaseScreen {
    public MainMenu(Display2 display) {
        super(display, 0); 
        buildLayout();
    }
    private void buildLayout() {
        setBounds(Rect.of(0, 0, screenWidth, screenHeight)); 
        autoSize = false;
        setTitleResource(445); 
        ScreenFactory.applyTheme(this);
        getHost().setTitleVisible(true); 
        title = GameScreen2.getText(10247);
        getHost().setMenuVisible(true);
       
        setText(""); 
        setTitle(12295); 
        Widget item;
        (item = new Widget("", this, null)).setText(GameScreen2.getText(10244), true);
        item.textStyle = screenWidth;
		item.backgroundState.getFont().prepare(item.text, true, screenWidth);
        int textHeight = item.backgroundState.getFont().measureHeight(item.text, true, screenWidth);
        int topMargin = (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 7); 
        item.setBounds(Rect.of(0, topMargin, screenWidth, topMargin + textHeight));
        item.autoSize = false;
        item.setPressed(false);
        item.active = true; 
        item.backgroundState.setAlign(2); 

      
        int bounds1[];
        int bounds2[] = Rect.of(bounds1 = Rect.of(0, topMargin, screenWidth, topMargin + textHeight), 0, (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 6) + (screenHeight >> 7));

        GameProgress progress = GameScreen2.config;
        TextTable table = GameScreen2.gameFlow.table;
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

            int contentId = table.countTable.getValue(pendingId);
			bounds2 = Rect.of(bounds2, 0, (screenHeight >> 4) + (screenHeight >> 6));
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
			bounds2 = Rect.of(bounds2, 0, (screenHeight >> 4) + (screenHeight >> 6));
            Widget label1;
            (label1 = new Widget(description, this, null)).setBounds(bounds2); 
            label1.backgroundState.setAlign(2);
            label1.autoSize = false;
            label1.setPressed(false);
            label1.active = true;

            int itemTopOffset = bounds2[1];
            Widget scroller = new ListPanel(this, 0, null); 
            scroller.setBounds(Rect.of(0, 0, screenWidth, screenHeight)); 
            scroller.autoSize = false;
            int itemCount = GameScreen2.gameFlow.table.getWidth(savedIndex);
            ItemWidget item3;
            ((Widget) (item3 = new ItemWidget(scroller, itemCount, 0, null))).autoSize = false;
			int itemWidth = item3.getItemWidth(); 
            int itemHeight = item3.getItemHeight();
            int startX = screenWidth - itemWidth >> 1;
            int startY = item3.backgroundState.getFont().top + (item3.backgroundState.getFont().top >> 2) + itemTopOffset; 
            item3.setBounds(Rect.of(startX, startY, startX + itemWidth, startY + itemHeight)); 
            item3.setPressed(false); 
        }

        Widget label3;
        (label3 = new Widget("", this, null)).setText(GameScreen2.getText(10243), true); 
        label3.textStyle = ScreenMetrics.getWidth(); 
        bounds2 = Rect.of(0, (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 4) + (screenHeight >> 4), screenWidth, (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 4) + (screenHeight >> 4) + label3.backgroundState.getFont().measureHeight(label3.text, true, screenWidth));
        label3.backgroundState.setAlign(2);
        label3.setBounds(bounds2);
        label3.autoSize = false;
        label3.setPressed(false);
        label3.active = true;
    }
    public final boolean onActivate() {
        findFocusedIndex();
        getHost().nextScreen(true);
        int mode;
        if ((mode = GameScreen2.config.mode) == 5) {
            GameScreen2.config.startNext();
            return true;
        }
        if (mode == 0) {
            GameScreen2.gameFlow.switchTo(ScreenFactory.createScreen(GameScreen2.gameFlow.display, 38), true);
        }
        return true;
    }
    
    public final boolean onConfirm() {
        return true;
    }
   
}
