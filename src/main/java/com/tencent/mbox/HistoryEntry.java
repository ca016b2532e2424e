package com.tencent.mbox;

import java.util.Hashtable;

/** A page kept in the browsing history: the parsed response records and the link that loaded it. */
final class HistoryEntry {
    public Hashtable[] responses;
    public LinkItem link;

    /**
     * The owner is not stored; only the responses and the link are kept.
     */
    HistoryEntry(HomeCanvas owner, Hashtable[] responses, LinkItem link) {
        this.responses = responses;
        this.link = link;
    }
}
