package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.Test;

/**
 * After the prologue, in a room reached through a door: its monsters close in and hurt the hero; 5 attacks (held:
 * a combo), the monsters die, give their experience (levels rise) and drop gold that flies to the hero and a 精元 orb that
 * 9 absorbs; 1/7 cost 灵力; 0 transforms; the hero's death is revived.
 */
public class FightIT {
    private Object hero;
    private Object stats;

    @Test
    public void fightsKillsCollectsLevelsUpTransformsAndRevives() throws Exception {
        final Phone phone = Phone.start();
        final Object game = Phone.game();
        final Object room = NewGameIT.firstRoom(phone);
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false); // the prologue is over (PrologueIT plays it)
        Phone.set("unnamed.GameState", "inventory", Phone.type("unnamed.Inventory").newInstance()); // no potions to auto-use

        // to the world map (系统 - 返回大地图, 150 gold), into 霖雨洞, and through its door on the right into the next room
        menuToWorldMap(phone, null);
        phone.press(Phone.FIRE);
        // SD0_1.map is the first room of 霖雨洞.
        phone.waitFor("霖雨洞1", () -> Phone.get(game, "currentState") == room && "SD0_1.map".equals(Phone.get(Phone.get(room, "map"), "mapName")), 10000);
        hero = Phone.call(room, "getMainHero");
        stats = Phone.get(hero, "hero");
        phone.waitFor("霖雨洞2", () -> {
            // Below row 13 (13 * 16 pixels) it goes up with 2, otherwise right with 6 toward the
            // door.
            phone.hold((Integer) Phone.get(hero, "y") > 13 * 16 ? '2' : '6', 300);
            return "SD0_3.map".equals(Phone.get(Phone.get(room, "map"), "mapName"));
        }, 60000);
        assertEquals(1, Phone.get(stats, "level"));
        phone.waitFor("the middle of the room", () -> { // away from its doors
            phone.hold('6', 300);
            // Column 24, in pixels.
            return (Integer) Phone.get(hero, "x") >= 24 * 16;
        }, 20000);

        // its six monsters (E01: 50 hp, 8 gold, 7 精元, 11 exp, less above their level 1) close in and strike; 5 held, up
        // to the nearest one: the combo goes on; two die (11 exp each) and the hero is at level 2, where they give 8; their
        // gold flies to the hero (monsters come back after a while)
        final int gold = (Integer) Phone.get("unnamed.Hero", "gold");
        final Vector<?> monsters = (Vector<?>) Phone.get(room, "monsters");
        final Set<String> seen = new ConcurrentSkipListSet<String>(); // blows of the combo, blows taken
        // A one-element array lets the lambda keep the last hp it saw.
        final int[] hp = {(Integer) Phone.get(stats, "curHp")};
        Phone.watch(() -> {
            // State 17 is a blow; entryIndex tells which blow of the combo it is.
            if (Phone.get(hero, "state").equals(17)) {
                seen.add("blow " + Phone.get(hero, "entryIndex"));
            }
            int now = (Integer) Phone.get(stats, "curHp");
            if (now < hp[0]) {
                seen.add("hurt");
            }
            hp[0] = now;
            return true;
        });
        phone.waitFor("a monster's blow", () -> seen.contains("hurt"), 60000); // (first: the monsters fall fast at level 2)
        phone.waitFor("level 2", () -> {
            strikeAt(phone, hero, nearest(monsters), '5');
            return Phone.get(stats, "level").equals(2);
        }, 90000);
        assertTrue(seen.contains("blow 1")); // the second blow of a combo
        // Level 2 needs 20 * 1^2 = 20, so two kills of 11 leave 2. Every later kill adds 8.
        assertEquals(0, ((Integer) Phone.get(stats, "exp") - 2) % 8);
        phone.waitFor("the gold", () -> { // up to where it fell (it goes after a while: then another monster's)
            Vector<?> drops = (Vector<?>) Phone.get(room, "pickups");
            if (drops.isEmpty()) {
                strikeAt(phone, hero, nearest(monsters), '5');
            } else {
                step(phone, hero, nearest(drops), 10);
            }
            return (Integer) Phone.get("unnamed.Hero", "gold") > gold;
        }, 60000);
        // Each drop is worth 8 gold, so the gain is a multiple of 8.
        assertEquals(0, ((Integer) Phone.get("unnamed.Hero", "gold") - gold) % 8);

        // to a 精元 orb (one off the screen is gone: then another monster's): 9 (凝神决, 60 元神) absorbs it; 40 元神 are too
        // few for another
        phone.waitFor("the orb", () -> {
            Object orb = null;
            for (Object npc : (Vector<?>) Phone.get(room, "bullets")) {
                // Only orbs between x 40 and 44 * 16 = 704 count.
                boolean away = (Integer) Phone.get(npc, "x") >= 40 && (Integer) Phone.get(npc, "x") <= 44 * 16; // from the doors
                // Kind 299 is the 精元 orb; the nearest one wins.
                orb = Phone.get(npc, "kind").equals(299) && away && (orb == null || distance(npc) < distance(orb)) ? npc : orb;
            }
            if (orb == null) {
                strikeAt(phone, hero, nearest(monsters), '5');
                return false;
            }
            return step(phone, hero, orb, 10);
        }, 60000);
        final int essence = (Integer) Phone.get("unnamed.Hero", "essence");
        phone.waitFor("the 精元", () -> {
            // 9 is pressed only at full energy, 100.
            if (Phone.get(stats, "curEnergy").equals(100)) {
                phone.press('9'); // (not while a step or a blow goes on)
            }
            int more = (Integer) Phone.get("unnamed.Hero", "essence") - essence;
            // Each orb gives 7 精元.
            return more > 0 && more % 7 == 0; // (orbs on one spot go together)
        }, 5000);
        // 100 - 60 = 40 after 凝神决.
        assertEquals(40, Phone.get(stats, "curEnergy"));
        phone.press('9');
        // 40 is less than the 60 it costs, so nothing changes.
        assertEquals(40, Phone.get(stats, "curEnergy"));

        // 1 (狂风棍法, 60 灵力) needs learning first; 7 (大圣怒火, 180 灵力) is refused with 48
        assertEquals(108, Phone.get(stats, "curMp"));
        phone.press('1');
        assertEquals(108, Phone.get(stats, "curMp"));
        int[] skills = (int[]) Phone.get("unnamed.GameState", "skillLevels");
        skills[1] = 0; // learnt, as the role menu does
        skills[2] = 0;
        phone.press('1');
        // 108 - 60 = 48.
        assertEquals(48, Phone.get(stats, "curMp"));
        phone.press('7');
        // 180 is more than 48, so 7 is refused.
        assertEquals(48, Phone.get(stats, "curMp"));

        // 0 transforms once a card is equipped (as the card menu does it), and back
        phone.press('0');
        assertFalse((Boolean) Phone.get("unnamed.Hero", "transformed"));
        // cardForm 1 with tier 1 marks a card as equipped.
        Phone.set("unnamed.Hero", "cardForm", 1);
        Phone.set("unnamed.Hero", "cardTier", 0);
        ((int[]) Phone.get("unnamed.Hero", "equippedTiers"))[1] = 1;
        Phone.call(hero, "loadAnimation", 1, 0);
        phone.press('0');
        phone.waitFor("the transformation", () -> (Boolean) Phone.get("unnamed.Hero", "transformed"), 2000);
        // Card form 1 uses E01's animation.
        assertEquals("/E01.bin", Phone.get(Phone.get(Phone.get(hero, "anim"), "data"), "name"));
        phone.press('0');
        phone.waitFor("the hero's own form", () -> !(Boolean) Phone.get("unnamed.Hero", "transformed"), 2000);

        // a strong monster (E07) strikes the weakened hero down; he is revived (free: the story is not bought)
        for (int i = 0; i < 3; i++) {
            // Stage 6 is E07; three make the hero's death certain.
            place(6);
        }
        // At 1 hp a single blow kills.
        Phone.set(stats, "curHp", 1);
        phone.waitFor("the hero's death", () -> (Boolean) Phone.get(hero, "defeated"), 30000);
        phone.waitFor("the revival", () -> !(Boolean) Phone.get(hero, "defeated"), 5000);
        assertEquals(Phone.get(stats, "maxHp"), Phone.get(stats, "curHp")); // (130 at level 2)
        // The room is back in its normal state 0.
        assertEquals(0, Phone.get(room, "state"));
        assertTrue((Integer) Phone.get(hero, "invulnerableTime") > 0); // a moment untouchable

        // once the story is bought the revival is an SMS order (option 4); left unpaid, the game goes to the main menu
        ((boolean[]) Phone.get(game, "unlocked"))[0] = true;
        Phone.set(stats, "curHp", 1);
        phone.waitFor("the order for a revival", () -> Phone.current().getClass().getName().equals("unnamed.OrderCanvas"), 30000);
        assertEquals(4, Phone.get(game, "selectedOption"));
        assertTrue((Boolean) Phone.get(hero, "defeated"));
        phone.press(Phone.SOFT_RIGHT); // 返回
        phone.press(Phone.SOFT_RIGHT); // 退出
        final Object menu = Phone.get(game, "menuScreen");
        phone.waitFor("the main menu", () -> Phone.get(game, "currentState") == menu, 5000);
        assertTrue((Boolean) Phone.get(hero, "defeated"));
    }

    /**
     * Manhattan distance in pixels.
     */
    private int distance(Object sprite) throws Exception {
        return Math.abs((Integer) Phone.get(sprite, "x") - (Integer) Phone.get(hero, "x"))
                + Math.abs((Integer) Phone.get(sprite, "y") - (Integer) Phone.get(hero, "y"));
    }

    /**
     * 系统 - 返回大地图 (150 gold): the world map, autosaved, once it takes keys; first the message that it says, if one
     * is given.
     */
    static Object menuToWorldMap(Phone phone, String message) throws Exception {
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT); // (past the gift screen) to the system menu
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN); // 返回大地图
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 是
        if (message != null) {
            MenuIT.says(phone, message);
        }
        final Object game = Phone.game();
        final Object world = Phone.get(game, "worldMapScreen");
        phone.waitFor("the world map", () -> settled(game, world), 20000);
        return world;
    }

    /**
     * The world map is current and still. GameMain.setGameState makes it current before its init (targetMapId, the
     * intro), so two frames are let run first.
     */
    static boolean settled(Object game, Object world) throws Exception {
        if (Phone.get(game, "currentState") != world) {
            return false;
        }
        Phone.frames(2);
        return Phone.get(world, "introActive").equals(false) && Phone.get(world, "scrolling").equals(false);
    }

    /** The nearest of the sprites that is not dying (state 12). */
    private Object nearest(Vector<?> sprites) throws Exception {
        Object near = null;
        for (Object sprite : sprites) {
            if (!Phone.get(sprite, "state").equals(12) && (near == null || distance(sprite) < distance(near))) {
                near = sprite;
            }
        }
        return near;
    }

    /** One step of the hero toward the sprite (to its row first); true once within reach. */
    static boolean step(Phone phone, Object hero, Object sprite, int reach) throws Exception {
        int dx = (Integer) Phone.get(sprite, "x") - (Integer) Phone.get(hero, "x");
        int dy = (Integer) Phone.get(sprite, "y") - (Integer) Phone.get(hero, "y");
        // Rows within 8 pixels count as aligned, and the vertical move comes first.
        if (Math.abs(dy) > 8) {
            phone.hold(dy < 0 ? '2' : '8', 100);
        } else if (Math.abs(dx) >= reach) {
            phone.hold(dx < 0 ? '4' : '6', 100);
        }
        return Math.abs(dx) < reach && Math.abs(dy) <= 8;
    }

    /** Up to the monster and facing it, then the blow's key held. */
    static void strikeAt(Phone phone, Object hero, Object monster, int key) throws Exception {
        boolean left = (Integer) Phone.get(monster, "x") < (Integer) Phone.get(hero, "x");
        // A blow lands within 48 pixels.
        if (!step(phone, hero, monster, 48)) {
            return;
        }
        // Facing 0 is left. A turn uses up this call, and the blow comes on the next one.
        if (left != Phone.get(hero, "facing").equals(0)) {
            phone.hold(left ? '4' : '6', 100); // turns
        } else {
            phone.hold(key, 800);
        }
    }

    /** Places a monster of a stage the way a room's trigger does, three tiles in front of the hero. */
    private Object place(int stage) throws Exception {
        // Tile coordinates, 16 pixels each: three tiles toward where the hero faces.
        int x = (Integer) Phone.get(hero, "x") / 16 + (Phone.get(hero, "facing").equals(0) ? -3 : 3);
        int y = (Integer) Phone.get(hero, "y") / 16;
        Phone.call(Phone.type("unnamed.Hud"), "spawnMonster", Phone.get(Phone.game(), "mapManager"), stage, x, y);
        Vector<?> monsters = (Vector<?>) Phone.get(Phone.get(Phone.game(), "mapManager"), "monsters");
        // The monster just placed is the last one in the list.
        return monsters.lastElement();
    }
}
