package unnamed;

/**
 * Simple string record with key, value, and label.
 */
public final class Speaker {
	
	public String value;
	public String key;
	public String label;

	/**
	 * @param key   field key
	 * @param value field value
	 * @param label field label
	 */
	public Speaker(String key, String value, String label) {
		this.key = key;
		this.value = value;
		this.label = label;
	}
}
