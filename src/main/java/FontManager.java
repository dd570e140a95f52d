/**
 * Builds and holds two BitmapFont instances drawn to GameScreen2.graphics. Font 0 uses image 440
 * and map 439 in palette mode 0; font 1 uses image 441 and map 442 in direct-colour mode 3. Both
 * are built while the archive block for 440 is loaded. getFont returns null until loadFonts runs.
 */
public final class FontManager {
    public BitmapFont[] fonts = new BitmapFont[2];

    public final void loadFonts() {
        ResourceArchive.loadBlock(ResourceArchive.getArchiveId(440));
        createFont(0, 0);
        createFont(1, 3);
        ResourceArchive.unloadBlock(ResourceArchive.getArchiveId(440));
    }

    public final BitmapFont getFont(int index) {
        return this.fonts[index];
    }

    private static int fontResourceId(int index) {
        int resourceId = -1;
        switch(index) {
            case 0:
                resourceId = 440;
                break;
            case 1:
                resourceId = 441;
        }

        return resourceId;
    }

    private static int fontAltResourceId(int index) {
        int resourceId = -1;
        switch(index) {
            case 0:
                resourceId = 439;
                break;
            case 1:
                resourceId = 442;
        }

        return resourceId;
    }

    private void createFont(int index, int colorMode) {
        int imageId = fontResourceId(index);
        int charMapId = fontAltResourceId(index);
        this.fonts[index] = new BitmapFont(imageId, charMapId, GameScreen2.graphics, colorMode);
    }
}
