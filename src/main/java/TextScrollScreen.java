/**
 * A screen that scrolls the text of a panel widget, which the caller must set before buildText,
 * buildWindows or startScroll, since these use it directly. buildText puts blank lines in front of
 * the text so it starts below the visible area. buildWindows adds black panes above and below the
 * panel that slide away over 600 ms. Until startScroll is called, canScroll and canFocus page the
 * panel down and up by bounds[5]. After it, update advances the text at 16 rows per second until
 * the measured text height is reached. onConfirm pops the screen and onActivate pushes the screen
 * for commandIndex.
 */
public final class TextScrollScreen extends BaseScreen {

    public Widget panel;

    /**
     * Holds the fractional rows carried between frames, so slow frames still add up to whole
     * steps.
     */
    private float scrollAccumulator;
    /**
     * Set only by startScroll. It switches off the manual paging and switches on the automatic
     * advance in update.
     */
    private boolean scrolling;

    public TextScrollScreen(Display2 display) {
        super(display, 0);

        this.scrollAccumulator = 0.0f;
        this.scrolling = false;
        opaque = true;
    }

    @Override
    public final void update() {

        super.update();

        if (this.scrolling) {

            GameScreen2.gameFlow.screenRenderer.dirty = true;

            int delta = GameScreen2.frameDelta;
            // A frame delta over 1000 ms counts as 0, so a long pause does not make the text jump.
            if (delta > 1000) {
                delta = 0;
            }

            // At 16 rows per second, a 50 ms frame adds 0.8. The next one brings the total to 1.6,
            // which gives one step and leaves 0.6.
            this.scrollAccumulator += (float)delta / 1000.0f * 16.0f;

            int steps = 0;

            while (this.scrollAccumulator >= 1.0f) {
                steps++;
                this.scrollAccumulator -= 1.0f;
            }

            int newScrollY = this.panel.scrollY + steps;
            int totalHeight = this.panel.backgroundState.getPalette().measureHeight(((Widget)this.panel).text, true, this.panel.textStyle);

            // Scrolling stops once the new position would reach the measured text height; there is
            // no partial move to the end.
            if (newScrollY < totalHeight) {
                this.panel.setScrollPosition(0, this.panel.scrollY + steps);
            }
        }
    }

    @Override
    public final boolean canScroll() {
        if (!this.scrolling) {
            if (this.panel == null) {
                return false;
            }

            int scrollY = this.panel.scrollY;
            int totalHeight = this.panel.backgroundState.getPalette().measureHeight(((Widget)this.panel).text, true, this.panel.textStyle);

            // Pages down by bounds[5] only while that stays below the text height. It returns true
            // whenever a panel exists, even if nothing moved.
            if (scrollY + ((Widget)this.panel).bounds[5] < totalHeight) {
                this.panel.setScrollPosition(0, scrollY + ((Widget)this.panel).bounds[5]);
            }

            return true;
        }

        return false;
    }

    @Override
    public final boolean canFocus() {
        if (!this.scrolling) {
            if (this.panel == null) {
                return false;
            }

            int scrollY = this.panel.scrollY;
            // Pages up by bounds[5] only when scrollY is above 0.
            if (scrollY > 0) {
                this.panel.setScrollPosition(0, scrollY - ((Widget)this.panel).bounds[5]);
            }

            return true;
        }

        return false;
    }

    @Override
    public final boolean onConfirm() {

        this.getHost().pop(true);
        return true;
    }

    @Override
    public final boolean onActivate() {

        // Only screens with a command set push a new screen, built from commandIndex; the result
        // is true either way.
        if (this.hasCommandSet() == true)
        {
            final Display2 display = this.getHost();
            final BaseScreen screen = ScreenFactory.createScreen(display, this.commandIndex);
            display.push(screen, true);
        }

        return true;
    }

    @Override
    public final void autoAdvance() {

    }

    public final void startScroll() {

        this.scrolling = true;
        this.panel.setScrollOptions(false, false);
    }

    public final void buildText() {

        // The panel height divided by the height of "A", truncated; for example, 100 / 12 gives 8.
        // One extra newline is added below that, so the real text starts just past the visible
        // area.
        int numLines = (int)((float)((Widget)this.panel).bounds[5] / this.panel.backgroundState.getPalette().measureHeight("A", false, this.screenWidth));

        String padding = "";
        for (int i = 0; i < numLines; i++) {
            padding = new StringBuffer().append(padding).append("\n").toString();
        }
        padding = new StringBuffer().append(padding).append("\n").toString();

        String scrollText = new StringBuffer().append(padding).append(((Widget)this.panel).text).toString();
        this.panel.setText(scrollText, true);
    }

    public final void buildWindows() {

        Widget topPane = new Widget("", this);
        topPane.backgroundState.setFillMode(0);
        topPane.backgroundState.setBorderColor(0);
        // topHeight is the space below the panel's bounds[3]. This pane covers it and then moves
        // down by its own height, uncovering the panel's lower edge.
        int topHeight = this.screenHeight - ((Widget)this.panel).bounds[3];
        topPane.setBounds(Rect.create(0, this.screenHeight - topHeight, this.screenWidth, this.screenHeight));
        topPane.backgroundState.setFillColor(0);
        topPane.backgroundState.setAlign(1);
        topPane.backgroundState.setMargin(0);
        topPane.backgroundState.setVerticalAlign(1);
        topPane.backgroundState.setMargin(0);
        topPane.backgroundState.setMargin(0);
        topPane.backgroundState.setAlign(8);
        topPane.autoSize = false;
        topPane.setPressed(false);

        int[] topCurrent = topPane.bounds;
        int[] topTarget = Rect.offset(topPane.bounds, 0, topHeight);
        int[] topFrame = topPane.bounds;
        topPane.addEffect(new Move(topCurrent, topTarget, topFrame, 600, 0, Easing.standard()), 0);

        Widget bottomPane = new Widget("", this);
        bottomPane.backgroundState.setFillMode(0);
        bottomPane.backgroundState.setBorderColor(0);
        // bottomHeight is the space above the panel's bounds[1]. This pane covers it and then
        // moves up by its own height over the same 600 ms.
        int bottomHeight = ((Widget)this.panel).bounds[1];
        bottomPane.setBounds(Rect.create(0, 0, this.screenWidth, bottomHeight));
        bottomPane.backgroundState.setFillColor(0);
        bottomPane.backgroundState.setAlign(1);
        bottomPane.backgroundState.setMargin(0);
        bottomPane.backgroundState.setVerticalAlign(1);
        bottomPane.backgroundState.setMargin(0);
        bottomPane.backgroundState.setMargin(0);
        bottomPane.backgroundState.setAlign(8);
        bottomPane.autoSize = false;
        bottomPane.setPressed(false);

        int[] botCurrent = bottomPane.bounds;
        int[] botTarget = Rect.offset(bottomPane.bounds, 0, -bottomHeight);
        int[] botFrame = bottomPane.bounds;
        bottomPane.addEffect(new Move(botCurrent, botTarget, botFrame, 600, 0, Easing.standard()), 0);
    }
}
