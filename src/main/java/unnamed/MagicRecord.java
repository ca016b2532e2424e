package unnamed;

/**
 * One row of Magic.bin (its fields are skipped when read).
 */
public final class MagicRecord {
}
