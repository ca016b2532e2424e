/*
 * Builds one item definition from its global index: money keeps defaults, potions read
 * potionValues, and cards take their group, price and description from where the index sits in
 * Hero.cardItemIds. The String constructor maps a name back to that index through find, so any
 * unknown name becomes money. Display texts (summary, description, sourceText) are assembled once
 * here, and the getters only add price or prefix text. Inventory relies on kind and id to choose a
 * slot and on index to match units.
 */
package unnamed;

/**
 * An item definition: money, one of the six potions or one of the 22 transformation cards.
 * The global index (saved, also the frame in the drop sheet) is 0 for money, 1..6 for the
 * potions and 7..28 for the cards; id is the index within the item's own kind.
 */
public final class Item {

    // 佛手果 蜂王蜜 灵气丹 七星丹 龙涎香 月桂果
    private static final String[] potionNames = {"\u4f5b\u624b\u679c", "\u8702\u738b\u871c", "\u7075\u6c14\u4e39",
            "\u4e03\u661f\u4e39", "\u9f99\u6d8e\u9999", "\u6708\u6842\u679c"};
    // percent of max hp, percent of max mp, 元神 points, price
    private static final int[][] potionValues = {{30, 0, 0, 50}, {0, 30, 0, 50}, {0, 0, 60, 100}, {0, 0, 200, 300},
            {0, 100, 0, 200}, {100, 0, 0, 200}};
    // ids 4 and 9 are the cards given only in the gift packs
    private static final String[] cardNames = {"\u5bd2\u51b0\u6563\u4ed9\u5361", "\u7384\u51b0\u6563\u4ed9\u5361",
            "\u9752\u98ce\u5c45\u58eb\u5361", "\u5578\u98ce\u5c45\u58eb\u5361", "\u5c71\u732a\u602a\u5361",
            "\u8ff7\u9999\u82b1\u5996\u5361", "\u68a6\u8ff7\u5a9a\u5996\u5361", "\u591c\u6708\u8760\u5996\u5361",
            "\u5f69\u7ffc\u8776\u5996\u5361", "\u767d\u5934\u96d5\u5361", "\u5f00\u5c71\u5de8\u718a\u5361",
            "\u62e6\u8def\u6076\u718a\u5361", "\u9738\u5c71\u718a\u5996\u5361", "\u8d64\u70bc\u718a\u5996\u5361",
            "\u5de1\u6d77\u6c34\u602a\u5361", "\u78a7\u773c\u6c34\u7cbe\u5361", "\u591c\u53c9\u6c34\u5996\u5361",
            "\u5e7d\u51a5\u6c34\u5996\u5361", "\u5de1\u5c71\u5c0f\u5996\u5361", "\u5148\u950b\u5c0f\u5996\u5361",
            "\u55dc\u8840\u5c0f\u5996\u5361", "\u6df7\u4e16\u5c0f\u5996\u5361"};
    // where each card drops (老树岭 ...), null = gift pack only
    private static final String[] cardPlaces = {"\u8001\u6811\u5cad", "\u9ed1\u6c34\u6cb3", "\u4e07\u5996\u6da7",
            "\u96f7\u4e91\u5c71", null, "\u718a\u738b\u6d1e", "\u9ed1\u98ce\u6d1e", "\u72d0\u4ed9\u5e99",
            "\u6469\u4e91\u6d1e", null, "\u78a7\u6ce2\u6f6d", "\u6eaa\u6d1e\u6cb3", "\u4e5d\u73af\u6d1e",
            "\u9634\u96e8\u6797", "\u6c34\u7075\u6d1e", "\u4e94\u8574\u5e99", "\u4e5d\u73af\u6cb3",
            "\u7384\u9634\u6d77", "\u6076\u9b3c\u6797", "\u538b\u9f99\u6d1e", "\u8ff7\u8bc6\u6797",
            "\u87d2\u795e\u5e99"};
    // per card group (Hero.cardItemIds rows): 普通 冰冻 破甲 震地 粘滞 敏捷
    private static final String[] groupTexts = {"\u666e\u901a\u7cfb\u53d8\u8eab\u5361\u7247\u3002",
            "\u51b0\u51bb\u7cfb\u53d8\u8eab\u5361\u7247\uff0c\u53ef\u4ee5\u51bb\u4f4f\u7834\u7532\u7cfb\u654c\u4eba\uff0c\u9632\u6b62\u5176\u77ac\u79fb\u3002",
            "\u7834\u7532\u7cfb\u53d8\u8eab\u5361\u7247\uff0c\u53ef\u4ee5\u51fb\u7834\u9707\u5730\u7cfb\u654c\u4eba\u7684\u6c14\u7532\u3002",
            "\u9707\u5730\u7cfb\u53d8\u8eab\u5361\u7247\uff0c\u53ef\u4ee5\u653b\u51fb\u5230\u6d41\u6c34\u5f62\u6001\u7684\u7c98\u6ede\u7cfb\u654c\u4eba\u3002",
            "\u7c98\u6ede\u7cfb\u53d8\u8eab\u5361\u7247\uff0c\u53ef\u4ee5\u7c98\u4f4f\u654f\u6377\u7cfb\u654c\u4eba\uff0c\u9632\u6b62\u5176\u540e\u8df3\u3002",
            "\u654f\u6377\u7cfb\u53d8\u8eab\u5361\u7247\uff0c\u53ef\u4ee5\u653b\u51fb\u7a7a\u4e2d\u654c\u4eba\u3002"};

    /**
     * The global index passed to the constructor, from 0 to 28.
     */
    public int index;
    /**
     * Potion ids run 0..5 (index - 1); card ids run 0..21 (index - 7). Inventory indexes its slot
     * arrays with this value.
     */
    public int id;
    // 0 money, 1 potion, 2 card
    public int kind;
    public String name;
    /**
     * Set only by the String constructor, for money drops.
     */
    public int amount;
    /**
     * Potion id for potions; for cards, the row of Hero.cardItemIds holding the index.
     */
    public int icon;
    public String description = "";
    public String sourceText = "";
    public String summary = "";
    public int price;
    public int sellPrice;
    /**
     * The three restore values come from columns 0..2 of potionValues and are zero for money and
     * cards; Inventory.get and getStatName test which one is non-zero.
     */
    public int healthPercent;
    public int manaPercent;
    public int restoreAmount;

    public Item(int index) {
        this.index = index;
        // Money returns early, so kind, price and sellPrice all stay 0.
        if (index == 0) {
            this.name = "\u91d1\u94b1";
            return;
        }
        // Indexes 1..6 are potions; anything higher is treated as a card, so the index must not
        // exceed 28 or cardNames throws.
        if (index <= potionNames.length) {
            this.kind = 1;
            this.id = index - 1;
            this.name = potionNames[this.id];
            this.icon = this.id;
            this.healthPercent = potionValues[this.id][0];
            this.manaPercent = potionValues[this.id][1];
            this.restoreAmount = potionValues[this.id][2];
            this.price = potionValues[this.id][3];
            // For id 2 (restoreAmount 60) the number part is 60 with the points suffix; for id 0
            // (healthPercent 30) it is 30 followed by %.
            this.summary = "\u6062\u590d" + (this.restoreAmount != 0 ? this.restoreAmount + "\u70b9"
                    : (this.healthPercent != 0 ? this.healthPercent : this.manaPercent) + "%") + this.getStatName();
            this.description = this.name + "\uff1a" + this.summary + "\u3002";
        } else {
            this.kind = 2;
            // For example, index 11 gives card id 4.
            this.id = index - 1 - potionNames.length;
            this.name = cardNames[this.id];
            // For a card at position i of its row, price = 1000 * (i + 1); position 2 gives 3000.
            // If the index is in no row, icon and price stay 0 and description stays empty. If it
            // occurs more than once, the last match wins.
            for (int g = 0; g < Hero.cardItemIds.length; g++) {
                for (int i = 0; i < Hero.cardItemIds[g].length; i++) {
                    if (Hero.cardItemIds[g][i] == index) {
                        this.icon = g;
                        this.price = 1000 * (i + 1);
                        this.description = groupTexts[g];
                    }
                }
            }
            if (cardPlaces[this.id] == null) {
                // 超值商店礼包奖励获得
                this.sourceText = "\u8d85\u503c\u5546\u5e97\u793c\u5305\u5956\u52b1\u83b7\u5f97\u3002";
            } else {
                // 在<place>击败<monster>有几率获得
                this.sourceText = "\u5728" + cardPlaces[this.id] + "\u51fb\u8d25"
                        + this.name.substring(0, this.name.length() - 1) + "\u6709\u51e0\u7387\u83b7\u5f97\u3002";
            }
            // For cards, summary and description are the same group text.
            this.summary = this.description;
        }
        // Integer division rounds down: a price of 50 sells for 25.
        this.sellPrice = this.price / 2;
    }

    public Item(String name) {
        this(find(name));
        // This only applies when find matched no potion or card. The text before the suffix must
        // be a decimal number, or parseInt throws NumberFormatException.
        if (this.index == 0 && name.endsWith("\u4e24")) {
            // money drop "<n>两"
            this.amount = Integer.parseInt(name.substring(0, name.length() - 1));
        }
    }

    /**
     * Returns 1 + i for potion i, 7 + i for card i, and 0 (money) when no name matches.
     */
    private static int find(String name) {
        for (int i = 0; i < potionNames.length; i++) {
            if (potionNames[i].equals(name)) {
                return 1 + i;
            }
        }
        for (int i = 0; i < cardNames.length; i++) {
            if (cardNames[i].equals(name)) {
                return 1 + potionNames.length + i;
            }
        }
        return 0;
    }

    public final String getDescription() {
        return this.description;
    }

    // portable: bought through the portable shop (随身商店) away from town, at twice the price
    public final int getPrice(boolean portable) {
        return portable ? this.price * 2 : this.price;
    }

    /**
     * Uses getPrice, so the shown price doubles when portable is true.
     */
    public final String getShopDescription(boolean portable) {
        // 售价:<n>金钱
        return this.description + "\u552e\u4ef7:" + this.getPrice(portable) + "\u91d1\u94b1";
    }

    public final String getUseMessage() {
        return "\u5df2\u4f7f\u7528" + this.name;
    }

    public final String getStatName() {
        // Checks restoreAmount first, matching the order used to build the potion summary.
        if (this.restoreAmount != 0) {
            return "\u5143\u795e";
        }
        return this.healthPercent != 0 ? "\u751f\u547d" : "\u7075\u529b";
    }
}
