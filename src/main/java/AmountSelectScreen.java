/**
 * Modal screen that lets the player pick a money amount between a minimum and a maximum read from
 * the save data for its current index, with the maximum capped at the player's funds. The
 * constructor settles these limits before buildLayout runs, so the maximum, minimum and funds
 * labels show the final values. increaseAmount and decreaseAmount move the amount by 50, clamp it
 * to the limits and rewrite amountLabel each time. handleKeys closes the screen, stops music and
 * effects, and writes the chosen amount to Game.saveData.selectedAmount.
 */
public final class AmountSelectScreen extends GameScreen {

    private int amount;      // Current money amount.
    private int maxAmount;   // Maximum allowed amount (limited by player funds).
    private int minAmount;   // Minimum allowed amount.
    private int stepSize;    // Increment/decrement step.
    private int funds;       // Player's available funds.

    public UiPanel amountLabel;   // Displays the current amount as text.

    public AmountSelectScreen(GameHost host) {
        super(host, 0);
        Game.saveData.recalculate();
        int index = Game.saveData.getCurrentIndex();
        this.maxAmount = Game.saveData.getMaxAmount(index);
        this.minAmount = Game.saveData.getMinAmount(index);
        this.stepSize = 50;
        // The amount starts at the minimum, and is reset below if the minimum itself has to move.
        this.amount = this.minAmount;
        this.funds = Game.saveData.getFunds();
        // If funds are below minAmount, minAmount is lowered to the capped maxAmount so that the
        // amount stays within the funds.
        if (this.funds < this.maxAmount) {
            this.maxAmount = this.funds;
        }
        // Capping can push the maximum under the minimum, and then both become the funds. Example:
        // min 200, max 1000 and funds 150 give max 150, min 150 and a starting amount of 150, so
        // increasing and decreasing both stay at 150.
        if (this.minAmount > this.maxAmount) {
            this.minAmount = this.maxAmount;
            this.amount = this.minAmount;
        }

        this.modal = true;
        // The layout is built only after the limits are final, because the maximum, minimum and
        // funds labels get their text once and are never refreshed.
        this.buildLayout();
        // Effect 15 is loaded and started when the screen opens; handleKeys stops it.
        Game.effects.load(15, null, 0);
        Game.effects.play();
    }

    private void buildLayout() {
        int lineHeight = this.style.getFont().getTextHeight("A", false, this.width);
        // The box is seven text lines tall. Rows 0 to 3 hold the title, amount, maximum and
        // minimum, row 5 holds the funds, and rows 4 and 6 stay empty.
        int boxHeight = lineHeight * 7;
        this.setBounds(Bounds.create(0, 0, this.width, this.height));
        this.style.setHorizontalAlign(2);
        this.focusable = false;

        UiManager.initScreen((UiPanel)this);

        UiPanel box = new UiPanel("", this);
        // Centres the box vertically. Example: height 320 and lineHeight 20 give boxHeight 140, so
        // the box spans 90 to 230 and top is 90.
        int[] boxBounds = Bounds.create(0, (this.height - boxHeight) >> 1, this.width, (this.height + boxHeight) >> 1);
        box.setBounds(boxBounds);
        box.style.setBorderTop(0);
        box.style.setBorderBottom(1);
        box.style.setBorderColor(7432441);
        box.style.setFillColor(7432441);
        box.style.setTransparency(8);
        box.focusable = false;
        box.lineWidth = this.width;
        box.setEnabled(false);

        int top = boxBounds[1];
        int[] titleBounds = Bounds.create(0, top + 0 * lineHeight, this.width, top + 1 * lineHeight);
        UiPanel title = new UiPanel("", this);
        title.setBounds(titleBounds);
        UiManager.initLabel(title);
        title.setText(Game.getText(12548), false);
        title.setEnabled(false);

        int[] amountRowBounds = Bounds.create(0, top + 1 * lineHeight, this.width, top + 2 * lineHeight);
        UiPanel amountRow = new UiPanel("", this);
        amountRow.setBounds(amountRowBounds);
        UiManager.initLabel(amountRow);
        amountRow.setEnabled(false);

        // Created as a child of amountRow and kept as a field so refreshAmountLabel can rewrite
        // its text.
        this.amountLabel = new UiPanel("", amountRow);
        this.amountLabel.setBounds(Bounds.create(0, 0, this.width, lineHeight));
        String amountText = new StringBuffer().append("$").append(this.amount).toString();
        this.amountLabel.setText(amountText, false);
        UiManager.initLabel(this.amountLabel);

        int imageHeight = ResourceLoader.loadImage(381).getHeight();
        int imageWidth = ResourceLoader.loadImage(381).getWidth();
        // Each arrow sits a quarter of the width from the centre. Example: width 240 gives centre
        // 120 and inset 60, so the left arrow ends at x 60 and the right arrow starts at x 180.
        int arrowInset = this.width >> 2;
        UiPanel leftArrow = new UiPanel("", amountRow);
        // Shift binds more loosely than subtraction, so the top is (lineHeight - imageHeight) / 2,
        // which centres the image in its row.
        leftArrow.setBounds(Bounds.create((this.width >> 1) - imageWidth - arrowInset, lineHeight - imageHeight >> 1, (this.width >> 1) - arrowInset, lineHeight));
        leftArrow.style.setImage(381);
        UiManager.initLabel(leftArrow);

        UiPanel rightArrow = new UiPanel("", amountRow);
        rightArrow.setBounds(Bounds.create((this.width >> 1) + arrowInset, lineHeight - imageHeight >> 1, (this.width >> 1) + arrowInset + imageWidth, lineHeight));
        rightArrow.style.setImage(382);
        UiManager.initLabel(rightArrow);

        int[] maxBounds = Bounds.create(0, top + 2 * lineHeight, this.width, top + 3 * lineHeight);
        UiPanel maxLabel = new UiPanel("", this);
        maxLabel.setBounds(maxBounds);
        UiManager.initLabel(maxLabel);
        maxLabel.setText(new StringBuffer().append(Game.getText(12546)).append(this.maxAmount).toString(), false);
        maxLabel.setEnabled(false);

        int[] minBounds = Bounds.create(0, top + 3 * lineHeight, this.width, top + 4 * lineHeight);
        UiPanel minLabel = new UiPanel("", this);
        minLabel.setBounds(minBounds);
        UiManager.initLabel(minLabel);
        minLabel.setText(new StringBuffer().append(Game.getText(12547)).append(this.minAmount).toString(), false);
        minLabel.setEnabled(false);

        int[] fundsBounds = Bounds.create(0, top + 5 * lineHeight, this.width, top + 6 * lineHeight);
        UiPanel fundsLabel = new UiPanel("", this);
        fundsLabel.setBounds(fundsBounds);
        UiManager.initLabel(fundsLabel);
        fundsLabel.setText(new StringBuffer().append(Game.getText(12549)).append(this.funds).toString(), false);
        fundsLabel.setEnabled(false);

        this.setLeftLabel("");
        this.setCaption(12302);

        int screenWidth = DeviceInfo.screenWidth();
        // The tween runs from the screen's bounds to those bounds shifted left by one screen
        // width, with 700 and 0 as its next arguments, starting at the current clock. It is
        // attached to fundsLabel.
        ValueTween slideIn = new ValueTween(this.bounds, this.bounds, Bounds.offset(this.bounds, -screenWidth, 0), 700, 0, Clock.now());
        fundsLabel.addAnimation(slideIn, 0);
    }

    public final boolean handleKeys() {
        // No key is checked, so any call confirms: the screen closes and the current amount,
        // already within the limits, is stored as selectedAmount.
        this.getHost().closeScreen(true);
        Game.resources.stopMusic();
        Game.effects.stop();
        Game.saveData.selectedAmount = this.amount;
        return true;
    }

    public final boolean increaseAmount() {
        // Example: with min 200 and max 330, an amount of 300 becomes 350 and is clamped to 330,
        // so a clamped value can fall off the 50-step grid.
        this.amount += this.stepSize;
        if (this.amount > this.maxAmount) {
            this.amount = this.maxAmount;
        }

        this.refreshAmountLabel();
        return true;
    }

    public final boolean decreaseAmount() {
        // Mirror of increaseAmount. From 330 with min 200, the steps give 280, then 230, then 180,
        // which is clamped to 200.
        this.amount -= this.stepSize;
        if (this.amount < this.minAmount) {
            this.amount = this.minAmount;
        }

        this.refreshAmountLabel();
        return true;
    }

    private void refreshAmountLabel() {
        // Uses the same dollar-prefixed format as the first text set in buildLayout.
        String text = new StringBuffer().append("$").append(this.amount).toString();
        this.amountLabel.setText(text, false);
    }

    public final boolean canGoBack() {
        return true;
    }

    public final boolean canExit() {
        return true;
    }

    /**
     * No per-frame work is done here; the amount label changes only through increaseAmount and
     * decreaseAmount.
     */
    public final void updateFrame() {
    }
}
