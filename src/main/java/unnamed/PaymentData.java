package unnamed;

/**
 * 计费档位：0 全部剧情，1 3000精元，2 5000金钱，3 10倍经验，4 原地复活
 */
public final class PaymentData {
	/** 价格（元） */
	public static final int[] prices = { 4, 2, 2, 2, 2 };
	/** 订购提示文本，SendProgress.paidFlag 不为 0 时显示 */
	public static final String[] channelCodes = {
		"开启全部剧情，信息费4元(不含通信费)",
		"购买3000精元，信息费2元(不含通信费)",
		"购买5000金钱，信息费2元(不含通信费)",
		"开启10倍经验，信息费2元(不含通信费)",
		"原地复活，信息费2元(不含通信费)" };
}
