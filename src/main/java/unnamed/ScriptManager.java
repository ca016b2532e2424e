package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script manager: loads the story scripts, runs them a command at a time and saves where they are.
 *
 * <h3>Script files</h3>
 * A script is a UTF-8 text resource, "/NAME.sc" (".sc" and a leading "/" are added when missing; "/init" is run
 * at every room entry). A missing or empty file is an empty script. One command a line; the words of a line are
 * split at blanks, and a word in double quotes may hold blanks ("" is an empty word). Blank lines and lines
 * starting with '#' are skipped.
 * <pre>
 * :NAME                   a label. A number is a page: ScriptManager.showPage(n) continues the running script at ":n"
 * goto NAME               continue after ":NAME" (the script ends if there is no such label)
 * if A OP B goto NAME     OP is == != &lt; &gt; &lt;= &gt;=; A and B are numbers or variable names
 * global NAME N           make the variable NAME = N in GameState.globalVariables (saved with the game) unless it exists
 * shared NAME N           the same for a variable of the current room, seen by all its scripts (Script.sharedVariables)
 * var NAME N              the same for a variable of this script only (Script.variables)
 * set NAME N              NAME = N (N a number or a variable); makes a variable of this script if none is found
 * add NAME N              NAME = NAME + N
 * wait N                  wait N frames
 * pay                     the story gate: unless the whole story is bought (GameMain.unlocked[0]), asks for its
 *                         payment (GameMain option 0); paid: the next line, refused or not paid: page 3
 * end                     end the script
 * quest N S               quest N (Hud.getQuest: Mission.bin) is S: 0 not started, 1 the current one, 2 done
 * setSpecialMode false    the prologue ends (GameState.setPrologue): the hero starts over at level 1
 * plotFinished            the story of a room is over: its menu and its way back to the world map open again
 * leaveMap                leave the room for the world map, as a big-map door does (MapManager state 3)
 * </pre>
 * Every other command runs a public static method of Hud (execute() pairs each word with its method), followed by
 * its arguments in order. The GameMain, MapManager, TileMap and Script parameters are not written (the game's own
 * and this script). A
 * number may be written as a variable name or as 0xHEX; a boolean is true/false; a role (Sprite) parameter is
 * "self" (the script's owner), "hero" (the main hero) or a map sprite index (ScriptNames.names). startDialogue takes
 * the question and then the options. A text shows a variable as [NAME] (a message: global ones only); an enterMap
 * text holding '[' must end with [K], K the key that closes the box (0 1 3 7 9, or 5: fire); every enterMap text
 * starts with a colour letter (ColorPalette.colorCodes, D the plain one; GameMain.drawFramedText needs one). Examples:
 * <pre>
 * enterMap 0 0 "DHi [seen][5]"          dialogue box of Npc.bin record 0 (the script waits until it is closed)
 * startDialogue "Go on?" yes no         choice menu; the option taken is in variable "choice" (ScriptNames.names[2])
 * showChifanMenu "Rest?" no yes         prompt: "choice" = 0 (left text; left soft key, fire)
 *                                       or 1 (right text; right soft key)
 * loadScript "" "The end..."            credits: image (or ""), text
 * enqueueMessage "Saved" true true      message; waits while it is shown
 * moveSpriteTo self 320 192             a role walks to the tile at map pixel 320,192
 * addRoleToMap 0 0 32 32 2 false talk 5 true     role 5 runs "/talk.sc" when spoken to (x y w h type rotate
 *                                       script role keep; type 0: hero walks into the rect, 1: at once, 2: hero
 *                                       talks to the role, 3: at once after the others, 4: walks in, once)
 * startTravel HA 5 17 / loadScene NAME / openScene NAME (runs script NAME, then this one goes on)
 * setCamera 5 2 (shake) / setFlagsAndIndex 3 0xFFFFFF 0x654321 (flash) / playMusic TT_1 -1 / stopMusic
 * openShop 28 / openShop 26              a town's shop / blacksmith (GameMenuScreen pages)
 * </pre>
 * A script runs until a command opens a text box, menu, prompt, credits, message, scene, pause or map load; GameMain
 * calls update() again only once that is closed (so a loop that waits for something must hold a "wait 1"). A script
 * started while another runs waits for it (a deferred one also waits for the others); one run by openScene runs at
 * once. A script loaded with keep = true stays loaded (with its variables) until the room changes.
 */
public final class ScriptManager implements StreamLoadable {

    /**
     * All state is static, so the game passed to the latest constructor is the one every method
     * uses.
     */
    private static GameMain game;
    private static Script current;
    /**
     * A stack of scripts interrupted by an autoRun script; the last one added resumes first.
     */
    private static Vector callers = new Vector();
    /**
     * Scripts waiting to run; element 0 runs next.
     */
    private static Vector queue = new Vector();
    /**
     * Only scripts loaded with keep = true, keyed "path:ownerIndex".
     */
    private static Hashtable cache = new Hashtable();
    private static Vector sharedVariables = new Vector();
    /**
     * Calls of update left to skip before commands run again.
     */
    private static int wait;
    /** The story payment was asked for by "pay" and has not been answered yet. */
    private static boolean asked;

    public ScriptManager(GameMain game) {
        ScriptManager.game = game;
    }

    public static Script loadScript(String path, Sprite owner, boolean keep) {
        // Paths are normalised first, so "init", "/init" and "init.sc" share one cache key.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith(".sc")) {
            path = path + ".sc";
        }
        // The owner index, or -1 for none, is part of the key, so one file run by two roles gives
        // two scripts with their own pc and variables.
        String key = path + ":" + (owner == null ? -1 : owner.index);
        Script script = (Script) cache.get(key);
        // A script that is not kept is read again on every call, so its own variables start empty
        // each time.
        if (script == null) {
            script = new Script(path, owner, keep, read(path), sharedVariables);
            if (keep) {
                cache.put(key, script);
            }
        }
        return script;
    }

    /**
     * Loads the script so a kept one is cached for its role; the returned script is dropped.
     */
    public static void registerRole(String path, Sprite owner, boolean keep) {
        loadScript(path, owner, keep);
    }

    public static void runScript(Script script) {
        // The same path and owner, already current or queued, is ignored. Callers are not checked.
        if (isStarted(script)) {
            return;
        }
        // A cached script restarts from its first line.
        script.pc = 0;
        // An autoRun script suspends the current one on the callers stack and runs at once.
        if (script.autoRun && current != null) {
            callers.addElement(current);
            current = script;
        } else if (current == null) {
            current = script;
        } else if (script.deferred) {
            queue.addElement(script);
        } else {
            // A script that is not deferred goes to the front of the queue, ahead of every waiting
            // script; a deferred one goes to the back.
            queue.insertElementAt(script, 0);
        }
    }

    /** Forgets what belongs to the room: kept scripts, waiting scripts and room variables. */
    public static void reset() {
        // callers and current are not touched here.
        cache.clear();
        queue.removeAllElements();
        sharedVariables.removeAllElements();
    }

    /** The running script continues at page (label) n. */
    public static void showPage(int n) {
        // Clears the pending payment, so a later "pay" asks again.
        asked = false;
        if (current != null) {
            current.pc = current.find(String.valueOf(n));
        }
    }

    public final void update() {
        // While waiting, each call only counts down; "wait 3" skips the next three calls.
        if (wait > 0) {
            --wait;
            return;
        }
        if (game.cutscene.running) {
            return;
        }
        // Runs commands until one stops the frame or opens something to wait for; a finished
        // script is replaced by next() within the same call.
        while (current != null) {
            Script script = current;
            if (script.pc >= script.lines.length) {
                next();
                continue;
            }
            // pc moves on before the command runs, so goto, if and end can overwrite it, and pay
            // steps it back to run again.
            String[] words = script.lines[script.pc++];
            script.args = new String[words.length - 1];
            System.arraycopy(words, 1, script.args, 0, script.args.length);
            // isWaiting is checked after every command, so a command that opens a box stops the
            // loop.
            if (!execute(script, words[0]) || isWaiting()) {
                return;
            }
        }
    }

    public final void writeState(RecordStorage storage) {
        // The stack is saved bottom to top with current last; readState pushes each earlier script
        // onto callers, so the last one read becomes current again.
        storage.writeInt(callers.size() + (current == null ? 0 : 1));
        for (int i = 0; i < callers.size(); ++i) {
            write(storage, (Script) callers.elementAt(i));
        }
        if (current != null) {
            write(storage, current);
        }
        storage.writeInt(queue.size());
        for (int i = 0; i < queue.size(); ++i) {
            write(storage, (Script) queue.elementAt(i));
        }
        // Only the room variables are saved here; global ones are saved elsewhere.
        writeVariables(storage, sharedVariables);
    }

    public final void readState(DataInputStream in) throws IOException {
        // The cache is cleared before reading, so kept scripts are loaded and cached again by
        // read.
        reset();
        callers.removeAllElements();
        current = null;
        int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            if (current != null) {
                callers.addElement(current);
            }
            current = read(in);
        }
        count = in.readInt();
        for (int i = 0; i < count; ++i) {
            queue.addElement(read(in));
        }
        readVariables(in, sharedVariables);
        // wait and asked are not saved: a restored script goes on at once, and a pending "pay"
        // asks again.
        wait = 0;
        asked = false;
    }

    /**
     * The field order must match read: path, owner index, keep, autoRun, deferred, pc, variables.
     */
    private static void write(RecordStorage storage, Script script) {
        storage.writeUTF(script.path);
        storage.writeInt(script.owner == null ? -1 : script.owner.index);
        storage.writeBoolean(script.keep);
        storage.writeBoolean(script.autoRun);
        storage.writeBoolean(script.deferred);
        storage.writeInt(script.pc);
        writeVariables(storage, script.variables);
    }

    private static Script read(DataInputStream in) throws IOException {
        String path = in.readUTF();
        int owner = in.readInt();
        // Java evaluates arguments left to right, so keep is read after the path and owner. The
        // owner is looked up in the current map's sprite list, so that map must already be loaded.
        Script script = loadScript(path, owner == -1 ? null : game.mapManager.map.spriteList.find(owner), in.readBoolean());
        script.autoRun = in.readBoolean();
        script.deferred = in.readBoolean();
        script.pc = in.readInt();
        // The saved values replace the variable list completely.
        readVariables(in, script.variables);
        return script;
    }

    private static void writeVariables(RecordStorage storage, Vector variables) {
        storage.writeInt(variables.size());
        for (int i = 0; i < variables.size(); ++i) {
            ScriptVariable variable = (ScriptVariable) variables.elementAt(i);
            storage.writeUTF(variable.label);
            storage.writeInt(variable.getValue());
        }
    }

    private static void readVariables(DataInputStream in, Vector variables) throws IOException {
        variables.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            variables.addElement(new ScriptVariable(in.readUTF(), in.readInt()));
        }
    }

    private static boolean isStarted(Script script) {
        // Owners are compared by identity, paths by equality.
        if (current != null && current.path.equals(script.path) && current.owner == script.owner) {
            return true;
        }
        for (int i = 0; i < queue.size(); ++i) {
            Script other = (Script) queue.elementAt(i);
            if (other.path.equals(script.path) && other.owner == script.owner) {
                return true;
            }
        }
        return false;
    }

    private static void next() {
        // An interrupted caller resumes before any queued script.
        if (callers.size() > 0) {
            current = (Script) callers.lastElement();
            callers.removeElement(current);
        } else if (queue.size() > 0) {
            current = (Script) queue.elementAt(0);
            queue.removeElementAt(0);
        } else {
            current = null;
        }
    }

    /** True while the game shows something the player must close (or a scene, pause or map load). */
    private static boolean isWaiting() {
        // A toast only counts while it is visible.
        return GameState.dialogueOpen || GameState.choiceOpen || GameState.promptOpen || GameState.creditsShowing || MapManager.storyPlaying
                || GameState.toastShowing && GameState.currentToast.visible || game.cutscene.running
                || GameMain.pauseFrames > 0 || GameMain.loadProgress < 100;
    }

    /** Runs one command; false when the script must stop for this frame. */
    private static boolean execute(Script s, String c) {
        String[] a = s.args;
        // Reaching a label does nothing.
        if (c.startsWith(":")) {
        } else if (c.equals("goto")) {
            s.pc = s.find(a[0]);
        } else if (c.equals("if")) {
            // The word at a[3] ("goto") is not checked; the label is a[4].
            if (compare(num(s, a[0]), a[1], num(s, a[2]))) {
                s.pc = s.find(a[4]);
            }
        } else if (c.equals("global")) {
            // Made only when absent, so running the line again keeps the value already there.
            if (Hud.getGlobalVariable(a[0]) == null) {
                GameState.globalVariables.put(a[0], new ScriptVariable(a[0], num(s, a[1])));
            }
        } else if (c.equals("shared")) {
            declare(s, s.sharedVariables, a[0], num(s, a[1]));
        } else if (c.equals("var")) {
            declare(s, s.variables, a[0], num(s, a[1]));
        } else if (c.equals("set")) {
            // The variable is declared first, so resolveVariable finds one; if the name already
            // resolves, that existing variable is set instead.
            declare(s, s.variables, a[0], 0);
            Hud.resolveVariable(s, a[0]).setValue(num(s, a[1]));
        } else if (c.equals("add")) {
            // Unlike set, add does not declare the variable.
            ScriptVariable variable = Hud.resolveVariable(s, a[0]);
            variable.setValue(variable.getValue() + num(s, a[1]));
        } else if (c.equals("wait")) {
            // This stops the script for the frame even for "wait 0"; in that case the next update
            // runs at once.
            wait = num(s, a[0]);
            return false;
        } else if (c.equals("pay")) {
            // pay runs twice. The first time sets asked, steps pc back and opens payment option 0.
            // When the line runs again, an unlocked story goes on to the next line; otherwise the
            // script jumps to page 3.
            if (game.unlocked[0] || asked) {
                if (!game.unlocked[0]) {
                    s.pc = s.find("3");
                }
                asked = false;
            } else {
                asked = true;
                --s.pc;
                game.showSms(0);
                return false;
            }
        } else if (c.equals("end")) {
            // pc past the last line makes the update loop call next().
            s.pc = s.lines.length;
        } else if (c.equals("quest")) {
            Hud.getQuest(num(s, a[0])).state = num(s, a[1]);
        } else if (c.equals("setSpecialMode")) {
            GameState.setPrologue(bool(a[0]));
        } else if (c.equals("plotFinished")) {
            GameState.plotFinished = true;
        } else if (c.equals("leaveMap")) {
            // State 3 leaves the room; the script stops for this frame.
            game.mapManager.state = 3;
            return false;
        } else if (c.equals("enqueueMessage")) {
            Hud.enqueueMessage(a[0], bool(a[1]), bool(a[2]));
        } else if (c.equals("enqueueMessageNoWait")) {
            Hud.enqueueMessageNoWait(a[0], bool(a[1]));
        } else if (c.equals("addTextLine")) {
            Hud.addBanner(a[0]);
        } else if (c.equals("setCursorPosition")) {
            Hud.setWeather(game.mapManager, num(s, a[0]), num(s, a[1]), num(s, a[2]));
        } else if (c.equals("enterMap")) {
            Hud.showDialogue(s, num(s, a[0]), num(s, a[1]), a[2]);
        } else if (c.equals("enterMapById")) {
            Hud.showFramedDialogue(num(s, a[0]), num(s, a[1]), a[2]);
        } else if (c.equals("showChifanMenu")) {
            // The choice is reset to 0 before the prompt, so it holds the first option until the
            // player picks.
            setChoice(0);
            Hud.showPrompt(s, a[0], a[1], a[2]);
        } else if (c.equals("startDialogue")) {
            // Every word after the question is an option.
            String[] options = new String[a.length - 1];
            System.arraycopy(a, 1, options, 0, options.length);
            setChoice(0);
            Hud.showChoiceMenu(s, a[0], options);
        } else if (c.equals("loadScript")) {
            Hud.showCredits(game, s);
        } else if (c.equals("openScene")) {
            Hud.startScript(a[0]);
        } else if (c.equals("addRoleToMap")) {
            Hud.addRoleTrigger(game.mapManager.map, num(s, a[0]), num(s, a[1]), num(s, a[2]), num(s, a[3]), num(s, a[4]), bool(a[5]), a[6], num(s, a[7]), bool(a[8]));
        } else if (c.equals("startTravel")) {
            Hud.startTravel(game, a[0], num(s, a[1]), num(s, a[2]));
        } else if (c.equals("moveSelection")) {
            Hud.loadGame(game, num(s, a[0]));
        } else if (c.equals("hideInactiveRoles")) {
            Hud.saveToEmptySlots(game, 0);
        } else if (c.equals("cursorSelect")) {
            Hud.setMainHero(game.mapManager, num(s, a[0]));
        } else if (c.equals("loadScene")) {
            Hud.loadScene(game, a[0]);
        } else if (c.equals("logNotImplemented")) {
            Hud.logNotImplemented();
        } else if (c.equals("logNotImplementedNote")) {
            Hud.logNotImplementedNote();
        } else if (c.equals("logNotImplementedFlag")) {
            Hud.logNotImplementedFlag();
        } else if (c.equals("moveSprite")) {
            Hud.moveSprite(role(s, a[0]), num(s, a[1]), num(s, a[2]));
        } else if (c.equals("placeDialogObject")) {
            Hud.spawnMonster(game.mapManager, num(s, a[0]), num(s, a[1]), num(s, a[2]));
        } else if (c.equals("setDirectionFour")) {
            Hud.showGameOver(game);
        } else if (c.equals("enableFlag")) {
            Hud.enableNewGamePlus(game);
        } else if (c.equals("setCamera")) {
            Hud.shakeScreen(num(s, a[0]), num(s, a[1]));
        } else if (c.equals("setScrollPos")) {
            Hud.setHitPause(num(s, a[0]), num(s, a[1]));
        } else if (c.equals("setFlagsAndIndex")) {
            Hud.flashScreen(num(s, a[0]), num(s, a[1]), num(s, a[2]));
        } else if (c.equals("setStage")) {
            Hud.setEffectCount(num(s, a[0]));
        } else if (c.equals("setFlag")) {
            Hud.setSceneHidden(game, bool(a[0]));
        } else if (c.equals("setDebugFlag")) {
            Hud.setInCutscene(game, bool(a[0]));
        } else if (c.equals("setViewport")) {
            Hud.setViewport(game, num(s, a[0]), num(s, a[1]), num(s, a[2]), num(s, a[3]));
        } else if (c.equals("setSpriteState")) {
            Hud.setSpriteFrame(game, num(s, a[0]), num(s, a[1]));
        } else if (c.equals("playMusic")) {
            Hud.playMusic(game, a[0], num(s, a[1]));
        } else if (c.equals("stopMusic")) {
            Hud.stopMusic(game);
        } else if (c.equals("openShop")) {
            Hud.openShop(game, num(s, a[0]));
        } else if (c.equals("setItemFlag")) {
            Hud.setObjectVisible(game, num(s, a[0]), num(s, a[1]), bool(a[2]));
        } else if (c.equals("addLabel")) {
            Hud.addAnimatedSprite(game, a[0], num(s, a[1]), num(s, a[2]), num(s, a[3]), num(s, a[4]), num(s, a[5]));
        } else if (c.equals("addButton")) {
            Hud.addScreenEffect(a[0], a[1], num(s, a[2]), num(s, a[3]), num(s, a[4]), num(s, a[5]));
        } else if (c.equals("centerCamera")) {
            Hud.setCameraOffset(game, num(s, a[0]), num(s, a[1]));
        } else if (c.equals("moveSpriteTo")) {
            Hud.moveSpriteTo(role(s, a[0]), num(s, a[1]), num(s, a[2]));
        } else if (c.equals("centerCameraOn")) {
            Hud.centerCameraOn(game, num(s, a[0]), num(s, a[1]));
        } else if (GameConfig.debug) {
            System.out.println("unknown script command " + c + " in " + s.path);
        }
        return true;
    }

    private static void declare(Script s, Vector variables, String name, int value) {
        // Does nothing when resolveVariable already finds the name.
        if (Hud.resolveVariable(s, name) == null) {
            variables.addElement(new ScriptVariable(name, value));
        }
    }

    /** The choice variable GameMain writes: made in GameState.globalVariables if missing, set to the first option. */
    private static void setChoice(int value) {
        ScriptVariable variable = Hud.getGlobalVariable(ScriptNames.names[2]);
        if (variable == null) {
            variable = new ScriptVariable(ScriptNames.names[2], value);
            GameState.globalVariables.put(ScriptNames.names[2], variable);
        }
        variable.setValue(value);
    }

    private static boolean compare(int a, String op, int b) {
        if (op.equals("==")) {
            return a == b;
        } else if (op.equals("!=")) {
            return a != b;
        } else if (op.equals("<")) {
            return a < b;
        } else if (op.equals(">")) {
            return a > b;
        } else if (op.equals("<=")) {
            return a <= b;
        }
        // Any other operator is treated as >=.
        return a >= b;
    }

    private static int num(Script s, String word) {
        // Hex is parsed as a long and cast, so 0xFFFFFFFF gives -1 instead of a parse error.
        if (word.startsWith("0x")) {
            return (int) Long.parseLong(word.substring(2), 16);
        }
        char first = word.charAt(0);
        // Only a leading '-' or digit makes a literal; "+5" or any other word is taken as a
        // variable name.
        if (first == '-' || first >= '0' && first <= '9') {
            return Integer.parseInt(word);
        }
        return Hud.resolveVariable(s, word).getValue();
    }

    private static boolean bool(String word) {
        // Only the exact word "true" is true; "True" or "1" is false.
        return word.equals("true");
    }

    private static Sprite role(Script s, String word) {
        if (word.equals(ScriptNames.names[0])) {
            return s.owner;
        }
        if (word.equals(ScriptNames.names[1])) {
            return GameState.mainPlayer;
        }
        return game.mapManager.map.spriteList.find(num(s, word));
    }

    /** The lines of a script resource, split into words; none if it is missing. */
    private static String[][] read(String path) {
        Vector lines = new Vector();
        // Any exception ends reading: the script keeps the lines gathered so far, or none if the
        // resource cannot be opened.
        try {
            DataInputStream in = GameUtils.openResourceStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            // A leading byte-order mark is skipped.
            int start = text.length() > 0 && text.charAt(0) == '\uFEFF' ? 1 : 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String[] words = split(text.substring(start, end));
                // The '#' check is on the first word, so an indented "# note" is skipped too;
                // blank lines give no words.
                if (words.length > 0 && !words[0].startsWith("#")) {
                    lines.addElement(words);
                }
                start = end + 1;
            }
        } catch (Exception e) {
        }
        String[][] result = new String[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private static String[] split(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            // '\r' counts as a blank, so CRLF line ends split the same way.
            if (c == ' ' || c == '\t' || c == '\r') {
                ++i;
                continue;
            }
            int end;
            if (c == '"') {
                // An unclosed quote runs to the end of the line.
                end = line.indexOf('"', i + 1);
                if (end == -1) {
                    end = line.length();
                }
                // Quotes are only special at the start of a word; a"b stays one word, and "" gives
                // an empty word.
                words.addElement(line.substring(i + 1, end));
                i = end + 1;
            } else {
                end = i;
                while (end < line.length() && " \t\r".indexOf(line.charAt(end)) == -1) {
                    ++end;
                }
                words.addElement(line.substring(i, end));
                i = end;
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
}
