/*
 * Runs the message screen: a list of mixed dialogues with a header row showing the bean from
 * SysMsgTable.GetLastestMsgBean and an unread badge. onCreate sets up the image fetcher, builds
 * the views, fills the header and registers a receiver for three broadcast actions. A device
 * broadcast redraws the header from a bean string, and the other two start a RefreshTask. That
 * task fetches on a background thread while holding mLock, then posts ACTION_ASYNC_REFRESH to
 * mHandler, which replaces the adapter contents and sets the title from "接收中..." back to "消息". The
 * lifecycle methods cancel notifications, pause and resume the image fetcher, and publish msgType
 * in the static isRunningPage.
 */
package waco.citylife.android.ui.activity.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.SysMsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.MsgFetch;
import waco.citylife.android.table.sys.SysMsgActivity;
import waco.citylife.android.table.sys.SysMsgTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.friend.FriActivity;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class MsgFragmentActivity extends BaseActivity {

    final String TAG = "MsgFragmentActivity";

    /**
     * Holds msgType while this page is resumed and -1 after onPause; being static, its value is
     * shared by every instance of the class.
     */
    public static int isRunningPage = -1;

    /**
     * Each RefreshTask holds this lock around its fetch, so two tasks started by close broadcasts
     * run AsyncGetData one after the other on the shared mAsyFetcher.
     */
    private final Object mLock = new Object();

    /**
     * 标题
     */
    TextView title;
    View mHeaderView;
    ListView listview;
    NotificationManager m_NotificationManager;
    MixDialogueListAdapter adapter;
    TextView mDeviceChatCountTV;
    Button cancleBtn;
    int msgType;
    private ImageCache.ImageCacheParams cacheParams;
    private int mImageThumbSize;
    protected ImageFetcher fethcer;
    int mUserID = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps reacting while the page is
     * paused.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            // Defaults to 0 when the extra is absent, so a chat-count broadcast without BroadFlag
            // still triggers a refresh.
            int broadFlag = intent.getIntExtra("BroadFlag", 0);
            LogUtil.i("BroadcastReceiver", "MsgFragmentActivity 广播的mAction : " + mAction);

            /***************** 设备发送过来的消息数据 ***********************/
            if (mAction.equals("WACO.CITYLIFE.ANDROID.MESSAGE.DEVICE.CHATCOUNT.CHANGED")) {
                String data = intent.getStringExtra("BeanInfo");
                // A missing or empty BeanInfo payload leaves the header unchanged.
                if (!StringUtil.isEmpty(data)) {
                    LogUtil.e(TAG, "device data: " + data);
                    ResetDeviceMsgItem(data);
                }
            }

            /**************************** 消息条数变化广播，刷新列表数据 ******************************/
            if (mAction.equals("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED") && broadFlag == 0) {
                LogUtil.e(TAG, "Doing  Notify.刷新数据");
                RefreshTask mAsyTask = new RefreshTask();
                mAsyTask.execute("");
                // The title stays "接收中..." until mHandler resets it to "消息", after either a
                // successful fetch or a failure.
                title.setText("接收中...");
            }

            /***************** 广播，聊天列表刷新 ***********************/
            if (mAction.equals("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED")) {
                LogUtil.i(TAG, "是否到REFRESH_MIXDIALOGUE_LIST------------------");
                RefreshTask mAsyTask = new RefreshTask();
                mAsyTask.execute("");
                title.setText("接收中...");
            }

        }
    };

    // ================================测试代码区===========================================================
    JSONObject mTestObj, mTestObj1, mTestObj2, mTestObj3, mTestObj4, mTestObj5;

    MsgFetch mTestF = new MsgFetch();// JSON数据处理

    // ================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_page);

        cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        fethcer = new ImageFetcher(this, mImageThumbSize);
        fethcer.addImageCache(getSupportFragmentManager(), cacheParams);

        title = (TextView) findViewById(R.id.title);
        // A missing MessageType extra gives 0, which onResume copies into isRunningPage.
        msgType = getIntent().getIntExtra("MessageType", 0);
        m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 取得通知管理器
        title.setText("消息");
        mUserID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);

        // Must run before ResetSysMsgItem, because that method reads mHeaderView, which
        // SetHeaderView creates inside initViews.
        initViews();
        // 获得缓存数据(初始化设备推送消息)
        SysMsgBean bean2 = SysMsgTable.GetLastestMsgBean(mContext);
        ResetSysMsgItem(bean2);
        IntentFilter filter = new IntentFilter();
        filter.addAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
        filter.addAction("WACO.CITYLIFE.ANDROID.MESSAGE.DEVICE.CHATCOUNT.CHANGED");
        filter.addAction("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED");
        registerReceiver(mReceiver, filter);
    }

    private void intTestMode() {
        // 以后有测试数据，用此段测试
        // 发出测试数据
        mTestObj = MsgTestJSONObject.getTestJSONObject();
        mTestObj1 = MsgTestJSONObject.getTestJSONObject1();
        mTestObj2 = MsgTestJSONObject.getTestJSONObject2();
        mTestObj3 = MsgTestJSONObject.getTestJSONObject3();

        mTestObj4 = MsgTestJSONObject.getTestJSONObject4();
        mTestObj5 = MsgTestJSONObject.getTestJSONObject5();

        Button testBtn = (Button) findViewById(R.id.test_btn);
        testBtn.setVisibility(View.VISIBLE);
        // On click, a new thread sleeps seven seconds and then feeds the prepared JSON objects
        // through MsgFetch off the UI thread.
        testBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(7000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        initTestMode();

                    }
                }.start();
            }
        });
        // 发出测试数据end
    }

    private void initTestMode() {
        try {

            // Parses mTestObj, mTestObj2, mTestObj3, mTestObj4 and mTestObj5 in that order; the
            // first exception skips the rest and is only printed.
            mTestF.doTestPase(mTestObj, mContext);
            mTestF.doTestPase(mTestObj2, mContext);
            mTestF.doTestPase(mTestObj3, mContext);
            mTestF.doTestPase(mTestObj4, mContext);
            mTestF.doTestPase(mTestObj5, mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得消息条数
     */
    private void getDeviceChatCount() {
        int Count = SysMsgTable.getUnreadCount(mContext);
        // A count of zero or less hides the badge with INVISIBLE rather than GONE, so the header
        // keeps its layout space.
        if (Count > 0) {
            mDeviceChatCountTV.setText(String.valueOf(Count));
            mDeviceChatCountTV.setVisibility(View.VISIBLE);
        } else {
            mDeviceChatCountTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重新设置设备推送的消息内容
     */
    private void ResetDeviceMsgItem(String info) {
        // The bean is parsed from the broadcast string; a null result leaves the header texts
        // untouched in ResetSysMsgItem.
        SysMsgBean bean = SysMsgBean.getData(info);
        ResetSysMsgItem(bean);
    }

    /**
     * 显示系统消息到消息列表
     */
    private void ResetSysMsgItem(SysMsgBean bean) {
        TextView timeTv = (TextView) mHeaderView.findViewById(R.id.signature);
        TextView contentTV = (TextView) mHeaderView.findViewById(R.id.content);
        // With a null bean both the time and the content keep whatever they showed before.
        if (bean != null) {
            timeTv.setText(TimeUtil.getTimeStr(bean.CreateDate));
            // An empty Text writes a single space, so the previous message text does not stay
            // visible next to the new time.
            if (!StringUtil.isEmpty(bean.Text))
                contentTV.setText(bean.Text);
            else
                contentTV.setText(" ");
        }
    }

    private void initViews() {
        listview = (ListView) findViewById(R.id.msg_list);
        // The header is added before setAdapter; on older Android versions addHeaderView after
        // setAdapter throws.
        listview.addHeaderView(SetHeaderView());

        adapter = new MixDialogueListAdapter(mContext, fethcer);
        adapter.mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
        listview.setDivider(this.getResources().getDrawable(R.drawable.list_hr));
        listview.setAdapter(adapter);
        // Starts from an empty list; the RefreshTask below fills it through mHandler once the
        // fetch succeeds.
        adapter.clear();

        RefreshTask mAsyTask = new RefreshTask();
        mAsyTask.execute("");
        title.setText("接收中...");

        m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 取得通知管理器
        m_NotificationManager.cancel(R.id.about); // 清除通知
        cancleBtn = (Button) findViewById(R.id.to_my_friend_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserSessionManager.isLogin()) {
                    // Logged-in users reach FriActivity only while canGo2Friend is true; users who
                    // are not logged in are sent to LoginActivity instead.
                    if (canGo2Friend) {
                        startActivity(new Intent(mContext, FriActivity.class));
                    }
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    /**
     * 添加header（绑定设备的推荐消息数）
     */
    private View SetHeaderView() {
        // Inflated without a parent and kept in a field, so ResetSysMsgItem and the badge code can
        // look up its child views later.
        mHeaderView = View.inflate(mContext, R.layout.device_msg_header, null);

        mDeviceChatCountTV = (TextView) mHeaderView.findViewById(R.id.chat_count);
        RelativeLayout mDeviceMsgRly = (RelativeLayout) mHeaderView.findViewById(R.id.device_msg_rly);
        mDeviceMsgRly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SysMsgActivity.class);
                startActivity(intent);
            }
        });
        return mHeaderView;
    }

    /**
     * 清除通知并注册消息广播
     */
    @Override
    public void onStart() {
        super.onStart();
        m_NotificationManager.cancel(R.id.about); // 清除通知
        m_NotificationManager.cancel(R.id.account); // 清除通知
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunningPage = -1;
        LogUtil.v(TAG, "OnPause() isRunningPage: " + isRunningPage);
        super.onPause();
        // Stops pending image loads and flushes the cache while the page is hidden; onResume turns
        // loading back on with setExitTasksEarly(false).
        fethcer.setExitTasksEarly(true);
        fethcer.flushCache();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Publishes the current message type only while the page is in front; onPause sets it back
        // to -1.
        isRunningPage = msgType;
        m_NotificationManager.cancel(R.id.account); // 清除通知
        m_NotificationManager.cancel(R.id.about); // 清除通知
        adapter.notifyDataSetChanged();
        fethcer.setExitTasksEarly(false);
        // 加载本地消息通知
        getDeviceChatCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addImageCache and registerReceiver in onCreate; the receiver must be
        // unregistered here, or the activity leaks it.
        fethcer.closeCache();
        unregisterReceiver(mReceiver);
    }

    final int ACTION_DEFAULT = 0;

    final int ACTION_NOTIFY_BEANLIST = 3;
    final int ACTION_ERROR_RESET_TITLE_TEXT = 4;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; the background
     * task posts here because doInBackground cannot.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_NOTIFY_BEANLIST:
                // Empties the list and lets the adapter load its own data through doRequest.
                adapter.clear();
                adapter.doRequest();
                break;
            case ACTION_ASYNC_REFRESH:
                // Clears before appending the fetcher's list, so repeated refreshes replace the
                // rows instead of adding duplicates.
                adapter.clear();
                adapter.appendData(mAsyFetcher.getList());
                adapter.notifyDataSetChanged();
                title.setText("消息");
                break;
            case ACTION_ERROR_RESET_TITLE_TEXT:
                title.setText("消息");
                break;
            default:
                break;
            }
        }
    };

    boolean canGo2Friend = true;

    /**
     * Only needs to differ from the other action codes that mHandler switches on.
     */
    final int ACTION_ASYNC_REFRESH = 10010;
    /**
     * Set true after a fetch succeeds and false again in onPostExecute.
     */
    boolean isExeAsyTask = false;

    MixDialogueSearchFetch mAsyFetcher = new MixDialogueSearchFetch();

    /**
     * Each broadcast or initViews call creates a new instance, because an AsyncTask can only be
     * executed once.
     */
    public class RefreshTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            synchronized (mLock) {
                try {
                    mAsyFetcher.AsyncGetData();
                    isExeAsyTask = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure only the title is reset, and the -1 result stops onPostExecute
                    // from posting a list refresh.
                    mHandler.sendEmptyMessage(ACTION_ERROR_RESET_TITLE_TEXT);
                    return -1;
                }
                return 0;// 刷新成功
            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            isExeAsyTask = false;
            // For example, a successful fetch returns 0 and posts ACTION_ASYNC_REFRESH, while a
            // failed one returns -1 and posts nothing here.
            if (result == 0) {
                mHandler.sendEmptyMessage(ACTION_ASYNC_REFRESH);
            }
        }

    }

}
