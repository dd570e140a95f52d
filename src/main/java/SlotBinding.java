/**
 * Links one loader slot to start and end points, writing new Point2 objects into the slot's
 * position on bind and the level into its scale. Until bindSlot runs, slotIndex is 0, so every
 * method targets slot 0.
 */
public final class SlotBinding {
    private int slotIndex;
    public Point2 startPosition;
    private Point2 endPosition;

    public final SlotView getSlotState() {
        return GameScreen2.loader.getSlot(this.slotIndex);
    }

    public final void bindSlot(int slot, Point2 start, Point2 end) {
        this.startPosition = new Point2(start);
        this.endPosition = new Point2(end);
        this.slotIndex = slot;
        GameScreen2.loader.getSlot(this.slotIndex).position.setStart(this.startPosition);
        GameScreen2.loader.getSlot(this.slotIndex).position.setEnd(this.endPosition);
    }

    public final void setSlotLevel(int level) {
        GameScreen2.loader.getSlot(this.slotIndex).scale = level;
    }
}
