package waco.citylife.android.table.sys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import waco.citylife.android.bean.SysMsgBean;

/**
 * 系统消息表
 */
public class SysMsgTable
{
	//表名
	public static final String	TABLE_NAME			= "t_sysmsg";
	public static final String	FIELD_ID			= "ID";

	//系统消息id
	public static final String	FIELD_MSGID			= "MsgID";
	//系统消息内容
	public static final String	FIELD_TEXT			= "Text";
	//系统消息的链接
	public static final String	FIELD_URL			= "Url";
	//消息的创建时间
	public static final String	FIELD_TIME			= "CreateDate";
	//系统消息的类型
	public static final String	FIELD_MSG_TYPE		= "MsgType";
	//系统消息名字
	public static final String	FIELD_TYPE_NAME		= "TypeName";
	//系统消息为准已读状态
	public static final String	FIELD_READ			= "Read";

	public static void create(SQLiteDatabase db)
	{
		// Read holds 1 for unread and 0 for read, and every row needs a CreateDate. SysTableSQL
		// spells the name T_SYSMSG; SQLite names are case-insensitive, so both mean this table.
		db.execSQL("CREATE TABLE ["+TABLE_NAME+"] ( " +//
				"[" + FIELD_ID + "] INTEGER PRIMARY KEY NOT NULL, " +//
				" [" + FIELD_MSGID + "] INTEGER," +//
				" [" + FIELD_MSG_TYPE + "] INTEGER,  " +//
				" [" + FIELD_TEXT + "] VARCHAR(1000)," +//
				" [" + FIELD_URL + "] VARCHAR(1000)," +//
				"[" + FIELD_TIME + "] INT64 NOT NULL," +//
				"[" + FIELD_READ + "] INTEGER," +//
				" [" + FIELD_TYPE_NAME + "] VARCHAR(36));");
	}

	/**
	 * 插入一条系统消息到系统消息表里
	 * @param context  Context Object
	 * @param msgDesc 系统消息的描述
	 * @return
	 */
	public static long insert(Context context, SysMsgBean msgDesc)
	{
		// Returns the new row id, or -1 when opening or inserting fails. The database is closed on
		// every path.
		long reval = -1;
		SystemDBHelper sysSQLiter = new SystemDBHelper(context);
		SQLiteDatabase db = sysSQLiter.getWritableDatabase();
		try
		{
			reval = insert(db, msgDesc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return reval;
	}

	/**
	 * Leaves db open for the caller. A bean with read true stores 0 and false stores 1, matching
	 * the unread query on READ=1.
	 */
	public static long insert(SQLiteDatabase db, SysMsgBean msgBean)
	{
		ContentValues cv = new ContentValues();
		cv.put(FIELD_MSGID, msgBean.MsgID);
		cv.put(FIELD_TEXT, msgBean.Text);
		cv.put(FIELD_URL, msgBean.Url);
		cv.put(FIELD_TIME, msgBean.CreateDate);
		cv.put(FIELD_MSG_TYPE, msgBean.Type);
		cv.put(FIELD_TYPE_NAME, msgBean.TypeName);
		cv.put(FIELD_READ, msgBean.read ? 0 : 1);
		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 向表里写入一条系统信息
	 * @param context
	 * @param msg 消息的描述
	 * @return  插入的值得索引
	 */
	public long delete(Context context, SysMsgBean msg)
	{
		long reval = -1;
		SystemDBHelper sysSQLiter = new SystemDBHelper(context);
		SQLiteDatabase db = sysSQLiter.getWritableDatabase();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put(FIELD_MSGID, msg.MsgID);
			cv.put(FIELD_TEXT, msg.Text);
			cv.put(FIELD_URL, msg.Url);
			cv.put(FIELD_TIME, msg.CreateDate);
			cv.put(FIELD_MSG_TYPE, msg.MsgID);
			cv.put(FIELD_TYPE_NAME, msg.TypeName);
			cv.put(FIELD_READ, msg.read ? 0 : 1);
			reval = db.insert(TABLE_NAME, null, cv);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return reval;
	}

	/**
	 *获得未读到的系统的消息
	 * @param context
	 * @return 未读的系统消息数量
	 */
	public static int getUnreadCount(Context context)
	{
		int count = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			SystemDBHelper sysSQLiter = new SystemDBHelper(context);
			db = sysSQLiter.getWritableDatabase();
			// Counts rows, not distinct MsgIDs, so a message stored twice counts twice. Any error
			// gives 0.
			cursor = db.rawQuery(SysTableSQL.SEARCHE_UNREAD_MSG_COUNT, null);
			count = cursor.getCount();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
		}

		return count;
	}

	/**
	 *  刷新全部系统消息的状态未已经读过的
	 * @param context
	 * @return 更新的条目
	 */
	public static int UpdateALLMsgRead(Context context)
	{
		int count = 0;

		SQLiteDatabase db = null;
		try
		{
			SystemDBHelper sysSQLiter = new SystemDBHelper(context);
			db = sysSQLiter.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(FIELD_READ, 0);
			// ID is the integer primary key, so ID > -1 matches every row here. Returns the number
			// of updated rows, or 0 on failure.
			count = db.update(TABLE_NAME, cv, " " + FIELD_ID + " > -1 ", null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}

		return count;
	}

	/**
	 *  DROP系统消息
	 * @param db
	 */
	public static void DropTable(SQLiteDatabase db)
	{
		// Closes the passed database, so the caller must not use it afterwards.
		db.execSQL("DROP TABLE " + SysMsgTable.TABLE_NAME);
		db.close();
	}

	/**
	 *  清空系统消息
	 * @param db
	 */
	public static void deleteTable(SQLiteDatabase db)
	{
		// Removes all rows but keeps the table; also closes db.
		db.delete(SysMsgTable.TABLE_NAME, null,null);
		db.close();
	}
	/**
	 * 删除指定MsgID的系统消息
	 * @param context ContextObject
	 * @param MsgID 系统消息id
	 * @return 删除的条目
	 */
	public static int DeleteMsg(Context context, int MsgID)
	{
		int affectId = 0;
		SQLiteDatabase db = null;
		try
		{
			SystemDBHelper sysSQLiter = new SystemDBHelper(context);
			db = sysSQLiter.getWritableDatabase();
			// Matches on MsgID rather than ID, so every stored copy of the message is removed.
			affectId = db.delete(TABLE_NAME, " " + SysMsgTable.FIELD_MSGID + " = ? ", new String[]
			{
				String.valueOf(MsgID)
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}

		return affectId;
	}

	/**
	 * 获取最近一条系统消息
	 * @param context
	 * @return
	 */
	public static SysMsgBean GetLastestMsgBean(Context context)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// An empty table returns this bean with default fields, while an exception returns null.
		// Callers must tell the two apart.
		SysMsgBean bean = new SysMsgBean();
		try
		{
			SystemDBHelper sysSQLiter = new SystemDBHelper(context);
			db = sysSQLiter.getWritableDatabase();
			cursor = db.rawQuery(SysTableSQL.SEARCHE_LATEST_SYS_MSG, null);
			// If several rows share the newest CreateDate, only the first one returned is read.
			if (cursor.moveToFirst())
			{
				bean.MsgID = cursor.getInt(cursor.getColumnIndex(SysMsgTable.FIELD_MSGID));
				bean.Type = cursor.getInt(cursor.getColumnIndex(SysMsgTable.FIELD_MSG_TYPE));
				bean.TypeName = cursor.getString(cursor.getColumnIndex(SysMsgTable.FIELD_TYPE_NAME));
				bean.CreateDate = cursor.getLong(cursor.getColumnIndex(SysMsgTable.FIELD_TIME));
				bean.Text = cursor.getString(cursor.getColumnIndex(SysMsgTable.FIELD_TEXT));
				bean.Url = cursor.getString(cursor.getColumnIndex(SysMsgTable.FIELD_URL));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
		}
		return bean;
	}

}
