package unnamed;

/**
 * One row of the enemy table (EnemPro.bin); only the name is kept.
 */
public final class EnemyRecord {
    public String name;
}
