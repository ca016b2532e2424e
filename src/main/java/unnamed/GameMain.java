/*
 * Central controller for the game on a MIDP canvas: it owns every screen and manager, keeps one
 * current scene, and routes each update and paint to it through setGameState. On top of the scene
 * it draws shared overlays: a loading screen with a tip, screen shake, closing wipe bars,
 * typewriter dialogue, choice and prompt boxes, scrolling credits, toasts, banners and a purchase
 * confirmation. Most shared state sits in static fields of GameState and this class, which other
 * screens and scripts set and this class reads each frame. A purchase runs showSms, then
 * startPayment, then update polls OrderCanvas.lastResult, grants the reward and stores it in the
 * record stores "lj2" and "smswp". Music follows the current scene through updateMusic.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameMain extends GameScreen implements InfoListener {
    /**
     * Set near the end of the constructor, so it is null until the first GameMain is fully built.
     */
    public static GameMain instance;
    public RecommendScreen recommendScreen;
    public MainMenuScreen menuScreen;
    public MapManager mapManager;
    public MapScreen worldMapScreen;
    public MapScene mapScene;
    public GameMenuScreen gameMenuScreen;
    public ScriptManager scriptManager;
    public SaveManager saveManager;
    public Scene cutscene;
    public MidiPlayer musicPlayer;
    public SplashScreen splashScreen;
    public static MBoxClient mboxClient;
    /**
     * Holds the map manager and the cutscene, both added in the constructor.
     */
    public Vector listeners;
    /**
     * Cells of frame 0 of "/UI_ZD", kept after the sheet is released; cell 8 places the banner
     * text.
     */
    private Cell[] hudCells;
    public static AnimationPlayer dialogueSheet;
    /**
     * Cell 0 positions the speaker name and cells 1 and up position each dialogue line; all
     * offsets are from the screen center.
     */
    public static Cell[] dialogueCells;
    public static String speakerName;
    public GameScene currentState;
    public GameScene previousState;
    private String[] messages;
    /**
     * Target edges for the wipe bars that drawWipe moves toward; the four fields after these are
     * the current edges.
     */
    public int leftTarget;
    public int topTarget;
    public int rightTarget;
    public int bottomTarget;
    public int leftWidth;
    public int topHeight;
    public int rightEdge;
    public int bottomEdge;
    /**
     * Frames left for drawEffect; it counts down by one on every call.
     */
    public static int effectCount;
    private static AnimationPlayer effectSheet;
    /**
     * While above zero, update spends the whole frame counting this down and does nothing else.
     */
    public static int pauseFrames;
    public static int counter;
    /**
     * Frames of screen shake left; paint takes one off per frame.
     */
    public static int shakeFrames;
    public static byte shakeMode;
    public static int shakeOffset;
    private static int shakeX;
    private boolean shakeFlipA;
    private boolean shakeFlipB;
    /**
     * Pixel size of one shake step; set to 1 in the static initializer.
     */
    public static byte shakeStep;
    public static int flashMode;
    /**
     * Its parity picks the fill color in drawFlash; flashMode decides whether it drops by 1 or by
     * 2.
     */
    public static int flashCounter;
    public static int flashColor;
    public static int flashColorAlt;
    /**
     * The loading screen shows while this is below 100 and climbs 5 per frame toward loadTarget;
     * the static initializer starts it at 100, so no loading screen shows until another class
     * lowers it.
     */
    public static int loadProgress;
    public static int loadTarget;
    private int tipIndex;
    private String[] tips;
    public static String debugText;
    /**
     * Wrapped lines of the current tip, filled by wrapText and drawn on the loading screen.
     */
    private Vector tipLines;
    private boolean hidden;
    private int lineLimit;
    /**
     * Cleared by setGameState; nothing in this class reads it.
     */
    private boolean stateChanged;
    /**
     * Pixels the credits move per scroll tick; scrollDivisor is the number of frames per tick.
     */
    private int scrollStep;
    private int scrollTick;
    private int scrollDivisor;
    public AnimationPlayer creditsSheet;
    private int wipeFrame;
    /**
     * Index into GameState.textLines of the first line on the current page; it moves forward by
     * linesPerPage.
     */
    private int pageIndex;
    private static int linesPerPage;
    /**
     * Number of characters drawn on the current page; each drawText or drawFramedText call adds
     * one, which gives the typewriter effect.
     */
    public static int charsShown;
    private static int boxMargin;
    private static int textBoxHeight;
    public static int sideMargin;
    public static boolean textShowing;
    private static boolean textDone;
    /**
     * Updates to wait after auto-advancing text has finished before it closes.
     */
    public static int textHold;
    private static int pageTicks;
    private Repaintable canvas;
    private boolean paused;
    /**
     * Eight persisted flags stored in record 1 of "lj2"; index 4 also drives Hero.doubleExp.
     */
    public boolean[] unlocked;
    public int bonusPoints;
    private String[] rewards;
    /**
     * True while a purchase started by startPayment is waiting; update then only polls the result.
     */
    private boolean menuOpen;
    private int selectedOption;
    private OrderCanvas paymentDialog;
    /**
     * True while the purchase confirmation overlay is shown; keys and taps then only accept or
     * dismiss it.
     */
    private boolean smsShown;
    private static boolean uploading;

    /**
     * The build order matters: the screens and managers receive this instance, the listener and
     * saver lists are filled, and then the menu becomes the current scene. setGameState is called
     * with disposePrevious false because the previous scene is only the placeholder EmptyScene,
     * and with updateMusic false, so no track starts here. loadSettings runs last so that the
     * unlock flags and Hero.doubleExp come from storage.
     */
    public GameMain() {
        listeners = new Vector<>();
        currentState = new EmptyScene();
        Runtime.getRuntime();
        messages = new String[] { "\u7cbe\u5143\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u7cbe\u5143\uff1f ",
                "\u91d1\u94b1\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u91d1\u94b1\uff1f", "\u786e\u5b9a",
                "\u8fd4\u56de" };
        rightTarget = GameState.screenWidth;
        bottomTarget = GameState.screenHeight;
        rightEdge = GameState.screenWidth;
        bottomEdge = GameState.screenHeight;
        shakeFlipA = true;
        shakeFlipB = true;
        tipIndex = 0;
        tips = new String[] {
                "\u4eb2\uff1a\u591a\u4f7f\u75283\u952e\u67e5\u770b\u5730\u56fe\uff0c\u5c31\u4e0d\u4f1a\u8ff7\u8def\u4e86\u54e6\u3002",
                "\u4eb2\uff1a\u70b9\u51fb\u5de6\u8f6f\u952e\u53ef\u4ee5\u76f4\u63a5\u67e5\u770b\u5f53\u524d\u4efb\u52a1\uff0c\u5341\u5206\u65b9\u4fbf\u54e6\u3002",
                "\u4eb2\uff1a\u70b9\u51fb\u4e24\u6b21\u53f3\u8f6f\u952e\u53ef\u9009\u62e9\u8fd4\u56de\u5927\u5730\u56fe\u54e6\u3002",
                "\u4eb2\uff1a9\u952e\u51dd\u795e\u51b3\u80fd\u591f\u5438\u6536\u6389\u843d\u7684\u7cbe\u5143\u54e6\u3002",
                "\u4eb2\uff1a\u53ef\u5728\u5361\u7247\u56fe\u9274\u4e2d\u67e5\u770b\u5361\u7247\u6389\u843d\u7684\u573a\u666f\u54e6\u3002",
                "\u4eb2\uff1a\u51b0\u51bb\u7cfb\u53d8\u8eab\u53ef\u4ee5\u8f7b\u677e\u51bb\u4f4f\u7834\u7532\u7cfb\u654c\u4eba\uff0c\u9632\u6b62\u5176\u77ac\u79fb\u54e6\u3002",
                "\u4eb2\uff1a\u7834\u7532\u7cfb\u53d8\u8eab\u53ef\u4ee5\u8f7b\u677e\u51fb\u7834\u9707\u5730\u7cfb\u654c\u4eba\u7684\u62a4\u7532\u54e6\u3002",
                "\u4eb2\uff1a\u9707\u5730\u7cfb\u53d8\u8eab\u53ef\u4ee5\u8f7b\u677e\u653b\u51fb\u5230\u7279\u6b8a\u72b6\u6001\u4e0b\u7684\u7c98\u6ede\u7cfb\u654c\u4eba\u54e6\u3002",
                "\u4eb2\uff1a\u7c98\u6ede\u7cfb\u53d8\u8eab\u53ef\u4ee5\u8f7b\u677e\u7c98\u4f4f\u654f\u6377\u7cfb\u654c\u4eba\uff0c\u9632\u6b62\u5176\u540e\u8df3\u54e6\u3002",
                "\u4eb2\uff1a\u654f\u6377\u7cfb\u53d8\u8eab\u53ef\u4ee5\u8f7b\u677e\u653b\u51fb\u5230\u7a7a\u4e2d\u654c\u4eba\u54e6\u3002",
                "\u4eb2\uff1a\u5408\u7406\u8fd0\u7528\u53d8\u8eab\uff0c\u653b\u51fb\u5bf9\u5e94\u7684\u654c\u4eba\u54e6\u3002",
                "\u4eb2\uff1a\u5bf9\u5f85\u5934\u76ee\uff0c\u8981\u770b\u6e05\u5176\u7279\u5f81\uff0c\u5408\u7406\u5229\u7528\u53d8\u8eab\u54e6\u3002",
                "\u4eb2\uff1a\u53d8\u8eab\u5361\u7247\u6fc0\u6d3b\u7684\u8d8a\u591a\uff0c\u5956\u52b1\u4e5f\u5c31\u8d8a\u591a\u54e6",
                "\u4eb2\uff1a\u6309#\u53f7\u952e\u53ef\u4ee5\u5feb\u901f\u6253\u5f00\u88c5\u5907\u5361\u7247\u754c\u9762\u54e6",
                "\u4eb2\uff1a\u4e3b\u89d2\u7b49\u7ea7\u9ad8\u4e8e\u654c\u4eba5\u7ea7\uff0c\u53ea\u80fd\u83b7\u5f97\u5f88\u5c11\u7684\u7ecf\u9a8c\u54e6",
                "\u4eb2\uff1a\u5f53\u4f60\u6253\u602a\u83b7\u5f97\u7ecf\u9a8c\u8fc7\u4f4e\u65f6\uff0c\u8bf4\u660e\u4f60\u5df2\u7ecf\u4e0d\u9002\u5408\u5728\u8fd9\u4e2a\u5730\u65b9\u7ec3\u7ea7\u4e86\uff01" };
        tipLines = new Vector();
        lineLimit = 24;
        scrollStep = 1;
        scrollDivisor = 2;
        wipeFrame = 0;
        unlocked = new boolean[8];
        bonusPoints = 0;
        rewards = new String[] { "\u5168\u90e8\u5267\u60c5\u5df2\u5f00\u542f", "\u83b7\u5f973000\u7cbe\u5143",
                "\u83b7\u5f975000\u91d1\u94b1", "\u5f00\u542f10\u500d\u7ecf\u9a8c", "\u539f\u5730\u590d\u6d3b" };
        menuOpen = false;
        smsShown = false;
        splashScreen = new SplashScreen(this);
        splashScreen.init();
        recommendScreen = new RecommendScreen(this);
        menuScreen = new MainMenuScreen(this);
        mapManager = new MapManager(this);
        gameMenuScreen = new GameMenuScreen(this);
        saveManager = new SaveManager(this);
        cutscene = new Scene(this);
        scriptManager = new ScriptManager(this);
        worldMapScreen = new MapScreen(this);
        mapScene = new MapScene(this);
        // Registration order is map manager first, then the cutscene.
        listeners.addElement(mapManager);
        listeners.addElement(cutscene);
        // The map manager, script manager and world map screen are the objects that SaveManager
        // writes out.
        saveManager.savers.addElement(mapManager);
        saveManager.savers.addElement(scriptManager);
        saveManager.savers.addElement(worldMapScreen);
        setGameState(menuScreen, false, true, false);
        (instance = this).tipIndex = Math.abs(GameUtils.nextPositiveInt() % tips.length);
        wrapText(tips[tipIndex], GameState.canvasWidth - 30);
        // The sheet is loaded only to copy its frame 0 cells and is released straight away; the
        // cell array is kept in hudCells.
        final AnimationPlayer frame = new AnimationPlayer(null,
                "/UI_ZD");
        hudCells = frame.getFrame(0).getCells();
        frame.release();
        loadSettings();
    }

    /**
     * Clears the screen to black, then applies any shake. While loading, it draws only the
     * progress text and the tip. Otherwise it draws the scene, the wipe bars, and then at most one
     * overlay from dialogue, prompt, choice or credits, followed by effects, toasts, the banner
     * and the purchase overlay. Later draws sit on top of earlier ones.
     */
    public final void paint(final Graphics graphics) {
        graphics.setFont(GameState.smallFont);
        graphics.setColor(0);
        graphics.fillRect(
                0,
                0,
                GameState.screenWidth, GameState.screenHeight);
        if (shakeFrames > 0) {
            --shakeFrames;
            // The first translate uses last frame's offsets and the second uses this frame's, so
            // in this call the vertical move is the new offset minus the old one; with shakeStep
            // 1, going from -1 to +1 moves the view 2 pixels.
            graphics.translate(shakeX, -shakeOffset);
            // The offset flips sign on each frame: odd frame counts give +shakeStep and even
            // counts give -shakeStep.
            if (shakeFrames % 2 == 1)
                GameMain.shakeOffset = shakeStep;
            else
                GameMain.shakeOffset = -shakeStep;
            // Only mode 1 shakes sideways; the flip flags choose whether shakeX follows the
            // vertical offset or mirrors it. With both flags true, shakeX equals shakeOffset.
            if (GameMain.shakeMode == 1) {
                if (shakeFlipB)
                    GameMain.shakeX = shakeFlipA ? GameMain.shakeOffset
                            : (-GameMain.shakeOffset);
                else
                    GameMain.shakeX = shakeFlipA ? (-GameMain.shakeOffset)
                            : GameMain.shakeOffset;
            }
            graphics.translate(GameMain.shakeX, GameMain.shakeOffset);
        }
        if (loadProgress < 100) {
            // Progress rises 5 per frame while it is below loadTarget. From 0 to a target of 100
            // this takes 20 frames, and the text and tip are drawn only on those frames.
            if (loadProgress < loadTarget) {
                loadProgress += 5;
                graphics.setColor(16777215);
                UiDraw.drawText(graphics, "\u8f7d\u5165\u4e2d" + loadProgress + "%",
                        GameState.screenWidth / 2, GameState.screenHeight / 2, 17);
                for (int i = 0; i < tipLines.size(); ++i)
                    UiDraw.drawText(graphics, (String) tipLines
                            .elementAt(i), GameState.screenWidth / 2,
                            GameState.screenHeight / 2 - 80 + i
                                    * GameState.smallFontHeight, 65);
                // When loading ends, a fresh tip is picked for the next loading screen and
                // loadTarget goes back to 0. The check needs exact equality, so it fires only if
                // the progress lands on 100 in steps of 5.
                if (loadProgress == 100) {
                    tipIndex = Math.abs(GameUtils
                            .nextPositiveInt()
                            % tips.length);
                    wrapText(tips[tipIndex],
                            GameState.canvasWidth - 30);
                    GameMain.loadTarget = 0;
                }
            }
        } else {
            // The cutscene is painted even when setHidden(true) has hidden the current scene.
            if (currentState.equals(cutscene))
                currentState.paint(graphics);
            else if (!hidden) {
                currentState.paint(graphics);
            }
            if (currentState instanceof MapManager) {
                // It is called twice, so each wipe edge moves up to 2 pixels per frame. The clip
                // is then reset to the full screen for the overlays.
                drawWipe(graphics);
                drawWipe(graphics);
                graphics.setClip(0, 0, GameState.screenWidth,
                        GameState.screenHeight);
            }
            // Auto-advancing text, which update pages on its own, uses the same dialogue sheet and
            // name label as player-advanced dialogue.
            if (GameMain.textShowing) {
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.update();
                    GameMain.dialogueSheet.paint(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
                }
                // Outline drawn by offsetting the text one pixel in each direction
                graphics.setColor(0xFF);
                // The name is centered on cell 0, which is measured from the screen center. For
                // example, with cell x -60, width 40, a text width of 24 and canvas width 240: -60
                // + 20 - 12 + 120 = 68.
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2 - 1,
                        GameMain.dialogueCells[0].y + GameState.canvasHeight / 2, 0);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2 + 1,
                        GameMain.dialogueCells[0].y + GameState.canvasHeight / 2, 0);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2, GameMain.dialogueCells[0].y
                                + GameState.canvasHeight / 2 - 1, 0);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2, GameMain.dialogueCells[0].y
                                + GameState.canvasHeight / 2 + 1, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2, GameMain.dialogueCells[0].y
                                + GameState.canvasHeight / 2, 0);
                drawFramedText(graphics);
            }
            // Dialogue that the player advances with a key; update moves the page forward on the
            // configured close key.
            if (GameState.dialogueOpen) {
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.update();
                    GameMain.dialogueSheet.paint(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
                }
                graphics.setColor(0xFF);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2 - 1,
                        GameMain.dialogueCells[0].y + GameState.canvasHeight / 2, 0);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2 + 1,
                        GameMain.dialogueCells[0].y + GameState.canvasHeight / 2, 0);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2, GameMain.dialogueCells[0].y
                                + GameState.canvasHeight / 2 - 1, 0);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2, GameMain.dialogueCells[0].y
                                + GameState.canvasHeight / 2 + 1, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(
                        speakerName,
                        GameMain.dialogueCells[0].x + GameMain.dialogueCells[0].width / 2
                                - GameState.smallFont.stringWidth(speakerName) / 2
                                + GameState.canvasWidth / 2, GameMain.dialogueCells[0].y
                                + GameState.canvasHeight / 2, 0);
                drawFramedText(graphics);
            } else if (GameState.promptOpen) {
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.update();
                    GameMain.dialogueSheet.paint(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
                }

                // A yes or no prompt draws its text near the bottom box, with the two soft-key
                // labels in the bottom corners.
                drawText(graphics, GameMain.sideMargin,
                        GameState.screenHeight - GameMain.textBoxHeight
                                + GameMain.boxMargin);
                graphics.setColor(ColorPalette.colors[0]);
                UiDraw.drawText(graphics, GameState.promptLeft,
                        GameMain.sideMargin, GameState.screenHeight
                                - GameMain.boxMargin, Graphics.LEFT | Graphics.BOTTOM);
                UiDraw.drawText(graphics, GameState.promptRight, GameState.screenWidth
                        - GameMain.sideMargin, GameState.screenHeight
                        - GameMain.boxMargin, Graphics.BOTTOM | Graphics.RIGHT);
            } else if (GameState.choiceOpen)
                drawChoiceMenu(graphics);
            else if (GameState.creditsShowing) {
                graphics.setColor(0);
                graphics.fillRect(0, 0,
                        GameState.screenWidth, GameState.screenHeight);
                drawCredits(graphics);
            }
            // Screen effects are drawn only over the map manager scene.
            if (currentState instanceof MapManager)
                for (int i = 0; i < GameState.screenEffects.size(); ++i)
                    ((Entity) GameState.screenEffects.elementAt(i)).paint(graphics,
                            0, 0);
            // With no toast showing, the first queued toast is taken. A showing toast is dropped
            // once more than its duration in milliseconds has passed since its startTime, and the
            // next one is taken in the same step.
            if (!GameState.toastShowing) {
                if (GameState.toastQueue.size() > 0)
                    advanceToast();
            } else {
                final MessageBox toast = GameState.currentToast;
                if (System.currentTimeMillis() - toast.startTime > toast.duration)
                    advanceToast();
                else
                    GameState.currentToast.draw(graphics);
            }
            if (GameState.bannerShowing) {
                // Each banner shows for 30 frames. Then the next queued text replaces it, or the
                // banner closes if the queue is empty, and the timer starts again.
                if (++GameState.bannerTimer > 30) {
                    if (GameState.bannerQueue.size() != 0) {
                        GameState.bannerShowing = true;
                        GameState.bannerText = (String) GameState.bannerQueue
                                .elementAt(0);
                        // It removes the first element equal to the text, which is the one just
                        // taken from the front.
                        GameState.bannerQueue.removeElement(GameState.bannerText);
                    } else {
                        GameState.bannerShowing = false;
                        GameState.bannerText = null;
                    }
                    GameState.bannerTimer = 0;
                } else {
                    // Blinks the map name: hidden on every fourth frame
                    if (GameState.bannerTimer % 4 != 0 && GameState.bannerText != null) {
                        graphics.setColor(ColorPalette.altColors[0]);
                        UiDraw.drawOutlinedText(
                                graphics,
                                GameState.bannerText,
                                GameState.screenWidth / 2 + hudCells[8].x
                                        + (hudCells[8].width - GameState.smallFont
                                                .stringWidth(GameState.bannerText))
                                        / 2, GameState.screenHeight / 2
                                        + hudCells[8].y, 0,
                                16711680, 16777215);
                    }
                }
            }
            // The purchase confirmation covers the whole screen. Option 1 and option 2 each get
            // their own question line, and any other option shows only the confirm label at bottom
            // left and the back label at bottom right.
            if (smsShown) {
                graphics.setColor(0);
                graphics.setClip(0, 0, GameState.screenWidth,
                        GameState.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0,
                        GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(16777215);
                if (selectedOption == 1)
                    graphics
                            .drawString(messages[0],
                                    GameState.screenWidth >> 1,
                                    (GameState.screenHeight >> 1) - 20, 17);
                else if (selectedOption == 2)
                    graphics.drawString(
                            messages[1],
                            GameState.screenWidth >> 1,
                            (GameState.screenHeight >> 1) + 30 - 20, 17);
                graphics.drawString(messages[2], 3,
                        GameState.screenHeight - GameState.smallFontHeight, 20);
                graphics.drawString(messages[3], GameState.screenWidth
                        - GameState.largeFont.stringWidth(messages[3]),
                        GameState.screenHeight - GameState.smallFontHeight, 20);
            }
        }
    }

    /**
     * Snaps the wipe back to fully open: the targets and current edges on the left and top become
     * 0, and those on the right and bottom become the screen size, so no bar is drawn.
     */
    public final void reset() {
        topHeight = (leftWidth = (topTarget = (leftTarget = 0)));
        rightEdge = (rightTarget = GameState.screenWidth);
        bottomEdge = (bottomTarget = GameState.screenHeight);
    }

    /**
     * Each call moves every edge one pixel toward its target and then fills black bars outside the
     * rectangle they form. The top and bottom bars reach 20 pixels past the screen edge. The side
     * bars are drawn only where the open rectangle has height. Example: with topTarget 40 from 0
     * and two calls per frame, the top bar closes in 20 frames.
     */
    private void drawWipe(final Graphics graphics) {
        if (leftWidth < leftTarget)
            ++leftWidth;
        else if (leftWidth > leftTarget)
            --leftWidth;
        if (rightEdge > rightTarget)
            --rightEdge;
        else if (rightEdge < rightTarget)
            ++rightEdge;
        if (topHeight < topTarget)
            ++topHeight;
        else if (topHeight > topTarget)
            --topHeight;
        if (bottomEdge > bottomTarget)
            --bottomEdge;
        else if (bottomEdge < bottomTarget)
            ++bottomEdge;
        graphics.setColor(0);
        if (topHeight > 0)
            graphics.fillRect(0, -20, GameState.screenWidth,
                    topHeight + 20);
        if (GameState.screenHeight - bottomEdge > 0)
            graphics.fillRect(0, bottomEdge, GameState.screenWidth,
                    GameState.screenHeight - bottomEdge + 20);
        if (bottomEdge - topHeight > 0)
            graphics.fillRect(0, topHeight, leftWidth, bottomEdge - topHeight);
        if (bottomEdge - topHeight > 0 && GameState.screenWidth - rightEdge > 0)
            graphics.fillRect(rightEdge, topHeight, GameState.screenWidth - rightEdge,
                    bottomEdge - topHeight);
    }

    /**
     * Takes the first queued toast and makes it current. With an empty queue it clears the current
     * toast and the showing flag.
     */
    public static void advanceToast() {
        if (GameState.toastQueue.size() != 0) {
            GameState.toastShowing = true;
            final MessageBox toast = (MessageBox) GameState.toastQueue
                    .elementAt(0);
            GameState.currentToast = toast;
            GameState.toastQueue.removeElement(toast);
        } else {
            GameState.toastShowing = false;
            GameState.currentToast = null;
        }
    }

    /**
     * Even counter values fill the screen with flashColor. Odd values fill with flashColorAlt,
     * except when it equals 6636321, in which case nothing is drawn. Mode 0 subtracts 2, which
     * keeps the parity, so a counter starting at 6 gives a solid flash on every frame; any other
     * mode subtracts 1 and alternates the two colors.
     */
    public static void drawFlash(final Graphics graphics) {
        if (flashCounter % 2 == 0) {
            graphics.setColor(flashColor);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        } else if (flashColorAlt != 6636321) {
            graphics.setColor(flashColorAlt);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
        if (flashMode == 0)
            flashCounter -= 2;
        else
            --flashCounter;
    }

    /**
     * Draws frame 0 of the effect sheet at the screen center while the count is positive.
     * Otherwise it pins the count at 0, and the decrement that follows leaves it at -1.
     */
    public static void drawEffect(final Graphics graphics) {
        if (GameMain.effectCount > 0)
            GameMain.effectSheet.getFrame(0).paint(graphics, GameState.canvasWidth / 2,
                    GameState.canvasHeight / 2);
        else
            GameMain.effectCount = 0;
        --GameMain.effectCount;
    }

    // Splits text into lines that fit the given width; '|' forces a line break
    private void wrapText(final String text, final int width) {
        // Width is checked before each character is added, so a line may end one character past
        // the limit. The character that caused the break starts the next line, and a '|' is
        // dropped. Example: a width of 210 gives a limit of 185 pixels. The last buffer is always
        // added, so empty text gives one empty line.
        tipLines.removeAllElements();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); ++i)
            if (GameState.smallFont.stringWidth(sb.toString()) > width - 25
                    || text.charAt(i) == '|') {
                tipLines.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (text.charAt(i) != '|')
                    sb.append(text.charAt(i));
            } else
                sb.append(text.charAt(i));
        tipLines.addElement(sb.toString());
    }

    /**
     * Forces a repaint right away through the canvas; setCanvas must have been called first.
     */
    public final void flushMap() {
        repaintNow();
    }

    /**
     * The order of steps matters: the old scene is kept in previousState, optionally disposed,
     * then the new scene is optionally initialized, music is optionally updated, and keys are
     * reset so a press that caused the switch does not reach the new scene. updateMusic compares
     * previousState, so it must run after the fields are updated.
     */
    public final void setGameState(final GameScene currentState,
            final boolean disposePrevious, final boolean initNext, final boolean updateMusic) {
        if (GameConfig.debug)
            System.out.print("====SimpleGame.setGameState from" + this.currentState + " ");
        previousState = this.currentState;
        this.currentState = currentState;
        if (GameConfig.debug)
            System.out.println(("====to " + this.currentState));
        if (disposePrevious) {
            if (GameConfig.debug)
                System.out.println(("====" + previousState + " clear"));
            previousState.dispose();
        }
        if (initNext) {
            if (GameConfig.debug)
                System.out.println(("====" + this.currentState + " init"));
            this.currentState.init();
        }
        stateChanged = false;
        if (updateMusic && GameState.soundEnabled)
            updateMusic();
        GameState.resetKeys();
    }

    /**
     * Stops and closes the player and drops it, so the next updateMusic builds a new one.
     */
    public final void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    /**
     * When true, paint skips the current scene, except for the cutscene; the overlays are still
     * drawn.
     */
    public final void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * It works in two passes. First it decides the wanted track from the scene that was left and
     * the scene that was entered. It then rebuilds the player only when none exists or the wanted
     * track differs from the one playing. Moving from the game menu back to the map asks for the
     * track already playing, so the music carries on with no restart.
     */
    public final void updateMusic() {
        if (previousState != null && previousState.equals(gameMenuScreen)
                && currentState.equals(mapManager)) {
            MidiPlayer.wantedTrack = MidiPlayer.trackName;
        } else if (currentState.equals(menuScreen)) {
            // A menuIndex of 255 selects "TT_1" on the menu; any other value selects "fengmian".
            if (menuScreen.menuIndex == 255)
                MidiPlayer.wantedTrack = "TT_1";
            else
                MidiPlayer.wantedTrack = "fengmian";
        } else if (currentState.equals(mapManager)
                || currentState.equals(gameMenuScreen)
                || currentState.equals(cutscene)) {
            // For map scenes, map 0 and terrain types 0 to 5 all give "TT_1"; any other terrain
            // gives "-1", which no branch below plays.
            if (DungeonMap.currentMap == 0)
                MidiPlayer.wantedTrack = "TT_1";
            else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 0)
                MidiPlayer.wantedTrack = "TT_1";
            else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 1)
                MidiPlayer.wantedTrack = "TT_1";
            else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 2)
                MidiPlayer.wantedTrack = "TT_1";
            else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 3)
                MidiPlayer.wantedTrack = "TT_1";
            else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 4)
                MidiPlayer.wantedTrack = "TT_1";
            else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 5)
                MidiPlayer.wantedTrack = "TT_1";
            else
                MidiPlayer.wantedTrack = "-1";
        } else if (currentState.equals(worldMapScreen))
            MidiPlayer.wantedTrack = "TT_1";
        else
            MidiPlayer.wantedTrack = "-1";
        if (musicPlayer == null
                || !MidiPlayer.wantedTrack.equals(MidiPlayer.trackName)) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
            }
            // If no branch below matches, player stays null and trackName keeps its old value, so
            // the music stays off and later calls take this path again.
            MidiPlayer player = null;
            if (currentState.equals(menuScreen)) {
                if (menuScreen.menuIndex == 255) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else {
                    player = new MidiPlayer("fengmian");
                    MidiPlayer.trackName = "fengmian";
                }
            } else if (currentState.equals(mapManager)
                    || currentState.equals(gameMenuScreen)
                    || currentState.equals(cutscene)) {
                if (DungeonMap.currentMap == 0) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 0) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 1) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 2) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 3) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 4) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                } else if (MapScreen.terrainTypeOf(DungeonMap.currentMap) == 5) {
                    player = new MidiPlayer("TT_1");
                    MidiPlayer.trackName = "TT_1";
                }
            } else if (currentState.equals(worldMapScreen)) {
                player = new MidiPlayer("TT_1");
                MidiPlayer.trackName = "TT_1";
            }
            debugText = MidiPlayer.trackName + " " + String.valueOf(player);
            this.musicPlayer = player;
            // A new player does not start while paused; resume calls this method again, and
            // playback starts then.
            if (this.musicPlayer != null && !paused)
                this.musicPlayer.play();
            if (GameConfig.debug)
                System.out.println("play");
        }
    }

    /**
     * The box is three quarters of the screen wide, starts at one eighth of the width, and is
     * centered vertically. Its height fits the text lines, the options and one spare line.
     * Example: 2 text lines, 3 options and a 16 pixel font give 96; on a 320 pixel screen the top
     * is (320 - 96) >> 1 = 112, because shift binds more loosely than minus.
     */
    private void drawChoiceMenu(final Graphics graphics) {
        final int boxHeight = (GameState.textLines.length + GameState.choiceOptions.length + 1)
                * GameState.smallFontHeight;
        UiDraw.drawFrame(graphics, GameState.screenWidth >> 3, GameState.screenHeight
                - boxHeight >> 1, (GameState.screenWidth >> 2) * 3, boxHeight);
        // linesPerPage is raised for a moment so that drawText shows every text line, then set
        // back to 2 for the paged dialogue.
        GameMain.linesPerPage = GameState.textLines.length;
        drawText(graphics, (GameState.screenWidth >> 3) + GameMain.sideMargin,
                (GameState.screenHeight - boxHeight >> 1) + GameMain.boxMargin);
        GameMain.linesPerPage = 2;
        for (int i = 0; i < GameState.choiceOptions.length; ++i) {
            // The highlighted option is the value of the global script variable that update
            // changes with up and down; it is drawn red and the others white.
            final int index = Hud.getGlobalVariable(ScriptNames.names[2]).getValue();
            if (index == i)
                graphics.setColor(16711680);
            else
                graphics.setColor(16777215);
            UiDraw.drawText(graphics, GameState.choiceOptions[i], GameState.screenWidth >> 2,
                    (GameState.screenHeight - boxHeight >> 1)
                            + GameState.smallFontHeight / 2
                            + (GameState.textLines.length + i) * GameState.smallFontHeight,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Only lines whose y is strictly inside the screen are drawn. The text moves up by scrollStep
     * every scrollDivisor frames; with the defaults of 1 and 2 that is 1 pixel every 2 frames. The
     * credits close once the last line's bottom has gone above y 0.
     */
    private void drawCredits(final Graphics graphics) {
        graphics.setColor(16777215);
        for (int i = 0; i < GameState.textLines.length; ++i)
            if (GameState.creditsY + i * graphics.getFont().getHeight() > 0
                    && GameState.creditsY + i * graphics.getFont().getHeight() < GameState.screenHeight)
                UiDraw.drawText(graphics, GameState.textLines[i], GameState.creditsX, GameState.creditsY
                        + i * graphics.getFont().getHeight(), 20);
        if (creditsSheet != null) {
            // The credits sheet, if one was set, keeps animating centered behind the skip label.
            creditsSheet.advanceFrame(0, -1);
            creditsSheet.paint(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
        }
        scrollTick = (scrollTick + 1) % scrollDivisor;
        if (scrollTick == 0)
            GameState.creditsY -= scrollStep;
        if (GameState.creditsY + GameState.textLines.length * graphics.getFont().getHeight() < 0)
            hideCredits();
        graphics.setColor(16777215);
        UiDraw.drawText(graphics, "\u8df3\u8fc7", GameState.screenWidth, GameState.screenHeight,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Closes the credits and releases their sheet; the scroll position and step are not reset.
     */
    private void hideCredits() {
        GameState.creditsShowing = false;
        if (creditsSheet != null) {
            creditsSheet.release();
            creditsSheet = null;
        }
    }

    // Typewriter output of the current page, one more character per call
    private void drawText(final Graphics graphics, int baseX, int y) {
        // The characters on earlier pages are added up to give the character offset where this
        // page starts, and that offset picks the starting color. colorOffsets holds rising start
        // offsets for the entries of textColors, and colorOffsets[0] must not be above the page
        // start, or index j - 1 would be -1. Example: offsets {0, 10} and page start 4 give
        // textColors[0]; a page start of 12 gives the last color.
        ++charsShown;
        graphics.setColor(16777215);
        final int lineStartX = baseX;
        final int height = graphics.getFont().getHeight();
        int len = 0;
        int count = 0;
        for (int i = 0; i < pageIndex; ++i)
            len += GameState.textLines[i].length();
        if (len <= GameState.colorOffsets[GameState.colorOffsets.length - 1]) {
            for (int j = 0; j < GameState.colorOffsets.length; ++j)
                if (len < GameState.colorOffsets[j]) {
                    graphics.setColor(GameState.textColors[j - 1]);
                    break;
                }
        } else
            graphics.setColor(GameState.textColors[GameState.colorOffsets.length - 1]);
        for (int k = pageIndex; k < GameState.textLines.length
                && k < pageIndex + linesPerPage; ++k) {
            for (int l = 0; l < GameState.textLines[k].length(); ++l) {
                int mark = 0;
                // The color changes exactly when the running offset reaches one of the listed
                // starts.
                while (mark < GameState.colorOffsets.length) {
                    if (len == GameState.colorOffsets[mark]) {
                        graphics.setColor(GameState.textColors[mark]);
                        break;
                    }
                    ++mark;
                }
                final char ch = GameState.textLines[k].charAt(l);
                graphics.drawChar(ch, baseX, y, 20);
                baseX += graphics.getFont().charWidth(ch);
                ++len;
                ++count;
                // Drawing stops after charsShown characters, so the page fills in one character
                // per frame; once charsShown passes the page length, the whole page is drawn.
                if (count == charsShown)
                    return;
            }
            baseX = lineStartX;
            y += height;
        }
    }

    // Like drawText, but each line starts at the position of its button frame
    private void drawFramedText(final Graphics graphics) {
        ++charsShown;
        // Cell 0 holds the speaker name, so line k of the page is drawn at cell 1 + k. The sheet
        // therefore needs at least linesPerPage + 1 cells.
        int start = 1;
        graphics.setColor(16777215);
        graphics.getFont().getHeight();
        int count = 0;
        int shown = 0;
        for (int i = 0; i < pageIndex; ++i)
            count += GameState.textLines[i].length();
        if (count <= GameState.colorOffsets[GameState.colorOffsets.length - 1]) {
            for (int j = 0; j < GameState.colorOffsets.length; ++j)
                if (count < GameState.colorOffsets[j]) {
                    graphics.setColor(GameState.textColors[j - 1]);
                    break;
                }
        } else
            graphics.setColor(GameState.textColors[GameState.colorOffsets.length - 1]);
        for (int k = pageIndex; k < GameState.textLines.length
                && k < pageIndex + linesPerPage; ++k) {
            final int baseY = dialogueCells[start].y + GameState.canvasHeight / 2;
            int baseX = dialogueCells[start].x + GameState.canvasWidth / 2;
            for (int l = 0; l < GameState.textLines[k].length(); ++l) {
                int mark = 0;
                while (mark < GameState.colorOffsets.length) {
                    if (count == GameState.colorOffsets[mark]) {
                        graphics.setColor(GameState.textColors[mark]);
                        break;
                    }
                    ++mark;
                }
                final char ch = GameState.textLines[k].charAt(l);
                graphics.drawChar(ch, baseX, baseY, 20);
                baseX += graphics.getFont().charWidth(ch);
                ++count;
                ++shown;
                if (shown == charsShown)
                    return;
            }
            ++start;
        }
    }

    /**
     * Each step runs in a fixed order, and each earlier step can end the frame: a pending purchase
     * result, then the purchase overlay, then the splash, pause, loading and frozen frames. After
     * those come the auto text timing and either the script manager or the open dialogue, choice,
     * prompt or credits. The current scene updates last.
     */
    public final void update() {
        if (menuOpen) {
            smsShown = false;
            String string = "";
            // A result of -1 means no answer yet, so the purchase stays pending and nothing else
            // runs this frame. Results 0, 1, 3 and 4 grant nothing: option 0 then shows script
            // page 3 and option 4 returns to the main menu. Results 2 and 5 grant the reward for
            // the chosen option. Any other value leaves the purchase pending.
            switch (OrderCanvas.lastResult) {
            case -1:
                return;
            case 0:
            case 1:
            case 3:
            case 4:
                switch (selectedOption) {
                case 0:
                    ScriptManager.showPage(3);
                    break;
                case 4:
                    mapManager.state = 0;
                    menuScreen.resetMenu(2);
                    // Option 4 leaves the map for the main menu, disposing the map scene and
                    // starting the menu music.
                    setGameState(menuScreen, true, true, true);
                    break;
                default:
                    break;
                }
                menuOpen = false;
                paymentDialog = null;
                return;
            case 2:
            case 5:
                switch (selectedOption) {
                    case 0:
                        // The reward at rewards[selectedOption] names the grant for options 0 to
                        // 4. Options 0 and 3 also set persisted unlock flags, and flag 4 is the
                        // one loadSettings copies into Hero.doubleExp.
                        unlocked[0] = true;
                        bonusPoints += 4;
                        string = rewards[selectedOption];
                        Hero.gold += 1000;
                        break;
                    case 1:
                        Hero.essence += 3000;
                        bonusPoints += 2;
                        string = rewards[selectedOption];
                        break;
                    case 2:
                        Hero.gold += 5000;
                        bonusPoints += 2;
                        string = rewards[selectedOption];
                        break;
                    case 3:
                        Hero.essence += 1000;
                        Hero.doubleExp = true;
                        unlocked[4] = true;
                        bonusPoints += 2;
                        string = rewards[selectedOption];
                        break;
                    case 4:
                        ((Fighter) mapManager.getMainHero()).hero.revive();
                        ((Fighter) mapManager.getMainHero()).hero.refreshStats();
                        ((Fighter) mapManager.getMainHero()).setState(0);
                        ((Fighter) mapManager.getMainHero()).defeated = false;
                        ((Fighter) mapManager.getMainHero()).invulnerableTime = 120;
                        mapManager.state = 0;
                        string = rewards[selectedOption];
                        break;
                    default:
                        break;
                }
                // The unlock flags and the hero's gold, essence and weapon stage are stored on
                // every grant. The game itself is saved to slot 0 only from map 28 on; below that,
                // saveGame is never called, because && stops at the first false test.
                saveSettings();
                if (DungeonMap.currentMap >= 28 && saveManager.saveGame(0)) {
                    Hud.enqueueMessage(string + ",\u6e38\u620f\u5df2\u4fdd\u5b58", true,
                            false);
                } else
                    Hud.enqueueMessage(string + ",\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f", true,
                            false);
                saveStats();
                menuOpen = false;
                paymentDialog = null;
                break;
            default:
                break;
            }
            return;
        }
        if (smsShown) {
            // The left soft key confirms and starts the purchase; the right soft key only closes
            // the overlay.
            if (GameState.isLeftSoftKey()) {
                smsShown = false;
                startPayment(selectedOption);
                return;
            }
            if (GameState.isRightSoftKey())
                smsShown = false;
            return;
        }
        // The splash keeps updating while the menu screen is in state 0.
        if (menuScreen.state == 0)
            splashScreen.update();
        if (paused) {
            // Any key press ends the pause and is then dropped, so it does not also act in the
            // game.
            if (GameState.isKeyDown()) {
                resume();
                GameState.resetKeys();
            }
            return;
        }
        if (loadProgress < 100)
            return;
        if (GameMain.pauseFrames > 0) {
            GameMain.pauseFrames--;
            return;
        }
        if (GameMain.textShowing) {
            if (!GameMain.textDone) {
                // Adds up the lengths of up to three lines from pageIndex; the page counts as
                // fully shown once charsShown reaches that sum.
                int pageChars = GameState.textLines[pageIndex].length();
                if (GameState.textLines.length > pageIndex + 1)
                    pageChars += GameState.textLines[pageIndex + 1].length();
                if (GameState.textLines.length > pageIndex + 2)
                    pageChars += GameState.textLines[pageIndex + 2].length();
                if (GameMain.charsShown >= pageChars) {
                    GameMain.charsShown = pageChars;
                    // On the last page the text is marked done. Otherwise pageTicks counts 5 down
                    // to -1, so the next page opens on the sixth update, and the counter is reset
                    // to 5.
                    if (pageIndex + GameMain.linesPerPage >= GameState.textLines.length)
                        GameMain.textDone = true;
                    else if (--GameMain.pageTicks < 0) {
                        GameMain.pageTicks = 5;
                        GameMain.charsShown = 0;
                        pageIndex += GameMain.linesPerPage;
                    }
                }
            } else if (--GameMain.textHold < 0) {
                pageIndex = 0;
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.release();
                    GameMain.dialogueSheet = null;
                }
                GameMain.textShowing = false;
            }
        }
        // Scripts run only when no modal text, choice, prompt, credits or story is active and no
        // visible toast is shown.
        if (!MapManager.storyPlaying && !GameState.dialogueOpen && !GameState.choiceOpen && !GameState.promptOpen && !GameState.creditsShowing) {
            if (!GameState.toastShowing || !GameState.currentToast.visible)
                scriptManager.update();
        } else {
            if (GameState.dialogueOpen) {
                int keyHit = 0;
                // A closeKey of 0, 1, 3, 7 or 9 needs that digit key. After one match it becomes
                // 5, so later pages take the fire key. Other values never close the dialogue.
                switch (Hud.closeKey) {
                case 0:
                case 1:
                case 3:
                case 7:
                case 9:
                    if (GameState.digitKey() == Hud.closeKey) {
                        keyHit = 1;
                        Hud.closeKey = 5;
                    }
                    break;
                case 5:
                    if (GameState.isFireKey())
                        keyHit = 1;
                    break;
                default:
                    break;
                }
                // The first press fills in the rest of the page. The next press moves to the next
                // page, or on the last page releases the sheet and closes the dialogue.
                if (keyHit != 0) {
                    int pageChars = GameState.textLines[pageIndex].length();
                    if (GameState.textLines.length > pageIndex + 1)
                        pageChars += GameState.textLines[pageIndex + 1].length();
                    if (GameState.textLines.length > pageIndex + 2)
                        pageChars += GameState.textLines[pageIndex + 2].length();
                    if (charsShown < pageChars)
                        charsShown = pageChars;
                    else if (pageIndex + linesPerPage >= GameState.textLines.length) {
                        pageIndex = 0;
                        if (dialogueSheet != null) {
                            dialogueSheet.release();
                            dialogueSheet = null;
                        }
                        GameState.dialogueOpen = false;
                    } else {
                        charsShown = 0;
                        pageIndex += GameMain.linesPerPage;
                        if (GameConfig.debug)
                            System.out.println(("nextLine maxline="
                                    + GameMain.linesPerPage
                                    + " start=" + pageIndex));
                    }
                }
            } else if (GameState.creditsShowing) {
                if (GameState.isRightSoftKey())
                    hideCredits();
                else
                    scrollStep = 2;
            } else if (GameState.choiceOpen) {
                // Up and down wrap around the options. For example, with 3 options, up from 0
                // gives (0 + 3 - 1) % 3 = 2, and fire closes the menu with the variable left on
                // the chosen index.
                final ScriptVariable choice = Hud.getGlobalVariable(ScriptNames.names[2]);
                if (GameState.isUpKey())
                    choice.setValue((choice.getValue()
                            + GameState.choiceOptions.length - 1)
                            % GameState.choiceOptions.length);
                else if (GameState.isDownKey())
                    choice.setValue((choice.getValue()
                            + GameState.choiceOptions.length + 1)
                            % GameState.choiceOptions.length);
                else if (GameState.isFireKey())
                    GameState.choiceOpen = false;
            } else if (GameState.promptOpen) {
                // The prompt answer goes into the same global variable: 0 for OK and 1 for the
                // right soft key.
                final ScriptVariable choice = Hud.getGlobalVariable(ScriptNames.names[2]);
                if (GameState.isOkKey()) {
                    choice.setValue(0);
                    GameState.promptOpen = false;
                } else if (GameState.isRightSoftKey()) {
                    choice.setValue(1);
                    GameState.promptOpen = false;
                }
            }
            // Keys are cleared after modal handling, so the current scene's update later in this
            // frame does not act on the same press.
            GameState.resetKeys();
        }
        updateState();
    }

    /**
     * A visible toast takes input first: OK dismisses it and the key is cleared. The current scene
     * updates only on frames when no visible toast is shown.
     */
    public final void updateState() {
        if (loadProgress >= 100) {
            if (GameState.toastShowing && GameState.currentToast.visible) {
                if (GameState.isOkKey()) {
                    advanceToast();
                    GameState.resetKeys();
                }
            } else
                currentState.update();
        }
    }

    public final void exitGame() {
        canvas.stop();
    }

    public final void setCanvas(final Repaintable canvas) {
        this.canvas = canvas;
    }

    public final void repaintNow() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Stops the music only when sound is on; resume asks updateMusic to rebuild it.
     */
    public final void pause() {
        if (GameState.soundEnabled)
            stopMusic();
        paused = true;
    }

    public final void resume() {
        paused = false;
        if (GameState.soundEnabled)
            updateMusic();
    }

    public final void keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
        if (smsShown) {
            return;
        }
    }

    public final void keyReleased(final int keyCode) {
        super.keyReleased(keyCode);
    }

    public final void pointerPressed(final int x, final int y) {
        GameState.clearKey();
    }

    /**
     * While the purchase overlay is up, the taps are tested against 60 pixel squares in the
     * bottom-left and bottom-right corners. The first test starts the purchase and the second
     * closes the overlay. A tap on the game goes to the current scene and, while a visible toast
     * shows, also sets key code -5.
     */
    public final void pointerReleased(final int n, final int n2) {
        if (smsShown) {
            if (GameUtils.isFarFromRect(n, n2, 0, GameState.screenHeight - 60, 60, 60)) {
                smsShown = false;
                startPayment(selectedOption);
            } else if (GameUtils.isFarFromRect(n, n2, GameState.screenWidth - 60,
                    GameState.screenHeight - 60, 60, 60))
                smsShown = false;
            return;
        }
        currentState.handlePointer(n, n2);
        if (GameState.toastShowing && GameState.currentToast.visible)
            GameState.setKey(-5);
    }

    /**
     * Empties the toast queue and clears the showing flag; currentToast keeps its reference.
     */
    public static void clearToasts() {
        GameState.toastQueue.removeAllElements();
        GameState.toastShowing = false;
    }

    public static void clearPrompts() {
        GameState.bannerQueue.removeAllElements();
        GameState.bannerShowing = false;
    }

    // Record 1 of "lj2": unlock flags followed by the bonus points
    private void loadSettings() {
        try {
            RecordStore recordStore = null;
            recordStore = RecordStore.openRecordStore("lj2",
                    true);
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < unlocked.length; ++i)
                    unlocked[i] = false;
                bonusPoints = 0;
            } else {
                final byte[] record = new byte[recordStore
                        .getRecordSize(1)];
                recordStore.getRecord(1, record, 0);
                ByteArrayInputStream byteArrayInputStream = null;
                DataInputStream dataInputStream = null;
                byteArrayInputStream = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                for (int j = 0; j < unlocked.length; ++j)
                    unlocked[j] = dataInputStream.readBoolean();
                bonusPoints = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            // Double experience is restored from unlock flag 4 whether or not a record existed.
            Hero.doubleExp = unlocked[4];
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveSettings() {
        try {
            // The store is opened without creating it, so this needs loadSettings to have created
            // it first; otherwise the exception is printed and nothing is saved.
            final RecordStore openRecordStore = RecordStore.openRecordStore("lj2", false);
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < unlocked.length; ++i)
                dataOutputStream.writeBoolean(unlocked[i]);
            dataOutputStream.writeInt(bonusPoints);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The first save adds the record, which gets ID 1 in a new store; later saves
            // overwrite record 1.
            if (openRecordStore.getNumRecords() == 0)
                openRecordStore.addRecord(byteArray, 0, byteArray.length);
            else
                openRecordStore.setRecord(1,
                        byteArray, 0, byteArray.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            openRecordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Record 1 of "smswp": three ints of Hero
    public static void loadStats() {
        // The field order of gold, essence and weapon stage must match saveStats. An empty store
        // leaves the Hero fields as they are.
        try {
            RecordStore recordStore = null;
            recordStore = RecordStore
                    .openRecordStore("smswp", true);
            if (recordStore.getNumRecords() != 0) {
                final byte[] record = new byte[recordStore
                        .getRecordSize(1)];
                recordStore.getRecord(1, record, 0);
                ByteArrayInputStream byteArrayInputStream = null;
                DataInputStream dataInputStream = null;
                byteArrayInputStream = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                Hero.gold = dataInputStream.readInt();
                Hero.essence = dataInputStream.readInt();
                Hero.weaponStage = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes three ints, twelve bytes, into record 1 of "smswp", and creates the store and the
     * record on first use.
     */
    public static void saveStats() {
        try {
            RecordStore openRecordStore = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            openRecordStore = RecordStore.openRecordStore("smswp", true);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(Hero.gold);
            dataOutputStream.writeInt(Hero.essence);
            dataOutputStream.writeInt(Hero.weaponStage);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (openRecordStore.getNumRecords() == 0)
                openRecordStore.addRecord(byteArray, 0, byteArray.length);
            else
                openRecordStore.setRecord(1,
                        byteArray, 0, byteArray.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            openRecordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only remembers the option and shows the confirmation overlay; the purchase starts when the
     * player confirms it in update or pointerReleased.
     */
    public final void showSms(final int selectedOption) {
        System.out.println("----showSms");
        this.selectedOption = selectedOption;
        smsShown = true;
    }

    /**
     * Builds the order dialog with the price and channel code at the option's index, then starts
     * it. The outcome is not returned here; update polls OrderCanvas.lastResult on each frame
     * while menuOpen is true.
     */
    public final void startPayment(final int selectedOption) {
        smsShown = false;
        this.selectedOption = selectedOption;
        menuOpen = true;
        System.out.println("\u8ba1\u8d39\u5f00\u59cb");
        paymentDialog = new OrderCanvas(MainLet.instance,
                MainLet.instance.display,
                MainLet.instance.canvas,
                selectedOption,
                PaymentData.prices[selectedOption],
                PaymentData.channelCodes[selectedOption], 1, 0);
        System.out.println("\u8ba1\u8d39\u7ed3\u675f");
        paymentDialog.start2();
    }

    /**
     * Callback from the MBox client. Response code 0 queues one message and any other code queues
     * a different one; either way the uploading flag is cleared.
     */
    public final void notify(final int n, final ResponseInfo responseInfo) {
        if (responseInfo.getCode() == 0)
            Hud.enqueueMessageNoWait("\u4e0a\u4f20\u6210\u529f", true);
        else
            Hud.enqueueMessageNoWait("\u4e0a\u4f20\u5931\u8d25", true);
        GameMain.uploading = false;
    }

    static {
        // Loads the effect sheet that drawEffect paints, once per class load.
        effectSheet = new AnimationPlayer("/EG13");
        GameMain.shakeStep = 1;
        GameMain.loadProgress = 100;
        GameMain.debugText = "";

        GameMain.linesPerPage = 2;
        GameMain.boxMargin = 5;
        // The box fits three small-font lines plus a margin above and below; for example, a 16
        // pixel font gives 48 + 10 = 58.
        GameMain.textBoxHeight = GameState.smallFontHeight * 3 + (GameMain.boxMargin << 1);
        GameMain.sideMargin = 25;
        GameMain.textShowing = false;
        GameMain.textDone = false;
        GameMain.textHold = 10;
        GameMain.pageTicks = 5;
        GameMain.uploading = false;
    }
}
