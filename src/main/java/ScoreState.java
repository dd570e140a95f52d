/**
 * Builds a full-screen summary around the current id's sprite, and does all layout once in the
 * constructor after gameState's index is set to that id. A stat block beside the sprite lists the
 * name, a type string, a fixed line and the turn. Three rows below it hold a header, the current
 * and partner names and the active item's name, and two visible lines sit just above the bottom
 * margin. On select, key 5 starts a run or a walk depending on the phase, and key 6 shows a
 * message.
 */
public final class ScoreState extends Screen {
    /**
     * Holds -1 until initLayout copies in gameState's current id, which picks the sprite shown.
     */
    public int currentId = -1;

    public ScoreState(Display display) {
        super(display, 0);
        Game.gameState.setIndex(Game.gameState.getCurrentId());
        initLayout();
    }

    private void initLayout() {
        spacing = 0x14;
        setBounds(Layout.bounds(0, 0, screenWidth, screenHeight));
        focusable = false;
        UiUtils.register((MenuItem) this);
        hasLayout = true;
        getLayer().setCloseable(true);
        getLayer().setTitleMode(419);
        getLayer().setEnabled(true);
        style.setAlign(0);
        style.setSize(2);
        width = ScreenSize.getWidth();
        title = Game.getString(5632);
        currentId = Game.gameState.getCurrentId();

        // Top margin of height/16 + height/32 + height/64, e.g. 20 + 10 + 5 = 35 on a 320-pixel
        // screen; y2 mirrors it from the bottom, giving 285.
        int y = (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 6);
        int y2 = screenHeight - y;
        int labelHeight = style.getMetrics().measure("A", false, screenWidth);
        int spriteId;
        // The same sprite id is loaded once for its width and again for its height.
        int spriteW = ResourceLoader.loadImage(spriteId = Game.app.data.sprites.getSpriteId(currentId)).getWidth();
        int spriteH = ResourceLoader.loadImage(spriteId).getHeight();

        int pad = screenHeight >> 5;
        // Total block height is the taller of the sprite and four text rows, plus five rows, plus
        // both margins (screenHeight - y2 equals y). With height 320, rows of 16 and a 48-pixel
        // sprite, this is 64 + 80 + 35 + 35 = 214.
        int innerH = (spriteH > labelHeight * 4 ? spriteH : labelHeight * 4) + 5 * labelHeight + y + (screenHeight - y2);
        // Subtraction binds before the shift, so this is half the leftover height: (320 - 214) >>
        // 1 = 53 in the example above.
        int offsetY = screenHeight - innerH >> 1;

        int[] spriteRow;
        // The sprite row takes the taller of the sprite and four text rows, so the four-line stat
        // block always fits beside it.
        if (spriteH > labelHeight * 4) {
            spriteRow = Layout.bounds(0, y, screenWidth, y + spriteH);
        } else {
            spriteRow = Layout.bounds(0, y, screenWidth, y + labelHeight * 4);
        }
        int column = 0;

        MenuItem spriteBox = new MenuItem("", this, spriteRow);
        spriteBox.getStyle().setSize(0);
        spriteBox.setVisible(false);

        MenuItem spriteIcon = new MenuItem("", this, spriteRow);
        spriteIcon.style.setIcon(spriteId);
        spriteIcon.setVisible(false);
        spriteIcon.getStyle().setSize(0);

        // Half of element 5 of the row array less four text rows, floored at 0, becomes the stat
        // block's vertical offset.
        int labelY = spriteRow[5] - labelHeight * 4;
        labelY >>= 1;
        if (labelY < 0) {
            labelY = 0;
        }

        // The stat block starts two pads right of the sprite. Its maxWidth below subtracts three
        // pads and the sprite width from the screen width.
        int statX = pad * 2 + spriteW;
        int statY = labelHeight * 0 + labelY;
        int statW = screenWidth - pad;
        int statH = labelHeight * 4 + labelY;
        int[] statRow = Layout.bounds(statX, statY, statW, statH);

        MenuItem statBox = new MenuItem("", spriteBox, statRow);
        statBox.focusable = false;
        statBox.style.setColorA(0);
        statBox.style.setAlign(0);
        statBox.style.setColorB(65535);
        statBox.style.setColorC(61440);
        statBox.style.setSize(0);
        statBox.maxWidth = screenWidth - (pad * 3 + spriteW);
        statBox.setVisible(false, false);

        String name = Game.getString(Game.app.data.getName(Game.gameState.getCurrentId()));
        String nameP = Game.getString(Game.app.data.getName(Game.gameState.getPartnerId()));

        String text = Game.getString(10504) + " " + name + '\n';
        text += Game.getString(10506) + " ";

        // Types 2 and 3 each have their own string; every other value uses the default.
        switch (Game.gameState.getType()) {
            case 2: text += Game.getString(2561); break;
            case 3: text += Game.getString(2563); break;
            default: text += Game.getString(2562); break;
        }

        text += '\n';
        text += Game.getString(10497);

        // Building the layout also copies the current stock count into the shared stats object.
        Game.stats.stockCount = Game.gameState.getStockCount();

        text += '\n';
        text += Game.getString(10505) + " " + Game.gameState.getTurn();
        statBox.setText(text, true);
        statBox.setVisible(false);

        // The header sits offsetY below element 3 of the sprite row. The name and item rows
        // follow, each one text row lower via Layout.shift.
        int[] headerRow = Layout.bounds(0, spriteRow[3] + offsetY, screenWidth, spriteRow[3] + offsetY + labelHeight);
        MenuItem headerBox = new MenuItem("", this);
        headerBox.focusable = false;
        headerBox.setVisible(false);
        headerBox.setBounds(headerRow);
        UiUtils.decorate(headerBox);
        String headerText = Game.getString(10500);
        headerBox.setText(headerText, false);
        headerBox.width = screenWidth;
        headerBox.height = labelHeight;
        headerBox.style.setMode(1);
        headerBox.getStyle().setSize(2);

        int[] row2 = Layout.shift(headerRow, 0, labelHeight);
        MenuItem nameBox = new MenuItem("", this);
        nameBox.focusable = false;
        nameBox.setVisible(false);
        nameBox.setBounds(row2);
        UiUtils.decorate(nameBox);
        String nameText = name + " " + Game.getString(1084) + " " + nameP;
        nameBox.setText(nameText, false);
        nameBox.width = screenWidth;
        nameBox.height = labelHeight;
        nameBox.style.setMode(1);
        nameBox.getStyle().setSize(2);

        int[] row3 = Layout.shift(row2, 0, labelHeight);
        MenuItem modeBox = new MenuItem("", this);
        modeBox.focusable = false;
        modeBox.setVisible(false);
        modeBox.setBounds(row3);
        UiUtils.decorate(modeBox);
        modeBox.setText(Game.app.data.getItemName(Game.gameState.getActiveId()), false);
        modeBox.width = screenWidth;
        modeBox.height = labelHeight;
        modeBox.style.setMode(1);
        modeBox.getStyle().setSize(2);

        // These two rows end at y2, filling the last two text rows above the bottom margin, and
        // unlike the rows above they are made visible.
        int[] rowA = Layout.bounds(0, y2 - 2 * labelHeight, screenWidth, y2 - labelHeight);
        MenuItem warnA = new MenuItem("", this);
        warnA.focusable = false;
        warnA.setVisible(true);
        warnA.setBounds(rowA);
        UiUtils.decorate(warnA);
        warnA.setText(Game.getString(10240), false);
        warnA.width = screenWidth;
        warnA.height = labelHeight;
        warnA.style.setMode(1);
        warnA.getStyle().setSize(2);

        int[] rowB = Layout.bounds(0, y2 - labelHeight, screenWidth, y2);
        MenuItem warnB = new MenuItem("", this);
        warnB.setVisible(true);
        warnB.focusable = false;
        warnB.setBounds(rowB);
        UiUtils.decorate(warnB);
        warnB.setText(Game.getString(10241), false);
        warnB.width = screenWidth;
        warnB.height = labelHeight;
        warnB.style.setMode(1);
        warnB.getStyle().setSize(2);

        setHint(11008);
        setHelp(11015);
    }

    @Override
    public final boolean onSelect() {
        // Only keys 5 and 6 act, but every key is reported as handled.
        int keyCode = getKeyCode();
        switch (keyCode) {
            case 5: {
                Game.tick();
                if (Game.gameState.getPhase() == 1) {
                    Game.gameState.startRun();
                    break;
                }
                Game.gameState.startWalk();
                break;
            }
            case 6: {
                getLayer().showMessage(UiUtils.getLabel(super.text, 67), true);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public final boolean isModal() {
        // Each modal query also advances the game by one tick.
        Game.tick();
        return super.isModal();
    }
}
