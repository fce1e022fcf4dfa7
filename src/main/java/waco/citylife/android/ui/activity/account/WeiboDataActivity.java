/*
 * Shows a Sina Weibo user's profile header above a list filled by WeiboDataAdapter. onCreate sets
 * up the ImageFetcher, picks a token and UID in getWeiboData, then builds the list and header
 * views in initData. getSomeOneWeibo creates the adapter and posts message 1 to start the list. It
 * then asks UsersAPI.show for the profile, stores its fields and posts message 2 so initDataHolder
 * fills the header. Both steps go through mHandler, so views are touched on the main thread, after
 * onCreate has created them.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetWeiboAccountFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.adapter.WeiboDataAdapter;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 微博用户注册信息
 * 
 */
public class WeiboDataActivity extends BaseActivity {

	protected Button backBtn;
    View 	      v ;  // 顶部
    DataHolder    holder;
    /**
     * Profile values are written by the show callback and read by initDataHolder. The counts start
     * empty, while nickName, IconUrl, mAdd and mSign stay null until a reply is parsed.
     */
    String        followersCount="",nickName;//粉丝数量
    String        friends_count="";//关注数量
    String        statuses_count="";//微博数
    String        sinaUrl;//进入微博主页
    String        IconUrl;
    /**
     * A value of 0, which is also the default when the extra is missing, means show the account
     * bound to the signed-in user.
     */
    Long          ToUID ;// 用户的被查看UID
    
    
    String        mAdd , mSign;
    /**
     * 1 shows the boy icon and any other value the girl icon.
     */
    int           mSex =1 ;
    ListView      list;
    WeiboDataAdapter mAdapter;
    private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	/**
	 * Side of the header avatar in pixels, computed in initData before initHeader reads it.
	 */
	int width=0;
	/**
	 * Message 1 starts the list once mAdapter exists; message 2 fills the header once the profile
	 * fields are stored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
		if(msg.what==1){
			initDataList();
		}
		if(msg.what==2){
			initDataHolder();
		}
		
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.weibo_data_page);
		ToUID  = getIntent().getLongExtra("ToUID", 0);
		LogUtil.v(TAG, "WeiBoUID: " + ToUID);
		//用于缓存
    	mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_trends_size);
    	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, 
    			"thumbs"); 
    	cacheParams.setMemCacheSizePercent(mContext, 0.25f); 
        mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.image_launcher);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// getWeiboData runs before initData, but it only queues handler messages, so list and
		// holder are set by the time those messages are handled.
		getWeiboData();
		initData();

	}

	protected void initData() {
		int diswidth =  SharePrefs.get(mContext, "key_display_width", 120);
		// For example, a stored width of 720 gives (720-50)/4 = 167; with no stored value the
		// default 120 gives 17.
		width  = (diswidth-50 )/4;		
		backBtn = (Button)findViewById(R.id.back_image);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		
			}
		});
		list 	= (ListView)findViewById(R.id.list);
		list.setDivider(getResources().getDrawable(R.drawable.line));
		// initHeader inflates a fresh view and ignores the v passed in, so its return value has to
		// be assigned back.
		v 	= initHeader(v);
		list.addHeaderView(v); 
		}
	protected void initDataList() {
		// Relies on mAdapter, which getSomeOneWeibo assigns before it sends message 1.
		mAdapter.initListView(list);
		mAdapter.request();
	}
	protected View initHeader(View v){
		v = LayoutInflater.from(mContext).inflate(R.layout.weibo_data_page_header, null);
		holder = new DataHolder();
		holder.mIcon 			= (ImageView)v.findViewById(R.id.head);
		holder.mSexIcon 		= (ImageView)v.findViewById(R.id.sex);
		holder.mNickName 		= (TextView)v.findViewById(R.id.nickname);
		holder.mLocation 		= (TextView)v.findViewById(R.id.city_location);
		holder.mWFuns 			= (TextView)v.findViewById(R.id.weibo_funs);
		holder.mWAttention 		= (TextView)v.findViewById(R.id.weibo_attention);
		holder.mWCounts 		= (TextView)v.findViewById(R.id.weibo_counts);
		holder.mDescription 	= (TextView)v.findViewById(R.id.sign);
		holder.toMoreWeibo 		= (Button)v.findViewById(R.id.to_more_weibo);
		(holder.mIcon).getLayoutParams().height= width;
		(holder.mIcon).getLayoutParams().width= width;
		return v;
	}
	
	protected void initDataHolder(){
		if(nickName!=null){holder.mNickName.setText(nickName);}
		holder.mWFuns.setText(followersCount);
		holder.mWAttention.setText(friends_count);
		holder.mWCounts.setText(statuses_count);
		holder.mDescription.setText(""+mSign);
		if(mAdd!=null){holder.mLocation.setText(""+mAdd);}else{holder.mLocation.setText("未知区域");	}
		if(mSex==1){
			 holder.mSexIcon.setImageResource(R.drawable.boy);
		}else{
			 holder.mSexIcon.setImageResource(R.drawable.girl);
		}
		holder.mIcon.setPadding(3, 3, 3, 3);
		// A 1x1 bitmap replaces the adapter fetcher's loading image, so the launcher drawable is
		// not shown while the avatar loads.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mAdapter.mImageFetcher.setLoadingImage(bitmap);
		if(IconUrl!=null){	
			mAdapter.mImageFetcher.loadImage(IconUrl, holder.mIcon,7);
		}else{
			holder.mIcon.setImageDrawable(getResources().getDrawable(R.drawable.head_launcher_little));
		}
		holder.toMoreWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Uri uri = Uri.parse("http://weibo.com/"+sinaUrl);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				// The stock browser is tried first. If nothing resolves that component, it is
				// cleared so any app that handles the view intent opens the profile.
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if(it.resolveActivity(getPackageManager())==null){
					it.setComponent(null);
				}
				startActivity(it);
				
			}
		});
	}
	 class DataHolder {
		ImageView mIcon;
		ImageView mSexIcon;
		TextView mNickName;
		TextView  mLocation;// 位置 北京，上海
		TextView mWFuns,mWAttention,mWCounts;
		TextView mDescription;//个人简介
		Button toMoreWeibo;
	}
	
	private void getWeiboData() {	
		// Own profile: fetch the user's bound accounts and use the first one with AccountType 1.
		// If none is bound, nothing loads.
		if(ToUID.longValue() ==0){
			final GetWeiboAccountFetch wAccountFetch = new GetWeiboAccountFetch();
			wAccountFetch.request(new Handler(){
				@Override
				public void handleMessage(Message msg) {
				if(msg.what==0){//获取新浪绑定信息
					int count = wAccountFetch.getBeanList().size();

					for(int i=0;i<count;i++){
						SinaWeiboBean  mBean = (SinaWeiboBean)wAccountFetch.getBeanList().get(i);
						if(mBean.AccountType==1){ // 是否绑定新浪微博
							
							getSomeOneWeibo(mBean.AccessToken,String.valueOf(mBean.ExpiresIn),mBean.weiboUID, mBean.AccountType);

							// Returning here stops at the first Sina account, even if more are
							// bound.
							return;
						}
					}
				
				}	
				}
			});		
		}else{		
	        LogUtil.v("WeiboDataActivity", "ToUID :" + ToUID);
	        // Viewing another user needs the signed-in user's own Sina token; without a binding,
	        // neither the list nor the header loads.
	        if(UserSessionManager.hasBindSinaWeibo()){
				getSomeOneWeibo(UserSessionManager.WeiboBean.AccessToken,UserSessionManager.WeiboBean.ExpiresIn,String.valueOf(ToUID), 1);      
	        }

		}
	}	

	
	protected void getSomeOneWeibo(String Token,String expiresIn,String weiboUID,int type ) {
	    Oauth2AccessToken accessToken = new Oauth2AccessToken(Token, String.valueOf(expiresIn));
    	 UsersAPI usesApi 			  = new UsersAPI(accessToken);

    	// Any other account type, or an empty UID, does nothing. A non-numeric UID makes parseLong
    	// throw NumberFormatException.
    	if(!StringUtil.isEmpty(weiboUID)&&type==1){
    		Long mWeiboUID =  Long.parseLong(weiboUID);
    		LogUtil.v("WeiboDataActivity" , " getSomeOneWeibo:  " +weiboUID );
    		mAdapter = new WeiboDataAdapter(mContext,accessToken,mWeiboUID,mImageFetcher );
    		mAdapter.setImageFetcher(getSupportFragmentManager()) ;
    		Message toHandleMsg = new Message();   
    		toHandleMsg.what = 1;
			// The list request starts before the profile request, so it does not wait for the
			// profile reply.
			mHandler.sendMessage(toHandleMsg);
    		usesApi.show(mWeiboUID, new RequestListener(){

				@Override
				public void onComplete(String stream) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(stream);
				        followersCount =  jsonObject .getString("followers_count");
				        friends_count =  jsonObject .getString("friends_count");
				        statuses_count =  jsonObject .getString("statuses_count");
				        sinaUrl =  jsonObject .getString("profile_url");
				        nickName =  jsonObject .getString("screen_name");
				        IconUrl =  jsonObject .getString("profile_image_url");
				        mAdd =  jsonObject .getString("location");
				        mSign =  jsonObject .getString("description");
				        // A gender of "m" maps to 1; any other value, including "f", maps to 2.
				        if(jsonObject .getString("gender").equals("m")){
				        	mSex=1;
				        }else{mSex=2;}
				    	LogUtil.v("sinaUrl", "" +sinaUrl);
			          	Message toHandleMsg = new Message();   
			          	toHandleMsg.what = 2;
						mHandler.sendMessage(toHandleMsg);
				        LogUtil.v("followers_count", stream.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}

				@Override
				public void onError(WeiboException msg) {
					
					// Errors are only logged; the header is left unfilled and no retry happens.
					LogUtil.v(TAG, msg.getMessage());
				}

				@Override
				public void onIOException(IOException msg) {
					
					LogUtil.v(TAG, msg.getMessage());
				}
	    		
	    	});
    	}

	}
    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher run its image tasks again after a pause.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending image work while the screen is hidden and writes the cache out.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the image cache for good; the fetcher is not used after this.
        mImageFetcher.closeCache();
    }
}
