#!/usr/bin/env python3
"""Writes the game's run-time resources into src/main/resources, in the layouts their readers read.

The game shipped no resources. Missing art is a blank placeholder of the size the code needs; tables, rooms
and animations are in their plainest working form. Run it again after changing it:

    python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def i32(v):
    return struct.pack('>i', v)


def i16(v):
    return struct.pack('>h', v)


def i8(v):
    return struct.pack('>b', v)


def write(name, data):
    path = os.path.join(OUT, name)
    with open(path, 'wb') as f:
        f.write(data)


def png(width, height):
    """A blank (fully transparent) RGBA PNG."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = b''.join(b'\0' + b'\0' * (4 * width) for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# Images (GameConfig.usePng is on in setting.ini, so names without an extension load NAME.png).
IMAGES = {
    'logo0': (240, 320), 'wenzi': (100, 360), 'imgRec': (240, 320), 'icon_1': (96, 384), 'icon_3': (120, 270),
    'TU-BAO': (128, 16), 'US0': (130, 16), 'US1': (130, 16), 'US2': (130, 16), 'US3': (100, 16),
    'US4': (100, 16), 'US5': (210, 25), 'SH': (140, 20), 'BJ': (200, 22), 'num0': (100, 16),
    'heipingtu': (240, 320), 'fog01': (240, 320), 'fog02': (240, 320), 'tiankong': (240, 320),
    'baiyun': (240, 320), 'DDT': (240, 320), 'UI_02': (240, 320), 'rcd1': (240, 320), 'rcd2': (240, 320),
    'rcd3': (240, 320),
}


def settings():
    # lines split on CRLF (GameConfig.loadSettings)
    return b'debug false\r\nusePng true\r\n'


def missions():
    """Quests (GameState.mapRecords): UTF ignored, int count, count x (int, int id, UTF label, UTF detail)."""
    quests = [
        ('初入江湖', '在花果山中四处走走，熟悉操作。'),
        ('霖雨村', '前往霖雨村，打听七十二变的下落。'),
        ('黑风城', '击败黑风城附近作乱的妖怪。'),
    ]
    data = utf('Mission') + i32(len(quests))
    for i, (label, detail) in enumerate(quests):
        data += i32(0) + i32(i) + utf(label) + utf(detail)
    return data


def npcs():
    """Dialogue profiles (GameState.dialogs): UTF ignored, int count, count x 3 UTF; empty uses the default portrait."""
    data = utf('Npc') + i32(16)
    for _ in range(16):
        data += utf('') + utf('') + utf('')
    return data


ROOMS = (['HA', 'hfd_boss', 'ZC1', 'ZC2', 'ZC3'] + ['HGS_%d' % i for i in range(8)]
         + ['%s%d_%d' % (p, k, i) for p in ('SD', 'SL', 'HD', 'SM') for k in (0, 1) for i in range(5)])


def room(width=48, height=24):
    """A room (MapScreen2.loadMap): no tile sheets, every tile empty and walkable, the background animation
    MAPBG as the first ground object, no roles, events or decorations."""
    data = i8(0) + utf('') + i32(16) + i32(16) + i32(width) + i32(height) + i8(1)
    data += i32(-1) * (width * height)        # layer 0 tiles, column by column
    data += b'\0' * (width * height)          # per-tile bytes, ignored
    data += b'\0' * (width * height)          # collision: 0 = walkable
    data += b'\0'                             # no placements
    data += i32(1) + b'\1' + i32(0) + utf('MAPBG') + i32(0) * 4 + i16(0) + i16(0)   # ground objects
    data += i32(0) + i32(0)                   # sorted and overlay objects
    data += i32(0) + i32(0)                   # roles, events
    data += b'\0'                             # ignored byte
    data += b'\0' + i32(0)                    # decorations, background colour
    return data


# Animations (TileSet's layout). Every name gets the same blank animation: no images, 96 frames whose bounds
# and 32 cells are one rectangle, 48 one-entry sequences; that covers every frame, cell and sequence index
# the code asks for. The world map (UI_DDT) also lays its 30 nodes out in frame 0.
ANIMATIONS = (['EG03', 'EG06', 'EG08', 'EG10', 'EG11', 'EG13', 'EG15', 'FM_240', 'UI', 'UI_ZD', 'UI_JFD',
               'UI_guangxian', 'UI_hongbian', 'UI_xdt', 'UI_XT', 'UI_DL', 'UI_DDT', 'UI_bq', 'Paopao', 'paopao',
               'JIANTOU', 'SJ', 'BZJT', 'XDT', 'H_06', 'CHIFAN', 'HQ', 'B_2', 'B_4', 'B_5', 'MAPBG']
              + ['N-00-%d' % k for k in range(8)]
              + ['E0%d' % t for t in range(1, 8)] + ['E0%d_%d' % (t, n) for t in range(1, 8) for n in range(1, 4)])


def animation(frame0_cells=None):
    rect = i16(-50) + i16(-20) + i16(100) + i16(40)
    data = i8(0) + i8(0) + i16(96)
    for f in range(96):
        cells = frame0_cells if f == 0 and frame0_cells else [rect] * 32
        data += rect + i16(len(cells)) + b''.join(b'\2' + c for c in cells) + i16(0)
    data += i16(48)
    for _ in range(48):
        data += i8(0) + i16(1) + i16(0) + i16(100)
    return data


def world_map_nodes():
    """30 node positions on a 6 x 5 grid; node 0 lies within reach of the cursor's start (68,159)."""
    return [i16(61 + 30 * (n % 6)) + i16(156 + 30 * (n // 6)) + i16(10) + i16(10) for n in range(30)]


def main():
    os.makedirs(OUT, exist_ok=True)
    write('setting.ini', settings())
    write('Mission.bin', missions())
    write('Npc.bin', npcs())
    for name, (w, h) in IMAGES.items():
        write(name + '.png', png(w, h))
    for name in ROOMS:
        write(name + '.map', room())
    for name in ANIMATIONS:
        write(name + '.bin', animation(world_map_nodes() if name == 'UI_DDT' else None))


if __name__ == '__main__':
    main()
