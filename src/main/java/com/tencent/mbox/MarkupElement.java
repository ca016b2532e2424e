/*
 * Holds a tag's name and its attributes in the order addAttribute receives them; the parser
 * argument is not kept.
 */
package com.tencent.mbox;

import java.util.Vector;

final class MarkupElement
{
    String name;
    Vector attributes;
    
    public MarkupElement(final MarkupParser markupParser) {
        this.attributes = new Vector(10);
    }
    
    public final void addAttribute(final MarkupAttribute attribute) {
        this.attributes.addElement(attribute);
    }
}
