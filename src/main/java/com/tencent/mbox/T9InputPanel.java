/*
 * Multi-tap keypad text entry drawn on a canvas, with a digit-only mode and a text mode that adds
 * case switching and a symbol grid. The host passes each key press to handleKey, which updates
 * text or a pending character. The host must call tick regularly so that a pending multi-tap
 * letter commits once its timer runs down. drawCursor and drawPanel paint the state, and drawPanel
 * also sets columns and rows. The arrow keys in the open symbol grid use those values, so the grid
 * has to be drawn before it is navigated.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class T9InputPanel {
    private String text = "";
    private int mode;
    private boolean panelOpen = false;
    private int selectedIndex = 0;
    private int columns;
    private int rows;
    /**
     * In each row, index 0 is matched against the key code (the Canvas KEY_NUM constants equal the
     * character codes '0'..'9'), index 1 is the digit, and the rest are the characters that key
     * cycles through. keyChar adds one to its index, so keyChar(row, 0) is the digit and
     * charCursor 1 is the first letter.
     */
    private char[][] keyTable = new char[][]{
        {'0','0','+', '-', '=',
            '_', '*', '/', '\\', '|',
            ',', '.', '?', ':', ';',
            '\'', '"', '<', '>', '[',
            ']', '{', '}', '`'},
        {'1','1',' ', '#', '~',
            '!', '@', '#', '$', '%',
            '^', '&', '*', '(', ')'},
        {'2','2','a', 'b', 'c'},
        {'3','3','d', 'e', 'f'},
        {'4','4','g', 'h', 'i'},
        {'5','5','j', 'k', 'l'},
        {'6','6','m', 'n', 'o'},
        {'7','7','p', 'q', 'r','s'},
        {'8','8','t', 'u', 'v'},
        {'9','9','w', 'x', 'y','z'}
};
	/**
	 * The 35 characters of the '*' grid, laid out row by row; selectedIndex indexes this array.
	 */
	private char symbols[] = new char[]{' ', '#', '~',
		'!', '@', '#', '$', '%',
		'^', '&', '*', '(', ')',
		'+', '-', '=','_', '*',
		'/', '\\', '|',',', '.',
		'?', ':', ';', '\'', '"',
		'<', '>', '[', ']', '{',
		'}', '`'
	};
    private String selectLabel = "\u9009\u62e9";
    private String cancelLabel = "\u53d6\u6d88";
    /**
     * Row of keyTable for the pending multi-tap character.
     */
    private int keyIndex;
    /**
     * Text mode starts at 1; every other mode keeps 0 and so types digits.
     */
    private int caseMode;
    private int charCursor;
    /**
     * Ticks left for the pending character; above 0 means one is pending, and it is not yet part
     * of text.
     */
    private int pendingTimer;
    private int maxLength = 12;
    private MBoxContext host;
    private boolean unusedFlag;

    /**
     * PASSWORD is turned into ANY, so it gets the same entry behaviour and nothing here masks it.
     */
    public T9InputPanel(int mode, int maxLength, MBoxContext host) {
        this.unusedFlag = false;
        this.host = host;
        this.mode = mode;
        this.maxLength = maxLength;
        if(mode == TextField.PASSWORD) {
            this.mode = TextField.ANY;
        }

        if(this.mode == TextField.ANY) {
            this.caseMode = 1;
        }

    }

    public final String getText() {
        return this.text;
    }

    public final boolean isPanelOpen() {
        return this.panelOpen;
    }

    public final boolean handleKey(int keyCode, int action) {
        // Modes other than NUMERIC and ANY handle no key and return false.
        boolean isCharMode = this.mode == TextField.NUMERIC;
        boolean isTextMode = this.mode == TextField.ANY;
        int column;
        if(isCharMode) {
            if(this.handleCharKey(keyCode, action)) {
                return true;
            }
        } else {
            if(isTextMode) {
                // '*' opens or closes the symbol panel
                if(keyCode == Canvas.KEY_STAR) {
                    if(!this.panelOpen) {
                        this.commitPending();
                        this.pendingTimer = 0;
                        // The panel opens only when text still has room after the pending letter
                        // is committed, so a chosen symbol stays within maxLength.
                        if(this.text.length() >= this.maxLength) {
                            return true;
                        }
                    }

                    this.panelOpen = !this.panelOpen;
                    return true;
                }

                if(this.panelOpen) {
                    switch(action) {
                        case Canvas.UP:
                            this.selectedIndex -= this.columns;
                            if(this.selectedIndex < 0) {
                                // Wrapping up lands on the same column in the last row if that row
                                // has it, otherwise one row higher. With 8 columns and 35 symbols
                                // the last row holds 3, so from index 1, 1-8=-7 gives column 1 and
                                // index 33, and from index 5 it gives 29.
                                column = (this.selectedIndex + this.columns) % this.columns;
                                if(column < this.symbols.length % this.columns) {
                                    this.selectedIndex = this.symbols.length / this.columns * this.columns + column;
                                } else {
                                    this.selectedIndex = (this.symbols.length / this.columns - 1) * this.columns + column;
                                }
                            }

                            return true;
                        case Canvas.LEFT:
                            --this.selectedIndex;
                            if(this.selectedIndex < 0) {
                                this.selectedIndex = this.symbols.length - 1;
                            }

                            return true;
                        case Canvas.RIGHT:
                            ++this.selectedIndex;
                            if(this.selectedIndex >= this.symbols.length) {
                                this.selectedIndex = 0;
                            }

                            return true;
                        case Canvas.DOWN:
                            this.selectedIndex += this.columns;
                            if(this.selectedIndex >= this.symbols.length) {
                                // Wrapping down goes to the same column in the top row; for
                                // example 30+8=38 with 8 columns becomes 6.
                                this.selectedIndex %= this.columns;
                            }

                            return true;
                        case Canvas.FIRE: {
                            // FIRE appends the highlighted symbol to text and closes the panel.
                            String label = this.selectLabel;
                            if(this.panelOpen) {
                                if(label == this.selectLabel) {
                                    this.panelOpen = false;
                                    StringBuffer buffer = new StringBuffer(String.valueOf(this.text));
                                    char symbol = this.symbols[this.selectedIndex];
                                    this.text = buffer.append(symbol).toString();
                                } else if(label == this.cancelLabel) {
                                    this.panelOpen = false;
                                }
                            }

                            return true;
                        }
                        // Other actions return false while the panel is open and type nothing.
                        default:
                            return false;
                    }
                }

                // With the panel closed, keys go to the multi-tap handling.
                if(this.handleCharKey(keyCode, action)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean handleCharKey(int keyCode, int action) {
        // '#' cycles between digits, lower case and upper case
        if(keyCode == Canvas.KEY_POUND && this.mode == TextField.ANY) {
            ++this.caseMode;
            if(this.caseMode > 2) {
                this.caseMode = 0;
            }

            return true;
        } else {
            String current;
            // LEFT deletes unless the key is KEY_NUM4, so a 4 key whose game action is LEFT still
            // types; three device key codes also delete. Delete removes only the last committed
            // character and leaves a pending one in place.
            if(action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || keyCode == -8 || keyCode == -12 || keyCode == -12345) {
                current = this.text;
                if(current.length() > 0) {
                    this.text = current.substring(0, current.length() - 1);
                }

                return true;
            } else {
                int keyRow = -1;

                // Linear search for the row whose index-0 character equals keyCode.
                for(int row = 0; row < this.keyTable.length; ++row) {
                    if(this.keyTable[row][0] == keyCode) {
                        keyRow = row;
                        break;
                    }
                }

                if(keyRow >= 0) {
                    // Full text consumes the key without typing.
                    if(this.text.length() >= this.maxLength) {
                        return true;
                    } else {
                        switch(this.caseMode) {
                            case 0:
                                char digit = this.keyChar(keyRow, 0);
                                // Digit mode appends keyChar(row, 0) directly, with no pending
                                // step.
                                if(digit >= '0' && digit <= '9') {
                                    this.text = new StringBuffer(String.valueOf(this.text)).append(digit).toString();
                                }
                                break;
                            case 1:
                            case 2:
                                if(this.pendingTimer > 0) {
                                    if(this.keyIndex == keyRow) {
                                        // The same key again steps to the next entry of the row.
                                        // For key 2 the row has 5 entries, so the cursor goes 1,
                                        // 2, 3, 0, 1, giving a, b, c, then the digit 2, then a
                                        // again; the timer is reset to 14 each time.
                                        this.charCursor = (this.charCursor + 1) % (this.keyTable[this.keyIndex].length - 1);
                                        this.pendingTimer = 14;
                                        return true;
                                    }

                                    // A different key commits the pending letter first, then
                                    // rechecks the length before starting a new one.
                                    this.commitPending();
                                    this.pendingTimer = 0;
                                    if(this.text.length() >= this.maxLength) {
                                        return true;
                                    }
                                }

                                // Starts a new pending character at the row's first letter with 16
                                // ticks.
                                this.pendingTimer = 16;
                                this.keyIndex = keyRow;
                                this.charCursor = 1;
                        }

                        return true;
                    }
                } else {
                    // Keys outside the table commit any pending letter and return false so the
                    // host can use them.
                    this.commitPending();
                    this.pendingTimer = 0;
                    return false;
                }
            }
        }
    }

    /**
     * Counts down once per call and commits when the timer reaches 1, so a fresh letter commits on
     * the 15th call and a repeated press on the 13th.
     */
    public final void tick() {
        if(this.pendingTimer > 0) {
            --this.pendingTimer;
            if(this.pendingTimer == 1) {
                this.commitPending();
                this.pendingTimer = 0;
            }
        }

    }

    /**
     * Appends currentChar only while something is pending; callers then set pendingTimer to 0 so
     * the same letter is not appended twice.
     */
    private void commitPending() {
        if(this.pendingTimer > 0) {
            StringBuffer buffer = new StringBuffer(String.valueOf(this.text));
            char ch = this.currentChar();
            this.text = buffer.append(ch).toString();
        }

    }

    private char currentChar() {
        char ch = this.keyChar(this.keyIndex, this.charCursor);
        // Upper-case mode shifts a..z down by 32 in ASCII, for example 'b' (98) to 'B' (66);
        // digits and symbols pass unchanged.
        if(this.caseMode == 2 && ch >= 97 && ch <= 122) {
            ch = (char)(ch - 97 + 65);
        }

        return ch;
    }

    private char keyChar(int row, int index) {
        return this.keyTable[row][index + 1];
    }

    public final void drawCursor(Graphics g, int x, int y, int right) {
        long now = System.currentTimeMillis();
        // The cursor line shows for the first 1000 ms of each 1500 ms cycle of the system clock.
        if(now % 1500L < 1000L) {
            g.setColor(1397123);
            int fontHeight = g.getFont().getHeight();
            g.drawLine(x, y, x, y + fontHeight - 3);
        }

        // The pending letter is drawn in a filled box at the cursor; anchor 36 is BOTTOM|LEFT.
        if(this.pendingTimer > 0) {
            char ch = this.currentChar();
            Font font = g.getFont();
            int charWidth = font.charWidth(ch);
            int boxHeight = font.getHeight() + 1;
            g.setColor(255);
            g.fillRect(x, y, charWidth, boxHeight);
            g.setColor(16777215);
            g.drawChar(ch, x, y + boxHeight - 2, 36);
        }

        if(this.mode == TextField.ANY) {
            String label = "abc";
            if(this.caseMode == 0) {
                label = "123";
            } else if(this.caseMode == 1) {
                label = "abc";
            } else if(this.caseMode == 2) {
                label = "ABC";
            }

            g.setColor(16777215);
            int labelWidth = g.getFont().stringWidth(label);
            // The mode label sits in a rounded box at the right edge, one text line below y;
            // anchor 20 is TOP|LEFT.
            int boxX = right - labelWidth - 2;
            int boxY = y + g.getFont().getHeight() - 1;
            int boxWidth = labelWidth + 4;
            int boxHeight = g.getFont().getHeight() + 2;
            g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 4, 4);
            g.setColor(0);
            g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 4, 4);
            g.drawString(label, boxX + 2, boxY + 1, 20);
        }

    }

    public final void drawPanel(Graphics g) {
        if(this.panelOpen) {
            // The cell fits the larger of the font height and a CJK glyph's width, plus 2.
            int cell = Math.max(g.getFont().getHeight() + 2, g.getFont().charWidth('\u56fd') + 2);
            // One cell of width is left as margin. For example, width 240 and cell 16 give 14
            // columns and 3 rows for 35 symbols, a 64-pixel panel including the title row and left
            // = 8; on a 320-pixel screen top = 320 - 64 - 32 = 224.
            this.columns = this.host.width / cell - 1;
            this.rows = (this.symbols.length + this.columns - 1) / this.columns;
            int panelHeight = (this.rows + 1) * cell;
            int left = (this.host.width - this.columns * cell) / 2;
            int top = this.host.height - panelHeight - (cell << 1);
            if(top < 0) {
                top = 0;
            }

            g.setColor(4473924);
            g.fillRect(left, top, this.columns * cell, panelHeight);
            g.setColor(8947848);
            g.drawRect(left, top, this.columns * cell, panelHeight);
            g.setColor(11184810);
            // Highlights the selected cell, offset one cell down for the title row.
            g.fillRect(left + this.selectedIndex % this.columns * cell, top + cell + this.selectedIndex / this.columns * cell, cell, cell);

            g.setColor(16777215);
            g.drawString("\u9009\u62e9\u7b26\u53f7\uff1a", left + 5, top + 1, 20);
            int gridTop = top + cell;
            g.setColor(8947848);

            int line;
            for(line = 0; line <= this.rows; ++line) {
                g.drawLine(left, gridTop + line * cell, left + cell * this.columns, gridTop + line * cell);
            }

            for(line = 0; line <= this.columns; ++line) {
                g.drawLine(left + line * cell, gridTop, left + line * cell, gridTop + cell * this.rows);
            }

            // This vertical offset centres a text line in a cell; anchor 17 is TOP|HCENTER, so x
            // is the cell's centre.
            int textOffset = (cell - g.getFont().getHeight() + 1) / 2;
            g.setColor(16777215);

            for(int row = 0; row < this.rows; ++row) {
                for(int col = 0; col < this.columns; ++col) {
                    // The last row may be partial, so indexes past the array are skipped.
                    if(row * this.columns + col < this.symbols.length) {
                        g.drawChar(this.symbols[row * this.columns + col], left + col * cell + cell / 2, gridTop + row * cell + textOffset, 17);
                    }
                }
            }
        }

    }

    /**
     * Above 0 while a multi-tap character is pending.
     */
    public final int getPending() {
        return this.pendingTimer;
    }
}
