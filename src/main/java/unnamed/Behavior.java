package unnamed;

/**
 * Behavior is a logic that is attached to a Sprite.
 *
 */
public interface Behavior {

	/**
	* Updates the behavior; returns false when it did nothing.
	*/
	boolean update(TileMap level);
}
