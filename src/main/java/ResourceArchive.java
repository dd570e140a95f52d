/*
 * Maps numbered resources to entries of data archives and reads their bytes, images and string
 * tables. load reads info.bar, which packs each resource's archive number and entry position into
 * one int, and filenames.dbg, which names each resource; it creates the arrays every other method
 * uses, so it must run first. getBytes either looks an entry up in an archive held by loadBlock or
 * streams through the archive file, and getImage builds on it with an optional cache. selectBlock
 * holds a whole archive only long enough to decode its entries into the string lists that
 * getString reads.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceArchive {
    public static byte[][][] selectedBlock;
    public static byte[][][] blockTables;      // [archive][entry][bytes]
    public static byte[] archiveIds;
    public static int[] offsets;
    public static Hashtable nameIndex;
    public static boolean[] loadedFlags;
    public static String[] names;
    public static Image[] images;
    public static boolean cacheImages = true;

    private static DataInputStream openResource(String resource) {
        return new DataInputStream(
                "".getClass().getResourceAsStream(new StringBuffer().append("/").append(resource).toString()));
    }

    public static void load() {
        try {
            DataInputStream stream = openResource("info.bar");
            // The first byte sizes the per-archive table; its slots stay null until loadBlock
            // fills them, and getBytes checks for exactly that null.
            blockTables = new byte[stream.readUnsignedByte()][][];
            archiveIds = new byte[stream.readInt()];
            offsets = new int[archiveIds.length];
            for (int i = 0; i < archiveIds.length; i++) {
                // top byte: archive number, low 24 bits: entry index inside it
                int entry = stream.readInt();
                // Example: 0x03000005 gives archive 3 and entry 5; the 0x7F mask drops the top bit
                // of the archive number.
                archiveIds[i] = (byte) ((entry >> 24) & 0x7F);
                offsets[i] = entry & 0x00FFFFFF;
            }
            stream.close();

            DataInputStream nameStream = openResource("filenames.dbg");
            nameIndex = new Hashtable();
            loadedFlags = new boolean[archiveIds.length];
            names = new String[archiveIds.length];
            images = new Image[archiveIds.length];
            for (int i = 0; i < archiveIds.length; i++) {
                byte[] nameBytes = new byte[nameStream.readUnsignedByte()];
                nameStream.readFully(nameBytes);
                // With duplicate names the later index replaces the earlier one in nameIndex,
                // while names keeps every entry.
                nameIndex.put(new String(nameBytes), new Integer(i));
                loadedFlags[i] = false;
                names[i] = new String(nameBytes);
            }
            nameStream.close();
        } catch (Exception e) {
            // missing or truncated index files are ignored
        }
    }

    private static DataInputStream openDataFile(int index) {
        // archive number zero-padded to three digits
        String num = new StringBuffer().append("00").append(index).toString();
        String tail = num.substring(num.length() - 3, num.length());
        return openResource(new StringBuffer().append("data").append(tail).append(".bar").toString());
    }

    public static DataInputStream openStream(int index) {
        return new DataInputStream(new ByteArrayInputStream(getBytes(index)));
    }

    public static int getArchiveId(int index) {
        return archiveIds[index];
    }

    public static byte[] getBytes(int index) {
        byte[] data = null;
        int archive = archiveIds[index];
        int offset = offsets[index];
        if (blockTables[archive] == null) {
            DataInputStream stream = openDataFile(archive);
            try {
                // Skips the archive's entry count, then each earlier entry's length prefix and
                // bytes; for entry 2, two entries are skipped before the third is read.
                stream.readInt();
                for (int i = offset - 1; i >= 0; i--) {
                    int size = stream.readInt();
                    stream.readFully(new byte[size]);
                }
                int length = stream.readInt();
                data = new byte[length];
                stream.readFully(data);
                stream.close();
            } catch (Exception e) {
                // a missing or truncated file leaves the data unset
            }
        } else {
            data = blockTables[archive][offset];
        }
        // loadedFlags is set on every call, whichever path supplied the data.
        loadedFlags[index] = true;
        return data;
    }

    public static Image getImage(int index) {
        Image result;
        if (images[index] != null) {
            result = images[index];
        } else {
            byte[] bytes = getBytes(index);
            // With caching off, each call decodes the bytes again and nothing is stored, so
            // clearImages has nothing to drop.
            if (cacheImages) {
                images[index] = Image.createImage(bytes, 0, bytes.length);
                result = images[index];
            } else {
                result = Image.createImage(bytes, 0, bytes.length);
            }
        }
        return result;
    }

    /**
     * Tiles image over the area x, y, width, height, clipped to it.
     */
    public static void draw(Graphics g, Image image, int x, int y, int width, int height) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so tiles draw only inside both areas, and the
        // saved clip is restored afterwards. Anchor 20 is TOP|LEFT, so each tile's corner sits on
        // the grid point.
        g.clipRect(x, y, width, height);
        for (int ty = y; ty < y + height; ty += image.getHeight()) {
            for (int tx = x; tx < x + width; tx += image.getWidth()) {
                g.drawImage(image, tx, ty, 20);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The root node of data table n, as loaded by ResourceTable.
     */
    public static int find(int table) {
        return GameScreen2.music.getValue(table);
    }

    public static void clearImages() {
        // Only drops the cache; each image is decoded again on its next getImage.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    public static void loadBlock(int archive) {
        if (blockTables[archive] == null) {
            DataInputStream stream = openDataFile(archive);
            try {
                // Archive layout: an int entry count, then for each entry an int length followed
                // by that many bytes.
                int entryCount = stream.readInt();
                blockTables[archive] = new byte[entryCount][];
                for (int i = 0; i < blockTables[archive].length; i++) {
                    int size = stream.readInt();
                    blockTables[archive][i] = new byte[size];
                    stream.readFully(blockTables[archive][i]);
                }
                stream.close();
            } catch (Exception e) {
                // a missing or truncated file leaves the block partly read
            }
        }
    }

    public static void selectBlock(int archive) {
        // Cleared first, so strings from the previously selected archive are dropped before this
        // one is decoded.
        selectedBlock = null;
        loadBlock(archive);
        int start = 0;
        // start is the first resource whose archive number matches; entry i of the archive is then
        // read as resource start + i, through getBytes on the block just loaded.
        while (start < archiveIds.length && archiveIds[start] != archive) {
            start++;
        }
        selectedBlock = new byte[blockTables[archive].length][][];
        for (int i = 0; i < blockTables[archive].length; i++) {
            readStringChunk(i, start);
        }
        // Only the raw archive bytes are released; the decoded strings stay in selectedBlock.
        unloadBlock(archive);
    }

    public static void unloadBlock(int archive) {
        blockTables[archive] = null;
    }

    public static String getString(int index) {
        String result;
        if (index < 0) {
            result = "NA";
        } else {
            // Bits above the low eight pick the chunk and the low eight pick the string: 0x0203 is
            // chunk 2, string 3.
            result = new String(selectedBlock[index >> 8][index & 0xFF]);
        }
        return result;
    }

    private static byte[][] readStringChunk(int chunk, int start) {
        byte[][] result;
        try {
            if (selectedBlock[chunk] == null) {
                DataInputStream stream = openStream(chunk + start);
                byte[][] bytes = new byte[stream.readUnsignedByte()][];
                for (int i = 0; i < bytes.length; i++) {
                    // 255 marks a length stored in the following two bytes
                    int size = stream.readUnsignedByte();
                    if (size == 255) {
                        // Example: the bytes 255, 0x01, 0x2C give a length of 300.
                        size = stream.readUnsignedShort();
                    }
                    bytes[i] = new byte[size];
                    stream.readFully(bytes[i]);
                }
                selectedBlock[chunk] = bytes;
                stream.close();
            }
            result = selectedBlock[chunk];
        } catch (Exception e) {
            // After a read error the slot still holds what it held before, since it is assigned
            // only once every string has been read.
            result = selectedBlock[chunk];
        }
        return result;
    }
}
