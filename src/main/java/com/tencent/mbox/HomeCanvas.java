/*
 * Lays out and drives a scrolling page built from response tags. The add methods take attribute
 * tables and place text, buttons, inputs, images and rules on rows with a pen at cursorX/cursorY.
 * Each focusable item gets a LinkItem in links, and a widget's linkIndex ties it to that link.
 * newLine records row tops in the shared lineCache, which moveUp, moveDown, findTargetLine and
 * updateScrollOffset read to step focus link by link and scroll one row at a time, publishing the
 * offset through the static Widget.pageTop. onKey routes keys by mode to the pop-up menu, the
 * soft-key links, the focused input or link navigation, and pushHistory keeps up to five response
 * sets so back and forward can replay them. initPage must run before a page is built, resetPage
 * clears a page before the next one is added, and onReturn releases everything.
 */
package com.tencent.mbox;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Keeps all page state in instance fields except lineCache, errorImage and focusIndex, which are
 * static and so shared by every instance.
 */
public final class HomeCanvas extends MessageCanvas {

    /**
     * Holds the row tops recorded by newLine; lineTop reads them back by row number.
     */
    public static LineCache lineCache;
    /**
     * Layout pen: cursorX is the next free x on the current row and is reset to 5 at each row
     * start; contentRight is the right limit, just left of the scroll bar.
     */
    public int cursorX, contentRight;
    /**
     * cursorY is the top of the current row and, once layout is done, the document height used for
     * scrolling; rowCount is the current row number.
     */
    private int cursorY, rowCount;
    private int viewHeight;
    /**
     * Range of rows treated as on screen; each scroll step shifts both by one row.
     */
    private int firstVisibleIndex, lastVisibleIndex; 
    /**
     * Height of the tallest item on the current row, so newLine knows how far to advance.
     */
    private int lineMaxHeight;
    /**
     * Widgets in layout order; they are painted and searched in this order.
     */
    public Vector elements;
    /**
     * One LinkItem per focusable target; a widget's linkIndex is its position here.
     */
    private Vector links;
    /**
     * Up to five HistoryEntry objects, replayed by the menu's forward item and the back soft key.
     */
    private Vector history;
    public LinkItem currentLink;
    /**
     * Fallback picture for images whose id is out of range; it stays null if loading fails in
     * initPage.
     */
    public static Image errorImage;

    /**
     * Scroll bar geometry is set in initPage, the thumb height comes from advanceLine, and
     * scrollOffset is the y of the first visible row.
     */
    private int scrollBarX;
    private int scrollBarY;
    private int scrollBarWidth;
    private int scrollBarHeight;
    private int scrollThumbHeight;
    private int scrollOffset;
    private int scrollThumbWidth;

    private int focusElementIndex; //焦点链接在elements中的位置
    private int focusedInputIndex; //有焦点的输入框位置
    /**
     * Position of the shown page in history; it is -1 before the first page is stored.
     */
    private int historyIndex;

    /**
     * Set by advanceLine once the document is taller than the view; it enables the scroll bar.
     */
    private boolean scrollable;
    /**
     * Carries inline editing mode across focus moves, so updateFocus can turn editing back on when
     * focus reaches the next inline input.
     */
    private boolean inputActive;
    /**
     * Set when a response declares a level 1 or 2 link; these links bind to soft keys instead of
     * appearing on the page.
     */
    private boolean hasPrimaryLink, hasSecondaryLink;
    private LinkItem primaryLink, secondaryLink;

    public HomeCanvas(MBoxContext context) {
        super(context);
        this.hasMenuBack = true;
    }
    protected final void onMenu() {
        
    }

    /**
     * Menu labels. The menu box is sized from the first entry's width, and entry 4 is rewritten
     * each time the menu opens to match the login state.
     */
    private String []menuStrings = {"1.专区首页",
                         "2.刷    新",
                         "3.前    进",
                         "4.帮    助",
                         "5.注销登录",
                         "6.返回游戏"};

    private int menuFrameColor = 0x1E629D;
    private int menuBgColor = 0x0B2942;
    private int menuTextColor = 0x86B8E6;
    private int menuFocusTextColor = 0xffffff;

    /**
     * Captured when the menu opens and read when entry 4 is chosen.
     */
    private boolean loggedIn;

    /**
     * Builds the canvas once; after that the initialized flag makes further calls return at once.
     * For a 240-wide screen, scrollBarX is 240 - 5 - 1 = 234 and contentRight is 240 - 5 - 2 =
     * 233. viewHeight is the area between header and footer.
     */
    public final void initPage() {
        if (this.initialized) return;
        this.updateLayout(true);
        focusedInputIndex = -1;
        focusElementIndex = -1;
        // These containers must exist before any add method or resetPage runs.
        elements = new Vector();
        links = new Vector();
        history = new Vector();

        images = new Vector();
        lineCache = new LineCache(this);
        scrollBarWidth = 5;
        scrollBarX = screenWidth - scrollBarWidth - 1;
        scrollBarY = headerHeight + 1;
        scrollBarHeight = screenHeight - headerHeight - footerHeight - 2;
        scrollThumbWidth = scrollBarWidth - 2;
        scrollThumbHeight = 0;
        contentRight = screenWidth - scrollBarWidth - 2;
        viewHeight = screenHeight - headerHeight - footerHeight;
        // Shared static origin for widgets; updateScrollOffset derives Widget.pageTop from it.
        Widget.contentTop = headerHeight + 2;
        
        
        // A failed load is only printed, which leaves errorImage null.
        try {
            errorImage = Image.createImage("/com/tencent/mbox/error.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        this.initialized = true;
        loggedIn = false;
    }
    public final void onUpdate() {
    }
    
    /**
     * Every command event is shown as a plain message; the event code itself is not used.
     */
    public final void onCommand(int event, String text) {
        showMessage(text);
    }
    /**
     * Mode 0 handles only the two soft keys. Mode 1 serves, in this order of priority, the open
     * menu, the soft-key links, the focused input, and link navigation.
     */
    protected final void onKey() {
        switch (mode) {
            case 0:
                switch (keyCode) {
                    case -507:
                        if (rightCommand == 4)
                            showMessage("您确定要退出吗?", 1);
                        break;
                    case -506:
                        // With left command 6 in mode 0, starts the pending action behind a
                        // connecting message and switches to page mode.
                        if (leftCommand == 6) {
                            showConnecting(context.pendingAction);
                            onAction(1);
                        }
                        break;
                }
                return;
            case 1:
                // While the menu is open, every key goes to it. -501 and -502 wrap menuIndex
                // around the six entries, so stepping back from 0 gives 5.
                if (menuOpen)
                    switch (keyCode) {
                        case -507:
                            menuOpen = false;
                            setSoftKeys(prevLeftCommand, prevRightCommand);
                            break;
                        // Both -506 and -505 pick the highlighted entry; the menu closes first so
                        // the next repaint hides it.
                        case -506:
                        case -505: 
                            menuOpen = false;
                            
                            switch (menuIndex) {
                                case 0:
                                    setSoftKeys(prevLeftCommand, prevRightCommand);
                                    session.sendRequest(10);
                                    break;
                                case 1:
                                    setSoftKeys(prevLeftCommand, prevRightCommand);
                                    session.send(currentLink, null);
                                    break;
                                // Forward replays the next stored response set without a request.
                                // It rebuilds the soft keys from the replayed page's links instead
                                // of restoring the saved ones.
                                case 2:
                                        if (historyIndex < history.size() - 1) {
                                            historyIndex++;
                                            HistoryEntry entry = (HistoryEntry)history.elementAt(historyIndex);
                                            session.dispatchResponses(entry.responses);
                                            setSoftKeys(
                                                        hasPrimaryLink?(byte) 10:(byte) 5, 
                                                        hasSecondaryLink?(byte) 11:(hasHistoryBefore()?(byte) 9:(byte) 4)
                                            );   
                                        }
                                    break;
                                case 3:
                                        setSoftKeys(prevLeftCommand, prevRightCommand);
                                        session.sendRequest(100);
                                    break;
                                // When logged in, asks for confirmation and sets loginPending;
                                // otherwise it sends request 101.
                                case 4:
                                        setSoftKeys(prevLeftCommand, prevRightCommand);
                                        if (loggedIn) {
                                            showMessage("你确定要注销当前的号码吗?", 1);
                                            this.loginPending = true;
                                        }

                                        else {
                                            session.sendRequest(101);
                                        }
                                        
                                    break;
                                // Tears the page down, then shows context.homeScreen.
                                case 5:
                                        onReturn();
                                        this.context.display.setCurrent(this.context.homeScreen);
                                    break; 
                            }
                            break;
                        case -501:
                            menuIndex = (menuIndex + menuStrings.length - 1) % menuStrings.length;
                            break;
                        case -502:
                            menuIndex = (menuIndex + 1) % menuStrings.length;
                            break;
                    }
                else
                    switch (keyCode) {
                        case -507:
                            // While session.state is 1, the soft-key actions are skipped. In that
                            // state -507 cancels the session unless it is done and resets the
                            // state to 0.
                            if (session.state != 1) {
                                switch (rightCommand) {
                                    case 4:  
                                        showMessage("您确定要退出吗?", 1);
                                        break;
                                     // Back steps historyIndex down and replays that entry; the
                                     // bounds check keeps the index inside the vector.
                                     case 9:
                                        if (historyIndex > 0 
                                            && historyIndex < history.size()
                                        ) {
                                            historyIndex--;
                                            HistoryEntry entry = (HistoryEntry)history.elementAt(historyIndex);
                                            session.dispatchResponses(entry.responses);
                                            setSoftKeys(
                                                        hasPrimaryLink?(byte) 10:(byte) 5, 
                                                        hasSecondaryLink?(byte) 11:(hasHistoryBefore()?(byte) 9:(byte) 4)
                                            );                                            
                                        }
                                        break;
                                     // Sends the secondary soft-key link along with the inputs
                                     // named in its addField.
                                     case 11:
                                        session.send(secondaryLink, this.findInputsByName(secondaryLink.addField));
                                        setSoftKeys(prevLeftCommand, prevRightCommand);
                                        break;
                                }
                            }
                            else if (!session.done) {
                                session.cancel();
                                session.state = 0;
                            }
                            break;
                        case -506:
                            if (session.state != 1) {
                                switch (leftCommand) {
                                    // Opening the menu refreshes entry 4 from the current login
                                    // state. Soft keys 6 and 9 stay until the menu closes, when
                                    // prevLeftCommand and prevRightCommand are restored.
                                    case 5: 
                                        this.menuOpen = true;

                                        if (context.settings != null && context.isLoggedIn()) {
                                            loggedIn = true;
                                            menuStrings[4] = "5.注销登录";
                                        } else {
                                            loggedIn = false;
                                            menuStrings[4] = "5.QQ登录";
                                        }
                                        setSoftKeys((byte) 6, (byte) 9);
                                        break;
                                    case 10:
                                        session.send(primaryLink, this.findInputsByName(primaryLink.addField));
                                        setSoftKeys(prevLeftCommand, prevRightCommand);
                                        break;
                                }
                            }

                            break;
                        default:
                            // With an input focused, the input sees every key first. Navigation
                            // runs only when its panel is closed, and -503/-504 are also blocked
                            // during inline editing.
                            if (this.hasFocusedInput()) {
                                InputField s = (InputField)this.elements.elementAt(this.focusedInputIndex);
                                s.handleKey(keyCode, gameAction);

                                switch(keyCode) {
                                    case -505:
                                        // inputType 0 edits inline by toggling editing; any other
                                        // type edits in a separate TextBox.
                                        if (s.inputType == 0) { 
                                            s.editing = !s.editing;
                                            this.inputActive = s.editing;
                                        } else {
                                            // The TextBox and its commands are created once and
                                            // reused. Each opening resets the limit, constraints,
                                            // title and text for the focused field.
                                            if (inputBox == null) {
                                                inputBox = new TextBox("请输入", "", 16, TextField.ANY);
                                                okCommand = new Command("确定", Command.OK, 1);
                                                backCommand = new Command("返回", Command.BACK, 1);
                                            } 
                                            InputField as = (InputField) this.elements.elementAt(this.focusedInputIndex);

                                            inputBox.setMaxSize(as.maxSize);
                                            inputBox.setConstraints(as.constraints);
                                            inputBox.setTitle(as.getTitle());
                                            inputBox.setString("");

                                            // Adding a command that is already on a Displayable
                                            // has no effect, so repeated openings don't duplicate
                                            // the buttons.
                                            this.inputBox.addCommand(okCommand);
                                            this.inputBox.addCommand(backCommand);
                                            this.inputBox.setCommandListener(this);

                                            context.display.setCurrent(inputBox);
                                        }
                                        
                                        break;
                                    case -501:
                                        if (!s.isPanelOpen())
                                            this.moveUp(0);
                                        break;
                                    case -503:
                                        if (!s.isPanelOpen() && !this.inputActive)
                                            this.moveUp(2);
                                        break;
                                    case -502:
                                        if (!s.isPanelOpen())
                                            this.moveDown(1);
                                            
                                        break;
                                    case -504:
                                        if (!s.isPanelOpen() && !this.inputActive)
                                            this.moveDown(3);
                                    break;
                                }

                            } else {
                                // Without a focused input, -505 sends the focused link together
                                // with the inputs named in its addField; the four move keys shift
                                // focus and return.
                                switch(keyCode) {
                                    case -505:
                                        if (links.size() > 0) {
                                            // focusIndex is static and indexes links directly, so
                                            // it must stay within links while links is non-empty.
                                            LinkItem link = (LinkItem)links.elementAt(focusIndex);

                                            InputField [] inputs = this.findInputsByName(link.addField);
                                            session.send(link, inputs);
                                           
                                        }
                                        break;
                                    case -501:
                                        this.moveUp(0);
                                        return;
                                    case -503:
                                        this.moveUp(2);
                                        return;
                                    case -502:
                                        this.moveDown(1);                                        
                                        return;
                                    case -504:
                                        this.moveDown(3);
                                    return;
                                 }
                            }
                        }
                break;
        }
    }

    /**
     * Called by the TextBox. On OK its string is written into the field at focusedInputIndex, so
     * that index must still point at the edited input. Either command returns the display to this
     * canvas.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            ((InputField) elements.elementAt(focusedInputIndex)).setText(inputBox.getString());
        }
        context.display.setCurrent(this);
    }

    /**
     * Shows the connecting message before sending the request for action.
     */
    public final void showConnecting(int action) {
        showMessage("正在连接中...请稍后!");
        session.sendRequest(action);
    }
    
    /**
     * Static link index of the focus; it is -1 when the page has no links and is shared by all
     * instances.
     */
    public static int focusIndex;
    private int menuIndex;
    /**
     * Paints the header background, then every element clipped to the view between header and
     * footer, then the scroll bar and the menu on top.
     */
    public final void drawContent(Graphics g) {
        g.setFont(font);
        this.drawBackground(g, 0, 0, screenWidth, headerHeight);

        if (elements.size() > 0) {
            g.setClip( 0, headerHeight, screenWidth, viewHeight);
            for (int i = 0; i < elements.size(); i++) {
                Widget element = (Widget)elements.elementAt(i);                
                element.paint(g);
            }
            
            // The inline editing highlight is drawn after all elements so nothing covers it.
            if (this.hasFocusedInput()) {
                InputField a = (InputField) this.elements.elementAt(this.focusedInputIndex);

                if (a.editing && a.inputType == 0) {
                    a.drawHighlight(g);
                }
            }
            
            // The full-screen clip is restored so the scroll bar and menu can draw outside the
            // view.
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // Elements may leave another font set.
        if (g.getFont() != font) g.setFont(font);
        this.drawScrollBar(g);
        this.drawMenu(g);
    }

    private void drawScrollBar(Graphics g) {
        if (scrollable) {
            g.setClip(scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight);
            // Scaling by 10000 keeps the fraction before integer division. For example,
            // scrollOffset 100, cursorY 400 and viewHeight 200 give 5000; with a 198 bar and a 98
            // thumb, the thumb sits 5000 * 100 / 10000 = 50 pixels down. The divisor is nonzero
            // because scrollable is set only when cursorY exceeds viewHeight.
            int thumbY = scrollOffset * 10000 / (cursorY - viewHeight) * (scrollBarHeight - scrollThumbHeight) / 10000;
            g.setColor(0x07172E);
            g.fillRect(scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight);
            g.setColor(0x194C83);
            g.drawRect(scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight);
            g.setColor(0x18386B);
            g.fillRect(scrollBarX + 2, scrollBarY + 1 + thumbY, scrollThumbWidth, scrollThumbHeight);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    private void drawMenu(Graphics g) {
        if (menuOpen) {
            // Six rows plus 6 pixels of frame, aligned at the bottom just above the footer.
            int menuHeight = lineHeight * menuStrings.length + 6;
            int menuY = screenHeight - footerHeight - menuHeight;
            int textWidth = font.stringWidth(menuStrings[0]);
            int menuWidth = textWidth + 20;
            g.setColor(menuBgColor);
            g.fillRect(1, menuY, menuWidth, menuHeight);
            g.setColor(0x08263F);
            g.drawRect(1, menuY, menuWidth - 1, menuHeight - 1);
            g.setColor(menuFrameColor);
            g.drawRect(2, menuY + 1, menuWidth - 3, menuHeight - 3);
            g.setColor(0x1E629D);
            g.drawRect(2, menuY + 1, menuWidth - 3, menuHeight - 3);
            for (int i = 0; i < menuStrings.length; i++) {
                if (i == menuIndex) {
                    drawGradientBar(g, 4, menuY + 2 + lineHeight * i, menuWidth - 7, lineHeight, buttonGradient);
                    g.setColor(menuFocusTextColor);
                } else {
                    g.setColor(menuTextColor);
                }
                // "forward" is greyed out when there is no later history entry
                if (i == 2 && !(historyIndex < history.size() - 1)) {
                    g.setColor(0x959595);
                }
                // Shift binds after minus, so x is 1 + (menuWidth - textWidth) / 2, which is 11
                // because menuWidth is textWidth + 20. Every label is centred on the first label's
                // width.
                g.drawString(menuStrings[i], 1 + (menuWidth - textWidth >> 1), menuY + 3 + lineHeight * i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Renders a message as a built response: blank rows above for rough vertical centring, then
     * one text tag, all handed to session.dispatchResponses like server data. For example, an area
     * of 280 with lineHeight 20 gives 14 lines and 7 blank rows.
     */
    public final void showMessage(String message) {
        if (message == null) {
            message = "无数据";
        }
        int areaHeight = screenHeight - footerHeight;
        int lineCount = areaHeight / lineHeight;
        int topSpacing = lineCount >> 1;
        int messageWidth = font.stringWidth(message);
        int leftSpace = 8;

        // Text wider than the screen will wrap, so the blank rows shrink by half its line count.
        // Width 400 on a 240 screen is 400 / 240 + 1 = 2 lines, leaving 7 - 1 = 6 blank rows.
        // Shorter text is centred instead: width 100 gives (240 - 100 - 10) >> 1 = 65.
        if (messageWidth > screenWidth) {
            int topLines = (topSpacing - (messageWidth / screenWidth + 1) / 2);
            topSpacing = topLines < 0? 0: topLines;
        } else
            leftSpace = (screenWidth - messageWidth - 10) >> 1;

        if (leftSpace < 0) {
            leftSpace = 0;
        }

        Hashtable tags[] = new Hashtable[topSpacing + 1];
        for (int i = 0; i < topSpacing; i++) {
            tags[i] = new Hashtable();
            tags[i].put("type", Widget.tagNames[4]);
        }
        // The last slot holds the message, with leftSpace passed as its space attribute.
        tags[tags.length - 1] = new Hashtable();
        tags[tags.length - 1].put("type", Widget.tagNames[0]);
        tags[tags.length - 1].put("value", message);
        tags[tags.length - 1].put("space", String.valueOf(leftSpace));

        session.dispatchResponses(tags);
    }
    /**
     * Returns inputs in the order of the '&'-separated names and leaves null for any name with no
     * match. Only elements of kind 1 are checked, and each input fills the first name it matches.
     * The scan stops once as many matches as names have been counted.
     */
    public final InputField[] findInputsByName(String inputNames) {
        String names[] = StringUtil.split(inputNames, '&');
        InputField[] inputs = new InputField[names.length];
        Widget element;
        InputField input;
        int elementCount = 0;

        for (int i = 0; i < elements.size(); i++) {
            element = (Widget)this.elements.elementAt(i);

            if (element.kind != 1)
                continue;
            input = (InputField)element;
            for (int j = 0; j < names.length; j++) {
                if(input.getName().equals(names[j])) {
                    inputs[j] = input;
                    elementCount++;
                    break;
                }
            }

            if (elementCount == inputs.length) break;
        }
        return inputs;
    }
    /**
     * Appends a link at index links.size(), which the widgets created just before already hold as
     * linkIndex; the first link on a page takes focus. An empty cache string means setCache is
     * never called.
     */
    private void addLink(String url, String cache, String inputNames) {
        LinkItem link = new LinkItem();
        link.url = url;
        
        if(cache.length() > 0) link.setCache(cache);
        link.addField = inputNames;
    
        links.addElement(link);

        if (focusIndex == -1) {
            focusIndex = 0;
        }
    }
    /**
     * Builds a link held in a soft-key slot rather than in links, so it gets no focus index; slot
     * types other than 1 and 2 drop it.
     */
    private void addLinkSlot(String url, String cache, String inputNames, int slotType) {
        LinkItem link = new LinkItem();
        link.url = url;
        
        if(cache.length() > 0) link.setCache(cache);
        link.addField = inputNames;
        switch (slotType) {
            case 1:
                primaryLink = link;
                break;
            case 2:
                secondaryLink = link;
                break;
        }
    }

    /**
     * Records the row of any element whose top lies above the footer at the current scroll, so
     * lastVisibleIndex ends as the last row that starts on screen.
     */
    private void addItem(Widget element) {
        if (element.y + Widget.pageTop < screenHeight - footerHeight) {
            lastVisibleIndex = element.row;
        }
        elements.addElement(element);
    }
    /**
     * lv 0 places an inline button and a focusable link. lv 1 and 2 only set a soft-key link, with
     * its text in labels[10] or labels[11]. Any other level adds nothing.
     */
    public final void addText(Hashtable attributes) {
        String url = ServerRequestManager.getString(attributes, "href");
        String name = ServerRequestManager.getString(attributes, "name");
        String text = ServerRequestManager.getString(attributes, "value");
        int level = ServerRequestManager.getInt(attributes, "lv", 0);

        switch(level) {
            case 0:
                ButtonElement e = new ButtonElement(rowCount, elements.size(), links.size());
                int tw = font.stringWidth(text);
                e.setData(name, text, level);

                // Starts a new row before placing the button when it would pass contentRight.
                if (cursorX + tw > contentRight)
                    newLine();

                e.setBounds(cursorX, cursorY, tw, lineHeight);
                cursorX += tw;

                if (e.clipHeight > lineMaxHeight) lineMaxHeight = e.clipHeight;
                addItem(e);
                addLink(url, ServerRequestManager.getString(attributes, "cache"), ServerRequestManager.getString(attributes, "addField"));
                break;
            case 1:
                labels[10] = text;
                hasPrimaryLink = true;
                addLinkSlot(url, ServerRequestManager.getString(attributes, "cache"), ServerRequestManager.getString(attributes, "addField"), level);
                break;
            case 2:
                hasSecondaryLink = true;
                labels[11] = text;
                addLinkSlot(url, ServerRequestManager.getString(attributes, "cache"), ServerRequestManager.getString(attributes, "addField"), level);
                break;
        }
    }

    /**
     * Places an input field inline and gives it a link slot so focus can reach it. len defaults to
     * 20, size to 0 and lv to 1.
     */
    public final void addInput(Hashtable attributes) {
        
        String  prompt = "";
        String  name = ServerRequestManager.getString(attributes, "name");
        prompt = ServerRequestManager.getString(attributes, "prompt");
        
        int fieldLimit = ServerRequestManager.getInt(attributes, "len", 20);
        int inputWidth = ServerRequestManager.getInt(attributes, "size", 0);
        int inputMode = ServerRequestManager.getInt(attributes, "imp", 0);

        int constraint = 0;
        // imp codes 1 to 7 pick a TextField constraint; anything else stays 0, which is
        // TextField.ANY.
        switch (inputMode) {
            case 1:
                constraint = TextField.NUMERIC;
                break;
            case 2:
                constraint = TextField.PASSWORD;
                break;
            case 3:
                constraint = TextField.DECIMAL;
                break;
            case 4:
                constraint = TextField.PHONENUMBER;
                break;
             case 5:
                constraint = TextField.EMAILADDR;
                break;
             case 6:
                constraint = TextField.URL;
                break;
             case 7:
                constraint = TextField.UNEDITABLE;
                break;
        }

        int inputType = ServerRequestManager.getInt(attributes, "lv", 1);

        InputField input = new InputField(rowCount, elements.size(), links.size(), constraint, fieldLimit, inputType, context);

        if (cursorX + inputWidth > contentRight)
            newLine();

        input.setBounds(cursorX, cursorY, inputWidth, lineHeight);
        input.setLabels(prompt, name);

        cursorX += inputWidth;

        if (input.clipHeight > lineMaxHeight) lineMaxHeight = input.clipHeight;
        addItem(input);

        // The empty placeholder link keeps the input's linkIndex aligned with links.
        addLink("", "", "");

        // When the input is the page's first link, addLink has just set focusIndex to 0, so the
        // input is focused and its element index recorded right away.
        if (links.size() == 1) {
            focusElementIndex = indexOfElement(focusIndex);
            focusedInputIndex = focusElementIndex;
        }
    }

    /**
     * Image ids are 1-based into images. Id 0, a missing id, or one past the end uses errorImage
     * and stores id -1. Only an image with an href becomes a link.
     */
    public final void addImage(Hashtable attributes)
    {
        String url = ServerRequestManager.getString(attributes, "href");
        boolean isClickable = (url.length() > 0);
        int imgId = ServerRequestManager.getInt(attributes, "id", -1);
        Image image = null;

        if (images.size() > 0 && imgId > 0 && imgId <= images.size()) {
             image = (Image)images.elementAt(imgId - 1);
        } else {
            image = errorImage;
            imgId = -1;
        }

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        ImageElement e = new ImageElement(rowCount, elements.size(), isClickable, links.size());

        if (cursorX + imgWidth > contentRight)
            newLine();
        // Row height grows to the image height before the bounds are set.
        if (imgHeight > lineMaxHeight) lineMaxHeight = imgHeight;
        e.setBounds(cursorX, cursorY, imgWidth, imgHeight);
        e.setImageOptions(
                imgId,
                ServerRequestManager.getInt(attributes, "align", 1),
                ServerRequestManager.getInt(attributes, "valign", 2)
        );
        cursorX += imgWidth;
        addItem(e);
        if (isClickable) addLink(url, ServerRequestManager.getString(attributes, "cache"), ServerRequestManager.getString(attributes, "addField"));
    }    
    /**
     * Adds text with an optional font, colour and margin, splitting it across rows when it
     * overflows. Style codes 1 to 7 combine bold, italic and underline; size 1 is large, 2 is
     * medium, and others are small. Giving only one of size or style sets the other to plain or
     * small rather than keeping the default font.
     */
    public final void addStyledText(Hashtable attributes)
    {
        String text = ServerRequestManager.getString(attributes, "value");
        String url = ServerRequestManager.getString(attributes, "href");
        boolean hasLink = false;

        if (url.length() > 0) hasLink = true;

        int pixelsLeft = contentRight - cursorX;

        int textSize = ServerRequestManager.getInt(attributes, "size", -1);
        int textStyle = ServerRequestManager.getInt(attributes, "style", -1);
        Font textFont;
        if (textSize < 0 && textStyle < 0)
            textFont = font;
        else {
            switch (textStyle) {
                case 1:
                    textStyle = Font.STYLE_BOLD;
                    break;
                case 2:
                    textStyle = Font.STYLE_ITALIC;
                    break;
                case 3:
                    textStyle = Font.STYLE_BOLD | Font.STYLE_ITALIC;
                    break;
                case 4:
                    textStyle = Font.STYLE_UNDERLINED;
                    break;
                case 5:
                    textStyle = Font.STYLE_BOLD | Font.STYLE_UNDERLINED;
                    break;
                case 6:
                    textStyle = Font.STYLE_ITALIC | Font.STYLE_UNDERLINED;
                    break;
                case 7:
                    textStyle = Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED;
                    break;
                default:
                    textStyle = Font.STYLE_PLAIN;
            }
            switch (textSize) {
                case 1:
                    textSize = Font.SIZE_LARGE;
                    break;
                case 2:
                    textSize = Font.SIZE_MEDIUM;
                    break;
                default:
                    textSize = Font.SIZE_SMALL;
            }

            textFont = Font.getFont(Font.FACE_SYSTEM, textStyle, textSize);
        }

        
        int textColor = ServerRequestManager.getInt(attributes, "color", 0xFF000000);
        int tw = textFont.stringWidth(text);
        int leftMargin = ServerRequestManager.getInt(attributes, "space", 0);

        // Text that starts mid-row first fills the remaining width with the prefix fitText
        // returns. The rest, or all of it when at a row start, is wrapped to contentRight - 5, and
        // each piece begins a new row.
        if (tw > pixelsLeft) {
            if (cursorX != 5 ) {
                String s = StringUtil.fitText(text, pixelsLeft, textFont);
                addTextLine(s, hasLink, textColor, textFont.getStyle(), textFont.getSize(), leftMargin);
                text = text.substring(s.length(), text.length());
            }
                

            String []s = StringUtil.wrapText(text, textFont, contentRight - 5);

            for (int i = 0; i < s.length; i++) {
                newLine();
                addTextLine(s[i], hasLink, textColor, textFont.getStyle(), textFont.getSize(), leftMargin);
            }
        } else
            addTextLine(text, hasLink, textColor, textFont.getStyle(), textFont.getSize(), leftMargin);

        // The link is added after all pieces, so every piece shares one linkIndex and focus treats
        // them as one target.
        if (hasLink) addLink(url, ServerRequestManager.getString(attributes, "cache"), ServerRequestManager.getString(attributes, "addField"));
    }

    /**
     * leftMargin shifts only the drawn x; cursorX advances by the item's width alone.
     */
    private void addTextLine(String s, boolean isClickable, int textColor, int textStyle, int textSize, int leftMargin)
    {
        TextItem item = new TextItem(s, rowCount, elements.size(), isClickable, links.size());
        item.setPosition(cursorX + leftMargin, cursorY);
        item.setFont(textColor, textStyle, textSize);
        cursorX += item.clipWidth;

        if (this.lineMaxHeight < item.clipHeight) {
            this.lineMaxHeight = item.clipHeight;
        }
        addItem(item);
    }

    /**
     * Records the finished row's top in lineCache, then moves down by the tallest item plus 1.
     * Rows whose tallest items are 14 and 18 get tops 0 and 15, and the next row starts at 34.
     */
    public final void newLine()
    {
        cursorX = 5;
        lineCache.addLine(cursorY);
        cursorY += lineMaxHeight + 1;
        // New rows start with lineHeight - 2 as their minimum height.
        lineMaxHeight = lineHeight - 2;
        rowCount++;
    }
    /**
     * Advances past the current row without starting a new one, and turns on scrolling when
     * needed. With viewHeight 200, cursorY 400 and a 198 bar, the thumb is 5000 * 196 / 10000 =
     * 98, never less than lineHeight.
     */
    public final void advanceLine() {
        cursorY += lineMaxHeight + 1;

        if (cursorY > this.viewHeight) {
            scrollable = true;
            scrollThumbHeight = (viewHeight * 10000 / cursorY) * (scrollBarHeight - 2) / 10000;
            if (scrollThumbHeight < lineHeight) {
                scrollThumbHeight = lineHeight;
            }
        }
    }
    /**
     * A rule takes the rest of the row: cursorX moves to contentRight - spacing, so any following
     * item wider than spacing wraps. Empty text is passed as null, and without an href the rule's
     * linkIndex is -1.
     */
    public final void addRule(Hashtable attributes) {
        String text = ServerRequestManager.getString(attributes, "value");
        String url = ServerRequestManager.getString(attributes, "href");
        int spacing = ServerRequestManager.getInt(attributes, "space", 0);
        int imgHeight = ServerRequestManager.getInt(attributes, "height", 0);
        int imgColor = ServerRequestManager.getInt(attributes, "color", 0xFF000000);

        boolean hasLink = false;
        if (url.length() > 0) hasLink = true;
        
        if (text.length() <= 0) text = null;
        
        RuleElement e = new RuleElement(rowCount, elements.size(), hasLink, hasLink?links.size():-1);
        
        e.init(text, spacing, imgHeight, imgColor);
        e.y = cursorY;
        cursorX = contentRight - spacing;

        if (imgHeight > lineMaxHeight) lineMaxHeight = imgHeight;
        
        addItem(e);
        if (hasLink) addLink(url, ServerRequestManager.getString(attributes, "cache"), ServerRequestManager.getString(attributes, "addField"));
    }

    /**
     * True when there is an earlier entry for back to replay.
     */
    private boolean hasHistoryBefore() {
        if (historyIndex > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Stores a fetched page in page mode only, skipping empty or async responses, then rebuilds
     * the soft keys. Forward entries past historyIndex are dropped first: at size 4 and index 1,
     * entries 3 and 2 are removed and the new one becomes index 2. At five entries the oldest is
     * dropped and historyIndex stays 4.
     */
    public final void pushHistory(Hashtable responses[]) {
        if (this.mode == 1) {
            if (responses != null 
                && responses.length > 0 
                && !this.currentLink.async
            ) {
                HistoryEntry entry = new HistoryEntry(this, responses, currentLink);
                int historySize = history.size();
                if (historyIndex != historySize - 1) {
                    historySize--;
                    while (historySize > historyIndex) {
                        history.removeElementAt(historySize--);
                    }
                }
                if (history.size() < 5) {
                    historyIndex++;
                    history.addElement(entry);
                } else {
                    history.removeElementAt(0);
                    history.addElement(entry);
                }
            }

            // The left key is 10 when a primary link exists, else 5. The right key is 11, else 9
            // when back is possible, else 4.
            setSoftKeys(hasPrimaryLink?(byte) 10:(byte) 5,
                        hasSecondaryLink?(byte) 11:(hasHistoryBefore()?(byte) 9:(byte) 4));
        }
        
    }
    /**
     * Clears layout and focus before a new page is added; history and images are kept.
     */
    public final void resetPage() {

        rowCount = 0;
        cursorX = 5;

        focusIndex = focusedInputIndex = focusElementIndex = -1;
        firstVisibleIndex = 0;
        lastVisibleIndex = 0;
        cursorY = 0;

        hasPrimaryLink = hasSecondaryLink = false;
        scrollable = false;
        scrollOffset = 0;
        Widget.pageTop = Widget.contentTop - scrollOffset;
        lineMaxHeight = 0;

        elements.removeAllElements();
        links.removeAllElements();
        lineCache.clear();
    }
    
    // dir 1/3 scan forwards, 0/2 scan backwards; dir 5 returns the line of the focused link
    private int findTargetLine(int dir) {
        // targetIndex becomes the row of the focused link once the scan reaches it, and candidate
        // rows are compared against it.
        int targetIndex = 0;

        // Forward scan. dir 1 returns the first row after the focused row that holds a selectable
        // later link; dir 3 returns the row of the next selectable link, even on the same row.
        // Returns -1 when there is none.
        if (dir % 2 == 1) {
            for (int i = 0; i < elements.size(); i++) {
                Widget element = (Widget)elements.elementAt(i);
                if (element.linkIndex == focusIndex) {
                    targetIndex = element.row;
                    if (dir == 5) {
                        return targetIndex;
                    }
                }
                if (element.linkIndex > focusIndex && element.selectable) {
                    if (dir == 1) {
                        if (element.row > targetIndex)
                            return element.row;
                    } else if (dir == 3) {
                        return element.row;
                    }
                }
            }
            return -1;
        } else  {
            // Backward scan from the end, which also bumps targetIndex when the first selectable
            // link on the following row is the focused one. dir 0 returns the nearest earlier
            // link's row above targetIndex; dir 2 returns that link's row on any row. Returns -1
            // when there is none.
            for (int i = elements.size() - 1; i >= 0; i--) {
                Widget element = (Widget)elements.elementAt(i);
                if (element.linkIndex == focusIndex) {
                    targetIndex = element.row;
                }
                if (this.findLinkInRow(targetIndex + 1 , 0) == focusIndex) {
                    targetIndex++;
                }
                if (element.linkIndex < focusIndex && element.selectable) {
                    if (dir == 0) {
                        if (element.row < targetIndex)
                            return element.row;
                    } else if (dir == 2) {
                        return element.row;
                    }
                }
            }
            return -1;
        }

    }

    /**
     * Maps a link index to the first element carrying it, or -1 when none does.
     */
    private int indexOfElement(int linkIndex) {
        for (int i = 0; i < elements.size(); i++) {
            Widget element = (Widget)elements.elementAt(i);
            if (element.linkIndex == linkIndex) {
                return i;
            }
        }
        return -1;
    }
    // returns the y of the given line, or of the following one when inclusive is non-zero
    private int lineTop(int line, int inclusive) {
        while (line >= 0 && line < lineCache.size()) {
            if (inclusive == 0)
                return lineCache.lineAt(line);
            line++;
            inclusive = 0;
        }
        return 0;
    }

    /**
     * Returns the linkIndex of the first selectable element on row, or -1 when the row has none.
     */
    private int findLinkInRow(int row, int dir) {
        int link = -1;
        Widget element = null;
        //检索在此行上可选的第一个元素
        for (int i = 0; i < elements.size(); i++) {
            element = (Widget)elements.elementAt(i);
            if (element.selectable && element.row == row) {
                link = element.linkIndex;
                break;
            }
        }
        return link;
    }
    /**
     * Ends inline editing on the focused input, moves focus up, scrolls up one row when needed,
     * then refreshes the input focus state. dir 0 jumps to the first link of the target row; dir 2
     * steps to the previous link while its row is still on screen.
     */
    private void moveUp(int dir) {

        int next, start;

        if (this.hasFocusedInput()) {
            InputField input = ((InputField) this.elements.elementAt(this.focusedInputIndex));
            input.editing = false;
        }
        
        next = this.findTargetLine(dir);
        start = this.findTargetLine(5);
        if (next != -1) {
            if (dir == 0) {
                focusIndex = this.findLinkInRow(next, 0);
                focusElementIndex = this.indexOfElement(focusIndex);
            } else if (dir == 2 && next >= firstVisibleIndex && focusIndex > 0) {
                focusIndex--;
                focusElementIndex = this.indexOfElement(focusIndex);
            }
        }
        
        boolean ready2scroll = false;
        // For example, rows 2 to 10 visible give 2 + 4 + 1 = 7, and a focus at or above that row
        // counts as the upper half.
        int middleIndex = firstVisibleIndex + (lastVisibleIndex - firstVisibleIndex) / 2 + 1;


        // Scrolls only when the view is not already at the top, and only when there is no earlier
        // target or the focus row is at or above the middle row.
        if (firstVisibleIndex > 0) {
            if (next == -1) {
                ready2scroll = true;
            } else if (dir == 0 && start <= middleIndex) {
                ready2scroll = true;
            } else if (start > next && start <= middleIndex) {
                ready2scroll = true;
            } else if (dir == 3 && lineTop(next, 1) < scrollOffset) {
                ready2scroll = true;
            }
            //滚屏一次一行
            if (ready2scroll) {
                firstVisibleIndex--;
                lastVisibleIndex--;
                this.updateScrollOffset();
            }
        }
        this.updateFocus();
    }

    /**
     * Mirror of moveUp. dir 1 moves to the first link of the next row only if that row is on
     * screen; otherwise the step only scrolls. dir 3 advances to the next link under the same
     * on-screen condition.
     */
    private void moveDown(int dir) {
        int next;
        int start;
        

        if (this.hasFocusedInput()) {
            InputField input = ((InputField) this.elements.elementAt(this.focusedInputIndex));
            input.editing = false;
        }
        next = this.findTargetLine(dir);
        start = this.findTargetLine(5);
        
        if (next != -1) {
            if (dir == 1 && next <= lastVisibleIndex) {
                focusIndex = this.findLinkInRow(next, 0);
                focusElementIndex = this.indexOfElement(focusIndex);
            } else if (dir == 3 && next <= lastVisibleIndex && focusIndex < links.size()) {
                focusIndex++;
                focusElementIndex = this.indexOfElement(focusIndex);
            }
        }
        boolean ready2scroll = false;
        int middleIndex = firstVisibleIndex + (lastVisibleIndex - firstVisibleIndex) / 2 + 1;

        if (cursorY - scrollOffset < viewHeight) { //文档总高未超过屏幕
            ready2scroll = false;
        } else if (next == -1) {
            ready2scroll = true;
        } else if (dir == 1 && start >= middleIndex) {
            ready2scroll = true;
        } else if (dir == 3 && start < next && start >= middleIndex) {
            ready2scroll = true;
        } else if (lineTop(next, 0) > scrollOffset + viewHeight) {
            //下个焦点y坐标超过最大可视域
            ready2scroll = true;
        }
        if (ready2scroll) {
            firstVisibleIndex++;
            // lastVisibleIndex is capped at rowCount, the last row.
            if (lastVisibleIndex < rowCount) {
                lastVisibleIndex++;
            }
            this.updateScrollOffset();
        }
        
        this.updateFocus();
    }

    /**
     * The scroll offset is the top of the first visible row, and widgets draw relative to
     * Widget.pageTop. With contentTop 22 and a row top of 60, pageTop is -38.
     */
    private void updateScrollOffset() {
         scrollOffset = this.lineTop(firstVisibleIndex, 0);
         Widget.pageTop = Widget.contentTop - scrollOffset;
    }
    /**
     * When focus lands on an input, it becomes focusedInputIndex and inline editing resumes if
     * inputActive is set; landing on anything else ends inline mode.
     */
    private void updateFocus() {
        if (focusElementIndex != -1) {
            Widget element = (Widget)elements.elementAt(focusElementIndex);
            if (element.kind == 1) {
                focusedInputIndex = focusElementIndex;
                if (this.inputActive) {
                    ((InputField)element).editing = true;
                }
            } else
                this.inputActive = false;
        }
    }
    
    
    /**
     * True only when the focused element is the input last recorded in focusedInputIndex.
     */
    private boolean hasFocusedInput() {
        if (this.focusedInputIndex >= 0 && this.focusedInputIndex == focusElementIndex)
            return true;
        return false;
    }

    /**
     * Releases the page: saves context.settings in encoded form, drops the images and containers,
     * and stops the session. Afterwards elements, links, history and the static lineCache are
     * null.
     */
    public final void onReturn() {
        super.destroy();
        context.saveRecord(RequestSender.encodeTable(context.settings));
        errorImage = null;

        elements.removeAllElements();
        links.removeAllElements();
        lineCache.clear();

        elements = null;
        links = null;
        lineCache = null;
        
        history.removeAllElements();
        history = null;
        currentLink = null;
        primaryLink = null;
        secondaryLink = null;

        session.stop(); 
    }
    /**
     * Sets the mode that onKey reads. Mode 0 prompts for login with soft keys 6 and 4. Mode 1 sets
     * the page soft keys and clears history position and input focus, so the next pushHistory
     * stores at index 0.
     */
    public final void onAction(int action) {
        this.mode = action;
        this.hasMenuBack = true;
        switch (action) {
            case 0:
                showMessage("包月游戏运行时,必须登录,请先登录!");
                this.setSoftKeys((byte) 6, (byte) 4);
                break;

            case 1:
                setSoftKeys((byte) 5, (byte) 4);
                historyIndex = -1;
                inputActive = false;
                scrollable = false;
                focusedInputIndex = -1;
                focusElementIndex = -1;
                break;
        }
        
    }
}
