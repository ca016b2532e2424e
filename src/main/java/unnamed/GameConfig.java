/*
 * Holds global settings as static fields with built-in defaults, and loadSettings overwrites them
 * from the /setting.ini resource. The file is split into lines, and each line is split on spaces
 * into a key and a value. A recognized key sets its matching path, start position or flag, and any
 * other two-part line goes into a private table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This class contains game configuration settings, read from /setting.ini.
 */
public final class GameConfig {

	public static boolean debug = false;

	public static boolean verbose = true;

	public static boolean usePng = false;

	public static int animStep = 100;
	public static int frameDelay = 80;

	public static boolean showMinimap = true;

	public static boolean cheatMode = false;

	// UI_bq = emotion icons

	public static String roleEmoPath = "UI_bq";

	public static String taskPath = "task";

	public static String mapLinkPath = "XDT";

	public static String initScript = "init";
	public static String startMap = "M_99";
	public static int initX = 5;
	public static int initY = 17;
	// the role whose HQ hazards (kind 3000) shake the screen (MapManager); no setting names one
	public static int targetId = -1;

	public static String missionPath = "Mission";

	public static String npcPath = "Npc";

	public static String enemyPath = "EnemPro";

	public static String heroPath = "Hero";

	/**
	 * Collects two-part lines whose key matches none of the recognized names, with the key stored
	 * as-is and the value kept as a String.
	 */
	private static Hashtable extraSettings = new Hashtable();

	public static void loadSettings() {
		try {
			DataInputStream dataIn = GameUtils.openResourceStream("/setting.ini");
			// The buffer is sized by available() and filled by a single read before the stream is
			// closed.
			byte[] data = new byte[dataIn.available()];
			dataIn.read(data);
			dataIn.close();

			String[] lines = GameUtils.split(new String(data), "\r\n");
			for (int i = 0; i < lines.length; ++i) {
				String[] parts;
				// Lines with fewer than two space-separated parts are ignored, and so is any line
				// keyed "item".
				if ((parts = GameUtils.split(lines[i], " ")).length >= 2) {
					if (!parts[0].equals("item")) {
						if (parts[0].equals("enemy")) {
							enemyPath = parts[1];
						} else if (parts[0].equals("mission")) {
							missionPath = parts[1];
						} else if (parts[0].equals("npc")) {
							npcPath = parts[1];
						} else if (parts[0].equals("task")) {
							taskPath = parts[1];
						} else if (parts[0].equals("mapLink")) {
							mapLinkPath = parts[1];
						} else if (parts[0].equals("roleEmo")) {
							roleEmoPath = parts[1];
						} else if (parts[0].equals("map")) {
							// map entries are not used here
						} else if (parts[0].equals("initScript")) {
							initScript = parts[1];
						} else if (parts[0].equals("initX")) {
							// A non-numeric value makes parseInt throw NumberFormatException,
							// which the IOException handler below does not catch, so it propagates
							// out of loadSettings.
							initX = Integer.parseInt(parts[1]);
						} else if (parts[0].equals("initY")) {
							initY = Integer.parseInt(parts[1]);
						} else if (parts[0].equals("debug")) {
							// Only the exact lowercase "true" turns the flag on. Any other value
							// turns both debug and verbose off, so once this key appears, verbose
							// follows debug.
							if (parts[1].equals("true")) {
								debug = true;
								verbose = true;
							} else {
								debug = false;
								verbose = false;
							}
						} else if (parts[0].equals("usePng")) {
							if (parts[1].equals("true")) {
								usePng = true;
							} else {
								usePng = false;
							}
						} else if (parts.length == 2) {
							extraSettings.put(parts[0], parts[1]);
						}
					}
				}
			}

			return;
		} catch (IOException e) {
			return;
		}
	}
}
