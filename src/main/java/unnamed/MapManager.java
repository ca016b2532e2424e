/*
 * Runs the field-map scene: update() and paint() both switch on the integer state, which the
 * constructor sets to 2 so the first update enters through a portal and then drops to 0 for
 * ordinary play. In state 0, update reads keys, triggers map events, starts skills after paying
 * their MP or energy cost, opens the menu, card and shop screens, and auto-uses potions. It then
 * calls updateEntities, which steps monsters, effects, bullets and pickups and removes finished
 * ones through the shared removals vector. States 5 and 6 are the shop and pause-menu overlays,
 * and their layout cells come from loadLayouts. drawWorld layers the map, floating messages,
 * weather, bubbles, story text and a fade overlay. init or initDefaultStart must build the heroes
 * before any state reaches getMainHero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapManager implements GameScene {
    /**
     * Read only in drawWorld. When it equals 0, drawWorld draws the return-to-world-map dialog and
     * returns early, which also skips the uiPlayer release at the end of that method.
     */
    private int returnDialogState = -1;
    public GameMain game;
    public TileMap map;
    /**
     * Index into heroes of the hero the player controls. writeState and readState persist it, and
     * init passes it to setMainHero.
     */
    private int mainHeroIndex;
    private Sprite[] heroes;
    public PathFinder world;
    /**
     * Scene mode: 0 field play, 1 game-over screen, 2 one-shot portal entry, 3 leave for the world
     * map, 5 shop overlay, 6 pause menu, 7 revive. Values not handled by update or paint do
     * nothing.
     */
    public int state;
    /**
     * While true, update only advances animation each frame. Once it reports finished, update
     * releases it and clears map.inCutscene.
     */
    public boolean animPlaying = false;
    public AnimationPlayer animation;
    public boolean locked = false;
    public boolean skipTransition;
    private FlyingSprite effect10;
    private FlyingSprite effect11;
    private FlyingSprite effect15;
    private FlyingSprite effect08;
    /**
     * createHeroes builds this many Fighters. With the value 1 there is a single hero, and the
     * follower loop in setMainHero links nothing.
     */
    private int heroCount = 1;
    private boolean helpOpen = false;
    private boolean confirmReturn = false;
    private AnimationPlayer uiPlayer;
    private Cell[] shopCells;
    private Cell[] menuCells;
    private Cell[] helpCells;
    private Cell[] giftCells;
    private Cell[] dialogCells;
    private WrappedText tipText;
    private WrappedText giftHint;
    private WrappedText giftPrompt;
    private WrappedText giftContents;
    /**
     * Origin for all overlay layout: each UI cell's x and y are offsets added to this
     * screen-centre point.
     */
    private int originX = GameState.canvasWidth / 2;
    private int originY = GameState.screenHeight / 2;
    private String[] shopItems = new String[]{"精元2000", "金钱5000", "10倍经验", "武器", "超级礼包"};
    private String[] menuItems = new String[]{"随身商店", "返回游戏", "返回大地图", "游戏设置", "游戏帮助"};
    private int menuIndex = 0;
    private int shopIndex = 0;
    private int giftIndex = 0;
    private boolean giftMenuOpen = false;
    private boolean giftConfirm;
    private boolean stageConfirm = false;
    private WrappedText stageText;
    private int helpHeight;
    /**
     * Live entity lists that updateEntities steps. Entries leave only through the removals vector,
     * so no list is changed while it is being walked by index.
     */
    public Vector monsters = new Vector();
    public Vector effects = new Vector();
    public Vector bullets = new Vector();
    public Vector pickups = new Vector();
    /**
     * Scratch list shared by every removal pass in updateEntities. Each pass empties it, so no
     * entry carries over into the next list's pass.
     */
    private Vector removals = new Vector();
    /**
     * Three-slot queue of floating pickup texts. Slot 2 is the newest, showMessage shifts older
     * entries toward slot 0, and drawWorld counts each timer down once per frame.
     */
    private String[] messages = new String[]{"", "", ""};
    private int[] messageTimers = new int[3];
    private int helpPage = 0;
    /**
     * Static and filled by loadLayouts: one array of width-wrapped lines for each of the four help
     * pages. The pause menu's help view indexes it by helpPage.
     */
    private static String[][] helpLines = new String[4][];
    private int helpScroll = 0;
    private int blinkCounter = 0;
    private int giftScroll;
    private String priceLabel;
    private String pageText;
    private int weatherType;
    private int weatherAmount;
    private int weatherSpeed;
    public boolean bubblesEnabled = false;
    private Bubble[] bubbles;
    private AnimationPlayer bubbleAnim;
    public boolean sceneVisible = true;
    /**
     * Fade direction used by drawWorld. Mode 0 draws fewer overlay layers each frame; any other
     * value draws more layers and ends in solid black.
     */
    public int fadeMode = 0;
    public int fadeCounter = 0;
    private Image fadeImage = GameUtils.loadImage("/heipingtu.png");
    private int fadeSteps = 9;
    public static boolean storyPlaying = false;
    private int storyTimer = 0;
    private Image storyImage;
    private String[] storyLines = new String[]{"我拜别师父，", "踏上筋斗云离开方寸山，", "驾着筋斗云不知飞了多久。", "终于，",
            "眼前出现了一个小村庄，", "我决定下去休息一番。", "而从这个决定开始，", "三界即将被我改变！"};
    /**
     * Y of the first story line. Each later line sits one small-font height lower.
     */
    private int storyTop = 55;
    private int particleCount;
    private int rainMinLength;
    private int rainLengthRange;
    private int rainSlant;
    private int[] splashX;
    private int[] splashY;
    private int[] splashTimer;
    private boolean[] snowLeft;
    private int[] snowX;
    private int[] snowY;
    private int[] snowSpeedX;
    private int[] snowSpeedY;
    private int[] snowSize;
    private int snowTick;
    private Image fogBackground;
    private Image fogImage1;
    private Image fogImage2;
    private int[] fogX;
    private int[] fogY;
    private boolean[] fogFirst;
    private int[] fogSpeed;
    private int windTimer;
    private int windDirection;
    private Vector wrapLines = new Vector();
    /**
     * Two touch rectangles stored as corner coordinates: a 40 by 30 area in the bottom-left corner
     * and one in the bottom-right. handlePointer maps them to the left and right soft keys.
     */
    private int[][] touchZones = new int[][]{{0, GameState.canvasHeight - 30, 40, GameState.canvasHeight},
            {GameState.canvasWidth - 40, GameState.canvasHeight - 30, GameState.canvasWidth, GameState.canvasHeight}};

    /**
     * The scene starts in state 2 so the first update places the hero at a portal. The constructor
     * also pre-wraps the revive prompt into wrapLines at the screen width minus 20.
     */
    public MapManager(GameMain game) {
        this.game = game;
        this.world = new PathFinder(this);
        this.map = new TileMap(this);
        this.state = 2;
        this.initEffects();
        this.wrapText("耗费1200精元即可原地满血满灵力复活！并升级1次（满级99），是否复活？", GameState.screenWidth - 20);
    }

    /**
     * The null check on effect10 makes this idempotent, because all four effects are always
     * created and released together. That lets reload call it again after dispose has cleared
     * them.
     */
    private void initEffects() {
        if (this.effect10 == null) {
            this.effect10 = new FlyingSprite(null, null, null);
            this.effect10.setup(2, 0, 0, 0, 0, "EG10");
            this.effect11 = new FlyingSprite(null, null, null);
            this.effect11.setup(2, 0, 0, 0, 0, "EG11");
            this.effect15 = new FlyingSprite(null, null, null);
            this.effect15.setup(22, 0, 0, 0, 0, "EG15");
            this.effect08 = new FlyingSprite(null, null, null);
            this.effect08.setup(2, 0, 0, 0, 0, "EG08");
        }

    }

    /**
     * Builds heroCount hidden Fighters in mode 0 and points GameState.mainPlayer at the first one.
     * setMainHero then chooses the real leader and shows it.
     */
    private void createHeroes() {
        this.heroes = new Sprite[this.heroCount];

        for (int i = 0; i < this.heroCount; ++i) {
            this.heroes[i] = new Fighter(i, null, this.world, this.map);
            this.heroes[i].setMode(0);
            this.heroes[i].visible = false;
        }

        GameState.mainPlayer = this.heroes[0];
    }

    /**
     * Returns null until createHeroes has run. Callers in update and updateEntities do not check
     * for null, so heroes must exist before state 0 runs.
     */
    public final Sprite getMainHero() {
        return this.heroes == null ? null : this.heroes[this.mainHeroIndex];
    }

    /**
     * The chosen hero becomes visible in mode 0 and follows nobody. Each other hero switches to
     * mode 4 and follows the previous link in a chain. Example with heroes A, B, C and index 1: B
     * leads, A follows B, then C follows A.
     */
    public final void setMainHero(int index) {
        if (GameConfig.debug) {
            System.out.println("==================setMainHero " + index);
        }

        this.mainHeroIndex = index;
        Sprite leader = this.heroes[index];
        leader.visible = true;
        leader.setMode(0);
        leader.follow(null);

        for (int i = 0; i < this.heroes.length; ++i) {
            if (index != i) {
                if (GameConfig.debug) {
                    System.out.println(this.heroes[i].index + " follow " + leader.index);
                }

                this.heroes[i].setMode(4);
                this.heroes[i].follow(leader);
                leader = this.heroes[i];
            }
        }

        GameState.followedIndex = index;
        GameState.mainPlayer = this.heroes[index];
    }

    /**
     * Runs one frame of scene logic for the current state. Most branches end with
     * GameState.resetKeys so a key press acts only once.
     */
    public final void update() {
        switch (this.state) {
            case 0:
                // storyTimer counts frames. With 8 lines, skipping is allowed only after frame
                // 160, once every line has appeared, and the story ends on its own after frame
                // 220.
                if (storyPlaying) {
                    ++this.storyTimer;
                    if (this.storyTimer > this.storyLines.length * 20 && GameState.isRightSoftKey()) {
                        this.storyTimer = 0;
                        storyPlaying = false;
                        this.storyImage = null;
                        // Clears the soft-key press so it does not also open the shop on the next
                        // play frame.
                        GameState.resetKeys();
                    }

                    if (this.storyTimer > this.storyLines.length * 20 + 60) {
                        this.storyTimer = 0;
                        storyPlaying = false;
                        this.storyImage = null;
                    }
                } else if (this.animPlaying) {
                    this.animation.advanceFrame(0, -1);
                    if (this.animation.isFinished()) {
                        this.animPlaying = false;
                        this.map.inCutscene = false;
                        this.animation.release();
                        this.animation = null;
                    }
                } else if (GameState.toastShowing && GameState.currentToast.visible) {
                    this.updateEntities();
                } else if (GameState.mapLoaded && (GameState.cardTutorial || GameState.menuTutorial)) {
                    if (!GameState.cardTutorial) {
                        if (GameState.isLeftSoftKey()) {
                            this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                            this.game.gameMenuScreen.setState(14);
                        } else if (GameState.isKeyDown()) {
                            Hud.enqueueMessage("按左软键进入菜单", false, false);
                        }
                    } else if (GameState.isPoundKey()) {
                        this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                        this.game.gameMenuScreen.fromShortcut = true;
                        this.game.gameMenuScreen.setState(23);
                    } else if (GameState.isKeyDown()) {
                        Hud.enqueueMessage("按B#键D进入R装备变身卡片D界面", false, false);
                    }

                    this.updateEntities();
                } else {
                    if (GameState.mapLoaded) {
                        // Events are tried in list order, and the scan stops at the first one
                        // whose trigger returns true. canInteract is checked before each trigger,
                        // so a busy hero fires no event.
                        for (int i = 0; i < this.map.events.size(); ++i) {
                            MapEvent event = (MapEvent) this.map.events.elementAt(i);
                            if (this.getMainHero().canInteract() && event.trigger(this)) {
                                break;
                            }
                        }

                        // A direction press with the hero's state below 2 asks the map whether the
                        // hero, at its pixel position and facing, is stepping out through a door.
                        if ((GameState.isUpKey() || GameState.isLeftKey() || GameState.isRightKey() || GameState.isDownKey()) && this.heroes[this.mainHeroIndex].state < 2) {
                            this.map.tryLeaveByDoor(this.heroes[this.mainHeroIndex].x, this.heroes[this.mainHeroIndex].y, this.heroes[this.mainHeroIndex].getDirection());
                        }

                        // Every action and movement key below is taken only while the hero is not
                        // busy, not already moving and not dead.
                        if (!this.heroes[this.mainHeroIndex].isBusy() && this.heroes[this.mainHeroIndex].dx == 0 && this.heroes[this.mainHeroIndex].dy == 0 && !this.heroes[this.mainHeroIndex].isDead()) {
                            if (GameState.isFireKey()) {
                                // Fire first tries to interact with whatever is in front. The hero
                                // attacks only when nothing there accepts the interaction.
                                if (!this.getMainHero().interactAhead(this.map)) {
                                    this.heroes[this.mainHeroIndex].onFirePressed();
                                }
                            } else if (GameState.digitKey() == 1) {
                                // Key 1 is skill 1, allowed only on maps below 28. In the prologue
                                // it is free. Otherwise it needs the skill learned (level at least
                                // 0) and getStat(2) at least the SkillTable cost for that level,
                                // which is then taken from curMp. Example: cost 30 with 25 left
                                // shows the not-enough-MP banner.
                                if (DungeonMap.currentMap < 28) {
                                    if (GameState.inPrologue) {
                                        if (!Hero.transformed && this.heroes[this.mainHeroIndex].canAct()) {
                                            this.heroes[this.mainHeroIndex].startAttack(1);
                                        }
                                    } else if (!Hero.transformed && this.heroes[this.mainHeroIndex].canAct()) {
                                        if (!Hero.transformed && GameState.skillLevels[1] >= 0) {
                                            if (this.heroes[this.mainHeroIndex].hero.getStat(2) >= SkillTable.getCost(1, GameState.skillLevels[1])) {
                                                this.heroes[this.mainHeroIndex].hero.curMp -= SkillTable.getCost(1, GameState.skillLevels[1]);
                                                this.heroes[this.mainHeroIndex].startAttack(1);
                                            } else {
                                                Hud.addBanner("灵力不足");
                                            }
                                        } else {
                                            Hud.addBanner("需要学习");
                                        }
                                    }
                                }
                            } else if (GameState.digitKey() == 9) {
                                if (GameState.inPrologue) {
                                    if (this.heroes[this.mainHeroIndex].canAct() && !Hero.transformed && !GameState.key9Locked) {
                                        this.heroes[this.mainHeroIndex].startAttack(2);
                                    }
                                } else if (DungeonMap.currentMap < 28 && this.heroes[this.mainHeroIndex].canAct() && !Hero.transformed) {
                                    if (this.heroes[this.mainHeroIndex].hero.curEnergy >= SkillTable.getCost(0, GameState.skillLevels[0])) {
                                        this.heroes[this.mainHeroIndex].hero.curEnergy -= SkillTable.getCost(0, GameState.skillLevels[0]);
                                        this.heroes[this.mainHeroIndex].startAttack(2);
                                    } else {
                                        Hud.addBanner("元神不足");
                                    }
                                }
                            } else if (GameState.digitKey() == 3) {
                                if (!GameState.inPrologue) {
                                    this.game.setGameState(this.game.mapScene, false, true, false);
                                }

                                GameState.resetKeys();
                            } else if (GameState.digitKey() == 7) {
                                if (GameState.inPrologue) {
                                    if (this.heroes[this.mainHeroIndex].canAct()) {
                                        if (Hero.transformed) {
                                            this.heroes[this.mainHeroIndex].startAttack(2);
                                        } else if (!GameState.promptOpen) {
                                            this.heroes[this.mainHeroIndex].startAttack(0);
                                        }
                                    }
                                } else if (DungeonMap.currentMap < 28 && this.heroes[this.mainHeroIndex].canAct()) {
                                    if (Hero.transformed) {
                                        if (this.heroes[this.mainHeroIndex].hero.getStat(2) >= SkillTable.getCost(2, Hero.cardTier)) {
                                            this.heroes[this.mainHeroIndex].hero.curMp -= SkillTable.getCost(2, Hero.cardTier);
                                            this.heroes[this.mainHeroIndex].startAttack(2);
                                        } else {
                                            Hud.addBanner("灵力不足");
                                        }
                                    } else if (GameState.skillLevels[2] >= 0) {
                                        if (this.heroes[this.mainHeroIndex].hero.getStat(2) >= SkillTable.getCost(2, GameState.skillLevels[2])) {
                                            this.heroes[this.mainHeroIndex].hero.curMp -= SkillTable.getCost(2, GameState.skillLevels[2]);
                                            this.heroes[this.mainHeroIndex].startAttack(0);
                                        } else {
                                            Hud.addBanner("灵力不足");
                                        }
                                    } else {
                                        Hud.addBanner("需要学习");
                                    }
                                }
                            } else if (!GameState.isUpKey() && !GameState.isLeftKey() && !GameState.isRightKey() && !GameState.isDownKey() && GameState.digitKey() != 0) {
                                if (!GameState.isStarKey()) {
                                    if (GameState.isPoundKey()) {
                                        if (this.map.bossSpawned) {
                                            if (!GameState.bossesFinished) {
                                                if (!GameState.inPrologue) {
                                                    // Floating messages and prompts are cleared before
                                                    // leaving, so none of them is still showing on the
                                                    // card screen or on return.
                                                    this.clearMessageTimers();
                                                    GameMain.clearPrompts();
                                                    this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                                                    this.game.gameMenuScreen.fromShortcut = true;
                                                    this.game.gameMenuScreen.setState(23);
                                                }
                                            } else if (GameState.plotFinished) {
                                                if (!GameState.inPrologue) {
                                                    this.clearMessageTimers();
                                                    GameMain.clearPrompts();
                                                    this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                                                    this.game.gameMenuScreen.fromShortcut = true;
                                                    this.game.gameMenuScreen.setState(23);
                                                }
                                            } else {
                                                Hud.enqueueMessage("剧情中，暂时无法进入", true, false);
                                            }
                                        } else if (!GameState.inPrologue) {
                                            this.clearMessageTimers();
                                            GameMain.clearPrompts();
                                            this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                                            this.game.gameMenuScreen.fromShortcut = true;
                                            this.game.gameMenuScreen.setState(23);
                                        }

                                        GameState.resetKeys();
                                    } else if (GameState.isLeftSoftKey()) {
                                        if (this.map.bossSpawned) {
                                            if (!GameState.bossesFinished) {
                                                if (GameState.inPrologue) {
                                                    Hud.enqueueMessage("此功能暂时关闭", true, false);
                                                } else {
                                                    this.clearMessageTimers();
                                                    GameMain.clearPrompts();
                                                    this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                                                    this.game.gameMenuScreen.setState(14);
                                                }
                                            } else if (GameState.plotFinished) {
                                                if (GameState.inPrologue) {
                                                    Hud.enqueueMessage("此功能暂时关闭", true, false);
                                                } else {
                                                    this.clearMessageTimers();
                                                    GameMain.clearPrompts();
                                                    this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                                                    this.game.gameMenuScreen.setState(14);
                                                }
                                            } else {
                                                Hud.enqueueMessage("剧情中，暂时无法进入", true, true);
                                            }
                                        } else if (GameState.inPrologue) {
                                            Hud.enqueueMessage("此功能暂时关闭", true, false);
                                        } else {
                                            this.clearMessageTimers();
                                            GameMain.clearPrompts();
                                            this.game.setGameState(this.game.gameMenuScreen, false, true, false);
                                            this.game.gameMenuScreen.setState(14);
                                        }

                                        GameState.resetKeys();
                                    } else if (GameState.isRightSoftKey()) {
                                        if (this.map.bossSpawned) {
                                            if (!GameState.bossesFinished) {
                                                GameMain.clearPrompts();
                                                if (!GameState.inPrologue) {
                                                    // Outside the prologue the right soft key opens the
                                                    // shop overlay; in the prologue it opens the pause
                                                    // menu. loadLayouts must run before paint reaches
                                                    // either overlay, because both index the cell arrays
                                                    // it fills.
                                                    this.state = 5;
                                                    this.shopIndex = 0;
                                                    this.loadLayouts();
                                                } else {
                                                    this.state = 6;
                                                    this.menuIndex = 0;
                                                    this.loadLayouts();
                                                }
                                            } else if (GameState.plotFinished) {
                                                GameMain.clearPrompts();
                                                if (!GameState.inPrologue) {
                                                    this.state = 5;
                                                    this.shopIndex = 0;
                                                    this.loadLayouts();
                                                } else {
                                                    this.state = 6;
                                                    this.menuIndex = 0;
                                                    this.loadLayouts();
                                                }
                                            } else {
                                                Hud.enqueueMessage("剧情中，暂时无法进入", true, false);
                                            }
                                        } else {
                                            GameMain.clearPrompts();
                                            if (!GameState.inPrologue) {
                                                this.state = 5;
                                                this.shopIndex = 0;
                                                this.loadLayouts();
                                            } else {
                                                this.state = 6;
                                                this.menuIndex = 0;
                                                this.loadLayouts();
                                            }
                                        }

                                        GameState.resetKeys();
                                    }
                                } else {
                                    GameState.resetKeys();
                                }
                            } else {
                                // Each held direction is applied separately, so two held keys give
                                // two moves in the same frame.
                                if (GameState.isUpKey()) {
                                    this.heroes[this.mainHeroIndex].moveUp(this.map, false);
                                }

                                if (GameState.isLeftKey()) {
                                    this.heroes[this.mainHeroIndex].moveLeft(this.map, false);
                                }

                                if (GameState.isDownKey()) {
                                    this.heroes[this.mainHeroIndex].moveDown(this.map, false);
                                }

                                if (GameState.isRightKey()) {
                                    this.heroes[this.mainHeroIndex].moveRight(this.map, false);
                                }

                                // Key 0 toggles the transformation only if the equipped card tier
                                // for the current card form is above 0. Keys are reset only when
                                // the toggle happens.
                                if (GameState.digitKey() == 0) {
                                    if (Hero.equippedTiers[Hero.cardForm] <= 0) {
                                        Hud.addBanner("没有装备变身卡");
                                    } else {
                                        ((Fighter) this.heroes[this.mainHeroIndex]).toggleForm();
                                        GameState.resetKeys();
                                    }
                                }
                            }

                            // Automatically use potions when a stat runs low
                            if (!((Fighter) this.getMainHero()).defeated) {
                                // Each slot is checked on its own each frame: inventory slot 0
                                // restores HP, 1 restores MP, 2 restores energy. At most one item
                                // per slot is used per frame. HP and MP heal a percentage of the
                                // maximum: healthPercent 30 with a maximum of 500 adds 150, capped
                                // at the maximum.
                                if (GameState.autoPotions) {
                                    if (GameState.playerStats.getStat(1) < GameState.playerStats.getStat(7)) {
                                        Item hpItem;
                                        if ((hpItem = GameState.inventory.get(0)) != null && GameState.playerStats.getStat(1) < GameState.playerStats.getStat(7)) {
                                            GameState.playerStats.curHp += hpItem.healthPercent * GameState.playerStats.getStat(7) / 100;
                                            if (GameState.playerStats.curHp > GameState.playerStats.getStat(7)) {
                                                GameState.playerStats.curHp = GameState.playerStats.getStat(7);
                                            }

                                            GameState.inventory.remove(hpItem);
                                            // When the slot is empty after use, a second banner
                                            // tells the player to buy more through the right soft
                                            // key.
                                            if (GameState.inventory.get(0) == null) {
                                                Hud.addBanner("已使用" + hpItem.name);
                                                Hud.addBanner("请进右软购买生命道具");
                                            } else {
                                                Hud.addBanner("已使用" + hpItem.name);
                                            }
                                        }
                                    }

                                    if (GameState.playerStats.getStat(2) < GameState.playerStats.getStat(8)) {
                                        Item mpItem;
                                        if ((mpItem = GameState.inventory.get(1)) != null && GameState.playerStats.getStat(2) < GameState.playerStats.getStat(8)) {
                                            GameState.playerStats.curMp += mpItem.manaPercent * GameState.playerStats.getStat(8) / 100;
                                            if (GameState.playerStats.curMp > GameState.playerStats.getStat(8)) {
                                                GameState.playerStats.curMp = GameState.playerStats.getStat(8);
                                            }

                                            GameState.inventory.remove(mpItem);
                                            if (GameState.inventory.get(1) == null) {
                                                Hud.addBanner("已使用" + mpItem.name);
                                                Hud.addBanner("请进右软购买灵力道具");
                                            } else {
                                                Hud.addBanner("已使用" + mpItem.name);
                                            }
                                        }
                                    }

                                    // Energy restores a flat restoreAmount rather than a
                                    // percentage, and is capped at maxEnergy.
                                    if (GameState.playerStats.curEnergy < GameState.playerStats.maxEnergy) {
                                        Item energyItem;
                                        if ((energyItem = GameState.inventory.get(2)) != null && GameState.playerStats.curEnergy < GameState.playerStats.maxEnergy) {
                                            GameState.playerStats.curEnergy += energyItem.restoreAmount;
                                            if (GameState.playerStats.curEnergy > GameState.playerStats.maxEnergy) {
                                                GameState.playerStats.curEnergy = GameState.playerStats.maxEnergy;
                                            }

                                            GameState.inventory.remove(energyItem);
                                            if (GameState.inventory.get(2) == null) {
                                                Hud.addBanner("已使用" + energyItem.name);
                                                Hud.addBanner("请进右软购买元神道具");
                                            } else {
                                                Hud.addBanner("已使用" + energyItem.name);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    this.updateEntities();
                    // The camera is re-centred on the player only while no camera offset is set.
                    if (GameState.cameraOffsetX == 0 && GameState.cameraOffsetY == 0) {
                        this.map.centerCameraOnPlayer();
                    }
                }
                break;
            // Game-over state: the world still steps behind the black screen drawn by paint, and
            // fire returns to the menu screen with state reset to 0.
            case 1:
                if (GameState.cameraOffsetX == 0 && GameState.cameraOffsetY == 0) {
                    this.map.centerCameraOnPlayer();
                }

                this.updateEntities();
                if (GameState.isFireKey()) {
                    this.state = 0;
                    this.game.menuScreen.resetMenu(2);
                    this.game.setGameState(this.game.menuScreen, true, true, true);
                }

                GameState.resetKeys();
                break;
            case 2:
                // One-shot state: places the hero at a portal, then hands over to normal play.
                this.enterNearestPortal();
                this.state = 0;
                break;
            // Leaving for the world map: the hero is released, the world-map screen is selected
            // and the game auto-saves. spawnIndex is 2 during the save and is set to 1 afterwards.
            case 3:
                ((Fighter) this.getMainHero()).release();
                GameMain.clearPrompts();
                this.game.setGameState(this.game.worldMapScreen, true, true, true);
                GameState.spawnIndex = 2;
                boolean saved = this.game.saveManager.saveGame(0);
                GameMain.saveStats();
                Hud.enqueueMessage(saved ? "已自动存档" : "保存失败", false, false);
                GameState.spawnIndex = 1;
                GameState.specialObjectsOn = true;
                break;
            case 5:
                this.updateGift();
                break;
            case 6:
                // The return-confirmation layer takes keys before help and the list. OK charges
                // 150 gold and moves to state 3; with less gold it shows a message and calls
                // showSms(2). The right soft key cancels.
                if (this.confirmReturn) {
                    if (GameState.isOkKey()) {
                        if (Hero.gold >= 150) {
                            Hero.gold -= 150;
                            this.state = 3;
                            System.out.println("菜单跳转大地图");
                        } else {
                            Hud.enqueueMessage("钱不够无法返回", true, false);
                            this.game.showSms(2);
                        }

                        this.confirmReturn = false;
                        GameState.resetKeys();
                    }

                    if (GameState.isRightSoftKey()) {
                        this.confirmReturn = false;
                        GameState.resetKeys();
                    }
                    break;
                }

                if (this.helpOpen) {
                    // Scrolling moves 4 pixels per frame. The lower bound is exactly 0 because
                    // every step is 4. The upper limit is checked before adding, so the last step
                    // may pass helpHeight minus the viewport height by up to 3 pixels.
                    if (GameState.isUpKey() && this.helpScroll > 0) {
                        this.helpScroll -= 4;
                    }

                    if (GameState.isDownKey() && this.helpScroll < this.helpHeight - this.helpCells[1].height) {
                        this.helpScroll += 4;
                    }

                    if (GameState.isLeftKey()) {
                        // Pages wrap around all four: from page 0, (0 - 1 + 4) % 4 = 3. Scroll
                        // resets to the top, and helpHeight is recomputed as line count times
                        // small-font height.
                        this.helpPage = (this.helpPage - 1 + 4) % 4;
                        this.helpScroll = 0;
                        this.helpHeight = helpLines[this.helpPage].length * GameState.smallFont.getHeight();
                        GameState.resetKeys();
                    }

                    if (GameState.isRightKey()) {
                        this.helpPage = (this.helpPage + 1 + 4) % 4;
                        this.helpScroll = 0;
                        this.helpHeight = helpLines[this.helpPage].length * GameState.smallFont.getHeight();
                        GameState.resetKeys();
                    }

                    if (GameState.isRightSoftKey()) {
                        this.helpOpen = false;
                        GameState.resetKeys();
                    }
                    break;
                }

                if (GameState.isUpKey()) {
                    // Menu selection wraps: from 0, Up gives (0 - 1 + 5) % 5 = 4.
                    this.menuIndex = (this.menuIndex - 1 + this.menuItems.length) % this.menuItems.length;
                }

                if (GameState.isDownKey()) {
                    this.menuIndex = (this.menuIndex + 1 + this.menuItems.length) % this.menuItems.length;
                }

                if (GameState.isOkKey()) {
                    // menuIndex follows menuItems order: shop, resume, return to world map,
                    // settings, help.
                    switch (this.menuIndex) {
                        case 0:
                            if (GameState.inPrologue) {
                                Hud.enqueueMessage("此功能暂时关闭", true, false);
                            } else {
                                this.game.setGameState(this.game.gameMenuScreen, false, true, true);
                                this.game.gameMenuScreen.setState(28);
                                this.game.gameMenuScreen.priceMode = true;
                            }
                            break;
                        case 1:
                            this.state = 0;
                            break;
                        case 2:
                            if (GameState.inPrologue) {
                                Hud.enqueueMessage("此功能暂时关闭", true, false);
                            } else if (DungeonMap.currentMap >= 28) {
                                Hud.enqueueMessage("此处不能返回", true, false);
                            } else if (DungeonMap.currentTile.type == 3) {
                                if (this.map.bossSpawned) {
                                    if (!GameState.plotFinished) {
                                        Hud.enqueueMessage("此处不能返回", true, false);
                                    } else {
                                        this.confirmReturn = true;
                                    }
                                } else {
                                    this.confirmReturn = true;
                                }
                            } else {
                                this.confirmReturn = true;
                            }
                            break;
                        case 3:
                            if (GameState.isOkKey()) {
                                // Toggles sound. Music restarts through updateMusic when sound is
                                // turned on and stops when it is turned off.
                                GameState.soundEnabled = !GameState.soundEnabled;
                                if (GameState.soundEnabled) {
                                    this.game.updateMusic();
                                    Hud.enqueueMessage("音乐开启", true, false);
                                } else {
                                    this.game.stopMusic();
                                    Hud.enqueueMessage("音乐关闭", true, false);
                                }
                            }
                            break;
                        case 4:
                            // Help opens on the last viewed page, with its height recomputed from
                            // that page's line count.
                            this.helpOpen = true;
                            this.helpHeight = helpLines[this.helpPage].length * GameState.smallFont.getHeight();
                            break;
                        default:
                            break;
                    }
                }

                // The right soft key closes the menu back to play, unless a confirmation or the
                // help view took the key above.
                if (GameState.isRightSoftKey()) {
                    this.state = 0;
                }

                GameState.resetKeys();
                break;
            // Revive state: if game.unlocked[0] is set, payment 4 starts and the state stays 7.
            // Otherwise the hero is revived in place with stats refreshed and 120 frames of
            // invulnerability, and play resumes.
            case 7:
                if (this.game.unlocked[0]) {
                    this.game.startPayment(4);
                } else {
                    ((Fighter) this.getMainHero()).hero.revive();
                    ((Fighter) this.getMainHero()).hero.refreshStats();
                    ((Fighter) this.getMainHero()).setState(0);
                    ((Fighter) this.getMainHero()).defeated = false;
                    ((Fighter) this.getMainHero()).invulnerableTime = 120;
                    this.state = 0;
                }

                GameState.resetKeys();
                break;
            default:
                break;
        }

    }

    /**
     * Runs one frame of the shop state. Modal layers are checked in priority order: weapon-stage
     * confirmation, gift confirmation, gift list, then the shop list. Each layer that acts resets
     * keys.
     */
    private void updateGift() {
        if (this.stageConfirm) {
            if (GameState.isOkKey()) {
                // Buying the next weapon stage costs nextStageGold from Hero.gold; without enough
                // gold, payment 2 starts instead. The game auto-saves only on maps 19 and above,
                // and only if that save succeeds; otherwise the message asks the player to save.
                if (Hero.gold >= Hero.nextStageGold()) {
                    Hero.gold -= Hero.nextStageGold();
                    Hero.advanceStage();
                    this.getMainHero().reloadSprites();
                    String reward = "获得" + Hero.getWeaponTitle();
                    if (DungeonMap.currentMap >= 19 && this.game.saveManager.saveGame(0)) {
                        Hud.enqueueMessage(reward + ",游戏已保存", true, false);
                    } else {
                        Hud.enqueueMessage(reward + ",请及时保存游戏", true, false);
                    }

                    GameMain.saveStats();
                    this.stageConfirm = false;
                } else {
                    this.game.startPayment(2);
                }
            }

            if (GameState.isRightSoftKey()) {
                this.stageConfirm = false;
            }

            GameState.resetKeys();
            return;
        }

        // This layer does not return. After its resetKeys, the gift-list layer below still runs in
        // the same frame, but it sees the keys already cleared.
        if (this.giftConfirm) {
            if (GameState.isOkKey()) {
                // Gift 0 needs 6 bonus points and gives 2000 gold, 600 essence, one card and three
                // pills. Example: with 4 points the message says 2 more are needed. After a claim
                // the hint is rebuilt and settings are saved so the lower point count is stored.
                if (this.giftIndex == 0) {
                    if (this.game.bonusPoints >= 6) {
                        this.game.bonusPoints -= 6;
                        Hero.gold += 2000;
                        Hero.essence += 600;
                        GameState.inventory.add(new Item("山猪怪卡"));

                        for (int i = 0; i < 3; ++i) {
                            GameState.inventory.add(new Item("七星丹"));
                        }

                        Hud.enqueueMessage("礼包已领取", false, false);
                        this.giftConfirm = false;
                        this.refreshGiftHint();
                        this.game.saveSettings();
                    } else {
                        Hud.enqueueMessage("R需再消费" + String.valueOf(6 - this.game.bonusPoints) + "元即可领取", false, false);
                    }
                } else if (this.giftIndex == 1) {
                    // Gift 1 works the same way with a threshold of 7, 4000 gold, 1000 essence,
                    // two cards and five pills.
                    if (this.game.bonusPoints >= 7) {
                        this.game.bonusPoints -= 7;
                        Hero.gold += 4000;
                        Hero.essence += 1000;

                        for (int i = 0; i < 2; ++i) {
                            GameState.inventory.add(new Item("白头雕卡"));
                        }

                        for (int i = 0; i < 5; ++i) {
                            GameState.inventory.add(new Item("七星丹"));
                        }

                        Hud.enqueueMessage("礼包已领取", false, false);
                        this.giftConfirm = false;
                        this.refreshGiftHint();
                        this.game.saveSettings();
                    } else {
                        Hud.enqueueMessage("R需再消费" + String.valueOf(7 - this.game.bonusPoints) + "元即可领取", false, false);
                    }
                }
            }

            if (GameState.isRightSoftKey()) {
                this.giftConfirm = false;
            }

            GameState.resetKeys();
        }

        if (this.giftMenuOpen) {
            // There are only two gifts, so Up and Down both toggle giftIndex between 0 and 1. The
            // hint is rebuilt for the new threshold, and giftScroll restarts at half the hint
            // cell's height.
            if (GameState.isUpKey() || GameState.isDownKey()) {
                if (this.giftIndex == 0) {
                    this.giftIndex = 1;
                    String condition = "每消费满7元可免费领取";
                    String hint;
                    if (this.game.bonusPoints >= 7) {
                        hint = "Y可以领取|D" + condition;
                    } else {
                        hint = "R未达成|D" + condition;
                    }

                    this.giftHint = new WrappedText(hint, this.giftCells[4].width, -1);
                    this.giftScroll = this.giftCells[4].height / 2;
                } else {
                    this.giftIndex = 0;
                    String condition = "每消费满6元可免费领取";
                    String hint;
                    if (this.game.bonusPoints >= 6) {
                        hint = "Y可以领取|D" + condition;
                    } else {
                        hint = "R未达成|D" + condition;
                    }

                    this.giftHint = new WrappedText(hint, this.giftCells[4].width, -1);
                    this.giftScroll = this.giftCells[4].height / 2;
                }
            }

            // OK opens the confirmation. When the points fall short, the prompt shows how many are
            // missing instead of the question.
            if (GameState.isOkKey()) {
                this.giftConfirm = true;
                if (this.giftIndex == 0) {
                    String prompt = "是否领取？";
                    if (this.game.bonusPoints < 6) {
                        prompt = "R需再消费" + String.valueOf(6 - this.game.bonusPoints) + "元即可领取";
                    }

                    this.giftPrompt = new WrappedText(prompt, this.dialogCells[0].width, -1);
                    this.giftContents = new WrappedText("可以获得的物品:|2000金|600精元|山猪怪卡*1|七星丹*3", this.dialogCells[1].width, -1);
                } else if (this.giftIndex == 1) {
                    String prompt = "是否领取？";
                    if (this.game.bonusPoints < 7) {
                        prompt = "R需再消费" + String.valueOf(7 - this.game.bonusPoints) + "元即可领取";
                    }

                    this.giftPrompt = new WrappedText(prompt, this.dialogCells[0].width, -1);
                    this.giftContents = new WrappedText("可以获得的物品:|4000金|1000精元|白头雕卡*1|七星丹*5", this.dialogCells[1].width, -1);
                }
            }

            if (GameState.isRightSoftKey()) {
                this.giftMenuOpen = false;
            }

            GameState.resetKeys();
            return;
        }

        // Shop selection wraps over all five shopItems entries.
        if (GameState.isUpKey()) {
            this.shopIndex = (this.shopIndex - 1 + this.shopItems.length) % this.shopItems.length;
        }

        if (GameState.isDownKey()) {
            this.shopIndex = (this.shopIndex + 1 + this.shopItems.length) % this.shopItems.length;
        }

        if (GameState.isOkKey()) {
            switch (this.shopIndex) {
                // Entries 0 and 1 start payments with ids 1 and 2. Entry 2 starts payment 3 only
                // while doubleExp is off. Entry 3 opens a confirmation unless stageTier is 0 or 2;
                // for those it only shows the stage hint.
                case 0:
                case 1:
                    this.game.startPayment(this.shopIndex + 1);
                    break;
                case 2:
                    if (!Hero.doubleExp) {
                        this.game.startPayment(this.shopIndex + 1);
                    }
                    break;
                case 3:
                    if (Hero.stageTier() != 0 && Hero.stageTier() != 2) {
                        this.stageText = new WrappedText(Hero.getStageHint(), this.dialogCells[0].width, -1);
                        this.stageConfirm = true;
                        break;
                    }

                    Hud.enqueueMessage(Hero.getStageHint(), false, false);
                    break;
                // Entry 4 opens the gift list at gift 0 with its hint built for the 6-point
                // threshold.
                case 4: {
                    this.giftMenuOpen = true;
                    this.giftIndex = 0;
                    String condition = "每消费满6元可免费领取";
                    String hint;
                    if (this.game.bonusPoints >= 6) {
                        hint = "Y可以领取|D" + condition;
                    } else {
                        hint = "R领取条件未达成|D" + condition;
                    }

                    this.giftHint = new WrappedText(hint, this.giftCells[4].width, -1);
                    this.giftScroll = this.giftCells[4].height / 2;
                    break;
                }
                default:
                    break;
            }
        }

        // The right soft key leaves the shop for the pause menu with the first entry selected.
        if (GameState.isRightSoftKey()) {
            this.state = 6;
            this.menuIndex = 0;
        }

        GameState.resetKeys();
    }

    /**
     * Rebuilds the hint for the selected gift after a claim, so the reached or not-reached text
     * reflects the reduced bonus points.
     */
    private void refreshGiftHint() {
        if (this.giftIndex == 1) {
            String condition = "消费每次累计满7元就可以免费领取一次";
            String hint;
            if (this.game.bonusPoints >= 7) {
                hint = "Y可以领取|D" + condition;
            } else {
                hint = "R领取条件未达成|D" + condition;
            }

            this.giftHint = new WrappedText(hint, this.giftCells[4].width, -1);
            this.giftScroll = this.giftCells[4].height / 2;
        } else {
            String condition = "消费每次累计满6元就可以免费领取一次";
            String hint;
            if (this.game.bonusPoints >= 6) {
                hint = "Y可以领取|D" + condition;
            } else {
                hint = "R领取条件未达成|D" + condition;
            }

            this.giftHint = new WrappedText(hint, this.giftCells[4].width, -1);
            this.giftScroll = this.giftCells[4].height / 2;
        }

    }

    /**
     * Loads the /UI_JFD layout player and keeps the cell lists of its frames: 5 shop, 6 gift list,
     * 7 dialog, 1 pause menu, 3 help. The quest tip is wrapped to two rows. Each help page is
     * split on '|' into paragraphs, and each paragraph is wrapped to the help cell width.
     */
    private void loadLayouts() {
        this.uiPlayer = new AnimationPlayer("/UI_JFD");
        this.shopCells = this.uiPlayer.getFrame(5).getCells();
        this.giftCells = this.uiPlayer.getFrame(6).getCells();
        this.dialogCells = this.uiPlayer.getFrame(7).getCells();
        this.menuCells = this.uiPlayer.getFrame(1).getCells();
        this.helpCells = this.uiPlayer.getFrame(3).getCells();
        this.tipText = new WrappedText(GameMenuScreen.currentQuestText(), this.menuCells[0].width, 2);
        this.giftHint = new WrappedText("每消费满6元可免费领取", this.giftCells[4].width, -1);

        for (int page = 0; page < 4; ++page) {
            String[] paragraphs = GameUtils.split(MainMenuScreen.helpTexts[page], "|");
            Vector lines = new Vector();

            for (int i = 0; i < paragraphs.length; ++i) {
                String[] wrapped = GameUtils.wrapText(GameState.smallFont, paragraphs[i], this.helpCells[1].width);

                for (int j = 0; j < wrapped.length; ++j) {
                    lines.addElement(wrapped[j]);
                }
            }

            String[] result = new String[lines.size()];
            lines.copyInto(result);
            helpLines[page] = result;
        }

    }

    /**
     * Maps 0 and 1 to each other, and 2 and 3 to each other. Any other value gives 0.
     * updateEntities uses it to turn the hero to face a monster that hits it.
     */
    private static int oppositeDirection(int direction) {
        switch (direction) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Drops the oldest entry in slot 0, shifts the rest down and puts the new text in slot 2 with
     * a timer of 20. drawWorld decrements before testing, so the text is drawn on 19 frames.
     */
    public final void showMessage(String text) {
        for (int i = 0; i < 2; ++i) {
            this.messages[i] = this.messages[i + 1];
            this.messageTimers[i] = this.messageTimers[i + 1];
        }

        this.messages[2] = text;
        this.messageTimers[2] = 20;
    }

    /**
     * Zeroes every timer so all floating messages vanish on the next paint; the texts themselves
     * stay.
     */
    public final void clearMessageTimers() {
        for (int i = 2; i >= 0; --i) {
            this.messageTimers[i] = 0;
        }

    }

    /**
     * Steps all entity lists once per frame in a fixed order: monsters, then every sprite in the
     * map list, effects, bullets and pickups. Each list is walked by index, and the items to drop
     * are collected in removals and removed afterwards.
     */
    private void updateEntities() {
        if (GameState.monstersActive) {
            for (int i = 0; i < this.monsters.size(); ++i) {
                Enemy enemy = (Enemy) this.monsters.elementAt(i);
                enemy.step();
                // Monsters in states 11 and 12 take no part in collisions, though they are still
                // stepped.
                if (enemy.state != 11 && enemy.state != 12) {
                    // Contact where the monster hurts the hero is tested with modes (1,0) and then
                    // (2,0); the second passes 1000 to onHit. The hero is first turned to face the
                    // monster, opposite to the monster's direction.
                    if (enemy.collides(this.getMainHero(), 1, 0)) {
                        int direction = enemy.getDirection();
                        this.getMainHero().setDirection(oppositeDirection(direction));
                        this.getMainHero().onHit(0, 0, enemy);
                    } else if (enemy.collides(this.getMainHero(), 2, 0)) {
                        int direction = enemy.getDirection();
                        this.getMainHero().setDirection(oppositeDirection(direction));
                        this.getMainHero().onHit(0, 1000, enemy);
                    }

                    // The hero's attack against the monster is tested in order (0,3), (0,2),
                    // (0,1), and only the first match calls onHit, with 1, 1000 or 0 respectively.
                    if (enemy.collides(this.getMainHero(), 0, 3)) {
                        enemy.onHit(this.getMainHero().getDirection(), 1, this.getMainHero());
                    } else if (enemy.collides(this.getMainHero(), 0, 2)) {
                        enemy.onHit(this.getMainHero().getDirection(), 1000, this.getMainHero());
                    } else if (enemy.collides(this.getMainHero(), 0, 1)) {
                        enemy.onHit(this.getMainHero().getDirection(), 0, this.getMainHero());
                    }
                }
            }

            // Removal matches with equals and stops at the first match. The monster is taken out
            // through map.removeMonster rather than directly from monsters.
            for (int i = 0; i < this.removals.size(); ++i) {
                for (int j = 0; j < this.monsters.size(); ++j) {
                    if (this.monsters.elementAt(j).equals(this.removals.elementAt(i))) {
                        Enemy enemy = (Enemy) this.monsters.elementAt(j);
                        this.map.removeMonster(enemy);
                        break;
                    }
                }
            }

            this.removals.removeAllElements();
        }

        for (Sprite sprite = this.map.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
            sprite.advance(this.map);
        }

        for (int i = 0; i < this.effects.size(); ++i) {
            FlyingSprite effect = (FlyingSprite) this.effects.elementAt(i);
            effect.step();
            // An effect is dropped once it leaves the camera rectangle or reports finished.
            // Removal also unlinks it from the map's sprite list, not only from effects.
            if (!effect.hitTest(this.map.cameraX, this.map.cameraY, GameState.screenWidth, GameState.screenHeight)) {
                this.removals.addElement(effect);
            } else if (effect.finished) {
                this.removals.addElement(effect);
            }
        }

        for (int i = 0; i < this.removals.size(); ++i) {
            for (int j = 0; j < this.effects.size(); ++j) {
                if (this.effects.elementAt(j) == this.removals.elementAt(i)) {
                    FlyingSprite effect = (FlyingSprite) this.effects.elementAt(j);
                    this.effects.removeElement(effect);
                    this.map.spriteList.remove(effect);
                    break;
                }
            }
        }

        this.removals.removeAllElements();

        // A bullet reaches the removal add only if it is off camera, invisible or destroyed. Every
        // handled case ends in continue, so live bullets stay in the list.
        for (int i = 0; i < this.bullets.size(); ++i) {
            Bullet npc = (Bullet) this.bullets.elementAt(i);
            if (npc.hitTest(this.map.cameraX, this.map.cameraY, GameState.screenWidth, GameState.screenHeight)) {
                if (npc.visible && !npc.destroyed) {
                    if (npc.side == 1) {
                        // Kind 3000 never damages the hero. It shakes the screen when its owner
                        // matches the configured target, and teleports the hero to the tile centre
                        // of the start point if invulnerableTime is below 0. Example: initX 5 with
                        // tileSize 16 gives x = 5*16 + 8 = 88.
                        if (npc.kind == 3000) {
                            if (npc.owner.category == 11 && npc.owner.index == GameConfig.targetId) {
                                Hud.shakeScreen(5, 2);
                            }

                            if (((Fighter) this.getMainHero()).invulnerableTime < 0 && npc.collides(this.getMainHero(), 1, 0)) {
                                // On a tile of type 0 the reset point comes from GameConfig.initX
                                // and initY; elsewhere it comes from map.startPosition. Both set
                                // 15 frames of invulnerability so the hero is not reset again at
                                // once.
                                if (DungeonMap.currentTile.type == 0) {
                                    ((Fighter) this.getMainHero()).invulnerableTime = 15;
                                    this.getMainHero().setPosition(GameConfig.initX * TileMap.tileSize + TileMap.tileSize / 2, GameConfig.initY * TileMap.tileSize + TileMap.tileSize / 2);
                                    continue;
                                }

                                ((Fighter) this.getMainHero()).invulnerableTime = 15;
                                this.getMainHero().setPosition(this.map.startPosition[0] * TileMap.tileSize + TileMap.tileSize / 2, this.map.startPosition[1] * TileMap.tileSize + TileMap.tileSize / 2);
                            }
                            continue;
                        }

                        // Kind 299 is an essence drop. It is collected only when the hero is
                        // within 10 and in state 9; it is then hidden, its essence is added, and a
                        // floating message is shown.
                        if (npc.kind == 299) {
                            if (npc.isNear(this.getMainHero(), 10) && this.getMainHero().state == 9) {
                                npc.visible = false;
                                int essence = npc.hero.essenceDrop;
                                Hero.essence += essence;
                                this.showMessage("精元x" + essence);
                            }
                            continue;
                        }

                        // Other hero-side bullets hit the hero with mode 1 first, else mode 2
                        // passing 1000. Element 0 maps to hit type 2, any other element to 3.
                        if (npc.collides(this.getMainHero(), 1, 0)) {
                            this.getMainHero().onHit(npc.element == 0 ? 2 : 3, 0, npc);
                            continue;
                        }

                        if (npc.collides(this.getMainHero(), 2, 0)) {
                            this.getMainHero().onHit(npc.element == 0 ? 2 : 3, 1000, npc);
                        }
                        continue;
                    }

                    // Player-side bullets test every monster, preferring mode 2, which passes
                    // 1000, over mode 1. One bullet can hit several monsters in the same frame.
                    if (npc.side == 0) {
                        for (int j = 0; j < this.monsters.size(); ++j) {
                            Enemy enemy = (Enemy) this.monsters.elementAt(j);
                            if (npc.collides(enemy, 2, 0)) {
                                enemy.onHit(npc.element == 0 ? 2 : 3, 1000, npc);
                            } else if (npc.collides(enemy, 1, 0)) {
                                enemy.onHit(npc.element == 0 ? 2 : 3, 0, npc);
                            }
                        }
                    }
                    continue;
                }
            }

            this.removals.addElement(npc);
        }

        for (int i = 0; i < this.removals.size(); ++i) {
            for (int j = 0; j < this.bullets.size(); ++j) {
                if (this.bullets.elementAt(j).equals(this.removals.elementAt(i))) {
                    Bullet npc = (Bullet) this.bullets.elementAt(j);
                    this.bullets.removeElement(npc);
                    this.map.spriteList.remove(npc);
                    break;
                }
            }
        }

        this.removals.removeAllElements();

        for (int i = 0; i < this.pickups.size(); ++i) {
            Pickup pickup = (Pickup) this.pickups.elementAt(i);
            // An expired pickup is always removed, but it pays out only if it was hit. Items named
            // as money add their amount to Hero.gold; anything else goes into the inventory as one
            // item.
            if (pickup.expired) {
                if (pickup.hit) {
                    if (pickup.item.name.equals("金钱")) {
                        Hero.gold += pickup.item.amount;
                        this.showMessage("金钱x" + pickup.item.amount);
                    } else {
                        GameState.inventory.add(pickup.item);
                        this.showMessage(pickup.item.name + "x1");
                    }
                }

                this.removals.addElement(pickup);
            } else {
                pickup.step();
            }
        }

        for (int i = 0; i < this.removals.size(); ++i) {
            for (int j = 0; j < this.pickups.size(); ++j) {
                if (this.pickups.elementAt(j).equals(this.removals.elementAt(i))) {
                    Pickup pickup = (Pickup) this.pickups.elementAt(j);
                    this.pickups.removeElement(pickup);
                    break;
                }
            }
        }

        this.removals.removeAllElements();
    }

    /**
     * Draws the current state. States 0, 5 and 6 draw the world first and add the overlay after.
     * In state 1 the black fill covers the world before the game-over text. State 7 is plain
     * black, and states 2 and 3 draw nothing.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                this.drawWorld(graphics);
                break;
            case 1:
                this.drawWorld(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setFont(GameState.mediumFont);
                // Anchor 65 is HCENTER plus BASELINE, so each text is centred on the given point.
                UiDraw.drawOutlinedText(graphics, "英雄请重新来过！", GameState.screenWidth / 2, GameState.screenHeight / 2, 65, -16777216, -65536);
                graphics.setFont(GameState.smallFont);
                UiDraw.drawOutlinedText(graphics, "按5键退出", GameState.screenWidth / 2, GameState.screenHeight - 10, 65, -16777216, -65536);
                break;
            case 5:
                this.drawWorld(graphics);
                this.drawGiftMenu(graphics);
                break;
            case 6:
                this.drawWorld(graphics);
                this.drawMainMenu(graphics);
                break;
            case 7:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            default:
                break;
        }

    }

    /**
     * drawWorld, which paint always runs first, clears uiPlayer at its end, so this check loads
     * the layout player again on each shop frame. The layers drawn follow the same priority as
     * updateGift.
     */
    private void drawGiftMenu(Graphics graphics) {
        if (this.uiPlayer == null) {
            this.uiPlayer = new AnimationPlayer("/UI_JFD");
        }

        if (this.stageConfirm) {
            this.uiPlayer.getFrame(7).paint(graphics, GameState.screenWidth / 2, GameState.canvasHeight / 2);
            this.stageText.drawCentered(graphics, this.originX + this.dialogCells[0].x, this.originY + this.dialogCells[0].y, this.dialogCells[0].width, 1);
        } else if (this.giftConfirm) {
            this.uiPlayer.getFrame(7).paint(graphics, GameState.screenWidth / 2, GameState.canvasHeight / 2);
            this.giftPrompt.drawCentered(graphics, this.originX + this.dialogCells[0].x, this.originY + this.dialogCells[0].y, this.dialogCells[0].width, 1);
            this.giftContents.drawCentered(graphics, this.originX + this.dialogCells[1].x, this.originY + this.dialogCells[1].y, this.dialogCells[1].width, 1);
        } else if (this.giftMenuOpen) {
            this.uiPlayer.getFrame(6).paint(graphics, GameState.screenWidth / 2, GameState.canvasHeight / 2);
            // Outlined text: the title is drawn four times, offset by 1 pixel in each direction in
            // the outline colour, then once centred in white on top.
            graphics.setColor(255);
            graphics.drawString("超值礼包(免费)", this.originX + this.giftCells[0].x + (this.giftCells[0].width - GameState.smallFont.stringWidth("超值礼包(免费)")) / 2 + 1, this.originY + this.giftCells[0].y, 0);
            graphics.drawString("超值礼包(免费)", this.originX + this.giftCells[0].x + (this.giftCells[0].width - GameState.smallFont.stringWidth("超值礼包(免费)")) / 2 - 1, this.originY + this.giftCells[0].y, 0);
            graphics.drawString("超值礼包(免费)", this.originX + this.giftCells[0].x + (this.giftCells[0].width - GameState.smallFont.stringWidth("超值礼包(免费)")) / 2, this.originY + this.giftCells[0].y + 1, 0);
            graphics.drawString("超值礼包(免费)", this.originX + this.giftCells[0].x + (this.giftCells[0].width - GameState.smallFont.stringWidth("超值礼包(免费)")) / 2, this.originY + this.giftCells[0].y - 1, 0);
            graphics.setColor(16777215);
            graphics.drawString("超值礼包(免费)", this.originX + this.giftCells[0].x + (this.giftCells[0].width - GameState.smallFont.stringWidth("超值礼包(免费)")) / 2, this.originY + this.giftCells[0].y, 0);

            for (int i = 0; i < 2; ++i) {
                // Only two gift rows exist. The highlight frame is drawn under the selected row
                // before its label.
                if (i == this.giftIndex) {
                    this.uiPlayer.getFrame(2).paint(graphics, this.originX + this.giftCells[i + 2].x, this.originY + this.giftCells[i + 2].y);
                }

                this.pageText = "超值礼包" + String.valueOf(i + 1);
                graphics.drawString(this.pageText, this.originX + this.giftCells[i + 2].x + (this.giftCells[i + 2].width - GameState.smallFont.stringWidth(this.pageText)) / 2, this.originY + this.shopCells[i + 2].y + (this.shopCells[i + 2].height - GameState.smallFont.getHeight()) / 2, 0);
            }

            this.giftHint.draw(graphics, this.originX + this.giftCells[4].x, this.originY + this.giftCells[4].y);
            // Counts down one per frame and wraps back to the cell height once it is more than a
            // line height above the top.
            --this.giftScroll;
            if (this.giftScroll < -this.giftHint.lineHeight) {
                this.giftScroll = this.giftCells[4].height;
            }

            // The gold amount is centred in cell 1 of the layout.
            DigitRenderer.drawSymbolText(graphics, String.valueOf(Hero.gold), this.originX + this.giftCells[1].x + this.giftCells[1].width / 2, this.originY + this.shopCells[1].y + this.giftCells[1].height / 2, 1, 2, 0);
        } else {
            this.uiPlayer.getFrame(5).paint(graphics, GameState.screenWidth / 2, GameState.canvasHeight / 2);
            graphics.setColor(16777215);
            graphics.setColor(255);
            graphics.drawString("超值商店", this.originX + this.shopCells[0].x + (this.shopCells[0].width - GameState.smallFont.stringWidth("超值商店")) / 2 + 1, this.originY + this.shopCells[0].y, 0);
            graphics.drawString("超值商店", this.originX + this.shopCells[0].x + (this.shopCells[0].width - GameState.smallFont.stringWidth("超值商店")) / 2 - 1, this.originY + this.shopCells[0].y, 0);
            graphics.drawString("超值商店", this.originX + this.shopCells[0].x + (this.shopCells[0].width - GameState.smallFont.stringWidth("超值商店")) / 2, this.originY + this.shopCells[0].y + 1, 0);
            graphics.drawString("超值商店", this.originX + this.shopCells[0].x + (this.shopCells[0].width - GameState.smallFont.stringWidth("超值商店")) / 2, this.originY + this.shopCells[0].y - 1, 0);
            graphics.setColor(16777215);
            graphics.drawString("超值商店", this.originX + this.shopCells[0].x + (this.shopCells[0].width - GameState.smallFont.stringWidth("超值商店")) / 2, this.originY + this.shopCells[0].y, 0);

            for (int i = 0; i < this.shopItems.length; ++i) {
                if (i == this.shopIndex) {
                    this.uiPlayer.getFrame(2).paint(graphics, this.originX + this.shopCells[i + 2].x, this.originY + this.shopCells[i + 2].y);
                }

                // The weapon row's label comes from the weapon table at the current card level.
                // The experience row is rewritten to its fixed text on each frame.
                if (i == 3) {
                    this.shopItems[i] = Hero.stripTabs(Hero.weaponTable[Hero.getCardLevel()][0]);
                } else if (i == 2) {
                    this.shopItems[i] = "10倍经验";
                }

                graphics.drawString(this.shopItems[i], this.originX + this.shopCells[i + 2].x + 2, this.originY + this.shopCells[i + 2].y + (this.shopCells[i + 2].height - GameState.smallFont.getHeight()) / 2, 0);
                this.priceLabel = "2元";
                // Price labels: "2元" by default. The weapon row shows not-open, bought or gold by
                // stageTier 0, 2 or otherwise. The experience row shows bought once doubleExp is
                // set, and the gift row shows free.
                if (i == 3) {
                    if (Hero.stageTier() == 0) {
                        this.priceLabel = "未开启";
                    } else if (Hero.stageTier() == 2) {
                        this.priceLabel = "已购买";
                    } else {
                        this.priceLabel = "金钱";
                    }
                } else if (i == 2) {
                    if (Hero.doubleExp) {
                        this.priceLabel = "已购买";
                    }
                } else if (i == 4) {
                    this.priceLabel = "免费";
                    // The free label turns red on two frames out of every four. The colour change
                    // only affects this last row, since the title colours are set again on the
                    // next frame.
                    if (this.blinkCounter % 4 < 2) {
                        graphics.setColor(16711680);
                    }
                }

                // Anchor 24 is RIGHT plus TOP, so the price text ends 2 pixels inside the row's
                // right edge.
                graphics.drawString(this.priceLabel, this.originX + this.shopCells[i + 2].x + this.shopCells[i + 2].width - 2, this.originY + this.shopCells[i + 2].y + (this.shopCells[i + 2].height - GameState.smallFont.getHeight()) / 2, 24);
            }

            // Wraps at 120, a multiple of 4, so the blink rhythm is unbroken across the wrap.
            ++this.blinkCounter;
            if (this.blinkCounter >= 120) {
                this.blinkCounter = 0;
            }

            DigitRenderer.drawSymbolText(graphics, String.valueOf(Hero.gold), this.originX + this.shopCells[1].x + this.shopCells[1].width / 2, this.originY + this.shopCells[1].y + this.shopCells[1].height / 2, 1, 2, 0);
        }

    }

    /**
     * Pause-menu overlay. The quest tip fills cells 0 and 1 one row each, gold goes in cell 2, and
     * menu items fill cells 3 to 7 with the first entry in red. Help and the return confirmation
     * are drawn over it, in that order, when open.
     */
    private void drawMainMenu(Graphics graphics) {
        if (this.uiPlayer == null) {
            this.uiPlayer = new AnimationPlayer("/UI_JFD");
        }

        this.uiPlayer.getFrame(1).paint(graphics, GameState.screenWidth / 2, GameState.canvasHeight / 2);
        this.tipText.drawRow(graphics, this.originX + this.menuCells[0].x, this.originY + this.menuCells[0].y + (this.menuCells[0].height - GameState.smallFontHeight) / 2, 0);
        this.tipText.drawRow(graphics, this.originX + this.menuCells[1].x, this.originY + this.menuCells[1].y + (this.menuCells[1].height - GameState.smallFontHeight) / 2, 1);

        for (int i = 0; i < this.menuItems.length; ++i) {
            if (i == this.menuIndex) {
                this.uiPlayer.getFrame(2).paint(graphics, this.originX + this.menuCells[i + 3].x, this.originY + this.menuCells[i + 3].y);
            }

            if (i == 0) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }

            graphics.drawString(this.menuItems[i], this.originX + this.menuCells[i + 3].x + (this.menuCells[i + 3].width - GameState.smallFont.stringWidth(this.menuItems[i])) / 2, this.originY + this.menuCells[i + 3].y + (this.menuCells[i + 3].height - GameState.smallFont.getHeight()) / 2, 0);
        }

        DigitRenderer.drawSymbolText(graphics, String.valueOf(Hero.gold), this.originX + this.menuCells[2].x + this.menuCells[2].width / 2, this.originY + this.menuCells[2].y + this.menuCells[2].height / 2, 1, 2, 0);
        if (this.helpOpen) {
            this.uiPlayer.getFrame(3).paint(graphics, this.originX, this.originY);
            String title = "游戏帮助";
            int titleX = this.originX + this.helpCells[0].x + (this.helpCells[0].width - GameState.smallFont.stringWidth(title)) / 2;
            int titleY = this.originY + this.helpCells[0].y + (this.helpCells[0].height - GameState.smallFont.getHeight()) / 2;
            graphics.setColor(4854016);
            graphics.drawString(title, titleX - 1, titleY, 0);
            graphics.drawString(title, titleX + 1, titleY, 0);
            graphics.drawString(title, titleX, titleY - 1, 0);
            graphics.drawString(title, titleX, titleY + 1, 0);
            graphics.setColor(16769155);
            graphics.drawString(title, titleX, titleY, 0);
            // Help text is clipped to cell 1 and shifted up by helpScroll. Every line is drawn,
            // and the clip hides those outside the viewport; the clip is reset to the full screen
            // afterwards.
            graphics.setClip(this.originX + this.helpCells[1].x, this.originY + this.helpCells[1].y, this.helpCells[1].width, this.helpCells[1].height);
            graphics.setColor(11007);

            for (int i = 0; i < helpLines[this.helpPage].length; ++i) {
                graphics.drawString(helpLines[this.helpPage][i], this.originX + this.helpCells[1].x, this.originY + this.helpCells[1].y - this.helpScroll + graphics.getFont().getHeight() * i, 20);
            }

            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            // Page indicator such as "2/4": helpLines.length is the fixed page count 4.
            DigitRenderer.drawSymbolText(graphics, String.valueOf((this.helpPage + 1) + "/" + helpLines.length), this.originX + this.helpCells[2].x + this.helpCells[2].width / 2, this.originY + this.helpCells[2].y + this.helpCells[2].height / 2, 1, 2, 0);
        }

        if (this.confirmReturn) {
            this.uiPlayer.getFrame(4).paint(graphics, this.originX, this.originY);
            graphics.setFont(GameState.smallFont);
            graphics.setColor(11007);
            graphics.drawString("是否花费金钱150", (GameState.screenWidth - GameState.smallFont.stringWidth("是否花费金钱150")) / 2, GameState.screenHeight / 2 - GameState.smallFontHeight, 0);
            graphics.drawString("返回大地图？", (GameState.screenWidth - GameState.smallFont.stringWidth("返回大地图？")) / 2, GameState.screenHeight / 2, 0);
        }

    }

    /**
     * Draw order sets the layering: map, nearby essence drops, floating messages, one talk hint,
     * weather, bubbles, debug event boxes, story screen, fade overlay, then the optional return
     * dialog.
     */
    public final void drawWorld(Graphics graphics) {
        this.map.paint(graphics, 0, 0, true);

        for (int i = 0; i < this.bullets.size(); ++i) {
            Bullet npc = (Bullet) this.bullets.elementAt(i);
            if (npc.hitTest(this.map.cameraX, this.map.cameraY, GameState.screenWidth, GameState.screenHeight)) {
                // Only essence drops within 30 of the hero are drawn here, in camera coordinates.
                if (npc.visible && !npc.destroyed && npc.side == 1 && npc.kind == 299 && npc.isNear(this.getMainHero(), 30)) {
                    npc.draw(graphics, this.map.cameraX, this.map.cameraY);
                }
            }
        }

        // Floating pickup messages, newest at the bottom
        for (int i = 2; i >= 0; --i) {
            --this.messageTimers[i];
            if (this.messageTimers[i] > 0) {
                String text = this.messages[i];
                int textX = GameState.canvasWidth - 4;
                // Slot 2 sits 33 pixels above the bottom, and each older slot is one font height
                // plus 1 higher. With a 12-pixel font, slots 1 and 0 sit 46 and 59 above the
                // bottom. Anchor 40 is RIGHT plus BOTTOM.
                int textY = GameState.screenHeight - 33 - (2 - i) * (GameState.smallFont.getHeight() + 1);
                graphics.setFont(GameState.smallFont);
                graphics.setColor(4854016);
                graphics.drawString(text, textX - 1, textY, 40);
                graphics.drawString(text, textX + 1, textY, 40);
                graphics.drawString(text, textX, textY - 1, 40);
                graphics.drawString(text, textX, textY + 1, 40);
                graphics.setColor(16769155);
                graphics.drawString(text, textX, textY, 40);
            }
        }

        for (Sprite sprite = this.map.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
            // Only the first visible sprite the hero faces gets a talk hint; the hero itself is
            // skipped by index.
            if (sprite.index != this.getMainHero().index) {
                if (sprite.visible && this.getMainHero().faces(sprite)) {
                    sprite.drawTalkHint(graphics);
                    break;
                }
            }
        }

        if (this.weatherType > 0) {
            switch (this.weatherType) {
                // Rain is redrawn at random positions every frame rather than tracked. Each line
                // is slanted by length*rainSlant/10: length 20 with slant 2 puts the top 4 pixels
                // left. A particle whose splash timer is 0 takes this drop's foot as its new
                // splash point and restarts at 3.
                case 1:
                    graphics.setColor(-1);

                    for (int i = 0; i < this.particleCount; ++i) {
                        int dropX = GameUtils.nextPositiveInt() % GameState.screenWidth;
                        int dropY = GameUtils.nextPositiveInt() % GameState.screenHeight;
                        int length = GameUtils.nextPositiveInt() % this.rainLengthRange + this.rainMinLength;
                        graphics.drawLine(dropX - length * this.rainSlant / 10, dropY, dropX, dropY + length);
                        if (this.splashTimer[i] == 0) {
                            this.splashX[i] = dropX;
                            this.splashY[i] = dropY + length;
                            this.splashTimer[i] = 3;
                        } else {
                            --this.splashTimer[i];
                        }
                    }

                    for (int i = 0; i < this.particleCount; ++i) {
                        if (this.splashTimer[i] > 1) {
                            graphics.drawLine(this.splashX[i] - 3 - this.splashTimer[i], this.splashY[i] - 3, this.splashX[i] - 3 - this.splashTimer[i], this.splashY[i] - 3);
                            graphics.drawLine(this.splashX[i] + 3 + this.splashTimer[i], this.splashY[i] - 3, this.splashX[i] + 3 + this.splashTimer[i], this.splashY[i] - 3);
                        }

                        // The splash ring shrinks as its timer counts down. Timer 3 gives a 10 by
                        // 6 arc, 2 gives 7 by 4, 1 gives 4 by 2 and 0 gives 1 by 0. The shift
                        // binds after the subtraction, so the height is (3 - t) * 2 less than 6.
                        graphics.drawArc(this.splashX[i] - this.splashTimer[i], this.splashY[i] + (6 - this.splashTimer[i]), 10 - (3 - this.splashTimer[i]) * 3, 6 - (3 - this.splashTimer[i] << 1), 0, 360);
                    }
                    break;
                case 2:
                    // Wind: while windTimer runs, every flake is pushed 1 pixel per frame in one
                    // of four directions. When it is 0, a frame on which chanceOnePercent(1, 100)
                    // is true starts a 120-frame gust in a random direction.
                    if (this.windTimer > 0) {
                        --this.windTimer;
                        switch (this.windDirection) {
                            case 0:
                                for (int i = 0; i < this.snowY.length; ++i) {
                                    ++this.snowY[i];
                                }
                                break;
                            case 1:
                                for (int i = 0; i < this.snowY.length; ++i) {
                                    --this.snowY[i];
                                }
                                break;
                            case 2:
                                for (int i = 0; i < this.snowX.length; ++i) {
                                    --this.snowX[i];
                                }
                                break;
                            case 3:
                                for (int i = 0; i < this.snowX.length; ++i) {
                                    ++this.snowX[i];
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.windTimer = GameUtils.chanceOnePercent(1, 100) ? 120 : 0;
                        if (this.windTimer > 0) {
                            this.windDirection = GameUtils.nextPositiveInt() % 4;
                        }
                    }

                    graphics.setColor(-1);

                    for (int i = 0; i < this.snowX.length; ++i) {
                        graphics.drawRect(this.snowX[i], this.snowY[i], this.snowSize[i], this.snowSize[i]);
                    }

                    // (t + 20) % 19 equals (t + 1) % 19, so this reaches 0 once every 19 frames.
                    // Then a random subset of flakes, from a start below 10 stepping by 1 to 10,
                    // gets a new drift direction and speed.
                    this.snowTick = (this.snowTick + 20) % 19;
                    if (this.snowTick == 0) {
                        int start = GameUtils.nextPositiveInt() % 10;
                        int step = GameUtils.nextPositiveInt() % 10 + 1;

                        for (int i = start; i < this.snowX.length; i += step) {
                            this.snowLeft[i] = GameUtils.nextPositiveInt() % 2 == 0;
                            this.snowSpeedX[i] = GameUtils.nextPositiveInt() % 2 + this.weatherSpeed;
                            this.snowSpeedY[i] = 1 + GameUtils.nextPositiveInt() % 2;
                        }
                    }

                    for (int i = 0; i < this.snowX.length; ++i) {
                        this.snowY[i] += this.snowSpeedY[i];
                        this.snowX[i] = this.snowLeft[i] ? this.snowX[i] - this.snowSpeedX[i] : this.snowX[i] + this.snowSpeedX[i];
                        this.snowX[i] %= GameState.screenWidth;
                        // A flake that reaches the bottom respawns at the top at a random x with
                        // fresh drift, and is size 1 with a one-in-three chance, else size 0.
                        if (this.snowY[i] >= GameState.screenHeight) {
                            this.snowY[i] = 0;
                            this.snowX[i] = GameUtils.nextPositiveInt() % GameState.screenWidth;
                            this.snowLeft[i] = GameUtils.nextPositiveInt() % 2 == 0;
                            this.snowSpeedX[i] = GameUtils.nextPositiveInt() % 2 + this.weatherSpeed;
                            this.snowSpeedY[i] = 1 + GameUtils.nextPositiveInt() % 2;
                            this.snowSize[i] = GameUtils.nextPositiveInt() % 3 < 1 ? 1 : 0;
                        }
                    }
                    break;
                case 3:
                    // The fog background image is tiled over the whole screen, with one extra tile
                    // per axis to cover any remainder.
                    for (int i = 0; i < GameState.screenWidth / this.fogBackground.getWidth() + 1; ++i) {
                        for (int j = 0; j < GameState.screenHeight / this.fogBackground.getHeight() + 1; ++j) {
                            graphics.drawImage(this.fogBackground, i * this.fogBackground.getWidth(), j * this.fogBackground.getHeight(), 20);
                        }
                    }

                    for (int i = 0; i < this.particleCount; ++i) {
                        // Fog puffs live in map pixel coordinates and are drawn relative to the
                        // camera. A puff wholly past one map edge re-enters at the other edge at a
                        // new random height.
                        graphics.drawImage(this.fogFirst[i] ? this.fogImage1 : this.fogImage2, this.fogX[i] - this.map.cameraX, this.fogY[i] - this.map.cameraY, 20);
                        this.fogX[i] += this.fogSpeed[i];
                        if (this.fogX[i] > this.map.pixelWidth) {
                            this.fogX[i] = -(this.fogFirst[i] ? this.fogImage1.getWidth() : this.fogImage2.getWidth());
                            this.fogY[i] = GameUtils.randomBelow(this.map.pixelHeight);
                        } else if (this.fogX[i] + (this.fogFirst[i] ? this.fogImage1.getWidth() : this.fogImage2.getWidth()) < 0) {
                            this.fogX[i] = this.map.pixelWidth;
                            this.fogY[i] = GameUtils.randomBelow(this.map.pixelHeight);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The bubble animation is centred on screen and advanced once per frame, and each bubble
        // draws itself.
        if (this.bubblesEnabled) {
            this.bubbleAnim.advanceFrame(0, -1);
            this.bubbleAnim.paint(graphics, GameState.screenWidth / 2, GameState.screenHeight / 2);

            for (int i = 0; i < this.bubbles.length; ++i) {
                this.bubbles[i].draw(graphics);
            }
        }

        if (GameConfig.verbose) {
            for (int i = 0; i < this.map.events.size(); ++i) {
                MapEvent event = (MapEvent) this.map.events.elementAt(i);
                int mapX = this.map.cameraX;
                int mapY = this.map.cameraY;
                graphics.setColor(-16776961);
                graphics.drawRect(event.rect.left - mapX, event.rect.top - mapY, event.rect.width, event.rect.height);
            }
        }

        // The story screen paints over the world: black background, image centred, 30-pixel bars
        // top and bottom, then the outlined story lines.
        if (storyPlaying) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
            graphics.drawImage(this.storyImage, GameState.screenWidth / 2 - this.storyImage.getWidth() / 2, GameState.screenHeight / 2 - this.storyImage.getHeight() / 2, 0);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, 30);
            graphics.fillRect(0, GameState.screenHeight - 30, GameState.screenWidth, 30);

            // One more line appears every 20 frames
            for (int i = 0; i < this.storyLines.length && i < this.storyTimer / 20; ++i) {
                graphics.setColor(0);
                int lineX = (GameState.screenWidth - GameState.smallFont.stringWidth(this.storyLines[i])) / 2;
                graphics.drawString(this.storyLines[i], lineX - 1, this.storyTop + GameState.smallFontHeight * i, 0);
                graphics.drawString(this.storyLines[i], lineX + 1, this.storyTop + GameState.smallFontHeight * i, 0);
                graphics.drawString(this.storyLines[i], lineX, this.storyTop + GameState.smallFontHeight * i - 1, 0);
                graphics.drawString(this.storyLines[i], lineX, this.storyTop + GameState.smallFontHeight * i + 1, 0);
                graphics.setColor(16777215);
                graphics.drawString(this.storyLines[i], lineX, this.storyTop + GameState.smallFontHeight * i, 0);
            }

            graphics.setColor(16777215);
            // The skip label appears at the bottom-right only once update allows skipping, after
            // every line is shown.
            if (this.storyTimer > this.storyLines.length * 20) {
                graphics.drawString("跳过", GameState.canvasWidth - GameState.smallFont.stringWidth("跳过"), GameState.canvasHeight - GameState.smallFontHeight, 0);
            }
        }

        // Fade overlay: the tiled image is drawn once per remaining (or elapsed) step
        if (this.fadeMode == 0) {
            // Mode 0 starts at fadeSteps layers and draws one fewer each frame. The other mode
            // draws fadeSteps minus counter layers, 0 up to 8, then solid black once the counter
            // reaches 0. Each layer tiles the image on a 60 by 80 grid over the screen.
            if (this.fadeCounter > 0) {
                for (int i = 0; i < this.fadeCounter; ++i) {
                    for (int row = 0; row <= GameState.screenHeight / 80; ++row) {
                        for (int col = 0; col <= GameState.screenWidth / 60; ++col) {
                            graphics.drawImage(this.fadeImage, col * 60, row * 80, 0);
                        }
                    }
                }

                --this.fadeCounter;
            }
        } else if (this.fadeCounter > 0) {
            for (int i = 0; i < this.fadeSteps - this.fadeCounter; ++i) {
                for (int row = 0; row <= GameState.screenHeight / 80; ++row) {
                    for (int col = 0; col <= GameState.screenWidth / 60; ++col) {
                        graphics.drawImage(this.fadeImage, col * 60, row * 80, 0);
                    }
                }
            }

            --this.fadeCounter;
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        }

        if (this.returnDialogState == 0) {
            if (this.uiPlayer == null) {
                this.uiPlayer = new AnimationPlayer("/UI_JFD");
            }

            this.uiPlayer.getFrame(4).paint(graphics, GameState.screenWidth / 2, GameState.canvasHeight / 2);
            graphics.setFont(GameState.smallFont);
            graphics.setColor(11007);
            graphics.drawString("是否花费金钱150", (GameState.screenWidth - GameState.smallFont.stringWidth("是否花费金钱150")) / 2, GameState.screenHeight / 2 - GameState.smallFontHeight, 0);
            graphics.drawString("返回大地图？", (GameState.screenWidth - GameState.smallFont.stringWidth("返回大地图？")) / 2, GameState.screenHeight / 2, 0);
            return;
        }

        // The layout player is dropped at the end of each frame unless the return dialog drew, so
        // shop and menu frames reload it.
        if (this.uiPlayer != null) {
            this.uiPlayer = null;
        }
    }

    /**
     * Restarts the fade at its full step count, 9, in the given direction.
     */
    public final void setFadeMode(int fadeMode) {
        this.fadeMode = fadeMode;
        this.fadeCounter = this.fadeSteps;
    }

    public final void setSceneVisible(boolean sceneVisible) {
        this.sceneVisible = sceneVisible;
    }

    /**
     * Bubbles are created once, 40 of them in two rows of 20 spaced 24 pixels apart. Rows start at
     * y 320 and 480, and types alternate by index parity. Disabling releases the animation but
     * keeps the bubble array for reuse.
     */
    public final void setBubblesEnabled(boolean bubblesEnabled) {
        this.bubblesEnabled = bubblesEnabled;
        if (this.bubblesEnabled && this.bubbles == null) {
            this.bubbles = new Bubble[40];

            for (int i = 0; i < this.bubbles.length; ++i) {
                this.bubbles[i] = new Bubble();
                this.bubbles[i].launch(24 * (i % 20), 320 + i / 20 * 160, i % 2);
            }
        }

        if (this.bubblesEnabled && this.bubbleAnim == null) {
            this.bubbleAnim = new AnimationPlayer("/paopao");
        }

        if (!this.bubblesEnabled && this.bubbleAnim != null) {
            this.bubbleAnim.release();
            this.bubbleAnim = null;
        }

    }

    /**
     * storyPlaying is static, so the story flag is shared by every instance. The image loaded here
     * is dropped by update when the story ends.
     */
    public final void startStory() {
        storyPlaying = true;
        this.storyImage = GameUtils.loadImage("/DDT");
    }

    /**
     * Frees the arrays of the current weather type before switching. Then it sizes the new type
     * from amount: rain amount*10 particles, snow amount*64 (amount 2 gives 128 flakes), fog
     * amount puffs. Type 0 or any unknown type leaves no weather.
     */
    public final void setWeather(int type, int amount, int speed) {
        switch (this.weatherType) {
            case 1:
                this.splashX = null;
                this.splashY = null;
                this.splashTimer = null;
                break;
            case 2:
                this.snowX = null;
                this.snowY = null;
                this.snowSpeedX = null;
                this.snowSpeedY = null;
                this.snowSize = null;
                break;
            case 3:
                this.fogX = null;
                this.fogY = null;
                this.fogFirst = null;
                this.fogImage1 = null;
                this.fogImage2 = null;
                break;
            default:
                break;
        }

        this.weatherType = type;
        this.weatherAmount = amount;
        this.weatherSpeed = speed;
        switch (this.weatherType) {
            case 1:
                this.particleCount = this.weatherAmount * 10;
                this.rainMinLength = 10;
                // Rain lengths run from 10 to 10 + range - 1: speed 2 gives range 20, so lengths
                // 10 to 29. The absolute speed must stay below 6 so the range used as a modulus
                // stays positive.
                this.rainLengthRange = 30 - Math.abs(this.weatherSpeed) * 5;
                this.rainSlant = this.weatherSpeed;
                this.splashX = new int[this.particleCount];
                this.splashY = new int[this.particleCount];
                this.splashTimer = new int[this.particleCount];

                for (int i = 0; i < this.particleCount; ++i) {
                    // Splash timers start at random phases 0 to 2 so the splashes do not pulse
                    // together.
                    this.splashTimer[i] = GameUtils.nextPositiveInt() % 3;
                }
                break;
            case 2:
                this.particleCount = this.weatherAmount << 6;
                this.snowX = new int[this.particleCount];
                this.snowY = new int[this.particleCount];
                this.snowLeft = new boolean[this.particleCount];
                this.snowSpeedX = new int[this.particleCount];
                this.snowSpeedY = new int[this.particleCount];
                this.snowSize = new int[this.particleCount];

                for (int i = 0; i < this.snowX.length; ++i) {
                    this.snowX[i] = GameUtils.nextPositiveInt() % GameState.screenWidth;
                    this.snowY[i] = GameUtils.nextPositiveInt() % GameState.screenHeight;
                    this.snowLeft[i] = GameUtils.random.nextInt() % 2 == 0;
                    this.snowSpeedX[i] = GameUtils.nextPositiveInt() % 2 + this.weatherSpeed;
                    this.snowSpeedY[i] = 1 + GameUtils.nextPositiveInt() % 2;
                    this.snowSize[i] = GameUtils.nextPositiveInt() % 3 < 1 ? 1 : 0;
                }
                break;
            case 3:
                this.fogBackground = GameUtils.loadImage("/UI_02");
                this.fogImage1 = GameUtils.loadImage("/fog01.png");
                this.fogImage2 = GameUtils.loadImage("/fog02.png");
                this.particleCount = this.weatherAmount;
                this.fogSpeed = new int[this.particleCount];
                this.fogX = new int[this.particleCount];
                this.fogY = new int[this.particleCount];
                this.fogFirst = new boolean[this.particleCount];

                for (int i = 0; i < this.particleCount; ++i) {
                    this.fogX[i] = GameUtils.randomBelow(this.map.pixelWidth);
                    this.fogY[i] = GameUtils.randomBelow(this.map.pixelHeight);
                    this.fogFirst[i] = GameUtils.coinFlip();
                    // Each puff drifts at weatherSpeed unless randomMod(10) returns 0 or less, in
                    // which case it drifts the opposite way.
                    this.fogSpeed[i] = GameUtils.randomMod(10) > 0 ? this.weatherSpeed : -this.weatherSpeed;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the heroes and makes the hero at the current mainHeroIndex the leader, for example
     * the index restored by readState. It also zeroes the coin count.
     */
    public final void init() {
        if (GameConfig.debug) {
            System.out.println("MapManager.initDefaultStart()");
        }

        this.createHeroes();

        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].visible = false;
        }

        this.setMainHero(this.mainHeroIndex);
        GameState.coins = 0;
    }

    /**
     * Same as init, but first resets every quest to state 0, clears the global variables and
     * resets scripts, giving a fresh start.
     */
    public final void initDefaultStart() {
        if (GameConfig.debug) {
            System.out.println("MapManager.initDefaultStart()");
        }

        resetQuests();
        GameState.globalVariables.clear();
        ScriptManager.reset();
        this.createHeroes();

        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].visible = false;
        }

        this.setMainHero(this.mainHeroIndex);
        GameState.coins = 0;
    }

    public static void resetQuests() {
        for (int i = 0; i < GameState.quests.length; ++i) {
            GameState.quests[i].state = 0;
        }

    }

    /**
     * Picks the spawn point by scanning open doors in order left, right, up, down. The first door
     * that leads, within grid bounds, to a neighbour tile of type 500 wins. If none matches, initX
     * and initY keep their previous values. Maps 28 and above use a fixed point, and map 0
     * overrides to the right-side point last.
     */
    public final void enterNearestPortal() {
        if (DungeonMap.currentMap >= 28) {
            this.getMainHero().setDirection(3);
            GameConfig.initX = 5;
            GameConfig.initY = 17;
        } else if (DungeonMap.currentTile.doors[2] == 1 && DungeonMap.cursorX - 1 >= 0 && DungeonMap.tiles[DungeonMap.cursorY][DungeonMap.cursorX - 1] != null
                && DungeonMap.tiles[DungeonMap.cursorY][DungeonMap.cursorX - 1].type == 500) {
            this.getMainHero().setDirection(3);
            GameConfig.initX = 5;
            GameConfig.initY = 17;
        } else if (DungeonMap.currentTile.doors[3] == 1 && DungeonMap.cursorX + 1 < DungeonMap.tiles[0].length && DungeonMap.tiles[DungeonMap.cursorY][DungeonMap.cursorX + 1] != null
                && DungeonMap.tiles[DungeonMap.cursorY][DungeonMap.cursorX + 1].type == 500) {
            this.getMainHero().setDirection(2);
            GameConfig.initX = 43;
            GameConfig.initY = 17;
        } else if (DungeonMap.currentTile.doors[0] == 1 && DungeonMap.cursorY - 1 >= 0 && DungeonMap.tiles[DungeonMap.cursorY - 1][DungeonMap.cursorX] != null
                && DungeonMap.tiles[DungeonMap.cursorY - 1][DungeonMap.cursorX].type == 500) {
            this.getMainHero().setDirection(3);
            GameConfig.initX = 26;
            GameConfig.initY = 14;
        } else if (DungeonMap.currentTile.doors[1] == 1 && DungeonMap.cursorY + 1 < DungeonMap.tiles.length && DungeonMap.tiles[DungeonMap.cursorY + 1][DungeonMap.cursorX] != null
                && DungeonMap.tiles[DungeonMap.cursorY + 1][DungeonMap.cursorX].type == 500) {
            this.getMainHero().setDirection(3);
            GameConfig.initX = 26;
            GameConfig.initY = 18;
        }

        if (DungeonMap.currentMap == 0) {
            this.getMainHero().setDirection(2);
            GameConfig.initX = 43;
            GameConfig.initY = 17;
        }

        // Starts the travel transition to the current tile at the chosen point, then runs the
        // configured init script with the main hero.
        Hud.startTravel(this.game, DungeonMap.currentTile.name, GameConfig.initX, GameConfig.initY);
        ScriptManager.runScript(ScriptManager.loadScript("/" + GameConfig.initScript, this.heroes[this.mainHeroIndex], true));
    }

    /**
     * The write order, hero index then map state, must match readState exactly.
     */
    public final void writeState(RecordStorage storage) {
        storage.writeInt(this.mainHeroIndex);
        this.map.writeState(storage);
    }

    public final void readState(DataInputStream stream) throws IOException {
        this.mainHeroIndex = stream.readInt();
        this.map.readState(stream);
    }

    /**
     * Link pointers are cleared first so no hero brings stale neighbours from an earlier list into
     * the new one. Each hero also stops walking before it is added.
     */
    public final void addHeroesTo(SpriteList list) {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].prevSprite = null;
            this.heroes[i].nextSprite = null;
        }

        for (int i = 0; i < this.heroes.length; ++i) {
            System.out.println("----------7.2---------------" + i);
            this.heroes[i].stopWalking();
            System.out.println("----------7.3---------------" + i);
            list.add(this.heroes[i]);
        }

    }

    public final void setHeroPositions(int x, int y) {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setPosition(x, y);
        }

    }

    /**
     * Resets the game and unloads map resources. The four shared effects are released together,
     * guarded by effect10, so reload can rebuild them.
     */
    public final void dispose() {
        this.game.reset();
        this.map.unloadResources();
        if (this.effect10 != null) {
            this.effect10.release();
            this.effect10 = null;
            this.effect11.release();
            this.effect11 = null;
            this.effect15.release();
            this.effect15 = null;
            this.effect08.release();
            this.effect08 = null;
        }

    }

    public final void reload() {
        this.map.loadResources();
        this.initEffects();
    }

    public final void refreshHeroes() {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].tick();
        }

    }

    /**
     * Greedy wrap into wrapLines. A character is appended while the buffer's width is at most
     * maxWidth - 25, so a line can run one character past that width. A '|' forces a break and is
     * dropped, and the last partial line is always added.
     */
    private void wrapText(String text, int maxWidth) {
        this.wrapLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < text.length(); ++i) {
            if (GameState.smallFont.stringWidth(buffer.toString()) <= maxWidth - 25 && text.charAt(i) != '|') {
                buffer.append(text.charAt(i));
            } else {
                this.wrapLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (text.charAt(i) != '|') {
                    buffer.append(text.charAt(i));
                }
            }
        }

        this.wrapLines.addElement(buffer.toString());
    }

    /**
     * With touch enabled, the bottom-left zone sends key -6 and the bottom-right zone sends -7.
     * During the story the right zone sends -7 even without touch enabled, so the story can be
     * skipped.
     */
    public final void handlePointer(int x, int y) {
        if (GameState.touchEnabled) {
            if (GameUtils.isPointInBounds(new Point(x, y), this.touchZones[0])) {
                GameState.setKey(-6);
            }

            if (GameUtils.isPointInBounds(new Point(x, y), this.touchZones[1])) {
                GameState.setKey(-7);
            }
        }

        if (storyPlaying && GameUtils.isPointInBounds(new Point(x, y), this.touchZones[1])) {
            GameState.setKey(-7);
        }

    }
}
