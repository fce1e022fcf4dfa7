package waco.citylife.android.table.sys;

import android.database.sqlite.SQLiteDatabase;

import waco.citylife.android.data.SystemConst;

/**
 * 在调用线程上同步打开系统消息数据库，由调用者关闭
 */
public class SysSQLiterSyncFetcherImp {

	public static SQLiteDatabase getHelper() {
		return new SystemDBHelper(SystemConst.appContext).getWritableDatabase();
	}
}
