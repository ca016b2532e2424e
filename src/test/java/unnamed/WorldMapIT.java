package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Back to the world map from the room's system menu costs 150 gold (钱不够无法返回 when short); the world map
 * moves between nodes and enters a node's room; out through the room's big-map door autosaves. Every node's room opens.
 */
public class WorldMapIT {
    @Test
    public void returnsForGoldMovesEntersAndAutosaves() throws Exception {
        Phone phone = Phone.start();
        final Object game = Phone.game();
        final Object room = NewGameIT.firstRoom(phone);
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false); // the prologue is over

        // One below the 150-gold fare, so the return must be refused and the gold left at 149.
        Phone.set("unnamed.Hero", "gold", 149);
        phone.press(Phone.SOFT_RIGHT); // the portable shop
        phone.press(Phone.SOFT_RIGHT); // the system menu
        assertEquals(6, Phone.get(room, "state"));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN); // 返回大地图
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 是
        NewGameIT.showsMessage(phone, "钱不够无法返回");
        assertEquals(149, Phone.get("unnamed.Hero", "gold"));
        assertEquals(true, Phone.get(game, "smsShown")); // it offers gold for an SMS (unpaid)
        phone.press(Phone.SOFT_RIGHT); // 返回
        phone.press(Phone.FIRE); // the message goes
        assertEquals(6, Phone.get(room, "state"));

        // Exactly the fare, so the accepted return must leave 0, as asserted below.
        Phone.set("unnamed.Hero", "gold", 150);
        // No DOWN presses here: the menu item chosen before the refusal is still selected.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        final Object world = Phone.get(game, "worldMapScreen");
        phone.waitFor("the world map", () -> Phone.get(game, "currentState") == world, 5000);
        assertEquals(0, Phone.get("unnamed.Hero", "gold"));
        phone.waitFor("the map to settle", () -> FightIT.settled(game, world), 10000);

        phone.waitFor("the cursor on 霖雨洞", () -> Phone.get(world, "selectedIndex").equals(0), 3000);
        phone.hold(Phone.RIGHT, 450);
        phone.waitFor("the next node", () -> Phone.get(world, "selectedIndex").equals(1), 3000);
        phone.hold(Phone.LEFT, 450);
        phone.waitFor("the first node", () -> Phone.get(world, "selectedIndex").equals(0), 3000);
        phone.press(Phone.FIRE);
        phone.waitFor("霖雨洞1", () -> Phone.get(game, "currentState") == room && Phone.get(room, "state").equals(0)
                && "SD0_1.map".equals(Phone.get(Phone.get(room, "map"), "mapName")), 10000);
        Object hero = Phone.call(room, "getMainHero");
        assertEquals(5 * 16 + 8, Phone.get(hero, "x")); // by the big-map door on the left
        ((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0] = false;
        // At most 30 holds of 300 ms; above y = 13 * 16 = 208 it walks up, otherwise left toward
        // the door.
        for (int t = 0; t < 30 && Phone.get(game, "currentState") != world; t++) { // up to the door's height, then left
            phone.hold((Integer) Phone.get(hero, "y") > 13 * 16 ? '2' : '4', 300);
        }
        assertEquals(world, Phone.get(game, "currentState"));
        NewGameIT.showsMessage(phone, "已自动存档");
        assertTrue(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0]);

        int[][] nodes = (int[][]) Phone.get("unnamed.MapScreen", "nodeData");
        for (int i = 0; i < nodes.length; i++) {
            final int node = i;
            // Columns 1 and 2 of a node are used as its position; column 4 must equal
            // DungeonMap.currentMap once its room is entered.
            Phone.set(world, "playerX", nodes[i][1]);
            Phone.set(world, "playerY", nodes[i][2]);
            // Cleared so the wait below only passes once the map has targeted this node again.
            Phone.set(world, "hasTarget", false);
            phone.waitFor("node " + i, () -> Phone.get(world, "selectedIndex").equals(node) && Phone.get(world, "hasTarget").equals(true), 3000);
            phone.press(Phone.FIRE);
            phone.waitFor("the room of node " + i, () -> Phone.get(game, "currentState") == room && Phone.get(room, "state").equals(0)
                    && Phone.get("unnamed.DungeonMap", "currentMap").equals(nodes[node][4]), 10000);
            Object tile = Phone.get("unnamed.DungeonMap", "currentTile"); // its start room (doors: DungeonMapTest)
            assertEquals(Phone.get(tile, "name") + ".map", Phone.get(Phone.get(room, "map"), "mapName"));
            Phone.set(room, "state", 3); // out through it
            phone.waitFor("the world map", () -> Phone.get(game, "currentState") == world, 5000);
        }
    }
}
