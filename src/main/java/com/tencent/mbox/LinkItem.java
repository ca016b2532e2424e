package com.tencent.mbox;

import java.util.Hashtable;

/** A request to send: page url, parameters and the cached settings and inputs it carries. */
public final class LinkItem {
	public String url = "";
	/** true for a request that came from a link or redirect and is not kept in the history */
	public boolean async;
	public Hashtable params;
	/** names of cached settings sent with the request */
	public String[] paramKeys;
	/** operation type written into the request header */
	public short type;
	/** '&'-separated names of the input fields sent with the request */
	public String addField = "";

	/**
	 * "a&b" gives {"a", "b"} and "" gives an empty array. A null cache throws inside split.
	 */
	public final void setCache(String cache) {
		paramKeys = StringUtil.split(cache, '&');
	}
}
