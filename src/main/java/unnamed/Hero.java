/*
 * Keeps the player's progress as static fields, and one character's stats per instance. load fills
 * an instance in one of two ways. The player is built from a level, with attack, defence, crit and
 * caps computed from level, weapon stage and activated cards. A monster is built from a tab-padded
 * row of monsterTable read through parseAmount. The statics price weapon stages, shop purchases
 * and card activation, scale damage while transformed, and turn counters into achievement flags.
 * Statics that read GameState.playerStats or GameState.skillLevels need those assigned first.
 */
package unnamed;

/**
 * Character attributes. The static side is the player's progress (money, essence, weapon,
 * transformation cards, achievements, score) with the rules that read it; an instance holds
 * one character's stats: the player (load(0, level), GameState.playerStats) or a monster
 * (load(1, id), a row of monsterTable).
 */
public final class Hero {

    /**
     * Gold and essence balances; checkAchievements compares gold with 50000 and essence with
     * 10000.
     */
    public static int gold = 0;
    public static int essence = 0;
    // weapon = tier * 3 + (level - 1), 0..23
    public static int weaponStage = 0;
    // essence already put into the current weapon level
    public static int injectedEssence = 0;
    // equipped transformation form (monster number E0x, 0 = none) and card tier in it
    public static int cardForm = 0;
    /**
     * Card tier 0..3; scaleDamage uses tier + 1 as its strength step, and equippedCardIcon
     * combines the tier with cardForm as form * 10 + tier.
     */
    public static int cardTier = 0;
    /**
     * scaleDamage changes a value only while this is true.
     */
    public static boolean transformed = false;
    // current form, 0 = the monkey himself
    public static int currentForm = 0;
    /**
     * While this is set, addExp multiplies every gain by ten.
     */
    public static boolean doubleExp = false;
    // per form: equipped tier + 1, 0 = no card of that form equipped
    public static int[] equippedTiers = new int[8];
    public static int[] itemCounts = new int[8];
    // card activated, [form][tier]
    public static int[][] activatedCards = new int[8][4];
    // card collected, [card group][index in group]
    public static int[][] collectedCards = {new int[2], new int[4], new int[4], new int[4], new int[4], new int[4]};
    /**
     * One flag per achievements row, set to 1 by checkAchievements in the same row order.
     */
    public static int[] achieveFlags = new int[18];
    public static int[] rewardsClaimed = new int[18];
    // weapon tier bought in the value shop
    public static int[] tierClaimed = new int[8];
    /**
     * score reaches achievement row 14 at 200; killCount drives rows 0 to 3 at 10, 100, 500 and
     * 2000.
     */
    public static int score = 0;
    public static int killCount = 0;

    // card groups 普通 冰冻 破甲 震地 粘滞 敏捷: form * 10 + tier
    public static int[][] transformCodes = {{70, 60}, {30, 31, 32, 33}, {20, 21, 22, 23}, {50, 51, 52, 53},
            {40, 41, 42, 43}, {10, 11, 12, 13}};
    // Item index of each card, same shape
    public static int[][] cardItemIds = {{16, 11}, {7, 8, 9, 10}, {12, 13, 14, 15}, {17, 18, 19, 20},
            {21, 22, 23, 24}, {25, 26, 27, 28}};
    // collision cell of each form
    public static int[][] formHitboxes = {{8, 6}, {8, 6}, {8, 6}, {8, 6}, {8, 6}, {8, 6}, {8, 6}, {8, 6}};
    // weapons: name, price in the value shop, player level needed for weapon level 1, 2, 3
    public static String[][] weaponTable = {
            {"\t雕花棍\t", "\t0\t", "\t1\t", "\t2\t", "\t3\t"},
            {"\t青藤棍\t", "\t5000\t", "\t5\t", "\t10\t", "\t15\t"},
            {"\t碧玉棒\t", "\t10000\t", "\t20\t", "\t24\t", "\t27\t"},
            {"\t附魔神棒\t", "\t15000\t", "\t30\t", "\t34\t", "\t37\t"},
            {"\t玉树梨花棍\t", "\t20000\t", "\t40\t", "\t44\t", "\t47\t"},
            {"\t碧水游龙棒\t", "\t25000\t", "\t50\t", "\t52\t", "\t56\t"},
            {"\t夜魔断魂棍\t", "\t30000\t", "\t60\t", "\t62\t", "\t66\t"},
            {"\t三界圣尊棒\t", "\t35000\t", "\t70\t", "\t72\t", "\t76\t"}};
    // monsters by id (ids >= 92 are bosses): id, sprite, level, hp, attack, defence, crit, exp, gold,
    // score, respawn ticks, behaviour row (1-based), tier, script run when it dies ("NO" = none), essence dropped
    public static String[][] monsterTable = {
            {"\t0\t", "\tE01\t", "\t1\t", "\t50\t", "\t20\t", "\t2\t", "\t5\t", "\t11\t", "\t8\t", "\t0\t", "\t300\t", "\t1\t", "\t1\t", "\tNO\t", "\t7\t"},
            {"\t1\t", "\tE02\t", "\t2\t", "\t80\t", "\t28\t", "\t4\t", "\t5\t", "\t14\t", "\t11\t", "\t0\t", "\t300\t", "\t2\t", "\t1\t", "\tNO\t", "\t9\t"},
            {"\t2\t", "\tE02\t", "\t3\t", "\t110\t", "\t36\t", "\t6\t", "\t5\t", "\t19\t", "\t14\t", "\t0\t", "\t300\t", "\t2\t", "\t1\t", "\tNO\t", "\t11\t"},
            {"\t3\t", "\tE03\t", "\t4\t", "\t140\t", "\t44\t", "\t8\t", "\t5\t", "\t26\t", "\t17\t", "\t0\t", "\t300\t", "\t3\t", "\t1\t", "\tNO\t", "\t13\t"},
            {"\t4\t", "\tE05\t", "\t6\t", "\t200\t", "\t60\t", "\t12\t", "\t5\t", "\t46\t", "\t23\t", "\t0\t", "\t300\t", "\t5\t", "\t1\t", "\tNO\t", "\t17\t"},
            {"\t5\t", "\tE06\t", "\t7\t", "\t230\t", "\t68\t", "\t14\t", "\t5\t", "\t59\t", "\t26\t", "\t0\t", "\t300\t", "\t6\t", "\t1\t", "\tNO\t", "\t19\t"},
            {"\t6\t", "\tE07\t", "\t8\t", "\t260\t", "\t76\t", "\t16\t", "\t5\t", "\t74\t", "\t29\t", "\t0\t", "\t300\t", "\t7\t", "\t1\t", "\tNO\t", "\t21\t"},
            {"\t7\t", "\tE01\t", "\t10\t", "\t320\t", "\t92\t", "\t20\t", "\t5\t", "\t110\t", "\t35\t", "\t0\t", "\t300\t", "\t1\t", "\t1\t", "\tNO\t", "\t25\t"},
            {"\t8\t", "\tE01\t", "\t11\t", "\t350\t", "\t100\t", "\t22\t", "\t5\t", "\t131\t", "\t38\t", "\t0\t", "\t300\t", "\t1\t", "\t1\t", "\tNO\t", "\t27\t"},
            {"\t9\t", "\tE03\t", "\t12\t", "\t380\t", "\t108\t", "\t24\t", "\t5\t", "\t154\t", "\t41\t", "\t0\t", "\t300\t", "\t3\t", "\t1\t", "\tNO\t", "\t29\t"},
            {"\t10\t", "\tE04\t", "\t13\t", "\t410\t", "\t116\t", "\t26\t", "\t5\t", "\t179\t", "\t44\t", "\t0\t", "\t300\t", "\t4\t", "\t1\t", "\tNO\t", "\t31\t"},
            {"\t11\t", "\tE04\t", "\t15\t", "\t470\t", "\t132\t", "\t30\t", "\t5\t", "\t235\t", "\t50\t", "\t0\t", "\t300\t", "\t4\t", "\t1\t", "\tNO\t", "\t35\t"},
            {"\t12\t", "\tE05\t", "\t16\t", "\t500\t", "\t140\t", "\t32\t", "\t5\t", "\t266\t", "\t53\t", "\t0\t", "\t300\t", "\t5\t", "\t1\t", "\tNO\t", "\t37\t"},
            {"\t13\t", "\tE07\t", "\t17\t", "\t530\t", "\t148\t", "\t34\t", "\t5\t", "\t299\t", "\t56\t", "\t0\t", "\t300\t", "\t7\t", "\t1\t", "\tNO\t", "\t39\t"},
            {"\t14\t", "\tE01\t", "\t19\t", "\t590\t", "\t164\t", "\t38\t", "\t5\t", "\t371\t", "\t62\t", "\t0\t", "\t300\t", "\t1\t", "\t1\t", "\tNO\t", "\t43\t"},
            {"\t15\t", "\tE02\t", "\t20\t", "\t620\t", "\t172\t", "\t40\t", "\t5\t", "\t410\t", "\t65\t", "\t0\t", "\t300\t", "\t2\t", "\t1\t", "\tNO\t", "\t45\t"},
            {"\t16\t", "\tE03\t", "\t21\t", "\t650\t", "\t180\t", "\t42\t", "\t5\t", "\t451\t", "\t68\t", "\t0\t", "\t300\t", "\t3\t", "\t1\t", "\tNO\t", "\t47\t"},
            {"\t17\t", "\tE04\t", "\t22\t", "\t680\t", "\t188\t", "\t44\t", "\t5\t", "\t494\t", "\t71\t", "\t0\t", "\t300\t", "\t4\t", "\t1\t", "\tNO\t", "\t49\t"},
            {"\t18\t", "\tE05\t", "\t24\t", "\t740\t", "\t204\t", "\t48\t", "\t5\t", "\t586\t", "\t77\t", "\t0\t", "\t300\t", "\t5\t", "\t1\t", "\tNO\t", "\t53\t"},
            {"\t19\t", "\tE06\t", "\t25\t", "\t770\t", "\t212\t", "\t50\t", "\t5\t", "\t635\t", "\t80\t", "\t0\t", "\t300\t", "\t6\t", "\t1\t", "\tNO\t", "\t55\t"},
            {"\t20\t", "\tE07\t", "\t26\t", "\t800\t", "\t220\t", "\t52\t", "\t5\t", "\t686\t", "\t83\t", "\t0\t", "\t300\t", "\t7\t", "\t1\t", "\tNO\t", "\t57\t"},
            {"\t21\t", "\tE01\t", "\t28\t", "\t860\t", "\t236\t", "\t56\t", "\t5\t", "\t794\t", "\t89\t", "\t0\t", "\t300\t", "\t1\t", "\t1\t", "\tNO\t", "\t61\t"},
            {"\t22\t", "\tE02_1\t", "\t30\t", "\t920\t", "\t252\t", "\t60\t", "\t5\t", "\t910\t", "\t95\t", "\t0\t", "\t300\t", "\t9\t", "\t2\t", "\tNO\t", "\t65\t"},
            {"\t23\t", "\tE02_1\t", "\t30\t", "\t920\t", "\t252\t", "\t60\t", "\t5\t", "\t910\t", "\t95\t", "\t0\t", "\t300\t", "\t9\t", "\t2\t", "\tNO\t", "\t65\t"},
            {"\t24\t", "\tE03_1\t", "\t31\t", "\t950\t", "\t260\t", "\t62\t", "\t5\t", "\t971\t", "\t98\t", "\t0\t", "\t300\t", "\t10\t", "\t2\t", "\tNO\t", "\t67\t"},
            {"\t25\t", "\tE05_1\t", "\t32\t", "\t980\t", "\t268\t", "\t64\t", "\t5\t", "\t1034\t", "\t101\t", "\t0\t", "\t300\t", "\t12\t", "\t2\t", "\tNO\t", "\t69\t"},
            {"\t26\t", "\tE06\t", "\t33\t", "\t1010\t", "\t276\t", "\t66\t", "\t5\t", "\t1099\t", "\t104\t", "\t0\t", "\t300\t", "\t13\t", "\t2\t", "\tNO\t", "\t71\t"},
            {"\t27\t", "\tE07\t", "\t34\t", "\t1040\t", "\t284\t", "\t68\t", "\t5\t", "\t1166\t", "\t107\t", "\t0\t", "\t300\t", "\t14\t", "\t2\t", "\tNO\t", "\t73\t"},
            {"\t28\t", "\tE01_1\t", "\t35\t", "\t1070\t", "\t292\t", "\t70\t", "\t5\t", "\t1235\t", "\t110\t", "\t0\t", "\t300\t", "\t8\t", "\t2\t", "\tNO\t", "\t75\t"},
            {"\t29\t", "\tE02_1\t", "\t36\t", "\t1100\t", "\t300\t", "\t72\t", "\t5\t", "\t1306\t", "\t113\t", "\t0\t", "\t300\t", "\t9\t", "\t2\t", "\tNO\t", "\t77\t"},
            {"\t30\t", "\tE03_1\t", "\t36\t", "\t1100\t", "\t300\t", "\t72\t", "\t5\t", "\t1306\t", "\t113\t", "\t0\t", "\t300\t", "\t10\t", "\t2\t", "\tNO\t", "\t77\t"},
            {"\t31\t", "\tE04_1\t", "\t37\t", "\t1130\t", "\t308\t", "\t74\t", "\t5\t", "\t1379\t", "\t116\t", "\t0\t", "\t300\t", "\t11\t", "\t2\t", "\tNO\t", "\t79\t"},
            {"\t32\t", "\tE05_1\t", "\t38\t", "\t1160\t", "\t316\t", "\t76\t", "\t5\t", "\t1454\t", "\t119\t", "\t0\t", "\t300\t", "\t12\t", "\t2\t", "\tNO\t", "\t81\t"},
            {"\t33\t", "\tE06\t", "\t39\t", "\t1190\t", "\t324\t", "\t78\t", "\t5\t", "\t1531\t", "\t122\t", "\t0\t", "\t300\t", "\t13\t", "\t2\t", "\tNO\t", "\t83\t"},
            {"\t34\t", "\tE07\t", "\t40\t", "\t1220\t", "\t332\t", "\t80\t", "\t5\t", "\t1610\t", "\t125\t", "\t0\t", "\t300\t", "\t14\t", "\t2\t", "\tNO\t", "\t85\t"},
            {"\t35\t", "\tE01_1\t", "\t41\t", "\t1250\t", "\t340\t", "\t82\t", "\t5\t", "\t1691\t", "\t128\t", "\t0\t", "\t300\t", "\t8\t", "\t2\t", "\tNO\t", "\t87\t"},
            {"\t36\t", "\tE02_1\t", "\t42\t", "\t1280\t", "\t348\t", "\t84\t", "\t5\t", "\t1774\t", "\t131\t", "\t0\t", "\t300\t", "\t9\t", "\t2\t", "\tNO\t", "\t89\t"},
            {"\t37\t", "\tE03_1\t", "\t42\t", "\t1280\t", "\t348\t", "\t84\t", "\t5\t", "\t1774\t", "\t131\t", "\t0\t", "\t300\t", "\t10\t", "\t2\t", "\tNO\t", "\t89\t"},
            {"\t38\t", "\tE04_1\t", "\t43\t", "\t1310\t", "\t356\t", "\t86\t", "\t5\t", "\t1859\t", "\t134\t", "\t0\t", "\t300\t", "\t11\t", "\t2\t", "\tNO\t", "\t91\t"},
            {"\t39\t", "\tE05_1\t", "\t44\t", "\t1340\t", "\t364\t", "\t88\t", "\t5\t", "\t1946\t", "\t137\t", "\t0\t", "\t300\t", "\t12\t", "\t2\t", "\tNO\t", "\t93\t"},
            {"\t40\t", "\tE06\t", "\t45\t", "\t1370\t", "\t372\t", "\t90\t", "\t5\t", "\t2035\t", "\t140\t", "\t0\t", "\t300\t", "\t13\t", "\t2\t", "\tNO\t", "\t95\t"},
            {"\t41\t", "\tE07\t", "\t46\t", "\t1400\t", "\t380\t", "\t92\t", "\t5\t", "\t2126\t", "\t143\t", "\t0\t", "\t300\t", "\t14\t", "\t2\t", "\tNO\t", "\t97\t"},
            {"\t42\t", "\tE01_1\t", "\t47\t", "\t1430\t", "\t388\t", "\t94\t", "\t5\t", "\t2219\t", "\t146\t", "\t0\t", "\t300\t", "\t8\t", "\t2\t", "\tNO\t", "\t99\t"},
            {"\t43\t", "\tE02_1\t", "\t48\t", "\t1460\t", "\t396\t", "\t96\t", "\t5\t", "\t2314\t", "\t149\t", "\t0\t", "\t300\t", "\t9\t", "\t2\t", "\tNO\t", "\t101\t"},
            {"\t44\t", "\tE03_2\t", "\t50\t", "\t1520\t", "\t412\t", "\t100\t", "\t5\t", "\t2510\t", "\t155\t", "\t0\t", "\t300\t", "\t17\t", "\t3\t", "\tNO\t", "\t105\t"},
            {"\t45\t", "\tE04_2\t", "\t50\t", "\t1520\t", "\t412\t", "\t100\t", "\t5\t", "\t2510\t", "\t155\t", "\t0\t", "\t300\t", "\t18\t", "\t3\t", "\tNO\t", "\t105\t"},
            {"\t46\t", "\tE05_2\t", "\t51\t", "\t1550\t", "\t420\t", "\t102\t", "\t5\t", "\t2611\t", "\t158\t", "\t0\t", "\t300\t", "\t19\t", "\t3\t", "\tNO\t", "\t107\t"},
            {"\t47\t", "\tE06\t", "\t52\t", "\t1580\t", "\t428\t", "\t104\t", "\t5\t", "\t2714\t", "\t161\t", "\t0\t", "\t300\t", "\t20\t", "\t3\t", "\tNO\t", "\t109\t"},
            {"\t48\t", "\tE07\t", "\t52\t", "\t1580\t", "\t428\t", "\t104\t", "\t5\t", "\t2714\t", "\t161\t", "\t0\t", "\t300\t", "\t21\t", "\t3\t", "\tNO\t", "\t109\t"},
            {"\t49\t", "\tE01_2\t", "\t53\t", "\t1610\t", "\t436\t", "\t106\t", "\t5\t", "\t2819\t", "\t164\t", "\t0\t", "\t300\t", "\t15\t", "\t3\t", "\tNO\t", "\t111\t"},
            {"\t50\t", "\tE02_2\t", "\t54\t", "\t1640\t", "\t444\t", "\t108\t", "\t5\t", "\t2926\t", "\t167\t", "\t0\t", "\t300\t", "\t16\t", "\t3\t", "\tNO\t", "\t113\t"},
            {"\t51\t", "\tE03_2\t", "\t54\t", "\t1640\t", "\t444\t", "\t108\t", "\t5\t", "\t2926\t", "\t167\t", "\t0\t", "\t300\t", "\t17\t", "\t3\t", "\tNO\t", "\t113\t"},
            {"\t52\t", "\tE04_2\t", "\t55\t", "\t1670\t", "\t452\t", "\t110\t", "\t5\t", "\t3035\t", "\t170\t", "\t0\t", "\t300\t", "\t18\t", "\t3\t", "\tNO\t", "\t115\t"},
            {"\t53\t", "\tE05_2\t", "\t56\t", "\t1700\t", "\t460\t", "\t112\t", "\t5\t", "\t3146\t", "\t173\t", "\t0\t", "\t300\t", "\t19\t", "\t3\t", "\tNO\t", "\t117\t"},
            {"\t54\t", "\tE06\t", "\t56\t", "\t1700\t", "\t460\t", "\t112\t", "\t5\t", "\t3146\t", "\t173\t", "\t0\t", "\t300\t", "\t20\t", "\t3\t", "\tNO\t", "\t117\t"},
            {"\t55\t", "\tE07\t", "\t57\t", "\t1730\t", "\t468\t", "\t114\t", "\t5\t", "\t3259\t", "\t176\t", "\t0\t", "\t300\t", "\t21\t", "\t3\t", "\tNO\t", "\t119\t"},
            {"\t56\t", "\tE01_2\t", "\t58\t", "\t1760\t", "\t476\t", "\t116\t", "\t5\t", "\t3374\t", "\t179\t", "\t0\t", "\t300\t", "\t15\t", "\t3\t", "\tNO\t", "\t121\t"},
            {"\t57\t", "\tE02_2\t", "\t58\t", "\t1760\t", "\t476\t", "\t116\t", "\t5\t", "\t3374\t", "\t179\t", "\t0\t", "\t300\t", "\t16\t", "\t3\t", "\tNO\t", "\t121\t"},
            {"\t58\t", "\tE03_2\t", "\t59\t", "\t1790\t", "\t484\t", "\t118\t", "\t5\t", "\t3491\t", "\t182\t", "\t0\t", "\t300\t", "\t17\t", "\t3\t", "\tNO\t", "\t123\t"},
            {"\t59\t", "\tE04_2\t", "\t60\t", "\t1820\t", "\t492\t", "\t120\t", "\t5\t", "\t3610\t", "\t185\t", "\t0\t", "\t300\t", "\t18\t", "\t3\t", "\tNO\t", "\t125\t"},
            {"\t60\t", "\tE05_2\t", "\t60\t", "\t1820\t", "\t492\t", "\t120\t", "\t5\t", "\t3610\t", "\t185\t", "\t0\t", "\t300\t", "\t19\t", "\t3\t", "\tNO\t", "\t125\t"},
            {"\t61\t", "\tE06\t", "\t61\t", "\t1850\t", "\t500\t", "\t122\t", "\t5\t", "\t3731\t", "\t188\t", "\t0\t", "\t300\t", "\t20\t", "\t3\t", "\tNO\t", "\t127\t"},
            {"\t62\t", "\tE07\t", "\t62\t", "\t1880\t", "\t508\t", "\t124\t", "\t5\t", "\t3854\t", "\t191\t", "\t0\t", "\t300\t", "\t21\t", "\t3\t", "\tNO\t", "\t129\t"},
            {"\t63\t", "\tE01_2\t", "\t62\t", "\t1880\t", "\t508\t", "\t124\t", "\t5\t", "\t3854\t", "\t191\t", "\t0\t", "\t300\t", "\t15\t", "\t3\t", "\tNO\t", "\t129\t"},
            {"\t64\t", "\tE02_2\t", "\t63\t", "\t1910\t", "\t516\t", "\t126\t", "\t5\t", "\t3979\t", "\t194\t", "\t0\t", "\t300\t", "\t16\t", "\t3\t", "\tNO\t", "\t131\t"},
            {"\t65\t", "\tE03_2\t", "\t64\t", "\t1940\t", "\t524\t", "\t128\t", "\t5\t", "\t4106\t", "\t197\t", "\t0\t", "\t300\t", "\t17\t", "\t3\t", "\tNO\t", "\t133\t"},
            {"\t66\t", "\tE04_3\t", "\t60\t", "\t1820\t", "\t492\t", "\t120\t", "\t5\t", "\t3610\t", "\t185\t", "\t0\t", "\t300\t", "\t25\t", "\t4\t", "\tNO\t", "\t125\t"},
            {"\t67\t", "\tE05_3\t", "\t60\t", "\t1820\t", "\t492\t", "\t120\t", "\t5\t", "\t3610\t", "\t185\t", "\t0\t", "\t300\t", "\t26\t", "\t4\t", "\tNO\t", "\t125\t"},
            {"\t68\t", "\tE01_3\t", "\t61\t", "\t1850\t", "\t500\t", "\t122\t", "\t5\t", "\t3731\t", "\t188\t", "\t0\t", "\t300\t", "\t22\t", "\t4\t", "\tNO\t", "\t127\t"},
            {"\t69\t", "\tE02_3\t", "\t62\t", "\t1880\t", "\t508\t", "\t124\t", "\t5\t", "\t3854\t", "\t191\t", "\t0\t", "\t300\t", "\t23\t", "\t4\t", "\tNO\t", "\t129\t"},
            {"\t70\t", "\tE03_3\t", "\t63\t", "\t1910\t", "\t516\t", "\t126\t", "\t5\t", "\t3979\t", "\t194\t", "\t0\t", "\t300\t", "\t24\t", "\t4\t", "\tNO\t", "\t131\t"},
            {"\t71\t", "\tE04_3\t", "\t64\t", "\t1940\t", "\t524\t", "\t128\t", "\t5\t", "\t4106\t", "\t197\t", "\t0\t", "\t300\t", "\t25\t", "\t4\t", "\tNO\t", "\t133\t"},
            {"\t72\t", "\tE05_3\t", "\t64\t", "\t1940\t", "\t524\t", "\t128\t", "\t5\t", "\t4106\t", "\t197\t", "\t0\t", "\t300\t", "\t26\t", "\t4\t", "\tNO\t", "\t133\t"},
            {"\t73\t", "\tE04_3\t", "\t65\t", "\t1970\t", "\t532\t", "\t130\t", "\t5\t", "\t4235\t", "\t200\t", "\t0\t", "\t300\t", "\t25\t", "\t4\t", "\tNO\t", "\t135\t"},
            {"\t74\t", "\tE05_3\t", "\t66\t", "\t2000\t", "\t540\t", "\t132\t", "\t5\t", "\t4366\t", "\t203\t", "\t0\t", "\t300\t", "\t26\t", "\t4\t", "\tNO\t", "\t137\t"},
            {"\t75\t", "\tE06\t", "\t67\t", "\t2030\t", "\t548\t", "\t134\t", "\t5\t", "\t4499\t", "\t206\t", "\t0\t", "\t300\t", "\t27\t", "\t4\t", "\tNO\t", "\t139\t"},
            {"\t76\t", "\tE07\t", "\t68\t", "\t2060\t", "\t556\t", "\t136\t", "\t5\t", "\t4634\t", "\t209\t", "\t0\t", "\t300\t", "\t28\t", "\t4\t", "\tNO\t", "\t141\t"},
            {"\t77\t", "\tE01_3\t", "\t68\t", "\t2060\t", "\t556\t", "\t136\t", "\t5\t", "\t4634\t", "\t209\t", "\t0\t", "\t300\t", "\t22\t", "\t4\t", "\tNO\t", "\t141\t"},
            {"\t78\t", "\tE02_3\t", "\t69\t", "\t2090\t", "\t564\t", "\t138\t", "\t5\t", "\t4771\t", "\t212\t", "\t0\t", "\t300\t", "\t23\t", "\t4\t", "\tNO\t", "\t143\t"},
            {"\t79\t", "\tE03_3\t", "\t70\t", "\t2120\t", "\t572\t", "\t140\t", "\t5\t", "\t4910\t", "\t215\t", "\t0\t", "\t300\t", "\t24\t", "\t4\t", "\tNO\t", "\t145\t"},
            {"\t80\t", "\tE04_3\t", "\t71\t", "\t2150\t", "\t580\t", "\t142\t", "\t5\t", "\t5051\t", "\t218\t", "\t0\t", "\t300\t", "\t25\t", "\t4\t", "\tNO\t", "\t147\t"},
            {"\t81\t", "\tE05_3\t", "\t72\t", "\t2180\t", "\t588\t", "\t144\t", "\t5\t", "\t5194\t", "\t221\t", "\t0\t", "\t300\t", "\t26\t", "\t4\t", "\tNO\t", "\t149\t"},
            {"\t82\t", "\tE06\t", "\t72\t", "\t2180\t", "\t588\t", "\t144\t", "\t5\t", "\t5194\t", "\t221\t", "\t0\t", "\t300\t", "\t27\t", "\t4\t", "\tNO\t", "\t149\t"},
            {"\t83\t", "\tE07\t", "\t73\t", "\t2210\t", "\t596\t", "\t146\t", "\t5\t", "\t5339\t", "\t224\t", "\t0\t", "\t300\t", "\t28\t", "\t4\t", "\tNO\t", "\t151\t"},
            {"\t84\t", "\tE01_3\t", "\t74\t", "\t2240\t", "\t604\t", "\t148\t", "\t5\t", "\t5486\t", "\t227\t", "\t0\t", "\t300\t", "\t22\t", "\t4\t", "\tNO\t", "\t153\t"},
            {"\t85\t", "\tE02_3\t", "\t75\t", "\t2270\t", "\t612\t", "\t150\t", "\t5\t", "\t5635\t", "\t230\t", "\t0\t", "\t300\t", "\t23\t", "\t4\t", "\tNO\t", "\t155\t"},
            {"\t86\t", "\tE03_3\t", "\t76\t", "\t2300\t", "\t620\t", "\t152\t", "\t5\t", "\t5786\t", "\t233\t", "\t0\t", "\t300\t", "\t24\t", "\t4\t", "\tNO\t", "\t157\t"},
            {"\t87\t", "\tE04_3\t", "\t76\t", "\t2300\t", "\t620\t", "\t152\t", "\t5\t", "\t5786\t", "\t233\t", "\t0\t", "\t300\t", "\t25\t", "\t4\t", "\tNO\t", "\t157\t"},
            {"\t88\t", "\tE05_3\t", "\t77\t", "\t2330\t", "\t628\t", "\t154\t", "\t5\t", "\t5939\t", "\t236\t", "\t0\t", "\t300\t", "\t26\t", "\t4\t", "\tNO\t", "\t159\t"},
            {"\t89\t", "\tE06\t", "\t78\t", "\t2360\t", "\t636\t", "\t156\t", "\t5\t", "\t6094\t", "\t239\t", "\t0\t", "\t300\t", "\t27\t", "\t4\t", "\tNO\t", "\t161\t"},
            {"\t90\t", "\tE07\t", "\t79\t", "\t2390\t", "\t644\t", "\t158\t", "\t5\t", "\t6251\t", "\t242\t", "\t0\t", "\t300\t", "\t28\t", "\t4\t", "\tNO\t", "\t163\t"},
            {"\t91\t", "\tE01_3\t", "\t80\t", "\t2420\t", "\t652\t", "\t160\t", "\t5\t", "\t6410\t", "\t245\t", "\t0\t", "\t300\t", "\t22\t", "\t4\t", "\tNO\t", "\t165\t"},
            {"\t92\t", "\tB01\t", "\t1\t", "\t50\t", "\t20\t", "\t2\t", "\t10\t", "\t550\t", "\t350\t", "\t10\t", "\t0\t", "\t29\t", "\t5\t", "\telite92\t", "\t250\t"},
            {"\t93\t", "\tB02\t", "\t5\t", "\t170\t", "\t52\t", "\t10\t", "\t10\t", "\t770\t", "\t410\t", "\t12\t", "\t0\t", "\t30\t", "\t5\t", "\telite93\t", "\t290\t"},
            {"\t94\t", "\tB03\t", "\t10\t", "\t320\t", "\t92\t", "\t20\t", "\t10\t", "\t1175\t", "\t500\t", "\t14\t", "\t0\t", "\t34\t", "\t5\t", "\telite94\t", "\t350\t"},
            {"\t95\t", "\tB04\t", "\t20\t", "\t620\t", "\t172\t", "\t40\t", "\t10\t", "\t1495\t", "\t560\t", "\t16\t", "\t0\t", "\t35\t", "\t5\t", "\telite95\t", "\t390\t"},
            {"\t96\t", "\tB05\t", "\t24\t", "\t740\t", "\t204\t", "\t48\t", "\t10\t", "\t2050\t", "\t650\t", "\t18\t", "\t0\t", "\t37\t", "\t5\t", "\telite96\t", "\t450\t"},
            {"\t97\t", "\tB01\t", "\t27\t", "\t830\t", "\t228\t", "\t54\t", "\t10\t", "\t2470\t", "\t710\t", "\t20\t", "\t0\t", "\t29\t", "\t5\t", "\telite97\t", "\t490\t"},
            {"\t98\t", "\tB02\t", "\t30\t", "\t920\t", "\t252\t", "\t60\t", "\t10\t", "\t3175\t", "\t800\t", "\t22\t", "\t0\t", "\t30\t", "\t5\t", "\telite98\t", "\t550\t"},
            {"\t99\t", "\tB03\t", "\t34\t", "\t1040\t", "\t284\t", "\t68\t", "\t10\t", "\t3970\t", "\t890\t", "\t24\t", "\t0\t", "\t34\t", "\t5\t", "\telite99\t", "\t610\t"},
            {"\t100\t", "\tB04\t", "\t37\t", "\t1130\t", "\t308\t", "\t74\t", "\t10\t", "\t4550\t", "\t950\t", "\t26\t", "\t0\t", "\t35\t", "\t5\t", "\telite100\t", "\t650\t"},
            {"\t101\t", "\tB05\t", "\t40\t", "\t1220\t", "\t332\t", "\t80\t", "\t10\t", "\t5495\t", "\t1040\t", "\t28\t", "\t0\t", "\t37\t", "\t5\t", "\telite101\t", "\t710\t"},
            {"\t102\t", "\tB01\t", "\t44\t", "\t1340\t", "\t364\t", "\t88\t", "\t10\t", "\t6175\t", "\t1100\t", "\t30\t", "\t0\t", "\t29\t", "\t5\t", "\telite102\t", "\t750\t"},
            {"\t103\t", "\tB02\t", "\t47\t", "\t1430\t", "\t388\t", "\t94\t", "\t10\t", "\t7270\t", "\t1190\t", "\t32\t", "\t0\t", "\t30\t", "\t5\t", "\telite103\t", "\t810\t"},
            {"\t104\t", "\tB03\t", "\t50\t", "\t1520\t", "\t412\t", "\t100\t", "\t10\t", "\t8455\t", "\t1280\t", "\t34\t", "\t0\t", "\t34\t", "\t5\t", "\telite104\t", "\t870\t"},
            {"\t105\t", "\tB04\t", "\t52\t", "\t1580\t", "\t428\t", "\t104\t", "\t10\t", "\t9295\t", "\t1340\t", "\t36\t", "\t0\t", "\t35\t", "\t5\t", "\telite105\t", "\t910\t"},
            {"\t106\t", "\tB05\t", "\t54\t", "\t1640\t", "\t444\t", "\t108\t", "\t10\t", "\t10630\t", "\t1430\t", "\t38\t", "\t0\t", "\t37\t", "\t5\t", "\telite106\t", "\t970\t"},
            {"\t107\t", "\tB01\t", "\t56\t", "\t1700\t", "\t460\t", "\t112\t", "\t10\t", "\t11570\t", "\t1490\t", "\t40\t", "\t0\t", "\t29\t", "\t5\t", "\telite107\t", "\t1010\t"},
            {"\t108\t", "\tB02\t", "\t58\t", "\t1760\t", "\t476\t", "\t116\t", "\t10\t", "\t13055\t", "\t1580\t", "\t42\t", "\t0\t", "\t30\t", "\t5\t", "\telite108\t", "\t1070\t"},
            {"\t109\t", "\tB03\t", "\t60\t", "\t1820\t", "\t492\t", "\t120\t", "\t10\t", "\t14630\t", "\t1670\t", "\t44\t", "\t0\t", "\t34\t", "\t5\t", "\telite109\t", "\t1130\t"},
            {"\t110\t", "\tB04\t", "\t62\t", "\t1880\t", "\t508\t", "\t124\t", "\t10\t", "\t15730\t", "\t1730\t", "\t46\t", "\t0\t", "\t35\t", "\t5\t", "\telite110\t", "\t1170\t"},
            {"\t111\t", "\tB05\t", "\t64\t", "\t1940\t", "\t524\t", "\t128\t", "\t10\t", "\t17455\t", "\t1820\t", "\t48\t", "\t0\t", "\t37\t", "\t5\t", "\telite111\t", "\t1230\t"},
            {"\t112\t", "\tB01\t", "\t66\t", "\t2000\t", "\t540\t", "\t132\t", "\t10\t", "\t18655\t", "\t1880\t", "\t50\t", "\t0\t", "\t29\t", "\t5\t", "\telite112\t", "\t1270\t"},
            {"\t113\t", "\tB02\t", "\t68\t", "\t2060\t", "\t556\t", "\t136\t", "\t10\t", "\t20530\t", "\t1970\t", "\t52\t", "\t0\t", "\t30\t", "\t5\t", "\telite113\t", "\t1330\t"},
            {"\t114\t", "\tB03\t", "\t70\t", "\t2120\t", "\t572\t", "\t140\t", "\t10\t", "\t22495\t", "\t2060\t", "\t54\t", "\t0\t", "\t34\t", "\t5\t", "\telite114\t", "\t1390\t"},
            {"\t115\t", "\tB04\t", "\t72\t", "\t2180\t", "\t588\t", "\t144\t", "\t10\t", "\t23855\t", "\t2120\t", "\t56\t", "\t0\t", "\t35\t", "\t5\t", "\telite115\t", "\t1430\t"},
            {"\t116\t", "\tB05\t", "\t74\t", "\t2240\t", "\t604\t", "\t148\t", "\t10\t", "\t25970\t", "\t2210\t", "\t58\t", "\t0\t", "\t37\t", "\t5\t", "\telite116\t", "\t1490\t"},
            {"\t117\t", "\tB01\t", "\t76\t", "\t2300\t", "\t620\t", "\t152\t", "\t10\t", "\t27430\t", "\t2270\t", "\t60\t", "\t0\t", "\t29\t", "\t5\t", "\telite117\t", "\t1530\t"},
            {"\t118\t", "\tB02\t", "\t78\t", "\t2360\t", "\t636\t", "\t156\t", "\t10\t", "\t29695\t", "\t2360\t", "\t62\t", "\t0\t", "\t30\t", "\t5\t", "\telite118\t", "\t1590\t"},
            {"\t119\t", "\tB05\t", "\t80\t", "\t19360\t", "\t847\t", "\t240\t", "\t10\t", "\t32050\t", "\t2450\t", "\t64\t", "\t0\t", "\t37\t", "\t5\t", "\tprologue\t", "\t1650\t"},
            {"\t120\t", "\tE01_3\t", "\t80\t", "\t2420\t", "\t652\t", "\t160\t", "\t5\t", "\t6410\t", "\t245\t", "\t0\t", "\t300\t", "\t22\t", "\t4\t", "\tNO\t", "\t165\t"}
    };
    // achievements: name, text, score points, reward ("金钱n", "经验n" or "<3-char item>xn")
    private static String[][] achievements = {
            {"初出茅庐", "累计击败10个敌人。", "10", "金钱500"},
            {"小有名气", "累计击败100个敌人。", "20", "经验1000"},
            {"斩妖除魔", "累计击败500个敌人。", "30", "佛手果x5"},
            {"降妖大圣", "累计击败2000个敌人。", "50", "金钱10000"},
            {"渐入佳境", "主角达到10级。", "10", "蜂王蜜x5"},
            {"历练有成", "主角达到30级。", "20", "金钱3000"},
            {"身经百战", "主角达到50级。", "30", "灵气丹x10"},
            {"齐天之威", "主角达到70级。", "50", "经验50000"},
            {"利器在手", "获得武器青藤棍。", "10", "金钱1000"},
            {"神兵初成", "获得武器附魔神棒。", "20", "七星丹x3"},
            {"绝世神兵", "获得武器三界圣尊棒。", "50", "金钱20000"},
            {"初窥变身", "激活1张变身卡片。", "10", "灵气丹x5"},
            {"千变万化", "激活10张变身卡片。", "30", "七星丹x5"},
            {"七十二变", "激活全部22张变身卡片。", "50", "龙涎香x5"},
            {"积少成多", "积分达到200。", "20", "月桂果x5"},
            {"富甲一方", "金钱达到50000。", "20", "经验10000"},
            {"精元充沛", "精元达到10000。", "20", "金钱5000"},
            {"元神归位", "凝神决升到满级。", "30", "龙涎香x3"}};

    // instance: one character
    private int kind;
    /**
     * For the player, the current level, raised by addExp up to 99. For a monster, the table
     * level, also copied to monsterLevel.
     */
    public int level;
    public int curHp;
    public int curMp;
    /**
     * The energy cap is 100 + 2 * (level - 1): 100 at level 1 and 118 at level 10. It is set by
     * load and on level-up, and a level-up leaves curEnergy as it is.
     */
    public int curEnergy;
    public int maxEnergy;
    /**
     * For the player, experience gathered toward the next level, reduced by each level's cost in
     * addExp. For a monster, the experience it is worth (table column 7).
     */
    public int exp;
    /**
     * True when the latest addExp raised at least one level; load also clears it.
     */
    public boolean leveledUp;
    public int maxHp;
    /**
     * Filled from table column 1, the sprite code such as E02_1, with tabs removed.
     */
    public String monsterName;
    // monster only: behaviour row (1-based), respawn ticks, defence, tier, gold dropped, level, score points,
    // essence left in the orb it drops
    public int behaviorRow;
    public int respawnTicks;
    public int defence;
    public int monsterTier;
    public int goldDrop;
    public int monsterLevel;
    public int scorePoints;
    public int essenceDrop;
    /**
     * Monster only; the player's attack and crit are computed in statAt instead.
     */
    private int attack;
    private int crit;

    /**
     * Kind 0 loads the player, with id taken as the level, zero experience and full hp, mp and
     * energy. Any other kind copies monster row id, whose index matches its column 0, so id must
     * be 0..120.
     */
    public final void load(int kind, int id) {
        this.kind = kind;
        this.leveledUp = false;
        if (kind == 0) {
            this.level = id;
            this.exp = 0;
            this.maxEnergy = 100 + 2 * (id - 1);
            this.curEnergy = this.maxEnergy;
            this.revive();
            return;
        }
        String[] row = monsterTable[id];
        // Column 0 (the id) and column 13 (the death script) are not read here.
        this.monsterName = stripTabs(row[1]);
        this.level = parseAmount(row[2]);
        this.monsterLevel = this.level;
        this.maxHp = parseAmount(row[3]);
        this.attack = parseAmount(row[4]);
        this.defence = parseAmount(row[5]);
        this.crit = parseAmount(row[6]);
        this.exp = parseAmount(row[7]);
        this.goldDrop = parseAmount(row[8]);
        this.scorePoints = parseAmount(row[9]);
        this.respawnTicks = parseAmount(row[10]);
        this.behaviorRow = parseAmount(row[11]);
        this.monsterTier = parseAmount(row[12]);
        this.essenceDrop = parseAmount(row[14]);
        // Monsters start at full health; curMp keeps its previous value, 0 for a fresh instance.
        this.curHp = this.maxHp;
    }

    // 1 hp, 2 mp, 3 attack, 4 defence, 5 crit %, 6 exp, 7 max hp, 8 max mp, 9 exp for the next level
    public final int getStat(int i) {
        // Uses the live weaponStage. statAt takes the stage as a parameter so that the upgrade
        // table can preview a different one.
        return this.statAt(i, weaponStage);
    }

    private int statAt(int i, int stage) {
        // Monster stats come straight from the loaded fields; stats 8 and 9 give 0 for a monster.
        if (this.kind != 0) {
            switch (i) {
                case 1: return this.curHp;
                case 2: return this.curMp;
                case 3: return this.attack;
                case 4: return this.defence;
                case 5: return this.crit;
                case 6: return this.exp;
                case 7: return this.maxHp;
                default: return 0;
            }
        }
        // Sums the values of every activatedCards entry; with 0/1 entries this is the number of
        // activated cards.
        int cards = 0;
        for (int f = 0; f < activatedCards.length; f++) {
            for (int t = 0; t < activatedCards[f].length; t++) {
                cards += activatedCards[f][t];
            }
        }
        // l counts the levels above 1, so a level-1 player gets the base values.
        int l = this.level - 1;
        switch (i) {
            case 1: return this.curHp;
            case 2: return this.curMp;
            // Example at level 10, stage 3, 2 cards: attack 10 + 36 + 46 + 10 = 102, defence 5 +
            // 18 + 14 + 6 = 43, crit 5 + 2 = 7.
            case 3: return 10 + 4 * l + getWeaponStat(stage, 0) + 5 * cards;
            case 4: return 5 + 2 * l + getWeaponStat(stage, 1) + 3 * cards;
            case 5: return 5 + getWeaponStat(stage, 2);
            case 6: return this.exp;
            // At level 1 with no cards, max hp and max mp are both 100. Each level adds 30 hp and
            // 8 mp, and each card adds 30 hp and 10 mp.
            case 7: return 100 + 30 * l + 30 * cards;
            case 8: return 100 + 8 * l + 10 * cards;
            // 20 * level²: 20 at level 1, 2000 at level 10 and 196020 at level 99.
            case 9: return 20 * this.level * this.level;
            default: return 0;
        }
    }

    /**
     * Raises as many levels as the experience pays for and keeps the remainder. Example from level
     * 1 with 0 exp, adding 100: pay 20 to reach level 2 with 80 left, then pay 80 to reach level 3
     * with 0 left. Level 3 needs 180, so the loop stops.
     */
    public final void addExp(int amount) {
        this.leveledUp = false;
        this.exp += doubleExp ? amount * 10 : amount;
        // At level 99 the loop stops and further experience just builds up in exp.
        while (this.level < 99 && this.exp >= this.getStat(9)) {
            // getStat(9) is read before level rises, so each cost paid is that of the level being
            // left.
            this.exp -= this.getStat(9);
            ++this.level;
            this.leveledUp = true;
        }
        // A level-up refills hp and mp through revive and resets the energy cap.
        if (this.leveledUp) {
            this.maxEnergy = 100 + 2 * (this.level - 1);
            this.revive();
        }
    }

    /**
     * Recomputes max hp first, so the refill uses the cap for the current level, weapon and cards.
     * For a monster, getStat(7) returns the stored maxHp and getStat(8) returns 0, so its mp
     * becomes 0.
     */
    public final void revive() {
        this.maxHp = this.getStat(7);
        this.curHp = this.maxHp;
        this.curMp = this.getStat(8);
    }

    public final void refreshStats() {
        // Refills hp to the computed cap without storing that cap in maxHp.
        this.curHp = this.getStat(7);
    }

    // recomputes the player's derived values after the weapon or the activated cards changed
    public static void recalcStats() {
        // Only lowers values: hp and mp are clamped down to the new caps. A higher cap leaves them
        // where they were until revive or refreshStats runs.
        Hero hero = GameState.playerStats;
        hero.maxHp = hero.getStat(7);
        if (hero.curHp > hero.maxHp) {
            hero.curHp = hero.maxHp;
        }
        if (hero.curMp > hero.getStat(8)) {
            hero.curMp = hero.getStat(8);
        }
    }

    /**
     * Removes every tab anywhere in the string, so a padded cell such as the first weapon name
     * comes back bare.
     */
    public static String stripTabs(String s) {
        char[] cs = s.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] != '\t') {
                buffer.append(cs[i]);
            }
        }
        return buffer.toString();
    }

    // the digits of s as a number
    public static int parseAmount(String s) {
        // Keeps only ASCII digits, so a tab-padded 5000 cell gives 5000 and the reward 金钱500 gives
        // 500. A minus sign is dropped. A string with no digits makes Integer.parseInt throw
        // NumberFormatException.
        char[] cs = s.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] >= '0' && cs[i] <= '9') {
                buffer.append(cs[i]);
            }
        }
        return Integer.parseInt(buffer.toString());
    }

    /**
     * stage / 3, capped at the last row 7: stage 5 gives 1, and stage 23 or any stage past it
     * gives 7.
     */
    public static int tierOf(int stage) {
        return stage / 3 < weaponTable.length ? stage / 3 : weaponTable.length - 1;
    }

    public static int getWeaponTier() {
        return tierOf(weaponStage);
    }

    public static String getWeaponName() {
        return stripTabs(weaponTable[getWeaponTier()][0]);
    }

    /**
     * The level within the tier is stage % 3 + 1, so stage 4 gives 2级 followed by tier 1's name.
     */
    public static String getWeaponTitle() {
        return (weaponStage % 3 + 1) + "级" + getWeaponName();
    }

    // attack, defence and crit the weapon gives at a stage
    public static int getWeaponStat(int stage, int i) {
        // The clamp at 23 stops the bonuses from growing past the last weapon level.
        if (stage > 23) {
            stage = 23;
        }
        switch (i) {
            // Each stage adds 12 attack and 4 defence, and crit rises by 1 every three stages:
            // stage 0 gives 10/2/1 and stage 23 gives 286/94/8. Any i other than 0 or 1 returns
            // crit.
            case 0: return 10 + 12 * stage;
            case 1: return 2 + 4 * stage;
            default: return stage / 3 + 1;
        }
    }

    // essence and gold to go from weaponStage to the next stage, 0 after the last weapon
    public static int getEssenceCost() {
        // The cost grows with the stage and with the tier factor stage / 3 + 1. Stage 0 costs 100
        // essence, stage 4 costs 100 * 5 * 2 = 1000 and stage 22 costs 100 * 23 * 8 = 18400. Gold
        // is always twice the essence.
        return weaponStage >= 23 ? 0 : 100 * (weaponStage + 1) * (weaponStage / 3 + 1);
    }

    public static int getGoldCost() {
        return weaponStage >= 23 ? 0 : 200 * (weaponStage + 1) * (weaponStage / 3 + 1);
    }

    // player level needed for the next stage; no weapon follows the last one
    public static int getRequiredLevel() {
        // The next stage's row is next / 3, and column 2 + next % 3 picks the level for weapon
        // level 1, 2 or 3. Example: stage 4 gives next 5, which is row 1, column 4, which is 15.
        int next = weaponStage + 1;
        if (next > 23) {
            // 100 is above the cap of 99 in addExp, so no level reached through addExp meets it.
            return 100;
        }
        return parseAmount(weaponTable[next / 3][2 + next % 3]);
    }

    /**
     * Raises the stage by one and refreshes the player's caps; it checks no cost or level itself.
     */
    public static void upgradeWeapon() {
        ++weaponStage;
        recalcStats();
    }

    public static void evolveWeapon() {
        // Clears the essence counted toward the current weapon level; weaponStage stays as it is.
        injectedEssence = 0;
    }

    // upgrade table: weapon level, its attack, defence, crit and the player's attack; col 0 now, col 1 after
    public static int getUpgradeTableValue(int row, int col) {
        // Example at stage 2: col 1 previews stage 3, so row 0 gives 1 (the first level of the new
        // tier) and row 1 gives 46. Past 23, the preview repeats stage 23.
        int stage = weaponStage + col;
        if (stage > 23) {
            stage = 23;
        }
        switch (row) {
            case 0: return stage % 3 + 1;
            // statAt with the previewed stage combines the player's level and cards with that
            // weapon without changing weaponStage.
            case 4: return GameState.playerStats.statAt(3, stage);
            default: return getWeaponStat(stage, row - 1);
        }
    }

    public static String getEvolveText() {
        // From stage 23 on, only the fixed highest-level message is returned.
        if (weaponStage >= 23) {
            return "武器已进化到最高级。";
        }
        // Names the tier of stage + 1, together with the level required for that next stage.
        int next = tierOf(weaponStage + 1);
        return getWeaponTitle() + "升至3级后可进化为" + stripTabs(weaponTable[next][0]) + "，需要主角等级"
                + getRequiredLevel() + "级。";
    }

    public static void setSkillLevel(int skill, int level) {
        // Skill 0 is also read by checkAchievements, whose last row needs level 4 or more.
        GameState.skillLevels[skill] = level;
    }

    // activating card (group g, index i): small amounts of essence and gold, and for the higher
    // tiers i copies of the card itself
    public static int getActivateEssence(int g, int i) {
        // Essence grows with the square of the index: 100, 400, 900 and 1600 for indexes 0 to 3.
        // Gold steps by 500, from 500 to 2000. The group g changes neither price.
        return 100 * (i + 1) * (i + 1);
    }

    public static int getActivateGold(int g, int i) {
        return 500 * (i + 1);
    }

    public static Item getActivateMaterial(int g, int i) {
        // Index 0 needs no card material (null). Index i needs i copies of cardItemIds[g][i]; for
        // example, group 1 index 2 needs 2 of item 9.
        return i == 0 ? null : new Item(cardItemIds[g][i]);
    }

    public static int getActivateMaterialCount(int g, int i) {
        return i;
    }

    public static String getAchievementName(int i) {
        return achievements[i][0];
    }

    public static String getAchievementDesc(int i) {
        // Joins the condition text, the reward text and the points into one sentence.
        return achievements[i][1] + "奖励:" + achievements[i][3] + "," + achievements[i][2] + "积分。";
    }

    public static int getAchievementPoints(int i) {
        return parseAmount(achievements[i][2]);
    }

    public static String getAchievementReward(int i) {
        return achievements[i][3];
    }

    /**
     * Recomputes every condition from the current counters and sets the matching flags. Flags are
     * only set here and never cleared, so an achievement stays earned if a counter later drops.
     * met must keep the same order and length as achievements.
     */
    public static void checkAchievements() {
        int cards = 0;
        for (int f = 0; f < activatedCards.length; f++) {
            for (int t = 0; t < activatedCards[f].length; t++) {
                cards += activatedCards[f][t];
            }
        }
        int level = GameState.playerStats.level;
        // Weapon goals use stages 3, 9 and 21, the first level of tiers 1, 3 and 7. Card goals use
        // the same sum as statAt.
        boolean[] met = {killCount >= 10, killCount >= 100, killCount >= 500, killCount >= 2000, level >= 10,
                level >= 30, level >= 50, level >= 70, weaponStage >= 3, weaponStage >= 9, weaponStage >= 21,
                cards >= 1, cards >= 10, cards >= 22, score >= 200, gold >= 50000, essence >= 10000,
                GameState.skillLevels[0] >= 4};
        for (int i = 0; i < met.length; i++) {
            if (met[i]) {
                achieveFlags[i] = 1;
            }
        }
    }

    // kind 0: damage the player deals, 1: damage the player takes, 2: crit chance; changed by the
    // tier of the card while transformed
    public static int scaleDamage(int v, int kind) {
        // The step is cardTier + 1: dealt damage rises 10% per step, taken damage falls 5% per
        // step and crit rises 2 per step. At cardTier 1, 200 dealt becomes 200 * 120 / 100 = 240,
        // 200 taken becomes 200 * 90 / 100 = 180, and crit 5 becomes 9. Integer division
        // truncates.
        if (!transformed) {
            return v;
        }
        switch (kind) {
            case 0: return v * (100 + 10 * (cardTier + 1)) / 100;
            case 1: return v * (100 - 5 * (cardTier + 1)) / 100;
            default: return v + 2 * (cardTier + 1);
        }
    }

    // icon of the equipped card (card icons are per card group, see Item)
    public static int equippedCardIcon() {
        // Looks up form * 10 + tier and returns the group of the first match: cardForm 3 with
        // cardTier 2 gives 32, which is group 1. With no match, as with cardForm 0, it returns 14.
        for (int g = 0; g < transformCodes.length; g++) {
            for (int i = 0; i < transformCodes[g].length; i++) {
                if (transformCodes[g][i] == cardForm * 10 + cardTier) {
                    return g;
                }
            }
        }
        return 14;
    }

    // value shop: the weapon on sale is the next tier
    public static int getCardLevel() {
        // Capped at 7, so once the last tier is held it returns that same tier.
        return getWeaponTier() + 1 < weaponTable.length ? getWeaponTier() + 1 : weaponTable.length - 1;
    }

    // 0 not open yet, 1 on sale, 2 bought
    public static int stageTier() {
        int tier = getCardLevel();
        // Bought when the tier was claimed or the weapon has already reached it, which always
        // holds at the last tier.
        if (tierClaimed[tier] == 1 || getWeaponTier() >= tier) {
            return 2;
        }
        // Otherwise the tier is on sale only from the level listed for that weapon's first level
        // (column 2).
        if (GameState.playerStats.level < parseAmount(weaponTable[tier][2])) {
            return 0;
        }
        return 1;
    }

    public static int nextStageGold() {
        return parseAmount(weaponTable[getCardLevel()][1]);
    }

    /**
     * Jumps straight to the first level of the tier on sale and clears injected essence; the price
     * is not deducted here. Example: from stage 4 (tier 1), it sets stage 6.
     */
    public static void advanceStage() {
        int tier = getCardLevel();
        tierClaimed[tier] = 1;
        weaponStage = tier * 3;
        injectedEssence = 0;
        recalcStats();
    }

    public static String getStageHint() {
        // The text follows stageTier: 0 names the level needed, 2 says bought, and 1 asks to spend
        // the price from column 1.
        String name = stripTabs(weaponTable[getCardLevel()][0]);
        switch (stageTier()) {
            case 0: return "主角达到" + parseAmount(weaponTable[getCardLevel()][2]) + "级后开启" + name + "。";
            case 2: return "已购买" + name + "。";
            default: return "是否花费" + nextStageGold() + "金钱购买1级" + name + "？";
        }
    }
}
