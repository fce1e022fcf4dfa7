/*
 * Lists system messages through MsgListAdapter. readMsg marks the user's system messages as read
 * in MsgTable and then has the adapter reload. It runs when the view is created and on every
 * broadcast of a new system message. The receiver is active only between onStart and onStop. The
 * adapter's image fetcher is paused and flushed in onPause, resumed in onResume and closed in
 * onDestroy.
 */
package waco.citylife.android.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.util.SharePrefs;

/**
 * 通知：好友请求、礼物等系统消息(MsgListAdapter)。打开时标为已读，收到新系统消息的广播时重新读取。
 */
public class MsgFragment extends Fragment {

	MsgListAdapter adapter;
	Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.msg_list_page, container, false);
		mContext = getActivity();

		ListView listview = (ListView) v.findViewById(R.id.msg_list);
		// The adapter must exist before readMsg, because readMsg calls request on it.
		adapter = new MsgListAdapter(mContext, null, false);
		adapter.setImageFetcher(getFragmentManager());
		adapter.mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
		adapter.initListView(listview);
		readMsg();
		return v;
	}

	/**
	 * 标为已读并读取系统消息
	 */
	private void readMsg() {
		// Falls back to 0 when no user id is saved.
		int Uid = SharePrefs.get(mContext, "key_user_uid", 0);
		MsgTable.readSysMsg(mContext, String.valueOf(Uid));
		adapter.request();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so broadcasts sent while the fragment is stopped
		// are not received.
		getActivity().registerReceiver(mReceiver, new IntentFilter("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS"));
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables image loading that onPause disabled, then redraws the rows so that skipped
		// images load.
		adapter.mImageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume: image work stops and the cache is flushed each time the fragment
		// leaves the foreground.
		adapter.mImageFetcher.setExitTasksEarly(true);
		adapter.mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache is closed only when the fragment is destroyed, after the last flush in
		// onPause.
		adapter.mImageFetcher.closeCache();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.v("MsgFragment", "MsgFragment :我收到一条消息");
			readMsg();
		}
	};
}
