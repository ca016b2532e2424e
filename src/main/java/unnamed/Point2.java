package unnamed;

public final class Point2 {
    public Point stats;
    public int posX;
    public int posY;
    
    public Point2() {
        this.stats = new Point();
    }
}
