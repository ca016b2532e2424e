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
    'rcd3': (240, 320), 'com/tencent/mbox/error': (16, 16),   # the MBox client's image for a page image without data
}


def settings():
    # lines split on CRLF (GameConfig.loadSettings)
    return b'debug false\r\nusePng true\r\n'


# The world map (MapScreen): each node's name and room map (DungeonMap; 28-30 are the towns), and questNodes, which
# maps the current quest to the last node that opens and the node shown.
NODES = [('霖雨洞', 1), ('霖雨村', 28), ('老树岭', 2), ('熊王洞', 3), ('碧波潭', 4), ('水灵洞', 5), ('恶鬼林', 6),
         ('黑风城', 29), ('黑风林', 7), ('黑水河', 8), ('黑风洞', 9), ('溪洞河', 10), ('五蕴庙', 11), ('压龙洞', 12),
         ('妖云城', 30), ('万妖涧', 13), ('狐仙庙', 14), ('九环洞', 15), ('九环河', 16), ('迷识林', 17), ('雷云山', 18),
         ('摩云洞', 19), ('阴雨林', 20), ('玄阴海', 21), ('蟒神庙', 22), ('翠屏谷', 23), ('皓庭湖', 24), ('落伽山', 25),
         ('火云洞', 26), ('雷音宝刹', 27)]
LEVEL_MAP = [(0, 0)] * 9 + [(1, 1), (2, 2), (2, 2), (3, 3), (3, 3), (3, 1), (4, 4), (5, 5), (5, 5), (6, 6), (7, 7),
                            (8, 8), (9, 9), (10, 10), (10, 10), (10, 7), (11, 11), (12, 12), (13, 13), (14, 14),
                            (15, 15), (15, 15), (16, 16), (17, 17), (18, 18), (19, 19), (19, 19), (19, 14), (20, 20),
                            (21, 21), (22, 22), (23, 23), (23, 23), (24, 24), (24, 24), (24, 24)]
# The story: the quests it passes through, each to the next that changes what the world map opens or shows. The
# prologue makes quest 0 current; a dungeon's quest ends when its elites fall, a town's when the hero comes in.
STORY = [q for q in range(len(LEVEL_MAP)) if q == 0 or LEVEL_MAP[q] != LEVEL_MAP[q - 1]]


def missions():
    """Quests (GameState.quests): UTF ignored, int count, count x (int, int id, UTF label, UTF detail)."""
    data = utf('Mission') + i32(len(LEVEL_MAP))
    for i, (_, shown) in enumerate(LEVEL_MAP):
        name, room_map = NODES[shown]
        detail = '前往%s。' % name if room_map >= 28 else '击败%s的精英敌人。' % name
        data += i32(0) + i32(i) + utf(name) + utf(detail)
    return data


def npcs():
    """Dialogue profiles (GameState.speakers): UTF ignored, int count, count x 3 UTF; empty uses the default portrait."""
    data = utf('Npc') + i32(16)
    for _ in range(16):
        data += utf('') + utf('') + utf('')
    return data


ROOMS = (['HA', 'hfd_boss', 'ZC1', 'ZC2', 'ZC3'] + ['HGS_%d' % i for i in range(8)]
         + ['%s%d_%d' % (p, k, i) for p in ('SD', 'SL', 'HD', 'SM') for k in (0, 1) for i in range(5)])


def room(width=48, height=24, people=i32(0) + i32(0)):
    """A room (TileMap.loadMap): no tile sheets, every tile empty and walkable, the background animation
    MAPBG as the first ground object, no decorations; roles and events as `people` gives (ROLES), else none."""
    data = i8(0) + utf('') + i32(16) + i32(16) + i32(width) + i32(height) + i8(1)
    data += i32(-1) * (width * height)        # layer 0 tiles, column by column
    data += b'\0' * (width * height)          # per-tile bytes, ignored
    data += b'\0' * (width * height)          # collision: 0 = walkable
    data += b'\0'                             # no placements
    data += i32(1) + b'\1' + i32(0) + utf('MAPBG') + i32(0) * 4 + i16(0) + i16(0)   # ground objects
    data += i32(0) + i32(0)                   # sorted and overlay objects
    data += people                            # roles, events
    data += b'\0'                             # ignored byte
    data += b'\0' + i32(0)                    # decorations, background colour
    return data


# Animations (AnimationData's layout). Every name gets the same blank animation: no images, 96 frames whose bounds
# and 32 cells are one rectangle, 48 one-entry sequences; that covers every frame, cell and sequence index
# the code asks for. The world map (UI_DDT) also lays its 30 nodes out in frame 0; roles that fight (FIGHTERS,
# below) get bodies and strikes instead.
ANIMATIONS = (['EG03', 'EG06', 'EG08', 'EG10', 'EG11', 'EG13', 'EG15', 'FM_240', 'UI', 'UI_ZD', 'UI_JFD',
               'UI_guangxian', 'UI_hongbian', 'UI_xdt', 'UI_XT', 'UI_DL', 'UI_DDT', 'UI_bq', 'Paopao', 'paopao',
               'JIANTOU', 'SJ', 'BZJT', 'XDT', 'H_06', 'CHIFAN', 'HQ', 'B_2', 'B_4', 'B_5', 'MAPBG']
              + ['N-00-%d' % k for k in range(8)]
              + ['E0%d' % t for t in range(1, 8)] + ['E0%d_%d' % (t, n) for t in range(1, 8) for n in range(1, 4)])


def animation(frame0_cells=None, seq0_frames=1):
    rect = i16(-50) + i16(-20) + i16(100) + i16(40)
    data = i8(0) + i8(0) + i16(96)
    for f in range(96):
        cells = frame0_cells if f == 0 and frame0_cells else [rect] * 32
        data += rect + i16(len(cells)) + b''.join(b'\2' + c for c in cells) + i16(0)
    data += i16(48)
    for s in range(48):
        n = seq0_frames if s == 0 else 1
        data += i8(0) + i16(n) + b''.join(i16(f) + i16(100) for f in range(n))
    return data


# Roles that fight (MapManager.updateEntities through AnimationPlayer.collides): cell kind 0 is the body, kind 1
# a strike that hits a body it overlaps (the hit reads the attacker's current attack entry, so strikes are only
# on sequences played while attacking), kind 4 marks the frame that shoots a bullet. Frame s is the one frame of
# sequence s; every frame has the body, the attack sequences (AttackEntry sequences the code plays) also a strike
# in front (facing left; the code mirrors it for facing right), the shooting ones a kind-4 cell. Per name:
# (strike sequences, shooting sequences).
FORMS = {'01': ({9}, set()), '02': ({9, 17, 18, 19}, {9, 19}), '03': ({9, 14, 15, 16, 17}, {9, 17}),
         '04': ({9, 10, 11, 16, 18}, {9, 18}), '05': ({9, 16}, set()), '06': ({19}, set()), '07': ({9}, set())}
FIGHTERS = dict([('N-00-%d' % k, (set(range(9, 19)) | {27}, {20, 21, 22})) for k in range(8)]  # hero, his bullet 27
                + [('E' + t, FORMS[t]) for t in FORMS] + [('E%s_%d' % (t, n), FORMS[t]) for t in FORMS for n in (1, 2, 3)]
                + [('B01', ({9, 10, 11}, set())), ('B02', ({9, 19}, {9})), ('B03', ({9, 10, 11}, set())),
                   ('B04', ({9, 10, 22, 23}, {9, 10, 22, 23})), ('B05', ({9, 19}, {9, 19})),
                   ('HQ', ({0}, set())), ('B_2', ({20, 21, 22, 23}, set())), ('B_4', ({24, 25, 26, 27}, set())),
                   ('B_5', ({23, 24, 25, 26, 27}, set()))])


def fighter(strikes, shots, length=1):
    """length > 1: each sequence s plays frame s, then frame 48 + s (the same without the shot) length - 1 times."""
    rect = i16(-50) + i16(-20) + i16(100) + i16(40)
    data = i8(0) + i8(0) + i16(96)
    for f in range(96):
        cells = [b'\0' + i16(-12) + i16(-40) + i16(24) + i16(40)]
        cells += [b'\1' + i16(-48) + i16(-40) + i16(48) + i16(40)] if f % 48 in strikes else []
        cells += [b'\4' + i16(0) + i16(0) + i16(1) + i16(1)] if f in shots else []
        data += rect + i16(len(cells)) + b''.join(cells) + i16(0)
    data += i16(48)
    for s in range(48):
        data += i8(0) + i16(length) + b''.join(i16(s if n == 0 else 48 + s) + i16(100) for n in range(length))
    return data


def world_map_nodes():
    """30 node positions on a 6 x 5 grid; node 0 lies within reach of the cursor's start (68,159)."""
    return [i16(61 + 30 * (n % 6)) + i16(156 + 30 * (n // 6)) + i16(10) + i16(10) for n in range(30)]


# Scripts (ScriptManager's text format, see the top of ScriptManager.java). /init runs at every room entry through
# the world map or a new game (MapManager.enterNearestPortal); it greets the player once, in the first room a
# game enters (the global "greeted" is saved with the game and cleared by a new game). Stage scripts are named
# by Hero.monsterTable column 13 ("NO": none; the prologue boss runs /prologue.sc); a missing script is an empty one. A dialogue
# box text starts with a colour letter (ColorPalette.colorCodes, "D" the plain one): GameMain.drawToast needs one.
SCRIPTS = {
    'init': '''# Every room entry: greet the player in the first room only.
global greeted 0
if greeted != 0 goto done
set greeted 1
enqueueMessage "欢迎来到花果山！" false false
:done
''',
    # The old monkey of the first room (ROLES): talks, asks, and on "yes" walks away and shows the mountain.
    'guide': '''global guided 0
enterMap 0 0 "D老猴：大王，你终于醒了！"
startDialogue "D要老猴带你看看花果山吗？" 要 不用了
if choice != 0 goto no
set guided 1
moveSpriteTo self 584 232
wait 20
loadScene tour
enterMap 0 0 "D老猴：去吧，大王！"
end
:no
enterMap 0 0 "D老猴：那大王自己小心。"
''',
}

# Roles and events of a room (TileMap.readSpriteList/readEvents). The first room, HGS_0, has one role,
# the old monkey (kind 5, at tile 40,14, standing still), and one event: talking to it (type 2) runs /guide.sc.
ROLES = {
    'HGS_0': (i32(1) + i32(40 * 16 + 8) + i32(14 * 16 + 8) + i32(5) + i8(0) + i8(0)
              + i32(1) + i16(40 * 16) + i16(14 * 16) + i16(16) + i16(16) + i8(2) + b'\0' + utf('guide')
              + i16(5) + b'\0'),
}
# The towns (ZC1-3; the hero comes in at tile 5,17): the shopkeeper (role 6, tile 7,17) runs /shop.sc, the blacksmith
# (role 7, tile 5,14) /smith.sc when spoken to.
SCRIPTS['shop'] = 'openShop 28\n'
SCRIPTS['smith'] = 'openShop 26\n'
# The prologue's boss (Hero.monsterTable 119, in HGS_7) is beaten: in the dark space (HA, the area's end room, which
# has no door) the monkey king loses his powers, his first quest begins, and he leaves for the world map.
SCRIPTS['prologue'] = '''enterMap 0 0 "D妖王倒下了，四周却暗了下来……"
startTravel HA -1 -1
enterMap 0 0 "D黑暗之中，一身法力尽数散去。只有重新修炼，学会七十二变！"
setSpecialMode false
quest 0 1
leaveMap
'''
# The story's steps (STORY): global "story" holds the current quest. A dungeon's elites (Hero.monsterTable 91 + its map,
# column 13 "eliteN") end its quest when they die, and the room's plot is over; a town's quest ends as the hero comes
# in (/ZCn.sc, run at once). 霖雨村's first quest leads behind the story gate (pay): unpaid, page 3.
STEPS = {}
for _i, _q in enumerate(STORY):
    _room_map = NODES[LEVEL_MAP[_q][1]][1]
    _next = STORY[_i + 1] if _i + 1 < len(STORY) else None
    _step = 'if story != %d goto s%d\n' % (_q, _q)
    if _q == 9:
        _step += 'pay\n'
    _step += 'quest %d 2\n' % _q
    _step += ('quest %d 1\nset story %d\n' % (_next, _next)) if _next else 'set story -1\nenableFlag\n'
    _step += 'enterMap 0 0 "D%s"\n:s%d\n' % ('新的地方开启了！' if _next else '恭喜通关！', _q)
    _name = 'ZC%d' % (_room_map - 27) if _room_map >= 28 else 'elite%d' % (91 + _room_map)
    STEPS[_name] = STEPS.get(_name, 'global story 0\n') + _step
for _name in ['elite%d' % s for s in range(92, 119)] + ['ZC1', 'ZC2', 'ZC3']:
    SCRIPTS[_name] = STEPS.get(_name, '') + ('plotFinished\n' if _name.startswith('elite') else '')
SCRIPTS['ZC1'] += 'end\n:3\nenterMap 0 0 "D之后的剧情需要购买全部剧情才能继续。"\n'
for _town in ('ZC1', 'ZC2', 'ZC3'):
    ROLES[_town] = (i32(2) + i32(7 * 16 + 8) + i32(17 * 16 + 8) + i32(6) + i8(0) + i8(0)
                    + i32(5 * 16 + 8) + i32(14 * 16 + 8) + i32(7) + i8(0) + i8(0)
                    + i32(3) + i16(7 * 16) + i16(17 * 16) + i16(16) + i16(16) + i8(2) + b'\0' + utf('shop') + i16(6) + b'\0'
                    + i16(5 * 16) + i16(14 * 16) + i16(16) + i16(16) + i8(2) + b'\0' + utf('smith') + i16(7) + b'\0'
                    + i16(0) + i16(0) + i16(0) + i16(0) + i8(1) + b'\0' + utf(_town) + i16(6) + b'\0')


def scene():
    """The cut-scene /tour.scene (Hud.loadScene) the guide opens: over the first room, 60 frames at 12 fps;
    the camera pans left from the hero's start, a role walks along, and at frame 20 a dialogue box waits for a key."""
    data = i16(60) + utf('HGS_0')
    data += i8(1) + i8(1) + i16(0) + i16(60) + i16(2)                       # one role (RouteSprite), mid layer
    data += i16(584) + i16(232) + i16(0) + i16(0) + i16(424) + i16(232) + i16(0) + i16(60) + utf('N-00-0')
    data += i8(1) + i8(0) + i16(20) + i8(0) + i8(0) + utf('这就是花果山。')    # DialogEvent at frame 20
    data += i8(1) + i8(1) + i8(12) + i8(12) + i16(0) + i16(60) + i16(100) + i16(100)   # camera (LinearPath)
    data += i16(696) + i16(280) + i16(360) + i16(280)
    return data


def main():
    os.makedirs(OUT, exist_ok=True)
    write('setting.ini', settings())
    write('Mission.bin', missions())
    write('Npc.bin', npcs())
    os.makedirs(os.path.join(OUT, 'com', 'tencent', 'mbox'), exist_ok=True)
    for name, (w, h) in IMAGES.items():
        write(name + '.png', png(w, h))
    for name in ROOMS:
        write(name + '.map', room(people=ROLES.get(name, i32(0) + i32(0))))
    for name in ANIMATIONS:
        # the transformation effect (EG06) swaps the form on the 4th frame of its sequence 0 (Fighter.advance)
        write(name + '.bin', animation(world_map_nodes() if name == 'UI_DDT' else None, 5 if name == 'EG06' else 1))
    for name, (strikes, shots) in FIGHTERS.items():
        # the hero's moves last 3 frames: a held 5 must find a blow still running to go on with the combo
        # (Fighter.onFirePressed); a monster's stay 1 frame (Enemy state 2 replays its last attack unarmed)
        write(name + '.bin', fighter(strikes, shots, 3 if name.startswith('N-00-') else 1))
    for name, text in SCRIPTS.items():
        write(name + '.sc', text.encode('utf-8'))
    write('tour.scene', scene())


if __name__ == '__main__':
    main()
