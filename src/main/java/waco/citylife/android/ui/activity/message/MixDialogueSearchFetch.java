/*
 * Loads the recent-contact list of the logged-in user and attaches an unread count to each entry.
 * request runs caller-supplied SQL through SQLiterFetcherImp and reports the status code to a
 * Handler. AsyncGetData runs TableSQL.SEARCHE_MIX_DIALOGUE_MSG on the calling thread and returns
 * only after the list is built. Both read the user id from shared preferences and finish in
 * initData, which builds a new list and assigns it to mList. getList therefore returns the result
 * of the last completed load.
 */
package waco.citylife.android.ui.activity.message;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.bean.MixDialoguBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.ISqliteCallback;
import waco.citylife.android.sqlite.SQLiterFetcherImp;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.util.SharePrefs;

/**
 * 最近联系人(t_recently_contact)：聊天对象和合并的通知、评论、喜欢，附带各自的未读数
 */
public class MixDialogueSearchFetch {
	/**
	 * Replaced, never cleared, on each load, so a list a caller already holds is not changed by
	 * later loads.
	 */
	List<MixDialoguBean> mList = new ArrayList<MixDialoguBean>();
	/**
	 * Read again from preferences before every query; it is 0 when no user id is stored.
	 */
	int UID;

	public List<MixDialoguBean> getList() {
		return mList;
	}

	/**
	 * 在工作线程查询，结束后向handler发送状态码
	 */
	public void request(final Handler handler, String sql) {
		UID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		SQLiterFetcherImp fetcher = new SQLiterFetcherImp();
		// The sql passed in must have exactly one ? placeholder, which is bound to the user id.
		fetcher.addParam(sql, new String[] { String.valueOf(UID) });
		fetcher.setType(true);
		fetcher.setCallback(new ISqliteCallback() {

			@Override
			public void callback(int statusCode, Cursor c) {
				// On a non-zero status or a null cursor, mList keeps its previous contents, but
				// the handler still receives the status code.
				if (statusCode == 0 && c != null) {
					initData(c);
				}
				// The status code itself is the message's what, so 0 means the list was refreshed.
				handler.sendEmptyMessage(statusCode);
			}
		});
		fetcher.request();
	}

	/**
	 * 在调用线程同步查询
	 */
	public void AsyncGetData() {
		UID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		SQLiteDatabase db = SQLiterSyncFetcherImp.getHelper();
		try {
			// initData closes the cursor, and the finally block then closes the database.
			initData(db.rawQuery(TableSQL.SEARCHE_MIX_DIALOGUE_MSG, new String[] { String.valueOf(UID) }));
		} finally {
			db.close();
		}
	}

	void initData(Cursor c) {
		List<MixDialoguBean> list = new ArrayList<MixDialoguBean>();
		// The counter helpers take the user id as a string, while the chat table name is built
		// from the int value.
		String uid = String.valueOf(UID);
		while (c.moveToNext()) {
			MixDialoguBean bean = new MixDialoguBean();
			bean.FromUID = c.getInt(c.getColumnIndex(UserRecentlyContantTable.FIELD_FROM_UID));
			bean.Nickname = c.getString(c.getColumnIndex(UserRecentlyContantTable.FIELD_NICKNAME));
			bean.IconPicUrl = c.getString(c.getColumnIndex(UserRecentlyContantTable.FIELD_ICON));
			bean.CreateDate = c.getLong(c.getColumnIndex(UserRecentlyContantTable.FIELD_TIME));
			bean.Msg = c.getString(c.getColumnIndex(UserRecentlyContantTable.FIELD_CONTENT));
			bean.Age = c.getInt(c.getColumnIndex(UserRecentlyContantTable.FIELD_AGE));
			bean.Sex = c.getInt(c.getColumnIndex(UserRecentlyContantTable.FIELD_SEX));
			bean.PopularityNum = c.getInt(c.getColumnIndex(UserRecentlyContantTable.FIELD_POPU_NUM));
			bean.WealthNum = c.getInt(c.getColumnIndex(UserRecentlyContantTable.FIELD_WEALTH_NUM));
			// 0 最新通知，3 最新评论，11 喜欢，其他是聊天对象(未读数在会话表里)
			switch (bean.FromUID) {
			case 0:
				bean.chatCount = MsgTable.getMsgConversationWithoutReviewCount(SystemConst.appContext, uid);
				break;
			case 3:
				bean.chatCount = MsgTable.getReviewMsgCount2(SystemConst.appContext, uid);
				break;
			case 11:
				bean.chatCount = MsgTable.getLikeMsgCount(SystemConst.appContext, uid);
				break;
			default:
				// Each chat contact runs its own unread query on a table named from both user ids,
				// so the cost grows with the number of contacts.
				bean.chatCount = ChatToSingleUserTable.getUnreadCount(SystemConst.appContext, ChatToSingleUserTable.tableName(UID, bean.FromUID));
				break;
			}
			list.add(bean);
		}
		// The cursor is closed here, so callers must not read it after initData returns.
		c.close();
		mList = list;
	}
}
