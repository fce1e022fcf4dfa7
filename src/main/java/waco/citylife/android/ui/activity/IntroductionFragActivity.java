/*
 * Runs the merchant home screen: a pull-to-refresh list whose header holds a search entry, a
 * network banner, five shop-type images and an auto-rotating ad pager. On create it starts a
 * location request and a 3-second watchdog thread; whichever reports first, guarded by
 * LOCATION_FLAG, posts a success or failure message to mHandler, which maps the city to a zone id
 * and then loads shop types and ads through mShopTypeListFetch. City-change and network
 * broadcasts, pull-down refreshes and background tasks all route back through mHandler, which
 * drives RefreshableView and GetDataTask to reload the list through mAsyFetcher. The class shares
 * state through static fields (mLocation, mTypeList, ShopType codes, SystemConst zone ids) and
 * SharePrefs keys such as "IsFirst" and "key_gps_city_name". initializeViews must run before
 * initViews, because the header it inflates is what initViews fills.
 */
package waco.citylife.android.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.util.LogUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.ShopADBean;
import waco.citylife.android.bean.ShopADListBean;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetShopTypeListFetchs;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.attention.AttentionActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.ui.activity.newview.RefreshableView;
import waco.citylife.android.ui.shops.ChooseCityActivity;
import waco.citylife.android.ui.shops.MySearchListener;
import waco.citylife.android.ui.shops.NearbyShopsActivity;
import waco.citylife.android.ui.shops.SearchDetailActivity;
import waco.citylife.android.ui.shops.ShopFilterActivity;
import com.brabetix.bitmapfetch.BitmapLoader;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BDLbsUtil;
import waco.citylife.android.util.LocationUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.NetWorkUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * Location fixes arrive through BDLocationListener in onReceiveLocation, and pulling the list down
 * calls onRefresh through RefreshListener.
 */
public class IntroductionFragActivity extends BaseActivity implements
		BDLocationListener, RefreshableView.RefreshListener {

	/**
	 * Last fix as a bean, written in onReceiveLocation; it is static, so it outlives this activity
	 * instance.
	 */
	public static LocationTempBean mLocation;
	ListView listView;
	RelativeLayout mNetAlertRly;
	TypeIndexAdapter mAdapter;
	TypeIndexFetch mFetch;
	private List<ShopADListBean> adList;
	BDLbsUtil mBDLbsUtil;
	LinearLayout.LayoutParams params;
	public static boolean isGetCache = false;
	/**
	 * Static list of shop types, replaced wholesale in initShopType and cleared and refilled in
	 * ReGetShopGroupTask; indexes 0 to 4 line up with the five header images through intoNextView.
	 */
	public static List<ShopTypeBean> mTypeList = new ArrayList<ShopTypeBean>();
	Button chooseCity;
	View mHeaderView;

	/**
	 * 下拉刷新view
	 */
	private RefreshableView mRefreshableView;
	private ShopADBean ad;

	/**
	 * 广告信息的内容
	 */
	private List<ImageView> imageViews;
	private Bitmap mBitmap = null;
	/** 广告从新轮播view */
	private ViewPager viewPager;
	private ImageView closeAD;// 点击关闭广告的标识
	private LinearLayout TOPAD;
	private boolean isshowAD = true;

	/**
	 * Set by whichever of onReceiveLocation or the CheckMKListener thread reports first, so only
	 * one location message reaches mHandler.
	 */
	private boolean LOCATION_FLAG = false;
	/**
	 * True once a location result has been accepted; the non-first-load success branch only runs
	 * the city check when it is set.
	 */
	private boolean GET_LOCATION_DONE = false;
	protected static final int ASY_REFRESH_CHANGED_CITY = 2;
	protected static final int CLOSE_SHOP_AD = 3;
	/**
	 * Handles the five actions registered at the end of onCreate; more than one if-block can run
	 * for a single intent only if action strings coincide.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FROMOTHER.CITYCHANGED")) {
				setCityName();
				// 1004 is ACTION_SEND_MSG_TO_MHANDLER, so once the types load, initGroup takes its
				// default branch and refreshes the list for the new city.
				initViews(1004);
				LogUtil.v("IntroductionFragActivity", "2.我收到了");
			}
			if (action.equals("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FRAGMENT.CITYCHANGED")
					|| action
							.equals("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.ALLFRAGMENT.CITYCHANGED")) {
				LogUtil.v("ShopIntroductionFragment", "get Action:" + action);
				mHandler.sendEmptyMessage(ASY_REFRESH_CHANGED_CITY);
			}
			if (action
					.equals("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FRAGMENT.SHOPTYPE.CITYCHANGED")) {
				LogUtil.v("ShopIntroductionFra_Type", "更新商户类别ID");
				Bundle mBundle = intent.getExtras();
				// The extra is only logged; the actual work is the list refresh that follows.
				String info = mBundle.getString("info");
				LogUtil.e(TAG, "info: " + info);
				mRefreshableView.refresh();
			}

			if (action.equals("WACO.CITYLIFE.ANDROID.RERFESH.NETWORK.STATUS")) {
				try {
					// Status 1 hides the offline banner and any other value shows it; if the
					// extras are missing, the exception is caught and the banner keeps its current
					// state.
					int status = intent.getExtras().getInt("status");
					LogUtil.i(TAG, "NetWork BroadCast Changed: " + status);
					if (status == 1) {
						mNetAlertRly.setVisibility(View.GONE);
					} else {
						mNetAlertRly.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	int itemwidth = 0;
	FrameLayout container;
	/**
	 * True only when the "IsFirst" preference equals 1; DoneFirstSetData clears it once the first
	 * type load finishes.
	 */
	boolean isFirstLoading = true;
	protected final int REFRESH_INTRODUCTION_LIST = 0;
	private final int LIST_FINISH_REFRESH = 1;
	private final int GET_LOCATION_SUCCESS = 1000;
	private final int GET_LOCATION_FAIL = 1001;
	private final int FIRST_IN_SET_FRAGMENT = 1002;
	private final int ACTION_NO_ACTION = 1003;
	private final int ACTION_SEND_MSG_TO_MHANDLER = 1004;
	int diswidth, spacing;

	protected final int SET_SHAREPREDS_DATA_ABOUTTYPE = 1008;
	protected final int ACTION_CHANGED_TO_GPSCITY = 1009;

	/**
	 * Main-thread handler. The watchdog thread, async tasks, the receiver and the fetch callbacks
	 * all post here, so view changes happen on the UI thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_INTRODUCTION_LIST:
				WaitingView.hide();
				// The adapter contents are replaced only when the fetch returned rows; an empty
				// result keeps the old list, but the footer is still hidden and the refresh
				// spinner still ends.
				if (mAsyFetcher.getData().size() > 0) {
					mAdapter.clearn();
					mAdapter.appendData(mAsyFetcher.getData());
				}
				mAdapter.setFootViewGone();
				mRefreshableView.finishRefresh();
				break;
			case LIST_FINISH_REFRESH:
				WaitingView.hide();
				mAdapter.notifyDataSetChanged();
				mRefreshableView.finishRefresh();
				break;
			case ACTION_CHANGED_TO_GPSCITY:
				setCityName();
				// On first load ACTION_NO_ACTION makes initGroup post FIRST_IN_SET_FRAGMENT to
				// finish setup; later switches use 1004 so the list reloads.
				if (isFirstLoading) {
					initViews(ACTION_NO_ACTION);
				} else {
					initViews(ACTION_SEND_MSG_TO_MHANDLER);
				}
				break;
			case ASY_REFRESH_CHANGED_CITY:
				WaitingView.hide();
				LogUtil.e(TAG, "mRefreshableView.refresh();");
				try {
					// The refresh runs only once the list has laid out children; with none, this
					// message does nothing, and an exception just ends the spinner.
					if (listView.getChildCount() > 0) {
						listView.setSelection(0);
						mRefreshableView.refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mRefreshableView.finishRefresh();
				}
				break;
			case GET_LOCATION_SUCCESS:
				LogUtil.v(TAG, "GET LOCATION SUCCESS!!");
				// On first load the located city is mapped to a GPS zone and the app switches to
				// it without asking; on later loads CheckGpsCity may ask the user first.
				if (isFirstLoading) {
					GPSCity(MySearchListener.cityName);
					upDataGPSCityData();
				} else {
					if (GET_LOCATION_DONE) {
						LogUtil.v(TAG, "Get Location done. check GPS");
						if (!StringUtil.isEmpty(MySearchListener.cityName)) {
							GPSCity(MySearchListener.cityName);
							CheckGpsCity(MySearchListener.cityName);
						}
						StopLocationService();
						WaitingView.hide();
					} else {
						StopLocationService();
						WaitingView.hide();
					}
				}
				break;
			case GET_LOCATION_FAIL:
				// Even without a fix, a first load still switches to the GPS zone, using whatever
				// city name an earlier run stored.
				if (isFirstLoading) {
					LogUtil.v(TAG, "GET_LOCATION_FAIL + isFirstLoading");
					upDataGPSCityData();
				} else {
					LogUtil.v(TAG, "GET_LOCATION_FAIL ");
					StopLocationService();
					WaitingView.hide();
				}
				break;
			case FIRST_IN_SET_FRAGMENT:
				DoneFirstSetData();
				break;
			case SET_SHAREPREDS_DATA_ABOUTTYPE:
				setSharePrefsData();
				WaitingView.hide();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Makes the GPS zone current. It restores the stored GPS city name, or 厦门市 when that
	 * preference is empty, persists the zone as "key_current_city_id" and posts
	 * ACTION_CHANGED_TO_GPSCITY so the label and the type data follow.
	 */
	protected void upDataGPSCityData() {
		SystemConst.resetCurrentCity(SystemConst.GPS_ZONE_ID);
		String currentName = SharePrefs.get(mContext,
				"key_gps_city_name", "");
		SystemConst.setCurrentCityName(mContext, currentName);
		if (StringUtil.isEmpty(currentName)) {
			// Runs after the stored name has been applied, so the fallback name replaces an empty
			// one.
			SystemConst.setCurrentCityName(mContext, "厦门市");
		}
		LogUtil.v("CityLifeActivity", "GPS:" + MySearchListener.cityName + "当前城市："
				+ SystemConst.getCurrentCityName(mContext)
				+ SystemConst.GPS_ZONE_ID + "当前:" + SystemConst.CURRENT_ZONE_ID);
		SharePrefs.set(mContext, "key_current_city_id",
				SystemConst.GPS_ZONE_ID);

		mHandler.sendEmptyMessage(ACTION_CHANGED_TO_GPSCITY);
	}

	/**
	 * The button shows the first two characters of names longer than two characters, so 厦门市
	 * becomes 厦门; any shorter name leaves the label as 厦门.
	 */
	private void setCityName() {
		String currentCityName = SystemConst.getCurrentCityName(mContext);
		String cityName = "厦门";
		if (currentCityName.length() > 2) {
			cityName = currentCityName.substring(0, 2);
		}
		chooseCity.setText(cityName);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_introduction);
		TextView tx = (TextView) findViewById(R.id.title);
		tx.setText("商户");
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
		cacheParams.setMemCacheSizePercent(IntroductionFragActivity.this, 0.25f);
		LogUtil.v(TAG, "cacheParams.memCacheSize: "
				+ cacheParams.memCacheSize / 1024 / 1024 + "MB");
		mContext.getResources().getDimensionPixelSize(
				R.dimen.image_trends_size);
		// Inflates the header and attaches the adapter and image fetcher, both of which initViews
		// and initShopAD use later.
		initializeViews();
		mBDLbsUtil = new BDLbsUtil(this, this);
		isFirstLoading = checkFirstLoad();
		// Both branches show the waiting view and start the location request plus its watchdog.
		// Only a non-first load fetches types immediately; a first load waits for the location so
		// the GPS city decides which zone is loaded.
		if (isFirstLoading) {
			LogUtil.e(TAG, "is first Loading ");
			WaitingView.show(mContext);
			// 取数据
			request();
			// 检查定位线程
			CheckMKListener();
		} else {
			WaitingView.show(mContext);
			initViews(ACTION_NO_ACTION);
			// 取数据
			request();
			// 检查定位线程
			CheckMKListener();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FROMOTHER.CITYCHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FRAGMENT.CITYCHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.ALLFRAGMENT.CITYCHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FRAGMENT.SHOPTYPE.CITYCHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.RERFESH.NETWORK.STATUS");

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Only the value 1 counts as first load; the default 0 and the 2 written by DoneFirstSetData
	 * both mean not first.
	 */
	private boolean checkFirstLoad() {
		int flag = SharePrefs.get(mContext, "IsFirst", 0);
		LogUtil.v(TAG, "is First Load: " + flag);
		return (flag == 1 ? true : false);
	}

	private void initializeViews() {
		listView = (ListView) findViewById(R.id.msg_list);
		chooseCity = (Button) findViewById(R.id.choise_city);
		setCityName();
		chooseCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroductionFragActivity.this,
						ChooseCityActivity.class));
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		diswidth = display.getWidth();
		// Type images take 17/63 of the screen width, with spacing an eighth of that: on a 630 px
		// screen itemwidth is 170 and spacing 21, so each side margin is 10 after integer halving.
		itemwidth = ((diswidth * 17) / 63);
		spacing = itemwidth / 8;
		mAdapter = new TypeIndexAdapter(mContext);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		// The fetcher must be set here, because the next line and initShopAD reach it through
		// mImageFetcher.
		mAdapter.setImageFetcher(getSupportFragmentManager());
		((TypeIndexAdapter) mAdapter).mImageFetcher.setImageFadeIn(false);

		// The header is added before setAdapter, which older platform versions require for header
		// views.
		listView.addHeaderView(initHeadView());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerCount = listView.getHeaderViewsCount();
				// Positions count the header row, so with one header a tap at position 3 opens
				// bean 2; a tap on the footer row, where pos equals size, opens nothing.
				int pos = position - headerCount;
				int size = mAdapter.getCount();

				if ((pos >= 0) && (pos < size)) {
					TypeIndexBean bean = (TypeIndexBean) mAdapter.getBeanList().get(pos);
					setContentActivity(bean);
				} else if (pos == size) {
					int mStatus = mAdapter.mStatus;
				}
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes on any other scroll state, so
				// bitmaps are not decoded for rows flying past.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					((TypeIndexAdapter) mAdapter).mImageFetcher
							.setPauseWork(true);
				} else {
					((TypeIndexAdapter) mAdapter).mImageFetcher
							.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void StopLocationService() {
		mBDLbsUtil.stop(this);
	}

	/**
	 * 将本次的标签存储在本地
	 */
	private void setSharePrefsData() {
		SharePrefs.set(mContext, "type1", ShopType.TYPE_BAR);
		SharePrefs.set(mContext, "type2", ShopType.TYPE_KTV);
		SharePrefs.set(mContext, "type3", ShopType.TYPE_MUSIC);
		SharePrefs.set(mContext, "type4", ShopType.TYPE_SAUNA);
		SharePrefs.set(mContext, "type5", ShopType.TYPE_EAT);

		ShopTypeBean.ListToString(mTypeList);
		LogUtil.v(TAG, "给ShopInfoFragment的shoptype reset通知");
	}

	/**
	 * Reloads shop types and ads for CURRENT_ZONE_ID asynchronously. On what == 0 it applies the
	 * types, lets initGroup choose a follow-up from action, and rebuilds the ad pager; other
	 * results only hide the waiting view.
	 */
	private void initViews(final int action) {
		mShopTypeListFetch.clearn();
		mShopTypeListFetch.setParams(SystemConst.CURRENT_ZONE_ID,
				SystemConst.getAndroidDeviceID(mContext));
		mShopTypeListFetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					initShopType();
					initGroup(action);

					ad = mShopTypeListFetch.getAD();
					adList = mShopTypeListFetch.getAdList();
					initShopAD(mHeaderView);
					// Rotation starts here only while Isfirstin is still true; after the first
					// onResume, onResume starts it instead.
					if (Isfirstin) {
						scheduledExecutorService = Executors
								.newSingleThreadScheduledExecutor();
						// 按广告的间隔秒数执行滚动播放任务
						scheduledExecutorService.scheduleAtFixedRate(task,
								ad.Time, ad.Time, TimeUnit.SECONDS);
					}
					WaitingView.hide();
				} else {
					WaitingView.hide();

				}
			}
		});
	}

	/**
	 * Re-applies the header image layout, then ACTION_NO_ACTION finishes first-load setup only on
	 * a first load, while any other action refreshes the list.
	 */
	private void initGroup(int action) {
		LogUtil.v("IntroductionFragmentActivity", "in Group");
		initShopType(mHeaderView);
		switch (action) {
		case ACTION_NO_ACTION:
			if (isFirstLoading)
				mHandler.sendEmptyMessage(FIRST_IN_SET_FRAGMENT);
			break;
		default:
			mHandler.sendEmptyMessage(ASY_REFRESH_CHANGED_CITY);
			break;
		}
	}

	/**
	 * Ends first-load mode by stopping location and writing "IsFirst" = 2, so later launches take
	 * the normal path, then reloads the list.
	 */
	private void DoneFirstSetData() {

		isFirstLoading = false;
		StopLocationService();
		SharePrefs.set(mContext, "IsFirst", 2);
		WaitingView.hide();
		mRefreshableView.refresh();
	}

	/**
	 * Maps list positions to ShopType codes only for lists of exactly 8 or 5 entries, and the two
	 * orders differ: with 8, index 2 is sauna and 5 is music; with 5, index 2 is music and 3 is
	 * sauna. Any other size leaves the codes unchanged.
	 */
	private void initShopType() {
		mTypeList = mShopTypeListFetch.getShopTypeList();
		ShopType.TYPE_SIZE = mTypeList.size();
		LogUtil.v(null, "ShopType.TYPE_SIZE:" + ShopType.TYPE_SIZE);
		int typeSize = mTypeList.size();
		if (typeSize == 8) {
			ShopType.TYPE_BAR = mTypeList.get(0).TypeCode;
			ShopType.TYPE_KTV = mTypeList.get(1).TypeCode;
			ShopType.TYPE_SAUNA = mTypeList.get(2).TypeCode;
			ShopType.TYPE_TEA_HOUSE = mTypeList.get(3).TypeCode;
			ShopType.TYPE_NET_BAR = mTypeList.get(4).TypeCode;
			ShopType.TYPE_MUSIC = mTypeList.get(5).TypeCode;
			ShopType.TYPE_NIGHT = mTypeList.get(6).TypeCode;
			ShopType.TYPE_EAT = mTypeList.get(7).TypeCode;
		}

		if (typeSize == 5) {
			ShopType.TYPE_BAR = mTypeList.get(0).TypeCode;
			ShopType.TYPE_KTV = mTypeList.get(1).TypeCode;
			ShopType.TYPE_MUSIC = mTypeList.get(2).TypeCode;
			ShopType.TYPE_SAUNA = mTypeList.get(3).TypeCode;
			ShopType.TYPE_EAT = mTypeList.get(4).TypeCode;
		}

		// Type codes are saved to preferences only when the current zone is the GPS zone.
		if (SystemConst.CURRENT_ZONE_ID == SystemConst.GPS_ZONE_ID) {
			mHandler.sendEmptyMessage(SET_SHAREPREDS_DATA_ABOUTTYPE);
		} else {
			ShopTypeBean.ListToString(mTypeList);
		}

	}

	/**
	 * A bean with a non-empty Url opens the web view whatever its ItemID. Otherwise ItemID 1 to 7
	 * chooses the screen and any other id does nothing.
	 */
	private void setContentActivity(TypeIndexBean bean) {
		if (!StringUtil.isEmpty(bean.Url)) {
			// Web Page
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("mUrl", bean.Url);
			intent.putExtra("Title", bean.ItemTitle);
			mContext.startActivity(intent);
		} else {
			switch (bean.ItemID) {
			case 1:
				// The nearby list needs a network; without one an alert is shown instead.
				if (!NetWorkUtil.isOpenNetwork(mContext)) {
					MMAlert.showAlertInfo(mContext, "信息", "请打开网络连接!");
				} else {
					// nearby shop:
					Intent intent = new Intent(mContext,
							NearbyShopsActivity.class);
					startActivity(intent);
				}

				break;
			case 2:
				// introduction
				Intent introIntent = new Intent(mContext,
						IntroductionActivity.class);
				mContext.startActivity(introIntent);
				break;
			case 3:
				Intent bookingIntent = null;
				// shop & booking
				bookingIntent = new Intent(mContext, ShopListByTypeActivity.class);
				bookingIntent.putExtra("TYPE", 3);
				bookingIntent.putExtra("title", "订台商户");
				mContext.startActivity(bookingIntent);
				break;
			case 4:
				Intent giftIntent = null;
				// shop & gift
				giftIntent = new Intent(mContext, ShopListByTypeActivity.class);
				giftIntent.putExtra("TYPE", 4);
				giftIntent.putExtra("title", "礼物商户");
				mContext.startActivity(giftIntent);
				break;
			case 5:
				if (StringUtil.isEmpty(bean.Url)) {
					Intent localIntent = new Intent(mContext,
							ShopListByTypeActivity.class);
					localIntent.putExtra("TYPE", 5);
					localIntent.putExtra("title", "本地特色");
					mContext.startActivity(localIntent);
				} else {
					Intent webIntent = new Intent(mContext,
							WebViewActivity.class);
					webIntent.putExtra("mUrl", bean.Url);
					webIntent.putExtra("Title",
							bean.ItemTitle);
					mContext.startActivity(webIntent);
				}
				break;
			case 6:
				// Cases 6 and 7 need a logged-in session and send the user to LoginActivity
				// otherwise.
				if (UserSessionManager.isLogin()) {
					// 猜你喜欢
					startActivity(new Intent(mContext,
							MayBeLikeShopActivity.class));
				} else {
					// 前往登录
					startActivity(new Intent(mContext, LoginActivity.class));
				}
				break;
			case 7:
				// shop Attention
				if (UserSessionManager.isLogin()) {
					startActivity(new Intent(mContext, AttentionActivity.class));
				} else {
					// 前往登录
					startActivity(new Intent(mContext, LoginActivity.class));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Inflates the list header and keeps references to the network banner, the ad close icon and
	 * the ad container. The receiver and initShopAD use these later, and the banner starts from
	 * the current network state.
	 */
	private View initHeadView() {
		mHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.shop_intro_page_new, null);
		// header search editText
		RelativeLayout mSearchRly = (RelativeLayout) mHeaderView
				.findViewById(R.id.search_rly);
		mNetAlertRly = (RelativeLayout) mHeaderView
				.findViewById(R.id.network_alert);
		if (!NetWorkUtil.isOpenNetwork(mContext)) {
			mNetAlertRly.setVisibility(View.VISIBLE);
		} else {
			mNetAlertRly.setVisibility(View.GONE);
		}
		closeAD = (ImageView) mHeaderView.findViewById(R.id.shoptype_sc_close);

		TOPAD = (LinearLayout) mHeaderView.findViewById(R.id.top);
		mSearchRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchDetailActivity.class);
				startActivity(intent);
			}
		});

		initShopType(mHeaderView);

		return mHeaderView;
	}

	/**
	 * 广告信息初始化
	 * 
	 * @param headView
	 */
	private void initShopAD(View headView) {
		imageViews = new ArrayList<ImageView>();
		// 显示区域的显示比例
		LinearLayout.LayoutParams mparam = new LinearLayout.LayoutParams(diswidth, diswidth * 100 / 640);
		TOPAD.setLayoutParams(mparam);
		imageViews.clear();
		if (adList.size() > 0) {
			for (int i = 0; i < adList.size(); i++) {
				final ShopADListBean adListBean = adList.get(i);
				ImageView imageView = new ImageView(this);
				// Each ad opens its ADUrl in the web view with Flag 100 and its title.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								WebViewActivity.class);
						intent.putExtra("mUrl",
								adListBean.ADUrl);
						intent.putExtra("Flag", 100);
						intent.putExtra("Title",
								adListBean.title);
						mContext.startActivity(intent);
					}
				});
				((TypeIndexAdapter) mAdapter).mImageFetcher.loadImage(
						adListBean.IconUrl, imageView, 0); // 加载图片
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
				closeAD.setVisibility(View.VISIBLE);
				TOPAD.setVisibility(View.VISIBLE);
			}
		} else {
			// With no ads, both the strip and its close icon are hidden.
			closeAD.setVisibility(View.GONE);
			TOPAD.setVisibility(View.GONE);
		}

		if (isshowAD == true) {
			// The listener is attached only while isshowAD is true; closing hides the strip and
			// records "iscloseAD" in preferences.
			closeAD.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.v(TAG, "点击关闭广告条");
					isshowAD = false;
					closeAD.setVisibility(View.GONE);
					TOPAD.setVisibility(View.GONE);
					SharePrefs.set(mContext, "iscloseAD", true);
				}
			});
		}
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// A new adapter is set on every call, so the pager picks up the current imageViews.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	LinearLayout mTypeLinearLayout;
	private final String TAG = "IntroductionFragActivity";

	/**
	 * Every child of shop_type_layout gets the same size: itemwidth wide and two-thirds as tall,
	 * for example 170 by 113, with 3 px vertical margins and spacing/2 at each side.
	 */
	private void initShopType(View header) {
		LogUtil.v(TAG, "initShopType()");
		mTypeLinearLayout = (LinearLayout) header
				.findViewById(R.id.shop_type_layout);
		params = new LinearLayout.LayoutParams(itemwidth,
				(int) (itemwidth * 2 / 3));
		params.topMargin = 3;
		params.bottomMargin = 3;
		params.rightMargin = spacing / 2;
		params.leftMargin = spacing / 2;
		setChildLayoutParams();
		setTypeImageListener(header);
	}

	/**
	 * ImageView 设置 点击进入的监听
	 * 
	 * @param view
	 */
	private void setTypeImageListener(View view) {
		// The five fixed header images pass list positions 0 to 4 to intoNextView, not type codes.
		ImageView childBar = (ImageView) view.findViewById(R.id.child_bar);
		ImageView childKtv = (ImageView) view.findViewById(R.id.child_ktv);
		ImageView childMov = (ImageView) view.findViewById(R.id.child_mov);
		ImageView childSanna = (ImageView) view.findViewById(R.id.child_sanna);
		ImageView childEat = (ImageView) view.findViewById(R.id.child_eat);

		childBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1
				intoNextView(0);
			}
		});

		childKtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2
				intoNextView(1);
			}
		});

		childMov.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 3
				intoNextView(2);
			}
		});

		childSanna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 4
				intoNextView(3);
			}
		});

		childEat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 5
				intoNextView(4);
			}
		});
	}

	boolean isDoReGetShopGroupTask = false;

	/**
	 * A position inside the loaded list opens that type's filter screen directly. Otherwise the
	 * list is fetched again by ReGetShopGroupTask, and while one is already running a toast is
	 * shown instead.
	 */
	private void intoNextView(int pos) {
		if (mTypeList != null) {
			int size = mTypeList.size();
			if (pos < size) {
				int id = mTypeList.get(pos).TypeCode;
				searchByType(id);
			} else {
				WaitingView.show(mContext);
				if (!isDoReGetShopGroupTask) {
					new ReGetShopGroupTask().execute(pos);
				} else {
					Toast.makeText(mContext, "数据请求中。", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (!isDoReGetShopGroupTask) {
				new ReGetShopGroupTask().execute(pos);
			} else {
				Toast.makeText(mContext, "数据请求中。", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches the type list again in the background and returns the requested position, or -1 when
	 * the fetch throws. onPostExecute then opens that type if the new list reaches it.
	 */
	class ReGetShopGroupTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			LogUtil.i(TAG, "ReGetShopGroupTask");
			isDoReGetShopGroupTask = true;
			int key = -1;
			if (params.length > 0) {
				key = params[0];
			}

			try {
				mShopTypeListFetch.AsyetTypeList(SystemConst
						.getAndroidDeviceID(mContext));

			} catch (Exception e) {
				return -1;
			}
			return key;
		}

		@Override
		protected void onPostExecute(Integer res) {
			WaitingView.hide();
			LogUtil.v(TAG, "res: " + res);

			isDoReGetShopGroupTask = false;
			int size = mShopTypeListFetch.getShopTypeList().size();
			if (res == -1) {
				Toast.makeText(mContext, "请求数据失败。", Toast.LENGTH_SHORT).show();
			} else {
				mTypeList.clear();
				// mTypeList is cleared first, so when the new list is empty or too short, for
				// example position 3 with only 3 entries, it stays empty and a failure toast is
				// shown.
				if (size > 0 && res < size) {
					mTypeList
							.addAll(mShopTypeListFetch.getShopTypeList());
					int id = mTypeList.get(res).TypeCode;
					searchByType(id);
				} else {
					Toast.makeText(mContext, "请求数据失败。", Toast.LENGTH_LONG)
							.show();
				}

			}
		}
	}

	/**
	 * Each child is cast to ImageView, so the type layout must contain only ImageViews.
	 */
	private void setChildLayoutParams() {
		int count = mTypeLinearLayout.getChildCount();

		for (int i = 0; i < count; i++) {
			ImageView view = (ImageView) mTypeLinearLayout.getChildAt(i);
			view.setLayoutParams(params);
		}
	}

	/**
	 * Placeholders indexed by header position 0 to 4; initTypeView shows one before the remote
	 * icon loads over it.
	 */
	int[] imageResources = { R.drawable.shoptype_bar, R.drawable.shoptype_ktv,
			R.drawable.shoptype_movie, R.drawable.shoptype_sanna,
			R.drawable.shoptype_eat };

	/**
	 * The view id becomes the type code through setImageTagId, so a click passes v.getId()
	 * straight to searchByType.
	 */
	private ImageView initTypeView(ShopTypeBean bean, int position, int size) {
		ImageView shopTypeImage = new ImageView(mContext);
		shopTypeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		shopTypeImage.setImageResource(imageResources[position]);
		if (!StringUtil.isEmpty(bean.IconUrl)) {
			((TypeIndexAdapter) mAdapter).mImageFetcher.loadImage(bean.IconUrl,
					shopTypeImage, 7); // 加载图片
		}
		setImageTagId(shopTypeImage, position);

		shopTypeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				searchByType(id);
			}
		});
		return shopTypeImage;
	}

	/**
	 * 根据位置设置 ImageView的 ID
	 * 
	 * @param shopTypeImage
	 *            需要设置的Image
	 * @param position
	 *            Item的位置
	 */
	private void setImageTagId(ImageView shopTypeImage, int position) {
		switch (position) {
		case 0:
			shopTypeImage.setId(ShopType.TYPE_BAR);
			break;
		case 1:
			shopTypeImage.setId(ShopType.TYPE_KTV);
			break;
		case 2:
			shopTypeImage.setId(ShopType.TYPE_MUSIC);
			break;
		case 3:
			shopTypeImage.setId(ShopType.TYPE_SAUNA);
			break;
		case 4:
			shopTypeImage.setId(ShopType.TYPE_EAT);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the code stored by setSharePrefsData: position 1 reads "type1", the bar code, and a
	 * missing key gives 0.
	 */
	public int getTypeId(int position) {
		int typeId = SharePrefs
				.get(mContext, "type" + position, 0);
		LogUtil.v(TAG, "type: " + typeId);
		return typeId;
	}

	/**
	 * 更具TypeId进入新的界面显示商户类别的内容
	 * 
	 * @param typeId
	 */
	private void searchByType(int typeId) {
		Intent intent = new Intent(mContext, ShopFilterActivity.class);
		intent.putExtra("TYPE", typeId);
		intent.putExtra("title", getTypeNameById(typeId));
		intent.putExtra("Parent", true);
		intent.putExtra("KEY", "");
		startActivity(intent);
	}

	/**
	 * The checks run in sequence without else, so when two ShopType codes are equal the later
	 * label wins; an unknown code gives an empty title.
	 */
	private String getTypeNameById(int typeId) {
		String typeName = "";
		if (typeId == ShopType.TYPE_BAR) {
			typeName = "酒吧";
		}
		if (typeId == ShopType.TYPE_KTV) {
			typeName = "KTV";
		}
		if (typeId == ShopType.TYPE_MUSIC) {
			typeName = "电影院";
		}
		if (typeId == ShopType.TYPE_SAUNA) {
			typeName = "桑拿";
		}
		if (typeId == ShopType.TYPE_EAT) {
			typeName = "夜宵";
		}
		return typeName;
	}

	/**
	 * ScrollTask runs on the executor thread, so the page change is posted here to touch the
	 * ViewPager on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * 异步粗的Cache数据
	 */
	AsyncIndexFetch mAsyFetcher = new AsyncIndexFetch();

	/**
	 * On every resume after the first, rotation restarts on a new executor, because onPause shut
	 * the old one down and a shut-down executor cannot take tasks. Any exception in the block is
	 * logged and skips the steps after it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (!Isfirstin) {
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				// 按广告的间隔秒数执行滚动播放任务
				scheduledExecutorService.scheduleAtFixedRate(task, ad.Time,
						ad.Time, TimeUnit.SECONDS);

			}
			Isfirstin = false;
			mAdapter.notifyDataSetChanged();
			setCityName();
			WaitingView.hide();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops ad rotation and location updates while the screen is hidden.
	 */
	@Override
	public void onPause() {
		try {

			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
		mBDLbsUtil.stop(this);
	}

	/**
	 * Releases the executor, the receiver registered in onCreate and the location client.
	 */
	@Override
	public void onDestroy() {
		try {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mBDLbsUtil.stop(this);

	}

	private void request() {
		LogUtil.e(TAG, "BDLbsUtil.request()");
		mBDLbsUtil.doRequest(this, this);
	}

	/**
	 * A null fix is ignored, which leaves reporting to the CheckMKListener watchdog. A real fix is
	 * stored statically and in preferences, its city becomes MySearchListener.cityName, and only
	 * the first accepted fix posts GET_LOCATION_SUCCESS.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			mLocation = LocationTempBean.locationToBean(
					location.getLatitude(), location.getLongitude(), 0);
			LocationUtil.setSharePrefsLocation(mContext,
					location.getLatitude(), location.getLongitude(), 0);
			LogUtil.v(TAG,
					"" + location.getLatitude() + "," + location.getLongitude()
							+ " " + location.getCity());

			MySearchListener.cityName = location.getCity();
			if (!LOCATION_FLAG) {
				LOCATION_FLAG = true;
				GET_LOCATION_DONE = true;
				mHandler.sendEmptyMessage(GET_LOCATION_SUCCESS);
				LogUtil.v(TAG, "Task done Get Location: ");
			}
			mBDLbsUtil.stop();
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	/**
	 * Each pull-down starts a GetDataTask; if it cannot start, the spinner is closed at once.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		try {
			new GetDataTask().execute();
		} catch (Exception e) {
			mRefreshableView.finishRefresh();
		}
	}

	GetShopTypeListFetchs mShopTypeListFetch = new GetShopTypeListFetchs();

	/**
	 * Downloads the bitmap at the first URL argument; a result is appended to imageResId, and a
	 * failure shows a toast.
	 */
	class DownLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				int count = params.length;
				if (count > 0) {
					String urlString = params[0];
					URL u = new URL(urlString);
					bitmap = BitmapLoader.downloadImage(u);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap res) {
			if (res == null) {
				Toast.makeText(mContext, "图片下载失败。", Toast.LENGTH_SHORT).show();
			} else {
				mBitmap = res;
				imageResId.add(mBitmap);
			}
		}
	}

	ScrollTask task = new ScrollTask();

	/**
	 * Advances the shared currentItem modulo the ad count, so with 3 ads the pages go 0, 1, 2, 0,
	 * then posts to handler to show the new page.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	/**
	 * Asks about switching only when the previous tab was "shop" and the user once picked a city
	 * ("key_lastest_choose_city" not -1) that differs from the GPS zone. With a last pick of 5 and
	 * GPS zone 3 the dialog appears; with -1 it does not.
	 */
	public void CheckGpsCity(String GPSCityName) {
		// 获取上次的选择城市
		int lastestCity = SharePrefs.get(mContext,
				"key_lastest_choose_city", -1);
		// Shop界面
		if (CityLifeActivity.preTab.equals("shop")) {
			// 如果发现上次用户选择的城市是不同城市切 GPS_ZONE_ID != 当前城市
			if (lastestCity != -1 && SystemConst.GPS_ZONE_ID != lastestCity) {
				new AlertDialog.Builder(this).setTitle("切换定位城市")
						.setMessage("定位到你在" + GPSCityName + ",是否切换城市？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WaitingView.show(mContext);
								// Confirming switches to the GPS city through the same path as a
								// first load.
								upDataGPSCityData();
							}
						}).show();
			}
		}
	}

	/**
	 * Stores the raw located name, then looks for an exact match in hot_city from index 1 onward;
	 * a match takes the code at the same index of city_code as GPS_ZONE_ID. The two arrays must
	 * share order, and with no match GPS_ZONE_ID keeps its old value.
	 */
	protected void GPSCity(String city) {
		cityName = getResources().getStringArray(R.array.hot_city);
		normalCityCode = getResources().getIntArray(R.array.city_code);
		if (city != null) {
			SharePrefs.set(mContext, "key_gps_city_name", city);
			// 定位当前所在城市
			for (int i = 1; i < cityName.length; i++) {
				if (city.equals(cityName[i])) {
					SystemConst.GPS_ZONE_ID = normalCityCode[i];
					LogUtil.v(TAG, "CityName: "
							+ SystemConst.getCurrentCityName(mContext)
							+ " CityCode:" + SystemConst.CURRENT_ZONE_ID);
					LoadingActivity.isInHotCity = true;
					break;
				}
			}
		}

	}

	int[] normalCityCode;
	String cityName[];

	/**
	 * Watchdog: after 3 s with no accepted fix, it reports success if a city name is already
	 * known, for example from an earlier run, and failure otherwise. LOCATION_FLAG stops a later
	 * fix from reporting again.
	 */
	private void CheckMKListener() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!LOCATION_FLAG) {
					LOCATION_FLAG = true;

					Message msg2Handler = new Message();

					if (!StringUtil.isEmpty(MySearchListener.cityName)) {
						msg2Handler.what = GET_LOCATION_SUCCESS;
						GET_LOCATION_DONE = true;
					} else {
						msg2Handler.what = GET_LOCATION_FAIL;
					}
					mHandler.sendMessage(msg2Handler);
					LogUtil.v(TAG, "CheckMKListener Msg: " + msg2Handler.what);
				}

			}
		}).start();
	}

	/**
	 * Under mLock, overlapping refreshes run one at a time. It reads the per-zone time key, for
	 * zone 3 "key_shop_typeindex_time3" with default 0, passes it to the fetch, and then posts
	 * REFRESH_INTRODUCTION_LIST.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			synchronized (mLock) {
				LogUtil.i(TAG, "GetDataTask doInBackground ");
				long modeTime = SharePrefs.get(mContext,
						"key_shop_typeindex_time"
								+ SystemConst.CURRENT_ZONE_ID, mZero);
				mAsyFetcher.getDynamicList(modeTime);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			mHandler.sendEmptyMessage(REFRESH_INTRODUCTION_LIST);
		}

	}

	private final Object mLock = new Object();
	long mZero = 0;

	/**
	 * 广告信息的图片是根据HTTP的数据动态加载
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (position < imageViews.size()) {
				((ViewPager) container).addView(imageViews.get(position));
				return imageViews.get(position);
			} else {
				return null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Keeps currentItem in step with manual swipes, so automatic rotation continues from the page
	 * the user chose.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private List<Bitmap> imageResId = new ArrayList<Bitmap>();
	/**
	 * Shared by ScrollTask on the executor thread and the page listener on the main thread.
	 */
	private int currentItem = 0;

	// 切换当前显示的图片
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * True until the first onResume; it decides whether initViews or onResume starts the ad
	 * rotation.
	 */
	boolean Isfirstin = true;
}
