/*
 * Broadcast receiver that, on any broadcast it gets, registers the app with the WeChat SDK API and
 * then logs a verbose message.
 */
package waco.citylife.android.ui.shops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brabetix.util.LogUtil;

public class AppRegister extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WX_APP_ID");
		LogUtil.v(null, "this is AppRegister");
	}
}
