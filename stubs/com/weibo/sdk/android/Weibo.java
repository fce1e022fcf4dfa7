// Stand-in for Sina Weibo SDK's Weibo: the sign-in dialog, a web page of Weibo's OAuth service (api.weibo.com, which
// stubs/hosts points at the server stand-in). When the page goes on to the redirect address, its fragment
// (access_token, expires_in, uid or error) goes to the listener.
package com.weibo.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Weibo {
	private static Weibo sInstance;
	private String mAppKey;
	private String mRedirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null)
			sInstance = new Weibo();
		sInstance.mAppKey = appKey;
		sInstance.mRedirectUrl = redirectUrl;
		return sInstance;
	}

	/**
	 * When the dialog is closed before the page reaches the redirect address, no listener method
	 * is called here, whereas the SDK's sign-in dialog reports that to onCancel.
	 */
	public void startDialog(Context context, WeiboParameters parameters, final WeiboAuthListener listener) {
		final Dialog dialog = new Dialog(context);
		WebView web = new WebView(context);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(mRedirectUrl))
					return false;
				dialog.dismiss();
				Uri uri = Uri.parse(url.replace('#', '?'));
				Bundle values = new Bundle();
				for (String key : uri.getQueryParameterNames())
					values.putString(key, uri.getQueryParameter(key));
				if (values.containsKey("error"))
					listener.onError(new WeiboDialogError(values.getString("error")));
				else
					listener.onComplete(values);
				return true;
			}
		});
		Uri.Builder url = Uri.parse("https://api.weibo.com/oauth2/authorize").buildUpon().appendQueryParameter("client_id", mAppKey)
				.appendQueryParameter("redirect_uri", mRedirectUrl).appendQueryParameter("display", "mobile");
		for (String key : parameters.mParams.keySet())
			url.appendQueryParameter(key, parameters.mParams.get(key));
		web.loadUrl(url.build().toString());
		dialog.setContentView(web);
		dialog.show();
	}
}
