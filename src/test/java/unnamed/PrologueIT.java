package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2, the end of the prologue (the hero at level 90 in 花果山): the story goes on at level 1 on the world map. */
public class PrologueIT {
    /** The prologue's boss (id 119, HGS_7) runs its death script: the prologue ends, quest 0 begins, the world map opens. */
    @Test
    public void theBeatenPrologueBossEndsThePrologue() throws Exception {
        Phone phone = Phone.start();
        final Object game = Phone.game();
        Object room = NewGameIT.firstRoom(phone);
        String script = ((String[][]) Phone.get("unnamed.Hero", "stageInfo"))[119][13].trim();
        Class<?> scripts = Phone.type("unnamed.CardScreen");
        Phone.call(scripts, "runScript", Phone.call(scripts, "loadScript", "/" + script + ".sc", Phone.call(room, "getMainHero"), false));
        phone.waitFor("the dark space", () -> {
            phone.press(Phone.FIRE); // closes the dialogue box
            return "HA.map".equals(Phone.get(Phone.get(room, "map"), "mapName"));
        }, 8000);
        phone.waitFor("the world map", () -> {
            phone.press(Phone.FIRE); // closes the dialogue boxes
            return Phone.get(game, "currentState") == Phone.get(game, "battleScreen");
        }, 15000);
        assertEquals(false, Phone.get("unnamed.GameState", "inSpecialMode"));
        assertEquals(1, Phone.get(Phone.get("unnamed.GameState", "camera"), "level"));
        assertEquals(1, Phone.get(((Object[]) Phone.get("unnamed.GameState", "mapRecords"))[0], "count"));
        assertTrue(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0]); // autosaved
    }
}
