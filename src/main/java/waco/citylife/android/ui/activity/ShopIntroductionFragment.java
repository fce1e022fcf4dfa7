/*
 * Shows a pull-to-refresh list of shops near a location, with a header of shop-type shortcuts and
 * an optional advert banner. requestShops loads shops through IntroductionFetch, and ShopGiftList
 * can first merge per-shop gift flags from ShopHaveQRCodeGiftsFetch; the loaded shops kept in
 * mfetchList are then handed to the adapter ten at a time by initData. A pull refresh runs
 * GetDataTask, whose background fetch is passed back to mHandler as REFRESH_INTRODUCTION_LIST. The
 * same handler shows the advert once DownLoadBitmapTask has downloaded its bitmap. The paging
 * counters, mfetchList and the adapter are shared by all these paths.
 */
package waco.citylife.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.ShopADBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.ShopDynamicBean;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetShopTypeListFetch;
import waco.citylife.android.fetch.IntroductionFetch;
import waco.citylife.android.fetch.ShopHaveQRCodeGiftsFetch;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.ui.activity.newview.RefreshableView;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.shops.SearchDetailActivity;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.shops.ShopFilterActivity;
import waco.citylife.android.ui.shops.ShopLocationActivity;
import com.brabetix.bitmapfetch.BitmapLoader;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class ShopIntroductionFragment extends Fragment implements
		RefreshableView.RefreshListener {
	private static final String TAG = "ShopIntroductionFragment";

	int mCurCheckPosition = 2;

	ListView listView;
	IntroductionAdapter mAdapter;

	Context mContext;

	boolean mDualPane;
	IntroductionFetch mFetch;

	protected static final int ASY_REFRESH_CHANGED_CITY = 2;
	LinearLayout mTypeLinearLayout;

	int diswidth;

	LinearLayout.LayoutParams params;

	private RefreshableView mRefreshableView;

	/**
	 * Copied from the activity's static location when the fragment is constructed, and read again
	 * in onResume so later location updates reach requestShops.
	 */
	private LocationTempBean mLocation = IntroductionFragActivity.mLocation;

	int spacing;
	boolean isFirst = true;

	private Bitmap mBitmap = null;

	protected static final int CLOSE_SHOP_AD = 3;
	protected static final int DOWNLOAD_AD_IMAGE = 4;
	/**
	 * Cleared by the close button, so an advert downloaded later is not shown again.
	 */
	private boolean isshowAD = true;
	private ShopADBean shopad = new ShopADBean();

	protected final int REFRESH_INTRODUCTION_LIST = 0;
	private final int LIST_FINISH_REFRESH = 1;

	public ShopIntroductionFragment() {
	}

	/**
	 * Handles four message codes: a finished pull refresh, the end of the first load, a city
	 * change, and a downloaded advert bitmap. Each branch checks msg.what on its own, so one
	 * message runs only its matching branch.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.v("ShopIntroductionFragment", " handler获取的msg=" + msg);
			if (msg.what == REFRESH_INTRODUCTION_LIST) {
				// The refresh result is shown with gift flags when the fetch gave a shop-ID
				// string; Action 0 makes ShopGiftList replace the adapter contents and stop the
				// refresh animation without adding to mfetchList.
				if (!StringUtil.isEmpty(mAsyFetcher.getShopIDString())) {
					ShopGiftList(mAsyFetcher.getShopIDString(),
							mAsyFetcher.getData(), 0);
				} else {
					mAdapter.clearn();
					mAdapter.appendData(mAsyFetcher.getData());
					mAdapter.setFootViewGone();
					mRefreshableView.finishRefresh();
				}
			}
			if (msg.what == LIST_FINISH_REFRESH) {
				mAdapter.notifyDataSetChanged();
				mRefreshableView.finishRefresh();
			}
			if (msg.what == ASY_REFRESH_CHANGED_CITY) {
				try {
					// Jumps to the top, reloads the shop types and advert for the current zone,
					// then starts a refresh; if any step throws, the refresh animation is still
					// stopped.
					if (listView.getChildCount() > 0) {
						listView.setSelection(0);
					}
					getshoptype();
					mRefreshableView.refresh();
				} catch (Exception e) {
					mRefreshableView.finishRefresh();
				}
			}
			if (msg.what == DOWNLOAD_AD_IMAGE) {
				if (isshowAD) {
					adimage.setImageBitmap(mBitmap);
					adgallery.setVisibility(View.VISIBLE);
					// Keeps the banner's 640:100 aspect ratio at full screen width; for example, a
					// 720 px wide display gives 720 * 100 / 640 = 112 px of height after integer
					// division.
					RelativeLayout.LayoutParams mparam = new RelativeLayout.LayoutParams(
							diswidth, diswidth * 100 / 640);
					adimage.setLayoutParams(mparam);

					adimage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext,
									WebViewActivity.class);
							intent.putExtra("mUrl", shopad.ADUrl);
							intent.putExtra("Flag", 1);
							intent.putExtra("Title", "访问网站");
							mContext.startActivity(intent);
						}
					});

					closeAD.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							isshowAD = false;
							adgallery.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	};
	private View adgallery;
	private ImageView adimage;
	private ImageView closeAD;

	/**
	 * Builds a separate fragment whose arguments carry the advert's URL and icon URL under the
	 * keys "adAD" and "adicon". It is an instance method, so a caller needs an existing fragment
	 * to call it.
	 */
	public ShopIntroductionFragment newinstance(ShopADBean shopadbean) {
		ShopIntroductionFragment introfragment = new ShopIntroductionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adAD", shopadbean.ADUrl);
		bundle.putString("adicon", shopadbean.IconUrl);
		introfragment.setArguments(bundle);
		return introfragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.introduction_page, container,
				false);

		listView = (ListView) root.findViewById(R.id.msg_list);

		mContext = getActivity();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		diswidth = display.getWidth();
		// Sizes each type shortcut from the screen width. For a 720 px display, itemwidth = 720 *
		// 17 / 63 = 194 and spacing = 194 / 8 = 24.
		itemwidth = diswidth * 17 / 63;
		spacing = itemwidth / 8;

		// The adapter calls doRequest when it needs data, and this override sends that request to
		// requestShops with the current location.
		mAdapter = new IntroductionAdapter(getActivity()) {
			protected void doRequest() {
				requestShops(mLocation);
			}
		};
		mRefreshableView = (RefreshableView) root.findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);

		mAdapter.setImageFetcher(getActivity().getSupportFragmentManager());
		mAdapter.mImageFetcher.setImageFadeIn(false);
		
		mAdapter.initListView(listView);
		
		LogUtil.v("ShopIntroductionFragment", "onCreateView");

		// Paging restarts whenever the view is rebuilt. If shops are already held in mfetchList,
		// they are paged again from the start without a network request.
		pageSize = 0;
		pageStart = 0;
		if (mfetchList.size() > 0) {
			initData();
		} else {
			mAdapter.doRequest();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerCount = listView.getHeaderViewsCount();
				// Adapter positions do not include the list's header views, so the header count is
				// removed before the bean is looked up.
				position = position - headerCount;
				int size = mAdapter.getCount();
				if (position >= 0 && position < size) {
					ShopBean bean = mAdapter.getItem(position);
					Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
					intent.putExtra("SHOP_ID", bean.ShopID);
					intent.putExtra("ShopCacheData", bean.toString());
					getActivity().startActivity(intent);
				} else if (position == size) {
					int mStatus = mAdapter.mStatus;
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused during a fling and resumed for any other scroll state,
				// so the list does not decode bitmaps while it moves fast.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					((IntroductionAdapter) mAdapter).mImageFetcher
							.setPauseWork(true);
				} else {
					((IntroductionAdapter) mAdapter).mImageFetcher
							.setPauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The maps button belongs to the host activity's layout, not to this fragment's root view.
		Button mapsBtn = (Button) getActivity().findViewById(R.id.maps);
		mapsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mAdapter.getBeanList().size() != 0) {
					// The shop list goes through CacheDataPools under ShopLocationActivity's
					// simple name rather than through the Intent, so the map screen has to read it
					// from there.
					CacheDataPools.put(ShopLocationActivity.class.getSimpleName(),
							mAdapter.getBeanList());
					Intent intent = new Intent(mContext, ShopLocationActivity.class);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "当前商户数据为空，无法显示地图", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return root;
	}

	/**
	 * Requests the shop-type list for SystemConst.CURRENT_ZONE_ID. On success it replaces shopad,
	 * which the banner's click listener also reads, and downloads the icon only when both the
	 * advert URL and the icon URL are non-empty.
	 */
	private void getshoptype() {
		final GetShopTypeListFetch mfetch = new GetShopTypeListFetch();
		mfetch.clearn();
		mfetch.setParams(SystemConst.CURRENT_ZONE_ID);
		mfetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					shopad = mfetch.getAD();
					if (!StringUtil.isEmpty(shopad.ADUrl)
							&& !StringUtil.isEmpty(shopad.IconUrl)) {
						DownLoadBitmapTask bitmapadtask = new DownLoadBitmapTask();
						bitmapadtask.execute(shopad.IconUrl);
					}
				}
			}
		});

	}

	/**
	 * Inflates the list header, wires its search box to SearchDetailActivity, and binds the advert
	 * views and the type shortcuts inside it.
	 */
	private View initHeadView() {
		View headView1 = LayoutInflater.from(mContext).inflate(
				R.layout.shop_intro_page_header, null);
		RelativeLayout mSearchRly = (RelativeLayout) headView1
				.findViewById(R.id.search_rly);
		mSearchRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchDetailActivity.class);
				startActivity(intent);
			}
		});

		initShopAD(headView1);

		initShopType(headView1);
		return headView1;
	}

	private void initShopAD(View headView1) {
		adgallery = headView1.findViewById(R.id.shoptype_sc_gallery);
		adimage = (ImageView) headView1.findViewById(R.id.shoptype_sc_image);
		closeAD = (ImageView) headView1.findViewById(R.id.shoptype_sc_close);
	}

	private void initShopType(View Header) {
		LogUtil.v("SearchFragment", "initShopType()");

		mTypeLinearLayout = (LinearLayout) Header
				.findViewById(R.id.shop_type_layout);

		// The item height is two thirds of the width; with itemwidth 194 and spacing 24 this gives
		// 194 x 129 px with 12 px margins on the left and right.
		params = new LinearLayout.LayoutParams(itemwidth, itemwidth * 2 / 3);
		params.topMargin = 3;
		params.bottomMargin = 3;
		params.rightMargin = spacing / 2;
		params.leftMargin = spacing / 2;

		setChildLayoutParams();

		if (IntroductionFragActivity.mTypeList != null) {
			setTypeImageView(IntroductionFragActivity.mTypeList);
		}
	}

	/**
	 * 设置TYPE控件属性
	 */
	private void setChildLayoutParams() {
		int count = mTypeLinearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView view = (ImageView) mTypeLinearLayout.getChildAt(i);
			view.setLayoutParams(params);
		}
	}

	private void setTypeView(List<ShopTypeBean> list) {
		int mTypeListSize = list.size();
		for (int i = 0; i < mTypeListSize; i++) {
			ShopTypeBean shopTypeBean = list.get(i);
			View view = initTypeView(shopTypeBean, i, mTypeListSize);
			mTypeLinearLayout.addView(view, params);
		}
	}

	/**
	 * 获取类别列表，修改图片ID
	 * 
	 * @param list
	 */
	private void setTypeImageView(List<ShopTypeBean> list) {
		// Relies on the layout already holding at least list.size() ImageView children; it styles
		// them in order and does not create new ones.
		int count = list.size();
		for (int i = 0; i < count; i++) {
			ShopTypeBean bean = list.get(i);
			ImageView view = (ImageView) mTypeLinearLayout.getChildAt(i);
			if (!StringUtil.isEmpty(bean.IconUrl)) {
				((IntroductionAdapter) mAdapter).mImageFetcher.loadImage(bean.IconUrl, view,
						7);
			}
			// The view id, not the list index, carries the type into the click handler, so only
			// the first five positions get a searchable type id.
			setImageTagId(view, i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.v("ShopIntroductionFragment", " 搜索栏点击监听");
					int id = v.getId();
					searchByType(id);
				}
			});
		}
	}

	/**
	 * Placeholder icons indexed by position, in the same order as the ids set by setImageTagId:
	 * bar, KTV, movie, sauna, eat.
	 */
	int[] imageResources = new int[] { R.drawable.shoptype_bar,
			R.drawable.shoptype_ktv, R.drawable.shoptype_movie,
			R.drawable.shoptype_sanna, R.drawable.shoptype_eat, };

	int itemwidth = 0;

	/**
	 * 
	 * @param bean
	 *            对象
	 * @param position
	 *            对象index
	 * @param size
	 *            数组长度
	 */
	private ImageView initTypeView(final ShopTypeBean bean, int position, int size) {
		ImageView shopTypeImage = new ImageView(mContext);
		// 设置图片的伸缩属性
		shopTypeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		shopTypeImage.setImageResource(imageResources[position]);
		if (!StringUtil.isEmpty(bean.IconUrl)) {
			((IntroductionAdapter) mAdapter).mImageFetcher.loadImage(bean.IconUrl, shopTypeImage,
					7);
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
	 * Maps index 0 to 4 onto the ShopType constants; any other index leaves the view's id
	 * unchanged.
	 */
	private void setImageTagId(ImageView shopTypeImage, int j) {
		switch (j) {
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
	 * 
	 * @param id
	 *            类型ID
	 */
	private void searchByType(int id) {
		Intent intent = new Intent(getActivity(), ShopFilterActivity.class);
		intent.putExtra("TYPE", id);
		intent.putExtra("Parent", true);
		startActivity(intent);
	}

	/**
	 * Action 1 is the first load: the flagged list is also added to mfetchList for paging. Action
	 * 0 is a pull refresh that only ends the refresh animation. In both cases the adapter contents
	 * are replaced by list.
	 */
	public void ShopGiftList(String shopIdString,
			final List<ShopDynamicBean> list, final int Action) {
		try {
			final ShopHaveQRCodeGiftsFetch likeFetch = new ShopHaveQRCodeGiftsFetch();
			likeFetch.setParams(shopIdString);
			likeFetch.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						HashMap<Integer, Integer> mMap;
						int mFetcherSize = list.size();
						for (int i = 0; i < mFetcherSize; i++) {
							mMap = likeFetch.getMap();

							// A shop that has no entry in the gift map gets HasGift 0; otherwise
							// it takes the mapped value.
							if (mMap.get(list.get(i).ShopID) == null) {
								list.get(i).HasGift = 0;
							} else {
								list.get(i).HasGift = mMap.get(list.get(i).ShopID);
							}
						}
						mAdapter.clearn();
						mAdapter.appendData(list);
						if (Action == 1) {
							mfetchList.addAll(list);
							mAdapter.setFootViewGone();
						}
						if (Action == 0) {
							mAdapter.setFootViewGone();
							mRefreshableView.finishRefresh();
						}
					} else {
						WaitingView.hide();
						mRefreshableView.finishRefresh();
					}
				}
			});
		} catch (Exception e) {
			// If setting up the request throws, the shops are still shown, just without gift
			// flags.
			e.printStackTrace();
			mAdapter.clearn();
			mAdapter.appendData(list);

			if (Action == 1) {
				mfetchList.addAll(list);
				mAdapter.setFootViewGone();
			} else if (Action == 0) {
				mRefreshableView.finishRefresh();
			}
		}
	}

	private void requestShops(LocationTempBean location) {
		LogUtil.v("ShopIntroductionFragment", "calling requestShops(location) ");
		// Status 1 marks a request in progress. initData later sets 3 or 6 once data is paged.
		mAdapter.setRequestStatus(1);
		mFetch = new IntroductionFetch();

		// With no location, the request falls back to fixed coordinates, so the list still loads.
		if (location == null) {
			lat = 24.482;
			lng = 118.124;
			LogUtil.v(getTag(), "location is null");
		} else {
			lat = location.lat;
			lng = location.lng;
		}
		mFetch.setParamters(lat, lng, 1);
		// pageSize is 0 only before the first page is shown, so the network is queried once. Later
		// calls from the adapter page through mfetchList instead.
		if (pageSize == 0) {
			mFetch.request(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						WaitingView.hide();
						if (!StringUtil
								.isEmpty(mFetch.getShopIDString())) {
							ShopGiftList(mFetch.getShopIDString(),
									mFetch.getShopList(), 1);
						} else {
							mAdapter.clearn();
							mAdapter.appendData(mFetch.getShopList());
							mAdapter.setFootViewGone();
							mRefreshableView.finishRefresh();
						}

						// Posted in both branches, so the adapter is redrawn and the refresh
						// animation stopped after every successful load.
						mHandler.sendEmptyMessage(LIST_FINISH_REFRESH);
					} else
						WaitingView.hide();
				}
			});
		} else {
			initData();
		}
	}
	ArrayList<ShopDynamicBean> sort = new ArrayList<ShopDynamicBean>();

	/**
	 * Moves shops from sort into mfetchList, interleaving them by type in the order of the
	 * activity's type list. In each pass, every type takes the first shop that matches it. If the
	 * last type finds no match, the last remaining shop is taken anyway, so each pass removes at
	 * least one shop. Example: types [A, B] and sort [b1, a1, a2] give a1 and b1 in the first pass
	 * and a2 in the second.
	 */
	public void MySort() {
		while (sort.size() != 0) {
			int mTypeSize;
			if (IntroductionFragActivity.mTypeList != null) {
				mTypeSize = IntroductionFragActivity.mTypeList.size();
				int type = 0;
				for (int i = 0; i < mTypeSize; i++) {
					type = IntroductionFragActivity.mTypeList.get(i).TypeCode;
					int sortListSize = sort.size();
					for (int j = 0; j < sortListSize; j++) {
						ShopDynamicBean beans = new ShopDynamicBean();
						beans = sort.get(j);
						if (beans.ShopType == type) {
							mfetchList.add(beans);
							sort.remove(j);
							break;
						}else if(j+1 == sortListSize && i+1 == mTypeSize){
							 mfetchList.add(beans);
							 sort.remove(j);
							 break;
						}
					}
				}
			}
		}
		initData();
	}

	/**
	 * 保存缓存数据
	 */
	private void setCacheData() {
		// Stores name, keyword, ratings, distance and hotness of each loaded shop as a JSON array
		// under the current zone id. If a field fails to serialize, the partial object is still
		// added.
		JSONArray array = new JSONArray();
		int count = mfetchList.size();
		for (int i = 0; i < count; i++) {
			JSONObject object = new JSONObject();
			ShopDynamicBean bean = mfetchList.get(i);
			try {
				object.put("ShopName", bean.ShopName);
				object.put("Keyword", bean.Keyword);
				object.put("EnvironmentNum", bean.EnvironmentNum);
				object.put("ServiceNum", bean.ServiceNum);
				object.put("MoodNum", bean.MoodNum);
				object.put("Distance", bean.Distance);
				object.put("HotNum", bean.HotNum);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(object);
		}
		SharePrefs.set(mContext,
				String.valueOf(SystemConst.CURRENT_ZONE_ID), array.toString());

	}

	int pageSize = 0;
	int pageStart = 0;
	double lat = 0, lng = 0;
	List<ShopDynamicBean> mfetchList = new ArrayList<ShopDynamicBean>();

	boolean cacheCleanFlag = true;
	AsyncIntroductionFetch mAsyFetcher = new AsyncIntroductionFetch();

	/**
	 * Hands mfetchList to the adapter in pages of ten. For 25 shops, the calls append items 0 to
	 * 9, then 10 to 19, then 20 to 24: on the third call pageStart + 11 = 31 >= 25, so pageSize
	 * jumps to 25. pageStart advances once for each copied item.
	 */
	protected void initData() {
		LogUtil.v(getTag(), "mFetchList size: " + mfetchList.size() + " pageStart: "
				+ pageStart + " pageSize: " + pageSize);

		int mFetchListSize = mfetchList.size();
		if (mFetchListSize > 10) {
			List<ShopDynamicBean> catchList = new ArrayList<ShopDynamicBean>();
			if (pageStart + 11 >= mFetchListSize) {
				pageSize = mfetchList.size();
			} else {
				pageSize += 10;
			}
			for (int i = pageStart; i < pageSize; i++) {
				if (i < mFetchListSize) {
					catchList.add(mfetchList.get(i));
					pageStart++;
				}
			}
			// Only the first page replaces what the adapter already shows. Later pages are
			// appended.
			if (cacheCleanFlag) {
				cacheCleanFlag = false;
				mAdapter.clearn();
			}
			mAdapter.appendData(catchList);
		} else {
			// Ten shops or fewer are appended in one go, and only the first time.
			if (pageSize == 0) {
				pageSize = mFetchListSize;
				mAdapter.appendData(mfetchList);
			}
			mAdapter.setRequestStatus(3);
		}
		// Status 6 marks everything as shown. It is also set when the list is empty, since
		// pageSize and the size are then both 0.
		if (pageSize == mFetchListSize) {
			mAdapter.setRequestStatus(6);
		}
		WaitingView.hide();
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Runs the dynamic-list fetch on a worker thread. The result stays in mAsyFetcher, and
			// onPostExecute tells the main-thread handler to read it.
			mAsyFetcher.getDynamicList(lat, lng, 1);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mHandler.sendEmptyMessage(REFRESH_INTRODUCTION_LIST);
		}
	}
	
 	/**
 	 * Resets paging and empties both lists and the adapter, so the next request starts from a
 	 * blank screen.
 	 */
 	private void cleanData() {
 		pageSize = 0;
 		pageStart = 0;
 		sort.clear();
 		mfetchList.clear();
 		mAdapter.clearn();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FRAGMENT.CITYCHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.ALLFRAGMENT.CITYCHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FRAGMENT.SHOPTYPE.CITYCHANGED");
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocation = IntroductionFragActivity.mLocation;
		((IntroductionAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
		LogUtil.v("ShopIntroductionFragment", "Resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		((IntroductionAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((IntroductionAdapter) mAdapter).mImageFetcher.flushCache();
		LogUtil.v(getTag(), "onPause");
	}

	@Override
	public void onDestroy() {
		try {
			((IntroductionAdapter) mAdapter).mImageFetcher.closeCache();
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class DownLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap;
			try {
				// Only the first URL is used. No URL, a bad URL or a failed download yields null,
				// and onPostExecute then shows a toast instead of posting DOWNLOAD_AD_IMAGE.
				int count = params.length;
				if (count > 0) {
					String urlString = params[0];
					URL u = new URL(urlString);
					bitmap = BitmapLoader.downloadImage(u);
				} else {
					return null;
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
				return;
			}
			// The bitmap is kept in a field because the handler message carries no payload.
			mBitmap = res;
			mHandler.sendEmptyMessage(DOWNLOAD_AD_IMAGE);
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		try {
			// If the task cannot be started, the refresh animation is stopped so the list does not
			// stay stuck in the refreshing state.
			new GetDataTask().execute();
		} catch (Exception e) {
			mRefreshableView.finishRefresh();
		}
		
	}
}
