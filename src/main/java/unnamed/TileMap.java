/*
 * Loads a binary .map resource into tile layers, a collision grid, three depth-sorted object
 * groups, a linked sprite list, trigger events and drifting decorations, then places the hero and
 * camera, and on each frame paints the scene and HUD from that state. loadMap drives the parse in
 * strict stream order: readTiles, then readSpriteList or a skip, readEvents or skipEvents, one
 * spare byte, setupExits and readDecorations, so any change to the file layout must be matched in
 * each reader. The static tileSize, set from the stream by readTiles, scales every tile-to-pixel
 * conversion here, including collision tests, camera clamping and door rectangles. unloadResources
 * and loadResources form a pair linked by needsRebuild and resourceIndex, and they walk the
 * image-code table in the same order readTiles used. Other code reaches in through addObject and
 * removeObjects, the sprite add methods, the movement queries isFree, canMove and isWalkable, and
 * tryLeaveByDoor for moving between dungeon cells.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the scene state for the current map; readState and writeState save and restore only the
 * map name and the hero's tile.
 */
public final class TileMap extends TileMapBase implements StreamLoadable
{
	/**
	 * Map size in tiles, read by readTiles. collisionMap and each tile layer are indexed
	 * [row][column], so collisionMap[0].length equals mapWidth.
	 */
	public int mapWidth;
	public int mapHeight;
	/**
	 * Number of tile layers, read as a signed byte; it is the first dimension of tiles.
	 */
	private int layerCount;
	/**
	 * Visible area in pixels, copied from the screen size in readTiles; used for camera clamping
	 * and for every hitTest cull in paint.
	 */
	private int viewWidth;
	private int viewHeight;
	private Image mapImage;
	/**
	 * Tile grid as [layer][row][column]; cells whose stream index is negative stay null.
	 */
	private MapTile[][][] tiles;
	/**
	 * Shared by every instance: it is 16 from the static initializer until readTiles overwrites it
	 * with the map's tile height.
	 */
	public static int tileSize;
	/**
	 * Map size in pixels, tileSize times the tile counts; for example, 20 columns of 16-pixel
	 * tiles give 320.
	 */
	public int pixelWidth;
	public int pixelHeight;
	/**
	 * Cleared on each loadMap; runPendingEffects reads its elements as MapEvent.
	 */
	public Vector events;
	/**
	 * One byte per tile, indexed [row][column]. A value of 0 marks a walkable cell, and any other
	 * value blocks movement, random spawns and the walkable-row scan in setupExits.
	 */
	public byte[][] collisionMap;
	public String mapName;
	public MapManager gameEngine;
	/**
	 * One animated marker per door, placed at the centre of the matching doorRects entry; paint
	 * draws markers 1 to 3 behind sprites and marker 0 in front of them.
	 */
	private Widget[] doorMarkers;
	/**
	 * Group 0 of addObject, addObjects and removeObjects; drawn before every sprite.
	 */
	public Widget[] groundObjects;
	/**
	 * Group 1; interleaved with the sprite list by base Y when paint rebuilds drawOrderCache.
	 */
	public Widget[] sortedObjects;
	/**
	 * Group 2; drawn after the sorted group and the sprites.
	 */
	public Widget[] overlayObjects;
	/**
	 * Singly linked through nextSprite from head; paint reorders these links by base Y and
	 * rebuilds prevSprite afterwards.
	 */
	public SpriteList spriteList;
	private Vector pendingObjects;
	/**
	 * Animated objects whose loaded frame has body cells; cleared at the start of loadMap and
	 * filled by readTiles.
	 */
	private Vector bodyObjects;
	/**
	 * Animated objects whose loaded frame has strike cells, filled the same way as bodyObjects.
	 */
	private Vector strikeObjects;
	/**
	 * Exit rectangles in map pixels: index 0 at the bottom, 1 at the top, 2 on the left edge and 3
	 * on the right edge.
	 */
	private Bounds[] doorRects;
	/**
	 * Images read by readDecorations; background ones are drawn before ground objects and the rest
	 * after overlays.
	 */
	private SpriteInfo[] decorations;
	/**
	 * Entry tile as {column, row}, chosen by setupExits from the direction of the last dungeon
	 * move.
	 */
	public int[] startPosition;
	/**
	 * HUD animation painted around the screen centre: frame 0 on every frame, frame 1 twice under
	 * clips to show two bars, and frames 3 to 6 behind the hit counter.
	 */
	private AnimationPlayer uiAnimation;
	/**
	 * Cells of HUD frame 0, used as layout rectangles relative to the screen centre; paint reads
	 * entries 0 to 7 and 9 to 15.
	 */
	private Cell[] uiLayout;
	/**
	 * Screen centre that HUD frames and cell offsets are relative to; x comes from the canvas
	 * width and y from the screen height.
	 */
	private int screenCenterX;
	private int screenCenterY;
	private int phase;
	/**
	 * Cursor into imageCodes[0]. Each image load takes the next entry, so images must be read in
	 * the same order in readTiles and in loadResources.
	 */
	private int resourceIndex;
	/**
	 * Set by unloadResources. While it is false, loadResources only resets resourceIndex and
	 * returns.
	 */
	private boolean needsRebuild;
	/**
	 * Read from the stream after the decorations and used to fill the whole screen at the start of
	 * paint.
	 */
	private int backgroundColor;
	/**
	 * True when the map is loaded as a backdrop. Sprites and events are then skipped in the
	 * stream, the engine lists are kept, and paint omits the near layers and the HUD.
	 */
	public boolean sceneBackdrop;
	/**
	 * Start tile used by setupExits when the dungeon cursor has not changed cell.
	 */
	public static int spawnX;
	public static int spawnY;
	/**
	 * Static copies of the first walkable row and of mapHeight - 2 from the last setupExits call.
	 */
	public static int startRow;
	public static int lastRow;
	/**
	 * One row of 512 codes, recreated empty on each loadMap. Every loaded image consumes one
	 * entry, so a map can load at most 512 images.
	 */
	private byte[][] imageCodes;
	private String[] imageNames;
	/**
	 * Set when placeMonsters spawns a type above 91. It blocks door exits on type-3 cells until
	 * the bosses are finished, and it hides the prologue arrow.
	 */
	public boolean bossSpawned;
	/**
	 * When true, paint draws targetUnit's health bar, so targetUnit must be set whenever this flag
	 * is.
	 */
	public boolean inBattle;
	public Enemy targetUnit;
	/**
	 * Parallax strips from buildLayers; far strips scroll at half the camera speed and near strips
	 * at double.
	 */
	private AnimatedSprite[] farLayers;
	private AnimatedSprite[] nearLayers;
	/**
	 * Top-left corner of the view in map pixels.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * View size rounded up to whole tiles plus padding by computeViewport.
	 */
	private int paddedWidth;
	private int paddedHeight;
	/**
	 * While true, paint draws only the far layers, the sprites and the screen effect.
	 */
	public boolean inCutscene;
	private AnimationPlayer glowAnim;
	private AnimationPlayer redEdgeAnim;
	/**
	 * Forty bubbles drawn over the scene when MapScreen.currentTerrain() returns 4.
	 */
	private Bubble[] bubbles;
	/**
	 * Counts down once per paint call; when it falls below zero the counter is reset to 0 and is
	 * no longer drawn.
	 */
	public int hitCounterTimer;
	/**
	 * Number shown by paintHitCounter; 0 hides it.
	 */
	public int hitCounter;
	/**
	 * Offset into HUD frames 3 to 6, advanced on each drawn frame and held at 3.
	 */
	public int hitCounterFrame;
	private static Image hitDigits;
	/**
	 * Whether each door leads out; only open doors are drawn on the minimap and accepted by
	 * tryLeaveByDoor.
	 */
	private boolean[] doorOpen;
	/**
	 * Tells paint to re-sort the sprite list and rebuild drawOrderCache; otherwise the cached
	 * order is reused unchanged.
	 */
	public boolean spriteOrderDirty;
	/**
	 * Draw order of sorted objects and sprites from the last rebuild; only the first drawCount
	 * entries are valid.
	 */
	private Widget[] drawOrderCache;
	private int drawCount;
	/**
	 * Minimap with two pixels per tile, built by buildMinimap when GameConfig.showMinimap is set.
	 */
	private Image minimapImage;
	/**
	 * Each of these flags makes the next paint re-sort its group once by base Y.
	 */
	public boolean groundDirty;
	public boolean overlayDirty;
	/**
	 * Set by readState. loadMap then places the hero at pendingTileX, pendingTileY if the map file
	 * did not place it, and clears the flag.
	 */
	public boolean hasPendingPosition;
	private int pendingTileX;
	private int pendingTileY;
	/**
	 * Limits the boss-room hint in tryLeaveByDoor to once per loaded map.
	 */
	private boolean doorTriggered;
	
	/**
	 * Sets up only empty containers, the HUD animation and the overlays; no map exists until
	 * loadMap, so paint and the collision queries need a loadMap call first.
	 */
	public TileMap(final MapManager gameEngine) {
		this.events = new Vector(10, 10);
		this.startPosition = new int[2];
		this.pendingObjects = new Vector(4, 4);
		this.bodyObjects = new Vector(8, 8);
		this.strikeObjects = new Vector(8, 8);
		this.phase = 0;
		this.bossSpawned = false;
		this.inBattle = false;
		this.hitCounterTimer = 30;
		this.hitCounter = 0;
		this.hitCounterFrame = 0;
		this.spriteOrderDirty = true;
		this.hasPendingPosition = false;
		this.doorTriggered = false;
		this.spriteList = new SpriteList(this);
		this.gameEngine = gameEngine;
		this.uiAnimation = new AnimationPlayer(this.uiAnimation, "/UI_ZD");
		// uiLayout is taken once here; paint indexes it up to 15, so frame 0 must have at least 16
		// cells.
		this.uiLayout = this.uiAnimation.getFrame(0).getCells();
		this.screenCenterX = GameState.canvasWidth / 2;
		this.screenCenterY = GameState.screenHeight / 2;
		// Creates the glow and red-edge animations and the bubbles, none of which depend on the
		// map.
		this.initOverlays();
	}
	
	/**
	 * Releases per-map images while keeping the parsed layout, so loadResources can rebuild them
	 * later from the same names and codes.
	 */
	@Override
	public final void unloadResources() {
		this.mapImage = null;
		// The object arrays exist only after a map has been read; freeMapData nulls them together
		// with tiles.
		if (this.tiles != null) {
			for (int i = 0; i < this.farLayers.length; ++i) {
				this.farLayers[i].update();
			}
			for (int i = 0; i < this.nearLayers.length; ++i) {
				this.nearLayers[i].update();
			}
			for (int i = 0; i < this.groundObjects.length; ++i) {
				this.groundObjects[i].update();
			}
			for (int i = 0; i < this.sortedObjects.length; ++i) {
				this.sortedObjects[i].update();
			}
			for (int i = 0; i < this.overlayObjects.length; ++i) {
				this.overlayObjects[i].update();
			}
			// Sprites are released in list order; their images come back through reloadSprites in
			// loadResources.
			for (Sprite sprite = this.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
				sprite.release();
			}
		}
		super.unloadResources();
		// Records that the images are gone, so the next loadResources reloads them.
		this.needsRebuild = true;
	}
	
	/**
	 * Drops all per-map arrays after releasing their resources; until loadMap reads another map,
	 * paint and the tile queries must not be called.
	 */
	public final void freeMapData() {
		this.unloadResources();
		// tiles serves as the marker that a map is loaded; without it the other arrays are already
		// null.
		if (this.tiles != null) {
			for (int i = 0; i < this.tiles.length; ++i) {
				this.tiles[i] = null;
			}
			this.tiles = null;
			for (int i = 0; i < this.collisionMap.length; ++i) {
				this.collisionMap[i] = null;
			}
			this.collisionMap = null;
			this.doorMarkers = null;
			// Nulling the parallax arrays lets buildLayers create new strips sized for the next
			// map.
			this.farLayers = null;
			this.nearLayers = null;
			this.groundObjects = null;
			this.sortedObjects = null;
			this.overlayObjects = null;
			this.doorRects = null;
			this.decorations = null;
			for (int i = 0; i < this.imageCodes.length; ++i) {
				this.imageCodes[i] = null;
			}
			this.imageCodes = null;
		}
	}
	
	/**
	 * Undoes unloadResources: it reslices the tile sheets, reloads the parallax and object
	 * animations, reloads image objects and sprites, and then clamps the camera.
	 */
	public final void loadResources() {
		// Reset before the early return, so image codes are read from the start in both cases.
		this.resourceIndex = 0;
		if (!this.needsRebuild) {
			return;
		}
		// Sheet images take codes first, followed by the image objects of the ground, sorted and
		// overlay groups in that order, which is the same order readTiles used.
		final Image[] sheets = new Image[this.imageNames.length];
		final int[] tileEnds = new int[this.imageNames.length];
		int tileCount = 0;
		for (int i = 0; i < sheets.length; ++i) {
			sheets[i] = GameUtils.loadScaledImage("/" + this.imageNames[i], this.imageCodes[0][this.resourceIndex++]);
			// Tiles per sheet: with 16-pixel tiles, a 64x32 sheet holds 4 * 2 = 8 tiles and a
			// 32x32 sheet holds 2 * 2 = 4, so tileEnds becomes {8, 12}.
			final int sheetTiles = sheets[i].getWidth() / TileMap.tileSize * (sheets[i].getHeight() / TileMap.tileSize);
			tileEnds[i] = ((i == 0) ? sheetTiles : (tileEnds[i - 1] + sheetTiles));
			tileCount += sheetTiles;
		}
		final Image[] tileImages = new Image[tileCount];
		for (int i = 0; i < tileEnds.length; ++i) {
			final int columns = sheets[i].getWidth() / TileMap.tileSize;
			// The global tile index j runs over this sheet's range. For sheet 1 above, j = 9 is
			// local tile 1, at column 1 % 2 = 1 and row 0, so it is cut from x = 16, y = 0.
			for (int j = (i == 0) ? 0 : tileEnds[i - 1]; j < tileEnds[i]; ++j) {
				final int tileX = (j - ((i == 0) ? 0 : tileEnds[i - 1])) % columns * TileMap.tileSize;
				final int tileY = (j - ((i == 0) ? 0 : tileEnds[i - 1])) / columns * TileMap.tileSize;
				tileImages[j] = Image.createImage(sheets[i], tileX, tileY, TileMap.tileSize, TileMap.tileSize, 0);
			}
		}
		// Recomputes the padded view from the current tileSize.
		this.computeViewport();
		for (int i = 0; i < tileCount; ++i) {
			tileImages[i] = null;
		}
		for (int i = 0; i < this.farLayers.length; ++i) {
			this.farLayers[i].reloadAnim();
		}
		for (int i = 0; i < this.nearLayers.length; ++i) {
			this.nearLayers[i].reloadAnim();
		}
		// ImageSprite objects reload their labelled image with the next code; every other group
		// member is treated as an AnimatedSprite.
		for (int i = 0; i < this.groundObjects.length; ++i) {
			if (this.groundObjects[i] instanceof ImageSprite) {
				final ImageSprite imageSprite;
				(imageSprite = (ImageSprite) this.groundObjects[i]).image = this.loadTileImage(imageSprite.label, this.imageCodes[0][this.resourceIndex++]);
			}
			else {
				((AnimatedSprite) this.groundObjects[i]).reloadAnim();
			}
		}
		for (int i = 0; i < this.sortedObjects.length; ++i) {
			if (this.sortedObjects[i] instanceof ImageSprite) {
				final ImageSprite imageSprite;
				(imageSprite = (ImageSprite) this.sortedObjects[i]).image = this.loadTileImage(imageSprite.label, this.imageCodes[0][this.resourceIndex++]);
			}
			else {
				((AnimatedSprite) this.sortedObjects[i]).reloadAnim();
			}
		}
		for (int i = 0; i < this.overlayObjects.length; ++i) {
			if (this.overlayObjects[i] instanceof ImageSprite) {
				final ImageSprite imageSprite;
				(imageSprite = (ImageSprite) this.overlayObjects[i]).image = this.loadTileImage(imageSprite.label, this.imageCodes[0][this.resourceIndex++]);
			}
			else {
				((AnimatedSprite) this.overlayObjects[i]).reloadAnim();
			}
		}
		for (Sprite sprite = this.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
			sprite.reloadSprites();
		}
		// The camera is clamped again because the view and map sizes may have changed since it was
		// last set.
		this.clampCamera();
		this.needsRebuild = false;
	}
	
	/**
	 * Loads map name and replaces all per-map state. tileX, tileY give the hero's tile when
	 * neither the map nor a saved state does, and -1, -1 selects the map's start position.
	 * sceneBackdrop loads only scenery, and spawnDefaults enables type-1 events and, on story
	 * stage 0, triggers them at once.
	 */
	public final void loadMap(String name, int tileX, int tileY, boolean sceneBackdrop, boolean spawnDefaults) {
		System.out.println("loadMap -------------------------" + name);
		// The map is parsed together with its images, so no rebuild is pending afterwards.
		this.needsRebuild = false;
		this.sceneBackdrop = sceneBackdrop;
		this.doorTriggered = false;
		GameMain.loadProgress = 0;
		// loadTarget steps through 5, 20, 40, 80 and 100 as stages finish, between calls to
		// flushMap.
		GameMain.loadTarget = 5;
		this.gameEngine.game.repaintNow();
		this.resourceIndex = 0;
		// A bare name such as "A" becomes "A.map", so the stored mapName always carries the
		// suffix.
		if (!name.endsWith(".map")) {
			name = name + ".map";
		}
		this.mapName = name;
		// The stream is opened before the old map is freed and is closed after readDecorations.
		final DataInputStream stream = GameUtils.openResourceStream("/" + name);
		ScriptManager.reset();
		this.gameEngine.game.flushMap();
		// The old arrays are dropped before parsing, so buildLayers sees null parallax arrays and
		// builds new ones.
		this.freeMapData();
		// A backdrop load keeps the engine's bullets, effects, monsters and pickups, along with
		// its fade and boss flags.
		if (!sceneBackdrop) {
			this.gameEngine.bullets.removeAllElements();
			this.gameEngine.effects.removeAllElements();
			this.gameEngine.monsters.removeAllElements();
			this.gameEngine.pickups.removeAllElements();
			this.gameEngine.fadeMode = 0;
			this.gameEngine.fadeCounter = -1;
			this.gameEngine.animPlaying = false;
			GameState.mapLoaded = true;
			this.gameEngine.sceneVisible = true;
			this.gameEngine.bubblesEnabled = false;
			GameState.bossesHidden = false;
			GameState.bossesDying = false;
			GameState.bossesFinished = false;
		}
		this.bossSpawned = false;
		this.inBattle = false;
		this.targetUnit = null;
		// These lists are cleared for both kinds of load, since readTiles and readSpriteList
		// refill them.
		this.pendingObjects.removeAllElements();
		this.bodyObjects.removeAllElements();
		this.strikeObjects.removeAllElements();
		this.events.removeAllElements();
		this.spriteList.clear();
		this.imageCodes = new byte[1][512];
		this.gameEngine.game.flushMap();
		try {
			// Stream sections must be read in this order: tiles and objects, sprite records,
			// events, one spare byte, then decorations.
			this.readTiles(stream, sceneBackdrop);
			GameMain.loadTarget = 20;
			GameMain.debugText = "zhelile";
			this.gameEngine.game.flushMap();
			boolean heroPlaced;
			if (sceneBackdrop) {
				heroPlaced = true;
				// Each sprite record is 14 bytes: int x, int y, int kind, byte direction and byte
				// mode, as readSpriteList reads them.
				stream.skip(stream.readInt() * 14);
				skipEvents(stream);
			} else {
				heroPlaced = this.readSpriteList(stream);
				this.readEvents(stream, spawnDefaults);
			}
			this.gameEngine.game.flushMap();
			GameMain.loadTarget = 40;
			this.gameEngine.game.flushMap();
			// One byte between the events and the decorations is read and ignored.
			stream.readByte();
			// Needs collisionMap and the map size from readTiles, and sets the startPosition used
			// just below.
			this.setupExits();
			this.gameEngine.game.flushMap();
			this.readDecorations(stream);
			stream.close();
			GameMain.loadTarget = 80;
			// Placement order: a hero record in the map wins, then a saved position from
			// readState, then startPosition when both arguments are -1, and otherwise the given
			// tile. Tiles map to their pixel centre, so tile 3 with 16-pixel tiles gives 3 * 16 +
			// 8 = 56.
			if (!heroPlaced) {
				if (this.hasPendingPosition) {
					this.hasPendingPosition = false;
					this.gameEngine.setHeroPositions(this.pendingTileX * TileMap.tileSize + TileMap.tileSize / 2, this.pendingTileY * TileMap.tileSize + TileMap.tileSize / 2);
				}
				else if (tileX == -1 && tileY == -1) {
					this.gameEngine.setHeroPositions(this.startPosition[0] * TileMap.tileSize + TileMap.tileSize / 2, this.startPosition[1] * TileMap.tileSize + TileMap.tileSize / 2);
				}
				else {
					this.gameEngine.setHeroPositions(tileX * TileMap.tileSize + TileMap.tileSize / 2, tileY * TileMap.tileSize + TileMap.tileSize / 2);
				}
			}
			this.gameEngine.game.flushMap();
			this.gameEngine.reload();
			this.gameEngine.game.flushMap();
			// Sized for every sprite plus every sorted object, which is the most a merged draw
			// pass can store.
			this.drawOrderCache = new Widget[this.spriteList.count + this.sortedObjects.length];
			this.spriteOrderDirty = true;
			this.gameEngine.game.flushMap();
			this.computeViewport();
			this.gameEngine.game.flushMap();
			if (!sceneBackdrop) {
				// If the followed sprite is not on this map, the camera follows the main hero
				// instead.
				if (this.spriteList.find(GameState.followedIndex) == null) {
					GameState.followedIndex = this.gameEngine.getMainHero().index;
				}
				// Starts with the followed sprite horizontally centred and y at 0;
				// centerCameraOnPlayer then sets y and eases x.
				this.setCameraClamped(this.spriteList.find(GameState.followedIndex).x - GameState.screenWidth / 2, 0);
				this.centerCameraOnPlayer();
			}
			this.gameEngine.game.flushMap();
			GameMain.loadTarget = 100;
			this.gameEngine.game.flushMap();
			// skipTransition suppresses the state change once and is then cleared.
			if (this.gameEngine.skipTransition) {
				this.gameEngine.skipTransition = false;
			}
			else if (!sceneBackdrop) {
				// Backdrop loads never change the game state here; the call's flags differ when
				// the engine is already the current state.
				if (this.gameEngine.equals(this.gameEngine.game.currentState)) {
					this.gameEngine.game.setGameState(this.gameEngine, false, false, true);
				}
				else {
					this.gameEngine.game.setGameState(this.gameEngine, true, true, true);
				}
			}
			// Triggers subType-1 events at once, but only for default spawns on story stage 0.
			if (spawnDefaults && GameState.storyStage == 0) {
				this.runPendingEffects();
			}
		}
		catch (final IOException ex) {
		}
		// Built after the load, from the map size.
		if (GameConfig.showMinimap) {
			this.buildMinimap(2);
		}
	}
	
	/**
	 * Builds the four exit rectangles around the walkable area, opens them from the current
	 * dungeon cell, creates their markers, and picks the entry tile from the direction of the last
	 * cursor move.
	 */
	private void setupExits() {
		this.doorRects = new Bounds[4];
		this.doorOpen = new boolean[4];
		int startRow = -1;
		// Exits and entry rows use mapHeight - 2 as the last row; startRow stays -1 if no cell is
		// walkable.
		int lastRow = this.mapHeight - 2;
		// first row that contains a walkable tile
		for (int i = 0; i < this.mapHeight; ++i) {
			for (int j = 0; j < this.mapWidth; ++j) {
				if (this.collisionMap[i][j] == 0) {
					startRow = i;
					break;
				}
			}
			if (startRow != -1) {
				break;
			}
		}
		TileMap.startRow = startRow;
		TileMap.lastRow = this.mapHeight - 2;
		// Horizontal doors are 5 tiles wide and 2 high, starting two tiles left of mid-width: with
		// mapWidth 20 and 16-pixel tiles, left = (10 - 2) * 16 = 128 and width = 80. Side doors
		// are 2 wide and 5 high around the vertical middle: with startRow 3 and mapHeight 15,
		// lastRow is 13 and top = (3 + 5 - 2) * 16 = 96.
		for (int k = 0; k < 4; ++k) {
			this.doorRects[k] = new Bounds();
			switch (k) {
				case 0: {
					this.doorRects[k].left = (this.mapWidth / 2 - 2) * TileMap.tileSize;
					this.doorRects[k].top = (lastRow - 1) * TileMap.tileSize;
					this.doorRects[k].width = 5 * TileMap.tileSize;
					this.doorRects[k].height = TileMap.tileSize << 1;
					break;
				}
				case 1: {
					this.doorRects[k].left = (this.mapWidth / 2 - 2) * TileMap.tileSize;
					this.doorRects[k].top = (startRow + 1) * TileMap.tileSize;
					this.doorRects[k].width = 5 * TileMap.tileSize;
					this.doorRects[k].height = TileMap.tileSize << 1;
					break;
				}
				case 2: {
					this.doorRects[k].left = 0 * TileMap.tileSize;
					this.doorRects[k].top = (startRow + (lastRow - startRow) / 2 - 2) * TileMap.tileSize;
					this.doorRects[k].width = TileMap.tileSize << 1;
					this.doorRects[k].height = 5 * TileMap.tileSize;
					break;
				}
				case 3: {
					this.doorRects[k].left = (this.mapWidth - 2) * TileMap.tileSize;
					this.doorRects[k].top = (startRow + (lastRow - startRow) / 2 - 2) * TileMap.tileSize;
					this.doorRects[k].width = TileMap.tileSize << 1;
					this.doorRects[k].height = 5 * TileMap.tileSize;
					break;
				}
				default:
					break;
			}
		}
		for (int k = 0; k < 4; ++k) {
			// A door is open only when the current dungeon cell marks it with 1; otherwise it
			// stays closed.
			if (DungeonMap.currentTile.doors[k] == 1) {
				this.doorOpen[k] = true;
			}
		}
		this.doorMarkers = new Widget[4];
		for (int k = 0; k < 4; ++k) {
			final AnimatedSprite animatedSprite;
			(animatedSprite = new AnimatedSprite()).x = this.doorRects[k].left + this.doorRects[k].width / 2;
			animatedSprite.y = this.doorRects[k].top + this.doorRects[k].height / 2;
			animatedSprite.anim = new AnimationPlayer("/" + GameConfig.mapLinkPath);
			animatedSprite.animPath = animatedSprite.anim.data.name;
			animatedSprite.sequence = k;
			animatedSprite.visible = this.doorOpen[k];
			// On dungeon map 0 the right-hand door is always closed and hidden.
			if (DungeonMap.currentMap == 0 && k == 3) {
				animatedSprite.visible = false;
				this.doorOpen[k] = false;
			}
			this.doorMarkers[k] = animatedSprite;
		}
		// Entry is chosen from the last cursor step. A smaller cursorY puts the hero two rows
		// above lastRow beside door 0, a larger one two rows below startRow beside door 1, and no
		// move at all uses spawnX, spawnY.
		if (DungeonMap.previousX == DungeonMap.cursorX) {
			if (DungeonMap.previousY > DungeonMap.cursorY) {
				this.startPosition[0] = this.mapWidth / 2 - 2;
				this.startPosition[1] = lastRow - 2;
				return;
			}
			if (DungeonMap.previousY < DungeonMap.cursorY) {
				this.startPosition[0] = this.mapWidth / 2 - 2;
				this.startPosition[1] = startRow + 2;
				return;
			}
			this.startPosition[0] = TileMap.spawnX;
			this.startPosition[1] = TileMap.spawnY;
			return;
		}
		// A smaller cursorX puts the hero three columns from the right edge beside door 3, and a
		// larger one at column 2 beside door 2, both on the middle walkable row.
		if (DungeonMap.previousX > DungeonMap.cursorX) {
			this.startPosition[0] = this.mapWidth - 3;
			this.startPosition[1] = startRow + (lastRow - startRow) / 2;
			return;
		}
		if (DungeonMap.previousX < DungeonMap.cursorX) {
			this.startPosition[0] = 2;
			this.startPosition[1] = startRow + (lastRow - startRow) / 2;
		}
	}
	
	/**
	 * Triggers every event whose subType is 1, in list order.
	 */
	private void runPendingEffects() {
		MapEvent mapEvent;
		for (int i = 0; i < this.events.size(); ++i) {
			if ((mapEvent = (MapEvent) this.events.elementAt(i)).subType == 1) {
				mapEvent.trigger(this.gameEngine);
			}
		}
	}
	
	/**
	 * A decoration record is a UTF image name, short x, short y, byte stepX, byte stepY and
	 * boolean background. The count is a signed byte, so a map can hold at most 127 decorations.
	 */
	private void readDecorations(final DataInputStream dataInputStream) throws IOException {
		final byte count = dataInputStream.readByte();
		this.decorations = new SpriteInfo[count];
		for (int i = 0; i < count; ++i) {
			this.decorations[i] = new SpriteInfo(this);
			final SpriteInfo spriteInfo;
			(spriteInfo = this.decorations[i]).name = dataInputStream.readUTF();
			// Loaded directly by name, without consuming an image code.
			spriteInfo.image = GameUtils.loadImage("/" + spriteInfo.name);
			spriteInfo.x = dataInputStream.readShort();
			spriteInfo.y = dataInputStream.readShort();
			spriteInfo.stepX = dataInputStream.readByte();
			spriteInfo.stepY = dataInputStream.readByte();
			spriteInfo.background = dataInputStream.readBoolean();
		}
		// The background colour follows the last decoration record, so the count must match the
		// records exactly.
		this.backgroundColor = dataInputStream.readInt();
	}
	
	/**
	 * Consumes event records without registering them, matching readEvents field by field.
	 */
	private static void skipEvents(final DataInputStream dataInputStream)
			throws IOException {
		final int count = dataInputStream.readInt();
		for (int i = 0; i < count; ++i) {
			// These 9 bytes cover the four shorts x, y, width and height plus the type byte.
			dataInputStream.skip(9L);
			dataInputStream.readBoolean();
			dataInputStream.readUTF();
			// These 2 bytes cover the short roleIndex.
			dataInputStream.skip(2L);
			dataInputStream.readBoolean();
		}
	}
	
	/**
	 * Registers each event rectangle through Hud.addRoleTrigger; records of type 1 are read but
	 * dropped unless spawnDefaults is set.
	 */
	private void readEvents(final DataInputStream dataInputStream, final boolean spawnDefaults)
			throws IOException {
		final int count = dataInputStream.readInt();
		for (int i = 0; i < count; ++i) {
			System.out.println("----------10.8---------------" + i);
			final short x = dataInputStream.readShort();
			final short y = dataInputStream.readShort();
			final short width = dataInputStream.readShort();
			final short height = dataInputStream.readShort();
			final byte type = dataInputStream.readByte();
			final boolean rotate = dataInputStream.readBoolean();
			// The script name is stored with a leading slash, as a resource path.
			final String script = "/" + dataInputStream.readUTF();
			final short roleIndex = dataInputStream.readShort();
			final boolean oneShot = dataInputStream.readBoolean();
			if (spawnDefaults || type != 1) {
				Hud.addRoleTrigger(this, x, y, width, height, type, rotate, script, roleIndex, oneShot);
			}
		}
	}
	
	/**
	 * Adds the heroes to the sprite list, then reads the sprite records. It returns true only when
	 * a record matches the main hero's index, which means the map placed the hero itself.
	 */
	private boolean readSpriteList(final DataInputStream dataInputStream)
			throws IOException {
		boolean heroPlaced = false;
		System.out.println("----------10.7.77---------------");
		// Heroes are added first, so the hero record below reuses the existing sprite instead of
		// creating one.
		this.gameEngine.addHeroesTo(this.spriteList);
		System.out.println("----------10.7.78---------------");
		((Sprite) this.gameEngine.getMainHero()).dx = 0;
		((Sprite) this.gameEngine.getMainHero()).dy = 0;
		// The hero is bound to this map before its record can reposition it.
		this.gameEngine.getMainHero().bindMap(this);
		final int count = dataInputStream.readInt();
		for (int i = 0; i < count; ++i) {
			final int x = dataInputStream.readInt();
			final int y = dataInputStream.readInt();
			final int kind = dataInputStream.readInt();
			final byte direction = dataInputStream.readByte();
			final byte mode = dataInputStream.readByte();
			Sprite sprite;
			// A record whose kind equals the hero's index moves the hero through setHeroPositions;
			// every other kind becomes a new sprite in the list.
			if (kind == this.gameEngine.getMainHero().index) {
				sprite = this.gameEngine.getMainHero();
				this.gameEngine.setHeroPositions(x, y);
				heroPlaced = true;
			}
			else {
				sprite = new Sprite(kind, this.gameEngine.getMainHero(), this.gameEngine.world, this);
				if (kind != 3 && kind != 11 && kind != 12 && kind != 15
						&& kind != 16 && kind != 21 && kind != 25
						&& kind != 26 && kind != 27) {
					sprite.visible = false;
				}
				sprite.visible = true;
				this.addSprite(sprite);
			}
			// Position, direction and mode apply both to the hero and to new sprites.
			sprite.setPosition(x, y);
			sprite.setDirection(direction);
			sprite.setMode(mode);
		}
		return heroPlaced;
	}
	
	private void addSprite(final Sprite sprite) {
		this.spriteList.add(sprite);
	}
	
	/**
	 * Inserts into the engine's pickups ordered by ascending depth, after any pickups of equal
	 * depth: for depths [1, 3, 3, 5], a new 3 goes at index 3. Pickups are not put in the sprite
	 * list; paint draws them in this order.
	 */
	public final void addPickup(final Sprite sprite) {
		int index;
		for (index = 0; index < this.gameEngine.pickups.size() && ((Pickup) sprite).depth >= ((Pickup) this.gameEngine.pickups
				.elementAt(index)).depth; ++index) {
		}
		this.gameEngine.pickups.insertElementAt(sprite, index);
	}
	
	/**
	 * Effects, bullets and monsters are kept both in the engine list and in the sprite list, which
	 * is what draws them.
	 */
	public final void addEffect(final Sprite sprite) {
		this.gameEngine.effects.addElement(sprite);
		this.addSprite(sprite);
	}
	
	public final void addBullet(final Sprite sprite) {
		this.gameEngine.bullets.addElement(sprite);
		this.addSprite(sprite);
	}
	
	public final void addMonster(final Sprite sprite) {
		this.gameEngine.monsters.addElement(sprite);
		this.addSprite(sprite);
	}
	
	/**
	 * Removes the monster from both lists that addMonster filled.
	 */
	public final void removeMonster(final Sprite sprite) {
		this.gameEngine.monsters.removeElement(sprite);
		this.spriteList.remove(sprite);
	}
	
	/**
	 * Reads the tile and object part of the stream in this order: sheet names, one ignored string,
	 * tile width and height, map size and layer count, tile indices, one skipped byte per layer
	 * cell, collision bytes, optional fixed monsters, and the three object groups.
	 */
	private void readTiles(final DataInputStream dataInputStream, final boolean sceneBackdrop) throws IOException {
		try {
			this.imageNames = new String[dataInputStream.readByte()];
			for (int i = 0; i < this.imageNames.length; ++i) {
				this.imageNames[i] = dataInputStream.readUTF();
			}
			dataInputStream.readUTF();
			final int tileWidth = dataInputStream.readInt();
			final int tileHeight = dataInputStream.readInt();
			// tileSize ends up as the tile height; the width is only used to count tiles per
			// sheet.
			TileMap.tileSize = tileWidth;
			TileMap.tileSize = tileHeight;
			final Image[] sheets = new Image[this.imageNames.length];
			final int[] tileEnds = new int[this.imageNames.length];
			int tileCount = 0;
			for (int j = 0; j < sheets.length; ++j) {
				// Sheets consume the first image codes, one per sheet, in name order.
				sheets[j] = GameUtils.loadScaledImage("/" + this.imageNames[j], this.imageCodes[0][this.resourceIndex++]);
				// tileEnds holds running totals, so sheet k owns global tile indices tileEnds[k-1]
				// to tileEnds[k] - 1.
				tileCount += sheets[j].getWidth() / tileWidth * (sheets[j].getHeight() / tileHeight);
				tileEnds[j] = tileCount;
			}
			this.mapWidth = dataInputStream.readInt();
			this.mapHeight = dataInputStream.readInt();
			this.layerCount = dataInputStream.readByte();
			this.pixelWidth = TileMap.tileSize * this.mapWidth;
			this.pixelHeight = TileMap.tileSize * this.mapHeight;
			this.viewWidth = GameState.screenWidth;
			this.viewHeight = GameState.screenHeight;
			// Allocated for all cells; cells left unused stay null.
			this.tiles = new MapTile[this.layerCount][this.mapHeight][this.mapWidth];
			final Image[] tileImages = new Image[tileCount];
			for (int k = 0; k < tileEnds.length; ++k) {
				final int columns = sheets[k].getWidth() / TileMap.tileSize;
				for (int l = (k == 0) ? 0 : tileEnds[k - 1]; l < tileEnds[k]; ++l) {
					final int tileX = (l - ((k == 0) ? 0 : tileEnds[k - 1])) % columns
							* TileMap.tileSize;
					final int tileY = (l - ((k == 0) ? 0 : tileEnds[k - 1])) / columns
							* TileMap.tileSize;
					tileImages[l] = Image.createImage(sheets[k], tileX, tileY,
							TileMap.tileSize, TileMap.tileSize,
							0);
				}
			}
			for (int layer = 0; layer < this.layerCount; ++layer) {
				// Tile indices are stored column by column, with the row varying fastest within
				// each column, for each layer in turn.
				for (int column = 0; column < this.mapWidth; ++column) {
					for (int row = 0; row < this.mapHeight; ++row) {
						final int tileIndex;
						// A negative index leaves the cell empty; any other value indexes the
						// tiles of all sheets taken in sequence.
						if ((tileIndex = dataInputStream.readInt()) >= 0) {
							this.tiles[layer][row][column] = new MapTile(
									tileImages[tileIndex], tileIndex);
						}
					}
				}
			}
			for (int i = 0; i < tileCount; ++i) {
				tileImages[i] = null;
			}
			// One byte per layer cell follows and is discarded.
			for (int layer = 0; layer < this.layerCount; ++layer) {
				for (int column = 0; column < this.mapWidth; ++column) {
					for (int row = 0; row < this.mapHeight; ++row) {
						dataInputStream.readByte();
					}
				}
			}
			this.collisionMap = new byte[this.mapHeight][this.mapWidth];
			// Collision bytes are also stored column by column.
			for (int column = 0; column < this.mapWidth; ++column) {
				for (int row = 0; row < this.mapHeight; ++row) {
					this.collisionMap[row][column] = dataInputStream.readByte();
				}
			}
			// An optional list of fixed spawns: a count, then three ints per monster passed
			// straight to Hud.spawnMonster.
			if (dataInputStream.readBoolean()) {
				for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
					Hud.spawnMonster(this.gameEngine, dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt());
				}
			}
			if (!sceneBackdrop) {
				// Random spawns need the collision map just read, so they come after it.
				this.placeMonsters();
			}
			// The animation name of the first animated ground object keys the parallax layers.
			String layerKey = null;
			final int groundCount = dataInputStream.readInt();
			this.groundObjects = new Widget[groundCount];
			for (int i = 0; i < groundCount; ++i) {
				Widget mapObject;
				// Each object starts with a flag: true means an int frame and a UTF animation
				// name, false means a byte transform and a UTF image label. Both kinds then carry
				// int x, y, width and height, an ignored short, and a short padding.
				if (dataInputStream.readBoolean()) {
					final int frame = dataInputStream.readInt();
					final String animName = dataInputStream.readUTF();
					if (layerKey == null) {
						layerKey = animName;
					}
					final AnimatedSprite animatedSprite;
					(animatedSprite = new AnimatedSprite()).load(animName, frame);
					if (animatedSprite.anim.hasBodyCells(frame)) {
						this.bodyObjects.addElement(animatedSprite);
					}
					if (animatedSprite.anim.hasStrikeCells(frame)) {
						this.strikeObjects.addElement(animatedSprite);
					}
					mapObject = animatedSprite;
				}
				else {
					final ImageSprite imageSprite = new ImageSprite();
					imageSprite.transform = dataInputStream.readByte();
					imageSprite.label = dataInputStream.readUTF();
					imageSprite.image = this.loadTileImage(imageSprite.label, this.imageCodes[0][this.resourceIndex++]);
					mapObject = imageSprite;
				}
				// index is the object's position within its group at load time.
				mapObject.index = i;
				mapObject.x = dataInputStream.readInt();
				mapObject.y = dataInputStream.readInt();
				mapObject.width = dataInputStream.readInt();
				mapObject.height = dataInputStream.readInt();
				dataInputStream.readShort();
				mapObject.padding = dataInputStream.readShort();
				this.groundObjects[i] = mapObject;
			}
			// Parallax is built after the ground group, so its key is known by then.
			this.buildLayers(layerKey);
			final int sortedCount = dataInputStream.readInt();
			this.sortedObjects = new Widget[sortedCount];
			for (int i = 0; i < sortedCount; ++i) {
				Widget mapObject;
				// Sorted objects use the same record layout as ground objects but do not choose
				// the parallax key.
				if (dataInputStream.readBoolean()) {
					final int frame = dataInputStream.readInt();
					final String animName = dataInputStream.readUTF();
					final AnimatedSprite animatedSprite;
					(animatedSprite = new AnimatedSprite()).load(animName, frame);
					if (animatedSprite.anim.hasBodyCells(frame)) {
						this.bodyObjects.addElement(animatedSprite);
					}
					if (animatedSprite.anim.hasStrikeCells(frame)) {
						this.strikeObjects.addElement(animatedSprite);
					}
					mapObject = animatedSprite;
				}
				else {
					final ImageSprite imageSprite = new ImageSprite();
					imageSprite.transform = dataInputStream.readByte();
					imageSprite.label = dataInputStream.readUTF();
					imageSprite.image = this.loadTileImage(imageSprite.label, this.imageCodes[0][this.resourceIndex++]);
					mapObject = imageSprite;
				}
				mapObject.index = i;
				mapObject.x = dataInputStream.readInt();
				mapObject.y = dataInputStream.readInt();
				mapObject.width = dataInputStream.readInt();
				mapObject.height = dataInputStream.readInt();
				dataInputStream.readShort();
				mapObject.padding = dataInputStream.readShort();
				this.sortedObjects[i] = mapObject;
			}
			final int overlayCount = dataInputStream.readInt();
			this.overlayObjects = new Widget[overlayCount];
			for (int i = 0; i < overlayCount; ++i) {
				Widget mapObject;
				// Overlay records use the same layout again.
				if (dataInputStream.readBoolean()) {
					final int frame = dataInputStream.readInt();
					final String animName = dataInputStream.readUTF();
					final AnimatedSprite animatedSprite;
					(animatedSprite = new AnimatedSprite()).load(animName, frame);
					if (animatedSprite.anim.hasBodyCells(frame)) {
						this.bodyObjects.addElement(animatedSprite);
					}
					if (animatedSprite.anim.hasStrikeCells(frame)) {
						this.strikeObjects.addElement(animatedSprite);
					}
					mapObject = animatedSprite;
				}
				else {
					final ImageSprite imageSprite = new ImageSprite();
					imageSprite.transform = dataInputStream.readByte();
					imageSprite.label = dataInputStream.readUTF();
					imageSprite.image = this.loadTileImage(imageSprite.label, this.imageCodes[0][this.resourceIndex++]);
					mapObject = imageSprite;
				}
				mapObject.index = i;
				mapObject.x = dataInputStream.readInt();
				mapObject.y = dataInputStream.readInt();
				mapObject.width = dataInputStream.readInt();
				mapObject.height = dataInputStream.readInt();
				dataInputStream.readShort();
				mapObject.padding = dataInputStream.readShort();
				this.overlayObjects[i] = mapObject;
			}
		}
		catch (final Throwable t) {
			throw t;
		}
	}
	
	/**
	 * Spawns the current dungeon cell's monsters on random walkable tiles; entries of -1 are
	 * skipped.
	 */
	private void placeMonsters() {
		for (int i = 0; i < DungeonMap.currentMonsters.length; ++i) {
			if (DungeonMap.currentMonsters[i] != -1) {
				// entries encode monster type * 1000 + amount
				final int type = DungeonMap.currentMonsters[i] / 1000;
				// An entry of 23005 gives type 23, and five of that type are spawned.
				for (int amount = DungeonMap.currentMonsters[i] % 1000, j = 0; j < amount; ++j) {
					int row, column;
					// Retries random cells until one is walkable, so the collision map must hold
					// at least one cell with value 0.
					do {
						column = GameUtils.randomBelow(this.mapWidth);
						row = GameUtils.randomBelow(this.mapHeight);
					} while (this.collisionMap[row][column] != 0);
					// Types above 91 set bossSpawned. Outside the prologue they spawn only while
					// GameState.specialObjectsOn is set; otherwise continue skips this copy.
					if (type > 91) {
						if (GameState.inPrologue) {
							Hud.spawnMonster(this.gameEngine, type, column, row);
							this.bossSpawned = true;
						}
						else {
							if (!GameState.specialObjectsOn) {
								continue;
							}
							Hud.spawnMonster(this.gameEngine, type, column, row);
							this.bossSpawned = true;
						}
					}
					else {
						Hud.spawnMonster(this.gameEngine, type, column, row);
					}
				}
			}
		}
		// Once such a type has spawned, specialObjectsOn is switched off, except on maps 8 and 14.
		if (DungeonMap.currentMap != 8 && DungeonMap.currentMap != 14 && this.bossSpawned) {
			GameState.specialObjectsOn = false;
		}
	}
	
	/**
	 * Builds tiling parallax strips from sequence 0 (far) and sequence 1 (near) of the key
	 * animation, but only when freeMapData has cleared the previous strips.
	 */
	private void buildLayers(final String key) {
		if (this.farLayers == null || this.nearLayers == null) {
			new AnimatedSprite();
			final AnimatedSprite template;
			(template = new AnimatedSprite()).load(key, 0);
			final int farWidth = template.anim.getSequence(0).entries[0].getBounds().width;
			final int farHeight = template.anim.getSequence(0).entries[0].getBounds().height;
			// Far strips cover twice the map width, starting half a map to the left and
			// overlapping by one pixel each. For pixelWidth 320 and a strip width of 100, 640 /
			// 100 + 1 = 7 strips sit at x = -160, -61 and so on up to 434.
			final int farCount = (this.pixelWidth << 1) / farWidth + 1;
			this.farLayers = new AnimatedSprite[farCount];
			for (int i = 0; i < farCount; ++i) {
				(this.farLayers[i] = new AnimatedSprite()).load(key, 0);
				this.farLayers[i].x = -this.pixelWidth / 2 + i * (farWidth - 1);
				this.farLayers[i].y = this.pixelHeight / 2;
				this.farLayers[i].width = farWidth;
				this.farLayers[i].height = farHeight;
			}
			final int nearWidth = template.anim.getSequence(1).entries[0].getBounds().width;
			final int nearHeight = template.anim.getSequence(1).entries[0].getBounds().height;
			// Near strips cover four map widths, starting one map width to the left, since they
			// scroll at double speed.
			final int nearCount = (this.pixelWidth << 2) / nearWidth + 1;
			this.nearLayers = new AnimatedSprite[nearCount];
			for (int j = 0; j < nearCount; ++j) {
				(this.nearLayers[j] = new AnimatedSprite()).load(key, 1);
				this.nearLayers[j].x = -this.pixelWidth + j * (nearWidth - 1);
				this.nearLayers[j].y = this.pixelHeight / 2;
				this.nearLayers[j].width = nearWidth;
				this.nearLayers[j].height = nearHeight;
			}
			// The template only supplies the strip sizes and is updated once they have been read.
			template.update();
		}
	}
	
	/**
	 * Orders by ascending base Y with an exchange sort: each position i receives the smallest
	 * remaining value, and equal values keep no guaranteed order.
	 */
	private static void sortByDepth(final Widget[] array) {
		for (int i = 0; i < array.length; ++i) {
			for (int j = i + 1; j < array.length; ++j) {
				final Widget first = array[i];
				final Widget second = array[j];
				if (first.getBaseY() > second.getBaseY()) {
					array[i] = second;
					array[j] = first;
				}
			}
		}
	}
	
	/**
	 * Appends added to group 0, 1 or 2 and re-sorts that group; any other group value leaves array
	 * null and fails. For group 1 the draw cache is also resized and marked dirty.
	 */
	public final void addObjects(final Widget[] added, final int group) {
		Widget[] array = null;
		switch (group) {
			case 0: {
				array = this.groundObjects;
				break;
			}
			case 1: {
				array = this.sortedObjects;
				break;
			}
			case 2: {
				array = this.overlayObjects;
				break;
			}
			default:
				break;
		}
		final Vector<Widget> list = new Vector<Widget>(array.length + added.length);
		for (int i = 0; i < array.length; ++i) {
			list.addElement(array[i]);
		}
		for (int j = 0; j < added.length; ++j) {
			list.addElement(added[j]);
		}
		final Widget[] merged = new Widget[list.size()];
		list.copyInto(merged);
		// array now refers to the new field value, so sortByDepth below sorts the stored group in
		// place.
		array = merged;
		switch (group) {
			case 0: {
				this.groundObjects = array;
				break;
			}
			case 1: {
				this.sortedObjects = array;
				this.drawOrderCache = new Widget[this.spriteList.count + this.sortedObjects.length];
				this.spriteOrderDirty = true;
				break;
			}
			case 2: {
				this.overlayObjects = array;
				break;
			}
			default:
				break;
		}
		sortByDepth(array);
	}
	
	/**
	 * Works like addObjects, for a single element.
	 */
	public final void addObject(final Widget element, final int group) {
		Widget[] array = null;
		switch (group) {
			case 0: {
				array = this.groundObjects;
				break;
			}
			case 1: {
				array = this.sortedObjects;
				break;
			}
			case 2: {
				array = this.overlayObjects;
				break;
			}
			default:
				break;
		}
		final Vector<Widget> list = new Vector<Widget>(array.length + 1);
		for (int i = 0; i < array.length; ++i) {
			list.addElement(array[i]);
		}
		list.addElement(element);
		final Widget[] merged = new Widget[list.size()];
		list.copyInto(merged);
		array = merged;
		switch (group) {
			case 0: {
				this.groundObjects = array;
				break;
			}
			case 1: {
				this.sortedObjects = array;
				this.drawOrderCache = new Widget[this.spriteList.count + this.sortedObjects.length];
				this.spriteOrderDirty = true;
				break;
			}
			case 2: {
				this.overlayObjects = array;
				break;
			}
			default:
				break;
		}
		sortByDepth(array);
	}
	
	/**
	 * Forces the next paint to re-sort the sprites. This is needed after a sprite's base Y
	 * changes, because the cached order is otherwise reused.
	 */
	public final void markSpritesDirty()
	{
		this.spriteOrderDirty = true;
	}

	/**
	 * Removes from a group every object equal to one in removed, calls update on each removed
	 * object, and then re-sorts. Any group value other than 0, 1 or 2, or an empty group, returns
	 * at once.
	 */
	public final void removeObjects(final Widget[] removed, final int group) {
		Widget[] array = null;
		switch (group) {
			case 0: {
				array = this.groundObjects;
				break;
			}
			case 1: {
				array = this.sortedObjects;
				break;
			}
			case 2: {
				array = this.overlayObjects;
				break;
			}
			default:
				break;
		}
		if (array == null || array.length <= 0) {
			return;
		}
		final Vector<Widget> list = new Vector<Widget>(array.length - 1);
		for (int i = 0; i < array.length; ++i) {
			final Widget mapObject = array[i];
			boolean found = false;
			for (int j = 0; j < removed.length; ++j) {
				// Matching uses equals, so an object listed twice in removed is still removed only
				// once.
				if (mapObject.equals(removed[j])) {
					found = true;
					break;
				}
			}
			if (found) {
				mapObject.update();
			}
			else {
				list.addElement(mapObject);
			}
		}
		final Widget[] remaining = new Widget[list.size()];
		list.copyInto(remaining);
		array = remaining;
		switch (group) {
			case 0: {
				this.groundObjects = array;
				break;
			}
			case 1: {
				this.sortedObjects = array;
				this.drawOrderCache = new Widget[this.spriteList.count + this.sortedObjects.length];
				this.spriteOrderDirty = true;
				break;
			}
			case 2: {
				this.overlayObjects = array;
				break;
			}
			default:
				break;
		}
		sortByDepth(array);
	}
	
	/**
	 * Stores the values without clamping; the callers clamp first.
	 */
	private void setCamera(final int cameraX, final int cameraY) {
		this.cameraX = cameraX;
		this.cameraY = cameraY;
	}
	
	/**
	 * Rounds the view up to whole tiles and adds padding: a 250-pixel view with 16-pixel tiles
	 * gives 15 * 16 + 32 = 272, while an exact 240 gives 240 + 16 = 256.
	 */
	private final void computeViewport() {
		this.paddedWidth = this.viewWidth;
		this.paddedHeight = this.viewHeight;
		if (this.viewWidth % TileMap.tileSize != 0) {
			this.paddedWidth = this.viewWidth / TileMap.tileSize * TileMap.tileSize
					+ (TileMap.tileSize << 1);
		}
		else {
			this.paddedWidth += TileMap.tileSize;
		}
		if (this.viewHeight % TileMap.tileSize != 0) {
			this.paddedHeight = this.viewHeight / TileMap.tileSize * TileMap.tileSize
					+ (TileMap.tileSize << 1);
		}
		else {
			this.paddedHeight += TileMap.tileSize;
		}
	}
	
	/**
	 * Lower bounds are applied before upper bounds, so on a map narrower than the view the camera
	 * ends up negative: pixelWidth 200 and viewWidth 240 give cameraX -40.
	 */
	public final void clampCamera() {
		if (this.cameraX < 0) {
			this.cameraX = 0;
		}
		if (this.cameraY < 0) {
			this.cameraY = 0;
		}
		if (this.cameraX > this.pixelWidth - this.viewWidth) {
			this.cameraX = this.pixelWidth - this.viewWidth;
		}
		if (this.cameraY > this.pixelHeight - this.viewHeight) {
			this.cameraY = this.pixelHeight - this.viewHeight;
		}
	}
	
	/**
	 * Paints one frame. During a pause flash or a flash effect it draws only sprites over a plain
	 * fill. Otherwise the order is far parallax, background decorations, ground objects, door
	 * markers 1 to 3, pickups, sorted objects merged with sprites, overlays, foreground
	 * decorations, near parallax, door marker 0, effects, and finally the HUD.
	 */
	public final void paint(final Graphics graphics, final int x, final int y,
			final boolean mergeSprites) {
		graphics.setColor(this.backgroundColor);
		// Filling first means any area that no tile or layer covers shows the map's background
		// colour.
		graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		if (this.gameEngine.animPlaying) {
			this.gameEngine.animation.paint(graphics,
					GameState.screenWidth / 2, GameState.canvasHeight / 2);
		}
		graphics.translate(0, 0);
		// While pause frames are being counted and GameMain.counter is 1, the scene is replaced by
		// black with only the visible sprites on it.
		if (GameMain.pauseFrames > 0 && GameMain.counter == 1) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			for (Sprite sprite = this.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
				if (sprite.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
					sprite.draw(graphics, this.cameraX, this.cameraY);
				}
			}
			graphics.translate(0, 0);
			GameMain.drawEffect(graphics);
		}
		else {
			// During a flash only sprites are drawn, and none at all for a backdrop.
			if (GameMain.flashCounter > 0) {
				GameMain.drawFlash(graphics);
				if (!this.sceneBackdrop) {
					for (Sprite sprite = this.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
						if (sprite.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
							sprite.draw(graphics, this.cameraX, this.cameraY);
						}
					}
				}
				graphics.translate(0, 0);
				GameMain.drawEffect(graphics);
			}
			else {
				for (int i = 0; i < this.farLayers.length; ++i) {
					// Far strips use half the camera x: a camera at 100 shifts them by 50, so they
					// scroll at half speed.
					this.farLayers[i].draw(graphics, this.cameraX / 2, this.cameraY);
				}
				if (this.inCutscene) {
					for (Sprite sprite = this.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
						if (sprite.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
							sprite.draw(graphics, this.cameraX, this.cameraY);
						}
					}
					graphics.translate(0, 0);
					GameMain.drawEffect(graphics);
				}
				else {
					// Background decorations are drawn first, and this call also advances their
					// drift.
					this.drawDecorations(graphics, true);
					// Pending re-sorts of the ground and overlay groups happen here, once per
					// request.
					if (this.groundDirty) {
						sortObjects(this.groundObjects);
						this.groundDirty = false;
					}
					if (this.overlayDirty) {
						sortObjects(this.overlayObjects);
						this.overlayDirty = false;
					}
					this.drawObjects(this.groundObjects, graphics, this.cameraX, this.cameraY, false);
					// Markers 1 to 3 are drawn under the sprites; marker 0 is drawn later, on top.
					for (int j = 1; j < 4; ++j) {
						this.doorMarkers[j].draw(graphics, this.cameraX, this.cameraY);
					}
					for (int k = 0; k < this.gameEngine.pickups.size(); ++k) {
						((Pickup) this.gameEngine.pickups.elementAt(k)).draw(graphics, this.cameraX, this.cameraY);
					}
					final SpriteList list = this.spriteList;
					final Widget[] array = this.sortedObjects;
					if (this.spriteOrderDirty) {
						// The cache is resized when sprites or sorted objects have been added or
						// removed since it was made.
						if (this.drawOrderCache.length != this.spriteList.count + array.length) {
							this.drawOrderCache = new Widget[this.spriteList.count + array.length];
						}
						if (list.head != null) {
							// selection sort of the sprite list by sort key
							Sprite previous = null;
							Sprite beforeMin = null;
							Sprite min;
							// cursor is the first unsorted node and previous is the node before
							// it. The node with the lowest base Y after cursor is found, with
							// beforeMin as its predecessor, and then min and cursor swap places.
							// Adjacent nodes need a separate branch because beforeMin is cursor
							// itself in that case. Since min now sits where cursor was, the walk
							// continues from min.nextSprite.
							for (Sprite cursor = list.head; cursor.nextSprite != null; cursor = min.nextSprite) {
								min = cursor;
								for (Sprite scan = cursor; scan.nextSprite != null; scan = scan.nextSprite) {
									if (min.getBaseY() > scan.nextSprite.getBaseY()) {
										beforeMin = scan;
										min = scan.nextSprite;
									}
								}
								if (cursor != min) {
									if (cursor == list.head) {
										list.head = min;
									}
									else {
										previous.nextSprite = min;
									}
									final Sprite nextSprite = min.nextSprite;
									if (cursor.nextSprite == min) {
										min.nextSprite = cursor;
										cursor.nextSprite = nextSprite;
									}
									else {
										min.nextSprite = cursor.nextSprite;
										beforeMin.nextSprite = cursor;
										cursor.nextSprite = nextSprite;
									}
								}
								previous = min;
							}
							// The swaps rewrite only nextSprite, so the prevSprite links are
							// rebuilt here in one pass.
							for (Sprite sprite = list.head; sprite != null && sprite.nextSprite != null; sprite = sprite.nextSprite) {
								sprite.nextSprite.prevSprite = sprite;
							}
						}
						this.spriteOrderDirty = false;
						this.drawCount = 0;
						Sprite current = list.head;
						// Merges the sorted objects with the sorted sprites by base Y, drawing the
						// visible items and recording every item in the cache. When an object lies
						// lower than the current sprite, the sprite goes first and i is stepped
						// back to retry the object; on ties the object is drawn first. Objects at
						// Y 10 and 30 with one sprite at 20 draw as 10, the sprite, then 30.
						if (array != null && array.length != 0) {
							for (int i = 0; i < array.length; ++i) {
								final Widget mapObject = array[i];
								// Without mergeSprites only objects are drawn and cached; sprites
								// are not drawn in this pass.
								if (mergeSprites) {
									if (current != null) {
										final int sortKey = current.getBaseY();
										if (mapObject.getBaseY() > sortKey) {
											this.drawOrderCache[this.drawCount] = current;
											++this.drawCount;
											if (current.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
												current.draw(graphics, this.cameraX, this.cameraY);
											}
											current = current.nextSprite;
											--i;
										}
										else {
											this.drawOrderCache[this.drawCount] = mapObject;
											++this.drawCount;
											if (mapObject.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
												mapObject.draw(graphics, this.cameraX, this.cameraY);
											}
										}
									}
									else {
										this.drawOrderCache[this.drawCount] = mapObject;
										++this.drawCount;
										if (mapObject.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
											mapObject.draw(graphics, this.cameraX, this.cameraY);
										}
									}
								}
								else {
									this.drawOrderCache[this.drawCount] = mapObject;
									++this.drawCount;
									if (mapObject.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
										mapObject.draw(graphics, this.cameraX, this.cameraY);
									}
								}
							}
							// Sprites lying below the last object are drawn after it.
							if (mergeSprites && current != null) {
								this.drawOrderCache[this.drawCount] = current;
								++this.drawCount;
								if (current.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
									current.draw(graphics, this.cameraX, this.cameraY);
								}
								while (current.nextSprite != null) {
									current = current.nextSprite;
									this.drawOrderCache[this.drawCount] = current;
									++this.drawCount;
									if (current.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
										current.draw(graphics, this.cameraX, this.cameraY);
									}
								}
							}
						}
						else if (mergeSprites) {
							// With no sorted objects, all sprites are drawn in list order; this
							// path needs at least one sprite in the list.
							this.drawOrderCache[this.drawCount] = current;
							++this.drawCount;
							if (current.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
								current.draw(graphics, this.cameraX, this.cameraY);
							}
							while (current.nextSprite != null) {
								current = current.nextSprite;
								this.drawOrderCache[this.drawCount] = current;
								++this.drawCount;
								if (current.hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
									current.draw(graphics, this.cameraX, this.cameraY);
								}
							}
						}
					}
					else {
						// Reuses the previous order without re-sorting, so moving sprites keep
						// their old order until the dirty flag is set.
						for (int i = 0; i < this.drawCount; ++i) {
							final Widget cached;
							if ((cached = this.drawOrderCache[i]).hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
								cached.draw(graphics, this.cameraX, this.cameraY);
							}
						}
					}
					this.drawObjects(this.overlayObjects, graphics, this.cameraX, this.cameraY, true);
					// Foreground decorations go over the overlays and advance their own drift.
					this.drawDecorations(graphics, false);
					// The hero is drawn a second time, above everything drawn so far, when
					// hasEffects is set.
					if (this.gameEngine.getMainHero().hasEffects) {
						this.gameEngine.getMainHero().draw(graphics, this.cameraX, this.cameraY);
					}
					// In hero state 10, bullets with mode 0 and stateIndex 2 are drawn again above
					// the scene.
					if (this.gameEngine.getMainHero().state == 10) {
						for (int l = 0; l < this.gameEngine.bullets.size(); ++l) {
							final Bullet npc;
							if ((npc = (Bullet) this.gameEngine.bullets.elementAt(l)).mode == 0 && npc.stateIndex == 2) {
								npc.draw(graphics, this.cameraX, this.cameraY);
							}
						}
					}
					if (!this.sceneBackdrop) {
						for (int i = 0; i < this.nearLayers.length; ++i) {
							// Near strips use double the camera x: a camera at 100 shifts them by
							// 200.
							this.nearLayers[i].draw(graphics, this.cameraX << 1, this.cameraY);
						}
					}
					for (int i = 0; i < 1; ++i) {
						this.doorMarkers[i].draw(graphics, this.cameraX, this.cameraY);
					}
					graphics.translate(0, 0);
					GameMain.drawEffect(graphics);
					((Fighter) this.gameEngine.getMainHero()).drawShout(graphics);
					if (MapScreen.currentTerrain() == 4) {
						for (int i = 0; i < this.bubbles.length; ++i) {
							this.bubbles[i].draw(graphics);
						}
					}
					// The glow animation plays only on maps HGS_0 to HGS_7.
					if (this.mapName.equals("HGS_0.map") || this.mapName.equals("HGS_1.map") || this.mapName.equals("HGS_2.map") || this.mapName.equals("HGS_3.map") || this.mapName.equals("HGS_4.map") || this.mapName.equals("HGS_5.map") || this.mapName.equals("HGS_6.map") || this.mapName.equals("HGS_7.map")) {
						this.glowAnim.advanceFrame(0, -1);
						this.glowAnim.paint(graphics, 0, 0);
					}
					// The HUD is drawn for normal maps once a map is marked loaded. Both branches
					// draw the same frame, level and bars, and getStat(7), getStat(8) and
					// maxEnergy must be non-zero.
					if (!this.sceneBackdrop && GameState.mapLoaded) {
						if (GameState.inPrologue) {
							this.uiAnimation.getFrame(0).paint(graphics, this.screenCenterX, this.screenCenterY);
							DigitRenderer.drawSymbolText(graphics, String.valueOf(GameState.playerStats.level), this.screenCenterX + this.uiLayout[4].x + this.uiLayout[4].width / 2, this.screenCenterY + this.uiLayout[4].y + this.uiLayout[4].height / 2, 1, 2, 1);
							// Bar widths are clipped in proportion to a stat over its maximum: a
							// 60-pixel cell with getStat(1) at 45 and getStat(7) at 90 shows 60 *
							// 45 / 90 = 30 pixels of frame 1.
							graphics.setClip(this.screenCenterX + this.uiLayout[5].x, this.screenCenterY + this.uiLayout[5].y, this.uiLayout[5].width * GameState.playerStats.getStat(1) / GameState.playerStats.getStat(7), this.uiLayout[5].height);
							this.uiAnimation.getFrame(1).paint(graphics, this.screenCenterX, this.screenCenterY);
							graphics.setClip(this.screenCenterX + this.uiLayout[6].x, this.screenCenterY + this.uiLayout[6].y, this.uiLayout[6].width * GameState.playerStats.getStat(2) / GameState.playerStats.getStat(8), this.uiLayout[6].height);
							this.uiAnimation.getFrame(1).paint(graphics, this.screenCenterX, this.screenCenterY);
							graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
							graphics.setColor(0);
							// A black rectangle covers the unfilled part of cell 7. With width 60,
							// curEnergy 20 and maxEnergy 80, it starts 15 pixels in and is 60 * 60
							// / 80 + 1 = 46 wide.
							graphics.fillRect(this.screenCenterX + this.uiLayout[7].x + this.uiLayout[7].width * GameState.playerStats.curEnergy / GameState.playerStats.maxEnergy, this.screenCenterY + this.uiLayout[7].y, this.uiLayout[7].width * (GameState.playerStats.maxEnergy - GameState.playerStats.curEnergy) / GameState.playerStats.maxEnergy + 1, this.uiLayout[7].height);
						}
						else {
							this.uiAnimation.getFrame(0).paint(graphics, this.screenCenterX, this.screenCenterY);
							DigitRenderer.drawSymbolText(graphics, String.valueOf(GameState.playerStats.level), this.screenCenterX + this.uiLayout[4].x + this.uiLayout[4].width / 2, this.screenCenterY + this.uiLayout[4].y + this.uiLayout[4].height / 2, 1, 2, 1);
							graphics.setClip(this.screenCenterX + this.uiLayout[5].x, this.screenCenterY + this.uiLayout[5].y, this.uiLayout[5].width * GameState.playerStats.getStat(1) / GameState.playerStats.getStat(7), this.uiLayout[5].height);
							this.uiAnimation.getFrame(1).paint(graphics, this.screenCenterX, this.screenCenterY);
							graphics.setClip(this.screenCenterX + this.uiLayout[6].x, this.screenCenterY + this.uiLayout[6].y, this.uiLayout[6].width * GameState.playerStats.getStat(2) / GameState.playerStats.getStat(8), this.uiLayout[6].height);
							this.uiAnimation.getFrame(1).paint(graphics, this.screenCenterX, this.screenCenterY);
							graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
							graphics.setColor(0);
							graphics.fillRect(this.screenCenterX + this.uiLayout[7].x + this.uiLayout[7].width * GameState.playerStats.curEnergy / GameState.playerStats.maxEnergy, this.screenCenterY + this.uiLayout[7].y, this.uiLayout[7].width * (GameState.playerStats.maxEnergy - GameState.playerStats.curEnergy) / GameState.playerStats.maxEnergy + 1, this.uiLayout[7].height);
						}
						// Key hints depend on the mode. In the prologue they follow the form,
						// monstersActive and key9Locked. When transformed, forms 6 and 7 hide key
						// 7, and key 3 is shown. Otherwise skillLevels[1] and skillLevels[2]
						// decide keys 1 and 7, while keys 9 and 3 always show.
						if (GameState.inPrologue) {
							if (!Hero.transformed || (Hero.currentForm != 6 && Hero.currentForm != 7)) {
								DigitRenderer.drawSymbolText(graphics, "1", this.screenCenterX + this.uiLayout[10].x, this.screenCenterY + this.uiLayout[10].y + this.uiLayout[10].height, 4, 32, 2);
								GameMenuScreen.drawIcon(graphics, 7, this.uiLayout[0]);
							}
							if ((!Hero.transformed || (Hero.currentForm != 6 && Hero.currentForm != 7)) && !GameState.monstersActive) {
								DigitRenderer.drawSymbolText(graphics, "7", this.screenCenterX + this.uiLayout[13].x, this.screenCenterY + this.uiLayout[13].y + this.uiLayout[13].height, 4, 32, 2);
								GameMenuScreen.drawIcon(graphics, 9, this.uiLayout[3]);
							}
							if (Hero.transformed) {
								if (Hero.currentForm != 6 && Hero.currentForm != 7) {
									DigitRenderer.drawSymbolText(graphics, "7", this.screenCenterX + this.uiLayout[13].x, this.screenCenterY + this.uiLayout[13].y + this.uiLayout[13].height, 4, 32, 2);
									GameMenuScreen.drawIcon(graphics, 9, this.uiLayout[3]);
								}
							}
							else if (!GameState.key9Locked) {
								DigitRenderer.drawSymbolText(graphics, "9", this.screenCenterX + this.uiLayout[14].x, this.screenCenterY + this.uiLayout[14].y + this.uiLayout[14].height, 4, 32, 2);
								GameMenuScreen.drawIcon(graphics, 8, this.uiLayout[2]);
							}
							if (Hero.equippedTiers[Hero.cardForm] != 0) {
								GameMenuScreen.drawCardIcon(graphics, Hero.equippedCardIcon(), this.uiLayout[1]);
								DigitRenderer.drawSymbolText(graphics, "0", this.screenCenterX + this.uiLayout[12].x, this.screenCenterY + this.uiLayout[12].y + this.uiLayout[12].height, 4, 32, 2);
							}
						}
						else if (Hero.transformed) {
							if (Hero.currentForm != 6 && Hero.currentForm != 7) {
								DigitRenderer.drawSymbolText(graphics, "7", this.screenCenterX + this.uiLayout[13].x, this.screenCenterY + this.uiLayout[13].y + this.uiLayout[13].height, 4, 32, 2);
								GameMenuScreen.drawIcon(graphics, 9, this.uiLayout[3]);
							}
							if (Hero.activatedCards[Hero.cardForm][Hero.cardTier] != 0) {
								GameMenuScreen.drawCardIcon(graphics, Hero.equippedCardIcon(), this.uiLayout[1]);
								DigitRenderer.drawSymbolText(graphics, "0", this.screenCenterX + this.uiLayout[12].x, this.screenCenterY + this.uiLayout[12].y + this.uiLayout[12].height, 4, 32, 2);
							}
							DigitRenderer.drawSymbolText(graphics, "3", this.screenCenterX + this.uiLayout[11].x, this.screenCenterY + this.uiLayout[11].y + this.uiLayout[11].height, 4, 32, 2);
							GameMenuScreen.drawIcon(graphics, 5, this.uiLayout[9]);
						}
						else {
							if (GameState.skillLevels[1] >= 0) {
								DigitRenderer.drawSymbolText(graphics, "1", this.screenCenterX + this.uiLayout[10].x, this.screenCenterY + this.uiLayout[10].y + this.uiLayout[10].height, 4, 32, 2);
								GameMenuScreen.drawIcon(graphics, 7, this.uiLayout[0]);
							}
							DigitRenderer.drawSymbolText(graphics, "9", this.screenCenterX + this.uiLayout[14].x, this.screenCenterY + this.uiLayout[14].y + this.uiLayout[14].height, 4, 32, 2);
							GameMenuScreen.drawIcon(graphics, 8, this.uiLayout[2]);
							if (GameState.skillLevels[2] >= 0) {
								DigitRenderer.drawSymbolText(graphics, "7", this.screenCenterX + this.uiLayout[13].x, this.screenCenterY + this.uiLayout[13].y + this.uiLayout[13].height, 4, 32, 2);
								GameMenuScreen.drawIcon(graphics, 9, this.uiLayout[3]);
							}
							DigitRenderer.drawSymbolText(graphics, "3", this.screenCenterX + this.uiLayout[11].x, this.screenCenterY + this.uiLayout[11].y + this.uiLayout[11].height, 4, 32, 2);
							GameMenuScreen.drawIcon(graphics, 5, this.uiLayout[9]);
							if (Hero.equippedTiers[Hero.cardForm] > 0) {
								GameMenuScreen.drawCardIcon(graphics, Hero.equippedCardIcon(), this.uiLayout[1]);
								DigitRenderer.drawSymbolText(graphics, "0", this.screenCenterX + this.uiLayout[12].x, this.screenCenterY + this.uiLayout[12].y + this.uiLayout[12].height, 4, 32, 2);
							}
						}
					}
					// The target health bar needs inBattle and a targetUnit with hit points left;
					// a black rectangle covers the lost share of headRect.
					if (!this.sceneBackdrop && GameState.mapLoaded && this.gameEngine.sceneVisible && this.inBattle && this.targetUnit.hero.curHp > 0) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.canvasHeight);
						Enemy.hpBarAnim.getFrame(7).paint(graphics, this.screenCenterX, this.screenCenterY);
						graphics.setColor(0);
						graphics.fillRect(this.screenCenterX + this.targetUnit.headRect.x + this.targetUnit.headRect.width * this.targetUnit.hero.curHp / (this.targetUnit.hero.maxHp + 1), this.screenCenterY + this.targetUnit.headRect.y, this.targetUnit.headRect.width - this.targetUnit.headRect.width * this.targetUnit.hero.curHp / this.targetUnit.hero.maxHp, this.targetUnit.headRect.height);
					}
					if (GameState.mapLoaded) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						// The red edge shows while getStat(1) is at most 30 percent of getStat(7):
						// 29 of 100 gives 29 and shows it, while 31 does not.
						if (GameState.playerStats.getStat(1) * 100 / GameState.playerStats.getStat(7) <= 30) {
							this.redEdgeAnim.advanceFrame(0, -1);
							this.redEdgeAnim.paint(graphics, this.screenCenterX, this.screenCenterY);
						}
					}
					// The hit counter is centred on HUD cell 15.
					this.paintHitCounter(graphics, this.screenCenterX + this.uiLayout[15].x + this.uiLayout[15].width / 2, this.screenCenterY + this.uiLayout[15].y);
					// The arrow is shown in the prologue until a type above 91 has spawned.
					if (GameState.inPrologue && !this.sceneBackdrop && !this.bossSpawned) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.canvasHeight);
						GameState.arrowAnim.advanceFrame(0, -1);
						GameState.arrowAnim.paint(graphics, GameState.screenWidth / 2, GameState.screenHeight / 2);
					}
					if (GameConfig.showMinimap && this.gameEngine.sceneVisible && GameState.mapLoaded) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.canvasHeight);
						// Anchor 24 is TOP | RIGHT, which pins the minimap to the top-right
						// corner; every marker below adds screenWidth minus the minimap width to
						// reach it.
						graphics.drawImage(this.minimapImage, GameState.screenWidth, 0, 24);
						graphics.setColor(0);
						graphics.drawRect(GameState.screenWidth - this.minimapImage.getWidth(), 0, this.minimapImage.getWidth() - 1, this.minimapImage.getHeight() - 1);
						for (int i = 0; i < this.doorRects.length; ++i) {
							final Bounds doorRect = this.doorRects[i];
							if (this.doorOpen[i]) {
								graphics.setColor(1628159);
								// Door rectangles scale from pixels to two minimap pixels per
								// tile: a left edge of 128 with 16-pixel tiles maps to 16.
								graphics.fillRect((doorRect.left << 1) / TileMap.tileSize + GameState.screenWidth - this.minimapImage.getWidth(), (doorRect.top << 1) / TileMap.tileSize, (doorRect.width << 1) / TileMap.tileSize, (doorRect.height << 1) / TileMap.tileSize);
							}
						}
						graphics.setColor(65280);
						// The hero marker is a 4x4 square shifted by 2, centred on the top-left
						// corner of the hero's 2x2 minimap cell.
						graphics.fillRect((this.gameEngine.getMainHero().x / TileMap.tileSize << 1) + GameState.screenWidth - this.minimapImage.getWidth() - 2, (this.gameEngine.getMainHero().y / TileMap.tileSize << 1) - 2, 4, 4);
						// Only visible sprites of category 2 or 3 get 2x2 markers, each category
						// in its own colour.
						for (Sprite sprite = this.spriteList.head; sprite != null; sprite = sprite.nextSprite) {
							if (sprite.category == 2) {
								if (sprite.visible) {
									graphics.setColor(-16776961);
									graphics.fillRect((sprite.x / TileMap.tileSize << 1) + GameState.screenWidth - this.minimapImage.getWidth(), sprite.y / TileMap.tileSize << 1, 2, 2);
								}
							}
							else if (sprite.category == 3 && GameState.mapLoaded) {
								if (sprite.visible) {
									graphics.setColor(-65536);
									graphics.fillRect((sprite.x / TileMap.tileSize << 1) + GameState.screenWidth - this.minimapImage.getWidth(), sprite.y / TileMap.tileSize << 1, 2, 2);
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Draws the hit counter from 21x25 digit cells of the sprite sheet.
	private void paintHitCounter(final Graphics graphics, final int x, final int y) {
		// Called once per painted frame, so the timer counts frames.
		--this.hitCounterTimer;
		if (this.hitCounterTimer < 0) {
			this.hitCounter = 0;
		}
		if (this.hitCounter != 0) {
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			final int frame = this.hitCounterFrame;
			final char[] digits = String.valueOf(this.hitCounter).toCharArray();
			for (int i = 0; i < digits.length; ++i) {
				// Digit d is cut from x = d * 21 of hitDigits. The number is centred on x, so 125
				// starts at x - 31 (21 * 3 / 2) and steps 21 pixels per digit.
				GameUtils.drawImageClipped(graphics, TileMap.hitDigits, (digits[i] - 48) * 21, 0, 21, 25, x - 21 * digits.length / 2 + i * 21, y, 0);
			}
			// HUD frames 3 to 6 play once, and then frame 6 holds.
			this.uiAnimation.getFrame(frame + 3).paint(graphics, this.screenCenterX, this.screenCenterY);
			++this.hitCounterFrame;
			if (this.hitCounterFrame > 3) {
				this.hitCounterFrame = 3;
			}
		}
	}
	
	/**
	 * Sets up the overlays that do not depend on the map: the glow and red-edge animations and
	 * forty bubbles.
	 */
	private void initOverlays() {
		this.glowAnim = new AnimationPlayer("/UI_guangxian");
		this.redEdgeAnim = new AnimationPlayer("/UI_hongbian");
		this.bubbles = new Bubble[40];
		// Bubbles form two rows of 20, spaced 24 pixels apart from x 0 to 456 and starting at y
		// 320 and y 480, with the third argument alternating between 0 and 1.
		for (int i = 0; i < this.bubbles.length; ++i) {
			(this.bubbles[i] = new Bubble()).launch(24 * (i % 20), 320 + i / 20 * 160, i % 2);
		}
	}
	
	/**
	 * The same exchange sort by ascending base Y as sortByDepth, used for the ground and overlay
	 * re-sorts that their dirty flags request.
	 */
	private static void sortObjects(final Widget[] array) {
		for (int i = 0; i < array.length; ++i) {
			for (int j = i + 1; j < array.length; ++j) {
				if (array[i].getBaseY() > array[j].getBaseY()) {
					final Widget swap = array[i];
					array[i] = array[j];
					array[j] = swap;
				}
			}
		}
	}
	
	/**
	 * Draws the decorations whose background flag matches, in screen coordinates from their
	 * owner's camera, and advances their drift on every call, even when they are off screen.
	 */
	private void drawDecorations(final Graphics graphics, final boolean background) {
		for (int i = 0; i < this.decorations.length; ++i) {
			if (this.decorations[i].background == background) {
				final SpriteInfo spriteInfo = this.decorations[i];
				final int screenX = spriteInfo.x - spriteInfo.owner.cameraX;
				final int screenY = spriteInfo.y - spriteInfo.owner.cameraY;
				// Drawn only if some part of the image lies on the screen; anchor 20 is TOP |
				// LEFT.
				if (screenX + spriteInfo.image.getWidth() >= 0 && screenX <= GameState.screenWidth && screenY + spriteInfo.image.getHeight() >= 0 && screenY <= GameState.screenHeight) {
					graphics.drawImage(spriteInfo.image, screenX, screenY, 20);
				}
				++spriteInfo.tickX;
				++spriteInfo.tickY;
				// steps move one pixel every |step| frames, the sign giving the direction
				if (spriteInfo.stepX != 0 && spriteInfo.tickX == Math.abs(spriteInfo.stepX)) {
					// For stepX -3, x drops by one pixel on every third call.
					spriteInfo.tickX = 0;
					if (spriteInfo.stepX > 0) {
						++spriteInfo.x;
					}
					else {
						--spriteInfo.x;
					}
				}
				if (spriteInfo.stepY != 0 && spriteInfo.tickY == Math.abs(spriteInfo.stepY)) {
					spriteInfo.tickY = 0;
					if (spriteInfo.stepY > 0) {
						++spriteInfo.y;
					}
					else {
						--spriteInfo.y;
					}
				}
				// Drift wraps around the map: an image fully past the left edge reappears at
				// pixelWidth, one past the right edge reappears at 0, and y wraps the same way.
				if (spriteInfo.x + spriteInfo.image.getWidth() < 0) {
					spriteInfo.x = spriteInfo.owner.pixelWidth;
				}
				else if (spriteInfo.x > spriteInfo.owner.pixelWidth) {
					spriteInfo.x = 0;
				}
				if (spriteInfo.y + spriteInfo.image.getHeight() < 0) {
					spriteInfo.y = spriteInfo.owner.pixelHeight;
				}
				else if (spriteInfo.y > spriteInfo.owner.pixelHeight) {
					spriteInfo.y = 0;
				}
			}
		}
	}
	
	/**
	 * Draws each object in the array that hitTest finds inside the current view, offset by x, y.
	 */
	private void drawObjects(final Widget[] array, final Graphics graphics,
			final int x, final int y, final boolean overlay) {
		for (int i = 0; i < array.length; ++i) {
			final Widget mapObject;
			if ((mapObject = array[i]).hitTest(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
				if (overlay) {
					mapObject.draw(graphics, x, y);
				}
				else {
					mapObject.draw(graphics, x, y);
				}
			}
		}
	}
	
	/**
	 * Creates a map-sized image at two pixels per tile, fills it cell by cell, then passes it
	 * through ImageUtil.colorKeyToAlpha with 96; the result is also stored in minimapImage.
	 */
	private Image buildMinimap(final int scale) {
		this.minimapImage = Image.createImage(this.mapWidth << 1, this.mapHeight << 1);
		final Graphics graphics = this.minimapImage.getGraphics();
		for (int i = 0; i < this.mapWidth; ++i) {
			for (int j = 0; j < this.mapHeight; ++j) {
				graphics.setColor(-16777216);
				graphics.fillRect(i << 1, j << 1, 2, 2);
			}
		}
		this.minimapImage = ImageUtil.colorKeyToAlpha(this.minimapImage, 96);
		return this.minimapImage;
	}
	
	/**
	 * True when the tile is on the grid, is not occupied by another solid sprite with an index
	 * above -50, and is walkable in the collision map; the asking sprite never blocks itself.
	 */
	public final boolean isFree(final Sprite sprite, final int tileX, final int tileY) {
		if (tileX < 0 || tileY < 0 || tileX >= this.collisionMap[0].length
				|| tileY >= this.collisionMap.length) {
			return false;
		}
		// A sprite occupies the tile its pixel position falls in: x 40 with 16-pixel tiles is
		// column 2.
		for (Sprite other = this.spriteList.head; other != null; other = other.nextSprite) {
			if (other.index > -50 && other.isSolid(this)
					&& !other.equals(sprite)
					&& other.x / TileMap.tileSize == tileX
					&& other.y / TileMap.tileSize == tileY) {
				return false;
			}
		}
		return this.collisionMap[tileY][tileX] == 0;
	}
	
	/**
	 * Tests one step of sprite in direction 1 (y - tileSize), 0 (y + tileSize), 2 (x - tileSize)
	 * or 3 (x + tileSize). The target tile derived from tileX, tileY must be on the grid, and the
	 * probes around the sprite's shifted pixel position must hit no blocking cell. Negative
	 * directions fail, and other values test the current position.
	 */
	public final boolean canMove(final Sprite sprite, final int tileX, final int tileY, final int direction) {
		if (direction < 0) {
			return false;
		}
		int posX = sprite.x;
		int posY = sprite.y;
		int targetX = tileX;
		int targetY = tileY;
		if (direction == 1) {
			posY -= TileMap.tileSize;
			--targetY;
		}
		else if (direction == 0) {
			posY += TileMap.tileSize;
			++targetY;
		}
		else if (direction == 2) {
			posX -= TileMap.tileSize;
			--targetX;
		}
		else if (direction == 3) {
			posX += TileMap.tileSize;
			++targetX;
		}
		// Probe columns come from x - 6, x + 6 and x, and probe rows from y, y - 6 and y + 6; at x
		// = y = 40 with 16-pixel tiles, all of them land on tile 2.
		final int[] columns = new int[4];
		final int[] rows = new int[4];
		columns[0] = (posX - 6) / TileMap.tileSize;
		rows[0] = posY / TileMap.tileSize;
		columns[1] = (posX + 6) / TileMap.tileSize;
		rows[1] = posY / TileMap.tileSize;
		columns[2] = posX / TileMap.tileSize;
		rows[2] = (posY - 6) / TileMap.tileSize;
		columns[3] = posX / TileMap.tileSize;
		rows[3] = (posY + 6) / TileMap.tileSize;
		if (targetX < 0 || targetY < 0 || targetX >= this.collisionMap[0].length || targetY >= this.collisionMap.length) {
			return false;
		}
		boolean free = true;
		// Every probe column is tested against every probe row, so the checked area is the box of
		// tiles those points span, not just four cells; probes that fall off the grid are ignored.
		for (int row = 0; row < 4; ++row) {
			for (int column = 0; column < 4; ++column) {
				if (columns[column] >= 0 && rows[row] >= 0
						&& columns[column] < this.collisionMap[0].length
						&& rows[row] < this.collisionMap.length
						&& this.collisionMap[rows[row]][columns[column]] != 0) {
					free = false;
				}
			}
		}
		return free;
	}
	
	/**
	 * Row 0 and column 0 count as not walkable, matching isInBounds.
	 */
	public final boolean isWalkable(final int tileX, final int tileY) {
		return tileX >= 1 && tileY >= 1 && tileX < this.collisionMap[0].length
				&& tileY < this.collisionMap.length
				&& this.collisionMap[tileY][tileX] == 0;
	}
	
	/**
	 * Uses the same bounds as isWalkable, without the collision test.
	 */
	public final boolean isInBounds(final int tileX, final int tileY) {
		return tileX >= 1 && tileY >= 1 && tileX < this.collisionMap[0].length
				&& tileY < this.collisionMap.length;
	}
	
	public static int getTileSize() {
		return TileMap.tileSize;
	}
	
	public static int getTileSizeValue() {
		return TileMap.tileSize;
	}
	
	public final int getHeightInTiles() {
		return this.mapHeight;
	}
	
	public final int getWidthInTiles() {
		return this.mapWidth;
	}
	
	/**
	 * Eases the camera horizontally toward the followed sprite, or toward the main hero if that
	 * sprite is missing, and centres it vertically; the result is then clamped to the map and to
	 * 0.
	 */
	public final void centerCameraOnPlayer() {
		Sprite sprite;
		if ((sprite = this.spriteList.find(GameState.followedIndex)) == null) {
			sprite = this.gameEngine.getMainHero();
			GameState.followedIndex = sprite.index;
		}
		int cameraX = this.cameraX;
		
		// Facing 0 tracks the sprite's left edge and other facings its right edge. Both thresholds
		// equal half the view, so the camera moves whenever that edge is off the middle, by half
		// the distance and at most 16 pixels per call. With viewWidth 240, an edge 200 pixels into
		// the view is 80 past 120, which halves to 40 and is capped at 16.
		if (sprite.facing == 0) {
			if (sprite.x - sprite.radius - this.cameraX < this.viewWidth * 40 / 80) {
				int over;
				if ((over = (sprite.x - sprite.radius - this.cameraX - this.viewWidth * 40 / 80) / 2) > 0) {
					if (over > 16) {
						over = 16;
					}
				}
				else if (over < -16) {
					over = -16;
				}
				cameraX += over;
			}
			else if (sprite.x - sprite.radius - this.cameraX > (this.viewWidth << 2) / 8) {
				int over;
				if ((over = (sprite.x - sprite.radius - this.cameraX - this.viewWidth * 40 / 80) / 2) > 0) {
					if (over > 16) {
						over = 16;
					}
				}
				else if (over < -16) {
					over = -16;
				}
				cameraX += over;
			}
		}
		else if (sprite.x + sprite.radius - this.cameraX > this.viewWidth * 40 / 80) {
			int over;
			if ((over = (sprite.x + sprite.radius - this.cameraX - this.viewWidth * 40 / 80) / 2) > 0) {
				if (over > 16) {
					over = 16;
				}
			}
			else if (over < -16) {
				over = -16;
			}
			cameraX += over;
		}
		else if (sprite.x + sprite.radius - this.cameraX < (this.viewWidth << 2) / 8) {
			int over;
			if ((over = (sprite.x + sprite.radius - this.cameraX - this.viewWidth * 40 / 80) / 2) > 0) {
				if (over > 16) {
					over = 16;
				}
			}
			else if (over < -16) {
				over = -16;
			}
			cameraX += over;
		}
		// Vertically the camera jumps straight to centre the sprite: y 300 with viewHeight 240
		// gives 180.
		int cameraY = (sprite.y - (this.viewHeight >> 1) > 0) ? (sprite.y - (this.viewHeight >> 1)) : 0;
		// Upper limits are applied first and zero last, so on a map smaller than the view the
		// camera stays at 0.
		cameraX = ((cameraX < this.pixelWidth - this.viewWidth) ? cameraX : (this.pixelWidth - this.viewWidth));
		cameraY = ((cameraY < this.pixelHeight - this.viewHeight) ? cameraY : (this.pixelHeight - this.viewHeight));
		this.setCamera((cameraX > 0) ? cameraX : 0, (cameraY > 0) ? cameraY : 0);
	}
	
	/**
	 * Clamps to the map the same way centerCameraOnPlayer does, leaving 0 when the map is smaller
	 * than the view.
	 */
	public final void setCameraClamped(int x, int y) {
		x = ((x > 0) ? x : 0);
		y = ((y > 0) ? y : 0);
		x = ((x < this.pixelWidth - this.viewWidth) ? x : (this.pixelWidth - this.viewWidth));
		y = ((y < this.pixelHeight - this.viewHeight) ? y : (this.pixelHeight - this.viewHeight));
		this.setCamera((x > 0) ? x : 0, (y > 0) ? y : 0);
	}
	
	/**
	 * Reads a saved record of map name and hero tile. The name is skipped, and the tile waits in
	 * pendingTileX, pendingTileY until loadMap uses it.
	 */
	public final void readState(final DataInputStream dataInputStream)
			throws IOException {
		dataInputStream.readUTF();
		this.pendingTileX = dataInputStream.readInt();
		this.pendingTileY = dataInputStream.readInt();
		this.hasPendingPosition = true;
	}
	
	/**
	 * Writes the current map name and the main hero's tile. Pixel 56 with 16-pixel tiles becomes
	 * tile 3, which loadMap turns back into 56 through the tile centre.
	 */
	public final void writeState(final RecordStorage writer) {
		writer.writeUTF(this.gameEngine.map.mapName);
		writer.writeInt(this.gameEngine.getMainHero().x / TileMap.tileSize);
		writer.writeInt(this.gameEngine.getMainHero().y / TileMap.tileSize);
	}
	
	/**
	 * Moves through door when the point x, y lies inside its open rectangle, edges included, and
	 * no held arrow key points elsewhere: up allows only door 1, down door 0, left door 2 and
	 * right door 3, and with nothing held every door is allowed. Leaving is refused while
	 * bossSpawned is set on a type-3 cell and GameState.bossesFinished is false.
	 */
	public final void tryLeaveByDoor(final int x, final int y, final int door) {
		if (this.bossSpawned && DungeonMap.currentTile.type == 3 && !GameState.bossesFinished) {
			return;
		}
		for (int i = 0; i < this.doorRects.length; ++i) {
			final Bounds rect = this.doorRects[i];
			if ((!GameState.isUpKey() || i == 1)
					&& (!GameState.isDownKey() || i == 0)
					&& (!GameState.isLeftKey() || i == 2)
					&& (!GameState.isRightKey() || i == 3)) {
				if (this.doorOpen[i]) {
					if (i == door && rect.left <= x && rect.left + rect.width >= x && rect.top <= y && rect.top + rect.height >= y) {
						// The target cell is previewed first; "bigmap" moves the cursor and sets
						// the engine state to 3 instead of loading a map.
						DungeonMap.previewMove(i);
						if (!DungeonMap.previewTile.name.equals("bigmap")) {
							// Cells not of type 3, and any cell in the prologue, start travel at
							// once with -1, -1, so loadMap uses the entry tile from setupExits.
							if (DungeonMap.previewTile.type != 3 || GameState.inPrologue) {
								DungeonMap.moveCursor(i);
								Hud.startTravel(this.gameEngine.game, DungeonMap.currentTile.name, -1, -1);
								return;
							}
							// Entering a type-3 cell while specialObjectsOn is set first queues
							// the two hint messages and stays put; the next attempt on the same
							// map moves.
							if (GameState.specialObjectsOn && !this.doorTriggered) {
								Hud.enqueueMessage(DungeonMap.getHint(), true, false);
								Hud.enqueueMessage(DungeonMap.describeCurrent(), true, false);
								this.doorTriggered = true;
								return;
							}
							DungeonMap.moveCursor(i);
							Hud.startTravel(this.gameEngine.game, DungeonMap.currentTile.name, -1, -1);
							return;
						}
						else {
							DungeonMap.moveCursor(i);
							this.gameEngine.state = 3;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Has the same effect as markSpritesDirty.
	 */
	public final void markDrawOrderDirty() {
		this.spriteOrderDirty = true;
	}
	
	/**
	 * door runs from 0 to 3 in doorRects order. Changing it affects tryLeaveByDoor and the
	 * minimap, but not the marker's visibility.
	 */
	public final void setDoorOpen(final int door, final boolean open) {
		this.doorOpen[door] = open;
	}
	
	/**
	 * Sets bossesHidden once no boss-flagged monster is visible; an empty monster list counts as
	 * done. These checks never clear their flags; loadMap does so for non-backdrop loads.
	 */
	public final void checkBossesHidden() {
		boolean done = true;
		for (int i = 0; i < this.gameEngine.monsters.size(); ++i) {
			final Enemy enemy;
			if ((enemy = (Enemy) this.gameEngine.monsters.elementAt(i)).boss) {
				if (enemy.visible) {
					done = false;
					break;
				}
			}
		}
		if (done) {
			GameState.bossesHidden = true;
		}
	}
	
	/**
	 * Sets bossesDying when every boss-flagged monster is dying.
	 */
	public final void checkBossesDying() {
		boolean done = true;
		for (int i = 0; i < this.gameEngine.monsters.size(); ++i) {
			final Enemy enemy;
			if ((enemy = (Enemy) this.gameEngine.monsters.elementAt(i)).boss && !enemy.dying) {
				done = false;
				break;
			}
		}
		if (done) {
			GameState.bossesDying = true;
		}
	}
	
	/**
	 * Sets bossesFinished when every boss-flagged monster is finished; tryLeaveByDoor waits on
	 * this flag.
	 */
	public final void checkBossesFinished() {
		boolean done = true;
		for (int i = 0; i < this.gameEngine.monsters.size(); ++i) {
			final Enemy enemy;
			if ((enemy = (Enemy) this.gameEngine.monsters.elementAt(i)).boss && !enemy.finished) {
				done = false;
				break;
			}
		}
		if (done) {
			GameState.bossesFinished = true;
		}
	}
	
	static {
		// Default tile size until readTiles reads one from a map.
		TileMap.tileSize = 16;
		TileMap.spawnX = 0;
		TileMap.spawnY = 0;
		// The digit strip for the hit counter is loaded once, for all instances.
		TileMap.hitDigits = GameUtils.loadImage("/US5.png");
	}
}
