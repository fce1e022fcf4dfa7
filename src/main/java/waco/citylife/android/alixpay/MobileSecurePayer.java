/*
 * Answers every pay call with the same fixed result string, posted to the caller's Handler.
 */
package waco.citylife.android.alixpay;

import android.app.Activity;
import android.os.Handler;

/**
 * 调用支付宝安全支付服务付款。这里没有安全支付服务，付款总是未完成：
 * 以what消息把"未支付"的结果串(状态码6001)交给callback
 */
public class MobileSecurePayer {
	// 支付未完成的结果串，格式同安全支付服务的返回
	private static final String RESULT_UNPAID = "resultStatus={6001};memo={支付未完成};result={}";

	/**
	 * 返回true表示已发起，结果稍后到callback
	 */
	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Activity activity) {
		// The message carries myWhat and the result string as obj, and is handled later on the
		// Handler's own thread. Parsed with BaseHelper.string2JSON using ";", it gives
		// resultStatus "{6001}", with the braces still in place.
		callback.sendMessage(callback.obtainMessage(myWhat, RESULT_UNPAID));
		return true;
	}
}
