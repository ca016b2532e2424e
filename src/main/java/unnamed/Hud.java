/*
 * Static helpers that script commands call to change game state. They cover dialogue, prompts,
 * choice menus and credits; toast and banner queues; scene loading; travel, saving and loading;
 * and sprite, camera, screen effect and music control. Boxed text follows one path: expandBrackets
 * replaces each "[label]" with a variable's text, then color code characters are stripped into
 * GameState.textColors and colorOffsets, and the remaining text is wrapped into
 * GameState.textLines. The class keeps almost no state of its own and works by writing fields on
 * GameState, GameMain or the game objects passed in.
 */
package unnamed;

import java.io.DataInputStream;

public final class Hud {

    /**
     * Key that dismisses the current dialogue; showDialogue overwrites it on each call.
     */
    public static int closeKey = 9;

    /**
     * Linear search by label that returns the first match, or null when none matches.
     */
    public static Quest findQuestByName(String name) {
        for (int i = 0; i < GameState.quests.length; ++i) {
            if (GameState.quests[i].label.equals(name)) {
                return GameState.quests[i];
            }
        }
        return null;
    }

    /**
     * Indexes at or past the end of GameState.quests give null.
     */
    public static Quest getQuest(int index) {
        if (index < GameState.quests.length) {
            return GameState.quests[index];
        }
        return null;
    }

    public static ScriptVariable getGlobalVariable(String label) {
        return (ScriptVariable) GameState.globalVariables.get(label);
    }

    /**
     * A global variable wins over a script variable with the same label. Within the script, its
     * own variables are checked before its shared ones.
     */
    protected static ScriptVariable findVariable(Script script, String label) {
        ScriptVariable item = getGlobalVariable(label);
        if (item == null) {
            item = findScriptVariable(script, label);
        }
        return item;
    }

    protected static ScriptVariable findScriptVariable(Script script, String label) {
        for (int i = 0; i < script.variables.size(); ++i) {
            if (((ScriptVariable) script.variables.elementAt(i)).label.equals(label)) {
                return (ScriptVariable) script.variables.elementAt(i);
            }
        }
        for (int i = 0; i < script.sharedVariables.size(); ++i) {
            if (((ScriptVariable) script.sharedVariables.elementAt(i)).label.equals(label)) {
                return (ScriptVariable) script.sharedVariables.elementAt(i);
            }
        }
        return null;
    }

    public static ScriptVariable resolveVariable(Script script, String label) {
        return findVariable(script, label);
    }

    /**
     * The first pass counts color codes so the arrays are sized exactly. The second pass records
     * each code's color and the point in the stripped text where it applies.
     */
    private static void layoutWrappedText(Script script, String text, int maxWidth) {
        String expanded = expandBrackets(script, text);
        int count = 0;
        for (int i = 0; i < expanded.length(); ++i) {
            if (ColorPalette.indexOfCode(expanded.charAt(i)) != -1) {
                ++count;
            }
        }
        GameState.textColors = new int[count];
        GameState.colorOffsets = new int[count];
        int colorIndex = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < expanded.length(); ++i) {
            char current = expanded.charAt(i);
            int code = ColorPalette.indexOfCode(current);
            if (code != -1) {
                GameState.textColors[colorIndex] = ColorPalette.colors[code];
                // Subtracting the number of codes already removed maps i to an index in the
                // stripped text. A code at i=7 after two earlier codes gets offset 5.
                GameState.colorOffsets[colorIndex] = i - colorIndex;
                ++colorIndex;
            } else {
                buffer.append(current);
            }
        }
        // Wrapping runs on the stripped text, so color codes take no width.
        GameState.textLines = GameUtils.wrapText(GameState.smallFont, buffer.toString(), maxWidth);
        for (int line = 0; line < GameState.textLines.length; ++line) {
            if (GameConfig.debug) {
                System.out.println(GameState.textLines[line]);
            }
        }
    }

    /**
     * Expands brackets, then lays out through the private wrapText, which also refills the color
     * arrays.
     */
    private static void layoutTextFromSource(Script script, String text, int maxWidth) {
        String resolved = expandBrackets(script, text);
        GameState.textLines = wrapText(resolved, maxWidth);
    }

    private static void showWrappedText(String text, int maxWidth) {
        GameState.textLines = wrapText(text, maxWidth);
        for (int i = 0; i < GameState.textLines.length; ++i) {
            if (GameConfig.debug) {
                System.out.println(GameState.textLines[i]);
            }
        }
    }

    /**
     * Returns the lines rather than storing them; callers assign the result to
     * GameState.textLines. The color arrays are replaced as a side effect.
     */
    private static String[] wrapText(String text, int maxWidth) {
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (ColorPalette.indexOfCode(text.charAt(i)) != -1) {
                ++count;
            }
        }
        GameState.textColors = new int[count];
        GameState.colorOffsets = new int[count];
        int colorIndex = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char current = text.charAt(i);
            int code = ColorPalette.indexOfCode(current);
            if (code != -1) {
                GameState.textColors[colorIndex] = ColorPalette.colors[code];
                GameState.colorOffsets[colorIndex] = i - colorIndex;
                ++colorIndex;
            } else {
                buffer.append(current);
            }
        }
        // Wraps the stripped text with GameUtils.wrapTextAdaptive.
        return GameUtils.wrapTextAdaptive(GameState.smallFont, buffer.toString());
    }

    // Replaces every "[label]" with the text of the matching menu item.
    public static String expandBrackets(Script script, String text) {
        // Text with no '[' is returned unchanged, without any variable lookups.
        if (text.indexOf('[') == -1) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int start = text.indexOf('[');
        int end = 0;
        buffer.append(text.substring(0, start));
        // Each ']' appends the variable named since the last '[', and each later '[' appends the
        // literal text between the previous ']' and itself. Example: "a[x]b[y]c" yields "a", x's
        // text, "b" and y's text, and the tail after the last ']' adds "c".
        for (int i = start + 1; i < text.length(); ++i) {
            if (text.charAt(i) == ']') {
                end = i;
                ScriptVariable item = findVariable(script, text.substring(start + 1, end));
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

    /**
     * silent is passed to the Toast. When exclusive is set and this toast is the only one queued,
     * advanceToast is called at once; otherwise it waits behind earlier toasts.
     */
    public static void enqueueMessage(String label, boolean silent, boolean exclusive) {
        Toast anim = new Toast(label, silent);
        GameState.toastQueue.addElement(anim);
        if (exclusive && GameState.toastQueue.size() == 1) {
            GameMain.advanceToast();
        }
    }

    /**
     * Always queued as silent, and it never starts display itself.
     */
    public static void enqueueMessageNoWait(String text, boolean unused) {
        GameState.toastQueue.addElement(new Toast(text, true));
    }

    public static void addBanner(String text) {
        GameState.bannerQueue.addElement(text);
        GameState.bannerShowing = true;
        // The banner countdown restarts at 31 on every add, even when a banner is already showing.
        GameState.bannerTimer = 31;
    }

    public static void setWeather(MapManager map, int type, int amount, int speed) {
        map.setWeather(type, amount, speed);
    }

    public static void showDialogue(Script script, int speakerIndex, int frame, String rawText) {
        String text = null;
        // A trailing "[n]" in the text names the key that closes the box (5 when none).
        if (rawText.indexOf("[") == -1) {
            text = rawText;
            closeKey = 5;
        } else {
            // "Hello[5]" becomes the text "Hello" with closeKey 5. Only the single character
            // before the final ']' is parsed, so the suffix must be exactly three characters long.
            text = rawText.substring(0, rawText.length() - 3);
            closeKey = Integer.valueOf(rawText.substring(rawText.length() - 2, rawText.length() - 1)).intValue();
        }
        // With a negative speaker index, the sheet and text lines from the previous box stay as
        // they were. Only the open flag, reveal count and keys are reset.
        if (speakerIndex > -1) {
            String portrait = GameState.speakers[speakerIndex].portrait;
            GameMain.speakerName = GameState.speakers[speakerIndex].name;
            // An empty portrait falls back to the "/H_06" sheet; apart from the sheet name, both
            // branches run the same steps.
            if (portrait.equals("")) {
                // The old sheet is released before a new one replaces it.
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.release();
                    GameMain.dialogueSheet = null;
                }
                GameMain.dialogueSheet = new AnimationPlayer("/H_06");
                GameMain.dialogueSheet.advanceFrame(frame, 1);
                GameUtils.setWrapWidths(GameMain.dialogueSheet, frame);
                GameMain.dialogueCells = GameMain.dialogueSheet.getFrame(frame).getCells();
                // Text width is the screen width less one margin on each side: 240 with sideMargin
                // 10 gives 220.
                layoutTextFromSource(script, text, GameState.screenWidth - (GameMain.sideMargin << 1));
            } else {
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.release();
                    GameMain.dialogueSheet = null;
                }
                GameMain.dialogueSheet = new AnimationPlayer("/" + portrait);
                GameMain.dialogueSheet.advanceFrame(frame, 1);
                GameUtils.setWrapWidths(GameMain.dialogueSheet, frame);
                GameMain.dialogueCells = GameMain.dialogueSheet.getFrame(frame).getCells();
                layoutTextFromSource(script, text, GameState.screenWidth - (GameMain.sideMargin << 1));
            }
        }
        GameState.dialogueOpen = true;
        // Zeroing charsShown restarts the character-by-character reveal, and resetKeys clears keys
        // held from before the box opened.
        GameMain.charsShown = 0;
        GameState.resetKeys();
    }

    /**
     * Same set-up as showDialogue, but the text gets no bracket expansion, no closeKey suffix is
     * read, and textShowing is set instead of dialogueOpen.
     */
    public static void showFramedDialogue(int speakerIndex, int frame, String text) {
        if (speakerIndex > -1) {
            String portrait = GameState.speakers[speakerIndex].portrait;
            GameMain.speakerName = GameState.speakers[speakerIndex].name;
            if (portrait.equals("")) {
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.release();
                    GameMain.dialogueSheet = null;
                }
                GameMain.dialogueSheet = new AnimationPlayer("/H_06");
                GameMain.dialogueSheet.advanceFrame(frame, 1);
                GameUtils.setWrapWidths(GameMain.dialogueSheet, frame);
                GameMain.dialogueCells = GameMain.dialogueSheet.getFrame(frame).getCells();
                showWrappedText(text, GameState.screenWidth - (GameMain.sideMargin << 1));
            } else {
                if (GameMain.dialogueSheet != null) {
                    GameMain.dialogueSheet.release();
                    GameMain.dialogueSheet = null;
                }
                GameMain.dialogueSheet = new AnimationPlayer("/" + portrait);
                GameMain.dialogueSheet.advanceFrame(frame, 1);
                GameUtils.setWrapWidths(GameMain.dialogueSheet, frame);
                GameMain.dialogueCells = GameMain.dialogueSheet.getFrame(frame).getCells();
                showWrappedText(text, GameState.screenWidth - (GameMain.sideMargin << 1));
            }
        }
        GameMain.textShowing = true;
        GameMain.charsShown = 0;
        GameState.resetKeys();
    }

    /**
     * Always uses the "/CHIFAN" sheet at frame 0. "D" is prepended to the title before layout, and
     * leftText and rightText are stored for the two prompt choices.
     */
    public static void showPrompt(Script script, String title, String leftText, String rightText) {
        if (GameMain.dialogueSheet != null) {
            GameMain.dialogueSheet.release();
            GameMain.dialogueSheet = null;
        }
        GameMain.dialogueSheet = new AnimationPlayer("/CHIFAN");
        GameMain.dialogueSheet.advanceFrame(0, 1);
        layoutWrappedText(script, "D" + title, GameState.screenWidth - (GameMain.sideMargin << 1));
        GameState.promptLeft = leftText;
        GameState.promptRight = rightText;
        GameState.promptOpen = true;
        GameMain.charsShown = 0;
    }

    public static void showChoiceMenu(Script script, String question, String[] options) {
        // "D" is prepended only when the first character is not already one of
        // ColorPalette.colorCodes.
        boolean missingColorCode = true;
        for (int i = 0; i < ColorPalette.colorCodes.length; ++i) {
            if (question.charAt(0) == ColorPalette.colorCodes[i]) {
                missingColorCode = false;
                break;
            }
        }
        if (missingColorCode) {
            question = 'D' + question;
        }
        // Choice text wraps to three quarters of the screen minus both margins: a 240-wide screen
        // gives 180 less twice sideMargin.
        layoutWrappedText(script, question, (GameState.screenWidth >> 2) * 3 - (GameMain.sideMargin << 1));
        GameState.choiceOptions = options;
        GameState.choiceOpen = true;
    }

    public static void showCredits(GameMain game, Script script) {
        String imageName = script.getArg(0);
        // An empty first argument keeps whatever creditsSheet was already set.
        if (!imageName.equals("")) {
            game.creditsSheet = new AnimationPlayer("/" + imageName);
        }
        layoutWrappedText(script, script.getArg(1), GameState.screenWidth - (GameMain.sideMargin << 1));
        GameState.creditsShowing = true;
        GameState.creditsX = 20;
        // Starting at screenHeight places the text just below the bottom edge.
        GameState.creditsY = GameState.screenHeight;
    }

    public static void startScript(String path) {
        Script script = ScriptManager.loadScript("/" + path, GameState.mainPlayer, false);
        // autoRun is set before runScript so the script starts with it in place.
        script.autoRun = true;
        ScriptManager.runScript(script);
    }

    /**
     * The loop flag goes both to registerRole and to the event's oneShot field. The event covers
     * the given rectangle and is appended to the map's events.
     */
    public static void addRoleTrigger(TileMap map, int x, int y, int width, int height, int type, boolean rotate, String script, int roleIndex, boolean loop) {
        Sprite actor = map.spriteList.find(roleIndex);
        ScriptManager.registerRole(script, actor, loop);
        if (GameConfig.debug) {
            System.out.println("find role " + actor.index);
        }
        MapEvent event = new MapEvent(rotate, actor);
        event.scriptName = script;
        event.rect = new Bounds(x, y, width, height);
        event.oneShot = loop;
        event.subType = type;
        map.events.addElement(event);
    }

    public static void startTravel(GameMain game, String destination, int spawnX, int spawnY) {
        // Scripts are reset before the new map loads, and message timers are cleared after it.
        ScriptManager.reset();
        game.mapManager.map.loadMap(destination, spawnX, spawnY, false, true);
        game.mapManager.clearMessageTimers();
    }

    public static void loadGame(GameMain game, int slot) {
        // On failure, a silent, non-exclusive toast is queued and the game state stays unchanged.
        if (!game.saveManager.loadGame(slot)) {
            enqueueMessage("读取失败", true, false);
        } else if (game.mapManager.equals(game.previousState)) {
            game.setGameState(game.mapManager, false, false, true);
        } else {
            game.setGameState(game.mapManager, true, true, true);
        }
    }

    public static void saveToEmptySlots(GameMain game, int unused) {
        // Writes a save to each slot marked not valid and leaves slots holding a valid save alone.
        for (int slot = 0; slot < GameState.slotValid.length; ++slot) {
            if (!GameState.slotValid[slot]) {
                game.saveManager.saveGame(slot);
            }
        }
    }

    public static void setMainHero(MapManager map, int slot) {
        map.setMainHero(slot);
    }

    /**
     * Fills the shared game.cutscene from a ".scene" resource and switches to it. The stream
     * holds, in order: a short end frame, a map file name, a byte sprite count and the sprites, a
     * byte event count and the events, then a camera track.
     */
    public static Scene loadScene(GameMain game, String path) {
        Scene scene = game.cutscene;
        if (!path.endsWith(".scene")) {
            path = path + ".scene";
        }
        try {
            DataInputStream in = GameUtils.openResourceStream("/" + path);
            scene.endFrame = in.readShort();
            String mapFile = in.readUTF();
            // An empty map name selects mode 0, which uses no map. Any other name selects mode 1,
            // and ".map" is appended if it is missing.
            if (mapFile.equals("")) {
                scene.mode = 0;
                scene.restart = false;
            } else {
                scene.mode = 1;
                if (!mapFile.endsWith(".map")) {
                    mapFile = mapFile + ".map";
                }
                // When the names match, the current map is reused with sceneBackdrop set. A
                // different or absent map is loaded into a new TileMap, and restart is set so the
                // state switch below uses all three flags.
                if (scene.game.mapManager.map == null || !mapFile.equals(scene.game.mapManager.map.mapName)) {
                    scene.session = new TileMap(scene.game.mapManager);
                    scene.session.loadMap(mapFile, 0, 0, true, false);
                    scene.restart = true;
                } else {
                    scene.session = scene.game.mapManager.map;
                    scene.session.sceneBackdrop = true;
                    scene.restart = false;
                }
            }
            byte spriteCount = in.readByte();
            RouteSprite[] sprites = new RouteSprite[spriteCount];
            int midSize = 0, bgSize = 0, fgSize = 0;
            // Layer 0 is background, 1 is midground and any other value is foreground. These
            // counts size the layer arrays that the second loop fills.
            for (int i = 0; i < spriteCount; ++i) {
                RouteSprite sprite = new RouteSprite(i, scene);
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
            scene.sprites = sprites;
            scene.midground = new RouteSprite[midSize];
            scene.background = new RouteSprite[bgSize];
            scene.foreground = new RouteSprite[fgSize];
            int mid = 0, bg = 0, fg = 0;
            for (int i = 0; i < spriteCount; ++i) {
                if (sprites[i].layer == 1) {
                    scene.midground[mid] = sprites[i];
                    ++mid;
                } else if (sprites[i].layer == 0) {
                    scene.background[bg] = sprites[i];
                    ++bg;
                } else {
                    scene.foreground[fg] = sprites[i];
                    ++fg;
                }
            }
            // Only mode 1 has a map to receive the layered sprites.
            if (scene.mode == 1) {
                scene.session.addObjects(scene.background, 0);
                scene.session.addObjects(scene.midground, 1);
                scene.session.addObjects(scene.foreground, 2);
            }
            byte eventCount = in.readByte();
            scene.events = new SceneEvent[eventCount];
            for (int i = 0; i < eventCount; ++i) {
                SceneEvent event = null;
                byte type = in.readByte();
                // Type 0 is a dialog event and 1 an effect event; any other type leaves a null
                // entry in scene.events.
                switch (type) {
                    case 0:
                        event = new DialogEvent();
                        event.readFrom(in);
                        break;
                    case 1:
                        event = new EffectEvent();
                        event.readFrom(in);
                        break;
                    default:
                        break;
                }
                scene.events[i] = event;
            }
            scene.track = new CameraTrack();
            scene.track.read(in, scene);
            in.close();
        } catch (Exception e) {
        }
        // Any exception while reading is caught above, and the scene still starts with whatever
        // fields were set so far.
        scene.running = true;
        scene.frame = 0;
        if (scene.restart) {
            scene.game.setGameState(scene.game.cutscene, true, true, true);
        } else {
            scene.game.setGameState(scene.game.cutscene, false, true, false);
        }
        // GameConfig.animStep is set to 50 once the cutscene state is entered.
        GameConfig.animStep = 50;
        return game.cutscene;
    }

    public static void logNotImplemented() {
        if (GameConfig.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void logNotImplementedNote() {
        if (GameConfig.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void moveSprite(Sprite actor, int dx, int dy) {
        actor.moveBy(dx, dy);
    }

    public static void spawnMonster(MapManager map, int type, int column, int row) {
        Enemy npc = new Enemy(map.getMainHero(), map.world, map.map);
        String sheetName = "E0" + type;
        // Tile coordinates become pixels at 16 per tile plus an offset: column 3, row 2 gives (56,
        // 38).
        npc.loadStage(type, (column << 4) + 8, (row << 4) + 6);
        map.map.addMonster(npc);
        // A monster type of 8 or more puts the map in battle. The first such monster becomes
        // targetUnit with its HP bar hidden, and later ones leave the target as it is.
        if (npc.monsterType >= 8) {
            map.map.inBattle = true;
            if (map.map.targetUnit == null) {
                map.map.targetUnit = npc;
                map.map.targetUnit.showHpBar = false;
            }
        }
    }

    public static void showGameOver(GameMain game) {
        // Menu state 13 is set before the switch so the menu screen opens in that state.
        game.menuScreen.state = 13;
        game.setGameState(game.menuScreen, true, true, true);
    }

    public static void enableNewGamePlus(GameMain game) {
        game.worldMapScreen.newGamePlus = true;
    }

    public static void shakeScreen(int duration, int shakeRate) {
        // shakeOffset starts at 0 for each new shake.
        GameMain.shakeFrames = duration;
        GameMain.shakeStep = (byte) shakeRate;
        GameMain.shakeOffset = 0;
    }

    public static void setHitPause(int pauseFrames, int offset) {
        // counter restarts at 0 with each pause.
        GameMain.pauseFrames = pauseFrames;
        GameMain.counter = 0;
    }

    public static void flashScreen(int intensity, int color1, int color2) {
        // flashMode is 0 only when color2 is exactly 0x654321, and 1 for any other value.
        if (color2 == 0x654321) {
            GameMain.flashMode = 0;
        } else {
            GameMain.flashMode = 1;
        }
        // The counter is twice the intensity: 5 gives 10.
        GameMain.flashCounter = intensity << 1;
        GameMain.flashColor = color1;
        GameMain.flashColorAlt = color2;
    }

    public static void setEffectCount(int num) {
        GameMain.effectCount = num;
    }

    public static void logNotImplementedFlag() {
        if (GameConfig.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void setSceneHidden(GameMain game, boolean hidden) {
        game.setHidden(hidden);
    }

    public static void setInCutscene(GameMain game, boolean inCutscene) {
        game.mapManager.map.inCutscene = inCutscene;
    }

    public static void setViewport(GameMain game, int left, int top, int right, int bottom) {
        // Arguments are percentages of the screen, with integer division truncating: left 10 on a
        // 240-wide screen gives 24.
        game.leftTarget = left * GameState.screenWidth / 100;
        game.topTarget = top * GameState.screenHeight / 100;
        game.rightTarget = right * GameState.screenWidth / 100;
        game.bottomTarget = bottom * GameState.screenHeight / 100;
    }

    public static void setSpriteFrame(GameMain game, int spriteId, int frame) {
        // A negative frame or an unknown sprite id does nothing.
        if (frame > -1) {
            Sprite sprite = game.mapManager.map.spriteList.find(spriteId);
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
        game.musicPlayer = new MidiPlayer(name, flag);
        game.musicPlayer.play();
    }

    public static void stopMusic(GameMain game) {
        // Only stops playback; the player stays in game.musicPlayer.
        if (game.musicPlayer != null) {
            game.musicPlayer.stop();
        }
    }

    // a town's shop (GameMenuScreen state 28, at the town price) or blacksmith (state 26), as the system menu opens the portable shop
    public static void openShop(GameMain game, int page) {
        game.setGameState(game.gameMenuScreen, false, true, true);
        game.gameMenuScreen.setState(page);
        game.gameMenuScreen.priceMode = false;
    }

    public static void setObjectVisible(GameMain game, int layer, int index, boolean visible) {
        // Layer 0 is groundObjects, 1 is sortedObjects and 2 is overlayObjects; other layers are
        // ignored.
        switch (layer) {
            case 0:
                game.mapManager.map.groundObjects[index].visible = visible;
                break;
            case 1:
                game.mapManager.map.sortedObjects[index].visible = visible;
                break;
            case 2:
                game.mapManager.map.overlayObjects[index].visible = visible;
                break;
        }
    }

    public static AnimatedSprite addAnimatedSprite(GameMain game, String label, int type, int length, int speed, int layer, int extra) {
        AnimatedSprite sprite = new AnimatedSprite(label, extra, type);
        sprite.setPosition(length, speed);
        game.mapManager.map.addObject(sprite, layer);
        return sprite;
    }

    public static SpriteEffect addScreenEffect(String sheetName, String title, int tags, int a, int b, int seq) {
        // A new AnimationPlayer is made on each call. The effect is appended to
        // GameState.screenEffects and returned so the caller can keep changing it.
        AnimationPlayer sheet = new AnimationPlayer("/" + sheetName);
        SpriteEffect button = new SpriteEffect(sheet, a, b, seq, tags);
        button.name = title;
        GameState.screenEffects.addElement(button);
        return button;
    }

    public static void setCameraOffset(GameMain game, int x, int y) {
        // The shift applies after the addition, so half of (screenWidth + tile size) is taken.
        // With x=300, width 240, tile 16 and cameraX 100, this gives 300 - 128 - 100 = 72.
        GameState.cameraOffsetX = x - (GameState.screenWidth + TileMap.getTileSize() >> 1) - game.mapManager.map.cameraX;
        GameState.cameraOffsetY = y - (GameState.screenHeight + TileMap.getTileSizeValue() >> 1) - game.mapManager.map.cameraY;
    }

    public static void moveSpriteTo(Sprite actor, int x, int y) {
        actor.walkTo(x, y);
    }

    public static void centerCameraOn(GameMain game, int x, int y) {
        // x is centred with canvasWidth but y with screenHeight, and clampCamera then adjusts the
        // result.
        game.mapManager.map.cameraX = x - (GameState.canvasWidth >> 1);
        game.mapManager.map.cameraY = y - (GameState.screenHeight >> 1);
        game.mapManager.map.clampCamera();
    }

}
