package com.tencent.mbox;

/** Receives the outcome of an HttpRequest run by the WorkerQueue. */
public interface ResponseHandler {
	/**
	 * Both methods receive the same request object; read getBody or getError from it.
	 */
	void onResponse(HttpRequest response);

	void onError(HttpRequest response);
}
