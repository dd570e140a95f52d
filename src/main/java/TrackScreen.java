/*
 * Runs a vertically scrolling wheel of menu entries whose centre row is the current choice. Key
 * handlers only set flags: scrollingLeft, scrollingRight or running. Each updateTrack call then
 * moves the row positions, rotates trackOrder once a full row has passed, and plays the confirm
 * animation. When that animation ends, updateTrack opens the screen tied to the chosen text id.
 * drawTrack paints the rows, the bouncing arrows and the blinking hint from the same shared
 * fields. At most one of the three motions runs at a time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class TrackScreen extends GameScreen
{

    /**
     * Every field is reset before setupTrack, because setupTrack reads several of them, such as
     * icons being null, to decide what to build.
     */
    public TrackScreen(Screen screen)
    {
        super(screen, 0);
        scrollingLeft = false;
        scrollingRight = false;
        running = false;
        finishing = false;
        finishDelayed = false;
        scrollOffset = 0;
        clipX = 0;
        clipHeight = 0;
        selectedId = -1;
        icons = null;
        bounceOffset = 0;
        bounceDir = 1;
        bounceStep = 2;
        arrowOffset = 0;
        arrowDir = 1;
        titleX = 20;
        arrowSpeed = 20;
        finishOffset = 0;
        // Distance the centre label must slide right before the confirm animation ends. With a
        // 240-pixel screen this is 290, which takes 15 frames at finishSpeed 20.
        finishLimit = screenWidth + 50;
        finishSpeed = 20;
        centerX = 0;
        showHint = false;
        blink = true;
        hintX = 0;
        hintY = 0;
        frameTick = 0;
        codeStep = 0;
        GameData.images[408] = null;
        opaque = true;
        GameCanvas.profile.setMode(0);
        GameData.images[409] = null;
        setupTrack();
    }

    private void setupTrack()
    {
        int flag = 1;
        String s = ((MIDlet) GameCanvas.midlet).getAppProperty("URL-OPERATOR");
        String s1 = ((MIDlet) GameCanvas.midlet).getAppProperty("URL-BRBO");
        // The entry with text id 8964 is left out only when both application properties are
        // present and equal "DEL".
        if(s != null && s1 != null && s.equals("DEL") && s1.equals("DEL"))
            flag = 0;
        spacing = 20;
        setBounds(RectUtil.make(0, 0, screenWidth, screenHeight));
        super.framed = false;
        ScreenFactory.applyStyle((Scene)this);
        setArrows(false, false);
        opaque = true;
        getScreen().setHeaderVisible(true);
        getScreen().setInputLocked(true);
        viewWidth = Viewport.getWidth();
        viewHeight = Viewport.getHeight();
        title = GameCanvas.getText(8967);
        manager.getFont().halign = 2;
        manager.getFont().valign = 1;
        if(screenHeight <= 300)
            visibleCount = 3;
        else
            visibleCount = 5;
        // One extra row sits above the visible rows and one below, so text is already drawn as it
        // scrolls into the clipped area. slotX holds the y position of each row.
        slotCount = visibleCount + 2;
        slotWidth = 0;
        slotOffsets = new int[slotCount];
        slotX = new int[slotCount];
        slotTop = new int[slotCount];
        slotBottom = new int[slotCount];
        trackOrder = new int[slotCount];
        // The row height is the font line height, and scrollStep is half of it, so one scroll
        // usually takes two frames. For example, with height 320 and line height 20: five rows are
        // visible, slotCount is 7 and slotX runs 160, 180 … 280. The clip covers rows 1 to 5 (y
        // 180 to 280), and row 3 at y 220 is the selected centre.
        slotWidth = manager.getFont().lineHeight;
        scrollStep = slotWidth >> 1;
        for(int i = 0; i < slotCount; i++)
        {
            slotOffsets[i] = 0;
            slotX[i] = screenHeight / 2 + i * slotWidth;
            slotTop[i] = screenWidth;
            slotBottom[i] = slotX[i] + slotWidth;
            trackOrder[i] = i;
        }

        // Clipping starts at row 1, which hides row 0 and the last row; they exist only as scroll
        // buffers.
        clipX = slotX[1];
        clipHeight = visibleCount * slotWidth;
        // Eight ids are always written, plus 8972 once, plus 8964 when the flag allows it, so the
        // array holds 9 or 10 entries. With five visible rows, 8972 goes second; with three, it
        // goes after 8961 and 8964. The final write does not advance k, so k ends at length - 1.
        // Since slotCount is at most 7, every initial trackOrder value is a valid index.
        int j = 8;
        j++;
        if(flag != 0)
            j++;
        trackIds = new int[j];
        int k = 0;
        int ai[] = trackIds;
        int l = k++;
        ai[l] = 8963;
        if(visibleCount == 5)
        {
            int ai1[] = trackIds;
            int i1 = k++;
            ai1[i1] = 8972;
        }
        trackIds[k++] = 8971;
        trackIds[k++] = 8966;
        trackIds[k++] = 8961;
        if(flag != 0)
            trackIds[k++] = 8964;
        if(visibleCount != 5)
            trackIds[k++] = 8972;
        trackIds[k++] = 8962;
        trackIds[k++] = 8969;
        trackIds[k++] = 8965;
        trackIds[k] = 8960;
        setLeftKey(11010);
        setRightKey(11022);
        setBackground(408);
        getScreen().setInputLocked(false);
        // Icons load only once. Index 0 and 1 are the upper and lower arrows, 2 is the side
        // pointer and 3 is the hint mark placed near the right edge.
        if(icons == null)
        {
            icons = new Image[4];
            icons[0] = GameData.loadImage(338);
            icons[1] = GameData.loadImage(340);
            icons[2] = GameData.loadImage(305);
            arrowWidth = icons[2].getWidth();
            icons[3] = GameData.loadImage(351);
            hintX = screenWidth - icons[3].getWidth() + 10;
        }
        // These are y positions just above the first visible row and just below the last row, used
        // as the resting places of the bouncing arrows.
        leftLimit = slotX[1] - 7;
        rightLimit = slotX[slotCount - 1] + 7;
        // The pointer sits a quarter of the way across, shifted left by half its width plus 40,
        // and vertically in the middle of the centre row.
        arrowX = (screenWidth >> 2) - (arrowWidth >> 1) - 40;
        arrowY = slotX[slotCount / 2] + (slotWidth >> 1);
        centerX = slotX[slotCount / 2];
        Profile profile = GameCanvas.profile;
        profile.load();
        if(!profile.isHintSeen())
            showHint = true;
        else
            showHint = false;
    }

    public final boolean handleKeyCode(int i)
    {
        // Key sequence 17, 7, 9, 17 sets the secret flag
        switch(codeStep)
        {
        case 0: // '\0'
            if(i == 17)
                codeStep++;
            else
                codeStep = 0;
            break;

        case 1: // '\001'
            if(i == 7)
                codeStep++;
            else
                codeStep = 0;
            break;

        case 2: // '\002'
            if(i == 9)
                codeStep++;
            else
                codeStep = 0;
            break;

        case 3: // '\003'
            // After a match, codeStep stays at 3. Each later 17 sets the flag again, and any other
            // key returns the sequence to 0.
            if(i == 17)
                GameCanvas.secretUnlocked = true;
            else
                codeStep = 0;
            break;
        }
        // The key always reaches processKey, whatever stage the sequence is at.
        return processKey(i);
    }

    public final boolean proceedToNext()
    {
        // Confirm is ignored while a scroll or run is in progress, but it still returns true, so
        // the key counts as consumed. The choice is whichever entry currently sits in the centre
        // slot.
        if(!scrollingLeft && !scrollingRight && !running)
        {
            running = true;
            finishing = false;
            finishDelayed = false;
            selectedId = trackIds[trackOrder[slotCount / 2]];
            arrowDir = 1;
            return true;
        } else
        {
            return true;
        }
    }

    public final boolean exitToMenu()
    {
        // Audio stops even when the exit is refused. During the confirm animation, false is
        // returned and no screen opens.
        Audio.stop();
        if(!running)
        {
            super.parent.open(ScreenFactory.create(super.parent, 4), true);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean canLeave()
    {
        return true;
    }

    public final boolean startScrollLeft()
    {
        // Starts a scroll only when nothing is moving, so a scroll always finishes its full row
        // before another one can begin.
        if(!scrollingLeft && !scrollingRight && !running)
        {
            scrollingLeft = true;
            return true;
        } else
        {
            return true;
        }
    }

    public final boolean startScrollRight()
    {
        if(!scrollingLeft && !scrollingRight && !running)
        {
            scrollingRight = true;
            return true;
        } else
        {
            return true;
        }
    }

    /**
     * Draw order: base content, then a black bar with a 0x570689 outline behind the centre row,
     * then the rows clipped to the visible band, then the unclipped arrows and pointer.
     */
    public final void drawTrack(Graphics g)
    {
        if(!super.visible)
            return;
        g.setClip(0, 0, screenWidth, screenHeight);
        super.drawTrack(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, centerX, screenWidth, slotWidth);
        g.setColor(0x570689);
        g.drawRect(0, centerX, screenWidth, slotWidth);
        g.setClip(0, clipX, screenWidth, clipHeight);
        manager.getFont().halign = 2;
        manager.getFont().valign = 1;
        for(int i = 0; i < slotCount; i++)
        {
            // The entry with id 8964 gets a different colour pair, and its row position is
            // recorded in hintY so the hint mark follows it while scrolling.
            if(trackIds[trackOrder[i]] == 8964)
            {
                manager.getFont().measureText(GameCanvas.getText(trackIds[trackOrder[i]]), false, screenWidth);
                int j = 0;
                hintY = slotX[i] + (manager.getFont().lineHeight >> 1);
                manager.getFont().setColors(65280, 61440, false);
            } else
            {
                manager.getFont().setColors(65535, 61440, false);
            }
            // Only the centre row is shifted by finishOffset, so the confirm animation slides just
            // that label. While idle, titleX is updated to where the label's text begins, which is
            // the point the pointer must reach.
            if(i == slotCount / 2)
            {
                int ai[] = RectUtil.make(slotOffsets[i] + finishOffset, slotX[i], slotTop[i], slotBottom[i]);
                manager.getFont().drawText(ai, GameCanvas.getText(trackIds[trackOrder[i]]), false, screenWidth);
                if(!running)
                {
                    int l = manager.getFont().measureText(GameCanvas.getText(trackIds[trackOrder[i]]), false, screenWidth);
                    titleX = (screenWidth >> 1) - (l >> 1) - (arrowWidth >> 1);
                }
            } else
            {
                int ai1[] = RectUtil.make(slotOffsets[i], slotX[i], slotTop[i], slotBottom[i]);
                manager.getFont().drawText(ai1, GameCanvas.getText(trackIds[trackOrder[i]]), false, screenWidth);
            }
        }

        int i1 = screenWidth >> 1;
        // The arrows bounce in steps of 2: 0, 2, 4, 6, where the direction flips, then 4, 2, 0,
        // where it flips again. The flip test needs bounceOffset to land exactly on 0 or 6.
        bounceOffset += bounceDir * bounceStep;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(icons[0], i1, leftLimit - bounceOffset, 3);
        g.drawImage(icons[1], i1, rightLimit + bounceOffset, 3);
        if(bounceOffset == 6 || bounceOffset == 0)
            bounceDir *= -1;
        // While idle, the pointer swings between offsets 0 and 5, one pixel per frame. During a
        // run, updateTrack moves it instead.
        if(!running)
            arrowOffset += arrowDir;
        g.drawImage(icons[2], arrowX + arrowOffset, arrowY, 3);
        if(!running && (arrowOffset == 5 || arrowOffset == 0))
            arrowDir *= -1;
        frameTick++;
        // The hint is hidden on 2 of every 10 frames, which makes it blink. It is drawn inside the
        // row clip, so it disappears when its row leaves the visible band.
        if(showHint && frameTick % 10 != 0 && frameTick % 10 != 1 && !running)
        {
            g.setClip(0, clipX, screenWidth, clipHeight);
            g.drawImage(icons[3], hintX, hintY, 3);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void updateTrack()
    {
        // While visible, the redraw flags are forced every frame so the animations keep being
        // painted.
        if(super.visible)
        {
            GameCanvas.screenManager.display.redraw = true;
            GameCanvas.repaintPending = true;
            MusicPlayer.active = false;
            GameCanvas.needsRefresh = true;
        }
        super.updateTrack();
        blink = !blink;
        if(scrollingLeft)
        {
            int i = scrollStep;
            // The last step is clamped so the total movement equals exactly one row. For example,
            // with row height 21 and step 10, the steps are 10, 10, then 1.
            if(scrollOffset + i > slotWidth)
                i = slotWidth - scrollOffset;
            for(int i1 = 0; i1 < slotCount; i1++)
            {
                slotX[i1] += i;
                slotBottom[i1] += i;
            }

            scrollOffset += i;
        }
        if(scrollingRight)
        {
            int j = scrollStep;
            if(scrollOffset + j > slotWidth)
                j = slotWidth - scrollOffset;
            for(int j1 = 0; j1 < slotCount; j1++)
            {
                slotX[j1] -= j;
                slotBottom[j1] -= j;
            }

            scrollOffset += j;
        }
        // After a full row has moved, positions snap back by one row height and every slot's
        // trackOrder shifts by one. The visible picture stays the same, but slotX never drifts.
        // Java's % keeps the sign, so 0 - 1 gives -1, which is then wrapped to length - 1, for
        // example 8 with nine entries.
        if(scrollOffset >= slotWidth)
        {
            if(scrollingLeft)
            {
                for(int k1 = 0; k1 < slotCount; k1++)
                {
                    slotX[k1] -= slotWidth;
                    slotBottom[k1] -= slotWidth;
                    trackOrder[k1] = (trackOrder[k1] - 1) % trackIds.length;
                    if(trackOrder[k1] < 0)
                        trackOrder[k1] += trackIds.length;
                }

            }
            if(scrollingRight)
            {
                for(int l1 = 0; l1 < slotCount; l1++)
                {
                    slotX[l1] += slotWidth;
                    slotBottom[l1] += slotWidth;
                    trackOrder[l1] = (trackOrder[l1] + 1) % trackIds.length;
                }

            }
            scrollingLeft = false;
            scrollingRight = false;
            scrollOffset = 0;
        }
        if(running)
        {
            // The run has two phases. First the pointer moves arrowSpeed per frame until it
            // reaches titleX. Then the centre label slides finishSpeed per frame until it passes
            // finishLimit. The flag reset happens before dispatch, so the wheel is idle if this
            // screen is shown again.
            if(!finishDelayed)
            {
                arrowOffset += arrowSpeed;
                if(arrowX + arrowOffset >= titleX)
                    finishDelayed = true;
            } else
            {
                finishOffset += finishSpeed;
                if(finishOffset >= finishLimit)
                    finishing = true;
            }
            if(finishing)
            {
                scrollingLeft = false;
                scrollingRight = false;
                running = false;
                finishing = false;
                finishDelayed = false;
                arrowOffset = 0;
                finishOffset = 0;
                GameData.images[408] = null;
                switch(selectedId)
                {
                default:
                    break;

                case 8960: // '\u2500'
                    getScreen().open(ScreenFactory.create(super.parent, 18), true);
                    break;

                case 8961: // '\u2501'
                    GameCanvas.profile.setMode(0);
                    GameCanvas.profile.gameType = 1;
                    GameCanvas.profile.setLevel(0);
                    GameCanvas.profile.beginSession(1, false);
                    getScreen().clearHistory();
                    GameData.images[408] = null;
                    getScreen().open(ScreenFactory.create(super.parent, 58), true);
                    break;

                case 8962: // '\u2502'
                    getScreen().open(ScreenFactory.create(super.parent, 19), true);
                    break;

                case 8963: // '\u2503'
                    getScreen().open(ScreenFactory.create(super.parent, 4), true);
                    break;

                case 8964: // '\u2504'
                    getScreen().open(ScreenFactory.create(super.parent, 88), true);
                    break;

                case 8965: // '\u2505'
                    getScreen().open(ScreenFactory.create(super.parent, 17), true);
                    break;

                case 8966: // '\u2506'
                    GameCanvas.profile.setMode(0);
                    GameCanvas.profile.gameType = 0;
                    GameCanvas.profile.setLevel(0);
                    GameCanvas.profile.begin(1);
                    StateManager.resetAll();
                    getScreen().closeAll(true);
                    GameData.images[408] = null;
                    GameCanvas.screenManager.switchState(2);
                    break;

                case 8969: // '\u2509'
                    getScreen().open(ScreenFactory.create(super.parent, 16), true);
                    break;

                case 8971: // '\u250B'
                    // Screen kind 20 opens when any save exists or the save status is 1. Otherwise
                    // a save is created first and kind 6 opens.
                    if(GameCanvas.profile.getSaveCount() > 0 || GameCanvas.profile.getSaveStatus() == 1)
                    {
                        getScreen().open(ScreenFactory.create(super.parent, 20), true);
                    } else
                    {
                        GameCanvas.profile.createSave();
                        getScreen().open(ScreenFactory.create(super.parent, 6), true);
                    }
                    break;

                case 8972: // '\u250C'
                    getScreen().open(ScreenFactory.create(super.parent, 21), true);
                    break;
                }
            }
        }
    }

    private boolean scrollingLeft;
    private boolean scrollingRight;
    private boolean running;
    private boolean finishing;
    private boolean finishDelayed;
    public int visibleCount;
    public int slotCount;
    public int slotWidth;
    public int scrollStep;
    public int slotOffsets[];
    public int slotX[];
    public int slotTop[];
    public int slotBottom[];
    public int trackIds[];
    /**
     * Each slot's index into trackIds. The wheel turns by rotating these indices, not by moving
     * the ids.
     */
    public int trackOrder[];
    /**
     * Pixels moved in the current scroll, from 0 up to slotWidth.
     */
    public int scrollOffset;
    public int clipX;
    public int clipHeight;
    public int selectedId;
    public Image icons[];
    public int leftLimit;
    public int rightLimit;
    public int bounceOffset;
    public int bounceDir;
    public int bounceStep;
    public int arrowX;
    public int arrowY;
    public int arrowOffset;
    public int arrowDir;
    public int titleX;
    public int arrowSpeed;
    public int arrowWidth;
    public int finishOffset;
    public int finishLimit;
    public int finishSpeed;
    public int centerX;
    public boolean showHint;
    public boolean blink;
    public int hintX;
    public int hintY;
    public int frameTick;
    /**
     * How many keys of the 17, 7, 9, 17 sequence have matched so far.
     */
    private int codeStep;
}
