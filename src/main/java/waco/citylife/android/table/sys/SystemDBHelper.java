/*
 * Opens the SysNotify.db SQLite database at version 1. The first time the database is created, it
 * builds the system message table through SysMsgTable; nothing runs when the version changes.
 */
package waco.citylife.android.table.sys;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brabetix.util.LogUtil;

public class SystemDBHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "SysNotify.db";
    public static final int VERSION = 1;

    public SystemDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.v("SystemDB", "CRATE TABLE");
        SysMsgTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
