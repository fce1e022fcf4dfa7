/*
 * Lists shops near the user's location in pages, filtered by a chosen type. request and
 * doGetLocation start a lookup through either the Baidu location helper or Android's
 * LocationManager. The first fix, from onReceiveLocation or through the listener's
 * GLocationDORequest, stores mLocation and calls requestShops. The shop ids that fetch returns go
 * to ShopGiftList, which sets each shop's gift flag before appending the page to the adapter and
 * advancing pageStart. These steps share isFirst, pageStart and shopType, and picking a type in
 * chooseNearType resets them through RefreshNearByData so the list starts over.
 */
package waco.citylife.android.ui.shops;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brabetix.util.LogUtil;

import java.util.HashMap;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.NearShopBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.ShopHaveQRCodeGiftsFetch;
import waco.citylife.android.fetch.ShopNearFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.adapter.ShopNearListAdapter;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BDLbsUtil;
import waco.citylife.android.util.LocationUtil;
import waco.citylife.android.util.MMAlert;

public class NearbyShopsActivity extends BaseActivity implements BDLocationListener {
	ListView shopListView;
	ShopNearListAdapter mAdapter;
	/**
	 * True until a location fix has triggered the first shop request; later fixes only update
	 * mLocation.
	 */
	boolean isFirst = true;
	LocationManager locationManager;
	Location mGLocation = null;
	BDLbsUtil mBDLbsUtil;
	private LocationTempBean mLocation;
	ShopNearFetch mFetch;
	TextView moreText;
	Button typeBtn;
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			LogUtil.v(TAG, "loadingActivity onLocationChanged");
			if (location != null) {
				GLocationDORequest(location);
			}
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * Guards the one-time provider check in request.
	 */
	boolean first = true;
	/**
	 * Zero-based page index sent with each shop request; ShopGiftList increments it after each
	 * appended page, and a value of zero makes it clear the adapter first.
	 */
	int pageStart = 0;
	int fetchSize = 0;
	Button mBcakBtn;
	public LocationTempBean mLocationTempBean;
	int lastItem, shopType = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_shop_list_page);
		mBDLbsUtil = new BDLbsUtil(this, this);
		AddBtnListener();
		mFetch = new ShopNearFetch();

		shopListView = (ListView) findViewById(R.id.shop_list);
		mAdapter = new ShopNearListAdapter(this) {
			@Override
			protected void doRequest() {
				// The adapter's paging request runs only once a location is known, and it reuses
				// the current pageStart and shopType.
				if (mLocation != null) {
					WaitingView.show(mContext);
					requestShops(mLocation);
				}
			}
		};
		mAdapter.setImageFetcher(getSupportFragmentManager());
		mAdapter.mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
		mAdapter.initListView(shopListView);
		request();
		mAdapter.setRequestStatus(4);
		initTitle(getString(R.string.nearby_shop_page_title));
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int size = mAdapter.getCount();
				// Clicks whose position is not an adapter row are ignored.
				if (position >= 0 && position < size) {
					ShopBean bean = mAdapter.getItem(position);
					Intent intent = new Intent(NearbyShopsActivity.this, ShopDetailActivity.class);
					intent.putExtra("SHOP_ID", bean.ShopID);
					intent.putExtra("ShopCacheData", bean.toString());
					startActivity(intent);
				}
			}
		});
		shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Index of the last visible row; a first visible row of 10 with 5 rows visible
				// gives 14.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes on any other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					((ShopNearListAdapter) mAdapter).mImageFetcher.setPauseWork(true);
				} else {
					((ShopNearListAdapter) mAdapter).mImageFetcher.setPauseWork(false);
				}
			}
		});
	}

	private void AddBtnListener() {
		mBcakBtn = (Button) findViewById(R.id.maps);
		mBcakBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typeBtn = (Button) findViewById(R.id.choose_type_btn);
		typeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseNearType();
			}
		});
	}

	private void chooseNearType() {
		final Dialog ab = new Dialog(mContext, R.style.dialog);
		View view = View.inflate(mContext, R.layout.near_nav_view, null);
		TextView btn = (TextView) view.findViewById(R.id.finish_out);
		// A minimum width far wider than any screen makes the picker content span the whole dialog
		// width.
		view.setMinimumWidth(10000);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.dismiss();
			}
		});
		GridView girdView = (GridView) view.findViewById(R.id.navigation_list);
		final NearGridViewAdapter girdAdapter = new NearGridViewAdapter(mContext);
		girdView.setAdapter(girdAdapter);
		girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The type id comes from shared preferences under the grid's key for that
				// position, so an unset entry filters with 0.
				shopType = girdAdapter.getTypeId(position);
				typeBtn.setText(girdAdapter.getTypeName(position));
				RefreshNearByData();
				ab.dismiss();
			}
		});
		Window w = ab.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		ab.setContentView(view);
		w.setAttributes(lp);
		ab.show();
	}

	private void RefreshNearByData() {
		// Resetting isFirst and pageStart makes the next response replace the list and lets a new
		// fix trigger a request.
		isFirst = true;
		 pageStart = 0;
		if (mLocation != null) {
			WaitingView.show(mContext);
			requestShops(mLocation);
		} else {
			// With no location yet, request skips the provider check, since it already ran once,
			// and starts a new lookup.
			request();
		}
		mAdapter.setRequestStatus(4);
		// The old rows are cleared right away, because responses arrive later on the main thread,
		// after this method returns.
		mAdapter.clearn();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		((ShopNearListAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
		// A lookup stopped by onPause before its first fix starts again.
		if (locationPaused && mLocation == null) {
			mBDLbsUtil = new BDLbsUtil(this, this);
			doGetLocation();
		}
		locationPaused = false;
	}

	boolean waitingLocation = false;
	boolean locationPaused = false;

	@Override
	public void onPause() {
		super.onPause();
		// Marks a lookup that is still waiting for its first fix, so that onResume can restart it
		// after the helper is stopped here.
		locationPaused = waitingLocation && mLocation == null;
		mBDLbsUtil.stop(this);
		((ShopNearListAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((ShopNearListAdapter) mAdapter).mImageFetcher.flushCache();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Unregistering is wrapped so that a failure here does not escape onStop.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getAndroidGps() {
		LogUtil.v(TAG, "开始进行谷歌定位");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mGLocation = LocationUtil.ChooseGPSTyeToLocation(mContext, locationManager, locationListener, "无法定位",
				mGLocation, 1);
		if (mGLocation != null) {
			GLocationDORequest(mGLocation);
			LogUtil.e(TAG, "定位位置不为空:" + mGLocation.getLatitude() + " longitude:" + mGLocation.getLongitude());
		}
	}

	private void GLocationDORequest(Location loc) {
		Location location = loc;
		// The third argument is 1 for this Android fix and 0 on the Baidu path.
		mLocation = LocationTempBean.locationToBean(location.getLatitude(), location.getLongitude(), 1);
		String latitude = Double.toString(location.getLatitude());
		String longitude = Double.toString((location.getLongitude()));
		LogUtil.e(TAG, "latitude:" + latitude + " longitude:" + longitude);
		// Every fix is saved to shared preferences, not only the first.
		LocationUtil.setSharePrefsLocation(mContext, location.getLatitude(), location.getLongitude(), 1);
		try {
			LogUtil.v(TAG, "IS  FIRST?" + isFirst);
			// Only the first fix requests shops and then stops Android location updates.
			if (isFirst) {
				isFirst = false;
				requestShops(mLocation);
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		mBDLbsUtil.stop(this);
		super.onDestroy();
		((ShopNearListAdapter) mAdapter).mImageFetcher.closeCache();
		System.gc();
	}

	private void request() {
		if (first) {
			first = false;
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// If neither GPS nor network is enabled, a dialog asks the user to turn one on, but
			// its button still goes on to the lookup.
			boolean GPS_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean NETWORK_status = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (GPS_status != true && NETWORK_status != true) {
				new AlertDialog.Builder(mContext).setTitle("Gps服务").setMessage("请打开GPS/网络！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								doGetLocation();
								dialog.dismiss();
							}
						}).show();
			} else {
				doGetLocation();
			}
		} else {
			doGetLocation();
		}
	}

	private void doGetLocation() {
		// Recorded so that onPause can tell a lookup is in progress.
		waitingLocation = true;
		WaitingView.show(mContext);
		// The zone id selects the Baidu helper for one value and Android's LocationManager for all
		// others.
		if (SystemConst.GPS_ZONE_ID == 350200) {
			mBDLbsUtil.request(this, this);
		} else {
			getAndroidGps();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			LogUtil.e(TAG, "验证key值: " + location.getLocType());
			// Fixes with location type 166 are ignored entirely, and the lookup keeps running.
			if (location.getLocType() != 166) {
				LogUtil.v(TAG, String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
				// The city name and the location are also published through static fields of other
				// classes.
				MySearchListener.cityName = location.getCity();
				mLocation = LocationTempBean.locationToBean(location.getLatitude(), location.getLongitude(), 0);
				if (isFirst) {
					isFirst = false;
					requestShops(mLocation);
					mBDLbsUtil.stop();
				} else {
					WaitingView.hide();
					mBDLbsUtil.stop();
				}
				LocationUtil.setSharePrefsLocation(mContext, location.getLatitude(), location.getLongitude(), 0);
				IntroductionFragActivity.mLocation = mLocation;
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	// 获取网络
	private void requestShops(LocationTempBean location) {
		mFetch.setParamters(location.lat, location.lng, pageStart, shopType);
		mFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					fetchSize = mFetch.getShopList().size();
					// An empty result with an empty list shows the no-shop alert; an empty later
					// page still goes through the gift lookup and advances pageStart.
					if (fetchSize <= 0 && mAdapter.getCount() <= 0) {
						WaitingView.hide();
						MMAlert.showNullShopAlert(mContext, null, null);
					} else {
						// The waiting view stays up until the gift lookup answers.
						ShopGiftList(mFetch.getShopIDString(), mFetch.getShopList());
					}
				} else {
					// On a failed fetch only the waiting view is closed, and pageStart is
					// unchanged, so the same page is requested next time.
					WaitingView.hide();
				}
			}
		});
	}

	public void ShopGiftList(String str, final List<NearShopBean> list) {
		final ShopHaveQRCodeGiftsFetch likeFetch = new ShopHaveQRCodeGiftsFetch();
		likeFetch.setParams(str);
		likeFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					int mFetcherSize = list.size();
					for (int i = 0; i < mFetcherSize; i++) {
						HashMap<Integer, Integer> mMap = likeFetch.getMap();
						// Shops missing from the gift map get 0; for example, a map holding only
						// shop 12 leaves shop 15 at 0 and gives shop 12 its mapped value.
						if (mMap.get(list.get(i).ShopID) == null) {
							list.get(i).HasGift = 0;
						} else {
							list.get(i).HasGift = mMap.get(list.get(i).ShopID);
						}
					}
					// The first page replaces whatever the adapter holds, so a type change does
					// not mix old and new shops.
					if (pageStart == 0) {
						mAdapter.clearn();
					}
					mAdapter.appendData(list);
					// Advanced only after a successful gift lookup, so the next doRequest asks for
					// the following page.
					pageStart++;
					WaitingView.hide();
				} else {
					WaitingView.hide();
				}
			}
		});
	}
}
