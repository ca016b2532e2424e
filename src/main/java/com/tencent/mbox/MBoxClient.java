package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Public MBox entry point the game creates: opens the MBox pages
 * (ranking, zone home) and uploads the player's score.
 */
public final class MBoxClient {
	/** Client version sent with every request; 888888 would select the test servers. */
	private static final int VERSION = 1;

	private MBoxContext client;

	/**
	 * @param leftSoftKey  key code of the left soft key
	 * @param rightSoftKey key code of the right soft key
	 * @param gameId       second id word of every request
	 * @param cpId         first id word of every request
	 */
	public MBoxClient(MIDlet midlet, Display display, Displayable home, InfoListener listener,
			int width, int height, int leftSoftKey, int rightSoftKey, int gameId, int cpId, String appName) {
		// JAD attribute MBox-Gateway replaces the CMWAP gateway address (http://10.0.0.172:80)
		String gateway = midlet.getAppProperty("MBox-Gateway");
		// Without the attribute, WorkerQueue.gateway keeps its current value.
		if (gateway != null)
			WorkerQueue.gateway = gateway;
		// The last argument, enabled, is not used by MBoxContext. VERSION goes in as the request
		// version.
		client = new MBoxContext(midlet, display, home, listener, width, height,
				leftSoftKey, rightSoftKey, gameId, cpId, VERSION, appName, false);
	}

	/** Shows the MBox canvas and requests page {@code page} (10 home, 12 score ranking, ...). */
	public final void startMBox(int mode, int page) {
		// Mode 2 goes straight to canvas action 0. Any other mode first shows the connecting text
		// for page and then runs action 1.
		client.dispatchAction(mode, page);
	}

	/** Posts invoke/uploadData.m; the result arrives through InfoListener.notify. */
	public final void uploadUserData(int score, String oppUin, int oppScore, int winner,
			String dataKey, String dataValue, String extInfo) {
		// Forwarded unchanged. The canvas is shown before the score is submitted.
		client.uploadUserData(score, oppUin, oppScore, winner, dataKey, dataValue, extInfo);
	}
}
