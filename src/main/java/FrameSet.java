import javax.microedition.lcdui.Graphics;

/**
 * Animation and sprite data shared through PoolCache and counted by refCount. Both parts are
 * sprite resources read by ASprite.Load: the animation part gives the animations (tagIds holds
 * each one's frame count, tagValues the index of its first entry in sequenceData, five bytes per
 * entry: frame, duration, x, y, flags) and the frames (frameCounts/frameIndices into frameTable,
 * four bytes per piece: image, x, y, flags); the sprite part gives the images drawn for the pieces.
 */
public final class FrameSet {
    public int refCount;
    private ASprite anims;
    private ASprite sprite;

    public FrameSet(int animDef, int spriteDef) {
        anims = new ASprite();
        anims.Load(ResourceArchive.getBytes(animDef), 0);
        if (spriteDef == animDef) {
            sprite = anims;
        } else {
            sprite = new ASprite();
            sprite.Load(ResourceArchive.getBytes(spriteDef), 0);
        }
    }

    public final int getFrameCount(int animation) {
        return anims.tagIds[animation] & 0xFF;
    }

    /**
     * The sequence entry shown as frame index of the animation.
     */
    public final int getFrameId(int animation, int index) {
        return anims.tagValues[animation] + index;
    }

    public final int getFrameDuration(int entry) {
        return anims.sequenceData[entry * 5 + 1] & 0xFF;
    }

    public final int getPieceCount(int frame) {
        return anims.frameCounts[frame] & 0xFF;
    }

    public final int getPieceImage(int frame, int piece) {
        return anims.frameTable[(anims.frameIndices[frame] + piece) << 2] & 0xFF;
    }

    public final int getPieceX(int frame, int piece) {
        return anims.frameTable[((anims.frameIndices[frame] + piece) << 2) + 1];
    }

    public final int getPieceY(int frame, int piece) {
        return anims.frameTable[((anims.frameIndices[frame] + piece) << 2) + 2];
    }

    public final int getPieceFlags(int frame, int piece) {
        return anims.frameTable[((anims.frameIndices[frame] + piece) << 2) + 3];
    }

    public final int getImageWidth(int image) {
        return sprite.moduleSizes[image << 1] & 0xFF;
    }

    public final int getImageHeight(int image) {
        return sprite.moduleSizes[(image << 1) + 1] & 0xFF;
    }

    /**
     * scale (percent) is already applied to the position by the caller; the image is drawn at its
     * own size.
     */
    public final void drawImage(int image, int x, int y, int flags, Graphics g, int scale) {
        sprite.paintModule(g, image, x, y, flags);
    }
}
