/*
 * Moves one bubble in a straight line with fixed-point steps and paints it through an animation
 * player shared by all bubbles. launch must run before draw, since it sets the velocity and the
 * home point; each draw then advances the position, sends the bubble back home once it passes the
 * right edge or the top, and paints it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Bubble
{
    private int angle;
    private int x; // 当前弹珠坐标
    private int y;
    private int speed; // 弹珠飞行速度
    private int velX; // 弹珠飞行速度x分量
    private int velY; // 弹珠飞行速度y分量
    private int scaledX; //放大的弹珠坐标
    private int scaledY;
    private static Random random = new Random();
    private static AnimationPlayer anim = new AnimationPlayer("/Paopao");
    private int lastX; // 弹珠的初始坐标，飞出屏幕后回到此处
    private int lastY;
    private int swing = 15;

    public final void launch(int baseX, int baseY, int spare)
    {
        angle = -350;
        // Java's nextInt() % 5 can be negative, so speed falls in 6..14; the angle -350 maps to
        // table index (10 % 360) / 5 = 2.
        speed = 10 + random.nextInt() % 5;
        velX = speed * TrigTable.cosTable[(angle + 360) % 360 / 5];
        velY = -(speed * TrigTable.sinTable[(angle + 360) % 360 / 5]);
        setPosition(baseX + random.nextInt() % 10, baseY + random.nextInt() % 10);
        scaledX = x * 1000;
        scaledY = y * 1000;
        this.lastX = x;
        lastY = y;
        swing = 15 + random.nextInt() % 10;
    }

    private void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics graphics)
    {
        scaledX += velX;
        scaledY += velY;
        setPosition(scaledX / 1000, scaledY / 1000);
        swing = -swing;

        if (x > GameState.canvasWidth || y < 0)
        {
            setPosition(lastX, lastY);
            scaledX = x * 1000;
            scaledY = y * 1000;
            lastX = x;
            lastY = y;
        }

        anim.advanceFrame(0, -1);
        anim.paint(graphics, x, y);
    }
}
