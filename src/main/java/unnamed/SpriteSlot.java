package unnamed;

public final class SpriteSlot
{
    public Item2 sprite;
    public int index;

    public SpriteSlot(Item2 sprite)
    {
        this.sprite = sprite;
        index       = 0;
    }
}
