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

public final class GameMain extends GameCanvasBase implements InfoListener {
    public static GameMain instance;
    public TitleScreen titleScreen;
    public MenuScreen menuScreen;
    public MapScreen mapScreen;
    public BattleScreen battleScreen;
    public ShopScreen shopScreen;
    public LoadScreen loadScreen;
    public CardScreen cardScreen;
    public ActionScreen actionScreen;
    public StartScreen startScreen;
    public MusicPlayer musicPlayer;
    public ResourceLoader resourceLoader;
    public static MBoxClient mboxClient;
    public Vector listeners;
    private Frame[] sprites;
    public static Animation spriteSheet;
    public static Frame[] buttons;
    public static String overlayText;
    public GameState currentState;
    public GameState previousState;
    private String[] messages;
    public int leftTarget;
    public int topTarget;
    public int targetX;
    public int targetY;
    public int leftWidth;
    public int topHeight;
    public int curX;
    public int curY;
    public static int effectCount;
    private static Animation effectSheet;
    public static int pauseFrames;
    public static int counter;
    public static int shakeFrames;
    public static byte shakeMode;
    public static int shakeOffset;
    private static int shakeX;
    private boolean shakeFlipA;
    private boolean shakeFlipB;
    public static byte shakeStep;
    public static int flashMode;
    public static int flashCounter;
    public static int flashColor;
    public static int flashColorAlt;
    public static int loadProgress;
    public static int loadTarget;
    private int tipIndex;
    private String[] tips;
    public static String toastText;
    private Vector lines;
    private boolean hidden;
    private int lineLimit;
    private boolean stateChanged;
    private int scrollStep;
    private int scrollTick;
    private int scrollDivisor;
    public Animation creditsSheet;
    private int wipeFrame;
    private int pageIndex;
    private static int linesPerPage;
    public static int charsShown;
    private static int marginX;
    private static int lineHeight;
    public static int sideMargin;
    public static boolean textShowing;
    private static boolean textDone;
    public static int textHold;
    private static int pageTicks;
    private DisplayCanvas canvas;
    private boolean paused;
    public boolean[] unlocked;
    public int bonusPoints;
    private String[] rewards;
    private boolean menuOpen;
    private int selectedOption;
    private PaymentDialog paymentDialog;
    private boolean smsShown;
    private static boolean uploading;

    public GameMain() {
        listeners = new Vector<>();
        currentState = new EmptyState();
        Runtime.getRuntime();
        messages = new String[] { "\u7cbe\u5143\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u7cbe\u5143\uff1f ",
                "\u91d1\u94b1\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u91d1\u94b1\uff1f", "\u786e\u5b9a",
                "\u8fd4\u56de" };
        int[] array = { 27, 31, 182, 26 };
        targetX = Game.screenWidth;
        targetY = Game.screenHeight;
        curX = Game.screenWidth;
        curY = Game.screenHeight;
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
        lines = new Vector();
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
        resourceLoader = new ResourceLoader(this);
        resourceLoader.init();
        titleScreen = new TitleScreen(this);
        menuScreen = new MenuScreen(this);
        mapScreen = new MapScreen(this);
        loadScreen = new LoadScreen(this);
        actionScreen = new ActionScreen(this);
        startScreen = new StartScreen(this);
        cardScreen = new CardScreen(this);
        battleScreen = new BattleScreen(this);
        shopScreen = new ShopScreen(this);
        listeners.addElement(mapScreen);
        listeners.addElement(startScreen);
        actionScreen.savers.addElement(mapScreen);
        actionScreen.savers.addElement(cardScreen);
        actionScreen.savers.addElement(battleScreen);
        setGameState(menuScreen, false, true, false);
        (instance = this).tipIndex = Math.abs(MathUtil.nextPositiveInt() % tips.length);
        wrapText(tips[tipIndex], Game.lastMode - 30);
        final Animation frame = new Animation(null,
                "/UI_ZD");
        sprites = frame.getFrame(0).getSprites();
        frame.release();
        loadSettings();
    }

    public final void paint(final Graphics graphics) {
        graphics.setFont(Game.smallFont);
        graphics.setColor(0);
        graphics.fillRect(
                0,
                0,
                Game.screenWidth, Game.screenHeight);
        if (shakeFrames > 0) {
            final Graphics graphics2 = graphics;
            --shakeFrames;
            graphics2.translate(shakeX, -shakeOffset);
            if (shakeFrames % 2 == 1)
                GameMain.shakeOffset = shakeStep;
            else
                GameMain.shakeOffset = -shakeStep;
            if (GameMain.shakeMode == 1) {
                if (shakeFlipB)
                    GameMain.shakeX = shakeFlipA ? GameMain.shakeOffset
                            : (-GameMain.shakeOffset);
                else
                    GameMain.shakeX = shakeFlipA ? (-GameMain.shakeOffset)
                            : GameMain.shakeOffset;
            }
            graphics2.translate(GameMain.shakeX, GameMain.shakeOffset);
        }
        if (loadProgress < 100) {
            final Graphics graphics3 = graphics;
            final GameMain gameMain2 = this;
            if (loadProgress < loadTarget) {
                loadProgress += 5;
                graphics3.setColor(16777215);
                Drawing.drawText(graphics3, "\u8f7d\u5165\u4e2d" + loadProgress + "%",
                        Game.screenWidth / 2, Game.screenHeight / 2, 17);
                for (int i = 0; i < gameMain2.lines.size(); ++i)
                    Drawing.drawText(graphics3, (String) gameMain2.lines
                            .elementAt(i), Game.screenWidth / 2,
                            Game.screenHeight / 2 - 80 + i
                                    * Game.smallFontHeight, 65);
                if (loadProgress == 100) {
                    gameMain2.tipIndex = Math.abs(MathUtil
                            .nextPositiveInt()
                            % gameMain2.tips.length);
                    gameMain2.wrapText(gameMain2.tips[gameMain2.tipIndex],
                            Game.lastMode - 30);
                    GameMain.loadTarget = 0;
                }
            }
        } else {
            if (currentState.equals(startScreen))
                currentState.paint(graphics);
            else if (!hidden) {
                currentState.paint(graphics);
            }
            if (currentState instanceof MapScreen) {
                drawWipe(graphics);
                drawWipe(graphics);
                graphics.setClip(0, 0, Game.screenWidth,
                        Game.screenHeight);
            }
            final Graphics graphics4 = graphics;
            final GameMain gameMain3 = this;
            if (GameMain.textShowing) {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.update();
                    GameMain.spriteSheet.paint(graphics4, Game.screenWidth >> 1, Game.screenHeight >> 1);
                }
                // Outline drawn by offsetting the text one pixel in each direction
                graphics4.setColor(0xFF);
                graphics4.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2 - 1,
                        GameMain.buttons[0].posY + Game.cursor / 2, 0);
                graphics4.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2 + 1,
                        GameMain.buttons[0].posY + Game.cursor / 2, 0);
                graphics4.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2, GameMain.buttons[0].posY
                                + Game.cursor / 2 - 1, 0);
                graphics4.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2, GameMain.buttons[0].posY
                                + Game.cursor / 2 + 1, 0);
                graphics4.setColor(0xFFFFFF);
                graphics4.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2, GameMain.buttons[0].posY
                                + Game.cursor / 2, 0);
                gameMain3.drawToast(graphics4);
            }
            final Graphics graphics5 = graphics;
            final GameMain gameMain4 = this;
            if (Game.paused) {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.update();
                    GameMain.spriteSheet.paint(graphics5, Game.screenWidth >> 1, Game.screenHeight >> 1);
                }
                graphics5.setColor(0xFF);
                graphics5.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2 - 1,
                        GameMain.buttons[0].posY + Game.cursor / 2, 0);
                graphics5.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2 + 1,
                        GameMain.buttons[0].posY + Game.cursor / 2, 0);
                graphics5.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2, GameMain.buttons[0].posY
                                + Game.cursor / 2 - 1, 0);
                graphics5.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2, GameMain.buttons[0].posY
                                + Game.cursor / 2 + 1, 0);
                graphics5.setColor(0xFFFFFF);
                graphics5.drawString(
                        overlayText,
                        GameMain.buttons[0].posX + GameMain.buttons[0].width / 2
                                - Game.smallFont.stringWidth(overlayText) / 2
                                + Game.lastMode / 2, GameMain.buttons[0].posY
                                + Game.cursor / 2, 0);
                gameMain4.drawToast(graphics5);
            } else if (Game.hasPending) {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.update();
                    GameMain.spriteSheet.paint(graphics5, Game.screenWidth >> 1, Game.screenHeight >> 1);
                }

                gameMain4.drawText(graphics5, GameMain.sideMargin,
                        Game.screenHeight - GameMain.lineHeight
                                + GameMain.marginX);
                graphics5.setColor(Palette.colors[0]);
                Drawing.drawText(graphics5, Game.currentText,
                        GameMain.sideMargin, Game.screenHeight
                                - GameMain.marginX, 4 | 32);
                Drawing.drawText(graphics5, Game.pendingText, Game.screenWidth
                        - GameMain.sideMargin, Game.screenHeight
                        - GameMain.marginX, 32 | 8);
            } else if (Game.busy)
                gameMain4.drawMenu(graphics5);
            else if (Game.dirty) {
                graphics5.setColor(0);
                graphics5.fillRect(0, 0,
                        Game.screenWidth, Game.screenHeight);
                gameMain4.drawCredits(graphics5);
            }
            if (currentState instanceof MapScreen)
                for (int i = 0; i < Game.pendingEvents.size(); ++i)
                    ((Layer) Game.pendingEvents.elementAt(i)).paint(graphics,
                            0, 0);
            if (!Game.inMenu) {
                if (Game.queuedEvents.size() > 0)
                    advanceToast();
            } else {
                final Message currentScreen = Game.currentScreen;
                if (System.currentTimeMillis() - currentScreen.startTime > currentScreen.duration)
                    advanceToast();
                else
                    Game.currentScreen.draw(graphics);
            }
            if (Game.loading) {
                if (++Game.frameCount > 30) {
                    if (Game.activeMenus.size() != 0) {
                        Game.loading = true;
                        Game.currentMap = (String) Game.activeMenus
                                .elementAt(0);
                        Game.activeMenus.removeElement(Game.currentMap);
                    } else {
                        Game.loading = false;
                        Game.currentMap = null;
                    }
                    Game.frameCount = 0;
                } else {
                    final Graphics graphics6 = graphics;
                    final GameMain gameMain5 = this;
                    // Blinks the map name: hidden on every fourth frame
                    if (Game.frameCount % 4 != 0 && Game.currentMap != null) {
                        graphics6.setColor(Palette.colorsMono[0]);
                        Drawing.drawOutlinedText(
                                graphics6,
                                Game.currentMap,
                                Game.screenWidth / 2 + gameMain5.sprites[8].posX
                                        + (gameMain5.sprites[8].width - Game.smallFont
                                                .stringWidth(Game.currentMap))
                                        / 2, Game.screenHeight / 2
                                        + gameMain5.sprites[8].posY, 0,
                                16711680, 16777215);
                    }
                }
            }
            if (smsShown) {
                final Graphics graphics7 = graphics;
                final GameMain gameMain6 = this;
                graphics7.setColor(0);
                graphics7.setClip(0, 0, Game.screenWidth,
                        Game.screenHeight);
                graphics7.setColor(0);
                graphics7.fillRect(0, 0,
                        Game.screenWidth, Game.screenHeight);
                graphics7.setColor(16777215);
                if (gameMain6.selectedOption == 1)
                    graphics7
                            .drawString(gameMain6.messages[0],
                                    Game.screenWidth >> 1,
                                    (Game.screenHeight >> 1) - 20, 17);
                else if (gameMain6.selectedOption == 2)
                    graphics7.drawString(
                            gameMain6.messages[1],
                            Game.screenWidth >> 1,
                            (Game.screenHeight >> 1) + 30 - 20, 17);
                graphics7.drawString(gameMain6.messages[2], 3,
                        Game.screenHeight - Game.smallFontHeight, 20);
                graphics7.drawString(gameMain6.messages[3], Game.screenWidth
                        - Game.largeFont.stringWidth(gameMain6.messages[3]),
                        Game.screenHeight - Game.smallFontHeight, 20);
            }
        }
    }

    public final void reset() {
        topHeight = (leftWidth = (topTarget = (leftTarget = 0)));
        curX = (targetX = Game.screenWidth);
        curY = (targetY = Game.screenHeight);
    }

    private void drawWipe(final Graphics graphics) {
        if (leftWidth < leftTarget)
            ++leftWidth;
        else if (leftWidth > leftTarget)
            --leftWidth;
        if (curX > targetX)
            --curX;
        else if (curX < targetX)
            ++curX;
        if (topHeight < topTarget)
            ++topHeight;
        else if (topHeight > topTarget)
            --topHeight;
        if (curY > targetY)
            --curY;
        else if (curY < targetY)
            ++curY;
        graphics.setColor(0);
        if (topHeight > 0)
            graphics.fillRect(0, -20, Game.screenWidth,
                    topHeight + 20);
        if (Game.screenHeight - curY > 0)
            graphics.fillRect(0, curY, Game.screenWidth,
                    Game.screenHeight - curY + 20);
        if (curY - topHeight > 0)
            graphics.fillRect(0, topHeight, leftWidth, curY - topHeight);
        if (curY - topHeight > 0 && Game.screenWidth - curX > 0)
            graphics.fillRect(curX, curY, Game.screenWidth - curX,
                    curY - topHeight);
    }

    public static void advanceToast() {
        if (Game.queuedEvents.size() != 0) {
            Game.inMenu = true;
            final Message currentScreen = (Message) Game.queuedEvents
                    .elementAt(0);
            Game.currentScreen = currentScreen;
            Game.queuedEvents.removeElement(currentScreen);
        } else {
            Game.inMenu = false;
            Game.currentScreen = null;
        }
    }

    public static void drawFlash(final Graphics graphics) {
        if (flashCounter % 2 == 0) {
            graphics.setColor(flashColor);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        } else if (flashColorAlt != 6636321) {
            graphics.setColor(flashColorAlt);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        }
        if (flashMode == 0)
            flashCounter -= 2;
        else
            --flashCounter;
    }

    public static void drawEffect(final Graphics graphics) {
        if (GameMain.effectCount > 0)
            GameMain.effectSheet.getFrame(0).paint(graphics, Game.lastMode / 2,
                    Game.cursor / 2);
        else
            GameMain.effectCount = 0;
        --GameMain.effectCount;
    }

    // Splits text into lines that fit the given width; '|' forces a line break
    private void wrapText(final String s, final int n) {
        lines.removeAllElements();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i)
            if (Game.smallFont.stringWidth(sb.toString()) > n - 25
                    || s.charAt(i) == '|') {
                lines.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (s.charAt(i) != '|')
                    sb.append(s.charAt(i));
            } else
                sb.append(s.charAt(i));
        lines.addElement(sb.toString());
    }

    public final void flushMap() {
        mapScreen.canvas.flush();
    }

    public final void setGameState(final GameState currentState,
            final boolean b, final boolean b2, final boolean b3) {
        if (Debug.debug)
            System.out.print("====SimpleGame.setGameState from" + this.currentState + " ");
        previousState = this.currentState;
        this.currentState = currentState;
        if (Debug.debug)
            System.out.println(("====to " + this.currentState));
        if (b) {
            if (Debug.debug)
                System.out.println(("====" + previousState + " clear"));
            previousState.dispose();
        }
        if (b2) {
            if (Debug.debug)
                System.out.println(("====" + this.currentState + " init"));
            this.currentState.init();
        }
        stateChanged = false;
        if (b3 && Game.shaking)
            updateMusic();
        Game.resetState();
    }

    public final void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    public final void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public final void updateMusic() {
        final GameState previousState = this.previousState;
        final GameState currentState = this.currentState;
        if (previousState != null && previousState.equals(loadScreen)
                && currentState.equals(mapScreen)) {
            MusicPlayer.statusText = MusicPlayer.trackName;
        } else if (currentState.equals(menuScreen)) {
            if (menuScreen.menuIndex == 255)
                MusicPlayer.statusText = "TT_1";
            else
                MusicPlayer.statusText = "fengmian";
        } else if (currentState.equals(mapScreen)
                || currentState.equals(loadScreen)
                || currentState.equals(startScreen)) {
            if (PlayerData.currentMap == 0)
                MusicPlayer.statusText = "TT_1";
            else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 0)
                MusicPlayer.statusText = "TT_1";
            else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 1)
                MusicPlayer.statusText = "TT_1";
            else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 2)
                MusicPlayer.statusText = "TT_1";
            else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 3)
                MusicPlayer.statusText = "TT_1";
            else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 4)
                MusicPlayer.statusText = "TT_1";
            else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 5)
                MusicPlayer.statusText = "TT_1";
            else
                MusicPlayer.statusText = "-1";
        } else if (currentState.equals(battleScreen))
            MusicPlayer.statusText = "TT_1";
        else
            MusicPlayer.statusText = "-1";
        if (musicPlayer == null
                || !MusicPlayer.statusText.equals(MusicPlayer.trackName)) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
            }
            MusicPlayer musicPlayer = null;
            final GameState currentState2 = this.currentState;
            if (currentState2.equals(menuScreen)) {
                if (menuScreen.menuIndex == 255) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else {
                    musicPlayer = new MusicPlayer("fengmian");
                    MusicPlayer.trackName = "fengmian";
                }
            } else if (currentState2.equals(mapScreen)
                    || currentState2.equals(loadScreen)
                    || currentState2.equals(startScreen)) {
                if (PlayerData.currentMap == 0) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 0) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 1) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 2) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 3) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 4) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                } else if (BattleScreen.terrainTypeOf(PlayerData.currentMap) == 5) {
                    musicPlayer = new MusicPlayer("TT_1");
                    MusicPlayer.trackName = "TT_1";
                }
            } else if (currentState2.equals(battleScreen)) {
                musicPlayer = new MusicPlayer("TT_1");
                MusicPlayer.trackName = "TT_1";
            }
            toastText = MusicPlayer.trackName + " " + String.valueOf(musicPlayer);
            this.musicPlayer = musicPlayer;
            if (this.musicPlayer != null && !paused)
                this.musicPlayer.play();
            if (Debug.debug)
                System.out.println("play");
        }
    }

    private void drawMenu(final Graphics graphics) {
        final int n = (Game.labels.length + Game.messages.length + 1)
                * Game.smallFontHeight;
        Drawing.drawFrame(graphics, Game.screenWidth >> 3, Game.screenHeight
                - n >> 1, (Game.screenWidth >> 2) * 3, n);
        GameMain.linesPerPage = Game.labels.length;
        drawText(graphics, (Game.screenWidth >> 3) + GameMain.sideMargin,
                (Game.screenHeight - n >> 1) + GameMain.marginX);
        GameMain.linesPerPage = 2;
        for (int i = 0; i < Game.messages.length; ++i) {
            final int index = Hud.HudCache(MenuIds.names[2]).getIndex();
            if (index == i)
                graphics.setColor(16711680);
            else
                graphics.setColor(16777215);
            Drawing.drawText(graphics, Game.messages[i], Game.screenWidth >> 2,
                    (Game.screenHeight - n >> 1)
                            + Game.smallFontHeight / 2
                            + (Game.labels.length + i) * Game.smallFontHeight,
                    4 | 16);
        }
    }

    private void drawCredits(final Graphics graphics) {
        graphics.setColor(16777215);
        for (int i = 0; i < Game.labels.length; ++i)
            if (Game.row + i * graphics.getFont().getHeight() > 0
                    && Game.row + i * graphics.getFont().getHeight() < Game.screenHeight)
                Drawing.drawText(graphics, Game.labels[i], Game.column, Game.row
                        + i * graphics.getFont().getHeight(), 20);
        if (creditsSheet != null) {
            creditsSheet.advanceFrame(0, -1);
            creditsSheet.paint(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
        }
        scrollTick = (scrollTick + 1) % scrollDivisor;
        if (scrollTick == 0)
            Game.row -= scrollStep;
        if (Game.row + Game.labels.length * graphics.getFont().getHeight() < 0)
            hideCredits();
        graphics.setColor(16777215);
        Drawing.drawText(graphics, "\u8df3\u8fc7", Game.screenWidth, Game.screenHeight,
                8 | 32);
    }

    private void hideCredits() {
        Game.dirty = false;
        if (creditsSheet != null) {
            creditsSheet.release();
            creditsSheet = null;
        }
    }

    // Typewriter output of the current page, one more character per call
    private void drawText(final Graphics graphics, int baseX, int y) {
        ++charsShown;
        graphics.setColor(16777215);
        final int baseX2 = baseX;
        final int height = graphics.getFont().getHeight();
        int len = 0;
        int count = 0;
        for (int i = 0; i < pageIndex; ++i)
            len += Game.labels[i].length();
        if (len <= Game.counts[Game.counts.length - 1]) {
            for (int j = 0; j < Game.counts.length; ++j)
                if (len < Game.counts[j]) {
                    graphics.setColor(Game.levels[j - 1]);
                    break;
                }
        } else
            graphics.setColor(Game.levels[Game.counts.length - 1]);
        for (int k = pageIndex; k < Game.labels.length
                && k < pageIndex + linesPerPage; ++k) {
            for (int l = 0; l < Game.labels[k].length(); ++l) {
                int n2 = 0;
                while (n2 < Game.counts.length) {
                    if (len == Game.counts[n2]) {
                        graphics.setColor(Game.levels[n2]);
                        break;
                    }
                    ++n2;
                }
                final char char1 = Game.labels[k].charAt(l);
                graphics.drawChar(char1, baseX, y, 20);
                baseX += graphics.getFont().charWidth(char1);
                ++len;
                ++count;
                if (count == charsShown)
                    return;
            }
            baseX = baseX2;
            y += height;
        }
    }

    // Like drawText, but each line starts at the position of its button frame
    private void drawToast(final Graphics graphics) {
        ++charsShown;
        int start = 1;
        graphics.setColor(16777215);
        graphics.getFont().getHeight();
        int count = 0;
        int count2 = 0;
        for (int i = 0; i < pageIndex; ++i)
            count += Game.labels[i].length();
        if (count <= Game.counts[Game.counts.length - 1]) {
            for (int j = 0; j < Game.counts.length; ++j)
                if (count < Game.counts[j]) {
                    graphics.setColor(Game.levels[j - 1]);
                    break;
                }
        } else
            graphics.setColor(Game.levels[Game.counts.length - 1]);
        for (int k = pageIndex; k < Game.labels.length
                && k < pageIndex + linesPerPage; ++k) {
            final int baseY = buttons[start].posY + Game.cursor / 2;
            int baseX = buttons[start].posX + Game.lastMode / 2;
            for (int l = 0; l < Game.labels[k].length(); ++l) {
                int n10 = 0;
                while (n10 < Game.counts.length) {
                    if (count == Game.counts[n10]) {
                        graphics.setColor(Game.levels[n10]);
                        break;
                    }
                    ++n10;
                }
                final char char1 = Game.labels[k].charAt(l);
                graphics.drawChar(char1, baseX, baseY, 20);
                baseX += graphics.getFont().charWidth(char1);
                ++count;
                ++count2;
                if (count2 == charsShown)
                    return;
            }
            ++start;
        }
    }

    public final void dispose() {
        if (menuOpen) {
            smsShown = false;
            String string = "";
            switch (PaymentDialog.lastResult) {
            case -1:
                return;
            case 0:
            case 1:
            case 3:
            case 4:
                switch (selectedOption) {
                case 0:
                    CardScreen.showPage(3);
                    break;
                case 4:
                    mapScreen.state = 0;
                    menuScreen.resetMenu(2);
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
                        unlocked[0] = true;
                        bonusPoints += 4;
                        string = rewards[selectedOption];
                        GameData.levelCap += 1000;
                        break;
                    case 1:
                        GameData.startCoins += 3000;
                        bonusPoints += 2;
                        string = rewards[selectedOption];
                        break;
                    case 2:
                        GameData.levelCap += 5000;
                        bonusPoints += 2;
                        string = rewards[selectedOption];
                        break;
                    case 3:
                        GameData.startCoins += 1000;
                        GameData.doubleExp = true;
                        unlocked[4] = true;
                        bonusPoints += 2;
                        string = rewards[selectedOption];
                        break;
                    case 4:
                        mapScreen.getMainHero().animation.isAtEnd();
                        mapScreen.getMainHero().animation.update();
                        ((GameCanvas) mapScreen.getMainHero()).setState(0);
                        ((GameCanvas) mapScreen.getMainHero()).defeated = false;
                        mapScreen.getMainHero().idleTimer = 120;
                        mapScreen.state = 0;
                        string = rewards[selectedOption];
                        break;
                    default:
                        break;
                }
                saveSettings();
                if (PlayerData.currentMap >= 28) {
                    actionScreen.saveGame(0);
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
            if (Game.isMenuState()) {
                smsShown = false;
                startPayment(selectedOption);
                return;
            }
            if (Game.isStartState())
                smsShown = false;
            return;
        }
        if (menuScreen.state == 0)
            resourceLoader.update();
        if (paused) {
            if (Game.isActive()) {
                resume();
                Game.resetState();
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
                int n2 = Game.labels[pageIndex].length();
                if (Game.labels.length > pageIndex + 1)
                    n2 += Game.labels[pageIndex + 1].length();
                if (Game.labels.length > pageIndex + 2)
                    n2 += Game.labels[pageIndex + 2].length();
                if (GameMain.charsShown >= n2) {
                    GameMain.charsShown = n2;
                    if (pageIndex + GameMain.linesPerPage >= Game.labels.length)
                        GameMain.textDone = true;
                    else if (--GameMain.pageTicks < 0) {
                        GameMain.pageTicks = 5;
                        GameMain.charsShown = 0;
                        pageIndex += GameMain.linesPerPage;
                    }
                }
            } else if (--GameMain.textHold < 0) {
                pageIndex = 0;
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.release();
                    GameMain.spriteSheet = null;
                }
                GameMain.textShowing = false;
            }
        }
        if (!MapScreen.storyPlaying && !Game.paused && !Game.busy && !Game.hasPending && !Game.dirty) {
            if (!Game.inMenu || !Game.currentScreen.visible)
                cardScreen.update();
        } else {
            if (Game.paused) {
                int i = 0;
                switch (Hud.textScale) {
                case 0:
                case 1:
                case 3:
                case 7:
                case 9:
                    if (Game.stateToIndex() == Hud.textScale) {
                        i = 1;
                        Hud.textScale = 5;
                    }
                    break;
                case 5:
                    if (Game.isConfirmState())
                        i = 1;
                    break;
                default:
                    break;
                }
                if (i != 0) {
                    int n3 = Game.labels[pageIndex].length();
                    if (Game.labels.length > pageIndex + 1)
                        n3 += Game.labels[pageIndex + 1].length();
                    if (Game.labels.length > pageIndex + 2)
                        n3 += Game.labels[pageIndex + 2].length();
                    if (charsShown < n3)
                        charsShown = n3;
                    else if (pageIndex + linesPerPage >= Game.labels.length) {
                        pageIndex = 0;
                        if (spriteSheet != null) {
                            spriteSheet.release();
                            spriteSheet = null;
                        }
                        Game.paused = false;
                    } else {
                        charsShown = 0;
                        final GameMain gameMain = this;
                        gameMain.pageIndex += GameMain.linesPerPage;
                        if (Debug.debug)
                            System.out.println(("nextLine maxline="
                                    + GameMain.linesPerPage
                                    + " start=" + pageIndex));
                    }
                }
            } else if (Game.dirty) {
                if (Game.isStartState())
                    hideCredits();
                else
                    scrollStep = 2;
            } else if (Game.busy) {
                final MenuItem hudCache = Hud.HudCache(MenuIds.names[2]);
                if (Game.isUpState())
                    hudCache.setIndex((hudCache.getIndex()
                            + Game.messages.length - 1)
                            % Game.messages.length);
                else if (Game.isLeftState())
                    hudCache.setIndex((hudCache.getIndex()
                            + Game.messages.length + 1)
                            % Game.messages.length);
                else if (Game.isConfirmState())
                    Game.busy = false;
            } else if (Game.hasPending) {
                final MenuItem hudCache2 = Hud.HudCache(MenuIds.names[2]);
                if (Game.isCancelState()) {
                    hudCache2.setIndex(0);
                    Game.hasPending = false;
                } else if (Game.isStartState()) {
                    hudCache2.setIndex(1);
                    Game.hasPending = false;
                }
            }
            Game.resetState();
        }
        updateState();
    }

    public final void updateState() {
        if (loadProgress >= 100) {
            if (Game.inMenu && Game.currentScreen.visible) {
                if (Game.isCancelState()) {
                    advanceToast();
                    Game.resetState();
                }
            } else
                currentState.update();
        }
    }

    public final void flushCanvas() {
        canvas.update();
    }

    public final void handleEvent(final DisplayCanvas canvas) {
        this.canvas = canvas;
    }

    public final void repaintNow() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public final void init() {
        if (Game.shaking)
            stopMusic();
        paused = true;
    }

    public final void resume() {
        paused = false;
        if (Game.shaking)
            updateMusic();
    }

    public final void keyPressed(final int n) {
        super.keyPressed(n);
        if (smsShown) {
            return;
        }
    }

    public final void keyReleased(final int n) {
        super.keyReleased(n);
    }

    public final void pointerPressed(final int n, final int n2) {
        Game.clearState();
    }

    public final void pointerReleased(final int n, final int n2) {
        if (smsShown) {
            if (MathUtil.isFarFromRect(n, n2, 0, Game.screenHeight - 60, 60, 60)) {
                smsShown = false;
                startPayment(selectedOption);
            } else if (MathUtil.isFarFromRect(n, n2, Game.screenWidth - 60,
                    Game.screenHeight - 60, 60, 60))
                smsShown = false;
            return;
        }
        currentState.resize(n, n2);
        if (Game.inMenu && Game.currentScreen.visible)
            Game.setState(-5);
    }

    public static void clearToasts() {
        Game.queuedEvents.removeAllElements();
        Game.inMenu = false;
    }

    public static void clearPrompts() {
        Game.activeMenus.removeAllElements();
        Game.loading = false;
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
            GameData.doubleExp = unlocked[4];
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveSettings() {
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore("lj2", false);
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < unlocked.length; ++i)
                dataOutputStream.writeBoolean(unlocked[i]);
            dataOutputStream.writeInt(bonusPoints);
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

    // Record 1 of "smswp": three ints of GameData
    public static void loadStats() {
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
                GameData.levelCap = dataInputStream.readInt();
                GameData.startCoins = dataInputStream.readInt();
                GameData.stageIndex = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveStats() {
        try {
            RecordStore openRecordStore = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            openRecordStore = RecordStore.openRecordStore("smswp", true);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(GameData.levelCap);
            dataOutputStream.writeInt(GameData.startCoins);
            dataOutputStream.writeInt(GameData.stageIndex);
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

    public final void showSms(final int selectedOption) {
        System.out.println("----showSms");
        this.selectedOption = selectedOption;
        smsShown = true;
    }

    public final void startPayment(final int selectedOption) {
        smsShown = false;
        this.selectedOption = selectedOption;
        menuOpen = true;
        System.out.println("\u8ba1\u8d39\u5f00\u59cb");
        paymentDialog = new PaymentDialog(MainLet.instance,
                MainLet.instance.display,
                MainLet.instance.canvas,
                selectedOption,
                PaymentData.prices[selectedOption],
                PaymentData.channelCodes[selectedOption], 1, 0);
        System.out.println("\u8ba1\u8d39\u7ed3\u675f");
        paymentDialog.start2();
    }

    public final void notify(final int n, final ResponseInfo responseInfo) {
        if (responseInfo.getCode() == 0)
            Hud.enqueueMessageNoWait("\u4e0a\u4f20\u6210\u529f", true);
        else
            Hud.enqueueMessageNoWait("\u4e0a\u4f20\u5931\u8d25", true);
        GameMain.uploading = false;
    }

    static {
        effectSheet = new Animation("/EG13");
        GameMain.shakeStep = 1;
        GameMain.loadProgress = 100;
        GameMain.toastText = "";

        GameMain.linesPerPage = 2;
        GameMain.marginX = 5;
        GameMain.lineHeight = Game.smallFontHeight * 3 + (GameMain.marginX << 1);
        GameMain.sideMargin = 25;
        GameMain.textShowing = false;
        GameMain.textDone = false;
        GameMain.textHold = 10;
        GameMain.pageTicks = 5;
        GameMain.uploading = false;
    }
}
