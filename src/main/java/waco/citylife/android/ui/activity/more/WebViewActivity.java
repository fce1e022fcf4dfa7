/*
 * Shows a web page in a WebView, taking its address and title from the launching intent, and turns
 * links in the yedushi scheme into screens of the app. onCreate builds the page, wires the back
 * and buy buttons, and sends every navigation through UrlSelectionRule. UrlSelectionRule either
 * starts an activity (task hall, points mall, shop detail, user detail through IsFriend, or login
 * when there is no session) or loads an ordinary URL into the same view. onKeyDown lets the back
 * key walk the page history before the activity closes. showChooseCardAlert builds a bottom dialog
 * and keeps its weixin_bt image in a field.
 */
package waco.citylife.android.ui.activity.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import java.lang.reflect.Method;

import waco.citylife.android.R;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.friend.BuyGoldActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.util.FriendUtil;

public class WebViewActivity extends BaseActivity {
	private WebView mWebView;
	/**
	 * Created on the UI thread, so runnables posted from the JavaScript bridge run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only by showChooseCardAlert and stays null until that dialog has been built.
	 */
	private ImageView wchat_bt;
	Button buyBtn;
	/**
	 * Read from the "Flag" extra with a default of 0; only the value 1 shows the buy button.
	 */
	int mFlag = 0;

	/**
	 * These two are compared with equals, so the whole URL must match exactly. The ShopInfo and
	 * UserInfo prefixes are matched with contains, and their last path segment carries the id.
	 */
	final String  URL_TO_START_TASKHALL = "yedushi://TaskHall";
	final String  URL_TO_START_POINTREWARD = "yedushi://PointReward";
	final String URL_SHOPINFO_STANDER = "yedushi://ShopInfo/";  
	final String URL_USERINFO_STANDER = "yedushi://UserInfo/";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		String urlStr = getIntent().getStringExtra("mUrl");
		String mTitle = getIntent().getStringExtra("Title");

		setContentView(R.layout.webview_page);
		
		//初始化标题
		initTitle(mTitle);

		mFlag = getIntent().getIntExtra("Flag", 0);

		Button backBtn = (Button)findViewById(R.id.back_btn);
		buyBtn = (Button)findViewById(R.id.buy_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(mFlag == 1){
			buyBtn.setVisibility(View.VISIBLE);
		}else{
			buyBtn.setVisibility(View.GONE);
		}
		
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buying gold needs a session, so without one the user is sent to login instead.
				// The same check guards the task hall, points mall and user links.
				if(UserSessionManager.isLogin()){
					startActivity(new Intent(mContext, BuyGoldActivity.class));
				}else{
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});

		mWebView = (WebView) findViewById(R.id.my_web); 
		WebSettings webSettings = mWebView.getSettings();
		// Passing true also drops cached files on disk, so each opening fetches the page afresh.
		mWebView.clearCache(true);
		
		DisplayMetrics metrics = new DisplayMetrics();
		float factor = getResources().getDisplayMetrics().density;  
		
		// JavaScript is needed for the page's scripts and the "demo" bridge. Wide viewport plus
		// overview mode fit wide pages to the screen width, and pinch zoom stays available.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				UrlSelectionRule(view, url);
				return true;
			}
		});
		// Below API 17 any loaded page could reach the app through the bridge by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		mWebView.addJavascriptInterface(new Object() {
			// Page script calls this as demo.clickOnAndroid() on a bridge thread rather than the
			// UI thread. The call back into the page's wave() function is therefore posted to
			// mHandler.
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:wave()");
					}
				});
			}
		}, "demo");

		LogUtil.e(TAG, "urlStr: " + urlStr);
		// The first page is loaded directly, while later navigations pass through the client
		// above.
		mWebView.loadUrl(urlStr);
	}

	/**
	 * Builds and shows a dialog from share_alert, anchored to the bottom with a slide animation
	 * and closed by the cancel button or a touch outside. The returned dialog is already showing,
	 * and wchat_bt points at its weixin_bt image so the caller can attach a handler.
	 */
	public Dialog showChooseCardAlert(Context context, String title) {

		final Dialog dlg = new Dialog(context, R.style.Imagedialog);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.share_alert, null);

		layout.setMinimumWidth(10000);
		TextView titleTv = (TextView) layout.findViewById(R.id.title);
		titleTv.setText(title);

		Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		wchat_bt = (ImageView) layout.findViewById(R.id.weixin_bt);

		// 获取窗口对象及参数对象
		Window w = dlg.getWindow();
		// Changes to lp take effect only once they are handed back through setAttributes further
		// down.
		WindowManager.LayoutParams lp = w.getAttributes();
		// 设置对话框显示在底部
		lp.gravity = Gravity.BOTTOM;

		// 点击外边可取消
		dlg.setCanceledOnTouchOutside(true);

		// 设置弹出动画
		w.setWindowAnimations(R.style.DataSheetAnimation);

		dlg.setContentView(layout);
		// 应用窗口参数
		w.setAttributes(lp);
		dlg.show();

		return dlg;
	}
	
	private void UrlSelectionRule(WebView view, String url){
		try{
			Uri uri =  Uri.parse(url);
			String mHost = uri.getHost();
			
            LogUtil.v(TAG, "Get Host: " + mHost);//取URL的Host      
            
          //取URL的请求参数      
            LogUtil.v(TAG, "Get Query: " + uri.getQuery());
            
            String mPath = uri.getPath();  
            LogUtil.v(TAG, "Get Path: " + uri.getPath());
            
            if(url.equals(URL_TO_START_TASKHALL)){
            	
            	if(UserSessionManager.isLogin()){
	            	Intent intent = new Intent(mContext, TaskHallActivity.class);
	            	startActivity(intent);
            	}else{
            		startActivity(new Intent(mContext, LoginActivity.class));
            	}
            	
            }else if(url.equals(URL_TO_START_POINTREWARD)){  ////到积分商城
            	if(UserSessionManager.isLogin()){
	            	Intent intent = new Intent(mContext, PointsMallActivity.class);
	            	startActivity(intent);
            	}else{
            		startActivity(new Intent(mContext, LoginActivity.class));
            	}
            }else if(url.contains(URL_SHOPINFO_STANDER)){ ////yedushi://ShopInfo/%商户id% 到店铺信息
            	String[] shopArray = mPath.split("/");
            	if(shopArray.length > 0){
            		
            		int ShopID = Integer.parseInt(shopArray[shopArray.length-1]);
            		
            		Intent intent = new Intent(mContext, ShopDetailActivity.class);
            		intent.putExtra("SHOP_ID", ShopID);
            		startActivity(intent);
            	}
            	
            }else if(url.contains(URL_USERINFO_STANDER)){	////yedushi://UserInfo/%用户Id% 到好友信息
            	// Unlike shop links, user links need a session before the id is even parsed.
            	if(UserSessionManager.isLogin()){
	            	String[] infoArray = mPath.split("/");
	            	if(infoArray.length > 0){
	            		
	            		int UserID = Integer.parseInt(infoArray[infoArray.length-1]);
	            		
	            		IsFriend(UserID);
	            		
	            	}
            	}else{
            		startActivity(new Intent(mContext, LoginActivity.class));
            	}
            }else{				////普通URL
            	// This is the only route by which ordinary pages get displayed, since the client
            	// always returns true.
            	view.loadUrl(url);
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是不是好友
	 * @param uid
	 */
	protected void IsFriend(int uid) {
		// Both branches open the same detail screen with "UID"; only the "isFriend" flag differs,
		// taken from FriendUtil's friend map.
		if (FriendUtil.isInFriendMap(uid)) {
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", true);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", false);
			startActivity(intent);
		}
	}

	/**
	 * Picks a zoom density from screen dpi: low gives CLOSE, medium gives MEDIUM and every other
	 * density gives FAR. It then calls setDefaultZoom and setTextZoom by reflection, logging
	 * rather than throwing if they are missing. Text zoom scales the display width against 480, so
	 * a 720-pixel-wide screen gives 720*100/480 = 150 percent.
	 */
	private void setZoom(WebSettings webSettings) {  
		int screenDensity = getResources().getDisplayMetrics().densityDpi;  
		String zd = "FAR";  
		switch (screenDensity) {  
		case DisplayMetrics.DENSITY_LOW:  
			zd = "CLOSE";  
			break;  
		case DisplayMetrics.DENSITY_MEDIUM:  
			zd = "MEDIUM";  
			break;  
		} 
		Class zoomDensityClass = null;  
		Enum zoomDensity = null;  
		try {
			if (zoomDensityClass == null) {  
				zoomDensityClass = Class.forName("android.webkit.WebSettings$ZoomDensity");  
			}
			if (zoomDensity == null) {  
				zoomDensity = Enum.valueOf(zoomDensityClass, zd);  
			}
			Method zoomMethod = WebSettings.class.getDeclaredMethod(   
					"setDefaultZoom", new Class[] { zoomDensityClass });  
			if (zoomMethod != null) {  
				zoomMethod.invoke(webSettings, zoomDensity);  
			}  
			Method textZoomMethod = WebSettings.class.getDeclaredMethod(   
					"setTextZoom", new Class[] { int.class });  
			if(textZoomMethod != null){  
				textZoomMethod.invoke(webSettings, (getWindowManager().getDefaultDisplay().getWidth() * 100 / 480));  
			}
		} catch (Exception ex) {  
			LogUtil.e(TAG, ex.getMessage());  
		} 
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag;
		// Back steps through the WebView history while there is any. Only on the first page does
		// the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
