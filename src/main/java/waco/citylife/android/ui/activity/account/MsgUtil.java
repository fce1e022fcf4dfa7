/*
 * Fetches pending messages in the background and turns the resulting counts into app-wide
 * broadcasts. getMsg starts a SearchMsgAsync task. Its worker thread hands a callback to the
 * shared MsgFetch. That callback reads the fetcher's chat and system counts, records the first
 * chat sender in FriActivity.mMsgId, and sends the chat, system and count-changed broadcasts that
 * the counts call for.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.MsgFetch;
import waco.citylife.android.ui.activity.friend.FriActivity;

public class MsgUtil {
	private final String TAG = "MsgUtil";
	Context mContext;
	public MsgUtil(Context context)
	{
		mContext = context;
	}
	public void getMsg()
	{
		SearchMsgAsync mMsgTask = new SearchMsgAsync();
		mMsgTask.execute(0);
	}
	
	/**
	 * There is one fetcher per MsgUtil, so every getMsg call on the same instance reads its counts
	 * and lists from this object.
	 */
	MsgFetch fetcher = new MsgFetch();
	class SearchMsgAsync extends AsyncTask<Integer,Integer,String>
	{
		@Override
		protected String doInBackground(Integer... params) 
		{
			fetcher.requestAync(new MsgFetch.FetchCallback()
			{
				@Override
				public void callback(int error, List<MsgBean> bean) 
				{
					if( error != 0)
					{
						LogUtil.v("MyPushReceiver", " get msg from CLService: "+ fetcher.getErrorDes());
						// An error of -1 stops here; any other non-zero error is only logged, and
						// the counts are still read and broadcast.
						if( error == -1 ) return;
					}
					// This Intent is reused below, so when both counts are positive the system
					// broadcast also carries the ID, IconUrl and chat-count extras.
					Intent intent = new Intent();
					
					int MsgType = -1;
					if( fetcher.mChatMsgCount > 0)
					{
						//有聊天消息
						MsgBean firstChat = fetcher.getFirstChat();
						FriActivity.mMsgId =firstChat.FromUID;
						intent.putExtra("ID",firstChat.FromUID);
						intent.putExtra("IconUrl",firstChat.IconPicUrl);
						intent.putExtra("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT",fetcher.mChatMsgCount);
						mContext.sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT"));
					}
					if( fetcher.mSystemMsgCount > 0)
					{
						MsgType =fetcher.getList().get(0).MsgType;
						if( MsgType == 0)
						{
							//新的好友
							SystemConst.appContext.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
						}
						intent.putExtra("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS", fetcher.mSystemMsgCount);
						mContext.sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS"));
					}
					//更新消息计数
					if( fetcher.mChatMsgCount >0 || fetcher.mSystemMsgCount >0 )
					{
						mContext.sendBroadcast(new Intent().setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
					}
				}
			});
			// doInBackground returns as soon as requestAync returns, so onPostExecute always logs
			// an empty string.
			return "";
		}
		@Override
		protected void onPostExecute(String res)
		{
			LogUtil.v(TAG, "onPostExcute: "+res);
			if( res.equals("y"))
			{
				
			}
		}
	}
	
}
