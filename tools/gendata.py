#!/usr/bin/env python3
"""Writes the placeholder data files of the pool game into src/main/resources/.

How to run: from the repository root, `python3 tools/gendata.py` (Python 3, standard library only).
It rewrites every file it makes, so running it again gives the same files.

What it writes (the layouts are those read by GameCanvasEx, AnimatedObjectData and ASprite):
  0 .. 24   the 25 resource archives (206 entries). Each entry is a base-128 length (big-endian
            7-bit groups) that counts the type byte, the type byte (3 string table, 4 PNG, 0 raw)
            and the payload. Unused entries and the sounds are empty raw entries (01 00).
  *.png     the textures CPool3DBallGroup and the 3D paint read from the jar root.
Art is blank (fully transparent) except the font images, which are filled with 0xFFFFFFEE so the
font recolouring shows every glyph as a block. Strings are placeholders "R<table>N<index>".
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
ARCHIVE_SIZES = [21, 3, 6, 4, 3, 3, 3, 7, 3, 3, 3, 4, 4, 2, 4, 3, 3, 3, 3, 3, 38, 26, 24, 16, 14]
CLEAR = (0, 0, 0, 0)


def png(w, h, rgba=CLEAR):
    """An 8-bit RGBA PNG of one flat colour."""
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    raw = (b'\0' + bytes(rgba) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def varint(n):
    out = [n & 0x7F]
    while n > 0x7F:
        n >>= 7
        out.append(0x80 | (n & 0x7F))
    return bytes(reversed(out))


def ints(*values):
    return struct.pack('>%di' % len(values), *values)


def strings(table, count, special=None):
    """String table (type 3): a count, then each string as a length and ISO8859_1 bytes."""
    body = varint(count)
    for i in range(count):
        s = ('R%dN%d' % (table, i) + (special or {}).get(i, '')).encode('latin-1')
        body += varint(len(s)) + s
    return 3, body


def aod(kind, actions, modules=1, w=1, h=1):
    """AnimatedObjectData: header, modules, then one frame with no sprites (drawn as nothing)
    and the given number of one-frame actions. kind is the type byte, also the cache slot."""
    frames = 1 if actions else 0
    data = bytes([kind, 0, modules, frames, actions]) + bytes([0, w, h, 0, 0, 0, 0]) * modules
    return 0, data + b'\1\0' * frames + b'\1\0' * actions


def sprite(frames, modules=1):
    """ASprite (ASprite.Load): empty (0x0) modules, so nothing is drawn, one frame entry per
    module, and frames that each draw one entry. One palette (ARGB 8888, one transparent colour), 8-bit indices."""
    data = struct.pack('<HI', 991, 0x01010101)
    data += struct.pack('<H', modules) + b'\0\0' * modules
    data += struct.pack('<H', modules) + b''.join(bytes([m, 0, 0, 0]) for m in range(modules))
    data += struct.pack('<H', frames) + b''.join(struct.pack('<BBH', 1, 0, f % modules)
                                                 for f in range(frames)) + bytes(4 * frames)
    data += struct.pack('<HH', 0, 0)                                    # sequences, tags
    data += struct.pack('<HBB', 0x8888, 1, 1) + bytes(4)                # palette
    return 0, data + struct.pack('<H', 22018) + b'\1\0\0' * modules    # pixels


def scene(objects):
    """Scene: a count n, seven columns of n bytes (nParam, action|Z<<4, type, X lo, X hi,
    Y lo, Y hi), then the parameter bytes of every object in order."""
    columns = [[len(o[3]) for o in objects], [0] * len(objects), [o[0] for o in objects],
               [o[1] & 255 for o in objects], [o[1] >> 8 for o in objects],
               [o[2] & 255 for o in objects], [o[2] >> 8 for o in objects]]
    data = bytes([len(objects)]) + b''.join(bytes(c) for c in columns)
    return 0, data + b''.join(bytes(o[3]) for o in objects)


# Ball positions (screen px) by ball type: cue ball on the head spot, the 8-ball rack with its
# apex on the break aim point (74,70) and rows 8 px apart.
RACK8 = [(74, 187), (74, 70), (79, 62), (84, 54), (69, 46), (89, 46), (54, 38), (74, 38),
         (74, 54), (69, 62), (64, 54), (59, 46), (79, 46), (64, 38), (84, 38), (94, 38)]
RACK9 = [(74, 187), (74, 70), (69, 62), (79, 62), (64, 54), (84, 54), (69, 46), (79, 46),
         (74, 38), (74, 54)]
POCKETS = [(20, 17, 5), (128, 17, 4), (17, 129, 3), (131, 129, 2), (20, 241, 1), (128, 241, 0)]
# Cushion chain, clockwise on screen (X, Y, flag): bit 0 ends the chain, bit 1 = no vertex object.
CUSHIONS = [(28, 16, 0), (120, 16, 0), (127, 9, 2), (136, 18, 2), (129, 25, 0), (129, 122, 0),
            (135, 124, 2), (135, 134, 2), (129, 136, 0), (129, 233, 0), (136, 240, 2),
            (127, 249, 2), (120, 242, 0), (28, 242, 0), (21, 249, 2), (12, 240, 2), (19, 233, 0),
            (19, 136, 0), (13, 134, 2), (13, 124, 2), (19, 122, 0), (19, 25, 0), (12, 18, 2),
            (21, 9, 2), (28, 16, 3)]


def balls(positions):
    return [(t, x, y, b'') for t, (x, y) in enumerate(positions)]


def actor_table():
    """Resource 20: 100 records of [AOD resource int32][image resource int32][type byte]."""
    actors = {t: (0, -1) for t in range(16)}                            # balls
    actors.update({46 + c: (1 + c, -1) for c in range(4)})              # characters
    actors.update({58: (5, -1), 59: (6, -1), 63: (7, -1), 64: (8, -1), 66: (9, -1),
                   67: (10, -1), 68: (11, -1), 69: (12, -1), 70: (13, -1), 72: (16, -1),
                   73: (113, 124), 76: (107, 117), 91: (109, 120), 99: (108, 118)})
    actors.update({94 + r: (-1, 26 + r) for r in range(4)})             # room pictures
    return 0, b''.join(ints(*actors.get(a, (-1, -1))) + b'\0' for a in range(100))


def resources():
    res = {}
    # AODs: (resource, type byte, actions); the type byte is the actor index (balls share 0).
    for rid, kind, actions in [(0, 0, 6), (1, 46, 3), (2, 47, 3), (3, 48, 3), (4, 49, 3),
                               (5, 58, 2), (6, 59, 2), (7, 63, 5), (8, 64, 2), (9, 66, 2),
                               (10, 67, 2), (11, 68, 2), (12, 69, 2), (13, 70, 2), (16, 72, 2),
                               (107, 76, 2), (108, 99, 1), (109, 91, 3), (113, 73, 1)]:
        res[rid] = aod(kind, actions)
    res[14] = res[15] = aod(35, 0, 77, 6, 10)                           # fonts: 77 modules 6x10
    res[20] = actor_table()
    # Images.
    font = png(6, 10, (0xFF, 0xFF, 0xEE, 0xFF))
    res[21] = res[42] = (4, font)
    for rid in [22, 23, 24, 25, 26, 27, 28, 29, 46, 47, 48, 49, 70, 117, 118, 119, 120, 124]:
        res[rid] = (4, png(1, 1))
    res[63] = (4, png(240, 298))
    res[64] = (4, png(8, 65))
    # String tables: minimum lengths; %s/%i only where the code substitutes them.
    res[88] = strings(88, 1, {0: ' %s %s'})
    for t in (89, 90, 91, 92):
        res[t] = strings(t, 5)
    res[98] = strings(98, 15)
    res[99] = strings(99, 81)
    res[100] = strings(100, 23)
    res[101] = strings(101, 1)
    # 51, the general help, is long enough to fill more than one page of the paged text.
    res[102] = strings(102, 133, {23: ' %i', 24: ' %i', 51: ' R102N51' * 99, 127: ' %i'})
    res[103] = strings(103, 6)
    res[104] = strings(104, 92, {88: ' %i'})
    res[105] = strings(105, 22, {15: ' %i', 18: ' %s %s'})
    # Raw tables (big-endian int32 unless noted).
    res[127] = (0, bytes(range(0x20, 0x7F)))                            # title font char map
    res[128] = (0, (ints(100, 100, 100, 40, 60, 10, 10, 0, 0, 74, -187, 1) + b'\1\1') * 4)
    res[129] = (0, ints(100, 500, 1000, 1000, 200, 1000, 2000, 2000, 500, 2000, 5000, 5000))
    res[130] = (0, ints(*range(154, 164)))                              # challenge scenes
    res[131] = (0, ints(0xFFFFFF, 0xFFCC00, 0x0033CC, 0xCC0000, 0x660099, 0xFF6600, 0x006633,
                        0x660000, 0x000000, 0xFFCC00, 0x0033CC, 0xCC0000, 0x660099, 0xFF6600,
                        0x006633, 0x660000))
    res[132] = (0, ints(0xC09060, 0x604020, 0xE0C090, 0x806040, 0xF0E0C0, 0x402010) * 10)
    res[133] = (0, b''.join(ints((102 << 16) | (128 + j), 5000 - 1000 * j) + bytes([j % 4, 0])
                            for j in range(5)))
    res[134] = res[135] = (0, bytes(0 if 0x21 <= b <= 0x7E else 0xFF for b in range(256)))
    res[136] = (0, ints(*[49] * 16))
    res[137] = (0, ints(35, 41, 60, 55, 58, 16, 24, 27, 43, 59, 61, 63, 64, 66, 73, 77, 83, 92,
                        99, 46, 47, 48, 49, 85, 86, 87, 88, -1, -1))
    # The table scene loads at boot (point 0): leaving from the main menu stops all 16 balls.
    # Point 1 loads the room pictures, so its count is not zero.
    res[139] = (0, ints(89, 90, 91, 92, 98, 99, 100, 102, 103, 104, 105, 46, 64, 49, -1,
                        26, 27, 28, 29, -1))
    res[140] = (0, ints(168, -1, -1))
    res[141] = (0, ints(104, -1, 104, -1))
    res[142] = (0, ints(40, 60, 200, 60, 40, 200, 200, 200))            # map x,y of locations 0-3
    res[143] = (0, ints(*[round(16384 * math.sin(i * math.pi / 128)) for i in range(65)]))
    res[144] = (0, ints(*[math.isqrt(256 * i) for i in range(256)]))    # floor(16*sqrt(i))
    for rid, t in zip(range(146, 152), [4, 0, 1, 2, 3, 5]):            # tutorials
        res[rid] = (0, ints(170 + t, *[(102 << 16) | (67 + t)] * 11))
    # Scenes.
    rack8 = scene(balls(RACK8))
    res[152] = rack8
    res[153] = scene(balls(RACK9))
    for rid in list(range(154, 164)) + list(range(170, 176)):          # challenges, tutorials
        res[rid] = rack8
    res[168] = scene(balls(RACK8) + [(25, x, y, bytes([0, 0, s])) for x, y, s in POCKETS]
                     + [(26, x, y, bytes([f])) for x, y, f in CUSHIONS])
    res[169] = scene([(0, 64, 187, b'')])                              # lag: cue ball only
    # Tutorials 0 and 1 (forced on the first game) win when ball 3 (and in 1 also ball 1) is
    # pocketed after a first hit on it (rules state 21): in 0 a straight shot sends ball 3 into
    # the left side pocket; in 1 ball 1, hit full, cuts ball 3 into that pocket and runs on into
    # the top-left corner. Challenge 0 (pocket balls 2 and 3 in one shot) is that shot with ball 2.
    res[170] = scene([(0, 110, 129, b''), (3, 60, 129, b'')])
    res[171] = scene([(0, 110, 103, b''), (1, 85, 103, b''), (3, 58, 107, b'')])
    res[154] = scene([(0, 110, 103, b''), (2, 85, 103, b''), (3, 58, 107, b'')])
    # ASprites: frame counts from the paint calls; 196 has one module per title-font character.
    for rid, frames in [(192, 3), (193, 4), (194, 1), (195, 6), (197, 10), (198, 1), (200, 1),
                        (201, 1), (202, 2), (203, 8), (204, 4), (205, 10)]:
        res[rid] = sprite(frames)
    res[196] = sprite(95, 95)
    return res


def main():
    os.makedirs(OUT, exist_ok=True)
    res = resources()
    first = 0
    for archive, size in enumerate(ARCHIVE_SIZES):
        data = b''
        for rid in range(first, first + size):
            kind, payload = res.get(rid, (0, b''))
            data += varint(1 + len(payload)) + bytes([kind]) + payload
        first += size
        with open(os.path.join(OUT, str(archive)), 'wb') as f:
            f.write(data)
    for name, w in [('master_icon_atlas', 512), ('ball_icon_atlas2', 64), ('cue_ball', 128),
                    ('ball_icon_00_16', 16), ('new', 1)]:
        with open(os.path.join(OUT, name + '.png'), 'wb') as f:
            f.write(png(w, w))


if __name__ == '__main__':
    main()
