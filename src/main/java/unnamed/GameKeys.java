package unnamed;

/**
 * This holds all of the keys used in the game for easy access
 */
public interface GameKeys {

    /**
     * Entries are found by position, so reordering changes which key an index means.
     */
    String[] keys =
            { "curMapNo", "money", "lv", "exp", "Weapon", "Armor", "Boots",
              "allBossDead", "bangmax", "bangtop" };

}
