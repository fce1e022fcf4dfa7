/*
 * Shows local search results for the text passed in the "KEY" extra. onCreate builds a SELECT on
 * t_user limited to the current user's UserID that matches UID or NickName by substring. initView
 * hands that SQL to SearchSomeOneAdapter, which runs the query and fills the ListView. Tapping a
 * row resets its ChatCount and opens ChatActivity for that user. The adapter's mImageFetcher
 * follows the activity lifecycle: it is paused during flings, allowed to run on resume, flushed on
 * pause and closed on destroy.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.util.SharePrefs;

public class SearchSomeOneActivity extends BaseActivity {
	
	SearchSomeOneAdapter adapter;
	ListView mListView;
	
	StringBuffer mBuffer = new StringBuffer();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.fri_page);

		initTitle("搜索好友");

		   // String.valueOf turns a missing extra into the text "null", which is then searched for
		   // literally.
		   String  mKey=getIntent().getStringExtra("KEY");
		   // 转义单引号，避免拼接SQL出错
		   String  safeKey=String.valueOf(mKey).replace("'", "''");
		   // Falls back to 0 when no uid is stored, so the query then matches rows with UserID 0.
		   int   userid=SharePrefs.get(mContext, "key_user_uid", 0);
		   mBuffer.append("SELECT * FROM t_user WHERE UserID = ");
			mBuffer.append(String.valueOf(userid));
			// With the key ab'c the doubled quote gives UID LIKE '%ab''c%'. SQLite reads that as
			// the literal ab'c, so the quote does not end the string early.
			mBuffer.append(" AND ( UID LIKE '%" + safeKey + "%' OR ");
			mBuffer.append(" NickName LIKE '%" + safeKey +"%' ) ");
		
		
		initView();
	}

	private void initView() {
		
		Button backImage = (Button)findViewById(R.id.back_btn);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});  
		
		// The adapter must exist before onResume, onPause and onDestroy, which all cast it and use
		// its mImageFetcher.
		adapter = new SearchSomeOneAdapter ( this.mContext, mBuffer.toString());
		LogUtil.v(TAG, "SQL String: " + mBuffer.toString());
		
		// setImageFetcher has to run before the next line, which configures the mImageFetcher it
		// creates.
		adapter.setImageFetcher(getSupportFragmentManager());
		adapter.mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
		
		mListView = (ListView)findViewById(R.id.listview);
		adapter.initListView(mListView);
		// The request is sent only after initListView has attached the list, so the results have a
		// view to land in.
		adapter.doRequest();
		
		//item click
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int count = (mListView.getHeaderViewsCount());
				// Positions include header views, so they are shifted back to adapter indexes.
				// With one header, tapping position 0 gives -1 and is ignored by the check below.
				int pos = position - count;				

				//check index 
				if(pos >= 0){
				FriendChatBean bean = adapter.getItem(pos);					
					
					((FriendChatBean)adapter.getItem(pos)).ChatCount=0;
					adapter.notifyDataSetChanged();
					
					
					Intent intent = new Intent(mContext,ChatActivity.class);
					intent.putExtra("ID", bean.UID);
					intent.putExtra("Icon", bean.IconPicUrl);
					intent.putExtra("NickName", bean.Nickname);
					mContext.startActivity(intent);

					
				}
			}

		});
		
		//scroll
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				
				// Image work is paused only while flinging and resumes on every other scroll
				// state.
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ){
					((SearchSomeOneAdapter)adapter).mImageFetcher.setPauseWork(true);
				}else {
					((SearchSomeOneAdapter)adapter).mImageFetcher.setPauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((SearchSomeOneAdapter)adapter).mImageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onPause() {
		// Stops pending image work and writes the cache out while the activity is in the
		// background.
		super.onPause();
		((SearchSomeOneAdapter)adapter).mImageFetcher.setExitTasksEarly(true);
		((SearchSomeOneAdapter)adapter).mImageFetcher.flushCache();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		((SearchSomeOneAdapter)adapter).mImageFetcher.closeCache();
	}
	
}
