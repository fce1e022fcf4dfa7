package waco.citylife.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabetix.util.LogUtil;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.sqlite.SQLiteHelper;

/**
 * 消息表
 */
public class MsgTable {
	public static final String TABLE_NAME = "t_msg";
	public static final String FIELD_ID = "ID";
	public static final String FIELD_TO_UID = "UID";
	public static final String FIELD_FROM_UID = "Frome_Uid";

	public static final String FIELD_MSG_TYPE = "MsgType";
	public static final String FIELD_ICON = "Icon";//icon_pic_url //对方头像
	
	public static final String FIELD_TO_ICON = "ToIcon";//自己头像
	public static final String FIELD_TIME = "CreateDate";
	public static final String FIELD_MSGID = "MsgID";
	public static final String FIELD_CONTENT = "Content";// 消息内容
	public static final String FIELD_ZONE_ID = "ZoneID";
	public static final String FIELD_SEX = "Sex";
	public static final String FIELD_READ = "Read";
	public static final String FIELD_NICKNAME = "NickName";//对方昵称 
	public static final String FIELD_TO_NICKNAME = "ToNickName";//自己昵称
	public static final String FIELD_ISSEND = "isSend";
	public static final String FIELD_CONSTELLATION = "Constellation";
	public static final String FIELD_EXTRADATA = "ExtensionsData";// 扩展属性
	public static final String FIELD_SMALLPICURL = "SmallPicUrl";// 小图url
	public static final String FIELD_BIGPICURL = "BigPicUrl";// 大图url
	public static final String FIELD_SMALLPICHEIGHT = "SmallPicHeight";// 原始小图片高度
	public static final String FIELD_SMALLPICWIDTH = "SmallPicWidth";// 原始小图片宽度
	public static final String FIELD_FILEURL = "FileUrl";
	public static final String FIELD_FILELEN = "FileLen";
	public static final String FIELD_TEXTPS = "TextPS";
	public static final String FIELD_AGE = "AGE";
	
	public static final String FIELD_OBJECTID = "ObjectID";
	public static final String FIELD_OBJECTPICID = "ObjectPicID";
	public static final String FIELD_OBJECTPICURL = "ObjectPicUrl";
	public static final String FIELD_OBJECTTYPE = "ObjectType";
	public static final String FIELD_DYNAMICID = "DynamicID";
	public static final String FIELD_REVIEWID = "ReviewID";
	public static final String FIELD_REVIEWMSG = "ReviewMsg";
	public static final String FIELD_TOREVIEWID = "ToReviewID";
	public static final String FIELD_TOREVIEWMSG = "ToReviewMsg";
	public static final String FIELD_FRIENDPOINTSNUM = "FriendPointsNum";
	public static final String FIELD_FRIENDPOPULATITYNUM = "FriendPopulatityNum";
	public static final String FIELD_FRIENDWEALTHNUM = "FriendWealthNum";
	
	
	public static void create(SQLiteDatabase db) {

		LogUtil.i("是否创建", "是否创建 新t_msg表---------------------");

	
		// ID is INTEGER PRIMARY KEY, so it is the rowid and is assigned when an insert leaves it
		// out. INT64 gets integer affinity because the type name contains INT. CreateDate is NOT
		// NULL, so a row without it is rejected.
		db.execSQL("CREATE TABLE [t_msg] ( " + "[ID] INTEGER PRIMARY KEY NOT NULL, "
				+ " [UID] INTEGER, "
				+ "[Frome_Uid] INTEGER, " 
				+ "    [Icon] VARCHAR(1000), "
				+ "[ToIcon] VARCHAR(1000),"
				+ "[CreateDate] INT64 NOT NULL, " 
				+ " [MsgID] INTEGER UNIQUE, "
				+ " [Content] VARCHAR(1000), "
				+ "[Age] INTEGER, " 
				+ "  [ZoneID] INTEGER, "
				+ "[isSend] INTEGER, " 
				+ "[Constellation] INTEGER, "
				+ "  [MsgType] INTEGER, "
				+ " [Sex] INTEGER, "
				+ " [Read] INTEGER,"
				
				+ "[ExtensionsData] VARCHAR(1000), "
				+ "  [SmallPicUrl] VARCHAR(1000),"
				
				+ "[BigPicUrl] VARCHAR(1000),"
				+ "[SmallPicHeight] INTEGER,"
				+ "[SmallPicWidth] INTEGER, "
				+ " [FileUrl] VARCHAR(1000),"
				+ "[FileLen] INTEGER, "
				+ "[ObjectID] INTEGER, "
				+ "[ObjectPicID] INTEGER, "
				+ "[ObjectType] VARCHAR(36), "
				+ "[DynamicID] INTEGER, "
				+ " [ReviewID] INTEGER,"
				+ "[ReviewMsg] VARCHAR(1000),"
				+ "[ToReviewID] INTEGER,"
				+ "[ToReviewMsg] VARCHAR(1000),"
				+ "[FriendPointsNum] INTEGER,"
				+ "[FriendPopulatityNum] INTEGER, "
				+ "[FriendWealthNum] INTEGER, "
				+ "[TextPS] VARCHAR(1000),"
				+ "[ObjectPicUrl] VARCHAR(1000), "
				+" [NickName] VARCHAR(36),"
				+ "[ToNickName] VARCHAR(36)"
				+ ");");
	}

	/**
	 * Opens its own database and always closes it, even when the insert fails.
	 */
	public static long insert(Context c, MsgBean b) {
		long re = -1;

		SQLiteHelper helper = new SQLiteHelper(c);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			re = insert(db, b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return re;
	}

	/**
	 * Writes through the caller's database and leaves it open, so the caller owns closing it.
	 * Returns -1 if building or writing the row throws.
	 */
	public static long insert(SQLiteDatabase db, MsgBean b) {
		long re = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_SEX, b.Sex);
			cv.put(FIELD_MSG_TYPE, b.MsgType);
			cv.put(FIELD_NICKNAME, b.Nickname);
			cv.put(FIELD_ICON, b.IconPicUrl);
			cv.put(FIELD_TIME, b.CreateDate);
			cv.put(FIELD_FROM_UID, b.FromUID);
			cv.put(FIELD_TO_UID, b.ToUID);
			cv.put(FIELD_CONTENT, b.Msg);

			cv.put(FIELD_MSGID, b.MsgID);
			// Read is stored inverted: a read message is written as 0 and an unread one as 1.
			// Every read method below marks messages read by setting 0.
			cv.put(FIELD_READ, b.read ? 0 : 1);

			cv.put(FIELD_TO_NICKNAME, b.ToNickname);
			cv.put(FIELD_TO_ICON, b.ToIconPicUrl);

			cv.put(FIELD_EXTRADATA, b.ExtensionsData);
			cv.put(FIELD_SMALLPICURL, b.SmallPicUrl);
			cv.put(FIELD_BIGPICURL, b.BigPicUrl);
			cv.put(FIELD_SMALLPICHEIGHT, b.SmallPicHeight);
			cv.put(FIELD_SMALLPICWIDTH, b.SmallPicWidth);

			cv.put(FIELD_FILEURL, b.FileUrl);
			cv.put(FIELD_FILELEN, b.FileLen);
			cv.put(FIELD_ISSEND, b.isSend);
			
			cv.put(FIELD_OBJECTID, b.ObjectID);
			cv.put(FIELD_OBJECTPICID, b.ObjectPicID);
			cv.put(FIELD_OBJECTTYPE, b.ObjectType);
			
			cv.put(FIELD_OBJECTPICURL, b.ObjectPicUrl);
			cv.put(FIELD_DYNAMICID, b.DynamicID);
			cv.put(FIELD_REVIEWID, b.ReviewID);
			cv.put(FIELD_REVIEWMSG, b.ReviewMsg);
			
			cv.put(FIELD_TOREVIEWID, b.ToReviewID);
			cv.put(FIELD_TOREVIEWMSG, b.ToReviewMsg);
			cv.put(FIELD_FRIENDPOINTSNUM, b.FriendPointsNum);
			cv.put(FIELD_FRIENDPOPULATITYNUM, b.FriendPopulatityNum);
			
			cv.put(FIELD_FRIENDWEALTHNUM, b.FriendWealthNum);
			cv.put(FIELD_TEXTPS, b.TextPS);
			
			// MsgID is UNIQUE, so replace() removes any row with the same MsgID before inserting.
			// A message received twice keeps a single row. Returns the new row ID, or -1 on
			// failure.
			re = db.replace(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * Like every Context-based method here, this opens a fresh helper per call and closes the
	 * database in finally. An error and an empty result both return 0.
	 */
	public static int getConversationCount(Context c, String uin, String fuin) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			// The four arguments fill the query's placeholders in this order, covering both
			// directions between uin and fuin. The result is the number of rows returned, not a
			// stored count.
			ct = db.rawQuery(TableSQL.SEARCHE_CONVERSATION_UNREAD, new String[] { uin, fuin, fuin, uin });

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
	 * 展示总消息数
	 * 
	 * @param c
	 * @param uID
	 * @return
	 */
	public static int getAllConversationCount(Context c, String uID) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;
		LogUtil.v("Search ", " getAllConversationCount ");
		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_ALL_CONVERSATION_UNREAD, new String[] { uID });
			int index = 0;
			// This loop only logs each row's content. The count still comes from getCount.
			while (ct.moveToNext()) {
				LogUtil.v("ALL msg Search ", " " + index + " :" + ct.getString(ct.getColumnIndex(FIELD_CONTENT)));
				index += 1;
			}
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
	 * 评论数
	 * 
	 * 统计未读评论数,回复评论和新评论,和新的消息一样展示未读即可
	 * 
	 * @param c
	 * @param uid
	 * @return
	 */
	public static int getReviewMsgCount(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_SYS_REVIEW_MSG, new String[] { uid });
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
	 * 评论数
	 * 
	 * @param c
	 * @param uid
	 * @return
	 */
	public static int getReviewMsgCount2(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_SYS_REVIEW_MSG_COUNT, new String[] { uid });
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
	 * 评论总数,自己发表的评论
	 * 
	 * @param c
	 * @param uid
	 * @return
	 */
	public static int getReviewMsg(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_REVIEW_MSG_COUNT, new String[] { uid });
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
	 * 喜欢数
	 * 
	 * @param c
	 * @param uid
	 * @return
	 */
	public static int getLikeMsgCount(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_LIKE_MSG_COUNT, new String[] { uid });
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

	public static int getMsgConversationCount(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_MSG_CONVERSATION_UNREAD, new String[] { uid });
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
	 * 
	 * 展示未读的,除了消息和评论通知的系统消息会话数(系统)
	 * 
	 * @param c
	 * @param uid
	 *            用户本身ID
	 * @return
	 */
	public static int getMsgConversationWithoutReviewCount(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_SYS_MSG_WITHOUT_REVIEW, new String[] { uid });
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

	public static int readSomeBodyConversation(Context c, String fuin, String uin) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put(MsgTable.FIELD_READ, 0);
			// Matches messages in either direction between the two users. SQLite column names
			// ignore case, so FROME_UID and MSGTYPE match Frome_Uid and MsgType. Only these
			// message types are marked read.
			count = db.update(
					MsgTable.TABLE_NAME,
					v,
					" ((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND MSGTYPE IN (1,6,7,8,10)",
					new String[] { fuin, uin, uin, fuin });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	public static int setSendStatus(Context c, String id, int status) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put(MsgTable.FIELD_ISSEND, status);
			// id matches the local ID column, not MsgID. Returns the number of rows changed, which
			// is 0 when none match or on error.
			count = db.update(MsgTable.TABLE_NAME, v, " ID=?", new String[] { id });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	public static int readSysMsg(Context c, String uin) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put(MsgTable.FIELD_READ, 0);
			// Only rows addressed to uin with these message types are marked read; other types
			// keep their state.
			count = db.update(MsgTable.TABLE_NAME, v, " UID = ? AND (MsgType in (0,2,3,4,9) ) ",
					new String[] { uin });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	// 已读取所有关于自己发表的评论
	public static int readReviewMsg(Context c, String uin) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put(MsgTable.FIELD_READ, 0);
			// Only type 5 rows addressed to uin change.
			count = db.update(MsgTable.TABLE_NAME, v, " UID = ? AND (MsgType = 5 )", new String[] { uin });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	// 已阅读所有喜欢的评论
	public static int readAllLikeMsg(Context c, String uin) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put(MsgTable.FIELD_READ, 0);
			// Only type 11 rows addressed to uin change.
			count = db.update(MsgTable.TABLE_NAME, v, " UID = ? AND (MsgType = 11 )", new String[] { uin });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	public static int UpdateVoiceMsg(Context c, String id, String FileUrl) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put(FIELD_FILEURL, FileUrl);
			// Matches the local ID column. Returns the number of rows changed.
			count = db.update(TABLE_NAME, v, " ID = ? ", new String[] { id });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	public static int UpdateALLMsgRead(Context c, String uid) {
		int count = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put(FIELD_READ, 0);
			count = db.update(TABLE_NAME, v, " ID = ? ", new String[] { uid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	/**
	 * Closes the database it is given, so the caller must not use it afterwards. DROP TABLE
	 * without IF EXISTS throws when the table is missing.
	 */
	public static void DropTable(SQLiteDatabase db) {

		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.close();
	}

	/**
	 * Deletes every row but keeps the table, and also closes the database it is given.
	 */
	public static void deleteTable(SQLiteDatabase db) {

		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public static int DeleteMsg(Context c, String id) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			// Returns the number of rows deleted. 0 means no row had this ID or the delete failed.
			count = db.delete(TABLE_NAME, " ID = ? ", new String[] { id });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	public static long getLastTime(Context c, String uin, String fuin) {

		long time = 0;
		SQLiteDatabase db = null;
		Cursor ct = null;
		try {
			SQLiteHelper helper = new SQLiteHelper(c);
			db = helper.getWritableDatabase();
			ct = db.rawQuery(TableSQL.SEARCHE_CONVERSATION, new String[] { uin, fuin, fuin, uin });

			// Takes CreateDate from the first row the query returns. 0 means there were no rows or
			// an error occurred.
			if (ct != null && ct.moveToFirst()) {

				time = ct.getLong(ct.getColumnIndex(MsgTable.FIELD_TIME));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ct != null)
				ct.close();

			if (db != null)
				db.close();
		}
		return time;
	}

}
