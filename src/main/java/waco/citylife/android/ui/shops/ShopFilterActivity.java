/*
 * Shows a paged list of shops narrowed by zone or business group, shop sub-type, sort order and an
 * optional name key, and opens a shop's detail page or a map of the loaded shops. Start-up reads
 * the filters from the intent extras, builds the list adapter whose doRequest asks the server for
 * the page in haveRequestPage, and then sets up the filter dialogs. Each response goes through
 * mControlHandler: a non-empty page first gets its gift flags from a second request in
 * ShopGiftList, then is appended and the page counter moves on. Picking a filter resets the
 * counter to 0, so the next response replaces the list instead of extending it. A local SQL query
 * over t_shops is built from the same filter fields and given to the adapter.
 */
package waco.citylife.android.ui.shops;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.ShopGroup;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.bean.ShopTypeChildBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetShopListByTypeFetch;
import waco.citylife.android.fetch.ShopHaveQRCodeGiftsFetch;
import waco.citylife.android.fetch.ShopsSearchFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.adapter.ShopListAdapter;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.tools.SingleSelectedDialog;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class ShopFilterActivity extends BaseActivity {

	/**
	 * Zero-based index of the next page to ask the server for; it grows by one after each appended
	 * page, and resetData sets it back to 0.
	 */
	private int haveRequestPage = 0;
	ShopsSearchFetch fetcher = new ShopsSearchFetch();
	GetShopListByTypeFetch netShopFetcher = new GetShopListByTypeFetch();
	ListView mListView;
	ShopListAdapter mAdapter;
	String mKey = "";
	int mZone = 0;
	int mShopType = 0;
	/**
	 * Sub-type code sent to the server with each page; it is 0 when the type dialog's first entry
	 * is chosen.
	 */
	int ChildTypeTag = 0;
	/**
	 * Sort choice from the order dialog (0, ORDER_PRICE or ORDER_HOT); getOrderBy maps it to the
	 * local ORDER BY, while mOrderString carries the server's sort field.
	 */
	int mOrder = 0;
	String mOrderString = "";
	int loadKey = 1;
	// 筛选控件
	TextView groupSp;
	TextView zoneSp;
	TextView orderSp;
	TextView typeSp;
	SingleSelectedDialog zoneSelDailog;
	SingleSelectedDialog orderSelDailog;
	SingleSelectedDialog groupSelDailog;
	SingleSelectedDialog typeSelDailog;
	RelativeLayout groupSpRly;
	RelativeLayout zoneSpRly;
	final int ORDER_PRICE = 1;// 排序-性价比
	final int ORDER_HOT = 2;// 排序 人气最高
	protected int pageSize = 20;

	TypeAdapter typeAdapter;
	/**
	 * Also picks the column getZoneFilterStr matches mZone against, and which of the two spinners
	 * initFilter shows.
	 */
	boolean fatherIsZone = true;// 按区域筛选（否则按商圈筛选）

	/**
	 * 全部
	 */
	int TYPE_ALL = 0;

	/**
	 * Message codes for mControlHandler, which runs each step of showing a fetched page.
	 */
	final int ACTION_SHOW_NOT_DATA_ALERT = 10001;
	final int ACTION_SHOW_GIFT_SHOP_DATA = 10002;
	final int ACTION_ADD_NETFETCH_DATA = 10003;

	@SuppressLint("HandlerLeak")
	Handler mControlHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Sent when a response is empty and the adapter holds no shops at all.
			if (msg.what == ACTION_SHOW_NOT_DATA_ALERT) {
				MMAlert.showNullShopAlert(mContext, null, null);
			}
			// Starts the gift lookup, whose success then sends ACTION_ADD_NETFETCH_DATA, so a
			// non-empty page is appended only after its gift flags are set.
			if (msg.what == ACTION_SHOW_GIFT_SHOP_DATA) {
				ShopGiftList(netShopFetcher.getShopIDString(),
						netShopFetcher.getList());
			}

			// Appends whatever the last page request returned, which may be an empty list, and
			// closes the waiting view that doRequest opened.
			if (msg.what == ACTION_ADD_NETFETCH_DATA) {
				mAdapter.appendData(netShopFetcher.getList());
				WaitingView.hide();
			}
		}
	};

	/**
	 * Parallel lists filled by getTypeChildList: index 0 is the parent type labelled 全部, and later
	 * entries pair each child code with its name, so one dialog position indexes both.
	 */
	List<Integer> types = new ArrayList<Integer>();
	List<String> typeChildNameList = new ArrayList<String>();
	boolean isSearchByKey = false; // 是否通过搜索条件得到的结果

	/**
	 * Adapter over the type code list; row labels come from ShopType.GetTypeStr by position.
	 */
	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public String getItem(int position) {
			return ShopType.GetTypeStr(position);
		}

		@Override
		public long getItemId(int location) {
			return types.get(location);
		}

		@Override
		public View getView(int location, View view, ViewGroup parent) {
			TextView textView = new TextView(mContext);
			textView.setText(getItem(location));
			return textView;
		}
	}

	/**
	 * Asks which shops on the current page have QR code gifts, copies the result onto the given
	 * beans, then lets mControlHandler append them; on failure it only hides the waiting view, so
	 * the page is not appended.
	 */
	public void ShopGiftList(String shopIds, final List<ShopBean> shops) {
		LogUtil.v(null, "get UID toString: " + shopIds);
		final ShopHaveQRCodeGiftsFetch likeFetch = new ShopHaveQRCodeGiftsFetch();
		likeFetch.setParams(shopIds);
		likeFetch.request(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					int mFetcherSize = shops.size();
					for (int i = 0; i < mFetcherSize; i++) {
						HashMap<Integer, Integer> mMap = likeFetch.getMap();
						// A shop absent from the gift map gets HasGift 0; otherwise it gets the
						// mapped value.
						if (mMap.get(shops.get(i).ShopID) == null) {
							shops.get(i).HasGift = 0;
						} else {
							shops.get(i).HasGift = mMap.get(shops.get(i).ShopID);
						}
					}
					mControlHandler.sendEmptyMessage(ACTION_ADD_NETFETCH_DATA);
					// Because the counter advances only here, a failed gift lookup leaves the same
					// page to be requested again.
					haveRequestPage += 1;
				} else {
					WaitingView.hide();
				}
			};
		});
	}

	@Override
	protected void OnCreateAfter() {
		this.setContentView(R.layout.shop_list_page);
		this.initTitle(getString(R.string.shop_list_page_title));
		// Extras must be read before the adapter is built, because getSql and the first request
		// use the filter fields they set.
		initParamsFromBundle();
		initViews();
		mListView = (ListView) findViewById(R.id.shop_list);
		mAdapter = new ShopListAdapter(mContext, getSql()) {
			@Override
			public void doRequest() {
				// Sends the current filters with the page index and page size; with
				// haveRequestPage 2 and pageSize 20, the server is asked for the third page of 20.
				WaitingView.show(ShopFilterActivity.this.mContext);
				netShopFetcher.setParams(mZone, mShopType, haveRequestPage,
						ShopFilterActivity.this.pageSize, ChildTypeTag, 0, mOrderString, mKey);
				netShopFetcher.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Binding listeners here relies on initFilter having created the dialogs;
						// search-by-key lists never bind them because their filter bar is hidden.
						if (!isSearchByKey) {
							initListener();
						}
						if (msg.what == 0) {
							// Page 0 means a first load or a filter change, so the old rows are
							// dropped before the new ones arrive.
							if (haveRequestPage == 0) {
								mAdapter.getList().clear();
							}
							int searchCount = netShopFetcher.getList().size();
							// An empty page with rows already shown still goes through
							// ACTION_ADD_NETFETCH_DATA, which appends the empty page and hides the
							// waiting view; the no-data alert is only for an empty list.
							if (searchCount <= 0) {
								WaitingView.hide();
								if (mAdapter.getCount() <= 0) {
									mControlHandler
											.sendEmptyMessage(ACTION_SHOW_NOT_DATA_ALERT);
								} else {
									mControlHandler
											.sendEmptyMessage(ACTION_ADD_NETFETCH_DATA);
								}
							} else {
								LogUtil.v(ShopFilterActivity.TAG, "mAdapter.appendData");
								try {
									mControlHandler
											.sendEmptyMessage(ACTION_SHOW_GIFT_SHOP_DATA);
								} catch (Exception e) {
									e.printStackTrace();
									mControlHandler
											.sendEmptyMessage(ACTION_ADD_NETFETCH_DATA);
									// If queuing the gift step throws, the page is appended
									// without gift flags, and the counter is advanced here
									// instead.
									haveRequestPage += 1;
								}

							}
						} else {
							WaitingView.hide();
						}
					}
				});
			}
		};
		LogUtil.i(TAG, getSql());
		mAdapter.setImageFetcher(getSupportFragmentManager());
		mAdapter.mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
		mAdapter.initListView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    ShopBean bean = mAdapter.getItem(position);
			    if (bean != null) {
				Intent intent = new Intent(mContext, ShopDetailActivity.class);
				// The detail screen gets the shop id and the bean serialized by toString, with its
				// ShopType set to the list's parent type.
				bean.ShopType = mShopType;
				intent.putExtra("SHOP_ID",bean.ShopID);
				intent.putExtra("ShopCacheData",bean.toString());
				mContext.startActivity(intent);
			    }
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes for any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					((ShopListAdapter) mAdapter).mImageFetcher.setPauseWork(true);
				} else {
					((ShopListAdapter) mAdapter).mImageFetcher.setPauseWork(false);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The first request is issued before initFilter runs; the response handler's initListener
		// call binds the dialogs that initFilter builds.
		mAdapter.request();
		if (!isSearchByKey) {
			initFilter();// 初始化筛选项
		} else {
			SetFilterInvisible();
		}

		final Button mapsBtn = (Button) this.findViewById(R.id.maps);
		mapsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loaded shops are handed to the map screen through CacheDataPools under
				// ShopLocationActivity's simple name; an empty list shows a toast instead.
				if (mAdapter.getList().size() != 0) {
					CacheDataPools.put(ShopLocationActivity.class.getSimpleName(), mAdapter.getList());
					Intent intent = new Intent(mContext, ShopLocationActivity.class);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "当前商户数据为空，无法显示地图", 0).show();
				}
			}
		});

		final Button backBtn = (Button) this.findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 隐藏filter
	 */
	private void SetFilterInvisible() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.spinner_layout);
		mLayout.setVisibility(View.GONE);
	}

	/**
	 * Reads the cached shop type tree; a missing, empty or unparsable value yields an empty list.
	 */
	private List<ShopTypeBean> getSharePrefs() {
		String info = SharePrefs.get(SystemConst.appContext, "key_shop_type_list", "");
		List<ShopTypeBean> mList = new ArrayList<ShopTypeBean>();
		try {
			if (!StringUtil.isEmpty(info)) {
				mList = ShopTypeBean.initDataFromString(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Rebuilds the two type lists from the children of the first cached entry whose TypeCode
	 * equals mShopType; with no match, only the 全部 entry remains.
	 */
	private void getTypeChildList(int type) {
		List<ShopTypeBean> mList = getSharePrefs();
		int size = mList.size();
		types.clear();
		typeChildNameList.clear();
		TYPE_ALL = mShopType;
		types.add(mShopType);
		typeChildNameList.add("全部");
		for (int i = 0; i < size; i++) {
			ShopTypeBean mBean = mList.get(i);
			if (mBean.TypeCode != mShopType) {
				continue;
			}
			int count = mBean.childList.size();
			for (int j = 0; j < count; j++) {
				ShopTypeChildBean tBean = mBean.childList.get(j);
				typeChildNameList.add(tBean.CodeName);
				types.add(tBean.CodeID);
			}
			break;
		}
	}

	private void initViews() {
		groupSp = (TextView) findViewById(R.id.shop_group);
		zoneSp = (TextView) findViewById(R.id.shop_zone);
		typeSp = (TextView) findViewById(R.id.shop_type);
		orderSp = (TextView) findViewById(R.id.filters);
		groupSpRly = (RelativeLayout) findViewById(R.id.shop_group_rly);
		zoneSpRly = (RelativeLayout) findViewById(R.id.shop_zone_rly);
	}

	private void initFilter() {
		zoneSelDailog = new SingleSelectedDialog(zoneSp, mContext,
				ShopGroup.zoneName);
		groupSelDailog = new SingleSelectedDialog(groupSp, mContext,
				ShopGroup.groupName);
		orderSelDailog = new SingleSelectedDialog(orderSp, mContext,
				R.array.shop_filter);
		typeSelDailog = new SingleSelectedDialog(typeSp, mContext, typeChildNameList);
		// Only one of the zone and group spinners is shown, matching how getZoneFilterStr reads
		// mZone.
		if (fatherIsZone) {
			groupSpRly.setVisibility(View.GONE);
			zoneSpRly.setVisibility(View.VISIBLE);
		} else {
			zoneSpRly.setVisibility(View.GONE);
			groupSpRly.setVisibility(View.VISIBLE);
			try {
				// Any failure mapping mZone to a group position is ignored, and the dialog keeps
				// its default selection.
				int pos = ShopGroup.getPosition(mZone);
				groupSelDailog.setSelection(pos);
			} catch (Exception e) {
			}

		}
		typeSelDailog.setSelection(types.indexOf(mShopType));
	}

	void initListener() {
		typeSelDailog.setListener(new SingleSelectedDialog.OnItemListener() {
			@Override
			public void onItemSelect(String value, int position) {
				// Position 0 is the 全部 entry and is sent as child tag 0; other positions index the
				// same types list that the labels came from.
				if (position == 0) {
					ChildTypeTag = 0;
				} else {
					ChildTypeTag = types.get(position);
				}
				resetData();
				mAdapter.request();
			}

		});
		zoneSelDailog.setListener(new SingleSelectedDialog.OnItemListener() {
			@Override
			public void onItemSelect(String value, int position) {
				// Position 0 clears the zone filter, since getZoneFilterStr ignores mZone 0.
				if (position != 0) {
					mZone = ShopGroup.zonecode.get(position);
				} else {
					mZone = 0;
				}
				resetData();
				mAdapter.request();
			}
		});
		groupSelDailog.setListener(new SingleSelectedDialog.OnItemListener() {
			@Override
			public void onItemSelect(String value, int position) {
				if (position != 0) {
					mZone = ShopGroup.getCode(position);
				} else {
					mZone = 0;
				}
				resetData();
				mAdapter.request();
			}
		});
		this.orderSelDailog.setListener(new SingleSelectedDialog.OnItemListener() {
			@Override
			public void onItemSelect(String value, int position) {
				// Positions line up with ORDER_PRICE and ORDER_HOT, so mOrder drives the local
				// ORDER BY while mOrderString names the server's sort field.
				mOrder = position;
				if (position == 0) {
					mOrderString = "";
				}
				if (position == 1) {
					mOrderString = "AvgPrice";
				}
				if (position == 2) {
					mOrderString = "HotNum";
				}
				resetData();
				mAdapter.request();
			}
		});

	}

	/**
	 * Only the page counter and scroll position are reset; the next response sees page 0 and
	 * clears the adapter's list.
	 */
	public void resetData() {
		haveRequestPage = 0;
		mListView.scrollTo(0, 0);
	}

	/**
	 * Builds the local query over t_shops, always limited to the current city by a prefix of
	 * CURRENT_ZONE_ID (for example 350200 / 100 gives ZONEID LIKE '3502%'), then ANDed with the
	 * non-empty key, zone and type clauses, the order and two LIMIT placeholders.
	 */
	protected String getSql() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM t_shops ");
		String key = getKeyFilterStr();
		String zone = getZoneFilterStr();
		String type = getTypeFilterStr();
		buffer.append(" WHERE");
		buffer.append(" ZONEID LIKE '"
				+ (SystemConst.CURRENT_ZONE_ID / 100 + "%") + "'");
		if ("".equals(key) && "".equals(zone) && "".equals(type)) {
			buffer.append(getOrderBy());
			buffer.append(" LIMIT ?,? ");
		} else {
			buffer.append(" AND " + key);
			// AND separators go only between two non-empty clauses; with key and zone both empty,
			// the type clause follows the leading AND directly.
			if (!"".equals(key) && !"".equals(zone)) {
				buffer.append(" AND ");
			}
			buffer.append(zone);
			if (("".equals(key) && "".equals(zone)) || "".equals(type)) {

			} else {
				buffer.append(" AND ");
			}
			buffer.append(type);
			buffer.append(getOrderBy());
			buffer.append(" LIMIT ?,? ");
		}
		return buffer.toString();
	}

	/**
	 * 满足筛选条件的商户查询语句
	 */
	protected String getSearchCountSql() {
		// Uses the same clauses as getSql, but when any filter clause is non-empty the ORDER BY
		// and LIMIT are left off.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM t_shops ");
		String key = getKeyFilterStr();
		String zone = getZoneFilterStr();
		String type = getTypeFilterStr();
		buffer.append(" WHERE");
		buffer.append(" ZONEID LIKE '"
				+ (SystemConst.CURRENT_ZONE_ID / 100 + "%") + "'");
		if ("".equals(key) && "".equals(zone) && "".equals(type)) {
			buffer.append(getOrderBy());
			buffer.append(" LIMIT ?,? ");
		} else {
			buffer.append(" AND " + key);
			if (!"".equals(key) && !"".equals(zone)) {
				buffer.append(" AND ");
			}
			buffer.append(zone);
			if (("".equals(key) && "".equals(zone)) || "".equals(type)) {

			} else {
				buffer.append(" AND ");
			}
			buffer.append(type);
			LogUtil.v(TAG, buffer.toString());
		}
		return buffer.toString();
	}

	/**
	 * Maps mOrder to the local sort: 1 sorts by price, 2 by popularity then stars, and anything
	 * else by recommendation level, stars and price, all descending.
	 */
	private String getOrderBy() {
		StringBuffer buffer = new StringBuffer(" ORDER BY ");
		switch (mOrder) {
		case ORDER_PRICE:
			buffer.append("AvgPrice DESC");
			break;
		case ORDER_HOT:
			buffer.append("HotNum DESC,StarNum DESC");
			break;
		default:
			buffer.append("RecommendedLevel desc,StarNum DESC,AvgPrice DESC");
			break;
		}
		buffer.append(" ");
		return buffer.toString();
	}

	/**
	 * With no extras the defaults stay: empty key, zone and type 0, zone mode, and empty type
	 * lists.
	 */
	private void initParamsFromBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			mKey = bundle.getString("KEY");
			mZone = bundle.getInt("ZONE");
			mShopType = bundle.getInt("TYPE");
			isSearchByKey = bundle.getBoolean("SearchByKey");
			fatherIsZone = bundle.getBoolean("Parent");
			String title = bundle.getString("title");
			if (!StringUtil.isEmpty(title)) {
				initTitle(title);
			}
			getTypeChildList(mShopType);
		}
	}

	/**
	 * A null key gives no clause; otherwise the shop name must contain the key anywhere.
	 */
	String getKeyFilterStr() {
		if (mKey == null) {
			return "";
		}
		// 转义单引号，防止拼接出错误的SQL
		return " ShopName LIKE '%" + mKey.replace("'", "''") + "%'";
	}

	/**
	 * Zone mode matches the id anywhere in ZoneID; group mode wraps it in commas, so group 5
	 * matches ,5, in GroupIDList but not ,15,.
	 */
	String getZoneFilterStr() {
		if (mZone == 0) {
			return "";
		}
		if (fatherIsZone) {
			return " ZoneID LIKE '%" + mZone + "%'";
		} else {
			return " GroupIDList LIKE '%" + "," + mZone + "," + "%'";
		}
	}

	/**
	 * Type 0 adds no clause; a type equal to TYPE_ALL is matched in ShopTypeIDList and any other
	 * in ShopTagIDList, both comma-delimited.
	 */
	String getTypeFilterStr() {
		if (mShopType == 0) {
			return "";
		}
		if (mShopType == TYPE_ALL) {
			return " ShopTypeIDList LIKE  '%" + "," + mShopType + "," + "%' ";
		} else
			return " ShopTagIDList LIKE  '%" + "," + mShopType + "," + "%' ";
	}

	/**
	 * Lets the image fetcher run its tasks again after onPause told it to stop early.
	 */
	public void onResume() {
		super.onResume();
		((ShopListAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Stops pending image work early and writes the image cache out while the screen is hidden;
	 * onDestroy later closes it.
	 */
	public void onPause() {
		super.onPause();
		((ShopListAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((ShopListAdapter) mAdapter).mImageFetcher.flushCache();
	}

	public void onDestroy() {
		super.onDestroy();
		((ShopListAdapter) mAdapter).mImageFetcher.closeCache();
	}
}
