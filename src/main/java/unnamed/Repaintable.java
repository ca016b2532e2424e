package unnamed;

public interface Repaintable {

    void repaint();

    void update();

    void serviceRepaints();
}
