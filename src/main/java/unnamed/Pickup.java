/*
 * Pickup is a sprite that launches in a random direction, arcs down to the ground, then homes
 * toward the sprite's player field. It sets expired and hit once it comes within 16 pixels of the
 * player, or sets only expired once its ground age passes 100. Position is kept in thousandths of
 * a pixel in fixedX and fixedY so that small velocities can add up. launch() must run before
 * step() or draw(), since draw reads item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Pickup extends Sprite
{
    public Item item;

    public int fixedY;

    /** Horizontal velocity (thousandths of a pixel per tick). */
    private int velX;

    /** Vertical velocity (thousandths of a pixel per tick). */
    private int velY;

    /** Arc offset from ground (pixels) while in flight. */
    private int liftHeight = 0;

    /** Arc velocity (pixels per tick). */
    private int liftSpeed = 0;

    /** Change of the arc velocity per tick. */
    private int gravity = -5;

    private int fixedX;
    public boolean expired = false;
    public boolean hit     = false;
    /**
     * A single static player is shared by every pickup and loaded when the class initialises; draw
     * selects its frame by item.index.
     */
    private static AnimationPlayer flyAnim = new AnimationPlayer("/UI_DL");

    /** Movement speed multiplier. */
    private int speed = 6;

    private boolean landed = false;
    private int age        = 0;

    public Pickup(Sprite anchor, PathFinder world, TileMap map)
    {
        super(-200, anchor, null, map);
    }

    /** Launches the pickup from map pixel position (mapX, mapY) with the given item. */
    public final void launch(Item item, int mapX, int mapY)
    {
        this.item = item;
        setPosition(mapX, mapY);

        // Pixels are scaled by 1000, so a mapX of 40 becomes 40000.
        fixedX = mapX * 1000;
        fixedY = mapY * 1000;

        int randAngle = GameUtils.randomBelow(360);

        speed = 8 + GameUtils.randomMod(2);

        // Adding 360 and taking the remainder keeps the angle within 0 to 359, and dividing by 5
        // turns it into a table index: 127 degrees gives index 25.
        velX = speed *  TrigTable.sinTable[((randAngle + 360)        % 360) / 5];
        velY = speed * -TrigTable.cosTable[((randAngle + 360)        % 360) / 5];

        // With liftSpeed 0 and gravity -5, a height of 12 goes 12, 7, -3 and lands on the third
        // step.
        liftHeight = 12 + GameUtils.randomMod(2);

        // The first velocity step is applied straight away; the sprite position still stays at
        // mapX and mapY until landing.
        fixedX += velX;
        fixedY += velY;

        // A random starting age staggers when pickups blink and expire.
        age = GameUtils.randomMod(2);
    }

    public final void step()
    {
        if (!landed)
        {
            liftHeight += liftSpeed;
            liftSpeed  += gravity;
            fixedX += velX;
            fixedY += velY;

            // On landing the pickup stops and syncs its sprite position, then returns, so age does
            // not advance on that tick.
            if (liftHeight < 0)
            {
                landed   = true;
                liftHeight = 0;
                velX     = 0;
                velY     = 0;
                setPosition(fixedX / 1000, fixedY / 1000);
                return;                      /* landed — no tracking this tick */
            }
        }
        else
        {
            /* Ground phase: track the anchor */
            speed = 6;

            if (isNear(player, 60))
            {
                /* Angle toward the anchor */
                int heading = getMovementAngle();

                // The multiply runs before the shift, so each velocity is doubled, which gives an
                // effective speed of 12.
                velX = speed * TrigTable.sinTable[((heading + 360) % 360) / 5] << 1;
                velY = -(speed * TrigTable.cosTable[((heading + 360) % 360) / 5] << 1);

                fixedX += velX;
                fixedY += velY;
                setPosition(fixedX / 1000, fixedY / 1000);

                // hit tells a collection apart from a timeout, since both paths set expired.
                if (isNear(player, 16))
                {
                    expired = true;
                    hit     = true;
                }
            }

            // age counts only ground ticks and keeps rising whether or not the player is near.
            age++;
            if (age > 100)
                expired = true;
        }
    }

    public final void draw(Graphics g, int camX, int camY)
    {
        if (level.sceneBackdrop)
            return;

        /* Blink near the end of life */
        if (age > 85 && age % 2 == 0)
            return;

        // The arc is drawn by raising the sprite by liftHeight above its ground position.
        flyAnim.getFrame(item.index).paint(g,
            fixedX / 1000 - camX,
            fixedY / 1000 - camY - liftHeight);
    }

    /**
     * Computes the movement angle (degrees, in 5-degree steps) from this
     * pickup's position toward the anchor.
     */
    private int getMovementAngle()
    {
        int x = this.x;
        int y = this.y;
        int targetX = player.x;
        int targetY = player.y;
        // Each quadrant scans k from 1 to 19 and takes the first k whose squared table entry
        // exceeds the horizontal share, giving an angle offset of (k-1)*5. If no k matches, the
        // quadrant default stays. A result of -5 maps to 355 through the caller's +360 remainder.
        int angle = 180;

        if (targetY > y)
        {
            if (targetX < x)
            {
                angle = 270;
                for (int k = 1; k < 20; k++)
                {
                    if (squaredDistance(targetX, targetY, x, y) < TrigTable.sinTable[k] * TrigTable.sinTable[k])
                    {
                        angle = 180 + (k - 1) * 5;
                        break;
                    }
                }
            }
            else if (targetX > x)
            {
                angle = 90;
                for (int k = 1; k < 20; k++)
                {
                    if (squaredDistance(targetX, targetY, x, y) < TrigTable.sinTable[k] * TrigTable.sinTable[k])
                    {
                        angle = 180 - (k - 1) * 5;
                        break;
                    }
                }
            }
            else
            {
                angle = 180;
            }
        }
        else if (targetY <= y)
        {
            if (targetX < x)
            {
                angle = -90;
                for (int k = 1; k < 20; k++)
                {
                    if (squaredDistance(targetX, targetY, x, y) < TrigTable.sinTable[k] * TrigTable.sinTable[k])
                    {
                        angle = 0 - (k - 1) * 5;
                        break;
                    }
                }
            }
            else if (targetX > x)
            {
                angle = 90;
                for (int k = 1; k < 20; k++)
                {
                    if (squaredDistance(targetX, targetY, x, y) < TrigTable.sinTable[k] * TrigTable.sinTable[k])
                    {
                        angle = (k - 1) * 5;
                        break;
                    }
                }
            }
            else
            {
                angle = 0;
            }
        }

        return angle;
    }

    /** Horizontal share of the squared distance between two points, scaled by 1000 squared. */
    private static long squaredDistance(int x1, int y1, int x2, int y2)
    {
        // This computes dx² times 10^6 divided by (dx² + dy²): dx 3 and dy 4 give 360000.
        // getMovementAngle calls it only when the x values differ, so the denominator is never
        // zero there.
        return (1000L * Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2))
             / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }
}
