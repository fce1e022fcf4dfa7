package waco.citylife.android.alixpay;

import android.content.Context;
import android.content.pm.PackageManager;

import waco.citylife.android.R;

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
	 * 未安装时提示用户，返回false
	 */
	public boolean detectMobile_sp() {
		boolean isExist = isMobile_spExist();
		if (!isExist) {
			BaseHelper.showDialog(mContext, "提示", "未安装支付宝安全支付服务，暂时无法用支付宝购买。", R.drawable.infoicon);
		}
		return isExist;
	}

	private boolean isMobile_spExist() {
		try {
			mContext.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
