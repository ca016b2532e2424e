/*
 * A sprite that always reports itself as solid and can be opened once. The first interact switches
 * it to frame 1. Later calls queue a toast instead. Both paths reset key state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TreasureChest extends Sprite {
    private boolean opened;
    private int frameIndex;
    
    /**
     * With GameConfig.verbose on, a green box two pixels larger than a tile on each side is drawn
     * at the map origin, offset by the camera.
     */
    public final void draw(final Graphics graphics, final int camX, final int camY) {
        if (GameConfig.verbose) {
            graphics.setColor(-16711936);
            graphics.fillRect(0 * TileMap.tileSize - camX - 2, 0 * TileMap.tileSize - camY - 2, TileMap.tileSize + 4, TileMap.tileSize + 4);
        }
        if (this.visible) {
            // frameIndex is 0 until the first interact and 1 afterwards, which selects the shown
            // frame.
            this.anim.advanceFrame(this.frameIndex, -1);
            this.anim.paint(graphics, this.x - camX, this.getBaseY() - camY);
        }
    }
    
    public final boolean isSolid(final TileMap map) {
        return true;
    }
    
    public final void interact() {
        if (this.opened) {
            GameState.toastQueue.addElement(new Toast("D箱子是开着的", 1500, true));
            GameState.resetKeys();
            return;
        }
        this.opened = true;
        this.frameIndex = 1;
        GameState.resetKeys();
    }
    
    @Override
    public final void pause() {
    }
    
    @Override
    public final void resume() {
    }
    
    static {
        final String[] array = { "宝箱", "宝箱", "宝箱" };
        final String s = "/";
        new StringBuffer().append(s).append(GameConfig.startMap).toString();
    }
}
