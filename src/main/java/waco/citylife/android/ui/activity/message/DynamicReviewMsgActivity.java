/*
 * Shows a list of review messages from ReviewMsgListAdapter under a title and a back button. The
 * list is loaded once with doRequest on create and reloaded with request whenever the REVIEW
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy. The
 * adapter's image fetcher is enabled on resume, stopped and flushed on pause, and closed on
 * destroy.
 */
package waco.citylife.android.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;

public class DynamicReviewMsgActivity extends BaseActivity {
	ReviewMsgListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_msg_list_page);
		
		
		initTitle("评论");
		Button backBtn=(Button) findViewById(R.id.back_btn);
    	backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	ListView listview=(ListView) findViewById(R.id.msg_list);
    	adapter=new ReviewMsgListAdapter(mContext);
    	// mImageFetcher is set here, and onResume, onPause and onDestroy all use it afterwards.
    	adapter.setImageFetcher(getSupportFragmentManager());
    	listview.setAdapter(adapter);
    	listview.setDivider(getResources().getDrawable(R.drawable.line));
    	
    	adapter.doRequest();
		registerReceiver(mReceiver,new IntentFilter("WACO.CITYLIFE.ANDROID.REVIEW"));
   	}
	@Override
	public void onResume() {
		super.onResume();
		adapter.mImageFetcher.setExitTasksEarly(false);
	}
	@Override
	public void onPause() {
		super.onPause();
    	adapter.mImageFetcher.setExitTasksEarly(true);
    	adapter.mImageFetcher.flushCache();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.mImageFetcher.closeCache();
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A broadcast reloads through request, whereas creation loads through doRequest.
    		if(intent.getAction().equals("WACO.CITYLIFE.ANDROID.REVIEW")){
    			((ReviewMsgListAdapter)adapter).request();
    		}
    	}
    };
}
