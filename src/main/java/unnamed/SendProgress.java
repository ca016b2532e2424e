/*
 * Keeps the SMS billing settings read from the JAD and the progress of one order in static fields,
 * reached through a lazily made single instance; init must run first, as it resets the counts.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * 短信计费参数（来自 JAD）与本次订购的发送进度
 */
public final class SendProgress {
	private static SendProgress instance;
	/** 已发送条数、需发送条数、已付费条数 */
	public static int sentCount, totalCount, paidCount;
	/** 计费方式：0 为 1元/条，其它为 2元/条 */
	public static int pricingMode;
	/** 0：订购说明由 OrderCanvas 生成；其它：使用游戏给的提示文本 */
	public static int paidFlag;
	/** 附加在订购说明后的文本 */
	public static String statusText = "";
	/** 短信号码与内容 */
	public static String smsAddress, smsBody;

	public static SendProgress getInstance() {
		if (instance == null)
			instance = new SendProgress();
		return instance;
	}

	/**
	 * 读取 JAD 属性 SmsNumber（号码）、SmsBody（内容）、SmsUnitPrice（每条元数 1 或 2，缺省 2），
	 * 按价格算出需发送条数；缺少号码或内容时返回 false
	 */
	public final boolean init(MIDlet midlet, int price) {
		smsAddress = midlet.getAppProperty("SmsNumber");
		smsBody = midlet.getAppProperty("SmsBody");
		if (smsAddress == null || smsAddress.length() == 0 || smsBody == null || smsBody.length() == 0)
			return false;
		pricingMode = "1".equals(midlet.getAppProperty("SmsUnitPrice")) ? 0 : 1;
		sentCount = 0;
		paidCount = 0;
		// Integer division: price 5 at 2 per message gives 2; price 1 gives 0, which the check
		// below raises to 1.
		totalCount = price / (pricingMode == 0 ? 1 : 2);
		if (totalCount < 1)
			totalCount = 1;
		return true;
	}
}
