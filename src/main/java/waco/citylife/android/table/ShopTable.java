/*
 * Stores full shop details in the SQLite table t_shops, keyed by ShopID. create defines the
 * schema. insert(Context, ...) and its wrapper InsertOrUpdate open a writable database, delete any
 * existing row for the shop and insert the bean's current fields, so a write replaces the old row
 * rather than merging with it. getShopSearchResultCount runs a SELECT supplied by the caller and
 * reports how many rows it returns. Each Context-based method opens its own SQLiteHelper
 * connection and closes the database in finally.
 */
package waco.citylife.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.SQLiteHelper;

/**
 * 店铺 数据相关库
 */
public class ShopTable {

	public static final String TABLE_NAME = "t_shops";

	public static final String FEILD_ID = "ShopID";
	private static final String FEILD_SHOPTYPE = "ShopType";
	private static final String FEILD_SMALLPIC = "SmallPicUrl";
	private static final String FEILD_BIGPIC = "BigPicUrl";
	private static final String FEILD_HOT = "HotNum";
	private static final String FEILD_NAME = "ShopName";
	private static final String FEILD_ADDRESS = "Address";
	private static final String FEILD_STAR = "StarNum";
	private static final String FEILD_AVG = "AvgPrice";
	private static final String FEILD_TEL = "Tel";
	private static final String FEILD_MANAGERTEL = "ManagerTel";
	private static final String FEILD_RECOMMENDED = "ISRecommended";
	private static final String FEILD_SHOPTYPELIST = "ShopTypeIDList";
	private static final String FEILD_SHOPTAGLIST = "ShopTagIDList";
	private static final String FEILD_GROUPLIST = "GroupIDList";
	private static final String FEILD_ZONEID = "ZoneID";
	private static final String FEILD_KEYWORD = "Keyword";
	private static final String FEILD_DESC = "ShopDesc";
	private static final String FEILD_LAT = "Lat";
	private static final String FEILD_LNG = "Lng";
	private static final String FEILD_RECOMMENDEDLEVERL = "RecommendedLevel";
	private static final String FEILD_EVNIR = "EnvironmentNum";
	private static final String FEILD_SERVICE = "ServiceNum";
	private static final String FEILD_MOOD = "MoodNum";
	private static final String FEILD_BUSINESS_HOURS = "ShopHours";
	
	/**
	 * Must run on a database without t_shops, because the statement has no IF NOT EXISTS.
	 * ISRecommended is declared BOOLEAN, which SQLite gives numeric affinity.
	 * TableSQL.SEARCHE_SHOP_BY_ID reads this table under the name T_SHOPS.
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
		sb.append("[");
		sb.append(FEILD_SMALLPIC);
		sb.append("] VARCHAR(100)  NULL,");
		sb.append("[");
		sb.append(FEILD_BIGPIC);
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
		sb.append(FEILD_RECOMMENDED);
		sb.append("] BOOLEAN  NULL,");
		sb.append("[");
		sb.append(FEILD_TEL);
		sb.append("] VARCHAR(20)  NULL,");
		sb.append("[");
		sb.append(FEILD_MANAGERTEL);
		sb.append("] VARCHAR(20)  NULL,");
		sb.append("[");
		sb.append(FEILD_ZONEID);
		sb.append("] VARCHAR(20) NULL,");
		sb.append("[");
		sb.append(FEILD_SHOPTYPELIST);
		sb.append("] VARCHAR(50)  NULL,");
		sb.append("[");
		sb.append(FEILD_SHOPTAGLIST);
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
		sb.append("[");
		sb.append(FEILD_BUSINESS_HOURS);
		sb.append("] VARCHAR(20) NULL,");
		sb.append(" [");
		sb.append(FEILD_KEYWORD);
		sb.append("] VARCHAR(100) NULL,");
		
		sb.append("[");
		sb.append(FEILD_DESC);
		sb.append("] VARCHAR(1000)  NULL,");
		sb.append("[");
		sb.append(FEILD_LAT);
		sb.append("] FLOAT  NULL,");
		
		sb.append("[");
		sb.append(FEILD_LNG);
		sb.append("] FLOAT  NULL");
		sb.append(");");
		helper.execSQL(sb.toString());
	}

	/**
	 * Delete and insert run on one connection with no transaction around them. If the insert fails
	 * after the delete, the shop has no row until it is written again. Exceptions in either step
	 * are printed and not rethrown, but a failure in getWritableDatabase, which sits outside the
	 * try, propagates.
	 */
	public static void insert(Context context, ShopBean info) {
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
	 * 更新或插入店铺
	 */
	public static void InsertOrUpdate(ShopBean info) {
		// Passes SystemConst.appContext to insert(Context, ShopBean), so callers need no Context
		// of their own. The replace-by-ShopID behaviour is the same.
		insert(SystemConst.appContext, info);
	}

	/**
	 * 根据ID 插入店铺
	 * @param helper
	 * @param info
	 * @return
	 */
	public static long insert(SQLiteDatabase helper, ShopBean info) {
		// Unlike the intro table, no CityID is written; ZoneID comes from the bean itself.
		ContentValues values = new ContentValues();
		values.put(FEILD_ID, info.ShopID);
		values.put(FEILD_NAME, info.ShopName);
		values.put(FEILD_DESC, info.ShopDesc);
		values.put(FEILD_SMALLPIC, info.SmallPicUrl);
		values.put(FEILD_BIGPIC, info.BigPicUrl);
		values.put(FEILD_ADDRESS, info.Address);
		values.put(FEILD_SHOPTYPE, info.ShopType);
		values.put(FEILD_SHOPTAGLIST, info.ShopTagIDList);
		values.put(FEILD_SHOPTYPELIST, info.ShopTypeIDList);
		values.put(FEILD_HOT, info.HotNum);
		values.put(FEILD_ADDRESS, info.Address);
		values.put(FEILD_STAR, info.StarNum);
		values.put(FEILD_AVG, info.AvgPrice);
		values.put(FEILD_RECOMMENDED, info.IsRecommended);
		values.put(FEILD_TEL, info.Telephone);
		values.put(FEILD_MANAGERTEL, info.ManagerTel);
		values.put(FEILD_LAT, info. Lat);
		values.put(FEILD_LNG, info. Lng);
		values.put(FEILD_GROUPLIST, info.GroupIDList);
		values.put(FEILD_ZONEID, info.ZoneId);
		values.put(FEILD_BUSINESS_HOURS, info.ShopHours);
		values.put(FEILD_KEYWORD, info.Keyword);
		values.put(FEILD_RECOMMENDEDLEVERL, info.RecommendedLevel);
		values.put(FEILD_EVNIR, info.EnvironmentNum);
		values.put(FEILD_SERVICE, info.ServiceNum);
		values.put(FEILD_MOOD, info.MoodNum);
		
		// Returns the row id, or -1 when the insert is rejected, for example while a row with this
		// ShopID still exists.
		return helper.insert(TABLE_NAME, null, values);
	}
	
	
	/**
	 * ShopID is concatenated into the where clause. Since it is the primary key, at most one row
	 * matches, so the result is 0 or 1.
	 */
	public static int delete(SQLiteDatabase helper, ShopBean info) {
		
		return helper.delete(TABLE_NAME, 
				FEILD_ID+ "=" + info.ShopID , null);
	}

	/**
	 * Executes the given SQL text with no bound arguments and returns the cursor's row count.
	 * getCount makes the cursor step through the entire result, so a large result is read in full
	 * just to be counted. The count is taken before finally closes the cursor and the database.
	 * Any exception, including an invalid statement, is printed and gives 0, which looks the same
	 * as an empty result.
	 */
	public static int getShopSearchResultCount(Context context, String sql) {
		
		SQLiteHelper dbHelper = null;
		SQLiteDatabase helper = null;
		Cursor c = null;
		try {
			dbHelper = new SQLiteHelper(context);
			helper = dbHelper.getWritableDatabase();
			c = helper.rawQuery(sql, null);
			return c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return 0;
	}
	

}
