/*
 * Stores one-to-one chat messages in SQLite, one table per pair of users named from both UIDs, so
 * sender and receiver share a table. Writers create the table on demand and map MsgBean fields to
 * MsgTable column names; readers rebuild MsgBean or UserPicBean objects in CreateDate order. Each
 * public method opens its own database through SQLiteHelper and closes it before returning, except
 * insert(SQLiteDatabase, MsgBean), which leaves closing to its caller. Failures are printed and
 * turned into an empty list, zero or -1.
 */
package waco.citylife.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.sqlite.SQLiteHelper;

/**
 * 单人聊天记录表：每个会话一张表，列名同t_msg(Read为1表示未读)
 */
public class ChatToSingleUserTable {
	public static final String TABLE_PREFIX = "t_chat_";

	/**
	 * 会话表名，两个UID小的在前，所以两个方向得到同一张表
	 */
	public static String tableName(int uid, int fuid) {
		// Example: uid 25 and fuid 7 give t_chat_7_25, the same name as uid 7 and fuid 25.
		return TABLE_PREFIX + Math.min(uid, fuid) + "_" + Math.max(uid, fuid);
	}

	public static String tableName(MsgBean bean) {
		return tableName(bean.FromUID, bean.ToUID);
	}

	public static void create(SQLiteDatabase db, String tableName) {
		// IF NOT EXISTS makes this a no-op for an existing table, which lets insert call it before
		// every write; the column names must match the MsgTable FIELD_ constants used by insert
		// and the readers.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + tableName + "] ( "
				+ "[ID] INTEGER PRIMARY KEY NOT NULL, [UID] INTEGER, [Frome_Uid] INTEGER, "
				+ "[Icon] VARCHAR(1000), [ToIcon] VARCHAR(1000), "
				+ "[NickName] VARCHAR(36), [ToNickName] VARCHAR(36), "
				+ "[CreateDate] INT64 NOT NULL, [MsgID] INTEGER, [Content] VARCHAR(1000), "
				+ "[MsgType] INTEGER, [Sex] INTEGER, [Read] INTEGER, [isSend] INTEGER, "
				+ "[SmallPicUrl] VARCHAR(1000), [BigPicUrl] VARCHAR(1000), "
				+ "[SmallPicHeight] INTEGER, [SmallPicWidth] INTEGER, "
				+ "[FileUrl] VARCHAR(1000), [FileLen] INTEGER);");
	}

	public static long insert(Context c, MsgBean b) {
		// -1 matches SQLiteDatabase.insert's failure value and is also what an exception leaves
		// behind.
		long re = -1;
		SQLiteDatabase db = new SQLiteHelper(c).getWritableDatabase();
		try {
			re = insert(db, b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the connection is released even when the insert throws.
			db.close();
		}
		return re;
	}

	/**
	 * 不关闭db，会话表不存在时先创建；返回本地ID
	 */
	public static long insert(SQLiteDatabase db, MsgBean b) {
		String name = tableName(b);
		// Creating first means the first message between two users needs no separate setup step.
		create(db, name);
		ContentValues cv = new ContentValues();
		cv.put(MsgTable.FIELD_TO_UID, b.ToUID);
		cv.put(MsgTable.FIELD_FROM_UID, b.FromUID);
		cv.put(MsgTable.FIELD_ICON, b.IconPicUrl);
		cv.put(MsgTable.FIELD_TO_ICON, b.ToIconPicUrl);
		cv.put(MsgTable.FIELD_NICKNAME, b.Nickname);
		cv.put(MsgTable.FIELD_TO_NICKNAME, b.ToNickname);
		cv.put(MsgTable.FIELD_TIME, b.CreateDate);
		cv.put(MsgTable.FIELD_MSGID, b.MsgID);
		cv.put(MsgTable.FIELD_CONTENT, b.Msg);
		cv.put(MsgTable.FIELD_MSG_TYPE, b.MsgType);
		cv.put(MsgTable.FIELD_SEX, b.Sex);
		// Stored inverted: the column holds 1 for unread, so a bean with read set to true is
		// written as 0.
		cv.put(MsgTable.FIELD_READ, b.read ? 0 : 1);
		cv.put(MsgTable.FIELD_ISSEND, b.isSend);
		cv.put(MsgTable.FIELD_SMALLPICURL, b.SmallPicUrl);
		cv.put(MsgTable.FIELD_BIGPICURL, b.BigPicUrl);
		cv.put(MsgTable.FIELD_SMALLPICHEIGHT, b.SmallPicHeight);
		cv.put(MsgTable.FIELD_SMALLPICWIDTH, b.SmallPicWidth);
		cv.put(MsgTable.FIELD_FILEURL, b.FileUrl);
		cv.put(MsgTable.FIELD_FILELEN, b.FileLen);
		return db.insert(name, null, cv);
	}

	/**
	 * 会话的全部消息，按时间顺序；图片消息的PicIndex是它在SearchImageMsg中的位置
	 */
	public static List<MsgBean> searchChat(Context c, String tableName) {
		List<MsgBean> list = new ArrayList<MsgBean>();
		SQLiteDatabase db = null;
		Cursor ct = null;
		try {
			db = new SQLiteHelper(c).getWritableDatabase();
			ct = db.rawQuery("SELECT * FROM [" + tableName + "] ORDER BY CreateDate", null);
			// Counts only image messages, so the first image gets 0 and the second 1, matching
			// positions in SearchImageMsg's list, which uses the same type filter and the same
			// CreateDate order.
			int picIndex = 0;
			while (ct.moveToNext()) {
				MsgBean b = new MsgBean();
				b.ID = ct.getLong(ct.getColumnIndex(MsgTable.FIELD_ID));
				b.ToUID = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_TO_UID));
				b.FromUID = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_FROM_UID));
				b.IconPicUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_ICON));
				b.ToIconPicUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_TO_ICON));
				b.Nickname = ct.getString(ct.getColumnIndex(MsgTable.FIELD_NICKNAME));
				b.ToNickname = ct.getString(ct.getColumnIndex(MsgTable.FIELD_TO_NICKNAME));
				b.CreateDate = ct.getLong(ct.getColumnIndex(MsgTable.FIELD_TIME));
				b.MsgID = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_MSGID));
				b.Msg = ct.getString(ct.getColumnIndex(MsgTable.FIELD_CONTENT));
				b.MsgType = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_MSG_TYPE));
				b.Sex = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_SEX));
				b.read = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_READ)) == 0;
				b.isSend = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_ISSEND));
				b.SmallPicUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_SMALLPICURL));
				b.BigPicUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_BIGPICURL));
				b.SmallPicHeight = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_SMALLPICHEIGHT));
				b.SmallPicWidth = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_SMALLPICWIDTH));
				b.FileUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_FILEURL));
				b.FileLen = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_FILELEN));
				// Type 6 is the image type that SearchImageMsg selects.
				if (b.MsgType == 6) {
					// The stored small picture URL keeps a [SessionID] token that is filled with
					// the current session id at read time, so the URL always carries the session
					// id current when the chat is loaded.
					b.SmallPicUrl = b.SmallPicUrl.replace("[SessionID]", UserSessionManager.getSessionID());
					// For messages text, image, text, image, the two images get PicIndex 0 and 1.
					b.PicIndex = picIndex++;
				}
				list.add(b);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ct != null)
				ct.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * 会话中的图片消息，按时间顺序
	 */
	public static List<UserPicBean> SearchImageMsg(Context c, String tableName) {
		List<UserPicBean> list = new ArrayList<UserPicBean>();
		SQLiteDatabase db = null;
		Cursor ct = null;
		try {
			db = new SQLiteHelper(c).getWritableDatabase();
			ct = db.rawQuery("SELECT * FROM [" + tableName + "] WHERE MsgType = ? ORDER BY CreateDate",
					new String[] { "6" });
			while (ct.moveToNext()) {
				UserPicBean b = new UserPicBean();
				b.ID = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_ID));
				b.UID = ct.getInt(ct.getColumnIndex(MsgTable.FIELD_FROM_UID));
				// Same [SessionID] substitution as searchChat, so both lists carry matching small
				// picture URLs.
				b.SmallPicUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_SMALLPICURL))
						.replace("[SessionID]", UserSessionManager.getSessionID());
				b.BigPicUrl = ct.getString(ct.getColumnIndex(MsgTable.FIELD_BIGPICURL));
				list.add(b);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ct != null)
				ct.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * 会话的未读条数，会话表不存在时为0
	 */
	public static int getUnreadCount(Context c, String tableName) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;
		try {
			db = new SQLiteHelper(c).getWritableDatabase();
			ct = db.rawQuery("SELECT * FROM [" + tableName + "] WHERE Read = ?", new String[] { "1" });
			// The count is the cursor's row count over all matching rows rather than a COUNT
			// query.
			count = ct.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ct != null)
				ct.close();
			if (db != null)
				db.close();
		}
		return count;
	}

	/**
	 * 把会话标为已读
	 */
	public static void readSomeBodyConversation(Context c, String tableName) {
		ContentValues v = new ContentValues();
		v.put(MsgTable.FIELD_READ, 0);
		// A null where clause marks every row in the conversation as read.
		update(c, tableName, v, null, null);
	}

	/**
	 * 按本地ID修改发送状态：0成功 1发送中 2失败
	 */
	public static void setSendStatus(Context c, MsgBean bean, int status) {
		ContentValues v = new ContentValues();
		v.put(MsgTable.FIELD_ISSEND, status);
		// bean.ID must be that message's local row ID, the value insert returned.
		update(c, tableName(bean), v, "ID = ?", new String[] { String.valueOf(bean.ID) });
	}

	/**
	 * 按发送时间修改发送状态
	 */
	public static void setSendStatus(Context c, String createDate, int status, MsgBean bean) {
		ContentValues v = new ContentValues();
		v.put(MsgTable.FIELD_ISSEND, status);
		// For use when the local ID is unknown: every row whose CreateDate equals this string
		// changes, so two messages with the same timestamp are both updated.
		update(c, tableName(bean), v, "CreateDate = ?", new String[] { createDate });
	}

	private static int update(Context c, String tableName, ContentValues v, String where, String[] args) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteHelper(c).getWritableDatabase();
			// Returns the number of changed rows; 0 when nothing matched or the update failed.
			count = db.update(tableName, v, where, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	public static int DeleteOneMsg(Context c, String id, String tableName) {
		// id is the local row ID given as text.
		return delete(c, tableName, "ID = ?", new String[] { id });
	}

	/**
	 * 清空当前用户与fuid的聊天记录
	 */
	public static void deleteChatRecord(int fuid) {
		// Deletes every row but leaves the empty table in place.
		delete(SystemConst.appContext, tableName(UserSessionManager.UserInfo.UID, fuid), null, null);
	}

	private static int delete(Context c, String tableName, String where, String[] args) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteHelper(c).getWritableDatabase();
			count = db.delete(tableName, where, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	/**
	 * 删除所有会话表
	 */
	public static void deleteChatToSingleUserTables(Context c) {
		SQLiteDatabase db = null;
		Cursor ct = null;
		try {
			db = new SQLiteHelper(c).getWritableDatabase();
			ct = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ?",
					new String[] { TABLE_PREFIX + "%" });
			List<String> names = new ArrayList<String>();
			while (ct.moveToNext()) {
				names.add(ct.getString(0));
			}
			// Names are collected and the cursor closed before any DROP, so no cursor is still
			// reading sqlite_master while the schema changes.
			ct.close();
			for (String name : names) {
				db.execSQL("DROP TABLE IF EXISTS [" + name + "]");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ct != null)
				ct.close();
			if (db != null)
				db.close();
		}
	}
}
