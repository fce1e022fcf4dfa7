/*
 * A list fragment that shows the users who have been to one shop. It reads the shop id from its
 * arguments and sets up a cached thumbnail image fetcher. It then builds the list with an empty
 * view and a "see more" footer, requests one batch of users for the shop and appends them to the
 * adapter. Tapping a row sends logged-out users to login, the current user to their own detail
 * page, friends to chat and everyone else to a profile page. The image fetcher is shared by the
 * adapter's rows and the lifecycle methods, which pause, flush and close it.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetCheckUsersByShop;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

/**
* 
* TA来过
* 
*/
public class ShopDetailTaFragment extends ListFragment {

	/**
	 * Static and only assigned in onCreate from the class's simple name, so it holds no value
	 * until the first instance has been created.
	 */
	private static String TAG ;

	/**
	 * Shop id taken from the "shopid" argument; a value of 0 keeps the footer from opening the
	 * full list.
	 */
	private int mshopid;
	private View footView;
	TextView emptyMsgTv;
	
	
	private Context mContext;
	private View emptyview;
	private FriendAdapter mAdapter;
	/**
	 * Text for the empty view when the request succeeds with no users; filled from a string
	 * resource in onCreateView.
	 */
	String AlertMsg = "";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private int mImageThumbSize;
	protected static final int REFUSH_LIST_ADAPTER = 1001;
	private ImageFetcher mImageFetcher;

	
	/**
	 * Stores the shop id in the fragment arguments so it is available again when the system
	 * recreates the fragment.
	 */
	static ShopDetailTaFragment newinstance(int shopId) {
        
        LogUtil.v(TAG, "TA来过——newinstance");
        
		ShopDetailTaFragment taFrag = new ShopDetailTaFragment();
		
        Bundle bundle = new Bundle();
        bundle.putInt("shopid", shopId);

        taFrag.setArguments(bundle);
		
		return taFrag;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        
        TAG = getClass().getSimpleName();
        
        // Bundle.getInt yields 0 when the key is absent, which the footer check treats as no shop.
        mshopid = (Integer) getArguments().getInt("shopid");
        
        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,
                IMAGE_CACHE_DIR);
        // The 0.25 fraction sizes the memory part of the thumbnail cache kept under the "thumbs"
        // directory.
        cacheParams.setMemCacheSizePercent(mContext, 0.25f);

        // The ImageFetcher takes care of loading images into our ImageView children
        // asynchronously
        mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.image_launcher);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        // This placeholder is the one in effect, since it is set after the launcher image above.
        mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
        
        LogUtil.v(TAG, "TA来过——oncreate");
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.shop_detail_ta_fragment, container, false);

        emptyview = (RelativeLayout)v.findViewById(R.id.list_empty);
        
        emptyMsgTv = (TextView)v.findViewById(R.id.empty_msgtv);
        
        AlertMsg = getActivity().getResources().getString(R.string.no_ta);
        
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        LogUtil.v(TAG, "TA来过——onActivityCreated");
        
        // initfriend must run first: it creates the adapter that the response handler in initdata
        // appends to. getListView works here because onCreateView has already returned the layout.
        initfriend();
        initdata();
        
    }


	/**
	 * 创建脚底的view
	 * @return
	 */
	private View initfootview() {
		footView = LayoutInflater.from(mContext).inflate(R.layout.empty_foot_textview, null);
		((TextView)footView.findViewById(R.id.foot_text)).setText(">>>查看更多>>>");
		footView.setOnClickListener(new View.OnClickListener(){

			// Navigates only when there is a shop id and at least one user has been loaded;
			// otherwise the click does nothing.
			public void onClick(View v) {
		        
				// 查看详情
			    if(mshopid != 0 && mAdapter.getCount()>0){
			    	Intent intent = new Intent();
					intent.setClass(mContext, ShopAllContactActivity.class);
					intent.putExtra("ShopId", mshopid);
					
					mContext.startActivity(intent);
			    }
			}
			
		});
		
		
		return footView;
	}
	
	
	private void initdata() {
		
		LogUtil.v(TAG, "TA来过——"+"initdata");

		// The empty view shows a loading text until the response arrives and replaces it or hides
		// the view.
		emptyMsgTv.setText("加载中...");
		
    	final GetCheckUsersByShop checkUserFetcher = new GetCheckUsersByShop();
	    
	    // Only the shop id varies; the other arguments are fixed, so each call asks for the same
	    // batch for this shop.
	    checkUserFetcher.addParams(mshopid, 
	    		0, 
	    		0, 
	    		"now", 
	    		5, 
	    		1);
	    
	    // The Handler is created on the main thread during onActivityCreated, so handleMessage
	    // runs on the UI thread and may touch views.
	    checkUserFetcher.request(new Handler() {
	    	
			public void handleMessage(Message msg) {
				
				WaitingView.hide();
	    	    
			    // A what of 0 means success; any other value shows the fetcher's error description
			    // as a long toast and leaves the loading text in place.
			    if (msg.what == 0) {
			    	
			    	int size = checkUserFetcher.getList().size();
			    	// With users, appending makes the adapter non-empty, so the list hides the
			    	// empty view; with none, the loading text becomes the no-visitors message.
			    	if (size > 0) {
			    		mAdapter.appendData(checkUserFetcher.getList());
			    	} else {
			    		emptyMsgTv.setText(AlertMsg);
			    	}
			    	
			    } else {
			    	Toast.makeText(mContext, checkUserFetcher.getErrorDes(), Toast.LENGTH_LONG).show();
			    }
			}
	    });
	}

	
	/**
	 * Compares the tapped user's UID with the logged-in user's; a match opens the user's own
	 * detail page with isFirstView false.
	 */
	public void startDetial(FriendBean bean,int position){
		// 如果点击项是自己
		if(bean.UID == UserSessionManager.UserInfo.UID){
			
			Intent intent = new Intent(mContext, DetailInfoActivity.class);
			intent.putExtra("isFirstView", false);
			mContext.startActivity(intent);
		}else
			IsFriend(bean);
    }
	
	/**
	 * Friendship is looked up in the local user table by UID as a string. Friends open chat with
	 * their id, icon URL and nickname; others open a profile page marked as not a friend.
	 */
	protected void IsFriend(FriendBean bean) {
		// 判断是否好友
		boolean isfri = UserTable.isFriends(mContext, String.valueOf(bean.UID));
    	if(isfri){// 是好友
    		Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("ID", bean.UID);
			intent.putExtra("Icon", bean.IconPicUrl);
			intent.putExtra("NickName", bean.Nickname);
			
			this.startActivity(intent);
    		
    	}else{
    		
    		Intent intent = new Intent(mContext, FriDetailInfoActivity.class);// 详情
			intent.putExtra("UID", bean.UID);
			intent.putExtra("isFriend", false);
			
			startActivity(intent);
    	}
	}
	
	private void initfriend() {

		mAdapter = new FriendAdapter(mContext);
		
		footView = initfootview();
		
		getListView().setEmptyView(emptyview);
		getListView().addFooterView(footView);
		
		setListAdapter(mAdapter);

		getListView().setClickable(true);

		// Image loading is paused only while the list flings and resumes on any other scroll
		// state.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				LogUtil.v(TAG, "onItemClick: " + position);
				
				// Logged-out users are sent to the login screen and no detail page opens.
				if (!UserSessionManager.isLogin()) {
					
					startActivity(new Intent(mContext, LoginActivity.class));
					
				} else {
					
					final int current = position;
                	
                	// The list has no header views, so the position maps directly to an adapter
                	// index.
                	startDetial(mAdapter.getItem(current),position);
                	
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets image loads run normally again after onPause told them to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending image loads stop early while the fragment is not visible, and cached thumbnails
		// are flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the image cache once the fragment is gone; the fetcher is not used after this.
		mImageFetcher.closeCache();
	}
	
	
	
	
	/**
	 * Holds the visited users in arrival order; data is only ever appended or cleared, and each
	 * change notifies the list to redraw.
	 */
	public class FriendAdapter extends BaseAdapter {

		private List<FriendBean> mlist = new ArrayList<FriendBean>();
        private Context mcontext;
        private boolean isscroll;
        int spacing = 10;
        int unitDip2Pix = 0;
        int diswidth ;
        
        public FriendAdapter(Context context) {
			mcontext = context;
		}
        
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public FriendBean getItem(int position) {
			return mlist.get(position);
		}
		
		/**
		 * 添加数据
		 */
		public void appendData(List<FriendBean> list) {
		    
		    mlist.addAll(list);
			notifyDataSetChanged();
		}
		
		/**
		 * 清空数据
		 */
		public void clear() {
			mlist.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
		    
			FriendHolder friendHolder = null;
			
		    // A new row is inflated only when no recycled view is offered; its child views are
		    // cached in a FriendHolder set as the tag.
		    if (convertView == null) {
		    	
		        convertView = LayoutInflater.from(mcontext).inflate(R.layout.shop_detail_ta_item, null);
		        
		        friendHolder = new FriendHolder();
		        
		        friendHolder.mName = (TextView) convertView.findViewById(R.id.friend_name);
		        friendHolder.mMsg = (TextView) convertView.findViewById(R.id.friend_signature);
		        friendHolder.mPopularity = (TextView) convertView.findViewById(R.id.friend_popularity);
		        friendHolder.mhead = (ImageView) convertView.findViewById(R.id.friend_icon);
		        friendHolder.mlocation = (ImageView) convertView.findViewById(R.id.friend_location);
		        friendHolder.msexiv = (ImageView)convertView.findViewById(R.id.friend_sex_iv);
		        friendHolder.msextv = (TextView) convertView.findViewById(R.id.friend_sex_tv);
		        friendHolder.mPopuImage = (ImageView) convertView.findViewById(R.id.popu_image);
		        
		        convertView.setTag(friendHolder);
		    } else
		    	
		        friendHolder = (FriendHolder) convertView.getTag();

		    FriendBean bean =  mlist.get(position);
		    friendHolder.mName.setText(bean.Nickname);
		    
		    // Empty signatures are set explicitly so a recycled row never keeps the previous
		    // user's text.
		    if(StringUtil.isEmpty(bean.Signature)){
		    	friendHolder.mMsg.setText("");
		    }else{
		    	friendHolder.mMsg.setText(bean.Signature);
		    }
		    
		    // Shows the formatted distance and the date description separated by "|".
		    friendHolder.mPopularity.setText(DistanceFormat(bean.Distance)+"|"+bean.AddDateDesc);
		    
		    // A location flag of "Y" shows the icon, and any other value removes it with GONE; the
		    // popular icon below uses INVISIBLE, so its space stays reserved.
		    if("Y".equals(bean.Flags)){
		    	friendHolder.mlocation.setVisibility(View.VISIBLE);

		    }else{
		    	friendHolder.mlocation.setVisibility(View.GONE);
		    }

		    if("Y".equals(bean.Popular)){
		    	friendHolder.mPopuImage.setVisibility(View.VISIBLE);
		    }else{
		    	friendHolder.mPopuImage.setVisibility(View.INVISIBLE);
		    }

			// Without an icon URL the default head image is set, so a recycled row does not show
			// the previous user's picture.
			if(!StringUtil.isEmpty(bean.IconPicUrl))
				mImageFetcher.loadImage(bean.IconPicUrl, friendHolder.mhead, 5);
			else
				friendHolder.mhead.setImageResource(R.drawable.head_launcher_little);
			
			// Sex 1 selects the male background; every other value uses the female one.
			if(bean.Sex==1){
	        	friendHolder.msexiv.setImageResource(R.drawable.bg_male);
	        }else{
	        	friendHolder.msexiv.setImageResource(R.drawable.bg_famale);
	        }
			friendHolder.msextv.setText(StringUtil.getFilterString(String.valueOf(bean.Age)));
			friendHolder.msextv.setTextColor(getResources().getColor(R.color.white));
			
		    return convertView;
		}

		/**距离显示格式
		 * @param distance
		 * @return
		 */
		protected String DistanceFormat(float distance) {
			String mDis = "";
			DecimalFormat df = new DecimalFormat("0.0");
			if(distance <= 100){
				mDis = "<100m";
			}else if(distance <= 1000){
				int mDistance = (int)(distance/10)*10;
				mDis =String.valueOf(String.valueOf(mDistance))+"m";
			}else if(distance <= 10000){
				float mDistance=distance/1000;
				mDis =String.valueOf(String.valueOf(df.format(mDistance)))+"km";
			}else if(distance < 10000000){
				int mDistance=(int)distance;
				mDis = String.valueOf(String.valueOf(mDistance/1000))+"km";
			}else{
				int mDistance=(int)(distance/1000);
				mDis = String.valueOf(String.valueOf(mDistance))+"km";
			}
			return mDis;
		}
	}
	
	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls when rows are
	 * recycled.
	 */
	class FriendHolder {
	    public TextView mName;
	    public TextView mMsg;
	    public TextView mPopularity;
	    public ImageView mhead;
	    public ImageView mlocation;
	    public ImageView msexiv;
	    public TextView msextv;
	    public ImageView mPopuImage;
	}
}
