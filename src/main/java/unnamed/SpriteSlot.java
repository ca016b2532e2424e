package unnamed;

public final class SpriteSlot
{
    public Item2 item;
    public int count;

    public SpriteSlot(Item2 sprite)
    {
        this.item = sprite;
        count       = 0;
    }
}
