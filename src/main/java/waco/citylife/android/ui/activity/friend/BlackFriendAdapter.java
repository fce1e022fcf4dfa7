/*
 * Lists blacklisted users and lets each one be moved out of the blacklist. doRequest fetches the
 * list through an anonymous BlackFriendListFetch, appends the parsed FriendChatBean rows to
 * mBeanList and posts message 7 to mHandler, which refreshes the list and hides the waiting view.
 * Each row shows the name with the UID, a sex icon, the avatar through mImageFetcher, the unread
 * count and the signature. Tapping the avatar opens the detail page, and the move-out button calls
 * the server and then removes the row by its position. WaitingView is shown before each request
 * and hidden by whichever branch ends it.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.fetch.AddFriToBlackList;
import waco.citylife.android.fetch.GetFriListAsyncFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

public class BlackFriendAdapter extends
		BaseListViewAdapter<BlackFriendViewHolder, FriendChatBean> {

	GetFriListAsyncFetch fetcher;

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the adapter.
	 * Message 7 is the only one it acts on.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 7) {
				notifyDataSetChanged();

				WaitingView.hide();
			}
		}
	};

	/**
	 * Starts empty, and nothing in this class assigns it, so getStrArray returns an empty array.
	 */
	String mSc[] = new String[] {};
	/**
	 * Only ever incremented, in onPostExecute.
	 */
	int regetCount = 0;
	GetFriendListAsyncTask mTask = null;

	public BlackFriendAdapter(Context ctx) {
		super(ctx);

		mImageThumbSize = ctx.getResources().getDimensionPixelSize(
				R.dimen.trends_image_size);
	}

	@Override
	protected void setViewContent(BlackFriendViewHolder holder,
			final FriendChatBean bean, final int position) {

		// Shows "Nickname(UID)", for example "Nick(1024)", passed through the emoji-to-HTML
		// converter.
		holder.name.setText(ParseMsgUtil.convetToHtml(bean.Nickname + "("
				+ bean.UID + ")", context));
		// Any Sex value other than 1, including 0, shows the girl icon.
		if (bean.Sex == 1) {
			holder.sex.setImageResource(R.drawable.boy);
		} else {
			holder.sex.setImageResource(R.drawable.girl);
		}

		// Rows with no avatar URL get the default head image instead of a load request.
		if (StringUtil.isEmpty(bean.IconPicUrl)) {

			holder.icon.setImageResource(R.drawable.head_launcher_little);

		} else {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 8);
		}

		// A count of zero hides the badge. The else branch must set VISIBLE again, because a
		// recycled row may have been hidden.
		if (bean.ChatCount == 0) {
			holder.chatCount.setVisibility(View.GONE);
		} else {
			holder.chatCount.setVisibility(View.VISIBLE);
			holder.chatCount.setText(bean.ChatCount + "");
		}

		holder.signature.setText(ParseMsgUtil.convetToHtml(
				StringUtil.getFilterString(bean.Signature), context));

		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						FriDetailInfoActivity.class);

				intent.putExtra("Position", position);
				intent.putExtra("UID", bean.UID);
				// IsFriend is passed as true for every row on this page.
				intent.putExtra("IsFriend", true);
				
				context.startActivity(intent);
			}
		});
		
		holder.moveOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// position is captured when the row is bound, and the reply handler later removes
				// the row at that index.
				moveOutFriToBlackList(bean, position);
			}
		});
		

	}

	/**
	 * Sends setParams(UID, false) through AddFriToBlackList and updates the list from the reply
	 * code. Code 1 removes the row and inserts the user into UserTable, 0 only removes the row, -1
	 * shows the error with a retry hint, and any other code shows the error alone.
	 */
	private void moveOutFriToBlackList(final FriendChatBean bean,
			final int position) {
		WaitingView.show(context);
		final AddFriToBlackList blackListFetch = new AddFriToBlackList();
		blackListFetch.setParams(bean.UID, false);
		blackListFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				WaitingView.hide();

				switch (msg.what) {
				case 1:

					// Removal uses the captured index, so whatever row holds that index when the
					// reply arrives is the one removed.
					mBeanList.remove(position);
					
					UserTable.insert(context, bean);

					notifyDataSetChanged();

					break;

				case 0:

					mBeanList.remove(position);

					notifyDataSetChanged();

					break;

				case -1:

					Toast.makeText(
							context,
							blackListFetch.getErrorDes() + ",请重试。",
							Toast.LENGTH_LONG).show();

					break;

				default:
					Toast.makeText(context, blackListFetch.getErrorDes(),
							Toast.LENGTH_LONG).show();

					break;
				}
			}

		});
	}

	/**
	 * Returns the upper-cased first letter of the trimmed string when it is an ASCII letter, and
	 * "$" otherwise. For example, " bob" gives "B", while "3x", "   " and null give "$".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "$";
		}
		if (str.trim().length() == 0) {
			return "$";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// The pattern is matched against a single character, so the + only ever matches one
		// letter.
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "$";
		}

	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.black_friend_item, null);
	}

	@Override
	protected View createFooter() {

		// A null return means the list gets no footer row.
		return null;
	}

	@Override
	protected BlackFriendViewHolder initHolder(View view) {
		BlackFriendViewHolder holder = new BlackFriendViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.sex = (ImageView) view.findViewById(R.id.sex);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.signature = (TextView) view.findViewById(R.id.signature);
		holder.chatCount = (TextView) view.findViewById(R.id.chat_count);
		holder.moveOutBtn = (Button) view.findViewById(R.id.move_out_btn);
		
		return holder;
	}

	@Override
	protected void doRequest() {
		WaitingView.show(context);
		
		LogUtil.v("UserList doRequest", "do request");

		// Overrides the fetch's empty callbacks so that the reply fills this adapter.
		BlackFriendListFetch sfetcher = new BlackFriendListFetch(){
			@Override
			public void sendSuccessMessage(String data) {

				try {
					JSONObject object = new JSONObject(data);
					int code = object.optInt("Code", -1);

					// A non-zero Code skips parsing and hides the waiting view here, but message 7
					// is still sent below, which refreshes the list and hides it again.
					if (code == 0) {
						JSONArray array = object.getJSONArray("UserList");

						int count = array.length();

						for (int i = 0; i < count; i++) {
							JSONObject jsonBean = array.getJSONObject(i);

							// get_2 can return null, and those entries are dropped rather than
							// added.
							FriendChatBean bean = FriendChatBean.get_2(jsonBean);
							if (bean != null) {
								// New rows are appended without clearing, so each call adds to the
								// rows already present.
								mBeanList.add(bean);
							}
						}

					}else{
						WaitingView.hide();
					}

					// The refresh goes through mHandler rather than a direct call, so
					// notifyDataSetChanged runs on the handler's thread.
					Message msg2Handler = new Message();
					msg2Handler.what = 7;
					mHandler.sendMessage(msg2Handler);

				} catch (JSONException e) {
					// A JSONException skips message 7, so no refresh is posted.
					e.printStackTrace();
				}
			}

			@Override
			public void sendErrorMessage(Throwable able) {
				WaitingView.hide();
			}
		};
		
		sfetcher.requestSync();
	}

	public void ResetFragment() {

	}

	public String[] getStrArray() {

		LogUtil.v("UserListAdapter",
				"INDEX TO STRING: " + mSc.toString());
		return mSc;
	}

	/**
	 * Runs GetFriListAsyncFetch.getFriendList on a background thread, then broadcasts the NEWLIST
	 * action on completion.
	 */
	public void getFriendList() {
		mTask = new GetFriendListAsyncTask();
		mTask.execute("");
	}

	class GetFriendListAsyncTask extends AsyncTask<String, Integer, Integer> {

		protected Integer doInBackground(String... params) {
			fetcher = new GetFriListAsyncFetch();
			LogUtil.v("UserListAdapter", "AsyncTask do in background");
			fetcher.getFriendList();

			// Always returns 0, so onPostExecute always takes the broadcast branch.
			return 0;
		}

		protected void onPostExecute(Integer res) {

			regetCount++;
			if (res == 0) {
				Intent intent = new Intent();
				// The broadcast carries only the action and no extras.
				context.sendBroadcast(intent
						.setAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));

				LogUtil.v("UserListAdapter", "这是新的好友列表");
			} else {

				Toast.makeText(context, "当前没有网络", Toast.LENGTH_SHORT).show();
			}

		}

	}

	public void clear() {
		mBeanList.clear();
	}

}
