/*
 * Shows the server's reward tasks as swipeable pages, one per task, and lets the user claim a
 * task's reward or check in at a nearby shop. Startup first decides whether a fresh location fix
 * is needed. A fix from the Baidu SDK or the Android LocationManager, or no need for one, posts
 * ACTION_SHOW_QRGIFT_ALERT, which starts the task fetch; that fetch's success posts
 * ADD_DATA_TO_VIEWPAGE, which builds the pager. The activity Handler runs these steps in order on
 * the main thread, while fields such as mFetchList, mButton and fillAllInfoType are shared by page
 * building, click listeners and network callbacks. Today's check-in is stored in a
 * SharedPreferences file as a date string paired with a user id.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.NearShopBean;
import waco.citylife.android.bean.TaskBean;
import waco.citylife.android.bean.TaskEveryDaysBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.CheckInShopFetch;
import waco.citylife.android.fetch.GetTaskFetch;
import waco.citylife.android.fetch.ShopNearFetch;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.BindTelphoneActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BDLbsUtil;
import waco.citylife.android.util.LocationUtil;
import waco.citylife.android.util.PointUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class TaskHallActivity extends BaseActivity implements BDLocationListener{
	private static final float APP_PAGE_SIZE=16.0f;
	int displayHight=0;
	boolean fromPersonGiftPage=false;//如果是从个人有礼界面进入的，激活成功后需要通知个人有礼界面刷新
	private int mImageThumbSize;
	private ImageFetcher mImageFetcher;
	private ViewPager mPageView;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	
	private Button gifButton;
	
	LinearLayout mPointLy;
	/**
	 * Message codes handled by the handler below. The check-in success and failure codes both just
	 * toast checkInError.
	 */
	final int ADD_DATA_TO_VIEWPAGE=10001;
	final int ACTION_GET_GIFT_SUCCESS=10002;
	final int ACTION_CHECK_IN_SUCCESS=10003;
	final int ACTION_CHECK_IN_FAILE=10004;
	final int ACTION_SHOW_QRGIFT_ALERT=10005;
	Handler handler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
			if(msg.what==ADD_DATA_TO_VIEWPAGE){
				LogUtil.v("", "initGridView();");
				initGridView();
				WaitingView.hide();
			}
			if(msg.what==ACTION_GET_GIFT_SUCCESS){
				// mButton is the claim button the user last tapped, assigned in the click listener
				// before getMyGigft runs, so the success message grays out exactly that button.
				mButton.setBackgroundResource(R.drawable.btn_allgray_normal);
				mButton.setClickable(false);
				mButton.setText("已领取");
				Toast.makeText(mContext, "领取成功。", Toast.LENGTH_SHORT).show();
			}
			if(msg.what==ACTION_CHECK_IN_SUCCESS){
				Toast.makeText(mContext, checkInError, Toast.LENGTH_SHORT).show();
			}
			if(msg.what==ACTION_CHECK_IN_FAILE){
				Toast.makeText(mContext, checkInError, Toast.LENGTH_SHORT).show();
			}
			// Despite its name, this code is what starts the task fetch once location handling is
			// done.
			if(msg.what==ACTION_SHOW_QRGIFT_ALERT){
				getViewPageData();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_hall_page);
		initTitle("任务大厅");
		mBDLbsUtil=new BDLbsUtil(this,this);
		mImageThumbSize=getResources().getDimensionPixelSize(R.dimen.image_trends_size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
		mImageFetcher=new ImageFetcher(this, mImageThumbSize);
		// A freshly created ARGB_8888 bitmap has all pixels transparent, so the 1x1 placeholder
		// shows nothing while images load.
		Bitmap bitmap=Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mPageView=(ViewPager)findViewById(R.id.my_viewpage);
		fromPersonGiftPage=getIntent().getBooleanExtra("FromPerGift", false);
		// gridview的固定高度
		int unidDip = getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		// Example: a 1280 px display with a 16 px margin gives (1280 - 16) / 4 - 12 = 304.
		displayHight = (getWindowManager().getDefaultDisplay().getHeight() - unidDip) / 4 - 12;

		// Runs last because it starts the location and fetch chain, which relies on mBDLbsUtil and
		// mImageFetcher being ready.
		initViews();
	}

	private void initViews() {
		Button backBtn=(Button)findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mPointLy=(LinearLayout)findViewById(R.id.point_layout);
		WaitingView.show(mContext);
		// The fetch callback appends to these lists, so they are emptied here first; no other
		// shown path clears them.
		mFetchList.clear();
		mEveryFetchList.clear();
		reloadGpsTask();
	}
	
    /**
     * Tasks in server order. Positions handed to createChildView and getMyGigft are indexes into
     * this list.
     */
    List<TaskBean> mFetchList=new ArrayList<TaskBean>();
    List<TaskEveryDaysBean> mEveryFetchList=new ArrayList<TaskEveryDaysBean>();
    GetTaskFetch fetcher=new GetTaskFetch();
	/**
	 * Sends the device id. On what == 0 it appends both task lists and posts ADD_DATA_TO_VIEWPAGE;
	 * on any other code it hides the waiting view and toasts a failure.
	 */
	private void getViewPageData(){
		fetcher.setParams(getAndroidDeviceID());
    	fetcher.request(new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			if(msg.what==0){
    				mFetchList.addAll(fetcher.getTaskBeanList());
    				mEveryFetchList.addAll(fetcher.getTaskEveryDaysBeanList());
    				handler.sendEmptyMessage(ADD_DATA_TO_VIEWPAGE);
    			}else{
    				WaitingView.hide();
    				Toast.makeText(mContext, "获取任务失败。", Toast.LENGTH_SHORT).show();
    			}
    		};
    	});
	}
    /**
     * Reads the device id from TelephonyManager; the value is used both for the task fetch and for
     * reward claims.
     */
    protected String getAndroidDeviceID() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String myDeviceID=tm.getDeviceId();
		return myDeviceID;
	}
	/**
	 * Builds one page per task but skips TaskId 8. The index i passed on is the mFetchList index,
	 * not the page index, so a page's claim still looks up its own bean after a task has been
	 * skipped.
	 */
	public void initGridView(){
    	views=new ArrayList<View>();    	
    	int PageCount=mFetchList.size();
    	for (int i = 0; i < PageCount; i++) {
    		TaskBean mBean=mFetchList.get(i);
    		if(mBean.TaskId==8){
    			continue;
    		}
    		View appPage=createChildView(mBean, i);
			views.add(appPage);
		}
		vpAdapter=new ViewPagerAdapter(views);
		mPageView.setAdapter(vpAdapter);
		LogUtil.e(TAG, "mPageView.getChildCount(): "+mPageView.getChildCount());
		
		if(PageCount>0){
			// The dot indicator is sized from the full task count, and the listener moves the
			// highlighted dot to each selected page.
			PointUtil.initStarBitmap(mContext, mPointLy, 0, PageCount-1);
		    mPageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				public void onPageSelected(int selPos) {
					PointUtil.setSelectBitmap(mPointLy, selPos);
				}
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
    }
    //任务大厅每项
    private View createChildView(final TaskBean bean,final int position){
    	// Inflates one task page. If a daily-login entry matches the task, its gift name and image
    	// are shown in place of the task detail and award image. It then sets the title, the
    	// check-in list for TaskId 7, and the claim button's look, text and action from
    	// IfYouCanGet and the session state.
    	View view=LayoutInflater.from(mContext).inflate(R.layout.task_child_page, null);
    	ImageView image=(ImageView)view.findViewById(R.id.image);
		TextView title=(TextView)view.findViewById(R.id.task_name);
		TextView msg=(TextView)view.findViewById(R.id.task_msg);
    	// Null unless the daily-login list has an entry for this task that suits the user's
    	// consecutive-login count.
    	final TaskEveryDaysBean mEveryBean=getTaskInfoFromTaskEveryDayList(bean);
		LinearLayout listRly=(LinearLayout)view.findViewById(R.id.check_ly);
		ListView list=(ListView)view.findViewById(R.id.list);
		list.setDivider(getResources().getDrawable(R.drawable.task_hall_title_line_small));
		final Button btn=(Button)view.findViewById(R.id.get_gift_btn);
		gifButton=btn;
		if(mEveryBean!=null){
			if(StringUtil.isEmpty(mEveryBean.GiftName)){
				msg.setText(" ");
			}else{
				msg.setText("连续登陆"+UserSessionManager.UserInfo.ContinuationTimes+"天啦！送您"+mEveryBean.GiftName+"。");
			}
			
			if(StringUtil.isEmpty(mEveryBean.GiftUrl)){
				image.setVisibility(View.INVISIBLE);
			}else{
				image.setVisibility(View.VISIBLE);
	    		mImageFetcher.loadImage(mEveryBean.GiftUrl, image, 0);
			}
		}else{
			if(StringUtil.isEmpty(bean.TaskDetail)){
				msg.setText(" ");
			}else{
				msg.setText(bean.TaskDetail);
			}
			
			if(StringUtil.isEmpty(bean.TaskAwardGiftUrl)){
				image.setVisibility(View.INVISIBLE);
			}else{
				image.setVisibility(View.VISIBLE);
	    		mImageFetcher.loadImage(bean.TaskAwardGiftUrl, image, 0);
			}
			
		}
		// fillAllInfoType is a field that is not reset here. An approved avatar (Status "Y") sets
		// it to 1, and PerfectDegree 1 sets it to 2 whatever Status is. That value later gates
		// both the button text and the click.
		if(bean.TaskId==6){
			String passHeadPic=null;
			if(UserSessionManager.UserInfo.Status.equals("Y")){
				passHeadPic="已通过";
				fillAllInfoType=1;
			}else{
				passHeadPic="未通过";
			}
			String detailInfo=null;
			if(UserSessionManager.PerfectDegree==1){
				detailInfo="已完整";
				fillAllInfoType=2;
			}else{
				detailInfo="未完整";
			}
			msg.setText("个人头像                    "+passHeadPic+"\n\n基本资料                    "+detailInfo);
			LogUtil.e(TAG, "PerfectDegree: "+UserSessionManager.PerfectDegree+
					" UserSessionManager.UserInfo.Status: "+UserSessionManager.UserInfo.Status+"  fillAllInfoType: "+fillAllInfoType);
		}
    	title.setText(bean.TaskName);
    	// The check-in list is visible only while the task is still claimable and today has no
    	// stored check-in. Shops are fetched even when the list stays hidden.
    	if(bean.TaskId==7){
    		if(!isSign() && bean.IfYouCanGet.equals("Y")){
        		listRly.setVisibility(View.VISIBLE);
        	}else{
        		listRly.setVisibility(View.GONE);
        	}
    		addCheckInView(list, position, btn);
    	}else{
			listRly.setVisibility(View.GONE);
		}
    	// For TaskId 7, the button turns green only after today's check-in has been recorded.
    	// Other claimable tasks are green at once.
    	if(bean.IfYouCanGet.equals("Y")){
    		if(bean.TaskId==7){
    			if(isSign()){
    				btn.setBackgroundResource(R.drawable.x_green_btn_bg);
    			}else{
    				btn.setBackgroundResource(R.drawable.btn_allgray_normal);
    			}
    		}else{
    			btn.setBackgroundResource(R.drawable.x_green_btn_bg);
    		}
    		if(bean.TaskId==6){
    			if(fillAllInfoType!=2){
    				btn.setText("无法领取");
    			}else{
    				btn.setText(bean.ButtonText);
    			}
    		}else if(bean.TaskId==9){
    			if(StringUtil.isEmpty(UserSessionManager.UserInfo.Tel)){
    				btn.setText("去绑定");
    			}else{
    				btn.setText(bean.ButtonText);
    			}
    		}else{
    			btn.setText(bean.ButtonText);
    		}
    		// Stores the tapped button in mButton first, because both the success handler and
    		// onActivityResult relabel whatever mButton points to.
    		btn.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				mButton=(Button)v;
    				switch (bean.TaskId) {
					case 6:
						if(fillAllInfoType==2){
							getMyGigft(position);
						}else{
							Toast.makeText(mContext, "请完善个人资料再来领取。", Toast.LENGTH_SHORT).show();
						}
						break;
					case 7:
						if(isSign()){
							getMyGigft(position);
						}
						break;
					case 9://绑定手机
						if(StringUtil.isEmpty(UserSessionManager.UserInfo.Tel)){
							Intent intent=new Intent(mContext,BindTelphoneActivity.class);
							// The constant doubles as the request code, so onActivityResult can
							// recognise the return from the phone-binding screen.
							startActivityForResult(intent, RESULT_CODE_TO_GET_BING_TEL);
						}else{
							getMyGigft(position);
						}
						break;
					default:
						getMyGigft(position);
						break;
					}
    			}
    		});
    	}else{
    		btn.setBackgroundResource(R.drawable.btn_allgray_normal);
			btn.setText("已领取");
    	}
    	
    	return view;
    }
	int fillAllInfoType=0;//0 都不满足，1头像满足，2两者都满足
    
  //绑定手机返回的结果码
    final int RESULT_CODE_TO_GET_BING_TEL = 10086;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.v(TAG, "resultCode: "+resultCode+"requestCode : "+requestCode);
		// Acts only on the binding request with result code 1, and relabels the button tapped to
		// open binding so that the next tap claims the reward.
		if(requestCode==RESULT_CODE_TO_GET_BING_TEL && resultCode==1){
			mButton.setText("领取奖励");
		}
	}
	boolean isFinshCheck = false;
	String checkInError="";
    /**
     * Reads cached location slot 0 when the zone id is 350200, otherwise slot 1. These are the
     * slots written by the Baidu path and the Android GPS path respectively.
     */
    private void addCheckInView(ListView list,int pos,Button getGiftBtn){
    	if(SystemConst.CURRENT_ZONE_ID==350200)
    	{
	    	LocationTempBean mBean=LocationTempBean.getSharePrefsLocation(SystemConst.appContext, 0);
			if(null!=mBean){
				LogUtil.i(TAG, "定位方法addCheckInView1---");
			}
	    	checkInNearbyShop(list,mBean,pos, getGiftBtn);
	    	
    	}
    	else
    	{
    		LocationTempBean mBean=LocationTempBean.getSharePrefsLocation(SystemConst.appContext, 1);
    		if(null!=mBean){
    			LogUtil.i(TAG, "定位方法addCheckInView1---");
    		}
    		checkInNearbyShop(list,mBean,pos, getGiftBtn);
    	}
    }
    List<NearShopBean> mfetchList=new ArrayList<NearShopBean>();
    ShopNearFetch mFetch;
    TaskCheckInAdapter mAdapter;
	private void checkInNearbyShop(final ListView list,LocationTempBean location,int position, final Button getGiftBtn){
		// Each call replaces mFetch and mAdapter, so these fields always refer to the most
		// recently built check-in list.
		mFetch=new ShopNearFetch();
		LogUtil.i(TAG, "商户签到方法checkInNearbyShop1"+"isGetCheckGifts="+isGetCheckGifts);
		mAdapter=new TaskCheckInAdapter(this){
			@Override
			protected void checkInShop(final View view, NearShopBean mBean) {
				final CheckInShopFetch checkInFetch=new CheckInShopFetch();
				// Sends the shop id with type 1. In this callback, what == 2 is treated as
				// success.
				checkInFetch.setParams(mBean.ShopID, 1);//签到
				checkInFetch.request(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.what==2){
							view.setBackgroundResource(R.drawable.btn_allgray_normal);
							list.setVisibility(View.GONE);
							// The claim button turns green only while isGetCheckGifts is false; no
							// shown code sets that field to true.
							if(!isGetCheckGifts){
								getGiftBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
							}
							// Saving today's date is what makes isSign() return true, which then
							// allows the TaskId 7 claim tap to call getMyGigft.
							sharedPreferSign(currentDate());
							Toast.makeText(context, checkInFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, checkInFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		list.setAdapter(mAdapter);
		requestShops(location);
	}
	/**
	 * Copies shops in returned order and stops at the first one farther than 1000. Example:
	 * distances 200, 800, 1200, 500 keep only the first two, because the loop breaks instead of
	 * skipping.
	 */
	private void requestShops(LocationTempBean location){
		mfetchList.clear();
		mFetch.setParamters(location.lat, location.lng, 0,0);
		mFetch.request(new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			if(msg.what==0){
    				int fetchSize=mFetch.getShopList().size();
    				for (int i = 0; i < fetchSize; i++) {
						NearShopBean bean=mFetch.getShopList().get(i);
						if(bean.Distance>1000){
							break;
						}
						mfetchList.add(bean);
					}
    				// On failure the adapter is left unchanged and only the waiting view is
    				// hidden.
    				mAdapter.appendData(mfetchList);
    				mAdapter.notifyDataSetChanged();
    			}else{
    				WaitingView.hide();
    			}
    		};
    	});
	}
	/**
	 * Scans for entries with this task's id. With 5 or more consecutive logins it returns the last
	 * element of the whole list; otherwise it returns the entry whose Days equals the count.
	 * Example: 3 logins returns the Days == 3 entry, and 7 logins returns the last entry. It
	 * returns null if nothing matches.
	 */
	private TaskEveryDaysBean getTaskInfoFromTaskEveryDayList(TaskBean bean){
		int count=mEveryFetchList.size();
		TaskEveryDaysBean mBean=null;
		for (int i = 0; i < count; i++) {
			mBean=mEveryFetchList.get(i);
			if(bean.TaskId==mBean.TaskID){
				if(UserSessionManager.UserInfo.ContinuationTimes>=5){
					mBean=mEveryFetchList.get(count-1);
					return mBean;
				}else{
					if(UserSessionManager.UserInfo.ContinuationTimes==mBean.Days){
						return mBean;
					}
				}
			}
		}
		return null;
	}
	Button mButton;
	boolean isGetCheckGifts=false;
    int result=0;
    
	/**
	 * Posts a SubmitTask claim with the session id, device id and task id. A reply with Code 0
	 * marks the gift state as changed, posts ACTION_GET_GIFT_SUCCESS and sets result to 1. Any
	 * other reply leaves the UI unchanged, because sendErrorMessage is empty.
	 */
	private int getMyGigft(final int pos){
		result=0;
		final TaskBean bean=mFetchList.get(pos);
		UrlParse mUrlParse=new UrlParse("https://api.example/API/");
		FetcherParams params=new FetcherParams(mUrlParse.appendRegion("User").appendRegion("SubmitTask"));
		params.put("SessionID", UserSessionManager.sessionID);
		params.put("DeviceID", getAndroidDeviceID());
		params.put("TaskID", bean.TaskId);
		if(bean.TaskId==5){
			// Days is capped at 5. Example: 8 consecutive logins sends Days 5, and 3 sends 3.
			int day=UserSessionManager.UserInfo.ContinuationTimes;
			if(UserSessionManager.UserInfo.ContinuationTimes>=5){
				day=5;
			}
			params.put("Days", day);
		}
		NewNetFetcher.INetFetcher fetcherHandler=new NewNetFetcher.INetFetcher() {
			@Override
			public void sendSuccessMessage(String data) {
				try {
					JSONObject mJson=new JSONObject(data);
					// A reply without Code defaults to -1, so it takes the same error route as a
					// non-zero code.
					int code=mJson.optInt("Code", -1);
					if(code!=0){
						sendErrorMessage(null);
					}else{
						hasPersonalGiftChanged=true;
						Message msg=new Message();
						msg.what=ACTION_GET_GIFT_SUCCESS;
						handler.sendMessage(msg);					
						result=1;
					}
				} catch (JSONException e) {
					sendErrorMessage(e);
				}
			}
			@Override
			public void sendErrorMessage(Throwable able) {
			}
			
		};
		NewNetFetcher fetcher=new NewNetFetcher();
		fetcher.request(params.toString(),fetcherHandler);
		return result;
	}
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// Restarts location only if the activity was paused while still waiting for a first fix. A
		// new BDLbsUtil is created because onPause stopped the old one.
		if(locationPaused&&mLocation==null){
			mBDLbsUtil=new BDLbsUtil(this,this);
			reloadGpsTask();
		}
		locationPaused=false;
	}

	boolean waitingLocation=false;
	boolean locationPaused=false;

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// True only when a fix was requested and none has arrived, which is exactly the case
		// onResume retries.
		locationPaused=waitingLocation&&mLocation==null;
		mBDLbsUtil.stop(this);
		mImageFetcher.flushCache();
	}
	
	boolean hasPersonalGiftChanged=false;
	@Override
	public void finish() {
		LogUtil.e(TAG, "fromPersonGiftPage:"+fromPersonGiftPage+" hasPersonalGiftChanged: "+hasPersonalGiftChanged );
		// Result 1003 is set only when the screen was opened from the personal gift page and at
		// least one claim succeeded, so that page knows to refresh.
		if(fromPersonGiftPage&&hasPersonalGiftChanged){
			LogUtil.e(TAG, "set result to PersonGiftShownFragment");
			setResult(1003);
		}
		super.finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// locationManager is assigned only on the Android GPS path, so this call fails on the
			// Baidu path; the catch swallows that failure.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		mBDLbsUtil.stop(this);
	}
	/* 
	 * 任务页面的ViewPager适配器 
	 */  
	   
	 public class ViewPagerAdapter extends PagerAdapter{    
	    
	    //界面列表    
	    private List<View> views;    
	        
	      
	    /**
	     * Pages are the prebuilt views from initGridView; the adapter creates nothing itself.
	     */
	    public ViewPagerAdapter (List<View> views){    
	        this.views = views;    
	    }    
	      
	    //销毁arg1位置的界面    
	    @Override    
	    public void destroyItem(View arg0, int arg1, Object arg2) {    
	        ((ViewPager) arg0).removeView(views.get(arg1));    
	    }    
	  
	    @Override    
	    public void finishUpdate(View arg0) {}    
	  
	      
	    @Override    
	    public int getCount() {    
	        if (views != null)    
	        {    
	            return views.size();    
	        }    
	            
	        return 0;    
	    }    
	  
	    //初始化arg1位置的界面    
	    @Override    
	    public Object instantiateItem(View arg0, int arg1){    
	        ((ViewPager) arg0).addView(views.get(arg1), 0);    
	        // The page view itself is returned as the key, so the identity check in
	        // isViewFromObject matches a key to its page.
	        return views.get(arg1);    
	    }    
	  
	    @Override    
	    public boolean isViewFromObject(View arg0, Object arg1) {    
	        return arg0 == (arg1);    
	    }    
	  
	    @Override    
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {}    
	  
	    @Override    
	    public Parcelable saveState() {    
	        // Returns no saved state, so paging position is not restored by the adapter.
	        return null;    
	    }    
	  
	    @Override    
	    public void startUpdate(View arg0) {}    
	}
	 
	BDLbsUtil mBDLbsUtil;
	
	 //任务大厅签到状态基于SharedPreferences持久化start
	 public void sharedPreferSign(String signDate){
		 
		 // Stores the user id next to the date so that isSign can reject a check-in made today by
		 // a different account on the same device.
		 mUserID=SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		 
		 SharedPreferences sharedPreferences=getSharedPreferences("SignDate",MODE_PRIVATE);
		 SharedPreferences.Editor editor=sharedPreferences.edit();
		 editor.putString("signDate",signDate);
		 editor.putInt("UserID", mUserID);
		 editor.commit();
	 }
	 /**
		 * 得到当前时间
		 */
		public String currentDate(){
			// Uses the same pattern as isSign, so the stored string and today's string compare
			// equal on the same day in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			return str;
		}
		public boolean isSign(){
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			SharedPreferences sharedPreferences=getSharedPreferences("SignDate",MODE_PRIVATE);
			String signDate=sharedPreferences.getString("signDate", "");
			int userId=sharedPreferences.getInt("UserID", 0);
			mUserID=SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
			
			LogUtil.i(TAG,"currentDate = "+str+" signDate= "+signDate+"  单前用户= "+mUserID+" 签到用户="+userId);
			// Requires both today's date and the current user id to match. The empty default for
			// signDate never equals a formatted date, so a fresh install counts as not checked in.
			if(str.equals(signDate)&&userId==mUserID)
				return true;
			else
				return false;
		}
		private int mUserID;
		
		private void reloadGpsTask()
		{
			// When a new fix is needed, it marks waitingLocation and uses Baidu for zone 350200
			// and Android location otherwise. When no fix is needed, it goes straight to the task
			// fetch.
			if (LocationUtil.isNeedRegetLocation(mContext,SystemConst.CURRENT_ZONE_ID))
			{
				waitingLocation=true;
				if (SystemConst.CURRENT_ZONE_ID!=350200) {
					getAndroidGps();
				}else {
					BaiduGps();
				}
			}
			else
			{
				handler.sendEmptyMessage(ACTION_SHOW_QRGIFT_ALERT);
			}
		}

		private void BaiduGps()
		{
			mBDLbsUtil.request(this, this);
		}

		LocationManager locationManager;
		public LocationTempBean mLocation;
		Location mGLocation=null;

		public void getAndroidGps() {
			//初始化位置监听程序
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// If LocationUtil returns a fix immediately, the fetch starts at once; otherwise the
			// listener below waits for an update.
			mGLocation = LocationUtil.ChooseGPSTyeToLocation(mContext,locationManager,locationListener,"",mGLocation,0);
			if(mGLocation!=null)
			{
				GLocationDORequest(mGLocation);
				LogUtil.e(TAG, "定位位置不为空:"+mGLocation.getLatitude()+" longitude:"+mGLocation.getLongitude());
			}

		}

		private final LocationListener locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				// 当前定位位置发生改变，更新当前位置信息
				LogUtil.v(TAG, "loadingActivity onLocationChanged");
				if(location!=null)
					{
						GLocationDORequest(location);
					
					}
			}

			@Override
					public void onProviderDisabled(String provider) {
						}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
									}
			};

		/**
		 * Keeps the fix as mLocation, starts the task fetch, caches the coordinates in slot 1 and
		 * removes the listener so that later updates do not fetch again.
		 */
		private void GLocationDORequest(Location location){
			mLocation=LocationTempBean.locationToBean(location,1);
			String latitude=Double.toString(location.getLatitude());
			String longitude=Double.toString(location.getLongitude());
			LogUtil.e(TAG, "latitude:"+latitude+" longitude:"+longitude);
			handler.sendEmptyMessage(ACTION_SHOW_QRGIFT_ALERT);
			LocationUtil.setSharePrefsLocation(mContext,location.getLatitude(),location.getLongitude(),1);
		
			try {
				locationManager.removeUpdates(locationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		boolean isgetLocation=false;
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null)
			{
				LogUtil.e(TAG, "验证key值,location.key: "+location.getLocType());
				// Baidu results with type 166 are ignored. isgetLocation lets only the first
				// accepted fix cache the location, stop the client and start the fetch.
				if(location.getLocType()!=166 && !isgetLocation)
				{
					if(!isgetLocation)
					{
						mLocation=LocationTempBean.locationToBean(location.getLatitude(),location.getLongitude(),0);
						LogUtil.v(TAG, new StringBuilder(String.valueOf(location.getLatitude())).append(",").append(String.valueOf(location.getLongitude())).toString());
						LocationUtil.setSharePrefsLocation(mContext,location.getLatitude(),location.getLongitude(),0);
						mBDLbsUtil.stop();
						handler.sendEmptyMessage(ACTION_SHOW_QRGIFT_ALERT);
						isgetLocation=true;
					}
				}
			}
		}
		@Override
		public void onReceivePoi(BDLocation arg0) {
			
		}
	 //任务大厅签到状态基于SharedPreferences持久化end
}
