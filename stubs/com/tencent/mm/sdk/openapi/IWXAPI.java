// Stand-in for WeChat SDK's IWXAPI (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	int getWXAppSupportAPI();
}
