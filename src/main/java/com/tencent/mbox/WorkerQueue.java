/*
 * Keeps a bounded queue of HttpRequest objects guarded by a private lock and runs them over MIDP
 * HttpConnection, reporting each outcome to the request's ResponseHandler. enqueue, stopWorker and
 * cancel change the queue under the lock and notify waiters, while static accessors hand the
 * running flag, lock and queue to other code in the package. executeRequest opens the connection
 * directly or through the gateway, retries a first failure once, follows redirects, reads the body
 * and then calls onError or onResponse.
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

public final class WorkerQueue
{
	private MBoxContext context;

	private RequestThread thread;

	/**
	 * Static, so the choice learned by one request applies to every later request in any queue.
	 */
	public static boolean useProxy;

	/** CMWAP gateway; MBoxClient takes it from the JAD attribute MBox-Gateway when present */
	public static String gateway = "http://10.0.0.172:80";

	private final int maxSize = 20;

	private Vector queue = new Vector(20);

	/**
	 * Zero-length array used only as the monitor for queue changes and notifyAll.
	 */
	private int[] lock = new int[0];

	/**
	 * Volatile so the read loop in executeRequest sees stopWorker's change without holding the
	 * lock.
	 */
	private volatile boolean running = false;

	public WorkerQueue(MBoxContext context, int maxContainerSize)
	{
		this.context = context;
	}

	final public void enqueue(HttpRequest request)
	{
		synchronized (lock)
		{
			// A request arriving when 20 are already waiting is dropped without notice.
			if (queue.size() < maxSize)
			{
				queue.addElement(request);
				lock.notifyAll();
			}
		}
	}

	final public void startWorker()
	{
		// Guarded by running, so a second call while running starts no extra thread; after
		// stopWorker a new call starts a fresh one.
		if (!running)
		{
			running = true;
			thread = new RequestThread(this);
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
	}

	final public void stopWorker()
	{
		running = false;
		synchronized (lock)
		{
			queue.removeAllElements();
			lock.notifyAll();
		}
	}

	/**
	 * startWorker must have run first, since thread is dereferenced here; the flag makes an
	 * in-flight executeRequest stop reading and skip its callbacks.
	 */
	final public void cancel()
	{
		synchronized (lock)
		{
			queue.removeAllElements();
			lock.notifyAll();
		}
		thread.canceled = true;
	}

	static boolean isRunning(WorkerQueue queue)
	{
		return queue.running;
	}

	static int[] getLock(WorkerQueue queue)
	{
		return queue.lock;
	}

	static Vector getQueue(WorkerQueue queue)
	{
		return queue.queue;
	}

	static void executeRequest(WorkerQueue queue, HttpRequest request,
			RequestThread thread, boolean proxy)
	{
		HttpRequest response = new HttpRequest(null, null, null);
		ResponseHandler handler = request.getHandler();
		HttpConnection connection = null;
		DataInputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream buffer = null;
		boolean failed = false;
		boolean viaGateway = useProxy;
		boolean retried = false;
		try
		{
			int redirects = 0;
			while (true)
			{
				String url = request.getUrl();
				HttpConnection conn;
				if (viaGateway)
				{
					// go through the WAP gateway and pass the real host in a header
					int length = "http://".length();
					int slash = url.indexOf('/', length);
					String host;
					String path;
					if (slash < 0)
					{
						host = url.substring(length);
						path = "";
					}
					else
					{
						host = url.substring(length, slash);
						path = url.substring(slash);
					}
					conn = (HttpConnection) Connector.open(new StringBuffer(
							gateway).append(path).toString());
					conn.setRequestProperty("X-Online-Host", host);
				}
				else
				{
					conn = (HttpConnection) Connector.open(url);
				}
				conn.setRequestMethod(request.getMethod());
				conn.setRequestProperty("Q-UA", queue.context.getUserAgent());
				conn.setRequestProperty("screen", queue.context.getScreenSize());
				conn.setRequestProperty("bigchar", queue.context.getLargeFontInfo());
				conn.setRequestProperty("midchar", queue.context.getDefaultFontInfo());
				conn.setRequestProperty("smlchar", queue.context.getSmallFontInfo());
				connection = conn;
				// The body is written before getResponseCode, which sends the request;
				// Content-Length is the body's byte count.
				if (request.getMethod().equals("POST"))
				{
					byte[] body = request.getBody();
					connection.setRequestProperty("Content-Length", String
							.valueOf(body.length));
					out = connection.openOutputStream();
					out.write(body);
				}

				int responseCode;
				try
				{
					if (queue.context.getUserAgent().indexOf("wtk") > 0)
					{
						Thread.sleep(3000L);
					}
					responseCode = connection.getResponseCode();
					// Returning here still runs the finally block but skips both callbacks.
					if (thread.canceled)
					{
						return;
					}
				}
				catch (Throwable ex)
				{
					// retried is also set after a redirect, so only a failure on the first attempt
					// gets the second try.
					if (!retried)
					{
						// the first failure is retried once with the gateway setting flipped
						viaGateway = !viaGateway;
						retried = true;
						try
						{
							if (out != null)
							{
								out.close();
							}
							connection.close();
							Thread.sleep(80L);
						}
						catch (Throwable ignored)
						{
						}
						continue;
					}
					throw ex;
				}

				// Redirects (301, 302) are followed while fewer than 16 have been taken; a 17th
				// redirect response falls into this branch and fails as a non-200 code. Only 200
				// and 206 are read.
				if ((responseCode != HttpConnection.HTTP_MOVED_TEMP && responseCode != HttpConnection.HTTP_MOVED_PERM)
						|| redirects >= 16)
				{
					if (responseCode != HttpConnection.HTTP_OK && responseCode != HttpConnection.HTTP_PARTIAL)
					{
						failed = true;
						new StringBuffer(String.valueOf(responseCode)).append(" ")
								.append(connection.getResponseMessage()).toString();
						response.setError("\u7f51\u7edc\u8fde\u63a5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8bf7\u7a0d\u540e\u518d\u8bd5!");
						break;
					}
					in = connection.openDataInputStream();
					boolean tooLarge = false;
					buffer = new ByteArrayOutputStream();
					byte[] chunk = new byte[1024];
					int read;
					while ((read = in.read(chunk)) > 0)
					{
						request.bytesRead += read;
						// responses of 400 KB and more are dropped unless the request allows them
						if (!request.allowsLargeResponse()
								&& request.bytesRead >= 409600L)
						{
							tooLarge = true;
							break;
						}
						// Stopping or cancelling aborts the read through the IOException handler,
						// which leaves failed false when canceled, so no callback runs.
						if (!queue.running || thread.canceled)
						{
							throw new IOException(
									"HttpCommunicator closed or msg caceled!");
						}
						buffer.write(chunk, 0, read);
					}
					buffer.flush();
					byte[] data = buffer.toByteArray();
					// A too-large response reaches onError with no error text set.
					if (tooLarge)
					{
						failed = true;
					}
					else
					{
						response.setData(data);
					}
					break;
				}

				String location = connection.getHeaderField("Location");
				if (location == null)
				{
					throw new IOException("Redirect failed!");
				}
				try
				{
					if (out != null)
					{
						out.close();
					}
					connection.close();
					Thread.sleep(80L);
				}
				catch (Throwable ignored)
				{
				}
				// Each redirect is fetched with GET and no body, whatever the first method was.
				request.setUrl(location);
				request.setMethod("GET");
				retried = true;
				redirects++;
			}
		}
		catch (IllegalArgumentException ex)
		{
			failed = true;
			new StringBuffer("IllegalArgumentException: ").append(
					ex.getMessage()).toString();
			response.setError("\u7f51\u7edc\u8fde\u63a5\u9047\u5230\u975e\u6cd5\u9519\u8bef, \u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u518d\u8bd5!");
		}
		catch (ConnectionNotFoundException ex)
		{
			// This handler must come before the IOException one because
			// ConnectionNotFoundException extends IOException.
			failed = true;
			new StringBuffer("ConnectionNotFoundException: ").append(
					ex.getMessage()).toString();
			response.setError("\u65e0\u6cd5\u627e\u5230\u6307\u5b9a\u7f51\u7edc\u8fde\u63a5, \u8bf7\u7a0d\u540e\u518d\u8bd5!");
		}
		catch (IOException ex)
		{
			if (!thread.canceled)
			{
				failed = true;
				new StringBuffer("IOException: ").append(ex.getMessage())
						.toString();
				response.setError("\u8fde\u63a5\u8d85\u65f6,\u8bf7\u91cd\u8bd5.");
			}
		}
		catch (SecurityException ex)
		{
			failed = true;
			new StringBuffer("SecurityException: ").append(ex.getMessage())
					.toString();
			response.setError("\u8fde\u63a5\u9519\u8bef,\u8bf7\u91cd\u8bd5.");
		}
		catch (Throwable ex)
		{
			failed = true;
			new StringBuffer("Throwable: ").append(ex.getMessage()).toString();
			response.setError("\u7f51\u5173\u8fde\u63a5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8bf7\u786e\u8ba4\u540e\u518d\u8bd5!");
		}
		finally
		{
			if (buffer != null)
			{
				try
				{
					buffer.close();
				}
				catch (IOException ignored)
				{
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ignored)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ignored)
				{
				}
			}
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}

		if (failed)
		{
			// Handler exceptions are printed and swallowed so they never escape executeRequest.
			try
			{
				handler.onError(response);
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
			return;
		}
		// remember the gateway setting that worked
		if (useProxy != viaGateway)
		{
			useProxy = viaGateway;
		}
		try
		{
			if (thread.canceled)
			{
				return;
			}
			handler.onResponse(response);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

}
