package unnamed;

import java.util.Vector;

/**
 * One script loaded by ScriptManager: its command lines, where it is, and its variables.
 */
public final class Script {
    /** This script's own variables (ScriptVariable). */
    public Vector variables = new Vector();
    /** The variables shared by all scripts of the current room (ScriptManager resets them). */
    public Vector sharedVariables;
    /** Started by another script: runs at once, then the caller goes on. */
    public boolean autoRun;
    /** Waits until every other started script has ended. */
    public boolean deferred;

    public String path;
    public Sprite owner;
    public boolean keep;
    /** The command lines, each split into words. */
    public String[][] lines;
    /** The next line to run. */
    public int pc;
    /** The words after the name of the command being run. */
    public String[] args = new String[0];

    /**
     * autoRun and deferred start false, pc starts at 0 and args starts empty; runScript resets pc.
     */
    public Script(String path, Sprite owner, boolean keep, String[][] lines, Vector sharedVariables) {
        this.path = path;
        this.owner = owner;
        this.keep = keep;
        this.lines = lines;
        this.sharedVariables = sharedVariables;
    }

    /** The i-th argument of the current command, "" if it has none. */
    public final String getArg(int i) {
        // A missing argument comes back as "" rather than an out-of-range error.
        return i < this.args.length ? this.args[i] : "";
    }

    /** The line after label ":name", or the end of the script if there is none. */
    public final int find(String name) {
        for (int i = 0; i < this.lines.length; ++i) {
            // read keeps only lines with at least one word, so [0] exists. The first matching
            // label wins. A missing label returns lines.length, which ends the script.
            if (this.lines[i][0].equals(":" + name)) {
                return i + 1;
            }
        }
        return this.lines.length;
    }
}
