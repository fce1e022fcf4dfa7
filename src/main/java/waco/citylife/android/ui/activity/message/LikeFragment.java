/*
 * Displays like messages from LikeMsgListAdapter and sends a tap to a screen chosen by the
 * message's ObjectType. Creating the view marks all like messages of the current user as read in
 * MsgTable, then asks the adapter to load. A broadcast with the new-system-message action reloads
 * the list while the fragment lives. The notification with id R.id.account is cancelled on create
 * and on each start. The adapter's image fetcher follows the lifecycle: paused during a fling,
 * enabled on resume, flushed on pause and closed on destroy.
 */
package waco.citylife.android.ui.activity.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.GetUserDynamicFetch;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.SharePrefs;

public class LikeFragment extends Fragment {

	LikeMsgListAdapter adapter;
	Context mContext;
	View pageView;
    NotificationManager m_NotificationManager;
    public boolean NotiFlag=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
        //初始化NotificationManager对象
        m_NotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        //取消该Notification
        m_NotificationManager.cancel(R.id.account);
		// Paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(mReceiver,new IntentFilter("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.like_msg_list_page, container, false);
		
		mContext = getActivity();
		pageView = v;
		
    	final ListView listview=(ListView) v.findViewById(R.id.msg_list);
    	adapter=new LikeMsgListAdapter(mContext);
    	adapter.setImageFetcher(getFragmentManager());
    	((LikeMsgListAdapter)adapter).mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
    	adapter.initListView(listview);
    	
    	//点击事件
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// position counts header views, so subtracting them gives the adapter index. For
				// example, one header and a tap at position 3 gives item 2; taps outside 0 to
				// getCount()-1 are ignored.
				int count=listview.getHeaderViewsCount();
				int pos=position-count;
				if(pos>=0&&pos<adapter.getCount()){
					
					MsgBean bean=(MsgBean)adapter.getItem(pos);
					LogUtil.i("喜欢", "喜欢里的bean = "+bean+"bean.objectType = "+bean.ObjectType);
					// The three types are checked separately, and an ObjectType matching none of
					// them does nothing.
					if(bean.ObjectType.equals("Dynamic")){
						getDynamicDetail(String.valueOf(bean.ObjectID));
					}
					if(bean.ObjectType.equals("Photo")){
						Intent intent=new Intent(mContext,ShowLikeImageActivity.class);
						intent.putExtra("PicID", bean.ObjectPicID);
						mContext.startActivity(intent);
					}
					if(bean.ObjectType.equals("Person")){
						Intent intent=new Intent(mContext,FriDetailInfoActivity.class);
						intent.putExtra("UID", bean.FromUID);
						// isFriend tells the detail screen whether the sender is in the friend
						// map.
						if(FriendUtil.isInFriendMap(bean.FromUID)){
							intent.putExtra("isFriend", true);
						}else{
							intent.putExtra("isFriend", false);
						}
						mContext.startActivity(intent);
					}
					
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image work pauses only while flinging and resumes for any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					((LikeMsgListAdapter)adapter).mImageFetcher.setPauseWork(true);
                } else {
                	((LikeMsgListAdapter)adapter).mImageFetcher.setPauseWork(false);
                }
			}
		});   	
    	
    	//读取未读消息
    	int Uid=SharePrefs.get(mContext, "key_user_uid", 0);
    	// All like messages of the stored UID, or 0 if none is stored, are marked read each time
    	// the view is created, before the load starts.
    	MsgTable.readAllLikeMsg(mContext,String.valueOf(Uid));
    	adapter.request();
    	return v;
	}
	
	/**
	 * Fetches the dynamic by ID and opens DynamicDetailActivity with the bean passed as its
	 * toString text. A null or empty result shows a deleted notice instead, and a non-zero
	 * msg.what is ignored.
	 */
	private void getDynamicDetail(String DynamicID){
		final GetUserDynamicFetch fetcher=new GetUserDynamicFetch();
		fetcher.setParams(DynamicID);
		fetcher.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					if(fetcher.GetFetchList()==null||fetcher.GetFetchList().isEmpty()){
						Toast.makeText(mContext, "动态已删除", Toast.LENGTH_LONG).show();
						return ;
					}
					UserDynamicBean mDyBean=(UserDynamicBean)fetcher.GetFetchList().get(0);
					Intent intent=new Intent(mContext,DynamicDetailActivity.class);
					intent.putExtra("JumpFlag", 3);
					intent.putExtra("IsNeedGetLikeStatus", true);
					intent.putExtra("DynamicData", mDyBean.toString());
					startActivity(intent);
				}
			}
		});
	
}
	
	@Override
	public void onStart(){
		super.onStart();
		m_NotificationManager.cancel(R.id.account);
	}
    @Override
	public void onResume() {
    	super.onResume();
        ((LikeMsgListAdapter)adapter).mImageFetcher.setExitTasksEarly(false);
        // Rebinds the visible rows with the adapter's current data when the fragment returns.
        adapter.notifyDataSetChanged();
    }
    @Override
	public void onPause() {
        super.onPause();
    	((LikeMsgListAdapter)adapter).mImageFetcher.setExitTasksEarly(true);
    	((LikeMsgListAdapter)adapter).mImageFetcher.flushCache();
    }
	 @Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is logged so
		// teardown continues.
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((LikeMsgListAdapter)adapter).mImageFetcher.closeCache();
	}
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Every broadcast of the registered action reloads the whole list; the intent's extras
    		// are not read.
    		adapter.request();
           LogUtil.v("MsgFragment", "MsgFragment :我收到一条消息");
    	}
    };

}
