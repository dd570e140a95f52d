/*
 * Runs a rotating main menu: a column of text rows around a highlighted middle band, with bouncing
 * arrows and a bobbing pointer image. A focus move starts a spin that update advances half a row
 * per frame. The spin ends by rotating order, which maps each slot to an entry in icons.
 * Activation records the middle entry and plays an exit: the pointer slides up to the label, then
 * the label scrolls off to the right, and update then opens the screen or game setup for that
 * entry. paint and update share the slot geometry arrays and the motion flags, and new motions are
 * ignored while one is running.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseScreen {

    /**
     * spinLeft and spinRight run a one-row spin, finishing runs the exit, stopping marks the
     * exit's second phase, and pendingStop ends it.
     */
    private boolean spinLeft = false;
    private boolean spinRight = false;
    private boolean finishing = false;
    private boolean stopping = false;
    private boolean pendingStop = false;

    public int visibleCount;
    public int slotCount;
    public int rowHeight;
    public int halfRow;
    /**
     * Per-slot geometry, indexed by on-screen slot; order[i] is the index into icons shown in slot
     * i.
     */
    public int[] offsets;
    public int[] tops;
    public int[] rights;
    public int[] bottoms;
    public int[] order;
    public int[] icons;
    public int scrollPos = 0;
    public int clipTop = 0;
    public int clipHeight = 0;
    public int selectedId = -1;
    public Image[] images = null;
    public int upperY;
    public int lowerY;
    public int bounce = 0;
    public int bounceDir = 1;
    public int bounceStep = 2;
    public int textX;
    public int textY;
    public int textOffset = 0;
    public int textDir = 1;
    public int labelX = 20;
    public int labelStep = 20;
    public int labelWidth;
    public int scrollOffset = 0;
    /**
     * screenWidth is already set here, because field initialisers run after BaseScreen's
     * constructor; the exit scroll ends 50 pixels past the right edge.
     */
    public int scrollLimit = screenWidth + 50;
    public int scrollDelta = 20;
    public int midY = 0;
    public boolean ready = false;
    public boolean blink = true;
    public int statusX = 0;
    public int statusY = 0;
    public int frameCount = 0;
    /**
     * Position in the key sequence that canDo tracks.
     */
    private int keyState = 0;

    public GameScreen(Display2 host) {
        super(host, 0);

        // Clears entries 444 and 445 of the image cache; 444 is the id that initLayout later
        // passes to setTitleResource.
        ResourceArchive.images[444] = null;
        super.enabledFlag = true;
        GameScreen2.config.selectSlot(0);

        ResourceArchive.images[445] = null;

        initLayout();
    }

    private void initLayout() {
        boolean showLogo = true;
        MIDlet midlet = (MIDlet) GameScreen2.app;
        String operator = midlet.getAppProperty("URL-OPERATOR");
        MIDlet midlet2 = (MIDlet) GameScreen2.app;
        String branch = midlet2.getAppProperty("URL-BRBO");
        // Both application properties must be present and equal to "DEL" for the 0x2705 entry to
        // be left out.
        if (operator != null && branch != null) {
            if (operator.equals("DEL") && branch.equals("DEL")) {
                showLogo = false;
            }
        }
        initialCapacity = 20;
        setBounds(Rect.create(0, 0, screenWidth, screenHeight));
        super.autoSize = false;
        ScreenFactory.applyTheme(this);
        setScrollOptions(false, false);
        super.enabledFlag = true;
        getHost().setTitleVisible(true);
        getHost().setBackVisible(true);
        fixedWidth = Display3.getWidth();
        fixedHeight = Display3.getHeight();
        title = GameScreen2.getText(9992);
        backgroundState.getPalette().horizontalAlign = 2;
        backgroundState.getPalette().verticalAlign = 1;
        // Screens up to 300 pixels high show 3 rows; taller screens show 5.
        if (screenHeight <= 300) {
            visibleCount = 3;
        } else {
            visibleCount = 5;
        }
        // One hidden slot above and one below the visible rows act as buffers. clipTop starts at
        // slot 1 and clipHeight covers visibleCount rows, so slots 0 and slotCount - 1 fall
        // outside the clip. For example, a 320-pixel screen gives 5 visible rows, 7 slots and a
        // middle slot of 3.
        slotCount = visibleCount + 2;
        rowHeight = 0;
        offsets = new int[slotCount];
        tops = new int[slotCount];
        rights = new int[slotCount];
        bottoms = new int[slotCount];
        order = new int[slotCount];
        rowHeight = backgroundState.getPalette().lineAdvance;
        halfRow = rowHeight >> 1;
        for (int i = 0; i < slotCount; i++) {
            offsets[i] = 0;
            // Slots start at mid-screen and stack downward, one lineAdvance apart.
            tops[i] = screenHeight / 2 + i * rowHeight;
            rights[i] = screenWidth;
            bottoms[i] = tops[i] + rowHeight;
            order[i] = i;
        }
        clipTop = tops[1];
        clipHeight = visibleCount * rowHeight;
        // There are always nine entries, plus one when the 0x2705 entry is shown. The code below
        // fills exactly that many, because 0x270D goes either second (5 rows) or after the 0x2705
        // position (3 rows).
        int itemCount = 8 + 1;
        if (showLogo) {
            itemCount++;
        }
        icons = new int[itemCount];
        int idx = 0;
        int[] keys = icons;
        int i2 = idx + 1;
        keys[idx] = 0x2703;
        if (visibleCount == 5) {
            int[] keys2 = icons;
            int i3 = i2 + 1;
            keys2[i2] = 0x270D;
            i2 = i3;
        }
        icons[i2++] = 0x270C;
        icons[i2++] = 0x2707;
        icons[i2++] = 0x2701;
        if (showLogo) {
            icons[i2++] = 0x2705;
        }
        if (visibleCount != 5) {
            icons[i2++] = 0x270D;
        }
        icons[i2++] = 0x2702;
        icons[i2++] = 0x270A;
        icons[i2++] = 0x2706;
        icons[i2] = 0x2700;
        setFooterFromId(0x3002);
        setTitle(12302);
        setTitleResource(444);
        getHost().setBackVisible(false);
        if (images == null) {
            images = new Image[4];
            images[0] = ResourceArchive.getImage(376);
            images[1] = ResourceArchive.getImage(378);
            images[2] = ResourceArchive.getImage(343);
            labelWidth = images[2].getWidth();
            images[3] = ResourceArchive.getImage(389);
            statusX = screenWidth - images[3].getWidth() + 10;
        }
        // The arrows sit 7 pixels outside the first visible slot and the last slot.
        upperY = tops[1] - 7;
        lowerY = tops[slotCount - 1] + 7;
        // Start position of the pointer; for example, a width of 240 and a labelWidth of 20 give
        // 60 - 10 - 40 = 10.
        textX = (screenWidth >> 2) - (labelWidth >> 1) - 40;
        textY = tops[slotCount / 2] + (rowHeight >> 1);
        midY = tops[slotCount / 2];
        GameProgress config = GameScreen2.config;
        config.loadState();
        // ready turns on the blinking status image in paint; it is set only while the progress is
        // not acknowledged.
        if (!config.isAcknowledged()) {
            ready = true;
            return;
        }
        ready = false;
    }

    /**
     * Tracks the key codes 17, 7, 9, 17 in order and resets on any other code. The fourth key sets
     * GameScreen2.paused and leaves keyState at 3, so each further 17 sets it again. The key is
     * passed to canDoLocal in every case.
     */
    public final boolean canDo(int keyCode) {
        switch (keyState) {
            case 0:
                if (keyCode == 17) {
                    keyState++;
                } else {
                    keyState = 0;
                }
                break;
            case 1:
                if (keyCode == 7) {
                    keyState++;
                } else {
                    keyState = 0;
                }
                break;
            case 2:
                if (keyCode == 9) {
                    keyState++;
                } else {
                    keyState = 0;
                }
                break;
            case 3:
                if (keyCode == 17) {
                    GameScreen2.paused = true;
                } else {
                    keyState = 0;
                }
                break;
        }
        return canDoLocal(keyCode);
    }

    @Override
    public final boolean onActivate() {
        // Ignored while a spin or exit is running. Otherwise it records the entry in the middle
        // slot and starts the exit, with the pointer moving right.
        if (spinLeft) return true;
        if (spinRight) return true;
        if (finishing) return true;
        finishing = true;
        stopping = false;
        pendingStop = false;
        selectedId = icons[order[slotCount / 2]];
        textDir = 1;
        return true;
    }

    @Override
    public final boolean onConfirm() {
        // Sounds stop even when the push is refused during the exit.
        SoundPlayer.stopAll();
        if (finishing) return false;
        super.host.push(ScreenFactory.createScreen(super.host, 4), true);
        return true;
    }

    @Override
    public final boolean canConfirmNow() {
        return true;
    }

    @Override
    public final boolean canFocus() {
        // The list's previous-row move starts a downward spin instead of moving focus; it still
        // returns true when a motion is already running.
        if (spinLeft) return true;
        if (spinRight) return true;
        if (finishing) return true;
        spinLeft = true;
        return true;
    }

    @Override
    public final boolean canScroll() {
        // The list's next-row move starts an upward spin in the same way.
        if (spinLeft) return true;
        if (spinRight) return true;
        if (finishing) return true;
        spinRight = true;
        return true;
    }

    @Override
    public final void paint(Graphics g) {
        if (!super.active) return;

        g.setClip(0, 0, screenWidth, screenHeight);
        super.paint(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        // Dark band behind the middle slot, followed by its outline.
        g.fillRect(0, midY, screenWidth, rowHeight);
        g.setColor(0x570689);
        g.drawRect(0, midY, screenWidth, rowHeight);
        // Text is clipped to the visible slots, so the buffer slots stay hidden.
        g.setClip(0, clipTop, screenWidth, clipHeight);
        backgroundState.getPalette().horizontalAlign = 2;
        backgroundState.getPalette().verticalAlign = 1;
        for (int i = 0; i < slotCount; i++) {
            // The 0x2705 entry gets its own shade range, and its row sets statusY, where the
            // status image is drawn.
            if (icons[order[i]] == 0x2705) {
                backgroundState.getPalette().measureWidth(GameScreen2.getText(icons[order[i]]), false, screenWidth);
                int w = 0;
                int offset = (backgroundState.getPalette().lineAdvance >> 1);
                statusY = (tops[i] + offset);
                backgroundState.getPalette().setShadeRange(0xFF00, 0xF000, false);
            } else {
                backgroundState.getPalette().setShadeRange(0xFFFF, 0xF000, false);
            }
            // Only the middle slot takes scrollOffset, so the exit scroll moves only that label.
            // While idle, its width sets labelX, where the pointer stops; for example, a width of
            // 240, a label of 60 and a labelWidth of 20 give 120 - 30 - 10 = 80.
            if (i == slotCount / 2) {
                int[] rect = Rect.create(offsets[i] + scrollOffset, tops[i], rights[i], bottoms[i]);
                backgroundState.getPalette().layoutText(rect, GameScreen2.getText(icons[order[i]]), false, screenWidth);
                if (!finishing) {
                    int w = backgroundState.getPalette().measureWidth(GameScreen2.getText(icons[order[i]]), false, screenWidth);
                    labelX = (screenWidth >> 1) - (w >> 1) - (labelWidth >> 1);
                }
            } else {
                int[] rect2 = Rect.create(offsets[i], tops[i], rights[i], bottoms[i]);
                backgroundState.getPalette().layoutText(rect2, GameScreen2.getText(icons[order[i]]), false, screenWidth);
            }
        }
        int centerX = screenWidth >> 1;
        // bounce runs 2, 4, 6, 4, 2, 0 and repeats, turning only when it lands exactly on 6 or 0,
        // so bounceStep has to divide 6.
        bounce += bounceDir * bounceStep;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(images[0], centerX, upperY - bounce, 3);
        g.drawImage(images[1], centerX, lowerY + bounce, 3);
        if (bounce == 6 || bounce == 0) {
            bounceDir *= -1;
        }
        // The pointer bobs between offsets 0 and 5 only when idle; during the exit, update moves
        // it instead.
        if (!finishing) {
            textOffset += textDir;
        }
        g.drawImage(images[2], textX + textOffset, textY, 3);
        if (!finishing && (textOffset == 5 || textOffset == 0)) {
            textDir *= -1;
        }
        frameCount++;
        // The status image blinks off on 2 of every 10 frames and is hidden during the exit.
        if (ready && frameCount % 10 != 0) {
            if (frameCount % 10 != 1) {
                if (!finishing) {
                    g.setClip(0, clipTop, screenWidth, clipHeight);
                    g.drawImage(images[3], statusX, statusY, 3);
                }
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    @Override
    public final void update() {
        // Marks the renderer and the game screen for redraw only while this screen is active.
        if (super.active) {
            GameScreen2.gameFlow.screenRenderer.dirty = true;
            GameScreen2.repaintPending = true;
            SceneView.useBackgroundImage = false;
            GameScreen2.visible = true;
        }
        super.update();
        blink = !blink;
        if (spinLeft) {
            // A spin moves half a row per frame, capped so the total is exactly one row; for
            // example, a rowHeight of 15 and a halfRow of 7 give steps of 7, 7 and 1.
            int step = halfRow;
            if (scrollPos + step > rowHeight) {
                step = rowHeight - scrollPos;
            }
            for (int i = 0; i < slotCount; i++) {
                tops[i] += step;
                bottoms[i] += step;
            }
            scrollPos += step;
        }
        if (spinRight) {
            int step = halfRow;
            if (scrollPos + step > rowHeight) {
                step = rowHeight - scrollPos;
            }
            for (int i = 0; i < slotCount; i++) {
                tops[i] -= step;
                bottoms[i] -= step;
            }
            scrollPos += step;
        }
        // After a full row, the geometry snaps back and order rotates by one place, so tops never
        // drift.
        if (scrollPos >= rowHeight) {
            if (spinLeft) {
                for (int i = 0; i < slotCount; i++) {
                    tops[i] -= rowHeight;
                    bottoms[i] -= rowHeight;
                    int[] rotated = order;
                    // Java's % keeps the sign, so -1 is wrapped by adding the length; for example,
                    // with 10 entries, 0 becomes 9.
                    rotated[i] = (rotated[i] - 1) % icons.length;
                    if (order[i] < 0) {
                        int[] rotated2 = order;
                        rotated2[i] += icons.length;
                    }
                }
            }
            if (spinRight) {
                for (int i = 0; i < slotCount; i++) {
                    tops[i] += rowHeight;
                    bottoms[i] += rowHeight;
                    int[] rotated3 = order;
                    rotated3[i] = (rotated3[i] + 1) % icons.length;
                }
            }
            spinLeft = false;
            spinRight = false;
            scrollPos = 0;
        }
        if (finishing) {
            // In the first phase the pointer moves labelStep per frame until it reaches labelX. In
            // the second phase the middle label scrolls scrollDelta per frame until it reaches
            // scrollLimit.
            if (!stopping) {
                textOffset += labelStep;
                if (textX + textOffset >= labelX) {
                    stopping = true;
                }
            } else {
                scrollOffset += scrollDelta;
                if (scrollOffset >= scrollLimit) {
                    pendingStop = true;
                }
            }
            // All motion state is reset before the dispatch, so the screen is idle if it is shown
            // again.
            if (pendingStop) {
                spinLeft = false;
                spinRight = false;
                finishing = false;
                pendingStop = false;
                stopping = false;
                textOffset = 0;
                scrollOffset = 0;
                ResourceArchive.images[444] = null;
                // Dispatches on the entry chosen at activation; each case returns, and an unknown
                // id does nothing.
                switch (selectedId) {
                    case 0x2700:
                        getHost().push(ScreenFactory.createScreen(super.host, 18), true);
                        return;
                    case 0x2701:
                        // This case and 0x2707 set up progress before play starts; this one also
                        // clears the host stack before pushing.
                        GameScreen2.config.selectSlot(0);
                        GameScreen2.config.mode = 1;
                        GameScreen2.config.setCounter(0);
                        GameScreen2.config.setChannelEnabled(1, false);
                        getHost().clearStack();
                        ResourceArchive.images[444] = null;
                        getHost().push(ScreenFactory.createScreen(super.host, 58), true);
                        return;
                    case 0x2702:
                        getHost().push(ScreenFactory.createScreen(super.host, 19), true);
                        return;
                    case 0x2703:
                        getHost().push(ScreenFactory.createScreen(super.host, 4), true);
                        return;
                    case 0x2705:
                        getHost().push(ScreenFactory.createScreen(super.host, 88), true);
                        return;
                    case 0x2706:
                        getHost().push(ScreenFactory.createScreen(super.host, 17), true);
                        return;
                    case 0x2707:
                        GameScreen2.config.selectSlot(0);
                        GameScreen2.config.mode = 0;
                        GameScreen2.config.setCounter(0);
                        GameScreen2.config.setCurrent(1);
                        GameController.pickRandomSlots();
                        getHost().setBackVisible(true);
                        ResourceArchive.images[444] = null;
                        GameScreen2.gameFlow.pushIndex(2);
                        return;
                    case 0x270A:
                        getHost().push(ScreenFactory.createScreen(super.host, 16), true);
                        return;
                    case 0x270C:
                        // Starts a new game and opens screen 6 only when the stage index is 0 or
                        // less and the stage is not 1; otherwise it opens screen 20.
                        if (GameScreen2.config.getStageIndex() <= 0 && GameScreen2.config.getStage() != 1) {
                            GameScreen2.config.newGame();
                            getHost().push(ScreenFactory.createScreen(super.host, 6), true);
                            return;
                        }
                        getHost().push(ScreenFactory.createScreen(super.host, 20), true);
                        return;
                    case 0x270D:
                        getHost().push(ScreenFactory.createScreen(super.host, 21), true);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
