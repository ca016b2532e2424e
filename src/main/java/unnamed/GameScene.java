/*
 * Contract for a game screen that is set up, updated each tick, painted, fed pointer input and
 * torn down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene extends StreamLoadable {
  void init();

  void dispose();

  void paint(Graphics g);

  void update();

  void handlePointer(int x, int y);
}
