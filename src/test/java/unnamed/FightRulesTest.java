package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules fighting rests on: the monsters the rooms place, experience and levels, skill costs, card bonuses. */
public class FightRulesTest {
    @BeforeClass
    public static void device() {
        Phone.device();
    }

    /** Every stage row (ids 0-120, those over 91 bosses) loads its animation, a boss its HP bar, and has drops. */
    @Test
    public void everyStageLoadsWithItsAnimationBossBarAndDrops() throws Exception {
        Field drops = Enemy.class.getDeclaredField("dropTable");
        drops.setAccessible(true);
        // 121 rows, ids 0 to 120.
        assertEquals(121, Hero.monsterTable.length);
        for (int id = 0; id < Hero.monsterTable.length; id++) {
            Enemy monster = new Enemy(null, null, null);
            monster.loadStage(id, 0, 0);
            String name = id + " " + monster.hero.monsterName;
            assertNotNull(name, monster.anim.data.frames);
            // Ids 92 to 120 are bosses.
            assertEquals(name, id > 91, monster.boss);
            if (monster.boss) {
                assertNotNull(name, monster.headRect); // TileMap.paint draws the boss bar with it
            }
            // The drop table is indexed by stage id, so it must be longer than every id.
            assertTrue(name, ((String[][]) drops.get(monster)).length > id); // read when it dies (dropLoot)
        }
    }

    /** Experience may lift several levels at once and refills hp and 灵力; 双倍经验 counts ten times; 99 is the top. */
    @Test
    public void experienceLevelsUpAndRefills() {
        Hero hero = new Hero();
        hero.load(0, 1);
        hero.curHp = 1;
        // 20 * 1^2 + 20 * 2^2 = 100 reaches level 3, and 5 is left over.
        hero.addExp(20 + 80 + 5); // 20 * level^2 for each level
        assertEquals(3, hero.level);
        assertEquals(5, hero.exp);
        assertTrue(hero.leveledUp);
        // Refilled to the full 160 hp of level 3.
        assertEquals(160, hero.curHp);
        assertEquals(hero.getStat(8), hero.curMp);
        assertEquals(104, hero.maxEnergy);
        hero.addExp(1);
        // leveledUp is cleared by an addExp that does not raise the level.
        assertFalse(hero.leveledUp);

        Hero.doubleExp = true;
        hero.addExp(17);
        Hero.doubleExp = false;
        // 5 + 1 + 17 * 10 = 176, below the 20 * 3^2 = 180 needed for level 4.
        assertEquals(176, hero.exp);
        hero.addExp(1000000000);
        // Capped at 99 even with far more experience.
        assertEquals(99, hero.level);
    }

    /** 9 costs 元神 and 1, 7 灵力 by skill level; transformed, 7 costs 35% of the 灵力; a card's tier scales the blows. */
    @Test
    public void skillCostsAndCardBonuses() {
        assertEquals(60, SkillTable.getCost(0, 0));
        // The cost falls with skill level, from 60 at level 0 to 20 at level 4.
        assertEquals(20, SkillTable.getCost(0, 4));
        assertEquals(60, SkillTable.getCost(1, 0));
        assertEquals(180, SkillTable.getCost(2, 0));
        GameState.playerStats.load(0, 1);
        Hero.transformed = true;
        Hero.cardTier = 1;
        try {
            // 35% of the level-1 灵力 loaded above.
            assertEquals(35, SkillTable.getCost(2, 0));
            // With tier 1, damage dealt rises 20%, damage taken falls 10%, and crit 5 becomes 9.
            assertEquals(120, Hero.scaleDamage(100, 0)); // dealt
            assertEquals(90, Hero.scaleDamage(100, 1)); // taken
            assertEquals(9, Hero.scaleDamage(5, 2)); // crit %
        } finally {
            // Static state is reset so that other tests see the hero untransformed.
            Hero.transformed = false;
        }
        // Untransformed, the blows are not scaled even though cardTier is still 1.
        assertEquals(100, Hero.scaleDamage(100, 0));
        assertEquals(100, Hero.scaleDamage(100, 1));
    }
}
