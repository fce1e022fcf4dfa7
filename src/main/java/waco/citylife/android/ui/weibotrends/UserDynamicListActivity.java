/*
 * Shows a shop's dynamics as a paged list, loading one page each time the adapter requests one. A
 * page starts in getShopDynamicList, which fills tempList with shop dynamics for PageIndex; when a
 * PoiID was passed, getWeiboDynamicList then adds Sina Weibo posts for that place. mHandler
 * appends tempList to the adapter, and GetLikeList fetches like statuses for the page, hides the
 * footer on a short page and advances PageIndex. Tapping an item opens DynamicDetailActivity with
 * request code 64, and its result updates that item's like state or removes it. Image loading
 * pauses during flings and follows the activity lifecycle.
 */
package waco.citylife.android.ui.weibotrends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetLikeListFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

/**
 * 全部动态列表界面
 */
public class UserDynamicListActivity extends BaseActivity {

	/**
	 * Sent to the detail screen as the "flag" extra.
	 */
	private static int flag = 2;

	String mPoiID = "";
	String mShopName = "";
	/**
	 * Buffer for the page being loaded. It is cleared at the start of each shop fetch, filled by
	 * the shop and Weibo fetches, and read again by GetLikeList for the short-page check.
	 */
	List<UserDynamicBean> tempList = new ArrayList<UserDynamicBean>();
	/**
	 * Holds the IDs of the current page only; its size is used to find where that page starts in
	 * the adapter.
	 */
	private List<String> dynamiclist = new ArrayList<String>();
	/**
	 * LikeStatus of the tapped item when the detail screen opened, compared in onActivityResult to
	 * decide whether the like count changes.
	 */
	private int oldlikestatus = 0;

	ShopDynamicListAdapter mAdapter;
	int mShopID;
	int mAction;//动态显示全部还是某一条动态
	/**
	 * PageSize defaults to 3.
	 */
	int addNum;//每次获取多少条动态
	
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            // The page is appended before the like statuses are fetched. The like callback writes
            // statuses into the adapter items of this page, so those items must
            // already exist.
            if (msg.what == ADD_MORR_DYNAMIC) {
            	// Rebuilt from scratch so it matches only the page just loaded. Weibo beans carry
            	// ID -1, so each one adds "-1" here.
            	dynamiclist.clear();
            	for(int i = 0 ;i < tempList.size();i++){
            		dynamiclist.add(String.valueOf(tempList.get(i).ID));
            	}
            	LogUtil.v(TAG, "获取动态handler---------"+tempList.size()+"  id数量"+dynamiclist.size());
            	
            	mAdapter.appendData(tempList); 
            	GetLikeList(dynamiclist);

            }
        }
    };
    
    /**
     * Sent once a page's fetches finish, including after Weibo errors.
     */
    final int ADD_MORR_DYNAMIC = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fri_page);
		initTitle("全部动态");
		
		mShopName = getIntent().getStringExtra("ShopName");
		mShopID = getIntent().getIntExtra("ShopID", 0);
		// mAction defaults to 2 and goes to the fetch and to the detail screen as JumpFlag. addNum
		// defaults to 3 and is the page size for shop dynamics.
		mAction = getIntent().getIntExtra("DynamicType", 2);
		addNum = getIntent().getIntExtra("PageSize", 3);
		LogUtil.v(TAG, "获取的每次加载多少条动态"+ addNum);
		mPoiID = getIntent().getStringExtra("PoiID");
		// doRequest is overridden so the adapter's requests run getShopDynamicList.
		mAdapter = new ShopDynamicListAdapter(mContext) {
			@Override
			protected void doRequest() {
				getShopDynamicList();
			}
		};
		
		// Set before initView, which starts the first request, because rows load images through
		// this fetcher when they bind.
		mAdapter.setImageFetcher(getSupportFragmentManager());
		initView();
	}

	String str = "";
	int LIKE_PERSON = 3;// 获取动态喜欢的人
	/**
	 * The IDs are joined with commas, for example [12, 34, 56] gives "12,34,56", and an empty list
	 * gives "". Statuses are fetched only for a logged-in user. Otherwise the list is
	 * refreshed and the page is completed without statuses.
	 */
	public void GetLikeList(List<String> mstr) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < mstr.size(); i++) {
			buff.append(mstr.get(i));
			if (i != mstr.size() - 1)
				buff.append(",");
		}
		str = buff.toString();

		if (UserSessionManager.isLogin()) {
			final GetLikeListFetch likeFetch = new GetLikeListFetch();
			likeFetch.setParams(LIKE_PERSON, str);
			likeFetch.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if (msg.what == 0) {
						// Offset example: a page of 5 IDs appended after 10 earlier items gives
						// mFetcherSize 15 and fixitemconut 10, so returned status 0 goes to item
						// 10. On page 0 with an empty adapter, fixitemconut is 0.
						int mFetcherSize = mAdapter.getCount();
						int mLikeListSize = likeFetch.getList().size();
						// The i-th returned status belongs to adapter item i + the start of this
						// page, which is the adapter size minus the number of IDs of this page.
						int fixitemconut = mFetcherSize - dynamiclist.size();
						LogUtil.v(TAG, "获取是否喜欢某条动态" + PageIndex + " " + addNum + "  "
								+ fixitemconut + " 适配器中数据大小" + mFetcherSize);
						// Only indexes below the number of returned statuses are written.
						for (int i = 0; i < mFetcherSize; i++) {
							if (i < mLikeListSize) {
								if (PageIndex == 0) {
									((UserDynamicBean) mAdapter.getItem(i)).LikeStatus = likeFetch
											.getList().get(i);

								} else if (PageIndex > 0) {
									((UserDynamicBean) mAdapter.getItem(i
											+ fixitemconut)).LikeStatus = likeFetch
											.getList().get(i);
								}

							}
						}
						// A page shorter than 5 items without a PoiID, or shorter than 10 with
						// one, hides the footer. For example, 3 shop dynamics and no PoiID hide
						// it.
						if (StringUtil.isEmpty(mPoiID)) {
							if (tempList.size() < 5)
								mAdapter.setFootViewGone();
						} else {
							if (tempList.size() < 10)
								mAdapter.setFootViewGone();
						}
						mAdapter.notifyDataSetChanged();

						// PageIndex advances here after a successful like-status fetch, or at
						// once when the user is not logged in.
						PageIndex++;
					}
	    			// Runs on success and on failure. After a failure PageIndex is unchanged, so
	    			// the next request loads the same page again.
	    			WaitingView.hide();
				}
			});
		} else {
			// Without a login the same short-page check runs and the page counts as loaded, with
			// each bean keeping the LikeStatus it was fetched with.
			if (StringUtil.isEmpty(mPoiID)) {
				if (tempList.size() < 5)
					mAdapter.setFootViewGone();
			} else {
				if (tempList.size() < 10)
					mAdapter.setFootViewGone();
			}
			mAdapter.notifyDataSetChanged();
			PageIndex++;
			WaitingView.hide();
		}

	}
	
	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.listview);
		mAdapter.initListView(list);
		// Starts loading page 0.
		mAdapter.request();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions beyond the adapter's data are ignored.
				if (position < 0 || position >= mAdapter.getCount())
					return;
				UserDynamicBean bean = mAdapter.getItem(position);
				LogUtil.v(TAG, " 点击进入动态详情页面" + bean.Action);
				// Saved so onActivityResult can tell whether the detail screen changed the like
				// state.
				oldlikestatus = bean.LikeStatus;
				Intent it = new Intent(mContext, DynamicDetailActivity.class);
				it.putExtra("DynamicAction",
						bean.Action);
				it.putExtra("JumpFlag", mAction);
				it.putExtra("JumpShopFlag",
						1);
				// The bean is sent as its toString() text.
				it.putExtra("DynamicData",
						bean.toString());
				it.putExtra("flag", flag);
				// Request code 64 is the only one onActivityResult handles.
				startActivityForResult(it, 64);
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes for any other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					((ShopDynamicListAdapter) mAdapter).mImageFetcher
							.setPauseWork(true);
				} else
					((ShopDynamicListAdapter) mAdapter).mImageFetcher
							.setPauseWork(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
    int PageIndex = 0;
    
	private void getShopDynamicList() {
		// Loads page PageIndex of shop dynamics, addNum at a time. On a non-zero what nothing
		// follows: the page is not appended and PageIndex stays the same.
		tempList.clear();
		final GetUserDynamicMsgListFetch fetcher = new GetUserDynamicMsgListFetch();
		fetcher.setParams(mShopID, mAction, PageIndex, addNum, 0,3);
		
		fetcher.GetFetchList().clear();
		fetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
					if (msg.what == 0) {			
						
					    tempList.addAll(fetcher.GetFetchList());
						
					// With a PoiID, Weibo posts are added after the shop dynamics before the page
					// is appended; without one the page is appended at once.
					if(!StringUtil.isEmpty(mPoiID)){
						getWeiboDynamicList();
					}else{
						mHandler.sendEmptyMessage(ADD_MORR_DYNAMIC);
					}
				}

			}
		});
	}
	
	private void getWeiboDynamicList() {
		mPlaceAPI placeApi = new mPlaceAPI(null);
		// Asks for 7 posts. The page number is PageIndex + 1, so the first list page requests
		// Weibo page 1.
		placeApi.poiTimeline(mPoiID,0L, 0L, 7,PageIndex+1,true, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				LogUtil.v(TAG, e.getMessage());
				// Errors still end the page, so the shop dynamics already in tempList are
				// appended.
				mHandler.sendEmptyMessage(ADD_MORR_DYNAMIC);
			}
			
			@Override
			public void onError(WeiboException e) {
				LogUtil.v(TAG, e.getMessage());
				mHandler.sendEmptyMessage(ADD_MORR_DYNAMIC);
			}
			
			@Override
			public void onComplete(String stream) {
				try {
					// An empty reply or "[]" adds nothing.
					if(stream.equals("[]") || StringUtil.isEmpty(stream)){}
					else{
						JSONObject temp = new JSONObject(stream);
						if(!temp.isNull("statuses")){		
							JSONArray array = temp.getJSONArray("statuses");
							int count = array.length();
							if(count > 0){
								for(int i = 0;i<count;i++){								 
									JSONObject object = array.getJSONObject(i);									
									UserDynamicBean bean = new UserDynamicBean();
									// Weibo beans get CreateDate 0, ID -1 and Action 1, so the
									// adapter shows them with SinaCreateTime and no like button.
									bean.CreateDate = 0L;
									bean.ID = -1;
									bean.Action = 1;//微博
									bean.ShopID = mShopID;
									bean.ShopName = mShopName;
									bean.ShopZoneID = SystemConst.CURRENT_ZONE_ID;
									bean.Msg = object.optString("text");
									bean.sinaDynamicID = object.optLong("id");
									bean.ReviewNUm = object.optInt("comments_count");
									// getString throws when created_at is missing; the catch below
									// still ends the page and keeps the beans parsed before that
									// post.
									bean.SinaCreateTime = object.getString("created_at");
									bean.RepostNum = object.optInt("reposts_count");
									// Every post gets a PicBean. When it has no thumbnail_pic,
									// SmallPicUrl is not set here and the adapter hides the image.
									PicBean picBean = new PicBean();
									if(!object.isNull("thumbnail_pic")){
										picBean.SmallPicUrl = object.optString("thumbnail_pic");
									}
									if(!object.isNull("original_pic")){
										picBean.BigPicUrl = object.optString("original_pic");
									} 
									if(picBean != null){
									   bean.PicList.add(picBean);
									}
									JSONObject tObject = object.optJSONObject("user");
									// Posts without a user object are not added.
									if (tObject != null) {
										bean.longID = tObject.optLong("id");
										bean.Nickname = tObject.optString("screen_name");
										bean.IconPicUrl = tObject.optString("profile_image_url");
										bean.ZoneName = tObject.optString("location");
										// 获取大头像
										bean.BigPicUrl = tObject.optString("avatar_large");
										//性别
										if (tObject.optString("gender").equals("m")) {
											bean.Sex = 1;
										}else {
											bean.Sex = 2;
										}	
										
										tempList.add(bean);
																				
									}		
								}																		
							}															
						}														
					}
					// Sent whether or not any posts were parsed, so the page always completes.
					mHandler.sendEmptyMessage(ADD_MORR_DYNAMIC);
				}catch (Exception e) {
					e.printStackTrace(); 
					mHandler.sendEmptyMessage(ADD_MORR_DYNAMIC);
				}
			}
		});
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 LogUtil.v(TAG," 全部动态获取到的resultcode "+resultCode);
		
		// Any exception thrown here, such as from a null data Intent, is caught and ignored.
		try {
			if(requestCode == 64){
				// Result 16384 reports a like change for the item dynamicid. Example:
				// oldlikestatus 0, islike true and LoverNum 3 give LikeStatus 1 and LoverNum 4,
				// while unliking an item whose LoverNum is 0 leaves it at 0.
				if (resultCode == 16384) {					
					int beanid = data.getIntExtra("dynamicid", 0);
				    boolean islove = data.getBooleanExtra("islike", false);
				    for(int i = 0;i<mAdapter.getCount();i++){
				    	if(((UserDynamicBean) mAdapter.getItem(i)).ID == beanid ){
				    		//设置点击的动态的状态标记	  
				    		((UserDynamicBean) mAdapter.getItem(i)).LikeStatus = islove ? 1 : 0;				    		
				    		//设置点击的动态的总喜欢数量	
				    		if(((UserDynamicBean) mAdapter.getItem(i)).LikeStatus != oldlikestatus){
					    		if(((UserDynamicBean) mAdapter.getItem(i)).LoverNum > 0)	    			
					    			mAdapter.getItem(i).LoverNum += islove ? 1 : -1 ;
					    		else	    		 
					    			((UserDynamicBean) mAdapter.getItem(i)).LoverNum = islove ? 1 : 0;  
				    		}
				    	}
				    }
				    mAdapter.notifyDataSetChanged(); 
				    
							
				}
				// Result 28672 removes the item with the returned ID. When several items share
				// that ID, the last match is removed.
				if (resultCode == 28672) {
					int dynamicid = data.getIntExtra("dynamicid", 0);
				    UserDynamicBean deletebean = new UserDynamicBean();
				    for(int i = 0;i<mAdapter.getCount();i++){
				    	if(((UserDynamicBean) mAdapter.getItem(i)).ID == dynamicid ){
				    		deletebean = mAdapter.getItem(i);
				    	}
				    }
				    mAdapter.getBeanList().remove(deletebean);
				    mAdapter.notifyDataSetChanged(); 
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets image tasks run again after onPause told them to stop early.
		mAdapter.notifyDataSetChanged();

		((ShopDynamicListAdapter) mAdapter).mImageFetcher
				.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((ShopDynamicListAdapter) mAdapter).mImageFetcher
				.setExitTasksEarly(true);

		((ShopDynamicListAdapter) mAdapter).mImageFetcher.flushCache();

	}

	public void onDestory() {
		super.onDestroy();
		this.setResult(1281);
		((ShopDynamicListAdapter) mAdapter).mImageFetcher
				.setExitTasksEarly(false);
		((ShopDynamicListAdapter) mAdapter).mImageFetcher.closeCache();
	}

}
