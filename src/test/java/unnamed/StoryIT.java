package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The story after the prologue, by keys: through 霖雨洞 to its end room, whose elites come; their fall ends quest 0
 * and opens 霖雨村 on the world map; coming into 霖雨村 asks for the story purchase (unpaid: page 3, nothing more opens;
 * paid: the quest that opens 老树岭). 老树岭's elites, past the gate, end that quest in turn and open 熊王洞.
 */
public class StoryIT {
    private Phone phone;
    private Object game;
    private Object room;
    private Object hero;

    @Test
    public void eachAreasElitesMoveTheStoryOnPastTheGate() throws Exception {
        Object world = intoTheFirstArea();
        // In targetMapId, 0 has only 霖雨洞 open. 1 opens 霖雨村 and 2 opens 老树岭.
        assertEquals(0, Phone.get("unnamed.GameState", "targetMapId")); // quest 0: 霖雨洞 alone

        // through 霖雨洞's rooms to the right, fighting on the way
        final Object stats = Phone.get(hero, "hero");
        through("SD0_3", '6', () -> "SD0_3.map".equals(mapName()));
        // The hero reaches level 2, then 3, before the next rooms. The end room's elites are then
        // fought at 5 or below.
        fight(2);
        through("SD1_3", '6', () -> "SD1_3.map".equals(mapName()));
        fight(3);
        through("SD1_0", '6', () -> "SD1_0.map".equals(mapName()));

        // its end room: the six elites (stage 92) are there; 5 beats them
        assertTrue((Integer) Phone.get(stats, "level") <= 5);
        beatElites(92, 6);
        Object[] quests = (Object[]) Phone.get("unnamed.GameState", "quests");
        // In a quest's state, 2 is ended and 1 is current. Quest 0 ends and quest 9 becomes
        // current.
        assertEquals(45, quests.length);
        assertEquals(2, Phone.get(quests[0], "state"));
        assertEquals(1, Phone.get(quests[9], "state"));
        assertTrue((Boolean) Phone.get("unnamed.GameState", "plotFinished"));

        // the menu opens again: 系统 - 返回大地图 (150 gold) to the world map, autosaved; 霖雨村 is open
        FightIT.menuToWorldMap(phone, null);
        assertEquals(1, Phone.get("unnamed.GameState", "targetMapId"));
        // Slot 0 is the autosave written by 返回大地图.
        assertTrue(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0]);
        town(world);

        // the story gate: its prompt, then (left soft key) the order screen; left unpaid, page 3 says so
        phone.waitFor("the prompt", () -> (Boolean) Phone.get(game, "smsShown"), 10000);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the order", () -> Phone.current().getClass().getName().equals("unnamed.OrderCanvas"), 10000);
        // Option 0 is the story purchase. Option 2 is gold.
        assertEquals(0, Phone.get(game, "selectedOption"));
        phone.press(Phone.SOFT_RIGHT); // 返回
        phone.press(Phone.SOFT_RIGHT); // 退出
        // The page's lines are joined so that 购买 is found even if it is split across two lines.
        phone.waitFor("page 3", () -> String.join("", (String[]) Phone.get("unnamed.GameState", "textLines")).contains("购买"), 5000);
        phone.press(Phone.FIRE);
        assertEquals(1, Phone.get(quests[9], "state"));

        // paid (the SMS stand-in's answer, given by the test): out through the town's door and in again, the story goes on
        ((boolean[]) Phone.get(game, "unlocked"))[0] = true;
        through("the world map", '6', () -> Phone.get(game, "currentState") == world);
        worldMap();
        town(world);
        // The key is pressed inside the check, so the dialogue moves on each time the check runs
        // until quest 10 is current.
        phone.waitFor("quest 10", () -> {
            phone.press(Phone.FIRE);
            return Phone.get(quests[10], "state").equals(1);
        }, 10000);
        assertEquals(2, Phone.get(quests[9], "state"));
        phone.waitFor("the words' end", () -> {
            phone.press(Phone.FIRE);
            return !(Boolean) Phone.get("unnamed.GameState", "dialogueOpen");
        }, 5000);

        // the shopkeeper sells 20 佛手果 (30% 生命 each, used as the hero is hurt) for the way on
        ShopIT.walk(phone, hero, '6', 6 * 16 + 8, 17 * 16 + 8);
        phone.press(Phone.FIRE);
        final Object shop = Phone.get(game, "gameMenuScreen");
        phone.waitFor("the shop", () -> Phone.get(game, "currentState") == shop && Phone.get(shop, "state").equals(28), 3000);
        // shopTab 0 is 药品.
        if (!Phone.get(shop, "shopTab").equals(0)) {
            phone.press(Phone.UP); // 药品
        }
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        // The amount starts at 1, so 19 UP presses make 20.
        for (int i = 1; i < 20; i++) {
            phone.press(Phone.UP);
        }
        // potions[0] is 佛手果. Its count is read before buying so the +20 is independent of what the
        // hero held.
        Object fruit = ((Object[]) Phone.get(Phone.get("unnamed.GameState", "inventory"), "potions"))[0];
        int fruits = (Integer) Phone.get(fruit, "count");
        phone.press(Phone.FIRE);
        assertEquals(fruits + 20, Phone.get(fruit, "count"));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the town", () -> Phone.get(game, "currentState") == room, 3000);
        through("the world map", '6', () -> Phone.get(game, "currentState") == world);
        worldMap();
        assertEquals(2, Phone.get("unnamed.GameState", "targetMapId")); // 老树岭 opens

        // 老树岭 (建议等级 5-10), by its rooms to its end room: its six elites (stage 93) end quest 10, and 熊王洞 opens
        toNode(world, 2);
        phone.press(Phone.FIRE);
        phone.waitFor("老树岭", () -> Phone.get(game, "currentState") == room && "SL1_0.map".equals(mapName()), 20000);
        hero = Phone.call(room, "getMainHero");
        toEndRoom();
        beatElites(93, 6);
        assertEquals(2, Phone.get(quests[10], "state"));
        assertEquals(1, Phone.get(quests[12], "state"));
        FightIT.menuToWorldMap(phone, null);
        assertEquals(3, Phone.get("unnamed.GameState", "targetMapId"));
    }

    /**
     * The last step: the story bought, the quest before the end (42, as 玄阴海's elites leave it) current and the hero at
     * 蟒神庙's level (68), by the test; then by keys through 蟒神庙 to its elites (stage 113), whose fall ends the story: no
     * quest is left (the menu says so), and the world map opens all 30 places and says 恭喜通关，开启二周目. StoryEndIT runs
     * it, on a phone of its own (with no save).
     */
    void theLastAreasElitesEndTheStory() throws Exception {
        Object world = intoTheFirstArea();
        // the test's shortcut: the story bought, quest 42 current (and the story's step) and the level
        ((boolean[]) Phone.get(game, "unlocked"))[0] = true;
        Object[] quests = (Object[]) Phone.get("unnamed.GameState", "quests");
        Phone.set(quests[0], "state", 2);
        Phone.set(quests[42], "state", 1);
        Object story = Phone.type("unnamed.ScriptVariable").getConstructor(String.class, int.class).newInstance("story", 42);
        ((java.util.Hashtable<Object, Object>) Phone.get("unnamed.GameState", "globalVariables")).put("story", story);
        // This is the sum of 20·level² for levels 1 to 67, taken as the experience up to level 68.
        // Level 2 takes 20, and level 3 takes 20 + 80 = 100. The total is 2,050,200.
        int exp = 0;
        for (int level = 1; level < 68; level++) {
            exp += 20 * level * level;
        }
        Phone.call(Phone.get("unnamed.GameState", "playerStats"), "addExp", exp);
        // 霖雨洞's first room is left by its door on the left, with key 4.
        through("the world map", '4', () -> Phone.get(game, "currentState") == world); // by 霖雨洞's door on the left
        worldMap();
        assertEquals(24, Phone.get("unnamed.GameState", "targetMapId"));

        // 5 on 蟒神庙, by its rooms to its end room (a death is a revival order, answered paid): its elite ends the last quest
        toNode(world, 24);
        phone.press(Phone.FIRE);
        phone.waitFor("蟒神庙", () -> Phone.get(game, "currentState") == room && Phone.get(room, "state").equals(0)
                && Phone.get("unnamed.DungeonMap", "currentMap").equals(22), 20000);
        hero = Phone.call(room, "getMainHero");
        toEndRoom();
        beatElites(113, 1);
        assertEquals(2, Phone.get(quests[42], "state"));
        // -1 means no quest is current.
        assertEquals(-1, Phone.call(Phone.type("unnamed.GameState"), "findActiveIndex"));
        assertTrue((Boolean) Phone.get("unnamed.GameState", "plotFinished")); // (its words, 恭喜通关！, closed by 5)
        phone.press(Phone.SOFT_LEFT);
        Object menu = Phone.get(game, "gameMenuScreen");
        phone.waitFor("the menu", () -> Phone.get(game, "currentState") == menu, 3000);
        assertEquals("所有任务已完成。", String.join("", (Vector<String>) Phone.get(Phone.get(menu, "questText"), "lines")));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the room", () -> Phone.get(game, "currentState") == room, 3000);
        FightIT.menuToWorldMap(phone, "恭喜通关，开启二周目");
        // 29 is the last of the 30 places, counting from 0.
        assertEquals(29, Phone.get("unnamed.GameState", "targetMapId"));
    }

    /**
     * A new game after the prologue (PrologueIT plays it; here its script, as the boss of HGS_7 runs it): 5 on the world
     * map enters 霖雨洞's first room.
     */
    private Object intoTheFirstArea() throws Exception {
        phone = Phone.start();
        game = Phone.game();
        room = NewGameIT.firstRoom(phone);
        Class<?> scripts = Phone.type("unnamed.ScriptManager");
        // The prologue's script is run as the boss of HGS_7 would run it. It leaves the game on
        // the world map.
        Phone.call(scripts, "runScript", Phone.call(scripts, "loadScript", "/prologue.sc", Phone.call(room, "getMainHero"), false));
        Object world = worldMap();
        phone.press(Phone.FIRE);
        phone.waitFor("霖雨洞1", () -> Phone.get(game, "currentState") == room && "SD0_1.map".equals(mapName()), 10000);
        hero = Phone.call(room, "getMainHero"); // the hero of the story (the prologue's is gone)
        return world;
    }

    /** Door by door along the shortest way through the area's rooms (DungeonMap.tiles) to its end room. */
    private void toEndRoom() throws Exception {
        final Object[][] tiles = (Object[][]) Phone.get("unnamed.DungeonMap", "tiles");
        int[][] steps = {{1, 0}, {-1, 0}, {0, -1}, {0, 1}}; // doors 0-3: down, up, left, right
        // The loop ends only in a room of type 3, the end room. The route is searched again in
        // every room reached.
        while (!Phone.get(Phone.get("unnamed.DungeonMap", "currentTile"), "type").equals(3)) {
            final int x = (Integer) Phone.get("unnamed.DungeonMap", "cursorX");
            final int y = (Integer) Phone.get("unnamed.DungeonMap", "cursorY");
            // 0 marks a room not yet reached, which is why doors are stored as k + 1.
            int[][] from = new int[tiles.length][tiles[0].length]; // the first door taken on the way to each room, + 1
            Vector<int[]> queue = new Vector<int[]>();
            queue.add(new int[] {y, x});
            int door = -1;
            while (door < 0) {
                int[] at = queue.remove(0);
                Object tile = tiles[at[0]][at[1]];
                for (int k = 0; k < 4; k++) {
                    int ny = at[0] + steps[k][0];
                    int nx = at[1] + steps[k][1];
                    // Tiles beyond the grid count as no room.
                    Object next = ny < 0 || nx < 0 || ny >= tiles.length || nx >= tiles[0].length ? null : tiles[ny][nx];
                    // A door is taken only when it is open (1), leads to a room not yet reached
                    // and not marked bigmap, and does not lead back to the start.
                    if (((int[]) Phone.get(tile, "doors"))[k] == 1 && next != null && from[ny][nx] == 0
                            && !"bigmap".equals(Phone.get(next, "name")) && (ny != y || nx != x)) {
                        // The start's neighbours record their own door. Rooms farther out inherit
                        // the door their path began with.
                        from[ny][nx] = at[0] == y && at[1] == x ? k + 1 : from[at[0]][at[1]];
                        queue.add(new int[] {ny, nx});
                        // The search is breadth-first, so the first end room found is a nearest
                        // one. Its first door is the one to walk through.
                        door = Phone.get(next, "type").equals(3) ? from[ny][nx] - 1 : door;
                    }
                }
            }
            final int k = door;
            phone.waitFor("door " + k + " of " + mapName(), () -> {
                answer();
                int hx = (Integer) Phone.get(hero, "x");
                int hy = (Integer) Phone.get(hero, "y");
                // The middle columns run from 368 to 416 pixels. 2 moves up and 8 moves down, as
                // in through().
                if (k < 2) { // to the middle columns, then down or up
                    phone.hold(hx < 23 * 16 ? '6' : hx > 26 * 16 ? '4' : k == 0 ? '8' : '2', 300);
                } else { // to the middle rows, then left or right
                    phone.hold(hy > 13 * 16 ? '2' : hy < 10 * 16 ? '8' : k == 2 ? '4' : '6', 300);
                }
                // A changed cursor means the hero has left by a door.
                return !Phone.get("unnamed.DungeonMap", "cursorX").equals(x) || !Phone.get("unnamed.DungeonMap", "cursorY").equals(y);
            }, 60000);
            phone.waitFor("the next room", () -> Phone.get(game, "currentState") == room && Phone.get(room, "state").equals(0), 20000);
        }
    }

    /**
     * The elites of the end room (their stage, how many) are there; 5 beats them and the room's other monsters, and their
     * scripts' words are closed until no script is left to run.
     */
    private void beatElites(int stage, int count) throws Exception {
        // The list is copied, so the fallen are still walked over when the room changes its own
        // list.
        final Vector<?> monsters = (Vector<?>) ((Vector<?>) Phone.get(room, "monsters")).clone();
        int elites = 0;
        for (Object monster : monsters) {
            if ((Boolean) Phone.get(monster, "boss")) {
                elites++;
                assertEquals(stage, Phone.get(monster, "stageId"));
            }
        }
        assertEquals(count, elites);
        // The slots are the position, the number of checks without moving, and the number of steps
        // aside so far.
        final int[] still = {0, 0, 0}; // the hero's place and how long he has been held there
        phone.waitFor("the elites to fall", () -> {
            Object target = null;
            for (Object monster : monsters) {
                if (!(Boolean) Phone.get(monster, "dying") && (target == null || distance(monster) < distance(target))) {
                    target = monster;
                }
            }
            if (target == null) { // the doors open; their scripts (queued as each fell) run through, 5 closing their words
                phone.press(Phone.FIRE);
                // Done only when the elites' end is marked and no script is running or queued.
                return (Boolean) Phone.get("unnamed.GameState", "bossesFinished") && Phone.get("unnamed.ScriptManager", "current") == null
                        && ((Vector<?>) Phone.get("unnamed.ScriptManager", "queue")).isEmpty();
            }
            answer();
            // The position is packed into one number, for example x 250 and y 180 give 250180.
            // This holds while y stays below 1000.
            int at = (Integer) Phone.get(hero, "x") * 1000 + (Integer) Phone.get(hero, "y");
            still[1] = at == still[0] ? still[1] + 1 : 0;
            still[0] = at;
            if (still[1] > 20) { // held in place (by the elites' bodies, or a wall): a step aside
                // Steps aside alternate up and down, so a wall on one side is not met twice.
                phone.hold(++still[2] % 2 == 0 ? '2' : '8', 600);
                still[1] = 0;
            }
            FightIT.strikeAt(phone, hero, target, '5');
            return false;
        }, 300000);
    }

    /**
     * Closes what waits for a key: a message (the end room's hint), a dialogue box, or the order for a revival (the story
     * is bought), which the test answers as paid, standing in for the billing.
     */
    private void answer() throws Exception {
        Object screen = Phone.current();
        if (screen.getClass().getName().equals("unnamed.OrderCanvas")) {
            // nextState 2 stands for a paid answer. The two 返回 presses then close the order.
            Phone.set(screen, "nextState", 2); // paid
            phone.press(Phone.SOFT_RIGHT);
            phone.press(Phone.SOFT_RIGHT);
        } else if (Boolean.TRUE.equals(Phone.get("unnamed.GameState", "toastShowing")) || (Boolean) Phone.get("unnamed.GameState", "dialogueOpen")) {
            phone.press(Phone.FIRE);
        }
    }

    private String mapName() throws Exception {
        return (String) Phone.get(Phone.get(room, "map"), "mapName");
    }

    /** Waits for the world map to take keys. */
    private Object worldMap() throws Exception {
        final Object world = Phone.get(game, "worldMapScreen");
        phone.waitFor("the world map", () -> {
            if (Phone.get(game, "currentState") != world) {
                // Dialogue boxes can stand before the world map. They are closed by pressing 5.
                phone.press(Phone.FIRE); // dialogue boxes on the way
                return false;
            }
            return FightIT.settled(game, world);
        }, 30000);
        return world;
    }

    /** The world map's cursor, by 4/6 and 2/8 held, onto the node: it takes the first open one in reach when the keys are let go. */
    private void toNode(Object world, int node) throws Exception {
        final int[] at = ((int[][]) Phone.get("unnamed.MapScreen", "nodeData"))[node];
        for (final String axis : new String[] {"playerX", "playerY"}) {
            final int to = axis.equals("playerX") ? at[1] + 7 : at[2] + 3;
            final int way = Integer.signum(to - (Integer) Phone.get(world, axis));
            int key = axis.equals("playerX") ? (way < 0 ? '4' : '6') : (way < 0 ? '2' : '8');
            if (way != 0) {
                // The key is held until the target is reached or passed. For example, with way 1,
                // to 100 and now 103, the check gives -3 ≤ 0 and stops.
                phone.holdUntil("the cursor at node " + node, key, () -> (to - (Integer) Phone.get(world, axis)) * way <= 0, 10000);
            }
        }
        // The map picks the node once the keys are let go. hasTarget shows it was open.
        phone.waitFor("node " + node, () -> Phone.get(world, "selectedIndex").equals(node) && (Boolean) Phone.get(world, "hasTarget"), 3000);
    }

    /** From the node of 霖雨洞 to the next one, 霖雨村, and into it. */
    private void town(Object world) throws Exception {
        toNode(world, 1);
        phone.waitFor("霖雨村", () -> {
            if (Phone.get(game, "currentState") == world) {
                phone.press(Phone.FIRE);
            }
            return Phone.get(game, "currentState") == room && "ZC1.map".equals(mapName());
        }, 20000);
        hero = Phone.call(room, "getMainHero");
    }

    /** Strikes the nearest monster until the hero is at the level. */
    private void fight(int level) throws Exception {
        final Object stats = Phone.get(hero, "hero");
        phone.waitFor("level " + level, () -> {
            Object target = null;
            for (Object monster : (Vector<?>) Phone.get(room, "monsters")) {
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

    /** Through the room's door on the right (key 6) or left (4) until it is done. */
    private void through(String next, int key, Phone.Check done) throws Exception {
        try {
            phone.waitFor(next, () -> {
                hero = Phone.call(room, "getMainHero"); // (the room's own, once it has come in)
                int y = (Integer) Phone.get(hero, "y");
                answer();
                // In a ZC town room, left of x 160, the hero goes around the shopkeeper: down to
                // row 19 first, then right.
                if (mapName().startsWith("ZC") && (Integer) Phone.get(hero, "x") < 10 * 16) {
                    phone.hold(y < 19 * 16 ? '8' : '6', 300); // below the shopkeeper
                } else {
                    phone.hold(y > 13 * 16 ? '2' : y < 10 * 16 ? '8' : key, 300); // to the door's rows (9 to 13)
                }
                return done.ok();
            }, 60000);
        } catch (AssertionError e) { // where the hero stopped, for the failure's message
            // The wait's message is kept, and the hero's place and screen are added to it.
            throw new AssertionError(e.getMessage() + " (the hero at " + Phone.get(hero, "x") + "," + Phone.get(hero, "y") + " in "
                    + mapName() + ", the screen " + Phone.current() + ", a message " + Phone.get("unnamed.GameState", "toastShowing") + ")");
        }
    }

    private int distance(Object sprite) throws Exception {
        // The distance is in pixels along x plus y. That is enough to choose the nearest monster.
        return Math.abs((Integer) Phone.get(sprite, "x") - (Integer) Phone.get(hero, "x"))
                + Math.abs((Integer) Phone.get(sprite, "y") - (Integer) Phone.get(hero, "y"));
    }
}
