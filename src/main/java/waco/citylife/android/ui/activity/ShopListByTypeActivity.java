/*
 * Lists shops of one type in the current zone, page by page, filling in gift flags before each
 * page is shown. The type and an optional title come from the launching Intent's extras. The
 * adapter's doRequest override fetches a page; on a non-empty result it only posts a message to
 * mControlHandler. That handler calls ShopGiftList, which sets HasGift on each bean, appends the
 * page and advances haveRequestPage. An empty page raises a no-shop alert or hides the footer;
 * taps open shop details with the bean's text form, and the map button and lifecycle callbacks
 * work with the adapter's list and image fetcher.
 */
package waco.citylife.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.HashMap;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetShopListByItemFetch;
import waco.citylife.android.fetch.ShopHaveQRCodeGiftsFetch;
import waco.citylife.android.ui.adapter.ShopListAdapter;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.shops.ShopLocationActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.GetPhoneInfoUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.StringUtil;

public class ShopListByTypeActivity extends BaseActivity {
	
	ListView mListView;
	ShopListAdapter mAdapter;
	
	/**
	 * Zero-based index of the next page; it advances in ShopGiftList once a page has been
	 * appended, and resetData returns it to 0.
	 */
	private int haveRequestPage = 0;

	GetShopListByItemFetch netShopFetcher = new GetShopListByItemFetch();
	
	//the shop type
	int mShopType = 0;

	protected int pageSize = 10;
	
	//for msg
	final int ACTION_SHOW_NOT_DATA_ALERT = 10001;
	final int ACTION_SHOW_GIFT_SHOP_DATA = 10002;
	final int ACTION_FETCHER_NO_DATA = 10003;
	
	/**
	 * Appending happens here, after the gift lookup, not in the page callback; when the lookup
	 * fails the page is neither appended nor counted, and only the waiting view is hidden.
	 */
	public void ShopGiftList(final String ShopidString,final List<ShopBean> list)
	{
		final ShopHaveQRCodeGiftsFetch likeFetch = new ShopHaveQRCodeGiftsFetch();
		likeFetch.setParams(ShopidString);
		likeFetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0)
				{
					final int mFetcherSize = list.size();
					for(int i = 0; i< mFetcherSize; i++ )
					{
						HashMap<Integer,Integer> mMap = likeFetch.getMap();
						// Missing shop IDs get HasGift 0; for example, with map {7=1}, beans 7 and
						// 9 become 1 and 0.
						if(mMap.get(list.get(i).ShopID) == null)
						{
							list.get(i).HasGift = 0;
						}else
						{
							list.get(i).HasGift = mMap.get(list.get(i).ShopID);
						}
					}
					mAdapter.appendData(list);
					// Advancing only here ties the page index to pages actually shown, so the next
					// doRequest asks for the following page.
					haveRequestPage ++ ;
				}else//失败
				{
					WaitingView.hide();
				}
				
			}});
		
	}
	@Override
	protected void OnCreateAfter() {

		setContentView(R.layout.shop_filter_by_type_page);

		//-------------title
		initTitle(getString(R.string.shop_list_page_title));
		
		//-------------get type
		initParamsFromBundle();
		
		//----------
		mListView = (ListView) findViewById(R.id.shop_list);

		mAdapter = new ShopListAdapter(mContext) {

			@Override
			public void doRequest() {

				WaitingView.show(mContext);
				// mShopType goes in alongside page index and size; it stays 0 when the Intent
				// brought no extras.
				netShopFetcher.setParams(SystemConst.CURRENT_ZONE_ID, mShopType, haveRequestPage, pageSize,
						GetPhoneInfoUtil.getAndroidDeviceID(mContext));

				netShopFetcher.request(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						WaitingView.hide();

						// A what other than 0 leaves both the adapter and the page counter
						// unchanged.
						if (msg.what == 0) {
							int searchCount = netShopFetcher.getList().size();
							
							if (searchCount > 0) {
								LogUtil.v(TAG, "mAdapter.appendData");
								
								try{
									// Non-empty pages are not appended here; the list grows only
									// after ShopGiftList finishes its lookup.
									mControlHandler.sendEmptyMessage(ACTION_SHOW_GIFT_SHOP_DATA);
								}catch(Exception e)
								{
									// Only reached if posting throws; then the page is appended
									// without gift flags and counted.
									e.printStackTrace();
									
									mAdapter.appendData(netShopFetcher.getList());
									haveRequestPage ++;
								}
								
							} else {
								// With nothing loaded yet, an empty page shows the alert;
								// otherwise the list has ended and the footer is hidden.
								if (mAdapter.getCount() <= 0) {
									mControlHandler.sendEmptyMessage(ACTION_SHOW_NOT_DATA_ALERT);
								} else { // 结束
									mControlHandler.sendEmptyMessage(ACTION_FETCHER_NO_DATA);
									
								}
							}

						}

					}
				});
			}
		};

		mAdapter.setImageFetcher(getSupportFragmentManager());
		mAdapter.mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
		
		mAdapter.initListView(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ShopBean bean = mAdapter.getItem(position);
				if (bean != null) {
					Intent intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("SHOP_ID", bean.ShopID);
					// Besides the ID, the bean's toString text goes along under ShopCacheData.
					intent.putExtra("ShopCacheData", bean.toString());
					mContext.startActivity(intent);
				}

			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses only while the list flings.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
		        	//pause
		        	mAdapter.mImageFetcher.setPauseWork(true);
				} else {
					//unpause
					mAdapter.mImageFetcher.setPauseWork(false);
				}
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});

		mAdapter.request();

		Button mapsBtn = (Button) findViewById(R.id.maps);
		mapsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					// An empty list gets a toast and no map screen.
					if (mAdapter.getList().size() == 0) {
						Toast.makeText(mContext, "当前商户数据为空，无法显示地图",Toast.LENGTH_SHORT).show();
					} else {
						// Hands the loaded shops over through CacheDataPools keyed by the map
						// activity's simple class name; the Intent carries no extras.
						CacheDataPools.put(ShopLocationActivity.class.getSimpleName(),
								mAdapter.getList());
						Intent it = new Intent(mContext, ShopLocationActivity.class);
						mContext.startActivity(it);
					}

			}
		});

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Empties the adapter and sets paging back to page 0 so loading starts over.
	 */
	public void resetData() {

		mAdapter.clear();
		haveRequestPage = 0;
		mListView.scrollTo(0, 0);
	}

	/**
	 * Reads TYPE as the shop type and, if non-empty, title to replace the default title set just
	 * before; a missing TYPE reads as 0, and with no extras at all both defaults stay.
	 */
	private void initParamsFromBundle() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mShopType = bundle.getInt("TYPE");

			String title = bundle.getString("title");
			if (!StringUtil.isEmpty(title)) {
				initTitle(title);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables image tasks that onPause told to exit early.
		mAdapter.mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops pending image tasks early and flushes the cache while hidden; onDestroy closes it.
		mAdapter.mImageFetcher.setExitTasksEarly(true);
		mAdapter.mImageFetcher.flushCache();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.mImageFetcher.closeCache();
	}

	//------------------
	Handler mControlHandler = new Handler()
	{		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_SHOW_NOT_DATA_ALERT){
				MMAlert.showNullShopAlert(mContext, null, null);
			}
			
			if(msg.what == ACTION_SHOW_GIFT_SHOP_DATA){
				// Reads the shared fetcher when handled, so the beans appended are those of the
				// latest completed page request.
				ShopGiftList( netShopFetcher.getShopIDString(), netShopFetcher.getList());
			}
			
			if(msg.what == ACTION_FETCHER_NO_DATA){
				mAdapter.setFootViewGone();
			}
			
		}
	};
	
}
