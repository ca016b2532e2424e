package unnamed;

/**
 * A rectangle of an animation frame, relative to the frame anchor.
 * kind 0 = body (where it is hit), 1 to 3 = strikes (what hits a body), 4 = spawn point; other kinds are layout boxes.
 */
public final class Cell {
    public int kind;
    /**
     * Offsets from the frame anchor. Frame reads all four as signed shorts.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
