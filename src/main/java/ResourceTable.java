public final class ResourceTable {
    public static final int[] resourceIds = new int[]{432, 434, 435, 436, 437, 431, 433, 0, 438};
    public int[] values = new int[9];

    public ResourceTable() {
        ResourceArchive.loadBlock(ResourceArchive.getArchiveId(resourceIds[0]));
    }

    public final void loadValues() {
        BitReader.reset();
        Assets2.prepare();

        for (int index = 0; index < 9; ++index) {
            this.values[index] = Assets2.lookup(resourceIds[index]);
        }

        ResourceArchive.unloadBlock(ResourceArchive.getArchiveId(resourceIds[0]));
    }

    public final int getValue(int index) {
        return this.values[index];
    }
}
