/*
 * Holds fixed tables for 31 maps, all indexed by the same map number: a grid of room specs,
 * stride-four monster groups and, for maps 0 to 27 only, advice text. loadMap turns one grid into
 * MapSpec tiles, puts the cursor on the room whose type is 0 and copies that room's monster
 * groups, matched by room order, into currentMonsters. moveCursor, selectTileById and
 * refreshTileInfo then keep cursorX, cursorY, currentTile and currentMonsters in step, while
 * previewMove only reads a neighbouring cell into previewTile. Every field is static and shared,
 * and tiles stays null until loadMap runs, so loadMap must come first.
 */
package unnamed;

/**
 * Dungeon map layouts, per-room trigger data and the player's position on the
 * currently loaded map.
 */
public final class DungeonMap {
    // Room grid of every map. Each cell is "null", "bigmap" or a comma separated room spec.
    private static String[][][] mapLayouts = {
        {
            { "\t0,0,0,0,e,8,HA,\u9ed1\u6697\u7a7a\u95f4\t", "\t0,0,0,0,m,7,HGS_7,\u82b1\u679c\u5c717\t", "\t0,0,1,0,m,6,HGS_6,\u82b1\u679c\u5c716\t", "\t0,0,1,0,m,2,HGS_2,\u82b1\u679c\u5c712\t", "\t0,0,1,0,m,5,HGS_5,\u82b1\u679c\u5c715\t", "\t0,0,1,0,m,4,HGS_4,\u82b1\u679c\u5c714\t", "\t0,0,1,0,m,1,HGS_1,\u82b1\u679c\u5c711", "  0,0,1,0,m,3,HGS_3,\u82b1\u679c\u5c713  ", "\t0,0,1,0,b,0,HGS_0,\u82b1\u679c\u5c710\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SD0_1,\u9716\u96e8\u6d1e1\t", "\t0,0,1,1,m,1,SD0_3,,\u9716\u96e8\u6d1e2\t", "\t0,0,1,1,m,2,SD1_3,,\u9716\u96e8\u6d1e3\t", "\t0,0,1,0,e,3,SD1_0,,\u9716\u96e8\u6d1e4\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SL1_0,\u8001\u6811\u5cad1\t", "\t0,0,1,1,m,1,SL1_1,\u8001\u6811\u5cad2\t", "\t0,1,1,0,m,2,SL1_3,\u8001\u6811\u5cad3\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,SL0_2,\u8001\u6811\u5cad4\t", "\t0,0,1,0,e,4,SL0_3,\u8001\u6811\u5cad5\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,4,SD0_0,\u718a\u738b\u6d1e5\t", "\t0,0,1,1,m,5,SD0_1,\u718a\u738b\u6d1e6\t", "\t0,0,1,0,e,6,SD0_3,\u718a\u738b\u6d1e7\t", },
            { "\tbigmap\t", "\t0,0,1,1,b,0,SD1_0,\u718a\u738b\u6d1e1\t", "\t0,0,1,1,m,1,SD1_1,\u718a\u738b\u6d1e2\t", "\t1,0,1,1,m,2,SD1_2,\u718a\u738b\u6d1e3\t", "\t0,0,1,0,m,3,SD0_1,\u718a\u738b\u6d1e4\t", "\tnull\t", },
        },
        {
            { "\t0,0,0,1,e,6,HD0_1,\u78a7\u6ce2\u6f6d7\t", "\t0,1,1,0,m,5,HD0_0,\u78a7\u6ce2\u6f6d6\t", "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,0,0,1,m,4,HD0_2,\u78a7\u6ce2\u6f6d5\t", "\t0,0,1,1,m,3,HD1_4,\u78a7\u6ce2\u6f6d4\t", "\t0,1,1,0,m,2,HD1_3,\u78a7\u6ce2\u6f6d3\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,1,HD1_2,\u78a7\u6ce2\u6f6d2\t", "\t0,0,1,1,b,0,HD1_0,\u78a7\u6ce2\u6f6d1\t", "\tbigmap\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\t0,1,0,0,m,2,SD1_3,\u6c34\u7075\u6d1e3\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tbigmap\t", "\t0,0,1,1,b,0,SD1_1,\u6c34\u7075\u6d1e1\t", "\t1,1,1,0,m,1,SD1_2,\u6c34\u7075\u6d1e2\t", "\tnull\t", "\t0,1,0,1,m,6,SD0_3,\u6c34\u7075\u6d1e7\t", "\t0,0,1,0,e,7,SD0_4,\u6c34\u7075\u6d1e8\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,SD0_2,\u6c34\u7075\u6d1e4\t", "\t0,0,1,1,m,4,SD0_0,\u6c34\u7075\u6d1e5\t", "\t1,0,1,0,m,5,SD1_2,\u6c34\u7075\u6d1e6\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SL1_0,\u6076\u9b3c\u67971\t", "\t0,1,1,0,m,1,SL1_1,\u6076\u9b3c\u67972\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,2,SL1_2,\u6076\u9b3c\u67973\t", "\t0,0,1,1,m,3,SL1_3,\u6076\u9b3c\u67974\t", "\t0,1,1,1,m,4,SL0_0,\u6076\u9b3c\u67975\t", "\t0,0,1,0,e,6,SL0_1,\u6076\u9b3c\u67977\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,m,5,SL0_2,\u6076\u9b3c\u67976\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\t0,1,0,1,m,3,SL1_4,\u9ed1\u98ce\u67974\t", "\t0,0,1,1,m,2,SL1_0,\u9ed1\u98ce\u67973\t", "\t0,0,1,1,m,1,SL1_3,\u9ed1\u98ce\u67972\t", "\t0,0,1,1,b,0,SL1_1,\u9ed1\u98ce\u67971\t", "\tbigmap\t", },
            { "\t0,0,0,1,m,5,SL0_1,\u9ed1\u98ce\u67976\t", "\t1,0,1,1,m,4,SL0_2,\u9ed1\u98ce\u67975\t", "\t0,0,1,1,m,6,SL0_0,\u9ed1\u98ce\u67977\t", "\t0,0,1,0,e,7,SL0_4,\u9ed1\u98ce\u67978\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\t1,1,0,0,b,0,HD1_3,\u9ed1\u6c34\u6cb31\t", "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\t1,0,0,1,m,1,HD1_2,\u9ed1\u6c34\u6cb32\t", "\t0,1,1,0,m,2,HD1_0,\u9ed1\u6c34\u6cb33\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,0,0,1,m,3,HD0_2,\u9ed1\u6c34\u6cb34\t", "\t0,0,1,1,m,4,HD1_4,\u9ed1\u6c34\u6cb35\t", "\t0,1,1,1,m,5,HD0_3,\u9ed1\u6c34\u6cb36\t", "\t0,0,1,0,e,7,HD0_4,\u9ed1\u6c34\u6cb38\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,m,6,HD0_2,\u9ed1\u6c34\u6cb37\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,1,1,0,b,0,SD1_4,\u9ed1\u98ce\u6d1e1\t", "\tnull\t", "\tnull\t", },
            { "\t0,0,0,1,m,2,SD1_0,\u9ed1\u98ce\u6d1e4\t", "\t1,1,1,0,m,1,SD1_2,\u9ed1\u98ce\u6d1e2\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,0,0,1,m,3,SD0_2,\u9ed1\u98ce\u6d1e3\t", "\t0,1,1,0,m,4,SD0_0,\u9ed1\u98ce\u6d1e5\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,1,0,1,m,5,SD1_2,\u9ed1\u98ce\u6d1e6\t", "\t0,0,1,0,m,6,SD0_4,\u9ed1\u98ce\u6d1e7\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,0,e,7,hfd_boss,\u9ed1\u98ce\u6d1e8\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,b,0,HD1_1,\u6eaa\u6d1e\u6cb31\t", "\tbigmap\t", },
            { "\tnull\t", "\tnull\t", "\t0,1,0,1,m,3,HD1_3,\u6eaa\u6d1e\u6cb34\t", "\t0,0,1,1,m,2,HD1_0,\u6eaa\u6d1e\u6cb33\t", "\t1,0,1,0,m,1,HD1_2,\u6eaa\u6d1e\u6cb32\t", "\tnull\t", },
            { "\t0,0,0,1,e,7,HD0_4,\u6eaa\u6d1e\u6cb38\t", "\t0,0,1,1,m,6,HD0_1,\u6eaa\u6d1e\u6cb37\t", "\t1,0,1,1,m,4,HD0_2,\u6eaa\u6d1e\u6cb35\t", "\t0,0,1,0,m,5,HD0_0,\u6eaa\u6d1e\u6cb36\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SM1_0,\u4e94\u8574\u5e991\t", "\t0,0,1,1,m,1,SM1_1,\u4e94\u8574\u5e992\t", "\t0,0,1,1,m,2,SM1_4,\u4e94\u8574\u5e993\t", "\t0,1,1,1,m,3,SM1_3,\u4e94\u8574\u5e994\t", "\t0,0,1,0,m,4,SM0_1,\u4e94\u8574\u5e995\t", },
            { "\tnull\t", "\tnull\t", "\t0,0,0,1,e,7,SM0_3,\u4e94\u8574\u5e998\t", "\t0,0,1,1,m,6,SM0_0,\u4e94\u8574\u5e997\t", "\t1,0,1,0,m,5,SM1_2,\u4e94\u8574\u5e996\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,1,1,0,b,0,SD1_0,\u538b\u9f99\u6d1e1\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,1,0,0,m,1,SD1_2,\u538b\u9f99\u6d1e2\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,1,0,0,m,2,SD0_2,\u538b\u9f99\u6d1e3\t", "\t0,1,0,1,m,6,SD0_3,\u538b\u9f99\u6d1e7\t", "\t0,0,1,0,e,7,SD0_4,\u538b\u9f99\u6d1e8\t", },
            { "\t0,0,0,1,m,4,SD0_0,\u538b\u9f99\u6d1e5\t", "\t1,0,1,1,m,3,SD1_2,\u538b\u9f99\u6d1e4\t", "\t1,0,1,0,m,5,SD0_2,\u538b\u9f99\u6d1e6\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t0,0,0,1,m,6,SL0_0,\u4e07\u5996\u6da77\t", "\t0,1,1,1,m,5,SL1_4,\u4e07\u5996\u6da76\t", "\t0,0,1,1,m,7,SL0_1,\u4e07\u5996\u6da78\t", "\t0,0,1,0,e,8,SL0_4,\u4e07\u5996\u6da79\t", },
            { "\tnull\t", "\tnull\t", "\t0,1,0,1,m,2,SL1_0,\u4e07\u5996\u6da73\t", "\t0,0,1,1,m,3,SL1_1,\u4e07\u5996\u6da74\t", "\t1,0,1,0,m,4,SL0_2,\u4e07\u5996\u6da75\t", "\tnull\t", "\tnull\t", },
            { "\tbigmap\t", "\t0,0,1,1,b,0,SL1_3,\u4e07\u5996\u6da71\t", "\t1,0,1,0,m,1,SL1_2,\u4e07\u5996\u6da72\t", "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\t0,1,0,1,m,4,SM1_4,\u72d0\u4ed9\u5e995\t", "\t0,0,1,1,m,3,SM1_0,\u72d0\u4ed9\u5e994\t", "\t0,1,1,0,m,2,SM1_1,\u72d0\u4ed9\u5e993\t", "\tnull\t", "\tnull\t", },
            { "\t0,0,0,1,m,6,SM0_4,\u72d0\u4ed9\u5e997\t", "\t1,1,1,0,m,5,SM0_2,\u72d0\u4ed9\u5e996\t", "\tnull\t", "\t1,0,0,1,m,1,SM1_2,\u72d0\u4ed9\u5e992\t", "\t0,0,1,1,b,0,SM1_3,\u72d0\u4ed9\u5e991\t", "\tbigmap\t", },
            { "\tnull\t", "\t1,0,0,1,m,7,SM1_2,\u72d0\u4ed9\u5e998\t", "\t0,0,1,0,e,8,SM0_3,\u72d0\u4ed9\u5e999\t", "\tnull\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,1,1,0,b,0,SD1_0,\u4e5d\u66f2\u8fde\u73af\u6d1e1\t", "\tnull\t", "\t0,1,0,1,m,7,SD0_4,\u4e5d\u66f2\u8fde\u73af\u6d1e8\t", "\t0,1,1,0,m,8,SD0_3,\u4e5d\u66f2\u8fde\u73af\u6d1e9\t", },
            { "\tnull\t", "\t1,1,0,1,m,1,SD1_2,\u4e5d\u66f2\u8fde\u73af\u6d1e2\t", "\t0,1,1,1,m,4,SD0_2,\u4e5d\u66f2\u8fde\u73af\u6d1e5\t", "\t1,1,1,0,m,5,SD1_2,\u4e5d\u66f2\u8fde\u73af\u6d1e6\t", "\t1,0,0,0,e,9,SD1_2,\u4e5d\u66f2\u8fde\u73af\u6d1e10\t", },
            { "\tnull\t", "\t1,0,0,1,m,2,SD0_2,\u4e5d\u66f2\u8fde\u73af\u6d1e3\t", "\t1,0,1,1,m,3,SD1_2,\u4e5d\u66f2\u8fde\u73af\u6d1e4\t", "\t1,0,1,0,m,6,SD0_2,\u4e5d\u66f2\u8fde\u73af\u6d1e7\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\t0,1,0,1,m,1,HD1_3,\u4e5d\u73af\u6cb32\t", "\t0,1,1,1,b,0,HD1_0,\u4e5d\u73af\u6cb31\t", "\tbigmap\t", },
            { "\t0,0,0,1,e,8,HD0_3,\u4e5d\u73af\u6cb39\t", "\t0,1,1,1,m,7,HD1_4,\u4e5d\u73af\u6cb38\t", "\t1,1,1,1,m,2,HD1_2,\u4e5d\u73af\u6cb33\t", "\t1,1,1,0,m,3,HD0_2,\u4e5d\u73af\u6cb34\t", "\tnull\t", },
            { "\tnull\t", "\t1,0,0,1,m,6,HD1_2,\u4e5d\u73af\u6cb37\t", "\t1,0,1,1,m,5,HD0_2,\u4e5d\u73af\u6cb36\t", "\t1,0,1,0,m,4,HD1_2,\u4e5d\u73af\u6cb35\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,5,SL1_0,\u8ff7\u8bc6\u67976\t", "\t0,1,1,1,m,6,SL0_4,\u8ff7\u8bc6\u67977\t", "\t0,1,1,0,m,7,SL0_1,\u8ff7\u8bc6\u67978\t", },
            { "\tbigmap\t", "\t0,0,1,1,b,0,SL1_4,\u8ff7\u8bc6\u67971\t", "\t0,1,1,1,m,1,SL1_1,\u8ff7\u8bc6\u67972\t", "\t1,0,1,0,m,4,SL1_2,\u8ff7\u8bc6\u67975\t", "\t1,1,0,0,m,9,SL0_2,\u8ff7\u8bc6\u679710\t", "\t1,0,0,0,m,8,SL0_2,\u8ff7\u8bc6\u67979\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,2,SL1_2,\u8ff7\u8bc6\u67973\t", "\t0,0,1,0,m,3,SL1_3,\u8ff7\u8bc6\u67974\t", "\t1,0,0,1,m,10,SL1_2,\u8ff7\u8bc6\u679711\t", "\t0,0,1,0,e,11,SL0_0,\u8ff7\u8bc6\u679712\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SL1_4,\u96f7\u4e91\u5c711\t", "\t0,1,1,1,m,1,SL1_0,\u96f7\u4e91\u5c712\t", "\t0,0,1,0,m,2,SL1_3,\u96f7\u4e91\u5c713\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,SL1_2,\u96f7\u4e91\u5c714\t", "\t0,0,1,1,m,4,SL1_1,\u96f7\u4e91\u5c715\t", "\t0,1,1,1,m,5,SL0_1,\u96f7\u4e91\u5c716\t", "\t0,0,1,0,m,6,SL0_0,\u96f7\u4e91\u5c717\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,7,SL0_2,\u96f7\u4e91\u5c718\t", "\t0,0,1,1,m,8,SL0_3,\u96f7\u4e91\u5c719\t", "\t0,0,1,0,e,9,SL0_4,\u96f7\u4e91\u5c7110\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,b,0,SD1_0,\u6469\u4e91\u6d1e1\t", "\tbigmap\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t1,1,0,1,m,1,SD1_2,\u6469\u4e91\u6d1e2\t", "\t0,0,1,0,m,2,SD1_1,\u6469\u4e91\u6d1e3\t", },
            { "\tnull\t", "\t0,0,0,1,m,6,SD0_1,\u6469\u4e91\u6d1e7\t", "\t0,1,1,1,m,5,SD0_0,\u6469\u4e91\u6d1e6\t", "\t0,0,1,1,m,4,SD1_4,\u6469\u4e91\u6d1e5\t", "\t1,0,1,0,m,3,SD0_2,\u6469\u4e91\u6d1e4\t", "\tnull\t", },
            { "\t0,0,0,1,e,9,SD0_4,\u6469\u4e91\u6d1e10\t", "\t0,0,1,1,m,8,SD0_3,\u6469\u4e91\u6d1e9\t", "\t1,0,1,0,m,7,SD0_2,\u6469\u4e91\u6d1e8\t", "\tnull\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\t0,1,0,1,m,2,SL1_0,\u9634\u96e8\u67973\t", "\t0,0,1,1,m,1,SL1_1,\u9634\u96e8\u67972\t", "\t0,0,1,1,b,0,SL1_4,\u9634\u96e8\u67971\t", "\tbigmap\t", },
            { "\t0,0,0,1,m,6,SL0_3,\u9634\u96e8\u67977\t", "\t0,1,1,1,m,5,SL0_1,\u9634\u96e8\u67976\t", "\t1,0,1,1,m,3,SL1_2,\u9634\u96e8\u67974\t", "\t0,0,1,0,m,4,SL1_3,\u9634\u96e8\u67975\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,0,0,1,m,7,SL0_2,\u9634\u96e8\u67978\t", "\t0,1,1,0,m,8,SL0_0,\u9634\u96e8\u67979\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,0,e,9,SL0_2,\u9634\u96e8\u679710\t", "\tnull\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,HD1_4,\u7384\u9634\u6d771\t", "\t0,0,1,1,m,1,HD1_0,\u7384\u9634\u6d772\t", "\t0,1,1,0,m,2,HD1_3,\u7384\u9634\u6d773\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,1,0,1,m,3,HD1_2,\u7384\u9634\u6d774\t", "\t0,0,1,1,m,5,HD0_3,\u7384\u9634\u6d776\t", "\t0,1,1,1,m,6,HD0_0,\u7384\u9634\u6d777\t", "\t0,0,1,0,m,7,HD0_1,\u7384\u9634\u6d778\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,m,4,HD0_2,\u7384\u9634\u6d775\t", "\tnull\t", "\t1,1,0,0,m,8,HD0_2,\u7384\u9634\u6d779\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,0,0,1,m,10,HD0_3,\u7384\u9634\u6d7711\t", "\t1,0,1,1,m,9,HD1_2,\u7384\u9634\u6d7710\t", "\t0,0,1,0,e,11,HD0_4,\u7384\u9634\u6d7712\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\t0,1,0,0,m,5,SM1_4,\u87d2\u795e\u5e996\t", "\tnull\t", "\t0,1,0,1,m,1,SM1_0,\u87d2\u795e\u5e992\t", "\t0,0,1,1,b,0,SM1_1,\u87d2\u795e\u5e991\t", "\tbigmap\t", },
            { "\tnull\t", "\t0,1,0,1,m,6,SM0_1,\u87d2\u795e\u5e997\t", "\t1,0,1,1,m,4,SM0_2,\u87d2\u795e\u5e995\t", "\t0,0,1,1,m,3,SM1_3,\u87d2\u795e\u5e994\t", "\t1,0,1,0,m,2,SM1_2,\u87d2\u795e\u5e993\t", "\tnull\t", "\tnull\t", },
            { "\t0,0,0,1,m,8,SM1_4,\u87d2\u795e\u5e999\t", "\t1,0,1,1,m,7,SM1_2,\u87d2\u795e\u5e998\t", "\t0,1,1,0,m,9,SM0_4,\u87d2\u795e\u5e9910\t", "\tnull\t", "\t0,1,0,0,m,13,SM0_1,\u87d2\u795e\u5e9914\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,10,SM0_2,\u87d2\u795e\u5e9911\t", "\t0,0,1,1,m,11,SM0_0,\u87d2\u795e\u5e9912\t", "\t1,0,1,1,m,12,SM0_2,\u87d2\u795e\u5e9913\t", "\t0,0,1,0,e,14,SM0_3,\u87d2\u795e\u5e9915\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\t0,1,0,1,m,2,SL1_0,\u7fe0\u5c4f\u8c373\t", "\t0,0,1,1,m,1,SL1_1,\u7fe0\u5c4f\u8c372\t", "\t0,0,1,1,b,0,SL1_4,\u7fe0\u5c4f\u8c371\t", "\tbigmap\t", },
            { "\t0,0,0,1,m,6,SL0_3,\u7fe0\u5c4f\u8c377\t", "\t0,1,1,1,m,5,SL0_1,\u7fe0\u5c4f\u8c376\t", "\t1,0,1,1,m,3,SL1_2,\u7fe0\u5c4f\u8c374\t", "\t0,0,1,0,m,4,SL1_3,\u7fe0\u5c4f\u8c375\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\t1,0,0,1,m,7,SL0_2,\u7fe0\u5c4f\u8c378\t", "\t0,1,1,0,m,8,SL0_0,\u7fe0\u5c4f\u8c379\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,0,e,9,SL0_2,\u7fe0\u5c4f\u8c3710\t", "\tnull\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,b,0,HD1_0,\u7693\u5ead\u6e561\t", "\tbigmap\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t1,1,0,1,m,1,HD1_2,\u7693\u5ead\u6e562\t", "\t0,0,1,0,m,2,HD1_1,\u7693\u5ead\u6e563\t", },
            { "\tnull\t", "\t0,0,0,1,m,6,HD0_1,\u7693\u5ead\u6e567\t", "\t0,1,1,1,m,5,HD0_0,\u7693\u5ead\u6e566\t", "\t0,0,1,1,m,4,HD1_4,\u7693\u5ead\u6e565\t", "\t1,0,1,0,m,3,HD0_2,\u7693\u5ead\u6e564\t", "\tnull\t", },
            { "\t0,0,0,1,e,9,HD0_4,\u7693\u5ead\u6e5610\t", "\t0,0,1,1,m,8,HD0_3,\u7693\u5ead\u6e569\t", "\t1,0,1,0,m,7,HD0_2,\u7693\u5ead\u6e568\t", "\tnull\t", "\tnull\t", "\tnull\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SL1_4,\u843d\u4f3d\u5c711\t", "\t0,1,1,1,m,1,SL1_0,\u843d\u4f3d\u5c712\t", "\t0,0,1,0,m,2,SL1_3,\u843d\u4f3d\u5c713\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,SL1_2,\u843d\u4f3d\u5c714\t", "\t0,0,1,1,m,4,SL1_1,\u843d\u4f3d\u5c715\t", "\t0,1,1,1,m,5,SL0_1,\u843d\u4f3d\u5c716\t", "\t0,0,1,0,m,6,SL0_0,\u843d\u4f3d\u5c717\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,7,SL0_2,\u843d\u4f3d\u5c718\t", "\t0,0,1,1,m,8,SL0_3,\u843d\u4f3d\u5c719\t", "\t0,0,1,0,e,9,SL0_4,\u843d\u4f3d\u5c7110\t", },
        },
        {
            { "\tbigmap\t", "\t0,0,1,1,b,0,SD1_4,\u706b\u4e91\u6d1e1\t", "\t0,0,1,1,m,1,SD1_0,\u706b\u4e91\u6d1e2\t", "\t0,1,1,0,m,2,SD1_3,\u706b\u4e91\u6d1e3\t", "\tnull\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,1,0,1,m,3,SD1_2,\u706b\u4e91\u6d1e4\t", "\t0,0,1,1,m,5,SD0_3,\u706b\u4e91\u6d1e6\t", "\t0,1,1,1,m,6,SD0_0,\u706b\u4e91\u6d1e7\t", "\t0,0,1,0,m,7,SD0_1,\u706b\u4e91\u6d1e8\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,m,4,SD0_2,\u706b\u4e91\u6d1e5\t", "\tnull\t", "\t1,1,0,0,m,8,SD0_2,\u706b\u4e91\u6d1e9\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,0,0,1,m,10,SD0_3,\u706b\u4e91\u6d1e11\t", "\t1,0,1,1,m,9,SD1_2,\u706b\u4e91\u6d1e10\t", "\t0,0,1,0,e,11,SD0_4,\u706b\u4e91\u6d1e12\t", },
        },
        {
            { "\tnull\t", "\tnull\t", "\t0,1,0,0,m,5,SM1_4,\u96f7\u97f3\u5b9d\u52396\t", "\tnull\t", "\t0,1,0,1,m,1,SM1_0,\u96f7\u97f3\u5b9d\u52392\t", "\t0,0,1,1,b,0,SM1_1,\u96f7\u97f3\u5b9d\u52391\t", "\tbigmap\t", },
            { "\tnull\t", "\t0,1,0,1,m,6,SM0_1,\u96f7\u97f3\u5b9d\u52397\t", "\t1,0,1,1,m,4,SM0_2,\u96f7\u97f3\u5b9d\u52395\t", "\t0,0,1,1,m,3,SM1_3,\u96f7\u97f3\u5b9d\u52394\t", "\t1,0,1,0,m,2,SM1_2,\u96f7\u97f3\u5b9d\u52393\t", "\tnull\t", "\tnull\t", },
            { "\t0,0,0,1,m,8,SM1_4,\u96f7\u97f3\u5b9d\u52399\t", "\t1,0,1,1,m,7,SM1_2,\u96f7\u97f3\u5b9d\u52398\t", "\t0,1,1,0,m,9,SM0_4,\u96f7\u97f3\u5b9d\u523910\t", "\tnull\t", "\t0,1,0,0,m,13,SM0_1,\u96f7\u97f3\u5b9d\u523914\t", "\tnull\t", "\tnull\t", },
            { "\tnull\t", "\tnull\t", "\t1,0,0,1,m,10,SM0_2,\u96f7\u97f3\u5b9d\u523911\t", "\t0,0,1,1,m,11,SM0_0,\u96f7\u97f3\u5b9d\u523912\t", "\t1,0,1,1,m,12,SM0_2,\u96f7\u97f3\u5b9d\u523913\t", "\t0,0,1,0,e,14,SM0_3,\u96f7\u97f3\u5b9d\u523915\t", "\tnull\t", },
        },
        {
            { "\t0,0,0,1,b,0,ZC1,\u9716\u96e8\u6751\t", "\tbigmap\t", },
        },
        {
            { "\t0,0,0,1,b,0,ZC2,\u9ed1\u98ce\u57ce\t", "\tbigmap\t", },
        },
        {
            { "\t0,0,0,1,b,0,ZC3,\u5996\u4e91\u57ce\t", "\tbigmap\t", },
        },
    };
    // Per map: groups of four ints, a room order followed by its three monster groups (type * 1000 + amount).
    private static int[][] roomMonsters = {
        {
            0, -1, -1, -1,
            1, 28006, -1, -1,
            2, 16006, -1, -1,
            3, 120006, -1, -1,
            4, 6006, -1, -1,
            5, 28006, -1, -1,
            6, 28006, -1, -1,
            7, 119001, 70005, -1,
            8, -1, -1, -1,
        },//花果山
        {
            0, 5, -1, -1,
            1, 6, -1, -1,
            2, 6, -1, -1,
            3, 92006, -1, -1,
        },//霖雨洞
        {
            0, 3003, 7002, -1,
            1, 7002, 3003, -1,
            2, 3003, 7002, -1,
            3, 3005, -1, -1,
            4, 93006, -1, -1,
        },//老树岭
        {
            0, 7003, 2002, -1,
            1, 2003, 7002, -1,
            2, 2005, -1, -1,
            3, 2005, -1, -1,
            4, 7002, 2003, -1,
            5, 2004, 7002, -1,
            6, 94001, 5004, -1,
        },//熊王洞
        {
            0, 12002, 14003, -1,
            1, 12004, 14002, -1,
            2, 12005, -1, -1,
            3, 12006, -1, -1,
            4, 12003, 14002, -1,
            5, 12004, 14002, -1,
            6, 95006, -1, -1,
        },//碧波潭
        {
            0, 14003, 11003, -1,
            1, 14002, 11003, -1,
            2, 14004, 11002, -1,
            3, 14002, 11004, -1,
            4, 14003, 11003, -1,
            5, 11004, 14002, -1,
            6, 14002, 11004, -1,
            7, 96001, 11004, 14002,
        },//水灵洞
        {
            0, 14002, 8003, -1,
            1, 14003, 8003, -1,
            2, 14002, 8004, -1,
            3, 8004, 14002, -1,
            4, 8006, -1, -1,
            5, 14002, 8004, -1,
            6, 97006, -1, -1,
        },//恶鬼林
        {
            0, 20004, 21002, -1,
            1, 20003, 21003, -1,
            2, 20004, 21002, -1,
            3, 20003, 21003, -1,
            4, 20003, 21003, -1,
            5, 21002, 20004, -1,
            6, 20004, 21002, -1,
            7, 98006, -1, -1,
        },//黑风林
        {
            0, 17004, 24002, -1,
            1, 17003, 24003, -1,
            2, 24004, 28002, -1,
            3, 28003, 24003, -1,
            4, 17002, 24004, -1,
            5, 17002, 24004, -1,
            6, 24006, -1, -1,
            7, 99006, -1, -1,
        },//黑水河
        {
            0, 28004, 23002, -1,
            1, 16002, 23002, 21002,
            2, 16002, 23002, 21002,
            3, 23003, 16003, -1,
            4, 23004, 16002, -1,
            5, 23006, -1, -1,
            6, 23006, -1, -1,
            7, 100001, 23004, -1,
        },//黑风洞
        {
            0, 35002, 33002, 40002,
            1, 35002, 33002, 40002,
            2, 33002, 40004, -1,
            3, 33002, 40004, -1,
            4, 40005, -1, -1,
            5, 40006, -1, -1,
            6, 42002, 40004, -1,
            7, 101006, -1, -1,
        },//溪洞河
        {
            0, 32004, 39002, -1,
            1, 32004, 39002, -1,
            2, 32002, 39004, -1,
            3, 32002, 39004, -1,
            4, 39006, -1, -1,
            5, 32002, 39004, -1,
            6, 39006, -1, -1,
            7, 102006, -1, -1,
        },//五蕴庙
        {
            0, 35002, 29002, 36002,
            1, 35002, 36004, -1,
            2, 29002, 36004, -1,
            3, 29002, 36004, -1,
            4, 29002, 36004, -1,
            5, 36006, -1, -1,
            6, 36006, -1, -1,
            7, 103006, -1, -1,
        },//压龙洞
        {
            0, 45002, 62003, 52001,
            1, 62006, -1, -1,
            2, 45002, 52002, 62002,
            3, 45002, 52002, 59002,
            4, 52003, 59003, -1,
            5, 45002, 52003, 59001,
            6, 52003, 59003, -1,
            7, 52003, 59003, -1,
            8, 104001, 52002, 45002,
        },//万妖涧
        {
            0, 44002, 58003, -1,
            1, 44002, 51001, 58003,
            2, 44002, 51002, 58002,
            3, 51002, 56002, 58002,
            4, 51002, 56002, 58002,
            5, 51003, 58003, -1,
            6, 51003, 58003, -1,
            7, 51003, 58003, -1,
            8, 105006, -1, -1,
        },//狐仙庙
        {
            0, 61002, 47002, 48002,
            1, 61002, 47002, 48002,
            2, 54002, 47002, 48002,
            3, 54002, 61002, 63002,
            4, 61004, 54002, -1,
            5, 61004, 54002, -1,
            6, 61004, 54002, -1,
            7, 61003, 54003, -1,
            8, 61002, 54004, -1,
            9, 106006, -1, -1,
        },//九环洞
        {
            0, 60003, 46003, -1,
            1, 60002, 46002, 56002,
            2, 53002, 46002, 56002,
            3, 60002, 46002, 56002,
            4, 53002, 60004, -1,
            5, 53003, 60003, -1,
            6, 53003, 60003, -1,
            7, 53004, 60002, -1,
            8, 107006, -1, -1,
        },//九环河
        {
            0, 43002, 49002, 57002,
            1, 43002, 49002, 57002,
            2, 43002, 50002, 57002,
            3, 43002, 50002, 57002,
            4, 43002, 50002, 57002,
            5, 50003, 57003, -1,
            6, 50003, 57003, -1,
            7, 50003, 57003, -1,
            8, 50002, 57002, 56002,
            9, 50002, 57002, 56002,
            10, 50004, 57002, -1,
            11, 108001, 50004, -1,
        },//迷识林
        {
            0, 66002, 73002, 76002,
            1, 73002, 76004, -1,
            2, 73003, 76003, -1,
            3, 76006, -1, -1,
            4, 66002, 73002, 76002,
            5, 73003, 77003, -1,
            6, 76004, 73002, -1,
            7, 73006, -1, -1,
            8, 73006, -1, -1,
            9, 109006, -1, -1,
        },//雷云山
        {
            0, 65002, 72002, 77002,
            1, 65002, 72002, 77002,
            2, 65002, 72002, 77002,
            3, 65003, 72003, -1,
            4, 65003, 72003, -1,
            5, 65002, 72004, -1,
            6, 72006, -1, -1,
            7, 72006, -1, -1,
            8, 72006, -1, -1,
            9, 110006, -1, -1,
        },//摩云洞
        {
            0, 68004, 75002, -1,
            1, 68004, 75002, -1,
            2, 68004, 75002, -1,
            3, 68004, 75002, -1,
            4, 68002, 75004, -1,
            5, 68002, 75004, -1,
            6, 68002, 75004, -1,
            7, 68002, 75004, -1,
            8, 68002, 75004, -1,
            9, 111006, -1, -1,
        },//阴雨林
        {
            0, 67002, 75002, 77002,
            1, 67002, 75002, 77002,
            2, 67002, 75002, 77002,
            3, 67003, 75003, -1,
            4, 67003, 75003, -1,
            5, 67003, 75003, -1,
            6, 67003, 75003, -1,
            7, 75006, -1, -1,
            8, 75006, -1, -1,
            9, 75006, -1, -1,
            10, 75006, -1, -1,
            11, 112001, 75004, -1,
        },//玄阴海
        {
            0, 64004, 71002, -1,
            1, 64002, 71002, 77002,
            2, 64002, 71002, 77002,
            3, 64002, 71002, 77002,
            4, 64002, 71004, -1,
            5, 64002, 71004, -1,
            6, 71006, -1, -1,
            7, 71006, -1, -1,
            8, 71003, 77003, -1,
            9, 71003, 77003, -1,
            10, 71003, 77003, -1,
            11, 71003, 64003, -1,
            12, 71003, 64003, -1,
            13, 71003, 64003, -1,
            14, 113001, 71004, -1,
        },//蟒神庙
        {
            0, 89002, 89002, 90002,
            1, 90002, 89004, -1,
            2, 82002, 89002, 90002,
            3, 82002, 89002, 90002,
            4, 82003, 89003, -1,
            5, 82003, 89003, -1,
            6, 82003, 89003, -1,
            7, 82003, 89003, -1,
            8, 82003, 89003, -1,
            9, 114001, 89003, 82003,
        },//翠屏谷
        {
            0, 88002, 88002, 88002,
            1, 81002, 88002, 91002,
            2, 82002, 88002, 91002,
            3, 88002, 88002, 88002,
            4, 90002, 90002, 90002,
            5, 87002, 91002, 87002,
            6, 88002, 88002, 81002,
            7, 81002, 81002, 88002,
            8, 81002, 81002, 88002,
            9, 115001, 88003, 81003,
        },//皓庭湖
        {
            0, 78002, 78002, 78002,
            1, 78002, 85002, 85002,
            2, 85002, 85002, 85002,
            3, 78002, 85002, 85002,
            4, 78002, 78002, 78002,
            5, 78002, 85002, 85002,
            6, 86002, 91002, 91002,
            7, 91002, 91002, 79002,
            8, 79003, 86002, 86002,
            9, 116001, 78003, 85003,
        },//落伽山
        {
            0, 90002, 90002, 90002,
            1, 90002, 91002, 91002,
            2, 80002, 87002, 87002,
            3, 80002, 80002, 91002,
            4, 90002, 90002, 85002,
            5, 90002, 86002, 86002,
            6, 79002, 79002, 79002,
            7, 86002, 86002, 86002,
            8, 90002, 90002, 79002,
            9, 90002, 90002, 86002,
            10, 86002, 86002, 86002,
            11, 117001, 86003, 90003,
        },//火云洞
        {
            0, 80002, 80002, 87002,
            1, 87002, 87002, 87002,
            2, 91002, 91002, 91002,
            3, 88002, 88002, 88002,
            4, 88002, 90002, 90002,
            5, 90002, 90002, 80002,
            6, 82002, 82002, 80002,
            7, 80002, 80002, 87002,
            8, 91002, 91002, 99002,
            9, 90003, 90002, 91002,
            10, 82002, 82002, 89002,
            11, 89002, 89002, 90002,
            12, 90002, 90002, 82002,
            13, 85002, 86002, 86002,
            14, 118001, 89003, 90003,
        },//雷音宝刹
        {
            0, 1000, -1, -1,
            1, 1000, -1, -1,
        },//霖雨村
        {
            0, 1000, -1, -1,
            1, 1000, -1, -1,
        },//黑风城
        {
            0, 1000, -1, -1,
            1, 1000, -1, -1,
        },//妖云城
    };
    // Per map: name, recommended level, recommended weapon, recommended transformation, entry hint.
    private static String[][] mapAdvice = {
        {
            "\t\u82b1\u679c\u5c710\t", "\t90\t", "\t\u4e09\u7ea7\u591c\u9b54\u65ad\u9b42\u68cd\t", "\t\u65e0\t", "\t\u65e0\t",
        },
        {
            "\t\u9716\u96e8\u6d1e1\t", "\t5\t", "\t\u4e00\u7ea7\u96d5\u82b1\u68cd\t", "\t\u5c0f\u7334\u672c\u4f53\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u8001\u6811\u5cad2\t", "\t10\t", "\t\u4e8c\u7ea7\u9752\u85e4\u68cd\t", "\t\u5bd2\u51b0\u6563\u4ed9\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u718a\u738b\u6d1e3\t", "\t20\t", "\t\u4e09\u7ea7\u9752\u85e4\u68cd\t", "\t\u8ff7\u9999\u82b1\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u78a7\u6ce2\u6f6d4\t", "\t24\t", "\t\u4e00\u7ea7\u78a7\u7389\u68d2\t", "\t\u5f00\u5c71\u5de8\u718a\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u6c34\u7075\u6d1e5\t", "\t27\t", "\t\u4e8c\u7ea7\u78a7\u7389\u68d2\t", "\t\u5f00\u5c71\u5de8\u718a\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u6076\u9b3c\u67976\t", "\t30\t", "\t\u4e09\u7ea7\u78a7\u7389\u68d2\t", "\t\u5de1\u5c71\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u9ed1\u98ce\u67977\t", "\t34\t", "\t\u4e00\u7ea7\u9644\u9b54\u795e\u68d2\t", "\t\u5c0f\u7334\u672c\u4f53\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u9ed1\u6c34\u6cb38\t", "\t37\t", "\t\u4e8c\u7ea7\u9644\u9b54\u795e\u68d2\t", "\t\u7384\u51b0\u6563\u4ed9\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u9ed1\u98ce\u6d1e9\t", "\t40\t", "\t\u4e09\u7ea7\u9644\u9b54\u795e\u68d2\t", "\t\u68a6\u8ff7\u5a9a\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u6eaa\u6d1e\u6cb310\t", "\t44\t", "\t\u4e00\u7ea7\u7389\u6811\u68a8\u82b1\u68cd\t", "\t\u62e6\u8def\u6076\u718a\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u4e94\u8574\u5e9911\t", "\t47\t", "\t\u4e8c\u7ea7\u7389\u6811\u68a8\u82b1\u68cd\t", "\t\u78a7\u773c\u6c34\u7cbe\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u538b\u9f99\u6d1e12\t", "\t50\t", "\t\u4e09\u7ea7\u7389\u6811\u68a8\u82b1\u68cd\t", "\t\u5148\u950b\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u4e07\u5996\u6da713\t", "\t52\t", "\t\u4e00\u7ea7\u78a7\u6c34\u6e38\u9f99\u68d2\t", "\t\u5148\u950b\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u72d0\u4ed9\u5e9914\t", "\t54\t", "\t\u4e8c\u7ea7\u78a7\u6c34\u6e38\u9f99\u68d2\t", "\t\u591c\u6708\u8760\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u4e5d\u73af\u6d1e15\t", "\t56\t", "\t\u4e8c\u7ea7\u78a7\u6c34\u6e38\u9f99\u68d2\t", "\t\u9738\u5c71\u718a\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u4e5d\u73af\u6cb316\t", "\t58\t", "\t\u4e09\u7ea7\u78a7\u6c34\u6e38\u9f99\u68d2\t", "\t\u591c\u53c9\u6c34\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u8ff7\u8bc6\u679717\t", "\t60\t", "\t\u4e09\u7ea7\u78a7\u6c34\u6e38\u9f99\u68d2\t", "\t\u591c\u53c9\u6c34\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u96f7\u4e91\u5c7118\t", "\t62\t", "\t\u4e00\u7ea7\u591c\u9b54\u65ad\u9b42\u68cd\t", "\t\u55dc\u8840\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u6469\u4e91\u6d1e19\t", "\t64\t", "\t\u4e8c\u7ea7\u591c\u9b54\u65ad\u9b42\u68cd\t", "\t\u5c0f\u7334\u672c\u4f53\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u9634\u96e8\u679720\t", "\t66\t", "\t\u4e8c\u7ea7\u591c\u9b54\u65ad\u9b42\u68cd\t", "\t\u5578\u98ce\u5c45\u58eb\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u7cbe\u82f1\u654c\u4eba\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u4eec\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u7384\u9634\u6d7721\t", "\t68\t", "\t\u4e09\u7ea7\u591c\u9b54\u65ad\u9b42\u68cd\t", "\t\u8d64\u70bc\u718a\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u87d2\u795e\u5e9922\t", "\t70\t", "\t\u4e09\u7ea7\u591c\u9b54\u65ad\u9b42\u68cd\t", "\t\u6df7\u4e16\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u7fe0\u5c4f\u8c3723\t", "\t72\t", "\t\u4e00\u7ea7\u4e09\u754c\u5723\u5c0a\u68d2\t", "\t\u5f69\u7ffc\u8776\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u7693\u5ead\u6e5624\t", "\t74\t", "\t\u4e8c\u7ea7\u4e09\u754c\u5723\u5c0a\u68d2\t", "\t\u8d64\u70bc\u718a\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u843d\u4f3d\u5c7125\t", "\t76\t", "\t\u4e8c\u7ea7\u4e09\u754c\u5723\u5c0a\u68d2\t", "\t\u5e7d\u51a5\u6c34\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u706b\u4e91\u6d1e26\t", "\t78\t", "\t\u4e09\u7ea7\u4e09\u754c\u5723\u5c0a\u68d2\t", "\t\u6df7\u4e16\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
        {
            "\t\u96f7\u97f3\u5b9d\u523927\t", "\t80\t", "\t\u4e09\u7ea7\u4e09\u754c\u5723\u5c0a\u68d2\t", "\t\u6df7\u4e16\u5c0f\u5996\t", "\t\u524d\u65b9\u5c06\u51fa\u73b0\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u4ed6\u624d\u80fd\u8fd4\u56de\t",
        },
    };
    /**
     * Display names indexed by map number, with 31 entries to match the 31 grids in mapLayouts and
     * the 31 group lists in roomMonsters, so index n names the map that loadMap(n) builds.
     */
    public static String[] mapNames = {
        "\u82b1\u679c\u5c71", "\u9716\u96e8\u6d1e", "\u8001\u6811\u5cad", "\u718a\u738b\u6d1e", "\u78a7\u6ce2\u6f6d", "\u6c34\u7075\u6d1e", "\u6076\u9b3c\u6797", "\u9ed1\u98ce\u6797", "\u9ed1\u6c34\u6cb3", "\u9ed1\u98ce\u6d1e",
        "\u6eaa\u6d1e\u6cb3", "\u4e94\u8574\u5e99", "\u538b\u9f99\u6d1e", "\u4e07\u5996\u6da7", "\u72d0\u4ed9\u5e99", "\u4e5d\u73af\u6d1e", "\u4e5d\u73af\u6cb3", "\u8ff7\u8bc6\u6797", "\u96f7\u4e91\u5c71", "\u6469\u4e91\u6d1e",
        "\u9634\u96e8\u6797", "\u7384\u9634\u6d77", "\u87d2\u795e\u5e99", "\u7fe0\u5c4f\u8c37", "\u7693\u5ead\u6e56", "\u843d\u4f3d\u5c71", "\u706b\u4e91\u6d1e", "\u96f7\u97f3\u5b9d\u5239", "\u9716\u96e8\u6751", "\u9ed1\u98ce\u57ce",
        "\u5996\u4e91\u57ce",
    };

    /**
     * Index of the loaded map into mapLayouts, roomMonsters and mapAdvice. It starts at 1, but
     * tiles is not built until loadMap is called, so this starting value alone gives the movement
     * methods nothing to work on.
     */
    public static int currentMap = 1;
    /**
     * Parsed grid of the loaded map, indexed as tiles[row][column], so lookups are always
     * tiles[cursorY][cursorX]. Cells whose spec is "null" stay null, and every method that
     * dereferences a tile has to avoid them.
     */
    public static MapSpec[][] tiles;
    /**
     * Tile under the cursor. Each method that moves the cursor reassigns it from tiles, and its
     * order field is the key used to find the room's row in roomMonsters.
     */
    public static MapSpec currentTile;
    /**
     * Column index of the cursor, the second index into tiles.
     */
    public static int cursorX;
    /**
     * Row index of the cursor, the first index into tiles.
     */
    public static int cursorY;
    /**
     * Column the cursor held before the last moveCursor call. loadMap and selectTileById set it
     * equal to cursorX, so after a jump there is no earlier cell to return to.
     */
    public static int previousX;
    /**
     * Row counterpart of previousX, updated at the same points.
     */
    public static int previousY;
    /**
     * Three monster group values for the current room, each in the type * 1000 + amount form of
     * roomMonsters, or -1 where the table has none. The array object is never replaced, only
     * overwritten in place, so any holder of this reference sees every update.
     */
    public static int[] currentMonsters = new int[3];
    /**
     * Tile that the last previewMove call looked at. It is null when that neighbouring cell is
     * empty, and no other method changes it.
     */
    public static MapSpec previewTile;

    /**
     * Builds tiles for the given map, finds the start room and loads its monster groups. Map must
     * be a valid index into mapLayouts (0 to 30), or the array access throws.
     */
    public static void loadMap(int map) {
        // Set before anything else, because each later line of the method indexes the tables
        // through currentMap, not through the parameter.
        currentMap = map;
        // Every row is sized to the width of row 0 of the layout, so every row of a layout must
        // have that many cells. A longer row would overflow the allocated row inside the loop.
        tiles = new MapSpec[mapLayouts[currentMap].length][mapLayouts[currentMap][0].length];
        for (int i = 0; i < mapLayouts[currentMap].length; i++) {
            for (int j = 0; j < mapLayouts[currentMap][i].length; j++) {
                // Cells are padded with tabs, so the text is stripped before the test: "\tnull\t"
                // becomes "null" and is skipped, leaving that tile null. Any other text, "bigmap"
                // included, is handed to MapSpec.
                if (!stripTabs(mapLayouts[currentMap][i][j]).equals("null")) {
                    // MapSpec gets the tab-free text, the same string the "null" test just
                    // checked.
                    tiles[i][j] = new MapSpec(stripTabs(mapLayouts[currentMap][i][j]));
                    // a room of type 0 is where the player starts
                    if (tiles[i][j].type == 0) {
                        // The column index j becomes cursorX and the row index i becomes cursorY,
                        // matching the tiles[cursorY][cursorX] order used elsewhere.
                        cursorX = j;
                        cursorY = i;
                        // Previous position equals the start position, so right after loading
                        // there is no earlier cell recorded.
                        previousX = cursorX;
                        previousY = cursorY;
                        // The scan runs over the whole grid without stopping, so if several rooms
                        // had type 0 the last one in row-major order would end up as the start.
                        currentTile = tiles[i][j];
                    }
                }
            }
        }
        // Walks the flat table four ints at a time: index i holds a room order and i+1 to i+3 hold
        // its groups. Example for map 3: if currentTile.order is 6, the match comes at i = 24,
        // giving 94001, 5004 and -1, that is type 94 with 1 monster, type 5 with 4 monsters and an
        // empty slot.
        for (int i = 0; i < roomMonsters[currentMap].length; i += 4) {
            // The first group whose order equals the tile's order wins. Unlike moveCursor and
            // selectTileById, this method does not fill currentMonsters with -1 first, so if no
            // group matches, the array keeps whatever it held before.
            if (roomMonsters[currentMap][i] == currentTile.order) {
                currentMonsters[0] = roomMonsters[currentMap][i + 1];
                currentMonsters[1] = roomMonsters[currentMap][i + 2];
                currentMonsters[2] = roomMonsters[currentMap][i + 3];
                // Return ends both the loop and the method as soon as a match is copied, so any
                // later group with the same order is never read.
                return;
            }
        }
    }

    /**
     * Looks at the cell one step from the cursor in the given direction, without moving the cursor
     * or changing currentTile or currentMonsters.
     */
    public static void previewMove(int direction) {
        int nextY = cursorY;
        int nextX = cursorX;
        // Direction codes: 0 adds one to the row, 1 subtracts one from the row, 2 subtracts one
        // from the column and 3 adds one to the column. Any other value falls through the switch,
        // and previewTile becomes the tile under the cursor.
        switch (direction) {
            case 0:
                nextY++;
                break;
            case 1:
                nextY--;
                break;
            case 2:
                nextX--;
                break;
            case 3:
                nextX++;
                break;
        }
        // No bounds test is made, so the caller must keep the neighbour inside the grid or an
        // ArrayIndexOutOfBoundsException follows. Inside the grid, an empty cell gives a null
        // previewTile.
        previewTile = tiles[nextY][nextX];
    }

    /**
     * Steps the cursor one cell using the same direction codes as previewMove, then reloads
     * currentTile and currentMonsters for the new cell.
     */
    public static void moveCursor(int direction) {
        // The old position is saved before the switch changes cursorX or cursorY, so previousX and
        // previousY always hold the cell just left.
        previousX = cursorX;
        previousY = cursorY;
        switch (direction) {
            case 0:
                cursorY++;
                break;
            case 1:
                cursorY--;
                break;
            case 2:
                cursorX--;
                break;
            case 3:
                cursorX++;
                break;
        }
        // The target cell must be in range and not null, because currentTile.order is read a few
        // lines below and a null tile there throws NullPointerException. Checking the cell first
        // with previewMove avoids this.
        currentTile = tiles[cursorY][cursorX];
        // All three slots are cleared to -1 before the lookup, so a room with no group in
        // roomMonsters ends with all -1 rather than the previous room's monsters.
        currentMonsters[0] = -1;
        currentMonsters[1] = -1;
        currentMonsters[2] = -1;
        // Same stride-four lookup as in loadMap. Example on map 2: moving with direction 0 from
        // (x=3, y=0) lands on tiles[1][3]. If that tile's order is 3, the match comes at i = 12
        // and copies 3005, -1, -1, that is type 3 with 5 monsters.
        for (int i = 0; i < roomMonsters[currentMap].length; i += 4) {
            if (roomMonsters[currentMap][i] == currentTile.order) {
                currentMonsters[0] = roomMonsters[currentMap][i + 1];
                currentMonsters[1] = roomMonsters[currentMap][i + 2];
                currentMonsters[2] = roomMonsters[currentMap][i + 3];
                return;
            }
        }
    }

    /**
     * Moves the cursor straight to the room whose order equals id, then refreshes currentTile and
     * currentMonsters the same way moveCursor does.
     */
    public static void selectTileById(int id) {
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                // Null cells are skipped first, because reading order from an empty cell would
                // throw.
                if (tiles[i][j] == null) {
                    continue;
                } else if (tiles[i][j].order == id) {
                    cursorX = j;
                    cursorY = i;
                    previousX = cursorX;
                    previousY = cursorY;
                    currentTile = tiles[cursorY][cursorX];
                    // break leaves only the inner column loop, and the outer loop goes on to later
                    // rows. If several rooms share an order, the first match in the last row that
                    // has one decides the final position.
                    break;
                }
            }
        }
        // Read again after the search so that currentTile is set even when no room matched id. In
        // that case the cursor is unchanged and this simply re-reads the tile it is on.
        currentTile = tiles[cursorY][cursorX];
        // Cleared to -1 before the lookup, as in moveCursor, so an order with no group leaves all
        // three slots empty.
        currentMonsters[0] = -1;
        currentMonsters[1] = -1;
        currentMonsters[2] = -1;
        // Stride-four lookup keyed on the order of the tile just selected; the first matching
        // group is copied and the method returns.
        for (int i = 0; i < roomMonsters[currentMap].length; i += 4) {
            if (roomMonsters[currentMap][i] == currentTile.order) {
                currentMonsters[0] = roomMonsters[currentMap][i + 1];
                currentMonsters[1] = roomMonsters[currentMap][i + 2];
                currentMonsters[2] = roomMonsters[currentMap][i + 3];
                return;
            }
        }
    }

    /**
     * Re-reads the tile under the cursor and its monster groups without moving, for use after
     * tiles or the cursor have been changed directly.
     */
    public static void refreshTileInfo() {
        // Taken from tiles at the current cursor, so cursorX and cursorY must already point at a
        // non-null cell or the order check below throws.
        currentTile = tiles[cursorY][cursorX];
        // As in loadMap, currentMonsters is not cleared first, so if no group's order matches, the
        // three slots keep their previous values.
        for (int i = 0; i < roomMonsters[currentMap].length; i += 4) {
            if (roomMonsters[currentMap][i] == currentTile.order) {
                currentMonsters[0] = roomMonsters[currentMap][i + 1];
                currentMonsters[1] = roomMonsters[currentMap][i + 2];
                currentMonsters[2] = roomMonsters[currentMap][i + 3];
                return;
            }
        }
    }

    /**
     * Returns a copy of s with every tab removed and all other characters kept in order, including
     * spaces. For example, "\t24\t" becomes "24". A null s throws NullPointerException at
     * toCharArray.
     */
    private static String stripTabs(String s) {
        char[] tmp = s.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tmp.length; i++) {
            // Only the tab character is dropped. Tabs in the middle of the text are removed as
            // well as those at either end.
            if (tmp[i] != '\t') {
                sb.append(tmp[i]);
            }
        }
        // An input made only of tabs yields an empty string.
        return sb.toString();
    }

    /**
     * Joins the level, weapon and transformation advice of the current map, each preceded by its
     * label and an R and followed by D, except that no D follows the last value. mapAdvice has
     * rows only for maps 0 to 27, so a town map index (28 to 30) throws
     * ArrayIndexOutOfBoundsException here.
     */
    public static String describeCurrent() {
        // The inner buffer joins the raw weapon field, the middle text and the stripped
        // transformation, and the outer stripTabs then removes the weapon's tabs. Example for map
        // 1: the level field "\t5\t" becomes "5", so the text starts with the first label followed
        // by "R5D,".
        return new StringBuffer().append("建议等级R").append(stripTabs(mapAdvice[currentMap][1])).append("D,建议武器R").append(stripTabs(new StringBuffer().append(mapAdvice[currentMap][2]).append("D,建议变身R").append(stripTabs(mapAdvice[currentMap][3])).toString())).toString();

    }

    /**
     * Returns the fifth advice field of the current map with its tabs removed. Like
     * describeCurrent, it needs currentMap between 0 and 27, since mapAdvice has no rows for the
     * last three maps.
     */
    public static String getHint() {
        return stripTabs(mapAdvice[currentMap][4]);
    }
}
