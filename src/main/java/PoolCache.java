/**
 * A cache of FrameSet instances keyed by id, allowing existing frame sets to
 * be reused.
 */
public final class PoolCache {
    public AnimSprite first;
    public AnimSprite second;
    private FrameSet[] entries;
    private int[] keys;
    public boolean dirty;

    /**
     * Constructs a new PoolCache with an empty cache.
     */
    public PoolCache() {
        this.reset();
    }

    /**
     * Initializes the cache with empty arrays for frame sets and their keys,
     * marking all slots as free by setting their keys to -1.
     */
    public final void reset() {
        this.entries = new FrameSet[32];
        this.keys = new int[32];
        for (int i = 0; i < 32; i++) {
            this.keys[i] = -1;
        }
    }

    /**
     * Retrieves a FrameSet from the cache for a given key, increasing its
     * reference count, or creates and stores a new one if none is cached.
     *
     * @param key The key of the frame set.
     * @param param The second constructor argument for a new frame set.
     * @return The FrameSet instance.
     */
    public static FrameSet acquire(int key, int param) {
        PoolCache indexCache = GameScreen2.pools;
        int slot;
        int i = 0;
        while (i < 32) {
            if (indexCache.keys[i] == key) {
                break;
            }
            i++;
        }

        if (i < 32) {
            FrameSet frameSet = indexCache.entries[i];
            frameSet.refCount++;
            return frameSet;
        } else {
            FrameSet anim = new FrameSet(key, param);
            i = 0;
            while (i < 32) {
                if (indexCache.entries[i] == null) {
                    break;
                }
                i++;
            }
            slot = i;
            anim.refCount = 1;
            indexCache.entries[slot] = anim;
            indexCache.keys[slot] = key;
            return anim;
        }
    }

    /**
     * Releases the cache arrays, nullifying their references.
     */
    public final void release() {
        this.entries = null;
        this.keys = null;
    }
}
