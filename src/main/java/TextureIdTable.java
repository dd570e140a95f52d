/**
 * Resolves the nine ids in resourceIds through ResourceLoader into values at the same index. The
 * constructor locks the first id's asset and reload unlocks it, so reload is expected once after
 * construction.
 */
public final class TextureIdTable
{
    public static final int[] resourceIds = {0x1A0, 0x1A2, 0x1A3, 0x1A4, 0x1A5, 0x19F, 0x1A1, 0, 0x1A6};
    
    public int[] values = new int[9];

    public TextureIdTable()
    {
        Assets.lock(Assets.handle(resourceIds[0]));
    }
    
    public final void reload()
    {
        GLUtil.init();
        ResourceLoader.open();
        
        for (int i = 0; i < 9; i++)
        {
            values[i] = ResourceLoader.lookup(resourceIds[i]);
        }
        
        Assets.unlock(Assets.handle(resourceIds[0]));
    }
    
    public final int getValue(int idx)
    {
        return values[idx];
    }
}
