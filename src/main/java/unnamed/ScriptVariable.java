package unnamed;

/**
 * A named integer variable of the scripts. Global ones are kept in GameState.globalVariables (saved with the game),
 * the others in a Script's variables or sharedVariables.
 */
public final class ScriptVariable {
    public String label;
    private int value;

    public ScriptVariable(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    /** The text that replaces "[label]" in dialogue text. */
    public final String getText() {
        // The decimal value alone, without the label: a value of -5 gives "-5".
        return String.valueOf(this.value);
    }
}
