package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the scripts rest on (ScriptManager): branches, labels, missing files, and save/restore of a waiting script; a scene's frame rate. */
public class ScriptTest {
    private static ScriptManager scripts;
    private static Scene scene;

    @BeforeClass
    public static void game() {
        // The emulated device is set up before GameMain is built. The scene and script manager are
        // shared by all tests in this class.
        Phone.device();
        GameMain game = new GameMain();
        scripts = game.scriptManager;
        scene = game.cutscene;
    }

    private static int variable(String name) {
        ScriptVariable item = Hud.getGlobalVariable(name);
        return item == null ? -1 : item.getValue();
    }

    /** /t/branch.sc loops on "if", skips a line, and ends at "goto" to a missing label; a missing file is empty. */
    @Test
    public void branchesLoopAndAMissingLabelOrFileEnds() {
        // ".sc" is appended to the name, as the missing file's path shows below.
        Script script = ScriptManager.loadScript("t/branch", null, false);
        ScriptManager.runScript(script);
        // One update runs the script to its end, since nothing in it waits.
        scripts.update();
        assertEquals(3, variable("loops"));
        // -1 means never set, so neither the skipped line nor the line after goto ran.
        assertEquals(-1, variable("skipped"));
        assertEquals(-1, variable("after"));
        // pc equal to the line count marks a finished script.
        assertEquals(script.lines.length, script.pc);

        Script missing = ScriptManager.loadScript("/t/none", null, false);
        assertEquals("/t/none.sc", missing.path);
        // A missing file loads as zero lines, and running it changes nothing.
        assertEquals(0, missing.lines.length);
        ScriptManager.runScript(missing);
        scripts.update();
        assertEquals(3, variable("loops"));
    }

    /** Saved while it waits on a choice menu, /t/wait.sc (CRLF lines) goes on after a restore with its own variable. */
    @Test
    public void aWaitingScriptIsSavedAndRestored() throws Exception {
        Script script = ScriptManager.loadScript("/t/wait", null, true);
        ScriptManager.runScript(script);
        scripts.update();
        assertTrue("the dialogue box waits", GameState.dialogueOpen);
        GameState.dialogueOpen = false; // the player closes it
        scripts.update();
        assertTrue("the choice menu waits", GameState.choiceOpen);

        RecordStorage storage = new RecordStorage("script-test");
        // writeState writes through storage.out into storage.buffer; it is flushed before the
        // bytes are read back.
        scripts.writeState(storage);
        storage.out.flush();
        // The flag and the manager are cleared, so only the restored state can carry the script
        // on.
        GameState.choiceOpen = false;
        ScriptManager.reset();
        scripts.readState(new DataInputStream(new ByteArrayInputStream(storage.buffer.toByteArray())));

        Hud.getGlobalVariable(ScriptNames.names[2]).setValue(1); // the player takes the second option
        scripts.update();
        // talked at 2 shows the second option's branch ran after the restore.
        assertEquals(2, variable("talked"));
    }

    /** A scene's frame rate goes from a camera entry's first value at its first frame to its last at its last frame. */
    @Test
    public void aSceneRateRunsOverItsEntrysFrames() throws Exception {
        // Frames 50 to 60 carry the rate from 10 to 20 fps. Frame 55 is halfway, 15 fps, which is
        // 1000 / 15 = 66 ms per frame.
        playsAt(10, 20, 50, 60, 55, 1000 / 15);
        // With first equal to last, the entry's first value holds: 10 fps, 100 ms.
        playsAt(10, 20, 50, 50, 50, 1000 / 10); // a one-frame entry
    }

    private static void playsAt(int from, int to, int first, int last, int frame, int msPerFrame) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1); // one entry, a camera line (LinearPath)
        out.writeByte(1);
        out.writeByte(from);
        out.writeByte(to);
        out.writeShort(first);
        out.writeShort(last);
        out.writeShort(100);
        out.writeShort(100);
        out.writeLong(0); // from 0,0 to 0,0
        // Empty sprite layers, so paint only applies the camera track.
        scene.background = scene.midground = scene.foreground = new RouteSprite[0];
        scene.track = new CameraTrack();
        scene.track.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), scene);
        scene.frame = frame;
        scene.paint(Image.createImage(240, 320).getGraphics());
        // Painting the frame sets GameConfig.frameDelay from the track.
        assertEquals(msPerFrame, GameConfig.frameDelay);
    }
}
