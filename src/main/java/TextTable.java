public final class TextTable {

    public SpriteTable numbers = new SpriteTable();
    public TextStore strings = new TextStore();

    public final String getName(int index) {
        return strings.getName(index);
    }

    public final String getDescription(int index) {
        return strings.getDescription(index);
    }

    public final String getLabel(int index) {
        return strings.getLabel(index);
    }

    public final int getWidth(int id) {
        return strings.getWidth(id);
    }

    public final int getHeight(int id) {
        return strings.getHeight(id);
    }
    
    public final String getTitle(int index) {
        return strings.getTitle(index);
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
