/*
 * Lets the user pick a location on a Baidu map and returns it to the calling screen. The map
 * center is the chosen point: the first location fix centers the map, and each later finished pan
 * triggers a reverse geocode of the center. GeoCoderParser joins the address parts into mLocatStr
 * and posts a message to mHandler, which writes the text into the popup view and pins it at the
 * map center. The commit button sends the center coordinates and mLocatStr back as result extras.
 * The shared LbsUtil.mBMapMan is started before the map view is set up, and is stopped and
 * restarted with the activity's pause and resume.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 地图选择界面，选取地理位置信息
 */
public class AddShopLocaMarkActivity extends BaseActivity implements BDLocationListener{

	public static final String TAG = "ShopLocationActivity";

	public View popView;

	/**
	 * Last location fix in microdegrees; it is set on every non-null call to onReceiveLocation,
	 * not only the first.
	 */
	GeoPoint myLocationGPoint;
	
	private MapView mMapView;

	BDLbsUtil mBDLbsUtil;

	//用于判断是显示用户位置还是商户位置
	// 显示用户地址为true；显示商户地址则为false
	boolean isUserLocation = false;

	/**
	 * Lets onMapMoveFinish skip its first event; only later move-finish events reverse-geocode the
	 * map center.
	 */
	boolean isFirstGetLoDesc = true;

	/**
	 * Beans drawn as markers by createItem; ShopListOverlay.size also reports this list's size.
	 */
	private List<ShopBean> mList = new ArrayList<ShopBean>();

	ShopListOverlay mShopOverlayItem;

	/**
	 * Makes onReceiveLocation center the map and geocode only for the first non-null fix.
	 */
	boolean isFirst = true;
	
	/**
	 * What code posted by GeoCoderParser to refresh the popup text.
	 */
	private final int LOCATION_TEXT_REFRESH = 123;

	/**
	 * Created on the thread that builds the activity, so popup updates posted from the geocode
	 * callback run there. It reads popView, so initPopview must have run before any message
	 * arrives.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == LOCATION_TEXT_REFRESH)
			{
				TextView locationText = (TextView)popView.findViewById(R.id.shop_location_text);
				locationText.setText(mLocatStr);

				// Re-anchors the popup at the current map center, which is the point just geocoded
				// after a pan.
				mMapView.updateViewLayout(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, mMapView.getMapCenter(),
						MapView.LayoutParams.BOTTOM_CENTER));

				popView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Address text shown in the popup and returned as LocDesc; it keeps this default until a
	 * reverse geocode succeeds.
	 */
	String mLocatStr = "我在这里";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		setContentView(R.layout.add_shop_location_mappage);
		TextView titleView = (TextView)this.findViewById(R.id.title);
		String mTitle = this.getIntent().getStringExtra("Title");

		//初始化百度地图
		mBDLbsUtil = new BDLbsUtil(this, this);
		
		if(!StringUtil.isEmpty(mTitle))
			titleView.setText(mTitle);

		// Defaults to false when the extra is absent; when true, commit closes the screen without
		// setting a result.
		isUserLocation = this.getIntent().getBooleanExtra("IS_USER_LOC", false);
		
		Button backBtn = (Button)this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		Button commitBtn = (Button)this.findViewById(R.id.commit);
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendInfoToService();
			}
		});

		// Starts the shared map manager before the MapView is looked up and configured.
		initMaps();

		request();

		mMapView = (MapView) this.findViewById(R.id.bmapView);

		mMapView.setBuiltInZoomControls(true);

		/**
		 * 隐藏商户地址
		 * */
		findViewById(R.id.shop_adds_linear).setVisibility(View.INVISIBLE);

		/**
		 * 设置初始化地图的缩放级别
		 * */

		mMapView.getController().setZoom(20);
		mShopOverlayItem = new ShopListOverlay(this.getResources().getDrawable(R.drawable.location_arrows),mContext, mMapView);

		// initPopview adds the popup to mMapView, so it must follow the assignment of mMapView
		// above.
		initPopview();

		//注册地图事件监听
		mMapView.regMapViewListener(LbsUtil.mBMapMan, new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
				// 地图移动完成调用此事件
				if(isFirstGetLoDesc)
					isFirstGetLoDesc = false;
				else{
					// Each finished pan after the first geocodes the new center with a fresh
					// MKSearch, and the answer goes to GeoCoderParser.
					GeoPoint pt = mMapView.getMapCenter();
					GeoCoderParser listener = new GeoCoderParser();
					MKSearch mSearch=new MKSearch();
					mSearch.init(LbsUtil.mBMapMan, listener); 
					//Baidu搜索引擎反地理编码
					mSearch.reverseGeocode(pt); 	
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

		// Adds a marker for each bean in mList and attaches the overlay; with an empty list only
		// the overlay is attached.
		createItem();

		mMapView.refresh();  
		
		// Starts location updates; fixes arrive in onReceiveLocation.
		mBDLbsUtil.doRequest(this, this);

	}

	/**
	 * 发送信息回上一个页面
	 */
	private void sendInfoToService()
	{
		// Example: a center with latitudeE6 24479834 becomes 24.479834 degrees.
		GeoPoint pt = mMapView.getMapCenter();
		double lat = pt.getLatitudeE6() / 1e6;
		double lng = pt.getLongitudeE6() / 1e6;
		Intent intent = new Intent();
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("LocDesc", mLocatStr);
		// Result code 12355 is set only for the shop case; in user-location mode the activity just
		// closes.
		if(!isUserLocation)
			AddShopLocaMarkActivity.this.setResult(12355, intent);
		finish();
	}

	/**
	 * 初始化地图，全局只设置一次
	 */
	private void initMaps(){
		CityLifeApplication app = (CityLifeApplication)this.getApplication();

		// The manager is a static shared across screens: it is created and initialised with the
		// map key once, but started on every call.
		if(LbsUtil.mBMapMan==null){
			LbsUtil.mBMapMan =  new BMapManager(AddShopLocaMarkActivity.this.getApplication());
			LbsUtil.mBMapMan.init(BaiduMapKeyUtil.getMapKey(),
					new CityLifeApplication.MyGeneralListener());
		}
		LbsUtil.mBMapMan.start();
	}

	protected void createItem(){
		int size = mList.size();
		for(int i = 0 ; i < size; i++)
		{
			ShopBean bean = mList.get(i);

			GeoPoint point = null;

			// Outside zone 350200 the stored coordinates are converted from GCJ to Baidu
			// coordinates; in that zone they are used as stored.
			if(SystemConst.CURRENT_ZONE_ID!=350200)
			{
				// Degrees are scaled to integer microdegrees by truncation: 118.0894567 gives
				// 118089456.
				GeoPoint p = new GeoPoint((int)(bean.Lat * 1e6),  
						(int)(bean.Lng * 1e6));

				point = CoordinateConvert.fromGcjToBaidu(p);

			}
			else{
				point = new GeoPoint((int)(bean.Lat * 1e6),  
						(int)(bean.Lng * 1e6));
			}

			LogUtil.v(TAG, "Lat:"+bean.Lat + "Lng:"+bean.Lng);

			// The first bean's point becomes the map center.
			if(i==0)
				mMapView.getController().setCenter(point);

			OverlayItem myItem = new OverlayItem(point, bean.ShopName, bean.ShopDesc);

			myItem.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));

			mShopOverlayItem.addItem(myItem);
		}

		//将 itemOverlay 添加至MapView中
		mMapView.getOverlays().add(mShopOverlayItem);

	}


	@Override
	protected void onPause() {
		// Stops the shared manager and location updates while the screen is hidden; onResume
		// restarts the manager and the map view.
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
		super.onDestroy();
	}

	class ShopListOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

		public ShopListOverlay(Drawable marker, MapView mapview) {
			super(marker, mapview);
		}

		public ShopListOverlay(Drawable marker, Context context, MapView mapview) {
			super(marker, mapview);
		}

		@Override
		public int size() {
			// The count is taken from the activity's mList.
			return mList.size();
		}

		@Override
		protected boolean onTap(int index) {
			// Returning true marks every marker tap as handled, with no further action.
			return true;
		}

	}


	void request()
	{
		LbsUtil.request(this, this);
	}

	private void initPopview()
	{
		// 生成一个popview
		popView = super.getLayoutInflater().inflate(R.layout.location_item, null);

		// Added with a null anchor point and hidden; a location fix or a geocode result later
		// positions it and makes it visible.
		mMapView.addView(popView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));

		// 关闭popView
		popView.setVisibility(View.GONE);

		LogUtil.v(TAG, "添加PopView");
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Converts degrees to the integer microdegrees that GeoPoint uses.
			int lat = (int)(location.getLatitude()*1e6);
			int lng = (int)(location.getLongitude()*1e6);

			myLocationGPoint = new GeoPoint(lat, lng);

			// Only the first fix centers the map and geocodes; later fixes just update
			// myLocationGPoint and return.
			if(isFirst)
				isFirst = false;
			else
				return;

			mMapView.getController().setCenter(myLocationGPoint);

			MKSearch mSearch=new MKSearch();
			GeoCoderParser listener = new GeoCoderParser();
			mSearch.init(LbsUtil.mBMapMan, listener); 
			//Baidu搜索引擎反地理编码
			mSearch.reverseGeocode(myLocationGPoint); 	
			// Shows the current mLocatStr at once; the geocode answer replaces it later through
			// mHandler.
			TextView locationText = (TextView)popView.findViewById(R.id.shop_location_text);
			locationText.setText(mLocatStr);

			LogUtil.v(TAG, "set_my_text: " + mLocatStr);

			mMapView.updateViewLayout(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, myLocationGPoint,
					MapView.LayoutParams.BOTTOM_CENTER));

			LogUtil.v(TAG, " show the popview at my location");

			popView.setVisibility(View.VISIBLE);

			mMapView.refresh(); 
			// Ends location updates once the first fix is handled.
			mBDLbsUtil.stop();
		}
	}

	/**
	 * Only the reverse-geocode callback is used; the other search callbacks do nothing.
	 */
	public class GeoCoderParser implements MKSearchListener{ 
		private static final String TAG="GeoCoderParser";

		//拼接BaiDu反地理编码返回的地址信息，并通知Handler刷新位置文字
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) { 

			// On a nonzero error code mLocatStr stays unchanged and no refresh is posted.
			if (iError == 0) {
				MKGeocoderAddressComponent address = result.addressComponents;

				// Non-empty parts are joined in order with no separator; with province A, city B,
				// district C and empty street parts the text is ABC.
				StringBuffer b = new StringBuffer();

				if(!StringUtil.isEmpty(address.province))
					b.append(address.province);

				if(!StringUtil.isEmpty(address.city))
					b.append(address.city);

				if(!StringUtil.isEmpty(address.district))
					b.append(address.district);

				if(!StringUtil.isEmpty(address.street))
					b.append(address.street);

				if(!StringUtil.isEmpty(address.streetNumber))
					b.append(address.streetNumber);

				mLocatStr = b.toString();
				LogUtil.v(TAG,"Location info:" +b.toString());

				Message msg2Handler = new Message();

				msg2Handler.what = LOCATION_TEXT_REFRESH;

				AddShopLocaMarkActivity.this.mHandler.sendMessage(msg2Handler);

			}

		} 

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
		
	}

	/**
	 * POI results are ignored.
	 */
	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
}
