package unnamed;

/**
 * The sprites of a map, linked through Sprite.nextSprite / prevSprite.
 */
public final class SpriteList {
    public Sprite head;
    public int count;

    /** @param owner the map the list belongs to */
    public SpriteList(TileMap owner) {
    }

    /** Appends the sprite at the end of the list. */
    public final void add(Sprite sprite) {
        // Clears the old next link first so a re-added sprite cannot drag a tail along. Appending
        // walks the whole list.
        sprite.nextSprite = null;
        if (this.head == null) {
            sprite.prevSprite = null;
            this.head = sprite;
        } else {
            Sprite last = this.head;
            while (last.nextSprite != null) {
                last = last.nextSprite;
            }
            last.nextSprite = sprite;
            sprite.prevSprite = last;
        }
        ++this.count;
    }

    /**
     * A sprite not in the list is ignored, and count falls only when one is found. The removed
     * sprite's links are cleared.
     */
    public final void remove(Sprite sprite) {
        Sprite previous = null;
        for (Sprite s = this.head; s != null; previous = s, s = s.nextSprite) {
            if (s == sprite) {
                if (previous == null) {
                    this.head = s.nextSprite;
                } else {
                    previous.nextSprite = s.nextSprite;
                }
                if (s.nextSprite != null) {
                    s.nextSprite.prevSprite = previous;
                }
                s.nextSprite = null;
                s.prevSprite = null;
                --this.count;
                return;
            }
        }
    }

    /**
     * Only the head is dropped; the sprites keep their links to one another.
     */
    public final void clear() {
        this.head = null;
        this.count = 0;
    }

    /** @return the sprite whose index is the given one, or null */
    public final Sprite find(int index) {
        // First match in list order; nothing here keeps indices unique.
        for (Sprite s = this.head; s != null; s = s.nextSprite) {
            if (s.index == index) {
                return s;
            }
        }
        return null;
    }
}
