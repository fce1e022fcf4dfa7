/*
 * Lets the user search shops in the current city and pick one, which is returned to the caller.
 * Intent extras set the starting keyword, zone and shop type. getSql turns these into a paged SQL
 * query, which the adapter's doRequest sends through ShopsSearchFetch, appending each returned
 * page to the list. The search button replaces the keyword, clears the list and page count, and
 * requests again. Tapping a row ends the activity with result code 2, carrying ShopID and
 * ShopName, while the adapter's image fetcher follows scrolling and the activity lifecycle.
 */
package waco.citylife.android.ui.weibotrends;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.ShopsSearchFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.adapter.ShopListAdapter;
import waco.citylife.android.ui.tools.WaitingView;

public class SearchShop2ActionActivity extends BaseActivity {
	/**
	 * Count of pages loaded so far; it gives the offset of the next request, and resetData sets it
	 * back to 0.
	 */
	private int haveRequestPage = 0;
	private int lastItem;
	ShopListAdapter mAdapter;
	ShopsSearchFetch fetcher = new ShopsSearchFetch();
	ListView mListView;
	EditText mSearchContent;
	String mKey = null;
	String mZone = null;
	int mShopType = 0;
	int mOrder = 0;
	int loadKey = 1;
	final int ORDER_PRICE = 1;
	final int ORDER_HOT = 2;
	protected int pageSize = 20;

	@Override
	protected void OnCreateAfter() {
		setContentView(R.layout.action_searchshop_page);
		// Must run before mAdapter.request below, because getSql reads the fields it sets.
		initParamsFromBundle();
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.shop_list);
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mAdapter = new ShopListAdapter(mContext) {
			@Override
			public void doRequest() {
				WaitingView.show(mContext);
				// The offset is pageSize times pages loaded, so with 2 pages shown the next query
				// binds LIMIT 40,20. The counter grows only on a reply with what 0, so a failed
				// page is asked for again at the same offset.
				fetcher.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						WaitingView.hide();
						if (msg.what == 0) {
							mAdapter.appendData(fetcher.getShopList());
							haveRequestPage++;
						}
					}
				}, getSql(), new String[] {
						String.valueOf(pageSize * haveRequestPage),
						String.valueOf(pageSize) });
			}
		};
		mAdapter.setImageFetcher(getSupportFragmentManager());
		mAdapter.mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
		mAdapter.initListView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ShopBean bean = mAdapter.getItem(position);
				if (bean != null) {
					Intent intent = new Intent();
					intent.putExtra("ShopID", String.valueOf(bean.ShopID));
					intent.putExtra("ShopName", bean.ShopName);
					// Result code 2, with ShopID as a string and ShopName, tells the starting
					// activity which shop was picked; a row whose item is null is ignored.
					setResult(2, intent);
					finish();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 2 is AbsListView.SCROLL_STATE_FLING: image loading pauses during a fling
				// and resumes once the list slows or stops.
				if (scrollState == 2) {
					mAdapter.mImageFetcher.setPauseWork(true);
				} else {
					mAdapter.mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		mAdapter.request();
		initButton();
	}

	private void initButton() {
		mSearchContent = (EditText) findViewById(R.id.search);
		Button ib = (Button) findViewById(R.id.mSearchButton);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text replaces any KEY extra, while the zone and type filters stay; an
				// empty box gives ShopName LIKE '%%', which matches any non-null name.
				mKey = mSearchContent.getText().toString();
				resetData();
				mAdapter.request();
			}
		});
	}

	/**
	 * Clears the rows and the page counter so the next request starts again at offset 0.
	 */
	public void resetData() {
		mAdapter.clear();
		haveRequestPage = 0;
		mListView.scrollTo(0, 0);
	}

	/**
	 * The query is always limited to rows whose ZONEID starts with CURRENT_ZONE_ID divided by 100,
	 * so 350200 gives '3502%'. Each non-empty filter is then joined with AND, followed by the sort
	 * and the two LIMIT placeholders that doRequest binds. For example, a key alone gives WHERE
	 * ZONEID LIKE '3502%' AND ShopName LIKE '%tea%' ORDER BY ... LIMIT ?,?.
	 */
	protected String getSql() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM t_shops ");
		String key = getKeyFilterStr();
		String zone = getZoneFilterStr();
		String type = getTypeFilterStr();
		buffer.append(" WHERE");
		buffer.append(" ZONEID LIKE '"+SystemConst.CURRENT_ZONE_ID/100+"%'");
		if ("".equals(key) && "".equals(zone) && "".equals(type)) {
			buffer.append(getOrderBy());
			buffer.append(" LIMIT ?,? ");
			return buffer.toString();
		} else {
			buffer.append(" AND " + key);
			// These checks add AND only between non-empty parts, so a key and a type with no zone
			// come out as key AND type, with no doubled AND.
			if (!"".equals(key) && !"".equals(zone)) {
				buffer.append(" AND ");
			}
			buffer.append(zone);
			if (("".equals(key) && "".equals(zone)) == false
					&& "".equals(type) == false) {
				buffer.append(" AND ");
			}
			buffer.append(type);
			buffer.append(getOrderBy());
			buffer.append(" LIMIT ?,? ");
			return buffer.toString();
		}
	}

	/**
	 * mOrder 1 sorts by price and 2 by hotness then stars. Any other value, including the initial
	 * 0, sorts by recommendation level, stars and price, all descending.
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
	 * A missing TYPE reads as 0, which means no type filter. When extras exist but lack Parent,
	 * getBoolean gives false, so the zone is matched against GroupIDList instead of following the
	 * field's initial true.
	 */
	private void initParamsFromBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mKey = bundle.getString("KEY");
			mZone = bundle.getString("ZONE");
			mShopType = bundle.getInt("TYPE");
			fatherIsZone = bundle.getBoolean("Parent");
		}
	}

	boolean fatherIsZone = true;

	List<Integer> types = new ArrayList<Integer>();
	TypeAdapter typeAdapter;

	/**
	 * An empty result means no keyword filter in getSql.
	 */
	String getKeyFilterStr() {
		// single quotes are doubled so the text stays inside the SQL literal
		return mKey != null ? " ShopName LIKE '%" + mKey.replace("'", "''") + "%'" : "";
	}

	/**
	 * With fatherIsZone the zone text may appear anywhere in ZoneID; otherwise it must be one
	 * whole comma-bounded entry of GroupIDList, so zone 12 matches ',5,12,' but not ',112,'.
	 */
	String getZoneFilterStr() {
		return mZone != null ? fatherIsZone ? (" ZoneID LIKE '%" + mZone.replace("'", "''") + "%'")
				: (" GroupIDList LIKE '%," + mZone.replace("'", "''") + ",%'")
				: "";
	}

	/**
	 * Uses the same comma-bounded match on ShopTypeIDList; type 0 adds no filter.
	 */
	String getTypeFilterStr() {
		return mShopType != 0 ? (" ShopTypeIDList LIKE  '%," + mShopType + ",%' ")
				: "";
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Early exit stops pending image loads while the activity is hidden, and the flush writes
		// the cache out; onResume turns loading back on.
		mAdapter.mImageFetcher.setExitTasksEarly(true);
		mAdapter.mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.mImageFetcher.closeCache();
	}

	private class TypeAdapter extends BaseAdapter {
		public int getCount() {
			return types.size();
		}

		public String getItem(int type) {
			String type2 = ShopType.GetTypeStr(type);
			return type2;
		}

		/**
		 * Item IDs are the type values stored in types.
		 */
		public long getItemId(int location) {
			return types.get(location);
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			TextView textView = new TextView(mContext);
			textView.setText(getItem(location));
			return textView;
		}
	}
}
