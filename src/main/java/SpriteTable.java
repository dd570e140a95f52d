/**
 * Reads sprite records once, in the constructor, from the DataTree table returned by
 * GameScreen2.music.getValue(2), building one Entry per child of that table; count holds that
 * child count. Each getter returns one field of the entry at index with no bounds check, so index
 * must run from 0 to count - 1. An empty table gives count 0, and every getter then throws.
 */
public final class SpriteTable
{
    private Entry[] entries;
    public int count;
    
    public SpriteTable() {
        super();
        this.loadEntries();
    }
    
    public final int getFirst(final int index) {
        return this.entries[index].dimensions[0];
    }
    
    public final int getSecond(final int index) {
        return this.entries[index].dimensions[1];
    }
    
    public final int getSourceX(final int index) {
        return this.entries[index].sourceX;
    }
    
    public final int getSourceY(final int index) {
        return this.entries[index].sourceY;
    }
    
    public final int getSourceWidth(final int index) {
        return this.entries[index].sourceWidth;
    }
    
    public final int getSourceHeight(final int index) {
        return this.entries[index].sourceHeight;
    }
    
    public final int getOffsetX(final int index) {
        return this.entries[index].offsetX;
    }
    
    public final int getOffsetY(final int index) {
        return this.entries[index].offsetY;
    }
    
    public final int getFrameCount(final int index) {
        return this.entries[index].frameCount;
    }
    
    public final int getFrameDelay(final int index) {
        return this.entries[index].frameDelay;
    }
    
    /**
     * Each field comes from a fixed child position of its record. The two dimensions come from the
     * first two children of child 2; the other fields come from children 9, 10, 11, 18, 25, 26, 27
     * and 30, in field order.
     */
    private void loadEntries() {
        final int table = GameScreen2.music.getValue(2);
        this.count = DataTree.childCount(table);
        this.entries = new Entry[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.entries[i] = new Entry();
            final int node = DataTree.child(table, i);
            this.entries[i].dimensions[0] = DataTree.intValue(DataTree.child(DataTree.child(node, 2), 0));
            this.entries[i].dimensions[1] = DataTree.intValue(DataTree.child(DataTree.child(node, 2), 1));
            this.entries[i].sourceX = DataTree.intValue(DataTree.child(node, 9));
            this.entries[i].sourceY = DataTree.intValue(DataTree.child(node, 10));
            this.entries[i].sourceWidth = DataTree.intValue(DataTree.child(node, 11));
            this.entries[i].sourceHeight = DataTree.intValue(DataTree.child(node, 18));
            this.entries[i].offsetX = DataTree.intValue(DataTree.child(node, 25));
            this.entries[i].offsetY = DataTree.intValue(DataTree.child(node, 26));
            this.entries[i].frameCount = DataTree.intValue(DataTree.child(node, 27));
            this.entries[i].frameDelay = DataTree.intValue(DataTree.child(node, 30));
        }
    }
    
    /**
     * Holds one record; the constructor allocates dimensions with length 2, so loadEntries can
     * write both elements directly.
     */
    private static final class Entry
    {
        public int[] dimensions;
        public int sourceX;
        public int sourceY;
        public int sourceWidth;
        public int sourceHeight;
        public int offsetX;
        public int offsetY;
        public int frameCount;
        public int frameDelay;
        
        Entry() {
            super();
            this.dimensions = new int[2];
        }
    }
}
