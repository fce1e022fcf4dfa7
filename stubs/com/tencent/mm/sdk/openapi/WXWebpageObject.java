// Stand-in for WeChat SDK's WXWebpageObject: a shared link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
