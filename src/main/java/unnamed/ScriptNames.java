package unnamed;

/**
 * Names the scripts know. names[0]/names[1]: the role words for the script's owner and the main hero;
 * names[2]: the variable (in GameState.globalVariables) that receives the player's choice in a choice menu
 * (option index) or a yes/no prompt (0/1).
 */
public interface ScriptNames {

    /**
     * Scripts read these by position, so the order must stay as documented.
     */
    String[] names = { "self", "hero", "choice" };

}
