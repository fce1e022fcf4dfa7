/*
 * Shows a paged list of suggested shops for the current zone and marks which of them carry gifts.
 * The adapter's doRequest override fetches one page of pageSize shops at index haveRequestPage for
 * the zone and device. On a non-empty page it appends the shops, advances the counter and posts a
 * message to mControlHandler. That handler then runs ShopGiftList with the same fetcher's IDs and
 * list, which sets HasGift on each bean and refreshes the list. An empty page shows a no-shop
 * alert when nothing is loaded yet, or hides the list footer otherwise; taps open shop details,
 * the map button hands the loaded list to the map screen, and lifecycle callbacks drive the
 * adapter's image fetcher.
 */
package waco.citylife.android.ui.activity;

import android.content.Intent;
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
import waco.citylife.android.fetch.MaybeLikeShopListFetch;
import waco.citylife.android.fetch.ShopHaveQRCodeGiftsFetch;
import waco.citylife.android.ui.adapter.ShopListAdapter;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.shops.ShopLocationActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.GetPhoneInfoUtil;
import waco.citylife.android.util.MMAlert;

public class MayBeLikeShopActivity extends BaseActivity {
	
	ListView mListView;
	ShopListAdapter mAdapter;
	
	/**
	 * Zero-based index of the next page to request; it advances only after a non-empty page is
	 * appended and returns to 0 in resetData.
	 */
	private int haveRequestPage = 0;

	/**
	 * One fetcher is reused for every page, so mControlHandler reads its list and ID string as
	 * they stand when the gift message is handled.
	 */
	MaybeLikeShopListFetch netShopFetcher = new MaybeLikeShopListFetch();
	
	protected int pageSize = 10;
	
	//for msg
	final int ACTION_SHOW_NOT_DATA_ALERT = 10001;
	/**
	 * These codes are the what values mControlHandler dispatches on and must stay distinct; the
	 * fetcher callbacks use what 0 for success instead.
	 */
	final int ACTION_SHOW_GIFT_SHOP_DATA = 10002;
	final int ACTION_FETCHER_NO_DATA = 10003;
	
	/**
	 * Looks up gift data for the shop IDs in ShopidString, sets HasGift on every bean in list,
	 * then refreshes the adapter, which already holds those beans.
	 */
	public void ShopGiftList(final String ShopidString,final List<ShopBean> list)
	{
		final ShopHaveQRCodeGiftsFetch likeFetch = new ShopHaveQRCodeGiftsFetch();
		likeFetch.setParams(ShopidString);
		likeFetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if(msg.what == 0)
				{
					final int mFetcherSize = list.size();
					for(int i = 0; i< mFetcherSize; i++ )
					{
						HashMap<Integer,Integer> mMap = likeFetch.getMap();
						// Shops missing from the gift map get HasGift 0; for example a map of
						// {12=3} with beans 12 and 15 sets HasGift to 3 and 0.
						if(mMap.get(list.get(i).ShopID) == null)
						{
							list.get(i).HasGift = 0;
						}else
						{
							list.get(i).HasGift = mMap.get(list.get(i).ShopID);
						}
					}
					// Only the success path refreshes the list; on failure the beans keep whatever
					// HasGift they arrived with.
					mAdapter.notifyDataSetChanged();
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
		initTitle("猜你喜欢");
		//----------
		mListView = (ListView) findViewById(R.id.shop_list);

		mAdapter = new ShopListAdapter(mContext) {

			@Override
			public void doRequest() {

				WaitingView.show(mContext);
				// haveRequestPage is a page index, not an item offset: after two appended pages
				// the next call asks for page 2.
				netShopFetcher.setParams(SystemConst.CURRENT_ZONE_ID, haveRequestPage, pageSize,
						GetPhoneInfoUtil.getAndroidDeviceID(mContext));

				netShopFetcher.request(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						WaitingView.hide();

						// Any what other than 0 only hides the waiting view, so the adapter and
						// the page counter stay as they were.
						if (msg.what == 0) {
							int searchCount = netShopFetcher.getList().size();
							
							if (searchCount > 0) {
								LogUtil.v(TAG, "mAdapter.appendData");
								try{
									mAdapter.appendData(netShopFetcher.getList());
									mAdapter.notifyDataSetChanged();
									
									// The counter moves only after the page is in the adapter, so
									// a failed request leaves the next call on the same page.
									haveRequestPage ++;
									
									// Posting rather than calling ShopGiftList lets this callback
									// finish first; the gift lookup runs later through
									// mControlHandler.
									mControlHandler.sendEmptyMessage(ACTION_SHOW_GIFT_SHOP_DATA);
								}catch(Exception e)
								{
									// If anything in the try throws, the page is appended and
									// counted here, but no gift lookup is posted.
									e.printStackTrace();
									
									mAdapter.appendData(netShopFetcher.getList());
									haveRequestPage ++;
								}
								
							} else {
								// An empty page with nothing loaded yet shows the no-shop alert;
								// with shops already loaded it marks the end of the list and hides
								// the footer.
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
				// A null item makes the tap do nothing.
				if (bean != null) {
					Intent intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("SHOP_ID", bean.ShopID);
					mContext.startActivity(intent);
				}

			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses only while the list flings and resumes on any other scroll
				// state.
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
					// An empty list gets a toast instead of opening the map screen.
					if (mAdapter.getList().size() == 0) {
						Toast.makeText(mContext, "当前商户数据为空，无法显示地图",Toast.LENGTH_SHORT).show();
					} else {
						// The list travels through CacheDataPools keyed by ShopLocationActivity's
						// simple class name; the Intent itself carries no extras.
						CacheDataPools.put(ShopLocationActivity.class.getSimpleName(), mAdapter.getList());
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
	 * Empties the adapter and sets paging back to page 0 so loading starts over from the first
	 * page.
	 */
	public void resetData() {

		mAdapter.clear();
		haveRequestPage = 0;
		mListView.scrollTo(0, 0);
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
		// Pending image tasks are told to stop early and the cache is flushed while the screen is
		// hidden; onDestroy closes it afterwards.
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
			// Each message carries one of the three codes posted from the page callback, so at
			// most one branch runs per message.
			if(msg.what == ACTION_SHOW_NOT_DATA_ALERT){
				MMAlert.showNullShopAlert(mContext, null, null);
			}
			
			if(msg.what == ACTION_SHOW_GIFT_SHOP_DATA){
				// Reads the shared fetcher at handling time, so the IDs and beans are those of the
				// most recently completed page request.
				ShopGiftList( netShopFetcher.getShopIDString(), netShopFetcher.getList());
			}
			
			if(msg.what == ACTION_FETCHER_NO_DATA){
				// Reached once a later page comes back empty, hiding the adapter's footer.
				mAdapter.setFootViewGone();
			}
			
		}
	};
	
}
