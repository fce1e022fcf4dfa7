package waco.citylife.android.alixpay;

/**
 * 消息ID定义
 */
public final class AlixId {

	// 基类的消息ID
	public static final int BASE_ID = 0;
	// 开始支付
	public static final int RQF_PAY = BASE_ID + 1;
	// 安装检查
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

}
