/*
 * Builds per-move lists of attack steps from static int tables, creating fresh AttackEntry objects
 * on each call, so callers may change their public fields without touching the tables. A table row
 * holds an id, a step count, then 11 ints per step. Each group of 11 ints becomes one AttackEntry,
 * taken in constructor parameter order. loadAttacks picks the table: baseTable for mode 0 with
 * stage 0, otherwise one group of formTables chosen by stage. The result is indexed [row][step] by
 * row position. Each row's step count comes from its second column.
 */
package unnamed;

public final class AttackEntry {
    /**
     * Each field takes one of the 11 per-step columns, in this declaration order; superArmor and
     * cancelable are booleans derived from int flag columns.
     */
    public int animSequence;
    public int hitType;
    public int shake;
    public int hitPause;
    public int effectCount;
    public int flash;
    public boolean superArmor;
    public int damagePercent;
    public int push;
    public boolean cancelable;
    public int reachY;
    // each row: id, entry count, then 11 values per entry
    private static int baseTable[][] = {
{0,3,9,0,1,1,2,0,0,65,10,0,20,	10,1,1,0,0,0,0,50,10,0,20,
								9,0,1,0,2,0,0,140,10,0,20 }, //0
{ 1,4,
9,0,1,1,2,0,0,65,10,0,20,	10,1,1,0,0,0,0,80,10,0,20,	9,0,1,2,1,0,0,50,15,0,20,
11,1,2,0,3,0,0,140,25,0,20
},
{ 2,5,
9,0,1,1,2,0,0,65,10,0,20,	10,1,1,0,0,0,0,80,10,0,20,
9,0,1,2,1,0,0,100,10,0,20,	11,1,1,0,3,0,0,50,25,0,20,	12,2,2,0,2,0,0,140,15,1,20
},
{3,6,
9,0,1,1,2,0,0,60,10,0,20,	10,1,1,0,0,0,0,70,10,0,20,
9,0,1,2,1,0,0,85,10,0,20,	11,1,1,0,3,0,0,50,25,0,20,
12,2,0,1,0,0,0,80,5,1,20,	13,3,2,1,2,0,0,140,10,1,20
},
{4,2,
19,0,0,5,0,0,1,0,0,1,20,	14,1,1,1,1,0,1,120,10,1,20
},
{5,2,
19,0,0,5,0,0,1,0,0,1,20,	15,1,2,1,1,0,1,80,10,1,20
},
{6,2,
19,0,0,5,0,0,1,0,0,1,20,	16,1,2,1,1,0,1,80,10,1,20
},
{7,2,
19,0,0,5,0,0,1,0,0,1,20,	17,1,2,1,1,0,1,120,10,1,20
},
{8,2,
19,0,0,5,0,0,1,0,0,1,20,	18,1,2,1,1,0,1,150,10,1,20
},
{9,2,
23,0,0,0,0,0,1,0,0,1,20,	20,0,0,0,0,0,1,0,0,1,20
},
{10,2,
23,0,0,0,0,0,1,0,0,1,20,	21,0,0,0,0,0,1,0,0,1,20
},
{11,2,
23,0,0,0,0,0,1,0,0,1,20,	22,0,0,0,0,0,1,0,0,1,20
},
{12,2,
23,0,0,0,0,0,1,0,0,1,20,	22,0,0,0,0,0,1,0,0,1,20
},
{13,2,
23,0,0,0,0,0,1,0,0,1,20,	22,0,0,0,0,0,1,0,0,1,20
},
{14,3,
26,0,0,0,0,0,1,0,0,1,20,	24,0,0,0,0,0,1,0,0,1,20,	25,0,0,0,0,0,0,0,0,1,20
},
{15,1,
27,1,2,0,1,0,0,80,10,1,20
},
};
    // same row layout as baseTable, one group per stage
    private static int formTables[][][] = {
{
{0,1,9,3,1,0,0,0,0,80,10,0,20},
{1,2,14,0,0,0,0,0,1,65,10,1,20,	10,1,1,1,0,0,1,100,10,1,20},
{2,2,14,0,0,0,0,0,1,65,10,1,20,	11,1,1,1,0,0,1,100,10,1,20},
{3,2,14,0,0,0,0,0,1,65,10,1,20,	12,1,1,1,0,0,1,100,10,1,20},
{4,2,14,0,0,0,0,0,1,65,10,1,20,	13,1,1,1,0,0,1,100,10,1,20},
{5,1,9,0,1,0,0,0,0,80,10,0,20},
{6,2,9,3,1,1,0,0,0,80,10,0,20,	10,1,1,1,0,0,1,100,10,0,20}
},{
{0,1,19,0,0,0,0,0,0,10,10,0,20},
{1,1,10,0,1,1,0,0,1,20,10,1,20},
{2,1,10,0,1,1,0,0,1,40,10,1,20},
{3,1,10,0,1,1,0,0,1,60,10,1,20},
{4,1,10,0,1,1,0,0,1,80,10,1,20},
{5,1,9,0,0,0,0,0,0,10,10,0,20},
{6,1,17,0,0,1,0,0,0,40,5,1,20},
{7,1,18,2,1,0,0,0,0,80,15,1,20}
},{
{0,1,17,0,0,0,0,0,0,10,10,0,20},
{1,1,10,0,1,1,0,0,1,20,10,1,20},
{2,1,11,0,1,1,0,0,1,20,10,1,20},
{3,1,12,0,1,1,0,0,1,20,10,1,20},
{4,1,13,0,1,1,0,0,1,20,10,1,20},
{5,1,17,0,0,0,0,0,0,10,10,0,20},
{6,1,9,0,0,0,0,0,0,10,10,0,20},
{7,1,14,0,0,0,0,0,0,40,5,0,20},
{8,1,15,2,1,0,0,0,0,80,15,1,20},
{9,1,16,1,1,0,0,0,0,20,5,1,20},
{10,1,16,1,1,0,0,0,0,40,5,1,20}
},{
{0,1,18,0,0,0,0,0,0,10,10,0,20},
{1,1,12,0,1,1,0,0,1,20,10,1,20},
{2,1,13,0,1,1,0,0,1,20,10,1,20},
{3,1,14,0,1,1,0,0,1,20,10,1,20},
{4,1,15,0,1,1,0,0,1,20,10,1,20},
{5,1,9,0,0,0,0,0,0,10,10,0,20},
{6,1,10,0,0,0,0,0,0,40,5,0,20},
{7,1,11,2,1,0,0,0,0,80,15,1,20},
{8,1,16,2,1,0,0,0,0,40,10,1,20},
{9,1,17,2,1,0,0,0,0,80,10,1,20},
{10,1,28,1,1,0,0,0,0,40,15,1,20}
},{
{0,1,16,2,2,1,1,0,0,120,20,0,35},
{1,1,12,1,1,0,1,0,1,65,30,1,20},
{2,1,13,1,1,0,1,0,1,65,30,1,20},
{3,1,14,1,1,0,1,0,1,65,30,1,20},
{4,1,15,1,1,0,1,0,1,65,30,1,20},
{5,1,9,2,1,1,1,0,0,120,20,0,35},
{6,1,10,1,1,1,1,0,0,120,5,0,35},
{7,1,11,1,1,1,1,0,0,120,5,0,35}
},{
{0,1,19,2,0,0,0,0,1,100,15,1,20}
},{
{0,1,9,0,0,0,0,0,0,80,15,1,20},
{1,1,9,0,0,0,0,0,0,80,15,1,20},
{2,2,9,0,0,0,0,0,0,80,15,1,20,	9,2,0,0,0,0,0,120,15,1,20}
},{
{0,1,9,2,1,1,1,0,0,120,20,0,35},
{1,1,10,1,1,1,1,0,0,120,5,0,35},
{2,1,11,1,1,0,2,0,1,65,35,1,20}
},{
{0,1,9,0,0,0,0,0,1,10,10,1,20},
{1,1,20,0,0,0,0,0,1,40,5,1,20},
{2,1,21,2,1,0,0,0,1,140,15,1,20},
{3,1,9,0,0,0,0,0,1,10,10,1,20},
{4,1,22,2,1,0,0,0,1,100,15,1,20},
{5,1,9,0,0,0,0,0,1,10,10,1,20},
{6,1,23,2,1,0,0,0,1,100,15,1,20},
{7,1,19,2,1,0,0,0,1,80,15,1,20}
},{
{0,1,9,1,1,0,1,0,1,80,30,1,20},
{1,1,10,1,0,0,2,0,1,100,30,1,20},
{2,1,11,2,0,1,2,0,1,60,15,1,20}
},{
{0,1,9,0,0,0,0,0,1,10,10,1,20},
{1,1,10,0,0,0,0,0,1,10,10,1,20},
{2,1,22,0,0,0,0,0,1,10,10,1,20},
{3,1,23,0,0,0,0,0,1,10,10,1,20},
{4,1,23,0,0,0,0,0,1,10,10,1,20},
{5,1,25,2,1,0,1,0,1,100,15,1,20},
{6,1,26,2,1,0,1,0,1,150,15,1,20},
{7,1,24,0,0,1,0,0,1,200,5,1,20},
{8,1,27,2,1,0,0,0,1,220,15,1,20}
},{
{0,1,9,1,0,0,0,0,1,65,0,1,10},
{1,1,9,1,0,0,0,0,1,65,0,1,10},
{2,1,9,1,0,0,0,0,1,65,0,1,10},
{3,1,9,1,0,0,0,0,1,65,0,1,10},
{4,1,19,1,0,0,0,0,1,65,0,1,10},
{5,1,19,1,0,0,0,0,1,65,0,1,10},
{6,1,19,1,0,0,0,0,1,65,0,1,10},
{7,1,19,1,0,0,0,0,1,65,0,1,10},
{8,1,20,2,1,0,0,0,1,100,10,1,15},
{9,1,21,2,1,0,1,0,1,150,15,1,20},
{10,1,22,2,1,0,0,0,1,100,15,1,20},
{11,1,29,0,0,0,0,0,1,30,0,1,20},
{12,1,23,1,1,0,1,2,1,30,0,1,20}
}};
    // stage number to formTables group
    private static int[] formTableIndex = {-1, 0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * Parameters follow the column order of a step in the tables, so reordering them would shift
     * every value read by loadAttacks.
     */
    private AttackEntry(final int animSequence, final int hitType, final int shake, final int hitPause, final int effectCount, final int flash, final int superArmorFlag, final int damagePercent, final int push, final int cancelableFlag, final int reachY) {
        this.animSequence = animSequence;
        this.hitType = hitType;
        this.shake = shake;
        this.hitPause = hitPause;
        this.effectCount = effectCount;
        this.flash = flash;
        // Any nonzero column value turns super armor on, so 1 and 2 act the same here.
        this.superArmor = superArmorFlag != 0;
        this.damagePercent = damagePercent;
        this.push = push;
        // a flag of 1 makes the entry uncancelable
        this.cancelable = cancelableFlag != 1;
        // For contrast with the cancel flag, a value of 0 or 2 in that column still yields a
        // cancelable step.
        this.reachY = reachY;
    }

    /**
     * Mode 0 with stage 0 reads baseTable; mode 0 with stage 1 to 8 reads formTables through
     * formTableIndex; any other mode reads formTables[stage - 1], so stage must be 1 to 12 there.
     * A stage outside these ranges throws ArrayIndexOutOfBoundsException.
     */
    public static AttackEntry[][] loadAttacks(final int mode, final int stage) {
        if (mode == 0) {
            if (stage != 0) {
                // formTableIndex maps stage n to group n - 1, so this path gives the same group as
                // the nonzero mode path but only covers stages 1 to 8. Its entry at index 0 is
                // never read, because stage 0 does not reach this line.
                final int tableIndex = formTableIndex[stage];
                final AttackEntry[][] result = new AttackEntry[formTables[tableIndex].length][];
                int i = 0;
                while (i < result.length) {
                    // Column 0, the row id, is never read; rows are placed by position, which
                    // matches the ids in the shown tables.
                    final int count = formTables[tableIndex][i][1];
                    result[i] = new AttackEntry[count];
                    int j = 0;
                    while (j < count) {
                        // Step j starts at column 2 + j * 11. For example, baseTable row 1 has
                        // count 4, and step 2 starts at column 24 with 9,0,1,2,1,0,0,50,15,0,20.
                        // That gives animSequence 9, hitPause 2, damagePercent 50, push 15, reachY
                        // 20, no super armor, and cancelable true.
                        result[i][j] = new AttackEntry(formTables[tableIndex][i][2 + j * 11], formTables[tableIndex][i][2 + j * 11 + 1], formTables[tableIndex][i][2 + j * 11 + 2], formTables[tableIndex][i][2 + j * 11 + 3], formTables[tableIndex][i][2 + j * 11 + 4], formTables[tableIndex][i][2 + j * 11 + 5], formTables[tableIndex][i][2 + j * 11 + 6], formTables[tableIndex][i][2 + j * 11 + 7], formTables[tableIndex][i][2 + j * 11 + 8], formTables[tableIndex][i][2 + j * 11 + 9], formTables[tableIndex][i][2 + j * 11 + 10]);
                        ++j;
                    }
                    ++i;
                }
                return result;
            }
            // Stage 0 in mode 0 uses baseTable, which has 16 rows with 1 to 6 steps each.
            final AttackEntry[][] result = new AttackEntry[baseTable.length][];
            for (int k = 0; k < result.length; ++k) {
                final int count = baseTable[k][1];
                result[k] = new AttackEntry[count];
                for (int l = 0; l < count; ++l) {
                    // Same 2 + l * 11 offset as above, so a row's length must be at least 2 +
                    // count * 11 or this read throws.
                    result[k][l] = new AttackEntry(baseTable[k][2 + l * 11], baseTable[k][2 + l * 11 + 1], baseTable[k][2 + l * 11 + 2], baseTable[k][2 + l * 11 + 3], baseTable[k][2 + l * 11 + 4], baseTable[k][2 + l * 11 + 5], baseTable[k][2 + l * 11 + 6], baseTable[k][2 + l * 11 + 7], baseTable[k][2 + l * 11 + 8], baseTable[k][2 + l * 11 + 9], baseTable[k][2 + l * 11 + 10]);
                }
            }
            return result;
        }
        // No formTableIndex lookup here, so stages 9 to 12 are reachable only with a nonzero mode,
        // and stage 0 gives index -1 and throws.
        final int tableIndex = stage - 1;
        final AttackEntry[][] result = new AttackEntry[formTables[tableIndex].length][];
        for (int i = 0; i < result.length; ++i) {
            final int count = formTables[tableIndex][i][1];
            result[i] = new AttackEntry[count];
            for (int j = 0; j < count; ++j) {
                result[i][j] = new AttackEntry(formTables[tableIndex][i][2 + j * 11], formTables[tableIndex][i][2 + j * 11 + 1], formTables[tableIndex][i][2 + j * 11 + 2], formTables[tableIndex][i][2 + j * 11 + 3], formTables[tableIndex][i][2 + j * 11 + 4], formTables[tableIndex][i][2 + j * 11 + 5], formTables[tableIndex][i][2 + j * 11 + 6], formTables[tableIndex][i][2 + j * 11 + 7], formTables[tableIndex][i][2 + j * 11 + 8], formTables[tableIndex][i][2 + j * 11 + 9], formTables[tableIndex][i][2 + j * 11 + 10]);
            }
        }
        return result;
    }
}
