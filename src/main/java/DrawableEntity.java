/*
 * A drawable sprite or widget that sits in one of three shared draw queues, each a singly linked
 * list sorted by priority. updateAll walks queues 0 to 2 and has two passes. With a null Graphics
 * it advances animations. With a real Graphics it works out a per-kind rotation and calls paint.
 * paint either hands off to a drawing routine chosen by kind or, by default, draws the sprite's
 * parts from the Assets tables. Static helpers build the palette tables, step Panel in runFrame
 * and draw orbs. Before queueIndex changes the entity must be dequeued, because removal finds its
 * list through queueIndex.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawableEntity {
  /**
   * Link to the following entity in the same draw queue. Only addToList and removeFromList set it,
   * and it is null for the tail or an unqueued entity.
   */
  private DrawableEntity next;
  /**
   * Sort key within a queue. Lower values sit nearer the head and are painted earlier.
   */
  private int priority;
  /**
   * Which drawQueues slot the entity belongs to. removeFromList searches only this slot, so it
   * must match the list the entity is actually in.
   */
  private int queueIndex;

  public Assets spriteData;
  public int kind;
  public int posX;
  public int posY;
  public Image image;
  public byte frameTimer;
  public int sequenceIndex;
  /**
   * Sequence to switch to on the next advanceFrame, or -1 for none. Several text and toggle
   * routines reuse it as a plain number: a wrap switch, a size argument or a fill color.
   */
  public int pendingSequence = -1;
  public short frameIndex;
  /**
   * Bit value 1 flips parts along X and bit value 2 along Y in drawParts.
   */
  public byte flags;
  /**
   * Number of advanceFrame ticks the current frame lasts. It is reloaded from the low 7 bits of
   * the frame's frameTable entry.
   */
  public byte frameDelay = 1;
  /**
   * In advanceFrame, true wraps a finished sequence back to frame 0 and false holds its last
   * frame. Widget kinds reuse it as a highlight or blink switch.
   */
  public boolean looping = true;
  /**
   * Chooses which updateAll call handles this entity: b true handles only persistent entities and
   * b false only non-persistent ones.
   */
  public boolean persistent;
  /**
   * Forces one paint of a persistent entity even when GameCanvas.drawnThisFrame is false.
   * updateAll clears it after that paint.
   */
  public boolean redrawNeeded;

  /**
   * Ten per-index int tables filled lazily by loadPalette; the index must be 0 to 9.
   */
  public static int[][] secondaryValues = new int[10][];
  public static int[][] primaryValues = new int[10][];
  public static int maxChannel = 0xFF;

  /**
   * Heads of the three draw queues. updateAll processes index 0 first, so later queues paint on
   * top.
   */
  public static DrawableEntity[] drawQueues = new DrawableEntity[3];

  public DrawableEntity() {
  }

  /**
   * Loads with no palette id and releases the resources once the sprite and image are read.
   */
  public DrawableEntity(int restId, int imgId) {
    loadResources(restId, imgId, -1, 0, true, 0);
  }

  public DrawableEntity(int restId, int imgId, int palId, int clutId, boolean visible, int trans) {
    loadResources(restId, imgId, palId, clutId, visible, trans);
  }

  /**
   * A value of -99 for kind, frame, sequence or pending keeps the current value, while the
   * position is always overwritten. Negative r or q keep the current priority or queue, via
   * setSortKeys.
   */
  public void configure(int newKind, int x, int y, int frame, int sequence, int pending, int r, int q, boolean s) {
    if (newKind != -99) {
      this.kind = (short) newKind;
    }

    this.posX = x;
    this.posY = y;
    if (frame != -99) {
      this.frameIndex = (short) frame;
    }

    if (sequence != -99) {
      this.sequenceIndex = sequence;
    }
    if (pending != -99) {
      this.pendingSequence = pending;
    }
    setSortKeys(r, q);
    this.persistent = s;
  }

  /**
   * Acquires the sprite, image and palette resources, loads them as a batch, then parses the
   * sprite bytes. kind is taken from the parsed sprite's index. When len is true the resources are
   * released in reverse order and the batch is reloaded. The sprite bytes are always read from
   * restId.
   */
  public void loadResources(int restId, int imgId, int palId, int clutId, boolean len, int trans) {

    if (restId != -1) {
      GameCanvas.acquire(restId);
    }

    if (imgId != -1) {
      GameCanvas.acquire(imgId);
    }

    if (palId != -1) {
      GameCanvas.acquire(palId);
    }

    GameCanvas.loadResources(-1);

    byte[] res = GameCanvas.readResource(restId);
    this.spriteData = Assets.parse(res);
    this.kind = this.spriteData.index;


    if (imgId != -1) {
      this.image = GameCanvas.loadImage(imgId);
    }

    if (len) {
      if (palId != -1) {
        GameCanvas.releaseResource(palId);
      }
      if (imgId != -1) {
        GameCanvas.releaseResource(imgId);
      }
      if (restId != -1) {
        GameCanvas.releaseResource(restId);
      }
      GameCanvas.loadResources(-1);
    }
  }

  /**
   * One animation tick. A pending sequence takes effect at once and restarts at frame 0. Otherwise
   * the timer counts up to frameDelay and then the frame advances. Example: with a 4-frame
   * sequence, frame 3 steps to 4, which is out of range, so looping goes to 0 and non-looping goes
   * back to 3. The new frame's delay is then loaded.
   */
  private void advanceFrame() {
    this.frameTimer++;
    if (pendingSequence != -1) {
      this.sequenceIndex = this.pendingSequence;
      this.frameIndex = 0;
      this.frameTimer = 0;
      this.pendingSequence = -1;
    } else if (this.frameTimer >= this.frameDelay) {
      this.frameTimer = 0;
      this.frameIndex++;
      // Byte 0 of a sequence row holds its frame count, read unsigned. Bytes 1 and up hold the
      // frame ids.
      if (this.frameIndex >= (Assets.sprites[this.spriteData.index].sequences[this.sequenceIndex][0] & 0xFF)) {
        if (this.looping) {
          this.frameIndex = 0;
        } else {
          this.frameIndex = (short)(this.frameIndex - 1);
        }
      }
    }
    // frameTable holds two bytes per frame id: the delay at 2*id and the part count at 2*id+1,
    // which drawParts uses.
    this.frameDelay = (byte) (Assets.sprites[this.spriteData.index].frameTable[(Assets.sprites[this.spriteData.index].sequences[this.sequenceIndex][1 + this.frameIndex] & 0xFF) << 1] & 0x7F);
  }

  /**
   * Drops any pending switch so the new sequence is not overridden on the next tick, and always
   * turns looping back on.
   */
  public void setSequence(int p) {
    this.sequenceIndex = (short) p;
    this.pendingSequence = -1;
    resetAnimation();
    this.looping = true;
  }

  public void setLooping(boolean loop) {
    this.looping = loop;
  }

  public void setPosition(int x, int y) {
    this.posX = (short) x;
    this.posY = (short) y;
  }

  public Image getImage() {
    return this.image;
  }

  public void setImage(Image img) {
    this.image = img;
  }

  /**
   * Looks only in the queue named by queueIndex, so membership in another queue is not seen.
   */
  public boolean isInQueue() {
    return isInList(this, queueIndex);
  }

  public void enqueue() {
    addToList(this, queueIndex);
  }

  public void dequeue() {
    removeFromList(this);
  }

  public void setFlag(boolean set, byte mask) {
    if (set) {
      this.flags |= mask;
    } else {
      this.flags &= (byte) ~mask;
    }
  }

  /**
   * Removal must happen before queueIndex changes, since removeFromList locates the list through
   * queueIndex. Re-adding puts the entity at the right spot for the new priority. Negative
   * arguments leave that key unchanged.
   */
  public void setSortKeys(int i, int cat) {
    boolean isInQueue = isInQueue();
    if (isInQueue) {
      dequeue();
    }

    if (i >= 0) {
      this.priority = i;
    }

    if (cat >= 0) {
      this.queueIndex = cat;
    }

    if (isInQueue) {
      enqueue();
    }
  }

  /**
   * For a sequence with zero frames the target is -1, so this never returns true.
   */
  public boolean isLastFrame() {
    return this.frameIndex == (Assets.sprites[this.spriteData.index].sequences[this.sequenceIndex][0] & 0xFF) - 1;
  }

  public void resetAnimation() {
    this.frameIndex = 0;

    // Without sprite data the delay falls back to 0.
    this.frameDelay = this.spriteData != null ? (byte) (Assets.sprites[this.spriteData.index].frameTable[(Assets.sprites[this.spriteData.index].sequences[this.sequenceIndex][1 + this.frameIndex] & 0xFF) << 1] & 0x7f) : 0;
    // The timer starts equal to the delay, so the next advanceFrame reaches the delay at once and
    // moves on from frame 0.
    this.frameTimer = this.frameDelay;
  }

  /**
   * Draws a ball for color index ct. Indexes above 8 get a base of ballColors[0] with a 7-pixel
   * band of their own color across the middle. Two smaller, offset discs are then filled with the
   * color plus one and two times a highlight step.
   */
  public static void drawOrb(Graphics crate, int ct, int x, int y, int width) {
    crate.setClip(x, y, width, width + 5);

    int originColor = 0xFFFFFF - GameCanvas.ballColors[ct];
    int lightShift = ct > 8 ? 2 : 3;
    // Each channel of the complement is shifted separately, so the additions below never carry
    // into the next channel. Example: 0x800000 has complement 0x7FFFFF, and shifting by 3 gives
    // 0x0F1F1F. The highlights are then 0x8F1F1F and 0x9E3E3E.
    int brightColor = 0xFF0000 & (0xFF0000 & originColor) >> lightShift
        | 0xFF00 & (0xFF00 & originColor) >> lightShift
        | 0xFF & (0xFF & originColor) >> lightShift;

    crate.setColor(ct > 8 ? GameCanvas.ballColors[0] : GameCanvas.ballColors[ct]);
    crate.fillArc(x, y, width, width, 0, 360);

    if (ct > 8) {
      crate.setClip(x, y + (width >> 1) - 3, width, 7);
      crate.setColor(GameCanvas.ballColors[ct]);
      crate.fillArc(x, y, width, width, 0, 360);
    }

    crate.setColor(GameCanvas.ballColors[ct] + brightColor);
    crate.fillArc(x + 1, y + 1, width - 6, width - 6, 0, 360);

    crate.setColor(GameCanvas.ballColors[ct] + (brightColor << 1));
    crate.fillArc(x + 2, y + 2, width - 10, width - 10, 0, 360);
  }

  /**
   * When looping, draws a red ring whose brightness falls from 255 to 15 in steps of 16 over each
   * 16 frames, with frameIndex as a number. It sets redrawNeeded so a persistent entity keeps
   * animating. Otherwise it draws the info image chosen by frameIndex. Anchor 20 is TOP|LEFT.
   */
  public void drawNumberedIcon(int p0, int sw, int sh, Graphics ph) {
    ph.setClip(sw, sh, 20, 20);
    if (this.looping) {
      this.redrawNeeded = true;
      final int color = GameCanvas.dimColor(0xFF0000, 0xFF - ((GameCanvas.frameCount2 & 0xF) << 4));
      ph.setClip(0, 0, 240, 320);
      ph.setColor(color);
      ph.drawArc(sw - 1, sh - 1, 21, 21, 0, 360);
      GameCanvas.drawCentered(ph, Integer.toString(this.frameIndex), sw +10, sh + 2, 0);
    } else {
      ph.drawImage(GameCanvas.loadImage(GameCanvas.infoImageIndex[this.frameIndex]), sw, sh, 20);
    }
  }

  /**
   * Blacks out rows 0 to 91 and 227 to 319, leaving a middle band on the 240x320 screen.
   */
  public void drawBars(Graphics z) {
    z.setColor(0);
    z.setClip(0, 0, 240, 320);
    z.fillRect(0, 0, 240, 92);
    z.fillRect(0, 227, 240, 93);
  }

  /**
   * The band is 240x58 at the fixed y of 174; only bx moves it, and the message is centered 120
   * pixels right of bx.
   */
  public void drawBanner(int p0, int bx, int by, Graphics s1) {
    final int length = 240;
    final int height = 58;
    int topY = 174;
    s1.setClip(0, 0, 240, 320);
    GameCanvas.drawFilledRect(s1, bx, topY, length, height, 0);
    GameCanvas.drawCentered(s1, GameCanvas.getMessage(6750260), bx + 120, topY + 25, 0);
  }

  /**
   * Reveals only the bottom rotation pixels of the 138-tall image 46. Example: rotation 69 clips
   * from py+69 with height 69, showing the lower half. updateAll passes (animCounter*138)>>14, so
   * a counter of 16384 shows all of it.
   */
  public void drawPointer(int rotation, int px, int py, Graphics ph) {
    GameCanvas gc = GloftMD3D.game;
    if (GameCanvas.isMenuOpen()) {
      ph.setClip(0, 0, 240, 320);
      ph.drawImage(GameCanvas.loadImage(47), px - 3, py - 3, 20);
    }

    int length = 138;
    int diff = length - rotation;
    ph.setClip(px, py + diff, 6, length - diff);
    ph.drawImage(GameCanvas.loadImage(46), px, py, 20);
  }

  public void drawSpokes(int angle, int centerX, int centerY, Graphics s2) {
    int r2 = 175;
    int shift = 128;
    int offsetX = 0;
    int offsetY = 0;
    int bridge = 0;

    int offsetX2 = 0;
    int offsetY2 = 0;
    int count = 0;


    int a4 = 0;
    // The angle brackets pick a one-pixel offset for a second copy of the line. Diagonal brackets
    // set bridge and add a third copy, so the spoke is drawn about two pixels thick. Example:
    // angle 60 falls in 52 to 73, which gives offset (1,0) and no bridge.
    if (angle < 10 || angle > 245) {
      shift = 1;

      offsetX = 0;
      offsetY = 1;
      bridge = 0;
    } else if (angle < 10 + 42) {
      shift = 2;
      count = 1;
      bridge = 1;

      offsetX = 1;
      offsetY = 1;

      offsetX2 = 1;
      offsetY2 = 0;
    } else if (angle < (10 + 42 + 22)) {
      shift = 3;
      count = 0;
      bridge = 0;

      offsetX = 1;
      offsetY = 0;
    } else if (angle < (10 + 42 + 22 + 43)) {

      shift = 4;
      count = 1;
      bridge = 1;

      offsetX = 1;
      offsetY = -1;

      offsetX2 = 0;
      offsetY2 = -1;
    } else if (angle < (10 + 42 + 22 + 43 + 21)) {
      shift = 5;
      count = 0;
      bridge = 0;

      offsetX = 0;
      offsetY = -1;
    } else if (angle < (10 + 42 + 22 + 43 + 21 + 43)) {
      shift = 6;
      count = 1;
      bridge = 1;

      offsetX = -1;
      offsetY = -1;

      offsetX2 = -1;
      offsetY2 = 0;
    } else if (angle < (10 + 42 + 22 + 43 + 21 + 43 + 21)) {
      shift = 7;
      count = 0;
      bridge = 0;

      offsetX = -1;
      offsetY = 0;
    } else {
      shift = 8;
      count = 1;
      bridge = 1;

      offsetX = -1;
      offsetY = 1;

      offsetX2 = 0;
      offsetY2 = 1;
    }

    int cosAngle = 0;
    int som;
    int sin;
    if (cosAngle < 0) {
      cosAngle = -cosAngle;
      a4 = 1;
    }

    som = cosAngle + 128;
    if (angle > cosAngle && angle < som) {
      count = 1;
    } else if (som == 256) {
      if (angle == cosAngle || angle == 0) {
        count = 2;
      }
    } else if (angle == cosAngle || angle == som) {
      count = 2;
    }


    sin = angle + 128;
    // cosFixed and sinFixed scale 1.0 to 1<<14, so the shift leaves a length of up to 175 pixels.
    // Y is subtracted because screen y grows downward.
    final int param = (GameCanvas.cosFixed(sin) * r2) >> 14;
    int param2 = (GameCanvas.sinFixed(sin) * r2) >> 14;
    int finalX = centerX + param;
    int finalY = centerY - param2;

    s2.setClip(0, 0, 240, 320);
    // Index 3 of a loadPalette table holds g[0] from the level's palette record.
    s2.setColor(primaryValues[GameCanvas.lockedBonus[GameCanvas.currentLevel]][3]);
    s2.drawLine(centerX + offsetX, centerY + offsetY, finalX + offsetX, finalY + offsetY);
    if (bridge != 0) {

      s2.drawLine(centerX + offsetX2, centerY + offsetY2, finalX + offsetX2, finalY + offsetY2);
    }
    s2.drawLine(centerX, centerY, finalX, finalY);
  }

  /**
   * Draws the label stored for this sequenceIndex, if it is non-empty, with color scheme 4.
   * pendingSequence equal to 1 selects the wrapped-line renderer.
   */
  public void drawText(int angle, int x, int y, Graphics g) {
    String string = "";
    if (GameCanvas.labelStrings[this.sequenceIndex] != null && GameCanvas.labelStrings[this.sequenceIndex].length() > 0) {
      string = new StringBuffer().append(string).append(GameCanvas.labelStrings[this.sequenceIndex]).toString();
      if (this.pendingSequence == 1) {
        GameCanvas.setColorScheme(4);
        GameCanvas.drawWrappedLines(g, string, x, y, 1);
      } else {
        GameCanvas.setColorScheme(4);
        GameCanvas.drawText(g, string, x, y, 1);
      }
    }
  }

  /**
   * Same label lookup as drawText, with no color scheme set. frameIndex is passed as the
   * renderer's last argument.
   */
  public void drawAlignedText(int p, int x, int y, Graphics gfx) {
    String text;
    text = "";
    if (GameCanvas.labelStrings[this.sequenceIndex] != null && GameCanvas.labelStrings[this.sequenceIndex].length() > 0) {
      text = new StringBuffer().append(text).append(GameCanvas.labelStrings[this.sequenceIndex]).toString();
      if (this.pendingSequence == 1) {
        GameCanvas.drawWrappedLines(gfx, text, x, y, this.frameIndex);
      } else {
        GameCanvas.drawText(gfx, text, x, y, this.frameIndex);
      }
    }
  }

  public void drawSmallText(int p0, int x, int y, Graphics d) {
    if (GameCanvas.labelStrings[this.sequenceIndex] != null && GameCanvas.labelStrings[this.sequenceIndex].length() > 0) {
      GameCanvas.drawHeader(d, GameCanvas.labelStrings[this.sequenceIndex], x, y, 0);
    }
  }

  public void drawSizedText(int p, int x, int y, Graphics g) {
    if (GameCanvas.labelStrings[this.sequenceIndex] != null && GameCanvas.labelStrings[this.sequenceIndex].length() > 0) {
      // frameIndex and pendingSequence are reused as the numeric arguments to drawTextBlock.
      GameCanvas.drawTextBlock(g, GameCanvas.labelStrings[this.sequenceIndex], x, y, frameIndex, pendingSequence, 4);
    }
  }

  public static void drawOverlay(int p, int x, int y, Graphics g) {
    g.setClip(0, 0, 240, 320);
    GameCanvas.drawInfoBox(g, x, y);
  }

  /**
   * frameIndex and sequenceIndex serve as the width and height of the clip and of the filled
   * rectangle.
   */
  public void drawClipped(int p0, int x, int y, Graphics b) {
    b.setClip(x, y, this.frameIndex, this.sequenceIndex);
    GameCanvas.drawFilledRect(b, x, y, this.frameIndex, this.sequenceIndex, 0);
  }

  public void drawClippedRow(int p0, int x, int y, Graphics b) {
    b.setClip(x, y, this.frameIndex, this.sequenceIndex);
    // Fills a full-width row, but the clip limits it to the entity's own frameIndex by
    // sequenceIndex rectangle.
    GameCanvas.drawFilledRect(b, 0, y, 240, this.sequenceIndex, 0);
  }

  /**
   * Draws a 14x10 box filled with the color held in pendingSequence, with side arrows. frameIndex
   * 1 makes the arrows alternate between two colors on each frame. When looping is set, a white
   * marker is drawn inside.
   */
  public void drawToggle(Graphics d) {
    final int offX = 0;
    final int offY = 0;
    final int width = 15;
    final int height = 11;
    d.setClip(this.posX + offX, this.posY - 1 + offY, width, height);

    final int p = 14;
    d.setColor(this.pendingSequence);
    d.fillRect(this.posX + offX, this.posY - 1 + offY, p, p - 4);

    d.setColor(0x333399);
    d.drawRect(this.posX + offX, this.posY - 1 + offY, p, p - 4);
    if (this.frameIndex == 1) {
      d.setColor((GameCanvas.frameCount2 & 1) != 0 ? 0x333399 : 0xFF0000);
    }
    this.drawArrows(d, this.posX + offX, this.posY - 1 + offY);

    if (this.looping) {
      d.setClip(0, 0, 240, 320);
      d.setColor(0xFFFFFF);
      d.fillRect(this.posX + offX + 4, this.posY + 4 + offY, p - 7, p - 10);
      d.drawArc(this.posX + offX + 5, this.posY + 1 + offY, p - 10, p - 11, 0, 360);
    }
  }

  public void drawArrows(Graphics c, int x, int y) {
    int left = x - 5;
    int right = x + 14 + 5;
    int top = y + 5;
    c.setClip(left  - 2, top - 2, left - 2, top);
    c.drawLine(left, top - 2, left, top + 2);
    c.drawLine(left - 1, top - 1, left - 1, top + 1);
    c.drawLine(left - 2, top, left - 2, top);

    c.setClip(right, top - 2, right + 2, top);
    c.drawLine(right, top - 2, right, top + 2);
    c.drawLine(right + 1, top - 1, right + 1, top + 1);
    c.drawLine(right + 2, top, right + 2, top);
  }

  /**
   * Does nothing unless canContinue is set. It forces sequenceIndex to 1 before running the frame.
   */
  public void refreshAndDraw(Graphics ctx) {
    if (GameCanvas.canContinue) {
      Panel.clearPanel();
      GameCanvas.placeSprite(GameCanvas.player.body, true);
      this.sequenceIndex = 1;
      runFrame(ctx, this.looping);
    }
  }

  /**
   * Fills a 13-pixel band from posY-3 to posY+9 and draws edge lines along its top and bottom.
   */
  public void drawDivider(Graphics go, int c, int c2) {
    go.setClip(0, posY - 4, 240, 14);
    go.setColor(c);
    go.fillRect(0, posY - 3, 240, 13);

    go.setColor(c2);
    go.drawLine(0, posY - 3, 240, posY - 3);
    go.drawLine(0, posY + 9, 240, posY + 9);
  }

  public static void drawCheckerboard(Graphics d, int color) {
    int dim = Math.max(240, 320);
    int x = 0;
    int y = 0;
    d.setClip(0, 0, 240, 320);
    d.setColor(color);
    for (int i = 0; i <= dim; i += 2) {
      d.drawLine(x, i, y + i, x);
    }

    for (int i = dim; i >= 0; i -= 2) {
      d.drawLine(dim + x, i, y + i, dim + x);
    }
  }

  /**
   * Draws the label, then arrows 7 pixels left of posX that blink between two colors on each frame
   * while looping is set.
   */
  public void drawSelected(Graphics c, int id) {
    drawAlignedText(id, posX, posY, c);
    if ((looping)) {
      c.setColor((GameCanvas.frameCount2 & 1) != 0 ? 0x333399 : 0xFF0000);
    } else {
      c.setColor(0x333399);
    }
    drawArrows(c, posX - 7, posY - 1 + 0);
  }

  /**
   * Here rotation is a frame id, and its part count comes from frameTable. Each part has 4 bytes
   * in partData: dx, dy, part index (unsigned) and its own flip bits. An entity flip mirrors the
   * offset and also inverts the part's own flip bit. Example: screenX 100, dx 4, part width 10
   * gives x 104 unflipped and x 86 when flipped.
   */
  public void drawParts(int rotation, int screenX, int screenY, Graphics ct) {
    int partCount = Assets.sprites[this.spriteData.index].frameTable[((rotation) << 1) + 1] & 255;
    int kind = this.kind;
    int partX;
    int partY;
    int modBits;
    for (int i = 0; i < partCount; i++) {
      int dX = Assets.sprites[this.spriteData.index].partData[rotation][(i << 2) + 0];
      int dY = Assets.sprites[this.spriteData.index].partData[rotation][(i << 2) + 1];
      int partIdx = Assets.sprites[this.spriteData.index].partData[rotation][(i << 2) + 2] & 0xFF;
      byte type = Assets.sprites[this.spriteData.index].partData[rotation][(i << 2) + 3];
      modBits = 0;

      if ((this.flags & 1) != 0) {
        partX = screenX - dX - (Assets.sprites[this.spriteData.index].partTable[partIdx * 3 + 1] & 0xFF);
        if ((type & 1) == 0) {
          modBits = modBits | 0x1;
        }
      } else {
        partX = screenX + dX;
        if ((type & 1) != 0) {
          modBits = modBits | 0x1;
        }
      }
      if ((this.flags & 2) != 0) {
        partY = screenY - dY - (Assets.sprites[this.spriteData.index].partTable[partIdx * 3 + 2] & 0xFF);
        if ((type & 2) == 0) {
          modBits = modBits | 0x2;
        }
      } else {
        partY = screenY + dY;
        if ((type & 2) != 0) {
          modBits = modBits | 0x2;
        }
      }
      this.spriteData.drawPart(this, partIdx, partX, partY, modBits, ct);
    }
  }

  /**
   * Dispatches on kind. Kinds -1 to 16, 66 and 83 draw nothing. Kinds not listed fall through to
   * drawParts, with rotation as the frame id.
   */
  public void paint(int rotation, Graphics col) {
    switch (this.kind) {
    case 24: {
      GameCanvas gc = GloftMD3D.game;
      if (!GameCanvas.isWaiting) {
        drawSpokes(rotation, posX, posY, col);
      }
      break;
    }


    case 93:
      drawText(rotation, posX, posY, col);
      break;

    case 79:
      drawSizedText(rotation, posX, posY, col);
      break;

    case 78:
      drawBars(col);
      break;

    case 77:
      drawBanner(rotation, posX, posY, col);
      break;



    case 61: {

      // Only the arrow sprite assigned to the current level draws this framed icon; other entities
      // of this kind draw nothing.
      if (this != GameCanvas.arrowSprites2[GameCanvas.currentLevel]) {

        break;
      }
      col.setClip(0, 0, 240, 320);
      col.setColor(0);
      col.fillRect(posX -2, posY - 2, 22 + 2, 22 + 2);
      col.setColor(0x444466);
      col.drawRect(posX - 2, posY - 2, 22 + 1, 22 + 1);
      col.drawRect(posX - 0, posY - 0, 22 - 3, 22 - 3);
      col.setColor(0x9999CC);
      col.drawRect(posX - 1, posY - 1, 22 - 1, 22 - 1);
      drawNumberedIcon(rotation, posX, posY, col);
      break;
    }

    case 60:
      drawClipped(rotation, posX, posY, col);
      break;

    case 55:
      drawClippedRow(rotation, posX, posY, col);
      break;

    case 43:
      drawOverlay(rotation, posX, posY, col);
      break;

    case 41:
      drawDivider(col, 0x444466, 0x9999CC);
      break;

    case 40:
      drawSmallText(rotation, posX, posY, col);
      break;

    case 39:
      drawAlignedText(rotation, posX, posY, col);
      break;

    case 92:
      drawCheckerboard(col, 0x404040);
      break;

    case 89: {
      GameCanvas gc = GloftMD3D.game;
      if (!GameCanvas.hasMessages()) {
        GameCanvas.drawParticle(col, frameIndex);
      }
    }
      break;

    // Draws image 188 into two 15-pixel bands, one just above clipRect and one just below it.
    case 82:
      // Top bar
      col.setClip(GameCanvas.clipRect[0], GameCanvas.clipRect[1] - 15, GameCanvas.clipRect[2], 15);
      col.drawImage(GameCanvas.loadImage(188), 0, 0, 20);
      // Bottom bar
      col.setClip(GameCanvas.clipRect[0], GameCanvas.clipRect[1] + GameCanvas.clipRect[3], GameCanvas.clipRect[2], 15);
      col.drawImage(GameCanvas.loadImage(188), 0, 0, 20);
      break;

    case 81:
      drawToggle(col);
      break;

    case 90:
      drawSelected(col, rotation);
      break;

    case 16:
    case -1:
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
      break;
    case 27:
      drawPointer(rotation, posX, posY, col);
      break;
    case 66:
    case 83:
      break;

      default: {
      drawParts(rotation, posX, posY, col);
    }
    }
  }

  //
  // Statics
  //

  public static boolean isInList(DrawableEntity p, int cat) {
    // Linear search of one queue. A null entity is never found.
    if (p == null) {
      return false;
    }

    DrawableEntity cur = drawQueues[cat];
    while (cur != null) {
      if (p == cur) {
        return true;
      }
      cur = cur.next;
    }
    return false;
  }

  /**
   * Ignores null and entities already in this queue; other queues are not checked. Insertion keeps
   * priorities ascending and places the entity before the first one with an equal or higher
   * priority. Example: adding priority 3 to 1,3,5 gives 1,3(new),3,5. A persistent entity is
   * marked for one redraw.
   */
  public static void addToList(DrawableEntity entity, int cat) {
    if (entity == null) {
      return;
    }

    DrawableEntity scan = drawQueues[cat];
    while (scan != null) {
      if (entity == scan) {
        return;
      }
      scan = scan.next;
    }

    if (entity.persistent) {
      entity.redrawNeeded = true;
    }

    if (drawQueues[cat] == null) {
      entity.next = null;
      drawQueues[cat] = entity;
    } else {
      if (drawQueues[cat].next == null) {
        if (entity.priority <= drawQueues[cat].priority) {
          entity.next = drawQueues[cat];
          drawQueues[cat] = entity;
        } else {
          drawQueues[cat].next = entity;
          entity.next = null;
        }
      } else if (entity.priority <= drawQueues[cat].priority) {
        entity.next = drawQueues[cat];
        drawQueues[cat] = entity;
      } else {
        DrawableEntity cur = drawQueues[cat];
        DrawableEntity prev = cur;
        for (cur = drawQueues[cat].next; cur != null; cur = cur.next) {
          if (entity.priority <= cur.priority) {
            prev.next = entity;
            entity.next = cur;
            return;
          }
          prev = cur;
        }
        // Reached when every priority is lower, so the entity becomes the tail with cur as null.
        prev.next = entity;
        entity.next = cur;
      }
    }
  }

  /**
   * n must be non-null because its queueIndex is read first. If n is not in that queue, nothing
   * changes.
   */
  public static void removeFromList(DrawableEntity n) {
    int queueIndex = n.queueIndex;
    DrawableEntity cur = drawQueues[queueIndex];
    if (cur == n) {
      drawQueues[queueIndex] = n.next;
      n.next = null;
    } else {
      while (cur != null) {
        if (cur.next == n) {
          cur.next = n.next;
          n.next = null;
          return;
        }
        cur = cur.next;
      }
    }
  }

  /**
   * With h null this is an update pass: sprite kinds advance their animation unless needRestore is
   * set, kind 27 sets its frame from animCounter, and widget kinds are skipped. With h set it
   * paints. b true handles only persistent entities, which in the paint pass are skipped unless
   * drawnThisFrame or redrawNeeded is set. b false handles only non-persistent ones.
   */
  public static void updateAll(Graphics h, boolean b) {
    int refresh = 0;
    while (refresh < 3) {
      DrawableEntity current = drawQueues[refresh];
      while (current != null) {
        boolean render = true;
        if (b == true) {
          if (current.persistent == true) {
            if (h != null) {
              if (GameCanvas.drawnThisFrame == false && current.redrawNeeded == false) {
                render = false;
              } else {
                current.redrawNeeded = false;
              }
            }
          } else {
            render = false;
          }
        } else {
          if (current.persistent == true) {
            render = false;
          }
        }

        if (render) {
          if (h == null) {
            switch (current.kind) {


              case -1:
              case 16:
              case 24:
              case 39:
              case 40:
              case 41:
              case 43:

              case 55:
              case 60:
              case 61:

              case 77:
              case 78:
              case 79:
              case 81:
              case 82:
              case 83:
              case 84:

              case 89:
              case 90:
              case 92:
              case 93:
                break;
              case 27:
                current.frameIndex = (short) ((GameCanvas.animCounter * 138) >> 14);
                break;

              default:
                if (!GameCanvas.needRestore) {
                  current.advanceFrame();
                }
                break;
            }
          } else {
            int rotation = 0;
            switch (current.kind) {
              case 24:
                rotation = GameCanvas.atan2Fixed(GameCanvas.ballTableCoords[1], GameCanvas.ballTableCoords[0]);
                break;
              case 77:
                rotation = GameCanvas.cueRotation;
                break;
              case 27:
                rotation = (GameCanvas.animCounter * 138) >> 14;
                break;

              case -1:
              case 16:
              case 39:
              case 40:
              case 41:
              case 43:
              case 55:
              case 60:
              case 61:
              case 78:
              case 79:
              case 81:
              case 82:
              case 83:
              case 84:

              case 89:
              case 90:
              case 92:
              case 93:
                break;

              default:
                // For sprite kinds the rotation passed to paint is the current frame id of the
                // active sequence.
                rotation = Assets.sprites[current.spriteData.index].sequences[current.sequenceIndex][1 + current.frameIndex] & 255;
                break;
            }
            current.paint(rotation, h);
          }
        }

        current = current.next;
      }
      refresh++;
    }
  }

  /**
   * Fills black from (baseX, baseY) to the bottom-right of the screen, and again from 148 pixels
   * right of baseX.
   */
  public static void clearWorld() {
    GameCanvas.screenGraphics.setClip(0, 0, 240, 320);
    GameCanvas.screenGraphics.setColor(0);
    GameCanvas.screenGraphics.fillRect(GameCanvas.baseX - 0, GameCanvas.baseY - 0, 240 - (GameCanvas.baseX - 0), 320 - (GameCanvas.baseY - 0));
    GameCanvas.screenGraphics.fillRect(GameCanvas.baseX + 148, GameCanvas.baseY, 240 - (GameCanvas.baseX + 148), 320 - GameCanvas.baseY);
  }

  /**
   * Stops the player's body and clears its spin and the collision pair count. A nonzero speed is
   * set to 76800<<4, that is 1228800.
   */
  public static void resetCamera() {
    GameCanvas.collisionPairCount = 0;
    GameCanvas.player.body.velX = 0;
    GameCanvas.player.body.velY = 0;
    GameCanvas.touchEntry(GameCanvas.player.body.entryId, 0, 0);
    GameCanvas.player.body.spin = 0;

    if (GameCanvas.player.body.speed != 0) {
      GameCanvas.player.body.speed = 76800 << 4;
    }


  }

  /**
   * Works only when sceneLoaded is set. It runs Panel.runStep until a step succeeds or
   * Panel.pending stays 0; a failed step resets the limit to 1000. Type codes 1, 8 and 16 enable
   * aimMode. Type 1 also records the active ball and a point 27 offsets ahead of it, with y
   * negated into z. The player's speed is zeroed on every call.
   */
  public static void runFrame(Graphics ph, boolean b) {
    if (GameCanvas.sceneLoaded) {
      int count = 0;
      int limit = 1000;


      GameCanvas.aimMode = false;
      resetCamera();

      int status = 1;
      Panel.pending = status;
      while (Panel.pending != 0 && count < 1) {
        Panel.pending = 0;
        limit = Panel.runStep(Panel.startIndex, limit, true);
        if (limit >= 0) {

          if (Panel.stateInfo.typeCode == 1) {
            GameCanvas.activeBall = Panel.ballBody;
            GameCanvas.pocketX = GameCanvas.activeBall.x + GameCanvas.activeBall.offsets[0] * 27;
            GameCanvas.pocketZ = -(GameCanvas.activeBall.y + GameCanvas.activeBall.offsets[1] * 27);
          } else {
            GameCanvas.activeBall = null;
          }

          if (Panel.stateInfo.typeCode == 1|| Panel.stateInfo.typeCode == 8 ||  Panel.stateInfo.typeCode == 16) {
            GameCanvas.aimMode = true;
          } else {
            count = 1;
          }
          count = count + 1;
        } else {
          limit = 1000;
        }
      }
      GameCanvas.sceneLoaded = false;

      GameCanvas.cueOffsetX = GameCanvas.player.body.x;
      GameCanvas.cueOffsetZ = -GameCanvas.player.body.y;


      Panel body = GameCanvas.player.body;
      // Above speed 0x4000 the rail point is projected 27 offsets ahead of the body; otherwise it
      // matches the cue point.
      if (body.speed > 0x4000) {
        GameCanvas.ballRailX = body.x + body.offsets[0] * 27;
        GameCanvas.ballRailZ = -(body.y + body.offsets[1] * 27);
      } else {
        GameCanvas.ballRailX = GameCanvas.cueOffsetX;
        GameCanvas.ballRailZ = GameCanvas.cueOffsetZ;
      }
    }
    GameCanvas.player.body.speed = 0;
  }


  /**
   * Builds the tables for index p0 only once. Resource 130 is loaded into rawData once and shared.
   * Each record is 6 big-endian ints, 24 bytes, so p0 2 starts at byte 48. The even ints go to
   * primaryValues and the odd ints to secondaryValues, as [2, g4, 100, g0, 2, g4, 70, g2, 2, g4]
   * and its odd-int counterpart.
   */
  public static void loadPalette(int p0) {
    if ((primaryValues[p0] != null) && (secondaryValues[p0] != null)) {
      return;
    }
    if (GameCanvas.rawData == null) {
      GameCanvas.acquire(130);
      GameCanvas.loadResources(-1);
      GameCanvas.rawData = GameCanvas.readResource(130);
    }


    int o = p0 * (4 * 6);
    int[] g = new int[6];
    for(int i = 0; i < 6; i++) {
      g[i] = GameCanvas.readBigEndianInt(GameCanvas.rawData, o);
      o += 4;
    }
    primaryValues[p0] = new int[10];
    secondaryValues[p0] = new int[10];

    int idx = 0;
    primaryValues[p0][idx] = 2;
    secondaryValues[p0][idx] = 2;
    idx++;
    primaryValues[p0][idx] = g[4];
    secondaryValues[p0][idx] = g[5];
    idx++;
    primaryValues[p0][idx] = 100;
    secondaryValues[p0][idx] = 100;
    idx++;

    primaryValues[p0][idx] = g[0];
    secondaryValues[p0][idx] = g[1];
    idx++;
    primaryValues[p0][idx] = 2;
    secondaryValues[p0][idx] = 2;
    idx++;
    primaryValues[p0][idx] = g[4];
    secondaryValues[p0][idx] = g[5];
    idx++;
    primaryValues[p0][idx] = 70;
    secondaryValues[p0][idx] = 70;
    idx++;

    primaryValues[p0][idx] = g[2];
    secondaryValues[p0][idx] = g[3];
    idx++;
    primaryValues[p0][idx] = 2;
    secondaryValues[p0][idx] = 2;
    idx++;
    primaryValues[p0][idx] = g[4];
    secondaryValues[p0][idx] = g[5];
    idx++;
    g = null;
  }


  /**
   * Stores the text in the shared label slot keyed by sequenceIndex. The text draw methods read
   * that slot, so entities sharing a sequenceIndex share a label.
   */
  public void setLabel(String text) {
    GameCanvas.labelStrings[this.sequenceIndex] = text;
  }

}
