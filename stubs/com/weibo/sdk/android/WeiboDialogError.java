// Stand-in for Sina Weibo SDK's WeiboDialogError: the sign-in dialog's error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
