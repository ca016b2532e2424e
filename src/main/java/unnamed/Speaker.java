package unnamed;

/**
 * One dialogue profile of Npc.bin: the speaker's name, the portrait animation ("" for the default one) and a label.
 */
public final class Speaker {
	
	public String portrait;
	public String name;
	public String label;

	/**
	 * @param name     the speaker's name
	 * @param portrait the portrait animation
	 * @param label    field label
	 */
	public Speaker(String name, String portrait, String label) {
		// Parameters come in the order name, portrait, label, which differs from the field order.
		this.name = name;
		this.portrait = portrait;
		this.label = label;
	}
}
