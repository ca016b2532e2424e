package unnamed;

/**
 * A named integer variable of the scripts. Global ones are kept in GameState.flagTable (saved with the game),
 * the others in a Script's items or sharedItems.
 */
public final class MenuItem {
    public String label;
    private int value;

    public MenuItem(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public final int getIndex() {
        return this.value;
    }

    public final void setIndex(int value) {
        this.value = value;
    }

    /** The text that replaces "[label]" in dialogue text. */
    public final String getText() {
        return String.valueOf(this.value);
    }
}
