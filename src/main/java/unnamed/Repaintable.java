/*
 * Declares the repaint, stop and serviceRepaints calls that a drawing surface offers.
 */
package unnamed;

public interface Repaintable {

    void repaint();

    void stop();

    void serviceRepaints();
}
