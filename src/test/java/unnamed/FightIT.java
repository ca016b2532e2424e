package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 4: 5 attacks (held: a combo), 1/7/9 skills cost 灵力/元神, 0 transforms, monsters are hurt and die, their drops
 * (gold, the 精元 orb that 9 absorbs) are picked up, experience levels the hero up, the hero's death is revived.
 */
public class FightIT {
    private Object hero;
    private Object stats;

    @Test
    public void fightsKillsCollectsLevelsUpTransformsAndRevives() throws Exception {
        final Phone phone = Phone.start();
        NewGameIT.firstRoom(phone);
        Phone.call(Phone.type("unnamed.GameState"), "setSpecialMode", false); // the prologue is over: level 1
        Phone.set("unnamed.GameState", "inventory", Phone.type("unnamed.Inventory2").newInstance()); // no potions to auto-use
        hero = Phone.get("unnamed.GameState", "mainPlayer");
        stats = Phone.get(hero, "hero");
        assertEquals(1, Phone.get(stats, "level"));

        // a monster of the first stage (E01: 50 hp, 11 exp, 8 gold, 7 精元) three tiles before the hero, who
        // faces left
        phone.press(Phone.LEFT);
        assertEquals(0, Phone.get(hero, "facing"));
        final Object monster = place(0);
        new Thread(() -> phone.hold('5', 1500)).start(); // 5 held: the combo goes on
        phone.waitFor("the second blow of the combo", () -> Phone.get(hero, "state").equals(17)
                && (Integer) Phone.get(hero, "entryIndex") > 0, 1500);
        phone.waitFor("the monster to die", () -> Phone.get(monster, "state").equals(12), 5000);
        assertEquals(-1, Phone.get(Phone.get(monster, "hero"), "curHp"));
        assertEquals(11, Phone.get(stats, "exp"));
        Phone.sleep(1500);

        // walk to where it died: the gold flies to the hero; 9 (凝神决, 60 元神) absorbs the orb's 精元
        Object orb = null;
        for (Object npc : (Vector<?>) Phone.get(Phone.get(Phone.game(), "mapScreen"), "monsters")) {
            orb = Phone.get(npc, "kind").equals(299) ? npc : orb;
        }
        for (int dx; Math.abs(dx = (Integer) Phone.get(orb, "x") - (Integer) Phone.get(hero, "x")) >= 10; ) {
            phone.press(dx < 0 ? Phone.LEFT : Phone.RIGHT);
        }
        phone.waitFor("the gold", () -> Phone.get("unnamed.Hero", "gold").equals(1008), 3000);
        phone.press('9');
        phone.waitFor("the 精元", () -> Phone.get("unnamed.Hero", "essence").equals(207), 2000);
        assertEquals(40, Phone.get(stats, "curEnergy"));
        phone.press('9'); // 40 元神 are too few: refused
        assertEquals(40, Phone.get(stats, "curEnergy"));

        // 1 (狂风棍法, 60 灵力) needs learning first; 7 (大圣怒火, 180 灵力) is refused with 100
        phone.press('1');
        assertEquals(100, Phone.get(stats, "curMp"));
        int[] skills = (int[]) Phone.get("unnamed.GameState", "slotStates");
        skills[1] = 0; // learnt, as the role menu does
        skills[2] = 0;
        phone.press('1');
        assertEquals(40, Phone.get(stats, "curMp"));
        phone.press('7');
        assertEquals(40, Phone.get(stats, "curMp"));

        // a second kill: 22 exp is level 2 (20 needed), with hp and 灵力 refilled
        final Object second = place(0);
        phone.hold('5', 1500);
        phone.waitFor("the second monster to die", () -> Phone.get(second, "state").equals(12), 5000);
        assertEquals(2, Phone.get(stats, "level"));
        assertEquals(2, Phone.get(stats, "exp"));
        assertEquals(130, Phone.get(stats, "curHp"));
        assertEquals(108, Phone.get(stats, "curMp"));

        // 0 transforms once a card is equipped (as the card menu does it), and back
        phone.press('0');
        assertFalse((Boolean) Phone.get("unnamed.Hero", "bonusActive"));
        Phone.set("unnamed.Hero", "mode", 1);
        Phone.set("unnamed.Hero", "slot", 0);
        ((int[]) Phone.get("unnamed.Hero", "statBuffs"))[1] = 1;
        Phone.call(hero, "loadAnimation", 1, 0);
        phone.press('0');
        phone.waitFor("the transformation", () -> (Boolean) Phone.get("unnamed.Hero", "bonusActive"), 2000);
        assertEquals("/E01.bin", Phone.get(Phone.get(Phone.get(hero, "anim"), "data"), "name"));
        phone.press('0');
        phone.waitFor("the hero's own form", () -> !(Boolean) Phone.get("unnamed.Hero", "bonusActive"), 2000);

        // a strong monster (E07) strikes the weakened hero down; he is revived (free: the story is not bought)
        for (int i = 0; i < 3; i++) {
            place(6);
        }
        Phone.set(stats, "curHp", 1);
        phone.waitFor("the hero's death", () -> (Boolean) Phone.get(hero, "defeated"), 30000);
        phone.waitFor("the revival", () -> !(Boolean) Phone.get(hero, "defeated"), 5000);
        assertEquals(130, Phone.get(stats, "curHp"));
        assertEquals(0, Phone.get(Phone.get(Phone.game(), "mapScreen"), "state"));
        assertTrue((Integer) Phone.get(hero, "attackDelay") > 0); // a moment untouchable

        // once the story is bought the revival is an SMS order (option 4); left unpaid, the game goes to the main menu
        ((boolean[]) Phone.get(Phone.game(), "unlocked"))[0] = true;
        Phone.set(stats, "curHp", 1);
        phone.waitFor("the order for a revival", () -> Phone.current().getClass().getName().equals("unnamed.OrderCanvas"), 30000);
        assertEquals(4, Phone.get(Phone.game(), "selectedOption"));
        assertTrue((Boolean) Phone.get(hero, "defeated"));
        phone.press(Phone.SOFT_RIGHT); // 返回
        phone.press(Phone.SOFT_RIGHT); // 退出
        final Object menu = Phone.get(Phone.game(), "menuScreen");
        phone.waitFor("the main menu", () -> Phone.get(Phone.game(), "currentState") == menu, 5000);
        assertTrue((Boolean) Phone.get(hero, "defeated"));
    }

    /** Places a monster of a stage the way a room's trigger does, three tiles in front of the hero. */
    private Object place(int stage) throws Exception {
        int x = (Integer) Phone.get(hero, "x") / 16 + (Phone.get(hero, "facing").equals(0) ? -3 : 3);
        int y = (Integer) Phone.get(hero, "y") / 16;
        Phone.call(Phone.type("unnamed.Hud"), "placeDialogObject", Phone.get(Phone.game(), "mapScreen"), stage, x, y);
        Vector<?> monsters = (Vector<?>) Phone.get(Phone.get(Phone.game(), "mapScreen"), "mapObjects");
        return monsters.lastElement();
    }
}
