/*
 * Shows a list of like messages taken from the local message store, lets the user open a sender's
 * profile, and can blacklist a sender or answer a friend check, then drop that message. doRequest
 * runs the MsgSearchFetch query, and on success it replaces the inherited mBeanList and records
 * the refresh time in preferences. setViewContent binds each row, with holders coming from
 * initHolder. Both follow-up network flows end in deleteMsg. That method removes the row from
 * table T_MSG and from mBeanList, then broadcasts a chat-count change that MixDialogueFragment
 * listens for.
 */
package waco.citylife.android.ui.activity.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.AddFriToBlackList;
import waco.citylife.android.fetch.CheckFrindFetch;
import waco.citylife.android.fetch.sql.MsgSearchFetch;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class LikeMsgListAdapter extends BaseListViewAdapter<LikeMsgViewHold, MsgBean> {

	/**
	 * Holds the rows of the last query; the doRequest callback reads them through getList only
	 * after a success code.
	 */
	MsgSearchFetch mFetcher = new MsgSearchFetch();
	/**
	 * One instance is reused for every friend-check answer, so addParams must be called before
	 * each request.
	 */
	private CheckFrindFetch mCheckFriFetch = new CheckFrindFetch();
	TextView view;

	public LikeMsgListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.like_msg_item, null);
	}

	@Override
	protected View createFooter() {
		return null;
	}

	@Override
	protected void doRequest() {
		// The waiting view is hidden either in the callback or when request throws synchronously,
		// so it is not left on screen.
		WaitingView.show(context);
		try {
			mFetcher.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					if (msg.what == 0) {
						// The refresh time is stored only when the query succeeded (what == 0).
						SharePrefs.set(context, "key_new_message_time",
								TimeUtil.getCurrentTime());
						
						// The list is cleared before appending so that each successful load
						// replaces the rows instead of stacking duplicates.
						mBeanList.clear();
						appendData(mFetcher.getList());
						notifyDataSetChanged();
					}
				}
			}, TableSQL.SEARCHE_LIKE_MSG);
		} catch (Exception e) {
			WaitingView.hide();
		}
	}

	@Override
	protected LikeMsgViewHold initHolder(View view) {
		LikeMsgViewHold holder = new LikeMsgViewHold();
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.time = (TextView) view.findViewById(R.id.time);
		return holder;
	}

	@Override
	protected void setViewContent(LikeMsgViewHold holder,
			final MsgBean bean, final int position) {
		// The image URL is tagged on the view so the loader can tell which request a recycled row
		// currently wants.
		holder.icon.setTag(bean.IconPicUrl);
		// With no URL the bundled small head is shown; otherwise the image is loaded
		// asynchronously.
		if (StringUtil.isEmpty(bean.IconPicUrl)) {
			if (bean.Sex == 2) {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			} else {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			}
		} else {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		}
		
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping one's own message opens one's own detail screen; any other sender opens
				// a friend detail screen keyed by FromUID.
				if (bean.FromUID == UserSessionManager.UserInfo.UID) {
					Intent detailIntent = new Intent(context,DetailInfoActivity.class);
					context.startActivity(detailIntent);
				} else {
					Intent friIntent = new Intent(context,FriDetailInfoActivity.class);
					friIntent.putExtra("UID", bean.FromUID);
					// The isFriend extra reflects whether FromUID is currently in FriendUtil's
					// friend map.
					if (FriendUtil.isInFriendMap(bean.FromUID))
						friIntent.putExtra("isFriend", true);
					else
						friIntent.putExtra("isFriend", false);

					context.startActivity(friIntent);
				}
			}
		});
		// String.valueOf turns a null Nickname or Msg into the text "null" instead of throwing.
		holder.name.setText(String.valueOf(bean.Nickname));
		holder.time.setText(TimeUtil.getTimeStr(bean.CreateDate));
		holder.content.setText(String.valueOf(bean.Msg));
	}

	/**
	 * Asks for confirmation first; only the positive button starts the blacklist request.
	 */
	protected void addFriToBlackList(final MsgBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示").setMessage(
				"确定要将该(" + bean.Nickname + ")加入黑名单?"
		);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doAddFriToBlackList(bean);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog d = builder.create();
		d.show();

	}

	private void doAddFriToBlackList(final MsgBean bean){
		final AddFriToBlackList blackListFetch = new AddFriToBlackList();
		blackListFetch.setParams(bean.FromUID, true);
		blackListFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				// what == 0 means success and also deletes the message; -1 shows the server error
				// with a retry hint, and any other code shows the error alone.
				if (msg.what == 0) {
					Toast.makeText(context, "已成功加入黑名单", Toast.LENGTH_SHORT)
							.show();
					deleteMsg(bean);

				} else if (msg.what == -1) {
					Toast.makeText(
							context,
							blackListFetch.getErrorDes()
									+ "," + "请重试。", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, blackListFetch.getErrorDes(),
							Toast.LENGTH_LONG).show();
				}
			};
		});
	}

	/**
	 * Deletes the message by its ID from T_MSG and mirrors that in the list only if at least one
	 * row was removed.
	 */
	private void deleteMsg(MsgBean bean){
		boolean result = false;
		SQLiteDatabase db = SQLiterSyncFetcherImp.getHelper();
		try {
				
				// delete returns the number of rows removed, so a missing ID gives 0 and result
				// stays false.
				result = db.delete("T_MSG", "ID = ?", 
							  new String[] {String.valueOf(bean.ID)}) != 0;
			} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If delete threw, result is still false here, so the list and the unread count are
			// left untouched.
			if (result) {
				mBeanList.remove(bean);
				this.notifyDataSetChanged();
				// The broadcast carries no BroadFlag extra, so receivers reading it with default 0
				// treat it as a refresh request.
				Intent broadcastIntent = new Intent();
				context.sendBroadcast(broadcastIntent
						.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
			}
			db.close();
		}
	}
	
	/**
	 * Sends the friend-check answer (ok) for fromUID and, on success, removes the message that
	 * asked for it.
	 */
	private void responseCheckInfo(final int fromUID, int ok,final MsgBean bean) {

		mCheckFriFetch.addParams(fromUID, ok);

		WaitingView.show(context);
		mCheckFriFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {
					deleteMsg(bean);
				} else if (msg.what == -1) {
					Toast.makeText(
							context,
							mCheckFriFetch.getErrorDes()
									+ "," + "请重试。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, mCheckFriFetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	/**
	 * Empties the data only; the caller must notify or request again before the list view redraws.
	 */
	public void clear() {
		mBeanList.clear();
	}

}
