/*
 * Holds a quest's id, label, detail text and state; toString shows the label, and the first
 * constructor argument is discarded.
 */
package unnamed;

public final class Quest {
    public int id;
    public String label;
    public String detail;
    public int state;
    
    public Quest(final int n, final int id, final String label, final String detail) {
        this.id = id;
        this.label = label;
        this.detail = detail;
    }
    
    public final String toString() {
        return this.label;
    }
}
