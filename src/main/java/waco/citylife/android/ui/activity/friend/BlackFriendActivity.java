/*
 * Hosts the blacklist screen. It binds a BlackFriendAdapter to the list, starts the adapter's
 * fetch and ties the adapter's image fetcher to the activity lifecycle. Image work is re-enabled
 * on resume, told to stop early and flushed on pause, and the cache is closed on destroy.
 */
package waco.citylife.android.ui.activity.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;

/**
 * 黑名单页面
 */
public class BlackFriendActivity extends BaseActivity {

	BlackFriendAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fri_page);
		overridePendingTransition(R.anim.guide_in_right, R.anim.anmi_null);
		initTitle("黑名单");

		initViews();
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listV = (ListView) findViewById(R.id.listview);

		mAdapter = new BlackFriendAdapter(mContext);
		// This must run before any row is bound and before onResume, because both use the
		// adapter's mImageFetcher.
		mAdapter.setImageFetcher(getSupportFragmentManager());
		listV.setAdapter(mAdapter);

		// The fetch appends to the adapter's list, so calling it again without clear() shows every
		// row twice.
		mAdapter.doRequest();

	}

	@Override
	public void onResume() {
		super.onResume();
		((BlackFriendAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	public void onPause() {
		super.onPause();
		((BlackFriendAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((BlackFriendAdapter) mAdapter).mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((BlackFriendAdapter) mAdapter).mImageFetcher.closeCache();
	}

}
