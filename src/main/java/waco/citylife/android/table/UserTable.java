/*
 * Stores each signed-in account's friend list in the SQLite table t_user, where every row pairs a
 * friend UID with the owning account's UserID, and builds chat message beans from those rows. Most
 * Context-taking methods read the current account ID from SharePrefs under "key_user_uid" (0 when
 * absent), open a fresh writable database through SQLiteHelper, run one statement and close the
 * database in finally, so no connection is held between calls. Methods that take a SQLiteDatabase
 * leave opening it to the caller, and of those only deleteTable closes it. The Context-taking
 * methods print failures and return -1, 0, false, null or a list instead of throwing.
 */
package waco.citylife.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabetix.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.util.PinYinUtil;
import waco.citylife.android.util.SharePrefs;

public class UserTable {

	/**表名称*/
	public static final String TABLE_NAME = "t_user";
	/**本地ID*/
	public static final String FIELD_ID = "ID";
	/**好友ID*/
	public static final String FIELD_UID = "UID";
	/**当前用户ID*/
	public static final String FIELD_USERID = "UserID";
	/**头像*/
	public static final String FIELD_ICON = "Icon";
	/**签名*/
	public static final String FIELD_SIGNATURE = "Signature";
	/**性别*/
	public static final String FIELD_SEX = "Sex";
	
	public static final String FIELD_AGE = "Age";
	/**聊天记录条数*/
	public static final String FIELD_CHATCOUNT = "ChatCount";
	/**聊天最新时间*/
	public static final String FIELD_LASTESTTIME = "LastestTime";
	/**昵称*/
	public static final String FIELD_NICKNAME = "NickName";
	
	public static final String FIELD_POPUNUM = "PopularityNum";
	
	public static final String FIELD_WELTHNUM = "WealthNum";
	
	public static final String FIELD_POINTNUM = "PointsNum";
	/**创建表*/
	public static void create(SQLiteDatabase db) {
		// ID is declared INTEGER PRIMARY KEY, so SQLite makes it the rowid and assigns it when a
		// row is inserted without an ID, as every insert in this class does. The type name INT64
		// contains "INT", so SQLite gives LastestTime integer affinity and it holds the long
		// values written below. No unique constraint covers UID and UserID together, so one friend
		// can be stored twice for the same account unless the caller checks first.
		String createSQL = "CREATE TABLE [t_user] ( "
				+ "[ID] INTEGER PRIMARY KEY NOT NULL,  "
				+ "[UID] INTEGER, "
				+ "[UserID] INTEGER,  "
				+ "[Icon] VARCHAR(1000), "
				+ "[Signature] VARCHAR(1000),   "
				
				+ "[Sex] INTEGER, [Age] INTEGER,[PopularityNum] INTEGER,[WealthNum] INTEGER,[PointsNum] INTEGER,[ChatCount] INTEGER, [LastestTime] INT64, [NickName] VARCHAR(36));";
		// execSQL throws if t_user already exists, because the statement has no IF NOT EXISTS
		// clause.
		db.execSQL(createSQL);
	}
	/**
	 * 增加一个好友，请先执行比对
	 * @param context
	 * @param bean
	 * @return 始终返回-1
	 */
	public  static long insert(Context context , FriendChatBean bean){
		SQLiteHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// re is never reassigned, so this method returns -1 whether the insert succeeds or fails,
		// and its result cannot show success.
		long re = -1;
		// With no stored account ID the value is 0, and the row is saved under UserID 0.
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		try {
			insert(db,bean,userId);
		} catch (Exception ex) {
			ex.printStackTrace();
			return re;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return re;
	}
	/**
	 * 增加一个好友，请先执行比对
	 * @param db
	 * @param bean
	 * @return 插入成功返回结果， 不成功返回-1
	 */
	public static long insert(SQLiteDatabase db ,FriendChatBean bean , int UserID){
		// Fills twelve columns from the bean and leaves ID out so SQLite assigns it. db.insert
		// returns the new row ID, or -1 when the insert fails. No duplicate check is made here.
		ContentValues values = new ContentValues();
		values.put(FIELD_SEX, bean.Sex);
		values.put(FIELD_NICKNAME, bean.Nickname);
		values.put(FIELD_ICON, bean.IconPicUrl);
		values.put(FIELD_UID, bean.UID);
		values.put(FIELD_USERID, UserID);
		values.put(FIELD_SIGNATURE, bean.Signature);
		values.put(FIELD_CHATCOUNT, bean.ChatCount);
		values.put(FIELD_LASTESTTIME, bean.LastestTime);
		values.put(FIELD_AGE, bean.Age);
		values.put(FIELD_WELTHNUM, bean.WealthNum);
		values.put(FIELD_POPUNUM, bean.PopularityNum);
		values.put(FIELD_POINTNUM, bean.PointsNum);
		return db.insert(TABLE_NAME, null, values);
	}
	/**
	 * 增加或替换一个好友
	 * @param db
	 * @param bean
	 * @return 成功返回行ID， 不成功返回-1
	 */
	public static long InsertOrUpdate(SQLiteDatabase db ,FriendChatBean bean , int UserID){
		ContentValues values = new ContentValues();
		values.put(FIELD_SEX, bean.Sex);
		values.put(FIELD_NICKNAME, bean.Nickname);
		values.put(FIELD_ICON, bean.IconPicUrl);
		values.put(FIELD_UID, bean.UID);
		values.put(FIELD_USERID, UserID);
		values.put(FIELD_SIGNATURE, bean.Signature);
		values.put(FIELD_CHATCOUNT, bean.ChatCount);
		values.put(FIELD_LASTESTTIME, bean.LastestTime);
		values.put(FIELD_AGE, bean.Age);
		values.put(FIELD_WELTHNUM, bean.WealthNum);
		values.put(FIELD_POPUNUM, bean.PopularityNum);
		values.put(FIELD_POINTNUM, bean.PointsNum);
		// The only key is ID, so the friend's stored row for this account is deleted first, and
		// the new row takes its place.
		db.delete(TABLE_NAME, FIELD_UID + " = ? AND " + FIELD_USERID + " = ?", new String[] { String.valueOf(bean.UID), String.valueOf(UserID) });
		// values carries no ID, so replace never hits an existing key and acts as a plain insert.
		// It returns a new row ID on each call, or -1 on failure.
		return db.replace(TABLE_NAME, null, values);
	}
	/**
	 * 增加一个好友（不写入UserID）
	 * @param context
	 * @param bean
	 * @return 返回插入的行ID，失败返回-1
	 */
	public  long delete(Context context , FriendChatBean bean){
		SQLiteHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long re = -1;
		try {
			// Inserts a row with only seven columns. UserID, Age, WealthNum, PopularityNum and
			// PointsNum stay NULL, so the row is not matched by the UserID = ? filters written in
			// this class.
			ContentValues values = new ContentValues();
			values.put(FIELD_SEX, bean.Sex);
			values.put(FIELD_NICKNAME, bean.Nickname);
			values.put(FIELD_ICON, bean.IconPicUrl);
			values.put(FIELD_UID, bean.UID);
			values.put(FIELD_SIGNATURE, bean.Signature);
			values.put(FIELD_CHATCOUNT, bean.ChatCount);
			values.put(FIELD_LASTESTTIME, bean.LastestTime);
			re = db.insert(TABLE_NAME, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
			return re;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return re;
	}
	/**
	 * Deletes by UID alone, so the friend's rows are removed for every account in the table, not
	 * just the current one. The int UID is concatenated into the WHERE clause, and the result is
	 * the number of rows removed.
	 */
	public static int delete(SQLiteDatabase db , FriendChatBean bean){
		int result = db.delete(TABLE_NAME, FIELD_UID + "=" + bean.UID, null);
		return result;
	}
	/**
	 * 转换为MSGBEAN
	 * @return
	 */
	public static MsgBean GetUserMessageBean(int toUid , int msgType , long LatestTime){
		// Builds the message as if the friend toUid sent it to the current account: FromUID is the
		// friend, ToUID is the current user, and the profile fields come from searchFriendInfo.
		// When no row matches, that bean has no fields read from the database, so the copied
		// values are whatever a new FriendChatBean holds. Signature, ChatCount and PointsNum are
		// not copied.
		int userId = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		FriendChatBean mInfo = UserTable.searchFriendInfo(SystemConst.appContext, String.valueOf(toUid));
		MsgBean mBean = new MsgBean();
		mBean.ToUID = userId; 
		mBean.FromUID = toUid;
		mBean.Msg = "";
		mBean.IconPicUrl = mInfo.IconPicUrl;
		mBean.Nickname= mInfo.Nickname;
		mBean.Sex = mInfo.Sex;
		mBean.Age = mInfo.Age;
		mBean.MsgType = msgType;
		mBean.PopularityNum = mInfo.PopularityNum;
		mBean.WealthNum = mInfo.WealthNum;
		mBean.CreateDate = LatestTime;
		return mBean;
	}
	
	/**
	 * Same as the three-argument form, except that Msg is set to the given text instead of an
	 * empty string.
	 */
	public static MsgBean GetUserMessageBean(int toUid , int msgType , long LatestTime , String msg){
		int userId = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		FriendChatBean mInfo = UserTable.searchFriendInfo(SystemConst.appContext, String.valueOf(toUid));
		MsgBean mBean = new MsgBean();
		mBean.ToUID = userId; 
		mBean.FromUID = toUid;
		mBean.Msg = msg;
		mBean.IconPicUrl = mInfo.IconPicUrl;
		mBean.Nickname= mInfo.Nickname;
		mBean.Sex = mInfo.Sex;
		mBean.Age = mInfo.Age;
		mBean.MsgType = msgType;
		mBean.PopularityNum = mInfo.PopularityNum;
		mBean.WealthNum = mInfo.WealthNum;
		mBean.CreateDate = LatestTime;
		return mBean;
	}
	
	/**
	 * Sets ChatCount on the current account's row for friend uID and returns the number of rows
	 * changed. That is 0 when the friend is not stored for this account or when the update throws.
	 * "T_USER" still reaches t_user because SQLite table names are case-insensitive.
	 */
	public static int UpdataChatCount(Context context , int chatCount , String uID){
		Cursor c = null;
		SQLiteDatabase db = null;
		int resultSet = 0;
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ChatCount", chatCount);
			resultSet = db.update("T_USER", values, " UID = ? AND UserID = ? ", new String[]{uID , String.valueOf(userId)});
			return resultSet;
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
	}
	/**
	 * Same steps as UpdataChatCount but writes LastestTime as a long, matching the getLong reads
	 * in searchFriendInfo and searchFriendList.
	 */
	public static int UpdataLastestTime(Context context , long time , String uID){
		Cursor c = null;
		SQLiteDatabase db = null;
		int resultSet = 0;
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("LastestTime", time);
			resultSet = db.update("T_USER", values, " UID = ? AND UserID = ? ", new String[]{uID , String.valueOf(userId)});
			return resultSet;
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
	}
	/**
	 * 删除当前用户的所有好友
	 * @param context
	 * @param newstr
	 * @return
	 */
	public static int DeleAllFriend(Context context,String newstr){
		Cursor c = null;
		SQLiteDatabase db = null;
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			// Removes every row whose UserID equals newstr, which is that account's whole friend
			// list. The method returns 0 in all cases, so the number of removed rows is not
			// reported.
			db.delete(TABLE_NAME, FIELD_USERID+"=?", new String[]{newstr});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * is friends
	 * @param context
	 * @param uin
	 * @return
	 */
	public static boolean isFriends(Context context , String uin){
		Cursor c = null;
		SQLiteDatabase db = null;
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			// Returns true only when TableSQL.SELECT_FRIENDS yields at least one row, with the
			// friend uin bound first and the account ID second. It returns false when nothing
			// matches or the query throws.
			c = db.rawQuery(TableSQL.SELECT_FRIENDS, new String[]{uin , String.valueOf(userId)});
			int resultSet = c.getCount();
			if(resultSet > 0){
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * Runs the same query with the same arguments as isFriends and gives the same answer.
	 */
	public static boolean SearchFriendByUID(Context context , String uin){
		Cursor c = null;
		SQLiteDatabase db = null;
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			c = db.rawQuery(TableSQL.SELECT_FRIENDS, new String[]{uin , String.valueOf(userId)});
			int resultSet = c.getCount();
			if(resultSet > 0){
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
		return false;
	}
	public static boolean SearchFriendByNickName(Context context , String uname){
		Cursor c = null;
		SQLiteDatabase db = null;
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("SELECT * FROM T_USER WHERE NickName LIKE ? AND UserID =  ");
		mBuffer.append(String.valueOf(userId));
		LogUtil.v("UserTable", "search friends by nick name: " + mBuffer.toString());
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			// The account ID is appended to the SQL as a number, while the nickname is bound as a
			// LIKE pattern wrapped in %. For example, "Li" becomes "%Li%" and matches any nickname
			// containing it; SQLite's LIKE ignores case for ASCII letters. The method returns true
			// when at least one row matches.
			c = db.rawQuery(mBuffer.toString(), new String[]{"%" + uname + "%"});
			int resultSet = c.getCount();
			if(resultSet > 0){
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
		return false;
	}
	/**
	 * Passes uin and the account ID to TableSQL.DELE_FRIENDS through rawQuery and returns the row
	 * count of the cursor that comes back, or 0 when the call throws.
	 */
	public static int DeleteFriends(Context context , String uin){
		Cursor c = null;
		SQLiteDatabase db = null;
		int userId = SharePrefs.get(context, "key_user_uid", 0);
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			c = db.rawQuery(TableSQL.DELE_FRIENDS, new String[]{uin , String.valueOf(userId)});
			int resultSet = c.getCount();
			LogUtil.v("Delete Friends", "delete " + resultSet + " friends");
			return resultSet;
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
	}
	/**
	 * 更新好友
	 * @param context
	 * @param nick
	 * @param icon
	 * @param signature
	 * @param uin
	 * @return
	 */
	public static int UpdateFriendInfo(Context context, String nick ,String icon , String signature ,String uin){
		Cursor c = null;
		SQLiteDatabase db = null;
		int updataResult = 0;
		LogUtil.v(" UserTable " , " UserTable.UpdateFriendInfo()");
		try{
			int userId = SharePrefs.get(context, "key_user_uid", 0);
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			// Binds five arguments in the order nick, icon, signature, uin, account ID. The result
			// is the returned cursor's row count, not a count from an update call, and is 0 when
			// anything throws.
			c = db.rawQuery(TableSQL.UPDATE_FRIENDS_INFO, new String[]{nick , icon , signature, uin , String.valueOf(userId)});
			updataResult = c.getCount();
			if(updataResult > 0){
				LogUtil.v("UPDATE FRIEDNS INFO", "UPADTE INFO SUCCESS ");
			}
			return updataResult;
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
	}
	
	/**
	 * 查找好友
	 */
	public static FriendChatBean searchFriendInfo(Context context ,String uin){
		Cursor c = null;
		SQLiteDatabase db = null;
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			// The account ID is read through SystemConst.appContext; the context argument is used
			// only to open the database.
			int userId = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
			LogUtil.i("---", "-------------userId = "+ userId+"uid = "+uin);
			c = db.rawQuery(TableSQL.SELECT_FRIENDS, new String[]{uin , String.valueOf(userId)});
			FriendChatBean bean = new FriendChatBean();
			// Only the first matching row is read. With no match, a new unfilled bean is returned
			// rather than null; null comes back only when an exception is thrown. A column name
			// missing from the cursor gives index -1, and the getter's failure lands in the catch.
			if(c != null && c.moveToFirst()){
				bean.UID = c.getInt(c.getColumnIndex("UID"));
				bean.Nickname = c.getString(c.getColumnIndex("NickName"));
				bean.Signature = c.getString(c.getColumnIndex("Signature"));
				bean.IconPicUrl = c.getString(c.getColumnIndex("Icon"));
				bean.Sex = c.getInt(c.getColumnIndex("Sex"));
				bean.ChatCount = c.getInt(c.getColumnIndex("ChatCount"));
				bean.LastestTime = c.getLong(c.getColumnIndex("LastestTime"));
				bean.Age = c.getInt(c.getColumnIndex("Age"));
				bean.WealthNum = c.getInt(c.getColumnIndex("WealthNum"));
				bean.PointsNum = c.getInt(c.getColumnIndex("PointsNum"));
				bean.PopularityNum = c.getInt(c.getColumnIndex("PopularityNum"));
			}
			return bean;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
		
	}
	/**
	 * 搜索所有好友
	 */
	public static List<FriendChatBean> searchFriendList(Context context){
		Cursor c = null;
		SQLiteDatabase db = null;
		int userId = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		List<FriendChatBean> tempList = new LinkedList<FriendChatBean>();
		try{
			SQLiteHelper helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			// Collects every friend of the current account, in whatever row order
			// TableSQL.SEARCHE_FRIENDLIST yields.
			c = db.rawQuery(TableSQL.SEARCHE_FRIENDLIST, new String[]{String.valueOf(userId)});
			if(c != null && c.moveToFirst()){
				do{
					FriendChatBean bean = new FriendChatBean();
					bean.UID = c.getInt(c.getColumnIndex("UID"));
					bean.Nickname = c.getString(c.getColumnIndex("NickName"));
					bean.Signature = c.getString(c.getColumnIndex("Signature"));
					bean.IconPicUrl = c.getString(c.getColumnIndex("Icon"));
					bean.Sex = c.getInt(c.getColumnIndex("Sex"));
					bean.ChatCount = c.getInt(c.getColumnIndex("ChatCount"));
					bean.LastestTime = c.getLong(c.getColumnIndex("LastestTime"));
					// sortKey is the upper-cased result of PinYinUtil.getFirstSpell on the
					// nickname. Age, WealthNum, PopularityNum and PointsNum are not read here. If
					// a row throws partway, the beans already added are still returned.
					bean.sortKey = PinYinUtil.getFirstSpell(bean.Nickname).toUpperCase();
					tempList.add(bean);
				}while(c.moveToNext());
			}
			return tempList;
		}catch(Exception ex){
			ex.printStackTrace();
			return tempList;
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null ){
				db.close();
			}
		}
	}
	
	
	/**
	 * Empties t_user for every account and then closes the passed-in database, so the caller must
	 * not use db afterwards.
	 */
	public static void deleteTable(SQLiteDatabase db){
		db.delete(UserTable.TABLE_NAME, null, null);
		db.close();
	}
}
