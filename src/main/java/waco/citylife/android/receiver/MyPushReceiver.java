/*
 * Reacts to push-service broadcasts. Registration and unregistration are only logged. A custom
 * message starts a background fetch of pending chat and system messages, whose counts are
 * rebroadcast as app-internal intents. A received notification starts a fetch of system messages.
 * Opening a notification starts the main activity. Each onReceive first stores its context in
 * mContext, which the fetch callbacks later use to send their broadcasts, so the store must come
 * before any fetch starts.
 */
package waco.citylife.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.SysMsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.LoginFetch;
import waco.citylife.android.fetch.MsgFetch;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.friend.FriActivity;
import waco.citylife.android.ui.activity.message.GetUmengSysMsgFetch;
import waco.citylife.android.util.SharePrefs;

/**
 * 自己的消息接受器
 */
public class MyPushReceiver extends BroadcastReceiver {

    private static final String TAG = "MyPushReceiver";

    /**
     * Context of the latest onReceive, used by the callbacks in GetSysMsg and SearchMsgAsync to
     * send broadcasts after this method has returned.
     */
    Context mContext;
    SearchMsgAsync mMsgTask = new SearchMsgAsync();
    /**
     * True from the start of doInBackground until onPostExecute runs on the main thread.
     */
    boolean isRunning = false;
    /**
     * Shared fetcher; after its request completes, the callback reads its counters mChatMsgCount
     * and mSystemMsgCount, its list and its first chat.
     */
    MsgFetch fetcher = new MsgFetch();
    boolean hadLogin = false;

    NotificationManager m_NotificationManager;
    Notification m_Notification;
    PendingIntent m_PendingIntent;
    Intent m_Intent;

    /**
     * Picks a branch by comparing the intent action with each JPush constant in turn; an action
     * that matches none is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Logs every extra through printBundle before any branch runs.
        LogUtil.v(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        mContext = context;
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.v(TAG, "接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.v(TAG, "接收UnRegistration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The pushed payload is logged but not parsed, so the push only triggers a fetch of
            // pending messages from the server.
            GetMsgFromCLService();
            LogUtil.v(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.v(TAG, "接收到推送下来的通知");
            // The notification id is an int extra, the same key that printBundle reads with
            // getInt.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.v(TAG, "接收到推送下来的通知的ID: " + notifactionId);
            GetSysMsg();

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.v(TAG, "用户点击打开了通知");
            Intent i = new Intent(context, CityLifeActivity.class);
            // A receiver context is not an Activity, so startActivity from it needs
            // FLAG_ACTIVITY_NEW_TASK or the framework throws.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else {
            LogUtil.v(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification id is the one key read with getInt; every other key is read with
        // getString, which yields null for values that are not strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void GetMsgFromCLService() {
        // The argument 0 is a placeholder; doInBackground never reads its params.
        mMsgTask.execute(0);
    }

    /**
     * 通知是发给所有设备的系统消息：取新的存进t_sysmsg，再把最新一条告诉消息页
     */
    private void GetSysMsg() {
        // The request runs on a new plain thread. The callback broadcasts the newest bean's
        // toString under the extra BeanInfo only when errorCode is 0 and a latest bean exists, so
        // an error or an empty result sends nothing.
        new Thread() {
            @Override
            public void run() {
                final GetUmengSysMsgFetch sysFetch = new GetUmengSysMsgFetch();
                sysFetch.requestAync("http://api.example/API/User/GetSysMsgList", new GetUmengSysMsgFetch.FetchCallback() {
                    @Override
                    public void callback(int errorCode, List<SysMsgBean> list) {
                        if (errorCode == 0 && sysFetch.getLastestBean() != null) {
                            mContext.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.MESSAGE.DEVICE.CHATCOUNT.CHANGED")
                                    .putExtra("BeanInfo", sysFetch.getLastestBean().toString()));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Logs in again synchronously with the saved account and password, but only when a session
     * exists and LoginType is 0; otherwise it returns false without a request. Missing preferences
     * fall back to empty strings.
     */
    private boolean SyncLoginTask() {
        boolean result = false;
        LogUtil.v("BaseUserFetcher", "START　A TASK FOR LOGIN.");
        if (UserSessionManager.isLogin() && UserSessionManager.LoginType == 0) {
            LoginFetch login = new LoginFetch();
            String account = SharePrefs.get(SystemConst.appContext, "account", "");
            String pwd = SharePrefs.get(SystemConst.appContext, "password", "");
            result = login.requestSyncResult(account, pwd, false);
        }

        return result;
    }

    private void reloadMsg() {
        new Runnable() {

            @Override
            public void run() {
                try {
                    // 45 * 1000 ms gives a 45-second wait before the new task is created.
                    Thread.sleep(45 * 1000);
                    SearchMsgAsync mMsgTask = new SearchMsgAsync();
                    mMsgTask.execute(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * doInBackground only hands the request to MsgFetch with a callback and returns an empty
     * string; the callback does all the broadcasting.
     */
    class SearchMsgAsync extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            isRunning = true;
            fetcher.requestAync(new MsgFetch.FetchCallback() {
                @Override
                public void callback(int error, List<MsgBean> bean) {
                    // On a non-zero error only the fetcher's error description is logged, and no
                    // broadcast is sent.
                    if (error != 0) {
                        LogUtil.v(TAG, " get msg from CLService: " + fetcher.getErrorDes());
                    } else {
                        // This one intent is reused for both the chat broadcast and the system
                        // broadcast. When both counts are positive, the system broadcast also
                        // carries the chat extras ID, IconUrl and the chat count.
                        Intent intent = new Intent();

                        // The first chat entry of the list is taken as the newest chat. There is
                        // one whenever mChatMsgCount is positive.
                        if (fetcher.mChatMsgCount > 0) {
                            // FriActivity.mMsgId is a static field, so the sender's UID becomes
                            // visible to that class.
                            MsgBean firstChat = fetcher.getFirstChat();
                            // 回话的最新id
                            FriActivity.mMsgId = firstChat.FromUID;
                            //聊天数据
                            intent.putExtra("ID", firstChat.FromUID);
                            //聊天头像
                            intent.putExtra("IconUrl", firstChat.IconPicUrl);
                            intent.putExtra("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT",
                                    fetcher.mChatMsgCount);
                            mContext.sendBroadcast(intent
                                    .setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT"));
                        }
                        if (fetcher.mSystemMsgCount > 0) {
                            // 系统 广播发送
                            if (fetcher.getList().get(0).MsgType == 0) {
                                SystemConst.appContext.sendBroadcast(new Intent(
                                        "WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
                            }
                            intent.putExtra("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS", fetcher.mSystemMsgCount);
                            mContext.sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS"));
                        }
                        // One count-changed broadcast follows if either count is positive. For
                        // example, chat 2 and system 0 sends NEW.CHAT, then CHATCOUNT.CHANGED.
                        if (fetcher.mChatMsgCount > 0 || fetcher.mSystemMsgCount > 0) {
                            mContext.sendBroadcast(new Intent()
                                    .setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
                        }
                    }
                }
            });
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            isRunning = false;
            LogUtil.v(TAG, "onPostExcute: " + res);
            res.equals("y");
        }
    }
}
