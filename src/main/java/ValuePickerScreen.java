/**
 * Lets the player pick an amount in steps of 50, from a minimum to a maximum that config gives for
 * the current stage, with the maximum capped at the current score. The constructor resets the
 * bonus, clamps the range, builds the panel, dispatches state 15 and switches events to the
 * alternate controller. canMove and canClose step the value up and down within the range and
 * rewrite the "$" label. onActivate pops the screen, restores the default controller and stores
 * the value in config.bonus. update does nothing, and onConfirm and canConfirmNow always accept.
 */
public final class ValuePickerScreen extends BaseScreen {

    private int current;
    private int max;
    private int min;
    private int step;
    private int cap;
    public Widget valueLabel;

    public ValuePickerScreen(Display2 display) {

        super(display, 0);
        GameScreen2.config.
                resetBonus();
        int stageIndex = GameScreen2.config.
                getStageIndex();
        max = GameScreen2.config.
                getTierCost(stageIndex);
        min = GameScreen2.config.
                getTierBonus(stageIndex);
        step = 50;
        current = min;
        cap = GameScreen2.config.
                getScore();
        // For example, tier cost 500, bonus 100 and score 300 give max 300 with min and current at
        // 100.
        if (cap < max) {
            max = cap;
        }
        // If the score is below the minimum, the range collapses to one value: with score 80 and
        // minimum 100, min, max and current all become 80.
        if (min > max) {
            min = max;
            current = min;
        }

        enabledFlag = true;
        buildLayout();
        GameScreen2.events.
                dispatchState(15, null, 0);
        GameScreen2.events.
                useAltController();
    }

    private void buildLayout() {

        int lineHeight = backgroundState.getPalette().
                measureHeight("A", false, screenWidth);
        // Reserves seven text lines for the panel, which is centred vertically: with screenHeight
        // 320 and 16-pixel lines, it spans y 104 to 216.
        int titleSpace = 7 * lineHeight;

        setBounds(Rect.create(0, 0, screenWidth, screenHeight));
        backgroundState.setAlign(2);
        autoSize = false;
        ScreenFactory.
                applyTheme(this);

        Widget panel = new Widget("", this);
        // The shift binds after the subtraction and the addition, so both edges are halved sums.
        int[] panelBounds = Rect.create(0, screenHeight - titleSpace >> 1, screenWidth, screenHeight + titleSpace >> 1);
        panel.
                setBounds(panelBounds);
        panel.
                backgroundState.setMargin(0);
        panel.
                backgroundState.setBorderWidth(1);
        panel.
                backgroundState.setFillColor(7432441);
        panel.
                backgroundState.setBorderColor(7432441);
        panel.
                backgroundState.setCornerRadius(8);
        panel.autoSize = false;
        panel.fixedWidth = screenWidth;
        panel.setPressed(false);

        int top = panelBounds[1];
        int[] rowBounds1 = Rect.create(0, top + 0 * lineHeight, screenWidth, top + 1 * lineHeight);
        Widget row1;

        (row1 = new Widget("", this)).setBounds(rowBounds1);
        ScreenFactory.
                applyFocusTheme(row1);
        row1.setText(GameScreen2.getText(12548), false);
        row1.setPressed(false);

        int[] rowBounds2 = Rect.create(0, top + 1 * lineHeight, screenWidth, top + 2 * lineHeight);
        Widget row2;
        (row2 = new Widget("", this)).setBounds(rowBounds2);
        ScreenFactory.
                applyFocusTheme(row2);
        row2.setPressed(false);
        valueLabel = new Widget("", row2);
        valueLabel.setBounds(Rect.create(0, 0, screenWidth, lineHeight));
        String text = new StringBuffer().append("$")
                .append(current).toString();
        valueLabel.setText(text, false);
        ScreenFactory.
                applyFocusTheme(valueLabel);

        int height = ResourceArchive.getImage(399).getHeight();
        int width = ResourceArchive.getImage(399).getWidth();
        int gap = screenWidth >> 2;

        // The minus and plus buttons use images 399 and 400 and sit a quarter of the screen width
        // from the centre; with screenWidth 240 and 20-pixel images, they span x 40 to 60 and 180
        // to 200, centred vertically in the row.
        Widget minusButton;
        (minusButton = new Widget("", row2)).setBounds(Rect.create((screenWidth >> 1) - width - gap, lineHeight - height >> 1, (screenWidth >> 1) - gap, lineHeight));
        minusButton.
                backgroundState.loadImage(399);
        ScreenFactory.
                applyFocusTheme(minusButton);

        Widget plusButton;
        (plusButton = new Widget("", row2)).setBounds(Rect.create((screenWidth >> 1) + gap, lineHeight - height >> 1, (screenWidth >> 1) + gap + width, lineHeight));
        plusButton.
                backgroundState.loadImage(400);
        ScreenFactory.
                applyFocusTheme(plusButton);

        int[] rowBounds3 = Rect.create(0, top + 2 * lineHeight, screenWidth, top + 3 * lineHeight);
        Widget maxRow;
        (maxRow = new Widget("", this)).setBounds(rowBounds3);
        ScreenFactory.
                applyFocusTheme(maxRow);
        maxRow.setText(new StringBuffer().append(GameScreen2.getText(12546)).append(max).toString(), false);
        maxRow.setPressed(false);

        int[] rowBounds4 = Rect.create(0, top + 3 * lineHeight, screenWidth, top + 4 * lineHeight);
        Widget minRow;
        (minRow = new Widget("", this)).setBounds(rowBounds4);
        ScreenFactory.
                applyFocusTheme(minRow);
        minRow.setText(new StringBuffer().append(GameScreen2.getText(12547)).append(min).toString(), false);
        minRow.setPressed(false);

        // Rows use line slots 0 to 3 and then 5, leaving slot 4 empty between the minimum row and
        // the cap row.
        int[] rowBounds5 = Rect.create(0, top + 5 * lineHeight, screenWidth, top + 6 * lineHeight);
        Widget capRow;
        (capRow = new Widget("", this)).setBounds(rowBounds5);
        ScreenFactory.
                applyFocusTheme(capRow);
        capRow.setText(new StringBuffer().append(GameScreen2.getText(12549)).append(cap).toString(), false);
        capRow.setPressed(false);

        setFooterText("");
        setTitle(12302);
        // The Move uses the screen's own bounds, going from them to the same rectangle shifted one
        // display width to the left over 700 ms.
        capRow.addEffect(new Move(bounds, bounds, Rect.offset(bounds, -Display3.getWidth(), 0), 700, 0, Easing.linear()), 0);
    }

    /**
     * The value chosen so far is written to config.bonus only here, after the screen is popped and
     * the default controller is back.
     */
    @Override
    public final boolean onActivate() {
        getHost().setBackVisible(true);
        GameScreen2.gameFlow.
                popScreen();
        GameScreen2.events.
                useDefaultController();
        GameScreen2.config.
                bonus = current;
        return true;
    }

    /**
     * For example, current 250 and max 280 step to 300, which is clamped to 280 before the label
     * is rewritten.
     */
    @Override
    public final boolean canMove() {
        current += step;
        if (current > max) {
            current = max;
        }
        updateLabel();
        return true;
    }

    /**
     * For example, current 100 and min 100 step to 50, which is clamped back to 100.
     */
    @Override
    public final boolean canClose() {
        current -= step;
        if (current < min) {
            current = min;
        }
        updateLabel();
        return true;
    }

    private void updateLabel() {
        valueLabel.setText(new StringBuffer().append("$").append(current).toString(), false);
    }

    /**
     * Left empty, so the base class update logic does not run while this screen is shown.
     */
    @Override
    public final void update() {
    }

    @Override
    public final boolean onConfirm() {
        return true;
    }

    @Override
    public final boolean canConfirmNow() {
        return true;
    }
}
