/*
 * Pairs a position with sequence and time values; its Point is made in the constructor.
 */
package unnamed;

public final class Waypoint {
    public Point position;
    public int sequence;
    public int time;
    
    public Waypoint() {
        this.position = new Point();
    }
}
