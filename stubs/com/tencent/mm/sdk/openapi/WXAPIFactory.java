// Stand-in for WeChat SDK's WXAPIFactory: an IWXAPI for a device without WeChat; registerApp succeeds, sendReq only records the request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Every request handed to sendReq, oldest first. */
	public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			/** Recorded; false because no WeChat takes it. */
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sentReqs.add(req);
				return false;
			}

			/** 0: no WeChat installed. */
			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
