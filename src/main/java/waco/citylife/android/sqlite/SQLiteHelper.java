/*
 * Opens the app database, whose name and version come from SQLiterConst. On first creation it
 * creates five tables. When the version rises, it calls deleteTable on three of them.
 */
package waco.citylife.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brabetix.util.LogUtil;

import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.ShopIntroTempTable;
import waco.citylife.android.table.ShopTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;

/**
 * SQLite Helper class
 *
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteHelper";

    public SQLiteHelper(Context context) {
        // A null factory means queries return the default cursor type.
        super(context, SQLiterConst.NAME, null, SQLiterConst.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.e(TAG, "CRATE TABLE");
        MsgTable.create(db);
        UserTable.create(db);
        UserRecentlyContantTable.create(db);
        ShopTable.create(db);
        ShopIntroTempTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only MsgTable, UserTable and UserRecentlyContantTable are passed to deleteTable; the two
        // shop tables are not touched, and onCreate is not called from here.
        if (oldVersion < newVersion) {
            LogUtil.e(TAG, "onUpgrade");
            MsgTable.deleteTable(db);
            UserTable.deleteTable(db);
            UserRecentlyContantTable.deleteTable(db);
        }
    }
}
