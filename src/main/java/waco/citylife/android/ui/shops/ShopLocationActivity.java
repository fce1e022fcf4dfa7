/*
 * Shows on a Baidu map the shops placed in CacheDataPools under this class's simple name, together
 * with the user's position and one pop-up label. onCreate starts the shared map manager, reads the
 * list, picks the zoom and title by the shop count, then builds the hidden pop-up, the my-location
 * overlay and one marker per shop. Overlay item i is shop i because createItem adds items in list
 * order, and onTap relies on that when it reads mList by index. onReceiveLocation moves the pop-up
 * to the user's position once, and the pause and resume hooks stop and restart the shared map
 * manager.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.content.Intent;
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
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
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
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.util.BaiduMapKeyUtil;
import waco.citylife.android.util.LbsUtil;
import waco.citylife.android.util.StringUtil;

/**
 * Implements BDLocationListener so location fixes arrive in onReceiveLocation.
 */
public class ShopLocationActivity extends BaseActivity implements
        BDLocationListener {
    public static final String TAG = "ShopLocationActivity";
    private MapView mMapView;
    Context mContext;
    /**
     * Single label view inside the map; initPopview adds it hidden, and onTap and
     * onReceiveLocation re-anchor it at a point and make it visible.
     */
    public View popView;
    ShopListOverlay mShopOverlayItem;
    MyLocationOverlay mLocationOverlay = null;
    /**
     * Filled once in onCreate; its order fixes the overlay item indexes that onTap maps back to
     * shops.
     */
    private List<ShopBean> mList = new ArrayList<ShopBean>();
    protected TextView mShopAdds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.shop_loction_map_page);
        initTitle(getString(R.string.map_title));
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContext = this;
        // Any exception during setup is caught and only printed, so the screen stays open with
        // whatever was built before the failure.
        try {
            initMapManager();
            mShopAdds = (TextView) findViewById(R.id.shop_adds);
            mMapView = (MapView) findViewById(R.id.bmapView);
            mMapView.setBuiltInZoomControls(true);
            // 取出传递过来的商家list
            mList.addAll(CacheDataPools.getList(
                    ShopLocationActivity.class.getSimpleName(), ShopBean.class));
            // 如果传递一个商家信息，把定位点显示在商家的上方；如果有多个地图缩小，适当显示商家位置
            if (mList.size() > 1) {
                // With several shops the single-address bar is hidden and a wider zoom is used;
                // with exactly one, the shop's name replaces the title and its address is shown.
                // With an empty list neither branch runs and the map keeps its default zoom.
                findViewById(R.id.shop_adds_linear).setVisibility(View.INVISIBLE);
                mMapView.getController().setZoom(15);
            } else if (mList.size() > 0) {
                initTitle(mList.get(0).ShopName);
                mMapView.getController().setZoom(30);
                findViewById(R.id.shop_adds_linear).setVisibility(View.VISIBLE);
                mShopAdds.setText(mList.get(0).Address);
            }
            // 创用来绘制商家位置的图层。
            mShopOverlayItem = new ShopListOverlay(getResources().getDrawable(
                    R.drawable.green_mark), mContext, mMapView);
            // mMapView is assigned above because initPopview adds the pop-up to it, and the pop-up
            // has to exist before any tap or location fix re-anchors it.
            initPopview();
            // 加入我的位置图层
            mLocationOverlay = new MyLocationOverlay(mMapView);
            mMapView.getOverlays().add(mLocationOverlay);
            // 打开指南针
            mLocationOverlay.enableCompass();
            
            // Runs after mShopOverlayItem is built, since createItem adds items to it and then
            // adds it to the map; refresh then redraws with all overlays.
            createItem();
            mMapView.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitle(String titleText) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopLocationActivity.this,
                        CityLifeActivity.class));
            }
        });
        title.setText(titleText);
    }

    /**
     * 初始化百度地图管理类
     */
    private void initMapManager() {
        // 防止mBMapMan为空
        CityLifeApplication app = (CityLifeApplication) this.getApplication();
        // The manager is a static field shared through LbsUtil, so it is created and initialised
        // with the map key only when still null; later calls just start it again.
        if (LbsUtil.mBMapMan == null) {
            LbsUtil.mBMapMan = new BMapManager(getApplication());
            LbsUtil.mBMapMan.init(BaiduMapKeyUtil.getMapKey(),
                    new CityLifeApplication.MyGeneralListener());
        }
        // 启动地图管理类
        LbsUtil.mBMapMan.start();
    }

    /**
     * 暂停管理类
     */
    @Override
    protected void onPause() {
        // Stops the shared manager while this screen is hidden; onResume starts it again, so the
        // two hooks stay paired.
        LbsUtil.mBMapMan.stop();
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 恢复管理类开启
     */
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

    // 商家位置图层类 ，绘制商家和覆盖物 ，处理用户点击覆盖物相关处理
    class ShopListOverlay extends ItemizedOverlay<OverlayItem> {

        public ShopListOverlay(Drawable marker, Context context, MapView mapview) {
            super(marker, mapview);
        }

        public ShopListOverlay(Drawable marker, MapView mapview) {
            super(marker, mapview);
        }

        /**
         * 用户点击某个商家位置时做的相关操作
         */
        @Override
        protected boolean onTap(final int index) {

            // index is the overlay item position, which equals the list position because
            // createItem added one item per shop in list order.
            final ShopBean bean = mList.get(index);

            GeoPoint Gpoint = this.getItem(index).getPoint();
            mMapView.updateViewLayout(popView, new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                    Gpoint, MapView.LayoutParams.BOTTOM_CENTER));
            popView.setVisibility(View.VISIBLE);
            int mListSize = mList.size();

            // 遍历所有覆盖物，设置可用覆盖物
            for (int i = 0; i < mListSize; i++) {
                if (i != index) {
                    // Only the tapped marker gets the mark drawable and every other one is reset
                    // to green_mark; for three shops with index 1 tapped, items 0 and 2 become
                    // green and item 1 becomes mark. Markers keep icon_gcoding from createItem
                    // until the first tap.
                    this.getItem(i).setMarker(
                            getResources().getDrawable(R.drawable.green_mark));
                } else {
                    this.getItem(index).setMarker(
                            getResources().getDrawable(R.drawable.mark));
                }
            }
            TextView textView2 = (TextView) findViewById(R.id.shop_location_text);
            // Shop name and address go on two lines of the pop-up text.
            textView2.setText(bean.ShopName + "\n" + bean.Address);
            // 点击商家title，转向商家详情页
            if (mListSize > 1) {
                // Only with several shops does tapping the pop-up open ShopDetailActivity; each
                // tap replaces the previous listener, so it carries the last-tapped shop's ID.
                // With one shop no listener is set here.
                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopLocationActivity.this,
                                ShopDetailActivity.class);
                        intent.putExtra("SHOP_ID", bean.ShopID);
                        startActivity(intent);
                    }
                });
            }
            // Returning true reports the tap as handled.
            return true;
        }
    }

    // 当前位置
    GeoPoint myLocationGPoint;
    /**
     * Lets onReceiveLocation re-anchor the pop-up only on the first matching fix.
     */
    boolean isFirst = true;

    /**
     * 当前位置反馈信息，绘制出当前位置的信息
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // Degrees become integer microdegrees for GeoPoint, truncated by the cast; latitude
            // 24.4798 gives 24479800.
            myLocationGPoint = new GeoPoint(
                    (int) (location.getLatitude() * 1e6),
                    (int) (location.getLongitude() * 1e6));

            // 处理异步问题，是成功的切换区域
            if (!StringUtil.isEmpty(MySearchListener.cityName)
                    && MySearchListener.cityName.equals(SystemConst
                            .getCurrentCityName(mContext)) && isFirst) {
                // Acts only when the search listener's city name is non-empty and equals the
                // current city, and only once; later fixes just update myLocationGPoint.
                isFirst = false;
                // The map pans to the user only with several shops; with one shop it stays centred
                // on that shop while the pop-up still moves to the user's position.
                if (mList.size() > 1) {
                    mMapView.getController().animateTo(myLocationGPoint);
                }
                mMapView.updateViewLayout(popView, new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        myLocationGPoint,
                        MapView.LayoutParams.BOTTOM_CENTER));
                LogUtil.v(TAG, " show the popview at my location");
                popView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化覆盖物信息
     */
    private void initPopview() {
        popView = super.getLayoutInflater().inflate(R.layout.location_item,
                null);
        mMapView.addView(popView, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
                MapView.LayoutParams.BOTTOM_CENTER));
        popView.setVisibility(View.GONE);
        LogUtil.v(TAG, "添加PopView");
    }

    /**
     * 创建一个图标，使用之前创建的Item(所有的覆盖物)
     */
    private void createItem() {
        GeoPoint point;
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            ShopBean shopBean = mList.get(i);
            // 区域ID不为350200时，将GCJ坐标转换为百度坐标
            if (SystemConst.CURRENT_ZONE_ID != 350200) {
                GeoPoint p = new GeoPoint((int) (shopBean.Lat * 1E6),
                        (int) (shopBean.Lng * 1E6));
                point = CoordinateConvert.fromGcjToBaidu(p);
            } else {
                point = new GeoPoint((int) (shopBean.Lat * 1E6),
                        (int) (shopBean.Lng * 1E6));
            }

            LogUtil.v(TAG, "Lat:" + shopBean.Lat + "Lng:" + shopBean.Lng);

            // Only the first shop centres the map; with an empty list nothing is centred and the
            // shop overlay is added with no items.
            if (i == 0) {
                mMapView.getController().setCenter(point); // 设置地图中心点
            }
            OverlayItem item = new OverlayItem(point, shopBean.ShopName,
                    shopBean.ShopDesc);// 创建商家覆盖物
            item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
            mShopOverlayItem.addItem(item);
        }
        mMapView.getOverlays().add(mShopOverlayItem); // 向地图添加商家覆盖物
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Every message falls to the default branch, so posted messages have no effect.
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    @Override
    public void onReceivePoi(BDLocation location) {
    }
}
