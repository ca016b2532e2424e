/*
 * Shows the dungeon overview: a header panel, then a scrollable grid of the DungeonMap cells with
 * their door edges and the hero on the cursor cell. init loads the sprites and centres the view on
 * the cursor cell. update scrolls with the direction keys and leaves on the right soft key or
 * digit 3. paint lets the map manager draw underneath first, then clips the grid to the view
 * rectangle. When the map is larger than the view, the scroll offsets stay between viewSize -
 * mapSize and 0.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapScene implements GameScene {

	/**
	 * Owning game, used to read the main hero's facing, to paint the map manager underneath and to
	 * switch back to it.
	 */
	private GameMain game;

	public MapScene(GameMain game) {
		this.game = game;
	}

	public final void writeState(RecordStorage storage) {
	}

	public final void readState(DataInputStream in)
			 {
	}

	public final void dispose() {
	}

	public final void handlePointer(int x, int y) {
	}

	/**
	 * All three players load the same resource; tilesSprite supplies static frames, while
	 * exitSprite and heroSprite play animated sequences.
	 */
	private AnimationPlayer tilesSprite;
	private AnimationPlayer exitSprite;
	private AnimationPlayer heroSprite;

	private int cellWidth = 100;
	private int cellHeight = 54;

	/**
	 * Offset of the map's top-left corner from the view's top-left; negative values scroll the map
	 * left or up.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	private int mapPixelWidth;
	private int mapPixelHeight;

	public final void init() {
		tilesSprite = new AnimationPlayer("/XDT");
		headerRects = tilesSprite.getFrame(0).getCells();
		exitSprite = new AnimationPlayer("/XDT");
		heroSprite = new AnimationPlayer("/XDT");

		mapPixelWidth = DungeonMap.tiles[0].length * (cellWidth);
		mapPixelHeight = DungeonMap.tiles.length * (cellHeight);

		// Puts the cursor cell's centre at the view centre, e.g. a view 220 wide with the cursor
		// in column 3 gives 110 - (300 + 50) = -240.
		this.scrollX = viewWidth / 2 - (DungeonMap.cursorX * (cellWidth) + cellWidth / 2);
		this.scrollY = viewHeight / 2 - (DungeonMap.cursorY * (cellHeight) + cellHeight / 2);

		// The lower clamp runs last, so when the map is narrower than the view scrollX ends at
		// viewWidth - mapPixelWidth, which is positive.
		if (scrollX > 0)
			scrollX = 0;
		if (scrollX < viewWidth - mapPixelWidth)
			scrollX = viewWidth - mapPixelWidth;

		// A map shorter than the view is centred vertically, and update then never scrolls it
		// vertically.
		if (viewHeight > mapPixelHeight) {
			scrollY = (viewHeight - mapPixelHeight) / 2;
		} else {
			if (scrollY > 0)
				scrollY = 0;
			if (scrollY < viewHeight - mapPixelHeight)
				scrollY = viewHeight - mapPixelHeight;
		}
		// Hero sequences start at 4 and are offset by the main hero's facing.
		heroSprite.advanceFrame(4 + game.mapManager.getMainHero().facing, -1);

	}

	public final void update() {
		if (viewHeight <= mapPixelHeight) {
			// Each held key moves the map 9 px per update, clamped to the same limits init uses.
			if (GameState.isUpKey())
				if ((scrollY += 9) > 0)
					scrollY = 0;
			if (GameState.isDownKey())
				if ((scrollY -= 9) < viewHeight - mapPixelHeight)
					scrollY = viewHeight - mapPixelHeight;
		}
		if (GameState.isLeftKey())
			if ((scrollX += 9) > 0)
				scrollX = 0;
		if (GameState.isRightKey())
			if ((scrollX -= 9) < viewWidth - mapPixelWidth)
				scrollX = viewWidth - mapPixelWidth;

		// Returns control to the map manager and clears the keys so the same press does not also
		// act in the next state.
		if ((GameState.isRightSoftKey()) || (GameState.digitKey() == 3)) {
			game.setGameState(game.mapManager, false, false, false);
			GameState.resetKeys();
		}
		heroSprite.advanceFrame(4 + game.mapManager.getMainHero().facing, -1);
	}

	private int centerX = GameState.screenWidth / 2;
	private int centerY = GameState.screenHeight / 2;

	/**
	 * Maps cell types 0-3 to tilesSprite frames; type 500 marks a cell that is not drawn.
	 */
	private int tileFrames[] = new int[] { 1, 1, 2, 3 };

	/**
	 * The grid view sits at (10, 30) in paint; its size is fixed when the scene is constructed,
	 * before init reads it.
	 */
	private int viewWidth = GameState.screenWidth - 20;
	private int viewHeight = GameState.canvasHeight - 65 - 20 - 20;
	/**
	 * Rectangles of frame 0's cells, given as offsets from the screen centre; cells 0-2 hold the
	 * two fixed labels and the map name.
	 */
	private Cell headerRects[];

	public final void paint(Graphics g) {
		game.mapManager.paint(g);
		tilesSprite.getFrame(0).paint(g, centerX, centerY);
		String text = null;

		g.setColor(ColorPalette.altColors[0]);
		text = "头目区域";
		// Centres the label in its header cell: x = centerX + cell x + (cell width - text width) /
		// 2, and y likewise with the font height.
		g.drawString(text, centerX + headerRects[0].x + (headerRects[0].width - GameState.smallFont.stringWidth(text)) / 2, centerY + headerRects[0].y + (headerRects[0].height - GameState.smallFontHeight) / 2, 0);

		text = "当前位置";
		g.drawString(text, centerX + headerRects[1].x + (headerRects[1].width - GameState.smallFont.stringWidth(text)) / 2, centerY + headerRects[1].y + (headerRects[1].height - GameState.smallFontHeight) / 2, 0);

		text = DungeonMap.mapNames[DungeonMap.currentMap];
		g.drawString(text, centerX + headerRects[2].x + (headerRects[2].width - GameState.smallFont.stringWidth(text)) / 2, centerY + headerRects[2].y + (headerRects[2].height - GameState.smallFontHeight) / 2, 0);
		// Everything drawn from here on is cut to the view rectangle until the clip is reset to
		// the whole screen at the end.
		g.setClip(10, 30, viewWidth, viewHeight);
		for (int i = 0; i < DungeonMap.tiles.length; i++)
			for (int j = 0; j < DungeonMap.tiles[i].length; j++) {
				if (DungeonMap.tiles[i][j] == null)
					continue;
				if (DungeonMap.tiles[i][j].type == 500)
					continue;
				// Cell centre on screen is the view origin plus scroll plus half a cell plus
				// column (or row) times the cell size.
				tilesSprite.getFrame(tileFrames[DungeonMap.tiles[i][j].type]).paint(g, 10 + scrollX + cellWidth / 2 + cellWidth * j, 30 + scrollY + cellHeight / 2 + cellHeight * i);

				// doors[m] == 1 marks an edge; index 0 faces the next row, 1 the previous row, 2
				// the previous column and 3 the next column.
				for (int m = 0; m < DungeonMap.tiles[i][j].doors.length; m++) {

					if (DungeonMap.tiles[i][j].doors[m] == 1) {
						// an edge is drawn as a passage when the neighbouring cell in its direction is tile 500
						boolean passable = false;
						int x = j;
						int y = i;

						switch (m) {
						case 0:
							passable = (y + 1 < DungeonMap.tiles.length && DungeonMap.tiles[y + 1][x] != null && DungeonMap.tiles[y + 1][x].type == 500);
							break;
						case 1:
							passable = (y - 1 >= 0 && DungeonMap.tiles[y - 1][x] != null && DungeonMap.tiles[y - 1][x].type == 500);
							break;
						case 2:
							passable = (x - 1 >= 0 && DungeonMap.tiles[y][x - 1] != null && DungeonMap.tiles[y][x - 1].type == 500);
							break;
						case 3:
							passable = (x + 1 < DungeonMap.tiles[0].length && DungeonMap.tiles[y][x + 1] != null && DungeonMap.tiles[y][x + 1].type == 500);
							break;
						}

						// A passage plays exit sequence 6-9 on the shared exitSprite; any other
						// edge draws static frame 4-7.
						if (passable) {
							exitSprite.advanceFrame(m + 6, -1);
							exitSprite.paint(g, 10 + scrollX + cellWidth / 2 + cellWidth * j, 30 + scrollY + cellHeight / 2 + cellHeight * i);
						} else {
							tilesSprite.getFrame(m + 4).paint(g, 10 + scrollX + cellWidth / 2 + cellWidth * j, 30 + scrollY + cellHeight / 2 + cellHeight * i);
						}
					}
				}
				// The hero is painted after the cell's edges so it appears on top.
				if (i == DungeonMap.cursorY && j == DungeonMap.cursorX)
					heroSprite.paint(g, 10 + scrollX + cellWidth / 2 + cellWidth * j, 30 + scrollY + cellHeight / 2 + cellHeight * i);

			}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

}
