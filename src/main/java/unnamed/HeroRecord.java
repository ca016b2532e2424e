package unnamed;

/**
 * One row of Hero.bin (its fields are skipped when read).
 */
public final class HeroRecord {
}
