/*
 * Tracks held keys for screens in two shared static forms: a bitmask with one bit per known key,
 * and a press-ordered list of distinct key codes. keyPressed adds to both unless
 * GameState.keyLocked is set, and keyReleased removes from both. When keys remain held,
 * GameState.lastKey moves back to the most recent one still held.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for game screens with basic key handling.
 */
public abstract class GameScreen implements GameComponent {

	/**
	 * Bitmask built from keyToFlag values, shared by all screens because it is static.
	 */
	public static int keyStates = 0;
	/**
	 * Integer key codes in press order, without duplicates, so lastElement is the latest key still
	 * held.
	 */
	static Vector pressedKeys = new Vector();

	public GameScreen() {
		GameState.canvasWidth = GameState.screenWidth;
		GameState.canvasHeight = GameState.screenHeight;
	}

	public final void draw(Graphics g) {
		this.paint(g);
	}

	public abstract void paint(Graphics graphics);

	/**
	 * Maps a key code to its bit flag.
	 * 
	 * @param keyCode filtered key code
	 */
	private static int keyToFlag( int keyCode) {
		// Digits, '*' and '#' take bits 1 through 2048, and codes -1 to -5 take 4096 to 65536.
		// Code -6 maps to 262144 and -7 to 131072, and any other code maps to the shared bit
		// 524288.
		switch( keyCode ) {
			case '0': return 1;
			case '1': return 2;
			case '2': return 4;
			case '3': return 8;
			case '4': return 16;
			case '5': return 32;
			case '6': return 64;
			case '7': return 128;
			case '8': return 256;
			case '9': return 512;
			case '*': return 1024;
			case '#': return 2048;
			case -1: return 4096;
			case -2: return 8192;
			case -3: return 16384;
			case -4: return 32768;
			case -5: return 65536;
			case -6: return 262144;
			case -7: return 131072;
			default: return 524288;
		}
	}

	public void keyPressed(int keyCode) {

		int code = GameState.filterKeyCode(keyCode);
		// While locked, only lockedKey is recorded, and neither the bitmask nor the held list
		// changes.
		if(GameState.keyLocked) {
			GameState.lockedKey = code;
		} else {
			Integer key = new Integer(code);
			if(!pressedKeys.contains(key)) {
				pressedKeys.addElement(key);
			}

			
			GameState.lastKey = code;
			keyStates |= keyToFlag( code);
		}
	}

	public void keyReleased(int keyCode) {
		int code = GameState.filterKeyCode(keyCode);
		// The bit is cleared even while keys are locked, because this method never checks
		// keyLocked.
		keyStates &= ~keyToFlag(code);
		
		Integer key = new Integer(code);
		pressedKeys.removeElement(key);
		// Releasing the latest key makes the previously pressed, still-held key current again, and
		// with nothing held the key state is reset.
		if(!pressedKeys.isEmpty()) {
			GameState.lastKey = ((Integer)pressedKeys.lastElement()).intValue();
		} else {
			GameState.resetKeys();
		}

	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}
}
