package unnamed;

import java.io.DataInputStream;

public final class Hud {

    public static int textScale = 9;

    public static Item3 findRoleByName(String name) {
        for (int i = 0; i < Game.mapRecords.length; ++i) {
            if (Game.mapRecords[i].label.equals(name)) {
                return Game.mapRecords[i];
            }
        }
        return null;
    }

    public static Item3 getRole(int index) {
        if (index < Game.mapRecords.length) {
            return Game.mapRecords[index];
        }
        return null;
    }

    public static MenuItem getCachedItem(String label) {
        return (MenuItem) Game.flagTable.get(label);
    }

    protected static MenuItem findItem(Script script, String label) {
        MenuItem item = getCachedItem(label);
        if (item == null) {
            item = searchItem(script, label);
        }
        return item;
    }

    protected static MenuItem searchItem(Script script, String label) {
        for (int i = 0; i < script.items.size(); ++i) {
            if (((MenuItem) script.items.elementAt(i)).label.equals(label)) {
                return (MenuItem) script.items.elementAt(i);
            }
        }
        for (int i = 0; i < script.sharedItems.size(); ++i) {
            if (((MenuItem) script.sharedItems.elementAt(i)).label.equals(label)) {
                return (MenuItem) script.sharedItems.elementAt(i);
            }
        }
        return null;
    }

    public static MenuItem resolveItem(Script script, String label) {
        MenuItem item = findItem(script, label);
        return item;
    }

    private static void layoutWrappedText(Script script, String text, int maxWidth) {
        String expanded = expandBrackets(script, text);
        int count = 0;
        for (int i = 0; i < expanded.length(); ++i) {
            if (CharTable.indexOfCode(expanded.charAt(i)) != -1) {
                ++count;
            }
        }
        Game.levels = new int[count];
        Game.counts = new int[count];
        int colorIndex = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < expanded.length(); ++i) {
            char current = expanded.charAt(i);
            int code = CharTable.indexOfCode(current);
            if (code != -1) {
                Game.levels[colorIndex] = CharTable.colors[code];
                Game.counts[colorIndex] = i - colorIndex;
                ++colorIndex;
            } else {
                buffer.append(current);
            }
        }
        Game.labels = MathUtil.wrapText(Game.smallFont, buffer.toString(), maxWidth);
        for (int line = 0; line < Game.labels.length; ++line) {
            if (Debug.debug) {
                System.out.println(Game.labels[line]);
            }
        }
    }

    private static void layoutTextFromSource(Script script, String text, int maxWidth) {
        String resolved = expandBrackets(script, text);
        Game.labels = wrapText(resolved, maxWidth);
    }

    private static void showWrappedText(String text, int maxWidth) {
        Game.labels = wrapText(text, maxWidth);
        for (int i = 0; i < Game.labels.length; ++i) {
            if (Debug.debug) {
                System.out.println(Game.labels[i]);
            }
        }
    }

    private static String[] wrapText(String text, int maxWidth) {
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (CharTable.indexOfCode(text.charAt(i)) != -1) {
                ++count;
            }
        }
        Game.levels = new int[count];
        Game.counts = new int[count];
        int colorIndex = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char current = text.charAt(i);
            int code = CharTable.indexOfCode(current);
            if (code != -1) {
                Game.levels[colorIndex] = CharTable.colors[code];
                Game.counts[colorIndex] = i - colorIndex;
                ++colorIndex;
            } else {
                buffer.append(current);
            }
        }
        return MathUtil.wrapTextAdaptive(Game.smallFont, buffer.toString());
    }

    // Replaces every "[label]" with the text of the matching menu item.
    public static String expandBrackets(Script script, String text) {
        if (text.indexOf('[') == -1) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int start = text.indexOf('[');
        int end = 0;
        buffer.append(text.substring(0, start));
        for (int i = start + 1; i < text.length(); ++i) {
            if (text.charAt(i) == ']') {
                end = i;
                MenuItem item = findItem(script, text.substring(start + 1, end));
                buffer.append(item.getText());
            }
            if (text.charAt(i) == '[') {
                start = i;
                buffer.append(text.substring(end + 1, start));
            }
        }
        buffer.append(text.substring(text.lastIndexOf(']') + 1));
        return buffer.toString();
    }

    public static void enqueueMessage(String label, boolean silent, boolean exclusive) {
        LoopingAnimation anim = new LoopingAnimation(label, silent);
        Game.queuedEvents.addElement(anim);
        if (exclusive && Game.queuedEvents.size() == 1) {
            GameMain.advanceToast();
        }
    }

    public static void enqueueMessageNoWait(String format, boolean addNewline) {
        Game.queuedEvents.addElement(new LoopingAnimation(format, true));
    }

    public static void addTextLine(String text) {
        Game.activeMenus.addElement(text);
        Game.loading = true;
        Game.frameCount = 31;
    }

    public static void setCursorPosition(MapScreen map, int a, int b, int c) {
        map.setEffect(a, b, c);
    }

    public static void enterMap(Script script, int dialogIndex, int z, String title) {
        String dialogTitle = null;
        // A trailing "[n]" in the title selects the text scale.
        if (title.indexOf("[") == -1) {
            dialogTitle = title;
            textScale = 5;
        } else {
            dialogTitle = title.substring(0, title.length() - 3);
            textScale = Integer.valueOf(title.substring(title.length() - 2, title.length() - 1)).intValue();
        }
        if (dialogIndex > -1) {
            String preview = Game.dialogs[dialogIndex].imageName;
            GameMain.overlayText = Game.dialogs[dialogIndex].overlayText;
            if (preview.equals("")) {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.release();
                    GameMain.spriteSheet = null;
                }
                GameMain.spriteSheet = new Animation("/H_06");
                GameMain.spriteSheet.advanceFrame(z, 1);
                MathUtil.setWrapWidths(GameMain.spriteSheet, z);
                GameMain.buttons = GameMain.spriteSheet.getFrame(z).currentFrame();
                layoutTextFromSource(script, dialogTitle, Game.screenWidth - (GameMain.sideMargin << 1));
            } else {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.release();
                    GameMain.spriteSheet = null;
                }
                GameMain.spriteSheet = new Animation("/" + preview);
                GameMain.spriteSheet.advanceFrame(z, 1);
                MathUtil.setWrapWidths(GameMain.spriteSheet, z);
                GameMain.buttons = GameMain.spriteSheet.getFrame(z).currentFrame();
                layoutTextFromSource(script, dialogTitle, Game.screenWidth - (GameMain.sideMargin << 1));
            }
        }
        Game.paused = true;
        GameMain.charsShown = 0;
        Game.resetState();
    }

    public static void enterMapById(int dialogIndex, int z, String title) {
        if (dialogIndex > -1) {
            String dialogTitle = Game.dialogs[dialogIndex].imageName;
            GameMain.overlayText = Game.dialogs[dialogIndex].overlayText;
            if (dialogTitle.equals("")) {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.release();
                    GameMain.spriteSheet = null;
                }
                GameMain.spriteSheet = new Animation("/H_06");
                GameMain.spriteSheet.advanceFrame(z, 1);
                MathUtil.setWrapWidths(GameMain.spriteSheet, z);
                GameMain.buttons = GameMain.spriteSheet.getFrame(z).currentFrame();
                showWrappedText(title, Game.screenWidth - (GameMain.sideMargin << 1));
            } else {
                if (GameMain.spriteSheet != null) {
                    GameMain.spriteSheet.release();
                    GameMain.spriteSheet = null;
                }
                GameMain.spriteSheet = new Animation("/" + dialogTitle);
                GameMain.spriteSheet.advanceFrame(z, 1);
                MathUtil.setWrapWidths(GameMain.spriteSheet, z);
                GameMain.buttons = GameMain.spriteSheet.getFrame(z).currentFrame();
                showWrappedText(title, Game.screenWidth - (GameMain.sideMargin << 1));
            }
        }
        GameMain.textShowing = true;
        GameMain.charsShown = 0;
        Game.resetState();
    }

    public static void showChifanMenu(Script script, String title, String leftText, String rightText) {
        if (GameMain.spriteSheet != null) {
            GameMain.spriteSheet.release();
            GameMain.spriteSheet = null;
        }
        GameMain.spriteSheet = new Animation("/CHIFAN");
        GameMain.spriteSheet.advanceFrame(0, 1);
        layoutWrappedText(script, "D" + title, Game.screenWidth - (GameMain.sideMargin << 1));
        Game.currentText = leftText;
        Game.pendingText = rightText;
        Game.hasPending = true;
        GameMain.charsShown = 0;
    }

    public static void startDialogue(Script script, String prefix, String[] quickResponses) {
        boolean missingColorCode = true;
        for (int i = 0; i < CharTable.colorCodes.length; ++i) {
            if (prefix.charAt(0) == CharTable.colorCodes[i]) {
                missingColorCode = false;
                break;
            }
        }
        if (missingColorCode) {
            prefix = 'D' + prefix;
        }
        layoutWrappedText(script, prefix, (Game.screenWidth >> 2) * 3 - (GameMain.sideMargin << 1));
        Game.messages = quickResponses;
        Game.busy = true;
    }

    public static void loadScript(GameMain game, Script script) {
        String imageName = script.getArg(0);
        if (!imageName.equals("")) {
            game.creditsSheet = new Animation("/" + imageName);
        }
        layoutWrappedText(script, script.getArg(1), Game.screenWidth - (GameMain.sideMargin << 1));
        Game.dirty = true;
        Game.column = 20;
        Game.row = Game.screenHeight;
    }

    public static void openScene(String path) {
        Script script = CardScreen.openScript("/" + path, Game.mainPlayer, false);
        script.autoRun = true;
        CardScreen.runScript(script);
    }

    public static void addRoleToMap(Level map, int x, int y, int width, int height, int type, boolean rotate, String script, int roleIndex, boolean loop) {
        Actor actor = map.spriteList.get(roleIndex);
        CardScreen.registerRole(script, actor, loop);
        if (Debug.debug) {
            System.out.println("find role " + actor.index);
        }
        MapEvent event = new MapEvent(rotate, actor);
        event.scriptName = script;
        event.rect = new Bounds(x, y, width, height);
        event.oneShot = loop;
        event.subType = type;
        map.effects.addElement(event);
    }

    public static void startTravel(GameMain game, String destination, int spawnX, int spawnY) {
        CardScreen.reset();
        game.mapScreen.map.loadMap(destination, spawnX, spawnY, false, true);
        game.mapScreen.clearMessageTimers();
    }

    public static void moveSelection(GameMain game, int offset) {
        game.actionScreen.setDirection(offset);
        if (game.mapScreen.equals(game.previousState)) {
            game.setGameState(game.mapScreen, false, false, true);
        } else {
            game.setGameState(game.mapScreen, true, true, true);
        }
    }

    public static void hideInactiveRoles(GameMain game, int unused) {
        for (int slot = 0; slot < Game.slotValid.length; ++slot) {
            if (!Game.slotValid[slot]) {
                game.actionScreen.hideRole(slot);
            }
        }
    }

    public static void cursorSelect(MapScreen map, int slot) {
        map.setMainHero(slot);
    }

    public static StartScreen loadScene(GameMain game, String path) {
        StartScreen pop = game.startScreen;
        if (!path.endsWith(".scene")) {
            path = path + ".scene";
        }
        try {
            DataInputStream in = MathUtil.openResourceStream("/" + path);
            pop.endFrame = in.readShort();
            String mapFile = in.readUTF();
            if (mapFile.equals("")) {
                pop.mode = 0;
                pop.restart = false;
            } else {
                pop.mode = 1;
                if (!mapFile.endsWith(".map")) {
                    mapFile = mapFile + ".map";
                }
                if (pop.game.mapScreen.map == null || !mapFile.equals(pop.game.mapScreen.map.mapName)) {
                    pop.session = new Level(pop.game.mapScreen);
                    pop.session.loadMap(mapFile, 0, 0, true, false);
                    pop.restart = true;
                } else {
                    pop.session = pop.game.mapScreen.map;
                    pop.session.isRestoring = true;
                    pop.restart = false;
                }
            }
            byte spriteCount = in.readByte();
            RouteSprite[] sprites = new RouteSprite[spriteCount];
            int midSize = 0, bgSize = 0, fgSize = 0;
            for (int i = 0; i < spriteCount; ++i) {
                RouteSprite sprite = new RouteSprite(i, pop);
                sprite.readFrom(in);
                sprites[i] = sprite;
                if (sprite.layer == 0) {
                    ++bgSize;
                } else if (sprite.layer == 1) {
                    ++midSize;
                } else {
                    ++fgSize;
                }
            }
            pop.decorations = sprites;
            pop.midground = new RouteSprite[midSize];
            pop.background = new RouteSprite[bgSize];
            pop.foreground = new RouteSprite[fgSize];
            int mid = 0, bg = 0, fg = 0;
            for (int i = 0; i < spriteCount; ++i) {
                if (sprites[i].layer == 1) {
                    pop.midground[mid] = sprites[i];
                    ++mid;
                } else if (sprites[i].layer == 0) {
                    pop.background[bg] = sprites[i];
                    ++bg;
                } else {
                    pop.foreground[fg] = sprites[i];
                    ++fg;
                }
            }
            if (pop.mode == 1) {
                pop.session.addObjects(pop.background, 0);
                pop.session.addObjects(pop.midground, 1);
                pop.session.addObjects(pop.foreground, 2);
            }
            byte eventCount = in.readByte();
            pop.actors = new BinaryRecord[eventCount];
            for (int i = 0; i < eventCount; ++i) {
                BinaryRecord event = null;
                byte type = in.readByte();
                switch (type) {
                    case 0:
                        event = new DialogEvent();
                        event.readFrom(in);
                        break;
                    case 1:
                        event = new SettingsRecord();
                        event.readFrom(in);
                        break;
                    default:
                        break;
                }
                pop.actors[i] = event;
            }
            pop.track = new EntryReader();
            pop.track.read(in, pop);
        } catch (Exception e) {
        }
        pop.running = true;
        pop.frame = 0;
        if (pop.restart) {
            pop.game.setGameState(pop.game.startScreen, true, true, true);
        } else {
            pop.game.setGameState(pop.game.startScreen, false, true, false);
        }
        Debug.cellWidth = 50;
        return game.startScreen;
    }

    public static void logNotImplemented() {
        if (Debug.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void logNotImplementedNote() {
        if (Debug.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void moveSprite(Actor actor, int dx, int dy) {
        actor.moveBy(dx, dy);
    }

    public static void placeDialogObject(MapScreen map, int a, int b, int c) {
        Enemy npc = new Enemy(map.getMainHero(), map.entityManager, map.map);
        String sheetName = "E0" + a;
        npc.loadStage(a, (b << 4) + 8, (c << 4) + 6);
        map.map.addMonster(npc);
        if (npc.monsterType >= 8) {
            map.map.inBattle = true;
            if (map.map.targetUnit == null) {
                map.map.targetUnit = npc;
                map.map.targetUnit.showSprite = false;
            }
        }
    }

    public static void setDirectionFour(GameMain game) {
        game.menuScreen.screenId = 13;
        game.setGameState(game.menuScreen, true, true, true);
    }

    public static void enableFlag(GameMain game) {
        game.battleScreen.battleStarted = true;
    }

    public static void setCamera(int duration, int shakeRate) {
        GameMain.shakeFrames = duration;
        GameMain.shakeStep = (byte) shakeRate;
        GameMain.shakeOffset = 0;
    }

    public static void setScrollPos(int pauseFrames, int offset) {
        GameMain.pauseFrames = pauseFrames;
        GameMain.counter = 0;
    }

    public static void setFlagsAndIndex(int intensity, int color1, int color2) {
        if (color2 == 0x654321) {
            GameMain.flashMode = 0;
        } else {
            GameMain.flashMode = 1;
        }
        GameMain.flashCounter = intensity << 1;
        GameMain.flashColor = color1;
        GameMain.flashColorAlt = color2;
    }

    public static void setStage(int num) {
        GameMain.effectCount = num;
    }

    public static void logNotImplementedFlag() {
        if (Debug.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void setFlag(GameMain game, boolean flag) {
        game.setHidden(flag);
    }

    public static void setDebugFlag(GameMain game, boolean debug) {
        game.mapScreen.map.inCutscene = debug;
    }

    public static void setViewport(GameMain game, int a, int b, int c, int d) {
        game.leftTarget = a * Game.screenWidth / 100;
        game.topTarget = b * Game.screenHeight / 100;
        game.targetX = c * Game.screenWidth / 100;
        game.targetY = d * Game.screenHeight / 100;
    }

    public static void setSpriteState(GameMain game, int spriteId, int frame) {
        if (frame > -1) {
            Actor sprite = game.mapScreen.map.spriteList.get(spriteId);
            if (sprite != null) {
                sprite.setFrame(frame);
            }
        }
    }

    public static void playMusic(GameMain game, String name, int flag) {
        if (game.musicPlayer != null) {
            game.musicPlayer.stop();
            game.musicPlayer.close();
            game.musicPlayer = null;
        }
        game.musicPlayer = new MusicPlayer(name, flag);
        game.musicPlayer.play();
    }

    public static void stopMusic(GameMain game) {
        if (game.musicPlayer != null) {
            game.musicPlayer.stop();
        }
    }

    public static void setItemFlag(GameMain game, int layer, int index, boolean visible) {
        switch (layer) {
            case 0:
                game.mapScreen.map.groundObjects[index].visible = visible;
                break;
            case 1:
                game.mapScreen.map.sortedObjects[index].visible = visible;
                break;
            case 2:
                game.mapScreen.map.overlayObjects[index].visible = visible;
                break;
        }
    }

    public static AnimatedSprite addLabel(GameMain game, String label, int type, int length, int speed, int layer, int extra) {
        AnimatedSprite sprite = new AnimatedSprite(label, extra, type);
        sprite.setPosition(length, speed);
        game.mapScreen.map.addObject(sprite, layer);
        return sprite;
    }

    public static SpriteEffect addButton(String sheetName, String title, int tags, int a, int b, int seq) {
        Animation sheet = new Animation("/" + sheetName);
        SpriteEffect button = new SpriteEffect(sheet, a, b, seq, tags);
        button.label = title;
        Game.pendingEvents.addElement(button);
        return button;
    }

    public static void centerCamera(GameMain game, int a, int b) {
        Game.scrollY = a - (Game.screenWidth + Level.getTileSize() >> 1) - game.mapScreen.map.cameraX;
        Game.selected = b - (Game.screenHeight + Level.getTileSizeValue() >> 1) - game.mapScreen.map.cameraY;
    }

    public static void moveSpriteTo(Actor actor, int x, int y) {
        actor.moveTo(x, y);
    }

    public static void centerCameraOn(GameMain game, int x, int y) {
        game.mapScreen.map.cameraX = x - (Game.lastMode >> 1);
        game.mapScreen.map.cameraY = y - (Game.screenHeight >> 1);
        game.mapScreen.map.clampCamera();
    }

}
