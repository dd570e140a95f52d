/**
 * Builds one full-screen page per level and moves between them or into a chosen level. buildLevels
 * gives each level a background holding its icon, left and right arrows and a name label, plus a
 * stars image and a hint for unlocked levels only. Every panel gets tweens filed under numbered
 * slots. onConfirm starts the selected page's panel and sets state 3, and update watches panel
 * busy flags to change state and leave for another screen once the panels are idle. Both onConfirm
 * and onBack drop cached images.
 */
public final class LevelSelectScreen extends BaseScreen {
    public LevelSelectScreen(GameHost host) {
        super(host, 1);
        interactive = true;
        Game.currentLevel = null;
        buildLevels();
    }

    private void buildLevels() {
        titleId = 14;
        setFlags(12288);
        setOption(12302);

        setBounds(Bounds.of(0, 0, screenWidth, screenHeight));
        setSpacing(428);
        menu().setFocusable(true);
        musicTrack = Game.getString(5139);
        UiManager.setRoot(this);

        visible = false;

        // Page i follows level i: the same index feeds isUnlocked and every levels getter, and
        // setSelected(0) at the end selects the first page.
        int levelCount = Game.data.levels.count();

        for (int i = 0; i < levelCount; i++) {
            boolean unlocked = Game.save.isUnlocked(i);
            UiPanel background = new BackgroundPanel(this, 0, null);
            background.setBounds(Bounds.of(0, 0, screenWidth, screenHeight));
            UiManager.setRoot(background);
            background.visible = false;

            // icon
            int lvIcon = Game.data.levels.getIconId(i);
            if (!unlocked) {
                // A locked level shows icon 446, gets no stars and no hint, and its name is
                // replaced by string 5138.
                lvIcon = 446;
            }
            UiPanel icon = new IconPanel(background, lvIcon, 0, null);
            icon.visible = false;

            int imgWidth = ((IconPanel) icon).getWidth();
            int imgHeight = ((IconPanel) icon).getHeight();
            // Centres the icon and raises it by screenHeight/16 + screenHeight/64: on a 240 by 320
            // screen with a 100 by 100 icon, the top is 110 - 20 - 5 = 85 and the left is 70, so
            // the right is 170 and the bottom 185.
            int imgTopY = ((screenHeight - imgHeight) >> 1) - (screenHeight >> 4) - (screenHeight >> 6);
            int imgBottomY = imgTopY + imgHeight;
            int imgLeftOpen = (screenWidth - imgWidth) >> 1;
            int imgRightOpen = imgLeftOpen + imgWidth;
            int[] imgBounds = Bounds.of(imgLeftOpen, imgTopY, imgRightOpen, imgBottomY);
            int imgLeftClosed = imgBounds[0];
            int imgRightClosed = imgBounds[2];
            int imgTopClosed = imgBounds[1];

            icon.setBounds(imgBounds);
            icon.setClip(false);

            // The six icon slots form mirrored pairs, each lasting 300. Slots 0 and 4 slide in
            // from a +scale offset to rest, and slot 2 slides in from -scale. Slots 1 and 5 slide
            // from rest to -scale, and slot 3 slides to +scale.
            icon.addTween(new ValueTween(icon.frame,
                    Bounds.offset(imgBounds, DeviceInfo.scale(), 0),
                    imgBounds, 300, 0, Clock.now()), 0);
            icon.addTween(new ValueTween(icon.frame,
                    imgBounds,
                    Bounds.offset(imgBounds, -DeviceInfo.scale(), 0), 300, 0, Clock.now()), 1);
            icon.addTween(new ValueTween(icon.frame,
                    Bounds.offset(imgBounds, -DeviceInfo.scale(), 0),
                    imgBounds, 300, 0, Clock.now()), 2);
            icon.addTween(new ValueTween(icon.frame,
                    Bounds.offset(imgBounds, DeviceInfo.scale(), 0),
                    imgBounds, 300, 0, Clock.now()), 4);
            icon.addTween(new ValueTween(icon.frame,
                    imgBounds,
                    Bounds.offset(imgBounds, DeviceInfo.scale(), 0), 300, 0, Clock.now()), 3);
            icon.addTween(new ValueTween(icon.frame,
                    imgBounds,
                    Bounds.offset(imgBounds, -DeviceInfo.scale(), 0), 300, 0, Clock.now()), 5);

            // arrow left
            UiPanel arrowLeft = new IconPanel(background, 381, 0, null);
            int aHeight = ((IconPanel) arrowLeft).getHeight();
            int aWidth = ((IconPanel) arrowLeft).getWidth();
            arrowLeft.visible = false;

            // Places the left arrow screenWidth/32 left of the icon and centred on its height;
            // with the numbers above and a 20 by 20 arrow, the left is 70 - 7 - 20 = 43 and the
            // top is 85 + 40 = 125.
            int dw = imgLeftClosed - (screenWidth >> 5) - aWidth;
            int dh = imgTopClosed + ((imgHeight - aHeight) >> 1);
            int[] aBounds = Bounds.of(dw, dh, dw + aWidth, dh + aHeight);
            arrowLeft.setBounds(aBounds);
            arrowLeft.setClip(false);

            // Slots 2 and 3 nudge the left arrow in from 5 units left with the standard easing;
            // slots 0 and 1 repeat the scale slide so the arrow moves with the icon.
            arrowLeft.addTween(new ValueTween(arrowLeft.frame,
                    Bounds.offset(aBounds, -5, 0),
                    aBounds, 300, 0, Easing.standard()), 2);
            arrowLeft.addTween(new ValueTween(arrowLeft.frame,
                    Bounds.offset(aBounds, -5, 0),
                    aBounds, 300, 0, Easing.standard()), 3);
            arrowLeft.addTween(new ValueTween(arrowLeft.frame,
                    Bounds.offset(aBounds, DeviceInfo.scale(), 0),
                    aBounds, 300, 0, Clock.now()), 0);
            arrowLeft.addTween(new ValueTween(arrowLeft.frame,
                    aBounds,
                    Bounds.offset(aBounds, -DeviceInfo.scale(), 0), 300, 0, Clock.now()), 1);

            // arrow right
            UiPanel arrowRight = new IconPanel(background, 382, 0, null);
            int aHeight1 = ((IconPanel) arrowRight).getHeight();
            int aWidth1 = ((IconPanel) arrowRight).getWidth();
            arrowRight.visible = false;
            // Mirrors the left arrow at screenWidth/32 right of the icon's right edge, 170 + 7 =
            // 177 in the example, on the same row dh; it nudges in from the right under slots 4
            // and 5.
            int cw = imgRightClosed + (screenWidth >> 5);
            int ch = dh;
            int[] aBounds1 = Bounds.of(cw, ch, cw + aWidth1, ch + aHeight1);
            arrowRight.setBounds(aBounds1);
            arrowRight.setClip(false);

            arrowRight.addTween(new ValueTween(arrowRight.frame,
                    Bounds.offset(aBounds1, 5, 0),
                    aBounds1, 300, 0, Easing.standard()), 4);
            arrowRight.addTween(new ValueTween(arrowRight.frame,
                    Bounds.offset(aBounds1, 5, 0),
                    aBounds1, 300, 0, Easing.standard()), 5);
            arrowRight.addTween(new ValueTween(arrowRight.frame,
                    Bounds.offset(aBounds1, DeviceInfo.scale(), 0),
                    aBounds1, 300, 0, Clock.now()), 0);
            arrowRight.addTween(new ValueTween(arrowRight.frame,
                    aBounds1,
                    Bounds.offset(aBounds1, -DeviceInfo.scale(), 0), 300, 0, Clock.now()), 1);

            // extra image, only for unlocked levels
            int baseYY = screenHeight - (screenHeight >> 3);
            if (unlocked) {
                UiPanel stars = new IconPanel(background, Game.data.levels.getStarsId(i), 0, null);
                stars.visible = false;
                int starsW = ((IconPanel) stars).getWidth();
                int starsH = ((IconPanel) stars).getHeight();
                // Right-aligns the stars with a screenWidth/64 margin; they have only slots 0 and
                // 1, each lasting 700 instead of 300.
                int w = (screenWidth - starsW - (screenWidth >> 6));
                int h = baseYY - starsH + 12 + 0;
                int[] starsBounds = Bounds.of(w, h, w + starsW, h + starsH);
                stars.setBounds(starsBounds);

                stars.addTween(new ValueTween(stars.frame,
                        Bounds.offset(starsBounds, DeviceInfo.scale(), 0),
                        starsBounds, 700, 0, Clock.now()), 0);
                stars.addTween(new ValueTween(stars.frame,
                        starsBounds,
                        Bounds.offset(starsBounds, -DeviceInfo.scale(), 0), 700, 0, Clock.now()), 1);
            }

            // text
            String t;
            if (unlocked) {
                t = Game.data.levels.getName(i);
            } else {
                t = Game.getString(5138);
            }

            // bh stays 0 for a locked level, so its name is placed from baseYY alone.
            int bh = 0;
            int bw, bt;
            int bx = (screenWidth >> 6);
            if (unlocked) {
                TextPanel desc = new TextPanel("", background, null);
                desc.setText(Game.data.levels.getHint(i), true);
                desc.visible = false;
                desc.setClip(false);
                desc.setFocusable(false, false);
                desc.textWidth = screenWidth;
                desc.style.setAlign(0);
                desc.colors.setBackground(0);
                desc.style.setPadding(-4);
                desc.style.setMargin(0);
                // The hint's measured width plus 5 gives its right edge, bw.
                int bgColor = desc.getStyle().getMetrics().measureWidth(desc.text, true, screenWidth) + 5;
                bh = desc.getStyle().getMetrics().measureHeight(desc.text, true, screenWidth);

                bt = (baseYY - bh) + 12 + 0;
                bw = bx + bgColor;
                int[] dBounds = Bounds.of(bx, bt, bw, bt + bh);
                desc.setBounds(dBounds);
                desc.addTween(new ValueTween(desc.frame,
                        Bounds.offset(dBounds, DeviceInfo.scale(), 0),
                        dBounds, 300, 0, Clock.now()), 0);
                desc.addTween(new ValueTween(desc.frame,
                        dBounds,
                        Bounds.offset(dBounds, -DeviceInfo.scale(), 0), 300, 0, Clock.now()), 1);
            }

            TextPanel name = new TextPanel(t, background, null);
            name.setText(t, true);
            name.visible = false;
            name.setClip(false);
            name.setFocusable(false, false);
            name.textWidth = DeviceInfo.scale();
            name.style.setAlign(0);
            name.colors.setBackground(0);
            name.style.setPadding(-4);
            name.colors.setForeground(0xFFFF);
            name.colors.setOutline(0xF000);
            name.style.setMargin(0);

            bw = name.getStyle().getMetrics().measureWidth(name.text, true, screenWidth) + 5;
            int bd = name.getStyle().getMetrics().measureHeight(name.text, true, screenWidth);

            // The name's top is baseYY minus the hint and name heights, then 20 lower if unlocked
            // or 3 lower if locked: with bh 30 and bd 16 that is 254 unlocked, and 280 - 0 - 16 +
            // 3 = 267 locked.
            bt = ((baseYY - bh) - bd);
            if (unlocked) {
                bt += 20;
            } else {
                bt += 3;
            }
            int nameTop = bt + 0;
            int nameBottom = nameTop + bd;
            int[] nameBounds = Bounds.of(bx, nameTop, bx + bw, nameBottom);
            name.setBounds(nameBounds);
            name.addTween(new ValueTween(name.frame,
                    Bounds.offset(nameBounds, DeviceInfo.scale(), 0),
                    nameBounds, 300, 0, Clock.now()), 0);
            name.addTween(new ValueTween(name.frame,
                    nameBounds,
                    Bounds.offset(nameBounds, -DeviceInfo.scale(), 0), 300, 0, Clock.now()), 1);

            name.setBounds(nameBounds);
        }

        setSelected(0);
    }

    @Override
    public final boolean onConfirm() {
        // Only an unlocked selection acts. While state is 3, a confirm stops the current panel.
        // Otherwise the level is stored in the save and becomes current, and its panel starts with
        // 1; update then waits for it to go idle before opening screen titleId.
        int selected = getSelectedIndex();

        if (Game.save.isUnlocked(selected)) {
            if (state == 3) {
                getPanel(current).stop();
            } else {
                Game.save.setCurrentLevel(selected);
                state = 3;
                current = selected;
                getPanel(current).start(1);
            }
        }

        // free images
        ResourceLoader.images[442] = null;
        ResourceLoader.images[438] = null;
        ResourceLoader.images[443] = null;
        ResourceLoader.images[439] = null;
        ResourceLoader.images[444] = null;
        ResourceLoader.images[440] = null;
        ResourceLoader.images[445] = null;
        ResourceLoader.images[441] = null;
        ResourceLoader.images[446] = null;
        ResourceLoader.images[428] = null;

        // The images above are dropped whether or not the level was unlocked: icons 438 to 445,
        // the locked icon 446 and image 428, which buildLevels passed to setSpacing.
        return true;
    }

    @Override
    public final boolean onBack() {
        // Unlike onConfirm, image 428 is kept here; the other nine are dropped before screen 6 is
        // opened.
        boolean handled = super.onBack();
        // unload images
        ResourceLoader.images[442] = null;
        ResourceLoader.images[438] = null;
        ResourceLoader.images[443] = null;
        ResourceLoader.images[439] = null;
        ResourceLoader.images[444] = null;
        ResourceLoader.images[440] = null;
        ResourceLoader.images[445] = null;
        ResourceLoader.images[441] = null;
        ResourceLoader.images[446] = null;

        menu().showScreen(UiManager.createScreen(host, 6), true);
        return handled;
    }

    @Override
    public final void update() {
        // busy holds the negation of isBusy, so this block runs only once the current panel is
        // idle.
        boolean busy = !getPanel(current).isBusy();

        if (busy) {
            // States 1 and 0 call startLevel or startMenu, finish the current panel and start the
            // selected one with 2 or 4. State drops to -1 only if the selected panel is idle at
            // that point; otherwise this branch repeats next update.
            if (state == 1 || state == 0) {
                if (state == 1) {
                    startLevel();
                } else {
                    startMenu();
                }

                getPanel(current).finish();
                if (!getPanel(getSelectedIndex()).isBusy()) {
                    getPanel(getSelectedIndex()).start(state == 1 ? 2 : 4);
                    state = -1;
                }
            }

            // State 2 exits the host screen, and state 3 opens screen titleId, which is 14; state
            // is reset to -1 first so neither runs twice, and the selected panel is finished in
            // every case.
            boolean endState = !getPanel(getSelectedIndex()).isBusy();
            if (endState) {
                if (state == 2) {
                    state = -1;
                    host.exitScreen(true);
                } else if (state == 3) {
                    state = -1;
                    host.showScreen(UiManager.createScreen(host, titleId), true);
                }
                getPanel(getSelectedIndex()).finish();
            }
        }

        // Tweens, input and layout advance on every update, whether the panels are busy or not.
        updateTweens();
        processInput();
        updateLayout();

        if (isActive()) {
            // An unlocked selection gets option 12302 and both softkeys; a locked one clears the
            // hint and hides only the left softkey.
            if (Game.save.isUnlocked(getSelectedIndex())) {
                setOption(12302);
                ((UiPanel) menu().leftSoftkey).shown = true;
                ((UiPanel) menu().rightSoftkey).shown = true;
            } else {
                setHint("");
                ((UiPanel) menu().leftSoftkey).shown = false;
                ((UiPanel) menu().rightSoftkey).shown = true;
            }
        }
    }
}
