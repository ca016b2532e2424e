package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DungeonMapTest {
    /**
     * In every area (0 = the prologue's 花果山, 1-30 the world map's nodes) each open door (0 down, 1 up, 2 left, 3 right;
     * the prologue's right doors stay shut) leads to the big map or to a room whose .map ships; in the world map's areas
     * the way back is open and the start room has a door to the big map.
     */
    @Test
    public void everyDoorLeadsToAShippedRoomOrTheBigMap() {
        for (int m = 0; m <= 30; m++) {
            DungeonMap.loadMap(m);
            MapSpec start = DungeonMap.currentTile;
            // The area's start room is type 0.
            assertEquals(0, start.type);
            boolean out = false;
            MapSpec[][] tiles = DungeonMap.tiles;
            for (int y = 0; y < tiles.length; y++) {
                for (int x = 0; x < tiles[y].length; x++) {
                    MapSpec room = tiles[y][x];
                    // Type 500 is the big map, which has no .map file to check.
                    if (room == null || room.type == 500) {
                        continue;
                    }
                    assertNotNull(room.name, getClass().getResource("/" + room.name + ".map"));
                    for (int k = 0; k < 4; k++) {
                        // Closed doors are skipped, and so are the right doors of area 0.
                        if (room.doors[k] != 1 || m == 0 && k == 3) {
                            continue;
                        }
                        String at = "area " + m + " room " + room.name + " door " + k;
                        // The cursor is reset to this room for each door, because moveCursor moves
                        // it.
                        DungeonMap.cursorX = x;
                        DungeonMap.cursorY = y;
                        DungeonMap.previewMove(k);
                        assertNotNull(at, DungeonMap.previewTile);
                        DungeonMap.moveCursor(k);
                        // The preview must name the same room the real move lands on.
                        assertEquals(at, DungeonMap.previewTile, DungeonMap.currentTile);
                        if (DungeonMap.currentTile.type == 500) {
                            // Only an exit to the big map from the start room counts.
                            out |= room == start;
                        } else if (m > 0) {
                            // k ^ 1 is the opposite door: 0 and 1 swap, as do 2 and 3.
                            assertEquals(at + ": the way back", 1, DungeonMap.currentTile.doors[k ^ 1]);
                        }
                    }
                }
            }
            assertTrue("area " + m + ": the start room's door to the big map", out || m == 0);
        }
    }
}
