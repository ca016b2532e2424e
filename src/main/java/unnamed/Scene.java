/*
 * Plays a scripted scene frame by frame. update fires each event whose frame equals the counter
 * and advances the counter up to endFrame. On finishing, it either frees the tile map and returns
 * to the map screen with all three flags set, or returns without them; in mode 1 it first removes
 * its three sprite layers from the map. paint finds the camera track entry that covers the current
 * frame, sets a frame rate interpolated across that entry, and draws the tile map or the three
 * sprite layers through a centred clip window.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Special Scene.
 * a scene screen that, when finished, either restarts the map
 * or removes its objects from the map, and returns to the stored screen.
 *
 */
public final class Scene implements GameScene {

    public GameMain game;

    public CameraTrack track;
    public SceneEvent[] events;

    public RouteSprite[] background;
    public RouteSprite[] midground;
    public RouteSprite[] foreground;
    public RouteSprite[] sprites;

    private GameScene returnScreen;

    public int frame;
    public int endFrame;

    public boolean running;
    public boolean restart;

    public int mode;

    public TileMap session;

    public Scene(GameMain m)
    {
        game = m;
        // The return screen is taken from the map manager reference at construction time.
        returnScreen = m.mapManager;
    }
    public final void init() {
    }

    public final void handlePointer(int x, int y) {
    }

    public final void writeState(RecordStorage r)
    {
    }

    public final void readState(DataInputStream in)
    {
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xFF000000);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        if(track != null)
        {
            CameraTrack loader = track;
            int frame = this.frame;

            // entry covering the current frame
            TrackEntry e = null;
            // The first entry whose inclusive [startFrame, endFrame] range holds the frame is
            // used; with no match, only the black fill is drawn.
            for(int j=0; j<loader.entries.length; j++){
            	TrackEntry k = loader.entries[j];
            	if(k.startFrame <= frame && k.endFrame >= frame){
            		e = k;
            		break;
            	}
            }
            
            if(e != null)
            {
                // Linear interpolation: an entry spanning frames 10 to 20 with rates 100 to 200
                // gives 100 + 5*100/10 = 150 at frame 15; a one-frame entry uses startRate and
                // avoids dividing by zero.
                int frameRate = e.endFrame == e.startFrame ? e.startRate : e.startRate + (frame-e.startFrame)*(e.endRate-e.startRate)/(e.endFrame-e.startFrame);
                GameState.setFrameRate(frameRate);

                // Entry sizes are percentages of the screen, so 50 on a 240-pixel-wide screen
                // gives 120.
                int width = e.width * GameState.screenWidth/100;
                int height = e.height * GameState.screenHeight/100;

                Point nextPos = e.positionAt(frame);
                if(nextPos != null)
                {
                    // -width>>1 is minus half the width (120 gives -60), so the track point ends
                    // up at the centre of the view.
                    nextPos.x += -width>>1;
                    nextPos.y += -height>>1;

                    // Precedence makes this (screenWidth - width) >> 1, which centres the window:
                    // 240 and 120 give x 60.
                    g.setClip(GameState.screenWidth - width>>1, GameState.screenHeight - height>>1, width, height);

                    if (loader.scene.mode == 1) {

                        // Marking the sprites, ground and overlay dirty forces the tile map to
                        // repaint fully at the new camera position on each frame.
                        loader.session.markSpritesDirty();
                        loader.session.groundDirty = true;
                        loader.session.overlayDirty = true;
                        loader.session.setCameraClamped(nextPos.x, nextPos.y);
                        loader.session.paint(g, 0, 0, false);
                    } else {
                        Scene scene = loader.scene;
                        int xPos = nextPos.x;
                        int yPos = nextPos.y;
                        // The layers are drawn back to front, each offset by the camera position.
                        for(int j=0; j<scene.background.length; j++) scene.background[j].draw(g, xPos, yPos);
                        for(int j=0; j<scene.midground.length; j++) scene.midground[j].draw(g, xPos, yPos);
                        for(int j=0; j<scene.foreground.length; j++) scene.foreground[j].draw(g, xPos, yPos);
                    }
                }
            }
        }
    }

    public final void dispose() {
        if(events != null)
        {
            for(int i=0; i<events.length; i++)
            {
                events[i] = null;
            }
            events = null;
        }

        CameraTrack loader = track;
        for(int i=0; i<loader.entries.length; i++){
        	loader.entries[i] = null;
        }
        loader.entries = null;
        track = null;
    }

    public final void update() {
        // Nothing advances while a dialogue is open, so the events and the counter wait.
        if(running && !GameState.dialogueOpen)
        {
            if(events != null)
            {
                for(int i=0; i<events.length; i++)
                {
                    // Events match an exact frame and the counter only rises, so each event fires
                    // once per play, in array order.
                    if(events[i].frame == frame)
                    {
                        events[i].update();
                    }
                }
            }

            if(frame < endFrame)
            {
                frame++;
            }
            else
            {
                running = false;

                if(restart)
                {
                    // The map data is freed and the reference dropped before gc, so memory can be
                    // reclaimed before the return screen is set up with all three flags true.
                    session.freeMapData();
                    session = null;
                    System.gc();
                    game.setGameState(returnScreen, true, true, true);
                }
                else
                {
                    // In mode 1, the scene's three layers are taken out of the session map as
                    // layers 0, 1 and 2.
                    if(mode == 1)
                    {
                        session.markSpritesDirty();
                        session.removeObjects(background, 0);
                        session.removeObjects(midground, 1);
                        session.removeObjects(foreground, 2);
                        session.sceneBackdrop = false;
                        session = null;
                        System.gc();
                    }
                    game.setGameState(returnScreen, false, false, false);
                }
                
                // Animation step and frame delay are reset to 100 and 80 after either ending.
                GameConfig.animStep = 100;
                GameConfig.frameDelay = 80;
            }
        }
    }
}
