/*
 * Runs the front-end menu scene as a state machine keyed by the state field. update reads
 * GameState key flags and either changes state or hands control to another scene through
 * game.setGameState; paint draws whichever screen the state selects. Startup moves from the logo
 * frames (state 0, advanced inside paint) to the music prompt (15), the intro animation (1) and
 * the sliding icon menu (2). Help (10), about (11), sound (14), save slots (9), the exit
 * confirmations (12, 17) and the MBox screens (18, 19) branch off the menu, and several of them
 * return to 2. init must run before states 1, 2, 10 and 11 are painted, because it builds the
 * sprites, the icon strip and the wrapped text those screens read. handlePointer turns taps into
 * synthetic key codes, so touch input goes through the same key logic in update.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import com.tencent.mbox.MBoxClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements GameScene {
    private GameMain game;
    private Image background;
    private Cell spriteFrame;
    /**
     * Two carousel rows of menu item ids. Row 0 is used when no save slot is valid. Row 1 is row 0
     * with item 1 (load slot 0) put in front. layoutIndex picks the row and menuIndex indexes into
     * it.
     */
    private int[][] menuItems;
    /**
     * Position inside the active carousel row. The value 255 is a sentinel meaning the new-game
     * story scroll is showing, so update and paintMenu test for 255 before they use it as an
     * index.
     */
    public int menuIndex;
    /**
     * Current screen. update and paint both switch on it, and handlePointer uses it to decide
     * which tap rectangles are live.
     */
    public int state;
    private AnimationPlayer menuSprite;
    private StoryScroll storyScroll;
    /**
     * True while the "new game will erase the save" confirmation is over the menu. While it is
     * set, state 2 only reacts to OK and the right soft key.
     */
    private boolean dialogOpen;
    private String[] exitTexts;
    private int saveSlot;
    /**
     * Y of the first about line. paintAbout lowers it by aboutScrollSpeed on every paint, so the
     * text scrolls upward.
     */
    private int aboutScrollY;
    private int aboutScrollSpeed;
    private int blinkTick;
    /**
     * Slide offset in eighths of one icon step, kept in the range -8..0. paintMenu moves it one
     * unit per paint toward -8 when direction is 0, and toward 0 when direction is 1.
     */
    private int offsetX;
    private int direction;
    /**
     * selectedIcon and previousIcon are row numbers in the icon strip labelImage. The first is
     * drawn at the slide origin and the second one icon step to its right, so the pair slides
     * together.
     */
    private int selectedIcon;
    private int previousIcon;
    private AnimationPlayer helpSprite;
    /**
     * Wrapped about text, shared across instances and rebuilt by init.
     */
    private static String[] aboutLines;
    /**
     * Lines of the confirmation dialog, wrapped by hand in update and drawn by paintMenu.
     */
    private Vector wrappedLines;
    public static String[] helpTexts;
    /**
     * Four help pages of pre-wrapped lines, one per helpTexts entry, filled by init through
     * loadHelpPage.
     */
    private static String[][] helpPages;
    /**
     * Cells of help sprite frame 3. Cell 0 is the title box, cell 1 is the clipped text viewport
     * whose width drives the wrapping, and cell 2 holds the page counter.
     */
    private Cell[] layouts;
    private int helpPage;
    private int helpScrollY;
    /**
     * Total pixel height of the current help page (line count × font height). Scrolling stops once
     * the viewport reaches its bottom.
     */
    private int helpScrollMax;
    private Image labelImage;
    private int centerX;
    private int centerY;
    /**
     * Tap rectangles, each four ints as a left, top, right, bottom corner pair in canvas
     * coordinates. handlePointer tests them and injects key codes.
     */
    private int[][] dialogButtonRects;
    private int[][] menuItemRects;
    private int[][] saveSlotRects;
    private int[][] rankRects;
    private static int titleY;
    /**
     * Pixel height of the dialog text block: wrapped line count × small font height + 6.
     */
    private int dialogHeight;
    /**
     * Intro sequence index. The intro plays sequence 0 and then sequence 1, and the menu appears
     * after sequence 1 finishes.
     */
    private int introDone;
    private int layoutIndex;
    /**
     * Counts paints spent on the current logo frame. When it reaches logoFrameDelay, paint moves
     * to the next frame.
     */
    private int logoTimer;
    private static int logoCount;
    private Image[] logoFrames;
    private int logoIndex;
    private static int logoFrameDelay;
    /**
     * When update sets this false, it skips the resetKeys at its end. A held up or down key then
     * keeps scrolling help text on every frame.
     */
    private boolean autoRepaint = true;
    /**
     * Set true when the game-center exit screen (17) is entered from the menu. With it true, the
     * right soft key there returns to the menu; otherwise it quits.
     */
    private boolean confirmed;

    public MainMenuScreen(GameMain game) {
        this.offsetX = 0;
        this.direction = 0;
        this.previousIcon = 0;
        this.introDone = 0;
        this.layoutIndex = 0;
        // Example: with no save, row 0 has 8 entries, so pressing left from index 0 wraps to (0 -
        // 1 + 8) % 8 = 7, which is item 8 (exit confirmation).
        this.menuItems = new int[][]{{0, 3, 4, 2, 5, 6, 7, 8}, {1, 0, 3, 4, 2, 5, 6, 7, 8}};
        this.menuIndex = 0;
        this.dialogOpen = false;
        this.exitTexts = new String[]{"您确定要退出游戏", "并访问QQ游戏中心？", "确定", "返回"};
        // Starts the about text just below the visible band. titleY is already 10 here because the
        // static initializer runs before any constructor. Example: screen height 320 and font
        // height 16 give 320 - 10 - 16 = 294.
        this.aboutScrollY = GameState.screenHeight - MainMenuScreen.titleY - GameState.smallFontHeight;
        this.aboutScrollSpeed = 2;
        this.blinkTick = 0;
        this.helpScrollY = 0;
        final int drawX = (GameState.screenWidth - 99) / 2;
        final int drawY = GameState.screenHeight - 34;
        this.wrappedLines = new Vector();
        // The two dialog buttons are 40×30 boxes in the bottom-left and bottom-right corners of
        // the canvas.
        this.dialogButtonRects = new int[][]{{0, GameState.canvasHeight - 30, 40, GameState.canvasHeight}, {GameState.canvasWidth - 40, GameState.canvasHeight - 30, GameState.canvasWidth, GameState.canvasHeight}};
        this.menuItemRects = new int[][]{{40, 265 + 30, 40 + 37, 264 + 50}, {118 + 150, 318 + 5, 118 + 275, 283 + 64}, {172, 293, 212, 314}};
        this.saveSlotRects = new int[][]{{25, 274, 72, 299}, {172, 275, 218, 298}};
        this.rankRects = new int[][]{{76, 179, 102, 205}, {136, 181, 163, 206}};
        this.game = game;
    }

    /**
     * Builds one help page by splitting helpTexts[page] at '|' into paragraphs and wrapping each
     * one to the viewport width of layouts[1]. The result is a flat line array. layouts must be
     * loaded first, which init does before calling this.
     */
    private String[] loadHelpPage(final int page) {
        final String[] paragraphs = GameUtils.split(MainMenuScreen.helpTexts[page], "|");
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < paragraphs.length; ++i) {
            final String[] wrapped = GameUtils.wrapText(GameState.smallFont, paragraphs[i], this.layouts[1].width);
            for (int j = 0; j < wrapped.length; ++j) {
                vector.addElement(wrapped[j]);
            }
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    @Override
    public final void init() {
        // The story scroll object also acts as the flag that dispose uses to tell whether the
        // sprites are still loaded.
        this.storyScroll = new StoryScroll();
        this.menuSprite = new AnimationPlayer(this.menuSprite, "/FM_240");
        // Starts the intro at whatever sequence introDone holds, which is 0 on a fresh screen.
        this.menuSprite.setSequence(this.introDone);
        // Cell 0 of menu frame 5 is the window that the sliding icons are clipped to in paintMenu.
        this.spriteFrame = this.menuSprite.getFrame(5).getCell(0);
        this.labelImage = GameUtils.loadImage("/wenzi.png");
        this.centerX = GameState.screenWidth / 2;
        this.centerY = GameState.screenHeight / 2;
        // The about text uses the same split-and-wrap scheme as loadHelpPage, but with a fixed
        // 200-pixel width.
        final String[] paragraphs = GameUtils.split("示例科技有限公司|客服电话：|000-00000000|客服邮箱：|service@studio.example|示例科技是致力于AAA质量游戏的开发和|运营，在游戏中向用户提供更多的情感和吸引力，为用户提供全新的娱乐互动生活方式。", "|");
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < paragraphs.length; ++i) {
            final String[] wrapped = GameUtils.wrapText(GameState.smallFont, paragraphs[i], 200);
            for (int j = 0; j < wrapped.length; ++j) {
                vector.addElement(wrapped[j]);
            }
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        MainMenuScreen.aboutLines = lines;
        this.helpSprite = new AnimationPlayer("/UI_JFD");
        // layouts has to be assigned before the loop below, because loadHelpPage reads
        // layouts[1].width.
        this.layouts = this.helpSprite.getFrame(3).getCells();
        for (int k = 0; k < 4; ++k) {
            MainMenuScreen.helpPages[k] = this.loadHelpPage(k);
        }
        this.menuIndex = 0;
        // background is loaded only when missing. dispose clears it, so a later init reloads it.
        if (this.background == null) {
            this.background = GameUtils.loadImage("/imgRec.png");
        }
    }

    /**
     * Loads /logo0.png, /logo1.png and so on, up to index 98, stopping at the first missing file
     * after index 0. A failed load counts as missing because the IOException is swallowed and
     * image stays null. If /logo0.png itself is missing, state becomes 15 and the logos are
     * skipped. logoCount ends as the number of frames found.
     */
    private void loadLogoFrames() {
        final Vector<Image> vector = new Vector<Image>();
        for (int i = 0; i < 99; ++i) {
            Image image = null;
            try {
                image = Image.createImage("/logo" + i + ".png");
            }
            catch (IOException ex) {}
            if (image == null) {
                if (i != 0) {
                    break;
                }
                this.state = 15;
            }
            else {
                vector.addElement(image);
            }
        }
        MainMenuScreen.logoCount = vector.size();
        this.logoFrames = new Image[MainMenuScreen.logoCount];
        vector.copyInto(this.logoFrames);
        // The frames now live in logoFrames, so the temporary vector is emptied.
        vector.removeAllElements();
    }

    @Override
    public final void update() {
        this.autoRepaint = true;
        switch (this.state) {
            case 0: {
                // Splash input: fire or OK turns music on and right soft turns it off. Either way
                // splashScreen.state becomes 1, and the guard stops the choice from being applied
                // twice.
                if (this.game.splashScreen.state != 1 && (GameState.isFireKey() || GameState.isOkKey())) {
                    System.out.println("开启音乐.......................");
                    GameState.soundEnabled = true;
                    this.game.updateMusic();
                    this.game.splashScreen.state = 1;
                    break;
                }
                else {
                    if (this.game.splashScreen.state != 1 && GameState.isRightSoftKey()) {
                        GameState.soundEnabled = false;
                        this.game.stopMusic();
                        this.game.splashScreen.state = 1;
                        break;
                    }
                    break;
                }
            }
            case 1: {
                if (GameState.soundEnabled) {
                    this.game.updateMusic();
                }
                // Two-phase intro. When sequence 0 finishes, introDone becomes 1 and sequence 1
                // starts. When sequence 1 finishes, the menu opens on the row that matches whether
                // any save exists.
                if (this.introDone == 0) {
                    this.menuSprite.update();
                    if (this.menuSprite.isFinished()) {
                        this.menuSprite.setSequence(this.introDone = 1);
                        break;
                    }
                    break;
                }
                else {
                    this.menuSprite.update();
                    if (this.menuSprite.isFinished()) {
                        this.state = 2;
                        if (hasSaveSlot()) {
                            this.layoutIndex = 1;
                        }
                        else {
                            this.layoutIndex = 0;
                        }
                        this.menuIndex = 0;
                        this.direction = 1;
                        this.selectedIcon = this.menuItems[this.layoutIndex][this.menuIndex];
                        this.offsetX = 0;
                        break;
                    }
                    break;
                }
            }
            case 2: {
                if (!this.dialogOpen) {
                    // 255 marks the new-game story scroll
                    if (this.menuIndex == 255) {
                        if (!this.storyScroll.skipPressed && GameState.isRightSoftKey()) {
                            this.storyScroll.skipPressed = true;
                            this.storyScroll.curtainOffset = (GameState.canvasHeight - 80) / 2;
                            this.storyScroll.bandSize = 40;
                            this.storyScroll.pageIndex = 4;
                            this.storyScroll.revealedChars = 1;
                            this.storyScroll.totalChars = 0;
                        }
                        // Once the story ends, a fresh game starts. Prologue flag, map 0, scene
                        // switch, quest reset and map reload happen in that order, then the hero
                        // gets fixed starting values. weaponStage is set before refreshStats so
                        // the recomputed stats use it.
                        if (this.storyScroll.finished) {
                            GameState.setPrologue(true);
                            DungeonMap.loadMap(0);
                            this.game.setGameState(this.game.mapManager, true, true, true);
                            MapManager.resetQuests();
                            this.game.mapManager.reload();
                            this.game.mapManager.state = 2;
                            this.game.mapManager.skipTransition = true;
                            Hero.weaponStage = 17;
                            this.game.mapManager.getMainHero().hero.refreshStats();
                            Hero.cardForm = 0;
                            Hero.cardTier = 0;
                            break;
                        }
                        break;
                    }
                    else if (GameState.isLeftKey()) {
                        this.previousIcon = this.menuItems[this.layoutIndex][this.menuIndex];
                        // Adding the row length before the modulo keeps the result non-negative.
                        // Example: index 0 in a 9-entry row gives (0 - 1 + 9) % 9 = 8.
                        this.menuIndex = (this.menuIndex - 1 + this.menuItems[this.layoutIndex].length) % this.menuItems[this.layoutIndex].length;
                        this.offsetX = -8;
                        this.direction = 1;
                        this.selectedIcon = this.menuItems[this.layoutIndex][this.menuIndex];
                        break;
                    }
                    else if (GameState.isRightKey()) {
                        this.selectedIcon = this.menuItems[this.layoutIndex][this.menuIndex];
                        this.menuIndex = (this.menuIndex + 1 + this.menuItems[this.layoutIndex].length) % this.menuItems[this.layoutIndex].length;
                        this.offsetX = 0;
                        this.direction = 0;
                        this.previousIcon = this.menuItems[this.layoutIndex][this.menuIndex];
                        break;
                    }
                    else if (GameState.isOkKey()) {
                        // The switch uses the item id under the cursor, not the carousel position,
                        // so the same action works in both rows.
                        switch (this.menuItems[this.layoutIndex][this.menuIndex]) {
                            case 0: {
                                // With an existing save, a new game first asks for confirmation.
                                // Without one, it jumps straight into the story scroll.
                                if (hasSaveSlot()) {
                                    this.dialogOpen = true;
                                    final int wrapWidth = 170;
                                    final String s = "新游戏会清除旧的存档，是否继续？";
                                    this.wrappedLines.removeAllElements();
                                    final StringBuffer sb = new StringBuffer();
                                    // Manual word wrap. A character joins the current line while
                                    // the line is at most wrapWidth - 25 = 145 pixels wide;
                                    // otherwise the line is flushed and the character starts the
                                    // next one. A '|' always forces a break and is dropped. The
                                    // width is checked before appending, so a line can run one
                                    // character past 145.
                                    for (int i = 0; i < s.length(); ++i) {
                                        if (GameState.smallFont.stringWidth(sb.toString()) <= wrapWidth - 25 && s.charAt(i) != '|') {
                                            sb.append(s.charAt(i));
                                        }
                                        else {
                                            this.wrappedLines.addElement(sb.toString());
                                            sb.delete(0, sb.toString().length());
                                            if (s.charAt(i) != '|') {
                                                sb.append(s.charAt(i));
                                            }
                                        }
                                    }
                                    // Flushes the last partial line. The dialog therefore always
                                    // has at least one line, even for an empty string.
                                    this.wrappedLines.addElement(sb.toString());
                                    this.dialogHeight = this.wrappedLines.size() * GameState.smallFontHeight + 6;
                                    break;
                                }
                                this.menuIndex = 255;
                                if (GameState.soundEnabled) {
                                    this.game.updateMusic();
                                    break;
                                }
                                else {
                                    break;
                                }
                            }
                            // Continue loads slot 0. If loading fails, only a message is shown and
                            // the menu stays.
                            case 1: {
                                this.game.mapManager.skipTransition = false;
                                if (!this.game.saveManager.loadGame(0)) {
                                    Hud.enqueueMessage("读取失败", true, false);
                                    break;
                                }
                                GameMain.loadStats();
                                // spawnIndex 0 resumes on the map scene. Any other value goes to
                                // the world map with specialObjectsOn set.
                                if (GameState.spawnIndex == 0) {
                                    this.game.setGameState(this.game.mapManager, true, true, true);
                                    this.game.mapManager.reload();
                                    this.game.mapManager.state = 2;
                                    this.game.mapManager.skipTransition = true;
                                    break;
                                }
                                GameState.specialObjectsOn = true;
                                this.game.setGameState(this.game.worldMapScreen, true, true, true);
                                break;
                            }
                            case 2: {
                                // Help always opens at the top of the page it was left on.
                                // helpScrollMax must be recomputed here because it depends on that
                                // page.
                                this.helpScrollY = 0;
                                this.helpScrollMax = MainMenuScreen.helpPages[this.helpPage].length * GameState.smallFont.getHeight();
                                this.state = 10;
                                break;
                            }
                            case 3: {
                                this.state = 14;
                                break;
                            }
                            case 4: {
                                this.helpScrollY = 0;
                                this.state = 11;
                                break;
                            }
                            case 5: {
                                if (GameState.isFireKey() || GameState.isOkKey()) {
                                    this.confirmed = true;
                                    this.state = 17;
                                    break;
                                }
                                break;
                            }
                            case 8: {
                                this.confirmed = false;
                                this.state = 12;
                                break;
                            }
                            case 6: {
                                this.state = 18;
                                break;
                            }
                            case 7: {
                                this.state = 19;
                                break;
                            }
                        }
                        break;
                    }
                    else {
                        if (GameState.isRightSoftKey()) {
                            this.game.setGameState(this.game.recommendScreen, false, true, false);
                            break;
                        }
                        break;
                    }
                }
                else {
                    // Dialog open: OK confirms the new game by starting the story scroll, and the
                    // right soft key just closes the dialog.
                    if (GameState.isOkKey()) {
                        this.menuIndex = 255;
                        if (GameState.soundEnabled) {
                            this.game.updateMusic();
                        }
                        this.dialogOpen = false;
                    }
                    if (GameState.isRightSoftKey()) {
                        this.dialogOpen = false;
                        break;
                    }
                    break;
                }
            }
            // Save slot picker (state 9). Left or up picks slot 0, right or down picks slot 1, and
            // fire or OK acts on the chosen slot.
            case 9: {
                if (GameState.isLeftKey() || GameState.isUpKey()) {
                    this.saveSlot = 0;
                }
                else if (GameState.isRightKey() || GameState.isDownKey()) {
                    this.saveSlot = 1;
                }
                else if (GameState.isFireKey() || GameState.isOkKey()) {
                    if (GameState.slotValid[this.saveSlot]) {
                        // dispose runs before the load, so on failure init is called again to
                        // rebuild the released sprites and text.
                        this.dispose();
                        if (!this.game.saveManager.loadGame(this.saveSlot)) {
                            Hud.enqueueMessage("读取失败", true, false);
                            this.init();
                        }
                        else if (GameState.spawnIndex == 0) {
                            this.game.setGameState(this.game.mapManager, true, true, false);
                        }
                        else {
                            this.game.setGameState(this.game.gameMenuScreen, true, true, false);
                            this.game.gameMenuScreen.setState(11);
                            this.game.gameMenuScreen.enterMap(this.game.mapManager.map.mapName);
                        }
                    }
                    else {
                        // An empty slot starts from the default position and enters the nearest
                        // portal.
                        this.dispose();
                        this.game.mapManager.initDefaultStart();
                        this.game.mapManager.enterNearestPortal();
                    }
                }
                else if (GameState.isRightSoftKey()) {
                    this.state = 1;
                }
                break;
            }
            case 10: {
                if (GameState.isUpKey()) {
                    // Clearing autoRepaint keeps the up or down key pressed, so holding it scrolls
                    // 4 pixels per frame.
                    this.autoRepaint = false;
                    if (this.helpScrollY > 0) {
                        this.helpScrollY -= 4;
                    }
                }
                if (GameState.isDownKey()) {
                    this.autoRepaint = false;
                    // Stops when the viewport bottom reaches the page end. Example: 20 lines at 16
                    // pixels is 320, so with a 200-pixel viewport scrolling continues while
                    // helpScrollY is below 120.
                    if (this.helpScrollY < this.helpScrollMax - this.layouts[1].height) {
                        this.helpScrollY += 4;
                    }
                }
                if (GameState.isLeftKey()) {
                    // Page flips wrap around the four pages. resetKeys makes each press flip only
                    // one page even though autoRepaint may be false.
                    this.helpPage = (this.helpPage - 1 + 4) % 4;
                    this.helpScrollY = 0;
                    this.helpScrollMax = MainMenuScreen.helpPages[this.helpPage].length * GameState.smallFont.getHeight();
                    GameState.resetKeys();
                }
                if (GameState.isRightKey()) {
                    this.helpPage = (this.helpPage + 1 + 4) % 4;
                    this.helpScrollY = 0;
                    this.helpScrollMax = MainMenuScreen.helpPages[this.helpPage].length * GameState.smallFont.getHeight();
                    GameState.resetKeys();
                    break;
                }
                if (GameState.isFireKey() || GameState.isOkKey() || GameState.isRightSoftKey()) {
                    this.state = 2;
                    break;
                }
                break;
            }
            case 11: {
                // Leaving the about screen rewinds the scroll to its starting position and speed,
                // so the next visit starts from the bottom again.
                if (GameState.isOkKey() || GameState.isRightSoftKey()) {
                    this.state = 2;
                    this.aboutScrollY = GameState.screenHeight - MainMenuScreen.titleY - GameState.smallFontHeight;
                    this.aboutScrollSpeed = 2;
                    break;
                }
                break;
            }
            case 12: {
                // Exit confirmation: OK hands over to the recommend screen with its exiting flag
                // set, and the right soft key returns to the menu.
                if (GameState.isOkKey()) {
                    this.game.setGameState(this.game.recommendScreen, true, true, false);
                    this.game.recommendScreen.exiting = true;
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    this.confirmed = true;
                    this.state = 2;
                    break;
                }
                break;
            }
            // Game-over prompt: OK restarts at the logo state, and the right soft key quits.
            case 13: {
                if (GameState.isOkKey()) {
                    this.state = 0;
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    GameMain.instance.exitGame();
                    break;
                }
                break;
            }
            case 14: {
                if (GameState.isOkKey()) {
                    // The assignment inside the condition toggles soundEnabled first. The new
                    // value then decides whether music is started or stopped.
                    if (GameState.soundEnabled = !GameState.soundEnabled) {
                        this.game.updateMusic();
                        break;
                    }
                    this.game.stopMusic();
                    break;
                }
                else {
                    if (GameState.isRightSoftKey()) {
                        this.state = 2;
                        break;
                    }
                    break;
                }
            }
            case 110: {
                if (GameState.isRightSoftKey()) {
                    this.state = 2;
                    break;
                }
                break;
            }
            // Music prompt reached after the logos. Either choice continues to the intro animation
            // in state 1.
            case 15: {
                if (GameState.isFireKey() || GameState.isOkKey()) {
                    GameState.soundEnabled = true;
                    this.game.updateMusic();
                    this.state = 1;
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    GameState.soundEnabled = false;
                    this.game.stopMusic();
                    this.state = 1;
                    break;
                }
                break;
            }
            case 16: {
                if (GameState.isOkKey()) {
                    this.state = 0;
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    GameMain.instance.exitGame();
                    break;
                }
                break;
            }
            case 17: {
                if (GameState.isOkKey()) {
                    // Opens the URL from the GameCenterUrl application property and then shuts the
                    // game down. Any exception is only printed, and the state does not change.
                    try {
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        GameMain.instance.exitGame();
                        MainLet.quitApp();
                    }
                    catch (Exception ex) {
                        System.out.println("caseScreen_MoreGame === " + ex);
                    }
                    break;
                }
                if (GameState.isRightSoftKey()) {
                    if (this.confirmed) {
                        this.state = 2;
                        break;
                    }
                    GameMain.instance.exitGame();
                    break;
                }
                break;
            }
            case 18: {
                // The first frame in this state only creates the shared MBox client and breaks. A
                // later frame calls startMBox and returns to the menu. State 19 follows the same
                // two-step pattern with a different second argument.
                if (GameMain.mboxClient == null) {
                    GameMain.mboxClient = new MBoxClient(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, this.game, GameState.canvasWidth, GameState.canvasHeight, -6, -7, 127, 152, "");
                    break;
                }
                GameMain.mboxClient.startMBox(1, 12);
                this.state = 2;
                break;
            }
            case 19: {
                if (GameMain.mboxClient == null) {
                    GameMain.mboxClient = new MBoxClient(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, this.game, GameState.canvasWidth, GameState.canvasHeight, -6, -7, 127, 152, "");
                    break;
                }
                GameMain.mboxClient.startMBox(1, 10);
                this.state = 2;
                break;
            }
            case 111: {
                if (GameState.isOkKey()) {
                    try {
                        this.game.stopMusic();
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        GameMain.instance.exitGame();
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
                if (GameState.isRightSoftKey()) {
                    this.state = 2;
                    break;
                }
                break;
            }
        }
        // Key flags are cleared after each update unless a branch asked to keep them, so each
        // press is normally handled once.
        if (this.autoRepaint) {
            GameState.resetKeys();
        }
    }

    /**
     * Returns true as soon as any save slot is valid. An empty slot array gives false.
     */
    private static boolean hasSaveSlot() {
        for (int i = 0; i < GameState.slotValid.length; ++i) {
            if (GameState.slotValid[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void paint(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                // Logo frames are loaded lazily on the first paint of state 0. If none were found,
                // nothing is drawn.
                if (this.logoFrames == null) {
                    this.loadLogoFrames();
                    if (MainMenuScreen.logoCount == 0) {
                        return;
                    }
                }
                // Frame 0 gets an orange background and frame 1 white. Later frames keep whatever
                // color the Graphics context already holds.
                switch (this.logoIndex) {
                    case 0: {
                        graphics.setColor(16748544);
                        break;
                    }
                    case 1: {
                        graphics.setColor(16777215);
                        break;
                    }
                }
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                // Anchor 3 is HCENTER | VCENTER, so the frame is centered on the screen.
                graphics.drawImage(this.logoFrames[this.logoIndex], GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
                // Each frame stays up for logoFrameDelay + 1 paints (41 by default) before
                // advancing. This state moves forward as the screen repaints, not as update runs.
                if (this.logoTimer < MainMenuScreen.logoFrameDelay) {
                    ++this.logoTimer;
                    break;
                }
                this.logoTimer = 0;
                if (this.logoIndex < MainMenuScreen.logoCount - 1) {
                    // Frames already shown are released one by one. After the last frame, the
                    // state moves to the music prompt and the whole array is dropped.
                    this.logoFrames[this.logoIndex] = null;
                    ++this.logoIndex;
                    break;
                }
                this.state = 15;
                this.logoFrames = null;
                return;
            }
            case 13: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(-1);
                UiDraw.drawText(graphics, "游戏结束！", GameState.screenWidth >> 1, GameState.screenHeight >> 1, 33);
                UiDraw.drawText(graphics, "返回菜单", 0, GameState.screenHeight, 36);
                UiDraw.drawText(graphics, "退出游戏", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 16: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(-1);
                UiDraw.drawText(graphics, "游戏结束", GameState.screenWidth / 2, GameState.screenHeight / 2, 33);
                UiDraw.drawText(graphics, "返回菜单", 0, GameState.screenHeight, 36);
                UiDraw.drawText(graphics, "退出游戏", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 15: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(-1);
                // Anchor 65 is HCENTER | BASELINE. The two red lines below it are spaced by the
                // small font height.
                graphics.drawString("是否开启音乐", GameState.screenWidth >> 1, GameState.screenHeight >> 1, 65);
                graphics.setColor(16711680);
                graphics.drawString("建议关闭音乐", GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + 40, 65);
                graphics.drawString("游戏更流畅", GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + 40 + GameState.smallFont.getHeight(), 65);
                graphics.setColor(-1);
                graphics.drawString("是", 0, GameState.screenHeight, 36);
                graphics.drawString("否", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 11: {
                this.paintAbout(graphics);
                return;
            }
            case 1: {
                this.menuSprite.paint(graphics, this.centerX, this.centerY);
                return;
            }
            case 2: {
                this.paintMenu(graphics);
                return;
            }
            case 10: {
                this.paintMenu(graphics);
                this.helpSprite.getFrame(3).paint(graphics, this.centerX, this.centerY);
                this.drawLabel(graphics, "游戏帮助", 0, this.layouts[0]);
                // Help text is clipped to the cell 1 viewport and shifted up by helpScrollY. The
                // clip is reset to the full screen afterwards so later drawing is not cut off.
                graphics.setClip(this.centerX + this.layouts[1].x, this.centerY + this.layouts[1].y, this.layouts[1].width, this.layouts[1].height);
                graphics.setColor(11007);
                for (int i = 0; i < MainMenuScreen.helpPages[this.helpPage].length; ++i) {
                    graphics.drawString(MainMenuScreen.helpPages[this.helpPage][i], this.centerX + this.layouts[1].x, this.centerY + this.layouts[1].y - this.helpScrollY + graphics.getFont().getHeight() * i, 20);
                }
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                // Draws the page counter as "current/total", where the total is the helpPages
                // length of 4.
                DigitRenderer.drawSymbolText(graphics, String.valueOf(this.helpPage + 1) + "/" + MainMenuScreen.helpPages.length, this.centerX + this.layouts[2].x + this.layouts[2].width / 2, this.centerY + this.layouts[2].y + this.layouts[2].height / 2, 1, 2, 0);
                return;
            }
            case 9: {
                this.menuSprite.getFrame(11).paint(graphics, this.centerX, this.centerY);
                String s;
                this.drawLabel(graphics, "读取游戏", 0, null);
                for (int i = 0; i < 2; ++i) {
                    this.menuSprite.getFrame(21).paint(graphics, this.centerX + ((Cell) null).x, this.centerY + ((Cell) null).y);
                    if (this.saveSlot == i) {
                        this.menuSprite.getFrame(17).paint(graphics, this.centerX + ((Cell) null).x, this.centerY + ((Cell) null).y);
                        this.menuSprite.getFrame(19 + this.blinkTick % 2).paint(graphics, this.centerX + ((Cell) null).x, this.centerY + ((Cell) null).y);
                    }
                    s = "无存档";
                    if (GameState.slotValid[i]) {
                        if (i == 0) {
                            s = "存档一";
                        }
                        else {
                            s = "存档二";
                        }
                    }
                    if (this.saveSlot == i) {
                        this.drawLabel(graphics, s, 1, null);
                    }
                    else {
                        this.drawLabel(graphics, s, 0, null);
                    }
                }
                // blinkTick alternates the highlight between frames 19 and 20 and wraps back to 0
                // after 120.
                if (++this.blinkTick > 120) {
                    this.blinkTick = 0;
                }
                graphics.setFont(GameState.smallFont);
                GameMenuScreen.drawOutlinedText(graphics, GameState.slotLevels[this.saveSlot], 0, this.centerX + ((Cell) null).x, this.centerY + ((Cell) null).y + 0 * GameState.smallFontHeight);
                GameMenuScreen.drawOutlinedText(graphics, GameState.slotSubtitles[this.saveSlot], 0, this.centerX + ((Cell) null).x, this.centerY + ((Cell) null).y + 1 * GameState.smallFontHeight);
                GameMenuScreen.drawOutlinedText(graphics, GameState.slotNames[this.saveSlot], 0, this.centerX + ((Cell) null).x, this.centerY + ((Cell) null).y + 2 * GameState.smallFontHeight);
                return;
            }
            case 12: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(16777215);
                // Anchors: 33 is HCENTER | BOTTOM, 36 is LEFT | BOTTOM and 40 is RIGHT | BOTTOM,
                // so the yes and no labels sit in the lower corners.
                graphics.drawString("退出游戏?", GameState.screenWidth / 2, GameState.screenHeight / 2 - 50, 33);
                graphics.drawString("是", 0, GameState.screenHeight, 36);
                graphics.drawString("否", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 110: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("精品推荐", GameState.screenWidth / 2, GameState.screenHeight / 2 - 50, 33);
                graphics.drawString("精品推荐", GameState.screenWidth / 2, GameState.screenHeight / 2 - 50 + GameState.smallFontHeight, 33);
                graphics.drawString("是", 0, GameState.screenHeight, 36);
                graphics.drawString("否", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 14: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(-1);
                UiDraw.drawText(graphics, "声音" + (GameState.soundEnabled ? "开" : "关"), GameState.screenWidth >> 1, GameState.screenHeight >> 1, 33);
                UiDraw.drawText(graphics, "设置", 0, GameState.screenHeight, 36);
                UiDraw.drawText(graphics, "返回", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 111: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("进行联网操作将", GameState.screenWidth / 2, GameState.screenHeight / 2 - 50, 33);
                graphics.drawString("自动关闭游戏程", GameState.screenWidth / 2, GameState.screenHeight / 2 - 50 + GameState.smallFontHeight, 33);
                graphics.drawString("序，是否继续?", GameState.screenWidth / 2, GameState.screenHeight / 2 - 50 + (GameState.smallFontHeight << 1), 33);
                graphics.drawString("是", 0, GameState.screenHeight, 36);
                graphics.drawString("否", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 17: {
                this.paintExitConfirm(graphics);
            }
            default: {}
        }
    }

    /**
     * Scrolls the about text upward by aboutScrollSpeed on each paint. Once the last line has
     * passed the top, it restarts from the bottom of the screen. Example: with 10 lines at 16
     * pixels, the reset happens when aboutScrollY drops below -160.
     */
    private void paintAbout(final Graphics graphics) {
        this.aboutScrollY -= this.aboutScrollSpeed;
        if (this.aboutScrollY < -GameState.smallFontHeight * MainMenuScreen.aboutLines.length) {
            this.aboutScrollY = GameState.screenHeight;
        }
        graphics.setColor(16777215);
        graphics.drawString("关于", GameState.screenWidth >> 1, MainMenuScreen.titleY, 17);
        // Clips below the title so scrolled lines never overwrite it.
        graphics.setClip(0, MainMenuScreen.titleY + GameState.smallFontHeight, GameState.screenWidth, GameState.screenHeight);
        int lineY = this.aboutScrollY;
        for (int i = 0; i < MainMenuScreen.aboutLines.length; ++i) {
            // A line is drawn only when its Y lies strictly inside the band between 0 and screen
            // height minus one line. The loop stops at the first line below that band, since every
            // later line is lower still.
            if (lineY > 0 && lineY < GameState.screenHeight - GameState.smallFontHeight) {
                graphics.drawString(MainMenuScreen.aboutLines[i], (GameState.screenWidth - GameState.smallFont.stringWidth(MainMenuScreen.aboutLines[i])) / 2, lineY, 20);
            }
            else if (lineY > GameState.screenHeight - GameState.smallFontHeight) {
                break;
            }
            lineY += GameState.smallFontHeight;
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        UiDraw.drawText(graphics, "返回", GameState.screenWidth, GameState.screenHeight, 24 | 16);
    }

    /**
     * Draws text centered in a sprite cell with a one-pixel outline. Four copies in shadowColor
     * are offset left, right, up and down, then the main color is drawn on top. Styles 0, 1 and 2
     * pick the color pair; any other value leaves both black.
     */
    private void drawLabel(final Graphics graphics, final String s, final int style, final Cell cell) {
        int color = 0;
        int shadowColor = 0;
        switch (style) {
            case 0: {
                color = 16769155;
                shadowColor = 4854016;
                break;
            }
            case 1: {
                color = 8833023;
                shadowColor = 3670404;
                break;
            }
            case 2: {
                color = 7434609;
                shadowColor = 2697513;
                break;
            }
        }
        final int textX = this.centerX + cell.x + (cell.width - GameState.smallFont.stringWidth(s)) / 2;
        final int textY = this.centerY + cell.y + (cell.height - GameState.smallFont.getHeight()) / 2;
        graphics.setColor(shadowColor);
        graphics.drawString(s, textX - 1, textY, 0);
        graphics.drawString(s, textX + 1, textY, 0);
        graphics.drawString(s, textX, textY - 1, 0);
        graphics.drawString(s, textX, textY + 1, 0);
        graphics.setColor(color);
        graphics.drawString(s, textX, textY, 0);
    }

    private void paintExitConfirm(final Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(16777215);
        for (int i = 0; i < this.exitTexts.length - 2; ++i) {
            graphics.drawString(this.exitTexts[i], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + i * 30 - 20, 17);
        }
        graphics.drawString(this.exitTexts[2], 3, GameState.screenHeight - GameState.smallFontHeight, 20);
        // Right-aligns the back label using the large font's width, even though its Y is based on
        // the small font height.
        graphics.drawString(this.exitTexts[3], GameState.screenWidth - GameState.largeFont.stringWidth(this.exitTexts[3]), GameState.screenHeight - GameState.smallFontHeight, 20);
    }

    /**
     * Draws the menu and advances both the menu animation and the icon slide, one step per paint.
     */
    private void paintMenu(final Graphics graphics) {
        this.menuSprite.update();
        this.menuSprite.paint(graphics, this.centerX, this.centerY);
        graphics.setClip(this.centerX + spriteFrame.x, this.centerY + spriteFrame.y, spriteFrame.width, spriteFrame.height);
        // The strip labelImage holds one icon per row of height spriteFrame.height, selected by
        // the item id. Example: with offsetX at -4 and a 60-pixel window, the shift is -4 × 100 /
        // 8 = -50. The second icon is drawn one full step (width + 40) to the right, and the clip
        // hides whatever lies outside the window.
        GameUtils.drawImageClipped(graphics, this.labelImage, 0, spriteFrame.height * this.selectedIcon, spriteFrame.width, spriteFrame.height, this.centerX + spriteFrame.x + this.offsetX * (spriteFrame.width + 40) / 8, this.centerY + spriteFrame.y, 0);
        GameUtils.drawImageClipped(graphics, this.labelImage, 0, spriteFrame.height * this.previousIcon, spriteFrame.width, spriteFrame.height, this.centerX + spriteFrame.x + spriteFrame.width + 40 + this.offsetX * (spriteFrame.width + 40) / 8, this.centerY + spriteFrame.y, 0);
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // direction 0 moves the slide toward -8 (right key) and direction 1 toward 0 (left key or
        // menu entry). The offset stops at the end of its range.
        if (this.direction == 0) {
            if (this.offsetX > -8) {
                --this.offsetX;
            }
        }
        else if (this.offsetX < 0) {
            ++this.offsetX;
        }
        graphics.setColor(16777215);
        if (this.menuIndex != 255) {
            final int item = this.menuItems[this.layoutIndex][this.menuIndex];
            String s = null;
            switch (item) {
                case 3: {
                    s = "声音" + (GameState.soundEnabled ? "开" : "关");
                    break;
                }
            }
        }
        if (this.menuIndex == 255) {
            this.storyScroll.paintScroll(graphics);
        }
        // The dialog is a 170-pixel frame centered on the canvas, holding dialogHeight plus one
        // extra line for the yes and no labels. Text starts 5 pixels below the frame top and each
        // line is centered horizontally.
        if (this.dialogOpen) {
            UiDraw.drawFrame(graphics, (GameState.canvasWidth - 170) / 2, (GameState.canvasHeight - this.dialogHeight - GameState.smallFontHeight) / 2, 170, this.dialogHeight + GameState.smallFontHeight);
            for (int i = 0; i < this.wrappedLines.size(); ++i) {
                final String s = (String) this.wrappedLines.elementAt(i);
                graphics.setFont(GameState.smallFont);
                graphics.setColor(ColorPalette.altColors[0]);
                graphics.drawString(s, (GameState.canvasWidth - 170) / 2 + (170 - GameState.smallFont.stringWidth(s)) / 2, (GameState.canvasHeight - this.dialogHeight - GameState.smallFontHeight) / 2 + 5 + i * GameState.smallFontHeight, 0);
            }
            graphics.drawString("是", (GameState.canvasWidth - 170) / 2 + 2, (GameState.canvasHeight - this.dialogHeight - GameState.smallFontHeight) / 2 + this.dialogHeight, 0);
            graphics.drawString("否", (GameState.canvasWidth - 170) / 2 + 170 - GameState.smallCharWidth - 2, (GameState.canvasHeight - this.dialogHeight - GameState.smallFontHeight) / 2 + this.dialogHeight, 0);
        }
        if (this.menuIndex != 255) {
            // Anchor 40 pins the background image to the canvas's bottom-right corner. It is
            // hidden while the story scroll is playing.
            graphics.drawImage(this.background, GameState.canvasWidth, GameState.canvasHeight, 40);
        }
    }

    /**
     * Puts the screen back into the menu state with the same setup the intro uses when it ends:
     * the row chosen by save presence, cursor at 0, and the first icon at rest.
     */
    public final void resetMenu(int menuIndex) {
        this.state = 2;
        if (hasSaveSlot()) {
            this.layoutIndex = 1;
        }
        else {
            this.layoutIndex = 0;
        }
        this.menuIndex = 0;
        this.direction = 1;
        this.selectedIcon = this.menuItems[this.layoutIndex][this.menuIndex];
        this.offsetX = 0;
    }

    /**
     * Maps taps to key codes through GameState.setKey. Where two rectangles are checked, both run,
     * so if both match, the second code overwrites the first.
     */
    @Override
    public final void handlePointer(final int x, final int y) {
        switch (this.state) {
            case 2: {
                // While the story scroll shows, only the bottom-right dialog corner is live, and
                // it injects -7.
                if (this.menuIndex == 255) {
                    if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[1])) {
                        GameState.setKey(-7);
                        return;
                    }
                    break;
                }
                if (GameUtils.isPointInBounds(new Point(x, y), this.menuItemRects[1])) {
                    GameState.setKey(-5);
                    return;
                }
                break;
            }
            case 10: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.saveSlotRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
            case 9: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.saveSlotRects[0])) {
                    GameState.setKey(-6);
                }
                if (GameUtils.isPointInBounds(new Point(x, y), this.saveSlotRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
            case 11: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.saveSlotRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
            case 12: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.rankRects[0])) {
                    GameState.setKey(-6);
                }
                if (GameUtils.isPointInBounds(new Point(x, y), this.rankRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
            case 13: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[0])) {
                    GameState.setKey(-6);
                }
                if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
            case 15: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[0])) {
                    GameState.setKey(-6);
                }
                if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
            case 16: {
                if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[0])) {
                    GameState.setKey(-6);
                }
                if (GameUtils.isPointInBounds(new Point(x, y), this.dialogButtonRects[1])) {
                    GameState.setKey(-7);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Releases the scene's assets. The splash screen is disposed as well. The sprites are released
     * only while storyScroll is non-null, and storyScroll is then cleared, so a second call skips
     * that block.
     */
    @Override
    public final void dispose() {
        this.game.splashScreen.dispose();
        this.logoFrames = null;
        if (this.storyScroll != null) {
            this.storyScroll = null;
            this.menuSprite.release();
            this.menuSprite = null;
            this.helpSprite.release();
            this.helpSprite = null;
            this.labelImage = null;
        }
        this.background = null;
    }

    @Override
    public final void readState(final DataInputStream dataInputStream) {
    }

    @Override
    public final void writeState(final RecordStorage context) {
    }

    static {
        MainMenuScreen.aboutLines = null;
        MainMenuScreen.helpTexts = new String[]{"基本操作：|2键、8键、4键、6键向上下左右移动。|5键 攻击敌人，长按5键连续攻击。|#键 快捷进入激活装备变身选项。|0键 变身。装备降妖变身的卡片，按0键变身。|1键 小猴本体状态释放狂风棍法。|3键 查看场景小地图。|7键 小猴本体状态释放大圣怒火，变身状态下释放变身特有的技能。|9键 小猴本体状态释放凝神决。|左软键 进入游戏菜单。|右软键 进入系统菜单。", "如何吸收精元：|当敌人死亡后会掉落精元，需处于小猴本体状态下使用9键技能凝神决便可吸收所有掉落的精元。|凝神决的使用消耗元神，元神必须吃药才能补充。|凝神决等级越高，消耗的元神越少。", "关于变身的对应：|变身一共分普通，冰冻，破甲，震地，粘滞，敏捷6类。|冰冻系变身可以冻住破甲系敌人，防止其瞬移。变身等级越高，敌人越容易冻住。|破甲系变身可以轻松击破震地系敌人的气甲，使其进入眩晕状态，然后使用小猴便可轻易杀死它们。变身等级越高，敌人越容易被击晕。|震地系变身可以攻击到流水形态的粘滞系敌人。|粘滞系变身可以粘住敏捷系敌人，防止其后跳。变身等级越高，敌人越容易被粘住。|敏捷系变身可以攻击空中敌人。", "关于变身卡片：|游戏一共有22张不同的变身卡片。可以通过杀敌掉落获得，商店购买获得，礼包奖励获得。每张卡片都需要激活后方可装备。激活需要少量金钱、精元与特定的变身卡片。"};
        MainMenuScreen.helpPages = new String[4][0];
        MainMenuScreen.titleY = 10;
        // logoCount starts at 1 and is replaced by the real frame count in loadLogoFrames.
        MainMenuScreen.logoCount = 1;
        MainMenuScreen.logoFrameDelay = 40;
    }
}
