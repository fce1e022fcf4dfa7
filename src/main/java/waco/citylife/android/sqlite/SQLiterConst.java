/*
 * Constants for the app database: its file name, the schema version passed to SQLiteHelper, its
 * directory on the device, and the result codes that SQLiterFetcherImp passes to callbacks.
 */
package waco.citylife.android.sqlite;

public class SQLiterConst {

    /**
     * DB名
     */
    public static final String NAME = "NCDB";

    /**
     * DB版本
     */
    public static final int VERSION = 1;

    /**
     * DB路径
     */
    public static final String PATH = "/data/data/waco.citylife.android/databases/";

    // 错误值
    public static final int ERROR_CODE_ERROR = -100;
    /**
     * Raising VERSION makes SQLiteHelper.onUpgrade run on existing installs.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
}
