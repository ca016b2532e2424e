package unnamed;

public final class DirectionalTrigger implements Behavior {
    private int startX;
    private int startY;
    private Sprite screen;
    private int range;
    
    public DirectionalTrigger(final Sprite screen) {
        this.range = 32;
        this.screen = screen;
        this.startX = screen.x;
        this.startY = screen.y;
    }
    
    @Override
    public final boolean update(final TileMap mapScreen2) {
        // wander in a random direction while staying within range of the start point
        switch (GameUtils.nextPositiveInt() % 4) {
            case 0: {
                if (this.screen.y - this.startY < this.range) {
                    this.screen.moveDown(mapScreen2, true);
                    break;
                }
                break;
            }
            case 1: {
                if (this.startY - this.screen.y < this.range) {
                    this.screen.moveUp(mapScreen2, true);
                    break;
                }
                break;
            }
            case 2: {
                if (this.startX - this.screen.x < this.range) {
                    this.screen.moveLeft(mapScreen2, true);
                    break;
                }
                break;
            }
            case 3: {
                if (this.screen.x - this.startX < this.range) {
                    this.screen.moveRight(mapScreen2, true);
                    break;
                }
                break;
            }
        }
        return true;
    }
}
