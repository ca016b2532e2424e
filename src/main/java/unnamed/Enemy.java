/*
 * Runs one monster in a beat-'em-up fight. loadStage builds its stats (a Hero record), its
 * animation, its attack entries and its table indexes from a stage id. After that, each call of
 * step and advance moves it on by one tick, draw paints it, and attacks reach it through onHit.
 * step runs a weighted-random AI (updateAi picks actions from actionWeights and attacks from
 * attackPatterns, and beginAttack starts a chain of attack entries) and fires bullets on spawn
 * frames; advance plays the animation, applies per-frame root motion, runs the launch-and-bounce
 * physics of state 10 and returns finished animations to state 0. onHit works out damage and picks
 * hitstun (9), launch (10) or a type-specific special; death runs through state 11 to the hidden
 * state 12, where dropLoot pays out and non-bosses later respawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All enemies share the static HP-bar atlas, but each loads its own animation, attack entries and
 * Hero stats in loadStage, so loadStage must run before step, advance, draw or onHit touch anim,
 * frames or hero. The per-type tables are indexed by monsterType from 0 to 12, so a parsed type
 * above 12 makes the sizeX lookup in loadStage throw. The state, stance and colIndex fields are
 * shared by the AI, the physics and the hit code. Several paths assign state directly; advance
 * resyncs the animation sequence for those.
 */
public final class Enemy extends Sprite {
    /**
     * Sequence last passed to anim.setSequence. advance compares it with sequenceForState() and
     * resyncs when a direct state assignment has left the two apart.
     */
    private int animSequence;
    /**
     * Sequence played in state 24. It is set just before setState(24) by the combo logic in onHit
     * and by the deferred special in advance.
     */
    private int nextAnim;
    /**
     * Sequence played in state 25. onHit picks one of two neighbouring values at random, for
     * example 12 or 13 for type 10.
     */
    private int reactionAnim;
    /**
     * Loaded once and shared by every enemy. Frames 0 to 6 hold the bars of types 1 to 7, frame 7
     * gives headRect for types above 7, and frames from 8 on are the sub-level badges drawn by
     * draw.
     */
    public static AnimationPlayer hpBarAnim = new AnimationPlayer("/UI_XT");
    /**
     * Parsed from the monster name in loadStage. It selects the hitbox size, the animation
     * offsets, the hit effects, the attack-pattern row, the bullets fired in step and every
     * type-specific reaction in onHit.
     */
    public int monsterType;
    /**
     * Row index into dropTable and Hero.monsterTable. A value of 92 or more makes the enemy a
     * boss.
     */
    private int stageId;
    /**
     * Bosses never respawn. step holds them in states 11 and 12 and runs their ending script
     * instead.
     */
    public boolean boss = false;
    public boolean active = false;
    /**
     * Width and height passed to setHitbox, indexed by monsterType. sizeY uses the same index, so
     * both arrays need an entry for every type from 0 to 12.
     */
    private int[] sizeX = new int[]{0, 9, 6, 7, 6, 5, 8, 5, 4, 6, 9, 6, 6};
    private int[] sizeY = new int[]{0, 7, 4, 6, 4, 4, 6, 3, 2, 4, 7, 4, 4};
    // Animation offset per stance and monster type
    private int[][] animOffsets = new int[][]{{-1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-1, 0, 0, 0, 19, 0, 10, 0, 0, 10, 0, 13, 10}};
    /**
     * Bar cell taken from the type's own HP-bar frame. draw blacks out its right-hand part in
     * proportion to lost HP. It stays null for types above 7, and draw never reads it for those
     * types.
     */
    public Cell hpBarRect;
    /**
     * Anchor for the sub-level badge that draw paints for types up to 5.
     */
    public Cell headRect;
    /**
     * Second animation, loaded only for type 0 by reloadSprites and freed by release.
     */
    private AnimationPlayer deathSprite;
    /**
     * Row of actionWeights, set to the Hero record's behaviorRow minus one, so behaviorRow must be
     * at least 1.
     */
    private int rowIndex;
    /**
     * Column into both actionWeights and attackPatterns. Stance changes switch it between 0 and 1,
     * and respawn resets it to 0.
     */
    private int colIndex;
    /**
     * Row of attackPatterns, equal to monsterType minus one, so row 0 serves type 1.
     */
    private int patternRow;
    /**
     * Read from the fifth character of a five-character monster name, and 0 otherwise. It picks
     * badge frame 8 + subLevel in draw, and for type 3 a value above 1 switches to the second
     * bullet.
     */
    private int subLevel = 0;
    public boolean showHpBar = true;
    /**
     * AI state. 0 chooses an action, 1 chooses an attack, 2 to 4 start the non-attack actions, 11
     * to 13 wait for range, 5 and 6 wait after an attack, and 21, 31 and 41 time the non-attack
     * actions.
     */
    private int aiState = 0;
    /**
     * Tick counter reused by several AI states. Most exits reset it to 0 before the shared pause.
     */
    private int timer = 0;
    /**
     * Hits counted toward getThreshold while the player is in the matching card form. It is reset
     * when the special triggers.
     */
    private int comboCount = 0;
    /**
     * Ticks spent hidden in state 12. The enemy respawns once this exceeds hero.respawnTicks.
     */
    private int respawnTimer = 0;
    /**
     * Copied from the chosen attackPatterns entry. attackSlot is the index into frames, and
     * minRange, maxRange and rangeY are passed to isWithin as the x and y extents.
     */
    private int attackSlot;
    private int minRange;
    private int maxRange;
    private int rangeY;
    /**
     * Set from the pattern entry and decremented once per updateAi call that passes the early
     * returns. While it is above zero, an attack choice becomes the short pause of action 2.
     */
    private int cooldownTimer = 0;
    /**
     * Remaining AI ticks spent trying to get into range. Once it drops below zero, the attack is
     * abandoned and a new action is chosen.
     */
    private int attackCount;
    /**
     * Counts the hits this enemy has accepted.
     */
    private int hitTotal = 0;
    /**
     * Bullet animations for type 12, chosen by sequenceId modulo 4, so sequences 0 to 3 each use
     * their own animation and sequence 4 reuses the first.
     */
    private int[] effectIds = {24, 25, 26, 27};
    /**
     * Set when a launched enemy comes within 15 px of its landing line. onHit ignores hits while
     * it is set, and it is cleared when the fall ends.
     */
    private boolean nearGround = false;
    private boolean attacked = false;
    /**
     * Set by the killing hit. The landing sequence then switches to death state 11 instead of
     * standing up.
     */
    private boolean defeated = false;
    /**
     * Deferred special. It is set when a special's trigger lands while the enemy is airborne, and
     * advance consumes it after the landing.
     */
    private boolean wantsSpecial = false;
    /**
     * Counts hits on a boss taken outside state 21.
     */
    private int bossHits = 0;
    /**
     * Limits the half-health specials of types 4, 9, 11 and 12 to one use per life. Respawn clears
     * it.
     */
    private boolean specialUsed = false;
    /**
     * Set by the killing hit. For bosses, step then counts escapeTimer down.
     */
    public boolean dying = false;
    /**
     * Set once the boss's ending has run, so the script and the boss check run only once.
     */
    public boolean finished = false;
    /**
     * Copy of monsterType, used as the first index into frameMoves.
     */
    private int typeIndex;
    /**
     * Horizontal push in whole pixels. Its sign gives the launch direction, and in state 9 advance
     * applies it once as a slide and then zeroes it.
     */
    private int velX;
    /**
     * Launch velocities in thousandths of a pixel per tick. advance moves the sprite by value /
     * 1000 each airborne tick.
     */
    private int velXFixed;
    private int velYFixed;
    /**
     * Vertical value: the power argument from onHit, or the upward speed set by launch. In state 9
     * advance moves the sprite up or down by it on every tick.
     */
    private int knockback;
    /**
     * Added to velYFixed on every airborne tick. launch sets it to 7500, or to 6500 for tier 3.
     */
    private int gravity = 7500;
    /**
     * Counts settled landings. Once the enemy lies still it lands again on every tick, so the fall
     * ends about ten ticks after it settles.
     */
    private int bounces;
    /**
     * Airborne sub-animation added to stanceOffset: 7 while launching, 4 while rising, 5 while
     * falling and 8 on the ground.
     */
    private int animState;
    /**
     * While positive, onHit ignores hits. advance decrements it on each call and floors it at -120
     * so it stays bounded.
     */
    private int invulnerableTime;
    /**
     * Index in frames of the attack chain being played.
     */
    private int sequenceId;
    /**
     * Position in frames[sequenceId]. When the entry's animation ends, step moves this on to the
     * next entry.
     */
    private int entryIndex;
    /**
     * Animation sequence of the current attack entry. sequenceForState returns it for states 2 and
     * 17.
     */
    private int entryId;
    /**
     * Taken from animOffsets[stance][monsterType]. It is added to the hit, airborne, death and
     * some dodge sequence ids, so stance 1 plays a second block of animations.
     */
    private int stanceOffset;
    /**
     * Either 0 or 1. Types 6, 11 and 12 start in stance 1 (stage 119 excepted), and state 26
     * switches it.
     */
    private int stance;
    /**
     * Ticks a dying boss waits before its ending runs. Counting from 50 until it drops below zero
     * takes 51 calls.
     */
    private int escapeTimer = 50;
    // Per monster type: animation counter, frame, effect name and effect animation used by spawnHitEffects()
    private String[][][] hitEffects = new String[][][]{new String[0][],
            {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t9\t", "\t2\t", "\tEG15\t", "\t3\t"},
            {"\t9\t", "\t11\t", "\tEG15\t", "\t1\t"}, {"\t9\t", "\t11\t", "\tEG15\t", "\t4\t"},
            {"\t10\t", "\t16\t", "\tEG15\t", "\t1\t"}, {"\t10\t", "\t16\t", "\tEG15\t", "\t4\t"},
            {"\t11\t", "\t22\t", "\tEG15\t", "\t1\t"}, {"\t11\t", "\t22\t", "\tEG15\t", "\t4\t"},
            {"\t12\t", "\t28\t", "\tEG15\t", "\t1\t"}, {"\t12\t", "\t28\t", "\tEG15\t", "\t4\t"},
            {"\t13\t", "\t34\t", "\tEG15\t", "\t1\t"}, {"\t13\t", "\t34\t", "\tEG15\t", "\t4\t"},
            {"\t15\t", "\t1\t", "\tEG15\t", "\t1\t"}, {"\t15\t", "\t6\t", "\tEG15\t", "\t4\t"},
            {"\t16\t", "\t1\t", "\tEG15\t", "\t4\t"}, {"\t16\t", "\t6\t", "\tEG15\t", "\t1\t"}}, new String[0][],
            new String[0][], new String[0][],
            {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t12\t", "\t1\t", "\tEG15\t", "\t2\t"},
            {"\t12\t", "\t5\t", "\tEG15\t", "\t2\t"}, {"\t13\t", "\t1\t", "\tEG15\t", "\t2\t"},
            {"\t13\t", "\t5\t", "\tEG15\t", "\t2\t"}, {"\t13\t", "\t9\t", "\tEG15\t", "\t2\t"},
            {"\t14\t", "\t1\t", "\tEG15\t", "\t2\t"}, {"\t14\t", "\t5\t", "\tEG15\t", "\t2\t"},
            {"\t14\t", "\t9\t", "\tEG15\t", "\t2\t"}, {"\t14\t", "\t13\t", "\tEG15\t", "\t2\t"}},
            {{"\t9\t", "\t4\t", "\tEG15\t", "\t3\t"}, {"\t9\t", "\t4\t", "\tEG15\t", "\t5\t"}},
            {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t9\t", "\t1\t", "\tEG15\t", "\t3\t"}},
            {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t11\t", "\t3\t", "\tEG15\t", "\t2\t"},
            {"\t11\t", "\t6\t", "\tEG15\t", "\t2\t"}, {"\t11\t", "\t10\t", "\tEG15\t", "\t2\t"}}, new String[0][],
            {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t9\t", "\t2\t", "\tEG15\t", "\t3\t"},
            {"\t12\t", "\t6\t", "\tEG15\t", "\t1\t"}, {"\t12\t", "\t6\t", "\tEG15\t", "\t4\t"},
            {"\t13\t", "\t6\t", "\tEG15\t", "\t1\t"}, {"\t13\t", "\t6\t", "\tEG15\t", "\t4\t"}}, new String[0][],
            new String[0][]};
    // Per stage: drop entries "chance,item[,chance,item]" or "chance,item,map"
    private String[][] dropTable = new String[][]{{"\t5,\u4f5b\u624b\u679c\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t30,\u8ff7\u9999\u82b1\u5996\u5361,3\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t30,\u5bd2\u51b0\u6563\u4ed9\u5361,2\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t30,\u5de1\u5c71\u5c0f\u5996\u5361,6\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t30,\u5de1\u6d77\u6c34\u602a\u5361,5\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t30,\u5f00\u5c71\u5de8\u718a\u5361,4\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u68a6\u8ff7\u5a9a\u5996\u5361,9\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u7384\u51b0\u6563\u4ed9\u5361,8\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u5148\u950b\u5c0f\u5996\u5361,12\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u78a7\u773c\u6c34\u7cbe\u5361,11\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u62e6\u8def\u6076\u718a\u5361,10\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u55dc\u8840\u5c0f\u5996\u5361,17\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u591c\u6708\u8760\u5996\u5361,14\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u9752\u98ce\u5c45\u58eb\u5361,13\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u591c\u53c9\u6c34\u5996\u5361,16\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u9738\u5c71\u718a\u5996\u5361,15\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u6df7\u4e16\u5c0f\u5996\u5361,22\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u5f69\u7ffc\u8776\u5996\u5361,19\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u5578\u98ce\u5c45\u58eb\u5361,18\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u5e7d\u51a5\u6c34\u5996\u5361,21\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t",
            "\t10,\u8d64\u70bc\u718a\u5996\u5361,20\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t5,\u4f5b\u624b\u679c\t", "\t5,\u8702\u738b\u871c\t", "\t\u65e0\t", "\t\u65e0\t"},
            // stages 118-120 (the last bosses; rooms place them) had no row: as the bosses before them
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"},
            {"\t10,\u4f5b\u624b\u679c\t", "\t10,\u8702\u738b\u871c\t",
            "\t5,\u9f99\u6d8e\u9999,5,\u6708\u6842\u679c\t", "\t\u65e0\t"}};
    // Weights for picking the next AI action, per row and column
    private int[][][] actionWeights = new int[][][]{{{25, 20, 30, 25}}, {{25, 15, 25, 35}}, {{25, 20, 20, 35}},
            {{25, 20, 25, 30}, {25, 20, 25, 30}}, {{30, 25, 30, 15}}, {{20, 20, 25, 35}}, {{25, 25, 30, 20}},
            {{30, 15, 30, 25}}, {{25, 15, 25, 35}}, {{25, 15, 25, 35}}, {{30, 15, 25, 30}, {30, 15, 25, 30}},
            {{35, 15, 30, 20}}, {{30, 20, 15, 35}}, {{30, 20, 30, 20}}, {{35, 10, 30, 25}}, {{25, 15, 25, 35}},
            {{25, 15, 25, 35}}, {{35, 15, 20, 30}, {35, 15, 20, 30}}, {{40, 20, 20, 20}}, {{30, 20, 15, 35}},
            {{30, 20, 30, 20}}, {{35, 15, 25, 25}}, {{25, 15, 25, 35}}, {{25, 15, 25, 35}},
            {{35, 10, 25, 30}, {35, 15, 20, 30}}, {{45, 20, 20, 15}}, {{30, 20, 15, 35}}, {{30, 20, 30, 20}},
            {{40, 10, 30, 20}}, {{35, 10, 20, 35}, {35, 10, 20, 35}}, {{35, 15, 20, 30}},
            {{35, 10, 25, 30}, {35, 20, 25, 20}}, {{35, 15, 20, 30}, {35, 25, 20, 20}}, {{45, 10, 20, 15}},
            {{40, 15, 15, 30}, {40, 15, 15, 30}}, {{40, 15, 25, 20}}, {{45, 10, 20, 25}, {45, 20, 20, 15}},
            {{50, 10, 10, 30}, {50, 20, 10, 20}}};
    // Attack entries: weight, attack slot, ranges, cooldown and attempts
    private int[][][][] attackPatterns = new int[][][][]{{{{100, 5, 30, 50, 15, 0, 50}}}, {{{100, 5, 120, 200, 20, 0, 50}}},
            {{{100, 6, 120, 200, 20, 0, 50}}}, {{{100, 5, 60, 120, 20, 0, 50}}, {{100, 10, 40, 60, 15, 0, 50}}},
            {{{100, 5, 50, 100, 35, 0, 0}, {0, 6, 50, 100, 35, 0, 0}, {0, 7, 50, 100, 35, 0, 0}},
            {{60, 5, 50, 100, 35, 0, 0}, {40, 6, 50, 100, 35, 0, 0}, {0, 7, 50, 100, 35, 0, 0}},
            {{20, 5, 50, 100, 35, 0, 0}, {60, 6, 50, 100, 35, 0, 0}, {20, 7, 50, 100, 35, 0, 0}}},
            {{{100, 0, 40, 100, 20, 0, 50}}}, {{{100, 1, 30, 50, 20, 0, 50}}},
            {{{50, 0, 50, 100, 20, 0, 50}, {30, 1, 50, 100, 20, 0, 50}, {20, 2, 50, 100, 20, 50, 50}}},
            {{{40, 0, 60, 120, 20, 0, 50}, {40, 3, 40, 100, 20, 0, 50}, {20, 5, 40, 100, 35, 0, 50}},
            {{100, 7, 50, 70, 20, 0, 50}}},
            {{{50, 0, 60, 120, 20, 0, 50}, {30, 1, 100, 250, 20, 50, 50}, {20, 2, 50, 100, 35, 50, 50}}},
            {{{60, 0, 40, 200, 20, 0, 50}, {40, 1, 40, 250, 20, 50, 50}},
            {{40, 2, 40, 200, 20, 0, 50}, {20, 3, 40, 250, 20, 50, 50}, {40, 4, 40, 250, 20, 50, 50}}},
            {{{30, 0, 30, 200, 20, 40, 50}, {20, 1, 30, 250, 20, 200, 50}, {40, 2, 30, 250, 20, 30, 50},
            {10, 3, 30, 300, 20, 100, 50}},
            {{30, 4, 30, 200, 20, 40, 50}, {20, 5, 30, 250, 20, 200, 50}, {40, 6, 30, 250, 20, 30, 50},
            {10, 7, 30, 300, 20, 100, 50}}}};

    /**
     * Passes -50 to Sprite, the same id that loadStage passes to AttackEntry.loadAttacks. Nothing
     * is loaded here: anim, frames and hero come from loadStage.
     */
    public Enemy(Sprite parent, PathFinder world, TileMap map) {
        super(-50, parent, world, map);
        this.depth = 3;
    }

    /**
     * Everything follows from the stage id. Its Hero record supplies monsterName, which fixes the
     * type, the sub-level and the animation resource. The stage also sets boss status, and the
     * type then picks the hitbox, stance, offsets and AI table rows.
     */
    public final void loadStage(int stageId, int spawnX, int spawnY) {
        this.stageId = stageId;
        this.hero = new Hero();
        this.hero.load(1, this.stageId);
        // A name containing B maps to type 7 plus its last digit, so a trailing 4 gives type 11.
        // Any other name takes the digit at index 2, so it must be at least three characters long.
        if (this.hero.monsterName.indexOf("B") != -1) {
            this.monsterType = 7 + Integer.valueOf(this.hero.monsterName.substring(this.hero.monsterName.length() - 1)).intValue();
        } else {
            this.monsterType = Integer.valueOf(this.hero.monsterName.substring(2, 3)).intValue();
        }
        // Only five-character names carry a sub-level, held in their last character. For other
        // lengths it keeps its current value.
        if (this.hero.monsterName.length() == 5) {
            this.subLevel = Integer.valueOf(this.hero.monsterName.substring(4)).intValue();
        }
        this.typeIndex = this.monsterType;
        // Types 1 to 7 take the bar and badge cells from their own frame (type minus one). Higher
        // types only need a head anchor.
        if (this.monsterType <= 7) {
            this.hpBarRect = hpBarAnim.getFrame(this.monsterType - 1).getCell(0);
            this.headRect = hpBarAnim.getFrame(this.monsterType - 1).getCell(1);
        } else {
            this.headRect = hpBarAnim.getFrame(7).getCell(0); // the boss bar, TileMap.paint
        }
        if (this.stageId >= 92) {
            this.boss = true;
        }
        // The name also serves as the animation resource path, which reloadSprites uses later to
        // rebuild the animation.
        this.resourcePath = this.hero.monsterName;
        this.anim = new AnimationPlayer("/" + this.resourcePath);
        this.setPosition(spawnX, spawnY);
        this.setHitbox(this.sizeX[this.monsterType], this.sizeY[this.monsterType]);
        this.visible = true;
        this.setAnimIndex(0);
        // Attack entries for this type. frames[slot] is the chain that beginAttack plays, and its
        // entries also serve as the currentEntry of bullets.
        this.frames = AttackEntry.loadAttacks(-50, this.monsterType);
        // Types 6, 11 and 12 start in stance 1; the others keep the field's current value.
        if (this.monsterType == 6 || this.monsterType == 11 || this.monsterType == 12) {
            this.stance = 1;
        }
        // Stage 119 overrides the starting stance here and the column below, whatever its type.
        if (this.stageId == 119) {
            this.stance = 0;
        }
        // Must come after the stance is chosen, because the offset depends on it.
        this.stanceOffset = this.animOffsets[this.stance][this.monsterType];
        // Picks the AI weight row. colIndex starts at 1 only for types 11 and 12.
        this.rowIndex = this.hero.behaviorRow - 1;
        this.colIndex = 0;
        if (this.monsterType == 11 || this.monsterType == 12) {
            this.colIndex = 1;
        }
        this.patternRow = this.monsterType - 1;
        if (this.stageId == 119) {
            this.colIndex = 0;
        }
    }

    /**
     * Recreates the animation from resourcePath, and for type 0 also deathSprite, so it can run
     * after release has dropped them.
     */
    public final void reloadSprites() {
        this.anim = new AnimationPlayer("/" + this.resourcePath);
        if (this.monsterType == 0) {
            this.deathSprite = new AnimationPlayer("/" + this.resourcePath);
        }
    }

    /**
     * Paints nothing while GameState.monstersActive is false. The HP bar is drawn relative to the
     * sprite position, so it follows the enemy.
     */
    public final void draw(Graphics g, int camX, int camY) {
        if (!GameState.monstersActive) {
            return;
        }
        // An airborne enemy, other than types 3 and 7, gets a black 40 by 20 rounded shape centred
        // on x at groundY, the line it will land on.
        if (this.monsterType != 3 && this.monsterType != 7) {
            if (this.state == 10) {
                g.setColor(0);
                g.fillRoundRect(this.x - 20 - camX, this.groundY - 10 - camY, 40, 20, 40, 20);
            }
        }
        super.draw(g, camX, camY);
        // For types 1 to 7 the black fill covers the lost share of the bar. A width of 30 with
        // curHp 40 and maxHp 100 keeps 12 px and blacks out the last 18. maxHp must not be zero.
        if (this.visible && this.showHpBar) {
            if (this.monsterType <= 7) {
                hpBarAnim.getFrame(this.monsterType - 1).paint(g, this.x - camX, this.y - camY);
                g.setColor(0);
                g.fillRect(this.x - camX + this.hpBarRect.x + this.hpBarRect.width * this.hero.curHp / this.hero.maxHp, this.y - camY + this.hpBarRect.y, this.hpBarRect.width - this.hpBarRect.width * this.hero.curHp / this.hero.maxHp, this.hpBarRect.height);
            }
            // Types up to 5 also show the sub-level badge at headRect. Types 6 and 7 show only the
            // bar.
            if (this.monsterType <= 5) {
                hpBarAnim.getFrame(8 + this.subLevel).paint(g, this.x - camX + this.headRect.x, this.y - camY + this.headRect.y);
            }
        }
    }

    /**
     * One tick of non-physics logic: respawn countdown, boss ending, AI and attack chains. States
     * 9, 10, 11, 12, 21, 25 and 100 skip the AI and bullets.
     */
    public final void step() {
        // A hidden non-boss waits until respawnTicks is passed, then returns in state 0 with its
        // type's starting stance, column 0 and the half-health special re-armed. Stats refresh and
        // the death flags clear on every waiting tick, so the defeated flag is already clear when
        // it reappears.
        if (this.state == 12 && !this.boss) {
            ++this.respawnTimer;
            if (this.respawnTimer > this.hero.respawnTicks) {
                this.respawnTimer = 0;
                this.visible = true;
                // Assigned directly, so advance's path for states below 2 sets the sequence.
                this.state = 0;
                if (this.monsterType != 6 && this.monsterType != 11 && this.monsterType != 12) {
                    this.stance = 0;
                } else {
                    this.stance = 1;
                }
                this.stanceOffset = this.animOffsets[this.stance][this.monsterType];
                this.colIndex = 0;
                this.specialUsed = false;
            }
            this.hero.refreshStats();
            this.attacked = false;
            this.defeated = false;
            return;
        }
        // A boss stays dead. Once it is dying, after 51 ticks and only while the main hero is not
        // in state 11, the script named in column 13 of its monsterTable row runs (unless it reads
        // NO). The level then checks whether all bosses are finished.
        if (this.boss && (this.state == 11 || this.state == 12)) {
            if (this.dying && !this.finished) {
                --this.escapeTimer;
                if (this.escapeTimer < 0 && this.level.gameEngine.getMainHero().state != 11) {
                    this.finished = true;
                    if (!stripTabs(Hero.monsterTable[this.stageId][13]).equals("NO")) {
                        Script script = ScriptManager.loadScript("/" + stripTabs(Hero.monsterTable[this.stageId][13]) + ".sc", this, false);
                        ScriptManager.runScript(script);
                    }
                    this.level.checkBossesFinished();
                }
            }
            return;
        }
        if (!(this.state == 9 || this.state == 10 || this.state == 100 || this.state == 21 || this.state == 25 || this.state == 11 || this.state == 12)) {
            this.updateAi();
            this.spawnHitEffects();
            // Bullets appear only on the spawn frame of attack state 17. Each bullet gets this
            // enemy's hero and frames plus one attack entry as currentEntry, the same fields onHit
            // reads from an attacker for damage, push and reaction.
            if (this.state == 17 || this.state == 2) {
                Bullet bullet;
                // Type 12 fires on every attack sequence and picks the bullet animation from
                // effectIds by sequenceId.
                if (this.monsterType == 12 && this.state == 17 && this.anim.isSpawnFrame(4)) {
                    bullet = new Bullet(this.player, this.world, this.level);
                    bullet.setup(this.x, this.y, 300, this.sequenceId, 1, "B_5");
                    bullet.setAnimation(this.effectIds[this.sequenceId % 4], this.facing);
                    bullet.hero = this.hero;
                    bullet.frames = this.frames;
                    bullet.currentEntry = this.frames[0][0];
                    this.level.addBullet(bullet);
                }
                // Type 11 chooses by sequence. Sequence 0 fires from its own position; sequences 1
                // to 4 place the bullet at the player's position, one pixel up, using entries 5,
                // 8, 5 or 6.
                if (this.monsterType == 11 && this.state == 17 && this.anim.isSpawnFrame(4)) {
                    if (this.sequenceId == 2) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.player.x, this.player.y - 1, 1, this.direction, 1, "B_4");
                        bullet.setAnimation(27, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[8][0];
                        this.level.addBullet(bullet);
                    } else if (this.sequenceId == 3) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.player.x, this.player.y - 1, 1, this.direction, 1, "B_4");
                        bullet.setAnimation(25, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[5][0];
                        this.level.addBullet(bullet);
                    } else if (this.sequenceId == 4) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.player.x, this.player.y - 1, 1, this.direction, 1, "B_4");
                        bullet.setAnimation(26, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[6][0];
                        this.level.addBullet(bullet);
                    } else if (this.sequenceId == 1) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.player.x, this.player.y - 1, 1, this.direction, 1, "B_4");
                        bullet.setAnimation(25, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[5][0];
                        this.level.addBullet(bullet);
                    } else if (this.sequenceId == 0) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.x, this.y, 60, this.direction, 1, "B_4");
                        bullet.setAnimation(24, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[7][0];
                        this.level.addBullet(bullet);
                    }
                }
                // Type 9 fires from itself on sequences 0 and 3 and at the player on sequence 5.
                // Its other sequences fire nothing.
                if (this.monsterType == 9 && this.state == 17 && this.anim.isSpawnFrame(4)) {
                    if (this.sequenceId == 0) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.x, this.y, 50, this.direction, 1, "B_2");
                        bullet.setAnimation(20, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[1][0];
                        this.level.addBullet(bullet);
                    } else if (this.sequenceId == 3) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.x, this.y, 1, this.direction, 1, "B_2");
                        bullet.setAnimation(22, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[4][0];
                        this.level.addBullet(bullet);
                    } else if (this.sequenceId == 5) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.player.x, this.player.y - 1, 1, this.direction, 1, "B_2");
                        bullet.setAnimation(23, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[6][0];
                        this.level.addBullet(bullet);
                    }
                }
                if (this.monsterType == 4 && this.state == 17 && this.anim.isSpawnFrame(4)) {
                    bullet = new Bullet(this.player, this.world, this.level);
                    bullet.setup(this.x, this.y, 30, this.direction, 1, "E04");
                    bullet.setAnimation(10, this.facing);
                    bullet.hero = this.hero;
                    bullet.frames = this.frames;
                    bullet.currentEntry = this.frames[5][0];
                    this.level.addBullet(bullet);
                }
                // Above sub-level 1, type 3 uses a different bullet animation and attack entry 9
                // instead of 7.
                if (this.monsterType == 3 && this.state == 17 && this.anim.isSpawnFrame(4)) {
                    if (this.subLevel > 1) {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.x, this.y, 40, this.direction, 1, "E03");
                        bullet.setAnimation(16, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[9][0];
                        this.level.addBullet(bullet);
                    } else {
                        bullet = new Bullet(this.player, this.world, this.level);
                        bullet.setup(this.x, this.y, 10, this.direction, 1, "E03");
                        bullet.setAnimation(14, this.facing);
                        bullet.hero = this.hero;
                        bullet.frames = this.frames;
                        bullet.currentEntry = this.frames[7][0];
                        this.level.addBullet(bullet);
                    }
                }
                if (this.monsterType == 2 && this.state == 17 && this.anim.isSpawnFrame(4)) {
                    bullet = new Bullet(this.player, this.world, this.level);
                    bullet.setup(this.x, this.y, 0, this.direction, 1, "E02");
                    bullet.setAnimation(17, this.facing);
                    bullet.hero = this.hero;
                    bullet.frames = this.frames;
                    bullet.currentEntry = this.frames[6][0];
                    this.level.addBullet(bullet);
                }
                // When an entry's animation ends, the next entry in the chain starts and its
                // sequence is picked up by advance's resync. After the last entry the enemy
                // returns to state 0 with no current entry. alreadyHit is cleared for each new
                // entry.
                if (this.anim.isFinished()) {
                    ++this.entryIndex;
                    if (this.entryIndex >= this.frames[this.sequenceId].length) {
                        this.setState(0);
                        this.currentEntry = null;
                    } else {
                        // Type 1 teleports after finishing an entry whose sequence was 9 or 24.
                        // The check reads entryId before it is replaced with the next entry's
                        // sequence.
                        boolean snapToPlayer = false;
                        if (this.monsterType == 1 && (this.entryId == 9 || this.entryId == 24)) {
                            snapToPlayer = true;
                        }
                        this.currentEntry = this.frames[this.sequenceId][this.entryIndex];
                        this.entryId = this.currentEntry.animSequence;
                        this.alreadyHit = false;
                        if (snapToPlayer) {
                            switch (this.sequenceId) {
                                case 0:
                                case 2:
                                case 3:
                                    // For sequences 0, 2 and 3 it lands 40 px from the player on
                                    // the side set by player.facing, turned toward them: a player
                                    // at x 200 with facing 0 puts it at 240 with direction 2. The
                                    // return skips the rest of step.
                                    if (this.player.facing == 0) {
                                        this.setPosition(this.player.x + 40, this.player.y);
                                        this.setDirection(2);
                                        return;
                                    }
                                    this.setPosition(this.player.x - 40, this.player.y);
                                    this.setDirection(3);
                                    return;
                                case 1:
                                case 4:
                                    // For sequences 1 and 4 it lands exactly on the player's
                                    // position and keeps its direction.
                                    this.setPosition(this.player.x, this.player.y);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Advances the AI one step. Nothing happens before the map is loaded or during the card or
     * menu tutorial, and in those cases the cooldown does not count down either.
     */
    private void updateAi() {
        if (!GameState.mapLoaded) {
            return;
        }
        if (GameState.cardTutorial || GameState.menuTutorial) {
            return;
        }
        switch (this.aiState) {
            // Waits for the body to return to state 0 before choosing again.
            case -1:
                if (this.state != 0) break;
                this.aiState = 0;
                break;
            case 0: {
                // Each actionWeights row holds four weights summing to 100. Subtracting them from
                // a roll of randomBelow(100) until the remainder is 0 or less picks action 1 to 4.
                // With {25, 20, 30, 25}, a roll of 30 leaves 5 and then -15, so action 2 is
                // chosen; a roll of 0 gives action 1.
                int r = GameUtils.randomBelow(100);
                int selectedAction = 0;
                for (int i = 0; i < this.actionWeights[this.rowIndex][this.colIndex].length; ++i) {
                    if ((r -= this.actionWeights[this.rowIndex][this.colIndex][i]) <= 0) {
                        selectedAction = i + 1;
                        break;
                    }
                }
                ++this.timer;
                // Choosing an attack during cooldown becomes the short pause of action 2.
                if (selectedAction == 1 && this.cooldownTimer > 0) {
                    this.aiState = 2;
                    break;
                }
                this.aiState = selectedAction;
                break;
            }
            case 1: {
                // Each attackPatterns entry is {weight, attack slot, min range, max range, y
                // range, cooldown, attempts}, and the weights in each column sum to 100. The roll
                // is reduced by each weight in turn, and zero-weight entries are never picked.
                // With {60, 40, 0}, a roll of 70 leaves 10 and then -30, so the second entry is
                // chosen.
                int r = GameUtils.randomBelow(100);
                int index = 0;
                while (index < this.attackPatterns[this.patternRow][this.colIndex].length) {
                    if ((r -= this.attackPatterns[this.patternRow][this.colIndex][index][0]) > 0 || this.attackPatterns[this.patternRow][this.colIndex][index][0] == 0) {
                        ++index;
                        continue;
                    }
                    this.attackSlot = this.attackPatterns[this.patternRow][this.colIndex][index][1];
                    this.minRange = this.attackPatterns[this.patternRow][this.colIndex][index][2];
                    this.maxRange = this.attackPatterns[this.patternRow][this.colIndex][index][3];
                    this.rangeY = this.attackPatterns[this.patternRow][this.colIndex][index][4];
                    this.cooldownTimer = this.attackPatterns[this.patternRow][this.colIndex][index][5];
                    this.attackCount = this.attackPatterns[this.patternRow][this.colIndex][index][6];
                    break;
                }
                this.aiState = 11;
                break;
            }
            // Action 2 holds pose 0 until timer passes 15 in case 21, then joins the shared pause.
            case 2: {
                this.aiState = 21;
                this.setAnimIndex(0);
                break;
            }
            // Action 3 holds pose 1 for up to 41 ticks. It ends early once the player is within 45
            // by 15 px.
            case 3: {
                this.aiState = 31;
                this.setAnimIndex(1);
                this.timer = 0;
                break;
            }
            // Action 4 holds pose 2 until timer passes 20, then joins the shared pause.
            case 4: {
                this.aiState = 41;
                this.setAnimIndex(2);
                break;
            }
            // Waits for the attack chain to return the body to state 0, then starts the pause.
            case 5: {
                if (this.state != 0) break;
                this.setAnimIndex(0);
                this.aiState = 6;
                this.timer = 0;
                break;
            }
            // Shared pause of about 10 ticks before the next choice. Every non-attack action and
            // every attack ends here.
            case 6: {
                ++this.timer;
                if (this.timer <= 10) break;
                this.timer = 0;
                this.aiState = 0;
                break;
            }
            // If the player is out of max range, the enemy approaches in pose 1 (case 13). If the
            // player is inside min range, it is too close, so pose 2 and case 12. Between the two,
            // the attack starts at once.
            case 11: {
                if (this.isWithin(this.player, this.maxRange, this.rangeY)) {
                    if (this.isWithin(this.player, this.minRange, this.rangeY)) {
                        this.setAnimIndex(2);
                        this.aiState = 12;
                    } else {
                        this.beginAttack(this.attackSlot);
                        this.aiState = 5;
                    }
                } else {
                    this.setAnimIndex(1);
                    this.aiState = 13;
                }
                break;
            }
            // Attacks as soon as the player leaves min range; otherwise spends an attempt. An
            // entry with 0 attempts gives up on the first blocked tick, since 0 - 1 is below zero.
            case 12: {
                if (this.isWithin(this.player, this.minRange, this.rangeY)) {
                    --this.attackCount;
                    if (this.attackCount < 0) {
                        this.aiState = 0;
                    }
                    break;
                }
                this.beginAttack(this.attackSlot);
                this.aiState = 5;
                break;
            }
            // Attacks once the player is within max range; otherwise spends an attempt. With 50
            // attempts the approach lasts up to 51 ticks.
            case 13: {
                if (this.isWithin(this.player, this.maxRange, this.rangeY)) {
                    this.beginAttack(this.attackSlot);
                    this.aiState = 5;
                } else {
                    --this.attackCount;
                    if (this.attackCount < 0) {
                        this.aiState = 0;
                    }
                }
                break;
            }
            case 21: {
                ++this.timer;
                if (this.timer <= 15) break;
                this.aiState = 6;
                this.timer = 0;
                break;
            }
            case 31: {
                if (this.isWithin(this.player, 45, 15)) {
                    this.setAnimIndex(0);
                    this.aiState = 6;
                    this.timer = 0;
                }
                ++this.timer;
                if (this.timer <= 40) break;
                this.setAnimIndex(0);
                this.aiState = 6;
                this.timer = 0;
                break;
            }
            case 41: {
                ++this.timer;
                if (this.timer <= 20) break;
                this.setAnimIndex(0);
                this.aiState = 6;
                this.timer = 0;
            }
        }
        // Runs after every branch. The floor keeps the count from sinking far below zero, so a
        // pattern cooldown of 50 blocks attack choices for about 50 further AI calls.
        --this.cooldownTimer;
        if (this.cooldownTimer < -200) {
            this.cooldownTimer = -1;
        }
    }

    /**
     * Turns toward the player on the larger axis and starts chain frames[slot]. An enemy at x 100
     * and a player at x 150 with dy 10 give dx -50, so direction 3, which advance moves rightward.
     * When the two axes are equal, the vertical direction is used.
     */
    private void beginAttack(int slot) {
        this.onBlocked();
        Sprite target = this.player;
        int dx = this.x - target.x;
        int dy = this.y - target.y;
        this.setDirection(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 2) : (dy < 0 ? 0 : 1));
        this.sequenceId = slot;
        this.entryIndex = 0;
        this.currentEntry = this.frames[this.sequenceId][this.entryIndex];
        this.entryId = this.currentEntry.animSequence;
        this.alreadyHit = false;
        this.setState(17);
    }

    /**
     * Keeps the animation sequence in step with the state. Returning to 0 also makes the sprite
     * visible again.
     */
    private void setState(int newState) {
        this.state = newState;
        if (this.state == 0) {
            this.visible = true;
        }
        this.syncSequence();
    }

    /**
     * Records the sequence it sets, so advance can detect a later mismatch.
     */
    private void syncSequence() {
        this.animSequence = this.sequenceForState();
        this.anim.setSequence(this.animSequence);
    }

    /**
     * Per-tick animation, movement and state handling. It returns true while monsters are
     * inactive, false while the player is in state 11 and true after handling states 2 and up;
     * states 0 and 1 defer to Sprite.advance.
     */
    public final boolean advance(TileMap level) {
        if (!GameState.monstersActive) {
            return true;
        }
        this.invulnerableTime--;
        if (this.invulnerableTime < -120) {
            this.invulnerableTime = -120;
        }
        // groundY follows y except while airborne, so during a launch it holds the launch height
        // as the landing line.
        if (this.state != 10) {
            this.groundY = this.y;
        }
        // While the player is in state 11, the enemy neither animates nor moves.
        if (this.player.state == 11) {
            return false;
        }
        // States 2 and up are driven here. The sequence is resynced first because some paths
        // assign state directly.
        if (this.state >= 2) {
            if (this.animSequence != this.sequenceForState()) {
                this.syncSequence();
            }
            this.anim.advanceFrame(this.animSequence, -1);
            int dist = 0;
            // Root motion. On ticks where frameTicks equals GameConfig.animStep, the sprite moves
            // by the negated frameMoves value for its type, sequence and frame. Directions 0 and 1
            // move by facing; direction 2 always calls moveLeft and direction 3 moveRight, passing
            // 0 on the other ticks.
            if (this.state < 7 || this.state == 9 || this.state == 10 || this.state == 17 || this.state == 25) {
                switch (this.getDirection()) {
                    case 0: {
                        if (this.anim.frameTicks != GameConfig.animStep) break;
                        if (this.facing == 1) {
                            dist = -frameMoves[this.typeIndex][this.animSequence][0][this.anim.frameIndex];
                            this.moveRight(level, dist, true);
                            break;
                        }
                        if (this.facing != 0) break;
                        this.moveLeft(level, -frameMoves[this.typeIndex][this.animSequence][0][this.anim.frameIndex], true);
                        break;
                    }
                    case 1: {
                        if (this.anim.frameTicks != GameConfig.animStep) break;
                        if (this.facing == 1) {
                            dist = -frameMoves[this.typeIndex][this.animSequence][0][this.anim.frameIndex];
                            this.moveRight(level, dist, true);
                            break;
                        }
                        if (this.facing != 0) break;
                        this.moveLeft(level, -frameMoves[this.typeIndex][this.animSequence][0][this.anim.frameIndex], true);
                        break;
                    }
                    case 2: {
                        if (this.anim.frameTicks == GameConfig.animStep) {
                            dist = -frameMoves[this.typeIndex][this.animSequence][0][this.anim.frameIndex];
                        }
                        this.moveLeft(level, dist, true);
                        break;
                    }
                    case 3: {
                        if (this.anim.frameTicks == GameConfig.animStep) {
                            dist = -frameMoves[this.typeIndex][this.animSequence][0][this.anim.frameIndex];
                        }
                        this.moveRight(level, dist, true);
                    }
                }
            }
            // Death: once the death animation ends, loot drops, the enemy hides in state 12, the
            // level checks its bosses and spawnEssenceOrb adds its effect.
            if (this.state == 11) {
                if (this.anim.isFinished()) {
                    this.dropLoot();
                    this.state = 12;
                    this.visible = false;
                    level.checkBossesHidden();
                    this.spawnEssenceOrb();
                }
            } else if (this.state == 20) {
                this.dropLoot();
                this.state = 12;
                this.visible = false;
                this.spawnEssenceOrb();
            } else if (this.state == 12) {
            } else if (this.state == 10) {
                // While the launch animation (7) plays, the enemy does not move. When it ends, the
                // sign of velYFixed picks rising or falling.
                if (this.animState == 7) {
                    if (this.anim.isFinished()) {
                        if (this.velYFixed > 0) {
                            this.animState = 5;
                        } else {
                            this.animState = 4;
                        }
                    }
                } else {
                    // Horizontal drift loses 800 per tick, and on passing zero it is held at 1000,
                    // so 1 px per tick, until the enemy settles. A start of 10000 moves 10, 9, 8,
                    // 7, 6, 6, 5 ... px, then 1 px per tick after the thirteenth tick.
                    if (this.velX != 0) {
                        this.moveX(level, this.velXFixed / 1000, false);
                    }
                    if (this.velX > 0) {
                        this.velXFixed -= 800;
                        if (this.velXFixed < 0) {
                            this.velXFixed = 1000;
                        }
                    } else if (this.velX < 0) {
                        this.velXFixed += 800;
                        if (this.velXFixed > 0) {
                            this.velXFixed = -1000;
                        }
                    }
                    // Moves first, then adds gravity. A tier-2 launch (-25000 with gravity 7500)
                    // moves -25, -17, -10 and -2 px, then falls 5, 12 and 20 px.
                    this.moveY(level, this.velYFixed / 1000, false);
                    this.velYFixed += this.gravity;
                    // On landing the sprite snaps back to groundY and bounces back up at 15% of
                    // its speed; below 3000 it settles. A speed of 20000 bounces at -3000 and
                    // flies again. Once settled, each tick lands again at 7500, whose 1125 bounce
                    // is too small, so bounces rises by one per tick.
                    if (this.y >= this.groundY) {
                        this.moveDown(level, this.groundY - this.y, false);
                        this.velYFixed = -this.velYFixed * 15 / 100;
                        if (Math.abs(this.velYFixed) < 3000) {
                            this.velYFixed = 0;
                            ++this.bounces;
                            this.velXFixed = 0;
                        }
                    }
                    // Within 15 px above the landing line, onHit stops accepting hits until the
                    // fall ends.
                    if (this.y > this.groundY - 15) {
                        this.nearGround = true;
                    }
                    if (this.velYFixed > 0) {
                        this.animState = 5;
                    } else {
                        this.animState = 4;
                    }
                    // Once settled, the lying animation (8) replaces rising and falling.
                    if (this.bounces > 0) {
                        this.animState = 8;
                    }
                    // Ten settled ticks end the fall. A defeated enemy dies, a queued special is
                    // played, and otherwise it stands up, with 18 ticks of invulnerability for
                    // bosses.
                    if (this.bounces > 9) {
                        this.bounces = 0;
                        if (this.defeated) {
                            this.setState(11);
                        } else if (this.wantsSpecial) {
                            this.wantsSpecial = false;
                            // Types 1, 2, 8 and 10, and type 11 in stance 0, play a special in
                            // state 24 with a per-type sequence. Types 4 and 9 change stance
                            // through state 26 and move to colIndex 1; types 11 and 12 in stance 1
                            // go back to colIndex 0.
                            switch (this.monsterType) {
                                case 1:
                                    if (this.state != 24) {
                                        this.nextAnim = 18;
                                        this.setState(24);
                                    }
                                    break;
                                case 2:
                                    if (this.state != 24) {
                                        this.nextAnim = 13;
                                        this.setState(24);
                                    }
                                    break;
                                case 4:
                                case 9:
                                    this.setState(26);
                                    this.colIndex = 1;
                                    break;
                                case 8:
                                    if (this.state != 24) {
                                        this.nextAnim = 12;
                                        this.setState(24);
                                        this.comboCount = 0;
                                    }
                                    break;
                                case 10:
                                    if (this.state != 24) {
                                        this.nextAnim = 17;
                                        this.setState(24);
                                        this.comboCount = 0;
                                    }
                                    break;
                                case 11:
                                    if (this.stance == 1) {
                                        this.setState(26);
                                        this.colIndex = 0;
                                        break;
                                    }
                                    if (this.state != 24) {
                                        this.nextAnim = 32;
                                        this.setState(24);
                                        this.comboCount = 0;
                                    }
                                    break;
                                case 12:
                                    if (this.stance == 1) {
                                        this.setState(26);
                                        this.colIndex = 0;
                                    }
                                    break;
                            }
                        } else {
                            this.setState(0);
                            if (this.boss) {
                                this.invulnerableTime = 18;
                            }
                        }
                        this.nearGround = false;
                    }
                }
            } else if (this.state == 9) {
                // Hitstun: the horizontal slide from onHit is applied once, the vertical knockback
                // on every tick of state 9, and state 0 follows once the hit animation ends.
                if (this.velX != 0) {
                    if (this.velX < 0) {
                        this.moveLeft(level, -this.velX, false);
                    } else {
                        this.moveRight(level, this.velX, false);
                    }
                    this.velX = 0;
                }
                if (this.knockback != 0) {
                    if (this.knockback < 0) {
                        this.moveUp(level, -this.knockback, false);
                    } else {
                        this.moveDown(level, this.knockback, false);
                    }
                }
                if (this.anim.isFinished()) {
                    this.setState(0);
                }
            } else if (this.state == 13) {
                // States 13 and then 14 each last until their animation reaches its end. They are
                // assigned directly, so the next advance resyncs the sequence.
                if (this.anim.isAtEnd()) {
                    this.state = 14;
                }
            } else if (this.state == 14) {
                if (this.anim.isAtEnd()) {
                    this.state = 0;
                }
            } else if (this.state == 17 || this.state == 2) {
            } else if (this.state == 18) {
                if (this.anim.isFinished() && GameState.screenEffects.size() == 0) {
                }
            } else if (this.state == 21) {
                if (this.anim.isFinished()) {
                    this.setState(0);
                }
            } else if (this.state == 22) {
                // When the animation ends, state 23 plays at a random spot. x is offset by
                // GameUtils.randomMod of three quarters of the canvas width, and y is a random
                // 16-px row between startRow + 2 and lastRow - 2 plus randomMod(16). Negative x
                // becomes 8, and x past the map width becomes width minus 8.
                if (this.anim.isFinished()) {
                    this.setState(23);
                    int x = this.x + GameUtils.randomMod(GameState.canvasWidth * 3 / 4);
                    int y = (GameUtils.randomInRange(TileMap.startRow + 2, TileMap.lastRow - 2) * 16 + GameUtils.randomMod(16));
                    if (x < 0) {
                        x = 8;
                    }
                    if (x > level.pixelWidth) {
                        x = level.pixelWidth - 8;
                    }
                    this.setPosition(x, y);
                }
            } else if (this.state == 26) {
                if (this.monsterType == 12) {
                    if (this.anim.isFinished()) {
                        this.stance = 0;
                        this.stanceOffset = this.animOffsets[this.stance][this.monsterType];
                        this.setState(0);
                    }
                } else if (this.monsterType == 11) {
                    if (this.anim.isFinished()) {
                        this.stance = 0;
                        this.stanceOffset = this.animOffsets[this.stance][this.monsterType];
                        this.setState(0);
                    }
                } else if (this.anim.isFinished()) {
                    this.stance = 1;
                    this.stanceOffset = this.animOffsets[this.stance][this.monsterType];
                    this.setState(0);
                }
            } else if (this.anim.isFinished()) {
                this.setState(0);
            }
            return true;
        }
        // States 0 and 1 use their own number as the sequence and leave movement to
        // Sprite.advance.
        this.animSequence = this.state;
        return super.advance(level);
    }

    /**
     * Skipped in the prologue. Type 9's effect starts 100 px higher, and the effect carries this
     * enemy's hero.
     */
    private void spawnEssenceOrb() {
        if (GameState.inPrologue) {
            return;
        }
        Bullet effect = new Bullet(this.player, this.world, this.level);
        if (this.monsterType == 9) {
            effect.setup(this.x, this.y - 100, 299, 0, 1, "EG03");
        } else {
            effect.setup(this.x, this.y, 299, 0, 1, "EG03");
        }
        effect.setAnimation(0, this.facing);
        effect.hero = this.hero;
        this.level.addBullet(effect);
    }

    /**
     * Resolves one hit. The attacker's currentEntry supplies reach, hit type, push, damage percent
     * and screen feedback, and its hero supplies the attack stats. dir sets which way the enemy
     * turns, and power is stored as vertical knockback.
     */
    public final void onHit(int dir, int power, Sprite attacker) {
        // Hits are ignored while the enemy is invulnerable, dead or hidden, within 15 px of
        // landing, or out of the attack's vertical reach.
        if (this.invulnerableTime > 0) {
            return;
        }
        if (this.state == 11 || this.state == 12) {
            return;
        }
        if (this.state == 10 && this.nearGround) {
            return;
        }
        // Reach is measured from groundY, which is the launch height for an airborne enemy. reachY
        // 20 with attacker y 100 and groundY 130 misses, since 30 is more than 20.
        if (Math.abs(attacker.y - this.groundY) > attacker.currentEntry.reachY) {
            return;
        }
        if (this.boss && this.state != 21) {
            ++this.bossHits;
        }
        // Hit types 0, 2 and 3 set attacker.alreadyHit. A further hit of these types is refused
        // while this enemy's own alreadyHit is still set; beginAttack and each new attack entry
        // clear it. Type 1 only marks the attacker, and other types do neither.
        if (attacker.currentEntry.hitType != 0 && attacker.currentEntry.hitType != 2 && attacker.currentEntry.hitType != 3) {
            if (attacker.currentEntry.hitType == 1) {
                attacker.alreadyHit = true;
            }
        } else {
            attacker.alreadyHit = true;
            if (this.alreadyHit) {
                return;
            }
            this.alreadyHit = true;
        }
        // Feeds the level's hit counter and restarts its 30-tick timer at frame 0.
        ++this.hitTotal;
        ++this.level.hitCounter;
        this.level.hitCounterTimer = 30;
        this.level.hitCounterFrame = 0;
        System.out.println(" =========================================================== ");
        // Shake, hit pause, effect count and flash come straight from the attack entry; a zero
        // value skips that effect.
        if (attacker.currentEntry != null) {
            if (attacker.currentEntry.shake != 0) {
                Hud.shakeScreen(2, attacker.currentEntry.shake);
            }

            if (attacker.currentEntry.hitPause != 0) {
                Hud.setHitPause(attacker.currentEntry.hitPause, 0);
            }

            if (attacker.currentEntry.effectCount != 0) {
                Hud.setEffectCount(attacker.currentEntry.effectCount);
            }

            if (attacker.currentEntry.flash == 1) {
                Hud.flashScreen(1, 0, 6636321);
            } else if (attacker.currentEntry.flash == 2) {
                Hud.flashScreen(1, 16777215, 16711680);
            }
        }

        // Turns to face the attack: directions 0 and 1 swap, as do 2 and 3.
        switch (dir) {
            case 0:
                this.setDirection(1);
                break;
            case 1:
                this.setDirection(0);
                break;
            case 2:
                this.setDirection(3);
                break;
            case 3:
                this.setDirection(2);
        }

        // A type-1 hit with power 1000 always pushes 1000.
        int push = attacker.currentEntry.push;
        if (attacker.currentEntry.hitType == 1 && power == 1000) {
            push = 1000;
        }

        // The push follows the attacker's facing. An attacker in state 9 instead sets velX to the
        // distance to a point 60 px in front of it: attacker x 300 facing 0 with the enemy at 280
        // gives -40.
        switch (attacker.facing) {
            case 0:
                this.velX = -push;
                if (attacker.state == 9) {
                    this.velX = attacker.x - 60 - this.x;
                }
                break;
            case 1:
                this.velX = push;
                if (attacker.state == 9) {
                    this.velX = attacker.x + 60 - this.x;
                }
        }

        this.knockback = power;
        // Super-armor entries and states 21, 24 and 25 take damage with no reaction. Types 4 and 9
        // in stance 1 always flinch. Otherwise the hit type decides: 0 flinches, or relaunches at
        // tier 2 when airborne; 1 flinches, relaunches at tier 1 when airborne, or launches at
        // tier 2 with power 1000; 2 and 3 launch at that tier (type 6 in stance 1 at tier 2).
        if (this.currentEntry != null && this.currentEntry.superArmor || this.state == 21 || this.state == 24 || this.state == 25) {
            this.knockback = 0;
        } else if ((this.monsterType == 4 || this.monsterType == 9) && this.stance == 1) {
            this.setState(9);
            this.syncSequence();
        } else {
            switch (attacker.currentEntry.hitType) {
                case 0:
                    if (this.state == 10) {
                        this.launch(this.velX, 2);
                    } else {
                        this.setState(9);
                        this.syncSequence();
                    }

                    break;
                case 1:
                    if (power == 1000) {
                        this.launch(this.velX, 2);
                        break;
                    }

                    if (this.state == 10) {
                        this.launch(this.velX, 1);
                    } else {
                        this.setState(9);
                        this.syncSequence();
                    }

                    break;
                case 2:
                case 3:
                    if (this.monsterType == 6 && this.stance == 1) {
                        this.launch(this.velX, 2);
                    } else {
                        this.launch(this.velX, attacker.currentEntry.hitType);
                    }
                    break;
                default:
                    break;
            }
        }

        // Index -100 marks a Bullet. Side-0 projectiles of kinds 0, 10 and 30 are spent on impact
        // and leave an effect built from their own frames (entries 7, 8 and 7).
        if (attacker.index == -100) {
            Bullet projectile = (Bullet) attacker;
            Bullet effect;
            if (projectile.side == 0 && projectile.kind == 0) {
                projectile.spent = true;
                effect = new Bullet(this.player, this.world, this.level);
                effect.setup(projectile.x, projectile.y, 1, 0, 0, "E02");
                effect.setAnimation(18, projectile.facing);
                effect.hero = projectile.hero;
                effect.frames = projectile.frames;
                effect.currentEntry = projectile.frames[7][0];
                this.level.addBullet(effect);
            }

            if (projectile.side == 0 && projectile.kind == 10) {
                projectile.spent = true;
                effect = new Bullet(this.player, this.world, this.level);
                effect.setup(projectile.x, projectile.y, 1, 0, 0, "E03");
                effect.setAnimation(15, projectile.facing);
                effect.hero = projectile.hero;
                effect.frames = projectile.frames;
                effect.currentEntry = projectile.frames[8][0];
                this.level.addBullet(effect);
            }

            if (projectile.side == 0 && projectile.kind == 30) {
                projectile.spent = true;
                effect = new Bullet(this.player, this.world, this.level);
                effect.setup(projectile.x, projectile.y, 1, 0, 0, "E04");
                effect.setAnimation(11, projectile.facing);
                effect.hero = projectile.hero;
                effect.frames = projectile.frames;
                effect.currentEntry = projectile.frames[7][0];
                this.level.addBullet(effect);
            }
        }

        // Attacker stat 3 plus a randomInRange(3, 5) roll minus defence, scaled by damagePercent:
        // stat 100, roll 4, defence 30 and 150% give 111. A negative result becomes a small roll.
        // Above 1500 only a third of the excess counts, so 2100 becomes 1700 plus a roll.
        int damage = attacker.hero.getStat(3) + GameUtils.randomInRange(3, 5) - this.hero.defence;
        damage = damage * attacker.currentEntry.damagePercent / 100;
        if (damage < 0) {
            damage = GameUtils.randomInRange(3, 5);
        } else if (damage > 1500) {
            damage = (damage - 1500) / 3 + 1500 + GameUtils.randomInRange(3, 5);
        }

        // While Hero.currentForm is not 0, damage is cut to 80%. Otherwise types 5 and 8 take 180%
        // in state 24 and 20% at all other times.
        if (Hero.currentForm != 0) {
            damage = damage * 80 / 100;
        } else if (this.monsterType == 5 || this.monsterType == 8) {
            if (this.state == 24) {
                damage = damage * 180 / 100;
            } else {
                damage = damage * 20 / 100;
            }
        }

        boolean critical = false;
        // The critical chance in percent is attacker stat 5 through Hero.scaleDamage with mode 2.
        // A critical adds 30%, plus 10, plus a small roll.
        int roll = GameUtils.randomBelow(100);
        if (roll < Hero.scaleDamage(attacker.hero.getStat(5), 2)) {
            damage = damage * 130 / 100 + 10 + GameUtils.randomInRange(3, 5);
            critical = true;
        }

        // Final scaling can leave zero or less, which is replaced by a small roll, so every
        // accepted hit costs HP.
        damage = Hero.scaleDamage(damage, 0);
        if (damage <= 0) {
            damage = GameUtils.randomInRange(3, 5);
        }

        this.hero.curHp -= damage;
        FlyingSprite eff;
        // Types 12 and 11 in stance 1, and types 9 and 4 in stance 0, change stance once at 50% HP
        // or less. From hitstun this happens at once through state 26; when airborne, wantsSpecial
        // defers it until after landing.
        if (this.monsterType == 12 && this.stance == 1 && (this.state == 9 || this.state == 10) && !this.specialUsed && this.atHalfHealth()) {
            this.specialUsed = true;
            if (this.state == 9) {
                this.setState(26);
                this.colIndex = 0;
            } else {
                this.wantsSpecial = true;
            }
        }

        // Type 11 in stance 0 reacts to the player's form. With Hero.transformed and cardForm 3,
        // hits build comboCount toward getThreshold and then trigger a special (state 24, sequence
        // 32); any other hit in hitstun or midair that does not kill starts the state-22 teleport.
        if (this.monsterType == 11) {
            if (this.stance == 1) {
                if ((this.state == 9 || this.state == 10) && !this.specialUsed && this.atHalfHealth()) {
                    this.specialUsed = true;
                    if (this.state == 9) {
                        this.setState(26);
                        this.colIndex = 0;
                    } else {
                        this.wantsSpecial = true;
                    }
                }
            } else if (Hero.transformed) {
                if (Hero.cardForm == 3) {
                    if (this.state == 10 || this.state == 9) {
                        ++this.comboCount;
                        if (this.comboCount > this.getThreshold()) {
                            if (this.state == 9) {
                                if (this.state != 24) {
                                    this.nextAnim = 32;
                                    this.setState(24);
                                    this.comboCount = 0;
                                }
                            } else {
                                this.wantsSpecial = true;
                            }
                        }
                    }
                } else if ((this.state == 10 || this.state == 9) && !this.defeated && this.state != 22) {
                    this.setState(22);
                }
            } else if ((this.state == 10 || this.state == 9) && !this.defeated && this.state != 22) {
                this.setState(22);
            }
        }

        if (this.monsterType == 9 && this.stance == 0 && (this.state == 9 || this.state == 10) && !this.specialUsed && this.atHalfHealth()) {
            this.specialUsed = true;
            if (this.state == 9) {
                this.setState(26);
                this.colIndex = 1;
            } else {
                this.wantsSpecial = true;
            }
        }

        if (this.monsterType == 4 && this.stance == 0 && (this.state == 9 || this.state == 10) && !this.specialUsed && this.atHalfHealth()) {
            this.specialUsed = true;
            if (this.state == 9) {
                this.setState(26);
                this.colIndex = 1;
            } else {
                this.wantsSpecial = true;
            }
        }

        // Types 8 and 5 build combos only against cardForm 2. Otherwise, when hit in hitstun or
        // midair by a transformed player or by a player in state 17, they spawn the EG08 effect.
        if (this.monsterType == 8) {
            if (Hero.transformed) {
                if (Hero.cardForm == 2) {
                    if (this.state == 10 || this.state == 9) {
                        ++this.comboCount;
                        if (this.comboCount > this.getThreshold()) {
                            if (this.state == 9) {
                                if (this.state != 24) {
                                    this.nextAnim = 15;
                                    this.setState(24);
                                    this.comboCount = 0;
                                }
                            } else {
                                this.wantsSpecial = true;
                            }
                        }
                    }
                } else if (this.state == 10 || this.state == 9) {
                    eff = new FlyingSprite(null, null, null);
                    eff.setup(2, 0, this.x, this.y + 1, 0, "EG08");
                    eff.setAnimation(0, 0);
                    this.level.addEffect(eff);
                }
            } else if ((this.state == 10 || this.state == 9) && this.player.state == 17) {
                eff = new FlyingSprite(null, null, null);
                eff.setup(2, 0, this.x, this.y + 1, 0, "EG08");
                eff.setAnimation(0, 0);
                this.level.addEffect(eff);
            }
        }

        // At the threshold, type 5 enters state 24 at once even when airborne, with no
        // wantsSpecial deferral.
        if (this.monsterType == 5) {
            if (Hero.transformed) {
                if (Hero.cardForm == 2) {
                    if (this.state == 10 || this.state == 9) {
                        ++this.comboCount;
                        if (this.comboCount > this.getThreshold() && this.state != 24) {
                            this.comboCount = 0;
                            this.nextAnim = 20;
                            this.setState(24);
                        }
                    }
                } else if (this.state == 10 || this.state == 9) {
                    eff = new FlyingSprite(null, null, null);
                    eff.setup(2, 0, this.x, this.y + 1, 0, "EG08");
                    eff.setAnimation(0, 0);
                    this.level.addEffect(eff);
                }
            } else if ((this.state == 10 || this.state == 9) && this.player.state == 17) {
                eff = new FlyingSprite(null, null, null);
                eff.setup(2, 0, this.x, this.y + 1, 0, "EG08");
                eff.setAnimation(0, 0);
                this.level.addEffect(eff);
            }
        }

        // Types 10 and 1 build combos against cardForm 4. Otherwise they play one of two random
        // reaction sequences in state 25 (12 or 13, and 15 or 16), during which further hits cause
        // no knockback.
        if (this.monsterType == 10) {
            if (Hero.transformed) {
                if (Hero.cardForm == 4) {
                    if (this.state == 10 || this.state == 9) {
                        ++this.comboCount;
                        if (this.comboCount > this.getThreshold()) {
                            if (this.state == 9) {
                                if (this.state != 24) {
                                    this.nextAnim = 17;
                                    this.setState(24);
                                    this.comboCount = 0;
                                }
                            } else {
                                this.wantsSpecial = true;
                            }
                        }
                    }
                } else if ((this.state == 10 || this.state == 9) && !this.defeated && this.state != 25) {
                    this.setState(25);
                    this.reactionAnim = 12 + GameUtils.randomBelow(2);
                }
            } else if ((this.state == 10 || this.state == 9) && this.player.state == 17 && !this.defeated && this.state != 25) {
                this.setState(25);
                this.reactionAnim = 12 + GameUtils.randomBelow(2);
            }
        }

        if (this.monsterType == 1) {
            if (Hero.transformed) {
                if (Hero.cardForm == 4) {
                    if (this.state == 10 || this.state == 9) {
                        ++this.comboCount;
                        if (this.comboCount > this.getThreshold()) {
                            if (this.state == 9) {
                                if (this.state != 24) {
                                    this.comboCount = 0;
                                    this.nextAnim = 21;
                                    this.setState(24);
                                }
                            } else {
                                this.wantsSpecial = true;
                            }
                        }
                    }
                } else if ((this.state == 10 || this.state == 9) && !this.defeated && this.state != 25) {
                    this.setState(25);
                    this.reactionAnim = 15 + GameUtils.randomBelow(2);
                }
            } else if ((this.state == 10 || this.state == 9) && this.player.state == 17 && !this.defeated && this.state != 25) {
                this.setState(25);
                this.reactionAnim = 15 + GameUtils.randomBelow(2);
            }
        }

        // Type 2 handles the player's form the same way as type 11 in stance 0: combos against
        // cardForm 3, otherwise the state-22 teleport.
        if (this.monsterType == 2) {
            if (Hero.transformed) {
                if (Hero.cardForm == 3) {
                    if (this.state == 10 || this.state == 9) {
                        ++this.comboCount;
                        if (this.comboCount > this.getThreshold()) {
                            if (this.state == 9) {
                                if (this.state != 24) {
                                    this.comboCount = 0;
                                    this.nextAnim = 16;
                                    this.setState(24);
                                }
                            } else {
                                this.wantsSpecial = true;
                            }
                        }
                    }
                } else if ((this.state == 10 || this.state == 9) && !this.defeated && this.state != 22) {
                    this.setState(22);
                }
            } else if ((this.state == 10 || this.state == 9) && this.player.state == 17 && !this.defeated && this.state != 22) {
                this.setState(22);
            }
        }

        // Floating damage number, flagged 1 when the hit was critical.
        FlyingSprite damageText = new FlyingSprite(null, null, null);
        damageText.setup(1, damage, this.x, this.y + 2, critical ? 1 : 0, null);
        this.level.addEffect(damageText);
        // HP is pinned at -1 on death. Types 4 and 9 in stance 1 go straight to state 11 unless
        // airborne. All others launch at tier 2 and die after landing, because defeated turns the
        // get-up into state 11.
        if (this.hero.curHp <= 0) {
            this.hero.curHp = -1;
            if ((this.monsterType == 4 || this.monsterType == 9) && this.stance == 1) {
                if (this.state != 10) {
                    this.state = 11;
                }
            } else {
                this.launch(this.velX, 2);
            }

            this.defeated = true;
            this.dying = true;
            // dying starts the boss ending countdown in step, and the level is told at once.
            this.level.checkBossesDying();
        }

        // Hit spark: animation 0 or 1 normally, 3 or 4 for type 6 and for types 11 and 12 in
        // stance 1.
        eff = new FlyingSprite(null, null, null);
        eff.setup(2, 0, this.x, this.y + 1, 0, "EG10");
        if (this.state == 21 && (this.monsterType == 2 || this.monsterType == 0 || this.monsterType == 1)) {
            eff.setAnimation(GameUtils.randomBelow(2), 0);
        } else if (this.monsterType != 6 && (this.monsterType != 11 && this.monsterType != 12 || this.stance != 1)) {
            eff.setAnimation(GameUtils.randomBelow(2), 0);
        } else {
            eff.setAnimation(3 + GameUtils.randomBelow(2), 0);
        }

        this.level.addEffect(eff);
    }

    /**
     * Integer percent of stat 1 over stat 7: 505 of 1000 gives 50 and counts, while 510 gives 51
     * and does not. Stat 7 must not be zero.
     */
    private boolean atHalfHealth() {
        int percent = 100 * this.hero.getStat(1) / this.hero.getStat(7);
        return percent <= 50;
    }

    /**
     * comboCount must exceed the value for the gap between the monster's tier and the card tier
     * plus one. monsterTier 3 with cardTier 0 gives a gap of 2, so 13 hits are needed; any gap
     * other than 1 to 3 needs only 2 hits.
     */
    private int getThreshold() {
        switch (this.hero.monsterTier - (Hero.cardTier + 1)) {
            default:
                return 1;
            case 1:
                return 6;
            case 2:
                return 12;
            case 3:
                return 20;
        }
    }

    /**
     * Starts or renews a launch, and only the sign of direction is used (0 counts as positive).
     * Tiers 1, 2 and 3 set 5, 10 and 15 px per tick sideways and 5, 25 and 45 upward, but a juggle
     * at tier 3 rises only 35. Launching from the ground also enters state 10, plays animation 7
     * and fixes groundY as the landing line.
     */
    private void launch(int direction, int tier) {
        if (this.state != 10) {
            this.setState(10);
            this.animState = 7;
            if (tier == 1) {
                if (direction < 0) {
                    this.velX = -5;
                } else {
                    this.velX = 5;
                }
                this.velXFixed = this.velX * 1000;
                this.knockback = -5;
                this.velYFixed = this.knockback * 1000;
            } else if (tier == 2) {
                if (direction < 0) {
                    this.velX = -10;
                } else {
                    this.velX = 10;
                }
                this.velXFixed = this.velX * 1000;
                this.knockback = -25;
                this.velYFixed = this.knockback * 1000;
                this.gravity = 7500;
            } else {
                if (direction < 0) {
                    this.velX = -15;
                } else {
                    this.velX = 15;
                }
                this.velXFixed = this.velX * 1000;
                this.knockback = -45;
                this.velYFixed = this.knockback * 1000;
                this.gravity = 6500;
            }
            this.groundY = this.y;
        } else if (tier == 1) {
            if (direction < 0) {
                this.velX = -5;
            } else {
                this.velX = 5;
            }
            this.velXFixed = this.velX * 1000;
            this.knockback = -5;
            this.velYFixed = this.knockback * 1000;
            this.gravity = 7500;
        } else if (tier == 2) {
            if (direction < 0) {
                this.velX = -10;
            } else {
                this.velX = 10;
            }
            this.velXFixed = this.velX * 1000;
            this.knockback = -25;
            this.velYFixed = this.knockback * 1000;
            this.gravity = 7500;
        } else {
            if (direction < 0) {
                this.velX = -15;
            } else {
                this.velX = 15;
            }
            this.velXFixed = this.velX * 1000;
            this.knockback = -35;
            this.velYFixed = this.knockback * 1000;
            this.gravity = 6500;
        }
    }

    /**
     * Maps the state to an animation sequence. Attack states follow entryId, states 24 and 25 use
     * the stored sequences, and the hit, airborne and death states add stanceOffset, so type 4 in
     * stance 1 (offset 19) flinches with sequence 22. Any state or type not listed gets 0.
     */
    private int sequenceForState() {
        int f = 0;
        switch (this.state) {
            case 2: {
                f = this.entryId;
                break;
            }
            case 3: {
                if (this.monsterType == 6) {
                    f = 20 + this.direction;
                    break;
                }
                if (this.monsterType == 7) {
                    f = 21 + this.direction;
                    break;
                }
                if (this.monsterType == 8) {
                    f = 20;
                    break;
                }
                if (this.monsterType != 9) break;
                f = 22 + this.direction;
                break;
            }
            case 4: 
            case 16: {
                if (this.monsterType == 8) {
                    f = 20;
                    break;
                }
                if (this.monsterType != 9) break;
                f = 26;
                break;
            }
            case 5: {
                f = 8 + this.direction;
                break;
            }
            case 6: {
                f = 20 + this.direction;
                break;
            }
            case 7: {
                f = 24;
                break;
            }
            case 8: {
                f = 25;
                break;
            }
            case 9: {
                f = 3 + this.stanceOffset;
                break;
            }
            case 10: {
                // animState 4, 5, 7 or 8 plus the offset, for example 15 for type 6 falling in
                // stance 1.
                f = this.animState + this.stanceOffset;
                break;
            }
            case 11: {
                f = 6 + this.stanceOffset;
                break;
            }
            case 12: 
            case 20: {
                f = 0;
                break;
            }
            case 13: {
                f = 27;
                break;
            }
            case 14: {
                f = 28;
                break;
            }
            case 17: {
                f = this.entryId;
                break;
            }
            case 18: {
                if (this.monsterType != 7) break;
                f = 9;
                break;
            }
            case 19: {
                f = 14;
                break;
            }
            case 21: {
                if (this.monsterType == 4) {
                    f = 14;
                    break;
                }
                if (this.monsterType == 0) {
                    f = this.stanceOffset + 11;
                    break;
                }
                if (this.monsterType == 1) {
                    if (this.stance == 0) {
                        f = 13;
                        break;
                    }
                    if (this.stance != 1) break;
                    f = 25;
                    break;
                }
                if (this.monsterType == 2) {
                    f = 13;
                    break;
                }
                if (this.monsterType == 3) {
                    f = 14;
                    break;
                }
                if (this.monsterType != 7) break;
                f = 11;
                break;
            }
            case 22: {
                f = 11;
                break;
            }
            case 23: {
                f = 12;
                break;
            }
            case 24: {
                f = this.nextAnim;
                break;
            }
            case 25: {
                f = this.reactionAnim;
                break;
            }
            case 26: {
                if (this.monsterType == 12) {
                    f = 28;
                    break;
                }
                if (this.monsterType == 11) {
                    f = 28;
                    break;
                }
                if (this.monsterType == 9) {
                    f = 24;
                    break;
                }
                f = 29;
                break;
            }
            case 27: {
                f = 30;
                break;
            }
            case 100: {
                f = 6;
            }
        }
        return f;
    }

    /**
     * Pays out a kill: a gold pickup, experience, score, kill count and achievement checks, then
     * rolls each entry of this stage's dropTable row. stageId must have a row there.
     */
    private void dropLoot() {
        Item popup = new Item(this.hero.goldDrop + "两");
        Pickup gold = new Pickup(this.player, null, this.level);
        gold.launch(popup, this.x, this.y);
        this.level.addPickup(gold);
        // Experience drops by 20% per level the player is above the monster and never below 1:
        // base 50 at levels 12 and 10 gives 30, and five or more levels above gives 1. The message
        // shows ten times the amount when Hero.doubleExp is set, while addExp receives exp.
        if (!GameState.inPrologue) {
            int exp = this.hero.exp;
            if (GameState.playerStats.level > this.hero.monsterLevel) {
                exp = exp * (100 - (GameState.playerStats.level - this.hero.monsterLevel) * 20) / 100;
                if (exp < 1) {
                    exp = 1;
                }
            }
            this.level.gameEngine.showMessage("经验x" + String.valueOf(exp * (Hero.doubleExp ? 10 : 1)));
            GameState.playerStats.addExp(exp);
        }
        if (this.hero.scorePoints > 0) {
            Hero.score += this.hero.scorePoints;
            Hud.enqueueMessage("获得积分" + this.hero.scorePoints, false, false);
        }
        ++Hero.killCount;
        Hero.checkAchievements();
        Hero.checkAchievements();
        // The player is cast to Fighter here, so it must be one whenever a level-up is pending.
        if (GameState.playerStats.leveledUp) {
            ((Fighter) this.player).triggerShout();
        }
        // Each entry that is not the placeholder is a comma list. Three fields mean chance, item
        // and map, and the item drops only when DungeonMap.currentMap equals that map. Otherwise
        // the fields pair up as chance and item, each rolled on its own: chance 5 drops when
        // randomBelow(100) returns below 5.
        for (int i = 0; i < this.dropTable[this.stageId].length; ++i) {
            String name = stripTabs(this.dropTable[this.stageId][i]);
            if (name.equals("无")) continue;
            String[] tiers = GameUtils.split(name, ",");
            if (tiers.length == 3) {
                for (int j = 0; j < tiers.length; j += 3) {
                    int t = Integer.valueOf(tiers[j]).intValue();
                    int roll = GameUtils.randomBelow(100);
                    if (Integer.valueOf(tiers[j + 2]).intValue() != DungeonMap.currentMap || roll >= t) continue;
                    Item item = new Item(tiers[j + 1]);
                    Pickup pickup = new Pickup(this.player, null, this.level);
                    pickup.launch(item, this.x, this.y);
                    this.level.addPickup(pickup);
                }
                continue;
            }
            for (int q = 0; q < tiers.length; q += 2) {
                int c = Integer.valueOf(tiers[q]).intValue();
                int v = GameUtils.randomBelow(100);
                if (v >= c) continue;
                Item item = new Item(tiers[q + 1]);
                Pickup pickup = new Pickup(this.player, null, this.level);
                pickup.launch(item, this.x, this.y);
                this.level.addPickup(pickup);
            }
        }
    }

    // Removes the tab characters that pad the table entries
    private static String stripTabs(String s) {
        // Copies every character except tabs, so a tab, a 5 and a tab become 5.
        char[] cs = s.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] != '\t') {
                buffer.append(cs[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * Also frees the extra animation that reloadSprites loads for type 0.
     */
    public final void release() {
        super.release();
        if (this.deathSprite != null) {
            this.deathSprite.release();
            this.deathSprite = null;
        }
    }

    /**
     * Each hitEffects row for the type is {sequence, frame, effect name, effect animation}. When
     * the current sequence and frame match and frameTicks equals GameConfig.animStep, an effect is
     * spawned at the enemy with setup code 22. Types with an empty list spawn nothing, and the
     * cells are parsed again on every call.
     */
    private void spawnHitEffects() {
        for (int s = 0; s < this.hitEffects[this.monsterType].length; ++s) {
            if (Integer.valueOf(stripTabs(this.hitEffects[this.monsterType][s][0])).intValue()
                    != this.anim.sequenceIndex
                    || Integer.valueOf(stripTabs(this.hitEffects[this.monsterType][s][1])).intValue()
                    != this.anim.frameIndex
                    || this.anim.frameTicks != GameConfig.animStep) continue;
            FlyingSprite effect = new FlyingSprite(null, null, null);
            effect.setup(22, 0, this.x, this.y, 0, stripTabs(this.hitEffects[this.monsterType][s][2]));
            effect.setAnimation(
                    Integer.valueOf(stripTabs(this.hitEffects[this.monsterType][s][3])).intValue(),
                    this.facing);
            this.level.addEffect(effect);
        }
    }
}
