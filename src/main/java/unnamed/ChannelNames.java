/*
 * Five display strings, read by option index.
 */
package unnamed;

/**
 * 各计费档位的商品名，下标同 PaymentData（GameMain.selectedOption）
 */
public final class ChannelNames {
	public static final String[] names = { "全部剧情", "3000精元", "5000金钱", "10倍经验", "原地复活" };
}
