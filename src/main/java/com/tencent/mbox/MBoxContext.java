/*
 * Keeps one client's state for an embedded J2ME service and routes its actions to a HomeCanvas.
 * The settings table is filled by a field initializer from record 1 of a shared RMS store, which
 * happens before the constructor body runs. The constructor then builds the user-agent, screen and
 * font strings and creates the canvas. Action methods call switchToCanvas, which shows the canvas,
 * starts its loop thread and connects its session, and then they show a message, call onAction and
 * hand the request to the session. The query getters read straight from that session.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MBox client: keeps the stored settings and device strings and
 * switches to the main canvas for its actions.
 */
public final class MBoxContext {
	/** Home screen and canvas; used for navigation and rendering. */
	public Displayable 		homeScreen;
	/**
	 * Holds the HomeCanvas built in the constructor; getMainScreen relies on that for its cast.
	 */
	private MessageCanvas 	mainCanvas;


	/** User's session/settings (key-value storage) */
	public Hashtable		settings = loadSettings();
	public final int		leftSoftKey;
	public final int		rightSoftKey;



	public int				cpId;
	public int				gameId;
	public int				version;
	/*screen width and height in pixels*/
	public int width, height;
	/** Client identifier built from the platform name */
	private String 			userAgent;
	/*screen width and height*/
	private String screenSize;
	private String largeFontInfo, defaultFontInfo, smallFontInfo;

	/** Optional application name */
	public String			appName;
	/** Reference to the Display instance, used to set which Displayable is visible */
	public Display 			display;


	/**
	 * Static and shared by all instances; switchToCanvas sets it to true whenever it shows the
	 * canvas.
	 */
	public static boolean 	canvasOpen = false;

	public boolean hasPointer;

	/**
	 * Holds the id that the last dispatchAction reaching the canvas passed on, either as given or
	 * as returned by checkStatus.
	 */
	public int pendingAction;
	
	public MIDlet midlet;

	
	/**
	 * Receives the notify calls from dispatchAction and is also handed to the canvas.
	 */
	private InfoListener listener;
	
	public static boolean useSecureUrl;

	/**
	 * Constructor: loads the stored settings, builds the device strings and creates the main canvas.
	 * @param midlet  	midlet object from j2me
	 * @param display   the MIDlet's Display object
	 * @param home      Home/menu screen
	 * @param listener  receives the notifications
	 * @param width     screen width
	 * @param height    screen height
	 * @param version   app version
	 * @param appName   application name
	 * @param enabled   not used
	 */
	public MBoxContext(MIDlet midlet,
			Display display,
	 Displayable home, InfoListener listener,
			int width, int height,
			int leftSoftKey, int rightSoftKey,
			int gameId, int cpId,
			int version, String appName, boolean enabled) {

		if (settings == null)
			settings = new Hashtable();

		// Keeps only the part before the first '/', so a platform of "ABC123/1.0" gives
		// "SN2010-ABC123/4"; a '/' at index 0 leaves the string whole.
		String si = System.getProperty("microedition.platform");
		int index = si.indexOf('/');
		if(index > 0)
			si = si.substring(0, index);

		userAgent = "SN2010-" + si + "/" + 4;
		this.display = display;
		this.homeScreen = home;
		this.midlet = midlet;
		this.width = width;
		this.height = height;

		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		this.gameId = gameId;
		this.cpId = cpId;
		this.version = version;
		this.appName = appName;

		screenSize = "" + this.width + "X" + this.height;
		String chinese = "国";
		// Each font string is the width of one CJK character and the font height, for example
		// "12X14", measured for the large, medium and small system fonts.
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		largeFontInfo = "" + f.stringWidth(chinese) + "X" + f.getHeight();
		f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		defaultFontInfo = "" + f.stringWidth(chinese) + "X" + f.getHeight();
		f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		smallFontInfo = "" + f.stringWidth(chinese) + "X" + f.getHeight();
		this.listener = listener;

		mainCanvas = null;
		mainCanvas = new HomeCanvas(this);
		mainCanvas.setInfoListener(this.listener);
	}

	/**
	 * Returns the client identifier string.
	 */
	public final String getUserAgent() {
		return userAgent;		
	}
	public final String getScreenSize() { return screenSize; }
	public final String getLargeFontInfo() { return largeFontInfo;}
	public final String getDefaultFontInfo() { return defaultFontInfo;}
	public final String getSmallFontInfo() { return smallFontInfo;}
	/**
	 * True only when "_uid" is stored and its string form is not empty; unlike checkStatus(17),
	 * "_sid" is not checked here.
	 */
	public final boolean isLoggedIn() {
		Object uid = settings.get("_uid");
		if (uid != null && uid.toString().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Always returns 1; the login flow itself runs in the canvas's onAction(2).
	 */
	public final int openLoginScreen() {
		mainCanvas.onAction(2);
		return 1;
	}

	/**
	 * Switches display to the main canvas and starts its loop thread and session.
	 */
	private void switchToCanvas() {
		// Does nothing when the canvas is already current, so repeated calls don't start a second
		// loop thread.
		if (display.getCurrent() != mainCanvas) {
			canvasOpen = true;
			if (mainCanvas.hasMenuBack) {
				mainCanvas.initPage();
			}
			display.setCurrent(mainCanvas);
			mainCanvas.loopThread = new Thread(mainCanvas);
			// running is set before start(), so the new thread sees true from its first step.
			mainCanvas.running = true;
			mainCanvas.loopThread.start();
			mainCanvas.session.connect();
		}
	}

	private static RecordStore recordStore = null;

	/**
	 * Overwrites record 1 with the caller's bytes, which openStore guarantees exists; failures are
	 * printed and dropped.
	 */
	public final void saveRecord(byte[] data) {
		try {
			RecordStore rs = openStore();
			rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Opens "mboxclient" once and caches it in a static, so every instance shares one store. A
	 * newly empty store gets one empty record, so record 1 exists for getRecord and setRecord.
	 */
	private static RecordStore openStore() throws RecordStoreException {
		if(recordStore == null) {
			recordStore = RecordStore.openRecordStore("mboxclient", true);
			byte[] data = new byte[0];
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(data, 0, data.length);
		}
		return recordStore;
	}

	/**
	 * The record holds a short entry count, then for each entry a one-byte key length, the key
	 * bytes, a two-byte value length and the value bytes, each decoded with decodeUtf. An
	 * exception part-way keeps the entries read so far. Only an empty or unreadable record gives
	 * the four defaults, and that branch returns before the "_server" check.
	 */
	private Hashtable loadSettings() {
		Hashtable result = new Hashtable();
		byte[] data = readRecord();
		if(data == null) {
			//set the default value
			result.put("_vCInterval", "5");
			result.put("_vTInterval", "3");
			result.put("_vertifyValue", "0");
			result.put("_lastvTime", "0");
			return result;
		} else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bais);
				short len = in.readShort();
				byte keyLen;
				short valLen;
				for (int i = 0; i < len; ++i) {
					keyLen = in.readByte();
					String key = decodeUtf(readBytes(keyLen, in), 0, keyLen);
					valLen = in.readShort();
					result.put(key, decodeUtf(readBytes(valLen, in), 0, valLen));
				}
			} catch (Exception e) {
			}
		}

		String server = (String) result.get("_server");
		if (server != null && server.length() > 0) {
			// A stored "_server" replaces the static HttpRequest.serverUrl.
			HttpRequest.serverUrl = server;
		}

		return result;
	}

	/**
	 * Returns null both when the record is empty and when reading fails, so loadSettings treats
	 * the two cases alike.
	 */
	private byte[] readRecord() {

		byte[] data = null;

		try {
			RecordStore rs = openStore();
			data = rs.getRecord(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(data == null || data.length == 0)
			return null;

		return data; 
	}
	/**
	 * Prefixes the bytes with their length as a big-endian short so readUTF can parse them as
	 * modified UTF-8. For example, the 3 bytes 'a','b','c' become 00 03 61 62 63 and give "abc".
	 * Any failure yields the empty string.
	 */
	private static String decodeUtf(byte[] data, int offset, int length) {
		String ret = "";
		ByteArrayInputStream bais = null;
		DataInputStream in = null;
		try {
			byte[] utf = new byte[(length + 2)];
			utf[0] = (byte)(length >> 8);
			utf[1] = (byte)(length);

			System.arraycopy(data, 0, utf, 2, length);
			bais = new ByteArrayInputStream(utf);
			in = new DataInputStream(bais);
			ret = in.readUTF();
			/* try release and close */
			in.close();
			in = null;
			bais.close();
			bais = null;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when len is zero or negative or the stream is null; if the stream ends early,
	 * the array keeps the bytes read and zeros after them.
	 */
	private static byte[] readBytes(int len, DataInputStream in) {
		if (len <= 0)
			return null;
		byte[] data = null;
		if (in == null)
			return data;
		try {
			data = new byte[len];
			for (int i = 0; i < len; ++i) {
				data[i] = in.readByte();
			}
		} catch (IOException e) {
		}

		return data;
	}

	/**
	 * Switches to the main canvas and starts the given action.
	 * Actions 17 and 18 are checked first; when they need no screen
	 * the listener is notified directly.
	 * */
	protected final void dispatchAction(int mode, int id) {
		int param = id;


		// Only ids 17 and 18 are pre-checked; any other id passes on unchanged as param.
		switch (id) {
		case 17:
			param = checkStatus(id);
			// -1 means the stored uid and sid are both present, so the listener gets code 1 and no
			// screen is shown.
			if (param == -1) {
				listener.notify(1, new ResponseInfo(0, 0, null));
				return;
			}
			break;
		case 18:
			param = checkStatus(id);
			if (param == -1) {
				// -1 means verification can be skipped this time, so the canvas returns through
				// onReturn and the listener gets code 2.
				mainCanvas.onReturn();
				listener.notify(2, new ResponseInfo(0, 0, null));
				return;
			}
			break;
		}

		switchToCanvas();
		pendingAction = param;
		// Mode 2 calls onAction(0) without the connecting message; any other mode shows that
		// message for param and calls onAction(1).
		if (mode == 2) {
			mainCanvas.onAction(0);
		} else {
			getMainScreen().showConnecting(param);
			mainCanvas.onAction(1);
		}
	}

	/**
	 * Returns id when the canvas must handle it and -1 otherwise.
	 */
	private int checkStatus(int id) {
		int ret = -1;
		switch (id) {
		case 17:
			String uid = (String)settings.get("_uid");
			String sid = (String)settings.get("_sid");
			if (uid == null || uid.length() == 0 || sid == null || sid.length() == 0) {
				ret = id;
			}
			break;
		case 18:
			String verifyUser = (String)settings.get("_vertifyUser");
			String times = (String)settings.get("_vertifyValue");
			String date = (String)settings.get("_lastvTime");
			String max_times = (String)settings.get("_vCInterval");
			String max_days = (String)settings.get("_vTInterval");
			// A missing or zero "_vertifyUser" always needs the screen, and the defaults do not
			// set this key.
			if (verifyUser == null || Integer.parseInt(verifyUser) == 0) {
				ret = id;
				break;
			}
			// With the default "_vCInterval" of 5, counts 0 to 4 pass and each pass adds one, so
			// five calls pass and the sixth needs the screen.
			int num = Integer.parseInt(times);
			if (num >= Integer.parseInt(max_times)) {
				ret = id;
				break;
			}
			Calendar c = Calendar.getInstance();
			// Dates are compared as yyyymmdd integers, so diff is the difference of those numbers;
			// a negative diff, where the stored date is after today, also needs the screen.
			int today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
			int diff = today - Integer.parseInt(date);
			if( diff >= Integer.parseInt(max_days) || diff < 0) {
				ret = id;
				break;
			}

			++ num;
			// The count is raised only in memory; nothing here writes settings back to the store.
			settings.put("_vertifyValue", String.valueOf(num));
			break;
		}
		return ret;
	}

	/**
	 * Unlike the methods below, this and sendFeedQuery neither show the canvas nor call onAction;
	 * they only connect the session and send.
	 */
	protected final void sendRequest(int requestType) {
		mainCanvas.session.connect();
		mainCanvas.session.sendRequest(requestType);
	}
	
	protected final void sendFeedQuery(int type, int pageSize, int withDataValue) {
		mainCanvas.session.connect();
		mainCanvas.session.sendFeedQuery(type, pageSize, withDataValue);
	}

	protected final void uploadUserData(int score, String oppUin, int oppScore,
			int winner, String dataKey, String dataValue, String extInfo) {

		// Order: show the canvas, post the connecting message, put the canvas in state 1, then
		// submit.
		switchToCanvas();
		getMainScreen().showMessage("正在连接中...请稍后!");
		mainCanvas.onAction(1);

		mainCanvas.session.submitScore(score, oppUin, oppScore, winner, dataKey, dataValue, extInfo);

	}
	
	protected final void sendPayment(int requestType, int amount, String goodsId, String goodsName, String extInfo) {
		switchToCanvas();
		getMainScreen().showMessage("正在连接中...请稍后!");
		mainCanvas.onAction(1);
		mainCanvas.session.sendPayment(requestType, amount, goodsId, goodsName, extInfo);
	}

	protected final void joinChallenge(String oppUin, String dataKey, int oppScore) {

		switchToCanvas();

		getMainScreen().showMessage("正在连接中...请稍后!");
		mainCanvas.onAction(1);
		mainCanvas.session.sendJoinChallenge(oppUin, dataKey, oppScore);

	}

	protected final void giveUpChallenge(String oppUin) {
		switchToCanvas();
		getMainScreen().showMessage("正在连接中...请稍后!");
		mainCanvas.onAction(1);
		mainCanvas.session.sendGiveUpChallenge(oppUin);
	}


	public final HomeCanvas getMainScreen() {
		// The cast always succeeds because the constructor assigns a HomeCanvas.
		return (HomeCanvas)mainCanvas;
	}
	
	public final com.tencent.mbox.MessageCanvas getCanvas() {
		return mainCanvas;
	}

	public final com.tencent.mbox.cp.UserInfo getUserInfo() {
		return mainCanvas.session.getMyInfo();
	}

	public final com.tencent.mbox.cp.OppUserInfo getOppUserInfo() {
		return mainCanvas.session.getOppInfo();
	}

	public final com.tencent.mbox.cp.PlayerInfo[] getPlayerInfos() {
		return mainCanvas.session.getPlayers();
	}

	public final String getInfoText() {
		return mainCanvas.session.getLastMessage();
	}
	
	public static void setNetworkFlag(boolean flag) {
		// Writes the static WorkerQueue.useProxy, which is not tied to this instance.
		WorkerQueue.useProxy = flag;
	}
	

}
