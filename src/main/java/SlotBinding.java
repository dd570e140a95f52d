public final class SlotBinding {
    public RoutePlanner listener;
    private int slotIndex;
    private Point2 startPosition;
    private Point2 endPosition;

    public final Sprite getSlotState() {
        return Game.loader.getSprite(this.slotIndex);
    }

    public final void bindSlot(int slot, Point2 start, Point2 end) {
        this.startPosition = new Point2(start);
        this.endPosition = new Point2(end);
        this.slotIndex = slot;
        Game.loader.getSprite(this.slotIndex).position.setStart(this.startPosition);
        Game.loader.getSprite(this.slotIndex).position.setEnd(this.endPosition);
    }

    public final void setSlotLevel(int level) {
        Game.loader.getSprite(this.slotIndex).scale = level;
    }
}
