/*
 * Reads and writes per-city sync timestamps in the mycity.db file under SQLiterConst.PATH, opening
 * and closing the database on every call. The four public methods only pick a column and delegate
 * to getTimeStamp or setTimeStamp, which select or update the row whose city_num equals the zone
 * id.
 */
package waco.citylife.android.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import waco.citylife.android.sqlite.SQLiterConst;

/**
 * 城市表(mycity.db 的 mycity 表, 由 CopyDatabase 从 raw 资源拷贝)。
 * 每个城市记录商家同步的时间戳: latest_time 对应 GetNewShopList, delete_time 对应 GetDelShopIDList。
 * 没有该城市的记录时读出 0, 即全量同步。
 */
public class CityTable {

	public static final String TABLE_NAME = "mycity";
	private static final String FEILD_CITY_NUM = "city_num";
	private static final String FEILD_LATEST_TIME = "latest_time";
	private static final String FEILD_DELETE_TIME = "delete_time";

	private static SQLiteDatabase open() {
		// Each caller closes the database this returns before leaving.
		return SQLiteDatabase.openOrCreateDatabase(new File(SQLiterConst.PATH + "mycity.db"), null);
	}

	private static long getTimeStamp(int zoneId, String feild) {
		SQLiteDatabase db = open();
		Cursor cursor = db.query(TABLE_NAME, new String[] { feild }, FEILD_CITY_NUM + "=?",
				new String[] { String.valueOf(zoneId) }, null, null, null);
		long time = 0;
		// If several rows share one city number, only the first is used.
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return time;
	}

	private static void setTimeStamp(int zoneId, String feild, long time) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(feild, time);
		// Update only: a zone without a row is never inserted, so its timestamp keeps reading as 0
		// after this call.
		db.update(TABLE_NAME, values, FEILD_CITY_NUM + "=?", new String[] { String.valueOf(zoneId) });
		db.close();
	}

	public static long getCityLatestTimeStamp(int zoneId) {
		return getTimeStamp(zoneId, FEILD_LATEST_TIME);
	}

	public static void setCityLatestTimeStamp(int zoneId, long time) {
		setTimeStamp(zoneId, FEILD_LATEST_TIME, time);
	}

	public static long getCityDeleteTimeStamp(int zoneId) {
		return getTimeStamp(zoneId, FEILD_DELETE_TIME);
	}

	public static void setCityDeleteTimeStamp(int zoneId, long time) {
		setTimeStamp(zoneId, FEILD_DELETE_TIME, time);
	}
}
