/*
 * Caches the shop list for the current city's intro page in the SQLite table t_intro_shops. create
 * builds the table during schema setup. insert(Context, ...) opens a writable database, removes
 * any row with the same ShopID and writes the bean's fields, tagging the row with
 * SystemConst.CURRENT_ZONE_ID as its CityID. SearchIntroMsg reads back the rows whose CityID
 * equals that same current zone id and rebuilds beans, including the avatar list parsed from
 * stored JSON. DeleAllData clears those rows, and each Context-based method opens and closes its
 * own database connection.
 */
package waco.citylife.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import waco.citylife.android.bean.ShopDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.SQLiteHelper;

/**附近店铺的首页面
 必须要创表呀
*/
public class ShopIntroTempTable {
	private static final String TAG = "ShopIntroTempTable";
	public static final String TABLE_NAME = "t_intro_shops";

	public static final String FEILD_CITYID = "CityID";
	public static final String FEILD_ID = "ShopID";
	private static final String FEILD_SHOPTYPE = "ShopType";
	private static final String FEILD_SMALLPIC = "SmallPicUrl";
	private static final String FEILD_HOT = "HotNum";
	private static final String FEILD_NAME = "ShopName";
	private static final String FEILD_ADDRESS = "Address";
	private static final String FEILD_STAR = "StarNum";
	private static final String FEILD_AVG = "AvgPrice";
	private static final String FEILD_SHOPTYPELIST = "ShopTypeIDList";
	private static final String FEILD_GROUPLIST = "GroupIDList";
	private static final String FEILD_ZONEID = "ZoneID";
	private static final String FEILD_KEYWORD = "Keyword";
	private static final String FEILD_RECOMMENDEDLEVERL = "RecommendedLevel";
	private static final String FEILD_EVNIR = "EnvironmentNum";
	private static final String FEILD_SERVICE = "ServiceNum";
	private static final String FEILD_MOOD = "MoodNum";
	private static final String FEILE_DIATANCE = "Distance";
	private static final String FEILE_USERLIST = "UserList";
	private static final String FEILE_POPUNUM = "PopularityNum";
	
	/**
	 * Runs a CREATE TABLE with no IF NOT EXISTS, so execSQL throws SQLException if t_intro_shops
	 * already exists. ShopID is the INTEGER PRIMARY KEY, so a shop holds one row at most, whatever
	 * CityID it carries. BigPicUrl, Lat and Lng are named by literal text here and have no
	 * constants.
	 */
	public static void create(SQLiteDatabase helper) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE [");
		sb.append(TABLE_NAME);
		sb.append("] (");
		sb.append("[");
		sb.append(FEILD_ID);
		sb.append("] INTEGER  PRIMARY KEY NOT NULL,");
		sb.append("[");
		sb.append(FEILD_SHOPTYPE);
		sb.append("] VARCHAR(100)  NULL,");
		sb.append(" [");
		sb.append(FEILD_CITYID);
		sb.append("] INTEGER  NULL,");
		sb.append("[");
		sb.append(FEILD_SMALLPIC);
		sb.append("] VARCHAR(100)  NULL,");
		sb.append("[");
		sb.append("BigPicUrl");
		sb.append("] VARCHAR(100)  NULL,");
		sb.append("[");
		sb.append(FEILD_HOT);
		sb.append("] INTEGER  NULL,");
		sb.append("[");
		sb.append(FEILD_NAME);
		sb.append("] VARCHAR(100)  NULL,");
		sb.append("[");
		sb.append(FEILD_ADDRESS);
		sb.append("] VARCHAR(100)  NULL,");
		sb.append("[");
		sb.append(FEILD_STAR);
		sb.append("] INTEGER  NULL,");
		sb.append("[");
		sb.append(FEILD_AVG);
		sb.append("] INTEGER  NULL,");
		sb.append("[");
		sb.append(FEILD_ZONEID);
		sb.append("] VARCHAR(20) NULL,");
		sb.append("[");
		sb.append(FEILD_SHOPTYPELIST);
		sb.append("] VARCHAR(50)  NULL,");
		sb.append("[");
		sb.append(FEILD_GROUPLIST);
		sb.append("] VARCHAR(50)  NULL,");
		
		sb.append("[");
		sb.append(FEILD_RECOMMENDEDLEVERL);
		sb.append("] INTEGER NULL,");
		sb.append("[");
		sb.append(FEILD_EVNIR);
		sb.append("] INTEGER NULL,");
		
		sb.append("[");
		sb.append(FEILD_SERVICE);
		sb.append("] INTEGER NULL,");
		
		sb.append("[");
		sb.append(FEILD_MOOD);
		sb.append("] INTEGER NULL,");

		sb.append(" [");
		sb.append(FEILD_KEYWORD);
		sb.append("] VARCHAR(100) NULL,");
		
		sb.append("[");
		sb.append(FEILE_DIATANCE);
		sb.append("] INTEGER NULL,");
		
		sb.append("[");
		sb.append(FEILE_USERLIST);
		sb.append("] VARCHAR(500)  NULL,");
		
		sb.append("[");
		sb.append(FEILE_POPUNUM);
		sb.append("] INTEGER NULL,");
		
		sb.append("[");
		sb.append("Lat");
		sb.append("] FLOAT  NULL,");
		
		sb.append("[");
		sb.append("Lng");
		sb.append("] FLOAT  NULL");
		sb.append(");");
		helper.execSQL(sb.toString());
	}

	/**
	 * Replaces one cached shop. The delete must come first: SQLiteDatabase.insert on an existing
	 * primary key hits the constraint and returns -1 instead of updating. Exceptions inside the
	 * try are printed and swallowed, but getWritableDatabase sits outside it, so a failure opening
	 * the database reaches the caller.
	 */
	public static void insert(Context context, ShopDynamicBean info) {
		// 2.操作数据
		SQLiteHelper dbHelper = new SQLiteHelper(context);
		SQLiteDatabase helper = dbHelper.getWritableDatabase();
		try {
			// 删除重复的店铺数据
			delete(helper, info);
			
			//插入数据
			insert(helper, info);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * 根据ID 插入店铺
	 * @param helper
	 * @param info
	 * @return
	 */
	public static long insert(SQLiteDatabase helper, ShopDynamicBean info) {
		ContentValues values = new ContentValues();
		
		// CityID comes from the global SystemConst.CURRENT_ZONE_ID, not from the bean. The row
		// therefore belongs to whichever zone is current at write time, and SearchIntroMsg and
		// DeleAllData filter on that same global.
		values.put(FEILD_CITYID, SystemConst.CURRENT_ZONE_ID);
		values.put(FEILD_ID, info.ShopID);
		values.put(FEILD_NAME, info.ShopName);
		values.put(FEILE_DIATANCE, info.Distance);
		values.put(FEILD_SMALLPIC, info.SmallPicUrl);
		values.put(FEILD_ADDRESS, info.Address);
		values.put(FEILD_SHOPTYPE, info.ShopType);
		values.put(FEILD_SHOPTYPELIST, info.ShopTypeIDList);
		values.put(FEILD_HOT, info.HotNum);
		values.put(FEILD_ADDRESS, info.Address);
		values.put(FEILD_STAR, info.StarNum);
		values.put(FEILD_AVG, info.AvgPrice);
		values.put(FEILD_GROUPLIST, info.GroupIDList);
		values.put(FEILD_ZONEID, info.ZoneId);
		values.put(FEILD_KEYWORD, info.Keyword);
		values.put(FEILD_RECOMMENDEDLEVERL, info.RecommendedLevel);
		values.put(FEILD_EVNIR, info.EnvironmentNum);
		values.put(FEILD_SERVICE, info.ServiceNum);
		values.put(FEILD_MOOD, info.MoodNum);
		
		values.put(FEILE_USERLIST, info.UserListToStr); //数据库 放的是 用户头像 列表的字符串
		values.put(FEILE_POPUNUM, info.PopularityNum);
		
		LogUtil.v(TAG, "insert data  to  shopIntroTable");
		// Returns the new row id, or -1 when SQLite rejects the row, for example a ShopID that is
		// still present because delete was not called first.
		return helper.insert(TABLE_NAME, null, values);
	}
	
	
	/**
	 * Matches on ShopID alone, so the row is removed whichever CityID it carries. Because ShopID
	 * is the primary key, the returned count is 0 or 1.
	 */
	public static int delete(SQLiteDatabase helper, ShopDynamicBean info) {
		
		return helper.delete(TABLE_NAME, 
				"ShopID=" + info.ShopID , null);
	}

	
	/**
	 * 查询当前城市的首页店铺列表
	 * @param context
	 */
	public static List<ShopDynamicBean> SearchIntroMsg(Context context, String uin, String fuin) {
		
		SQLiteHelper dbHelper = null;
		SQLiteDatabase helper = null;
		
		Cursor c = null;
		List<ShopDynamicBean> friendsList = null;
		
		try {
			
			dbHelper = new SQLiteHelper(context);
			helper = dbHelper.getWritableDatabase();
			
			// SEARCHE_SHOP_INTRO_MSG selects all columns of this table for one CityID, grouped by
			// ShopID. The current zone id is bound as its string form, for example 21 becomes
			// "21".
			c = helper.rawQuery(TableSQL.SEARCHE_SHOP_INTRO_MSG, new String[]{SystemConst.CURRENT_ZONE_ID+""});
			
			// The list is created before the cursor is checked. A city with no cached rows
			// therefore yields an empty list, while any exception yields null, and callers have to
			// handle both.
			friendsList = new ArrayList<ShopDynamicBean>();
			
			if (c !=null && c.moveToFirst()) {
				do {
					ShopDynamicBean shopInfo = new ShopDynamicBean();
					
					// Columns are found by name through getColumnIndex, so these reads do not
					// depend on the column order of SELECT *.
					shopInfo.SmallPicUrl = c.getString(c.getColumnIndex(FEILD_SMALLPIC));
					shopInfo.Keyword = c.getString(c.getColumnIndex(FEILD_KEYWORD));
					shopInfo.ShopName = c.getString(c.getColumnIndex(FEILD_NAME));
					shopInfo.Address = c.getString(c.getColumnIndex(FEILD_ADDRESS));
					shopInfo.AvgPrice = c.getInt(c.getColumnIndex(FEILD_AVG));
					// ShopType is declared VARCHAR but read with getInt; SQLite converts the
					// stored text and gives 0 when it is not numeric.
					shopInfo.ShopType = c.getInt(c.getColumnIndex(FEILD_SHOPTYPE));
					//分值
					shopInfo.StarNum = c.getInt(c.getColumnIndex(FEILD_STAR));
				
					shopInfo.RecommendedLevel = c.getInt(c.getColumnIndex(FEILD_RECOMMENDEDLEVERL));
					shopInfo.EnvironmentNum = c.getInt(c.getColumnIndex(FEILD_EVNIR));
					shopInfo.ServiceNum = c.getInt(c.getColumnIndex(FEILD_SERVICE));
					shopInfo.MoodNum = c.getInt(c.getColumnIndex(FEILD_MOOD));
					shopInfo.ShopID = c.getInt(c.getColumnIndex(FEILD_ID));
					
					shopInfo.Distance = c.getInt(c.getColumnIndex(FEILE_DIATANCE));
					shopInfo.HotNum = c.getInt(c.getColumnIndex(FEILD_HOT));
					
					shopInfo.PopularityNum = c.getInt(c.getColumnIndex(FEILE_POPUNUM));
					//用户头像列表
					shopInfo.UserListToStr  = c.getString(c.getColumnIndex(FEILE_USERLIST));
					shopInfo.HotNum = c.getInt(c.getColumnIndex(FEILD_HOT));
					
					LogUtil.v(TAG, String.valueOf(shopInfo.UserListToStr));
					// Only a non-empty string is parsed; null or "" leaves PicList as the bean
					// constructor made it. Malformed JSON throws JSONException, which the catch
					// below turns into a null result for the whole query, not just for this shop.
					if (!TextUtils.isEmpty(shopInfo.UserListToStr)) {
						
						JSONArray array = new JSONArray(shopInfo.UserListToStr);
						//返回解析 好的 头像集合
						shopInfo.PicList.addAll(ShopDynamicBean.PraseUserPicList(array));
					}
					
					friendsList.add(shopInfo);
					
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed before the database that produced it.
			if (c != null) {
				c.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return friendsList;
		
	}
	
	/**
	 * Deletes every row whose CityID equals the current SystemConst.CURRENT_ZONE_ID, written into
	 * the where clause as text rather than bound. Returns 0 in every case, whether rows were
	 * deleted or an exception was printed.
	 */
	public static int DeleAllData(Context context, String id) {
		LogUtil.v(TAG, "Dele All Data shopIntro");
		
		SQLiteHelper dbHelper = null;
		SQLiteDatabase helper = null;
		Cursor c = null;
		int i =0;
		try {
			dbHelper = new SQLiteHelper(context);
			helper = dbHelper.getWritableDatabase();
			helper.delete(TABLE_NAME, FEILD_CITYID+ "=" +SystemConst.CURRENT_ZONE_ID,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			if (i != 0) {
				c.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return 0;
	}

	

}
