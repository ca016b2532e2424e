/*
 * Pairs an item with a count that starts at zero.
 */
package unnamed;

public final class ItemSlot
{
    public Item item;
    public int count;

    public ItemSlot(Item item)
    {
        this.item = item;
        count       = 0;
    }
}
