/*
 * Parses a packed little-endian sprite blob into module sizes, frame entries, palettes and indexed
 * pixel data, then draws it with MIDP Graphics, so Load must run before any drawing. paintFrame
 * walks a frame's entries, recursing into nested frames or passing modules to paintModule.
 * paintModule decodes through decodeModule into the shared static pixelBuffer, then either draws
 * the pixels directly or builds an Image and caches it per palette. measureText and DrawString map
 * each character through _map_char to a module and lay the modules out left to right.
 * currentPalette, clipping and the text window fields are shared state that callers set before
 * drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite data read from a byte array by Load(): module sizes, frame entries, palettes and pixel
 * data, plus bitmap-font text drawing that treats each character as one module.
 */
public class ASprite
{
    // Shared buffer that modules are decoded into
    public static int[] pixelBuffer = new int[8192];
    /**
     * When true, paintModule skips modules lying wholly outside the clip, and paintFrame skips
     * nested frames far to either side; being static, it applies to every sprite at once.
     */
    public static boolean clipping = false;
    /**
     * Two bytes per module, width then height, each read unsigned, so module m's size sits at 2m
     * and 2m+1 and the module count is length / 2.
     */
    public byte[] moduleSizes;
    /**
     * Number of entries each frame draws; frameIndices holds the index of that frame's first entry
     * in frameTable.
     */
    public byte[] frameCounts;
    public short[] frameIndices;
    /**
     * Four bytes per frame, read from the blob straight after the frame headers.
     */
    public byte[] frameOffsets;
    /**
     * Four bytes per entry: module or frame index, signed x offset, signed y offset, and a flag
     * byte whose low four bits are XORed into the caller's flip flags and whose bit 16 marks a
     * nested frame.
     */
    public byte[] frameTable;
    public byte[] tagIds;
    public short[] tagValues;
    public byte[] sequenceData;
    /**
     * Rows are selected by currentPalette and hold ready-made ARGB ints.
     */
    public int[][] palettes;
    public int paletteCount;
    public int currentPalette;
    /**
     * Set when any palette color is not fully opaque; passed to drawRGB and createRGBImage so that
     * transparent pixels are honoured.
     */
    public boolean hasAlpha;
    public short pixelFormat;
    public byte[] pixelData;
    /**
     * Start of each module's bytes in pixelData, stored as short and read back with & 0xFFFF so
     * offsets up to 65535 stay positive.
     */
    public short[] pixelOffsets;
    /**
     * Indexed [palette][module]; filled lazily by paintModule when cacheImages is set, or up front
     * by BuildCacheImages.
     */
    public Image[][] imageCache;
    public boolean cacheImages;
    /**
     * Pixels added after every character, the last one included, and after each space.
     */
    public int _character_spacing;
    private int lineSpacing = 0;
    public int textWidth;
    public int textHeight;
    /**
     * textStart and textEnd, when non-negative, limit measureText and DrawString to the characters
     * in [textStart, textEnd); -1 means the string's start or end.
     */
    public int textStart = -1;
    public int textEnd = -1;
    /**
     * Characters at odd indexes are drawn textJitter pixels lower and those at even indexes the
     * same amount higher.
     */
    public int textJitter = 0;
    /**
     * Maps a character code from 0 to 255 to the module that draws it.
     */
    public byte[] _map_char;

    public void Load(byte[] data, int start)
    {
        try
        {
            int pos = start;
            // Every count and value is little-endian: low byte first. A wrong version or flag word
            // only prints a message, and parsing carries on.
            int token = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (token != 991)
            {
                System.out.println("ERROR: Invalid BSprite version !");
            }
            token = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
            if (token != 16843009)
            {
                System.out.println("ERROR: Invalid BSprite flags !");
            }
            short moduleCount = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (moduleCount > 0)
            {
                // Two bytes per module: width and height.
                moduleSizes = new byte[moduleCount << 1];
                System.arraycopy(data, pos, moduleSizes, 0, moduleSizes.length);
                pos += moduleSizes.length;
            }
            short frameTableCount = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (frameTableCount > 0)
            {
                frameTable = new byte[frameTableCount << 2];
                System.arraycopy(data, pos, frameTable, 0, frameTable.length);
                pos += frameTable.length;
            }
            short frameCount = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (frameCount > 0)
            {
                frameCounts = new byte[frameCount];
                frameIndices = new short[frameCount];
                for (int i = 0; i < frameCount; i++)
                {
                    frameCounts[i] = data[pos++];
                    // Skips a padding byte between the entry count and the 16-bit first-entry
                    // index.
                    pos++;
                    frameIndices[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                }
                int count = frameCount << 2;
                frameOffsets = new byte[count];
                for (int i = 0; i < count; i++)
                {
                    frameOffsets[i] = data[pos++];
                }
            }
            short sequenceCount = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (sequenceCount > 0)
            {
                sequenceData = new byte[sequenceCount * 5];
                System.arraycopy(data, pos, sequenceData, 0, sequenceData.length);
                pos += sequenceData.length;
            }
            short tagCount = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (tagCount > 0)
            {
                tagIds = new byte[tagCount];
                tagValues = new short[tagCount];
                for (int i = 0; i < tagCount; i++)
                {
                    tagIds[i] = data[pos++];
                    // Skips the padding byte between the tag id and its 16-bit value.
                    pos++;
                    tagValues[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                }
            }
            // Returning here leaves palettes, pixelData and pixelOffsets null, so decodeModule
            // later returns null for every module.
            if (moduleCount <= 0)
            {
                System.out.println("WARNING: sprite with num modules = " + moduleCount);
                return;
            }
            short format = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            paletteCount = data[pos++] & 0xFF;
            int colors = data[pos++] & 0xFF;
            // Always 16 rows whatever paletteCount is; rows from paletteCount upward stay null.
            palettes = new int[16][];
            for (int i = 0; i < paletteCount; i++)
            {
                palettes[i] = new int[colors];
                int color;
                switch (format)
                {
                    // 16-bit ARGB 4444
                    case 17476:
                        for (int j = 0; j < colors; j++)
                        {
                            color = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                            if ((color & 0xF000) != 61440)
                            {
                                hasAlpha = true;
                            }
                            // Each nibble is doubled into a full byte, n becoming n * 17; for
                            // example 0xF00F gives alpha 0xFF, red 0, green 0 and blue 0xFF.
                            palettes[i][j] = ((color & 0xF000) << 16) | ((color & 0xF000) << 12) | ((color & 0xF00) << 12) | ((color & 0xF00) << 8) | ((color & 0xF0) << 8) | ((color & 0xF0) << 4) | ((color & 0xF) << 4) | (color & 0xF);
                        }
                        break;

                    // 16-bit ARGB 1555
                    case 21781:
                        for (int j = 0; j < colors; j++)
                        {
                            color = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                            int alpha = 0xFF000000;
                            if ((color & 0x8000) != 32768)
                            {
                                alpha = 0;
                                hasAlpha = true;
                            }
                            // Each 5-bit channel is shifted to the top of its byte, so 0x1F
                            // becomes 0xF8; the top bit alone decides between fully opaque and
                            // fully transparent.
                            palettes[i][j] = alpha | ((color & 0x7C00) << 9) | ((color & 0x3E0) << 6) | ((color & 0x1F) << 3);
                        }
                        break;

                    // 16-bit RGB 565, magenta is transparent
                    case 25861:
                        for (int j = 0; j < colors; j++)
                        {
                            color = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                            int alpha = 0xFF000000;
                            if (color == 63519)
                            {
                                alpha = 0;
                                hasAlpha = true;
                            }
                            // Red bits 11-15 land at bits 19-23, green bits 5-10 at 10-15 and blue
                            // bits 0-4 at 3-7; only the single tested value becomes transparent.
                            palettes[i][j] = alpha | ((color & 0xF800) << 8) | ((color & 0x7E0) << 5) | ((color & 0x1F) << 3);
                        }
                        break;

                    // 24-bit RGB, fully opaque
                    case -30712:
                        for (int j = 0; j < colors; j++)
                        {
                            // The first byte is blue and the third is red.
                            int rgb = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16);
                            palettes[i][j] = 0xFF000000 | rgb;
                        }
                        break;

                    // 32-bit ARGB
                    case -30584:
                        for (int j = 0; j < colors; j++)
                        {
                            color = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                            if ((color & 0xFF000000) != 0xFF000000)
                            {
                                hasAlpha = true;
                            }
                            palettes[i][j] = color;
                        }
                        break;
                }
            }
            pixelFormat = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (moduleCount > 0)
            {
                pixelOffsets = new short[moduleCount];
                int offset = 0;
                // The first pass walks a separate cursor, so pos still points at the first module
                // block when the copy pass starts.
                int scan = pos;
                for (int i = 0; i < moduleCount; i++)
                {
                    // Each module block is a 16-bit byte length followed by that many bytes.
                    short moduleSize = (short)((data[scan++] & 0xFF) + ((data[scan++] & 0xFF) << 8));
                    pixelOffsets[i] = (short)offset;
                    scan += moduleSize;
                    offset += moduleSize;
                }
                // Both passes read the same lengths, so each copy lands at the offset the first
                // pass recorded.
                pixelData = new byte[offset];
                for (int i = 0; i < moduleCount; i++)
                {
                    short moduleSize = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                    System.arraycopy(data, pos, pixelData, pixelOffsets[i] & 0xFFFF, moduleSize);
                    pos += moduleSize;
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception leaves the fields parsed so far in place and the rest null.
            System.out.println("ASprite.Load()" + ex.toString());
            ex.printStackTrace();
        }
    }

    public String toString()
    {
        return "";
    }

    public void PaintFrame(Graphics g, int module, int x, int y, int flags, int color, int alpha)
    {
        // The module argument is a frame index; each of its entries is drawn in stored order, so
        // later entries paint over earlier ones.
        int frameCount = frameCounts[module] & 0xFF;
        for (int i = 0; i < frameCount; i++)
        {
            paintFrame(g, module, i, x, y, flags, color, alpha);
        }
    }

    public void paintFrame(Graphics g, int module, int frame, int x, int y, int flags, int color, int alpha)
    {
        // + binds tighter than <<, so this is (first + frame) * 4; for example first entry 10 and
        // frame 2 give byte 48.
        int idx = frameIndices[module] + frame << 2;
        int masks = frameTable[idx + 3] & 0xFF;
        int frameModule = frameTable[idx] & 0xFF;
        int drawX;
        if ((flags & 1) != 0)
        {
            // A horizontal flip mirrors the entry's offset around x.
            drawX = x - frameTable[idx + 1];
        }
        else
        {
            drawX = x + frameTable[idx + 1];
        }
        int drawY;
        if ((flags & 2) != 0)
        {
            drawY = y - frameTable[idx + 2];
        }
        else
        {
            drawY = y + frameTable[idx + 2];
        }
        // Bit 16 makes the entry a nested frame, drawn recursively at the offset position.
        if ((masks & 16) != 0)
        {
            if (clipping)
            {
                int clipX = g.getClipX();
                // Only a horizontal test is made, with a 240-pixel margin on each side of the
                // clip, because a nested frame's extent is not known here.
                if (drawX < clipX + -240 || drawX >= clipX + 240 + g.getClipWidth())
                {
                    return;
                }
            }
            // XOR lets the entry's own flips combine with the caller's, so two horizontal flips
            // cancel out.
            PaintFrame(g, frameModule, drawX, drawY, flags ^ (masks & 0xF), color, alpha);
        }
        else
        {
            if ((flags & 1) != 0)
            {
                // Subtracting the width makes the module cover the mirrored span: x 100, offset 10
                // and width 20 give 70 to 89, the mirror of 110 to 129 about 100.
                drawX -= moduleSizes[frameModule << 1] & 0xFF;
            }
            if ((flags & 2) != 0)
            {
                drawY -= moduleSizes[(frameModule << 1) + 1] & 0xFF;
            }
            paintModule(g, frameModule, drawX, drawY, flags ^ (masks & 0xF));
        }
    }

    public void paintModule(Graphics g, int module, int x, int y, int flags)
    {
        int idx = module << 1;
        int w = moduleSizes[idx + 0] & 0xFF;
        int h = moduleSizes[idx + 1] & 0xFF;
        // Zero-sized modules, such as an empty glyph, draw nothing.
        if (w <= 0 || h <= 0)
        {
            return;
        }
        if (clipping)
        {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // A module touching the clip edge by a single pixel still passes this test.
            if (x + w < clipX || y + h < clipY || x >= clipX + clipW || y >= clipY + clipH)
            {
                return;
            }
        }
        Image img = null;
        if (imageCache != null && imageCache[currentPalette] != null)
        {
            img = imageCache[currentPalette][module];
        }
        if (img == null)
        {
            // decodeModule ignores the flags, so the pixels come out unflipped and are flipped
            // below or by drawRegion.
            int[] pixels = decodeModule(module, flags);
            if (pixels == null)
            {
                System.out.println("DecodeImage() FAILED !");
                return;
            }
            // Without caching, the pixels are flipped in place in the shared buffer and drawn at
            // once, since the buffer is decoded afresh on every call.
            if (!cacheImages)
            {
                if ((flags & 1) != 0)
                {
                    // Each row is reversed by swapping from both ends inward; p is reset to the
                    // next row's start after each row.
                    int p = 0;
                    for (int i = 0; i < h; i++)
                    {
                        int l = p;
                        int r = p + w - 1;
                        while (p < r)
                        {
                            int t = pixels[p];
                            pixels[p++] = pixels[r];
                            pixels[r--] = t;
                        }
                        p = l + w;
                    }
                }
                // A vertical flip swaps whole rows, top with bottom, in place.
                if ((flags & 2) != 0)
                {
                    for (int a = 0, b = (h - 1) * w; a < b; a += w, b -= w)
                    {
                        for (int j = 0; j < w; j++)
                        {
                            int t = pixels[a + j];
                            pixels[a + j] = pixels[b + j];
                            pixels[b + j] = t;
                        }
                    }
                }
                // A scanlength of w matches the row-major layout that decodeModule writes.
                g.drawRGB(pixels, 0, w, x, y, w, h, hasAlpha);
                return;
            }
            img = Image.createRGBImage(pixels, w, h, hasAlpha);
            if (imageCache == null)
            {
                // Rows are sized by paletteCount, so currentPalette must be below it when caching.
                imageCache = new Image[paletteCount][];
            }
            if (imageCache[currentPalette] == null)
            {
                imageCache[currentPalette] = new Image[moduleSizes.length >> 1];
            }
            imageCache[currentPalette][module] = img;
        }
        w = img.getWidth();
        h = img.getHeight();
        // The drawRegion transforms are the MIDP Sprite constants TRANS_ROT180 (3, both flips),
        // TRANS_MIRROR (2, horizontal), TRANS_MIRROR_ROT180 (1, vertical) and TRANS_NONE (0);
        // anchor 0 is treated as top-left.
        if ((flags & 1) != 0)
        {
            if ((flags & 2) != 0)
            {
                g.drawRegion(img, 0, 0, w, h, 3, x, y, 0);
            }
            else
            {
                g.drawRegion(img, 0, 0, w, h, 2, x, y, 0);
            }
        }
        else if ((flags & 2) != 0)
        {
            g.drawRegion(img, 0, 0, w, h, 1, x, y, 0);
        }
        else
        {
            g.drawRegion(img, 0, 0, w, h, 0, x, y, 0);
        }
    }

    /**
     * Builds the cached Image of each module from firstModule to lastModule (-1 is the last
     * module) in palette pal; palCopy, when not -1, is given the same images.
     */
    public void BuildCacheImages(int pal, int firstModule, int lastModule, int palCopy)
    {
        if (lastModule == -1)
        {
            lastModule = (moduleSizes.length >> 1) - 1;
        }
        if (imageCache == null)
        {
            imageCache = new Image[paletteCount][];
        }
        if (imageCache[pal] == null)
        {
            imageCache[pal] = new Image[moduleSizes.length >> 1];
        }
        int oldPal = currentPalette;
        // decodeModule reads currentPalette, so it is switched for the loop and restored
        // afterwards.
        currentPalette = pal;
        for (int m = firstModule; m <= lastModule; m++)
        {
            int[] pixels = decodeModule(m, 0);
            int w = moduleSizes[m << 1] & 0xFF;
            int h = moduleSizes[(m << 1) + 1] & 0xFF;
            // Modules that fail to decode or have zero size keep a null slot, which paintModule
            // fills lazily if cacheImages is set.
            if (pixels != null && w > 0 && h > 0)
            {
                imageCache[pal][m] = Image.createRGBImage(pixels, w, h, hasAlpha);
            }
        }
        currentPalette = oldPal;
        if (palCopy != -1)
        {
            // Both palette slots now share one array, so images added later under either palette
            // appear under both.
            imageCache[palCopy] = imageCache[pal];
        }
    }

    public int[] decodeModule(int module, int flags)
    {
        if (pixelData == null || pixelOffsets == null)
        {
            return null;
        }
        int idx = module << 1;
        int w = moduleSizes[idx + 0] & 0xFF;
        int h = moduleSizes[idx + 1] & 0xFF;
        // The buffer holds 8192 pixels, so 128 by 64 fits while 128 by 65 returns null.
        if (w * h > pixelBuffer.length)
        {
            return null;
        }
        // The result is the shared static buffer, so it is valid only until the next decode by any
        // sprite.
        int[] imageData = pixelBuffer;
        int[] palette = palettes[currentPalette];
        if (palette == null)
        {
            return null;
        }
        byte[] image = pixelData;
        int p = pixelOffsets[module] & 0xFFFF;
        int dst = 0;
        int size = w * h;
        // Run-length format: a byte above 127 is followed by one palette index repeated (byte -
        // 128) times, and any other byte is itself a single index; for example 0x83 0x05 gives
        // three pixels of color 5.
        if (pixelFormat == 10225)
        {
            int count;
            while (dst < size)
            {
                count = image[p++] & 0xFF;
                if (count > 127)
                {
                    int value = palette[image[p++] & 0xFF];
                    for (count -= 128; count > 0; count--)
                    {
                        imageData[dst++] = value;
                    }
                }
                else
                {
                    imageData[dst++] = palette[count];
                }
            }
        }
        else if (pixelFormat == 5632)
        {
            // Two 4-bit indexes per byte, high nibble first.
            while (dst < size)
            {
                imageData[dst++] = palette[(image[p] >> 4) & 0xF];
                imageData[dst++] = palette[image[p] & 0xF];
                p++;
            }
        }
        else if (pixelFormat == 1024)
        {
            while (dst < size)
            {
                // Four 2-bit indexes per byte, taken from the highest bits down.
                imageData[dst++] = palette[(image[p] >> 6) & 0x3];
                imageData[dst++] = palette[(image[p] >> 4) & 0x3];
                imageData[dst++] = palette[(image[p] >> 2) & 0x3];
                imageData[dst++] = palette[image[p] & 0x3];
                p++;
            }
        }
        else if (pixelFormat == 512)
        {
            while (dst < size)
            {
                // Eight 1-bit indexes per byte, most significant bit first.
                imageData[dst++] = palette[(image[p] >> 7) & 0x1];
                imageData[dst++] = palette[(image[p] >> 6) & 0x1];
                imageData[dst++] = palette[(image[p] >> 5) & 0x1];
                imageData[dst++] = palette[(image[p] >> 4) & 0x1];
                imageData[dst++] = palette[(image[p] >> 3) & 0x1];
                imageData[dst++] = palette[(image[p] >> 2) & 0x1];
                imageData[dst++] = palette[(image[p] >> 1) & 0x1];
                imageData[dst++] = palette[image[p] & 0x1];
                p++;
            }
        }
        else if (pixelFormat == 22018)
        {
            while (dst < size)
            {
                // One byte per pixel, used directly as the palette index.
                imageData[dst++] = palette[image[p++] & 0xFF];
            }
        }
        else if (pixelFormat == 22258)
        {
            int count;
            while (dst < size)
            {
                // Run-length format: a byte above 127 is followed by (byte - 128) literal indexes;
                // any other byte n is followed by one index repeated n times, so 0x82 0x01 0x02
                // gives colors 1 and 2, and 0x04 0x07 gives four pixels of color 7.
                count = image[p++] & 0xFF;
                if (count > 127)
                {
                    for (count -= 128; count > 0; count--)
                    {
                        imageData[dst++] = palette[image[p++] & 0xFF];
                    }
                }
                else
                {
                    int value = palette[image[p++] & 0xFF];
                    for (; count > 0; count--)
                    {
                        imageData[dst++] = value;
                    }
                }
            }
        }
        return imageData;
    }

    public void measureText(String text)
    {
        textWidth = 0;
        // The line height is the height of module 0.
        textHeight = moduleSizes[0x1] & 0xFF;
        int line = 0;
        int start = (textStart >= 0) ? textStart : 0;
        int end = (textEnd >= 0) ? textEnd : text.length();
        for (int i = start; i < end; i++)
        {
            int m;
            char ch = text.charAt(i);
            // Characters above 255 fall back to _map_char[0]. Control characters other than
            // newline add no width.
            if (ch > 32)
            {
                if (ch > 255)
                {
                    System.out.println("Unknown char: " + (int)ch);
                    ch = 0;
                }
                m = _map_char[ch] & 0xFF;
            }
            else if (ch == 32)
            {
                m = 0;
            }
            else if (ch == 10)
            {
                // Only the first line is measured, so centred multi-line text is measured again
                // one line at a time by DrawString.
                break;
            }
            else
            {
                continue;
            }
            m <<= 1;
            // Indexes past the last module fall back to module 0.
            if (m >= moduleSizes.length)
            {
                System.out.println("Character module not available: c = " + (m >> 1) + "  m = " + (m >> 1));
                m = 0;
            }
            // Spacing follows every character; for example widths 8 and 6 with spacing 1 give a
            // width of 16.
            line += (moduleSizes[m] & 0xFF) + _character_spacing;
        }
        if (line > textWidth)
        {
            textWidth = line;
        }
    }

    public void DrawString(Graphics g, String text, int x, int y, int alignment)
    {
        int w, h;
        int sx = w = x;
        h = y;
        // 43 is HCENTER | VCENTER | RIGHT | BOTTOM from MIDP Graphics; for any other anchor, x and
        // y are the top-left and no measuring is done.
        if ((alignment & 43) != 0)
        {
            measureText(text);
            if ((alignment & 8) != 0)
            {
                w -= textWidth;
            }
            else if ((alignment & 1) != 0)
            {
                w -= textWidth >> 1;
            }
            if ((alignment & 32) != 0)
            {
                // Vertical alignment uses the height of a single line, however many lines follow.
                h -= textHeight;
            }
            else if ((alignment & 2) != 0)
            {
                h -= textHeight >> 1;
            }
        }
        int oldPal = currentPalette;
        int start = (textStart >= 0) ? textStart : 0;
        int end = (textEnd >= 0) ? textEnd : text.length();
        for (int i = start; i < end; i++)
        {
            char ch = text.charAt(i);
            int m;
            if (ch > 32)
            {
                if (ch > 255)
                {
                    System.out.println("Unknown char: " + (int)ch);
                    ch = 0;
                }
                m = _map_char[ch] & 0xFF;
            }
            else if (ch == 32)
            {
                // a space only advances the pen
                w += (moduleSizes[0] & 0xFF) + _character_spacing;
                continue;
            }
            else if (ch == 10)
            {
                w = sx;
                if ((alignment & 1) != 0)
                {
                    // For centred text, each new line is measured from the character after the
                    // newline up to the next newline, then textStart is restored.
                    int st = textStart;
                    textStart = i + 1;
                    measureText(text);
                    textStart = st;
                    w -= textWidth >> 1;
                }
                // Moves down by the height of module 0 plus lineSpacing.
                h += lineSpacing + (moduleSizes[0x1] & 0xFF);
                continue;
            }
            else
            {
                continue;
            }
            m <<= 1;
            if (m >= moduleSizes.length)
            {
                System.out.println("Character module not available: c = " + (m >> 1) + "  m = " + (m >> 1));
                m = 0;
            }
            paintModule(g, m >> 1, w, h + ((i & 0x1) != 0 ? textJitter : -textJitter), 0);
            // The pen advances by the glyph's width plus _character_spacing, matching
            // measureText's sum.
            w += (moduleSizes[m] & 0xFF) + _character_spacing;
        }
        currentPalette = oldPal;
    }
}
