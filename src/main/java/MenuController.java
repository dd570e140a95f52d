/**
 * Menu controller whose update first calls processPending and then adds items chosen by state,
 * which the constructor sets to 1 while setting the save's showIntro flag. onInput lets the base
 * class handle the event, clears the last pointer position on a press when four flag bits are all
 * clear, and mirrors one flag combination into save input bit 8. checkLevelCleared counts marked,
 * cleared levels and, at exactly seven, plays a sound, rewrites the flags and shows dialog 348
 * once.
 */
public final class MenuController extends MenuBase {

    public MenuController() {
        state = 1;
        Game.save.showIntro = true;
    }

    public final void update() {
        processPending();

        // There is no default case: a state other than 0, 1 or 2 adds no items.
        switch (state) {
            case 0:
                addMainMenu();
                break;

            case 1:
                addOptions();
                break;

            case 2:
                addHelp();
        }
    }

    public final void onInput(InputEvent input) {
        super.onInput(input);

        if (isPressed) {
            if (!MenuItem.hasFlag(flags, 65536)
                    &&
                    !MenuItem.hasFlag(flags, 32768)
                    &&
                    !MenuItem.hasFlag(flags, 16)
                    &&
                    !MenuItem.hasFlag(flags, 8)
            ) {
                lastX = -1;
                lastY = -1;
                flags &= ~0x40;
            }
        }

        // Bit 8 is cleared on every event and set again only while 32768 is set and 65536 and 32
        // are clear, so it follows the current flags instead of staying latched.
        Game.save.clearInput(8);

        if (MenuItem.hasFlag(flags, 32768)
                &&
                !MenuItem.hasFlag(flags, 65536)
                &&
                !MenuItem.hasFlag(flags, 32)
        ) {
            Game.save.setInput(8);
        }
    }

    private void addMainMenu() {
        addItem(new MenuItem(5, 8, 256, null, 2));
    }

    private void addOptions() {
        pageSize = 8;
        keyMask = 0xFEFF;
        fillMask = 0xFFFF;

        int holdedKey = 0x8064;
        final int i = 0;

        MenuItem ctrlOpt = new MenuItem(13, holdedKey, i, null, 2);
        addItem(new MenuItem(2, 64, i, ctrlOpt));
        addItem(new MenuItem(3, 0, 100));
        // 98404 is holdedKey (0x8064) plus 65536, just as 98372 in addHelp is 32836 plus 65536.
        addItem(new MenuItem(6, 0, 98404));
        addItem(new MenuItem(14, 0, holdedKey));
        addItem(new MenuItem(8, 0, 768));
    }

    private void addHelp() {
        addItem(new MenuItem(0, 0, 32836));
        addItem(new MenuItem(1, 0, 32836));
        addItem(new MenuItem(2, 64, 0));
        addItem(new MenuItem(7, 64, 0));
        addItem(new MenuItem(6, 0, 98372));
        addItem(new MenuItem(14, 0, 32836));
        addItem(new MenuItem(3, 8, 16));
    }

    @Override
    public final boolean isStatic() {
        return false;
    }

    @Override
    public final boolean checkLevelCleared(LevelEvent event) {
        // The loop starts at 1, so the level at position 0 is never counted.
        int levelCount = Levels.count();
        int clearedCount = 0;
        int mask;

        mask = event.source.state.flags;

        if (event.source.state.useAlt) {
            mask = event.source.state.altFlags;
        }

        for (int i = 1; i < levelCount; i++) {
            Level level = Game.levels.get(i);
            int bit = 1 << level.index;

            if (MenuItem.hasFlag(mask, bit)) {
                if (level.isCleared() && !level.isLocked()) {
                    if (!level.hidden) {
                        clearedCount++;
                    }
                }
            }
        }

        // The branch fires only at exactly seven counted levels with bit 256 still clear. It
        // writes 256 into all four flag fields, so the next mask, from either field, already has
        // bit 256 and the branch cannot repeat.
        if (!MenuItem.hasFlag(mask, 256) && clearedCount == 7) {
            Game.sound.player.play(0, 1035, true, true, 2);

            event.source.state.initialFlags = 256;
            event.source.state.flags = 256;
            event.source.state.initialAltFlags = 256;
            event.source.state.altFlags = 256;
            event.owner.getDialog().show(348);

            return true;
        }

        return false;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // The locks and input bit 4 apply only on becoming visible in state 1; the base class is
        // notified afterwards in every case.
        if (visible && state == 1) {
            Game.ui.first().locked = true;
            Game.ui.second().locked = true;
            Game.save.setInput(4);
        }

        super.onVisibilityChanged(visible);
    }

}
