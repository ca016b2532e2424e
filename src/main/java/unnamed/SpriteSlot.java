package unnamed;

public final class SpriteSlot
{
    public Item item;
    public int count;

    public SpriteSlot(Item sprite)
    {
        this.item = sprite;
        count       = 0;
    }
}
