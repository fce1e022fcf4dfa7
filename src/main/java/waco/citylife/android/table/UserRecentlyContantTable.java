/*
 * Keeps one SQLite row per pair of local user and contact in t_recently_contact, holding the
 * latest message preview, its time and the contact's profile figures. Methods taking a Context
 * open a fresh database through SQLiteHelper, run or delegate their statement, and close it in
 * finally. Methods taking an SQLiteDatabase work on a handle the caller supplies. InsertOrUpdate
 * folds several message types into shared rows before replacing, and per-user updates and deletes
 * select rows by the local user id stored under key_user_uid in SharePrefs.
 */
package waco.citylife.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.util.SharePrefs;

/**
 * 客户端联系信息(与别人发生过联系)
 */
public class UserRecentlyContantTable {

    /**
     * 最近联系人表
     */
    public static final String TABLE_NAME = "t_recently_contact";

    /**
     * UID is filled from bean.ToUID and identifies the owning local user, while Friend_Uid is
     * filled from bean.FromUID and identifies the other party.
     */
    public static final String FIELD_UID = "UID";// 关联主键
    public static final String FIELD_FROM_UID = "Friend_Uid";// 目标用户Id
    public static final String FIELD_NICKNAME = "NickName";// 用户昵称
    public static final String FIELD_ICON = "Icon";// 头像
    public static final String FIELD_TIME = "CreateDate";// 时间
    public static final String FIELD_CONTENT = "Content";// 消息内容
    public static final String FIELD_AGE = "Age";// 年龄
    public static final String FIELD_POPU_NUM = "Popu_num";// 人气值
    public static final String FIELD_WEALTH_NUM = "Wealth_num"; // 财富值
    public static final String FIELD_SEX = "Sex";// 性别


    /**
     * 创建表
     *
     * @param db
     */
    public static void create(SQLiteDatabase db) {
        // The composite primary key on (UID, Friend_Uid) lets replace() in InsertOrUpdate
        // overwrite an owner's existing row for a contact instead of adding a second one.
        // CreateDate is NOT NULL, so a row cannot be stored without a time.
        String sql = "CREATE TABLE [" + TABLE_NAME + "] ("
                + "  [" + FIELD_UID + "] INTEGER,"
                + " [" + FIELD_FROM_UID + "] INTEGER, "
                + "  [" + FIELD_NICKNAME + "] VARCHAR(36),"
                + "  [" + FIELD_ICON + "] VARCHAR(1000),[" + FIELD_TIME + "] INT64 NOT NULL, "
                + "   [" + FIELD_CONTENT + "] VARCHAR(1000),"
                + " [" + FIELD_AGE + "] INTEGER,"
                + "   [" + FIELD_POPU_NUM + "] INTEGER, "
                + " [" + FIELD_WEALTH_NUM + "] INTEGER, "
                + " [" + FIELD_SEX + "] INTEGER, "
                + " PRIMARY KEY(" + FIELD_UID + "," + FIELD_FROM_UID + ")"
                + ");";
        db.execSQL(sql);
    }

    /**
     * 插入用户联系信息
     */
    public static long insert(Context context, MsgBean bean) {
        // A new helper and handle are made on each call, and the handle is closed in finally
        // whether the insert succeeds or not; -1 is returned if an exception escapes.
        SQLiteHelper helper = new SQLiteHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        long re = -1;
        try {
            re = insert(db, bean);
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * Fails on an existing (UID, Friend_Uid) pair, because plain insert does not replace; SQLite
     * then reports -1. Returns 0 if an exception is thrown. The handle passed in is closed in
     * finally, so the caller cannot use it after this call.
     */
    public static long insert(SQLiteDatabase db, MsgBean bean) {
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NICKNAME, bean.Nickname);
            values.put(FIELD_ICON, bean.IconPicUrl);
            values.put(FIELD_TIME, bean.CreateDate);
            values.put(FIELD_FROM_UID, bean.FromUID);
            values.put(FIELD_UID, bean.ToUID);
            values.put(FIELD_CONTENT, bean.Msg);
            values.put(FIELD_SEX, bean.Sex);
            values.put(FIELD_POPU_NUM, bean.PopularityNum);
            values.put(FIELD_WEALTH_NUM, bean.WealthNum);
            values.put(FIELD_AGE, bean.Age);
            return db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return 0;
    }

    /**
     * 插入或更新用户联系信息
     */
    public static long InsertOrUpdate(SQLiteDatabase db, MsgBean bean) {
        // The sender's nickname is saved first because the aggregate cases below overwrite
        // Nickname with a group label and then prefix the message with the saved name.
        String tempNick = bean.Nickname;
        // The bean is changed in place, so after the call the caller sees the rewritten FromUID,
        // Nickname and Msg.
        switch (bean.MsgType) {
            case 5:
                // All comment messages share Friend_Uid 3, so by the primary key each owner keeps
                // a single comment row. For example, type 5 from sender "A" with Msg "ok" is
                // stored as Friend_Uid 3, NickName "最新评论" and Content "A: ok".
                bean.FromUID = 3;
                bean.Nickname = "最新评论";
                bean.Msg = tempNick + ": " + bean.Msg;
                break;
            case 6:
                // Media messages keep the sender's row but store a short label as the preview
                // instead of the payload.
                bean.Msg = "[图片]";
                break;
            case 7:
                bean.Msg = "[语音]";
                break;
            case 8:
                bean.Msg = "[视频]";
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 9:
                // Notification types 0, 2, 3, 4 and 9 all collapse into the owner's single row
                // with Friend_Uid 0.
                bean.FromUID = 0;
                bean.Nickname = "最新通知";
                bean.Msg = tempNick + ": " + bean.Msg;
                LogUtil.i("msgtype =9", " 3bean.msg = " + bean.Msg);
                break;
            case 10:
                bean.Msg = "[位置]";
                break;
            case 11:
                // Type 11 collapses into Friend_Uid 11 with a fixed label, and its Msg is kept as
                // the preview.
                bean.FromUID = 11;
                bean.Nickname = "喜欢";
                if (!TextUtils.isEmpty(bean.ExtensionsData)) {
                    bean.Msg = bean.Msg;
                }
                break;
            // Other types keep the real sender id and text, giving one row per actual contact.
            default:
                break;
        }
        LogUtil.v(TABLE_NAME, "InsertOrUpdate " + TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(FIELD_NICKNAME, bean.Nickname);
        values.put(FIELD_ICON, bean.IconPicUrl);
        values.put(FIELD_TIME, bean.CreateDate);
        values.put(FIELD_FROM_UID, bean.FromUID);
        values.put(FIELD_UID, bean.ToUID);
        values.put(FIELD_CONTENT, bean.Msg);
        values.put(FIELD_SEX, bean.Sex);
        values.put(FIELD_POPU_NUM, bean.PopularityNum);
        values.put(FIELD_WEALTH_NUM, bean.WealthNum);
        values.put(FIELD_AGE, bean.Age);
        // replace() deletes any row with the same (UID, Friend_Uid) and inserts this one, so the
        // stored row always reflects the latest message. It returns the new row id, or -1 on
        // failure.
        return db.replace(TABLE_NAME, null, values);
    }


    /**
     * 插入或更新用户联系信息
     */
    public static long InsertOrUpdate(Context context, MsgBean bean) {
        // Logs the bean, opens a handle, delegates to the database overload and closes the handle;
        // -1 is returned on an exception.
        LogUtil.v(TABLE_NAME, "InsertOrUpdate:" + bean.toString());
        SQLiteHelper helper = new SQLiteHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        long re = -1;
        try {

            re = InsertOrUpdate(db, bean);
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return re;
    }


    public long delete(Context context, MsgBean bean) {
        SQLiteHelper helper = new SQLiteHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        long re = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NICKNAME, bean.Nickname);
            values.put(FIELD_ICON, bean.IconPicUrl);
            values.put(FIELD_TIME, bean.CreateDate);
            values.put(FIELD_FROM_UID, bean.FromUID);
            values.put(FIELD_SEX, bean.Sex);
            values.put(FIELD_CONTENT, bean.Msg);
            // The row is chosen by the local user id read from SharePrefs (0 passed as the
            // fallback) and by bean.FromUID. Returns the number of rows removed, or -1 on an
            // exception.
            re = db.delete(TABLE_NAME, " " + FIELD_UID + " = ? AND " + FIELD_FROM_UID + " = ? ",
                    new String[]{String.valueOf(SharePrefs.get(context, "key_user_uid", 0)),
                            String.valueOf(bean.FromUID)});
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return re;

    }


    /**
     * There is no IF EXISTS, so this throws when the table is absent. The caller's handle is
     * closed afterwards.
     */
    public static void DropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.close();
    }


    /**
     * Removes every row for every owner but keeps the table itself.
     */
    public static void deleteTable(Context context) {
        SQLiteHelper helper = new SQLiteHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }


    /**
     * 删除好友信息
     */
    public static int DeleteFriendMsg(Context context, String Friend_Uid) {
        SQLiteDatabase db = null;
        int re = 0;
        // The owner id is concatenated into the clause as an integer, while the friend id is bound
        // as a parameter. Returns the number of rows removed, or 0 on an exception.
        int dbUID = SharePrefs.get(context, "key_user_uid", 0);
        try {
            SQLiteHelper helper = new SQLiteHelper(context);
            db = helper.getWritableDatabase();
            re = db.delete(TABLE_NAME, " " + FIELD_UID + " = " + dbUID + " AND " + FIELD_FROM_UID + " =? ",
                    new String[]{Friend_Uid});
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * 删除好友信息
     */
    public static int DeleteFriendMsgs(Context context) {
        SQLiteDatabase db = null;
        int re = 0;
        int dbUID = SharePrefs.get(context, "key_user_uid", 0);
        try {
            SQLiteHelper helper = new SQLiteHelper(context);
            db = helper.getWritableDatabase();
            // Removes the owner's rows whose Friend_Uid is above 30. Rows at 30 or below stay,
            // including the aggregate rows 0, 3 and 11 written by InsertOrUpdate.
            re = db.delete(TABLE_NAME, " " + FIELD_UID + " = " + dbUID + " AND " + FIELD_FROM_UID + " >? ", new String[]{"30"});
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * 删除SQL语句集合
     */
    public static int DeleteMsgSet(Context context, ArrayList<String> mStrList) {
        SQLiteDatabase db = null;
        int re = 0;
        try {
            SQLiteHelper helper = new SQLiteHelper(context);
            db = helper.getWritableDatabase();
            // Every statement runs in one transaction. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back; an
            // empty list commits nothing. The method returns 0 in every path.
            db.beginTransaction();
            int count = mStrList.size();
            for (int i = 0; i < count; i++) {
                String sql = mStrList.get(i);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * 更新最近联系时间
     */
    public static int UpdataLastestTime(Context context, long createdate, String FriendID) {
        SQLiteDatabase db = null;
        int re = 0;
        Cursor c = null;
        int dbUID = SharePrefs.get(context, "key_user_uid", 0);
        try {
            SQLiteHelper helper = new SQLiteHelper(context);
            db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FIELD_TIME, createdate);
            // Only CreateDate of the owner's row for FriendID changes. Returns the number of rows
            // updated, which is 0 when no such row exists or an exception occurs.
            re = db.update(TABLE_NAME, values, " " + FIELD_UID + " = ? AND " + FIELD_FROM_UID + " = ? ",
                    new String[]{String.valueOf(dbUID), FriendID});
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * 判断是否是最近联系人
     */
    public static int IsRecentlyFriend(Context context, String uin) {
        SQLiteDatabase db = null;
        int re = 0;
        Cursor c = null;
        int dbUID = SharePrefs.get(context, "key_user_uid", 0);
        try {
            SQLiteHelper helper = new SQLiteHelper(context);
            db = helper.getWritableDatabase();
            // The stored query is bound with the owner id first and uin second. The result is the
            // number of rows the query yields, so 0 means no match or an exception. The cursor is
            // closed in finally.
            String selectstr = TableSQL.SEARCHE_IS_RECENTLY;
            c = db.rawQuery(selectstr, new String[]{String.valueOf(dbUID), uin});
            return c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * 更新用户头像，昵称
     */
    public static int UpdataInfo(Context context, String Nickname, String IconPicUrl,
                                 String EventReport, String uin) {
        SQLiteDatabase db = null;
        int re = 0;
        Cursor c = null;
        int dbUID = SharePrefs.get(context, "key_user_uid", 0);
        try {
            SQLiteHelper helper = new SQLiteHelper(context);
            db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FIELD_NICKNAME, Nickname);
            values.put(FIELD_ICON, IconPicUrl);
            // Overwrites only the nickname and icon of the owner's row for uin and leaves the
            // preview, time and other columns as they were. Returns the number of rows changed.
            re = db.update(TABLE_NAME, values,
                    " " + FIELD_UID + " = ? AND " + FIELD_FROM_UID + " = ? ",
                    new String[]{String.valueOf(dbUID), uin});

            return re;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
            if (db != null)
                db.close();
        }
        return re;
    }

    /**
     * 删除表信息
     *
     * @param sql
     */
    public static void deleteTable(SQLiteDatabase sql) {
        // Removes all rows through the caller's handle and then closes that handle.
        sql.delete(TABLE_NAME, null, null);
        sql.close();
    }


}
