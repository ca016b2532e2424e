/*
 * Runs the in-game menu scene: an integer state selects one screen at a time, covering the status,
 * item, transform and settings hubs, the weapon inject, skill, evolve and shop panels, plus save
 * loading and achievements. Each tick, update() reads the key predicates on GameState, dispatches
 * on state to a handler that changes shared game data in Hero, GameState.inventory and
 * GameState.playerStats, and then clears the keys unless a handler asked to keep them. paint()
 * draws the world from mapManager first and then the screen for the current state, using Cell
 * rectangles taken from frames of the "/UI" animation. init() must run before update or paint
 * because it builds that animation and caches the layout cells that nearly every handler and draw
 * method reads. Several screens share the same cursor and scroll fields, so setState and each
 * navigation step reset them for the screen being entered.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import com.tencent.mbox.MBoxClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen implements GameScene {
    /**
     * Current screen code read by update and paint. Codes 14, 18, 22 and 27 are hub menus linked
     * in a ring by the right key (14 to 18 to 22 to 27 and back to 14) and by the left key in
     * reverse; 28 is the shop. setState applies per-screen resets, while a few branches (8 and 9
     * going back to 7) assign the field directly and skip them.
     */
    private int state;
    private GameMain host;
    /**
     * Frame counter that update wraps from 119 back to 0. Cursor blinking tests frameTick % 3 !=
     * 0, so a cursor shows on two frames out of three; because 120 is a multiple of 3, the pattern
     * carries on unbroken across the wrap.
     */
    private int frameTick = 0;
    /**
     * Set while the potion panel of the shop (state 28) is open. updateShop checks it before the
     * tab list, so while it is true the tab keys are ignored.
     */
    private boolean potionShopOpen = false;
    /**
     * Set while the material panel of the shop is open. updateShop can only set it from the tab
     * list, which is reached only when neither shop panel is open, so at most one panel is open at
     * a time.
     */
    private boolean materialShopOpen = false;
    /**
     * Material slots offered by the shop. The list is rebuilt each time the material tab is opened
     * and holds the inventory's own ItemSlot objects, so the counts shown track the inventory
     * directly.
     */
    private Vector materialEntries = new Vector();
    /**
     * Material slot under materialIndex in the shop. Its item.id is used as an index back into
     * GameState.inventory.materials for count, price and name.
     */
    private ItemSlot selectedEntry;
    /**
     * True while the settings screen asks whether to leave to the main menu; the next OK press
     * confirms and the right soft key cancels.
     */
    private boolean returnPrompt = false;
    /**
     * True while the settings screen shows the music on/off prompt. OK flips the sound setting but
     * leaves the prompt open, so its text switches on the next paint; only the right soft key
     * closes it.
     */
    private boolean musicPromptOpen = false;
    /**
     * True while the evolve screen shows its cost panel instead of the weapon comparison;
     * drawEvolve picks its layout from this flag.
     */
    private boolean evolveConfirm = false;
    /**
     * Row of the transform and card grids. It indexes the first dimension of previewAnimNames,
     * previewOffsets, Hero.cardItemIds, Hero.collectedCards and Hero.transformCodes, so all of
     * them must have at least as many rows as cardGroup can reach.
     */
    private int cardGroup = 0;
    /**
     * Column within the row chosen by cardGroup. It is reset to 0 whenever cardGroup changes,
     * because rows can have different lengths.
     */
    private int cardIndex = 0;
    /**
     * Item built from Hero.cardItemIds for the selected card. Its name and text are drawn under
     * the preview animation.
     */
    private Item previewItem;
    /**
     * Animation for the selected card. The code holds at most one at a time: each selection change
     * releases the old player before creating the next, and it stays null when the selected card
     * is not collected in the transform screen.
     */
    private AnimationPlayer previewAnim = null;
    /**
     * Resource names for preview animations, one row per cardGroup. A leading "/" is added to form
     * the path. Row 0 has two entries and the others four, and the right-key bound in the card
     * screens is taken from the row length, so this table also sets how many columns each row has.
     */
    private String[][] previewAnimNames = {{"E07", "E06"}, {"E03", "E03_1", "E03_2", "E03_3"},
            {"E02", "E02_1", "E02_2", "E02_3"}, {"E05", "E05_1", "E05_2", "E05_3"}, {"E04", "E04_1", "E04_2", "E04_3"},
            {"E01", "E01_1", "E01_2", "E01_3"}};
    /**
     * True while the activation cost panel is shown over the transform grid; updateTransforms then
     * handles only the confirm and cancel keys.
     */
    private boolean activateOpen = false;
    /**
     * Set after a successful activation during the card tutorial. Once true, the tutorial branch
     * of updateTransforms only accepts the right soft key, which ends the tutorial.
     */
    private boolean tutorialActivated = false;
    /**
     * Set by callers that open the transform screen directly. When it is true, the right soft key
     * in that screen returns to the game instead of the transform hub, and the flag is cleared.
     */
    public boolean fromShortcut = false;
    /**
     * True while the potion list asks for confirmation before using the selected potion.
     */
    private boolean useConfirm = false;
    /**
     * Quantity dialog flag shared by the shop buy panels and the potion sell panel. Each handler
     * checks it first and returns, so while it is open the keys only change the quantity.
     */
    private boolean quantityOpen = false;
    /**
     * Amount in the quantity dialog. Buying caps it so that held plus bought stays at most 99.
     * Selling wraps it between 1 and the held count.
     */
    private int quantity;
    /**
     * True while the inject screen shows the confirm panel for spending gold on a weapon upgrade.
     */
    private boolean upgradeConfirm = false;
    /**
     * Reset to true at the start of each update. The inject and withdraw steps set it false, so
     * GameState.resetKeys is not called at the end of that tick and the pressed-key state is left
     * for the next tick.
     */
    private boolean consumeKeys = true;
    /**
     * True while the save-load screen asks for confirmation before loading the auto-save slot.
     */
    private boolean loadConfirm = false;
    /**
     * Shop tab cursor: 0 opens the potion panel and 1 opens the material panel.
     */
    private int shopTab = 0;
    /**
     * Potion slot in the shop panel, 0 to 5; indexes GameState.inventory.potions.
     */
    private int potionIndex = 0;
    /**
     * Material position in materialEntries, not an inventory index; selectedEntry maps it back to
     * the inventory.
     */
    private int materialIndex = 0;
    /**
     * Settings cursor, 0 to 2: save, music prompt and return prompt, in that order in the OK
     * switch.
     */
    private int settingIndex = 0;
    /**
     * Marquee hints for the settings screen, indexed by settingIndex, so the array needs one entry
     * per setting.
     */
    private String[] settingHints = {"5\u952e\u4fdd\u5b58\u6e38\u620f",
            "\u8bbe\u7f6e\u97f3\u4e50\u5f00\u5173\u30025\u952e\u8fdb\u5165\u3002",
            "5\u952e\u8fd4\u56de\u4e3b\u83dc\u5355"};
    /**
     * Achievement row, 0 to 18. Row 0 is the score upload entry and row n above 0 maps to
     * achievement n - 1 in the Hero arrays.
     */
    private int achieveIndex;
    /**
     * First achievement row shown, 0 to 14. Five rows are drawn, so scroll 14 shows rows 14 to 18.
     */
    private int achieveScroll;
    private WrappedText achieveText;
    /**
     * Vertical pixel offsets added under the preview box bottom when painting a card preview. It
     * must have the same shape as previewAnimNames, since both are indexed by cardGroup and
     * cardIndex.
     */
    private int[][] previewOffsets;
    private int transformMenuIndex;
    private String[] transformHints;
    /**
     * First visible row of a four-column grid, used by the card list and the material shop. The
     * first slot drawn is listScroll << 2, that is listScroll * 4.
     */
    private int listScroll;
    /**
     * Vertical offset of the scrolling description text. Each paint decreases it by one, and once
     * the text has moved more than a line height above the box it restarts at the box height.
     */
    private int scrollPixel;
    /**
     * Wrapped description for the selected potion, card or shop entry. It is rebuilt on each
     * selection change so the text matches the highlighted slot.
     */
    private WrappedText descText;
    /**
     * Selection shared by the potion list (0 to 5, a potions index) and the card grid (an index
     * into inventory.cards). setState resets it when either screen is entered.
     */
    private int itemIndex;
    private int itemMenuIndex;
    private String[] itemHints;
    private int skillIndex;
    /**
     * Counter for the blinking key hint on the inject screen. drawInject advances it once per
     * paint and wraps it at 24.
     */
    private int keyHintTick;
    /**
     * Text colours for the weapon name, indexed by Hero.getWeaponTier(); skill labels use entry 0.
     * Values are plain RGB ints as taken by Graphics.setColor, so tiers must stay within the eight
     * entries.
     */
    private int[] rankColors;
    private int statusMenuIndex;
    /**
     * Horizontal offset of the marquee line on the current screen. Paint methods subtract 4 per
     * frame and reset it to the box width once the whole string has scrolled off the left. Key
     * handlers set it to half the box width so a new hint starts in the middle.
     */
    private int marqueeX;
    private String[] statusHints;
    /**
     * World map scroll position computed by enterMap, clamped so the map image stays on the
     * canvas.
     */
    private int mapOffsetX;
    private int mapOffsetY;
    /**
     * Position of the player marker on the world map image, set by enterMap and saved or loaded by
     * writeState and readState.
     */
    private int markerX;
    private int markerY;
    /**
     * One row per world-map location: column 0 repeats the row index, columns 1 and 2 are the
     * pixel position on the map image, and column 3 is added to 2 to choose the animation frame
     * drawn for that spot.
     */
    private static int[][] mapPositions = {{0, 121, 236, 0}, {1, 66, 267, 1}, {2, 166, 192, 3}, {3, 193, 107, 1},
            {4, 266, 141, 3}, {5, 216, 182, 2}, {6, 225, 323, 1}, {7, 244, 280, 1}, {8, 299, 252, 2}, {9, 188, 260, 1},
            {10, 122, 184, 2}, {11, 153, 134, 1}, {12, 246, 103, 1}, {13, 121, 236, 2}};
    /**
     * Location names parallel to mapPositions. Only the first five rows carry a second column, the
     * map file name that enterMap matches against.
     */
    private static String[][] mapNames = {{"\u6d1b\u9633", "map1.map"}, {"\u859b\u592b\u4eba\u5e9c", "map5.map"},
            {"\u94dc\u72ee\u5cad", "map6.map"}, {"\u71d5\u4eac", "map13.map"}, {"\u7834\u5e99", "map15.map"},
            {"\u6d1b\u6cb3\u5e73\u539f"}, {"\u91d1\u9675"}, {"\u5c0f\u6811\u6797"}, {"\u9b3c\u9690\u6d1e"},
            {"\u73e0\u5149\u5b9d\u6c14\u9601"}, {"\u955c\u5fc3\u5e7b\u5883"}, {"\u82b1\u6708\u697c"},
            {"\u5e73\u738b\u5e9c"}, {"\u9752\u8863\u697c\u65e7\u5740"}};
    /**
     * True once enterMap has found the loaded map; the world map then highlights that location
     * instead of the free marker.
     */
    private boolean mapHighlighted;
    /**
     * Row of mapNames found by enterMap, or -1 before any match.
     */
    private int selectedMap;
    private boolean forgeMenuVisible;
    private String[] forgeLabels;
    private int saveSlot;
    /**
     * Screen centre, fixed once when the class loads from the GameState sizes at that moment.
     * Every Cell coordinate and frame paint in this class is relative to it.
     */
    private static int originX = GameState.canvasWidth / 2;
    private static int originY = GameState.screenHeight / 2;
    private int questTab;
    private int questIndex;
    private int questScroll;
    private int helpScroll;
    private AnimationPlayer uiAnim;
    private AnimationPlayer avatarAnim;
    /**
     * Icon sheet read by drawIcon as a grid of 16-pixel tiles, six per row. It is loaded when the
     * class is first initialised.
     */
    private static Image iconImage = GameUtils.loadImage("/icon_1.png");
    private Cell dialogBox;
    private int pageIndex;
    private boolean questMenuOpen;
    private Cell quantityTitleBox;
    private Cell quantityBox;
    private Cell needLabelBox;
    private Cell costBox;
    private WrappedText questText;
    private Cell[] questLineBoxes;
    private Cell marqueeBox;
    private Cell goldBox;
    private Cell[] menuCursorBoxes;
    private Cell[] tabCursorBoxes;
    private Cell levelBox;
    private Cell avatarBox;
    private Cell[] statusBoxes;
    private Cell weaponIconBox;
    private Cell weaponNameBox;
    private Cell statusGoldBox;
    private Cell skillLabelBox;
    private Image tuBaoImage;
    private Cell injectEssenceBox;
    private Cell injectWeaponBox;
    private Cell injectNeedBox;
    private Cell keyHintBox;
    private Cell injectHintBox;
    private Cell injectGoldBox;
    private Cell injectBarBox;
    private Cell skillEssenceBox;
    private Cell[] skillNameBoxes;
    private Cell skillEssenceCostBox;
    private Cell skillGoldCostBox;
    private Cell skillDescBox;
    private Cell skillGoldBox;
    private Cell[] skillCursorBoxes;
    private Cell[] potionSlotBoxes;
    private Cell useHintBox;
    private Cell potionDescBox;
    private Cell potionGoldBox;
    private Cell[] cardSlotBoxes;
    private Cell cardDescBox;
    private Cell cardGoldBox;
    /**
     * Card icon sheet read by drawCardIcon: five tiles per row on a 24 by 27 pixel pitch.
     */
    private static Image cardIconImage = GameUtils.loadImage("/icon_3.png");
    private Cell activateEssenceBox;
    private Cell activateEssenceLabelBox;
    private Cell activateEssenceCostBox;
    private Cell activateGoldLabelBox;
    private Cell activateGoldCostBox;
    private Cell materialIconBox;
    private Cell materialNameBox;
    private Cell materialCountBox;
    private Cell activateHintBox;
    private Cell activateGoldBox;
    private Cell[] transformSlotBoxes;
    private Cell transformNameBox;
    private Cell transformPreviewBox;
    private Cell transformStateBox;
    private Cell transformDescBox;
    private Cell transformGoldBox;
    private Cell scoreBox;
    private Cell[] achieveCursorBoxes;
    private Cell[] achieveNameBoxes;
    private Cell[] achieveStatusBoxes;
    private Cell scrollBarBox;
    private Cell achieveTextBox;
    private Cell achieveGoldBox;
    private Cell scrollThumbBox;
    private Cell evolveTextBox;
    private Cell currentWeaponBox;
    private Cell nextWeaponBox;
    private Cell[] currentStatBoxes;
    private Cell[] nextStatBoxes;
    private Cell evolveHintBox;
    private Cell evolveGoldBox;
    private Cell evolveEssenceBox;
    private Cell evolveEssenceLabelBox;
    private Cell evolveEssenceCostBox;
    private Cell evolveGoldLabelBox;
    private Cell evolveGoldCostBox;
    private Cell evolveMaterialHintBox;
    private Cell shopTitleBox;
    private Cell[] shopTabBoxes;
    private Cell shopGoldBox;
    private Cell[] potionShopSlotBoxes;
    private Cell potionShopHintBox;
    private Cell potionShopDescBox;
    private Cell potionShopGoldBox;
    private Cell[] materialShopSlotBoxes;
    private Cell materialShopHintBox;
    private Cell materialShopDescBox;
    private Cell materialShopGoldBox;
    private Cell[] upgradeLeftBoxes;
    private Cell[] upgradeRightBoxes;
    private Cell upgradeGoldBox;
    private Cell upgradeDialogBox;
    private Cell upgradeHintBox;
    /**
     * Lines produced by wrapQuestText, drawn by the quest screen.
     */
    private Vector questLines;
    /**
     * Pixel height of the wrapped quest text, at least 64. When it is taller than the text box,
     * the quest text scrolls.
     */
    private int questTextHeight;
    /**
     * Vertical offset for scrolling quest text; wrapQuestText resets it to 0.
     */
    private int questScrollY;
    /**
     * Lines produced by wrapDialogText. They are shared by every confirm dialog (load, upgrade,
     * use, return, evolve text), so each dialog rewraps its text before it is shown.
     */
    private Vector dialogLines;
    /**
     * Passed to Item.getPrice and getShopDescription, so the price and shop text shown follow this
     * switch.
     */
    public boolean priceMode;

    static {
        GameUtils.loadImage("/num0.png");
    }

    /**
     * Sets default cursors and strings only. The UI animation, layout cells and images come from
     * init, which must run before update or paint.
     */
    public GameMenuScreen(GameMain host) {
        int[] transformIcons = {131, 132, 135, 136, 134, 133};
        int[] weaponIcons = {112, 118, 124};
        String[][] stanceTexts = {{"\u96c6\u4e2d", "\u653b\u51fb\u00d7", "\u9632\u5fa1\u00d70.8"},
                {"\u575a\u5b88", "\u9632\u5fa1\u00d7", "\u66b4\u51fb\u00d70.8"},
                {"\u654f\u6377", "\u66b4\u51fb\u00d7", "\u653b\u51fb\u00d70.8"}};
        previewOffsets = new int[][]{{-5, 15}, {5, 5, 5, 5}, {2, 2, 2, 2}, {16, 16, 16, 16}, {0, 0, 0, 0},
                {-8, -8, -8, -8}};
        String[] monsterNames = {"\u5a9a\u5996", "\u7070\u718a\u602a", "\u7cbe\u7ec6\u9b3c"};
        String[] monsterTypes = {"\u5927\u4f53\u5f62", "\u5730\u4e0b", "\u7a7a\u4e2d"};
        transformMenuIndex = 0;
        transformHints = new String[]{"#\u952e\u53ef\u5feb\u6377\u8fdb\u5165\uff0c\u53ef\u88c5\u5907\u548c\u6fc0\u6d3b\u53d8\u8eab\u3002\u9009\u62e9\u9700\u8981\u88c5\u5907\u7684\u53d8\u8eab\uff0c\u88c5\u5907\u5b8c\u4e4b\u540e\u63090\u952e\u53ef\u5207\u6362\u5230\u8be5\u53d8\u8eab\u3002",
                "\u53ef\u67e5\u770b\u53d8\u8eab\u5361\u7247\u83b7\u5f97\u65b9\u5f0f\u548c\u6389\u843d\u5904\u30025\u952e\u8fdb\u5165\u3002",
                "\u67e5\u770b\u5f53\u524d\u83b7\u5f97\u7684\u6210\u5c31\uff0c\u5b8c\u6210\u6210\u5c31\u53ef\u9886\u53d6\u5956\u52b1\u30025\u952e\u8fdb\u5165\u3002"};
        listScroll = 0;
        scrollPixel = 0;
        itemIndex = 0;
        itemMenuIndex = 0;
        itemHints = new String[]{"\u4f7f\u7528\u548c\u51fa\u552e\u5404\u79cd\u836f\u54c1\u30025\u952e\u8fdb\u5165\u3002",
                "\u53ef\u67e5\u770b\u5f53\u524d\u83b7\u5f97\u7684\u5361\u7247\u7c7b\u578b\u548c\u6570\u91cf\u3002",
                "\u5934\u76ee\u6389\u843d\u7684\u7269\u54c1\uff0c\u57ce\u91cc\u94c1\u5320\u5904\u5347\u7ea7\u6b66\u5668\u65f6\u7528\u5230\u30025\u952e\u8fdb\u5165\u3002"};
        skillIndex = 0;
        keyHintTick = 0;
        // Eight colours indexed by weapon tier in paint and drawInject.
        rankColors = new int[]{16777215, 11387392, 14185728, 9109693, 14368256, 11469019, 14024744, 14024744};
        statusMenuIndex = 0;
        marqueeX = 0;
        statusHints = new String[]{"5\u952e\u67e5\u770b\u4eba\u7269\u57fa\u672c\u5c5e\u6027\uff0c\u5f53\u524d\u7ecf\u9a8c\u3002\u8fd8\u5305\u62ec\u6b66\u5668\u548c\u51dd\u795e\u51b3\u7684\u7b49\u7ea7\u3002",
                "\u4f7f\u7528\u7cbe\u5143\u548c\u91d1\u94b1\u53ef\u5c06\u6b66\u5668\u5347\u7ea7\u52303\u7ea7\uff0c\u4e4b\u540e\u5728\u4e3b\u57ce\u953b\u9020\u5e08\u5904\u53ef\u8fdb\u5316\u30025\u952e\u8fdb\u5165\u3002",
                "\u4f7f\u7528\u7cbe\u5143\u548c\u91d1\u94b1\u53ef\u4ee5\u5347\u7ea7\u6280\u80fd\u3002\u6ee1\u7ea75\u7ea7\u30025\u952e\u8fdb\u5165\u3002"};
        // Default marker position until enterMap or readState replaces it.
        markerX = 100;
        markerY = 100;
        mapHighlighted = false;
        // -1 marks that no world-map location has been found yet.
        selectedMap = -1;
        forgeMenuVisible = true;
        forgeLabels = new String[]{"\u5f3a\u5316\u6b66\u5668", "\u5f3a\u5316\u9632\u5177", "\u5f3a\u5316\u9774\u5b50"};
        saveSlot = 0;
        String[][] actionLabels = {{"\u88c5\u5907", "\u5582\u517b", "\u51fa\u552e"},
                {"\u4f7f\u7528", "\u5feb\u6377\u952e", "\u51fa\u552e"}};
        String[] statLabels = {"\u751f\u547d", "\u6012\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb",
                "\u7b49\u7ea7", "\u7ecf\u9a8c"};
        questTab = 0;
        questScroll = 0;
        pageIndex = 0;
        questMenuOpen = false;
        questLines = new Vector();
        questTextHeight = 0;
        questScrollY = 0;
        dialogLines = new Vector();
        int[][] softKeyRegions = {{0, 301, 30, 320}, {200, 295, 238, 320}};
        int[][] dialogRegions = {{25, 274, 72, 299}, {172, 275, 218, 298}};
        int[][] confirmRegions = {{39, 177, 85, 199}, {153, 180, 206, 201}};
        priceMode = false;
        this.host = host;
    }

    /**
     * One input tick. Only one screen handles keys per tick, chosen by state. Most screens test
     * keys in a fixed order and break after the first one that acts, so a single key press does at
     * most one thing. Keys are cleared at the end unless a handler set consumeKeys false.
     */
    public final void update() {
        // Advances the blink counter used by every grid cursor.
        frameTick++;
        if (frameTick == 120) {
            frameTick = 0;
        }
        // Handlers that need the keys kept for the next tick clear this flag again below.
        consumeKeys = true;
        switch (state) {
            case 4:
                // Quest screen. With the tab row focused, left and right leave for states 3 and 28
                // and down returns focus to the list; otherwise up and down move through the
                // quests.
                if (questMenuOpen) {
                    if (GameState.isLeftKey()) {
                        questTab = 0;
                        setState(3);
                    } else if (GameState.isRightKey()) {
                        questTab = 0;
                        setState(28);
                    }
                    if (GameState.isDownKey()) {
                        questMenuOpen = false;
                    }
                    break;
                }
                // Moving up from the first quest moves focus to the tab row instead of wrapping
                // around.
                if (GameState.isUpKey()) {
                    if (questIndex > 0) {
                        questIndex--;
                        wrapQuestText(GameState.quests[questIndex].detail, ((Cell) null).width);
                        // Scrolls the three visible rows back once the selection reaches the top
                        // row, never going below 0.
                        if (questIndex - questScroll < 1 && questScroll > 0) {
                            questScroll--;
                        }
                    } else {
                        questMenuOpen = true;
                    }
                }
                // The selection stops at quests.length - 2, one short of the last entry.
                if (GameState.isDownKey() && questIndex < GameState.quests.length - 2) {
                    questIndex++;
                    wrapQuestText(GameState.quests[questIndex].detail, ((Cell) null).width);
                    // Scrolls forward when the selection would pass the middle visible row, up to
                    // quests.length - 4. Example: questIndex goes from 1 to 2 with questScroll 0,
                    // so 2 - 0 > 1 and questScroll becomes 1.
                    if (questIndex - questScroll > 1 && questScroll < GameState.quests.length - 4) {
                        questScroll++;
                    }
                }
                break;
            case 8:
                // Load confirmation for the auto-save slot. OK or fire loads it; the right soft
                // key cancels.
                if (loadConfirm) {
                    if (GameState.isFireKey() || GameState.isOkKey()) {
                        // loadGame returns false on failure, and the screen then stays here with a
                        // message.
                        if (!host.saveManager.loadGame(saveSlot)) {
                            Hud.enqueueMessage("\u8bfb\u53d6\u5931\u8d25", true, false);
                        } else if (GameState.spawnIndex == 0) {
                            host.setGameState(host.mapManager, true, true, false);
                        } else {
                            host.setGameState(host.gameMenuScreen, true, true, false);
                            host.gameMenuScreen.setState(11);
                            host.gameMenuScreen.enterMap(host.mapManager.map.mapName);
                        }
                        // The dialog closes after any load attempt, successful or not.
                        loadConfirm = false;
                    }
                    if (GameState.isRightSoftKey()) {
                        loadConfirm = false;
                    }
                    break;
                }
                // Moving between the two save slots with up and down.
                if (GameState.isUpKey()) {
                    // Adding 2 before subtracting keeps the value non-negative, since Java's %
                    // keeps the sign of the left operand: slot 0 becomes (0 + 1) % 2 = 1, and slot
                    // 1 becomes 0.
                    saveSlot = (saveSlot + 2 - 1) % 2;
                } else if (GameState.isDownKey()) {
                    saveSlot = (saveSlot + 1) % 2;
                }
                // Slots whose slotValid flag is false ignore the confirm key.
                if ((GameState.isFireKey() || GameState.isOkKey()) && GameState.slotValid[saveSlot]) {
                    // Slot 0 loads at once. The other slot asks first when slotMoney[1] equals 2,
                    // and otherwise loads the same way.
                    if (saveSlot == 0) {
                        if (!host.saveManager.loadGame(saveSlot)) {
                            Hud.enqueueMessage("\u8bfb\u53d6\u5931\u8d25", true, false);
                        } else if (GameState.spawnIndex == 0) {
                            host.setGameState(host.mapManager, true, true, false);
                        } else {
                            host.setGameState(host.gameMenuScreen, true, true, false);
                            host.gameMenuScreen.setState(11);
                            host.gameMenuScreen.enterMap(host.mapManager.map.mapName);
                        }
                    } else if (GameState.slotMoney[1] == 2) {
                        // The second slot holds the auto save, which returns to the world map
                        loadConfirm = true;
                        wrapDialogText("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863\uff0c\u8bfb\u53d6\u540e\u5c06\u8fd4\u56de\u4e16\u754c\u5730\u56fe\uff0c\u662f\u5426\u8bfb\u53d6\uff1f",
                                dialogBox.width);
                    } else {
                        if (!host.saveManager.loadGame(saveSlot)) {
                            Hud.enqueueMessage("\u8bfb\u53d6\u5931\u8d25", true, false);
                        } else if (GameState.spawnIndex == 0) {
                            host.setGameState(host.mapManager, true, true, false);
                        } else {
                            host.setGameState(host.gameMenuScreen, true, true, false);
                            host.gameMenuScreen.setState(11);
                            host.gameMenuScreen.enterMap(host.mapManager.map.mapName);
                        }
                    }
                }
                // Returns to state 7 by direct assignment; setState has no reset for 7.
                if (GameState.isRightSoftKey()) {
                    state = 7;
                }
                break;
            case 9:
                // Help screen: OK or the right soft key returns to state 7.
                if (!GameState.isOkKey() && !GameState.isRightSoftKey()) {
                    break;
                }
                state = 7;
                break;
            case 14:
                if (GameState.isUpKey()) {
                    // Wraps among the three status entries. The marquee restarts at half the box
                    // width so the new hint begins mid-box.
                    statusMenuIndex = (statusMenuIndex + 3 - 1) % 3;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                if (GameState.isDownKey()) {
                    statusMenuIndex = (statusMenuIndex + 1) % 3;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                // Status entries 0, 1 and 2 open the attribute view (15), the weapon inject screen
                // (16) and the skill screen (17).
                if (GameState.isOkKey()) {
                    switch (statusMenuIndex) {
                        case 0:
                            setState(15);
                            break;
                        case 1:
                            setState(16);
                            break;
                        case 2:
                            setState(17);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // The right soft key leaves the menu; left and right move to the settings hub (27)
                // and the item hub (18).
                if (GameState.isRightSoftKey()) {
                    returnToGame();
                    break;
                }
                if (GameState.isLeftKey()) {
                    setState(27);
                    break;
                }
                if (GameState.isRightKey()) {
                    setState(18);
                }
                break;
            case 15:
                if (GameState.isRightSoftKey()) {
                    setState(14);
                }
                break;
            case 16:
                // Upgrade confirm panel. The essence has already been moved into the weapon by
                // injection, so confirming only checks the player level and gold.
                if (upgradeConfirm) {
                    if (GameState.isOkKey()) {
                        // Checks level first, then gold. Each failure queues a different message,
                        // and a gold shortfall also calls host.showSms(2).
                        if (GameState.playerStats.level >= Hero.getRequiredLevel()) {
                            if (Hero.gold >= Hero.getGoldCost()) {
                                Hero.gold -= Hero.getGoldCost();
                                // Injected essence is cleared before upgradeWeapon, so the
                                // progress bar starts empty for the next stage.
                                Hero.injectedEssence = 0;
                                Hero.upgradeWeapon();
                                Hud.enqueueMessage(new StringBuffer().append("\u5347\u7ea7\u6210\u529f")
                                        .append(Hero.getWeaponTitle()).toString(), true, false);
                            } else {
                                Hud.enqueueMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                                host.showSms(2);
                            }
                        } else {
                            Hud.enqueueMessage("\u7b49\u7ea7\u4e0d\u591f", true, false);
                        }
                        // Both confirm and cancel close the panel and restart the inject hint
                        // marquee.
                        upgradeConfirm = false;
                        marqueeX = injectHintBox.width / 2;
                    }
                    if (GameState.isRightSoftKey()) {
                        upgradeConfirm = false;
                        marqueeX = injectHintBox.width / 2;
                    }
                    break;
                }
                if (GameState.isOkKey()) {
                    // Stages where (weaponStage + 1) % 3 == 0 (2, 5, 8, ...) refuse injection.
                    // These are exactly the stages where the evolve screen accepts weaponStage % 3
                    // == 2, so the weapon must be evolved at the blacksmith to go further.
                    if ((Hero.weaponStage + 1) % 3 == 0) {
                        Hud.enqueueMessage("\u7b49\u7ea7\u5df2\u6ee1\uff0c\u8bf7\u53bb\u94c1\u5320\u5904\u8fdb\u5316\u6b66\u5668",
                                true, false);
                    } else {
                        // Keeps the key state so a held OK key goes on injecting on the following
                        // ticks.
                        consumeKeys = false;
                        // Until the cost is reached, each tick moves essence from Hero.essence
                        // into Hero.injectedEssence; after that, OK opens the gold confirm panel.
                        if (Hero.injectedEssence < Hero.getEssenceCost()) {
                            // Injection speeds up as more essence has been put in
                            int step = 0;
                            if (Hero.injectedEssence < 10) {
                                step = 1;
                            } else if (Hero.injectedEssence < 100) {
                                step = 10;
                            } else if (Hero.injectedEssence < 1000) {
                                step = 100;
                            } else {
                                step = 1000;
                            }
                            // The step is clamped twice, first to what the cost still needs and
                            // then to the essence held. Example: cost 250, injected 240 gives a
                            // tier step of 100, clamped to 10, which reaches 250 exactly. With 0
                            // essence the step becomes 0 and nothing moves.
                            if (Hero.injectedEssence + step > Hero.getEssenceCost()) {
                                step = Hero.getEssenceCost() - Hero.injectedEssence;
                            }
                            // The second clamp keeps Hero.essence from going negative.
                            if (Hero.essence < step) {
                                step = Hero.essence;
                            }
                            Hero.essence -= step;
                            Hero.injectedEssence += step;
                        } else {
                            // Opens the confirm panel with the gold cost wrapped into dialogLines.
                            wrapDialogText(new StringBuffer().append("\u7cbe\u5143\u8db3\u591f,\u662f\u5426\u82b1\u8d39")
                                    .append(Hero.getGoldCost()).append("\u91d1\u94b1\u5347\u7ea7\uff1f").toString(),
                                    dialogBox.width);
                            upgradeConfirm = true;
                            // Clears the keys again so the same OK press does not also confirm the
                            // panel on the next tick.
                            consumeKeys = true;
                            marqueeX = upgradeHintBox.width / 2;
                        }
                    }
                }
                // Key 7 moves essence back out of the weapon. The step grows with the amount
                // injected and is clamped so injectedEssence does not drop below zero. The key
                // state is kept, so holding 7 keeps withdrawing.
                if (GameState.digitKey() == 7) {
                    consumeKeys = false;
                    if (Hero.injectedEssence > 0) {
                        int step = 0;
                        if (Hero.injectedEssence < 10) {
                            step = 1;
                        } else if (Hero.injectedEssence < 100) {
                            step = 10;
                        } else if (Hero.injectedEssence < 1000) {
                            step = 100;
                        } else if (Hero.injectedEssence < 10000) {
                            step = 100;
                        }
                        if (Hero.injectedEssence - step < 0) {
                            step = Hero.injectedEssence;
                        }
                        Hero.essence += step;
                        Hero.injectedEssence -= step;
                    }
                }
                // The right soft key returns to the status hub from the inject screen.
                if (GameState.isRightSoftKey()) {
                    setState(14);
                }
                break;
            case 17:
                if (GameState.isUpKey()) {
                    skillIndex = (skillIndex + 3 - 1) % 3;
                    marqueeX = skillDescBox.width / 2;
                    break;
                }
                if (GameState.isDownKey()) {
                    skillIndex = (skillIndex + 1) % 3;
                    marqueeX = skillDescBox.width / 2;
                    break;
                }
                if (GameState.isOkKey()) {
                    // Levels 0 to 3 can be raised; -1 means not learned and 4 is the highest
                    // level.
                    if (GameState.skillLevels[skillIndex] >= 0 && GameState.skillLevels[skillIndex] < 4) {
                        // Costs are looked up for the current level and checked in order, essence
                        // first and then gold. Each shortfall queues a message and calls
                        // host.showSms with 1 for essence or 2 for gold.
                        if (Hero.essence >= SkillTable.getEssenceCost(skillIndex, GameState.skillLevels[skillIndex])) {
                            if (Hero.gold >= SkillTable.getGoldCost(skillIndex, GameState.skillLevels[skillIndex])) {
                                // Both costs are charged before the level goes up, so the lookups
                                // use the level being left.
                                Hero.essence -= SkillTable.getEssenceCost(skillIndex, GameState.skillLevels[skillIndex]);
                                Hero.gold -= SkillTable.getGoldCost(skillIndex, GameState.skillLevels[skillIndex]);
                                Hero.setSkillLevel(skillIndex, GameState.skillLevels[skillIndex] + 1);
                                Hud.enqueueMessage("\u5347\u7ea7\u6210\u529f", true, false);
                                break;
                            }
                            Hud.enqueueMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                            host.showSms(2);
                            break;
                        }
                        Hud.enqueueMessage("\u7cbe\u5143\u4e0d\u8db3", true, false);
                        host.showSms(1);
                        break;
                    }
                    // Levels below 0 and at 4 each get their own message; nothing is charged.
                    if (GameState.skillLevels[skillIndex] < 0) {
                        Hud.enqueueMessage("\u6b64\u6280\u80fd\u5c1a\u672a\u5b66\u4f1a", true, false);
                        break;
                    }
                    Hud.enqueueMessage("\u5df2\u6ee1\u7ea7", true, false);
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    setState(14);
                }
                break;
            case 18:
                if (GameState.isUpKey()) {
                    // Item hub with two entries, wrapping the same way as the status hub.
                    itemMenuIndex = (itemMenuIndex + 2 - 1) % 2;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                if (GameState.isDownKey()) {
                    itemMenuIndex = (itemMenuIndex + 1) % 2;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                // Entry 0 opens the potion list (19) and entry 1 opens the card grid (20).
                if (GameState.isOkKey()) {
                    switch (itemMenuIndex) {
                        case 0:
                            setState(19);
                            break;
                        case 1:
                            setState(20);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    returnToGame();
                    break;
                }
                // Left goes to the status hub and right to the transform hub, as part of the hub
                // ring.
                if (GameState.isLeftKey()) {
                    setState(14);
                    break;
                }
                if (GameState.isRightKey()) {
                    setState(22);
                }
                break;
            case 19:
                updateItems();
                break;
            case 20:
                // Card grid, four columns wide. Left and right step by one without wrapping, up
                // and down step by a full row of 4, and each move rebuilds the description and
                // restarts its scroll.
                if (GameState.inventory.cards.size() > 0) {
                    if (GameState.isLeftKey()) {
                        if (itemIndex > 0) {
                            itemIndex--;
                            if (GameState.inventory.cards.size() > 0) {
                                ItemSlot slot = (ItemSlot) GameState.inventory.cards.elementAt(itemIndex);
                                descText = new WrappedText(slot.item.getDescription(), cardDescBox.width, -1);
                                scrollPixel = cardDescBox.height / 2;
                            }
                            GameMain.clearToasts();
                            // Scrolls up when the selection enters the top visible row, that is
                            // when itemIndex - listScroll * 4 < 4.
                            if (itemIndex - (listScroll << 2) < 4 && listScroll > 0) {
                                listScroll--;
                            }
                        }
                    } else if (GameState.isRightKey()) {
                        if (itemIndex < GameState.inventory.cards.size() - 1) {
                            itemIndex++;
                            if (GameState.inventory.cards.size() > 0) {
                                ItemSlot slot = (ItemSlot) GameState.inventory.cards.elementAt(itemIndex);
                                descText = new WrappedText(slot.item.getDescription(), cardDescBox.width, -1);
                                scrollPixel = cardDescBox.height / 2;
                            }
                        }
                        GameMain.clearToasts();
                        // Scrolls down when the selection reaches the third visible row or below.
                        // The limit listScroll < rows - 3 stops once the last row is visible.
                        // Example: 14 cards gives rows = 3 + 1 = 4, so listScroll can reach 1 and
                        // show slots 4 to 15.
                        if (itemIndex - (listScroll << 2) >= 8) {
                            // Ceiling division of the card count by 4 to get the number of rows.
                            int rows = GameState.inventory.cards.size() / 4;
                            if (GameState.inventory.cards.size() % 4 != 0) {
                                rows++;
                            }
                            if (listScroll < rows - 3) {
                                listScroll++;
                            }
                        }
                    } else if (GameState.isUpKey()) {
                        if (itemIndex >= 4) {
                            itemIndex -= 4;
                            if (GameState.inventory.cards.size() > 0) {
                                ItemSlot slot = (ItemSlot) GameState.inventory.cards.elementAt(itemIndex);
                                descText = new WrappedText(slot.item.getDescription(), cardDescBox.width, -1);
                                scrollPixel = cardDescBox.height / 2;
                            }
                            GameMain.clearToasts();
                            if (itemIndex - (listScroll << 2) < 4 && listScroll > 0) {
                                listScroll--;
                            }
                        }
                    } else if (GameState.isDownKey() && itemIndex < GameState.inventory.cards.size() - 4) {
                        // Down is allowed only while a full row of 4 exists below, which the
                        // condition before this branch checks.
                        itemIndex += 4;
                        if (GameState.inventory.cards.size() > 0) {
                            ItemSlot slot = (ItemSlot) GameState.inventory.cards.elementAt(itemIndex);
                            descText = new WrappedText(slot.item.getDescription(), cardDescBox.width, -1);
                            scrollPixel = cardDescBox.height / 2;
                        }
                        GameMain.clearToasts();
                        if (itemIndex - (listScroll << 2) >= 8) {
                            int rows = GameState.inventory.cards.size() / 4;
                            if (GameState.inventory.cards.size() % 4 != 0) {
                                rows++;
                            }
                            if (listScroll < rows - 3) {
                                listScroll++;
                            }
                        }
                    }
                }
                // The right soft key returns to the item hub whether or not any cards exist.
                if (GameState.isRightSoftKey()) {
                    setState(18);
                }
                break;
            case 21:
                if (GameState.isLeftKey()) {
                    itemIndex = (itemIndex + 6 - 1) % 6;
                    descText = new WrappedText(((ItemSlot) null).item.getDescription(), ((Cell) null).width, -1);
                    scrollPixel = ((Cell) null).height / 2;
                    GameMain.clearToasts();
                    break;
                }
                if (GameState.isRightKey()) {
                    itemIndex = (itemIndex + 1) % 6;
                    descText = new WrappedText(((ItemSlot) null).item.getDescription(), ((Cell) null).width, -1);
                    scrollPixel = ((Cell) null).height / 2;
                    GameMain.clearToasts();
                    break;
                }
                if (GameState.isUpKey()) {
                    if (itemIndex > 4) {
                        itemIndex -= 5;
                        descText = new WrappedText(((ItemSlot) null).item.getDescription(), ((Cell) null).width, -1);
                        scrollPixel = ((Cell) null).height / 2;
                        GameMain.clearToasts();
                    }
                    break;
                }
                if (GameState.isDownKey()) {
                    if (itemIndex < 1) {
                        itemIndex += 5;
                        descText = new WrappedText(((ItemSlot) null).item.getDescription(), ((Cell) null).width, -1);
                        scrollPixel = ((Cell) null).height / 2;
                        GameMain.clearToasts();
                    }
                    break;
                }
                if (GameState.isOkKey()) {
                    GameMain.clearToasts();
                    if (((ItemSlot) null).count <= 0) {
                        Hud.enqueueMessage("\u53f3\u8f6f\u952e\u968f\u8eab\u5546\u5e97\u53ef\u8d2d\u4e70", false, false);
                    }
                    break;
                }
                if (GameState.digitKey() == 7) {
                    GameMain.clearToasts();
                    if (((ItemSlot) null).count > 0) {
                        quantityOpen = true;
                        quantity = 1;
                    }
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    setState(18);
                }
                break;
            case 22:
                // During the card tutorial this hub only accepts OK, which opens the transform
                // grid; any other key press queues a prompt.
                if (GameState.cardTutorial) {
                    if (GameState.isOkKey()) {
                        setState(23);
                        Hud.enqueueMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
                        break;
                    }
                    if (GameState.isKeyDown()) {
                        Hud.enqueueMessage("\u8bf7\u63095\u952e", true, false);
                    }
                    break;
                }
                // Three entries wrapping with the usual + n - 1 form.
                if (GameState.isUpKey()) {
                    transformMenuIndex = (transformMenuIndex + 3 - 1) % 3;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                if (GameState.isDownKey()) {
                    transformMenuIndex = (transformMenuIndex + 1) % 3;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                // Entries 0, 1 and 2 open the transform grid (23), the card book (24) and
                // achievements (25).
                if (GameState.isOkKey()) {
                    switch (transformMenuIndex) {
                        case 0:
                            setState(23);
                            break;
                        case 1:
                            setState(24);
                            break;
                        case 2:
                            setState(25);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    returnToGame();
                    break;
                }
                // Left goes to the item hub and right to the settings hub, as part of the hub
                // ring.
                if (GameState.isLeftKey()) {
                    setState(18);
                    break;
                }
                if (GameState.isRightKey()) {
                    setState(27);
                }
                break;
            case 23:
                updateTransforms();
                break;
            case 24:
                if (GameState.isUpKey()) {
                    // Card book navigation. Unlike the transform grid, it builds the preview
                    // whether or not the card is collected, and each move resets the marquee.
                    if (cardGroup > 0) {
                        cardGroup--;
                        cardIndex = 0;
                        // Releases the previous preview before creating the next, so only one
                        // AnimationPlayer is held at a time.
                        if (previewAnim != null) {
                            previewAnim.release();
                            previewAnim = null;
                        }
                        previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                                .append(previewAnimNames[cardGroup][cardIndex]).toString());
                        previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                        marqueeX = transformDescBox.width / 2;
                    }
                    break;
                }
                if (GameState.isDownKey()) {
                    // The lower bound comes from Hero.transformCodes, which must have as many rows
                    // as previewAnimNames.
                    if (cardGroup < Hero.transformCodes.length - 1) {
                        cardGroup++;
                        cardIndex = 0;
                        if (previewAnim != null) {
                            previewAnim.release();
                            previewAnim = null;
                        }
                        previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                                .append(previewAnimNames[cardGroup][cardIndex]).toString());
                        previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                        marqueeX = transformDescBox.width / 2;
                    }
                    break;
                }
                if (GameState.isLeftKey()) {
                    if (cardIndex > 0) {
                        cardIndex--;
                        if (previewAnim != null) {
                            previewAnim.release();
                            previewAnim = null;
                        }
                        previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                                .append(previewAnimNames[cardGroup][cardIndex]).toString());
                        previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                        marqueeX = transformDescBox.width / 2;
                    }
                    break;
                }
                if (GameState.isRightKey()) {
                    // The right bound uses the row length in previewAnimNames, so rows with two
                    // entries stop at column 1.
                    if (cardIndex < previewAnimNames[cardGroup].length - 1) {
                        cardIndex++;
                        if (previewAnim != null) {
                            previewAnim.release();
                            previewAnim = null;
                        }
                        previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                                .append(previewAnimNames[cardGroup][cardIndex]).toString());
                        previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                        marqueeX = transformDescBox.width / 2;
                    }
                    break;
                }
                // Returns to the transform hub on the right soft key unless OK is pressed in the
                // same tick.
                if (!GameState.isOkKey() && GameState.isRightSoftKey()) {
                    setState(22);
                }
                break;
            case 25:
                updateAchievements();
                break;
            case 26:
                // Evolve cost panel. OK checks essence and then gold; each shortfall queues a
                // message and calls showSms with 1 or 2.
                if (evolveConfirm) {
                    if (GameState.isOkKey()) {
                        if (Hero.essence >= Hero.getEssenceCost()) {
                            if (Hero.gold >= Hero.getGoldCost()) {
                                // Hero.getEssenceCost and getGoldCost are called again after
                                // evolveWeapon, so the amounts charged are whatever they return
                                // after that call; keep this order in mind when reordering these
                                // lines.
                                Hero.evolveWeapon();
                                Hero.essence -= Hero.getEssenceCost();
                                Hero.gold -= Hero.getGoldCost();
                                Hero.upgradeWeapon();
                                Hud.enqueueMessage(new StringBuffer().append("\u8fdb\u5316\u6210\u529f")
                                        .append(Hero.getWeaponTitle()).toString(), true, false);
                                host.mapManager.getMainHero().refreshWeapon();
                                // Reaching stage 3 or stage 6 sets skill 1 or skill 2 to level 0,
                                // which moves it out of the not-learned value -1 that the skill
                                // screen checks.
                                if (Hero.weaponStage == 3) {
                                    Hud.enqueueMessage("\u83b7\u5f97\u6280\u80fd:\u72c2\u98ce\u68cd\u6cd5,1\u952e\u91ca\u653e",
                                            true, false);
                                    Hero.setSkillLevel(1, 0);
                                } else if (Hero.weaponStage == 6) {
                                    Hud.enqueueMessage("\u83b7\u5f97\u6280\u80fd:\u5927\u5723\u6012\u706b,7\u952e\u91ca\u653e",
                                            true, false);
                                    Hero.setSkillLevel(2, 0);
                                }
                                // The panel closes and the comparison text is rewrapped for the
                                // new stage.
                                evolveConfirm = false;
                                wrapDialogText(Hero.getEvolveText(), evolveTextBox.width);
                                break;
                            }
                            Hud.enqueueMessage("\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8fdb\u5316", true, false);
                            host.showSms(2);
                            break;
                        }
                        Hud.enqueueMessage("\u7cbe\u5143\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8fdb\u5316", true, false);
                        host.showSms(1);
                        break;
                    }
                    if (GameState.isRightSoftKey()) {
                        evolveConfirm = false;
                    }
                    break;
                }
                // Opening the panel needs both the player level and weaponStage % 3 == 2, the
                // stage at which injection stops.
                if (GameState.isOkKey()) {
                    if (GameState.playerStats.level >= Hero.getRequiredLevel()) {
                        if (Hero.weaponStage % 3 != 2) {
                            Hud.enqueueMessage("\u6b66\u5668\u7b49\u7ea7\u4e0d\u6ee1\u8db3\u6761\u4ef6\uff0c\u65e0\u6cd5\u8fdb\u5316",
                                    true, false);
                        } else {
                            evolveConfirm = true;
                            marqueeX = evolveMaterialHintBox.width / 2;
                        }
                    } else {
                        Hud.enqueueMessage("\u7b49\u7ea7\u4e0d\u591f", true, false);
                    }
                }
                if (GameState.isRightSoftKey()) {
                    returnToGame();
                }
                break;
            case 27:
                // The music prompt is checked before the return prompt and the cursor, so while it
                // is open no other setting reacts.
                if (musicPromptOpen) {
                    if (GameState.isOkKey()) {
                        // Flips the sound setting and then starts or stops playback through the
                        // host to match.
                        GameState.soundEnabled = !GameState.soundEnabled;
                        if (GameState.soundEnabled) {
                            host.updateMusic();
                            break;
                        }
                        host.stopMusic();
                        break;
                    }
                    if (GameState.isRightSoftKey()) {
                        musicPromptOpen = false;
                    }
                    break;
                }
                // Confirming the return prompt clears keys, disposes the map manager and switches
                // to the main menu scene reset with mode 2.
                if (returnPrompt) {
                    if (GameState.isOkKey()) {
                        GameState.resetKeys();
                        host.mapManager.dispose();
                        host.menuScreen.resetMenu(2);
                        host.setGameState(host.menuScreen, true, true, false);
                        break;
                    }
                    if (GameState.isRightSoftKey()) {
                        returnPrompt = false;
                    }
                    break;
                }
                // Three settings entries, wrapping.
                if (GameState.isUpKey()) {
                    settingIndex = (settingIndex + 3 - 1) % 3;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                if (GameState.isDownKey()) {
                    settingIndex = (settingIndex + 1) % 3;
                    marqueeX = marqueeBox.width / 2;
                    break;
                }
                if (GameState.isOkKey()) {
                    switch (settingIndex) {
                        case 0:
                            // Saving is allowed only when DungeonMap.currentMap is 19 or above;
                            // otherwise a message is queued. A save always goes to slot 0 and also
                            // calls GameMain.saveStats.
                            if (DungeonMap.currentMap >= 19) {
                                boolean saved = host.saveManager.saveGame(0);
                                GameMain.saveStats();
                                Hud.enqueueMessage(saved ? "\u6e38\u620f\u5df2\u4fdd\u5b58" : "\u4fdd\u5b58\u5931\u8d25", true, false);
                                break;
                            }
                            Hud.enqueueMessage("\u8fdb\u6218\u6597\u65f6\u4e0d\u80fd\u4fdd\u5b58", false, false);
                            break;
                        case 1:
                            // Opens the music prompt; the text shown depends on
                            // GameState.soundEnabled at paint time.
                            musicPromptOpen = true;
                            break;
                        case 2:
                            // The question is wrapped into dialogLines because drawSettings draws
                            // those lines for this prompt.
                            returnPrompt = true;
                            wrapDialogText("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", dialogBox.width);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    returnToGame();
                    break;
                }
                if (GameState.isLeftKey()) {
                    setState(22);
                    break;
                }
                if (GameState.isRightKey()) {
                    setState(14);
                }
                break;
            case 28:
                updateShop();
                break;
            default:
                break;
        }
        // Clears key flags so the same press is not handled again next tick; inject and withdraw
        // turn this off to allow held-key repeats.
        if (consumeKeys) {
            GameState.resetKeys();
        }
    }

    /**
     * Shop input in three layers checked from the top down: the quantity dialog, then an open
     * potion or material panel, then the tab list. Each layer returns once handled, so a press
     * reaches only the top layer.
     */
    private void updateShop() {
        if (potionShopOpen) {
            // Buy dialog for the potion panel.
            if (quantityOpen) {
                if (GameState.isUpKey()) {
                    // Caps the purchase so held plus bought stays at most 99. Example: holding 95
                    // allows up to 4. Holding 99 makes the bound 0, so quantity stays at 1 and OK
                    // reports the limit.
                    if (quantity < 99 - GameState.inventory.potions[potionIndex].count) {
                        quantity++;
                    }
                } else if (GameState.isDownKey() && quantity > 1) {
                    quantity--;
                }
                if (GameState.isOkKey()) {
                    // A full stack of 99 closes the dialog with a message instead of buying.
                    if (GameState.inventory.potions[potionIndex].count == 99) {
                        Hud.enqueueMessage("\u7269\u54c1\u6570\u76ee\u5df2\u8fbe\u4e0a\u9650\uff0c\u65e0\u6cd5\u8d2d\u4e70", false,
                                false);
                        quantityOpen = false;
                    } else if (Hero.gold >= quantity * GameState.inventory.potions[potionIndex].item.getPrice(priceMode)) {
                        // Adds one item per unit through inventory.add and then charges quantity
                        // times the unit price from getPrice(priceMode). Example: 3 at 50 costs
                        // 150.
                        for (int i = 0; i < quantity; i++) {
                            GameState.inventory.add(GameState.inventory.potions[potionIndex].item);
                        }
                        Hero.gold -= quantity * GameState.inventory.potions[potionIndex].item.getPrice(priceMode);
                        Hud.enqueueMessage("\u8d2d\u4e70\u6210\u529f", false, false);
                        quantityOpen = false;
                    } else {
                        Hud.enqueueMessage("\u91d1\u94b1\u4e0d\u8db3", false, false);
                        host.showSms(2);
                    }
                }
                // Cancel closes the dialog without buying; a gold shortfall leaves it open.
                if (GameState.isRightSoftKey()) {
                    quantityOpen = false;
                }
                return;
            }
            // Potion grid of six slots. Left and right wrap around modulo 6; up moves only from
            // slot 5 to 0 and down only from 0 to 5.
            if (GameState.isLeftKey()) {
                potionIndex = (potionIndex + 6 - 1) % 6;
                descText = new WrappedText(GameState.inventory.potions[potionIndex].item.getShopDescription(priceMode),
                        potionDescBox.width, -1);
                scrollPixel = potionDescBox.height / 2;
                GameMain.clearToasts();
            } else if (GameState.isRightKey()) {
                potionIndex = (potionIndex + 1) % 6;
                descText = new WrappedText(GameState.inventory.potions[potionIndex].item.getShopDescription(priceMode),
                        potionDescBox.width, -1);
                scrollPixel = potionDescBox.height / 2;
                GameMain.clearToasts();
            } else if (GameState.isUpKey()) {
                // Only slot 5 can move up, landing on slot 0.
                if (potionIndex > 4) {
                    potionIndex -= 5;
                    descText = new WrappedText(GameState.inventory.potions[potionIndex].item.getShopDescription(priceMode),
                            potionDescBox.width, -1);
                    scrollPixel = potionDescBox.height / 2;
                    GameMain.clearToasts();
                }
            } else if (GameState.isDownKey()) {
                // Only slot 0 can move down, landing on slot 5.
                if (potionIndex < 1) {
                    potionIndex += 5;
                    descText = new WrappedText(GameState.inventory.potions[potionIndex].item.getShopDescription(priceMode),
                            potionDescBox.width, -1);
                    scrollPixel = potionDescBox.height / 2;
                    GameMain.clearToasts();
                }
            } else if (GameState.isOkKey()) {
                // OK opens the buy dialog at quantity 1.
                GameMain.clearToasts();
                quantityOpen = true;
                quantity = 1;
            }
            if (GameState.isRightSoftKey()) {
                potionShopOpen = false;
            }
            return;
        }
        // Material panel, working like the potion panel except that entries come from
        // materialEntries and stock is read through selectedEntry.item.id.
        if (materialShopOpen) {
            if (quantityOpen) {
                if (GameState.isUpKey()) {
                    // Same cap as for potions: held plus bought stays at most 99.
                    if (quantity < 99 - GameState.inventory.materials[selectedEntry.item.id].count) {
                        quantity++;
                    }
                } else if (GameState.isDownKey() && quantity > 1) {
                    quantity--;
                }
                if (GameState.isOkKey()) {
                    if (GameState.inventory.materials[selectedEntry.item.id].count == 99) {
                        Hud.enqueueMessage("\u7269\u54c1\u6570\u76ee\u5df2\u8fbe\u4e0a\u9650\uff0c\u65e0\u6cd5\u8d2d\u4e70", false,
                                false);
                        quantityOpen = false;
                    } else if (Hero.gold >= quantity
                            * GameState.inventory.materials[selectedEntry.item.id].item.getPrice(priceMode)) {
                        // Adds units one by one and charges quantity times the unit price.
                        for (int i = 0; i < quantity; i++) {
                            GameState.inventory.add(GameState.inventory.materials[selectedEntry.item.id].item);
                        }
                        Hero.gold -= quantity * GameState.inventory.materials[selectedEntry.item.id].item.getPrice(priceMode);
                        Hud.enqueueMessage("\u8d2d\u4e70\u6210\u529f", false, false);
                        quantityOpen = false;
                    } else {
                        Hud.enqueueMessage("\u91d1\u94b1\u4e0d\u8db3", false, false);
                        host.showSms(2);
                    }
                }
                if (GameState.isRightSoftKey()) {
                    quantityOpen = false;
                }
                return;
            }
            // Material grid navigation uses the same four-column rules and scroll limits as the
            // card grid.
            if (GameState.isLeftKey()) {
                if (materialIndex > 0) {
                    materialIndex--;
                    if (materialEntries.size() > 0) {
                        selectedEntry = (ItemSlot) materialEntries.elementAt(materialIndex);
                        descText = new WrappedText(selectedEntry.item.getShopDescription(priceMode),
                                materialShopDescBox.width, -1);
                        scrollPixel = materialShopDescBox.height / 2;
                    }
                    GameMain.clearToasts();
                    // Scrolls up once the selection enters the top visible row.
                    if (materialIndex - (listScroll << 2) < 4 && listScroll > 0) {
                        listScroll--;
                    }
                }
            } else if (GameState.isRightKey()) {
                // Right moves only within materialEntries; the scroll test below still runs even
                // when the index did not change.
                if (materialIndex < materialEntries.size() - 1) {
                    materialIndex++;
                    if (materialEntries.size() > 0) {
                        selectedEntry = (ItemSlot) materialEntries.elementAt(materialIndex);
                        descText = new WrappedText(selectedEntry.item.getShopDescription(priceMode),
                                materialShopDescBox.width, -1);
                        scrollPixel = materialShopDescBox.height / 2;
                    }
                }
                GameMain.clearToasts();
                // Scroll bound is the ceiling of size / 4 minus the three visible rows.
                if (materialIndex - (listScroll << 2) >= 8) {
                    int rows = materialEntries.size() / 4;
                    if (materialEntries.size() % 4 != 0) {
                        rows++;
                    }
                    if (listScroll < rows - 3) {
                        listScroll++;
                    }
                }
            } else if (GameState.isUpKey()) {
                // Up moves a full row when one exists above.
                if (materialIndex >= 4) {
                    materialIndex -= 4;
                    if (materialEntries.size() > 0) {
                        selectedEntry = (ItemSlot) materialEntries.elementAt(materialIndex);
                        descText = new WrappedText(selectedEntry.item.getShopDescription(priceMode),
                                materialShopDescBox.width, -1);
                        scrollPixel = materialShopDescBox.height / 2;
                    }
                    GameMain.clearToasts();
                    if (materialIndex - (listScroll << 2) < 4 && listScroll > 0) {
                        listScroll--;
                    }
                }
            } else if (GameState.isDownKey()) {
                // Down needs a full row of 4 below the current entry.
                if (materialIndex < materialEntries.size() - 4) {
                    materialIndex += 4;
                    if (materialEntries.size() > 0) {
                        selectedEntry = (ItemSlot) materialEntries.elementAt(materialIndex);
                        descText = new WrappedText(selectedEntry.item.getShopDescription(priceMode),
                                materialShopDescBox.width, -1);
                        scrollPixel = materialShopDescBox.height / 2;
                    }
                    GameMain.clearToasts();
                    if (materialIndex - (listScroll << 2) >= 8) {
                        int rows = materialEntries.size() / 4;
                        if (materialEntries.size() % 4 != 0) {
                            rows++;
                        }
                        if (listScroll < rows - 3) {
                            listScroll++;
                        }
                    }
                }
            } else if (GameState.isOkKey()) {
                GameMain.clearToasts();
                quantityOpen = true;
                quantity = 1;
            }
            // Closing the material panel keeps materialEntries; it is rebuilt when the tab is
            // opened again.
            if (GameState.isRightSoftKey()) {
                materialShopOpen = false;
            }
            return;
        }
        // Two tabs wrapping.
        if (GameState.isUpKey()) {
            shopTab = (shopTab + 2 - 1) % 2;
        } else if (GameState.isDownKey()) {
            shopTab = (shopTab + 1) % 2;
        } else if (GameState.isOkKey()) {
            // Opening the potion panel starts on slot 0 with its description.
            switch (shopTab) {
                case 0:
                    potionIndex = 0;
                    descText = new WrappedText(GameState.inventory.potions[potionIndex].item.getShopDescription(priceMode),
                            potionShopDescBox.width, -1);
                    potionShopOpen = true;
                    quantity = 1;
                    break;
                case 1:
                    // The material tab opens only once GameState.arrowHidden is set, which the
                    // card tutorial sets when it ends; otherwise a message is queued.
                    if (GameState.arrowHidden) {
                        // Rebuilds the list from every material except indices 4 and 9.
                        materialEntries.removeAllElements();
                        for (int i = 0; i < GameState.inventory.materials.length; i++) {
                            if (i != 4 && i != 9) {
                                materialEntries.addElement(GameState.inventory.materials[i]);
                            }
                        }
                        // Assumes at least one material remains after filtering, since
                        // elementAt(0) throws on an empty Vector.
                        selectedEntry = (ItemSlot) materialEntries.elementAt(0);
                        listScroll = 0;
                        materialIndex = 0;
                        descText = new WrappedText(selectedEntry.item.getShopDescription(priceMode),
                                potionShopDescBox.width, -1);
                        materialShopOpen = true;
                        quantity = 1;
                        break;
                    }
                    Hud.enqueueMessage("\u6b64\u529f\u80fd\u6682\u65f6\u5173\u95ed", true, false);
                    break;
                default:
                    break;
            }
        }
        if (GameState.isRightSoftKey()) {
            returnToGame();
        }
    }

    /**
     * Achievement list of 19 rows, 0 to 18. Up and down move the selection and rebuild the
     * description; OK uploads the score on row 0 or claims the reward of an achieved row.
     */
    private void updateAchievements() {
        if (GameState.isUpKey()) {
            if (achieveIndex > 0) {
                achieveIndex--;
                // Row 0 uses a fixed text; other rows describe achievement achieveIndex - 1.
                if (achieveIndex == 0) {
                    achieveText = new WrappedText("\u4e0a\u4f20\u79ef\u5206", achieveTextBox.width, -1);
                } else {
                    achieveText = new WrappedText(Hero.getAchievementDesc(achieveIndex - 1), achieveTextBox.width, -1);
                }
                scrollPixel = achieveTextBox.height / 2;
                // Scrolling up starts once the selection falls below 16. Example: from index 18
                // with scroll 14, moving up reaches 15 and sets scroll 13, which keeps the cursor
                // in visible row 2.
                if (achieveIndex < 16 && achieveScroll > 0) {
                    achieveScroll--;
                    return;
                }
            }
        } else if (GameState.isDownKey()) {
            // The list stops at row 18.
            if (achieveIndex < 18) {
                achieveIndex++;
                if (achieveIndex == 0) {
                    achieveText = new WrappedText("\u4e0a\u4f20\u79ef\u5206", achieveTextBox.width, -1);
                } else {
                    achieveText = new WrappedText(Hero.getAchievementDesc(achieveIndex - 1), achieveTextBox.width, -1);
                }
                scrollPixel = achieveTextBox.height / 2;
                // Scrolling down starts once the selection passes 2 and stops at 14. Example:
                // index 3 gives scroll 1, so the cursor stays in visible row 2 of 5 until index 17
                // and 18, which move the cursor down.
                if (achieveIndex > 2 && achieveScroll < 14) {
                    achieveScroll++;
                    return;
                }
            }
        } else {
            // On OK, row 0 uploads the score and other rows claim rewards.
            if (GameState.isOkKey()) {
                // The first row uploads the score instead of claiming a reward
                if (achieveIndex == 0) {
                    // The first press only creates the MBoxClient and returns; a later press
                    // uploads Hero.score through uploadUserData.
                    if (GameMain.mboxClient == null) {
                        GameMain.mboxClient = new MBoxClient(MainLet.instance, MainLet.instance.display,
                                MainLet.instance.canvas, host, GameState.canvasWidth, GameState.canvasHeight, -6, -7,
                                127, 152, "");
                        return;
                    }
                    GameMain.mboxClient.uploadUserData(Hero.score, "", 0, 0, "", "", "");
                    return;
                }
                // A reward can be claimed only when the achievement flag is 1 and the claimed flag
                // is still 0; the claimed flag is set before the reward is applied.
                if (Hero.achieveFlags[achieveIndex - 1] == 1) {
                    if (Hero.rewardsClaimed[achieveIndex - 1] == 0) {
                        Hero.rewardsClaimed[achieveIndex - 1] = 1;
                        // Points are added to Hero.score, which row 0 uploads.
                        int points = Hero.getAchievementPoints(achieveIndex - 1);
                        Hero.score += points;
                        String reward;
                        // The reward text is parsed by content: text holding one marker string
                        // adds its amount to gold, text holding another adds experience, and
                        // anything else is read as an item reward.
                        if ((reward = Hero.getAchievementReward(achieveIndex - 1)).indexOf("\u91d1\u94b1") != -1) {
                            Hero.gold += Hero.parseAmount(reward);
                        } else if (reward.indexOf("\u7ecf\u9a8c") != -1) {
                            // When Hero.doubleExp is true, the experience granted is the parsed
                            // amount divided by 10.
                            GameState.playerStats.addExp(Hero.doubleExp ? Hero.parseAmount(reward) / 10
                                    : Hero.parseAmount(reward));
                        } else {
                            // Item rewards use the first three characters as the item id and read
                            // the count from character 4 onward, skipping character 3. Example: a
                            // reward shaped like "X01*3" gives 3 of item X01. A count that is not
                            // an integer makes Integer.valueOf throw.
                            String itemId = reward.substring(0, 3);
                            int amount = Integer.valueOf(reward.substring(4)).intValue();
                            for (int i = 0; i < amount; i++) {
                                Item item = new Item(itemId);
                                GameState.inventory.add(item);
                            }
                        }
                        Hud.enqueueMessage(new StringBuffer().append("\u83b7\u5f97").append(points)
                                .append("\u79ef\u5206,\u83b7\u5f97").append(reward).toString(), true, false);
                        // Reports a level-up when addExp set leveledUp.
                        if (GameState.playerStats.leveledUp) {
                            Hud.enqueueMessage(new StringBuffer().append("\u4e3b\u89d2\u5347\u5230\u4e86")
                                    .append(GameState.playerStats.level).append("\u7ea7").toString(), true, false);
                        }
                        return;
                    }
                    Hud.enqueueMessage("\u5956\u52b1\u53ea\u80fd\u9886\u53d6\u4e00\u6b21", true, false);
                    return;
                }
                Hud.enqueueMessage("\u8be5\u6210\u5c31\u672a\u8fbe\u6210", true, false);
                return;
            }
            if (GameState.isRightSoftKey()) {
                setState(22);
            }
        }
    }

    /**
     * Transform grid input. The card tutorial gets a reduced branch; otherwise it handles the
     * activation panel, navigation with preview rebuilding, and OK to equip or to open activation.
     */
    private void updateTransforms() {
        // Tutorial mode: no left or right movement, and prompts guide each step.
        if (GameState.cardTutorial) {
            // After the tutorial activation, only the right soft key acts: it returns to the game,
            // clears fromShortcut and cardTutorial, and sets arrowHidden, which unlocks the
            // material shop tab.
            if (tutorialActivated) {
                if (GameState.isRightSoftKey()) {
                    returnToGame();
                    fromShortcut = false;
                    GameState.cardTutorial = false;
                    GameState.arrowHidden = true;
                    return;
                }
                if (GameState.isKeyDown()) {
                    Hud.enqueueMessage("\u53f3\u8f6f\u952e\u8fd4\u56de\u6e38\u620f", false, false);
                }
                return;
            }
            // Tutorial activation panel: OK activates when essence and gold both suffice; other
            // key presses repeat a prompt.
            if (activateOpen) {
                if (GameState.isOkKey()) {
                    // Both costs are checked before either is charged.
                    if (Hero.essence >= Hero.getActivateEssence(cardGroup, cardIndex)
                            && Hero.gold >= Hero.getActivateGold(cardGroup, cardIndex)) {
                        if (Hero.getActivateMaterial(cardGroup, cardIndex) == null) {
                            Hero.essence -= Hero.getActivateEssence(cardGroup, cardIndex);
                            Hero.gold -= Hero.getActivateGold(cardGroup, cardIndex);
                            // A transform code packs group * 10 + slot. Example: code 23 gives
                            // group 2 and slot 3 in Hero.activatedCards.
                            int group = Hero.transformCodes[cardGroup][cardIndex] / 10;
                            int slot = Hero.transformCodes[cardGroup][cardIndex] % 10;
                            Hero.activatedCards[group][slot] = 1;
                            Hero.recalcStats();
                            Hero.recalcStats();
                            Hud.enqueueMessage("\u6fc0\u6d3b\u6210\u529f", true, false);
                            activateOpen = false;
                            tutorialActivated = true;
                        }
                        return;
                    }
                } else if (GameState.isKeyDown()) {
                    Hud.enqueueMessage("B5\u952eD\u786e\u5b9a\uff0c\u6fc0\u6d3b\u53d8\u8eab", false, false);
                }
                return;
            }
            // Tutorial navigation moves only between rows, and builds a preview only for a
            // collected first card.
            if (GameState.isUpKey()) {
                if (cardGroup > 0) {
                    cardGroup--;
                    cardIndex = 0;
                    if (previewAnim != null) {
                        previewAnim.release();
                        previewAnim = null;
                    }
                    // Uncollected cards leave previewAnim null, and drawTransforms then skips the
                    // preview area.
                    if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                        previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                                .append(previewAnimNames[cardGroup][cardIndex]).toString());
                        previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                        marqueeX = transformDescBox.width / 2;
                    }
                    // Reaching row 1 repeats the activation prompt.
                    if (cardGroup == 1) {
                        Hud.enqueueMessage("B5\u952eD\u786e\u5b9a\uff0c\u6fc0\u6d3b\u53d8\u8eab", false, false);
                        return;
                    }
                }
            } else if (GameState.isDownKey()) {
                if (cardGroup < Hero.transformCodes.length - 1) {
                    cardGroup++;
                    cardIndex = 0;
                    if (previewAnim != null) {
                        previewAnim.release();
                        previewAnim = null;
                    }
                    if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                        previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                                .append(previewAnimNames[cardGroup][cardIndex]).toString());
                        previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                        marqueeX = transformDescBox.width / 2;
                    }
                    if (cardGroup == 1) {
                        Hud.enqueueMessage("B5\u952eD\u786e\u5b9a\uff0c\u6fc0\u6d3b\u53d8\u8eab", false, false);
                        return;
                    }
                }
            } else if (GameState.isOkKey()) {
                // OK on a collected card: if it is already equipped a message is shown, if it is
                // activated it is equipped, if the previous tier is activated the activation panel
                // opens, and otherwise the missing requirement is named.
                if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                    if (isEquipped()) {
                        Hud.enqueueMessage("\u5df2\u88c5\u5907\u8be5\u53d8\u8eab", true, false);
                        return;
                    }
                    if (isActivated()) {
                        // An active transformation is reverted before the form is changed.
                        if (Hero.transformed) {
                            ((Fighter) host.mapManager.getMainHero()).revertForm();
                        }
                        // The packed code is unpacked into Hero.cardForm and cardTier, and
                        // equippedTiers stores the tier plus 1 for that form before the hero's
                        // animation is reloaded.
                        Hero.cardForm = Hero.transformCodes[cardGroup][cardIndex] / 10;
                        Hero.cardTier = Hero.transformCodes[cardGroup][cardIndex] % 10;
                        Hero.equippedTiers[Hero.cardForm] = Hero.cardTier + 1;
                        ((Fighter) host.mapManager.getMainHero()).loadAnimation(Hero.cardForm, Hero.cardTier);
                        Hud.enqueueMessage("\u88c5\u5907\u6210\u529f,\u6e38\u620f\u4e2d\u63090\u952e\u5373\u53ef\u53d8\u8eab", true,
                                false);
                        return;
                    }
                    if (isPreviousActivated()) {
                        activateOpen = true;
                        return;
                    }
                    // Names the card one column to the left as the one to activate first.
                    Hud.enqueueMessage(new StringBuffer()
                            .append("\u6fc0\u6d3b\u6761\u4ef6\u672a\u6ee1\u8db3,\u8bf7\u5148\u6fc0\u6d3b")
                            .append(getRequiredTransformName()).toString(), true, false);
                    return;
                }
            } else if (GameState.isKeyDown()) {
                // Other key presses in tutorial mode queue a prompt that depends on the row.
                if (cardGroup == 1) {
                    Hud.enqueueMessage("B5\u952eD\u786e\u5b9a\uff0c\u6fc0\u6d3b\u53d8\u8eab", false, false);
                    return;
                }
                Hud.enqueueMessage("\u9009\u62e9\u51b0\u51bb\u7c7b\u7684\u5bd2\u51b0\u6563\u4ed9", false, false);
            }
            return;
        }
        // Activation panel outside the tutorial. Checks run in order: essence, gold, then the
        // material count if the card needs one. Costs are charged only after every check passes.
        if (activateOpen) {
            if (GameState.isOkKey()) {
                // A shortfall calls showSms(1) for essence or showSms(2) for gold and leaves the
                // panel open.
                if (Hero.essence < Hero.getActivateEssence(cardGroup, cardIndex)) {
                    Hud.enqueueMessage("\u7cbe\u5143\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6fc0\u6d3b", true, false);
                    host.showSms(1);
                    return;
                }
                if (Hero.gold < Hero.getActivateGold(cardGroup, cardIndex)) {
                    Hud.enqueueMessage("\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6fc0\u6d3b", true, false);
                    host.showSms(2);
                    return;
                }
                Item material;
                // A null material means the card needs only essence and gold.
                if ((material = Hero.getActivateMaterial(cardGroup, cardIndex)) == null) {
                    Hero.essence -= Hero.getActivateEssence(cardGroup, cardIndex);
                    Hero.gold -= Hero.getActivateGold(cardGroup, cardIndex);
                    int group = Hero.transformCodes[cardGroup][cardIndex] / 10;
                    int slot = Hero.transformCodes[cardGroup][cardIndex] % 10;
                    Hero.activatedCards[group][slot] = 1;
                    Hero.recalcStats();
                    Hero.recalcStats();
                    Hud.enqueueMessage("\u6fc0\u6d3b\u6210\u529f", true, false);
                    activateOpen = false;
                } else {
                    ItemSlot materialSlot;
                    // The material slot is found by item id. Too few units leaves everything
                    // uncharged.
                    if ((materialSlot = findSlotByItem(material)).count < Hero.getActivateMaterialCount(cardGroup, cardIndex)) {
                        Hud.enqueueMessage("\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6fc0\u6d3b", true, false);
                        return;
                    }
                    // Removes the required units one at a time before charging essence and gold.
                    for (int i = 0; i < Hero.getActivateMaterialCount(cardGroup, cardIndex); i++) {
                        GameState.inventory.remove(materialSlot.item);
                    }
                    Hero.essence -= Hero.getActivateEssence(cardGroup, cardIndex);
                    Hero.gold -= Hero.getActivateGold(cardGroup, cardIndex);
                    int group = Hero.transformCodes[cardGroup][cardIndex] / 10;
                    int slot = Hero.transformCodes[cardGroup][cardIndex] % 10;
                    Hero.activatedCards[group][slot] = 1;
                    Hero.recalcStats();
                    Hero.recalcStats();
                    Hud.enqueueMessage("\u6fc0\u6d3b\u6210\u529f", true, false);
                    activateOpen = false;
                }
            } else if (GameState.isRightSoftKey()) {
                activateOpen = false;
            }
            return;
        }
        // Navigation outside the tutorial. Each move releases the old preview and builds a new one
        // only when the new card is collected.
        if (GameState.isUpKey()) {
            if (cardGroup > 0) {
                cardGroup--;
                cardIndex = 0;
                if (previewAnim != null) {
                    previewAnim.release();
                    previewAnim = null;
                }
                // The early return skips nothing else here, because this branch is the last step
                // of the chain.
                if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                    previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                            .append(previewAnimNames[cardGroup][cardIndex]).toString());
                    previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                    marqueeX = transformDescBox.width / 2;
                    return;
                }
            }
        } else if (GameState.isDownKey()) {
            if (cardGroup < Hero.transformCodes.length - 1) {
                cardGroup++;
                cardIndex = 0;
                if (previewAnim != null) {
                    previewAnim.release();
                    previewAnim = null;
                }
                if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                    previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                            .append(previewAnimNames[cardGroup][cardIndex]).toString());
                    previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                    marqueeX = transformDescBox.width / 2;
                    return;
                }
            }
        } else if (GameState.isLeftKey()) {
            if (cardIndex > 0) {
                cardIndex--;
                if (previewAnim != null) {
                    previewAnim.release();
                    previewAnim = null;
                }
                if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                    previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                            .append(previewAnimNames[cardGroup][cardIndex]).toString());
                    previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                    marqueeX = transformDescBox.width / 2;
                    return;
                }
            }
        } else if (GameState.isRightKey()) {
            // The column limit comes from the previewAnimNames row, matching the grid drawn.
            if (cardIndex < previewAnimNames[cardGroup].length - 1) {
                cardIndex++;
                if (previewAnim != null) {
                    previewAnim.release();
                    previewAnim = null;
                }
                if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                    previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                            .append(previewAnimNames[cardGroup][cardIndex]).toString());
                    previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                    marqueeX = transformDescBox.width / 2;
                    return;
                }
            }
        } else if (GameState.isOkKey()) {
            // Same OK flow as the tutorial branch: already equipped, equip when activated, open
            // activation when the previous tier is activated, or name the requirement.
            if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                if (isEquipped()) {
                    Hud.enqueueMessage("\u5df2\u88c5\u5907\u8be5\u53d8\u8eab", true, false);
                    return;
                }
                if (isActivated()) {
                    if (Hero.transformed) {
                        ((Fighter) host.mapManager.getMainHero()).revertForm();
                    }
                    Hero.cardForm = Hero.transformCodes[cardGroup][cardIndex] / 10;
                    Hero.cardTier = Hero.transformCodes[cardGroup][cardIndex] % 10;
                    Hero.equippedTiers[Hero.cardForm] = Hero.cardTier + 1;
                    ((Fighter) host.mapManager.getMainHero()).loadAnimation(Hero.cardForm, Hero.cardTier);
                    Hud.enqueueMessage("\u88c5\u5907\u6210\u529f,\u6e38\u620f\u4e2d\u63090\u952e\u5373\u53ef\u53d8\u8eab", true,
                            false);
                    return;
                }
                if (isPreviousActivated()) {
                    activateOpen = true;
                    return;
                }
                Hud.enqueueMessage(new StringBuffer().append("\u6fc0\u6d3b\u6761\u4ef6\u672a\u6ee1\u8db3,\u8bf7\u5148\u6fc0\u6d3b")
                        .append(getRequiredTransformName()).toString(), true, false);
                return;
            }
        } else if (GameState.isRightSoftKey()) {
            // Opened straight from the game: go back there instead of the transform menu
            if (fromShortcut) {
                returnToGame();
                fromShortcut = false;
                return;
            }
            setState(22);
        }
    }

    /**
     * Name of the card one column to the left in the same row. It is called only after
     * isPreviousActivated returned false, which needs cardGroup > 0 and cardIndex > 0, so
     * cardIndex - 1 is a valid column.
     */
    private String getRequiredTransformName() {
        return new Item(Hero.cardItemIds[cardGroup][cardIndex - 1]).name;
    }

    /**
     * Row 0 and column 0 are unlocked without any condition. Other cards need the previous slot of
     * their own packed group to be activated, for example code 23 needs activatedCards[2][2].
     */
    private boolean isPreviousActivated() {
        if (cardGroup == 0) {
            return true;
        }
        if (cardIndex == 0) {
            return true;
        }
        // Unpacks the transform code as group = code / 10 and slot = code % 10.
        int group = Hero.transformCodes[cardGroup][cardIndex] / 10;
        int slot = Hero.transformCodes[cardGroup][cardIndex] % 10;
        if (Hero.activatedCards[group][slot - 1] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Potion list input. The sell dialog is checked first, then the use confirmation, then
     * navigation and the fire, 7 and soft keys.
     */
    private void updateItems() {
        // Sell dialog. The quantity wraps: up past the held count returns to 1, and down below 1
        // jumps to the held count. Example: holding 3, up from 3 gives 1 and down from 1 gives 3.
        if (quantityOpen) {
            if (GameState.isUpKey()) {
                if (quantity < GameState.inventory.potions[itemIndex].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameState.isDownKey()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameState.inventory.potions[itemIndex].count;
                }
            }
            // Removes quantity units and adds quantity times sellPrice to gold. The message reads
            // the name from the same potions slot, which stays in the array after removal.
            if (GameState.isOkKey()) {
                for (int i = 0; i < quantity; i++) {
                    GameState.inventory.remove(GameState.inventory.potions[itemIndex].item);
                }
                Hero.gold += quantity * GameState.inventory.potions[itemIndex].item.sellPrice;
                Hud.enqueueMessage(new StringBuffer().append(GameState.inventory.potions[itemIndex].item.name)
                        .append("\u5356\u51fa\u6210\u529f").toString(), false, false);
                quantityOpen = false;
            }
            if (GameState.isRightSoftKey()) {
                quantityOpen = false;
            }
            return;
        }
        // Use confirmation. Only the first non-zero effect of restoreAmount, healthPercent and
        // manaPercent applies, checked in that order.
        if (useConfirm) {
            if (GameState.isOkKey()) {
                // Flat energy restore capped at maxEnergy. When energy is already full, nothing is
                // consumed and a message says so.
                if (GameState.inventory.potions[itemIndex].item.restoreAmount != 0) {
                    if (GameState.playerStats.curEnergy < GameState.playerStats.maxEnergy) {
                        GameState.playerStats.curEnergy += GameState.inventory.potions[itemIndex].item.restoreAmount;
                        if (GameState.playerStats.curEnergy > GameState.playerStats.maxEnergy) {
                            GameState.playerStats.curEnergy = GameState.playerStats.maxEnergy;
                        }
                        GameState.inventory.remove(GameState.inventory.potions[itemIndex].item);
                        Hud.enqueueMessage(GameState.inventory.potions[itemIndex].item.getUseMessage(), false, false);
                    } else {
                        Hud.enqueueMessage(new StringBuffer().append(GameState.inventory.potions[itemIndex].item.getStatName())
                                .append("\u5df2\u6ee1").toString(), false, false);
                    }
                } else if (GameState.inventory.potions[itemIndex].item.healthPercent != 0) {
                    // Heals a percentage of getStat(7), capped at that value. Example: max 400
                    // with 25 percent heals 100.
                    if (GameState.playerStats.curHp < GameState.playerStats.getStat(7)) {
                        GameState.playerStats.curHp += GameState.playerStats.getStat(7)
                                * GameState.inventory.potions[itemIndex].item.healthPercent / 100;
                        if (GameState.playerStats.curHp > GameState.playerStats.getStat(7)) {
                            GameState.playerStats.curHp = GameState.playerStats.getStat(7);
                        }
                        GameState.inventory.remove(GameState.inventory.potions[itemIndex].item);
                        Hud.enqueueMessage(GameState.inventory.potions[itemIndex].item.getUseMessage(), false, false);
                    } else {
                        Hud.enqueueMessage(new StringBuffer().append(GameState.inventory.potions[itemIndex].item.getStatName())
                                .append("\u5df2\u6ee1").toString(), false, false);
                    }
                } else if (GameState.inventory.potions[itemIndex].item.manaPercent != 0) {
                    // Mana restore works the same way, as a percentage of getStat(8).
                    if (GameState.playerStats.curMp < GameState.playerStats.getStat(8)) {
                        GameState.playerStats.curMp += GameState.playerStats.getStat(8)
                                * GameState.inventory.potions[itemIndex].item.manaPercent / 100;
                        if (GameState.playerStats.curMp > GameState.playerStats.getStat(8)) {
                            GameState.playerStats.curMp = GameState.playerStats.getStat(8);
                        }
                        GameState.inventory.remove(GameState.inventory.potions[itemIndex].item);
                        Hud.enqueueMessage(GameState.inventory.potions[itemIndex].item.getUseMessage(), false, false);
                    } else {
                        Hud.enqueueMessage(new StringBuffer().append(GameState.inventory.potions[itemIndex].item.getStatName())
                                .append("\u5df2\u6ee1").toString(), false, false);
                    }
                }
                // Confirm closes the dialog whether or not the potion was used.
                useConfirm = false;
            }
            if (GameState.isRightSoftKey()) {
                useConfirm = false;
            }
            return;
        }
        // Same six-slot rules as the shop's potion grid: left and right wrap modulo 6, and up or
        // down only move between slots 5 and 0.
        if (GameState.isLeftKey()) {
            itemIndex = (itemIndex + 6 - 1) % 6;
            descText = new WrappedText(GameState.inventory.potions[itemIndex].item.getDescription(), potionDescBox.width, -1);
            scrollPixel = potionDescBox.height / 2;
            GameMain.clearToasts();
            return;
        }
        if (GameState.isRightKey()) {
            itemIndex = (itemIndex + 1) % 6;
            descText = new WrappedText(GameState.inventory.potions[itemIndex].item.getDescription(), potionDescBox.width, -1);
            scrollPixel = potionDescBox.height / 2;
            GameMain.clearToasts();
            return;
        }
        if (GameState.isUpKey()) {
            if (itemIndex > 4) {
                itemIndex -= 5;
                descText = new WrappedText(GameState.inventory.potions[itemIndex].item.getDescription(), potionDescBox.width, -1);
                scrollPixel = potionDescBox.height / 2;
                GameMain.clearToasts();
                return;
            }
        } else if (GameState.isDownKey()) {
            if (itemIndex < 1) {
                itemIndex += 5;
                descText = new WrappedText(GameState.inventory.potions[itemIndex].item.getDescription(), potionDescBox.width, -1);
                scrollPixel = potionDescBox.height / 2;
                GameMain.clearToasts();
                return;
            }
        } else {
            // The use confirmation opens on the fire key, not the OK key. An empty slot queues a
            // message instead.
            if (GameState.isFireKey()) {
                GameMain.clearToasts();
                if (GameState.inventory.potions[itemIndex].count > 0) {
                    useConfirm = true;
                    wrapDialogText(new StringBuffer().append("\u662f\u5426\u4f7f\u7528")
                            .append(GameState.inventory.potions[itemIndex].item.name).toString(), dialogBox.width);
                    return;
                }
                Hud.enqueueMessage("\u53f3\u8f6f\u952e\u968f\u8eab\u5546\u5e97\u53ef\u8d2d\u4e70", false, false);
                return;
            }
            // Key 7 opens the sell dialog only for a non-empty slot.
            if (GameState.digitKey() == 7) {
                GameMain.clearToasts();
                if (GameState.inventory.potions[itemIndex].count > 0) {
                    quantityOpen = true;
                    quantity = 1;
                    return;
                }
            } else if (GameState.isRightSoftKey()) {
                setState(18);
            }
        }
    }

    /**
     * Hands control back to the map scene and clears pending toasts so menu messages do not carry
     * over.
     */
    private void returnToGame() {
        host.setGameState(host.mapManager, true, false, true);
        GameMain.clearToasts();
    }

    /**
     * The world is drawn first so every menu panel appears over the current map. Each state then
     * draws its own panel, and the hub states draw inline.
     */
    public final void paint(Graphics g) {
        host.mapManager.drawWorld(g);
        switch (state) {
            case 4:
                drawQuests(g);
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                drawSaveSelect(g);
                return;
            case 9:
                drawHelp(g);
                return;
            case 10:
                drawForge(g);
                return;
            case 11:
                drawWorldMap(g);
                return;
            case 13:
                ((AnimationPlayer) null).paint(g, originX, originY);
                break;
            case 14:
                // Status hub: backdrop frame, the two rows of the wrapped quest text, the cursor
                // frame 28 on the selected entry, the overlay frame 34, the gold total and the
                // scrolling hint.
                uiAnim.getFrame(0).paint(g, originX, originY);
                questText.drawRow(g, originX + questLineBoxes[0].x,
                        originY + questLineBoxes[0].y + (questLineBoxes[0].height - GameState.smallFontHeight) / 2, 0);
                questText.drawRow(g, originX + questLineBoxes[1].x,
                        originY + questLineBoxes[1].y + (questLineBoxes[1].height - GameState.smallFontHeight) / 2, 1);
                uiAnim.getFrame(28).paint(g, originX + menuCursorBoxes[statusMenuIndex].x,
                        originY + menuCursorBoxes[statusMenuIndex].y);
                uiAnim.getFrame(34).paint(g, originX, originY);
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + goldBox.x + goldBox.width / 2,
                        originY + goldBox.y + goldBox.height / 2, 1, 2, 0);
                g.setColor(ColorPalette.colors[2]);
                // Marquee step. Example: a box 120 wide and a hint 200 wide start at 60 (set on
                // entry), move 4 pixels per frame, and restart at 120 after passing -200.
                drawClippedText(g, statusHints[statusMenuIndex], 2, marqueeBox, marqueeX);
                marqueeX -= 4;
                if (marqueeX < -GameState.smallFont.stringWidth(statusHints[statusMenuIndex])) {
                    marqueeX = marqueeBox.width;
                }
                return;
            case 15: {
                uiAnim.getFrame(4).paint(g, originX, originY);
                // Advances the avatar animation one frame per paint and anchors it at the bottom
                // centre of its box, raised by 10 pixels.
                avatarAnim.advanceFrame(0, -1);
                avatarAnim.paint(g, originX + avatarBox.x + avatarBox.width / 2,
                        originY + avatarBox.y + avatarBox.height - 10);
                DigitRenderer.drawDigitsLarge(g, String.valueOf(GameState.playerStats.level), originX + levelBox.x,
                        originY + levelBox.y, 0, 0);
                // Builds the text for the seven status boxes in order: three current/max pairs
                // from getStat, energy from its own fields, and three single stats.
                String number = null;
                for (int i = 0; i < statusBoxes.length; i++) {
                    switch (i) {
                        case 0:
                            number = new StringBuffer().append(GameState.playerStats.getStat(6)).append("/")
                                    .append(GameState.playerStats.getStat(9)).toString();
                            break;
                        case 1:
                            number = new StringBuffer().append(GameState.playerStats.getStat(1)).append("/")
                                    .append(GameState.playerStats.getStat(7)).toString();
                            break;
                        case 2:
                            number = new StringBuffer().append(GameState.playerStats.getStat(2)).append("/")
                                    .append(GameState.playerStats.getStat(8)).toString();
                            break;
                        case 3:
                            number = new StringBuffer().append(GameState.playerStats.curEnergy).append("/")
                                    .append(GameState.playerStats.maxEnergy).toString();
                            break;
                        case 4:
                            number = String.valueOf(GameState.playerStats.getStat(3));
                            break;
                        case 5:
                            number = String.valueOf(GameState.playerStats.getStat(4));
                            break;
                        case 6:
                            number = String.valueOf(GameState.playerStats.getStat(5));
                            break;
                        default:
                            break;
                    }
                    // Each value is drawn centred on its box's top edge.
                    DigitRenderer.drawSymbolText(g, number, originX + statusBoxes[i].x + statusBoxes[i].width / 2,
                            originY + statusBoxes[i].y, 1, 0, 2);
                }
                drawWeaponIcon(g, Hero.getWeaponTier(), weaponIconBox);
                // Displayed level is weaponStage % 3 + 1, so the stages in each group of three
                // show as 1 to 3.
                String weaponLabel = new StringBuffer().append(Hero.getWeaponName()).append(" ")
                        .append(Hero.weaponStage % 3 + 1).append("\u7ea7").toString();
                // Outline effect: the label is drawn in colour 0 at four 1-pixel offsets and then
                // in the tier colour on top.
                g.setColor(0);
                g.drawString(weaponLabel,
                        originX + weaponNameBox.x + (weaponNameBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2 + 1,
                        originY + weaponNameBox.y + weaponNameBox.height - GameState.smallFontHeight, 0);
                g.drawString(weaponLabel,
                        originX + weaponNameBox.x + (weaponNameBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2 - 1,
                        originY + weaponNameBox.y + weaponNameBox.height - GameState.smallFontHeight, 0);
                g.drawString(weaponLabel,
                        originX + weaponNameBox.x + (weaponNameBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2,
                        originY + weaponNameBox.y + weaponNameBox.height - GameState.smallFontHeight + 1, 0);
                g.drawString(weaponLabel,
                        originX + weaponNameBox.x + (weaponNameBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2,
                        originY + weaponNameBox.y + weaponNameBox.height - GameState.smallFontHeight - 1, 0);
                g.setColor(rankColors[Hero.getWeaponTier()]);
                g.drawString(weaponLabel,
                        originX + weaponNameBox.x + (weaponNameBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2,
                        originY + weaponNameBox.y + weaponNameBox.height - GameState.smallFontHeight, 0);
                // Skill 0's level is shown as stored level + 1, drawn with the same outline
                // method.
                String skillLabel = new StringBuffer().append(SkillTable.getName(0)).append(" ")
                        .append(GameState.skillLevels[0] + 1).append("\u7ea7").toString();
                g.setColor(0);
                g.drawString(skillLabel,
                        originX + skillLabelBox.x + (skillLabelBox.width - GameState.smallFont.stringWidth(skillLabel)) / 2 + 1,
                        originY + skillLabelBox.y + skillLabelBox.height - GameState.smallFontHeight, 0);
                g.drawString(skillLabel,
                        originX + skillLabelBox.x + (skillLabelBox.width - GameState.smallFont.stringWidth(skillLabel)) / 2 - 1,
                        originY + skillLabelBox.y + skillLabelBox.height - GameState.smallFontHeight, 0);
                g.drawString(skillLabel,
                        originX + skillLabelBox.x + (skillLabelBox.width - GameState.smallFont.stringWidth(skillLabel)) / 2,
                        originY + skillLabelBox.y + skillLabelBox.height - GameState.smallFontHeight + 1, 0);
                g.drawString(skillLabel,
                        originX + skillLabelBox.x + (skillLabelBox.width - GameState.smallFont.stringWidth(skillLabel)) / 2,
                        originY + skillLabelBox.y + skillLabelBox.height - GameState.smallFontHeight - 1, 0);
                g.setColor(rankColors[0]);
                g.drawString(skillLabel,
                        originX + skillLabelBox.x + (skillLabelBox.width - GameState.smallFont.stringWidth(skillLabel)) / 2,
                        originY + skillLabelBox.y + skillLabelBox.height - GameState.smallFontHeight, 0);
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + statusGoldBox.x + statusGoldBox.width / 2,
                        originY + statusGoldBox.y + statusGoldBox.height / 2, 1, 2, 0);
                return;
            }
            case 16:
                drawInject(g);
                return;
            case 17:
                drawSkills(g);
                return;
            case 18:
                uiAnim.getFrame(1).paint(g, originX, originY);
                questText.drawRow(g, originX + questLineBoxes[0].x,
                        originY + questLineBoxes[0].y + (questLineBoxes[0].height - GameState.smallFontHeight) / 2, 0);
                questText.drawRow(g, originX + questLineBoxes[1].x,
                        originY + questLineBoxes[1].y + (questLineBoxes[1].height - GameState.smallFontHeight) / 2, 1);
                uiAnim.getFrame(28).paint(g, originX + tabCursorBoxes[itemMenuIndex].x,
                        originY + tabCursorBoxes[itemMenuIndex].y);
                uiAnim.getFrame(35).paint(g, originX, originY);
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + goldBox.x + goldBox.width / 2,
                        originY + goldBox.y + goldBox.height / 2, 1, 2, 0);
                g.setColor(ColorPalette.colors[2]);
                drawClippedText(g, itemHints[itemMenuIndex], 2, marqueeBox, marqueeX);
                marqueeX -= 4;
                if (marqueeX < -GameState.smallFont.stringWidth(itemHints[itemMenuIndex])) {
                    marqueeX = marqueeBox.width;
                }
                return;
            case 19:
                drawItems(g);
                return;
            case 20:
                drawCards(g);
                return;
            case 21:
                drawMaterials(g);
                return;
            case 22:
                uiAnim.getFrame(2).paint(g, originX, originY);
                questText.drawRow(g, originX + questLineBoxes[0].x,
                        originY + questLineBoxes[0].y + (questLineBoxes[0].height - GameState.smallFontHeight) / 2, 0);
                questText.drawRow(g, originX + questLineBoxes[1].x,
                        originY + questLineBoxes[1].y + (questLineBoxes[1].height - GameState.smallFontHeight) / 2, 1);
                uiAnim.getFrame(28).paint(g, originX + menuCursorBoxes[transformMenuIndex].x,
                        originY + menuCursorBoxes[transformMenuIndex].y);
                uiAnim.getFrame(36).paint(g, originX, originY);
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + goldBox.x + goldBox.width / 2,
                        originY + goldBox.y + goldBox.height / 2, 1, 2, 0);
                g.setColor(ColorPalette.colors[2]);
                drawClippedText(g, transformHints[transformMenuIndex], 2, marqueeBox, marqueeX);
                marqueeX -= 4;
                if (marqueeX < -GameState.smallFont.stringWidth(transformHints[transformMenuIndex])) {
                    marqueeX = marqueeBox.width;
                }
                return;
            case 23:
                drawTransforms(g);
                return;
            case 24:
                // Card book: the backdrop frame depends on the row.
                uiAnim.getFrame(15 + cardGroup).paint(g, originX, originY);
                if (previewAnim != null) {
                    // The slot cursor blinks with frameTick, on two frames out of three.
                    if (frameTick % 3 != 0) {
                        uiAnim.getFrame(31).paint(g, originX + transformSlotBoxes[cardIndex].x - 2,
                                originY + transformSlotBoxes[cardIndex].y - 2);
                    }
                    // The preview is clipped to its box and the clip is then restored to the full
                    // screen.
                    g.setClip(originX + transformPreviewBox.x, originY + transformPreviewBox.y,
                            transformPreviewBox.width, transformPreviewBox.height);
                    previewAnim.advanceFrame(0, -1);
                    previewAnim.paint(g, originX + transformPreviewBox.x + transformPreviewBox.width / 2,
                            originY + transformPreviewBox.y + transformPreviewBox.height
                            + previewOffsets[cardGroup][cardIndex]);
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.setColor(ColorPalette.colors[2]);
                    // The card name is drawn without its last character, so it must be at least
                    // one character long.
                    g.drawString(previewItem.name.substring(0, previewItem.name.length() - 1),
                            originX + transformNameBox.x + (transformNameBox.width - GameState.smallFont
                            .stringWidth(previewItem.name.substring(0, previewItem.name.length() - 1))) / 2,
                            originY + transformNameBox.y, 0);
                    // The card book scrolls the item's sourceText; the transform grid scrolls its
                    // description instead.
                    drawClippedText(g, previewItem.sourceText, 2, transformDescBox, marqueeX);
                    marqueeX -= 4;
                    if (marqueeX < -GameState.smallFont.stringWidth(previewItem.sourceText)) {
                        marqueeX = transformDescBox.width;
                    }
                }
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + transformGoldBox.x + transformGoldBox.width / 2,
                        originY + transformGoldBox.y + transformGoldBox.height / 2, 1, 2, 0);
                return;
            case 25:
                drawAchievements(g);
                return;
            case 26:
                drawEvolve(g);
                return;
            case 27:
                drawSettings(g);
                return;
            case 28:
                drawShop(g);
                return;
            default:
                break;
        }
    }

    /**
     * Shop panels drawn in layers: the tab list and gold, then the open potion or material panel,
     * then the quantity dialog on top when it is open.
     */
    private void drawShop(Graphics g) {
        uiAnim.getFrame(40).paint(g, originX, originY);
        g.setColor(16711680);
        String title = "\u8d2d\u4e70\u9053\u5177";
        g.drawString(title, originX + shopTitleBox.x + (shopTitleBox.width - GameState.smallFont.stringWidth(title)) / 2,
                originY + shopTitleBox.y, 0);
        uiAnim.getFrame(28).paint(g, originX + shopTabBoxes[shopTab].x, originY + shopTabBoxes[shopTab].y);
        uiAnim.getFrame(41).paint(g, originX, originY);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + shopGoldBox.x + shopGoldBox.width / 2,
                originY + shopGoldBox.y + shopGoldBox.height / 2, 1, 2, 0);
        if (potionShopOpen) {
            uiAnim.getFrame(42).paint(g, originX, originY);
            // Blinking potion cursor, offset 3 pixels up and left of the slot.
            if (frameTick % 3 != 0) {
                uiAnim.getFrame(30).paint(g, originX + potionShopSlotBoxes[potionIndex].x - 3,
                        originY + potionShopSlotBoxes[potionIndex].y - 3);
            }
            // The description is clipped to its box, moves up one pixel per frame, and restarts
            // below the box once it has fully left.
            g.setClip(originX + potionShopDescBox.x, originY + potionShopDescBox.y, potionShopDescBox.width,
                    potionShopDescBox.height);
            descText.draw(g, originX + potionShopDescBox.x, originY + potionShopDescBox.y + scrollPixel);
            scrollPixel--;
            if (scrollPixel < -descText.lineHeight) {
                scrollPixel = potionShopDescBox.height;
            }
            // Restores the clip before drawing the hints.
            g.setClip(0, 0, GameState.screenWidth, GameState.canvasHeight);
            g.setColor(ColorPalette.colors[0]);
            // Anchor 36 is Graphics.BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the two hints sit
            // at opposite ends of the hint box's bottom edge.
            g.drawString("5\u952e\u8d2d\u4e70", originX + potionShopHintBox.x,
                    originY + potionShopHintBox.y + potionShopHintBox.height, 36);
            g.drawString(new StringBuffer().append("\u5df2\u6709").append(GameState.inventory.potions[potionIndex].count)
                    .append("\u4e2a").toString(), originX + potionShopHintBox.x + potionShopHintBox.width,
                    originY + potionShopHintBox.y + potionShopHintBox.height, 40);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + potionShopGoldBox.x + potionShopGoldBox.width / 2,
                    originY + potionShopGoldBox.y + potionShopGoldBox.height / 2, 1, 2, 0);
            if (quantityOpen) {
                uiAnim.getFrame(44).paint(g, originX, originY);
                g.setColor(ColorPalette.colors[0]);
                g.drawString(GameState.inventory.potions[potionIndex].item.name,
                        originX + quantityTitleBox.x + (quantityTitleBox.width - GameState.smallFont.stringWidth(
                        new StringBuffer().append("\u8d2d\u4e70").append(GameState.inventory.potions[potionIndex].item.name)
                        .toString())) / 2, originY + quantityTitleBox.y, 0);
                DigitRenderer.drawSymbolText(g, String.valueOf(quantity), originX + quantityBox.x + quantityBox.width / 2,
                        originY + quantityBox.y + quantityBox.height / 2, 1, 2, 2);
                g.drawString("\u9700\u8981",
                        originX + needLabelBox.x + (needLabelBox.width - GameState.smallFont.stringWidth("\u9700\u8981")) / 2,
                        originY + needLabelBox.y, 0);
                // The cost shown is quantity times the unit price, matching what updateShop
                // charges.
                DigitRenderer.drawSymbolText(g, String.valueOf(quantity * GameState.inventory.potions[potionIndex].item.getPrice(priceMode)),
                        originX + costBox.x + costBox.width / 2, originY + costBox.y + costBox.height / 2, 1, 2, 0);
            }
        }
        if (materialShopOpen) {
            uiAnim.getFrame(43).paint(g, originX, originY);
            // Icons come from materialEntries starting at listScroll * 4, skipping boxes past the
            // end of the list.
            if (materialEntries.size() > 0) {
                for (int i = 0; i < cardSlotBoxes.length; i++) {
                    if ((listScroll << 2) + i < materialEntries.size()) {
                        drawCardIcon(g, ((ItemSlot) materialEntries.elementAt((listScroll << 2) + i)).item.icon,
                                cardSlotBoxes[i]);
                    }
                }
                // Cursor box index is materialIndex - listScroll * 4; the grid's scroll rules keep
                // it within the visible window.
                if (frameTick % 3 != 0) {
                    uiAnim.getFrame(31).paint(g, originX + materialShopSlotBoxes[materialIndex - (listScroll << 2)].x - 2,
                            originY + materialShopSlotBoxes[materialIndex - (listScroll << 2)].y - 2);
                }
            }
            g.setClip(originX + materialShopDescBox.x, originY + materialShopDescBox.y, materialShopDescBox.width,
                    materialShopDescBox.height);
            descText.draw(g, originX + materialShopDescBox.x, originY + materialShopDescBox.y + scrollPixel);
            scrollPixel--;
            if (scrollPixel < -descText.lineHeight) {
                scrollPixel = materialShopDescBox.height;
            }
            g.setClip(0, 0, GameState.screenWidth, GameState.canvasHeight);
            g.setColor(ColorPalette.colors[0]);
            g.drawString("5\u952e\u8d2d\u4e70", originX + materialShopHintBox.x,
                    originY + materialShopHintBox.y + materialShopHintBox.height, 36);
            // Count held of the selected material, looked up by item id.
            g.drawString(new StringBuffer().append("\u5df2\u6709").append(GameState.inventory.materials[selectedEntry.item.id].count)
                    .append("\u4e2a").toString(), originX + materialShopHintBox.x + materialShopHintBox.width,
                    originY + materialShopHintBox.y + materialShopHintBox.height, 40);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold),
                    originX + materialShopGoldBox.x + materialShopGoldBox.width / 2,
                    originY + materialShopGoldBox.y + materialShopGoldBox.height / 2, 1, 2, 0);
            if (quantityOpen) {
                uiAnim.getFrame(44).paint(g, originX, originY);
                g.setColor(ColorPalette.colors[0]);
                g.drawString(GameState.inventory.materials[selectedEntry.item.id].item.name,
                        originX + quantityTitleBox.x + (quantityTitleBox.width - GameState.smallFont.stringWidth(
                        new StringBuffer().append("\u8d2d\u4e70")
                        .append(GameState.inventory.materials[selectedEntry.item.id].item.name).toString())) / 2,
                        originY + quantityTitleBox.y, 0);
                DigitRenderer.drawSymbolText(g, String.valueOf(quantity), originX + quantityBox.x + quantityBox.width / 2,
                        originY + quantityBox.y + quantityBox.height / 2, 1, 2, 2);
                g.drawString("\u9700\u8981",
                        originX + needLabelBox.x + (needLabelBox.width - GameState.smallFont.stringWidth("\u9700\u8981")) / 2,
                        originY + needLabelBox.y, 0);
                DigitRenderer.drawSymbolText(g,
                        String.valueOf(quantity * GameState.inventory.materials[selectedEntry.item.id].item.getPrice(priceMode)),
                        originX + costBox.x + costBox.width / 2, originY + costBox.y + costBox.height / 2, 1, 2, 0);
            }
        }
    }

    /**
     * Settings hub, drawn like the other hubs, with the return or music prompt on top when open.
     */
    private void drawSettings(Graphics g) {
        uiAnim.getFrame(3).paint(g, originX, originY);
        questText.drawRow(g, originX + questLineBoxes[0].x,
                originY + questLineBoxes[0].y + (questLineBoxes[0].height - GameState.smallFontHeight) / 2, 0);
        questText.drawRow(g, originX + questLineBoxes[1].x,
                originY + questLineBoxes[1].y + (questLineBoxes[1].height - GameState.smallFontHeight) / 2, 1);
        uiAnim.getFrame(28).paint(g, originX + menuCursorBoxes[settingIndex].x, originY + menuCursorBoxes[settingIndex].y);
        uiAnim.getFrame(37).paint(g, originX, originY);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + goldBox.x + goldBox.width / 2,
                originY + goldBox.y + goldBox.height / 2, 1, 2, 0);
        g.setColor(ColorPalette.colors[2]);
        drawClippedText(g, settingHints[settingIndex], 2, marqueeBox, marqueeX);
        marqueeX -= 4;
        if (marqueeX < -GameState.smallFont.stringWidth(settingHints[settingIndex])) {
            marqueeX = marqueeBox.width;
        }
        // The return prompt draws every wrapped line, stepped down one small-font height each and
        // centred in dialogBox.
        if (returnPrompt) {
            uiAnim.getFrame(23).paint(g, originX, originY);
            for (int i = 0; i < dialogLines.size(); i++) {
                String text = (String) dialogLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(ColorPalette.colors[0]);
                g.drawString(text, originX + dialogBox.x + (dialogBox.width - GameState.smallFont.stringWidth(text)) / 2,
                        originY + dialogBox.y + i * GameState.smallFontHeight, 0);
            }
        }
        if (musicPromptOpen) {
            uiAnim.getFrame(23).paint(g, originX, originY);
            String music = "\u97f3\u4e50";
            String text;
            // The prompt text is chosen from the current sound setting each paint, so it switches
            // right after OK.
            if (GameState.soundEnabled) {
                text = new StringBuffer().append("\u5173\u95ed").append(music).toString();
            } else {
                text = new StringBuffer().append("\u5f00\u542f").append(music).toString();
            }
            g.setFont(GameState.smallFont);
            g.setColor(ColorPalette.colors[0]);
            g.drawString(text, originX + dialogBox.x + (dialogBox.width - GameState.smallFont.stringWidth(text)) / 2,
                    originY + dialogBox.y, 0);
        }
    }

    /**
     * Two layouts: a comparison of current and next stage before confirmation, and the cost panel
     * after it.
     */
    private void drawEvolve(Graphics g) {
        if (!evolveConfirm) {
            uiAnim.getFrame(21).paint(g, originX, originY);
            for (int i = 0; i < dialogLines.size(); i++) {
                String text = (String) dialogLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(ColorPalette.colors[0]);
                g.drawString(text, originX + evolveTextBox.x + (evolveTextBox.width - GameState.smallFont.stringWidth(text)) / 2,
                        originY + evolveTextBox.y + i * GameState.smallFontHeight, 0);
            }
            // Icons for the current tier and for the tier of weaponStage + 1.
            drawWeaponIcon(g, Hero.getWeaponTier(), currentWeaponBox);
            drawWeaponIcon(g, Hero.tierOf(Hero.weaponStage + 1), nextWeaponBox);
            // Three stats for each stage, drawn side by side.
            for (int i = 0; i < 3; i++) {
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getWeaponStat(Hero.weaponStage, i)),
                        originX + currentStatBoxes[i].x, originY + currentStatBoxes[i].y + currentStatBoxes[i].height / 2,
                        4, 2, 1);
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getWeaponStat(Hero.weaponStage + 1, i)),
                        originX + nextStatBoxes[i].x, originY + nextStatBoxes[i].y + nextStatBoxes[i].height / 2, 4, 2, 1);
            }
            String hint = "5\u952e\u67e5\u770b\u5347\u7ea7\u6750\u6599";
            // Tiers 0 and 1 get an extra prefix in front of the base hint.
            if (Hero.getWeaponTier() == 0) {
                hint = new StringBuffer()
                        .append("\u83b7\u5f97\u4e0b\u7ea7\u6b66\u5668\u5c06\u62e5\u6709'\u72c2\u98ce\u68cd\u6cd5'\u6280\u80fd\uff0c")
                        .append(hint).toString();
            }
            if (Hero.getWeaponTier() == 1) {
                hint = new StringBuffer()
                        .append("\u83b7\u5f97\u4e0b\u7ea7\u6b66\u5668\u5c06\u62e5\u6709'\u5927\u5723\u6012\u706b'\u6280\u80fd\uff0c")
                        .append(hint).toString();
            }
            drawClippedText(g, hint, 0, evolveHintBox, marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth(hint)) {
                marqueeX = evolveHintBox.width;
            }
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + evolveGoldBox.x + evolveGoldBox.width / 2,
                    originY + evolveGoldBox.y + evolveGoldBox.height / 2, 1, 2, 0);
        }
        // Cost labels are drawn in colour 13209 when affordable and in palette colour 0 otherwise.
        if (evolveConfirm) {
            uiAnim.getFrame(22).paint(g, originX, originY);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.essence), originX + evolveEssenceBox.x + evolveEssenceBox.width / 2,
                    originY + evolveEssenceBox.y + evolveEssenceBox.height / 2, 1, 2, 0);
            g.setColor(ColorPalette.colors[0]);
            if (Hero.essence >= Hero.getEssenceCost()) {
                g.setColor(13209);
            }
            g.drawString("\u7cbe\u5143",
                    originX + evolveEssenceLabelBox.x + (evolveEssenceLabelBox.width - GameState.smallFont.stringWidth("\u7cbe\u5143")) / 2,
                    originY + evolveEssenceLabelBox.y, 0);
            g.setColor(ColorPalette.colors[0]);
            if (Hero.gold >= Hero.getGoldCost()) {
                g.setColor(13209);
            }
            g.drawString("\u91d1\u94b1",
                    originX + evolveGoldLabelBox.x + (evolveGoldLabelBox.width - GameState.smallFont.stringWidth("\u91d1\u94b1")) / 2,
                    originY + evolveGoldLabelBox.y, 0);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getEssenceCost()),
                    originX + evolveEssenceCostBox.x + evolveEssenceCostBox.width / 2,
                    originY + evolveEssenceCostBox.y + evolveEssenceCostBox.height / 2, 1, 2, 2);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getGoldCost()),
                    originX + evolveGoldCostBox.x + evolveGoldCostBox.width / 2,
                    originY + evolveGoldCostBox.y + evolveGoldCostBox.height / 2, 1, 2, 2);
            drawClippedText(g,
                    "\u4f7f\u7528\u51dd\u795e\u51b3\u5438\u6536\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u7cbe\u5143\u3002",
                    0, evolveMaterialHintBox, marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth("\u4f7f\u7528\u51dd\u795e\u51b3\u5438\u6536\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u7cbe\u5143\u3002")) {
                marqueeX = evolveMaterialHintBox.width;
            }
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + evolveGoldBox.x + evolveGoldBox.width / 2,
                    originY + evolveGoldBox.y + evolveGoldBox.height / 2, 1, 2, 0);
        }
    }

    /**
     * Shows five achievement rows from achieveScroll, the score and gold, a scroll thumb and the
     * scrolling description.
     */
    private void drawAchievements(Graphics g) {
        uiAnim.getFrame(50).paint(g, originX, originY);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.score), originX + scoreBox.x + scoreBox.width / 2,
                originY + scoreBox.y + scoreBox.height / 2, 1, 2, 0);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + achieveGoldBox.x + achieveGoldBox.width / 2,
                originY + achieveGoldBox.y + achieveGoldBox.height / 2, 1, 2, 0);
        for (int i = 0; i < 5; i++) {
            // The cursor is drawn on the visible row equal to achieveIndex - achieveScroll;
            // 640-wide screens use frame 53 and others frame 28.
            if (achieveIndex == i + achieveScroll) {
                if (GameState.screenWidth == 640) {
                    uiAnim.getFrame(53).paint(g, originX + achieveCursorBoxes[i].x, originY + achieveCursorBoxes[i].y);
                } else {
                    uiAnim.getFrame(28).paint(g, originX + achieveCursorBoxes[i].x, originY + achieveCursorBoxes[i].y);
                }
            }
            // Row 0 is drawn as a fixed frame, the upload entry; other rows are text.
            if (i + achieveScroll == 0) {
                uiAnim.getFrame(51).paint(g, originX, originY);
            } else {
                // Row colour shows status: not achieved, achieved but unclaimed, and claimed each
                // have their own colour.
                if (Hero.achieveFlags[i + achieveScroll - 1] == 0) {
                    g.setColor(16711680);
                } else if (Hero.rewardsClaimed[i + achieveScroll - 1] == 0) {
                    g.setColor(13209);
                } else {
                    g.setColor(16777215);
                }
                g.drawString(Hero.getAchievementName(i + achieveScroll - 1),
                        originX + achieveNameBoxes[i].x + (achieveNameBoxes[i].width
                        - GameState.smallFont.stringWidth(Hero.getAchievementName(i + achieveScroll - 1))) / 2,
                        originY + achieveNameBoxes[i].y, 0);
                if (Hero.achieveFlags[i + achieveScroll - 1] == 0) {
                    g.drawString("\u672a\u8fbe\u6210",
                            originX + achieveStatusBoxes[i].x + (achieveStatusBoxes[i].width
                            - GameState.smallFont.stringWidth("\u672a\u8fbe\u6210")) / 2, originY + achieveStatusBoxes[i].y, 0);
                } else {
                    g.drawString("\u5df2\u8fbe\u6210",
                            originX + achieveStatusBoxes[i].x + (achieveStatusBoxes[i].width
                            - GameState.smallFont.stringWidth("\u672a\u8fbe\u6210")) / 2, originY + achieveStatusBoxes[i].y, 0);
                }
            }
        }
        // Thumb position is (bar height - thumb height) * achieveScroll / 14. Example: bar 100,
        // thumb 20 and scroll 7 give 40.
        uiAnim.getFrame(52).paint(g, originX + scrollBarBox.x,
                originY + scrollBarBox.y + (scrollBarBox.height - scrollThumbBox.height) * achieveScroll / 14);
        // Description text scrolls inside its clip, then the clip is restored.
        g.setClip(originX + achieveTextBox.x, originY + achieveTextBox.y, achieveTextBox.width, achieveTextBox.height);
        achieveText.draw(g, originX + achieveTextBox.x, originY + achieveTextBox.y + scrollPixel);
        scrollPixel--;
        if (scrollPixel < -achieveText.lineHeight) {
            scrollPixel = achieveTextBox.height;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Draws the activation cost panel when it is open, otherwise the card grid for the current row
     * with a preview of the selected card.
     */
    private void drawTransforms(Graphics g) {
        if (activateOpen) {
            uiAnim.getFrame(46).paint(g, originX, originY);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.essence),
                    originX + activateEssenceBox.x + activateEssenceBox.width / 2,
                    originY + activateEssenceBox.y + activateEssenceBox.height / 2, 1, 2, 0);
            g.setColor(ColorPalette.colors[0]);
            if (Hero.essence >= Hero.getActivateEssence(cardGroup, cardIndex)) {
                g.setColor(13209);
            }
            g.drawString("\u7cbe\u5143",
                    originX + activateEssenceLabelBox.x + (activateEssenceLabelBox.width - GameState.smallFont.stringWidth("\u7cbe\u5143")) / 2,
                    originY + activateEssenceLabelBox.y, 0);
            g.setColor(ColorPalette.colors[0]);
            if (Hero.gold >= Hero.getActivateGold(cardGroup, cardIndex)) {
                g.setColor(13209);
            }
            g.drawString("\u91d1\u94b1",
                    originX + activateGoldLabelBox.x + (activateGoldLabelBox.width - GameState.smallFont.stringWidth("\u91d1\u94b1")) / 2,
                    originY + activateGoldLabelBox.y, 0);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getActivateEssence(cardGroup, cardIndex)),
                    originX + activateEssenceCostBox.x + activateEssenceCostBox.width / 2,
                    originY + activateEssenceCostBox.y + activateEssenceCostBox.height / 2, 1, 2, 2);
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getActivateGold(cardGroup, cardIndex)),
                    originX + activateGoldCostBox.x + activateGoldCostBox.width / 2,
                    originY + activateGoldCostBox.y + activateGoldCostBox.height / 2, 1, 2, 2);
            Item material;
            // For a required material, the name is drawn in one colour when the held count covers
            // the requirement and in another when it does not, followed by held/needed.
            if ((material = Hero.getActivateMaterial(cardGroup, cardIndex)) != null) {
                drawCardIcon(g, material.icon, materialIconBox);
                ItemSlot slot = findSlotByItem(material);
                g.setColor(16711680);
                if (slot.count >= Hero.getActivateMaterialCount(cardGroup, cardIndex)) {
                    g.setColor(255);
                }
                g.drawString(material.name,
                        originX + materialNameBox.x + (materialNameBox.width - GameState.smallFont.stringWidth(material.name)) / 2,
                        originY + materialNameBox.y, 0);
                DigitRenderer.drawSymbolText(g, new StringBuffer().append(slot.count).append("/")
                        .append(Hero.getActivateMaterialCount(cardGroup, cardIndex)).toString(),
                        originX + materialCountBox.x + materialCountBox.width / 2,
                        originY + materialCountBox.y + materialCountBox.height / 2, 1, 2, 2);
            } else {
                g.setColor(ColorPalette.colors[0]);
                g.drawString("\u65e0",
                        originX + materialNameBox.x + (materialNameBox.width - GameState.smallFont.stringWidth("\u65e0")) / 2,
                        originY + materialNameBox.y, 0);
            }
            drawClippedText(g,
                    "\u6fc0\u6d3b\u6240\u9700\u7684\u7269\u54c1\u53ef\u5728\u5361\u7247\u56fe\u9274\u4e2d\u67e5\u770b\u5982\u4f55\u83b7\u5f97,\u4f7f\u7528\u51dd\u795e\u51b3\u5438\u6536\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u7cbe\u5143\u3002",
                    0, activateHintBox, marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth("\u6fc0\u6d3b\u6240\u9700\u7684\u7269\u54c1\u53ef\u5728\u5361\u7247\u56fe\u9274\u4e2d\u67e5\u770b\u5982\u4f55\u83b7\u5f97,,\u4f7f\u7528\u51dd\u795e\u51b3\u5438\u6536\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u7cbe\u5143\u3002")) {
                marqueeX = activateHintBox.width;
            }
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + activateGoldBox.x + activateGoldBox.width / 2,
                    originY + activateGoldBox.y + activateGoldBox.height / 2, 1, 2, 0);
            return;
        }
        // The backdrop frame depends on the row, like the card book.
        uiAnim.getFrame(9 + cardGroup).paint(g, originX, originY);
        // Uncollected slots get icon 14 drawn over them.
        for (int i = 0; i < Hero.cardItemIds[cardGroup].length; i++) {
            if (Hero.collectedCards[cardGroup][i] == 0) {
                drawCardIcon(g, 14, transformSlotBoxes[i]);
            }
        }
        if (frameTick % 3 != 0) {
            uiAnim.getFrame(31).paint(g, originX + transformSlotBoxes[cardIndex].x - 2,
                    originY + transformSlotBoxes[cardIndex].y - 2);
        }
        // The preview area is drawn only when a preview exists, which updateTransforms ensures
        // only for collected cards.
        if (previewAnim != null) {
            g.setClip(originX + transformPreviewBox.x, originY + transformPreviewBox.y, transformPreviewBox.width,
                    transformPreviewBox.height);
            previewAnim.advanceFrame(0, -1);
            previewAnim.paint(g, originX + transformPreviewBox.x + transformPreviewBox.width / 2,
                    originY + transformPreviewBox.y + transformPreviewBox.height + previewOffsets[cardGroup][cardIndex]);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(ColorPalette.colors[2]);
            g.drawString(previewItem.name.substring(0, previewItem.name.length() - 1),
                    originX + transformNameBox.x + (transformNameBox.width - GameState.smallFont
                    .stringWidth(previewItem.name.substring(0, previewItem.name.length() - 1))) / 2,
                    originY + transformNameBox.y, 0);
            drawClippedText(g, previewItem.description, 2, transformDescBox, marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth(previewItem.description)) {
                marqueeX = transformDescBox.width;
            }
            // Badge frame: 49 by default, 48 when activated, 47 when equipped. Equipped is tested
            // last, so it wins.
            int frameIndex = 49;
            if (isActivated()) {
                frameIndex = 48;
            }
            if (isEquipped()) {
                frameIndex = 47;
            }
            uiAnim.getFrame(frameIndex).paint(g, originX + transformStateBox.x, originY + transformStateBox.y);
        }
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + transformGoldBox.x + transformGoldBox.width / 2,
                originY + transformGoldBox.y + transformGoldBox.height / 2, 1, 2, 0);
    }

    /**
     * Looks up the inventory slot by item id, so the item must be a material whose id falls within
     * the materials array.
     */
    private static ItemSlot findSlotByItem(Item item) {
        return GameState.inventory.materials[item.id];
    }

    /**
     * True when the selected card's packed code matches Hero.cardForm and cardTier.
     */
    private boolean isEquipped() {
        int group = Hero.transformCodes[cardGroup][cardIndex] / 10;
        int slot = Hero.transformCodes[cardGroup][cardIndex] % 10;
        if (Hero.cardForm == group && Hero.cardTier == slot) {
            return true;
        }
        return false;
    }

    /**
     * True when the selected card's packed code is marked activated in Hero.activatedCards.
     */
    private boolean isActivated() {
        int group = Hero.transformCodes[cardGroup][cardIndex] / 10;
        int slot = Hero.transformCodes[cardGroup][cardIndex] % 10;
        if (Hero.activatedCards[group][slot] == 1) {
            return true;
        }
        return false;
    }

    private void drawMaterials(Graphics g) {
        uiAnim.getFrame(9).paint(g, originX, originY);
        for (int i = 0; i < ((Object[]) null).length; i++) {
            DigitRenderer.drawDigitsSmall(g, String.valueOf(((ItemSlot) null).count),
                    originX + ((Cell) null).x + ((Cell) null).width, originY + ((Cell) null).y + ((Cell) null).height, 8, 32);
        }
        if (frameTick % 3 != 0) {
            uiAnim.getFrame(25).paint(g, originX + ((Cell) null).x - 3, originY + ((Cell) null).y - 3);
        }
        drawClippedText(g, "\u94c1\u5320\u5904\u6b66\u5668\u8fdb\u5316\u65f6\u4f7f\u7528,7\u952e\u5356\u51fa", 0, null, marqueeX);
        marqueeX -= 4;
        if (marqueeX < -GameState.smallFont.stringWidth("\u70bc\u5996\u7089\u754c\u9762\u70bc\u5236\u53d8\u8eab\u65f6\u4f7f\u7528,7\u952e\u5356\u51fa")) {
            marqueeX = ((Cell) null).width;
        }
        g.setClip(originX + ((Cell) null).x, originY + ((Cell) null).y, ((Cell) null).width, ((Cell) null).height);
        descText.draw(g, originX + ((Cell) null).x, originY + ((Cell) null).y + scrollPixel);
        scrollPixel--;
        if (scrollPixel < -descText.lineHeight) {
            scrollPixel = ((Cell) null).height;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + ((Cell) null).x + ((Cell) null).width / 2,
                originY + ((Cell) null).y + ((Cell) null).height / 2, 1, 2, 0);
        if (quantityOpen) {
            uiAnim.getFrame(44).paint(g, originX, originY);
            g.setColor(ColorPalette.colors[0]);
            g.drawString(new StringBuffer().append("\u5356\u51fa").append(((ItemSlot) null).item.name).toString(),
                    originX + quantityTitleBox.x + (quantityTitleBox.width - GameState.smallFont.stringWidth(
                    new StringBuffer().append("\u5356\u51fa").append(GameState.inventory.potions[itemIndex].item.name)
                    .toString())) / 2, originY + quantityTitleBox.y, 0);
            DigitRenderer.drawSymbolText(g, String.valueOf(quantity), originX + quantityBox.x + quantityBox.width / 2,
                    originY + quantityBox.y + quantityBox.height / 2, 1, 2, 2);
            g.drawString("\u83b7\u5f97",
                    originX + needLabelBox.x + (needLabelBox.width - GameState.smallFont.stringWidth("\u83b7\u5f97")) / 2,
                    originY + needLabelBox.y, 0);
            DigitRenderer.drawSymbolText(g, String.valueOf(quantity * ((ItemSlot) null).item.sellPrice),
                    originX + costBox.x + costBox.width / 2, originY + costBox.y + costBox.height / 2, 1, 2, 0);
        }
    }

    /**
     * Draws up to twelve visible cards from listScroll * 4 with their counts, plus the blinking
     * cursor and description when the list is not empty.
     */
    private void drawCards(Graphics g) {
        uiAnim.getFrame(8).paint(g, originX, originY);
        if (GameState.inventory.cards.size() > 0) {
            for (int i = 0; i < cardSlotBoxes.length; i++) {
                // Boxes past the end of the card list are left empty.
                if ((listScroll << 2) + i < GameState.inventory.cards.size()) {
                    ItemSlot slot = (ItemSlot) GameState.inventory.cards.elementAt((listScroll << 2) + i);
                    drawCardIcon(g, slot.item.icon, cardSlotBoxes[i]);
                    DigitRenderer.drawDigitsSmall(g, String.valueOf(slot.count), originX + cardSlotBoxes[i].x + cardSlotBoxes[i].width,
                            originY + cardSlotBoxes[i].y + cardSlotBoxes[i].height, 8, 32);
                }
            }
            // Cursor box is itemIndex - listScroll * 4, within 0 to 11 under the grid's scroll
            // rules.
            if (frameTick % 3 != 0) {
                uiAnim.getFrame(31).paint(g, originX + cardSlotBoxes[itemIndex - (listScroll << 2)].x - 2,
                        originY + cardSlotBoxes[itemIndex - (listScroll << 2)].y - 2);
            }
        }
        if (GameState.inventory.cards.size() > 0) {
            g.setClip(originX + cardDescBox.x, originY + cardDescBox.y, cardDescBox.width, cardDescBox.height);
            descText.draw(g, originX + cardDescBox.x, originY + cardDescBox.y + scrollPixel);
            scrollPixel--;
            if (scrollPixel < -descText.lineHeight) {
                scrollPixel = cardDescBox.height;
            }
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + cardGoldBox.x + cardGoldBox.width / 2,
                originY + cardGoldBox.y + cardGoldBox.height / 2, 1, 2, 0);
    }

    /**
     * Potion list: six slot counts, the blinking cursor, key hints, a scrolling description and
     * gold, with the use or sell dialog on top.
     */
    private void drawItems(Graphics g) {
        uiAnim.getFrame(7).paint(g, originX, originY);
        // Counts are anchored at each slot's bottom-right corner by drawDigitsSmall.
        for (int i = 0; i < potionSlotBoxes.length; i++) {
            DigitRenderer.drawDigitsSmall(g, String.valueOf(GameState.inventory.potions[i].count),
                    originX + potionSlotBoxes[i].x + potionSlotBoxes[i].width,
                    originY + potionSlotBoxes[i].y + potionSlotBoxes[i].height, 8, 32);
        }
        if (frameTick % 3 != 0) {
            uiAnim.getFrame(30).paint(g, originX + potionSlotBoxes[itemIndex].x - 3, originY + potionSlotBoxes[itemIndex].y - 3);
        }
        g.setColor(ColorPalette.colors[2]);
        g.drawString("5\u952e\u4f7f\u7528", originX + useHintBox.x, originY + useHintBox.y, 0);
        // Anchor 24 is Graphics.TOP | RIGHT, so this hint ends at the right edge of the hint box.
        g.drawString("7\u952e\u5356\u51fa", originX + useHintBox.x + useHintBox.width, originY + useHintBox.y, 24);
        g.setClip(originX + potionDescBox.x, originY + potionDescBox.y, potionDescBox.width, potionDescBox.height);
        descText.draw(g, originX + potionDescBox.x, originY + potionDescBox.y + scrollPixel);
        scrollPixel--;
        if (scrollPixel < -descText.lineHeight) {
            scrollPixel = potionDescBox.height;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + potionGoldBox.x + potionGoldBox.width / 2,
                originY + potionGoldBox.y + potionGoldBox.height / 2, 1, 2, 0);
        if (useConfirm) {
            uiAnim.getFrame(23).paint(g, originX, originY);
            for (int i = 0; i < dialogLines.size(); i++) {
                String text = (String) dialogLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(ColorPalette.colors[0]);
                g.drawString(text, originX + dialogBox.x + (dialogBox.width - GameState.smallFont.stringWidth(text)) / 2,
                        originY + dialogBox.y + i * GameState.smallFontHeight, 0);
            }
        }
        if (quantityOpen) {
            uiAnim.getFrame(44).paint(g, originX, originY);
            g.setColor(ColorPalette.colors[0]);
            g.drawString(new StringBuffer().append("\u5356\u51fa").append(GameState.inventory.potions[itemIndex].item.name).toString(),
                    originX + quantityTitleBox.x + (quantityTitleBox.width - GameState.smallFont.stringWidth(
                    new StringBuffer().append("\u5356\u51fa").append(GameState.inventory.potions[itemIndex].item.name)
                    .toString())) / 2, originY + quantityTitleBox.y, 0);
            DigitRenderer.drawSymbolText(g, String.valueOf(quantity), originX + quantityBox.x + quantityBox.width / 2,
                    originY + quantityBox.y + quantityBox.height / 2, 1, 2, 2);
            g.drawString("\u83b7\u5f97",
                    originX + needLabelBox.x + (needLabelBox.width - GameState.smallFont.stringWidth("\u83b7\u5f97")) / 2,
                    originY + needLabelBox.y, 0);
            DigitRenderer.drawSymbolText(g, String.valueOf(quantity * GameState.inventory.potions[itemIndex].item.sellPrice),
                    originX + costBox.x + costBox.width / 2, originY + costBox.y + costBox.height / 2, 1, 2, 0);
        }
    }

    /**
     * Skill screen: three names with their level, the cursor, and a cost area that depends on
     * whether the selected skill is upgradable, unlearned or at its highest level.
     */
    private void drawSkills(Graphics g) {
        uiAnim.getFrame(6).paint(g, originX, originY);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.essence), originX + skillEssenceBox.x + skillEssenceBox.width / 2,
                originY + skillEssenceBox.y + skillEssenceBox.height / 2, 1, 2, 1);
        // 640-wide screens use cursor frame 53, others frame 28.
        if (GameState.screenWidth == 640) {
            uiAnim.getFrame(53).paint(g, originX + skillCursorBoxes[skillIndex].x, originY + skillCursorBoxes[skillIndex].y);
        } else {
            uiAnim.getFrame(28).paint(g, originX + skillCursorBoxes[skillIndex].x, originY + skillCursorBoxes[skillIndex].y);
        }
        uiAnim.getFrame(39).paint(g, originX, originY);
        // The shown level is stored level + 1, so an unlearned skill at -1 shows 0.
        for (int i = 0; i < 3; i++) {
            g.setColor(ColorPalette.colors[2]);
            g.drawString(new StringBuffer().append(SkillTable.getName(i)).append(" ")
                    .append(String.valueOf(GameState.skillLevels[i] + 1)).append("\u7ea7").toString(),
                    originX + skillNameBoxes[i].x, originY + skillNameBoxes[i].y, 0);
        }
        // Costs are shown only for levels 0 to 3, matching the upgrade check in update.
        if (GameState.skillLevels[skillIndex] >= 0 && GameState.skillLevels[skillIndex] < 4) {
            g.setColor(ColorPalette.colors[0]);
            String essenceText = new StringBuffer().append("\u5347\u7ea7\u9700\u6c42\u7cbe\u5143:")
                    .append(SkillTable.getEssenceCost(skillIndex, GameState.skillLevels[skillIndex])).toString();
            g.drawString(essenceText,
                    originX + skillEssenceCostBox.x + (skillEssenceCostBox.width - GameState.smallFont.stringWidth(essenceText)) / 2,
                    originY + skillEssenceCostBox.y + skillEssenceCostBox.height - GameState.smallFontHeight, 0);
            String goldText = new StringBuffer().append("\u5347\u7ea7\u9700\u6c42\u91d1\u94b1:")
                    .append(SkillTable.getGoldCost(skillIndex, GameState.skillLevels[skillIndex])).toString();
            g.drawString(goldText,
                    originX + skillGoldCostBox.x + (skillGoldCostBox.width - GameState.smallFont.stringWidth(goldText)) / 2,
                    originY + skillGoldCostBox.y + skillGoldCostBox.height - GameState.smallFontHeight, 0);
            g.setColor(ColorPalette.colors[2]);
            drawClippedText(g, SkillTable.getDescription(skillIndex, GameState.skillLevels[skillIndex]), 2, skillDescBox,
                    marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth(SkillTable.getDescription(skillIndex,
                    GameState.skillLevels[skillIndex]))) {
                marqueeX = skillDescBox.width;
            }
        } else if (GameState.skillLevels[skillIndex] == -1) {
            // At level -1 both cost lines show the same message.
            g.setColor(ColorPalette.colors[0]);
            String essenceText = "\u6b64\u6280\u80fd\u5c1a\u672a\u5b66\u4f1a";
            g.drawString(essenceText,
                    originX + skillEssenceCostBox.x + (skillEssenceCostBox.width - GameState.smallFont.stringWidth(essenceText)) / 2,
                    originY + skillEssenceCostBox.y + skillEssenceCostBox.height - GameState.smallFontHeight, 0);
            String goldText = "\u6b64\u6280\u80fd\u5c1a\u672a\u5b66\u4f1a";
            g.drawString(goldText,
                    originX + skillGoldCostBox.x + (skillGoldCostBox.width - GameState.smallFont.stringWidth(goldText)) / 2,
                    originY + skillGoldCostBox.y + skillGoldCostBox.height - GameState.smallFontHeight, 0);
            g.setColor(ColorPalette.colors[2]);
            drawClippedText(g, SkillTable.getDescription(skillIndex, GameState.skillLevels[skillIndex]), 2, skillDescBox,
                    marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth(SkillTable.getDescription(skillIndex,
                    GameState.skillLevels[skillIndex]))) {
                marqueeX = skillDescBox.width;
            }
        } else {
            // At the highest level, the essence line shows a single message.
            g.setColor(ColorPalette.colors[0]);
            String maxText = "\u7b49\u7ea7\u5df2\u6ee1";
            g.drawString(maxText,
                    originX + skillEssenceCostBox.x + (skillEssenceCostBox.width - GameState.smallFont.stringWidth(maxText)) / 2,
                    originY + skillEssenceCostBox.y + skillEssenceCostBox.height - GameState.smallFontHeight, 0);
            g.drawString("", originX + skillGoldCostBox.x + (skillGoldCostBox.width - GameState.smallFont.stringWidth(maxText)) / 2,
                    originY + skillGoldCostBox.y + skillGoldCostBox.height - GameState.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getDescription(skillIndex, GameState.skillLevels[skillIndex]), 2, skillDescBox,
                    marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth(SkillTable.getDescription(skillIndex,
                    GameState.skillLevels[skillIndex]))) {
                marqueeX = skillDescBox.width;
            }
        }
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + skillGoldBox.x + skillGoldBox.width / 2,
                originY + skillGoldBox.y + skillGoldBox.height / 2, 1, 2, 0);
    }

    /**
     * Inject screen: weapon name with outline, essence needed, a blinking key hint, essence and
     * gold, a progress bar, a hint marquee, and the upgrade confirm panel when open.
     */
    private void drawInject(Graphics g) {
        uiAnim.getFrame(5).paint(g, originX, originY);
        String weaponLabel = new StringBuffer().append(Hero.getWeaponName()).append(" ").append(Hero.weaponStage % 3 + 1)
                .append("\u7ea7").toString();
        g.setColor(0);
        g.drawString(weaponLabel,
                originX + injectWeaponBox.x + (injectWeaponBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2 + 1,
                originY + injectWeaponBox.y + injectWeaponBox.height - GameState.smallFontHeight, 0);
        g.drawString(weaponLabel,
                originX + injectWeaponBox.x + (injectWeaponBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2 - 1,
                originY + injectWeaponBox.y + injectWeaponBox.height - GameState.smallFontHeight, 0);
        g.drawString(weaponLabel,
                originX + injectWeaponBox.x + (injectWeaponBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2,
                originY + injectWeaponBox.y + injectWeaponBox.height - GameState.smallFontHeight + 1, 0);
        g.drawString(weaponLabel,
                originX + injectWeaponBox.x + (injectWeaponBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2,
                originY + injectWeaponBox.y + injectWeaponBox.height - GameState.smallFontHeight - 1, 0);
        g.setColor(rankColors[Hero.getWeaponTier()]);
        g.drawString(weaponLabel,
                originX + injectWeaponBox.x + (injectWeaponBox.width - GameState.smallFont.stringWidth(weaponLabel)) / 2,
                originY + injectWeaponBox.y + injectWeaponBox.height - GameState.smallFontHeight, 0);
        g.setColor(ColorPalette.colors[2]);
        String needText;
        // Stages that cannot take injection show a fixed message instead of injected/cost.
        if ((Hero.weaponStage + 1) % 3 == 0) {
            needText = "\u7b49\u7ea7\u5df2\u6ee1";
        } else {
            needText = new StringBuffer().append("\u9700\u7cbe\u5143:").append(Hero.injectedEssence).append("/")
                    .append(Hero.getEssenceCost()).toString();
        }
        g.drawString(needText, originX + injectNeedBox.x + (injectNeedBox.width - GameState.smallFont.stringWidth(needText)) / 2,
                originY + injectNeedBox.y + injectNeedBox.height - GameState.smallFontHeight, 0);
        // 24-tick cycle for the key hint.
        keyHintTick++;
        if (keyHintTick == 24) {
            keyHintTick = 0;
        }
        // Alternates between the inject and withdraw key hints
        String keyHint;
        // Ticks 0 to 4 and 6 to 10 show the inject hint, 12 to 16 and 18 to 22 the withdraw hint,
        // and ticks 5, 11, 17 and 23 show nothing, so each hint blinks twice before the other
        // appears.
        if (keyHintTick >= 0 && keyHintTick <= 4 || keyHintTick >= 6 && keyHintTick <= 10) {
            keyHint = "5\u952e\u6ce8\u5165";
        } else if (keyHintTick >= 12 && keyHintTick <= 16 || keyHintTick >= 18 && keyHintTick <= 22) {
            keyHint = "7\u952e\u9000\u56de";
        } else {
            keyHint = "";
        }
        g.drawString(keyHint, originX + keyHintBox.x + (keyHintBox.width - GameState.smallFont.stringWidth(keyHint)) / 2,
                originY + keyHintBox.y + keyHintBox.height - GameState.smallFontHeight, 0);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.essence), originX + injectEssenceBox.x + injectEssenceBox.width / 2,
                originY + injectEssenceBox.y + injectEssenceBox.height / 2, 1, 2, 1);
        DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + injectGoldBox.x + injectGoldBox.width / 2,
                originY + injectGoldBox.y + injectGoldBox.height / 2, 1, 2, 0);
        // The test avoids dividing by zero when the cost is 0.
        if (Hero.getEssenceCost() > 0) {
            // The bar is drawn by clipping a full frame to a width proportional to progress.
            // Example: width 100 and 125 of 500 injected give 25 pixels. drawClippedText sets its
            // own clip next and restores the full screen afterwards.
            g.setClip(originX + injectBarBox.x, originY + injectBarBox.y, injectBarBox.width * Hero.injectedEssence / Hero.getEssenceCost(),
                    injectBarBox.height);
            uiAnim.getFrame(38).paint(g, originX, originY);
        }
        String hint = "\u4f7f\u7528\u7cbe\u5143\u53ef\u4ee5\u7ed9\u6b66\u5668\u5347\u81f3\u6ee1\u7ea73\u7ea7.3\u7ea7\u540e\u5728\u4e3b\u57ce\u94c1\u5320\u5904\u53ef\u4ee5\u8fdb\u5316\u6b66\u5668.";
        drawClippedText(g, hint, 2, injectHintBox, marqueeX);
        marqueeX -= 4;
        if (marqueeX < -GameState.smallFont.stringWidth(hint)) {
            marqueeX = injectHintBox.width;
        }
        // Upgrade panel: five rows of current and next values from getUpgradeTableValue.
        if (upgradeConfirm) {
            uiAnim.getFrame(45).paint(g, originX, originY);
            for (int i = 0; i < 5; i++) {
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getUpgradeTableValue(i, 0)),
                        originX + currentUpgradeX(i), originY + upgradeLeftY(i), 1, 2, 1);
                DigitRenderer.drawSymbolText(g, String.valueOf(Hero.getUpgradeTableValue(i, 1)),
                        originX + upgradeRightBoxes[i].x + upgradeRightBoxes[i].width / 2,
                        originY + upgradeRightBoxes[i].y + upgradeRightBoxes[i].height / 2, 1, 2, 0);
            }
            DigitRenderer.drawSymbolText(g, String.valueOf(Hero.gold), originX + upgradeGoldBox.x + upgradeGoldBox.width / 2,
                    originY + upgradeGoldBox.y + upgradeGoldBox.height / 2, 1, 2, 0);
            String upgradeHint = "\u5728\u6b64\u5c06\u6b66\u5668\u5347\u81f33\u7ea7\u540e\uff0c\u5373\u53ef\u8fd4\u56de\u6751\u5e84\u94c1\u5320\u5904\u8fdb\u5316\u6b66\u5668\u3002";
            drawClippedText(g, upgradeHint, 0, upgradeHintBox, marqueeX);
            marqueeX -= 4;
            if (marqueeX < -GameState.smallFont.stringWidth(upgradeHint)) {
                marqueeX = upgradeHintBox.width;
            }
            // Confirm text lines from wrapDialogText, centred and stacked one small-font line
            // apart.
            for (int i = 0; i < dialogLines.size(); i++) {
                String line = (String) dialogLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(ColorPalette.colors[0]);
                g.drawString(line, originX + upgradeDialogBox.x + (upgradeDialogBox.width - GameState.smallFont.stringWidth(line)) / 2,
                        originY + upgradeDialogBox.y + i * GameState.smallFontHeight, 0);
            }
        }
    }

    /**
     * Horizontal centre of the left box in upgrade row i.
     */
    private int currentUpgradeX(int i) {
        return upgradeLeftBoxes[i].x + upgradeLeftBoxes[i].width / 2;
    }

    /**
     * Vertical centre of the left box in upgrade row i.
     */
    private int upgradeLeftY(int i) {
        return upgradeLeftBoxes[i].y + upgradeLeftBoxes[i].height / 2;
    }

    private void drawWorldMap(Graphics g) {
        g.drawImage(null, mapOffsetX, mapOffsetY, 0);
        for (int i = 0; i < mapPositions.length && i <= GameState.targetMapId; i++) {
            ((AnimationPlayer) null).advanceFrame(2 + mapPositions[i][3], -1);
            ((AnimationPlayer) null).paint(g, mapOffsetX + mapPositions[i][1], mapOffsetY + mapPositions[i][2]);
            if (GameState.lastMapId == i) {
                ((AnimationPlayer) null).advanceFrame(1, -1);
                ((AnimationPlayer) null).paint(g, mapOffsetX + mapPositions[i][1] + 5, mapOffsetY + mapPositions[i][2]);
            }
            if (mapHighlighted && selectedMap == i) {
                ((AnimationPlayer) null).advanceFrame(0, -1);
                ((AnimationPlayer) null).paint(g, mapOffsetX + mapPositions[i][1] + 5, mapOffsetY + mapPositions[i][2]);
            }
        }
        if (!mapHighlighted) {
            ((AnimationPlayer) null).advanceFrame(0, -1);
            ((AnimationPlayer) null).paint(g, mapOffsetX + markerX, mapOffsetY + markerY);
        }
        uiAnim.getFrame(24).paint(g, originX, originY);
        if (mapHighlighted) {
            drawLabel(g, mapNames[selectedMap][0], 0, null);
            return;
        }
        drawLabel(g, "0\u952e\u5b58\u50a8\u6e38\u620f", 0, null);
    }

    private void drawForge(Graphics g) {
        host.mapManager.paint(g);
        if (forgeMenuVisible) {
            uiAnim.getFrame(12).paint(g, originX, originY);
            for (int i = 0; i < forgeLabels.length; i++) {
                if (0 == i) {
                    uiAnim.getFrame(18).paint(g, originX + ((Cell) null).x, originY + ((Cell) null).y);
                }
                drawLabel(g, forgeLabels[i], 0, null);
            }
        }
    }

    private void drawSaveSelect(Graphics g) {
        uiAnim.getFrame(11).paint(g, originX, originY);
        drawLabel(g, "\u8bfb\u53d6\u6e38\u620f", 0, null);
        for (int i = 0; i < 2; i++) {
            uiAnim.getFrame(21).paint(g, originX + ((Cell) null).x, originY + ((Cell) null).y);
            if (saveSlot == i) {
                uiAnim.getFrame(17).paint(g, originX + ((Cell) null).x, originY + ((Cell) null).y);
                uiAnim.getFrame(19).paint(g, originX + ((Cell) null).x, originY + ((Cell) null).y);
            }
            String text = "\u65e0\u5b58\u6863";
            if (GameState.slotValid[i]) {
                if (i == 0) {
                    text = "\u5b58\u6863\u4e00";
                } else {
                    text = "\u5b58\u6863\u4e8c";
                }
            }
            if (saveSlot == i) {
                drawLabel(g, text, 1, null);
            } else {
                drawLabel(g, text, 0, null);
            }
        }
        g.setFont(GameState.smallFont);
        drawOutlinedText(g, GameState.slotNames[saveSlot], 0, originX + ((Cell) null).x,
                originY + ((Cell) null).y + 0 * GameState.smallFontHeight);
        drawOutlinedText(g, GameState.slotLevels[saveSlot], 0, originX + ((Cell) null).x,
                originY + ((Cell) null).y + 1 * GameState.smallFontHeight);
        drawOutlinedText(g, GameState.slotSubtitles[saveSlot], 0, originX + ((Cell) null).x,
                originY + ((Cell) null).y + 2 * GameState.smallFontHeight);
        if (loadConfirm) {
            uiAnim.getFrame(14).paint(g, originX, originY);
            for (int i = 0; i < dialogLines.size(); i++) {
                String text = (String) dialogLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(16116412);
                g.drawString(text, originX + dialogBox.x + (dialogBox.width - GameState.smallFont.stringWidth(text)) / 2,
                        originY + dialogBox.y + i * GameState.smallFontHeight, 0);
            }
        }
    }

    /**
     * Tile n of iconImage sits at column n % 6 and row n / 6 of 16-pixel tiles. Example: tile 8 is
     * read from (32, 16).
     */
    public static void drawIcon(Graphics g, int tileIndex, Cell rect) {
        int column = tileIndex % 6;
        int row = tileIndex / 6;
        GameUtils.drawImageClipped(g, iconImage, column << 4, row << 4, 16, 16, originX + rect.x, originY + rect.y, 0);
    }

    /**
     * The weapon strip is one row of 16-pixel tiles. The column wraps by the number of tiles that
     * fit in the image width, and the tile is centred in the box.
     */
    private void drawWeaponIcon(Graphics g, int tileIndex, Cell rect) {
        int column = tileIndex % (tuBaoImage.getWidth() / 16);
        GameUtils.drawImageClipped(g, tuBaoImage, column << 4, 0, 16, 16, originX + rect.x + (rect.width - 16) / 2,
                originY + rect.y + (rect.height - 16) / 2, 0);
    }

    /**
     * Tile n of cardIconImage sits at column n % 5 and row n / 5, on a 24 by 27 pitch, and a 23 by
     * 26 area is drawn. Example: tile 7 is read from (48, 27).
     */
    public static void drawCardIcon(Graphics g, int tileIndex, Cell rect) {
        int column = tileIndex % 5;
        int row = tileIndex / 5;
        GameUtils.drawImageClipped(g, cardIconImage, column * 24, row * 27, 23, 26, originX + rect.x, originY + rect.y, 0);
    }

    /**
     * Draws one line clipped to a box at horizontal offset offset, used by every marquee, and
     * centres it vertically using the small font height.
     */
    private static void drawClippedText(Graphics g, String text, int colorIndex, Cell rect, int offset) {
        g.setClip(originX + rect.x, originY + rect.y, rect.width, rect.height);
        // Only colour indices 0 and 2 set a colour; other values keep whatever colour is current.
        switch (colorIndex) {
            case 0:
                g.setColor(ColorPalette.colors[0]);
                break;
            case 2:
                g.setColor(ColorPalette.colors[2]);
                break;
            default:
                break;
        }
        g.drawString(text, originX + rect.x + offset, originY + rect.y + (rect.height - GameState.smallFont.getHeight()) / 2, 0);
        // Restores the full-screen clip so later drawing is not cut to this box.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Draws text centred in a box with a 1-pixel outline in four directions and the fill on top.
     */
    private static void drawLabel(Graphics g, String text, int style, Cell rect) {
        int textColor = 0;
        int outlineColor = 0;
        // Styles 2 and 3 share colours. Any other style leaves both colours at 0.
        switch (style) {
            case 0:
                textColor = 16777215;
                outlineColor = 7809282;
                break;
            case 1:
                textColor = 454144;
                outlineColor = 1009408;
                break;
            case 2:
            case 3:
                textColor = 16711896;
                outlineColor = 9371789;
                break;
            default:
                break;
        }
        int x = originX + rect.x + (rect.width - GameState.smallFont.stringWidth(text)) / 2;
        int y = originY + rect.y + (rect.height - GameState.smallFont.getHeight()) / 2;
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    /**
     * Draws an outlined string at a fixed point in the colours of drawLabel style 0; the style
     * argument is not read.
     */
    public static void drawOutlinedText(Graphics g, String text, int style, int x, int y) {
        int textColor = 16777215;
        g.setColor(7809282);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    private void drawQuests(Graphics g) {
        uiAnim.getFrame(4).paint(g, originX, originY);
        if (questMenuOpen) {
            uiAnim.getFrame(25).paint(g, originX + ((Cell) null).x + ((Cell) null).width / 2,
                    originY + ((Cell) null).y + ((Cell) null).height / 2);
            uiAnim.getFrame(80).paint(g, originX + ((Cell) null).x + ((Cell) null).width / 2,
                    originY + ((Cell) null).y + ((Cell) null).height / 2);
        }
        for (int i = 0; i < 3; i++) {
            if (i + questScroll == questIndex && !questMenuOpen) {
                uiAnim.getFrame(29).paint(g, originX, originY);
            }
            if (GameState.quests[i + questScroll].state == 2) {
                uiAnim.getFrame(22).paint(g, originX, originY);
            }
            drawLabel(g, GameState.quests[i + questScroll].label, 0, null);
        }
        // Long quest text scrolls upwards inside its box
        if (questTextHeight > ((Cell) null).height) {
            g.setClip(originX + ((Cell) null).x, originY + ((Cell) null).y, ((Cell) null).width, ((Cell) null).height);
            for (int i = 0; i < questLines.size(); i++) {
                String line = (String) questLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(16777215);
                g.drawString(line, originX + ((Cell) null).x + 10,
                        originY + ((Cell) null).y + i * GameState.smallFontHeight + questScrollY, 0);
            }
            g.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);
            questScrollY -= 2;
            if (questScrollY < -questTextHeight) {
                questScrollY = ((Cell) null).height;
            }
        } else {
            for (int i = 0; i < questLines.size(); i++) {
                String line = (String) questLines.elementAt(i);
                g.setFont(GameState.smallFont);
                g.setColor(16777215);
                g.drawString(line, originX + ((Cell) null).x + 10, originY + ((Cell) null).y + i * GameState.smallFontHeight, 0);
            }
        }
        uiAnim.getFrame(18).paint(g, originX + ((Cell) null).x + ((Cell) null).width / 2,
                originY + ((Cell) null).y + ((Cell) null).height * questIndex / (GameState.quests.length - 1));
    }

    private void drawHelp(Graphics g) {
        uiAnim.getFrame(23).paint(g, originX, originY);
        drawLabel(g, "\u6e38\u620f\u5e2e\u52a9", 0, null);
        g.setClip(originX + ((Cell) null).x, originY + ((Cell) null).y, ((Cell) null).width, ((Cell) null).height);
        int textHeight = ((Object[]) null).length * g.getFont().getHeight();
        if (helpScroll < textHeight) {
            helpScroll++;
        } else {
            helpScroll = -((Cell) null).height;
        }
        g.setColor(16777215);
        for (int i = 0; i < ((Object[]) null).length; i++) {
            g.drawString(null, originX + ((Cell) null).x, originY + ((Cell) null).y - helpScroll + g.getFont().getHeight() * i,
                    20);
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Must run before update or paint. It loads the "/UI" animation and caches layout Cells from
     * its frames by fixed frame and cell indices, so those indices must match the resource data.
     * It also loads the weapon strip and avatar and prepares the starting texts.
     */
    public final void init() {
        // Every panel frame and layout rectangle comes from this one animation.
        uiAnim = new AnimationPlayer("/UI");
        state = 0;
        // One dialog box, frame 23 cell 0, is shared by the load, use and return prompts.
        dialogBox = uiAnim.getFrame(23).getCell(0);
        quantityTitleBox = uiAnim.getFrame(44).getCell(0);
        quantityBox = uiAnim.getFrame(44).getCell(1);
        needLabelBox = uiAnim.getFrame(44).getCell(2);
        costBox = uiAnim.getFrame(44).getCell(3);
        // The two quest rows shown on every hub.
        questLineBoxes = uiAnim.getFrame(0).getCells(0, 1);
        marqueeBox = uiAnim.getFrame(0).getCell(3);
        goldBox = uiAnim.getFrame(0).getCell(2);
        menuCursorBoxes = uiAnim.getFrame(0).getCells(4, 6);
        tabCursorBoxes = uiAnim.getFrame(1).getCells(4, 5);
        marqueeX = marqueeBox.width / 2;
        // Wraps the active quest text to at most two rows at the quest row width.
        questText = new WrappedText(currentQuestText(), questLineBoxes[0].width, 2);
        levelBox = uiAnim.getFrame(4).getCell(2);
        avatarBox = uiAnim.getFrame(4).getCell(10);
        statusBoxes = uiAnim.getFrame(4).getCells(3, 9);
        weaponIconBox = uiAnim.getFrame(4).getCell(11);
        weaponNameBox = uiAnim.getFrame(4).getCell(1);
        statusGoldBox = uiAnim.getFrame(4).getCell(0);
        skillLabelBox = uiAnim.getFrame(4).getCell(12);
        tuBaoImage = GameUtils.loadImage("/TU-BAO.png");
        // The avatar is chosen here from the weapon tier at init time.
        avatarAnim = new AnimationPlayer(new StringBuffer().append("/N-00-").append(Hero.getWeaponTier()).toString());
        injectEssenceBox = uiAnim.getFrame(5).getCell(5);
        injectWeaponBox = uiAnim.getFrame(5).getCell(1);
        injectNeedBox = uiAnim.getFrame(5).getCell(2);
        keyHintBox = uiAnim.getFrame(5).getCell(3);
        injectHintBox = uiAnim.getFrame(5).getCell(6);
        injectGoldBox = uiAnim.getFrame(5).getCell(0);
        injectBarBox = uiAnim.getFrame(5).getCell(7);
        marqueeX = injectHintBox.width / 2;
        upgradeLeftBoxes = uiAnim.getFrame(45).getCells(1, 5);
        upgradeRightBoxes = uiAnim.getFrame(45).getCells(6, 10);
        upgradeGoldBox = uiAnim.getFrame(45).getCell(0);
        upgradeDialogBox = uiAnim.getFrame(45).getCell(11);
        upgradeHintBox = uiAnim.getFrame(45).getCell(12);
        skillEssenceBox = uiAnim.getFrame(6).getCell(6);
        skillNameBoxes = uiAnim.getFrame(6).getCells(3, 5);
        skillEssenceCostBox = uiAnim.getFrame(6).getCell(1);
        skillGoldCostBox = uiAnim.getFrame(6).getCell(2);
        skillDescBox = uiAnim.getFrame(6).getCell(7);
        skillGoldBox = uiAnim.getFrame(6).getCell(0);
        skillCursorBoxes = uiAnim.getFrame(6).getCells(8, 10);
        marqueeX = skillDescBox.width / 2;
        potionSlotBoxes = uiAnim.getFrame(7).getCells(2, 7);
        useHintBox = uiAnim.getFrame(7).getCell(8);
        potionDescBox = uiAnim.getFrame(7).getCell(1);
        potionGoldBox = uiAnim.getFrame(7).getCell(0);
        marqueeX = useHintBox.width / 2;
        itemIndex = 0;
        // The potion description starts from slot 0's summary.
        descText = new WrappedText(GameState.inventory.potions[itemIndex].item.summary, potionDescBox.width, -1);
        scrollPixel = potionDescBox.height / 2;
        // Twelve grid boxes, three rows of four, matching the three-row scroll window of the card
        // and material grids.
        cardSlotBoxes = uiAnim.getFrame(8).getCells(1, 12);
        cardDescBox = uiAnim.getFrame(8).getCell(13);
        cardGoldBox = uiAnim.getFrame(8).getCell(0);
        transformSlotBoxes = uiAnim.getFrame(9).getCells(2, 5);
        transformNameBox = uiAnim.getFrame(9).getCell(6);
        transformPreviewBox = uiAnim.getFrame(9).getCell(7);
        transformStateBox = uiAnim.getFrame(9).getCell(8);
        transformDescBox = uiAnim.getFrame(9).getCell(1);
        transformGoldBox = uiAnim.getFrame(9).getCell(0);
        activateEssenceBox = uiAnim.getFrame(46).getCell(4);
        activateEssenceLabelBox = uiAnim.getFrame(46).getCell(2);
        activateEssenceCostBox = uiAnim.getFrame(46).getCell(5);
        activateGoldLabelBox = uiAnim.getFrame(46).getCell(1);
        activateGoldCostBox = uiAnim.getFrame(46).getCell(6);
        materialIconBox = uiAnim.getFrame(46).getCell(9);
        materialNameBox = uiAnim.getFrame(46).getCell(7);
        materialCountBox = uiAnim.getFrame(46).getCell(8);
        activateHintBox = uiAnim.getFrame(46).getCell(3);
        activateGoldBox = uiAnim.getFrame(46).getCell(0);
        scoreBox = uiAnim.getFrame(50).getCell(1);
        // Five cursor, name and status boxes, one per visible achievement row.
        achieveCursorBoxes = uiAnim.getFrame(50).getCells(2, 6);
        achieveNameBoxes = uiAnim.getFrame(50).getCells(8, 12);
        achieveStatusBoxes = uiAnim.getFrame(50).getCells(13, 17);
        scrollBarBox = uiAnim.getFrame(50).getCell(18);
        achieveTextBox = uiAnim.getFrame(50).getCell(7);
        achieveGoldBox = uiAnim.getFrame(50).getCell(0);
        scrollThumbBox = uiAnim.getFrame(52).getCell(0);
        achieveIndex = 0;
        // achieveIndex was set to 0 just above, so the fixed upload text is used.
        if (achieveIndex == 0) {
            achieveText = new WrappedText("\u4e0a\u4f20\u79ef\u5206", achieveTextBox.width, -1);
        } else {
            achieveText = new WrappedText(Hero.getAchievementDesc(achieveIndex - 1), achieveTextBox.width, -1);
        }
        scrollPixel = achieveTextBox.height / 2;
        evolveTextBox = uiAnim.getFrame(21).getCell(4);
        currentWeaponBox = uiAnim.getFrame(21).getCell(5);
        nextWeaponBox = uiAnim.getFrame(21).getCell(6);
        currentStatBoxes = uiAnim.getFrame(21).getCells(1, 3);
        nextStatBoxes = uiAnim.getFrame(21).getCells(8, 10);
        evolveHintBox = uiAnim.getFrame(21).getCell(7);
        evolveGoldBox = uiAnim.getFrame(21).getCell(0);
        evolveEssenceBox = uiAnim.getFrame(22).getCell(4);
        evolveEssenceLabelBox = uiAnim.getFrame(22).getCell(2);
        evolveEssenceCostBox = uiAnim.getFrame(22).getCell(5);
        evolveGoldLabelBox = uiAnim.getFrame(22).getCell(1);
        evolveGoldCostBox = uiAnim.getFrame(22).getCell(6);
        evolveMaterialHintBox = uiAnim.getFrame(22).getCell(3);
        shopTitleBox = uiAnim.getFrame(40).getCell(1);
        shopTabBoxes = uiAnim.getFrame(40).getCells(2, 3);
        shopGoldBox = uiAnim.getFrame(40).getCell(0);
        potionShopSlotBoxes = uiAnim.getFrame(42).getCells(2, 7);
        potionShopHintBox = uiAnim.getFrame(42).getCell(8);
        potionShopDescBox = uiAnim.getFrame(42).getCell(1);
        potionShopGoldBox = uiAnim.getFrame(42).getCell(0);
        materialShopSlotBoxes = uiAnim.getFrame(43).getCells(1, 12);
        materialShopHintBox = uiAnim.getFrame(43).getCell(14);
        materialShopDescBox = uiAnim.getFrame(43).getCell(13);
        materialShopGoldBox = uiAnim.getFrame(43).getCell(0);
    }

    /**
     * Enters a screen and resets its cursor, marquee and description. The same indices are reset
     * every time a screen is entered, so selections do not persist between visits.
     */
    public final void setState(int newState) {
        this.state = newState;
        switch (this.state) {
            case 14:
                statusMenuIndex = 0;
                marqueeX = marqueeBox.width / 2;
                return;
            case 15:
                return;
            case 16:
                marqueeX = injectHintBox.width / 2;
                return;
            case 17:
                skillIndex = 0;
                marqueeX = skillDescBox.width / 2;
                return;
            case 18:
                itemMenuIndex = 0;
                marqueeX = marqueeBox.width / 2;
                return;
            case 19:
                marqueeX = useHintBox.width / 2;
                itemIndex = 0;
                // Potion list starts on slot 0 with its description.
                descText = new WrappedText(GameState.inventory.potions[itemIndex].item.getDescription(), potionDescBox.width, -1);
                scrollPixel = potionDescBox.height / 2;
                return;
            case 20:
                listScroll = 0;
                itemIndex = 0;
                // With an empty card list, the old descText is left in place; drawCards does not
                // draw it in that case.
                if (GameState.inventory.cards.size() > 0) {
                    ItemSlot slot = (ItemSlot) GameState.inventory.cards.elementAt(0);
                    descText = new WrappedText(slot.item.getDescription(), cardDescBox.width, -1);
                    scrollPixel = cardDescBox.height / 2;
                    return;
                }
                break;
            case 22:
                transformMenuIndex = 0;
                marqueeX = marqueeBox.width / 2;
                return;
            case 23:
                cardGroup = 0;
                cardIndex = 0;
                if (previewAnim != null) {
                    previewAnim.release();
                    previewAnim = null;
                }
                // The transform grid builds a preview only when the first card of row 0 is
                // collected.
                if (Hero.collectedCards[cardGroup][cardIndex] > 0) {
                    previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                            .append(previewAnimNames[cardGroup][cardIndex]).toString());
                    previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                    return;
                }
                break;
            case 24:
                cardGroup = 0;
                cardIndex = 0;
                if (previewAnim != null) {
                    previewAnim.release();
                    previewAnim = null;
                }
                // The card book builds its preview without checking collection.
                previewAnim = new AnimationPlayer(new StringBuffer().append("/")
                        .append(previewAnimNames[cardGroup][cardIndex]).toString());
                previewItem = new Item(Hero.cardItemIds[cardGroup][cardIndex]);
                return;
            case 25:
                achieveIndex = 0;
                achieveScroll = 0;
                if (achieveIndex == 0) {
                    achieveText = new WrappedText("\u4e0a\u4f20\u79ef\u5206", achieveTextBox.width, -1);
                } else {
                    achieveText = new WrappedText(Hero.getAchievementDesc(achieveIndex - 1), achieveTextBox.width, -1);
                }
                scrollPixel = achieveTextBox.height / 2;
                return;
            case 26:
                // Leaves any open evolve confirm closed and wraps the comparison text into
                // dialogLines.
                evolveConfirm = false;
                wrapDialogText(Hero.getEvolveText(), evolveTextBox.width);
                return;
            case 27:
                // Only the return prompt is closed when settings are entered.
                returnPrompt = false;
                marqueeX = marqueeBox.width / 2;
                break;
            default:
                break;
        }
    }

    /**
     * Greedy wrap into questLines: characters are added while the current line's width is at most
     * maxWidth - 25, and a '|' forces a break and is dropped. The width check runs before the next
     * character is added, so a line can pass the limit by one character.
     */
    private void wrapQuestText(String text, int maxWidth) {
        questLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Example: maxWidth 125 gives a 100-pixel limit; the character that arrives once the
            // line is already wider than 100 starts the next line.
            if (GameState.smallFont.stringWidth(buffer.toString()) <= maxWidth - 25 && text.charAt(i) != '|') {
                buffer.append(text.charAt(i));
            } else {
                // Two '|' in a row produce an empty line between them.
                questLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (text.charAt(i) != '|') {
                    buffer.append(text.charAt(i));
                }
            }
        }
        // The last line is added even when empty, so empty text gives one empty line.
        questLines.addElement(buffer.toString());
        questScrollY = 0;
        // Height is at least 64, or the line count times the font height plus 6. Example: 6 lines
        // at 12 pixels give 78.
        questTextHeight = 64;
        if (questLines.size() * GameState.smallFontHeight + 6 > questTextHeight) {
            questTextHeight = questLines.size() * GameState.smallFontHeight + 6;
        }
    }

    /**
     * Same greedy wrap as wrapQuestText, into dialogLines, without computing a height.
     */
    private void wrapDialogText(String text, int maxWidth) {
        dialogLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (GameState.smallFont.stringWidth(buffer.toString()) <= maxWidth - 25 && text.charAt(i) != '|') {
                buffer.append(text.charAt(i));
            } else {
                dialogLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (text.charAt(i) != '|') {
                    buffer.append(text.charAt(i));
                }
            }
        }
        dialogLines.addElement(buffer.toString());
    }

    /**
     * Releases the animations built by init and the current preview. init must have run, since
     * uiAnim and avatarAnim are dereferenced without checks.
     */
    public final void dispose() {
        uiAnim.release();
        uiAnim = null;
        avatarAnim.release();
        avatarAnim = null;
        if (previewAnim != null) {
            previewAnim.release();
            previewAnim = null;
        }
    }

    /**
     * Saves only the world-map marker. readState must read the same two ints in the same order.
     */
    public final void writeState(RecordStorage out) {
        out.writeInt(markerX);
        out.writeInt(markerY);
    }

    /**
     * Reads the marker in the order writeState writes it.
     */
    public final void readState(DataInputStream stream) throws IOException {
        markerX = stream.readInt();
        markerY = stream.readInt();
    }

    public final void handlePointer(int x, int y) {}

    /**
     * Sets spawnIndex to 1, finds the location whose file name equals mapFile, highlights it, and
     * scrolls the map to centre it within limits.
     */
    public final void enterMap(String mapFile) {
        GameState.spawnIndex = 1;
        int i = 0;
        while (i < mapNames.length) {
            // Matches against the second column of mapNames, which only the first five rows carry.
            if (!mapFile.equals(mapNames[i][1])) {
                i++;
                continue;
            }
            selectedMap = i;
            markerX = mapPositions[i][1];
            markerY = mapPositions[i][2];
            mapHighlighted = true;
            // Offset that would put the marker at the canvas centre, then clamped to
            // 0..canvasWidth - 360 horizontally and canvasHeight - 360..30 vertically. Example:
            // canvas 240 by 320 with marker (66, 267) gives 54, clamped to 0, and -107, clamped to
            // -40.
            mapOffsetX = GameState.canvasWidth / 2 - markerX;
            mapOffsetY = GameState.canvasHeight / 2 - markerY;
            if (mapOffsetX > 0) {
                mapOffsetX = 0;
            }
            if (mapOffsetY > 30) {
                mapOffsetY = 30;
            }
            // Both lower bounds use a 360-pixel extent for the map.
            if (mapOffsetX < GameState.canvasWidth - 360) {
                mapOffsetX = GameState.canvasWidth - 360;
            }
            if (mapOffsetY < GameState.canvasHeight - 360) {
                mapOffsetY = GameState.canvasHeight - 360;
                return;
            }
            break;
        }
    }

    /**
     * Text for the hub quest rows: a fixed message when GameState.findActiveIndex returns -1,
     * otherwise the active quest's detail prefixed with "R".
     */
    public static String currentQuestText() {
        int questIndex;
        if ((questIndex = GameState.findActiveIndex()) == -1) {
            return "\u6240\u6709\u4efb\u52a1\u5df2\u5b8c\u6210\u3002";
        }
        return new StringBuffer().append("R").append(GameState.quests[questIndex].detail).toString();
    }
}
