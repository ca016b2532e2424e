package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the scripts rest on (CardScreen): branches, labels, missing files, and save/restore of a waiting script. */
public class ScriptTest {
    private static CardScreen scripts;

    @BeforeClass
    public static void game() {
        Phone.device();
        scripts = new GameMain().cardScreen;
    }

    private static int variable(String name) {
        MenuItem item = Hud.getCachedItem(name);
        return item == null ? -1 : item.getIndex();
    }

    /** /t/branch.sc loops on "if", skips a line, and ends at "goto" to a missing label; a missing file is empty. */
    @Test
    public void branchesLoopAndAMissingLabelOrFileEnds() {
        Script script = CardScreen.loadScript("t/branch", null, false);
        CardScreen.runScript(script);
        scripts.update();
        assertEquals(3, variable("loops"));
        assertEquals(-1, variable("skipped"));
        assertEquals(-1, variable("after"));
        assertEquals(script.lines.length, script.pc);

        Script missing = CardScreen.loadScript("/t/none", null, false);
        assertEquals("/t/none.sc", missing.path);
        assertEquals(0, missing.lines.length);
        CardScreen.runScript(missing);
        scripts.update();
        assertEquals(3, variable("loops"));
    }

    /** Saved while it waits on a choice menu, /t/wait.sc (CRLF lines) goes on after a restore with its own variable. */
    @Test
    public void aWaitingScriptIsSavedAndRestored() throws Exception {
        Script script = CardScreen.loadScript("/t/wait", null, true);
        CardScreen.runScript(script);
        scripts.update();
        assertTrue("the dialogue box waits", GameState.paused);
        GameState.paused = false; // the player closes it
        scripts.update();
        assertTrue("the choice menu waits", GameState.busy);

        RecordStorage storage = new RecordStorage("script-test");
        scripts.setContext(storage);
        storage.out.flush();
        GameState.busy = false;
        CardScreen.reset();
        scripts.readState(new DataInputStream(new ByteArrayInputStream(storage.buffer.toByteArray())));

        Hud.getCachedItem(MenuIds.names[2]).setIndex(1); // the player takes the second option
        scripts.update();
        assertEquals(2, variable("talked"));
    }
}
