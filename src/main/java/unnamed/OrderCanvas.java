/*
 * Shows a full-screen paged-text dialog that takes the user through sending a run of SMS messages,
 * and resumes an unfinished run kept in the "SMS_DATA" record store. The constructor initialises
 * SendProgress, looks up saved progress for channelIndex, and chooses state 5 (resume), 2 (first
 * prompt) or 8 (init failed). start2 then runs a loop that polls keys and taps every 100 ms,
 * advances the state machine, watches the SmsSender status and repaints. State, texts and counters
 * are static, so setState, the text builders and paint all share them across instances. When state
 * reaches 0 the loop stores nextState in lastResult and restores the previous Displayable.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 短信订购界面
 */
public final class OrderCanvas extends Canvas implements Runnable {
	private Display display;
	private Displayable previousDisplayable;
	/**
	 * Only defaults: the constructor and each paint overwrite both sizes with the canvas's real
	 * size.
	 */
	private static int screenWidth = 240;
	public static int screenHeight=320;
	private SmsSender sender;
	// 界面状态：0 结束，1 对话窗，2 订购/发送提示，3 发送完毕，4 未付费提示，
	// 5 续发提示，6 发送中，7 发送失败，8 配置读取失败，9 用户取消
	private static byte state = -1;
	//参考状态：前一个状态
	private static byte previousState;
	// 当前显示的文本
	private static String messageText = "";
	// 订购说明文本
	private static String infoText = "";
	// 发送进度文本
	private static String costText = "";
	private static String sendSuccessText = "信息发送成功！请注意保存游戏。";
	private static String sendUnpaidText = "您还未完成付费，建议你继续付费。";
	
	private static String promptText = "";
	private static int unitPrice = 0;
	/** 控制是实例化完成后是显示订购窗还是保存的发短信进度 false: 保存的发短信进度*/
	private boolean firstOrder;
	/** 退出时交给调用方的结果 */
	private int nextState;
	/** 订购结果，退出界面时写入，-1 表示未结束 */
	public static int lastResult = -1;
	/** 读取到的已发送数与总数 */
	private static int savedPages, savedTotal;
	/** 发短信窗对应的档位索引 */
	public static int channelIndex;
	
	// 逻辑辅助变量
	/** 文本是否还有下一页 */
	private boolean hasNextPage;
	/** 帧计数，用于箭头闪烁 */
	private int frameCounter = 0;
	private static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	
	// 是否被来电等打断
	private boolean paused = false;
	/**
	 * Field initialisers run before the constructor body, so these rows use the static sizes as
	 * they stood at that moment. On the first instance that is 240x320; later instances get the
	 * last measured size. Each row is {left, top, right, bottom}: row 0 is the bottom-left button
	 * area and row 1 the bottom-right one.
	 */
	private int[][] touchRegions={{2,screenHeight-60,60,screenHeight},//下页，确定坐标区间
	                              {screenWidth-60,screenHeight-60,screenWidth,screenHeight}};//退出，返回坐标区间
	private int touchX = -10,touchY = -10;//初始为屏幕外的坐标，防止反复判断
	// 参数：档位索引、价格、提示文本
	public OrderCanvas(MIDlet mainMIDlet, Display display,Displayable previousDisplayable,int numPad,int price,String prompt,int sentCount, int totalCount) {
		setFullScreenMode(true);//设置为全屏的
		this.display = display;
		this.previousDisplayable = previousDisplayable;
		// Read after switching to full-screen mode, so layout uses the full-screen size.
		screenWidth = getWidth();
		screenHeight = getHeight();
		CooldownTable.selectPreset();
		
		// 设置内部变量：短信索引、价格、文本
		lastResult = -1;//重置结果
		// Stored statically so buildInfoText and buildSendText can read the price and prompt.
		unitPrice = price;
		promptText = prompt;
		channelIndex = numPad;
		// 初始化短信参数
		boolean succeed = SendProgress.getInstance().init(mainMIDlet, price);
		// On failure the record store is never consulted and the dialog only offers the error
		// text.
		if (!succeed) {// 实例化失败
			setState((byte)8);
		} else {// 实例化成功
			// 有未发完的记录则续发
			boolean isRecordPresent = loadRecord();
			// Resume path: paidCount and sentCount both start at the saved count. For example, a
			// stored triple {channel, 1, 3} gives sent 1 of 3, and state 5 reports 2 messages
			// still owed.
			if (isRecordPresent) {
				firstOrder = false;
				nextState = 3;
				SendProgress.paidCount = savedPages;
				SendProgress.sentCount = savedPages;
				SendProgress.totalCount = savedTotal;
				setState((byte)5);
			} else {
				nextState = 0;
				firstOrder = true;
				setState((byte)2);
			}
		}

		// setState has already laid out the text, so this checks whether it overflows one page.
		// For example, 10 lines, 6 per page and offset 0 gives true.
		hasNextPage = false;
		if (ScrollingText.getInstance().scrollOffset < ScrollingText.getInstance().lineCount - ScrollingText.getInstance().linesPerPage)
			hasNextPage = true;
		paused = false;
		display.setCurrent(this);
	}

	// 启动界面线程
	public final void start2() {
		// Call after the constructor. The thread ends by itself once state becomes 0.
		Thread worker = new Thread(this);
		worker.start();
	}

	public final void run() {
		while (state != 0) {
			// 被打断后按任意键继续
			if (paused&&CooldownTable.hasAnyState()) {
				paused = false;
			} else if (CooldownTable.isPending(5)||hitRegion(0)) {
				switch (state) {
				case 1:
					setState((byte)2);
					break;
				case 3:
					// Leaving state 3 sets the result to 2 for a first order and 5 for a resumed
					// one, replacing any value set while sending.
					if (firstOrder)
						nextState = 2;
					else
						nextState = 5;
					state = 0;// 退出订购界面
					break;
				case 5:
					setState((byte)2);
					break;
				case 2:
					// 滚动窗口有下页则下页
					if (hasNextPage) {
						ScrollingText.getInstance().scroll(3);
						break;
					}
					// 没有下页检测是否已定购足够
					if (SendProgress.sentCount < SendProgress.totalCount) {
						sender = null;
						sender = new SmsSender(SendProgress.smsAddress,SendProgress.smsBody);
						// Status is reset before the thread starts, so the polling below never
						// sees a result from an earlier message.
						sender.status = 0;
						sender.worker = new Thread(sender);
						sender.worker.start();
						setState((byte)6);
					}
					break;
				case 4:
					// Returns to the state that was active before the unpaid prompt was opened.
					setState(previousState);
					break;
				case 7:
					setState((byte)2);
					break;// 发送失败重新尝试
				case 8:
					state = 0;
					break;
				case 9:
					setState((byte)2);
					break;
				}
			} else if (CooldownTable.isPending(6)||hitRegion(1)) {// 返回
				switch (state) {
					case 1:
					case 5:
						// 没有前一状态时显示未付费提示
						if ( previousState == -1)
							setState((byte)4);
						else
							state = 0;
						break;
					case 4:
						state = 0;
						break;
					case 2:
						// Back does nothing in state 2 once every message has been sent.
						if (SendProgress.sentCount >= SendProgress.totalCount)
							break;
						setState((byte)4);
						break;
				}
			} else { 
				// Other keys scroll one line at a time, kept inside 0..lineCount-linesPerPage.
				if (CooldownTable.isPending(0)) {//上滚动
					if (ScrollingText.getInstance().scrollOffset > 0)
						ScrollingText.getInstance().scroll(-1);
				} else if (CooldownTable.isPending(1)) {//下滚动
					if (ScrollingText.getInstance().scrollOffset < ScrollingText.getInstance().lineCount -ScrollingText.getInstance().linesPerPage)
						ScrollingText.getInstance().scroll(1);
				}
			}
			// 更新按键冷却
			CooldownTable.tickCooldowns();
			
			// 检查短信发送结果
			if (state == 6) {
				// 短信发送成功:
				if (sender.status == 1) {
					// The count is saved right after each success, so an interrupted run can be
					// resumed from the record store.
					SendProgress.sentCount++;
					saveRecord(channelIndex, SendProgress.sentCount, SendProgress.totalCount);
					// 是否发送完毕，只要没发送完就继续发信息
					if (SendProgress.sentCount == SendProgress.totalCount)
						setState((byte)3);//发信成功
					else {
						// More messages remain. A first order reports 1 if sent exceeds paid,
						// otherwise 0. A resumed order reports 4 or 3. For example, resumed with
						// paid 1: after the next success sent is 2 > 1, so nextState is 4.
						if (firstOrder) {
							if(SendProgress.sentCount>SendProgress.paidCount)
								nextState = 1;
							else
								nextState = 0;
						}else{
							if (SendProgress.sentCount > SendProgress.paidCount) {
								nextState = 4;
							}else
								nextState = 3;
						}
						// The prompt is rebuilt with the new count before the next confirm.
						setState((byte)2);
					}
					// 短信发送失败
				} else if (sender.status == 2)
					setState((byte)7);
				else if (sender.status == 3)
					setState((byte)9);
			}
			
			// 每次循环结束重绘屏幕
			repaint();
			// Each tick is about 100 ms and ends with one repaint, so the 12-frame arrow cycle
			// takes about 1.2 s.
			try {
				Thread.sleep(100);//睡个100ms吧
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Published only after the loop ends, so callers see -1 until the dialog has closed.
		lastResult = nextState;
		display.setCurrent(previousDisplayable);
	}

	// 重写父类paint()方法
	protected final void paint(Graphics g) {
		// Re-read every frame. drawButtons and setState use these static values.
		screenWidth = getWidth();
		screenHeight = getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (state == 0)
			return;
		if (paused)
			{g.setColor(0x00ffffff);
			g.drawString("按任意键继续~",screenWidth>>1,screenHeight>>1, Graphics.BOTTOM|Graphics.HCENTER);
			return;}
		// Text is drawn from y = font height. The title bar is painted afterwards so it covers the
		// top.
		g.setColor(0xe9e8e8);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 绘制滚动文本
		ScrollingText.getInstance().paint(g, 0, font.getHeight(), 0, 20);
		// 绘制标题栏背景
		g.setColor(0x999595);
		g.fillRect(0, 0, screenWidth, font.getHeight());
		g.setColor(0xebe9e9);
		g.drawString("订购", screenWidth/2, 0, Graphics.HCENTER|Graphics.TOP);
		// Set after the title, so the title uses the Graphics' current font. The buttons use the
		// small font.
		g.setFont(font);		
		// 绘制短信栈窗口按钮
		switch (state) {
			// State 6 has no case, so no soft-key labels appear while a message is sending.
			case 2:
			case 1:
				if (hasNextPage)
					drawButtons(g,"下页","返回");
				else
					drawButtons(g,"确定","返回");
				break;
			case 3:
				drawButtons(g,"确定",null);
				break;
			case 4:
				drawButtons(g,"付费","退出");
				break;
			case 5:
				drawButtons(g,"确定","返回");
				break;		
			case 7:
				drawButtons(g,"确定",null);
				break;
			case 8:
			case 9:
				drawButtons(g,"确定",null);
				break;
		}
		
		// 绘制上下箭头
		frameCounter++;// 帧数计数，用于箭头闪烁
		// The up arrow shows on frame remainders 0–7 and the down arrow on 5–11, so both blink and
		// overlap on 5–7.
		if ( ScrollingText.getInstance().scrollOffset> 0)
			if (frameCounter % 12 < 8) {
				g.setColor(0xffffff);
				g.fillTriangle(screenWidth/2 - 14, screenHeight - 3, screenWidth/2 - 4, screenHeight - 3,screenWidth/2 - 9, screenHeight - 12);
			}
		if ( ScrollingText.getInstance().scrollOffset < ScrollingText.getInstance().lineCount - ScrollingText.getInstance().linesPerPage)
			if (frameCounter % 12 > 4) {
				g.setColor(0xffffff);
				g.fillTriangle(screenWidth/2 + 14, screenHeight - 12, screenWidth/2 + 3,screenHeight - 12, screenWidth/2 + 9, screenHeight - 3);
			}

		// 滚动到底后不再显示下页
		if ( ScrollingText.getInstance().scrollOffset > 0
				&&  ScrollingText.getInstance().scrollOffset >=  ScrollingText.getInstance().lineCount - ScrollingText.getInstance().linesPerPage)
			hasNextPage = false;
	}

	// 重写父类键盘压下处理方法
	protected final void keyPressed(int keyCode) {
		 // The slot is marked when the key goes down and made ready again on release. run reads it
		 // through isPending.
		 CooldownTable.startCooldown(keyCode);
	}

	//设置键盘抬起时的state
	protected final void keyReleased(int keyCode)
    {// 松起时将指定键值置为可响应
		CooldownTable.setSlotReady(keyCode);
    }
	
	private boolean hitRegion(int i)
	{
		// The bounds are strict, so a tap exactly on an edge does not count.
		boolean isPressing = (touchX>touchRegions[i][0])
		&(touchX<touchRegions[i][2])
		&(touchY>touchRegions[i][1])
		&(touchY<touchRegions[i][3]);
		// Clearing the coordinates makes one tap trigger at most once. A second tap before the
		// next tick replaces the first.
		if(isPressing)
		{
			// 重置坐标，防止重复触发
			touchX=-10;touchY=-10;
			return true;
		}else
			return false;
	}
	
	// 记录触点坐标
	protected final void pointerPressed(int x,int y)
    {
        // Only stored here. run checks it on its next tick through hitRegion.
        touchX=x;touchY=y;
    }

	/**
	 * Paints a black bar one font-height tall at the bottom of the screen. A null right label is
	 * left out.
	 */
	private static void drawButtons(Graphics g,String left, String right) {
		g.setColor(0x000000);
		g.fillRect(0, screenHeight-font.getHeight(), screenWidth, font.getHeight());
		g.setColor(0xebe9e9);
		g.drawString(left, 0, screenHeight,Graphics.LEFT | Graphics.BOTTOM);
		if (right != null)
			g.drawString(right, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	// 将发送进度保存到记录库，每项格式为 序号，已发送数，总数
	private static void saveRecord(int numPad, int sentCount, int totalCount) {
		// 以二进制int存储
		try {
			// 打开或创建记录
			RecordStore database = RecordStore.openRecordStore("SMS_DATA", true);
			// All progress lives in record 1 as a flat run of int triples (channel, sent, total).
			// For example, two channels give 24 bytes: {0,3,5, 2,1,3}.
			int recordId = 1;
			if (database.getNumRecords() > 0)// 记录已存在
			{
				byte data[] = database.getRecord(recordId);// 读入对应值
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				// For a stream over a byte array, available() is the remaining byte count, so
				// dividing by 4 gives the number of ints.
				int availableData[] = new int[dis.available() / 4];// 每个int占4字节

				// 读入全部int
				for (int i = 0; i < availableData.length;) {
					availableData[i++] = dis.readInt();
				}
				// 把新值覆盖，注意第一项必须是序号
				boolean flag = false;
				// Steps through triples, matching only each triple's first int against the
				// channel.
				for (int i = 0; i < availableData.length; i = i+3) {
					if (availableData[i] == numPad) {
						availableData[i+1] = sentCount;
						availableData[i+2] = totalCount;
						flag = true;
						break;
					}
				}
				// 重新写出全部数据
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				 
				for (int i = 0; i < availableData.length; i++) {
					dos.writeInt(availableData[i]);
				}
				// No triple for this channel was found, so a new one is appended after the
				// existing data.
				if (flag == false) {
					//那是没找到该序列的情况
					dos.writeInt(numPad);
					dos.writeInt(sentCount);
					dos.writeInt(totalCount);
				}

				// 覆盖记录
				byte result[] = baos.toByteArray();
				// Replaces record 1 with the rewritten triples.
				database.setRecord(recordId, result, 0, result.length);
				database.closeRecordStore();
			} else {// 记录库为空
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// 直接写三项
				dos.writeInt(numPad);
				dos.writeInt(sentCount);
				dos.writeInt(totalCount);

				byte result[] = baos.toByteArray();
				// In an empty store the first added record gets ID 1, which later reads depend on.
				database.addRecord(result, 0, result.length);
				database.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取当前档位未发完的进度
	private static boolean loadRecord() {
		try {
			RecordStore database = RecordStore.openRecordStore("SMS_DATA", true);
			int recordId = 1;
			if (database.getNumRecords() > 0) {
				byte data[] = database.getRecord(recordId);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				int availableData[] = new int[dis.available() / 4];
				// 将dis读入availableData，三项三项的处理
				for (int i = 0; i < availableData.length;) {
					availableData[i++] = dis.readInt();
				}
				for (int i = 0; i < availableData.length; i = i+3) {
					int tempNumpad = availableData[i];
					int tempSentCount = availableData[i+1];
					int tempTotalCount = availableData[i+2];
					// Only an unfinished entry for the current channel counts. Finished entries
					// (sent >= total) are skipped, so a completed run is never resumed.
					if (tempNumpad == channelIndex &&tempSentCount < tempTotalCount) {
						savedPages = tempSentCount;
						savedTotal = tempTotalCount;
						return true;
					}
				}
			} else {
				return false;
			}
			database.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no entry matches or an exception occurred.
		return false;
	}

	// 被来电等打断时暂停
	public final void hideNotify() {
		// The pause prompt shows until a key is pressed or the canvas is shown again.
		paused = true;
	}
	public final void showNotify() {
		paused = false;
	}
	/** 统一设置界面状态的代码 */
	private static void setState(byte newState) {
		// Records the state being left; state 4's confirm restores it.
		previousState =state;
		state = newState;
		messageText = null;
		switch (state) {
			case 1:
				infoText = buildInfoText() + "\n";
				costText = buildSendText() + "\n";
				messageText = infoText + SendProgress.statusText;
				break;
			case 2:
				infoText = buildInfoText() + "\n";
				costText = buildSendText() + "\n";
				// State 2 shows the order description before the first send and the progress text
				// after it.
				if (SendProgress.sentCount == 0) {
					messageText = infoText + SendProgress.statusText;
				} else {
	                messageText = costText+SendProgress.statusText+"\n";
				}
				break;
			case 3:
				messageText = "共需发送" + Integer.toString(SendProgress.totalCount) + "条短信。\n已成功发送" + Integer.toString(SendProgress.sentCount) + "条。\n" +
						sendSuccessText + "\n";
				break;
			case 4:
				messageText = sendUnpaidText + "\n";
				break;
			case 5:
				// 上次未发完的进度
				int numbersToSend = SendProgress.totalCount - SendProgress.sentCount;
				messageText = "您上次还欠发 <" + ChannelNames.names[channelIndex] + "> 短信" +Integer.toString(numbersToSend) + "条，总共" + Integer.toString(SendProgress.totalCount) + "条，点击\"确定\"继续。\n" + SendProgress.statusText;
				break;
			case 6:
				messageText = "信息发送中，请稍等...\n";
				break;
			case 7:
				messageText ="信息发送失败，请检查手机网络状态以及是否欠费。\n";
				break;
			case 8:
				messageText = "游戏配置文件读取失败，请检查jad文件中信息是否正确。\n";
				break;
			case 9:
				messageText = "用户取消短信发送\n或者您的手机设置为Java程序禁止发送短信，请退出游戏检查短信发送设置。\n";
				break;
		}
        // Text area height leaves room for the title bar and the button bar, one font height each.
        ScrollingText.getInstance().setText(messageText, font, screenWidth, screenHeight-2*font.getHeight(), 0);	
	}
	
	/** 生成订购说明文本 */
	private static String buildInfoText(){
		String text = promptText;
		int mode;
		// When paidFlag is 0, promptText is replaced by a generated line with a per-message fee of
		// 1 or 2 chosen by pricingMode.
		if(SendProgress.paidFlag==0)
		{
			//需要重新计算短信信息栈显示的基本文本
			if(SendProgress.pricingMode==0)
				mode = 1;
			else
				mode = 2;
		    text=ChannelNames.names[channelIndex]
		    +"只需信息费"+unitPrice
		    +"元" + "，需发送"+SendProgress.totalCount
		    +"条短信，"+mode+"元"+"/条(不含通信费)";
		}
		return text
		    +"。"+"点击确定开始享受服务，返回则不扣费。";
	}
	
	private static String buildSendText(){
		String text;
		int price = unitPrice;
		if(SendProgress.paidFlag==0)
			price = SendProgress.pricingMode==0?1:2;
		// For example, sentCount 2 gives "sent 2, will send number 3".
		text = "已成功发送"+Integer.toString(SendProgress.sentCount) +"条短信，\n"
	    +"将要发送第"+Integer.toString(SendProgress.sentCount+1)
		+"条，点击\"确定\"继续。";
		
		return text+"信息费"+price
		+"元/条,共需发送"+Integer.toString(SendProgress.totalCount)+"条（不含通信费），共计"+unitPrice+"元。";
	}
}
