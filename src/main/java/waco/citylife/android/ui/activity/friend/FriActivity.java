/*
 * Shows the logged-in user's contact list: a ListView fed by a UserListAdapter, with a header
 * holding a search box and three shortcut rows, and an a–z index fragment built from the adapter's
 * string array. onCreate builds the list first and then registers a broadcast receiver whose
 * FRIEND.NEWLIST action makes the adapter request the list again. onDestroy unregisters that
 * receiver. The static myFlag is 1 from onCreate, onStart or onResume until the next onPause,
 * onStop or onDestroy sets it to 0. The lifecycle methods also drive the adapter's image fetcher:
 * pausing it during flings, ending tasks early and flushing on pause, and closing the cache on
 * destroy.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.attention.AttentionActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.shops.SelectIndexFragment;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class FriActivity extends BaseActivity {
    UserListAdapter adapter;
    ListView mListView;
    String[] moodStr = null;
    /**
     * Static, so one value is shared by every instance and can be read without one; the lifecycle
     * methods below keep it in step with the foreground state.
     */
    public static int myFlag = 0;
    /**
     * Used only to cancel the notification posted under the id R.id.about, here and again on each
     * resume.
     */
    NotificationManager m_NotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fri_page_new);
        initTitle("联系人");
        initListView();

        moodStr = getResources().getStringArray(R.array.moods);

        myFlag = 1;
        m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        m_NotificationManager.cancel(R.id.about);

        // Static field: each new instance overwrites it with the "ID" extra, or with 0 when the
        // intent has none.
        mMsgId = getIntent().getIntExtra("ID", 0);

        Button toFriendBtn = (Button) findViewById(R.id.find);
        toFriendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mContext, FindFriActivity.class));
            }
        });
        toFriendBtn.setVisibility(View.VISIBLE);

        Button backImage = (Button) findViewById(R.id.back_btn);
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FriActivity.this.finish();
            }
        });
        // Registered after initListView because the receiver calls adapter.doRequest(), and
        // adapter is only assigned there; a broadcast arriving earlier would find it null.
        IntentFilter mInfilter = new IntentFilter();
        mInfilter.addAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT");
        mInfilter.addAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST");
        registerReceiver(receiver, mInfilter);
    }

    /**
     * Replaces whatever sits in the index_listview container with a fresh SelectIndexFragment
     * built from the adapter's current array. commitAllowingStateLoss does not throw if the
     * activity state has already been saved, where commit would.
     */
    private void addFragment() {
        // 增加列表右边a～z的索引indexview
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = SelectIndexFragment.newInstance(adapter.getStrArray());
        ft.replace(R.id.index_listview, newFragment);
        ft.commitAllowingStateLoss();
    }

    private void initListView() {
        // Anonymous subclass so that each data load pushes the new array into SelectIndexFragment
        // through its static setter, rather than running another fragment transaction.
        adapter = new UserListAdapter(mContext) {

            @Override
            public void ResetFragment() {
                SelectIndexFragment.SetStrArry(adapter.getStrArray());// 加载数据时刷新列表索引ｆｒａｇｍｅｎｔ
            }
        };
        // Runs before the next line, which reads mImageFetcher from the adapter.
        adapter.setImageFetcher(getSupportFragmentManager());

        ((UserListAdapter) adapter).mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.addHeaderView(initContactBarHeader());
        adapter.initListView(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows occupy the first positions. With the one header added above, a tap
                // on position 0 gives count -1 and is ignored, and a tap on position 3 gives
                // adapter item 2.
                int headerCount = mListView.getHeaderViewsCount();
                int count = position - headerCount;
                if (count >= 0) {
                    FriendChatBean bean = adapter.getItem(count);
                    // With no session my_uid stays 0, so only a bean whose UID is 0 takes the
                    // own-profile branch.
                    int my_uid = 0;
                    if (UserSessionManager.isLogin()) {
                        my_uid = UserSessionManager.UserInfo.UID;
                    }
                    if (bean.UID == my_uid) {
                        Intent intent = new Intent(mContext, DetailInfoActivity.class);
                        startActivity(intent);

                    } else {
                        Log.i(TAG, "bean.uid = " + bean.UID);
                        // Zeroes the row's ChatCount and redraws the list before the chat opens,
                        // so the row already shows the cleared count on return.
                        adapter.getItem(count).ChatCount = 0;
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("ID", bean.UID);
                        intent.putExtra("Icon", bean.IconPicUrl);
                        intent.putExtra("NickName", bean.Nickname);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Only a fling pauses image loading; idle and touch-scroll states both resume it.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ((UserListAdapter) adapter).mImageFetcher
                            .setPauseWork(true);
                } else {
                    ((UserListAdapter) adapter).mImageFetcher
                            .setPauseWork(false);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Called after the adapter exists because it reads adapter.getStrArray(); the list may
        // still be empty here, and ResetFragment refreshes the index once data arrives.
        addFragment();


        // The preference defaults to false when unset. When it is true, no request is made here
        // and only the waiting view is shown. Otherwise the adapter is emptied and a fresh request
        // is issued.
        boolean isLoadList = SharePrefs.get(SystemConst.appContext, "key_is_get_friend_list", false);
        if (isLoadList) {
            WaitingView.show(mContext, "好友列表加载中...");
        } else {
            adapter.clear();
            adapter.doRequest();
        }
    }

    /**
     * Wires the search widgets inside the inflated header. The clear button is visible only while
     * the box holds text that is non-blank after trimming, so typing only spaces keeps it hidden.
     */
    private void initHeader(View view) {
        final EditText mSearchContent = (EditText) view
                .findViewById(R.id.search);
        final Button cleanBtn = (Button) view.findViewById(R.id.clear_button);
        cleanBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSearchContent.setText("");
                cleanBtn.setVisibility(View.INVISIBLE);
            }
        });
        mSearchContent.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the button only for non-blank text; losing focus always
                // hides it.
                String eString = mSearchContent.getText().toString().trim();
                if (hasFocus && !StringUtil.isEmpty(eString)) {
                    cleanBtn.setVisibility(View.VISIBLE);
                } else {
                    cleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        mSearchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the field rather than s, then applies the same trimmed emptiness test.
                String eString = mSearchContent.getText().toString().trim();
                if (!StringUtil.isEmpty(eString)) {
                    cleanBtn.setVisibility(View.VISIBLE);
                } else {
                    cleanBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button searchButton = (Button) view.findViewById(R.id.mSearchButton);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriActivity.this,
                        SearchSomeOneActivity.class);
                // The trimmed text is sent even when it is empty.
                intent.putExtra("KEY", mSearchContent.getText().toString()
                        .trim());
                startActivity(intent);
            }
        });
    }

    /**
     * Inflated with a null parent, so the root layout parameters from the XML are not applied; the
     * ListView assigns its own when the header is added.
     */
    private View initContactBarHeader() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.friend_contact_header, null);
        RelativeLayout ILikeRly = (RelativeLayout) view
                .findViewById(R.id.i_like_person_rly);
        RelativeLayout LikeMeRly = (RelativeLayout) view
                .findViewById(R.id.like_me_rly);
        RelativeLayout MyAttentionRly = (RelativeLayout) view
                .findViewById(R.id.my_attention_shop_rly);
        ILikeRly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        FriendLikeListActivity.class);
                // Both like rows open the same activity; only ActionType differs, 0 for the
                // i_like_person row and 1 for the like_me row.
                intent.putExtra("ActionType", 0);
                startActivity(intent);
            }
        });
        LikeMeRly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        FriendLikeListActivity.class);
                intent.putExtra("ActionType", 1);
                startActivity(intent);
            }
        });
        MyAttentionRly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AttentionActivity.class);
                startActivity(intent);
            }
        });
        // Search wiring is looked up inside this same header view, so it must run on the inflated
        // view before that view is returned.
        initHeader(view);
        return view;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Only FRIEND.NEWLIST has an effect: it
     * re-requests the list. NEW.CHAT matches but does nothing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String mAction = arg1.getAction();
            if (mAction.equals("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT")) {

            }
            if (mAction.equals("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST")) {
                adapter.doRequest();
                LogUtil.v("", "哈哈哈哈哈 我收到了");
            }
        }
    };

    public static int mMsgId = 0;

    @Override
    protected void onStart() {
        // myFlag is set before calling super, matching onResume, which sets it after.
        myFlag = 1;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        myFlag = 1;
        // Repeats the cancel from onCreate on every return to the foreground.
        m_NotificationManager.cancel(R.id.about);
        ((UserListAdapter) adapter).mImageFetcher.setExitTasksEarly(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Images still loading are abandoned and the cache is flushed while the screen is not
        // visible.
        myFlag = 0;
        super.onPause();

        ((UserListAdapter) adapter).mImageFetcher.setExitTasksEarly(true);
        ((UserListAdapter) adapter).mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        myFlag = 0;
        super.onDestroy();
        ((UserListAdapter) adapter).mImageFetcher.closeCache();
        // Pairs with the registration in onCreate; leaving the receiver registered past
        // destruction leaks it.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        myFlag = 0;
        super.onStop();
    }
}
