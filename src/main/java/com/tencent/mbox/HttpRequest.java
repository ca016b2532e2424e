package com.tencent.mbox;

/** One HTTP exchange: url, method, body or response data, error text and handler. */
public final class HttpRequest {
	/** Base address of the MBox server, ending in '/'; a cached _server value replaces it. */
	public static String serverUrl = "http://127.0.0.1:8088/mbox/";
	/** Test-build (version 888888) addresses. */
	public static String secureUrl = serverUrl;
	/**
	 * These copy serverUrl once, at class initialization, so a later change of serverUrl (such as
	 * a stored _server) does not reach them.
	 */
	public static String altUrl = serverUrl;

	private String url;
	private byte[] body;
	private ResponseHandler handler;
	private String method = "GET";
	private String error;
	public long bytesRead;

	public HttpRequest(String url, byte[] body, ResponseHandler handler) {
		this.url = url;
		this.body = body;
		this.handler = handler;
	}

	public final byte[] getBody() {
		return body;
	}

	/**
	 * Replaces the body, so after the exchange the same field holds the response data instead of
	 * the request body.
	 */
	public final void setData(byte[] data) {
		body = data;
	}

	public final String getError() {
		return error;
	}

	public final void setError(String error) {
		this.error = error;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getMethod() {
		return method;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final ResponseHandler getHandler() {
		return handler;
	}

	/**
	 * Returns false for every request.
	 */
	public final boolean allowsLargeResponse() {
		return false;
	}
}
