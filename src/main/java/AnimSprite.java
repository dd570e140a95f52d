import javax.microedition.lcdui.Graphics;

public final class AnimSprite {

    private static final int POOL_KEY_MASK = 0xFF;
    private static final int FLIP_X = 1;
    private static final int FLIP_Y = 2;

    public short frameSet;
    public FrameSet containerId;
    private int flags; // low byte is the sort key used by insertIntoPool
    private short xPos;
    private short yPos;
    public short currentFrame;
    private byte frameTimer;
    private short sequence;
    private byte flipFlags;
    private byte frameDelay;
    public boolean looping;
    private int effectId;
    private int transformScale;
    private boolean updateActive;
    private AnimSprite nextInPool;

    public AnimSprite() {}

    public AnimSprite(int animDef, int spriteDef) {

            this.sequence = -1;

        this.frameDelay = 1;

            this.looping = true;

        this.transformScale = 100;

            this.effectId = -1;


        this.containerId = PoolCache.acquire(animDef, spriteDef);
    }

    public final void advance() {

        if (this.updateActive && this.sequence == -1) {

            return; // while updateActive is set, only a pending sequence change is processed
        }

            this.frameTimer++; // when frameTimer reaches frameDelay the frame counter increments and the timer resets

            if (this.sequence != -1) {

                this.frameSet = this.sequence;
                this.currentFrame = 0;
                this.frameTimer = 0;
                this.sequence = -1;
            }
            else if ( this.frameTimer >= this.frameDelay ) {

                this.frameTimer = 0;
                this.currentFrame++;
                if ( this.currentFrame >= this.containerId.getFrameCount(this.frameSet) ) { // at sequence end: checks loop flag to either wrap to frame 0 or clamp to last frame
                    if ( this.looping ) {

                        this.currentFrame = 0; // wrap back to first frame of sequence
                    }
                    else {
                            this.currentFrame--; // stay on last frame of sequence
                    }

                }
            }

            this.frameDelay = (byte)this.containerId.getFrameDuration(this.containerId.getFrameId(this.frameSet, this.currentFrame)); // read duration of the current frame
    }

    /**
     * Switches to a new animation sequence, which starts on the next advance.
     *
     * @param seq     the new sequence ID
     * @param force   if true, nothing happens when this sequence is already playing
     */
    public final void setSequence(int seq, boolean force)
    {
        if (!force || this.frameSet != seq)
        {
            this.sequence = (short)seq;
            this.looping = true;
            this.updateActive = false;
        }
    }

    /**
     * Sets the screen position for this sprite.
     */
    public final void setPosition(int x, int y)
    {
        this.xPos = (short)x;
        this.yPos = (short)y;
    }

    /**
     * Adds this sprite to one of the {@link PoolCache} draw lists.
     *
     * @param isDynamic  {@code true} puts it at the head of the pending list;
     *                   {@code false} inserts it into the sorted sprite list
     */
    public final void recycle(boolean isDynamic)
    {
        AnimSprite.insertIntoPool(this, isDynamic);
    }

    /**
     * Returns the sort key for this sprite (flags & POOL_KEY_MASK), used by insertIntoPool
     * when the sprite list is not sorted by Y position.
     */
    private int poolKey()
    {
        return flags & POOL_KEY_MASK;
    }

    /**
     * Returns true if the current frame of the current sequence is the last frame of that sequence.
     */
    public final boolean isSequenceEnd()
    {

        return ( this.currentFrame == this.containerId.getFrameCount(this.frameSet) - 1 );

    }

    /**
     * Draws all pieces of a frame at this sprite's position, mirrored and scaled as set.
     *
     * @param layer  the frame to draw
     */
    public final void draw(int layer, Graphics g)
    {

        int numPieces = this.containerId.getPieceCount(layer);

        for (int i = 0; i < numPieces; i++)
        {

            int dx = this.containerId.getPieceX(layer, i); // piece X offset
            int dy = this.containerId.getPieceY(layer, i); // piece Y offset
            int animationFrame = this.containerId.getPieceImage(layer, i); // image of the piece
            int sequence = this.containerId.getPieceFlags(layer, i); // mirror flags of the piece
            int drawFlags = 0;

            int sx;

            if ((this.flipFlags & FLIP_X) != 0)
            {
                sx = this.xPos - (dx - this.containerId.getImageWidth(animationFrame)) * this.transformScale / 100; // mirrored X
                if ((sequence & FLIP_X) == 0)
                {
                    drawFlags = FLIP_X;
                }
            }
            else
            {
                sx = this.xPos + dx * this.transformScale / 100; // dx offset scaled to transformScale %
                if ((sequence & FLIP_X) != 0)
                {
                    drawFlags = FLIP_X;
                }
            }

            int sy;

            if ((this.flipFlags & FLIP_Y) != 0)
            {
                // mirrored Y in 16.16 fixed point; 6553600 is 100 << 16
                sy = (int)(((this.yPos << 16) - ((long)(dy - this.containerId.getImageHeight(animationFrame) << 16)
                        * (this.transformScale << 16) >> 16 << 16) / 6553600L) >> 16);
                if ((sequence & FLIP_Y) == 0)
                {
                    drawFlags |= FLIP_Y;
                }
            }
            else
            {
                sy = this.yPos + dy * this.transformScale / 100; // dy offset scaled to transformScale %
                if ((sequence & FLIP_Y) != 0)
                {
                    drawFlags |= FLIP_Y;
                }
            }

        if ( this.effectId >= 0 ) {

            ResourceArchive.getBytes(this.effectId); // result is not used
        }

            this.containerId.drawImage(animationFrame, sx, sy, drawFlags, g, this.transformScale);
        }


    }

    /**
     * Clears both draw lists.
     *
     * When {@code isToplayer} is {@code true}, later non-dynamic sprites are sorted by Y position;
     * when {@code false}, they are sorted by pool key.
     */
    public static void resetPool(boolean isToplayer)
    {
        PoolCache cache = GameScreen2.pools;
        cache.first = null;
        cache.second = null;
        cache.dirty = isToplayer;
    }

    /**
     * Inserts {@code sprite} into a list of the pool cache:
     *
     *   {@code isDynamic == true} — head insertion into the pending list.
     *
     *   {@code isDynamic == false} — insertion into the sprite list, compared by Y position
     *         when {@code dirty} is set, otherwise by pool key.
     *
     * @param sprite     the sprite to insert; may be {@code null} (no-op)
     * @param isDynamic  {@code true} — head insertion into the pending list
     */
    private static void insertIntoPool(AnimSprite sprite, boolean isDynamic)
    {
        if (sprite == null)
        {
            return;
        }

        PoolCache cache = GameScreen2.pools;

        if (isDynamic)
        {

            sprite.nextInPool = cache.first;
            cache.first = sprite; // insert at list head

        }
        else if ( !cache.dirty )
        {
            // ordered by pool key
            if (cache.second == null)
            {

                sprite.nextInPool = cache.second;
                cache.second = sprite; // empty list: sprite becomes the only node

            }
            else if (cache.second.nextInPool == null)
            {

                if (sprite.poolKey() <= cache.second.poolKey())
                {

                    sprite.nextInPool = cache.second;
                    cache.second = sprite; // single node, sprite key <= head key: insert before head

                } else {

                    sprite.nextInPool = cache.second.nextInPool;
                    cache.second.nextInPool = sprite; // single node, sprite key > head key: insert after head
                }

            }
            else
            {

                AnimSprite prev = cache.second; // begin walk from head (prev tracks insertion-point predecessor)
                AnimSprite curr = cache.second.nextInPool;

                while (true)
                {

                    if (curr == null)
                    {
                        // end of list: append sprite after last node
                        sprite.nextInPool = curr;
                        prev.nextInPool = sprite;
                        break;
                    }

                    if (sprite.poolKey() <= curr.poolKey())
                    {

                        if (sprite.poolKey() <= cache.second.poolKey())
                        {
                            sprite.nextInPool = cache.second;
                            cache.second = sprite; // sprite key <= head key: insert sprite before head
                        }
                        else
                        {
                            sprite.nextInPool = curr;
                            prev.nextInPool = sprite; // sprite key <= node key: insert sprite before node
                        }
                        break;
                    }

                    prev = curr;
                    curr = curr.nextInPool;

                }
            }
        }
        else
        {

            if (cache.second == null )
            {

                sprite.nextInPool = cache.second;
                cache.second = sprite; // empty list: sprite becomes the only node

            }
            else if (cache.second.nextInPool == null) {

                if (sprite.yPos <= cache.second.yPos)
                {

                    sprite.nextInPool = cache.second;
                    cache.second = sprite; // single node, sprite Y <= head Y: insert before head

                } else {

                    sprite.nextInPool = cache.second.nextInPool;
                    cache.second.nextInPool = sprite; // single node, sprite Y > head Y: insert after head

                }

            } else {

                AnimSprite prev = cache.second;
                AnimSprite curr = cache.second.nextInPool;

                while (true)
                {
                    if (curr == null)
                    {

                        sprite.nextInPool = curr;
                        prev.nextInPool = sprite;
                        break;
                    }

                    if (sprite.yPos <= curr.yPos)
                    {

                        if (sprite.yPos <= cache.second.yPos)
                        {
                            sprite.nextInPool = cache.second;
                            cache.second = sprite;
                        }
                        else
                        {
                            sprite.nextInPool = curr;
                            prev.nextInPool = sprite;
                        }
                        break;
                    }

                    prev = curr;
                    curr = curr.nextInPool;
                }
            }
        }
    }
}
