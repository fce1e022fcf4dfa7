/*
 * Sets up app-wide services when the process starts. It stores itself in a static field, starts
 * the Baidu map manager and location client with the same key, and loads the saved city ID into
 * SystemConst. It then registers with WeChat, obtains the EmojiParser instance and installs the
 * crash handler. onTerminate destroys the map manager and stops the location client.
 */
package waco.citylife.android;

import android.app.Application;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brabetix.util.LogUtil;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.emojipase.EmojiParser;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BaiduMapKeyUtil;
import waco.citylife.android.util.LbsUtil;
import waco.citylife.android.util.SharePrefs;

public class CityLifeApplication extends Application {
	/**
	 * Assigned as the first step of onCreate, because MyGeneralListener takes its toast context
	 * from here and map callbacks may arrive once init runs.
	 */
	public static CityLifeApplication mDemoApp;
	
	public LocationClient mLocationClient;
	
	private static final String TAG = "CityLifeApplication";
	
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(CityLifeApplication.mDemoApp.getApplicationContext(), 
					"您的网络出错啦！",
			Toast.LENGTH_LONG).show();
			WaitingView.hide();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300：授权Key错误
			if (iError == 300) {
				Toast.makeText(CityLifeApplication.mDemoApp.getApplicationContext(), 
						"请在BMapApiDemoApp.java文件输入正确的授权Key",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate() {
		mDemoApp = this;
		// The map manager lives in a static field of LbsUtil, so it is shared with the rest of the
		// app and released in onTerminate.
		LbsUtil.mBMapMan = new BMapManager(mDemoApp);
        LbsUtil.mBMapMan.init(BaiduMapKeyUtil.getMapKey(), new MyGeneralListener());
        
        mLocationClient = new LocationClient(mDemoApp);
        mLocationClient.setAK(BaiduMapKeyUtil.getMapKey());
        
        initSystemConst();
        
        super.onCreate();
        
        regToWx();
        
    	EmojiParser.getInstance(mDemoApp);
        
    	BugCrashHandler crashHandler = BugCrashHandler.getInstance();
    	crashHandler.init(getApplicationContext());

    }
	/************************ 微信 *******************************************/

	private IWXAPI api;

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);

		// 将应用的appId注册到微信
		SystemConst.IS_REGISTE_SUCCESS = api.registerApp("YOUR_WX_APP_ID");

		LogUtil.v(TAG, "register WXAPPID:   " + SystemConst.IS_REGISTE_SUCCESS);
	}
	
	private void initSystemConst() {
		SystemConst.appContext = getApplicationContext();
		SystemConst.CURRENT_ZONE_ID= SharePrefs.get(this, "key_current_city_id",SystemConst.CURRENT_ZONE_ID);
	}

	@Override
	public void onTerminate() {
	    // The null checks let teardown run even if onCreate stopped before creating these objects.
	    // Nulling them afterwards stops later code from reaching destroyed instances.
	    if (LbsUtil.mBMapMan != null) {
	    	LbsUtil.mBMapMan.destroy();
	    	LbsUtil.mBMapMan = null;
	        		    }
	    if (mLocationClient != null) {
	    	mLocationClient.stop();
	    	mLocationClient = null;
	    	    }
		super.onTerminate();
	}

}
