/*
 * Builds a fresh SQLiteHelper from SystemConst.appContext on every call, so appContext must
 * already be set.
 */
package waco.citylife.android.sqlite;

import android.database.sqlite.SQLiteDatabase;

import waco.citylife.android.data.SystemConst;

/**
 * 在调用线程上同步打开数据库，由调用者关闭
 */
public class SQLiterSyncFetcherImp {

	public static SQLiteDatabase getHelper() {
		return new SQLiteHelper(SystemConst.appContext).getWritableDatabase();
	}
}
