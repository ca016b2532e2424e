/*
 * Holds the game's global state as static fields: fonts, screen and dialogue flags, key input,
 * loaded quests and speakers, the hero, the inventory and the summaries of two save slots. The
 * static initializer calls loadAll, which reads the data files and the save-slot headers once,
 * then builds a hero, loads map 1 and creates an empty inventory. Key checks combine the bit mask
 * in GameScreen.keyStates with lastKey, which setKey stores and clearKey or resetKeys set to zero.
 * setPrologue switches between the prologue setup and a fresh start with fixed items and money.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameState {
    /**
     * Face 0 and style 0 are system and plain; size 8 is Font.SIZE_SMALL, 16 is Font.SIZE_LARGE
     * and 0 is Font.SIZE_MEDIUM.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static int smallFontHeight = smallFont.getHeight();
    public static int smallCharWidth = smallFont.charWidth('\u554a');
    public static Font mediumFont = Font.getFont(0, 0, 16);
    public static Font largeFont = Font.getFont(0, 0, 0);

    /**
     * Integer division gives the delay in milliseconds, so 30 fps gives 33 ms; fps 0 throws
     * ArithmeticException.
     */
    public static void setFrameRate(int fps) {
        GameConfig.frameDelay = 1000 / fps;
    }
    
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    public static String[] choiceOptions;
    public static int[] textColors;
    public static int[] colorOffsets;
    public static boolean choiceOpen;
    public static boolean menuConfirmed;
    public static String[] textLines;
    public static String promptLeft;
    public static String promptRight;
    public static boolean promptOpen;
    public static boolean creditsShowing;
    public static int creditsX = 0;
    public static int creditsY = 0;
    public static boolean dialogueOpen;
    public static int lockedKey = 0;
    public static boolean keyLocked;
    public static int lastKey = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Vector screenEffects = new Vector();
    public static Sprite mainPlayer;
    public static Vector toastQueue = new Vector();
    public static MessageBox currentToast;
    public static boolean toastShowing = false;
    public static Vector bannerQueue = new Vector();
    public static String bannerText;
    public static int bannerTimer = 0;
    public static boolean bannerShowing = false;
    public static Speaker[] speakers;
    public static int followedIndex;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static boolean soundEnabled = false;
    public static boolean autoPotions = true;
    public static int coins = 0;
    public static Hashtable globalVariables = new Hashtable();
    public static Quest[] quests;
    public static Hero playerStats;
    public static int[] skillLevels = new int[4];
    public static Inventory inventory;
    public static int lastMapId = -1;
    public static int targetMapId = -1;
    public static int spawnIndex = 0;
    // monsters on (drawn, moving, fighting); no caller switches them off (setMonstersActive was the scripts')
    public static boolean monstersActive = true;
    public static boolean inPrologue = false;
    public static boolean mapLoaded;
    public static boolean plotFinished;
    public static boolean worldMapPending;
    public static boolean touchEnabled;
    public static int storyStage;
    public static boolean specialObjectsOn = true;
    /**
     * Save records are named by this prefix followed by the slot index, which loadAll appends for
     * each of the slotCount slots.
     */
    public static String recordPrefix = "rpg722_";
    /**
     * Must stay declared above the slot arrays, because static initializers run in textual order
     * and the arrays take their length from it.
     */
    private static int slotCount = 2;
    public static boolean[] slotValid = new boolean[slotCount];
    public static String[] slotNames = new String[slotCount];
    public static String[] slotSubtitles = new String[slotCount];
    public static String[] slotLevels = new String[slotCount];
    public static int[] slotMoney = new int[slotCount]; 
    private static MagicRecord[] magicRecords;
    private static EnemyRecord[] enemyRecords;
    private static HeroRecord[] heroRecords;
    private static boolean initialized = false;
    public static AnimationPlayer arrowAnim;

    /**
     * Reads a count and that many mapping bytes, then a second count of records. The field reads
     * must follow the file layout exactly, or every later record shifts. Any exception is
     * swallowed, leaving magicRecords null or partly filled.
     */
    private static void loadMagicData() {
        try {
            DataInputStream dis = GameUtils.openResourceStream("/Magic.bin");
            int count = dis.readInt();
            int[] mapping = new int[count];
            for (int i = 0; i < mapping.length; i++) {
                mapping[i] = dis.readByte();
            }
            count = dis.readInt();
            magicRecords = new MagicRecord[count];
            for (int i = 0; i < count; i++) {
                magicRecords[i] = new MagicRecord();
                // record fields are read and skipped
                dis.readInt();
                dis.readUTF();
                dis.readUTF();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readByte();
                dis.readByte();
                dis.readByte();
                dis.readInt();
                dis.readInt();
                dis.readByte();
                dis.readByte();
            }
            dis.close();
        } catch (Exception e) {}
    }

    private static void loadEnemyData() {
        try {
            // Uses the same layout as the magic file (count, mapping bytes, record count,
            // records), with the path taken from GameConfig.enemyPath.
            DataInputStream dis = GameUtils.openResourceStream("/" + GameConfig.enemyPath + ".bin");
            int count = dis.readInt();
            int[] mapping = new int[count];
            for (int i = 0; i < mapping.length; i++) {
                mapping[i] = dis.readByte();
            }
            count = dis.readInt();
            enemyRecords = new EnemyRecord[count];
            for (int i = 0; i < count; i++) {
                enemyRecords[i] = new EnemyRecord();
                // only the name is kept, the other fields are skipped
                dis.readInt();
                enemyRecords[i].name = dis.readUTF();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readUTF();
                dis.readUTF();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readUTF();
                dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {}
    }

    private static void loadHeroData() {
        try {
            DataInputStream dis = GameUtils.openResourceStream("/" + GameConfig.heroPath + ".bin");
            int count = dis.readInt();
            int[] mapping = new int[count];
            for (int i = 0; i < mapping.length; i++) {
                mapping[i] = dis.readByte();
            }
            count = dis.readInt();
            heroRecords = new HeroRecord[count];
            for (int i = 0; i < count; i++) {
                heroRecords[i] = new HeroRecord();
                // record fields are read and skipped
                dis.readInt();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readByte();
                dis.readShort();
                dis.readInt();
            }
            dis.close();
        } catch (Exception e) {}
    }

    /**
     * Skips a leading string, then reads a count and three strings for each speaker. Java
     * evaluates constructor arguments left to right, so the strings reach Speaker in file order.
     */
    private static void loadSpeakers() {
        try {
            DataInputStream dis = GameUtils.openResourceStream("/" + GameConfig.npcPath + ".bin");
            dis.readUTF();
            int length = dis.readInt();
            speakers = new Speaker[length];
            for (int i = 0; i < length; i++) {
                speakers[i] = new Speaker(dis.readUTF(), dis.readUTF(), dis.readUTF());
            }
            dis.close();
        } catch (Exception e) {}
    }

    /**
     * The flag is set before anything is loaded, so a second call returns at once even if a file
     * failed. GameConfig.loadSettings runs before any data file is opened.
     */
    public static void loadAll() {
        if (!initialized) {
            initialized = true;
            GameConfig.loadSettings();
            try {
                DataInputStream dis = GameUtils.openResourceStream("/" + GameConfig.missionPath + ".bin");
                dis.readUTF();
                int count = dis.readInt();
                quests = new Quest[count];
                for (int i = 0; i < count; i++) {
                    // Each quest takes two ints and then two strings, in read order; a failure
                    // leaves quests null or partly filled.
                    quests[i] = new Quest(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
                }
                dis.close();
            } catch (Exception e) {}
            loadSpeakers();
            loadEnemyData();
            loadHeroData();
            loadMagicData();
            for (int i = 0; i < slotCount; i++) {
                String fileName = recordPrefix + i;
                slotValid[i] = loadSaveSlot(i, fileName);
            }
        }
    }

    /**
     * The first open passes false, so a missing store throws and lands in the catch without one
     * being created. Only after that is the store reopened and record 1 read as title, subtitle,
     * level and money.
     */
    private static boolean loadSaveSlot(int index, String recordName) {
        boolean success = false;
        try {
            RecordStore.openRecordStore(recordName, false).closeRecordStore();
            DataInputStream input = null;
            RecordStore rs = null;
            rs = RecordStore.openRecordStore(recordName, true);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            input = new DataInputStream(bais);
            String title = input.readUTF();
            String subtitle = input.readUTF();
            int level = input.readInt();
            int money = input.readInt();
            slotNames[index] = title;
            slotSubtitles[index] = subtitle;
            slotLevels[index] = "\u7b49\u7ea7:" + level;
            slotMoney[index] = money;
            if (GameConfig.debug) {
                System.out.println(recordName + " exists:" + title);
            }
            success = true;
            rs.closeRecordStore();
        } catch (Exception e) {
            slotNames[index] = "\u65e0\u8bb0\u5f55";
            slotSubtitles[index] = "";
            slotLevels[index] = "";
            slotMoney[index] = 0;
            success = false;
        }
        return success;
    }

    /**
     * Returns the index of the first quest whose state is 1, or -1 if there is none; it needs
     * quests to have been loaded.
     */
    public static int findActiveIndex() {
        for (int i = 0; i < quests.length; i++) {
            if (quests[i].state == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Codes in the list pass through unchanged and any other code becomes 0, the value isKeyDown
     * treats as no key.
     */
    public static int filterKeyCode(int keyCode) {
        switch (keyCode) {
            case -6: return -6;
            case -7: return -7;
            case -1: return -1;  // 上
            case -2: return -2;  // 下
            case -3: return -3;  // 左
            case -4: return -4;  // 右
            case -5: return -5;  // 确认键
            case 35:  return 35;   // '#'
            case 42:  return 42;   // '*'
            case 48:  return 48;   // '0'
            case 49:  return 49;   // '1'
            case 50:  return 50;   // '2'
            case 51:  return 51;   // '3'
            case 52:  return 52;   // '4'
            case 53:  return 53;   // '5'
            case 54:  return 54;   // '6'
            case 55:  return 55;   // '7'
            case 56:  return 56;   // '8'
            case 57:  return 57;   // '9'
            default: return 0;
        }
    }

    /**
     * True when either of two bits is set in GameScreen.keyStates, or when the last key was -1 or
     * the 2 key; the other direction checks follow the same pattern.
     */
    public static final boolean isUpKey() {
        return (GameScreen.keyStates & 0x1000) != 0 || (GameScreen.keyStates & 4) != 0
            || lastKey == -1 || lastKey == Canvas.KEY_NUM2;
    }

    public static final boolean isDownKey() {
        return (GameScreen.keyStates & 0x2000) != 0 || (GameScreen.keyStates & 0x100) != 0
            || lastKey == -2 || lastKey == Canvas.KEY_NUM8;
    }

    private static boolean lockInput = false;

    /**
     * Also true whenever lockInput is set, which setBlackScreen does, so left reads as held during
     * a black screen.
     */
    public static final boolean isLeftKey() {
        return lockInput || (GameScreen.keyStates & 0x4000) != 0 || (GameScreen.keyStates & 0x10) != 0
            || lastKey == -3 || lastKey == Canvas.KEY_NUM4;
    }

    public static final boolean isRightKey() {
        return (GameScreen.keyStates & 0x8000) != 0 || (GameScreen.keyStates & 0x40) != 0
            || lastKey == -4 || lastKey == Canvas.KEY_NUM6;
    }

    public static final boolean isFireKey() {
        return lastKey == -5 || lastKey == Canvas.KEY_NUM5;
    }

    /**
     * Like isFireKey, but also accepts -6, the code that isLeftSoftKey reports.
     */
    public static final boolean isOkKey() {
        return lastKey == -5 || lastKey == Canvas.KEY_NUM5 || lastKey == -6;
    }

    public static final boolean isLeftSoftKey() {
        return lastKey == -6;
    }

    public static final boolean isRightSoftKey() {
        return lastKey == -7;
    }

    public static final boolean isStarKey() {
        return lastKey == Canvas.KEY_STAR;
    }

    public static final boolean isPoundKey() {
        return lastKey == Canvas.KEY_POUND;
    }

    /**
     * Only 0, 1, 3, 7 and 9 map to digits. The keys 2, 4, 5, 6 and 8, which the direction and fire
     * checks use, give -1 like any other key.
     */
    public static final int digitKey() {
        switch (lastKey) {
            case Canvas.KEY_NUM0: return 0;
            case Canvas.KEY_NUM1: return 1;
            case Canvas.KEY_NUM3: return 3;
            case Canvas.KEY_NUM7: return 7;
            case Canvas.KEY_NUM9: return 9;
            default: return -1;
        }
    }

    public static final boolean isKeyDown() {
        return lastKey != 0;
    }

    /**
     * Clears the pressed-key list, lastKey and the bit mask together; MapEvent calls this after it
     * starts a talk script.
     */
    public static void resetKeys() {
        GameScreen.pressedKeys.removeAllElements();
        lastKey = 0;
        GameScreen.keyStates = 0;
    }

    public static void setKey(int keyCode) {
        lastKey = keyCode;
    }

    public static void clearKey() {
        lastKey = 0;
    }

    public static void setMonstersActive(boolean active) {
        monstersActive = active;
    }

    /**
     * Turning on reloads the hero with (0, 90), as the static initializer does, sets skills 0 to 2
     * to level 2, creates the arrow animation and zeroes the equipped tiers from index 1.
     */
    public static void setPrologue(boolean on) {
        inPrologue = on;
        if (on) {
            playerStats.load(0, 90);
            playerStats.recalcStats();
            skillLevels[0] = 2;
            skillLevels[1] = 2;
            skillLevels[2] = 2;
            arrowAnim = new AnimationPlayer("/JIANTOU");
            for (int i = 1; i < Hero.equippedTiers.length; i++) {
                Hero.equippedTiers[i] = 0;
            }
            arrowHidden = false;
        } else {
            // Turning off releases arrowAnim without a null check, so it must follow a call with
            // true. It then restarts the hero with (0, 1), a new inventory of 5 each of two items
            // and 15 of a third, 1000 gold, 200 essence and only skill 0 learned.
            Hero.weaponStage = 0;
            playerStats.load(0, 1);
            playerStats.recalcStats();
            arrowAnim.release();
            arrowAnim = null;
            inventory = new Inventory();
            for (int i = 0; i < 5; i++) {
                Item m = new Item("\u4f5b\u624b\u679c");
                inventory.add(m);
                m = new Item("\u8702\u738b\u871c");
                inventory.add(m);
            }
            for (int i = 0; i < 15; i++) {
                Item m = new Item("\u7075\u6c14\u4e39");
                inventory.add(m);
            }
            Hero.gold = 1000;
            Hero.essence = 200;
            for (int i = 0; i < skillLevels.length; i++) {
                skillLevels[i] = -1;
            }
            skillLevels[0] = 0;
            for (int i = 1; i < Hero.equippedTiers.length; i++) {
                Hero.equippedTiers[i] = 0;
            }
        }
    }

    /**
     * These are assigned in the static block below. The fields declared after that block,
     * menuTutorial to key7Locked, must keep no initializers, since an initializer would run after
     * the block and override its value.
     */
    public static boolean bossesHidden;
    public static boolean bossesFinished;
    public static boolean bossesDying;
    public static boolean cardTutorial;
    public static boolean arrowHidden;

    static {
        // Runs on first use of the class. It loads the data files and save slots, builds the hero
        // at (0, 90) with no skills, loads map 1 and sets the equipped tiers from index 1 to 4.
        loadAll();
        playerStats = new Hero();
        playerStats.load(0, 90);
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = -1;
        }
        DungeonMap.loadMap(1);
        inventory = new Inventory();
        for (int i = 1; i < Hero.equippedTiers.length; i++) {
            Hero.equippedTiers[i] = 4;
        }
        bossesHidden = false;
        bossesFinished = false;
        bossesDying = false;
        cardTutorial = false;
        arrowHidden = false;
        menuTutorial = false;
        blackScreen = false;
        key9Locked = false;
        key7Locked = false;
        lockInput = false;
    }

    public static boolean menuTutorial;
    public static boolean blackScreen;

    /**
     * Ties the input lock to the black screen, so isLeftKey reports true for as long as the black
     * screen is on.
     */
    public static void setBlackScreen(boolean on) {
        blackScreen = on;
        lockInput = on;
    }

    public static boolean key9Locked;
    public static boolean key7Locked;

    /**
     * Only the strings 9 and 7 are recognised; any other key is ignored, and a null key throws
     * NullPointerException.
     */
    public static void setKeyLocked(String key, boolean value) {
        if (key.equals("9")) {
            key9Locked = value;
        } else if (key.equals("7")) {
            key7Locked = value;
        }
    }
}
