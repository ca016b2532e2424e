/*
 * Holds one attribute of a parsed tag. The value is the empty string until setValue is called, and
 * the parser argument is not kept.
 */
package com.tencent.mbox;

/** One name="value" attribute of a markup element. */
final class MarkupAttribute
{
    private String name;
    private String value = "";

    public MarkupAttribute(final MarkupParser markupParser, final String name) {
        this.name = name;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }
}
