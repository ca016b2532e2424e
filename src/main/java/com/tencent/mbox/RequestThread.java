/*
 * Waits on the queue's lock until a request is pending, then removes the oldest one under the
 * lock. It runs the request outside the lock, so other threads can enqueue while it executes.
 */
package com.tencent.mbox;

import java.util.Vector;

/** Worker thread of a WorkerQueue: runs the queued requests one after another. */
final class RequestThread extends Thread {
	private WorkerQueue queue;

	/**
	 * Cleared before each request runs.
	 */
	volatile boolean canceled;

	RequestThread(WorkerQueue queue) {
		this.queue = queue;
	}

	public final void run() {
		while (WorkerQueue.isRunning(queue)) {
			HttpRequest request;
			int[] lock = WorkerQueue.getLock(queue);
			synchronized (lock) {
				Vector pending = WorkerQueue.getQueue(queue);
				while (pending.size() == 0 && WorkerQueue.isRunning(queue)) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// The queue is empty here only once the queue has stopped running, so the thread
				// ends.
				if (pending.size() == 0)
					return;
				request = (HttpRequest) pending.elementAt(0);
				pending.removeElementAt(0);
			}
			canceled = false;
			WorkerQueue.executeRequest(queue, request, this, WorkerQueue.useProxy);
		}
	}
}
