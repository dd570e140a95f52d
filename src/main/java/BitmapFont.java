/*
 * Renders text with a bitmap font whose glyph sheet and character map come from ResourceArchive.
 * The constructor loads the sheet, finds each glyph's box from marker pixels in its top row and
 * left column, stores the pixels as 16-bit values and builds a glyph index from the character map.
 * layoutText splits text into lines (word-wrapped through findLineBreak and measureWord when
 * asked), aligns each line inside a bounds rectangle and draws each glyph through drawGlyph.
 * drawGlyph clips the glyph, scales alpha through a 16x16 table and the palette, and hands ARGB
 * pixels to Graphics.drawRGB, while escape sequences are expanded inline through the shared
 * FormatParser.
 */
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Maps a character code to its glyph index and is filled by decodeCharMap; codes absent from
     * the map stay at glyph 0. Text is indexed here by char value, so characters must be below
     * 256.
     */
    public char[] charIndex = new char[256];
    public int textLength;
    public Graphics graphics;
    /**
     * One 16-bit value per sheet pixel in row-major order, rowStride values per row. In colour
     * mode 3 each value is an ARGB4444 colour; otherwise it is the upper half of the source word,
     * carrying a palette index and an alpha nibble.
     */
    public short[] pixels;
    public int rowStride;
    /**
     * A 16x16 product table where entry level + factor*16 holds level*factor/15, so 15 acts as
     * 1.0: 8 and 15 give 8, and 7 and 7 give 3.
     */
    public char[] alphaTable = new char[256];
    public int charSpacing;
    /**
     * One rectangle per glyph in the sheet; drawGlyph reads entries 0 and 1 as the source left and
     * top, and entries 4 and 5 as width and height.
     */
    public int[][] glyphMetrics;
    public int lineAdvance;
    public String charMap;
    /**
     * Outer clip for every glyph, the full screen by default.
     */
    public int[] clipRect = new int[6];
    /**
     * Bounds of the current layoutText call, also used to clip glyphs while clipEnabled is set.
     */
    public int[] textRect = new int[6];
    /**
     * Alpha scale from 0 to 15 applied to every drawn pixel; 15 leaves the sheet's alpha
     * unchanged.
     */
    public int shadeLevel;
    /**
     * 0 aligns to the top of the bounds, 1 centres, 2 aligns to the bottom.
     */
    public int verticalAlign;
    /**
     * When set, any glyph that clipping would cut is skipped entirely instead of being drawn in
     * part.
     */
    public boolean hideClipped;
    /**
     * 3 reads ARGB4444 colours straight from the sheet; other values look colours up in palette,
     * which setShadeRange fills differently for modes 1, 2 and the rest.
     */
    public int colorMode;
    /**
     * 64 ARGB4444 entries, indexed by pixel bits 2 to 7 when colorMode is not 3.
     */
    public int[] palette = new int[64];
    public int paletteStart;
    public int paletteEnd;
    public int lineGap;
    public int screenWidth;
    public int screenHeight;
    /**
     * Scratch array shared by every instance for drawRGB, reused for any glyph of at most 144
     * pixels (for example 12x12); larger glyphs get their own array.
     */
    public static int[] pixelBuffer = new int[144];
    public boolean clipEnabled;
    /**
     * 0 is left, 1 right, 2 centre, 3 justify (starts at the left edge and widens spaces).
     */
    public int horizontalAlign;
    /**
     * While non-null, an escape character followed by anything other than a second escape is
     * expanded through this parser when measuring and drawing.
     */
    public FormatParser markup;

    /**
     * screenWidth and screenHeight are set first because setClipRect(null) reads them. colorMode
     * must be set before loadFont and setShade, which branch on it. graphics is only assigned when
     * target is non-null.
     */
    public BitmapFont(int imageResource, int charMapResource, Graphics target, int mode) {
        this.screenWidth = Display3.getWidth();
        this.screenHeight = Display3.getHeight();
        this.horizontalAlign = 0;
        this.verticalAlign = 0;
        this.clipEnabled = true;
        this.shadeLevel = 15;
        this.paletteStart = -1;
        this.paletteEnd = -1;
        this.colorMode = mode;
        if (target != null) {
            this.graphics = target;
        }

        this.setClipRect((int[])null);
        this.loadFont(imageResource, charMapResource);
        // In the default mode this fills all 64 entries with opaque white: the initial -1 ends
        // count as a change, and blending 0xFFFF with itself gives 0xFFFF at every step.
        this.setShade(65535, false);
        this.reset();
        // hasMarkup tests only that this parser is non-null.
        this.markup = GameScreen2.stats;
    }

    private void reset() {
        this.setClipRect((int[])null);
        this.lineGap = 0;
        this.charSpacing = 0;
        this.horizontalAlign = 0;
        this.verticalAlign = 0;
        this.clipEnabled = true;
        this.hideClipped = false;
        this.shadeLevel = 15;
    }

    /**
     * Returns true in every path; pixels is cleared first and then rebuilt from the archive bytes.
     */
    private boolean loadFont(int imageResource, int charMapResource) {
        this.pixels = null;
        byte[] data = ResourceArchive.getBytes(imageResource);
        int dataLength;
        // Bytes are packed four per pixel into little-endian 32-bit words; a trailing group of
        // fewer than four bytes is dropped.
        int[] words = new int[(dataLength = data.length) >> 2];

        int pos;
        for(pos = 0; pos < dataLength >> 2; ++pos) {
            words[pos] = (data[pos << 2] & 255) << 0 | (data[(pos << 2) + 1] & 255) << 8 | (data[(pos << 2) + 2] & 255) << 16 | (data[(pos << 2) + 3] & 255) << 24;
        }

        int glyphStart = 0;
        boolean insideGlyph = false;
        int[] glyphLeft = new int[256];
        int[] glyphRight = new int[256];
        int bottom = 0;
        int rowCount = 0;
        int glyphCount = 0;
        pos = 0;

        // Scan the first row: magenta pairs bound a glyph, a cyan pixel marks a one-column glyph, green ends the row.
        while((words[pos] & 16777215) != 65280) {
            // One marker opens a glyph at pos and the next closes it there, so both marker columns
            // fall inside the box: markers at columns 3 and 9 give a glyph from left 3 to right
            // 10.
            if ((words[pos] & 16777215) == 16711935) {
                if (insideGlyph) {
                    glyphRight[glyphCount] = pos;
                    glyphLeft[glyphCount] = glyphStart;
                    ++glyphCount;
                } else {
                    glyphStart = pos;
                }

                insideGlyph = !insideGlyph;
            } else if ((words[pos] & 16777215) == 65535) {
                glyphRight[glyphCount] = pos;
                glyphLeft[glyphCount] = pos;
                ++glyphCount;
            }

            ++pos;
        }

        // The terminating green pixel is found at index stride, the first pixel of the second row,
        // so its position equals the row width and top always comes out as 1.
        int stride = pos;
        int top = pos / stride;

        // Walk down the first column until the next green marker to find the glyph height.
        do {
            pos += stride;
            ++rowCount;
        } while((words[pos] & 16777215) != 65280);

        // rowCount ends one below the row index of the second green marker. With that marker at
        // row 10, bottom is 9, lineAdvance becomes 9 - 1 + 2 = 10, and each glyph box spans rows 1
        // to 11.
        bottom = rowCount;
        this.glyphMetrics = new int[glyphCount][6];
        this.rowStride = stride;
        this.lineAdvance = bottom - top;
        this.lineAdvance += 2;

        for(pos = 0; pos < glyphCount; ++pos) {
            Rect.set(this.glyphMetrics[pos], glyphLeft[pos], top, glyphRight[pos] + 1, bottom + 2);
        }

        this.pixels = new short[dataLength >> 2];

        for(pos = 0; pos < dataLength >> 2; ++pos) {
            // Mode 3 keeps the high nibble of bytes 0, 1, 2 and 3 and packs them as the red,
            // green, blue and alpha nibbles of an ARGB4444 value.
            if (this.colorMode == 3) {
                int alpha = words[pos] >> 28 & 15;
                int blue = words[pos] >> 20 & 15;
                int green = words[pos] >> 12 & 15;
                int red = words[pos] >> 4 & 15;
                this.pixels[pos] = (short)(alpha << 12 | red << 8 | green << 4 | blue);
            } else {
                // Other modes keep bytes 2 and 3. Bits 2 to 7 later select the palette entry and
                // bits 12 to 15 give alpha, so the word 0xF0C01234 yields index 48 and alpha 15.
                this.pixels[pos] = (short)(words[pos] >> 16);
            }
        }

        byte[] charMapData = ResourceArchive.getBytes(charMapResource);
        dataLength = charMapData.length;
        this.decodeCharMap(charMapData, dataLength);

        for(int level = 0; level < 16; ++level) {
            for(int factor = 0; factor < 16; ++factor) {
                this.alphaTable[level + factor * 16] = (char)(level * factor / 15);
            }
        }

        return true;
    }

    /**
     * charMap keeps the raw map as a string, and charIndex maps each byte back to its position. A
     * map of exactly 171 bytes is read as its first 169.
     */
    private void decodeCharMap(byte[] data, int count) {
        if (count == 171) {
            count = 169;
        }

        this.textLength = count;
        this.charMap = "";

        int pos;
        for(pos = 0; pos < this.textLength; ++pos) {
            // Each byte becomes a char by sign extension, so bytes of 128 or more turn into chars
            // from 0xFF80 up.
            this.charMap = new StringBuffer().append(this.charMap).append((char)data[pos]).toString();
        }

        for(pos = 0; pos < 256; ++pos) {
            this.charIndex[pos] = 0;
        }

        int total = count;

        // When a byte appears twice the later position wins; for example, map bytes 'A', 'B', 'A'
        // give charIndex['A'] = 2 and charIndex['B'] = 1.
        for(int index = 0; index < total; ++index) {
            int code = data[index] & 255;
            this.charIndex[code] = (char)index;
        }

    }

    public final void setShade(int color, boolean force) {
        this.setShadeRange(color, color, force);
    }

    /**
     * endColor comes first in the argument order. Mode 2 stores only the two ends, in palette[0]
     * and palette[63]. Mode 3 only records them, since drawGlyph reads its colours from the sheet.
     * The other modes rebuild the palette when force is set or the colours they depend on changed.
     */
    public final void setShadeRange(int endColor, int startColor, boolean force) {
        if (this.colorMode == 2) {
            this.palette[0] = startColor;
            this.palette[63] = endColor;
            this.paletteStart = startColor;
            this.paletteEnd = endColor;
        } else {
            int brightest;
            int step;
            int darkest;
            // Mode 1 ignores startColor and keeps endColor's alpha nibble throughout. With the
            // step doubled, entries 0 to 31 run from endColor with its RGB zeroed up to endColor,
            // and entries 32 to 63 run from endColor up to RGB at 15.
            if (this.colorMode == 1) {
                if (force || this.paletteEnd != endColor) {
                    this.paletteStart = startColor;
                    this.paletteEnd = endColor;
                    darkest = endColor & '\uf000';
                    brightest = endColor | 4095;

                    for(step = 0; step < 32; ++step) {
                        this.palette[step] = blendColor(darkest, endColor, step << 1);
                        this.palette[32 + step] = blendColor(endColor, brightest, step << 1);
                    }
                }
            } else if (this.colorMode == 3) {
                this.paletteStart = startColor;
                this.paletteEnd = endColor;
            } else if (force || this.paletteStart != startColor || this.paletteEnd != endColor) {
                this.paletteStart = startColor;
                this.paletteEnd = endColor;

                for(step = 0; step < 64; ++step) {
                    this.palette[step] = blendColor(startColor, endColor, step);
                }
            }
        }

    }

    /**
     * Inverse of charIndex: returns the map character stored at a glyph index.
     */
    private char mapChar(char c) {
        return this.charMap.charAt(c);
    }

    /**
     * Lays out unwrapped text in a box sized to its measured width and height, and returns the
     * advance from layoutText.
     */
    public final int drawTextAt(int x, int y, String text) {
        int[] bounds = new int[6];
        Rect.set(bounds, x, y, x + this.measureWidth(text, false, 0), y + this.measureHeight(text, false, 0));
        return this.layoutText(bounds, text, false, 0);
    }

    /**
     * Draws text inside bounds one line at a time, with entries 0 to 3 as left, top, right and
     * bottom, and entries 4 and 5 as width and height. Returns the x advance of the last line
     * drawn, including its trailing spacing; empty text draws nothing and returns 0.
     */
    public final int layoutText(int[] bounds, String text, boolean wordWrap, int maxWidth) {
        int length;
        if ((length = text.length()) <= 0) {
            return 0;
        } else {
            int textHeight = this.measureHeight(text, wordWrap, maxWidth);
            int yPos;
            // Centring example: for top 20, height 100 and a text height of 30, drawing starts at
            // 20 + 50 - 15 = 55.
            if (this.verticalAlign == 1) {
                yPos = bounds[1] + (bounds[5] >> 1) - (textHeight >> 1);
            } else if (this.verticalAlign == 2) {
                yPos = bounds[3] - textHeight;
            } else {
                yPos = bounds[1];
            }

            // drawGlyph clips to textRect, so it must hold these bounds before any glyph is drawn.
            this.textRect = Rect.copy(bounds);
            int lineStart = 0;
            int lastCharIndex = length - 1;
            int lineEnd;
            int startX;
            int xPos;

            do {
                int lineWidth = 0;
                int spaceCount = 0;
                if (wordWrap) {
                    int[] widthRef = new int[]{0};
                    int[] wordCountRef = new int[]{0};
                    lineEnd = this.findLineBreak(text, lineStart, maxWidth, widthRef, wordCountRef);
                    lineWidth = widthRef[0];
                    spaceCount = wordCountRef[0];
                    // -1 means not even the first word fits in maxWidth; the rest of the text is
                    // then drawn as one line.
                    if (lineEnd == -1) {
                        lineEnd = lastCharIndex + 1;
                    }
                } else {
                    lineEnd = lastCharIndex + 1;
                    // The line width is needed only for non-left alignment, so left-aligned
                    // unwrapped text skips the measuring.
                    if (this.horizontalAlign != 0) {
                        int[] wordIndex = new int[]{lineStart};
                        while (wordIndex[0] < lineEnd) {
                            lineWidth += this.measureWord(text, wordIndex);
                            // measureWord stops on the space or newline that ends a word, so a
                            // space found there counts towards justification.
                            if (wordIndex[0] < length && text.charAt(wordIndex[0]) == ' ') {
                                ++spaceCount;
                            }
                            ++wordIndex[0];
                        }
                        // Drops the spacing added after the last glyph.
                        if (lineWidth > 0) {
                            lineWidth -= this.charSpacing;
                        }
                    }
                }
                int remainingWidth = bounds[4] - lineWidth;
                // Justify spreads the slack over the spaces only when there is slack, at least one
                // counted space, and the line does not end at the last character.
                boolean justify = this.horizontalAlign == 3 && remainingWidth > 0 && lineEnd != lastCharIndex && spaceCount > 0;

                if (this.horizontalAlign == 2) {
                    startX = bounds[0] + (bounds[4] >> 1) - (lineWidth >> 1);
                } else if (this.horizontalAlign == 1) {
                    startX = bounds[2] - lineWidth;
                } else {
                    startX = bounds[0];
                }
                xPos = startX;

                int spaceExtra = 0;
                if (justify) {
                    // For example, 12 pixels of slack over 3 spaces adds 4 before each space; any
                    // remainder from the division is left unused.
                    spaceExtra = remainingWidth / spaceCount;
                }

                // Draws up to but not including lineEnd; the character there (the break space or
                // newline) is skipped by the step after the loop.
                for(int j = lineStart; j != lineEnd; ++j) {
                    if (justify && text.charAt(j) == ' ') {
                        xPos += spaceExtra;
                    }

                    // An escape followed by a different character is a two-character specifier.
                    // The parser reads it from j, its output is drawn at the pen position, and j
                    // skips both characters.
                    if (this.hasMarkup() && text.charAt(j) == FormatParser.formatEscape && j + 1 < lineEnd && text.charAt(j + 1) != FormatParser.formatEscape) {
                        FormatParser markup = this.markup;
                        String markupString = text.substring(j);
                        markup.handleSpecifier(markupString);
                        int w = this.drawTextAt(xPos, yPos, this.markup.output);
                        // The nested drawTextAt replaced textRect with its own box, so the bounds
                        // are restored before the next glyph.
                        this.textRect = Rect.copy(bounds);
                        xPos += w;
                        ++j;
                    } else {
                        // A doubled escape character stands for the character itself.
                        if (text.charAt(j) == FormatParser.formatEscape && j + 1 < lineEnd && text.charAt(j + 1) == FormatParser.formatEscape) {
                            ++j;
                        }

                        // Characters missing from the map draw glyph 0.
                        char glyphIndex = this.charIndex[text.charAt(j)];
                        int[] metrics = this.glyphMetrics[glyphIndex];
                        this.drawGlyph(xPos, yPos, glyphIndex);
                        // The pen advances by the glyph's width plus charSpacing.
                        xPos += metrics[4] + this.charSpacing;
                    }
                }

                // Lines are lineAdvance plus lineGap apart.
                yPos += this.lineAdvance + this.lineGap;
                // Skips the break character so the next line starts after it.
                ++lineEnd;
                lineStart = lineEnd;
            } while(lineEnd <= lastCharIndex);

            return xPos - startX;
        }
    }

    private int glyphAdvance(char c) {
        char index = this.charIndex[c];
        return this.glyphMetrics[index][4];
    }

    /**
     * Height of the glyph for c.
     */
    public final int getCharHeight(char c) {
        return this.glyphMetrics[this.charIndex[c]][5];
    }

    public final int glyphWidth(char c) {
        char index = this.charIndex[c];
        return this.glyphMetrics[index][4];
    }

    /**
     * Returns the widest line. Unwrapped text is measured as a single line, newlines included,
     * minus its final charSpacing. Wrapped lines use the width findLineBreak reports, which
     * includes the advance of each fitting word's terminating space.
     */
    public final int measureWidth(String text, boolean wordWrap, int availableWidth) {
        int textLength;
        if ((textLength = text.length()) <= 0) {
            return 0;
        } else {
            int[] position = new int[]{0};
            int lineStart = 0;
            int lineEnd = textLength - 1;
            int maxLineWidth = 0;
            int currentPosition;

            do {
                int currentLineWidth = 0;
                if (wordWrap) {
                    int[] breakInfo = new int[]{0};
                    currentPosition = this.findLineBreak(text, lineStart, availableWidth, breakInfo, new int[]{0});
                    currentLineWidth = breakInfo[0];
                    if (currentPosition == -1) {
                        currentPosition = lineEnd + 1;
                    }
                } else {
                    currentPosition = lineEnd + 1;
                    position[0] = lineStart;
                    while (position[0] < currentPosition) {
                        currentLineWidth += this.measureWord(text, position);
                        ++position[0];
                    }
                    if (currentLineWidth > 0) {
                        currentLineWidth -= this.charSpacing;
                    }
                }
                if (currentLineWidth > maxLineWidth) {
                    maxLineWidth = currentLineWidth;
                }
                ++currentPosition;
                lineStart = currentPosition;
            } while(currentPosition <= lineEnd);

            return maxLineWidth;
        }
    }

    /**
     * Counts lines the same way layoutText does and gives each line the height of glyph 0 plus
     * lineGap, then drops the final gap: three lines of height 12 with gap 2 give 40.
     */
    public final int measureHeight(String text, boolean wordWrap, int availableWidth) {
        int textLength = text.length();
        if (textLength <= 0) {
            return 0;
        }
        int lineStart = 0;
        int lastCharIndex = textLength - 1;
        int totalHeight = 0;
        int lineWidth = 0;
        int lineEnd;

        do {
            if (wordWrap) {
                int[] widthRef = new int[]{lineWidth};
                lineEnd = this.findLineBreak(text, lineStart, availableWidth, widthRef, new int[]{0});
                lineWidth = widthRef[0];
                if (lineEnd == -1) {
                    lineEnd = lastCharIndex + 1;
                }
            } else {
                lineEnd = lastCharIndex + 1;
            }
            totalHeight += this.glyphMetrics[0][5] + this.lineGap;
            ++lineEnd;
            lineStart = lineEnd;
        } while(lineEnd <= lastCharIndex);

        if (totalHeight > 0) {
            totalHeight -= this.lineGap;
        }

        return totalHeight;
    }

    /**
     * Sums advance plus charSpacing for each character from position[0] up to and including the
     * first space or newline, and leaves position[0] on that character, or at the text's length if
     * none is met. With advances a=5, b=6 and space=3 and a spacing of 1, "ab cd" from 0 gives 6 +
     * 7 + 4 = 17 and position 2.
     */
    private int measureWord(String text, int[] position) {
        String textSubstring = text.substring(position[0]);
        int index = 0;
        int width = 0;
        boolean done = false;

        while (!done) {
            // A specifier adds the measured width of the parser's output instead of its own glyphs
            // and skips both of its characters. The index test keeps a lone trailing escape from
            // reading past the end.
            if (this.hasMarkup() && index != textSubstring.length() - 1 && textSubstring.charAt(index) == FormatParser.formatEscape && textSubstring.charAt(index + 1) != FormatParser.formatEscape) {
                this.markup.handleSpecifier(textSubstring.substring(index));
                width += this.measureWidth(this.markup.output, false, 0);
                index += 2;
                done = index >= textSubstring.length();
                continue;
            }

            // A doubled escape is measured as one escape character.
            if (index != textSubstring.length() - 1 && textSubstring.charAt(index) == FormatParser.formatEscape && textSubstring.charAt(index + 1) == FormatParser.formatEscape) {
                ++index;
            }

            if (index == textSubstring.length() || textSubstring.charAt(index) == ' ' || textSubstring.charAt(index) == '\n') {
                width += this.glyphAdvance(textSubstring.charAt(index)) + this.charSpacing;
                break;
            }

            width += this.glyphAdvance(textSubstring.charAt(index)) + this.charSpacing;
            ++index;
            done = index >= textSubstring.length();
        }

        position[0] += index;
        return width;
    }

    /**
     * Adds whole words from startIndex while the running width stays within maxWidth, stopping at
     * the end of the text, at the first word that overflows, or after a word ended by a newline.
     * Returns the index of the character ending the last fitting word, or -1 if the first word
     * overflows. outWidth gets the width up to there and outCharsScanned the number of words that
     * fit. For maxWidth 30 and words of 17, 12 and 10, it keeps two words with width 29.
     */
    private int findLineBreak(String inputText, int startIndex, int maxWidth, int[] outWidth, int[] outCharsScanned) {
        int[] currentPos = new int[]{startIndex};
        int textLength = inputText.length();
        String currentText = inputText.substring(currentPos[0]);
        int breakIndex = -1;
        int targetWidth = 0;
        int currentWidth = 0;
        int scannedChars = 0;

        do {
            int nextWidth = currentWidth + this.measureWord(inputText, currentPos);
            if (nextWidth <= maxWidth) {
                ++scannedChars;
                targetWidth = nextWidth;
                breakIndex = currentPos[0];
            }
            currentWidth = nextWidth;
            ++currentPos[0];
        } while(currentPos[0] < textLength && currentWidth <= maxWidth && inputText.charAt(currentPos[0] - 1) != '\n');

        outWidth[0] = targetWidth;
        outCharsScanned[0] = scannedChars;
        return breakIndex;
    }

    /**
     * The charIndex parameter here is a glyph index, not a character.
     */
    private void drawGlyph(int x, int y, char charIndex) {
        int[] glyphInfo = Rect.copy(this.glyphMetrics[charIndex]);
        // Puts shadeLevel in the high nibble to select the alphaTable row that scales each pixel's
        // alpha.
        int alphaThreshold = (this.shadeLevel & 15) << 4;
        // Destination box at the glyph's full size, cut to textRect when clipEnabled and then to
        // clipRect.
        int[] originalRect = Rect.create(x, y, x + glyphInfo[4], y + glyphInfo[5]);
        if (this.clipEnabled) {
            originalRect = Rect.intersect(originalRect, this.textRect);
        }
        int[] clippedRect = Rect.intersect(originalRect, this.clipRect);
        // True when clipping removed any rows or columns.
        boolean hasChanges = glyphInfo[4] != clippedRect[4] || glyphInfo[5] != clippedRect[5];
        if (!hasChanges) {
            this.mapChar(charIndex);
        }

        if (this.hideClipped && hasChanges) {
            return;
        }

        // Moves the source origin by what was clipped off the left and top: a glyph drawn at x =
        // -3 against a clip starting at 0 reads from three columns further right.
        glyphInfo[0] += clippedRect[0] - x;
        glyphInfo[1] += clippedRect[1] - y;
        glyphInfo[2] = glyphInfo[0] + clippedRect[4];
        glyphInfo[3] = glyphInfo[1] + clippedRect[5];
        glyphInfo[4] = clippedRect[4];
        glyphInfo[5] = clippedRect[5];
        // Index of the first source pixel; stride below skips the rest of each sheet row.
        int pixelOffset = glyphInfo[0] + glyphInfo[1] * this.rowStride;
        int[] tempBuffer;
        if (glyphInfo[4] * glyphInfo[5] > 144) {
            tempBuffer = new int[glyphInfo[4] * glyphInfo[5]];
        } else {
            tempBuffer = pixelBuffer;
        }

        int width = glyphInfo[4];
        int height = glyphInfo[5];
        int stride = this.rowStride - width;
        for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {
                short pixel = this.pixels[pixelOffset];
                int rgbColor;
                if (this.colorMode != 3) {
                    rgbColor = this.palette[pixel >> 2 & 63];
                } else {
                    rgbColor = pixel & '\uffff';
                }
                char alpha = this.alphaTable[pixel >> 12 & 15 | alphaThreshold];
                // Alpha is the pixel's alpha times shadeLevel/15 times the colour's own alpha/15,
                // so pixel 15, shade 8 and colour 15 give 8. In mode 3 the colour is the pixel
                // itself, so alpha 8 at shade 15 gives 8 and then 4. The expansion below turns
                // 0xF8C4 into 0xF080C040.
                int finalColor = rgbColor & 4095 | this.alphaTable[alpha | (rgbColor & 61440) >> 8] << 12;
                // Expand the 4444 colour to 8888 ARGB.
                tempBuffer[col + row * width] = (finalColor & 3840) >> 8 << 20 |
                        (finalColor & 240) >> 4 << 12 |
                        (finalColor & 15) >> 0 << 4 |
                        (finalColor & '\uf000') >>> 12 << 28;
                ++pixelOffset;
            }
            pixelOffset += stride;
        }

        // Blits the assembled pixels at the clipped position with alpha processing on; each row is
        // width ints long.
        this.graphics.drawRGB(tempBuffer, 0, width, clippedRect[0], clippedRect[1], width, height, true);
    }

    /**
     * Stores the given array itself, so later changes to it move the clip; null resets the clip to
     * the full screen.
     */
    public final void setClipRect(int[] rect) {
        if (rect != null) {
            this.clipRect = rect;
        } else {
            this.clipRect = Rect.create(0, 0, this.screenWidth, this.screenHeight);
        }

    }

    /**
     * Interpolates each 4-bit channel as from + ((to - from) * step + 31 >> 6) for step 0 to 63.
     * Going from 0 to 15 gives 7 at step 32 and 15 at step 63, and the arithmetic shift makes 15
     * to 0 give 7 at step 32.
     */
    private static int blendColor(int from, int to, int step) {
        int alpha = from >> 12 & 15;
        int red = from >> 8 & 15;
        int green = from >> 4 & 15;
        int blue = from & 15;
        return alpha + (((to >> 12 & 15) - alpha) * step + 31 >> 6) << 12 | red + (((to >> 8 & 15) - red) * step + 31 >> 6) << 8 | green + (((to >> 4 & 15) - green) * step + 31 >> 6) << 4 | blue + (((to & 15) - blue) * step + 31 >> 6);
    }

    private boolean hasMarkup() {
        boolean present;
        if (this.markup != null) {
            present = true;
        } else {
            present = false;
        }

        return present;
    }
}
