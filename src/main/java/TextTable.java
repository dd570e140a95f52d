public final class TextTable {

    public SpriteTable numbers = new SpriteTable();
    public TextStore strings = new TextStore();

    public final String getName(int index) {
        return strings.getTitle(index);
    }

    public final String getDescription(int index) {
        return strings.getDescription(index);
    }

    public final String getLabel(int index) {
        return strings.getHint(index);
    }

    public final int getWidth(int id) {
        return strings.getWidth2(id);
    }

    public final int getHeight(int id) {
        return strings.getHeight2(id);
    }
    
    public final String getTitle(int index) {
        return strings.getTitle(index);
    }

    /*
     * The table as a list of levels (and stages): each one's icon, preview image, name and
     * caption come from the text store.
     */
    public final int size() {
        return strings.count;
    }

    public final int getImageId(int index) {
        return strings.getIconId(index);
    }

    public final int getLimit(int index) {
        return strings.getSelectedIconId(index);
    }

    public final int getStageCount() {
        return strings.count;
    }

    public final int getStageImageId(int index) {
        return strings.getIconId(index);
    }

    public final String getStageName(int index) {
        return strings.getTitle(index);
    }

    public final String getStageCaption(int index) {
        return strings.getSubtitle(index);
    }

    /*
     * Per item: its image and the text id of its name.
     */
    public final int imageIdOf(int index) {
        return getNumberB(index);
    }

    public final int nameIdOf(int index) {
        return getNumberA(index);
    }

    /**
     * The text id of entry id's name.
     */
    public final int getTextId(int id) {
        return getNumberA(id);
    }

    public final int getNumberA(int id) {
        return numbers.getFirst(id);
    }

    public final int getNumberB(int id) {
        return numbers.getSecond(id);
    }

    public final int getCountA() {
        return numbers.count;
    }

    public final int getCountB() {
        return strings.count;
    }

    /**
     * Remaps a code to the corresponding menu item ID; other codes are returned unchanged.
     */
    public static int mapCode(int code) {
        switch (code) {
            case 4:  return 10753;
            case 5:  return 10777;
            case 6:  return 10780;
            case 8:  return 10786;
            case 9:  return 10789;
            case 10: return 10792;
            case 13: return 10754;
            case 14: return 10757;
            case 17: return 10766;
            case 18: return 10769;
            default: return code;
        }
    }
}
