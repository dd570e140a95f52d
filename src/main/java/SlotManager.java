/**
 * Holds three Slot objects, each built from a file id and an image id chosen by slot index,
 * together with the current graphics context. load builds slots 0 and 1 while asset 424 is locked.
 * Slot 2 is created only by a direct createSlot call, and it is the only slot unload drops.
 */
public final class SlotManager
{
    public Slot[] slots; 
    
    public SlotManager()
    {
        slots = new Slot[3];
    }
    
    public final void load()
    {
        Assets.lock(Assets.handle(424));
        createSlot(0, 0);
        createSlot(1, 3);
        Assets.unlock(Assets.handle(424));
    }
    
    public final Slot getSlot(int nSlotIdx)
    {
        return slots[nSlotIdx];
    }
    
    /**
     * Indices outside 0 to 2 give -1 here and in slotImageId; createSlot would still fail at
     * slots[idx], since the array holds only three entries.
     */
    private static int slotFileId(int nSlotIdx)
    {
        int _id = -1;
        
        switch (nSlotIdx)
        {
            case 0:
                _id = 424;
                break;
                
            case 1:
                _id = 425;
                break;
                
            case 2:
                _id = 428;
                break;
        }
        
        return _id;
    }
    
    private static int slotImageId(int slotIndex)
    {
        int _id = -1;
        
        switch (slotIndex)
        {
            case 0:
                _id = 423;
                break;
                
            case 1:
                _id = 426;
                break;
                
            case 2:
                _id = 427;
                break;
        }
        
        return _id;
    }

    public final void createSlot(int idx, int i)
    {
        int id = slotFileId(idx);
        int imageId = slotImageId(idx);
        slots[idx] = new Slot(id, imageId, Engine.currentGraphics, i);
    }

    public final void unload()
    {
        slots[2] = null;
        System.gc();
    }
}
