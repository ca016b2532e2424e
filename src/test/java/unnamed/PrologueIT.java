package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.Test;

/**
 * The prologue played with the keys alone (the hero at level 90 in 花果山): through the doors from room to room,
 * attacking and using the skills in each, the boss of HGS_7 beaten; its script ends the prologue and the story goes on at
 * level 1, with the starting weapon, on the world map.
 */
public class PrologueIT {
    @Test
    public void playsThroughThePrologueToTheWorldMap() throws Exception {
        final Phone phone = Phone.start();
        final Object game = Phone.game();
        final Object room = NewGameIT.firstRoom(phone);
        final Object hero = Phone.call(room, "getMainHero");
        // The watcher adds from the running game while this thread reads and clears, so the set
        // must be a concurrent one. A skip-list set also needs comparable elements, which the
        // Integer states are.
        final Set<Object> states = new ConcurrentSkipListSet<Object>(); // the hero's states, as often as the game runs
        Phone.watch(() -> states.add(Phone.get(hero, "state")));

        // each room's door on the left leads to the next; 5 attacks, 1, 7 and 9 are skills (free in the prologue)
        for (final String next : new String[] {"HGS_3", "HGS_1", "HGS_4", "HGS_5", "HGS_2", "HGS_6", "HGS_7"}) {
            // Each pair is a key and the hero state it must bring about. A move counts as done
            // only once that state is seen, not on the press alone.
            int[][] moves = {{'5', 17}, {'1', 8}, {'7', 7}, {'9', 9}};
            for (final int[] move : moves) {
                // Cleared before every move, so a state left from the previous key cannot satisfy
                // this one.
                states.clear();
                phone.waitFor("key " + (char) move[0] + " in " + Phone.get(Phone.get(room, "map"), "mapName"), () -> {
                    phone.press(move[0]);
                    return states.contains(move[1]);
                }, 10000);
            }
            phone.waitFor(next, () -> {
                // Below row 13 (y over 13 * 16 = 208) the hero walks up with 2; otherwise it walks
                // left with 4 to the door.
                phone.hold((Integer) Phone.get(hero, "y") > 13 * 16 ? '2' : '4', 300);
                return (next + ".map").equals(Phone.get(Phone.get(room, "map"), "mapName"));
            }, 60000);
        }

        // the boss (stage 119): up to it, facing it, and 7 (大圣怒火, the strongest blow) until it falls
        Object boss = null;
        for (Object monster : (Vector<?>) Phone.get(room, "monsters")) {
            // Keeps the last monster whose boss flag is set. If none is set, target stays null.
            boss = (Boolean) Phone.get(monster, "boss") ? monster : boss;
        }
        final Object target = boss;
        phone.waitFor("the boss to fall", () -> {
            FightIT.strikeAt(phone, hero, target, '7');
            // The boss counts as fallen only once curHp is below zero; zero is not enough.
            return (Integer) Phone.get(Phone.get(target, "hero"), "curHp") < 0;
        }, 150000);

        // its script: the dark space, the prologue's end, the world map
        phone.waitFor("the dark space", () -> {
            // Each press inside the wait moves the script's dialogue on, until HA.map is loaded.
            phone.press(Phone.FIRE); // closes the dialogue box
            return "HA.map".equals(Phone.get(Phone.get(room, "map"), "mapName"));
        }, 15000);
        phone.waitFor("the world map", () -> {
            phone.press(Phone.FIRE);
            // States are compared by identity, so this holds only when the world map screen object
            // is the current state.
            return Phone.get(game, "currentState") == Phone.get(game, "worldMapScreen");
        }, 15000);
        // After the prologue the story starts over: level 1, weapon stage 0, first quest in state
        // 1.
        assertEquals(false, Phone.get("unnamed.GameState", "inPrologue"));
        assertEquals(1, Phone.get(Phone.get("unnamed.GameState", "playerStats"), "level"));
        assertEquals(0, Phone.get("unnamed.Hero", "weaponStage"));
        assertEquals(1, Phone.get(((Object[]) Phone.get("unnamed.GameState", "quests"))[0], "state"));
        assertTrue(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0]); // autosaved
    }
}
