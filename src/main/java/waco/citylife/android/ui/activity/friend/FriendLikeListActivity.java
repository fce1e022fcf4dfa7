/*
 * Shows the list of users tied to the current user's likes, using the "ActionType" intent extra
 * both to pick the screen title and as the adapter's request parameter. onCreate builds the
 * adapter, binds it to the list and starts its request before wiring the find and back buttons. A
 * row tap opens FriDetailInfoActivity for that user. The adapter's image fetcher is paused during
 * flings, made to exit early and flush on pause, re-enabled on resume and closed on destroy, so
 * initListView must run in onCreate before any lifecycle method uses the adapter.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.shops.SelectIndexFragment;

public class FriendLikeListActivity extends BaseActivity{

    ListView mListView;

    FriendLikeListAdapter adapter;

    int mAction =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fri_page_new);
        initTitle(getString(R.string.nav_friend));
        // A missing extra gives 0, which selects the first title below.
        mAction = getIntent().getIntExtra("ActionType",0);
        if(mAction == 0){
            initTitle("我喜欢的人");
        }else{
            initTitle("喜欢我的人");
        }
        initListView();

        Button find =(Button)findViewById(R.id.find);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FindFriActivity.class));
            }
        });
        Button backImage =(Button)findViewById(R.id.back_btn);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void addFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = null;
        // Index fragment whose selection callback scrolls the list to a position within the data
        // rows.
        newFragment = new SelectIndexFragment() {
            @Override
            public void ToSetArry(String[] mArry) {
                adapter.getStrArray();
            }

            @Override
            public void ToSetSelection(int localPosition) {
                // setSelection counts header views, so they are added to the local position: with
                // one header, local position 3 selects list position 4.
                mListView.setSelection(mListView.getHeaderViewsCount() + localPosition); // 设置选中项。
            }
        };
        ft.replace(R.id.index_listview, newFragment);
        // Unlike commit(), this does not throw if the activity has already saved its state, though
        // the change can then be lost on restore.
        ft.commitAllowingStateLoss();
    }


    private void initListView(){
        // Overrides the adapter's empty hook so that after each successful load the index letters
        // are pushed into SelectIndexFragment.
        adapter = new FriendLikeListAdapter(mContext,mAction){
            @Override
            public void ResetFragment(){
                SelectIndexFragment.SetStrArry(adapter.getStrArray());
            }
        };
        // The fetcher is set up before the next line sets its placeholder and before doRequest
        // makes rows load avatars.
        adapter.setImageFetcher(getSupportFragmentManager());
        ((FriendLikeListAdapter)adapter).mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);

        mListView = (ListView)findViewById(R.id.listview);
        adapter.initListView(mListView);
        adapter.doRequest();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                int count = mListView.getHeaderViewsCount();//header
                // The click position includes header views, so they are subtracted; with one
                // header, a tap on the header gives -1 and is ignored, while a tap at 3 reads bean
                // 2.
                int pos = arg2 - count;
                if(pos >= 0){
                    FriendChatBean bean =(FriendChatBean)adapter.getItem(pos);
                    Intent intent = new Intent(mContext,FriDetailInfoActivity.class);
                    intent.putExtra("UID", bean.UID);
                    // The friend flag is looked up in UserTable by the UID as a string.
                    intent.putExtra("isFriend", UserTable.isFriends(mContext, String.valueOf(bean.UID)));
                    mContext.startActivity(intent);
                }
            }
        });



        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Image loading is paused only while flinging and resumes on idle or touch
                // scrolling.
                if(arg1 == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                    ((FriendLikeListAdapter)adapter).mImageFetcher.setPauseWork(true);
                }else{
                    ((FriendLikeListAdapter)adapter).mImageFetcher.setPauseWork(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FriendLikeListAdapter)adapter).mImageFetcher.setExitTasksEarly(false);
        // Rebinds the visible rows so images skipped while paused are requested again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause(){
        super.onPause();
        ((FriendLikeListAdapter)adapter).mImageFetcher.setExitTasksEarly(true);
        ((FriendLikeListAdapter)adapter).mImageFetcher.flushCache();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        ((FriendLikeListAdapter)adapter).mImageFetcher.closeCache();
    }
}
