/*
 * A two-stage start screen driven by update, paint and handlePointer. State 0 shows the game logos
 * and, after a short delay, a sound prompt. The OK key turns sound on and starts music, and the
 * right soft key turns it off. Either choice moves to state 1, which plays a title animation row
 * by row from frameTable and then prepares menuScreen and calls GameState.loadAll. init must run
 * before paint, and dispose drops every image so they can be collected.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameScene {
  private GameMain game;
  public int state;
  private Image[] logoImages;
  private Image soundAskImage;
  private Image background;
  private Image[] titleLogos;
  private int frameIndex;
  private boolean introDone;
  /**
   * Left x of the three title columns. paint adds the per-row offset from frameTable to each.
   */
  private int[] columnX = new int[] { 23, 94, 165 };

  /**
   * Each row is one animation frame made of three pairs, one per column: an x offset, then an
   * index into titleLogos (0 to 7), where -1 means nothing is drawn in that column.
   */
  private int[][] frameTable = {{ 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 2, 2, 1, 0, 1, 1 }, 
    { 0, -1, 0, -1, 0, -1 }, 
    { 0, -1, 1, 5, 0, -1 }, 
    { 0, -1, 0, -1, 0, -1 }, 
    { 0, -1, 1, 5, 0, 6 }, 
    { 0, 6, 0, -1, 0, 7 }, 
    { 0, 7, 1, 5, 0, 6 }, 
    { 0, 6, 0, -1, 0, 7 }, 
    { 0, -1, 1, 5, 0, -1 }, 
    { 0, -1, 0, -1, 0, -1 }, 
    { 0, -1, 1, 5, 0, 6 }, 
    { 0, 6, 0, -1, 0, 7 }, 
    { 0, 7, 1, 5, 0, 6 }, 
    { 0, 6, 0, -1, 0, 7 }, 
    { 0, -1, 1, 5, 0, -1 }, 
    { 0, -1, 0, -1, 0, -1 }, 
    { 0, -1, 1, 5, 0, 6 }, 
    { 0, 6, 0, -1, 0, 7 }, 
    { 0, 7, 1, 5, 0, 6 }, 
    { 0, 6, 0, -1, 0, 7 }, 
    { 0, -1, 2, 2, 1, 5 }, 
    { 1, 5, 2, 2, 0, -1 }, 
    { 0, -1, 2, 2, 1, 5 }, 
    { 1, 3, 2, 2, 0, -1 }, 
    { 1, 3, 2, 2, 1, 5 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 }, 
    { 1, 4, 2, 2, 1, 3 } 
  };

  /**
   * Each row holds four coordinates for a bottom-corner area one small character wide and one
   * small-font line tall: the left corner first, the right corner second. The values are read from
   * GameState when the object is built, so the canvas and font sizes must already be set then.
   */
  private int[][] hitBoxes = { { 0, GameState.canvasHeight - GameState.smallFontHeight, GameState.smallCharWidth, GameState.canvasHeight }, 
    { GameState.canvasWidth - GameState.smallCharWidth, GameState.canvasHeight - GameState.smallFontHeight, GameState.canvasWidth, GameState.canvasHeight } 
  };

  public SplashScreen(GameMain game) {
    this.game = game;
  }

  /**
   * Clears the array slots as well as the references. After this, paint needs init to run again.
   */
  public final void dispose() {
    if (this.logoImages != null) {
      for (int i = 0; i < this.logoImages.length; i++)
        this.logoImages[i] = null;
    }
    this.logoImages = null;
    this.soundAskImage = null;
    this.background = null;
    if (this.titleLogos != null) {
      for (int i = 0; i < this.titleLogos.length; i++)
        this.titleLogos[i] = null;
    }
    this.titleLogos = null;
  }

  public final void init() {
    this.logoImages = new Image[2];
    for (int i = 0; i < this.logoImages.length; i++) {
      this.logoImages[i] = GameUtils.loadImage(new StringBuffer().append("/gameLogo")
        .append(i)
        .append(".png")
        .toString());
    }
    this.soundAskImage = GameUtils.loadImage("/soundAsk.png");
    this.background = GameUtils.loadImage("/bg.png");
    // Slots 0 to 5 load "/logoN.png", and the last two slots load "/logo51.png" and "/logo52.png".
    this.titleLogos = new Image[8];
    for (int i = 0; i < this.titleLogos.length; i++) {
      if (i < this.titleLogos.length - 2) {
        this.titleLogos[i] = GameUtils.loadImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
      } else if (i == this.titleLogos.length - 2) {
        this.titleLogos[i] = GameUtils.loadImage("/logo51.png");
      } else if (i == this.titleLogos.length - 1) {
        this.titleLogos[i] = GameUtils.loadImage("/logo52.png");
      }
    }
    this.introDone = false;
  }

  /**
   * Sets state to 1 and frameIndex to 0 whatever the argument is; both callers pass 1.
   */
  private void enterState(int nextState) {
    this.state = 1;
    switch (this.state) {
    case 0:
      frameIndex = 0;
      break;
    case 1:
      frameIndex = 0;
      break;
    }
  }

  public final void update() {
    switch (state) {
    case 0:
      // frameIndex starts at 0 and counts updates, so introDone turns true on the 21st update;
      // only then are keys read.
      if (!introDone) {
        frameIndex++;
        if (frameIndex > 20) {
          introDone = true;
        }
        return;
      }
      if (GameState.isOkKey()) {
        GameState.soundEnabled = true;
        game.musicPlayer = new MidiPlayer("tiger", 1);
        game.musicPlayer.play();
        enterState(1);
        // Clears the pressed key so the same press is not read again after the state change.
        GameState.resetKeys();
        return;
      }
      if (GameState.isRightSoftKey()) {
        GameState.soundEnabled = false;
        game.stopMusic();
        enterState(1);
        GameState.resetKeys();
      }
      break;
    case 1:
      frameIndex++;
      // Once every row of frameTable has been shown, the menu screen is initialised and given
      // state 1, and saved game data is loaded.
      if (frameIndex >= frameTable.length) {
        game.menuScreen.init();
        game.menuScreen.state = 1;
        GameState.loadAll();
        break;
      }
    }
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameState.canvasWidth, GameState.canvasHeight);
    switch (state) {
    case 0:
      // Anchor 17 is TOP|HCENTER, and the second logo sits 10 pixels below the first.
      g.drawImage(logoImages[0], GameState.canvasWidth >> 1, 0, 17);
      g.drawImage(logoImages[1], GameState.canvasWidth >> 1, logoImages[0].getHeight() + 10, 17);
      if (introDone) {
        // Anchor 33 is BOTTOM|HCENTER, so the prompt sits on the bottom edge.
        g.drawImage(soundAskImage, GameState.canvasWidth >> 1, GameState.canvasHeight, 33);
      }
      break;
    case 1:
      g.drawImage(background, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1, 3);
      if (frameTable[frameIndex][1] != -1) {
        // Anchor 6 is LEFT|VCENTER, and the logos are centred 15 pixels above the middle of the
        // canvas.
        g.drawImage(titleLogos[frameTable[frameIndex][1]], columnX[0] + frameTable[frameIndex][0], (GameState.canvasHeight >> 1) - 15, 6);
      }
      if (frameTable[frameIndex][3] != -1) {
        g.drawImage(titleLogos[frameTable[frameIndex][3]], columnX[1] + frameTable[frameIndex][2], (GameState.canvasHeight >> 1) - 15, 6);
      }
      if (frameTable[frameIndex][5] != -1)
        g.drawImage(titleLogos[frameTable[frameIndex][5]], columnX[2] + frameTable[frameIndex][4], (GameState.canvasHeight >> 1) - 15, 6);
      break;
    }
  }

  /**
   * Nothing of this screen is saved or restored.
   */
  public final void readState(DataInputStream in) {
  }

  public final void writeState(RecordStorage record) {  }

  /**
   * Touches count only in state 0 after the intro delay. Touching a corner box sets key -6 or -7,
   * so the key checks in update can act on it.
   */
  public final void handlePointer(int x, int y)
  {
    switch (state) {
    case 0:
      if (!introDone) {
        return;
      }
      if (GameUtils.isPointInBounds(new Point(x, y), hitBoxes[0])) {
        GameState.setKey(-6);
        return;
      }
      if (GameUtils.isPointInBounds(new Point(x, y), hitBoxes[1]))
        GameState.setKey(-7);
      break;
    }
  }
}
