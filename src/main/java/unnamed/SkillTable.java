/*
 * Holds the per-level data of three skills in one string table and serves numbers and texts from
 * it. Every cell is wrapped in tab characters. Each accessor picks row skill * 5 + level and a
 * fixed column, strips the tabs with stripTabs and, for numbers, keeps only the digits with
 * parseDigits. getCost also reads Hero.transformed and the player stats, and getDescription puts a
 * per-skill prefix in front of the hint.
 */
package unnamed;

public final class SkillTable
{
    /**
     * Fifteen rows, five per skill for levels 0 to 4, each with ten cells: column 0 is the skill
     * name, 2 the level number, 3 and 4 the values read by getEssenceCost and getGoldCost, 5 and 6
     * the values read by getCost, 8 the hint read by getDescription and 9 the value read by
     * getBonus. The last row of each skill holds 0 in columns 3 and 4.
     */
    private static String[][] skillTable = new String[][] {
        {
            "\t\u51dd\u795e\u51b3\t", "\t\u65e0\t", "\t1\t", "\t100\t", "\t150\t", "\t0\t", "\t60\t",
            "\tG\u6d88\u8017\u5143\u795e60D\u3002\u4f7f\u7528\u8005\u8017\u8d39\u5927\u91cf\u5143\u795e\u5373\u53ef\u53d1\u52a8\uff0c可以\u6444\u53d6\u5996\u602a\u7684\u4e03\u9b42\u516d\u9b44\uff0c\u4e0a\u53e4\u65f6\u4ee3\u5931\u4f20已\u4e45\u7684\u7981\u672f。\t",
            "\t\u4e0b\u4e00\u7ea7\u6d88\u8017\u5143\u795e\u51cf\u5c1115%。\t", "\t0\t"
        },
        {
            "\t\u51dd\u795e\u51b3\t", "\t\u51dd\u795e\u51b31\u7ea7\t", "\t2\t", "\t500\t", "\t1000\t", "\t0\t", "\t50\t",
            "\tG\u6d88\u8017\u5143\u795e50D\u3002\u4f7f\u7528\u8005\u8017\u8d39\u4e2d\u91cf\u5143\u795e\u5373\u53ef\u53d1\u52a8，可以\u6444\u53d6\u5996\u602a\u7684\u4e03\u9b42\u516d\u9b44\uff0c\u4e0a\u53e4\u65f6代失\u4f20已\u4e45的\u7981\u672f。\t",
            "\t\u4e0b\u4e00\u7ea7消耗\u5143\u795e\u51cf少20%。\t", "\t20\t"
        },
        {
            "\t\u51dd\u795e\u51b3\t", "\t\u51dd\u795e\u51b32\u7ea7\t", "\t3\t", "\t1200\t", "\t2000\t", "\t0\t", "\t40\t",
            "\tG\u6d88\u8017\u5143\u795e40D\u3002\u4f7f\u7528\u8005\u8017\u8d39\u4e2d\u91cf\u5143\u795e\u5373\u53ef\u53d1\u52a8，可以\u6444\u53d6\u5996\u602a\u7684\u4e03\u9b42\u516d\u9b44\uff0c\u4e0a\u53e4\u65f6代失\u4f20已\u4e45的\u7981\u672f。\t",
            "\t\u4e0b\u4e00\u7ea7消耗\u5143\u795e\u51cf少25%。\t", "\t80\t"
        },
        {
            "\t\u51dd\u795e\u51b3\t", "\t\u51dd\u795e\u51b33\u7ea7\t", "\t4\t", "\t2000\t", "\t4000\t", "\t0\t", "\t30\t",
            "\tG\u6d88\u8017\u5143\u795e30D\u3002\u4f7f\u7528\u8005\u8017\u8d39\u5c11\u91cf\u5143\u795e\u5373\u53ef\u53d1\u52a8，可以\u6444\u53d6\u5996\u602a\u7684\u4e03\u9b42\u516d\u9b44\uff0c\u4e0a\u53e4\u65f6代失\u4f20已\u4e45的\u7981\u672f。\t",
            "\t\u4e0b\u4e00\u7ea7消耗\u5143\u795e\u51cf少30%。\t", "\t120\t"
        },
        {
            "\t\u51dd\u795e\u51b3\t", "\t\u51dd\u795e\u51b34\u7ea7\t", "\t5\t", "\t0\t", "\t0\t", "\t0\t", "\t20\t",
            "\tG\u6d88\u8017\u5143\u795e20D\u3002\u4f7f\u7528\u8005\u8017\u8d39\u6781\u5c11\u91cf\u5143\u795e\u5373\u53ef\u53d1\u52a8，可以\u6444\u53d6\u5996\u602a\u7684\u4e03\u9b42\u516d\u9b44\uff0c\u4e0a\u53e4\u65f6代失\u4f20已\u4e45的\u7981\u672f。\t",
            "\t\u5df2\u7ecf\u6ee1\u7ea7\t", "\t200\t"
        },
        {
            "\t\u72c2\u98ce\u68cd\u6cd5\t", "\t\u9752\u85e4\u68cd\t", "\t1\t", "\t500\t", "\t800\t", "\t60\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b60D。\u7eb5\u4f7f\u524d\u65b9\u6709\u518d多敌人，也可以\u77ac\u95f4\u5168部消灭。\t",
            "\t\u4e0b\u4e00\u7ea7\u4f24\u5bb3\u63d0\u534715%，范围增加15%。\t", "\t5\t"
        },
        {
            "\t\u72c2\u98ce\u68cd\u6cd5\t", "\t\u72c2\u98ce\u68cd\u6cd51\u7ea7\t", "\t2\t", "\t1000\t", "\t1500\t", "\t80\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b80D。\u7eb5\u4f7f\u524d\u65b9\u6709\u5343\u519b\u4e07马，也可以\u77ac\u95f4\u5168部消灭。\t",
            "\t\u4e0b\u4e00\u7ea7\u4f24\u5bb3\u63d0\u534720%，范围增加30%。\t", "\t20\t"
        },
        {
            "\t\u72c2\u98ce\u68cd\u6cd5\t", "\t\u72c2\u98ce\u68cd\u6cd52\u7ea7\t", "\t3\t", "\t1500\t", "\t2000\t", "\t120\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b120D。\u7eb5\u4f7f\u524d\u65b9\u6709\u5343\u519b\u4e07马，也可以\u4e0d\u8d39\u5439\u7070\u4e4b力的\u4e00\u7f51\u6253尽。\t",
            "\t\u4e0b\u4e00\u7ea7\u4f24\u5bb3\u63d0\u534725%，范围增加40%。\t", "\t80\t"
        },
        {
            "\t\u72c2\u98ce\u68cd\u6cd5\t", "\t\u72c2\u98ce\u68cd\u6cd53\u7ea7\t", "\t4\t", "\t2000\t", "\t4000\t", "\t180\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b150D。\u7eb5\u4f7f\u524d\u65b9\u6709\u5343\u519b\u4e07马，也可以\u4e0d\u8d39\u5439\u7070\u4e4b力的\u4e00\u7f51\u6253尽。\t",
            "\t\u4e0b\u4e00\u7ea7\u4f24\u5bb3\u63d0\u534740%。\t", "\t120\t"
        },
        {
            "\t\u72c2\u98ce\u68cd\u6cd5\t", "\t\u72c2\u98ce\u68cd\u6cd54\u7ea7\t", "\t5\t", "\t0\t", "\t0\t", "\t250\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b180D。\u7eb5\u4f7f\u524d\u65b9\u6709\u5343\u519b\u4e07马，也可以\u4e0d\u8d39\u5439\u7070\u4e4b力的\u4e00\u7f51\u6253尽。\t",
            "\t\u5df2\u7ecf\u6ee1\u7ea7\t", "\t200\t"
        },
        {
            "\t\u5927\u5723\u6012\u706b\t", "\t\u78a7\u7389\u68d2\t", "\t1\t", "\t1000\t", "\t1200\t", "\t180\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b180D。\u7ec8极必\u6740，少量火焰从天而降，持续4秒给予多个敌人沉痛的打击。\t",
            "\t\u4e0b\u4e00\u7ea7持续6秒，伤害提升30%。\t", "\t10\t"
        },
        {
            "\t\u5927\u5723\u6012\u706b\t", "\t\u5927\u5723\u6012\u706b1\u7ea7\t", "\t2\t", "\t1200\t", "\t2000\t", "\t220\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b220D。\u7ec8极必\u6740，少量火焰从天而降，持续6秒给予多个敌人沉痛的打击。\t",
            "\t\u4e0b\u4e00\u7ea7持续8秒，伤害提升40%。\t", "\t20\t"
        },
        {
            "\t\u5927\u5723\u6012\u706b\t", "\t\u5927\u5723\u6012\u706b2\u7ea7\t", "\t3\t", "\t2000\t", "\t3000\t", "\t280\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b280D。\u7ec8极必\u6740，少量火焰从天而降，持续8秒给予多个敌人致命的打击。\t",
            "\t\u4e0b\u4e00\u7ea7持续8秒，伤害提升60%。\t", "\t80\t"
        },
        {
            "\t\u5927\u5723\u6012\u706b\t", "\t\u5927\u5723\u6012\u706b3\u7ea7\t", "\t4\t", "\t3000\t", "\t5000\t", "\t320\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b320D。\u7ec8极必\u6740，大量火焰从天而降，持续8秒给予多个敌人最致命打击。\t",
            "\t\u4e0b\u4e00\u7ea7持续8秒，伤害提升80%。\t", "\t120\t"
        },
        {
            "\t\u5927\u5723\u6012\u706b\t", "\t\u5927\u5723\u6012\u706b4\u7ea7\t", "\t5\t", "\t0\t", "\t0\t", "\t380\t", "\t0\t",
            "\tG\u6d88\u8017\u7075\u529b368D。\u7ec8极必\u6740，全屏火焰从天而降，持续8秒给予多个敌人毁灭性的打击。\t",
            "\t\u5df2\u7ecf\u6ee1\u7ea7\t", "\t200\t"
        }
    };

    public static String getName(int skill)
    {
        // The name comes from the level-0 row of the skill; for skill 1 that is row 5.
        return stripTabs(skillTable[skill * 5][0]);
    }

    public static int getCost(int skill, int level)
    {
        int cost = 0;

        // Skill 0 reads column 6 and skills 1 and 2 read column 5, the columns that are non-zero
        // in their rows; e.g. getCost(1, 2) reads row 7, column 5, giving 120. Any other skill
        // returns 0.
        switch (skill)
        {
        case 0:
            cost = parseDigits(stripTabs(skillTable[skill * 5 + level][6]));
            break;

        case 1:
            cost = parseDigits(stripTabs(skillTable[skill * 5 + level][5]));
            break;

        case 2:

            if (!Hero.transformed)
            {
                cost = parseDigits(stripTabs(skillTable[skill * 5 + level][5]));
            }
            else
            {
                // While transformed, skill 2 costs 35% of stat 8 with integer division: a stat of
                // 500 gives 175, and a stat of 2 gives 0.
                cost = GameState.playerStats.getStat(8) * 35 / 100;
            }

            break;
        }

        return cost;
    }

    private static String stripTabs(String text)
    {
        // Every tab is dropped wherever it sits, so "\t120\t" becomes "120".
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer();

        for (int k = 0; k < chars.length; k++)
        {
            if (chars[k] != '\t')
            {
                buffer.append(chars[k]);
            }
        }

        return buffer.toString();
    }

    private static int parseDigits(String text)
    {
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer();

        // Only digits are kept, so a sign or any other character is dropped: "-5" gives 5 and
        // "x12y" gives 12. If no digit is left, Integer.valueOf gets an empty string and throws
        // NumberFormatException.
        for (int k = 0; k < chars.length; k++)
        {
            if (chars[k] >= '0' && chars[k] <= '9')
            {
                buffer.append(chars[k]);
            }
        }

        return Integer.valueOf(buffer.toString()).intValue();
    }

    public static int getEssenceCost(int skill, int level)
    {
        // E.g. getEssenceCost(2, 0) reads row 10, column 3, giving 1000; level 4 gives 0 for every
        // skill.
        return parseDigits(stripTabs(skillTable[skill * 5 + level][3]));
    }

    public static int getGoldCost(int skill, int level)
    {
        // E.g. getGoldCost(2, 0) reads row 10, column 4, giving 1200.
        return parseDigits(stripTabs(skillTable[skill * 5 + level][4]));
    }

    public static int getBonus(int skill, int level)
    {
        // E.g. getBonus(0, 2) reads row 2, column 9, giving 80.
        return parseDigits(stripTabs(skillTable[skill * 5 + level][9]));
    }

    public static String getDescription(int skill, int level)
    {
        // Level -1 is handled only for skills 1 and 2, which get a fixed text; for skill 0 it
        // falls through, and row -1 throws ArrayIndexOutOfBoundsException.
        if (level == -1)
        {
            if (skill == 1)
            {
                return "\u83b7\u5f97\u6b66\u5668\u9752\u85e4\u68cd\u53ef\u4ee5\u5f00\u542f\u6b64\u6280\u80fd.";
            }
            else if (skill == 2)
            {
                return "\u83b7\u5f97\u6b66\u5668\u78a7\u7389\u68cd\u53ef\u4ee5\u5f00\u542f\u6b64\u6280\u80fd.";
            }
        }

        String hint = stripTabs(skillTable[skill * 5 + level][8]);

        // At level 4 a fixed text replaces the hint from the table, so that row's hint is not
        // returned here.
        if (level == 4)
        {
            hint = "\u7b49\u7ea7\u5df2\u6ee1";
        }

        // Skills 0, 1 and 2 each get their own fixed prefix, starting with a digit, in front of
        // the hint.
        switch (skill)
        {
        case 0:
            hint = "9\u952e\u91ca\u653e\uff0c" + hint;
            break;
        case 1:
            hint = "1\u952e\u91ca\u653e\uff0c" + hint;
            break;
        case 2:
            hint = "7\u952e\u91ca\u653e\uff0c" + hint;
            break;
        }

        return hint;
    }
}
