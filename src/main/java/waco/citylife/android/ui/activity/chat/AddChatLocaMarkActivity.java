/*
 * Lets the user pick a spot on a Baidu map and returns its coordinates and address to the caller.
 * The first location fix centers the map, places a marker and starts a reverse geocode. Each later
 * drag of the map geocodes the new center and moves the marker there. GeoCoderParser stores the
 * joined address in mLocatStr and posts to mHandler, which writes the address into the popup and
 * pins the popup at the map center. The commit button returns the center point and mLocatStr as
 * the activity result. The map manager is held statically in LbsUtil and is started and stopped
 * with the activity.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;
import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.CityLifeApplication;
import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.BDLbsUtil;
import waco.citylife.android.util.BaiduMapKeyUtil;
import waco.citylife.android.util.LbsUtil;
import waco.citylife.android.util.StringUtil;

public class AddChatLocaMarkActivity extends BaseActivity implements BDLocationListener {

	/**
	 * 日志TAG
	 */
	public static final String TAG = "ShopLocationActivity";
	
	/**
	 * 标示当前获取的是用户的地址还是商家的地址
	 * 用户:true，商家:false
	 */
	boolean isUserLocation = false;
	
	
	/**
	 * 用于标示是否是第一次进入该函数，用于抛弃第一次地图移动结束事件。
	 */
	boolean isFirstGetLoDesc = true;
	
	/**
	 * 地图控制器标量,地图View
	 */
	private MapView mMapView;
	
	/**
	 * 地图ListOverlay
	 */
	ShopListOverlay mShopOverlayItem;
	
	/**
	 * createItem reads this once during onCreate, right after request() is called, to draw shop
	 * markers.
	 */
	private List<ShopBean> mList = new ArrayList<ShopBean>();
	
	public View popView;
	
	BDLbsUtil mBDLbsUtil;
	
	/**
	 * 初始化开始定位
	 */
	boolean isFirst = true;
	
	/**
	 * The most recent point passed to onReceiveLocation, stored in microdegrees.
	 */
	GeoPoint myLocationGPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		MobclickAgent.onError(this);
		setContentView(R.layout.add_shop_location_mappage);
		
		mBDLbsUtil = new BDLbsUtil(this, this);
		
		/**初始化Title*/
    	TextView titleView = (TextView)findViewById(R.id.title);
    	String mTitle = getIntent().getStringExtra("Title");
		if(!StringUtil.isEmpty(mTitle)){
			titleView.setText(mTitle);
		}
		
		isUserLocation =  getIntent().getBooleanExtra("IS_USER_LOC", false);
		
		
		Button backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
        	
        });
		Button commintBtn = (Button)findViewById(R.id.commit);
		commintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInfoToService();
			}
		});

		/*初始化地图*/
		initMaps();
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		
		// INVISIBLE rather than GONE, so the row still takes up its space in the layout.
		findViewById(R.id.shop_adds_linear).setVisibility(View.INVISIBLE);
		mMapView.getController().setZoom(20);
		
		// 创建 浮层 资源
		mShopOverlayItem = new ShopListOverlay(getResources()
				.getDrawable(R.drawable.location_arrows), mMapView);
		
		initPopview();
        
		/*注册地图监听器，用于当地图停止触屏滑动了*/
		mMapView.regMapViewListener(LbsUtil.mBMapMan, new MKMapViewListener(){
			/*如果手动移动地图，会从当前位置开始，并获取对应的经纬度*/
            @Override
			public void onMapMoveFinish() {
				/*当创建完Activity后会第一次停止地图位移，导致该函数调用，所以扔掉第一次，
				 * 而且是重新进入该函数*/
				if(isFirstGetLoDesc){
					// Drops the first move-finish event the map fires after the activity is
					// created. Every later event is treated as a user drag.
					isFirstGetLoDesc = false;
				}else{
					
				    // 取得当前地图的中心点
				    GeoPoint pt = mMapView.getMapCenter();
				    
				    // The marker goes at the new center and replaces any earlier marker through
				    // resetOverlay. The address for it arrives later through GeoCoderParser.
				    OverlayItem myItem = new OverlayItem(pt, "", "");
                    myItem.setMarker(mContext.getResources().getDrawable(R.drawable.icon_geo));
                    GeoCoderParser mMKSearch = new GeoCoderParser();
                    // Each drag creates a new MKSearch with its own listener. onGetAddrResult
                    // receives the answer asynchronously.
                    MKSearch mSearch = new MKSearch();
            		mSearch.init(LbsUtil.mBMapMan, mMKSearch);
            		mSearch.reverseGeocode(pt);
            		resetOverlay(myItem);
				}
				
			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {
				
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
				
			}

			@Override
			public void onMapAnimationFinish() {
				
			}

			@Override
			public void onMapLoadFinish() {
				
			}
			
		});

		request();
		createItem();
		
		//调用BDLBS
		mBDLbsUtil.doRequest(this, this);
		
	}

	/**
	 * 将地图中心点的经纬度和地址描述返回给调用者
	 */
	private void sendInfoToService() {
		GeoPoint pt = mMapView.getMapCenter();
		
		// GeoPoint holds microdegrees as ints, so 24479500 becomes 24.4795.
		double lat = pt.getLatitudeE6()/1E6;
		double lng = pt.getLongitudeE6()/1E6;
		Intent intent = new Intent();
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		// This is still the default text if no reverse geocode has succeeded yet.
		intent.putExtra("LocDesc", mLocatStr);
		if(isUserLocation){
			setResult(12355, intent);
		}else{
			setResult(12355, intent);
		}
		// setResult runs before finish, so the caller receives the extras.
		finish();
	}

	/**
	 * 清空该图层所有Overlay
	 * @param view
	 */
	public void clearOverlay(View view) {
		mShopOverlayItem.removeAll();
		mMapView.refresh();
	}

	/**
	 * 清除图标后重新添加图标
	 * @param mItems
	 */
	public void resetOverlay(OverlayItem mItems) {
		// clearOverlay ignores its view argument, so null is enough here.
		clearOverlay(null);
		
		mShopOverlayItem.addItem(mItems);
		mMapView.refresh();
		
	}
	
	/**
	 * 初始化地图
	 */
	private void initMaps() {
		/* 初始化地图功能 */
		CityLifeApplication app = (CityLifeApplication) this.getApplication();
		// The manager is static, so only the first instance creates and initializes it. Later
		// instances reuse it, and start runs on every call.
		if (LbsUtil.mBMapMan == null) {
			LbsUtil.mBMapMan = new BMapManager(getApplication());
			LbsUtil.mBMapMan.init(BaiduMapKeyUtil.getMapKey(),
					new CityLifeApplication.MyGeneralListener());
		}
		LbsUtil.mBMapMan.start();
	}
	
	@Override
	protected void onPause() {
		// Stops the shared map manager, the map view and location updates. onResume starts the
		// manager and the view again.
		LbsUtil.mBMapMan.stop();
		mMapView.onPause();
		super.onPause();
		mBDLbsUtil.stop(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		LbsUtil.mBMapMan.start();
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		mBDLbsUtil.stop(this);
		super.onDestroy();
	}
	
	/**
	 * 创建图标
	 */
	private void createItem() {
		
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				ShopBean bean = mList.get(i);
				GeoPoint pt  ;
				// When CURRENT_ZONE_ID differs from 350200, shop coordinates are converted from
				// GCJ to Baidu coordinates; otherwise they are used as stored. Either way a
				// latitude of 24.4795 is first scaled to 24479500.
				if(SystemConst.CURRENT_ZONE_ID != 350200){
					GeoPoint p1 = new GeoPoint((int)(bean.Lat*1E6),(int)(bean.Lng*1E6));
					pt = CoordinateConvert.fromGcjToBaidu(p1);
				}else{
					/*给GeoPoint赋值*/
					pt = new GeoPoint((int)(bean.Lat*1E6),(int)(bean.Lng*1E6));
					
				}
				
				LogUtil.v(TAG, "Lat:"+bean.Lat+"Lng:"+bean.Lng);
				// Only the first shop moves the map center.
				if (i==0) {
					mMapView.getController().setCenter(pt);
				}
				
				OverlayItem item = new OverlayItem(pt, bean.ShopName, bean.ShopDesc);
				item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
				// 保存在覆盖物资源中
				mShopOverlayItem.addItem(item);
			}
			
			// 将 资源 添加到 地图显示
			mMapView.getOverlays().add(mShopOverlayItem);
	}
	
	/**
	 * 覆盖网物的资源
	 */
	class ShopListOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

		public ShopListOverlay(Drawable drawable, Context context, MapView mapView) {
			super(drawable, mapView);
		}

		public ShopListOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		public int size() {
			return super.size();
		}

		/**
		 * Returning true consumes taps on markers without taking any other action.
		 */
		@Override
		protected boolean onTap(int paramInt) {
			return true;
		}
		
	}
	
	void request() {
		LbsUtil.request(AddChatLocaMarkActivity.this, this);
	}
	
	/**
	 * 浮出层
	 */
	private void initPopview() {
		// Inflated once and reused by both onReceiveLocation and mHandler.
		popView = super.getLayoutInflater().inflate(R.layout.location_item,
				null);
		
		// 添加"快速位置"浮出层
		mMapView.addView(popView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		// 先隐藏
		popView.setVisibility(View.GONE);
		LogUtil.v("ShopLocationActivity", "添加PopView");
	}

	/**
	 * 反向地理编码结果监听，拼接地址后刷新浮出层文字
	 */
	public class GeoCoderParser implements MKSearchListener {
		
		private static final String TAG = "GeoCoderParser";

		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// Only error 0 is handled; any other result leaves mLocatStr and the popup unchanged.
			// Non-empty parts are joined with no separator, so province, city, district, street
			// and number form one string, and empty parts are skipped.
			if(error == 0){
				MKGeocoderAddressComponent address = result.addressComponents;
				StringBuffer buffer = new StringBuffer();
				if(!StringUtil.isEmpty(address.province)){
					buffer.append(address.province);
				}
				if(!StringUtil.isEmpty(address.city)){
					buffer.append(address.city);
				}
				if(!StringUtil.isEmpty(address.district)){
					buffer.append(address.district);
				}
				if(!StringUtil.isEmpty(address.street)){
					buffer.append(address.street);
				}
				if(!StringUtil.isEmpty(address.streetNumber)){
					buffer.append(address.streetNumber);
				}
				
				mLocatStr = buffer.toString();
				LogUtil.v(TAG,"Location info:" + buffer.toString());
				
				// The update goes through mHandler, whose no-argument Handler is bound to the
				// looper of the thread that built the activity, so the popup views are changed on
				// that thread.
				Message msg2Handler = new Message();
				msg2Handler.what = LOCATION_TEXT_REFRESH;
				mHandler.sendMessage(msg2Handler);
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
			
		}
		
	}
	
	/**
	 * The message code that tells mHandler to refresh the popup text.
	 */
	private final int LOCATION_TEXT_REFRESH = 123;
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == LOCATION_TEXT_REFRESH){
				// The popup is pinned to the current map center, not to the point that was
				// geocoded.
				TextView textView = (TextView) popView.findViewById(R.id.shop_location_text);
				textView.setText(mLocatStr);
				
				// 刷新浮出层位置
				mMapView.updateViewLayout(popView,
						new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT,
								mMapView.getMapCenter(),
								MapView.LayoutParams.BOTTOM_CENTER));
				// 显示
				popView.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	/**
	 * The popup shows this default text until the first successful reverse geocode.
	 */
	String mLocatStr = "我在这里";
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored and does not clear isFirst.
		if (location == null)
			return;
		
		// The cast truncates: 24.47951239 becomes 24479512.
		myLocationGPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));

		// Only the first fix centers the map and geocodes. Later fixes only overwrite
		// myLocationGPoint.
		if (isFirst){
			
			isFirst = false;
			mMapView.getController().setCenter(myLocationGPoint);
			
			/**主动获取地址*/
			MKSearch mSearch = new MKSearch();
			GeoCoderParser mMKSearch = new GeoCoderParser();
    		mSearch.init(LbsUtil.mBMapMan, mMKSearch);
    		mSearch.reverseGeocode(myLocationGPoint);
			
    		TextView textView = (TextView) popView.findViewById(R.id.shop_location_text);
			// This shows whatever mLocatStr holds now, usually the default text. The geocode
			// answer replaces it later through mHandler.
			textView.setText(mLocatStr);
			LogUtil.v("ShopLocationActivity", "set_my_text: "+mLocatStr);
			
			mMapView.updateViewLayout(popView,new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,
									myLocationGPoint,
									MapView.LayoutParams.BOTTOM_CENTER));
			LogUtil.v("ShopLocationActivity", " show the popview at my location");
			
			// 显示
			popView.setVisibility(View.VISIBLE);
			
			/**取得定位点*/
            GeoPoint pt = myLocationGPoint;
            // 创建点坐标
            OverlayItem myItem = new OverlayItem(pt, "", "");
            
            myItem.setMarker(mContext.getResources().getDrawable(R.drawable.icon_geo));
    		resetOverlay(myItem);
            
            mMapView.refresh();
			
			// Location updates stop after the first usable fix. From then on, the point changes
			// only when the user drags the map.
			mBDLbsUtil.stop();
		}
	}
	
	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}

}
