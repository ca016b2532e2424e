/*
 * World-map scene: init turns the static node table and the cell positions of sprite frame 0 into
 * per-node rows of position, terrain type and map id, then picks the unlocked range and current
 * node from the active quest step. Each update runs exactly one mode: a blink countdown for newly
 * unlocked nodes, a scroll of the view toward a saved offset, or cursor input that snaps to nearby
 * nodes and, on fire, loads the chosen map. paint draws the map, node icons and markers, then
 * either a detail panel with a scrolling description or a hint panel. readState must run before
 * init so that a saved selection gets its banner rebuilt.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapScreen implements GameScene {
   private GameMain game;
   /**
    * Four players load "/UI_DDT" separately so each can keep its own animation frame; uiSheet
    * loads "/UI_xdt" for the panels.
    */
   private AnimationPlayer mapSheet;
   private AnimationPlayer selectSheet;
   private AnimationPlayer currentSheet;
   private AnimationPlayer effectSheet;
   private AnimationPlayer uiSheet;
   /**
    * Either 0 or 1, set from the cursor's Y by the vertical keys; it picks the uiSheet frame and
    * the uiFrames row for both panel kinds.
    */
   private int layoutIndex = 0;
   /**
    * Map scroll offset, kept between canvas size minus view size and 0 so the 360x360 map never
    * leaves a gap at the canvas edge.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Cursor position in map coordinates, not screen coordinates.
    */
   private int playerX = 68;
   private int playerY = 159;
   /**
    * Per-node columns filled by init: node index, x, y, terrain type (0 to 4, or -1 for an unknown
    * word) and map id.
    */
   private static int[][] nodeData;
   /**
    * Only columns 0 (name) and 1 (description) are filled.
    */
   private static String[][] nodeNames;
   // Columns: index, name, map id, terrain, description (each wrapped in tabs)
   private static String[][] nodeTable = new String[][] {
      {"\t0\t", "\t霖雨洞\t", "\t1\t", "\t山洞\t", "\tB建议等级D：1-5。R精英敌人D：山猪怪。G掉落卡片D：无；G建议变身D：小猴本体。G建议武器D：1级雕花棍。\t"},
      {"\t1\t", "\t霖雨村\t", "\t28\t", "\t主城\t", "\t一座风景秀丽的小村庄。村里可恢复状态；购买药品、卡片；进化武器。\t"},
      {"\t2\t", "\t老树岭\t", "\t2\t", "\t森林\t", "\tB建议等级D：5-10。R精英敌人D：寒冰散仙。G掉落卡片D：寒冰散仙卡；G建议变身D：小猴本体。G建议武器D：1级青藤棍。\t"},
      {"\t3\t", "\t熊王洞\t", "\t3\t", "\t山洞\t", "\tB建议等级D：10-20。R精英敌人D：迷香花妖。G掉落卡片D：迷香花妖卡；G建议变身D：寒冰散仙。G建议武器D：2级青藤棍。\t"},
      {"\t4\t", "\t碧波潭\t", "\t4\t", "\t海底\t", "\tB建议等级D：20-24。R精英敌人D：开山巨熊。G掉落卡片D：开山巨熊卡；G建议变身D：迷香花妖。G建议武器D：1级碧玉棒。\t"},
      {"\t5\t", "\t水灵洞\t", "\t5\t", "\t山洞\t", "\tB建议等级D：24-27。R精英敌人D：巡海水怪。G掉落卡片D：巡海水怪卡；G建议变身D：开山巨熊。G建议武器D：2级碧玉棒。\t"},
      {"\t6\t", "\t恶鬼林\t", "\t6\t", "\t森林\t", "\tB建议等级D：27-30。R精英敌人D：巡山小妖。G掉落卡片D：巡山小妖卡；G建议变身D：巡海水怪。G建议武器D：3级碧玉棒。\t"},
      {"\t7\t", "\t黑风城\t", "\t29\t", "\t主城\t", "\t一座建在山间的小城。城里可恢复状态；购买药品、卡片；进化武器。\t"},
      {"\t8\t", "\t黑风林\t", "\t7\t", "\t森林\t", "\tB建议等级D：30-34。R精英敌人D：白头雕。G掉落卡片D：无；G建议变身D：巡山小妖。G建议武器D：1级附魔神棒。\t"},
      {"\t9\t", "\t黑水河\t", "\t8\t", "\t海底\t", "\tB建议等级D：34-37。R精英敌人D：玄冰散仙。G掉落卡片D：玄冰散仙卡；G建议变身D：小猴本体。G建议武器D：2级附魔神棒。\t"},
      {"\t10\t", "\t黑风洞\t", "\t9\t", "\t山洞\t", "\tB建议等级D：37-40。R精英敌人D：梦迷媚妖。G掉落卡片D：梦迷媚妖卡；G建议变身D：玄冰散仙。G建议武器D：3级附魔神棒。\t"},
      {"\t11\t", "\t溪洞河\t", "\t10\t", "\t海底\t", "\tB建议等级D：40-44。R精英敌人D：拦路恶熊。G掉落卡片D：拦路恶熊卡；G建议变身D：梦迷媚妖。G建议武器D：1级玉树梨花棍。\t"},
      {"\t12\t", "\t五蕴庙\t", "\t11\t", "\t寺庙\t", "\tB建议等级D：44-47。R精英敌人D：碧眼水精。G掉落卡片D：碧眼水精卡；G建议变身D：拦路恶熊。G建议武器D：2级玉树梨花棍。\t"},
      {"\t13\t", "\t压龙洞\t", "\t12\t", "\t山洞\t", "\tB建议等级D：47-50。R精英敌人D：先锋小妖。G掉落卡片D：先锋小妖卡；G建议变身D：碧眼水精。G建议武器D：3级玉树梨花棍。\t"},
      {"\t14\t", "\t妖云城\t", "\t30\t", "\t主城\t", "\t一座车水马龙的城市。城里可恢复状态；购买药品、卡片；进化武器。\t"},
      {"\t15\t", "\t万妖涧\t", "\t13\t", "\t森林\t", "\tB建议等级D：50-52。R精英敌人D：青风居士。G掉落卡片D：青风居士卡；G建议变身D：小猴本体。G建议武器D：1级碧水游龙棒。\t"},
      {"\t16\t", "\t狐仙庙\t", "\t14\t", "\t寺庙\t", "\tB建议等级D：52-54。R精英敌人D：夜月蝠妖。G掉落卡片D：夜月蝠妖卡；G建议变身D：青风居士。G建议武器D：2级碧水游龙棒。\t"},
      {"\t17\t", "\t九环洞\t", "\t15\t", "\t山洞\t", "\tB建议等级D：54-56。R精英敌人D：霸山熊妖。G掉落卡片D：霸山熊妖卡；G建议变身D：夜月蝠妖。G建议武器D：2级碧水游龙棒。\t"},
      {"\t18\t", "\t九环河\t", "\t16\t", "\t海底\t", "\tB建议等级D：56-58。R精英敌人D：夜叉水妖。G掉落卡片D：夜叉水妖卡；G建议变身D：霸山熊妖。G建议武器D：3级碧水游龙棒。\t"},
      {"\t19\t", "\t迷识林\t", "\t17\t", "\t森林\t", "\tB建议等级D：58-60。R精英敌人D：嗜血小妖。G掉落卡片D：嗜血小妖卡；G建议变身D：夜叉水妖。G建议武器D：3级碧水游龙棒。\t"},
      {"\t20\t", "\t雷云山\t", "\t18\t", "\t森林\t", "\tB建议等级D：60-62。R精英敌人D：啸风居士。G掉落卡片D：啸风居士卡；G建议变身D：嗜血小妖。G建议武器D：1级夜魔断魂棍。\t"},
      {"\t21\t", "\t摩云洞\t", "\t19\t", "\t山洞\t", "\tB建议等级D：62-64。R精英敌人D：彩翼蝶妖。G掉落卡片D：彩翼蝶妖卡；G建议变身D：啸风居士。G建议武器D：2级夜魔断魂棍。\t"},
      {"\t22\t", "\t阴雨林\t", "\t20\t", "\t森林\t", "\tB建议等级D：64-66。R精英敌人D：赤炼熊妖。G掉落卡片D：赤炼熊妖卡；G建议变身D：彩翼蝶妖。G建议武器D：2级夜魔断魂棍。\t"},
      {"\t23\t", "\t玄阴海\t", "\t21\t", "\t海底\t", "\tB建议等级D：66-68。R精英敌人D：幽冥水妖。G掉落卡片D：幽冥水妖卡；G建议变身D：赤炼熊妖。G建议武器D：3级夜魔断魂棍。\t"},
      {"\t24\t", "\t蟒神庙\t", "\t22\t", "\t寺庙\t", "\tB建议等级D：68-70。R精英敌人D：混世小妖。G掉落卡片D：混世小妖卡；G建议变身D：幽冥水妖。G建议武器D：3级夜魔断魂棍。\t"},
      {"\t25\t", "\t翠屏谷\t", "\t23\t", "\t森林\t", "\tB建议等级D：70-72。R精英敌人D：震地系敌人。G掉落卡片D：无；G建议变身D：破甲系。G建议武器D：1级三界圣尊棒。\t"},
      {"\t26\t", "\t皓庭湖\t", "\t24\t", "\t海底\t", "\tB建议等级D：72-74。R精英敌人D：粘滞系敌人。G掉落卡片D：无；G建议变身D：震地系。G建议武器D：2级三界圣尊棒。\t"},
      {"\t27\t", "\t落伽山\t", "\t25\t", "\t森林\t", "\tB建议等级D：74-76。R精英敌人D：敏捷系敌人。G掉落卡片D：无；G建议变身D：粘滞系。G建议武器D：2级三界圣尊棒。\t"},
      {"\t28\t", "\t火云洞\t", "\t26\t", "\t山洞\t", "\tB建议等级D：76-78。R精英敌人D：空中敌人，破甲系敌人。G掉落卡片D：无；G建议变身D：敏捷系、冰冻系。G建议武器D：3级三界圣尊棒。\t"},
      {"\t29\t", "\t雷音宝刹\t", "\t27\t", "\t寺庙\t", "\tB建议等级D：78-80。R精英敌人D：空中敌人，震地系敌人。G掉落卡片D：无；G建议变身D：敏捷系、破甲系。G建议武器D：3级三界圣尊棒。\t"}
   };
   /**
    * Cells of map frame 0, read by node row, so the frame needs at least one cell per nodeTable
    * row.
    */
   private Cell[] mapFrames;
   /**
    * Cells of uiSheet frames 0 to 3; rows 0 and 1 are detail-panel layouts and rows 2 and 3 are
    * hint-panel layouts, which paint reaches as layoutIndex + 2.
    */
   private Cell[][] uiFrames;
   private WrappedText banner;
   private boolean hasTarget = false;
   /**
    * Stays -1 until the cursor snaps to a node or readState restores a value.
    */
   private int selectedIndex = -1;
   private String moveHint = "2、4、6、8移动 5键进入";
   private String enterHint = "5键进入";
   /**
    * Indexed by GameState.findActiveIndex(); column 0 becomes targetMapId, the highest node index
    * shown, and column 1 becomes lastMapId, the node with the current marker. For example, row 14
    * {3, 1} shows nodes 0 to 3 and marks node 1.
    */
   private int[][] questNodes = new int[][] {
      {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 1},
      {2, 2}, {2, 2}, {3, 3}, {3, 3}, {3, 1}, {4, 4}, {5, 5}, {5, 5}, {6, 6}, {7, 7},
      {8, 8}, {9, 9}, {10, 10}, {10, 10}, {10, 7}, {11, 11}, {12, 12}, {13, 13}, {14, 14}, {15, 15},
      {15, 15}, {16, 16}, {17, 17}, {18, 18}, {19, 19}, {19, 19}, {19, 14}, {20, 20}, {21, 21}, {22, 22},
      {23, 23}, {23, 23}, {24, 24}, {24, 24}, {24, 24}
   };
   /**
    * Holds the targetMapId from before init overwrote it; nodes above it are the ones that blink.
    */
   private int maxReached = 0;
   private boolean introActive = false;
   /**
    * Counts down once per update; paint shows blinking nodes only on odd values.
    */
   private int introTimer = 18;
   private int viewWidth = 360;
   private int viewHeight = 360;
   /**
    * Scroll destination; init sets it to the offset held before recentering on the current node,
    * so the view later scrolls back there.
    */
   private int targetX;
   private int targetY;
   private boolean scrolling = false;
   private int bannerOffset = 0;
   /**
    * Set by readState when a selection was saved, so init knows to rebuild the banner.
    */
   private boolean restored = false;
   /**
    * Hint lines produced by wrapText and drawn in the hint panel.
    */
   private Vector lines = new Vector();
   /**
    * Checked in init, which shows one message and then clears the flag through
    * game.worldMapScreen.
    */
   public boolean newGamePlus = false;

   public MapScreen(GameMain game) {
      this.game = game;
   }

   /**
    * Releases all five players; calling it before init, or twice, dereferences null.
    */
   public final void dispose() {
      this.mapSheet.release();
      this.mapSheet = null;
      this.selectSheet.release();
      this.selectSheet = null;
      this.currentSheet.release();
      this.currentSheet = null;
      this.effectSheet.release();
      this.effectSheet = null;
      this.uiSheet.release();
      this.uiSheet = null;
   }

   /**
    * Matches nodeId against the map id column (nodeTable[i][2]), not the row index, and maps the
    * terrain word to city 0, forest 1, temple 2, cave 3 or sea floor 4. For example, id 28 finds
    * row 1, a city, and returns 0. It reads nodeTable directly, so it works before init, and
    * returns -1 when no row has that map id.
    */
   public static int terrainTypeOf(int nodeId) {
      for(int i = 0; i < nodeTable.length; ++i) {
         if (Integer.valueOf(stripTabs(nodeTable[i][2])) == nodeId) {
            int type = -1;
            if (stripTabs(nodeTable[i][3]).equals("主城")) {
               type = 0;
            } else if (stripTabs(nodeTable[i][3]).equals("森林")) {
               type = 1;
            } else if (stripTabs(nodeTable[i][3]).equals("寺庙")) {
               type = 2;
            } else if (stripTabs(nodeTable[i][3]).equals("山洞")) {
               type = 3;
            } else if (stripTabs(nodeTable[i][3]).equals("海底")) {
               type = 4;
            }

            return type;
         }
      }

      return -1;
   }

   public final void init() {
      this.mapSheet = new AnimationPlayer("/UI_DDT");
      this.selectSheet = new AnimationPlayer("/UI_DDT");
      this.currentSheet = new AnimationPlayer("/UI_DDT");
      this.effectSheet = new AnimationPlayer("/UI_DDT");
      this.uiSheet = new AnimationPlayer("/UI_xdt");
      // Node positions come from these cells, so node row i uses cell i.
      this.mapFrames = this.mapSheet.getFrame(0).getCells();
      this.uiFrames = new Cell[4][];
      this.uiFrames[0] = this.uiSheet.getFrame(0).getCells();
      this.uiFrames[1] = this.uiSheet.getFrame(1).getCells();
      this.uiFrames[2] = this.uiSheet.getFrame(2).getCells();
      this.uiFrames[3] = this.uiSheet.getFrame(3).getCells();
      // Reallocated on every init, replacing the rows that currentTerrain reads.
      nodeData = new int[nodeTable.length][5];
      nodeNames = new String[nodeTable.length][4];

      for(int i = 0; i < nodeTable.length; ++i) {
         nodeNames[i][0] = stripTabs(nodeTable[i][1]);
         nodeNames[i][1] = stripTabs(nodeTable[i][4]);
         nodeData[i][0] = i;
         nodeData[i][1] = this.mapFrames[i].x;
         nodeData[i][2] = this.mapFrames[i].y;
         int type = -1;
         if (stripTabs(nodeTable[i][3]).equals("主城")) {
            type = 0;
         } else if (stripTabs(nodeTable[i][3]).equals("森林")) {
            type = 1;
         } else if (stripTabs(nodeTable[i][3]).equals("寺庙")) {
            type = 2;
         } else if (stripTabs(nodeTable[i][3]).equals("山洞")) {
            type = 3;
         } else if (stripTabs(nodeTable[i][3]).equals("海底")) {
            type = 4;
         }

         nodeData[i][3] = type;
         // The map id column is parsed after dropping every character other than digits and '-'.
         char[] chars = stripTabs(nodeTable[i][2]).toCharArray();
         StringBuffer buf = new StringBuffer();

         // Keep only digits and minus signs of the map id
         for(int j = 0; j < chars.length; ++j) {
            if (chars[j] == '-' || chars[j] >= '0' && chars[j] <= '9') {
               buf.append(chars[j]);
            }
         }

         nodeData[i][4] = Integer.valueOf(buf.toString());
      }

      // With a width of 65536 the width test never fires, so only '|' can split the hint; this
      // hint has none and stays one line.
      this.wrapText(this.moveHint, 65536);
      this.introActive = false;
      // Saved before targetMapId is replaced, so the comparison below can find nodes unlocked
      // since the last visit.
      this.maxReached = GameState.targetMapId;
      int idx;
      // With no active quest step, all 30 nodes are shown and lastMapId is 100, which no node
      // index matches, so no current marker is drawn and the offset is left unchanged.
      if ((idx = GameState.findActiveIndex()) == -1) {
         GameState.lastMapId = 100;
         GameState.targetMapId = 29;
      } else {
         GameState.lastMapId = this.questNodes[idx][1];
         GameState.targetMapId = this.questNodes[idx][0];
         // idx is reused here as the node index of the current marker.
         idx = GameState.lastMapId;
         this.targetX = this.offsetX;
         this.targetY = this.offsetY;
         // The current node is centered and then clamped like any other offset. With canvas width
         // 240 and node x 300, 120 - 300 = -180, which is clamped up to 240 - 360 = -120.
         int px = nodeData[idx][1];
         int py = nodeData[idx][2];
         this.offsetX = GameState.canvasWidth / 2 - px;
         this.offsetY = GameState.canvasHeight / 2 - py;
         if (this.offsetX > 0) {
            this.offsetX = 0;
         }

         if (this.offsetY > 0) {
            this.offsetY = 0;
         }

         if (this.offsetX < GameState.canvasWidth - this.viewWidth) {
            this.offsetX = GameState.canvasWidth - this.viewWidth;
         }

         if (this.offsetY < GameState.canvasHeight - this.viewHeight) {
            this.offsetY = GameState.canvasHeight - this.viewHeight;
         }
      }

      // Newly unlocked nodes blink before the view scrolls back
      if (this.maxReached < GameState.targetMapId) {
         // A negative previous value is raised to 0, so blinking starts from node 1 at the
         // earliest.
         if (this.maxReached < 0) {
            this.maxReached = 0;
         }

         this.introActive = true;
         this.introTimer = 18;
      }

      // Only the cursor and selection are saved, so the banner for the restored selection is
      // rebuilt here.
      if (this.restored) {
         this.banner = new WrappedText(nodeNames[this.selectedIndex][1], this.uiFrames[this.layoutIndex][1].width, -1);
         this.bannerOffset = this.uiFrames[this.layoutIndex][1].height / 2;
      }

      if (this.newGamePlus) {
         Hud.enqueueMessage("恭喜通关，开启二周目", true, false);
         this.game.worldMapScreen.newGamePlus = false;
      }

   }

   /**
    * The three branches exclude each other: no input is read during the blink countdown or while
    * the view scrolls back.
    */
   public final void update() {
      if (this.introActive) {
         // Starting from 18, the countdown ends on the 19th call, when the timer reaches -1 and
         // scrolling begins.
         --this.introTimer;
         if (this.introTimer < 0) {
            this.introActive = false;
            this.scrolling = true;
         }

      } else {
         if (this.scrolling) {
            // The view moves 3 pixels per axis per call and snaps once within 3. From -100 toward
            // -92 it goes -97, -94, then snaps to -92.
            if (this.targetX > this.offsetX) {
               this.offsetX += 3;
            } else if (this.targetX < this.offsetX) {
               this.offsetX -= 3;
            }

            if (this.targetY > this.offsetY) {
               this.offsetY += 3;
            } else if (this.targetY < this.offsetY) {
               this.offsetY -= 3;
            }

            if (Math.abs(this.offsetX - this.targetX) < 3) {
               this.offsetX = this.targetX;
            }

            if (Math.abs(this.offsetY - this.targetY) < 3) {
               this.offsetY = this.targetY;
            }

            if (this.offsetX == this.targetX && this.offsetY == this.targetY) {
               this.scrolling = false;
            }

         } else {
            // Snapping and the fire key are only handled while no direction key is held.
            if (!GameState.isUpKey() && !GameState.isDownKey() && !GameState.isLeftKey() && !GameState.isRightKey()) {
               // Snapping is skipped while a node is selected; any direction key clears hasTarget
               // and allows it again.
               if (!this.hasTarget) {
                  // Snap the cursor to the first unlocked node within range
                  for(int i = 0; i < nodeData.length && i <= GameState.targetMapId; ++i) {
                     int dx = nodeData[i][1] - this.playerX;
                     int dy = nodeData[i][2] - this.playerY;
                     // A node counts when the cursor is less than 25 pixels away, and the cursor
                     // jumps to the node position plus (7, 3), where paint draws the markers.
                     if ((int)GameUtils.isqrt(dx * dx + dy * dy) < 25) {
                        this.playerX = nodeData[i][1] + 7;
                        this.playerY = nodeData[i][2] + 3;
                        this.hasTarget = true;
                        this.selectedIndex = i;
                        this.banner = new WrappedText(nodeNames[i][1], this.uiFrames[this.layoutIndex][1].width, -1);
                        this.bannerOffset = this.uiFrames[this.layoutIndex][1].height / 2;
                        break;
                     }
                  }
               }

               // The map id column is loaded, not the node index, before control passes to
               // mapManager with state 2 and a reload.
               if (this.hasTarget && GameState.isFireKey()) {
                  GameState.spawnIndex = 0;
                  DungeonMap.loadMap(nodeData[this.selectedIndex][4]);
                  this.game.mapManager.map.hasPendingPosition = false;
                  this.game.setGameState(this.game.mapManager, true, true, true);
                  this.game.mapManager.state = 2;
                  this.game.mapManager.reload();
                  this.game.mapManager.skipTransition = true;
                  GameMain.clearToasts();
               }

               // Keys are reset only in this idle branch, so held direction keys keep moving the
               // cursor every update.
               GameState.resetKeys();
            } else {
               if (GameState.isUpKey()) {
                  this.hasTarget = false;
                  // Each step is 5 pixels, kept roughly 6 pixels inside the map, and the view
                  // follows only once the cursor passes the canvas center and the offset has room.
                  if (this.playerY > 6) {
                     this.playerY -= 5;
                     if (this.playerY + this.offsetY < GameState.canvasHeight / 2 && this.offsetY < 0) {
                        this.offsetY += 5;
                     }
                  }

                  // The lower layout is used once the cursor is below Y 200; only vertical keys
                  // update this.
                  if (this.playerY > 200) {
                     this.layoutIndex = 1;
                  } else {
                     this.layoutIndex = 0;
                  }
               }

               if (GameState.isDownKey()) {
                  this.hasTarget = false;
                  if (this.playerY < this.viewHeight - 6) {
                     this.playerY += 5;
                     if (this.playerY + this.offsetY > GameState.canvasHeight / 2 && this.offsetY > GameState.canvasHeight - this.viewHeight) {
                        this.offsetY -= 5;
                     }
                  }

                  if (this.playerY > 200) {
                     this.layoutIndex = 1;
                  } else {
                     this.layoutIndex = 0;
                  }
               }

               if (GameState.isLeftKey()) {
                  this.hasTarget = false;
                  if (this.playerX > 6) {
                     this.playerX -= 5;
                     if (this.playerX + this.offsetX < GameState.canvasWidth / 2 && this.offsetX < -6) {
                        this.offsetX += 5;
                     }
                  }
               }

               if (GameState.isRightKey()) {
                  this.hasTarget = false;
                  if (this.playerX < this.viewWidth - 6) {
                     this.playerX += 5;
                     if (this.playerX + this.offsetX > GameState.canvasWidth / 2 && this.offsetX > GameState.canvasWidth - this.viewWidth) {
                        this.offsetX -= 5;
                     }
                  }
               }

            }
         }
      }
   }

   public final void paint(Graphics g) {
      this.mapSheet.paint(g, this.offsetX, this.offsetY);
      // The null check lets effectSheet stop animating after dispose, but the node loop below
      // still paints it for nodes 25 and up.
      if (this.effectSheet != null) {
         this.effectSheet.advanceFrame(2, -1);
      }

      // Only nodes up to targetMapId are drawn; the icon frame is 4 plus the terrain type.
      for(int i = 0; i < nodeData.length && i <= GameState.targetMapId; ++i) {
         // During the intro, nodes above maxReached appear only on odd timer values, so they blink
         // every other update.
         if (this.introActive && i > this.maxReached) {
            if (this.introTimer % 2 != 0) {
               this.mapSheet.getFrame(4 + nodeData[i][3]).paint(g, this.offsetX + nodeData[i][1], this.offsetY + nodeData[i][2]);
            }
         } else {
            this.mapSheet.getFrame(4 + nodeData[i][3]).paint(g, this.offsetX + nodeData[i][1], this.offsetY + nodeData[i][2]);
         }

         if (GameState.lastMapId == i) {
            this.currentSheet.advanceFrame(2, -1);
            this.currentSheet.paint(g, this.offsetX + nodeData[i][1] + 7, this.offsetY + nodeData[i][2] + 3);
         }

         if (this.hasTarget && this.selectedIndex == i) {
            this.selectSheet.advanceFrame(1, -1);
            this.selectSheet.paint(g, this.offsetX + nodeData[i][1] + 7, this.offsetY + nodeData[i][2] + 3);
         }

         // Nodes from index 25 up get an extra animated overlay.
         if (i >= 25) {
            this.effectSheet.paint(g, this.offsetX + nodeData[i][1] + 7, this.offsetY + nodeData[i][2] + 3);
         }
      }

      if (this.hasTarget) {
         this.uiSheet.getFrame(this.layoutIndex).paint(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
         // Panel cell positions are offsets from the screen center, where the panel frame is
         // drawn.
         this.uiSheet.getFrame(4 + nodeData[this.selectedIndex][3]).paint(g, GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex][4].x, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex][4].y);
         g.setColor(ColorPalette.colors[0]);
         // Text is centered in its cell as x + (width - textWidth) / 2. For example, a 48-pixel
         // name in an 80-pixel cell starts 16 pixels in.
         g.drawString(nodeNames[this.selectedIndex][0], GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex][2].x + (this.uiFrames[this.layoutIndex][2].width - GameState.smallFont.stringWidth(nodeNames[this.selectedIndex][0])) / 2, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex][2].y, 0);
         g.drawString(this.enterHint, GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex][3].x + (this.uiFrames[this.layoutIndex][3].width - GameState.smallFont.stringWidth(this.enterHint)) / 2, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex][3].y, 0);
         // Scroll the node description upwards inside its panel
         g.setClip(GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex][1].x, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex][1].y, this.uiFrames[this.layoutIndex][1].width, this.uiFrames[this.layoutIndex][1].height);
         this.banner.draw(g, GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex][1].x, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex][1].y + this.bannerOffset);
         // The description moves 2 pixels up per paint. Once it has gone a full line height above
         // the top, it restarts at the panel's bottom; a fresh selection starts it at half height.
         this.bannerOffset -= 2;
         if (this.bannerOffset < -this.banner.lineHeight) {
            this.bannerOffset = this.uiFrames[this.layoutIndex][1].height;
         }

         // The clip is reset to the full screen so later drawing is not confined to the
         // description area.
         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
      } else {
         // Without a selection, the cursor sprite is drawn at its own map position and the hint
         // panel replaces the detail panel.
         this.selectSheet.advanceFrame(1, -1);
         this.selectSheet.paint(g, this.offsetX + this.playerX, this.offsetY + this.playerY);
         this.uiSheet.getFrame(2 + this.layoutIndex).paint(g, GameState.screenWidth / 2, GameState.screenHeight / 2);

         for(int i = 0; i < this.lines.size(); ++i) {
            String line = (String)this.lines.elementAt(i);
            g.setFont(GameState.smallFont);
            g.setColor(ColorPalette.colors[0]);
            // Hint lines stack one small-font height apart, each centered in hint cell 0.
            g.drawString(line, GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex + 2][0].x + (this.uiFrames[this.layoutIndex + 2][0].width - GameState.smallFont.stringWidth(line)) / 2, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex + 2][0].y + i * GameState.smallFontHeight, 0);
         }

         // The title is centered across cell 0's width and vertically inside cell 1.
         g.drawString("当前任务地点", GameState.screenWidth / 2 + this.uiFrames[this.layoutIndex + 2][0].x + (this.uiFrames[this.layoutIndex + 2][0].width - GameState.smallFont.stringWidth("当前任务地点")) / 2, GameState.screenHeight / 2 + this.uiFrames[this.layoutIndex + 2][1].y + (this.uiFrames[this.layoutIndex + 2][1].height - GameState.smallFontHeight) / 2, 0);
      }
   }

   /**
    * Reads the fields in the order writeState writes them, then centers the view on the cursor and
    * clamps it the same way init does for the current node.
    */
   public final void readState(DataInputStream stream) throws IOException {
      this.playerX = stream.readInt();
      this.playerY = stream.readInt();
      this.hasTarget = stream.readBoolean();
      this.selectedIndex = stream.readInt();
      this.restored = false;
      if (this.hasTarget) {
         this.restored = true;
      }

      this.offsetX = GameState.canvasWidth / 2 - this.playerX;
      this.offsetY = GameState.canvasHeight / 2 - this.playerY;
      if (this.offsetX > 0) {
         this.offsetX = 0;
      }

      if (this.offsetY > 0) {
         this.offsetY = 0;
      }

      if (this.offsetX < GameState.canvasWidth - this.viewWidth) {
         this.offsetX = GameState.canvasWidth - this.viewWidth;
      }

      if (this.offsetY < GameState.canvasHeight - this.viewHeight) {
         this.offsetY = GameState.canvasHeight - this.viewHeight;
      }

   }

   /**
    * The write order must match readState: x, y, target flag, selected index.
    */
   public final void writeState(RecordStorage out) {
      out.writeInt(this.playerX);
      out.writeInt(this.playerY);
      out.writeBoolean(this.hasTarget);
      out.writeInt(this.selectedIndex);
   }

   public final void handlePointer(int x, int y) {
   }

   // Splits text into lines by width; '|' forces a line break
   private void wrapText(String text, int maxWidth) {
      this.lines.removeAllElements();
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         // Width is checked before the current character is added, so a line can end one character
         // past maxWidth - 25. That character opens the next line, while a '|' is dropped, and two
         // '|' in a row give an empty line.
         if (GameState.smallFont.stringWidth(buf.toString()) > maxWidth - 25 || text.charAt(i) == '|') {
            this.lines.addElement(buf.toString());
            buf.delete(0, buf.toString().length());
            if (text.charAt(i) != '|') {
               buf.append(text.charAt(i));
            }
         } else {
            buf.append(text.charAt(i));
         }
      }

      // The last buffer is always added, so empty text still gives one empty line.
      this.lines.addElement(buf.toString());
   }

   /**
    * Removes every tab, including ones inside the text, not just the wrapping tabs.
    */
   private static String stripTabs(String s) {
      char[] chars = s.toCharArray();
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < chars.length; ++i) {
         if (chars[i] != '\t') {
            buf.append(chars[i]);
         }
      }

      return buf.toString();
   }

   /**
    * Gives the terrain type of the node whose map id equals DungeonMap.currentMap, or -1 if none
    * does. Before init has built nodeData it returns 0, which is the same value as the city type.
    */
   public static int currentTerrain() {
      for(int i = 0; i < nodeTable.length; ++i) {
         if (nodeData == null) {
            return 0;
         }

         if (nodeData[i][4] == DungeonMap.currentMap) {
            return nodeData[i][3];
         }
      }

      return -1;
   }
}
