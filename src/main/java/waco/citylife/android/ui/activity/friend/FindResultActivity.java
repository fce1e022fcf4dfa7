/*
 * Shows a friend search's results page by page and keeps each row's like status in step with the
 * server. onCreate reads the search criteria JSON and the "editText" extra, then builds a
 * FindResultAdapter whose doRequest override sends the criteria, page size and page index through
 * the adapter's fetcher. Each page that arrives is appended. When the extra is empty, that page's
 * user IDs go to GetLikeList, whose reply overwrites LikeStatus on the adapter's items before
 * mHandler refreshes the list. onActivityResult applies a like status returned by a detail screen,
 * and the lifecycle methods switch, flush and close the adapter's image cache.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.FindFriBean;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

public class FindResultActivity extends BaseActivity{

    ListView mListView;
    FindFriBean mBean = null;
    FindResultAdapter mAdapter = null;
    private String data;
    /**
     * Holds only the UIDs of the most recently fetched page, because it is cleared and refilled on
     * each non-empty response.
     */
    private List<String> findfrilist = new ArrayList<String>();//查找到的好友的id列表

    /**
     * GetLikeList's success path posts what 0 here, so the list refresh after the like statuses
     * are rewritten goes through this handler; other message codes are only logged.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.v(TAG, "handler收到的消息" + msg);
            if (msg.what == 0) {
                mAdapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * Holds the "editText" extra; when it is non-empty the adapter shows an add button instead of
     * the like toggle, and the like status lookup is skipped.
     */
    String tempStr = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -3 is the default for a missing "position" extra, and in that case no row is touched.
        int position = intent.getIntExtra("position", -3);

        if (position != -3) {
            boolean isfov = intent.getBooleanExtra("backisfov", false);
            if (isfov) {
                ((FriendBean) mAdapter.getItem(position)).LikeStatus=1;
            } else {
                ((FriendBean) mAdapter.getItem(position)).LikeStatus=0;
            }
            intent.getIntExtra("backuid", 0);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sent as LikeType so the server reports likes of people rather than other objects.
     */
    int LIKE_PERSON = 1;
    /**
     * Keeps the comma-joined ID string of the last like status request.
     */
    String str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_fri_result);

        initTitle("找朋友");
        data = getIntent().getStringExtra("FindFriBean");
        tempStr = getIntent().getStringExtra("editText");

        // Order matters: initParam creates mAdapter, initListView then attaches it to the
        // ListView, and only then is the first page requested; reordering would dereference a null
        // adapter.
        initParam();
        initListView();
        mAdapter.request();

        Button backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void showDialog(){
        String dialogMsg;
        // An empty reply on page 1 means the search matched nobody; on a later page it only means
        // the results ran out.
        if(mAdapter.PageIndex == 1 ){
            dialogMsg = "查无此人。";
        }else{
            dialogMsg = "无更多数据";
        }
        showAlert(dialogMsg);
    }

    private void showAlert(String dialogMsg){
        new AlertDialog.Builder(mContext)
            .setTitle("提示")
            .setMessage(dialogMsg)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The activity closes only when nothing was ever loaded, so after a later page
                    // comes back empty the rows already shown stay on screen.
                    if(mAdapter.getCount() == 0){
                        finish();
                    }
                }
            })
            .show();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.list);
        mAdapter.initListView(mListView);
    }

    private void initParam() {
        LogUtil.v(TAG, ""+data);
        mBean = FindFriBean.get(data);
        // The adapter's own doRequest is empty, so this anonymous subclass supplies the real
        // request that uses the activity's tempStr and the adapter's paging fields.
        mAdapter = new FindResultAdapter(FindResultActivity.this, mBean,tempStr) {

            @Override
            protected void doRequest() {
                fetcher.setParams(mParam.NickName,tempStr, mParam.Sex, mParam.AgeStart,
                        mParam.AgeEnd, mParam.ZoneID, mParam.UserInfoHobby,
                        mParam.Profession, mParam.Salary, mParam.Marital,
                        mAdapter.PageSize, mAdapter.PageIndex);

                WaitingView.show(context);

                fetcher.request(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        WaitingView.hide();
                        if (msg.what == 0) {
                            List<FriendBean> list = (List<FriendBean>)fetcher.getList();
                            appendData(list);
                            int count = fetcher.getList().size();
                            // A short page marks the end of the results, for example 7 users with
                            // PageSize 10, so the footer that loads the next page is hidden.
                            if(count < PageSize){
                                mAdapter.setFootViewGone();
                            }

                            // The ID list is built only for non-empty pages; an empty page goes to
                            // the dialog instead.
                            if(count!=0){
                                findfrilist.clear();
                                for (int i = 0; i < count; i++) {
                                    findfrilist.add(String.valueOf(fetcher.getList()
                                            .get(i).UID));
                                }
                                //发送请求，拿到点赞列表
                                if(StringUtil.isEmpty(tempStr)){
                                GetLikeList(findfrilist);
                                }
                            }else{
                                showDialog();

                            }
                        } else {
                            // A what of -1 is ignored silently, while any other failure code shows
                            // the fetcher's error text and closes the activity.
                            if (msg.what != -1) {
                                Toast.makeText(mContext, fetcher.getErrorDes() + "请重试。", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }

                });

            }

        };
        mAdapter.setImageFetcher(getSupportFragmentManager());
        ((FindResultAdapter)mAdapter).mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
    }

    /**
     * 找朋友查找到的
     *
     * @param mstr
     */
    public void GetLikeList(List<String> mstr) {
        // Joins the IDs with commas between them and none trailing, for example ["12","34","56"]
        // becomes "12,34,56".
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < mstr.size(); i++) {
            buff.append(mstr.get(i));
            if (i != mstr.size() - 1) {
                buff.append(",");
            }
        }

        str = buff.toString();

        // Nothing is requested when no user is logged in, so rows keep the LikeStatus values that
        // came with the search results.
        if (UserSessionManager.isLogin()) {
            FetcherParams params = new FetcherParams(new UrlParse("http://api.example/API/")
                    .appendRegion("User").appendRegion("GetPopularityLikeStatus"));
            params.put("SessionID", UserSessionManager.getSessionID());
            params.put("LikeType", String.valueOf(LIKE_PERSON));
            params.put("ObjectID", str);

            NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {

                @Override
                public void sendSuccessMessage(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("Code");
                        if (code == 0) {
                            JSONArray array = object.getJSONArray("ObjectList");
                            //获取适配器中的列表的数据的size
                            int mFetcherSize = mAdapter.getCount();
                            //获取like列表中的数据的个数
                            int mLikeListSize = array.length();
                            // 在改变mLikeList里面的数据之前计算出该页刚开始的一个Item在上一页的个数，
                            // 确保其正确定位到上一页所有Item的末尾（判断是否属于该页）
                            //定位下一页开始的第一个Item
                            int fixitemconut = (mAdapter.PageIndex-1)*10;
                            // The loop runs over every adapter item, but only the first
                            // array.length() indexes take a value. Each index is shifted by the
                            // page offset, so on page 3 the offset is 20 and reply entry i updates
                            // adapter item 20+i. The factor 10 must stay equal to PageSize for the
                            // offset to land on the current page.
                            for (int i = 0; i < mFetcherSize; i++) {
                                if (i < mLikeListSize) {
                                    int start = array.getJSONObject(i).getInt("LikeStatus");
                                    // 第一页不需要修正，直接进行修改
                                    if (mAdapter.PageIndex == 1) {
                                        ((FriendBean) mAdapter.getItem(i)).LikeStatus = start;
                                        LogUtil.v(TAG, "更新适配器中的喜欢状态" + ((FriendBean) mAdapter.getItem(i)).UID
                                                + "  " + start);
                                    }

                                    else if (mAdapter.PageIndex > 1) {
                                        ((FriendBean) mAdapter.getItem(i+fixitemconut)).LikeStatus = start;
                                    }

                                }
                            }
                            // The refresh is posted through mHandler rather than called directly
                            // on the adapter.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            // A non-zero Code goes to sendErrorMessage, which does nothing; parse
                            // exceptions are also dropped, so in both cases the statuses stay as
                            // they were.
                            sendErrorMessage(null);
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void sendErrorMessage(Throwable able) {
                }

            };

            new NewNetFetcher().request(params.toString(), fetchHandler);

        }

    }

    @Override
    public void onResume() {
        // Lets image loads run again once the screen is back in front.
        super.onResume();
        ((FindResultAdapter)mAdapter).mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        // Tells pending image tasks to stop early and writes the cache out while the screen is
        // hidden.
        super.onPause();
        ((FindResultAdapter)mAdapter).mImageFetcher.setExitTasksEarly(true);
        ((FindResultAdapter)mAdapter).mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        // Closes the image cache, so the adapter's image fetcher cannot be used after this.
        super.onDestroy();
        ((FindResultAdapter)mAdapter).mImageFetcher.closeCache();
    }
}
