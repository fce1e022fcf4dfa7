/*
 * Backs a list of messages whose row buttons depend on MsgType. doRequest loads the rows through
 * MsgSearchFetch with the TableSQL.SEARCHE_SYS_MSG query. Accept, reject, ignore and a successful
 * blacklist all end in deleteMsg, which removes the database row and the list entry together and
 * broadcasts a chat-count change. When built with a badge TextView, the adapter recomputes the
 * conversation count after each load and delete, then shows or hides the badge. Replies from the
 * fetch classes arrive through Handlers created on the calling thread, so requests must start on a
 * thread with a Looper.
 */
package waco.citylife.android.ui.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.AddFriToBlackList;
import waco.citylife.android.fetch.CheckFrindFetch;
import waco.citylife.android.fetch.sql.MsgSearchFetch;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.friend.GiftsListActivity;
import waco.citylife.android.ui.activity.more.AboutUsActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class MsgListAdapter extends BaseListViewAdapter<MsgViewHold, MsgBean> {

	/**
	 * One fetcher is reused for every load; its getList() is read only after it reports success.
	 */
	MsgSearchFetch mFetcher = new MsgSearchFetch();
	boolean hasTextView = false;
	private CheckFrindFetch mCheckFriFetch = new CheckFrindFetch();

	TextView view;

	public MsgListAdapter(Context ctx, TextView view, boolean hasView) {
		super(ctx);
		// When hasView is false the passed view is ignored; SetChatCount needs a non-null view, so
		// it is only called here when hasTextView is true.
		if (hasView) {
			this.view = view;
			hasTextView = hasView;
		} else {
			hasTextView = false;
		}
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.msg_item, null);
	}

	@Override
	protected View createFooter() {
		return null;
	}

	@Override
	protected void doRequest() {

		// The waiting view is hidden in the reply handler on every outcome, and in the catch if
		// request throws before any reply.
		WaitingView.show(context);

		try {

			mFetcher.request(new Handler() {

				@SuppressLint("HandlerLeak")
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					// Only a what of 0 replaces the list: the current time is saved under
					// key_new_message_time, and the old rows are cleared and shown empty before
					// the fetched list is appended. Any other result leaves the current rows in
					// place.
					if (msg.what == 0) {
						SharePrefs.set(context,
								"key_new_message_time",
								TimeUtil.getCurrentTime());
						mBeanList.clear();
						notifyDataSetChanged();
						appendData(mFetcher.getList());
						if (hasTextView) {
							SetChatCount();
						}
					}
				}

			}, TableSQL.SEARCHE_SYS_MSG);
		} catch (Exception e) {
			WaitingView.hide();

		}
	}

	@Override
	protected MsgViewHold initHolder(View view) {
		MsgViewHold holder = new MsgViewHold();
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.btn1 = (Button) view.findViewById(R.id.button1);
		holder.btn2 = (Button) view.findViewById(R.id.button2);
		holder.blackListBtn = (Button) view.findViewById(R.id.black_list_button);

		return holder;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void setViewContent(MsgViewHold hold, final MsgBean bean,
			int position) {
		MsgViewHold holder = hold;
		// The row's URL is stored on the icon before any image is set. An empty URL takes the
		// default head, which is replaced by the logo for that one nickname.
		holder.icon.setTag(bean.IconPicUrl);
		if (StringUtil.isEmpty(bean.IconPicUrl)) {
			if (bean.Sex == 2) {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			} else {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			}
			if ("夜都市小秘书".equals(bean.Nickname)) {
				holder.icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.logo));
			}
		} else {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriDetailInfoActivity.class);
				intent.putExtra("UID", bean.FromUID);
				if (bean.MsgType == 2) {
					intent.putExtra("frommsg", true);
				}
				intent.putExtra("msgbean", bean);
				// isFriend comes from the local friend map at click time, not from the message.
				if (FriendUtil.isInFriendMap(bean.FromUID)) {
					intent.putExtra("isFriend", true);
				} else {
					intent.putExtra("isFriend", false);
				}
				context.startActivity(intent);
			}
		});

		String newMsg = NewFormatMsgString(bean.Msg, bean.MsgType);
		holder.name.setText(String.valueOf(bean.Nickname));
		holder.content.setText(newMsg);
		holder.time.setText(TimeUtil.getTimeStr(bean.CreateDate));
		// Each of the three type branches below sets text and listeners on both buttons, so a
		// recycled row never keeps handlers from the message it showed before.
		holder.btn1.setVisibility(View.VISIBLE);
		holder.btn2.setVisibility(View.VISIBLE);
		LogUtil.v("MsgListAdapter", "bean.FromUID 10000");
		if (bean.MsgType == 2) {
			holder.btn1.setText("同意");
			holder.btn2.setText("拒绝");
			holder.blackListBtn.setVisibility(View.VISIBLE);
			OnClickListener handleCheckFri = new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					int ok = 0;
					// button1 accepts with ok = 1; button2 and any other id reject with ok = 0.
					switch (id) {
					case R.id.button1:
						ok = 1;
						responseCheckInfo(bean.FromUID, ok, bean);
						break;
					case R.id.button2:
					default:
						responseCheckInfo(bean.FromUID, ok, bean);
						break;
					}

				}
			};

			holder.btn1.setOnClickListener(handleCheckFri);
			holder.btn2.setOnClickListener(handleCheckFri);
		} else if (bean.MsgType == 4) {// 收到礼物处理
			holder.blackListBtn.setVisibility(View.GONE);
			holder.btn1.setText("回赠");
			holder.btn2.setText("忽略");
			holder.btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GiftsListActivity.class);
					intent.putExtra("UID",
							bean.FromUID);
					intent.putExtra("toUserName", bean.Nickname);
					context.startActivity(intent);

				}
			});
			holder.btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteMsg(bean);
				}
			});
		} else {
			holder.blackListBtn.setVisibility(View.VISIBLE);
			holder.btn1.setText("详情");
			holder.btn2.setText("忽略");
			holder.btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean.MsgType == 9) {
						Intent intent = new Intent(context,
								AboutUsActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								FriDetailInfoActivity.class);
						intent.putExtra("UID",
								bean.FromUID);
						// Friendship is inferred from the message text: isFriend is true only when
						// Msg contains the literal 同意.
						if (bean.Msg.contains("同意")) {
							intent.putExtra("isFriend", true);
						} else {
							intent.putExtra("isFriend", false);
						}
						context.startActivity(intent);
					}

				}
			});
			holder.btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteMsg(bean);
				}
			});
		}

		// This check runs after the type branches so it overrides their blacklist visibility:
		// sender 10000 never shows the button.
		if (bean.FromUID == 10000) {
			holder.blackListBtn.setVisibility(View.GONE);
		} else {
			holder.blackListBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addFriToBlackList(bean);
				}
			});
		}
	}

	/**
	 * Asks for confirmation first; only the positive button sends the request, and the negative
	 * one just dismisses.
	 */
	protected void addFriToBlackList(final MsgBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示")
				.setMessage("确定要将该(" + bean.Nickname + ")加入黑名单?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doAddFriToBlackList(bean);
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void doAddFriToBlackList(final MsgBean bean) {
		// A new fetch is made per call, so getErrorDes in the handler reports this request's
		// error.
		final AddFriToBlackList blackListFetch = new AddFriToBlackList();
		blackListFetch.setParams(bean.FromUID, true);
		blackListFetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// A what of 0 removes the message through deleteMsg; -1 shows the error text with
				// a retry suffix; any other code shows the bare error text.
				if (msg.what == 0) {
					Toast.makeText(context, "已成功加入黑名单", Toast.LENGTH_SHORT)
							.show();
					deleteMsg(bean);

				} else if (msg.what == -1) {

					Toast.makeText(context,
							blackListFetch.getErrorDes() + ",请重试。",
							Toast.LENGTH_LONG).show();
				} else {

					Toast.makeText(context, blackListFetch.getErrorDes(),
							Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	/**
	 * For types 0, 2, 3 and 9, returns the text after the first '|'. For example, "abc|hello"
	 * gives "hello". "abc|" and text without '|' come back unchanged, as do all other types. msg
	 * must be non-null for those four types.
	 */
	private String NewFormatMsgString(String msg, int msgType) {
		String newMsg = msg;
		switch (msgType) {
		case 0:
		case 2:
		case 3:
		case 9:
			// keep only the text after the first '|'
			int msgLength = msg.length();
			if (msg.contains("|")) {
				int i = msg.indexOf("|");
				if ((i + 1) < msgLength) {
					newMsg = msg.substring(i + 1, msgLength);
				}
			}
			break;

		default:
			break;
		}
		return newMsg;
	}

	private void deleteMsg(MsgBean bean) {
		// The row leaves the list, badge and views only when the delete hit at least one row. On
		// an exception, result stays false and the list is untouched, while the database is closed
		// in every case.
		SQLiteDatabase db = SQLiterSyncFetcherImp.getHelper();
		boolean result = false;
		try {
			result = db.delete("T_MSG", "ID = ?",
					new String[] { String.valueOf(bean.ID) }) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result) {
				mBeanList.remove(bean);
				if (hasTextView) {
					SetChatCount();
				}
				notifyDataSetChanged();
				// The count-changed broadcast goes out only after a successful delete.
				Intent intent = new Intent();
				context.sendBroadcast(intent
						.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
			}
			db.close();
		}

	}

	protected void SetChatCount() {
		int ID = 0;
		// When nobody is logged in, the count is taken for UID 0.
		if (UserSessionManager.isLogin()) {
			ID = UserSessionManager.getUserInfo().UID;
		}
		int ChatCount = MsgTable
				.getMsgConversationCount(SystemConst.appContext, String.valueOf(ID));
		// A count of zero hides the badge; any other count, e.g. 3, is shown as the text "3".
		if (ChatCount == 0) {
			LogUtil.i("leaked", "----------------------------3-");
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(String.valueOf(ChatCount));
		}
	}

	private void responseCheckInfo(int fromUID, final int ok, final MsgBean bean) {

		// mCheckFriFetch is one shared object; parameters are set on it just before each request.
		mCheckFriFetch.addParams(fromUID, ok);

		WaitingView.show(SystemConst.appContext);

		mCheckFriFetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				// On what 0 the message is deleted whether it was accepted or rejected. On -1 only
				// the waiting view is hidden. Other codes toast the error, with duration 0 being
				// Toast.LENGTH_SHORT.
				if (msg.what == 0) {
					if (ok == 1) {
						// Once the server has accepted, the sender is written to UserTable and
						// both broadcasts go out.
						FriendChatBean mBean = new FriendChatBean();
						mBean.IconPicUrl = bean.IconPicUrl;
						mBean.UID = bean.FromUID;
						mBean.Nickname = bean.Nickname;
						mBean.Sex = bean.Sex;
						mBean.WealthNum = bean.WealthNum;
						mBean.PopularityNum = bean.PopularityNum;
						UserTable.insert(context, mBean);
						context.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
						// The cast requires the adapter's context to be an Activity.
						Intent intent = new Intent();
						((Activity) context).sendBroadcast(intent
								.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
					}
					deleteMsg(bean);
				} else if (msg.what != -1) {
					Toast.makeText(SystemConst.appContext,
							mCheckFriFetch.getErrorDes(), 0).show();
				}

			}
		});

	}

	/**
	 * Empties the backing list without notifyDataSetChanged, so the caller must refresh the list
	 * view itself.
	 */
	public void clear() {
		mBeanList.clear();
	}

}
