/**
 * Builds, at construction, a fixed table of four entries and answers lookups into it by position.
 * initEntries reads the width and height of image 437 once. It then gives each entry an id equal
 * to its position, a pair of icon ids, four localized strings and an eight-slot int array whose
 * first two slots are fractions of that image's size. The getters read fields straight from the
 * array by position, and indexOfId turns an id back into a position by linear search.
 */
public final class ButtonLayouts {
    /**
     * Holds exactly count entries, all non-null once the constructor returns; the getters index it
     * directly, so a position outside 0..count-1 throws ArrayIndexOutOfBoundsException.
     */
    private ButtonLayouts.Entry[] entries;
    public int count;

    public ButtonLayouts() {
        initEntries();
    }

    public final int getIconId(int i) {
        return entries[i].iconId;
    }

    public final int getSelectedIconId(int i) {
        return entries[i].selectedIconId;
    }

    /**
     * Returns slot 0 of the size array, which initEntries derives from image 437's width; with a
     * width of 200, entry 0 gives 7 * 200 / 10 = 140.
     */
    public final int getWidth2(int i) {
        return (entries[i]).size[0];
    }

    /**
     * Returns slot 1, derived from image 437's height; with a height of 300, entry 0 gives 54 *
     * 300 / 100 = 162.
     */
    public final int getHeight2(int i) {
        return (entries[i]).size[1];
    }

    public final String getTitle(int i) {
        return (entries[i]).title;
    }

    public final String getSubtitle(int i) {
        return (entries[i]).subtitle;
    }

    public final String getHint(int i) {
        return (entries[i]).hint;
    }

    public final String getFooter(int i) {
        return (entries[i]).footer;
    }

    /**
     * Scans only the first count entries and returns the first position whose id matches, or -1
     * when none does; since each entry's id equals its position, indexOfId(2) returns 2 and
     * indexOfId(7) returns -1.
     */
    public final int indexOfId(int id) {
        for (int i = 0; i < count; i++) {
            if ((entries[i]).id == id) {
                return i;
            }
        }
        return -1;
    }

    private void initEntries() {
        // count is set before the array is allocated, so the array length, the loop bound and
        // indexOfId's bound all agree at 4.
        count = 4;
        entries = new ButtonLayouts.Entry[count];
        // Every entry's point scales with this one image. Each case multiplies before dividing to
        // keep integer precision: 7 * w / 10 with w = 95 gives 66, whereas 7 / 10 * w would give
        // 0.
        int bg_normal_w = (ResourceLoader.loadImage(437)).getWidth();
        int bg_normal_h = (ResourceLoader.loadImage(437)).getHeight();
        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    entries[i] = new Entry();
                    (entries[i]).id = 0;
                    (entries[i]).iconId = 438;
                    (entries[i]).selectedIconId = 442;
                    (entries[i]).title = Game.getString(5131);
                    (entries[i]).subtitle = Game.getString(5124);
                    Game.getString(4878);
                    Game.getString(4871);
                    (entries[i]).hint = Game.getString(4864);
                    (entries[i]).footer = Game.getString(5120);
                    (entries[i]).size[0] = 7 * bg_normal_w / 10;
                    (entries[i]).size[1] = 54 * bg_normal_h / 100;
                    (entries[i]).size[2] = 0;
                    (entries[i]).size[3] = 0;
                    (entries[i]).size[4] = 0;
                    (entries[i]).size[5] = 0;
                    (entries[i]).size[6] = 0;
                    (entries[i]).size[7] = 0;
                    break;
                // Entry 1 takes eight tenths of the width and 65 hundredths of the height, so a
                // 200 by 300 image gives 160 and 195.
                case 1:
                    entries[i] = new Entry();
                    (entries[i]).id = 1;
                    (entries[i]).iconId = 439;
                    (entries[i]).selectedIconId = 443;
                    (entries[i]).title = Game.getString(5132);
                    (entries[i]).subtitle = Game.getString(5125);
                    Game.getString(4879);
                    Game.getString(4872);
                    (entries[i]).hint = Game.getString(4865);
                    (entries[i]).footer = Game.getString(5121);
                    (entries[i]).size[0] = 8 * bg_normal_w / 10;
                    (entries[i]).size[1] = 65 * bg_normal_h / 100;
                    (entries[i]).size[2] = 0;
                    (entries[i]).size[3] = 0;
                    (entries[i]).size[4] = 0;
                    (entries[i]).size[5] = 0;
                    (entries[i]).size[6] = 0;
                    (entries[i]).size[7] = 0;
                    break;
                case 2:
                    entries[i] = new Entry();
                    (entries[i]).id = 2;
                    (entries[i]).iconId = 440;
                    (entries[i]).selectedIconId = 444;
                    (entries[i]).title = Game.getString(5135);
                    (entries[i]).subtitle = Game.getString(5128);
                    Game.getString(4883);
                    Game.getString(4875);
                    (entries[i]).hint = Game.getString(4868);
                    (entries[i]).footer = Game.getString(5122);
                    (entries[i]).size[0] = 4 * bg_normal_w / 10;
                    (entries[i]).size[1] = 69 * bg_normal_h / 100;
                    (entries[i]).size[2] = 0;
                    (entries[i]).size[3] = 0;
                    (entries[i]).size[4] = 0;
                    (entries[i]).size[5] = 0;
                    (entries[i]).size[6] = 0;
                    (entries[i]).size[7] = 0;
                    break;
                // Entry 3 divides the width by 100 rather than 10, so a width of 200 gives 12 *
                // 200 / 100 = 24; as the last case it needs no break.
                case 3:
                    entries[i] = new Entry();
                    (entries[i]).id = 3;
                    (entries[i]).iconId = 441;
                    (entries[i]).selectedIconId = 445;
                    (entries[i]).title = Game.getString(5136);
                    (entries[i]).subtitle = Game.getString(5129);
                    Game.getString(4884);
                    Game.getString(4876);
                    (entries[i]).hint = Game.getString(4869);
                    (entries[i]).footer = Game.getString(5123);
                    (entries[i]).size[0] = 12 * bg_normal_w / 100;
                    (entries[i]).size[1] = 31 * bg_normal_h / 100;
                    (entries[i]).size[2] = 0;
                    (entries[i]).size[3] = 0;
                    (entries[i]).size[4] = 0;
                    (entries[i]).size[5] = 0;
                    (entries[i]).size[6] = 0;
                    (entries[i]).size[7] = 0;
            }
        }
    }

    /**
     * One table row; size always has eight slots, but the getters read only slots 0 and 1, and
     * initEntries sets the rest to 0.
     */
    private static class Entry {
        public int id;
        public int[] size = new int[8];
        public int iconId;
        public int selectedIconId;
        public String title;
        public String subtitle;
        public String hint;
        public String footer;
    }
}
