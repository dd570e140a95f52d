/**
 * Shows a marker travelling from one level's point to another's. The constructor reads the
 * previous and current levels from the save and two coordinate pairs from the level table, then
 * builds the panels; buildLayout picks an arrow image from the direction between the points.
 * update waits for countdown to run out, then moves the cursor half the remaining distance per
 * 100-unit tick of frame time until it arrives. Scrolling pages the text list by its frame height,
 * and confirming finishes the travel in the save.
 */
public final class ScrollScreen extends GameScreen {
    private int selectedX = 0;
    private int selectedY = 0;
    private int targetX = 0;
    private int targetY = 0;
    private int selected;
    private int current;
    public UiPanel list;
    private Cursor cursor;
    /**
     * Tick budget for takeTicks; starting at 100 means no tick is counted until more than 100
     * units of frame time have passed.
     */
    private long accumulator = 100L;
    private int countdown = 1000;
    private boolean active, isCurrent;

    public ScrollScreen(GameHost host) {
        super(host, 0);
        host.reset();
        Game.save.prepareTravel();
        active = true;
        SaveData save = Game.save;
        selected = save.getPreviousLevel();
        current = save.getCurrentLevel();

        // When the target's level is the current level, the start point becomes the return id's
        // level instead of the previous level, and isCurrent later picks text 4887 over 4886.
        if (SaveData.levelOf(save.getTargetId()) == save.getCurrentLevel()) {
            isCurrent = true;
            selected = SaveData.levelOf(save.getReturnId());
        }

        targetX = Game.data.levels.table.getWidth2(current);
        targetY = Game.data.levels.table.getHeight2(current);
        selectedX = Game.data.levels.table.getWidth2(selected);
        selectedY = Game.data.levels.table.getHeight2(selected);

        buildLayout();
    }

    private void buildLayout() {
        depth = 20;
        setBounds(Bounds.of(0, 0, screenWidth, screenHeight));
        visible = false;
        UiManager.setRoot(this);

        interactive = true;
        menu().setFocusable(true);
        menu().setImage(427);
        menu().setVertical(true);

        style.setBackground(0);
        style.setMargin(2);

        maxWidth = screenWidth;
        musicTrack = Game.getString(4888);

        int textHeight = style.getMetrics().measureHeight("A", false, screenWidth);
        int areaTopY = (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 8);
        int areaBottomMargin = (screenHeight >> 4) + (screenHeight >> 5) + (screenHeight >> 8);
        int thirdTextH = (3 * textHeight);
        // With screenHeight 320 and textHeight 16, both margins are 20 + 10 + 1 = 31, so the info
        // strip starts at 320 - 31 - 48 = 241; the upper area ends two units above dateBounds[1].
        int dateY = screenHeight - areaBottomMargin - thirdTextH;
        int[] dateBounds = Bounds.of(0, dateY, screenWidth, screenHeight - areaBottomMargin);
        int[] areaBounds = Bounds.of(0, areaTopY, screenWidth, dateBounds[1] - 2);
        int[] panelBounds = Bounds.of(0, 0, screenWidth, 3 * textHeight);

        UiPanel header = new UiPanel("", this, areaBounds);
        header.style.setBorderColor(0x350404);
        header.style.setBorderWidth(1);
        header.style.setInnerBorderColor(0x350404);
        header.style.setInnerBorderWidth(1);
        header.style.setFillColor(0x844A79);
        header.style.setFillColorEnd(0);
        header.style.setInset(8);

        UiPanel img = new UiPanel("", this, areaBounds);
        img.style.setImage(437);
        img.visible = false;
        img.setClip(false);
        int arrowId = 0;
        int dx = targetX - selectedX;
        int dy = targetY - selectedY;

        int absDx = dx >= 0 ? dx : -dx;
        int absDy = dy >= 0 ? dy : -dy;
        // The offset counts as mostly horizontal when half of |dx| exceeds |dy|: dx 100, dy 30
        // gives 50 > 30 and arrow 363. With dx 40, dy 30 neither half-test passes, so it is
        // diagonal, and 368 because both are positive. Equal points fail both tests and get 369.
        if ((absDx >> 1) > absDy) {
            // mostly horizontal
            arrowId = dx > 0 ? 363 : 364;
        } else if ((absDy >> 1) > absDx) {
            // mostly vertical
            arrowId = dy > 0 ? 366 : 365;
        } else {
            // diagonal
            if (dx > 0) {
                arrowId = dy > 0 ? 368 : 367;
            } else {
                arrowId = dy > 0 ? 370 : 369;
            }
        }

        cursor = new Cursor(img, arrowId);
        cursor.style.setImage(arrowId);
        ((UiPanel) cursor).visible = false;
        cursor.setClip(false);
        // The cursor's width and height hold its position, starting at the selected point; update
        // compares them with targetX and targetY.
        cursor.setWidth(selectedX);
        cursor.setHeight(selectedY);

        UiPanel info = new UiPanel("", this, dateBounds);
        info.visible = false;
        info.style.setAlign(0);
        info.style.setBackground(0);
        info.visible = false;
        info.setClip(false);
        info.style.setBorderColor(0);
        info.style.setBorderWidth(1);
        info.style.setInnerBorderColor(0);
        info.style.setInnerBorderWidth(1);
        info.style.setFillColor(0x844A79);
        info.style.setFillColorEnd(0x844A79);
        info.style.setInset(15);

        list = new UiPanel("", info, panelBounds);
        String opt = Game.getString(4886);
        if (isCurrent) {
            opt = Game.getString(4887);
        }
        Game.stats.set(4, Game.data.levels.name(selected));
        Game.stats.set(5, Game.data.levels.name(current));
        Game.stats.set(6, Game.data.levels.time(current));

        list.visible = false;
        list.style.setAlign(0);
        list.style.setBackground(0);
        list.style.setForeground(0xFFFF);
        list.style.setOutline(0xF000);
        list.maxWidth = screenWidth;
        list.height = 3 * textHeight * 2;
        list.style.setMargin(0);
        list.textWidth = screenWidth;
        list.setFocusable(true, true);
        list.setText(opt, true);
        list.visible = false;
        list.setClip(false);

        if (menu().isTopLevel()) {
            setCaption("");
        } else {
            setFlags(12288);
        }

        setOption(12295);
    }

    /**
     * Subtracts the frame time, then adds 100 per tick until the balance is non-negative, carrying
     * the remainder: from 100 with a frame time of 250 it goes to -150, -50, then 50, returning 2.
     */
    private int takeTicks() {
        int ticks = 0;
        accumulator -= (long) Game.frameTime;
        while (accumulator < 0L) {
            accumulator += 100L;
            ticks++;
        }
        return ticks;
    }

    @Override
    public final void update() {
        if (active) {
            countdown -= Game.frameTime;
            if (countdown <= 0) {
                // If the cursor already sits on the target, nothing moves and active stays true.
                if (cursor.getWidth() != targetX || cursor.getHeight() != targetY) {
                    Game.data.screen.locked = true;
                    // update movement
                    int ticks = takeTicks();
                    while (ticks > 0) {
                        int dx = targetX - cursor.getWidth();
                        int dy = targetY - cursor.getHeight();

                        if (dx == 0 && dy == 0) {
                            // arrived
                            active = false;
                            return;
                        }

                        // step half of the remaining distance
                        cursor.stepX(dx == 1 ? 1 : dx >> 1);
                        // The special case for 1 exists because 1 >> 1 is 0. For negative
                        // distances the arithmetic shift rounds down, so -1 >> 1 is -1 and -5 >> 1
                        // is -3, and the cursor still converges. A distance of 10 is covered in
                        // steps of 5, 2, 1, 1, 1.
                        cursor.stepY(dy == 1 ? 1 : dy >> 1);

                        ticks--;
                    }
                }
            }
        }
    }

    @Override
    public final boolean scrollDown() {
        super.scrollDown();

        // Returns false only while the list does not exist; the base class has been told either
        // way.
        if (list == null) return false;

        int h = list.scrollY;
        // Advances one page of frame[5] only while that page's end stays below the measured text
        // height: with text 100 and page 40 it goes 0 to 40 to 80, then stops because 120 is not
        // below 100.
        if ((h + list.frame[5] < list.style.getMetrics()
                .measureHeight(list.text, true, list.textWidth))) {
            list.scrollTo(0, h + list.frame[5]);
        }

        return true;
    }

    @Override
    public final boolean scrollUp() {
        super.scrollUp();

        if (list == null) return false;

        int y = list.scrollY;
        if (y > 0) {
            list.scrollTo(0, y - list.frame[5]);
        }

        return true;
    }

    @Override
    public final boolean onConfirm() {
        Game.save.finishTravel();
        return true;
    }
}
