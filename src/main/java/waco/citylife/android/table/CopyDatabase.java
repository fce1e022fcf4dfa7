/*
 * Restores a bundled city database from a raw resource into the app's databases directory, then
 * may delete an existing NCDB file. copyDatabase is the entry point: it calls openDatabase when
 * mycity.db is missing or a recovery flag is set, then checks NCDB against a cleanup flag. When
 * NCDB is deleted and a user is logged in, SyncLogoutTask runs SyncLogoutFetch.requestSync off the
 * main thread.
 */
package waco.citylife.android.table;

import android.content.Context;
import android.os.AsyncTask;

import com.brabetix.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import waco.citylife.android.R;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.SyncLogoutFetch;
import waco.citylife.android.util.LogoutUtil;

public class CopyDatabase {

    private String TAG = CopyDatabase.class.getSimpleName();

    private Context context;

    public CopyDatabase(Context context) {
        this.context = context;
    }

    public void copyDatabase() {
        // 按需从raw资源恢复城市数据库到本地目录
        File CityDbfile = new File("/data/data/waco.citylife.android/databases/mycity.db");
        // An existing mycity.db is overwritten only when LogoutUtil.IsUpVersion reports the
        // recovery flag, while a missing one is always copied.
        if (CityDbfile.isFile()) {
            if (LogoutUtil.IsUpVersion("is_need_recover_city_db")) {// 恢复城市数据库
                openDatabase();// 恢复城市数据库
            }
        } else {
            openDatabase();// 加载城市数据库
        }

        try {
            LogUtil.v(TAG, "Try to  check version");

            String path = "data/data/" + context.getPackageName() + "/databases";
            File dir = new File(path);
            if (!dir.exists()) { // 如果数据库目录不存在。
                // mkdir creates only the last path level, so the parent directory must already
                // exist.
                if (dir.mkdir()) {
                    LogUtil.v(TAG, "CREATE PATH:" + path);
                }
            }
            path += "/NCDB";
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                LogUtil.v(TAG, "the database is exits!path: " + path);
                // NCDB is deleted only when it already exists and the cleanup flag is set, and
                // only then can a logout sync start.
                if (LogoutUtil.IsNeedCleanDataBase()) {
                    LogUtil.v(TAG, "need  to dele file:删除NCDB");
                    file.delete();// 删除数据库
                    if (UserSessionManager.isLogin()) {
                        new SyncLogoutTask().execute("");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载城市数据库
     */
    private void openDatabase() {
        LogUtil.v(TAG, "openDatabase");

        try {
            File dir = new File("/data/data/waco.citylife.android/databases");
            if (!dir.exists()) { // 如果数据库目录不存在。
                dir.mkdir();
            }
            File mCityFile = new File("/data/data/waco.citylife.android/databases/mycity.db");
            // The old copy is removed before the raw resource is streamed into the same path.
            if (mCityFile.exists()) {
                mCityFile.delete();
                LogUtil.e(TAG, "删除城市数据库。");
            }
            InputStream is = context.getResources().openRawResource(R.raw.mycity);
            FileOutputStream fos = new FileOutputStream("/data/data/waco.citylife.android/databases/mycity.db");
            byte[] buffer = new byte[8192];
            int count = 0;
            // Copies in chunks of up to 8192 bytes; the loop stops when read returns -1 at end of
            // stream.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
        }
    }

    /**
     * The task returns 0 when requestSync finishes and -1 when it throws, and onPostExecute does
     * nothing with that value.
     */
    class SyncLogoutTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                SyncLogoutFetch syncLogout = new SyncLogoutFetch();
                syncLogout.requestSync();
            } catch (Exception e) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}
