/*
 * Shows one recommended game at a time as a title, an image and a scrolling description, cycling
 * on its own and under the left and right keys. The constructor fixes the titles and descriptions
 * and sizes the image and URL arrays to the title count. init loads /rcd1.png onward and reads
 * each URL from the application properties Tj1Url, Tj2Url and so on. update drives a tick counter
 * for the arrow blink and the auto-advance, and handles the soft keys. paint draws from the same
 * index and bannerY that updateDescription keeps in step.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen promoting recommended games with a rotating image, description
 * text and a free download soft key.
 */
public final class RecommendScreen implements GameScene {
	private GameMain game;
	/**
	 * Number of recommended games, taken from titles.length; every index change below wraps within
	 * 0..count-1.
	 */
	private byte count;
	private Image[] images;
	private String[] descriptions;
	private String[] titles;
	private String[] urls;
	private boolean blink;
	private byte index;
	private ScrollingText scroller;
	private int bannerY;

	/**
	 * When true, the right soft key quits the game instead of returning to the menu, and the right
	 * label changes to match; init resets it to false.
	 */
	boolean exiting;

	/**
	 * Counts update calls and is reset to 0 at 50 and on manual navigation, so a game stays on
	 * screen for 50 updates after the last key press.
	 */
	private int tick;
	/**
	 * Counts paint calls and times the flashing of the two scroll triangles.
	 */
	private int frame;

	public RecommendScreen(GameMain game) {
		this.count = 1;
		this.descriptions = new String[]{
			"风靡全球休闲游戏，\n开心餐厅经营乐趣。 \n美味俘获少女芳心，\n爱情缔造温情乐园！",
			"动作游戏巅峰之作，\n超爽打斗华丽特效；\n七把神兵任您挑选，\n精彩剧情跌宕起伏。",
			"年度爽快动作大作，\n华丽战斗多变连招；\n绚丽多变换装系统，\n主角多个爽快变身。"
		};
		this.titles = new String[]{
			"开心餐厅2012",
			"天兵魔剑-仙逆",
			"西游战神-七十二变"
		};
		this.blink = true;
		this.index = 0;
		this.scroller = ScrollingText.getInstance();
		this.bannerY = 0;
		this.exiting = false;
		this.tick = 0;
		this.frame = 0;
		this.game = game;
		this.count = (byte) this.titles.length;
		this.images = new Image[this.count];
		this.urls = new String[this.count];
		// The mismatch is only reported, and construction carries on.
		if (this.descriptions.length != this.count) {
			new Exception("推荐游戏数量必须与描述数量一致！").printStackTrace();
		}
	}


	public void writeState(RecordStorage cx) {}

	public void readState(DataInputStream inStream) {}

	public void handlePointer(int x, int y) {}


	public final void dispose() {
		for (int i = 0; i < this.count; i++) {
			this.images[i] = null;
		}
	}

	/**
	 * Lays out the description text of the current game below its image.
	 */
	private void updateDescription() {
		// bannerY is the top of the description: a 5 px margin, the title line, a 6 px gap, then
		// the image height. With a 12 px font and a 60 px image it is 83, which is 3 px below the
		// image drawn at y 20.
		this.bannerY = 5 + GameState.smallFont.getHeight()
			+ 6 + this.images[this.index].getHeight();
		if (this.descriptions[this.index] != null) {
			// The text box is 50 px narrower than the screen, and its height leaves one small-font
			// line at the bottom for the soft-key bar.
			this.scroller.setText(this.descriptions[this.index],
				GameState.smallFont,
				GameState.screenWidth - 50,
				GameState.screenHeight - this.bannerY
					- GameState.smallFont.getHeight(),
				0);
		}
	}


	public final void init() {
		for (int i = 0; i < this.count; ++i) {
			if (this.images[i] == null) {
				// Images already loaded are kept; dispose nulls them, so the next init loads them
				// again.
				this.images[i] = loadImage("/rcd" + (i + 1) + ".png");
			}
		}

		this.index = 0;

		this.exiting = false;
		this.updateDescription();
		this.urls[0] = MainLet.instance.getAppProperty("Tj1Url");
		this.urls[1] = MainLet.instance.getAppProperty("Tj2Url");
		this.urls[2] = MainLet.instance.getAppProperty("Tj3Url");


		// Fetches Tj<n>Url for each slot. A missing property leaves null, and the left soft key
		// then skips the request.
		for (int i = 0; i < this.urls.length; i++) {
			this.urls[i] = MainLet.instance
				.getAppProperty("Tj" + (i + 1) + "Url");
		}
	}


	public final void update() {
		++this.tick;
		// The arrow blink flag flips on every second tick.
		if ((this.tick & 1) == 0) {
			this.blink = !this.blink;
		}

		if (this.tick >= 50) {
			this.tick = 0;
			++this.index;
			this.index = (this.index >= this.count) ? 0 : this.index;
			this.updateDescription();
		}

		if (GameState.isRightSoftKey()) {
			if (this.exiting) {
				if (this.game.musicPlayer != null) {
					this.game.musicPlayer.close();
				}

				GameMain.instance.exitGame();
			} else {
				// Images are released before returning to the menu, and init reloads them on the
				// next visit.
				this.dispose();
				this.game.setGameState(this.game.menuScreen, false, true, false);
			}

			GameState.resetKeys();
		} else if (GameState.isLeftSoftKey()) {
			// A null URL skips the platform request but still exits the game.
			if (this.urls[this.index] != null) {
				try {
					MainLet.instance.platformRequest(
						this.urls[this.index]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			GameMain.instance.exitGame();
			GameState.resetKeys();
		} else if (GameState.isLeftKey()) {
			--this.index;
			// The byte index going below 0 wraps to the last game, count-1.
			this.index = (this.index < 0) ? (byte) (this.count - 1) : this.index;
			this.tick = 0;
			this.updateDescription();
			GameState.resetKeys();
		} else if (GameState.isRightKey()) {
			++this.index;
			this.index = (this.index >= this.count) ? 0 : this.index;
			this.tick = 0;
			this.updateDescription();
			GameState.resetKeys();
		} else if (GameState.isUpKey()) {
			// Scrolling stops at the first line going up and, going down, at the last full page,
			// so the offset stays within 0..lineCount-linesPerPage.
			if (this.scroller.scrollOffset > 0) {
				this.scroller.scroll(-1);
			}
		} else if (GameState.isDownKey()
			&& (this.scroller.scrollOffset < this.scroller.lineCount
			- this.scroller.linesPerPage)) {
			this.scroller.scroll(1);
		}
	}


	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(16711680);
		g.setFont(GameState.smallFont);
		g.drawString(this.titles[this.index], GameState.screenWidth >> 1, 5,
			17);
		g.setFont(GameState.mediumFont);
		// Anchors 24 and 20 are TOP|RIGHT and TOP|LEFT. The arrows alternate between the screen
		// edges and 3 px inward.
		if (this.blink) {
			g.drawString(">>", GameState.screenWidth,
				GameState.screenHeight >> 1, 24);
			g.drawString("<<", 0, GameState.screenHeight >> 1, 20);
		} else {
			g.drawString(">>", GameState.screenWidth - 3,
				GameState.screenHeight >> 1, 24);
			g.drawString("<<", 3, GameState.screenHeight >> 1, 20);
		}

		// Anchor 17 is HCENTER|TOP, which centres the image horizontally 3 px below the title
		// line.
		g.drawImage(this.images[this.index], GameState.screenWidth >> 1,
			5 + GameState.smallFont.getHeight()
			+ 3, 17);
		this.scroller.paint(g, GameState.canvasWidth >> 1, this.bannerY,
			16777215, 17);
		if (this.exiting) {
			drawSoftKeys(g, "免费下载", "退出");
		} else {
			drawSoftKeys(g, "免费下载", "返回");
		}

		++this.frame;
		// The up triangle shows on frames 0-7 of every 12 and the down triangle on frames 5-11,
		// each only while there is more text in its direction.
		if (this.scroller.scrollOffset > 0 && this.frame % 12 < 8) {
			g.setColor(16777215);
			g.fillTriangle(GameState.screenWidth / 2 - 14,
				GameState.screenHeight - 3,
				GameState.screenWidth / 2 - 4,
				GameState.screenHeight - 3,
				GameState.screenWidth / 2 - 9,
				GameState.screenHeight - 12);
		}

		if (this.scroller.scrollOffset < this.scroller.lineCount
			- this.scroller.linesPerPage
			&& this.frame % 12 > 4) {
			g.setColor(16777215);
			g.fillTriangle(GameState.screenWidth / 2 + 14,
				GameState.screenHeight - 12,
				GameState.screenWidth / 2 + 3,
				GameState.screenHeight - 12,
				GameState.screenWidth / 2 + 9,
				GameState.screenHeight - 3);
		}
	}


	/**
	 * Clears a bar one small-font line high at the bottom, then draws the left label bottom-left
	 * and the right label bottom-right (8|32 is RIGHT|BOTTOM).
	 */
	private static void drawSoftKeys(Graphics g, String left, String right) {
		g.setColor(0);
		g.fillRect(0, GameState.screenHeight - GameState.smallFont.getHeight(),
			GameState.screenWidth, GameState.smallFont.getHeight());
		g.setColor(16711680);
		g.drawString(left, 0, GameState.screenHeight,
			Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(15460841);
		g.drawString(right, GameState.screenWidth, GameState.screenHeight, 8
			| 32);
	}

	/**
	 * Loads a PNG image.
	 * @param path The path to the image
	 * @return	The image, or null if the path is not a PNG or loading failed
	 */
	private static Image loadImage(String path) {
		// A path not ending in .png returns null without any load attempt.
		if (path.endsWith(".png")) {
			try {
				return Image.createImage(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
