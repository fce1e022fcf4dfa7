/*
 * Reports whether the secure payment package is installed by asking PackageManager for its package
 * info.
 */
package waco.citylife.android.alixpay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检测支付宝安全支付服务是否已安装
 */
public class MobileSecurePayHelper {
	// 安全支付服务的包名
	private static final String MSP_PACKAGE = "com.alipay.android.app";

	Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 已安装返回true，未安装返回false
	 */
	public boolean detectMobile_sp() {
		return isMobile_spExist();
	}

	private boolean isMobile_spExist() {
		try {
			// Throws NameNotFoundException when the package is absent, and that exception becomes
			// the false result.
			mContext.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
