package com.tencent.mbox;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** String helpers of the MBox pages. */
public final class StringUtil {

    /** Splits at every separator; "" gives no parts. */
    public static String[] split(String text, char separator) {
        // Empty parts are kept: "a&&b" gives {"a", "", "b"} and "a&" gives {"a", ""}. A null text
        // throws.
        Vector parts = new Vector();
        if (text.length() > 0) {
            int start = 0;
            int next;
            while ((next = text.indexOf(separator, start)) >= 0) {
                parts.addElement(text.substring(start, next));
                start = next + 1;
            }
            parts.addElement(text.substring(start));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The longest prefix of text that is at most maxWidth wide. */
    public static String fitText(String text, int maxWidth, Font font) {
        int end = 0;
        // Measures every prefix in turn. Returns "" when the first character is already wider than
        // maxWidth.
        while (end < text.length() && font.substringWidth(text, 0, end + 1) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /** Breaks text into lines of at most width pixels (and at '\n'); at least one line. */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = start;
            while (end < length && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= width) {
                end++;
            }
            // Taking at least one character keeps the loop moving. charAt is in range because
            // start < length.
            if (end == start && text.charAt(end) != '\n') {
                end++; // a single character wider than the line
            }
            lines.addElement(text.substring(start, end));
            start = (end < length && text.charAt(end) == '\n') ? end + 1 : end;
        }
        if (lines.size() == 0) {
            // Only "" reaches this, giving {""}.
            lines.addElement(text);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
