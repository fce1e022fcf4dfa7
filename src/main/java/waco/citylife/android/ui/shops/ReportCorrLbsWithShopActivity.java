/*
 * Lets a user report wrong details about a shop and drag the map to mark the shop's correct
 * location. onCreate reads the ShopBean stored in CacheDataPools under this class's simple name,
 * starts the shared map manager, and builds the map with a one-marker overlay; createItem then
 * centres the map on the shop. Each time the map stops moving, the marker is replaced at the new
 * centre. report sends that centre, the checkbox flags and the typed note through
 * SendCorrectionShopInfo, and the handler's what value chooses between a success toast that closes
 * the screen and a failure toast.
 */
package waco.citylife.android.ui.shops;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

import waco.citylife.android.CityLifeApplication;
import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.SendCorrectionShopInfo;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BaiduMapKeyUtil;
import waco.citylife.android.util.LbsUtil;

public class ReportCorrLbsWithShopActivity extends BaseActivity {
	
	private MapView mMapView;
	private CheckBox mShopClosedChb;
	private CheckBox mTelErrChb;
	private CheckBox mAddErrChb;
	private CheckBox mShopNameErrChb;
	private CheckBox mBusinessErrChb;
	private CheckBox mGeographicErrChb;
	private CheckBox mOnSceneChb;
	protected EditText mEditText;
	private ShopOverlay mShopOverlayItem;
	/**
	 * Holds the note text. report reads it again from the edit box, so the value read in onCreate
	 * is only the initial one.
	 */
	String msg = "";
	/**
	 * Must be placed in CacheDataPools before this activity starts; createItem reads its
	 * coordinates and report reads its ShopID.
	 */
	ShopBean mBean;
	SendCorrectionShopInfo mSender = new SendCorrectionShopInfo();
	/**
	 * Position in microdegrees in the map's coordinate system; it stays null until createItem sets
	 * it.
	 */
	GeoPoint point;
	boolean isFirstGetLoDesc = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        
        setContentView(R.layout.correction_loaction);

        ((TextView)findViewById(R.id.title)).setText("\u7ea0\u9519");

        mBean = CacheDataPools.get(ReportCorrLbsWithShopActivity.class.getSimpleName(), ShopBean.class);
        mEditText = (EditText) findViewById(R.id.content);
        msg = mEditText.getText().toString().trim();
        
        // Exceptions during setup are swallowed here. createItem and the refresh below run after
        // this block and use mMapView, so they depend on these steps having succeeded.
        try {
            // Creates the shared manager on first use and starts it; onPause, onResume and the
            // listener registration below use the same instance.
            initMaps();
            
            mMapView = (MapView) findViewById(R.id.bmapView);
            mMapView.setBuiltInZoomControls(true);
            
            mShopOverlayItem = new ShopOverlay(getResources().getDrawable(R.drawable.mark), mMapView);
            mMapView.getController().setZoom(25);
            // point is still null at this step; createItem sets the real centre afterwards.
            mMapView.getController().setCenter(point);
            initCheckViews();
            Button btn = (Button) findViewById(R.id.commit);
            btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					report();
				}
			});
            
            Button backBtn = (Button) findViewById(R.id.back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
		} catch (Exception e) {
		}
        
        // Runs after the overlay is created, because it adds the first marker to mShopOverlayItem
        // and attaches the overlay to the map.
        createItem(); 
        
        mMapView.refresh();
        
        // 地图移动结束后，把标记移到地图中心
        mMapView.regMapViewListener(LbsUtil.mBMapMan, new MKMapViewListener() {			
			@Override
			public void onMapMoveFinish() {
            	// A fresh marker replaces the old one after every pan or zoom, so the overlay
            	// holds one item at the map centre, the same point report later sends.
            	GeoPoint pt = mMapView.getMapCenter();
            	OverlayItem myItem = new OverlayItem(pt, "", "");
    	        myItem.setMarker(ReportCorrLbsWithShopActivity.this.getResources().getDrawable(R.drawable.icon_gcoding));
    	        resetOverlay(myItem);
			}
			
			@Override
			public void onMapLoadFinish() {
			}
			
			@Override
			public void onMapAnimationFinish() {
			}
			
			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}
			
			@Override
			public void onClickMapPoi(MapPoi arg0) {
			}
		});
        
    }
    
    //清除图层
    public void clearOverlay(View view){
    	// The view argument is unused; resetOverlay passes null.
    	mShopOverlayItem.removeAll();
        mMapView.refresh();
    }
    //重新更新图层
    public void resetOverlay(OverlayItem mItems){
    	// Clearing before adding keeps the overlay at a single marker.
    	clearOverlay(null);
    	mShopOverlayItem.addItem(mItems);
    	mMapView.refresh();
    }
    

    
    // 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
    private void createItem(){
    	// Shop coordinates are stored in degrees and scaled by 1E6, so Lat 24.5 becomes 24500000.
    	// For any zone other than 350200 they are converted from GCJ-02 to the map's coordinate
    	// system; for that zone they are used as stored.
    	if (SystemConst.CURRENT_ZONE_ID != 350200) {
    		GeoPoint p = new GeoPoint(
	    			(int)(mBean.Lat*1E6), 
		    		(int)(mBean.Lng*1E6) );
	    		
	    		point = CoordinateConvert.fromGcjToBaidu(p);
		} else {
			point = new GeoPoint(
	    			(int)(mBean.Lat*1E6), 
		    		(int)(mBean.Lng*1E6) );
		}
    	
		mMapView.getController().setCenter(point);
		OverlayItem myItem = new OverlayItem(point, "", "");
        myItem.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
        mShopOverlayItem.addItem(myItem);
        // The overlay is added to the map's overlay list only here; later moves only swap its
        // items.
        mMapView.getOverlays().add(mShopOverlayItem);
    }
    
    private void report(){
        // The reported position is the map centre, which matches the marker after each move.
        // Dividing microdegrees by 1e6 gives degrees, so 24500000 becomes 24.5.
        GeoPoint pt = mMapView.getMapCenter();
        
    	
        double lat = pt.getLatitudeE6()/1e6;
        double lng = pt.getLongitudeE6()/1e6;
        msg = mEditText.getText().toString().trim();
		// The argument order differs from the order in which the checkboxes are declared. Swapping
		// two booleans here would still compile but would report the wrong errors.
		mSender.setParams
        (
        		mBean.ShopID, 
        		mShopClosedChb.isChecked(), mShopNameErrChb.isChecked(), mTelErrChb.isChecked(),
        		mBusinessErrChb.isChecked(), mGeographicErrChb.isChecked(), mAddErrChb.isChecked(), 
        		mOnSceneChb.isChecked(), msg, lat, lng
        );
        
        WaitingView.show(this);
		// The handler is created on the UI thread from the click listener, so its callback can
		// show toasts and finish. A what value of 0 means success; any other value shows a failure
		// toast and keeps the screen open for another try.
		mSender.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				 WaitingView.hide();
				 if(msg.what == 0){
					 showSuccessTip();
					 ReportCorrLbsWithShopActivity.this.finish();
				 }else{
					 showFailedTip();
				 }
			}
		});
    }
    
    private void showSuccessTip(){
    	Toast.makeText(this, "\u63d0\u4ea4\u6210\u529f", Toast.LENGTH_SHORT).show();
    }
    private void showFailedTip(){
    	Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * report reads every checkbox, so this must have run first; onCreate calls it inside its try
     * block.
     */
    private void initCheckViews(){
    	mShopClosedChb = (CheckBox) findViewById(R.id.closed);
    	mTelErrChb = (CheckBox) findViewById(R.id.tel_err);
    	mAddErrChb = (CheckBox) findViewById(R.id.add_err);
    	mShopNameErrChb = (CheckBox) findViewById(R.id.shop_name_err);
    	mBusinessErrChb = (CheckBox) findViewById(R.id.business_err);
    	mGeographicErrChb = (CheckBox) findViewById(R.id.geographic_err);
    	mOnSceneChb = (CheckBox) findViewById(R.id.on_scene);
    }
    
	private void initMaps() {
		CityLifeApplication app = (CityLifeApplication)this.getApplication();
        // The manager is a static field in LbsUtil, so it is created and initialised with the map
        // key only once and then reused.
        if (LbsUtil.mBMapMan == null) {
        	LbsUtil.mBMapMan = new BMapManager(getApplication());
        	LbsUtil.mBMapMan.init(BaiduMapKeyUtil.getMapKey(), new CityLifeApplication.MyGeneralListener());
        }
        LbsUtil.mBMapMan.start();
	}
    
    @Override
    protected void onPause() {
    	// Stops the shared manager while paused; onResume starts it again.
    	LbsUtil.mBMapMan.stop();
        mMapView.onPause();
		super.onPause();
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
		// Only the map view is destroyed here; the shared manager is not.
		mMapView.destroy();
        super.onDestroy();
	}
	
	/**
     * 用来显示商户信息的 ItemizedOverlay
     *
     */
    class ShopOverlay extends ItemizedOverlay<OverlayItem> {

        /**
         * The mark drawable from onCreate is the overlay's default marker; the items added later
         * set their own icon with setMarker.
         */
        public ShopOverlay(Drawable marker , MapView mapView) {
            super(marker, mapView);
        }

        /**
         * Reports the number of markers currently held, which is at most one.
         */
        @Override
        public int size() {
            return super.size();
        }
        
    }
}
