/*
 * Runs a QQ OAuth sign-in inside a WebView and hands the result back to the calling activity.
 * onCreate loads the authorization page. The WebViewClient keeps navigation inside the WebView
 * until the redirect URI arrives with a '#' fragment, and that URL goes to getTokenAndExpires
 * instead of being loaded. The method copies access_token and expires_in from the fragment into
 * fields. getOpenID then passes them to the Tencent SDK and asks for the openid asynchronously. On
 * success it returns all three with result code 10001 and finishes.
 */
package waco.citylife.android.qqlog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tencent.tauth.Tencent;
import com.brabetix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;

public class QQLogWebviewActivity extends BaseActivity
{
	private WebView mWebView;
	private Handler mHandler = new Handler();
	private Tencent mTencent;
	String access_token = "";
	String expires_in = "";

	@SuppressLint({ "SetJavaScriptEnabled" })
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.qq_login_webpage);
		initTitle("QQ登录");
		// response_type=token makes the server put the token in the redirect's URL fragment, which
		// getTokenAndExpires reads. isRedirectUrl compares scheme and host against the
		// redirect_uri given here.
		String mUrl = "https://openmobile.qq.com/oauth2.0/m_authorize?response_type=token&state=test&client_id=YOUR_QQ_APP_ID&redirect_uri=anyeds://qq.com&scope=all";
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		this.mWebView = ((WebView) findViewById(R.id.webView1));

		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.setWebViewClient(new WebViewClient()
		{
			// Returning true for every URL keeps the WebView from navigating on its own. Ordinary
			// URLs are loaded explicitly, and the matching redirect is consumed without loading.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LogUtil.v(TAG, url);
				if (isRedirectUrl(url) && url.contains("#"))
				{
					LogUtil.e(TAG, url);
					 getTokenAndExpires(url);
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				LogUtil.v(TAG, "页面结束 哇哈哈哈哈" + url);
			}

			@SuppressLint({ "NewApi" })
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling aborts any page with a certificate error rather than proceeding.
				handler.cancel();
			}

		});
		// Without braces, only the addJavascriptInterface call is conditional. Below API 17 the
		// page gets no "demo" bridge at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		this.mWebView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void clickOnAndroid()
			{
				// Bridge methods are called on a WebView background thread, so the call back into
				// the page is posted through the Handler built on the activity's thread.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						mWebView.loadUrl("javascript:wave()");
					}
				});
			}
		}, "demo");
		mWebView.loadUrl(mUrl);
	}

	private static boolean isRedirectUrl(String url)
	{
		Uri uri = Uri.parse(url);
		return "anyeds".equalsIgnoreCase(uri.getScheme()) && "qq.com".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Walks the URL once, treating '#' or '&' as the start of a key and '=' as the start of a
	 * value. Before the first '#', startSub stays 0, so markers there are ignored unless the URL
	 * itself begins with one. Example "x#access_token=ab&expires_in=60&k=v": at the first '=' the
	 * key "access_token" is set; at the next '&' access_token becomes "ab"; later expires_in
	 * becomes "60". A value is captured only when a later '=' or '&' ends it, so the final pair,
	 * here k=v, is never read.
	 */
	public void getTokenAndExpires(String praseUrl) {
	    int mHostLength = 0;
        String subStr = "";
        String mUrl = praseUrl;
        LogUtil.v(TAG, "myUrl:" + mUrl);
        int startSub = 0;
        mHostLength = mUrl.length();
        if (mUrl.contains("access_token")) {
            for (int i = 0; i < mHostLength; i++) {
                if (mUrl.charAt(i) == '#')
                    startSub = i;
                if ((mUrl.charAt(i) == '=') || (mUrl.charAt(i) == '&')) {
                    int endSub = i;
                    if ((mUrl.charAt(startSub) == '#') || (mUrl.charAt(startSub) == '&')) {
                        subStr = mUrl.substring(startSub + 1, endSub);
                        LogUtil.v(TAG, subStr);
                        startSub = endSub;
                    } else if (mUrl.charAt(startSub) == '=') {
                        if (subStr.equals("access_token")) {
                            access_token = mUrl.substring(startSub + 1, endSub);
                        }
                        if (subStr.equals("expires_in")) {
                            expires_in = mUrl.substring(startSub + 1, endSub);
                        }
                        startSub = endSub;
                    }
                }
            }
            // Runs whenever the URL contains access_token, even if neither field was captured and
            // both still hold "".
            getOpenID();
        }
        LogUtil.v(TAG, "expires_in: " + expires_in);
	}
	
	private void getOpenID()
	{
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mTencent.setAccessToken(access_token, this.expires_in);
		mTencent.requestAsync("oauth2.0/m_me", null, "GET", new BaseApiListener("m_me", true, this, mTencent)
		{
			protected void doComplete(JSONObject json, Object state)
			{
				try
				{
					// The value is unused; a response without ret throws JSONException, which
					// skips setResult and leaves the activity open.
					json.getInt("ret");
					String openid = json.getString("openid");
					LogUtil.e(TAG, "openid: " + openid);
					mTencent.setOpenId(openid);
					Intent intent = new Intent();
					intent.putExtra("openid", openid);
					intent.putExtra("access_token", access_token);
					intent.putExtra("expires_in", expires_in);
					// The caller receives openid, access_token and expires_in as String extras
					// under result code 10001.
					setResult(10001, intent);
					finish();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.e("toddtest", json.toString());
				}
			}
		}, null);
	}

	

	/**
	 * Back first steps through the WebView history and leaves the activity only when there is no
	 * page to go back to.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mWebView.canGoBack()))
		{
			this.mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
