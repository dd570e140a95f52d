/**
 * Lets the player pick an amount in steps of 50 between a minimum and a maximum read from the
 * shared settings for the current index, with the maximum capped by a settings limit. The
 * constructor clamps that range, builds a centered modal panel of text rows with a
 * dollar-formatted amount between two image buttons, and pushes an action onto the shared queue.
 * onIncrement and onDecrement move amount by step, clamp it to the range and refresh the label
 * each time. onConfirm finishes the owner, pops the queue and writes amount back to
 * settings.selectedAmount.
 */
public final class AmountScreen extends BaseScreen {
    /**
     * Current choice; the constructor and both step methods keep it between minAmount and
     * maxAmount.
     */
    private int amount;
    private int maxAmount;
    private int minAmount;
    private int step;
    private int limit;
    public Widget amountLabel;

    public AmountScreen(final ScreenManager scene) {
        super(scene, 0);
        // Settings are refreshed before the index and the bounds are read from them.
        GameCanvas.settings.refresh();
        final int index = GameCanvas.settings.getCurrentIndex();
        this.maxAmount = GameCanvas.settings.getMaxAmount(index);
        this.minAmount = GameCanvas.settings.getMinAmount(index);
        this.step = 50;
        this.amount = this.minAmount;
        this.limit = GameCanvas.settings.getLimit();
        // The maximum is capped by the limit. If the limit falls below the minimum, the minimum is
        // lowered to the capped maximum so that the range stays valid for onIncrement and
        // onDecrement.
        if (this.limit < this.maxAmount) {
            this.maxAmount = this.limit;
        }
        // Example: max 1000, limit 300 and min 500 give max 300, then min and amount both 300.
        if (this.minAmount > this.maxAmount) {
            this.minAmount = this.maxAmount;
            this.amount = this.minAmount;
        }
        this.modal = true;
        this.buildLayout();
        // Pushes action 15 and flushes the queue at once; onConfirm pops the queue when the choice
        // is confirmed.
        GameCanvas.actionQueue.push(15, null, 0);
        GameCanvas.actionQueue.flush();
    }

    private void buildLayout() {
        // Every row is one text line tall, measured with the letter A at the screen width.
        final int lineHeight = this.style.getFont().getTextHeight("A", false, this.width);
        final int inset = 7 * lineHeight;
        this.setBounds(Rects.make(0, 0, this.width, this.height));
        this.style.setAnchor(2);
        this.selectable = false;
        ScreenFactory.applyRootStyle((Widget) this);
        final Widget root = new Widget("", (Widget) this);
        // The panel is inset (seven lines) tall and vertically centered: with height 320 and
        // lineHeight 10, inset is 70 and it spans y 125 to 195, the arguments reading as left,
        // top, right, bottom.
        final int[] rootBounds = Rects.make(0, this.height - inset >> 1, this.width, this.height + inset >> 1);
        root.setBounds(rootBounds);
        root.style.setBackgroundMode(0);
        root.style.setBackgroundType(1);
        root.style.setBackgroundColor(7432441);
        root.style.setBorderColor(7432441);
        root.style.setPadding(8);
        root.selectable = false;
        root.wrapWidth = this.width;
        root.setInteractive(false);
        // Rows stack down from the panel's top one line each; row slot 4 is left empty before the
        // limit row.
        final int baseY = rootBounds[1];
        final int[] row1Bounds = Rects.make(0, baseY + 0 * lineHeight, this.width, baseY + 1 * lineHeight);
        final Widget row1 = new Widget("", (Widget) this);
        row1.setBounds(row1Bounds);
        ScreenFactory.applyLabelStyle(row1);
        row1.setText(GameCanvas.getText(12548), false);
        row1.setInteractive(false);
        final int[] row2Bounds = Rects.make(0, baseY + 1 * lineHeight, this.width, baseY + 2 * lineHeight);
        final Widget row2 = new Widget("", (Widget) this);
        row2.setBounds(row2Bounds);
        ScreenFactory.applyLabelStyle(row2);
        row2.setInteractive(false);
        // Kept in a field so updateAmountLabel can rewrite its text after each step.
        this.amountLabel = new Widget("", row2);
        this.amountLabel.setBounds(Rects.make(0, 0, this.width, lineHeight));
        final String amountText = new StringBuffer().append("$").append(this.amount).toString();
        this.amountLabel.setText(amountText, false);
        ScreenFactory.applyLabelStyle(this.amountLabel);
        final int height = GameData.getImage(405).getHeight();
        final int width = GameData.getImage(405).getWidth();
        // Buttons sit a quarter of the width either side of the center: with width 240 the
        // decrement image ends at x 60 and the increment image starts at x 180.
        final int buttonGap = this.width >> 2;
        final Widget decButton = new Widget("", row2);
        // The top (lineHeight - imageHeight) >> 1 centers the image in the line, since minus binds
        // tighter than shift.
        decButton.setBounds(Rects.make((this.width >> 1) - width - buttonGap, lineHeight - height >> 1, (this.width >> 1) - buttonGap, lineHeight));
        decButton.style.setImage(405);
        ScreenFactory.applyLabelStyle(decButton);
        final Widget incButton = new Widget("", row2);
        incButton.setBounds(Rects.make((this.width >> 1) + buttonGap, lineHeight - height >> 1, (this.width >> 1) + buttonGap + width, lineHeight));
        incButton.style.setImage(406);
        ScreenFactory.applyLabelStyle(incButton);
        final int[] maxBounds = Rects.make(0, baseY + 2 * lineHeight, this.width, baseY + 3 * lineHeight);
        final Widget maxLabel = new Widget("", (Widget) this);
        maxLabel.setBounds(maxBounds);
        ScreenFactory.applyLabelStyle(maxLabel);
        maxLabel.setText(new StringBuffer().append(GameCanvas.getText(12546)).append(this.maxAmount).toString(), false);
        maxLabel.setInteractive(false);
        final int[] minBounds = Rects.make(0, baseY + 3 * lineHeight, this.width, baseY + 4 * lineHeight);
        final Widget minLabel = new Widget("", (Widget) this);
        minLabel.setBounds(minBounds);
        ScreenFactory.applyLabelStyle(minLabel);
        minLabel.setText(new StringBuffer().append(GameCanvas.getText(12547)).append(this.minAmount).toString(), false);
        minLabel.setInteractive(false);
        final int[] limitBounds = Rects.make(0, baseY + 5 * lineHeight, this.width, baseY + 6 * lineHeight);
        final Widget limitLabel = new Widget("", (Widget) this);
        limitLabel.setBounds(limitBounds);
        ScreenFactory.applyLabelStyle(limitLabel);
        limitLabel.setText(new StringBuffer().append(GameCanvas.getText(12549)).append(this.limit).toString(), false);
        limitLabel.setInteractive(false);
        this.setLeftSoftkey("");
        this.setSoftkeyTextId(12302);
        // Tween from the screen's bounds to the same rectangle shifted left by one viewport width
        // over 700 ms, attached to the limit label.
        limitLabel.addTween(new Tween(((Widget) this).bounds, ((Widget) this).bounds, Rects.offset(((Widget) this).bounds, -Viewport.getWidth(), 0), 700, 0, Easing.create()), 0);
    }

    @Override
    public final boolean onConfirm() {
        // The owner is finished and the game manager updated before the queue pop and before the
        // chosen amount is written to settings.
        this.getOwner().finish(true);
        GameCanvas.gameManager.update();
        GameCanvas.actionQueue.pop();
        GameCanvas.settings.selectedAmount = this.amount;
        return true;
    }

    @Override
    public final void onUpdate() {
    }

    public final boolean onIncrement() {
        // Example with min 100 and max 420: 400 plus 50 gives 450, clamped to 420, and further
        // presses stay at 420.
        this.amount += this.step;
        if (this.amount > this.maxAmount) {
            this.amount = this.maxAmount;
        }
        this.updateAmountLabel();
        return true;
    }

    public final boolean onDecrement() {
        // Mirrors onIncrement: going under minAmount snaps to it, so with min 100 and amount 120
        // one press gives 100.
        this.amount -= this.step;
        if (this.amount < this.minAmount) {
            this.amount = this.minAmount;
        }
        this.updateAmountLabel();
        return true;
    }

    private void updateAmountLabel() {
        this.amountLabel.setText(new StringBuffer().append("$").append(this.amount).toString(), false);
    }

    @Override
    public final boolean canClose() {
        return true;
    }

    @Override
    public final boolean canPause() {
        return true;
    }
}
