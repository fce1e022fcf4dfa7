/*
 * Shows one tab of user dynamics in a pull-to-refresh list and reloads its first page in two
 * chained network steps. A refresh can come from a pull, a broadcast or a result from the detail
 * screen. It runs GetAsynDynamic, whose callback fills savebean and dynamicid and posts message 1
 * to mHandler. Message 1 starts GetAsynDynamicLikeInfo, whose GetLikeList merges like statuses
 * into savebean and posts message 2, which swaps savebean into the adapter and ends the refresh.
 * Row taps open the detail screen, whose result edits like counts in place.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.newview.RefreshableView;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.UserDynamicListAdapter;
import waco.citylife.android.util.FriendUtil;

/**
 * Registered as the RefreshableView's listener in onCreateView, so onRefresh is where every reload
 * starts; the dynamictype argument given to newinstance fixes loadtype for the fragment's
 * lifetime.
 */
public class TrendFragment extends Fragment implements RefreshableView.RefreshListener {

    // for TAG
    private static final String TAG = "TrendFragment";
    
    // 刷新动态列表标志
    private static int REFERSH_DYNAMCI_LIST = 1;
    
    /**
     * Handler message codes. 1 means the list was fetched and the like lookup should start. 2
     * means like status is merged (not looked up when signed out, on an empty page or after a
     * failed lookup) and savebean can replace the rows.
     */
    private static int REFERSH_DYNAMCI_LIST_LIKE = 2;
    
    private RefreshableView mRefreshableView;

    // 数据适配器
    UserDynamicListAdapter mAdapter;
    /**
     * Passed both to the adapter constructor and as the PopularityType extra when a header row is
     * tapped.
     */
    int popularityType = 1;
    Context mContext;
    ListView listview;

    int mHistoryHight = 0;

    /**
     * Like status of the row last opened in the detail screen, captured in the item click handler;
     * onActivityResult compares the returned status with it to decide whether LoverNum changes.
     */
    private int oldlikestatus=0;
    /**
     * Copied from the dynamictype argument in onCreate; 5 hides the spinner and selects the
     * recommended request, other values decide the Action sent together with spinnertype.
     */
    private int loadtype = 0;
    /**
     * Position of the selected spinner entry, 0 until another entry is chosen; refershgetdynamic
     * reads it to build the query.
     */
    private int spinnertype =0;

    private int DFlag=0;
    
    private int maxOminDID=0;
    // 记录当前拿到的动态id
    private List<String> dynamicid=new ArrayList<String>();
    /**
     * Rows of the latest fetched page only, cleared before each fill; the list callback writes it,
     * GetLikeList updates its like statuses, and message 2 copies it into the adapter.
     */
    private List<UserDynamicBean> savebean=new ArrayList<UserDynamicBean>();

    /**
     * 主要用来接受接收的广播
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action, which TrendFragmentActivity broadcasts after a publish returns,
            // triggers a reload; the receiver is registered in onCreate and removed in onDestroy.
            if (intent.getAction().equals(
                    "WACO.CITYLIFE.ANDROID.REFRESH.TRENDs.CHANGED")) {
                 // 收到广播后刷新当前页面
                mRefreshableView.refresh();
            }
        }
    };

    /**
     * UIHandler实现列表区数据的刷新
     */
    Handler mHandler = new Handler() {
        // The Handler is built without a Looper, so messages run on the thread that constructed
        // the fragment; the network callbacks reach the adapter only through here.
        @Override
        public void handleMessage(Message msg) {
          LogUtil.v(TAG,"刷新后handle获得的msg"+msg+" 动态id "+dynamicid.toString()+" savebean的大小="+savebean.size());
            if (msg.what == REFERSH_DYNAMCI_LIST) {
                // An empty page needs no like statuses and goes straight to message 2, which
                // empties the list and ends the refresh.
                if(dynamicid.size()!=0){
                  //刷新点赞
                    new GetAsynDynamicLikeInfo().execute("");
                }else{
                    sendEmptyMessage(REFERSH_DYNAMCI_LIST_LIKE);
                }
            }else if(msg.what == REFERSH_DYNAMCI_LIST_LIKE){
                LogUtil.v(TAG," bf-刷新加载动态前适配器中数据"+mAdapter.getCount());
                // 先清空数据(在第二次加载点赞的时候adaptor中会留下数据)
                mAdapter.clear();              
                // 添加经过点赞的数据
                mAdapter.appendData(savebean);
                mAdapter.advanceLoading();
                // 每次刷新动态后pageIndex都置为1
                mAdapter.PageIndex=1;
                LogUtil.v(TAG," af-刷新加载动态以后适配器中数据"+mAdapter.getCount());
                // Redraws once after the clear and append so the list shows the merged rows;
                // finishRefresh then closes the pull header. The refresh always fetches PageIndex
                // 0, and the adapter's PageIndex is set to 1 after it.
                mAdapter.notifyDataSetChanged();
                mRefreshableView.finishRefresh();
            }
        }
    };
    
    boolean isFirst=true;
    
    /**
     * Passes the load type through the fragment arguments rather than a constructor, so onCreate
     * can read it back after the framework recreates the fragment with the empty constructor.
     */
    public static TrendFragment newinstance(int dtype){
    	
    	TrendFragment newfrag=new TrendFragment();
    	Bundle bd=new Bundle();
    	bd.putInt("dynamictype", dtype);
    	newfrag.setArguments(bd);
    	return newfrag;
    }
    

    public TrendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set as newinstance does; a fragment built with the bare constructor
        // has none here.
        loadtype = getArguments().getInt("dynamictype");
        // 初始化消费者动态的适配器
        mAdapter = new UserDynamicListAdapter(getActivity(), popularityType,
                loadtype);
        // 设置List的图片获取器
        mAdapter.setImageFetcher(getActivity().getSupportFragmentManager());
        //设置默认的图片
    	((UserDynamicListAdapter)mAdapter).mImageFetcher.setLoadingImage(R.drawable.trends_launcher);
    	((UserDynamicListAdapter)mAdapter).mImageFetcher.setImageFadeIn(false);
        // The receiver is registered on the activity, so it keeps listening while the fragment is
        // paused, until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("WACO.CITYLIFE.ANDROID.REFRESH.TRENDs.CHANGED");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trend_page, container, false);
        mContext = getActivity();
        // 获取动态列表
        mRefreshableView = (RefreshableView) v
                .findViewById(R.id.refresh_root);
        // 启用拉取刷新
        mRefreshableView.setRefreshListener(this);
      listview = (ListView) v.findViewById(R.id.trends_list);

      // 设置list分割线的样式
      listview.setDivider(getResources().getDrawable(R.drawable.list_hr));
      mAdapter.initListView(listview);

      	listview.setSelection(1); 
    	
      //设置ListView的Item Click点击事件
 	  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.v(getTag(), "Position: " + position);							
		          // Header views come before the adapter rows, so subtracting their count gives
		          // the adapter index: with one header, position 0 gives -1 and opens the
		          // popularity list, position 3 gives row 2.
		          int count = listview.getHeaderViewsCount();
		          final int pos = position - count;
				   if (pos < 0) {
		                // 跳转到人气列表页
		                Intent intent = new Intent(getActivity(),
		                        PopularityListActivity.class);
		                intent.putExtra("PopularityType",
		                		popularityType);					
		                getActivity().startActivity(intent);
		                return;
		            }
				   				   
				   // The position just past the adapter rows is not a data row and is ignored.
				   if (pos != mAdapter.getCount()) {
			            if (UserSessionManager.isLogin()) {
			            	oldlikestatus=((UserDynamicBean)mAdapter.getItem(pos)).LikeStatus;
			            	//修改点赞点击跳转
			                Intent intent = new Intent(mContext,
			                        DynamicDetailActivity.class);	
			                // The row is passed as its toString text under DynamicData, together
			                // with its like status; request code 4096 is what onActivityResult
			                // checks.
			                intent.putExtra("DynamicData",mAdapter.getItem(pos).toString());
			                intent.putExtra("islike", mAdapter.getItem(pos).LikeStatus);
			                intent.putExtra("flag", 0);
			                startActivityForResult(intent, 4096);
			            }else{
			        		getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));  
			            }
		             }				   
			}});	
	 	  
		 // 快速滑动时暂停加载图片
	   	  listview.setOnScrollListener(new AbsListView.OnScrollListener(){
	      	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
	     	}
	   		public void onScrollStateChanged(AbsListView view, int scrollState){
	       		// Image loading pauses only while flinging and resumes on both idle and touch
	       		// scrolling.
	       		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	       			((UserDynamicListAdapter)mAdapter).mImageFetcher.setPauseWork(true);
	       	     }else{
	       	    	((UserDynamicListAdapter)mAdapter).mImageFetcher.setPauseWork(false);
	       	     }
	       	}
	   	  });
   	  
   	      ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.simple_spinner_item);
          String[] level= getResources().getStringArray(R.array.trends_array);
          for (int i = 0; i < level.length; i++){
              adapter.add(level[i]);          	  
          } 	  
   	  
          // The spinner belongs to the host activity's layout, not the fragment's view, so the
          // activity must have set its content view (as TrendFragmentActivity does) before this
          // runs.
          Spinner mSpinner = (Spinner)getActivity(). findViewById(R.id.spinner1);   	  
   		  // Load type 5 hides the spinner (8 is View.GONE, 0 is View.VISIBLE) and fixes request
   		  // type 0, reloading the adapter at once.
   		  if(loadtype == 5){ // 挡掉标签5推荐动态界面的spinner
	     		  mSpinner.setVisibility(8);
	     		  mAdapter.setRequesType(0); 
	     		  mAdapter.cleanAndRefresh();
	 			  mAdapter.notifyDataSetChanged();
	     	  }else{
	     		  mSpinner.setVisibility(0);
	     	  }   		  
   	  
   	
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          mSpinner.setAdapter(adapter);
          mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
          	@Override
          	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
          		// The position is kept for the pull-refresh query and also handed to the adapter,
          		// which reloads through cleanAndRefresh; the two loading paths read the selection
          		// separately.
          		spinnertype = pos;
          		mAdapter.setRequesType(pos); // 受影响的就是spinner的值
          		mAdapter.cleanAndRefresh();
              	mAdapter.notifyDataSetChanged();
          	}		
          	@Override
      		public void onNothingSelected(AdapterView<?> parent) {   			
      		}});  
        return v;
    }

    /**
     * 展示个人资料
     * 
     * @param uid
     */
    protected void IsFriend(int uid) {
        // Both branches open the same profile screen; only the isFriend extra differs, taken from
        // whether the UID is in FriendUtil's friend map.
        if (FriendUtil.isInFriendMap(uid)) {
            Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
            intent.putExtra("UID", uid);
            intent.putExtra("isFriend", true);

            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
            intent.putExtra("UID", uid);
            intent.putExtra("isFriend", false);
            startActivity(intent);
        }
    }  
    
    /**
     * 根据返回结果更新点赞状态或刷新列表
	 */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtil.v("TrendFragement", requestCode+" result"+resultCode);
      	super.onActivityResult(requestCode, resultCode, data);
    	try {
    		 if (requestCode == 4096) { 
    			 // 8192 carries the dynamic's ID and new like state. Each row with that ID gets
    			 // the new LikeStatus, and LoverNum moves only if it differs from oldlikestatus:
    			 // LoverNum 3, old status 0 and islike true give 4; LoverNum 0 with an unlike
    			 // stays 0, so this path never makes the count negative.
    			 if(resultCode == 8192){
    				int beanid= data.getIntExtra("dynamicid", 0);
    				boolean islove= data.getBooleanExtra("islike", false);
    				for(int i=0;i<mAdapter.getCount();i++){
    					if(((UserDynamicBean) mAdapter.getItem(i)).ID == beanid){
    						((UserDynamicBean) mAdapter.getItem(i)).LikeStatus = islove?1:0;
    						if(((UserDynamicBean) mAdapter.getItem(i)).LikeStatus != oldlikestatus){
    							if(((UserDynamicBean) mAdapter.getItem(i)).LoverNum > 0){
        							  ((UserDynamicBean) mAdapter.getItem(i)).LoverNum += islove?1:-1;
        						}else{
        							((UserDynamicBean) mAdapter.getItem(i)).LoverNum = islove?1:0;
        						}
    						}					
    					}
    				}
    				 mAdapter.notifyDataSetChanged(); 
    			} 
    			// 28672 and 5678 both trigger a full pull refresh instead of an in-place edit.
    			if(resultCode == 28672){
    				LogUtil.v("TrendFragment", "do refresh");
            		mRefreshableView.refresh();
    			} 
    		    if(resultCode == 5678){
    		    	 mRefreshableView.refresh();
    			 }
            }
    	}catch (Exception e) {   		
			e.printStackTrace();
		}  	
    }

    /**
     * IS_CHANGED_STATUS is a static flag; clearing it before notifying consumes it for this one
     * redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 如果标志位为true 则提示通知适配器进行更新
        if (SystemConst.IS_CHANGED_STATUS) {
            SystemConst.IS_CHANGED_STATUS = false;
            mAdapter.notifyDataSetChanged();
        }
       
        ((UserDynamicListAdapter)mAdapter).mImageFetcher.setExitTasksEarly(false); 
    }

    @Override
    public void onPause() {
        // Image work is told to stop early and its cache is flushed while paused; onResume lifts
        // the early-exit flag again.
        super.onPause();
        ((UserDynamicListAdapter)mAdapter).mImageFetcher.setExitTasksEarly(true);
        ((UserDynamicListAdapter)mAdapter).mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((UserDynamicListAdapter)mAdapter).mImageFetcher.closeCache();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a failure here is only logged.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtil.v(TAG, "unregisterReceiver error");
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {   	
        // The fetch starts through GetAsynDynamic; if starting the task throws, the pull header is
        // closed so it does not stay open.
        try{
 	    	GetAsynDynamic gd=  new GetAsynDynamic();
	    	gd.execute();
        }catch (Exception e) {
        	   mRefreshableView.finishRefresh();
		}
    }
    
    /**
     * Runs refershgetdynamic in the background; the return value is unused because completion is
     * reported through mHandler or sendErrorMessage.
     */
    public class GetAsynDynamic extends AsyncTask<String, Integer, Integer>{		 
		@Override
		protected Integer doInBackground(String... params) {
		try{
			  refershgetdynamic();
		   }catch (Exception e) {
	   		 mRefreshableView.finishRefresh();
		}
			return null;		
		}	
		@Override
		protected void onPostExecute(Integer result) {}
	}
    
    /**
     * Runs GetLikeList with the IDs of the current page; message 1 starts it only when dynamicid
     * is not empty.
     */
    public class GetAsynDynamicLikeInfo extends AsyncTask<String, Integer, Integer>{		 
		@Override
		protected Integer doInBackground(String... params) {
	  		        GetLikeList(dynamicid);		
			return null;		
		}	
		@Override
		protected void onPostExecute(Integer result) {}
	}
    
    private void refershgetdynamic() {    	
    	FetcherParams params = new FetcherParams(new UrlParse("https://api.trends.example/API/")
        .appendRegion("User").appendRegion("GetUserDynamicMsgList"));
        // Always requests page 0 with 10 rows, the same first page on every refresh.
        params.put("PageIndex", 0);
        params.put("PageSize", 10);//每页取十条
        // With spinner position 0, load type 5 sends Action 5 and other types send the current
        // ZoneID. With a nonzero position, a nonzero load type sends Action equal to it, while
        // type 0 sends position+1 (position 2 gives Action 3), both with the user's UID.
        if(spinnertype == 0){
           if(loadtype == 5){
 	        	// 首页推荐动态
 	    		params.put("Action",loadtype);
           }else{
           	// 本地
           	params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
           }
        }else{
           if(loadtype != 0){
     	      params.put("Action",loadtype);
     	      params.put("UID", String.valueOf(UserSessionManager.getUserInfo().UID));
           }else{
     	      params.put("Action",spinnertype+1);
     	      params.put("UID", String.valueOf(UserSessionManager.getUserInfo().UID));
           }
        } 
        NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {         
		@Override
                public void sendSuccessMessage(String data) {
                    try {
                    	JSONObject object = new JSONObject(data);
                        int code = object.getInt("Code");
                        // A Code other than 0 goes to sendErrorMessage, which ends the refresh and
                        // keeps the rows shown.
                        if (code == 0) {
                        	// 获取动态列表的JSONArray数组
                        	JSONArray array = object.getJSONArray("MsgList");                        	
                        	int count = array.length();
                        	LogUtil.v(TAG, " 刷新获取动态数据的大小=="+count);   
                            // 存储最新数据之前清理一下之前的
                        	TrendFragment.this.savebean.clear();
                            for(int i = 0; i < count; i++){
                                UserDynamicBean bean = UserDynamicBean.get_2(array.getJSONObject(i));                  
                                TrendFragment.this.savebean.add(bean);
                            }                                                                                                                     
                            // dynamicid is rebuilt from savebean in the same order, which the
                            // positional like merge in GetLikeList relies on.
                            TrendFragment.this.dynamicid.clear();
                            for(int i=0;i<TrendFragment.this.savebean.size();i++){
                              //将动态id存在集合idlist中                         
                                TrendFragment.this.dynamicid.add(String.valueOf(TrendFragment.this.savebean.get(i).ID));
                            }
                            // Sent only after both lists are filled, so the handler sees a
                            // complete page.
                            TrendFragment.this.mHandler.sendEmptyMessage(TrendFragment.REFERSH_DYNAMCI_LIST);                   
                        } else {
                            sendErrorMessage(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendErrorMessage(e);
                    }
                }
                
                @Override
                public void sendErrorMessage(Throwable able) {
                    // Posted to the view so finishRefresh runs on the UI thread whatever thread
                    // delivers the error.
                    mRefreshableView.post(new Runnable() {
                        public void run() {
                            mRefreshableView.finishRefresh();
                        }
                    });
                }
           };
        (new NewNetFetcher()).request(params.toString(), fetchHandler);
    }
    
    /**
     * Sent as LikeType to the like-status lookup.
     */
    int LIKE_PERSON=3;
    /**
     * Last comma-joined ID list, sent as ObjectID.
     */
    String str="";
    // 针对点赞相关
    // 获取点赞信息
    public void GetLikeList(List<String> ids) {
        // 封装动态id
        StringBuffer buff = new StringBuffer();
        // IDs are joined with commas and no trailing comma: 12, 15 and 9 give 12,15,9.
        for (int i = 0; i < ids.size(); i++) {
            buff.append(ids.get(i));
            if (i != ids.size() - 1) {
                buff.append(",");
            }
        }
        str = buff.toString();
        // When not logged in, no like request is made and message 2 shows the rows as fetched.
        if(UserSessionManager.isLogin()){   
            FetcherParams params = new FetcherParams(new UrlParse("https://api.trends.example/API/").appendRegion("User").appendRegion("GetPopularityLikeStatus"));
            params.put("SessionID", UserSessionManager.getSessionID());
            params.put("LikeType", String.valueOf(LIKE_PERSON));
            params.put("ObjectID", str);
            NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
                @Override
                public void sendSuccessMessage(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("Code");
                        if (code == 0) {
                            // 获取对象列表的JSONArray数组
                            JSONArray array = object.getJSONArray("ObjectList");
                            int mFetcherSize = savebean.size();

                            int mLikeListSize = array.length();

                            int i = mAdapter.PageIndex * 10;
                            // Like results are matched by position, not by ID. Entry j of
                            // ObjectList applies to savebean entry j, and entries beyond the
                            // shorter list are ignored. savebean is always the first page, whatever
                            // page the adapter has reached.
                            for (int j = 0; j < mFetcherSize; j++) {
                                if (j < mLikeListSize) {                                        
                                    int start=array.getJSONObject(j).getInt("LikeStatus");
                                    savebean.get(j).LikeStatus=start; 
                                }
                            }
                            // Message 2 follows both success and, through sendErrorMessage, a
                            // non-zero Code or a parse failure, so the refresh ends either way
                            // once the lookup answers.
                            TrendFragment.this.mHandler.sendEmptyMessage(TrendFragment.REFERSH_DYNAMCI_LIST_LIKE);                   
                        } else {
                            sendErrorMessage(null);
                        }
                    } catch (Exception e) {
                        sendErrorMessage(e);
                    }
                }
                
                // Without like statuses the rows are shown as fetched, as when not logged in.
                @Override
                public void sendErrorMessage(Throwable able) {
                    mHandler.sendEmptyMessage(REFERSH_DYNAMCI_LIST_LIKE);
                }
           };
        (new NewNetFetcher()).request(params.toString(), fetchHandler);
       } else {
           mHandler.sendEmptyMessage(REFERSH_DYNAMCI_LIST_LIKE);
       }
    }
}
