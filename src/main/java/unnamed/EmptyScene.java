/*
 * A scene that meets the GameScene contract while doing nothing: every callback, including saving
 * and loading state, has an empty body.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class EmptyScene implements GameScene {

	public final void writeState(RecordStorage storage) {	}
	public final void readState(DataInputStream in) { }

	public final void dispose() {
	}
	
	public final void init() {
	}

	public final void handlePointer(int x, int y) {
	}
	
	public final void update() {
	}
	
	public final void paint(Graphics g) {
	}
}
