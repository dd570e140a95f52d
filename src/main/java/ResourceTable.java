/**
 * Reads nine values from DataTree keyed by resourceIds. The archive block of the first id stays
 * loaded from construction until loadValues unloads it.
 */
public final class ResourceTable {
    public static final int[] resourceIds = new int[]{432, 434, 435, 436, 437, 431, 433, 0, 438};
    public int[] values = new int[9];

    public ResourceTable() {
        ResourceArchive.loadBlock(ResourceArchive.getArchiveId(resourceIds[0]));
    }

    public final void loadValues() {
        DataTree.reset();
        DataTree.prepare();

        for (int index = 0; index < 9; ++index) {
            this.values[index] = DataTree.lookup(resourceIds[index]);
        }

        ResourceArchive.unloadBlock(ResourceArchive.getArchiveId(resourceIds[0]));
    }

    /**
     * There is no range check, so an index outside 0 to 8 throws.
     */
    public final int getValue(int index) {
        return this.values[index];
    }
}
