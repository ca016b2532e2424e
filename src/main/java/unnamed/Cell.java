package unnamed;

/**
 * A rectangle of an animation frame, relative to the frame anchor.
 * kind 0 = attack box, 1 = hurt box, 4 = spawn point; other kinds are layout boxes.
 */
public final class Cell {
    public int kind;
    public int x;
    public int y;
    public int width;
    public int height;
}
