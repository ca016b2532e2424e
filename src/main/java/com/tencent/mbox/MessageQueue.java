package com.tencent.mbox;

import java.util.Vector;

final class MessageQueue
{
    String name;
    Vector items;
    
    public MessageQueue(final MarkupParser markupParser) {
        this.items = new Vector(10);
    }
    
    public final void addItem(final MarkupAttribute item) {
        this.items.addElement(item);
    }
}
