package unnamed;

import java.util.Vector;

/**
 * The item bag: every owned item (one element per unit, saved by index), the six potion
 * slots, the 22 card slots (indexed by Item.id) and the card slots currently owned.
 */
public final class Inventory {
    public Vector items = new Vector();
    public ItemSlot[] potions = new ItemSlot[6];
    public ItemSlot[] materials = new ItemSlot[22];
    public Vector cards = new Vector();

    /**
     * Potion slot i holds global index 1+i and card slot i holds index 7+i, so slotOf can index
     * either array by Item.id.
     */
    public Inventory() {
        for (int i = 0; i < potions.length; i++) {
            potions[i] = new ItemSlot(new Item(1 + i));
        }
        for (int i = 0; i < materials.length; i++) {
            materials[i] = new ItemSlot(new Item(1 + potions.length + i));
        }
    }

    /**
     * Money (kind 0) has no slot, which is why add ignores it and nothing is stored.
     */
    private ItemSlot slotOf(Item item) {
        if (item.kind == 1) {
            return potions[item.id];
        }
        if (item.kind == 2) {
            return materials[item.id];
        }
        return null;
    }

    public final void add(Item item) {
        ItemSlot slot = slotOf(item);
        if (slot == null) {
            return;
        }
        items.addElement(item);
        slot.count++;
        if (item.kind == 2) {
            // cards keeps each owned card slot once, however many copies are held.
            if (!cards.contains(slot)) {
                cards.addElement(slot);
            }
            // mark the card as collected in the card book
            for (int g = 0; g < Hero.cardItemIds.length; g++) {
                for (int i = 0; i < Hero.cardItemIds[g].length; i++) {
                    if (Hero.cardItemIds[g][i] == item.index) {
                        Hero.collectedCards[g][i] = 1;
                    }
                }
            }
        }
    }

    public final void remove(Item item) {
        // Only the first unit with a matching index is removed; an item that isn't held leaves
        // everything unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (((Item) items.elementAt(i)).index == item.index) {
                items.removeElementAt(i);
                ItemSlot slot = slotOf(item);
                slot.count--;
                // A card leaves the owned list only with its last copy; potion slots keep their
                // place at count zero.
                if (item.kind == 2 && slot.count == 0) {
                    cards.removeElement(slot);
                }
                return;
            }
        }
    }

    // first owned potion restoring 0 = hp, 1 = mp, 2 = 元神, or null
    public final Item get(int kind) {
        // Slots are checked in order, so the lowest-index held potion that restores the stat wins.
        for (int i = 0; i < potions.length; i++) {
            Item item = potions[i].item;
            if (potions[i].count > 0 && (kind == 0 && item.healthPercent != 0 || kind == 1 && item.manaPercent != 0
                    || kind == 2 && item.restoreAmount != 0)) {
                return item;
            }
        }
        return null;
    }
}
