/*
 * Service that runs an AsyncTask when it is created; the task's background step sets mRuning to
 * true, then back to false, and returns an empty string. onBind returns null, so clients cannot
 * bind to it. onDestroy clears the flag and cancels the task.
 */
package waco.citylife.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.brabetix.util.LogUtil;

import waco.citylife.android.fetch.MsgFetch;

public class CLService extends Service {

    private static final String TAG = "CLService";

    protected boolean mRuning = false;

    MsgFetch fetcher = new MsgFetch();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.v(TAG, "START " + TAG);
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so this single task instance is executed once.
        mMsgTask.execute(0);
    }

    @Override
    public void onDestroy() {
        mRuning = false;
        // cancel(true) also asks for the background thread to be interrupted if the task is still
        // running.
        mMsgTask.cancel(true);
        super.onDestroy();
    }

    public AsyncTask<Integer, Integer, String> mMsgTask = new AsyncTask<Integer, Integer, String>() {

        @Override
        protected String doInBackground(Integer... params) {
            CLService.this.mRuning = true;
            CLService.this.mRuning = false;
            return "";
        }

    };
}
