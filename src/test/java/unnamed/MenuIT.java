package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game menu (left soft key in a room): 人物 (属性, 武器升级, 技能), 物品 (药品 use/sell, 卡片),
 * 变身 (装备/激活, 卡片图鉴, 成就), 系统 (save, music, back to the main menu). Every tab and page is opened and painted.
 */
public class MenuIT {
    private Phone phone;
    private Object screen;

    /** New game, skip the story scroll, first room; the prologue's end (setSpecialMode(false)) gives the menus. */
    static Phone inRoom() throws Exception {
        Phone phone = Phone.start();
        Object game = Phone.game();
        Object menu = Phone.get(game, "menuScreen");
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);
        phone.press(Phone.FIRE); // 新游戏
        phone.press(Phone.SOFT_RIGHT); // skip the scroll
        Object map = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == map && Phone.get(map, "state").equals(0), 20000);
        // Ending the prologue is what opens the menus: while it runs, the left soft key only shows
        // 此功能暂时关闭 (see NewGameIT).
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false);
        Phone.sleep(1000);
        return phone;
    }

    static Object hero(String field) throws Exception {
        return Phone.get("unnamed.Hero", field);
    }

    /** new Item(index), through a MethodHandle (as Phone.call, for the MIDlet's class loader). */
    static Object item(int index) throws Throwable {
        // The constructor is looked up on the class from the MIDlet's loader, so the Item is of
        // the game's own type, which the game's inventory add takes.
        return java.lang.invoke.MethodHandles.lookup().unreflectConstructor(Phone.type("unnamed.Item").getConstructor(int.class))
                .invoke(index);
    }

    /** Presses a key, paints the screen and checks the menu page the player is on. */
    private void key(int key, int state) throws Exception {
        phone.press(key);
        // Painting each page makes a failure in that page's paint throw here, even when the state
        // number is right.
        Phone.screen();
        assertEquals(state, Phone.get(screen, "state"));
    }

    /** Checks the message box the game shows and closes it with 5, as the player does. */
    static void says(Phone phone, String text) throws Exception {
        // Waits for the box to be both showing and holding the text (up to 3 s), then 5 closes it;
        // a box that closes by itself is for shows instead.
        phone.waitFor("the message " + text, () -> Boolean.TRUE.equals(Phone.get("unnamed.GameState", "toastShowing"))
                && String.join("", (String[]) Phone.get(Phone.get("unnamed.GameState", "currentToast"), "lines")).contains(text), 3000);
        phone.press(Phone.FIRE);
    }

    /** Checks a passing message (one that closes by itself). */
    static void shows(Phone phone, String text) throws Exception {
        phone.waitFor("the message " + text, () -> {
            Object box = Phone.get("unnamed.GameState", "currentToast");
            return box != null && String.join("", (String[]) Phone.get(box, "lines")).contains(text);
        }, 3000);
    }

    @Test
    public void walksEveryTabAndPage() throws Throwable {
        phone = inRoom();
        Object game = Phone.game();
        screen = Phone.get(game, "gameMenuScreen");
        Object camera = Phone.get("unnamed.GameState", "playerStats");
        Object bag = Phone.get("unnamed.GameState", "inventory");

        key(Phone.SOFT_LEFT, 14); // 人物
        Phone.set(camera, "level", 2); // (in a room, the game drinks potions while hp is short of the maximum)
        key(Phone.FIRE, 15); // 属性
        key(Phone.SOFT_RIGHT, 14);
        key(Phone.DOWN, 14);
        key(Phone.FIRE, 16); // 武器升级: 5 pours 精元 in, 7 takes it back
        phone.hold(Phone.FIRE, 500);
        // Whatever was poured came out of the hero's 200 精元: 40 poured leaves 160.
        int poured = (Integer) hero("injectedEssence");
        assertEquals(200 - poured, hero("essence"));
        // 55 is the character code of the 7 key.
        phone.press(55);
        assertTrue((Integer) hero("injectedEssence") < poured);
        // FIRE is held in 100 ms steps, so the pour stops at the cost instead of running past it.
        while (!(Boolean) Phone.get(screen, "upgradeConfirm")) { // up to the cost of 1级 -> 2级, then "是否花费200金钱升级？"
            phone.hold(Phone.FIRE, 100);
        }
        // 100 poured for 1级 -> 2级 leaves 100 of the 200.
        assertEquals(100, hero("injectedEssence"));
        assertEquals(100, hero("essence"));
        key(Phone.FIRE, 16);
        says(phone, "升级成功2级雕花棍");
        assertEquals(1, hero("weaponStage"));
        // 1000 before, less the 200 the confirm asks for.
        assertEquals(800, hero("gold"));
        assertEquals(0, hero("injectedEssence"));
        key(Phone.SOFT_RIGHT, 14);
        key(Phone.DOWN, 14);
        key(Phone.DOWN, 14);
        key(Phone.FIRE, 17); // 技能: 凝神决 0 -> 1
        // Read once: the asserts below rely on the game changing this array in place.
        int[] skills = (int[]) Phone.get("unnamed.GameState", "skillLevels");
        key(Phone.FIRE, 17);
        says(phone, "升级成功");
        assertEquals(1, skills[0]);
        key(Phone.DOWN, 17);
        key(Phone.FIRE, 17);
        says(phone, "此技能尚未学会");
        // -1 is the level of a skill not yet learned.
        assertEquals(-1, skills[1]);
        key(Phone.SOFT_RIGHT, 14);

        key(Phone.RIGHT, 18); // 物品
        key(Phone.FIRE, 19); // 药品: 佛手果 x5
        Object[] potions = (Object[]) Phone.get(bag, "potions");
        // At 1 hp the potion has something to heal, and the rise below proves it was drunk.
        Phone.set(camera, "curHp", 1);
        key(Phone.FIRE, 19);
        key(Phone.FIRE, 19); // 是否使用佛手果
        assertEquals(4, Phone.get(potions[0], "count"));
        assertTrue((Integer) Phone.get(camera, "curHp") > 1);
        int gold = (Integer) hero("gold");
        key(55, 19); // 7 sells: quantity 1
        key(Phone.FIRE, 19);
        assertEquals(3, Phone.get(potions[0], "count"));
        // One 佛手果 sells for 25.
        assertEquals(gold + 25, hero("gold"));
        key(Phone.RIGHT, 19);
        key(Phone.SOFT_RIGHT, 18);
        Phone.call(bag, "add", item(16)); // 白头雕卡
        key(Phone.DOWN, 18);
        key(Phone.FIRE, 20); // 卡片
        key(Phone.RIGHT, 20);
        key(Phone.SOFT_RIGHT, 18);

        key(Phone.RIGHT, 22); // 变身
        key(Phone.FIRE, 23); // 装备/激活: 白头雕卡
        key(Phone.FIRE, 23);
        assertTrue((Boolean) Phone.get(screen, "activateOpen"));
        gold = (Integer) hero("gold");
        // 150 - 100 for the activation leaves the 50 checked below.
        Phone.set("unnamed.Hero", "essence", 150);
        key(Phone.FIRE, 23); // 激活: 100 精元, 500 金钱
        says(phone, "激活成功");
        // Row 7 is this card, the same number the hero's form takes when it is equipped.
        assertEquals(1, ((int[][]) hero("activatedCards"))[7][0]);
        assertEquals(gold - 500, hero("gold"));
        assertEquals(50, hero("essence"));
        key(Phone.FIRE, 23); // 装备
        says(phone, "装备成功");
        assertEquals(7, hero("cardForm"));
        assertEquals(1, ((int[]) hero("equippedTiers"))[7]);
        key(Phone.DOWN, 23);
        key(Phone.RIGHT, 23);
        key(Phone.SOFT_RIGHT, 22);
        key(Phone.DOWN, 22);
        key(Phone.FIRE, 24); // 卡片图鉴
        key(Phone.DOWN, 24);
        key(Phone.RIGHT, 24);
        key(Phone.UP, 24);
        key(Phone.SOFT_RIGHT, 22);
        key(Phone.DOWN, 22);
        key(Phone.DOWN, 22);
        key(Phone.FIRE, 25); // 成就
        ((int[]) hero("achieveFlags"))[0] = 1; // 初出茅庐: 金钱500, 10积分
        // The flag set above makes the reward of 初出茅庐 claimable.
        key(Phone.DOWN, 25);
        gold = (Integer) hero("gold");
        key(Phone.FIRE, 25);
        says(phone, "获得10积分,获得金钱500");
        assertEquals(gold + 500, hero("gold"));
        // 10 from a score of 0.
        assertEquals(10, hero("score"));
        key(Phone.FIRE, 25);
        says(phone, "奖励只能领取一次");
        assertEquals(gold + 500, hero("gold"));
        key(Phone.DOWN, 25);
        key(Phone.FIRE, 25);
        says(phone, "该成就未达成");
        key(Phone.SOFT_RIGHT, 22);

        key(Phone.RIGHT, 27); // 系统
        key(Phone.FIRE, 27); // 5键保存游戏: not in a fighting room
        shows(phone, "\u8fdb\u6218\u6597\u65f6\u4e0d\u80fd\u4fdd\u5b58");
        // Saving is refused in a fighting room; map 28 is the town, where it is allowed.
        Phone.set("unnamed.DungeonMap", "currentMap", 28); // in the town 霖雨村
        key(Phone.FIRE, 27);
        says(phone, "\u6e38\u620f\u5df2\u4fdd\u5b58");
        assertTrue(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[0]);
        key(Phone.DOWN, 27);
        Object music = Phone.get("unnamed.GameState", "soundEnabled");
        key(Phone.FIRE, 27);
        key(Phone.FIRE, 27);
        assertEquals(!(Boolean) music, Phone.get("unnamed.GameState", "soundEnabled"));
        key(Phone.SOFT_RIGHT, 27);
        key(Phone.DOWN, 27);
        key(Phone.FIRE, 27); // 是否返回主菜单?
        phone.press(Phone.FIRE);
        Object menu = Phone.get(game, "menuScreen");
        phone.waitFor("the main menu", () -> Phone.get(game, "currentState") == menu && Phone.get(menu, "state").equals(2), 10000);
    }

    /** Refuses and offers the SMS purchase (declined), with nothing paid. */
    private void refused(String text) throws Exception {
        // The refusal first passes by with the SMS offer; declining it shows the same text again
        // as a box that waits for 5.
        shows(phone, text);
        assertTrue((Boolean) Phone.get(Phone.game(), "smsShown"));
        phone.press(Phone.SOFT_RIGHT);
        says(phone, text);
    }

    /** The menu's prices: nothing without the 精元, 金钱, level and cards it asks for; skills stop at level 5. */
    @Test
    public void refusesWhatThePlayerCannotPay() throws Throwable {
        phone = inRoom();
        screen = Phone.get(Phone.game(), "gameMenuScreen");
        Object camera = Phone.get("unnamed.GameState", "playerStats");
        key(Phone.SOFT_LEFT, 14);
        key(Phone.DOWN, 14);
        Phone.set("unnamed.Hero", "weaponStage", 1); // 2级雕花棍 -> 3级: level 3, 200 精元, 400 金钱
        Phone.set("unnamed.Hero", "injectedEssence", 200);
        // One short of the 400 the upgrade costs, with the 精元 and level in place, so only the gold
        // is lacking.
        Phone.set("unnamed.Hero", "gold", 399);
        Phone.set(camera, "level", 3);
        key(Phone.FIRE, 16);
        key(Phone.FIRE, 16);
        key(Phone.FIRE, 16);
        refused("\u91d1\u94b1\u4e0d\u8db3");
        Phone.set("unnamed.Hero", "gold", 400);
        // Now the gold is enough and the level is one short of 3.
        Phone.set(camera, "level", 2);
        key(Phone.FIRE, 16);
        key(Phone.FIRE, 16);
        says(phone, "\u7b49\u7ea7\u4e0d\u591f");
        // A refused upgrade takes nothing: stage, 精元 and gold are as set.
        assertEquals(1, hero("weaponStage"));
        assertEquals(200, hero("injectedEssence"));
        assertEquals(400, hero("gold"));
        Phone.set("unnamed.Hero", "weaponStage", 2); // 3级: the blacksmith's turn
        key(Phone.FIRE, 16);
        says(phone, "\u94c1\u5320\u5904\u8fdb\u5316");
        key(Phone.SOFT_RIGHT, 14);

        key(Phone.DOWN, 14);
        key(Phone.DOWN, 14);
        key(Phone.FIRE, 17); // 凝神决 4级 -> 5级: 2000 精元, 4000 金钱
        int[] skills = (int[]) Phone.get("unnamed.GameState", "skillLevels");
        // The stored level is one below the level shown: 3 is 4级, 4 is 5级, the maximum.
        skills[0] = 3;
        Phone.set("unnamed.Hero", "essence", 2000);
        // Gold one short of 4000 with enough 精元, then the reverse, so each lack is refused on its
        // own.
        Phone.set("unnamed.Hero", "gold", 3999);
        key(Phone.FIRE, 17);
        refused("\u91d1\u94b1\u4e0d\u8db3");
        Phone.set("unnamed.Hero", "essence", 1999);
        Phone.set("unnamed.Hero", "gold", 4000);
        key(Phone.FIRE, 17);
        refused("\u7cbe\u5143\u4e0d\u8db3");
        assertEquals(3, skills[0]);
        Phone.set("unnamed.Hero", "essence", 2000);
        key(Phone.FIRE, 17);
        says(phone, "\u5347\u7ea7\u6210\u529f");
        assertEquals(4, skills[0]);
        key(Phone.FIRE, 17);
        says(phone, "\u5df2\u6ee1\u7ea7");
        assertEquals(4, skills[0]);
        // The upgrade took exactly the 2000 精元 and 4000 金钱 set.
        assertEquals(0, hero("essence"));
        assertEquals(0, hero("gold"));
        key(Phone.SOFT_RIGHT, 14);

        Object bag = Phone.get("unnamed.GameState", "inventory");
        for (int card = 7; card <= 9; card++) { // 寒冰散仙卡, 玄冰散仙卡, 青风居士卡: one each
            Phone.call(bag, "add", item(card));
        }
        // From 人物, LEFT wraps round to 系统 (27), then on to 变身.
        key(Phone.LEFT, 27);
        key(Phone.LEFT, 22);
        key(Phone.FIRE, 23);
        key(Phone.DOWN, 23); // 冰冻
        // One short of the 100 精元 the first activation needs; the gold is plenty.
        Phone.set("unnamed.Hero", "essence", 99);
        Phone.set("unnamed.Hero", "gold", 10000);
        key(Phone.FIRE, 23);
        key(Phone.FIRE, 23); // 100 精元, 500 金钱
        refused("\u7cbe\u5143\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6fc0\u6d3b");
        Phone.set("unnamed.Hero", "essence", 10000);
        key(Phone.FIRE, 23);
        says(phone, "\u6fc0\u6d3b\u6210\u529f");
        key(Phone.RIGHT, 23); // tier 2 takes one 玄冰散仙卡 of its own
        key(Phone.FIRE, 23);
        key(Phone.FIRE, 23);
        says(phone, "\u6fc0\u6d3b\u6210\u529f");
        Object[] cards = (Object[]) Phone.get(bag, "materials");
        // The only 玄冰散仙卡 was used up by tier 2.
        assertEquals(0, Phone.get(cards[1], "count"));
        key(Phone.RIGHT, 23); // tier 3 takes two 青风居士卡
        key(Phone.FIRE, 23);
        key(Phone.FIRE, 23);
        says(phone, "\u6750\u6599\u4e0d\u8db3");
        // A refused tier keeps its cards: the one 青风居士卡 is still there.
        assertEquals(1, Phone.get(cards[2], "count"));
        int[][] board = (int[][]) hero("activatedCards");
        // Row 3 is the 冰冻 card: tiers 1 and 2 active, tier 3 not.
        assertEquals(1, board[3][1]);
        assertEquals(0, board[3][2]);
        // 精元: 100 for tier 1 and 400 for tier 2; gold: 500 and 1000.
        assertEquals(10000 - 100 - 400, hero("essence"));
        assertEquals(10000 - 500 - 1000, hero("gold"));
    }
}
