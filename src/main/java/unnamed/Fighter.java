/*
 * Drives one player-controlled fighter. It moves it per tick from frame tables and runs a state
 * machine for attacks, staggers, airborne knockback, being grabbed and death. It also switches
 * between a base form and a card-granted transformed form. Input calls (onFirePressed,
 * startAttack, toggleForm, triggerShout) only pick an attack row from the AttackEntry table or set
 * a flag; advance then steps the animation, applies movement, physics and projectile spawns, and
 * moves to the next entry when an animation ends. Form state is shared with static Hero fields, so
 * applyForm, revertForm and reloadSprites keep Hero.currentForm, Hero.transformed and the hitbox
 * in step with the animation shown. onHit filters incoming hits, picks a reaction from the
 * attacker's entry and takes damage from the shared player stats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Fighter extends Sprite {



    /**
     * Full-screen overlay that drawShout plays once triggerShout has set shoutActive.
     */
    private AnimationPlayer shoutAnim;
    /**
     * Set by toggleForm until the switch animation finishes in draw; while set, toggleForm ignores
     * new requests and canAct refuses actions.
     */
    private boolean formSwitching;
    private AnimationPlayer formSwitchAnim;
    private boolean shoutActive;
    /**
     * Transformed-form animation, named by animNames[form][tier]; it is shown in place of baseAnim
     * while transformed.
     */
    private AnimationPlayer formAnim;
    /**
     * Base-form animation, loaded from "N-00-" plus the weapon tier.
     */
    private AnimationPlayer baseAnim;
    /**
     * Marker painted on the fighter while Hero.transformed, except in states 7, 13 and 14.
     */
    private AnimationPlayer formMarkerAnim;



    /**
     * Form requested by toggleForm, either 0 or Hero.cardForm; it becomes form only when applyForm
     * runs.
     */
    public int chosenForm = 0;
    /**
     * Form actually applied; it selects the effectTable row, the attack table from
     * AttackEntry.loadAttacks and the branches taken by onFirePressed and startAttack.
     */
    private int form = 0;
    /**
     * Card tier cached at construction and in loadAnimation; startAttack plays row cardTier + 1
     * for forms 1 to 5.
     */
    private int cardTier = 0;

    /**
     * Counts ticks while GameState.blackScreen is set; once it passes 18 three hazard bullets fire
     * and it restarts from 0.
     */
    private int hazardTimer = 0;
    /**
     * First index into frameMoves for per-frame movement; applyForm and revertForm keep it equal
     * to form.
     */
    private int stageGroup;
    /**
     * Row of frames being played; entryIndex is the position in that row, and entryId is the
     * current entry's animation sequence, which sequenceForState returns for attack states.
     */
    private int sequenceId;
    private int entryIndex;
    private int entryId;
    /**
     * Animation sequence used in state 13: 7 while rising out of the hit, 4 going up, 5 falling
     * and 8 once landed.
     */
    private int motion;
    /**
     * Horizontal knockback speed in thousandths of a pixel; state 13 moves subX / 1000 pixels per
     * tick.
     */
    private int subX;
    /**
     * Knockback direction and starting speed in whole pixels; in state 12 it is applied once as a
     * push and then zeroed.
     */
    private int velocityX;
    /**
     * Vertical speed in thousandths of a pixel during state 13; negative is up, and gravity adds
     * 7500 per tick.
     */
    private int velocityY;
    /**
     * Vertical push in pixels; onHit sets it to the hit power, and state 12 applies it on every
     * tick, since nothing there clears it.
     */
    private int pendingMove;
    private int dropSpeed;
    /**
     * Number of ground contacts in state 13 with too little speed to rebound; once it passes 9 the
     * fighter stands up or, if defeated, dies.
     */
    private int bounceCount;
    /**
     * Hits are ignored while this is above 0; advance lowers it by one each tick down to a floor
     * of -120, and getting up from a knockback sets it to 8.
     */
    public int invulnerableTime;
    /**
     * Set each tick by advance: 80 in state 10, 50 otherwise.
     */
    private int bodyHeight;
    /**
     * Hit strength passed to every bullet the fighter spawns.
     */
    private int hitStrength;
    /**
     * When set, the death state counts exitCountdown down and then revives the fighter through a
     * script; when clear, a finished death animation sets the engine state to 7.
     */
    private boolean exitReady;
    /**
     * Set while grabbed in state 14; the only hit that frees the fighter then is a type 1 hit of
     * power 1000.
     */
    private boolean locked;
    private String baseName;
    /**
     * Speaker name for this fighter's index, read from GameState.speakers in reloadSprites.
     */
    private String dialogText;
    private AnimationPlayer hitAnim;
    private AnimationPlayer deathAnim;
    // transformation animation per form (Hero.cardForm, the E0x monster) and card tier (Hero.cardTier);
    // form 0 is the monkey itself
    private String[][] animNames = {{"N-00-0", "N-00-0", "N-00-0", "N-00-0"}, {"E01", "E01_1", "E01_2", "E01_3"},
            {"E02", "E02_1", "E02_2", "E02_3"}, {"E03", "E03_1", "E03_2", "E03_3"}, {"E04", "E04_1", "E04_2", "E04_3"},
            {"E05", "E05_1", "E05_2", "E05_3"}, {"E06"}, {"E07"}};
    private int comboWindow = 0; // combo keeps going while this is above zero


    /**
     * Base-form combo row for each weapon tier from Hero.getWeaponTier(): tiers 0 to 2 map to rows
     * 0 to 2, and tiers 3 to 7 all share row 3.
     */
    private int[] weaponCombos = {
        0, 1, 2, 3, 3, 3, 3, 3
    };

    /**
     * Static, so every Fighter shares one spark; the first showSpark creates it, and draw paints
     * it while GameMain.pauseFrames is positive.
     */
    private static FlyingSprite sparkEffect = null;
    /**
     * Set when HP drops below zero; after the landing bounces of state 13 it sends the fighter to
     * death state 11 instead of back to idle.
     */
    public boolean defeated = false;
    /**
     * Ticks the death state waits after its animation ends when exitReady is set; the revive runs
     * once the count drops below 0, which takes 21 ticks from 20.
     */
    private int exitCountdown = 20;


    /**
     * Hit-effect triggers indexed by form. Each row holds a sequence index, a frame index, an
     * effect resource and an effect animation, all wrapped in tabs that stripTabs removes before
     * parsing. An empty row means that form spawns no effects. Example: in form 0 the row {9, 1,
     * EG15, 3} spawns EG15 with animation 3 when sequence 9 reaches frame 1.
     */
    private String[][][] effectTable = {
        {
            {"\t9\t", "\t1\t", "\tEG15\t", "\t3\t"},
            {"\t10\t", "\t2\t", "\tEG15\t", "\t3\t"},
            {"\t11\t", "\t3\t", "\tEG15\t", "\t6\t"},
            {"\t12\t", "\t1\t", "\tEG15\t", "\t3\t"},
            {"\t13\t", "\t2\t", "\tEG15\t", "\t0\t"},
            {"\t14\t", "\t2\t", "\tEG15\t", "\t4\t"},
            {"\t14\t", "\t2\t", "\tEG15\t", "\t6\t"},
            {"\t15\t", "\t2\t", "\tEG15\t", "\t4\t"},
            {"\t15\t", "\t2\t", "\tEG15\t", "\t6\t"},
            {"\t16\t", "\t2\t", "\tEG15\t", "\t4\t"},
            {"\t16\t", "\t2\t", "\tEG15\t", "\t6\t"},
            {"\t17\t", "\t2\t", "\tEG15\t", "\t4\t"},
            {"\t17\t", "\t2\t", "\tEG15\t", "\t6\t"},
            {"\t18\t", "\t2\t", "\tEG15\t", "\t6\t"},
            {"\t18\t", "\t2\t", "\tEG15\t", "\t6\t"},
            {"\t20\t", "\t35\t", "\tEG15\t", "\t1\t"},
            {"\t20\t", "\t35\t", "\tEG15\t", "\t4\t"},
            {"\t21\t", "\t51\t", "\tEG15\t", "\t1\t"},
            {"\t21\t", "\t51\t", "\tEG15\t", "\t4\t"},
            {"\t22\t", "\t71\t", "\tEG15\t", "\t1\t"},
            {"\t22\t", "\t71\t", "\tEG15\t", "\t4\t"},
            {"\t23\t", "\t1\t", "\tEG15\t", "\t0\t"},
            {"\t25\t", "\t10\t", "\tEG15\t", "\t1\t"},
            {"\t25\t", "\t10\t", "\tEG15\t", "\t4\t"},
            {"\t26\t", "\t1\t", "\tEG15\t", "\t0\t"}
        },
        {
            new String[]{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t9\t", "\t2\t", "\tEG15\t", "\t3\t"},
            new String[]{"\t9\t", "\t11\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t9\t", "\t11\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t10\t", "\t16\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t10\t", "\t16\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t11\t", "\t22\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t11\t", "\t22\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t12\t", "\t28\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t12\t", "\t28\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t13\t", "\t34\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t13\t", "\t34\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t15\t", "\t1\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t15\t", "\t6\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t16\t", "\t1\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t16\t", "\t6\t", "\tEG15\t", "\t1\t"}
        },
        new String[0][],
        new String[0][],
        new String[0][],
        {
            new String[]{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t12\t", "\t1\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t12\t", "\t5\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t13\t", "\t1\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t13\t", "\t5\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t13\t", "\t9\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t14\t", "\t1\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t14\t", "\t5\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t14\t", "\t9\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t14\t", "\t13\t", "\tEG15\t", "\t2\t"}
        },
        {
            new String[]{"\t9\t", "\t4\t", "\tEG15\t", "\t3\t"},
            new String[]{"\t9\t", "\t4\t", "\tEG15\t", "\t5\t"}
        },
        {
            new String[]{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t9\t", "\t1\t", "\tEG15\t", "\t3\t"}
        },
        {
            new String[]{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t11\t", "\t3\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t11\t", "\t6\t", "\tEG15\t", "\t2\t"},
            new String[]{"\t11\t", "\t10\t", "\tEG15\t", "\t2\t"}
        },
        new String[0][],
        {
            new String[]{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
            new String[]{"\t9\t", "\t2\t", "\tEG15\t", "\t3\t"},
            new String[]{"\t12\t", "\t6\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t12\t", "\t6\t", "\tEG15\t", "\t4\t"},
            new String[]{"\t13\t", "\t6\t", "\tEG15\t", "\t1\t"},
            new String[]{"\t13\t", "\t6\t", "\tEG15\t", "\t4\t"}
        },
        new String[0][],
        new String[0][]
    };



    /**
     * Starts with the base hitbox of 8 by 6 and loads the attack table for index k and the current
     * Hero form; baseAnim and formAnim are built by reloadSprites, not here.
     */
    public Fighter(int k, Sprite s, PathFinder gw, TileMap ms) {
        super(k, null, gw, ms);
        depth = 1;
        setHitbox(8, 6);

        // The fighter's stats are the shared GameState.playerStats object, so damage taken here
        // changes that object directly.
        hero = GameState.playerStats;

        shoutAnim = new AnimationPlayer("/SJ");
        formSwitchAnim = new AnimationPlayer("/EG06");
        formMarkerAnim = new AnimationPlayer("/BZJT");
        hitStrength = 3;
        frames = AttackEntry.loadAttacks(k, Hero.currentForm);
        cardTier = Hero.cardTier;
    }

    /**
     * Replaces formAnim with animNames[formIndex][tier] and releases the old player; if the old
     * one was on screen, anim is pointed at the new one so it does not keep a released player.
     * cardTier is refreshed from Hero.cardTier, not from the tier argument.
     */
    public final void loadAnimation(int formIndex, int tier) {
        boolean wasShown = false;
        // wasShown has to be read before the release, because anim is cleared along with the old
        // player.
        if (formAnim.equals(anim)) {

            wasShown = true;
        }
        if (formAnim != null) {
            formAnim.release();
            formAnim = null;
            if (wasShown) {
                anim = null;
            }
        }
        formAnim = new AnimationPlayer((new StringBuffer()).append("/").append(animNames[formIndex][tier]).toString());
        cardTier = Hero.cardTier;
        if (wasShown) {
            anim = formAnim;
        }
    }

    /**
     * Performs the same swap as loadAnimation for the base animation, rebuilding its name from the
     * current weapon tier so a weapon change shows without a form change.
     */
    public final void refreshWeapon() {
        boolean wasShown = false;
        if (baseAnim.equals(anim)) {
            wasShown = true;
        }
        if (baseAnim != null) {
            baseAnim.release();
            baseAnim = null;
            if (wasShown) {
                anim = null;
            }
        }
        baseName = (new StringBuffer()).append("N-00-").append(Hero.getWeaponTier()).toString();
        baseAnim = new AnimationPlayer((new StringBuffer()).append("/").append(baseName).toString());
        if (wasShown) {
            anim = baseAnim;
        }
    }

    /**
     * Does nothing for a negative index. Otherwise it rebuilds both animations and, if Hero
     * reports a transformation, reapplies it.
     */
    public final void reloadSprites() {
        if (index > -1) {
            dialogText = GameState.speakers[index].name;
            // A non-null baseAnim is taken as the sign that formAnim exists too, so both are
            // released together.
            if (baseAnim != null) {
                baseAnim.release();
                formAnim.release();
                anim = null;
            }
            baseName = (new StringBuffer()).append("N-00-").append(Hero.getWeaponTier()).toString();
            baseAnim = new AnimationPlayer((new StringBuffer()).append("/").append(baseName).toString());
            // Clears the previous form's hit and death effects before the base animation is shown
            // and synced to the current state.
            resetAnimations();
            anim = baseAnim;
            refreshAnimation();
            int i = Hero.cardTier;
            // formAnim is built from Hero.cardForm and Hero.cardTier even when the fighter is not
            // transformed, so toggleForm can switch later without loading anything.
            formAnim = new AnimationPlayer((new StringBuffer()).append("/").append(animNames[Hero.cardForm][i]).toString());
            if (Hero.transformed) {
                chosenForm = Hero.cardForm;
                applyForm();
            }

        }
    }

    /**
     * Frees the hit, death, base and form animations and clears anim; the shout, switch and marker
     * players are left as they are.
     */
    public final void release() {
        if (hitAnim != null) {
            hitAnim.release();
            hitAnim = null;
        }
        if (deathAnim != null) {
            deathAnim.release();
            deathAnim = null;
        }
        if (baseAnim != null) {
            baseAnim.release();
            baseAnim = null;
        }
        if (formAnim != null) {
            formAnim.release();
            formAnim = null;
        }
        anim = null;
    }

    /**
     * Makes chosenForm the live form. It swaps the shown animation and hitbox, writes
     * Hero.transformed and Hero.currentForm, points stageGroup at the form's movement rows and
     * reloads the attack table. If called mid-combo (state 17), the combo restarts in the new
     * form: the base form from its weapon combo row, form 6 drops to idle, and any other form
     * starts from row 0. The hitbox reads Hero.cardForm; in this class toggleForm and
     * reloadSprites set chosenForm only to 0 or Hero.cardForm.
     */
    public final void applyForm() {
        if (chosenForm != 0) {
            anim = formAnim;
            Hero.transformed = true;
            setHitbox(Hero.formHitboxes[Hero.cardForm][0], Hero.formHitboxes[Hero.cardForm][1]);


        } else if (chosenForm == 0) {
            anim = baseAnim;
            Hero.transformed = false;
            setHitbox(8, 6);
        } 
        form = chosenForm;
        Hero.currentForm = form;
        stageGroup = form;
        resetAnimations();
        refreshAnimation();
        // The table is reloaded first so the rows used by startSequence below belong to the new
        // form.
        frames = AttackEntry.loadAttacks(index, form);
        if (state == 17) {
            if (chosenForm == 0) {
                startSequence(weaponCombos[Hero.getWeaponTier()]);
            } else if (chosenForm == 6) {
                setState(0);
            } else {
                startSequence(0);
            }

        }
    }

    /**
     * Forces the base form whatever chosenForm holds, with the same bookkeeping as applyForm's
     * form 0 branch; chosenForm itself is left unchanged.
     */
    public final void revertForm() {
        anim = baseAnim;
        Hero.transformed = false;
        setHitbox(8, 6);
        form = 0;
        stageGroup = 0;
        Hero.currentForm = form;
        resetAnimations();
        refreshAnimation();
        frames = AttackEntry.loadAttacks(index, form);
        if (state == 17) {

            startSequence(weaponCombos[Hero.getWeaponTier()]);

        }
    }

    /**
     * Only queues the switch: chosenForm flips between 0 and Hero.cardForm, and advance calls
     * applyForm when the switch animation, stepped in draw, reaches frame 3. The request is
     * refused while a non-cancelable entry is playing or while a switch is already running.
     */
    public final void toggleForm() {
        if (currentEntry == null || currentEntry.cancelable) {
            if (!formSwitching) {
                chosenForm = chosenForm == Hero.cardForm ? 0 : Hero.cardForm;
                formSwitching = true;
            }

        }
    }

    /**
     * Starts the shout overlay unless one is already playing; drawShout plays it and clears the
     * flag.
     */
    public final void triggerShout() {
        if (!shoutActive) {
            shoutActive = true;

        }
    }

    /**
     * Recomputes the sequence for the current state and restarts anim on it; sequenceForState can
     * change state itself (16 becomes 0), so state may differ after this call.
     */
    private void syncSequence() {
        stateIndex = sequenceForState();
        anim.setSequence(stateIndex);
    }

    // drops the hit and death effects of the previous form
    private void resetAnimations() {
        if (hitAnim != null) {
            hitAnim.release();
            hitAnim = null;
        }
        if (deathAnim != null) {
            deathAnim.release();
            deathAnim = null;
        }
    }

    // shows the current state on the animation just swapped in
    private void refreshAnimation() {
        syncSequence();
    }

    /**
     * Draws the shared spark during a hit pause on ticks where GameMain.counter is 1, then a
     * ground shadow in state 13, the sprite, the transformed marker and the form-switch animation.
     * The switch animation is stepped here, so draw clears formSwitching, not advance.
     */
    public final void draw(Graphics g, int camX, int camY) {
        if (GameMain.pauseFrames > 0) {
            if (GameMain.counter == 1) {
                sparkEffect.draw(g, camX, camY);
                sparkEffect.advance(level);
            }
        }


        if (state != 14 && state == 13) {

            g.setColor(0);
            // The shadow sits at groundY, the height the knockback will land on, while the sprite
            // itself is in the air.
            g.fillRoundRect((x - 20) - camX, groundY - 10 - camY, 40, 20, 40, 20);
        }

        super.draw(g, camX, camY);

        if (state != 14 && state != 13 && state != 7) {
            if (Hero.transformed) {
                formMarkerAnim.advanceFrame(0, -1);
                formMarkerAnim.paint(g, x - camX, y - camY);
            }
        }


        if (formSwitching) {
            formSwitchAnim.advanceFrame(0, 1);
            formSwitchAnim.paint(g, x - camX, getBaseY() - camY);
            // Rewinding to sequence 0 lets the next toggleForm play the switch from its start.
            if (formSwitchAnim.isFinished()) {
                formSwitching = false;
                formSwitchAnim.setSequence(0);
            }
        }

    }

    /**
     * Paints the shout centred on the screen, whatever the camera position, and rewinds it when it
     * finishes so the next shout replays it.
     */
    public final void drawShout(Graphics g) {
        if (shoutActive) {
            shoutAnim.advanceFrame(0, 1);
            shoutAnim.paint(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
            if (shoutAnim.isFinished()) {

                shoutActive = false;

                shoutAnim.setSequence(0);
            }
        }
    }

    /**
     * Per-tick update; it always returns true. It runs, in order: dark-screen hazards, timers, any
     * pending form switch, per-frame movement, state physics, melee and projectile spawns, hit
     * effects, and end-of-animation transitions.
     */
    public final boolean advance(TileMap ms) {

        // On every 19th tick of a dark screen, three "HQ" bullets fire. One lands about 100 pixels
        // to the side that facing 1 adds and facing 0 subtracts. The other two land about 50
        // pixels to the opposite side. Each gets a random extra offset from GameUtils.randomMod.
        if (GameState.blackScreen) {
            hazardTimer++;
            if (hazardTimer > 18) {
                hazardTimer = 0;


                Bullet firstHazard = new Bullet(player, world, ms);
                int firstX = x;
                int firstY = y + GameUtils.randomMod(20);
                int firstOffset = 0;
                if (facing == 1) {
                    firstOffset = 100 + GameUtils.randomMod(20);

                } else {
                    firstOffset = -100 - GameUtils.randomMod(20);
                }

                firstHazard.setup(firstX + firstOffset, firstY, 3000, hitStrength, 1, "HQ");
                // The hazard bullets use the mirrored facing, 1 - facing.
                firstHazard.setAnimation(0, 1 - facing);
                ms.addBullet(firstHazard);

                Bullet secondHazard = new Bullet(player, world, ms);
                int secondX = x;
                int secondY = y + GameUtils.randomMod(40);
                int secondOffset = 0;
                if (facing == 1) {
                    secondOffset = -50 + GameUtils.randomMod(20);
                } else {
                    secondOffset = 50 - GameUtils.randomMod(20);
                }
                secondHazard.setup(secondX + secondOffset, secondY, 3000, hitStrength, 1, "HQ");
                secondHazard.setAnimation(0, 1 - facing);
                ms.addBullet(secondHazard);

                Bullet thirdHazard = new Bullet(player, world, ms);
                int thirdX = x;
                int thirdY = y + GameUtils.randomMod(40);
                int thirdOffset = 0;
                if (facing == 1) {
                    thirdOffset = -50 + GameUtils.randomMod(20);
                } else {
                    thirdOffset = 50 - GameUtils.randomMod(20);
                }
                thirdHazard.setup(thirdX + thirdOffset, thirdY, 3000, hitStrength, 1, "HQ");
                thirdHazard.setAnimation(0, 1 - facing);
                ms.addBullet(thirdHazard);


            }

        }


        invulnerableTime--;
        if (invulnerableTime < -120) {
            invulnerableTime = -120;


        }
        if (state == 10) {
            bodyHeight = 80;
        } else {
            bodyHeight = 50;
        }

        // Outside state 13, groundY follows y, so a new knockback lands where it started.
        if (state != 13) {
            groundY = y;
        }
        // The queued form change is applied on the tick when the switch animation is on frame 3
        // with frameTicks equal to GameConfig.animStep, which is partway through the switch effect
        // rather than at its end.
        if (formSwitching && formSwitchAnim.frameIndex == 3 && formSwitchAnim.frameTicks == GameConfig.animStep) {
            applyForm();
        }

        // Sprite.advance handles states 0 and 1 entirely, using the state as the sequence; nothing
        // below runs for them.
        if (state < 2) {
            stateIndex = state;
            return super.advance(ms);
        }


        // Resyncing only when the wanted sequence has changed keeps an animation that is already
        // playing from restarting.
        if (stateIndex != sequenceForState()) {
            syncSequence();
        }



        anim.advanceFrame(stateIndex, -1);




        int dist = 0;

        // Per-frame displacement is frameMoves[stageGroup][stateIndex][0][frameIndex], negated,
        // and is applied only on the tick where frameTicks equals GameConfig.animStep. Directions
        // 0 and 1 move according to facing; direction 2 always goes through moveLeft and 3 through
        // moveRight, which are called with 0 on the other ticks.
        switch (getDirection()) {
            case 0:
            case 1:
                System.out.println((new StringBuffer()).append("--").append(stageGroup).append("--").append(stateIndex).append("---").append(anim.frameIndex).toString());

                if (anim.frameTicks == GameConfig.animStep) {
                    if (facing == 1) {
                        dist = -frameMoves[stageGroup][stateIndex][0][anim.frameIndex];
                        moveRight(ms, dist, true);
                    } else if (facing == 0) {
                        moveLeft(ms, -frameMoves[stageGroup][stateIndex][0][anim.frameIndex], true);
                    }

                }
                break;
            case 2:
                System.out.println((new StringBuffer()).append("--").append(stageGroup).append("--").append(stateIndex).append("---").append(anim.frameIndex).toString());
                if (anim.frameTicks == GameConfig.animStep) {
                    dist = -frameMoves[stageGroup][stateIndex][0][anim.frameIndex];
                }
                moveLeft(ms, dist, true);
                break;
            case 3:
                System.out.println((new StringBuffer()).append("--").append(stageGroup).append("--").append(stateIndex).append("---").append(anim.frameIndex).toString());
                if (anim.frameTicks == GameConfig.animStep) {
                    dist = -frameMoves[stageGroup][stateIndex][0][anim.frameIndex];
                }
                moveRight(ms, dist, true);
                break;
        }


        // Knockback physics: motion 7 holds until the rise animation finishes; after that the
        // fighter moves subX / 1000 pixels sideways and velocityY / 1000 pixels vertically, with
        // 7500 added to velocityY each tick as gravity.
        if (state == 13) {

            if (motion == 7) {
                if (anim.isFinished()) {
                    if (velocityY > 0) {
                        motion = 5;
                    } else {
                        motion = 4;
                    }
                }
            } else {
                if (velocityX != 0) {
                    moveX(ms, subX / 1000, false);
                }

                // subX decays by 800 per tick toward zero; once it crosses zero it resets to 1000
                // (or -1000), so the fighter keeps drifting one pixel every other tick: 1000 moves
                // 1, 200 moves 0, and -600 resets to 1000.
                if (velocityX > 0) {
                    subX -= 800;
                    if (subX < 0) {
                        subX = 1000;
                    }
                } else if (velocityX < 0) {
                    subX += 800;
                    if (subX > 0) {
                        subX = -1000;
                    }
                }
                moveY(ms, velocityY / 1000, false);
                velocityY += 7500;
                // Example: launched at velocityY -25000, the fighter rises 25, 17, 10 and 2
                // pixels, falls back and lands at 35000, rebounding at 15% to -5250. On the next
                // landing at 17250 the rebound of -2587 is under 3000, so it settles and
                // bounceCount becomes 1.
                if (y >= groundY) {
                    moveDown(ms, groundY - y, false);
                    velocityY = (-velocityY * 15) / 100;
                    if (Math.abs(velocityY) < 3000) {
                        velocityY = 0;
                        bounceCount++;
                        subX = 0;
                    }
                }
                if (velocityY > 0) {
                    motion = 5;
                } else {
                    motion = 4;
                }
                // Once settled, every later tick lands again with a rebound under 3000, so
                // bounceCount rises by one per tick; at 10 the fighter dies if defeated or stands
                // up with 8 ticks of invulnerability.
                if (bounceCount > 0) {
                    motion = 8;
                }
                if (bounceCount > 9) {

                    bounceCount = 0;

                    if (defeated) {
                        // Assigned directly rather than through setState, so the resync check on
                        // the next advance picks up the death sequence.
                        state = 11;
                        
                    } else {
                        bounceCount = 0;
                        setState(0);
                        currentEntry = null;
                        invulnerableTime = 8;
                    }

                }
            }
        }


        // Stagger: the horizontal push is applied once, pendingMove is applied every tick, and the
        // state ends when the hit animation finishes.
        if (state == 12) {
            if (velocityX != 0) {
                if (velocityX < 0) {
                    moveLeft(ms, -velocityX, false);
                } else {
                    moveRight(ms, velocityX, false);
                }
                velocityX = 0;
            }
            if (pendingMove != 0) {
                if (pendingMove < 0) {
                    moveUp(ms, -pendingMove, false);
                } else {
                    moveDown(ms, pendingMove, false);
                }
            }

            if (anim.isFinished()) {

                setState(0);
            }

        }


        // While grabbed, the fighter slides by the shared Bullet.slideSteps entry at
        // Bullet.slideIndex, with the sign chosen by facing.
        if (state == 14) {

            if (facing == 1) {
                moveLeft(ms, -Bullet.slideSteps[Bullet.slideIndex], false);
            } else {
                moveLeft(ms, Bullet.slideSteps[Bullet.slideIndex], false);
            }

        }




        // Form 5 melee: on each hit frame of state 7, every living enemy of monsterType 4 or 9
        // within 70 pixels horizontally and 30 vertically of the fighter is hit.
        if (Hero.transformed && Hero.currentForm == 5 && state == 7 && anim.isHitFrame() && anim.frameTicks == GameConfig.animStep) {
            for (int idx = 0; idx < ms.gameEngine.monsters.size(); idx++) {
                Enemy enemy;
                if (((enemy = (Enemy) ms.gameEngine.monsters.elementAt(idx)).monsterType == 4 || enemy.monsterType == 9) && enemy.alive == 1) {
                    if (Math.abs(x - enemy.x) < 70) {
                        if (Math.abs(y - enemy.y) < 30) {

                            enemy.onHit(getDirection(), 0, this);
                        }
                    }
                }
            }
        }


        // The combo version centres the same 70 by 30 box 70 pixels ahead of the fighter on its
        // facing side.
        if (Hero.transformed && Hero.currentForm == 5 && state == 17 && anim.isHitFrame() && anim.frameTicks == GameConfig.animStep) {
            for (int idx = 0; idx < ms.gameEngine.monsters.size(); idx++) {
                Enemy enemy;
                if (((enemy = (Enemy) ms.gameEngine.monsters.elementAt(idx)).monsterType == 4 || enemy.monsterType == 9) && enemy.alive == 1) {

                    int targetX = facing != 0 ? x + 70 : x - 70;

                    if (Math.abs(targetX - enemy.x) < 70) {
                        if (Math.abs(y - enemy.y) < 30) {

                            enemy.onHit(getDirection(), 0, this);
                        }

                    }
                }
            }
        }


        // Forms 4, 3 and 2 and the base form fire projectiles on spawn frame 4 of their attack or
        // combo animation. Each bullet gets the fighter's stats and attack table, and its entry
        // comes from a fixed row of frames, so that row must exist in the current form's table.
        if (Hero.transformed && Hero.currentForm == 4 && state == 7 && anim.isSpawnFrame(4)) {
            int count = 1 + GameUtils.randomBelow(1);


            for (int k = 0; k < count; k++) {
                Bullet bullet = new Bullet(player, world, ms);

                bullet.setup(x, y, 3, hitStrength, 0, "E04");
                bullet.setAnimation(16, facing);
                bullet.hero = hero;
                bullet.frames = frames;
                bullet.currentEntry = frames[8][0];
                ms.addBullet(bullet);

            }
        }

        if (Hero.transformed && Hero.currentForm == 4 && state == 17 && anim.isSpawnFrame(4)) {


            Bullet bullet = new Bullet(player, world, ms);
            bullet.setup(x, y, 30, hitStrength, 0, "E04");
            bullet.setAnimation(10, facing);
            bullet.hero = hero;
            bullet.frames = frames;
            bullet.currentEntry = frames[6][0];
            ms.addBullet(bullet);


        }


        if (Hero.transformed && Hero.currentForm == 3 && state == 7 && anim.isSpawnFrame(4)) {
            int count = 1 + GameUtils.randomBelow(1);
           
            for (int k = 0; k < count; k++) {
                Bullet bullet = new Bullet(player, world, ms);
                bullet.setup(x, y, 20, hitStrength, 0, "E03");
                bullet.setAnimation(16, facing);
                bullet.hero = hero;
                bullet.frames = frames;
                bullet.currentEntry = frames[10][0];
                ms.addBullet(bullet);

            }
        }

        if (Hero.transformed && Hero.currentForm == 3 && state == 17 && anim.isSpawnFrame(4)) {
            // Form 3's combo projectile depends on the card tier: above 1 it uses row 9 and
            // animation 16, otherwise row 7 and animation 14.
            if (Hero.cardTier > 1) {
                Bullet bullet = new Bullet(player, world, ms);
                bullet.setup(x, y, 40, hitStrength, 0, "E03");
                bullet.setAnimation(16, facing);
                bullet.hero = hero;
                bullet.frames = frames;
                bullet.currentEntry = frames[9][0];
                ms.addBullet(bullet);


            } else {
                Bullet bullet = new Bullet(player, world, ms);
                bullet.setup(x, y, 10, hitStrength, 0, "E03");
                bullet.setAnimation(14, facing);
                bullet.hero = hero;
                bullet.frames = frames;
                bullet.currentEntry = frames[7][0];
                ms.addBullet(bullet);

            }
        }


        if (Hero.transformed && Hero.currentForm == 2 && state == 17 && anim.isSpawnFrame(4)) {
            Bullet bullet = new Bullet(player, world, ms);
            bullet.setup(x, y, 0, hitStrength, 0, "E02");
            bullet.setAnimation(17, facing);
            bullet.hero = hero;
            bullet.frames = frames;
            bullet.currentEntry = frames[6][0];
            ms.addBullet(bullet);

        }


        // The base form fires only in state 7, with a count of GameUtils.randomBelow(2) plus 1.
        if (!Hero.transformed && state == 7 && anim.isSpawnFrame(4)) {
            int count = 1 + GameUtils.randomBelow(2);
            for (int k = 0; k < count; k++) {
                Bullet bullet = new Bullet(player, world, ms);
                bullet.setup(x, y, 3, hitStrength, 0, "N-00-0");
                bullet.setAnimation(27, facing);
                bullet.hero = hero;
                bullet.frames = frames;
                bullet.currentEntry = frames[15][0];
                ms.addBullet(bullet);
                
            }
        }





        spawnHitEffects();
        // When the animation ends, attack and combo states move to their next entry, and states
        // 12, 13, 14 and 16 are left to their own handling. The death state holds its last frame,
        // and any other state returns to idle.
        if (anim.isFinished()) {
            if (state == 17) {
                advanceSequence();
            } else if (state == 7) {
                advanceSequence();
            } else if (state == 8) {
                advanceSequence();
            } else if (state == 9) {
                advanceSequence();
            } else if (state == 14 || state == 16 || state == 13 || state == 12) {
            } else if (state == 11) {
                anim.goToLastFrame();
                if (exitReady) {

                    exitCountdown--;
                   
                    if (exitCountdown < 0) {
                        // Revive: HP is refilled to stat 7, and the script at resourcePath is run
                        // with this fighter.
                        hero.curHp = hero.getStat(7);
                        state = 0;
                        ScriptManager.runScript(ScriptManager.loadScript((new StringBuffer()).append("/").append(resourcePath).toString(), this, false));
                    }
                } else {
                    ms.gameEngine.state = 7;
                }
            } else {
                setState(0);
            }
        }
        return true;




    }

    /**
     * Walks the current form's effectTable row and spawns each effect whose sequence and frame
     * match the animation, only on the tick where frameTicks equals GameConfig.animStep. The
     * numeric fields are parsed on every call; a non-numeric field would make Integer.valueOf
     * throw NumberFormatException.
     */
    private void spawnHitEffects() {

        for (int l = 0; l < effectTable[form].length; l++) {
            if (Integer.valueOf(stripTabs(effectTable[form][l][0])).intValue() == anim.sequenceIndex && Integer.valueOf(stripTabs(effectTable[form][l][1])).intValue() == anim.frameIndex && anim.frameTicks == GameConfig.animStep) {
                FlyingSprite effect;              
                (effect = new FlyingSprite(null, null, null)).setup(22, 0, x, y, 0, stripTabs(effectTable[form][l][2]));
                effect.setAnimation(Integer.valueOf(stripTabs(effectTable[form][l][3])).intValue(), facing);
                level.addEffect(effect);
            }
        }



    }

    /**
     * Moves the active row to its next entry. In combo state 17 it stops instead when comboWindow
     * is 0, so a combo continues only if fire was pressed within the last few ticks. Past the end
     * of the row it returns to idle. Each new entry clears alreadyHit on the fighter and on every
     * monster so the next step can hit again.
     */
    private void advanceSequence() {
        if (state == 17) {
            if (comboWindow == 0) {
                setState(0);
                currentEntry = null;
                return;
            }

        }
        entryIndex++;

        if (entryIndex >= frames[sequenceId].length) {
            setState(0);
            currentEntry = null;
            return;
        }
        currentEntry = frames[sequenceId][entryIndex];
        entryId = currentEntry.animSequence;
        alreadyHit = false;
        for (int i = 0; i < level.gameEngine.monsters.size(); i++) {
            Enemy enemy;
            (enemy = (Enemy) level.gameEngine.monsters.elementAt(i)).alreadyHit = false;
        }
    }

    /**
     * Counts the combo window down by one per call, never below 0; onFirePressed sets it to 3
     * during a combo.
     */
    public final void tick() {
        comboWindow--;
        if (comboWindow < 0) {
            comboWindow = 0;
        }
    }

    /**
     * setState(16) comes back with state 0, because sequenceForState converts it, and that in turn
     * clears currentEntry here.
     */
    public final void setState(int i) {
        state = i;
        syncSequence();
        if (state == 0) {
            currentEntry = null;
        }
    }

    /**
     * Fire does nothing on maps numbered 28 and up. During a combo it only reopens the combo
     * window. From state 0 or 1 it starts a combo: the base form on its weapon row, forms 1 to 5
     * and 7 on row 0, and form 6 not at all.
     */
    public final void onFirePressed() {
        if (DungeonMap.currentMap < 28) {
            if (state == 17) {
                comboWindow = 3;
                return;
            }

            if (form == 0) {
                if (state <= 1) {
                    startSequence(weaponCombos[Hero.getWeaponTier()]);
                    setState(17);
                    return;
                }
            } else if (state <= 1) {
                switch (form) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        startSequence(0);
                        setState(17);
                        break;
                }
            }
        }
    }

    /**
     * Sets the row and its first entry; frames[list] must hold at least one entry or the array
     * access throws. It also clears alreadyHit on the fighter and on every monster.
     */
    private void startSequence(int list) {
        sequenceId = list;
        entryIndex = 0;
        currentEntry = frames[sequenceId][entryIndex];
        entryId = currentEntry.animSequence;
        alreadyHit = false;
        for (int i = 0; i < level.gameEngine.monsters.size(); i++) {
            Enemy enemy;
            (enemy = (Enemy) level.gameEngine.monsters.elementAt(i)).alreadyHit = false;
        }
    }

    /**
     * Transformed forms 1 to 5 ignore i and play row cardTier + 1 in state 7; other transformed
     * forms only show the spark. The base form chooses by i: 1 plays row 4 plus skill level 1 in
     * state 8, 0 plays row 9 plus skill level 2 in state 7, and 2 plays row 14 in state 9.
     * Example: with GameState.skillLevels[1] at 2, i = 1 plays row 6.
     */
    public final void startAttack(int i) {
        if (form != 0) {
            showSpark();
            switch (form) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    startSequence(cardTier + 1);
                    setState(7);
                    return;
            }
            return;
        }
        if (i == 1) {
            showSpark();
            startSequence(4 + GameState.skillLevels[1]);
            setState(8);
        } else if (i == 0) {
            showSpark();
            startSequence(9 + GameState.skillLevels[2]);
            setState(7);
        } else if (i == 2) {
            showSpark();
            startSequence(14);
            setState(9);
        }
    }

    /**
     * Creates the shared spark once, then moves it to the fighter and restarts its animation.
     */
    private void showSpark() {
        if (sparkEffect == null) {

            (sparkEffect = new FlyingSprite(null, null, null)).setup(2, 0, x, y, 0, "EG11");

        }
        sparkEffect.setPosition(x, y);
        sparkEffect.setAnimation(0, 0);
    }

    /**
     * True only in states 0 to 2 or 17, when the current entry is absent or cancelable, no form
     * switch is running, and the fighter is not transformed into card form 6 or higher.
     */
    public final boolean canAct() {
        if (state == 17 || state <= 2) {
            if (currentEntry == null || currentEntry.cancelable) {
                if (formSwitching) {
                    return false;
                }
                if (Hero.transformed && Hero.cardForm >= 6) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Launch strength by tier: tier 1 gives 5 pixels sideways and 5 up, tier 2 gives 10 and 25,
     * and higher tiers 15 and 45; pushX sets only the sign. First contact enters state 13 with
     * motion 7 and records groundY as the landing height. If the fighter is already airborne, only
     * the speeds are reset, and the top tier launches 35 up instead of 45.
     */
    private void launchKnockback(int pushX, int tier) {
        if (state != 13) {
            setState(13);
            motion = 7;
            if (tier == 1) {
                if (pushX < 0) {
                    velocityX = -5;
                } else {
                    velocityX = 5;
                }
                // Sideways speed is stored times 1000 in subX, so a speed of 10 moves 10 pixels on
                // the first physics tick.
                subX = velocityX * 1000;
                pendingMove = -5;
                velocityY = pendingMove * 1000;
            } else if (tier == 2) {
                if (pushX < 0) {
                    velocityX = -10;
                } else {
                    velocityX = 10;
                }
                subX = velocityX * 1000;
                pendingMove = -25;
                velocityY = pendingMove * 1000;
                dropSpeed = 7500;
            } else {
                if (pushX < 0) {
                    velocityX = -15;
                } else {
                    velocityX = 15;
                }
                subX = velocityX * 1000;
                pendingMove = -45;
                velocityY = pendingMove * 1000;
                dropSpeed = 6500;
            }
            groundY = y;
        } else if (tier == 1) {
            if (pushX < 0) {
                velocityX = -5;
            } else {
                velocityX = 5;
            }
            subX = velocityX * 1000;
            pendingMove = -5;
            velocityY = pendingMove * 1000;
            dropSpeed = 7500;
        } else if (tier == 2) {
            if (pushX < 0) {
                velocityX = -10;
            } else {
                velocityX = 10;
            }
            subX = velocityX * 1000;
            pendingMove = -25;
            velocityY = pendingMove * 1000;
            dropSpeed = 7500;
        } else {
            if (pushX < 0) {
                velocityX = -15;
            } else {
                velocityX = 15;
            }
            subX = velocityX * 1000;
            pendingMove = -35;
            velocityY = pendingMove * 1000;
            dropSpeed = 6500;
        }
    }

    /**
     * setState(16) turns straight into state 0 with motion 7 and no entry, so this ends a grab or
     * stagger at once and makes the fighter targetable and unlocked again.
     */
    public final void beginRetreat() {
        setState(16);
        targetable = true;
        locked = false;
    }

    /**
     * Filters the hit and triggers screen feedback from the attacker's entry, then chooses the
     * reaction from the entry's hitType. It also lets player bullets chain into follow-up bullets
     * or a grab, then computes and applies damage and defeat.
     */
    public final void onHit(int dir, int power, Sprite attacker) {
        int pushX;
        // A hit is dropped while the fighter is invulnerable, when the attacker is farther from
        // groundY vertically than its entry's reachY, and when the attacker itself is not
        // targetable.
        if (invulnerableTime > 0) {
            return;
        }
        if (Math.abs(attacker.y - groundY) > attacker.currentEntry.reachY) {
            return;
        }

        if (!attacker.targetable) {
            return;
        }
        // Hit types 0, 2 and 3 land once per attack entry, which is marked on the attacker; other
        // types can land on every call.
        if (attacker.currentEntry.hitType == 0 || attacker.currentEntry.hitType == 2 || attacker.currentEntry.hitType == 3) {
            if (attacker.alreadyHit) {
                return;
            }
            attacker.alreadyHit = true;
        }





        if (attacker.currentEntry != null) {
            if (attacker.currentEntry.shake != 0) {
                Hud.shakeScreen(5, attacker.currentEntry.shake);
            }
            if (attacker.currentEntry.hitPause != 0) {
                Hud.setHitPause(attacker.currentEntry.hitPause, 0);
            }
            if (attacker.currentEntry.flash == 1) {
                Hud.flashScreen(1, 0, 6636321);
            } else if (attacker.currentEntry.flash == 2) {
                Hud.flashScreen(1, 0xffffff, 0xff0000);
            }
            if (attacker.currentEntry.effectCount != 0) {
                Hud.setEffectCount(attacker.currentEntry.effectCount);
            }
        }
        int push = attacker.currentEntry.push;

        // Push direction follows the attacker: facing 0 pushes negative, facing 1 positive.
        switch (attacker.facing) {
            case 0:
                velocityX = -push;
                break;
            case 1:
                velocityX = push;
                break;
        }
        pendingMove = power;
        // While the fighter is grabbed, only a type 1 hit at power 1000 breaks the hold, releasing
        // the fighter and launching it at tier 2.
        if (locked) {
            switch (attacker.currentEntry.hitType) {
                default:
                    break;
                case 1:
                    if (power == 1000) {
                        beginRetreat();
                        launchKnockback(velocityX, 2);
                    }
                    break;
            }
        } else if (currentEntry == null || !currentEntry.superArmor) {
            // This branch runs only when the current entry lacks super armor.
            switch (attacker.currentEntry.hitType) {
                // Type 0 staggers a grounded fighter and relaunches an airborne one at tier 2.
                case 0:
                    if (state == 13) {
                        launchKnockback(velocityX, 2);
                    } else {
                        setState(12);
                        syncSequence();
                    }
                    break;
                // Type 1 at power 1000 always launches at tier 2; weaker hits stagger or relaunch
                // at tier 1.
                case 1:
                    if (power == 1000) {
                        launchKnockback(velocityX, 2);
                        break;
                    }
                    if (state == 13) {
                        launchKnockback(velocityX, 1);
                    } else {
                        setState(12);
                        syncSequence();
                    }
                    break;
                // Type 2 uses its own launch: 10 pixels sideways and 25 up from the ground, or 8
                // sideways and 25 up when the fighter is already airborne.
                case 2:
                    pushX = velocityX;
                    if (state != 13) {
                        motion = 7;
                        setState(13);
                        if (pushX < 0) {
                            velocityX = -10;
                        } else {
                            velocityX = 10;
                        }
                        subX = velocityX * 1000;
                        pendingMove = -25;
                        velocityY = pendingMove * 1000;
                        groundY = y;
                    } else {
                        if (pushX < 0) {
                            velocityX = -8;
                        } else {
                            velocityX = 8;
                        }
                        subX = velocityX * 1000;
                        pendingMove = -25;
                        velocityY = pendingMove * 1000;
                    }
                    break;

                // Other types go to launchKnockback with the type as the tier, so types 3 and up
                // use its top branch.
                default:
                    launchKnockback(velocityX, attacker.currentEntry.hitType);
                    break;
            }
        } else {
            // Super armor cancels the reaction and the vertical push, but the damage below still
            // applies.
            pendingMove = 0;
        }


        // An attacker with index -100 is a bullet. A side 1 bullet of one of the kinds below is
        // marked spent and spawns a follow-up bullet at its position, with the same owner stats
        // and table and an entry from a fixed row of that table.
        if (attacker.index == -100) {
            Bullet bullet = (Bullet) attacker;
            if (bullet.side == 1 && bullet.kind == 0) {
                // Kind 0 also cancels the vertical push.
                pendingMove = 0;
                bullet.spent = true;


                Bullet followUp = new Bullet(player, world, level);

      

                followUp.setup(bullet.x, bullet.y, 1, 0, 1, "E02");
                followUp.setAnimation(18, bullet.facing);
                followUp.hero = bullet.hero;
                followUp.frames = bullet.frames;
                followUp.currentEntry = bullet.frames[7][0];
                level.addBullet(followUp);



            } else if (bullet.side == 1 && bullet.kind == 10) {
                bullet.spent = true;

                Bullet followUp = new Bullet(player, world, level);

    

                followUp.setup(bullet.x, bullet.y, 1, 0, 1, "E03");
                followUp.setAnimation(15, bullet.facing);
                followUp.hero = bullet.hero;
                followUp.frames = bullet.frames;
                followUp.currentEntry = bullet.frames[8][0];
                level.addBullet(followUp);

            } else if (bullet.side == 1 && bullet.kind == 30) {
                bullet.spent = true;

                Bullet followUp = new Bullet(player, world, level);

   

                followUp.setup(bullet.x, bullet.y, 1, 0, 1, "E04");
                followUp.setAnimation(11, bullet.facing);
                followUp.hero = bullet.hero;
                followUp.frames = bullet.frames;
                followUp.currentEntry = bullet.frames[6][0];
                level.addBullet(followUp);

            } else if (bullet.side == 1 && bullet.kind == 50) {
                bullet.spent = true;

                Bullet followUp = new Bullet(player, world, level);

    

                followUp.setup(bullet.x, bullet.y, 1, 0, 1, "B_2");
                followUp.setAnimation(21, bullet.facing);
                followUp.hero = bullet.hero;
                followUp.frames = bullet.frames;
                followUp.currentEntry = bullet.frames[2][0];
                level.addBullet(followUp);


            } else if (bullet.side == 1 && bullet.kind == 302) {
                // Kind 302 grabs unless super armor is active. It spawns a B_5 bullet on the
                // fighter and sets the direction from that bullet's facing (0 gives 3, 1 gives 2).
                // Then it enters state 14, untargetable and locked.
                bullet.spent = true;

                if (currentEntry == null || !currentEntry.superArmor) {
                    Bullet followUp = new Bullet(player, world, level);

     

                    followUp.setup(x, y, 200, hitStrength, 1, "B_5");
                    followUp.setAnimation(23, facing);
                    followUp.hero = bullet.hero;
                    followUp.frames = bullet.frames;
                    followUp.currentEntry = bullet.frames[12][0];
                    level.addBullet(followUp);


                    setPosition(x, y);
                    int grabDir = followUp.facing;
                    if (grabDir == 0) {
                        grabDir = 2;
                    } else {
                        grabDir = 3;
                    }

                    switch (grabDir) {
                        default:
                            break;

                        case 0:
                            setDirection(1);
                            break;

                        case 1:
                            setDirection(0);
                            break;

                        case 2:
                            setDirection(3);
                            break;

                        case 3:
                            setDirection(2);
                            break;
                    }
                    setState(14);
                    targetable = false;
                    locked = true;
                    alreadyHit = false;
                }
            }
        }
        // Damage is attack stat 3 plus a randomInRange(3, 5) term minus defence stat 4, scaled by
        // the entry's damagePercent. Example: 120 + 4 - 40 = 84, which at 150% gives 126; a
        // critical makes it 126 * 130 / 100 + 10 + 4 = 177 before Hero.scaleDamage.
        int damage = attacker.hero.getStat(3) + GameUtils.randomInRange(3, 5) - hero.getStat(4);

        damage = damage * attacker.currentEntry.damagePercent / 100;
        // A negative result becomes a small random value; above 1500 only a third of the excess
        // counts, so 2400 becomes 1500 + 300 plus the random term.
        if (damage < 0) {
            damage = GameUtils.randomInRange(3, 5);
        } else if (damage > 1500) {
            damage = 1500 + (damage - 1500) / 3 + GameUtils.randomInRange(3, 5);
        }

        int roll = GameUtils.randomBelow(100);
        boolean critical = false;
        // The critical chance compares a roll below 100 with the attacker's stat 5 passed through
        // Hero.scaleDamage in mode 2.
        if (roll < Hero.scaleDamage(attacker.hero.getStat(5), 2)) {
            damage = (damage * 130) / 100 + 10 + GameUtils.randomInRange(3, 5);
            critical = true;
        }
        if ((damage = Hero.scaleDamage(damage, 1)) <= 0) {
            damage = GameUtils.randomInRange(3, 5);
        }

        // In the prologue the fighter loses no HP and no damage number is shown.
        if (!GameState.inPrologue) {
            hero.curHp -= damage;
            FlyingSprite effect;
            (effect = new FlyingSprite(null, null, null)).setup(1, damage, x, y + 2, critical ? 1 : 0, null);
            level.addEffect(effect);
        }

        // Only HP below zero counts as defeat. HP is pinned at -1, any grab ends, and a tier 2
        // launch starts; after its bounces, advance enters the death state.
        if (hero.curHp < 0) {
            if (state == 14) {
                beginRetreat();
            }
            hero.curHp = -1;
            launchKnockback(velocityX, 2);
            defeated = true;
        }


        // A staggered or airborne fighter also gets an EG10 spark with one of two random
        // animations.
        if (state == 12 || state == 13) {
            FlyingSprite effect;
            (effect = new FlyingSprite(null, null, null)).setup(2, 0, x, y + 1, 0, "EG10");
            effect.setAnimation(GameUtils.randomBelow(2), 0);
            level.addEffect(effect);
        }


    }

    /**
     * Maps the state to an animation sequence: attack states use the current entry's sequence,
     * knockback uses motion, death uses 6, stagger 2, states 2 to 6 their own number, and grab 0.
     * State 16 is turned into state 0 with motion 7 here, and unlisted states give 0.
     */
    private int sequenceForState() {
        int i = 0;
        switch (state) {
            case 17:
            case 7:
            case 8:
            case 9:
            case 10:
                i = entryId;
                break;

            case 13:
                i = motion;
                break;

            case 11:
                i = 6;
                break;

            case 12:
                i = 2;
                break;


            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                i = state;
                break;

            case 14:
                i = 0;
                break;

            case 16:
                i = 0;
                motion = 7;
                state = 0;
                break;

        }
        return i;
    }

    /**
     * Returns s with every tab removed so effectTable fields can be parsed as numbers or used as
     * resource names.
     */
    private static String stripTabs(String s) {
        char ac[] = s.toCharArray();
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < ac.length; i++) {
            if (ac[i] != '\t') {
                stringbuffer.append(ac[i]);
            }
        }

        return stringbuffer.toString();
    }
}
