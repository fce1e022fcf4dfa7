/*
 * Hosts the mixed conversation list: system, review, like and chat entries in one ListView.
 * onCreate registers a receiver that starts a background RefreshTask whenever chat counts or
 * recent contacts change. The task fills mAsyFetcher off the main thread and posts
 * ACTION_ASYNC_REFRESH, and mHandler then swaps that data into the adapter. onCreateView creates
 * the adapter and notification manager, which onStart, onResume, onPause and onDestroy all
 * dereference. A tap routes by the entry's FromUID to the matching message screen.
 */
package waco.citylife.android.ui.activity.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.MixDialoguBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.util.SharePrefs;

public class MixDialogueFragment extends Fragment {
	
	final String TAG = "MixDialogueFragment"; 
	
	ListView listview;
	MixDialogueListAdapter adapter;
	
	Context mContext;
	LinearLayout deleBar;
	Button cancleBtn, deleBtn;
	NotificationManager m_NotificationManager;
	/**
	 * Static, so other code can check it without an instance; it is set to 1 in onCreate, onStart
	 * and onResume and to 0 in onPause and onDestroy.
	 */
	public static int pageVisible = 0;
	View pageView;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			// A missing BroadFlag reads as 0, so plain chat-count broadcasts such as the one from
			// LikeMsgListAdapter trigger a refresh.
			int broadFlag = intent.getIntExtra("BroadFlag", 0);
			LogUtil.e(TAG, "mAction : " + mAction);
			if (mAction.equals("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED") && broadFlag == 0) {
				
				RefreshTask mAsyTask = new RefreshTask();
				// Any still-running refresh is cancelled so that only the newest task's result
				// reaches the list.
				if(isExeAsyTask && mRunningTask != null)
					mRunningTask.cancel(true);
				mRunningTask = mAsyTask;
				isExeAsyTask = true;
				
				mAsyTask.execute("");
			}
			if (mAction.equals("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED")) {
				RefreshTask mAsyTask = new RefreshTask();
				if(isExeAsyTask && mRunningTask != null)
					mRunningTask.cancel(true);
				mRunningTask = mAsyTask;
				isExeAsyTask = true;
				
				mAsyTask.execute("");
			}}
	};
	
	/**
	 * Android needs a public no-argument constructor to re-create the fragment after process
	 * restore.
	 */
	public MixDialogueFragment() {
		
	}
	
	int mUserID = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageVisible = 1;
        // The logged-in user's ID is read from preferences, with 0 if absent, and passed as a
        // string to the read-marking calls below.
        mUserID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
        LogUtil.v(getTag(), "DialogueFragment onCreate: " + pageVisible);
		IntentFilter filter = new IntentFilter();
		filter.addAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
		filter.addAction("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED");
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment lifetime, not just while visible.
		this.getActivity().registerReceiver(mReceiver, filter);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.v(getTag(), "DialogueFragment onCreateView");
		View root = inflater.inflate(R.layout.dialogue_page, container, false);
		mContext = getActivity();
		pageView = root;
		listview = (ListView)root.findViewById(R.id.msg_list);
		listview.setEmptyView(root.findViewById(R.id.list_empty));
		adapter = new MixDialogueListAdapter(mContext);
		// This must precede the next statement, which dereferences the adapter's mImageFetcher.
		adapter.setImageFetcher(getFragmentManager());
		((MixDialogueListAdapter) adapter).mImageFetcher
				.setLoadingImage(R.drawable.head_launcher_little);
		listview.setDivider(getActivity().getResources().getDrawable(R.drawable.list_hr));
		listview.setAdapter(adapter);
		// The adapter is emptied before the first request, so a re-created view starts from a
		// fresh load.
		adapter.clear();
		adapter.request();
		m_NotificationManager =  (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);;
    	m_NotificationManager.cancel(R.id.about);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows shift positions, so the header count is subtracted; taps on headers
				// or out of range are ignored.
				int pos = position - listview.getHeaderViewsCount();
				if (pos < 0 || pos >= adapter.getCount()) {
					return;
				}
				final MixDialoguBean bean = (MixDialoguBean) adapter.getItem(pos);
				//更新该消息变为已读
				((MixDialoguBean) adapter.getItem(pos)).chatCount = 0;
				// FromUID 0 opens the system message list, 3 the review list, and 11 the same
				// system screen with Type 1 after marking likes read; any other ID opens a chat
				// with that user.
				if(bean.FromUID == 0){
					Intent intent = new Intent(mContext,SystemMsgActivity.class);
					startActivity(intent);
				}else if(bean.FromUID == 3){
					//企业点评我的消息
					MsgTable.readReviewMsg(mContext,String.valueOf(mUserID));
					Intent intent = new Intent(mContext,DynamicReviewMsgActivity.class);
					mContext.startActivity(intent);
				}else if(bean.FromUID == 11){
					MsgTable.readAllLikeMsg(mContext,String.valueOf(mUserID));
					Intent intent = new Intent(mContext,SystemMsgActivity.class);
					intent.putExtra("Type", 1);
					mContext.startActivity(intent);
				}else{
					MsgTable.readSysMsg(mContext,String.valueOf(mUserID));
					Intent intent = new Intent(mContext,ChatActivity.class);
					intent.putExtra("ID", bean.FromUID);
					intent.putExtra("Icon", bean.IconPicUrl);
					intent.putExtra("NickName", bean.Nickname);
					mContext.startActivity(intent);
				}
			}
		});
		return root;
	}

	/**
	 * false switches the bar into edit mode with cancel and invert-selection buttons; true
	 * restores the contacts and edit buttons and hides the bar.
	 */
	private void setButtonAttitude(boolean flag) {
		if (!flag) {
			cancleBtn.setBackgroundResource(R.drawable.x_3word_button_bg);
			cancleBtn.setText("取消");
			deleBtn.setText("反选");
			deleBar.setVisibility(View.VISIBLE);
		} else {
			cancleBtn.setBackgroundResource(R.drawable.x_pink_btn_bg);
			cancleBtn.setText("联系人");
			deleBtn.setText("编辑");
			deleBar.setVisibility(View.GONE);
		}
	}
	
	private void deleteDialog (final MixDialoguBean bean) {
		new AlertDialog.Builder(mContext)
		.setTitle("确定删除聊天信息？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Message codes for mHandler; the codes must stay distinct from ACTION_ASYNC_REFRESH, since
	 * all share one switch.
	 */
	final int ACTION_DEFAULT = 0;
	final int ACTION_SELECT_ALL_CHOCKBOX = 1;
	final int ACTION_SELECT_OPPOSITE_STATUS = 2; 
	final int ACTION_NOTIFY_BEANLIST = 3;
	
	/**
	 * Runs on the main thread, so adapter changes requested from background work happen here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SELECT_ALL_CHOCKBOX:{
				deleBtn.setText("反选");
				adapter.notifyDataSetChanged();
				break;
			}
			case ACTION_SELECT_OPPOSITE_STATUS:{
				deleBtn.setText("全选");
				adapter.notifyDataSetChanged();
				break;
			}
			case ACTION_NOTIFY_BEANLIST:{
				// Reloads from scratch: clear, then a fresh doRequest.
				adapter.clear();
				//刷新
				adapter.doRequest();
				break ;
			}
			// Applies the list that RefreshTask loaded in the background; clear plus append
			// replaces the rows.
			case ACTION_ASYNC_REFRESH:{
				adapter.clear();
				adapter.appendData(mAsyFetcher.getList());
				adapter.notifyDataSetChanged();
				break ;
			}
			default:
				break;
			}
			}
	
	};
	
	boolean canGo2Friend = true;
	
	@Override
	public void onStart() {
		pageVisible = 1;
		super.onStart();
    	// Clears the notifications raised under these IDs each time the page comes to the
    	// foreground.
    	m_NotificationManager.cancel(R.id.about);
    	m_NotificationManager.cancel(R.id.account);
	}

	@Override
	public void onResume() {
		LogUtil.v(null, "run DialgoueFragment");
		super.onResume();
		pageVisible = 1;
		// Redraws rows so that changes made while away, such as chatCount zeroed on a tap, become
		// visible.
		adapter.notifyDataSetChanged();
		( (MixDialogueListAdapter)adapter).mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause() {
		// Image work stops early and the cache is flushed while hidden; onResume re-enables
		// loading.
		pageVisible = 0;
		super.onPause();
		( (MixDialogueListAdapter)adapter).mImageFetcher.setExitTasksEarly(true);
		( (MixDialogueListAdapter)adapter).mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		pageVisible = 0;
		// Closes the image cache and removes the receiver registered in onCreate.
		super.onDestroy();
		( (MixDialogueListAdapter)adapter).mImageFetcher.closeCache();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	//////////////////////////////////////////////////
	//  代理刷新页面
	//////////////////////////////////////////////////
	final int ACTION_READ_CHAT_MSG = 1;
	final int ACTION_DELE_RECENTLYCONTACT = 2;
	/**
	 * Set to 10010 so it does not clash with the small codes the handler also switches on.
	 */
	final int ACTION_ASYNC_REFRESH = 10010;
	// 代理刷新
	boolean isExeAsyTask = false;
	/**
	 * The most recently started task, kept so the receiver can cancel it when a newer refresh
	 * arrives.
	 */
	RefreshTask mRunningTask;
	/**
	 * Filled in doInBackground and read in mHandler on the main thread after the task posts its
	 * result.
	 */
	MixDialogueSearchFetch mAsyFetcher = new MixDialogueSearchFetch();
	
	/**
	 * 聊天界面代理异步刷新
	 */
	class RefreshTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {

			// Returns 0 when loading succeeds and -1 if it throws, so a failed load never reaches
			// the handler.
			try {
				mAsyFetcher.AsyncGetData();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Cancelled tasks get onCancelled instead, so this flag is cleared only by a task that
			// finished normally.
			isExeAsyTask = false;
			if (result == 0) {
				mHandler.sendEmptyMessage(ACTION_ASYNC_REFRESH);
			}
		}
	}

}
