package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * In the first room the old monkey's script (/guide.sc) talks, asks a choice and acts on it (the choice
 * in "choice", ScriptNames.names[2]; the global "guided" set; the monkey walks away); the scene /tour.scene plays
 * over the room, waits on its own dialogue box and returns to the map, where the script ends.
 */
public class ScriptIT {
    private Phone phone;

    @Test
    public void aRoleTalksAsksActsAndPlaysAScene() throws Exception {
        phone = Phone.start();
        Object game = Phone.game();
        Object menu = Phone.get(game, "menuScreen");
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);
        if (!Phone.get(menu, "layoutIndex").equals(0)) { // a save from another test: 继续 comes first
            phone.press(Phone.RIGHT);
            phone.press(Phone.FIRE);
            phone.press(Phone.SOFT_LEFT); // 是, overwrite
        } else {
            phone.press(Phone.FIRE); // 新游戏
        }
        phone.press(Phone.SOFT_RIGHT); // skip the scroll
        Object map = Phone.get(game, "mapManager");
        // The map must also be in state 0 before anything is checked, not only be the current
        // state.
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == map && Phone.get(map, "state").equals(0), 20000);
        assertEquals("HGS_0.map", Phone.get(Phone.get(map, "map"), "mapName"));
        phone.waitFor("the greeting of /init", () -> {
            Object box = Phone.get("unnamed.GameState", "currentToast");
            return box != null && String.join("", (String[]) Phone.get(box, "lines")).contains("欢迎来到花果山");
        }, 3000);

        Object hero = Phone.get("unnamed.GameState", "mainPlayer");
        // The sprite found with 5 is the monkey; it stands at tile x 40.
        Object monkey = Phone.call(Phone.get(Phone.get(map, "map"), "spriteList"), "find", 5);
        assertEquals(40, Phone.get(monkey, "tileX"));
        // At most 8 presses per axis, so a blocked walk fails the asserts instead of looping
        // forever.
        for (int i = 0; i < 8 && !Phone.get(hero, "tileX").equals(40); ++i) {
            phone.press('4');
        }
        for (int i = 0; i < 8 && !Phone.get(hero, "tileY").equals(15); ++i) {
            phone.press('2'); // up to the tile below the monkey, facing it
        }
        // Direction 1 is the one walking up with 2 leaves the hero in. FIRE only talks to the
        // monkey if the hero faces it.
        assertEquals(1, Phone.get(hero, "direction"));
        phone.press(Phone.FIRE); // talk
        Object script = Phone.get("unnamed.ScriptManager", "current");
        assertEquals("/guide.sc", Phone.get(script, "path"));
        phone.waitFor("the dialogue box", () -> Boolean.TRUE.equals(Phone.get("unnamed.GameState", "dialogueOpen")), 2000);
        // After a second the box must still be open and the script still at pc 2, so it waits for
        // a key instead of running on.
        Phone.sleep(1000);
        assertEquals("it waits for a key", Boolean.TRUE, Phone.get("unnamed.GameState", "dialogueOpen"));
        assertEquals(2, Phone.get(script, "pc"));
        Phone.screen();
        closeBox();

        phone.waitFor("the choice menu", () -> Boolean.TRUE.equals(Phone.get("unnamed.GameState", "choiceOpen")), 2000);
        Phone.screen();
        // DOWN and then UP check that the choice variable follows the cursor before FIRE confirms
        // it.
        phone.press(Phone.DOWN);
        assertEquals(1, variable("choice")); // 不用了
        phone.press(Phone.UP);
        assertEquals(0, variable("choice")); // 要
        phone.press(Phone.FIRE);
        phone.waitFor("the yes branch", () -> variable("guided") == 1, 2000);
        // dx 0 means the monkey has stopped, not just passed over tile 36.
        phone.waitFor("the monkey to walk to tile 36,14", () -> Phone.get(monkey, "tileX").equals(36) && Phone.get(monkey, "dx").equals(0), 5000);
        assertEquals(14, Phone.get(monkey, "tileY"));

        Object scene = Phone.get(game, "cutscene");
        phone.waitFor("the scene", () -> Phone.get(game, "currentState") == scene && Boolean.TRUE.equals(Phone.get(scene, "running")), 5000);
        phone.waitFor("the scene's dialogue at frame 20", () -> Boolean.TRUE.equals(Phone.get("unnamed.GameState", "dialogueOpen")), 5000);
        // 21, not more: the scene moved one frame past 20 and then waited on its box.
        assertEquals(21, Phone.get(scene, "frame")); // the box opened at frame 20
        Phone.screen();
        closeBox();
        phone.waitFor("the end of the scene", () -> Phone.get(game, "currentState") == map, 8000);
        // The scene returns to the map at frame 60.
        assertEquals(60, Phone.get(scene, "frame"));
        phone.waitFor("the last words", () -> Boolean.TRUE.equals(Phone.get("unnamed.GameState", "dialogueOpen")), 3000);
        closeBox();
        phone.waitFor("the end of the script", () -> Phone.get("unnamed.ScriptManager", "current") == null, 3000);
        int x = (Integer) Phone.get(hero, "x");
        phone.press('6');
        assertTrue("the hero walks again", (Integer) Phone.get(hero, "x") > x);
    }

    /** Closes a dialogue box with 5: the first press may only show the rest of the text. */
    private void closeBox() throws Exception {
        // At most three presses; the assert after fails if the box is still open.
        for (int i = 0; i < 3 && Boolean.TRUE.equals(Phone.get("unnamed.GameState", "dialogueOpen")); ++i) {
            phone.press(Phone.FIRE);
        }
        assertEquals(Boolean.FALSE, Phone.get("unnamed.GameState", "dialogueOpen"));
    }

    private static int variable(String name) throws Exception {
        Object item = Phone.call(Phone.type("unnamed.Hud"), "getGlobalVariable", name);
        // -1 stands for a variable not set yet, so the waits on a value keep polling.
        return item == null ? -1 : (Integer) Phone.call(item, "getValue");
    }
}
