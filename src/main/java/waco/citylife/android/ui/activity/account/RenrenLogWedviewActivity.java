/*
 * Signs a user in to Renren through an OAuth page in a WebView, then fetches the user's profile
 * and returns it to the caller as an activity result. onCreate loads the authorize URL. When a
 * page finishes at the login_success redirect with a '#' fragment, getTokenAndExpires copies
 * access_token and expires_in from that fragment into fields and calls getUserInfo. getUserInfo
 * calls users.getInfo on a background thread with that token and builds a SinaWeiboBean with
 * AccountType 4. setIntentData then sets result code 40 and finishes.
 */
package waco.citylife.android.ui.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.ui.activity.BaseActivity;

/**登陆人人网
 * 
 */
public class RenrenLogWedviewActivity extends BaseActivity{
	private WebView mWebView;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the JavaScript
	 * bridge run on that thread.
	 */
	private Handler mHandler = new Handler();

	private static final String RESTSERVER_URL = "https://api.renren.com/restserver.do";
	/**
	 * Filled by getTokenAndExpires and read by the getUserInfo thread; each stays empty if the
	 * fragment lacks its key.
	 */
	String access_token = "";
	String expires_in = "";
	String RenrenUid = "";
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.qq_login_webpage);
        initTitle("人人登录");
		// With response_type=token the token comes back in the fragment of redirect_uri, which is
		// the URL that onPageFinished watches for.
		String mUrl ="https://graph.renren.com/oauth/authorize?display=touch&scope=publish_feed+create_album+photo_upload+read_user_album+status_update&response_type=token&x_renew=true&client_id=YOUR_RENREN_CLIENT_ID&redirect_uri=http%3A%2F%2Fgraph.renren.com%2Foauth%2Flogin_success.html";
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);			
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.v(TAG, url);			
				// Loading every link in the same WebView keeps the redirect inside it, so
				// onPageFinished sees the login_success URL.
				view.loadUrl(url);			
				return true;				
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.v(TAG, "页面结束 哇哈哈哈哈"+url);	
				// Only a redirect that carries a '#' fragment holds the token; a plain
				// login_success load is ignored.
				if(url.contains("login_success.html") && url.contains("#")){
					getTokenAndExpires(url);
				}				
			}
			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Pages with a certificate error are not loaded at all.
				handler.cancel();
			}
			
		});
		// Below API 17 any loaded page could reach the app through the bridge by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		mWebView.addJavascriptInterface(new Object() {
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						
						// Posting through mHandler moves the call from the bridge's thread to the
						// main thread, where WebView methods have to run.
						mWebView.loadUrl("javascript:wave()");
					}
				});
			}
		}, "demo");
		mWebView.loadUrl(mUrl);
	}
	
	// Parses access_token and expires_in from the key=value pairs after '#' in the redirect URL.
	public  void getTokenAndExpires(String praseUrl){
		String myUrl = "" ;
		String str1 = "";
			myUrl = praseUrl ;
			LogUtil.v(TAG, "myUrl:" + myUrl);
			// subindex marks the last delimiter seen. A '=' after '#' or '&' ends a key, and a '&'
			// after '=' ends that key's value. For #access_token=abc&expires_in=3600&x=1, the
			// first '=' sets str1 to access_token, the next '&' stores abc, and then expires_in
			// gets 3600. Delimiters before '#' do nothing while subindex still points at a
			// character that is not a delimiter.
			int subindex = 0;
			int mHostLength = myUrl.length();
			if(myUrl.contains("access_token")){
				for (int i = 0; i < mHostLength; i++) {
					if(myUrl.charAt(i) == '#'){
						subindex = i;
					}
					if(myUrl.charAt(i) == '=' || myUrl.charAt(i) == '&'){
						int subTml = i;
						if(myUrl.charAt(subindex) == '#' || myUrl.charAt(subindex) == '&'){
							str1 = myUrl.substring(subindex +1 , subTml);
							LogUtil.v(TAG, str1);
							subindex = subTml;
						}
						else if(myUrl.charAt(subindex) == '='){
							if(str1.equals("access_token")){
								// Only the token is URL-decoded; expires_in is kept as raw text.
								access_token = URLDecoder.decode((myUrl.substring(subindex +1 , subTml)));
							}						
							if(str1.equals("expires_in")){
								expires_in = myUrl.substring(subindex +1 , subTml);
							}
							subindex = subTml;
						}
					}
				}
				// getUserInfo only starts a thread, so this catch covers starting it, not the
				// request itself.
				try {
					getUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "登录出错。", Toast.LENGTH_SHORT).show();
				}

			}
			// The token is logged as *** when present, so its value never reaches the log.
			LogUtil.v(TAG, "access_token:" + (access_token.length() > 0 ? "***" : "") + ",expires_in: " + expires_in+",RenrenUid:" + RenrenUid);	

	}
	
	private void  getUserInfo(){
		new Thread()
	    {
	        public void run()
			{
					Bundle mBundle = new Bundle();
					mBundle.putString("method", "users.getInfo");
					// 获取当前登录用户信息
					RenrenUtil mRenrenUtil = new RenrenUtil();
					// The reply is parsed below as a JSON array whose first element describes the
					// signed-in user.
					String mResult = mRenrenUtil.request(RESTSERVER_URL,access_token, mBundle, "json");
					LogUtil.e(TAG, "mResult: " + mResult);
					// A reply without "uid" counts as a failed login: a toast is shown on the UI
					// thread and the activity closes without setting a result.
					if(mResult.contains("uid")){
						try {
							JSONArray mJsonArray = new JSONArray(mResult);
							int mlength = mJsonArray.length();
							if(mlength>0){
								JSONObject mResObject = mJsonArray.getJSONObject(0);
								SinaWeiboBean mbean = new SinaWeiboBean();
								mbean.AccessToken = access_token;
								mbean.ExpiresIn = expires_in;
								mbean.AccountType = 4;
								mbean.weiboUID = mResObject.getString("uid");
								mbean.nickName = mResObject.getString("name");
								mbean.IconUrl = mResObject.getString("headurl");
								// A sex of "1" maps to 1 and any other value to 2. This is the
								// same coding WeiboDataActivity uses, where 1 shows the boy icon.
								if(mResObject.getString("sex").equals("1")){
									mbean.Sex = 1;
								}else{
									mbean.Sex = 2;
								}

								
								// If the array is empty or JSON parsing throws, no result is set
								// and the activity stays open.
								setIntentData(mbean);
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "登录异常,请重试.", Toast.LENGTH_SHORT).show();
							}
						});
						finish();
					}

			}
			
	    }.start();

	}
	private void setIntentData(SinaWeiboBean mbean ){
		Intent intent = new Intent();
		// The caller reads the bean's string form from the "info" extra, with result code 40.
		intent.putExtra("info", mbean.toString());
		setResult(40, intent);
		finish();	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first and closes the activity only when there
		// is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK&& mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}// 返回前一个页面

		return super.onKeyDown(keyCode, event);
	}
	 
}
