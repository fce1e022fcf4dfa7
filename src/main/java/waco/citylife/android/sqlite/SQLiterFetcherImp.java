/*
 * Runs one SQL statement on a background thread against the app database and reports the result
 * through an ISqliteCallback. The caller first sets the statement and its bind arguments with
 * addParam, chooses a query or a plain statement with setType, and sets the callback, and then
 * calls request. request starts a thread that runs run, which opens a writable database, logs the
 * statement and its arguments, and then takes the query path or the statement path. The callback
 * receives 0 or -100 from SQLiterConst. Each instance is its own open helper.
 */
package waco.citylife.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabetix.util.LogUtil;

import waco.citylife.android.data.SystemConst;

public class SQLiterFetcherImp extends SQLiteHelper implements Runnable {

    /**
     * May be null; both execution paths check it before calling it.
     */
    private ISqliteCallback mCallback;

    /**
     * Defaults to false, so an instance without setType runs execSQL.
     */
    private boolean mDoQuery = false;

    // SQLite参数
    private String mSqlStr;

    private String[] mParams;

    protected String TAG = SQLiterFetcherImp.class.getSimpleName();

    public SQLiterFetcherImp() {
        super(SystemConst.appContext);
    }

    /**
     * 增加SQLite参数
     */
    public void addParam(String sql, String[] params) {
        // Replaces any earlier statement and arguments. The values are read only when the thread
        // runs, so they must be set before request.
        mSqlStr = sql;
        mParams = params;
    }

    /**
     * SQLiterFetcherImp类型
     */
    public void setType(boolean doQuery) {
        mDoQuery = doQuery;
    }

    /**
     * SQLiterFetcherImp回调监听
     */
    public void setCallback(ISqliteCallback back) {
        mCallback = back;
    }

    /**
     * 请求开始
     */
    public void request() {
        // Each call starts a new thread that reads this object's current fields.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        try {
            // Opening the database can trigger SQLiteHelper's onCreate or onUpgrade on this
            // background thread.
            db = getWritableDatabase();
            // 打印参数
            printSearchCotnent();

            if (mDoQuery) {
                // 查询
                doExcuteQuery(db);
            } else {
                // 其他
                doExcuteSQL(db);
            }
        } catch (Exception e) {
            // An exception thrown while opening the database is caught here, before either path
            // runs, so the callback is not called.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 执行SQLITE语句(不查询)
     */
    protected void doExcuteSQL(SQLiteDatabase db) throws Exception {
        try {
            // 无法获取数据库的情况
            if (db == null) {
                LogUtil.w(TAG, "can not get writable database");
                return;
            }

            // execSQL with bind arguments rejects a null array, so a missing argument list becomes
            // an empty one.
            db.execSQL(mSqlStr, mParams == null ? new String[0] : mParams);

            // SUCCESS
            if (mCallback != null) {
                // A plain statement returns no rows, so success passes a null cursor.
                mCallback.callback(SQLiterConst.ERROR_CODE_SUCCESS, null);
            }
        } catch (Exception e) {
            // FAIL
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.callback(SQLiterConst.ERROR_CODE_ERROR, null);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 执行SQLITE语句(查询)
     */
    protected void doExcuteQuery(SQLiteDatabase db) {
        try {

            // 无法获取数据库的情况
            if (db == null) {
                LogUtil.w(TAG, "can not get writable database");
                return;
            }

            // 执行查询
            Cursor cursor = db.rawQuery(mSqlStr, mParams);

            // SUCCESS
            if (mCallback != null) {
                // The callback runs on this thread, and the finally block closes the database only
                // after it returns, so the callback must read the cursor before it returns.
                mCallback.callback(SQLiterConst.ERROR_CODE_SUCCESS, cursor);
            }

        } catch (Exception e) {
            // FAIL
            e.printStackTrace();
            if (mCallback != null) {
                // A failure hands the callback the error code and a null cursor.
                mCallback.callback(SQLiterConst.ERROR_CODE_ERROR, null);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 打印sql语句
     */
    private void printSearchCotnent() {
        // The statement is logged first, then each bind argument on its own line; with no
        // arguments only the statement is logged.
        LogUtil.v(TAG, mSqlStr);
        if (mParams != null) {
            int count = mParams.length;
            for (int i = 0; i < count; i++) {
                LogUtil.v(TAG, mParams[i]);
            }
        }
    }

}
