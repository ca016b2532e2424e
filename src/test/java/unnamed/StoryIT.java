package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 6, the story after the prologue, by keys: through 霖雨洞 to its end room, whose elites come; their fall ends quest 0
 * and opens 霖雨村 on the world map; coming into 霖雨村 asks for the story purchase (unpaid: page 3, nothing more opens;
 * paid: the quest that opens 老树岭).
 */
public class StoryIT {
    private Phone phone;
    private Object game;
    private Object room;
    private Object hero;

    @Test
    public void theEliteOf霖雨洞Open霖雨村AndItsGate() throws Exception {
        phone = Phone.start();
        game = Phone.game();
        room = NewGameIT.firstRoom(phone);
        hero = Phone.call(room, "getMainHero");
        // the prologue's end (PrologueIT plays it): its script, as the boss of HGS_7 runs it
        Class<?> scripts = Phone.type("unnamed.CardScreen");
        Phone.call(scripts, "runScript", Phone.call(scripts, "loadScript", "/prologue.sc", hero, false));
        Object world = worldMap();
        assertEquals(0, Phone.get("unnamed.GameState", "targetMapId")); // quest 0: 霖雨洞 alone

        // into 霖雨洞, through its rooms to the right, fighting on the way
        phone.press(Phone.FIRE);
        phone.waitFor("霖雨洞1", () -> Phone.get(game, "currentState") == room && "SD0_1.map".equals(mapName()), 10000);
        hero = Phone.call(room, "getMainHero"); // the hero of the story (the prologue's is gone)
        final Object stats = Phone.get(hero, "hero");
        through("SD0_3", () -> "SD0_3.map".equals(mapName()));
        fight(2);
        through("SD1_3", () -> "SD1_3.map".equals(mapName()));
        fight(3);
        through("SD1_0", () -> "SD1_0.map".equals(mapName()));

        // its end room: the six elites (stage 92) are there; 5 beats them
        Vector<Object> elites = new Vector<Object>();
        for (Object monster : (Vector<?>) Phone.get(room, "mapObjects")) {
            if ((Boolean) Phone.get(monster, "boss")) {
                elites.add(monster);
                assertEquals(92, Phone.get(monster, "stageId"));
            }
        }
        assertEquals(6, elites.size());
        assertTrue((Integer) Phone.get(stats, "level") <= 5);
        phone.waitFor("the elites to fall", () -> {
            Object target = null;
            for (Object elite : elites) {
                if (!(Boolean) Phone.get(elite, "dying") && (target == null || distance(elite) < distance(target))) {
                    target = elite;
                }
            }
            if (target == null) {
                phone.press(Phone.FIRE); // their script's words
                return (Boolean) Phone.get("unnamed.GameState", "raining");
            }
            FightIT.strikeAt(phone, hero, target, '5');
            return false;
        }, 300000);
        Object[] quests = (Object[]) Phone.get("unnamed.GameState", "mapRecords");
        assertEquals(45, quests.length);
        assertEquals(2, Phone.get(quests[0], "count"));
        assertEquals(1, Phone.get(quests[9], "count"));
        phone.waitFor("the plot's end", () -> {
            phone.press(Phone.FIRE);
            return (Boolean) Phone.get("unnamed.GameState", "plotFinished");
        }, 5000);

        // the menu opens again: 系统 - 返回大地图 (150 gold) to the world map, autosaved; 霖雨村 is open
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        worldMap();
        assertEquals(1, Phone.get("unnamed.GameState", "targetMapId"));
        assertTrue(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0]);
        town(world);

        // the story gate: its prompt, then (left soft key) the order screen; left unpaid, page 3 says so
        phone.waitFor("the prompt", () -> (Boolean) Phone.get(game, "smsShown"), 10000);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the order", () -> Phone.current().getClass().getName().equals("unnamed.OrderCanvas"), 10000);
        assertEquals(0, Phone.get(game, "selectedOption"));
        phone.press(Phone.SOFT_RIGHT); // 返回
        phone.press(Phone.SOFT_RIGHT); // 退出
        phone.waitFor("page 3", () -> String.join("", (String[]) Phone.get("unnamed.GameState", "labels")).contains("购买"), 5000);
        phone.press(Phone.FIRE);
        assertEquals(1, Phone.get(quests[9], "count"));

        // paid (the SMS stand-in's answer, given by the test): out through the town's door and in again, the story goes on
        ((boolean[]) Phone.get(game, "unlocked"))[0] = true;
        through("the world map", () -> Phone.get(game, "currentState") == world);
        worldMap();
        town(world);
        phone.waitFor("quest 10", () -> {
            phone.press(Phone.FIRE);
            return Phone.get(quests[10], "count").equals(1);
        }, 10000);
        assertEquals(2, Phone.get(quests[9], "count"));
        through("the world map", () -> Phone.get(game, "currentState") == world);
        worldMap();
        assertEquals(2, Phone.get("unnamed.GameState", "targetMapId")); // 老树岭 opens
    }

    private String mapName() throws Exception {
        return (String) Phone.get(Phone.get(room, "map"), "mapName");
    }

    /** Waits for the world map to take keys. */
    private Object worldMap() throws Exception {
        final Object world = Phone.get(game, "battleScreen");
        phone.waitFor("the world map", () -> {
            if (Phone.get(game, "currentState") != world) {
                phone.press(Phone.FIRE); // dialogue boxes on the way
                return false;
            }
            return Phone.get(world, "introActive").equals(false) && Phone.get(world, "scrolling").equals(false);
        }, 30000);
        return world;
    }

    /** From the node of 霖雨洞 to the next one, 霖雨村, and into it. */
    private void town(Object world) throws Exception {
        for (int i = 0; i < 5 && !Phone.get(world, "selectedIndex").equals(1); i++) {
            phone.hold(Phone.RIGHT, 450);
            Phone.sleep(200);
        }
        assertEquals(1, Phone.get(world, "selectedIndex"));
        phone.press(Phone.FIRE);
        phone.waitFor("霖雨村", () -> Phone.get(game, "currentState") == room && "ZC1.map".equals(mapName()), 20000);
        hero = Phone.call(room, "getMainHero");
    }

    /** Strikes the nearest monster until the hero is at the level. */
    private void fight(int level) throws Exception {
        final Object stats = Phone.get(hero, "hero");
        phone.waitFor("level " + level, () -> {
            Object target = null;
            for (Object monster : (Vector<?>) Phone.get(room, "mapObjects")) {
                if (!Phone.get(monster, "state").equals(12) && (target == null || distance(monster) < distance(target))) {
                    target = monster;
                }
            }
            if (target != null) {
                FightIT.strikeAt(phone, hero, target, '5');
            }
            return (Integer) Phone.get(stats, "level") >= level;
        }, 180000);
    }

    /** Through the room's door on the right until it is done. */
    private void through(String next, Phone.Check done) throws Exception {
        phone.waitFor(next, () -> {
            int y = (Integer) Phone.get(hero, "y");
            if (Phone.get("unnamed.GameState", "currentScreen") != null || (Boolean) Phone.get("unnamed.GameState", "paused")) {
                phone.press(Phone.FIRE); // a message (the end room's hint) or a dialogue box
            }
            if (mapName().startsWith("ZC") && (Integer) Phone.get(hero, "x") < 10 * 16) {
                phone.hold(y < 19 * 16 ? '8' : '6', 300); // below the shopkeeper
            } else {
                phone.hold(y > 13 * 16 ? '2' : y < 10 * 16 ? '8' : '6', 300); // to the door's rows (9 to 13)
            }
            return done.ok();
        }, 60000);
    }

    private int distance(Object sprite) throws Exception {
        return Math.abs((Integer) Phone.get(sprite, "x") - (Integer) Phone.get(hero, "x"))
                + Math.abs((Integer) Phone.get(sprite, "y") - (Integer) Phone.get(hero, "y"));
    }
}
