/*
 * Abstract full-screen canvas that gives each page a shared frame: it works out layout sizes and
 * gradient color tables, turns key presses and footer taps into internal command codes, and paints
 * the background, footer, soft-key labels, a connection progress bar and an optional message box
 * around the subclass's own content. run() calls repaint about every 100 ms while running is true.
 * Each paint first processes the pending key through handleCommands, then any tap, then onUpdate,
 * then draws. keyPressed only stores a code, so input takes effect on the next paint pass.
 * updateLayout has to run before the first paint because paint reads the sizes and gradient arrays
 * it fills, and destroy stops the loop and drops those arrays and the shared image vector.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public abstract class MessageCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * When true, the left command 0 in a message box clears the session state and sends request
     * 102 instead of taking the return or exit path.
     */
    protected boolean loginPending;
    /**
     * Loop condition for run() and an early exit for paint; destroy clears it.
     */
    protected boolean running = true;
    /**
     * While true, handleCommands gives soft keys to the message box instead of onKey, and paint
     * draws the box last, over the content.
     */
    private boolean messageShown = false;
    /**
     * Text from showMessage wrapped to the screen width minus 20; null when no box is shown.
     */
    private String[] messageLines;
    protected int mode;
    public boolean menuOpen = false;
    protected boolean initialized = false;
    public ServerRequestManager session;
    protected MBoxContext context;
    public boolean hasMenuBack;
    /**
     * Static and shared by every canvas; destroy empties it and sets it to null.
     */
    public static Vector images;
    public static int screenWidth, screenHeight;
    
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Pending key, rewritten to the internal codes -501 to -507 where it maps to one, or -9999
     * when nothing is pending.
     */
    protected int keyCode, gameAction;
    private boolean pointerDown;
    protected int pointerX, pointerY;
    protected int headerHeight;
    protected int footerHeight;
    protected int contentHeight;
    public static int lineHeight;
    protected int starWidth;
    private static String cancelLabel = "取消";
    /**
     * Indexed by leftCommand and rightCommand; showMessage uses entries 0 and 1 as a pair and 6 on
     * its own.
     */
    public static String[] labels = new String[]
    {
        "是", "否", "登录", "验证", "返回", "菜单", "确定", "加入专区", "更换QQ", "返回", "", ""
    };
    
    /**
     * Index into labels, or -1 to draw no label for that key.
     */
    protected byte leftCommand = -1;
    protected byte rightCommand = -1;
    /**
     * Pair saved by setSoftKeys so that closing a message box can restore the keys shown before
     * it.
     */
    public byte prevLeftCommand, prevRightCommand;
    
    public TextBox inputBox;
    public Command okCommand, backCommand;
    
    public Thread loopThread;
    
    private int[] dividerGradient;
    private int[] topGradient;
    private int[] progressGradient;
    private int[] boxGradient;
    protected int[] buttonGradient;
    private int[] backgroundGradient;
    
    /**
     * Records pointer support on the shared context; paint only looks at taps when that flag is
     * set.
     */
    public MessageCanvas(MBoxContext context)
    {
        this.setFullScreenMode(true);
        this.context = context;
        this.context.hasPointer = this.hasPointerEvents();
        this.session = new ServerRequestManager(context);
    }
    
    /**
     * Example with a font height of 12 on a 240x320 screen: lineHeight is 14, the footer is 24,
     * and the header is 14 when smallHeader is set or 24 when it is not. With the small header the
     * background gradient gets (320-24-14)/4 + 1 = 71 entries, one for each 4-pixel band.
     */
    public final void updateLayout(boolean smallHeader)
    {
        MessageCanvas.screenWidth = this.context.width;
        MessageCanvas.screenHeight = this.context.height;
        MessageCanvas.font.stringWidth("国");
        this.starWidth = MessageCanvas.font.charWidth('*');
        MessageCanvas.lineHeight = MessageCanvas.font.getHeight() + 2;
        if(smallHeader)
            this.headerHeight = MessageCanvas.lineHeight;
        else this.headerHeight = MessageCanvas.font.getHeight() << 1;
        this.footerHeight = MessageCanvas.lineHeight + 10;
        this.contentHeight = MessageCanvas.screenHeight - this.headerHeight - this.footerHeight;
        int row = MessageCanvas.font.getHeight() + 4;
        this.dividerGradient = buildGradient(12, 0x304860, 0x193042);
        this.topGradient = buildGradient(MessageCanvas.screenWidth / 4, 0x234560, 0x75a4ce);
        this.backgroundGradient = buildGradient(1 + ((MessageCanvas.screenHeight - this.footerHeight - this.headerHeight) / 4), 0x0b3252, 0x154b7a);
        // The progress gradient is capped at 16 entries: a row of 16 gives 14 entries, and a row
        // of 20 gives 16.
        this.progressGradient = buildGradient((row > 18) ? 16 : (row - 2), 0x2c7bbf, 0x134b7b);
        this.buttonGradient = buildGradient(row, 0x32a2ff, 0x114d7f);
        this.buildGradient(row, 0xa5fc, 0x167b7);
        this.boxGradient = buildGradient(row, 0x0e5282, 0x0d375b);
    }
    
    public abstract void initPage();
    
    public void setInfoListener(final InfoListener listener)
    {
        this.session.listener = listener;
    }
    
    /**
     * Handling the pending key first means a key pressed since the last frame takes effect before
     * this frame is drawn.
     */
    protected void paint(final Graphics graphics)
    {
        this.handleCommands();
        if(!this.running)
            return;
        // A tap on the footer corners acts like the matching soft key
        if(this.context.hasPointer)
        {
            if(this.pointerDown)
            {
                // The footer corners are 25 pixels wide. A tap on the left corner acts as the left
                // soft key (-506) and a tap on the right corner as the right soft key (-507); both
                // are handled at once, and any other tap goes to onMenu.
                int area = 0;
                if(isInside(this.pointerX, this.pointerY, 0, MessageCanvas.screenHeight - this.footerHeight, 25, this.footerHeight))
                {
                    area = 1;
                }
                else if(isInside(this.pointerX, this.pointerY, MessageCanvas.screenWidth - 25, MessageCanvas.screenHeight - this.footerHeight, 25, this.footerHeight))
                {
                    area = 2;
                }
                switch(area)
                {
                    case 1:
                    {
                        this.keyCode = -506;
                        this.handleCommands();
                        this.resetPointer();
                        break;
                    }
                    case 2:
                    {
                        this.keyCode = -507;
                        this.handleCommands();
                        this.resetPointer();
                        break;
                    }
                    default:
                    {
                        this.onMenu();
                        this.resetPointer();
                        break;
                    }
                }
            }
        }
        this.onUpdate();
        graphics.setColor(0x155183);
        graphics.fillRect(0, 0, MessageCanvas.screenWidth, MessageCanvas.screenHeight);
        graphics.setColor(0);
        graphics.drawRect(0, 0, MessageCanvas.screenWidth - 1, MessageCanvas.screenHeight - 1);
        this.session.tick();
        // Content area background in bands of 4 pixels
        final int length = this.backgroundGradient.length;
        int bandY = this.headerHeight;
        final int bottom = MessageCanvas.screenHeight - this.footerHeight;
        int band = 0;
        for(; bandY < bottom && band < length; bandY += 4, band++)
        {
            graphics.setColor(this.backgroundGradient[band]);
            graphics.fillRect(0, bandY, MessageCanvas.screenWidth, 4);
        }
        if(bandY < bottom)
        {
            graphics.setColor(this.backgroundGradient[length - 1]);
            graphics.fillRect(0, bandY, MessageCanvas.screenWidth, bottom - bandY);
        }
        this.drawContent(graphics);
        this.drawBackground(graphics, 0, MessageCanvas.screenHeight - this.footerHeight, MessageCanvas.screenWidth, this.footerHeight);
        // State 1 is drawn as connecting: a progress bar and the cancel label appear in the footer
        // instead of the right command label.
        if(this.session.state == 1)
        {
            // The bar is the screen width minus 84, capped at 112, and centered: a 176-wide screen
            // gives 92 px at x 42, and a 240-wide screen gives 112 px at x 64. At 50 percent the
            // fill is 56 px of the 112.
            final int barWidth = (MessageCanvas.screenWidth - 84 > 112) ? 112 : (MessageCanvas.screenWidth - 84);
            final int barX = MessageCanvas.screenWidth - barWidth >> 1;
            final int footerTop = MessageCanvas.screenHeight - this.footerHeight;
            graphics.setColor(0x041724);
            graphics.fillRect(barX, footerTop + 2, barWidth, MessageCanvas.lineHeight);
            drawGradientBar(graphics, barX + 1, footerTop + 2, this.session.progress * barWidth / 100, MessageCanvas.lineHeight, this.progressGradient);
            graphics.setColor(0x1b3242);
            graphics.drawRect(barX, footerTop + 2, barWidth, MessageCanvas.lineHeight);
            graphics.setColor(0x86b9e6);
            if(this.session.progress != 100)
                graphics.drawString(new StringBuffer("连接中...").append(this.session.progress).append("%").toString(), MessageCanvas.screenWidth >> 1, footerTop + 2, 17);
            drawShadowText(graphics, MessageCanvas.cancelLabel, MessageCanvas.screenWidth - 5, MessageCanvas.screenHeight - this.footerHeight + 4, 0x5e4300, 0xffe62a, 24);
        }
        else if(this.rightCommand != -1)
            drawShadowText(graphics, MessageCanvas.labels[this.rightCommand], MessageCanvas.screenWidth - 5, MessageCanvas.screenHeight - this.footerHeight + 4, 0x5e4300, 0xffe62a, 24);
        if(this.leftCommand != -1)
            drawShadowText(graphics, MessageCanvas.labels[this.leftCommand], 5, MessageCanvas.screenHeight - this.footerHeight + 4, 0x5e4300, 0xffe62a, 20);
        if(this.messageShown)
            this.drawMessageBox(graphics);
    }
    
    public abstract void drawContent(final Graphics p0);
    
    /**
     * Draws from the top down one dark line, then a row where topGradient colors fill 2-pixel
     * segments inward from both edges, then dividerGradient rows from index 1, which makes 13 rows
     * for a 12-entry table. Any height left over is filled with one solid color, so a 24-pixel
     * footer gets 11 solid rows.
     */
    public final void drawBackground(final Graphics graphics, final int x, final int top, final int width, final int height)
    {
        int offset = 0;
        graphics.setColor(0x031625);
        graphics.drawLine(0, top, width, top);
        ++offset;
        // topGradient has width/4 entries of 2 pixels each, so the two sides each cover half of
        // the row: 60 entries span 120 px from each edge on a 240-wide screen.
        for(int i = 0; i < this.topGradient.length; ++i)
        {
            graphics.setColor(this.topGradient[i]);
            graphics.drawLine(i << 1, top + 1, (i << 1) + 1, top + 1);
            graphics.drawLine(width - (i << 1) - 1, top + 1, width - (i << 1) - 2, top + 1);
        }
        ++offset;
        for(int j = 1; j < this.dividerGradient.length; ++j)
        {
            graphics.setColor(this.dividerGradient[j]);
            graphics.drawLine(0, top + offset, width, top + offset);
            ++offset;
        }
        if(height > offset)
        {
            graphics.setColor(0x11321);
            graphics.fillRect(0, top + offset, width, height - offset);
        }
    }
    
    /**
     * Draws one horizontal line per row. When height is smaller than the table, the gradient is
     * cut short; when it is larger, the last color is repeated for the extra rows.
     */
    public static void drawGradientBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int[] colors)
    {
        final int length = colors.length;
        int i;
        int rows;
        for(i = 0, rows = ((length > height) ? height : length); i < rows; ++i)
        {
            graphics.setColor(colors[i]);
            graphics.drawLine(x, y + i, x + width, y + i);
        }
        // Rows beyond the gradient repeat its last color
        if(height > rows)
            while(i < height)
            {
                graphics.setColor(colors[rows - 1]);
                graphics.drawLine(x, y + i, x + width, y + i);
                ++i;
            }
    }
    
    public abstract void onUpdate();
    
    /**
     * An exception from sleep or repaint is printed and the loop goes on. The loop stops only
     * after running is cleared, checked once per 100 ms cycle.
     */
    public void run()
    {
        while(this.running)
        {
            try
            {
                Thread.sleep(100L);
                this.repaint();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * A second call before the saved pair is restored replaces that pair, so the earlier keys are
     * lost.
     */
    protected final void setSoftKeys(final byte leftCommand, final byte rightCommand)
    {
        this.prevLeftCommand = this.leftCommand;
        this.prevRightCommand = this.rightCommand;
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
    }
    
    public abstract void onAction(final int p0);
    
    /**
     * The shadow is drawn one pixel up-left and one pixel down-right, and the text goes on top in
     * its own color.
     */
    protected static void drawShadowText(final Graphics graphics, final String s, final int x, final int y, final int shadowColor, final int textColor, final int anchor)
    {
        graphics.setColor(shadowColor);
        graphics.drawString(s, x - 1, y - 1, anchor);
        graphics.drawString(s, x + 1, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, anchor);
    }
    
    /**
     * Interpolates each RGB channel linearly in fixed point scaled by 100, and needs steps above 2
     * because steps - 2 is the divisor. For 12 steps from 0x304860 to 0x193042, red goes from 48
     * to 25: the step is -2300/10 = -230, so entry 5 has 48 + (-1150/100) = 37. Entry 10 already
     * reaches 25, the same as the final entry.
     */
    private static int[] buildGradient(final int steps, final int fromColor, final int toColor)
    {
        final int fromRed = fromColor >> 16;
        final int fromGreen = fromColor >> 8 & 0xFF;
        final int fromBlue = fromColor & 0xFF;
        final int toRed = toColor >> 16;
        final int toGreen = toColor >> 8 & 0xFF;
        final int toBlue = toColor & 0xFF;
        // Per-step deltas scaled by 100 to keep integer precision
        final int redStep = 100 * (toRed - fromRed) / (steps - 2);
        final int greenStep = 100 * (toGreen - fromGreen) / (steps - 2);
        final int blueStep = 100 * (toBlue - fromBlue) / (steps - 2);
        final int[] array = new int[steps];
        array[0] = fromColor;
        array[steps - 1] = toColor;
        // The first and last entries are set exactly and only the interior ones are computed;
        // integer division truncates toward zero.
        for(int i = 1; i < steps - 1; ++i)
            array[i] = (fromRed + i * redStep / 100 << 16 | fromGreen + i * greenStep / 100 << 8 | fromBlue + i * blueStep / 100);
        return array;
    }
    
    /**
     * Soft keys are matched against the device codes stored on the context and mapped to -506
     * (left) and -507 (right). They return early, so no game action is looked up for them.
     */
    protected void keyPressed(final int keyCode)
    {
        this.keyCode = keyCode;
        if(this.keyCode == this.context.leftSoftKey)
        {
            this.keyCode = -506;
            return;
        }
        if(this.keyCode == this.context.rightSoftKey)
        {
            this.keyCode = -507;
            return;
        }
        // getGameAction may throw for a code with no game action. It is caught, and gameAction
        // then keeps its earlier value, which is -9999 after any handled key.
        try
        {
            this.gameAction = this.getGameAction(this.keyCode);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Directional keys become navigation codes unless the matching digit key was pressed
        switch(this.gameAction)
        {
            case Canvas.UP:
            {
                if(this.keyCode != Canvas.KEY_NUM2)
                {
                    this.keyCode = -501;
                    break;
                }
                break;
            }
            case Canvas.DOWN:
            {
                if(this.keyCode != Canvas.KEY_NUM8)
                {
                    this.keyCode = -502;
                    break;
                }
                break;
            }
            case Canvas.LEFT:
            {
                if(this.keyCode != Canvas.KEY_NUM4)
                {
                    this.keyCode = -503;
                    break;
                }
                break;
            }
            case Canvas.RIGHT:
            {
                if(this.keyCode != Canvas.KEY_NUM6)
                {
                    this.keyCode = -504;
                    break;
                }
                break;
            }
            case Canvas.FIRE:
            {
                if(this.keyCode != Canvas.KEY_NUM5)
                {
                    this.keyCode = -505;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Only records the tap; paint acts on it in the next frame and then clears it.
     */
    protected void pointerPressed(final int x, final int y)
    {
        this.pointerDown = true;
        this.pointerX = x;
        this.pointerY = y;
    }
    
    /**
     * -9999 means no key is pending. Without a box, the subclass onKey reads keyCode and
     * gameAction. With a box, only the right key on command 1 and the left key on commands 0 and 6
     * do anything, and each of them closes the box.
     */
    private void handleCommands()
    {
        if(this.keyCode == -9999)
            return;
        if(!this.messageShown)
            this.onKey();
        else
        {
            switch(this.keyCode)
            {
                case -507:
                {
                    switch(this.rightCommand)
                    {
                        case 1:
                        {
                            this.messageShown = false;
                            this.messageLines = null;
                            this.setSoftKeys(this.prevLeftCommand, this.prevRightCommand);
                            break;
                        }
                    }
                    break;
                }
                case -506:
                {
                    switch(this.leftCommand)
                    {
                        // In order: a pending login clears the session and resends request 102;
                        // otherwise a canvas with a menu back calls onReturn and shows the home
                        // screen; otherwise the settings are encoded and saved before the MIDlet
                        // ends.
                        case 0:
                        {
                            if(this.loginPending)
                            {
                                this.loginPending = false;
                                this.messageShown = false;
                                this.messageLines = null;
                                this.setSoftKeys(this.prevLeftCommand, this.prevRightCommand);
                                this.session.clearState();
                                this.session.sendRequest(102);
                                break;
                            }
                            if(this.hasMenuBack)
                            {
                                this.onReturn();
                                this.context.display.setCurrent(this.context.homeScreen);
                                break;
                            }
                            this.context.saveRecord(RequestSender.encodeTable(this.context.settings));
                            this.context.midlet.notifyDestroyed();
                            break;
                        }
                        case 6:
                        {
                            this.messageShown = false;
                            this.messageLines = null;
                            this.setSoftKeys(this.prevLeftCommand, this.prevRightCommand);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Clearing both values here makes each key act once, even though paint can call this twice
        // in a frame.
        this.keyCode = -9999;
        this.gameAction = -9999;
    }
    
    protected abstract void onKey();
    
    private void resetPointer()
    {
        this.pointerDown = false;
        // -1 lies outside the screen, so no stale tap matches a footer corner.
        this.pointerX = -1;
        this.pointerY = -1;
    }
    
    protected abstract void onMenu();
    
    public abstract void onReturn();
    
    public abstract void onCommand(final int p0, final String p1);
    
    /**
     * Type 0 shows only label 6 on the left, and type 1 shows labels 0 and 1 as a pair. Any other
     * type keeps the current soft keys, but the box is shown either way.
     */
    public final void showMessage(final String s, final int type)
    {
        switch(type)
        {
            case 0:
            {
                this.setSoftKeys((byte)6, (byte)(-1));
                break;
            }
            case 1:
            {
                this.setSoftKeys((byte)0, (byte)1);
                break;
            }
        }
        this.messageLines = StringUtil.wrapText(s, MessageCanvas.font, MessageCanvas.screenWidth - 20);
        this.messageShown = true;
    }
    
    /**
     * Height is one (lineHeight + 2) step for each line plus one spare step and 2 border rows.
     * With lineHeight 14 and 3 lines that is 16*4+2 = 66 px, so on a 320-high screen with a 24
     * footer the box starts at y 230. The first line gets a prefix at x 12, and the rest are
     * indented to x 24.
     */
    private void drawMessageBox(final Graphics graphics)
    {
        final int boxHeight = (MessageCanvas.lineHeight + 2) * (this.messageLines.length + 1) + 2;
        int top = MessageCanvas.screenHeight - boxHeight - this.footerHeight;
        graphics.setColor(0x0a2a44);
        graphics.drawLine(0, top, MessageCanvas.screenWidth, top);
        ++top;
        graphics.setColor(0x255d8c);
        graphics.drawLine(0, top, MessageCanvas.screenWidth, top);
        ++top;
        drawGradientBar(graphics, 0, top, MessageCanvas.screenWidth, boxHeight - 2, this.boxGradient);
        int lineY = top + (MessageCanvas.lineHeight + 2) / 2;
        for(int i = 0; i < this.messageLines.length; ++i)
        {
            if(i == 0)
                drawShadowText(graphics, new StringBuffer("提示 : ").append(this.messageLines[i]).toString(), 12, lineY, 0x5e4300, 0xffe62a, 20);
            else
                drawShadowText(graphics, this.messageLines[i], 24, lineY, 0x5e4300, 0xffe62a, 20);
            lineY += MessageCanvas.lineHeight + 2;
        }
    }
    
    public static boolean isInside(final int px, final int py, final int x, final int y, final int width, final int height)
    {
        // Both edges count as inside, so a 25-wide area at x 0 covers pixels 0 through 25.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
    
    /**
     * Because images is static, this empties and drops it for every canvas, not only this one; it
     * also clears the shared canvasOpen flag on MBoxContext.
     */
    protected final void destroy()
    {
        this.running = false;
        this.initialized = false;
        this.messageShown = false;
        MBoxContext.canvasOpen = false;
        this.messageLines = null;
        MessageCanvas.images.removeAllElements();
        MessageCanvas.images = null;
        this.dividerGradient = null;
        this.topGradient = null;
        this.progressGradient = null;
        this.boxGradient = null;
        this.buttonGradient = null;
        this.backgroundGradient = null;
    }
}
