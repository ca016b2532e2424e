package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The value shop (right soft key in a room): its SMS items stay unpaid, the gift pack follows the yuan spent; the portable shop (system menu 随身商店) sells potions and cards for gold at
 * twice the price; in the town 霖雨村 the shopkeeper sells at the town price and the blacksmith evolves the weapon.
 */
public class ShopIT {
    /** Backs out of the SMS order screen (OrderCanvas) unpaid. */
    static void declineOrder(Phone phone, Object canvas) throws Exception {
        // The order screen replaces the game canvas. Up to four right soft keys back out of it.
        phone.waitFor("the order screen", () -> Phone.current() != canvas, 3000);
        for (int i = 0; i < 4 && Phone.current() != canvas; i++) {
            phone.press(Phone.SOFT_RIGHT);
        }
        phone.waitFor("the game again", () -> Phone.current() == canvas, 3000);
        phone.goOn();
    }

    /** Walks with a key (2/4/6/8) until the hero stands at x,y. */
    static void walk(Phone phone, Object hero, int key, int x, int y) throws Exception {
        // At most 20 holds; the asserts then report where the hero stopped.
        for (int t = 0; t < 20 && !(Phone.get(hero, "x").equals(x) && Phone.get(hero, "y").equals(y)); t++) {
            phone.hold(key, 100);
        }
        assertEquals(x, Phone.get(hero, "x"));
        assertEquals(y, Phone.get(hero, "y"));
    }

    @Test
    public void buysWithGoldAndNothingUnpaid() throws Exception {
        Phone phone = MenuIT.inRoom();
        Object game = Phone.game();
        Object map = Phone.get(game, "mapManager");
        Object screen = Phone.get(game, "gameMenuScreen");
        Object bag = Phone.get("unnamed.GameState", "inventory");
        Object canvas = Phone.current();

        phone.press(Phone.SOFT_RIGHT); // 超值商店
        assertEquals(5, Phone.get(map, "state"));
        phone.press(Phone.FIRE); // 精元2000, 2元: the order screen; back out unpaid
        declineOrder(phone, canvas);
        // Essence still at 200 shows the declined order gave nothing.
        assertEquals(200, MenuIT.hero("essence"));

        phone.press(Phone.UP); // 超级礼包: free once 6 yuan are spent
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 需再消费6元即可领取
        phone.press(Phone.FIRE);
        // With too little spent, FIRE only shows the notice and gold stays at 1000.
        assertEquals(1000, MenuIT.hero("gold"));
        // The pack uses 6 of the 7 points, so 1 is left.
        Phone.set(game, "bonusPoints", 7); // as if 7 yuan were spent
        phone.press(Phone.FIRE);
        MenuIT.shows(phone, "\u793c\u5305\u5df2\u9886\u53d6");
        // 1000 + 2000 gold = 3000, and 200 + 600 essence = 800.
        assertEquals(3000, MenuIT.hero("gold"));
        assertEquals(800, MenuIT.hero("essence"));
        assertEquals(1, Phone.get(game, "bonusPoints"));
        assertEquals(3, Phone.get(((Object[]) Phone.get(bag, "potions"))[3], "count")); // 七星丹
        phone.press(Phone.FIRE);
        // A second claim must give nothing.
        phone.press(Phone.FIRE); // once only
        assertEquals(3000, MenuIT.hero("gold"));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);

        phone.press(Phone.SOFT_RIGHT); // the system menu
        assertEquals(6, Phone.get(map, "state"));
        phone.press(Phone.FIRE); // 随身商店: twice the town price
        assertEquals(screen, Phone.get(game, "currentState"));
        assertEquals(28, Phone.get(screen, "state"));
        Object fruit = ((Object[]) Phone.get(bag, "potions"))[0];
        int fruits = (Integer) Phone.get(fruit, "count");
        phone.press(Phone.FIRE); // 药品
        phone.press(Phone.FIRE); // 佛手果
        phone.press(Phone.UP); // 2 of them
        Phone.screen();
        phone.press(Phone.FIRE);
        MenuIT.shows(phone, "\u8d2d\u4e70\u6210\u529f");
        assertEquals(fruits + 2, Phone.get(fruit, "count"));
        // Two fruits at twice the town price of 50: 3000 - 2 * 100 = 2800.
        assertEquals(2800, MenuIT.hero("gold"));
        // 50 gold is less than one fruit here (100), so the purchase must fail.
        Phone.set("unnamed.Hero", "gold", 50);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 金钱不足: the SMS offer, declined
        assertTrue((Boolean) Phone.get(game, "smsShown"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(fruits + 2, Phone.get(fruit, "count"));
        assertEquals(50, MenuIT.hero("gold"));
        if ((Boolean) Phone.get(screen, "quantityOpen")) { // the held back key may also close the quantity box
            phone.press(Phone.SOFT_RIGHT);
        }
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.DOWN); // 卡片
        Phone.set("unnamed.GameState", "arrowHidden", true); // the transformation tutorial is over
        Phone.set("unnamed.Hero", "gold", 2500);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        Phone.screen();
        phone.press(Phone.FIRE); // 寒冰散仙卡, 2000
        Object card = ((Object[]) Phone.get(bag, "materials"))[0];
        assertEquals(1, Phone.get(card, "count"));
        // 2500 - 2000 for the card leaves 500.
        assertEquals(500, MenuIT.hero("gold"));
        // collectedCards[1][0] counts the card just bought.
        assertEquals(1, ((int[][]) MenuIT.hero("collectedCards"))[1][0]);
        for (int i = 0; i < 3; i++) {
            phone.press(Phone.SOFT_RIGHT);
        }
        assertEquals(map, Phone.get(game, "currentState"));

        // to the town 霖雨村 over the world map (150 gold)
        Phone.set("unnamed.Hero", "gold", 150 + 4000);
        Object world = FightIT.menuToWorldMap(phone, null);
        int[][] nodes = (int[][]) Phone.get("unnamed.MapScreen", "nodeData");
        // Node 1's x and y are nodeData[1][1] and nodeData[1][2].
        Phone.set(world, "playerX", nodes[1][1]); // the cursor onto node 1, 霖雨村 (map 28)
        Phone.set(world, "playerY", nodes[1][2]);
        Phone.set(world, "hasTarget", false);
        phone.waitFor("霖雨村", () -> Phone.get(world, "selectedIndex").equals(1), 3000);
        phone.press(Phone.FIRE);
        phone.waitFor("the town", () -> Phone.get(game, "currentState") == map && Phone.get(map, "state").equals(0)
                && "ZC1.map".equals(Phone.get(Phone.get(map, "map"), "mapName")), 10000);
        Object hero = Phone.call(map, "getMainHero");

        // Positions are tile centres: tile 6,17 at 16 pixels plus 8 is 104,280.
        walk(phone, hero, '6', 6 * 16 + 8, 17 * 16 + 8); // up to the shopkeeper: the town price
        phone.press(Phone.FIRE);
        phone.waitFor("the shop", () -> Phone.get(game, "currentState") == screen && Phone.get(screen, "state").equals(28), 3000);
        // priceMode false means the town price, not the portable shop's double one.
        assertFalse((Boolean) Phone.get(screen, "priceMode"));
        fruits = (Integer) Phone.get(fruit, "count");
        phone.press(Phone.UP); // from 卡片 (the tab last open) to 药品
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 1 佛手果, 50
        MenuIT.shows(phone, "\u8d2d\u4e70\u6210\u529f");
        assertEquals(fruits + 1, Phone.get(fruit, "count"));
        // 4000 - 50 for one fruit leaves 3950.
        assertEquals(3950, MenuIT.hero("gold"));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the town", () -> Phone.get(game, "currentState") == map, 3000);

        walk(phone, hero, '4', 5 * 16 + 8, 17 * 16 + 8); // up to the blacksmith: 3级青藤棍 -> 1级碧玉棒 at level 20
        walk(phone, hero, '2', 5 * 16 + 8, 15 * 16 + 8);
        // Weapon stage 5, level 20 and 1900 essence are set before talking to the blacksmith, who
        // evolves 3级青藤棍 to 1级碧玉棒.
        Phone.set("unnamed.Hero", "weaponStage", 5);
        Phone.set(Phone.get("unnamed.GameState", "playerStats"), "level", 20);
        Phone.set("unnamed.Hero", "essence", 1900);
        phone.press(Phone.FIRE);
        phone.waitFor("the blacksmith", () -> Phone.get(game, "currentState") == screen && Phone.get(screen, "state").equals(26), 3000);
        phone.press(Phone.FIRE);
        Phone.screen();
        phone.press(Phone.FIRE);
        MenuIT.says(phone, "\u8fdb\u5316\u6210\u529f1\u7ea7\u78a7\u7389\u68d2");
        MenuIT.says(phone, "\u5927\u5723\u6012\u706b");
        assertEquals(6, MenuIT.hero("weaponStage"));
        // 1900 - 1200 essence leaves 700.
        assertEquals(700, MenuIT.hero("essence")); // 1200 精元, 2400 金钱
        // 3950 - 2400 gold leaves 1550.
        assertEquals(1550, MenuIT.hero("gold"));
        assertEquals(0, ((int[]) Phone.get("unnamed.GameState", "skillLevels"))[2]);
        Phone.screen();
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(map, Phone.get(game, "currentState"));
        assertFalse((Boolean) Phone.get(game, "smsShown"));
    }
}
